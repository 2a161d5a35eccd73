/*
 * Shows contact groups in a reorderable list where the user can drag items to new positions and
 * mark groups for deletion, then saves both changes to the contacts provider. An AsyncQueryHandler
 * loads group summaries sorted by display order and title, and the result builds or refreshes the
 * adapter. Tapping save runs a background task that writes each group's list position as its
 * display order in one batch, deletes the marked groups by title and broadcasts a change for each.
 * A content observer marks the list dirty so it is reloaded on the next resume, and the activity
 * finishes either at once or after the delete animation.
 */
package com.htc.contacts;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;

import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.group.GroupEntity;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.RemoveOrderGroupBaseAdapter;
import com.htc.contacts.widget.RemoveOrderGroupBaseAdapter.GroupItem;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcReorderListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user reorder and delete contact groups.
 * <p>
 * invoke WeakAsyncTask as UpdateOrderTask
 * <p>
 * use array list for updating adapter <br>
 * use Hash map to cache original data <br>
 * 
 */
public class ArrageGroupActivity extends BaseListActivity {
    private static final String TAG = "ArrageGroupActivity";
    // This is the Adapter being used to display the list's data.
    private RemoveOrderGroupBaseAdapter mAdapter;
    protected static final int DELETE_TOKEN_1 = 1;
    protected static final int DIALOG_PROGRESS = 10;
    private final int QUERY_TOKEN = 1;

    private QueryHandler mQueryHandler;
    private ContentObserver mGroupObserver;
    /**
     * Maps each group title to its position in the sorted query result; it is saved and restored
     * with the instance state together with mGroupTitleList.
     */
    private HashMap<String, Integer> mGroupOrderMap = new HashMap<String, Integer>();
    private ArrayList<String> mGroupTitleList = new ArrayList<String>();
    /**
     * Filled only by onRestoreInstanceState and used once by the next setAdapter, which then sets
     * it back to null.
     */
    private HashMap<String, Integer> mSaveRestoreGroupOrderMap = null;
    private ArrayList<String> mSaveRestoreGroupTitleList = null;

    private HtcProgressDialog mProgressDialog;

    /**
     * Sorts by display_order first and breaks ties by title in locale-aware order, so the first
     * load matches the order last saved.
     */
    private String SORTED_GROUP_ORDER = " display_order ASC , display_title  COLLATE LOCALIZED ASC ";

    private HtcReorderListView mTouchInterceptorView;
    private UpdateOrderTask mUpdateTask;
    public static String mFamilyGroupName = null;
    /**
     * Starts true so the first onResume always runs a query; set false when a query completes and
     * true again by the group observer.
     */
    private boolean mIsDirty = true;
    private HtcFooterButton okButton;
    private GroupDeleteAnimationListener mGroupDeleteAnimationListener;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setGenericActionBar(com.htc.contactssub.R.string.GroupMenuEditGroups,true);
        setContentView(com.htc.contactssub.R.layout.specific_generic_overlap_arrange_listview_footer_layout);

        // The handler holds the activity weakly, so a query still pending after the activity is
        // gone does not keep it alive.
        mQueryHandler = new QueryHandler(this,getContentResolver());
        mTouchInterceptorView = (HtcReorderListView) getListView();
        // Dragging is wired up only when the feature flag allows arranging; without it the list
        // still supports marking groups for deletion.
        if (FeatureUtil.isSupportArrangeGroup()) {
            mTouchInterceptorView.setDropListener(mDropListener);
        }

        HtcButtonFrameLayout buttonFrame = (HtcButtonFrameLayout) findViewById(com.htc.contactssub.R.id.buttonLayout);
        if (buttonFrame != null) {
            if (buttonFrame.getParent() != null) {
                ((View) buttonFrame.getParent()).setBackgroundResource(ResourcesUtils.Background.getAppBackground());
            }
            HtcFooterButton mbutton1 = null;
            HtcFooterButton mbutton2 = null;
            // With the save_cancel layout, button 1 saves the order and deletions and button 2
            // cancels without writing anything.
            buttonFrame.rebuildButtons("save_cancel");
            mbutton1 = buttonFrame.getButton1View();
            mbutton1.setOnClickListener(new DoActionListener());
            mbutton2 = buttonFrame.getButton2View();
            
            mbutton2.setOnClickListener(new RevertActionListener());
            okButton = mbutton1;
        }
        mGroupObserver = new GroupContentObserver(new Handler());
        // The second argument is true, so changes to any URI under the groups URI also mark the
        // list dirty, including the changes this screen writes itself.
        getContentResolver().registerContentObserver(ContactsContract.Groups.CONTENT_URI, true, mGroupObserver);
        
