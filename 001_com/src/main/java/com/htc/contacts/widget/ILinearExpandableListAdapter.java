/*
 * A list adapter that can show only some of its entries, and that supplies a toggle view placed
 * after them with click, long-click and touch callbacks.
 */
package com.htc.contacts.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface ILinearExpandableListAdapter extends ListAdapter {

    /**
     * Equal to Integer.MAX_VALUE, so no int entry count can exceed it.
     */
    public static final int SHOW_ALL = Integer.MAX_VALUE;

    public int getMaxShowingEntries();

    public boolean isToggleViewAvailable(); // if we provide this index has sub view to hide , we could set how many sub view should be hidden at beginning

    public View getToggleView(View contentView, ViewGroup parent); // implements this method to show your design at the end of the list if you set isToggleViewAvailable return enabled

    public void onToggleViewClick(View view);

    public boolean onToggleViewLongClick(View view);

    public boolean onToggleViewTouch(View view, MotionEvent event);

}
