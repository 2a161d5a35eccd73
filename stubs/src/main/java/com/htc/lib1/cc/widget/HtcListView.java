/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that shows its adapter's rows, asks a divider controller which divider each row takes,
 * and runs a delete step for the positions handed to setDelPositionsList, telling its listener.
 */
public class HtcListView extends ListView {
    /** Told as the rows marked for deletion go. */
    public interface DeleteAnimationListener {
        void onAnimationStart();

        void onAnimationUpdate();

        void onAnimationEnd();
    }

    private DeleteAnimationListener mDeleteListener;
    private IDividerController mDividerController;
    private final List<Integer> mDelPositions = new ArrayList<Integer>();

    public HtcListView(Context context) {
        super(context);
    }

    public HtcListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Turns the list's layout animation off (false) for the given kind of animation. */
    public void enableAnimation(int type, boolean enable) {
        if (!enable) {
            setLayoutAnimation(null);
        }
    }

    public void setDividerController(IDividerController controller) {
        mDividerController = controller;
        invalidateViews();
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
