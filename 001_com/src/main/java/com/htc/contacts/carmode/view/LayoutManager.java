/*
 * Works out car-mode list sizes from text styles, resources and the display. A single shared
 * instance computes the list item height once, when it is constructed. The height is the font
 * height of a primary and a secondary text style plus top and bottom margins, each a fraction of
 * one of those font heights. Static helpers set the action bar container height and compute an
 * item width from the display's shorter side.
 */
package com.htc.contacts.carmode.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.Log;
import android.view.ViewGroup;

import com.htc.contactssub.R;
import com.htc.lib1.cc.util.res.HtcResUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;

public class LayoutManager {
    private final static String TAG = "LayoutManager";

    private static LayoutManager layoutManager = null;

    /**
     * The first caller's context builds the instance; later calls return that same instance and
     * ignore their ctx.
     */
    public static synchronized LayoutManager getInstance(Context ctx) {
        if (layoutManager==null) {
            layoutManager = new LayoutManager(ctx);
        }
        return layoutManager;
    }

    private Context mContext;
    public LayoutManager(Context ctx) {
        mContext = ctx;
        initHeight();
    }

    private void initHeight() {
        if (mContext != null && mContext.getResources() != null) {
            Resources res = mContext.getResources();
            int textHeight = getViewHeight(mContext, R.style.fixed_automotive_darklist_primary_m);
            int detailHeight = getViewHeight(mContext, R.style.fixed_automotive_darklist_secondary_m);
            // The fraction is applied to the text height and rounded to the nearest pixel by
            // adding 0.5 before truncating. For example, 10.6 becomes 11 and 10.4 becomes 10.
            int topMargin = (int)(res.getFraction(
                    R.fraction.automotive_top_listitem_margin_percent, textHeight, 1) + 0.5f);
            int bottomMargin = (int)(res.getFraction(
                    R.fraction.automotive_bottom_listitem_margin_percent, detailHeight, 1) + 0.5f);

            // text height + detail hegith + top + bottom
            mListItemHeight = textHeight+detailHeight+topMargin+bottomMargin;
            Log.i(TAG, "initHeight:"+textHeight+"+"+detailHeight+"+"+topMargin+"+"+bottomMargin);
        } else {
            // The item height then stays 0.
            Log.e(TAG, "context or resources is null");
        }
    }

    private int mListItemHeight;
    public int getListItemHeight() {
        return mListItemHeight;
    }

    private int getViewHeight(Context c, int resId) {
        int textheight = 0;
        TextPaint textPaint = new TextPaint();
        HtcResUtil.setTextAppearance(c, resId, textPaint, false);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

        // The font top is negative, so this spans the full glyph extent. For example, top -38 and
        // bottom 10 gives 48.
        textheight = fontMetrics.bottom - fontMetrics.top;
        return textheight;
    }

    public static void setupActionBarContainer(ActionBarContainer container, Context context) {
        if (context != null && context.getResources() != null) {
            ViewGroup.LayoutParams lparams = container.getLayoutParams();
            if (lparams != null) {
                // This runs only when the container already has layout params; otherwise the
                // container is left as it is.
                int containerHeight = context.getResources().getDimensionPixelSize(R.dimen.ab_automotive_height);
                lparams.height = containerHeight;
                lparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                container.setLayoutParams(lparams);
            }
        }
    }

    public static int getItemWidth(Context context){
        int width = 0;
        if (context != null) {
            Resources res = context.getResources();
            if (res != null) {
                // The shorter screen side is used, so the width is the same in portrait and
                // landscape.
                int baseDimen=Math.min(res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels);
                // The fraction result is truncated, then made even. For example, 216.9 gives 216,
                // which is kept, and 217 becomes 218.
                width = roundUpToEven((int) res.getFraction(R.fraction.ab_automotive_item_width_percent,
                        baseDimen,1));
            }
        }
        // The width is 0 when the context or its resources are null.
        return width;
    }

    /**
     * to make sure input parameter will be even number.<br>
     * if input parameter is odd number, it will increase one to return.<br>
     */
    private static int roundUpToEven(int value){
        return ((value & 1)!=0)?(value+1):(value);
    }
}
