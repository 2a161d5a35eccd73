/*
 * Gives dialer fragments Activity-style helpers: a context resolved from the application
 * singleton, dialogs cached by id, and Window.Callback methods that either forward to the hosting
 * activity or return defaults when it is gone. Foreground work is driven by the tab-change
 * callbacks rather than by onResume/onPause: onTabChangedResume runs onResumeWork, which sets
 * mIsForegroundFragment, holds back some syncs when isSyncEnabled() is false, and posts a delayed
 * message that ends in handleStuffAfterOnResume. onTabChangedPause runs onPauseWork, which
 * reverses each of those steps. The sync steps also need mSyncControl, which onCreate builds only
 * when isSyncEnabled() is false. Most context helpers go through getBaseContext, which fills
 * packageContext lazily.
 */
package com.htc.htcdialer.fragment.base;

import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;

import com.htc.contactslib.fragment.FragmentTabChangeCallBack;
import com.htc.contactslib.util.SyncUtils;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.util.ContactsUtils;
import com.htc.htcdialer.util.DialerUtils;

/**
 * This is base class of all fragment for dailer
 *
 */
abstract public class BaseFragment extends Fragment implements Window.Callback, View.OnCreateContextMenuListener, FragmentTabChangeCallBack{

    /**
     * Compile-time switch for the extra Log.d output in onCreate.
     */
    public final static boolean DEBUG = true;

    static final String TAG = "BaseFragment";
    /**
     * Set to true by onResumeWork and to false by onPauseWork; no other code in this class writes
     * it.
     */
    protected boolean mIsForegroundFragment = false;

    protected Context mAppContext;
    protected InputMethodManager mInputManager;
    /**
     * Non-null only if isSyncEnabled() returned false during onCreate; every use below checks for
     * null first.
     */
    private SyncUtils.SyncControl mSyncControl;
    /**
     * Filled lazily by createPackageContext or set directly by setPackageContext; getBaseContext
     * and all the helpers built on it read this field.
     */
    protected Context packageContext;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set before createPackageContext so that method takes its first branch and uses the
        // application context.
        mAppContext = DialerApp.getInstance();
        createPackageContext();

        mInputManager = (InputMethodManager) mAppContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // By default isSyncEnabled() is true, so the sync control and its exception account type
        // are set up only by subclasses that return false.
        if (isSyncEnabled() == false) {
            mSyncControl = SyncUtils.SyncControl.getSyncControl("Dialer");
            mSyncControl.addExceptionAccountType("com.att.aab");
        }
        
        if (DEBUG) {
            Log.d(TAG, "Activity is " + getActivity());
            Log.d(TAG, "mAppContext is " + mAppContext);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle sis) {
        
        return super.onCreateView(inflater, container, sis);
    }
    
    @Override
    public void onDestroyView() {
        
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dialogs still showing are dismissed so none outlives the fragment; the map is then
        // nulled, so a later showDialog call builds a fresh map and recreates its dialogs.
        if (mManagedDialogs != null) {
            for (int i = 0; i < mManagedDialogs.size(); i++) {
                final ManagedDialog md = mManagedDialogs.valueAt(i);
                if (md.mDialog.isShowing()) {
                    md.mDialog.dismiss();
                }
            }
            mManagedDialogs = null;
        }
        super.onDestroy();
    }
    
