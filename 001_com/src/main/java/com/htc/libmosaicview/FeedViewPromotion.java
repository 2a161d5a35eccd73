/*
 * Draws a promotion banner with an icon, a title and a headline, and plays a fade-out when the
 * banner is clicked. onFinishInflate looks up the child views that the other methods rely on.
 * onLayout places the icon and the title relative to the fixed banner width. A click starts one
 * fade-out at a time, and the listener is told when it starts, when it ends and when the next
 * animation should begin. After the fade-out ends or is cancelled, every animated property is
 * restored and clicks are accepted again.
 */
package com.htc.libmosaicview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.libfeedframework.util.Logger;

public class FeedViewPromotion extends FrameLayout {
    private static final String LOG_TAG = FeedViewPromotion.class.getSimpleName();
    /**
     * Callbacks the fade-out sends to its owner; all three are skipped while no listener is set.
     */
    interface PromotionBannerAnimationListener {
        void startNextAnimation();
        void bannerAnimationStart();
        void bannerAnimationEnd();
    }
    private View mBanner;
    private LinearLayout mTitleSection;
    private TextView mNewTitle;
    private TextView mTitleText;
    private ImageView mAddedIcon;
    /**
     * Horizontal stretch applied to the banner before it slides off to the left.
     */
    private final float BANNER_EXTEND_RATIO = 1.1f;
    final int marginXS = FeedGridLayoutHelper.getMarginExtraSmall();
    final int marginSpacing = FeedGridLayoutHelper.getMarginSpacing();
    final int marginM = FeedGridLayoutHelper.getMarginMedium();
    /**
     * Banner strip width in pixels, read once at construction; both the layout and the slide
     * distance depend on it.
     */
    final int bannerWidth = getContext().getResources().getDimensionPixelSize(
            R.dimen.feed_promotion_banner_width);
    private PromotionBannerAnimationListener mAnimationListener;
    /**
     * While true, requestLayout calls are dropped.
     */
    private boolean mSuppressRequestLayout = false;
    /**
     * Guards against starting the fade-out twice. It is set in onFinishInflate, cleared on click
     * and set again in resetBannerView.
     */
    private boolean m_bIsClickable = false;
    private AccelerateInterpolator m_AccelerateInterolator = new AccelerateInterpolator();

    public FeedViewPromotion(Context context) {
        this(context, null);
    }

