/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/** A text field with suggestions that also reports selection changes and context-menu actions. */
public class HtcAutoCompleteTextView extends AutoCompleteTextView {
    /** Told when the selection moves and when a context-menu action (cut, copy, paste) runs. */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);

        void onTextContextMenuItem(int id);
    }

    private OnSelectionChangedListener mSelectionListener;

    public HtcAutoCompleteTextView(Context context) {
        super(context);
    }

    public HtcAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mSelectionListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean handled = super.onTextContextMenuItem(id);
        if (mSelectionListener != null) {
            mSelectionListener.onTextContextMenuItem(id);
        }
        return handled;
    }
}
