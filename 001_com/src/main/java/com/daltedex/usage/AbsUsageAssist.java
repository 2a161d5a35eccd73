package com.daltedex.usage;

import android.content.Context;

/**
 * What UsageRecorder needs from the app that records: its context, the auth token for uploads,
 * the debug switches, and what to do when the server refuses the token.
 */
public abstract class AbsUsageAssist {

    protected abstract Context getContext();

    protected abstract String getToken();

    protected abstract boolean isDebugMode();

    protected abstract boolean isDebugServer();

    protected abstract void onTokenInvalid();
}
