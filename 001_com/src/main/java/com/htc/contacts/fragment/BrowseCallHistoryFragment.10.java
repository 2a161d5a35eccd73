package com.htc.contacts.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.StatusPhotoManager;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.DateIndexer;
import com.htc.contacts.widget.HtcGroupingListAdapter;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactslib.util.GetObjectInterface;
import com.htc.contactssub.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Call history list fragment whose adapter resolves caller info on a background thread and can add
 * one trailing empty row.
 */
public class BrowseCallHistoryFragment extends BaseListFragment implements View.OnCreateContextMenuListener {

    /**
     * These three static flags pick the row layout, show or hide the delete button, and turn fast
     * scroll off while deleting; being static, they are shared by every instance.
     */
    private static boolean misFromBlockCallView;
    private static boolean mIsFromBlockCallDelete = false;
    private static boolean mIsFromCallLogDelete = false;
    protected ArrayList<Integer> mRemovedIndexList;
    protected RecentCallsAdapter mCallsAdapter;

    protected boolean mIsDelAnimation;

    protected StatusPhotoManager mStatusPhotoManager;
    private boolean toAppendEmptyItemToListView;

    private static final class ContactInfo {
        public String name;
        public int    type;
        public String label;
        public String number;
        public String lookup;
        public long personId;
        public String cName;
        public long recordNumber;
        public String thumbNailUri;
        public static ContactInfo EMPTY = new ContactInfo();
    }

    private static final class CallerInfoQuery {
        String number;
        int position;
        String name;
        int numberType;
        String numberLabel;
        String key;
        long raw_contact_id;
    }

    /**
     * Adapter for recent calls that also acts as the caller id worker (Runnable), the section
     * indexer for fast scroll, and a pre-draw hook that schedules the lookups.
     */
    public class RecentCallsAdapter extends HtcGroupingListAdapter implements Runnable, ViewTreeObserver.OnPreDrawListener, SectionIndexer, AbsListView.OnScrollListener
    {
        protected int mIdxCallLogDate;
        protected ContactPhotoManager mPhotoLoader;
        private Thread mCallerIdThread;
        private DateIndexer mIndexer;
        private String mAlphabet = mAppContext.getString(ResourcesUtils.FrameworkResource.getFastScrollAlphabetString());
        private boolean mLoading = true;
        private boolean mDone;
        private boolean mFirst = true;

        /**
         * Each pre-draw posts another delayed start message. startRequestProcessing creates a
         * thread only while mCallerIdThread is null, so repeated messages don't start extra
         * threads.
         */
        public boolean onPreDraw() {
            // Caller id lookup is started with a delay so the list can draw first
            if (mFirst)
            {
                mHandler.sendEmptyMessageDelayed(REQUEST_PROCESSING, DELAYTIME_FIRST_START_CALLERID);
                mFirst = false;
            }
            else
            {
                mHandler.sendEmptyMessageDelayed(REFRESH_THREAD_REQUEST_PROCESSING,  DELAYTIME_OTHER_START_CALLERID);
            }

            return true;
        }

        /**
         * Message codes for mHandler. REQUEST_PROCESSING and REFRESH_THREAD_REQUEST_PROCESSING
         * both start the worker, and REFRESH_PROCESSING and REFRESH_THREAD_PROCESSING both refresh
         * the list.
         */
        protected static final int REQUEST_PROCESSING = 2;
        protected static final int REFRESH_PROCESSING = 1;
        protected static final int REFRESH_THREAD_PROCESSING = 3;
        protected static final int REFRESH_THREAD_REQUEST_PROCESSING = 4;

        protected static final int DELAYTIME_FIRST_START_CALLERID=1000;
        protected static final int DELAYTIME_OTHER_START_CALLERID=1000;

        /**
         * Created on the thread that builds the adapter, so the worker's REFRESH_PROCESSING
         * messages make notifyDataSetChanged run on that thread and not on the worker.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case REQUEST_PROCESSING:
                    startRequestProcessing();
                    break;

                case REFRESH_PROCESSING:
                    notifyDataSetChanged();
                    break;

                case REFRESH_THREAD_PROCESSING:
                        notifyDataSetChanged();
                        break;

                case REFRESH_THREAD_REQUEST_PROCESSING:
                    startRequestProcessing();
                    break;

                }
            }
        };

        /**
         * The fragment is held weakly, so the adapter does not keep it alive.
         */
        private WeakReference<BaseListFragment> mRefFragment;

        public RecentCallsAdapter(BaseListFragment f) {
            super(getActivity());

            mRefFragment = new WeakReference<BaseListFragment>(f);

        }

