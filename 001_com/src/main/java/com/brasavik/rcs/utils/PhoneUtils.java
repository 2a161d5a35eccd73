package com.brasavik.rcs.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Phone numbers in RCS addresses: takes the number out of a tel: or sip: URI and compares
 * numbers.
 */
public class PhoneUtils {

    /**
     * Returns the number of "tel:+123", "sip:+123@domain;user=phone" or "<sip:...>" as "+123",
     * separators removed; a plain number comes back without separators.
     */
    public static String extractNumberFromUri(String uri) {
        if (uri == null) {
            return null;
        }
        String number = uri.trim();
        int start = number.indexOf('<');
        if (start >= 0 && number.indexOf('>', start) > start) {
            number = number.substring(start + 1, number.indexOf('>', start));
        }
        int colon = number.indexOf(':');
        if (colon >= 0) {
            number = number.substring(colon + 1);
        }
        int end = TextUtils.indexOf(number, '@');
        if (end < 0) {
            end = TextUtils.indexOf(number, ';');
        }
        if (end >= 0) {
            number = number.substring(0, end);
        }
        return PhoneNumberUtils.stripSeparators(number);
    }

    /**
     * Compares two numbers: strictly, the digits must be the same; loosely, the platform's caller-ID
     * match decides (a national and an international form of one number match).
     */
    public static boolean compare(String number1, String number2, boolean strict) {
        if (number1 == null || number2 == null) {
            return false;
        }
        if (strict) {
            return extractNumberFromUri(number1).equals(extractNumberFromUri(number2));
        }
        return PhoneNumberUtils.compare(number1, number2);
    }
}
