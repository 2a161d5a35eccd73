package com.htc.contacts.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListviewUtil;
import com.htc.contacts.widget.PullDownRefreshTextView;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.IDividerController;

import java.lang.ref.WeakReference;

/**
 * Fragment that displays a list or grid of items bound to an adapter, with a custom ActionBarExt title bar.
 */
public abstract class BaseListFragment extends BaseFragment {
    /**
     * One shared, stateless instance serves every fragment as the placeholder during loading and
     * empty states.
     */
    private static EmptyAdapter mEmptyAdapter = new EmptyAdapter();
    private GenericActionBar mActionBarExt;
    private AbsListView mBaseList;
    private View mListRoot;
    protected ListAdapter mBaseListAdapter;
    protected PullDownRefreshTextView mEmptyContainer;
    protected TextView mEmptyTextView;
    protected View mEmptyView;
    protected HtcGridView mGrid;
    protected HtcListView mList;
    protected View mLoadingLayout;
    protected TextView mLoadingTextView;
    protected ListAdapter mOldListAdapter;
    protected TextView mPullDownTextView;
    protected BroadcastReceiver mTapToTopBroadcastReceiver;
    protected boolean mIsShowPullDownTextView = false;
    private boolean reControlEmptyView = false;
    /**
     * A zero-length array is used only as a lock object for adapter changes.
     */
    private Object[] mObjectLock = new Object[0];

    /**
     * Define standard scroll mode.
     */
    public interface ListViewOverScrollModeInterface {
        /**
         * Set the over-scroll mode for this view.
         */
        void setOverScrollMode(int mode);
    }

