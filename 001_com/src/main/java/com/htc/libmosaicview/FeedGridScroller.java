/*
 * Animates snapping scrolls for an AbsListView of feed rows, so that a fling or a release ends
 * with a row aligned near the top. beginSnap picks a direction and an action from the fling
 * velocity, or from the first child's offset when the velocity is zero. Each action becomes either
 * a target adapter position or a pixel distance, and startSnapDistance starts an OverScroller for
 * it. run is reposted every animation frame and turns scroller progress into scrollListBy calls;
 * when the scroller finishes, checkAlignAtEnd adds a final correction and endSnap clears the
 * shared state. Scroll-state changes are reported to the proxy: FLING when an animation starts,
 * IDLE when one is cancelled or when there is nothing to do.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.OverScroller;

import com.htc.libfeedframework.util.Logger;

/**
 * Posts itself with postOnAnimation, so at most one snap runs per list: every new snap goes
 * through cancelTask, which removes the pending callback first.
 */
class FeedGridScroller implements Runnable
{
    private final static String LOG_TAG = FeedGridScroller.class.getSimpleName();

    static final int SNAP_ACTION_ONE_ROW = 0;
    static final int SNAP_ACTION_ONE_PAGE = 1;
    static final int SNAP_ACTION_MULTI_PAGE = 2;
    static final int SNAP_ACTION_LONG_DISTANCE = 3;

    private static final int NO_DIRECTION = 0;
    private static final int SNAP_UP = -1;
    private static final int SNAP_DOWN = 1;
    /**
     * Set by beginSnap and read by the row, page and multi-page actions and by checkAlignAtEnd
     * after the animation; resetSnapInfo puts it back to NO_DIRECTION.
     */
    private int m_nSnapDirection = NO_DIRECTION;

    // Scales the fling velocity before the snap action is chosen.
    private static final float VELOITY_SCALE = 0.75F;

    private AbsListView m_ListView;
    /**
     * Used only to shorten the computed duration in getDuration; it does not change the distance
     * travelled.
     */
    private float m_fSnapVelocity = 0.0F;

    /**
     * These defaults are replaced in the constructor by SNAP_SPEED_FACTORS times the screen
     * density, for example 1000, 3333.34 and 5333.34 at density 2.
     */
    private float mSnapSpeedBoundary1 = 1500;
    private float mSnapSpeedBoundary2 = 5000;
    private float mSnapSpeedBoundary3 = 8000;
    private int mMultiplePages = 2;
    private int mLongDistance = 6;
    /**
     * Read from a resource as a percentage, so a resource value of 120 makes every snap duration
     * 1.2 times longer.
     */
    private float mDurationRatio = 1.0f;

    /**
     * Height in pixels at the bottom of the list covered by an overlay; it is subtracted from the
     * list height wherever a visible page is measured. It stays 0 until updateBottomBoundary is
     * called.
     */
    private int m_nBottomOverlayedHeight;
    private OverScroller m_OverScroller;
    /**
     * Scroller Y already applied to the list; run scrolls by the difference from it. cancelTask
     * sets it to -1 and startSnapDistance seeds it with the start Y.
     */
    private int m_nLastY;
    /**
     * Per-frame cap on the scroll delta; the constructor replaces the default with 90% of the
     * display height.
     */
    private int MAX_SCROLL_DELTA = 1000;

    private OnScrollListenerProxy m_OnScrollListenerProxy;
    /**
     * Set only when snapToPosition targets position 0 outside the visible range; checkAlignAtEnd
     * then forces an exact return to the top.
     */
    private boolean m_bAlignHome = false;

