package com.daltedex.phoneservice.tracking;

import com.daltedex.phoneservice.PhoneService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracked user action: an id and its parameters, sent to the server as the behaviour of
 * PhoneService.trackUserBehavior.
 */
public class Tracking {

    private final JSONObject mInfo = new JSONObject();

    public Tracking(String trackingId) {
        addParam("tracking_id", trackingId);
    }

    public void addParam(String key, Object value) {
        try {
            mInfo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTrackingInfo() {
        return mInfo.toString();
    }

    /** Sends the action; in the background unless now. */
    public static void trackUserBehavior(final String info, final int value, boolean now) {
        if (!PhoneService.initialized()) {
            return;
        }
        Runnable send = new Runnable() {
            @Override
            public void run() {
                PhoneService.getInstance().trackUserBehavior(info, value);
            }
        };
        if (now) {
            send.run();
        } else {
            new Thread(send).start();
        }
    }
}
