/*
 * Sizes a single child to a fixed proportion, and also offers setters for a contact header whose
 * parts are found by id among its descendants: photo, mask, small photos, edit button, and status
 * text and icon. initFromAttributes reads the direction and ratio from XML attributes. onMeasure
 * applies them in three steps: it measures the child once, computes a new size, and measures the
 * child again with exact specs. onLayout gives the child the whole area and then trims the status
 * text's line count to what fits. Each setter looks its view up afresh and does nothing if that
 * view is absent from the inflated layout.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcIconButton;

public class HtcProportionalLayout extends ViewGroup {
    private static final String TAG = "HtcProportionalLayout";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Null when the view is built with the Context-only constructor or when the XML value is not
     * recognised. In that case onMeasure falls through to the same branch as widthToHeight.
     */
    private Direction mDirection;
    /**
     * Defaults to 1 when read from XML. With the Context-only constructor it stays 0 until
     * setRatio is called, so widthToHeight would then give a height of 0.
     */
    private float mRatio;
    /**
     * Filled only in initFromAttributes, and only when the XML direction is screenWidthToWidth;
     * otherwise it stays 0.
     */
    private int mScreenWidth;

    /**
     * Says how the ratio links the two sides. Each constant's XmlName is the string accepted for
     * the direction attribute.
     */
    public enum Direction {
        widthToHeight("widthToHeight"),
        heightToWidth("heightToWidth"),
        fixHeight("fixHeight"),
        fixWidth("fixWidth"),
        screenWidthToWidth("screenWidthToWidth");

        public final String XmlName;

        Direction(String xmlName) {
            this.XmlName = xmlName;
        }

        /**
         * Uses an exact, case-sensitive match against XmlName. A null input, or any other string,
         * returns null after a warning is logged.
         */
        public static Direction parse(String s) {
            final Direction result;
            if (Direction.widthToHeight.XmlName.equals(s))
                result = Direction.widthToHeight;
            else if (Direction.heightToWidth.XmlName.equals(s))
                result = Direction.heightToWidth;
            else if (Direction.fixHeight.XmlName.equals(s))
                result = Direction.fixHeight;
            else if (Direction.fixWidth.XmlName.equals(s))
                result = Direction.fixWidth;
            else if (Direction.screenWidthToWidth.XmlName.equals(s))
                result = Direction.screenWidthToWidth;
            else {
                result = null;
                Log.w(TAG, "direction must be either " + Direction.widthToHeight.XmlName + " or " + Direction.heightToWidth.XmlName);
            }
            return result;
        }
    }

    public HtcProportionalLayout(Context context) {
        super(context);
    }

    public HtcProportionalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public HtcProportionalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // The TypedArray must be recycled, which the last step of this method does once all values
        // are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProportionalLayout);
        mDirection = Direction.parse(a.getString(R.styleable.ProportionalLayout_direction));
        mRatio = a.getFloat(R.styleable.ProportionalLayout_ratio, 1);

        // The screen width is taken once, here, from the default display and is not refreshed
        // anywhere later. If the display is null, the DisplayMetrics keeps its default fields.
        if (mDirection == Direction.screenWidthToWidth) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                if (display != null) {
                    display.getMetrics(dm);
                }
                mScreenWidth = dm.widthPixels;
                if (DEBUG) Log.i(TAG, "initFromAttributes mScreenWidth: " + mScreenWidth);
            }
        }

        a.recycle();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With zero children, or with more than one, nothing is measured and only a warning is
        // logged.
        if (getChildCount() != 1) {
            Log.w(TAG, "IllegalState - HtcProportionalLayout requires exactly one child");
            return;
        }

        View child = getChildAt(0);
        // First pass: the child sizes itself under the parent's specs, so that its natural width
        // and height can feed the ratio.
        measureChild(child, widthMeasureSpec, heightMeasureSpec);

        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();

        // respect the ratio even if the child measured some size
        int newWidth;
        int newHeight;
        // fixWidth keeps a positive measured width and keeps the measured height unchanged.
        // fixHeight does the mirror image: it keeps a positive measured height and keeps the width
        // unchanged.
        if (mDirection == Direction.fixWidth) {
            newWidth = childWidth>0?childWidth:Math.round(childHeight * mRatio);
            newHeight = childHeight;
        } else if (mDirection == Direction.fixHeight) {
            newWidth = childWidth;
            newHeight = childHeight>0?childHeight:Math.round(childWidth * mRatio);
        } else if (mDirection == Direction.heightToWidth) {
            // Example: a child height of 200 with a ratio of 1.5 gives a width of 300.
            newWidth = Math.round(childHeight * mRatio);
            newHeight = childHeight;
        } else if (mDirection == Direction.screenWidthToWidth) {
            // Example: a screen width of 1080 with a ratio of 0.5 gives a width of 540, whatever
            // the child's own width is.
            newWidth = Math.round(mScreenWidth * mRatio);
            newHeight = childHeight;
        } else {
            // Covers both widthToHeight and a null direction. Example: a width of 300 with a ratio
            // of 0.5 gives a height of 150.
            newWidth = childWidth;
            newHeight = Math.round(childWidth * mRatio);
        }

        // measure the child with the new size
        measureChild(child,
                MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
        // resolveSize caps the wanted size at an AT_MOST limit, or replaces it with an EXACTLY
        // size. The size reported here can therefore differ from the size the child was just
        // forced to.
        setMeasuredDimension(resolveSize(newWidth, widthMeasureSpec),
                resolveSize(newHeight,heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() != 1) {
            Log.w(TAG, "IllegalState - HtcProportionalLayout requires exactly one child");
            return;
        }

        View child = getChildAt(0);
        // The child fills this view's whole area, starting at this view's own origin rather than
        // at l and t.
        child.layout(0, 0, r - l, b - t);

        // calculate text lines to fill in the area
        TextView update = (TextView) findViewById(R.id.update);
        // Looks for the status text among this view's descendants and adjusts it only if it exists
        // and has been drawn with a height.
        if (update != null) {
            Rect rect = new Rect();
            update.getDrawingRect(rect);
            if (rect.height() > 0) {
                int lineHeight = update.getLineHeight();
                int oldLineNumber = update.getLineCount();
                // Example: a drawing rect 100 px tall with a 30 px line height gives 3 lines. If
                // the text currently spans 5 lines it is cut to 3; text already using 3 lines or
                // fewer is left as it is.
                int newLineNumber = rect.height() / lineHeight;
                if (newLineNumber != oldLineNumber && newLineNumber < oldLineNumber) {
                    update.setLines(newLineNumber);
                    update.setText(update.getText()); // re-trigger
                    update.invalidate(); // let oneline text to be gone after re-triggered
                }
            }
        }
    }

    /**
     * -1 means the size has not been read yet. onFinishInflate fills it in, and setContent reads
     * it itself if it is still -1, for example when the view was not inflated from XML.
     */
    private int contentIconSize = -1;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentIconSize = (int) getContext().getResources().getDimension(
                R.dimen.htc_detail_header_contact_type_icon_height);
    }

    public Direction getDirection() {
        return mDirection;
    }

    public void setDirection(Direction pDirection) {
        this.mDirection = pDirection;
    }

    public float getRatio() {
        return mRatio;
    }

    public void setRatio(float pRatio) {
        this.mRatio = pRatio;
    }

    public void setContactPhotoEditIcon(int drawableResid) {
        // Besides setting the icon, this sets the accessibility description, sets the button's
        // text size to 0, and takes the button out of focus traversal.
        HtcIconButton mPhotoEdit = (HtcIconButton) findViewById(R.id.photo_edit);
        if (null != mPhotoEdit) {
            mPhotoEdit.setContentDescription(ResourcesUtils
                    .getTalkBackString(R.string.talkback_edit_photo));
            mPhotoEdit.setIconResource(drawableResid);
            mPhotoEdit.setTextSize(0);
            mPhotoEdit.setFocusable(false);
        }
    }

    public void setContactPhotoEditIconOnClickListener(View.OnClickListener onClickListener) {
        HtcIconButton mPhotoEdit = (HtcIconButton) findViewById(R.id.photo_edit);
        if (null != mPhotoEdit) {
            mPhotoEdit.setOnClickListener(onClickListener);
        }
    }

    public void setContactPhotoEditIconDelegate(final int pTouchAreaPadding) {
        final HtcIconButton ib = (HtcIconButton) findViewById(R.id.photo_edit);
        if (null != ib) {
            // new Handler() binds to the calling thread's Looper, so this method must be called on
            // a thread that has one. The delegate is set only after the current message has
            // finished.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    HtcListItemBuilder.setDelegate(ib, pTouchAreaPadding);
                }
            });
        }
    }

    public void setContactPhotoEditIconVisibility(int visibility) {
        View mPhotoEditArea = findViewById(R.id.photo_edit_area);
        if (null != mPhotoEditArea) {
            mPhotoEditArea.setVisibility(visibility);
        }

        // Only VISIBLE changes clickability, making the photo frame clickable. Any other value
        // leaves the frame's clickable state as it was.
        if (View.VISIBLE == visibility) {
            setContactPhotoClickable(true);
        }
    }

    public void setContactStatusRightMargin(int right) {
        TextView statusTextView = (TextView) findViewById(R.id.update);
        if (statusTextView != null) {
            ViewGroup.LayoutParams vgl = statusTextView.getLayoutParams();
            // Only RelativeLayout params carry the rightMargin used here; any other params type is
            // left untouched.
            if (vgl != null && vgl instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) vgl;
                if (rl != null) {
                    rl.rightMargin = right;
                    statusTextView.setLayoutParams(rl);
                }
            }
        }
    }

    /**
     * Besides reporting visibility, this also sets the edit area's accessibility description
     * whenever the area exists.
     */
    public boolean getContactPhotoEditIconVisibility() {
        View mPhotoEditArea = findViewById(R.id.photo_edit_area);

        if (null != mPhotoEditArea) {
            mPhotoEditArea.setContentDescription(ResourcesUtils
                    .getTalkBackString(R.string.talkback_edit_photo));
            if (mPhotoEditArea.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public void setContactPhotoClickable(boolean mClickable) {
        View mPhotoFrame = findViewById(R.id.photo_frame);
        if (null != mPhotoFrame) {
            mPhotoFrame.setClickable(mClickable);
        }
    }

    public void setContactPhotoOnClickListener(View.OnClickListener onClickListener) {
        View mPhotoFrame = findViewById(R.id.photo_frame);
        if (null != mPhotoFrame) {
            mPhotoFrame.setOnClickListener(onClickListener);
        }
    }

    public void setContactPhoto(Bitmap bitmap) {
        ImageView mPhoto = (ImageView) findViewById(R.id.photo);
        ImageView mMaskPhoto = (ImageView) findViewById(R.id.photo_mask);
        // Needs both the photo and the mask views. If either is missing, nothing at all is set,
        // not even the main photo.
        if (mPhoto != null && mMaskPhoto != null) {
            // A bitmap counts as low resolution when either side is below the bound. With a bound
            // of 200, a 150×300 bitmap shows the mask and the small photo without status. A
            // 300×300 bitmap hides the mask and both small photos. A null bitmap hides the mask
            // and leaves the small photos unchanged.
            if (null != bitmap
                    && (bitmap.getHeight() < ResourcesUtils.dimenValue
                            .getLowResolutionPhotoBound() || bitmap.getWidth() < ResourcesUtils.dimenValue
                            .getLowResolutionPhotoBound())) {
                mMaskPhoto.setVisibility(View.VISIBLE);
                setSmallPhoto(bitmap, false, false);
            } else {
                mMaskPhoto.setVisibility(View.GONE);
                setSmallPhoto(bitmap, true, false);
            }
            mPhoto.setImageBitmap(bitmap);
            mPhoto.setContentDescription(ResourcesUtils
                    .getTalkBackString(R.string.talkback_see_complete_photo));
        }
    }

    public void setContactPhoto(Drawable resDrawable) {
        ImageView mPhoto = (ImageView) findViewById(R.id.photo);
        if (mPhoto != null) {
            mPhoto.setImageDrawable(resDrawable);
        }
    }

    public View getContactPhotoView() {
        return findViewById(R.id.photo_frame);
    }

    public void setContactPhotoScaleType(ImageView.ScaleType scaleType) {
        ImageView mPhoto = (ImageView) findViewById(R.id.photo);
        if (null != mPhoto) {
            mPhoto.setScaleType(scaleType);
        }
    }

    public void setContactPhotoBackgroundResource(int resid) {
        ImageView mPhoto = (ImageView) findViewById(R.id.photo);
        if (null != mPhoto) {
            mPhoto.setBackgroundResource(resid);
        }
    }

    public void setContactPhotoFrameBackgroundResource(int resid) {
        View mPhotoFrame = findViewById(R.id.photo_frame);
        if (null != mPhotoFrame) {
            mPhotoFrame.setBackgroundResource(resid);
        }
    }

    public static final int CONTACT_PHOTO_LAYOUTPARAMS_DEFAULT_PHOTO = 0x00000021;
    public static final int CONTACT_PHOTO_LAYOUTPARAMS_PHOTO = 0x00000022;

    /**
     * Both accepted types give the same result: the photo fills its parent and is center-cropped.
     * Any other value is ignored.
     */
    public void setContactPhotoLayoutParams(int type) {
        if (CONTACT_PHOTO_LAYOUTPARAMS_DEFAULT_PHOTO == type
                || CONTACT_PHOTO_LAYOUTPARAMS_PHOTO == type) {
            ImageView mPhoto = (ImageView) findViewById(R.id.photo);
            if (null != mPhoto) {
                ViewGroup.LayoutParams vgl = mPhoto.getLayoutParams();
                if (vgl != null && vgl instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) vgl;
                    if (rl != null) {
                        rl.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        rl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        mPhoto.setLayoutParams(rl);
                        mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        }
    }

    public void setContent(String content, Drawable iconDrawable) {
        ImageView mUpdateIcon = (ImageView) findViewById(R.id.update_icon);
        if (mUpdateIcon != null) {
            if (iconDrawable != null) {
                Bitmap adjustedBitmap = null;

                // Only BitmapDrawable icons are scaled and shown; any other kind of drawable
                // leaves the current icon unchanged.
                if (iconDrawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) iconDrawable;
                    if (bitmapDrawable != null) {
                        if (-1 == contentIconSize) {
                            contentIconSize = (int) getContext().getResources().getDimension(
                                    R.dimen.htc_detail_header_contact_type_icon_height);
                        }

                        // Scales to a square of contentIconSize on each side, without filtering,
                        // whatever the source's aspect ratio.
                        adjustedBitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(),
                                contentIconSize, contentIconSize, false);
                    }
                }

                if (adjustedBitmap != null) {
                    mUpdateIcon.setImageBitmap(adjustedBitmap);
                }
            }
        }

        TextView mUpdateText = (TextView) findViewById(R.id.update);
        if (mUpdateText != null) {
            // The text is set even when the icon view is absent or the icon was not applied.
            mUpdateText.setText(content);
        }
    }

    public void setContentOnClickListener(View.OnClickListener mListener) {
        TextView mUpdateText = (TextView) findViewById(R.id.update);
        if (mUpdateText != null) {
            mUpdateText.setOnClickListener(mListener);
        }
    }

    public void setContentClickable(boolean mClickable) {
        TextView mUpdateText = (TextView) findViewById(R.id.update);
        if (null != mUpdateText) {
            mUpdateText.setClickable(mClickable);
        }
    }

    /**
     * Applies the same visibility to the status icon and the status text together.
     */
    public void setContactPhotoHeaderViewStatusVisibility(int visibility) {
        View mUpdateIcon = findViewById(R.id.update_icon);
        if (mUpdateIcon != null) {
            mUpdateIcon.setVisibility(visibility);
        }

        View mUpdateText = findViewById(R.id.update);
        if (mUpdateText != null) {
            mUpdateText.setVisibility(visibility);
        }
    }

    public void setContactPhotoHeaderViewStatusBackgroundBackgroundResource(int resid) {
        View mUpdateBackground = findViewById(R.id.update_background);
        if (null != mUpdateBackground) {
            mUpdateBackground.setBackgroundResource(resid);
        }
    }

    /**
     * Does nothing unless both small views exist and bitmap is non-null. hide takes precedence
     * over hasStatus; otherwise exactly one of the two small views is shown with the bitmap.
     */
    public void setSmallPhoto(Bitmap bitmap, boolean hide, boolean hasStatus) {
        ImageView mPhotoSmallWithStatus = (ImageView) findViewById(R.id.photo_s_with_status);
        ImageView mPhotoSmallWithoutStatus = (ImageView) findViewById(R.id.photo_s_without_status);

        if (mPhotoSmallWithStatus != null && mPhotoSmallWithoutStatus != null &&
                bitmap != null) {
            if (hide) {
                mPhotoSmallWithStatus.setVisibility(View.GONE);
                mPhotoSmallWithoutStatus.setVisibility(View.GONE);
            } else {
                if (hasStatus) {
                    mPhotoSmallWithStatus.setImageBitmap(bitmap);
                    mPhotoSmallWithStatus.setVisibility(View.VISIBLE);
                    mPhotoSmallWithoutStatus.setVisibility(View.GONE);
                } else {
                    mPhotoSmallWithoutStatus.setImageBitmap(bitmap);
                    mPhotoSmallWithStatus.setVisibility(View.GONE);
                    mPhotoSmallWithoutStatus.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
