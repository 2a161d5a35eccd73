/*
 * Hosts the Dialer fragment and forwards menu, focus and finish behaviour to it. The fragment is
 * created once, in onAttachedToWindow rather than in onCreate, with the launching intent in its
 * arguments; onNewIntent replaces the stored intent. Each time the window gains focus, an idle
 * handler is queued. When the main looper goes idle it starts a background thread that marks
 * missed calls as not new and cancels the missed-call notification. One EventDispatcher listener,
 * set with registerEvent, receives focus changes and is dropped in onDestroy.
 */
package com.htc.htcdialer;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.CallLog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.htc.htcdialer.app.EventDispatcher;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;

import java.lang.ref.WeakReference;

public class DialerActivity extends FragmentKeyEventHandler implements EventDispatcher {
    private static final String TAG = "DialerActivity";
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private EventDispatcher.Listener mEventListener;
    /**
     * A single shared instance, so removing and re-adding it in resetNewCallsFlag leaves at most
     * one pending.
     */
    private final MessageQueue.IdleHandler resetNewCallIdleHandler = new ResetNewCallFlagIdleHandler(this);
    /**
     * Prevents a second fragment if the window is attached again; in that case the else branch
     * only prints a stack trace.
     */
    private boolean mIsOnCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.drawable.common_app_bkg);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_common_activity_fragment);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mIsOnCreated) {
            if (DEBUG) {
                Log.d(TAG, "This is "
                        + DialerActivity.this);
            }
            fragment = new Dialer();
            ((Dialer) fragment).setPackageContext(this);
            Bundle args = new Bundle();
            // The fragment receives the launching intent as its "intent" argument.
            args.putParcelable("intent", getIntent());
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the commit go through even after state has been saved;
            // the transaction may then be missing on restore.
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_fragment, fragment)
                    .commitAllowingStateLoss();
            mIsOnCreated = true;
            // The dial pad's resume work (reading the intent) runs once its views exist, as the
            // car-mode host does it in onResume.
            getFragmentManager().executePendingTransactions();
            ((Dialer) fragment).onTabChangedResume();
        } else {
            Exception ee = new Exception();
            ee.printStackTrace();
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu callbacks go to the fragment first and then to the default handling. The fragment's
        // return value is ignored.
        if (fragment != null) {
            fragment.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (fragment != null) {
            fragment.onCreateOptionsMenu(menu, getMenuInflater());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (fragment != null) {
            fragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Sends the task to the background instead of destroying the activity. super.finish runs
        // only when a child activity has a null parent.
        Activity parent = isChild() ? getParent() : this;
        if (parent != null) {
            parent.moveTaskToBack(true);
        } else {
            super.finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
    }

    private void resetNewCallsFlag() {
        // Removing before adding means several focus gains before the queue goes idle still start
        // only one reset.
        Looper.myQueue().removeIdleHandler(resetNewCallIdleHandler);
        Looper.myQueue().addIdleHandler(resetNewCallIdleHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment instanceof Dialer && fragment.isAdded()) {
            ((Dialer) fragment).onTabChangedResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (fragment instanceof Dialer && fragment.isAdded()) {
            ((Dialer) fragment).onTabChangedPause();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The reset is queued before the superclass and the listener see the focus change.
        if (true == hasFocus) {
            resetNewCallsFlag();
        }

        super.onWindowFocusChanged(hasFocus);

        if (null != mEventListener) {
            mEventListener.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the listener so it is not kept past the activity's destruction.
        mEventListener = null;
    }

    @Override
    public boolean registerEvent(EventDispatcher.Listener callback) {
        // Only one listener is kept; a later call replaces the earlier one.
        mEventListener = callback;
        return true;
    }

    /**
     * Background job that clears the NEW flag on missed-call rows. It holds its Context through a
     * WeakReference.
     */
    private static class ResetNewCallFlagThread extends Thread {

        private WeakReference<Context> mRefContext;

        public ResetNewCallFlagThread(Context context, String name) {
            super(name);
            // With DEBUG on, a null context throws. Otherwise it logs, and run later finds null
            // and skips the update.
            if (null == context) {
                if (DEBUG) {
                    throw new IllegalArgumentException(
                            "Argument 'context' cannot be null !!");
                } else {
                    Log.d(TAG, "Argument 'context' cannot be null !!");
                }
            }
            mRefContext = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            final Context context = mRefContext.get();
            if (null != context) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // Selects rows where type equals MISSED_TYPE and new equals 1, then sets new to
                // "0" on all of them in a single update.
                StringBuilder where = new StringBuilder();
                where.append(CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE);
                where.append(" AND " + CallLog.Calls.NEW + "=1");

                ContentValues values = new ContentValues(1);
                values.put(CallLog.Calls.NEW, "0");
                context.getContentResolver().update(CallLog.Calls.CONTENT_URI,
                        values,
                        where.toString(),
                        null);
            } else {
                Log.d(TAG, "ResetNewCallFlagThread - run() did not run because of reference context cannot be found !");
            }
        }
    }

    /**
     * One-shot idle callback that starts the reset thread and cancels the missed-call
     * notification.
     */
    private static class ResetNewCallFlagIdleHandler implements MessageQueue.IdleHandler {

        private WeakReference<Activity> mRefActivity;
        @SuppressWarnings("unused")
        private WeakReference<Fragment> mRefFragment;

        public ResetNewCallFlagIdleHandler(Fragment f) {
            if (null == f) {
                if (DEBUG) {
                    throw new IllegalArgumentException("Argument 'activity' cannot be null !");
                } else {
                    Log.d(TAG, "Argument 'activity' cannot be null !");
                }
            }
            mRefFragment = new WeakReference<Fragment>(f);
        }

        public ResetNewCallFlagIdleHandler(Activity activity) {
            if (null == activity) {
                if (DEBUG) {
                    throw new IllegalArgumentException("Argument 'acitivyt' cannot be null !");
                } else {
                    Log.d(TAG, "Argument 'acitivyt' cannot be null !");
                }
            }
            mRefActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public boolean queueIdle() {
            Activity activity = mRefActivity.get();
            if (null != activity) {
                // Passes the application context, not the activity, so the thread holds no
                // reference to the activity.
                Thread t = new ResetNewCallFlagThread(activity.getApplication(), "BrowseLayerCarouselActivity.resetNewCallsFlagThread");
                t.setPriority(Thread.MIN_PRIORITY);
                t.start();
                // A failure to cancel the notification is only logged; the call-log thread has
                // already started and is unaffected.
                try {
                    HtcTelephonyManager telephonyBinder = HtcTelephonyManager.getDefault();
                    if (telephonyBinder != null) {
                        telephonyBinder.cancelMissedCallsNotification();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to clear missed calls notification due to remote excetpion", e);
                }
            } else {
                Log.d(TAG, "ResetNewCallFlagIdleHandler - queueIdle did not run because of reference activity cannot be found !");
            }
            // Returning false removes the handler after one run, so each focus gain leads to at
            // most one reset.
            return false;
        }
    }
}
