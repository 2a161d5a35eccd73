/*
 * Builds and wires a CTWebView for a host activity and decides what happens to each URL it
 * navigates to. createCTWebView must run first: it stores the activity, finds or creates the view,
 * attaches the two clients defined below, applies syncSetting and writes the screen size into
 * LocalStorage, and getActivity throws until then. Navigation goes through
 * CTWebViewClient.shouldOverrideUrlLoading, which opens a separate page activity in tab mode, or
 * in other modes hands permission queries and token pages to other activities, sends foreign
 * schemes out as intents, or lets the view load. mCurrentUrl, set on page start and finish, drives
 * loadUrl, back and showsOwnPage, and keepBridgeFor adds or removes the JavaScript bridge for each
 * page.
 */
package com.daltedex.phoneservice.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.phoneservice.PhoneService;
import com.daltedex.phoneservice.net.HttpChannel;
import com.daltedex.phoneservice.utils.PrefUtil;
import com.daltedex.smartdialer.dex.utils.debug.TLog;
import com.daltedex.smartdialer.communication.IWebViewManager;
import com.daltedex.smartdialer.websearch.WebSearchUrlString;

/**
 * Holds one view at a time: each createCTWebView call replaces mWebView, mJavascriptInterface and
 * mWebViewListener, and every callback below reads those fields.
 */
public class WebViewManager implements IWebViewManager {

    /**
     * Receives start, finish, error and back events for load statistics; it is built in the
     * constructor, so it exists before any callback fires.
     */
    private PageLoadingStat mPageLoadingStat;

    public static final String URL_SCHEME_TEL = "tel:";

    /**
     * When this marker appears anywhere in a URL, startCheckToken opens the page activity with it
     * instead of loading it here.
     */
    private static final String TOKEN_REPLACER = "@@@@";
    /**
     * URLs that start with any of these three local pages are exempt from the network permission
     * query, in both override paths.
     */
    private static final String INDEX_HTML_URL = "content://local.file.provider_online/index.html";
    private static final String NAVIGATE_HTML_URL = "content://local.file.provider_online/navigate.html";
    private static final String CITY_HTML_URL = "content://local.file.provider_online/indexCity.html";

    private CTWebView mWebView;
    private Activity mActivity;
    private ICTWebViewListener mWebViewListener;
    /**
     * Last URL reported by onPageStarted or onPageFinished, null until the first page starts.
     */
    private String mCurrentUrl;

    private static final String CTWEBPAGE_ACTIVITY_CLASS = "com.daltedex.smartdialer.websearch.CTWebSearchPageActivity";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_EXTERNAL = "external";
    /**
     * Extra key under which startNetQuery passes the blocked URL, so the dialog can retry it.
     */
    private static final String EXTRA_RETRY_URL = "com.daltedex.smartdialer.websearch.query_retryurl";
    private static final String PERMISSION_QUERY_DIALOG_CLASS = "com.daltedex.smartdialer.websearch.PermissionQueryDialog";
    /**
     * Bridge object exposed to pages as CTKJavaScriptHandler; tel: links also call it directly.
     */
    private CTJavascriptInterface mJavascriptInterface;
    /**
     * True from back() until the next onPageFinished, so that page's load is reported as a back
     * step.
     */
    private boolean mIsBacking;

    public WebViewManager() {
        // Asks the service to locate only when it is already initialized; otherwise this step is
        // skipped without error.
        if (PhoneService.initialized()) {
            PhoneService.getInstance().locate();
        }
        mPageLoadingStat = new PageLoadingStat();
    }

    /**
     * Writes the host package name and the screen height and width in pixels, as decimal strings,
     * into LocalStorage under fixed keys. It needs the activity, so it runs at the end of
     * createCTWebView.
     */
    private void initNativeParams() {
        LocalStorage.getInst().put("native_param_skin_pack", getActivity().getPackageName());
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LocalStorage.getInst().put("native_param_metrics_height", Integer.toString(metrics.heightPixels));
        LocalStorage.getInst().put("native_param_metrics_width", Integer.toString(metrics.widthPixels));
    }

