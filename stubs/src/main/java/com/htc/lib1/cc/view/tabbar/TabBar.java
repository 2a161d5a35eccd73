/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.view.tabbar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar of tab titles above a pager: one strip holding a text per tab, on two lines where one is too narrow; the
 * current tab is shown bold.
 */
public class TabBar extends LinearLayout {
    private static final int BAR_HEIGHT_DP = 48;
    private final LinearLayout mStrip;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStrip = new LinearLayout(context);
        mStrip.setOrientation(HORIZONTAL);
        addView(mStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBarHeight(getBarHeight(context));
    }

    /** The default height of the bar in pixels. */
    public static int getBarHeight(Context context) {
        return (int) (BAR_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setBarHeight(int height) {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        }
        lp.height = height;
        setLayoutParams(lp);
    }

    /** Shows one text per title; a tap on a tab runs the listener with the tab's position as the view's tag. */
    public void setTabs(CharSequence[] titles, int current, View.OnClickListener listener) {
        mStrip.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setMaxLines(2);
            tab.setTypeface(null, i == current ? Typeface.BOLD : Typeface.NORMAL);
            tab.setSelected(i == current);
            tab.setTag(i);
            tab.setOnClickListener(listener);
            mStrip.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
