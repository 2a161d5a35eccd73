/*
 * Stand-in for the design support library's FloatingActionButton. The served AAR needs the
 * library's own resources, which this build does not package, so this is a plain ImageButton:
 * the app's layouts declare it and the code sets its image, tint, visibility and click listener
 * through the ImageButton it inherits.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
