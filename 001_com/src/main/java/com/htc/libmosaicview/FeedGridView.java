/*
 * Turns a list of feed rows from a grid adapter into a snapping, animated feed. Every touch event
 * first goes through a pull-down tracker, a scroll-distance gesture detector and a shared velocity
 * tracker, and only then reaches the superclass. In snap mode, lifting the finger hands the
 * measured Y velocity to a FeedGridScroller, unless the list sits at its top or bottom edge and is
 * moving outward. Removing a feed runs in steps: the adapter removes it, its cell fades and
 * shrinks, the adapter rebinds, and then the cells that shifted grow back in a staggered
 * animation, with touch input blocked from start to finish. All scroll listeners are funnelled
 * through one proxy, which the scroller shares.
 */
package com.htc.libmosaicview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.htc.lib1.cc.widget.HtcListView;
import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.util.Logger;

import java.util.ArrayList;

/**
 * Registers itself as the adapter's remove listener in setAdapter, so a feed removed through the
 * adapter is animated out here.
 */
public class FeedGridView extends HtcListView implements FeedGridAdapter.onRemoveFeedListener {
    private static final String LOG_TAG = FeedGridView.class.getSimpleName();
    private Context m_Context;
    /**
     * The only scroll listener installed on the superclass; listeners passed to
     * setOnScrollListener are added to it, the scroller receives it, and touch handling reads the
     * current scroll state from it.
     */
    OnScrollListenerProxy m_OnScrollListenerProxy;
    private onScrollDistanceListener m_ScrollListener;
    private OnPullDownListener m_PulldownListener;
    private OnFeedScrollStateListener m_FeedScrollStateListener;
    private GestureDetector m_GestureDetector;
    private FeedGridScroller m_Scroller;
    /**
     * True while the remove or update animation runs; onTouchEvent then consumes every event
     * without passing it on, so child positions stay fixed for the index math in remove and
     * updateViews.
     */
    private boolean m_bDisableTouchEvent = false;
    /**
     * First visible position captured when a removal starts; both remove and updateViews subtract
     * it to turn adapter rows into child indexes, even after notifyDataSetChanged has run.
     */
    private int m_nOriFirstPosition;
    /**
     * Holds whichever phase of the removal is running; playRemoveAnimation and playUpdateAnimation
     * each replace it with a new set.
     */
    private AnimatorSet m_RemoveAniSet = null;
    private static final String SCALEX = "scaleX";
    private static final String SCALEY = "scaleY";
    private static final String ALPHA = "alpha";
    /**
     * 200 ms for the removal fade, and the base duration of each update animation.
     */
    private static final int REMOVE_DURATION = 200;
    /**
     * Extra milliseconds added to each successive updated view's duration, which staggers their
     * finish times.
     */
    private static final int UPDATE_DELAY = 50;
    /**
     * Delay in ms before LongTouchRunnable ends an ongoing snap after a finger lands on a moving
     * list.
     */
    private static final int SCROLLER_EVENT_DETECTION = 100;
    /**
     * Orientation at construction; onConfigurationChanged compares against it so only real
     * orientation changes reach the adapter and the layout helper.
     */
    private int mCurrentOrientation;

