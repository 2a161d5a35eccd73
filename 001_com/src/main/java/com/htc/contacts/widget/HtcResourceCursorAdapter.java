/*
 * Adds a flag that is true only while swapCursor runs. Code reached from the change notification
 * that the swap sends can use it to tell that notification apart from others.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.database.Cursor;
import android.widget.ResourceCursorAdapter;

/**
 * Cursor adapter that records whether a change notification comes from swapCursor().
 */
public abstract class HtcResourceCursorAdapter extends ResourceCursorAdapter {

    protected Context mContext = null;

    public HtcResourceCursorAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c);
        mContext = context;
    }

    public HtcResourceCursorAdapter(Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
        mContext = context;
    }

    public HtcResourceCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
        mContext = context;
    }

    private boolean mIsNotifyBySwapCursor = false;

    public boolean getIsNofityBySwapCursor() {
        return mIsNotifyBySwapCursor;
    }

    public Cursor swapCursor(Cursor c) {
        // Set before the superclass swap, which notifies observers, and cleared after it. Checks
        // made during those callbacks see true; checks made afterwards see false.
        mIsNotifyBySwapCursor = true;
        Cursor result = super.swapCursor(c);
        mIsNotifyBySwapCursor = false;
        return result;
    }
}
