package com.daltedex.smartdialer.utils.debug;

import android.os.AsyncTask;

/**
 * The SDK's background task: android.os.AsyncTask under the name its callers use.
 */
public abstract class TAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
