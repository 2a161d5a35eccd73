/*
 * Manager that CTWebView forwards back, close and its already-granted resume path to, once set
 * with setWebViewManager. It also creates CTWebViews, loads URLs, syncs WebSettings and exposes
 * its Activity.
 */
package com.daltedex.smartdialer.communication;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;

import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;

public interface IWebViewManager {

    public void back();

    public void close();

    public void onResume();

    public CTWebView createCTWebView(Activity activity, View rootView, int resId, ICTWebViewListener listener,
                                     boolean isTab);

    public void destroy();

    public Activity getActivity();

    public void loadUrl(String url);

    public void syncSetting(Context context, WebSettings settings);

}
