/*
 * A list view that ignores any touch gesture beginning inside a strip along its left edge and
 * passes key events it does not consume on to RotaryControl. The strip width comes from the
 * margin_m_2 dimension, read in both constructors.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.htc.htcdialer.R;
import com.htc.lib1.cc.widget.HtcListView;

import htc.support.car.widget.RotaryControl;

public class ShortenHtcListViewListener extends HtcListView {
	/**
	 * Set by a down event inside the strip and cleared by the next up or cancel; while set, every event is
	 * swallowed.
	 */
	boolean mIsDropTouchEvent = false;
	private float mTouchLeftBoundary = 0f;

	public ShortenHtcListViewListener(final Context context) {
		super(context);

		mTouchLeftBoundary = getContext().getResources().getDimension(
				R.dimen.margin_m_2);
	}

	public ShortenHtcListViewListener(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);

		mTouchLeftBoundary = getContext().getResources().getDimension(
				R.dimen.margin_m_2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// RotaryControl only sees the key when the list itself returned false.
		return super.onKeyDown(keyCode, event)
				|| RotaryControl.handle(keyCode, event, this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event)
				|| RotaryControl.handle(keyCode, event, this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() < mTouchLeftBoundary) {
			mIsDropTouchEvent = true;
		}

		if (mIsDropTouchEvent) {
			// drop all the event before the up or cancel.
			if (ev.getAction() == MotionEvent.ACTION_UP
					|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mIsDropTouchEvent = false;
			}

			// Returning true reports the event as handled, so neither the list nor its children
			// receive it.
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}
}
