/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A list whose rows are moved by dragging their dragger view; the drop listener is told where a row went. */
public class HtcReorderListView extends HtcListView {
    /** Told that the row at from was dropped at to. */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    private int mDraggerId;
    private int mDragFrom = INVALID_POSITION;

    public HtcReorderListView(Context context) {
        super(context);
    }

    public HtcReorderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcReorderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    /** The id of the view in each row that starts a drag. */
    public void setDraggerId(int id) {
        mDraggerId = id;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null) {
            int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
            View row = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
            View dragger = row == null ? null : row.findViewById(mDraggerId);
            if (dragger != null) {
                Rect r = new Rect();
                dragger.getHitRect(r);
                if (r.contains((int) ev.getX() - row.getLeft(), (int) ev.getY() - row.getTop())) {
                    mDragFrom = pos;
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            int from = mDragFrom;
            mDragFrom = INVALID_POSITION;
            if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && mDropListener != null) {
                mDropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
            }
        }
        return true;
    }
}
