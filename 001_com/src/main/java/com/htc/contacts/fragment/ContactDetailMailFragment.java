/*
 * Shows the email messages from one contact as a list inside a detail tab, and lets the user open,
 * delete, mark, reply to or forward them. The contact's addresses come from the shared contact
 * info or, in independent mode, from lists passed in the launching intent. buildQueryString turns
 * them into a SQL "_fromEmail in (...)" clause, and startQuery runs it asynchronously against the
 * mail content URI. QueryHandler hands the resulting cursor to MailListAdapter, which draws each
 * row with badges and a date stamp and indexes rows by date for fast scrolling. Two dirty flags,
 * lifecycle callbacks and a debouncing content observer decide when the list is rebuilt.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.fragment.base.BaseContactDetailLayerTabFragment;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.MailUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.TimeUtils;
import com.htc.contacts.widget.DateIndexer;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.HtcResourceCursorAdapter;
import com.htc.contacts.widget.InsertNewListAdapter;
import com.htc.contacts.widget.InsertNewListAdapterInterface;
import com.htc.contacts.widget.SeparatorControlInsertNewListAdapter;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcListItem7Badges1LineBottomStamp;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Implements the delete listener so the fragment itself can be passed to the contact-delete
 * confirmation helper in getDeleteConfirmDialog.
 */
public class ContactDetailMailFragment extends BaseContactDetailLayerTabFragment implements ContactsUtils.DeleteListener {
    private static final String TAG = "ContactDetailMailFragment";
    private ContactDetailLayerCarouselFragment mParent;
    private QueryHandler mQueryHandler;
    /**
     * SQL selection built by buildQueryString from the contact's addresses; startQuery filters
     * with it and getOpenMailIntent forwards it, so the opened message gets the same filter as
     * this list.
     */
    private String mWhereClause;
    private MailListAdapter mCursorAdapter;
    private InsertNewListAdapter mWrapperAdapter;

    private ContentResolver mResolver;
    private HtcAutoCompleteTextView mAddEditText;
    /**
     * These two flags decide whether the wrapper adapter shows its insert row and what a click on
     * that row does; rebuildEntries resets both to false.
     */
    private boolean mShowAddEmail;
    private boolean mShowSendEmail;
    private TextView mEmptyTextView;
    /**
     * Observer on the mail content URI, registered in onActivityCreated and unregistered in
     * onDestroy; the flag makes sure the unregister only runs after a register and only once.
     */
    private ContentObserver mContentObserverMail;
    private boolean mbContentObserverMailRegistered;

    /**
     * Both flags start true, so the first onDetailInfoInit or onResume that finds the parent's
     * detail info loaded runs a query. They are set again when a change arrives while the fragment
     * is in the background.
     */
    public boolean mIsContactDirty = true;
    public boolean mIsMailDirty = true;

    private static final int DIALOG_ADD_EMAIL = 5000;
    private static final int DIALOG_PICK_EMAIL = 5001;
    private static final int CONTACTS_CHANGED_MESSAGE = 1;

    /**
     * Item ids for both the options menu and the per-mail context menu; onOptionsItemSelected and
     * onContextItemSelected each switch on them.
     */
    private static final int MENU_SEND_EMAIL = 1;
    private static final int MENU_SYNC_EMAIL = 2;
    private static final int MENU_EDIT = 3;
    private static final int MENU_DELETE = 4;
    private static final int MENU_OEPN = 5;
    private static final int MENU_SEE_CONVERSATION = 6;
    private static final int MENU_MOVE_TO = 7;
    private static final int MENU_MARK_UNREAD = 8;
    private static final int MENU_FLAG_THIS_MESSAGE = 9;
    private static final int MENU_REPLY = 10;
    private static final int MENU_REPLY_ALL = 11;
    private static final int MENU_FORWARD = 12;
    private static final int MENU_MARK_READ = 13;
    private static final int MENU_CLEAN_FLAG = 14;

    /**
     * Delay in milliseconds between the last observed mail change and the rebuild it triggers;
     * each new change restarts the wait.
     */
    private static int nDelayRefreshMail = 100;
    private long mPersonId;

    /**
     * Independent mode, read from the intent in onCreate. When set, the name, photo, flags and the
     * address and number lists below replace the shared contact info for the title, the menus, the
     * query and the compose actions.
     */
    private boolean independent = false;
    private String independentName = null;
    private Bitmap independentPhoto = null;
    private boolean independentSimType = false;
    private boolean independentSecondSimType = false;
    private int independentPresence = -1;
    private int independentChatCapability = -1;
    private boolean independentMyPhonebookType = false;
    private boolean independentUnknown = false;
    private ArrayList<String> independentEmailList = null;
    private ArrayList<String> independentNumberList = null;

    /**
     * Called when the parent's detail info becomes available. It applies any change that arrived
     * earlier, so the mail list matches the loaded contact, then clears both flags so the next
     * onResume does not query again.
     */
    @Override
    public void onDetailInfoInit() {
        super.onDetailInfoInit();
        // check any pending contact change events
        if ((true == mIsContactDirty || true == mIsMailDirty) && mParent != null && mParent.isDetailInfoLoaded()) {
            rebuildEntries();
            mIsMailDirty = false;
            mIsContactDirty = false;
        }
    }

    /**
     * Marks the contact dirty. In the foreground it rebuilds at once, but only for the
     * ENTITY_QUERY_COMPLETED event, and clears the flag for every event. In the background the
     * flag stays set for onResume to handle.
     */
    @Override
    public void onContactChanged(String infoReadyType) {
        if (isDetached()) {
            return;
        }

        mIsContactDirty = true;
        if (mIsForegroundActivity) {
            if ("ENTITY_QUERY_COMPLETED".equals(infoReadyType)){
                rebuildEntries();
            }
            mIsContactDirty = false;
        }
    }

    @Override
    public String getTitleString() {
        return getString(R.string.nn_mail);
    }

