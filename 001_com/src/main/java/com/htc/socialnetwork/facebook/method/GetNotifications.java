/*
 * Fetches notifications for a recipient id together with the profiles they refer to. setStart_time
 * and setInclude_read fill GetNotificationsParams, and start stores the recipient id and runs the
 * operation. onFacebookResult converts the reply into mNotifications and a profileMap keyed by the
 * reply's own keys, and recycle drops both results. The public key constants double as the HashMap
 * keys the params class writes and reads.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.socialnetwork.facebook.data.Notification;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GetNotifications extends FacebookOperationAdapter {
    GetNotificationsParams mParams = (GetNotificationsParams) getParams();

    public static final String START_TIME = "start_time";
    public static final String INCLUDE_READ = "include_read";
    public static final String RECEIPIENT_ID = "receipient_id";
    public Notification[] mNotifications;
    public Map<String, FacebookProfile> profileMap;

    public GetNotifications(Context context, Auth session) {
        super(context, session, new GetNotificationsParams());
    }

    public void start(String pageId) throws SocialException {
        mParams.receipient_id = pageId;
        super.start();
    }

    public void setStart_time(long start_time) {
        mParams.start_time = start_time;
    }

    public void setInclude_read(boolean include_read) {
        mParams.include_read = include_read;
    }

    @Override
    protected void onFacebookResult(Object result) {
        // tmp[0] is the array of notification maps, and tmp[1] is a map from key to profile map.
        Object[] tmp = (Object[]) result;
        Map<String, Object>[] notificationPassed = (Map<String, Object>[]) tmp[0];
        int length = notificationPassed.length;
        mNotifications = new Notification[length];
        for (int i = 0; i < length; i++) {
            mNotifications[i] = new Notification(notificationPassed[i]);
        }
        Map<String, Map<String, Object>> profileMapPassed = (Map<String, Map<String, Object>>) tmp[1];
        // Presized to the incoming entry count. Each inner map becomes a FacebookProfile under the
        // same key.
        profileMap = new HashMap<String, FacebookProfile>(profileMapPassed.size());
        Set<String> keySet = profileMapPassed.keySet();
        for (String key : keySet) {
            profileMap.put(key, new FacebookProfile(profileMapPassed.get(key)));
        }
    }

    @Override
    public void recycle() {
        // Clears only the results held by this class; the params object is left unchanged here.
        mNotifications = null;
        profileMap = null;
    }

    public static class GetNotificationsParams extends FacebookOperationParams {
        /**
         * Stays null until start sets it.
         */
        public String receipient_id = null;
        public long start_time;
        public boolean include_read;

        public GetNotificationsParams() {
            super(null);
        }

        public GetNotificationsParams(HashMap<String, Object> params) {
            super(params);
            Object tmp = params.get(START_TIME);
            if (tmp != null) {
                start_time = ((Long) tmp).longValue();
            }
            tmp = params.get(INCLUDE_READ);
            if (tmp != null) {
                include_read = ((Boolean) tmp).booleanValue();
            }
            tmp = params.get(RECEIPIENT_ID);
            if (tmp != null) {
                receipient_id = (String) tmp;
            }
        }

        @Override
        protected void getMap(HashMap<String, Object> params) {
            // start_time and include_read are autoboxed to Long and Boolean, which matches the
            // casts in the map constructor.
            params.put(START_TIME, start_time);
            params.put(INCLUDE_READ, include_read);
            params.put(RECEIPIENT_ID, receipient_id);
        }

        @Override
        public void recycle() {
            // Only start_time is reset, to -1; include_read and receipient_id keep their values.
            start_time = -1;
        }
    }

}