    public FeedGridScroller(AbsListView listView, OnScrollListenerProxy onScrollListenerProxy)
    {
        m_ListView = listView;
        m_OnScrollListenerProxy = onScrollListenerProxy;

        // get device density
        Context context = listView.getContext();
        final float density = context.getResources().getDisplayMetrics().density;
        // The static spline interpolator shapes the progress of every snap this scroller starts.
        m_OverScroller = new OverScroller(context, s_SnapInterpolator);
        // The speed boundaries are set before any resource lookup, so if a resource is missing
        // they are already density scaled, and only the later values keep their defaults.
        try
        {
            // multiple boundary of the speed
            mSnapSpeedBoundary1 = SNAP_SPEED_FACTORS[0] * density;
            mSnapSpeedBoundary2 = SNAP_SPEED_FACTORS[1] * density;
            mSnapSpeedBoundary3 = SNAP_SPEED_FACTORS[2] * density;

            // move content by how many rows when action_multiple_pages
            mMultiplePages = context.getResources().getInteger(R.integer.feed_scroller_multiple_pages);
            // move content by how many rows when action_long_distance
            mLongDistance = context.getResources().getInteger(R.integer.feed_scroller_long_distance);
            // all durations will multiple a ratio
            mDurationRatio = (float) (context.getResources().getInteger(R.integer.feed_scroller_duration_ratio)) / 100.0f;
        }
        catch (Resources.NotFoundException rnfe)
        {
            Logger.w(LOG_TAG, rnfe, "");
        }

        Logger.d(LOG_TAG, "[FeedGridScroller] density: %f, multiple pages:%d, long distance: %d, duration ratio: %f", 
                density, mMultiplePages, mLongDistance, mDurationRatio);

        // Limit the scroll delta per frame to 90% of the display height
        WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(metrics);
        // Example: a display 1920 pixels high caps each frame at 1728 pixels.
        MAX_SCROLL_DELTA = (int) (metrics.heightPixels * 0.9f);
    }

