/*
 * Host operations registered through ICoreLoader.setJavascriptCallback: login, caching caller-id
 * data, QR scanning and payment with the calling WebView. It also answers queries about web page
 * config URLs, the page version and the country ISO code.
 */
package com.daltedex.smartdialer.communication;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

public interface IJavascriptCallback {

    public void login(String username, String password, String provider, Activity act);

    public void updateCallerIdDetailDB(String callerId, String data);

    public void scanQRCode(Activity act);

    public void pay(String info, String pay_type, Activity act, WebView webview);

    public String getWebpageConfigUrl(String name);

    public int getWebpageVersion();

    public boolean needFetchWebpageConfig(String name, Context ctx);

    public String getCountryISO();

}
