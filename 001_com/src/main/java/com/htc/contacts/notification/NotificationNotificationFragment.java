/*
 * Shows contact link suggestions as one list section: each suggestion is a parent contact followed
 * by child contacts that could be merged into it. The section starts with a Link all button, and
 * in the normal list also a Dismiss all button; the ignore list instead offers a Clear menu item.
 * Suggestions are loaded on mWorkerHandler's thread by refreshLinkUI, which passes the cursor to
 * mUIHandler, and the UI thread then gives it to mLinkAdapter and lets checkSectionVisibility add
 * or remove the section. Linking looks up contact ids again through their lookup keys, expands
 * each contact to its raw contacts and writes aggregation update operations through applyBatch,
 * while dismissing sets a removed flag on suggestion rows. Single-pair actions show
 * mLinkWaitingDialog and end with HANDLER_MSG_LINK_OP_FINISH; bulk actions run in
 * LinkSuggestionTask, which ends by queueing a fresh reload.
 */
package com.htc.contacts.notification;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.link.DisplaySuggestListAdapter;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.IndexListAdapter;
import com.htc.contacts.widget.SimpleIndexableListAdapter;
import com.google.common.collect.Lists;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NotificationNotificationFragment extends BaseListFragment {
    private static final String TAG = "NotificationNotificationFragment";

    /**
     * Message codes handled by mUIHandler. Worker-thread code sends these so that adapter, list
     * and dialog changes happen on the handler's thread.
     */
    private static final int HANDLER_MSG_NOT_FOUND_SUGGEST = 0;
    private static final int HANDLER_MSG_FIRST_INIT_LINKSUGGESTION_DONE = 2;
    private static final int HANDLER_MSG_CHECK_SECTION_VISIBLE = 4;
    private static final int HANDLER_MSG_LINK_OP_FINISH = 5;
    private static final int HANDLER_SHOW_LIST_LOADING = 6;

    private static boolean SEARCH_MODE = false;

    private static final int COMMON_MENU_BASE = 2857;
    /**
     * Id of the Clear item, which onCreateOptionsMenu adds only for the ignore list.
     */
    private static final int MENU_CLEAR = COMMON_MENU_BASE + 2;

    /**
     * Set in onActivityCreated and used from worker threads for the suggestion and raw contact
     * queries and updates.
     */
    ContentResolver mResolver;

    /**
     * Read from the "Suggest contact link" preference, default true; when false, refreshUI loads
     * nothing.
     */
    private boolean mShowLinkSuggestion = true;

    /**
     * The adapter actually set on the list view; it wraps mListAdapter and is rebuilt by
     * checkSectionVisibility whenever the section layout changes.
     */
    IndexListAdapter mIndexApdater;

    /**
     * Sectioned adapter whose only possible section is mLinkSuggestionButtonWrapperAdapter; it is
     * also the list's scroll listener.
     */
    NotificationAdapter mListAdapter;

    /**
     * Puts the Link all / Dismiss all button row above mLinkAdapter's rows, so its count is one
     * more than the suggestion count.
     */
    ButtonHeaderWrapperAdapter mLinkSuggestionButtonWrapperAdapter;

    /**
     * Cursor adapter over the suggestion rows; null until initListView finds a list view and again
     * after onDestroyView, which is why handler cases test it first.
     */
    protected DisplaySuggestListAdapter mLinkAdapter;

    /**
     * Decides which suggest list is loaded (0 for normal, 1 for ignore), whether Dismiss all and
     * Clear appear, and whether count broadcasts are sent.
     */
    protected NotificationUtility.ListType mListType = NotificationUtility.ListType.NORMAL_LIST;

    /**
     * Background handler that runs every reload and every single-pair link or dismiss, off the UI
     * thread.
     */
    public BackgroundWorkerHandler mWorkerHandler;

    private Object mLock = new Object();

    /**
     * Empty-list text shown by the HANDLER_MSG_NOT_FOUND_SUGGEST case.
     */
    protected int mNoItemStringID = R.string.htc_SNEmptyMyNotification;

    /**
     * Last count broadcast by refreshLinkUI; starting at -1 makes the first normal-list refresh
     * broadcast even a count of zero.
     */
    private int mOldSuggestCount = -1;

    /**
     * Positions handed to the list view by doDeleteAnimation, then cleared.
     */
    private ArrayList<Integer> mDeleteIndexList = new ArrayList<Integer>(20);

    /**
     * Static so that showSNUnknownErrorDialog and NotificationAdapter.configurePhotoLoader can
     * reach the activity; set in onActivityCreated and reset to null in onDestroyView.
     */
    private static Context mContext = null;


    /**
     * Created in a field initializer, so it runs on the looper of the thread that builds the
     * fragment. Messages that arrive after the fragment is detached are dropped by the isAdded
     * check.
     */
    private Handler mUIHandler = new Handler(){
        public void handleMessage(Message msg){
            if(NotificationNotificationFragment.this.isAdded()) {
                switch(msg.what){
                    case HANDLER_MSG_NOT_FOUND_SUGGEST:
                        // The view, and with it the suggestion adapter, may be gone while the
                        // fragment stays added; the list is looked up again when it returns.
                        if (mLinkAdapter == null) {
                            break;
                        }
                        // Drops the stale cursor before re-checking the section, so the section is
                        // judged on an empty adapter.
                        clearSuggestionAdapter();
                        mLinkAdapter.notifyDataSetChanged();

                        // With no rows left, this removes the section from mListAdapter;
                        // restoreList and the empty text then cover the case where nothing
                        // remains.
                        checkSectionVisibility();
                        if (mLinkAdapter.getCount() == 0) {
                            restoreList();
                            setEmptyText(mNoItemStringID);
                        }
                        break;
                    // msg.obj is the cursor found by refreshLinkUI on the worker thread; from here
                    // the adapter holds it, and a later changeCursor replaces it.
                    case HANDLER_MSG_FIRST_INIT_LINKSUGGESTION_DONE:
                        if (mLinkAdapter != null) {
                            Cursor suggestionCursor = (Cursor) msg.obj;
                            mLinkAdapter.changeCursor(suggestionCursor);
                            mLinkAdapter.updateIndex(suggestionCursor);
                        }

                        // The visibility check goes through the queue as its own message and runs
                        // after the new cursor and index are in place.
                        mUIHandler.sendEmptyMessage(HANDLER_MSG_CHECK_SECTION_VISIBLE);
                        break;
                    case HANDLER_MSG_CHECK_SECTION_VISIBLE:
                        if (mLinkAdapter != null) {
                            checkSectionVisibility();
                        }
                        break;
                    // Ends a single-pair link or dismiss started by onLinkButtonPressed or
                    // onDismissbuttonPressed; a failure to dismiss is only logged, and the field
                    // is cleared either way.
                    case HANDLER_MSG_LINK_OP_FINISH:
                        if (mLinkWaitingDialog != null && mLinkWaitingDialog.isShowing()) {
                            try {
                                mLinkWaitingDialog.dismiss();
                            } catch (Exception e) {
                                Log.e(TAG, e.toString(), e);
                            }
                        }
                        mLinkWaitingDialog = null;
                        break;
                    case HANDLER_SHOW_LIST_LOADING:
                        setListLoading();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Posted to mWorkerHandler by onTabChangedResume, so the first load of suggestions runs off
     * the UI thread.
     */
    private final Runnable mFirstInitRunnable = new Runnable() {
        @Override
        public void run() {
            refreshUI();
        }
    };

    /**
     * Posted to mWorkerHandler after Clear and after each LinkSuggestionTask, to reload the
     * suggestions once the provider has changed.
     */
    private final Runnable mUpdateLinkSuggestionRunnable = new Runnable() {
        @Override
        public void run() {
            refreshLinkUI();
        }
    };

    /**
     * Progress dialog of the current single-pair operation; created on the UI thread and dismissed
     * by HANDLER_MSG_LINK_OP_FINISH.
     */
    Dialog mLinkWaitingDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated without a parent, so the layout's own root is returned.
        return inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
    }

    @Override
    public void onActivityCreated(Bundle icicle){
        // Order matters here: mContext must be set before NotificationAdapter is built, because
        // its constructor reads the static context, and mListAdapter must exist before
        // initListView reads its photo manager.
        super.onActivityCreated(icicle);
        mContext = getActivity();
        mResolver = getActivity().getContentResolver();
        mListAdapter = new NotificationAdapter(mAppContext);
        mIndexApdater = new IndexListAdapter(mAppContext, mListAdapter);

        // Read once per activity creation, so a changed preference takes effect the next time the
        // fragment is recreated.
        mShowLinkSuggestion = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(getActivity()).getBoolean("Suggest contact link", true);
        mWorkerHandler = new BackgroundWorkerHandler(getActivity().getContentResolver());
        initListView();

        // Needed for onCreateOptionsMenu to be called at all, and so for the ignore list's Clear
        // item.
        setHasOptionsMenu(true);
    }

    /**
     * Forwards a rotation progress and its maximum to the parent carousel's action bar container;
     * it does nothing when the parent is not a NotificationCarouselFragment or has no such
     * container.
     */
    public void setActionBarRotatePorgress(int gap, int maxGap){
        if( getParentFragment()!= null
                && getParentFragment()instanceof NotificationCarouselFragment
                && ((NotificationCarouselFragment)getParentFragment()).getActionBarExt() != null
                && ((NotificationCarouselFragment)getParentFragment()).getActionBarExt().getCustomContainer() != null ){

            ((NotificationCarouselFragment)getParentFragment()).getActionBarExt().getCustomContainer().setRotationMax(maxGap);
            ((NotificationCarouselFragment)getParentFragment()).getActionBarExt().getCustomContainer().setRotationProgress(gap);

        }
    }

    /**
     * Same guard as setActionBarRotatePorgress, but sets the progress to the container's current
     * maximum.
     */
    public void setActionBarMaxRotatePorgress(){
        if( getParentFragment()!= null
                && getParentFragment()instanceof NotificationCarouselFragment
                && ((NotificationCarouselFragment)getParentFragment()).getActionBarExt() != null
                && ((NotificationCarouselFragment)getParentFragment()).getActionBarExt().getCustomContainer() != null ){

            ((NotificationCarouselFragment)getParentFragment()).getActionBarExt().getCustomContainer().setRotationProgress( ((NotificationCarouselFragment)getParentFragment()).getActionBarExt().getCustomContainer().getRotationMax() );

        }
    }

    public void showDismissDialog(final int pos, final boolean request){
        // The shown-once flag is written before the dialog appears, so Dismiss all skips the
        // dialog from then on, even if this one is closed without pressing OK.
        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IgnorePrefs.ALREADY_POPUP_SUGGEST_CONTACT_DISMISS_DIALOG, true);
        editor.apply();

        HtcAlertDialog.Builder ConfirmDialog = new HtcAlertDialog.Builder(getActivity());
        ConfirmDialog.setTitle(R.string.htc_link_contact_header);
        ConfirmDialog.setMessage(R.string.dialog_msg_suggest_contact_dismiss);

        ConfirmDialog.setPositiveButton(R.string.va_ok,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // request true means the dialog came from Dismiss all and runs the bulk task;
                // otherwise only the suggestion at pos is dismissed.
                if(request){
                    LinkSuggestionTask task = new LinkSuggestionTask(
                            NotificationNotificationFragment.this,
                            LinkOpTypeEnum.OP_DISMISSALL);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else{
                    NotificationNotificationFragment.this.onDismissbuttonPressed(pos);
                }
            }
        });

        ConfirmDialog.show();
    }

    public void showUnableToConnectDialog() {
        HtcAlertDialog.Builder ConnectDialog = new HtcAlertDialog.Builder(getActivity());
        ConnectDialog.setTitle(R.string.st_unable_connect);
        ConnectDialog.setMessage(R.string.ls_connection_prompt);
        ConnectDialog.setPositiveButton(R.string.nn_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Opens the system Settings activity by explicit package and class name; Cancel
                // only closes the dialog.
                Intent mintent = new Intent().setClassName(
                        "com.android.settings", "com.android.settings.Settings");
                getActivity().startActivity(mintent);
            }
        });
        ConnectDialog.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        ConnectDialog.show();
    }

    /**
     * Static, so it depends on mContext; with no attached activity it shows nothing, and any
     * exception while building or showing the dialog is logged.
     */
    public static void showSNUnknownErrorDialog() {
        try {
            if (mContext != null) {
                HtcAlertDialog.Builder ConfirmDialog = new HtcAlertDialog.Builder(mContext);
                ConfirmDialog.setTitle(R.string.dialog_title_people_you_know_request);
                ConfirmDialog.setMessage(R.string.htc_SNUnknownError);

                ConfirmDialog.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                ConfirmDialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    private void initListView() {
        HtcListView listview = getListView();
        if( null != listview ){
            // Starts with no cursor; rows appear once HANDLER_MSG_FIRST_INIT_LINKSUGGESTION_DONE
            // delivers one. Sharing mListAdapter's photo manager lets one scroll listener pause
            // both during a fling.
            mLinkAdapter = new DisplaySuggestListAdapter(this, null, mListType);
            mLinkAdapter.setPhotoManager(mListAdapter.mPhotoManager);

            listview.setOnScrollListener(mListAdapter);

            //link suggestion
            mLinkSuggestionButtonWrapperAdapter = new ButtonHeaderWrapperAdapter(getActivity(), mLinkAdapter);
            // Link all is offered in both list types and runs as a background task with its own
            // progress dialog.
            mLinkSuggestionButtonWrapperAdapter.setButton1(
                    getString(R.string.link_all), new View.OnClickListener() {
                        public void onClick(View v) {
                            LinkSuggestionTask task = new LinkSuggestionTask(NotificationNotificationFragment.this, LinkOpTypeEnum.OP_LINKALL);
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });

            if (mListType == NotificationUtility.ListType.NORMAL_LIST) {
                mLinkSuggestionButtonWrapperAdapter.setButton2(
                        getString(R.string.Dismiss_all_options), new View.OnClickListener() {
                            public void onClick(View v) {
                                SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(getActivity());
                                // After the first confirmation the flag is set, so later presses
                                // go straight to the bulk dismiss; the first press shows
                                // showDismissDialog, whose OK starts the same task.
                                if (prefs.getBoolean(IgnorePrefs.ALREADY_POPUP_SUGGEST_CONTACT_DISMISS_DIALOG, false)) {
                                    LinkSuggestionTask task = new LinkSuggestionTask(NotificationNotificationFragment.this, LinkOpTypeEnum.OP_DISMISSALL);
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    NotificationNotificationFragment.this.showDismissDialog(0,true);
                                }
                            }
                        });
            }
            listview.setFastScrollEnabled(true);
            // mListAdapter is still empty here; checkSectionVisibility adds the suggestion section
            // once rows arrive.
            setListAdapter(mIndexApdater);
        }
    }

    /**
     * The caller must ensure mLinkAdapter is non-null. The list is rebuilt only when its state
     * disagrees with the data: there are suggestions but the wrapper is not section 0, or there
     * are none but the wrapper is still present. Example: the first load brings 3 rows while
     * indexOf returns -1, so the section is added; a later load of 2 rows finds it at 0 and skips
     * the rebuild, relying on the wrapper's observer instead.
     */
    private void checkSectionVisibility() {
        boolean linksuggestionVisible = false;

        linksuggestionVisible = (mLinkAdapter.getCount() > 0) ? true : false;

        int indexOfLinkSuggestion = 0;

        if ((linksuggestionVisible && mListAdapter.indexOf(mLinkSuggestionButtonWrapperAdapter) != indexOfLinkSuggestion)
                || (!linksuggestionVisible && mListAdapter.indexOf(mLinkSuggestionButtonWrapperAdapter) != -1) ) {
            if (DEBUG) Log.d(TAG, "checkSectionVisibility rearrange");

            mListAdapter.clear();
            if (linksuggestionVisible) mListAdapter.add(mLinkSuggestionButtonWrapperAdapter, R.string.contact_link_suggestion);
            // A new index adapter is built over the changed sections and set again, so the list
            // and its fast-scroll index see the new layout.
            mIndexApdater = new IndexListAdapter(mAppContext, mListAdapter);
            setListAdapter(mIndexApdater);
        }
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
     * Runs on the worker thread, whether posted through a runnable or called at the end of a link
     * or dismiss. A null result or a zero count is treated as no suggestions; in that case no
     * cursor is sent and the UI clears its list.
     */
    private void refreshLinkUI() {
        if (this.isAdded()) {
            LinkUtils.ReturnSuggests suggests = null;
            if (mListType == NotificationUtility.ListType.NORMAL_LIST) {
                suggests = LinkUtils.returnSuggestList(
                        getActivity(), 0);
            } else if (mListType == NotificationUtility.ListType.IGNORE_LIST) {
                suggests = LinkUtils.returnSuggestList(
                        getActivity(), 1);
            }

            int count = 0;
            if (suggests != null && suggests.mCount != 0) {
                Message message =
                        mUIHandler.obtainMessage(HANDLER_MSG_FIRST_INIT_LINKSUGGESTION_DONE, suggests.mSuggestionCursor);
                mUIHandler.sendMessage(message);
                count = suggests.mCount;
            } else{
                Log.e(TAG, "returnSuggestList null");
                mUIHandler.sendEmptyMessage(HANDLER_MSG_NOT_FOUND_SUGGEST);
            }

            // Broadcasts only for the normal list and only on change. Example: old 3, new 3 sends
            // nothing; new 0 sends 0 and stores it.
            if (mOldSuggestCount != count && mListType == NotificationUtility.ListType.NORMAL_LIST) {
                updateSuggestionCount(count);
                mOldSuggestCount = count;
            }
        }
    }

    private void updateSuggestionCount(int count) {
        LinkUtils.sendUpdateSuggestionCountBroadcast(getActivity(), count);
    }

    private void refreshUI() {
        if (!this.isAdded())
            return;

        //Add link suggestion
        if(mShowLinkSuggestion){
            refreshLinkUI();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mListType == NotificationUtility.ListType.NORMAL_LIST){
        } else if (mListType == NotificationUtility.ListType.IGNORE_LIST) {
            // Clear exists only for the ignore list, since only that list shows dismissed
            // suggestions.
            menu.add(0, MENU_CLEAR, 0, R.string.va_clear);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch(item.getItemId()){
        case MENU_CLEAR:
            // The update runs on the calling UI thread, and the reload is then queued on the
            // worker.
            clearDismissedLinkSuggestion(getActivity());
            mWorkerHandler.postInBackground(mUpdateLinkSuggestionRunnable);
            retVal = true;
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
            break;
        }
        return retVal;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView(){
        // Once the view is gone, the cursor is released and the adapter set to null, so handler
        // messages still queued skip their adapter work; the static context is reset so static
        // helpers stop using this activity.
        super.onDestroyView();

        //suggest related
        clearSuggestionAdapter();
        mLinkAdapter = null;

        getListView().setDeleteAnimationListener(null);

        if (mContext != null) {
            mContext = null;
        }
    }

    private void clearSuggestionAdapter() {
        if (mLinkAdapter != null){
            mLinkAdapter.changeCursor(null);
        }
    }

    /**
     * Maps a list position back to a suggestion cursor row and opens that contact in a dialog
     * activity.
     */
    @Override
    public void onListItemClick(HtcListView l, View view, int position, long id) {
        if (DEBUG) Log.d(TAG, "------------onListItemClick: " + position);

        //link suggestion position
        int linksuggestion_startpos = -1;
        int linksuggestion_endpos = -1;

        int link_count = mLinkAdapter.getCount();

        if(link_count > 0){
            // Suggestion rows are taken to begin at list position 2. Example: with 3 rows the
            // range is 2..5, and position 4 maps to cursor row 2; a position with no matching row
            // fails moveToPosition and does nothing. With no rows, both bounds stay -1 and no
            // position matches.
            linksuggestion_startpos = 2;
            linksuggestion_endpos = linksuggestion_startpos + link_count;
        }
        if(position >= linksuggestion_startpos && position <= linksuggestion_endpos){
            //check event read only
            Cursor c = mLinkAdapter.getCursor();

            if(c != null && c.moveToPosition(position - linksuggestion_startpos)){
                long contact_id = c.getLong(c.getColumnIndex("_id"));

                // getColumnIndexOrThrow throws if the cursor has no read-only column, unlike the
                // getColumnIndex lookup above.
                boolean canEdit = ( c.getLong(c.getColumnIndexOrThrow("contact_is_read_only")  ) == 0 );

                //launch contact info
                if(contact_id > 0){
                    Intent intent = new Intent();
                    // Targets a fixed component in the contacts package; the contact URI is passed
                    // as data, and "can_edit" is added only for contacts that are not read-only.
                    intent.setClassName("com.htc.contacts","com.htc.contacts.link.widget.ShowContactInfoDialog");
                    Uri contactUri = ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI, contact_id);
                    intent.setData(contactUri);
                    if(canEdit){
                        intent.putExtra("can_edit", true);
                    }
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * pos is a row of mLinkAdapter's cursor. The ids and lookup keys are read on the UI thread;
     * when the cursor is missing, closed or too short, nothing happens and no dialog is shown.
     */
    public void onLinkButtonPressed(final int pos) {
        if (DEBUG) Log.d("LINK_DEBUG", "onLinkButtonPressed:" + pos);

        //get raw contact id from suggestion table
        Cursor c = mLinkAdapter.getCursor();
        // check c validity
        if (c != null && !c.isClosed() && c.moveToPosition(pos)) {
            final long cid = c.getLong(c.getColumnIndex("_id"));
            final String cLookupKey = c.getString(c.getColumnIndex("lookup"));
            final long pid = c.getLong(c.getColumnIndex("parent_id"));
            final String pLookupKey = c.getString(c.getColumnIndex("parent_lookup"));

            if (DEBUG) Log.d(TAG, "The pair id " + pid + ":" + cid);
            if (DEBUG) Log.d(TAG, "The pair lookup " + pLookupKey + ":" + cLookupKey);

            // Shown before the work is posted, so the HANDLER_MSG_LINK_OP_FINISH sent at the end
            // of the runnable finds and dismisses it.
            mLinkWaitingDialog = HtcProgressDialog.show(getActivity(),
                    null, getActivity().getString(R.string.va_wait), true, false);
            mWorkerHandler.postInBackground(new Runnable() {
                @Override
                public void run() {
                    // The stored ids may be stale once contacts are merged or split, so both
                    // contacts are found again by lookup key; a result of 0 means the contact
                    // could not be resolved.
                    long lookupCid = getIdByLookupKey(cid, cLookupKey);
                    long lookupPid = getIdByLookupKey(pid, pLookupKey);

                    if(lookupCid > 0 && lookupPid > 0) {
                        // The parent is passed first, so joinSuggestIds treats it as the parent
                        // contact and the suggested contact as its only child.
                        linkByOnePair(lookupPid, lookupCid);
                    } else {
                        if (DEBUG) Log.d(TAG, "The pair " + lookupPid
                                + ":" + lookupCid + " is wrong! Need to refresh ui for latest suggestion");
                    }

                    // Reloads and sends the finish message whether or not the link ran, so the
                    // dialog closes and the list shows the latest suggestions.
                    refreshLinkUI();
                    mUIHandler.sendEmptyMessage(HANDLER_MSG_LINK_OP_FINISH);
                }
            });
        }
    }

    /**
     * Builds a lookup URI from the stored id and key, lets LinkUtils resolve it to the contact's
     * current URI, and parses the id from that URI; it returns 0 when nothing resolves. Example:
     * stored id 42 whose contact is now 57 returns 57 and logs the change.
     */
    private Long getIdByLookupKey(long cid, String lookup) {
        long id;
        Uri lookupUri = ContactsContract.Contacts.getLookupUri(cid, lookup);
        lookupUri = LinkUtils.getContactUriFromLookUp(getActivity(), lookupUri);
        if(lookupUri != null) {
            id = ContentUris.parseId(lookupUri);
            if (cid != id) {
                if (DEBUG) Log.d(TAG, "getIdByLookupKey: ID has changed from " + cid + " to " + id);
            }
        } else {
            id = 0;
        }
        return id;
    }

    /**
     * Uses the same cursor checks and id lookups as onLinkButtonPressed, but marks the pair's
     * suggestion rows as removed instead of linking the contacts.
     */
    public void onDismissbuttonPressed(final int pos) {
        //get raw contact id from suggestion table
        Cursor c = mLinkAdapter.getCursor();
        // check c validity
        if (c != null && !c.isClosed() && c.moveToPosition(pos)) {
            final long cid = c.getLong(c.getColumnIndex("_id"));
            final String cLookupKey = c.getString(c.getColumnIndex("lookup"));
            final long pid = c.getLong(c.getColumnIndex("parent_id"));
            final String pLookupKey = c.getString(c.getColumnIndex("parent_lookup"));

            mLinkWaitingDialog = HtcProgressDialog.show(getActivity(),
                    null, getActivity().getString(R.string.va_wait), true, false);
            mWorkerHandler.postInBackground(new Runnable() {
                @Override
                public void run() {
                    long lookupCid = getIdByLookupKey(cid, cLookupKey);
                    long lookupPid = getIdByLookupKey(pid, pLookupKey);
                    if(lookupCid <= 0 || lookupPid <= 0){
                        // Each early exit still sends the finish message; without it,
                        // mLinkWaitingDialog would stay on screen.
                        mUIHandler.sendEmptyMessage(HANDLER_MSG_LINK_OP_FINISH);
                        return;
                    }
                    // The parent's raw ids go to raw_contact_id1 and the child's to
                    // raw_contact_id2; the result is empty when either contact has no raw
                    // contacts.
                    String whereString = generateUpdateString(lookupPid, lookupCid);
                    if (TextUtils.isEmpty(whereString)) {
                        mUIHandler.sendEmptyMessage(HANDLER_MSG_LINK_OP_FINISH);
                        return;
                    }
                    Uri updateUri = HtcContactsContract.Suggestion.CONTENT_URI;
                    ContentValues value = new ContentValues(1);
                    // removed = 1 marks a dismissed suggestion; Clear later turns such rows into
                    // 2, and Dismiss all only touches rows still at 0.
                    value.put("removed", 1);

                    mResolver.update(updateUri, value, whereString, null);

                    refreshLinkUI();
                    mUIHandler.sendEmptyMessage(HANDLER_MSG_LINK_OP_FINISH);
                }
            });
        }
    }

    /**
     * Static and holding the fragment through a WeakReference, so a running task doesn't keep the
     * fragment reachable; each phase fetches it again and acts only while it is still added.
     */
    private static class LinkSuggestionTask extends AsyncTask<Void, Void, Boolean> implements DialogInterface.OnDismissListener{
        WeakReference<NotificationNotificationFragment> mFragmentRef;
        private Dialog mActiveDialog = null;
        /**
         * Set by onDismiss when the progress dialog closes; linkAllSuggest checks it before each
         * row and stops once it is set.
         */
        private boolean mCanceled = false;
        LinkOpTypeEnum mOpType;

        public LinkSuggestionTask(NotificationNotificationFragment fragment, LinkOpTypeEnum opType) {
            mOpType = opType;
            mFragmentRef = new WeakReference<NotificationNotificationFragment>(fragment);
        }

        @Override
        protected void onPreExecute() {
            NotificationNotificationFragment fragment = mFragmentRef.get();
            if (fragment != null && fragment.isAdded()){
                mActiveDialog = HtcProgressDialog.show(fragment.getActivity(),
                        null, fragment.getActivity().getString(R.string.va_wait), true, true);
                mActiveDialog.setOnDismissListener(this);
            }
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            NotificationNotificationFragment fragment = mFragmentRef.get();
            if (fragment != null && fragment.isAdded()){
                if (mOpType == LinkOpTypeEnum.OP_LINKALL){
                    linkAllSuggest();
                } else if (mOpType == LinkOpTypeEnum.OP_DISMISSALL){
                    dismissAllSuggest();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result){
            NotificationNotificationFragment fragment = mFragmentRef.get();
            if (fragment != null && fragment.isAdded()){
                if (mActiveDialog != null && mActiveDialog.isShowing()) {
                    try {
                        mActiveDialog.dismiss();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString(), e);
                    }
                }
                mActiveDialog = null;

                fragment.mWorkerHandler.postInBackground(fragment.mUpdateLinkSuggestionRunnable);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mCanceled = true;
        }

        /**
         * Walks the adapter's cursor in order, treating each row that is not a child as a new
         * parent and linking the children collected so far to the previous parent. Example: P1,
         * C1, C2, P2, C3 joins P1 with [C1, C2] when P2 is reached, then P2 with [C3] after the
         * loop.
         */
        private void linkAllSuggest(){
            NotificationNotificationFragment fragment = mFragmentRef.get();
            if (fragment == null || !fragment.isAdded()){return;}

            long pid = 0;
            ArrayList<Long> childIds = new ArrayList<Long>();
            if (fragment.mLinkAdapter != null) {
                Cursor c = fragment.mLinkAdapter.getCursor();
                if (c != null && c.moveToFirst()) {
                    do {
                        if (mCanceled) {
                            if (DEBUG) Log.d(TAG, "LinkSuggestionTask canceled after pid:" + pid);
                            break;
                        }
                        long id = c.getLong(c.getColumnIndex("_id"));
                        // view type 1 marks a child row of the current parent row
                        int viewType = c.getInt(c.getColumnIndex("view_type"));
                        if (viewType == 1) {
                            childIds.add(id);
                        } else {
                            if (childIds.size() > 0) {
                                fragment.joinSuggestIds(pid, childIds);
                                childIds.clear();
                            }
                            // Before the first parent is seen, pid is 0; any child rows met in
                            // that state are grouped with parent 0.
                            pid = id;
                        }
                    } while (c.moveToNext());

                    // The last group is only flushed after the loop, and only if the user did not
                    // cancel; a cancel drops any pending group.
                    if (childIds.size() > 0 && !mCanceled) {
                        fragment.joinSuggestIds(pid, childIds);
                    }
                } else { //cursor is null or empty, no suggestion currently
                    return;
                }
            }
        }

        /**
         * One update operation marks every suggestion that is not already removed (removed = 0) as
         * dismissed (removed = 1), in a single provider call.
         */
        private void dismissAllSuggest(){
            NotificationNotificationFragment fragment = mFragmentRef.get();
            if (fragment == null || !fragment.isAdded()){return;}

            Uri updateUri = HtcContactsContract.Suggestion.CONTENT_URI;

            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(updateUri);
            builder.withValue("removed", 1);
            builder.withSelection("removed = 0", null);

            ArrayList<ContentProviderOperation> operations = Lists.newArrayList();
            operations.add(builder.build());
            fragment.applyBatch(operations);
        }
    }

    /**
     * Applies the operations in transactions of at most 50, taking them from the front of the
     * caller's list. Example: 120 operations run as 50, 50 and then the remaining 20. A failure
     * stops the rest, but earlier chunks stay applied; the finally block empties the caller's list
     * in every case.
     */
    private void applyBatch(ArrayList<ContentProviderOperation> operations) {
        if (operations == null || operations.isEmpty()) {
            return;
        }

        if(DEBUG)Log.d(TAG, "manual link total operations: " + operations.size());

        try {
            final int batch_number = 50;
            ArrayList<ContentProviderOperation> OperationsPerTrans = Lists.newArrayList();

            while(operations.size() > batch_number){
                // The chunk list is reused, so it is cleared before each refill.
                OperationsPerTrans.clear();
                for(int i = 0; i < batch_number; i++){
                    OperationsPerTrans.add(operations.remove(0));
                }
                mResolver.applyBatch(ContactsContract.AUTHORITY, OperationsPerTrans);
            }

            if(operations.size() > 0){
                mResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch(SQLiteFullException e){
            // A full disk is the only failure reported to the user; other failures are only
            // logged. This runs on a worker thread, so the toast is shown from the UI thread.
            mUIHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(mAppContext, ResourcesUtils.FrameworkResource.getLowInternalStorageViewTextString(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (SQLiteDiskIOException e2){
            Log.e(TAG, e2.toString());
        } catch (SQLiteException e3) {
            Log.e(TAG, e3.toString());
        } catch (RuntimeException e) {
            Log.e(TAG,
                    "check if AsyncTask.THREAD_POOL_EXECUTOR cause " + e.toString());
        } finally {
            operations.clear();
        }
    }

    /**
     * Turns a parent contact and its child contacts into raw contact ids and queues a link
     * operation for every pair among them. The call returns early only when parentId is positive
     * and there are no children.
     */
    private void joinSuggestIds(long parentId, ArrayList<Long> childIds){
        if( parentId > 0 && childIds.size() <= 0){
            return;
        }

        ArrayList<Long> parentRawIds = new ArrayList<Long>();
        ArrayList<Long> childRawIds = new ArrayList<Long>();

        //query parent id
        Cursor parentC =
                mResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
                        ContactsContract.RawContacts._ID
                }, ContactsContract.RawContacts.CONTACT_ID +" = " + parentId, null, null);

        if (parentC != null) {
            while (parentC.moveToNext()) {
                // Duplicates are skipped, so each raw id is paired only once.
                if(!parentRawIds.contains(parentC.getLong(0))){
                    parentRawIds.add(parentC.getLong(0));
                }
            }
            parentC.close();
        }

        //query child id
        StringBuilder sb = new StringBuilder();
        // Builds "contact_id IN (a,b,...)"; setLength removes the trailing comma. Example:
        // children [5, 7] give "contact_id IN (5,7) ".
        sb.append(ContactsContract.RawContacts.CONTACT_ID + " IN (");
        for(long id: childIds){
            sb.append(id + ",");
        }
        sb.setLength(sb.length()-1);
        sb.append(") ");

        Cursor childC =
                mResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] {
                        ContactsContract.RawContacts._ID
                }, sb.toString(), null, null);

        if (childC != null) {
            while (childC.moveToNext()) {
                if(!childRawIds.contains(childC.getLong(0))){
                    childRawIds.add(childC.getLong(0));
                }
            }
            childC.close();
        }

        //aggregation join
        ArrayList<ContentProviderOperation> operations = Lists.newArrayList();
        // Every parent raw contact is paired with every child raw contact.
        for(long pid: parentRawIds){
            for(long cid: childRawIds) {
                setAggregationException(operations, pid, cid,
                        1, 2L);
            }
        }

        // Raw contacts of the same side are also paired with each other. Because j starts at i,
        // self pairs are produced too, and setAggregationException drops them. Example: parents
        // [10, 11] and child [20] queue (10,20), (11,20) and (10,11).
        for(int i=0;i<parentRawIds.size();i++){
            for(int j = i; j<parentRawIds.size(); j++){
                setAggregationException(operations, parentRawIds.get(i), parentRawIds.get(j),
                        1, 2L);
            }
        }

        for(int i=0;i<childRawIds.size();i++){
            for(int j = i; j<childRawIds.size(); j++) {
                setAggregationException(operations, childRawIds.get(i), childRawIds.get(j),
                        1, 2L);
            }
        }

        //commit changes
        if(operations.size() > 0){
            // Nothing is written until here; if both sides are empty, nothing happens.
            applyBatch(operations);
        }
    }

    /**
     * cid1 is the parent; cid2 becomes its only child, so the one pair goes through the same
     * raw-contact expansion as Link all.
     */
    private void linkByOnePair(long cid1, long cid2){
        ArrayList<Long> cIdList = new ArrayList<Long>();
        cIdList.add(cid2);

        joinSuggestIds(cid1, cIdList);
    }

    /**
     * Helper method to set the aggregation exception type
     */
    protected void setAggregationException(ArrayList<ContentProviderOperation> operations,
                                           long pid1, long pid2, int exceptionType, long method_id) {
        // No need to create builder since no pid1 or pid2 will lead to JE
        if (pid1 <= 0 || pid2 <= 0 || pid1 == pid2) {
            return;
        }

        //Added for manual link
        Uri updateUri = ContentUris.withAppendedId(LinkUtils.MANUAL_LINK_CONTENT_URI, method_id);
        // method_id is appended to the manual link URI as its path id; the operation is only
        // queued, and the caller's applyBatch writes it.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(updateUri);

        builder.withValue(ContactsContract.AggregationExceptions.TYPE, exceptionType);
        builder.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID1, Long.valueOf(pid1));
        builder.withValue(ContactsContract.AggregationExceptions.RAW_CONTACT_ID2, Long.valueOf(pid2));
        operations.add(builder.build());
        Log.d(TAG, "link suggestion raw pair: " + pid1 + ":" + pid2);
    }

    /**
     * Builds the where clause for the suggestion rows of one contact pair: the raw ids of cid1 on
     * the raw_contact_id1 side and those of cid2 on the raw_contact_id2 side. Example: cid1 5 with
     * raw ids [50, 51] and cid2 9 with [90] gives "raw_contact_id1 IN (50,51) AND raw_contact_id2
     * IN (90) ". If cid1 equals cid2, every row goes to the first list and the result is empty.
     */
    private String generateUpdateString(long cid1, long cid2) {
        Cursor c =
                mResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                        new String[] {
                                ContactsContract.RawContacts._ID,
                                ContactsContract.RawContacts.CONTACT_ID
                        },
                        ContactsContract.RawContacts.CONTACT_ID + " IN (" + cid1 + "," + cid2
                                + ")",
                        null, null);
        StringBuilder builder = new StringBuilder();// for where
        //parent first
        ArrayList<Long> gIdList1 = new ArrayList<Long>();
        ArrayList<Long> gIdList2 = new ArrayList<Long>();

        if (c != null) {
            while (c.moveToNext()) {
                // Column 1 is the contact id and column 0 the raw id, in the order of the
                // projection above.
                if (c.getLong(1) == cid1) {
                    gIdList1.add(c.getLong(0));
                } else if (c.getLong(1) == cid2) {
                    gIdList2.add(c.getLong(0));
                }
            }
            c.close();
        }
        if (gIdList1.size() > 0 && gIdList2.size() > 0) {
            builder.append("raw_contact_id1");
            builder.append(" IN (");
            for (int i = 0; i < gIdList1.size(); i++) {
                builder.append(gIdList1.get(i));
                if (i < gIdList1.size() - 1) {
                    builder.append(",");
                }
            }
            builder.append(") AND ");

            builder.append("raw_contact_id2");
            builder.append(" IN (");
            for (int i = 0; i < gIdList2.size(); i++) {
                builder.append(gIdList2.get(i));
                if (i < gIdList2.size() - 1) {
                    builder.append(",");
                }
            }
            builder.append(") ");
        }

        Log.d(TAG, "remove selection sql: " + builder.toString());
        return builder.toString();
    }

    /**
     * Runs on the calling thread and moves rows from dismissed (1) to 2, but only those with a
     * nonzero raw_contact_id2.
     */
    private void clearDismissedLinkSuggestion(Context context) {
        Uri uri = HtcContactsContract.Suggestion.CONTENT_URI;

        ContentValues cv = new ContentValues();
        cv.put("removed", 2);
        context.getContentResolver().update(uri, cv, "removed=1 AND raw_contact_id2 <> 0", null);
    }

    /**
     * Chooses which bulk operation LinkSuggestionTask runs in doInBackground.
     */
    private enum LinkOpTypeEnum{
        OP_LINKALL,
        OP_DISMISSALL;
    }

    /**
     * Wraps an adapter and puts a row of buttons above its items.
     */
    protected static class ButtonHeaderWrapperAdapter extends BaseAdapter {
        Context mContext;
        LayoutInflater mInflater;

        BaseAdapter mAdapter;

        String mButtonText1;
        String mButtonText2;
        boolean mHasTwoButton = false;
        View.OnClickListener mListener1 = null;
        View.OnClickListener mListener2 = null;
        /**
         * Forwards the inner adapter's change and invalidate events to this adapter's own
         * observers, so the list updates when only the suggestion cursor changes.
         */
        AdapterChangeObserver mAdapterObserver = new AdapterChangeObserver();

        public class AdapterChangeObserver extends DataSetObserver {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        }

        public ButtonHeaderWrapperAdapter(Context context, BaseAdapter adapter) {
            super();
            mAdapter = adapter;
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(mAdapterObserver);
            super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(mAdapterObserver);
            super.unregisterDataSetObserver(observer);
        }

        public void setButton1(String str, View.OnClickListener listener) {
            mButtonText1 = str;
            mListener1 = listener;
        }

        public void setButton2(String str, View.OnClickListener listener) {
            mButtonText2 = str;
            mListener2 = listener;
            mHasTwoButton = true;
        }

        /**
         * Reuses convertView when given, with the buttons cached in its tag; the one- or
         * two-button layout is chosen by whether setButton2 was called. Reuse relies on view type
         * 0 being used only by this header row.
         */
        private View getButtonHeaderView(View convertView) {
            HtcListItem headerView = null;
            if (!mHasTwoButton) {
                if (null == convertView) {
                    headerView = (HtcListItem) mInflater.inflate(R.layout.specific_htc_list_item_one_button, null, false);
                    headerView.setFocusable(false);

                    ButtonItemCache vcb = new ButtonItemCache();
                    vcb.button1 = (HtcRimButton) headerView.findViewById(R.id.rimButton);
                    headerView.setTag(vcb);
                } else {
                    headerView = (HtcListItem) convertView;
                }

                // Init views
                final ButtonItemCache cache = (ButtonItemCache)headerView.getTag();
                cache.button1.setText(mButtonText1);
                cache.button1.setOnClickListener(mListener1);
            } else {
                if (null == convertView) {
                    headerView = (HtcListItem) mInflater.inflate(R.layout.specific_htc_list_item_2button, null, false);
                    headerView.setFocusable(false);

                    ButtonItemCache vcb = new ButtonItemCache();
                    vcb.button1 = (HtcRimButton) headerView.findViewById(R.id.rimButton);
                    vcb.button2 = (HtcRimButton) headerView.findViewById(R.id.rimButton2);
                    headerView.setTag(vcb);
                } else {
                    headerView = (HtcListItem) convertView;
                }
                // Each button gets half of the screen width minus four margin_s widths. Example:
                // 1080 px wide with a 16 px margin gives (1080 - 64) / 2 = 508 px.
                final int nButtonWidth = (mContext.getResources().getDisplayMetrics().widthPixels - mContext.getResources().getDimensionPixelOffset(R.dimen.margin_s) * 4) / 2;

                // Init views
                final ButtonItemCache cache = (ButtonItemCache)headerView.getTag();
                cache.button1.setText(mButtonText1);
                cache.button1.setWidth(nButtonWidth);
                cache.button1.setOnClickListener(mListener1);
                cache.button2.setText(mButtonText2);
                cache.button2.setWidth(nButtonWidth);
                cache.button2.setOnClickListener(mListener2);
            }

            return headerView;
        }


        public int getCount() {
            // Position 0 is the button row and position n maps to inner position n - 1.
            return mAdapter.getCount() + 1;
        }

        public Object getItem(int position) {
            if (position == 0)
            {
                return "button";
            }
            return mAdapter.getItem(position - 1);
        }

        @Override
        public int getItemViewType(int position) {
            // Inner view types are shifted up by one to leave 0 for the button row. Example: inner
            // type 0 becomes 1, which is why getViewTypeCount adds one.
            return (position == 0) ? 0 : mAdapter.getItemViewType(position-1)+1;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A failure is only logged; the convertView that was passed in, possibly null, is then
            // returned unchanged.
            try{
                if (position == 0) {
                    convertView = getButtonHeaderView(convertView);
                } else {
                    convertView = mAdapter.getView(position - 1, convertView, parent);
                }
            } catch (Exception e) {
                Log.e(TAG, "Display notification getView Exception:" + e);
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount() + 1;
        }

        /**
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int id)
        {
            if(id == 0)
            {
                // The button row is not a data row, so it reports -1 instead of an inner id.
                return -1;
            }
            return mAdapter.getItemId(id - 1);
        }

        /**
         * Holds the buttons looked up once per inflated header; button2 stays null in the
         * one-button layout.
         */
        private static class ButtonItemCache
        {
            HtcRimButton button1;
            HtcRimButton button2;
        }
    }

    /**
     * A one-row adapter whose only row is a checkbox item reading "do not ask me again", built
     * once in the constructor.
     */
    private static class DialogAdapter extends BaseAdapter {
        private Context mContext;
        private HtcListItemBuilder mView;

        public DialogAdapter(Context context) {
            mContext = context;
            mView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.CHECKBOX_2TEXT);
            TextView tv = new TextView(mContext);
            tv.setText(R.string.dialog_msg_people_you_know_requestall);
            HtcListItem2LineText lineText = mView.get2LineText();
            String setString = mContext.getResources().getString(R.string.do_not_ask_me_again);
            lineText.setPrimaryText(setString);
            lineText.setSecondaryText(null);
        }

        public int getCount() {
            return 1;
        }

        public Object getItem(int position) {
            // Returns the row view itself as the item, since there is no separate data object.
            return this.getView(position, null, null);
        }

        public HtcCheckBox getCheckBox() {
            return mView.getCheckBox();
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // The same view instance is returned for every call, and convertView is ignored.
            return mView;
        }
    }

    public boolean isInForegound() {
        return this.mIsForegroundActivity;
    }

    public boolean shouldPerformDeleteAnimation() {
        // True while positions are waiting for doDeleteAnimation.
        return (mDeleteIndexList.size() > 0);
    }

    public void doDeleteAnimation() {
        // The positions are handed to the list view and the list is then emptied.
        getListView().setDelPositionsList(mDeleteIndexList);
        mDeleteIndexList.clear();
    }

    /**
     * Sectioned list adapter that also pauses photo loading while the list flings.
     */
    public class NotificationAdapter extends SimpleIndexableListAdapter implements AbsListView.OnScrollListener {

        public ContactPhotoManager mPhotoManager;

        public NotificationAdapter(Context context) {
            super(context);
            configurePhotoLoader();
        }



        /**
         * Sets up the photo manager when photo loading is enabled.
         */
        private void configurePhotoLoader() {
            // A photo manager is created only when letter-tile avatars are off, the static context
            // is set and none exists yet; otherwise mPhotoManager stays null, and initListView
            // passes that null on to mLinkAdapter.
            if (isPhotoLoaderEnabled() && NotificationNotificationFragment.mContext != null && mPhotoManager ==null) {
                mPhotoManager = ContactPhotoManager.getInstance(NotificationNotificationFragment.mContext, "contactPhotos_htccontacts");
                ContactPhotoManagerUtil.setShowDefaultWhenFling(true);
                ContactPhotoManager.setmDefaultAvatar(ResourcesUtils.DefaultIcon.getContactAvatar());
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        /**
         * Report the current scroll state. When the list is not scrolling, resume
         * photo loading.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Photo loading pauses on fling and resumes on any other scroll state; without a
            // manager, scrolling has no effect.
            if (isPhotoLoaderEnabled() && mPhotoManager != null) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    mPhotoManager.pause();
                } else {
                    mPhotoManager.resume();
                }
            }
        }

        /**
         * Photos are loaded unless letter tile avatars are used.
         *
         * @return true to load photo, false otherwise.
         */
        public boolean isPhotoLoaderEnabled() {
           return !FeatureUtil.isApplyLetterTileDrawableToAvatar();
        }

    }

    /**
     * Preference keys and defaults; ALREADY_POPUP_SUGGEST_CONTACT_DISMISS_DIALOG is written by
     * showDismissDialog and read by the Dismiss all button.
     */
    public interface IgnorePrefs {

        String DO_NOT_SHOW_REQUEST_DIALOG = "Do not show request dialog";

        boolean DO_NOT_SHOW_REQUEST_DIALOG_DEFAULT_SETTING = false;

        String ALREADY_POPUP_PEOPLE_YOU_KNOW_IGNORE_DIALOG = "Already popup the people you know ignore message dialog";

        boolean ALREADY_POPUP_PEOPLE_YOU_KNOW_IGNORE_DIALOG_DEFAULT_SETTING = false;

        String ALREADY_POPUP_SUGGEST_CONTACT_DISMISS_DIALOG = "Already popup the suggest contact dismiss message dialog";

        boolean ALREADY_POPUP_SUGGEST_CONTACT_IGNORE_DIALOG_DEFAULT_SETTING = false;
    }

    @Override
    public void onTabChangedResume() {

        super.onTabChangedResume();
        if(DEBUG) Log.v(TAG, "mListType: " + mListType);
        // Each return to this tab reloads the suggestions in the background.
        mWorkerHandler.postInBackground(mFirstInitRunnable);
    }

    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();
        getParentFragment();
    }
}
