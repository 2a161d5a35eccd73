/*
 * Stand-in for the vendor calendar provider's contract. The instances-by-day URI is the one of
 * Android's own calendar provider.
 */
package com.htc.lib1.HtcCalendarFramework.provider;

import android.net.Uri;
import android.provider.CalendarContract;

public class HtcCalendarContract {

    public static class Instances {
        public static final Uri CONTENT_BY_DAY_URI = CalendarContract.Instances.CONTENT_BY_DAY_URI;
    }
}
