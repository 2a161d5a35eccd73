package com.htc.contacts.util;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for typing a phone number: digits, the dial-pad symbols and the separators a
 * written number carries; every other key is dropped.
 */
public class PhoneNumberDialerKeyListener extends NumberKeyListener {

    public static final char[] CHARACTERS = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*', '+', ',', ';', '-', ' ',
            '(', ')', '/', '.'
    };

    private static PhoneNumberDialerKeyListener sInstance;

    public static PhoneNumberDialerKeyListener getInstance() {
        if (sInstance == null) {
            sInstance = new PhoneNumberDialerKeyListener();
        }
        return sInstance;
    }

    @Override
    protected char[] getAcceptedChars() {
        return CHARACTERS;
    }

    @Override
    public int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
