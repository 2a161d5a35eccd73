/*
 * Extends the platform CallLog.Calls columns with extra column names, the calls table name, a
 * photo-joined content URI and bearer codes, so callers reach both sets through one class.
 */
package com.htc.contactslib.provider;

import android.net.Uri;
import android.provider.CallLog;

public class ExtCallLog {

    public static class Calls extends CallLog.Calls{

        public static final String CNAME = "cname";
        public static final String CITY_ID = "city_id";
	    public static final String RAW_CONTACT_ID = "raw_contact_id";
        public static final String TABLE_NAME = "calls";
        public static final String CALL_TYPE = "callType";
        public static final Uri CONTENT_URI_WITH_PHOTO = Uri.parse("content://call_log/calls_photo");

        /**
         * Bearer codes run from 0 to 3, and 0 means none specified.
         */
        public static final int BEARER_NO_SPECIFIED = 0;
        public static final int BEARER_VOICE = 1;
        public static final int BEARER_VIDEO = 2;
        public static final int BEARER_HD_VOICE = 3;
    }
}
