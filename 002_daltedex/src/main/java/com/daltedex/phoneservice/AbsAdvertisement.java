package com.daltedex.phoneservice;

import android.net.Uri;

import org.json.JSONObject;

/** An ad in the server's caller answer: {scenarios, title, sub_title, large_image, small_image, url, tracking_id}. */
public class AbsAdvertisement {

    protected final JSONObject mJson;

    public AbsAdvertisement(JSONObject json) {
        mJson = json;
    }

    public int getScenarios() {
        return mJson.optInt("scenarios", 0);
    }

    public String getTitle() {
        return mJson.optString("title", null);
    }

    public String getSubTitle() {
        return mJson.optString("sub_title", null);
    }

    public Uri getLargeImageUrl() {
        return AbsCallerIdDetail.toUri(mJson.optString("large_image", null));
    }

    public Uri getSmallImageUrl() {
        return AbsCallerIdDetail.toUri(mJson.optString("small_image", null));
    }

    public CTUrl getNavigationUrl() {
        String url = mJson.optString("url", null);
        return url == null ? null : new CTUrl(url);
    }

    public String getTrackingId() {
        return mJson.optString("tracking_id", null);
    }
}
