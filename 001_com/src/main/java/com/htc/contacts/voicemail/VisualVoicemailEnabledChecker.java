/*
 * Tells whether visual voicemail is set up: a voicemail source reports a configuration state of OK
 * in the voicemail status table. asyncUpdate reads it off the main thread and tells the callback
 * when the answer changes; isVisualVoicemailEnabled gives the last answer.
 */
package com.htc.contacts.voicemail;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.provider.VoicemailContract.Status;

public class VisualVoicemailEnabledChecker {

    public interface Callback {
        void onVisualVoicemailEnabledStatusChanged(boolean isEnabled);
    }

    private final Callback mCallback;
    private final AsyncQueryHandler mQueryHandler;
    private boolean mIsEnabled;

    public VisualVoicemailEnabledChecker(Context context, Callback callback) {
        mCallback = callback;
        mQueryHandler = new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                boolean enabled = false;
                if (cursor != null) {
                    enabled = cursor.getCount() > 0;
                    cursor.close();
                }
                if (enabled != mIsEnabled) {
                    mIsEnabled = enabled;
                    if (mCallback != null) {
                        mCallback.onVisualVoicemailEnabledStatusChanged(enabled);
                    }
                }
            }
        };
    }

    public boolean isVisualVoicemailEnabled() {
        return mIsEnabled;
    }

    public void asyncUpdate() {
        mQueryHandler.cancelOperation(0);
        mQueryHandler.startQuery(0, null, Status.CONTENT_URI, new String[] { Status._ID },
                Status.CONFIGURATION_STATE + " = ?",
                new String[] { Integer.toString(Status.CONFIGURATION_STATE_OK) }, null);
    }
}
