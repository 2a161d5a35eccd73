package com.daltedex.phoneservice;

import org.json.JSONObject;

/** A promotion in the server's caller answer: {short_tip, long_tip, color, tracking_id}. */
public class AbsPromotionInfo {

    protected final JSONObject mJson;

    public AbsPromotionInfo(JSONObject json) {
        mJson = json;
    }

    public String getShortTip() {
        return mJson.optString("short_tip", null);
    }

    public String getLongTip() {
        return mJson.optString("long_tip", null);
    }

    public int preferredColor() {
        return mJson.optInt("color", 0);
    }

    public String getTrackingId() {
        return mJson.optString("tracking_id", null);
    }
}
