/*
 * Draws a one-column calendar card whose height is its width times a height level. After data is
 * set, it drops events from the end until the estimated minimum height fits an orientation cap,
 * then snaps the level to one of a few fixed steps. alignHeightLevel only ever raises the level.
 * onMeasure turns the level into pixels and, through calEventLines, shares any spare height among
 * the visible titles as extra lines.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.htc.libfeedframework.FeedData;

class FeedGridViewCalendar_OneColumn extends FeedGridViewCalendar {
	/**
	 * Ratio of height to width; it stays 0, giving a zero-height card, until data with at least
	 * one visible event is set.
	 */
	protected float m_fHeightLevel = 0;

	private boolean m_bEventsChanged = false;

	public FeedGridViewCalendar_OneColumn(Context context) {
		super(context);
		// Preset width; onMeasure overwrites it with the measured width.
		m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(1);
	}

	@Override
	protected void setDataInternal(FeedData feedData) {
		super.setDataInternal(feedData);
		m_bEventsChanged = true;

		int maxEventCount = getVisibleEventViewCount();

		if (maxEventCount > 0) {
			float fMaxHeightLevel;
			float fMinHeightLevel = 0.f;

			if( FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				fMaxHeightLevel = 1.76f;
			} else {
				fMaxHeightLevel = 1.23f;
			}

			// The first pass tests every row, and each later pass drops one; in portrait, 3 events
			// at 1.9 exceed 1.76, so 2 events at 1.5 are tried and fit. At zero events the minimum
			// is 0, which always fits and ends the loop.
			while(maxEventCount > 0) {
				// after the first round, drop one event per round until the minimum height fits
				if(fMinHeightLevel != 0) {
					maxEventCount--;
				}

				fMinHeightLevel = getMinHeightLevel(maxEventCount);

				if(fMinHeightLevel <= fMaxHeightLevel ){
					break;
				}
			}

			// Rows past the count that fits are set GONE, so the visible rows are always the first
			// ones.
			setVisibleEventViewCount(maxEventCount);

			// snap to the smallest supported height level that holds the content
			if( FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				// The level rounds up to the next step; in portrait, a minimum of 1.2 becomes
				// 1.42, and anything above 1.42 takes the 1.76 cap.
				if( fMinHeightLevel <= 1.07f) {
					m_fHeightLevel = 1.07f;
				}else if (fMinHeightLevel <= 1.42f) {
					m_fHeightLevel = 1.42f;
				}else {
					m_fHeightLevel = fMaxHeightLevel;
				}
			} else { //Landscape
				if( fMinHeightLevel <= 0.61f) {
					m_fHeightLevel = 0.61f;
				}else if (fMinHeightLevel <= 0.99f) {
					m_fHeightLevel = 0.99f;
				}else {
					m_fHeightLevel = fMaxHeightLevel;
				}
			}
		}
	}

	@Override
	public boolean alignHeightLevel(float fRatio) {
		final float hl0 = fRatio;
		boolean bChanged = false;
		// only grow to a larger, non-zero level
		if (hl0 != 0f &&
			!(hl0 <= m_fHeightLevel) ) {
			// Returns true only when the level grew to a larger non-zero value; a zero or smaller
			// ratio leaves it unchanged.
			m_fHeightLevel = hl0;
			bChanged = true;
		}
		return bChanged;
	}

	@Override
	public float getHeightLevel() {
		return m_fHeightLevel;
	}

	private float getMinHeightLevel(int nEventCount) {
		float fHeightLevel = 0;

		if( nEventCount <= 0) {
			// No events means no height needs to be reserved.
			fHeightLevel = 0;
		}
		else {
			// return min height level percentage
			final FeedGridViewCalendarEvent event = getEventViews()[0];

			int nLineHeightDate = FeedGridLayoutHelper.getTextViewLineHeight(m_TextDate);
			int nLinesDate = FeedGridLayoutHelper.getApproxLineCount(m_TextDate.getText(), 1, m_TextDate);

			final float nMinHeight = s_nTopPadding + nLineHeightDate * nLinesDate +
					FeedGridLayoutHelper.getMarginMedium()+
					s_nBottomPadding +
					( event.getTopMargin() +
					event.getBottomMargin() +
					event.getTimeTextLineHeight() +
					event.getTitleTextLineHeight()) * nEventCount +
					FeedGridLayoutHelper.getFeedViewFooterHeight();
			// Dividing by the one-column width gives the level; a 320 px minimum on a 400 px width
			// gives 0.8.
			fHeightLevel = nMinHeight / FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(1);
		}

		return fHeightLevel;
	}

	private void calEventLines(int nHeight) {
		FeedGridViewCalendarEvent[] eventViews = getEventViews();

		int nRemainingHeight = nHeight;
		int nVisibleEventCount = getVisibleEventViewCount();

		if( nVisibleEventCount > 0) {
			for(FeedGridViewCalendarEvent e : eventViews) {
				if( e.getVisibility() == View.VISIBLE) {
					// What is left after each visible row's margins and single lines is the spare
					// height available for extra title lines.
					nRemainingHeight -= e.getTopMargin() +
										e.getBottomMargin() +
										e.getTimeTextLineHeight() +
										e.getTitleTextLineHeight();
				}
			}

			int nLineHeight = eventViews[0].getTitleTextLineHeight();
			// A zero line height would divide by zero below, so the titles keep their current line
			// counts.
			if(nLineHeight == 0) {
				return;
			}

			// With 130 px spare and a 20 px line there are 6 extra lines, so 3 events get 2 each;
			// with 7 lines the first row gets one more. A negative spare height is clamped, so
			// each row keeps a single line.
			int nTotalExtraLines = nRemainingHeight/nLineHeight;
			int nExtraLinesPerEvent = nTotalExtraLines/nVisibleEventCount;
			if( nExtraLinesPerEvent < 0 ) {
				nExtraLinesPerEvent = 0;
			}
			int nRemainingLines = nTotalExtraLines%nVisibleEventCount;
			if( nRemainingLines < 0 ) {
				nRemainingLines = 0;
			}

			for(int i = 0; i < nVisibleEventCount; i++) {
				// Indexing from 0 relies on the visible rows being the first ones, as
				// setVisibleEventViewCount arranges.
				FeedGridViewCalendarEvent e = eventViews[i];
				int nLines = 1 + nExtraLinesPerEvent;
				if(nRemainingLines > 0 ) {
					nLines++;
					nRemainingLines--;
				}
				e.setTitleMaxLines(nLines);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);

		int nWidth = MeasureSpec.getSize(widthMeasureSpec);
		m_ViewDimensions.x = nWidth;
		// The height follows from the level; a 400 px width at level 1.42 gives 568 px.
		m_ViewDimensions.y = Math.round(m_ViewDimensions.x * m_fHeightLevel);

		m_TextSectionDimension.x = m_ViewDimensions.x - s_nLeftPadding - s_nRightPadding ;
		m_TextSectionDimension.y = m_ViewDimensions.y -
				FeedGridLayoutHelper.getFeedViewFooterHeight() -
				s_nTopPadding -
				s_nBottomPadding;

		m_TextDate.measure(MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.UNSPECIFIED));

		// The date is measured with an unspecified height, so its real height is taken from the
		// space left for the events.
		m_TextSectionDimension.y -= m_TextDate.getMeasuredHeight();

		// The events and footer are remeasured, and the title lines reassigned, only when new data
		// was set or the container's size differs from the space it now has.
		if ( m_bEventsChanged ||
			 m_EventContainer.getMeasuredWidth() != m_TextSectionDimension.x ||
			 m_EventContainer.getMeasuredHeight() != m_TextSectionDimension.y) {
			m_bEventsChanged = false;

			calEventLines(m_TextSectionDimension.y);

			m_EventContainer.measure(MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x,MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y,MeasureSpec.EXACTLY));
			m_FooterTextView.measure(MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(FeedGridLayoutHelper.getFeedViewFooterHeight(), MeasureSpec.EXACTLY));
		}

		// resolveSize lets the parent's measure spec limit the computed width and height.
		setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec),
				resolveSize(m_ViewDimensions.y, heightMeasureSpec));
	}
}
