/*
 * Optionally puts one non-selectable sub-header row at position 0, in front of the cursor rows.
 * When isShowSubHeader is true, the count grows by one, and item, view and enabled lookups shift
 * the position down by one before reaching the cursor adapter. When it is false, every call passes
 * straight through. isShowSubHeader is asked afresh on each call, so its answer must not change
 * between getCount and the getView calls that follow.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

public abstract class HtcSubHeaderResourceCursorAdapter extends HtcResourceCursorAdapter {
    public HtcSubHeaderResourceCursorAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }

    public HtcSubHeaderResourceCursorAdapter(Context context, int layout, Cursor c,
            boolean autoRequery) {
        super(context, layout, c, autoRequery);
    }

    public HtcSubHeaderResourceCursorAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // A visible header is a disabled row, so not all items are enabled.
        return (true == isShowSubHeader()) ? false : super.areAllItemsEnabled();
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        if (true == isShowSubHeader()) {
            ++count;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        return (true == isShowSubHeader()) ? super.getItem(position - 1)
                : super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return (true == isShowSubHeader()) ? ((position == 0) ? 0 : super.getItemId(position - 1))
                : super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return (true == isShowSubHeader()) ? ((position == 0) ? getSubHeaderItemType() : getContentItemType())
                : getContentItemType();
    }

    public interface ItemViewType {
        // Define values beyond the default set provided by BaseAdapter.
        public static final int TYPE_CONTENT = 0;
        public static final int TYPE_SUB_HEADER = 1;
    }

    protected int getSubHeaderItemType() {
        return ItemViewType.TYPE_SUB_HEADER;
    }

    protected int getContentItemType() {
        return ItemViewType.TYPE_CONTENT;
    }

    /**
     * Decides, on each call, whether the header row exists.
     */
    public abstract boolean isShowSubHeader();

    protected abstract View getSubHeaderView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example with the header shown: position 0 comes from getSubHeaderView, and position 3 is
        // bound from cursor row 2.
        return (true == isShowSubHeader()) ? ((position == 0) ? getSubHeaderView(position, convertView, parent) : super.getView(position-1, convertView, parent))
                : super.getView(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        return (true == isShowSubHeader()) ? ((position == 0) ? false : super.isEnabled(position-1))
                : super.isEnabled(position);
    }

    @Override
    public int getViewTypeCount() {
        // Counts the header's type even when no header is shown, so the header view type always
        // has a slot.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){
        if (true == isShowSubHeader() && position == 0) {
            return getSubHeaderView(position, convertView, parent);
        }
        position = (true == isShowSubHeader()) ? position-1 : position;
        return super.getDropDownView(position, convertView, parent);
    }
}