        /**
         * Drops pending start and refresh messages, empties the cache and the queue, and sets
         * mDone so run() leaves its loop. REFRESH_THREAD_PROCESSING messages are not removed.
         */
        public void finish() {
            mHandler.removeMessages(REFRESH_PROCESSING);
            mHandler.removeMessages(REQUEST_PROCESSING);
            mHandler.removeMessages(REFRESH_THREAD_REQUEST_PROCESSING);

            clearCache();
            mDone = true;

            synchronized(mRequests) {
                mRequests.clear();
            }
        }
        /**
         * The row's call icon carries the row position as an Integer tag; a negative tag is
         * treated as row 0.
         */
        private View.OnClickListener mVoicePartyIconListener = new View.OnClickListener() {
            @Override
            public void onClick(View phoneicon) {

                if(phoneicon != null && phoneicon.getTag() != null && phoneicon.getTag() instanceof Integer) {
                    int position = (Integer)phoneicon.getTag();
                    if (position < 0) {
                        position = 0;
                    }
                    Cursor cursor = (mCallsAdapter).getCursor();
                    int oriCursorPosition = cursor.getPosition();
                    if (cursor != null && position < cursor.getCount()) {
                        if (cursor.moveToPosition(position)) {

                            // Column 5 is the call type; type 1000 goes to startVoicePartyCall,
                            // every other type to startVoiceCall.
                            int listEntCallType = cursor.getInt(5);
                            if(listEntCallType == 1000){
                                startVoicePartyCall(
                                        cursor, oriCursorPosition);
                            }else{
                                startVoiceCall(
                                        cursor, oriCursorPosition);
                            }


                        }
                    }
                }

            }
        };

        private View.OnClickListener mVoLTECallIconListener = new View.OnClickListener() {
            @Override
            public void onClick(View phoneicon) {

                if(phoneicon != null && phoneicon.getTag() != null && phoneicon.getTag() instanceof Integer) {
                    int position = (Integer)phoneicon.getTag();
                    if (position < 0) {
                        position = 0;
                    }
                    Cursor cursor = (mCallsAdapter).getCursor();
                    int oriCursorPosition = cursor.getPosition();
                    if (cursor != null && position < cursor.getCount()) {
                        if (cursor.moveToPosition(position)) {

                            // Column 19 is read as the call type here; the value 2 starts a video
                            // call only when isVideoCallProvisioned() is true, otherwise a voice
                            // call.
                            int listEntCallType = cursor.getInt(19);
                            if(listEntCallType == 2 && isVideoCallProvisioned()) {
                                startVideoCall(
                                        cursor, oriCursorPosition);
                            }else {
                                startVoiceCall(
                                        cursor, oriCursorPosition);
                            }
                        }
                    }
                }
            }
        };

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor cursor = doFilter(constraint.toString());
            return cursor;
        }

        @Override
        public int getCount() {
            // The trailing empty row is added only when there are real rows, so an empty list
            // stays empty. Example: 5 calls give a count of 6.
            int count = super.getCount();
            // One extra trailing empty row when enabled
            if(toAppendEmptyItemToListView && count > 0) {
                count ++;
            }

            return count;
        }

