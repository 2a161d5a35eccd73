/*
 * Stand-in for the vendor framework's debug-build flag. This is not a vendor debug build, so the
 * flag is off and the app's extra debug logging stays quiet.
 */
package com.htc.lib0.htcdebugflag;

public class HtcWrapHtcDebugFlag {

    public static final boolean Htc_DEBUG_flag = false;
}
