package com.daltedex.phoneservice;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/**
 * A service in the server's caller answer: {type, title, sub_title, sms, phone, latitude,
 * longitude, icon, url, intent (an intent URI), source, source_title, tracking_id}.
 */
public class AbsExtraService {

    protected final JSONObject mJson;

    public AbsExtraService(JSONObject json) {
        mJson = json;
    }

    public String getType() {
        return mJson.optString("type", null);
    }

    public String getTitle() {
        return mJson.optString("title", null);
    }

    public String getSubTitle() {
        return mJson.optString("sub_title", null);
    }

    public String getSmsContent() {
        return mJson.optString("sms", null);
    }

    public String getPhoneNumber() {
        return mJson.optString("phone", null);
    }

    public double getLatitude() {
        return mJson.optDouble("latitude", 0);
    }

    public double getLongitude() {
        return mJson.optDouble("longitude", 0);
    }

    public Uri getIconUrl() {
        return AbsCallerIdDetail.toUri(mJson.optString("icon", null));
    }

    public CTUrl getNavigationUrl() {
        String url = mJson.optString("url", null);
        return url == null ? null : new CTUrl(url);
    }

    public Intent getLaunchAppIntent() {
        String uri = mJson.optString("intent", null);
        try {
            return uri == null ? null : Intent.parseUri(uri, 0);
        } catch (java.net.URISyntaxException e) {
            return null;
        }
    }

    public String getSource() {
        return mJson.optString("source", null);
    }

    public String getSourceTitle() {
        return mJson.optString("source_title", null);
    }

    public String getTrackingId() {
        return mJson.optString("tracking_id", null);
    }
}
