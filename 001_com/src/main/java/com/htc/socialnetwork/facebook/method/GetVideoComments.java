/*
 * Fetches the comments for one video id and the profiles returned with them. start stores the id
 * in the shared IdParams before the inherited start runs; onFacebookResult turns slot 0 into
 * FacebookComment objects and slot 1 into FacebookProfile objects.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.IdParams;
import com.htc.socialnetwork.facebook.data.FacebookComment;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.Map;

public class GetVideoComments extends FacebookOperationAdapter {
    public FacebookComment [] mComments;
    public FacebookProfile [] mProfiles;
    IdParams mParams = (IdParams) getParams();

    public GetVideoComments(Context context, Auth session) {
        super(context, session, new IdParams());
    }

    public void start(String vid) throws SocialException {
        mParams.id = vid;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) {
        // Both slots must be present: a result with fewer than two elements throws
        // ArrayIndexOutOfBoundsException, and an empty array in either slot gives an empty field.
        Object[] objects = (Object[])result;

        Map[] maps = (Map[])objects[0];
        Map[] profileMap = (Map[])objects[1];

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
