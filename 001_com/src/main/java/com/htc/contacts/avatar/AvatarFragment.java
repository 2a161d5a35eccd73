/*
 * Shows the members of an avatar group as a photo grid and lets the user add members, then links
 * each new member to a captured avatar photo. Showing the tab calls onTabChangedResume, which sets
 * the column count and starts an async query. QueryHandler hands the result to setAdapter,
 * refreshes the empty text and the add footer, and posts a delayed message that may show a warning
 * dialog or open the edit page. Adding goes from a two-row dialog to either a contact picker or a
 * new-contact editor, then to an avatar capture activity, all through onActivityResult. The fields
 * mAvatarContactId, mAvatarId and mCreateAvatarCase carry state across those separate results.
 * Nested helpers hold the fragment through weak references so they never keep it alive.
 */
package com.htc.contacts.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.ContactPresenceIconUtil;
import com.htc.contacts.avatar.picker.AvatarSearchPicker;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.model.FragmentInitialInterface;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactCardPhotoService;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.ImPresence;
import com.htc.contactslib.util.PhotoUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lib1.cc.widget.HtcOverlayGridItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Expects to sit under a BrowseLayerCarouselFragment parent: it borrows that parent's action bar
 * and registers its over-scroll handler there.
 */
public class AvatarFragment extends BaseListFragment implements FragmentInitialInterface {
    private static final String TAG = "AvatarFragment";

    /**
     * Rebuilt on every getFooterButtons call. updateAddFooter enables or disables it from the
     * member count.
     */
    private HtcFooterButton mAddGroupMemberFooter;
    /**
     * Stays null until the first query completes. After that it is reused and only its cursor is
     * swapped, and code that reads a count treats null as zero members.
     */
    private GroupMemberGridAdapter mAdapter;

    /**
     * Results from both of these request codes go to take3dAvatarPhoto. The new-contact path skips
     * it when the editor already returned an avatar id.
     */
    protected static final int RESULT_ADD_MEMBER_NEW = 3334;
    protected static final int RESULT_ADD_3D_AVATAR_MEMBER_PICKED = 3335;

    /**
     * Holds -1 until setItemPerRaw runs, then 3 or 5.
     */
    private int mItemPerRow = -1;

    private static final int ITEM_PER_RAW_PORTRAIT = 3;
    private static final int ITEM_PER_RAW_LANDSCAPE = 5;

    public static final int MENU_EDIT_GROUP = 2458;
    protected final int REQUEST_EDIT_GROUP = 100;

    /* Quickscreen sticker */
    private static final int REQUEST_CODE_AVATAR = 101;
    /**
     * These row positions are shared by AddMemberAdapter, which draws the rows, and
     * OnAddedItemClickListener, which receives the clicked position as "which".
     */
    private static final int ADD_CLICK_CONTACT = 0;
    private static final int ADD_CLICK_NEW_CONTACT = 1;

    /**
     * The listener and the dialog adapter are created lazily by doAddMember and reused for every
     * later dialog.
     */
    private OnAddedItemClickListener mOnAddedItemClickListener;
    private AddMemberAdapter mAddMemberAdapter;

    /* 3D Avatar */
    private static final int COMMON_MENU_BASE = 2457;
    /**
     * The menu ids work out to 2459 and 2460, while MENU_EDIT_GROUP is 2458. The three items
     * therefore never share an id.
     */
    private static final int MENU_SETUP_DESKTOP_WIDGET = COMMON_MENU_BASE + 2;
    private static final int MENU_DISPLAY_AVATAR = COMMON_MENU_BASE + 3;
    /**
     * Set by take3dAvatarPhoto before the capture activity starts and read when its result comes
     * back. Any value of 0 or less makes both steps do nothing.
     */
    private long mAvatarContactId;
    private long mAvatarId;

    /* Action bar title && button */
    protected ActionBarExt mActionBar = null;
    private ActionBarText mActionBarText = null;
    private ActionBarItemView mActionBarAddItemView = null;

    /* Shows the warning dialog once a query has completed. */
    private static final int MSG_SHOW_WARNING_DIALOG = 589;

