/*
 * Stand-in for the vendor's user-agreement dialog, built as an AlertDialog: the content's title
 * and message with an agree and a decline button. The listener hears 1 for agree and 0 for
 * decline or cancel; one dialog shows at a time.
 */
package com.htc.lib1.useragree;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class HtcUserAgreeDialog {

    private static AlertDialog sDialog;

    public static boolean isShowing() {
        return sDialog != null && sDialog.isShowing();
    }

    public static void launchUserAgreeDialog(Context context, final OnUserClickListener listener,
            UserAgreeContent content) {
        final int[] which = { 0 };
        sDialog = new AlertDialog.Builder(context)
                .setTitle(content.title)
                .setMessage(content.message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        which[0] = 1;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sDialog = null;
                        listener.onUserClick(which[0]);
                    }
                })
                .create();
        sDialog.show();
    }
}
