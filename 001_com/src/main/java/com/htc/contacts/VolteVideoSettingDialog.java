/*
 * Confirms a change to the VoLTE video call setting and offers a per-direction don't-remind-me
 * option. onCreate reads video_setting_on and checks in shared preferences whether the reminder
 * for that direction is still enabled. It then either returns RESULT_OK at once or calls
 * showWarningDialog. The dialog checkbox stores its state in mDialogChecked. OK writes the disable
 * flag when the box is ticked and returns RESULT_OK, while cancel finishes without a result, which
 * the caller receives as RESULT_CANCELED.
 */
package com.htc.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.CompoundButton;

import com.htc.contacts.app.HtcContactsBaseActivity;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class VolteVideoSettingDialog extends HtcContactsBaseActivity {
    private static final String TAG = "VolteVideoSettingDialog";
    /**
     * Opened with MODE_MULTI_PROCESS for both the read and the write, so a flag committed in one
     * process is reread by another.
     */
    private final String PREF_NAME = "VoLTE_Video_Setting";
    private static final String PREF_SETTING_DIALOG_ENABLED = "PREF_SETTING_DIALOG_ENABLED";
    private static final String PREF_POSTFIX_OPEN_DIALOG = "_CONFIG_OPEN";
    private static final String PREF_POSTFIX_CLOSED_DIALOG = "_CONFIG_CLOSED";
    private static final boolean DBG = true;
    private HtcAlertDialog mDialog;
    /**
     * Last state reported by the checkbox; it starts false, matching the checkbox's unticked
     * initial state.
     */
    private boolean mDialogChecked;
    /**
     * True when video calling is currently on, in which case the dialog asks about turning it off.
     */
    private boolean mVideoSettingOn = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        if (DBG)
            Log.d(TAG, "onCreate");

        Window w = getWindow();
        if (w != null) {
            w.requestFeature(Window.FEATURE_NO_TITLE);
            w.setBackgroundDrawableResource(android.R.color.transparent);
        }

        Intent intent = getIntent();

        mVideoSettingOn = intent.getBooleanExtra("video_setting_on", false);
        SharedPreferences pref = getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
        String pref_dialog_enabling = getDialogEnabledPrefKey(mVideoSettingOn);
        // A missing key counts as enabled, so the dialog keeps appearing until the user opts out
        // for this direction.
        boolean enabled = pref.getBoolean(pref_dialog_enabling, true);// enabling by default
        if (DBG)
            Log.d(TAG, "PREF_SETTING_DIALOG_ENABLED: " + mDialogChecked);
        if (DBG)
            Log.d(TAG, "mVideoSettingOn: " + mVideoSettingOn);
        if (!enabled) {
            // A suppressed reminder acts like pressing OK: the caller gets RESULT_OK without any
            // dialog being shown.
            setResult(RESULT_OK);
            finish();
        } else {
            showWarningDialog();
        }
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
        if (DBG)
            Log.d(TAG, "onDestroy");
    }

    private void showWarningDialog() {
        if (DBG)
            Log.d(TAG, "showWarningDialog");

        // Drops any earlier dialog so that repeated calls do not stack alerts.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        int titleID, contentID;
        // Example: with video currently on, the disable title and text are picked; with it off,
        // the enable pair is picked.
        if (mVideoSettingOn) {
            titleID = R.string.volte_disable_video_call_dialog_title;
            contentID = R.string.volte_disable_video_call_dialog_content;
        } else {
            titleID = R.string.volte_enable_video_call_dialog_title;
            contentID = R.string.volte_enable_video_call_dialog_content;
        }
        mDialog = new HtcAlertDialog.Builder(VolteVideoSettingDialog.this)
                .setTitle(titleID)
                .setMessage(getString(contentID))
                .setCheckBox(getString(R.string.dont_remind_me_again), false, new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        mDialogChecked = checked;
                    }
                }, true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (dialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        finish();
                    }
                })
                .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        if (dialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // The flag is written only when the box is ticked. commit writes
                        // synchronously, so the value is stored before finish runs.
                        if (mDialogChecked == true) {
                            SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor editor = prefs.edit();
                            if (null != editor) {
                                editor.putBoolean(getDialogEnabledPrefKey(mVideoSettingOn), false);
                                editor.commit();
                            }
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                }).create();

        // The dialog is shown only if the activity is not already finishing.
        if (!isFinishing()) {
            mDialog.show();
        }
    }

    /**
     * Example: true gives PREF_SETTING_DIALOG_ENABLED_CONFIG_OPEN and false gives
     * PREF_SETTING_DIALOG_ENABLED_CONFIG_CLOSED, so opting out for one direction leaves the other
     * reminder active.
     */
    private String getDialogEnabledPrefKey(boolean videoSettingOn) {
        String pref_dialog_enabling = PREF_SETTING_DIALOG_ENABLED;
        if (videoSettingOn) {
            pref_dialog_enabling += PREF_POSTFIX_OPEN_DIALOG;
        } else {
            pref_dialog_enabling += PREF_POSTFIX_CLOSED_DIALOG;
        }
        return pref_dialog_enabling;
    }

    /**
     * Returns null, so this activity supplies no ActionBarExt.
     */
    @Override
    protected ActionBarExt getActionBarExt() {
        return null;
    }
}
