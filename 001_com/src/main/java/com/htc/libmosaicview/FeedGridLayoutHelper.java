/*
 * Plans feed grid layout. It turns candidate FeedData items into row hints for a page, estimates
 * each item's text line count and tile height, and hands out margins, image sizes, colors, text
 * styles and a date format held in static fields. init(Context) must run first, because the
 * getters and estimates read those fields, which until then hold zeros, nulls, -1 for the full
 * width and 360/120 for the text limits. changeConfiguration, changeOrientation and
 * changeListViewWidth update the shared orientation, font-scale flag and full width that later
 * width, line and height calculations read. One-column tiles get a height snapped to a few
 * width-relative levels, while full-width tiles get a raw pixel sum.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageData;
import com.htc.libfeedframework.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Has no instance state: every field and method is static, so all callers in the process share one
 * orientation, width, style and color configuration.
 */
class FeedGridLayoutHelper
{
    private static final String LOG_TAG=FeedGridLayoutHelper.class.getSimpleName();
    /**
     * Holds a Configuration orientation value; portrait selects the _Port formulas and the
     * KEY_LINE_COUNT cache key, and any other value selects the landscape ones.
     */
    private static int s_nOrientation;
    /**
     * True when the font scale is at least FONT_SCALE_THRESHOLD (1.15); it makes the style lookups
     * use the LARGE entries of s_mFontStyleId.
     */
    private static boolean s_bUseLargerScale;
    /**
     * Caps how many characters getApproxLineCount measures; 360 and the 120 footer limit hold only
     * until init reads both from resources.
     */
    private static int s_nTextLimit=360;
    private static int s_nFooterTextLimit=120;
    /**
     * A value of -1 means no width is known yet; init loads the resource width only in that case,
     * so a width set earlier through changeListViewWidth is kept.
     */
    private static int s_nFeedGridViewFullWidth=-1;
    private static int s_nFeedGap;
    private static int s_nMarginMedium;
    private static int s_nMarginSmall;
    private static int s_nMarginSpacing;
    private static int s_nMarginLarge;
    private static int s_nMarginExtraSmall;
    private static int s_nMarginLeading;
    private static int s_nMarginEventTop;
    private static int s_nMarginEventBottom;
    private static int s_nAvatarImageSizemeduim;
    private static int s_nAvatarImageSizeLarge;
    private static int s_nLowResImageSize;
    private static int s_nLowResImageSize_2_col;
    private static Point s_nFixedRatioImage1x1Size_1_col;
    private static Point s_nFixedRatioImage4x3Size_1_col;
    private static Point s_nFixedRatioImage3x4Size_1_col;
    private static Point s_nFixedRatioImage1x1Size_2_col;
    private static Point s_nFixedRatioImage4x3Size_2_col;
    private static Point s_nFixedRatioImage3x4Size_2_col;
    private static int s_nFeedViewFooterHeight;
    private static int s_nSmallTriangleSize;
    private static int s_nNewsBundleVideoWidthP;
    private static int s_nNewsBundlePrimaryTopMargin;
    private static int s_nNewsBundleVideoWidthL;
    private static int s_nNewsBundleFooterHeight;
    private static int s_nFooterIconSize;
    public static final int FEED_DATA_KEY=R.id.feed_grid_data;
    public static final String EXTRA_KEY_IS_BUNDLE_TILE="extra_key_is_bundle_tile";
    public static final String EXTRA_KEY_IS_PROMOTE="extra_key_is_promote";
    public static final String EXTRA_KEY_PROMOTE_TITLE="extra_key_promote_title";
    public static final String EXTRA_KEY_PROMOTE_LABEL="extra_key_promote_label";
    public static final String EXTRA_KEY_PROMOTE_ADD_INTENT="extra_key_promote_add_intent";
    /**
     * These are extra keys under which getApproxLineCount caches a FeedData's measured line count,
     * one per orientation, so a rotation leads to a fresh measurement under the other key.
     */
    public static final String KEY_POSITION="key_position";
    public static final String KEY_LINE_COUNT="key_line_count";
    public static final String KEY_LINE_COUNT_LAND="key_line_count_Land";
    public static final boolean DRAW_AOI_RECT=false;
    public static final int VIEW_TYPE_NEWS_BLEED=2000;
    /**
     * This is the column count of a full-width tile; a column span of 2 means the whole grid width
     * in the width and height calculations.
     */
    public static final int MAX_GRID_COLUMN_COUNT=2;
    public static final int MAX_GRID_VIEW_TYPE_COUNT=4;
    static final int GRID_VIEW_TYPE_ONE_COLUMNS=0;
    static final int GRID_VIEW_TYPE_TWO_COLUMNS=1;
    static final int GRID_VIEW_TYPE_HEADER=2;
    static final int GRID_VIEW_TYPE_FOOTER=3;
    public static final int MAX_LINE_TWO_COL_TEXTONLY_NEWS=5;
    public static final int MAX_LINE_TWO_COL_TEXTONLY_SOCIAL=5;
    public static final int MAX_LINE_TWO_COL_LQ_IMAGE_NEWS=2;
    public static final int MAX_LINE_TWO_COL_LQ_IMAGE_SOCIAL=1;
    public static final int MAX_LINE_TWO_COL_HQ_IMAGE_NEWS=3;
    public static final int MAX_LINE_TWO_COL_HQ_IMAGE_SOCIAL=3;
    public static final int MAX_LINE_TWO_COL_BLEED_IMAGE_NEWS=2;
    public static final int MAX_LINE_ONE_COL_LQ_IMAGE_NEWS=6;
    public static final int MAX_LINE_ONE_COL_BLEED_IMAGE_NEWS=2;
    public static final float FEED_PROMOTION_WIDTH_RATIO=0.38f;
    public static final float FEED_PROMOTION_TOP_MARGIN_RATIO=0.05f;
    /**
     * These are one-column portrait tile heights as multiples of the one-column width;
     * ensureHeightLevel_Port rounds any computed ratio up to one of them.
     */
    public static final float ONE_COLUMN_LEVEL_A=1.07f;
    public static final float ONE_COLUMN_LEVEL_B=1.24f;
    public static final float ONE_COLUMN_LEVEL_C=1.42f;
    public static final float ONE_COLUMN_LEVEL_D=1.58f;
    public static final float ONE_COLUMN_LEVEL_E=1.76f;
    /**
     * These are the landscape counterparts of the levels above, used by ensureHeightLevel_Land.
     */
    public static final float ONE_COLUMN_LEVEL_LAND_A=0.61f;
    public static final float ONE_COLUMN_LEVEL_LAND_B=0.99f;
    public static final float ONE_COLUMN_LEVEL_LAND_C=1.23f;
    public static final long IMAGE_LOAD_TIMEOUT=60000;
    /**
     * These index s_mFontStyleId and s_mFontSize; the LARGE entries are chosen when
     * s_bUseLargerScale is set.
     */
    private static final int INDEX_IMAGE_TEXT=0;
    private static final int INDEX_TEXT_ONLY=1;
    private static final int INDEX_FOOTER=2;
    private static final int INDEX_LARGE_IMAGE_TEXT=3;
    private static final int INDEX_LARGE_TEXT_ONLY=4;
    private static final int INDEX_LARGE_FOOTER=5;
    private static final float FONT_SCALE_THRESHOLD=1.150000f;
    /**
     * getIconPixelSize converts this footer icon size in dp for densities that have no fixed pixel
     * value.
     */
    private static final float DEFAULT_ICON_SIZE_DP=14;
    /**
     * This is the default title line count per calendar event and also the fallback count in
     * getCalendarMaxEventCount_OneColumn.
     */
    private static final int CALENDAR_ONE_COL_EVENT_TITLE_MAX_LINES=3;
    /**
     * These ratio constants are width over height or sentinel values. The line and height methods
     * compare them with ==, so a branch matches only when the caller passes the exact constant.
     */
    static final float IMAGE_RATIO_UNDEFINED=-100;	// default value
    static final float IMAGE_RATIO_NO_IMAGE=0;		// no image
    static final float IMAGE_RATIO_LOW_RES=-1;		// low-res image
    static final float IMAGE_RATIO_SPECIAL=1.075f;
    static final float IMAGE_RATIO_1x1=1.000f;
    static final float IMAGE_RATIO_4x3=1.33f;
    static final float IMAGE_RATIO_3x4=0.750f;
    static final float IMAGE_RATIO_3x2=1.500f;
    static final float IMAGE_RATIO_16x9=1.780f;
    /**
     * init fills these theme colors through getCommonThemeColor, so a theme lookup that returns 0
     * is stored as opaque black.
     */
    private static int s_nStandardColor;
    private static int s_nCategoryColor;
    private static int s_nAllHyperLinkColor;
    private static int s_nLightPrimaryFontColor;
    private static int s_nDarkCategoryColor;
    private static int s_nLightCategoryColor;
    /**
     * setupDateFormat produces this date pattern with the year removed; getApproxTextHeight
     * formats the calendar date header with it.
     */
    private static String sDateFormat;

    /**
     * initFontAttr fills these six style ids and their text sizes in pixels; the INDEX_ constants
     * index both arrays.
     */
    private static final int[] s_mFontStyleId = new int[6];
    private static final int[] s_mFontSize = new int[6];

    // 1 row 1 col => 1 tile * 1 item
    private static final int[] ONE_ITEM_HINT = new int[] { 1 };
    // 1 row 2 col => 1 tile * 2 item
    private static final int[] TWO_ITEM_HINT_A = new int[] { 2 };
    // 2 row 1 col => 2 tile * 1 item
    private static final int[] TWO_ITEM_HINT_B = new int[] { 1, 1 };
    // 2 row 3 col => 1 tile * 2 item + 1 tile * 1 item
    private static final int[] THREE_ITEM_HINT_A = new int[] { 2, 1 };
    // 2 row 3 col => 1 tile * 1 item + 1 tile * 2 item
    private static final int[] THREE_ITEM_HINT_B = new int[] { 1, 2 };
    // 3 row 1 col => 3 tile * 1 item
    private static final int[] THREE_ITEM_HINT_C = new int[] { 1, 1, 1 };
    // 1 tile * 2 item + 2 tile * 1 item
    private static final int[] FOUR_ITEM_HINT_A = new int[] { 2, 1, 1 };
    // 2 tile * 1 item + 1 tile * 2 item
    private static final int[] FOUR_ITEM_HINT_B = new int[] { 1, 2, 1 };
    // 2 tile * 1 item + 1 tile * 2 item
    private static final int[] FOUR_ITEM_HINT_C = new int[] { 1, 1, 2 };
    // 4 row 1 col => 4 tile * 1 item
    private static final int[] FOUR_ITEM_HINT_D = new int[] { 1, 1, 1, 1 };
    // 2 row 2 col => 2 tile * 2 item
    private static final int[] FOUR_ITEM_HINT_E = new int[] { 2, 2 };
    private static final int[][] THREE_ITEM = new int[][] { THREE_ITEM_HINT_A, THREE_ITEM_HINT_B, THREE_ITEM_HINT_C };
    private static final int[][] FOUR_ITEM = new int[][] { FOUR_ITEM_HINT_A, FOUR_ITEM_HINT_B, FOUR_ITEM_HINT_C,
            FOUR_ITEM_HINT_D, FOUR_ITEM_HINT_E };
    /**
     * getRandomPageLayout chooses between these two three-item page layouts when getFeedGridRow
     * has no recommended row count to follow.
     */
    private static final int[][] THREE_ITEM_TILE = new int[][] { THREE_ITEM_HINT_A, THREE_ITEM_HINT_B };
    /**
     * A single generator is shared by every random layout choice in the process.
     */
    private static final Random s_Random = new Random();

    /**
     * Picks one layout uniformly from pageLayouts and builds its rows; an empty array makes
     * Random.nextInt throw IllegalArgumentException.
     */
    public static FeedGridAdapter.FeedGridRow[] getRandomPageLayout(int[][] pageLayouts)
    {
        int[] pageLayout = pageLayouts[s_Random.nextInt(pageLayouts.length)];
        return getFeedGridRowInstance(pageLayout);
    }

    /**
     * Builds one FeedGridRow per hint entry in hint order, passing that entry's item count; e.g.
     * {2, 1} gives a two-item row followed by a one-item row.
     */
    private static FeedGridAdapter.FeedGridRow[] getFeedGridRowInstance(int[] hint)
    {
        FeedGridAdapter.FeedGridRow[] result = new FeedGridAdapter.FeedGridRow[hint.length];
        for (int i = 0; i < hint.length; ++i)
        {
            result[i] = new FeedGridAdapter.FeedGridRow(hint[i]);
        }
        return result;
    }

