package com.daltedex.phoneservice;

import org.json.JSONObject;

/** A rating entry in the server's caller answer: {type, rating, params, tracking_id}. */
public class AbsGrade {

    protected final JSONObject mJson;

    public AbsGrade(JSONObject json) {
        mJson = json;
    }

    public String getType() {
        return mJson.optString("type", null);
    }

    public float getRating() {
        return (float) mJson.optDouble("rating", 0);
    }

    public JSONObject getParams() {
        return mJson.optJSONObject("params");
    }

    public String getTrackingId() {
        return mJson.optString("tracking_id", null);
    }
}
