/*
 * Builds and maintains a row of call-area keypad buttons inflated from a layout resource.
 * setLayoutResources inflates a layout whose first child is a container of buttons, gives each
 * direct child an empty ButtonTag and installs divider backgrounds. Callers then fill buttons
 * through the setChildTag overloads, which record drawable, text and preferred state in the view's
 * tag and apply them at once. Because the tags stay on the views, a locale change marks the group
 * dirty and onConfigurationChanged reapplies every tag so resource strings resolve again.
 * getCallButtonDividerDrawable reads car mode, orientation and the visibility and enabled state of
 * the two call buttons when it runs, so setPreferred must be called again after those change.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.keypadbtn.HtcKeypadBgBtn;

public class ButtonGroup extends LinearLayout {
    private static final String TAG = "ButtonGroup";

    private static final boolean DEBUG = false;
    
    
    /**
     * Per-button description kept as the view tag; text is UNDEFINED to leave the text alone,
     * CUSTOMIZED to show textStr, or otherwise a string resource id, and drawable is 0 for none or
     * a resource id.
     */
    public static class ButtonTag {

        public static final int UNDEFINED = 0;
        public static final int CUSTOMIZED = 1;

        public int id = UNDEFINED;
        public int drawable = UNDEFINED;
        public int text = UNDEFINED;
        public String textStr = null;
        public boolean preferred = false;
    }

    /**
     * Compared against each incoming configuration in onConfigurationChanged to detect a locale
     * change.
     */
    Configuration mConfig = new Configuration();
    /**
     * Set by onLocaleChanged and cleared only after the tags have been reapplied; while
     * mIgnoreConfigurationChanged is true the reapply is held back and mDirty stays set.
     */
    protected boolean mDirty = false;
    protected boolean mIgnoreConfigurationChanged = false;
    /**
     * The constructor's context, used as the inflation context in setLayoutResources.
     */
    private Context mUnbundleContext = null;
    
    public ButtonGroup(Context context) {
        super(context);
        mUnbundleContext = context;
    }

    public ButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mUnbundleContext = context;
    }

    /**
     * Reapplies the tag already stored on the child; the child must carry a ButtonTag, otherwise
     * the two-argument version dereferences null.
     */
    private View setChildTag(View child) {
        return setChildTag(child, (ButtonTag)child.getTag());
    }

    /**
     * Applies a tag according to the child's type: a TextView gets text plus a top compound
     * drawable, an ImageView only the image, a keypad button primary text and icon; a text or
     * drawable of 0 leaves that part as it was instead of clearing it.
     */
    private View setChildTag(View child, ButtonTag tag) {

        Resources res = getResources();
        String packageName;
        int drawable = tag.drawable;
        if (drawable != 0) {
            // Non-drawable resources hold the drawable's name as a string
            if (!res.getResourceTypeName(tag.drawable).equals("drawable")) {
                // A string resource holding a name N resolves to the drawable named N in the
                // dialer package; if none exists getIdentifier returns 0 and no drawable is set
                // below.
                packageName = DialerUtils.obtainHtcDialerPackageName(getContext());
                drawable = res.getIdentifier(
                        res.getString(tag.drawable), "drawable", packageName);
            }
        }

        if (child instanceof TextView) {
            
            if (tag.text == ButtonTag.CUSTOMIZED) {
                if (tag.preferred) {
                    // A preferred label is underlined over its whole length.
                    SpannableString content = new SpannableString(tag.textStr);
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    ((TextView) child).setText(content);
                } else {
                    ((TextView) child).setText(tag.textStr);
                }
            } else if (tag.text != ButtonTag.UNDEFINED) {
                ((TextView) child).setText(tag.text);
            }
            if (drawable != 0) {
                ((TextView) child).setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
            }
            
        } else if (child instanceof ImageView) {
            
            if (drawable != 0) {
                ((ImageView) child).setImageResource(drawable);
            }
            
        } else if (child instanceof HtcKeypadBgBtn) {
            
            HtcKeypadBgBtn button = (HtcKeypadBgBtn)child;
            if (tag.text == ButtonTag.CUSTOMIZED) {
                if (tag.preferred) {
                    // Unlike the TextView branch, an empty preferred string here leaves the
                    // previous primary text in place.
                    if(!TextUtils.isEmpty(tag.textStr)){
                        SpannableString content = new SpannableString(tag.textStr);
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                        button.setPrimaryText(content);
                    }
                } else {
                    button.setPrimaryText(tag.textStr);
                }
            } else if (tag.text != ButtonTag.UNDEFINED) {
                
                // The string is resolved when the tag is applied, so reapplying after a locale
                // change picks up the new language.
                button.setPrimaryText(res.getString(tag.text));
            }
            if (drawable != 0) {
                button.setIcon(res.getDrawable(drawable));
            }
            
        }

        return child;
    }

    /**
     * Rebuilds the child's divider background; preferred selects the call color and call stroke
     * width for divider slot 4 outside car mode.
     */
    public void setPreferred(int childId, boolean isPrefered) {
        View oButton = findViewById(childId);
        if (oButton != null) {
            oButton.setBackground(getCallButtonDividerDrawable(childId, isPrefered));
        }
    }
    
    /**
     * The description is applied only when the resolved string is non-empty; an unknown resource
     * id makes getString throw.
     */
    public void setContentDescription(int childId, int description) {
        View oButton = findViewById(childId);
        if (oButton != null) {
            Context context = getContext();
            if (context != null) {
                Resources res = context.getResources();
                String des = res.getString(description);
                if (!TextUtils.isEmpty(des)) {
                    oButton.setContentDescription(des);
                }
            }
        }
    }

    public View setChildTag(int childId, int id, int drawable, int text) {
        return setChildTag(childId, id, drawable, text, false);
    }

    /**
     * Returns null and changes nothing when no view has childId.
     */
    public View setChildTag(int childId, int id, int drawable, int text, boolean preferred) {
        View oButton = findViewById(childId);
        if (oButton != null) {
            // Reuses the existing tag or creates one, so views that setLayoutResources did not tag
            // still work.
            ButtonTag tag = (ButtonTag)(oButton.getTag());
            if (tag == null) {
                tag = new ButtonTag();
                oButton.setTag(tag);
            }
            tag.id = id;
            tag.drawable = drawable;
            tag.text = text;
            tag.preferred = preferred;
            setChildTag(oButton, tag);
        }
        return oButton;
    }
    
    
    /**
     * Forces text to CUSTOMIZED so textStr is shown; the string stays in the tag and is shown
     * again on every reapply.
     */
    public View setChildTag(int childId, int id, int drawable, String text, boolean preferred) {
        View oButton = findViewById(childId);
        if (oButton != null) {
            ButtonTag tag = (ButtonTag) oButton.getTag();
            if (tag == null) {
                tag = new ButtonTag();
                oButton.setTag(tag);
            }
            tag.id = id;
            tag.drawable = drawable;
            tag.text = ButtonTag.CUSTOMIZED;
            tag.textStr = text;
            tag.preferred = preferred;
            setChildTag(oButton, tag);
        }
        return oButton;
    }

    /**
     * Replaces all children with the inflated layout; the first child must be a ViewGroup, and
     * center_button, left_img_button and right_img_button must exist as keypad buttons, or the
     * casts and calls below fail.
     */
    public void setLayoutResources(int resId) {

        if (DialerApp.LOGGABLE) {
            Log.d(TAG, "setLayoutResources:" + resId);
        }

        removeAllViews();
        inflate(mUnbundleContext, resId, this);

        ViewGroup gridLayout = (ViewGroup)getChildAt(0);
        // Only direct children of the container get tags here; deeper views get one lazily from
        // setChildTag.
        for (int i = 0, count = gridLayout.getChildCount(); i < count; i++) {
            gridLayout.getChildAt(i).setTag(new ButtonTag());
        }
        
        Resources res = getResources();
        
        boolean isLandScape = ConfigUtils.isLandscape();
        int divider_gray_color = ResourceUtils.getKeypadDividerColor();
        
        // Set background Drawable
        HtcKeypadBgBtn oButtonCenter =  (HtcKeypadBgBtn) findViewById(R.id.center_button);
        int callbuttonbackground = R.drawable.phone_keypad_bg;
        // Car mode switches the background of the whole group.
        if(DialerApp.getIsCarMode()) {
            callbuttonbackground = R.drawable.phone_keypad_bg_am;
        }
        setBackground(res.getDrawable(callbuttonbackground));
        // Backgrounds are first built as preferred; setPreferred can rebuild them later.
        oButtonCenter.setBackground(getCallButtonDividerDrawable(R.id.center_button, true));
        // set background for Call2:
        if (DualModeUtil.isDualModeProject() || VoLteUtils.supportVoLteVideo()) {
            HtcKeypadBgBtn oSubCallButton = (HtcKeypadBgBtn) findViewById(R.id.sub_call_button);
            oSubCallButton.setBackground(getCallButtonDividerDrawable(R.id.sub_call_button, true));
        }
        
        HtcKeypadBgBtn oButtonLeft =  (HtcKeypadBgBtn)findViewById(R.id.left_img_button);
        // The side buttons use a transparent base with gray dividers; the left one colors slots 0,
        // 2 and 4, and in portrait also slot 5 while its slot 2 width is set to zero.
        DividerDrawable leftDrawable = new DividerDrawable(getContext(), res.getDrawable(android.R.color.transparent));
        leftDrawable.setDividerColor(4, divider_gray_color);
        leftDrawable.setDividerColor(2, divider_gray_color);
        leftDrawable.setDividerColor(0, divider_gray_color);
        if (!isLandScape) {
            leftDrawable.setStrockWidth(2, 0);
            leftDrawable.setDividerColor(5, divider_gray_color);
        }
        oButtonLeft.setBackground(leftDrawable);

        HtcKeypadBgBtn oButtonRight = (HtcKeypadBgBtn) findViewById(R.id.right_img_button);
        DividerDrawable rightDrawable = new DividerDrawable(getContext(), res.getDrawable(android.R.color.transparent));
        rightDrawable.setDividerColor(4, divider_gray_color);
        rightDrawable.setDividerColor(2, divider_gray_color);
        // The right button colors slot 5 in portrait and slot 0 otherwise, on top of slots 2 and
        // 4.
        if (ConfigUtils.isPortrait()) {
            rightDrawable.setDividerColor(5, divider_gray_color);
        } else {
            rightDrawable.setDividerColor(0, divider_gray_color);
        }
        oButtonRight.setBackground(rightDrawable);
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        // Passes the listener to every direct child of the container, so it must be called after
        // setLayoutResources has inflated one.
        ViewGroup gridLayout = (ViewGroup)getChildAt(0);
        for (int i = 0, count = gridLayout.getChildCount(); i < count; i++) {
            View child = gridLayout.getChildAt(i);
            child.setOnClickListener(l);
        }
        // The call buttons are also reached by id because they may not be direct children of the
        // container.
        if(DualModeUtil.isDualModeProject() || VoLteUtils.supportVoLteVideo()){
            View centerCallButton = findViewById(R.id.center_button);
            if(centerCallButton != null){
                centerCallButton.setOnClickListener(l);
            }
            View subCallButton = findViewById(R.id.sub_call_button);
            if(subCallButton != null){
                subCallButton.setOnClickListener(l);
            }
        }
        super.setOnClickListener(l);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        // Bits of this diff show which settings differ from mConfig; only the locale bit is acted
        // on.
        final int diff = mConfig.diff(newConfig);

        if ((diff & ActivityInfo.CONFIG_LOCALE) != 0) {
            onLocaleChanged();
        }

        // If the group has no children yet, mDirty stays set so a later configuration change
        // retries the reapply.
        if (mDirty && !mIgnoreConfigurationChanged) {
            
            if (getChildCount() != 0) {
                ViewGroup gridLayout = (ViewGroup)getChildAt(0);
                for (int i = 0, count = gridLayout.getChildCount(); i < count; i++) {
                    setChildTag(gridLayout.getChildAt(i));
                }

                mDirty = false;
            }
        }

        super.onConfigurationChanged(newConfig);
   }

    protected void onLocaleChanged() {
        // Only sets the flag; the reapply happens in onConfigurationChanged, and overrides must
        // keep marking dirty for it to run.
        mDirty |= true;
    }
    
    /**
     * Builds a call-button background from the current state: every stroke starts at zero, slot 4
     * gets the main stroke, and slots 0, 2 and 5 depend on id, car mode and orientation. Example:
     * portrait, no car mode, preferred enabled center button, sub button hidden gives slot 4 the
     * call width and color, slot 2 and slot 5 gray with zero width.
     */
    private DividerDrawable getCallButtonDividerDrawable(int id, boolean isPrefered) {
        Resources res = getContext().getResources();
        int dividerGrayColor = ResourceUtils.getKeypadDividerColor();
        res.getColor(R.color.divider_black_color);
        // Only the center button of a dual-mode device uses the dual call color; the sub button
        // always uses the normal one.
        int dividerCallColor = (DualModeUtil.isDualModeProject() && id == R.id.center_button) ? res.getColor(R.color.divider_call_color_dual) : res.getColor(R.color.divider_call_color);
        int strockWidth = (int)res.getDimension(R.dimen.divider_strock_width);
        int strockCallWidth = (int)res.getDimension(R.dimen.divider_call_strock_width);
        int strockCarWidth = (int)res.getDimension(R.dimen.divider_strock_width);
        DividerDrawable callBtnDrawable = null;
        if (DialerApp.shouldShowCarModeUI()) {
            callBtnDrawable = new DividerDrawable(getContext(), res.getDrawable(R.color.car_call_button_color));
        } else {
            callBtnDrawable = new DividerDrawable(getContext(), res.getDrawable(android.R.color.transparent));
        }
        // Zeroing all widths first means only slots widened below get a visible stroke.
        callBtnDrawable.setStrockWidths(0);
        
        if (!DialerApp.shouldShowCarModeUI()) {
            callBtnDrawable.setStrockWidth(4, isPrefered ? strockCallWidth : strockWidth);
            callBtnDrawable.setDividerColor(4, isPrefered ? dividerCallColor : dividerGrayColor);
            callBtnDrawable.setDividerColor(2, dividerGrayColor);
        } else if (DialerApp.shouldShowCarModeUI()) {
            callBtnDrawable.setStrockWidth(4, strockCarWidth);
            callBtnDrawable.setDividerColor(4, dividerGrayColor);
        }
        // msg only feeds the debug log.
        String msg = "";
        View oButtonCenter = findViewById(R.id.center_button);
        View oButtonSub = findViewById(R.id.sub_call_button);
        // The center button gets a slot 0 stroke when the sub button is visible; in car mode and
        // landscape it also gets slot 0 in gray and a slot 2 stroke.
        if(id == R.id.center_button){
            if(oButtonSub != null && oButtonSub.getVisibility() == View.VISIBLE){
                if (DialerApp.LOGGABLE) {
                    msg = "sub call button is visible Draw right, ";
                }
                callBtnDrawable.setStrockWidth(0, strockWidth);
            } else if (ConfigUtils.isLandscape() && DialerApp.shouldShowCarModeUI() ) {
                callBtnDrawable.setStrockWidth(0, strockWidth);
                callBtnDrawable.setDividerColor(0, dividerGrayColor);
            }
            // car mode draw the left line
            if (DialerApp.shouldShowCarModeUI() && ConfigUtils.isLandscape()) {
                if (DialerApp.LOGGABLE) {
                    msg = "Car mode and Landscape Draw left, ";
                }
                callBtnDrawable.setStrockWidth(2, strockWidth);
            }
        } else if (id == R.id.sub_call_button) {
            // The sub button gets a slot 2 stroke while the center button is visible, except on
            // slot1C2G DD devices, where car mode in landscape adds it instead.
            if (oButtonCenter != null && oButtonCenter.getVisibility() == View.VISIBLE
                    && (!(DialerUtils.isSlot1C2G() && DualModeUtil.isDDProject()))) {
                if (DialerApp.LOGGABLE) {
                    msg = "Center button is visible Draw left, ";
                }
                callBtnDrawable.setStrockWidth(2, strockWidth);
            }
            // car mode draw the left line
            if (DialerApp.shouldShowCarModeUI() && ConfigUtils.isLandscape() && 
                    DialerUtils.isSlot1C2G() && DualModeUtil.isDDProject()) {
                if (DialerApp.LOGGABLE) {
                    msg = "Car mode and Landscape Draw left, ";
                }
                callBtnDrawable.setStrockWidth(2, strockWidth);
            }
        }
        if (DialerApp.LOGGABLE) {
            Log.d(TAG, "getCallButtonDividerDrawable()...Id: " + id + ", isPrefered " + isPrefered + ", " + msg);
        }
        // Portrait outside car mode: slot 5 is white when the call button is disabled and gray
        // otherwise, so toggling enabled needs a rebuild through setPreferred.
        if (ConfigUtils.isPortrait() && !DialerApp.shouldShowCarModeUI()) {
            View oButton = null;
            if (id == R.id.center_button || id == R.id.sub_call_button) {
                oButton = findViewById(id);
            }
            if (null != oButton && !oButton.isEnabled()) {
                callBtnDrawable.setDividerColor(5, res.getColor(R.color.white));
            } else {
                callBtnDrawable.setDividerColor(5, dividerGrayColor);
            }
        }
        return callBtnDrawable;
    }

    /**
     * Returns true and requests a layout when the first child has zero width or height; false when
     * there are no children or the child already has a size.
     */
    public boolean recoverViews() {
        boolean needReload = false;
        if (getChildCount() > 0) {
            View view = getChildAt(0);
            if (view != null && (view.getWidth() <= 0 || view.getHeight() <= 0)) {
                requestLayout();
                needReload = true;
            }
        }
        return needReload;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (DialerApp.LOGGABLE) {
            Log.d(TAG, "onLayout");
        }
        // Only logs before delegating; layout itself is the LinearLayout default.
        super.onLayout(changed, l, t, r, b);
    }
}
