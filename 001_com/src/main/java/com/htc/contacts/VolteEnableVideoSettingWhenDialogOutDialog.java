/*
 * Hosts, in a transparent activity, a warning shown when dialing out while video calling is off.
 * onCreate reads the video_setting_on extra and builds the alert. Its positive button runs
 * enableVideoCall, which passes the flag on to the modify_vt_setting_info activity along with the
 * caller's pending result. Its negative button and cancel both close the activity. Every exit path
 * dismisses and nulls mDialog, and onDestroy dismisses it if it is still showing.
 */
package com.htc.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.htc.contacts.app.HtcContactsBaseActivity;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class VolteEnableVideoSettingWhenDialogOutDialog extends HtcContactsBaseActivity implements DialogInterface.OnCancelListener {
	
	private HtcAlertDialog mDialog;
	boolean mIsVideoCallEnabled;
	View mRimButtonEnableVT;
	View mRimButtonCancel;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// No title and a transparent window background leave only the alert visible over the
    	// previous screen.
    	Window w = getWindow();
		if (w != null) {	        
			w.requestFeature(Window.FEATURE_NO_TITLE);
			w.setBackgroundDrawableResource(android.R.color.transparent);        
		}
 
		Intent i = getIntent();
		if(i != null)
		{
			// A missing extra, or a null intent, leaves the flag false.
			mIsVideoCallEnabled = i.getBooleanExtra("video_setting_on",false);
		}
        
		mDialog = createEnableVideoCallOnDialoutDialog(this);
		
        // Skips showing when the activity is already finishing, so no dialog gets attached to a
        // closing window.
        if (!isFinishing()) {
            mDialog.show();
        }
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Dismissing here keeps the alert from outliving its activity's window.
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
	}
	
    public void enableVideoCall() {
    	Intent it = new Intent("com.htc.contacts.action.modify_vt_setting_info");
    	it.putExtra("video_setting_on", mIsVideoCallEnabled);
    	// FORWARD_RESULT passes this activity's pending result to the started activity, so
    	// whatever that activity returns reaches the original caller.
    	it.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(it);
        
        if(mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
            finish();
        }
    }
    
    public void cancelDialog()
    {
    	if(mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
            // The explicit cancel result tells the caller the user declined. onCancel below
            // finishes without setting a result, which leaves the default RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
	
    @Override
    public void onCancel(DialogInterface dialog) {
        if(mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        finish();
    }
    
    /**
     * Passing this activity as the cancel listener routes back presses and outside touches to its
     * onCancel.
     */
    public HtcAlertDialog createEnableVideoCallOnDialoutDialog(DialogInterface.OnCancelListener listener) {
    	
    	LayoutInflater.from(this);
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
        builder.setTitle(R.string.st_warning);
        builder.setMessage(R.string.volte_enable_video_if_video_calling_disable_when_press_call);
        // The second listener replaces the first one
        builder = builder
                .setOnCancelListener(new DialogInterface.OnCancelListener() {                	
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(listener);
        
        builder.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	cancelDialog();
            }
        });
        
        builder.setPositiveButton(R.string.volte_turon_on_video_calling, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	enableVideoCall();
            }
        });
        
        return builder.create();
    }
    
	/**
	 * Returns null, so this activity supplies no ActionBarExt.
	 */
	@Override
	protected ActionBarExt getActionBarExt() {
		return null;
	}
}
