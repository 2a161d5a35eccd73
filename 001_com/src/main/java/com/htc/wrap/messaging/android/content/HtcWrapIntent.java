/*
 * Holds the privileged-call intent action string as a shared constant.
 */
package com.htc.wrap.messaging.android.content;

public class HtcWrapIntent {
    public static final String ACTION_CALL_PRIVILEGED =
        "android.intent.action.CALL_PRIVILEGED";
}
