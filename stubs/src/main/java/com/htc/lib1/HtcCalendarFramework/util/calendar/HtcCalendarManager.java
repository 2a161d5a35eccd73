/*
 * Stand-in for the vendor calendar library's manager, working on Android's calendar provider. An
 * event occurrence is addressed by the event's URI with the occurrence's "begin" and "end" times
 * as query parameters: generateEventUri builds it, and getEvent reads the event back from it,
 * taking the occurrence times from the URI where given, else the event's own start and end.
 */
package com.htc.lib1.HtcCalendarFramework.util.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;

public class HtcCalendarManager {

    private static final String PARAM_BEGIN = "begin";
    private static final String PARAM_END = "end";

    private final Context mContext;

    private HtcCalendarManager(Context context) {
        mContext = context;
    }

    /** A manager on the given context's calendar provider (it keeps no other state). */
    public static HtcCalendarManager getInstance(Context context) {
        return new HtcCalendarManager(context.getApplicationContext());
    }

    public Uri generateEventUri(long eventId, long begin, long end) {
        return ContentUris.withAppendedId(Events.CONTENT_URI, eventId).buildUpon()
                .appendQueryParameter(PARAM_BEGIN, String.valueOf(begin))
                .appendQueryParameter(PARAM_END, String.valueOf(end))
                .build();
    }

    /** The event occurrence the URI names, or null when there is no such event. */
    public EventInstance getEvent(Uri eventUri) {
        Uri uri = eventUri.buildUpon().clearQuery().build();
        Cursor c = mContext.getContentResolver().query(uri, new String[] {
                Events.TITLE, Events.EVENT_LOCATION, Events.DESCRIPTION, Events.DTSTART, Events.DTEND
        }, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            String begin = eventUri.getQueryParameter(PARAM_BEGIN);
            String end = eventUri.getQueryParameter(PARAM_END);
            return new EventInstance(c.getString(0), c.getString(1), c.getString(2),
                    begin != null ? Long.parseLong(begin) : c.getLong(3),
                    end != null ? Long.parseLong(end) : c.getLong(4));
        } finally {
            c.close();
        }
    }
}
