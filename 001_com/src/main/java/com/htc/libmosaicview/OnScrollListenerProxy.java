/*
 * Forwards list scroll events to every registered listener, in the order they were added, and
 * remembers the latest scroll state.
 */
package com.htc.libmosaicview;

import android.widget.AbsListView;

import java.util.ArrayList;

class OnScrollListenerProxy implements AbsListView.OnScrollListener {
	
	/**
	 * The last state passed to onScrollStateChanged; it stays 0 until the first change.
	 */
	private int m_nScrollState = 0 ;
	private ArrayList<AbsListView.OnScrollListener> m_Listeners ;

	public OnScrollListenerProxy() {
		m_Listeners = new ArrayList<AbsListView.OnScrollListener>();
	}
	
	@Override
	public void onScroll(AbsListView view, int nFirstVisibleItem,
			int nVisibleItemCount, int nTotalItemCount) {
		for (AbsListView.OnScrollListener listener : m_Listeners) {
			if (null != m_Listeners) {
				listener.onScroll(view, nFirstVisibleItem, nVisibleItemCount, nTotalItemCount);
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int nScrollState) {
		m_nScrollState = nScrollState ;
		
		for (AbsListView.OnScrollListener listener : m_Listeners) {
			if (null != m_Listeners) {
				listener.onScrollStateChanged(view, nScrollState);
			}
		}
	}


	public void addListener(AbsListView.OnScrollListener listener) {
		// Null listeners and listeners already registered are ignored, so each listener gets every
		// event only once.
		if(listener != null && !m_Listeners.contains(listener)) {
			m_Listeners.add(listener) ;
		}
	}

	public void removeListener(AbsListView.OnScrollListener listener) {
		if(listener != null && m_Listeners.contains(listener)) {
			m_Listeners.remove(listener) ;
		}
	}

	public int getScrollState() {
		return m_nScrollState ;
	}
	
	
}
