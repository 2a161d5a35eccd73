/*
 * Listens for the invalid-avatar broadcast and, when it carries a non-empty list of avatar ids,
 * removes the contacts linked to those avatars on a background thread. If the removal finds any
 * matching contacts, it records in shared preferences that invalid avatars have been cleared.
 */
package com.htc.contacts.avatar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;

import java.util.ArrayList;

public class AvatarNotifyReceiver extends BroadcastReceiver {
    private static final String TAG = "AvatarNotifyReceiver";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DEBUG) Log.d(TAG, "onReceive intent: " + this);
        try {
            if (intent != null && null != intent.getAction()
                    && TextUtils.equals(AvatarUtils.ACTION_AVATAR_INVALID_NOTIFY, intent.getAction())) {
                // The extra must be a serializable ArrayList<Long>; any other type makes the cast
                // fail, and the catch below logs that failure.
                ArrayList<Long> invalidAvatarIds = (ArrayList<Long>) intent
                        .getSerializableExtra("invalid_id_list");
                if (null != invalidAvatarIds) {
                    // A missing or empty list starts no task.
                    int size = invalidAvatarIds.size();
                    if (size > 0) {
                        // do remove in background
                        new removeInvalidAvatarTask(context, invalidAvatarIds).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, "onReceive e: ", ex);
        }
    }

    /**
     * Holds the receiver's context and the id list read from the intent while the removal runs on
     * the thread pool.
     */
    private static class removeInvalidAvatarTask extends AsyncTask<Void, Void, Boolean> {

        private Context mContext;
        private ArrayList<Long> mInvalidAvatarIds;

        public removeInvalidAvatarTask(Context context, ArrayList<Long> invalidAvatarIds) {
            mContext = context;
            mInvalidAvatarIds = invalidAvatarIds;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return AvatarUtils.removeAvatarContact(mContext, mInvalidAvatarIds);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground and sets the flag only when
            // removeAvatarContact found at least one contact; it never writes false.
            if (result) {
                AvatarUtils.updateSharePrefForAvatarIsClear(mContext, true);
            }
        }
    }
}
