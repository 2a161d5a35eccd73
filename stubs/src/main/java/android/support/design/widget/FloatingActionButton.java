/*
 * Stand-in for the design support library's FloatingActionButton. The served AAR needs the
 * library's own resources, which this build does not package, so this is a plain ImageButton:
 * the app's layouts declare it and the code sets its image, tint, visibility and click listener
 * through the ImageButton it inherits. Over its placeholder icon it carries its content description as a word.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.htc.lib1.cc.widget.HtcIconButton;

public class FloatingActionButton extends ImageButton {
    private final Paint mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            HtcIconButton.drawWord(this, canvas, mWordPaint, null);
        }
    }
}
