package com.htc.contacts.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * <pre>
 * A IntentService class to start an activity.<br>
 * </pre>
 */
public class ViewUserDetailService extends IntentService {
    private static final String TAG = "ViewUserDetailService";
    /**
     * The extra data called from starter is in. Key is START_ACTIVITY_BUNDLE.
     * 
     */
    public static final String START_ACTIVITY_BUNDLE = "startactivitybundle";

    /**
     * Key of {@link #START_ACTIVITY_BUNDLE}.
     * Value is the intent we want to start.
     */
    public static final String START_ACTIVITY_INTENT = "startactivityintent";
    
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    public ViewUserDetailService() {
        super("ViewUserDetailService");
        if (DEBUG) {
            Log.d(TAG, "ViewUserDetailService");
        }
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extra = intent.getBundleExtra(START_ACTIVITY_BUNDLE);
        if (extra != null) {
            Intent newIntent = extra.getParcelable(START_ACTIVITY_INTENT);
            if (newIntent != null) {
                getApplication().startActivity(newIntent);
            }
        }
    }
}
