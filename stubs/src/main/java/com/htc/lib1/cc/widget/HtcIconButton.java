/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * A button showing an icon (android:src or set by code) above its text; "colour on" tints the icon with the
 * highlight colour. The app's icons are plain placeholder shapes, so a button that shows no text of its own
 * carries a word over the icon: its content description, else the word of its icon's name (icon_btn_search_dark
 * gives "Search"), on more lines and smaller where it is wider than the button.
 */
public class HtcIconButton extends Button {
    private static final String ICON_PREFIX = "icon_btn_";
    private Drawable mIcon;
    private String mIconWord;
    private boolean mColorOn;
    private final Paint mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HtcIconButton(Context context) {
        this(context, null);
    }

    public HtcIconButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src });
        setIconResource(a.getResourceId(0, 0));
        a.recycle();
    }

    public HtcIconButton(Context context, int styleRes, boolean standOut) {
        this(context, null, 0);
        if (styleRes != 0) {
            setTextAppearance(styleRes);
        }
    }

    public HtcIconButton(Context context, int styleRes, boolean standOut, int iconSize) {
        this(context, styleRes, standOut);
    }

    public void setIconResource(int resId) {
        setIconDrawable(resId == 0 ? null : getContext().getDrawable(resId));
        mIconWord = iconWord(this, resId);
    }

    public void setIconDrawable(Drawable icon) {
        mIcon = icon == null ? null : icon.mutate();
        mIconWord = null;
        applyColor();
        setCompoundDrawablesWithIntrinsicBounds(null, mIcon, null, null);
    }

    public void setColorOn(boolean on) {
        mColorOn = on;
        applyColor();
        invalidate();
    }

    private void applyColor() {
        if (mIcon == null) {
            return;
        }
        if (mColorOn) {
            mIcon.setColorFilter(Color.rgb(0x5e, 0xa8, 0x2c), PorterDuff.Mode.SRC_ATOP);
        } else {
            mIcon.clearColorFilter();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIcon != null && (getText().length() == 0 || getTextSize() == 0)) {
            drawWord(this, canvas, mWordPaint, mIconWord);
        }
    }

    /** The word of an icon_btn_ icon's name, without its light, dark and size parts; null for other icons. */
    public static String iconWord(View view, int resId) {
        String name = resId == 0 ? "" : view.getResources().getResourceEntryName(resId);
        if (!name.startsWith(ICON_PREFIX)) {
            return null;
        }
        String word = name.substring(ICON_PREFIX.length()).replaceAll("(_(light|dark|s|l|xl))+$", "").replace('_', ' ');
        return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }

    /**
     * Draws the view's content description, else a button's icon word, in its middle, black on a white plate to read on
     * any colour; words go on another line where a line would be wider than the view, and the lines shrink until
     * they fit the view's width and height.
     */
    public static void drawWord(View view, Canvas canvas, Paint paint, String iconWord) {
        CharSequence word = view.getContentDescription() != null ? view.getContentDescription()
                : view.isClickable() ? iconWord : null;
        if (word == null) {
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        float room = view.getWidth() - 4 * density;
        float size = 12 * view.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
        List<String> lines = new ArrayList<>();
        float widest = 0;
        for (String part : word.toString().split(" ")) {
            int last = lines.size() - 1;
            if (last >= 0 && paint.measureText(lines.get(last) + " " + part) <= room) {
                lines.set(last, lines.get(last) + " " + part);
            } else {
                lines.add(part);
            }
            widest = Math.max(widest, paint.measureText(lines.get(lines.size() - 1)));
        }
        float tall = paint.getFontSpacing() * lines.size();
        float scale = Math.min(1, Math.min(room / widest, (view.getHeight() - 4 * density) / tall));
        paint.setTextSize(size * scale);
        float half = widest * scale / 2 + 2 * density;
        float y = (view.getHeight() - paint.getFontSpacing() * (lines.size() - 1) - paint.ascent() - paint.descent()) / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawRect(view.getWidth() / 2f - half, y + paint.ascent(), view.getWidth() / 2f + half,
                y + paint.getFontSpacing() * (lines.size() - 1) + paint.descent(), paint);
        paint.setColor(Color.BLACK);
        for (String line : lines) {
            canvas.drawText(line, view.getWidth() / 2f, y, paint);
            y += paint.getFontSpacing();
        }
    }
}
