/*
 * Builds a profile query and turns the returned maps into FacebookProfile objects. Callers set
 * user ids through setUids; getMap sends uids, get_friends and login_id, and onFacebookResult fills
 * mProfiles in the order of the returned array. getMap and the map constructor both use the key
 * constants, so the two sides always agree on the names.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

public class GetProfiles extends FacebookOperationAdapter {
    public static final String UIDS = "uids";
    public static final String GET_FRIENDS = "get_friends";
    public static final String LOGIN_ID = "login_id";
    public FacebookProfile[] mProfiles;

    public static class GetProfilesParams extends FacebookOperationParams {
        public String[] uids;
        /**
         * Starts true, and recycle restores true; only start(String) sets it to false.
         */
        public boolean get_friends = true;
        public String login_id;

        @Override
        protected void getMap(HashMap<String, Object> map) {
            map.put(UIDS, uids);
            map.put(GET_FRIENDS, get_friends);
            map.put(LOGIN_ID, login_id);
        }
        /**
         * Absent or null keys keep the defaults, so get_friends stays true unless the map holds a
         * Boolean.
         */
        public GetProfilesParams(Map<String, Object> map) {
            super();
            Object uids = map.get(UIDS);
            if (uids != null) {
                this.uids = (String[])uids;
            }

            Object get_friends = map.get(GET_FRIENDS);
            if (get_friends != null) {
                this.get_friends = (Boolean)get_friends;
            }
            Object login_id = map.get(LOGIN_ID);
            if (login_id != null) {
                this.login_id = (String)login_id;
            }
        }

        public GetProfilesParams() {
            super(null);
        }

        @Override
        public void recycle() {
            uids = null;
            get_friends = true;
            login_id = null;
        }
    }

    GetProfilesParams mParams = (GetProfilesParams)getParams();

    /**
     * Writes only login_id and get_friends into the shared params, then starts the operation.
     */
    public void start(String login_id) throws SocialException {
        mParams.login_id = login_id;
        mParams.get_friends = false;
        super.start();
    }

    public GetProfiles(Context context, Auth session) {
        super(context, session, new GetProfilesParams());
    }

    public void setUids(String[] uids) {
        mParams.uids = uids;
    }

    @Override
    protected void onFacebookResult(Object result) {
        // Each map becomes one FacebookProfile at the same index; an empty array gives an empty
        // mProfiles.
        Map[] map = (Map[])result;
        int len = map.length;
        mProfiles = new FacebookProfile[len];
        for (int i = 0; i < len; i++) {
            mProfiles[i] = new FacebookProfile(map[i]);
        }
    }
}
