/*
 * Handles user actions on phone-assist notifications and forwards them to the PhoneassistClient
 * singleton using the toast id carried in the intent. Dismissing and closing both cancel the
 * notification and close the toast, while a click passes the id to clickToast. Nothing happens
 * until the client is initialized.
 */
package com.daltedex.smartdialer.phoneassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PhoneassistClient.isInitialized()) {
            final String action = intent.getAction();
            // The toast id is read from an extra and can be null if the sender left it out. It is
            // passed on unchanged.
            final String toastId = intent.getStringExtra("com.daltedex.sdk.phoneassist.EXTRA_TOAST_ID");
            if ("com.daltedex.sdk.phoneassist.ACTION_DELETE_NOTIFICATION".equals(action)) {
                PhoneassistClient.getInstance().cancelShowNotification(toastId);
                PhoneassistClient.getInstance().closeToast(toastId);
            } else if ("com.daltedex.sdk.phoneassist.ACTION_CLICK_NOTIFICATION".equals(action)) {
                PhoneassistClient.getInstance().clickToast(toastId);
            } else if ("com.daltedex.sdk.phoneassist.ACTION_CLOSE_NOTIFICATION".equals(action)) {
                PhoneassistClient.getInstance().cancelShowNotification(toastId);
                PhoneassistClient.getInstance().closeToast(toastId);
            }
        }
    }

}