    /**
     * A negative velocity means SNAP_DOWN toward later rows. With zero velocity the list snaps one
     * row to the nearer boundary of the partly visible first child.
     */
    public void beginSnap(float velocity)
    {
        Logger.d(LOG_TAG, "velocity %f", velocity);

        if (velocity == 0)
        {
            int nChildCount = m_ListView.getChildCount();
            if (nChildCount == 0)
            {
                if (null != m_OnScrollListenerProxy)
                {
                    m_OnScrollListenerProxy.onScrollStateChanged(m_ListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
                return;
            }
            View child = m_ListView.getChildAt(0);
            if (child == null)
            {
                if (null != m_OnScrollListenerProxy)
                {
                    m_OnScrollListenerProxy.onScrollStateChanged(m_ListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
                return;
            }

            int nTop = child.getTop();
            int nBottom = child.getBottom();
            // A first child whose top is 0 is already aligned, so the snap ends at once as idle.
            if (nTop == 0)
            {
                if (null != m_OnScrollListenerProxy)
                {
                    m_OnScrollListenerProxy.onScrollStateChanged(m_ListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
                return;
            }

            // Example: top -30 and bottom 200 give SNAP_UP, which brings the first child back in;
            // top -180 and bottom 50 give SNAP_DOWN, which moves to the next row. The slowest
            // boundary is used as the velocity, so the duration gets the smallest reduction.
            m_nSnapDirection = (Math.abs(nTop) < nBottom) ? SNAP_UP : SNAP_DOWN;
            m_fSnapVelocity = mSnapSpeedBoundary1;
            snapOneRow();
        }
        else
        {
            m_nSnapDirection = (velocity < 0) ? SNAP_DOWN : SNAP_UP;
            // Example: velocity -4000 scales to 3000, which at density 2 falls between 1000 and
            // 3333.34, giving a one-page snap downward.
            m_fSnapVelocity = VELOITY_SCALE * Math.abs(velocity);

            int nAction = determineSnapActionByAbsVelocity(m_fSnapVelocity);
            switch (nAction)
            {
                case SNAP_ACTION_ONE_ROW:
                {
                    snapOneRow();
                    break;
                }
                case SNAP_ACTION_ONE_PAGE:
                {
                    snapOnePage();
                    break;
                }
                case SNAP_ACTION_MULTI_PAGE:
                {
                    snapMutiplePage(mMultiplePages);
                    break;
                }
                case SNAP_ACTION_LONG_DISTANCE:
                {
                    snapMutiplePage(mLongDistance);
                    break;
                }
            }
        }
    }

    /**
     * Called by run when the scroller finishes; it also reports IDLE through cancelTask.
     */
    public void endSnap()
    {
        cancelTask();
        resetSnapInfo();
    }

    public void snapToTop()
    {
        snapToPosition(0);
    }

    /**
     * A visible target is aligned directly. Otherwise the distance is estimated by walking rows
     * from the first visible one: measured heights for rows on screen, estimated heights for the
     * others, plus one feed gap per row.
     */
    public void snapToPosition(int nPos)
    {
        Logger.i(LOG_TAG, "snapToPosition %d", nPos);

        int nChildCount = m_ListView.getChildCount();
        if (nChildCount == 0)
        {
            if (null != m_OnScrollListenerProxy)
            {
                m_OnScrollListenerProxy.onScrollStateChanged(m_ListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
            return;
        }

        // Stops any running snap and reports IDLE before the new animation reports FLING.
        cancelTask();

        int nTargetPos = nPos;
        int nFirstPos = m_ListView.getFirstVisiblePosition();
        int nLastPos = m_ListView.getLastVisiblePosition();
        Context context = m_ListView.getContext();

        if (nFirstPos <= nPos && nPos <= nLastPos)
        {
            snapWithinVisible(nPos);
            return;
        }

        // The home flag persists until resetSnapInfo, so checkAlignAtEnd can correct any error
        // left by the estimated heights.
        if (nPos == 0)
        {
            m_bAlignHome = true;
        }

        int nScrollBy = 0;
        int nIndex = 0;
        // Index 0 adds only the part of the first child that is scrolled off above the top. Later
        // indexes add whole row heights. Null items add no height but still advance nIndex. A
        // negative target stops the walk at position 0.
        if (nTargetPos < nFirstPos)
        {
            // Dragging list to up direction
            while (nFirstPos - nIndex >= nTargetPos && nFirstPos - nIndex >= 0)
            {
                if (nFirstPos - nIndex == nFirstPos)
                {
                    View child = m_ListView.getChildAt(nIndex);
                    int top = child.getTop();
                    nScrollBy += 0 - top;
                }
                else
                {
                    Object obj = m_ListView.getItemAtPosition(nFirstPos - nIndex);
                    if (obj == null)
                    {
                        nIndex++;
                        continue;
                    }

                    if (obj instanceof FeedGridAdapter.FeedGridRow)
                    {
                        nScrollBy += FeedGridLayoutHelper.getEstimateRowHeight(
                            (FeedGridAdapter.FeedGridRow) obj, context);
                    }
                    else if (obj instanceof View)
                    {
                        nScrollBy += ((View) obj).getLayoutParams().height;
                    }
                }
                nIndex++;
            }
            // Example: first position 5 with top -40 and target 3 sums 40 plus the heights of rows
            // 4 and 3 with nIndex 3, giving -(3 * gap + 40 + h4 + h3).
            startSnapDistance(-FeedGridLayoutHelper.getFeedGap() * Math.max(0, nIndex) - nScrollBy);
        } 
        else if (nLastPos < nTargetPos)
        {
            // Dragging list to down direction
            while (nFirstPos + nIndex < nTargetPos)
            {
                // On reaching the last adapter row, the distance is reduced by one visible page
                // (list height minus overlay) and the walk stops.
                if (nFirstPos + nIndex >= m_ListView.getCount() - 1)
                {
                    nScrollBy -= (m_ListView.getHeight() - m_nBottomOverlayedHeight);
                    break;
                }
                else if (nFirstPos + nIndex <= nLastPos)
                {
                    // nIndex is relative to the first visible position, so it is also the child
                    // index for rows still on screen.
                    View child = m_ListView.getChildAt(nIndex);
                    int top = child.getTop();
                    int bottom = 0;

                    // Clamping the top to 0 counts only the on-screen part of a first child that
                    // is partly scrolled off.
                    if (top < 0)
                    {
                        top = 0;
                    }

                    bottom = child.getBottom();
                    nScrollBy += (bottom - top);
                }
                else
                {
                    Object obj = m_ListView.getItemAtPosition(nFirstPos + nIndex);
                    if (obj == null)
                    {
                        nIndex++;
                        continue;
                    }

                    if (obj instanceof FeedGridAdapter.FeedGridRow)
                    {
                        nScrollBy += FeedGridLayoutHelper.getEstimateRowHeight(
                            (FeedGridAdapter.FeedGridRow) obj, context);
                    }
                    else if (obj instanceof View)
                    {
                        nScrollBy += ((View) obj).getLayoutParams().height;
                    }
                }
                nIndex++;
            }
            // nIndex rows were walked, so nIndex - 1 gaps lie between them.
            startSnapDistance(FeedGridLayoutHelper.getFeedGap() * (nIndex - 1) + nScrollBy);
        }
    }

    /**
     * Always reports IDLE, even when no snap was running, because beginSnap, snapToPosition and
     * startSnapDistance all call it.
     */
    private void cancelTask()
    {
        m_ListView.removeCallbacks(this);
        m_OverScroller.abortAnimation();
        m_nLastY = -1;

        if (null != m_OnScrollListenerProxy)
        {
            m_OnScrollListenerProxy.onScrollStateChanged(m_ListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private void resetSnapInfo()
    {
        m_fSnapVelocity = 0.0F;
        m_nSnapDirection = NO_DIRECTION;
        m_bAlignHome = false;
    }

    /**
     * Ranges are half-open: below boundary 1 is one row, [1, 2) is one page, [2, 3) is multi-page,
     * and boundary 3 or more is long distance.
     */
    private int determineSnapActionByAbsVelocity(float absVelocity)
    {
        int nAction = SNAP_ACTION_ONE_ROW;
        if (absVelocity < mSnapSpeedBoundary1)
        {
            nAction = SNAP_ACTION_ONE_ROW;
        }
        else if (absVelocity >= mSnapSpeedBoundary1 && absVelocity < mSnapSpeedBoundary2)
        {
            nAction = SNAP_ACTION_ONE_PAGE;
        }
        else if (absVelocity >= mSnapSpeedBoundary2 && absVelocity < mSnapSpeedBoundary3)
        {
            nAction = SNAP_ACTION_MULTI_PAGE;
        }
        else if (absVelocity >= mSnapSpeedBoundary3)
        {
            nAction = SNAP_ACTION_LONG_DISTANCE;
        }
        return nAction;
    }

    /**
     * Resolves to a single target position and leaves the pixel distance to snapToPosition or
     * snapWithinVisible.
     */
    private void snapOneRow()
    {
        int nFirstVisiblePosition = m_ListView.getFirstVisiblePosition();
        View topView = m_ListView.getChildAt(0);
        if (topView == null)
        {
            if (null != m_OnScrollListenerProxy)
            {
                m_OnScrollListenerProxy.onScrollStateChanged(m_ListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
            return;
        }

        int nSnapToPosition = -1;
        if (m_nSnapDirection == SNAP_DOWN)
        {
            // Clamped to the last index, so with first visible 7 and count 8 the target stays 7.
            nSnapToPosition = Math.min(nFirstVisiblePosition + 1, m_ListView.getCount() - 1);
        }
        else if (m_nSnapDirection == SNAP_UP)
        {
            // An aligned first row has nothing to return to, so the snap goes to the row above it;
            // max with 0 keeps the target in range at the top.
            if (topView.getTop() == 0)
            {
                nFirstVisiblePosition--;
            }
            nSnapToPosition = Math.max(nFirstVisiblePosition, 0);
        }

        snapToPosition(nSnapToPosition);
    }

    private void snapOnePage()
    {
        int nFirstVisiblePosition = m_ListView.getFirstVisiblePosition();
        int nLastVisiblePosition = m_ListView.getLastVisiblePosition();
        View topView = m_ListView.getChildAt(0);
        if (topView == null)
        {
            if (null != m_OnScrollListenerProxy)
            {
                m_OnScrollListenerProxy.onScrollStateChanged(m_ListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
            return;
        }

        if (m_nSnapDirection == SNAP_DOWN)
        {
            // The child index is last minus first, which is the last child on screen.
            View bottomItemView = m_ListView.getChildAt(Math.max(0, (nLastVisiblePosition - nFirstVisiblePosition)));
            if (bottomItemView != null)
            {
                int nOverlayTop = m_ListView.getHeight() - m_nBottomOverlayedHeight;
                // If the bottom row starts below the overlay edge it cannot be seen, so the row
                // before it is used as the target instead.
                int nSnapToPosition = (bottomItemView.getTop() > nOverlayTop) ? nLastVisiblePosition - 1
                    : nLastVisiblePosition;
                snapToPosition(Math.min(m_ListView.getCount() - 1, nSnapToPosition));
            }
        }
        else if (m_nSnapDirection == SNAP_UP)
        {
            Context context = m_ListView.getContext();
            // Dragging list to up direction
            final int nNeedScrollBy = m_ListView.getHeight() - m_nBottomOverlayedHeight;
            int nCanScrollBy = 0;
            int nPosOffset = 0;
            // Collects whole rows above the first visible one until a page is filled; the first
            // row adds only its scrolled-off part. A null item counts as one feed gap.
            while (nFirstVisiblePosition - nPosOffset >= 0)
            {
                if (nFirstVisiblePosition - nPosOffset == nFirstVisiblePosition)
                {
                    View child = m_ListView.getChildAt(nPosOffset);
                    int top = child.getTop();
                    int nOffsetTop = 0 - top;
                    nCanScrollBy += nOffsetTop;
                }
                else
                {
                    Object obj = m_ListView.getItemAtPosition(nFirstVisiblePosition - nPosOffset);
                    int nNextAdd = 0;
                    if (obj instanceof FeedGridAdapter.FeedGridRow)
                    {
                        nNextAdd = FeedGridLayoutHelper.getEstimateRowHeight(
                            (FeedGridAdapter.FeedGridRow) obj, context);
                    }
                    else if (obj instanceof View)
                    {
                        nNextAdd = ((View) obj).getLayoutParams().height;
                    }
                    else if (obj == null)
                    {
                        nNextAdd = FeedGridLayoutHelper.getFeedGap();
                    }

                    // A row that would overfill the page is left out and the loop ends. Example: a
                    // page of 1000 with 700 gathered and a next row of 400 stops at 700.
                    if (nCanScrollBy + nNextAdd > nNeedScrollBy)
                    {
                        break;
                    }
                    nCanScrollBy += nNextAdd;
                }

                nPosOffset++;
                if (nCanScrollBy >= nNeedScrollBy)
                {
                    break;
                }
            }
            // nPosOffset is not increased for a row that was left out, so the gap count matches
            // only the rows whose heights were added.
            startSnapDistance(-FeedGridLayoutHelper.getFeedGap() * Math.max(0, nPosOffset) - nCanScrollBy);
        }
    }

    /**
     * The jump is nPages times the visible row span. Example: first 10, last 14 and nPages 2 give
     * target 18 going down or 2 going up.
     */
    private void snapMutiplePage(final int nPages)
    {
        int nFirstVisiblePosition = m_ListView.getFirstVisiblePosition();
        int nLastVisiblePosition = m_ListView.getLastVisiblePosition();
        int nRowDiff = nLastVisiblePosition - nFirstVisiblePosition;
        int nTargetPos = 0;
        if (m_nSnapDirection == SNAP_DOWN)
        {
            nTargetPos = nFirstVisiblePosition + nPages * nRowDiff;
        }
        else if (m_nSnapDirection == SNAP_UP)
        {
            nTargetPos = nFirstVisiblePosition - nPages * nRowDiff;
        }

        snapToPosition(nTargetPos);
    }

    private void haltFeedUiWorker()
    {
        Adapter adapter = m_ListView.getAdapter();
        if (adapter instanceof FeedUiWorker.TaskExecutionPolicy)
        {
            FeedUiWorker.get().setTaskExecutionPolicy(
                (FeedUiWorker.TaskExecutionPolicy) adapter);
            FeedUiWorker.get().enableTaskManagement(true);
            FeedUiWorker.get().haltExecution();
        }
    }

    /**
     * Scrolls so the target's top lands one feed gap below the list top. Example: a target top of
     * 250 with a gap of 20 scrolls 230; a top already equal to the gap ends as idle.
     */
    private void snapWithinVisible(int nTargetPos)
    {
        int nFirstPos = m_ListView.getFirstVisiblePosition();
        int nChildCount = m_ListView.getChildCount();
        int nLastPos = nFirstPos + nChildCount - 1;

        int nTop = m_ListView.getListPaddingTop();
        int nBottom = m_ListView.getHeight() - m_ListView.getListPaddingBottom();
        int nScrollBy = 0;

        View targetView = m_ListView.getChildAt(nTargetPos - nFirstPos);
        if (targetView == null)
        {
            if (null != m_OnScrollListenerProxy)
            {
                m_OnScrollListenerProxy.onScrollStateChanged(m_ListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
            return;
        }

        int targetTop = targetView.getTop();
        int targetBottom = targetView.getBottom();

        nScrollBy = targetTop - FeedGridLayoutHelper.getFeedGap();

        if (0 == nScrollBy)
        {
            if (null != m_OnScrollListenerProxy)
            {
                m_OnScrollListenerProxy.onScrollStateChanged(m_ListView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
            return;
        }

        startSnapDistance(nScrollBy);
    }

    /**
     * The duration depends on the distance, the snap velocity and the duration ratio. m_nLastY is
     * seeded with the start Y so the first frame's delta is measured from the scroller's own
     * start.
     */
    private void startSnapDistance(int nDistance)
    {
        cancelTask();

        final int nDuration = FeedGridScroller.getDuration(Math.abs(nDistance), m_fSnapVelocity, mDurationRatio);

        int nStartY = (nDistance > 0) ? Integer.MAX_VALUE : 0;
        m_nLastY = nStartY;
        m_OverScroller.startScroll(0, nStartY, 0, nDistance, nDuration);
        m_ListView.postOnAnimation(this);

        if (null != m_OnScrollListenerProxy)
        {
            m_OnScrollListenerProxy.onScrollStateChanged(m_ListView, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        }
    }

    @Override
    public void run()
    {
        // An empty list or adapter cannot be scrolled; cancelTask stops the loop and reports IDLE.
        if (m_ListView.getCount() == 0 || m_ListView.getChildCount() == 0 || m_ListView.getAdapter().getCount() == 0)
        {
            // nothing to scroll when the list is empty
            cancelTask();
            return;
        }

        final OverScroller overScroller = m_OverScroller;
        boolean more = overScroller.computeScrollOffset();

        if (more == false)
        {
            // checkAlignAtEnd must come before endSnap, because it reads the direction and the
            // home flag that resetSnapInfo clears.
            checkAlignAtEnd();
            endSnap();
        }
        else
        {
            final int y = overScroller.getCurrY();
            // Example: with a cap of 1728, a delta of 3000 is cut to 1728. m_nLastY advances only
            // by the applied amount, so the rest is carried into later frames.
            int delta = y - m_nLastY;

            if (delta > MAX_SCROLL_DELTA)
            {
                delta = MAX_SCROLL_DELTA;
            }
            else if (delta < -MAX_SCROLL_DELTA)
            {
                delta = -MAX_SCROLL_DELTA;
            }

            try
            {
                // An IndexOutOfBoundsException is logged and ignored, and the frame still advances
                // so the animation keeps running.
                m_ListView.scrollListBy(delta);
            }
            catch (IndexOutOfBoundsException e)
            {
                Logger.d(LOG_TAG, "IndexOutOfBoundsException");
            }

            m_nLastY += delta;
            m_ListView.postOnAnimation(this);
        }

    }

    /**
     * After the scroller ends, this may start one short smooth scroll to correct alignment left by
     * estimated row heights.
     */
    private void checkAlignAtEnd()
    {
        if (m_ListView.getCount() == 0 || m_ListView.getChildCount() == 0)
        {
            // nothing to align when the list is empty
            return;
        }

        final View firstView = m_ListView.getChildAt(0);
        if (firstView == null)
        {
            return;
        }

        final int nPosition = m_ListView.getFirstVisiblePosition();
        // Returns to position 0 with top 0 over 100 ms unless the list is already exactly there.
        if (m_bAlignHome && (nPosition != 0 || firstView.getTop() != 0))
        {
            m_ListView.smoothScrollToPositionFromTop(0, 0, 100);
        }
        else
        {
            int nRemainDiff = 0;
            // The correction is one feed gap unless the first child's top equals the first visible
            // position, as with position 0 at top 0.
            nRemainDiff = firstView.getTop() - nPosition == 0 ? 0 : FeedGridLayoutHelper.getFeedGap();
            if (nRemainDiff != 0)
            {
                if (m_nSnapDirection == SNAP_UP)
                {
                    // Going up re-aligns the current first row one gap below the top, timed as a
                    // gap-sized move at the slowest boundary speed.
                    final int nDuration = FeedGridScroller.getDuration(Math.abs(nRemainDiff), mSnapSpeedBoundary1, mDurationRatio);
                    m_ListView.smoothScrollToPositionFromTop(nPosition, FeedGridLayoutHelper.getFeedGap(), nDuration);
                }
                else if (m_nSnapDirection == SNAP_DOWN)
                {
                    // Going down moves to the next row, timed by the first child's remaining
                    // on-screen height.
                    final int nDuration = FeedGridScroller.getDuration(firstView.getBottom(), mSnapSpeedBoundary1, mDurationRatio);
                    m_ListView.smoothScrollToPositionFromTop(nPosition + 1, FeedGridLayoutHelper.getFeedGap(), nDuration);
                }
            }
        }
    }

    /**
     * Deceleration constant used in getDuration; a larger value gives shorter durations.
     */
    private final static float DECCELARATOR = 0.008f;
    /**
     * Control points for the Bézier timing curve, read by the interpolator as x1, y1, x2, y2.
     */
    static private float[] SNAP_FACTORS = new float[] {0.19f, 0.78f, 0.5f, 0.98f};
    /**
     * Density-independent speed boundaries that the constructor multiplies by the screen density.
     */
    static private float[] SNAP_SPEED_FACTORS = new float[] {500f, 1666.67f, 2666.67f};
    /**
     * One interpolator shared by all instances; after construction it holds only its four control
     * values.
     */
    static private KeySplineInterpolator s_SnapInterpolator = new KeySplineInterpolator(SNAP_FACTORS);

    /**
     * Example: distance 500 at velocity 1500 subtracts round(1.5) = 2, and sqrt(498 * 2 / 0.008)
     * is about 352.8, so at ratio 1 the duration is 352.
     */
    private static int getDuration(int nDistance, float fBeginVelocity, float ratio)
    {
        // Estimate the time needed to cover the distance with the constant
        // deceleration DECCELARATOR: t = sqrt(2 * d / a), where d is the distance
        // reduced by the initial velocity term, then scale it by the ratio.
        int duration = 0;
        if (nDistance == 0)
        {
            duration = 0;
        }
        else
        {
            double estimate = Math.sqrt((nDistance - Math.round(fBeginVelocity / 1000f)) * 2 / DECCELARATOR) * ratio;
            duration = (int) (estimate);
        }
        return duration;
    }

    /**
     * Affects only page and distance calculations made after this call; a running animation keeps
     * its distance.
     */
    public void updateBottomBoundary(int nHeight)
    {
        Logger.i(LOG_TAG, "updateBottomBoundary() - %d -> %d", m_nBottomOverlayedHeight, nHeight); 
        m_nBottomOverlayedHeight = nHeight;
    }

    /**
     * Cubic Bézier timing curve from (0,0) to (1,1). It solves x(t) = input with Newton steps,
     * then returns y(t).
     */
    private static class KeySplineInterpolator implements Interpolator
    {
        private float m_fY1;
        private float m_fX1;
        private float m_fY2;
        private float m_fX2;

        public KeySplineInterpolator(float... fFactor)
        {
            // Any count other than four sets every control value to 0.5, which makes
            // getInterpolation return its input unchanged.
            if (fFactor.length != 4)
            {
                m_fY1 = 0.5F;
                m_fX1 = 0.5F;
                m_fY2 = 0.5F;
                m_fX2 = 0.5F;
            }
            else
            {
                m_fX1 = fFactor[0];
                m_fY1 = fFactor[1];
                m_fX2 = fFactor[2];
                m_fY2 = fFactor[3];
            }
        }

        @Override
        public float getInterpolation(float fT)
        {
            // When x1 equals y1 and x2 equals y2 the curve is the identity, so the Bézier
            // calculation is skipped.
            return (m_fX1 != m_fY1 || m_fX2 != m_fY2) ? calcBezier(getTForX(fT), m_fY1, m_fY2) : fT;
        }

        /**
         * Runs four Newton iterations starting from t = x without a convergence test, and stops
         * early on a zero slope to avoid dividing by zero.
         */
        float getTForX(float fX)
        {
            float fGuessT = fX;
            for (int i = 0; i < 4; i++)
            {
                float fCurrentSlope = getSlope(fGuessT, m_fX1, m_fX2);
                if (fCurrentSlope == 0.0)
                {
                    break;
                }
                float fCurrentX = calcBezier(fGuessT, m_fX1, m_fX2) - fX;
                fGuessT -= fCurrentX / fCurrentSlope;
            }
            return fGuessT;
        }

        float calcBezier(float fT, float fA1, float fA2)
        {
            // Horner form of a t^3 + b t^2 + c t for one coordinate, whose end points are 0 and 1.
            return ((calcA(fA1, fA2) * fT + calcB(fA1, fA2)) * fT + calcC(fA1)) * fT;
        }

        float getSlope(float fT, float fA1, float fA2)
        {
            // Derivative of calcBezier with respect to t, which supplies the Newton step.
            return 3.0F * calcA(fA1, fA2) * fT * fT + 2.0F * calcB(fA1, fA2) * fT + calcC(fA1);
        }

        /**
         * calcA, calcB and calcC give the cubic's coefficients for control values p1 and p2: a = 1
         * - 3p2 + 3p1, b = 3p2 - 6p1 and c = 3p1.
         */
        float calcA(float aA1, float aA2)
        {
            return 1.0F - 3.0F * aA2 + 3.0F * aA1;
        }

        float calcB(float aA1, float aA2)
        {
            return 3.0F * aA2 - 6.0F * aA1;
        }

        float calcC(float aA1)
        {
            return 3.0F * aA1;
        }

    }
}
