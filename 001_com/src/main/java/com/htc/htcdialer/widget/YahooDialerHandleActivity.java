/*
 * Handles an intent with the HANDLE_CHARS_OR_CALL action and an input_code string extra. If
 * SpecialCharSequenceMgr handles the code, the activity stays open until the next user
 * interaction. Otherwise it places a privileged call to the code as a tel: number and finishes.
 * Any other intent, or one without the extra, finishes the activity at once.
 */
package com.htc.htcdialer.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class YahooDialerHandleActivity extends Activity {
    /*Yahoo IME*/
    private static final String ACTION_YAHOO_DIALER = "com.htc.intent.action.HANDLE_CHARS_OR_CALL";
    private static final String EXTRA_CODE = "input_code";

    private static final String TAG = "YahooDialerHandleActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            // The action must match exactly; a null or different action skips to finish().
            if ((action != null) && (action.equals(ACTION_YAHOO_DIALER))) {
                String extra_code = intent.getStringExtra(EXTRA_CODE);
                if (extra_code != null) {
                    // Returns early only when the special sequence was handled, which keeps the
                    // activity open.
                    if (processExtraCall(this, extra_code)) {
                        return;
                    }
                }
            }
        }

        finish();

    }

    @Override
    public void onUserInteraction() {
        // Any touch or key press closes the activity that was kept open after a handled sequence.
        finish();

    }

    private boolean processExtraCall(Context context, String code) {
        boolean callHandled = false;
        // A null context or an empty code returns false, so onCreate finishes without placing a
        // call.
        if ((context == null) || TextUtils.isEmpty(code)) {
            return callHandled;
        }
        if (SpecialCharSequenceMgr.handleChars(context, code, context.getResources())) {
            callHandled = true;
            Log.d(TAG, "handleChars");
        } else {
            // The code becomes the tel: URI of a CALL_PRIVILEGED intent; FLAG_ACTIVITY_NEW_TASK
            // starts the call in its own task.
            Intent intentcall = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", code, null));
            intentcall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intentcall);
            // It returns false after starting a call, so onCreate still finishes this activity.
            callHandled = false;
            Log.d(TAG, "fireCalls");

        }
        return callHandled;
    }

}