        mGroupDeleteAnimationListener = new GroupDeleteAnimationListener(this);
        mTouchInterceptorView.setDeleteAnimationListener(mGroupDeleteAnimationListener);

        Intent intent = getIntent();
        // The field is static, so its value is shared by all instances and is replaced each time
        // an instance is created.
        mFamilyGroupName = intent.getStringExtra("FamilyGroupName");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsDirty) {
            startQuery();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release threads and cursors

        mTouchInterceptorView.setDropListener(null);
        // DELETE_TOKEN_1 and QUERY_TOKEN both equal 1, so this cancels a pending query as well as
        // a pending delete.
        mQueryHandler.cancelOperation(DELETE_TOKEN_1);
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter.destroy();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        getContentResolver().unregisterContentObserver(mGroupObserver);

    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        mAdapter.setCheckBoxClick(v, position, id);
    }

    /**
     * Moves the dragged item from index from to index to by repeated adjacent swaps, shifting the
     * items in between by one place. Example: from=3, to=1 swaps positions 2 and 3, then 1 and 2,
     * so the item at 3 ends at 1 and the items at 1 and 2 move to 2 and 3.
     */
    private HtcReorderListView.DropListener mDropListener = new HtcReorderListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            ArrayList<GroupItem> itemList = mAdapter.getOrderGroupList();
            int size = itemList.size();

            // A target outside the list or equal to the source leaves the list unchanged, but the
            // adapter is still notified below.
            if (to < 0 || to > (size - 1) || from == to) {
                // index to or from is invalid
            } else {
                if (from > to) {
                    for (int i = from; i > to; i--) {
                        GroupItem item = itemList.get(i - 1);
                        itemList.set(i - 1, itemList.get(i));
                        itemList.set(i, item);
                    }
                } else if (from < to) {
                    for (int i = from; i < to; i++) {
                        GroupItem item = itemList.get(i + 1);
                        itemList.set(i + 1, itemList.get(i));
                        itemList.set(i, item);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        mSaveRestoreGroupTitleList = state.getStringArrayList("titleList");
        mSaveRestoreGroupOrderMap = (HashMap<String, Integer>) state.getSerializable("titleMap");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("titleList", mGroupTitleList);
        outState.putSerializable("titleMap", mGroupOrderMap);
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            String displayStr = getString(com.htc.contactssub.R.string.va_wait);
            mProgressDialog = HtcProgressDialog.show(this, null, displayStr, true, false);
        } else if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The save button stays disabled from here until onQueryComplete enables it again, so a save
     * cannot start before the adapter has data.
     */
    private void startQuery() {
        String order = SORTED_GROUP_ORDER;
        Uri simpleUri = HtcContactsContract.Groups.CONTENT_NAME_SUMMARY_URI;
        if (okButton != null) {
            okButton.setEnabled(false);
        }

        mQueryHandler.startQuery(QUERY_TOKEN, null, simpleUri, null, "", null, order);
    }

    /**
     * before create the adapter, stores the order of each title into mGroupOrderMap note: the cursor is in sorted
     * order.
     * 
     * @param c
     */
    private void setAdapter(Cursor c) {
        mGroupOrderMap.clear();
        mGroupTitleList.clear();
        if (mSaveRestoreGroupTitleList != null && mSaveRestoreGroupOrderMap != null) {
            mGroupTitleList.addAll(mSaveRestoreGroupTitleList);
            mGroupOrderMap.putAll(mSaveRestoreGroupOrderMap);
            mSaveRestoreGroupTitleList = null;
            mSaveRestoreGroupOrderMap = null;
        } else {
            int titleIndex = c.getColumnIndex("title");
            int orderNumber = 0;
            if (c.moveToFirst()) {
                do {
                    String temp = c.getString(titleIndex);
                    mGroupOrderMap.put(temp, orderNumber);
                    mGroupTitleList.add(temp);
                    orderNumber++;
                } while (c.moveToNext());
            }
        }

        if (mAdapter == null) {
            mAdapter = new RemoveOrderGroupBaseAdapter(this, c);
            // The list view needs the adapter's drag handle id before it can start drags on rows.
            mTouchInterceptorView.setDraggerId(mAdapter.getDragItemID());
            setListAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(c);
        }

    }

    private static class UpdateOrderTask extends
            WeakAsyncTask<ArrayList<GroupItem>, Void, Integer, ArrageGroupActivity> {

        /**
         * Holds the batch of display order updates and the titles of the groups to delete, both
         * built in one pass over the list.
         */
        private static class GroupOrderData {
            public ArrayList<ContentProviderOperation> operations;
            public ArrayList<String> deleteTitleList;
        }

        public UpdateOrderTask(ArrageGroupActivity target) {
            super(target);
        }

        /**
         * Starts as a copy of the full list, and generateOperation removes the deleted items,
         * leaving the rows to show while the delete animation runs.
         */
        private ArrayList<GroupItem> mAfterDeletedGroupItem = new ArrayList<GroupItem>();
        /**
         * List positions of the deleted items, passed to the list view to run the delete
         * animation.
         */
        private ArrayList<Integer> mDeletedIndex = new ArrayList<Integer>();

        @Override
        protected void onPreExecute(ArrageGroupActivity target) {
            target.showProgressDialog();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Integer doInBackground(ArrageGroupActivity target, ArrayList<GroupItem>... params) {
            ArrayList<GroupItem> orderData = params[0];
            // An empty list returns 0 before anything is written to the provider.
            if (orderData.size() == 0) {
                return 0;
            }
            mAfterDeletedGroupItem.clear();
            mAfterDeletedGroupItem.addAll(orderData);
            GroupOrderData groupOperation = generateOperation(orderData);

            if (groupOperation == null) {
                return 0;
            }

            ContentResolver resolver = target.getContentResolver();

            try {
                if (groupOperation.operations != null && groupOperation.operations.size() > 0) {
                    // All order updates run as one batch on the contacts authority. A failure is
                    // only logged, and the deletes below still run.
                    resolver.applyBatch("com.android.contacts", groupOperation.operations);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Update Order: " + e);
            } catch (OperationApplicationException e) {
                Log.e(TAG, "Update Order: " + e);
            }

            // The deletes are issued through the activity's query handler even when the order
            // batch failed.
            target.doUpdateDelete(groupOperation.deleteTitleList);

            // The result is not read in onPostExecute; the next steps depend only on
            // mDeletedIndex.
            return 1;// always return 1

        }

        @Override
        protected void onPostExecute(ArrageGroupActivity target, Integer result) {
            if (target != null) {
                target.dismissProgressDialog();

                if (target.isFinishing()) {
                    return;
                }
                // RESULT_OK is set whether or not the batch succeeded.
                target.setResult(RESULT_OK);

                // With deletions, the save button is made unclickable, the list shows only the
                // remaining groups and the list view animates the deleted positions.
                // GroupDeleteAnimationListener then finishes the activity. With no deletions the
                // activity finishes at once.
                if (mDeletedIndex.size() > 0) {
                    target.okButton.setClickable(false);
                    target.mAdapter.reassignOrderGroupList(mAfterDeletedGroupItem);
                    target.mAdapter.notifyDataSetChanged();
                    target.mTouchInterceptorView.setDelPositionsList(mDeletedIndex);
                } else {
                    target.finish();
                }
            }
        }

        /**
         * Each item's position in the list becomes its display_order, and rows are matched by
         * title. A deleted item still gets an update, and its position still counts. Example: [A,
         * B marked, C] gives orders A=0, B=1, C=2, delete titles [B], deleted positions [1] and
         * remaining items [A, C].
         */
        private GroupOrderData generateOperation(ArrayList<GroupItem> orderData) {
            GroupOrderData returnGroupOrderData = new GroupOrderData();
            int order = 0;
            String selection = GroupEntity.getNameWhereWithArgMark();
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ArrayList<String> deleteList = new ArrayList<String>();
            mDeletedIndex.clear();

            for (GroupItem groupItem : orderData) {
                // The feature flag is checked for each item; when arranging is off, no order
                // updates are built, but deletions are still collected.
                if (FeatureUtil.isSupportArrangeGroup()) {
                    ContentValues values = new ContentValues();
                    String[] selectionArgs = { groupItem.Title.toString() };
                    values.put("display_order", order);
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate(ContactsContract.Groups.CONTENT_URI);
                    builder.withSelection(selection, selectionArgs);
                    builder.withValues(values);
                    ContentProviderOperation operation = builder.build();
                    operationList.add(operation);
                }
                if (groupItem.IsDeleted) {
                    deleteList.add(groupItem.Title.toString());
                    mAfterDeletedGroupItem.remove(groupItem);
                    mDeletedIndex.add(order);
                }

                order++;
            }

            returnGroupOrderData.operations = operationList;
            returnGroupOrderData.deleteTitleList = deleteList;

            return returnGroupOrderData;

        }

    }

    /**
     * Static, with a weak reference, so it holds no implicit reference to the activity.
     */
    private static final class QueryHandler extends AsyncQueryHandler {

        WeakReference<ArrageGroupActivity> activityRef;

        public QueryHandler(ArrageGroupActivity activity,ContentResolver cr) {
            super(cr);
            activityRef = new WeakReference<ArrageGroupActivity>(activity);
            
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            ArrageGroupActivity activity = activityRef.get();
            // When the activity is gone or finishing, no adapter takes the cursor, so it is closed
            // here to release it.
            if(activity != null && !activity.isFinishing()) {                            
                activity.setAdapter(c);
                // Clearing the dirty flag here means a later onResume skips the query unless the
                // observer has seen a change since.
                activity.mIsDirty = false;
                if(activity.okButton != null){                    
                    activity.okButton.setEnabled(true);
                }
            } else {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    private class RevertActionListener implements View.OnClickListener {
        public void onClick(View v) {
            // Nothing has been written yet, since reorders and delete marks live only in the
            // adapter's list until save.
            ArrageGroupActivity.this.setResult(RESULT_CANCELED);
            ArrageGroupActivity.this.finish();
        }
    }

    private class DoActionListener implements View.OnClickListener {
        public void onClick(View v) {
            updateGroupOrder();
        }
    }

    private void updateGroupOrder() {
        // mUpdateTask is never cleared, so only the first save tap starts a task; later taps do
        // nothing.
        if (mUpdateTask == null) {
            mUpdateTask = new UpdateOrderTask(this);
            mUpdateTask.execute(mAdapter.getOrderGroupList());
        }
    }

    /**
     * Called from the task's doInBackground, after the order batch. An empty list does nothing;
     * otherwise one delete covers all titles, and a favorite change broadcast is sent for each
     * title.
     */
    public void doUpdateDelete(ArrayList<String> deleteList) {
        if (deleteList.size() > 0) {
            removeGroup(deleteList);
            for(String group:deleteList){                
                com.htc.contacts.util.ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, "", group);
            }
        }
    }

    /**
     * Builds one selection with an equality clause on the group title for each name, each in
     * parentheses and joined by OR, so all groups go in a single asynchronous delete. Example:
     * titles X and Y give "(clause for X)  OR (clause for Y)". The clauses come from
     * getEqualWhereString, so no selection args are passed. The delete goes to the
     * group_with_favorite URI, not the plain groups URI.
     */
    protected void removeGroup(ArrayList<String> deleteList) {
        Uri removeGroupUri = Uri.parse("content://com.android.contacts/group_with_favorite");
        StringBuffer buffer = new StringBuffer();
        int size = deleteList.size();
        for(int i=0;i<size;i++){
            String splitValue = deleteList.get(i);
            String title = com.htc.contacts.util.ContactsUtils.getEqualWhereString(ContactsContract.Groups.TITLE,
            splitValue);
            title = "(" + title + ")";
            buffer.append(title);
            if (i < size - 1) {
                buffer.append("  OR ");
            }
        }

        mQueryHandler.startDelete(DELETE_TOKEN_1, null, removeGroupUri, buffer.toString(), null);
                
    }

    private class GroupContentObserver extends ContentObserver {

        public GroupContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mIsDirty = true;
        }
    }
    
    private class GroupDeleteAnimationListener implements HtcListView.DeleteAnimationListener{

        WeakReference<ArrageGroupActivity> mTarget;
        
        public GroupDeleteAnimationListener(ArrageGroupActivity target){
            mTarget = new WeakReference<ArrageGroupActivity>(target);
        }
        
        @Override
        public void onAnimationStart() {
            
        }

        @Override
        public void onAnimationEnd() {
           
        }

        /**
         * Finishes the activity on the first animation update after deletion, unless it is already
         * gone or finishing, so the save flow ends once the delete animation starts.
         */
        @Override
        public void onAnimationUpdate() {
            ArrageGroupActivity target = mTarget.get();
            if(target != null && !target.isFinishing()){
                target.finish();
            }
            
        }
        
    }
}