    /**
     * Resolution order: keep an existing packageContext, else use the application context, else
     * ask the activity for the "com.htc.contacts" package context. If that call throws, including
     * when getActivity() is null, the error is only logged and packageContext stays null.
     */
    protected void createPackageContext() {
        if (packageContext == null) {
            if(mAppContext != null)
                packageContext = mAppContext;
            else {
                Log.d(TAG, " getBaseContext() -- mAppContext is null");
                try {
                    packageContext = getActivity().createPackageContext("com.htc.contacts", Context.CONTEXT_IGNORE_SECURITY|Context.CONTEXT_INCLUDE_CODE);
                } catch (Exception e) {
                    Log.d(TAG, " getBaseContext() -- mAppContext is null");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Paired with onPauseWork. When sync is disabled it cancels three sync names through
     * mSyncControl and pauses EAS sync, then schedules the deferred callback.
     */
    protected void onResumeWork(){
        mIsForegroundFragment = true;
        if (isSyncEnabled() == false) {
            if (mSyncControl != null) {
                mSyncControl.setCancel("com.android.contacts", true);
                mSyncControl.setCancel("gmail-ls", true);
                mSyncControl.setCancel("calendar", true);
            }

            ContactsUtils.pauseEASSync(mAppContext);
        }
        // With the default delay of 0, the message runs on the handler's next loop pass. After
        // setDelayForHandleStuffAfterOnResume(500), handleStuffAfterOnResume runs 500 ms later,
        // unless onPauseWork removes the message first.
        mBaseHandler.sendEmptyMessageDelayed(MSG_DELAY_ON_RESUME, mHandleStuffOnResumeDelay);
    }

    @Override
    public void onTabChangedResume() {
        onResumeWork();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Undoes onResumeWork: it clears the foreground flag, drops the auto-cancel, starts any
     * pending sync, resumes EAS sync and removes the deferred callback.
     */
    protected void onPauseWork(){
        mIsForegroundFragment = false;

        if (isSyncEnabled() == false && mSyncControl != null) {
            mSyncControl.removeAutoCancel();
            mSyncControl.startPendingSync();

            ContactsUtils.resumeEASSync(mAppContext);
        }

        // Because the pending message is removed here, a resume followed quickly by a pause never
        // reaches handleStuffAfterOnResume.
        mBaseHandler.removeMessages(MSG_DELAY_ON_RESUME);
    }

    /* Runs handleStuffAfterOnResume() a configurable delay after onResumeWork();
     * the pending message is dropped again in onPauseWork().
     */
    private static final int MSG_DELAY_ON_RESUME = 5001;
    private int mHandleStuffOnResumeDelay = 0;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleStuffAfterOnResume runs on that thread.
     */
    private Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DELAY_ON_RESUME:
                handleStuffAfterOnResume();
                break;
            }
        };
    };

    @Override
    public void onTabChangedPause() {
        onPauseWork();
    }

    /**
     * Read only when onResumeWork posts its message, so a message that is already queued keeps the
     * old delay.
     */
    protected void setDelayForHandleStuffAfterOnResume (int delayMs)
    {
        mHandleStuffOnResumeDelay = delayMs;
    }

    protected void handleStuffAfterOnResume() {		
    }

    /**
     * The default true makes onCreate skip the sync control and makes both resume and pause work
     * skip every sync step.
     */
    protected boolean isSyncEnabled() {
    	return true;
    }
    
	/**
	 * Starts a contacts search intent and reports true whether or not an activity handled it.
	 */
	protected boolean handleSearch() {
		final Intent intent = new Intent(Intent.ACTION_SEARCH);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		DialerUtils.safeStartActivity(this, intent);
		return true;
	}
    
    public void setPackageContext(Context packageContext) {
		this.packageContext = packageContext;
	}
    
    /**
     * Inflates through getBaseContext(), so layouts use that context's resources rather than the
     * activity's.
     */
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    protected LayoutInflater getBaseLayoutInflater() {
		return getLayoutInflater(null);
    }
    
    /**
     * Returns null before onCreateView has produced a view or after it is destroyed.
     */
    protected View findViewById(int id){
    	
    	return getView() != null ? getView().findViewById(id) : null;
    	
    }
    
    protected Window getWindow(){
    	
    	return getActivity() != null ? getActivity().getWindow() : null;
    	
    }
    
    /**
     * Reports false when the fragment has no activity.
     */
    protected boolean isChild(){
    	
    	return getActivity() != null ? getActivity().isChild() : false ;
    	
    }
    protected Application getApplication(){
    	return DialerApp.getInstance();
    }
    
    protected Object getSystemService(String name){
    	return getBaseContext().getSystemService(name);
    }
    
    protected SharedPreferences getSharedPreferences(String name, int mode){
    	return getBaseContext().getSharedPreferences(name, mode);
    }
    
    protected PackageManager getPackageManager(){
    	return getBaseContext().getPackageManager();
    }
    
    protected boolean requestWindowFeature(int featureId) {
    
    	return getWindow().requestFeature(featureId);
    	
    }
    
    protected ContentResolver getContentResolver(){
    	
    	return getBaseContext().getContentResolver();
    	
    }
    
    /**
     * Every helper that calls this one shares the lazy fallback chain of createPackageContext and
     * can receive null if that chain fails.
     */
    protected Context getBaseContext(){
        
        if(packageContext == null)
            createPackageContext();
            
        return packageContext;
        
    }
    
    protected void sendBroadcast(Intent intent){
    	
    	getBaseContext().sendBroadcast(intent);
    	
    }

    //**** Start: From Activity */    
    protected final boolean showDialog(int id) {
        // Each id is created once through onCreateDialog and cached, and later calls show the same
        // instance again. A null dialog is not cached and returns false, so the next call asks
        // onCreateDialog again.
        if (mManagedDialogs == null) {
            mManagedDialogs = new SparseArray<ManagedDialog>();
        }
        ManagedDialog md = mManagedDialogs.get(id);
        if (md == null) {
            md = new ManagedDialog();
            md.mDialog = onCreateDialog(id);
            if (md.mDialog == null) {
                return false;
            }
            mManagedDialogs.put(id, md);
        }
        md.mDialog.show();
        return true;
    }

    /**
     * Default creates nothing, which makes showDialog return false for every id until a subclass
     * overrides this.
     */
    protected Dialog onCreateDialog(int id) {
        return null;
    }
        
    /**
     * Dismisses the dialog and drops it from the cache, so the next showDialog with this id builds
     * a new one.
     */
    protected final void removeDialog(int id) {
        if (mManagedDialogs != null) {
            final ManagedDialog md = mManagedDialogs.get(id);
            if (md != null) {
                md.mDialog.dismiss();
                mManagedDialogs.remove(id);
            }
        }
    }
    
    protected int getRequestedOrientation(){
    	// Falls back to the unspecified orientation when the fragment has no activity.
    	return getActivity() != null ? getActivity().getRequestedOrientation() : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
    protected void setRequestedOrientation(int requestedOrientation){
		if (getActivity() != null)
			getActivity().setRequestedOrientation(requestedOrientation);
		else
			Log.d(TAG, "setRequestedOrientation .. Activity is null");
    }
    protected void setIntent(Intent newIntent){
		if (getActivity() != null)
			getActivity().setIntent(newIntent);
		else
			Log.d(TAG, "setIntent .. Activity is null");
    }
    protected Intent getIntent(){
    	return getActivity() != null ? getActivity().getIntent() : null;
    }
    protected boolean isFinishing(){
    	// A detached fragment counts as finishing.
    	return getActivity() != null ? getActivity().isFinishing() : true ;
    }
    
	/**
	 * android.app.Fragment.getResources throws IllegalStateException when the fragment is not
	 * attached; the fallback then uses the base context's resources.
	 */
	public Resources getDialerResources() {
		Resources res;
		try {
			res = getResources();
		} catch (Exception e) {
			// in case of exception is caught when getResources() in many cases
			res = getBaseContext().getResources();
			e.printStackTrace();
		}
		return res;
	}
	
	protected Context createPackageContext(String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		
		return getBaseContext().createPackageContext(packageName, flags);
		
	}
    
	protected Drawable getDialerDrawable(int id) {
		return getDialerResources().getDrawable(id);
	}

	public String getDialerString(int id) {
		return getDialerResources().getString(id);
	}

	/**
	 * Key hooks report "not consumed" by default; subclasses override them to handle keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyMultiple(View view, int keyCode, int count, KeyEvent event) {
		return false;
	}
	
	private static class ManagedDialog {
        Dialog mDialog;
        Bundle mArgs;
    }
    private SparseArray<ManagedDialog> mManagedDialogs;

    //**** End:From Activity */    
    
    //**** Start:From Window (Callback) */   
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The dispatch callbacks all report the event as not handled.
		return false;
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return false;
	}

	@Override
	public View onCreatePanelView(int featureId) {
		// Panel and menu callbacks are forwarded to the activity, with null or false when it is
		// missing.
		return getActivity() != null ? getActivity().onCreatePanelView(featureId) : null;
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return getActivity() != null ? getActivity().onCreatePanelMenu(featureId, menu) : false;
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return getActivity() != null ? getActivity().onPreparePanel(featureId, view, menu) : false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return getActivity() != null ? getActivity().onMenuOpened(featureId, menu) : false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return getActivity() != null ? getActivity().onMenuItemSelected(featureId, item) : false;
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		if (getActivity() != null)
			getActivity().onWindowAttributesChanged(attrs);
		else
			Log.d(TAG, "onWindowAttributesChanged .. Activity is null");
	}

	@Override
	public void onContentChanged() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (getActivity() != null)
			getActivity().onWindowFocusChanged(hasFocus);
		else
			Log.d(TAG, "onWindowFocusChanged .. Activity is null");
	}

	@Override
	public void onAttachedToWindow() {
		if (getActivity() != null)
			getActivity().onAttachedToWindow();
		else
			Log.d(TAG, "onAttachedToWindow .. Activity is null");
	}

	@Override
	public void onDetachedFromWindow() {
		if (getActivity() != null)
			getActivity().onDetachedFromWindow();
		else
			Log.d(TAG, "onDetachedFromWindow .. Activity is null");
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		if (getActivity() != null)
			getActivity().onPanelClosed(featureId, menu);
		else
			Log.d(TAG, "onPanelClosed .. Activity is null");
	}

	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		// The SearchEvent overload delegates to the no-argument form, so a subclass needs to
		// override only that one.
		return onSearchRequested();
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	public ActionMode onWindowStartingActionMode(
			android.view.ActionMode.Callback callback) {
		// Returning null leaves action-mode handling to the window's default processing.
		return null;
	}

	@Override
	public ActionMode onWindowStartingActionMode(
			android.view.ActionMode.Callback callback, int type) {
		return null;
	}
	
    //**** End:From Window (Callback) */  

}
