/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.app;

import android.app.Activity;
import android.os.Bundle;

import com.htc.lib1.cc.widget.HtcAlertDialog;

/**
 * An activity that is an alert: the subclass fills mAlertParams in onCreate and calls setupAlert,
 * which shows the alert; the activity finishes when the alert goes.
 */
public class HtcAlertActivity extends Activity {
    protected HtcAlertController.AlertParams mAlertParams;
    private HtcAlertDialog mAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlertParams = new HtcAlertController.AlertParams(this);
    }

    protected void setupAlert() {
        mAlert = mAlertParams.toBuilder().create();
        mAlert.setOnDismissListener(d -> {
            if (!isFinishing()) {
                finish();
            }
        });
        mAlert.show();
    }

    @Override
    protected void onDestroy() {
        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
        }
        super.onDestroy();
    }
}
