/*
 * Sets up a themed window, a worker that closes cursors off the calling thread, input-method
 * helpers and, when sync is off, sync suppression while the activity is in front. The worker is
 * static, so every instance shares the one made by the first onCreate. onResume pauses selected
 * syncs and posts a delayed message that a weak-referencing handler turns into a
 * handleStuffAfterOnResume call. onPause resumes the syncs. onDestroy dismisses dialogs registered
 * through manageDialog and drops the pending message.
 */
package com.htc.contacts.app;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.IMEUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.SyncControlWrapper;
import com.htc.contactslib.util.SyncUtils;
import com.htc.lib1.cc.widget.ActionBarExt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Provide the generic methods and features for the activity.
 */
public abstract class BaseActivity extends HtcContactsBaseActivity implements PeopleApp.UiModeObserverInterface {

    private static final String TAG = "BaseActivity";

	protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	private static final int MSG_DELAY_ON_RESUME = 5001;
	protected static final boolean SECURITY_DEBUG = false;

	protected Context mAppContext;
    /**
     * Static and shared by all instances, created lazily in onCreate and never reset here, so
     * closeCursorInBackground closes inline only before any instance has been created.
     */
    private static BackgroundWorkerHandler mBackgroundHandler = null;
	protected InputMethodManager mInputManager;
	protected IMEUtils mIMEUtils;

	protected boolean mIsForegroundActivity = false;
	protected boolean mIsDestroyed = false;

	private SyncUtils.SyncControl mSyncControl;
	/**
	 * Milliseconds passed to sendEmptyMessageDelayed in onResume; it defaults to 0, so without
	 * setDelayForHandleStuffAfterOnResume the callback runs on the next message-loop pass.
	 */
	private int mHandleStuffOnResumeDelay;
    private Handler mBaseHandler;

	/**
	 * Weak references let a dialog nothing else holds be collected; every access synchronizes on
	 * the list itself.
	 */
	protected ArrayList<WeakReference<Dialog>> mManagedDialogWeakRefList = new ArrayList<WeakReference<Dialog>>();

	/**
	 * True only from the end of onResume until onPause or onStop; it is what isActivityResumed
	 * reports.
	 */
	private boolean mIsResumed = false;

	/**
	 * Builds the worker only if none exists; onCreate passes the application context, so the
	 * static worker keeps the application's content resolver rather than an activity.
	 */
	private synchronized void initBackgroundWorkerHandler(Context context) {
		if (mBackgroundHandler == null) {
			mBackgroundHandler = new BackgroundWorkerHandler(context.getContentResolver());
		}
	}

	@Override
    protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if (getWindow() != null)
		{
			// The system-bar background flag is needed for the transparent status bar color set
			// below to take effect.
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			Drawable drawable= com.htc.contacts.util.ResourcesUtils.getPeopleThemeBackground(this);
			// With no theme background drawable, falls back to a solid drawable of the theme's
			// multiply color.
			if (drawable==null){
				int color = com.htc.contacts.util.ResourcesUtils.getThemeColor(this, com.htc.contacts.util.ResourcesUtils.peopleThemeInfo.getMultiplyThemeColor());
				drawable = new ColorDrawable(color);
			}
			getWindow().setBackgroundDrawable(drawable);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			// Window features must be requested before content is set; this runs inside onCreate
			// before subclasses set their layout, and subclasses can override it to request other
			// features.
			requestFeatureAtBegin();
		}
		mAppContext = this.getApplication();
		initBackgroundWorkerHandler(mAppContext);

		mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mIMEUtils = new IMEUtils(this, mInputManager);

 		// The sync control is fetched only when sync is off; otherwise it stays null, and onResume
 		// and onPause check for that.
 		if (!isSyncEnabled()) {
			mSyncControl = SyncControlWrapper.getSyncControl();
		}

         mBaseHandler = new BaseHandler(this);

		// Set flag
		mIsDestroyed = false;

