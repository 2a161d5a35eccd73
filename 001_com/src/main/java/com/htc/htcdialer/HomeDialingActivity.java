/*
 * Shows HomeDialingDialog as the activity's only content. onCreate shows the dialog with the
 * launch intent's extras, and cancelling the dialog finishes the activity. Results from activities
 * started through the dialog go to the dialog, which is then shown again. Pressing Home finishes
 * the activity unless the dialog reports that its code picker is showing.
 */
package com.htc.htcdialer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcdialer.dialog.HomeDialingDialog;
import com.htc.htcdialer.widget.ThemeActivity;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class HomeDialingActivity extends ThemeActivity {

	private static final String TAG = "HomeDialingActivity";
	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	
	public static final int REQUEST_HOME_DIALING = 0;
	public static final int DIALOG_HOME_DIALING = 1;

	
	private HomeDialingDialog mDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (DEBUG) Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		getTheme().applyStyle(R.style.HomeDialing, true);

		// On the first call showDialog builds the dialog through onCreateDialog and passes these
		// extras in as args.
		showDialog(DIALOG_HOME_DIALING, getIntent().getExtras());
		
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (DEBUG) Log.i(TAG, "onCreateDialog()");

		final Bundle bundle = args;
		
		mDialog = new HomeDialingDialog(this, bundle);
		
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            	HomeDialingActivity.this.finish();
            }
        });

		return mDialog;
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mDialog is set by onCreateDialog, which runs from onCreate's showDialog before any
		// result can arrive.
		mDialog.OnOwnActvityResult(requestCode, resultCode, data);
		// Shown without args; a managed dialog that already exists is reused, so the bundle from
		// onCreate stays in effect.
		showDialog(DIALOG_HOME_DIALING);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onUserLeaveHint() {
		if (DEBUG) Log.i(TAG, "onUserLeaveHint()");
		super.onUserLeaveHint();
		//if press home key, then hide, and not show again
		if(mDialog != null && !mDialog.getIsShowCodePicker()){
			finish();
		}
	}

	@Override
	public void finish() {
		if (DEBUG) Log.i(TAG, "finish()");

		// Guards against a second super.finish when both the cancel listener and onUserLeaveHint
		// call finish.
		if (isFinishing()) {
			if (DEBUG) Log.i(TAG, "finish() isFinishing() is true");
		}else{
			super.finish();
		}
	}
	
}
