/*
 * Maps integer photo, icon and background keys to Android resources and returns a Drawable for
 * each key, building it on first request and caching it. A static table, filled once at class
 * load, links each key to a drawable or color resource id. getDrawable reads that id and asks the
 * application Resources for its type name, then builds the resource drawable, a theme avatar or a
 * ColorDrawable. The cache belongs to the shared instance from getUtility. destoryThemeAvatar
 * empties the two theme-dependent entries, and destory drops the instance so the next getUtility
 * starts with an empty cache.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;

/**
 * A utility class for photo. Provides cached drawables for the photo and icon types defined here.
 */
public final class PhotoUtils {
    private static final String TAG = "PhotoUtility";

    private static final String TYPE_DRAWABLE = "drawable";
    private static final String TYPE_COLOR = "color";

    /**
     * getDrawable returns null for this value before touching any array; every other key must lie
     * between 0 and COUNT - 1 or the array access throws.
     */
    public static final int UNDEFINE = -1;

    public static final int PHOTO_TYPE_DEFAULT = 0;
    public static final int PHOTO_TYPE_SIM = 1; // SIM photo
    public static final int PHOTO_TYPE_CONTACT = 2; // no built-in resource
    public static final int ICON_TYPE_INCOMING_LIGHT = 3;
    public static final int ICON_TYPE_OUTGOING_LIGHT = 4;
    public static final int ICON_TYPE_MISSED = 5;
    public static final int ICON_ACTION_VIEW = 6;
    public static final int ICON_ACTION_ADD = 7;
    public static final int AUTOMOTIVE_PHOTO_TYPE_DEFAULT = 8;
    public static final int AUTOMOTIVE_PHOTO_TYPE_SIM = 9;
    public static final int PHOTO_TYPE_SUB_SIM = 10;
    public static final int AUTOMOTIVE_PHOTO_TYPE_SUB_SIM = 11;
    public static final int DEBUG_DEV = 1;
    public static final int CATEGORY_ADD_CONTACT = 14;
    public static final int CONTACT_DETAIL_CATEGORY = 15;
    public static final int ICON_TYPE_INCOMING_DARK = 16;
    public static final int ICON_TYPE_OUTGOING_DARK = 17;
    public static final int ICON_INDICATOR_SLOT1_DARK_S = 18;
    public static final int ICON_INDICATOR_SLOT2_DARK_S = 19;
    public static final int ICON_INDICATOR_SLOT1_LIGHT_S = 20;
    public static final int ICON_INDICATOR_SLOT2_LIGHT_S = 21;
    // major net type
    public static final int ICON_INDICATOR_GSM_DARK_S = 22;
    public static final int ICON_INDICATOR_CDMA_DARK_S = 23;
    public static final int ICON_INDICATOR_GSM_LIGHT_S = 24;
    public static final int ICON_INDICATOR_CDMA_LIGHT_S = 25;
    public static final int BACKGROUND_DARK_APP_COLOR = 26;
    public static final int BACKGROUND_AP_COLOR_DARK = 27;
    public static final int BACKGROUND_AP_COLOR_LIGHT = 28;
    public static final int COMMON_FOCUSED = 29;
    public static final int PHOTO_TYPE_TOUCH_PAL_SHOP = 30;
    public static final int TOUCHPAL_SALES_TYPE = 31;
    public static final int TOUCHPAL_HARASSMENT_TYPE = 32;
    public static final int TOUCHPAL_FRAUD_TYPE = 33;
    public static final int TOUCHPAL_ESTATE_TYPE = 34;
    public static final int TOUCHPAL_DELIVERY_TYPE = 35;
    public static final int TOUCHPAL_DESCRIPTION_TYPE = 36;
    /**
     * Length of both tables; every key constant must stay below it. Indices 12 and 13 receive no
     * id, so like PHOTO_TYPE_CONTACT they keep 0 and getDrawable returns null for them.
     */
    private static final int COUNT = 37;

    private static PhotoUtils mDefaultInstance;
    /**
     * Static and written only in the static block, so the key-to-resource mapping is fixed for the
     * life of the process, including the dual-mode choice for the SIM keys.
     */
    private static final int[] mDrawableIds = new int[COUNT];
    /**
     * Per-instance cache indexed by the same keys; an entry stays null until getDrawable manages
     * to build it. Keys that share one resource id, such as the slot1 dark and light icons, still
     * get separate Drawable objects.
     */
    private Drawable[] mDrawables = new Drawable[COUNT];

