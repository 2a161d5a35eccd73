/*
 * Runs a payment request off the UI thread. pay stores the activity in ResourceMap.context, then
 * starts an AsyncTask. Its background step passes the order string to PayTask.pay, and its
 * UI-thread step hands the returned string to the listener.
 */
package com.daltedex.phoneservice.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.alipay.android.app.lib.ResourceMap;
import com.alipay.sdk.app.PayTask;

public class AlipayTask extends AsyncTask<String, Void, String> {

    private Activity mActivity;
    private IAlipayListener mListener;

    public interface IAlipayListener {
        public void onFinished(String result);
    }

    AlipayTask(Context ctx, IAlipayListener listener) {
        // The cast throws ClassCastException if ctx is not an Activity; pay always passes one.
        mActivity = (Activity)ctx;
        mListener = listener;
    }

    public static void pay(Activity act, String info, IAlipayListener listener) {
        ResourceMap.context = act;
        new AlipayTask(act, listener).execute(info);
    }

    @Override
    protected String doInBackground(String... params) {
        //调用支付宝接口
        return new PayTask(mActivity).pay(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null listener means the result is dropped.
        if (mListener != null) {
            mListener.onFinished(result);
        }
    }
}
