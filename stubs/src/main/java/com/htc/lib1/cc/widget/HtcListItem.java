/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** A list row: its components (photo, texts, stamp, buttons) laid out side by side. */
public class HtcListItem extends LinearLayout implements IHtcListItemAutoMotiveControl {
    private static final int MIN_HEIGHT_DP = 64;
    private final android.graphics.Paint mColorBarPaint = new android.graphics.Paint();
    private boolean mColorBarEnabled;

    public HtcListItem(Context context) {
        this(context, null);
    }

    public HtcListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** A row in the given style mode (0 light, others dark); the stand-in draws both alike. */
    public HtcListItem(Context context, int mode) {
        this(context, null, 0);
    }

    public HtcListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (MIN_HEIGHT_DP * density));
        int pad = (int) (8 * density);
        setPadding(pad, 0, pad, 0);
        // A button that a negative margin widens into this padding shows whole.
        setClipToPadding(false);
        setWillNotDraw(false);
    }

    /** Components whose callers set them frame layout params once added take the row's own. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!checkLayoutParams(child.getLayoutParams())) {
                child.setLayoutParams(generateLayoutParams(child.getLayoutParams()));
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Draws a thin bar of colour at the start of the row. */
    public void setColorBarEnabled(boolean enabled) {
        mColorBarEnabled = enabled;
        invalidate();
    }

    public void setColorBarStyle(int color, boolean dark, boolean enabled) {
        mColorBarPaint.setColor(dark ? Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2) : color);
        setColorBarEnabled(enabled);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (mColorBarEnabled) {
            canvas.drawRect(0, 0, 4 * getResources().getDisplayMetrics().density, getHeight(), mColorBarPaint);
        }
    }

    /** Centres the first component vertically (true) or aligns it to the top. */
    public void setFirstComponentAlign(boolean center) {
        alignChild(firstComponent(), center);
    }

    /** Centres the last component vertically (true) or aligns it to the top. */
    public void setLastComponentAlign(boolean center) {
        alignChild(getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null, center);
    }

    private View firstComponent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void alignChild(View child, boolean center) {
        if (child != null && child.getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) child.getLayoutParams()).gravity = center ? Gravity.CENTER_VERTICAL : Gravity.TOP;
            child.requestLayout();
        }
    }

    public void setVerticalDividerEnabled(boolean enabled) {
        setShowDividers(enabled ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
    }

    @Override
    public void setAutoMotiveMode(boolean enable) {
        setAutoMotiveMode(enable, true);
    }

    /** Car mode makes the row taller; with applyToChildren its components switch too. */
    public void setAutoMotiveMode(boolean enable, boolean applyToChildren) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) ((enable ? 88 : MIN_HEIGHT_DP) * density));
        if (!applyToChildren) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof IHtcListItemAutoMotiveControl) {
                ((IHtcListItemAutoMotiveControl) getChildAt(i)).setAutoMotiveMode(enable);
            }
        }
    }
}
