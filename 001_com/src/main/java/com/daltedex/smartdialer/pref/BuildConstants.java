/*
 * Two fixed build strings, a build number and a timestamp, kept as text.
 */
package com.daltedex.smartdialer.pref;

public class BuildConstants {
    public static final String BUILD_NUMBER = "20160328113443";
    public static final String BUILD_TIMESTAMP = "1459136083";
}
