package com.htc.htcdialer.widget;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Locale;

/**
 * Formats phone numbers as they are typed, in the style of the current country.
 */
public class PhoneNumberFormatter {

    /** Adds a watcher to the text view that formats its number for the current country. */
    public static void setPhoneNumberFormattingTextWatcher(Context context, TextView textView) {
        textView.addTextChangedListener(new PhoneNumberFormattingTextWatcher(getCurrentCountryIso(context)));
    }

    /**
     * The upper-case ISO code of the country the phone is in: the network's, else the SIM's, else
     * the locale's.
     */
    public static String getCurrentCountryIso(Context context) {
        String iso = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            iso = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }
}
