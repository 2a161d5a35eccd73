/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** A list item component holding a contact's photo badge. */
public class HtcListItemQuickContactBadge extends FrameLayout {
    private static final int PHOTO_DP = 56;
    /** Size of the badge in pixels. */
    protected int mComponentWidth;
    protected int mComponentHeight;
    private final QuickContactBadge mBadge;

    public HtcListItemQuickContactBadge(Context context) {
        this(context, null);
    }

    public HtcListItemQuickContactBadge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcListItemQuickContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mComponentWidth = mComponentHeight = (int) (PHOTO_DP * context.getResources().getDisplayMetrics().density);
        mBadge = new QuickContactBadge(context);
        mBadge.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mBadge, new LayoutParams(mComponentWidth, mComponentHeight));
    }

    public QuickContactBadge getBadge() {
        return mBadge;
    }

    /** Shows the photo in a circle (true) or as a square. */
    public void enableRoundSize(boolean round) {
        mBadge.setOutlineProvider(round ? new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(android.view.View view, android.graphics.Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        } : android.view.ViewOutlineProvider.BACKGROUND);
        mBadge.setClipToOutline(round);
    }
}
