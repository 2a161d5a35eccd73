/*
 * List view that passes its filter text straight to the adapter's Filter when the adapter is
 * Filterable; null text and adapters that are not Filterable are ignored.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Filter;
import android.widget.Filterable;

import com.htc.lib1.cc.widget.HtcListView;

public class HtcContactListView extends HtcListView {

    public HtcContactListView(Context context) {
        super(context);
        init(context);
    }

    public HtcContactListView(Context context, AttributeSet attrs){
        // Uses the platform list view style as the default attribute.
        super(context, attrs, android.R.attr.listViewStyle);
        init(context);
    }

    public HtcContactListView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

    }

    @Override
    public void setFilterText(String filterText) {
        if (filterText != null) {
            if (getAdapter() instanceof Filterable) {
                Filter f = ((Filterable) getAdapter()).getFilter();
                // The base list's own text filter is not used.
                f.filter(filterText);
            }
        }
    }



}
