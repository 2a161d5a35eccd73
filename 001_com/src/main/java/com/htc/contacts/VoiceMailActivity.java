/*
 * Places a call to voicemail when the telephony service reports a voicemail number, and otherwise
 * asks the user what to do. onCreate calls callVoicemail right away. With a number, it fires a
 * call intent and finishes. Without one, it shows an alert whose buttons and cancel each post a
 * message to mHandler. The handler then either opens the phone app's call settings to add a number
 * or just closes, and both paths dismiss the dialog held in mMissingVoicemailDialog before
 * finishing.
 */
package com.htc.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.htc.contacts.app.HtcContactsBaseActivity;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class VoiceMailActivity
extends HtcContactsBaseActivity
{
	private static final String TAG = "VoiceMailActivity";

	/**
	 * Message what codes posted by the dialog callbacks and dispatched in mHandler; the two values
	 * only need to differ.
	 */
	private static final int ADD_VOICEMAIL_NUMBER = 1;
	private static final int DONT_ADD_VOICEMAIL_NUMBER = 2;

	private boolean DEBUG   = true;
	private HtcAlertDialog mMissingVoicemailDialog;


	@Override
    protected void onCreate(Bundle icicle)
    {
		super.onCreate(icicle);

		callVoicemail();
	}

	/**
	 * TextUtils.isEmpty treats both null and empty as missing and sends control to the dialog
	 * path. The call intent carries only the voicemail scheme with an empty part, not the number
	 * that was read.
	 */
	void callVoicemail()
    {
		String mVoiceMailNumber = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getVoiceMailNumber();
		if (!TextUtils.isEmpty(mVoiceMailNumber) )
        {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("voicemail", "", null));
			// NEW_TASK lets the call screen start outside this activity's task, since this
			// activity finishes right after starting it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
		else
        {
			Log.e(TAG, "No voice mail number");
			handleMissingVoiceMailNumber();
		}
    }

	/**
	 * Returns null, so this activity supplies no ActionBarExt.
	 */
	protected ActionBarExt getActionBarExt() {
		return null;
	}

	/**
	 * Created during activity construction, so it runs the chosen follow-up on the main thread
	 * after the dialog callback has returned.
	 */
	private Handler mHandler = new Handler()
    {
		public void handleMessage(Message msg)
        {
			switch (msg.what)
            {
		    	case ADD_VOICEMAIL_NUMBER :
		    		addVoiceMailNumberPanel();
		    		break;
		    	case DONT_ADD_VOICEMAIL_NUMBER :
		    		dontAddVoiceMailNumber();
		    		break;
		    	default:
				     break;
			}
		}
	};

	private void handleMissingVoiceMailNumber()
    {
		// Both messages are obtained up front and bound to mHandler. The OK button and cancel
		// share msg, so both just close; only the add-number button sends msg2.
		final Message msg = Message.obtain(mHandler);
		msg.what = DONT_ADD_VOICEMAIL_NUMBER;

		final Message msg2 = Message.obtain(mHandler);
		msg2.what = ADD_VOICEMAIL_NUMBER;

		final HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(VoiceMailActivity.this);
		mMissingVoicemailDialog = b.setTitle(R.string.no_vm_number)
				.setMessage(ResourcesUtils.CustomizationString.getString(R.string.no_vm_number_msg, 0))
				.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (DEBUG) Log.i(TAG, "Missing voicemail AlertDialog: POSITIVE click...");
						msg.sendToTarget();	
					}
				})
				.setNegativeButton(R.string.va_add_number, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (DEBUG) Log.i(TAG, "Missing voicemail AlertDialog: NEGATIVE click...");
						msg2.sendToTarget();	
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
			          public void onCancel(DialogInterface dialog) {
			            if (DEBUG) Log.i(TAG, "Missing voicemail AlertDialog: CANCEL handler...");
			            msg.sendToTarget();
			          }
			        })
				.create();

		// The title lookup comes after show() because the alert's views exist only once it is
		// shown. Letting the title wrap avoids cutting off a long title, and a missing title view
		// is simply skipped.
		mMissingVoicemailDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		mMissingVoicemailDialog.show();
		
		TextView titleTextView = (TextView) mMissingVoicemailDialog.findViewById(ResourcesUtils.FrameworkResource.getAlertTitleId());
		if(titleTextView != null)
		{
			titleTextView.setSingleLine(false);
		}
	}

	private void addVoiceMailNumberPanel()
    {
		if(mMissingVoicemailDialog!=null)		
		{
			mMissingVoicemailDialog.dismiss();
			mMissingVoicemailDialog = null;
		}
		if(DEBUG) Log.i(TAG, "show vm setting");
		

		// Targets the phone app's call settings class explicitly with the add-voicemail action,
		// then finishes so this activity does not stay behind it.
		Intent phoneCallSettings = new Intent("com.android.phone.CallFeaturesSetting.ADD_VOICEMAIL");
		phoneCallSettings.setClassName("com.android.phone", "com.android.phone.CallFeaturesSetting");
		startActivity(phoneCallSettings);
		finish();
	}

	private void dontAddVoiceMailNumber()
    {
		if (mMissingVoicemailDialog != null)
        {
			mMissingVoicemailDialog.dismiss();
			mMissingVoicemailDialog = null;
		}
		finish();
	}

}
