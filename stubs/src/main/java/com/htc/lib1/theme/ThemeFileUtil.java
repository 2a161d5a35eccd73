/*
 * Stand-in for the vendor theme engine's file helper, which copies an applied theme's files into
 * the app and remembers which theme each type was last applied with. No vendor theme is installed
 * here: the current theme of every type is the default (empty) one, the copy finds no files and
 * reports so on the main thread, and the applied-theme record is kept in the app's preferences,
 * so a type counts as changed until its default theme has been saved once.
 */
package com.htc.lib1.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class ThemeFileUtil {

    private static final String PREFS = "theme_file_util";
    private static final String KEY_APPLIED = "applied_theme_";
    private static final String DEFAULT_THEME = "";

    public enum ThemeFile {
        Avatar,
        PhoneDialer
    }

    public interface FileCallback {
        void onCompleted(Context context, ThemeFileTaskInfo result);
    }

    public static class ThemeFileTaskInfo {
        private final String mAppLocalThemePath;
        private final boolean mCopyFileSuccess;
        private final long mTimeCost;

        ThemeFileTaskInfo(String appLocalThemePath, boolean copyFileSuccess, long timeCost) {
            mAppLocalThemePath = appLocalThemePath;
            mCopyFileSuccess = copyFileSuccess;
            mTimeCost = timeCost;
        }

        public String getAppLocalThemePath() {
            return mAppLocalThemePath;
        }

        public boolean isCopyFileSuccess() {
            return mCopyFileSuccess;
        }

        public long getTimeCost() {
            return mTimeCost;
        }
    }

    /** The folder in the app where the theme files are kept. */
    public static String getAppsThemePath(Context context) {
        return new File(context.getFilesDir(), "theme").getPath();
    }

    /** Copies the given theme files (none exist here) and calls back on the main thread. */
    public static void getThemeFilesAsync(final Context context, final FileCallback callback,
            ThemeFile... files) {
        final long start = System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(context, new ThemeFileTaskInfo(getAppsThemePath(context), false,
                        System.currentTimeMillis() - start));
            }
        });
    }

    public static void saveAppliedThemeInfo(Context context, int type) {
        prefs(context).edit().putString(KEY_APPLIED + type, DEFAULT_THEME).apply();
    }

    public static boolean isAppliedThemeChanged(Context context, int type) {
        return !DEFAULT_THEME.equals(prefs(context).getString(KEY_APPLIED + type, null));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
