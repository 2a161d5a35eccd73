/*
 * Captures finger strokes for handwriting recognition and keeps them in two forms: a fixed short
 * array of x,y pairs for the engine, where a (-1,-1) pair closes each stroke, and parallel float
 * lists that onDraw replays as line segments. Pen down cancels any pending commit and starts a
 * stroke. Moves add points while fewer than ten are drawn or when a point lies more than 10 px
 * from the last one. Pen up closes the stroke and schedules StrokeCommitHandler to send the array
 * after commitDelay ms. Dirty and bounding rectangles limit repaints, and clearStrokes, called
 * after a commit or on an engine state change, resets all of it.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartinputv5.ctsmartdialersdk.R;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.CandidateResults;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.SmartDialerEngine;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.StateListener;

import java.util.ArrayList;

/**
 * 自绘一个view作为书写区域
 */
public class HandWritingView extends View implements StateListener
{
    private static final String TAG = HandWritingView.class.getSimpleName();
    
    /**
     * Optional stroke color and width settings that loadConfig reads.
     */
    private static final Uri HANDWRITING_CONFIG_URI = Uri.parse(
            "content://com.daltedex.smartinput.handwriting_config_sync/handwriting_config");
    
    /**
     * 笔划延迟提交定时器
     */
    private StrokeCommitHandler strokeCommitter = new StrokeCommitHandler(this);

    // 笔划数组已用长度
    short pointCount = 0;

    // 已记录的点数
    short strokeCount = 0;

    // 笔划点缓冲区
    private short[] pointBuffer = new short[2048];
    
    // 当前写入的笔划数组
    short[] activeBuffer = pointBuffer;

    // 提交给引擎并清空的笔划数组
    short[] sentBuffer = pointBuffer;

    // 笔划颜色和笔宽
    private final Paint strokePaint = new Paint();

    /**
     * Drawing copy of the points as floats, with (-1,-1) entries between strokes. Unlike the
     * engine array it holds the pen-up point, and it lacks the historical samples.
     */
    private final ArrayList<Float> xs = new ArrayList<Float>();

    private final ArrayList<Float> ys = new ArrayList<Float>();

    // drawLine的起点
    private float lastX = 0;

    private float lastY = 0;

    // 上一个触摸点
    private int downX = 65535;

    private int downY = 65535;

    private int touchX = 0;

    private int touchY = 0;

    // 绘图脏区域
    private int dirtyTop = 65535;

    private int dirtyLeft = 65535;

    private int dirtyBottom = 0;

    private int dirtyRight = 0;

    /**
     * Bounding box of the current touch event's points, reset at the start of every onTouchEvent
     * and read by invalidateTouchRegion.
     */
    private int minX = 65535;

    private int minY = 65535;

    private int maxX = 0;

    private int maxY = 0;

    /**
     * density
     */
    private float density = 0f;

    /**
     * 笔划提交延迟
     */
    private int commitDelay = 500;

    public HandWritingView(Context context)
    {
        super(context);

        initPaint(context);
    }

