/*
 * Fetches profiles, either for one uid or for a page given as offset and limit, and wraps each
 * returned map in a FacebookProfile. Both start overloads write into the shared
 * GetProfilesForLargePhotoParams and then call the inherited start. getMap sends uid, limit and
 * offset together, so whatever the other overload set earlier is sent as well.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

public class GetProfilesForLargePhoto extends FacebookOperationAdapter {
    public FacebookProfile[] mProfiles;

    /**
     * Public, so callers can also set fields on it directly before starting.
     */
    public GetProfilesForLargePhotoParams mParams = (GetProfilesForLargePhotoParams)getParams();

    /**
     * Example: start(20, 10) sends offset 20 and limit 10 together with the current uid, which is
     * null unless something set it before.
     */
    public void start(int offset, int limit) throws SocialException {
        mParams.offset = offset;
        mParams.limit = limit;
        super.start();
    }

    public static class GetProfilesForLargePhotoParams extends FacebookOperationParams {
        public String uid;
        public int limit;
        public int offset;

        /**
         * Missing or null keys leave uid null and limit and offset at 0; limit and offset must be
         * Integer values.
         */
        public GetProfilesForLargePhotoParams(HashMap<String, Object> map) {
            super(map);
            Object uid = map.get("uid");
            if (uid != null) {
                this.uid = (String)uid;
            }
            Object limit = map.get("limit");
            if (limit != null) {
                this.limit = (Integer)limit;
            }

            Object offset = map.get("offset");
            if (offset != null) {
                this.offset = (Integer)offset;
            }
        }

        public GetProfilesForLargePhotoParams() {
            super(null);
        }

        @Override
        public void getMap(HashMap<String, Object> map) {
            map.put("uid", uid);
            map.put("limit", limit);
            map.put("offset", offset);
        }

        @Override
        public void recycle() {
            uid = null;
            limit = 0;
            offset = 0;
        }
    }

    public void start(String uid) throws SocialException {
        mParams.uid = uid;
        super.start();
    }

    public GetProfilesForLargePhoto(Context context, Auth session) {
        super(context, session, new GetProfilesForLargePhotoParams());
    }

    @Override
    protected void onFacebookResult(Object result) throws SocialException {
        // Profiles keep the order of the returned array.
        Map[] map = (Map[])result;
        mProfiles = new FacebookProfile[map.length];
        for (int i = 0; i < map.length; i++) {
            mProfiles[i] = new FacebookProfile(map[i]);
        }
    }
}
