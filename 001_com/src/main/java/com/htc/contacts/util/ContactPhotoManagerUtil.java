/*
 * Caches default avatar images in static fields and builds circular or layered avatar drawables
 * from bitmaps, drawables or resource ids. Each getter decodes its resource on the first call and
 * returns the same object afterwards, until resetContactPhotoManager or recyleDefaultBitmap sets
 * the field back to null; the next call then decodes again. The getRoundedDrawable overloads
 * either draw a drawable into a new bitmap or square-crop a bitmap, then wrap it in a
 * RoundedBitmapDrawable whose corner radius is half the larger side. When any builder cannot
 * produce a result, it returns the default contact avatar instead. Two static flags with paired
 * accessors and a set of string constants are kept here for other code to read.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import com.htc.contactssub.R;
import com.htc.lib1.cc.util.HtcCommonUtil;

public class ContactPhotoManagerUtil {

	/**
	 * Avatar type codes: zero is the default avatar, and every special kind below uses a distinct
	 * negative value, so none can collide with it.
	 */
	public static final int DEFAULT_AVATAR_TYPE = 0;

	public static final int SIM_DEFAULT_AVATAR_TYPE = -1;
	public static final int CMCC_CON_CALL_GROUP_TYPE = -12;
	public static final int ADD_BUTTON_TYPE = -11;

	public static final int TOUCHPAL_SALES_TYPE = -20;
	public static final int TOUCHPAL_HARASSMENT_TYPE = -21;
	public static final int TOUCHPAL_FRAUD_TYPE = -22;
	public static final int TOUCHPAL_ESTATE_TYPE = -23;
	public static final int TOUCHPAL_DELIVERY_TYPE = -24;
	public static final int TOUCHPAL_DESCRIPTION_TYPE = -25;
	public static final int TOUCH_PAL_SHOP_AVATAR_TYPE = -26;

	public static final int SLOT1_SIM_DEFAULT_AVATAR_TYPE = -4;
	public static final int SLOT2_SIM_DEFAULT_AVATAR_TYPE = -5;

	/**
	 * Static caches shared across the process; a null field means the image is not loaded yet or
	 * was cleared, and the matching getter reloads it on its next call.
	 */
	public static Drawable mDefaultAvatarDrawable = null;

	public static Bitmap mSIMDefaultAvatarBitmap = null;
	public static Bitmap mSIMSlot1DefaultAvatarBitmap = null;
	public static Bitmap mSIMSlot2DefaultAvatarBitmap = null;

	public static Bitmap mAddButtonBitmap = null;
	public static Drawable mDefaultGroupAvatarDrawable = null;
	public static Drawable mCMCCConCallGroupBitmap = null;

	/**
	 * This class only ever clears this field, detaching its callback first, in
	 * recyleDefaultBitmap.
	 */
	public static Drawable mIconBackgroundDrawable = null;
	/**
	 * Both flags start false, are read and written only through the accessor pairs below, and go
	 * back to false in resetContactPhotoManager.
	 */
	private static boolean ShowDefaultWhenFling = false;
	private static boolean FadeInAnimation = false;
	public static int VELOCITY_THRESHOLD = 2500;

	/**
	 * Clears the default, SIM, slot, add-button and conference-call caches and both flags. It
	 * leaves mDefaultGroupAvatarDrawable and mIconBackgroundDrawable in place; recyleDefaultBitmap
	 * clears those but does not touch the flags.
	 */
	public static void resetContactPhotoManager() {
		mDefaultAvatarDrawable = null;
		mSIMDefaultAvatarBitmap = null;
		mCMCCConCallGroupBitmap = null;
		mAddButtonBitmap = null;
		ShowDefaultWhenFling = false;
		FadeInAnimation = false;
		mSIMSlot1DefaultAvatarBitmap = null;
		mSIMSlot2DefaultAvatarBitmap = null;
	}
	public static void setShowDefaultWhenFling(boolean state)
	{
		ShowDefaultWhenFling = state;
	}
	public static boolean getShowDefaultWhenFling()
	{
		return ShowDefaultWhenFling;
	}
	public static void setFadeInAnimation(boolean state)
	{
		FadeInAnimation = state;
	}
	public static boolean getFadeInAnimation()
	{
		return FadeInAnimation;
	}

	/**
	 * The slot icon is looked up by name in the calling package at run time. getIdentifier returns
	 * 0 when no drawable has that name, so the generic SIM icon is used instead.
	 */
	public static Bitmap getSIMSlot1DefaultAvatarBitmap(Context context) {
		if (mSIMSlot1DefaultAvatarBitmap == null) {

			int subId = context.getResources().getIdentifier("icon_category_sim_slot1",
					"drawable", context.getPackageName());
			if(subId <= 0)
				subId = R.drawable.icon_category_sim;
			mSIMSlot1DefaultAvatarBitmap = BitmapFactory.decodeResource(
					context.getResources(),
					subId);
		}
		return mSIMSlot1DefaultAvatarBitmap;
	}

	/**
	 * Same lookup as slot 1, with its own cache field.
	 */
	public static Bitmap getSIMSlot2DefaultAvatarBitmap(Context context) {
		if (mSIMSlot2DefaultAvatarBitmap == null) {
			int subId = context.getResources().getIdentifier("icon_category_sim_slot2",
					"drawable", context.getPackageName());
			if(subId <= 0)
				subId = R.drawable.icon_category_sim;
			mSIMSlot2DefaultAvatarBitmap = BitmapFactory.decodeResource(
					context.getResources(),
					subId);
		}
		return mSIMSlot2DefaultAvatarBitmap;
	}

	/**
	 * The context is only used when the cache is empty; later calls return the stored bitmap
	 * without reading it.
	 */
	public static Bitmap getSIMDefaultAvatarBitmap(Context context) {
		if (mSIMDefaultAvatarBitmap == null) {
			mSIMDefaultAvatarBitmap = BitmapFactory.decodeResource(
					context.getResources(),
					ResourcesUtils.DefaultIcon.getSIMIcon(false));
		}
		return mSIMDefaultAvatarBitmap;
	}

	public static Bitmap getAddButtonBitmap(Context context) {
		if (mAddButtonBitmap == null) {
			mAddButtonBitmap = BitmapFactory.decodeResource(context
					.getResources(), ResourcesUtils.ButtonIcon
					.getAddContactIcon());

		}
		return mAddButtonBitmap;
	}

	/**
	 * Unlike the other getters, this one skips the cache whenever context is non-null and fetches
	 * the drawable again on every call. With a null context it returns whatever was stored last,
	 * which may be null.
	 */
	public static Drawable getCMCCConCallGroupBitmap(Context context) {
		if (context != null) {
			mCMCCConCallGroupBitmap = ResourcesUtils.SpecificIcon
					.getConCallGroupAvatarDrawable();
		}
		return mCMCCConCallGroupBitmap;
	}

	/**
	 * Cached until recyleDefaultBitmap clears it; resetContactPhotoManager leaves it in place.
	 */
	public static Drawable getDefaultGroupAvatarDrawable() {
		if (mDefaultGroupAvatarDrawable == null) {
			mDefaultGroupAvatarDrawable = ResourcesUtils.SpecificIcon
					.getGroupContactAvatar();
		}
		return mDefaultGroupAvatarDrawable;
	}

	/**
	 * Setting the callback to null before dropping the background drawable means the drawable no
	 * longer refers to its callback object.
	 */
	public static void recyleDefaultBitmap() {
		mDefaultAvatarDrawable = null;
		mSIMDefaultAvatarBitmap = null;
		mAddButtonBitmap = null;
		mDefaultGroupAvatarDrawable = null;
		mSIMSlot1DefaultAvatarBitmap = null;
		mSIMSlot2DefaultAvatarBitmap = null;
		mCMCCConCallGroupBitmap = null;
		if(mIconBackgroundDrawable != null) {
			mIconBackgroundDrawable.setCallback(null);
			mIconBackgroundDrawable = null;
		}
	}

	/**
	 * get Center Bitmap
	 *
	 * @param bitmap
	 *            original bitmap
	 * @return Center Bitmap
	 */
	public static Bitmap getCenterBitmap(Bitmap bitmap) {
		Bitmap result = bitmap;
		if (result == null)
			return result;
		// A square input is returned as the same object, not a copy.
		if (bitmap.getWidth() == bitmap.getHeight()) {
			result = bitmap;
		} else {
			// The crop side is the shorter edge. For example, a 200x120 bitmap gives size 120, and
			// 120 is passed as both the target width and height.
			int size;
			if (bitmap.getWidth() >= bitmap.getHeight()) {
				size = bitmap.getHeight();
			} else {
				size = bitmap.getWidth();
			}
			result = com.htc.contactslib.util.PhotoUtils.getScaledCenterCropBitmap(bitmap, size, size,
					true);

		}
		return result;
	}

	/**
	 * get Rounded Drawable
	 *
	 * @param context
	 * @param src
	 *            original drawable
	 * @return Rounded Drawable
	 */
	public static Drawable getRoundedDrawable(Context context, Drawable src) {
		Drawable result = null;

		// A null source is replaced by the default avatar. The fallback at the end is then reached
		// only when context is null or that default is itself null.
		if (src == null)
			src = ResourcesUtils.DefaultIcon.getContactAvatar();

		if ((context != null) && (src != null)) {
			int dwidth = src.getIntrinsicWidth();
			int dheight = src.getIntrinsicHeight();

			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			// Opaque sources are drawn into RGB_565 (2 bytes per pixel, no alpha); all others go
			// into ARGB_8888 (4 bytes per pixel).
			if (src.getOpacity() != PixelFormat.OPAQUE)
				config = Bitmap.Config.ARGB_8888;
			else
				config = Bitmap.Config.RGB_565;
			Bitmap icon = Bitmap.createBitmap(dwidth, dheight, config);
			Canvas canvas = new Canvas(icon);
			// setBounds also changes the bounds of the caller's drawable. The drawable is painted
			// at its intrinsic size into the new bitmap, and that bitmap becomes the content of
			// the rounded drawable.
			src.setBounds(0, 0, dwidth, dheight);
			src.draw(canvas);

			RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), icon);
			result = roundedDrawable;
			// The radius is half the larger side. For example, a 96x96 icon gets 48 and renders as
			// a full circle.
			roundedDrawable.setCornerRadius(
					Math.max(icon.getWidth(), icon.getHeight()) / 2.0f);
			roundedDrawable.setAntiAlias(true);
		}

		if (result == null)
			result = ResourcesUtils.DefaultIcon.getContactAvatar();
		return result;
	}

	/**
	 * Get Rounded Drawable
	 *
	 * @param context
	 * @param res_id
	 *            resource id of the original drawable
	 * @return Rounded Drawable
	 */
	public static Drawable getRoundedDrawable(Context context, int res_id) {
		Drawable result = null;

		Drawable src = null;
		// With a null context, src stays null and the default avatar is returned.
		// Resources.getDrawable throws for an unknown id instead of returning null, so that error
		// reaches the caller.
		if (context != null) {
			src = context.getResources().getDrawable(res_id);

			if (src == null)
				src = ResourcesUtils.DefaultIcon.getContactAvatar();
		}

		// src can only be non-null when context is non-null, so the context.getResources call
		// below cannot see a null context.
		if (src != null) {
			int dwidth = src.getIntrinsicWidth();
			int dheight = src.getIntrinsicHeight();

			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			if (src.getOpacity() != PixelFormat.OPAQUE)
				config = Bitmap.Config.ARGB_8888;
			else
				config = Bitmap.Config.RGB_565;
			Bitmap icon = Bitmap.createBitmap(dwidth, dheight, config);
			Canvas canvas = new Canvas(icon);
			src.setBounds(0, 0, dwidth, dheight);
			src.draw(canvas);
			RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), icon);
			result = roundedDrawable;
			roundedDrawable.setCornerRadius(
					Math.max(icon.getWidth(), icon.getHeight()) / 2.0f);
			roundedDrawable.setAntiAlias(true);
		}

		if (result == null)
			result = ResourcesUtils.DefaultIcon.getContactAvatar();
		return result;
	}

	/**
	 * Get Rounded Drawable
	 *
	 * @param context
	 * @param icon
	 *            original bitmap
	 * @return Rounded Drawable
	 */
	public static Drawable getRoundedDrawable(Context context, Bitmap icon) {
		Drawable result = null;

		if ((context != null) && (icon != null)) {
			// Cropping to a square first makes half the larger side equal to half the side, so the
			// result is always a full circle.
			icon = getCenterBitmap(icon);
			RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), icon);
			result = roundedDrawable;
			roundedDrawable.setCornerRadius(
					Math.max(icon.getWidth(), icon.getHeight()) / 2.0f);
			roundedDrawable.setAntiAlias(true);
		}

		if (result == null)
			result = ResourcesUtils.DefaultIcon.getContactAvatar();
		return result;
	}

	/**
	 * get the circle picture of add button
	 *
	 * @param context
	 * @param icon
	 * @return the icon layered over a theme-colored circle
	 */
	public static Drawable getADD_BUTTON_RoundedDrawable(Context context,
			Bitmap icon) {
		Drawable result = null;

		// The icon itself is neither cropped nor rounded. An oval filled with the theme's category
		// color forms layer 0, and the bitmap is drawn over it as layer 1.
		if ((context != null) && (icon != null)) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), icon);
			ShapeDrawable sDrawable = new ShapeDrawable(new OvalShape());
			sDrawable.getPaint().setColor(
					HtcCommonUtil.getCommonThemeColor(context,
							R.styleable.ThemeColor_category_color));
			Drawable[] drawables = new Drawable[2];
			drawables[0] = sDrawable;
			drawables[1] = bitmapDrawable;
			result = new LayerDrawable(drawables);
		}
		if (result == null)
			result = ResourcesUtils.DefaultIcon.getContactAvatar();
		return result;
	}

	public static final String QuickContactBadge_class = "android.widget.QuickContactBadge";

	public static final String CONTACT_PHOTO_SERVICE_HTCCONTACTS = "contactPhotos_htccontacts";

	/**
	 * Plain string keys kept for other code; nothing in this class reads them.
	 */
	public static final String SERVICE_PAUSE = "pause";
	public static final String SERVICE_RESUME = "resume";
	public static final String SERVICE_REFRESHCACHE = "refreshcache";
	public static final String SET_SERVICE_ENABLE = "setenable";
	public static final String SERVICE_ENABLE = "enable";

}
