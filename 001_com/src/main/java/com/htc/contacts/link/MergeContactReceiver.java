/*
 * Handles a broadcast by posting its intent to a shared background HandlerThread. There,
 * suggestions are computed only for the CONTACT_MERGE_COMPLETE action. The result is then sent to
 * a handler on the receiver's creating thread, which broadcasts the suggestion count. The thread
 * is static, created once and kept for later broadcasts, while a new worker handler is built for
 * each one.
 */
package com.htc.contacts.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.LinkUtils.ReturnSuggests;

/**
 * Computes link suggestions on a background thread after a contact merge completes.
 */
public class MergeContactReceiver extends BroadcastReceiver {

	private static final String TAG = "MergeContactReceiver";
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	private static final int MSG_MERGE_COMPLETE = 1;
	private static final int MSG_MERGE_COMPLETE_UI_REACTION = 2;

	private static HandlerThread sHandlerThread;

	private MergeCompleteTaskHandler mMergeCompleteTaskHandler;
	private boolean isManullyLinked = false;

	/**
	 * Runs on the background looper; it holds the application context and the handler that
	 * receives results.
	 */
	private static class MergeCompleteTaskHandler extends Handler{
		Context mContext;
		Handler mUIHandler;
		public MergeCompleteTaskHandler(Context context, Handler uiHandler, Looper looper) {
			super(looper);
			mContext = context;
			mUIHandler = uiHandler;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_MERGE_COMPLETE: {
				Intent i = (Intent)msg.obj;
				ReturnSuggests result = processMerge(i);
				// Drops any result that has not yet been delivered, so only the newest count gets
				// broadcast.
				mUIHandler.removeMessages(MSG_MERGE_COMPLETE_UI_REACTION);
				Message imsg = mUIHandler.obtainMessage(MSG_MERGE_COMPLETE_UI_REACTION, result);
				mUIHandler.sendMessage(imsg);
				break;
			}
			}
		}

		/**
		 * Returns null for any other action and for any RuntimeException. When the message
		 * mentions a cursor window, it runs GC and sleeps one second before returning null.
		 */
		private ReturnSuggests processMerge(Intent intent){
			Log.i(TAG,"processMerge E");
			String intentAction = intent.getAction();
			long time = 0;
			ReturnSuggests mReturnSuggests = null;
			time = System.currentTimeMillis();

			if (intentAction != null && intentAction.equals("com.htc.intent.action.CONTACT_MERGE_COMPLETE")) {
                try{
                	mReturnSuggests = LinkUtils.returnSuggestList(mContext, 0);
                }catch(RuntimeException e){
                	String error = e.toString();
                	if (error.toLowerCase().contains("cursor window")) {
                        System.gc();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e2) {
                            Log.e(TAG,"can't sleep."+e);
                        }
                    }
                }
			}

			time = System.currentTimeMillis() - time;
			Log.i(TAG, "Contact query suggestion complete: " + time);
			if(mReturnSuggests!=null){
				// Attaches the context so the receiving handler can send its broadcast without
				// holding its own.
				mReturnSuggests.mInnerContext = mContext;
			}
			Log.i(TAG,"processMerge X");
			return mReturnSuggests;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_MERGE_COMPLETE_UI_REACTION: {
					ReturnSuggests result = (ReturnSuggests)msg.obj;
					if(result!=null){
						Context context = result.mInnerContext;
						// A negative count is broadcast only when isManullyLinked is set.
						if(isManullyLinked || result.mCount >= 0){
							LinkUtils.sendUpdateSuggestionCountBroadcast(context, result.mCount);
						}
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Creates the thread on the first call and returns the same looper afterwards; it is called
	 * from onReceive only.
	 */
	private static Looper ensureHandlerThreadAndLooper() {
		if (sHandlerThread == null) {
			sHandlerThread = new HandlerThread("MergeCompleteThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
			sHandlerThread.start();
		}
		return sHandlerThread.getLooper();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DEBUG)
			Log.v(TAG, "Intent received: " + intent);

		// The application context outlives this receiver call, and the worker keeps it after
		// onReceive returns.
		final Context appContext = context.getApplicationContext();

		Looper threadLooper = ensureHandlerThreadAndLooper();
		if(threadLooper!=null){
			mMergeCompleteTaskHandler = new MergeCompleteTaskHandler(appContext, mHandler, threadLooper);
			mMergeCompleteTaskHandler.removeMessages(MSG_MERGE_COMPLETE);
			Message msg = mMergeCompleteTaskHandler.obtainMessage(MSG_MERGE_COMPLETE, intent);
			mMergeCompleteTaskHandler.sendMessage(msg);
		}
	}
}
