/*
 * Wraps an InsertNewListAdapterInterface and can put one extra "insert" row at position 0, which
 * shifts every inner position by one. Clicks and long clicks on that row come back to this adapter
 * and are forwarded to the inner adapter's handlers. mAdapterItemCount is refreshed only in
 * getCount, so the bounds checks in the other position methods rely on getCount having run first.
 * Inner change notices are re-sent through a Handler, so the list is updated in a later message on
 * the handler's looper.
 */
package com.htc.contacts.widget;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.HashMap;

public class InsertNewListAdapter extends BaseAdapter
	implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, SectionIndexer {
	private static final String TAG = "InsertNewListAdapter";
	private static final boolean DBG = false;
	/**
	 * Maps inner view types to this adapter's ids. The insert row's id is kept apart in
	 * mInsertViewType.
	 */
	protected HashMap<Integer, Integer> mAdaptersViewTypeMap	= new HashMap<Integer, Integer>();
	/**
	 * -1 means no id has been handed out yet. The insert row takes the next free id the first time
	 * it is asked for.
	 */
	protected int mInsertViewType							= -1;
	protected int mInternalViewTypeCount = 0;
	/**
	 * Snapshot of the inner count taken by getCount and used to bound positions elsewhere.
	 */
	protected int mAdapterItemCount;
	protected InsertNewListAdapterInterface mAdapter;
	protected boolean mIsInsertNewViewShown;
	/**
	 * The single insert row view, built by the inner adapter and kept so getItem can return it.
	 */
	protected View mInsertView;
	
	private static final int CHANGE = 1000;
	private static final int INVALIDATE = 1001;
	private long	mLastObserverOnChangeTime = 0;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case CHANGE:
				notifyDataSetChanged();
				break;
			case INVALIDATE:
				notifyDataSetInvalidated();
				break;
			}
		}
	};
	/**
	 * Inner change and invalidate notices are queued as CHANGE and INVALIDATE messages rather than
	 * forwarded inline.
	 */
	protected DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			mHandler.sendEmptyMessage(CHANGE);
		}

		@Override
		public void onInvalidated() {
			mHandler.sendEmptyMessage(INVALIDATE);
		}
	};
	public InsertNewListAdapter(InsertNewListAdapterInterface adapter,
			boolean isInsertNewViewShown) {
		mAdapter = adapter;
		mIsInsertNewViewShown = isInsertNewViewShown;
		adapter.registerDataSetObserver(mObserver);
	}
	
	public InsertNewListAdapter(InsertNewListAdapterInterface adapter) {
		this(adapter, true);
	}
	
	/**
	 * Showing or hiding the row changes the count and every position, so the list is refreshed at
	 * once.
	 */
	public void setInsertViewShow(boolean isShow) {
		mIsInsertNewViewShown = isShow;
		notifyDataSetChanged();
	}
	
	public boolean isInsertViewShown() {
		return mIsInsertNewViewShown;
	}
	
	/**
	 * Stops listening to the inner adapter and forgets the type mappings.
	 */
	public void close() {
		mAdapter.unregisterDataSetObserver(mObserver);
		mAdaptersViewTypeMap.clear();
	}
	
	public InsertNewListAdapterInterface getAdapter() {
		return mAdapter;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (mAdapter != null) {
			// Stored here so the other position methods can bound-check without asking the inner
			// adapter again.
			mAdapterItemCount = mAdapter.getCount();
			count = mAdapterItemCount;
			if (mIsInsertNewViewShown) {
				count++;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (mIsInsertNewViewShown && position == 0) {
			return mInsertView;
		}
		if (mIsInsertNewViewShown) {
			// After skipping the insert row, list position 1 becomes inner position 0.
			position--;
		}
		if (position >= 0 && position < mAdapterItemCount) {
			return mAdapter.getItem(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (mIsInsertNewViewShown && position == 0) {
			// The insert row always reports id 0.
			return 0;
		}
		if (mIsInsertNewViewShown) {
			position--;
		}
		if (position >= 0 && position < mAdapterItemCount) {
			return mAdapter.getItemId(position);
		}
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		int returnType = 0;
		if (mIsInsertNewViewShown && position == 0) {
			if (mInsertViewType == -1) {
				// The insert row takes the next unused id on first request and keeps it
				// afterwards.
				mInsertViewType = mInternalViewTypeCount++;
			}
			return mInsertViewType;
		}
		if (mIsInsertNewViewShown) {
			position--;
		}
		// Out-of-range positions fall through and report type 0.
		if (position >= 0 && position < mAdapterItemCount) {
			int type = mAdapter.getItemViewType(position);
			
			if(mAdaptersViewTypeMap.containsKey(type)) {
				returnType = mAdaptersViewTypeMap.get(type);
			} else {
				returnType = mInternalViewTypeCount;
				mInternalViewTypeCount++;
				mAdaptersViewTypeMap.put(type,returnType);
			}
		
		}
		return returnType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (mIsInsertNewViewShown && position == 0) {
			// The first time the inner adapter builds the row, and this adapter registers as its
			// click and long-click listener.
			if (mInsertView == null){
				mInsertView = mAdapter.getInsertView(convertView, parent);
				final View btnAdd = null;
				final View btnImg = null;
				if (btnAdd != null) {
					btnAdd.setOnClickListener(this);
					btnAdd.setOnLongClickListener(this);
				} else if (btnImg != null) {
					btnImg.setOnClickListener(this);
					btnImg.setOnLongClickListener(this);
				} else {
					// These listeners send clicks to onClick and onLongClick, which forward them
					// to the inner adapter.
					mInsertView.setOnClickListener(this);
					mInsertView.setOnLongClickListener(this);
				}
			} else {
				if (convertView == null) {
					Log.w(TAG, "get view : get insert view : convertview is null");
				}
				// The row is rebuilt on every call, possibly from convertView. Setting a click
				// listener makes a view clickable, so a non-clickable result means the listeners
				// still have to be attached.
				mInsertView = mAdapter.getInsertView(convertView, parent);
				if (!mInsertView.isClickable()) {
					final View btnAdd = null;
					final View btnImg = null;
					if (btnAdd != null) {
						btnAdd.setOnClickListener(this);
						btnAdd.setOnLongClickListener(this);
					} else if (btnImg != null) {
						btnImg.setOnClickListener(this);
						btnImg.setOnLongClickListener(this);
					} else {
						mInsertView.setOnClickListener(this);
						mInsertView.setOnLongClickListener(this);
					}
				}
			}
			return mInsertView;
		}
		if (mIsInsertNewViewShown) {
			position--;
		}
		if (position >= 0 && position < mAdapterItemCount) {
			// If the inner getView throws, the error is logged and null is returned for that row.
			try{
				view = mAdapter.getView(position, convertView, parent);
			} catch (Exception ex) {
				Log.e(TAG, "exception: "+ex.toString(), ex);
			}
		} else {
			// Positions past the inner count hand back the recycled view unchanged.
			view = convertView;
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		// One slot is added for the insert row's type.
		return mAdapter == null ? 1 : mAdapter.getViewTypeCount() + 1;
	}

	@Override
	public boolean isEmpty() {
		// A shown insert row means the list always has at least one row.
		if (mIsInsertNewViewShown) {
			return false;
		}else{
			return mAdapter!=null?mAdapter.isEmpty():true;
		}
	}

	public boolean areAllItemsEnabled() {
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		// The insert row is always clickable. Positions past the inner count are also reported
		// enabled.
		if (mIsInsertNewViewShown && position == 0) {
			return true;
		}
		if (mIsInsertNewViewShown) {
			position--;
		}
		if (position >= 0 && position < mAdapterItemCount) {
			return mAdapter == null ? false : mAdapter.isEnabled(position);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		mAdapter.onInsertViewClick(v);
	}

	@Override
	public boolean onLongClick(View v) {
		return mAdapter.onInsertViewLongClick(v);
	}

	@Override
	public boolean onTouch(View v, MotionEvent mv) {
		return mAdapter.onInsertViewTouch(v, mv);
	}

	@Override
	public Object[] getSections() {
		return (mAdapter instanceof SectionIndexer) ? 
				((SectionIndexer)mAdapter).getSections() : null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// The inner section start is shifted by one when the insert row sits above it.
		return (mAdapter instanceof SectionIndexer) ?
				((SectionIndexer)mAdapter).getPositionForSection(sectionIndex)
				+ (mIsInsertNewViewShown ? 1 : 0) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return (mAdapter instanceof SectionIndexer) ?
				((SectionIndexer)mAdapter).getSectionForPosition(
						Math.max(0, position - (mIsInsertNewViewShown ? 1 : 0))) : 0;

	}
}
