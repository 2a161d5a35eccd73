/*
 * Fetches events either for a user id or for a list of event ids, and converts each returned map
 * into a FacebookEvent. Callers may first set an end time and an RSVP filter, then call start or
 * startWithEventIds. All of these write into the single GetEventsParams instance in mParams.
 * onFacebookResult fills mEvents from the reply. GetEventsParams is written to a HashMap by getMap
 * and rebuilt from one by its map constructor, using the same keys.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.socialnetwork.facebook.data.FacebookEvent;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;
import java.util.Map;

public class GetEvents extends FacebookOperationAdapter {
    GetEventsParams mParams = (GetEventsParams) getParams();

    public static final String EIDS = "eids";
    public static final String UID = "uid";
    public static final String RSVP_STATUSES = "rsvp_statuses";
    public static final String END_TIME = "end_time";

    /** RSVP statuses **/
    public static final int STATUS_ATTEND = 1;
    public static final int STATUS_NOREPLY = 2;
    public static final int STATUS_INVITED = 3;
    public static final int STATUS_MAYBE = 4;
    public static final int STATUS_DECLINED = 5;

    public FacebookEvent[] mEvents;

    public GetEvents(Context context, Auth session) {
        super(context, session, new GetEventsParams());
    }

    public void start(String uid) throws SocialException {
        mParams.uid = uid;
        super.start();
    }

    /**
     * Only eids is assigned here; uid and the filters keep whatever values mParams already holds
     * until recycle clears them.
     */
    public void startWithEventIds(String[] eids) throws SocialException {
        mParams.eids = eids;
        super.start();
    }

    public void setEndTime(long end_time) {
        mParams.end_time = end_time;
    }

    /**
     * Stored in the shared params object, and neither start method touches it, so it keeps
     * whatever was set last.
     */
    public void setRsvp(int[] rsvp) {
        mParams.rsvp_statuses = rsvp;
    }

    @Override
    protected void onFacebookResult(Object result) {
        // The reply is one array of maps, and an empty array leaves mEvents as a zero-length array
        // rather than null.
        Map<String, Object>[] eventArrayPassed = (Map<String, Object>[]) result;
        int count = eventArrayPassed.length;
        this.mEvents = new FacebookEvent[count];
        for (int i = 0; i < mEvents.length; ++i) {
            mEvents[i] = new FacebookEvent(eventArrayPassed[i]);
        }
    }

    public static class GetEventsParams extends FacebookOperationParams {
        public String uid;

        public String[] eids;

        public int[] rsvp_statuses;

        public long end_time;

        public GetEventsParams() {
            super(null);
        }

        public GetEventsParams(HashMap<String, Object> params) {
            super(params);
            Object tmp = params.get("end_time");
            if (tmp != null) {
                end_time = ((Long) tmp).longValue();
            }
            tmp = params.get("uid");
            if (tmp != null) {
                this.uid = (String) tmp;
            }
            tmp = params.get("eids");
            if (tmp != null) {
                eids = (String[]) tmp;
            }
            tmp = params.get("rsvp_statuses");
            if (tmp != null) {
                rsvp_statuses = (int[]) tmp;
            }
        }

        @Override
        public void getMap(HashMap<String, Object> params) {
            params.put("uid", this.uid);
            params.put("eids", this.eids);
            params.put("rsvp_statuses", this.rsvp_statuses);
            // end_time is autoboxed to Long, which matches the Long cast in the map constructor,
            // so a getMap round trip restores it.
            params.put("end_time", this.end_time);
        }

        @Override
        public void recycle() {
            uid = null;
            eids = null;
            rsvp_statuses = null;
            end_time = 0;
        }
    }
}
