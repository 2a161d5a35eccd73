/*
 * Stand-in for the vendor settings provider's extra keys. Quick tips are kept as one flag per tip
 * in the system settings: a tip shows until it is disabled. DATE_FORMAT_SHORT names the system
 * setting the app reads for its short date format.
 */
package com.htc.lib1.settings.provider;

import android.content.ContentResolver;

public class HtcWrapSettings {

    public static final class System {

        public static final String DATE_FORMAT_SHORT = "date_format_short";

        private static final String QUICK_TIP_PREFIX = "quick_tip_";

        /** True while the tip is to be shown, that is until disableQuickTipFlag is called for it. */
        public static boolean getQuickTipFlag(ContentResolver resolver, String tip) {
            return android.provider.Settings.System.getInt(resolver, QUICK_TIP_PREFIX + tip, 1) != 0;
        }

        public static void disableQuickTipFlag(ContentResolver resolver, String tip) {
            android.provider.Settings.System.putInt(resolver, QUICK_TIP_PREFIX + tip, 0);
        }
    }
}
