/*
 * Shows the actions for one contact group (send a text message, send email, start a group chat)
 * and keeps the group's title, member count and member ids up to date inside a parent
 * GroupLayerCarouselFragment. When mIsDirty is set, onTabChangedResume starts two
 * AsyncQueryHandler queries. The summary query fills in the title, count, system id and syncable
 * flag. The member query fills mMemberIdList and copies it into the parent's cache. A content
 * observer and a frequency observer only set mIsDirty, and re-query at once when the fragment is
 * in the foreground. Tapping an action posts a builder runnable to a background HandlerThread,
 * which reads addresses from the contacts provider and posts back to the main handler. The main
 * thread then dismisses the progress dialog and either starts the send or opens a hint activity
 * listing members with no address. mAddressList, mNoAddressMemberIdList and mLaunchKey are shared
 * between these threads and the hint activity's result.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.group.FrequencyObservable;
import com.htc.contacts.group.FrequencyObserver;
import com.htc.contacts.group.GroupEditActivity;
import com.htc.contacts.group.SendGroupMessageHint;
import com.htc.contacts.group.SmartGroupConfigurationActivity;
import com.htc.contacts.model.FragmentInitialInterface;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.GroupsUtils;
import com.htc.contacts.util.MessageUtil;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.title.DetailActionBar;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;
import com.brasavik.rcs.service.api.client.capability.Capabilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Registers itself with a parent GroupLayerCarouselFragment as a GroupDetailLayerObserver in
 * onActivityCreated and unregisters in onDestroyView. The refresh work is done in
 * onTabChangedResume and onTabChangedPause, which override base-class tab callbacks, not in
 * onResume or onPause.
 */
