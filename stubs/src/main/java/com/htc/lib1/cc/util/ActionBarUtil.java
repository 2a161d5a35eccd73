/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.View;

/** Action bar helpers. */
public class ActionBarUtil {
    /** The theme's action bar height in pixels (the same in both orientations here). */
    public static int getActionBarHeight(Context context, boolean isLandscape) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** Sets the background of the bar that an action mode shows in the activity's window. */
    public static void setActionModeBackground(Context context, ActionMode mode, Drawable background) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity) || mode == null) {
            return;
        }
        int id = context.getResources().getIdentifier("action_mode_bar", "id", "android");
        View bar = id == 0 ? null : ((Activity) context).getWindow().getDecorView().findViewById(id);
        if (bar != null) {
            bar.setBackground(background);
        }
    }
}
