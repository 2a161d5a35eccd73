/*
 * Fetches comments on a photo along with a separate set of profiles. start identifies the photo by
 * object_id and startWithPhotoId by photo_id; both are fields of the shared PhotoParams, and each
 * method sets only its own field before running. onFacebookResult fills mComments and mProfiles
 * from the reply.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.PhotoParams;
import com.htc.socialnetwork.facebook.data.FacebookComment;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.Map;

public class GetPhotoComments extends FacebookOperationAdapter {
    PhotoParams mParams = (PhotoParams) getParams();

    public FacebookComment[] mComments;
    public FacebookProfile[] mProfiles;

    public void start(String oid) throws SocialException {
        mParams.object_id = oid;
        super.start();
    }

    public void startWithPhotoId(String pid) throws SocialException {
        mParams.photo_id = pid;
        super.start();
    }

    public GetPhotoComments(Context context, Auth session) {
        super(context, session, new PhotoParams());
    }

    @Override
    protected void onFacebookResult(Object result) {
        // results[0] holds comment maps and results[1] profile maps. The two arrays are converted
        // separately, so mComments and mProfiles can differ in length.
        Object[] results = (Object[]) result;
        Map<String, Object>[] commentsPassed = (Map<String, Object>[]) results[0];
        Map<String, Object>[] profilesPassed = (Map<String, Object>[]) results[1];
        int size = commentsPassed.length;
        mComments = new FacebookComment[size];
        for (int i = 0; i < size; ++i) {
            mComments[i] = new FacebookComment(commentsPassed[i]);
        }
        size = profilesPassed.length;
        mProfiles = new FacebookProfile[size];
        for (int i = 0; i < size; ++i) {
            mProfiles[i] = new FacebookProfile(profilesPassed[i]);
        }
    }

}
