/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that shows its adapter's rows, asks a divider controller which divider goes under each
 * row (0 none, 1 across the row, 2 inset past the row's icon), and runs a delete step for the
 * positions handed to setDelPositionsList, telling its listener.
 */
public class HtcListView extends ListView {
    /** Told as the rows marked for deletion go. */
    public interface DeleteAnimationListener {
        void onAnimationStart();

        void onAnimationUpdate();

        void onAnimationEnd();
    }

    private DeleteAnimationListener mDeleteListener;
    private static final int INSET_DP = 72;
    private IDividerController mDividerController;
    private final Paint mDividerPaint = new Paint();
    private final List<Integer> mDelPositions = new ArrayList<Integer>();

    public HtcListView(Context context) {
        this(context, null);
    }

    public HtcListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public HtcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDividerPaint.setColor(Color.LTGRAY);
    }

    /** Turns the list's layout animation off (false) for the given kind of animation. */
    public void enableAnimation(int type, boolean enable) {
        if (!enable) {
            setLayoutAnimation(null);
        }
    }

    public void setDividerController(IDividerController controller) {
        mDividerController = controller;
        if (controller != null) {
            setDivider(null);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDividerController == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount() - 1; i++) {
            int type = mDividerController.getDividerType(getFirstVisiblePosition() + i);
            if (type == 1 || type == 2) {
                View row = getChildAt(i);
                canvas.drawRect(type == 2 ? INSET_DP * density : 0, row.getBottom() - density, getWidth(), row.getBottom(),
                        mDividerPaint);
            }
        }
    }

    public void setDeleteAnimationListener(DeleteAnimationListener listener) {
        mDeleteListener = listener;
    }

    /** Marks rows as being deleted; the listener is told at the next layout, when the adapter no longer shows them. */
    public void setDelPositionsList(ArrayList<Integer> positions) {
        mDelPositions.clear();
        if (positions != null) {
            mDelPositions.addAll(positions);
        }
        requestLayout();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (!mDelPositions.isEmpty()) {
            mDelPositions.clear();
            final DeleteAnimationListener l = mDeleteListener;
            if (l != null) {
                post(() -> {
                    l.onAnimationStart();
                    l.onAnimationUpdate();
                    l.onAnimationEnd();
                });
            }
        }
    }
}
