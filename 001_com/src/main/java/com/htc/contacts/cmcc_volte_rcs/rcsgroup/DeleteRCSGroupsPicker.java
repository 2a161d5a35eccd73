/*
 * Lets the user tick RCS group chats and delete them, then returns RESULT_OK to the caller.
 * onCreate posts a background query whose list comes back to mUIHandler as MSG_UPDATE_LIST and
 * becomes the adapter. Each click flips a row's delete button and records the choice in
 * mCacheBooleanArray. That map restores the ticks when rows are rebuilt and feeds the Delete
 * button's count and the confirm dialog. When the user confirms, DeleteTask asks for a progress
 * dialog, deletes each chat id on a background thread, and then posts MSG_DELETE_RCS_GROUP, which
 * finishes the activity with RESULT_OK.
 */
package com.htc.contacts.cmcc_volte_rcs.rcsgroup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.cmcc_volte_rcs.rcsgroup.RCSChatUtil.ChatListItem;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.title.DetailActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class DeleteRCSGroupsPicker extends BaseListActivity {

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private static final String TAG = "DeleteRCSGroupsPicker";

    private DetailActionBar mLocalActionBar = null;
    protected HtcFooterButton mSaveButton;
    protected HtcFooterButton mCancelButton;

    /**
     * Selection per list item. Unticking stores false rather than removing the entry, so only true
     * values count as selected.
     */
    protected HashMap<ChatListItem, Boolean> mCacheBooleanArray = new HashMap<ChatListItem, Boolean>();
    private BackgroundWorkerHandler mWorkerHandler;

    /**
     * Only id understood by showCreateDialog.
     */
    static final int DIALOG_PROGRESS = 1111;
    protected static final int MSG_DELETE_RCS_GROUP = 0;
    protected static final int MSG_SHOW_DIALOG = 1;
    protected static final int MSG_UPDATE_LIST = 2;

    /**
     * UI-thread side of both the list query and DeleteTask, which reach the UI only through these
     * messages.
     */
    Handler mUIHandler = new Handler(){
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            final int msgWhat = msg.what;

            if (msgWhat == MSG_DELETE_RCS_GROUP) {
                // Sent by DeleteTask after the deletions, and ends the picker with success.
                sendResultAndFinish(Activity.RESULT_OK);

            } else if (msgWhat == MSG_SHOW_DIALOG) {
                showCreateDialog(DIALOG_PROGRESS, null);

            } else if (msgWhat == MSG_UPDATE_LIST) {

                // A missing or non-list obj falls back to an empty list, so the adapter never
                // wraps null.
                ArrayList<ChatListItem> allchatlist = new ArrayList();
                if (msg.obj != null && msg.obj instanceof ArrayList) {
                    allchatlist = (ArrayList<ChatListItem>) msg.obj;
                }

                ArrayAdapter<ChatListItem> listAdapter =  new ArrayAdapter<ChatListItem>(DeleteRCSGroupsPicker.this, -1, allchatlist) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // A new row is built on every call. This row type has to provide the
                        // delete button used below.
                        int itemtype = 105;
                        HtcListItemBuilder listItem =  new HtcListItemBuilder(DeleteRCSGroupsPicker.this, itemtype);

                        ChatListItem value = getItem(position);
                        listItem.get2LineText().setPrimaryText(value.mChatName);
                        listItem.get2LineText().setSecondaryTextVisibility(View.GONE);
                        // restore the selection kept for this item
                        listItem.getDeleteButton().setChecked(Boolean.TRUE.equals(mCacheBooleanArray.get(value)));

                        // The click handler reads the item back from this tag to key the selection
                        // map.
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
     * Same pattern as the browse fragment. It drops any queued list message, queries on the worker
     * thread and posts the result.
     */
    private final Runnable mQueryRCSGroupRunnable = new Runnable() {
        public void run() {
            //remove some old msg
            mUIHandler.removeMessages(MSG_UPDATE_LIST);

            //get count from database
            ArrayList<ChatListItem> allchatlist = startQueryAndUpdateList(DeleteRCSGroupsPicker.this);

            //send new msg
            Message msg = mUIHandler.obtainMessage(MSG_UPDATE_LIST, allchatlist);
            mUIHandler.sendMessage(msg);
        }
    };

    /**
     * Called when the activity is first created.  This is where you should do all of your normal static
     * set up to create views, bind data to lists, and so on.  This method is passed a Bundle object
     * containing the activity's previous Bundle - Null, if it didn't exist.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Runs before setContentView, so the local action bar exists before the layout is set.
        initActionBar();

        setContentView(R.layout.specific_generic_overlap_listview_footer_layout);

        setEmptyText(R.string.htc_company_directory_empty);

        // Without the button layout no listeners are set and no query is posted, so the list stays
        // empty.
        HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
        if (buttonLayout != null) {
            /* create single button or 2 buttons */
            buttonLayout.rebuildButtons("delete_cancel");

            buttonLayout.setVisibility(View.VISIBLE);

            // In the "delete_cancel" build, button 1 acts as Delete and button 2 as Cancel.
            mSaveButton = buttonLayout.getButton1View();
            mCancelButton = buttonLayout.getButton2View();

            setListeners();
            // The map is still empty here, so the button starts disabled and reads "(0)".
            updateSaveButtonState();

            mWorkerHandler= new BackgroundWorkerHandler(getContentResolver());

            mWorkerHandler.postInBackground(mQueryRCSGroupRunnable);
        }
    }

    /**
     * Init Action bar.
     */
    protected void initActionBar() {
        // Back-up clicks go through onBackPressed, the same as the system back key.
        mLocalActionBar = new DetailActionBar(this, getActionBar(), 2);
        mLocalActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                DeleteRCSGroupsPicker.this.onBackPressed();
            }
        });

        //title
        mLocalActionBar.setActionBarText(R.string.title_delete_rcs_groups);
    }

    /**
     * Example: two ticked groups give an enabled, focusable button whose text is the va_delete
     * string followed by " (2)".
     */
    private void updateSaveButtonState() {
        if (mSaveButton != null) {
            int counts = countCheckedItem();
            mSaveButton.setEnabled(counts > 0);
            mSaveButton.setFocusable(counts > 0);

            //Delete (1)
            String text = getString(R.string.va_delete);
            text += " (" + counts + ")" ;
            mSaveButton.setText(text);
        }
    }

    /**
     * Counts only true values. Ticking A, ticking B, then unticking A leaves {A:false, B:true},
     * which counts as 1.
     */
    private int countCheckedItem() {
        int counts = 0;
        final HashMap<ChatListItem, Boolean> items = mCacheBooleanArray;
        final Collection<Boolean> values = items.values();
        Iterator<Boolean> itr  = values.iterator();
        while (itr.hasNext()){
            boolean v = itr.next();
            if (v) {
                counts++;
            }
        }

        return counts;
    }

    /**
     * Get the Action bar or null if it's not implemented.
     */
    @Override
    protected ActionBarExt getActionBarExt() {
        return mLocalActionBar;
    }

    /**
     * Same query as the browse fragment, but no count is stored here.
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

        if (DEBUG)Log.d(TAG, "get RCS group count:" + count);
        return allchatlist;

    }

    @Override
    public void onListItemClick(HtcListView l, View v, int position, long id) {
        if (DEBUG)Log.d(TAG, "onListItemClick:" + position);

        // The cast holds because getView always returns HtcListItemBuilder rows.
        HtcListItemBuilder view = (HtcListItemBuilder)v;
        HtcDeleteButton btn = view.getDeleteButton();

        // Flips the visible box first, then records the new state so rebuilt rows and the button
        // count agree.
        boolean flag = !btn.isChecked();
        btn.setChecked(flag);

        ChatListItem value = (ChatListItem)v.getTag();
        mCacheBooleanArray.put(value, flag);

        updateSaveButtonState();
    }

    /**
    * Called when the activity is finally finished.
    */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancel finishes with RESULT_CANCELED, which the caller does not treat as a change.
     */
    protected void setListeners() {

        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    doClickOk();
                }
            });
        }
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    sendResultAndFinish(Activity.RESULT_CANCELED);
                }
            });
        }
    }

    /**
     * Helper method: finish this activity with given result code.
     */
    private void sendResultAndFinish(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Until the first list message arrives there is no adapter, and Delete does nothing.
     */
    protected void doClickOk() {
        if (getListAdapter() != null) {
            confirmDelete();
        }
    }

    protected void confirmDelete() {
        // Collects the ids and names of the ticked items. Names are joined with commas and the
        // trailing comma is cut, so items A and B give "A,B". The order follows HashMap iteration,
        // not the list order.
        ArrayList<String> tmpChatArrays = new ArrayList<String>();
        final StringBuilder tmpList = new StringBuilder();

        if (mCacheBooleanArray != null) {
            Iterator<ChatListItem> its = mCacheBooleanArray.keySet().iterator();
            while(its.hasNext()) {
                ChatListItem s = its.next();
                if (mCacheBooleanArray.get(s) == true ) {
                    tmpChatArrays.add(s.mChatId);

                    tmpList.append(s.mChatName).append(",");
                }
            }

            int len = tmpList.length();
            if (len > 0) {
                tmpList.setLength(len-1);
            }
        }

        // Final copies so the dialog listener can capture them.
        final ArrayList<String> chatArrays = tmpChatArrays;
        String group_list = tmpList.toString();

        HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(this);

        b.setTitle(R.string.title_delete_rcs_groups);

        b.setMessage(getString(R.string.confirm_delete_rcs_groups, group_list));

        b.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface v, int x) {
                // isDoOK keeps a repeated OK tap from starting a second delete while doOK runs.
                if(!isDoOK){
                    isDoOK=true;
                    doOK(chatArrays);
                }
            }

        });

        // Dismissing the dialog by button or by cancel does nothing, so the selection is kept for
        // another try.
        b.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface v, int x) {
            }

        });

        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });

        b.create().show();
    }

    boolean isDoOK = false;
    /**
     * The flag is cleared as soon as the task has been started, not when the deletion ends.
     */
    private void doOK(ArrayList<String> chatArrays) {
        if (DEBUG)Log.d(TAG, "doOK");

        DeleteTask task = new DeleteTask(this);
        task.execute(chatArrays);

        isDoOK=false;

    }

    /**
     * Only DIALOG_PROGRESS builds a dialog. It cannot be cancelled by back or by an outside touch,
     * and it is handed to manageDialog.
     */
    protected void showCreateDialog(int id, Bundle args) {
        switch (id) {
            case DIALOG_PROGRESS:
                String displayStr = getString(R.string.va_wait);
                HtcProgressDialog dialog = new HtcProgressDialog(this);
                dialog.setMessage(displayStr);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                manageDialog(dialog);

                break;
            default:
                break;
        }
    }

    /**
     * An async task to delete the selected RCS groups.
     */
    public class DeleteTask extends WeakAsyncTask<ArrayList<String>, Void, Void, DeleteRCSGroupsPicker> {
        /**
         * The target activity is passed to the WeakAsyncTask base, which passes it into each
         * callback.
         */
        public DeleteTask(DeleteRCSGroupsPicker target) {
            super(target);
        }

        @Override
        protected void onPreExecute(DeleteRCSGroupsPicker target) {
            // Skips the progress dialog if the activity is already finishing.
            if (!target.isFinishing()) {
                target.mUIHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
            }
        }

        @Override
        protected Void doInBackground(final DeleteRCSGroupsPicker target, ArrayList<String> params[]) {

            // Only the first argument is used. Each chat id is deleted in turn on the background
            // thread, and the shared list is then cleared.
            ArrayList<String> operations = params[0];
            if (operations != null) {
                for (int i=0; i < operations.size(); i++) {
                    RCSChatUtil.deleteRCSGroup(target, operations.get(i));
                }

                operations.clear();
            }

            return null;
        }

        @Override
        protected void onPostExecute(DeleteRCSGroupsPicker target, Void result) {
            // After a 300 ms delay, MSG_DELETE_RCS_GROUP finishes the picker with RESULT_OK,
            // unless it is already finishing.
            if (!target.isFinishing()) {
                target.mUIHandler.sendEmptyMessageDelayed(MSG_DELETE_RCS_GROUP, 300);
            }
        }
    }
}
