/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The search box of an action bar: a text field and a clear icon that empties it. */
public class ActionBarSearch extends LinearLayout {
    private final HtcAutoCompleteTextView mText;
    private final TextView mClear;

    public ActionBarSearch(Context context) {
        this(context, null);
    }

    public ActionBarSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mText = new HtcAutoCompleteTextView(context);
        mText.setSingleLine(true);
        mClear = new TextView(context);
        mClear.setText("\u00D7");
        mClear.setTextSize(22);
        mClear.setPadding(16, 0, 16, 0);
        mClear.setOnClickListener(v -> mText.setText(""));
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mClear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public HtcAutoCompleteTextView getAutoCompleteTextView() {
        return mText;
    }

    public void setClearIconVisibility(int visibility) {
        mClear.setVisibility(visibility);
    }
}
