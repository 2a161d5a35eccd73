/*
 * Fetches the comments for one object id and the profiles that come with them. start puts the id
 * into the shared IdParams and calls the inherited start; onFacebookResult reads slot 0 as comment
 * maps and slot 1 as profile maps.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.IdParams;
import com.htc.socialnetwork.facebook.data.FacebookComment;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.Map;

public class GetStreamComments extends FacebookOperationAdapter {
    public FacebookComment [] mComments;
    public FacebookProfile [] mProfiles;
    IdParams mParams = (IdParams) getParams();

    public GetStreamComments(Context context, Auth session) {
        super(context, session, new IdParams());
    }

    public void start(String object_id) throws SocialException {
        mParams.id = object_id;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {
        Object[] objects = (Object[])result;

        Map[] maps = (Map[])objects[0];
        Map[] profileMap = (Map[])objects[1];

        // Each length comes from its own array, so the two result fields can differ in size.
        int len = maps.length;
        mComments = new FacebookComment[len];
        for(int i = 0; i < len ; ++i) {
            mComments[i] = new FacebookComment(maps[i]);
        }

        len = profileMap.length;
        mProfiles = new FacebookProfile[len];
        for(int i = 0; i < len; ++i) {
            mProfiles[i] = new FacebookProfile(profileMap[i]);
        }
    }
}
