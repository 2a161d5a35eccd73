/*
 * Draws a two-column calendar card that resets every event title to at most two lines on each bind
 * and returns true from forceMeasure. It keeps the base card's layout and all three event rows.
 */
package com.htc.libmosaicview;

import android.content.Context;

import com.htc.libfeedframework.FeedData;

class FeedGridViewCalendar_TwoColumn extends FeedGridViewCalendar {
	private static final int CALENDAR_2COL_MAX_TITLE_LINES = 2;
	private static final int CALENDAR_2COL_MAX_EVENT_COUNT = 3;

	public FeedGridViewCalendar_TwoColumn(Context context) {
		super(context);
	}

	@Override
	protected void bindInternal(FeedData feedData) {
		super.bindInternal(feedData);

		FeedGridViewCalendarEvent[] eventViews = getEventViews();
		for(FeedGridViewCalendarEvent e : eventViews) {
			e.setTitleMaxLines(CALENDAR_2COL_MAX_TITLE_LINES);
		}
	}

	@Override
	protected boolean forceMeasure() {
		return true;
	}
}