    public FeedViewPromotion(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedViewPromotion(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Must run before layout, setters or animations, because those use the views found here
        // without checking them.
        m_bIsClickable = true;
        mBanner = findViewById(R.id.banner);
        mBanner.setBackgroundColor(FeedGridLayoutHelper.getStandardColor());

        mAddedIcon = (ImageView) findViewById(R.id.added_icon);
        mAddedIcon.setColorFilter(FeedGridLayoutHelper.getLightCategoryColor(), PorterDuff.Mode.SRC_ATOP);

        mTitleSection = (LinearLayout) findViewById(R.id.title_section);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mNewTitle = (TextView) findViewById(R.id.new_title);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int width = right - left;
        int height = bottom - top;

        // Margins are recomputed only when the size changed and is nonzero, and they are set
        // before super.onLayout so FrameLayout places the children with the new values.
        if (changed && width > 0 && height > 0) {
            FrameLayout.LayoutParams addedIconLp = (FrameLayout.LayoutParams) mAddedIcon.getLayoutParams();
            FrameLayout.LayoutParams titleLp = (LayoutParams) mTitleSection.getLayoutParams();
            // Centers the icon inside the banner strip; a 100 px banner and a 40 px icon give a 30
            // px left margin.
            int addedIconMarginLeft = (bannerWidth - mAddedIcon.getMeasuredWidth()) / 2;
            addedIconLp.leftMargin = addedIconMarginLeft;
            // The title starts just past the banner, separated by the spacing margin.
            titleLp.leftMargin = bannerWidth + marginSpacing;
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    public void setAnimationListener(PromotionBannerAnimationListener listener) {
        mAnimationListener = listener;
    }

    //avoid layout create
    @Override
    public void requestLayout() {
        if(!mSuppressRequestLayout) {
            super.requestLayout();
        }
    }

    public void setHeadline(CharSequence cs) {

        if (mTitleText != null) {
            Logger.d(LOG_TAG, "promotion Headline:"+cs);
            // Tints the whole headline with the light category color.
            SpannableString text = new SpannableString(cs);
            text.setSpan(new ForegroundColorSpan(FeedGridLayoutHelper.getLightCategoryColor()), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mNewTitle.setText(text);
        }
    }

    public void setTitle(CharSequence cs) {
        if (mTitleText != null) {
            Logger.d(LOG_TAG, "promotion title:" + cs);
            mTitleText.setText(cs);
        }
    }

    private void playfadeOutAnimation(){

        AnimatorSet fadeOutAniSet = new AnimatorSet();
        AnimatorSet bannerAniSet = new AnimatorSet();

        // The same alpha holder drives both the icon and the title, and the title's update
        // listener reads its value by the name "alpha".
        PropertyValuesHolder alpha =  PropertyValuesHolder.ofFloat(ALPHA, 1.f, 0.f);
        PropertyValuesHolder fadeOutScaleX = PropertyValuesHolder.ofFloat(SCALE_X, 1.f, 0.f);
        PropertyValuesHolder fadeOutScaleY = PropertyValuesHolder.ofFloat(SCALE_Y, 1.f, 0.f);

        PropertyValuesHolder shrinkScaleX = PropertyValuesHolder.ofFloat(SCALE_X, 1.f, 0.98f);
        PropertyValuesHolder shrinkScaleY = PropertyValuesHolder.ofFloat(SCALE_Y, 1.f, 0.95f);

        PropertyValuesHolder extendX = PropertyValuesHolder.ofFloat(SCALE_X, 1.f, BANNER_EXTEND_RATIO);
        // Slides the banner left by its stretched width, for example 100 px * 1.1 = 110 px, which
        // moves it off its own strip.
        PropertyValuesHolder transLeft = PropertyValuesHolder.ofFloat(X, 0.f, -bannerWidth*BANNER_EXTEND_RATIO);

        ObjectAnimator addIconAnim = ObjectAnimator.ofPropertyValuesHolder(mAddedIcon, alpha, fadeOutScaleX, fadeOutScaleY);
        // The icon fades and shrinks to nothing in a third of the fade-out duration.
        addIconAnim.setDuration(FeedGridViewBase.FADE_OUT_DURATION / 3);
        addIconAnim.setInterpolator(m_AccelerateInterolator);

        ObjectAnimator bannerExtendAnim = ObjectAnimator.ofPropertyValuesHolder(mBanner, extendX);
        ObjectAnimator bannerTransAnim = ObjectAnimator.ofPropertyValuesHolder(mBanner, transLeft);
        bannerTransAnim.setDuration(FeedGridViewBase.FADE_OUT_DURATION / 5);

        // The banner stretches first, at the default duration, and then slides out in a fifth of
        // the fade-out duration.
        bannerAniSet.playSequentially(bannerExtendAnim, bannerTransAnim);

        final ObjectAnimator titleAnim = ObjectAnimator.ofPropertyValuesHolder(mTitleSection, alpha, shrinkScaleX, shrinkScaleY);
        titleAnim.setInterpolator(m_AccelerateInterolator);
        // The title starts a quarter of the duration later, fading out while shrinking slightly.
        titleAnim.setStartDelay(FeedGridViewBase.FADE_OUT_DURATION/4);
        titleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentAlpha = (Float) animation.getAnimatedValue("alpha");
                // Once the title's alpha drops below 0.6, the next animation is started; the
                // listener then removes itself so this happens only once per fade-out.
                if (currentAlpha < 0.6f && mAnimationListener != null) {
                    mAnimationListener.startNextAnimation();
                    titleAnim.removeUpdateListener(this);
                }
            }
        });

        // The icon, the title and the banner sequence all run together, so the set ends when the
        // slowest of them ends.
        fadeOutAniSet.playTogether(addIconAnim, titleAnim, bannerAniSet);
        fadeOutAniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mAnimationListener != null) {
                    Logger.d(LOG_TAG, "fadeOutAniSet onAnimationStart");
                    mAnimationListener.bannerAnimationStart();

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (mAnimationListener != null) {
                    Logger.d(LOG_TAG, "fadeOutAniSet onAnimationCancel");
                    mAnimationListener.bannerAnimationEnd();
                }
                // Restores the banner whether the animation was cancelled or finished, so it
                // can be shown and clicked again.
                resetBannerView();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimationListener != null) {
                    Logger.d(LOG_TAG, "fadeOutAniSet onAnimationEnd");
                    mAnimationListener.bannerAnimationEnd();
                }
                resetBannerView();
            }
        });

        fadeOutAniSet.start();
    }

    protected void onBannerClick(){
        // Ignores clicks before inflation and while a fade-out is running.
        if(mBanner != null && m_bIsClickable) {
            m_bIsClickable = false;
            playfadeOutAnimation();
        } else {
            Logger.w(LOG_TAG, "onBannerClick, banner null:%b, clickable:%b", mBanner == null, m_bIsClickable);
        }
    }

    private void resetBannerView(){
        mAddedIcon.setAlpha(1f);
        mAddedIcon.setScaleX(1f);
        mAddedIcon.setScaleY(1f);
        mTitleSection.setAlpha(1f);
        mTitleSection.setScaleX(1f);
        mTitleSection.setScaleY(1f);
        m_bIsClickable = true;

        // The banner's X position is reset along with its scale, because the slide changed X
        // directly.
        mBanner.setScaleX(1.f);
        mBanner.setX(0.f);
    }

    public void clear(){
        mTitleText.setText("");
        mAnimationListener = null;
    }
}
