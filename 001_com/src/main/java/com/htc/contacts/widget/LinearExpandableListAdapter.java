/*
 * Wraps an ILinearExpandableListAdapter so a list shows at most the number of entries it reports
 * as its maximum, plus one optional trailing toggle row. Positions below that maximum go straight
 * to the wrapped adapter, and the position equal to it is served as the toggle when the wrapped
 * adapter says one is available. Wrapped view types are renumbered from zero in the order first
 * seen, and the toggle takes the next free number the first time it is asked for. Change events
 * from the wrapped adapter are relayed by an observer that the constructor registers and close
 * removes.
 */
package com.htc.contacts.widget;

import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;

public class LinearExpandableListAdapter extends BaseAdapter implements IWrapperAdapter , View.OnClickListener, View.OnLongClickListener, View.OnTouchListener{
	private static final String TAG = LinearExpandableListAdapter.class.getName();

	/**
	 * Since this is a linear expandable list, each data item of the wrapped adapter can be assigned to only one view type.
	 * So here we keep track of the view type (which are defined by the data adapters) and map it e.g.:
	 * view type from adapter 1 --> view type 0
	 * view type from adapter 2 --> view type 1
	 * ..
	 */
	protected HashMap<Integer, Integer> mAdaptersViewTypeMap = new HashMap<Integer, Integer>();

	/**
	 * Holds the view type of the toggle "button"
	 */
	protected int mToggleViewType = -1;

	/**
	 * Holds the total number of supported internal view types (not the ones e.g. in the adapters, but the ones returned by getViewTypeCount() )
	 */
	protected int mInternalViewTypeCount = 0;

	protected ILinearExpandableListAdapter mAdapter;

