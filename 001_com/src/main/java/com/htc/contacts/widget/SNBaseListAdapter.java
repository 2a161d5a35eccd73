/*
 * Wraps a social-network contact adapter and decides what each list row shows: a login row when
 * the client is not logged in, matched-friend rows plus one extra row when the account is not
 * linked, an empty row when the linked adapter has no items, and otherwise the wrapped adapter's
 * own rows. Every count, item, id, enabled and view-type query walks the same three checks in the
 * same order. The wrapped adapter's data-set changes are forwarded through a registered observer,
 * and clicks on the login or empty row are routed back to it. close unregisters that observer and
 * drops all references.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.contacts.util.FeatureUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SNBaseListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ILinearExpandableListAdapter, IWrapperAdapter {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    public static final String STATUS_NOT_LOGIN = "STATUS_NOT_LOGIN";
    public static final String STATUS_EMPTY = "STATUS_EMPTY";

    /**
     * Maps the wrapped adapter's view types to this adapter's numbering, because the login, empty
     * and match-friend rows share the same number space.
     */
    protected HashMap<Integer, Integer> mAdaptersViewTypeMap = new HashMap<Integer, Integer>();
    protected int mLoginViewType = -1;
    protected int mEmptyViewType = -1;
    protected int mMatchFriendViewType = -1;
    /**
     * Next free view-type number; numbers are handed out lazily in the order the row kinds are
     * first seen.
     */
    protected int mInternalViewTypeCount = 0;
    protected ISNBaseListAdapter mAdapter;

    private View mLoginView;
    private View mEmptyView;

    private List<MatchFriendEntry> mMatchFriendList = new ArrayList<MatchFriendEntry>();
    public static final String INTENT_RESULT_LINK_SN = "LINK_FRIEND";

    /**
     * A matched friend stored as string pairs that also works as the click listener of its own row
     * and reports the click to the wrapped adapter.
     */
    public class MatchFriendEntry extends HashMap<String, String> implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mAdapter.onLinkFriendEntryClick(this);
        };

        /**
         * Never equal, not even to itself, so lists of entries only compare equal when both are
         * empty.
         */
        @Override
        public boolean equals(Object o) {
            return false;
        };
    };

    private Context mContext;
    protected LayoutInflater mInflater;
    protected String mServiceType;

    public SNBaseListAdapter(Context context, ISNBaseListAdapter adapter, String serviceType) {
        mContext = context;
        mAdapter = adapter;
        // The observer stays registered until close runs, which keeps this adapter reachable from
        // the wrapped one.
        mAdapter.registerDataSetObserver(mObserver);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mLinkToOtherListener = new LinkToOtherListener();

        mServiceType = serviceType;
    }

    public void close() {
        mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = null;
        mAdaptersViewTypeMap.clear();
        mAdaptersViewTypeMap = null;
        mLoginView = null;
        mEmptyView = null;
        mMatchFriendList.clear();
        mMatchFriendList = null;
        mInflater = null;
        mLinkToOtherListener = null;
    }

    public ISNBaseListAdapter getAdapter() {
        return mAdapter;
    }

    public void searchMatchFriend() {
    }

    // Returns 0 when both lists hold equal entries in the same order, 1 otherwise.
    private int compareMatchFriendList(List<MatchFriendEntry> a, List<MatchFriendEntry> b) {
        int ret = 0;
        if (a.size() != b.size())
            return 1;
        for (int i = 0, a_size = a.size(); i < a_size; i++) {
            MatchFriendEntry ita = a.get(i);
            MatchFriendEntry itb = b.get(i);
            // MatchFriendEntry.equals always returns false, so any pair of non-empty lists reaches
            // this return.
            if (ita.equals(itb) == false)
                return 1;
        }
        return ret;
    }

    @Override
    public int getWrappedAdapterCount() {
        // Unlike getCount, a linked adapter with no items counts as 0 here instead of one empty
        // row.
        if (mAdapter instanceof IWrapperAdapter)
            return ((IWrapperAdapter) mAdapter).getWrappedAdapterCount();
        else if (mAdapter.isClientLogin()) {
            if (mAdapter.isLinked())
                return mAdapter.getCount() > 0 ? mAdapter.getCount() : 0;
            else
                return mMatchFriendList.size() + 1;
        } else
            return 1;
    }

    /**
     * Not logged in gives 1 (login row); not linked gives matches + 1, for example 2 matches give
     * 3 rows with the last one the "other" row; linked with no items gives 1 (empty row).
     */
    @Override
    public int getCount() {
        if (!mAdapter.isClientLogin())
            return 1;
        if (!mAdapter.isLinked())
            return mMatchFriendList.size() + 1;

        return mAdapter.getCount() > 0 ? mAdapter.getCount() : 1;
    }

    @Override
    public Object getItem(int position) {
        if (!mAdapter.isClientLogin())
            return null;
        if (!mAdapter.isLinked() && position < mMatchFriendList.size() && position >= 0)
            return mMatchFriendList.get(position);
        else if (!mAdapter.isLinked())
            return null;

        if (mAdapter.getCount() > 0)
            return mAdapter.getItem(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // Only real rows of the wrapped adapter have ids; login, match-friend and empty rows all
        // report 0.
        if (mAdapter.isClientLogin() == false || mAdapter.isLinked() == false || mAdapter.getCount() <= 0)
            return 0;

        return mAdapter.getItemId(position);
    }

    /**
     * Numbers are fixed on first sight. For example, if the login row is asked for first it gets
     * 0, and a later wrapped type 5 gets 1. At most the wrapped type count plus three numbers can
     * be used, which stays inside getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        int returnType = -1;
        if (!mAdapter.isClientLogin()) {
            if (mLoginViewType < 0) {
                mLoginViewType = mInternalViewTypeCount;
                mInternalViewTypeCount++;
            }
            returnType = mLoginViewType;
        } else if (!mAdapter.isLinked()) {
            if (position < mMatchFriendList.size() && position >= 0) {
                if (mMatchFriendViewType < 0) {
                    mMatchFriendViewType = mInternalViewTypeCount;
                    mInternalViewTypeCount++;
                }
                returnType = mMatchFriendViewType;
            } else {
                if (mEmptyViewType < 0) {
                    mEmptyViewType = mInternalViewTypeCount;
                    mInternalViewTypeCount++;
                }
                returnType = mEmptyViewType;
            }
        } else if (mAdapter.getCount() <= 0) {
            if (mEmptyViewType < 0) {
                mEmptyViewType = mInternalViewTypeCount;
                mInternalViewTypeCount++;
            }
            returnType = mEmptyViewType;
        } else {
            int internalViewType = mAdapter.getItemViewType(position);
            if (mAdaptersViewTypeMap.containsKey(internalViewType))
                returnType = mAdaptersViewTypeMap.get(internalViewType);
            else {
                returnType = mInternalViewTypeCount;
                mInternalViewTypeCount++;
                mAdaptersViewTypeMap.put(internalViewType, returnType);
            }
        }
        return returnType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (mAdapter.isClientLogin() == false) {
            v = mAdapter.getLoginView(convertView, parent);

            // Only the latest login view keeps this listener, because onClick matches the click by
            // identity against mLoginView.
            if (mLoginView != null) {
                mLoginView.setOnClickListener(null);
            }

            mLoginView = v;
            v.setOnClickListener(this);
        } else if (mAdapter.isLinked() == false) {
            if (position < mMatchFriendList.size() && position >= 0) {
                v = getMatchFriendView(position, convertView, parent);
                // The entry itself handles the click and passes it to onLinkFriendEntryClick.
                v.setOnClickListener(mMatchFriendList.get(position));
            } else {
                v = getMatchOtherView(convertView, parent);
            }
        } else if (mAdapter.getCount() <= 0) {
            v = mAdapter.getEmptyView(convertView, parent);

            if (mEmptyView != null) {
                mEmptyView.setOnClickListener(null);
            }

            mEmptyView = v;
            v.setOnClickListener(this);
        } else {
            try {
                v = mAdapter.getView(position, convertView, parent);
            } catch (IllegalStateException e) {
                // Fall back to the empty view when the wrapped adapter cannot build the item view.
                v = mAdapter.getEmptyView(convertView, parent);
                if (mEmptyView != null) {
                    mEmptyView.setOnClickListener(null);
                }

                mEmptyView = v;
                // The fallback row has its background cleared and then acts as the empty row for
                // clicks.
                v.setBackgroundDrawable(null);
                v.setOnClickListener(this);
            }
        }
        return v;
    }

    protected View getMatchOtherView(View convertView, ViewGroup parent) {
        return convertView;
    }

    protected View getMatchFriendView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        int internalViewTypeCount = mAdapter.getViewTypeCount();
        // Adds three slots for the login, empty and match-friend rows to the wrapped adapter's
        // count.
        return internalViewTypeCount + 2 /* for LoginView and EmptyView */ + 1 /* for match friend view */;
    }

    @Override
    public boolean isEmpty() {
        // Always reports content, because a login, match or empty row is shown in place of an
        // empty list.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // The login and match rows are clickable, the lone empty row is not, and real rows follow
        // the wrapped adapter.
        if (mAdapter.isClientLogin() == false || mAdapter.isLinked() == false)
            return true;
        else if (mAdapter.getCount() <= 0)
            return false;
        else
            return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        if (mAdapter.isClientLogin() == false || mAdapter.isLinked() == false)
            return true;
        else if (mAdapter.getCount() <= 0)
            return false;
        else
            return mAdapter.isEnabled(position);
    }

    @Override
    public int getMaxShowingEntries() {
        return mAdapter.getMaxShowingEntries();
    }

    @Override
    public boolean isToggleViewAvailable() {
        return mAdapter.isToggleViewAvailable();
    }

    @Override
    public View getToggleView(View convertView, ViewGroup parent) {
        return mAdapter.getToggleView(convertView, parent);
    }

    @Override
    public void onToggleViewClick(View v) {
        mAdapter.onToggleViewClick(v);
    }

    @Override
    public boolean onToggleViewLongClick(View v) {
        return false;
    }

    @Override
    public boolean onToggleViewTouch(View v, MotionEvent event) {
        return false;
    }

    public void onLoginViewClick(View v) {
        mAdapter.onLoginViewClick(v);
    }

    public void onEmptyViewClick(View v) {
        mAdapter.onEmptyViewClick(v);
    }

    @Override
    public void onClick(View v) {
        // Matches by identity against the last login or empty view bound in getView; the list is
        // refreshed after every click, including clicks on neither view.
        if (mLoginView == v)
            mAdapter.onLoginViewClick(v);
        else if (mEmptyView == v)
            mAdapter.onEmptyViewClick(v);

        notifyDataSetChanged();
    }

    /**
     * Passes the wrapped adapter's change and invalidation events on to this adapter's own
     * observers.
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

    protected class LinkToOtherListener implements View.OnClickListener {

        public LinkToOtherListener() {
        }

        @Override
        public void onClick(View v) {
            mAdapter.launchLinkFriend();
        }
    }

    private LinkToOtherListener mLinkToOtherListener;

    private static final int NOTIFY_CHANGE = 1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_CHANGE:
                    notifyDataSetChanged();
                    break;
            }

        }
    };

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
