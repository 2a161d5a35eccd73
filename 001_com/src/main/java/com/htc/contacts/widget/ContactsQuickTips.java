/*
 * Shows a sequence of quick tips one at a time, in the order their keys were added. show takes the
 * first key whose settings flag FeatureUtil.showQuickTip allows, reuses or creates a cached popup
 * for it, and passes it to the registered listener to display. When the user dismisses a tip, or
 * dismiss(true, ...) is called, that key's flag is disabled through HtcWrapSettings and show runs
 * again, so the next eligible tip follows. Nothing is shown until a listener is registered, and
 * popups and their dismiss listeners refer back to this object only weakly.
 */
package com.htc.contacts.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;
import com.htc.lib1.cc.widget.PopupBubbleWindow;
import com.htc.lib1.cc.widget.quicktips.QuickTipPopup;
import com.htc.lib1.settings.provider.HtcWrapSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactsQuickTips {

    private static final String TAG = "ContactsQuickTips";

    private Context mContext;

    private ContentResolver mContentResolver;

    /**
     * Insertion order decides which eligible tip is shown first; a duplicate key is checked twice
     * but maps to the same cached popup.
     */
    private ArrayList<String> mTipIDs = new ArrayList<String>();

    /**
     * Entries are removed only by dismiss with enableFlag true, so a user-dismissed popup stays
     * cached.
     */
    private HashMap<String, MyQuickTipPopup> mShowingTipsCach = new HashMap<String, MyQuickTipPopup>();

    public ContactsQuickTips(Context context, ContentResolver resolver) {
        mContentResolver = resolver;
        mContext = context;
    }

    public void addTips(String key) {
        mTipIDs.add(key);
    }

    private onUserQuickTipsListener mOnUserQuickTipsListener;

    /**
     * Only one listener is kept; registering replaces the previous one.
     */
    public void registOnUserQuickTipsListener(onUserQuickTipsListener l) {
        if (mOnUserQuickTipsListener != null) {
            mOnUserQuickTipsListener = null;
        }
        mOnUserQuickTipsListener = l;
    }

    public void unRegistOnUserCloseQuickTipsListener() {
        mOnUserQuickTipsListener = null;
    }

    public boolean show() {
        return show(null);
    }

    /**
     * Only the first eligible key is considered. For keys [A, B] where A is eligible and
     * stopShowTipKey is A, the result is false and B is never tried.
     */
    public boolean show(String stopShowTipKey){
        boolean res = false;
        if (mOnUserQuickTipsListener != null && mContext != null) {
            for (String key : mTipIDs) {
                res = FeatureUtil.showQuickTip(mContentResolver, key);
                if (!res) {
                    continue;
                } else {
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(stopShowTipKey) || !key.equals(stopShowTipKey)) {
                        MyQuickTipPopup quickTip = null;
                        if (mShowingTipsCach.containsKey(key)) {
                            quickTip = mShowingTipsCach.get(key);
                        } else {
                            quickTip = new MyQuickTipPopup(mContext, this, key);
                            quickTip.setOnUserDismissListener(new UserDismissListener(this, key));
                            mShowingTipsCach.put(key, quickTip);
                        }
                        mOnUserQuickTipsListener.onShowTips(quickTip, key);
                    } else {
                        Log.v(TAG,"Stop Show tip :" + key);
                        res = false;
                    }
                    break;
                }
            }
        } else {
            Log.v(TAG,"Didn't regist QuickTip Listener or Context is null");
        }
        return res;
    }

    /**
     * The context argument is not used; queryString is treated as the tip key.
     */
    public void dismiss(Context context, String queryString){
        dismiss(true, queryString);
    }

    public void dismiss(){
        dismiss(true, null);
    }

    public void dismiss(boolean enableFlag) {
        dismiss(enableFlag,null);
    }

    /**
     * With an empty key, the showing popup is searched for in the cache; if several are showing,
     * the last one in map iteration order wins.
     */
    public void dismiss(boolean enableFlag,String key) {
        MyQuickTipPopup tips = null;
        if (TextUtils.isEmpty(key)) {
            for (String _key : mShowingTipsCach.keySet()) {
                MyQuickTipPopup _tips = mShowingTipsCach.get(_key);
                if (_tips != null && _tips.isShowing()) {
                    key = _key;
                    tips = _tips;
                }
            }
        } else {
            if (mShowingTipsCach.containsKey(key)) {
                tips = mShowingTipsCach.get(key);
            }
        }

        if (tips != null && tips.isShowing()) {
            tips.dismiss(enableFlag);
            boolean hasNext = false;
            // Only an enabling dismiss clears the cache entry and moves on to the next tip; with
            // enableFlag false the popup just hides, its flag stays set and the listener is not
            // told.
            if (enableFlag && !TextUtils.isEmpty(key)) {
                mShowingTipsCach.remove(key);
                hasNext = show();
            }

            // onDismiss fires only when the sequence ends, meaning no further tip could be shown.
            if (!hasNext && mOnUserQuickTipsListener != null && enableFlag) {
                /*no further tip was shown, notify the listener*/
                mOnUserQuickTipsListener.onDismiss();
            }
        }
    }

    public static boolean shouldShowTips(ContentResolver contentResolver, String queryString){
        return FeatureUtil.showQuickTip(contentResolver, queryString);
    }
    
    /**
     * True if any cached popup is currently on screen.
     */
    public boolean isShowing() {
        for (QuickTipPopup tips : mShowingTipsCach.values()) {
            if (tips != null && tips.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static class MyQuickTipPopup extends QuickTipPopup{

        private String mTipKey = null;

        private WeakReference<ContactsQuickTips> mTargets;
        public MyQuickTipPopup(Context context,ContactsQuickTips tips, String key) {
            super(context);

            mTipKey = key;
            if (tips != null) {
                /*use weakreference to prevent leak when the tips hold the context*/
                mTargets = new WeakReference<ContactsQuickTips>(tips);
            }
        }

        /**
         * Hides the popup only while the owning ContactsQuickTips is still reachable and a key is
         * set; otherwise the call does nothing.
         */
        public void dismiss(boolean enableFlag) {
            if(mTargets != null && mTipKey != null) {
                ContactsQuickTips tips = mTargets.get();
                if(tips != null){
                    if (enableFlag && tips.mContentResolver != null) {
                        HtcWrapSettings.System.disableQuickTipFlag(tips.mContentResolver, mTipKey);
                    }
                    super.dismiss();
                }
            }
        }
    }
    
    /**
     * On a user dismissal, disables the tip's flag and calls show so the next tip appears. It
     * neither removes the cache entry nor calls the listener's onDismiss.
     */
    private static class UserDismissListener implements PopupBubbleWindow.OnUserDismissListener {

        private String mTipKey = null;

        private WeakReference<ContactsQuickTips> mTargets;

        public UserDismissListener(ContactsQuickTips tips, String key) {
            mTipKey = key;
            if (tips != null) {
                /*use weakreference to prevent leak when the tips hold the context*/
                mTargets = new WeakReference<ContactsQuickTips>(tips);
            }
        }

        @Override
        public void onDismiss() {
            boolean doSetting = true;
            if(mTargets == null || mTipKey == null) {
                doSetting = false;
            }
            ContactsQuickTips tips = null;
            if(mTargets != null) {
                tips = mTargets.get();
                if(tips == null) {
                    doSetting = false;
                }
            }
            
            if(doSetting) {
                if(tips != null && tips.mContentResolver != null){
                    HtcWrapSettings.System.disableQuickTipFlag(tips.mContentResolver, mTipKey);
                    tips.show();
                }
            }
        }

	}

	/**
	 * onShowTips receives the popup to display along with its key; onDismiss signals that the tip
	 * sequence has ended through dismiss.
	 */
	public interface onUserQuickTipsListener {
        public void onShowTips(QuickTipPopup tips, String key);
        public void onDismiss();
    }
}
