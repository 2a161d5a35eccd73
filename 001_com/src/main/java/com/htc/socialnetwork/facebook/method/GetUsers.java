/*
 * Loads users by id and wraps the result as FacebookProfile objects and, unless profileOnly is
 * set, as FacebookUser objects. start and startWithLoginUser write the ids into the shared
 * GetUsersParams and call the inherited start. setProfileOnly must be called before starting:
 * getMap sends the flag, and onFacebookResult reads it again to decide how much of the result to
 * parse.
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

public class GetUsers extends FacebookOperationAdapter {
    public FacebookProfile[] mProfiles;
    public FacebookUser [] mUsers;

    public static class GetUsersParams extends FacebookOperationParams {
        public String[] ids;
        public boolean profileOnly;

        @Override
        protected void getMap(HashMap<String, Object> map) {
            map.put("ids", ids);
            // Sent under the key "profile_only", which differs from the field name; the map
            // constructor reads the same key.
            map.put("profile_only", profileOnly);
        }

        public GetUsersParams(HashMap<String, Object> map) {
            super(map);
            Object ids = map.get("ids");
            if (ids != null) {
                this.ids = (String[])ids;
            }
            Object profileOnly = map.get("profile_only");
            if (profileOnly != null) {
                this.profileOnly = (Boolean)profileOnly;
            }
        }

        public GetUsersParams() {
            super(null);
        }

        @Override
        public void recycle() {
            ids = null;
            profileOnly = false;
        }
    }

    public GetUsersParams mParams = (GetUsersParams)getParams();

    public void start(String[] uids) throws SocialException {
        mParams.ids = uids;
        super.start();
    }

    public void startWithLoginUser() throws SocialException {
        // Sends the single id "me" in place of explicit user ids.
        mParams.ids = new String[]{"me"};
        super.start();
    }

    public void setProfileOnly(boolean profileOnly) {
        mParams.profileOnly = profileOnly;
    }

    public GetUsers(Context context, Auth auth) {
        super(context, auth, new GetUsersParams());
    }

    @Override
    protected void onFacebookResult(Object result) {
        Object[] objects = (Object[])result;
        // Slot 0 holds profile maps, and each becomes one FacebookProfile at the same index.
        Map[] profileMap = (Map[])objects[0];
        int len = profileMap.length;
        mProfiles = new FacebookProfile[len];
        for (int i = 0; i < len ; i++) {
            mProfiles[i] = new FacebookProfile(profileMap[i]);
        }

        // With profileOnly true, slot 1 is not read, and mUsers keeps whatever an earlier result
        // left, or null.
        if (!mParams.profileOnly) {
            Map[] maps = (Map[])objects[1];
            len = maps.length;
            mUsers = new FacebookUser[len];
            for (int i = 0; i < len ; i++) {
                mUsers[i] = new FacebookUser(maps[i]);
            }
        }
    }
}