    static {
        mDrawableIds[PHOTO_TYPE_DEFAULT] = R.drawable.icon_category_photo;
        // DualModeUtil.isDualModeProject() is read only once, here. A dual-mode project shows the
        // slot-1 SIM icon for the main SIM key, while PHOTO_TYPE_SUB_SIM always uses the slot-2
        // icon.
        mDrawableIds[PHOTO_TYPE_SIM] = DualModeUtil.isDualModeProject()? R.drawable.icon_category_sim_slot1 :
            R.drawable.icon_category_sim;
        mDrawableIds[PHOTO_TYPE_CONTACT] = 0;
        mDrawableIds[ICON_TYPE_INCOMING_LIGHT] = R.drawable.icon_indicator_incoming_light_s;
        mDrawableIds[ICON_TYPE_OUTGOING_LIGHT] = R.drawable.icon_indicator_outgoing_light_s;
        mDrawableIds[ICON_TYPE_MISSED] = R.drawable.icon_indicator_missedcall_light_s;
        mDrawableIds[ICON_ACTION_VIEW] = R.drawable.icon_btn_contact_card_dark;
        mDrawableIds[ICON_ACTION_ADD] = R.drawable.icon_btn_add_dark;
        mDrawableIds[AUTOMOTIVE_PHOTO_TYPE_DEFAULT] = R.drawable.icon_category_photo;
        mDrawableIds[AUTOMOTIVE_PHOTO_TYPE_SIM] = DualModeUtil.isDualModeProject()? R.drawable.icon_category_sim_slot1 :
            R.drawable.icon_category_sim;
        mDrawableIds[PHOTO_TYPE_SUB_SIM] = R.drawable.icon_category_sim_slot2;
        mDrawableIds[AUTOMOTIVE_PHOTO_TYPE_SUB_SIM] = R.drawable.icon_category_sim_slot2;
        mDrawableIds[CATEGORY_ADD_CONTACT] = R.drawable.people_icon_add_light;
        mDrawableIds[CONTACT_DETAIL_CATEGORY] = R.drawable.contact_detail_category;
        mDrawableIds[ICON_TYPE_INCOMING_DARK] = R.drawable.icon_indicator_incoming_dark_s;
        mDrawableIds[ICON_TYPE_OUTGOING_DARK] = R.drawable.icon_indicator_outgoing_dark_s;
        mDrawableIds[ICON_INDICATOR_SLOT1_DARK_S] = R.drawable.icon_indicator_slot1_s;
        mDrawableIds[ICON_INDICATOR_SLOT2_DARK_S] = R.drawable.icon_indicator_slot2_s;
        mDrawableIds[ICON_INDICATOR_SLOT1_LIGHT_S] = R.drawable.icon_indicator_slot1_s;
        mDrawableIds[ICON_INDICATOR_SLOT2_LIGHT_S] = R.drawable.icon_indicator_slot2_s;
        mDrawableIds[ICON_INDICATOR_GSM_DARK_S] = R.drawable.icon_indicator_slot2_s;
        mDrawableIds[ICON_INDICATOR_CDMA_DARK_S] = R.drawable.icon_indicator_slot1_s;
        mDrawableIds[ICON_INDICATOR_GSM_LIGHT_S] = R.drawable.icon_indicator_slot2_s;
        mDrawableIds[ICON_INDICATOR_CDMA_LIGHT_S] = R.drawable.icon_indicator_slot1_s;
        mDrawableIds[BACKGROUND_AP_COLOR_DARK] = R.color.ap_background_color_dark;
        mDrawableIds[BACKGROUND_AP_COLOR_LIGHT] = R.color.ap_background_color_light;
        mDrawableIds[BACKGROUND_DARK_APP_COLOR] = R.color.common_app_bkg;
        mDrawableIds[COMMON_FOCUSED] = R.drawable.common_focused;
        // TouchPal
        mDrawableIds[PHOTO_TYPE_TOUCH_PAL_SHOP] = R.drawable.people_icon_building_3rd;
        mDrawableIds[TOUCHPAL_SALES_TYPE] = R.drawable.people_icon_business_marketing_3rd;
        mDrawableIds[TOUCHPAL_HARASSMENT_TYPE] = R.drawable.people_icon_harassing_phone_3rd;
        mDrawableIds[TOUCHPAL_FRAUD_TYPE] = R.drawable.people_icon_telephone_fraud_3rd;
        mDrawableIds[TOUCHPAL_ESTATE_TYPE] = R.drawable.people_icon_housing_agency_3rd;
        mDrawableIds[TOUCHPAL_DELIVERY_TYPE] = R.drawable.people_icon_express_delivery_3rd;
        mDrawableIds[TOUCHPAL_DESCRIPTION_TYPE] = R.drawable.people_icon_custom_3rd;
    }

