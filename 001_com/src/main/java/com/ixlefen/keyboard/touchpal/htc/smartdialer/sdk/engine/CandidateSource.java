package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine;

/**
 * Supplies candidates by position on demand.
 */

public interface CandidateSource {

	/**
	 * Returns null once position is past the last candidate.
	 */
	Candidate getCandidate(int position);

}
