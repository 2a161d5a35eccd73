package com.daltedex.phoneservice.net;

import android.net.Uri;

import com.daltedex.phoneservice.PhoneService;
import com.daltedex.phoneservice.utils.PrefUtil;
import com.daltedex.smartdialer.dex.utils.FileUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * PhoneService's link to its server: JSON over HTTP, with the auth token cookie. The server is
 * the test server (TEST_SERVER:TEST_SERVER_PORT) when the config turns ENABLE_DEBUG_SERVER on.
 */
public class HttpChannel {

    public static final String KEY_COOKIE = "phone_service_cookie";

    public static String getServer() {
        if (PhoneService.getServiceAssist().enableDebugServer()) {
            return "http://" + PhoneService.getServiceAssist().getTestServer() + ":"
                    + PhoneService.getServiceAssist().getTestServerPort();
        }
        return "http://ws.oem.service.example";
    }

    /** POSTs the body to path; the answer as JSON, or null when there is none. */
    public static JSONObject send(String path, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getServer() + path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Cookie", PrefUtil.getKeyString(KEY_COOKIE, ""));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                FileUtils.copyFile(in, bytes);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (java.io.IOException | org.json.JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Adds the network the device is on to a page command's address. */
    public static String appendCellInfo(String url) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("net", com.daltedex.smartdialer.dex.utils.NetworkUtil.getNetName()).build().toString();
    }
}
