/*
 * Offers a queue of quick tips one at a time, in the order their ids were added, skipping any tip
 * whose flag in system settings is already off. show() takes the first enabled tip, creates or
 * reuses its popup from a cache keyed by tip id, and hands it to the registered listener to
 * display. Closing a tip, either by the user or through dismiss, turns its flag off and calls
 * show() again so the next enabled tip appears. The listener's onDismiss runs only when no further
 * tip gets shown. The dialer, this object and the popups refer to each other only through weak
 * references.
 */
package com.htc.htcdialer.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.htc.htcdialer.Dialer;
import com.htc.lib1.cc.widget.PopupBubbleWindow;
import com.htc.lib1.cc.widget.quicktips.QuickTipPopup;
import com.htc.lib1.settings.provider.HtcWrapSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DialerQuickTips {
	private static String TAG = "DialerQuickTips";
	/**
	 * The list order decides which tip is offered first. Duplicate ids are allowed and just check
	 * the same flag again.
	 */
	private ArrayList<String> mTipIDs = new ArrayList<String>();
	/**
	 * Popups created so far, keyed by tip id. An entry is removed only in dismiss(boolean,
	 * String), so a popup closed by the user stays cached.
	 */
	private HashMap<String, MyQuickTipPopup> mShowingTipsCach = new HashMap<String, MyQuickTipPopup>();
	private WeakReference<Dialer> mDialerReference;
	private onUserQuickTipsListener mOnUserQuickTipsListener;
    private String mPackageName;
	
	public DialerQuickTips(Dialer dialer,String pkgName) {
		if(dialer !=null)
			mDialerReference = new WeakReference<Dialer>(dialer);
        mPackageName = pkgName;
	}
	
	public void addTips(String tipId){
		mTipIDs.add(tipId);
	}

	public void registOnUserQuickTipsListener(onUserQuickTipsListener listener){
		if(mOnUserQuickTipsListener != null)
			mOnUserQuickTipsListener = null;
		mOnUserQuickTipsListener = listener;
	}
	
	public void unRegistOnUserCloseQuickTipsListener(){
		mOnUserQuickTipsListener = null;
	}
	
	public boolean show(){
		boolean result = false;
		// Without a listener or a dialer, nothing is shown and the method returns false.
		if(mOnUserQuickTipsListener != null &&  mDialerReference!=null){
			if(mDialerReference !=null) {
		  		Dialer dialer = mDialerReference.get();
		  		if(dialer !=null){
		  			final Context context = dialer.mContext;
		  			if(context !=null){
				            final ContentResolver cr = context.getContentResolver();
				            Iterator<String> it = mTipIDs.iterator();
				            // show only the first tip whose flag is still enabled
				            while(it.hasNext() && !result){
				            	final String tipId = it.next();
				            	// A null package name makes every tip count as disabled, so show()
				            	// then returns false without building any popup.
				            	result = (mPackageName != null && cr != null) ? HtcWrapSettings.System.getQuickTipFlag(cr, tipId) : false;
				            	if(result){
				            		MyQuickTipPopup popup;
				            		if(mShowingTipsCach.containsKey(tipId)) {
				            			popup = mShowingTipsCach.get(tipId);
				            		} else {
				            			popup = new MyQuickTipPopup(dialer.getActivity() ,this ,tipId);
				            			popup.setOnUserDismissListener(new UserDismissListener(this, tipId));
				            			mShowingTipsCach.put(tipId, popup);
				            		}
		                    // This class never displays the popup itself; showing it is left to
		                    // the listener.
		                    mOnUserQuickTipsListener.onShowTips(popup,tipId);
				            	}
				            }
		  			}
		  		}
		    }
		}else{
			Log.v(TAG, "Didn't regist QuickTip Listener or Context is null");
		}
		return result;
	}
	
    /**
     * Runs when the user closes a popup. It disables that tip's flag and then calls show(), so the
     * next enabled tip, if any, appears. Nothing happens once the DialerQuickTips or the dialer
     * has been collected.
     */
    private static class UserDismissListener implements PopupBubbleWindow.OnUserDismissListener {
        private WeakReference<DialerQuickTips> mTargets;
        private String mTipKey = null;

        public UserDismissListener(DialerQuickTips targets, String tipKey) {
            mTipKey = tipKey;
            if (targets != null) {
                mTargets = new WeakReference<DialerQuickTips>(targets);
            }
        }

      @Override
        public void onDismiss() {
          boolean enable = true;
          if (mTargets == null || mTipKey == null) {
                enable = false;
            }
            final DialerQuickTips pqtips = enable ? mTargets.get() : null;
            if (pqtips == null) {
                enable = false;
            }
          if (enable && pqtips.mDialerReference != null) {
          	Dialer dialer = pqtips.mDialerReference.get();
          	if(dialer !=null){
          		if (enable && dialer.mContext!=null ) {
          			 final ContentResolver cr = dialer.mContext.getContentResolver();
          			 if (cr != null) {
          				 HtcWrapSettings.System.disableQuickTipFlag(cr, mTipKey);
          			 }
          			 if (!pqtips.show() && pqtips.mOnUserQuickTipsListener != null) {
          				 pqtips.mOnUserQuickTipsListener.onDismiss();
          			 }
          		}
          	}
          }
        }
    }

	private static class MyQuickTipPopup extends QuickTipPopup {
		private WeakReference<DialerQuickTips> mTargets;
		private String mTipKey = null;

		public MyQuickTipPopup(Context context, DialerQuickTips targets, String tipKey) {
			super(context);
			mTipKey = tipKey;
			if(targets !=null) {
				mTargets = new WeakReference<DialerQuickTips>(targets);
			}
		}

		/**
		 * With enable true, the tip's flag is turned off before hiding, so show() will not offer
		 * it again. With false, the popup is only hidden. If the owner or the dialer is gone, the
		 * popup is not dismissed at all.
		 */
		public void dismiss(boolean enable) {
			if(mTargets !=null && mTipKey !=null){
        DialerQuickTips pqtips =  mTargets.get();
        if(pqtips !=null && pqtips.mDialerReference !=null){
        	Dialer dialer = pqtips.mDialerReference.get();
        	if(dialer !=null){
        		if(enable && dialer.mContext!=null ) {
        		    final ContentResolver cr = dialer.mContext.getContentResolver();
        		    if(cr !=null){
        		    	HtcWrapSettings.System.disableQuickTipFlag(dialer.mContext.getContentResolver(), mTipKey);
        		    }
        		}
        		super.dismiss();
        	}
        }
			}
		}

	}
	
	public interface onUserQuickTipsListener {
		void onShowTips(QuickTipPopup tips,String tipKey);
		void onDismiss();
	}
	
	/**
	 * The context argument is ignored; this always dismisses with the flag disabled.
	 */
	public void dismiss(Context context, String tipKey){
		dismiss(true, tipKey);
	}

  public void dismiss() {
        dismiss(true, null);
    }

    public void dismiss(boolean enable) {
        dismiss(enable, null);
    }

  /**
   * With an empty key, the target is whichever showing popup the cache iteration reaches last;
   * HashMap order is unspecified. A key that is not in the cache dismisses nothing.
   */
  public void dismiss(boolean enable, String tipKey) {
        String tipid = tipKey;
        MyQuickTipPopup targets = null;
        boolean showed = false;
        if (TextUtils.isEmpty(tipKey)) {
            Iterator<String> it = mShowingTipsCach.keySet().iterator();
            while (it.hasNext()){
                final String tid = it.next();
                final MyQuickTipPopup tmpPopup = mShowingTipsCach.get(tid);
                if (tmpPopup != null && tmpPopup.isShowing()){
                    targets = tmpPopup;
                    tipid = tid;
                }
            }           
        } else if (mShowingTipsCach.containsKey(tipKey)) {
            targets = mShowingTipsCach.get(tipKey);
        }
        
    if(targets!=null && targets.isShowing()) {
        targets.dismiss(enable);
        boolean change = true;
        // The tip's flag was just turned off, so the show() call that follows skips it and moves
        // on to the next enabled id.
        if (enable && !TextUtils.isEmpty(tipid) && change){
            mShowingTipsCach.remove(tipid);
            showed = show();
        }
        // The listener hears onDismiss only when enable is true and no further tip replaced the
        // closed one.
        if (!showed && mOnUserQuickTipsListener !=null && enable) {
           mOnUserQuickTipsListener.onDismiss();
        }
    }
  }
  
  /**
   * Returns true as soon as any cached popup is on screen; an empty cache gives false.
   */
  public boolean isShowing() {
        Iterator<MyQuickTipPopup> it = mShowingTipsCach.values().iterator();
        while(it.hasNext()) {
            final QuickTipPopup sp = it.next();
            if(sp!=null && sp.isShowing()) return true;
        }
    return false;
    }
}
