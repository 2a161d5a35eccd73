/*
 * Drives an activity built around an HtcListView with id listview through three states: loading,
 * empty and showing data. setListLoading and setListEmpty park the current adapter and install a
 * zero-item adapter. With that adapter the list shows its empty view, with either the loading
 * layout or the empty text visible. restoreList puts the parked adapter back. Each change also
 * shows or hides a progress indicator on the generic action bar, once one exists. A receiver
 * registered in onCreate scrolls the list to the top on status bar taps while the activity is in
 * front.
 */
package com.htc.contacts.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListviewUtil;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.IDividerController;

import java.lang.ref.WeakReference;

public abstract class BaseListActivity extends BaseActivity {
	private static final String TAG = "BaseListActivity";

	/**
	 * Registered in onCreate; onDestroy unregisters and nulls it.
	 */
	protected BroadcastReceiver mTapToTopBroadcastReceiver;
	protected HtcListView mList;
	protected ListAdapter mAdapter;
	/**
	 * Holds the real adapter while the loading or empty state is shown; only the first parked
	 * adapter is kept, and restoreList nulls it.
	 */
	protected ListAdapter mOldAdapter;

	/**
	 * Zero-length array used only as the lock for adapter swaps.
	 */
	private Object[] mObjectLock = new Object[0];

	protected TextView mEmptyTextView;
	protected TextView mLoadingTextView;
	protected View mEmptyView;
	protected View mLoadingLayout;
	/**
	 * One zero-item adapter per activity; it always reports empty, so the list shows mEmptyView.
	 */
	private EmptyAdapter mEmptyAdapter = new EmptyAdapter();

	private GenericActionBar mActionBarExt;


	/**
	 * This method will be called when an item in the list is selected.
	 * Subclasses should override. Subclasses can call
	 * getListView().getItemAtPosition(position) if they need to access the
	 * data associated with the selected item.
	 *
	 * @param l The ListView where the click happened
	 * @param v The view that was clicked within the ListView
	 * @param position The position of the view in the list
	 * @param id The row id of the item that was clicked
	 */
	protected void onListItemClick(HtcListView l, View v, int position, long id) { }

