package com.htc.contacts.fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.StatusPhotoManager;
import com.htc.contacts.cmcc_volte_rcs.SavingGroupService;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.TimeUtils;
import com.htc.contacts.widget.DateIndexer;
import com.htc.contacts.widget.HtcGroupingListAdapter;
import com.htc.contactslib.util.GetObjectInterface;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BrowseCallHistoryFragment extends BaseListFragment implements View.OnCreateContextMenuListener
{
    private static boolean mIsFromCallLogDelete = false;

    private ActionBarSearch mActionBarSearch;
    private String mFilterString;
    protected StatusPhotoManager mStatusPhotoManager;

    private boolean mIsRTL = false;
    protected boolean mIsDeleteAction = false;

    private HashMap<Long, TimeUtils.DateTimeCache> mDateTimeCacheHashMap = new HashMap<Long, TimeUtils.DateTimeCache>();

    protected HashMap<Long, ArrayList<ConCallInfo>> mConCallInfoMap;

    public static final class ConCallInfo {
        public String name;
        public String number;
        public long photoId;
        public String accountType;
        public String photoUri;
        public long personId;
        public long rawcontactId;
    }

    public class RecentCallsAdapter extends HtcGroupingListAdapter
            implements Runnable, ViewTreeObserver.OnPreDrawListener,
            SectionIndexer, AbsListView.OnScrollListener
    {

        protected ContactPhotoManager mPhotoLoader;

        boolean mIsScrollFling = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            if (mActionBarSearch != null)
            {
                EditText editText = mActionBarSearch.getAutoCompleteTextView();

                if (mIMEUtils != null && editText != null)
                {
                    mIMEUtils.closeIME(editText);
                }
            }

            // Fling state decides both whether photo loading is paused and how the visible rows
            // are rebounded below.
            mIsScrollFling = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // Pending request processing resumes one second after scrolling stops. Any other
                // scroll state stops it at once.
                mHandler.sendEmptyMessageDelayed(4, 1000);
            } else {
                stopRequestProcessing();
            }

            if (isPhotoLoaderEnabled()) {
                GetObjectInterface parent = getparent();
                // When a parent object exists, it owns the shared photo loader and is told to
                // pause or resume by name. The local loader is only used when there is no parent.
                if (mIsScrollFling) {
                    if (parent != null) {
                        parent.getObjectByName("contactPhotos", "pause");
                    } else if (mPhotoLoader != null) {
                        mPhotoLoader.pause();
                    }
                    if(mStatusPhotoManager != null && isKDDI()) {
                        mStatusPhotoManager.pause();
                    }
                } else {
                    if (parent != null) {
                        parent.getObjectByName("contactPhotos", "resume");
                    } else if (mPhotoLoader != null) {
                        mPhotoLoader.resume();
                    }
                    if(mStatusPhotoManager != null && isKDDI()) {
                        mStatusPhotoManager.resume();
                    }
                }

                //update ui again
                if(!mIsScrollFling) {
                    int size = view.getChildCount();
                    for (int i=0; i < size; i++) {
                        View item = view.getChildAt(i);
                        RecentCallsListItemCache cache = (RecentCallsListItemCache) item.getTag();
                        if (cache != null) {
                            boolean isVedioIconSet = false;
                            isVedioIconSet = bind2LineSecondaryText(cache, cache.mNumber, cache.mFormattedNumber, mIsRTL, mIsScrollFling);
                            bind2StampSecondaryText(cache, mIsScrollFling);
                            updateNameString(cache);
                            // A bearer type of 2 shows the video icon on the stamp when video
                            // calling is provisioned and the new VoLTE call log UI is on, even if
                            // the secondary text set no icon.
                            if (2 == cache.mBearType && isVideoCallProvisioned() && FeatureUtil.isNewVoLTECallLogUI()) {
                                isVedioIconSet = true;
                            }
                            bind2StampPrimaryIcon(cache, isVedioIconSet);
                        }
                    }
                }
            }
        }

        /**
         * Precomputes the date and time strings for every row, keyed by call timestamp, so binding
         * rows does not have to format them again. Rows that share a timestamp share one entry.
         */
        private void cacheTimeDateString(Cursor cursor) {
            if(cursor == null || cursor.isClosed()) {
                return;
            }

            if(DEBUG) Log.d("BrowseCallHistoryFragment", "cacheTimeDateString Start");

            int cursorCount = cursor.getCount();
            if(mDateTimeCacheHashMap == null) {
                mDateTimeCacheHashMap = new HashMap<Long, TimeUtils.DateTimeCache>();
            }
            // The whole cache is dropped when it grows past 550 entries, when it differs from the
            // row count by more than 50, or when the cursor is empty. Smaller changes keep
            // existing entries and overwrite them by key.
            if(mDateTimeCacheHashMap.size() > 550 || Math.abs(mDateTimeCacheHashMap.size() - cursorCount) > 50 || cursorCount <= 0) {
                mDateTimeCacheHashMap.clear();
            }

            if(cursorCount > 0) {
                for (int i = 0; i < cursorCount; i++) {
                    try {
                        cursor.moveToPosition(i);
                        Long date = cursor.getLong(3);
                        TimeUtils.DateTimeCache dateTimeCache = null;
                        if(isCityIdInfoEnabled()) {
                            if(!isChina()) {
                                dateTimeCache = new TimeUtils.DateTimeCache(TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(mContext, date.longValue(), false),
                                        TimeUtils.getTimeStringUsingSystemFormat(mContext, date, false));
                            } else {
                                dateTimeCache = new TimeUtils.DateTimeCache(TimeUtils.getRelativeDateStringUsingSystemFormat(mContext, date.longValue(), false),
                                        TimeUtils.getTimeStringUsingSystemFormat(mContext, date, false));
                            }
                        } else {
                            dateTimeCache = new TimeUtils.DateTimeCache(TimeUtils.getRelativeDateStringUsingSystemFormat(mContext, date.longValue(), false),
                                    TimeUtils.getTimeStringUsingSystemFormat(mContext, date, false));
                        }

                        mDateTimeCacheHashMap.put(date, dateTimeCache);
                    } catch (Exception e) {
                        Log.e("BrowseCallHistoryFragment", "cursor exception !", e);
                        // Stops at the first failing row instead of skipping it, because later
                        // moves on the same cursor are likely to fail as well. Entries cached
                        // before the failure are kept.
                        break;
                    }
                }
            }
            if (DEBUG) Log.d("BrowseCallHistoryFragment", "mDateTimeCacheHashMap size = " + mDateTimeCacheHashMap.size());
            if(DEBUG) Log.d("BrowseCallHistoryFragment", "cacheTimeDateString End");
        }

        /**
         * Builds groups and date headers in one pass over the cursor, which must already be sorted
         * so that matching calls and same-day calls are adjacent. Grouping compares each row only
         * with the first row of the current group (the "previous" values), not with the row just
         * before it. An empty cursor adds nothing.
         */
        @Override
        protected void addGroupsAndHeaders(final Cursor cursor) {
            final int count = cursor.getCount();
            if (count == 0) {
                return;
            }

            // Group size and header size both start with the first call
            int previousSize = 1;
            int previousHeaderSize = 1;

            // The participant map is rebuilt from scratch on every regroup, so entries from an
            // older cursor never survive.
            if(isSupportVoiceParty()) {
                if(mConCallInfoMap == null) {
                    mConCallInfoMap = new HashMap<Long, ArrayList<ConCallInfo>>(250);
                }
                else {
                    mConCallInfoMap.clear();
                }
            }

            cursor.moveToFirst();

            String previousNumber = cursor.getString(1);
            int previousType = cursor.getInt(5);

            long previousDate = cursor.getLong(3);
            String previousDateStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), previousDate).toString().trim();

            long previousPersonId = cursor.getLong(15);
            long previousRawcontactId = cursor.getLong(9);
            String previousName = cursor.getString(12);
            String previousAccountType = cursor.getString(13);
            long previousPhotoId = cursor.getLong(11);

            int previousPos = 0;
            int previousHeaderSectionPos = 0;

            ConCallInfo previousConCallInfo = new ConCallInfo();
            if (TextUtils.isEmpty(previousName)) {
                previousConCallInfo.name = previousNumber;
            } else {
                previousConCallInfo.name = previousName;
            }
            previousConCallInfo.number = previousNumber;
            previousConCallInfo.personId = previousPersonId;
            previousConCallInfo.accountType = previousAccountType;
            previousConCallInfo.photoId = previousPhotoId;
            previousConCallInfo.photoUri = null;
            previousConCallInfo.rawcontactId = previousRawcontactId;
            // 1000 is the conference call type
            if(1000 == previousType && isSupportVoiceParty()
                    && !mConCallInfoMap.containsKey(previousDate)) {
                addToConCallArray(previousDate, previousAccountType, previousConCallInfo);
            }

            // start from 1, since the first call is already counted as
            // previous call.
            while (cursor.moveToNext()) {
                final String currentNumber = cursor.getString(1);
                final int currentType = cursor.getInt(5);

                //get the date of current call
                final long currentDate = cursor.getLong(3);
                String currentDateStr  = DateFormat.format(DateIndexer.getDateFormat(mAppContext),
                        currentDate).toString().trim();

                long currentPersonId = cursor.getLong(15);
                long currentRawcontactId = cursor.getLong(9);
                String currentName = cursor.getString(12);
                String currentAccountType = cursor.getString(13);
                long currentPhotoId = cursor.getLong(11);

                ConCallInfo currentConCallInfo = new ConCallInfo();

                boolean bShouldGroup = false;
                // The participant details are only filled when voice-party support is on.
                // Otherwise the plain number and type comparison is used, and currentConCallInfo
                // stays empty.
                if (isSupportVoiceParty()) {
                    if (TextUtils.isEmpty(currentName)) {
                        currentConCallInfo.name = currentNumber;
                    } else {
                        currentConCallInfo.name = currentName;
                    }
                    currentConCallInfo.number = currentNumber;
                    currentConCallInfo.personId = currentPersonId;
                    currentConCallInfo.accountType = currentAccountType;
                    currentConCallInfo.photoId = currentPhotoId;
                    currentConCallInfo.photoUri = null;
                    currentConCallInfo.rawcontactId = currentRawcontactId;

                    bShouldGroup = shouldGroup(previousNumber, previousType, previousAccountType, previousDate, previousConCallInfo,
                            currentNumber, currentType, currentAccountType, currentDate, currentConCallInfo);
                } else {
                    bShouldGroup = shouldGroup(previousNumber, previousType, currentNumber, currentType);
                }

                // Increment the size of the group to include the current call, but do not create
                // the group until we find a call that does not match.
                if (bShouldGroup) {
                    previousSize++;
                } else {
                    // Find a call that does not match the current group, so create a group for the
                    // previous calls, without including the current call.
                    if (previousSize > 1) {
                        // The cursor already sits on the first non-matching row, so the group
                        // starts previousSize rows back. Example: rows 3, 4 and 5 match and row 6
                        // does not, giving addGroup(6 - 3, 3). Single calls get no group and stay
                        // standalone items.
                        addGroup(cursor.getPosition() - previousSize, previousSize, false);
                    }
                    // The current entry now becomes the standalone item being compared.
                    previousSize = 1;
                    previousNumber = currentNumber;
                    previousType = currentType;
                    previousDate = currentDate;
                    previousAccountType = currentAccountType;
                    previousConCallInfo = currentConCallInfo;
                }

                //add header
                if (false == getEnableGrouping()) {
                    if (previousDateStr != null && previousDateStr.equals(currentDateStr)) {
                        previousHeaderSize++;
                    } else {
                        addHeader(cursor.getPosition() - previousHeaderSize,
                                previousHeaderSize);
                        previousHeaderSize = 1;
                        previousDateStr = currentDateStr;
                    }
                } else {
                    // With grouping, a call folded into the current group always extends the
                    // current header even when its date differs, so a group is never split across
                    // two headers. Header positions here count list items (previousPos), not
                    // cursor rows.
                    if (bShouldGroup
                            || (previousDateStr != null && previousDateStr.equals(currentDateStr))) {
                        previousHeaderSize++;
                    } else {
                        addHeader(previousHeaderSectionPos, previousHeaderSize);
                        addGroupingHeaderSections(previousDateStr);
                        previousHeaderSize = 1;
                        previousDateStr = currentDateStr;
                        // previousPos is the index of the last list item placed so far, so the new
                        // section begins at the next item.
                        previousHeaderSectionPos = previousPos + 1;
                    }
                }
                // Only a call that starts a new list item advances the item index; grouped calls
                // share the item of their group.
                if (false == bShouldGroup) {
                    previousPos++;
                }
            }

            // Handle the last group of calls
            if (previousSize > 1) {
                addGroup(count - previousSize, previousSize, false);
            }

            // Add the header when we're done with the list.
            if (false == getEnableGrouping()) {
                // After the loop, moveToNext has failed and the cursor sits past the end (position
                // == count), so this still gives the start row of the last header.
                addHeader(cursor.getPosition() - previousHeaderSize, previousHeaderSize);
            } else {
                addHeader(previousHeaderSectionPos, previousHeaderSize);
                addGroupingHeaderSections(previousDateStr);
            }
        }

        @Override
        protected View newStandAloneView(Context context, ViewGroup parent)
        {
            return newView(context, null/*cursor*/, parent);
        }

        @Override
        protected void bindStandAloneView(View view, Context context, Cursor cursor)
        {
            bindView(view, context, cursor, 0);
        }

        @Override
        protected View newGroupView(Context context, ViewGroup parent)
        {
            return newView(context, null/*cursor*/, parent);
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor,
                int groupSize, boolean expanded) {
            bindView(view, context, cursor, groupSize);
        }

        @Override
        protected View newChildView(Context context, ViewGroup parent)
        {
            return newView(context, null/*cursor*/, parent);
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor)
        {
            bindView(view, context, cursor, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {}

        @Override
        protected View newHeaderView(Context context, ViewGroup parent)
        {
            HtcListItemSeparator view = new HtcListItemSeparator(context);
            return view;
        }

        @Override
        protected void bindHeaderView(View view, Context context, Cursor cursor)
        {
            long date = cursor.getLong(3);
            if(HtcListItemSeparator.class.isInstance(view)) {
                String dateStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), date).toString().trim();
                ((HtcListItemSeparator) view).setText(0, dateStr);
            }
        }

        /**
         * Header-only variant of addGroupsAndHeaders, used when groups are not rebuilt. It must
         * produce the same header positions, so its counting rules match that method. A null or
         * empty cursor adds nothing.
         */
        @Override
        protected void addHeaders(Cursor cursor) {
            if (cursor == null) {
                return;
            }
            final int count = cursor.getCount();
            if (count == 0) {
                return;
            }
            // The first call starts the first header
            int previousHeaderSize = 1;

            if (!cursor.moveToFirst()) {
                return;
            }

            String previousNumber = cursor.getString(1);
            int previousType = cursor.getInt(5);

            long previousDate = cursor.getLong(3);
            String previousDateStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), previousDate).toString().trim();
            String previousPrimaryStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), previousDate).toString().trim();

            int previousPos = 0;
            int previousHeaderSectionPos = 0;
            // start from 1, since the first call is already counted as
            // previous call.
            while (cursor.moveToNext()) {
                final long currentDate = cursor.getLong(3);
                String currentDateStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), currentDate).toString().trim();
                String currentPrimaryStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), currentDate).toString().trim();
                boolean bShouldGroup = false;
                if (false == getEnableGrouping()) {
                    if (previousDateStr != null && previousDateStr.equals(currentDateStr)) {
                        previousHeaderSize++;
                    } else {
                        addHeader(cursor.getPosition() - previousHeaderSize,
                                previousHeaderSize);
                        previousHeaderSize = 1;
                        previousDateStr = currentDateStr;
                    }
                } else {
                    final String currentNumber = cursor.getString(1);
                    final int currentType = cursor.getInt(5);
                    bShouldGroup = shouldGroup(previousNumber, previousType, currentNumber, currentType);

                    if (bShouldGroup || (previousDateStr != null && previousDateStr.equals(currentDateStr))) {
                        previousHeaderSize++;
                    } else {
                        addHeader(previousHeaderSectionPos, previousHeaderSize);
                        addGroupingHeaderSections(previousDateStr);
                        previousHeaderSize = 1;
                        previousDateStr = currentDateStr;
                        previousHeaderSectionPos = previousPos + 1;
                    }
                    // As in addGroupsAndHeaders, the comparison base only moves on when a call
                    // starts a new list item.
                    if (false == bShouldGroup) {
                        previousNumber = currentNumber;
                        previousType = currentType;
                        previousPos++;
                    }
                }
            }

            // Add the header when we're done with the list.
            if (false == getEnableGrouping()) {
                addHeader(cursor.getPosition() - previousHeaderSize, previousHeaderSize);
            } else {
                addHeader(previousHeaderSectionPos, previousHeaderSize);
                addGroupingHeaderSections(previousDateStr);
            }

        }

    }


    /**
     * Holds the fragment weakly so that a registered observer does not keep a destroyed fragment
     * alive.
     */
    private static class CallLogChangeObserver extends ContentObserver {

        WeakReference<BrowseCallHistoryFragment> fragmentRef;

        public CallLogChangeObserver(Handler callHandler, BrowseCallHistoryFragment f) {
            super(callHandler);
            this.fragmentRef = new WeakReference<BrowseCallHistoryFragment>(f);
        }

        @Override
        public void onChange(boolean selfChange) {
            BrowseCallHistoryFragment f = fragmentRef.get();
            if (f != null) {
                // Changes seen while the fragment is resumed, or that come from its own deletes,
                // do not mark it dirty. Only changes from outside while it is in the background
                // do.
                if(!f.isResumed() && !mIsFromCallLogDelete && !f.mIsDeleteAction) {
                    if (DEBUG) Log.d ("BrowseCallHistoryFragment", "onChange of CallLogChangeObserver");
                    f.notifyDirty();
                }
            }
        }

    }

    /**
     * Saves the given calls' contacts into the group named in the dialog
     */
    private class AddToGroupListener implements DialogInterface.OnClickListener
    {
        private HtcAutoCompleteTextView mGroupTextView = null;
        private ArrayList<ConCallInfo> addedList;
        private long time;
        public AddToGroupListener(HtcAutoCompleteTextView groupName, ArrayList<ConCallInfo> list, long date)
        {
            super();
            mGroupTextView = groupName;
            addedList = list;
            time = date;
        }

        /**
         * The typed group name is passed to the service as entered, with no trimming and no empty
         * check.
         */
        @Override
        public void onClick(DialogInterface arg0, int arg1) {

            if (mGroupTextView == null || mGroupTextView.getText() == null){
                return;
            }

            String groupName = mGroupTextView.getText().toString();

            ArrayList<String> contactIdList = new ArrayList<String>();

            for(ConCallInfo info : addedList) {
                // Only the person IDs are sent. A call with no linked contact contributes whatever
                // personId it was built with.
                contactIdList.add(String.valueOf(info.personId));
            }

            Intent savingIntent = new Intent(mAppContext, SavingGroupService.class);
            savingIntent.putExtra("GN", groupName);
            savingIntent.putExtra("DATE", time);
            savingIntent.putStringArrayListExtra("INFO_LIST", contactIdList);

            mAppContext.startService(savingIntent);
        }
    }
    /**
     * Class to handle search events
     */
    public class FilterTextWatcher implements TextWatcher
    {
        int beforeLen = 0;
        int currentLen = 0;

        @Override
        public void afterTextChanged(Editable s)
        {
            if (DEBUG) Log.v("BrowseCallHistoryFragment", "afterTextChanged " +  s);
            HtcListView listView = getListView();
            // Filtering only happens when the list adapter is Filterable and returns a non-null
            // filter.
            if ( listView != null && listView.getAdapter()!= null && checkFilterable( listView)){
                mFilterString = s.toString().trim();

                // The clear icon is only toggled when the text goes from empty to non-empty or
                // back. The lengths are the untrimmed ones from beforeTextChanged and
                // onTextChanged, while the filter text itself is trimmed.
                if (beforeLen == 0 && currentLen > 0){
                    if(mActionBarSearch != null) {
                        mActionBarSearch.setClearIconVisibility(View.VISIBLE);
                    }
                    listView.setFilterText(mFilterString);
                }

                if (beforeLen > 0 && currentLen == 0){
                    if(mActionBarSearch != null) {
                        mActionBarSearch.setClearIconVisibility(View.GONE);
                    }
                    listView.setFilterText(mFilterString);
                }

                // Covers edits that keep the field non-empty. A change from empty to empty sets no
                // filter.
                if (beforeLen > 0 && currentLen > 0){
                    listView.setFilterText(mFilterString);
                }

            }
        }

        private boolean checkFilterable(HtcListView listView)
        {
            boolean bResult = false;
            if (listView != null){
                ListAdapter adapter = listView.getAdapter();
                if (adapter != null ){
                    if ( adapter instanceof Filterable){
                        Filter filter = ((Filterable)adapter).getFilter();
                        if (filter != null){
                            bResult = true;
                        }
                    }
                }
            }
            return bResult;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            beforeLen = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            currentLen = s.length();
        }

    }

}
