/*
 * Builds a contact header: a full-bleed photo, a translucent mask and a small framed stamp for
 * low-resolution photos, topped by a bottom-aligned list row with two text lines, a source-label
 * stamp and a trailing action button. The whole view tree is created once in the constructors.
 * Callers then supply content through setPhoto, the text setters, setActionIcon and
 * setOnContactCardClickListener. onLayout re-pins the action slot and label after the normal
 * relative layout, mirrored for right-to-left. One static animator shared by every instance drives
 * the optional press-shrink effect, and a tinted overlay covers the children while the view has
 * focus.
 */
package com.htc.htcdialer.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.htcdialer.util.AnimationHelper;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.PhotoUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;

public class ContactDetailPhotoView extends RelativeLayout {
    private final String TAG = "ContactDetailPhotoView";

    private HtcListItem2LineStamp m2LineStamp;
    private FrameLayout mContactCardLayout;
    private DialerListItem2LineText m2LineText;
    private FaceDetectionView mPhotoView;
    private HtcIconButton mActionButton;
    /**
     * Full-size overlay above the photo; setPhoto shows it for small bitmaps and enablePhotoMask
     * can force it on or off.
     */
    private View mMaskedView;
    /**
     * Small framed copy of a low-resolution bitmap, placed at the left edge just above the list
     * row.
     */
    private ImageView mStampView;
    /**
     * Minimum width and height in pixels for a bitmap to fill the header alone; a bitmap with
     * either side below this is also copied into the stamp (see setPhoto).
     */
    final int BIG_PHOTO_SIZE=300;
    /**
     * Chooses an oval stamp background and rounded stamp image; it starts false and nothing in
     * this class changes it, so the square variants are built.
     */
    private boolean isSupportRoundDrawable=false;

    private Activity mActivity;
    /**
     * Static, so one press animation is shared by every instance; each new touch ends the running
     * one before replacing it.
     */
    static ObjectAnimator mObjectAnimator = null;
    /**
     * Cleared on every configuration change; because it is static, that clears it for all
     * instances at once.
     */
    public static boolean mNeedConfigUpate = false ;
    public static final boolean SUPPORT_STAMP_VIEW = true;

    public ContactDetailPhotoView(Context context) {
        super(context);
        initContactDetailPhotoView(context);
    }

