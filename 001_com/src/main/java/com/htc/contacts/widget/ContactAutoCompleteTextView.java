package com.htc.contacts.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;

/** The text field of a contact's editor rows; hands the input method's private commands to a listener. */
public class ContactAutoCompleteTextView extends HtcAutoCompleteTextView {
    private onPrivateIMECommandListener mListener;
    private int mMode;

    /** Told of a private command from the input method, e.g. a reading it offers for the text. */
    public interface onPrivateIMECommandListener {
        void onPrivateIMECommand(String action, Bundle data);
    }

    public ContactAutoCompleteTextView(Context context) {
        super(context);
    }

    public ContactAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The kind of row the field stands in; 0 is a labeled text row. */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void registOnPrivateIMECommandListener(onPrivateIMECommandListener listener) {
        mListener = listener;
    }

    public void unregistOnPrivateIMECommandListener() {
        mListener = null;
    }

    @Override
    public boolean onPrivateIMECommand(String action, Bundle data) {
        if (mListener != null) {
            mListener.onPrivateIMECommand(action, data);
            return true;
        }
        return super.onPrivateIMECommand(action, data);
    }
}
