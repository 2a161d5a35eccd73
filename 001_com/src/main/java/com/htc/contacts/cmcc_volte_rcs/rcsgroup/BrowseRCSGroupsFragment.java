/*
 * Shows the RCS group chats as one tab inside a carousel parent. From the list the user can open a
 * chat in the messaging app, start a new group, or launch the delete picker. A load starts when
 * onTabChangedResume sees mIsDirty set. It posts mQueryRCSGroupRunnable to the background worker,
 * which reads the groups through RCSChatUtil, records their count in mRCSGroupCount and hands the
 * list to mUIHandler. mUIHandler then builds the adapter on the UI thread. The content observer
 * and successful activity results only set mIsDirty again, so onActivityCreated must run before
 * any tab resume, because that is where the worker and observer are created.
 */
package com.htc.contacts.cmcc_volte_rcs.rcsgroup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.cmcc_volte_rcs.rcsgroup.RCSChatUtil.ChatListItem;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcListView;
import com.brasavik.rcs.provider.messaging.RichMessagingData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BrowseRCSGroupsFragment extends BaseListFragment {

    private static final String TAG = "BrowseRCSGroupsFragment";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /** For onCreateOptionsMenu. */
    private static final int COMMON_MENU_BASE = 1857;
    /**
     * Menu id used both when the item is added in onCreateOptionsMenu and when it is matched in
     * onOptionsItemSelected.
     */
    private static final int MENU_DELETE_RCS_GROUP = COMMON_MENU_BASE + 1;

    /**
     * Request codes for the picker and the messaging app. onActivityResult treats both the same
     * way.
     */
    private static final int RESULT_DELETE_RCS_GROUP = 11;
    private static final int RESULT_ADD_RCS_GROUP = 12;

    private ActionBarExt mActionBar;
    private ActionBarItemView mActionBarAddItemView;
    private ActionBarText mActionBarText = null;

    /**
     * Group count from the last finished query, and 0 until one finishes. It is written by the
     * background runnable and read by onPreparOptionsMenu to enable the delete item.
     */
    private int mRCSGroupCount = 0;
    /**
     * Starts true so the first onTabChangedResume loads the list. It is set again by the observer
     * or by a successful activity result, and cleared once a query is posted.
     */
    private boolean mIsDirty = true;

    private BackgroundWorkerHandler mWorkerHandler;
    private RCSChangeObserver mGroupChangeObserver;
    private ContentResolver mContentResolver;
    protected static final int MSG_UPDATE_LIST = 2;

    protected View.OnClickListener mAddGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doAddAction();
        }
    };

    /**
     * Runs on the UI thread and turns the list posted by mQueryRCSGroupRunnable into the list
     * adapter.
     */
    Handler mUIHandler = new Handler(){
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg){
            final int msgWhat = msg.what;
            if (msgWhat == MSG_UPDATE_LIST) {
                ArrayList<ChatListItem> allchatlist = new ArrayList();
                // A null obj, from a null context or a null result from RCSChatUtil, leaves the
                // empty list, so the adapter never wraps null.
                if (msg.obj != null && msg.obj instanceof ArrayList) {
                    allchatlist = (ArrayList<ChatListItem>) msg.obj;
                }

                // The fragment may have been detached while the query ran. In that case the result
                // is dropped.
                final Activity activity = getActivity();
                if (activity == null) {
                    Log.d(TAG, "error, activity is null.");
                    return;
                }

                // The resource id is -1 because getView below is overridden and never inflates
                // from a resource.
                ArrayAdapter<ChatListItem> listAdapter =  new ArrayAdapter<ChatListItem>(activity, -1, allchatlist) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A new row is built on every call and convertView is never reused.
                        int itemtype = 100;
                        HtcListItemBuilder listItem =  new HtcListItemBuilder(activity, itemtype);

                        ChatListItem value = getItem(position);
                        listItem.get2LineText().setPrimaryText(value.mChatName);
                        listItem.get2LineText().setSecondaryTextVisibility(View.GONE);

                        // The item travels on the row view so onListItemClick can read the chat id
                        // back from the clicked view.
                        listItem.setTag(value);

                        return listItem;
                    }
                };

                setListAdapter(listAdapter);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the worker thread. Pending MSG_UPDATE_LIST messages are removed first, so an older
     * list still in the queue is not applied after this newer one.
     */
    private final Runnable mQueryRCSGroupRunnable = new Runnable() {
        public void run() {
            //remove some old msg
            mUIHandler.removeMessages(MSG_UPDATE_LIST);

            //get count from database
            ArrayList<ChatListItem> allchatlist = startQueryAndUpdateList(getActivity());

            //send new msg
            Message msg = mUIHandler.obtainMessage(MSG_UPDATE_LIST, allchatlist);
            mUIHandler.sendMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
    }

    /**
     * Called by Android when the Activity object's onCreate()
     * method has returned. It is safe to access all of the Activity
     * public properties, methods, and controls from within this method.
     * @param savedInstanceState Bundle - an Object, representing the saved instance state
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText(R.string.htc_company_directory_empty);

        mContentResolver = getActivity().getContentResolver();
        //observe the content changes
        mGroupChangeObserver = new RCSChangeObserver(new Handler(), this);
        mContentResolver.registerContentObserver(
                RichMessagingData.CONTENT_URI, true, mGroupChangeObserver);

        //create a background thread to handler the query from group list
        mWorkerHandler = new BackgroundWorkerHandler(mContentResolver);
    }

    /**
     * Only flags the list. The reload happens at the next onTabChangedResume, not here.
     */
    public void notifyDirty(){
        mIsDirty = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();

        setActionBar();

        // Several changes while the tab is away cause a single query. For example, two onChange
        // calls lead to one post on the next resume.
        if (mIsDirty) {
            mWorkerHandler.postInBackground(mQueryRCSGroupRunnable);
            mIsDirty = false;
        }
    }

    private void setActionBar() {
        enableActionBar(true);
        initActionbBar();
    }

    /**
     * Only acts when the parent is a BrowseLayerCarouselFragment. The custom container is cleared
     * first, then the parent's title text goes in the center and its add button on the right.
     */
    private void initActionbBar() {
        if (getParentFragment() != null
                && getParentFragment() instanceof BrowseLayerCarouselFragment) {
            //Action bar
            mActionBar = ((BrowseLayerCarouselFragment)getParentFragment()).getActionBar();

            //add group button
            mActionBarAddItemView = ((BrowseLayerCarouselFragment)getParentFragment()).getActionBarAddItemView();

            //text of group name
            mActionBarText = ((BrowseLayerCarouselFragment)getParentFragment()).getActionBarText();

            //center position is for group name
            mActionBar.getCustomContainer().removeAllViews();
            mActionBar.getCustomContainer().addCenterView(mActionBarText);
            // This listener is detached again in onDestroyView.
            mActionBarAddItemView.setOnClickListener(mAddGroupListener);

            //right position is for add group button
            mActionBar.getCustomContainer().addRightView(mActionBarAddItemView);
        }
    }

    /**
     * Called when the hidden state of the fragment changes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the transition to shown is handled, which puts back the generic bar with the RCS
        // groups label.
        if (!hidden) {
            enableActionBar(true);
            setGenericActionBar(R.string.browse_tab_label_rcs_groups, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
            MenuInflater inflater) {
        menu.add(0, MENU_DELETE_RCS_GROUP, 0, R.string.deleteGroup);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu ) {
        MenuItem menuItem = menu.findItem(MENU_DELETE_RCS_GROUP);
        // Example: a last query that returned 3 groups enables Delete, while 0 groups, or no query
        // yet, disables it.
        if (mRCSGroupCount > 0) {
            menuItem.setEnabled(true);
        }
        else {
            menuItem.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DELETE_RCS_GROUP:
                doDeleteAction();
                return true;

            default:
                break;
        }

        // Items other than the delete item fall through to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(HtcListView l, View v, int position, long id) {
        if (DEBUG)Log.d(TAG, "onListItemClick:" + position);

        String chatId = null;
        // The tag was set in getView. A null tag or chat id only logs and opens nothing.
        ChatListItem value = (ChatListItem)v.getTag();
        if (value != null) {
            chatId = value.mChatId;
        }

        if (chatId == null) {
            Log.d(TAG, "onListItemClick with wrong chatId!");
        } else {
            try {
                // Opens the messaging app for this chat by its id. If no activity handles the
                // intent, the error is only logged.
                Intent _intent = new Intent(Intent.ACTION_VIEW);
                _intent.setType("vnd.android-dir/mms-sms");
                _intent.putExtra("sRcsChatId", chatId);
                _intent.putExtra("bHasRcsChat", true);
                startActivity(_intent);
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "onListItemClick error:" + e);
            }
        }
    }

    /**
     * Called when the view of this fragment is being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The add view comes from the parent fragment, so its listener is cleared to stop it
        // calling doAddAction on this fragment after teardown.
        if(mActionBarAddItemView!=null){
            mActionBarAddItemView.setOnClickListener(null);
        }

        mActionBar = null;
        mActionBarAddItemView = null;
        mActionBarText = null;

        // Pairs with the registration in onActivityCreated.
        mContentResolver.unregisterContentObserver(mGroupChangeObserver);
    }

    /**
     * RCSChangeObserver.
     * Uses a ContentObserver to mark the group list dirty when RCS chats change.
     */
    private static class RCSChangeObserver extends ContentObserver {

        /**
         * A weak reference, so a registered observer does not keep the fragment reachable.
         */
        WeakReference<BrowseRCSGroupsFragment> fragmentRef;

        public RCSChangeObserver(Handler handler, BrowseRCSGroupsFragment f) {
            super(handler);

            fragmentRef = new WeakReference<BrowseRCSGroupsFragment>(f);
        }

        @Override
        public void onChange(boolean selfChange) {
            BrowseRCSGroupsFragment f = fragmentRef.get();
            // Changes reported while the fragment is gone or not added are ignored.
            if (f!=null && f.isAdded()) {
                if (DEBUG)Log.d(TAG, "onChange of RCSChangeObserver");
                f.notifyDirty();
            }
        }
    }

    /**
     * Returns null when the context is null or RCSChatUtil gives null. In both cases the recorded
     * count becomes 0, except for a null context, which leaves it unchanged.
     */
    private ArrayList<ChatListItem> startQueryAndUpdateList(Context context) {
        ArrayList<ChatListItem> allchatlist = null;

        if (context == null) {
            return allchatlist;
        }

        allchatlist =  RCSChatUtil.getAllGroupList(context);

        int count = 0;
        if (allchatlist != null) {
            count = allchatlist.size();
        }

        if (mRCSGroupCount != count) {
            mRCSGroupCount = count;
        }

        if (DEBUG)Log.d(TAG, "get RCS group count:" + count);
        return allchatlist;
    }

    private void doAddAction() {
        if (DEBUG)Log.d(TAG, "doAddAction");
        try {
            // Opens the messaging app with iMode 1 and no existing chat. Its result comes back
            // under RESULT_ADD_RCS_GROUP.
            Intent _intent = new Intent(Intent.ACTION_VIEW);
            _intent.setType("vnd.android-dir/mms-sms");
            _intent.putExtra("iMode", 1);
            _intent.putExtra("bHasRcsChat", false);
            startActivityForResult(_intent, RESULT_ADD_RCS_GROUP);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "doAddAction error:" + e);
        }
    }

    private void doDeleteAction() {
        if (DEBUG)Log.d(TAG, "doDeleteAction");

        // Explicit intent to DeleteRCSGroupsPicker, which finishes with RESULT_OK only after its
        // deletions are done.
        Intent intent = new Intent(mAppContext, DeleteRCSGroupsPicker.class);
        intent.setAction("com.htc.contacts.action.DELETE_RCS_GROUP");
        startActivityForResult(intent, RESULT_DELETE_RCS_GROUP);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (DEBUG)Log.d(TAG, "onActivityResult with requestCode:" + requestCode + ", resultCode:" + resultCode);

        // A cancel or any other result leaves the list as it is. On RESULT_OK it is only marked
        // dirty and reloads on the next tab resume.
        if ((requestCode == RESULT_DELETE_RCS_GROUP || requestCode == RESULT_ADD_RCS_GROUP) &&
                resultCode == Activity.RESULT_OK ) {

            notifyDirty();
        }
    }
}
