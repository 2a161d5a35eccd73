/*
 * Wraps an InsertNewListAdapterInterface through InsertNewListAdapter and adds a flag for whether
 * added items are separable. The flag starts true and can be set at construction or at any time
 * afterward, while building the views is left wholly to the parent.
 */
package com.htc.contacts.widget;

import android.view.View;
import android.view.ViewGroup;

public class SeparatorControlInsertNewListAdapter extends InsertNewListAdapter {
    protected boolean mEnableAddItemSeparable = true;//default all items are separable

    public SeparatorControlInsertNewListAdapter(InsertNewListAdapterInterface adapter) {
        super(adapter);
    }

    public SeparatorControlInsertNewListAdapter(InsertNewListAdapterInterface adapter, boolean showInsertNewView) {
        super(adapter,showInsertNewView);
    }

    /**
     * Same as the two-argument constructor, then replaces the default-true separable flag with the
     * given value.
     */
    public SeparatorControlInsertNewListAdapter(InsertNewListAdapterInterface adapter, boolean showInsertNewView, boolean enableAddItemSeparable ){
    	super(adapter,showInsertNewView);
    	mEnableAddItemSeparable = enableAddItemSeparable;
    }

    public void enableAddItemSeparable(boolean enable) {
    		mEnableAddItemSeparable = enable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

}
