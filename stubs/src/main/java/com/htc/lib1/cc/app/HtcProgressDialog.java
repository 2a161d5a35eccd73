/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A ProgressDialog; show() builds, shows and returns one. */
public class HtcProgressDialog extends ProgressDialog {
    public HtcProgressDialog(Context context) {
        super(context);
    }

    public HtcProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static HtcProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false, false, null);
    }

    public static HtcProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static HtcProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        HtcProgressDialog dialog = new HtcProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
