/*
 * Lets the user tick voicemail rows of the call log in a multiple-choice list and delete them
 * after a confirmation dialog. Ticks are kept in mCacheBooleanArray, keyed by row id; row clicks
 * and the select-all and deselect-all menu items fill it, and the footer delete button shows their
 * count and is enabled only when that count is above zero. When the user confirms, doOK turns the
 * ticked ids into one WHERE clause (with the voice-party feature, also the dates of ticked rows of
 * type 1000), and DeleteTask runs it off the UI thread. The task reports back through mUIHandler:
 * a progress dialog before deleting, and finishSelf 300 ms after.
 */
package com.htc.contacts.voicemail;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import com.htc.contacts.fragment.BrowseVoiceMailFragment;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcGroupingListAdapter;
import com.htc.contactslib.provider.ExtCallLog;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

public class HtcDeleteVoicemailFragment extends BrowseVoiceMailFragment {

    private static final String TAG = HtcDeleteVoicemailFragment.class.getSimpleName();

    private final boolean DEBUG = true;

    /**
     * Dialog id that showCreateDialog handles; a MSG_SHOW_DIALOG message leads here.
     */
    static final int DIALOG_PROGRESS = 1111;
    protected static final int QUERY_TOKEN_LIST = 0;

    /**
     * What-codes for mUIHandler: MSG_DELETE_CALL_LOG finishes the screen and MSG_SHOW_DIALOG shows
     * the progress dialog.
     */
    protected static final int MSG_DELETE_CALL_LOG = 0;
    protected static final int MSG_SHOW_DIALOG = 1;

    /**
     * Tick state keyed by row id, not by list position. Unticking a row leaves a false entry
     * behind, so size() is not the tick count and every reader must test valueAt.
     */
    protected SparseBooleanArray mCacheBooleanArray = new SparseBooleanArray();
    protected ContentResolver mResolver;
    protected HtcFooterButton mSaveButton;
    protected HtcFooterButton mCancelButton;

    /**
     * Base label of the delete button; updateSaveButtonState appends the tick count to it.
     */
    protected int mSaveButtonTextResId = com.htc.contactssub.R.string.va_delete;

    protected HtcListView mListView;
    protected boolean mIsEnableBackArrow = true;

