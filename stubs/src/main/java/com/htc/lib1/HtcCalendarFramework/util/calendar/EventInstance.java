/*
 * Stand-in for the vendor calendar library's event occurrence: title, place, description and the
 * occurrence's begin and end times in milliseconds.
 */
package com.htc.lib1.HtcCalendarFramework.util.calendar;

public class EventInstance {

    private final String mTitle;
    private final String mLocation;
    private final String mDescription;
    private final long mBegin;
    private final long mEnd;

    EventInstance(String title, String location, String description, long begin, long end) {
        mTitle = title;
        mLocation = location;
        mDescription = description;
        mBegin = begin;
        mEnd = end;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getBegin() {
        return mBegin;
    }

    public long getEnd() {
        return mEnd;
    }
}
