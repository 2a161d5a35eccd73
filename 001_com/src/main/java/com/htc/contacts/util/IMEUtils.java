/*
 * Shows and hides the soft keyboard for an EditText through one InputMethodManager. The manager is
 * taken from the constructor, or fetched from the context on first use and then kept in
 * mInputManager for later calls. The nested ResultReceiver reacts to show and hide results: a
 * shown keyboard resets its retry counter, and a hidden one calls relaunchIME() while the counter
 * is below 5.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class IMEUtils {

	private Context mContext;

    protected InputMethodManager mInputManager;
	private static LaunchIMEReceiver mResultReceiver = null;

	/**
	 * Initialize the class
	 * 
	 * @param context
	 *            Context object
	 * @param inputManager
	 *            the input method manager to use, may be null
	 */
	public IMEUtils(Context context, InputMethodManager inputManager) {
		mContext = context;
		mInputManager = inputManager;
	}
	/**
	 * Open the specific EditText to receive the input
	 * 
	 * @param editor the EditText that we specified
	 * @param requestFocus a value to decide will the 
	 *            {@link android.widget.EditText} be focused or no.
	 */
	public void launchIME(EditText editor, boolean requestFocus) {
		// A null editor is logged and ignored, so no focus or keyboard request is made.
		if (null == editor)
        {
			Log.e("IMEUtils", "editor is null, please check first!");
            return;
        }
	
        if (mInputManager == null)
        {
            mInputManager = (InputMethodManager) mContext
			    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        
        // Focus is requested before showSoftInput so that the keyboard can attach to the focused
        // editor.
        if (requestFocus)
        {
            editor.requestFocus();
        }
        
        mInputManager.showSoftInput(editor, 0, null);
	}
	
    public void closeIME(EditText editText)
    {
        // If the service lookup also fails, the method returns without hiding anything.
        if (mInputManager == null)
        {
            this.mInputManager = ((InputMethodManager) this.mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            if (mInputManager == null)
            {
                return;
            }
        }
        
        this.mInputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0, (ResultReceiver) null);
    }

	@SuppressWarnings("unused")
	class LaunchIMEReceiver extends ResultReceiver {
        
		private int retryCount;
		private EditText mURLEdit;

		LaunchIMEReceiver(EditText bmEditText) {
			// A Handler created here uses the current thread's looper, so onReceiveResult runs on
			// the thread that built the receiver.
			super(new Handler());
			mURLEdit = bmEditText;
			retryCount = 0;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			switch (resultCode) {
			case InputMethodManager.RESULT_UNCHANGED_SHOWN:
			case InputMethodManager.RESULT_SHOWN:
				retryCount = 0;
				break;
			case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
			case InputMethodManager.RESULT_HIDDEN:
				if (retryCount < 5) {
					Log.w("JuLOG", "Launch IME failed, retryCount=" + retryCount);
					relaunchIME();
				}
				break;
			default:
				break;
			}
		}

		private void relaunchIME()
		{
		}
	}
}