    /**
     * Loads every dimension, limit, color, style and the date format into the static fields. Call
     * it before the getters and estimates, and again after a resource change, since
     * changeConfiguration updates only the orientation and font scale.
     */
    public static void init(Context context)
    {
        Resources res = context.getResources();
        // The starting orientation decides which landscape or portrait formula and cache key apply
        // until changeConfiguration or changeOrientation replaces it.
        s_nOrientation = res.getConfiguration()
                .orientation;
        s_bUseLargerScale = res.getConfiguration().fontScale >= FONT_SCALE_THRESHOLD;
        initFontAttr(context);
        if (s_nFeedGridViewFullWidth < 0)
            s_nFeedGridViewFullWidth = res.getDimensionPixelSize(R.dimen.default_feedgridview_page_width);
        // Margins are read as pixel sizes, so every height sum below is in pixels.
        s_nMarginLarge = res.getDimensionPixelSize(R.dimen.margin_l);
        s_nMarginMedium = res.getDimensionPixelSize(R.dimen.margin_m);
        s_nMarginSmall = res.getDimensionPixelSize(R.dimen.margin_s);
        s_nMarginSpacing = res.getDimensionPixelSize(R.dimen.spacing);
        s_nMarginExtraSmall = res.getDimensionPixelSize(R.dimen.margin_xs);
        s_nMarginLeading = res.getDimensionPixelSize(R.dimen.leading);
        s_nMarginEventTop = res.getDimensionPixelSize(R.dimen.calendar_gridview_event_margin_top);
        s_nMarginEventBottom = res.getDimensionPixelSize(R.dimen.calendar_gridview_event_margin_bottom);
        s_nAvatarImageSizemeduim=res.getDimensionPixelSize(R.dimen.feedgridview_avatar_size_meduim);
        s_nAvatarImageSizeLarge=res.getDimensionPixelSize(R.dimen.feedgridview_avatar_size_large);
        s_nLowResImageSize=res.getDimensionPixelSize(R.dimen.feedgridview_low_res_image_size);
        s_nLowResImageSize_2_col=res.getDimensionPixelSize(R.dimen.feedgridview_low_res_image_size_2_col);
        // Callers of getFixedRatioImageDimensions get these same Point objects, so changing one
        // changes it for every later call; the square sizes set x and y from one dimension.
        s_nFixedRatioImage1x1Size_1_col=new Point();
        s_nFixedRatioImage1x1Size_1_col.x=s_nFixedRatioImage1x1Size_1_col.y=res.getDimensionPixelSize(R.dimen.feedgridview_fixed_ratio_image_1col_1x1_size);
        s_nFixedRatioImage4x3Size_1_col=new Point();
        s_nFixedRatioImage4x3Size_1_col.x=res.getDimensionPixelSize(R.dimen.feedgridview_fixed_ratio_image_1col_4x3_width);
        s_nFixedRatioImage4x3Size_1_col.y=res.getDimensionPixelSize(R.dimen.feedgridview_fixed_ratio_image_1col_4x3_height);
        s_nFixedRatioImage3x4Size_1_col=new Point();
        s_nFixedRatioImage3x4Size_1_col.x=res.getDimensionPixelSize(R.dimen.feedgridview_fixed_ratio_image_1col_3x4_width);
        s_nFixedRatioImage3x4Size_1_col.y=res.getDimensionPixelSize(R.dimen.feedgridview_fixed_ratio_image_1col_3x4_height);
        s_nFixedRatioImage1x1Size_2_col=new Point();
        s_nFixedRatioImage1x1Size_2_col.x=s_nFixedRatioImage1x1Size_2_col.y=res.getDimensionPixelSize(R.dimen.feedgridview_fixed_ratio_image_2col_1x1_size);
        s_nFixedRatioImage4x3Size_2_col=new Point();
        s_nFixedRatioImage4x3Size_2_col.x=res.getDimensionPixelSize(R.dimen.feedgridview_fixed_ratio_image_2col_4x3_width);
        s_nFixedRatioImage4x3Size_2_col.y=res.getDimensionPixelSize(R.dimen.feedgridview_fixed_ratio_image_2col_4x3_height);
        s_nFixedRatioImage3x4Size_2_col=new Point();
        s_nFixedRatioImage3x4Size_2_col.x=res.getDimensionPixelSize(R.dimen.feedgridview_fixed_ratio_image_2col_3x4_width);
        s_nFixedRatioImage3x4Size_2_col.y=res.getDimensionPixelSize(R.dimen.feedgridview_fixed_ratio_image_2col_3x4_height);
        s_nFeedViewFooterHeight=res.getDimensionPixelSize(R.dimen.feedgridview_footer_height);
        s_nNewsBundleVideoWidthP=res.getDimensionPixelSize(R.dimen.feedview_news_bundle_video_width_p);
        s_nNewsBundleVideoWidthL=res.getDimensionPixelSize(R.dimen.feedview_news_bundle_video_width_l);
        s_nNewsBundlePrimaryTopMargin=res.getDimensionPixelSize(R.dimen.feedview_news_bundle_primary_top_margin);
        s_nNewsBundleFooterHeight=res.getDimensionPixelSize(R.dimen.feedview_news_bundle_footer_height);
        // These reads overwrite the 360 and 120 text limit defaults.
        s_nTextLimit=res.getInteger(R.integer.feedgridview_text_limit);
        s_nFooterTextLimit=res.getInteger(R.integer.feedgridview_footer_text_limit);
        s_nStandardColor=getCommonThemeColor(context,26);
        s_nCategoryColor=getCommonThemeColor(context,6);
        s_nDarkCategoryColor=getCommonThemeColor(context,7);
        s_nLightCategoryColor=getCommonThemeColor(context,5);
        s_nAllHyperLinkColor=getCommonThemeColor(context,9);
        s_nLightPrimaryFontColor=getCommonThemeColor(context,11);
        // The system date format needs the context's content resolver, and a failure there is
        // handled inside setupDateFormat.
        setupDateFormat(context);
        s_nSmallTriangleSize=res.getDimensionPixelSize(R.dimen.feedgridview_small_triangle_width);
        s_nFeedGap = res.getDimensionPixelSize(R.dimen.feedgridview_gap);
        // The footer icon size depends on the display density; see getIconPixelSize.
        s_nFooterIconSize = getIconPixelSize(res);
        Logger.i(LOG_TAG, "init. orientation: %d", s_nOrientation);
    }

    /**
     * Returns the common theme color for nIndex, but replaces a 0 result, which as an ARGB int is
     * fully transparent, with opaque Color.BLACK.
     */
    private static int getCommonThemeColor(Context context, int nIndex){
    	int nRet = HtcCommonUtil.getCommonThemeColor(context, nIndex);
    	return nRet == 0 ? Color.BLACK : nRet;
    }
    /**
     * Applies a configuration change: it calls changeOrientation only when the orientation differs
     * and always recomputes the font-scale flag. Dimensions loaded by init are not reloaded here.
     */
    public static void changeConfiguration(Configuration config)
    {
        if (config.orientation != s_nOrientation)
            changeOrientation(config.orientation);
        s_bUseLargerScale = config.fontScale >= FONT_SCALE_THRESHOLD;
    }

    public static void changeOrientation(int nNewOrientation)
    {
        s_nOrientation = nNewOrientation;
    }

    /**
     * Sets the full width that every width-based calculation reads from the next call on; line
     * counts already cached in FeedData extras are not cleared.
     */
    public static void changeListViewWidth(int nNewWidth)
    {
        s_nFeedGridViewFullWidth = nNewWidth;
    }

    /**
     * Converts a column span to a pixel width: 2 gives the full width, 1 gives half of the width
     * minus one gap, and any other span gives 0. The subtraction and halving are int operations,
     * so Math.round receives an already truncated value; e.g. width 1001 and gap 20 give 981 / 2 =
     * 490.
     */
    public static int getFeedViewFullWidthByColSpan(int nColSpan)
    {
        if (nColSpan == 2)
            return s_nFeedGridViewFullWidth;
        else if (nColSpan == 1)
            return Math.round((s_nFeedGridViewFullWidth - s_nFeedGap) / 2);
        return 0;
    }

    /**
     * Picks a one-column calendar level from the event count: 1 event gives LEVEL_A (1.07), 2
     * events give LEVEL_C (1.42), and 0 or 3 and more give LEVEL_E (1.76).
     */
    public static float getCalendarViewHeight_OneColumn(int nEventCount)
    {
        if (nEventCount == 1)
            return ONE_COLUMN_LEVEL_A;
        else if (nEventCount == 2)
            return ONE_COLUMN_LEVEL_C;
        return ONE_COLUMN_LEVEL_E;
    }

    public static boolean isFeedLikeEnabled()
    {
        return false;
    }

    /**
     * This fixed cap of three items per page is used directly by getFeedGridRow and minus one by
     * getFeedGridRowLand.
     */
    public static int getMaxFeedItemPerPage()
    {
        return 3;
    }

    public static int getFeedLikeMaxCount()
    {
        return 999;
    }

    /**
     * True only for a non-null item whose view type at (1, 1) is 110 or 1985; getFeedGridRow gives
     * every such item a row of its own.
     */
    private static boolean suitForTwoColumn(FeedData feedData)
    {
        return feedData != null
                && (feedData.getViewType(1, 1) == 110 || feedData.getViewType(1, 1) == 1985);
    }

    /**
     * Chooses the row hints for the next portrait page from up to three leading candidates. It
     * returns null for an empty list and one single-item row for one candidate. Otherwise it
     * decides by where items that pass suitForTwoColumn sit, whether the page starts at the top
     * (bFromTop), and the recommended row count.
     */
    public static FeedGridAdapter.FeedGridRow[] getFeedGridRow(ArrayList<FeedData> arrPromoteCandidateFeedDatas, boolean bFromTop,
            int nRecommendRowCount)
    {
        FeedGridAdapter.FeedGridRow[] rows = null;
        // The list is capped by getMaxFeedItemPerPage, so a list of ten candidates is treated as
        // three and the rest are not inspected.
        int nMaxItem = Math.min(arrPromoteCandidateFeedDatas.size(), getMaxFeedItemPerPage());
        switch (nMaxItem)
        {
            case 0:
                // There's no Feed, return null for being not able to generate any row.
                rows = null;
                break;

            case 1:
                // 1 row 1 col => 1 tile * 1 item
                rows = getFeedGridRowInstance(ONE_ITEM_HINT);
                break;

            case 2:
                // With two candidates, a suited item or a top page forces two single-item rows;
                // otherwise a recommended count of 1 does the same and any other count makes one
                // two-item row.
                if (suitForTwoColumn(arrPromoteCandidateFeedDatas.get(0))
                        || suitForTwoColumn(arrPromoteCandidateFeedDatas.get(1)) || bFromTop)
                {
                    if (bFromTop)
                        Logger.d(LOG_TAG, "[1st tile] case 1");
                    rows = getFeedGridRowInstance(TWO_ITEM_HINT_B);
                }
                else if (nRecommendRowCount == 1)
                {
                    // 2 row 1 col => 2 tile * 1 item
                    rows = getFeedGridRowInstance(TWO_ITEM_HINT_B);
                }
                else
                {
                    // 1 row 2 col => 1 tile * 2 item
                    rows = getFeedGridRowInstance(TWO_ITEM_HINT_A);
                }
                break;

            default:
                // Other size
                int nBundleCount = 0;
                int nBundlePos = -1;
                // Counts the suited items among the inspected candidates and remembers the index
                // of the last one.
                for (int i = 0; i < nMaxItem; ++i)
                {
                    if (suitForTwoColumn(arrPromoteCandidateFeedDatas.get(i)))
                    {
                        ++nBundleCount;
                        nBundlePos = i;
                    }
                }
                if (nBundleCount > 1)
                {
                    // 3 row 1 col => 3 tile * 1 item
                    rows = getFeedGridRowInstance(THREE_ITEM_HINT_C);
                }
                else if (nBundleCount == 1)
                {
                    // With one suited item at index 0, that item gets the first row alone and a
                    // two-item row follows. At index 1, only two single-item rows are built, so
                    // the page holds two of the three candidates. At index 2, a top page uses
                    // three single rows and any other page puts a two-item row first.
                    if (nBundlePos == 0)
                    {
                        rows = getFeedGridRowInstance(THREE_ITEM_HINT_B);
                    }
                    else if (nBundlePos == 1)
                    {
                        rows = getFeedGridRowInstance(TWO_ITEM_HINT_B);
                    }
                    else if (bFromTop)
                    {
                        // 3 row 1 col => 3 tile * 1 item
                        rows = getFeedGridRowInstance(THREE_ITEM_HINT_C);
                    }
                    else
                    {
                        rows = getFeedGridRowInstance(THREE_ITEM_HINT_A);
                    }
                }
                else
                {
                    // nBundleCount == 0
                    if (nRecommendRowCount == 2)
                    {
                        int[] pageLayout = bFromTop ? THREE_ITEM_HINT_B : THREE_ITEM_HINT_A;
                        if (bFromTop)
                            Logger.d(LOG_TAG, "[1st tile] case 3");
                        rows = getFeedGridRowInstance(pageLayout);
                    }
                    else if (nRecommendRowCount == 1)
                    {
                        // 2 row 3 col => 1 tile * 2 item + 1 tile * 1 item
                        // 2 row 3 col => 1 tile * 1 item + 1 tile * 2 item
                        int[] eachPageLayout = bFromTop ? THREE_ITEM_HINT_A : THREE_ITEM_HINT_B;
                        rows = getFeedGridRowInstance(eachPageLayout);
                    }
                    else if (bFromTop)
                    {
                        Logger.d(LOG_TAG, "[1st tile] case 4");
                        rows = getFeedGridRowInstance(THREE_ITEM_HINT_B);
                    }
                    else
                    {
                        rows = getRandomPageLayout(THREE_ITEM_TILE);
                    }
                }
                break;
        }
        return rows;
    }

