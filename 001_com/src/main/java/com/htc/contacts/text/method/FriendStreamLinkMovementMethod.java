/*
 * Routes touches on a TextView's text to its clickable spans, highlighting the touched span on
 * press and firing its click on release if the finger barely moved. All state is static and shared
 * by every TextView using this method: the pressed view, a copy of the down event, and the
 * highlight colors set through getInstance. A down over a link records that state and adds a
 * highlight span, and an up on the same view compares its position with the stored down event. A
 * cancel, a press off any link, or a touch from another view calls reset, which clears selection
 * and highlights from both the pressed view's text and the current buffer.
 */
package com.htc.contacts.text.method;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.htc.contacts.text.style.FriendStreamHighlightSpan;

public class FriendStreamLinkMovementMethod extends LinkMovementMethod {

    private static final String LOG_TAG = "FriendStreamLinkMovementMethod";
    private static MotionEvent sDownEvent = null;
    private static TextView sDownView = null;
    private static int sForegroundColor = Color.WHITE;
    private static int sBackgroundColor = Color.GREEN;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean result = false;
        int action = event.getAction();

        // A touch from a view other than the one holding a press clears everything and returns
        // false, so a press never carries over between views.
        if (sDownView != null && sDownView != widget) {
            reset(buffer);
        } else if (widget.getLayout() == null) {
            reset(buffer);
        } else {
            if (action == MotionEvent.ACTION_CANCEL) {
                reset(buffer);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Padding is subtracted and scroll added to turn view coordinates into layout
                // coordinates; a touch at x 50 with left padding 10 and scroll 5 maps to layout x
                // 45.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Every span covering the touched character is returned, and only the first one,
                // link[0], is highlighted or clicked.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (action == MotionEvent.ACTION_DOWN) {
                    if (link.length > 0) {
                        result = true;
                        sDownView = widget;
                        sDownEvent = MotionEvent.obtain(event);
                        // The highlight covers the whole link span and uses the colors from the
                        // most recent getInstance call.
                        buffer.setSpan(new FriendStreamHighlightSpan(sBackgroundColor, sForegroundColor),
                                buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        reset(buffer);
                    }
                } else if (sDownEvent != null && sDownView != null) {
                    if (sDownView != widget) {
                        reset(buffer);
                        result = true;
                    } else if (action == MotionEvent.ACTION_UP) {
                        // An up that lands off any link ends the press but still consumes the
                        // event.
                        if (link.length <= 0) {
                            reset(buffer);
                            return true;
                        }
                        float offsetX = event.getX() - sDownEvent.getX();
                        float offsetY = event.getY() - sDownEvent.getY();
                        int touchSlop = ViewConfiguration.getTouchSlop();
                        // Only treat it as a click if the finger stayed within the touch slop
                        boolean clickIsValid = Math.abs(offsetY) < touchSlop && Math.abs(offsetX) < touchSlop;
                        // The highlight is cleared before onClick runs, so the handler sees the
                        // text without it.
                        reset(buffer);
                        if (clickIsValid) {
                            link[0].onClick(widget);
                        }
                        result = true;
                    } else {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    private void reset(Spannable buffer) {
        if (sDownView != null) {
            Spannable downText = (Spannable) sDownView.getText();
            Selection.removeSelection(downText);
            removeHighlightSpans(downText);
            sDownView = null;
        }
        sDownEvent = null;
        Selection.removeSelection(buffer);
        removeHighlightSpans(buffer);
    }

    /**
     * Every highlight span in the whole text is removed, and a null buffer is ignored.
     */
    private static void removeHighlightSpans(Spannable buffer) {
        if(buffer != null) {
            FriendStreamHighlightSpan[] hl = buffer.getSpans(0, buffer.length(), FriendStreamHighlightSpan.class);
            for (FriendStreamHighlightSpan span : hl) {
                buffer.removeSpan(span);
            }
        }
    }

    /**
     * Each call overwrites the shared colors, which changes the highlight for every view using the
     * one shared instance.
     */
    public static MovementMethod getInstance(int highlight_fg_color, int highlight_bg_color) {
        if (sInstance == null)
            sInstance = new FriendStreamLinkMovementMethod();

        sForegroundColor = highlight_fg_color;
        sBackgroundColor = highlight_bg_color;

        return sInstance;
    }

    private static FriendStreamLinkMovementMethod sInstance;

}
