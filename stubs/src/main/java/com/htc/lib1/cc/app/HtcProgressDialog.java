/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.app;

import android.app.ProgressDialog;
import android.content.Context;

/** A ProgressDialog; show() builds, shows and returns one. */
public class HtcProgressDialog extends ProgressDialog {
    public HtcProgressDialog(Context context) {
        super(context);
    }

    public static HtcProgressDialog show(Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false, false);
    }

    public static HtcProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        HtcProgressDialog dialog = new HtcProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
