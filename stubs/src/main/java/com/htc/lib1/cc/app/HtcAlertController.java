/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.app;

import android.content.Context;
import android.content.DialogInterface;

import com.htc.lib1.cc.widget.HtcAlertDialog;

/** Holds what an alert shows (AlertParams) for an HtcAlertActivity. */
public class HtcAlertController {
    /** The title, message, items and buttons of an alert. */
    public static class AlertParams {
        public final Context mContext;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public boolean mCancelable;
        public DialogInterface.OnCancelListener mOnCancelListener;
        public CharSequence[] mItems;
        public boolean mIsMultiChoice;

        public AlertParams(Context context) {
            mContext = context;
        }

        /** Builds the alert that these params describe. */
        HtcAlertDialog.Builder toBuilder() {
            HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(mContext)
                    .setTitle(mTitle)
                    .setMessage(mMessage)
                    .setPositiveButton(mPositiveButtonText, mPositiveButtonListener)
                    .setNegativeButton(mNegativeButtonText, mNegativeButtonListener)
                    .setCancelable(mCancelable)
                    .setOnCancelListener(mOnCancelListener);
            if (mItems != null) {
                if (mIsMultiChoice) {
                    b.setMultiChoiceItems(mItems, null, null);
                } else {
                    b.setItems(mItems, null);
                }
            }
            return b;
        }
    }
}
