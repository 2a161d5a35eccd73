/*
 * Lists the members of one contact group, named by the GroupName extra that the groups screen
 * sends, and opens a detail screen for the contact the user picks. Setup matches the groups
 * screen: onCreate prepares the window, registers a receiver that finishes the activity when car
 * mode ends, and adds a title bar with back and search buttons and the group's display name. Each
 * onResume starts an asynchronous member query on a URI built from the group name, and
 * QueryHandler passes the resulting cursor to setAdapter, which creates or refreshes the adapter.
 * If the adapter sees a content change while the activity is visible, it restarts the query;
 * onDestroy closes the last cursor.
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.carmode.view.LayoutManager;
import com.htc.contacts.carmode.view.RotaryListView;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

import java.lang.ref.WeakReference;

public class AutomotiveGroupMemberActivity extends AutomotiveBaseActivity {
    private static final String TAG = "AutomotiveGroupMemberActivity";
    protected Context mContext;
    protected ContentResolver mResolver;

    /**
     * URI of the latest member query. openSearch reuses it as the data for the search screen.
     */
    private Uri mQueryUri;
    /**
     * Latest member cursor from QueryHandler. onDestroy closes it.
     */
    private Cursor mCursor;

    private AutomotiveGroupMemberAdapter mAdapter;
    /**
     * Static and left null in this class. While it stays null, closeCursorInBackground closes
     * cursors on the calling thread.
     */
    private static BackgroundWorkerHandler mBackgroundHandler = null;
    protected RotaryListView mList;
    protected View mEmptyView;
    protected TextView mEmptyTextView;


    protected QueryHandler mQueryHandler;
    /**
     * Read from the intent in initLunch. It becomes the last path segment of the member query and
     * the source of the title.
     */
    protected String mGroupName = null;
    /**
     * Never assigned in this class, so getDisplayGroupName receives 0.
     */
    protected int mGroupIsReadOnly;
    private ActionBarText actionText = null;
    private ActionBarContainer actionContainer = null;
    private ActionBarItemView actionItemView = null;
    private LinearLayout linearLayout = null;
    /**
     * Token for the member query. It is used both to start and to cancel the query, and
     * onQueryComplete ignores other tokens.
     */
    protected static final int QUERY_TOKEN_GROUP_LIST = 0;
    /**
     * True between onResume and onPause. The adapter checks it so content changes start a new
     * query only while the screen is visible.
     */
    protected boolean mIsForegroundActivity = false;

    private String[] mimeTypeselectionArgs = { StructuredPostal.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE };
    /**
     * Columns requested for each member row. The cursor the adapter receives contains only these.
     */
    private String[] MemberProjection = { "_id", "display_name", "photo_id", "photo_file_id",
            "lookup", "sort_key", "sort_key_alt", "ext_account_Type"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplication();
        // The group name must be read in initLunch before initActionBar, which builds the title
        // from it.
        initLunch();
        initActionBar();
    }

    public void initLunch(){
        mResolver = getContentResolver();
        // Inflate the layout:
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() != null){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // setContentView must come after requestWindowFeature, because window features cannot be
        // requested once content has been set.
        setContentView(R.layout.specific_automotive_generic_listview);
        registryCarReceiver();
        mQueryHandler = new QueryHandler(this);
        Intent intent =getIntent();
        intent.getData();
        // getStringExtra returns null if the caller did not supply the "GroupName" extra.
        mGroupName = intent.getStringExtra("GroupName");
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsForegroundActivity = true;
        // Requerying on every resume refreshes the members after the user returns from a detail
        // screen.
        startQueryGroupMember();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsForegroundActivity = false;
        ContactPhotoManagerUtil.resetContactPhotoManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unResitryCarReceiver();
        if (mAdapter != null) {
            // The cursor is detached from the adapter before it is closed, so the list does not
            // read from a closed cursor.
            mAdapter.changeCursor(null);
            closeCursorInBackground(mCursor);
            mCursor = null;
        }

    }

    private void initActionBar(){

        linearLayout = null;
        linearLayout = (LinearLayout) findViewById(R.id.automotive_generic_listview_linearlayout);
        View titleTabBarRoot = getLayoutInflater().inflate(R.layout.automotive_ab, null);
        ImageButton img1 = (ImageButton) titleTabBarRoot.findViewById(R.id.automotive_ab_img1);
        ImageButton img2 = (ImageButton) titleTabBarRoot.findViewById(R.id.automotive_ab_img2);
        LinearLayout img1_container = (LinearLayout) titleTabBarRoot.findViewById(R.id.automotive_ab_img1_container);
        LinearLayout img2_container = (LinearLayout) titleTabBarRoot.findViewById(R.id.automotive_ab_img2_container);

        // Set back button width
        RelativeLayout.LayoutParams img1_container_lp =(RelativeLayout.LayoutParams) img1_container.getLayoutParams();
        // The cast assumes this container's parent in automotive_ab is a RelativeLayout. The
        // search container below has the same requirement.
        if(img1_container_lp!=null){
            img1_container_lp.width = LayoutManager.getItemWidth(AutomotiveGroupMemberActivity.this);
            img1_container.setLayoutParams(img1_container_lp);
        }

        // Set search width
        RelativeLayout.LayoutParams img2_container_lp =(RelativeLayout.LayoutParams) img2_container.getLayoutParams();
        if(img2_container_lp!=null){
            img2_container_lp.width = LayoutManager.getItemWidth(AutomotiveGroupMemberActivity.this);
            img2_container.setLayoutParams(img2_container_lp);

        }

        TextView title = (TextView) titleTabBarRoot.findViewById(R.id.automotive_ab_title);

        // Spoken description of the search button for accessibility.
        img2.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_search_contact));

        // The search button starts openSearch, which passes the member-query URI to
        // PeopleListSearch.
        img2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // look for specific-people
                openSearch();
            }
        });
        img1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // back press
                onBackPressed();
            }
        });
        img2.getDrawable().setAutoMirrored(true);
        img1.getDrawable().setAutoMirrored(true);
        // The title is the group's display name, computed from mGroupName and mGroupIsReadOnly.
        title.setText(GroupUtils.getDisplayGroupName(this, mGroupName, mGroupIsReadOnly));
        linearLayout.addView(titleTabBarRoot, 0);
    }

    protected void startQueryGroupMember() {
        // Cancels a pending member query, so an older request does not deliver its result after a
        // newer one has started.
        mQueryHandler.cancelOperation(QUERY_TOKEN_GROUP_LIST);
        // appendPath encodes the group name as one segment. For example, a group named "Work Team"
        // adds the segment Work%20Team to ORDERED_GROUP_CONTACT_URI.
        Uri uri = HtcContactsContract.ContactsGroupMember.ORDERED_GROUP_CONTACT_URI.buildUpon().appendPath(mGroupName).build();
        String[] projection = MemberProjection;
        // Saved before the query starts, so openSearch sees the same URI even while the query is
        // still running.
        mQueryUri = uri;
        mQueryHandler.startQuery(QUERY_TOKEN_GROUP_LIST, null, mQueryUri, projection, null, mimeTypeselectionArgs, null);

    }

    protected static Uri buildSectionIndexerUri(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true").build();
    }

    /**
     * If the first result is null, no adapter is built and the list receives a null adapter.
     * Because mAdapter then stays null, this whole setup block runs again on the next result.
     */
    public void setAdapter() {
        if (mAdapter == null) {
            if (mCursor != null) {
                mAdapter = new AutomotiveGroupMemberAdapter(this, mCursor);
            }
            mList = (RotaryListView) findViewById(R.id.listview);
            mList.setAdapter(mAdapter);
            mEmptyView = findViewById(R.id.emptyLayout);
            mList.setEmptyView(mEmptyView);
            mEmptyTextView = (TextView) mEmptyView.findViewById(R.id.emptyText);
            mEmptyTextView.setText(R.string.noContacts);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list can be set up before any adapter exists, so taps are ignored until
                    // one is present.
                    if (mAdapter == null) return;
                    Object obj = mAdapter.getItem(position);
                    if (obj instanceof Cursor) {
                        Cursor cursor = (Cursor)obj;
                        // The adapter gives the contact URI for the tapped row, and that URI
                        // becomes the data of the detail screen's intent.
                        Uri contactUri = mAdapter.getContactUri(cursor);
                        Intent data_intent = new Intent();
                        data_intent.setClass(AutomotiveGroupMemberActivity.this, PeopleDetailLayer.class);
                        data_intent.setData(contactUri);
                        startActivity(data_intent);
                    }
                    else if (view.isClickable()) {
                        view.performClick();
                    }
                }
            });
            HtcNonPublicAPIs.AbsListViewAPIs.enableListViewPageSroll(mList);
        } else {
            // For later results the photo loader is configured again first, then the cursor is
            // swapped and the column positions are refreshed.
            mAdapter.configurePhotoLoader();
            mAdapter.changeCursor(mCursor);
            mAdapter.updateIndex(mCursor);
        }
    }

    /**
     * Starts the framework search, then opens PeopleListSearch with the last member-query URI as
     * its data.
     */
    public void openSearch() {
        startSearch(null, false, null, false);

        Intent intent_search = new Intent();
        intent_search.setClass(this, PeopleListSearch.class);
        intent_search.setData(mQueryUri);
        startActivity(intent_search);
    }

    /**
     * Skips a null or already closed cursor, so calling this twice on the same cursor is harmless.
     */
    public void closeCursorInBackground(Cursor cursor) {
        if (mBackgroundHandler != null) {
            mBackgroundHandler.closeCursor(cursor);
        }
        else if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void registryCarReceiver(){
        IntentFilter carmodeFilter = new IntentFilter();
        carmodeFilter.addAction(UiModeManager.ACTION_EXIT_CAR_MODE);
        registerReceiver(mCarModeChangeReceiver, carmodeFilter);
    }

    public void unResitryCarReceiver(){
        // The receiver is set to null after unregistering, so a second call does nothing. An
        // exception from unregisterReceiver is only logged.
        if(mCarModeChangeReceiver!=null){
            try{
                unregisterReceiver(mCarModeChangeReceiver);
            }catch(java.lang.Exception e){
                Log.d("AutomotiveGroupMemberActivity","unResitryCarReceiver error!");
            }
            mCarModeChangeReceiver = null;
        }
    }

    private BroadcastReceiver mCarModeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes this screen when the exit-car-mode broadcast arrives, unless the activity
            // is already finishing.
            if (intent.getAction() != null) {
                String action = intent.getAction();
                if (action != null && action.equals(UiModeManager.ACTION_EXIT_CAR_MODE)) {
                    if (!isFinishing()) {
                        finish();//finish current activity when car mode disable.
                    }
                }
            }

        }
    };

    /**
     * Adds a weak link to the activity, so the adapter can restart the member query without
     * keeping a destroyed activity in memory.
     */
    public static class AutomotiveGroupMemberAdapter extends AutomotivePhotoPeopleAdapter {

        public AutomotiveGroupMemberAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            mActivityRef = new WeakReference<AutomotiveGroupMemberActivity>((AutomotiveGroupMemberActivity)context);
        }

        /**
         * A content change restarts the asynchronous member query only while the activity is
         * visible; otherwise the change is ignored.
         */
        protected void onContentChanged(){
            AutomotiveGroupMemberActivity activityObj = mActivityRef.get();
            if (activityObj != null && activityObj.mIsForegroundActivity) {
                activityObj.mQueryHandler.cancelOperation(QUERY_TOKEN_GROUP_LIST);
                activityObj.startQueryGroupMember();
            }
        }

        WeakReference<AutomotiveGroupMemberActivity> mActivityRef;
    }

    protected static class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<AutomotiveGroupMemberActivity> mActivity;

        public QueryHandler(AutomotiveGroupMemberActivity activity) {
            super(activity.getContentResolver());
            mActivity = new WeakReference<AutomotiveGroupMemberActivity>(activity);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            final AutomotiveGroupMemberActivity activity = mActivity.get();
            // If the activity is gone or finishing, the cursor is closed at once, through the
            // activity's helper if the activity still exists.
            if (activity == null || activity.isFinishing()) {
                // the result is no longer needed, release the cursor
                if (cursor != null) {
                    if (activity != null) {
                        activity.closeCursorInBackground(cursor);
                    } else {
                        cursor.close();
                    }
                }
                return;
            }

            if (token == QUERY_TOKEN_GROUP_LIST) {
                activity.mCursor = cursor;
                activity.setAdapter();
                // A query that returns zero rows also makes the empty layout and its text visible
                // directly.
                if (cursor != null && cursor.getCount() == 0) {
                    activity.mEmptyView.setVisibility(View.VISIBLE);
                    activity.mEmptyTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
