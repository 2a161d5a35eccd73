/*
 * Flattens an IIndexableListAdapter's groups into one list for a ListView. Each shown group adds
 * an optional header row followed by its items. Every position lookup walks getIndexItemInfo in
 * order and turns a list position into either a group index (header) or an inner item position,
 * which excludes headers and hidden groups. View types from headers and items are remapped into
 * one dense range through two lookup maps. Inner data changes reach the list through mObserver,
 * and clear() detaches the adapter.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;

import com.htc.contacts.util.FeatureUtil;

import java.util.HashMap;

public class IndexListAdapter extends BaseAdapter {
	public static final int UNKNOWN_VIEW_TYPE = 0x80000000;
	private static final String TAG = "IndexListAdapter";
	protected IIndexableListAdapter mIndexableAdapter;
	
	private static final boolean LOG_ENABLE = FeatureUtil.DEBUG_FLAG;
    protected static final int TYPE_INDEX = 0;
    protected static final int TYPE_ADAPTER = 1;
	/**
	 * Index 0 (TYPE_INDEX) maps header view types and index 1 (TYPE_ADAPTER) maps item view types
	 * to this adapter's own view type ids.
	 */
	private HashMap<Integer, Integer> mAdaptersViewTypeMap[];
	/**
	 * Next view type id to hand out. Ids start at 0 and are assigned in the order types are first
	 * seen.
	 */
	private int mInternalViewTypeCount = 0;
	private static final int NOTIFY_CHANGE = 1;
	/**
	 * Posts notifyDataSetChanged as a later message on the handler's looper instead of calling it
	 * inline.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage (Message msg) {
			switch(msg.what) {
			case NOTIFY_CHANGE:
				notifyDataSetChanged();
				break;
			}
			
		}
	};
	@SuppressWarnings("unchecked")
	public IndexListAdapter(Context context, IIndexableListAdapter indexableAdapter) {
		mContext = context;
		mIndexableAdapter = indexableAdapter;
		// Inner changes are forwarded by mObserver, so this adapter must be cleared to stop
		// listening.
		mIndexableAdapter.registerDataSetObserver(mObserver);
		mAdaptersViewTypeMap = new HashMap[2];
		 mAdaptersViewTypeMap[TYPE_INDEX] = new HashMap<Integer, Integer>();
		 mAdaptersViewTypeMap[TYPE_ADAPTER] = new HashMap<Integer, Integer>();
	}
	
	public void setIndexShow(boolean isIndexShow) {
		mIsIndexShow = isIndexShow;
	}
	
	/**
	 * After this the adapter must not be used. getCount and getViewTypeCount return 0, but the
	 * position methods would dereference the nulled adapter.
	 */
	public void clear() {
		mIndexableAdapter.unregisterDataSetObserver(mObserver);
		mIndexableAdapter = null;
		mAdaptersViewTypeMap = null;
		mObserver = null;
	}
	
	@Override
	public int getCount() {
		// Each shown group counts its items plus one header row when headers are on. With groups
		// of 3 and 2 items and headers shown, the total is (3+1)+(2+1)=7. The count stays 0 while
		// updates are paused.
		int all_count = 0;
		if (mbReadyToUpdate && mIndexableAdapter != null) {
			int itemCount = (mIsIndexShow ? 1 : 0);
			IIndexable.IndexItemInfo[] items = mIndexableAdapter.getIndexItemInfo();
			for (int i = 0; i < items.length; i++) {
				if (items[i].isShow) {
					all_count += (items[i].count + itemCount);
				}
			}
		}
		return all_count;
	}

	/**
	 * Passing true also queues a refresh so the list picks up data that changed while updates were
	 * paused.
	 */
	public void setReadyToUpdate(boolean b) {
		mbReadyToUpdate = b;
		if (b) {
			mHandler.sendEmptyMessage(NOTIFY_CHANGE);
		} else {
			notifyDataSetChanged();
		}
	}
	
	public boolean isReadyToUpdate() {
		return mbReadyToUpdate;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// vPosition is the offset inside the current group, while position drops only by the
		// headers passed, so it ends up as the inner adapter's item index. Example with groups of
		// 3 and 2 items and headers on: list position 5 skips header A and three items, then
		// header B, leaving inner position 3.
		int vPosition = position;
		IIndexable.IndexItemInfo[] items = mIndexableAdapter.getIndexItemInfo();
		for (int i = 0; i < items.length; i++) {
			if (items[i].isShow) {
				if (mIsIndexShow) {
					if (vPosition == 0) {
						return mIndexableAdapter.isIndexEnabled(i);
					}
					vPosition--;
					position--;
				}
				if (items[i].count > 0) {
					if (vPosition - items[i].count < 0) {
						return mIndexableAdapter.isEnabled(position);
					}
					vPosition -= items[i].count;
				}
			}
		}
		// Reached only when position is beyond every shown group, so no row matches.
		if (LOG_ENABLE) Log.e(TAG, "isEnabled("+position+") position exceed the total item count");
		return false;
	}

	@Override
	public Object getItem(int position) {
		int vPosition = position;
		IIndexable.IndexItemInfo[] items = mIndexableAdapter.getIndexItemInfo();
		for (int i = 0; i < items.length; i++) {
			if (items[i].isShow) {
				if (mIsIndexShow) {
					if (vPosition == 0) {
						// A header row returns the group's index object rather than an inner item.
						return mIndexableAdapter.getIndexAt(i);
					}
					vPosition--;
					position--;
				}
				if (items[i].count > 0) {
					if (vPosition - items[i].count < 0) {
						return mIndexableAdapter.getItem(position);
					}
					vPosition -= items[i].count;
				}
			}
		}
		if (LOG_ENABLE) Log.e(TAG, "getItem("+position+") position exceed the total item count");
		return null;
	}

	@Override
	public long getItemId(int position) {
		int vPosition = position;
		IIndexable.IndexItemInfo[] items = mIndexableAdapter.getIndexItemInfo();
		for (int i = 0; i < items.length; i++) {
			if (items[i].isShow) {
				if (mIsIndexShow) {
					if (vPosition == 0) {
						// Header rows have no id.
						return -1;
					}
					vPosition--;
					position--;
				}
				if (items[i].count > 0) {
					if (vPosition - items[i].count < 0) {
						// Item ids are resolved only for CursorAdapter or
						// SimpleIndexableListAdapter inner adapters. Any other inner adapter
						// yields -1.
						if(mIndexableAdapter instanceof CursorAdapter){
							return ((CursorAdapter)mIndexableAdapter).getItemId(position);
						}else if(mIndexableAdapter instanceof SimpleIndexableListAdapter){
							return ((SimpleIndexableListAdapter)mIndexableAdapter).getItemId(position);
						}else{
							return -1;
						}

					}
					vPosition -= items[i].count;
				}
			}
		}
		if (LOG_ENABLE) Log.e(TAG, "getItemId("+position+") position exceed the total item count");
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		// The list must be able to hold every distinct header and item type, so it reserves their
		// sum.
		return (mIndexableAdapter != null) ? 
				mIndexableAdapter.getViewTypeCount() + 
				mIndexableAdapter.getIndexViewTypeCount() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		int vPosition = position;
		int type_int = 0;
		int type = UNKNOWN_VIEW_TYPE;
		IIndexable.IndexItemInfo[] items = mIndexableAdapter.getIndexItemInfo();
		for (int i = 0; i < items.length; i++) {
			if (items[i].isShow) {
				if (mIsIndexShow) {
					if (vPosition == 0) {
						type = mIndexableAdapter.getIndexViewTypeAt(i);
						type_int = TYPE_INDEX;
						break;
					}
					vPosition--;
					position--;
				}
				if (items[i].count > 0) {
					if (vPosition - items[i].count < 0) {
						type = mIndexableAdapter.getItemViewType(position);
						type_int = TYPE_ADAPTER;
						break;
					}
					vPosition -= items[i].count;
				}
			}
		}
		
		// Equal raw type values from headers and items are kept apart by type_int, so each gets
		// its own id.
		if ( type != UNKNOWN_VIEW_TYPE ) {
			if(mAdaptersViewTypeMap[type_int] == null) {
				Log.e(TAG, "getItemViewType - mAdaptersViewTypeMap[" + type_int + "] is null");
			}
			if (mAdaptersViewTypeMap[type_int].containsKey(type)) {
				return mAdaptersViewTypeMap[type_int].get(type);
			}else {
				int newTypeValue = mInternalViewTypeCount;
				mInternalViewTypeCount ++;
				mAdaptersViewTypeMap[type_int].put(type, newTypeValue);
				return newTypeValue;
			}
		}
		// Returned for a position past the end of the list.
		return UNKNOWN_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int org_position = position;
		int vPosition = position;
		
		IIndexable.IndexItemInfo[] items = mIndexableAdapter.getIndexItemInfo();
		for (int i = 0; i < items.length; i++) {
			if (items[i].isShow) {
				if (mIsIndexShow) {
					if (vPosition == 0) {
						view = mIndexableAdapter.getIndexViewAt(i, convertView, parent);
						if (view == null) {
							Log.e(TAG, "getIndexViewAt org_position: "+org_position+": "+view);
						}
						return view;
					}
					vPosition--;
					position--;
				}
				if (items[i].count > 0) {
					if (vPosition - items[i].count < 0) {
						// Same header-skipping walk as isEnabled, with position already turned
						// into the inner item index.
						view = mIndexableAdapter.getView(position, convertView, parent);
						if (view == null) {
							// fall back to the view of an earlier item
							for (int j = 1; view == null && position - j >= 0; j++) {
								Log.e(TAG, "getView org_position: "+org_position+", try to use view: "+(position-j));
								view = mIndexableAdapter.getView(position-j, convertView, parent);
							}
						}
						return view;
					}
					vPosition -= items[i].count;
				}
			}
		}
		int itemsCount = 0;
		for (int i = 0; i < items.length; i++) {
			itemsCount += items[i].count;
		}
		if (org_position == 2) {
			for (int i = 0; i < items.length; i++) {
				Log.i(TAG, "items["+i+"].isShow: "+items[i].isShow+", count: "+items[i].count);
			}
		}
		if (LOG_ENABLE) Log.e(TAG, "getView("+org_position+") position exceed the total item count(getCount:" + getCount() + ", items.length:"+items.length+", items.count: "+itemsCount+")");
		// Past the end, convertView is returned unchanged, which may be null.
		return view;
	}
	
	protected Context mContext;
	
	/**
	 * Until set false, getCount reports real rows. While false it reports 0.
	 */
	protected boolean mbReadyToUpdate = true;
	
	/**
	 * When false no header rows are inserted, and each group contributes only its items.
	 */
	private boolean mIsIndexShow = true;
	
	/**
	 * Forwards inner changes right away on the caller's thread, unlike the handler path used by
	 * setReadyToUpdate.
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
	
}
