package com.htc.contactsplugin;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/** Redraws a text view when a drawable in its text (e.g. a loaded image span) changes. */
public class DrawableTextCallback implements Drawable.Callback {
    private final TextView mView;

    public DrawableTextCallback(TextView view) {
        mView = view;
    }

    public void invalidateDrawable(Drawable who) {
        mView.invalidate();
    }

    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        mView.postDelayed(what, when - android.os.SystemClock.uptimeMillis());
    }

    public void unscheduleDrawable(Drawable who, Runnable what) {
        mView.removeCallbacks(what);
    }
}