    /**
     * Set in onActivityCreated; DeleteTask issues its deletes through this resolver.
     */
    protected ContentResolver resolver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // findViews must run before setListeners, because listeners only attach to buttons that
        // findViews found. Multiple choice mode is what lets setItemChecked show ticks.
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListeners();
        mListView.setChoiceMode(HtcListView.CHOICE_MODE_MULTIPLE);
        unregisterForContextMenu(mListView);
        resolver = getActivity().getContentResolver();
    }

    @Override
    protected int getSetupContentViewId() {
        return R.layout.specific_generic_overlap_listview_footer_fastscroll_layout;
    }

    @Override
    protected Uri getQueryUri() {
        Uri uri = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
        return uri.buildUpon().appendQueryParameter("allow_voicemails", " true").build();
    }

    @Override
    protected int getTitleStringResource() {
        return R.string.context_menu_delele_voice_mail;
    }

    @Override
    protected void setActionBar() {
        enableActionBar(true);
        setGenericActionBar(getTitleStringResource(), mIsEnableBackArrow);
    }

    protected void findViews() {
        mListView = getListView();

        HtcButtonFrameLayout buttonLayout = null;
        View contentView = getView();
        if (contentView != null) {
            buttonLayout = (HtcButtonFrameLayout) contentView.findViewById(R.id.buttonLayout);
        }

        if (buttonLayout != null) {
            // Button 1 becomes the delete button and button 2 the cancel button. The refresh below
            // starts the delete button disabled, since the cache is still empty.
            buttonLayout.rebuildButtons("delete_cancel");
            buttonLayout.setVisibility(View.VISIBLE);
            mSaveButton = buttonLayout.getButton1View();
            mCancelButton = buttonLayout.getButton2View();

            updateSaveButtonState();
        }

    }

    protected void updateSaveButtonState() {
        if (mSaveButton != null) {
            // For example, three true entries give the label followed by " (3)" and an enabled,
            // focusable button; with zero entries the button shows " (0)" and is disabled.
            int counts = countCheckedItem();
            mSaveButton.setEnabled(counts > 0);
            mSaveButton.setFocusable(counts > 0);
            String text = getString(mSaveButtonTextResId);
            text = text + " (" + counts + ")";
            mSaveButton.setText(text);
        }
    }

    /**
     * Counts only true values, so a row that was ticked and then unticked is skipped.
     */
    protected int countCheckedItem() {
        int size, i;
        int counts = 0;
        SparseBooleanArray items = mCacheBooleanArray;
        size = items.size();
        for (i = 0; i < size; ++i) {
            if (items.valueAt(i)) {
                counts++;
            }
        }
        return counts;
    }

    private static final int MENU_SELECT_ALL = Menu.FIRST;
    private static final int MENU_UN_SELECT_ALL = Menu.FIRST + 1;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_SELECT_ALL, Menu.NONE, R.string.va_select_all);
        menu.add(Menu.NONE, MENU_UN_SELECT_ALL, Menu.NONE, R.string.va_deselect_all);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Relies on onCreateOptionsMenu adding the two items in this order. Example: 5 cursor rows
        // with 5 ticks disables select-all; 0 ticks disables deselect-all.
        MenuItem itemSelectAll = menu.getItem(0);
        MenuItem itemUnSelect = menu.getItem(1);
        int nAll = getCurrentCursorCount();
        int nChecked = getCurrentCursorCheckedNumber();
        itemSelectAll.setEnabled(nAll != nChecked);
        itemUnSelect.setEnabled(nChecked != 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandled = true;
        switch (item.getItemId()) {
            case MENU_SELECT_ALL:
                // Each branch refreshes the delete button, because the cache has just changed.
                selectAll();
                updateSaveButtonState();
                break;
            case MENU_UN_SELECT_ALL:
                unSelectAll();
                updateSaveButtonState();
                break;
            default:
                bHandled = super.onOptionsItemSelected(item);
        }
        return bHandled;
    }

    protected int getCurrentCursorCount() {
        // Returns 0 when there is no adapter or no cursor yet; the cast assumes the adapter is a
        // CursorAdapter.
        CursorAdapter cursorAdapter = (CursorAdapter) getListAdapter();
        int nAll = 0;
        if (cursorAdapter != null) {
            Cursor cursorCurrent = cursorAdapter.getCursor();
            if (cursorCurrent != null) {
                nAll = cursorCurrent.getCount();
            }
        }
        return nAll;
    }

    private int getCurrentCursorCheckedNumber() {
        int counts = 0;
        SparseBooleanArray items = mCacheBooleanArray;
        int size = items.size();
        for (int i = 0; i < size; ++i) {
            if (items.valueAt(i)) {
                counts++;
            }
        }
        return counts;
    }

    protected void selectAll() {
        // selectAll
        setSameValue(true);

    }

    private void unSelectAll() {
        // unselect all
        setSameValue(false);

    }

    protected void setSameValue(boolean bSelect) {
        // Does nothing unless the adapter is an HtcGroupingListAdapter.
        if (HtcGroupingListAdapter.class.isInstance(getListAdapter())) {
            HtcGroupingListAdapter listAdapter = (HtcGroupingListAdapter) getListAdapter();
            Cursor cursorCurrent = listAdapter.getCursor();
            if (cursorCurrent != null) {
                int nInitPosition = cursorCurrent.getPosition();
                int nCount = cursorCurrent.getCount();
                // With the voice-party feature, rows are walked up to the adapter's count and each
                // list index is mapped to its cursor position through getCursorPosition; otherwise
                // list row i is cursor row i.
                if (FeatureUtil.isSupportVoiceParty()) {
                    nCount = listAdapter.getCount();
                }
                for (int i = 0; i < nCount; i++) {
                    mListView.setItemChecked(i, bSelect);
                    int realCursorIndex = i;
                    if (FeatureUtil.isSupportVoiceParty()) {
                        realCursorIndex = listAdapter.getCursorPosition(realCursorIndex);
                    }
                    // A row whose cursor position can't be reached is still ticked in the list but
                    // left out of the cache, so doOK won't delete it.
                    if (cursorCurrent.moveToPosition(realCursorIndex)) {
                        final int nID = cursorCurrent.getInt(cursorCurrent.getColumnIndex(CallLog.Calls._ID));
                        mCacheBooleanArray.put(nID, bSelect);
                    }

                }
                // Puts the adapter's cursor back where it was, since the loop moved it.
                cursorCurrent.moveToPosition(nInitPosition);
                // redraw the rows with their new check states
                mListView.invalidateViews();
            }
        }
    }

    protected void setListeners() {
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClickOk();
                }
            });
        }

        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doClickCancel();
                    finishSelf();
                }
            });
        }
    }

    protected void doClickOk() {

        // Without an adapter there is nothing to delete, so no dialog is shown.
        if (getListAdapter() != null) {
            confirmDelete();
        }

    }

    protected void confirmDelete() {
        HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(getActivity());
        b.setTitle(R.string.context_menu_delele_voice_mail);
        b.setMessage(R.string.voicemail_delete_dlg_msg);
        b.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int x) {
                // Stops a second deletion from starting; this class never sets the flag back to
                // false, so at most one delete runs per fragment instance.
                if (!isDoOK) {
                    isDoOK = true;
                    doOK();
                }
            }
        });
        b.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int x) {
                // do nothing
            }
        });
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // do nothing
            }
        });
        b.create().show();
    }

    public boolean isDoOK = false;

    public void doOK() {
        ArrayList<String> mOperations = new ArrayList<String>();

        mRemovedIndexList = new ArrayList<Integer>();

        int i;
        // Copies the list view's checked-position keys into the inherited mRemovedIndexList before
        // any rows are deleted.
        int checkedSize = mListView.getCheckedItemPositions().size();
        for (i = 0; i < checkedSize; ++i) {
            mRemovedIndexList.add(mListView.getCheckedItemPositions().keyAt(i));
        }

        if (mCacheBooleanArray != null) {
            int size = mCacheBooleanArray.size();
            ArrayList<Integer> mIDArray = new ArrayList<Integer>();
            ArrayList<Long> mDateArray = new ArrayList<Long>();
            // Collects the ids whose cache value is true. Example: a cache of {5:true, 7:false,
            // 9:true} gives "_id IN (5,9 )".
            for (i = 0; i < size; ++i) {
                if (mCacheBooleanArray.valueAt(i)) {
                    mIDArray.add(mCacheBooleanArray.keyAt(i));
                }
            }
            StringBuilder sb = new StringBuilder(CallLog.Calls._ID).append(" IN (")
                    .append(TextUtils.join(",", mIDArray))
                    .append(" )");
            // With voice-party, ticked rows of type 1000 also add their date, so the clause widens
            // to delete any row with one of those dates. Example: ticked id 9 of that type with
            // date D gives "_id IN (9 ) OR date IN (D )".
            if((FeatureUtil.isSupportVoiceParty() == true)) {
                Cursor cursorCurrent = null;
                ListAdapter listAdapter = getListAdapter();
                if (listAdapter instanceof CursorAdapter) {
                    cursorCurrent = ((CursorAdapter) listAdapter).getCursor();
                }
                if(cursorCurrent != null){
                    if (cursorCurrent.moveToFirst()) {
                        final int ID_INDEXT = cursorCurrent.getColumnIndex(CallLog.Calls._ID);
                        final int type_Index = cursorCurrent.getColumnIndex(CallLog.Calls.TYPE);
                        final int date_Index = cursorCurrent.getColumnIndex(CallLog.Calls.DATE);
                        // The scan is skipped if any of the three columns is missing from the
                        // cursor.
                        if ((ID_INDEXT >= 0)
                                && (type_Index >= 0)
                                && (date_Index >= 0)) {
                            do {
                                int nID = cursorCurrent.getInt(ID_INDEXT);
                                int type = cursorCurrent.getInt(type_Index);
                                // 1000 is the visual voicemail call type
                                if (mIDArray.contains(nID)
                                        && (1000 == type)) {
                                    long nDate = cursorCurrent.getLong(date_Index);
                                    mDateArray.add(nDate);
                                }
                            } while (cursorCurrent.moveToNext());

                            if (mDateArray.size() > 0) {
                                sb.append(" OR ").append(CallLog.Calls.DATE).append(" IN (")
                                        .append(TextUtils.join(",", mDateArray))
                                        .append(" )");
                            }
                        }
                    }
                }
            }
            String where = sb.toString();
            // A single WHERE string is queued; DeleteTask runs each string in the list as its own
            // delete.
            mOperations.add(where);
        }

        final DeleteTask task = new DeleteTask(HtcDeleteVoicemailFragment.this);
        task.execute(mOperations);

    }

    /**
     * Each callback gets the fragment as target; the isAdded checks keep it from posting UI work
     * to a fragment that is no longer attached.
     */
    public class DeleteTask extends WeakAsyncTask<ArrayList<String>, Void, Void, HtcDeleteVoicemailFragment> {

        public DeleteTask(HtcDeleteVoicemailFragment target) {
            super(target);
        }

        @Override
        protected void onPreExecute(HtcDeleteVoicemailFragment target) {
            if (target.isAdded())
                target.mUIHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(final HtcDeleteVoicemailFragment target, ArrayList<String>... params) {
            ArrayList<String> mOperations = params[0];
            for (int i = 0; i < mOperations.size(); i++) {
                if (target != null) {
                    Uri uri = CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL;
                    try{
                        target.resolver.delete(uri, mOperations.get(i), null);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // Clears the same list that doOK built and passed in.
            mOperations.clear();
            return null;
        }

        @Override
        protected void onPostExecute(HtcDeleteVoicemailFragment target, Void result) {
            if (target.isAdded())
                target.mUIHandler.sendEmptyMessageDelayed(MSG_DELETE_CALL_LOG, 300);
        }

    }

    /**
     * Only DIALOG_PROGRESS is handled; any other id does nothing. The dialog ignores back and
     * outside touches, since it is not cancelable.
     */
    protected void showCreateDialog(int id, Bundle args) {
        // create dialog
        switch (id) {

            case DIALOG_PROGRESS:
                String displayStr = getString(R.string.va_wait);
                HtcProgressDialog progressdialog = new HtcProgressDialog(getActivity());
                progressdialog.setMessage(displayStr);
                progressdialog.setCancelable(false);
                progressdialog.setCanceledOnTouchOutside(false);
                progressdialog.show();
                manageDialog(progressdialog);
                break;

        }

        return;
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. DeleteTask posts to it only from onPreExecute and onPostExecute.
     */
    Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DELETE_CALL_LOG) {
                finishSelf();
            } else if (msg.what == MSG_SHOW_DIALOG) {
                showCreateDialog(DIALOG_PROGRESS, null);
            }
            super.handleMessage(msg);
        };

    };

    protected void doClickCancel() {
        finishSelf();
    }

    @Override
    public void onListItemClick(HtcListView l, View v, int position, long id) {
        // The row id, narrowed to int, is the cache key. A missing key reads as false, so the
        // first click ticks the row and the next click unticks it.
        int _id = (int) id;
        // set check state to cache
        boolean checked = mCacheBooleanArray.get(_id);
        mCacheBooleanArray.put(_id, !checked);
        // set check state to listview
        mListView.setItemChecked(position, !checked);

        updateSaveButtonState();
    }

    @Override
    protected SparseBooleanArray getCheckArray() {
        // Returns the cache object itself, so the base class sees every later change.
        return mCacheBooleanArray;
    }
}
