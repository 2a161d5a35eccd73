package com.daltedex.smartdialer_oem_module.sdk;

import android.net.Uri;

import com.daltedex.smartdialer.utils.HttpHelper;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.smartdialer_oem_module.sdk.element.WebCoupon;
import com.daltedex.smartdialer_oem_module.sdk.element.WebHitInfo;
import com.daltedex.smartdialer_oem_module.sdk.element.WebSearchResult;
import com.daltedex.smartdialer_oem_module.sdk.element.WebShopDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Online shop search against the search server (/yellowpage/websearch, keyword_tips, web_cities,
 * shop_detail, each a GET through HttpHelper answered in JSON). Every call gives null when the SDK may not go online or
 * the server does not answer.
 */
public class WebSearchManager {

    public List<WebSearchResult> webSearchByKeyword(String keyword, String city, int start, int count,
            double longitude, double latitude) {
        JSONObject json = get("/yellowpage/websearch?keyword=" + Uri.encode(keyword) + "&city=" + Uri.encode(city)
                + "&start=" + start + "&count=" + count + "&longitude=" + longitude + "&latitude=" + latitude);
        if (json == null) {
            return null;
        }
        JSONArray shops = json.optJSONArray("shops");
        List<WebSearchResult> results = new ArrayList<WebSearchResult>();
        for (int i = 0; shops != null && i < shops.length(); i++) {
            JSONObject shop = shops.optJSONObject(i);
            List<WebHitInfo> hits = new ArrayList<WebHitInfo>();
            JSONArray hitArray = shop.optJSONArray("hit_info");
            for (int j = 0; hitArray != null && j < hitArray.length(); j++) {
                JSONObject hit = hitArray.optJSONObject(j);
                hits.add(new WebHitInfo(hit.optString("field"), hit.optInt("begin"), hit.optInt("end")));
            }
            results.add(new WebSearchResult(shop.optString("shop_id"), shop.optString("name"), shop.optString("tel"),
                    shop.optString("logo"), shop.optDouble("distance", 0), shop.optBoolean("has_coupon"),
                    i == shops.length() - 1 && json.optBoolean("is_last"), hits));
        }
        return results;
    }

    public List<String> getKeywordTips(String keyword) {
        return getStrings("/yellowpage/keyword_tips?keyword=" + Uri.encode(keyword), "tips");
    }

    public List<String> getWebCities() {
        return getStrings("/yellowpage/web_cities", "cities");
    }

    public WebShopDetail getWebShopDetails(String shopId) {
        JSONObject shop = get("/yellowpage/shop_detail?shop_id=" + Uri.encode(shopId));
        if (shop == null) {
            return null;
        }
        List<WebCoupon> coupons = new ArrayList<WebCoupon>();
        JSONArray array = shop.optJSONArray("coupons");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            coupons.add(new WebCoupon(c.optString("title"), c.optString("source"), c.optString("url")));
        }
        return new WebShopDetail(shop.optString("shop_id"), shop.optString("name"), shop.optString("tel"),
                shop.optString("address"), shop.optDouble("latitude", 0), shop.optDouble("longitude", 0),
                shop.optString("circle"), shop.optString("logo"), shop.optString("website"), shop.optString("time"),
                coupons);
    }

    private List<String> getStrings(String path, String key) {
        JSONObject json = get(path);
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private JSONObject get(String path) {
        if (!NetworkUtil.enableNetworkAccess()) {
            return null;
        }
        String text = HttpHelper.send(WebSearchUrlString.getServer() + path);
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
