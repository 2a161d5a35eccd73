/*
 * Turns a shortcut launch carrying a "present_id" extra into a click on that id through
 * PhoneassistManager, then closes at once. When the manager is not working, it broadcasts a start
 * request and retries the click after a delay. An empty or absent id leads straight to finish().
 */
package com.daltedex.phoneassist.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.daltedex.phoneassist.sdk.PhoneassistManager;

/**
 *
 * activity to handle short cut action
 */
public class ShortcutActionHandler extends Activity {
    /**
     * Shows a short notice instead of clicking when the manager reports no toast for this id.
     */
    private void performClick(String presentId) {
        if (!PhoneassistManager.isToastExists(presentId)) {
            Toast.makeText(this, "No action, remove me!", Toast.LENGTH_SHORT).show();
        } else {
            PhoneassistManager.clicked(presentId);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String presentId = getIntent().getStringExtra("present_id");
        if (!TextUtils.isEmpty(presentId)) {
            if (!PhoneassistManager.isWorking()) {
                Intent startIntent = new Intent();
                startIntent.setAction("com.daltedex.phoneassist.action.START_WORK");
                // Restricting the broadcast to this package means only this app's receivers get
                // the start request.
                startIntent.setPackage(getPackageName());
                sendBroadcast(startIntent);
                // give the service time to start before clicking
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again after 3000 ms; if the manager still is not working, the
                        // click is dropped.
                        if (PhoneassistManager.isWorking()) {
                            performClick(presentId);
                        }
                    }
                }, 3000);
            } else {
                performClick(presentId);
            }
        }
        // Runs right away, so the delayed click fires after the activity has finished.
        finish();
    }
}
