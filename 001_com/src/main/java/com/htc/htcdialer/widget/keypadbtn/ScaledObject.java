/*
 * Base for keypad elements that draw themselves, react to presses and can be hidden; visible by
 * default.
 */
package com.htc.htcdialer.widget.keypadbtn;

import android.graphics.Canvas;

abstract class ScaledObject{
    boolean mVisibility = true;

    public abstract void setTouchState(boolean pressed);

    public abstract void draw(Canvas canvas);

    public void setVisible(boolean show){
        mVisibility = show;
    }
}
