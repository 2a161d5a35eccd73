/*
 * Lays out and draws a horizontal bar of up to ten candidates from a CandidateList, with optional
 * index digits and page-arrow areas, and turns taps into CandidateListener calls. reset clears the
 * layout and selection state. The next onDraw then runs measureItems, which fills the per-item
 * arrays that the draw loop reads. A touch down only stores touchX and requests a redraw. The draw
 * pass decides which item or arrow lies under that x and records it, and the touch up acts on that
 * record and then clears it. Subclasses change widths, backgrounds, icons and callbacks by
 * overriding the protected methods, which return neutral defaults here.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartinputv5.ctsmartdialersdk.R;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.Candidate;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.CandidateList;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.utilities.NavigationBarUtils;

import java.util.Arrays;

public class CandidateBarView extends View {
    private Drawable separatorDrawable;
    private final Drawable leftArrowBackground;
    private final Drawable leftArrowIcon;
    private final Drawable rightArrowIcon;

    protected int specialColor;
    protected int normalColor;
    protected int selectedColor;
    protected int candidateGap;

    protected int minCandidateWidth;
    protected boolean showNumbers = false;
    protected int candidateCount;

    protected Candidate fallbackCandidate;


    private final Paint paint;
    private boolean arrowsVisible = false;

    private int textSize;
    private int compactTextSize;
    private int smallTextSize;
    private int screenSlotWidth;

    /**
     * Measured text width of each laid-out item, before gap and spreading. onDraw uses it to
     * centre the caption inside the item's wider slot.
     */
    private final int[] textWidths;


    protected CandidateList candidates;

    /**
     * Final slot width of each item after gaps and spreading. Within one layout their sum equals
     * the space between the arrow areas, except when only one item fits.
     */
    private final int[] itemWidths;
    /**
     * Left x of each slot. The first slot starts after the left arrow area when arrows are
     * visible.
     */
    private final int[] itemOffsets;
    private final boolean[] twoLine;

    private String selectedText;
    private int selectedIndex;
    /**
     * The x of the current touch, or -1 when no touch is active. While it is -1, onDraw highlights
     * item 0 as the default.
     */
    private int touchX = -1;
    private boolean suppressed;
    private boolean rightArrowHit;
    private boolean leftArrowHit;

    protected CandidateListener listener;
    private boolean dragged;

    public CandidateBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final Resources res = context.getResources();

        arrowsVisible = false;
        showNumbers = false;
        twoLine = new boolean[10];
        textWidths = new int[10];
        itemWidths = new int[10];
        itemOffsets = new int[10];

        leftArrowBackground = null;
        leftArrowIcon = null;
        rightArrowIcon = null;

        normalColor = res.getColor(R.color.candidate_normal);
        specialColor = res.getColor(R.color.candidate_default);
        selectedColor = res.getColor(R.color.candidate_selected);
        paint = new Paint();
        paint.setColor(normalColor);
        paint.setAntiAlias(true);
        final float scaleFactor = 1.7f;

        // The scale is halfway between 1 and scaleFactor, giving (1.7 - 1) / 2 + 1 = 1.35. Gaps,
        // the compact text size and the minimum width use this milder scale. The main and small
        // text sizes use the full 1.7.
        final float finalScaleFactor = (scaleFactor - 1.0f) / 2 + 1.0f;

        candidateGap = (int) (res.getDimensionPixelSize(R.dimen.candidate_gap) * finalScaleFactor);
        smallTextSize = (int) (res.getDimensionPixelSize(R.dimen.candidate_small_textsize) * scaleFactor);

        textSize = (int) (res.getDimensionPixelSize(R.dimen.candidate_textsize) * scaleFactor);
        compactTextSize = (int) (res.getDimensionPixelSize(R.dimen.candidate_textsize) * finalScaleFactor);

        paint.setStrokeWidth(0.0f);
        paint.setTextAlign(Align.CENTER);

        // lower bound for an item's width: the screen split into one slot more than the max word count
        screenSlotWidth = res.getDisplayMetrics().widthPixels / (res.getInteger(R.integer.chs_candidate_max_words) + 1);

        // The dimension is truncated to int before it is scaled, and the product is truncated
        // again.
        minCandidateWidth = (int) ((int) res.getDimension(R.dimen.min_candidate_width) * finalScaleFactor);
        setWillNotDraw(false);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Takes candidates in order until their summed widths reach the usable width, ten are taken,
     * or getCandidate2 returns null. It records each item's text width, slot width and two-line
     * flag. The last, overflowing item is then dropped and its space shared out, or spare space is
     * shared out, and the slot offsets are written. Returns the number of items laid out.
     */
    private int measureItems() {
        int texWidth = 0;
        // Each arrow area is half the bar's height wide, so the usable width loses one full height
        // when arrows are shown.
        int hitWidth = getHeight();
        int offsetX = 0;
        int endX = 0;
        if (arrowsVisible) {
            offsetX = hitWidth / 2;
            endX = hitWidth / 2;
        }
        int count = 0;
        final Paint paint = this.paint;
        final int width = getWidth() - offsetX - endX;
        while (texWidth < width && count < 10) {
            final Candidate item = getCandidate2(count);
            if (item == null) {
                break;
            }

            // With numbers on, the digit (count + 1) % 10 is prefixed, so the tenth item shows 0.
            // This prefix is included in the measured width.
            final String word = showNumbers ?
                    (count + 1) % 10 + item.getText() :
                    item.getText();
            final int len = word.length();
            // An item goes on two lines only if its text is longer than 8 characters and
            // needsTwoLines accepts its character.
            final boolean isTwoLine = item.getText().length() > 8 && NavigationBarUtils.needsTwoLines(
                    item.getCharacter());
            float candidateWidth = getFixedWidth(count);

            paint.setTextSize(textSize);

            if (candidateWidth == -1) {
                if (isTwoLine) {
                    paint.setTextSize(compactTextSize);
                    // Only the first 9 characters are measured, at the compact size, because the
                    // first drawn line holds 8 of them. The text is longer than 8, so the range is
                    // valid.
                    candidateWidth = paint.measureText(word, 0, 9);
                } else {
                    candidateWidth = paint.measureText(word, 0, len);
                }

            }

            textWidths[count] = (int) candidateWidth;
            final int itemWidth;
            if (isFixedWidth()) {
                itemWidth = (int) Math.max(candidateWidth, minCandidateWidth);
            } else {
                // Example: text 60, min width 50, gap 10, padding scale 1 gives max(60, 50) + 10 *
                // 1 * 2 = 80. That is then raised to screenSlotWidth if the slot is wider.
                itemWidth = (int) Math.max(Math.max(candidateWidth, minCandidateWidth) + candidateGap * getPaddingScale(
                        count) * 2,
                        screenSlotWidth);
            }

            texWidth += itemWidth;
            twoLine[count] = isTwoLine;
            itemWidths[count] = itemWidth;
            count++;
        }
        // A lone item keeps its measured width even if it overflows or underfills the bar.
        if (count != 1) {
            // The loop stops as soon as the total reaches the width, so an overflow comes only
            // from the last item. Example: width 300, items 120, 100, 110 give a total of 330.
            // shavePerItem = 300 - 220 = 80, and count becomes 2. Each item gets 40, but the last
            // gets the remainder: 80 - 40 = 40. The result is 160 and 140, which sums to 300.
            if (texWidth > width) {
                // drop the last item and spread the leftover space over the rest
                final int shavePerItem = width - (texWidth - itemWidths[count - 1]);
                count--;
                if (count != 0) {
                    final int shaveItem = shavePerItem / count;
                    for (int i = 0; i < count - 1; i++) {
                        itemWidths[i] += shaveItem;
                    }
                    itemWidths[count - 1] = shavePerItem - (count - 1) * shaveItem + itemWidths[count - 1];
                }
            } else if (texWidth < width && count != 0) {
                // Spare space is split evenly, and the last item takes the division remainder so
                // the slots fill the width exactly.
                final int extraItem = width - texWidth;
                final int garnPerItem = extraItem / count;
                for (int i = 0; i < count - 1; i++) {
                    itemWidths[i] += garnPerItem;
                }
                itemWidths[count - 1] = extraItem - (count - 1) * garnPerItem + itemWidths[count - 1];
            }
        }

        for (int i = 0; i < count; i++) {
            itemOffsets[i] = offsetX;
            offsetX += itemWidths[i];
        }
        return count;
    }

    /**
     * When true, slots are just max(text, minCandidateWidth), with no gap and no screen-slot
     * minimum.
     */
    public boolean isFixedWidth() {
        return false;
    }

    /**
     * Setting candidateCount to 0 makes the next onDraw measure again. The touch and selection are
     * dropped too, so a pending tap on the old layout cannot fire.
     */
    private void reset() {
        touchX = -1;
        dragged = false;
        selectedText = null;
        selectedIndex = -1;
        candidateCount = 0;


        Arrays.fill(twoLine, false);
        Arrays.fill(itemWidths, 0);
        Arrays.fill(itemOffsets, 0);
    }

    /**
     * The returned bits tell onDraw what to skip for this item: 0x1 the default selected
     * background, 0x2 the separator before it, 0x4 the caption and number. Returning 0 keeps all
     * default drawing.
     */
    protected int drawItemBackground(final Canvas canvas,
                                     final int item,
                                     final int left,
                                     final int top,
                                     final int width,
                                     final int height,
                                     final boolean selected) {
        return 0;
    }

    /**
     * Only clears state and schedules a redraw and a relayout. The actual measuring waits for the
     * next onDraw.
     */
    protected void updateLayout(final boolean completion) {
        reset();
        invalidate();
        requestLayout();
    }

    /**
     * Returns the list entry at this index. At exactly the list size it returns fallbackCandidate,
     * so the fallback sits one slot after the last real entry. It returns null with no list or
     * beyond that slot.
     */
    protected Candidate getCandidate2(final int item) {
        Candidate candidate = null;
        if (candidates != null) {
            candidate = candidates.getCandidate(item);
            if (candidate == null && item == candidates.getSize()) {
                candidate = fallbackCandidate;
            }
        }
        return candidate;
    }

    protected void onItemDrawn() {

    }

    protected float getPaddingScale(final int index) {
        return 1.0f;
    }

    protected void clearTouch() {
        touchX = -1;
    }

    protected void onCandidateChanged(final int item) {
    }

    protected boolean shouldShowLeftIcon() {
        return true;
    }

    /**
     * -1 means measure the caption. Any other value is used as the text width for that index.
     */
    protected int getFixedWidth(final int index) {
        return -1;
    }

    protected boolean shouldShowRightIcon() {
        return true;
    }

    protected boolean shouldShowIndex() {
        return true;
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (canvas != null) {
            super.onDraw(canvas);
        }

        // Paints a fixed opaque gray background under everything drawn after it.
        canvas.drawColor(0xffd8d8d8);


        final int height = getHeight();
        int offsetX = 0;
        if (arrowsVisible) {
            offsetX = height / 2;
        }

        final Paint paint = this.paint;
        final int touch = touchX;

        // items are measured lazily on the first draw after a reset
        if (candidateCount == 0) {
            candidateCount = measureItems();
            if (candidateCount != 0) {
                // Called with the index of the last item that fit.
                onCandidateChanged(candidateCount - 1);
            }
        }

        if (canvas != null && arrowsVisible) {
            // A touch inside the left arrow area clears any item selection and sets leftArrowHit.
            // The background and flag are set only when leftArrowBackground exists.
            if (touch != -1 && touch < offsetX) {
                if (leftArrowBackground != null) {
                    leftArrowBackground.setBounds(0,
                            0,
                            offsetX,
                            height);
                    leftArrowBackground.draw(canvas);
                    selectedText = null;
                    selectedIndex = -1;
                    leftArrowHit = true;
                }
            }

            if (shouldShowLeftIcon()) {
                if (leftArrowIcon != null) {
                    final int iconWidth = leftArrowIcon.getIntrinsicWidth();
                    final int iconHeight = leftArrowIcon.getIntrinsicHeight();
                    // Centres the icon inside the arrow area. The canvas is translated back
                    // afterwards so item positions stay absolute.
                    final int iconX = (offsetX -
                            iconWidth) / 2;
                    final int iconY = (height -
                            iconHeight) / 2;
                    canvas.translate(iconX, iconY);
                    leftArrowIcon.setBounds(0,
                            0,
                            iconWidth,
                            iconHeight);
                    leftArrowIcon.draw(canvas);
                    canvas.translate(-iconX, -iconY);
                }
            }
        }


        int x = offsetX;
        for (int item = 0; item < candidateCount; item++) {
            Candidate candidate = getCandidate2(item);

            if (candidate == null) {
                break;
            }

            final String numberCaption = showNumbers ?
                    (new StringBuilder()).append((item + 1) % 10).toString() :
                    null;
            final String candidateCaption = candidate.getText();

            final int width = itemWidths[item];

            if (canvas != null) {
                // 如果此项被选中
                final boolean selected = touch != -1 && touch >= x &&
                        touch < x + width ||
                        touch == -1 && item == 0;
                final int a = drawItemBackground(canvas,
                        item,
                        x,
                        0,
                        width,
                        height,
                        selected);

                if (selected) {
                    paint.setColor(selectedColor);
                } else {
                    // Unselected candidates with a non-zero index use specialColor, and index 0
                    // uses normalColor.
                    if (candidate.getIndex() != 0) {
                        paint.setColor(specialColor);
                    } else {
                        paint.setColor(normalColor);
                    }
                }

                if ((a &
                        0x2) == 0 && item != 0) {
                    if (separatorDrawable != null) {
                        canvas.translate(x, 0.0f);
                        separatorDrawable.draw(canvas);
                        canvas.translate(-x, 0.0f);
                    }
                }
                // The selection is recorded only while a touch is active, so ACTION_UP sees the
                // item under the finger from the last draw.
                if (touch != -1) {
                    if (selected) {
                        if (leftArrowBackground != null &&
                                (a &
                                        0x1) == 0) {
                            canvas.translate(x, 0.0f);
                            leftArrowBackground.setBounds(0,
                                    0,
                                    width,
                                    height);
                            leftArrowBackground.draw(canvas);
                            canvas.translate(-x, 0.0f);
                        }
                        selectedText = candidateCaption;
                        selectedIndex = item;
                        paint.setColor(selectedColor);
                    }

                    onItemDrawn();
                }

                if ((a &
                        0x4) == 0) {
                    paint.setTextSize(textSize);
                    final int descent = (int) paint.descent();
                    // The baseline (height + textSize - descent) / 2 centres a single line
                    // vertically.
                    final int y = (int) (height + paint.getTextSize() - descent) / 2;
                    int length = candidateCaption.length();
                    Align oldAlignment = paint.getTextAlign();

                    // A two-line caption over 16 characters is cut to 15 plus "..". For example,
                    // length 20 becomes 17 characters: characters 0-7 go on line one at y*2/3, and
                    // 8-16 on line two at y*4/3. Both lines start shifted right by a ninth of the
                    // measured width, which leaves room for the index digit at the text's left
                    // edge.
                    if (twoLine[item]) {
                        paint.setTextSize(compactTextSize);
                        int textWidth = textWidths[item];
                        paint.setTextAlign(Align.LEFT);
                        String line2;
                        if (length > 16) {
                            line2 = candidateCaption.substring(0, 15) + "..";
                        } else {
                            line2 = candidateCaption;
                        }
                        int shift = textWidth / 9;
                        int line1X = (width - textWidth) / 2 + x + shift;
                        int line2X = (width - textWidth) / 2 + x + shift;
                        canvas.drawText(line2, 0, 8, line1X, y * 2 / 3, paint);
                        canvas.drawText(line2, 8, line2.length(), line2X, y * 4 / 3, paint);
                        if (showNumbers && shouldShowIndex()) {
                            paint.setTextSize(smallTextSize);
                            paint.setTextAlign(Align.LEFT);
                            int smallTextX = (width - textWidth) / 2 + x;
                            int smallTextY = y + descent;
                            canvas.drawText(numberCaption, 0, numberCaption.length(), smallTextX, smallTextY, paint);
                        }
                    } else {
                        int textWidth = textWidths[item];


                        // With RIGHT alignment, an x of (width + textWidth) / 2 places the centred
                        // text's right edge. The index digit then goes at the centred text's left
                        // edge, one descent below the baseline.
                        paint.setTextAlign(Align.RIGHT);
                        int textX = (width + textWidth) / 2 + x;
                        canvas.drawText(candidateCaption, 0, length, textX, y, paint);
                        if (showNumbers && shouldShowIndex()) {
                            paint.setTextSize(smallTextSize);
                            paint.setTextAlign(Align.LEFT);
                            int smallTextX = (width - textWidth) / 2 + x;
                            int smallTextY = y + descent;

                            canvas.drawText(numberCaption, 0, numberCaption.length(), smallTextX, smallTextY, paint);
                        }
                    }
                    // The alignment is restored because the paint is shared and the constructor
                    // sets CENTER.
                    paint.setTextAlign(oldAlignment);
                }
            }
            x += width;
        }

        if (canvas != null && arrowsVisible) {
            // The right arrow area is the last offsetX pixels. The touch test uses a strict
            // greater-than, so the boundary pixel counts for neither the arrow nor the item.
            int arrowStartX = getWidth() - offsetX;
            canvas.translate(arrowStartX, 0.0f);
            if (touch != -1 && touch > arrowStartX) {
                if (leftArrowBackground != null) {
                    leftArrowBackground.setBounds(0,
                            0,
                            offsetX,
                            height);
                    leftArrowBackground.draw(canvas);
                    selectedText = null;
                    selectedIndex = -1;
                    rightArrowHit = true;
                }

            }

            if (shouldShowRightIcon()) {
                if (rightArrowIcon != null) {
                    final int iconWidth = rightArrowIcon.getIntrinsicWidth();
                    final int iconHeight = rightArrowIcon.getIntrinsicHeight();
                    final int offsetWidth = (offsetX -
                            iconWidth) / 2;
                    final int offsetHeight = (height -
                            iconHeight) / 2;
                    canvas.translate(offsetWidth,
                            offsetHeight);
                    rightArrowIcon.setBounds(0,
                            0,
                            iconWidth,
                            iconHeight);
                    rightArrowIcon.draw(canvas);
                    canvas.translate(-offsetWidth, -offsetHeight);
                }
            }

            canvas.translate(-arrowStartX, 0.0f);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The height always comes from the resource, and heightMeasureSpec is ignored.
        final int height = getContext().getResources().getDimensionPixelSize(R.dimen.candidate_bar_height);
        setMeasuredDimension(widthMeasureSpec,
                height);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Only down and up are handled, and moves change nothing. Returning true for every event
        // keeps the whole gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();

                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A dragged or suppressed gesture is swallowed. Otherwise an arrow hit wins over a
                // candidate selection.
                if (dragged || suppressed) {
                } else if (leftArrowHit) {
                    listener.onPrevPage();
                } else if (rightArrowHit) {
                    listener.onNextPage();
                } else if (selectedText != null) {
                    listener.onCandidateSelected(selectedIndex);
                }
                dragged = false;
                selectedText = null;
                selectedIndex = -1;
                leftArrowHit = false;
                rightArrowHit = false;
                requestLayout();
                // After the state is cleared, the redraw falls back to highlighting item 0.
                clearTouch();
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }
}
