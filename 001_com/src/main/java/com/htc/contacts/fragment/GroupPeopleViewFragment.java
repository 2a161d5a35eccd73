/*
 * Displays the members of one contact group, either as a photo grid or, when
 * FeatureUtil.supportVzW2016VoLTEUI() is true, as a list with voice and video call buttons, inside
 * a group carousel or a browse carousel parent. Group name, id and read-only flag come from the
 * fragment arguments. When the dirty flag is set, onTabChangedResume starts two asynchronous
 * queries through QueryHandler: a title summary that updates the action bar, and the member rows
 * that become the adapter's cursor. Menu, footer and action bar actions launch editor and picker
 * activities, and onActivityResult applies their results, writing membership changes through
 * UpdateFavoriteTask off the main thread. Helper classes hold the fragment by weak reference, so a
 * pending callback does not keep a detached fragment alive.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.ContactPresenceIconUtil;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.group.FrequencyObserver;
import com.htc.contacts.group.GroupEditActivity;
import com.htc.contacts.group.GroupEntity;
import com.htc.contacts.group.SmartGroupConfigurationActivity;
import com.htc.contacts.model.FragmentInitialInterface;
import com.htc.contacts.ui.menu.context.PeopleListContextMenu;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.GroupsUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.volte.SipPresenceServiceSettings;
import com.htc.contacts.volte.VoLTEUtils;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.ImPresence;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcOverlayGridItem;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Implements GroupDetailLayerObserver so a group carousel parent can call onGroupInfoInit. The
 * fragment registers itself in onActivityCreated and unregisters in onDestroyView, so that
 * callback only arrives while a view exists.
 */
public class GroupPeopleViewFragment extends BaseListFragment implements GroupLayerCarouselFragment.GroupDetailLayerObserver, FragmentInitialInterface {
    private static final String TAG = "GroupPeopleViewFragment";
    public static final String EXTRA_GROUP_ID = "GROUP_ID";
    public static final String EXTRA_GROUP_NAME = "GROUP_NAME";
    /**
     * Request code shared by both doOpenGroup variants. onActivityResult reads the title extra
     * from the result for this code and, if the name changed, takes the new name and marks the
     * list dirty.
     */
    protected final int REQUEST_EDIT_GROUP = 100;
    /**
     * Token passed to startDelete in removeGroups. QueryHandler.onDeleteComplete reacts only to
     * this token.
     */
    protected static final int DELETE_TOKEN = 2;
    protected static final int INSERT_TOKEN_LIST_BY_PERSON_ID = 111;
    protected static final int DELETE_TOKEN_LIST_BY_PERSON_ID = 112;

    /**
     * These match the two rows of the add-member chooser. OnAddedItemClickListener and
     * AddMemberAdapter test the same positions with the literals 0 and 1, so the two places must
     * stay in step.
     */
    private static final int ADD_CLICK_CONTACT = 0;
    private static final int ADD_CLICK_NEW_CONTACT = 1;

    /**
     * Column counts for the grid. setItemPerRaw uses the same values as literals: 3 when the
     * screen is taller than it is wide, 5 otherwise.
     */
    private static final int ITEM_PER_RAW_PORTRAIT = 3;
    private static final int ITEM_PER_RAW_LANDSCAPE = 5;

    /**
     * AsyncQueryHandler tokens. onQueryComplete uses them to route each result, and
     * cancelOperation uses them to drop a pending query of one kind without touching the others.
     */
    protected static final int QUERY_TOKEN_LIST = 0;
    protected static final int QUERY_TOKEN_NAME = 1;
    protected static final int QUERY_TOKEN_PICKED_GROUP_LED  = 4;
    protected static final int UPDATE_TOKEN_GROUP_LED = 5;
    protected static final int QUERY_TOKEN_FAVORITE_ID = 6;

    /**
     * Option menu ids are offsets from this base, so MENU_EDIT_GROUP is 2458 and
     * MENU_SET_ENHANCE_SCREEN is 2465. Keeping them in one range stops them from clashing with ids
     * that super.onOptionsItemSelected handles.
     */
    private static final int COMMON_MENU_BASE = 2457;
    public static final int MENU_EDIT_GROUP = COMMON_MENU_BASE + 1;
    static final int MENU_DELETE_GROUP = COMMON_MENU_BASE + 2;
    static final int MENU_ADD_GROUP_MEMBER = COMMON_MENU_BASE + 3;
    public static final int MENU_DELETE_GROUP_MEMBER = COMMON_MENU_BASE + 4;
    public static final int MENU_EDIT_SMART_GROUP = COMMON_MENU_BASE + 5;
    public static final int MENU_REARRANGE_MEMBERS = COMMON_MENU_BASE + 6;
    public static final int MENU_EDIT_GROUP_LED = COMMON_MENU_BASE + 7;
    private static final int MENU_SET_ENHANCE_SCREEN = COMMON_MENU_BASE + 8;

    /**
     * Checked in onContextItemSelected only after PeopleListContextMenu has declined the item, and
     * then opens the rearrange screen.
     */
    protected static final int CONTEXT_MENU_REARRANGE = 1044481;

    /**
     * Request codes for startActivityForResult. onActivityResult matches RESULT_ADD_MEMBER_NEW
     * before it checks the result code, and matches the others only when the result is RESULT_OK.
     */
    protected static final int RESULT_ADD_MEMBER_PICKED = 3333;
    protected static final int RESULT_ADD_MEMBER_NEW = 3334;
    protected static final int RESULT_REMOVE_MEMBER_PICKED = 6666;
    protected static final int RESULT_EDIT_SMART_GROUP = 9999;
    protected static final int RESULT_REANRRAGE = 101010;

    /**
     * Static, so every instance of this fragment shares it. It is created lazily in
     * onActivityCreated, and clearCallbackOfCacheDrawable detaches its drawables from views when a
     * view is destroyed.
     */
    protected static HashMap<String, Drawable> mStatusIconCache;

    protected QueryHandler mQueryHandler;

    Handler mHandler = new Handler();
    /**
     * Starts true so the first onTabChangedResume queries the members. Content changes, activity
     * results, frequency setting changes and onGroupInfoInit set it again, and only a completed
     * list query clears it.
     */
    boolean mIsDirty = true;
    /**
     * Set by onTabChangedResume when the group name equals "Frequent Contacts". It selects the
     * projection that has the "times" column, controls which menu items are shown, and stops
     * picked additions from starting an update task.
     */
    boolean mIsSmartGroup = false;
    /**
     * On the first dirty resume, the title is built from the parent's cached count and the name
     * summary query is skipped. Later dirty resumes run that query as well.
     */
    private boolean isFirstCreate = true;

    /**
     * When this is not empty, list-layout names are drawn with search highlight spans through
     * obtainMarkSearchKeyString; when empty, names are set as plain text.
     */
    protected String mFilterString = ""; // search key
    /**
     * Stays -1 until setItemPerRaw runs, which happens on every tab resume and on every
     * configuration change.
     */
    private int mItemPerRow = -1;
    /**
     * Fallback count returned by getParentCacheCount when a group carousel parent reference turns
     * out null.
     */
    private int mItemCount = -1;
    private ChangeObserver mChangeObserver = new ChangeObserver();

    protected ActionBarExt mActionBar = null;
    private ActionBarText mActionBarText = null;
    protected ActionBarItemView mActionBarItemViewForSearch;
    private ActionBarItemView mActionBarAddItemView = null;
    private long selectedContactIndex = -1;

    private FloatingActionButton mFABadd;

    protected String mGroupName;
    /**
     * Read from the arguments at creation, and replaced by the hosting activity's intent extra
     * after an add or remove result. The LED query runs directly only when this value is positive.
     */
    protected long mGroupId;
    /**
     * Filled by the name summary query. While it is non-null, onPrepareOptionsMenu hides the
     * delete-group item.
     */
    private String mGroupSystemId;
    /**
     * An int flag passed on to the editor, search, rearrange and update calls. It is forced to 1
     * for the VoLTE video calling group.
     */
    protected int mGroupIsReadOnly;

    /**
     * Holds at most one progress dialog: removeGroups and obtainProgressDialog dismiss the dialog
     * shown here before replacing it, and onStop dismisses it and clears it.
     */
    HtcProgressDialog mRunningProgress;

    private GroupMemberGridAdapter mAdapter;
    /**
     * The same cursor the adapter shows. Each finished list query swaps in the new one and closes
     * the old one in the background. Before the first result it is null, which makes
     * doAddMemberFromPicker do nothing.
     */
    private Cursor mCursor;

    protected int mPersonIdIdx;
    protected int mPersonNameIdx;

    /**
     * Passed to the group carousel parent's cache by the name query, and recycled in onDestroyView
     * so the bitmap memory is freed together with the view.
     */
    protected Bitmap mGroupPhotoBitmap;
    private final boolean sGroupBySortKey = true;
    private final boolean sOrderBySortKey = true;

    //Bundle to use in ContextMenu
    protected Bundle mContextMenuBundle;
    private ListViewOverScrollMode mListViewOverScrollMode = null;

    /**
     * True only when the group is named "Family" and some activity resolves the family action. In
     * that case the adapter shows one more cell after the last member, placed at a position equal
     * to the cursor's row count.
     */
    protected boolean mFamilyGroupEnable = false;
    protected String mFamilyGroupTitle;
    protected Drawable mFamilyGroupIcon;
    protected Intent mFamilyGroupIntent;
    private PackageManager packageManager;
    private boolean isVoLTEVideoCallingGroup = false;
    private static BitmapFactory.Options mOptions;

    private OnAddedItemClickListener mOnAddedItemClickListener;
    private AddMemberAdapter mAddMemberAdapter;
    private FrequencyConfigObserver mFrequencyConfigObserver;

    /**
     * Projection to use
     */
    private String[] MemberProjection = Constants.isSIMExtraDialNumberEnabled ? new String[]{
            "_id",
            "display_name",
            "photo_id",
            "photo_file_id",
            "lookup",
            "ext_account_Type",
            "ext_photo_url",
            "status_update_id",
            "sort_key",
            "sort_key_alt",
            "contact_presence",
            "contact_chat_capability",
            "ext_account_name",
            "contact_is_read_only",
            "single_is_restricted",
            "has_phone_number"} : new String[] {
                    "_id",
                    "display_name",
                    "photo_id",
                    "photo_file_id",
                    "lookup",
                    "ext_account_Type",
                    "ext_photo_url",
                    "status_update_id",
                    "sort_key",
                    "sort_key_alt",
                    "contact_presence",
                    "contact_chat_capability",
                    "contact_is_read_only",
                    "single_is_restricted",
                    "has_phone_number"};

    /**
     * Same columns as MemberProjection plus "times", used for the smart group. The adapter finds
     * columns by name in updateIndex, so the extra column and the optional ext_account_name column
     * do not shift any lookups.
     */
    private String[] MemberTimesProjection = Constants.isSIMExtraDialNumberEnabled ? new String[]{
            "_id",
            "display_name",
            "photo_id",
            "photo_file_id",
            "lookup",
            "ext_account_Type",
            "ext_photo_url",
            "status_update_id",
            "times",
            "sort_key",
            "sort_key_alt",
            "contact_presence",
            "contact_chat_capability",
            "ext_account_name",
            "contact_is_read_only",
            "single_is_restricted",
            "has_phone_number"} : new String[] {
                    "_id",
                    "display_name",
                    "photo_id",
                    "photo_file_id",
                    "lookup",
                    "ext_account_Type",
                    "ext_photo_url",
                    "status_update_id",
                    "times",
                    "sort_key",
                    "sort_key_alt",
                    "contact_presence",
                    "contact_chat_capability",
                    "contact_is_read_only",
                    "single_is_restricted",
                    "has_phone_number"};

    /**
     * Cleared when the group summary reports a nonzero is_attribute_set, and also for the smart
     * group and the VoLTE video group. It controls delete, edit and add actions in the menu and in
     * the action bar.
     */
    boolean mIsSyncable = true;
    /**
     * Set only outside a group carousel parent and only for the list layout. When set, the adapter
     * adds one blank, disabled row after a non-empty member list.
     */
    private boolean toAppendEmptyItemToListView = false;

