package com.daltedex.smartdialer.websearch;

import com.daltedex.smartdialer.pref.PrefKeys;
import com.daltedex.smartdialer.utils.PrefUtil;

/**
 * Addresses of the SDK's pages and of the search server (the test server when the config turns
 * ENABLE_DEBUG_SERVER on, as the rest of the SDK does).
 */
public class WebSearchUrlString {

    public static final String LOCAL_PAGE_ROOT = "content://local.file.provider_online/";

    public static String getCloudHomePageUrl() {
        return LOCAL_PAGE_ROOT + "index.html";
    }

    public static String getServer() {
        if (PrefUtil.getKeyBoolean(PrefKeys.ENABLE_DEBUG_SERVER)) {
            return "http://" + PrefUtil.getKeyString(PrefKeys.TEST_SERVER) + ":" + PrefUtil.getKeyInt(PrefKeys.TEST_SERVER_PORT);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_ONLINE_SERVER")) {
            return "http://search.service.example";
        }
        return "http://search.oem.service.example";
    }
}
