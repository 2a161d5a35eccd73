/*
 * Renders a calendar feed card: a date header, up to three event rows and a footer with a like
 * icon, all inflated from a layout into this view. setDataInternal reads four parallel arrays from
 * the feed data and fills one event row per index through setEvent, while bindInternal sets the
 * content description and draws the header from the feed data's id, used as a millisecond
 * timestamp. onLayout stacks date, events and footer by setting margins from the children's
 * measured heights, so the children must be measured before layout. Recycling hides every event
 * row and clears the tag, pending image loads and the footer; a time-set change re-reads the date
 * format and redraws the header.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageDataImpl;
import com.htc.libfeedframework.util.Logger;
import com.htc.libfeedframework.util.RecycleBin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class FeedGridViewCalendar extends FeedGridViewBase {
	/**
	 * Holder for one event decoded from the parallel arrays; any field whose array is missing or
	 * too short keeps its Java default (null, 0, false).
	 */
	static class CalendarEvent {
		String strTitle;
		long lStartTime;
		int  nTitleColor;
		boolean bIsAllDay;
	}

	/**
	 * The title array decides how many events are read; the start time, color and all-day arrays
	 * are optional and may be shorter.
	 */
	public final static String KEY_TITLE_LIST = "key_calendar_event_title_list";
	private final static String KEY_START_TIME_LIST = "key_calendar_event_start_time_list";
	private final static String KEY_TITLE_COLOR_LIST = "key_calendar_event_title_color_list";
	private final static String KEY_IS_ALL_DAY_LIST = "key_calendar_event_is_all_day_list";

	private final static String LOG_TAG = FeedGridViewCalendar.class.getSimpleName();
	/**
	 * Matches the three event view ids bound in the constructor, and sizes m_EventViews.
	 */
	private final static int MAX_EVENT_COUNT = 3;

	protected static final int s_nLeftPadding = FeedGridLayoutHelper.getMarginMedium();
	protected static final int s_nTopPadding = FeedGridLayoutHelper.getMarginSmall();
	protected static final int s_nRightPadding = FeedGridLayoutHelper.getMarginSmall();
	protected static final int s_nBottomPadding = FeedGridLayoutHelper.getMarginMedium();

	protected TextView m_TextDate;
	protected LinearLayout m_EventContainer;
	/**
	 * Filled by the constructor from event_1 to event_3; every later loop over it assumes all
	 * three entries are non-null.
	 */
	protected FeedGridViewCalendarEvent m_EventViews[] = new FeedGridViewCalendarEvent[MAX_EVENT_COUNT];

	protected FeedViewFooterWithLike m_FooterTextView;
	protected FeedFooterLike m_FooterLike;
	// all the dimensions are in pixels
	protected Point m_ViewDimensions = new Point(0, 0); // dimension for whole view
	protected Point m_TextSectionDimension = new Point(0, 0); // dimension for text section
	protected Point m_ContentImageDimension = new Point(0, 0); // dimension for images in the article

    private List<CalendarEvent> m_EventList = new ArrayList<CalendarEvent>();

	public FeedGridViewCalendar(Context context) {
		this(context, null);
	}

	public FeedGridViewCalendar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedGridViewCalendar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Children must exist before the findViewById calls below, so any layout returned by
		// getLayoutByResourceID has to provide the same ids.
		inflater.inflate(getLayoutByResourceID(), this);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Resources res = context.getResources();
		setBackgroundColor(res.getColor(R.color.calendar_gridview_background));

		m_TextDate = (TextView) findViewById(R.id.text_date);
		m_EventContainer = (LinearLayout) findViewById(R.id.events);
		m_EventViews[0] = (FeedGridViewCalendarEvent) findViewById(R.id.event_1);
		m_EventViews[1] = (FeedGridViewCalendarEvent) findViewById(R.id.event_2);
		m_EventViews[2] = (FeedGridViewCalendarEvent) findViewById(R.id.event_3);
		m_FooterTextView = (FeedViewFooterWithLike) findViewById(R.id.feed_footer_like);

		// create like footer
		m_FooterLike = new FeedFooterLike(context, m_FooterTextView);

		// inject default footer text style
		int nFooterStyleId = FeedGridLayoutHelper.getFooterStyleId();
		// The like footer wraps m_FooterTextView, so it can only be created after that view has
		// been looked up.
		m_FooterLike.setFooterTextStyle(context, nFooterStyleId);
	}

	protected FeedGridViewCalendarEvent[] getEventViews() {
		return m_EventViews;
	}

	protected int getLayoutByResourceID() {
		return R.layout.specific_feedgridview_eventview;
	}

	private void setDate(long lTimestamp) {
		// Calendar.getInstance uses the device's default time zone and locale, so the header
		// follows the device settings.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(lTimestamp);

		if(m_TextDate != null) {
			m_TextDate.setText(formatDateString(calendar, FeedGridLayoutHelper.getDateFormat()));
		}
	}

	// Bolds the day-of-month ('d') part of the pattern; when bolded, the result is upper-cased.
	public static CharSequence formatDateString(Calendar calendar, String dateString) {
		CharSequence text = null;
		// start is the first 'd' and end is one past the last, so the span covers the whole day
		// run; for "EEE, MMM dd" the span covers the characters "dd".
		int start = dateString.indexOf('d');
		int end = dateString.lastIndexOf('d') + 1;

		if(start == -1) { // not found, no need to bold
			// No day field in the pattern: it is formatted as-is, with no span and no
			// upper-casing.
			return DateFormat.format(dateString, calendar);
		}

		String pattern = dateString;
		SpannableString bolded = new SpannableString(pattern);
		StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
		bolded.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		// Formatting a Spanned pattern keeps the span, so its new bounds after field expansion can
		// be read back below.
		text = DateFormat.format(bolded, calendar);

		if(text instanceof Spanned) {
			start = ((Spanned)text).getSpanStart(bss);
			end = ((Spanned)text).getSpanEnd(bss);
			if(start == -1 || end == -1) {
				// span not kept in the formatted text, leave it as is
			} else {
				// toString drops all spans, so the bold span is reapplied to the upper-cased copy
				// at the bounds read from the formatted text.
				SpannableString upper = new SpannableString(text.toString().toUpperCase());
				text = upper;
				upper.setSpan(bss, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}

		return text;
	}

	private static String getFormatedTimeString(Context context) {
		boolean bIs24h = DateFormat.is24HourFormat(context);
		// "k" gives hours 1 to 24 and "h" gives 1 to 12 with an AM/PM marker, so 14:05 prints as
		// "14:05" or "2:05 PM".
		return bIs24h? "k:mm" : "h:mm aa";
	}

	private void setEvent(int nIndex, String strTitle, int nColor, long lStart, boolean bAllDay) {
		// Indices outside the three rows are skipped silently, so a fourth event in the feed data
		// never shows.
		if( nIndex < m_EventViews.length && nIndex >= 0){
			FeedGridViewCalendarEvent event = m_EventViews[nIndex];
			event.setTimeTextColor(nColor);
			event.setTitleText(strTitle);

			if(bAllDay) {
				event.setAsAllDay();
			}else {
				Date startDate = new Date(lStart);
				// The pattern is rebuilt on every call, so a change to the 24-hour setting applies
				// to the next data set.
				SimpleDateFormat shortDf = new SimpleDateFormat(getFormatedTimeString(getContext()));
				String strStartTime = shortDf.format(startDate);

				if(strStartTime == null) {
					Logger.w(LOG_TAG, "Time is null");
					return;
				}
				event.setTimeText(strStartTime);
			}

			// setEvent only ever makes rows visible; rows left over from earlier data are hidden
			// only by onAddToBin.
			event.setVisibility(View.VISIBLE);
		}
	}

	protected int getVisibleEventViewCount() {
		int nVisibleEventCount = 0;
		FeedGridViewCalendarEvent[] eventViews = m_EventViews;
		// Counts rows turned visible by setEvent; subclasses use it as the number of events to
		// fit.
		for( FeedGridViewCalendarEvent e : eventViews ) {
			if(e.getVisibility() == View.VISIBLE) {
				nVisibleEventCount++;
			}
		}
		return nVisibleEventCount;
	}

	protected void setVisibleEventViewCount(int nEventCount) {
		int nVisibleEventCount = 0;
		FeedGridViewCalendarEvent[] eventViews = m_EventViews;
		for( FeedGridViewCalendarEvent e : eventViews ) {
			// The first nEventCount rows become visible and the rest GONE; for 2, rows 0 and 1
			// show and row 2 is gone, and zero or less hides all.
			if( nVisibleEventCount < nEventCount ){
				e.setVisibility(View.VISIBLE);
				++nVisibleEventCount;
			} else {
				e.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAddToBin(RecycleBin bin) {
		// Hiding all rows here is what keeps rows that the next data set does not fill from
		// showing stale events.
		super.onAddToBin(bin);
		for(FeedGridViewCalendarEvent event : m_EventViews) {
			event.setVisibility(View.GONE);
		}
		// clear previous data to keep it from drawBackground when recycled...
		asView().setTag(FeedGridLayoutHelper.FEED_DATA_KEY, null);

		// cancel all calling load image tasks
		FeedImageLoader.cancelTasksOf(getImageHolder(), true);
		m_FooterLike.clear();

		setContentDescription(null);
	}

	@Override
	public void onRemoveFromBin(RecycleBin bin) {
		super.onRemoveFromBin(bin);
	}

	@Override
	public void setDimensions(int nCellSpanX, int nCellSpanY, int nPageIndex) {
	}

	@Override
	protected void setDataInternal(FeedData feedData) {
		super.setDataInternal(feedData);

		// Footer text and color are reset on every data set, before any events are read.
		m_FooterLike.setFooterText(m_FeedData.getText("key-text-footer", null));
		m_FooterLike.setFooterTextColor(FeedGridLayoutHelper.getLightPrimaryFontColor());

		// A null title array leaves m_EventList and the event rows untouched from before.
		String strTitleList[] = m_FeedData.getStringArray(KEY_TITLE_LIST);
		if(strTitleList != null) {
			long lStartTimeList[] = m_FeedData.getLongArray(KEY_START_TIME_LIST);
			int  nTitleColorList[] = m_FeedData.getIntArray(KEY_TITLE_COLOR_LIST);
			boolean bIsAllDayList[] = m_FeedData.getBooleanArray(KEY_IS_ALL_DAY_LIST);

			m_EventList.clear();
			// Each missing companion value falls back to a default: start time 0, color 0 and not
			// all-day.
			for(int i = 0; i < strTitleList.length; i++) {
				CalendarEvent e = new CalendarEvent();
				if((strTitleList != null) && (i < strTitleList.length)) {
					e.strTitle = strTitleList[i];
				}
				if((lStartTimeList != null) && (i < lStartTimeList.length)) {
					e.lStartTime = lStartTimeList[i];
				}
				if((nTitleColorList != null) && (i < nTitleColorList.length)) {
					e.nTitleColor = nTitleColorList[i];
				}
				if((bIsAllDayList != null) && (i < bIsAllDayList.length)) {
					e.bIsAllDay = bIsAllDayList[i];
				}
				m_EventList.add(e);
				// Events past the third are still added to m_EventList, but setEvent ignores their
				// index.
				setEvent(i, e.strTitle, e.nTitleColor, e.lStartTime, e.bIsAllDay);
			}
		}
	}

	@Override
	protected boolean registerTimeSetReceiver() {
		return true;
	}

	@Override
	protected void bindInternal(FeedData feedData) {
		super.bindInternal(feedData);
		setContentDescription(feedData.getText("key-text-primary", null));
		// The feed data's id is passed on as the millisecond timestamp for the header date.
		setDate(feedData.getId());
	}

	@Override
	public boolean hasImageArea(int area) {
		boolean hasImageArea = super.hasImageArea(area);
		// Area 200 is accepted as well as the base areas; images loaded for it become the footer
		// icon below.
		return hasImageArea || (200 == area);
	}

	@Override
	public Point getAreaDimensions(int area) {
		return m_ContentImageDimension;
	}

	@Override
	public void onImageLoadFailed(int area, FeedImageDataImpl imageData) {

		// A failure is recorded only while the view is not recycled and its current data still
		// holds the image, so loads left over from an earlier binding are ignored.
		if ( !m_bRecycled && FeedGridLayoutHelper.containsImage( m_FeedData, imageData.getData() ) ) {
			m_FailedAreas.addIfAbsent(area);
		}
	}

	@Override
	protected void setImageInternal(final int area, final Bitmap bitmap, final Rect faceRect, final FeedImageDataImpl imageData) {
		super.setImageInternal(area, bitmap, faceRect, imageData);
		// The base class handles the image first; area 200 is then also routed to the footer icon,
		// just as in the Drawable overload below.
		if (200 == area) {
			m_FooterLike.setFooterIcon(bitmap);
		}
	}

	@Override
	protected void setImageInternal(final int area, final Drawable drawable, final Rect faceRect, final FeedImageDataImpl imageData) {
		super.setImageInternal(area, drawable, faceRect, imageData);
		if (200 == area) {
			m_FooterLike.setFooterIcon(drawable);
		}
	}

	@Override
	public int getDimensionHeight() {
		// Stays 0 here; the one-column subclass sets it in onMeasure.
		return m_ViewDimensions.y;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName()+"@"+Integer.toHexString(this.hashCode());
	}

	@Override
	public boolean alignHeightLevel(float fRatio) {
		// The height level is fixed here; the one-column subclass overrides both this and
		// getHeightLevel.
		return false;
	}

	@Override
	public float getHeightLevel() {
		return 0;
	}

	@Override
	protected boolean shouldShowPromoteBanner() {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The casts require the three children to sit directly in a FrameLayout parent.
		FrameLayout.LayoutParams textDateLp = (FrameLayout.LayoutParams) m_TextDate.getLayoutParams();
		FrameLayout.LayoutParams eventContainerLp = (FrameLayout.LayoutParams) m_EventContainer.getLayoutParams();
		FrameLayout.LayoutParams footerViewLp = (FrameLayout.LayoutParams) m_FooterTextView.getLayoutParams();

		int textDateH = m_TextDate.getMeasuredHeight();
		int eventContainerH = m_EventContainer.getMeasuredHeight();

		textDateLp.leftMargin = s_nLeftPadding;
		textDateLp.topMargin = s_nTopPadding;
		textDateLp.rightMargin = s_nRightPadding;

		eventContainerLp.leftMargin = s_nLeftPadding;
		// Events start right below the date; with a top padding of 8 and a date height of 40, the
		// events' top margin is 48.
		eventContainerLp.topMargin = s_nTopPadding + textDateH;
		eventContainerLp.rightMargin = s_nRightPadding;

		footerViewLp.leftMargin = s_nLeftPadding;
		// The footer sits directly below the measured event container, not at the bottom of the
		// view.
		footerViewLp.topMargin = eventContainerLp.topMargin + eventContainerH;
		footerViewLp.rightMargin = s_nRightPadding;
		footerViewLp.bottomMargin = s_nBottomPadding;

		// The margins must be set before super.onLayout, which positions the children from them.
		super.onLayout(changed, left, top, right, bottom);
	}

    @Override
    protected void onTimeSetChanged() {
        // The format is refreshed first because setDate reads it through getDateFormat.
        FeedGridLayoutHelper.setupDateFormat(getContext());
        if (m_FeedData != null) {
            setDate(m_FeedData.getId());
        }
    }
}
