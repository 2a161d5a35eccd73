package com.daltedex.smartdialer_oem_module.dex.element;

import com.daltedex.smartdialer.communication.IGrade;

import org.json.JSONObject;

/** A rating entry of a caller, as the core hands it to the host. */
public class Grade implements IGrade {

    private final String mType;
    private final float mRating;
    private final JSONObject mParams;
    private final String mTrackingId;

    public Grade(String type, float rating, JSONObject params, String trackingId) {
        mType = type;
        mRating = rating;
        mParams = params;
        mTrackingId = trackingId;
    }

    public String getType() {
        return mType;
    }

    public float getRating() {
        return mRating;
    }

    public JSONObject getParams() {
        return mParams;
    }

    public String getTrackingId() {
        return mTrackingId;
    }
}