public class GroupDetailViewFragment extends BaseListFragment implements
        GroupLayerCarouselFragment.GroupDetailLayerObserver, FragmentInitialInterface {

    private static final String TAG = "GroupDetailViewFragment";
    public static final String EXTRA_PICKED_MEMBER_LIST = "picked_list";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Request code for SendGroupMessageHint; onActivityResult uses it to resume the send named by
     * mLaunchKey.
     */
    private final int ACTIVITY_HINT_LAUNCH = 1;

    protected ContentResolver mResolver;
    protected QueryHandler mQueryHandler;
    protected HtcListView mListView;
    protected ArrayAdapter<GroupDetailActionItem> mArrayAdapter;
    private FrequencyConfigObserver mFrequencyConfigObserver;
    /**
     * Each address builder rebuilds this list: it starts with every member id and drops each
     * contact for which an address is found, so what remains is handed to the hint activity.
     */
    private ArrayList<Integer> mNoAddressMemberIdList = new ArrayList<Integer>(); // list of ids which don't have address
    /**
     * Filled on the main thread by the QUERY_TOKEN_MEMBER result and read by the builders on
     * myQueryThread; only positive ids are kept.
     */
    private ArrayList<Integer> mMemberIdList = new ArrayList<Integer>(); // list of ids of all group members
    private String[] mNumberList;
    /**
     * Result of the last address build, written on myQueryThread and read on the main thread by
     * sendMessage and sendMail. It is semicolon-joined for both messages and email, and null when
     * the email build finds nothing.
     */
    private String mAddressList;
    /**
     * Holds "message" or "mail" while the hint activity is open and is null otherwise;
     * onSaveInstanceState saves the send state only when it is set.
     */
    private String mLaunchKey;
    protected long mGroupId;
    protected String mGroupName;
    protected String mGroupSyncId;
    private String mGroupSystemId;
    /**
     * A value of 1 marks a read-only group, which the system-group check treats as a system group;
     * it is forced to 1 for the VoLTE video calling group.
     */
    protected int mGroupIsReadOnly;
    private Bitmap mGroupPhotoBitmap;
    /**
     * Shown by removeGroups and dismissed in QueryHandler.onDeleteComplete.
     */
    HtcProgressDialog mRunningProgress;

    protected final int REQUEST_EDIT_GROUP = 100;

    /**
     * Started in onActivityCreated, and its looper is quit in onDestroyView; the address builders
     * run here so that provider queries stay off the main thread.
     */
    HandlerThread myQueryThread = new HandlerThread("myQueryThread");

    /**
     * Posts to myQueryThread. Every runnable is tagged with mQueryToken, so a new tap can remove
     * any build still pending before it posts its own.
     */
    Handler mMyActionHandler;
    /**
     * Bound to the looper of the thread that constructs the fragment. Background builders post UI
     * work here, and GroupContentObserver receives onChange through it.
     */
    Handler mHandler = new Handler();

    private Object mQueryToken = new Object();
    /**
     * Checked by the main-thread re-action runnables so that no toast or send starts after
     * onTabChangedPause.
     */
    private volatile boolean bIsPause; // set while the tab is paused

    // for query data
    protected static final int QUERY_TOKEN = 0;
    /**
     * These tokens let QueryHandler tell the summary, member and delete results apart, and let
     * cancelOperation drop a pending request of one kind.
     */
    protected static final int QUERY_GET_NOADDRESS_TOKEN = 1;
    protected static final int QUERY_TOKEN_MEMBER = 2;
    protected static final int DELETE_TOKEN = 3;
    /**
     * Request code used when launching SmartGroupConfigurationActivity.
     */
    protected static final int RESULT_EDIT_SMART_GROUP = 9999;
    // Flag for group info changed check
    private boolean mIsDirty = true;

    /**
     * Provider paths under the contacts authority; getGroupEmailList queries the email path with a
     * CONTACT_ID IN clause.
     */
    public static final Uri CONTENT_PHONE_URI = Uri.withAppendedPath(
            ContactsContract.AUTHORITY_URI, "data/phones");
    public static final Uri CONTENT_EMAIL_URI = Uri.withAppendedPath(
            ContactsContract.AUTHORITY_URI, "data/emails");

    /**
     * Registered on the whole contacts authority with descendants, so any contacts change marks
     * this group dirty.
     */
    ContentObserver mGroupContentObserver = null;

    private static final int COMMON_MENU_BASE = 2557;
    /**
     * Menu ids 2558, 2559 and 2560, matched in onOptionsItemSelected and onPrepareOptionsMenu.
     */
    public static final int MENU_EDIT_GROUP = COMMON_MENU_BASE + 1;
    static final int MENU_DELETE_GROUP = COMMON_MENU_BASE + 2;
    public static final int MENU_EDIT_SMART_GROUP = COMMON_MENU_BASE + 3;

    /**
     * Maximum number of member ids placed in one IN clause by getGroupEmailList; 1,700 members
     * give three queries of 800, 800 and 100 ids.
     */
    private final int MAX_DEPTH = 800;

    /**
     * The SharedPreferences file name and the Bundle keys that setMaxMRData uses to store the
     * recipient limits read from the customization provider.
     */
    public static final String CUSTOMIZATION_SHARE_PREFERENCE_NAME = "com.htc.contacts.customizationBySIM";
    public static final String CUSTOMER_ITEM_MMS_MRN = "MMS_Max_Recipient_Number";
    public static final String CUSTOMER_ITEM_SMS_MRN = "SMS_Max_Recipient_Number";
    private static final String ACTION_CUSTOMIZATION = "com.htc.intent.action.CUSTOMIZATION_CHANGE";
    private static final int DIALOG_PROGRESS = 1; // For dialog

    /**
     * Adapter positions of the actions, set by setupActionList in the order they are added. A
     * value of -1 means the action is absent, so no click position ever matches it.
     */
    private int INDEX_ITEM_SEND_MESSAGE = -1;
    private int INDEX_ITEM_SEND_EMAIL = -1;
    private int INDEX_ITEM_SHARE_FILE_TO_RCSE = -1;

    /**
     * True when the summary row's is_attribute_set is 0; the delete menu item needs it to be true.
     */
    boolean mIsSyncable = false;
    /**
     * Set in onTabChangedResume from the group name; it chooses between the edit and
     * edit-smart-group menu items and enables the frequency observer.
     */
    boolean mIsSmartGroup = false;
    /**
     * Taken from the summary query or the parent cache; it is compared with the SMS recipient
     * limit before a message list is built.
     */
    private int mMemberCount = 0;

    /**
     * Chat numbers, replaced on myQueryThread and read on the main thread by
     * mReActionShareGroupFileRunnable.
     */
    private ArrayList<String> pickedContacts = new ArrayList<String>();

    /**
     * Set only in onTabChangedResume when VoLTE video calling is enabled and the name matches the
     * constant group; it hides the edit item.
     */
    private boolean isVoLTEVideoCallingGroup = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the returned view takes no layout parameters from
        // container.
        return inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = getListView();
        resolveIntent();

        // The adapter must exist before setupActionList runs, because that method adds into it and
        // records each action's position.
        mArrayAdapter = new GroupDetailActionAdapter(mAppContext, -1);
        setupActionList();
        setListAdapter(mArrayAdapter);

        mResolver = getActivity().getContentResolver();
        // QueryHandler uses the host activity's resolver and holds the fragment only weakly.
        mQueryHandler = new QueryHandler(this);
        // The thread is started before its looper is fetched; HandlerThread.getLooper waits until
        // the looper is ready.
        if (myQueryThread.getState() != Thread.State.NEW) {
            myQueryThread = new HandlerThread("myQueryThread");
        }
        myQueryThread.start();
        mMyActionHandler = new Handler(myQueryThread.getLooper());
        mGroupContentObserver = new GroupContentObserver(this);
        // Passing true also matches descendant URIs, so a change anywhere under the contacts
        // authority reaches GroupContentObserver.
        mResolver.registerContentObserver(ContactsContract.AUTHORITY_URI, true, mGroupContentObserver);
        if (getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment) {
            ((GroupLayerCarouselFragment) getParentFragment()).registerContactDetailLayerObserver(this);
        }

        // Restoring brings back the state of a pending hint-activity send, so an OK result can
        // still complete it.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Reads the values onSaveInstanceState stores. A missing or empty saved list leaves the
     * current list untouched rather than clearing it.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mLaunchKey = savedInstanceState.getString("launchkey");
        mAddressList = savedInstanceState.getString("addresslist");

        ArrayList<Integer> tempList = savedInstanceState.getIntegerArrayList("noaddressMemberlist");

        if (tempList != null && tempList.size() != 0 && mNoAddressMemberIdList != null) {
            mNoAddressMemberIdList.clear();
            mNoAddressMemberIdList.addAll(tempList);
        }

        tempList = savedInstanceState.getIntegerArrayList("memberIdList");
        if (tempList != null && tempList.size() != 0 && mMemberIdList != null) {
            mMemberIdList.clear();
            mMemberIdList.addAll(tempList);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved unless a hint activity is pending; when it returns OK, sendMessage or
        // sendMail reads the restored mAddressList.
        if (mLaunchKey != null) {
            outState.putString("launchkey", mLaunchKey);
            outState.putString("addresslist", mAddressList);
            outState.putIntegerArrayList("noaddressMemberlist", mNoAddressMemberIdList);
            outState.putIntegerArrayList("memberIdList", mMemberIdList);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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
        // Quitting the looper ends myQueryThread and discards any address build still queued on
        // it.
        if (myQueryThread != null && myQueryThread.isAlive()) {
            Looper myQueryThreadLooper = myQueryThread.getLooper();
            myQueryThreadLooper.quit();
        }

        if (mGroupPhotoBitmap != null && !mGroupPhotoBitmap.isRecycled()) {
            mGroupPhotoBitmap.recycle();
        }
        // Removing both observers stops callbacks that would set mIsDirty or start queries after
        // the view is gone.
        mResolver.unregisterContentObserver(mGroupContentObserver);
        mGroupContentObserver = null;
        unregisterFrequencyObserver();
        if (getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment) {
            ((GroupLayerCarouselFragment) getParentFragment()).unregisterContactDetailLayerObserver(this);
        }
        super.onDestroyView();
    }

    /**
     * Builds an indeterminate progress dialog that cannot be canceled and hands it to
     * manageDialog; the builders later dismiss it through mClearDialogRunnable and
     * cleanManagedDialog. With no host activity the method returns without showing anything.
     */
    protected void showCreateDialog(int id) {
        HtcProgressDialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
                Activity owner = getActivity();
                if (owner != null) {
                    dialog = new HtcProgressDialog(owner);
                    dialog.setTitle(R.string.msg_progress_dialog_title_loading);
                    dialog.setMessage(getString(R.string.va_wait));
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    return;
                }
                break;
            default:
                break;
        }
        manageDialog(dialog);
    }

    /**
     * Adds one action item per supported feature and stores the running index in the matching
     * INDEX_ITEM field, so click positions line up with the order of adding. Example: with message
     * and group chat supported but email not, INDEX_ITEM_SEND_MESSAGE is 0,
     * INDEX_ITEM_SHARE_FILE_TO_RCSE is 1 and INDEX_ITEM_SEND_EMAIL stays -1.
     */
    protected void setupActionList() {
        int index = 0;

        if (ContactsUtils.isSupportComposeMessage(mAppContext)) {

            mArrayAdapter.add(new GroupDetailActionItem(
                    ResourcesUtils.ActionIcon.getActionSMSIcon(),
                    R.string.GroupSendTextMsgLabel));
            INDEX_ITEM_SEND_MESSAGE = index;
            ++index;
        }

        if (ContactsUtils.isSupportSendEmail(mAppContext)) {
            mArrayAdapter.add(new GroupDetailActionItem(
                    ResourcesUtils.ActionIcon.getActionEmailIcon(),
                    R.string.GroupSendMailLabel));
            INDEX_ITEM_SEND_EMAIL = index;
            ++index;
        }

        // Group chat needs the RCS service running, group-chat support and the hide flag off;
        // RCSeUtils.isHFRCS only chooses which label is shown.
        if (RCSeUtils.getRCSServiceStatus() &&
                RCSeUtils.isSupportGroupChat(mAppContext) && !FeatureUtil.hideGroupChatFromRCS()) {
            if (RCSeUtils.isHFRCS()) {
                mArrayAdapter.add(new GroupDetailActionItem(
                        ResourcesUtils.IndicatorIcon.getRcsChatIcon(),
                        R.string.GroupChatRcsLabel));
            } else {
                // Non-branding device
                mArrayAdapter.add(new GroupDetailActionItem(
                        ResourcesUtils.IndicatorIcon.getRcsChatIcon(),
                        R.string.GroupChatRcsLabel_NonBranding));
            }
            INDEX_ITEM_SHARE_FILE_TO_RCSE = index;
            ++index;
        }
    }

    /**
     * Reads the fragment arguments, not an Intent. Missing keys leave the id at 0, the name at
     * null and the read-only flag at 0.
     */
    protected void resolveIntent() {
        Bundle args = getArguments();
        if (args != null) {
            mGroupId = args.getLong("GROUP_ID", 0);
            mGroupName = args.getString("GROUP_NAME");
            mGroupIsReadOnly = args.getInt("group_is_read_only", 0);
        }
    }

    /**
     * Returns the parent carousel's mGroupName, which onActivityResult also updates, or null when
     * the parent is not a GroupLayerCarouselFragment. Callers use it to pick up a rename before
     * querying by name.
     */
    private String getParentCacheTitle() {
        if (getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment) {
            GroupLayerCarouselFragment parent = (GroupLayerCarouselFragment) getParentFragment();
            if (parent != null) {
                return parent.mGroupName;
            }
        }
        return null;
    }

    /**
     * Queries the name summary URI with the group name as its last path segment, and the
     * QUERY_TOKEN result fills in the title. With an empty name no query starts, but an earlier
     * pending one is still canceled.
     */
    protected void startQuery() {
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        Uri groupUri = HtcContactsContract.Groups.CONTENT_NAME_SUMMARY_URI;
        if (!TextUtils.isEmpty(mGroupName)) {
            groupUri = groupUri.buildUpon().appendPath(mGroupName).build();
            mQueryHandler.startQuery(QUERY_TOKEN, null,
                    groupUri, null, null, null, null);
        }
    }

    protected void startQueryMember() {
        mQueryHandler.cancelOperation(QUERY_TOKEN_MEMBER);

        // Builds contacts/group_with_favorite/<group name>; the QUERY_TOKEN_MEMBER result fills
        // mMemberIdList from the _id column.
        Uri groupUri = ContactsContract.Contacts.CONTENT_URI.buildUpon().appendPath("group_with_favorite").build();
        groupUri = groupUri.buildUpon().appendPath(mGroupName).build();
        mQueryHandler.startQuery(QUERY_TOKEN_MEMBER, null, groupUri, null, null, null, null);
    }

    /**
     * True for a null name, a name GroupsUtils treats as a default group, or a read-only group;
     * the delete item is never shown for such groups.
     */
    private boolean isHTCSystemGroup() {
        if (mGroupName == null
                || GroupsUtils.isDefaultGroupName(mGroupName, mGroupIsReadOnly)
                || 1 == mGroupIsReadOnly) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // All three items are always added, and onPrepareOptionsMenu decides which ones are
        // visible.
        menu.add(0, MENU_EDIT_GROUP, 0, R.string.GroupMenuEditGroup);
        menu.add(0, MENU_DELETE_GROUP, 0, R.string.GroupMenuDeleteGroup);
        menu.add(0, MENU_EDIT_SMART_GROUP, 0, R.string.GroupMenuEditSmartGroup);

        if (FeatureUtil.isSupportActionBarHide() && FragmentInitialInterface.class.isInstance(this)) {
            mOptionMenus = menu;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem deleteTtem = menu.findItem(MENU_DELETE_GROUP);
        if (deleteTtem != null) {
            // Delete is shown only for a group with no system id, that is not a system group and
            // that is syncable. mIsSyncable starts false, so delete stays hidden until the summary
            // result arrives.
            deleteTtem.setVisible(mGroupSystemId == null && !isHTCSystemGroup() && mIsSyncable);
        }
        MenuItem editsmartItem = menu.findItem(MENU_EDIT_SMART_GROUP);
        MenuItem editItem = menu.findItem(MENU_EDIT_GROUP);
        // Edit and edit-smart-group are shown one at a time, chosen by mIsSmartGroup; the VoLTE
        // video calling group also hides edit.
        if (editsmartItem != null) {
            editsmartItem.setVisible(mIsSmartGroup);
            if (editItem != null) {
                editItem.setVisible(mIsSmartGroup ? false : true);
            }
        }
        if (isVoLTEVideoCallingGroup) {
            editItem.setVisible(false);
        }
        setMoreButtonsToFooter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the three group items and hands every other item to the base class.
        boolean ret = true;

        switch (item.getItemId()) {
            case MENU_EDIT_GROUP: {
                Log.i("ANALYTIC_HtcContacts", "[GroupDetailView]Edit group");
                doOpenGroup(mGroupId, mGroupName, mGroupIsReadOnly);
            }
                break;
            case MENU_DELETE_GROUP: {
                Log.i("ANALYTIC_HtcContacts", "[GroupDetailView]Delete group");
                doDeleteGroup(mGroupId, mGroupName);
            }
                break;

            case MENU_EDIT_SMART_GROUP: {
                Log.i("ANALYTIC_HtcContacts", "[GroupDetailView]Edit smart group");
                launchSmartGroup();
            }
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    // Updates the group name after editing and resumes a pending send action
    // after the hint activity returns.
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // A rename reported by GroupEditActivity in the title extra updates both this fragment's
        // and the parent's mGroupName and sets mIsDirty, so the next tab resume queries by the new
        // name. An unchanged or missing title leaves everything as it was.
        if (REQUEST_EDIT_GROUP == requestCode) {
            final Activity activity = getActivity();
            // If edit group finish with success, refresh the title.
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    String groupName = data.getStringExtra("title");
                    if ((null != groupName) && !groupName.equals(mGroupName)) {
                        // Group name was changed.

                        // Set as need update info.
                        mIsDirty = true;

                        Fragment fragment = getParentFragment();
                        mGroupName = groupName;
                        if (fragment != null && fragment instanceof GroupLayerCarouselFragment) {
                            ((GroupLayerCarouselFragment) fragment).mGroupName = groupName;
                        }

                    }
                }
            }
        }

        // An OK result from the hint activity continues the send named by mLaunchKey, using the
        // mAddressList built before the hint opened. Any other result drops the send, and
        // mLaunchKey is cleared either way.
        if (requestCode == ACTIVITY_HINT_LAUNCH) {
            final Activity activity = getActivity();
            if (resultCode == Activity.RESULT_OK && mLaunchKey != null) {

                if (mLaunchKey.equals("message")) {
                    sendMessage();
                } else if (mLaunchKey.equals("mail")) {
                    sendMail();
                }
            }
            mLaunchKey = null;
        }
    }

    /**
     * Opens GroupEditActivity in edit mode with the id, name and read-only flag as extras; the
     * result returns under REQUEST_EDIT_GROUP.
     */
    protected void doOpenGroup(long groupId, String groupName, int groupIsReadOnly) {
        // Open existing group.
        Intent intent = new Intent().setClassName(mAppContext,
                GroupEditActivity.class.getName());
        intent.setAction(Intent.ACTION_EDIT);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("GROUP_NAME", groupName);
        intent.putExtra("group_is_read_only", groupIsReadOnly);
        startActivityForResult(intent, REQUEST_EDIT_GROUP);
    }

    // open group edit ui to add a new group
    protected void doOpenGroup() {
        // Uses the same request code as editing, so onActivityResult handles a new group's result
        // through the same rename branch.
        Intent intent = new Intent().setClassName(mAppContext, GroupEditActivity.class.getName());
        intent.setAction(Intent.ACTION_INSERT);
        startActivityForResult(intent, REQUEST_EDIT_GROUP);
    }

    /**
     * Asks for confirmation. On yes, removeGroups deletes using the current mGroupName and
     * finishSelf runs straight away, and onDeleteComplete later dismisses the progress dialog and
     * sets the result.
     */
    protected void doDeleteGroup(long groupId, String groupName) {
        new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.GroupRemoveDialogTitle)
                .setMessage(R.string.GroupRemoveDialogText)
                .setPositiveButton(R.string.va_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int whichButton) {
                                removeGroups(mGroupName);
                                finishSelf();
                            }
                        })
                .setNegativeButton(R.string.va_no, null)
                .show();
    }

    /**
     * Deletes the group rows matched by a title condition built from groupName and wrapped in
     * parentheses. The favorite-change broadcast goes out at once, without waiting for the
     * asynchronous delete.
     */
    protected void removeGroups(String groupName) {
        CharSequence message = getText(R.string.deleteGroup);
        // Indeterminate dialog that cannot be canceled; QueryHandler.onDeleteComplete dismisses it
        // when the DELETE_TOKEN result arrives.
        mRunningProgress = HtcProgressDialog.show(getActivity(), null, message, true, false);
        String where = ContactsUtils.getEqualWhereString("title", groupName);
        where = "(" + where + ")";
        mQueryHandler.startDelete(DELETE_TOKEN, null,
                ContactsContract.Groups.CONTENT_URI, where, null);

        ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, "", groupName);
    }

    /**
     * For each action, removes any pending build tagged with mQueryToken, shows the progress
     * dialog, then posts that action's builder to myQueryThread to run at once. Positions are
     * compared with the indices from setupActionList, and -1 never matches.
     */
    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        if (position == INDEX_ITEM_SEND_MESSAGE) { // Send message item clicked
            //call function to get addressList and launch hint activity
            mMyActionHandler.removeCallbacksAndMessages(mQueryToken);
            showCreateDialog(DIALOG_PROGRESS);
            mMyActionHandler.postAtTime(mGetGroupPrimaryNumbersRunnable, mQueryToken, SystemClock.uptimeMillis());
        } else if (position == INDEX_ITEM_SEND_EMAIL) { // Send email item clicked
            mMyActionHandler.removeCallbacksAndMessages(mQueryToken);
            showCreateDialog(DIALOG_PROGRESS);
            mMyActionHandler.postAtTime(mGetGroupPrimaryMailRunnable, mQueryToken, SystemClock.uptimeMillis());
        } else if (position == INDEX_ITEM_SHARE_FILE_TO_RCSE) { // Share file to rcse item clicked
            mMyActionHandler.removeCallbacksAndMessages(mQueryToken);
            showCreateDialog(DIALOG_PROGRESS);
            mMyActionHandler.postAtTime(mGetGroupPrimaryShareNumbersRunnable, mQueryToken, SystemClock.uptimeMillis());
        }
    }

    /**
     * Passes the ids of members without an address as namelist and the send kind as caller;
     * onActivityResult continues the send on OK.
     */
    private void launchHintActivity(String key, ArrayList<Integer> list) {
        Intent intent = new Intent();
        intent.setClass(mAppContext, SendGroupMessageHint.class);
        intent.putExtra("caller", key);
        intent.putExtra("namelist", list);
        startActivityForResult(intent, ACTIVITY_HINT_LAUNCH);
    }

    /**
     * Posted to mHandler by the builders so that the managed dialog is dismissed on the main
     * thread.
     */
    private Runnable mClearDialogRunnable = new Runnable() {
        @Override
        public void run() {
            cleanManagedDialog();
        }
    };

    /**
     * Sends the semicolon-joined mAddressList. When the ContactsUtils messaging check passes, the
     * list goes to a fixed compose activity as the address extra; otherwise it goes in an smsto:
     * URI for ACTION_SENDTO. A null list does nothing, an empty one shows a toast, and a failed
     * start is only logged.
     */
    private void sendMessage() {
        if (mAddressList != null) {
            String numberList = mAddressList;
            if (numberList != null && numberList.length() != 0) {
                try {
                    Intent intent = new Intent();
                    if (ContactsUtils.isHtcMessageExistAndEnable(mAppContext)) {
                        intent.setClassName("com.htc.sense.mms",
                                "com.htc.sense.mms.ui.ComposeMessageActivity");

                        intent.putExtra("address", numberList);

                    } else {
                        intent.setAction(Intent.ACTION_SENDTO);
                        // Uri.fromParts encodes the whole list as the scheme-specific part, so the
                        // semicolons stay inside one smsto: URI.
                        intent.setData(Uri.fromParts("smsto", numberList, null));
                    }
                    startActivity(intent);

                } catch (Exception e) {
                    if (DEBUG) Log.w(TAG, "e: " + e);
                }
            } else {
                if (DEBUG) Log.i(TAG, "onListItemClick, sendGroupMsg - empty number list");
                Toast.makeText(getActivity(), R.string.cannotSendGroupTxtMsgs, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a single mailto: URI from the semicolon-joined mAddressList; the empty Bundle adds no
     * extras. A null list does nothing and an empty one shows a toast.
     */
    private void sendMail() {
        if (mAddressList != null) {
            String mailList = mAddressList;
            if ((mailList == null) || (mailList.length() == 0)) {
                if (DEBUG) Log.i(TAG, "onListItemClick, sendGroupEmail - empty number list");
                Toast.makeText(getActivity(), R.string.connotSendGroupEmails, Toast.LENGTH_SHORT)
                        .show();

            } else {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailList));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Runs on the main thread after mGetGroupPrimaryShareNumbersRunnable. It passes the picked
     * numbers under EXTRA_PICKED_MEMBER_LIST either to a named chat setup activity or as an
     * ACTION_VIEW with the im-session MIME type, chosen by RCSeUtils.isHFRCS. With no numbers it
     * shows a toast unless the tab is paused.
     */
    Runnable mReActionShareGroupFileRunnable = new Runnable() {
        @Override
        public void run() {
            if (pickedContacts != null && pickedContacts.size() > 0) {
                try {
                    Intent intent = new Intent();
                    if (RCSeUtils.isHFRCS()) {
                        intent.setClassName("com.htc.rcschat",
                                "com.htc.rcschat.app.SetupChatActivity");
                    } else {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setType("vnd.android.cursor.item/com.htc.rcs.capability.im-session");
                    }
                    intent.putStringArrayListExtra(EXTRA_PICKED_MEMBER_LIST,
                            pickedContacts);
                    startActivity(intent);
                } catch (Exception e) {
                    if (DEBUG)
                        Log.v(TAG, "fail to start group chat intent.");
                }
            } else {
                if (!bIsPause) {
                    if (RCSeUtils.isHFRCS()) {
                        Toast.makeText(getActivity(),
                                R.string.cannotShareGroupFiles,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Non-branding device
                        Toast.makeText(getActivity(),
                                R.string.cannotShareGroupFiles_NonBranding,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Main-thread step after the message address build. If some members have no address, it opens
     * the hint activity with key message first; otherwise it sends at once unless the tab is
     * paused. An empty list shows a toast instead.
     */
    Runnable mReActionSendGroupMessageRunnable = new Runnable() {

        @Override
        public void run() {
            if (mAddressList != null && mAddressList.length() > 0) {

                if (mNoAddressMemberIdList.size() > 0) {
                    mLaunchKey = "message";
                    launchHintActivity(mLaunchKey, mNoAddressMemberIdList);
                } else {
                    if (!bIsPause) {
                        sendMessage();
                    }
                }

            } else {
                if (!bIsPause) {
                    Toast.makeText(getActivity(), R.string.cannotSendGroupTxtMsgs, Toast.LENGTH_SHORT).show();
                }

            }

        }

    };

    /**
     * Runs on myQueryThread. It builds the chat numbers, then posts the dialog dismissal and the
     * chat launch to the main handler in that order, so the dialog closes before the intent
     * starts.
     */
    Runnable mGetGroupPrimaryShareNumbersRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                pickedContacts = getGroupShareNumberList(false);
                mHandler.post(mClearDialogRunnable);
                mHandler.post(mReActionShareGroupFileRunnable);
            } catch (QueryException e) {
            }
        }

    };

    /**
     * Runs on myQueryThread. It refreshes the recipient limits from the customization provider,
     * then compares mMemberCount with MessageUtil's SMS limit. Example: with a limit of 20, 25
     * members show the limit toast and build nothing, while 20 members go on to build the list.
     */
    Runnable mGetGroupPrimaryNumbersRunnable = new Runnable() {

        @Override
        public void run() {
            try { // get the MRN of SMS
                Bundle bundleData = readDatafromCustomizeDB();
                if (bundleData != null) {
                    setMaxMRData(bundleData);
                }
                int maxSMS = MessageUtil
                        .getMaxSMSRecipientNumber(getActivity());

                // The check uses the member count, not the number of addresses found, so a group
                // over the limit is refused even if fewer members have numbers.
                if (mMemberCount > maxSMS) { // check the max MRN
                    // send hint if it is
                    // over limit
                    String maxMMSMsg = getString(R.string.message_alert_max_contacts, maxSMS);
                    mHandler.post(mClearDialogRunnable);
                    Toast.makeText(getActivity(), maxMMSMsg, Toast.LENGTH_SHORT).show();
                } else {
                    mAddressList = getGroupMessageAddressList(false);
                    mHandler.post(mClearDialogRunnable);
                    mHandler.post(mReActionSendGroupMessageRunnable);
                }
            } catch (QueryException e) {
            } catch (Exception ex) {
                mHandler.post(mClearDialogRunnable);
            }
        }

    };

    /**
     * Main-thread step after the email build, mirroring the message flow. If some members have no
     * super-primary email it opens the hint with key mail; otherwise it sends unless the tab is
     * paused, and an empty or null list shows a toast.
     */
    Runnable mReActionSendGroupMailRunnable = new Runnable() {

        @Override
        public void run() {

            if (mAddressList != null && mAddressList.length() > 0) {

                if (mNoAddressMemberIdList.size() > 0) {
                    mLaunchKey = "mail";
                    launchHintActivity(mLaunchKey, mNoAddressMemberIdList);
                } else {
                    if (!bIsPause) {
                        sendMail();
                    }
                }
            } else {
                if (!bIsPause) {
                    Toast.makeText(
                            getActivity(),
                            R.string.connotSendGroupEmails,
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

    };

    /**
     * Runs on myQueryThread. getGroupEmailList returns null when nothing is found, and the mail
     * re-action treats null the same as empty.
     */
    Runnable mGetGroupPrimaryMailRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                mAddressList = getGroupEmailList();
                mHandler.post(mClearDialogRunnable);
                mHandler.post(mReActionSendGroupMailRunnable);
            } catch (QueryException e) {
            }
        }

    };

    /**
     * Seeds mNoAddressMemberIdList with every member and removes each contact that has a matching
     * phone row under group/data/<name>. The first phone row per contact wins. Each number is kept
     * only if it is non-empty and, unless the FeatureUtil.isCMCCRCS flag is set, RCSeUtils reports
     * IM session support for it. The output follows HashMap order, not cursor order.
     */
    private ArrayList<String> getGroupShareNumberList(boolean isCludeEmail)
            throws QueryException {
        Log.d(TAG, "getGroupShareNumberList");
        mNoAddressMemberIdList.clear();
        synchronized (mMemberIdList) {
            mNoAddressMemberIdList.addAll(mMemberIdList);
        }

        final String[] projection = {
                Data._ID,
                Data.DISPLAY_NAME,
                Data.CONTACT_ID,
                Data.MIMETYPE,
                Data.DATA1,
        };
        // Matches rows of the two bound MIME types that are super-primary, plus phone rows whose
        // DATA7 is 1 whether or not they are super-primary.
        String selectionString = "( " + Data.MIMETYPE + " = ? "
                + " OR " + Data.MIMETYPE + " = ? ) AND "
                + " ( " + Data.IS_SUPER_PRIMARY + " = 1"
                + " OR ( " + Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE
                + "' AND " + Data.DATA7 + " = 1 ))";

        // With isCludeEmail false, both placeholders bind the phone MIME type, so only phone rows
        // match.
        final String[] selectionArgument = {Phone.CONTENT_ITEM_TYPE,
                isCludeEmail ? Email.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE};

        Uri DataUri = Uri.parse("content://com.android.contacts/group/data");
        DataUri = DataUri.buildUpon().appendPath(mGroupName).build();
        // To achieve sorting target
        Cursor cursor = mResolver.query(DataUri, projection, selectionString, selectionArgument,
                Data.MIMETYPE + " DESC ");
        // get first phone number of specific contact.
        HashMap<Long, String> userInfo = new HashMap<Long, String>();
        // Enforces the first-phone-per-contact rule; without it, a later row for the same contact
        // would overwrite the HashMap entry.
        HashSet<Long> existContactIdSet = new HashSet<Long>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(2);
                    String type = cursor.getString(3);
                    String address = cursor.getString(4);
                    if (type.equals(Phone.CONTENT_ITEM_TYPE)
                            && !existContactIdSet.contains(id)) {
                        userInfo.put(id, address);
                        existContactIdSet.add(id);
                        // The boxed Integer makes this remove(Object), which removes by value; a
                        // plain int would call remove(int index) instead.
                        mNoAddressMemberIdList.remove(new Integer(
                                (int) id));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        final ArrayList<String> numberList = new ArrayList<String>();
        Iterator<String> iter = userInfo.values().iterator();
        while (iter.hasNext()) {
            String address = iter.next();
            if (FeatureUtil.isCMCCRCS()) {
                if (!TextUtils.isEmpty(address)) {
                    numberList.add(address);
                }
            } else {
                Capabilities mCapabilities = RCSeUtils.getCapabilities(address);
                if (!TextUtils.isEmpty(address)
                        && mCapabilities != null
                        && mCapabilities.isImSessionSupported()) {
                    numberList.add(address);
                }
            }
        }
        return numberList;
    }

    /**
     * Picks one address per contact and joins the results with semicolons. A phone row whose DATA7
     * parses above 0 always wins, even over an earlier choice; otherwise the first row seen for
     * the contact is kept. Example: for contact 5, rows phone A with DATA7 0 and then phone B with
     * DATA7 1 give B. Returns an empty string, not null, when nothing is found.
     */
    private String getGroupMessageAddressList(boolean isCludeEmail)
            throws QueryException {
        mNoAddressMemberIdList.clear();
        mNoAddressMemberIdList.addAll(mMemberIdList);

        final String[] projection = {
                Data._ID,
                Data.DISPLAY_NAME,
                Data.CONTACT_ID,
                Data.MIMETYPE,
                Data.DATA1,
                Data.DATA7
        };
        String selectionString = "( " + Data.MIMETYPE + " = ? "
                + " OR " + Data.MIMETYPE + " = ? ) AND "
                + " ( " + Data.IS_SUPER_PRIMARY + " = 1"
                + " OR ( " + Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE
                + "' AND " + Data.DATA7 + " = 1 ))";

        final String[] selectionArgument = {
                Phone.CONTENT_ITEM_TYPE,
                isCludeEmail ? Email.CONTENT_ITEM_TYPE
                        : Phone.CONTENT_ITEM_TYPE
        };

        Uri DataUri = Uri.parse("content://com.android.contacts/group/data");
        DataUri = DataUri.buildUpon().appendPath(mGroupName).build();
        // To achieve sorting target
        Cursor cursor = mResolver.query(DataUri, projection, selectionString,
                selectionArgument, Data.MIMETYPE + " DESC ");
        // get first phone number and first email address of specific contact.

        HashMap<Long, String> userInfo = new HashMap<Long, String>();
        HashSet<Long> existContactIdSet = new HashSet<Long>();

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    long id = cursor.getLong(2);
                    String type = cursor.getString(3);
                    String address = cursor.getString(4);
                    String dataPrimary = cursor.getString(5);
                    if (type.equals(Phone.CONTENT_ITEM_TYPE)) {
                        boolean isPrimary = false;
                        if (dataPrimary != null) {
                            try {
                                // A non-numeric DATA7 leaves isPrimary false, so the row is
                                // handled as an ordinary phone row kept only if first seen.
                                isPrimary = Integer.parseInt(dataPrimary) > 0 ? true
                                        : false;
                            } catch (Exception ex) {
                            }
                            if (isPrimary) {
                                userInfo.put(id, address);
                                existContactIdSet.add(id);
                                mNoAddressMemberIdList.remove(new Integer(
                                        (int) id));
                            }
                        }

                        // A phone row with a null or zero DATA7 is used only when no address has
                        // been chosen yet for this contact.
                        if (!isPrimary && !existContactIdSet.contains(id)) {
                            userInfo.put(id, address);
                            existContactIdSet.add(id);
                            mNoAddressMemberIdList.remove(new Integer(
                                    (int) id));
                        }
                    } else if (type.equals(Email.CONTENT_ITEM_TYPE)) {
                        // Reached only when isCludeEmail is true. Because rows are sorted by MIME
                        // type descending, the phone_v2 rows come before the email_v2 rows, so an
                        // email is used only for a contact with no phone.
                        if (!existContactIdSet.contains(id)) {
                            existContactIdSet.add(id);
                            userInfo.put(id, address);
                            mNoAddressMemberIdList.remove(new Integer(
                                    (int) id));
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // join the collected addresses with ';'
        StringBuffer addressList = new StringBuffer();
        Iterator<String> iter = userInfo.values().iterator();
        while (iter.hasNext()) {
            String address = iter.next();
            if (!TextUtils.isEmpty(address)) {
                addressList.append(address);
                addressList.append(";");
            }
        }
        // Drops the trailing separator, so "a;b;" becomes "a;b"; an empty buffer stays an empty
        // string.
        int length = addressList.length();
        if (length > 0)// to remove last ;
        {
            addressList.deleteCharAt(length - 1);

        }
        return addressList.toString();
    }

    /**
     * Queries the email data URI for super-primary emails of all member ids, MAX_DEPTH ids per IN
     * clause, and appends every returned email followed by a semicolon. mNoAddressMemberIdList
     * starts as all non-null member ids and loses each id that returns a row. Returns null when
     * there are no members or no emails.
     */
    private String getGroupEmailList() throws QueryException {

        mNoAddressMemberIdList.clear();
        StringBuilder address = new StringBuilder();
        StringBuilder idPart = new StringBuilder();
        // Returns null when there are no members; mNoAddressMemberIdList has already been cleared
        // at this point, so the hint list is empty too.
        if (mMemberIdList == null || mMemberIdList.size() == 0) {
            return null;
        }

        int memberSize = mMemberIdList.size();

        if (mMemberIdList != null && mMemberIdList.size() > 0) {
            // split the member ids into chunks of MAX_DEPTH per query
            ArrayList<StringBuilder> selectionList = new ArrayList<StringBuilder>();
            for (int i = 0; i < memberSize; i++) {
                // A new builder starts at each index that is a multiple of MAX_DEPTH, that is 0,
                // 800, 1600 and so on; null ids are skipped but still count toward the chunk.
                if ((i % MAX_DEPTH) == 0) {
                    idPart = new StringBuilder();
                    selectionList.add(idPart);
                }
                Integer idObject = mMemberIdList.get(i);
                if (idObject == null) {
                    continue;
                }
                int id = idObject.intValue();
                idPart.append(id);
                idPart.append(',');
                mNoAddressMemberIdList.add(id);
            }

            for (StringBuilder selection : selectionList) {
                idPart = selection;

                // Removes the trailing comma, then wraps the ids in an IS_SUPER_PRIMARY = 1 AND
                // CONTACT_ID IN ( ... ) clause. The ids are plain ints, so no selection arguments
                // are needed.
                if (idPart.length() > 0) {
                    idPart.deleteCharAt(idPart.length() - 1);
                }
                idPart.insert(0, Data.IS_SUPER_PRIMARY + " = 1" + " AND "
                        + " " + Data.CONTACT_ID + "  IN ( ");
                idPart.append(" )  ");
                Cursor cmCursor = mResolver.query(CONTENT_EMAIL_URI, new String[] {
                        Data.DATA1, Data.CONTACT_ID
                }, idPart.toString(), null, null);

                if (cmCursor != null) {
                    try {
                        if (cmCursor.moveToFirst()) {

                            do {
                                String Email = cmCursor.getString(0);
                                int contactID = cmCursor.getInt(1);

                                address.append(Email);
                                address.append(';');

                                // indexOf with a boxed Integer finds the value, and remove(int)
                                // then drops that position. This removes only one occurrence of
                                // the id.
                                if (mNoAddressMemberIdList.contains(contactID)) {
                                    mNoAddressMemberIdList.remove(mNoAddressMemberIdList.indexOf(new Integer(contactID)));
                                }
                            } while (cmCursor.moveToNext());
                        }
                    } finally {
                        cmCursor.close();
                    }
                }

            }
        }
        // Null rather than empty when no email came back, which makes the mail re-action show the
        // cannot-send toast.
        if (address.length() == 0) {
            return null;
        }

        // Removes the final separator, so "a@x;b@y;" becomes "a@x;b@y".
        if (address.charAt(address.length() - 1) == ';') {
            address.deleteCharAt(address.length() - 1);
        }
        return address.toString();
    }

    /**
     * Launches SmartGroupConfigurationActivity under RESULT_EDIT_SMART_GROUP.
     */
    private void launchSmartGroup() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SmartGroupConfigurationActivity.class);
        startActivityForResult(intent, RESULT_EDIT_SMART_GROUP);
    }

    /**
     * Registers at most once, because mFrequencyConfigObserver is kept until
     * unregisterFrequencyObserver runs; nothing happens when PeopleApp.getInstance returns null.
     */
    private void registerFrequencyObserver() {
        PeopleApp mainApp = PeopleApp.getInstance();
        if (mainApp != null) {
            FrequencyObservable observable = mainApp.getFrequencyObservable();

            if (mFrequencyConfigObserver == null) {
                mFrequencyConfigObserver = new FrequencyConfigObserver(this);
                observable.registerObserver(mFrequencyConfigObserver);
            }
        }
    }

    /**
     * Clears the observer field only when the app instance exists, so a later register call can
     * add it again.
     */
    private void unregisterFrequencyObserver() {
        if (mFrequencyConfigObserver != null) {
            PeopleApp mainApp = PeopleApp.getInstance();

            if (mainApp != null) {
                FrequencyObservable observable = mainApp.getFrequencyObservable();
                observable.unregisterObserver(mFrequencyConfigObserver);
                mFrequencyConfigObserver = null;
            }
        }
    }

    // Refresh the title and member count from the parent's group info cache.
    private void readParentCache() {
        GroupLayerCarouselFragment parent = null;
        if (getParentFragment() != null && getParentFragment() instanceof GroupLayerCarouselFragment) {
            parent = (GroupLayerCarouselFragment) getParentFragment();
        }
        if (parent == null) {
            Log.v(TAG, "readParentCache fail, parent = null");
        } else {
            // The parent's cached count replaces the 0 drawn by onTabChangedResume and also
            // becomes mMemberCount for the SMS limit check.
            GroupLayerCarouselFragment.GroupInfoCache cache = parent.getCache();
            if (cache != null) {
                initTitle(mGroupName, mGroupIsReadOnly, cache.count);
                mMemberCount = cache.count;
            }
        }
    }

    /**
     * Only marks the fragment dirty; the re-query happens on the next onTabChangedResume.
     */
    private static class FrequencyConfigObserver extends
            FrequencyObserver<GroupDetailViewFragment> {

        public FrequencyConfigObserver(GroupDetailViewFragment activity) {
            super(activity);
        }

        @Override
        public void onFrequencyConfigChanged(GroupDetailViewFragment activity) {
            activity.mIsDirty = true;
        }
    }

    /**
     * Holds the fragment weakly. Every change marks it dirty, and when it is the foreground tab it
     * re-queries at once using the parent's cached name, canceling both pending queries first.
     */
    private static class GroupContentObserver extends ContentObserver {

        WeakReference<GroupDetailViewFragment> activityRef;

        public GroupContentObserver(GroupDetailViewFragment activity) {
            // Passing mHandler makes onChange run on that handler's thread, so it can change
            // fragment fields and start queries there.
            super(activity.mHandler);
            activityRef = new WeakReference<GroupDetailViewFragment>(activity);
        }

        @Override
        public void onChange(boolean selfChange) {
            GroupDetailViewFragment activity = activityRef.get();
            if (activity != null) {
                if (DEBUG) {
                    Log.v(TAG, "GroupContentObserver onChange");
                }
                // Set as need update info.
                activity.mIsDirty = true;
            }
            if (activity != null && activity.mIsForegroundActivity) {
                String cache = activity.getParentCacheTitle();
                if (!TextUtils.isEmpty(cache)) {
                    activity.mGroupName = cache;
                }
                activity.mQueryHandler.cancelOperation(QUERY_TOKEN);
                activity.mQueryHandler.cancelOperation(QUERY_TOKEN_MEMBER);
                activity.startQuery();
                activity.startQueryMember();
            }
        }

    }

    /**
     * Holds the fragment through a WeakReference so that running queries don't keep it alive.
     * Results for a fragment that is gone or detached only close the cursor.
     */
    protected static class QueryHandler extends AsyncQueryHandler {
        private final WeakReference<GroupDetailViewFragment> mFragment;

        public QueryHandler(Fragment fragment) {
            // Requires an attached fragment, because getActivity must return the host activity at
            // construction.
            super(fragment.getActivity().getContentResolver());
            mFragment = new WeakReference<GroupDetailViewFragment>(
                    (GroupDetailViewFragment) fragment);

        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            GroupDetailViewFragment groupDetailViewFragment = mFragment.get();

            // Only the DELETE_TOKEN result is handled: it dismisses the progress dialog, sets
            // RESULT_OK on the host activity and calls finishSelf.
            if (groupDetailViewFragment != null && groupDetailViewFragment.isAdded()
                    && DELETE_TOKEN == token) {
                if (groupDetailViewFragment.mRunningProgress != null
                        && groupDetailViewFragment.mRunningProgress.isShowing()) {
                    groupDetailViewFragment.mRunningProgress.dismiss();
                }

                // After deleting the group, set result to Main and finish self.
                groupDetailViewFragment.getActivity().setResult(Activity.RESULT_OK);
                groupDetailViewFragment.finishSelf();
            }

        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            GroupDetailViewFragment mGroupDetailViewFragment = mFragment.get();
            // A cursor for a detached fragment is closed through the fragment's background close;
            // with no fragment left, it is closed directly.
            if (mGroupDetailViewFragment == null || !mGroupDetailViewFragment.isAdded()) {
                if (mGroupDetailViewFragment != null) {
                    mGroupDetailViewFragment.closeCursorInBackground(c);
                } else {
                    if (c != null) {
                        c.close();
                    }
                }
                return;
            }

            // Reads the first summary row. The title comes from the row only when mGroupName is
            // empty; the count comes from summ_count, mIsSyncable from is_attribute_set and
            // mGroupSystemId from system_id. A display name X with 4 members is shown as "X (4)".
            if (token == QUERY_TOKEN) {
                if (c != null) {
                    try {
                        if (c.moveToFirst()) {
                            int columnIndex;
                            String title = null;
                            // If group name was changed, need replace the old
                            // name with new.
                            if (TextUtils.isEmpty(mGroupDetailViewFragment.mGroupName)) {
                                columnIndex = c.getColumnIndexOrThrow("title");
                                title = c.getString(columnIndex);
                            } else {
                                title = mGroupDetailViewFragment.mGroupName;
                            }

                            columnIndex = c.getColumnIndexOrThrow("summ_count");
                            int count = c.getInt(columnIndex);

                            columnIndex = c.getColumnIndexOrThrow("is_attribute_set");
                            int is_attribute = c.getInt(columnIndex);
                            int isReadOnly = mGroupDetailViewFragment.mGroupIsReadOnly;

                            title = GroupUtils.getDisplayGroupName(mGroupDetailViewFragment.getActivity(), title, isReadOnly);
                            columnIndex = c.getColumnIndexOrThrow("system_id");
                            mGroupDetailViewFragment.mGroupSystemId = c.getString(columnIndex);

                            String countText = " (" + count + ")";

                            mGroupDetailViewFragment.mMemberCount = count;

                            mGroupDetailViewFragment.mActionBar.getActionBarText().setPrimaryText(title + countText);
                            if (mGroupDetailViewFragment.isActionBarHideIfSupport()) {
                                mGroupDetailViewFragment.reSetTabTitleByTag("GROUP_MEMBER", title + countText);
                            }

                            // An is_attribute_set of 0 makes the group syncable, which lets the
                            // delete item appear.
                            mGroupDetailViewFragment.mIsSyncable = is_attribute == 0 ? true
                                    : false;

                            // The parent cache receives no photo and a null member list together
                            // with the name and count from this row.
                            final boolean hasPhoto = false;
                            Bitmap bitmap = null;

                            Fragment fragment = mGroupDetailViewFragment.getParentFragment();
                            if (fragment != null && fragment instanceof GroupLayerCarouselFragment) {
                                GroupLayerCarouselFragment carouselGroup = (GroupLayerCarouselFragment) fragment;
                                if (carouselGroup != null) {
                                    carouselGroup.setCache(hasPhoto, bitmap, mGroupDetailViewFragment.mGroupName, count, null);
                                }
                            }
                        }
                    } finally {
                        mGroupDetailViewFragment.closeCursorInBackground(c);
                    }
                }
            } else if (token == QUERY_TOKEN_MEMBER) {
                // mIsDirty is cleared when the member result arrives, even with a null cursor, so
                // no re-query happens until an observer or onGroupInfoInit sets it again.
                mGroupDetailViewFragment.mIsDirty = false;
                if (c != null) {
                    try {
                        // The list is cleared before reading so that removed members disappear;
                        // ids of 0 or less are skipped, and each long id is narrowed to int.
                        synchronized (mGroupDetailViewFragment.mMemberIdList) {
                            mGroupDetailViewFragment.mMemberIdList.clear();
                            if (c.moveToFirst()) {
                                int idColumn = c.getColumnIndexOrThrow("_id");
                                do {
                                    int id = (int) c.getLong(idColumn);
                                    if (id > 0) {
                                        mGroupDetailViewFragment.mMemberIdList.add(id);
                                    }
                                } while (c.moveToNext());
                            }
                        }

                        // Put the member id list in the cache.
                        GroupLayerCarouselFragment parent = null;
                        if (mGroupDetailViewFragment != null && mGroupDetailViewFragment.getParentFragment() != null && mGroupDetailViewFragment.getParentFragment() instanceof GroupLayerCarouselFragment) {
                            parent = (GroupLayerCarouselFragment) mGroupDetailViewFragment.getParentFragment();
                            if (parent != null) {
                                GroupLayerCarouselFragment.GroupInfoCache cache = parent.getCache();
                                if (cache != null) {
                                    // Stores the parent's current cache entry again with this
                                    // member list, keeping its photo, title and count.
                                    parent.setCache(cache.hasPhoto, cache.bitmap, cache.title, cache.count, mGroupDetailViewFragment.mMemberIdList);
                                }
                            }
                        }
                    } finally {
                        mGroupDetailViewFragment.closeCursorInBackground(c);
                    }
                }
            }
        }
    }

    /**
     * Declared by the address builders; the background runnables catch it and do nothing else.
     */
    protected class QueryException extends Exception {

        public QueryException(String string) {
            super(string);
        }
    }

    /**
     * The -1 resource id is never used for inflation, because getView builds and binds each row
     * itself.
     */
    public class GroupDetailActionAdapter extends
            ArrayAdapter<GroupDetailActionItem> {
        protected LayoutInflater mInflater;

        public GroupDetailActionAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Group Detail Action Item
        public void bindView(View itemView, GroupDetailActionItem item) {
            // Skips binding for a null item or for a recycled view of another type.
            if (item == null || !(itemView instanceof HtcListItemBuilder)) {
                return;
            }

            HtcListItemBuilder htcListItem = null;
            HtcListItem2LineText htcListItem2LineText = null;
            HtcIconButton htcListIconButton = null;

            htcListItem = (HtcListItemBuilder) itemView;
            htcListItem2LineText = htcListItem.get2LineText();
            htcListItem2LineText.setPrimaryText(item.mLabelRid);
            htcListItem2LineText.setSecondaryText(null);

            // icon
            htcListIconButton = htcListItem.getLeftImage();

            // Only the group chat label with a positive icon id is rescaled. A bitmap drawable is
            // scaled to a square of contact_detail_im_icon_size without filtering, and any other
            // drawable is set from the resource as it is.
            if (RCSeUtils.getRCSServiceStatus() && (item.mLabelRid == R.string.GroupChatRcsLabel
                    || item.mLabelRid == R.string.GroupChatRcsLabel_NonBranding) && item.mIconRid > 0) {

                Drawable db = mAppContext.getResources().getDrawable(
                        item.mIconRid);
                int size = (int) mAppContext.getResources().getDimension(
                        R.dimen.contact_detail_im_icon_size);
                if (db != null && db instanceof BitmapDrawable) {
                    BitmapDrawable bd = (BitmapDrawable) db;
                    Bitmap b = Bitmap.createScaledBitmap(bd.getBitmap(), size, size, false);
                    htcListIconButton.setIconDrawable(new BitmapDrawable(mAppContext.getResources(), b));
                } else {
                    if (DEBUG)
                        Log.v(TAG, "fail to create a scale RCSe icon");
                    htcListIconButton.setIconResource(item.mIconRid);
                }
            } else {
                htcListIconButton.setIconResource(item.mIconRid);
            }
        }

        protected HtcListItemBuilder generateHtcListItemBuilder(
                Context context) {
            return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.IMAGE_2TEXT);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // A recycled convertView is reused and rebound; a new row is built only when none is
            // given.
            if (convertView == null) {
                itemView = generateHtcListItemBuilder(getActivity());
            }

            bindView(itemView, getItem(position));

            return itemView;
        }

    }

    /**
     * Holds icon and label resource ids; bindView checks mLabelRid to decide whether to scale the
     * icon.
     */
    protected class GroupDetailActionItem {
        public int mIconRid;
        public int mLabelRid;

        public GroupDetailActionItem(int iconRid, int labelRid) {
            mIconRid = iconRid;
            mLabelRid = labelRid;
        }
    }

    /**
     * Called by the parent carousel as a layer observer; it only sets mIsDirty so that the next
     * tab resume re-queries.
     */
    @Override
    public void onGroupInfoInit() {
        mIsDirty = true;
    }

    /**
     * Clears the pause flag. Only when the fragment is dirty does it take the parent's cached
     * name, start both queries and work out the smart-group and VoLTE state from the name. It then
     * always draws the title with count 0, and readParentCache replaces the count if a cache
     * exists; the summary result may overwrite it again later.
     */
    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();
        bIsPause = false;
        if (mIsDirty) {

            String cache = getParentCacheTitle();
            if (!TextUtils.isEmpty(cache)) {
                mGroupName = cache;
            }

            startQuery();
            startQueryMember();
            // A group is a smart group only when its name is exactly this string; frequency
            // changes then mark it dirty.
            if (mGroupName != null && mGroupName.equals("Frequent Contacts")) {
                mIsSmartGroup = true;
            } else {
                mIsSmartGroup = false;
            }
            if (mIsSmartGroup) {
                registerFrequencyObserver();
            }

            // The VoLTE video calling group is forced to be non-syncable and read-only, which
            // hides delete, while isVoLTEVideoCallingGroup hides edit.
            if (FeatureUtil.isVoLTE_VT_enable() && mGroupName != null
                    && mGroupName.equals(Constants.VOLTE_VIDEO_CALL_CONTACTS_GROUP)) {
                isVoLTEVideoCallingGroup = true;
                mIsSyncable = false;
                mGroupIsReadOnly = 1;
            }
        }
        initTitle(mGroupName, mGroupIsReadOnly, 0);
        readParentCache(); // read parent then get the contact info
    }

    @Override
    public void onTabChangedPause() {
        // Set before the base call, so re-action runnables already posted see the pause.
        bIsPause = true;
        super.onTabChangedPause();
    }

    /**
     * Creates a new DetailActionBar on every call, wires its up action to onBackPressed, and shows
     * the display name plus the count, such as "X (0)", with the send-group label below.
     */
    public void initTitle(String title, int isReadOnly, int count) {
        mActionBar = new DetailActionBar(getActivity(), ((BaseMainActivity) getActivity()).getActionBar(), 3);
        mActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        String titleName = GroupUtils.getDisplayGroupName(mAppContext, title, isReadOnly);

        String countText = " (" + count + ")";
        mActionBar.getActionBarText().setPrimaryText(titleName + countText);
        mActionBar.getActionBarText().setSecondaryText(R.string.GroupDetailSendGroupLabel);
        if (isActionBarHideIfSupport()) {
            reSetTabTitleByTag("GROUP_MEMBER", titleName + countText);
        }
    }

    // Read the message configuration from the customization provider
    private Bundle readDatafromCustomizeDB() {
        // The first row's value column holds a marshalled Parcel, which is unmarshalled and read
        // back as a Bundle. Any exception is swallowed and whatever data holds is returned, which
        // is null when no row was read.
        Uri uri = Uri
                .parse("content://customization_settings/SettingTable/application_MessageConfig");
        Cursor cursorResult = null;
        Bundle data = null;
        try {
            if (mResolver != null) {
                cursorResult = mResolver.query(uri, null, null, null, null);
            }
            if (cursorResult != null && cursorResult.getCount() > 0) {
                cursorResult.moveToFirst();

                int index = -1;

                index = cursorResult.getColumnIndexOrThrow("value");

                byte[] byteValue = cursorResult.getBlob(index);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(byteValue, 0, byteValue.length);
                // Rewinds after unmarshall so that readFromParcel starts at the first byte.
                parcel.setDataPosition(0);
                data = new Bundle();
                data.readFromParcel(parcel);
                parcel.recycle();

            }
        } catch (Exception e) {
        } finally {
            if (cursorResult != null) {
                cursorResult.close();
            }
        }

        return data;
    }

    /**
     * Reads the nested setting Bundle. Each limit that parses to a positive int is written to the
     * customization SharedPreferences and set in MessageUtil, so the following
     * getMaxSMSRecipientNumber call sees it. Example: an SMS value of "20" sets the limit to 20,
     * while "0" or a missing key leaves it unchanged. A non-numeric value throws
     * NumberFormatException, which ends mGetGroupPrimaryNumbersRunnable.
     */
    public void setMaxMRData(Bundle customizationBundle) {
        Bundle bundle = null;

        int maxMMSRecipientNumber = -1;
        int maxSMSRecipientNumber = -1;

        if (customizationBundle != null) {
            bundle = customizationBundle.getBundle("setting");
        }
        if (null != bundle) {

            Activity act = getActivity();
            SharedPreferences sharedPreferences = null;

            if (null != act) {
                sharedPreferences = act
                        .getSharedPreferences(
                                CUSTOMIZATION_SHARE_PREFERENCE_NAME,
                                Context.MODE_PRIVATE);
            }
            SharedPreferences.Editor shareEditor = null;
            if (null != sharedPreferences) {
                shareEditor = sharedPreferences.edit();
            }

            if (bundle.getString(CUSTOMER_ITEM_MMS_MRN) != null) {
                maxMMSRecipientNumber = Integer.parseInt(bundle
                        .getString(CUSTOMER_ITEM_MMS_MRN));
            }

            if (maxMMSRecipientNumber > 0) {
                if (null != shareEditor) {
                    shareEditor.putInt(CUSTOMER_ITEM_MMS_MRN,
                            maxMMSRecipientNumber);
                }
                MessageUtil.setMaxMMSRecipientNumber(maxMMSRecipientNumber);
            }

            if (bundle.getString(CUSTOMER_ITEM_SMS_MRN) != null) {
                maxSMSRecipientNumber = Integer.parseInt(bundle
                        .getString(CUSTOMER_ITEM_SMS_MRN));
            }

            if (maxSMSRecipientNumber > 0) {
                if (null != shareEditor) {
                    shareEditor.putInt(CUSTOMER_ITEM_SMS_MRN,
                            maxSMSRecipientNumber);
                }
                MessageUtil.setMaxSMSRecipientNumber(maxSMSRecipientNumber);
            }

            shareEditor.apply();
        }
    }

    @Override
    public ArrayList<HtcFooterButton> getFooterButtons() {
        // No extra footer buttons; getMenuButton supplies the only footer button.
        return null;
    }

    /**
     * Returns null when detached; otherwise the base class builds the more button from the options
     * menu.
     */
    @Override
    public HtcFooterButton getMenuButton() {
        Activity currentActivity = getActivity();
        return currentActivity == null ? null : getMoreFooterButtonByMenu(currentActivity);
    }

    @Override
    protected boolean isMenuFooterEnable() {
        return true;
    }

    DetailActionBar mActionBar = null;

    /**
     * Same action as the edit menu item, for a view that is clicked directly.
     */
    protected View.OnClickListener mEditGrouppListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Open existing group.
            doOpenGroup(mGroupId, mGroupName, mGroupIsReadOnly);
        }
    };

    /**
     * Same action as the edit-smart-group menu item, for a view that is clicked directly.
     */
    protected View.OnClickListener mEditSmartGroupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            launchSmartGroup();
        }
    };
}
