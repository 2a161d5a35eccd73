/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A list item stamp: a row of seven small badge images above one line of text (a time) and a count bubble. */
public class HtcListItem7Badges1LineBottomStamp extends LinearLayout {
    private static final int BADGES = 7;
    private final ImageView[] mBadges = new ImageView[BADGES];
    private final TextView mStamp;
    private final HtcListItemBubbleCount mBubble;

    public HtcListItem7Badges1LineBottomStamp(Context context) {
        this(context, null);
    }

    public HtcListItem7Badges1LineBottomStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        LinearLayout badges = new LinearLayout(context);
        for (int i = 0; i < BADGES; i++) {
            mBadges[i] = new ImageView(context);
            mBadges[i].setVisibility(GONE);
            badges.addView(mBadges[i]);
        }
        addView(badges);
        LinearLayout bottom = new LinearLayout(context);
        mStamp = new TextView(context);
        mBubble = new HtcListItemBubbleCount(context);
        mBubble.setVisibility(GONE);
        bottom.addView(mStamp);
        bottom.addView(mBubble);
        addView(bottom);
    }

    public void setBadgeImageResource(int index, int resId) {
        mBadges[index].setImageResource(resId);
    }

    /** Shows (true) or hides the badge at an index. */
    public void setBadgeState(int index, boolean enabled) {
        mBadges[index].setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setTextStamp(CharSequence text) {
        mStamp.setText(text);
    }

    public void setTextStamp(int resId) {
        mStamp.setText(resId);
    }

    public void setBubbleCount(int count) {
        mBubble.setBubbleCount(count);
    }
}