	/**
	 * Set only on mList, so the cast of parent to HtcListView holds.
	 */
	private AdapterView.OnItemClickListener mOnClickListener =
		new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			onListItemClick((HtcListView)parent, v, position, id);
		}
	};

	@Override
    protected void onRestoreInstanceState(Bundle state) {
	    // Makes sure a list exists, inflating the default layout if no content was set, before the
	    // framework restores view state into it.
	    ensureList();
        super.onRestoreInstanceState(state);
    }

	/**
	 * Updates the screen state (current list and other views) when the
	 * content changes.
	 *
	 * @see Activity#onContentChanged()
	 */
	@Override
    public void onContentChanged() {
		super.onContentChanged();
		// Runs after each setContentView, so views are looked up again; the empty layout is
		// optional and its children are looked up only when it exists.
		mEmptyView = findViewById(R.id.emptyLayout);
		if (mEmptyView != null) {
			mEmptyView.setBackgroundResource(com.htc.contacts.util.ResourcesUtils.Background.getAppBackground());
			mEmptyTextView = (TextView) mEmptyView.findViewById(R.id.emptyText);
			mLoadingTextView = (TextView) mEmptyView.findViewById(R.id.loadingText);
			mLoadingLayout = mEmptyView.findViewById(R.id.loadingLayout);
		}
		// The spinner starts hidden and is shown below only while no adapter has been set.
		showHideLoadingIconOnActionBarExt(false);
		mList = (HtcListView) findViewById(R.id.listview);
		// The list is the one required view; a layout without it fails here.
		if (mList == null) {
			throw new RuntimeException(
					"Your content must have a HtcListView whose id attribute is 'R.id.listview'");
		}

		if (mEmptyView != null) {
			mList.setEmptyView(mEmptyView);

			// No adapter yet means nothing has loaded, so the loading layout is shown instead of
			// the empty text.
			if (mAdapter == null) {
				if (mLoadingLayout != null && mEmptyTextView != null) {
					showHideLoadingIconOnActionBarExt(true);
					mLoadingLayout.setVisibility(View.VISIBLE);
					mEmptyTextView.setVisibility(View.GONE);
				}
			}
		}

		mList.setOnItemClickListener(mOnClickListener);
		if (mLoadingLayout != null && mEmptyView != null && mEmptyTextView != null && DEBUG) {
                Log.i(TAG, "visibility - mEmptyLayout: "
                        + mEmptyView.getVisibility() + ", mLoadingLayout: "
                        + mLoadingLayout.getVisibility()
                        + ", mEmptyTextView: "
                        + mEmptyTextView.getVisibility());
		}

		if (mList != null) {
			mList.setBackgroundResource(com.htc.contacts.util.ResourcesUtils.Background.getAppBackground());
		}
		// Installs the divider controller once the list is known to exist.
		setListViewDividerType();
	}

	/**
	 * These setters do nothing when the layout has no empty view.
	 */
	public void setEmptyText(CharSequence chars) {
		if (mEmptyTextView != null) {
			mEmptyTextView.setText(chars);
		}
	}

	public void setEmptyText(int resId) {
		if (mEmptyTextView != null) {
			mEmptyTextView.setText(resId);
		}
	}

	public void setLoadingText(CharSequence chars) {
		if (mLoadingTextView != null) {
			mLoadingTextView.setText(chars);
		}
	}

	public void setLoadingText(int resId) {
		if (mLoadingTextView != null) {
			mLoadingTextView.setText(resId);
		}
	}

	public void setListLoading() {
		if (mList != null
				&& mEmptyView != null
				&& mLoadingLayout != null
				&& mEmptyTextView != null) {
			// Keeps the first parked adapter: with adapter A set, setListLoading parks A; a
			// following setListEmpty sees A already parked and does not park the empty adapter;
			// restoreList then reinstalls A.
			if (mOldAdapter == null) {
				mOldAdapter = mAdapter;
			}
			// setListAdapter with a non-null adapter switches to empty-text mode, so the
			// visibility lines after it must run after it to show the loading layout instead.
			setListAdapter(mEmptyAdapter);
			showHideLoadingIconOnActionBarExt(true);
			mLoadingLayout.setVisibility(View.VISIBLE);
			mEmptyTextView.setVisibility(View.GONE);
		}
	}

	public void setListEmpty() {
		if (mList != null
				&& mEmptyView != null
				&& mLoadingLayout != null
				&& mEmptyTextView != null) {
			if (mOldAdapter == null) {
				mOldAdapter = mAdapter;
			}
			setListAdapter(mEmptyAdapter);
			mLoadingLayout.setVisibility(View.GONE);
			showHideLoadingIconOnActionBarExt(false);
			mEmptyTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing unless an adapter is parked; nulling it afterwards lets the next loading or
	 * empty call park the current adapter again.
	 */
	public void restoreList() {
		if (mList != null
				&& mEmptyView != null
				&& mOldAdapter != null) {
			mLoadingLayout.setVisibility(View.GONE);
			showHideLoadingIconOnActionBarExt(false);
			mEmptyTextView.setVisibility(View.VISIBLE);
			setListAdapter(mOldAdapter);
			mOldAdapter = null;
		}
	}

	public void setListAdapter(ListAdapter adapter) {
		// Only a non-null adapter switches the empty view to empty-text mode; null leaves its
		// visibility as it was.
		if (adapter != null
				&& mLoadingLayout != null
				&& mEmptyTextView != null) {
			mLoadingLayout.setVisibility(View.GONE);
			showHideLoadingIconOnActionBarExt(false);
			mEmptyTextView.setVisibility(View.VISIBLE);
		}
		// Swapping under the lock keeps mAdapter and the list's adapter in step; ensureList
		// inflates the default layout if no list exists yet.
		synchronized (mObjectLock) {
			ensureList();
			mAdapter = adapter;
			mList.setAdapter(adapter);
		}
		if (mLoadingLayout != null && mEmptyView != null && mEmptyTextView != null && DEBUG) {
                Log.i(TAG, "visibility - mEmptyLayout: "
                        + mEmptyView.getVisibility() + ", mLoadingLayout: "
                        + mLoadingLayout.getVisibility()
                        + ", mEmptyTextView: "
                        + mEmptyTextView.getVisibility());
		}
	}

	/**
	 * Set the currently selected list item to the specified position with the
	 * adapter's data
	 *
	 * @param position
	 */
	public void setSelection(int position) {
		// Unlike getListView, these three do not call ensureList, so they need mList already set.
		mList.setSelection(position);
	}

	/**
	 * Get the position of the currently selected list item.
	 */
	public int getSelectedItemPosition() {
		return mList.getSelectedItemPosition();
	}

	/**
	 * Get the cursor row ID of the currently selected list item.
	 */
	public long getSelectedItemId() {
		return mList.getSelectedItemId();
	}

	/**
	 * Get the activity's list view widget.
	 */
	public HtcListView getListView() {
		ensureList();
		return mList;
	}

	/**
	 * Get the ListAdapter associated with this activity's ListView.
	 */
	public ListAdapter getListAdapter() {
		return mAdapter;
	}

	protected void ensureList() {
		if (mList != null)
			return;

		// setContentView triggers onContentChanged, which finds and sets mList; the layout must
		// contain the listview id.
		setContentView(R.layout.specific_generic_listview_layout);
	}

	//- Activity Life cycle -----------------------------
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Registered at most once per instance because initReciever checks for an existing
		// receiver.
		initReciever();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the listeners so the list no longer calls into this activity.
		if (mList != null){
			mList.setOnItemClickListener(null);
			mList.setOnScrollListener(null);
		}
		deReciever();
	}

	//- GenericActionbar and Background ----------------
	protected void setGenericActionBar(int textResource, boolean enableLandscapeMode) {
		// All three overloads build the same action bar, whose back/up control calls
		// onBackPressed; they differ only in where the title comes from.
		mActionBarExt = new GenericActionBar(this, getActionBar(), 1);
		mActionBarExt.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mActionBarExt.setActionBarText(textResource);
	}

	protected void setGenericActionBar(int textResource){
			mActionBarExt = new GenericActionBar(this, getActionBar(), 1);
			mActionBarExt.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			mActionBarExt.setActionBarText(textResource);
	}

	protected void setGenericActionBar(String text) {
		mActionBarExt = new GenericActionBar(this, getActionBar(), 1);
		mActionBarExt.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mActionBarExt.setActionBarText(text);
	}


	//- Tap to Top BroadcastReceiver -------------------
	private void initReciever(){
		if (mTapToTopBroadcastReceiver == null){
			mTapToTopBroadcastReceiver = new TapToTopBroadcastReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.htc.intent.action.STATUS_BAR_TAP_EVENT");
			// Only senders holding the given permission can deliver; the null scheduler runs
			// onReceive on the main thread.
			registerReceiver(mTapToTopBroadcastReceiver, filter, "com.htc.permission.APP_PLATFORM", null);
		}
	}

	private void deReciever(){
		if (mTapToTopBroadcastReceiver != null){
			unregisterReceiver(mTapToTopBroadcastReceiver);
			mTapToTopBroadcastReceiver = null;
		}
	}

	/**
	 * Static with a weak reference so the registration does not keep a finished activity alive.
	 */
	protected static class TapToTopBroadcastReceiver extends BroadcastReceiver {

		WeakReference<BaseListActivity> mActivityRef;

		public TapToTopBroadcastReceiver(BaseListActivity activity) {
			mActivityRef = new WeakReference<BaseListActivity>(activity);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			BaseListActivity activity = mActivityRef.get();
			if (activity != null && !activity.isFinishing()) {
				String action = intent.getAction();
				if (action != null && action.equals("com.htc.intent.action.STATUS_BAR_TAP_EVENT")){
					Log.v(TAG, "activity: " + activity  + " aaccept STATUS_BAR_TAP_EVENT");
					// Every registered list activity gets the broadcast; only the one in front
					// scrolls to position 0.
					if (activity.mIsForegroundActivity) {
						Log.v(TAG, "activity: " + activity + " setSelection as 0");
						activity.mList.setSelection(0);
					}
				}
			}
		}
	}

	//- inner class EmptyAdapter --------------------------------
	private static class EmptyAdapter extends BaseAdapter implements Filterable {
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public boolean isEmpty() {
			return true;
		}

		private SimpleFilter mFilter;

		@Override
		public Filter getFilter() {
			if (mFilter == null) {
				mFilter = new SimpleFilter();
			}
			return mFilter;
		}

		private class SimpleFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				// A fresh FilterResults, so the count is 0 and the values are null.
				FilterResults results = new FilterResults();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
			}
		}
	}

	/**
	 * Returns both texts to the list_primary_m style.
	 */
	protected void resetEmptyView() {
		if (mEmptyTextView != null) {
			mEmptyTextView.setTextAppearance(this, R.style.list_primary_m);
		}
		if (mLoadingTextView != null) {
			mLoadingTextView.setTextAppearance(this, R.style.list_primary_m);
		}
	}

	protected void setListViewDividerType() {
		// getListView may inflate the default layout; each divider type is computed per position
		// from this list.
		final HtcListView listview = getListView();
		if (listview != null) {
			listview.setDividerController(new IDividerController() {
				@Override
				public int getDividerType(int position) {
					return HtcListviewUtil.getListViewDividerType(position, listview);
				}
			});
		}
	}

	@Override
	protected ActionBarExt getActionBarExt() {
		// Null until a setGenericActionBar overload has run; until then, progress toggling does
		// nothing.
		return this.mActionBarExt;
	}

	public void showHideLoadingIconOnActionBarExt(boolean visible) {
		ActionBarExt actionBar = getActionBarExt();
		if (actionBar != null) {
			updateLoadingIconVisiblityOnActionBarExt(actionBar, visible);
		}
	}

	/**
	 * Either container may be absent; each present one has its progress set to VISIBLE or GONE on
	 * its own.
	 */
	private void updateLoadingIconVisiblityOnActionBarExt(ActionBarExt actionBar, boolean show) {
		if (actionBar != null) {
			ActionBarContainer searchContainer = actionBar.getSearchContainer();
			ActionBarContainer customContainer = actionBar.getCustomContainer();
			if (show) {
				if(null != searchContainer) searchContainer.setProgressVisibility(View.VISIBLE);
				if(null != customContainer) customContainer.setProgressVisibility(View.VISIBLE);
			} else {
				if(null != searchContainer) searchContainer.setProgressVisibility(View.GONE);
				if(null != customContainer) customContainer.setProgressVisibility(View.GONE);
			}
		}
	}
}
