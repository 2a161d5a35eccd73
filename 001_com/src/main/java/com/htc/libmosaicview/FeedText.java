/*
 * Wraps a TextView as a feed component. The view gets the condensed Roboto typeface when it is
 * built and again on clear. setText does not change the view at once: it posts the work to
 * FeedUiWorker, tagged with this component's page index, so the worker's policy decides when the
 * text appears. The posted task truncates the text to the grid's text limit and turns on link
 * movement for spannable text.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

class FeedText implements IFeedComponent 
{
	protected Context m_Context;
	protected TextView m_TextView;
	/**
	 * The value stays -1 until setPageIndex is called. It is handed to FeedUiWorker as the task's
	 * page index, which the execution policy checks.
	 */
	protected int m_nPageIndex = -1;
	
	public FeedText(Context context, TextView textview) {
		m_Context = context;
		m_TextView = textview;
		m_TextView.setTypeface(FontHelper.getRobotoCondFontface(m_Context));
	}
	
	public void setPageIndex(int nPageIndex) {
		m_nPageIndex = nPageIndex;
	}
	
	public void setFontFamily(CharSequence sefontFamily){
		if (sefontFamily == null || sefontFamily.length() == 0) {
			return;
		}
		
		// Only the exact value "sans-serif-light" changes the typeface. Any other non-empty value
		// leaves the current face unchanged.
		if ("sans-serif-light".equals(sefontFamily)){
			m_TextView.setTypeface(FontHelper.getRobotoLightFontface(m_Context));
		}
	}
	
	@Override
	public void clear() {
		m_TextView.setText("");
		m_TextView.setTypeface(FontHelper.getRobotoCondFontface(m_Context));
		// Dropping the movement method stops a reused view from keeping link handling left over
		// from earlier spannable text.
		m_TextView.setMovementMethod(null);
	}
	
	public void setText(final CharSequence text) {
		FeedUiWorker.get().post(new Runnable() {
			
			@Override
			public void run() {
				// setText never removes the movement method for plain text; only clear() does
				// that.
				if (text instanceof Spannable || text instanceof SpannableStringBuilder) {
					m_TextView.setMovementMethod(LinkMovementMethod.getInstance());
				}
				int nFeedTextLimit = FeedGridLayoutHelper.getFeedTextLimit();
				// For example, with a limit of 200, a 250-character text shows its first 200
				// characters. A null text goes straight to setText.
				if (text != null && text.length() > nFeedTextLimit) {
					m_TextView.setText(text.subSequence(0, nFeedTextLimit));
				}else {
					m_TextView.setText(text);
				}
			}
		}, m_nPageIndex, true, "setText");
	
	}
}
