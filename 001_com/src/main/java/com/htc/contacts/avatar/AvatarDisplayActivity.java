/*
 * Shows a read-only screen that explains the four avatar expressions: default, happy, sad and
 * angry. onCreate asks for an overlay action bar, then setupUi inflates the layout, builds the
 * title bar and fills four included rows, each with a picture tile, a label and a wrapping
 * description. Every tile gets the same width from getSizeForPhotoLayout, which scales a base
 * screen length by PHOTO_SIZE_FACTOR and rounds it up to an even number. The action bar wrapper
 * created in initTitleBar is kept in mActionBar and handed to BaseActivity through
 * getActionBarExt.
 */
package com.htc.contacts.avatar;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.contacts.app.BaseActivity;
import com.htc.contacts.util.ResolutionUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcOverlayGridItem;

public class AvatarDisplayActivity extends BaseActivity {

    private static String TAG = "AvatarDisplayActivity";

    /**
     * Fraction of a base screen length used as the tile width in pixels; getSizeForPhotoLayout
     * shows the resulting values.
     */
    private static double PHOTO_SIZE_FACTOR = 0.1562;

    /**
     * Set by initTitleBar and null until then, so setTitleBar and getActionBarExt depend on
     * initTitleBar having run first.
     */
    private GenericActionBar mActionBar;

    /**
     * Picture tiles of the four expression rows, each assigned once in setupUi.
     */
    private HtcOverlayGridItem mGridItemDefault;

    private HtcOverlayGridItem mGridItemHappy;

    private HtcOverlayGridItem mGridItemSad;

    private HtcOverlayGridItem mGridItemAngry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // The window feature is requested before setupUi calls setContentView, because Android
            // rejects requestFeature once content has been added.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

