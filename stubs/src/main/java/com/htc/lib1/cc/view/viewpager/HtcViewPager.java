/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** Shows one page of its adapter at a time; a horizontal fling or setCurrentItem turns to another page. */
public class HtcViewPager extends FrameLayout {
    /** Told when the pager turns to a page. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private HtcPagerAdapter mAdapter;
    private int mCurrentItem;
    private int mShownItem = -1;
    private OnPageChangeListener mListener;
    private final List<Runnable> mDataSetListeners = new ArrayList<Runnable>();
    private final GestureDetector mFlingDetector;

    public HtcViewPager(Context context) {
        this(context, null);
    }

    public HtcViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        mFlingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                int next = mCurrentItem + (velocityX < 0 ? 1 : -1);
                if (mAdapter == null || next < 0 || next >= mAdapter.getCount()) {
                    return false;
                }
                setCurrentItem(next);
                return true;
            }
        });
    }

    public void setAdapter(HtcPagerAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = 0;
        mShownItem = -1;
        if (adapter != null) {
            adapter.attach(this);
            dataSetChanged();
        }
    }

    public HtcPagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || item < 0 || item >= mAdapter.getCount()) {
            return;
        }
        mCurrentItem = item;
        showCurrent();
        for (Runnable r : new ArrayList<Runnable>(mDataSetListeners)) {
            r.run();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Runs the given action whenever the pages or the current page change (the tab bar follows them so). */
    public void addOnPagesChangedAction(Runnable action) {
        mDataSetListeners.add(action);
    }

    void dataSetChanged() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        if (count > 0) {
            showCurrent();
        }
        for (Runnable r : new ArrayList<Runnable>(mDataSetListeners)) {
            r.run();
        }
    }

    /** Shows the current page again (after its page was stopped, say). */
    public void showCurrent() {
        // as a view pager does, the pages are made once the pager is on screen
        if (mAdapter == null || mAdapter.getCount() == 0 || !isAttachedToWindow()) {
            return;
        }
        int old = mShownItem;
        mShownItem = mCurrentItem;
        mAdapter.showPage(this, old, mCurrentItem);
        if (old != mCurrentItem && mListener != null) {
            mListener.onPageSelected(mCurrentItem);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showCurrent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mFlingDetector.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mFlingDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
