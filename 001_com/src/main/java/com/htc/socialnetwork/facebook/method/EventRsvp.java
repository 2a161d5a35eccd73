/*
 * Sends an RSVP reply for an event. start puts the event id and the RSVP value into the shared
 * EventRsvpParams and runs the base start. The params are written to and read from a HashMap under
 * the constants EVENTID and RSVP, so both directions stay in step if a key changes. The engine's
 * result is not stored.
 */
package com.htc.socialnetwork.facebook.method;

import android.content.Context;

import com.htc.engine.facebook.param.FacebookOperationParams;
import com.htc.sphere.operation.Auth;
import com.htc.sphere.social.SocialException;

import java.util.HashMap;

/**
 * Select RSVP status for event.
 *
 */
public class EventRsvp extends FacebookOperationAdapter {
    
    /**
     * This casts the params created in the constructor, which the base already holds once field
     * initializers run.
     */
    EventRsvpParams mParams = (EventRsvpParams) getParams();
    
    /**
     * @param context  A context which use to bind service.
     * @param session A Facebook session object.
     */
    public EventRsvp(Context context, Auth session) {
        super(context, session,new EventRsvpParams());
    }
    
    /**
     * To start the operation.
     * @param eid ID of the event.
     * @param rsvp  RSVP status for the event.
     * @exception com.htc.sphere.social.SocialException
     */
    public void start(String eid, String rsvp) throws SocialException {
        mParams.eventId = eid;
        // The rsvp string is passed through as given; no value is validated here.
        mParams.rsvp = rsvp;
        super.start();
        
    }
       
    /*
     * (non-Javadoc)
     * @see com.htc.socialnetwork.facebook.method.FacebookOperationAdapter#onFacebookResult(java.lang.Object)
     */
    @Override
    protected void onFacebookResult(Object obj) {
        Boolean ret = (Boolean)obj;
    }

    public static class EventRsvpParams extends FacebookOperationParams {
        public static final String EVENTID = "eventId";
        public static final String RSVP = "rsvp";
        public String eventId;
        public String rsvp;

        public EventRsvpParams(HashMap<String, Object> map) {
            super(map);
            // Reading by the same constants that getMap writes keeps the round trip consistent,
            // and a missing key leaves its field null.
            Object value = map.get(EVENTID);
            if(value != null)
            {
                this.eventId = (String) value;
            }
    
            value = map.get(RSVP);
            if(value != null)
            {
                this.rsvp = (String) value;
            }
        }
  
        @Override
        public void getMap(HashMap<String, Object> map) {
            map.put(RSVP, rsvp);
            map.put(EVENTID, eventId);
        }

        public EventRsvpParams() {              
        }
        
        @Override
        public void recycle() {
            eventId = null;
            rsvp = null;
        }     
    }
}
