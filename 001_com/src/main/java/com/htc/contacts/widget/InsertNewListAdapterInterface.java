/*
 * Inner adapter contract for InsertNewListAdapter. It supplies the view for the extra top row and
 * handles clicks, long clicks and touches on it.
 */
package com.htc.contacts.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface InsertNewListAdapterInterface extends ListAdapter {
	public void onInsertViewClick(View v);
	public boolean onInsertViewLongClick(View v);
	public boolean onInsertViewTouch(View v, MotionEvent ev);
	public View getInsertView(View convertView, ViewGroup parent);
}