    /**
     * Scrolls back to the first item when the status bar is tapped, but only while this fragment's
     * activity is in the foreground and the fragment is added. It is registered in
     * onActivityCreated and unregistered in onDestroyView.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("com.htc.intent.action.STATUS_BAR_TAP_EVENT".equals(action)
                        && mIsForegroundActivity && isAdded()) {
                    if (DEBUG) Log.d(TAG, "Tapped status bar, go to position 0");
                    if (mGrid != null) {
                        mGrid.setSelection(0);
                    }
                }
            }
        }
    };

    /**
     * Shows the generic empty-list message centered. updateEmptyTextView later replaces the text
     * according to the parent type.
     */
    protected void setEmptyText() {
        mEmptyTextView.setText(getText(R.string.htc_contact_list_empty));
        mEmptyTextView.setGravity(Gravity.CENTER);
    }

    /**
     * Inflates the list layout when the list-layout feature flag is on and the grid layout
     * otherwise, and styles the floating add button with the add icon and the theme's category
     * color.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout;
        if(FeatureUtil.supportVzW2016VoLTEUI()){
            layout = inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
        } else {
        layout = inflater.inflate(R.layout.specific_common_grid, null);
        }
        mFABadd = (FloatingActionButton) layout.findViewById(R.id.fab);
        // The floating button may not be present in the inflated layout, so it is styled only when
        // found.
        if (mFABadd != null) {
            mFABadd.setImageDrawable(getResources().getDrawable(ResourcesUtils.HeaderIcon.getAddIcon()));
            mFABadd.setBackgroundTintList(ColorStateList.valueOf(
                    HtcCommonUtil.getCommonThemeColor(mAppContext, R.styleable.ThemeColor_category_color)));
        }
        return layout;
    }

    /**
     * setGroupInfo runs first so that the name, id and read-only flag are already in fields when
     * initTitle and the "Family" check below read them.
     */
    @Override
    public void onActivityCreated(Bundle icicle) {
        setGroupInfo();
        super.onActivityCreated(icicle);
        if (mGrid != null) {
            mGrid.setMode(2);
        }
        mEmptyTextView = (TextView) getView().findViewById(R.id.emptyText);
        updateEmptyTextView();
        // The handler takes the activity's content resolver, so it can only be built once the
        // fragment is attached to an activity.
        mQueryHandler = new QueryHandler(this);
        // The title first shows a count of 0. readParentCache then redraws it with the parent's
        // cached count, if there is one.
        initTitle(mGroupName, 0);
        readParentCache();
        initSpanColor();
        // Context menus are registered on the list or on the grid, whichever the layout uses.
        // onDestroyView unregisters the same view.
        if (enableContextMenu()) {
            if (FeatureUtil.supportVzW2016VoLTEUI()) {
                registerForContextMenu(getListView());
            } else {
            registerForContextMenu(getGridView());
            }
        }
        if (mStatusIconCache == null) {
            mStatusIconCache = new HashMap<String, Drawable>();
        }
        if (DEBUG) Log.d(TAG, "[ATS][com.htc.contacts][group_contact][launch]");
        // Inside a group carousel, the fragment subscribes to group info events. Elsewhere, the
        // floating add button is shown and, for the list layout, the trailing blank row is turned
        // on.
        if (getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment) {
            ((GroupLayerCarouselFragment) getParentFragment()).registerContactDetailLayerObserver(this);
        } else {
            mFABadd.setVisibility(View.VISIBLE);
            if(FeatureUtil.supportVzW2016VoLTEUI()) {
                toAppendEmptyItemToListView = true;
            }
        }

        // The Family shortcut is looked up once, here. Its title and icon are later drawn by the
        // adapter's extra cell.
        if ("Family".equals(mGroupName)) {
            mFamilyGroupEnable = getFamilyGroupIntent();
        }
        IntentFilter gototopintentFilter = new IntentFilter();
        gototopintentFilter.addAction("com.htc.intent.action.STATUS_BAR_TAP_EVENT");
        // Because a permission is given, only senders that hold "com.htc.permission.APP_PLATFORM"
        // can deliver the status bar tap to this receiver.
        mAppContext.registerReceiver(mBroadcastReceiver,
                                    gototopintentFilter,
                                    "com.htc.permission.APP_PLATFORM",
                                    null);

        // Lets a browse carousel parent switch the over-scroll mode of this fragment's list and
        // grid. It is unregistered and cleared in onDestroyView.
        mListViewOverScrollMode = new ListViewOverScrollMode(GroupPeopleViewFragment.this);

        if(getParentFragment() != null && getParentFragment() instanceof BrowseLayerCarouselFragment) {
            ((BrowseLayerCarouselFragment) getParentFragment()).registListViewOverScrollMode
                (mListViewOverScrollMode);
        }
    }

    /**
     * Picks the empty message by parent type: a group carousel gets the group text, a browse
     * carousel gets the favorites text, and any other parent keeps the current text.
     */
    private void updateEmptyTextView() {
        if (getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment) {
            if (mEmptyTextView != null) {
            mEmptyTextView.setText(R.string.list_empty_group_people_tab);
            }
        } else if (getParentFragment() != null && getParentFragment() instanceof BrowseLayerCarouselFragment) {
            if (mEmptyTextView != null) {
            mEmptyTextView.setText(R.string.list_empty_favorite_tab);
            }
        }
    }

    /**
     * Returns true when at least one activity handles the family action. The loop overwrites the
     * title and icon on each match, so the last resolved activity provides them. The stored intent
     * is what a click on the extra cell starts.
     */
    private boolean getFamilyGroupIntent() {
        mFamilyGroupIntent = new Intent("com.htc.family.ACTION_FAMILY_PEOPLE", null);
        packageManager = getActivity().getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(mFamilyGroupIntent, PackageManager.GET_ACTIVITIES);
        if (list.size() <= 0) {
            return false;
        } else {
            for (ResolveInfo filter : list) {
                mFamilyGroupTitle = filter.loadLabel(packageManager).toString();
                mFamilyGroupIcon = filter.loadIcon(packageManager);
            }
            return true;
        }
    }

    /**
     * Shows or removes (GONE) the floating add button. It does nothing when the layout has no such
     * button.
     */
    public void setAddButtonVisiablity(boolean setVisibility) {
        if (mFABadd != null) {
            if (setVisibility) {
                mFABadd.setVisibility(View.VISIBLE);
            } else {
                mFABadd.setVisibility(View.GONE);
        }
    }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * The grid's column count depends on orientation, so it is computed again after rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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

    /**
     * Undoes what onActivityCreated and onTabChangedResume set up: the bitmap, context menu
     * registration, cursor, observer, photo cache, action bar views, receiver, over-scroll hook
     * and presence service binding.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGroupPhotoBitmap != null) {
            mGroupPhotoBitmap.recycle();
            mGroupPhotoBitmap = null;
        }
        if (enableContextMenu()) {
            if(FeatureUtil.supportVzW2016VoLTEUI()) {
                unregisterForContextMenu(getListView());
            } else {
            unregisterForContextMenu(getGridView());
        }
        }
        // The adapter lets go of the cursor first, so no view is bound from a cursor while it is
        // being closed.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            closeCursorInBackground(mCursor);
            mCursor = null;
        }
        if (getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment) {
            ((GroupLayerCarouselFragment) getParentFragment()).unregisterContactDetailLayerObserver(this);
        }
        clearCallbackOfCacheDrawable();
        if (mAdapter != null && mAdapter.mPhotoManager != null) {
            mAdapter.mPhotoManager.clear();
        }

        if (mActionBar != null) {
            mActionBar = null;
        }

        // Listeners are removed before the references are dropped, so action bar views still held
        // by the parent no longer call into this fragment.
        if (mActionBarAddItemView != null) {
            mActionBarAddItemView.setOnClickListener(null);
        }

        if (mActionBarItemViewForSearch != null) {
            mActionBarItemViewForSearch.setOnClickListener(null);
        }

        mActionBarText = null;
        mActionBarAddItemView = null;
        mActionBarItemViewForSearch = null;

        mAppContext.unregisterReceiver(mBroadcastReceiver);

        if(mListViewOverScrollMode != null) {
            if (getParentFragment() != null && getParentFragment() instanceof BrowseLayerCarouselFragment) {
                ((BrowseLayerCarouselFragment) getParentFragment()).unRegistListViewOverScrollMode
                    (mListViewOverScrollMode);
            }
            mListViewOverScrollMode = null;
        }
        // Pairs with bindAndSyncSettings in onTabChangedResume, which binds only when the same
        // feature flag is on.
        if(FeatureUtil.supportVzW2016VoLTEUI()) {
            SipPresenceServiceSettings.unbind();
        }
    }

    protected boolean isFastScrollerEnabled() {
        return false;
    }

    /**
     * If a group carousel parent already holds a cached summary, the title is redrawn with its
     * count, so the number is correct before the name query returns.
     */
    private void readParentCache() {
        if (getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment) {
            GroupLayerCarouselFragment parent = ((GroupLayerCarouselFragment) getParentFragment());
            if (parent != null) {
                GroupLayerCarouselFragment.GroupInfoCache cache = parent.getCache();
                if (cache != null) {
                    initTitle(mGroupName, cache.count);
                }
            }
       }
    }

    /**
     * Missing keys give id 0, a null name and read-only 0. If there are no arguments at all, the
     * fields keep their current values.
     */
    protected void setGroupInfo() {
        Bundle args = getArguments();
        if (args != null) {
            mGroupId = args.getLong(EXTRA_GROUP_ID, 0);
            mGroupName = args.getString(EXTRA_GROUP_NAME);
            mGroupIsReadOnly = args.getInt("group_is_read_only", 0);
            if (DEBUG) Log.i(TAG, "group id: " + mGroupId);
            if (DEBUG) Log.i(TAG, "group mGroupIsReadOnly: " + mGroupIsReadOnly);
        }
    }

    /**
     * A null name counts as a default group, and so does any name GroupsUtils.isDefaultGroupName
     * accepts with flag 1. Either way, deleting the group is hidden.
     */
    private boolean isHTCSystemGroup() {
        return (mGroupName == null) || (GroupsUtils.isDefaultGroupName(mGroupName, 1));
    }


    /**
     * Adds the items unconditionally; onPrepareOptionsMenu decides which are visible. The edit
     * item's label depends on the parent: group wording inside a group carousel, favorites wording
     * elsewhere. Items that are not added here make findItem return null, which the null checks in
     * onPrepareOptionsMenu handle.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, MENU_DELETE_GROUP_MEMBER, 0, R.string.htc_MenuDeleteMember);
        if (getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment) {
            menu.add(Menu.NONE, MENU_EDIT_GROUP, Menu.NONE, R.string.GroupMenuEditGroup);
        } else {
            menu.add(Menu.NONE, MENU_EDIT_GROUP, Menu.NONE, R.string.FavoriteMenuEditFavorite);
        }
        menu.add(Menu.NONE, MENU_DELETE_GROUP, Menu.NONE, R.string.GroupMenuDeleteGroup);
        menu.add(Menu.NONE, MENU_EDIT_SMART_GROUP, Menu.NONE, R.string.GroupMenuEditSmartGroup);
        if (FeatureUtil.isCustomizedLEDProject()) {
            menu.add(Menu.NONE, MENU_EDIT_GROUP_LED, Menu.NONE, R.string.notification_flash);
        }
        if (FeatureUtil.isCMCCRCS()) {
            menu.add(Menu.NONE, MENU_SET_ENHANCE_SCREEN, Menu.NONE, R.string.set_enhance_screen);
        }

        // Keeps the menu so that, when the action bar can be hidden, its items can be offered
        // through the footer's more button.
        if (FeatureUtil.isSupportActionBarHide() && FragmentInitialInterface.class.isInstance(this)) {
            mOptionMenus = menu;
        }

    }

    /**
     * Recomputes visibility from the current group flags each time the menu is shown, then copies
     * the more-menu entries into the footer.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(MENU_DELETE_GROUP);
        MenuItem item2 = menu.findItem(MENU_DELETE_GROUP_MEMBER);
        MenuItem editItem = menu.findItem(MENU_EDIT_GROUP);
        MenuItem addItem = menu.findItem(MENU_ADD_GROUP_MEMBER);
        MenuItem editsmartItem = menu.findItem(MENU_EDIT_SMART_GROUP);
        MenuItem arrangeItem = menu.findItem(MENU_REARRANGE_MEMBERS);
        if (item != null) {
            // Deleting is offered only for a group with no system id, a name that is not a default
            // name, and syncable attributes.
            item.setVisible(mGroupSystemId == null && !isHTCSystemGroup() && this.mIsSyncable);
        }
        if (item2 != null) {
            // This visibility is overridden below for non-smart groups. The net effect: removing
            // members is offered only for the smart group, and only when the parent's cached count
            // is above 0. For example, a smart group with a cached count of 4 shows the item even
            // though mIsSyncable is false.
            item2.setVisible(getParentCacheCount() > 0 && (this.mIsSyncable || mIsSmartGroup));
        }
        if (editItem != null) {
            editItem.setVisible(this.mIsSyncable);
        }
        if (addItem != null) {
            addItem.setVisible(this.mIsSyncable);
            if (mCursor != null) {
                // The item stays visible but is disabled when GroupsUtils.isEnableAddMemeber
                // refuses the current member count, which is how a group limited in size blocks
                // further additions.
                if (!GroupsUtils.isEnableAddMemeber(mGroupName, mCursor.getCount())) {
                    addItem.setEnabled(false);
                }
            }
        }
        if (editsmartItem != null) {
            editsmartItem.setVisible(mIsSmartGroup);
        }
        if (arrangeItem != null) {
            // Rearranging is hidden for the smart group and the VoLTE video group, whose order
            // comes from elsewhere.
            arrangeItem.setVisible(!mIsSmartGroup && !isVoLTEVideoCallingGroup);
        }

        if (!mIsSmartGroup && item2 != null) {
            item2.setVisible(false);
        }

        if (FeatureUtil.isCustomizedLEDProject()) {
            MenuItem editGroupLEDItem = menu.findItem(MENU_EDIT_GROUP_LED);
            if (editGroupLEDItem != null) {
                editGroupLEDItem.setVisible(!mIsSmartGroup);
            }
        }
        if (FeatureUtil.isCMCCRCS()) {
            MenuItem menuItem = menu.findItem(MENU_SET_ENHANCE_SCREEN);
            if (menuItem != null){
                menuItem.setVisible(true);
            }
        }

        // Copies the visible overflow items into the footer's more button.
        setMoreButtonsToFooter();
    }

    /**
     * Each case logs an analytics tag and then runs one action. Items not listed here are passed
     * to the base class, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case MENU_EDIT_GROUP: {
                Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Edit group");
                doOpenGroup(mGroupId, mGroupName, mGroupIsReadOnly);
                break;
            }

            case MENU_DELETE_GROUP: {
                Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Delete group");
                doDeleteGroup(mGroupId, mGroupName);
                break;
            }

            case MENU_ADD_GROUP_MEMBER: {
                Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Add group member");
                doAddMember();
                break;
            }

            case MENU_DELETE_GROUP_MEMBER: {
                Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Remove group member");
                doRemoveMember();
                break;
            }

            case MENU_EDIT_SMART_GROUP: {
                Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Edit smart group");
                launchSmartGroup();
                break;
            }

            case MENU_REARRANGE_MEMBERS: {
                Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Rearrange members");
                launchRearrangeMembers();
                break;
            }
            case MENU_EDIT_GROUP_LED: {
                Log.i("ANALYTIC_HtcContacts", "[GroupPeopleView]Edit group LED");
                // A known group id goes straight to the LED query. Without one, and only outside a
                // group carousel, the favorite group's id is looked up first, and that result then
                // starts the LED query.
                if (mGroupId > 0) {
                    if (DEBUG) Log.v(TAG, "LED: queryPickedGroupLEDLight");
                    queryPickedGroupLEDLight(mGroupId);

                } else {
                    if (getParentFragment() != null && !(getParentFragment() instanceof GroupLayerCarouselFragment)) {
                        if (DEBUG) Log.v(TAG, "LED: queryFavoriteGroupId");
                        queryFavoriteGroupId();
                    }
                }
                break;
            }

            case MENU_SET_ENHANCE_SCREEN: {
                if (FeatureUtil.isCMCCRCS()) {
                    launchEnhanceScreen();
                }
                break;
            }

            default: {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Builds the shared people context menu for a member cell. When the Family cell is on, the
     * position equal to the cursor count is that cell and gets no menu: with 4 members, positions
     * 0 to 3 get menus and position 4 does not.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
         } catch (ClassCastException e) {
             Log.e(TAG, "bad menuInfo", e);
             return;
         }

         int itemPos = info.position;
         Object obj = getGridAdapter().getItem(itemPos);
         // The condition reduces to "Family cell off, or this is not the Family position".
         if (!mFamilyGroupEnable || mFamilyGroupEnable && itemPos != mCursor.getCount()) {
             if (obj instanceof Cursor) {
                 //create contextmenu
                 mContextMenuBundle = PeopleListContextMenu.createContextMenu(
                         menu, v, menuInfo, (Cursor)obj, getActivity(), getId());
             }
         }
    }

    /**
     * Returns false while the fragment is not resumed. Otherwise the shared context menu handler
     * gets the item first, then the rearrange id, then the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!isResumed()) {
            return false;
        }
        boolean result = false;
        if (mContextMenuBundle != null) {
            result = PeopleListContextMenu.selectContextMenu(item, getActivity( ), mContextMenuBundle);
        }
        if (!result) {
            if(item.getItemId() == CONTEXT_MENU_REARRANGE){
                launchRearrangeMembers();
                result = true;
            }
        }

        if(!result){
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * The list layout uses the same handling as the grid, with a null grid argument, which
     * onGridItemClick ignores.
     */
    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        onGridItemClick(null, v, position, id);
    }

