/*
 * Shows the block list as rows read from BlacklistUtil.BALCKLIST.BLACKLIST_CONTENT_URI, and lets
 * the user add, view, remove and save entries. Loading is asynchronous: onTabChangedResume calls
 * reQuery, startQuery hands the query to QueryHandler, and its onQueryComplete passes the cursor
 * to setAdapter. setAdapter builds BlackListItemAdapter once and afterwards only swaps cursors.
 * Two DBChangeObserver instances watch the call log and contacts and use the same requery path
 * while the screen is in the foreground. Additions go through the action bar listener, a selection
 * dialog, a picker activity or a typed number, and results return through onActivityResult keyed
 * by the request codes declared at the top.
 */
package com.htc.contacts.blacklist;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.quickcontact.JsonCreatorAndParser;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhoneNumberDialerKeyListener;
import com.htc.htcdialer.widget.PhoneNumberFormatter;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.PhotoPeopleCursorAdapter;
import com.htc.contactssub.R;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.phonecontacts.HEPOnly.BlacklistUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class HtcContactBlackListFragment extends BaseListFragment {
    static final String TAG = "HtcContactBlackListActivity";
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returned activities
     * apart by these values, so they must stay distinct from each other.
     */
    static final int PICK_BLACKLIST_CANDIDATE = 3841;
    static final int REMOVE_BLACKLIST_CANDIDATE = 3843;
    static final int ADD_NUMBER_TO_CONTACT = 3844;
    /**
     * Ids passed to createDialog to choose between the selection dialog and the number-entry
     * dialog.
     */
    static final int ADD_CALLER_SELECTION = 241;
    static final int ADD_CALLER_NUMBER = 242;
    /**
     * Menu ids are offsets from this base. onContextItemSelected acts only on ids from the base to
     * base + 100, so a new item must stay inside that range.
     */
    protected static final int COMMON_MENU_BASE = 2657;
    static final int MENU_DELETE = COMMON_MENU_BASE + 1;
    static final int MENU_ITEM_VIEW_CONTACT = COMMON_MENU_BASE + 2;
    static final int CONTEXT_MENU_REMOVE = COMMON_MENU_BASE + 3;
    static final int CONTEXT_MENU_ADD_CONTACT = COMMON_MENU_BASE + 4;
    /**
     * Token shared by startQuery, cancelOperation and onQueryComplete; a result with any other
     * token is not bound to the list.
     */
    protected static final int QUERY_TOKEN = 1000;
    private BackgroundWorkerHandler mWorkerHandler;
    /**
     * Created lazily in reQuery; until then startQuery only logs and returns.
     */
    protected QueryHandler mQueryHandler;
    private TelephonyManager mTelephonyManager;

    /**
     * Number captured by addContact before it opens the contact editor, and read back in
     * onActivityResult when ADD_NUMBER_TO_CONTACT returns.
     */
    private String mRemoveBlockNumber = null;

    protected HtcProgressDialog mProgressDialog;

    protected Uri BLACK_NUMBER_URI = BlacklistUtil.BALCKLIST.BLOCK_NUMBER_CONTENT_URI;

    /**
     * Built on the first completed query and kept afterwards. The context menu, viewContactCard
     * and comfirmRemoveBlackList read its column indexes, so they depend on a query having
     * finished.
     */
    protected BlackListItemAdapter mCursorAdapter ;

    @Override
    public void onActivityCreated(Bundle icicle)   {
        super.onActivityCreated(icicle);
        // The empty-list label is set here because the generic empty layout inflated in
        // onCreateView carries its own text.
        if(null != getView()) {
            TextView v = (TextView)getView().findViewById(R.id.emptyText);
            if(null != v) {
                    v.setText(R.string.htc_none_selected);
            }
        }
        // These registrations pair with the unregister calls in onDestroyView, so the observers
        // and the context menu live exactly as long as the view.
        registerForContextMenu(getListView());
        registerBlockChangeListener(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        enableActionBar(true);
        // Inflated without a parent; onActivityCreated later looks up the emptyText view from this
        // layout.
        View view = inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);//must inflate listview-empty layout instead of custom layout
        return view;
    }

    protected int  getTitleResId() {
        return R.string.htc_title_black_list;
    }

    protected int  getContextMenuRemoveTextResource() {
        return R.string.htc_menu_popup_remove_blacklist;
    }
    protected int  getOptionMenuRemoveTextResource() {
        return R.string.htc_menu_delete_blacklist;
    }
    /**
     * Overridable hooks: the context menu and options menu call these rather than the concrete
     * remove methods.
     */
    protected void getContextMenuRemoveFunction(int position) {
        comfirmRemoveBlackList(position);
    }
    protected void getOptionMenuRemoveFunction() {
        deleteBlackList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected int getTalkBackId() {
        return R.string.talkback_add_blocked_contact;
    }

    protected View.OnClickListener getActionItemClickListener() {
        return mAddBlockCallerListener;
    }

    /**
     * Returns the OK handler for the number-entry dialog. It trims the typed text and inserts it
     * only when something remains, so blank or all-space input adds nothing; the keyboard is
     * hidden either way.
     */
    protected DialogInterface.OnClickListener getPositiveDialogClickListener(final HtcAutoCompleteTextView phoneText) {
        return new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String number = phoneText.getText().toString().trim();
                    if (!TextUtils.isEmpty(number)) {
                        BlacklistUtil.insertSingleNumberToBlackList(getActivity(), number);
                    }
                    closeTheKeyboard(phoneText);
                }
            };
    }

    protected DialogInterface.OnClickListener getDialogCancelClickListener(final HtcAutoCompleteTextView phoneText) {
        return new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager inputMethodManager =
                        (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(phoneText.getWindowToken(), 0);
                    closeTheKeyboard(phoneText);
                }
            };
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();
        // The action bar is rebuilt each time the tab becomes visible: title, back arrow, and an
        // add icon wired to getActionItemClickListener.
        enableActionBar(true);
        setGenericActionBar(getTitleResId(), mIsEnableBackArrow);

        // Add action icon
        ActionBarItemView  actionBarItemView = new ActionBarItemView((BaseMainActivity) getActivity());
        actionBarItemView.setIcon(ResourcesUtils.HeaderIcon.getAddIcon());
        actionBarItemView.setContentDescription(ResourcesUtils.getTalkBackString(getTalkBackId()));
        actionBarItemView.setOnClickListener(getActionItemClickListener());
        // The add icon is attached only when the action bar extension and its custom container
        // both exist; otherwise the screen shows no add button.
        if (getActionBarExt()!=null && getActionBarExt().getCustomContainer()!=null)
            getActionBarExt().getCustomContainer().addRightView(actionBarItemView);
        // Every return to the tab reloads the list, so changes made in the picker or delete
        // screens appear even without an observer.
        reQuery();
    }

    /**
     * Creates the query handler and the worker handler on first use, since both need an attached
     * activity, then starts a fresh query.
     */
    private void reQuery() {
        if(mQueryHandler == null) {
            mQueryHandler = new QueryHandler(this);
        }
        if(mWorkerHandler == null) {
            mWorkerHandler = new BackgroundWorkerHandler(getActivity().getContentResolver());
        }
        startQuery(true);
    }

    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();
        enableActionBar(true);
    }

    @Override
    public void onDestroyView()  {
        super.onDestroyView();
        // Undoes the registrations made in onActivityCreated; skipping this would leave the
        // observers registered with the content resolver after the view is gone.
        unregisterForContextMenu(getListView());
        ungisterBlockChangeListener(getActivity());
        if (mCursorAdapter != null) {
            // Passing null to changeCursor lets the adapter close its current cursor when the view
            // is torn down.
            mCursorAdapter.changeCursor(null);
        }
    }

    // Re-query the block list when the call log or contacts change
    private ContentObserver mCallLogChangeObserver    = null;
    private ContentObserver mContactChangeObserver = null;

    /**
     * Overridable switch. When it returns false, neither observer is registered or unregistered,
     * and the list then refreshes only on tab resume.
     */
    protected boolean needToRegisterBlockChange() {
        return true;
    }

    private void registerBlockChangeListener (Context context) {
        if(context != null && needToRegisterBlockChange()) {
            // Each observer watches its URI and all descendants, so any change to the call log or
            // to contacts leads to reQuery.
            mCallLogChangeObserver  = new DBChangeObserver(new Handler(), this);
            context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogChangeObserver);

            mContactChangeObserver  = new DBChangeObserver(new Handler(), this);
            context.getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, mContactChangeObserver);
        }
    }

    private void ungisterBlockChangeListener (Context context) {
        if(context != null && needToRegisterBlockChange() ) {
            context.getContentResolver().unregisterContentObserver(mCallLogChangeObserver);
            context.getContentResolver().unregisterContentObserver(mContactChangeObserver);
        }
    }

    /**
     * Holds the fragment through a WeakReference so that a registered observer does not keep a
     * destroyed fragment reachable. onChange does nothing when the reference has been cleared or
     * the fragment is not in the foreground.
     */
    private static class DBChangeObserver extends ContentObserver {
        WeakReference<HtcContactBlackListFragment> fragmentRef;

        public DBChangeObserver(Handler handler, HtcContactBlackListFragment fragment) {
            super(handler);
            fragmentRef = new WeakReference<HtcContactBlackListFragment>(fragment);
        }

        @Override
        public void onChange(boolean selfChange) {
            HtcContactBlackListFragment fragment = fragmentRef.get();
            if(fragment!=null && fragment.mIsForegroundActivity) {
                if (DEBUG)
                    Log.d(TAG, "onChange of DBChangeObserver");
                fragment.reQuery();
            }
        }
    }

    /**
     * Empty by default; called for clicks on list header views.
     */
    protected void onHeaderViewClick(HtcListView l, View v, int position, long id)
    {
    };

    @Override
    public void onListItemClick(HtcListView l, View v, int position, long id) {
        // Positions include header views. With one header, position 0 gives -1 and goes to the
        // header handler, while position 1 is the first blocked entry.
        if (position - getListView().getHeaderViewsCount() < 0) {
            onHeaderViewClick(l, v, position, id);
            return;
        }
        // Data rows come back as the adapter's Cursor moved to that row; items that are Views are
        // clicked through instead.
        Object item = getListView().getItemAtPosition(position);
        Cursor c = null;
        if (item != null && !(item instanceof View) && item instanceof Cursor) {
            c = (Cursor) item;
            if (c != null)
                viewContactCard(position);
        }

        if (item != null && item instanceof View) {
            View view = (View) item;
            if (view.isClickable()) {
                view.performClick();
            }
        }
    }

    /**
     * Maps the dialog ids to their builders. Any other id returns null, which callers check before
     * showing anything.
     */
    protected Dialog createDialog(int id) {

        if (ADD_CALLER_SELECTION == id) {
            return createSelectionAdditionDialog();
        } else if (ADD_CALLER_NUMBER == id) {
            return createInputNumbernDialog();
        }
        return null;
    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfo", e);
            return;
        }

        // Header rows get no context menu.
        int itemPos = info.position - getListView().getHeaderViewsCount();
        if (itemPos < 0)
            return;

        Object item = getListView().getItemAtPosition(info.position);
        boolean isContacts = false;
        String name = null;
        if (item != null && item instanceof View) {
            return;
        } else {
            Cursor c = null;
            if (item != null && !(item instanceof View) && item instanceof Cursor) {
                c = (Cursor) item;
            }
            if(null != c){

                // A row counts as a saved contact only when its contact id is positive and
                // checkIsManageNumberType is false. A blocked number with id 0 therefore gets "Add
                // to contact" instead of "View contact".
                name = c.getString(mCursorAdapter.mDisplayNameIdx);
                long personId = c.getLong(mCursorAdapter.mContactIdx);
                if (personId > 0) {
                    isContacts = true;
                }

                if (BlacklistUtil.checkIsManageNumberType(c)) {
                    isContacts = false;
                }

                // A null display name falls back to the unknown-contacts title.
                if (null != name){
                    menu.setHeaderTitle(name);
                }
                else{
                    menu.setHeaderTitle(R.string.unknown_contacts);
                }
                menu.add(0, CONTEXT_MENU_REMOVE, CONTEXT_MENU_REMOVE, getContextMenuRemoveTextResource());

                //Saved contacts get "View contact", other numbers get "Add to contact"
                if (isContacts) {
                    menu.add(0, MENU_ITEM_VIEW_CONTACT, MENU_ITEM_VIEW_CONTACT, R.string.va_view_contact);
                } else {
                    menu.add(0, CONTEXT_MENU_ADD_CONTACT, CONTEXT_MENU_ADD_CONTACT, R.string.htc_menu_popup_add_to_contact);
                }
            }
        }

    }

    public boolean onContextItemSelected(MenuItem item) {
        // Context menu callbacks reach every fragment in the activity. With base 2657 the check
        // accepts 2657 to 2757, so the items here (2659 to 2661) are handled and ids from other
        // menus are only logged.
        if (null!=item && COMMON_MENU_BASE <= item.getItemId() && item.getItemId()<=(COMMON_MENU_BASE + 100)) {
            final AdapterView.AdapterContextMenuInfo menuInfo;
            try {
                menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            } catch (ClassCastException e) {
                Log.e(TAG, "bad menuInfoIn", e);
                return false;
            }
            // menuInfo.position is the raw list position including headers, which is what
            // getCursorByposition expects.
            final int position = menuInfo.position;

            switch (item.getItemId()) {
                case MENU_ITEM_VIEW_CONTACT: {
                    viewContactCard(position);
                    break;
                }
                case CONTEXT_MENU_REMOVE:{
                    getContextMenuRemoveFunction(position);
                    break;
                }
                case CONTEXT_MENU_ADD_CONTACT: {
                    addContact(position);
                    break;
                }
            }
        }
        else{
            if(DEBUG )
                Log.d(TAG, "Warning, the context menu id:"+(item==null?0:item.getItemId())+"is from other instance, so return!");
        }

        return false;
    }

    /**
     * Returns the adapter cursor moved to the given raw list position, or null when the item is a
     * header View or not a Cursor. The cursor is the adapter's shared one, so callers read it
     * right away.
     */
    protected Cursor getCursorByposition(int position) {
        Object item = getListView().getItemAtPosition(position);
        Cursor c = null;
        if (item != null && item instanceof View) {
            return null;
        } else {
            if (item != null && !(item instanceof View) && item instanceof Cursor) {
                c = (Cursor) item;
            }
        }

        return c;
    }

    protected void addContact(int position) {
        final Cursor c = getCursorByposition(position);

        if(null != c && !c.isClosed()){
            // The display name column is read as the number; bindView formats the same column as a
            // phone number for manage-number rows.
            String number = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
            Intent intent = ContactsUtils.getAddToContactIntent(number, 1);
            intent.putExtra("send_to_voicemail", true);
            // Remembered so that, when the editor returns, the new contact can be blocked and the
            // bare number entry removed.
            mRemoveBlockNumber = number;
            startActivityForResult(intent, ADD_NUMBER_TO_CONTACT);
        }
    }

    /**
     * Opens the blacklist candidate picker with groups allowed; the selection comes back under
     * PICK_BLACKLIST_CANDIDATE.
     */
    protected void pickBlockedContacts() {
        Intent intent = new Intent("com.htc.contacts.PICK_BLACKLIST_CANDIDATE");
        intent.putExtra("PICKER_CONTAIN_GROUP", true);
        startActivityForResult(intent, PICK_BLACKLIST_CANDIDATE);
    }


    protected void deleteBlackList() {
        Intent intent = new Intent("com.htc.contacts.DELETE_BLACKLIST");
        intent.putExtra("DELETE_CONTACT", true);
        startActivityForResult(intent, REMOVE_BLACKLIST_CANDIDATE);
    }

    /**
     * A missing activity means the fragment is detached, so the result is dropped. Picker and
     * delete results are handled only on RESULT_OK, and each one produces a dialog that is handed
     * to manageDialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PICK_BLACKLIST_CANDIDATE: {
                    if (DEBUG)
                        Log.d(TAG, "--------AT PICK_BLACKLIST_CANDIDATE");
                    HtcAlertDialog.Builder builder = BlacklistUtil.createAddMultipleBlacklistDialog(activity, data);
                    // A null builder means no dialog is shown.
                    if(null != builder) {
                        Dialog d = builder.show();
                        manageDialog(d);
                    }
                    break;
                }
                case REMOVE_BLACKLIST_CANDIDATE: {
                    if (DEBUG)
                        Log.d(TAG, "--------AT REMOVE_BLACKLIST_CANDIDATE");
                    HtcProgressDialog pd = BlacklistUtil.startDeleteMultipleBlacklistDialog(activity, data);
                    if (null != pd) {
                        manageDialog(pd);
                    }
                    break;
                }
            }
        }

        // Handled outside the RESULT_OK switch so that a cancelled editor still reaches
        // addContactToBlockAndRemoveOldNumber.
        if (ADD_NUMBER_TO_CONTACT == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri contact_uri = data.getData();
                // A returned contact URI with a positive id is used directly; an id of 0 or less
                // skips the call entirely.
                if (contact_uri != null && ContentUris.parseId(contact_uri)>0) {
                    addContactToBlockAndRemoveOldNumber(activity, contact_uri, mRemoveBlockNumber);
                }
            } else{
                // Without a returned URI, the helper searches contacts by the stored number
                // instead.
                addContactToBlockAndRemoveOldNumber(activity, null, mRemoveBlockNumber);
            }
        }
    }

    /**
     * Runs on a new thread because it queries and writes the contacts provider. A null context, or
     * a null or empty number, does nothing.
     */
    private void addContactToBlockAndRemoveOldNumber(Context context, Uri contact_uri, String blockNumber) {
        if (null != context && !TextUtils.isEmpty(blockNumber)) {

            // Put the operation into a thread.
            Thread thread = new Thread() {
                    public void run() {
                        Uri uri = contact_uri;
                        if (uri == null) {
                            long id = 0;
                            // Builds Phone.CONTENT_URI/lookup_number_equal/<encoded number> and
                            // takes the contact_id of the first matching row. A number with no
                            // match leaves id at 0, and the method returns without touching the
                            // block list.
                            Uri queryUri = Uri.withAppendedPath(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                "lookup_number_equal");
                            queryUri = Uri.withAppendedPath(queryUri, Uri.encode(blockNumber));
                            Cursor c = context.getContentResolver().
                                    query(queryUri, new String[] { "contact_id" } , null, null, null);
                            if (c != null) {
                                if (c.moveToNext()) {
                                    id = c.getLong(0);
                                }
                                c.close();
                            }
                            if (id <= 0) {//Not a contact. Return.
                                return;
                            }
                            uri = ContentUris.withAppendedId(
                                    Contacts.CONTENT_URI, id);
                        }
                        try {
                            // The contact is blocked before the number entry is removed. If
                            // modifyBlockContact throws, the remove call is skipped and the number
                            // stays blocked, with the exception only logged.
                            BlacklistUtils.modifyBlockContact(context, uri, true, false, true);
                            BlacklistUtils.removeBlackNumber(context, blockNumber, true);
                        } catch (HDKLib0Util.HDKException e) {
                            Log.d(TAG, "add contact got HDKException:" + e);
                        }
                    };
                };
            thread.start();
        }
    }

    protected int getAddStringResId(){
        return R.string.htc_menu_add_to_blacklist;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,  MenuInflater inflater) {
        MenuItem deleteMenuItem = menu.add(0, MENU_DELETE, 0, getOptionMenuRemoveTextResource());
        // Resource id 0 leaves the delete item without an icon.
        deleteMenuItem.setIcon(0);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (null != menu) {
            MenuItem menuItemenu = menu.findItem(MENU_DELETE);
            // Delete is enabled only when the adapter exists and has at least one row; before the
            // first query, or with an empty list, it stays disabled.
            if(null != menuItemenu)
                if (mCursorAdapter != null && mCursorAdapter.getCount() > 0) {
                    menuItemenu.setEnabled(true);
                } else {
                    menuItemenu.setEnabled(false);
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_DELETE: {
                getOptionMenuRemoveFunction();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected View.OnClickListener mAddBlockCallerListener = new View.OnClickListener() {
        public void onClick(View v) {
            // When couldAddBlockNumber is false, the picker opens directly. Otherwise a dialog
            // offers either picking from people or typing a number.
            if (!BlacklistUtil.couldAddBlockNumber(v.getContext())) {
               pickBlockedContacts();
            } else {
                Dialog d = createDialog(ADD_CALLER_SELECTION);
                if(null != d) {
                    d.show();
                    manageDialog(d);
                }
            }
        }
    };

    protected void comfirmRemoveBlackList(int position) {
        Activity activity = getActivity();
        if (null != activity) {
            Cursor c = getCursorByposition(position);
            if (null != c && !c.isClosed()) {

                Uri uri = null;
                // A contact URI is built only for rows that are not manage-number type. Plain
                // numbers pass a null URI and are identified by the number read from the display
                // name column.
                if(!BlacklistUtil.checkIsManageNumberType(c)){
                    uri = mCursorAdapter.getContactUri(c);
                }
                boolean isSIMContact = mCursorAdapter.isSimContactItem(c);
                String number = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
                BlacklistUtil.comfirmRemoveBlacklist(activity, uri, isSIMContact, number);
            }
        }
    }

    /*-----------------------------------*/
    /*--------BlackList Database----------*/
    /*-----------------------------------*/
    protected static class QueryHandler extends AsyncQueryHandler {
        /**
         * Weak so that a pending query does not keep a closed fragment alive.
         */
        protected final WeakReference<HtcContactBlackListFragment> mFragment;

        public QueryHandler(HtcContactBlackListFragment fragment) {
            super(fragment.getActivity().getContentResolver());
            mFragment = new WeakReference<HtcContactBlackListFragment>(fragment);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            final HtcContactBlackListFragment fragment = mFragment.get();
            // If the fragment is gone or no longer added, nothing will own the cursor, so it is
            // closed here to avoid leaking it.
            if (null != fragment && fragment.isAdded()) {
                if(QUERY_TOKEN == token){
                    fragment.setAdapter(cursor, false);
                }
            } else if(null != cursor){
                    cursor.close();
            }
        }
    }

    protected void startQuery(boolean preQuery) {
        if (null == mQueryHandler ) {
            Log.d(TAG, "no init value of mQueryHandler.");
            return;
        }else {
            // Cancelling any pending query first means only the newest result reaches
            // onQueryComplete when the observers fire several times in a row.
            mQueryHandler.cancelOperation(QUERY_TOKEN);
            mQueryHandler.startQuery(QUERY_TOKEN, null, BlacklistUtil.BALCKLIST.BLACKLIST_CONTENT_URI, null, null,
                null, null);
        }
    }

    /**
     * The first valid cursor creates the adapter and registers it as the scroll listener; later
     * cursors go through changeCursor, which closes the previous one. Null or closed cursors are
     * ignored and the current list stays as it is.
     */
    protected void setAdapter(Cursor cursor, boolean reNew) {
        if (null != cursor && !cursor.isClosed()) {
            if (null == mCursorAdapter || reNew) {
                mCursorAdapter = new BlackListItemAdapter(mAppContext, cursor);
                mCursorAdapter.setPhotoLoaderEnabled(true);
                setListAdapter(mCursorAdapter);
                getListView().setOnScrollListener(mCursorAdapter);
            } else {
                mCursorAdapter.changeCursor(cursor);
            }
        }
    }

    /**
     * Binds each blocked entry to a list item with a contact badge. Column indexes are read once
     * from the first cursor and reused for every later cursor given through changeCursor, so the
     * query's columns must not change.
     */
    protected class BlackListItemAdapter extends PhotoPeopleCursorAdapter {
        private LayoutInflater mInflater;
        int mIdxLookupKey;
        int mContactIdx;
        int mDisplayNameIdx;
        int mAccountIdx;

        public BlackListItemAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (c != null) {
                try {
                    mContactIdx = c.getColumnIndexOrThrow(Contacts._ID);
                    mIdxLookupKey = c.getColumnIndexOrThrow(Contacts.LOOKUP_KEY);
                    mDisplayNameIdx = c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
                    // getColumnIndex returns -1 when the account type column is absent;
                    // isSimContactItem checks for that value.
                    mAccountIdx = c.getColumnIndex("ext_account_Type");

                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "BlackListItemAdapter - Database column not found: " + e.toString(), e);
                }
                // Sets the photo id index used by the inherited photo binding.
                updateIndex(c);
            }
        }

        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);
        }

        public void bindView(View view, Context context, Cursor cursor) {
            HtcListItemBuilder builder = (HtcListItemBuilder)view;

            // Empty names show the unnamed label. When auto formatting is on, manage-number rows
            // are run through the phone number formatter, so a raw number appears formatted.
            String name = cursor.getString(mDisplayNameIdx);
            if (TextUtils.isEmpty(name))
                name = getString(R.string.people_unnamed);

            if (FeatureUtil.isPhoneNumberAutoFormatting() && BlacklistUtil.checkIsManageNumberType(cursor)) {
                name = ContactsUtils.formatPhoneNumber(mAppContext, name, null);
            }

            builder.get2LineText().setPrimaryText(name);
            builder.get2LineText().setSecondaryTextVisibility(View.GONE);

            String type = cursor.getString(mAccountIdx);
            super.bindPhoto(context, cursor, builder.getQuickContactBadge().getBadge(), type);

            long personId = cursor.getLong(mContactIdx);
            String lookup = cursor.getString(mIdxLookupKey);
            // The badge opens the real contact only when both the id and the lookup key are
            // usable; otherwise it gets a temporary contact URI built from the shown name.
            if (null != builder.getQuickContactBadge().getBadge()) {
                if (personId > 0 && !TextUtils.isEmpty(lookup))
                    builder.getQuickContactBadge().getBadge().assignContactUri(getContactUri(cursor));
                else {
                    Uri unknownContactUri = JsonCreatorAndParser.createTemporaryContactUri(name);
                    builder.getQuickContactBadge().getBadge().assignContactUri(unknownContactUri);
                }
            }
        }

        protected void updateIndex(Cursor cursor) {
            try {
                mIdxPhotoId = cursor.getColumnIndexOrThrow(Contacts.PHOTO_ID);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Failed to get column index for cursor !!", e);
            }
        }

        /**
         * True only when the account type column exists and SIMAccount recognises its value as a
         * SIM contact account type.
         */
        public boolean isSimContactItem(Cursor c) {
            if (mAccountIdx >= 0) {
                String account_type = c.getString(mAccountIdx);
                if(SIMAccount.isSIMContactAccountType(account_type)){
                    return true;
                }
            }

            return false;
        }

        /**
         * Prefers a lookup URI over a plain id URI. For example, id 42 with a lookup key column
         * gives Contacts.getLookupUri(42, key); without that column it gives Contacts.CONTENT_URI
         * with 42 appended. A negative contact index yields null.
         */
        public Uri getContactUri(Cursor cursor) {
            if (mContactIdx < 0) {
                return null;
            } else {
                long contactId = cursor.getLong(mContactIdx);
                Uri uri = null;
                if (mIdxLookupKey >= 0) {
                    String lookupKey = cursor.getString(mIdxLookupKey);
                    uri = Contacts.getLookupUri(contactId, lookupKey);
                } else {
                    uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
                }
                return uri;
            }
        }

    }

    /**
     * Uses the same contact test as the context menu. Saved contacts open the contact card with
     * the SIM flag, and everything else opens the unknown-number card on its call history tab.
     */
    protected void viewContactCard(int position) {
            Cursor c = getCursorByposition(position);
        if (null != c && !c.isClosed()) {
            long personId = c.getLong(mCursorAdapter.mContactIdx);
            boolean isContacts = false;
            if (personId > 0) {
                isContacts = true;
            }

            if (BlacklistUtil.checkIsManageNumberType(c)) {
                isContacts = false;
            }

            if (isContacts) {
                if (DEBUG) {
                    Log.d(TAG, "personId: " + personId);
                }

                Intent intent = ContactsUtils.getViewContactCardIntent(getActivity().getContentResolver(), personId, mCursorAdapter.isSimContactItem(c));
                intent.putExtra("mBackAllPeople", false);
                startActivity(intent);
            } else {
                String number = c.getString(mCursorAdapter.mDisplayNameIdx);
                Intent intent = ContactsUtils.getViewUnknownCardIntent(number, 1);
                if (intent != null) {
                    intent.putExtra("DefaultTab", "PEOPLE_DETAIL_CALL_HISTORY");
                    intent.putExtra("mBackAllPeople", false);
                    startActivity(intent);
                }
            }
        }
    }

    public Dialog createSelectionAdditionDialog() {
        // Item order matters: the click handler treats index 0 as picking from people and index 1
        // as adding a number.
        CharSequence[] imtes = {getString(R.string.dialog_item_select_from_people), getString(R.string.va_add_number)};

        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.htc_ListItemAddBlackContact);
        builder.setItems(imtes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        pickBlockedContacts();
                    } else if (which == 1) {
                        Dialog d = createDialog(ADD_CALLER_NUMBER);
                        if(null != d) {
                            d.show();
                            manageDialog(d);
                            // The keyboard is requested only after show, so the dialog window
                            // exists before the field is focused.
                            openTheKeyboard();
                        }
                    }
                }
            });
        builder.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        return builder.create();
    }

    /**
     * Set by createInputNumbernDialog so that the timer task in openTheKeyboard can reach the
     * field of the latest number dialog.
     */
    protected HtcAutoCompleteTextView phoneTextSubstitute;

    public Dialog createInputNumbernDialog() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        final HtcAutoCompleteTextView phoneText = new HtcAutoCompleteTextView(getActivity()); 
        phoneText.setLayoutParams(params);
        phoneText.setInputType(InputType.TYPE_CLASS_PHONE);

        HtcListItem listitem = new HtcListItem(getActivity());
        if(null != listitem){
               listitem.addView(phoneText);
        }
        // The formatting watcher is added only when auto formatting is on and
        // filterCharforEditPhoneNumber is false; the dialer key listener is set in every case.
        if (!FeatureUtil.filterCharforEditPhoneNumber() && FeatureUtil.isPhoneNumberAutoFormatting()) {
            PhoneNumberFormatter.setPhoneNumberFormattingTextWatcher(mAppContext, phoneText);
        }
        phoneText.setKeyListener(PhoneNumberDialerKeyListener.getInstance());//disable to input existing one-key characters

        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.va_add_number);
        builder.setView(listitem);
        builder.setPositiveButton(R.string.va_ok, getPositiveDialogClickListener(phoneText));
        builder.setNegativeButton(R.string.va_cancel, getDialogCancelClickListener(phoneText));

        final HtcAlertDialog InputNumberDialog= builder.create();
        phoneText.requestFocus();
        phoneTextSubstitute = phoneText;

        return InputNumberDialog;
    }

    /**
     * Waits 150 ms, then schedules a second task 150 ms later, so the field is focused and the
     * keyboard shown about 300 ms after the call. Each call creates two new Timer objects. Flag 2
     * is InputMethodManager.SHOW_FORCED.
     */
    public void openTheKeyboard() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (phoneTextSubstitute != null) {
                                    phoneTextSubstitute.setFocusable(true);
                                    phoneTextSubstitute.setFocusableInTouchMode(true);
                                    phoneTextSubstitute.requestFocus();
                                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.showSoftInput(phoneTextSubstitute, 2);
                                }
                            }
                        },
                        150);
                } 
                catch (Exception e) {
                    Log.d(TAG, "Exception:" + e);
                }
            }
        },150);
    }

    public void closeTheKeyboard(HtcAutoCompleteTextView phoneText) {
        InputMethodManager inputMethodManager =(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(phoneText.getWindowToken(),0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only becoming visible restores the action bar title and back arrow; hiding changes
        // nothing here.
        if (!hidden) {
            enableActionBar(true);
            setGenericActionBar(getTitleResId(), mIsEnableBackArrow);
        }
    }

    /**
     * Passed to setGenericActionBar to decide whether the back arrow is shown; it defaults to
     * true.
     */
    boolean mIsEnableBackArrow = true;
    boolean isDoOK = false;
}
