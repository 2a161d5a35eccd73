/*
 * Combines the index grouping with a ListAdapter, and adds per-index views, view types and enabled
 * state alongside the adapter's own rows.
 */
package com.htc.contacts.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface IIndexableListAdapter extends IIndexable, ListAdapter {
    public Object getIndexAt(int index); // get object at that index // if the index is expanded, and we don't expect any data show in indexer panel, let this method return null

    public View getIndexViewAt(int index, View contentView, ViewGroup parent); // implements this method to show your design if you get indexAt return a null

    public int getIndexViewTypeAt(int index); // if you want to use contentView in getIndexViewAt, implements this method

    public int getIndexViewTypeCount(); // return how many view type you will use at Index part // return at least 1

    public boolean isIndexEnabled(int index); // mark the indexEnabled
}
