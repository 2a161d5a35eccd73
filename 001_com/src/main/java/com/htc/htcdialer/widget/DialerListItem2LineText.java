/*
 * Two-line list item that exposes the superclass's text views directly and aligns both to start or
 * end according to layout direction. Every constructor applies the alignment right after the
 * superclass constructor.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcListItem2LineText;

public class DialerListItem2LineText extends HtcListItem2LineText {
    public DialerListItem2LineText(Context context) {
        super(context);
        alignTextAlignment();
    }
    public DialerListItem2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
        alignTextAlignment();
    }
    public DialerListItem2LineText(Context context, int listItemPannelStyle) {
        super(context, listItemPannelStyle);
        alignTextAlignment();
    }

    @Override
    public TextView getPrimaryTextView() {
        // Index 0 of the inherited mText array is the primary line and index 1 is the secondary
        // line.
        return mText[0];
    }

    @Override
    public TextView getSecondaryTextView() {
        return mText[1];
    }

    /**
     * Needs mText populated by the superclass constructor. Each text view is checked on its own:
     * an RTL view aligns to VIEW_END and any other to VIEW_START.
     */
    private void alignTextAlignment() {
        TextView tv = mText[0];
        if (tv.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        } else {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        tv = mText[1];
        if (tv.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        } else {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }
}
