/*
 * Shows a title made of two single-line marquee text lines, with the secondary line moved up so it
 * overlaps the bottom tenth of the primary. The constructor builds and adds both views, and the
 * setters change their text. onMeasure reserves the combined height minus the overlap. onLayout
 * repositions the secondary line after RelativeLayout has placed both children.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contactssub.R;

public class HtcContactDialogTitle extends RelativeLayout {

    TextView mPrimaryTextView = null;
    TextView mSecondaryTextView = null;

    public HtcContactDialogTitle(Context context) {
        super(context);

        // With a null context no child views are made, and the setters and both overrides then do
        // nothing.
        if (context != null) {
            setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            mPrimaryTextView = new TextView(context);
            mSecondaryTextView = new TextView(context);

            mPrimaryTextView.setTextAppearance(context, R.style.fixed_title_primary_m);
            mPrimaryTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mPrimaryTextView.setSingleLine(true);
            mPrimaryTextView.setMaxLines(1);
            mPrimaryTextView.setHorizontalFadingEdgeEnabled(true);

            mSecondaryTextView.setTextAppearance(context, R.style.fixed_title_secondary_m);
            mSecondaryTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mSecondaryTextView.setSingleLine(true);
            mSecondaryTextView.setMaxLines(1);
            mSecondaryTextView.setHorizontalFadingEdgeEnabled(true);

            // The -1 stays when no resources are available; only a positive size becomes the left
            // padding.
            int padding = -1;
            Resources res = context.getResources();
            if (res != null) {
                padding = res.getDimensionPixelSize(R.dimen.margin_l);
            }
            if (padding > 0)
                this.setPadding(padding, 0, 0, 0);

            addView(mPrimaryTextView);
            addView(mSecondaryTextView);
        }

    }

    public void setPrimaryText(String str) {
        if (mPrimaryTextView != null) {
            mPrimaryTextView.setText(str);
        }
    }

    public void setSecondaryText(String str) {
        if (mSecondaryTextView != null) {
            mSecondaryTextView.setText(str);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mPrimaryTextView != null && mSecondaryTextView != null) {
            // These heights come from the previous measure pass, because super.onMeasure runs
            // afterwards; on the first pass both are 0, so no minimum is set.
            int primaryH = mPrimaryTextView.getMeasuredHeight();
            int secondaryH = mSecondaryTextView.getMeasuredHeight();

            // The secondary textview overlaps the bottom 10% of the primary one,
            // so the minimum height is reduced by that overlap.
            int h = (int)(primaryH + secondaryH - primaryH * 0.1);
            // Example: a primary of 40 px and a secondary of 30 px give 40 + 30 - 4 = 66.
            if (h > 0) {
                setMinimumHeight(h);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mPrimaryTextView != null && mSecondaryTextView != null) {
            int primaryH = mPrimaryTextView.getMeasuredHeight();
            int secondaryOffset = (int) (primaryH * 0.1);

            int primaryBottom = mPrimaryTextView.getBottom();
            int secondaryLeft = mSecondaryTextView.getLeft();
            // Example: a primary bottom of 40 and a height of 40 give an offset of 4, so the
            // secondary starts at 36.
            int secondaryTop = primaryBottom - secondaryOffset;
            int secondaryRight = secondaryLeft + mSecondaryTextView.getMeasuredWidth();
            int secondaryBottom = secondaryTop + mSecondaryTextView.getMeasuredHeight();

            // Make secondary textview layout from primary bottom to its own bottom part.
            mSecondaryTextView.layout(secondaryLeft, secondaryTop, secondaryRight, secondaryBottom);
        }
    }
}