	/**
	 * Relays the wrapped adapter's change and invalidation events to this adapter's own observers,
	 * so a list bound to this wrapper refreshes when the wrapped data changes.
	 */
	protected DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};
 
	/**
	 * The relay observer is registered at once, so the wrapped adapter must not be null; it stays
	 * registered until close is called.
	 */
	public LinearExpandableListAdapter(ILinearExpandableListAdapter adapter) {
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
	}

	/**
	 * Close this adapter.
	 * If you don't want to observe this adapter anymore,
	 * you cal call this method to unregister the DataSetObserver inside the wrapper adapter.
	 *
	 * After calling this function, using this adapter will be unsafe. So, please call this function carefully.
	 */
	public void close() {
		// Unregistering comes first because it needs both the wrapped adapter and the observer,
		// which are cleared right after.
		mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = null;

		mAdaptersViewTypeMap.clear();
		mAdaptersViewTypeMap = null;

		mObserver = null;
}

	public ILinearExpandableListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public int getWrappedAdapterCount() {
		// When the wrapped adapter itself wraps others, its own wrapped count is reported;
		// otherwise its item count is used.
		if (mAdapter instanceof IWrapperAdapter) {
			return ((IWrapperAdapter) mAdapter).getWrappedAdapterCount();
		}
		return mAdapter.getCount();
	}

	public int getCount() {
		int count = mAdapter.getCount();

		// The count is capped at the maximum, and the toggle row is added only when the wrapped
		// adapter reaches that maximum. For example, with a maximum of 5, 12 entries give 6 rows
		// with a toggle or 5 without, exactly 5 entries also give 6 with a toggle, and 3 entries
		// give 3 rows and no toggle.
		int actualDesiredCount = mAdapter.getMaxShowingEntries();

		//if number of entries of linked list is larger than desired threshold, then return desired threshold as count (let user know there is max number of entries to be displayed)
		if ( actualDesiredCount <= count ) {
			//in case that there is a toggle available, let the adapter know there is an additional view for the toggle
			if ( mAdapter.isToggleViewAvailable() == true )
				count = actualDesiredCount + 1;
			else
				count = actualDesiredCount;
		}

		return count;
	}

	public Object getItem(int position) {

		// Positions at or past the maximum, the toggle row included, have no data item and yield
		// null.
		int actualDesiredCount = mAdapter.getMaxShowingEntries();

		//only return data for items within actual size (toggle item does not need data)
		if ( position < actualDesiredCount ) {
			return mAdapter.getItem(position);
		}
		else {
			//else return null for toggle item or out of bounds items
			return null;
		}
	}

	public long getItemId(int position) {
		int actualDesiredCount = mAdapter.getMaxShowingEntries();

		//only return data for items within actual size (toggle item does not have any values)
		if ( position < actualDesiredCount ) {
			return mAdapter.getItemId(position);
		}
		else {
			//else return invalid id for toggle item or out of bounds items
			return -1;
		}
	}
	
	public int getItemViewType(int position) {
		
		int actualDesiredCount = mAdapter.getMaxShowingEntries();
		int retType = 0;
		
		if ( position < actualDesiredCount ) {
			
			// The wrapped adapter's type is translated through the map, and a type not seen before
			// gets the next free number. For example, wrapped types 3 and then 7 become 0 and 1.
			int type = mAdapter.getItemViewType(position);
			
			//if the adapter's view type is already in the map, return assigned value
			if ( mAdaptersViewTypeMap.containsKey(type) ) {
				retType = mAdaptersViewTypeMap.get(type);
			}
			//else add new entry to map and increment view type
			else {
				retType = mInternalViewTypeCount;
				mInternalViewTypeCount++;
				mAdaptersViewTypeMap.put(type, retType);
			}
		}
		else {
			//if there is a toggle available, and this cell is the toggle cell, then return toggle's view type
			if ( mAdapter.isToggleViewAvailable() == true && position == actualDesiredCount ) {
				
				//if still no view type assigned for toggle cell, assign next available view type (which strikes one up because adapter's view type does not know about the toggle cell)
				if ( mToggleViewType < 0  ) {
					// The toggle's number is fixed on its first request and comes from the same
					// counter. If it is requested after only wrapped type 3 was seen, it becomes
					// 1, and a wrapped type 7 met later becomes 2.
					mToggleViewType = mInternalViewTypeCount;
					mInternalViewTypeCount++;
				}
				retType = mToggleViewType;
			}
			//else return invalid type for toggle item or out of bounds items
			else {
				retType = 0;
			}
		}
		
		return retType;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// The toggle view is built by the wrapped adapter, which may reuse convertView. Any other
		// position past the maximum gets convertView back unchanged.
		int actualDesiredCount = mAdapter.getMaxShowingEntries();

		//only return data for items within actual size
		if ( position < actualDesiredCount ) {
			return mAdapter.getView(position, convertView, parent);
		}
		else {
			//else return toggle button view if available and defined otherwise invalid view for out of bounds items (which cannot be happen anyway)
			if ( mAdapter.isToggleViewAvailable() == true && position == actualDesiredCount )
				return mAdapter.getToggleView(convertView, parent);
			else
				return convertView;
		}

	}

	/**
	 * Since the returned view types, e.g. from get_view_type(position), have all been normalized (starting from 0)
	 * we'll have to add the amount of view types in this adapter by the one of the wrapped data adapter to return the
	 * adequate count argument.
	 * e.g. Wrapped adapter returns only one view type, so we will have to return 2 (0 for wrapped adapters entries and 1 for the toggle)
	 *
	 * If for some reason the data adapter will not report only its view types starting at 0, then some kind of map and
	 * HashMap.contains() function calls will get handy.
	 */
	public int getViewTypeCount() {
		// The extra type for the toggle is counted even when the wrapped adapter offers no toggle.
		int count = mAdapter.getViewTypeCount();
		return count + 1;	//add count for the toggle button as additional view type
	}

	/**
	 * The linear expandable list adapter is empty only if there are no list entries, regardless of the toggle button entry
	 */
	public boolean isEmpty() {
		return mAdapter.isEmpty();
	}

	/**
	 * Passes the wrapped adapter's answer through unchanged. The toggle row, which isEnabled
	 * always reports as enabled, plays no part in it.
	 */
	public boolean areAllItemsEnabled() {
		//TODO: add toggle button as item so that we can assume that it is never "enabled"!?
		return mAdapter.areAllItemsEnabled();
	}
	
	public boolean isEnabled(int position) {

		// Rows from the wrapped adapter keep its enabled state, the toggle row is always enabled,
		// and every other position is disabled.
		int actualDesiredCount = mAdapter.getMaxShowingEntries();

		//the linear expandable list item is only enabled if it is an item from the wrapped adapter
		if ( position < actualDesiredCount ) {
			return mAdapter.isEnabled(position);
		}
		else {
			//or if it is the show_more/less_button item and if the toggle button has been defined
			if ( mAdapter.isToggleViewAvailable() == true && position == actualDesiredCount ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The click, long-click and touch callbacks do nothing; the two boolean ones return false, so
	 * the event is reported as not consumed.
	 */
	public void onClick(View v) {
	}

	public boolean onLongClick(View v) {
		return false;
	}

	public boolean onTouch(View v, MotionEvent mv) {
		return false;
	}
}
