package com.daltedex.phoneservice;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's answer for one number: {number, name, classify, marked_count, vip, verified,
 * logo_url, slogan, warning, popular, version, tracking_id, survey, grades, promotions, ads,
 * services}.
 */
public class AbsCallerIdDetail {

    protected final JSONObject mJson;

    public AbsCallerIdDetail(JSONObject json) {
        mJson = json;
    }

    static Uri toUri(String s) {
        return s == null || s.isEmpty() ? null : Uri.parse(s);
    }

    public long getVersion() {
        return mJson.optLong("version", 0);
    }

    public String getNumber() {
        return mJson.optString("number", null);
    }

    public String getName() {
        return mJson.optString("name", null);
    }

    public String getClassify() {
        return mJson.optString("classify", null);
    }

    public int getMarkedCount() {
        return mJson.optInt("marked_count", 0);
    }

    public boolean isVip() {
        return mJson.optBoolean("vip", false);
    }

    public boolean isVerified() {
        return mJson.optBoolean("verified", false);
    }

    public Uri getLogoUrl() {
        return toUri(mJson.optString("logo_url", null));
    }

    public String getSlogn() {
        return mJson.optString("slogan", null);
    }

    public String getWarningMessage() {
        return mJson.optString("warning", null);
    }

    public String getPopularInfo() {
        return mJson.optString("popular", null);
    }

    public String getTrackingId() {
        return mJson.optString("tracking_id", null);
    }

    public AbsSurveyInfo getSurvey() {
        JSONObject survey = mJson.optJSONObject("survey");
        return survey == null ? null : new AbsSurveyInfo(survey);
    }

    public AbsGrade[] getGrade() {
        JSONArray array = mJson.optJSONArray("grades");
        if (array == null) {
            return null;
        }
        AbsGrade[] items = new AbsGrade[array.length()];
        for (int i = 0; i < items.length; i++) {
            JSONObject o = array.optJSONObject(i);
            items[i] = o == null ? null : new AbsGrade(o);
        }
        return items;
    }

    public AbsPromotionInfo[] getPromotionInfo() {
        JSONArray array = mJson.optJSONArray("promotions");
        if (array == null) {
            return null;
        }
        AbsPromotionInfo[] items = new AbsPromotionInfo[array.length()];
        for (int i = 0; i < items.length; i++) {
            JSONObject o = array.optJSONObject(i);
            items[i] = o == null ? null : new AbsPromotionInfo(o);
        }
        return items;
    }

    public AbsAdvertisement[] getAdvertisements() {
        JSONArray array = mJson.optJSONArray("ads");
        if (array == null) {
            return null;
        }
        AbsAdvertisement[] items = new AbsAdvertisement[array.length()];
        for (int i = 0; i < items.length; i++) {
            JSONObject o = array.optJSONObject(i);
            items[i] = o == null ? null : new AbsAdvertisement(o);
        }
        return items;
    }

    public AbsExtraService[] getExtraServices() {
        JSONArray array = mJson.optJSONArray("services");
        if (array == null) {
            return null;
        }
        AbsExtraService[] items = new AbsExtraService[array.length()];
        for (int i = 0; i < items.length; i++) {
            JSONObject o = array.optJSONObject(i);
            items[i] = o == null ? null : new AbsExtraService(o);
        }
        return items;
    }
}
