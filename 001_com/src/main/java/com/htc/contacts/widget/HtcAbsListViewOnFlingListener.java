package com.htc.contacts.widget;

import android.widget.AbsListView;

/** Told when a list starts flinging and when the fling comes to rest. */
public interface HtcAbsListViewOnFlingListener {
    void onFlingStart(AbsListView view);

    void onFlingEnd(AbsListView view);
}