    /**
     * Returns Drawable for the specified type.
     *
     * @param resourceType
     *            The resource type to return. Available values will be defined in PhotoUtils.
     * @return Drawable object for the specified resource type.
     */
    public Drawable getDrawable(final int resourceType) {
    	if (UNDEFINE == resourceType) {
    		return null;
    	}
        // Builds only when nothing is cached and the table holds a positive id; a 0 id, as for
        // PHOTO_TYPE_CONTACT, goes straight to returning the null cache entry.
        if ((null == mDrawables[resourceType]) && (mDrawableIds[resourceType] > 0)) {
	        // Resolve lazily; each step is null-checked before use.
	        final DialerApp app = DialerApp.getInstance();
	        // If the application, its context or its Resources is missing, nothing is stored, so
	        // the next call tries again instead of caching a failure.
	        if (app != null) {
	            final Context appContext = app.getApplicationContext();
	            if (appContext != null) {
	                final Resources resources = appContext.getResources();
	                if (resources != null) {
	                    // The resource's type name decides how the Drawable is made. "drawable"
	                    // ids are loaded as images, "color" ids are wrapped in a ColorDrawable,
	                    // and any other type leaves the entry null.
	                    final String resType = resources.getResourceTypeName(mDrawableIds[resourceType]);
	                    if (TextUtils.equals(TYPE_DRAWABLE, resType)) {
	                        if (PHOTO_TYPE_DEFAULT == resourceType) {
	                        	// For the default photo the table id only confirms the drawable
	                        	// type; the image itself is the theme's default contact avatar,
	                        	// which destoryThemeAvatar can clear for a later rebuild.
	                        	mDrawables[resourceType] = ResourceUtils.ThemeAvatarAsset.getHtcDefalutContactAvatar();
                            } else if (CONTACT_DETAIL_CATEGORY == resourceType) {
                                // Same pattern for the contact detail category, which takes the
                                // theme's full avatar.
                                mDrawables[resourceType] = ResourceUtils.ThemeAvatarAsset.getHtcDefalutFullAvatar();
                            } else {
                                mDrawables[resourceType] = resources.getDrawable(mDrawableIds[resourceType]);
	                        }
	                    } else if (TextUtils.equals(TYPE_COLOR, resType)) {
	                        // Example: BACKGROUND_AP_COLOR_DARK maps to a color id, so the call
	                        // returns a ColorDrawable filled with that color value.
	                        mDrawables[resourceType] = new ColorDrawable(
	                                resources.getColor(mDrawableIds[resourceType]));
	                    }
	                }
	            }
	        }
        }
        return mDrawables[resourceType];
    }

    /**
     * Creates the shared instance on first use; every caller gets the same object and cache until
     * destory clears the reference.
     */
    public static PhotoUtils getUtility() {
        if (null == mDefaultInstance) {
            mDefaultInstance = new PhotoUtils();
        }
        return mDefaultInstance;
    }

    public void destory() {
    	// Only drops the static reference. Instances already held elsewhere keep their caches, and
    	// the next getUtility call creates a new, empty one.
    	mDefaultInstance = null;
    }

    public void destoryThemeAvatar() {
        // Clears the two theme-sourced entries so the next getDrawable for these keys fetches the
        // current theme avatars; all other cached drawables are kept.
        mDrawables[PHOTO_TYPE_DEFAULT] = null;
        mDrawables[CONTACT_DETAIL_CATEGORY] = null;
    }
}
