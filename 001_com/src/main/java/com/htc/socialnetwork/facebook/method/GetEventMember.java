/*
 * Runs a member lookup for one event and turns the reply into profile objects plus an RSVP map.
 * The caller may set an attendance status with setStatus, then calls start with the event id, and
 * both write into the shared GetEventMemberParams in mParams. onFacebookResult fills mMembers and
 * rsvpMap, which the caller reads afterwards. GetEventMemberParams converts itself to and from a
 * HashMap, so the same values can travel as a plain map.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookProfile;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

public class GetEventMember extends FacebookOperationAdapter {
    /**
     * Field initializers run after the superclass constructor returns, so getParams() here yields
     * the GetEventMemberParams passed to super in the constructor.
     */
    GetEventMemberParams mParams = (GetEventMemberParams) getParams();

    public static final String EVENT_ID = "event_id";

    public FacebookProfile[] mMembers;
    public Map<String, String> rsvpMap;

    public GetEventMember(Context context, Auth session) {
        super(context, session, new GetEventMemberParams());

    }

    public void start(String eid) throws SocialException {
        mParams.id = eid;
        super.start();
    }

    @Override
    public void setStatus(int attend_status) {
        mParams.attend_status = attend_status;
    }

    @Override
    protected void onFacebookResult(Object result) {
        // The reply is a two-slot array: slot 0 holds the member maps and slot 1 the RSVP map.
        // Each member map becomes one FacebookProfile, in the same order.
        Object[] tmp = (Object[]) result;
        Map<String, Object>[] eventMemberPassed = (Map<String, Object>[]) tmp[0];
        int event_count = eventMemberPassed.length;
        mMembers = new FacebookProfile[event_count];
        for (int i = 0; i < event_count; i++) {
            mMembers[i] = new FacebookProfile(eventMemberPassed[i]);
        }

        Map<String, String> rsvpMap = (Map<String, String>) tmp[1];
        this.rsvpMap = rsvpMap;
    }

    public static class GetEventMemberParams extends FacebookOperationParams {
        public String id;
        /**
         * Defaults to 1, the same value recycle restores.
         */
        public int attend_status = 1;

        public GetEventMemberParams() {
            super();
        }

        public GetEventMemberParams(HashMap<String, Object> params) {
            super(params);
            Object tmp = params.get("id");
            if (tmp != null) {
                id = (String) tmp;
            }
            tmp = params.get("attend_status");
            if (tmp != null) {
                attend_status = ((Integer) tmp).intValue();
            }
        }

        @Override
        protected void getMap(HashMap<String, Object> params) {
            params.put("id", id);
            params.put("attend_status", Integer.valueOf(attend_status));
        }

        @Override
        public void recycle() {
            id = null;
            attend_status = 1;
        }
    }
}
