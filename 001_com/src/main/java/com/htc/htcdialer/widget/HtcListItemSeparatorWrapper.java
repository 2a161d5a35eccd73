/*
 * A list item separator that takes no layout space while hidden: measuring reports zero size when
 * the view is GONE and otherwise uses the base separator's own measuring.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.view.View;

import com.htc.lib1.cc.widget.HtcListItemSeparator;

public class HtcListItemSeparatorWrapper extends HtcListItemSeparator {

    public HtcListItemSeparatorWrapper(Context context) {
        super(context);
    }

    public HtcListItemSeparatorWrapper(Context context, int listItemType, int separatorType) {
        super(context, listItemType, separatorType);
    }

    public HtcListItemSeparatorWrapper(Context context, int separatorType) {
        super(context, separatorType);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the measured dimension directly meets the measure contract without running the
        // base measure, so a GONE separator never reserves room.
        if (getVisibility() == View.GONE)
            setMeasuredDimension(0, 0);
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
