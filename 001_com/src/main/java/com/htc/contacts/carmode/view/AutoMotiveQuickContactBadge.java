/*
 * Shows a contact photo badge in list items at a fixed square size chosen by the caller, not one
 * derived from the parent's measure specs. Each constructor resets the badge to its default image
 * and removes its overlay. The size then drives both measuring and layout.
 */
package com.htc.contacts.carmode.view;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;

public class AutoMotiveQuickContactBadge extends HtcListItemQuickContactBadge {
    private int offset;

    public AutoMotiveQuickContactBadge(Context context) {
        super(context);
        offset = context.getResources().getDimensionPixelOffset(R.dimen.htc_list_item_photo_frame_diameter);
        getBadge().setImageToDefault();
        getBadge().setOverlay(null);
    }

    public AutoMotiveQuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        offset = context.getResources().getDimensionPixelOffset(R.dimen.htc_list_item_photo_frame_diameter);
        getBadge().setImageToDefault();
        getBadge().setOverlay(null);
    }

    public AutoMotiveQuickContactBadge(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        offset = context.getResources().getDimensionPixelOffset(R.dimen.htc_list_item_photo_frame_diameter);
        getBadge().setImageToDefault();
        getBadge().setOverlay(null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The badge is placed at the top-left corner and given the stored size; the l, t, r and b
        // bounds from the parent are ignored.
        getBadge().layout(0, 0, mComponentWidth, mComponentHeight);
    }

    public void setPhotoSize(int size) {
        // Width and height are set to the same value, so the badge is always square. The new size
        // takes effect only on the next measure and layout pass.
        mComponentWidth = size;
        mComponentHeight = size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(getBadge(), widthMeasureSpec, heightMeasureSpec);
        // The child is measured with the parent's specs, but this view always reports the stored
        // size.
        setMeasuredDimension(mComponentWidth, mComponentHeight);
    }
}