    /**
     * A member cell opens contact details, passing the lookup URI and the account type. The Family
     * position starts the family intent. A position the adapter does not back with a cursor falls
     * back to the view's own click handler.
     */
    @Override
    protected void onGridItemClick(HtcGridView l, View v, int position, long id) {
        Object item = mAdapter.getItem(position);
        if (item instanceof Cursor) {
            if (!mFamilyGroupEnable || mFamilyGroupEnable && position != mCursor.getCount()) {
                Cursor c = (Cursor)item;
                final Uri uri;
                try {
                    uri = mAdapter.getContactUri(c);
                    Intent intent = ContactsUtils.getOpenContactDetailIntent(uri);
                    intent.putExtra("mBackAllPeople", false);
                    if (c != null) {
                        String accountType = c.getString(mAdapter.mIdxAccountType);
                        intent.putExtra("ExtAccountType", accountType);
                    }
                    startActivity(intent);
                } catch (CursorIndexOutOfBoundsException e) {
                    Log.e(TAG, "onGridItemClick cursor out of bounds");
                }
            } else if (mFamilyGroupEnable) {
                startActivity(mFamilyGroupIntent);
            }
        } else {
            if (v.isClickable()) {
                v.performClick();
            }
        }
    }

    /**
     * The chooser's listener and adapter are created once and reused for every dialog. The shown
     * dialog goes to manageDialog.
     */
    protected void doAddMember() {
    	 if (mOnAddedItemClickListener == null) {
             mOnAddedItemClickListener = new OnAddedItemClickListener(this);
         }
         if (mAddMemberAdapter == null) {
             mAddMemberAdapter = new AddMemberAdapter(GroupPeopleViewFragment.this);
         }
         Activity activity = getActivity( );
         if (activity != null) {
             HtcAlertDialog.Builder builder = createAddMemberDialog(activity);
             if (builder != null) {
                 Dialog d = builder.show( );
                 if (d != null) {
                     manageDialog(d);
                 }
             }
         }
    }

    /**
     * Sends the picker the ids of the current members so it can exclude them, and the group name.
     * The member ids are narrowed to int because the extra is an Integer list.
     */
    protected void doAddMemberFromPicker() {
        Intent intent = new Intent("com.htc.contacts.ACTION_PICK_CONTACT_ADD_MEMBER_WITH_GROUPS");
        // group name
        intent.putExtra("group_name", mGroupName != null ? mGroupName :"");

        // add exclude ids for picker
        ArrayList<Integer> idExcList = new ArrayList<Integer>();
        if (mCursor != null) {
            // The adapter binds rows by moving this same cursor, so its position is saved here and
            // restored after the scan.
            int cursorIndex = mCursor.getPosition();
            int idIdx = mCursor.getColumnIndex("_id");
            if (mCursor.moveToFirst()) {
                do {
                    idExcList.add((int) mCursor.getLong(idIdx));
                } while (mCursor.moveToNext());
            }
            mCursor.moveToPosition(cursorIndex);

            intent.putIntegerArrayListExtra("EXCLUDE_ID", idExcList);

            // For the group named by Constants.AAB_ICE_GROUP_NAME, the picker is limited to 5
            // members in total. With 3 members the limit is 2; with 5 or more it is 0 or less.
            if (FeatureUtil.isSupportICEContacts() && Constants.AAB_ICE_GROUP_NAME.equals(mGroupName)) {
                // Set up the max number of selected contacts here.
                int maxSelectedCount = 5 - idExcList.size();
                intent.putExtra(
                        "max_selected_contacts_count", maxSelectedCount);
            }
            // The picker opens only when a member cursor exists, so tapping before the first list
            // query finishes does nothing.
            startActivityForResult(intent, RESULT_ADD_MEMBER_PICKED);
        }
    }

    /**
     * Opens the removal candidate picker for this group. onActivityResult turns the selected ids
     * into an update task with an empty add list.
     */
    protected void doRemoveMember() {
        Intent intent = new Intent("com.htc.contacts.ACTION_REMOVE_GROUP_MEMBER_CANDIDATE");
        intent.putExtra("group_name", mGroupName == null ? "" : mGroupName);
        intent.putExtra("DELETE_CONTACT", true);
        startActivityForResult(intent,RESULT_REMOVE_MEMBER_PICKED);
    }

