/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.htcjavaflag;

/** Build flags; debug output is off in this build. */
public class HtcBuildFlag {
    public static final boolean Htc_DEBUG_flag = false;
}
