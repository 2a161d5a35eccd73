/*
 * An ImageView whose pressed look only appears while a caller has marked it touched through
 * setTouched; at any other time setPressed(true) is turned into false.
 */
package com.htc.htcdialer.carhome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SubButton extends ImageView{

	/**
	 * False until setTouched(true) is called, so a newly created button never shows as pressed.
	 */
	boolean mTouched = false;
	
	public SubButton(final Context context) {
        this(context, null);
    }

    public SubButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public SubButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    
    public void setTouched(boolean touched) {
		mTouched = touched;
	}
	
    public boolean isTouched() {
    	return mTouched;
    }
    
    // The pressed state is only shown while the button is being touched
    @Override
    public void setPressed(boolean pressed) {
    	super.setPressed(mTouched ? pressed : false);
    }
}
