/*
 * Adds list handling on top of BaseFragment. onActivityCreated looks up a required HtcListView, an
 * optional empty view and an optional contact-detail list, and routes item clicks to
 * onListItemClick. The tab-driven resume and pause work also switches overscroll on both lists, on
 * while in the foreground and off when paused. setEmptyListAdapter and restoreListAdapter swap a
 * zero-row adapter in and back out, keeping the real adapter in mPreviousAdapter.
 */
package com.htc.htcdialer.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.widget.ContactDetailAdapter;
import com.htc.lib1.cc.widget.HtcListView;

abstract public class BaseListFragment extends BaseFragment {

    /**
     * One zero-row adapter per fragment; setEmptyListAdapter compares against this instance by
     * identity.
     */
    private EmptyAdapter mEmptyAdapter = new EmptyAdapter();
    protected ListAdapter mAdapter;
    protected ContactDetailAdapter mContactDetailAdapter;
    protected HtcListView mList;
    protected HtcListView mContactDetailList;
    /**
     * Adapter that restoreListAdapter puts back; setEmptyListAdapter never stores the empty
     * adapter here.
     */
    protected ListAdapter mPreviousAdapter;
    /**
     * Guards mAdapter and the list's adapter in setListAdapter so both are updated together.
     */
    private Object mObjectLock = new Object();

    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        
    }
    
    /**
     * The cast to HtcListView holds because this listener is attached only to mList.
     */
    private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            onListItemClick((HtcListView)parent, v, position, id);
        }
    }; 

    @Override
    public void onActivityCreated(Bundle sis) {
        // Views are looked up through getView(), so onCreateView must have returned a layout
        // containing them; this happens before super.onActivityCreated.
        View empty = findViewById(android.R.id.empty);
        mList = (HtcListView)findViewById(android.R.id.list);
        mContactDetailList = (HtcListView)findViewById(R.id.contact_detail_list);

        if(null != mContactDetailList) {
            // The optional detail list has animation switched off with these arguments and is
            // hidden from accessibility services.
            mContactDetailList.enableAnimation(1, false);
            mContactDetailList.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);          
        }

        // A layout without the android.R.id.list HtcListView fails immediately here.
        if (mList == null) {
            throw new RuntimeException(
                    "Your content must have a HtcListView whose id attribute is " +
                    "'android.R.id.list'");
        }
        if (empty != null) {
            mList.setEmptyView(empty);
        }
        mList.setOnItemClickListener(mOnClickListener);
        super.onActivityCreated(sis);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onResumeWork() {
        super.onResumeWork();
        // Overscroll is enabled only in the foreground; onPauseWork sets it back to never.
        if( mList != null )
            mList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        if( mContactDetailList != null )
            mContactDetailList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);                
    }
    
    @Override
    public void onTabChangedResume() {
        onResumeWork();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onPauseWork() {
        super.onPauseWork();
        if( mList != null )
            mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if( mContactDetailList != null )
            mContactDetailList.setOverScrollMode(View.OVER_SCROLL_NEVER);                
    }
    
    @Override
    public void onTabChangedPause() {
        onPauseWork();
    }

    /**
     * Needs mList to be set already, because ensureList returns without creating a list.
     */
    public void setListAdapter(ListAdapter adapter) {
          synchronized (mObjectLock) {
              ensureList();
              mAdapter = adapter;
              mList.setAdapter(adapter);
          }
      }

    /**
      * Set the currently selected list item to the specified
      * position with the adapter's data
      *
      * @param position
      */
     public void setSelection(int position) {
         // Like the getters below, this goes straight to mList, so it needs onActivityCreated to
         // have run.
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
     * Get the fragment's list view widget.
     */
    public HtcListView getListView() {
        ensureList();
        return mList;
    }

    /**
     * Get the ListAdapter associated with this fragment's ListView.
     */
    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    protected void ensureList() {
        if (mList != null) {
            return;
        }
        return;

    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mAppContext = DialerApp.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Listeners are cleared after super.onDestroy so the list no longer calls back into this
        // fragment.
        if( mList != null ) {
            mList.setOnItemClickListener(null);
            mList.setOnScrollListener(null);
        }
    }
    
    /**
     * Example: with adapter A set, the first call stores A in mPreviousAdapter and installs the
     * empty adapter. A second call leaves mPreviousAdapter at A, because mAdapter is now the empty
     * adapter, and restoreListAdapter later reinstalls A. If mAdapter is null, mPreviousAdapter
     * becomes null and no swap happens.
     */
    public void setEmptyListAdapter() {
        if (mAdapter != mEmptyAdapter) {
            mPreviousAdapter = mAdapter;
        }

        if (mList != null && mAdapter != null) {
            setListAdapter(mEmptyAdapter);
        }
    }
    
    public void restoreListAdapter() {
        // mPreviousAdapter is not cleared afterward, so a repeated call finds it equal to mAdapter
        // and does nothing.
        if (mPreviousAdapter != null && mPreviousAdapter != mAdapter) {
            setListAdapter(mPreviousAdapter);
        }
    }
    
    /**
     * Reports zero rows and answers every IDialerListAdapter lookup with null, 0 or false, so code
     * that queries the current adapter finds nothing while it is installed.
     */
    private static class EmptyAdapter extends BaseAdapter implements Filterable, IDialerListAdapter {

        private class SimpleFilter extends Filter {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filtering yields empty results and publishResults does nothing, so filter
                // requests leave the list unchanged.
                return new FilterResults();    
            }
        }

        private SimpleFilter mFilter;

        public boolean isEmpty() {
            return true;
        }

        public int getCount() {
            return 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        public Filter getFilter() {
            // The filter is created on first request and reused afterward.
            if (mFilter == null) {
                mFilter = new SimpleFilter();
            }
            return mFilter;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public String getNumber(SearchableObjectData info) {
            return null;
        }

        @Override
        public int getPhoneType(SearchableObjectData info) {
            return 0;
        }

        @Override
        public SearchablePhone[] getContactPhones(SearchableObjectData info) {
            return null;
        }
        
        @Override
        public boolean scrollPhoneNumber(boolean forwardRight, SearchableObjectData info) {
            return false;
        }

        @Override
        public long getCallLogId(SearchableObjectData info) {
            return 0;
        }
        
        @Override
        public Intent getLastDialIntent() {
            return null;
        }
        
        @Override
        public Intent getMatchedPhoneIntent(SearchableObjectData info) {
            return null;
        }
        
        @Override
        public String getLastDialNumber() {
            return null;
        }
        
    }
    
}
