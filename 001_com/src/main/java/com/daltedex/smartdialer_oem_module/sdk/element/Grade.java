/*
 * Holds a rating of a given type, such as the dianping type, with optional JSON parameters and a
 * tracking id, built either from strings or from parsed values.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import org.json.JSONException;
import org.json.JSONObject;

public class Grade
{
    public static final String GRADE_TYPE_DIANPING = "dianping";

    private String mType;
    private float  mRating;
    private JSONObject mParams;
    private String mTrackingId;

    public Grade(String type, String rating, String params, String trackingId) {
        mType = type;
        // Float.parseFloat throws NumberFormatException for text that is not a number, so a bad
        // rating aborts construction.
        mRating = Float.parseFloat(rating);
        try {
            mParams = new JSONObject(params);
        } catch (JSONException e) {
            // Unparseable params leave mParams null rather than failing the whole Grade.
            mParams = null;
        }

        mTrackingId = trackingId;
    }

    public Grade(String type, float rating, JSONObject params, String trackingId) {
        mType = type;
        mRating = rating;
        mParams = params;
        mTrackingId = trackingId;
    }

    public JSONObject getParams() {
        return mParams;
    }

    public float getRating() {
        return mRating;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public String getType() {
        return mType;
    }
}
