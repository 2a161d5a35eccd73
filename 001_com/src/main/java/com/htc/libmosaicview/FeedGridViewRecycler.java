/*
 * Collects the child views of grid items into one bin shared by every instance as the items scroll
 * off screen. Later code can take a view of a given class back out instead of building a new one.
 */
package com.htc.libmosaicview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.htc.libfeedframework.util.RecycleBin;

class FeedGridViewRecycler implements AbsListView.RecyclerListener {

	/**
	 * The RecyclerListener which will be called when a View is moved to scrap heap. When
	 * using this RecyclerListener, caller must use {@link #getFromRecycleBin(java.lang.Class)} or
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
			// Children are detached after being binned, so each one can be added to a different
			// parent when it is reused.
			viewGroup.removeAllViews();
		}
	}


	/**
	 * Static, so all listeners and callers share one pool.
	 */
	private static RecycleBin m_RecycleBin = new RecycleBin();

	public static void addToRecycleBin(Object view) {
		if (m_RecycleBin != null) {
			// onAddToBin is called here only when add returns false and the view implements
			// Recyclable.
			if (!m_RecycleBin.add(view) && view instanceof RecycleBin.Recyclable) {
				((RecycleBin.Recyclable)view).onAddToBin(m_RecycleBin);
			}
		}
	}

	public static <Type> Type getFromRecycleBin(Class<Type> clazz) {
		return m_RecycleBin != null ? m_RecycleBin.remove(clazz) : null;
	}
}