    /**
     * Bound to the thread that creates the fragment, so showWarningAvatarDialog runs there after
     * the delay QueryHandler sets.
     */
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_SHOW_WARNING_DIALOG == msg.what) {
                showWarningAvatarDialog();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.specific_common_grid, null);
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        if (mGrid != null) {
            mGrid.setMode(2);
        }

        /* Set empty view */
        mEmptyTextView = (TextView) getView().findViewById(R.id.emptyText);
        // The same empty text is set again after every query result.
        updateEmptyTextView();

        /* Init query handler */
        mQueryHandler = new QueryHandler(this);

        initTitle(getString(R.string.china_sense_vip_avatar_tab_label));

        IntentFilter gototopintentFilter = new IntentFilter();
        gototopintentFilter.addAction("com.htc.intent.action.STATUS_BAR_TAP_EVENT");
        // Only senders holding the given permission reach the receiver. The registration is undone
        // in onDestroyView.
        mAppContext.registerReceiver(mBroadcastReceiver, gototopintentFilter, "com.htc.permission.APP_PLATFORM", null);

        mListViewOverScrollMode = new ListViewOverScrollMode(this);
        // The parent forwards over-scroll mode changes through this object. The matching
        // unregister call happens in onDestroyView.
        if (getParentFragment() != null && getParentFragment() instanceof BrowseLayerCarouselFragment) {
            ((BrowseLayerCarouselFragment) getParentFragment()).registListViewOverScrollMode(mListViewOverScrollMode);
        }
    }

    private void updateEmptyTextView() {
        if (mEmptyTextView != null) {
            mEmptyTextView.setText(R.string.list_empty_group_people_tab);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape and portrait use different column counts, so a rotation must recompute them.
        super.onConfigurationChanged(newConfig);
        // This will update the items per row
        setItemPerRaw();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the cursor lets CursorAdapter close it. Clearing the photo manager releases
        // cached photos held for this grid.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }
        if (mAdapter != null && mAdapter.mPhotoManager != null) {
            mAdapter.mPhotoManager.clear();
        }

        // The custom container belongs to the parent's action bar, so the views this fragment
        // added must be taken out or they stay after the fragment's view is gone.
        if (mActionBar != null) {
            // should remove add & setting button
            mActionBar.getCustomContainer().removeAllViews();
            mActionBar = null;
        }

        if (mActionBarAddItemView != null) {
            mActionBarAddItemView.setOnClickListener(null);
        }

        mActionBarText = null;
        mActionBarAddItemView = null;
        // Pairs with the registerReceiver call in onActivityCreated.
        mAppContext.unregisterReceiver(mBroadcastReceiver);
        if (mListViewOverScrollMode != null) {
            if (getParentFragment() != null && getParentFragment() instanceof BrowseLayerCarouselFragment) {
                ((BrowseLayerCarouselFragment) getParentFragment()).unRegistListViewOverScrollMode(mListViewOverScrollMode);
            }
            mListViewOverScrollMode = null;
        }
    }

    protected boolean isFastScrollerEnabled() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // MENU_EDIT_GROUP opens the edit page; the other two items start explicit activities only
        // when the VIP avatar feature is supported.
        menu.add(Menu.NONE, MENU_EDIT_GROUP, Menu.NONE,
                R.string.china_sense_menu_edit_vip_avatar);
        menu.add(Menu.NONE, MENU_SETUP_DESKTOP_WIDGET, Menu.NONE,
                R.string.china_sense_vip_avatar_menu_setup);

        menu.add(Menu.NONE, MENU_DISPLAY_AVATAR, Menu.NONE,
                R.string.china_sense_vip_avatar_menu_display);

        // The menu is kept so it can be shown through the footer's more button when the action bar
        // can be hidden.
        if (FeatureUtil.isSupportActionBarHide() && FragmentInitialInterface.class.isInstance(this)) {
            mOptionMenus = menu;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items are moved into the footer instead of being prepared here.
        setMoreButtonsToFooter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case handled here reports the item as consumed, even when the feature check skips
        // the launch. Only unknown ids go to the superclass.
        boolean consumed = true;
        switch (item.getItemId()) {
            case MENU_EDIT_GROUP:
                doOpenGroup();
                break;
            case MENU_SETUP_DESKTOP_WIDGET:
                if (FeatureUtil.isSupportVIPAVATAR()) {
                    try {
                        Intent intent;
                        intent = new Intent();
                        // Explicit class name in the contacts package. If it cannot be resolved,
                        // the exception is logged and nothing else happens.
                        intent.setClassName("com.htc.contacts",
                                "com.htc.contacts.avatar.Config3DAVATARSetupWidgetActivity");
                        startActivity(intent);
                    } catch (ActivityNotFoundException error) {
                        Log.w(TAG, "onOptionsItemSelected MENU_SETUP_DESKTOP_WIDGET", error);
                    }
                }
                break;
            case MENU_DISPLAY_AVATAR:
                if (FeatureUtil.isSupportVIPAVATAR()) {
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.htc.contacts",
                                "com.htc.contacts.avatar.AvatarDisplayActivity");
                        startActivity(intent);
                    } catch (ActivityNotFoundException error) {
                        Log.w(TAG, "onOptionsItemSelected MENU_DISPLAY_AVATAR", error);
                    }
                }
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected void onGridItemClick(HtcGridView gridView, View v, int position, long id) {

        // For a cursor-backed row, CursorAdapter.getItem returns the shared cursor already moved
        // to this position. The URI and account type are therefore read from the clicked member.
        final Object item = mAdapter.getItem(position);
        if (item instanceof Cursor) {
            final Cursor c = (Cursor) item;
            final Uri uri = mAdapter.getContactUri(c);
            Intent intent = ContactsUtils.getOpenContactDetailIntent(uri);
            intent.putExtra("mBackAllPeople", false);
            if (c != null) {
                String accountType = c.getString(mAdapter.mIdxAccountType);
                intent.putExtra("ExtAccountType", accountType);
            }
            startActivity(intent);

        } else {
            // Items that are not cursors forward the tap to the view's own click handler, if the
            // view has one.
            if (v.isClickable()) {
                v.performClick();
            }
        }
    }

    /**
     * Opens the add-member dialog. Its two rows and click handling come from the lazily created
     * helpers, and the shown dialog is given to manageDialog.
     */
    protected void doAddMember() {

        if (mOnAddedItemClickListener == null) {
            mOnAddedItemClickListener = new OnAddedItemClickListener(this);
        }

        if (mAddMemberAdapter == null) {
            mAddMemberAdapter = new AddMemberAdapter(this);
        }

        final Activity activity = getActivity();

        if (activity != null) {
            final HtcAlertDialog.Builder builder = createAddMemberDialog(activity);
            if (builder != null) {
                // show() both builds and displays the dialog.
                final Dialog d = builder.show();
                if (d != null)
                    manageDialog(d);
            }
        }
    }

    protected View.OnClickListener mAddGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doAddMember();
        }
    };

    protected View.OnClickListener mEditGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doOpenGroup();
        }
    };

    /**
     * Starts the edit page with REQUEST_EDIT_GROUP. onActivityResult has no branch for that code,
     * so the grid refreshes only through later queries.
     */
    private void doOpenGroup() {

        final Intent intent = new Intent().setClassName(mAppContext, AvatarEditActivity.class.getName());
        startActivityForResult(intent, REQUEST_EDIT_GROUP);
    }

    /**
     * Fixed two-row adapter for the add dialog. Row 0 is "from existing" and row 1 is "from new".
     * It reaches the fragment through a weak reference.
     */
    private static class AddMemberAdapter extends BaseAdapter {

        WeakReference<AvatarFragment> mTarget;

        public AddMemberAdapter(AvatarFragment target) {
            if (target != null) {
                mTarget = new WeakReference<AvatarFragment>(target);
            }
        }

        @Override
        public int getCount() {
            // Always two rows, matching ADD_CLICK_CONTACT and ADD_CLICK_NEW_CONTACT.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            // No row carries an object; the click listener works only from the row position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Returns null when the fragment or its activity is gone.
            HtcListItemBuilder v = null;

            if (mTarget != null) {
                AvatarFragment target = mTarget.get();
                if (target != null) {
                    Activity activity = target.getActivity();
                    if (activity != null) {
                        if (convertView == null) {
                            v = new HtcListItemBuilder(activity, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
                        } else {
                            // Recycled views are always the same builder type, because this
                            // adapter creates every row.
                            v = (HtcListItemBuilder) convertView;
                        }

                        if (position == ADD_CLICK_CONTACT) {
                            v.get2LineText().setPrimaryText(R.string.add_group_member_from_exist);
                            v.get2LineText().setSecondaryText(null);
                        } else if (ADD_CLICK_NEW_CONTACT == position) {
                            v.get2LineText().setPrimaryText(R.string.add_group_member_from_new);
                            v.get2LineText().setSecondaryText(null);
                        }
                    }
                }
            }
            return v;
        }
    }

    /**
     * Cancelling first means only the newest query's cursor reaches onQueryComplete, even if a
     * stale query was still in flight.
     */
    protected void startQuery() {
        mQueryHandler.cancelOperation(QUERY_TOKEN_LIST);
        Uri queryUri = HTCDataMimetypeUtil.createUri(4);
        final String[] projection = MemberProjection;
        // No selection or sort order is passed, so rows come back in the provider's default order.
        mQueryHandler.startQuery(QUERY_TOKEN_LIST, null, queryUri, projection, null, null, null);
    }

    private final static int QUERY_TOKEN_LIST = 111;
    protected QueryHandler mQueryHandler;
    /**
     * Both variants hold the same columns except ext_account_name. updateIndex looks columns up by
     * name, so their order does not matter.
     */
    private String[] MemberProjection = Constants.isSIMExtraDialNumberEnabled ? new String[]{
            "_id",
            "display_name",
            "photo_id",
            "photo_file_id",
            "lookup",
            "ext_account_Type",
            "status_update_id",
            "contact_presence",
            "contact_chat_capability",
            "ext_account_name",
            "contact_is_read_only",
            "single_is_restricted"
    }
            : new String[] { "_id",
            "display_name",
            "photo_id",
            "photo_file_id",
            "lookup",
            "ext_account_Type",
            "status_update_id",
            "contact_presence",
            "contact_chat_capability",
            "contact_is_read_only",
            "single_is_restricted"

    };

    /**
     * Delivers query results to the fragment through a weak reference, so a pending query does not
     * keep a destroyed fragment alive.
     */
    private static class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<AvatarFragment> mFragment;

        public QueryHandler(AvatarFragment fragement) {
            // Must be built while the fragment has an activity; onActivityCreated is where that
            // holds.
            super(fragement.getActivity().getContentResolver());
            mFragment = new WeakReference<AvatarFragment>(fragement);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            final AvatarFragment fragement = mFragment.get();
            // If the fragment is gone or detached, the cursor is closed instead of bound. It is
            // closed off the main thread when the fragment object still exists.
            if (fragement == null || !fragement.isAdded()) {
                if (cursor != null) {
                    if (fragement != null) {
                        fragement.closeCursorInBackground(cursor);
                    } else {
                        cursor.close();
                    }
                }
                return;
            }

            switch (token) {
                case QUERY_TOKEN_LIST: {
                    // -1 means no adapter yet. The toast shows only on a change from exactly 0 to
                    // more than 0 rows. For example, an old count of 0 and a new count of 3 shows
                    // it, while the first load (-1 to 3) does not.
                    final int oldAdapterCount = (fragement.mAdapter == null) ? -1 : fragement.mAdapter.getCount();
                    fragement.setAdapter(cursor);
                    final int newAdapterCount = (fragement.mAdapter == null) ? -1 : fragement.mAdapter.getCount();

                    if (oldAdapterCount == 0 && newAdapterCount > 0) {
                        Toast.makeText(fragement.mAppContext, R.string.china_sense_vip_avatar_show_hide_qs, Toast.LENGTH_LONG).show();
                    }

                    fragement.updateEmptyTextView();
                    fragement.updateAddFooter();

                    // Removing any pending message first collapses several quick query completions
                    // into one warning check, 500 ms after the last one.
                    fragement.mUIHandler.removeMessages(MSG_SHOW_WARNING_DIALOG);
                    fragement.mUIHandler.sendEmptyMessageDelayed(MSG_SHOW_WARNING_DIALOG, 500);
                    break;
                }
            }
        }
    }

    /**
     * The first call creates the adapter and wires it to the grid. Later calls only swap the
     * cursor, and CursorAdapter closes the old one. The photo loader settings are applied on every
     * call.
     */
    public void setAdapter(Cursor cursor) {
        if (mAdapter == null) {
            mAdapter = new GroupMemberGridAdapter(mAppContext, cursor, this);
            setGridAdapter(mAdapter);
            // The adapter listens to scrolling so it can pause photo loading during a fling.
            getGridView().setOnScrollListener(mAdapter);
            getGridView().setFastScrollEnabled(false);
        } else {
            mAdapter.changeCursor(cursor);
        }
        mAdapter.configurePhotoLoader();
    }

    /**
     * Binds one grid tile per member row. Column indices are resolved once from the first cursor,
     * which works because every query uses the same projection.
     */
    public static class GroupMemberGridAdapter extends CursorAdapter implements AbsListView.OnScrollListener {

        public int mIdxID = -1;
        public int mIdxDisplayName = -1;
        public int mIdxLookupKey = -1;
        public int mIdxAccountType = -1;
        public int mIdPresenceId = -1;
        public int mIdChatCapability = -1;
        public int mIdReadOnly = -1;

        /**
         * Integer.MAX_VALUE marks "no index" for the photo columns. getLong checks for it and
         * returns 0, which callers read as "no photo".
         */
        public int mIdxPhotoId = Integer.MAX_VALUE;
        public int mIdxPhotoFileId = Integer.MAX_VALUE;

        protected Context mContext = null;

        private ContactPhotoManager mPhotoManager;

        WeakReference<AvatarFragment> mFragmentRef;

        public GroupMemberGridAdapter(Context context, Cursor c, AvatarFragment f) {
            super(context, c);

            mFragmentRef = new WeakReference<AvatarFragment>(f);

            mContext = context;

            // Indices are resolved only while the fragment is alive; otherwise the defaults stay
            // in place.
            AvatarFragment activity = mFragmentRef.get();
            if (activity != null) {
                updateIndex(c);
            }
        }

        @Override
        public HtcOverlayGridItem newView(Context context, Cursor cursor, ViewGroup parent) {
            HtcOverlayGridItem convertView = null;
            if (context != null) {
                convertView = new HtcOverlayGridItem(context);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * Replaces CursorAdapter's getView with the same steps. It returns null instead of a view
         * when the fragment or cursor is gone.
         */
        @Override
        public HtcOverlayGridItem getView(int position, View convertView, ViewGroup parent) {
            HtcOverlayGridItem mGridItem;
            Cursor cursor = getCursor();

            AvatarFragment f = mFragmentRef.get();
            if (f != null && cursor != null) {
                if (convertView == null) {
                    mGridItem = this.newView(mContext, cursor, parent);
                } else {
                    mGridItem = (HtcOverlayGridItem) convertView;
                }

                // Binding reads the current cursor row, so the cursor must be moved to the
                // requested position first.
                cursor.moveToPosition(position);
                this.bindView(mGridItem, mContext, cursor);

            } else {
                mGridItem = null;
            }

            return mGridItem;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            AvatarFragment f = mFragmentRef.get();
            // Binding needs the grid too, because the column width sets the photo load size.
            if (f != null && cursor != null && view != null && f.mGrid != null) {

                HtcOverlayGridItem mGridItem = (HtcOverlayGridItem) view;
                if (mGridItem != null) {

                    String name = cursor.getString(mIdxDisplayName);
                    if (name != null) {
                        mGridItem.setPrimaryText(name);
                    } else {
                        mGridItem.setPrimaryText(R.string.people_unnamed);
                    }

                    long photo_id;
                    // Photos load asynchronously only when the photo manager exists and the grid
                    // has a measured column width. Otherwise the else branch decodes the photo at
                    // once.
                    if (mPhotoManager != null && f.mGrid.getColumnWidth() > 0) {
                        if (mGridItem.getImage() != null) {
                            long photofileId = getLong(cursor, mIdxPhotoFileId);

                            if (photofileId != 0) {
                                String photofileIdString = photofileId + "";
                                Uri uri = Uri.parse("content://com.android.contacts/display_photo");
                                uri = uri.buildUpon().appendPath(photofileIdString).build();

                                mPhotoManager.loadPhoto(mGridItem.getImage(), uri, f.mGrid.getColumnWidth(), true);
                            } else {
                                photo_id = getLong(cursor, mIdxPhotoId);
                                mPhotoManager.loadThumbnail(mGridItem.getImage(), photo_id, true);
                            }
                        }

                    } else {

                        // Synchronous fallback, used before the grid has a column width or before
                        // configurePhotoLoader has run.
                        photo_id = getLong(cursor, mIdxPhotoId);

                        // The photo id may be the same across different
                        // Uris, so the PHOTO_FILE_ID is used as well
                        long photofileId = getLong(cursor, mIdxPhotoFileId);

                        if (mGridItem.getImage() != null) {
                            // Only when both ids are 0 is the default group avatar shown; either
                            // id alone is enough to decode a photo.
                            if (photo_id == 0 && photofileId == 0) {
                                mGridItem.getImage().setImageDrawable(ResourcesUtils.SpecificIcon.getGroupContactAvatar());
                                mGridItem.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } else {
                                Bitmap photo = ContactsUtils.getRGB565ContactPhoto(context, photofileId, photo_id);
                                mGridItem.getImage().setImageBitmap(photo);

                                mGridItem.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                        }
                    }
                    // Presence is bound on both photo paths.
                    this.bindPresence(cursor, mGridItem);
                }
            }
        }

        /**
         * A missing ext_account_Type column throws, because clicks need it. Presence columns are
         * optional: if any is missing, the presence index is set to -1 and only a log line is
         * written.
         */
        protected void updateIndex(Cursor cursor) {
            if (cursor != null) {
                mIdxDisplayName = cursor.getColumnIndex("display_name");
                mIdxID = cursor.getColumnIndex("_id");
                mIdxLookupKey = cursor.getColumnIndex("lookup");
                mIdxAccountType = cursor.getColumnIndexOrThrow("ext_account_Type");
                mIdxPhotoId = cursor.getColumnIndex("photo_id");
                mIdxPhotoFileId = cursor.getColumnIndex("photo_file_id");

                try {
                    mIdPresenceId = cursor.getColumnIndexOrThrow("contact_presence");
                    mIdChatCapability = cursor.getColumnIndexOrThrow("contact_chat_capability");
                    mIdReadOnly = cursor.getColumnIndexOrThrow("contact_is_read_only");
                } catch (IllegalArgumentException illex) {
                    mIdPresenceId = -1;
                    Log.v(TAG, "presence column is not available... The presence will not be shown");
                }
            }
        }

        /**
         * Returns 0 when the index is the MAX_VALUE sentinel or the value is SQL NULL, so an
         * absent photo column and an empty one look alike to callers.
         */
        private long getLong(Cursor cursor, int idx) {
            long l = 0;

            if ((idx != Integer.MAX_VALUE) && !cursor.isNull(idx))
                l = cursor.getLong(idx);

            return l;
        }

        public Uri getContactUri(Cursor cursor) {
            final Uri uri;
            if (mIdxID < 0) {
                uri = null;
            } else {
                final long contactId = cursor.getLong(mIdxID);
                if (mIdxLookupKey >= 0) {
                    final String lookupKey = cursor.getString(mIdxLookupKey);
                    uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                } else {
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                }
            }

            return uri;
        }

        /**
         * Clears the indicator when there is no status or no IM. Any exception while mapping the
         * presence id to an icon also clears it instead of failing the bind.
         */
        public void setPresenceStatus(ImPresence status, HtcOverlayGridItem gridItem) {
            if (gridItem != null) {
                if (status == null || !status.hasIm()) {
                    gridItem.setIndicator(null);
                } else {
                    try {
                        final int presenceId = status.getPresence();
                        final int optionId = ContactPresenceIconUtil.HtcGetPresenceDarkIconRes(presenceId);
                        gridItem.setIndicator(optionId);
                    } catch (Exception e) {
                        if (DEBUG)
                            Log.v(TAG, "status icon not found");
                        gridItem.setIndicator(null);
                    }
                }
            }
        }

        /**
         * A NULL presence value becomes -1, which clears the indicator. A real presence id is
         * wrapped together with the chat capability read from the same row.
         */
        private void bindPresence(Cursor cursor, HtcOverlayGridItem gridItem) {
            if (gridItem != null) {
                int presence_id, capability;
                if (!cursor.isNull(mIdPresenceId)) {
                    presence_id = cursor.getInt(mIdPresenceId);
                    capability = cursor.getInt(mIdChatCapability);
                } else {
                    presence_id = -1;
                    capability = -1;
                }
                if (presence_id != -1) {
                    ImPresence presence = new ImPresence(presence_id, capability, true);
                    setPresenceStatus(presence, gridItem);
                } else {
                    setPresenceStatus(null, gridItem);
                }
            }
        }

        /**
         * Does not call the superclass, so CursorAdapter's own requery never runs. A fresh async
         * query starts only while the fragment is in the foreground; otherwise the next
         * onTabChangedResume query picks up the change.
         */
        @Override
        protected void onContentChanged() {
            final AvatarFragment f = mFragmentRef.get();

            if (f != null && f.mIsForegroundActivity) {
                f.mQueryHandler.cancelOperation(QUERY_TOKEN_LIST);
                f.startQuery();
            }
        }

        /**
         * The photo manager instance is obtained once per adapter. The two global flags set here
         * are reset to their defaults in onTabChangedPause.
         */
        private void configurePhotoLoader() {
            final AvatarFragment activity = mFragmentRef.get();
            if (activity != null && mContext != null) {
                if (mPhotoManager == null) {
                    mPhotoManager = ContactPhotoManager.getInstance(mContext, "contactPhotos_htccontacts");
                }
                ContactPhotoManagerUtil.setShowDefaultWhenFling(false);
                ContactPhotoManagerUtil.setFadeInAnimation(true);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        /**
         * Loading pauses during a fling and resumes in any other scroll state, so photos are not
         * fetched for tiles that only flash past.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mPhotoManager != null) {
                if (scrollState == SCROLL_STATE_FLING) {
                    mPhotoManager.pause();
                } else {
                    mPhotoManager.resume();
                }
            }
        }
    }

    /**
     * Handles taps in the add dialog. "which" is the row position, so the constants match
     * AddMemberAdapter's rows.
     */
    private static class OnAddedItemClickListener implements DialogInterface.OnClickListener {

        WeakReference<AvatarFragment> mTarget;

        public OnAddedItemClickListener(AvatarFragment target) {
            if (target != null) {
                mTarget = new WeakReference<AvatarFragment>(target);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mTarget != null) {
                AvatarFragment target = mTarget.get();
                if (target != null) {
                    if (which == ADD_CLICK_CONTACT) {
                        target.doAdd3dAvatarMemberFromPicker();
                    } else if (ADD_CLICK_NEW_CONTACT == which) {
                        Intent newContactintent = ContactsUtils.getAddContactIntent();
                        // The new-contact editor is limited to the given account type and hides
                        // the SIM account. new_edit_3d_avatar marks the request as coming from
                        // this avatar flow.
                        newContactintent.putExtra("requestAccountType", "com.htc.android.pcsc");

                        /* Show no SIM account */
                        newContactintent.putExtra("EXTRA_EXCLUDE_SIM", true);
                        if (newContactintent != null) {
                            try {
                                newContactintent.putExtra("new_edit_3d_avatar", true);
                                // The result comes back as RESULT_ADD_MEMBER_NEW in
                                // onActivityResult. A failed launch is only logged.
                                target.startActivityForResult(newContactintent, RESULT_ADD_MEMBER_NEW);
                            } catch (Exception e) {
                                Log.v(TAG, "NEW_CONTACT_TO_MEMBER:" + e);
                            }

                        }
                    }
                }
            }
        }
    }

    /* 3D AVATAR, custom action bar title */
    public void initTitle(String title) {
        // Takes the action bar from the parent only once. It then clears the container and fills
        // it with the parent's title text (title as secondary line) and its add button, which
        // opens the add dialog.
        final String groupmname = title;

        if (mActionBar == null
                && getParentFragment() != null
                && getParentFragment() instanceof BrowseLayerCarouselFragment) {
            mActionBar = ((BrowseLayerCarouselFragment) getParentFragment())
                    .getActionBar();
        }

        if (mActionBar != null) {
            mActionBar.getCustomContainer().removeAllViews();
            mActionBar.getCustomContainer().setBackUpEnabled(false);

            // The cast holds because mActionBar is only ever assigned from a
            // BrowseLayerCarouselFragment parent above.
            mActionBarText = ((BrowseLayerCarouselFragment) getParentFragment()).getActionBarText();
            mActionBarText.setSecondaryText(groupmname);

            mActionBarAddItemView = ((BrowseLayerCarouselFragment) getParentFragment())
                    .getActionBarAddItemView();

            if (mActionBarAddItemView != null) {
                mActionBarAddItemView.setOnClickListener(mAddGroupListener);
                mActionBarAddItemView.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_member));
            }

            // Views are added after the container is cleared, so calling initTitle again does not
            // duplicate them.
            mActionBar.getCustomContainer().addCenterView(mActionBarText);
            mActionBar.getCustomContainer().addRightView(mActionBarAddItemView);
        }
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return mActionBar;
    }

    /**
     * Handles three results in sequence. The picker or new-contact result leads to
     * take3dAvatarPhoto. The capture result stores the avatar id and, if that succeeds, sets the
     * contact photo. Results that are not OK only matter for a cancelled capture in the create
     * case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isCreate;

        final Activity activity = getActivity();

        if (activity != null) {
            if (Activity.RESULT_OK == resultCode) {
                if (REQUEST_CODE_AVATAR == requestCode) {
                    // mAvatarContactId was set by take3dAvatarPhoto just before the capture
                    // started. A value of 0 or less means no valid contact was picked.
                    if (Activity.RESULT_OK == resultCode && 0 < mAvatarContactId) {
                        mAvatarId = AvatarUtils.getAvatarId(data);
                        boolean bSuccess = AvatarUtils.updateAvatarId(mAppContext, mAvatarContactId, mAvatarId);

                        if (bSuccess) {
                            handleResultFromAvatar(data);
                        }
                    }
                } else if (RESULT_ADD_MEMBER_NEW == requestCode || RESULT_ADD_3D_AVATAR_MEMBER_PICKED == requestCode) {
                    // Recorded so a later cancelled capture can show the "create failed" toast
                    // only for newly created contacts.
                    isCreate = (RESULT_ADD_MEMBER_NEW == requestCode) ? true : false;
                    mCreateAvatarCase = isCreate;
                    if (isCreate) {
                        // A positive avatar_id means the new-contact editor already produced an
                        // avatar, so the capture step is skipped. The default -1, or 0, leads to
                        // capture.
                        mAvatarId = data.getLongExtra("avatar_id", -1);
                        if (0 >= mAvatarId) {
                            take3dAvatarPhoto(data);
                        }
                    } else {
                        take3dAvatarPhoto(data);
                    }
                }
            } else {
                // mCreateAvatarCase keeps the value from the last add result. A cancelled capture
                // after a picked contact therefore shows no toast.
                if (REQUEST_CODE_AVATAR == requestCode && mCreateAvatarCase) {
                    Toast.makeText(mAppContext, R.string.china_sense_vip_avatar_create_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private boolean mCreateAvatarCase;

    /**
     * Compares raw display pixels. For example, 1080x1920 is taller than wide and gives 3 columns,
     * while 1920x1080 gives 5. A square display also counts as landscape.
     */
    private void setItemPerRaw() {
        final DisplayMetrics dm = this.getResources().getDisplayMetrics();

        final int ScreenWidth = dm.widthPixels;
        final int ScreenHeight = dm.heightPixels;

        if (ScreenHeight > ScreenWidth) {
            // Portrait
            mItemPerRow = ITEM_PER_RAW_PORTRAIT;
        } else {
            // LandScape
            mItemPerRow = ITEM_PER_RAW_LANDSCAPE;
        }

        if (mGrid != null) {
            mGrid.setNumColumns(mItemPerRow);
        }
    }

    /**
     * The dialog's list rows come from mAddMemberAdapter and its clicks go to
     * mOnAddedItemClickListener. doAddMember must create both before calling this.
     */
    private HtcAlertDialog.Builder createAddMemberDialog(Context context) {
        final HtcAlertDialog.Builder confirm = new HtcAlertDialog.Builder(context);

        confirm.setAdapter(mAddMemberAdapter, mOnAddedItemClickListener);
        confirm.setTitle(R.string.add_group_member_title);
        return confirm;
    }

    /**
     * Called each time this tab becomes visible. The column count is set before the query so bound
     * tiles use the final width.
     */
    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();

        if (DEBUG)
            Log.v(TAG, "onTabChangedResume: ");

        setItemPerRaw();
        startQuery();
    }

    /**
     * Undoes the global photo loader flags set by configurePhotoLoader, so other screens get the
     * default behavior.
     */
    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();

        // Restore the default photo loading behaviour.
        ContactPhotoManagerUtil.setShowDefaultWhenFling(true);
        ContactPhotoManagerUtil.setFadeInAnimation(false);
    }

    /**
     * Sends the ids of current members so the picker can exclude them. The cursor is scanned in
     * place and then moved back to its old position so the grid's binding position is not
     * disturbed. Before the first query, or with no members, the extra is left out.
     */
    protected void doAdd3dAvatarMemberFromPicker() {
        Intent intent = new Intent(mAppContext, AvatarSearchPicker.class);

        ArrayList<Integer> idExcList = new ArrayList<Integer>();
        // mAdapter exists only after a query has completed. Until then nothing is excluded.
        Cursor c = (mAdapter == null) ? null : mAdapter.getCursor();
        if (c != null) {
            int cursorIndex = c.getPosition();
            int idIdx = c.getColumnIndex("_id");
            if (c.moveToFirst()) {
                do {
                    idExcList.add((int) c.getLong(idIdx));
                } while (c.moveToNext());
            }
            c.moveToPosition(cursorIndex);
        }

        if (!idExcList.isEmpty()) {
            intent.putIntegerArrayListExtra("EXCLUDE_ID", idExcList);
        }
        startActivityForResult(intent, RESULT_ADD_3D_AVATAR_MEMBER_PICKED);
    }

    /**
     * Clears the ids first, so a failed or invalid result never reuses a previous contact. Only a
     * contacts-authority URI whose type is a single contact item is accepted, and its last path
     * segment becomes the contact id.
     */
    private void take3dAvatarPhoto(Intent data) {
        mAvatarContactId = -1;
        mAvatarId = -1;

        Uri newEvtContactRefUri = null;
        boolean bIsValidContactRefUri = false;
        String authority = null;

        if (data != null) {
            newEvtContactRefUri = data.getData();
            if (newEvtContactRefUri != null) {
                authority = newEvtContactRefUri.getAuthority();
                // The type comes from resolving the returned URI through the content resolver, so
                // getActivity() must be attached here.
                String type = data.resolveType(getActivity().getContentResolver());
                if ("com.android.contacts".equals(authority) && "vnd.android.cursor.item/contact".equals(type)) {
                    bIsValidContactRefUri = true;
                }
            }
        }

        if (bIsValidContactRefUri) {
            mAvatarContactId = ContentUris.parseId(newEvtContactRefUri);
        }
        // Capture starts only for a positive id. Its result returns as REQUEST_CODE_AVATAR.
        if (0 < mAvatarContactId) {
            try {
                startActivityForResult(AvatarUtils.getAvatarIntent(), REQUEST_CODE_AVATAR);
            } catch (ActivityNotFoundException error) {
                Log.w(TAG, "take3dAvatarPhoto ActivityNotFoundException", error);
            }
        }
    }

    /**
     * Takes the captured bitmap from the result, compresses it to a JPEG byte array at quality 90,
     * and hands it to ContactCardPhotoService for mAvatarContactId. Nothing happens when no bitmap
     * comes back.
     */
    private void handleResultFromAvatar(Intent data) {
        if (0 < mAvatarContactId) {
            final Bitmap bitmap = AvatarUtils.getPeoplePhoto(mAppContext, data);

            if (bitmap != null) {
                Activity activity = getActivity();
                byte[] photo = PhotoUtils.getBitmapByteArray(bitmap, PhotoUtils.JPEG_QUALITY_90);
                Intent intent = ContactCardPhotoService.createContactCardPhotoServiceIntent(mAppContext,
                        12, mAvatarContactId,
                        photo, null);
                activity.startService(intent);
            }
        }
    }

    /**
     * On a status bar tap the grid jumps to its first item, but only while this fragment is added
     * and in the foreground.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if ("com.htc.intent.action.STATUS_BAR_TAP_EVENT".equals(action)) {
                    if (mIsForegroundActivity && isAdded()) {
                        if (DEBUG)
                            Log.d(TAG, "Tapped status bar, go to position 0");

                        if (mGrid != null) {
                            mGrid.setSelection(0);
                        }
                    }
                }
            }
        }
    };

    /* Footer buttons */
    private ArrayList<HtcFooterButton> mFooterButtons = new ArrayList<HtcFooterButton>(1);

    /**
     * Builds a fresh add button on each call and clears the list first, so it holds one button.
     * Without an activity the list is returned unchanged.
     */
    @Override
    public ArrayList<HtcFooterButton> getFooterButtons() {
        final Activity activity = getActivity();

        if (activity != null) {
            if (mFooterButtons.size() > 0) {
                mFooterButtons.clear();
            }

            mAddGroupMemberFooter = new HtcFooterButton(activity);

            /*Add members to group*/
            mAddGroupMemberFooter.setOnClickListener(mAddGroupListener);
            mAddGroupMemberFooter.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_member_to_group));
            mAddGroupMemberFooter.setText(R.string.htccontacts_footer_add);


            mAddGroupMemberFooter.setImageResource(ResourcesUtils.ButtonIcon.getFooterButtonAddIcon());

            mFooterButtons.add(mAddGroupMemberFooter);
        }

        return mFooterButtons;
    }

    /**
     * Returns null when no activity is attached.
     */
    @Override
    public HtcFooterButton getMenuButton() {
        HtcFooterButton moreFooterButton = null;
        Activity activity = getActivity();

        if (activity != null) {
            moreFooterButton = getMoreFooterButtonByMenu(activity);
        }

        return moreFooterButton;
    }

    @Override
    protected boolean isMenuFooterEnable() {
        return true;
    }

    /**
     * Only matters when the action bar can be hidden and the footer exists. AvatarUtils decides
     * from the member count whether adding is allowed, and the footer is redrawn to show the new
     * state.
     */
    private void updateAddFooter(){
        if (isActionBarHideIfSupport() && mAddGroupMemberFooter != null) {
            boolean isEnabled = AvatarUtils.isEnableAddAVATARMemeber((mAdapter==null)?0:mAdapter.getCount());
            if (isEnabled) {
                mAddGroupMemberFooter.setEnabled(true);
            } else {
                mAddGroupMemberFooter.setEnabled(false);
            }

            HtcFooter footer = getHtcFooter(getActivity());
            if (footer != null) {
                footer.invalidate();
            }
        }
    }

    /**
     * Opens the edit page once the group has 7 or more members. For example, 6 does nothing and 7
     * launches it.
     */
    private void checkMaxAndEnterEditPage(){
        int memberSize = (mAdapter == null) ? 0 : mAdapter.getCount();

        if (memberSize >= 7) {
            if (DEBUG)
                Log.d(TAG, "checkMaxAndEnterEditPage with count:" + memberSize);
            AvatarUtils.launchEditVIPAVATARGroupActivity(getActivity());
        }
    }

    /**
     * Skips the check unless the activity is running and this tab is in the foreground. When the
     * stored "is clear" flag is set, the flag is reset before the dialog shows, so it appears once
     * per set flag, and OK leads to the member-count check. Otherwise the check runs at once.
     */
    private void showWarningAvatarDialog() {

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || !mIsForegroundActivity) {
            if (DEBUG)
                Log.d(TAG, "check avatar warning case but activity is not running at foreground so reture.");
            return;
        }

        boolean isClear = AvatarUtils.getSharePrefForAvatarIsClear(activity);
        if (isClear) {
            AvatarUtils.updateSharePrefForAvatarIsClear(activity, false);

            Dialog d = new HtcAlertDialog.Builder(activity)
            .setTitle(R.string.china_sense_vip_avatar_restore_dialog_title)
            .setMessage(R.string.china_sense_vip_avatar_restore_dialog_content)
            .setPositiveButton(R.string.va_ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkMaxAndEnterEditPage();
                }
            }).create();

            if (DEBUG){
                Log.d(TAG, "showWarningAvatarDialog:");
            }

            d.show();
            manageDialog(d);
        } else {
            checkMaxAndEnterEditPage();
        }
    }

    private ListViewOverScrollMode mListViewOverScrollMode = null;
    /**
     * The parent calls setOverScrollMode, which applies the mode to whichever of the list and the
     * grid exists. The fragment is held weakly so a stale registration does nothing.
     */
    public static class ListViewOverScrollMode implements BaseListFragment.ListViewOverScrollModeInterface {

        WeakReference<AvatarFragment> mTarget;
        public ListViewOverScrollMode(AvatarFragment target){
             mTarget = new WeakReference<AvatarFragment>(target);
        }

        @Override
        public void setOverScrollMode(int overScrollMode) {
            AvatarFragment target = mTarget.get();
            if(target!=null){
                if(target.mList!=null){
                    target.mList.setOverScrollMode(overScrollMode);
                }
                if(target.mGrid!=null){
                    target.mGrid.setOverScrollMode(overScrollMode);
                }
            }
        }
    }

}