    /**
     * Builds the landscape counterpart of getFeedGridRow. It considers at most two candidates and
     * always returns a single row: a one-item row when the first candidate is suited, otherwise a
     * two-item row, and null for an empty list.
     */
    public static FeedGridAdapter.FeedGridRow[] getFeedGridRowLand(ArrayList<FeedData> arrPromoteCandidateFeedDatas)
    {
    	FeedGridAdapter.FeedGridRow[] rows = null;
        // Landscape pages read one candidate fewer, so three candidates are treated as two.
        int nMaxItem = Math.min(arrPromoteCandidateFeedDatas.size(), getMaxFeedItemPerPage() - 1);
        switch (nMaxItem)
        {
            case 0:
                // There's no Feed, return null for being not able to generate any row.
                rows = null;
                break;

            case 1:
                // A single candidate fills a one-item row when it suits two columns and a two-item
                // row otherwise.
                if (suitForTwoColumn(arrPromoteCandidateFeedDatas.get(0)))
                    rows = getFeedGridRowInstance(ONE_ITEM_HINT);
                else
                    rows = getFeedGridRowInstance(TWO_ITEM_HINT_A);
                break;

            default:
                // Other size
                int nBundlePos = -1;
                // Stops at the first suited item, using the same view type test as
                // suitForTwoColumn written inline; only a suited item at index 0 changes the
                // result.
                for (int i = 0; i < nMaxItem; ++i)
                {
                    FeedData feedData = arrPromoteCandidateFeedDatas.get(i);
                    if (feedData != null&& (feedData.getViewType(1, 1) == 110 || feedData.getViewType(1, 1) == 1985) ){
                    	nBundlePos=i;
                    	break;
                    }
                }
                if (nBundlePos == 0)
                	rows = getFeedGridRowInstance(ONE_ITEM_HINT);
                else
                    rows = getFeedGridRowInstance(TWO_ITEM_HINT_A);
                break;
        }
        return rows;
    }

    /**
     * Maps a one-column calendar level to the most events it shows: 1 for LEVEL_A, 2 for B and C,
     * and 3 for D, E and every landscape level. The comparisons use exact float equality, so any
     * value that is not one of these constants gets the default of 3.
     */
    public static int getCalendarMaxEventCount_OneColumn(float fImageRatio)
    {
        int nMax = CALENDAR_ONE_COL_EVENT_TITLE_MAX_LINES;
        if (fImageRatio == ONE_COLUMN_LEVEL_A)
        {
            nMax = 1;
        }
        else if (fImageRatio == ONE_COLUMN_LEVEL_B || fImageRatio == ONE_COLUMN_LEVEL_C)
        {
            nMax = 2;
        }
        else if (fImageRatio == ONE_COLUMN_LEVEL_D || fImageRatio == ONE_COLUMN_LEVEL_E)
        {
            nMax = 3;
        }
        else if (fImageRatio == ONE_COLUMN_LEVEL_LAND_A || fImageRatio == ONE_COLUMN_LEVEL_LAND_B
                || fImageRatio == ONE_COLUMN_LEVEL_LAND_C)
        {
            nMax = 3;
        }
        return nMax;
    }

    /**
     * Gives the total title lines for the events at a level. It starts from 3 lines per event and
     * overrides that for the listed level and count pairs; e.g. LEVEL_B with 1 event gives 4,
     * LEVEL_B with 3 events keeps 9, and LAND_B gives 5 below 3 events and 3 otherwise.
     */
    public static int getCalendarTotalEventTitleLines_OneColumn(float fImageRatio, int nEventCount)
    {
        int nTotalLines = CALENDAR_ONE_COL_EVENT_TITLE_MAX_LINES * nEventCount;
        if (fImageRatio == ONE_COLUMN_LEVEL_A)
        {
            nTotalLines = 2;
        }
        else if (fImageRatio == ONE_COLUMN_LEVEL_B)
        {
            if (nEventCount == 1)
                nTotalLines = 4;
            else if (nEventCount == 2)
                nTotalLines = 2;
        }
        else if (fImageRatio == ONE_COLUMN_LEVEL_C)
        {
            nTotalLines = 4;
        }
        else if (fImageRatio == ONE_COLUMN_LEVEL_D)
        {
            if (nEventCount == 2)
                nTotalLines = 5;
            else if (nEventCount == 3)
                nTotalLines = 3;
        }
        else if (fImageRatio == ONE_COLUMN_LEVEL_E)
        {
            if (nEventCount == 3)
                nTotalLines = 5;
        }
        else if (fImageRatio == ONE_COLUMN_LEVEL_LAND_A)
        {
            nTotalLines = 2 * nEventCount;
        }
        else if (fImageRatio == ONE_COLUMN_LEVEL_LAND_B)
        {
            nTotalLines = nEventCount < 3 ? 5 : 3;
        }
        else if (fImageRatio == ONE_COLUMN_LEVEL_LAND_C)
        {
            nTotalLines = CALENDAR_ONE_COL_EVENT_TITLE_MAX_LINES * nEventCount;
        }
        return nTotalLines;
    }

    /**
     * These margin getters return the pixel values loaded by init, or 0 before it runs.
     */
    public static int getMarginMedium()
    {
        return s_nMarginMedium;
    }

    public static int getMarginSmall()
    {
        return s_nMarginSmall;
    }

    public static int getMarginLarge()
    {
        return s_nMarginLarge;
    }

    public static int getMarginExtraSmall()
    {
        return s_nMarginExtraSmall;
    }

    public static int getMarginSpacing()
    {
        return s_nMarginSpacing;
    }

    public static int getMarginLeading()
    {
        return s_nMarginLeading;
    }

    public static int getMarginEventTop()
    {
        return s_nMarginEventTop;
    }

    public static int getMarginEventBottom()
    {
        return s_nMarginEventBottom;
    }

    /**
     * Measures the primary text lines of feedData for a column span with a new TextView styled
     * like the tile. View types 100 and 107 use the text-only style and the rest the image-text
     * style, each in its large variant when the font scale is high. The caching overload does the
     * work, so the result is stored in feedData's extras.
     */
    public static int getApproxLineCount(Context context,FeedData feedData,int nColumn){
        TextView textView=new TextView(context);
        int nStyleRes;
        int viewType=feedData.getViewType(1, 1);
        if (viewType == 100
                || viewType == 107)
        {
            if (s_bUseLargerScale)
                nStyleRes = s_mFontStyleId[INDEX_LARGE_TEXT_ONLY];
            else
                nStyleRes = s_mFontStyleId[INDEX_TEXT_ONLY];
        }
        else
        {
            if (s_bUseLargerScale)
                nStyleRes = s_mFontStyleId[INDEX_LARGE_IMAGE_TEXT];
            else
                nStyleRes = s_mFontStyleId[INDEX_IMAGE_TEXT];
        }
        textView.setTextAppearance(context, nStyleRes);
        return getApproxLineCount(feedData, nColumn, textView);
    }

    /**
     * Counts the lines of any text at the inner width of a tile with the given span, which is the
     * span width minus the medium and small margins. Null text gives 0, and nothing is cached.
     */
    public static int getApproxLineCount(CharSequence charSeq,int nColumn,TextView textView){
        int nReturnCount=0;

        if (charSeq == null)
        {
            Logger.i(LOG_TAG, "getApproxLineCount() - passed-in charaters is null");
            nReturnCount = 0;
        }
        else
        {
            // Width for inner content
            int nWidth=getFeedViewFullWidthByColSpan(nColumn) - s_nMarginMedium - s_nMarginSmall;
            TextPaint textPaint=textView.getPaint();
            nReturnCount=getApproxLineCount(charSeq,textPaint,nWidth);
        }
        return nReturnCount;
    }

    /**
     * Returns the line count cached in feedData's extras under the current orientation's key, and
     * measures and stores it only when that extra is missing (read as -1). The key does not
     * include nColumn, so once a count is stored the same count comes back for any span.
     */
    public static int getApproxLineCount(FeedData feedData, int nColumn, TextView dummyTextView)
    {
        String strKey = KEY_LINE_COUNT;
        int nReturnCount = -1;
        // Every orientation other than portrait, undefined included, uses the landscape key.
        if (s_nOrientation != Configuration.ORIENTATION_PORTRAIT)
            strKey = KEY_LINE_COUNT_LAND;
        nReturnCount = feedData.getIntExtra(strKey, -1);

        if (nReturnCount < 0)
        {
            // This means the counting process is required.
            CharSequence charSeq = feedData.getText("key-text-primary", null);
            // Missing primary text counts as 0 lines but is not cached, so the next call looks at
            // the text again.
            if (charSeq == null)
            {
                Logger.i(LOG_TAG, "getApproxLineCount() - passed-in FeedData's character is null");
                nReturnCount = 0;
            }
            else
            {
                // Width for inner content
                int nWidth;
                nWidth= getFeedViewFullWidthByColSpan(nColumn) - s_nMarginMedium - s_nMarginSmall;

                // For view type 107 in two columns or in landscape, the width also loses a large
                // avatar size and one more medium margin.
                if (feedData.getViewType(1, 1) == 107
                        && (nColumn == MAX_GRID_COLUMN_COUNT || s_nOrientation == Configuration.ORIENTATION_LANDSCAPE))
                {
                    nWidth = nWidth - s_nAvatarImageSizeLarge - s_nMarginMedium;
                }
                TextPaint textPaint = dummyTextView.getPaint();
                int nLine = getApproxLineCount(charSeq, textPaint, nWidth);

                // Storing the count under the orientation key lets later calls in the same
                // orientation skip the StaticLayout measurement.
                feedData.putIntExtra(strKey, nLine);
                nReturnCount = nLine;
            }
        }
        return nReturnCount;
    }

    /**
     * Counts the lines of bundle text at a width that leaves room for a large avatar. It switches
     * dummyTextView to the text-only style, and the caller's view keeps that appearance
     * afterwards. Null or empty text gives 0.
     */
    public static int getApproxLineCount_Bundle(CharSequence charSeq, int nColumn, TextView dummyTextView)
    {
        int nReturnCount = 0;
        if (charSeq == null || charSeq.length() == 0)
        {
            Logger.i(LOG_TAG, "getApproxLineCount_Bundle() - passed-in character is null or empty");
            nReturnCount = 0;
        }
        else
        {
            int nWidth = 0;
            // Two columns use the full width less two medium margins and the avatar, e.g. 1000 -
            // 16 - 48 - 16 = 920; one column uses half the full width less the same parts and a
            // small margin.
            if (nColumn == MAX_GRID_COLUMN_COUNT)
            {
                nWidth=s_nFeedGridViewFullWidth - s_nMarginMedium - s_nAvatarImageSizeLarge - s_nMarginMedium;
            }
            else
            {
                nWidth=s_nFeedGridViewFullWidth / 2
                        - s_nMarginMedium
                        - s_nAvatarImageSizeLarge - s_nMarginMedium - s_nMarginSmall;
            }

            int nStyleId;
            if (s_bUseLargerScale)
                nStyleId = s_mFontStyleId[INDEX_LARGE_TEXT_ONLY];
            else
                nStyleId = s_mFontStyleId[INDEX_TEXT_ONLY];
            dummyTextView.setTextAppearance(dummyTextView.getContext(), nStyleId);
            TextPaint textPaint = dummyTextView.getPaint();
            nReturnCount = getApproxLineCount(charSeq, textPaint, nWidth);
        }
        return nReturnCount;
    }

