/*
 * A TextView that finds the ClickableSpan under a touch-down point, stores it and highlights its
 * range with a Selection until the finger lifts or the gesture is cancelled. Callers read the
 * stored spans through getClickableLink and clear them with resetClickableLink. onTouchEvent never
 * calls the TextView implementation. It consumes a touch only when that touch is ACTION_UP and the
 * long-click flag is set, so TextView's own touch and link handling never runs here. scrollTo
 * ignores every request, so the text stays at its origin.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.htc.libfeedframework.util.Logger;

class FeedSpanText extends TextView{

	private static final String LOG_TAG = FeedSpanText.class.getSimpleName();
	/**
	 * These are the spans found at the last ACTION_DOWN, or an empty array if none was hit. An
	 * early return on a down event leaves the previous value in place, and the field is null after
	 * resetClickableLink.
	 */
	private ClickableSpan [] mClickableLink;
	/**
	 * This flag is written only through setLongClickState and read only in onTouchEvent.
	 */
	private boolean mLongClick = false;
	
	public FeedSpanText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public FeedSpanText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FeedSpanText(Context context) {
		this(context, null);
	}
	
	//set wrap_content may show text not from beginning, in this case, prevent TextView do it.
	@Override 
	public void scrollTo(int x, int y){
		return;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		
		// Only DOWN, UP and CANCEL are inspected. Every path still ends in
		// super.dispatchTouchEvent, so normal event delivery goes on whether a link was hit or
		// not.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			CharSequence text = getText();
			if(!(text instanceof Spannable)){
				Logger.w(LOG_TAG, "[hitLink] not spannable text");
				return super.dispatchTouchEvent(event);
			}
			final Layout layout = getLayout();
			if(layout == null){
				Logger.w(LOG_TAG, "[hitLink] not found layout");
				return super.dispatchTouchEvent(event);
			}
			final Spannable buffer = (Spannable) text;
			final int lineNum = layout.getLineCount(); 
			if(lineNum == 0){
				Logger.w(LOG_TAG, "[hitLink] no text");
				return super.dispatchTouchEvent(event);
			}
			
			// The touch point is moved into layout coordinates by removing the total padding,
			// which includes compound drawables, and adding the scroll. For example, x=50 with
			// 10px of left padding and no scroll gives 40.
			final int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
			final int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
			final int line = layout.getLineForVertical(y);
			// getLineForVertical clamps a point below the text to the last line. Without this
			// check, a tap under the text could select a link on the last line.
			if(line == lineNum - 1 && y > layout.getLineBottom(line)){
				Logger.w(LOG_TAG, "[hitLink] hit at below the last line of text");
				return super.dispatchTouchEvent(event);
			}
			
			// A point past the end of the line maps to that line's last offset, so a tap to the
			// right of a line can still hit a span that ends there.
			final int off = layout.getOffsetForHorizontal(line, x);
			
			// With a zero-length range, getSpans returns the spans that cover or border the
			// offset, so a tap right at a link's edge still counts.
			mClickableLink = buffer.getSpans(off,off, ClickableSpan.class);
			Logger.i(LOG_TAG, "[hitLink] link: %d", mClickableLink.length);
			
			if(mClickableLink.length != 0){
				// Only the first span found is highlighted, from its start to its end.
				Selection.setSelection(buffer, buffer.getSpanStart(mClickableLink[0]), 
						buffer.getSpanEnd(mClickableLink[0]));				
			}
			else{
				Selection.removeSelection(buffer);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			CharSequence text2 = getText();
			if(!(text2 instanceof Spannable)){
				Logger.w(LOG_TAG, "[hitLink] not spannable text");
				return super.dispatchTouchEvent(event);
			}
			Spannable buffer2 = (Spannable) text2;
			// Only the highlight is cleared here. mClickableLink is kept so a caller can still
			// read which link was pressed after the finger lifts.
			Selection.removeSelection(buffer2);
			break;
		}
		
		return super.dispatchTouchEvent(event);
	
	}
	
	public ClickableSpan [] getClickableLink(){
		return mClickableLink;
	}
	
	public void resetClickableLink(){
		mClickableLink = null;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		final int action = event.getAction();
		// Every other action returns false and is left unhandled, including ACTION_UP while the
		// flag is false.
		return action == MotionEvent.ACTION_UP && mLongClick;
	}

	public void setLongClickState(boolean state){
		mLongClick = state;
	}
}
