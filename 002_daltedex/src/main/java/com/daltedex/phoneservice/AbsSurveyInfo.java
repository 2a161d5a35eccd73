package com.daltedex.phoneservice;

import org.json.JSONObject;

/** The survey prompt in the server's caller answer: {name, classify}. */
public class AbsSurveyInfo {

    protected final JSONObject mJson;

    public AbsSurveyInfo(JSONObject json) {
        mJson = json;
    }

    public String getName() {
        return mJson.optString("name", null);
    }

    public String getClassify() {
        return mJson.optString("classify", null);
    }
}
