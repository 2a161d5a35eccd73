package com.htc.sphere.intent;

import android.content.Intent;
import android.util.Log;

import java.net.URISyntaxException;

/**
 * The click actions that social streams carry as JSON (see GsonUtils): a menu item holds its
 * intent as an intent URI and says how it is invoked.
 */
public class MenuUtils {
    private static final String TAG = "MenuUtils";

    public static class SimpleMenuItem {
        public String title;
        public String intent;
        /** 0 starts the intent as an activity. */
        public int invokeMethod;

        /** Returns the item's intent, or null when it has none or it cannot be parsed. */
        public Intent getIntent() {
            if (intent == null) {
                return null;
            }
            try {
                return Intent.parseUri(intent, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Log.w(TAG, "bad intent uri: " + intent, e);
                return null;
            }
        }

        public int getInvokeMethod() {
            return invokeMethod;
        }
    }
}
