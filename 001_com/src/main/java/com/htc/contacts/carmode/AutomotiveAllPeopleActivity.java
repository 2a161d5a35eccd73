/*
 * Shows every contact in a car-mode list. onResume starts an asynchronous provider query through
 * QueryHandler, and its callback stores the cursor in mCursor and calls setAdapter to build or
 * refresh AutomotiveGroupMemberAdapter. The adapter builds an alphabet section indexer from a
 * sort-key column and from the index titles and counts that the provider puts in the cursor
 * extras. It requeries whenever the data changes while the activity is in front. A broadcast
 * receiver registered in onCreate finishes the activity when car mode is exited and is
 * unregistered in onDestroy. Tapping a row opens PeopleDetailLayer for that contact, and the
 * search button opens PeopleListSearch with the same query URI.
 */
package com.htc.contacts.carmode;

import android.app.UiModeManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.carmode.view.LayoutManager;
import com.htc.contacts.carmode.view.RotaryListView;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcAlphabetIndexer;
import com.htc.contacts.widget.HtcContactAlphabetSectionIndexer;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.IDividerController;

import java.lang.ref.WeakReference;

public class AutomotiveAllPeopleActivity extends AutomotiveBaseActivity
{
    private static final String TAG = "AutomotiveAllPeopleActivity";
    /**
     * Shared by all instances and never assigned in this class, so while it stays null
     * closeCursorInBackground closes cursors on the calling thread.
     */
    private static BackgroundWorkerHandler mBackgroundHandler = null;
    protected Context mContext;
    /**
     * Latest cursor from the all-people query; it is replaced on each completed query and closed
     * in onDestroy.
     */
    private Cursor mCursor;
    /**
     * URI of the last query, including the index parameter; openSearch also hands it to the search
     * screen.
     */
    private Uri mQueryUri;
    private ActionBarText actionText = null;
    private ActionBarContainer actionContainer = null;
    private ActionBarItemView actionItemView = null;
    private ActionBarDropDown actionDropDown = null;
    private LinearLayout linearLayout = null;
    protected QueryHandler mQueryHandler;
    protected static final int QUERY_TOKEN_ALLPEOPLE_LIST = 0;
    protected ContentResolver mResolver;
    private AutomotiveGroupMemberAdapter mAdapter;
    protected RotaryListView mList;
    protected View mEmptyView;
    protected TextView mEmptyTextView;
    /**
     * True between onResume and onPause; the adapter checks it so that content changes trigger a
     * requery only while the activity is visible.
     */
    protected boolean mIsForegroundActivity = false;
    /**
     * The postal-address and phone MIME types, passed as selection arguments to every all-people
     * query.
     */
    private String[] mimeTypeselectionArgs = { "vnd.android.cursor.item/postal-address_v2","vnd.android.cursor.item/phone_v2" };
    /**
     * Columns requested for each row; sort_key and sort_key_alt come after _id, so when the
     * provider keeps this order their indices are above 0, as getIndexerColumnIndex requires.
     */
    private String[] MemberProjection = new String[] { "_id", "display_name", "photo_id", "photo_file_id",
            "lookup", "sort_key", "sort_key_alt" ,"ext_account_Type"};
    /**
     * Receives only the exit-car-mode action (see registryCarReceiver) and closes this screen when
     * the car UI is left.
     */
    private BroadcastReceiver mCarModeChangeReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction() != null && intent.getAction().equals(UiModeManager.ACTION_EXIT_CAR_MODE))
            {
                // Skips finish() when the activity is already on its way out, so a late broadcast
                // does nothing.
                if (!AutomotiveAllPeopleActivity.this.isFinishing())
                {
                    AutomotiveAllPeopleActivity.this.finish();
                }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The application context is kept instead of the activity, so holding it does not keep
        // this activity alive.
        mContext = getApplication();
        // initLunch must run first, because it sets the content view in which initActionBar looks
        // for the layout that receives the action bar.
        initLunch();
        initActionBar();
    }

    /**
     * Prepares the window, content view, car-mode receiver and query handler; onCreate calls it
     * once.
     */
    public void initLunch()
    {
        mResolver = getContentResolver();
        // The platform requires window features to be requested before setContentView, so this
        // call must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
        {
            // Lets the list show over the lock screen and turns the screen on when the activity
            // appears.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        setContentView(R.layout.specific_automotive_generic_listview);
        // Registered once here and unregistered in onDestroy through unResitryCarReceiver.
        registryCarReceiver();
        mQueryHandler = new QueryHandler(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mIsForegroundActivity = true;
        // Requeries on every resume, so the list reflects changes made while the activity was
        // hidden; startQueryAllPeople cancels any query still pending.
        startQueryAllPeople();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cleared on the way to the background, so onContentChanged starts no new queries until
        // the next onResume.
        mIsForegroundActivity = false;
        ContactPhotoManagerUtil.resetContactPhotoManager();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unResitryCarReceiver();
        // The cursor is detached from the adapter before it is closed, so the list does not read
        // from a closed cursor.
        if (mAdapter != null)
        {
            mAdapter.changeCursor(null);
            closeCursorInBackground(mCursor);
            mCursor = null;
        }
    }

    private void initActionBar()
    {
        linearLayout = null;
        linearLayout = (LinearLayout) findViewById(R.id.automotive_generic_listview_linearlayout);
        // Inflated without a parent; the end of this method adds it as the first child of the
        // list's linear layout.
        View automotiveAb = getLayoutInflater().inflate(R.layout.automotive_ab, null);
        ImageButton back = (ImageButton) automotiveAb.findViewById(R.id.automotive_ab_img1);
        ImageButton search = (ImageButton) automotiveAb.findViewById(R.id.automotive_ab_img2);
        LinearLayout backContainer = (LinearLayout) automotiveAb.findViewById(R.id.automotive_ab_img1_container);
        LinearLayout searchContainer = (LinearLayout) automotiveAb.findViewById(R.id.automotive_ab_img2_container);
        // Both button containers are widened to LayoutManager's item width; a container whose
        // layout params are null keeps its size.
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) backContainer.getLayoutParams();
        if(backParams != null)
        {
            backParams.width = LayoutManager.getItemWidth(this);
            backContainer.setLayoutParams(backParams);
        }
        RelativeLayout.LayoutParams searchParams = (RelativeLayout.LayoutParams) searchContainer.getLayoutParams();
        if(searchParams != null)
        {
            searchParams.width = LayoutManager.getItemWidth(this);
            searchContainer.setLayoutParams(searchParams);
        }
        TextView title = (TextView) automotiveAb.findViewById(R.id.automotive_ab_title);
        search.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_search_contact));
        search.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                openSearch();

            }
        });
        back.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onBackPressed();

            }
        });
        // Auto-mirroring flips the back and search icons in right-to-left locales.
        search.getDrawable().setAutoMirrored(true);
        back.getDrawable().setAutoMirrored(true);
        title.setText(R.string.allPeople);
        // Index 0 places the action bar above the list inside the same layout.
        linearLayout.addView(automotiveAb, 0);
    }

    protected void startQueryAllPeople()
    {
        // Cancels any query still running under the same token, so only the newest result reaches
        // onQueryComplete.
        mQueryHandler.cancelOperation(QUERY_TOKEN_ALLPEOPLE_LIST);
        Uri contactBook = Uri.parse("content://com.android.contacts/contacts/with_datas");
        String[] projection = MemberProjection;
        // Adds the address-book index parameter so the provider attaches section titles and counts
        // to the cursor extras, which updateIndexer and getContactIndexer read.
        contactBook = buildSectionIndexerUri(contactBook);
        mQueryUri = contactBook;
        mQueryHandler.startQuery(QUERY_TOKEN_ALLPEOPLE_LIST, null, mQueryUri, projection, null, mimeTypeselectionArgs, null);

    }

    protected static Uri buildSectionIndexerUri(Uri uri)
    {
        return uri.buildUpon().appendQueryParameter(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true").build();
    }

    /**
     * Called after each completed query. The first call creates the adapter and wires up the list,
     * empty view and click handling. Later calls keep the adapter, reset its photo loader, swap in
     * the new cursor and refresh its column indices from that cursor.
     */
    public void setAdapter()
    {
        if (mAdapter == null)
        {
            if (mCursor != null)
                mAdapter = new AutomotiveGroupMemberAdapter(this, mCursor);
            // The list is looked up only on this first call and is reused afterwards.
            mList = (RotaryListView) findViewById(R.id.listview);
            mList.setAdapter(mAdapter);
            mEmptyView = findViewById(R.id.emptyLayout);
            mList.setEmptyView(mEmptyView);
            mEmptyTextView = (TextView) mEmptyView.findViewById(R.id.emptyText);
            mEmptyTextView.setText(R.string.noContacts);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if(mAdapter != null)
                    {
                        // For cursor-backed rows, getItem returns the cursor moved to that row,
                        // and the contact URI is read from it.
                        Object detailObject = mAdapter.getItem(position);
                        if (detailObject instanceof Cursor)
                        {
                            Cursor detail = (Cursor) detailObject;
                            Uri uri = mAdapter.getContactUri(detail);
                            Intent i = new Intent();
                            i.setClass(AutomotiveAllPeopleActivity.this, PeopleDetailLayer.class);
                            i.setData(uri);
                            startActivity(i);
                        }
                        else
                        {
                            // Rows that are not backed by a cursor fall back to their own click
                            // handling, if they are clickable.
                            if (view.isClickable())
                            {
                                view.performClick();
                            }
                        }
                    }
                }
            });
            HtcNonPublicAPIs.AbsListViewAPIs.enableListViewPageSroll(mList);
        }
        else
        {
            mAdapter.configurePhotoLoader();
            mAdapter.changeCursor(mCursor);
            mAdapter.updateIndex(mCursor);
            mAdapter.updateIndexer(mCursor);
        }
        // Installed on every call; it returns divider type 1 for every row, whatever the position.
        mList.setDividerController(new IDividerController()
        {

            @Override
            public int getDividerType(int position)
            {
                return 1;
            }

        });
    }

    /**
     * Passes mQueryUri, so the search screen gets the same URI with the index parameter that the
     * list uses.
     */
    public void openSearch()
    {
        startSearch(null, false, null, false);
        Intent i = new Intent();
        i.setClass(this, PeopleListSearch.class);
        i.setData(mQueryUri);
        startActivity(i);

    }

    /**
     * Hands the cursor to the shared background handler when one exists; otherwise it closes the
     * cursor here, skipping a null or already closed cursor.
     */
    public void closeCursorInBackground(Cursor cursor)
    {
        if (mBackgroundHandler != null)
            mBackgroundHandler.closeCursor(cursor);
        else if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Runs the contacts query off the main thread and delivers the result back to the activity.
     */
    protected static class QueryHandler extends AsyncQueryHandler
    {
        /**
         * A weak reference, so a query still running does not keep a destroyed activity in memory.
         */
        private final WeakReference<AutomotiveAllPeopleActivity> mActivity;

        public QueryHandler(AutomotiveAllPeopleActivity activity)
        {
            super(activity.getContentResolver());
            mActivity = new WeakReference<AutomotiveAllPeopleActivity>(activity);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            final AutomotiveAllPeopleActivity activity = mActivity.get();
            // If the activity has been collected or is finishing, the cursor would have no owner,
            // so it is closed here and the result is dropped.
            if (activity == null || activity.isFinishing())
            {
                if (cursor != null)
                {
                    if (activity != null)
                    {
                        activity.closeCursorInBackground(cursor);
                    }
                    else
                    {
                        cursor.close();
                    }
                }
                return;
            }
            switch (token)
            {
                case QUERY_TOKEN_ALLPEOPLE_LIST:
                {
                    // The new cursor replaces mCursor; setAdapter then either builds the adapter
                    // around it or swaps it into the existing one.
                    activity.mCursor = cursor;
                    activity.setAdapter();
                    // An empty result shows the empty view and its text explicitly; a null cursor
                    // skips this step.
                    if (cursor != null && cursor.getCount() == 0)
                    {

                        activity.mEmptyView.setVisibility(View.VISIBLE);
                        activity.mEmptyTextView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
        }
    }

    /**
     * List adapter that also indexes sections so the list can jump to a letter. Its indexer is
     * bound to one cursor column and is rebuilt whenever that column changes.
     */
    public static class AutomotiveGroupMemberAdapter extends AutomotivePhotoPeopleAdapter implements SectionIndexer
    {
        private HtcAlphabetIndexer mIndexer;
        /**
         * The column the current indexer was built for; updateIndexer compares it to decide
         * whether to reuse the indexer or rebuild it.
         */
        private int mSortIndexerColumnIdex;
        private String[] mSections;
        private String mAlphabet;
        /**
         * Always true, so getIndexerColumnIndex always tries the sort-key columns before falling
         * back to the display name.
         */
        private final boolean sOrderBySortKey = true;
        private final boolean sGroupBySortKey = true;
        protected boolean mEnableSectionIndexer = true;
        WeakReference<AutomotiveAllPeopleActivity> mActivityRef;
        /**
         * Stays -1 until updateIndex finds the column in a cursor.
         */
        public int mIdxSortKey = -1;
        public int mIdxSortKeyAlt = -1;

        public AutomotiveGroupMemberAdapter(Context context, Cursor cursor)
        {
            super(context, cursor);
            mActivityRef = new WeakReference<AutomotiveAllPeopleActivity>((AutomotiveAllPeopleActivity) context);
            // The alphabet the indexer uses when the provider supplies no section titles.
            mAlphabet = context.getString(ResourcesUtils.FrameworkResource.getFastScrollAlphabetString());
            if (cursor != null)
            {
                updateIndexer(cursor);
            }
        }

        /**
         * Refreshes the base column indices, then records where sort_key and sort_key_alt are;
         * getColumnIndex gives -1 for a missing column.
         */
        @Override
        protected void updateIndex(Cursor cursor)
        {
            super.updateIndex(cursor);
            if (cursor == null) return;
            mIdxSortKey = cursor.getColumnIndex("sort_key");
            mIdxSortKeyAlt = cursor.getColumnIndex("sort_key_alt");
        }

        /**
         * Requeries when the data behind the cursor changes, but only while the activity is in
         * front; otherwise the query in onResume picks up the change.
         */
        @Override
        protected void onContentChanged()
        {
            AutomotiveAllPeopleActivity activity = mActivityRef.get();
            if (activity != null && activity.mIsForegroundActivity)
            {
                activity.mQueryHandler.cancelOperation(QUERY_TOKEN_ALLPEOPLE_LIST);
                activity.startQueryAllPeople();
            }
        }

        public Object[] getSections()
        {
            // Returns null when the activity is gone or no indexer exists yet.
            return mActivityRef.get() == null || mIndexer == null ? null : mIndexer.getSections();
        }

        /**
         * Builds the indexer on demand from the adapter's cursor if none exists; returns 0 when
         * the activity is gone or there is no cursor.
         */
        public int getPositionForSection(int sectionIndex)
        {
            AutomotiveAllPeopleActivity activity = mActivityRef.get();
            if (activity == null)
            {
                return 0;
            }
            if (mIndexer == null)
            {
                Cursor cursor = getCursor();
                if (cursor != null)
                {
                    updateIndexer(cursor);
                }
                else
                {
                    return 0;
                }
            }
            return mIndexer.getPositionForSection(sectionIndex);
        }

        public int getSectionForPosition(int position)
        {
            // Until an indexer exists, every position maps to section 0.
            return mIndexer == null ? 0 : mIndexer.getSectionForPosition(position);
        }

        /**
         * Keeps the indexer in step with the cursor and the current name order. A null cursor only
         * detaches the existing indexer.
         */
        protected void updateIndexer(Cursor cursor)
        {
            AutomotiveAllPeopleActivity activity = mActivityRef.get();
            if (activity == null)
                return;

            if (cursor == null)
            {
                if (mIndexer != null)
                {
                    mIndexer.setCursor(null);
                }
                return;
            }
            int indexerColumnIndex = getIndexerColumnIndex();
            if (mIndexer == null)
            {
                mIndexer = getContactIndexer(cursor, indexerColumnIndex, mAlphabet);
            }
            else
            {
                if (indexerColumnIndex != mSortIndexerColumnIdex)
                {
                    // Use the new column, so we have to create a separate
                    //   indexer rather than reusing the existing one.
                    mIndexer.setCursor(null);
                    mIndexer = getContactIndexer(cursor, indexerColumnIndex, mAlphabet);
                }
                else
                {
                    // Update existing index
                    mIndexer.setCursor(cursor);
                }
            }

            // When the extras carry no titles, counts stays null and mSections is cleared, so
            // titles from an earlier cursor are not kept.
            int[] counts = null;
            Bundle bundle = cursor.getExtras();

            if ((bundle != null) && bundle.containsKey(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES))
            {
                mSections = bundle.getStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES);
                counts = bundle.getIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS);
            }
            else
            {
                mSections = null;
            }

            // Only this indexer type accepts provider sections, and getContactIndexer always
            // creates this type.
            if (mIndexer instanceof HtcContactAlphabetSectionIndexer)
            {
                // Pass the provider's section titles and counts on to the indexer
                HtcContactAlphabetSectionIndexer indexer = (HtcContactAlphabetSectionIndexer) mIndexer;
                indexer.changeSections(mSections, counts);
            }

            // Remembered so that the next call can tell whether the name order, and with it the
            // indexed column, has changed.
            mSortIndexerColumnIdex = indexerColumnIndex;
        }

        /**
         * Picks the column to index by: sort_key for first-name-first order, sort_key_alt for
         * last-name-first order, and mIdxDisplayName when the needed column is absent or at
         * position 0. For example, with the projection's order, first-name-first gives 5 and
         * last-name-first gives 6. Returns -1 when the activity is gone.
         */
        private int getIndexerColumnIndex()
        {
            AutomotiveAllPeopleActivity activity = mActivityRef.get();
            if (activity == null)
                return -1;

            int indexerColumnIndex = mIdxDisplayName;
            if (mIdxSortKey >= 0 || mIdxSortKeyAlt >= 0)
            {
                boolean isLastFirst = ContactsUtils.getContactListOrderByLastFirst(activity.getContentResolver());
                if (sOrderBySortKey)
                {
                    if (!isLastFirst && mIdxSortKey > 0)
                        indexerColumnIndex = mIdxSortKey;
                    else if (isLastFirst && mIdxSortKeyAlt > 0)
                        indexerColumnIndex = mIdxSortKeyAlt;
                }
            }

            return indexerColumnIndex;
        }

        /**
         * When section indexing is enabled and the extras hold titles, builds the indexer from the
         * provider's titles and per-section counts; otherwise builds it from the alphabet alone.
         */
        protected HtcAlphabetIndexer getContactIndexer(Cursor cursor, int idx, CharSequence alphabet)
        {
            HtcAlphabetIndexer indexer = null;
            Bundle bundle = cursor.getExtras();

            if (mEnableSectionIndexer && (bundle != null) && bundle.containsKey(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES))
            {
                if (bundle.containsKey(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES))
                {
                    String[] sections = bundle.getStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES);
                    int[] counts = bundle.getIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS);
                    indexer = new HtcContactAlphabetSectionIndexer(cursor, idx, alphabet, sections, counts);
                }
                else
                {
                    indexer = new HtcContactAlphabetSectionIndexer(cursor, idx, alphabet);
                }
            }
            else
            {
                indexer = new HtcContactAlphabetSectionIndexer(cursor, idx, alphabet);
            }

            return indexer;
        }

    }

    /**
     * Unregistering a receiver that is not registered throws; that exception is logged and
     * ignored. Setting the field to null makes repeated calls do nothing.
     */
    public void unResitryCarReceiver()
    {
        if (mCarModeChangeReceiver != null)
        {
            try
            {
                unregisterReceiver(mCarModeChangeReceiver);
            }
            catch (Exception e)
            {
                Log.d("AutomotiveAllPeopleActivity", "unResitryCarReceiver error!");
            }
            mCarModeChangeReceiver = null;
        }
    }

    /**
     * Only the exit-car-mode action is delivered to mCarModeChangeReceiver.
     */
    private void registryCarReceiver()
    {
        IntentFilter carModeFilter = new IntentFilter();
        carModeFilter.addAction(UiModeManager.ACTION_EXIT_CAR_MODE);
        registerReceiver(mCarModeChangeReceiver, carModeFilter);
    }
}
