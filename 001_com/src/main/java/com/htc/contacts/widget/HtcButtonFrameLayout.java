/*
 * A footer that fills itself with one, two or four footer buttons according to a style string. The
 * style is read from the contactButtonStyle attribute at construction, or passed to rebuildButtons
 * later. The style decides mButtonNum, and buildButtons throws away every child and adds fresh
 * labelled buttons. In the two-button layout, the action button is added after cancel. The
 * getButton getters hide that order, and callers must fetch buttons again after each rebuild.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;

import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;

public class HtcButtonFrameLayout extends HtcFooter {
    public static final String CANCEL = "cancel";
    public static final String DELETE_CANCEL = "delete_cancel";
    public static final String DONE = "done";
    public static final String DONE_CANCEL = "done_cancel";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    public static final String NEXT_CANCEL = "next_cancel";
    public static final String OK_CANCEL = "ok_cancel";
    public static final String PREVIOUS_MERGE_CANCEL_NEXT = "previous_merge_cancel_next";
    public static final String SAVE_CANCEL = "save_cancel";
    public static final String SEND_CANCEL = "send_cancel";
    private static final String TAG = "HtcButtonFrameLayout";
    /**
     * 1, 2 or 4 once a style is set. It stays 0 when the attribute is absent.
     */
    protected int mButtonNum;
    protected String mButtonStyle;
    protected HtcFooter mHtcFooter;

    public HtcButtonFrameLayout(Context context) {
        this(context, null);
    }

    public HtcButtonFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcButtonFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.mHtcFooter = new HtcFooter(context);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        ReverseLandScapeSequence(true);
        try {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HtcButtonFrameLayout);
            this.mButtonStyle = a.getString(R.styleable.HtcButtonFrameLayout_contactButtonStyle);
            a.recycle();
            // With no style attribute, no buttons are built and the footer stays empty until
            // rebuildButtons is called.
            if (this.mButtonStyle == null) {
                return;
            }
            // Any other string, even an unrecognised one, gives two buttons. buildButtons then
            // labels an unknown two-button style as save and cancel.
            if (this.mButtonStyle.equals("cancel") || this.mButtonStyle.equals("done")) {
                this.mButtonNum = 1;
            } else if (this.mButtonStyle.equals(PREVIOUS_MERGE_CANCEL_NEXT)) {
                this.mButtonNum = 4;
            } else {
                this.mButtonNum = 2;
            }
        } catch (Resources.NotFoundException e) {
            this.mButtonStyle = OK_CANCEL;
            this.mButtonNum = 2;
            Log.e(TAG, "attr resources not defiend, used the default button layout");
        }
        if (DEBUG) {
            Log.i(TAG, "ButtonStyle: " + this.mButtonStyle);
        }
        buildButtons();
    }

    /**
     * Only the nine style constants pass. Null and any other string are rejected.
     */
    private boolean checkStyle(String style) {
        return style != null && (CANCEL.equals(style) || DONE.equals(style) || OK_CANCEL.equals(style) || SAVE_CANCEL.equals(style) || DONE_CANCEL.equals(style) || NEXT_CANCEL.equals(style) || SEND_CANCEL.equals(style) || DELETE_CANCEL.equals(style) || PREVIOUS_MERGE_CANCEL_NEXT.equals(style));
    }

    /**
     * An unrecognised style is ignored silently, leaving the current buttons. This count mapping
     * repeats the one in init, so the two must be changed together.
     */
    public void rebuildButtons(String style) {
        if (checkStyle(style)) {
            this.mButtonStyle = style;
            if (this.mButtonStyle.equals("cancel") || this.mButtonStyle.equals("done")) {
                this.mButtonNum = 1;
            } else if (this.mButtonStyle.equals(PREVIOUS_MERGE_CANCEL_NEXT)) {
                this.mButtonNum = 4;
            } else {
                this.mButtonNum = 2;
            }
            buildButtons();
        }
    }

    private void buildButtons() {
        Context mContext = getContext();
        // Earlier button instances, along with any listeners on them, are dropped here.
        removeAllViews();
        if (this.mButtonNum == 1) {
            HtcFooterButton button1 = new HtcFooterButton(mContext);
            if (this.mButtonStyle.equals("cancel")) {
                button1.setText(mContext.getString(R.string.va_cancel));
            } else if (this.mButtonStyle.equals("done")) {
                button1.setText(mContext.getString(R.string.va_done));
            } else {
                button1.setText(mContext.getString(R.string.va_cancel));
            }
            addView(button1);
        } else if (this.mButtonNum == 4) {
            HtcFooterButton button1;
            HtcFooterButton button2;
            HtcFooterButton button3;
            HtcFooterButton button4;
            // The four buttons are inflated from a shared layout so they can carry icons. Their
            // child order is previous, cancel, merge, next.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (this.mButtonStyle.equals(PREVIOUS_MERGE_CANCEL_NEXT)) {
                button1 = (HtcFooterButton) inflater.inflate(R.layout.common_footer_button_layout, null, false);
                button2 = (HtcFooterButton) inflater.inflate(R.layout.common_footer_button_layout, null, false);
                button3 = (HtcFooterButton) inflater.inflate(R.layout.common_footer_button_layout, null, false);
                button4 = (HtcFooterButton) inflater.inflate(R.layout.common_footer_button_layout, null, false);
                button1.setText(mContext.getString(R.string.previousButtonSymbol));
                button1.setImageResource(ResourcesUtils.FooterIcon.getPreviousIcon());
                button2.setText(mContext.getString(R.string.va_cancel));
                button2.setImageResource(ResourcesUtils.FooterIcon.getSeeAllIcon());
                button3.setText(mContext.getString(R.string.mergeButton));
                button3.setImageResource(ResourcesUtils.FooterIcon.getMergeIcon());
                button4.setText(mContext.getString(R.string.nextButtonSymbol));
                button4.setImageResource(ResourcesUtils.FooterIcon.getNextIcon());
            } else {
                button1 = (HtcFooterButton) inflater.inflate(R.layout.common_footer_button_layout, null, false);
                button2 = (HtcFooterButton) inflater.inflate(R.layout.common_footer_button_layout, null, false);
                button3 = (HtcFooterButton) inflater.inflate(R.layout.common_footer_button_layout, null, false);
                button4 = (HtcFooterButton) inflater.inflate(R.layout.common_footer_button_layout, null, false);
                button1.setText(mContext.getString(R.string.previousButtonSymbol));
                button1.setImageResource(ResourcesUtils.FooterIcon.getPreviousIcon());
                button2.setText(mContext.getString(R.string.va_cancel));
                button2.setImageResource(ResourcesUtils.FooterIcon.getSeeAllIcon());
                button3.setText(mContext.getString(R.string.mergeButton));
                button3.setImageResource(ResourcesUtils.FooterIcon.getMergeIcon());
                button4.setText(mContext.getString(R.string.nextButtonSymbol));
                button4.setImageResource(ResourcesUtils.FooterIcon.getNextIcon());
            }
            addView(button1);
            addView(button2);
            addView(button3);
            addView(button4);
        } else {
            HtcFooterButton button1 = new HtcFooterButton(mContext);
            HtcFooterButton button2 = new HtcFooterButton(mContext);
            if (this.mButtonStyle.equals(OK_CANCEL)) {
                button1.setText(mContext.getString(R.string.va_ok));
                button2.setText(mContext.getString(R.string.va_cancel));
            } else if (this.mButtonStyle.equals(SAVE_CANCEL)) {
                button1.setText(mContext.getString(R.string.va_save));
                button2.setText(mContext.getString(R.string.va_cancel));
            } else if (this.mButtonStyle.equals(NEXT_CANCEL)) {
                button1.setText(mContext.getString(R.string.va_next));
                button2.setText(mContext.getString(R.string.va_cancel));
            } else if (this.mButtonStyle.equals(DONE_CANCEL)) {
                button1.setText(mContext.getString(R.string.va_done));
                button2.setText(mContext.getString(R.string.va_cancel));
            } else if (this.mButtonStyle.equals(SEND_CANCEL)) {
                button1.setText(mContext.getString(R.string.va_send));
                button2.setText(mContext.getString(R.string.va_cancel));
            } else if (this.mButtonStyle.equals(DELETE_CANCEL)) {
                button1.setText(mContext.getString(R.string.va_delete));
                button2.setText(mContext.getString(R.string.va_cancel));
            } else {
                button1.setText(mContext.getString(R.string.va_save));
                button2.setText(mContext.getString(R.string.va_cancel));
            }
            // Cancel becomes child 0 and the action button child 1.
            addView(button2);
            addView(button1);
        }
    }

    /**
     * With two children, this returns child 1, the action button; otherwise it returns child 0.
     * For example, ok_cancel gives cancel at child 0 and ok at child 1, so this returns ok. In the
     * four-button layout it returns previous.
     */
    public HtcFooterButton getButton1View() {
        return getChildCount() == 2 ? (HtcFooterButton) getChildAt(1) : (HtcFooterButton) getChildAt(0);
    }

    /**
     * With two children, this returns cancel at child 0. With one or no child, getChildAt(1) is
     * out of range and returns null.
     */
    public HtcFooterButton getButton2View() {
        return getChildCount() == 2 ? (HtcFooterButton) getChildAt(0) : (HtcFooterButton) getChildAt(1);
    }

    /**
     * The two getters below return the merge and next buttons in the four-button layout. In any
     * other layout they return null.
     */
    public HtcFooterButton getButton3View() {
        return (HtcFooterButton) getChildAt(2);
    }

    public HtcFooterButton getButton4View() {
        return (HtcFooterButton) getChildAt(3);
    }
}
