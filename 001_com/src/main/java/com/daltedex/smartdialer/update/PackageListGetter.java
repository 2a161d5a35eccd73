package com.daltedex.smartdialer.update;

import com.daltedex.smartdialer.utils.HttpHelper;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.smartdialer.yellowpage.YellowPagePackage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the list of city packs from the server: GET /yellowpage/package_list?country=...,
 * answered with a JSON array of {city_id, city_name, main_url, main_size, main_version,
 * update_url, update_size, update_version}. Null when it cannot be had.
 */
public class PackageListGetter {

    public static YellowPagePackage[] getYellowPagePackageList() {
        String text = HttpHelper.send(WebSearchUrlString.getServer() + "/yellowpage/package_list?country="
                + PrefUtil.getKeyString("COUNTRY_ISO"));
        if (text == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(text);
            YellowPagePackage[] pkgs = new YellowPagePackage[array.length()];
            for (int i = 0; i < pkgs.length; i++) {
                JSONObject o = array.getJSONObject(i);
                pkgs[i] = new YellowPagePackage(o.getString("city_id"), o.getString("city_name"),
                        o.optString("main_url"), o.optInt("main_size"), o.optInt("main_version"),
                        o.optString("update_url"), o.optInt("update_size"), o.optInt("update_version"));
            }
            return pkgs;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
