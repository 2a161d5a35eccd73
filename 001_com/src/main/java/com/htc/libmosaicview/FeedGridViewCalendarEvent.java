/*
 * Draws one event row: a time line and a title line inflated into a vertical LinearLayout. The
 * parent calendar view fills the row through setTitleText, setTimeText or setAsAllDay and
 * setTimeTextColor. It sizes the row from the line heights and the event margins, which are read
 * once at construction. On recycling both texts are cleared, while visibility is left to the
 * parent.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.libfeedframework.util.RecycleBin;

class FeedGridViewCalendarEvent extends LinearLayout implements RecycleBin.Recyclable {
	private final TextView m_TimeText;
	private final TextView m_TitleText;
	private int m_EventTopMargin;
	private int m_EventBottomMargin;

	public FeedGridViewCalendarEvent(Context context) {
		this(context, null);
	}

	public FeedGridViewCalendarEvent(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedGridViewCalendarEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this row makes text_title and text_time its children, so the layout must
		// provide both ids.
		inflater.inflate(R.layout.specific_feedgridview_eventview_event, this, true);
		setWillNotDraw(false);

		m_TitleText = (TextView) findViewById(R.id.text_title);
		// The title starts at two lines; the column subclasses change this later through
		// setTitleMaxLines.
		m_TitleText.setMaxLines(2);

		m_TimeText = (TextView) findViewById(R.id.text_time);
		// Black until setTimeTextColor applies the event's own color.
		m_TimeText.setTextColor(Color.BLACK);

		context.getResources();
		// The margins are cached, so later changes to the helper's values do not reach rows that
		// already exist.
		m_EventTopMargin = FeedGridLayoutHelper.getMarginEventTop();
		m_EventBottomMargin = FeedGridLayoutHelper.getMarginEventBottom();
	}

	public void setTitleText(CharSequence title) {
		if( m_TitleText != null ) {
			m_TitleText.setText(title);
		}
	}

	public void setTitleMaxLines(int nMaxLines) {
		if( m_TitleText != null ) {
			m_TitleText.setMaxLines(nMaxLines);
		}
	}

	public void setTimeText(CharSequence date) {
		if(m_TimeText != null) {
			m_TimeText.setText(date);
		}
	}

	public void setAsAllDay() {
		// The localized all-day string takes the place of the start time, and the time color set
		// before it still applies.
		String strAllDay = getResources().getString(R.string.calendar_all_day);
		setTimeText(strAllDay);
	}

	public void setTimeTextColor(int nColor) {
		if(m_TimeText != null) {
			m_TimeText.setTextColor(nColor);
		}
	}

	public int getTimeTextLineHeight() {
		return FeedGridLayoutHelper.getTextViewLineHeight(m_TimeText);
	}

	public int getTitleTextLineHeight() {
		return FeedGridLayoutHelper.getTextViewLineHeight(m_TitleText);
	}

	public int getTopMargin() {
		return m_EventTopMargin;
	}

	public int getBottomMargin() {
		return m_EventBottomMargin;
	}

	@Override
	public void onAddToBin(RecycleBin bin) {
		// Only the texts are cleared; the max line count and the time color stay until they are
		// set again.
		m_TitleText.setText("");
		m_TimeText.setText("");
	}

	@Override
	public void onRemoveFromBin(RecycleBin bin) {
	}
}