    /**
     * Opens the editor for this group with ACTION_EDIT. A renamed title comes back through
     * REQUEST_EDIT_GROUP.
     */
    private void doOpenGroup(long groupId, String groupName, int groupIsReadOnly) {
        Intent intent = new Intent()
        .setClassName(mAppContext, GroupEditActivity.class.getName());
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_GROUP_NAME, groupName);
        intent.putExtra("group_is_read_only", groupIsReadOnly);
        startActivityForResult(intent, REQUEST_EDIT_GROUP);
    }

    /**
     * Opens the editor with ACTION_INSERT and no group extras, so it creates a new group under the
     * same request code.
     */
    protected void doOpenGroup() {
        Intent intent = new Intent()
                .setClassName(mAppContext, GroupEditActivity.class.getName());
        intent.setAction(Intent.ACTION_INSERT);
        startActivityForResult(intent, REQUEST_EDIT_GROUP);
    }

    /**
     * Asks for confirmation before deleting. The deletion itself works by title, in removeGroups,
     * so only the name reaches it.
     */
    protected void doDeleteGroup( long groupId, final String groupName) {
        new HtcAlertDialog.Builder(getActivity())
        .setTitle(R.string.GroupRemoveDialogTitle)
        .setMessage(R.string.GroupRemoveDialogText)
        .setPositiveButton(R.string.va_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeGroups(groupName);
                    }
                }).setNegativeButton(R.string.va_no,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // ignore, just dismiss
                    }
                })
                .show();
    }

    /**
     * Runs content resolver work off the main thread and delivers results to the fragment by
     * token. It holds the fragment weakly and, once the fragment is gone or detached, closes any
     * delivered cursor instead of using it.
     */
    private static class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<GroupPeopleViewFragment> mFragment;

        /**
         * Uses the activity's content resolver, so it must be built while attached.
         */
        public QueryHandler(GroupPeopleViewFragment fragement) {
            super(fragement.getActivity().getContentResolver());
            mFragment = new WeakReference<GroupPeopleViewFragment>(fragement);
        }

        /**
         * After the group delete, it closes the progress dialog, reports RESULT_OK to the activity
         * and finishes the fragment. Other tokens are ignored.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            GroupPeopleViewFragment fragement = mFragment.get();
            if (fragement == null || !fragement.isAdded()) {
                return;
            }
            switch (token) {
            case DELETE_TOKEN:
                if (fragement.mRunningProgress != null && fragement.mRunningProgress.isShowing()) {
                    fragement.mRunningProgress.dismiss();
                }
                fragement.getActivity().setResult(Activity.RESULT_OK);
                fragement.finishSelf();
                break;
            }
        }

        /**
         * Each branch owns the cursor it receives. The name, LED and favorite branches close it
         * themselves; the list branch hands it to the adapter.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            GroupPeopleViewFragment fragement = mFragment.get();
            if (fragement == null || !fragement.isAdded()) {
                // A fragment that still exists but is detached closes the cursor through its
                // background helper; a fragment that has been collected leaves the cursor to be
                // closed directly.
                if (cursor != null)  {
                    if (fragement != null) {
                        fragement.closeCursorInBackground(cursor);
                    } else {
                        cursor.close();
                    }
                }
                return;
            }
            switch (token) {
                // Keeps a non-empty current name and takes the title column only when the name is
                // empty. It then reads the member count, the sync attribute and the system id,
                // redraws the title, and stores the summary in the group carousel parent's cache.
                case QUERY_TOKEN_NAME:
                    if (cursor == null) {
                        break;
                    }
                    try {
                        if (cursor.moveToFirst()) {
                            String name = fragement.mGroupName;
                            if(TextUtils.isEmpty(name)){
                                name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Groups.TITLE));
                            }
                            int count = cursor.getInt(cursor.getColumnIndexOrThrow("summ_count"));
                            int is_attribute_sync = cursor.getInt(cursor.getColumnIndexOrThrow("is_attribute_set"));
                            fragement.mGroupSystemId = cursor.getString(cursor.getColumnIndexOrThrow("system_id"));
                            fragement.mGroupName = name;

                            fragement.initTitle(fragement.mGroupName,count);

                            if (count == 0) {
                                fragement.updateEmptyTextView();
                            }
                            // A value of 0 means the group's attributes are syncable. Any other
                            // value turns off edit, delete and add.
                            fragement.mIsSyncable = (is_attribute_sync == 0);

                            Bitmap photo = fragement.mGroupPhotoBitmap;
                            if (fragement.getParentFragment() != null
                                    && fragement.getParentFragment() instanceof GroupLayerCarouselFragment) {
                                GroupLayerCarouselFragment parent = ((GroupLayerCarouselFragment) fragement
                                        .getParentFragment());
                                if (parent != null) {
                                    parent.setCache(photo != null, photo,
                                            fragement.mGroupName, count, null);
                                }
                            }
                        }
                    } finally {
                        // The cursor is closed here even when it has no rows.
                        fragement.closeCursorInBackground(cursor);
                    }
                    break;
                // The new cursor is set on the adapter before the old one is closed, so the
                // adapter never holds a closed cursor. The cursor may be null, and setAdapter
                // passes that on unchanged.
                case QUERY_TOKEN_LIST:
                    fragement.mIsDirty = false;
                    Cursor tempCursor = fragement.mCursor;
                    fragement.mCursor = cursor;
                    fragement.setAdapter(cursor);
                    if (tempCursor != null && !tempCursor.isClosed()) {
                        fragement.closeCursorInBackground(tempCursor);
                    }
                    fragement.updateEmptyTextView();
                    fragement.updateAddFooter();
                    break;
                // The break inside the try leaves the switch, but the finally still runs, so the
                // cursor is closed and the color dialog opens whether a value was read, no row
                // matched, or the column was missing. In the last two cases the dialog gets null.
                case QUERY_TOKEN_PICKED_GROUP_LED:
                    if (cursor == null || cursor.isClosed()) {
                        break;
                    }
                    String ledlightStr = null;
                    try {
                        if (cursor.moveToFirst()) {
                            ledlightStr = cursor.getString(cursor.getColumnIndexOrThrow("group_led"));
                            if (DEBUG) Log.v(TAG, "picked group LED: " + ledlightStr);
                            break;
                        }
                    } catch (IllegalArgumentException e) {
                        if (DEBUG) Log.w(TAG, e);
                    } finally {
                        fragement.closeCursorInBackground(cursor);
                        // open the color dialog even if reading the group LED failed
                        fragement.showPickGroupLEDLightDialog(ledlightStr);
                    }
                    break;
                // A missing row or column leaves the id at 0, which queryPickedGroupLEDLight
                // ignores, so then no dialog appears.
                case QUERY_TOKEN_FAVORITE_ID:
                    if (cursor == null || cursor.isClosed()) {
                        break;
                    }
                    long favoriteGroupID = 0;
                    try{
                        if (cursor.moveToFirst()){
                            favoriteGroupID = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Groups._ID));
                        }
                    }catch (IllegalArgumentException e) {
                        if (DEBUG) Log.w(TAG, e);
                    }finally{
                        fragement.closeCursorInBackground(cursor);
                        fragement.queryPickedGroupLEDLight(favoriteGroupID);
                    }
                    break;
            }
        }
    }

    /**
     * T is the view class that newView and getView return. The adapter reports extra positions
     * after the cursor rows for the list's blank row and the Family cell, and it implements the
     * scroll listener to pause photo loading while flinging.
     */
    public static class GroupMemberGridAdapter<T extends View> extends CursorAdapter implements AbsListView.OnScrollListener{
        private ContactPhotoManager mPhotoManager;
        //record the indexes of all the columns
        public int mIdxID = -1;
        /**
         * Column indexes, found by name in updateIndex. -1 means the column was not found.
         */
        public int mIdxDisplayName = -1;
        public int mIdxLookupKey = -1;
        public int mIdxAccountType = -1;
        public int mIdPresenceId = -1;
        public int mIdChatCapability = -1;
        public int mIdReadOnly = -1;
        /**
         * Integer.MAX_VALUE is the value getLong treats as "no column", so photo lookups return 0
         * until updateIndex has run.
         */
        public int mIdxPhotoId = Integer.MAX_VALUE;
        public int mIdxPhotoFileId = Integer.MAX_VALUE;
        public int mIdxHasPhoneNum = -1;
        protected Context mContext = null;
        WeakReference<GroupPeopleViewFragment> mFragmentRef;
        private LayoutInflater adapterLayoutInflater;
        /**
         * The fragment's mCursor is already the new cursor when setAdapter runs from a list
         * result, so the indexes read here match the cursor given to super. The inflater is looked
         * up only while the fragment is alive.
         */
        public GroupMemberGridAdapter(Context context, Cursor c, GroupPeopleViewFragment f) {
            super(context, c);
            mFragmentRef = new WeakReference<GroupPeopleViewFragment>(f);
            mContext = context;

            GroupPeopleViewFragment activity = mFragmentRef.get();

            if (activity != null) {
                adapterLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                updateIndex(activity.mCursor);
            }
        }

        /**
         * The list layout gets a two-line item with a voice call icon and a video call icon;
         * otherwise an overlay grid cell. A null context gives a null view.
         */
        @Override
        public T newView(Context context, Cursor cursor, ViewGroup parent) {
            T convertView = null;
            if (context != null) {
                if(FeatureUtil.supportVzW2016VoLTEUI()) {
                    HtcListItemBuilder item = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_BUBBLECOUNT_2ICONBUTTON);
                    item.getRightIconButton().setIconResource(ResourcesUtils.ButtonIcon.getVoiceCallIcon());
                    item.getRightIconButton2().setIconResource(ResourcesUtils.ActionIcon.getActionVideoCallIcon());
                    convertView = (T) item;
                } else {
                convertView = (T) new HtcOverlayGridItem(context);
                }
            }
            return convertView;
        }

        /**
         * Adds the trailing positions to the cursor's count. With 6 members and the blank row on,
         * the count is 7. With the Family cell on, it is also 7, and the Family cell sits at
         * position 6, equal to the cursor count. An empty list gets no blank row.
         */
        @Override
        public int getCount() {
            GroupPeopleViewFragment f = mFragmentRef.get();
            int count = super.getCount();
            if (f != null) {
                if (f.toAppendEmptyItemToListView && count > 0) {
                    count += 1;
                }
                count = f.mFamilyGroupEnable && "Family".equals(f.mGroupName) ? count + 1 : count;
            }
            return count;
        }

        /**
         * The trailing blank row cannot be selected or clicked.
         */
        @Override
        public boolean isEnabled(int position) {
            GroupPeopleViewFragment f = mFragmentRef.get();
            if (f != null && f.toAppendEmptyItemToListView && position == (getCount() - 1)) {
                return false;
            } else {
                return super.isEnabled(position);
            }
        }

        /**
         * One extra view type is added for the blank row, so recycled blank views are not handed
         * to member rows.
         */
        @Override
        public int getViewTypeCount() {
            GroupPeopleViewFragment f = mFragmentRef.get();
            int viewtypeCount = super.getViewTypeCount();
            if (f != null && f.toAppendEmptyItemToListView) {
                viewtypeCount += 1;
            }
            return viewtypeCount;
        }

        /**
         * The base adapter reports type 0 for every row, so type 1 marks the blank row and keeps
         * it separate.
         */
        @Override
        public int getItemViewType(int position) {
            GroupPeopleViewFragment f = mFragmentRef.get();
            if (f != null && f.toAppendEmptyItemToListView
                    && position == (getCount() - 1)) {
                return 1; // view type of the appended empty item
            } else {
                return super.getItemViewType(position);
            }
        }

        /**
         * Replaces CursorAdapter's version so the trailing positions never move the cursor out of
         * range. The blank row gets an empty view, the Family position gets the family title and
         * icon, and every other position is moved to and bound. It returns null when the fragment
         * is gone or there is no cursor.
         */
        @Override
        public T getView(int position, View convertView, ViewGroup parent) {
            final Cursor cursor = getCursor();
            GroupPeopleViewFragment f = mFragmentRef.get();
            View item = null;
            if (f != null && cursor != null) {
                if (f.toAppendEmptyItemToListView && position == (getCount() - 1)) {
                    if (convertView == null) {
                        if (FeatureUtil.supportVzW2016VoLTEUI()) {
                            convertView = new HtcListItem2LineTextIcon(mContext, 0);
                        } else {
                        convertView = new HtcOverlayGridItem(mContext);
                    }
                    }
                    item = convertView;
                } else {

                if (convertView == null) {
                    item = newView(mContext, cursor, parent);
                } else {
                    item = convertView;
                }

                // The Family check is made per position because the Family cell has no cursor row
                // behind it.
                if (f.mFamilyGroupEnable && "Family".equals(f.mGroupName)) {
                        if (position == cursor.getCount()) {
                        if(item instanceof HtcOverlayGridItem) {
                            HtcOverlayGridItem gridItem = (HtcOverlayGridItem) item;
                            // remove the old photo before setting the family icon
                            if (mPhotoManager != null && item != null) {
                                mPhotoManager.removePhoto(gridItem.getImage());
                                gridItem.setPrimaryText(f.mFamilyGroupTitle);
                                gridItem.getImage().setImageDrawable(f.mFamilyGroupIcon);
                                gridItem.setIndicator(null);
                            }
                        }
                        } else {
                            cursor.moveToPosition(position);
                            bindView(item, mContext, cursor);
                        }
                } else {
                    cursor.moveToPosition(position);
                    bindView(item, mContext, cursor);
                }
                }
            } else {
                item = null;
            }
            return (T)item;
        }

        /**
         * Resolves a string resource, such as the unnamed placeholder, and shows it as the name.
         */
        private void setItemName(View view, int name) {
            setItemName(view, mContext.getResources().getString(name));
        }

        /**
         * Grid cells get plain text. List items get the name with the search filter highlighted
         * when a filter is set, fall back to plain text when marking returns null, and always hide
         * the second line.
         */
        private void setItemName(View view, String s) {
            CharSequence sequence = s;
            if(view instanceof HtcOverlayGridItem) {
                HtcOverlayGridItem gridItem = (HtcOverlayGridItem)view;
                gridItem.setPrimaryText(s);
            } else if(view instanceof HtcListItemBuilder) {
                HtcListItemBuilder builder = (HtcListItemBuilder)view;
                GroupPeopleViewFragment f = mFragmentRef.get();

                if (TextUtils.isEmpty(f.mFilterString)) {
                    builder.get2LineText().setPrimaryText(s);
                } else {
                    CharSequence markedText = f.obtainMarkSearchKeyString(s);
                    builder.get2LineText().setPrimaryText(markedText != null ? markedText : sequence);
                }
                builder.get2LineText().setSecondaryTextVisibility(View.GONE);
            }
        }

        /**
         * Sets the name, loads the photo, then sets presence. Grid photos go through the photo
         * manager once the grid has a positive column width; otherwise they are decoded directly
         * or replaced by the default avatar. List items get a thumbnail and a quick contact URI.
         */
        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            GroupPeopleViewFragment f = mFragmentRef.get();
            // Binding is skipped if the fragment is gone or neither the grid nor the list exists.
            if (f == null || cursor == null || view == null || (f.mGrid == null && f.mList == null)) {
                return;
            }
            long contactid = 0;
            String lookup = null;
            HtcOverlayGridItem mGridItem = null;
            String name = cursor.getString(mIdxDisplayName);

            if (name != null) {
                setItemName(view, name);
            } else {
                setItemName(view,R.string.people_unnamed);
            }

            if(view instanceof HtcOverlayGridItem) {
                mGridItem = (HtcOverlayGridItem)view;
                long photoId;
                // A positive column width is needed as the load size. Without it, or without a
                // photo manager, the else branch below sets the image directly.
                if (mPhotoManager != null && f.mGrid.getColumnWidth() > 0) {
                    if (mGridItem.getImage() != null) {
                        long photofileId = getLong(cursor, mIdxPhotoFileId);
                        if (photofileId != 0) {
                            // load the full photo by its file id when available
                            String photofileIdString = photofileId+"";
                            Uri uri = Uri.parse("content://com.android.contacts/display_photo");
                            uri = uri.buildUpon().appendPath(photofileIdString).build();
                            mPhotoManager.loadPhoto(mGridItem.getImage(), uri, f.mGrid.getColumnWidth(), true);
                        } else {
                            photoId = getLong(cursor, mIdxPhotoId);
                            mPhotoManager.loadThumbnail(mGridItem.getImage(), photoId, true);
                        }
                    }
                } else {

                    // Without a photo manager, a photo id of 0 and a file id of 0 both mean no
                    // photo, so the default group avatar is used.
                    photoId = getLong(cursor, mIdxPhotoId);

                    final long photofileId = getLong(cursor, mIdxPhotoFileId);
                    if (mGridItem.getImage() != null) {
                        if ((photoId == 0) && (photofileId == 0)) {
                            mGridItem.getImage().setImageDrawable(ResourcesUtils.SpecificIcon.getGroupContactAvatar());
                            mGridItem.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            // Decodes a reduced RGB565 photo on the calling thread, from whichever
                            // of the two ids is set.
                            Bitmap photo = ContactsUtils.getRGB565ContactPhoto(context, photofileId, photoId);
                            mGridItem.getImage().setImageBitmap(photo);
                            mGridItem.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                    }
                }
            } else if(view instanceof HtcListItemBuilder) {
                HtcListItemBuilder builder = (HtcListItemBuilder)view;
                bindListViewPhoto(context, cursor, builder.getQuickContactBadge().getBadge());
                contactid = cursor.getLong(mIdxID);
                lookup = cursor.getString(mIdxLookupKey);
                // The badge gets a contact URI only when the row has a positive id and a non-empty
                // lookup key.
                if(contactid > 0 && !TextUtils.isEmpty(lookup)) {
                    builder.getQuickContactBadge().getBadge().assignContactUri(getContactUri(cursor));
                }

            }
            // Presence is set last, for both view types, once the name and photo are bound.
            bindPresence(cursor, view);
        }

        /**
         * Loads only the thumbnail for list items, using photo id 0 when the photo column is
         * absent. Without a photo manager it does nothing.
         */
        protected void bindListViewPhoto(final Context context,final Cursor cursor, ImageView photoView) {
            if (mPhotoManager != null) {
                long photoId = 0;
                if (mIdxPhotoId >= 0) {
                    photoId = getLong(cursor, mIdxPhotoId);
                }
                mPhotoManager.loadThumbnail(photoView, photoId, false);
            }
        }

        /**
         * getColumnIndex returns -1 for a missing column, except ext_account_Type, which throws
         * when missing. If any of the three presence columns is missing, only mIdPresenceId is
         * reset to -1, and -1 is the value bindPresenceVzWVoLTE checks.
         */
        protected void updateIndex(Cursor cursor) {
            if (cursor != null) {
                mIdxDisplayName = cursor.getColumnIndex("display_name");
                mIdxID = cursor.getColumnIndex("_id");
                mIdxLookupKey = cursor.getColumnIndex("lookup");
                mIdxAccountType = cursor.getColumnIndexOrThrow("ext_account_Type");
                mIdxPhotoId = cursor.getColumnIndex("photo_id");
                mIdxPhotoFileId = cursor.getColumnIndex("photo_file_id");
                mIdxHasPhoneNum = cursor.getColumnIndex("has_phone_number");
                try{
                    mIdPresenceId = cursor.getColumnIndexOrThrow("contact_presence");
                    mIdChatCapability = cursor.getColumnIndexOrThrow("contact_chat_capability");
                    mIdReadOnly = cursor.getColumnIndexOrThrow("contact_is_read_only");
                }catch(IllegalArgumentException e ){
                    mIdPresenceId = -1;
                    Log.v(TAG, "presence column is not available... The presence will not be shown");
                }
            }
        }

        /**
         * Returns 0 both for the "no column" marker and for an SQL NULL, so callers treat 0 as "no
         * photo".
         */
        private long getLong(Cursor cursor, int idx) {
            return (idx != Integer.MAX_VALUE) && !cursor.isNull(idx) ? cursor.getLong(idx) : 0;
        }

        public Uri getContactUri(Cursor cursor) {
            if (mIdxID < 0) {
                return null;
            }
            final long contactId = cursor.getLong(mIdxID);
            if (mIdxLookupKey >= 0) {
                final String lookupKey = cursor.getString(mIdxLookupKey);
                return ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
            }

            return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        }

        /**
         * A presence with IM shows the matching dark icon. No presence, or a failed icon lookup,
         * clears the indicator, so recycled cells do not keep an old icon.
         */
        public void setPresenceStatus(ImPresence status, HtcOverlayGridItem gridItem) {
            if(gridItem == null) {
                return;
            }
            if(status!=null && status.hasIm()) {
                try{
                    gridItem.setIndicator(ContactPresenceIconUtil.HtcGetPresenceDarkIconRes(status.getPresence()));
                }catch(Exception e){
                    if(DEBUG) Log.v(TAG, "status icon not found");
                    gridItem.setIndicator(null);
                }
            } else {
                gridItem.setIndicator(null);
            }
        }

        /**
         * Runs only when both the presence column and the has-phone column exist. Rows with no
         * phone number hide the voice button and disable the video button and the divider. Other
         * rows get a voice button that starts a dial service, plus a video button that is enabled
         * only when video calling is provisioned and the presence and capability values qualify.
         */
        protected void bindPresenceVzWVoLTE(View view, Cursor cursor) {
            if ( mIdPresenceId != -1 && mIdxHasPhoneNum != -1) {
                HtcListItemBuilder builder = (HtcListItemBuilder) view;
                HtcIconButton rightIcon = builder.getRightIconButton();
                HtcIconButton rightIcon2 = builder.getRightIconButton2();
                final long contactid;
                final String contactName;
                final boolean photoFlag;

                boolean hasPhoneNumber = false;
                if (cursor.getInt(mIdxHasPhoneNum) > 0) {
                    hasPhoneNumber = true;
                }

                if (!hasPhoneNumber) {
                    /**
                     * Hide out rightIconButton as well as the vertical divider of rightIcon2.
                     */
                    rightIcon.setVisibility(View.GONE);
                    // State is reset on both branches because views are recycled, so a row without
                    // a phone number must undo what a previous row turned on.
                    builder.setRightIconButton2Enabled(false);
                    builder.setVerticalDividerEnabled(false);
                } else {

                    rightIcon.setVisibility(View.VISIBLE);
                    builder.setVerticalDividerEnabled(true);

                    contactid = cursor.getLong(mIdxID);
                    contactName = cursor.getString(mIdxDisplayName);

                    final long photoID;
                    if (mIdxPhotoId == -1) {
                        photoID = 0;
                    } else {
                        photoID = cursor.getLong(mIdxPhotoId);
                    }
                    photoFlag = photoID != 0 ? true : false;

                    /**
                     * Tap voice button => start a VoLTE voice call
                     */
                    rightIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Intent intent = new Intent("com.htc.contacts.action.DIAL_VOICE_CALL_FROM_CONTACT");
                            intent.setPackage("com.htc.contacts");
                            intent.putExtra("ContactID", contactid);
                            intent.putExtra("ContactName", contactName);
                            intent.putExtra("HasPhoto", photoFlag);
                            mContext.startService(intent);
                        }
                    });

                    // Read here for the video decision. Each listener captures the row's id, name
                    // and photo flag in final locals, so a recycled view dials the contact it was
                    // last bound to.
                    int presence_id = cursor.getInt(mIdPresenceId);
                    int chatCapability = cursor.getInt(mIdChatCapability);

                    // Video is enabled when the presence value equals 112 and bit 2 of the chat
                    // capability is set. A capability of 3 gives 3 & 2 = 2 and qualifies; a
                    // capability of 1 gives 0 and does not.
                    if (SipPresenceServiceSettings.isVideoCallProvisioned() &&
                            presence_id == 112 &&
                            (chatCapability & 2) > 0) {

                        builder.setRightIconButton2Enabled(true);
                        /**
                         * Tap video button => start a VoLTE video call
                         */
                        rightIcon2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                    final Intent intent = new Intent("com.htc.contacts.action.DIAL_VIDEO_CALL_FROM_CONTACT");
                                    intent.setPackage("com.htc.contacts");
                                    intent.putExtra("ContactID", contactid);
                                    intent.putExtra("ContactName", contactName);
                                    intent.putExtra("HasPhoto", photoFlag);
                                    mContext.startService(intent);
                            }
                        });

                        // The button stays enabled in both cases. Only its transparency shows
                        // whether the video calling function is currently on.
                        if (VoLTEUtils.isVoLTEVideoCallingFunctionEnabled(null)) {
                            // Normal state
                            rightIcon2.setAlpha(1f);
                        } else {
                            // Disabled state
                            rightIcon2.setAlpha(0.5f);
                        }
                    } else {
                        builder.setRightIconButton2Enabled(false);
                    }
                }

            }
        }

        /**
         * List items get call buttons only with the list-layout feature flag. Grid cells show an
         * IM indicator built from the presence and capability columns, and a NULL presence clears
         * it.
         */
        private void bindPresence(Cursor cursor, View view) {
            if(view == null) {
                return;
            }
            if(view instanceof HtcListItemBuilder) {
                if(FeatureUtil.supportVzW2016VoLTEUI()) {
                    bindPresenceVzWVoLTE(view, cursor);
                }
            } else {
                HtcOverlayGridItem gridItem = (HtcOverlayGridItem)view;
                int presence_id = -1;
                int chatCapability = -1;
                if (!cursor.isNull(mIdPresenceId)) {
                    presence_id = cursor.getInt(mIdPresenceId);
                    chatCapability = cursor.getInt(mIdChatCapability);
                }

                if (presence_id != -1) {
                    setPresenceStatus(new ImPresence(presence_id, chatCapability, true), gridItem);
                } else {
                    setPresenceStatus(null, gridItem);
                }
            }
        }

        /**
         * Does not call CursorAdapter's own handling. It marks the fragment dirty and, while in
         * the foreground, cancels any pending name and list queries and starts both again, taking
         * the title from the parent cache first. In the background, the refresh waits for the next
         * onTabChangedResume.
         */
        @Override
        protected void onContentChanged() {
            GroupPeopleViewFragment f = mFragmentRef.get();
            if (f != null) {
                f.mIsDirty = true;
                if (f.mIsForegroundActivity) {
                    f.mQueryHandler.cancelOperation(QUERY_TOKEN_NAME);
                    f.mQueryHandler.cancelOperation(QUERY_TOKEN_LIST);
                    String title = f.getParentCacheTitle();
                    if(!TextUtils.isEmpty(title)){
                        f.mGroupName = title;
                    }
                    f.startQueryName();
                    f.startQuery();
                }
            }
        }

        /**
         * Gets the shared photo manager instance once and turns on fade-in and off
         * default-image-while-flinging on every call. onTabChangedPause sets both settings back.
         */
        private void configurePhotoLoader() {
            GroupPeopleViewFragment activity = mFragmentRef.get();
            if (activity != null && mContext != null) {
                if (mPhotoManager == null) {
                    mPhotoManager = ContactPhotoManager.getInstance(mContext, "contactPhotos_htccontacts");
                }
                ContactPhotoManagerUtil.setShowDefaultWhenFling(false);
                ContactPhotoManagerUtil.setFadeInAnimation(true);
            }
        }

        /**
         * Photo loading is paused while the view flings and resumed in any other scroll state, so
         * decoding does not compete with fast scrolling.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mPhotoManager != null) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mPhotoManager.pause();
                } else {
                    mPhotoManager.resume();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Rebuilds the action bar's custom area. In a group carousel it creates its own bar with a
     * back button, a "name (count)" title such as "Friends (12)", a member label, and its own add
     * and search items. In a browse carousel it reuses the parent's bar, title view and search
     * item and wires the floating button.
     */
    public void initTitle(String title, int count) {
        String groupmname =title;
        boolean isInGroupLayerCarousel = false;
        Activity activity = getActivity();
        if (activity != null) {
            isInGroupLayerCarousel = getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment;
            if (isInGroupLayerCarousel) {
                mActionBar = new ActionBarExt(activity, activity.getActionBar());
                if (activity.getResources() != null && activity.getResources().getConfiguration() != null){
                    ResourcesUtils.switchActionBarBackground(mActionBar, activity.getResources().getConfiguration().orientation,
                            getActivity());
                }
            } else if (mActionBar == null && getParentFragment() != null && getParentFragment() instanceof BrowseLayerCarouselFragment) {
                mActionBar = ((BrowseLayerCarouselFragment) getParentFragment()).getActionBar();
            }
            if (mActionBar != null) {
                // Clearing first lets this method run repeatedly, once per resume and once per
                // name result, without stacking duplicate views.
                mActionBar.getCustomContainer().removeAllViews();
                if (isInGroupLayerCarousel) {
                    mActionBar.getCustomContainer().setBackUpEnabled(true);
                    mActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().onBackPressed();
                        }
                    });
                    mActionBarText = new ActionBarText(activity);
                    String s;
                    // These three default titles are always resolved with read-only flag 1,
                    // whatever the group's own flag is.
                    if( "Coworkers".equals(title) || "Family".equals(title) || "Friends".equals(title) ){
                        s = GroupUtils.getDisplayGroupName(mAppContext, title, 1);
                    }else{
                        s = GroupUtils.getDisplayGroupName(mAppContext, title, mGroupIsReadOnly);
                    }
                    // When the action bar can be hidden, the same text is also shown as the member
                    // tab's title.
                    s += " (" + count + ")";
                    mActionBarText.setPrimaryText(s);
                    if (isActionBarHideIfSupport()) {
                        reSetTabTitleByTag("GROUP_MEMBER", s);
                    }
                    mActionBarText.setSecondaryText(R.string.GroupDetailMemberViewLabel);
                } else {
                    mActionBar.getCustomContainer().setBackUpEnabled(false);
                    mActionBarText = ((BrowseLayerCarouselFragment) getParentFragment()).getActionBarText();
                    mActionBarItemViewForSearch =
                        ((BrowseLayerCarouselFragment)getParentFragment()).getActionBarSearchItemView();
                    mActionBarItemViewForSearch.setOnClickListener(mSearchContactListener);
                    mActionBarItemViewForSearch.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_search_favorite));
                    if (mFABadd != null) {
                        mFABadd.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_group));
                        mFABadd.setOnClickListener(mAddGroupListener);
                    }
                }
                mActionBar.getCustomContainer().addCenterView(mActionBarText);
                // The add controls are wired only for a syncable group that may take more members
                // at this count.
                if( mIsSyncable && GroupsUtils.isEnableAddMemeber(groupmname, count)){
                    if (isInGroupLayerCarousel) {
                        // The add item is created once and reused. Only its position in the end
                        // area is set up again on each call.
                        if (mActionBarAddItemView == null) {
                            mActionBarAddItemView = new ActionBarItemView((BaseMainActivity)activity);
                            int resourceID = ResourcesUtils.HeaderIcon.getAddIcon();
                            if (resourceID != 0) {
                                mActionBarAddItemView.setIcon(resourceID);
                            }
                            mActionBarAddItemView.setOnClickListener(mAddGroupListener);
                            mActionBarAddItemView.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_member_to_group));
                        }
                        mActionBar.getCustomContainer().addEndView(mActionBarAddItemView);
                    }
                    if (mFABadd != null) {
                        mFABadd.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_group));
                        mFABadd.setOnClickListener(mAddGroupListener);
                    }
                }
                // Inside a group carousel, a new search item is made each time. In a browse
                // carousel, the parent's item is kept unless none was found.
                if (isInGroupLayerCarousel || mActionBarItemViewForSearch == null) {
                    mActionBarItemViewForSearch = new ActionBarItemView(activity);
                    mActionBarItemViewForSearch.setIcon(ResourcesUtils.HeaderIcon.getSearchIcon());
                    mActionBarItemViewForSearch.setOnClickListener(mSearchContactListener);
                    mActionBarItemViewForSearch.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_search_member));
                }
                mActionBar.getCustomContainer().addEndView(mActionBarItemViewForSearch);
            }
        }
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return mActionBar;
    }

    /**
     * Shared by the action bar add item, the floating button and the footer add button, so all
     * three open the same two-choice dialog.
     */
    protected View.OnClickListener mAddGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doAddMember();
        }
    };

    protected View.OnClickListener mEditGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doOpenGroup(mGroupId, mGroupName, mGroupIsReadOnly);
        }
    };

    protected View.OnClickListener mEditSmartGroupListener  = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            launchSmartGroup();
        }
    };

    /**
     * The search is keyed by group name and read-only flag; the id extra is set to 0.
     */
    protected View.OnClickListener mSearchContactListener  = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent("com.htc.contacts.SEARCH_GROUP_MEMBER");
            intent.putExtra(EXTRA_GROUP_ID, 0);
            intent.putExtra(EXTRA_GROUP_NAME, mGroupName);
            intent.putExtra("group_is_read_only", mGroupIsReadOnly);
            startActivity(intent);
        }
    };

    /**
     * The smart group settings screen returns through RESULT_EDIT_SMART_GROUP, and that result
     * only triggers a new name summary query.
     */
    private void launchSmartGroup() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SmartGroupConfigurationActivity.class);
        startActivityForResult(intent, RESULT_EDIT_SMART_GROUP);
    }

    /**
     * The ordering screen is keyed by group title and membership type. Its result only marks the
     * list dirty, so the new order appears on the next resume.
     */
    private void launchRearrangeMembers(){
        Intent intent = new Intent("com.htc.contacts.ARRANGE_ORDER");
        intent.setType(ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Groups.TITLE, mGroupName);
        intent.putExtra("group_is_read_only", mGroupIsReadOnly);
        startActivityForResult(intent, RESULT_REANRRAGE);
    }

    /**
     * Closes any progress dialog, so it is not left showing after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mRunningProgress != null && mRunningProgress.isShowing()) {
            mRunningProgress.dismiss();
            mRunningProgress = null;
        }
    }

    /**
     * A new-contact return shows the warning whatever the result code. Every other request needs
     * RESULT_OK. A rename updates the name here and in the group carousel parent. Picked additions
     * and removals are converted to Long ids and written by UpdateFavoriteTask. Smart group edits
     * only query the name again, and rearranging only marks the list dirty.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_ADD_MEMBER_NEW == requestCode) {
            showAABWarningDialog();
        } else if (resultCode == Activity.RESULT_OK) {
            ArrayList<Long> addedList = new ArrayList<Long>();
            ArrayList<Long> removedList = new ArrayList<Long>();
            if (REQUEST_EDIT_GROUP == requestCode) {
                if (data != null) {
                    String name = data.getStringExtra(ContactsContract.Groups.TITLE);
                    if (name != null && !name.equals(mGroupName)) {
                        mIsDirty = true;
                        Fragment fragment = getParentFragment();
                        mGroupName = name;
                        if (fragment != null && fragment instanceof GroupLayerCarouselFragment) {
                            ((GroupLayerCarouselFragment) fragment).mGroupName = name;
                        }
                    }
                }
            } else if (RESULT_ADD_MEMBER_PICKED == requestCode) {
                ArrayList<Integer> result = data.getIntegerArrayListExtra("SELECTED_ID");
                // The id comes from the hosting activity's intent, not from the fragment
                // arguments.
                mGroupId = getIntent().getLongExtra(GroupPeopleViewFragment.EXTRA_GROUP_ID, 0);
                if (result != null) {
                    mIsDirty = true;
                    for (Integer id : result) {
                        addedList.add(Long.valueOf(id.intValue()));
                    }
                    UpdateFavoriteTask task = null;
                        // Additions are never written for the smart group, because its members
                        // come from elsewhere. The warning below still appears.
                        if (!mIsSmartGroup) {
                            task = new UpdateFavoriteTask(this);
                        }
                    if (task != null) {
                        GroupDataPack pack = new GroupDataPack();
                        pack.addedList = addedList;
                        pack.removeList = removedList;
                        pack.targetName = mGroupName;
                        // Group titles chosen in the picker; the task expands them into those
                        // groups' members.
                        pack.addedtitleList = data.getStringArrayListExtra("SELECTED_GROUP_TITLE");
                        task.execute(pack);
                    }
                    if (DEBUG) Log.d(TAG, "[ATS][com.htc.contacts][add_contact][complete]");
                }
                showAABWarningDialog();
            } else if (RESULT_REMOVE_MEMBER_PICKED == requestCode) {
                ArrayList<Integer> result = data.getIntegerArrayListExtra("SELECTED_ID");
                mGroupId = getIntent().getLongExtra(GroupPeopleViewFragment.EXTRA_GROUP_ID, 0);
                if (result != null) {
                    mIsDirty = true;
                    for (Integer id : result) {
                        removedList.add(Long.valueOf(id.intValue()));
                    }
                    UpdateFavoriteTask task = new UpdateFavoriteTask(this);
                    GroupDataPack pack = new GroupDataPack();
                    pack.addedList = addedList;
                    pack.removeList = removedList;
                    pack.targetName = mGroupName;
                    task.execute(pack);
                    if (DEBUG) Log.d(TAG, "[ATS][com.htc.contacts][remove_added_contact][complete]");
                }
            } else if (RESULT_EDIT_SMART_GROUP == requestCode) {
                startQueryName();
            } else if (RESULT_REANRRAGE == requestCode) {
                handleReanrrage();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Only for the group named by Constants.AAB_ICE_GROUP_NAME, and only when that feature is
     * supported. The warning repeats until the user ticks the checkbox, which stores false under
     * the preference key through apply.
     */
    private void showAABWarningDialog(){
        if (FeatureUtil.isSupportICEContacts() &&
                Constants.AAB_ICE_GROUP_NAME.equals(mGroupName)) {
            final SharedPreferences sp =
                    ContactsUtils.getDefaultSharedPreferences(getActivity());
            final boolean showWarningMessage = sp.getBoolean(
                    "Show_AAB_Emergency_Warning_Message", true);
            if (showWarningMessage) {
                final int positiveID = R.string.va_ok;
                final int alertTitleID = R.string.title_alert_emergency_contacts_modified;
                new HtcAlertDialog.Builder(getActivity())
                    .setTitle(alertTitleID)
                    .setMessage(R.string.message_alert_emergency_contacts_modified)
                    .setCheckBox(getString(R.string.dont_show_this_again), false, null, true)
                    .setPositiveButton(positiveID, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean mDontShowMeAgain = false;
                            if ((dialog != null) && (dialog instanceof HtcAlertDialog)) {
                                mDontShowMeAgain = ((HtcAlertDialog)dialog).isCheckBoxChecked();
                            }
                            if (DEBUG) Log.v(TAG, "mDontShowMeAgain: " + mDontShowMeAgain);
                            if (mDontShowMeAgain) {
                                SharedPreferences sp =
                                    ContactsUtils.getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor spEditor = sp.edit();
                                spEditor.putBoolean(
                                    "Show_AAB_Emergency_Warning_Message", false);
                                spEditor.apply();
                            }
                        }
                    }).show();
            }
        }
    }

    /**
     * Returns null outside a group carousel, so callers keep the current name because they skip
     * empty titles.
     */
    private String getParentCacheTitle() {
        String title = null;
        if (getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment) {
            GroupLayerCarouselFragment parent = ((GroupLayerCarouselFragment) getParentFragment());
            title = parent != null ? parent.mGroupName : mGroupName;
        }
        return title;
    }

    /**
     * Returns 0 outside a group carousel, which also hides the member removal item there.
     */
    private int getParentCacheCount() {
        int count = 0;
        if (getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment) {
            GroupLayerCarouselFragment parent = ((GroupLayerCarouselFragment) getParentFragment());
            count = parent != null ? parent.mCacheCount : mItemCount;
        }
        return count;
    }

    /**
     * WeakAsyncTask passes the fragment into each step. Before the work it shows a progress
     * dialog, in the background it writes membership changes, and afterwards it broadcasts the
     * change and closes the dialog.
     */
    private static class UpdateFavoriteTask extends WeakAsyncTask<GroupDataPack, Void, Integer, GroupPeopleViewFragment> {
        WeakReference<Dialog> progressDialogRef = null;

        public UpdateFavoriteTask(GroupPeopleViewFragment target) {
            super(target);
        }

        @Override
        protected void onPreExecute(GroupPeopleViewFragment target) {
            super.onPreExecute(target);
            // obtainProgressDialog also dismisses any earlier progress dialog, so only this one
            // remains shown.
            progressDialogRef = target.obtainProgressDialog(target.getText(R.string.va_wait));
            Dialog dialog = progressDialogRef.get();
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        protected Integer doInBackground(GroupPeopleViewFragment target,GroupDataPack... ids) {
            GroupDataPack pack = ids[0];
            ArrayList<Long> addedList = pack.addedList;
            ArrayList<Long> removeList = pack.removeList;
            ArrayList<String> titleList = pack.addedtitleList;
            String targetName = pack.targetName;
            boolean isFavorite = false;
            boolean isSmartGroup = false;
            // A target equal to this long title constant sends the change to
            // GroupEntity.updateFavorite instead of the general group update.
            if (targetName != null && targetName.equals("Favorite_8656150684447252476_6727701920173350445")) {
                isFavorite = true;
            }

            if (targetName != null && targetName.equals("Frequent Contacts")) {
                isSmartGroup = true;
            }

            // Picked groups become their addable members, merged with the picked contacts into a
            // HashSet so duplicates collapse. Groups giving {3, 5} and picked ids {5, 8} produce
            // {3, 5, 8}.
            if (titleList != null && titleList.size()>0) {
                ArrayList<Long> appendIds = ContactsUtils.obtainAddableGroupMembers(
                        target.mAppContext, titleList);
                HashSet<Long> sets = new HashSet<Long>();
                if (appendIds != null && appendIds.size() > 0) {
                    sets.addAll(appendIds);
                }
                if (addedList != null) {
                    for (Long id: addedList) {
                        if (id != null && id > 0) {
                            sets.add(id);
                            Log.v("mysense", "check " + id);
                        }
                    }
                    sets.addAll(addedList);
                }
                ArrayList<Long> newIds = new ArrayList<Long>();
                Iterator<Long> iter = sets.iterator();
                while (iter.hasNext()) {
                    Long id = iter.next();
                    if(id!=null){
                        newIds.add(id);
                        Log.v("mysense", "check all " + id);
                    }
                }

                // The merged list follows HashSet iteration order, not the order in which contacts
                // were picked.
                addedList = newIds;
            }

            // Three write paths: the favorite update, batch removal for the smart group (which
            // ignores the add list), or a general update addressed by the target title, with the
            // read-only flag.
            if (isFavorite) {
                GroupEntity.updateFavorite(target.mAppContext, addedList, removeList);
            } else if (isSmartGroup) {
                ContactsUtils.applyBatchDeleteSmartGroupMember(target.getActivity(), removeList);
            } else {
                GroupEntity.updateGroup(target.mAppContext, addedList, removeList, targetName,
                        targetName, target.mGroupIsReadOnly);
            }
            return 1;
        }

        /**
         * The change is broadcast even if the fragment has left. The dialog is closed only while
         * the fragment is still added.
         */
        @Override
        protected void onPostExecute(GroupPeopleViewFragment target,Integer result) {
            super.onPostExecute(target, result);
            ContactsUtils.broadcastFavoriteChangeIntent(target.mAppContext, target.mGroupName);
            if (target.isAdded()) {
                Dialog dialog = progressDialogRef.get();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Carries one update into the task. addedtitleList stays null for removals, which skips the
     * group expansion step.
     */
    private static class GroupDataPack {
        ArrayList<Long> addedList;
        ArrayList<Long> removeList;
        ArrayList<String> addedtitleList;
        String targetName;
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then deletes groups whose title matches
     * and whose sortorder is non-negative or -5. The broadcast is sent right away, before the
     * delete finishes; onDeleteComplete later closes the dialog and finishes the fragment.
     */
    protected void removeGroups(String title) {
        CharSequence message = getText(R.string.deleteGroup);
        if (mRunningProgress != null && mRunningProgress.isShowing()) {
            mRunningProgress.dismiss();
        }
        mRunningProgress = HtcProgressDialog.show(getActivity(), null, message, true, false);

        String selection = ContactsUtils.getEqualWhereString("title", title);
        selection += " AND ( sortorder >=0 or sortorder = -5 ) ";
        // The whole clause is wrapped in parentheses, so the OR stays inside the title match when
        // the provider combines it with other conditions.
        selection = "(" + selection + ")";
        mQueryHandler.startDelete(DELETE_TOKEN, null, ContactsContract.Groups.CONTENT_URI, selection, null);
        ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, "", title);
    }

    /**
     * Runs the member query without a search filter.
     */
    protected void startQuery() {
        startQuery(null);
    }

    /**
     * Cancels any pending member query so only the latest result reaches the adapter. The group
     * name and then the filter become path segments: name "Friends" with filter "an" gives
     * .../Friends/an. The smart group gets the projection with the "times" column.
     */
    protected void startQuery(String filter) {
        mQueryHandler.cancelOperation(QUERY_TOKEN_LIST);
        Uri queryUri = HtcContactsContract.ContactsGroupMember.ORDERED_GROUP_CONTACT_URI;
        queryUri = queryUri.buildUpon().appendPath(mGroupName).build();
        if (!TextUtils.isEmpty(filter)) {
            queryUri = queryUri.buildUpon().appendPath(filter).build();
        }
        String[] projection = null;
        if(mIsSmartGroup) {
            projection = MemberTimesProjection;
        } else {
            projection = MemberProjection;
        }
        mQueryHandler.startQuery(QUERY_TOKEN_LIST, null, queryUri, projection, null, null, null);
    }

    /**
     * Does nothing for an empty name, because the summary URI needs the name as its last segment.
     */
    private void startQueryName() {
        if(!TextUtils.isEmpty(mGroupName)){
            mQueryHandler.cancelOperation(QUERY_TOKEN_NAME);
            Uri uri = HtcContactsContract.Groups.CONTENT_NAME_SUMMARY_URI;
            uri = uri.buildUpon().appendPath(mGroupName).build();
            mQueryHandler.startQuery(QUERY_TOKEN_NAME, null, uri, null, null, null, null);
        }
    }

    /**
     * The first call creates the adapter and attaches it as the list or grid adapter and as its
     * scroll listener. Later calls swap the cursor, which CursorAdapter.changeCursor also closes.
     * The photo loader is set up again every time.
     */
    public void setAdapter(Cursor cursor) {
        if (mAdapter == null) {
            if (FeatureUtil.supportVzW2016VoLTEUI()) {
                mAdapter = new GroupMemberGridAdapter(getActivity(), cursor,this);
                setListAdapter(mAdapter);
                getListView().setOnScrollListener(mAdapter);
                getListView().setFastScrollEnabled(true);
            } else {
                mAdapter = new GroupMemberGridAdapter(getActivity(), cursor,this);
                setGridAdapter(mAdapter);
                getGridView().setOnScrollListener(mAdapter);
                getGridView().setFastScrollEnabled(false);
            }
        } else {
            mAdapter.changeCursor(cursor);
        }
        mAdapter.configurePhotoLoader();
    }

    /**
     * The dialog is built but not shown; the caller shows it. It can be cancelled by back or by
     * touching outside. Only a weak reference is returned, so the task does not keep the dialog
     * alive, while mRunningProgress lets onStop close it.
     */
    private WeakReference<Dialog> obtainProgressDialog(CharSequence message) {
        if (mRunningProgress != null && mRunningProgress.isShowing()) {
            mRunningProgress.dismiss();
        }

        HtcProgressDialog progress = new HtcProgressDialog(getActivity());
        progress.setMessage(message);
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(true);
        mRunningProgress = progress;

        return new WeakReference<Dialog>((Dialog)progress);
    }

    /**
     * Only marks the list dirty; the new order is loaded on the next tab resume.
     */
    private void handleReanrrage() {
        mIsDirty = true;
    }

    /**
     * The shared static cache outlives this view, so callbacks are detached to keep cached
     * drawables from referring to destroyed views.
     */
    private void clearCallbackOfCacheDrawable() {
        if(mStatusIconCache != null) {
            Collection<Drawable> collection = mStatusIconCache.values();
            for (Drawable d : collection) {
                if (d != null) {
                    d.setCallback(null);
                }
            }
        }
    }

    /**
     * Called by the group carousel parent when group info changes, and marks the list for a full
     * refresh on the next resume.
     */
    @Override
    public void onGroupInfoInit() {
        mIsDirty = true;
    }

    /**
     * A screen taller than it is wide gets 3 columns; otherwise 5, and a square screen counts as
     * landscape. For 1080 by 1920 pixels the grid has 3 columns.
     */
    private void setItemPerRaw() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int ScreenWidth = dm.widthPixels;
        int ScreenHeight = dm.heightPixels;
        if (ScreenHeight > ScreenWidth) {
            mItemPerRow = 3;
        } else {
         mItemPerRow = 5;
        }
        if (mGrid != null) {
            mGrid.setNumColumns(mItemPerRow);
        }
    }

    /**
     * The dialog lists the two rows from AddMemberAdapter, and OnAddedItemClickListener handles
     * the tap.
     */
    private HtcAlertDialog.Builder createAddMemberDialog(Context context) {
        HtcAlertDialog.Builder confirm = new HtcAlertDialog.Builder(context);
        confirm.setAdapter(mAddMemberAdapter, mOnAddedItemClickListener);
        confirm.setTitle(R.string.add_group_member_title);
        return confirm;
    }

    /**
     * Row 0 opens the member picker. Row 1 starts a new-contact intent preset for this group,
     * whose return shows the warning. Any exception from starting it is logged, and nothing else
     * happens.
     */
    private static class OnAddedItemClickListener implements DialogInterface.OnClickListener {
        WeakReference<GroupPeopleViewFragment> mTarget;

        public OnAddedItemClickListener(GroupPeopleViewFragment target) {
            if (target != null) {
                mTarget = new WeakReference<GroupPeopleViewFragment>(target);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mTarget == null) {
                return;
            }

            GroupPeopleViewFragment target = mTarget.get();
            if (target == null) {
                return;
            }
            if (which == 0) {
                target.doAddMemberFromPicker();
            } else if (1 == which){
                Intent newContactintent = GroupEntity.getDefaultGroupTitleIntent(target.mGroupName);
                if (newContactintent != null) {
                    try {
                        target.startActivityForResult(newContactintent, RESULT_ADD_MEMBER_NEW);
                    } catch (Exception e) {
                        Log.v(TAG, "NEW_CONTACT_TO_MEMBER:"+e);
                    }
                }
            }
        }
    }

    /**
     * Subclasses can return false so onActivityCreated and onDestroyView skip registering the
     * context menu.
     */
    protected boolean enableContextMenu() {
        return true;
    }

    /**
     * Always has two rows, 0 for existing contacts and 1 for a new contact. It returns null views
     * when the fragment or activity is gone, and reuses a given convertView as a two-line item.
     */
    private static class AddMemberAdapter extends BaseAdapter {
        WeakReference<GroupPeopleViewFragment> mTarget;

        public AddMemberAdapter(GroupPeopleViewFragment target) {
            if (target != null) {
                mTarget = new WeakReference<GroupPeopleViewFragment>(target);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mTarget == null) {
                return null;
            }
            GroupPeopleViewFragment target = mTarget.get();
            if (target == null) {
                return null;
            }
            Activity activity = target.getActivity();
            if (activity == null) {
                return null;
            }
            HtcListItemBuilder v;
            if (convertView == null) {
                v = new HtcListItemBuilder(activity, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
            } else {
                v = (HtcListItemBuilder) convertView;
            }
            if (position == 0) {
                v.get2LineText().setPrimaryText(R.string.add_group_member_from_exist);
                v.get2LineText().setSecondaryText(null);
            } else if (1 == position){
                v.get2LineText().setPrimaryText(R.string.add_group_member_from_new);
                v.get2LineText().setSecondaryText(null);
            }
            return v;
        }

    }

    // Shows the LED color picker and stores the chosen color
    protected void showPickGroupLEDLightDialog(final String ledlightStr) {
        // Preselects the stored color's index in the customized color table, or index 0 when
        // nothing is stored or nothing matches. Positions in the resource array index the same
        // table, so choosing item 2 writes the code at index 2 and closes the dialog.
        Dialog dialog;
        final String[] ledColorCode = FeatureUtil.getCustomizedLEDColorTable();
        int chosenColor = 0;

        if (ledlightStr != null) {
            for (int i = 0; i < ledColorCode.length; i++) {
                if (ledColorCode[i].equals(ledlightStr)) {
                    chosenColor = i;
                    break;
                }
            }
        } else
            chosenColor = 0;

        HtcAlertDialog.Builder d = new HtcAlertDialog.Builder(getActivity());

        d.setTitle(R.string.notification_flash);
        d.setSingleChoiceItems(R.array.notification_flash_color, chosenColor, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (ledColorCode[which] != null)
                    updateGroupLEDLight(ledColorCode[which]);
                dialog.dismiss();
            }
        });
        d.setNegativeButton( R.string.va_cancel, null);
        dialog = d.show();
        manageDialog(dialog);
    }

    /**
     * A null value is ignored, and an empty value clears the column to NULL. The update matches
     * the group by title, not by id.
     */
    public void updateGroupLEDLight(String ledlightPath) {
        if (ledlightPath != null) {

            Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "groups");
            ContentValues values = new ContentValues();
            if (DEBUG) Log.v(TAG, "update group LED: " + ledlightPath);
            if (TextUtils.isEmpty(ledlightPath)) {
                values.putNull("group_led");
            } else {
                values.put("group_led", ledlightPath);
            }
            String selection = ContactsUtils.getEqualWhereString("title", mGroupName);

            mQueryHandler.startUpdate(UPDATE_TOKEN_GROUP_LED, null, uri, values, selection, null);
        }
    }

    /**
     * The parameter hides the field of the same name. A value of 0 or less does nothing. Only rows
     * with a non-null LED come back, so a group without a stored color gives no row and the dialog
     * opens with index 0.
     */
    private void queryPickedGroupLEDLight(long mGroupId) {
        if (mGroupId > 0) {
            mQueryHandler.cancelOperation(QUERY_TOKEN_PICKED_GROUP_LED);
            String selection;
            Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "group_ext_table");
            selection = "group_id = " + mGroupId + " and group_led is not null";
            mQueryHandler.startQuery(QUERY_TOKEN_PICKED_GROUP_LED, null, uri, null, selection, null, null);
        }
    }
    /**
     * Runs only for the favorite group's title and passes that title as a selection argument. The
     * id it returns is fed into the LED query.
     */
    private void queryFavoriteGroupId() {
        if ( mGroupName != null && "Favorite_8656150684447252476_6727701920173350445".equals(mGroupName)) {
            mQueryHandler.cancelOperation(QUERY_TOKEN_FAVORITE_ID);
            String selection;
            Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "groups");
            String[] projection = {"_id"};
            String fav = "Favorite_8656150684447252476_6727701920173350445";
            selection = "title =? ";
            String[] arg =new String[] {fav};
            mQueryHandler.startQuery(QUERY_TOKEN_FAVORITE_ID, null, uri, projection, selection, arg, null);
        }
    }

    /**
     * Main refresh point. When dirty, it takes the parent's cached title, redraws the title, sets
     * the smart and VoLTE flags from the name, and starts the member query. When clean, it only
     * redraws the title and sets up the photo loader again. In the list layout it also binds
     * presence settings and redraws rows once they sync.
     */
    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();
        if (DEBUG) Log.v(TAG, "onResume: " + mIsDirty);
        setItemPerRaw();
        if (mIsDirty) {
            String title = getParentCacheTitle();
            if (!TextUtils.isEmpty(title)) {
                mGroupName = title;
            }
            int cachecount = getParentCacheCount();
            // The first dirty resume trusts the parent's cached count; later ones also query the
            // summary, because the count may have changed.
            if (cachecount >= 0 && isFirstCreate) {
                initTitle(mGroupName, cachecount);
            } else {
                startQueryName();
                if (cachecount >= 0) {
                    initTitle(mGroupName, cachecount);
                }
            }
            // The smart group always loses syncable actions. Other groups only lose the smart
            // flag, so a syncable flag cleared earlier stays cleared.
            if (mGroupName != null && mGroupName.equals("Frequent Contacts")) {
                mIsSmartGroup = true;
                mIsSyncable = false;
            } else {
                mIsSmartGroup = false;
            }
            // The VoLTE video calling group becomes read-only and non-syncable and also hides
            // rearranging.
            if (FeatureUtil.isVoLTE_VT_enable() && mGroupName != null
                    && mGroupName.equals(Constants.VOLTE_VIDEO_CALL_CONTACTS_GROUP)) {
                isVoLTEVideoCallingGroup = true;
                mIsSyncable = false;
                mGroupIsReadOnly = 1;
            }
            // This query's result clears mIsDirty. isFirstCreate is cleared now so later refreshes
            // query the name.
            startQuery();
            isFirstCreate = false;
        } else {
            initTitle(mGroupName, getParentCacheCount());
            if (mAdapter != null) {
                mAdapter.configurePhotoLoader();
            }
        }
        // The callback may run after the fragment leaves, so it checks that the activity is alive
        // before redrawing rows.
        if (FeatureUtil.supportVzW2016VoLTEUI()) {
            SipPresenceServiceSettings.bindAndSyncSettings(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing() && mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Sets back the global photo loader settings that configurePhotoLoader changed, so other
     * screens get the defaults.
     */
    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();
        ContactPhotoManagerUtil.setShowDefaultWhenFling(true);
        ContactPhotoManagerUtil.setFadeInAnimation(false);
    }

    private void launchEnhanceScreen() {}

    @Override
    protected boolean isMenuFooterEnable() {
        return true;
    }

    /**
     * Rebuilt on every call: search first, then add. The add button is also kept in a field so
     * updateAddFooter can enable or disable it.
     */
    private ArrayList<HtcFooterButton> mFooterButtons = new ArrayList<HtcFooterButton>(1);
    @Override
    public ArrayList<HtcFooterButton> getFooterButtons() {
        Activity activity = getActivity();
        if (activity != null) {
            if (mFooterButtons.size() > 0) {
                mFooterButtons.clear();
            }

            mAddGroupMemberFooter = new HtcFooterButton(activity);
            mAddGroupMemberFooter.setOnClickListener(mAddGroupListener);
            mAddGroupMemberFooter.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_member_to_group));
            mAddGroupMemberFooter.setText(R.string.htccontacts_footer_add);
            mAddGroupMemberFooter.setImageResource(ResourcesUtils.ButtonIcon.getFooterButtonAddIcon());
            HtcFooterButton searchFooter = new HtcFooterButton(activity);
            searchFooter.setOnClickListener(mSearchContactListener);
            searchFooter.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_search_member));
            searchFooter.setText(R.string.htccontacts_footer_search);
            searchFooter.setImageResource(ResourcesUtils.ButtonIcon.getFooterButtonSearchIcon());
            mFooterButtons.add(searchFooter);
            mFooterButtons.add(mAddGroupMemberFooter);
        }
        return mFooterButtons;
    }

    /**
     * Builds the footer's more button from the stored options menu while an activity is attached.
     */
    @Override
    public HtcFooterButton getMenuButton() {
        Activity activity = getActivity();
        return activity == null ? null : getMoreFooterButtonByMenu(activity);
    }

    private  HtcFooterButton mAddGroupMemberFooter;

    /**
     * Uses its own Handler, so changes arrive on the thread that created it. It passes each change
     * to the adapter's onContentChanged, which marks the fragment dirty and queries again.
     */
    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (mAdapter != null) {
                mAdapter.onContentChanged();
            }
        }
    }

    /**
     * Only when the action bar can be hidden. The footer add button is enabled only while
     * GroupsUtils.isEnableAddMemeber accepts the current member count, counting 0 when there is no
     * cursor, and the footer is redrawn to show the new state.
     */
    private void updateAddFooter() {
        if (isActionBarHideIfSupport() && mAddGroupMemberFooter != null) {
            if(GroupsUtils.isEnableAddMemeber(mGroupName, mCursor!=null ? mCursor.getCount() : 0)){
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
     * Highlight styles for search matches, created once per view in onActivityCreated, before any
     * filtered name is drawn.
     */
    private int BACKGROUND_SPAN_COLOR;
    protected BackgroundColorSpan BACKGROUND_SPAN;
    private int FOREGROUND_SPAN_COLOR;
    protected ForegroundColorSpan FOREGROUND_SPAN;
    /**
     * The background takes the theme's text selection color; the foreground takes a fixed
     * highlight color resource.
     */
    private void initSpanColor() {
        final Resources res = getResources();
        BACKGROUND_SPAN_COLOR =
            ResourcesUtils.getThemeColor(getActivity(), ResourcesUtils.peopleThemeInfo.getTextSelectionThemeColor());
        BACKGROUND_SPAN = new BackgroundColorSpan(BACKGROUND_SPAN_COLOR);
        FOREGROUND_SPAN_COLOR = res.getColor(R.color.contacts_highlight_color_black);
        FOREGROUND_SPAN = new ForegroundColorSpan(FOREGROUND_SPAN_COLOR);
    }

    /**
     * Empty text comes back unchanged. Otherwise the matches of mFilterString are marked with both
     * spans.
     */
    protected CharSequence obtainMarkSearchKeyString(String text) {
        CharSequence markStr = text;
        if (!TextUtils.isEmpty(text)) {
            markStr = ContactsUtils.generateMarkedCharSequence(text, mFilterString,
                    BACKGROUND_SPAN, FOREGROUND_SPAN);
        }
        return markStr;
    }

    /**
     * A change in the frequency setting marks the fragment dirty, so the smart group list is
     * queried again on the next resume.
     */
    private static class FrequencyConfigObserver extends FrequencyObserver<GroupPeopleViewFragment> {

        public FrequencyConfigObserver(GroupPeopleViewFragment f) {
            super(f);
        }

        @Override
        public void onFrequencyConfigChanged(GroupPeopleViewFragment f) {
            f.mIsDirty = true;
        }
    }

    /**
     * Lets the browse carousel parent set one over-scroll mode on both the list and the grid,
     * whichever exist. It holds the fragment weakly, so a stale registration does nothing.
     */
    public static class ListViewOverScrollMode implements BaseListFragment.ListViewOverScrollModeInterface {
        WeakReference<GroupPeopleViewFragment> mTarget;
        // change grid view over scroll mode according to scroll layer
        public ListViewOverScrollMode(GroupPeopleViewFragment target) {
            mTarget = new WeakReference<GroupPeopleViewFragment>(target);
        }

        @Override
        public void setOverScrollMode(int overScrollMode) {
            GroupPeopleViewFragment target = mTarget.get();
            if (target != null) {
                if (target.mList!= null) {
                    target.mList.setOverScrollMode(overScrollMode);
                }
                if (target.mGrid != null) {
                    target.mGrid.setOverScrollMode(overScrollMode);
                }
            }
        }

    }
}
