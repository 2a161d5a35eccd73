/*
 * Scroll view whose overrides all hand straight through to ScrollView, together with public bit
 * constants for describing touch and scroll state.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollStatusScrollView extends ScrollView {
	public static final int MASK_TOUCHING = 0x00000001;
    public static final int SCROLL_GOING = 0x00001000;
    public static final int SCROLL_IDLE = 0x00002000;
    /**
     * Combines the touch bit with the scroll bit into 0x00001001, so callers can test either part
     * with a bitwise AND.
     */
    public static final int SCROLL_TOUCHING_GOING = MASK_TOUCHING | SCROLL_GOING;

	public ScrollStatusScrollView(Context context) {
		super(context);
	}

	public ScrollStatusScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollStatusScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	
	@Override
	public void computeScroll() {
		super.computeScroll();
	}
}
