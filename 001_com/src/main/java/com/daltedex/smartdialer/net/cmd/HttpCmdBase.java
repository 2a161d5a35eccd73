package com.daltedex.smartdialer.net.cmd;

import android.content.Context;

import com.daltedex.phoneassist.sdk.utils.ZipCompressor;
import com.daltedex.smartdialer.pref.PrefKeys;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.debug.TLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to the account server (HttpConst): a subclass gives the API path, method, body and
 * how to read the answer. The server is the test server (TEST_SERVER, TEST_SERVER_PORT) when the
 * config turns ENABLE_DEBUG_SERVER on. The answer's result_code outside success goes to
 * processSpecificError.
 */
public abstract class HttpCmdBase {

    protected Context mCtx;
    protected Object mResult;

    public abstract String getApi();

    public abstract String getMessage();

    public abstract String getMethod();

    public abstract boolean isHttps();

    public abstract void processSpecificError(int errorCode);

    public abstract Object processResp(JSONObject result);

    private String getUrl() {
        if (PrefUtil.getKeyBoolean(PrefKeys.ENABLE_DEBUG_SERVER)) {
            return "http://" + PrefUtil.getKeyString(PrefKeys.TEST_SERVER) + ":"
                    + PrefUtil.getKeyInt(PrefKeys.TEST_SERVER_PORT) + getApi();
        }
        return (isHttps() ? "https://" : "http://") + HttpConst.DALTEDEX_SERVICE_HOST_NORMAL + ":"
                + (isHttps() ? HttpConst.DALTEDEX_SERVICE_HOST_PORT_HTTPS : HttpConst.DALTEDEX_SERVICE_HOST_PORT_HTTP)
                + getApi();
    }

    /** Sends the request; true when the server answered with JSON (then getResult holds what processResp kept). */
    public boolean execute() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(getUrl()).openConnection();
            conn.setRequestMethod(getMethod());
            conn.setRequestProperty("Content-Type", "application/json");
            String cookie = PrefUtil.getKeyCookie();
            if (cookie != null && !cookie.isEmpty()) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if ("POST".equals(getMethod())) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(getMessage().getBytes("UTF-8"));
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                if (in != null) {
                    ZipCompressor.copyFile(in, bytes);
                }
            }
            JSONObject result = new JSONObject(bytes.toString("UTF-8"));
            int code = result.optInt("result_code", HttpConst.API_ERROR_NONE_ERROR);
            if (code != HttpConst.API_SUCCESS) {
                processSpecificError(code);
            }
            processResp(result);
            return true;
        } catch (java.io.IOException | org.json.JSONException e) {
            if (TLog.DBG) {
                e.printStackTrace();
            }
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public Object getResult() {
        return mResult;
    }
}