        @Override
        public boolean isEnabled(int position) {
            // The trailing empty row can never be selected.
            return !(toAppendEmptyItemToListView && (position == getCount() - 1)) && super.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // The empty row has its own view type, one past the base types, so it is never
            // recycled into a call row.
            int viewtypeCount = super.getViewTypeCount();
            if(toAppendEmptyItemToListView) {
                viewtypeCount ++;
            }
            return viewtypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 3 base view types, the trailing row gets type 3.
            return !(toAppendEmptyItemToListView && (position == getCount() - 1)) ? super.getItemViewType(position) : getViewTypeCount() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every position except the appended last one is drawn by the grouping adapter.
            if(!toAppendEmptyItemToListView || position != getCount() - 1) {
                return super.getView(position, convertView, parent);
            }
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                v = new HtcListItem2LineTextIcon(mContext, 0);
            }
            return v;
        }

        /**
         * Returns early when there is no cursor to change or when the cursor equals the current
         * one, so caches and groups are rebuilt only on a real change.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            Cursor old = getCursor();
            if(cursor == null && old == null)
                return;
            if(cursor != null && old != null && cursor.equals(old))
                return;

            // Caches and group headers are rebuilt against the new cursor before it is swapped in,
            // so the list never shows new rows with stale groups.
            resetCache();
            findGroupsAndHeader(cursor);

            old = swapCursor(cursor);
            if(old != null) {
                // The old cursor is closed off the UI thread and not returned to the caller.
                closeCursorInBackground(old);
            }
            updateIndexer(cursor);

            GetObjectInterface parent= getparent();


            if(isPhotoLoaderEnabled()) {
                if(parent != null) {
                    parent.getObjectByName("contactPhotos", "refreshcache");
                }
                else {
                    if(mPhotoLoader != null) {
                        mPhotoLoader.refreshCache();
                    }
                }
            }
            if ( mStatusPhotoManager!=null && FeatureUtil.isKDDI()){
                mStatusPhotoManager.clear();
            }

        }

        @Override
        public void notifyDataSetChanged() {
            // After a cursor swap, the indices recorded for the delete animation no longer match
            // the rows, so the list is dropped.
            if (getIsNofityBySwapCursor()) {
                if (mRemovedIndexList != null) {
                    mRemovedIndexList = null;
                }
                super.notifyDataSetChanged();
            } else
                super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            // During a delete animation, an invalidate caused by a cursor swap is skipped so the
            // animated list is not cleared.
            if (getIsNofityBySwapCursor()) {
                if (!mIsDelAnimation)
                    super.notifyDataSetInvalidated();
            } else
                super.notifyDataSetInvalidated();
        }

        /**
         * Rebuilds the date indexer from the "date" column; this throws if the cursor lacks it.
         * Fast scroll is off in both delete modes.
         */
        public void updateIndexer(Cursor cursor) {
            if(cursor != null) {
                mIdxCallLogDate = cursor.getColumnIndexOrThrow("date");
                mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);
            }

            if(getListView() != null)
            {
                if(mIsFromBlockCallDelete || mIsFromCallLogDelete)
                    getListView().setFastScrollEnabled(false);
                else
                    getListView().setFastScrollEnabled(true);
            }

        }

        /**
         * Always reports no sections.
         */
        @Override public Object[] getSections() {
            return new Object[0];
        }

        /**
         * Builds the indexer lazily if it is missing. With headers or grouping on, positions come
         * from the grouped layout, not the raw cursor.
         */
        @Override public int getPositionForSection(int sectionIndex) {
            if(mIndexer == null) {
                Cursor cursor = getCursor();
                if(cursor == null)
                    return 0;

                mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);
            }
            if(getEnableHeader() || getEnableGrouping()) {
                return getPositionIndex(sectionIndex);
            }
            return mIndexer.getPositionForSection(sectionIndex);
        }

        @Override public int getSectionForPosition(int position) {
            if(mIndexer == null) {
                Cursor cursor = getCursor();
                if(cursor == null)
                    return -1;

                mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);
            }

            if(getEnableHeader() || getEnableGrouping()) {
                return getSectionIndex(position);
            }
            return mIndexer.getSectionForPosition(position);
        }

        boolean mIsScrollFling = false;

        protected void setLoading(boolean loading) { mLoading = loading; }

        /**
         * While loading, the list never reports itself empty, so the empty view does not flash
         * before the first query finishes.
         */
        @Override public boolean isEmpty() {
            return mLoading ? false : super.isEmpty();
        }

        HashMap<String, ContactInfo> mContactInfo = new HashMap<String, ContactInfo>();

        public ContactInfo getContactInfo(String number) {
            return mContactInfo.get(number);
        }

        /**
         * Clears mDone and starts a single low-priority worker if none is running.
         */
        public void startRequestProcessing() {
            mDone = false;
            if (mCallerIdThread == null)  {
                mCallerIdThread = new Thread(this, "QueryContactId");
                mCallerIdThread.setPriority( Thread.MIN_PRIORITY);

                mCallerIdThread.start();
            }
        }

        /**
         * Stop: mDone ends the loop, and interrupt wakes a worker blocked in wait.
         */
        public void stopRequestProcessing() {
            mDone = true;
            if (mCallerIdThread != null) {
                mCallerIdThread.interrupt();
                mCallerIdThread = null;
            }
        }

        public void clearCache() {
            synchronized (mContactInfo) {
                mContactInfo.clear();
            }
        }

        private LinkedList<CallerInfoQuery> mRequests= new LinkedList<CallerInfoQuery>();


        /**
         * Queues a lookup and wakes the worker. When the main SIM slot has a voicemail number, the
         * queued name is replaced with the voicemail label.
         */
        private void enqueueRequest(String key, String number, int position, String name, int numberType, String numberLabel, long person) {

            CallerInfoQuery ciq = new CallerInfoQuery();
            ciq.key = key;
            ciq.number = number;
            ciq.position = position;
            ciq.numberType = numberType;
            ciq.numberLabel = numberLabel;
            ciq.raw_contact_id = person;
            String sVoiceMailNumber = getVoiceMailNumberByNetworkSlotType(Constants.getMainSimPhoneSlot());
            if(!TextUtils.isEmpty(sVoiceMailNumber)) {
                ciq.name = getString(R.string.nn_voicemail);
            } else {
                ciq.name = name;
            }

            synchronized (mRequests) {
                mRequests.add(ciq);
                mRequests.notifyAll();
            }
        }

        // Looks the number up with enterprise number matching and keeps the call log's raw contact id in sync
        @Deprecated
        private void queryContactInfo(CallerInfoQuery ciq) {
            // The cache is read here without locking mContactInfo, while clearCache locks it.
            ContactInfo info = mContactInfo.get(ciq.key);
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // A real cached entry only triggers a refresh, and only once the queue is empty, so
            // the list redraws one time per batch.
            if (info != null && info != ContactInfo.EMPTY) {
                synchronized (mRequests) {
                    if (mRequests.isEmpty()) {
                        mHandler.sendEmptyMessage(REFRESH_PROCESSING);
                    }
                }
                return;
            }
            if (ciq == null || TextUtils.isEmpty(ciq.number) || ContactInfo.EMPTY != info && info != null) {
                return;
            }
            ContactInfo cacheInfo;
            long rid;
            boolean foundContact;
            Uri contactUri = Uri.withAppendedPath(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    "lookup_number_equal_enterprise"), Uri.encode(ciq.number));
            Cursor c = activity.getContentResolver().query(contactUri, null, null, null, null, null);
            foundContact = false;
            rid = 0;
            if (c != null) {
                // Only the first matching contact is used.
                if (c.moveToNext()) {// only get first result
                    try {
                        String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        long cid = c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        rid = c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                        String lookup = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                        String thumbNailUri = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                        cacheInfo = new ContactInfo();
                        cacheInfo.name = name;
                        cacheInfo.personId = cid;
                        cacheInfo.number = ciq.number;
                        cacheInfo.lookup = lookup;
                        cacheInfo.thumbNailUri = thumbNailUri;
                        mContactInfo.put(ciq.key, cacheInfo);
                        foundContact = true;
                        if (DEBUG) {
                            Log.d("BrowseCallHistoryFragment", "queryContactInfo get result cid:" +
                                    cid + ",rid:" + rid);
                        }
                    }
                    catch(Exception e) {
                        Log.d("BrowseCallHistoryFragment", "queryContactInfo FAIL:" + e);
                    }
                }
                c.close();
            }
            if (foundContact) {
                // When the matched raw contact differs from the one stored in the call log, the
                // call log rows with this number and the old id are moved to the new id.
                if (rid != ciq.raw_contact_id) {
                    ContentValues values = new ContentValues();
                    values.put("raw_contact_id", rid);
                    String selection = "number=? AND raw_contact_id=?";
                    int count = activity.getContentResolver().update(
                            CallLog.Calls.CONTENT_URI, values, selection,
                            new String[] { ciq.number, String.valueOf(ciq.raw_contact_id) });
                    if (count > 0) {
                        if (DEBUG) {
                            Log.d("BrowseCallHistoryFragment", "update call log raw_contact_id from " +
                                    ciq.raw_contact_id + " to " + rid);
                        }
                    }
                }
            } else {
                // When no contact matches, a stored positive raw contact id is cleared to null in
                // the call log.
                if (ciq.raw_contact_id > 0) {
                    ContentValues values = new ContentValues();
                    values.putNull("raw_contact_id");
                    String selection = "number=? AND raw_contact_id=?";
                    int count = activity.getContentResolver().update(
                            CallLog.Calls.CONTENT_URI, values, selection,
                            new String[] { ciq.number, String.valueOf(ciq.raw_contact_id) });
                    if (count > 0) {
                        if (DEBUG) {
                            Log.d("BrowseCallHistoryFragment", "clear call log raw_contact_id " + ciq.raw_contact_id);
                        }
                    }
                }
                // A "no contact" entry holding only the number is cached, so later requests for
                // this key skip the query.
                cacheInfo = new ContactInfo();
                cacheInfo.number = ciq.number;
                mContactInfo.put(ciq.key, cacheInfo);
            }
            synchronized (mRequests) {
                if (mRequests.isEmpty()) {
                    mHandler.sendEmptyMessage(REFRESH_PROCESSING);
                }
            }
        }

        /**
         * Worker loop: it takes requests in FIFO order and waits up to 1 s when the queue is
         * empty, so mDone is checked at least once a second.
         */
        public void run() {
            while (!mDone) {
                CallerInfoQuery ciq = null;
                synchronized (mRequests) {
                    if (!mRequests.isEmpty()) {
                        ciq = mRequests.removeFirst();
                    } else {
                        try {
                            mRequests.wait(1000);
                        } catch (InterruptedException ie) {
                            // Ignore and continue processing requests
                            if (DEBUG)
                                Log.w("BrowseCallHistoryFragment", "InterruptedException on caller info query: " + ie);
                        }
                    }
                }
                if ( ciq != null ) {
                    queryContactInfo( ciq );
                }
            }
        }

        /**
         * Row layout choice: the delete and block views use 1001, the voice party or new VoLTE UI
         * uses 1003 (two call icons) or 1002, and every other case uses 1000.
         */
        protected HtcListItemBuilder generateHtcListItemBuilder(Context context, ViewGroup parent) {
            HtcListItemBuilder builder;
            if(mIsFromBlockCallDelete||mIsFromCallLogDelete || misFromBlockCallView) {
                builder = new HtcListItemBuilder(context, 1001);
            } else if(isSupportVoiceParty() || FeatureUtil.isNewVoLTECallLogUI()) {
                if (FeatureUtil.supportVzW2016VoLTEUI()){
                    builder = new HtcListItemBuilder(context, 1003);
                    builder.getRightIconButton().setIconResource(ResourcesUtils.ButtonIcon.getVoiceCallIcon());
                    builder.getRightIconButton2().setIconResource(ResourcesUtils.ActionIcon.getActionVideoCallIcon());
                } else {
                    builder = new HtcListItemBuilder(context, 1002);
                }
            }else{
                builder = new HtcListItemBuilder(context, 1000);
            }
            return builder;
        }


        /**
         * The delete button shows only in the two delete modes. The right call icon is set up only
         * for the voice party or VoLTE layouts.
         */
        protected void initListItemCache(RecentCallsListItemCache cache, HtcListItemBuilder builder) {
            cache.mListItemQuickContactBadge = builder.getQuickContactBadge();
            cache.mListItem2LineText = builder.get2LineTextCount();
            cache.mListItem2LineStamp = builder.get2LineStamp();
            if(isSupportVoiceParty() || FeatureUtil.isNewVoLTECallLogUI()) {
                cache.mListItemRightImage = builder.getRightIconButton();
            }
            cache.mListItem = builder;

            if (builder.getDeleteButton() != null) {
                cache.mDeleteButton = builder.getDeleteButton();
            }
            else {
                cache.mDeleteButton = null;
            }

            if(mIsFromBlockCallDelete|| mIsFromCallLogDelete) {
                if(cache.mDeleteButton != null) {
                    cache.mDeleteButton.setVisibility(View.VISIBLE);
                }
            } else if(misFromBlockCallView) {
                if(cache.mDeleteButton != null) {
                    cache.mDeleteButton.setVisibility(View.GONE);
                }
            } else {
                if(cache.mDeleteButton != null) {
                    cache.mDeleteButton.setVisibility(View.GONE);
                }
            }

            if(cache.mListItemRightImage != null && builder != null && (isSupportVoiceParty() || FeatureUtil.isNewVoLTECallLogUI())) {
                cache.mListItemRightImage.setVisibility(View.VISIBLE);
                cache.mListItemRightImage.setIconResource(ResourcesUtils.ButtonIcon.getVoiceCallIcon());
                if(!FeatureUtil.supportVzW2016VoLTEUI())
                    builder.setVerticalDividerEnabled(true);
                // Expand the touch effect and clickable zone of the call icon
                HtcListItemBuilder.setDelegate(cache.mListItemRightImage, getResources().getDimensionPixelOffset(R.dimen.iconbuttion_click_gap));
            }
        }

        /**
         * Each new row stores its view cache as its tag, so later binding can find the parts
         * without looking them up again.
         */
        @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {

            HtcListItemBuilder builder = generateHtcListItemBuilder(context, parent);


            final RecentCallsListItemCache cache = new RecentCallsListItemCache();
            initListItemCache(cache, builder);
            if (Constants.isDualSimDevice()) {
                cache.mListItem2LineText.setSecondaryTextCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.spacing));
            }

            View view = builder;
            view.setTag(cache);

            return view;
        }

    }
}
