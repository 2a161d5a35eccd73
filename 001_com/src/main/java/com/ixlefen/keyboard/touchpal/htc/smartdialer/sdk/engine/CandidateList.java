package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine;

import java.util.ArrayList;

/**
 * Cache of the candidates read from a candidate source.
 * The list only grows as needed.
 */
public class CandidateList {

	// all the candidates
	private ArrayList items = new ArrayList();

	// source of data
	CandidateSource source;

	public CandidateList(CandidateSource src) {
		source = src;
	}

	public int getSize() {
        return items.size();
	}

	/**
	 * Pulls candidates from the source up to position, stopping at the first null. Returns null
	 * when the source runs out before position.
	 */
	public Candidate getCandidate(int position) {
        int count = items.size();
        Candidate aCandidate;

        // if not there, read up the list
        if (position >= count) {
            for (int i = count; i <= position; i++) {
                aCandidate = source.getCandidate(i);
                if (aCandidate != null) {
                    // Adding at index i is the same as appending, since i starts at the current
                    // size and only grows by one.
                    items.add(i, aCandidate);
                }
                else {
                    break;
                }
            }
        }

        // if the source ran out before this position, return null
        aCandidate = position < items.size() ? (Candidate) items.get(position) : null;
        return aCandidate;
	}

	public void clear() {
		items.clear();
	}

} // CandidateList
