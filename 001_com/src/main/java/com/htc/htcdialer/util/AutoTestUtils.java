/*
 * Builds one-line performance markers and writes them to the verbose log under the tag AutoTest,
 * and also checks whether profiling is switched on. writePerformanceLog fills one static buffer
 * from the constants below. It does not call isPerformanceProfilerEnable itself, so callers must
 * gate it.
 */
package com.htc.htcdialer.util;

import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

/*
 * Performance log format, e.g. for
 * AutoTestUtils.writePerformanceLog("Session", true) and
 * AutoTestUtils.writePerformanceLog("Session", false):
 *
 * [AutoProf](301)[OTHER][Dialer][Session][Start]
 * [AutoProf](302)[OTHER][Dialer][Session][FINISH]
 */
public class AutoTestUtils {
    public static boolean isPerformanceProfilerEnable() {
        // True when the debug flag is set or the profiler.performance system property reads as 1.
        return HtcWrapHtcDebugFlag.Htc_DEBUG_flag
                || AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("profiler.performance", 0) == 1;
    }

    public static void writePerformanceLog(String itemName, final boolean inMark) {
        writePerformanceLog(itemName, inMark, null);
    }

    public static synchronized void writePerformanceLog(String itemName, final boolean inMark,
            String detailString) {
        // The static buffer is reused and emptied on every call instead of a new one being
        // allocated.
        StringBuffer sb = getLogMessageBuffer();
        sb.setLength(0);
        sb.append(FIRST_TAG);
        sb.append(inMark ? START_NUM_TAG : FINISH_NUM_TAG);
        sb.append(TYPE_TAG);
        sb.append(PACKAGE_TAG);
        sb.append(LEFT_SCOP);
        sb.append(itemName);
        sb.append(RIGHT_SCOP);
        sb.append(inMark ? START_TAG : FINISH_TAG);

        // Detail text follows the closing [Start] or [FINISH] tag with no separator; null or empty
        // detail adds nothing.
        if (!TextUtils.isEmpty(detailString)) {
            sb.append(detailString);
        }

        Log.v(AUTO_TEST_TAG, sb.toString());
    }

    private static StringBuffer getLogMessageBuffer() {
        if (mLogMessage == null) {
            // Starts with room for 50 characters and grows as needed.
            mLogMessage = new StringBuffer(MESSAGE_LENGTH);
        }
        return mLogMessage;
    }

    static final String AUTO_TEST_TAG = "AutoTest";
    private static final String FIRST_TAG = "[AutoProf]";
    private static final String START_TAG = "[Start]";
    private static final String FINISH_TAG = "[FINISH]";
    private static final String START_NUM_TAG = "(301)";
    private static final String FINISH_NUM_TAG = "(302)";
    private static final String TYPE_TAG = "[OTHER]";
    private static final char LEFT_SCOP = '[';
    private static final char RIGHT_SCOP = ']';
    private static final int MESSAGE_LENGTH = 50;
    private static final String PACKAGE_TAG = "[Dialer]";

    public static final String DIAL_OUT = "DIAL OUT";
    public static final String INPUT_10_NUMBER = "INPUT 10 NUMBER";
    public static final String MENU_RESPONSE_HW = "MENU RESPONSE HW";

    private static StringBuffer mLogMessage;

}
