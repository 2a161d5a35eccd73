/*
 * Receives the feed push broadcast, takes the source ComponentName and an optional serial from its
 * extras, and passes the component and the whole extras Bundle to the FeedPushListener given at
 * construction. sIntentFilter matches only that one action, so registering the receiver with it
 * limits what onReceive sees. FeedPushCommandTask is a Runnable that later hands such extras to a
 * FeedProvider through onHostCommand.
 */
package com.htc.libfeedframework;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;

import com.htc.libfeedframework.util.Logger;

class FeedPushReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = FeedPushReceiver.class.getSimpleName();

    private static final String ACTION_FEEDPUSH = "com.htc.libfeedframework.intent.action.FEEDPUSH";

    static final String KEY_STRING_EXTRA_FEEDPUSH_SERIAL = "key-command-result-feedpush-serial-string";
    static final String KEY_PARCELABLE_EXTRA_FEEDPUSH_SOURCE = "key-parcelable-extra-feedpush-source";
    static final String PERMISSION_DEFAULT = "com.htc.libfeedframework.permission.DEFAULT";

    final FeedPushListener mFeedPushListener;

    FeedPushReceiver(final FeedPushListener feedPushListener) {
        mFeedPushListener = feedPushListener;
    }

    static final IntentFilter sIntentFilter = new IntentFilter(ACTION_FEEDPUSH);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Both start as null so that an exception in the try block falls through to the null check
        // below. The broadcast is then dropped instead of the exception escaping the receiver.
        ComponentName componentName = null;
        String pushSerial = null;
        try {
            final String action = intent.getAction();
            // The comparison ignores case, and a null action fails it, so an intent with no action
            // is logged and ignored.
            if(!ACTION_FEEDPUSH.equalsIgnoreCase(action))
            {
                Logger.e(LOG_TAG, "onReceive with unknown action %s", action);
                return;
            }
            pushSerial = intent.getStringExtra(KEY_STRING_EXTRA_FEEDPUSH_SERIAL);
            final Parcelable parcelableExtra = intent.getParcelableExtra(KEY_PARCELABLE_EXTRA_FEEDPUSH_SOURCE);
            // The instanceof test also rejects a missing extra, which leaves componentName null
            // and ends processing below.
            if (parcelableExtra instanceof ComponentName) {
                componentName = (ComponentName)parcelableExtra;
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e, "onReceive with exception");
        }
        if (componentName == null)
        {
            Logger.e(LOG_TAG, "onReceive with empty componentName");
            return;
        }
        // A missing serial only causes a warning; the push is still delivered.
        if (pushSerial == null)
        {
            Logger.w(LOG_TAG, "onReceive without push serial %s", componentName);
        }
        // The listener gets intent.getExtras(), the full bundle with the serial and source keys
        // still in it, not the parsed values.
        mFeedPushListener.onDataPush(componentName, intent.getExtras());
    }

    static class FeedPushCommandTask implements Runnable {
        private final FeedProvider mFeedProvider;
        private final Bundle mBundleExtras;

        FeedPushCommandTask(final FeedProvider feedProvider, final Bundle bundleExtras) {

            mFeedProvider = feedProvider;
            mBundleExtras = bundleExtras;
        }

        /**
         * Calls the provider on whatever thread runs this task and passes null as the callback
         * argument.
         */
        @Override
        public void run() {
            // -120: data push command id
            mFeedProvider.onHostCommand(-120, mBundleExtras, null);
        }
    }

    interface FeedPushListener {
        void onDataPush(final ComponentName component, final Bundle bundleExtras);
    }
}
