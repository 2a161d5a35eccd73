/*
 * Holds fixed build identifiers that log tags and the service adapter report.
 */
package com.daltedex.smartdialer.dex.pref;

public class BuildConstants {

    public static final String BUILD_TIMESTAMP = "1459136083";
    public static final String BUILD_NUMBER = "20160328113443";
}
