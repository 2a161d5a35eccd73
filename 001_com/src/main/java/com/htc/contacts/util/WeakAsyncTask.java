package com.htc.contacts.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * This class is used to prevent memory leaks by holding its target in a
 * {@link WeakReference}<br>
 * <br>
 * 
 * @param <Params>
 *            the type of the parameters sent to the task upon execution
 * @param <Progress>
 *            the type of the progress units published during the background
 *            computation
 * @param <Result>
 *            the type of the result of the background computation
 * @param <WeakTarget>
 *            the type of target object that enclosed in
 *            {@link WeakReference}<br>
 * 
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends
        AsyncTask<Params, Progress, Result> {
    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget target) {
        mTarget = new WeakReference<WeakTarget>(target);
    }

    /**
     * This function is invoked on the UI thread before the task is executed.
     * This function won't be invoked if the weak reference of the target object
     * is null.
     * 
     * @param target
     *            is the object that enclosed in a {@link WeakReference}.
     */
    protected void onPreExecute(WeakTarget target) {
        //In case the client doesn't implement the function...
    }

    /**
     * This function won't be invoked if the weak reference of the target object
     * is null. {@inheritDoc}
     */
    @Override
    protected final void onPreExecute() {
        WeakTarget weakTarget = mTarget.get();
        if(weakTarget != null) {
            onPreExecute(weakTarget);
        }
    }

    /**
     * Override this method to perform a computation on a background thread.
     * 
     * @param target
     *            is the object that enclosed in a {@link WeakReference}.
     * @param params
     *            The parameters of the task.
     * @return A result, defined by the subclass of this task.
     */
    protected abstract Result doInBackground(WeakTarget target, Params... params);

    /**
     * This function will return null if the weak reference of the target object
     * is null. {@inheritDoc}
     */
    @Override
    protected final Result doInBackground(Params... params) {
        Result result = null;
        WeakTarget weakTarget = mTarget.get();
        if(weakTarget != null) {
            result = doInBackground(weakTarget, params);
        }
        return result;
    }

    /**
     * This function is invoked on the UI thread after the task is executed.
     * This function won't be invoked if the weak reference of the target object
     * is null.
     * 
     * @param target
     *            is the object that enclosed in a {@link WeakReference}.
     * @param result
     *            The computed result.
     */
    protected void onPostExecute(WeakTarget target, Result result) {
        //In case the client doesn't implement the function...
    }

    /**
     * This function won't be invoked if the weak reference of the target object
     * is null. {@inheritDoc}
     */
    @Override
    protected final void onPostExecute(Result result) {
        WeakTarget weakTarget = mTarget.get();
        if(weakTarget != null) {
            onPostExecute(weakTarget, result);
        }
    }
}
