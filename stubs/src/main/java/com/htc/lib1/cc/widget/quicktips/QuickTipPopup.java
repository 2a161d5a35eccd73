/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget.quicktips;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.htc.lib1.cc.widget.PopupBubbleWindow;

/** A bubble with a short tip text, shown against a view; tapping it or outside dismisses it. */
public class QuickTipPopup extends PopupBubbleWindow {
    private final TextView mText;

    public QuickTipPopup(Context context) {
        super(context);
        mText = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mText.setPadding(pad, pad, pad, pad);
        mText.setTextColor(Color.WHITE);
        mText.setBackgroundColor(Color.DKGRAY);
        mText.setOnClickListener(v -> userDismiss());
        setContentView(mText);
        setOutsideTouchable(true);
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }
}
