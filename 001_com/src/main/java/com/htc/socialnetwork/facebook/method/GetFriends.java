/*
 * Fetches the user's friends as two separate result sets, profiles and users. The setters write
 * paging (limit, offset) and flags (profile only, include me) into the GetFriendsParams in
 * mParams, and start then runs the operation with those values. onFacebookResult unpacks the reply
 * into mProfiles and mUsers. GetFriendsParams round-trips through a HashMap whose keys use
 * underscores, such as profile_only for profileOnly.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.socialnetwork.facebook.data.FacebookUser;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

public class GetFriends extends FacebookOperationAdapter {
    /**
     * This field is public, so callers can also set fields such as last_update_time, which has no
     * setter here. It is resolved after the superclass constructor has stored the params.
     */
    public GetFriendsParams mParams = (GetFriendsParams) getParams();

    public FacebookProfile[] mProfiles;
    public FacebookUser[] mUsers;

    public void setProfileOnly(boolean profileOnly) {
        mParams.profileOnly = profileOnly;
    }

    public void setIncludeMe(boolean includeMe) {
        mParams.includeMe = includeMe;
    }

    public void setLimit(int limit) {
        mParams.limit = limit;
    }

    public void setOffset(int offset) {
        mParams.offset = offset;
    }

    @Override
    public void start() throws SocialException {
        super.start();
    }

    public GetFriends(Context context, Auth session) {
        super(context, session, new GetFriendsParams());
    }

    @Override
    protected void onFacebookResult(Object result) {
        // tmp[0] holds profile maps and tmp[1] user maps. The two arrays are sized separately, so
        // mProfiles and mUsers need not have the same length.
        Object[] tmp = (Object[]) result;
        Map<String, Object>[] profiles = (Map<String, Object>[]) tmp[0];
        int count = profiles.length;
        mProfiles = new FacebookProfile[count];
        for (int i = 0; i < count; ++i) {
            mProfiles[i] = new FacebookProfile(profiles[i]);
        }
        Map<String, Object>[] users = (Map<String, Object>[]) tmp[1];
        count = users.length;
        mUsers = new FacebookUser[count];
        for (int i = 0; i < count; ++i) {
            mUsers[i] = new FacebookUser(users[i]);
        }
    }

    public static class GetFriendsParams extends FacebookOperationParams {
        public int offset;

        public long last_update_time;

        public int limit;

        public boolean profileOnly;
        public boolean includeMe;

        /**
         * offset and last_update_time start at 0. limit, profileOnly and includeMe keep the Java
         * defaults (0, false, false).
         */
        public GetFriendsParams() {
            super(null);
            offset = 0;
            last_update_time = 0;
        }

        /**
         * Each field is read only when its key is present, so missing keys keep the defaults. A
         * value of the wrong boxed type throws ClassCastException.
         */
        public GetFriendsParams(HashMap<String, Object> params) {
            super(params);
            Object tmp = params.get("last_update_time");
            if (tmp != null) {
                last_update_time = ((Long) tmp).longValue();
            }
            tmp = params.get("limit");
            if (tmp != null) {
                limit = ((Integer) tmp).intValue();
            }
            tmp = params.get("offset");
            if (tmp != null) {
                offset = ((Integer) tmp).intValue();
            }

            tmp = params.get("profile_only");
            if (tmp != null) {
                profileOnly = ((Boolean) tmp).booleanValue();
            }

            tmp = params.get("include_me");
            if (tmp != null) {
                includeMe = ((Boolean) tmp).booleanValue();
            }

        }

        @Override
        public void getMap(HashMap<String, Object> params) {
            params.put("offset", Integer.valueOf(offset));
            params.put("limit", Integer.valueOf(limit));
            params.put("last_update_time", Long.valueOf(last_update_time));
            params.put("profile_only", Boolean.valueOf(profileOnly));
            params.put("include_me", Boolean.valueOf(includeMe));
        }

        /**
         * Does nothing, so paging values and flags stay as set until they are overwritten.
         */
        @Override
        public void recycle() {

        }
    }
}
