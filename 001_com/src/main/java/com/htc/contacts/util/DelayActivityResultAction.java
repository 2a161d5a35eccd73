/*
 * Holds the request code and result Intent of an activity result so it can be handled later;
 * execute simply runs the given Runnable on the caller's thread and ignores null.
 */
package com.htc.contacts.util;

import android.content.Intent;
import android.util.Log;

public class DelayActivityResultAction {
    private Intent mData;
    private int mRequestCode;
    private static final String TAG = "DelayActivityResultAction";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    public DelayActivityResultAction(int requestCode, Intent data) {
        mRequestCode = requestCode;
        mData = data;

        if (DEBUG) {
            Log.d(TAG, "eee Delay onActivityResult because activity restored");
        }
    };

    /**
     * The stored code and data are not passed to r; the Runnable has to read them through the
     * getters.
     */
    public void execute(Runnable r) {
        if (null != r) {
            r.run();
        }
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public Intent getData() {
        return mData;
    }
}
