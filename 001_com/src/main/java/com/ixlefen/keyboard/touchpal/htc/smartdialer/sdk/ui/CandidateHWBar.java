/*
 * Shows handwriting recognition candidates in a bar. When the engine reports a new state, the bar
 * drops its cached list, keeps the new result set, shows or hides itself and redoes its layout. It
 * hands candidates out by index from that result set to its own CandidateList and to
 * CandidateSelectionHandler, which commits the chosen text.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.Candidate;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.CandidateList;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.CandidateResults;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.CandidateSource;
import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.StateListener;

public class CandidateHWBar extends CandidateBarView
		implements CandidateSource, StateListener {

	private CandidateResults candidateSet;

	public CandidateHWBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both the list and the selection handler receive this bar, so they read candidates back
		// through getCandidate.
		candidates = new CandidateList(this);
		listener = new CandidateSelectionHandler(this);
	}

	@Override
	public Candidate getCandidate(int index) {
		// Returns null until the first onStateChanged supplies a result set.
		return candidateSet != null ? candidateSet.getCandidate(index) : null;
	}

	@Override
	public void onStateChanged(boolean visible, CandidateResults resultSet,
			boolean incremental) {
		candidates.clear();
		this.candidateSet = resultSet;
		setVisibility(visible ? View.VISIBLE : View.GONE);
		updateLayout(incremental);
	}
}
