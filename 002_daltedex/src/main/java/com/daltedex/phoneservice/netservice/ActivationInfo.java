package com.daltedex.phoneservice.netservice;

import com.daltedex.phoneservice.PhoneService;
import com.daltedex.phoneservice.net.HttpChannel;
import com.daltedex.phoneservice.utils.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What this install activated as: app, version, channel and whether it holds a token.
 */
public class ActivationInfo {

    public static JSONObject getActivationInfo() {
        if (PhoneService.getServiceAssist() == null) {
            return null;
        }
        try {
            JSONObject info = new JSONObject();
            info.put("app_name", PhoneService.getServiceAssist().getAppName());
            info.put("app_version", PhoneService.getServiceAssist().getAppVersion());
            info.put("channel_code", PhoneService.getServiceAssist().getChannelCode());
            info.put("activated", PrefUtil.getKeyString(HttpChannel.KEY_COOKIE, "").contains("auth_token="));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
