/*
 * Supports the dialer's handwriting panel. It decides from the locale and orientation whether
 * handwriting is offered, probes for a smart-dialer native library, and draws the panel frame.
 * drawHWRPanel loads the margin, divider width and background color once from the IME package's
 * resources through getHWRResource, and keeps the built-in defaults for anything not found. It
 * then draws with these process-wide static values, so the Context passed on the first draw
 * decides them for all later calls.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.LocaleList;
import android.util.Log;

import com.htc.htcdialer.DialerApp;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.File;
import java.util.Locale;

public class HWRUtils {

    private static final String TAG = "HWRUtils";
    private final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
 public static final String HTC_IME_PACKAGE_NAME = "com.htc.sense.ime";
    private static boolean mIsHWRLibExist;
    /**
     * These three defaults stay in effect whenever getHWRResource cannot load the corresponding
     * IME resource.
     */
    private static int mPanelLineMargin = 3;
    private static int mDivWidth = 2;
    private static int mHWRPanelBgColor = 0xff151515;
    private static boolean mGetHWRResource = false;

    private static Boolean HAS_SMART_DIALER_APK = null;

    /**
     * Only the first entry of the default locale list is compared, and only by language, so zh-CN
     * and zh-TW both match while en-US does not.
     */
    public static boolean shouldInitIMEByLocale(Resources res) {
        Locale locale;

        final LocaleList localeList = LocaleList.getDefault();
        locale = localeList.get(0);

        return locale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    public static void checkHWRLib() {
        boolean isHWRLibExist = true;

        if (DialerApp.LOGGABLE) Log.d(TAG, "END");
        mIsHWRLibExist = isHWRLibExist;
    }

    /**
     * Returns false until checkHWRLib has run at least once.
     */
    public static boolean isHWRLibExist() {
        return mIsHWRLibExist;
    }

    /**
     * Handwriting requires both a Chinese first locale and portrait orientation.
     */
    public static boolean shouldEnableHandWriting(Resources res) {
        return (shouldInitIMEByLocale(res) && ConfigUtils.isPortrait());
    }

    /**
     * Nothing is cached: every call re-probes the file and overwrites HAS_SMART_DIALER_APK.
     */
    public static boolean hasSmartDialerAPK() {
        boolean firstinit = false;
        HAS_SMART_DIALER_APK = false;
        File so_file = new File("/system/lib/libcootek_pte_oem.so");
        if(so_file != null && so_file.exists()){
            HAS_SMART_DIALER_APK = true;
        }
        Log.i(TAG, "HAS_SMART_DIALER_APK = " + HAS_SMART_DIALER_APK + ", firstinit = " + firstinit);

        return HAS_SMART_DIALER_APK;
    }

    /**
     * Draws the handwriting panel frame, and optionally its background, on the canvas.
     * @param context
     * @param canvas
     * @param bgDrawEnabled whether to fill the background first
     * @return the padding of the drawing area inside the frame
     */
    public static Rect drawHWRPanel(Context context, Canvas canvas, boolean bgDrawEnabled) {
        // load the panel resources from the HTC IME once
        if (!mGetHWRResource) {
            getHWRResource(context);
            // Set even when loading failed, so resource loading is never retried and the defaults
            // remain.
            mGetHWRResource = true;
        }

        // Worked example with a 100x80 canvas, margin 3 and divider 2: cornerWidth is 1, the inset
        // rectangle becomes (3, 3, 97, 75) because the bottom also gives up the divider width, and
        // four 1-pixel strips are drawn along its edges.
        RectF gesPicBG = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        float bgWidth = gesPicBG.width();
        float bgHeight = gesPicBG.height();

        // draw bg
        int cornerWidth = mDivWidth/2;
        Paint pPaint = new Paint();

        if (bgDrawEnabled){
            pPaint.setColor(mHWRPanelBgColor);
            canvas.drawRect(0, 0, bgWidth, bgHeight, pPaint);
        }

        // draw outside frame
        pPaint.setStyle(Paint.Style.FILL);
        // The frame color is fixed; only the background color comes from the IME resources.
        pPaint.setColor(0xffc8c8c8);

        //circumscribed rect of canvas
        gesPicBG.left    =  gesPicBG.left + mPanelLineMargin;
        gesPicBG.top     =  gesPicBG.top + mPanelLineMargin;
        gesPicBG.right   =  gesPicBG.right - mPanelLineMargin;
        gesPicBG.bottom  =  gesPicBG.bottom - mPanelLineMargin - mDivWidth;

        //draw with these coords
        canvas.drawRect(gesPicBG.left, gesPicBG.top, gesPicBG.left + cornerWidth, gesPicBG.bottom, pPaint);
        canvas.drawRect(gesPicBG.left, gesPicBG.top, gesPicBG.right, gesPicBG.top + cornerWidth, pPaint);
        canvas.drawRect(gesPicBG.right - cornerWidth, gesPicBG.top, gesPicBG.right, gesPicBG.bottom, pPaint);
        canvas.drawRect(gesPicBG.left, gesPicBG.bottom - cornerWidth, gesPicBG.right, gesPicBG.bottom, pPaint);

        // With margin 3 and divider 2, the returned padding is 7 on the left, top and right and 9
        // on the bottom, which keeps callers' content inside the frame with the same gap as the
        // outer margin.
        return new Rect(
                mPanelLineMargin*2 + cornerWidth,
                mPanelLineMargin*2 + cornerWidth,
                mPanelLineMargin*2 + cornerWidth,
                mPanelLineMargin*2 + cornerWidth + mDivWidth);
    }

    /**
     * Falls back to the application context when the IME package context cannot be created. The
     * identifier lookups then name the IME package, and any lookup that finds nothing returns 0
     * and leaves that default unchanged.
     */
    private static void getHWRResource(Context context) {
        Context htcimeContext;
        try {
            htcimeContext = context.createPackageContext(HTC_IME_PACKAGE_NAME, 0);
        } catch (Exception e) {
            Log.w(HWRUtils.TAG, "In getHWRResource(): " + e, e);
            htcimeContext = context.getApplicationContext();
        }

        try {
            if (htcimeContext == null) {
                Log.v(HWRUtils.TAG, "get null htcimeContext");
            } else {
                Resources res = htcimeContext.getResources();
                if (res == null) {
                    Log.v(HWRUtils.TAG, "get null resources");
                    // Returning here skips all three assignments, so the defaults remain in
                    // effect.
                    return;
                }

                final int lefMarginId = res.getIdentifier("SV_PANEL_LINE_MARGIN", "dimen", HTC_IME_PACKAGE_NAME);
                final int divWidthId = res.getIdentifier("div_width", "dimen", HTC_IME_PACKAGE_NAME);
                final int hwrPanelBgColorId = res.getIdentifier("ime_hwr_panel_bg_color", "color", HTC_IME_PACKAGE_NAME);

                if (lefMarginId > 0) {
                    mPanelLineMargin = res.getDimensionPixelSize(lefMarginId);
                }
                if (divWidthId > 0) {
                    mDivWidth = res.getDimensionPixelSize(divWidthId);
                    if (mDivWidth < 2)   // keep the divider at least 2px wide
                        mDivWidth = 2;
                }
                if (hwrPanelBgColorId > 0) {
                    mHWRPanelBgColor = res.getColor(hwrPanelBgColorId);
                }
            }
        } catch (Exception e) {
            Log.w(HWRUtils.TAG, "Exception occurred in getHWRResource(), use default value.", e);
        }
    }
}
