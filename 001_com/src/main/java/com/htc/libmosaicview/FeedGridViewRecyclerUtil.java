/*
 * Moves the child views of grid items into a bin when the grid scraps an item, and hands them back
 * by class on request. Each instance owns its bin, so views must be fetched from the same listener
 * they were recycled into.
 */
package com.htc.libmosaicview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.htc.libfeedframework.util.RecycleBin;

class FeedGridViewRecyclerUtil implements AbsListView.RecyclerListener {

	/**
	 * The RecyclerListener which will be called when a View is moved to scrap heap. When
	 * using this RecyclerListener, caller must use {@link #getFromRecycleBin(Class)} or
	 * GridView won't reuse the view when its off the screen.
	 * @param view
	 */
	@Override
	public void onMovedToScrapHeap(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup)view;
			int count = viewGroup.getChildCount();
			for (int i=0; i<count; i++) {
				View v = viewGroup.getChildAt(i);
				addToRecycleBin(v);
			}
			// Removing all children after binning them frees each one for use under a new parent.
			viewGroup.removeAllViews();
		}
	}


	private RecycleBin m_RecycleBin = new RecycleBin();

	public void addToRecycleBin(Object view) {
		if (m_RecycleBin != null) {
			if (!m_RecycleBin.add(view) && view instanceof RecycleBin.Recyclable) {
				((RecycleBin.Recyclable)view).onAddToBin(m_RecycleBin);
			}
		}
	}

	public <Type> Type getFromRecycleBin(Class<Type> clazz) {
		// Returns whatever the bin removes for the class, or null when there is no bin.
		return m_RecycleBin != null ? m_RecycleBin.remove(clazz) : null;
	}
}
