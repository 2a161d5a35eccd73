package com.daltedex.usage;

import android.util.Log;

import com.daltedex.smartdialer.websearch.WebSearchUrlString;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Records usage events, one JSON line each in the file usage_<type> of the app's files, and
 * uploads them (UsageAlarmReceiver) to the usage server: POST /statistic/usage with the token.
 * A 401 asks the assist for a new token.
 */
public class UsageRecorder {

    private static final String TAG = "UsageRecorder";

    static AbsUsageAssist sAssist;

    public static void initialize(AbsUsageAssist assist) {
        sAssist = assist;
    }

    public static synchronized void deinitialize() {
        sAssist = null;
        Settings.deinitialize();
    }

    private static File getFile(String type) {
        return new File(sAssist.getContext().getFilesDir(), "usage_" + type);
    }

    public static synchronized void record(String type, String path, Map<String, ?> values) {
        if (sAssist == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(getFile(type), true)) {
            JSONObject line = new JSONObject();
            line.put("path", path);
            line.put("time", System.currentTimeMillis());
            line.put("values", new JSONObject(values));
            writer.write(line.toString());
            writer.write('\n');
        } catch (IOException | org.json.JSONException e) {
            e.printStackTrace();
        }
        if (sAssist.isDebugMode()) {
            Log.d(TAG, type + " " + path + " " + values);
        }
    }

    /** Sends the records of one type; true when the server took them (they are then dropped). */
    public static synchronized boolean send(String type) {
        if (sAssist == null) {
            return false;
        }
        File file = getFile(type);
        if (!file.exists()) {
            return true;
        }
        try {
            JSONArray records = new JSONArray();
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    records.put(new JSONObject(line));
                }
            }
            JSONObject body = new JSONObject();
            body.put("type", type);
            body.put("records", records);
            HttpURLConnection conn = (HttpURLConnection) new URL(WebSearchUrlString.getServer()
                    + "/statistic/usage?_token=" + sAssist.getToken()).openConnection();
            int code;
            try {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                code = conn.getResponseCode();
            } finally {
                conn.disconnect();
            }
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                sAssist.onTokenInvalid();
                return false;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.delete();
            Settings.getInst().setLastSuccess(type, System.currentTimeMillis());
            return true;
        } catch (IOException | org.json.JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
