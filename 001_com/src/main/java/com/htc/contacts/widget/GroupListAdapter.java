package com.htc.contacts.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One list made of several child adapters shown one after another (e.g. my profile, then the
 * contacts). Positions are mapped to the child that holds them; view types are numbered across the
 * children, and a change in any child is a change of the whole list.
 */
public class GroupListAdapter extends BaseAdapter {
    protected final ArrayList<BaseAdapter> mAdapterList = new ArrayList<BaseAdapter>();

    private final DataSetObserver mChildObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    // A subclass keeps a label beside each child in its overrides of these, so the adds and removes
    // call the private insert and removeAt below, never each other.
    public boolean add(BaseAdapter adapter) {
        insert(mAdapterList.size(), adapter);
        return true;
    }

    public void add(int position, BaseAdapter adapter) {
        insert(position, adapter);
    }

    private void insert(int position, BaseAdapter adapter) {
        mAdapterList.add(position, adapter);
        adapter.registerDataSetObserver(mChildObserver);
        notifyDataSetChanged();
    }

    public boolean addAll(Collection<? extends BaseAdapter> collection) {
        return insertAll(mAdapterList.size(), collection);
    }

    public boolean addAll(int position, Collection<? extends BaseAdapter> collection) {
        return insertAll(position, collection);
    }

    private boolean insertAll(int position, Collection<? extends BaseAdapter> collection) {
        for (BaseAdapter adapter : collection) {
            insert(position++, adapter);
        }
        return !collection.isEmpty();
    }

    /** The number of child adapters. */
    public int size() {
        return mAdapterList.size();
    }

    public BaseAdapter get(int index) {
        return mAdapterList.get(index);
    }

    public int indexOf(Object adapter) {
        return mAdapterList.indexOf(adapter);
    }

    public BaseAdapter remove(int index) {
        return removeAt(index);
    }

    private BaseAdapter removeAt(int index) {
        BaseAdapter adapter = mAdapterList.remove(index);
        adapter.unregisterDataSetObserver(mChildObserver);
        notifyDataSetChanged();
        return adapter;
    }

    public boolean remove(Object adapter) {
        int index = indexOf(adapter);
        if (index < 0) {
            return false;
        }
        removeAt(index);
        return true;
    }

    public boolean removeAll(Collection<?> collection) {
        boolean changed = false;
        for (Object adapter : collection) {
            changed |= remove(adapter);
        }
        return changed;
    }

    public void clear() {
        for (BaseAdapter adapter : mAdapterList) {
            adapter.unregisterDataSetObserver(mChildObserver);
        }
        mAdapterList.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        int count = 0;
        for (BaseAdapter adapter : mAdapterList) {
            count += adapter.getCount();
        }
        return count;
    }

    /** The child adapter that shows the given position, or null past the end. */
    public BaseAdapter getAdapterForPosition(int position) {
        for (BaseAdapter adapter : mAdapterList) {
            int count = adapter.getCount();
            if (position < count) {
                return adapter;
            }
            position -= count;
        }
        return null;
    }

    /** The position within its child adapter. */
    private int localPosition(int position) {
        for (BaseAdapter adapter : mAdapterList) {
            int count = adapter.getCount();
            if (position < count) {
                return position;
            }
            position -= count;
        }
        return -1;
    }

    /** The first view type number of the given child. */
    private int typeOffset(BaseAdapter child) {
        int offset = 0;
        for (BaseAdapter adapter : mAdapterList) {
            if (adapter == child) {
                break;
            }
            offset += adapter.getViewTypeCount();
        }
        return offset;
    }

    public Object getItem(int position) {
        BaseAdapter adapter = getAdapterForPosition(position);
        return adapter == null ? null : adapter.getItem(localPosition(position));
    }

    public long getItemId(int position) {
        BaseAdapter adapter = getAdapterForPosition(position);
        return adapter == null ? -1 : adapter.getItemId(localPosition(position));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return getAdapterForPosition(position).getView(localPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (BaseAdapter adapter : mAdapterList) {
            count += adapter.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        BaseAdapter adapter = getAdapterForPosition(position);
        int type = adapter.getItemViewType(localPosition(position));
        return type < 0 ? type : typeOffset(adapter) + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        BaseAdapter adapter = getAdapterForPosition(position);
        return adapter != null && adapter.isEnabled(localPosition(position));
    }
}
