/*
 * Base for feed grid tiles, which draw one FeedData item and can show a promotion banner over it.
 * setData does the one-time setup: it optionally registers a time-change receiver and inflates or
 * reshows the banner. bind then fills the banner text, and update is left to subclasses. Image
 * callbacks pass through final setImage overloads that drop late results, and
 * onAddToBin/onRemoveFromBin mark the view as pooled or live. The banner drives a three-step
 * animation: bannerAnimationStart builds a fade-in set, startNextAnimation plays it, and
 * bannerAnimationEnd hides the banner.
 */
package com.htc.libmosaicview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageDataImpl;
import com.htc.libfeedframework.image.FeedImageLoadTask;
import com.htc.libfeedframework.util.Logger;
import com.htc.libfeedframework.util.RecycleBin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class FeedGridViewBase extends FrameLayout implements FeedView, FeedViewPromotion.PromotionBannerAnimationListener {
    private final String LOG_TAG = FeedGridViewBase.class.getSimpleName();

    protected FeedData m_FeedData;
    /**
     * getFailedImageAreas returns this live list, not a copy, so callers see later changes;
     * copy-on-write lets them iterate while another thread clears it.
     */
    protected CopyOnWriteArrayList<Integer> m_FailedAreas = new CopyOnWriteArrayList<Integer>();
    /**
     * Set while the view sits in the RecycleBin; both setImage gates check it so async loads
     * finishing after recycling are ignored.
     */
    protected boolean m_bRecycled = false;
    private BroadcastReceiver mTimeSetReceiver;
    protected FeedViewPromotion m_FeedViewPromotion;
    protected ObjectAnimator m_TextAnimator;  //handle by subclass
    protected PropertyValuesHolder m_FadeInTranstion, m_FadeInAlpha;
    protected ObjectAnimator m_FooterAlphaAnimator; //handle by subclass
    protected AnimatorSet m_FadeInAniSet;
    /**
     * Read once at construction; relayoutForPromotion uses these to place the banner above or
     * below the text.
     */
    private final int m_nPromotionBottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.feed_promotion_bottom_margin);
    private final int m_nPromotionTopMargin = getContext().getResources().getDimensionPixelSize(R.dimen.feed_promotion_top_margin);
    private final static String ACTION_TIMEFORMAT_CHANGED = "com.htc.intent.action.TIMEFORMAT_CHANGED";
    private final static String PERMISSION_PLATFORM = "com.htc.permission.APP_PLATFORM";

    public static final int PROMOTION_DURATION = 1000;
    public static final int FADE_OUT_DURATION = Math.round(600);
    public static final int FADE_IN_DURATION = Math.round(400);

    public FeedGridViewBase(Context context) {
        this(context, null);
    }

    public FeedGridViewBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewBase(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);
    }

    @Override
    public void setDimensions(int nCellSpanX, int nCellSpanY, int nPageIndex) {

    }

    @Override
    public final void setData(FeedData feedData) {
        if(feedData != null) {
            setDataInternal(feedData);
        }
    }

    protected void setDataInternal(FeedData feedData) {
        m_FeedData = feedData;
        // Registration happens only when a subclass returns true. The same receiver gets two
        // filters, and the second only accepts senders holding PERMISSION_PLATFORM. onAddToBin
        // makes one unregister call, and Context removes every filter registered for that
        // receiver.
        boolean bRegisterSuc = registerTimeSetReceiver();
        if(bRegisterSuc) {
            mTimeSetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_TIME_CHANGED.equals(action) ||
                            ACTION_TIMEFORMAT_CHANGED.equals(action)) {
                        onTimeSetChanged();
                    }
                }
            };
            getContext().registerReceiver(mTimeSetReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
            getContext().registerReceiver(mTimeSetReceiver, new IntentFilter(ACTION_TIMEFORMAT_CHANGED), PERMISSION_PLATFORM,
                    null);
        }

        debugShowPromotion();

        // A banner is inflated from its ViewStub the first time it is needed and only shown again
        // afterwards. After inflate the stub leaves the hierarchy, so a second findViewById would
        // return null.
        if(shouldShowPromoteBanner()) {
            if (m_FeedViewPromotion == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.feed_view_promotion_stub);
                if (viewStub != null) {
                    m_FeedViewPromotion = (FeedViewPromotion) viewStub.inflate();
                }
            } else {
                m_FeedViewPromotion.setVisibility(View.VISIBLE);
            }
        }
    }

    protected boolean registerTimeSetReceiver() {
        return false;
    }

    @Override
    public final void bind(FeedData feedData) {
        if(feedData != null) {
            bindInternal(feedData);
        }
    }

    protected void bindInternal(FeedData feedData) {
        m_FeedData = feedData;
        // This only fills text when setData already inflated the banner; calling bind before
        // setData leaves the headline and title unset. Missing extras fall back to empty text.
        if(shouldShowPromoteBanner() && m_FeedViewPromotion != null) {
            m_FeedViewPromotion.setHeadline(m_FeedData.getCharSequenceExtra("extra_key_promote_label", ""));
            m_FeedViewPromotion.setTitle(m_FeedData.getCharSequenceExtra("extra_key_promote_title", ""));
        }
    }

    @Override
    public final void update(FeedData feedData) {
        if(feedData != null) {
            updateInternal(feedData);
        }
    }

    protected void updateInternal(FeedData feedData) {
        //do nothing by default, override by subclass
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public FeedImageLoadTask.FeedImageHolder getImageHolder() {
        return this;
    }

    @Override
    public boolean hasImageArea(int area) {
        return false;
    }

    @Override
    public final void setImage(int nImgArea, Bitmap bm) {
        setImage(nImgArea, bm, null, null);
    }

    @Override
    public final void setImage(int mediaIndex, Bitmap bm, Rect crop, FeedImageDataImpl srcData) {
        // A null srcData always passes. Otherwise the bitmap is applied only if
        // FeedGridLayoutHelper.containsImage finds the source in the current m_FeedData, so a load
        // started for an earlier binding of a reused view is dropped.
        if(!m_bRecycled &&
            (srcData == null || FeedGridLayoutHelper.containsImage(m_FeedData, srcData.getData()))) {
            setImageInternal(mediaIndex, bm, crop, srcData);
        }
    }

    protected void setImageInternal(int mediaIndex, Bitmap bm, Rect crop, FeedImageDataImpl srcData) {
    }

    @Override
    public final void setImage(int mediaIndex, Drawable d) {
        setImage(mediaIndex, d, null, null);
    }

    @Override
    public final void setImage(int mediaIndex, Drawable d, Rect crop, FeedImageDataImpl srcData) {
        // Same gate as the Bitmap overload, so Drawable results are also dropped after recycling
        // or a data change.
        if(!m_bRecycled &&
            (srcData == null || FeedGridLayoutHelper.containsImage(m_FeedData, srcData.getData()))) {
            setImageInternal(mediaIndex, d, crop, srcData);
        }
    }

    protected void setImageInternal(int mediaIndex, Drawable d, Rect crop, FeedImageDataImpl srcData) {
    }

    @Override
    public List<Integer> getFailedImageAreas() {
        return m_FailedAreas;
    }

    @Override
    public void resetFailedImageAreas() {
        m_FailedAreas.clear();
    }

    @Override
    public void onAddToBin(RecycleBin bin) {
        // Clearing the data and failed areas means a pooled view keeps nothing from its last item,
        // and m_bRecycled stays true until onRemoveFromBin.
        m_bRecycled = true;
        m_FeedData = null;
        m_FailedAreas.clear();
        boolean bRegisterSuc = registerTimeSetReceiver();
        if(bRegisterSuc) {
            if (mTimeSetReceiver != null) {
                getContext().unregisterReceiver(mTimeSetReceiver);
            }
        }

        // The banner is hidden and cleared only if it was visible, so a view taken from the pool
        // starts with no banner until setData shows it again.
        if (m_FeedViewPromotion != null && m_FeedViewPromotion.getVisibility() == View.VISIBLE) {
            m_FeedViewPromotion.setVisibility(View.GONE);
            m_FeedViewPromotion.clear();
        }

        // Removing listeners before dropping the animators keeps a pending fade-in end callback
        // from running endJobs against the cleared m_FeedData.
        if (null != m_FooterAlphaAnimator) {
            m_FooterAlphaAnimator.removeAllListeners();
            m_FooterAlphaAnimator = null;
        }
        if (null != m_TextAnimator) {
            m_TextAnimator.removeAllListeners();
            m_TextAnimator = null;
        }
        if (null != m_FadeInAniSet) {
            m_FadeInAniSet.removeAllListeners();
            m_FadeInAniSet = null;
        }
    }

    @Override
    public void onRemoveFromBin(RecycleBin bin) {
        m_bRecycled = false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The banner is measured at the parent's full width and exactly at its own layout-param
        // height, whatever spec the parent passes for height.
        if(shouldShowPromoteBanner() && m_FeedViewPromotion != null) {
            int nParentWidth, nParentHeight, nParentWidthSpec, nParentHeightSpec;
            nParentWidth = MeasureSpec.getSize(widthMeasureSpec);
            nParentHeight = m_FeedViewPromotion.getLayoutParams().height;
            nParentWidthSpec = MeasureSpec.makeMeasureSpec(nParentWidth, MeasureSpec.EXACTLY);
            nParentHeightSpec = MeasureSpec.makeMeasureSpec(nParentHeight, MeasureSpec.EXACTLY);

            m_FeedViewPromotion.measure(nParentWidthSpec, nParentHeightSpec);
        }

        // super.onMeasure runs only when a subclass opts in. Otherwise the subclass override must
        // call setMeasuredDimension itself, as Android requires of every onMeasure.
        if(forceMeasure()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected boolean forceMeasure() {
        return false;
    }

    protected void relayoutForPromotion() {
        // A result of zero or less, which is the default, leaves the banner where it is. A
        // positive result requires m_FeedViewPromotion to be inflated and measured already.
        int textTopMargin = shiftTextForPromotionBanner();
        if(textTopMargin > 0) {
            if (isAlignTop()) {
                int nOuterHeight = getContext().getResources().getDimensionPixelSize(R.dimen.feed_promotion_height);
                int nExtra = (nOuterHeight - getContext().getResources().getDimensionPixelSize(R.dimen.feed_promotion_banner_height));
                // Top-aligned example: text top 200, top margin 10, outer height 60, banner height
                // 40 gives extra 20 and y = 200 + 10 - 10 = 200. Half the padding around the inner
                // banner thus sits above the text line.
                m_FeedViewPromotion.setY(m_nPromotionTopMargin + textTopMargin - nExtra / 2);
            } else {
                // Bottom-aligned example: text top 200, measured height 60, bottom margin 8 gives
                // y = 132, so the banner ends 8 px above the text.
                m_FeedViewPromotion.setY(textTopMargin - m_FeedViewPromotion.getMeasuredHeight() - m_nPromotionBottomMargin);
            }

            Logger.d(LOG_TAG, "textTopMargin:" + textTopMargin + ", promotionHeight:" + m_FeedViewPromotion.getMeasuredHeight());
        }
    }

    protected boolean shouldShowPromoteBanner() {
        boolean bShowPromotion = false;
        // All four conditions must hold: the promote extra is set, no meta flag 1 and no view type
        // 100, content quality 3 or 4, and not a bundle tile. With no data it is false.
        if(m_FeedData != null) {
            boolean bPromoteFeed = m_FeedData.getBooleanExtra("extra_key_is_promote", false);
            // content qualities 3 and 4 are the high-resolution ones
            boolean bSmallContent = (m_FeedData.getContentQuality() != 3 && m_FeedData.getContentQuality() != 4);
            boolean bIsBundleCover = m_FeedData.getBooleanExtra("extra_key_is_bundle_tile", false);
            boolean bPureTextFeedHasMedia = (m_FeedData.containsMetaFlag(1) || m_FeedData.getViewType(1, 1) == 100);
            if(bPromoteFeed && !bPureTextFeedHasMedia && !bSmallContent && !bIsBundleCover) {
                bShowPromotion = true;
            }
        }
        return bShowPromotion;
    }

    private void debugShowPromotion() {
    }

    protected int shiftTextForPromotionBanner() {
        return 0;
    }

    protected boolean isAlignTop() {
        return false;
    }

    protected void onTimeSetChanged() {

    }

    @Override
    public void bannerAnimationStart() {
        // Transient state stops an adapter from recycling the view mid-animation, and the hardware
        // layer speeds up the fades. Both are undone in endJobs.
        setHasTransientState(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The set is only built here, and startNextAnimation starts it later. Its children are the
        // subclass-provided text and footer animators, which must exist by now, and every child
        // gets the 400 ms duration.
        m_FadeInAniSet = new AnimatorSet();
        m_FadeInAniSet.setDuration(FADE_IN_DURATION);
        m_FadeInAniSet.playTogether(m_TextAnimator, m_FooterAlphaAnimator);


        final Runnable endJobs = new Runnable() {
            private boolean mDone = false;

            @Override
            public void run() {
                if (mDone) {
                    return;
                }
                mDone = true;

                setLayerType(View.LAYER_TYPE_NONE, null);
                setHasTransientState(false);

                // The broadcast is sent once, on cancel or end, so an interrupted fade still
                // delivers the promote intent. Any extra that is not an Intent is ignored.
                Parcelable parcelable = m_FeedData.getParcelableExtra("extra_key_promote_add_intent");
                if(parcelable != null && parcelable instanceof Intent) {
                    Intent intent = (Intent) parcelable;
                    getContext().sendBroadcast(intent);
                }
            }
        };
        m_FadeInAniSet.addListener(new AnimatorListenerAdapter() {

            public void onAnimationCancel(Animator a) {
                Logger.d(LOG_TAG, "fadeInAniSet onAnimationCancel");
                endJobs.run();
            }

            public void onAnimationEnd(Animator a) {
                Logger.d(LOG_TAG, "fadeInAniSet onAnimationEnd");
                endJobs.run();
            }
        });
    }

    @Override
    public void startNextAnimation() {
        // This does nothing unless bannerAnimationStart ran first and onAddToBin has not cleared
        // the set since.
        if(m_FadeInAniSet != null) {
            m_FadeInAniSet.start();
        }
    }

    @Override
    public void bannerAnimationEnd() {
        m_FeedViewPromotion.setVisibility(View.GONE);
    }

    /**
     * A cubic ease-in/ease-out on [0,1] that is symmetric about 0.5. At 0.25 the first half gives
     * 0.5 * 0.5^3 = 0.0625. At 0.75 the second half gives 0.5 * (0.5 - 1)^3 + 1 = 0.9375. Both
     * halves meet at 0.5, and the ends map to 0 and 1.
     */
    public class AccelerateDecelerateInterpolatorCubic implements TimeInterpolator {

        public float getInterpolation(float input)
        {
            float ret = 0.0F;
            if (input  <  0.5F) {
                ret = 0.5F * input * 2.0F * input * 2.0F * input * 2.0F;
            } else {
                ret = 0.5F * ((input - 0.5F) * 2.0F - 1.0F) * ((input - 0.5F) * 2.0F - 1.0F) * ((input - 0.5F) * 2.0F - 1.0F) + 1.0F;
            }
            return ret;
        }
    }
}