		// Registration lets PeopleApp notify this activity of UI mode changes; onDestroy undoes
		// it.
		if (PeopleApp.getInstance() != null) {
			PeopleApp.getInstance().registerUiModeObserver(this);
		}
	}

	protected void requestFeatureAtBegin(){
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}

	@Override
    protected void onResume() {
		super.onResume();

		// Reapplies the window background for the current orientation on every resume.
		ResourcesUtils.switchWindowBkg(this, this.getResources().getConfiguration().orientation);

		// Uses the application context so the long toast about low storage does not hold the
		// activity.
		if (!ContactsUtils.isDBAccessable()) {
			Toast toast = Toast.makeText(
					this.getApplication(), ResourcesUtils.FrameworkResource.getLowInternalStorageViewTextString(),
					Toast.LENGTH_LONG);
			toast.show();
		}

		mIsForegroundActivity = true;

		// While in front with sync off, marks these three sync names as cancelled and pauses EAS
		// sync; onPause reverses both steps.
		if (!isSyncEnabled()) {
			if (mSyncControl != null) {
				mSyncControl.setCancel("com.android.contacts", true);
				mSyncControl.setCancel("gmail-ls", true);
				mSyncControl.setCancel("calendar", true);
			}
			ContactsUtils.pauseEASSync(mAppContext);
		}

		// Posted on every resume; with a delay of 300, handleStuffAfterOnResume runs about 300 ms
		// later, unless the activity is finishing by then.
		mBaseHandler.sendEmptyMessageDelayed(MSG_DELAY_ON_RESUME, mHandleStuffOnResumeDelay);

		mIsResumed = true;
	}

	@Override
    protected void onPause() {
		super.onPause();

		mIsForegroundActivity = false;
		mIsResumed = false;

		if (!isSyncEnabled()) {
			if (mSyncControl != null) {
				// Lifts the auto-cancel set in onResume and starts the syncs that were held back.
				mSyncControl.removeAutoCancel();
				mSyncControl.startPendingSync();
			}
			ContactsUtils.resumeEASSync(mAppContext);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mIsResumed = false;
	}

	@Override
	protected void onDestroy() {
		if (PeopleApp.getInstance() != null) {
			PeopleApp.getInstance().unregisterUiModeObserver(this);
		}

		super.onDestroy();

		mIsDestroyed = true;
		// Dismisses any managed dialog still showing, then removes a queued resume message so
		// handleStuffAfterOnResume does not run after destruction.
		cleanManagedDialog();
        if (mBaseHandler != null) {
            mBaseHandler.removeMessages(MSG_DELAY_ON_RESUME);
        }
	}

    /**
     * Static with a weak reference so queued messages do not keep a destroyed activity alive; a
     * message is dropped if the activity is gone or finishing.
     */
    static private class BaseHandler extends Handler {

        WeakReference<BaseActivity> mBaseActivity;

        public BaseHandler (BaseActivity base) {
            mBaseActivity = new WeakReference<BaseActivity>(base);
        }
        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = mBaseActivity.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case MSG_DELAY_ON_RESUME:
                        activity.handleStuffAfterOnResume();
                        break;
                }
            }
        }
    }

	/**
	 * Read at each onResume, so a value set after a resume applies from the next resume on.
	 */
	protected void setDelayForHandleStuffAfterOnResume(int delay) {
		mHandleStuffOnResumeDelay = delay;
	}

	/**
	 * Handle stuff after onResume is done. This method is called after onResume,
	 * delayed by the value set with setDelayForHandleStuffAfterOnResume.
	 */
	protected void handleStuffAfterOnResume() {
	}

	/**
	 * Check if the sync feature is on.
	 *
	 * @return true if the Sync feature is on, false otherwise.
	 */
	protected boolean isSyncEnabled() {
		return FeatureUtil.isSyncEnabled();
	}

	@Override
	public boolean onSearchRequested() {
		// handleSearch here always returns true, so the framework search runs only when a subclass
		// override returns false.
		boolean ret = handleSearch();
		if (ret == false) {
			ret = super.onSearchRequested();
		}
		return ret;
	}

	protected boolean handleSearch(){
		final Intent intent = obtainDefaultPeopleSearchIntent();
		try {
			startActivity(intent);
			if (DEBUG) {
				Log.d("BaseActivity", "[ATS]" + "[com.htc.contacts][" + "press_search" + "][" + "launch" + "]");
			}
		} catch (ActivityNotFoundException err) {
			// A missing handler is only logged; the method still returns true, so the request
			// counts as handled.
			Log.w(TAG, "Trying to launch the action intent but activity handler cannot be found", err);
		}
		return true;
	}

	// Keep weak references of managed dialogs,
	// so they can be dismissed before the activity is destroyed
	public void manageDialog(Dialog dialog) {
		// Null is ignored; adding the same dialog twice makes two entries, which cleanup handles
		// because it checks isShowing.
		if (dialog != null) {
			synchronized (mManagedDialogWeakRefList) {
				WeakReference<Dialog> dialogRef = new WeakReference<Dialog>(dialog);
				mManagedDialogWeakRefList.add(dialogRef);
			}
		}
	}

	public void cleanManagedDialog() {
		synchronized (mManagedDialogWeakRefList) {
			// Entries whose dialog was collected yield null and are skipped; clearing afterwards
			// means each registration is dismissed at most once.
			for (WeakReference<Dialog> dialogRef : mManagedDialogWeakRefList) {
				Dialog dialog = dialogRef.get();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			mManagedDialogWeakRefList.clear();
		}
	}

	// Closes the cursor on the background worker, or right away if there is none
	public void closeCursorInBackground(Cursor cursor) {
		// Once the worker exists it takes over closing; the inline fallback skips null or already
		// closed cursors.
		if (mBackgroundHandler != null) {
			mBackgroundHandler.closeCursor(cursor);
		} else if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	protected Intent obtainDefaultPeopleSearchIntent(){
        final Intent intent = new Intent("com.htc.contacts.ACTION_PEOPLE_SEARCH");
        // Together these flags reuse an existing search activity in the task, clearing activities
        // above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

	protected Handler getBackgroundHandler(){
		// Needs onCreate to have run at least once, because the worker is created there.
		return mBackgroundHandler.getWorkerHandler();
	}

	@Override
    public boolean isActivityResumed() {
        return mIsResumed;
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        // No action bar extension at this level; BaseListActivity returns its generic action bar.
        return null;
    }
}
