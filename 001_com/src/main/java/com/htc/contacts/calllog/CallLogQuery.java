package com.htc.contacts.calllog;

import android.provider.CallLog.Calls;

/** The columns of a call-log list query (the visual-voicemail call log's). */
final class CallLogQuery {
    public static final String[] _PROJECTION = new String[] {
        Calls._ID, Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.COUNTRY_ISO,
        Calls.VOICEMAIL_URI, Calls.GEOCODED_LOCATION, Calls.CACHED_NAME, Calls.CACHED_NUMBER_TYPE,
        Calls.CACHED_NUMBER_LABEL, Calls.CACHED_LOOKUP_URI, Calls.CACHED_MATCHED_NUMBER,
        Calls.CACHED_NORMALIZED_NUMBER, Calls.CACHED_FORMATTED_NUMBER, Calls.IS_READ,
        Calls.NUMBER_PRESENTATION, Calls.FEATURES, Calls.TRANSCRIPTION,
    };

    private CallLogQuery() {
    }
}
