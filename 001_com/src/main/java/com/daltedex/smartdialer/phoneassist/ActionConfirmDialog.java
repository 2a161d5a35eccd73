/*
 * A dialog-only activity that asks the user to confirm a phone-assist action. Callers use the
 * static startActivity, which packs the confirmation text and toast id into extras. onCreate reads
 * them back and shows an AlertDialog over a transparent, untitled window. Only the OK button
 * reports the confirmation to PhoneassistClient, and every path finishes the activity.
 */
package com.daltedex.smartdialer.phoneassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.daltedex.smartdialer.utils.debug.TLog;

public class ActionConfirmDialog extends Activity {
    public static final String TAG = "ActionConfirmDialog";
    
    /**
     * All three exits (OK, Cancel, and cancelling with back or an outside tap) call finish().
     * Without that, the transparent activity would stay on top after the dialog closes.
     */
    private void showDialog(final String toastId, String text) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        
        DialogInterface.OnClickListener onClickButton = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (PhoneassistClient.isInitialized()) {
                    // Only the positive button forwards the toast id, and only when the client
                    // singleton exists. A cancel leaves the client unaware of the dialog.
                    PhoneassistClient.getInstance().actionConfirmed(toastId);
                }
                ActionConfirmDialog.this.finish();
            }
        };
        
        b.setPositiveButton(android.R.string.ok, onClickButton);
        b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActionConfirmDialog.this.finish();
            }
        });
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ActionConfirmDialog.this.finish();
            }
        });

        b.setMessage(text);
        AlertDialog dialog = b.create();
        dialog.show();
    }
    
    /**
     * Sets FLAG_ACTIVITY_NEW_TASK because the given context need not be an activity. The extra
     * keys must match the ones onCreate reads. Launch failures are printed and swallowed, so the
     * caller is not told whether the dialog appeared.
     */
    public static void startActivity(final Context context, final String toastId, final String confirmText) {
        final Intent intent = new Intent();
        intent.setClass(context, ActionConfirmDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.daltedex.sdk.phoneassist.EXTRA_ACTION_CONFIRM_TEXT", confirmText);
        intent.putExtra("com.daltedex.sdk.phoneassist.EXTRA_TOAST_ID", toastId);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if (TLog.DBG) {
                TLog.e(TAG, "start ActionConfirmDialog Exception");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before any content is added to the window, so this has
        // to run before the dialog is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final Intent intent = getIntent();
        final String text = intent.getStringExtra("com.daltedex.sdk.phoneassist.EXTRA_ACTION_CONFIRM_TEXT");
        // Without confirmation text there is nothing to show, so the activity closes at once and
        // no confirmation can be sent.
        if (!TextUtils.isEmpty(text)) {
            final String toastId = intent.getStringExtra("com.daltedex.sdk.phoneassist.EXTRA_TOAST_ID");
            showDialog(toastId, text);
        } else {
            finish();
        }
    }
}