    /**
     * Returns true when this code handles the URL and the view must not load it, false to let the
     * view load it. The checks run in order: a missing network permission with the query enabled
     * (the three local pages excepted) opens the query dialog; the token marker opens the page
     * activity; a non-http, non-content scheme is sent out as ACTION_VIEW; a URL with the marker
     * word is reloaded with cell info appended. Anything else updates the bridge and returns
     * false.
     */
    private boolean overrideUrlLoading(String url) {
        boolean result = true;
        if (!PhoneService.getServiceAssist().isNetworkSetAccessible() && PhoneService.getServiceAssist().enablePermissionQuery()
                && url != null && !(url.startsWith(INDEX_HTML_URL) || url.startsWith(NAVIGATE_HTML_URL) || url.startsWith(CITY_HTML_URL))) {
            startNetQuery(url);
        } else if (url.contains(TOKEN_REPLACER)) {
            startCheckToken(url);
        } else {
            // Except on the two Gingerbread SDK codes, any scheme other than http or content is
            // offered to other activities. On those two codes only the fixed desktop host is
            // rewritten to its mobile host. Example: a mailto: link on a newer device becomes an
            // ACTION_VIEW intent, and the method returns true.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT != Build.VERSION_CODES.GINGERBREAD_MR1) {
                if (!(url.startsWith("http") || url.startsWith("content"))) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // ENABLE_NEW_TASK adds FLAG_ACTIVITY_NEW_TASK; the same switch guards the
                        // intents in startCheckToken and startNetQuery.
                        if (PhoneService.getServiceAssist().getKeyBoolean("ENABLE_NEW_TASK")) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        result = true;
                        if (TLog.DBG) {
                            TLog.e("WebViewManager", "ActivityNotFoundException -load url from ExternalLinkWebActivity");
                        }
                        if (url.equals("taobaocoupon://index")) {
                            mWebView.loadUrl("http://search.cootekservice.com/page/tdd_not_exist.html");
                        }
                    }
                    // Returning here keeps foreign schemes away from the marker-word and bridge
                    // checks below.
                    return result;
                }
            } else if (url.startsWith("http://www.dianping.com")) {
                // Only the host prefix is replaced, so the path and query stay the same.
                String murl = url.replace("http://www.dianping.com", "http://m.dianping.com");
                mWebView.loadUrl(murl);
                return result;
            }
            // A URL containing this literal is loaded again with cell information appended by
            // HttpChannel, and true cancels the original load.
            if (url.contains("daltedex")) {
                String command = HttpChannel.appendCellInfo(url);
                mWebView.loadUrl(command);
            } else {
                // This is the only branch that returns false. keepBridgeFor runs first, so the
                // bridge matches the page the view is about to load.
                keepBridgeFor(url);
                result = false;
            }
        }
        return result;
    }

    /** The plug-in's own pages are the local ones that its provider serves and its search server's. */
    private static boolean isOwnPage(String url) {
        // Returns false for null. A server URL must match up to and including the slash after the
        // host, so another host whose name merely begins with the same text does not count.
        return url != null && (url.startsWith(WebSearchUrlString.LOCAL_PAGE_ROOT)
                || url.startsWith(WebSearchUrlString.getServer() + "/"));
    }

    /** Whether the page that the view shows now is one of the plug-in's own. */
    boolean showsOwnPage() {
        // Reads mCurrentUrl, so it answers for the last page that started or finished loading, and
        // returns false before any page.
        return isOwnPage(mCurrentUrl);
    }

    /** A page that the view goes to keeps the bridge only when it is one of the plug-in's own. */
    private void keepBridgeFor(String url) {
        // A change to the bridge takes effect on the next page load in the view, so this must run
        // before a navigation goes ahead, not after the page runs.
        if (isOwnPage(url)) {
            mWebView.addJavascriptInterface(mJavascriptInterface, "CTKJavaScriptHandler");
        } else {
            mWebView.removeJavascriptInterface("CTKJavaScriptHandler");
        }
    }

    private void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Opens the page activity with the token URL, marked as not external; the current view does
     * not load it.
     */
    private void startCheckToken(String url) {
        Intent intent = new Intent();
        intent.setClassName(mActivity, CTWEBPAGE_ACTIVITY_CLASS);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_EXTERNAL, false);
        if (PhoneService.getServiceAssist().getKeyBoolean("ENABLE_NEW_TASK")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mActivity.startActivity(intent);
    }

    /**
     * Opens the permission query dialog in this app's package by class name and passes the URL so
     * it can be retried.
     */
    private void startNetQuery(String url) {
        Intent intent = new Intent();
        intent.setClassName(mActivity.getPackageName(), PERMISSION_QUERY_DIALOG_CLASS);
        intent.putExtra(EXTRA_RETRY_URL, url);
        if (PhoneService.getServiceAssist().getKeyBoolean("ENABLE_NEW_TASK")) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mActivity.startActivity(intent);
    }

    @Override
    public void back() {
        // Reports the page being left to the stat before navigating, with the external flag set
        // and when 0, in the same argument order as onPageFinished uses.
        mPageLoadingStat.onPageFinished(mCurrentUrl, "", false, false, true, 0);
        // An index above zero means there is history to go back to; otherwise the activity is
        // closed.
        if (mWebView.copyBackForwardList().getCurrentIndex() > 0) {
            // Set before goBack, so the next onPageFinished records that load as a back step.
            mIsBacking = true;
            mWebView.goBack();
        } else {
            mActivity.finish();
        }
    }

    @Override
    public void close() {
        mActivity.finish();
    }

    @Override
    public CTWebView createCTWebView(Activity activity, View rootView, int resId,
                                     ICTWebViewListener listener, boolean isTab) {
        // Returns null and leaves all state untouched when no activity is given.
        if (activity == null) {
            return null;
        }

        setActivity(activity);

        // resId 0 creates a new view. Otherwise the view is looked up in rootView, or in the
        // activity's content when rootView is null, and the cast assumes the view found is a
        // CTWebView.
        if (resId == 0) {
            mWebView = new CTWebView(getActivity());
        } else if (rootView != null) {
            mWebView = (CTWebView) rootView.findViewById(resId);
        } else {
            mWebView = (CTWebView) getActivity().findViewById(resId);
        }

        // The bridge is built after mWebView is set, because it receives that view.
        mJavascriptInterface = new CTJavascriptInterface(mWebView, this);
        mWebViewListener = listener;

        mWebView.setWebViewManager(this);
        mWebView.setWebViewClient(new CTWebViewClient(isTab));
        mWebView.setWebChromeClient(new CTWebChromeClient());
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // syncSetting reads mWebView for the layer type, so it must run after mWebView is
        // assigned.
        syncSetting(mActivity, mWebView.getSettings());
        // The first page gets the bridge without a check; after that, onPageStarted and
        // keepBridgeFor decide for each page.
        mWebView.addJavascriptInterface(mJavascriptInterface, "CTKJavaScriptHandler");
        initNativeParams();

        return mWebView;
    }

    @Override
    public void destroy() {
        // Releases only the bridge; mWebView and mActivity stay referenced.
        mJavascriptInterface.destroy();
    }

    @Override
    public Activity getActivity() {
        // Throws until createCTWebView has stored a non-null activity.
        if (mActivity == null) {
            throw new IllegalStateException("Call WebViewManager.createCTWebView first.");
        }
        return mActivity;
    }

    @Override
    public void loadUrl(String url) {
        // While the current page ends in index.html, a new URL opens in the page activity for a
        // result instead of replacing that page; otherwise the view loads it directly.
        if (mCurrentUrl != null && mCurrentUrl.endsWith("index.html")) {
            Intent intent = new Intent();
            intent.setClassName(mActivity, CTWEBPAGE_ACTIVITY_CLASS);
            intent.putExtra("url", url);
            intent.putExtra("external", false);
            mActivity.startActivityForResult(intent, 0xffff);
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        TLog.e("WebViewManager", "onResume " + PrefUtil.getKeyBoolean("back_with_refresh", false));
        // The flag is cleared before the reload, so each time it is set yields one reload on the
        // next resume.
        if (PrefUtil.getKeyBoolean("back_with_refresh", false)) {
            PrefUtil.setKey("back_with_refresh", false);
            mWebView.reload();
        }
    }

    @Override
    public void syncSetting(Context context, WebSettings mobileWebSettings) {
        // Applies the same settings on every call. Besides the settings object, it also changes
        // mWebView's layer type, so mWebView must be set even when the settings belong to another
        // view.
        mobileWebSettings.setGeolocationEnabled(true);
        mobileWebSettings.setJavaScriptEnabled(true);
        mobileWebSettings.setLightTouchEnabled(true);
        mobileWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mobileWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mobileWebSettings.setLoadsImagesAutomatically(true);
        mobileWebSettings.setLoadWithOverviewMode(true);

        String oemName = PrefUtil.getKeyString("OEM_NAME", "");
        if (oemName.equals("tinno")) {
            // Password saving is off only for one OEM name value and on for all others, including
            // the empty default.
            mobileWebSettings.setSavePassword(false);
        } else {
            mobileWebSettings.setSavePassword(true);
        }
        mobileWebSettings.setSaveFormData(true);
        mobileWebSettings.setUseWideViewPort(true);
        mobileWebSettings.setBuiltInZoomControls(false);
        mobileWebSettings.setSupportZoom(false);
        mobileWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mobileWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mobileWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
        mobileWebSettings.setDefaultFontSize(16);
        mobileWebSettings.setDefaultFixedFontSize(13);
        mobileWebSettings.setNeedInitialFocus(false);
        mobileWebSettings.setSupportMultipleWindows(true);
        mobileWebSettings.setAppCacheEnabled(true);
        // getDir with mode 0 returns a private app directory, creating it when needed; its path
        // holds the geolocation database.
        mobileWebSettings.setGeolocationDatabasePath(context.getDir("geolocation", 0).getPath());

        // set advanced setting only when android version is 2.1 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            // From API level 7 up, the zoom density is set and database and DOM storage are
            // enabled, with the database kept in a private directory.
            mobileWebSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

            mobileWebSettings.setDatabaseEnabled(true);
            mobileWebSettings.setDomStorageEnabled(true);
            mobileWebSettings.setDatabasePath(context.getDir("websearchDB", 0).getPath());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mobileWebSettings.setAllowContentAccess(true);

            if (!PhoneService.getServiceAssist().getKeyBoolean("ENABLE_HARDWARE_ACCELERATE")) {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From Jelly Bean up, scripts in file URLs may not reach other files or other origins.
            mobileWebSettings.setAllowUniversalAccessFromFileURLs(false);
            mobileWebSettings.setAllowFileAccessFromFileURLs(false);
        }
    }

    /**
     * mIsTab chooses the navigation rules: a tab view hands every non-empty link to the page
     * activity, while other views filter links through overrideUrlLoading.
     */
    private class CTWebViewClient extends WebViewClient {

        private boolean mIsTab;

        public CTWebViewClient(boolean isTab) {
            mIsTab = isTab;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The title is read here only from KitKat up; CTWebChromeClient.onReceivedTitle also
            // forwards titles.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String title = view.getTitle();
                mWebViewListener.onReceivedTitle(title);
            }
            mCurrentUrl = url;

            // Load context comes from the host activity's intent extras. Without an intent the
            // defaults 0, false and empty are used, and a missing slottype becomes empty.
            int when = 0;
            boolean external = false;
            String fromSlot = "";
            if (mActivity.getIntent() != null) {
                when = mActivity.getIntent().getIntExtra("when", 0);
                external = mActivity.getIntent().getBooleanExtra("external", false);
                fromSlot = mActivity.getIntent().getStringExtra("slottype");
            }
            mPageLoadingStat.onPageFinished(url, fromSlot == null ? "" : fromSlot, mIsBacking, false, external, when);

            mWebViewListener.onPageFinished(url);
            // Reset after reporting, so only the first page finished after back() counts as a back
            // step.
            mIsBacking = false;
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // mCurrentUrl is also set at start, so loadUrl and showsOwnPage see the page that is
            // loading, not only pages that have finished.
            mCurrentUrl = url;
            // The bridge is decided here too, which covers history steps such as goBack that never
            // pass through shouldOverrideUrlLoading.
            keepBridgeFor(url);

            mPageLoadingStat.onPageStarted(url);
            mWebViewListener.onPageStarted(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors go to the stat first and then to the listener; the superclass is not called.
            mPageLoadingStat.onReceiveError(errorCode, failingUrl);
            mWebViewListener.onReceivedError(errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns true to cancel the view's own load. Empty URLs return false in both modes,
            // so they load in place.
            boolean result = true;
            if (mIsTab) {
                if (TextUtils.isEmpty(url)) {
                    result = false;
                } else {
                    // In tab mode with the system dialer event switch on, a navigation before
                    // HasOnResumed is set throws instead of being handled.
                    if (!PhoneService.getServiceAssist().getKeyBoolean("HasOnResumed") && PhoneService.getServiceAssist().getKeyBoolean("ENABLE_SYSTEM_DIALER_EVENT")) {
                        throw new IllegalArgumentException("HasOnResumed is false!!!");
                    }

                    // Server pages get the channel code, with spaces encoded as %20, added after ?
                    // or & depending on whether a query already exists. Example: a path ending
                    // /page/a.html with channel "x y" becomes /page/a.html?channel_code=x%20y.
                    if (url.contains("cootekservice.com/page/")) {
                        if (url.toString().contains("?")) {
                            url = url + "&channel_code=" + PhoneService.getServiceAssist().getChannelCode().replace(" ", "%20");
                        } else {
                            url = url + "?channel_code=" + PhoneService.getServiceAssist().getChannelCode().replace(" ", "%20");
                        }

                        // These two extras can always use &, because the channel code step above
                        // has already added a query.
                        if (url.contains("/detail.html") && PhoneService.getServiceAssist().getKeyBoolean("ENABLE_SHARESDK")) {
                            url = url + "&express_share=true";
                        }

                        if (url.contains("/express.html") && !PhoneService.getServiceAssist().getKeyBoolean("ENABLE_SHARESDK")) {
                            url = url + "&share=none";
                        }
                    }

                    // Applies to any host, not only server pages, whenever the brand switch is
                    // off.
                    if (url.contains("/express.html") || url.contains("/recharge.html")) {
                        if (!PhoneService.getServiceAssist().getKeyBoolean("ENABLE_WEBPAGE_BRAND")) {
                            if (url.toString().contains("?")) {
                                url = url + "&brand=none";
                            } else {
                                url = url + "?brand=none";
                            }
                        }
                    }

                    // Same permission test as in overrideUrlLoading; otherwise the link opens in a
                    // separate page activity for a result, so the tab view itself never navigates.
                    if (!PhoneService.getServiceAssist().isNetworkSetAccessible() && PhoneService.getServiceAssist().enablePermissionQuery()
                            && url != null && !(url.startsWith(INDEX_HTML_URL) || url.startsWith(NAVIGATE_HTML_URL) || url.startsWith(CITY_HTML_URL))) {
                        startNetQuery(url);
                    } else {
                        Intent intent = new Intent();
                        intent.setClassName(mActivity, CTWEBPAGE_ACTIVITY_CLASS);
                        intent.putExtra(EXTRA_URL, url);
                        intent.putExtra(EXTRA_EXTERNAL, false);
                        mActivity.startActivityForResult(intent, 0xffff);
                    }

                    result = true;
                }
            } else {
                if (TextUtils.isEmpty(url)) {
                    result = false;
                } else {
                    if (url.startsWith(URL_SCHEME_TEL)) {
                        // tel: links are dialed through the bridge with the text after the scheme;
                        // for example, tel:123 passes 123.
                        String phoneNumber = url.substring(URL_SCHEME_TEL.length());
                        mJavascriptInterface.callPhone(phoneNumber, null);
                        result = true;
                    } else {
                        // Every other link goes through overrideUrlLoading, whose result decides
                        // whether the view loads it.
                        result = !TextUtils.isEmpty(url) && overrideUrlLoading(url);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Passes console output to the superclass only in debug builds; otherwise the newer overload
     * returns true, which marks the message as handled.
     */
    private class CTWebChromeClient extends WebChromeClient {
        @Override
        public void onConsoleMessage(String message, int linenumber, String sourceID) {
            if (TLog.DBG) {
                super.onConsoleMessage(message, linenumber, sourceID);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            boolean result;
            if (TLog.DBG) {
                result = super.onConsoleMessage(consoleMessage);
            } else {
                result = true;
            }
            return result;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // The dialog cannot be cancelled, so the user must choose: OK grants the origin and
            // Cancel denies it, and the retain flag false means the choice is not remembered.
            new AlertDialog.Builder(mActivity)
                    .setTitle("提示")
                    .setMessage(origin + " 请求获取您的位置")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The answer reaches the view only here, from the button
                                    // listeners, after the user taps.
                                    callback.invoke(origin, true, false);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.invoke(origin, false, false);
                                }
                            }).show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
            // Returning true tells the view that the alert is handled here. OK confirms the
            // result, Back cancels it, and the key listener consumes every key, so Back reaches
            // the script only as a cancel.
            new AlertDialog.Builder(view.getContext())
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (result != null) {
                                        result.confirm();
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (result != null) {
                                    result.cancel();
                                }
                                dialog.dismiss();
                            }
                            return true;
                        }
                    }).show();
            return true;
        }

        @Override
        public boolean onJsConfirm(final WebView view, String url, String message, final JsResult result) {
            // OK confirms, while Cancel or Back cancels, so the script's confirm call gets true or
            // false.
            new AlertDialog.Builder(view.getContext())
                    .setTitle("提示")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (result != null) {
                                        result.confirm();
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (result != null) {
                                        result.cancel();
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog,
                                             int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (result != null) {
                                    result.cancel();
                                }
                                dialog.dismiss();
                            }
                            return true;
                        }
                    }).show();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Forwards the progress value unchanged, from 0 to 100.
            mWebViewListener.onProgressChanged(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Forwarded on every API level, unlike the title read in onPageFinished, which happens
            // only from KitKat up.
            mWebViewListener.onReceivedTitle(title);
        }
    }
}
