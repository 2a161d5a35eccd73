/*
 * Character style that draws text in a fixed foreground and background color, used here as the
 * pressed-link highlight.
 */
package com.htc.contacts.text.style;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class FriendStreamHighlightSpan extends CharacterStyle implements UpdateAppearance {

    public FriendStreamHighlightSpan(int bg_color, int fg_color) {
        mBackgroundColor = bg_color;
        mForegroundColor = fg_color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Both colors are applied to the paint on every draw, so removing the span restores normal
        // drawing.
        ds.setColor(mForegroundColor);
        ds.bgColor = mBackgroundColor;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mBackgroundColor);
    }

    private final int mBackgroundColor;
    private final int mForegroundColor;
}
