/*
 * The AT&T address book's account types, whose sync the contacts screens leave alone (the dialer
 * excludes the same type).
 */
package com.htc.contacts.util;

public class ATTAccountUtils {
    private static final String[] ATT_ACCOUNT_TYPES = { "com.att.aab" };

    public static String[] obtainATTAccountTypeArray() {
        return ATT_ACCOUNT_TYPES.clone();
    }
}
