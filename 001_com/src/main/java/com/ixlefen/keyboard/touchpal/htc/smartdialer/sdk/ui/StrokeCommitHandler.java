/*
 * Delays sending handwriting strokes to the engine. HandWritingView schedules it on pen up and
 * cancels it on pen down, so strokes written within the delay are sent together. When it fires, it
 * hands the view's shared point array to the engine, zeroes it, and clears the view's drawing.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.ui;

import android.os.Handler;

import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.SmartDialerEngine;

/**
 * 延迟提交笔划给引擎的定时器
 */
class StrokeCommitHandler extends Handler implements Runnable
{
	final HandWritingView view;
	
	/**
	 * Tracks whether a post is pending, so cancelScheduled removes callbacks only in that case and
	 * reports whether it did.
	 */
	public boolean scheduled = false;
	
	public StrokeCommitHandler(HandWritingView view)
	{
		super();
		this.view = view;
	}
	
	public void scheduleCommit(long delay)
	{
		// Cancelling first keeps at most one pending commit.
		cancelScheduled();
		scheduled = true;
		postDelayed(this, delay);
	}
	
    public boolean cancelScheduled() 
    {
        boolean wasScheduled = scheduled;
        scheduled = false;
        if (wasScheduled) 
        {
            removeCallbacks(this);
            return true;
        }
        
        return false;
    }
    
	@Override
    public void run()
    {
        view.sentBuffer = view.activeBuffer;
        // Overwrites the last written entry with 0 before the array goes to the engine.
        view.activeBuffer[view.pointCount-1] = 0;
        
        if (SmartDialerEngine.isInitialized())
        {
        	SmartDialerEngine.getInstance().writeStrokes(view.sentBuffer);
        }

        for (int i=0; i<=view.pointCount; i++)
        {
            view.sentBuffer[i] = 0;
        }
        view.strokeCount = 0;
        view.pointCount = 0;
        
        scheduled = false;
        // clearStrokes also resets the drawing lists and the dirty area, so the panel is empty
        // after each commit.
        view.clearStrokes();
    }

}
