/*
 * Shows a yellow-page web page in a fragment, using a web view built by the phone-service SDK that
 * loads a local index page through a content provider. onCreateView inflates the layout and finds
 * the web view in it, and onActivityCreated registers a listener with the app and makes the first
 * load attempt. loadYP loads only when the SDK reports network access; otherwise the listener
 * loads later, once SDK setup succeeds or the network comes back. The listener blanks the page
 * when the network is lost. onDestroyView hands the web view back to the SDK, and onDestroy
 * unregisters the listener.
 */
package com.htc.chinasensefragments;

import com.htc.contactssub.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.ICTWebViewListener;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.smartdialer_oem_module.sdk.SettingsManager;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.fragment.base.BaseFragment;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.widget.DalteDexPhoneInterface;
import com.htc.lib1.cc.widget.ActionBarExt;

public class YellowPageFragment extends BaseFragment {
    private static final String USER_PERMISSION = "Yellowpage_User_Permission";

    private static final String WARNING_MESSAGE = "Show_Yellowpage_Warning_Message";

    private static final String TAG = "YellowPageFragment";

    private CTWebView mWebView;

    private View layout_2;

    private ActionBarExt mActionBar = null;

    /**
     * Holds the last known network state, or true after a load: set true by loadYP and by an
     * "available" report, false by an "unavailable" report. For reports false, true, true: blank,
     * reload, then no reload.
     */
    private boolean userAllowed = false;

    /**
     * Both callbacks need a live view: mWebView and layout_2 are null before onCreateView, and
     * mWebView is null again after onDestroyView. With either missing, a callback makes no load.
     */
    private DalteDexPhoneInterface ypDalteDexPhoneInterface = new DalteDexPhoneInterface() {

        @Override
        public void initialDalteDexSDKDone(boolean suceess) {
            if (suceess&&mWebView!=null&&layout_2!=null)
                loadYP();
        }

        @Override
        public void setNetWorkStatusChange(boolean isNetWorkAvailable) {

            if (isNetWorkAvailable) {
                // Reloads only when the network changes from unavailable to available, since
                // userAllowed still holds the previous state here.
                if (mWebView!=null&&layout_2!=null&&!userAllowed)
                    loadYP();
            } else {
                if (mWebView != null) {
                    // make webview load blank url.
                    mWebView.loadUrl("about:blank");
                }
            }
            // Assigned after the branch so the check above compares against the old value.
            userAllowed = isNetWorkAvailable;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        ContactsUtils.getDefaultSharedPreferences(getActivity());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        PeopleApp.getInstance().unRegistDalteDexPhoneInfterface(ypDalteDexPhoneInterface);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        // Stays false when the service or its settings manager is missing, so the web view is not
        // resumed then.
        boolean isNetWorkAccessable = false;
        DalteDexPhoneService dalteDexPhoneService = PeopleApp.getDalteDexPhoneService();
        if (dalteDexPhoneService != null) {
            Log.d(TAG, "SDK not null onresume");
            SettingsManager settingsManager = dalteDexPhoneService.getSettingsManager();
            if (settingsManager != null) {
                isNetWorkAccessable = settingsManager.isNetworkAccessible();
            }
            // The SDK's static onResume runs whenever the service exists, whether or not the
            // network is accessible.
            DalteDexPhoneService.onResume(getActivity());
        }

        if (mWebView != null && isNetWorkAccessable) {
            Log.i(TAG, "webview onResume");
            mWebView.onResume();
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        layout_2 = inflater.inflate(R.layout.specific_csfragment_yellow_page_layout, container, false);
        // Finds the view in each new layout; loadYP later swaps in the one built by the SDK.
        mWebView = (CTWebView) layout_2.findViewById(R.id.websearch_webview_fragment);
        return layout_2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the platform action bar, then wraps it in the ActionBarExt that getActionBarExt
        // returns.
        getActivity().getActionBar().hide();
        mActionBar = new ActionBarExt(getActivity(), getActivity().getActionBar());
        /**
         * load YP webview
         */
        PeopleApp myApp = PeopleApp.getInstance();
        if (myApp !=null){
            myApp.registDalteDexPhoneInfterface(ypDalteDexPhoneInterface);
        }
        // First load attempt. Without network access nothing loads here, and the listener triggers
        // the load later.
        if (mWebView != null && layout_2 != null) {
            loadYP();
        }
    }

    private void loadYP() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.d(TAG, "Activity null return");
            return;
        }
        // Gives the activity an empty intent when it has none, before the activity is passed to
        // the SDK.
        if (getActivity().getIntent() == null) {
            getActivity().setIntent(new Intent());
            Log.d(TAG, "Activity intent null ");
        }

        DalteDexPhoneService dalteDexPhoneService = PeopleApp.getDalteDexPhoneService();
        if (dalteDexPhoneService != null) {
            SettingsManager settingsManager = dalteDexPhoneService.getSettingsManager();
            boolean isNetWorkAccessable = false;
            if (settingsManager != null) {
                isNetWorkAccessable = settingsManager.isNetworkAccessible();
            }
            // With no service or no network access, mWebView stays the view found in onCreateView
            // and nothing is loaded.
            if (isNetWorkAccessable) {
                // need check network if is connected, then load local html
                mWebView = dalteDexPhoneService.createCTWebViewForTab(getActivity(), layout_2, R.id.websearch_webview_fragment,
                        new CTWebViewListener());
                CTUrl url = dalteDexPhoneService.createCTUrl("content://local.file.provider_online/index.html");
                mWebView.loadUrl(url);
                mWebView.clearCache(true);
                // Prevents a later "network available" report from loading the page a second time.
                userAllowed = true;
            }
        }

        // Logged even when the network check skipped the load.
        Log.d(TAG, "load index page");
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        DalteDexPhoneService dalteDexPhoneService = PeopleApp.getDalteDexPhoneService();
        // mWebView is cleared whether or not the SDK destroyed it, so listener callbacks after
        // this no longer touch the view.
        if (dalteDexPhoneService != null && mWebView != null) {
            dalteDexPhoneService.destroyCTWebViewForTab(mWebView);
        }
        mWebView = null;
        super.onDestroyView();
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return mActionBar;
    }

    /**
     * Only logs each SDK web view event and changes no fragment state.
     */
    private class CTWebViewListener implements ICTWebViewListener {
        private static final String CTWEBVIEWLISTENER_T = "CTWebViewListener";

        public void onReceivedTitle(String title) {
            TLog.d(CTWEBVIEWLISTENER_T, "onReceivedTitle title:" + title);
        }

        public void onReceivedError(int errorCode, String description, String failingUrl) {
            TLog.d(CTWEBVIEWLISTENER_T, "onReceivedError url:");
        }

        public void onPageFinished(String url) {
            TLog.d(CTWEBVIEWLISTENER_T, "onPageFinished url:" + url);
        }

        public void onPageStarted(String url) {
            TLog.d(CTWEBVIEWLISTENER_T, "onPageStarted url:" + url);
        }

        public void onProgressChanged(int newProgress) {
            TLog.d(CTWEBVIEWLISTENER_T, "onProgressChanged newProgress:" + newProgress);
        }
    }
}
