/*
 * An EditText for dialed digits that shrinks or grows its font through a ladder of sizes so the
 * text fits the view's width. Single-character inserts step the size down, single-character
 * deletes step it up, and any other edit, or a configuration change, refits from the largest size.
 * When ConfigUtils reports the hardware keyboard as not hidden and the cursor is hidden, onKeyDown
 * records delete or searchable key events. onTextChanged then keeps two parallel buffers (typed
 * characters and KeyEventUtils.getPhoneLable values) and rewrites the content to one of them. It
 * also handles sharing and pasting from the context menu and keeps at most one
 * PhoneNumberFormattingTextWatcher.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MetaKeyKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.KeyEventUtils;
import com.htc.htcdialer.util.ResourceUtils;

public class AccumulatorText extends EditText {
    private static final boolean SECURITY_DEBUG = false;
    private static final String TAG = "AccumulatorText";
    private Context mContext;

    /**
     * Sizes stored in sp after dividing out fontScale; null until setTextSizes is called, and
     * onLayout and onTextChanged skip all sizing while it is null.
     */
    private float[] mTextSizes;

    private TextPaint mTextPaint;

    public static boolean isSupportHtcTextSelectionWrapper = false;

    /**
     * Current position in mTextSizes, kept between 0 and mMaxIndex; larger index is tried when
     * text shrinks and smaller when it overflows.
     */
    private int mIndex = 0;

    private int mMaxIndex = 0;

    /**
     * Set when the width may be stale (configuration change, or text changed before the first
     * layout) and consumed by the next onLayout, which refits fully.
     */
    private boolean mNeedLayout = false;
    /**
     * Holds one getPhoneLable result per typed character, or a space once any key had no mapping.
     */
    private SpannableStringBuilder mNumber = new SpannableStringBuilder();
    private SpannableStringBuilder mDisplayLable = new SpannableStringBuilder();
    /**
     * Points at mNumber or mDisplayLable and is what the editable content is replaced with.
     */
    private SpannableStringBuilder mText;
    private boolean mCursorVisible = true;

    public AccumulatorText(Context context) {
        this(context, null);
    }

    public AccumulatorText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AccumulatorText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // The view's own paint, so setTextSize changes are reflected in getTextWidth.
        mTextPaint = getPaint();
        initTextSize();
        if(!isSupportHtcTextSelectionWrapper){
            this.setTextIsSelectable(true);
        }
        if (mContext != null && mContext.getResources() != null) {
            setTextColor(ResourceUtils.getKeypadNumberColor());
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mNeedLayout = true;
        if (mContext != null && mContext.getResources() != null) {
            setTextColor(ResourceUtils.getKeypadNumberColor());
        }
    }

    /**
     * Steps down at most one size; returns false at index 0 or when the text already fits, which
     * ends the loop in recursiveAdjustTextSize.
     */
    private boolean decreaceTextSize(CharSequence text) {
        if (mIndex > 0 && getTextWidth(text) > getWidth()) {
            setTextSize(mTextSizes[--mIndex]);
            return true;
        }
        return false;
    }

    /**
     * Sums per-glyph widths and adds only the left padding, so the right padding is not counted
     * against getWidth().
     */
    private float getTextWidth(CharSequence text) {
        float textWidth = 0;
        int len = text.length();
        float[] widths = new float[len];
        mTextPaint.getTextWidths(text, 0, len, widths);
        for (float w : widths) {
            textWidth += w;
        }
        textWidth += getPaddingLeft();
        return textWidth;
    }

    /**
     * Tries one size up and reverts if that overflows; e.g. width 300, text 250 at size 1 but 320
     * at size 2, so mIndex goes back to 1 and false is returned.
     */
    private boolean increaceTextSize(CharSequence text) {
        if (mIndex < mMaxIndex && getTextWidth(text) < getWidth()) {
            setTextSize(mTextSizes[++mIndex]);
            if (getTextWidth(text) > getWidth()) {
                setTextSize(mTextSizes[--mIndex]);
            } else {
                return true;
            }
        }
        return false;
    }

    private void initTextSize() {
        if (mTextSizes == null) {
            // Without a ladder, divides out fontScale so the inflated size ignores user font
            // scaling; e.g. 30px at fontScale 1.5 becomes 20px.
            final float fontScale = getResources().getConfiguration().fontScale;
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() / fontScale);
        } else {
            // With a ladder, always restarts from the last (largest) entry.
            mIndex = mMaxIndex;
            setTextSize(mTextSizes[mIndex]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mNeedLayout && mTextSizes != null) {
            recursiveAdjustTextSize(getText());
            mNeedLayout = false;
        }
    }

    private KeyEvent mEvent;
    private int mMetaState = 0;

    @Override
    protected void onTextChanged(CharSequence text, int start,
            int before, int after) {

        if (!ConfigUtils.isHardKeyboardHidden()) {
            mMetaState = MetaKeyKeyListener.getMetaState(getText());
            // Alt counts whether locked or momentarily pressed; it is passed to getPhoneLable.
            boolean isAlt = (mMetaState & MetaKeyKeyListener.META_ALT_LOCKED) != 0
                    || (mMetaState & KeyEvent.META_ALT_ON) != 0;
            // A visible cursor means ordinary editing, so the key-mapping buffers are discarded on
            // every change.
            if (mCursorVisible) {
                mNumber.clear();
                mDisplayLable.clear();
                mText = mDisplayLable;
                mEvent = null;
            } else {
                if (mEvent != null && mEvent.getKeyCode() != KeyEvent.KEYCODE_DEL && after > before) {
                    int resultNumber = KeyEventUtils.getPhoneLable(mEvent, isAlt);
                    // Only single-character inserts are mirrored; other inserts leave the buffers
                    // unchanged and the content is reset to the last mText.
                    if (after - before == 1) {
                        mDisplayLable.append(text.charAt(start));

                        // A space is appended if the key has no mapping or a space is already
                        // last, so one unmapped key makes all later entries spaces; e.g. "23" then
                        // an unmapped key gives "23 ", and mText switches to mDisplayLable.
                        mNumber.append((0 == resultNumber
                                || (mNumber.length() > 0 && ' ' == mNumber.charAt(mNumber.length() - 1))) ?
                                        ' ' : (char) resultNumber);

                        mText = (' ' != mNumber.charAt(mNumber.length() - 1) ? mNumber
                                : mDisplayLable);
                    }
                    getEditableText().replace(0, getEditableText().length(), mText);
                    mEvent = null;
                    dumpDisplayLableLog();
                    // The early return skips super.onTextChanged and the size adjustment for this
                    // pass.
                    return;
                } else if (before > after && mNumber.length() > 0 && mDisplayLable.length() > 0) {
                    // Removal starting at 0 that leaves nothing means the whole field was cleared,
                    // so both buffers reset.
                    if (start == 0 && after == 0) {
                        mNumber.clear();
                        mDisplayLable.clear();
                        mText = mDisplayLable;
                    } else if (before - after == 1
                            || (mEvent != null && mEvent.getKeyCode() == KeyEvent.KEYCODE_DEL)) {
                        // A delete key trims exactly one character from each buffer, even when the
                        // edit removed more.
                        mNumber.delete(mNumber.length() - 1, mNumber.length());
                        mDisplayLable.delete(mDisplayLable.length() - 1, mDisplayLable.length());

                        mText = (mNumber.length() == 0 || ' ' != mNumber.charAt(mNumber.length() - 1) ? mNumber
                                        : mDisplayLable);
                        if (mEvent != null) {
                            mEvent = null;
                        }
                    }
                    getEditableText().replace(0, getEditableText().length(),
                            mText);
                }
            }

            dumpDisplayLableLog();
        }
        super.onTextChanged(text, start, before, after);

        // e.g. empty text resets to the largest size, a one-character insert may step down, a
        // one-character delete may step up, and anything else refits from the top.
        if (mTextSizes != null && text != null) {
            if (TextUtils.isEmpty(text)) {
                initTextSize();
            } else if (getWidth() == 0) {
                mNeedLayout = true;
            } else if (after - before == 1) {
                decreaceTextSize(text);
            } else if (before - after == 1) {
                increaceTextSize(text);
            } else {
                recursiveAdjustTextSize(text);
            }
        }
    }

    /**
     * Auto adjust TextSize when input rolled.
     */
    public void recursiveAdjustTextSize(CharSequence text) {
        // Restarts at the largest size and steps down until the text fits or at most length-1
        // steps are taken; mTextSizes must already be set.
        initTextSize();

        for (int i = 0; i < mTextSizes.length - 1; i++) {
            if (!decreaceTextSize(text)) {
                break;
            }
        }
    }

    public void setTextSizes(int resID) {
        setTextSizes(getResources().getIntArray(resID));
    }

    public void setTextSizes(int[] textSizes) {
        mTextSizes = new float[textSizes.length];
        for (int i = 0; i < textSizes.length; i++) {
            // setTextSize(float) uses sp, which is multiplied by fontScale, so dividing here
            // cancels it; e.g. 30 at fontScale 1.5 is stored as 20.
            mTextSizes[i] = textSizes[i] / getResources().getConfiguration().fontScale;
        }
        mMaxIndex = mTextSizes.length - 1;

        initTextSize();
    }

    private boolean isTextPasted = false;
    /**
     * One-shot read: returns true once after a paste menu action, then resets the flag.
     */
    public boolean isPasteText()
    {
        if (isTextPasted) {
            isTextPasted = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Share is handled here and consumed; every other item goes to the superclass, with paste
        // flagged first.
        if(id == android.R.id.shareText){
            shareSelectedText();
        }else{
            if (id == android.R.id.paste) {
	            isTextPasted = true;
	        }
            return super.onTextContextMenuItem(id);
        }
        return true;
    }

    private void shareSelectedText(){
        String capturedText=getSelectedText();
        if(capturedText != null && !capturedText.isEmpty())
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.removeExtra(Intent.EXTRA_TEXT);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, capturedText);

            Intent intent = Intent.createChooser(shareIntent, null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            // Closes the selection action bar after sharing; it uses the private TextView method
            // by reflection, and any failure is only logged.
            ref_stopTextActionMode();
        }
    }

    String getSelectedText(){
        if (!hasSelection()) {
            return null;
        }

        final CharSequence text = getEditableText();
        final int start = getSelectionStart();
        final int end = getSelectionEnd();

        // Selection ends can be reversed when selecting backwards, so the smaller offset is used
        // as the start.
        return String.valueOf(start > end ? text.subSequence(end, start) :
            text.subSequence(start, end));
    }

    public void ref_stopTextActionMode() {
        try {
            Method stopTextActionModeMethod = TextView.class.getDeclaredMethod("stopTextActionMode");
            stopTextActionModeMethod.invoke(this);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "stopTextActionMode NoSuchMethodException: ", e);
        } catch (Exception e) {
            Log.w(TAG, "stopTextActionMode Exception: ", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // A copy of the event is kept only for delete or searchable keys; any other key clears
            // it so onTextChanged does not map its text.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL || KeyEventUtils.isSearchable(event)) {
                mEvent = new KeyEvent(event);
            } else {
                mEvent = null;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setCursorVisible(boolean visible) {
        // Mirrored so onTextChanged and onVisibilityChanged can tell ordinary editing from
        // key-mapping mode.
        mCursorVisible = visible;
        super.setCursorVisible(visible);
    }

    private void dumpDisplayLableLog() {
        // The constant is false, so these logs never run.
        if (SECURITY_DEBUG) {
            Log.d("displaylable", this.getText() == null ? " " : this.getText().toString());
            Log.d("number", mNumber.toString());
            Log.d("displaylable", mDisplayLable.toString());
            Log.d("mEvent", mEvent == null ? "mEvent is null!" : mEvent.toString());
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // On becoming visible in cursor mode, the field takes focus and reapplies the cursor
        // setting.
        if (mCursorVisible && visibility == View.VISIBLE) {
            if (!hasFocus()) {
                requestFocus();
            }
            setCursorVisible(mCursorVisible);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updatePhoneNumberTextWatcher();
    }

    private TextWatcher mPhoneNumberWatcher = null;

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Keeps a single formatting watcher: a new one replaces the previous one.
        if (watcher instanceof PhoneNumberFormattingTextWatcher) {
            if (mPhoneNumberWatcher != null) {
                removeTextChangedListener(mPhoneNumberWatcher);
            }
            mPhoneNumberWatcher = watcher;
        }
        // A null watcher is not added; only a stack trace is printed.
        if (watcher != null)
            super.addTextChangedListener(watcher);
        else
            new Exception("Watcher is null!!").printStackTrace();
    }

    public void updatePhoneNumberTextWatcher() {
        PhoneNumberFormatter.setPhoneNumberFormattingTextWatcher(getContext(), this);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // A TYPE_NULL field still counts as a text editor unless isSupportHtcTextSelectionWrapper
        // is set.
        if (!isSupportHtcTextSelectionWrapper && getInputType() == EditorInfo.TYPE_NULL) {
            return true;
        }
        return super.onCheckIsTextEditor();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Horizontal scrolling is reported only when the text is wider than the view or the text
        // is null.
        if (getText() == null || (getTextWidth(getText()) > getWidth())) {
            return super.canScrollHorizontally(direction);
        }
        return false;
    }

}
