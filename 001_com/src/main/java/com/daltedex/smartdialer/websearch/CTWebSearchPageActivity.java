package com.daltedex.smartdialer.websearch;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.smartdialer_oem_module.sdk.CorePackageManager;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;

/**
 * The page screen of the SDK: one CTWebView made by the core, showing the intent's "url", or the
 * local page its "type" names (home, search with "query", a shop's detail, a category's list with
 * its "tag" and "subtype"). The page's title becomes the screen's, unless the intent gives one.
 */
public class CTWebSearchPageActivity extends Activity implements ICTWebViewListener {

    private CTWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (!CorePackageManager.isInitialized()) {
            finish();
            return;
        }
        mWebView = CorePackageManager.getDexLoader().createCTWebView(this, null, 0, this, false);
        if (mWebView == null) {
            finish();
            return;
        }
        setContentView(mWebView);
        mWebView.loadUrl(new CTUrl(getPageUrl()));
    }

    private String getPageUrl() {
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        switch (getIntent().getIntExtra("type", DalteDexPhoneService.YELLOWPAGE_ONLINE)) {
            case DalteDexPhoneService.YELLOWPAGE_QUERY_ONLINE:
                String query = getIntent().getStringExtra("query");
                return WebSearchUrlString.LOCAL_PAGE_ROOT + "search.html"
                        + (TextUtils.isEmpty(query) ? "" : "?query=" + Uri.encode(query));
            case DalteDexPhoneService.YELLOWPAGE_DETAIL_ONLINE:
                return WebSearchUrlString.LOCAL_PAGE_ROOT + "navigate.html";
            case DalteDexPhoneService.YELLOWPAGE_CATEGORY_ONLINE:
                return WebSearchUrlString.LOCAL_PAGE_ROOT + "navigate.html?tag="
                        + Uri.encode(getIntent().getStringExtra("tag")) + "&subtype="
                        + getIntent().getIntExtra("subtype", DalteDexPhoneService.YELLOWPAGE_CATEGORY_NAVIGATE);
            default:
                return WebSearchUrlString.getCloudHomePageUrl();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null && CorePackageManager.isInitialized()) {
            CorePackageManager.getDexLoader().destroyCTWebView(mWebView);
        }
        super.onDestroy();
    }

    @Override
    public void onReceivedTitle(String title) {
        if (TextUtils.isEmpty(getIntent().getStringExtra("title")) && !TextUtils.isEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }
}