    public HandWritingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initPaint(context);
    }

    /**
     * Called on pen down, so the first point of each stroke is kept without the distance filter
     * that moves go through.
     */
    private void addPoint(float x, float y)
    {
        activeBuffer[pointCount++] = (short) x;
        activeBuffer[pointCount++] = (short) y;
        strokeCount++;
        expandDirtyRect((int) x, (int) y);

        xs.add(x);
        ys.add(y);
    }

    /**
     * Grows the dirty rectangle to cover the point plus a 20 px margin, clamped to 0 and to
     * getRight and getBottom. For example, point (10,50) on an empty rectangle gives left 0, top
     * 30, right 30 and bottom 70.
     */
    private void expandDirtyRect(int x, int y)
    {
        if (x < dirtyLeft)
        {
            dirtyLeft = x - 20;
            if (dirtyLeft < 0)
            {
                dirtyLeft = 0;
            }
        }
        if (y < dirtyTop)
        {
            dirtyTop = y - 20;
            if (dirtyTop < 0)
            {
                dirtyTop = 0;
            }
        }
        if (x > dirtyRight)
        {
            dirtyRight = x + 20;
            if (dirtyRight > getRight())
            {
                dirtyRight = getRight();
            }
        }
        if (y > dirtyBottom)
        {
            dirtyBottom = y + 20;
            if (dirtyBottom > getBottom())
            {
                dirtyBottom = getBottom();
            }
        }
    }

    private void initPaint(Context context)
    {
        Resources resources = context.getResources();
        density = resources.getDisplayMetrics().density;

        setBackgroundColor(Color.TRANSPARENT);
        strokePaint.setColor(resources.getColor(R.color.handwriting_stroke_color));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // The configured value is scaled by density and raised by half a pixel; density 2 and a
        // value of 3 give a 6.5 px stroke.
        strokePaint.setStrokeWidth(
                density * resources.getInteger(R.integer.handwriting_stroke_width) + 0.5f);

        sentBuffer = activeBuffer;
        pointCount = 0;
    }

    /**
     * Feeds the samples batched into a move event to the engine array only, so they shape
     * recognition but are not drawn. Each sample widens the bounding box. A sample is kept while
     * fewer than ten drawn entries exist or when |dx|+|dy| from the last drawn point exceeds 10:
     * with the last drawn point at (100,100), sample (106,107) gives 13 and is kept.
     */
    private void addHistoricalPoints(MotionEvent motionevent, boolean flag)
    {
        int i = motionevent.getHistorySize();
        for (int j = 0; j < i; j++)
        {
            float f = motionevent.getHistoricalX(j);
            float f1 = motionevent.getHistoricalY(j);

            int x = (int) f;
            int y = (int) f1;
            if (x < minX)
            {
                minX = x;
            }
            if (y < minY)
            {
                minY = y;
            }
            if (x > maxX)
            {
                maxX = x;
            }
            if (y > maxY)
            {
                maxY = y;
            }

            // With nothing drawn yet there is no reference point, so the sample is skipped after
            // only widening the box.
            if (xs.size() <= 0 || ys.size() <= 0)
            {
                continue;
            }

            int sizeX = xs.size() - 1;
            int sizeY = ys.size() - 1;
            if ((Math.abs(xs.get(sizeX) - f) + Math.abs(ys.get(sizeY) - f1)) > 10
                    || xs.size() < 10)
            {
                if (pointCount < 2046)
                {
                    activeBuffer[pointCount++] = (short) f;
                    activeBuffer[pointCount++] = (short) f1;
                    strokeCount++;
                }
            }
        }
    }

    /**
     * Closes the current stroke in the engine array. A stroke of a single point gets a second
     * point 2 px below it so that it has length, and a (-1,-1) pair follows unless the last pair
     * already is one. A tap at (30,40) leaves 30,40,30,42,-1,-1.
     */
    private void appendEndMarker()
    {
        if (activeBuffer == null || pointCount <= 0)
        {
            return;
        }

        if (strokeCount == 1)
        {
            short sx = activeBuffer[pointCount - 2];
            short sy = (short) (activeBuffer[pointCount - 1] + 2);
            activeBuffer[pointCount++] = sx;
            activeBuffer[pointCount++] = sy;
        }
        if (activeBuffer[pointCount - 2] != (short) -1)
        {
            activeBuffer[pointCount++] = (short) -1;
            activeBuffer[pointCount++] = (short) -1;
        }
    }

    /**
     * Merges a box from (downX-10, downY-10) to (touchX+10, touchY+10), clamped to the view, into
     * the dirty rectangle. On pen down both corners come from the same point, so a touch at
     * (50,50) gives (40,40) to (60,60).
     */
    private void invalidateDirtyRegion()
    {
        int i = downX - 10;
        int j = downY - 10;

        int tempRight = touchX + 10;
        int tempBottom = touchY + 10;

        if (i < 0)
        {
            i = 0;
        }
        if (j < 0)
        {
            j = 0;
        }
        if (tempRight > getRight())
        {
            tempRight = getRight();
        }
        if (tempBottom > getBottom())
        {
            tempBottom = getBottom();
        }
        if (dirtyTop > j)
        {
            dirtyTop = j;
        }
        if (dirtyLeft > i)
        {
            dirtyLeft = i;
        }
        if (dirtyBottom < tempBottom)
        {
            dirtyBottom = tempBottom;
        }
        if (dirtyRight < tempRight)
        {
            dirtyRight = tempRight;
        }
        if (i >= 0 && j >= 0 && tempRight >= minX && tempBottom >= minY)
        {
            invalidate(i, j, tempRight, tempBottom);
        }
    }

    /**
     * Adds the last drawn point and the current touch to the box that addHistoricalPoints filled,
     * pads it by 10 px, merges it into the dirty rectangle and invalidates it, which covers the
     * newest segment. With the last drawn point at (50,60), a touch at (80,70) and no history, the
     * box is (40,50) to (90,80).
     */
    private void invalidateTouchRegion()
    {
        if (downX < minX)
        {
            minX = downX;
        }
        if (downY < minY)
        {
            minY = downY;
        }
        if (downX > maxX)
        {
            maxX = downX;
        }
        if (downY > maxY)
        {
            maxY = downY;
        }
        if (touchX < minX)
        {
            minX = touchX;
        }
        if (touchY < minY)
        {
            minY = touchY;
        }
        if (touchX > maxX)
        {
            maxX = touchX;
        }
        if (touchY > maxY)
        {
            maxY = touchY;
        }
        int i = minX - 10;
        int j = minY - 10;

        int tempRight = maxX + 10;
        int tempBottom = maxY + 10;

        if (i < 0)
        {
            i = 0;
        }
        if (j < 0)
        {
            j = 0;
        }
        if (tempRight > getRight())
        {
            tempRight = getRight();
        }
        if (tempBottom > getBottom())
        {
            tempBottom = getBottom();
        }
        if (dirtyTop > j)
        {
            dirtyTop = j;
        }
        if (dirtyLeft > i)
        {
            dirtyLeft = i;
        }
        if (dirtyBottom < tempBottom)
        {
            dirtyBottom = tempBottom;
        }
        if (dirtyRight < tempRight)
        {
            dirtyRight = tempRight;
        }

        if (i >= 0 && j >= 0 && tempRight >= minX && tempBottom >= minY)
        {
            invalidate(i, j, tempRight, tempBottom);
        }
    }

    /**
     * Reads the first row from the settings provider and replaces the paint's color and width,
     * scaling the width by density as initPaint does; the interval column is only logged. Fields
     * are parsed in order, so a bad width leaves the new color in place, and any failure keeps the
     * values set so far. A null cursor is only logged.
     */
    public void loadConfig()
    {
        Cursor cursor = getContext().getContentResolver().query(HANDWRITING_CONFIG_URI, null, null,
                null, null);
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                try
                {
                    String strokeColorStr = cursor.getString(
                            cursor.getColumnIndex("handwriting_stroke_color"));
                    String strokeWidhStr = cursor.getString(
                            cursor.getColumnIndex("handwriting_stroke_width"));
                    String strokeIntervalStr = cursor.getString(
                            cursor.getColumnIndex("handwriting_stroke_interval"));

                    Log.i(TAG,
                            "color:" + strokeColorStr + ",width:" + strokeWidhStr + ",interval:" + strokeIntervalStr);

                    int color = Color.parseColor(strokeColorStr);
                    strokePaint.setColor(color);

                    int width = Integer.parseInt(strokeWidhStr);
                    strokePaint.setStrokeWidth(density * width + 0.5f);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The cursor is closed whether or not the row parsed.
            try
            {
                cursor.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.i(TAG, "query handwriting settings fail");
        }
    }
    
    /**
     * Any engine state change, such as a new candidate set, wipes the written strokes and asks for
     * a redraw.
     */
    @Override
    public void onStateChanged(boolean visible, CandidateResults resultSet, boolean incremental)
    {
        clearStrokes();
        postInvalidate();
    }

    public void clearStrokes()
    {
        if (strokeCommitter != null)
        {
            // Cancelling first stops a pending commit from sending strokes that are being wiped.
            strokeCommitter.cancelScheduled();
        }

        xs.clear();
        ys.clear();

        // Repaints the area drawn since the last clear, then restores the empty-rectangle values.
        if (dirtyLeft != 65535 || dirtyTop != 65535 || dirtyRight != 0 || dirtyBottom != 0)
        {
            invalidate(dirtyLeft, dirtyTop, dirtyRight, dirtyBottom);
            dirtyLeft = 65535;
            dirtyTop = 65535;
            dirtyRight = 0;
            dirtyBottom = 0;
            minY = 65535;
            minX = 65535;
            maxY = 0;
            maxX = 0;
        }

        downX = 65535;
        downY = 65535;
        touchX = 0;
        touchY = 0;

        // Zeroes entries 0 through pointCount of the shared array so that no stale pairs remain
        // after the count resets.
        for (int i = 0; i <= pointCount; i++)
        {
            sentBuffer[i] = 0;
        }
        pointCount = 0;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // From the first hardware-accelerated draw onward, the view switches to a software layer.
        if (canvas.isHardwareAccelerated())
        {
            this.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        if (SmartDialerEngine.isTraditionalChinese())
        {
            canvas.drawColor(
                    getContext().getResources().getColor(R.color.handwriting_panel_bg));
        }

        // Replays every drawn entry: each point after the first joins the previous one with a
        // line, and a (-1,-1) separator makes the entry after it a new start with no line to it.
        if (pointCount < 2048)
        {
            int size = xs.size();
            for (int i = 0; i < size; i++)
            {
                float x = xs.get(i);
                float y = ys.get(i);

                if (i == 0)
                {
                    lastX = x;
                    lastY = y;
                }
                else if (i > 0 && x > 0 && y > 0)
                {
                    canvas.drawLine(lastX, lastY, x, y, strokePaint);
                    lastX = x;
                    lastY = y;
                }
                else if (i > 0 && i < size - 1 && x < 0 && y < 0)
                {
                    // (-1, -1) 为笔划分隔符，从下一个点开始新的笔划
                    i++;
                    lastX = xs.get(i);
                    lastY = ys.get(i);
                }
            }

            // The last drawn point becomes the start of the box that invalidateTouchRegion
            // repaints on the next move.
            downX = (int) lastX;
            downY = (int) lastY;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        boolean flag = true;
        float f = motionevent.getX();
        float f1 = motionevent.getY();
        int j = motionevent.getAction();

        touchX = (int) f;
        touchY = (int) f1;
        // The bounding box is rebuilt for each event, so only this event's points are repainted.
        minY = 65535;
        minX = 65535;
        maxY = 0;
        maxX = 0;
        switch (j)
        {
            case MotionEvent.ACTION_DOWN:
                // Cancelling a pending commit lets strokes written in quick succession reach the
                // engine together.
                strokeCommitter.cancelScheduled();
                downX = (int) f;
                downY = (int) f1;
                // strokeCount counts only the current stroke's points, so appendEndMarker can
                // detect a stroke made of one point.
                strokeCount = 0;
                if (pointCount < 2046)
                {
                    addPoint(f, f1);
                    invalidateDirtyRegion();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (pointCount < 2046)
                {
                    appendEndMarker();
                    xs.add(Float.valueOf(f));
                    ys.add(Float.valueOf(f1));
                    expandDirtyRect((int) f, (int) f1);
                    invalidateTouchRegion();
                }
                // The separator is added even when the array is full, so each stroke in the
                // drawing lists ends with (-1,-1).
                xs.add(Float.valueOf(-1F));
                ys.add(Float.valueOf(-1F));
                sentBuffer = activeBuffer;
                strokeCommitter.scheduleCommit(commitDelay);
                break;
                
            case MotionEvent.ACTION_MOVE:
                addHistoricalPoints(motionevent, false);
                if (pointCount < 2046)
                {
                    float x = 0;
                    float y = 0;
                    int i = xs.size();
                    if (i > 0)
                    {
                        x = Math.abs(f - xs.get(i - 1));
                    }
                    j = ys.size();
                    if (j > 0)
                    {
                        y = Math.abs(f1 - ys.get(j - 1));
                    }
                    // With the last drawn point near, a move of 4+5=9 px is dropped and one of
                    // 6+5=11 px is kept, once ten entries exist.
                    if (i < 10 || x + y > 10)
                    {
                        activeBuffer[pointCount++] = (short) f;
                        activeBuffer[pointCount++] = (short) f1;
                        strokeCount++;
                        expandDirtyRect((int) f, (int) f1);

                        xs.add(Float.valueOf(f));
                        ys.add(Float.valueOf(f1));
                    }
                    // Repaints even when the point is dropped, which still covers the box of the
                    // historical samples.
                    invalidateTouchRegion();
                }
                break;
        }
        return flag;
    }
}
