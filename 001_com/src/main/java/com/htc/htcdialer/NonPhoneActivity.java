/*
 * Shows a cancelable alert saying phone calls are not supported, built by filling the inherited
 * alert parameters and then calling setupAlert, and closes the activity when OK or Back is
 * pressed.
 */
package com.htc.htcdialer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.htc.lib1.cc.app.HtcAlertActivity;
import com.htc.lib1.cc.app.HtcAlertController;

public class NonPhoneActivity extends HtcAlertActivity implements DialogInterface.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every field must be set before setupAlert(), which builds the dialog from these
        // parameters.
        HtcAlertController.AlertParams p = mAlertParams;
        p.mCancelable = true;
        p.mTitle = getText(R.string.phonecalls_not_supported_title);
        p.mMessage = getText(R.string.phonecalls_not_supported_body);
        p.mPositiveButtonText = getText(R.string.dialog_button_ok);
        p.mPositiveButtonListener = this;
        setupAlert();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        // Returns false even after finishing on Back, so the key event is not reported as
        // consumed.
        return false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                finish();
                break;
        }
    }
}
