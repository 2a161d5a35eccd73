package com.daltedex.smartdialer.update;

import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.smartdialer.yellowpage.YellowPagePackage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the list of city packs from the server: GET /yellowpage/package_list?country=...,
 * answered with a JSON array of {city_id, city_name, main_url, main_size, main_version,
 * update_url, update_size, update_version}. Null when it cannot be had.
 */
public class PackageListGetter {

    public static YellowPagePackage[] getYellowPagePackageList() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(WebSearchUrlString.getServer() + "/yellowpage/package_list?country="
                    + PrefUtil.getKeyString("COUNTRY_ISO")).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            YellowPagePackage[] pkgs = new YellowPagePackage[array.length()];
            for (int i = 0; i < pkgs.length; i++) {
                JSONObject o = array.getJSONObject(i);
                pkgs[i] = new YellowPagePackage(o.getString("city_id"), o.getString("city_name"),
                        o.optString("main_url"), o.optInt("main_size"), o.optInt("main_version"),
                        o.optString("update_url"), o.optInt("update_size"), o.optInt("update_version"));
            }
            return pkgs;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
