/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.SparseArray;

import com.htc.lib1.theme.ThemeFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The common theme: theme colours and textures read from the app's own theme (through its
 * ThemeColor and CommonTexture styleables, found by name), theme-package settings, and observers
 * told of theme changes.
 */
public class HtcCommonUtil {
    /** Told that the theme of a category (or the font size) changed. */
    public interface ThemeChangeObserver {
        void onThemeChange(int type);
    }

    /** Lets the app supply a theme colour itself (car mode does). */
    public static abstract class ObtainThemeListener {
        public abstract int onObtainThemeColor(int colorIndex, int defaultColor);
    }

    private static final SparseArray<List<ThemeChangeObserver>> sObservers = new SparseArray<List<ThemeChangeObserver>>();
    private static ObtainThemeListener sObtainThemeListener;

    /** Prepares the theme of a category for a context; colours and textures are then read from its theme. */
    public static void initTheme(Context context, int category) {
        updateCommonResConfiguration(context);
    }

    /** As initTheme(Context, int), then has the theme's files fetched and the callback told when they are. */
    public static void initTheme(Context context, int category, ThemeFileUtil.FileCallback callback) {
        initTheme(context, category);
        ThemeFileUtil.getThemeFilesAsync(context, callback);
    }

    public static void setObtianThemeListener(ObtainThemeListener listener) {
        sObtainThemeListener = listener;
    }

    /** The colour at an index of the app's ThemeColor styleable, as the context's theme gives it. */
    public static int getCommonThemeColor(Context context, int index) {
        int color = 0;
        TypedArray a = obtain(context, "ThemeColor");
        if (a != null) {
            // the app's styleable may hold fewer colours than the index asks for
            color = index < a.length() ? a.getColor(index, 0) : 0;
            a.recycle();
        }
        ObtainThemeListener l = sObtainThemeListener;
        return l != null ? l.onObtainThemeColor(index, color) : color;
    }

    /** The drawable at an index of the app's CommonTexture styleable, as the context's theme gives it. */
    public static Drawable getCommonThemeTexture(Context context, int index) {
        TypedArray a = obtain(context, "CommonTexture");
        if (a == null) {
            return null;
        }
        Drawable d = a.getDrawable(index);
        a.recycle();
        return d;
    }

    /** R packages where the app's styleables may stand: its own package, or the one its R is generated in. */
    private static final String[] R_PACKAGE_SUFFIXES = { "", "sub" };

    private static TypedArray obtain(Context context, String styleable) {
        for (String suffix : R_PACKAGE_SUFFIXES) {
            try {
                Class<?> r = Class.forName(context.getPackageName() + suffix + ".R$styleable", true, context.getClassLoader());
                return context.obtainStyledAttributes((int[]) r.getField(styleable).get(null));
            } catch (ReflectiveOperationException e) {
                // not in this package; try the next
            }
        }
        return null;
    }

    /** The resources of a theme package, or the context's own when that package is not installed. */
    public static Resources getResources(Context context, String packageName, String themePath) {
        try {
            return context.getPackageManager().getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return context.getResources();
        }
    }

    /** Brings the context's resources up to the current configuration (font scale, locale). */
    public static void updateCommonResConfiguration(Context context) {
        Resources res = context.getResources();
        res.updateConfiguration(res.getConfiguration(), res.getDisplayMetrics());
    }

    /** Records the theme package of a category in the system settings. */
    public static void setHtcThemePackage(Context context, int category, String value) {
        Settings.System.putString(context.getContentResolver(), "htc_theme_package_" + category, value);
    }

    public static void registerThemeChangeObserver(Context context, int type, ThemeChangeObserver observer) {
        synchronized (sObservers) {
            List<ThemeChangeObserver> list = sObservers.get(type);
            if (list == null) {
                list = new ArrayList<ThemeChangeObserver>();
                sObservers.put(type, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    public static void unregisterThemeChangeObserver(int type, ThemeChangeObserver observer) {
        synchronized (sObservers) {
            List<ThemeChangeObserver> list = sObservers.get(type);
            if (list != null) {
                list.remove(observer);
            }
        }
    }

    /** Tells every observer registered for the type that it changed. */
    public static void notifyChange(Context context, int type) {
        List<ThemeChangeObserver> copy;
        synchronized (sObservers) {
            List<ThemeChangeObserver> list = sObservers.get(type);
            copy = list == null ? new ArrayList<ThemeChangeObserver>() : new ArrayList<ThemeChangeObserver>(list);
        }
        for (ThemeChangeObserver o : copy) {
            o.onThemeChange(type);
        }
    }
}
