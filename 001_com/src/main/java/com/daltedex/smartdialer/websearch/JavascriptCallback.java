package com.daltedex.smartdialer.websearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.daltedex.phoneservice.alipay.AlipayTask;
import com.daltedex.smartdialer.communication.IJavascriptCallback;
import com.daltedex.smartdialer.login.LoginActivity;
import com.daltedex.smartdialer.pref.PrefKeys;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerCacheUtil;

import org.json.JSONObject;

/**
 * What the core's page scripts ask of the host app: log in (LoginActivity), keep a name the page
 * learnt for a number, scan a QR code, pay, and the page config.
 */
public class JavascriptCallback implements IJavascriptCallback {

    public static final String ACTION_SCAN_QRCODE = "com.google.zxing.client.android.SCAN";
    private static final String KEY_WEBPAGE_CONFIG_TIME = "webpage_config_time_";

    /**
     * The page's script passes its login type, an extra (the number to log in) and the name of its
     * callback, which LoginActivity hands back with its result.
     */
    @Override
    public void login(String username, String password, String provider, Activity act) {
        Intent intent = new Intent(act, LoginActivity.class);
        intent.putExtra(LoginActivity.EXTRA_PHONE, password);
        intent.putExtra(LoginActivity.CALLBACK, provider);
        act.startActivityForResult(intent, 0);
    }

    @Override
    public void updateCallerIdDetailDB(String callerId, String data) {
        CallerCacheUtil.markCallerName2Db(callerId, data);
    }

    @Override
    public void scanQRCode(Activity act) {
        try {
            act.startActivity(new Intent(ACTION_SCAN_QRCODE));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Pays through Alipay and hands the page the result string, in its onPayResult(result). */
    @Override
    public void pay(String info, String pay_type, Activity act, final WebView webview) {
        AlipayTask.pay(act, info, new AlipayTask.IAlipayListener() {
            @Override
            public void onFinished(String result) {
                webview.loadUrl("javascript:onPayResult(" + JSONObject.quote(result) + ")");
            }
        });
    }

    @Override
    public String getWebpageConfigUrl(String name) {
        return WebSearchUrlString.getServer() + "/page/config/" + name + "?channel_code="
                + PrefUtil.getKeyString("CHANNEL_CODE").replace(" ", "%20");
    }

    @Override
    public int getWebpageVersion() {
        return PrefUtil.getKeyInt(PrefKeys.WEBCONFIG_VERSION_CODE);
    }

    /** A page's config is fetched again once CHECK_INTERVAL has passed since the last time. */
    @Override
    public boolean needFetchWebpageConfig(String name, Context ctx) {
        long now = System.currentTimeMillis();
        if (now - PrefUtil.getKeyLong(KEY_WEBPAGE_CONFIG_TIME + name) < PrefUtil.getKeyLong(PrefKeys.CHECK_INTERVAL)) {
            return false;
        }
        PrefUtil.setKey(KEY_WEBPAGE_CONFIG_TIME + name, now);
        return true;
    }

    @Override
    public String getCountryISO() {
        return PrefUtil.getKeyString(PrefKeys.COUNTRY_ISO);
    }
}
