package com.htc.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.TextView;

import com.htc.contacts.util.KDDIStatusUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows on text views, off the main thread, whether the number or contact behind each has an
 * active status in the operator's status provider: the status icon is put before the text. Results
 * are cached by the request's key; while paused, results wait and are shown on resume.
 */
public class StatusPhotoManager {
    /** One status to work out; the base request reads the "status" column of the "uri" entry. */
    public static class StatusRequest {
        private final Uri mUri;
        private boolean mResult;

        public StatusRequest(Bundle args) {
            mUri = args.getParcelable("uri");
        }

        public Object getKey() {
            return mUri;
        }

        public Object getResult() {
            return mResult;
        }

        /** Works the status out; true when done (also when it could not be read). */
        public boolean processData(Context context) {
            if (mUri == null) {
                return true;
            }
            Cursor c = context.getContentResolver().query(mUri, KDDIStatusUtil.KDDI_STATUS_QUERY_PROJECTION, null, null, null);
            if (c != null) {
                try {
                    mResult = c.moveToFirst() && c.getInt(0) == 1;
                } finally {
                    c.close();
                }
            }
            return true;
        }
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final HandlerThread mThread = new HandlerThread("StatusPhotoManager");
    private final Handler mWorker;
    private final Map<Object, Object> mResults = new HashMap<Object, Object>();
    private final Map<TextView, Object> mPending = new HashMap<TextView, Object>();
    private boolean mPaused;

    public StatusPhotoManager(Context context) {
        mContext = context.getApplicationContext();
        mThread.start();
        mWorker = new Handler(mThread.getLooper());
    }

    public void loadStatus(final TextView view, final StatusRequest request) {
        final Object key = request.getKey();
        if (key != null && mResults.containsKey(key)) {
            mPending.remove(view);
            apply(view, mResults.get(key));
            return;
        }
        mPending.put(view, key);
        mWorker.post(new Runnable() {
            public void run() {
                request.processData(mContext);
                final Object result = request.getResult();
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (key != null) {
                            mResults.put(key, result);
                        }
                        if (!mPaused && mPending.containsKey(view) && equal(mPending.get(view), key)) {
                            mPending.remove(view);
                            apply(view, result);
                        }
                    }
                });
            }
        });
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private void apply(TextView view, Object result) {
        view.setCompoundDrawablesWithIntrinsicBounds(Boolean.TRUE.equals(result)
                ? KDDIStatusUtil.getStaticIcon(mContext) : null, null, null, null);
    }

    public void pause() {
        mPaused = true;
    }

    /** Shows the results that came in while paused. */
    public void resume() {
        mPaused = false;
        for (Map.Entry<TextView, Object> e : new HashMap<TextView, Object>(mPending).entrySet()) {
            if (e.getValue() != null && mResults.containsKey(e.getValue())) {
                mPending.remove(e.getKey());
                apply(e.getKey(), mResults.get(e.getValue()));
            }
        }
    }

    /** Forgets the cached statuses, as they may have changed. */
    public void clear() {
        mResults.clear();
    }

    /** Stops the worker; the manager is not used again. */
    public void destoryManager() {
        mPending.clear();
        mThread.quit();
    }
}
