/*
 * Fetches the tags on a photo and a separate set of profiles. The photo is identified either by
 * object_id through start or by photo_id through startWithPhotoId, and both are written into the
 * shared PhotoParams. onFacebookResult unpacks the reply into mTags and mProfiles.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.PhotoParams;
import com.htc.socialnetwork.facebook.data.FacebookException;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.socialnetwork.facebook.data.FacebookTag;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.Map;

public class GetPhotoTags extends FacebookOperationAdapter {
    PhotoParams mParams = (PhotoParams) getParams();

    public FacebookTag[] mTags;
    public FacebookProfile[] mProfiles;

    public GetPhotoTags(Context context, Auth session) {
        super(context, session, new PhotoParams());
    }

    /**
     * Sets only object_id; photo_id keeps any earlier value in mParams.
     */
    public void start(String oid) throws SocialException {
        mParams.object_id = oid;
        super.start();
    }

    public void startWithPhotoId(String pid) throws SocialException {
        mParams.photo_id = pid;
        super.start();
    }

    @Override
    protected void onFacebookResult(Object result) throws FacebookException {
        // results[0] holds tag maps and results[1] profile maps. Each is converted in order, and
        // an empty array yields a zero-length field rather than null.
        Object[] results = (Object[]) result;
        Map<String, Object>[] tagArrayPassed = (Map<String, Object>[]) results[0];
        Map<String, Object>[] profileArrayPassed = (Map<String, Object>[]) results[1];
        int count = tagArrayPassed.length;
        mTags = new FacebookTag[count];
        for (int i = 0; i < count; ++i) {
            this.mTags[i] = new FacebookTag(tagArrayPassed[i]);
        }
        count = profileArrayPassed.length;
        this.mProfiles = new FacebookProfile[count];
        for (int i = 0; i < count; ++i) {
            this.mProfiles[i] = new FacebookProfile(profileArrayPassed[i]);
        }
    }
}
