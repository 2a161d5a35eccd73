package com.daltedex.phoneassist.service.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.phoneassist.sdk.SystemFacade;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * What the assistant remembers (shared preferences phoneassist_history): when it was first used,
 * last checked, uploaded and showed each kind of toast, and per toast how often it was shown and
 * whether the user closed or clicked it.
 */
public class PresentHistoryManager {

    private static final String KEY_HISTORIES = "histories";

    private final SharedPreferences mPrefs;
    private Map<String, Integer> mHistories = new HashMap<String, Integer>();

    public PresentHistoryManager(Context context) {
        mPrefs = context.getSharedPreferences("phoneassist_history", Context.MODE_PRIVATE);
        if (getFirstUsedTime() == 0) {
            setTime("first_used", SystemFacade.currentTimeMillis());
        }
    }

    private long getTime(String key) {
        return mPrefs.getLong(key, 0);
    }

    private void setTime(String key, long time) {
        mPrefs.edit().putLong(key, time).apply();
    }

    public long getFirstUsedTime() {
        return getTime("first_used");
    }

    public long getLastCheckTime() {
        return getTime("last_check");
    }

    public void setLastCheckTime(long time) {
        setTime("last_check", time);
    }

    public long getLastUploadTime() {
        return getTime("last_upload");
    }

    public void setLastUploadTime(long time) {
        setTime("last_upload", time);
    }

    public long getLastWifiCheckSuccessTime() {
        return getTime("last_wifi_check");
    }

    public void setLastWifiCheckSuccessTime(long time) {
        setTime("last_wifi_check", time);
    }

    public long getLastWifiUploadSuccessTime() {
        return getTime("last_wifi_upload");
    }

    public void setLastWifiUploadSuccessTime(long time) {
        setTime("last_wifi_upload", time);
    }

    public long getLastToolbarPresentTime() {
        return getTime("last_toolbar");
    }

    public long getLastStatusbarPresentTime() {
        return getTime("last_statusbar");
    }

    public void setLastStatusbarPresentTime(long time) {
        setTime("last_statusbar", time);
    }

    public long getLastStartupPresentTime() {
        return getTime("last_startup");
    }

    /** How often the toast was shown; -1 once the user closed or clicked it. */
    public int getShownTimes(String toastId) {
        Integer times = mHistories.get(toastId);
        return times == null ? 0 : times;
    }

    public void recordShown(String toastId) {
        if (getShownTimes(toastId) >= 0) {
            mHistories.put(toastId, getShownTimes(toastId) + 1);
            save();
        }
    }

    public void recordFinished(String toastId) {
        mHistories.put(toastId, -1);
        save();
    }

    public Map<String, Integer> restore() {
        Map<String, Integer> histories = new HashMap<String, Integer>();
        try {
            JSONObject json = new JSONObject(mPrefs.getString(KEY_HISTORIES, "{}"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String id = it.next();
                histories.put(id, json.getInt(id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return histories;
    }

    public void setHistories(Map<String, Integer> histories) {
        mHistories = histories;
    }

    public void save() {
        mPrefs.edit().putString(KEY_HISTORIES, new JSONObject(mHistories).toString()).apply();
    }
}
