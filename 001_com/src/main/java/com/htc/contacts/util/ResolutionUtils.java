/*
 * Sorts the device screen into one of a fixed set of resolution codes and maps each code to a
 * shortcut icon size in pixels. getResolution compares the short side of the screen against the
 * width of each known size, using widthPixels in portrait and heightPixels in landscape.
 * getShortCutSize switches on that code.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * The Class ResolutionUtils. use to get resolution information
 */
public final class ResolutionUtils {
    private ResolutionUtils() {
    }

    /**
     * Opaque codes returned by getResolution; NA means no known width matched or the screen could
     * not be read.
     */
    public static final int WVGA = 5002;
    public static final int HVGA = 5001;
    public static final int QHD = 5003;
    public static final int HD = 5004;
    public static final int FHD = 5005;
    public static final int WQHD = 5006;
    public static final int NA = 5000;

    public static class Wvga {
        public static final int width = 480;
        public static final int height = 800;
    }

    public static class Hvga {
        public static final int width = 320;
        public static final int height = 480;
    }

    public static class Qhd {
        public static final int width = 540;
        public static final int height = 960;
    }

    public static class Hd {
        public static final int width = 720;
        public static final int height = 1280;
    }

    public static class Fhd {
        public static final int width = 1080;
        public static final int height = 1920;
    }

    public static class Wqhd {
        public static final int width = 1440;
        public static final int height = 2560;
    }

    /**
     * Shortcut size in pixels for each resolution code, returned by getShortCutSize; the QHD value
     * doubles as the fallback.
     */
    public static class ShortCutSize {
        public static final int WVGA = 72;
        public static final int HVGA = 48;
        public static final int QHD = 70;
        public static final int HD = 94;
        public static final int FHD = 140;
        public static final int WQHD = 188;
    }

    public static int getResolution(Context context) {
        if (context == null) {
            return NA;
        }

        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return NA;
        }

        Display display = manager.getDefaultDisplay();
        // If the display is null the metrics stay at zero, so no width matches and the result is
        // NA.
        DisplayMetrics metrics = new DisplayMetrics();
        if (display != null) {
            display.getMetrics(metrics);
        }

        // Without resources or a configuration, portrait is assumed and widthPixels is checked.
        boolean isPort = true;
        Resources res = context.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                isPort = Configuration.ORIENTATION_PORTRAIT == config.orientation;
            }
        }

        if (isPort) {
            if (Wqhd.width == metrics.widthPixels) {
                return WQHD;
            } else if (Fhd.width == metrics.widthPixels) {
                return FHD;
            } else if (Hd.width == metrics.widthPixels) {
                return HD;
            } else if (Qhd.width == metrics.widthPixels) {
                return QHD;
            } else if (Wvga.width == metrics.widthPixels) {
                return WVGA;
            } else if (Hvga.width == metrics.widthPixels) {
                return HVGA;
            }
        } else {
            // In landscape the short side is the height, so it is compared with each width: a
            // 1920x1080 landscape screen has heightPixels 1080, which equals Fhd.width and gives
            // FHD.
            if (Wqhd.width == metrics.heightPixels) {
                return WQHD;
            } else if (Fhd.width == metrics.heightPixels) {
                return FHD;
            } else if (Hd.width == metrics.heightPixels) {
                return HD;
            } else if (Qhd.width == metrics.heightPixels) {
                return QHD;
            } else if (Wvga.width == metrics.heightPixels) {
                return WVGA;
            } else if (Hvga.width == metrics.heightPixels) {
                return HVGA;
            }
        }

        // Only exact matches count, so a short side such as 768 gives NA.
        return NA;
    }

    public static int getShortCutSize(Context context) {
        int resolution = getResolution(context);
        switch (resolution) {
        case WVGA:
            return ShortCutSize.WVGA;
        case HVGA:
            return ShortCutSize.HVGA;
        case QHD:
            return ShortCutSize.QHD;
        case HD:
            return ShortCutSize.HD;
        case FHD:
            return ShortCutSize.FHD;
        case WQHD:
            return ShortCutSize.WQHD;
        // Unknown resolutions, including NA, fall back to the QHD size of 70; an HD screen gets 94
        // above, while an unmatched one gets 70.
        default:
            return ShortCutSize.QHD;
        }
    }

}