    public ContactDetailPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContactDetailPhotoView(context);
    }

    public ContactDetailPhotoView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initContactDetailPhotoView(context);
    }

    /**
     * Stores the activity read whenever the navigation-bar-aware style is applied.
     */
    public void setActivityInstance(Activity a) {
        mActivity = a;
    }

    /**
     * Adds children in z-order: photo at the bottom, then the mask, the stamp, and finally the
     * list row on top. Each call adds a fresh set of children, so it must run only once per
     * instance.
     */
    private void initContactDetailPhotoView(Context context) {
        
    	// A hardware layer lets the press-scale animation transform a cached texture instead of
    	// redrawing the whole subtree every frame.
    	setLayerType(LAYER_TYPE_HARDWARE, null);

        if (DialerApp.LOGGABLE) Log.d(TAG,
                        "initContactDetailPhotoView()" + "... id = " + getId());
        Resources res = context.getResources();


        ViewUtils.setAppliedStyleForNaviBar(this, R.style.contact_detail_photo_view,
                ViewUtils.isNavigationBarVisible(mActivity));

        // Viewfinder photo.
        mPhotoView = new FaceDetectionView(context);
        // Initial drawable, replaced when setPhoto is called.
        mPhotoView.setImageDrawable(PhotoUtils.getUtility().getDrawable(15));
        mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPhotoView, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Viewfinder mask photo
        mMaskedView = new View(context);
        mMaskedView.setVisibility(View.GONE);
        mMaskedView.setBackground(res.getDrawable(R.drawable.phone_photo_mask_with_alpha));
        addView(mMaskedView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // Stamp photo
        mStampView = new ImageView(context);
        // Both branches start the stamp hidden with 2-pixel padding so its background shows as a
        // thin frame; they differ in an oval versus a square background, and only the square one
        // sets CENTER_CROP.
        if (isSupportRoundDrawable) {
            mStampView.setVisibility(View.GONE);
            mStampView.setPadding(2, 2, 2, 2);

            ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
            mDrawable.getPaint().setColor(res.getColor(R.color.stamp_background));
            mStampView.setBackground(mDrawable);
        } else {
            mStampView.setVisibility(View.GONE);
            mStampView.setBackgroundColor(res.getColor(R.color.stamp_background));
            mStampView.setPadding(2, 2, 2, 2);
            mStampView.setScaleType(ImageView.ScaleType.CENTER_CROP);      
        }

        int spacing = (int)res.getDimension(R.dimen.spacing);
        int margin_l = (int)res.getDimension(R.dimen.margin_l);
        int stampSize = (int)res.getDimension(R.dimen.contact_detail_stamp_size);
        RelativeLayout.LayoutParams stampViewLP = new RelativeLayout.LayoutParams(stampSize, stampSize);
        // Left margin margin_l and bottom margin spacing keep the stamp off the left edge and just
        // clear of the row beneath it.
        stampViewLP.setMargins(margin_l, 0, 0, spacing);
        // The ABOVE rule names the list row by id before that row is added; RelativeLayout
        // resolves the id at layout time, so this addView order still works.
        stampViewLP.addRule(RelativeLayout.ABOVE, R.id.contact_detail_list_item);
        addView(mStampView, stampViewLP);

        // List item
        HtcListItem item1 = new HtcListItem(context);
        item1.setId(R.id.contact_detail_list_item);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pins the row to the bottom edge, where it overlays the lower part of the photo.
        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        item1.setBackgroundResource(R.drawable.phone_bg_facebook);
        addView(item1, lParams);

        m2LineText = new DialerListItem2LineText(context);
        m2LineText.setPrimaryTextStyle(R.style.darklist_primary_m);
        m2LineText.setSecondaryTextStyle(R.style.darklist_secondary_m);
        // Sets the gap between the icon supplied by setPhoneTypeIcon and the secondary text.
        m2LineText.getSecondaryTextView().setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.spacing));
        RelativeLayout.LayoutParams m2LineTextLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        item1.addView(m2LineText, m2LineTextLP);

        m2LineStamp = new HtcListItem2LineStamp(context);
        // All-caps follows the locale as read once here at construction.
        m2LineStamp.getPrimaryTextView().setAllCaps(DialerUtils.getIsInAllCapsLocale());
        m2LineStamp.getSecondaryTextView().setAllCaps(DialerUtils.getIsInAllCapsLocale());
        m2LineStamp.setPrimaryTextStyle(R.style.dark_source_label_m);
        m2LineStamp.setSecondaryTextStyle(R.style.list_secondary);
        item1.addView(m2LineStamp, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        mContactCardLayout = new FrameLayout(context);
        mActionButton = new HtcIconButton(context);        
        mActionButton.setGravity(Gravity.CENTER);
        mActionButton.setFocusable(false);        
        mContactCardLayout.addView(mActionButton, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        View accuDivider = new View(context);
        ViewGroup.MarginLayoutParams accuDividerLP = new ViewGroup.MarginLayoutParams((int)res.getDimension(R.dimen.accumulator_divider_width), LayoutParams.MATCH_PARENT);
        int margin = (int)context.getResources().getDimension(R.dimen.margin_l);         
        accuDivider.setBackground(res.getDrawable(R.drawable.common_b_div));
        // The divider's vertical margins are set afterwards through getLayoutParams so they land
        // on the params object the frame actually stores for it.
        mContactCardLayout.addView(accuDivider, accuDividerLP);        
        ((ViewGroup.MarginLayoutParams)accuDivider.getLayoutParams()).setMargins(0, margin, 0, margin);

        // Fixed-width slot for the action button and divider; onLayout later moves it to the row's
        // trailing end.
        item1.addView(mContactCardLayout, new ViewGroup.LayoutParams((int)res.getDimension(R.dimen.accumulator_btn_width), LayoutParams.MATCH_PARENT));        

        // Loads the overlay that dispatchDraw paints while the view has focus.
        initFocusHightLight();
    }

    /**
     * Accepts a Drawable or a Bitmap; any other non-null type fails the Bitmap cast with a
     * ClassCastException.
     */
    public void setPhoto(Object typeFile, PointF pF) {
        // A Drawable always fills the header on its own, with mask and stamp hidden.
        if(typeFile instanceof Drawable){
            mMaskedView.setVisibility(View.GONE);
            if(mStampView!=null)
                mStampView.setVisibility(View.GONE);
            mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mPhotoView.setPhoto(typeFile, null);
            if (DialerApp.LOGGABLE) Log.d(TAG,"setPhoto photo Typed is Drawable");
        }else {
            Bitmap photo = (Bitmap)typeFile;

            // A bitmap short on either side is shown twice: cropped across the header under the
            // mask and also in the stamp. Examples: 96x96 and 300x200 take this branch (200 <
            // 300), 640x480 does not, and a null bitmap falls to the else branch.
            if(photo!=null && (photo.getWidth()< BIG_PHOTO_SIZE|| photo.getHeight()< BIG_PHOTO_SIZE)){
                if(mStampView!=null){
                    mStampView.setVisibility(View.VISIBLE);
                    if(isSupportRoundDrawable){
                        Drawable drawable = getRoundedDrawable(getContext(),photo);
                    	mStampView.setImageDrawable(drawable);
                    }else{
                    	mStampView.setImageBitmap(photo);
                    }
                }
                mMaskedView.setVisibility(View.VISIBLE);
            }else{
                if (mStampView != null)
                    mStampView.setVisibility(View.GONE);
                mMaskedView.setVisibility(View.GONE);
            }

            mPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only the bitmap path forwards pF; the Drawable path passes null.
            mPhotoView.setPhoto(photo, pF);
            if (DialerApp.LOGGABLE) Log.d(TAG, "setPhoto photo Typed is Bitmap");
        }        
        if (DialerApp.LOGGABLE) Log.d(TAG,"PhotoView scaled Typed is "+ mPhotoView.getScaleType());
    }

    /**
     * Returns null when either argument is null. The corner radius is half the longer side, e.g.
     * 96x64 gives 48, which turns a square bitmap into a circle.
     */
    public static Drawable getRoundedDrawable(Context context,Bitmap bitmap){
        RoundedBitmapDrawable drawable = null;
        if (context != null && bitmap != null) {
            drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            drawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
        }
        return drawable;
    }

    public void setIndicator(int resId) {
        setIndicator(getContext().getResources().getDrawable(resId));
    }

    public void setIndicator(Drawable indicator) {
        m2LineText.setIndicatorDrawable(indicator);
    }

    public void setPrimaryText(CharSequence text) {
        if (DialerApp.LOGGABLE) Log.d(TAG, "setPrimaryText = " + text);
        m2LineText.setPrimaryText(text);
    }

    public void setSecondaryText(CharSequence text) {
        m2LineText.setSecondaryText(text);
    }

    public void setStampPrimaryText(CharSequence text) {
        if (DialerApp.LOGGABLE) Log.d(TAG, "setPrimaryText = " + text);
        m2LineStamp.setPrimaryText(text);
    }

    public void setStampSecondaryText(CharSequence text) {
        // Null or empty text hides the line as INVISIBLE, keeping its space, without clearing the
        // previous text; visibility is only set when it differs from the current value.
        if(TextUtils.isEmpty(text)){
            if(HtcListItem2LineStamp.INVISIBLE != m2LineStamp.getSecondaryTextVisibility()){
                m2LineStamp.setSecondaryTextVisibility(HtcListItem2LineStamp.INVISIBLE);
            }
        }else{
            if(m2LineStamp.getSecondaryTextVisibility() != HtcListItem2LineStamp.VISIBLE){
                m2LineStamp.setSecondaryTextVisibility(HtcListItem2LineStamp.VISIBLE);
            }
            m2LineStamp.setSecondaryText(text);
        }
    }

    /**
     * Affects the source-label stamp in the row, not the photo stamp mStampView.
     */
    public void setStampVisibility(int visibility){
        m2LineStamp.setVisibility(visibility);
    }

    /**
     * Clicks land only on the action button filling the card slot, not on the whole header.
     */
    public void setOnContactCardClickListener(android.view.View.OnClickListener l) {
        mActionButton.setOnClickListener(l);
    }

    public void setPhoneTypeIcon(Drawable drawable) {
        m2LineText.getSecondaryTextView().setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawable, null, null, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (DialerApp.LOGGABLE) Log.d(TAG,
                        "onConfigurationChanged()" + "... id = " + getId());
        mNeedConfigUpate = false;
        // Style is recomputed from the current navigation-bar visibility on every configuration
        // change, before the superclass call. The card stays shown or hidden as it was, although
        // the style leaves it GONE.
        int visibility = getVisibility();
        ViewUtils.setAppliedStyleForNaviBar(this, R.style.contact_detail_photo_view,
                ViewUtils.isNavigationBarVisible(mActivity));
        setVisibility(visibility);
        // Layout view.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Overrides what setPhoto chose; the next setPhoto call sets the mask again.
     */
    public void enablePhotoMask(boolean enable) {
        if (enable) {
            mMaskedView.setVisibility(View.VISIBLE);
        } else {
            mMaskedView.setVisibility(View.GONE);
        }
    }

    public void setStampPrimaryTextStyle(int resId) {
        m2LineStamp.setPrimaryTextStyle(resId);
    }

    /**
     * Duration in milliseconds of both the shrink and the restore animation.
     */
    static final int LIST_ITEM_CLICK_DURATION = 100;

    /**
     * Passing false removes any touch listener on this view, including one set elsewhere.
     */
    public void enableClickAnimation(boolean enabled) {
        if (enabled)
            setOnTouchListener(onListItemTouchListener);
        else
            setOnTouchListener(null);
    }

    /**
     * Static and shared by all instances; it keeps no per-view state apart from the static
     * animator, so it acts on whichever view v is touched.
     */
    private static View.OnTouchListener onListItemTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            // On press the view shrinks by 10 pixels in each dimension, e.g. a 400x300 view scales
            // to 390/400 = 0.975 wide and 290/300 ≈ 0.967 high over 100 ms.
            if (action == MotionEvent.ACTION_DOWN) {
                // end() snaps an unfinished animation to its final scale before the next one
                // starts, so two animators never fight over the same view.
                if (mObjectAnimator != null && mObjectAnimator.isRunning())
                    mObjectAnimator.end();
                float scaledOriginalHeight = v.getHeight();
                float scaledOriginalWidth = v.getWidth();
                float scaledHeight = (scaledOriginalHeight - 10) / scaledOriginalHeight;
                float scaledWidth = (scaledOriginalWidth - 10) / scaledOriginalWidth;
                PropertyValuesHolder pressedAnimX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                        1, scaledWidth);
                PropertyValuesHolder pressedAnimY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                        1, scaledHeight);
                mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, pressedAnimX,
                        pressedAnimY);
                mObjectAnimator
                        .setInterpolator(AnimationHelper.DECELERATE_INERPOLATOR);
                mObjectAnimator.setDuration(LIST_ITEM_CLICK_DURATION);
                mObjectAnimator.start();
                // Returns false so the touch still reaches normal click handling.
                return false;
            } else if (action == event.ACTION_CANCEL || action == event.ACTION_UP) {
                if (mObjectAnimator != null && mObjectAnimator.isRunning())
                    mObjectAnimator.end();
                float scaledOriginalHeight = v.getHeight();
                float scaledOriginalWidth = v.getWidth();
                float scaledHeight = (scaledOriginalHeight - 10) / scaledOriginalHeight;
                float scaledWidth = (scaledOriginalWidth - 10) / scaledOriginalWidth;

                PropertyValuesHolder restAnimX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                        scaledWidth, 1);
                PropertyValuesHolder restAnimY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                        scaledHeight, 1);
                mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(v, restAnimX,
                        restAnimY);
                mObjectAnimator
                        .setInterpolator(AnimationHelper.DECELERATE_INERPOLATOR);
                mObjectAnimator.setDuration(LIST_ITEM_CLICK_DURATION);
                mObjectAnimator.start();
                return false;
            }
            return false;
        }
    };

    /**
     * After RelativeLayout has placed everything, the action slot is forced to the trailing edge
     * and the label stamp sits margin_m before it, mirrored for right-to-left. Example,
     * left-to-right with a 1080-pixel row, a 200-pixel slot and margin_m 20: the slot spans 880 to 1080
     * and the label ends at 860.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View row = (View) mContactCardLayout.getParent();
        int rowWidth = row.getWidth();
        int rowHeight = row.getHeight();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            mContactCardLayout.layout(0, 0, mContactCardLayout.getWidth(), rowHeight);
            int left = (int)(mContactCardLayout.getRight() + getResources().getDimension(R.dimen.margin_m));
            m2LineStamp.layout(left, 0, left + m2LineStamp.getWidth(), rowHeight);
        } else {
            mContactCardLayout.layout(rowWidth - mContactCardLayout.getWidth(), 0, rowWidth, rowHeight);
            int right = (int)(mContactCardLayout.getLeft()-getResources().getDimension(R.dimen.margin_m));
            m2LineStamp.layout(right - m2LineStamp.getWidth(), 0, right, rowHeight);
        }
    }

    public void setActionIcon(Drawable activeCardDrawable, String accessibilityDesc) {
        mActionButton.setIconDrawable(activeCardDrawable);
        mActionButton.setContentDescription(accessibilityDesc);
    }

    /**
     * The overlay is drawn after the children so it covers the whole header while focused.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDrawFocusIndicator)
            drawIndicatorWhenFocused(canvas);
    }

    private Drawable mFocusIndicator;
    private boolean mDrawFocusIndicator;

    /**
     * Loads the overlay once and mutates it so the color filter does not alter other users of the
     * same drawable state; SRC_ATOP tints only its opaque pixels with overlay_color.
     */
    private void initFocusHightLight() {
        if (mFocusIndicator == null) {
            mFocusIndicator = PhotoUtils.getUtility().getDrawable(29);
            if (mFocusIndicator != null) {
                mFocusIndicator.mutate();
                mFocusIndicator.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.overlay_color),
                        PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    protected void drawIndicatorWhenFocused(Canvas canvas) {
        // Bounds follow the current clip, so the overlay covers whatever area is being redrawn.
        mFocusIndicator.setBounds(canvas.getClipBounds());
        mFocusIndicator.draw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        // Read by dispatchDraw to show or hide the overlay.
        mDrawFocusIndicator = gainFocus;
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