    /**
     * Copies the independent-mode extras into fields before any view exists, so later callbacks
     * can choose between them and the shared contact info. A missing extra leaves false, -1 or
     * null.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        if (intent != null) {
            independent = intent.getBooleanExtra("independent", false);
            independentName = intent.getStringExtra("independentName");
            independentPhoto = (Bitmap) intent.getParcelableExtra("photo");
            independentSimType = intent.getBooleanExtra("SimType", false);
            independentSecondSimType = intent.getBooleanExtra("SecondSimType", false);
            independentPresence = intent.getIntExtra("Presence", -1);
            independentChatCapability = intent.getIntExtra("ChatCapability", -1);
            independentMyPhonebookType = intent.getBooleanExtra("MyPhonebookType", false);
            independentUnknown = intent.getBooleanExtra("independentUnknown", false);

            // Either list is null when its extra is absent; every reader of these lists in this
            // class checks for null first.
            independentEmailList = intent.getStringArrayListExtra("independentEmailList");
            independentNumberList = intent.getStringArrayListExtra("independentNumberList");

            if(DEBUG) Log.d(TAG, "onCreate independent: "+independent);
            if(DEBUG) Log.d(TAG, "onCreate independentSimType: "+independentSimType);
            if(DEBUG) Log.d(TAG, "onCreate independentPresence: "+independentPresence);
            if(DEBUG) Log.d(TAG, "onCreate independentChatCapability: "+independentChatCapability);
            if(DEBUG) Log.d(TAG, "onCreate independentMyPhonebookType: "+independentMyPhonebookType);
            if(DEBUG) Log.d(TAG, "onCreate independentUnknown: "+independentUnknown);
            if(independent){
            }
        }

    }

    /**
     * Inflates the shared list layout with an empty-text view and no parent; the emptyText view it
     * contains is looked up in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int listLayout = R.layout.specific_generic_listview_empty_layout;
        return inflater.inflate(listLayout, null);
    }

    /**
     * Wires everything that needs the activity: the parent carousel, the resolver, the query
     * handler, the observer and the adapters. No query runs here; the first one comes from
     * onDetailInfoInit, onResume or onContactChanged.
     */
    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);

        // mParent stays null when the parent is another kind of fragment, and then the dirty-flag
        // branches in onResume and onDetailInfoInit are skipped.
        if (getParentFragment() != null && getParentFragment() instanceof ContactDetailLayerCarouselFragment) {
            mParent = (ContactDetailLayerCarouselFragment) getParentFragment();
        }

        mResolver = mAppContext.getContentResolver();
        // QueryHandler reads the activity's resolver in its constructor, so it can only be built
        // once the fragment is attached, as it is here.
        mQueryHandler = new QueryHandler(this);

        mEmptyTextView = (TextView) getView().findViewById(R.id.emptyText);
        mEmptyTextView.setText(R.string.email_no_emial);

        // Posted by MailContentObserver. Clearing mWhereClause first means the clause is always
        // rebuilt from the current addresses before the query runs.
        mrRefreshMail = new Runnable() {
            @Override
            public void run() {
                if (DEBUG) Log.v(TAG, "mrRefreshMail");
                mWhereClause = null;
                rebuildEntries();
            }
        };

        // Handler() binds to the looper of the calling thread, which here is the main thread, so
        // debounced refreshes run there.
        mContentObserverMail = new MailContentObserver(this, new Handler());
        mbContentObserverMailRegistered = false;

        // The flag was just set to false, so this always registers; passing true also delivers
        // changes on URIs below the mail content URI.
        if (!mbContentObserverMailRegistered) {
            Log.d(TAG, "doRefreshMail mResolver.registerContentObserver");
            mResolver.registerContentObserver(Constants.MAIL_CONTENT_URI, true, mContentObserverMail);
            mbContentObserverMailRegistered = true;
        }

        mWhereClause = null;

        // Registers the list for context menus; handleStuffAfterOnResume registers it again after
        // each resume.
        registerForContextMenu(getListView());

        // The adapter starts with no cursor and gets one through setAdapter when the first query
        // completes. The insert row starts hidden because both show flags are still false at this
        // point.
        mCursorAdapter = new MailListAdapter(getActivity(), 0, null);
        mWrapperAdapter = new SeparatorControlInsertNewListAdapter(mCursorAdapter, mShowAddEmail || mShowSendEmail, false);
        setListAdapter(mWrapperAdapter);
    }

    /**
     * Applies changes queued while paused. In independent mode the list is rebuilt on every resume
     * regardless of the flags, and the card title is drawn from the intent fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ((true == mIsContactDirty || true == mIsMailDirty) && mParent != null && mParent.isDetailInfoLoaded()) {
            rebuildEntries();
            mIsMailDirty = false;
            mIsContactDirty = false;
        }
        if(independent){
            rebuildEntries();
            mIsMailDirty = false;
            mIsContactDirty = false;

            ContactsUtils.updateContactCardTitle(getActivity(), getView(), independentName, independentPresence, independentChatCapability, null, getTitleString(), independentPhoto, independentSimType, independentSecondSimType, independentMyPhonebookType, independentUnknown, mActionBar);
        }
    }

    @Override
    public void handleStuffAfterOnResume() {
        registerForContextMenu(this.getListView());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Releases in this order: the wrapper adapter, the context menu registration, the content
     * observer, the parent link, and last the cursor, which changeCursor(null) closes in the
     * background.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWrapperAdapter != null) {
            mWrapperAdapter.close();
        }
        unregisterForContextMenu(this.getListView());

        if (mbContentObserverMailRegistered){
            Log.d(TAG, "doRefreshMail mResolver.unregisterContentObserver");
            mResolver.unregisterContentObserver(mContentObserverMail);
            mbContentObserverMailRegistered = false;
            mContentObserverMail = null;
        }
        // The parent link is dropped only while contact info is still available; otherwise mParent
        // is kept.
        HtcContactInfo ci = getContactInfo();
        if (ci != null) {
            beforeDelete();
            mParent = null;
        }

        if (mCursorAdapter != null) {
            mCursorAdapter.changeCursor(null);
        }
    }

    /**
     * Only RESULT_OK results are handled, and super is called only for those. For LINK_RESULT,
     * when either boolean extra is set, the returned data URI, if present, is handed to the
     * contact info through forceContactChange.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        if (resultCode == Activity.RESULT_OK) {
            HtcContactInfo ci = getContactInfo();
            switch (requestCode) {
                case ContactsUtils.LINK_RESULT: {
                    if(DEBUG) Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT");
                    boolean bPureFlickr = data.getBooleanExtra("pure_flickr", false);
                    if(DEBUG) Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT bPureFlickr: " + bPureFlickr);
                    boolean bShouldRollBack = data.getBooleanExtra("rollback_contact", false);
                    if(DEBUG) Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT bShouldRollBack: " + bShouldRollBack);
                    if (true == bPureFlickr || true == bShouldRollBack) {
                        // fix uri here.
                        Uri uriFixed = data.getData();
                        if (null != uriFixed) {
                            if (null != ci) {
                                if(DEBUG) Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT change uriFixed: " + uriFixed);
                                ci.forceContactChange(uriFixed);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adds the compose, refresh and edit items; onPrepareOptionsMenu decides their visibility each
     * time the menu is shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_SEND_EMAIL, 0, R.string.va_compose);
        menu.add(Menu.NONE, MENU_SYNC_EMAIL, 0, R.string.va_refresh).setIcon(0);
        menu.add(Menu.NONE, MENU_EDIT, 0, R.string.menu_popup_editContact).setIcon(0);
    }

    /**
     * In independent mode, compose and refresh show only when the intent supplied at least one
     * address. Otherwise they are hidden only when contact info exists and has an empty, non-null
     * address list, so they stay visible while contact info is still null. Edit shows only for
     * writable contact info and never in independent mode.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        HtcContactInfo ci = null;

        boolean bEditable = true;
        if(independent){
            if(independentEmailList ==null || independentEmailList.size() == 0){
                menu.findItem(MENU_SEND_EMAIL).setVisible(false);
                menu.findItem(MENU_SYNC_EMAIL).setVisible(false);
            } else {
                menu.findItem(MENU_SEND_EMAIL).setVisible(true);
                menu.findItem(MENU_SYNC_EMAIL).setVisible(true);
            }
        }else{
            ci = getContactInfo();
            if(ci != null && ci.mEmailList !=null && ci.mEmailList.size() == 0){
                menu.findItem(MENU_SEND_EMAIL).setVisible(false);
                menu.findItem(MENU_SYNC_EMAIL).setVisible(false);
            } else {
                menu.findItem(MENU_SEND_EMAIL).setVisible(true);
                menu.findItem(MENU_SYNC_EMAIL).setVisible(true);
            }

            bEditable = ci != null && ci.isWritable();
        }

        if (independent) {
            bEditable = false;
        }
        menu.findItem(MENU_EDIT).setVisible(bEditable);
    }

    /**
     * Every handled item returns true; unknown ids defer to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        Intent intent;
        switch (item.getItemId()) {
        case MENU_SEND_EMAIL:
            Log.i("ANALYTIC_HtcContacts", "[ContactDetailMailFragment]Send mail");
            doSendEmail();
            break;
        case MENU_SYNC_EMAIL:
            Log.i("ANALYTIC_HtcContacts", "[ContactDetailMailFragment]Refresh mail");
            doRefreshMail();
            break;
        case MENU_EDIT:
            Log.i("ANALYTIC_HtcContacts", "[ContactDetailMailFragment]Edit contact");
            // getEditIntent builds an ACTION_EDIT intent on the contact's provider URI from its
            // id, and returns null when there is no contact info.
            intent = getEditIntent();
            startActivity(intent);
            break;
        case MENU_DELETE:
            Log.i("ANALYTIC_HtcContacts", "[ContactDetailMailFragment]Delete contact");
            getDeleteConfirmDialog();
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    /**
     * Builds a menu only for mail rows, which the wrapper returns as a Cursor; other rows get no
     * menu. A failed cast of the menu info is logged and the menu stays empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {

            menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfoIn", e);
            return;
        }

        Object obj = getListAdapter().getItem(menuInfo.position);
        if (obj instanceof Cursor) {
            Cursor cursor = (Cursor) obj;

            // The header uses the subject column; an empty value falls back to the unknown-contact
            // string.
            String name = cursor.getString(IDX_SUBJECT);
            if (!TextUtils.isEmpty(name)) {
                menu.setHeaderTitle(name);
            } else {
                menu.setHeaderTitle(R.string.unknown_contacts);
            }

            menu.add(0, MENU_OEPN, 0, getString(R.string.va_open));
            menu.add(0, MENU_DELETE, 0, getString(R.string.va_delete));
            // Offers the opposite of the current read state: a read mail gets Mark unread and an
            // unread one gets Mark read.
            if (true == isRead(menuInfo.position)) {
                menu.add(0, MENU_MARK_UNREAD, 0, getString(R.string.mark_unread));
            } else {
                menu.add(0, MENU_MARK_READ, 0, getString(R.string.mark_read));
            }
            // Drafts get no reply, reply-all or forward items.
            if (!isDraft(menuInfo.position)) {
                menu.add(0, MENU_REPLY, 0, getString(R.string.va_reply));
                menu.add(0, MENU_REPLY_ALL, 0, getString(R.string.reply_mail_all));
                menu.add(0, MENU_FORWARD, 0, getString(R.string.va_forward));
            }
        }
    }

    /**
     * Looks up the row again from the menu info position. The cursor is null for non-mail rows,
     * and every do* handler ignores a null cursor. Open goes by position so that doOpenEmail can
     * fall back to clicking the view. Unknown ids still return true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (menuItem == null) return false;
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfo", e);
            return false;
        }

        Object item = mWrapperAdapter.getItem(menuInfo.position);
        Cursor cursor = (item != null && item instanceof Cursor && mCursorAdapter != null) ? (Cursor) item : null;
        switch (menuItem.getItemId()) {
        case MENU_OEPN:
            doOpenEmail(menuInfo.targetView, menuInfo.position);
            break;
        case MENU_DELETE:
            doDeleteEmail(cursor);
            break;
        case MENU_MOVE_TO:
            doMoveTo(cursor);
            break;
        case MENU_MARK_UNREAD:
            doMarkEmail(cursor, false);
            break;
        case MENU_MARK_READ:
            doMarkEmail(cursor, true);
            break;
        case MENU_FLAG_THIS_MESSAGE:
            doFlagMessage(cursor, true);
            break;
        case MENU_CLEAN_FLAG:
            doFlagMessage(cursor, false);
            break;
        case MENU_REPLY:
            doReply(cursor);
            break;
        case MENU_REPLY_ALL:
            doReplyAll(cursor);
            break;
        case MENU_FORWARD:
            doForward(cursor);
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * A tap opens the mail through the same path as the Open context item.
     */
    @Override
    public void onListItemClick(HtcListView l, View v, int position, long id) {
        doOpenEmail(v, position);
    }

    /**
     * Both show flags are cleared just above, so the insert row is hidden on every rebuild. The
     * where clause is rebuilt before the query starts, and the order matters because startQuery
     * reads mWhereClause.
     */
    private void rebuildEntries() {

        mShowAddEmail = false;

        mShowSendEmail = false;

        if (mWrapperAdapter != null) {
            if (!mShowAddEmail && !mShowSendEmail) {
                mWrapperAdapter.setInsertViewShow(false);
            } else {
                mWrapperAdapter.setInsertViewShow(true);
            }
        }
        buildQueryString();
        startQuery();
    }

    /**
     * Builds a selection such as " _fromEmail in ('a@x','b@y')" from the contact's addresses. Each
     * value goes through DatabaseUtils.sqlEscapeString, which wraps it in quotes and doubles any
     * single quote, so a'b@x becomes 'a''b@x'. With no addresses and no derived numbers the result
     * is " _fromEmail in ()".
     */
    protected void buildQueryString() {
        HtcContactInfo ci = getContactInfo();
        StringBuilder sb = new StringBuilder();
        sb.append(" _fromEmail in (");
        if(independent){
            if(independentEmailList !=null && independentEmailList.size()>0){
                for(String addr :independentEmailList){
                    sb.append(DatabaseUtils.sqlEscapeString(addr));
                    sb.append(",");
                }
            }
            if(FeatureUtil.isChina()) {
                StringBuilder sbNumber = new StringBuilder();
                if(independentNumberList !=null && independentNumberList.size()>0){
                    for(String number: independentNumberList){
                        int count = number.length();
                        for (int i = 0; i < count; i++) {
                            char c = number.charAt(i);
                            if (isDialable(c)) {
                                sbNumber.append(c);
                            }
                        }
                        // Only a leading '+86' is removed; a '+' elsewhere is kept, because
                        // isDialable accepts it in any position.
                        if(sbNumber.length() >= 3 && sbNumber.substring(0, 3).equals("+86")){
                            sbNumber.delete(0, 3);
                        }
                        if(sbNumber.length() > 0) {
                            sb.append(DatabaseUtils.sqlEscapeString(sbNumber.toString() + "@169.com"));
                            sb.append(",");
                        }
                        // Reset so the next number starts from an empty buffer.
                        sbNumber.setLength(0);
                    }
                }
            }
        }else{
            // Outside independent mode the addresses come from the contact info; if that is null,
            // nothing is added to the list.
            if(ci != null){
                for(HtcContactInfo.ContactInfoEntry entry : ci.mEmailList){
                    sb.append(DatabaseUtils.sqlEscapeString(entry.mData));
                    sb.append(",");
                }
            }
            if(FeatureUtil.isChina() && (ci != null)){
                StringBuilder sbNumber = new StringBuilder();
                // Same derivation as the independent branch, applied to the contact's numbers.
                for(HtcContactInfo.ContactInfoEntry entry : ci.mNumberList){
                    String number = entry.mData;
                    int count = number.length();
                    for (int i = 0; i < count; i++) {
                        char c = number.charAt(i);
                        if (isDialable(c)) {
                            sbNumber.append(c);
                        }
                    }
                    if(sbNumber.length() >= 3 && sbNumber.substring(0, 3).equals("+86")){
                        sbNumber.delete(0, 3);
                    }
                    if(sbNumber.length() > 0) {
                        sb.append(DatabaseUtils.sqlEscapeString(sbNumber.toString() + "@169.com"));
                        sb.append(",");
                    }
                    sbNumber.setLength(0);
                }
            }
        }

        // Each appended value is followed by one comma, so at most one trailing comma needs
        // removing. The prefix ends in '(', so the builder is never empty here.
        if ((sb.charAt(sb.length() - 1)) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append(")");
        mWhereClause = sb.toString();
    }

    /**
     * Digits and '+' are the only characters kept from a phone number.
     */
    private final boolean isDialable(char c) {
        return ((c >= '0' && c <= '9') || c == '+');
    }

    /**
     * Reads the read column of the mail row at a wrapper position; a row that is not mail counts
     * as unread.
     */
    public boolean isRead(int position) {
        Object item = mWrapperAdapter.getItem(position);
        int read = 0;
        if ((item instanceof Cursor) && mCursorAdapter != null) {
            read = mCursorAdapter.getRead((Cursor) item);
        }
        return read > 0;
    }

    /**
     * Same lookup as isRead, for the flag column; any positive value counts as flagged.
     */
    protected boolean isFlag(int position){
        Object item = mWrapperAdapter.getItem(position);
        int flag = 0;
        if ((item instanceof Cursor) && mCursorAdapter != null) {
            flag = mCursorAdapter.getFlag((Cursor) item);
        }
        return flag > 0;
    }

    /**
     * Reads the isDraft column through the adapter; a row that is not mail counts as not a draft.
     */
    private boolean isDraft(int position) {
        boolean isDraft = false;
        Object item = mWrapperAdapter.getItem(position);
        if ((item instanceof Cursor) && mCursorAdapter != null) {
            isDraft = mCursorAdapter.isDraft((Cursor) item);
        }
        return isDraft;
    }

    /**
     * Mail rows open through the adapter's intent. For any other row the view's own click fires,
     * but only if the view is clickable.
     */
    protected void doOpenEmail(View v, int position) {
        Object item = mWrapperAdapter.getItem(position);
        if (item instanceof Cursor) {
            doOpenEmailAtCursor((Cursor) item);
        } else { // Not a mail row: let the item handle its own click.
            if (v.isClickable()) {
                v.performClick();
            }
        }
    }

    /**
     * Deletes the message behind the row, by its id, through the content resolver; the returned
     * row count is ignored.
     */
    protected void doDeleteEmail(Cursor cursor) {
        if (cursor != null && mCursorAdapter != null) {
            mCursorAdapter.deleteMail(cursor);
        }
    }

    /**
     * Starts the thread view for the row's group; a null intent is skipped.
     */
    protected void doSeeConversation(Cursor cursor) {
        if (mCursorAdapter != null) {
            if (cursor != null) {
                Intent intent = mCursorAdapter.getSeeConversationIntent(cursor);
                if (intent != null)
                startActivity(intent);
            }
        }
    }

    /**
     * true sets the tracking flag through flagThisMessage, and false clears it through cleanFlag.
     */
    protected void doFlagMessage(Cursor cursor , boolean FlagThisMessage){
        if (mCursorAdapter != null) {
            if (cursor != null) {
                if(FlagThisMessage)
                    mCursorAdapter.flagThisMessage(cursor);
                else
                    mCursorAdapter.cleanFlag(cursor);
            }
        }

    }
    /**
     * The read state travels in the update URI, not in the values.
     */
    protected void doMarkEmail(Cursor cursor, boolean markRead) {
        if (mCursorAdapter != null) {
            if (cursor != null) {
                if (markRead) {
                    mCursorAdapter.markRead(cursor);
                } else {
                    mCursorAdapter.markUnread(cursor);
                }
            }
        }
    }
    protected void doMoveTo(Cursor cursor){
    }

    /**
     * Reply, reply-all and forward all build the same message URI and differ only in the cmd extra
     * the adapter sets.
     */
    protected void doReply(Cursor cursor) {
        if (mCursorAdapter != null) {
            if (cursor != null) {
                Intent intent = mCursorAdapter.getReplyIntent(cursor);
                if (intent != null)
                startActivity(intent);
            }
        }

    }

    protected void doReplyAll(Cursor cursor){
        if (mCursorAdapter != null) {
            if (cursor != null) {
                Intent intent = mCursorAdapter.getReplyAllIntent(cursor);
                if (intent != null)
                    startActivity(intent);
            }
        }
    }

    protected void doForward(Cursor cursor) {
        if (mCursorAdapter != null) {
            if (cursor != null) {
                Intent intent = mCursorAdapter.getForwardIntent(cursor);
                if (intent != null)
                startActivity(intent);
            }
        }
    }

    /**
     * Picks how to compose from the address count: more than one shows a picker, exactly one opens
     * a mailto with that address, and none opens a blank mailto. In independent mode it counts the
     * intent's list when that list is non-null, otherwise the contact info's list.
     */
    protected void doSendEmail() {
        try {
            HtcContactInfo ci = getContactInfo();
            int emailNumber = 0;
            if (independent && independentEmailList != null) {
                emailNumber = independentEmailList.size();
            } else if (ci != null && ci.mEmailList != null) {
                emailNumber = ci.mEmailList.size();
            }
            if (emailNumber > 1) {
                // A picker that is still showing is dismissed so two are never stacked; the new
                // dialog replaces the reference.
                if (showPickMailDialog != null && showPickMailDialog.isShowing()) {
                    showPickMailDialog.dismiss();
                }
                showPickMailDialog = showPickMailDialog();
            } else if (emailNumber == 1) {
                // With a non-empty display name, the address is combined with it through
                // MailUtils.getWellFormedEmailAddress; otherwise the bare address is used. A null
                // display name counts as empty.
                String mailToString = null;
                if (independent && independentEmailList != null) {
                    mailToString = independentName;
                    if (!TextUtils.isEmpty(mailToString)) {
                        mailToString = MailUtils.getWellFormedEmailAddress(mailToString, independentEmailList.get(0));
                    } else {
                        mailToString = independentEmailList.get(0);
                    }
                } else if (ci != null) {
                    ArrayList<HtcContactInfo.ContactInfoEntry> elist = ci.mEmailList;
                    if (elist != null) {
                        HtcContactInfo.ContactInfoEntry entry = elist.get(0);
                        mailToString = (ci.sDisplayName == null) ? "" : ci.sDisplayName;
                        if (!TextUtils.isEmpty(mailToString)) {
                            mailToString = MailUtils.getWellFormedEmailAddress(mailToString, entry.mData);
                        } else {
                            mailToString = entry.mData;
                        }
                    }
                }
                // Uri.encode escapes the recipient, including spaces and angle brackets from a
                // combined name, before it goes into the mailto URI.
                String uriS = String.format("mailto:%s", Uri.encode(mailToString));
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriS));
                startActivity(i);
            } else { // have no email address , then compose and select mail
                       // address
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                startActivity(i);
            }

        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from any step is logged, and no compose activity starts.
            Log.e(TAG, "doSendEmail" + " - Database column not found: " + e.toString(), e);
        }
    }


    /**
     * Picker dialog most recently shown by doSendEmail.
     */
    Dialog showPickMailDialog = null;
    /**
     * Lists the addresses as plain strings, in the same order as the list AddressClickListener
     * reads, so a clicked index maps to the same entry. In independent mode the intent list is
     * used whenever it is non-null; with no addresses the item array stays null. Touching outside
     * the dialog does not cancel it.
     */
    protected Dialog showPickMailDialog() {
        HtcContactInfo ci = getContactInfo();
        String[] itemstring = null;
        if (independent && independentEmailList != null) {
            int emailNumber = independentEmailList.size();
            itemstring =  new String[  emailNumber  ];
            for (int i = 0; i < emailNumber; i++) {
                itemstring[i] = independentEmailList.get(i);
            }
        } else {
            int emailNumber = 0;
            if (ci != null && ci.mEmailList != null) {
                emailNumber = ci.mEmailList.size();
            }
            if (emailNumber > 0) {
                itemstring =  new String[  emailNumber  ];
                ArrayList<HtcContactInfo.ContactInfoEntry> emailArrayList = ci.mEmailList;
                for (int i = 0; i < emailNumber; i++) {
                    itemstring[i] = emailArrayList.get(i).mData;
                }
            }
        }
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setItems(itemstring, new AddressClickListener(itemstring));
        builder.setTitle(R.string.DialogSelectEmailLabel);
        Dialog d = builder.show();
        d.setCanceledOnTouchOutside(false);
        return d;
    }
    /**
     * Click handler that sends to the picked contact-info address without a display name; if the
     * index cannot be resolved, it falls back to the first address.
     */
    protected final class EmailAddressPickedListener implements DialogInterface.OnClickListener {
        public EmailAddressPickedListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            HtcContactInfo ci = getContactInfo();
            if (ci != null) {
                HtcContactInfo.ContactInfoEntry entry;

                try {
                    entry = ci.mEmailList.get(whichButton);
                } catch (Exception e) {
                    entry = ci.mEmailList.get(0);
                    Log.e(TAG, e.toString(), e);
                }
                String uriS = String.format("mailto:%s", Uri.encode(entry.mData));
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriS));
                startActivity(i);
            }
        }
    }

    /**
     * Maps the clicked index back to a recipient from the same source used to build the labels:
     * the intent list in independent mode, else the contact info. It formats the recipient like
     * doSendEmail's single-address case, and with neither source it composes to an empty address.
     */
    private final class AddressClickListener implements DialogInterface.OnClickListener {
        private String[] mArray;

        public AddressClickListener(String[] items) {
            mArray = items;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            HtcContactInfo ci = getContactInfo();
            String mailToString;
            if (independent && independentEmailList != null) {
                mailToString = independentName;
                if (!TextUtils.isEmpty(mailToString)) {
                    mailToString = MailUtils.getWellFormedEmailAddress(independentName, independentEmailList.get(which));
                } else {
                    mailToString = independentEmailList.get(which);
                }
            } else if (ci != null && ci.mEmailList != null) {
                HtcContactInfo.ContactInfoEntry entry = ci.mEmailList.get(which);
                mailToString = (ci.sDisplayName == null) ? "" : ci.sDisplayName;
                if (!TextUtils.isEmpty(mailToString)) {
                    mailToString = MailUtils.getWellFormedEmailAddress(mailToString, entry.mData);
                } else {
                    mailToString = entry.mData;
                }
            } else {
                mailToString = "";
            }
            String uriS = String.format("mailto:%s", Uri.encode(mailToString));
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(uriS));
            startActivity(i);
        }
    }

    protected void doAddEmail() {
    }
    /**
     * Starts the open intent for the given row; nothing is started while the adapter is null.
     */
    public void doOpenEmailAtCursor(Cursor cursor) {
    	if (mCursorAdapter != null) {
			Intent intent = mCursorAdapter.getOpenMailIntent(cursor);
			if (intent != null) {
				startActivity(intent);
			}
    	}
    }

    /**
     * Sends a sync request to a service in a fixed mail package, for a fixed account URI. The list
     * does not reload here; it is refreshed when the content observer sees a change.
     */
    protected void doRefreshMail() {
        Intent intent = new Intent(Intent.ACTION_SYNC, Uri.parse("content://mail/accounts/9223372036854775807"));
        intent.setPackage("com.htc.android.mail");
        getActivity().startService(intent);
    }

    /**
     * Cancels any query still pending under the same token, so only the latest selection delivers
     * a cursor. Results are ordered by _date with the newest first, matching the sortRule extra
     * used when opening a mail.
     */
    protected void startQuery() {
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        mQueryHandler.startQuery(QUERY_TOKEN, null, Constants.MAIL_CONTENT_URI,
                Constants.MAIL_PROJECTIONS,
                mWhereClause, null, "_date DESC");
    }

    /**
     * Normally the adapter already exists from onActivityCreated and only the cursor is swapped.
     * The create branch covers a null adapter and builds it with the application context.
     */
    protected void setAdapter(Cursor cursor) {
        if (mCursorAdapter == null) {
            mCursorAdapter = new MailListAdapter(mAppContext, 0, cursor);
            mWrapperAdapter = new SeparatorControlInsertNewListAdapter(
                mCursorAdapter, mShowAddEmail || mShowSendEmail, false);
            setListAdapter(mWrapperAdapter);
        } else {
            mCursorAdapter.changeCursor(cursor);
        }
    }

    /**
     * Lets QueryHandler reach the adapter after setAdapter.
     */
    public MailListAdapter getMailListAdapter() {
        return mCursorAdapter;
    }

    /**
     * Per-row holder that newView stores as the row's tag, so bindView can reach the child widgets
     * without looking them up again.
     */
    protected static final class MailListItemCache {
        public HtcListItem7Badges1LineBottomStamp mListItem7BadgesStamp;
        public HtcListItem2LineTextIcon mListItem2LineText;
        public HtcListItemBuilder mHtcListItemBuilder;
    }

    // Column indices in Constants.MAIL_PROJECTIONS
    private static final int IDX_ID               = 0;
    private static final int IDX_FROM             = 1;
    private static final int IDX_FROM_EMAIL       = 2;
    private static final int IDX_SUBJECT          = 3;
    private static final int IDX_DATE             = 4;
    private static final int IDX_READ             = 5;
    private static final int IDX_FLAG             = 6;
    private static final int IDX_ACCOUNT          = 7;
    private static final int IDX_MAILBOX_ID       = 8;
    private static final int IDX_SUBJECT_TYPE     = 9;
    private static final int IDX_GROUP            = 10;
    private static final int IDX_INCLUDE_ATTACHMENT= 11;
    private static final int IDX_MAIL_ACT         = 12;
    private static final int IDX_IMPORTANCE       = 13;
    private static final int IDX_MESSAGE_CLASS    = 14;
    private static final int IDX_PROVIDER         = 15;

    /**
     * One token for every mail query, so each startQuery cancels the previous one if it is still
     * pending.
     */
    private static final int QUERY_TOKEN = 0;

    /**
     * Cursor adapter for mail rows. It binds each row, builds the intents and resolver updates for
     * row actions, and serves date sections for fast scrolling. It reads outer-fragment fields
     * such as mWhereClause and mAppContext.
     */
    private class MailListAdapter extends HtcResourceCursorAdapter implements InsertNewListAdapterInterface, SectionIndexer {
        private LayoutInflater mInflater;
        protected int mIdxRecieveDate;
        private String mAlphabet;
        private DateIndexer mIndexer;

        /**
         * The indexer needs a cursor, so with a null cursor it stays unset until changeCursor or
         * getPositionForSection builds it.
         */
        public MailListAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c, false);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mAlphabet = mAppContext.getString(com.htc.contacts.util.ResourcesUtils.FrameworkResource.getFastScrollAlphabetString());
            if (null != c){
                mIdxRecieveDate = c.getColumnIndexOrThrow("_date");
                mIndexer = new DateIndexer(mAppContext, c, mIdxRecieveDate, mAlphabet);
            }
        }

        /**
         * Non-drafts get ACTION_VIEW on the message URI, plus the account, the mailbox, and this
         * list's selection and sort order. Drafts get ACTION_EDIT with cmd editdraft. The mailbox
         * id is put under both spellings of its key.
         */
        public Intent getOpenMailIntent(Cursor cursor){
            long messageId = cursor.getLong(IDX_ID);
            // The account id is read as an int and then widened to long.
            long accountId = cursor.getInt(IDX_ACCOUNT);
            long mailboxId = cursor.getLong(IDX_MAILBOX_ID);
            boolean isDraft = false;
            // The isDraft column is looked up by name, so getColumnIndexOrThrow throws
            // IllegalArgumentException if the projection lacks it; only the value 1 counts as a
            // draft.
            int isDraftIndex = cursor.getColumnIndexOrThrow("isDraft");
            if (cursor.getInt(isDraftIndex) == 1) isDraft = true;

            Intent intent = null;
            Uri emailUri = Uri.parse("content://mail/messages/" + messageId);
            if (!isDraft) {
                intent = new Intent(Intent.ACTION_VIEW, emailUri);
                intent.putExtra("isExchangeSvr", false);
                intent.putExtra("accountID", accountId);
                intent.putExtra("messageIdsUriStr", "content://mail/peopleMessageIds");
                intent.putExtra("where", mWhereClause);
                intent.putExtra("sortRule", "_date DESC");
                intent.putExtra("mailBoxId", mailboxId);
                intent.putExtra("mailboxId", mailboxId);
            } else {
                intent = new Intent(Intent.ACTION_EDIT, emailUri);
                intent.putExtra("cmd", "editdraft");
            }
            return intent;
        }

        /**
         * Deletes by message id through a dedicated delete URI and returns the provider's count of
         * deleted rows.
         */
        public int deleteMail(Cursor cursor) {
            Activity activity = getActivity();
            ContentResolver cr = activity.getContentResolver();

            long messageId = cursor.getLong(IDX_ID);
            Uri uri = Uri.parse("content://mail/deleteMessage/" + messageId);

            return cr.delete(uri, null, null);
        }

        /**
         * Opens the mail app's main activity on the row's account, with the row's group id under
         * ExpandMailId and GO_TO_TAB set to tab_thread.
         */
        public Intent getSeeConversationIntent(Cursor cursor) {
            long accountId = cursor.getInt(IDX_ACCOUNT);
            String groupId = cursor.getString(IDX_GROUP);
            long mailboxId = cursor.getLong(IDX_MAILBOX_ID);
            Uri url = Uri.parse("content://mail/accounts/" + accountId);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            intent.setClassName("com.htc.android.mail", "com.htc.android.mail.MultipleActivitiesMain");
            intent.putExtra("ExpandMailId", groupId);
            intent.putExtra("mailboxId", mailboxId);
            intent.putExtra("MailTabGroupAccount", accountId);
            intent.putExtra("GO_TO_TAB", "tab_thread");
            return intent;
        }

        /**
         * Writes _flags through the message's addtrack URI and returns the count of updated rows;
         * this method writes 2 and cleanFlag writes 0.
         */
        public int flagThisMessage(Cursor cursor) {
            int updateRow = 0;
            long messageId = cursor.getLong(IDX_ID);
            Activity activity = getActivity();
            ContentResolver cr = activity.getContentResolver();

            Uri.Builder builder =  Uri.parse("content://mail/messages/addtrack").buildUpon();
            ContentValues cv = new ContentValues();
            builder.appendEncodedPath(String.valueOf(messageId));
            cv.put("_flags", Integer.valueOf(2));
            updateRow = cr.update(builder.build(), cv, null, null);

            return updateRow;
        }
        public int cleanFlag(Cursor cursor) {
            int updateRow = 0;
            long messageId = cursor.getLong(IDX_ID);
            Activity activity = getActivity();
            ContentResolver cr = activity.getContentResolver();

            Uri.Builder builder =  Uri.parse("content://mail/messages/addtrack").buildUpon();
            builder.appendEncodedPath(String.valueOf(messageId));
            ContentValues cv = new ContentValues();
            cv.put("_flags", 0);

            updateRow = cr.update(builder.build(), cv, null, null);

            return updateRow;
        }
        /**
         * Returns the raw column value; callers treat any positive value as set.
         */
        public int getRead(Cursor cursor) {
            return cursor.getInt( IDX_READ );
        }

        public int getFlag(Cursor cursor){
            return cursor.getInt(IDX_FLAG);
        }

        public boolean isDraft(Cursor cursor) {
            boolean isDraft = false;
            int isDraftIndex = cursor.getColumnIndexOrThrow("isDraft");
            if (cursor.getInt(isDraftIndex) == 1)
                isDraft = true;
            return isDraft;
        }

        /**
         * The ContentValues are empty because the read or unread choice is carried in the URI
         * path.
         */
        public int markUnread(Cursor cursor) {
            long messageId = cursor.getLong(IDX_ID);
            Activity activity = getActivity();
            ContentResolver cr = activity.getContentResolver();

            Uri uri = Uri.parse("content://mail/setMessageStatus/unread/" + messageId);
            ContentValues values = new ContentValues();
            return cr.update(uri, values, null, null);
        }

        public int markRead(Cursor cursor) {
            long messageId = cursor.getLong(IDX_ID);
            Activity activity = getActivity();
            ContentResolver cr = activity.getContentResolver();

            Uri uri = Uri.parse("content://mail/setMessageStatus/read/" + messageId);
            ContentValues values = new ContentValues();
            return cr.update(uri, values, null, null);
        }

        public Intent getReplyIntent(Cursor cursor) {
            Intent intent = null;
            long messageId = cursor.getLong(IDX_ID);

             intent = new Intent();
             intent.setAction(Intent.ACTION_MAIN);
             intent.setData(Uri.parse("content://mail/messages/" + messageId));
             intent.putExtra("cmd", "reply");
            return intent;
        }

        public Intent getReplyAllIntent(Cursor cursor){
            Intent intent = null;
            long messageId = cursor.getLong(IDX_ID);
            intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.setData(Uri.parse("content://mail/messages/" + messageId));
            intent.putExtra("cmd", "replyall");
            return intent;
        }

        public Intent getForwardIntent(Cursor cursor) {
            Intent intent = null;
            long messageId = cursor.getLong(IDX_ID);

             intent = new Intent();
             intent.setAction(Intent.ACTION_MAIN);
             intent.setData(Uri.parse("content://mail/messages/" + messageId));
             intent.putExtra("cmd", "forward");
            return intent;
        }

        /**
         * Returns the same column that bindView shows as the secondary text.
         */
        public String getProvider(Cursor cursor) {
            return cursor.getString(IDX_PROVIDER);
        }

        /**
         * Rebuilds the date indexer on the new cursor, then turns fast scroll off and on so the
         * list's fast scroller is recreated and reads the new sections.
         */
        public void updateIndexer(Cursor cursor){
            if (null != cursor){
                mIdxRecieveDate = cursor.getColumnIndexOrThrow("_date");
                mIndexer = new DateIndexer(mAppContext, cursor, mIdxRecieveDate, mAlphabet);
            }
            if(getListView()!=null){
                getListView().setFastScrollEnabled(false);
                getListView().setFastScrollEnabled(true);
            }
        }
        /**
         * The old cursor returned by swapCursor is closed in the background, and the indexer is
         * dropped, then rebuilt for a non-null cursor. Passing the current cursor again does
         * nothing, which is why the second call in onQueryComplete does not close it.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            Cursor oldCursor = getCursor();
            if (cursor != oldCursor) {
                oldCursor = swapCursor(cursor);
                mIndexer = null;
                if (cursor != null) {
                    updateIndexer(cursor);
                }
                if (oldCursor != null) {
                    closeCursorInBackground(oldCursor);
                }
            }
        }

        /**
         * With no indexer this returns an empty section array rather than null.
         */
        @Override
        public Object[] getSections() {
            return (mIndexer != null) ? mIndexer.getSections() : new Object[0];
        }

        /**
         * Builds the indexer lazily if changeCursor has not done so yet, and returns 0 when there
         * is no cursor at all.
         */
        @Override
        public int getPositionForSection(int section) {
            // Cache this mIndexer locally instead of get it from caller every time.
            if (mIndexer == null) {
                Cursor cursor = getCursor();
                if (cursor == null) return 0;
                mIdxRecieveDate = cursor.getColumnIndexOrThrow("_date");
                mIndexer = new DateIndexer(mAppContext, cursor, mIdxRecieveDate, mAlphabet);
            }
            return mIndexer.getPositionForSection(section);
        }

        /**
         * Every position reports section 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        /**
         * The tag set here is what bindView casts back to MailListItemCache.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Build the list item and cache its child views.
            HtcListItemBuilder listItemBuilder = generateHtcListItemBuilder(context, cursor, parent);

            MailListItemCache cache = new MailListItemCache();
            initListItemCache(listItemBuilder, cache);

            listItemBuilder.setTag(cache);

            return listItemBuilder;
        }

        /**
         * Every row uses the same item type, whatever the cursor holds.
         */
        private HtcListItemBuilder generateHtcListItemBuilder(Context context, Cursor cursor, ViewGroup parent) {
            return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_7BADGES_1STAMP);
        }

        protected void initListItemCache(HtcListItemBuilder listItemBuilder,
                MailListItemCache listItemCache) {
            listItemCache.mHtcListItemBuilder = listItemBuilder;
            listItemCache.mListItem7BadgesStamp = listItemBuilder.get7BadgesAndStamp();
            listItemCache.mListItem2LineText = listItemBuilder.get2LineText();
        }

        /**
         * Fills one row from the cursor. The primary text comes from the subject column, with the
         * subject type in front when present, and the secondary text from the provider column. The
         * row also gets a date stamp, an unread color bar and six badge slots.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            MailListItemCache cache = (MailListItemCache) view.getTag();

            String from = cursor.getString(IDX_SUBJECT);
            String fromEmail =  cursor.getString(IDX_PROVIDER);
            long date = cursor.getLong(IDX_DATE);
            int isRead = cursor.getInt(IDX_READ);
            String subjtype = cursor.getString(IDX_SUBJECT_TYPE);
            int incAttachment = cursor.getInt(IDX_INCLUDE_ATTACHMENT);
            int priority = cursor.getInt(IDX_IMPORTANCE);
            int meetingFlag = cursor.getInt(IDX_MESSAGE_CLASS);
            int mailact = cursor.getInt(IDX_MAIL_ACT);

            // set sub detailed text.
            if(!TextUtils.isEmpty(subjtype)) {
                // The two parts are joined with no separator; subject type 'Re: ' and subject
                // 'Lunch' give 'Re: Lunch'.
                cache.mListItem2LineText.setPrimaryText(subjtype + from);
            } else {
                cache.mListItem2LineText.setPrimaryText(from);
            }

            //set color bar visibility
            if(isRead > 0){
                // Read rows hide the bar, and unread rows show it in the category theme color.
                cache.mHtcListItemBuilder.setColorBarEnabled( false );
            } else {
                cache.mHtcListItemBuilder.setColorBarEnabled( true );
                int skinBarColor = ResourcesUtils.getThemeColor(getActivity() , ResourcesUtils.peopleThemeInfo.getCategoryThemeColor());
                cache.mHtcListItemBuilder.setColorBarStyle(skinBarColor, false, false);
            }

            //set stamp date text
            String date_str = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(mAppContext, date, true);
            // The stamp is replaced only when formatting returns text, so a null result leaves
            // whatever this recycled view showed before.
            if(date_str!=null)cache.mListItem7BadgesStamp.setTextStamp(com.htc.contacts.util.ResourcesUtils.getIfInAllCapsLocale(mAppContext, date_str));
            cache.mListItem2LineText.setSecondaryText(fromEmail);
            // Slots 0 and 1 exclude each other: mail action 1 lights slot 0, 2 lights slot 1, and
            // any other value clears both. Every slot is set on each bind, so recycled views keep
            // no stale badges.
            switch (mailact){
            case 1:
                cache.mListItem7BadgesStamp.setBadgeState(0, true);cache.mListItem7BadgesStamp.setBadgeState(1, false);
                break;
            case 2:
                cache.mListItem7BadgesStamp.setBadgeState(0, false);cache.mListItem7BadgesStamp.setBadgeState(1, true);
                break;
            default:
                cache.mListItem7BadgesStamp.setBadgeState(0, false);cache.mListItem7BadgesStamp.setBadgeState(1, false);
                break;
            }
            // Slot 2 follows the message class column: any nonzero value lights it.
            if (meetingFlag == 0)
                cache.mListItem7BadgesStamp.setBadgeState(2, false);
            else
                cache.mListItem7BadgesStamp.setBadgeState(2, true);

            // Importance 0 lights slot 3, importance 2 lights slot 4, and any other value clears
            // both.
            switch (priority){
            case 0:
                cache.mListItem7BadgesStamp.setBadgeState(4, false);cache.mListItem7BadgesStamp.setBadgeState(3, true);
                break;
            case 2:
                cache.mListItem7BadgesStamp.setBadgeState(4, true);cache.mListItem7BadgesStamp.setBadgeState(3, false);
                break;
            default:
                cache.mListItem7BadgesStamp.setBadgeState(4, false);cache.mListItem7BadgesStamp.setBadgeState(3, false);
                break;
            }

            // Slot 5 follows the attachment column: any nonzero value lights it.
            if (incAttachment == 0)
                cache.mListItem7BadgesStamp.setBadgeState(5, false);
            else
                cache.mListItem7BadgesStamp.setBadgeState(5, true);
        }

        /**
         * Returns the recycled view unchanged.
         */
        @Override
        public View getInsertView(View convertView, ViewGroup parent) {
            return convertView;
        }

        /**
         * Add wins over send if both flags were set.
         */
        @Override
        public void onInsertViewClick(View v) {
            if (mShowAddEmail) {
                doAddEmail();
            } else if (mShowSendEmail) {
                doSendEmail();
            }
        }

        /**
         * Long clicks and touches on the insert row are reported as handled.
         */
        @Override
        public boolean onInsertViewLongClick(View v) {
            return true;
        }

        @Override
        public boolean onInsertViewTouch(View v, MotionEvent mv) {
            return true;
        }
    }

    /**
     * Holds the fragment only weakly, so a pending query does not keep a destroyed fragment alive.
     */
    protected static class QueryHandler extends AsyncQueryHandler {
        protected final WeakReference<ContactDetailMailFragment> mFragment;

        public QueryHandler(ContactDetailMailFragment parent) {
            super(parent.getActivity().getContentResolver());
            mFragment = new WeakReference<ContactDetailMailFragment>(parent);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ContactDetailMailFragment parent = mFragment.get();
            // A live fragment takes ownership of the cursor through the adapter; otherwise the
            // cursor is closed here, because nothing else will close it.
            if (parent != null && !parent.isDetached()) {
                if (cursor != null) {
                    Log.i("d", "queryComplete: " + cursor.getCount());
                    parent.setAdapter(cursor);
                    parent.getMailListAdapter().changeCursor(cursor);
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when there is no contact info; otherwise an ACTION_EDIT intent on the contacts
     * provider URI for the contact's id.
     */
    protected Intent getEditIntent() {
        Intent intent = null;
        HtcContactInfo ci = getContactInfo();
        if (ci != null) {
            long contactId = ci.id;
            Uri uriD = Uri.parse(ContactsContract.AUTHORITY_URI + "/contacts/" + contactId);
            intent = new Intent(Intent.ACTION_EDIT, uriD);
        }
        return intent;
    }


    /**
     * Does nothing without contact info. It passes the SIM flags, the contact URI and whether
     * mContactType equals 7 to the shared helper, which hands the built dialog to
     * DeleteDialogCreateCompelete.
     */
    private void getDeleteConfirmDialog() {
        HtcContactInfo ci = getContactInfo();
        if (ci != null) {
            ContactsUtils.getDeleteConfirmDialog(getActivity(),getActivity().getContentResolver(), ci.isSimType(),
                    ci.isSecondSimType(), getContactUri(), ci.mContactType == 7, this, new DeleteDialogCreateCompelete(this), this);
        }
    }

    /**
     * Shows the built dialog and, if the fragment is still reachable, hands it to manageDialog;
     * the weak reference lets the helper finish even after the fragment is gone.
     */
    private static class DeleteDialogCreateCompelete implements ContactsUtils.CreateDeleteDialogCompelete {
        WeakReference<ContactDetailMailFragment> mTarget;
        public DeleteDialogCreateCompelete(ContactDetailMailFragment target) {
            mTarget = new WeakReference<ContactDetailMailFragment>(target);
        }

        @Override
        public void dialogCreateComplete(HtcAlertDialog.Builder dialogBuilder) {
            if (dialogBuilder != null) {
                Dialog d = dialogBuilder.show();
                if(mTarget != null) {
                    ContactDetailMailFragment target = mTarget.get();
                    if (target != null) {
                        target.manageDialog(d);
                    }
                }
            }
        }
    }

    @Override
    public void afterDelete(int deleteCount) {
    }

    @Override
    public void beforeDelete() {
        HtcContactInfo htcContactInfo = getContactInfo();
    }

    /**
     * Created in onActivityCreated before the observer is registered, because MailContentObserver
     * removes and posts this runnable.
     */
    private Runnable mrRefreshMail;

    /**
     * Turns mail provider changes into refreshes, holding the fragment weakly. In the foreground
     * it debounces: each change removes any pending refresh and posts a new one nDelayRefreshMail
     * ms later, so changes at 0, 30 and 60 ms give one rebuild at about 160 ms. In the background
     * it only marks mail dirty for onResume.
     */
    private static class MailContentObserver extends ContentObserver {
        WeakReference<ContactDetailMailFragment> FragmentRef;
        Handler selfHandler;

        public MailContentObserver(ContactDetailMailFragment f, Handler handler) {
            super(handler);
            FragmentRef = new WeakReference<ContactDetailMailFragment>(f);
            selfHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            ContactDetailMailFragment f = FragmentRef.get();
            if (f != null && !f.isDetached()) {
                if (f.mIsForegroundActivity){
                    Log.i(TAG, "MailObserver - People."+TAG+" detects onChange and triggers refresh immediately");
                    selfHandler.removeCallbacks(f.mrRefreshMail);
                    selfHandler.postDelayed(f.mrRefreshMail, nDelayRefreshMail);
                }else{
                    Log.i(TAG, "MailObserver - People."+TAG+" detects onChange and queue the refresh till the next content display");
                    f.mIsMailDirty = true;
                }
            }
        }
    }

}