    /**
     * Lays out at most s_nTextLimit characters with a StaticLayout at the given width, with no
     * extra line spacing and with font padding, and returns its line count. Text past the limit is
     * ignored, so with the default limit a long text reports the lines of its first 360
     * characters.
     */
    public static int getApproxLineCount(CharSequence charSeq, TextPaint textPaint, int nTextViewWidth)
    {
        CharSequence option = charSeq.subSequence(0, Math.min(s_nTextLimit, charSeq.length()));
        StaticLayout layout = new StaticLayout(option, 0, option.length(), textPaint, nTextViewWidth,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        return layout.getLineCount();
    }

    /**
     * Applies medium padding on the left, top and bottom, and small padding on the right.
     */
    public static void setFeedGridViewPadding(ViewGroup feedGridView)
    {
        feedGridView.setPadding(getMarginMedium(), getMarginMedium(), getMarginSmall(), getMarginMedium());
    }

    public static int getSmallTriangleSize(){
        return s_nSmallTriangleSize;
    }

    public static int getAvatarImageSizeMeduim(){
        return s_nAvatarImageSizemeduim;
    }

    public static int getAvatarImageSizeLarge(){
        return s_nAvatarImageSizeLarge;
    }

    public static int getLowResImageDimensions(){
        return s_nLowResImageSize;
    }

    public static int getLowResImageDimensions_2col(){
        return s_nLowResImageSize_2_col;
    }

    /**
     * Returns the shared Point for a fixed-ratio image. Span 1 picks the one-column set and any
     * other span the two-column set; within a set only an exact IMAGE_RATIO_4x3 or IMAGE_RATIO_3x4
     * selects that size, and every other ratio gets the square one.
     */
    public static Point getFixedRatioImageDimensions(int colSpan,float ratio){
        if(colSpan==1){
            if(ratio==IMAGE_RATIO_4x3){
                return s_nFixedRatioImage4x3Size_1_col;
            }else if(ratio==IMAGE_RATIO_3x4){
                return s_nFixedRatioImage3x4Size_1_col;
            }else{
                return s_nFixedRatioImage1x1Size_1_col;
            }
        }else{
            if(ratio==IMAGE_RATIO_4x3){
                return s_nFixedRatioImage4x3Size_2_col;
            }else if(ratio==IMAGE_RATIO_3x4){
                return s_nFixedRatioImage3x4Size_2_col;
            }else{
                return s_nFixedRatioImage1x1Size_2_col;
            }
        }
    }

    public static int getStandardColor(){
        return s_nStandardColor;
    }

    public static int getCategoryColor(){
        return s_nCategoryColor;
    }

    public static int getDarkCategoryColor(){
        return s_nDarkCategoryColor;
    }

    public static int getLightCategoryColor(){
        return s_nLightCategoryColor;
    }

    public static int getHyperLinkColor(){
        return s_nAllHyperLinkColor;
    }

    public static int getLightPrimaryFontColor(){
        return s_nLightPrimaryFontColor;
    }

    public static int getFeedGap(){
        return s_nFeedGap;
    }

    public static int getFeedGridViewFullWidth()
    {
        return s_nFeedGridViewFullWidth;
    }

    public static int getFeedViewFooterHeight(){
        return s_nFeedViewFooterHeight;
    }

    /**
     * Picks the portrait or landscape video width by the current orientation; any non-portrait
     * value counts as landscape.
     */
    public static int getNewsBundleVideoWidth(){
        return (s_nOrientation == Configuration.ORIENTATION_PORTRAIT) ? s_nNewsBundleVideoWidthP : s_nNewsBundleVideoWidthL;
    }

    public static int getNewsBundlePrimaryTopMargin(){
        return s_nNewsBundlePrimaryTopMargin;
    }

    public static int getNewsBundleFooterHeight(){
        return s_nNewsBundleFooterHeight;
    }

    public static int getFeedTextLimit(){
    	return s_nTextLimit;
    }

    public static int getFeedFooterTextLimit(){
    	return s_nFooterTextLimit;
    }

    /**
     * True only when feedData's image for imageData's area is this very object, compared by
     * reference; an equal but distinct FeedImageData gives false, and so does a null argument.
     */
    public static boolean containsImage(FeedData feedData, FeedImageData imageData)
    {
        boolean ret;
        if (feedData == null || imageData == null)
            ret = false;
        else
            ret = imageData == feedData.getImageDataForArea(imageData.getArea());
        return ret;
    }

    /**
     * Returns the smallest height level for the current orientation, LAND_A in landscape and
     * LEVEL_A otherwise.
     */
    public static float getSmallestHeightLevel()
    {
        return (s_nOrientation == Configuration.ORIENTATION_LANDSCAPE) ? ONE_COLUMN_LEVEL_LAND_A : ONE_COLUMN_LEVEL_A;
    }

    /**
     * Counts the text lines that fit a two-column low-resolution tile, whose height is the fixed
     * s_nLowResImageSize_2_col. The margins and either the medium avatar or the footer come off,
     * and the rest is divided by one line's height. A line height of 0 makes the int division
     * throw ArithmeticException.
     */
    public static int getMaxLine_TwoCol_LowRes(int nOneLineTextViewHeight, boolean bWithAvatar)
    {
        int nLine = 0;
        int nRemainHeight=0;
        if (bWithAvatar)
        {
            // [ AvatarMargin ] [ AvatarHeight ] [ small ] [ TextLineCount*TextViewHeight ] [ medium ]
            nRemainHeight=s_nLowResImageSize_2_col - s_nMarginMedium - s_nAvatarImageSizemeduim - s_nMarginSmall - s_nMarginMedium;
        }
        else
        {
            // [ ContentMargin ] [ TextLineCount*TextViewHeight ] [ FooterHeight ] [medium]
            nRemainHeight=s_nLowResImageSize_2_col - s_nMarginMedium - s_nMarginLarge - s_nFeedViewFooterHeight - s_nMarginMedium;
        }
        // Int division truncates toward zero, so a remaining height of -10 with 30-pixel lines
        // gives 0, and only a shortfall of a full line or more gives a negative count, which is
        // then raised to 1.
        nLine=nRemainHeight/nOneLineTextViewHeight;
        if (nLine < 0)
        {
            Logger.i(LOG_TAG, "getMaxLine_LowRes() - bWithAvatar:%b, remainHeight:%d , textViewHeight:%d", bWithAvatar,
                    nRemainHeight, nOneLineTextViewHeight);
            nLine = 1;
        }
        return nLine;
    }

    /**
     * Dispatches by orientation; any non-portrait orientation uses the landscape rules.
     */
    public static int getMaxLine_Social_OneColumn(float fImageRatio, int nOneLineTextViewHeight)
    {
        return (s_nOrientation == Configuration.ORIENTATION_PORTRAIT) ? getMaxLine_Social_Port(fImageRatio,
                nOneLineTextViewHeight)
                : getMaxLine_Social_Land(fImageRatio, nOneLineTextViewHeight);
    }

    /**
     * Counts the social text lines that fit a one-column portrait tile at the tallest level E,
     * whose height is the one-column width times 1.76. E.g. width 490 gives 862; a 4x3 image takes
     * round(490 / 1.33) = 368, and with medium 16, avatar 40, small 8 and large 24 the remaining
     * 406 pixels hold 13 lines of 30. An unlisted ratio leaves the room at 0 and gives 0 lines.
     */
    private static int getMaxLine_Social_Port(float fImageRatio, int nOneLineTextViewHeight)
    {
        int nLine = 0;
        int nRemainHeight=0;
        int nMaxHeight=Math.round(getFeedViewFullWidthByColSpan(1) * ONE_COLUMN_LEVEL_E);
        if (fImageRatio == IMAGE_RATIO_NO_IMAGE)
        {
            // [ ContentMargin ] [ AvatarHeight ] [ small ] [ TextLineCount*TextViewHeight ] [ ContentMargin ]
            nRemainHeight= nMaxHeight - s_nMarginLarge- s_nAvatarImageSizemeduim - s_nMarginSmall - s_nMarginLarge;
        }
        else if (fImageRatio == IMAGE_RATIO_4x3 || fImageRatio == IMAGE_RATIO_3x2
                || fImageRatio == IMAGE_RATIO_1x1 || fImageRatio == IMAGE_RATIO_3x4)
        {
            // [ ImageHeight ] [ medium ] [ AvatarHeight ] [ small ] [ TextLineCount*TextViewHeight ] [ ContentMargin ]
            int nImageHeight=Math.round(getFeedViewFullWidthByColSpan(1) / fImageRatio);
            nRemainHeight= nMaxHeight - nImageHeight - s_nMarginMedium - s_nAvatarImageSizemeduim - s_nMarginSmall - s_nMarginLarge;
        }
        else if (fImageRatio == IMAGE_RATIO_LOW_RES)
        {
            // [ ContentMargin ] [ LowResImage ] [ medium ] [ AvatarHeight ] [ small ] [ TextLineCount*TextViewHeight ] [ ContentMargin ]
            nRemainHeight= nMaxHeight - s_nMarginLarge- s_nLowResImageSize - s_nMarginMedium - s_nAvatarImageSizemeduim - s_nMarginSmall - s_nMarginLarge;
        }
        nLine=nRemainHeight/nOneLineTextViewHeight;
        if (nLine < 0)
        {
            Logger.i(LOG_TAG, "getMaxLine_Social_Port() - imageRatio:%f, remainHeight:%d , textViewHeight:%d", fImageRatio,
                    nRemainHeight, nOneLineTextViewHeight);
            nLine = 1;
        }
        return nLine;
    }

    /**
     * Works like the portrait method, but the cap is LAND_C, 1.23 times the width. A text-only
     * tile reserves two footer heights in place of the avatar, and the image case accepts
     * IMAGE_RATIO_SPECIAL where portrait accepts 3x4.
     */
    private static int getMaxLine_Social_Land(float fImageRatio, int nOneLineTextViewHeight)
    {
        int nLine = 0;
        int nRemainHeight=0;
        int nMaxHeight=Math.round(getFeedViewFullWidthByColSpan(1) * ONE_COLUMN_LEVEL_LAND_C);
        if (fImageRatio == IMAGE_RATIO_NO_IMAGE)
        {
            // [ ContentMargin ] [ 2*FooterHeight ] [ small ] [ TextLineCount*TextViewHeight ] [ ContentMargin ]
            nRemainHeight= nMaxHeight - s_nMarginLarge- s_nFeedViewFooterHeight*2 - s_nMarginSmall - s_nMarginLarge;
        }
        else if (fImageRatio == IMAGE_RATIO_4x3 || fImageRatio == IMAGE_RATIO_3x2
                || fImageRatio == IMAGE_RATIO_1x1 || fImageRatio == IMAGE_RATIO_SPECIAL)
        {
            // [ ImageHeight ] [ medium ] [ AvatarHeight ] [ small ] [ TextLineCount*TextViewHeight ] [ ContentMargin ]
            int nImageHeight=Math.round(getFeedViewFullWidthByColSpan(1) / fImageRatio);
            nRemainHeight= nMaxHeight - nImageHeight - s_nMarginMedium - s_nAvatarImageSizemeduim - s_nMarginSmall - s_nMarginLarge;
        }
        else if (fImageRatio == IMAGE_RATIO_LOW_RES)
        {
            // [ ContentMargin ] [ LowResImage ] [ medium ] [ AvatarHeight ] [ small ] [ TextLineCount*TextViewHeight ] [ ContentMargin ]
            nRemainHeight= nMaxHeight - s_nMarginLarge- s_nLowResImageSize - s_nMarginMedium - s_nAvatarImageSizemeduim - s_nMarginSmall - s_nMarginLarge;
        }
        nLine=nRemainHeight/nOneLineTextViewHeight;
        if (nLine < 0)
        {
            Logger.i(LOG_TAG, "getMaxLine_Social_Land() - imageRatio:%f, remainHeight:%d , textViewHeight:%d", fImageRatio,
                    nRemainHeight, nOneLineTextViewHeight);
            nLine = 1;
        }
        return nLine;
    }

    /**
     * Converts the pixel height a social tile needs into a level: the parts are summed, divided by
     * the one-column width, and rounded up by the orientation's ensureHeightLevel method.
     */
    public static float getHeightLevel_Social(float fImageRatio, int nTextViewHeight)
    {
        return (s_nOrientation == Configuration.ORIENTATION_PORTRAIT) ? getHeightLevel_Social_Port(fImageRatio,
                nTextViewHeight)
                : getHeightLevel_Social_Land(fImageRatio, nTextViewHeight);
    }

    /**
     * E.g. with no image, large 24, avatar 40, small 8 and 120 pixels of text, the sum is 216;
     * over a width of 490 that is 0.44, which rounds up to LEVEL_A. An unlisted ratio leaves the
     * height at 0, which also gives LEVEL_A.
     */
    private static float getHeightLevel_Social_Port(float fImageRatio, int nTextViewHeight)
    {
        float fHeightLevel = 0;
        int nHeight=0;
        if (fImageRatio == IMAGE_RATIO_NO_IMAGE)
        {
            // [ ContentMargin ] [ AvatarHeight ] [ small ] [ TextHeight ] [ large ]
            nHeight= s_nMarginLarge+ s_nAvatarImageSizemeduim + s_nMarginSmall + nTextViewHeight + s_nMarginLarge;
        }
        else if (fImageRatio == IMAGE_RATIO_4x3 || fImageRatio == IMAGE_RATIO_3x2
                || fImageRatio == IMAGE_RATIO_1x1 || fImageRatio == IMAGE_RATIO_3x4)
        {
            // [ ImageHeight ] [ medium ] [ AvatarHeight ] [ small ] [ TextHeight ] [ large ]
            nHeight= Math.round(getFeedViewFullWidthByColSpan(1) / fImageRatio) + s_nMarginMedium + s_nAvatarImageSizemeduim
                    + s_nMarginSmall + nTextViewHeight + s_nMarginLarge;
        }
        else if (fImageRatio == IMAGE_RATIO_LOW_RES)
        {
            // [ ContentMargin ] [ LowResImage ] [ medium ] [ AvatarHeight ] [ small ] [ TextHeight ] [ large ]
            nHeight= s_nMarginLarge +s_nLowResImageSize+ s_nMarginMedium + s_nAvatarImageSizemeduim + s_nMarginSmall + nTextViewHeight + s_nMarginLarge;
        }
        fHeightLevel=(float)nHeight/getFeedViewFullWidthByColSpan(1);
        return ensureHeightLevel_Port(fHeightLevel);
    }

    /**
     * Builds the same sum with the landscape parts, two footer heights in place of the avatar for
     * text-only tiles, and rounds up to one of the three landscape levels.
     */
    private static float getHeightLevel_Social_Land(float fImageRatio, int nTextViewHeight)
    {
        float fHeightLevel = 0;
        int nHeight=0;
        if (fImageRatio == IMAGE_RATIO_NO_IMAGE)
        {
            // [ ContentMargin ] [ 2*FooterHeight ] [ small ] [ TextHeight ] [ large ]
            nHeight= s_nMarginLarge+ s_nFeedViewFooterHeight*2 + s_nMarginSmall + nTextViewHeight + s_nMarginLarge;
        }
        else if (fImageRatio == IMAGE_RATIO_4x3 || fImageRatio == IMAGE_RATIO_3x2
                || fImageRatio == IMAGE_RATIO_1x1 || fImageRatio == IMAGE_RATIO_SPECIAL)
        {
            // [ ImageHeight ] [ medium ] [ AvatarHeight ] [ small ] [ TextHeight ] [ large ]
            nHeight= Math.round(getFeedViewFullWidthByColSpan(1) / fImageRatio) + s_nMarginMedium + s_nAvatarImageSizemeduim
                    + s_nMarginSmall + nTextViewHeight + s_nMarginLarge;
        }
        else if (fImageRatio == IMAGE_RATIO_LOW_RES)
        {
            // [ ContentMargin ] [ LowResImage ] [ medium ] [ AvatarHeight ] [ small ] [ TextHeight ] [ large ]
            nHeight= s_nMarginLarge +s_nLowResImageSize+ s_nMarginMedium + s_nAvatarImageSizemeduim + s_nMarginSmall + nTextViewHeight + s_nMarginLarge;
        }
        fHeightLevel=(float)nHeight/getFeedViewFullWidthByColSpan(1);
        return ensureHeightLevel_Land(fHeightLevel);
    }

	/**
	 * Dispatches by orientation; with bUseOverlay both variants return a fixed 2 lines without
	 * measuring anything.
	 */
	public static int getMaxLine_News_OneColumn(float fImageRatio, int nOneLineTextViewHeight,boolean bUseOverlay)
	{
		return (s_nOrientation == Configuration.ORIENTATION_PORTRAIT) ? getMaxLine_News_Port(fImageRatio,
				nOneLineTextViewHeight,bUseOverlay)
				: getMaxLine_News_Land(fImageRatio, nOneLineTextViewHeight,bUseOverlay);
	}

    /**
     * Without an overlay, this takes the room left for text within the level-E height (1.76 times
     * the one-column width) and divides it by the line height. Only 4x3, 3x2 and 1x1 count as
     * image ratios here, so any other value, 3x4 included, leaves the room at 0 and gives 0 lines.
     */
    private static int getMaxLine_News_Port(float fImageRatio, int nOneLineTextViewHeight,boolean bUseOverlay)
    {
        int nLine = 0;
        if(bUseOverlay){
        	nLine=2;
        }else{
	        int nRemainHeight=0;
	        int nMaxHeight=Math.round(getFeedViewFullWidthByColSpan(1) * ONE_COLUMN_LEVEL_E);
	        if (fImageRatio == IMAGE_RATIO_NO_IMAGE)
	        {
	            // [ ContentMargin ] [ TextLineCount*TextViewHeight ] [ ContentMargin ] [ FooterHeight ] [ medium ]
	            nRemainHeight= nMaxHeight - s_nMarginMedium - s_nMarginLarge- s_nFeedViewFooterHeight-s_nMarginMedium;
	        }
	        else if (fImageRatio == IMAGE_RATIO_4x3 || fImageRatio == IMAGE_RATIO_3x2 || fImageRatio == IMAGE_RATIO_1x1)
	        {
	            // [ ImageHeight ] [ small ] [ TextViewHeight ] [ ContentMargin ] [ FooterHeight ] [ medium]
	            int nImageHeight=Math.round(getFeedViewFullWidthByColSpan(1) / fImageRatio);
	            nRemainHeight= nMaxHeight - nImageHeight - s_nMarginSmall - s_nMarginLarge- s_nFeedViewFooterHeight-s_nMarginMedium;
	        }
	        else if (fImageRatio == IMAGE_RATIO_LOW_RES)
	        {
	            // [ ContentMargin ] [ LowResImage ] [ small ] [ TextLineCount*TextViewHeight ] [ ContentMargin ] [ FooterHeight ] [medium]
	            nRemainHeight= nMaxHeight - s_nMarginLarge- s_nLowResImageSize - s_nMarginSmall - s_nMarginLarge- s_nFeedViewFooterHeight-s_nMarginMedium;
	        }
	        nLine=nRemainHeight/nOneLineTextViewHeight;
	        if (nLine < 0)
	        {
	            Logger.i(LOG_TAG, "getMaxLine_News_Port() - imageRatio:%f, remainHeight:%d , textViewHeight:%d", fImageRatio,
	                    nRemainHeight, nOneLineTextViewHeight);
	            nLine = 1;
	        }
        }
        return nLine;
    }

    /**
     * Works like the portrait method, but the cap is LAND_C, 1.23 times the one-column width.
     */
    private static int getMaxLine_News_Land(float fImageRatio, int nOneLineTextViewHeight,boolean bUseOverlay)
    {
        int nLine = 0;
        if(bUseOverlay){
        	nLine=2;
        }else{
	        int nRemainHeight=0;
	        int nMaxHeight=Math.round(getFeedViewFullWidthByColSpan(1) * ONE_COLUMN_LEVEL_LAND_C);
	        if (fImageRatio == IMAGE_RATIO_NO_IMAGE)
	        {
	            // [ ContentMargin ] [ TextLineCount*TextViewHeight ] [ ContentMargin ] [ FooterHeight ] [ medium ]
	            nRemainHeight= nMaxHeight - s_nMarginMedium - s_nMarginLarge- s_nFeedViewFooterHeight-s_nMarginMedium;
	        }
	        else if (fImageRatio == IMAGE_RATIO_4x3 || fImageRatio == IMAGE_RATIO_3x2 || fImageRatio == IMAGE_RATIO_1x1)
	        {
	            // [ ImageHeight ] [ small ] [ TextHeight ] [ ContentMargin ] [ FooterHeight ] [ medium]
	            int nImageHeight=Math.round(getFeedViewFullWidthByColSpan(1) / fImageRatio);
	            nRemainHeight= nMaxHeight - nImageHeight - s_nMarginSmall - s_nMarginLarge- s_nFeedViewFooterHeight-s_nMarginMedium;
	        }
	        else if (fImageRatio == IMAGE_RATIO_LOW_RES)
	        {
	            // [ ContentMargin ] [ LowResImage ] [ small ] [ TextLineCount*TextViewHeight ] [ ContentMargin ] [ FooterHeight ] [medium]
	            nRemainHeight= nMaxHeight - s_nMarginLarge- s_nLowResImageSize - s_nMarginSmall - s_nMarginLarge- s_nFeedViewFooterHeight-s_nMarginMedium;

	            // Criteria B: text only at the smallest level
	            // [ ContentMargin ] [ ContentMargin ] [ FooterHeight ] [ medium ]
	            int nRemainHeightAlt = Math.round(getFeedViewFullWidthByColSpan(1) * ONE_COLUMN_LEVEL_LAND_A) - s_nMarginLarge
	                    - s_nMarginLarge - s_nFeedViewFooterHeight-s_nMarginMedium;
	            // Both divisions truncate toward zero before the smaller count is taken.
	            int nTextViewLineCount = nRemainHeight / nOneLineTextViewHeight;
	            int nTextViewLineCountAlt = nRemainHeightAlt / nOneLineTextViewHeight;
	            // For low-resolution images, the result is the smaller of the lines that fit
	            // beside the image at LAND_C and the lines that fit a text-only tile at LAND_A. It
	            // returns here, so the negative-count guard below does not apply to this branch.
	            return Math.min(nTextViewLineCount, nTextViewLineCountAlt);
	        }
	        nLine=nRemainHeight/nOneLineTextViewHeight;
	        if (nLine < 0)
	        {
	            Logger.i(LOG_TAG, "getMaxLine_News_Port() - imageRatio:%f, remainHeight:%d , textViewHeight:%d", fImageRatio,
	                    nRemainHeight, nOneLineTextViewHeight);
	            nLine = 1;
	        }
        }
        return nLine;
    }

    /**
     * Dispatches by orientation. The nTextLineCount value is summed with pixel margins below, so
     * it enters the level as a pixel height.
     */
    public static float getHeightLevel_News(float fImageRatio, int nTextLineCount,boolean bUseOverlay)
    {
        return (s_nOrientation == Configuration.ORIENTATION_PORTRAIT) ? getHeightLevel_News_Port(fImageRatio, nTextLineCount,bUseOverlay)
                : getHeightLevel_News_Land(fImageRatio, nTextLineCount,bUseOverlay);
    }

    /**
     * With an overlay, the level comes straight from 1 / fImageRatio; e.g. 1.5 gives 0.67, which
     * rounds up to LEVEL_A, and a ratio of 0 gives infinity, which becomes LEVEL_E. Otherwise the
     * tile parts are summed and divided by the one-column width.
     */
    private static float getHeightLevel_News_Port(float fImageRatio, int nTextLineCount,boolean bUseOverlay)
    {
        float fHeightLevel = 0;
        if(bUseOverlay){
        	// fImageRatio is width over height, so its inverse is the image height as a share of
        	// the tile width.
        	float fRatio=1/fImageRatio;
        	fHeightLevel=ensureHeightLevel_Port(fRatio);
        }else{
	        int nHeight=0;
	        if (fImageRatio == IMAGE_RATIO_NO_IMAGE)
	        {
	            // [ margin ] [ TextHeight ] [ margin ] [ FooterHeight ] [ margin ]
	            nHeight= s_nMarginMedium + nTextLineCount +s_nMarginLarge+s_nFeedViewFooterHeight+s_nMarginMedium;
	        }
	        else if (fImageRatio == IMAGE_RATIO_4x3 || fImageRatio == IMAGE_RATIO_3x2 || fImageRatio == IMAGE_RATIO_1x1)
	        {
	            // [ ImageHeight ] [ small ] [ TextHeight ] [ margin ] [ FooterHeight ] [ margin ]
	            nHeight= Math.round(getFeedViewFullWidthByColSpan(1)/fImageRatio)+s_nMarginSmall+nTextLineCount+s_nMarginLarge+s_nFeedViewFooterHeight+s_nMarginMedium;
	        }
	        else if (fImageRatio == IMAGE_RATIO_LOW_RES)
	        {
	            // [ margin ] [ LowResImage ] [ small ] [ TextHeight ] [ margin ] [ FooterHeight ] [ margin ]
	            nHeight= s_nMarginLarge+s_nLowResImageSize+s_nMarginSmall+nTextLineCount+s_nMarginLarge+s_nFeedViewFooterHeight+s_nMarginMedium;
	        }
	        fHeightLevel=(float)nHeight/getFeedViewFullWidthByColSpan(1);
	        fHeightLevel=ensureHeightLevel_Port(fHeightLevel);
        }
        return fHeightLevel;
    }

    /**
     * Works like the portrait method, except that a low-resolution image is left out of the sum
     * when the text fits the text-only room at the smallest landscape level.
     */
    private static float getHeightLevel_News_Land(float fImageRatio, int nTextLineCount,boolean bUseOverlay)
    {
        float fHeightLevel = 0;
        if(bUseOverlay){
        	float fRatio=1/fImageRatio;
        	fHeightLevel=ensureHeightLevel_Land(fRatio);
        }else{
	        int nHeight=0;
	        if (fImageRatio == IMAGE_RATIO_NO_IMAGE)
	        {
	            // [ margin ] [ TextHeight ] [ margin ] [ FooterHeight ] [ margin ]
	            nHeight= s_nMarginMedium + nTextLineCount +s_nMarginLarge+s_nFeedViewFooterHeight+s_nMarginMedium;
	        }
	        else if (fImageRatio == IMAGE_RATIO_4x3 || fImageRatio == IMAGE_RATIO_3x2 || fImageRatio == IMAGE_RATIO_1x1)
	        {
	            // [ ImageHeight ] [ small ] [ TextHeight ] [ margin ] [ FooterHeight ] [ margin ]
	            nHeight= Math.round(getFeedViewFullWidthByColSpan(1)/fImageRatio)+s_nMarginSmall+nTextLineCount+s_nMarginLarge+s_nFeedViewFooterHeight+s_nMarginMedium;
	        }
	        else if (fImageRatio == IMAGE_RATIO_LOW_RES)
	        {
	            // text room available at the smallest level
	            int nTextHeightAlt = Math.round(getFeedViewFullWidthByColSpan(1) * ONE_COLUMN_LEVEL_LAND_A) - s_nMarginLarge
	                    - s_nMarginLarge - s_nFeedViewFooterHeight-s_nMarginMedium;
	            // E.g. width 490 at 0.61 gives 299; removing two large margins of 24, a footer of
	            // 40 and a medium margin of 16 leaves 195, so only a text height above 195 keeps
	            // the image in the sum.
	            if (nTextLineCount > nTextHeightAlt)
	            {
	                // [ margin ] [ LowResImage ] [ small ] [ TextHeight ] [ margin ] [ FooterHeight ] [ margin ]
	                nHeight= s_nMarginLarge+s_nLowResImageSize+s_nMarginSmall+nTextLineCount+s_nMarginLarge+s_nFeedViewFooterHeight+s_nMarginMedium;
	            }
	            else
	            {
	                // [ margin ] [ TextHeight ] [ margin ] [ FooterHeight ] [ margin ]
	                nHeight= s_nMarginLarge+nTextLineCount+s_nMarginLarge+s_nFeedViewFooterHeight+s_nMarginMedium;
	            }
	        }
	        fHeightLevel=(float)nHeight/getFeedViewFullWidthByColSpan(1);
	        fHeightLevel=ensureHeightLevel_Land(fHeightLevel);
        }
        return fHeightLevel;
    }

    /**
     * Rounds a level up to the nearest portrait step: at most 1.07 gives A, then B, C and D, and
     * anything above 1.58, values past 1.76 included, gives E. E.g. 1.30 becomes 1.42.
     */
    private static float ensureHeightLevel_Port(float fHeightLevel)
    {
        float fHeight;
        if (fHeightLevel <= ONE_COLUMN_LEVEL_A)
            fHeight = ONE_COLUMN_LEVEL_A;
        else if (fHeightLevel <= ONE_COLUMN_LEVEL_B)
            fHeight = ONE_COLUMN_LEVEL_B;
        else if (fHeightLevel <= ONE_COLUMN_LEVEL_C)
            fHeight = ONE_COLUMN_LEVEL_C;
        else if (fHeightLevel <= ONE_COLUMN_LEVEL_D)
            fHeight = ONE_COLUMN_LEVEL_D;
        else
            fHeight = ONE_COLUMN_LEVEL_E;
        return fHeight;
    }

    /**
     * Rounds up the same way with the three landscape steps: at most 0.61, at most 0.99, and 1.23
     * for everything above.
     */
    private static float ensureHeightLevel_Land(float fHeightLevel)
    {
        float fHeight;
        if (fHeightLevel <= ONE_COLUMN_LEVEL_LAND_A)
            fHeight = ONE_COLUMN_LEVEL_LAND_A;
        else if (fHeightLevel <= ONE_COLUMN_LEVEL_LAND_B)
            fHeight = ONE_COLUMN_LEVEL_LAND_B;
        else
            fHeight = ONE_COLUMN_LEVEL_LAND_C;
        return fHeight;
    }

    /**
     * Returns the orientation last set by init, changeConfiguration or changeOrientation.
     */
    public static int getOrientation()
    {
        return s_nOrientation;
    }

    /**
     * These three getters pick a style id by the large-font flag; they return 0 until initFontAttr
     * has filled s_mFontStyleId.
     */
    public static int getImageTextContentStyleId()
    {
        return s_bUseLargerScale ? s_mFontStyleId[INDEX_LARGE_IMAGE_TEXT] : s_mFontStyleId[INDEX_IMAGE_TEXT];
    }

    public static int getTextOnlyStyleId()
    {
        return s_bUseLargerScale ? s_mFontStyleId[INDEX_LARGE_TEXT_ONLY] : s_mFontStyleId[INDEX_TEXT_ONLY];
    }

    public static int getFooterStyleId()
    {
        return s_bUseLargerScale ? s_mFontStyleId[INDEX_LARGE_FOOTER] : s_mFontStyleId[INDEX_FOOTER];
    }

    /**
     * Fills the six style ids, then reads each style's android:textSize in pixels, with -1 when
     * the style sets none. Each TypedArray is recycled right after its one read, before the next
     * obtainStyledAttributes call.
     */
    private static void initFontAttr(Context aContext)
    {
        int[] attrs = new int[] { android.R.attr.textSize };
        s_mFontStyleId[INDEX_IMAGE_TEXT] = R.style.FeedGridViewContentText;
        s_mFontStyleId[INDEX_TEXT_ONLY] = R.style.FeedGridViewContentText_textOnly;
        s_mFontStyleId[INDEX_FOOTER] = R.style.FeedGridViewFooterText;
        s_mFontStyleId[INDEX_LARGE_IMAGE_TEXT] = R.style.FeedGridViewContentText_large;
        s_mFontStyleId[INDEX_LARGE_TEXT_ONLY] = R.style.FeedGridViewContentText_textOnly;
        s_mFontStyleId[INDEX_LARGE_FOOTER] = R.style.FeedGridViewFooterText_large;
        TypedArray a = aContext.obtainStyledAttributes(s_mFontStyleId[INDEX_IMAGE_TEXT], attrs);
        s_mFontSize[INDEX_IMAGE_TEXT] = a.getDimensionPixelSize(0, -1);
        a.recycle();
        a = aContext.obtainStyledAttributes(s_mFontStyleId[INDEX_TEXT_ONLY], attrs);
        s_mFontSize[INDEX_TEXT_ONLY] = a.getDimensionPixelSize(0, -1);
        a.recycle();
        a = aContext.obtainStyledAttributes(s_mFontStyleId[INDEX_FOOTER], attrs);
        s_mFontSize[INDEX_FOOTER] = a.getDimensionPixelSize(0, -1);
        a.recycle();
        a = aContext.obtainStyledAttributes(s_mFontStyleId[INDEX_LARGE_IMAGE_TEXT], attrs);
        s_mFontSize[INDEX_LARGE_IMAGE_TEXT] = a.getDimensionPixelSize(0, -1);
        a.recycle();
        a = aContext.obtainStyledAttributes(s_mFontStyleId[INDEX_LARGE_TEXT_ONLY], attrs);
        s_mFontSize[INDEX_LARGE_TEXT_ONLY] = a.getDimensionPixelSize(0, -1);
        a.recycle();
        a = aContext.obtainStyledAttributes(s_mFontStyleId[INDEX_LARGE_FOOTER], attrs);
        s_mFontSize[INDEX_LARGE_FOOTER] = a.getDimensionPixelSize(0, -1);
        a.recycle();
    }

    /**
     * Computes a line height from the paint's font metrics as |bottom| + |top|, rounded; e.g. top
     * -28.5 and bottom 7.4 give 36. This can differ from TextView.getLineHeight, which
     * getApproxTextHeight uses for one-column tiles.
     */
    public static int getTextViewLineHeight(TextView textView)
    {
        Paint.FontMetrics metric = textView.getPaint().getFontMetrics();
        return Math.round(Math.abs(metric.bottom)+Math.abs(metric.top));
    }

    /**
     * Returns a new bitmap of the whole source rotated by fDegree degrees through a Matrix, with
     * filtering on.
     */
    public static Bitmap rotateBitmap(Bitmap oriBmp, float fDegree)
    {
        Matrix mat = new Matrix();
        mat.postRotate(fDegree);
        return Bitmap.createBitmap(oriBmp, 0, 0, oriBmp.getWidth(), oriBmp.getHeight(), mat, true);
    }

    /**
     * Decides whether a view-type-104 item uses the overlay layout; null and every other view type
     * give false. In two columns it is true when the text takes fewer than 3 lines. In one column,
     * missing dimensions give true, a width-to-height ratio above 1.2 gives false, and otherwise 3
     * lines or fewer give true; e.g. 800x600 (1.33) gives false and 600x600 with 2 lines gives
     * true.
     */
    public static boolean checkForNeedOverLay(Context context,FeedData feedData, int nAssignedColumn){
    	boolean bRet=false;
    	if(feedData!=null && feedData.getViewType(1, 1)==104){
    		int nWidth = feedData.getIntExtra("image_width", 0);
            int nHeight = feedData.getIntExtra("image_height", 0);
            if(nAssignedColumn==MAX_GRID_COLUMN_COUNT && getApproxLineCount(context,feedData,nAssignedColumn)<3)
            	bRet=true;
            if(nAssignedColumn==1){
            	if(nWidth==0 || nHeight==0){
            		bRet=true;
            	}else{
            		// The cast to float keeps the fraction; int division would turn 800/600 into
            		// 1.
            		float fRatio=(float)nWidth/(float)nHeight;
            		if(fRatio>1.2f){
            			bRet=false;
            		}else{
            			if(getApproxLineCount(context,feedData,nAssignedColumn)<=3){
            				bRet=true;
            			}else{
            				bRet=false;
            			}
            		}
            	}
            }
    	}
    	return bRet;
    }

    /**
     * Reads the system date pattern, falls back to "MMM d, EE" when it is null or the read throws,
     * and strips the first year field together with the separators and spaces around it. E.g.
     * "MM/dd/yyyy" becomes "MM/dd" and "yyyy-MM-dd" becomes "MM-dd".
     */
    public static void setupDateFormat(Context context)
    {
        // the year part is hidden
        String format = null;
        try {
            // The Settings read can throw; any exception is logged and then handled like a missing
            // value.
            format = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
        } catch (Exception ex) {
            // fall back to the default format
            Logger.w(LOG_TAG, "err when get DATE_FORMAT %s", ex.getMessage());
        }
        if (format == null) {
            format = "MMM d, EE";
        }
        if (format != null) {
            // remove year
            format = format.replaceFirst("\\s*[\\-,/]*\\s*y+\\s*[\\-,/]*\\s*", "");
        }
        sDateFormat = format;
        Logger.d(LOG_TAG, "[refreshTime] Date format:%s", sDateFormat);
	}

	public static String getDateFormat(){
		return sDateFormat;
	}

    /**
     * Estimates a row's height: a row of one-column items takes the taller of its first two items,
     * a full-width row takes the height of its single item, and any other span gives 0.
     */
    public static int getEstimateRowHeight(FeedGridAdapter.FeedGridRow row, Context context)
    {
        int nRowHeight=0;
        int nColSpan = row.getColSpanOfEachItem();
        switch (nColSpan)
        {
            case 1:
                int nHeight1 = getEstimateHeightOneColumn(row.getItemAt(0), context);
                int nHeight2 = getEstimateHeightOneColumn(row.getItemAt(1), context);
                nRowHeight=Math.max(nHeight1, nHeight2);
                break;

            case 2:
                nRowHeight=getEstimateHeightTwoColumn(row.getItemAt(0), context);
                break;

            default:
                break;
        }
        return nRowHeight;
    }

    /**
     * Estimates a one-column tile's pixel height as the one-column width times a level, and gives
     * 0 for null data. Overlay items take their level from the image's own shape, 1:1 when
     * dimensions are missing. Other items sum their parts by view type, then turn the sum into a
     * level; view types 106 and 111 return early with their own levels.
     */
    private static int getEstimateHeightOneColumn(FeedData feedData, Context context)
    {
        int nEstimatedHeight=0;
        if (feedData != null)
        {
            float fImageRatio;
            int nImageWidth = feedData.getIntExtra("image_width", 0);
            int nImageHeight = feedData.getIntExtra("image_height", 0);
            float fHeightLevel;
            if (checkForNeedOverLay(context, feedData, 1))
            {
                // E.g. a 1200x800 image gives 1.5, whose level 0.67 rounds up to LEVEL_A, so a
                // width of 490 gives round(524.3) = 524.
                if (nImageWidth != 0 && nImageHeight != 0)
                    fImageRatio = (float) nImageWidth / (float) nImageHeight;
                else
                    fImageRatio = 1.0f;
                // image fills the whole tile
                if (s_nOrientation == Configuration.ORIENTATION_PORTRAIT)
                    fHeightLevel=ensureHeightLevel_Port(1.0f/fImageRatio);
                else
                    fHeightLevel=ensureHeightLevel_Land(1.0f/fImageRatio);
            }
            else
            {
                int viewType = feedData.getViewType(1, 1);
                int nNeededHeight = 0;
                switch (viewType)
                {
                    case 100:
                        // Text Only
                        // [topMargin][TextLineCount*TextViewHeight][large][footer][margin]
                        int nTextHeight_Text =
                                getApproxTextHeight(context, feedData, 1, IMAGE_RATIO_NO_IMAGE);
                        nNeededHeight =
                                s_nMarginMedium + nTextHeight_Text + s_nMarginLarge + s_nFeedViewFooterHeight
                                        + s_nMarginMedium;
                        break;

                    case 104:
                        // Image + Text
                        // [image][small][TextLineCount*TextViewHeight][margin(large+footer+medium)]
                        if (nImageWidth != 0 && nImageHeight != 0)
                        {
                            float fRatio = (float) nImageWidth / nImageHeight;
                            if (fRatio >= 1.2)
                                fImageRatio = IMAGE_RATIO_3x2;
                            else
                                fImageRatio = IMAGE_RATIO_1x1;
                        }
                        else
                        {
                            fImageRatio = IMAGE_RATIO_1x1;
                        }
                        int nTextHeight = getApproxTextHeight(context, feedData, 1, fImageRatio);
                        nNeededHeight =
                                Math.round(getFeedViewFullWidthByColSpan(1) / fImageRatio) + s_nMarginSmall
                                        + nTextHeight + s_nMarginLarge + s_nFeedViewFooterHeight + s_nMarginMedium;
                        break;

                    case 105:
                        // [topMargin][LowResImage][small][TextLineCount*TextViewHeight][large][footer][large]
                        int nTextHeight_LowRes = getApproxTextHeight(context, feedData, 1, IMAGE_RATIO_LOW_RES);
                        nNeededHeight =
                                s_nMarginLarge + s_nLowResImageSize + s_nMarginSmall + nTextHeight_LowRes
                                        + s_nMarginLarge + s_nFeedViewFooterHeight + s_nMarginLarge;
                        break;

                    case 106:
                        // fixed height
                        if (s_nOrientation == Configuration.ORIENTATION_PORTRAIT)
                            fHeightLevel = ONE_COLUMN_LEVEL_C;
                        else
                            fHeightLevel = ONE_COLUMN_LEVEL_LAND_B;
                        // This fixed level ignores the text: LEVEL_C in portrait and LAND_B
                        // otherwise; e.g. 490 * 1.42 = 695.8, which rounds to 696.
                        return Math.round(getFeedViewFullWidthByColSpan(1) * fHeightLevel);

                    case 107:
                        // [topMargin][avatar][small][TextLineCount*TextViewHeight][margin]
                        int nTextHeight_Social =
                                getApproxTextHeight(context, feedData, 1, IMAGE_RATIO_NO_IMAGE);
                        nNeededHeight =
                                s_nMarginLarge + s_nAvatarImageSizemeduim + s_nMarginSmall + nTextHeight_Social
                                        + s_nMarginLarge;
                        break;

                    case 108:
                        // [image][medium][avatar][small][TextLineCount*TextViewHeight][margin]
                        if (feedData.getContentQuality() >= 3)
                            fImageRatio = IMAGE_RATIO_1x1;
                        else
                            fImageRatio = IMAGE_RATIO_3x2;
                        int nTextHeightAlt = getApproxTextHeight(context, feedData, 1, fImageRatio);
                        nNeededHeight =
                                Math.round(getFeedViewFullWidthByColSpan(1) / fImageRatio)
                                        + s_nMarginMedium + s_nAvatarImageSizemeduim + s_nMarginSmall + nTextHeightAlt
                                        + s_nMarginLarge;
                        break;

                    case 109:
                        // [topMargin][LowResImage][medium][avatar][small][TextLineCount*TextViewHeight][margin]
                        int nTextHeightAlt_low = getApproxTextHeight(context, feedData, 1, IMAGE_RATIO_LOW_RES);
                        nNeededHeight =
                                s_nMarginLarge + s_nLowResImageSize + s_nMarginMedium + s_nAvatarImageSizemeduim
                                        + s_nMarginSmall + nTextHeightAlt_low + s_nMarginLarge;
                        break;

                    case 111:
                        // [small][Date][medium][EventViewHeight*EventCount][Footer]
                        // EventViewHeight=[eventTop][separator][Time height][Title height][eventBottom]
                        int nDateTextHeight =
                                getApproxTextHeight(context, feedData, 1, IMAGE_RATIO_NO_IMAGE);
                        String[] titleList = feedData.getStringArray("key_calendar_event_title_list");
                        int nEventListHeight = 0;
                        if (titleList != null)
                        {
                            // At most three events are counted, and each is given one title line
                            // of height.
                            int nEventCount = 0;
                            nEventCount = Math.min(titleList.length, 3);
                            TextView textView = new TextView(context);
                            textView.setTextAppearance(context, R.style.calendar_event_time);
                            int nTimeTextHeight = FeedGridLayoutHelper.getTextViewLineHeight(textView);
                            textView.setTextAppearance(context, R.style.calendar_event_title);
                            int nTextViewHeight = FeedGridLayoutHelper.getTextViewLineHeight(textView);
                            int nSeparatorWidth =
                                    context.getResources().getDimensionPixelSize(R.dimen.calendar_event_separator_width);
                            nEventListHeight =
                                    nEventCount
                                            * (s_nMarginEventTop + nSeparatorWidth + nTimeTextHeight + nTextViewHeight + s_nMarginEventBottom);
                        }
                        // Calendar tiles round up to only three portrait levels, A, C and E,
                        // unlike ensureHeightLevel_Port; landscape uses its usual three.
                        float fLevel =
                                (float) (s_nMarginSmall + nDateTextHeight + s_nMarginMedium + nEventListHeight +

                                s_nFeedViewFooterHeight)
                                        / getFeedViewFullWidthByColSpan(1);
                        if (s_nOrientation == Configuration.ORIENTATION_PORTRAIT)
                        {
                            if (fLevel <= ONE_COLUMN_LEVEL_A)
                                fLevel = ONE_COLUMN_LEVEL_A;
                            else if (fLevel <= ONE_COLUMN_LEVEL_C)
                                fLevel = ONE_COLUMN_LEVEL_C;
                            else
                                fLevel = ONE_COLUMN_LEVEL_E;
                        }
                        else
                        {
                            if (fLevel <= ONE_COLUMN_LEVEL_LAND_A)
                                fLevel = ONE_COLUMN_LEVEL_LAND_A;
                            else if (fLevel <= ONE_COLUMN_LEVEL_LAND_B)
                                fLevel = ONE_COLUMN_LEVEL_LAND_B;
                            else
                                fLevel = ONE_COLUMN_LEVEL_LAND_C;
                        }
                        return Math.round(getFeedViewFullWidthByColSpan(1) * fLevel);

                    default:
                        break;
                }
                // An unlisted view type leaves the needed height at 0, which becomes the smallest
                // level; e.g. 600 needed pixels over 490 give 1.22, which rounds up to LEVEL_B
                // (1.24) in portrait.
                float fNeededLevel = (float) nNeededHeight / getFeedViewFullWidthByColSpan(1);
                if (s_nOrientation == Configuration.ORIENTATION_PORTRAIT)
                    fHeightLevel=ensureHeightLevel_Port(fNeededLevel);
                else
                    fHeightLevel=ensureHeightLevel_Land(fNeededLevel);
            }
            // Every path that reaches here has a level, and the height is that level times the
            // one-column width, rounded.
            nEstimatedHeight=Math.round(getFeedViewFullWidthByColSpan(1) * fHeightLevel);
        }
        return nEstimatedHeight;
    }

    /**
     * Estimates a full-width tile's height directly in pixels without rounding to levels; null
     * data and unlisted view types give 0.
     */
    private static int getEstimateHeightTwoColumn(FeedData feedData, Context context)
    {
        int nEstimatedHeight=0;
        if (feedData == null)
        {
            nEstimatedHeight=0;
        }
        else
        {
            int nWidth = feedData.getIntExtra("image_width", 0);
            int nHeight = feedData.getIntExtra("image_height", 0);
            float fImageRatio;
            if (checkForNeedOverLay(context, feedData, 2))
            {
                // Overlay images get a fixed shape: a ratio below 1.6 counts as 3:2, and 1.6 or
                // more or missing dimensions count as 1.78. E.g. width 1000 and a 1200x900 image
                // (1.33) give round(666.7) = 667.
                if (nWidth != 0 && nHeight != 0)
                {
                    float fTemp = (float) nWidth / nHeight;
                    if (fTemp < 1.6)
                        fImageRatio = 1.5f;
                    else
                        fImageRatio = 1.78f;
                }
                else
                    fImageRatio = 1.78f;
                nEstimatedHeight=Math.round((float) getFeedGridViewFullWidth() / fImageRatio);
            }
            else
            {
                int viewType = feedData.getViewType(1, 1);
                switch (viewType)
                {
                    case 100:
                        // [topMargin][TextLineCount*TextViewHeight][large][footer][margin]
                        int nTextHeight_Text =
                                getApproxTextHeight(context, feedData, MAX_GRID_COLUMN_COUNT, IMAGE_RATIO_NO_IMAGE);
                        // Text-only tiles cap their text at MAX_LINE_TWO_COL_TEXTONLY_NEWS lines
                        // inside getApproxTextHeight.
                        nEstimatedHeight=s_nMarginMedium + nTextHeight_Text + s_nMarginLarge
                                + s_nFeedViewFooterHeight + s_nMarginMedium;
                        break;

                    case 104:
                        //[image][small][TextLineCount*TextViewHeight][large][footer][margin]
                        int nTextHeight_News =
                                getApproxTextHeight(context, feedData, MAX_GRID_COLUMN_COUNT, FeedGridLayoutHelper.IMAGE_RATIO_3x2);
                        // The image is taken as 3:2 across the full width, e.g. 1000 / 1.5 gives
                        // 667 before the margins and text are added.
                        nEstimatedHeight=Math.round(getFeedGridViewFullWidth() / IMAGE_RATIO_3x2) + s_nMarginSmall
                                + nTextHeight_News + s_nMarginLarge + s_nFeedViewFooterHeight + s_nMarginMedium;
                        break;

                    case 105:
                    case 109:
                        // Low-resolution tiles in two columns use the fixed two-column low-res
                        // size as their whole height.
                        nEstimatedHeight=s_nLowResImageSize_2_col;
                        break;

                    case 106:
                        // fixed ratio image
                        if (nWidth != 0 && nHeight != 0)
                        {
                            // E.g. 900x1200 (0.75) picks 3:4, 1000x800 (1.25) picks 4:3, and
                            // 1000x1000 picks the square size.
                            float fRatio = (float) nWidth / nHeight;
                            if (fRatio >= 1.2)
                                fImageRatio = IMAGE_RATIO_4x3;
                            else if (fRatio <= 0.75)
                                fImageRatio = IMAGE_RATIO_3x4;
                            else
                                fImageRatio = IMAGE_RATIO_1x1;
                        }
                        else
                        {
                            fImageRatio = IMAGE_RATIO_1x1;
                        }
                        // Fixed-ratio tiles take the y of the chosen size as their height. For the
                        // square entry x equals y, and for 4:3 and 3:4 the height is used.
                        nEstimatedHeight=FeedGridLayoutHelper.getFixedRatioImageDimensions(2, fImageRatio).y;
                        break;

                    case 107:
                        // [topMargin][footer*items][small][TextLineCount*TextViewHeight][margin]
                        int nTextHeight_Social =
                                getApproxTextHeight(context, feedData, MAX_GRID_COLUMN_COUNT, IMAGE_RATIO_NO_IMAGE);
                        // A shown timestamp reserves a second footer-height line.
                        int nItemNum = feedData.getBooleanExtra("extra_show_timestamp", false) ? 2 : 1;
                        nEstimatedHeight=s_nMarginLarge + s_nFeedViewFooterHeight * nItemNum + s_nMarginSmall
                                + nTextHeight_Social + s_nMarginLarge;
                        break;

                    case 108:
                        // [image][medium][avatar][small][TextLineCount*TextViewHeight][margin]
                        int nTextHeight_Image =
                                getApproxTextHeight(context, feedData, MAX_GRID_COLUMN_COUNT, FeedGridLayoutHelper.IMAGE_RATIO_3x2);
                        nEstimatedHeight=Math.round(getFeedGridViewFullWidth() / IMAGE_RATIO_3x2) + s_nMarginMedium
                                + s_nAvatarImageSizemeduim + s_nMarginSmall + nTextHeight_Image + s_nMarginLarge;
                        break;

                    case 110:
                    case 1985:
                        //[primary top margin][primary top margin][divider][primary image][secondary part]
                        Parcelable[] feedDatas = feedData.getParcelableArrayExtra("KEY_NEWS_BUNDLE");
                        FeedData primaryFeedData = feedDatas.length > 0 ? (FeedData) feedDatas[0] : null;
                        FeedData secondaryFeedData = feedDatas.length > 1 ? (FeedData) feedDatas[1] : null;
                        // E.g. width 1000 gives round(1000 / 1.78) = 562 pixels for the primary
                        // image.
                        int nPrimaryPartHeight =
                                FeedGridLayoutHelper.getNewsBundlePrimaryTopMargin()
                                        + FeedGridLayoutHelper.getNewsBundlePrimaryTopMargin()
                                        + 1 /* primary divider height */
                                        + Math.round(getFeedGridViewFullWidth() / IMAGE_RATIO_16x9);
                        int nSecondaryPartHeight = 0;
                        // Without a second entry, the secondary part stays 0.
                        if (secondaryFeedData != null)
                        {
                            // meta flag 8 marks a video
                            if (secondaryFeedData.containsMetaFlag(8))
                            {
                                // The video branch sizes the video at the portrait video width in
                                // 16:9 and adds half the bundle footer height.
                                nSecondaryPartHeight +=
                                        FeedGridLayoutHelper.getMarginMedium()
                                                + FeedGridLayoutHelper.getFeedViewFooterHeight()
                                                + FeedGridLayoutHelper.getMarginSmall()
                                                + Math.round(s_nNewsBundleVideoWidthP / IMAGE_RATIO_16x9)
                                                + FeedGridLayoutHelper.getMarginMedium()
                                                + FeedGridLayoutHelper.getNewsBundleFooterHeight() / 2;
                            }
                            else
                            {
                                // Secondary text that is null counts as 0 height; otherwise it is
                                // measured at the bundle text width with at most 4 lines.
                                CharSequence charSequence = secondaryFeedData.getText("key-text-primary", null);
                                int textHeight = charSequence == null ? 0
                                        : FeedGridLayoutHelper.getApproxTextHeight_Bundle(context, charSequence, MAX_GRID_COLUMN_COUNT);
                                nSecondaryPartHeight +=
                                        FeedGridLayoutHelper.getMarginMedium() + FeedGridLayoutHelper.getMarginLarge()
                                                + FeedGridLayoutHelper.getFeedViewFooterHeight()
                                                + FeedGridLayoutHelper.getMarginSmall()
                                                + textHeight + FeedGridLayoutHelper.getMarginLarge()
                                                + FeedGridLayoutHelper.getMarginMedium()
                                                + FeedGridLayoutHelper.getNewsBundleFooterHeight() / 2;
                            }
                        }
                        nEstimatedHeight=nPrimaryPartHeight + nSecondaryPartHeight;
                        break;

                    case 111:
                        //[topMargin] [Date height] [medium] [EventViewHeight*EventCount] [Footer] [medium]
                        //EventViewHeight = [eventTop] [separator] [Title height*LineCount] [Time height] [eventBottom]
                        int nDateTextHeight =
                                getApproxTextHeight(context, feedData, MAX_GRID_COLUMN_COUNT, IMAGE_RATIO_NO_IMAGE);
                        // The title style is applied last, so textView's paint measures the event
                        // titles in the loop below and nTextViewHeight is one title line.
                        TextView textView = new TextView(context);
                        textView.setTextAppearance(context, R.style.calendar_event_time);
                        int nTimeTextHeight = FeedGridLayoutHelper.getTextViewLineHeight(textView);
                        textView.setTextAppearance(context, R.style.calendar_event_title);
                        int nTextViewHeight = FeedGridLayoutHelper.getTextViewLineHeight(textView);
                        String[] titleList = feedData.getStringArray("key_calendar_event_title_list");
                        int nEventListHeight = 0;
                        if (titleList != null)
                        {
                            int nEventCount = Math.min(titleList.length, 3);
                            int nSeparatorWidth =
                                    context.getResources().getDimensionPixelSize(R.dimen.calendar_event_separator_width);

                            // Events past the third are ignored.
                            for (int eventIdx = 0; eventIdx < nEventCount; ++eventIdx)
                            {
                                // Unlike the one-column estimate, each title's own line count is
                                // measured at the two-column inner width.
                                int nTitleLineCount = getApproxLineCount(titleList[eventIdx], MAX_GRID_COLUMN_COUNT, textView);
                                int nEventItemHeight =
                                        (s_nMarginEventTop + nSeparatorWidth + (nTextViewHeight * nTitleLineCount)
                                                + nTimeTextHeight + s_nMarginEventBottom);
                                nEventListHeight += nEventItemHeight;
                            }
                        }
                        nEstimatedHeight=
                                s_nMarginMedium + nDateTextHeight + s_nMarginMedium + nEventListHeight
                                        + s_nFeedViewFooterHeight + s_nMarginMedium;
                        break;

                    default:
                        nEstimatedHeight=0;
                        break;
                }
            }
        }
        return nEstimatedHeight;
    }

    /**
     * Returns the pixel height of a tile's text. It picks the style by view type and font flag,
     * takes one line's height, caps the line count by the room the tile leaves for its type, and
     * multiplies. Calendar items return the height of their formatted date header instead, and
     * unlisted view types have a cap of 0 and return 0.
     */
    private static int getApproxTextHeight(Context context, FeedData feedData, int colSpan, float fImageRatio)
    {
        TextView textView = new TextView(context);
        int styleReString;
        int viewType = feedData.getViewType(1, 1);
        // View types 100 and 107 use the text-only style, 111 a fixed calendar style, and the rest
        // the image-text style.
        if (viewType == 100 || viewType == 107)
        {
            if (s_bUseLargerScale){
            	styleReString = s_mFontStyleId[INDEX_LARGE_TEXT_ONLY];
            }
            else{
            	styleReString = s_mFontStyleId[INDEX_TEXT_ONLY];
            }
        }
        else if(viewType == 111){
        	styleReString = R.style.fixed_prism_app_feed_01;
        }
        else{
            if (s_bUseLargerScale){
            	styleReString = s_mFontStyleId[INDEX_LARGE_IMAGE_TEXT];
            }
            else{
            	styleReString = s_mFontStyleId[INDEX_IMAGE_TEXT];
            }
        }
        textView.setTextAppearance(context, styleReString);
        int nTextViewLineHeight=0;
        // One-column tiles use the TextView's own line height, and wider tiles the font-metrics
        // height from getTextViewLineHeight.
        if (colSpan == 1)
            nTextViewLineHeight = textView.getLineHeight();
        else
            nTextViewLineHeight = getTextViewLineHeight(textView);
        int nMaxLine=0;
        switch (viewType)
        {
            case 100:
                // Text-only items in one column reuse the news line rule, and the estimates here
                // pass them IMAGE_RATIO_NO_IMAGE.
                if (colSpan == 1)
                    nMaxLine=FeedGridLayoutHelper.getMaxLine_News_OneColumn(fImageRatio, nTextViewLineHeight,false);
                else
                    nMaxLine=FeedGridLayoutHelper.MAX_LINE_TWO_COL_TEXTONLY_NEWS;
                break;

            case 104:
                if (colSpan == 1)
                    nMaxLine=FeedGridLayoutHelper.getMaxLine_News_OneColumn(fImageRatio, nTextViewLineHeight,false);
                else
                    nMaxLine=FeedGridLayoutHelper.MAX_LINE_TWO_COL_HQ_IMAGE_NEWS;
                break;

            case 105:
            case 109:
                // Low-resolution types ignore fImageRatio in one column; in two columns, type 109
                // reserves the avatar and 105 the footer.
                if (colSpan == 1)
                    nMaxLine=FeedGridLayoutHelper.getMaxLine_Social_OneColumn(IMAGE_RATIO_LOW_RES, nTextViewLineHeight);
                else
                    nMaxLine=FeedGridLayoutHelper.getMaxLine_TwoCol_LowRes(nTextViewLineHeight,(viewType==109));
                break;

            case 107:
                if (colSpan == 1)
                    nMaxLine=FeedGridLayoutHelper.getMaxLine_Social_OneColumn(fImageRatio, nTextViewLineHeight);
                else
                    nMaxLine=FeedGridLayoutHelper.MAX_LINE_TWO_COL_TEXTONLY_SOCIAL;
                break;

            case 108:
                if (colSpan == 1)
                    nMaxLine=FeedGridLayoutHelper.getMaxLine_Social_OneColumn(fImageRatio, nTextViewLineHeight);
                else
                    nMaxLine=FeedGridLayoutHelper.MAX_LINE_TWO_COL_HQ_IMAGE_SOCIAL;
                break;

        	case 111:
        		// height of the date header
        		long timeInMillis = feedData.getId();
        	    Calendar time = Calendar.getInstance();
        	    time.setTimeInMillis(timeInMillis);

        	    // use customized date format
        	    CharSequence charSequence =FeedGridViewCalendar.formatDateString(time, sDateFormat);
        	    int lineHeight = getTextViewLineHeight(textView);
        	    // The header is measured at the tile's inner width with the calendar style's
        	    // paint, without a line cap.
        	    return getApproxLineCount(charSequence, colSpan, textView) * lineHeight;

            default:
                break;
        }

        String strKey = KEY_LINE_COUNT;
        if (s_nOrientation != Configuration.ORIENTATION_PORTRAIT)
            strKey = KEY_LINE_COUNT_LAND;
        // A missing cached count reads -1, which makes the minimum negative and sends the call on
        // to measuring; otherwise the cached count is capped by nMaxLine, e.g. a cached 7 with a
        // cap of 3 gives 3 lines.
        int nTextLineCount = Math.min(nMaxLine, feedData.getIntExtra(strKey, -1));
        if (nTextLineCount >= 0)
            return nTextLineCount * nTextViewLineHeight;
        else{
        	// Measuring here also stores the count in the item's extras through
        	// getApproxLineCount, with this styled textView.
        	return Math.min(nMaxLine, FeedGridLayoutHelper.getApproxLineCount(feedData, colSpan, textView)) * nTextViewLineHeight;
        }
    }

    /**
     * Computes the height of bundle text: the line count at the avatar-reduced width in the
     * text-only style, times the font-metrics line height, so 6 measured lines of 36 pixels give 4
     * * 36 = 144.
     */
    private static int getApproxTextHeight_Bundle(Context context, CharSequence charSequence, int colSpan)
    {
        int nWidth = 0;
        if (colSpan == MAX_GRID_COLUMN_COUNT)
        {
            nWidth=s_nFeedGridViewFullWidth - s_nMarginMedium - s_nAvatarImageSizeLarge - s_nMarginMedium;
        }
        else
        {
            nWidth=s_nFeedGridViewFullWidth / 2 - s_nMarginMedium - s_nAvatarImageSizeLarge - s_nMarginMedium - s_nMarginSmall;
        }

        int styleId;
        if (s_bUseLargerScale)
            styleId = s_mFontStyleId[INDEX_LARGE_TEXT_ONLY];
        else
            styleId = s_mFontStyleId[INDEX_TEXT_ONLY];
        // A new TextView is made on each call, so the caller's views keep their appearance.
        TextView dummyTextView = new TextView(context);
        dummyTextView.setTextAppearance(context, styleId);
        // at most 4 lines
        int nTextLineCount = Math.min(4, getApproxLineCount(charSequence, dummyTextView.getPaint(), nWidth));
        int nTextViewLineHeight = FeedGridLayoutHelper.getTextViewLineHeight(dummyTextView);
        return (nTextLineCount * nTextViewLineHeight);
    }

    public static int getFooterIconSize()
    {
        return s_nFooterIconSize;
    }

    /**
     * Gives fixed pixel sizes for medium, high, xhigh and xxhigh densities (18, 20, 28 and 40).
     * Any other density converts 14 dp with rounding, e.g. density 2.625 gives (int)(36.75 + 0.5)
     * = 37.
     */
    private static int getIconPixelSize(Resources aRes)
    {
        DisplayMetrics dm = aRes.getDisplayMetrics();
        int nIcon;
        switch (dm.densityDpi)
        {
            case DisplayMetrics.DENSITY_MEDIUM:
                nIcon = 18;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                nIcon = 20;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                nIcon = 28;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                nIcon = 40;
                break;
            default:
                // convert dp to pixels
                nIcon = (int) (DEFAULT_ICON_SIZE_DP * dm.density + .5f);
                break;
        }
        return nIcon;
    }

    /**
     * Sets a new black ColorDrawable at alpha 63 of 255, about a quarter opacity, as the image's
     * content.
     */
    public static void setDefaultImageColor(ImageView contentImage)
    {
        ColorDrawable defaultColor = new ColorDrawable(Color.BLACK);
        defaultColor.setAlpha(63);
        contentImage.setImageDrawable(defaultColor);
    }
}
