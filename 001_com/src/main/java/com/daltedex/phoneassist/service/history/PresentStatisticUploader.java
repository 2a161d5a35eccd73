package com.daltedex.phoneassist.service.history;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltedex.phoneassist.sdk.SystemFacade;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.utils.AsyncTextUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The toasts' statistics (shown, clicked, closed, with time), kept until the server
 * (PUT /phoneassist/statistic) has them.
 */
public class PresentStatisticUploader {

    private static final String KEY_ITEMS = "statistic_items";

    private final SharedPreferences mPrefs;
    private JSONArray mItems = new JSONArray();

    public PresentStatisticUploader(Context context) {
        mPrefs = context.getSharedPreferences("phoneassist_history", Context.MODE_PRIVATE);
    }

    public synchronized void record(String toastId, String event) {
        try {
            mItems.put(new JSONObject().put("id", toastId).put("event", event).put("time", SystemFacade.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        save();
    }

    public JSONArray restore() {
        try {
            return new JSONArray(mPrefs.getString(KEY_ITEMS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public synchronized void setStatisticItems(JSONArray items) {
        mItems = items;
    }

    public synchronized void save() {
        mPrefs.edit().putString(KEY_ITEMS, mItems.toString()).apply();
    }

    public synchronized void upload() {
        if (mItems.length() == 0) {
            return;
        }
        final int sentCount = mItems.length();
        AsyncTextUploader.uploadAsync(WebSearchUrlString.getServer() + "/phoneassist/statistic", mItems.toString(),
                new AsyncTextUploader.IUploadListener() {
                    @Override
                    public void uploadDone(boolean success) {
                        if (success) {
                            synchronized (PresentStatisticUploader.this) {
                                JSONArray rest = new JSONArray();
                                for (int i = sentCount; i < mItems.length(); i++) {
                                    rest.put(mItems.opt(i));
                                }
                                mItems = rest;
                                save();
                            }
                        }
                    }
                });
    }
}
