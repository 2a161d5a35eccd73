/*
 * Shows a dialog with the device's head and body SAR values, read from a system property as a pair
 * of comma-separated values. If the generic property does not hold exactly two values, a second
 * property whose name ends with the carrier id is tried. When neither gives two values, the
 * activity finishes at once without showing anything. Otherwise both the OK button and cancelling
 * the dialog end the activity.
 */
package com.htc.htcdialer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.htc.htcdialer.util.AndroidUndocumentedAPIs;
import com.htc.htcdialer.widget.ThemeActivity;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class SarInfoActivity extends ThemeActivity {
    private static final String TAG = "SarInfoActivity";
    private static boolean DBG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private static String  sar_title      = "SAR value";
    private static String  sar_info_format  = "%s W/Kg@1g (head)\n%s W/Kg@1g (body)";
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        String sarinfo = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ro.ril.sarinfo", "");
        // The property must hold exactly two comma-separated values; "1.2" or "1,2,3" fail the
        // check below and trigger the carrier-specific lookup.
        String[] values = sarinfo.split(",");
        if (values.length != 2) {
            String cid = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ro.cid", "");
            sarinfo =  AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ro.ril.sarinfo." + cid, "");
            values = sarinfo.split(",");
        }
        if (values.length == 2) {
            // Touching outside the window also closes the activity, along with the OK and cancel
            // paths below.
            setFinishOnTouchOutside(true);
            HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
            builder.setTitle(sar_title);
            // For a property of "1.2,0.8" the message becomes "1.2 W/Kg@1g (head)" and "0.8
            // W/Kg@1g (body)" on two lines.
            builder.setMessage(String.format(sar_info_format, values[0], values[1]));
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(R.string.dialog_button_ok),
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                               // finish() is called only if the activity is not already finishing.
                               if (!isFinishing()) {
                                   finish();
                               }
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    });
            builder.show();
        } else  {
            finish();
        }
    }

    private void log(String msg) {
        if (DBG) Log.d(TAG, msg);
    }
}
