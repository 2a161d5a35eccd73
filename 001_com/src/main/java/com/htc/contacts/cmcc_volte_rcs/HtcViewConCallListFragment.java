/*
 * Lists call-log entries, with photos, whose date exactly matches the "time" extra of the
 * launching intent. It reuses the call-history browsing of its superclass. The time is read in
 * onCreate, the list view is found in onActivityCreated, and startQuery filters on that time.
 */
package com.htc.contacts.cmcc_volte_rcs;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.fragment.BrowseCallHistoryFragment;
import com.htc.contactslib.provider.ExtCallLog;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListView;

public class HtcViewConCallListFragment extends BrowseCallHistoryFragment {
    private final static String TAG = "HtcViewConCallListFragment";
    protected HtcListView mListView;
    protected ContentResolver mResolver;
    private long mTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle icicle) {
        // The layout is inflated with no parent, so it gets no layout params from the container.
        return inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent i = getIntent();
        if (i != null) {
            // -1 marks a missing extra. If there is no intent at all, mTime keeps its default of 0
            // and the query filters on a date of 0.
            mTime = i.getLongExtra("time", -1L);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        mListView.setFastScrollEnabled(true);
        // Long-press context menus are turned off for this list.
        unregisterForContextMenu(mListView);
        mResolver = getActivity().getContentResolver();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The superclass flag is set again on every resume.
        setFromCMCCGroupCallLog(true);
    }

    @Override
    protected void setActionBar() {
        enableActionBar(true);
        setGenericActionBar(R.string.htc_view_con_call_detail_list, true);
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected Uri getQueryUri() {
        return ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
    }

    @Override
    protected void startQuery() {
        // Any pending query with token 53 is cancelled first, so that an older result does not
        // arrive after the new one.
        mQueryHandler.cancelOperation(53);
        Uri uri = getQueryUri();
        String[] projection = getQueryProjection();

        String selection = null;
        if (mTime != -1){
            // This is an exact match on the call date. For example, a time of 1500 gives "date =
            // 1500".
            selection = CallLog.Calls.DATE + " = " + mTime;
        } else {
            // With no time, the selection stays null and the query returns every call-log row.
            Log.w(TAG, "mTime is -1");
        }

        // No query runs if the subclass URI is null.
        if (uri != null) {
            mQueryHandler.startQuery(53, null, uri, projection, selection, null,
                       CallLog.Calls.DEFAULT_SORT_ORDER);
        }
    }

    protected void findViews() {
        mListView = getListView();
    }
}
