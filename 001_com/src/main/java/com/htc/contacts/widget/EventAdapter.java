/*
 * Turns a cursor of contact events into list rows: the event type becomes the primary text, a
 * fixed greeting prompt the secondary text, and the event time is shown as a day string relative
 * to the current clock. It also supplies the login, empty and "see more" toggle views the
 * list-adapter interface asks for, reporting itself as always logged in and linked. The time and
 * type column indices are resolved only in changeCursor and are 0 until then, so a cursor must
 * pass through it before rows are bound. Cursors that get replaced are closed through a background
 * worker handler.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.util.ContactsDate;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventAdapter extends
        HtcResourceCursorAdapter implements ISNBaseListAdapter {

    protected LayoutInflater mInflater;
    protected BackgroundWorkerHandler mWorkerHandler;
    /**
     * Unlimited by default; setMaxShowingEntries lowers it and onToggleViewClick restores it.
     */
    protected int mMaxShowingEntries = Integer.MAX_VALUE;
    /**
     * Every index starts at 0; only the time and type indices are assigned.
     */
    protected int mIdxEventId = 0;
    protected int mIdxEventContactId = 0;
    protected int mIdxEventTime = 0;
    protected int mIdxEventType = 0;
    protected int mIdxEventIsRead = 0;
    protected int mIdxEventContactName = 0;
    protected int mIdxEventContactLookup = 0;
    protected int mIdxEventContactPhoto = 0;
    protected int mIdxEventHasPhoneNumber = 0;
    protected int mIdxEventRawContactId = 0;

    public EventAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Used only to close cursors that changeCursor replaces.
        mWorkerHandler = new BackgroundWorkerHandler(context.getContentResolver());

    }

    public void setMaxShowingEntries(int c) {
        mMaxShowingEntries = c;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        Cursor old = getCursor();
        // Passing the current cursor again does nothing, so a cursor in use is never closed here.
        if (cursor != old) {
            if(cursor != null){
                 // A missing column throws before the swap, leaving the adapter on its old cursor.
                 mIdxEventTime = cursor.getColumnIndexOrThrow("time");
                 mIdxEventType = cursor.getColumnIndexOrThrow("data2");
            }
            // The previous cursor returned by swapCursor is closed through the worker handler
            // instead of on the calling thread.
            old = swapCursor(cursor);
            if (old != null) {
                mWorkerHandler.closeCursor(old);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new HtcListItemBuilder(mInflater.getContext(),HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2STAMP);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long eventTime = cursor.getLong(mIdxEventTime);
        int eventType = cursor.getInt(mIdxEventType);
        String timestamp = null;
        // Computed against the current clock, so the text depends on when the row is bound.
        timestamp = ContactsDate.getRelativeDayString(context, eventTime, System.currentTimeMillis());
        // An empty or null result clears the stamp so a recycled view keeps no stale time.
        if(!TextUtils.isEmpty(timestamp)){
            ((HtcListItemBuilder)view).get2LineStamp().setSecondaryText(timestamp);
        }else{
            ((HtcListItemBuilder)view).get2LineStamp().setSecondaryText("");
        }
        // 1: birthday, 2: anniversary, 3: other
        if(eventType==1){
            ((HtcListItemBuilder)view).get2LineText().setPrimaryText(R.string.nn_birthday);
        }else if(eventType==2){
            ((HtcListItemBuilder)view).get2LineText().setPrimaryText(R.string.anniversary);
        }else{
            ((HtcListItemBuilder)view).get2LineText().setPrimaryText(R.string.other_event);
        }
        ((HtcListItemBuilder)view).get2LineText().setSecondaryText(R.string.htc_SNTapSendGreeting);
        // add more type here if needed
    }

    @Override
    public boolean isClientLogin() {
        // Reported as logged in unconditionally.
        return true;
    }

    @Override
    public View getLoginView(View convertView, ViewGroup parent) {
        // A new row is built only when none is recycled; icon and text are set on every call.
        if (convertView == null) {
            convertView = new HtcListItemBuilder(mInflater.getContext(),
                    HtcListItemBuilder.ListItemType.IMAGE_2TEXT);
        }

        ((HtcListItemBuilder)convertView).setLeftImage(ResourcesUtils.LauncherIcon.getFacebookIcon());
        ((HtcListItemBuilder)convertView).setListItem2Text(mInflater.getContext().getResources()
                .getString(R.string.htc_SNLoginFacebook),
                mInflater.getContext().getResources().getString(R.string.htc_SNLoginFacebookDesc));
        return convertView;
    }

    @Override
    public void onLoginViewClick(View v) {

    }

    @Override
    public long getActiveUserRowId() {
        // Always reports row id 1.
        return 1;
    }

    @Override
    public View getEmptyView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only once per view; the tag marks the view as separable under "event".
            convertView = mInflater.inflate(R.layout.specific_generic_empty_loading_layout, parent,
                    false);
            convertView.setBackgroundResource(ResourcesUtils.Background.getAppBackground());
            convertView
                    .setTag(new SimpleHtcListItemSeparable("event"));
        }

        View root = convertView.findViewById(R.id.loadingLayout);
        View progressView = convertView.findViewById(android.R.id.progress);
        TextView textView = (TextView)convertView.findViewById(R.id.loadingText);
        // All three child views must exist, or the view is returned unchanged.
        if (root != null && progressView != null && textView != null) {
            root.setVisibility(View.VISIBLE);

            // A null cursor means data has not arrived yet, so a spinner and loading text are
            // shown; with a cursor, the no-events message appears.
            if(getCursor() == null){
                progressView.setVisibility(View.VISIBLE);
                textView.setText(R.string.st_loading);
            }else{
                progressView.setVisibility(View.GONE);
                textView.setText(R.string.htc_SNEmptyEventMsg);
            }

            // don't press empty view to fire any action

            root.setDuplicateParentStateEnabled(false);
            // Keeps the row's pressed state from highlighting the empty view or its text.
            textView.setDuplicateParentStateEnabled(false);
        }

        return convertView;
    }

    @Override
    public void onEmptyViewClick(View v) {
    }

    @Override
    public boolean isLinked() {
        return true;
    }

    @Override
    public boolean isToggleViewAvailable() {
        return true;
    }

    @Override
    public int getMaxShowingEntries() {
        return mMaxShowingEntries;
    }

    @Override
    public View getToggleView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The label is set in both branches, so a recycled view always shows the "see more"
            // text.
            convertView = new HtcListItemBuilder(mContext,
                    HtcListItemBuilder.ListItemType.ONE_TEXT);
            ((HtcListItemBuilder)convertView).set1LineCenteredText(R.string.htc_SNSeeMoreUpdate);
        }
        else{
            ((HtcListItemBuilder)convertView).set1LineCenteredText(R.string.htc_SNSeeMoreUpdate);
        }
        // The tag is replaced on every call, recycled views included.
        convertView.setTag(new SimpleHtcListItemSeparable("update"));
        return convertView;
    }

    @Override
    public void onToggleViewClick(View v) {
        // Lifts the entry limit; callers that read getMaxShowingEntries see every row afterwards.
        mMaxShowingEntries = Integer.MAX_VALUE;
    }

    @Override
    public void launchLinkFriend() {

    }

    @Override
    public boolean onToggleViewLongClick(View v) {
        return false;
    }

    @Override
    public boolean onToggleViewTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onLinkFriendEntryClick(HashMap<String, String> updateItem) {

    }

    @Override
    public List<String> getNamePattern() {
        // A new empty list is returned on each call.
        return new ArrayList<String>();
    }

    protected class UpdateCache {
        TextView primaryView;
        TextView secondaryView;
        TextView timeView;
        // add other view here if needed
    }

}