            setupUi();
        } catch (Exception e) {
            // Any failure during setup, such as a missing view, is logged and the activity closes
            // instead of showing a half-built screen.
            Log.e(TAG, "onCreate", e);
            finish();
        }
    }

    private void setupUi() {
        setContentView(R.layout.main_avatar_display_layout);

        // initTitleBar must come first because setTitleBar writes through mActionBar, which
        // initTitleBar creates.
        initTitleBar();
        setTitleBar(R.string.china_sense_vip_avatar_menu_display);

        View container = null;
        TextView textView = null;
        HtcListItem2LineText htcListItem2LineText = null;

        // Description
        container = findViewById(R.id.container_multiple_line);
        textView = (TextView) container.findViewById(R.id.text_multiple_line);
        textView.setTextAppearance(this, R.style.list_body_primary_s);
        textView.setText(R.string.china_sense_vip_avatar_display_description);

        // Computed once and shared by all four tiles so they get equal widths.
        int gridTiemsize = getSizeForPhotoLayout();

        // Default
        container = findViewById(R.id.avatar_default);
        // Each row is an included layout whose children reuse the ids photo_grid and
        // two_line_text, so the lookup goes through this row's container to reach its own views.
        mGridItemDefault = (HtcOverlayGridItem) container.findViewById(R.id.photo_grid);
        setupGridItemLayout(mGridItemDefault, gridTiemsize);
        mGridItemDefault.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
        int defaultResID = R.drawable.avatar_img_normal;
        // A positive resource id selects the bundled expression image; otherwise the generic
        // group-contact avatar from ResourcesUtils is shown.
        if (defaultResID > 0) {
            mGridItemDefault.getImage().setImageResource(defaultResID);
        } else {
            mGridItemDefault.getImage().setImageDrawable(
                    ResourcesUtils.SpecificIcon.getGroupContactAvatar());
        }
        mGridItemDefault.setPrimaryText(R.string.china_sense_vip_avatar_display_default);
        htcListItem2LineText = (HtcListItem2LineText)container.findViewById(R.id.two_line_text);
        // Only the secondary line is shown, as a description that may wrap under the tile.
        htcListItem2LineText.setPrimaryTextVisibility(View.GONE);
        htcListItem2LineText.setSecondaryText(R.string.china_sense_vip_avatar_display_default_description);
        htcListItem2LineText.setSecondaryTextSingleLine(false);

        // happy
        container = findViewById(R.id.avatar_happy);
        // Same steps as the default row, using the happy image, label and description.
        mGridItemHappy = (HtcOverlayGridItem) container.findViewById(R.id.photo_grid);
        setupGridItemLayout(mGridItemHappy, gridTiemsize);
        mGridItemHappy.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
        int happyResID = R.drawable.avatar_img_happy;
        if (happyResID > 0) {
            mGridItemHappy.getImage().setImageResource(happyResID);
        } else {
            mGridItemHappy.getImage().setImageDrawable(
                    ResourcesUtils.SpecificIcon.getGroupContactAvatar());
        }
        mGridItemHappy.setPrimaryText(R.string.china_sense_vip_avatar_display_happy);
        htcListItem2LineText = (HtcListItem2LineText)container.findViewById(R.id.two_line_text);
        htcListItem2LineText.setPrimaryTextVisibility(View.GONE);
        htcListItem2LineText.setSecondaryText(R.string.china_sense_vip_avatar_display_happy_description);
        htcListItem2LineText.setSecondaryTextSingleLine(false);

        // sad
        container = findViewById(R.id.avatar_sad);
        // Same steps again, using the sad image, label and description.
        mGridItemSad = (HtcOverlayGridItem) container.findViewById(R.id.photo_grid);
        setupGridItemLayout(mGridItemSad, gridTiemsize);
        mGridItemSad.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
        int sadResID = R.drawable.avatar_img_sad;
        if (sadResID > 0) {
            mGridItemSad.getImage().setImageResource(sadResID);
        } else {
            mGridItemSad.getImage().setImageDrawable(
                    ResourcesUtils.SpecificIcon.getGroupContactAvatar());
        }
        mGridItemSad.setPrimaryText(R.string.china_sense_vip_avatar_display_sad);
        htcListItem2LineText = (HtcListItem2LineText)container.findViewById(R.id.two_line_text);
        htcListItem2LineText.setPrimaryTextVisibility(View.GONE);
        htcListItem2LineText.setSecondaryText(R.string.china_sense_vip_avatar_display_sad_description);
        htcListItem2LineText.setSecondaryTextSingleLine(false);

        // angry
        container = findViewById(R.id.avatar_angry);
        // Same steps again, using the angry image, label and description.
        mGridItemAngry = (HtcOverlayGridItem) container.findViewById(R.id.photo_grid);
        setupGridItemLayout(mGridItemAngry, gridTiemsize);
        mGridItemAngry.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
        int angryResID = R.drawable.avatar_img_angry;
        if (angryResID > 0) {
            mGridItemAngry.getImage().setImageResource(angryResID);
        } else {
            mGridItemAngry.getImage().setImageDrawable(
                    ResourcesUtils.SpecificIcon.getGroupContactAvatar());
        }
        mGridItemAngry.setPrimaryText(R.string.china_sense_vip_avatar_display_angry);
        htcListItem2LineText = (HtcListItem2LineText)container.findViewById(R.id.two_line_text);
        htcListItem2LineText.setPrimaryTextVisibility(View.GONE);
        htcListItem2LineText.setSecondaryText(R.string.china_sense_vip_avatar_display_angry_description);
        htcListItem2LineText.setSecondaryTextSingleLine(false);
    }

    /**
     * Changes only the width and keeps the height from the layout; a null item is skipped.
     */
    private void setupGridItemLayout(HtcOverlayGridItem gridItem, int gridTiemsize) {
        if (gridItem != null) {
            ViewGroup.LayoutParams lp = gridItem.getLayoutParams();
            if (lp != null) {
                lp.width = gridTiemsize;
            }
            gridItem.setLayoutParams(lp);
        }
    }

    /**
     * Starts from 1280, switches to 1920 or 2560 when ResolutionUtils.getResolution returns 5005
     * or 5006, multiplies by 0.1562, truncates and makes the result even. For example, 1280 gives
     * 199.936, which truncates to 199 and becomes 200; 1920 gives 299.904 and becomes 300; 2560
     * gives 399.872 and becomes 400.
     */
    private int getSizeForPhotoLayout() {
        int size = (int) (1280 * PHOTO_SIZE_FACTOR);
        switch (ResolutionUtils.getResolution(this)) {
            case 5005:
                size = (int) (1920 * PHOTO_SIZE_FACTOR);
                break;
            case 5006:
                size = (int) (2560 * PHOTO_SIZE_FACTOR);
                break;
            default:
                break;
        }
        return makeEven(size);
    }

    /**
     * Adds one to odd values, so 199 becomes 200 while 200 stays; for a negative odd number the
     * Java remainder is -1, so -3 becomes -2.
     */
    private int makeEven(int number) {
        try {
            if (number % 2 != 0) {
                number += 1;
            }
        } catch (Exception ex) {
            // do nothing
        }
        return number;
    }

    private void initTitleBar() {
        // The back-up arrow in the custom container calls onBackPressed, so it behaves like the
        // system back key.
        mActionBar = new GenericActionBar(this, getActionBar(), 1);
        mActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AvatarDisplayActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        // Gives BaseActivity the wrapper built in initTitleBar; returns null if called before it.
        return mActionBar;
    }

    protected void setTitleBar(int resId) {
        // Takes a string resource id and needs mActionBar, so call it only after initTitleBar.
        mActionBar.setActionBarText(resId);
    }
}