    /*
     * A callback that will be invoked when an item in the list or grid has been clicked.
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // The click is routed by the type of the list view found in the layout, not by the
            // parent passed in.
            if (mBaseList instanceof HtcListView) {
                onListItemClick((HtcListView)parent, v, position, id);
            } else if (mBaseList instanceof HtcGridView) {
                onGridItemClick((HtcGridView)parent, v, position, id);
            }
        }
    };

    /**
     * This method will be called when an item in the list is selected.
     * 
     * @param l The ListView where the click happened.
     * @param v The view that was clicked within the ListView.
     * @param position The position of the view in the list.
     * @param id The row id of the item that was clicked.
     */
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
    }

    /**
     * This method will be called when an item in the list is selected.
     * 
     * @param l The ListView where the click happened.
     * @param v The view that was clicked within the ListView.
     * @param position The position of the view in the list.
     * @param id The row id of the item that was clicked.
     */
    protected void onGridItemClick(HtcGridView l, View v, int position, long id) {
    }

    private void initListView() {
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        mListRoot = root;

        mEmptyView = root.findViewById(R.id.emptyLayout);
        if (mEmptyView != null) {
            mEmptyView.setBackgroundResource(ResourcesUtils.Background.getAppBackground());
            mEmptyContainer = (PullDownRefreshTextView)mEmptyView.findViewById(R.id.emptyContainer);
            mEmptyTextView = (TextView)mEmptyView.findViewById(R.id.emptyText);
            mPullDownTextView = (TextView)mEmptyView.findViewById(R.id.pullDownText);
            mLoadingTextView = (TextView)mEmptyView.findViewById(R.id.loadingText);
            mLoadingLayout = mEmptyView.findViewById(R.id.loadingLayout);

        }
        // The action bar may still be null here, in which case the call does nothing.
        showHideLoadingIconOnActionBarExt(false);
        // The list view id is tried first and the result is treated as an HtcListView;
        // android.R.id.list is treated as an HtcGridView. A view with the wrong type under either
        // id fails the cast.
        mBaseList = (AbsListView)root.findViewById(R.id.listview);
        if (mBaseList != null) {
            mList = (HtcListView)mBaseList;
            setListViewDividerType();
        } else {
            mBaseList = (AbsListView)root.findViewById(android.R.id.list);
            if (mBaseList != null) {
                mGrid = (HtcGridView)mBaseList;
            }
        }
        // Layouts must provide one of the two ids, or the fragment fails here.
        if (mBaseList == null) {
            throw new RuntimeException(
                    "Your content must have a HtcListView/HtcGridView whose id attribute is " +
                            "'R.id.listview'/'android.R.id.list'");
        }
        if (mEmptyView != null) {
            mBaseList.setEmptyView(mEmptyView);

            // No adapter yet means data is still loading, so the loading layout is shown in place
            // of the empty text.
            if (mBaseListAdapter == null && mLoadingLayout != null && mEmptyTextView != null) {
                showHideLoadingIconOnActionBarExt(true);
                mLoadingLayout.setVisibility(View.VISIBLE);
                setEmptyTextVisibility(View.GONE);
            }
        }
        mBaseList.setOnItemClickListener(mOnClickListener);
        mBaseList.setBackgroundResource(ResourcesUtils.Background.getAppBackground());
        // The empty view is not re-controlled by default.
        setReControlEmptyView(false);
        if (mLoadingLayout != null && mEmptyView != null && mEmptyTextView != null && DEBUG) {
            Log.i("BaseListActivity", "visibility - mEmptyLayout: " + mEmptyView.getVisibility()
                    + ", mLoadingLayout: " + mLoadingLayout.getVisibility()
                    + ", mEmptyTextView: " + mEmptyTextView.getVisibility());
        }
    }

    /**
     * Sets the PullDown TextView visibility on UI. It needs to be called before {@link #setListAdapter} so that the
     * PullDown TextView is visible or gone when the adapter is set.
     */
    public void showPullDownText(boolean show) {
        // Only stored here; it takes effect the next time the empty text visibility changes.
        mIsShowPullDownTextView = show;
    }

    /**
     * Sets the empty textView visibility on UI
     * 
     * @param visibility The given visibility
     */
    private void setEmptyTextVisibility(int visibility) {
        // Requires mEmptyTextView to be non-null; every caller checks this first.
        mEmptyTextView.setVisibility(visibility);
        if (mPullDownTextView != null) {
            // The pull-down hint follows the empty text only when showPullDownText(true) was
            // called; otherwise it is always hidden.
            if (mIsShowPullDownTextView) {
                mPullDownTextView.setVisibility(visibility);
            } else {
                mPullDownTextView.setVisibility(View.GONE);
            }
        }
    }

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

    /**
     * Sets the List to be in the loading state with an empty list.
     */
    public void setListLoading() {
        if (mBaseList != null && mEmptyView != null && mLoadingLayout != null
                && mEmptyTextView != null) {
            // Only the first swap to the empty adapter records the real one; calling
            // setListLoading or setListEmpty again keeps the saved adapter instead of overwriting
            // it with the empty one.
            if (mOldListAdapter == null) {
                mOldListAdapter = mBaseListAdapter;
            }
            // The shared empty adapter makes the list show its empty view, where the loading
            // layout is now made visible.
            setListAdapter(mEmptyAdapter);
            showHideLoadingIconOnActionBarExt(true);
            mLoadingLayout.setVisibility(View.VISIBLE);
            setEmptyTextVisibility(View.GONE);
        }
    }

    /**
     * Sets the List to be in the empty state with an empty list.
     */
    public void setListEmpty() {
        if (mBaseList != null && mEmptyView != null && mLoadingLayout != null
                && mEmptyTextView != null) {
            // Same rule as setListLoading: a repeated call keeps the adapter saved by the first
            // one, so restoreList can still bring the data back.
            if (mOldListAdapter == null) {
                mOldListAdapter = mBaseListAdapter;
            }
            setListAdapter(mEmptyAdapter);
            mLoadingLayout.setVisibility(View.GONE);
            showHideLoadingIconOnActionBarExt(false);
            setEmptyTextVisibility(View.VISIBLE);
        }
    }

    /**
     * Restore list data if the old list adapter is not null
     */
    public void restoreList() {
        // Does nothing unless setListLoading or setListEmpty saved an adapter first. This check
        // does not test mLoadingLayout, so it relies on those methods having run, since they
        // require it to be non-null.
        if (mBaseList != null && mEmptyView != null && mOldListAdapter != null) {
            mLoadingLayout.setVisibility(View.GONE);
            showHideLoadingIconOnActionBarExt(false);
            setEmptyTextVisibility(View.VISIBLE);
            setListAdapter(mOldListAdapter);
            // Clearing the saved adapter lets the next loading or empty call record the adapter
            // that is current at that time.
            mOldListAdapter = null;
        }
    }

    /**
     * Set the list adapter
     * 
     * @param adapter The list adapter
     */
    public void setListAdapter(ListAdapter adapter) {
        // A null adapter leaves the loading and empty-text state as it is; any real adapter,
        // including the shared empty one, hides the loading layout and shows the empty text.
        if (adapter != null && mLoadingLayout != null && mEmptyTextView != null) {
            mLoadingLayout.setVisibility(View.GONE);
            showHideLoadingIconOnActionBarExt(false);
            setEmptyTextVisibility(View.VISIBLE);
        }
        // Setting the field, choosing the empty view and giving the list its adapter happen
        // together under the lock, so getListAdapter matches what the list shows.
        synchronized (mObjectLock) {
            // Finds the list view on first use, so an adapter can be set before onActivityCreated.
            // It throws if the fragment view does not exist yet.
            ensureList();
            mBaseListAdapter = adapter;
            // Runs before setAdapter so the list picks its empty view before it checks whether the
            // new adapter is empty.
            reControlEmptyView(adapter);
            mBaseList.setAdapter(adapter);
        }
        if (mLoadingLayout != null && mEmptyView != null && mEmptyTextView != null && DEBUG) {
            Log.i("BaseListActivity", "visibility - mEmptyLayout: " + mEmptyView.getVisibility()
                    + ", mLoadingLayout: " + mLoadingLayout.getVisibility()
                    + ", mEmptyTextView: " + mEmptyTextView.getVisibility());
        }
    }

    /**
     * Set the grid adapter
     * 
     * @param adapter The grid adapter
     */
    public void setGridAdapter(ListAdapter adapter) {
        setListAdapter(adapter);
    }

    /**
     * Set the selected list item
     * 
     * @param position The selection position
     */
    public void setSelection(int position) {
        mBaseList.setSelection(position);
    }

    /**
     * Get the selected list item position
     * 
     * @return The selected list item position
     */
    public int getSelectedItemPosition() {
        return mBaseList.getSelectedItemPosition();
    }

    /**
     * Get the selected list item id
     * 
     * @return The selected list item id
     */
    public long getSelectedItemId() {
        return mBaseList.getSelectedItemId();
    }

    /**
     * Get the list view
     * 
     * @return The list view
     */
    public HtcListView getListView() {
        ensureList();
        return (HtcListView)mBaseList;
    }

    /**
     * Get the grid view
     * 
     * @return The grid view
     */
    public HtcGridView getGridView() {
        ensureList();
        return (HtcGridView)mBaseList;
    }

    /**
     * Get the base list adapter
     * 
     * @return the base list adapter
     */
    public ListAdapter getListAdapter() {
        return mBaseListAdapter;
    }

    /**
     * Get the base grid adapter
     * 
     * @return the base grid adapter
     */
    public ListAdapter getGridAdapter() {
        return getListAdapter();
    }

    /**
     * Ensure the list view
     */
    protected void ensureList() {
        // Runs initListView only once per fragment view, on the first call that finds no list view
        // of the current view; after the view is gone the last list is kept.
        if (mBaseList != null && (getView() == null || getView() == mListRoot)) {
            return;
        } else {
            initListView();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureList();
        initReciever();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed so the list no longer calls back into this fragment after its view
        // is gone.
        if (mBaseList != null) {
            mBaseList.setOnItemClickListener(null);
            mBaseList.setOnScrollListener(null);
        }
        deReciever();
    }

    /**
     * Set the generic action bar
     * 
     * @param resId The string resource id
     * @param mIsEnableBackArrow The status of back arrow
     */
    protected void setGenericActionBar(int resId, boolean mIsEnableBackArrow) {
        // Type 1 means a plain title; the drop-down title is used only when the type is 2.
        int type = 1;
        mActionBarExt = new GenericActionBar(getActivity(), ((BaseMainActivity)getActivity())
                .getActionBar(), type);
        if (mIsEnableBackArrow) {
            mActionBarExt.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            mActionBarExt.getCustomContainer().setBackUpEnabled(false);
        }
        mActionBarExt.setActionBarText(resId);
    }

    /**
     * Set the generic action bar
     * 
     * @param text The title text
     * @param mIsEnableBackArrow The status of back arrow
     */
    protected void setGenericActionBar(String text, boolean mIsEnableBackArrow) {
        int type = 1;
        mActionBarExt = new GenericActionBar(getActivity(), ((BaseMainActivity)getActivity())
                .getActionBar(), type);
        if (mIsEnableBackArrow) {
            mActionBarExt.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            mActionBarExt.getCustomContainer().setBackUpEnabled(false);
        }
        mActionBarExt.setActionBarText(text);
    }

    /**
     * Set the generic action bar
     * 
     * @param resId The string resource id
     * @param type The action bar style
     * @param mIsEnableBackArrow The status of back arrow
     */
    protected void setGenericActionBar(int resId, int type, boolean mIsEnableBackArrow) {
        mActionBarExt = new GenericActionBar(getActivity(), ((BaseMainActivity)getActivity())
                .getActionBar(), type);
        if (mIsEnableBackArrow) {
            mActionBarExt.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            mActionBarExt.getCustomContainer().setBackUpEnabled(false);
        }
        // Type 2 uses a drop-down title.
        if (2 == type) {
            mActionBarExt.setActionBarDropDownText(resId);
        } else {
            mActionBarExt.setActionBarText(resId);
        }
    }

    /**
     * <p>
     * Set the customize generic action bar
     * </p>
     * <p>
     * Unless buildAlways is true, an existing action bar is rebuilt with the given type instead of being replaced.
     * </p>
     * 
     * @param resId The string resource id
     * @param type The action bar style
     * @param mIsEnableBackArrow The status of back arrow
     * @param buildAlways create a new action bar even if one already exists.
     */
    protected void setGenericActionBar(int resId, int type, boolean mIsEnableBackArrow,
            boolean buildAlways) {
        // Reusing the existing bar keeps the same object, which getActionBarExt returns and
        // loading-icon updates use.
        if (buildAlways || mActionBarExt == null) {
            mActionBarExt = new GenericActionBar(getActivity(), ((BaseMainActivity)getActivity())
                    .getActionBar(), type);
        } else {
            mActionBarExt.buildActionBar(type);
        }
        if (mIsEnableBackArrow) {
            mActionBarExt.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            mActionBarExt.getCustomContainer().setBackUpEnabled(false);
        }
        // Type 2 uses a drop-down title.
        if (2 == type) {
            mActionBarExt.setActionBarDropDownText(resId);
        } else {
            mActionBarExt.setActionBarText(resId);
        }
    }

    /**
     * Set the generic action bar
     * 
     * @param text The title text
     * @param type The action bar style
     * @param mIsEnableBackArrow The status of back arrow
     */
    protected void setGenericActionBar(String text, int type, boolean mIsEnableBackArrow) {
        mActionBarExt = new GenericActionBar(getActivity(), ((BaseMainActivity)getActivity())
                .getActionBar(), type);
        if (mIsEnableBackArrow) {
            mActionBarExt.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            mActionBarExt.getCustomContainer().setBackUpEnabled(false);
        }
        if (2 == type) {
            mActionBarExt.setActionBarDropDownText(text);
        } else {
            mActionBarExt.setActionBarText(text);
        }
    }

    /**
     * Enable action bar when flag as true
     * 
     * @param enable flag of show AB or not
     */
    protected void enableActionBar(boolean enable) {
        // Both getActivity and its resources may be null; a null configuration is passed on to the
        // multi-window check.
        Configuration config = (getActivity() == null || getActivity().getResources() == null) ? null
                : getActivity().getResources().getConfiguration();
        // The bar stays hidden in the smallest multi-window mode even if enable is true.
        if (enable && !ResourcesUtils.isInSmallestMultiWindowMode(config, getActivity())) {
            ((BaseMainActivity)getActivity()).getActionBar().show();
        } else {
            ((BaseMainActivity)getActivity()).getActionBar().hide();
        }
    }

    /**
     * Status bar tap to top handler. Scrolls the list to the first position; subclasses may override this to do a
     * custom positioning.
     * 
     * @return true if the list was moved
     */
    protected boolean goToFragmentTopPosition() {
        boolean result = false;

        if (mBaseList != null) {
            // Moves to position 0 without animation. The result is true whenever a list view
            // exists, even if it is empty.
            mBaseList.setSelection(0);
            result = true;
        }

        return result;
    }

    private void initReciever() {
        // The null check stops a second registration if onActivityCreated runs again; deReciever
        // clears the field so it can be registered again.
        if (mTapToTopBroadcastReceiver == null) {
            mTapToTopBroadcastReceiver = new TapToTopBroadcastReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.htc.intent.action.STATUS_BAR_TAP_EVENT");
            // Registered on the application context with a permission, so only senders holding
            // that permission reach it. It must be unregistered in onDestroyView to avoid leaking
            // the receiver.
            mAppContext.registerReceiver(mTapToTopBroadcastReceiver, intentFilter,
                    "com.htc.permission.APP_PLATFORM", null);
        }
    }

    private void deReciever() {
        if (mTapToTopBroadcastReceiver != null) {
            // Uses the same context as registration, which the unregister call requires.
            mAppContext.unregisterReceiver(mTapToTopBroadcastReceiver);
            mTapToTopBroadcastReceiver = null;
        }

    }

    protected static class TapToTopBroadcastReceiver extends BroadcastReceiver {
        WeakReference<BaseListFragment> mFragmentRef;

        public TapToTopBroadcastReceiver(BaseListFragment f) {
            mFragmentRef = new WeakReference<BaseListFragment>(f);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseListFragment f = mFragmentRef.get();
            // The receiver holds the fragment only weakly, and broadcasts arriving after the
            // fragment is removed or collected are ignored.
            if (f == null || !f.isAdded()) {
                return;
            }

            String action = intent.getAction();
            if (action != null && action.equals("com.htc.intent.action.STATUS_BAR_TAP_EVENT")) {

                // Only the fragment of the foreground activity scrolls, so fragments in background
                // activities ignore the tap.
                if (f.mIsForegroundActivity) {
                    boolean result = f.goToFragmentTopPosition();
                    if (DEBUG) {
                        Log.v("BaseListFragment", "f: " + f + " accept STATUS_BAR_TAP_EVENT and tap to top: "
                                + result);
                    }
                }
            }
        }
    }

    protected void resetEmptyView() {
        if (mEmptyTextView != null) {
            mEmptyTextView.setTextAppearance(getActivity(), R.style.list_primary_m);
        }
        if (mLoadingTextView != null) {
            mLoadingTextView.setTextAppearance(getActivity(), R.style.list_primary_m);
        }
    }

    /**
     * Sets whether the empty view should be re-controlled when a new adapter is set. The default value of the flag
     * is false.
     * 
     * @param reset true for need re-control it, otherwise not it, default is false
     */
    public void setReControlEmptyView(boolean reset) {
        reControlEmptyView = reset;
    }

    /**
     * To set a correct empty view if necessary
     * 
     * @param adapter The list adapter
     */
    private void reControlEmptyView(ListAdapter adapter) {
        if (DEBUG)
            Log.d("BaseListActivity", "reControlEmptyView reControlEmptyView: " + reControlEmptyView);
        // Only for list layouts: getListView casts to HtcListView, so with a grid view this cast
        // fails. mEmptyView must be non-null when the flag is set.
        if (reControlEmptyView && adapter != null) {
            HtcListView localListView = getListView();
            if (localListView != null) {
                // Hidden first so the list shows it again only if it stays the empty view below.
                mEmptyView.setVisibility(View.GONE);
                // An empty list with header views keeps showing the headers instead of the empty view.
                if (adapter.getCount() <= 0 && localListView.getHeaderViewsCount() > 0) {
                    localListView.setEmptyView(null);
                } else {
                    localListView.setEmptyView(mEmptyView);
                }
            }
        }
    }

    /**
     * Each row asks HtcListviewUtil for its divider type, using its position and this list.
     */
    protected void setListViewDividerType() {
        final HtcListView listview = getListView();
        if (listview != null) {
            IDividerController mDividerController = new IDividerController() {
                @Override
                public int getDividerType(int position) {
                    return HtcListviewUtil.getListViewDividerType(position, listview);
                }
            };

            listview.setDividerController(mDividerController);
        }
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return mActionBarExt;
    }

    /**
     * Does nothing until a generic action bar is set, because getActionBarExt returns null before
     * that.
     */
    public void showHideLoadingIconOnActionBarExt(boolean showLoadingIcon) {
        ActionBarExt actionBar = getActionBarExt();

        if (actionBar != null) {
            updateLoadingIconVisiblityOnActionBarExt(actionBar, showLoadingIcon);

        }

    }

    private void updateLoadingIconVisiblityOnActionBarExt(ActionBarExt actionBar,
            boolean showLoadingIcon) {
        if (actionBar != null) {
            ActionBarContainer searchContainer = actionBar.getSearchContainer();
            ActionBarContainer customContainer = actionBar.getCustomContainer();

            // The progress indicator is switched on both the search and custom containers,
            // whichever of them exist.
            if (showLoadingIcon) {
                if (searchContainer != null) {
                    searchContainer.setProgressVisibility(View.VISIBLE);
                }
                if (customContainer != null) {
                    customContainer.setProgressVisibility(View.VISIBLE);
                }
            } else {
                if (searchContainer != null) {
                    searchContainer.setProgressVisibility(View.GONE);
                }
                if (customContainer != null) {
                    customContainer.setProgressVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Updates the action bar background for the new orientation.
        ResourcesUtils.switchActionBarBackground(getActionBarExt(), newConfig.orientation,
                getActivity());
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Multi-window changes use the current orientation, because no new configuration is passed
        // in.
        ResourcesUtils.switchActionBarBackground(getActionBarExt(), getResources()
                .getConfiguration().orientation, getActivity());
    }

    /**
     * A simple adapter which is display nothing.
     */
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            return null;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        private SimpleFilter mFilter;

        @Override
        public Filter getFilter() {
            // Created lazily and reused. Filtering always gives empty results and publishes
            // nothing.
            if (mFilter == null) {
                mFilter = new SimpleFilter();
            }
            return mFilter;
        }

        private class SimpleFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        }
    }
}
