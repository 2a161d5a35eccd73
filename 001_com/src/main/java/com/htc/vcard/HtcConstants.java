package com.htc.vcard;

import android.net.Uri;

public class HtcConstants
{
    /**
     * Column name of the phone type in the call log
     */
    public static String CALL_LOG_PHONE_TYPE = "phone_type";
    public static Uri PHONE_EQUALS_URI = Uri.parse("content://com.android.contacts/data/phones/lookup_number_equal");

    // The limit of operations per one applyBatch-call
    public static final int ALL_OPERATION_LIMIT = 450;
    // The limit of Calllog operations per one applyBatch-call
    public static final int CALLLOG_OPERATION_COUNT = 100;
    // The limit of contact operations per one applyBatch-call
    public static final int CONTACT_OPERATION_COUNT = 20;

}