    private DecelerateInterpolator m_DecelerateInterpolator = new DecelerateInterpolator(1.2f);
    private View m_RemoveView;
    private ArrayList<View> m_UpdatedViewList;
    /**
     * Row and column of the removed cell as returned by the adapter; read again in updateViews
     * after the removal animation ends.
     */
    private FeedGridAdapter.GridCellInfo m_RemovedCellInfo;
    /**
     * Obtained lazily on the first event of a gesture, and released on up or cancel in
     * onInterceptTouchEvent or after a snap starts.
     */
    protected VelocityTracker m_VelocityTracker = null;
    /**
     * -1 means no gesture is being tracked.
     */
    protected int m_nActivePointerId = -1;
    private int m_nMaximumVelocity;
    private StickyHeader m_StickyHeader;
    /**
     * Snap mode is on by default; when off, release and smoothScroll calls fall back to plain list
     * behaviour.
     */
    private boolean m_bSnapScroll = true;
    /**
     * Passed to StickyHeader.isBlockingSnap: a positive Y velocity (finger moving down) maps to
     * SNAP_DOWN, a negative or zero one to SNAP_UP.
     */
    public static final int SNAP_UP = -1;
    public static final int SNAP_DOWN = 1;
    private LongTouchRunnable mLongTouchRunnable;
    /**
     * Invalidates the list on every animation frame so that the scaled and faded child views are
     * redrawn inside the parent.
     */
    private ValueAnimator.AnimatorUpdateListener m_AnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            invalidate();
        }
    };

    public FeedGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        // The proxy is created before the scroller, because the scroller is constructed with it.
        super(context, attrs, defStyle);
        m_Context = context;
        Resources resources = context.getResources();
        // Rows are separated by the grid gap dimension, so the vertical spacing matches the
        // spacing inside a row.
        setDividerHeight(resources.getDimensionPixelSize(R.dimen.feedgridview_gap));
        // Default recycler listener; setAdapter replaces it with the adapter itself when a
        // FeedGridAdapter is set.
        setRecyclerListener(new FeedGridViewRecyclerUtil());
        m_GestureDetector = new GestureDetector(m_Context, new ScrollGestureListener());
        setFooterDividersEnabled(false);
        // Assigned here even though the field is declared further down; the touch methods use it
        // only when both pull-down listeners are set.
        m_PullDownEventHandler = new PullDownEventHandler();
        setSmoothScrollbarEnabled(true);
        m_OnScrollListenerProxy = new OnScrollListenerProxy();
        // Calls the superclass directly so the proxy becomes the superclass's listener, instead of
        // the override below adding the proxy to its own list.
        super.setOnScrollListener(m_OnScrollListenerProxy);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // The cap passed to computeCurrentVelocity on release, so snap velocities never exceed the
        // platform fling limit.
        m_nMaximumVelocity = vc.getScaledMaximumFlingVelocity();
        m_Scroller = new FeedGridScroller(this, m_OnScrollListenerProxy);
        mLongTouchRunnable = new LongTouchRunnable(m_Scroller);
        mCurrentOrientation = getResources().getConfiguration().orientation;
    }

    public FeedGridView(final Context context) {
        // Chains through the two-argument constructor with null attributes and, from there,
        // defStyle 0.
        this(context, null);
    }

    public FeedGridView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSnapScrollMode(boolean bSnapScroll) {
        m_bSnapScroll = bSnapScroll;
    }

    /**
     * Set the sticky header.
     * @param header to control snap.
     */
    public void setStickyHeader(StickyHeader header) {
        // Consulted only on release while the list is at its head position; null means any
        // downward fling at the head goes to the superclass.
        m_StickyHeader = header;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both listeners are required because the handler calls each of them without null checks.
        if (m_PulldownListener != null && m_FeedScrollStateListener != null) {
            m_PullDownEventHandler.onTouchEvent(ev);
        }
        if (m_ScrollListener != null) {
            m_GestureDetector.onTouchEvent(ev);
        }
        // Events are recorded whether or not they are intercepted, so the release velocity covers
        // the full drag.
        addMovementToVelocityTracker(ev);
        boolean ret = super.onInterceptTouchEvent(ev);
        final int action = ev.getAction();
        final int actionMasked = action & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
        case MotionEvent.ACTION_DOWN:
            m_nActivePointerId = ev.getPointerId(0);
            if (m_bSnapScroll && m_OnScrollListenerProxy.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                this.postDelayed(mLongTouchRunnable, SCROLLER_EVENT_DETECTION);
                // Returning true here sends the rest of this gesture to onTouchEvent, which lets a
                // touch on a moving list stop or redirect the snap.
                ret = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Report touch scrolling once the event is intercepted.
            if (m_bSnapScroll && ret) {
                m_OnScrollListenerProxy.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Clears tracking for gestures that ended without being intercepted; intercepted
            // gestures end in onTouchEvent instead.
            m_nActivePointerId = -1;
            releaseVelocityTracker();
            //fall through
        default:
            break;
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a removal animates, events are swallowed and never reach the superclass or the
        // pull-down handler.
        if (m_bDisableTouchEvent) {
            return true;
        }
        if (m_PulldownListener != null && m_FeedScrollStateListener != null) {
            m_PullDownEventHandler.onTouchEvent(ev);
        }
        if (m_ScrollListener != null) {
            m_GestureDetector.onTouchEvent(ev);
        }
        addMovementToVelocityTracker(ev);
        final int action = ev.getAction();
        final int actionMasked = action & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
        case MotionEvent.ACTION_DOWN:
            m_nActivePointerId = ev.getPointerId(0);
            break;
        case MotionEvent.ACTION_UP:
            if (m_bSnapScroll) {
                // Units of 1000 give pixels per second, clamped to the maximum fling velocity read
                // in the constructor.
                m_VelocityTracker.computeCurrentVelocity(1000, m_nMaximumVelocity);
                // Positive when the finger moves down the screen, as when pulling the content
                // toward its top.
                final float fYv = m_VelocityTracker.getYVelocity(m_nActivePointerId);
                final Position pos = getScrollingPosition();
                // At the head, a downward fling would push past the top, so it is left to the
                // superclass; a sticky header, if set, decides instead from the direction and
                // speed.
                if (pos == Position.Head) {
                    if (m_StickyHeader != null && m_StickyHeader.isBlockingSnap(true, fYv > 0 ? SNAP_DOWN : SNAP_UP, fYv)) {
                        return super.onTouchEvent(ev);
                    } else if (m_StickyHeader == null && fYv > 0) {
                        return super.onTouchEvent(ev);
                    }
                } else if (pos == Position.bottom) {
                    // At the bottom, an upward fling (negative velocity) is left to the superclass
                    // for the same reason.
                    if (fYv < 0) {
                        return super.onTouchEvent(ev);
                    }
                }
                // Removes a pending endSnap so it can't stop the snap that is about to begin.
                this.removeCallbacks(mLongTouchRunnable);
                // The scroller takes over instead of the superclass's fling; returning true means
                // the superclass never sees this up event, so it does not start its own fling.
                m_Scroller.beginSnap(fYv);
                releaseVelocityTracker();
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_CANCEL:
            this.removeCallbacks(mLongTouchRunnable);
            break;
        default:
            break;

        }
        // Reached in non-snap mode, for non-up actions, and for releases that were left to the
        // superclass above.
        return super.onTouchEvent(ev);
    }

    private enum Position {
        Head, bottom, Middle;
    }

    /**
     * Head requires the first item to be visible with its top exactly at 0, and it is checked
     * first, so a short list that fits on screen reports Head. Bottom requires the last adapter
     * position to be visible with its child's bottom at or below the view height; for example,
     * with a count of 10, last visible position 9 and a last child bottom of 1920 in a 1900-pixel
     * view, the result is bottom. Every other case is Middle.
     */
    private Position getScrollingPosition() {
        Position pos = Position.Middle;
        if (this.getFirstVisiblePosition() == 0 && this.getChildAt(0) != null && this.getChildAt(0).getTop() == 0) {
            pos = Position.Head;
        } else if (this.getLastVisiblePosition() == this.getCount() - 1
            && this.getChildAt(this.getChildCount() - 1) != null && this.getChildAt(this.getChildCount() - 1).getBottom() >=
        this.getHeight()) {
            pos = Position.bottom;
        }
        return pos;
    }
    public void setOnScrollDistanceListener(final onScrollDistanceListener listener) {
        // The listener receives the gesture detector's distanceY for each scroll step; it is
        // called only while this listener is set.
        m_ScrollListener = listener;
    }

    public void setOnPullDownListener(final OnPullDownListener listener) {
        m_PulldownListener = listener;
    }

    /** Takes the UI library's pull-down listener: a release past the threshold also finishes it. */
    public void setOnPullDownListener(final com.htc.lib1.cc.widget.OnPullDownListener listener) {
        // onPullDown has an empty body in this adapter; cancel, boundary and release are
        // forwarded, and a release also calls onPullDownFinish immediately after
        // onPullDownRelease.
        setOnPullDownListener(new OnPullDownListener() {
            public void onPullDown() {
            }
            public void onPullDownCancel() {
                listener.onPullDownCancel();
            }
            public void onPullDownRelease() {
                listener.onPullDownRelease();
                listener.onPullDownFinish();
            }
            public void onPullDownToBoundary() {
                listener.onPullDownToBoundary();
            }
        });
    }

    public void setFeedScrollStateListener(final OnFeedScrollStateListener listener) {
        // Receives onScroll and onIdle only for drags that start below the last visible item, as
        // tracked by PullDownEventHandler.
        m_FeedScrollStateListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The old adapter is unhooked first, so a replaced adapter can no longer start removal
        // animations on this view.
        final FeedGridAdapter oldAdapter = getFeedAdapter();
        if (oldAdapter != null) {
            oldAdapter.setOnRemoveListener(null);
        }
        super.setAdapter(adapter);
        if (adapter instanceof FeedGridAdapter) {
            final FeedGridAdapter feedAdapter = (FeedGridAdapter)adapter;
            // A FeedGridAdapter becomes the recycler listener in place of the default one, the
            // remove listener, and a scroll listener added through the proxy.
            this.setRecyclerListener(feedAdapter);
            feedAdapter.setOnRemoveListener(this);
            this.setOnScrollListener(feedAdapter);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        // This setter and the three below all throw, so interaction has to be wired on the cell
        // views rather than through list-level listeners.
        throw new UnsupportedOperationException("setOnClickListener(View.OnClickListener) is not supported in FeedGridView");
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        throw new UnsupportedOperationException("setOnItemClickListener(AdapterView.OnItemClickListener) is not supported in FeedGridView");
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        throw new UnsupportedOperationException("setOnItemLongClickListener(AdapterView.OnItemLongClickListener) is not supported in FeedGridView");
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        throw new UnsupportedOperationException("setOnItemSelectedListener(AdapterView.OnItemSelectedListener) is not supported in FeedGridView");
    }

    public interface onScrollDistanceListener {
        void onScrollY(final float fDistance);
    }

    public interface StickyHeader {
        /**
         * Called from onTouchEvent with isFling true; returning true leaves the release to the
         * superclass instead of snapping.
         */
        boolean isBlockingSnap(boolean isFling, int snapDir, float yv);
    }

    public interface OnPullDownListener {
        void onPullDown();
        void onPullDownCancel();
        void onPullDownRelease();
        void onPullDownToBoundary();
    }

    public interface OnFeedScrollStateListener {
        void onScroll();
        void onIdle();
    }
    private PullDownEventHandler m_PullDownEventHandler;
    /**
     * Tracks one gesture at a time; -1 in m_fFirstMoveY and m_fMoveDistance marks "not yet set",
     * and every up or cancel restores that state.
     */
    private class PullDownEventHandler {
        /**
         * Compared against raw event Y differences in pixels; the value is not scaled for screen
         * density.
         */
        private final float PULL_DOWN_REFRESH_THRESHOLD = 196;
        private boolean m_bInPullDown;
        /**
         * Set at finger down when the touch lands below the last visible item's bottom; only those
         * gestures report onScroll and onIdle.
         */
        private boolean m_bScrollInEmptyArea;
        private float m_fFirstMoveY;
        private float m_fMoveDistance;
        private boolean m_bBeginScroll;

        private PullDownEventHandler() {
            m_fFirstMoveY = -1.0f;
            m_fMoveDistance = -1.0f;
        }

        public void onTouchEvent(final MotionEvent ev) {
            final float currY = ev.getY();
            // Recomputed on every event, so moves made while the list is in the middle are
            // ignored, but state already collected is kept until the gesture ends.
            final Position position = FeedGridView.this.getScrollingPosition();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getLastItemBottom returns Integer.MAX_VALUE when no child is found, so a touch
                // then never counts as empty area.
                m_bScrollInEmptyArea = (currY > getLastItemBottom()) ? true : false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (m_bInPullDown) {
                    // For example, a first move at Y 500 followed by a release at 720 gives a
                    // distance of 220, which is at least 196, so it counts as a release; a release
                    // at 650 gives 150, which cancels.
                    if (m_fMoveDistance >= PULL_DOWN_REFRESH_THRESHOLD) {
                        m_PulldownListener.onPullDownRelease();
                    } else {
                        m_PulldownListener.onPullDownCancel();
                    }
                }
                if (m_bBeginScroll) {
                    m_FeedScrollStateListener.onIdle();
                }
                resetValue();
                break;
            case MotionEvent.ACTION_MOVE:
                if (position != Position.Middle) {
                    // The first move at an edge only records its Y; a pull-down can start on a
                    // later move that lies below it.
                    if (m_fFirstMoveY == -1.0f) {
                        m_fFirstMoveY = currY;
                    } else {
                        // The m_fMoveDistance check lets onPullDown fire only once per gesture,
                        // since the distance is set on the first move after it.
                        if (position == Position.Head && currY > m_fFirstMoveY && m_fMoveDistance == -1.0f) {
                            m_PulldownListener.onPullDown();
                            m_bInPullDown = true;
                        }
                        if (m_bInPullDown) {
                            m_fMoveDistance = Math.abs(currY - m_fFirstMoveY);
                            Logger.i(LOG_TAG, "m_fMoveDistance:" + m_fMoveDistance);
                            if (m_fMoveDistance >= PULL_DOWN_REFRESH_THRESHOLD) {
                                // Fires on every move at or beyond the threshold, not only when
                                // the threshold is first crossed.
                                m_PulldownListener.onPullDownToBoundary();
                            }
                        }
                        // m_bBeginScroll limits onScroll to once per gesture and tells the up or
                        // cancel branch to report onIdle.
                        if (!m_bBeginScroll && m_bScrollInEmptyArea) {
                            m_FeedScrollStateListener.onScroll();
                            m_bBeginScroll = true;
                        }
                    }
                }
                break;
            }
        }

        private void resetValue() {
            m_fMoveDistance = -1.0f;
            m_fFirstMoveY = -1.0f;
            m_bScrollInEmptyArea = false;
            m_bBeginScroll = false;
            m_bInPullDown = false;
        }
    }

    public float getLastItemBottom() {
        // The last visible position minus the first gives the last child's index; for example,
        // positions 3 to 7 give child 4.
        final View view = this.getChildAt(this.getLastVisiblePosition() - this.getFirstVisiblePosition());
        return view != null ? view.getBottom() : Integer.MAX_VALUE;
    }

    @Override
    public void setOnScrollListener(final OnScrollListener listener) {
        // Null is ignored; until the constructor assigns the proxy, listeners go straight to the
        // superclass.
        if (listener != null) {
            if (m_OnScrollListenerProxy == null) {
                super.setOnScrollListener(listener);
            } else {
                m_OnScrollListenerProxy.addListener(listener);
            }
        }
    }

    @Override
    public void onRemove(final FeedData feedData) {
        remove(feedData);
    }

    /**
     * Touch is disabled before anything changes and re-enabled here only when no cell view can be
     * found to animate; otherwise the animation callbacks re-enable it. The adapter's data changes
     * immediately, while the visible cell keeps its old content until notifyDataSetChanged runs
     * after the fade. The child index is row plus header count minus first visible position; for
     * example, row 5 with 1 header and first visible 3 gives child 3.
     */
    private void remove(final FeedData feedData) {
        if (feedData == null) {
            Logger.d(LOG_TAG, "[remove] feedData is null");
            return;
        }
        boolean bFoundRemovedView = false;
        m_bDisableTouchEvent = true;
        m_nOriFirstPosition = getFirstVisiblePosition();
        final FeedGridAdapter gridAdapter = getFeedAdapter();
        if (gridAdapter != null) {
            m_RemovedCellInfo = gridAdapter.remove(feedData);
            if (m_RemovedCellInfo != null) {
                final int nRemoveIdx = m_RemovedCellInfo.m_nRow + gridAdapter.getHeaderCount()
                        - m_nOriFirstPosition;
                // Null when the removed row is off screen, in which case there is nothing to
                // animate.
                final ViewGroup containerView = (ViewGroup)getChildAt(nRemoveIdx);
                if (containerView != null) {
                    final FeedGridAdapter.ViewHolder viewHolder = (FeedGridAdapter.ViewHolder)containerView.getTag();
                    if (viewHolder != null) {
                        final View removedView = viewHolder.getView(m_RemovedCellInfo.m_nCol);
                        if (removedView != null) {
                            m_RemoveView = removedView;
                            playRemoveAnimation();
                            bFoundRemovedView = true;
                        } else {
                            Logger.d(LOG_TAG, "[remove] removed view not found");
                        }
                    } else {
                        Logger.d(LOG_TAG, "[remove] ViewHolder not found");
                    }
                } else {
                    Logger.d(LOG_TAG, "[remove] removed ViewHolder not found");
                }
            } else {
                Logger.d(LOG_TAG, "[remove] GridCellInfo not found");
            }
        } else {
            Logger.d(LOG_TAG, "[remove] FeedGridAdapter not found");
        }
        if (!bFoundRemovedView) {
            m_bDisableTouchEvent = false;
        }
    }

    /**
     * Fades the cell from alpha 1 to 0 and shrinks it to half size over 200 ms with deceleration.
     * Both cancel and end continue into the rebind step, so the removal sequence moves on even
     * when the animation is cut short.
     */
    private void playRemoveAnimation() {
        m_RemoveAniSet = new AnimatorSet();
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(ALPHA, 1.0f, 0f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(SCALEX, 1.0f, 0.5f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(SCALEY, 1.0f, 0.5f);
        final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(m_RemoveView, pvhScaleY, pvhScaleX, pvhAlpha);
        anim.setDuration(REMOVE_DURATION);
        anim.setInterpolator(m_DecelerateInterpolator);
        anim.addUpdateListener(m_AnimatorUpdateListener);
        m_RemoveAniSet.playTogether(anim);
        m_RemoveAniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(final Animator animation) {
                Logger.d(LOG_TAG, "PRA->onAC");
                handleRemoveAnimationCallback();
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                Logger.d(LOG_TAG, "PRA->onAE");
                handleRemoveAnimationCallback();
            }
        });
        m_RemoveAniSet.start();
    }

    /**
     * Restores the removed view's alpha and scale before rebinding, because the same view object
     * is reused to show whatever content moves into its slot. Touch is re-enabled here only when
     * no update animation starts; otherwise handleUpdateAnimationCallback does it.
     */
    private void handleRemoveAnimationCallback() {
        m_RemoveView.setAlpha(1.0f);
        m_RemoveView.setScaleX(1.0f);
        m_RemoveView.setScaleY(1.0f);
        m_RemoveView = null;
        final FeedGridAdapter gridAdapter = getFeedAdapter();
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        } else {
            Logger.d(LOG_TAG, "[remove] notifyDataSetChanged failed");
        }
        if (!updateViews()) {
            m_bDisableTouchEvent = false;
        }
    }

    private boolean updateViews() {
        boolean bNeedAnimation = false;
        if (m_UpdatedViewList == null) {
            m_UpdatedViewList = new ArrayList<View>();
        }
        int nChildCount = getChildCount();
        Logger.d(LOG_TAG, "[remove] current view: %d", nChildCount);
        if (m_RemovedCellInfo != null) {
            FeedGridAdapter gridAdapter = getFeedAdapter();
            if (gridAdapter != null) {
                // Rows to walk equals the child count minus the removed row's child index and the
                // footer count. For example, 8 children, row 5, 1 header, 1 footer and first
                // visible 3 give 8 - (5 + 1 + 1 - 3) = 4, so rows 5 through 8 are visited.
                int nUpdateRow = nChildCount
                        - (m_RemovedCellInfo.m_nRow + gridAdapter.getHeaderCount()
                                + gridAdapter.getFooterCount() - m_nOriFirstPosition);
                Logger.d(LOG_TAG, "[remove] updated row: %d", nUpdateRow);
                FeedGridAdapter.FeedGridRow gridRow = null;
                int nStartRow = m_RemovedCellInfo.m_nRow;
                int nForStartCol = 0;
                for (int i = 0; i < nUpdateRow; i++) {
                    gridRow = gridAdapter.getRow(nStartRow);
                    if (gridRow != null) {
                        if (nStartRow == m_RemovedCellInfo.m_nRow) {
                            // In the removed row, only cells from the removed column onward
                            // shifted, so they start there; later rows are collected from column
                            // 0.
                            nForStartCol = m_RemovedCellInfo.m_nCol;
                        } else {
                            nForStartCol = 0;
                        }
                        for (int j = nForStartCol; j < gridRow.getItemCount(); j++) {
                            // Uses the first position captured at removal time, so the index still
                            // matches the rows as they were laid out when removal began.
                            final View containerView = getChildAt(gridAdapter.getHeaderCount() + nStartRow
                                    - m_nOriFirstPosition);
                            final FeedGridAdapter.ViewHolder viewHolder = (FeedGridAdapter.ViewHolder)containerView.getTag();
                            if (viewHolder != null) {
                                final View updatedView = viewHolder.getView(j);
                                if (updatedView != null) {
                                    m_UpdatedViewList.add(updatedView);
                                    Logger.d(LOG_TAG, "[remove] updated row: %d, col: %d", nStartRow, j);
                                }
                            } else {
                                Logger.d(LOG_TAG, "[remove] no ViewHolder");
                            }
                        }
                    }
                    nStartRow++;
                }
                if (!m_UpdatedViewList.isEmpty()) {
                    playUpdateAnimation();
                    bNeedAnimation = true;
                } else {
                    Logger.d(LOG_TAG, "[remove] no updated views");
                }
            } else {
                Logger.d(LOG_TAG, "[remove] no FeedGridAdapter");
            }
        } else {
            Logger.d(LOG_TAG, "[remove] no removed row info");
        }
        return bNeedAnimation;
    }

    /**
     * Each collected view grows from half size to full and fades in, all starting together; view i
     * runs 200 + i × 50 ms (the third view, i = 2, takes 300 ms), so later cells finish later and
     * the set ends with the last one.
     */
    private void playUpdateAnimation() {
        m_RemoveAniSet = new AnimatorSet();
        for (int i = 0; i < m_UpdatedViewList.size(); i++) {
            View updatedView = m_UpdatedViewList.get(i);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(ALPHA, 0f, 1.0f);
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(SCALEX, 0.5f, 1.0f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(SCALEY, 0.5f, 1.0f);
            final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(updatedView, pvhScaleY, pvhScaleX, pvhAlpha);
            anim.setDuration(REMOVE_DURATION + i * UPDATE_DELAY);
            anim.setInterpolator(m_DecelerateInterpolator);
            anim.addUpdateListener(m_AnimatorUpdateListener);
            m_RemoveAniSet.playTogether(anim);
        }
        m_RemoveAniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(final Animator animation) {
                Logger.d(LOG_TAG, "PUA->onAC");
                handleUpdateAnimationCallback();
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                Logger.d(LOG_TAG, "PUA->onAE");
                handleUpdateAnimationCallback();
            }
        });
        m_RemoveAniSet.start();
    }

    private void handleUpdateAnimationCallback() {
        // Ends the removal sequence: touch input comes back, the list is emptied for the next
        // removal, and the adapter drops its pending remove state.
        m_bDisableTouchEvent = false;
        m_UpdatedViewList.clear();
        FeedGridAdapter adapter = getFeedAdapter();
        if (adapter != null) {
            adapter.resetRemoveInfo();
        }
        invalidate();
    }

    private FeedGridAdapter getFeedAdapter() {
        // Gives null for a null adapter or any adapter that is not a FeedGridAdapter, which every
        // caller checks before use.
        ListAdapter feedAdapter = getAdapter();
        if (feedAdapter instanceof FeedGridAdapter) {
            feedAdapter = (FeedGridAdapter)feedAdapter;
        } else {
            feedAdapter = null;
        }
        return (FeedGridAdapter)feedAdapter;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The new width reaches the layout helper before the superclass lays out its children, so
        // rows are built against the current width.
        if (changed) {
            int deviceWidth = right - left;
            FeedGridLayoutHelper.changeListViewWidth(deviceWidth);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig){
        // Only a change in orientation is passed to the adapter and layout helper; other
        // configuration changes go only to the superclass.
        int newOrientation =  newConfig.orientation;
        if (mCurrentOrientation != newOrientation) {
            mCurrentOrientation = newOrientation;
            FeedGridAdapter feedAdapter = getFeedAdapter();
            if(feedAdapter != null) {
                feedAdapter.changeOrientation(newConfig.orientation);
            }
            FeedGridLayoutHelper.changeConfiguration(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Forwards GestureDetector's per-step distanceY, which is positive when the finger moves up,
     * and returns false so the detector never claims the event.
     */
    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                final float distanceY) {
            if (m_ScrollListener != null) {
                m_ScrollListener.onScrollY(distanceY);
            }
            return false;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass still does its own save work, but its result is thrown away.
        super.onSaveInstanceState();
        // The list state is not saved.
        return null;
    }

    @Override
    public void smoothScrollToPositionFromTop(final int position, final int offset) {
        // Both smoothScroll overrides clear the adapter's remove state first; in snap mode the
        // offset is ignored and the scroller snaps to the position.
        final FeedGridAdapter adapter = getFeedAdapter();
        if (adapter != null) {
            adapter.resetRemoveInfo();
        }
        if (m_bSnapScroll) {
            m_Scroller.snapToPosition(position);
        } else {
            super.smoothScrollToPositionFromTop(position, offset);
        }
    }

    @Override
    public void smoothScrollToPosition(final int position) {
        final FeedGridAdapter adapter = getFeedAdapter();
        if (adapter != null) {
            adapter.resetRemoveInfo();
        }
        if (m_bSnapScroll) {
            m_Scroller.snapToPosition(position);
        } else {
            super.smoothScrollToPosition(position);
        }
    }

    /**
     * Asks each on-screen row holding a ViewHolder tag to reload its failed images; children
     * without one, such as header containers, are skipped.
     */
    public void reloadFailedImages() {
        final int nChildCount = getChildCount();
        Logger.d(LOG_TAG, "[Reload] 0 - %d", nChildCount);
        FeedGridAdapter.ViewHolder viewHolder = null;
        View containerView = null;
        Object tag = null;
        for (int i = 0; i < nChildCount; i++) {
            containerView = getChildAt(i);
            if (containerView != null) {
                tag = containerView.getTag();
                if (tag != null && tag instanceof FeedGridAdapter.ViewHolder) {
                    viewHolder = (FeedGridAdapter.ViewHolder)tag;
                    Logger.d(LOG_TAG, "[Reload] row: %d +", i);
                    viewHolder.reloadFailedImages(m_Context);
                    Logger.d(LOG_TAG, "[Reload] row: %d -", i);
                }
            }
        }
    }

    private void addMovementToVelocityTracker(final MotionEvent ev) {
        // Obtained on the first event after a release, so each gesture gets a fresh tracker.
        if (m_VelocityTracker == null) {
            m_VelocityTracker = VelocityTracker.obtain();
        }
        m_VelocityTracker.addMovement(ev);
    }
    private void resetVelocityTrackerAndAddMovement(final MotionEvent ev) {
        if (m_VelocityTracker != null) {
            m_VelocityTracker.clear();
        }
        addMovementToVelocityTracker(ev);
    }

    private void releaseVelocityTracker() {
        if (m_VelocityTracker != null) {
            // Returns the tracker to the platform pool; the field is set to null so the next event
            // obtains a new one.
            m_VelocityTracker.recycle();
            m_VelocityTracker = null;
        }
    }

    public void updateBottomOverlayHeight(int height) {
        // Passes the overlay height to the scroller as its bottom boundary.
        m_Scroller.updateBottomBoundary(height);
    }

    @Override
    protected void detachViewsFromParent(int start, int count) {
        // The three detach overrides only add logging: they note whether the adapter's header
        // container was attached, run the superclass detach, and log when that call detached it.
        boolean isMastheadAttached = false;
        FeedGridAdapter adapter = getFeedAdapter();
        if (adapter != null && adapter.getHeaderContainer() != null) {
            isMastheadAttached = adapter.getHeaderContainer().getParent() != null;
        } else {
            isMastheadAttached = false;
        }
        super.detachViewsFromParent(start, count);
        if (isMastheadAttached && adapter.getHeaderContainer().getParent() == null) {
            Logger.iSecured(LOG_TAG, "[mastheadT] detachViewsFromParentRange, lp is null:"
                    +(adapter.getHeaderContainer().getLayoutParams() == null)
                    +" transientState:"+adapter.getHeaderContainer().hasTransientState()
                    +" itemType:"+adapter.getItemViewType(0));
        }
    }

    @Override
    protected void detachAllViewsFromParent() {
        boolean isMastheadAttached = false;
        FeedGridAdapter adapter = getFeedAdapter();
        if (adapter != null && adapter.getHeaderContainer() != null) {
            isMastheadAttached = adapter.getHeaderContainer().getParent() != null;
        } else {
            isMastheadAttached = false;
        }
        super.detachAllViewsFromParent();
        if (isMastheadAttached && adapter.getHeaderContainer().getParent() == null) {
            Logger.iSecured(LOG_TAG, "[mastheadT] detachAllViewsFromParent0, lp is null:"
                    +(adapter.getHeaderContainer().getLayoutParams() == null)
                    +" transientState:"+adapter.getHeaderContainer().hasTransientState()
                    +" itemType:"+adapter.getItemViewType(0));
        }
    }

    @Override
    protected void detachViewFromParent(View child) {
        boolean isMastheadAttached = false;
        FeedGridAdapter adapter = getFeedAdapter();
        if (adapter != null && adapter.getHeaderContainer() != null) {
            isMastheadAttached = adapter.getHeaderContainer().getParent() != null;
        } else {
            isMastheadAttached = false;
        }
        super.detachViewFromParent(child);
        if (isMastheadAttached && adapter.getHeaderContainer().getParent() == null) {
            Logger.iSecured(LOG_TAG, "[mastheadT] detachAllViewsFromParent1, lp is null:"
                    +(adapter.getHeaderContainer().getLayoutParams() == null)
                    +" transientState:"+adapter.getHeaderContainer().hasTransientState()
                    +" itemType:"+adapter.getItemViewType(0));
        }
    }

    /**
     * Align feed if needed.
     */
    public void alignFeedIfNeeded(){
        Logger.i(LOG_TAG,"[alignFeedIfNeeded]");
        // Starts a snap with zero velocity through the same entry used on finger release.
        m_Scroller.beginSnap(0);
    }

    /**
     * Static and holding only the scroller, so it does not keep a reference to the view. It is
     * posted when a finger lands on a moving list, ends the snap after the delay, and is removed
     * when a release starts a new snap or the gesture is cancelled.
     */
    private static class LongTouchRunnable implements Runnable{
        private FeedGridScroller scroller;

        public LongTouchRunnable(FeedGridScroller scroller) {
            this.scroller = scroller;
        }

        @Override
        public void run() {
            this.scroller.endSnap();
        }
    }
}
