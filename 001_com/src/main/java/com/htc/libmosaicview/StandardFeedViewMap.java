/*
 * Supplies feed view instances for numeric view-type codes. It reuses a recycled instance of the
 * required class when one is available and otherwise constructs one by reflection through its
 * Context constructor. The instance lookup draws on this object's own FeedGridViewRecyclerUtil,
 * which getRecycler exposes, while the static lookups use FeedGridViewRecycler's static pool
 * instead. A column count of 2 selects the two-column class and any other value the one-column
 * class; unknown codes yield null.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.content.res.Configuration;

import com.htc.libfeedframework.IFeedView;
import com.htc.libfeedframework.util.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * collection of the common feed views
 */
public class StandardFeedViewMap {
	private static final String LOG_TAG = StandardFeedViewMap.class.getSimpleName();
	/**
	 * Per-instance pool consulted by getOrCreateStandardFeedViewByClass; getRecycler hands out
	 * this same object.
	 */
	private FeedGridViewRecyclerUtil m_GridViewRecycler = new FeedGridViewRecyclerUtil();
	
	/**
	 * Returns a pooled view of exactly this class if one is present. Otherwise it requires a
	 * constructor taking a single Context, made accessible so non-public constructors work. Any
	 * reflective failure is printed and logged, and null is returned.
	 */
	private IFeedView getOrCreateStandardFeedViewByClass(Context ctx, Class<? extends IFeedView> clazz) {
		IFeedView view = m_GridViewRecycler.getFromRecycleBin(clazz);
		if (view == null) {
			try {
				Constructor<? extends IFeedView> constructor = clazz.getDeclaredConstructor(Context.class);
				constructor.setAccessible(true);
				view = constructor.newInstance(ctx);
				return view;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			Logger.e(LOG_TAG, "Error creating standard feed view: %s", clazz.getSimpleName());
			return null;
		} else {
			return view;
		}
	}
	
	/**
	 * Codes not listed fall to default and return null. Codes 101 and 104 map to the same classes,
	 * and 1985 ignores the column count.
	 */
	protected IFeedView getStandardFeedView(final Context ctx, final int nFeedViewType, final int nColumn) {
		IFeedView view = null;
		switch (nFeedViewType) {
			case 100:
				view = getOrCreateStandardFeedViewByClass(ctx, nColumn == 2 ? FeedGridViewText_TwoColumn.class : FeedGridViewText_OneColumn.class);
				break;
			case 101:
				view = getOrCreateStandardFeedViewByClass(ctx, nColumn == 2 ? FeedGridViewImageCaption_TwoColumn.class : FeedGridViewImageCaption_OneColumn.class);
				break;
			case 104:
				view = getOrCreateStandardFeedViewByClass(ctx, nColumn == 2 ? FeedGridViewImageCaption_TwoColumn.class : FeedGridViewImageCaption_OneColumn.class);
				break;
			case 105:
				view = getOrCreateStandardFeedViewByClass(ctx, nColumn == 2 ? FeedGridViewLowResImage_TwoColumn.class : FeedGridViewLowResImage_OneColumn.class);
				break;
			case 106:
				view = getOrCreateStandardFeedViewByClass(ctx, nColumn == 2 ? FeedGridViewFixedRatioImageWithText_TwoColumn.class : FeedGridViewFixedRatioImageWithText_OneColumn.class);
				break;
			case 107:
				// Only the one-column case of this code also depends on orientation: portrait gets
				// the plain one-column class, and any other orientation gets the landscape
				// variant.
				view = getOrCreateStandardFeedViewByClass(ctx, nColumn == 2 ? FeedGridViewTextAvatar_TwoColumn.class : ((FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? FeedGridViewTextAvatar_OneColumn.class : FeedGridViewTextAvatar_OneColumn_Land.class));
				break;
			case 108:
				view = getOrCreateStandardFeedViewByClass(ctx, nColumn == 2 ? FeedGridViewImageCaptionAvatar_TwoColumn.class : FeedGridViewImageCaptionAvatar_OneColumn.class);
				break;
			case 109:
				view = getOrCreateStandardFeedViewByClass(ctx, nColumn == 2 ? FeedGridViewLowResImageAvatar_TwoColumn.class : FeedGridViewLowResImageAvatar_OneColumn.class);
				break;
			case 110:
				view = getOrCreateStandardFeedViewByClass(ctx, nColumn == 2 ? FeedViewNewsBundle.class : FeedViewNewsBundle_OneColumn.class);
				break;
			case 111:
				view = getOrCreateStandardFeedViewByClass(ctx, nColumn == 2 ? FeedGridViewCalendar_TwoColumn.class : FeedGridViewCalendar_OneColumn.class);
				break;
			case 1985:
				view = getOrCreateStandardFeedViewByClass(ctx, FeedViewMealBundle.class);
				break;
			case 2000:
				view = getOrCreateStandardFeedViewByClass(ctx, nColumn == 2 ? FeedGridViewImageCaptionOverlay_TwoColumn.class : FeedGridViewImageCaptionOverlay_OneColumn.class);
				break;
			default:
				break;
		}
		return view;
	}
	
	/**
	 * Only codes 104 and 108 have custom views. For any other code, or for a created view that
	 * does not implement ICustomFeedView, the result is null. The column count is passed on
	 * through setColumnSpan rather than used to choose a class.
	 */
	public static ICustomFeedView getStandardView(final Context ctx, int nFeedViewType, int nColumn) {
		IFeedView view = null;
		switch (nFeedViewType) {
			case 104:
				view = getOrCreateStandardFeedView(ctx, FeedGridViewImageCaptionOverlay_custom.class);
				break;
			case 108:
				view = getOrCreateStandardFeedView(ctx, FeedGridViewImageCaptionAvatar_custom.class);
				break;
	
			default:
				break;
		}
		ICustomFeedView feedview = null;
		if (view instanceof ICustomFeedView) {
			feedview = (ICustomFeedView) view;
			feedview.setColumnSpan(nColumn);
		}
	
		return feedview;
	}
	
	/**
	 * Same create-or-reuse logic as the instance helper, but static, so it takes pooled views from
	 * FeedGridViewRecycler rather than from any instance's recycler.
	 */
	public static IFeedView getOrCreateStandardFeedView(Context ctx, Class<? extends IFeedView> clazz) {
		IFeedView view = FeedGridViewRecycler.getFromRecycleBin(clazz);
		if (view == null) {
			try {
				Constructor<? extends IFeedView> constructor = clazz.getDeclaredConstructor(Context.class);
				constructor.setAccessible(true);
				view = constructor.newInstance(ctx);
				return view;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			Logger.e(LOG_TAG, "Error creating standard feed view: %s", clazz.getSimpleName());
			return null;
		} else {
			return view;
		}
	}
	
	public FeedGridViewRecyclerUtil getRecycler() {
		return m_GridViewRecycler;
	}
}
