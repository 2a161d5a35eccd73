package com.daltedex.phoneassist.service.config;

import android.net.Uri;

import com.daltedex.phoneassist.sdk.utils.ZipCompressor;
import com.daltedex.phoneassist.service.PhoneassistSystem;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the promotion config for the locale from the server (GET /phoneassist/config with the
 * auth token) into the app's files (PresentConfigXmlTag.PRESENT_FILE_NAME). A refusal carries the
 * HTTP code and the server's error_code.
 */
public class PresentConfigDownloader {

    public static class DownloadResult {
        public boolean isSucceed;
        public int retCode;
        public int errorCode;
    }

    public DownloadResult download(String locale, String authToken) throws IOException {
        DownloadResult result = new DownloadResult();
        HttpURLConnection conn = (HttpURLConnection) new URL(WebSearchUrlString.getServer() + "/phoneassist/config?locale="
                + Uri.encode(locale) + "&_token=" + Uri.encode(authToken)).openConnection();
        try {
            result.retCode = conn.getResponseCode();
            if (result.retCode == HttpURLConnection.HTTP_OK) {
                File file = new File(PhoneassistSystem.getInstance().getContext().getFilesDir(),
                        PresentConfigXmlTag.PRESENT_FILE_NAME);
                File tmp = new File(file.getPath() + ".tmp");
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                    ZipCompressor.copyFile(in, out);
                }
                result.isSucceed = tmp.renameTo(file);
            } else {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = conn.getErrorStream()) {
                    if (in != null) {
                        ZipCompressor.copyFile(in, body);
                    }
                }
                result.errorCode = body.size() == 0 ? 0 : new JSONObject(body.toString("UTF-8")).optInt("error_code");
            }
        } catch (org.json.JSONException e) {
            result.errorCode = 0;
        } finally {
            conn.disconnect();
        }
        return result;
    }
}
