/*
 * Stacks its children vertically as a group of kind sections and offers two helpers that read the
 * current child list. One paints the empty band below the last visible child. The other asks each
 * KindSectionView child for its most recently inserted editor element and picks the newest across
 * all sections by the insert time stored in each element's ItemDataViewTag. Neither helper keeps
 * state between calls, so results follow whatever children are attached at call time.
 */
package com.htc.contacts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 *
 * show a kindsection group
 *
 */
public class KindSectionGroupContainerView extends LinearLayout {

	/**
	 * Flag read by dispatchDraw after the children have been drawn; defaults to true.
	 */
	protected boolean bRoundAtTopAndBottom = true;
	protected int mRoundHeight = 10;

	public KindSectionGroupContainerView(Context context) {
		super(context);
        setOrientation(LinearLayout.VERTICAL);
	}

	public KindSectionGroupContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if(bRoundAtTopAndBottom)
		{

		}
	}

	/**
	 * Finds the last visible child by scanning backwards, then fills from that child's bottom edge
	 * down to the measured height, across the full measured width. For example, a child ending at
	 * 300 in a view 400 tall fills the band from 300 to 400. With no visible child found the top
	 * stays 0, and nothing is drawn when the band has no height.
	 */
	public void drawRemainSpace(Canvas canvas){
        int count = this.getChildCount();
        View lastview = null;
        int rect_top = 0;

        for (int i = count - 1 ; i >= 0; i--){

            if (this.getChildAt(i).getVisibility() == VISIBLE){
                lastview = this.getChildAt(i);
                break;
            }
        }

        if (lastview != null){
            rect_top = lastview.getBottom();
        }
        Rect r = new Rect();
        r.left = 0;
        r.right = this.getMeasuredWidth();
        r.top = rect_top;
        r.bottom = this.getMeasuredHeight();

        if (r.top < r.bottom ){

            Paint pOut = new Paint();
            pOut.setColor(0xFF010101);
            canvas.drawRect(r, pOut);
        }
    }

	
	/**
	 * @return last inserted element
	 */
	public View getLastInsertedElement(){
	    
	    // Only KindSectionView children are searched, and the newest is kept by a strictly greater
	    // mNewInsertTime. With times 5 and 9 the element stamped 9 wins, a tie keeps the earlier
	    // section, and tags with time 0 or below are never chosen. Returns null when no candidate
	    // qualifies.
	    int total = getChildCount();
	    EditorElement lastChild = null;
	    long time = 0;      // -- For the first insert
	    for (int i = 0; i < total; i ++){
	        View subRow = getChildAt(i);
	        if (subRow instanceof KindSectionView){
	            KindSectionView kindSectionView = (KindSectionView) subRow;
	            View subViewChild = kindSectionView.getLastInsertedElement();
	            if (subViewChild != null){
	                
	                ItemDataViewTag itemTag = (ItemDataViewTag) subViewChild.getTag();  
	                if ((itemTag != null) && (itemTag.mNewInsertTime > time)){
	                    if (subViewChild instanceof EditorElement){
	                        lastChild = ((EditorElement) subViewChild);
	                        time = itemTag.mNewInsertTime;
	                    }
	                }
	            }    
	            
	        } 
	        
	    }
        return (View) lastChild;
	}

	
} // class
