/*
 * Shows the contact groups in a car-mode list and opens a member screen for the group the user
 * picks. onCreate prepares the window, registers a receiver that finishes the screen when car mode
 * ends, and adds a title bar with only a back button. Each onResume starts an asynchronous query,
 * and the QueryHandler callback stores the cursor in mCursor and calls setAdapter. When the
 * adapter sees its content change while the activity is in the foreground, it starts that same
 * query again instead of requerying in place. The last cursor is closed in onDestroy, or in the
 * callback itself if the activity is already finishing.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.carmode.view.LayoutManager;
import com.htc.contacts.carmode.view.RotaryListView;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;

import java.lang.ref.WeakReference;

public class AutomotiveBrowseGroupsActivity extends AutomotiveBaseActivity {
    private static final String TAG = "AutomotiveBrowseGroupsActivity";
    /**
     * Set to the application context in onCreate, not to the activity.
     */
    protected Context mContext;
    protected ContentResolver mResolver;

    private Uri mQueryUri;
    /**
     * Latest group cursor from QueryHandler. The adapter reads from it while it is bound, and
     * onDestroy closes it.
     */
    private Cursor mCursor;

    private AutomotiveGroupAdapter mAdapter;
    /**
     * Static and left null in this class. While it stays null, closeCursorInBackground closes
     * cursors on the calling thread.
     */
    private static BackgroundWorkerHandler mBackgroundHandler = null;
    protected RotaryListView mList;
    protected View mEmptyView;
    protected TextView mEmptyTextView;

    protected QueryHandler mQueryHandler;
    protected String mGroupName = null;
    protected int mGroupIsReadOnly;
    private ActionBarText actionText = null;
    private ActionBarContainer actionContainer = null;
    private ActionBarItemView actionItemView = null;
    private LinearLayout linearLayout = null;
    /**
     * Token for the group query. It is used both to start and to cancel the query, and
     * onQueryComplete ignores results that carry any other token.
     */
    protected static final int QUERY_TOKEN_GROUP_NAME = 0;
    /**
     * True between onResume and onPause. The adapter checks it, so content changes start a new
     * query only while the screen is visible; onResume requeries anyway when the user returns.
     */
    protected boolean mIsForegroundActivity = false;

    /**
     * Selection arguments sent with the group query: the postal-address and phone MIME types.
     */
    private String[] mimeTypeselectionArgs = { StructuredPostal.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getApplication();
        // initLunch must run before initActionBar, because it sets the content view whose
        // LinearLayout receives the title bar.
        initLunch();
        initActionBar();
    }

    public void initLunch(){
        mResolver = getContentResolver();
        // Inflate the layout:
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags let the screen show over the keyguard and turn the display on when the
        // activity starts.
        if(getWindow() != null){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // setContentView must come after requestWindowFeature, because window features cannot be
        // requested once content has been set.
        setContentView(R.layout.specific_automotive_generic_listview);

        // Registered here and unregistered in onDestroy, so the receiver is active for the whole
        // life of the activity.
        registryCarReceiver();

        // The handler holds the activity only weakly, so a query still pending does not keep a
        // destroyed screen in memory.
        mQueryHandler = new QueryHandler(this);
        mGroupName = "Favorite_8656150684447252476_6727701920173350445";
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsForegroundActivity = true;
        // Requerying on every resume refreshes the list after the user returns from a member
        // screen. The result arrives later in QueryHandler.onQueryComplete.
        startQueryGroupName();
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
            // changeCursor(null) detaches the bound cursor and closes it. Since that cursor is
            // normally mCursor, the following close finds it already closed and skips it.
            mAdapter.changeCursor(null);
            closeCursorInBackground(mCursor);
            mCursor = null;
        }
    }

    private void initActionBar(){

        linearLayout = null;
        linearLayout = (LinearLayout) findViewById(R.id.automotive_generic_listview_linearlayout);
        // The bar is inflated without a parent and then added as child 0 of the root LinearLayout,
        // which places it above the list.
        View titleTabBarRoot = getLayoutInflater().inflate(R.layout.automotive_ab, null);
        ImageButton img1 = (ImageButton) titleTabBarRoot.findViewById(R.id.automotive_ab_img1);
        ImageButton img2 = (ImageButton) titleTabBarRoot.findViewById(R.id.automotive_ab_img2);
        LinearLayout img1_container = (LinearLayout) titleTabBarRoot.findViewById(R.id.automotive_ab_img1_container);
        LinearLayout img2_container = (LinearLayout) titleTabBarRoot.findViewById(R.id.automotive_ab_img2_container);
        TextView title = (TextView) titleTabBarRoot.findViewById(R.id.automotive_ab_title);

        // no search button on this screen
        img2_container.setVisibility(View.GONE);

        // The cast assumes the container's parent in automotive_ab is a RelativeLayout. Its width
        // is set to LayoutManager's item width.
        RelativeLayout.LayoutParams img1_container_lp =(RelativeLayout.LayoutParams) img1_container.getLayoutParams();
        if(img1_container_lp!=null){
            img1_container_lp.width = LayoutManager.getItemWidth(AutomotiveBrowseGroupsActivity.this);
            img1_container.setLayoutParams(img1_container_lp);
        }

        // The back button follows the same path as the system back key.
        img1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // back press
                onBackPressed();
            }
        });

        // The drawables are marked auto-mirrored so they flip in right-to-left layouts. The hidden
        // search button's drawable is set this way too.
        img2.getDrawable().setAutoMirrored(true);
        img1.getDrawable().setAutoMirrored(true);
        title.setText(R.string.browse_tab_label_groups);
        linearLayout.addView(titleTabBarRoot, 0);
    }

    protected void startQueryGroupName() {
        // Cancels a pending query with the same token, so an older request does not deliver its
        // result after a newer one has started.
        mQueryHandler.cancelOperation(QUERY_TOKEN_GROUP_NAME);
        Uri uri = Uri.parse("content://com.android.contacts/group_list_with_spec_mimetypes_contact");
        // Projection, selection and sort order are null, so the provider decides the columns and
        // order. The MIME types are passed only as selection arguments.
        mQueryHandler.startQuery(QUERY_TOKEN_GROUP_NAME, null, uri, null, null, mimeTypeselectionArgs, null);
    }

    protected static Uri buildSectionIndexerUri(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true").build();
    }

    /**
     * The first result builds the adapter, the list, its empty view and its click handling. Later
     * results only swap the cursor in and refresh the column positions.
     */
    public void setAdapter() {
        if (mAdapter == null) {
            // The constructor calls updateIndex on this cursor, so the cursor must already contain
            // the "title" column.
            mAdapter = new AutomotiveGroupAdapter(this, mCursor);
            mList = (RotaryListView) findViewById(R.id.listview);
            mList.setAdapter(mAdapter);
            mEmptyView = findViewById(R.id.emptyLayout);
            // The list shows emptyLayout on its own whenever the adapter has no rows.
            mList.setEmptyView(mEmptyView);
            mEmptyTextView = (TextView) mEmptyView.findViewById(R.id.emptyText);
            mEmptyTextView.setText(R.string.noContacts);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // For a CursorAdapter, getItem returns the cursor moved to that row, so
                    // getGroupTitle reads the title of the row that was tapped.
                    Object obj = mAdapter.getItem(position);
                    if (obj instanceof Cursor) {
                        Cursor cursor = (Cursor)obj;
                        Intent data_intent = new Intent();
                        data_intent.setClass(AutomotiveBrowseGroupsActivity.this, AutomotiveGroupMemberActivity.class);
                        // AutomotiveGroupMemberActivity reads the "GroupName" key and uses its
                        // value as the group segment of its member query.
                        data_intent.putExtra("GroupName", mAdapter.getGroupTitle(cursor));
                        startActivity(data_intent);
                    }
                    else if (view.isClickable()) {
                        view.performClick();
                    }
                }
            });
            HtcNonPublicAPIs.AbsListViewAPIs.enableListViewPageSroll(mList);
        } else {
            // changeCursor installs the new cursor and closes the previous one. updateIndex then
            // reads the column positions again from the new cursor.
            mAdapter.changeCursor(mCursor);
            mAdapter.updateIndex(mCursor);
        }

    }

    /**
     * Starts the framework search, then opens PeopleListSearch with mQueryUri as its data.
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
        // exception from unregisterReceiver, such as for a receiver that was never registered, is
        // only logged.
        if(mCarModeChangeReceiver!=null){
            try{
                unregisterReceiver(mCarModeChangeReceiver);
            }catch(java.lang.Exception e){
                Log.d("AutomotiveBrowseGroupsActivity","unResitryCarReceiver error!");
            }
            mCarModeChangeReceiver = null;
        }
    }

    private BroadcastReceiver mCarModeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Listens only for the exit-car-mode broadcast and finishes this screen when it
            // arrives, unless the activity is already finishing.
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
     * Binds group rows to two-line list items and keeps a weak link to the activity, so it can
     * restart the query when content changes.
     */
    public static class AutomotiveGroupAdapter extends CursorAdapter {

        public AutomotiveGroupAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            mActivityRef = new WeakReference<AutomotiveBrowseGroupsActivity>((AutomotiveBrowseGroupsActivity)context);
            updateIndex(cursor);

        }



        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Builds a new list item for each created view. bindView fills it in later for each
            // row.
            return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.NOPHOTO_2TEXT_AUTOMOTIVE, false, true);
        }

        /**
         * Shows the display_title column as a single line, with the secondary text and the photo
         * hidden.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            ((HtcListItemBuilder) view).get2LineTextAutomotive().setPrimaryText(cursor.getString(mIdxGroupDisplayName));
            ((HtcListItemBuilder) view).get2LineTextAutomotive().setSecondaryTextVisibility(View.GONE);
            ((HtcListItemBuilder) view).setPhotoVisibility(View.GONE);
        }

        /**
         * display_title is an optional lookup and gives -1 when the column is missing. title is
         * required, and getColumnIndexOrThrow throws IllegalArgumentException when it is absent.
         */
        protected void updateIndex(Cursor cursor) {
            if (cursor == null) return;
            mIdxGroupDisplayName = cursor.getColumnIndex("display_title");
            mIdxGroupTitile = cursor.getColumnIndexOrThrow("title");
        }

        /**
         * Takes the place of CursorAdapter's in-place requery. A change seen while the screen is
         * visible starts a fresh asynchronous query, and a change seen in the background is
         * ignored.
         */
        protected void onContentChanged(){
            AutomotiveBrowseGroupsActivity activityObj = mActivityRef.get();
            if (activityObj != null && activityObj.mIsForegroundActivity) {
                activityObj.mQueryHandler.cancelOperation(QUERY_TOKEN_GROUP_NAME);
                activityObj.startQueryGroupName();
            }
        }

        /**
         * Returns "" for a null or closed cursor. Otherwise it returns the title of the cursor's
         * current row.
         */
        public String getGroupTitle(Cursor cursor) {
            if (cursor == null || cursor.isClosed()) {
                return "";
            }
            return cursor.getString(mIdxGroupTitile);
        }
        public int mIdxGroupDisplayName = -1;
        private int mIdxGroupTitile = -1;
        WeakReference<AutomotiveBrowseGroupsActivity> mActivityRef;
    }

    protected static class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<AutomotiveBrowseGroupsActivity> mActivity;

        public QueryHandler(AutomotiveBrowseGroupsActivity activity) {
            super(activity.getContentResolver());
            mActivity = new WeakReference<AutomotiveBrowseGroupsActivity>(activity);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            final AutomotiveBrowseGroupsActivity activity = mActivity.get();
            // If the activity is gone or finishing, the result is not needed. The cursor is closed
            // at once, through the activity's helper if the activity still exists.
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

            if (token == QUERY_TOKEN_GROUP_NAME) {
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
