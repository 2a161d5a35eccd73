package com.htc.contacts.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The operator's limits on the recipients of one SMS or MMS, as the customization gives them
 * (kept in the "com.htc.contacts.customizationBySIM" preferences); no limit when none is given.
 */
public class MessageUtil {
    private static final String PREFERENCES = "com.htc.contacts.customizationBySIM";
    private static final String SMS_KEY = "SMS_Max_Recipient_Number";

    private static int sMaxSMSRecipientNumber = -1;
    private static int sMaxMMSRecipientNumber = -1;

    public static void setMaxSMSRecipientNumber(int number) {
        sMaxSMSRecipientNumber = number;
    }

    public static void setMaxMMSRecipientNumber(int number) {
        sMaxMMSRecipientNumber = number;
    }

    public static int getMaxSMSRecipientNumber(Context context) {
        if (sMaxSMSRecipientNumber > 0) {
            return sMaxSMSRecipientNumber;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getInt(SMS_KEY, Integer.MAX_VALUE);
    }
}
