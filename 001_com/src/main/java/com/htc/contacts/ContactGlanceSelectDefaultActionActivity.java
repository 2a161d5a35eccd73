/*
 * Shows a contact's call, message and email actions, plus optional contact-card entries, and
 * records the one the user picks. onResume reads the intent extras and starts
 * QueryContactActionTask. That task resolves the lookup URI to a contact URI off the main thread
 * and queries the contact's Email and Phone data rows with DATA_PROJECT. It passes the cursor to
 * assignCursor and then buildEntries, which fills mSections and installs the adapter. A click in
 * shortcut or pick mode returns the entry's intent at once; otherwise the choice is encoded in
 * msDefaultActionInfo and addToGlanceTask writes it to the provider before afterAddToGlance
 * returns RESULT_OK. A loading dialog appears only if the query is still running 300 ms after it
 * starts.
 */
package com.htc.contacts;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.QuickContact;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment.ViewAdapter;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment.ViewEntry;
import com.htc.contacts.group.GroupEntity;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DefaultActionUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.NameUtility;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcListviewUtil;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.IDividerController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContactGlanceSelectDefaultActionActivity extends BaseListActivity
{
    /**
     * Gates the verbose Log.d and Log.v calls throughout the class.
     */
    private final static boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private final static String TAG = "ContactGlanceSelectDefaultActionActivity";


    /**
     * Positions of columns in DATA_PROJECT; each value must match the index of its column there.
     * DATA_INDEX reads DATA1 (the number or address), TYPE_INDEX reads DATA2, LABEL_INDEX reads
     * DATA3 and ACCOUNT_TYPE_INDEX reads the joined raw-contact account type.
     */
    private final static int DATA_ID_INDEX = 0;
    private final static int MIMETYPE_INDEX = 1;
    private final static int CONTACT_ID_INDEX = 2;
    private final static int RAW_CONTACT_ID_INDEX = 3;
    private final static int LOOKUP_KEY_INDEX = 4;
    private final static int PHOTO_ID_INDEX = 5;
    private final static int DATA_INDEX = 6;
    private final static int TYPE_INDEX = 7;
    private final static int LABEL_INDEX = 8;
    private final static int DATA4_INDEX = 9;
    private final static int PHOTO_DATA_INDEX = 10;
    private final static int ACCOUNT_NAME_INDEX = 11;
    private final static int ACCOUNT_TYPE_INDEX = 12;
    private final static int IS_PRIMARY_INDEX = 14;
    private final static int IS_SUPER_PRIMARY_INDEX = 14;

    /**
     * Projection used for the contact's data rows by both QueryContactActionTask and startQuery.
     * The RawContacts account columns are available because the contact data directory joins
     * raw-contact fields onto each row.
     */
    private final static String[] DATA_PROJECT = new String[] {Data._ID, Data.MIMETYPE,
            Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.LOOKUP_KEY,
            Data.PHOTO_ID, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4,
            Data.DATA15, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE, Data.IS_PRIMARY,
            Data.IS_SUPER_PRIMARY,};

    /**
     * Tags written into ViewEntry.kind by the entry builders so onListItemClick can tell a call
     * entry, a message entry and an email entry apart; only their being distinct matters in this
     * class.
     */
    private final static int KIND_DIAL = 3841;
    private final static int KIND_SEND_MSG = 3842;
    private final static int KIND_EMAIL = 3843;


    /**
     * Prefixes that start the default-action string; onListItemClick picks one from the entry kind
     * and, for calls, from the phone type.
     */
    private final static String ACTION_TYPE_PHONE_MOBILE = "PhoneMobile";
    private final static String ACTION_TYPE_SMS = "SMS";
    private final static String ACTION_TYPE_MAIL = "Mail";
    private final static String ACTION_TYPE_EXCHANGE_PHONE_RADIO = "ExchangePhoneRadio";
    private final static String ACTION_TYPE_EXCHANGE_CAR = "ExchangePhoneCar";
    private final static String ACTION_TYPE_PHONE_HOME = "PhoneHome";
    private final static String ACTION_TYPE_PHONE_WORK = "PhoneWork";
    private final static String ACTION_TYPE_PHONE_PAGER = "PhonePager";
    private final static String ACTION_TYPE_PHONE_ASSISTANT = "PhoneAssistant";

    /**
     * Rebuilt from scratch by each buildEntries call; list positions map directly onto indexes of
     * this list, which onListItemClick relies on.
     */
    private ArrayList<ViewEntry> mSections;
    /**
     * The data-row cursor currently backing the entries; owned by this activity, replaced only
     * through assignCursor and closed in onDestroy.
     */
    private Cursor mCursor;
    private ViewAdapter mAdapter;
    private String mDisplayName;
    /**
     * Contact URI produced by QueryContactActionTask from the lookup URI; addToGlance writes
     * default_action to it and parses the contact id from it.
     */
    private Uri mUri;
    private QueryHandler mQueryHandler;
    /**
     * Intent action from the "ShortcutAction" extra; buildEntries uses it to decide which groups
     * of entries are built.
     */
    private String mShortcutAction;

    /**
     * Parsed from mUri in QueryContactActionTask; sent back in the result and used for the group
     * update and the favourite broadcast.
     */
    private long mlPersonID; // contact_id
    /**
     * Built by onListItemClick and then read by addToGlance (background thread) and
     * setResultOKwithData.
     */
    private String msDefaultActionInfo = null;
    private boolean mbForShortcut;
    private boolean mbForPickData;
    /**
     * True unless the activity runs in pick mode. When true and not in shortcut mode, list
     * position 0 is the contact-card entry from buildViewEntry, and clicking it stores the contact
     * URI instead of an action string.
     */
    private boolean mbEnableContactCardOption = false;
    private Bundle mExtras;
    private Uri mLookupUri;

    // Add to group
    private String mstrGroupName;
    /**
     * False only when the intent carries "not_member" = true; together with mstrGroupName it
     * decides whether addToGlance adds the contact to that group.
     */
    public boolean mIsMember;

    protected HtcListView mlist;

    private int mnType;
    HtcProgressDialog mProgressDialog = null;

    /**
     * Weak handle to the loading dialog shown by showLoadingDialog; set through
     * queryContactActionProgress and cleared by dismissqueryContactActionProgress.
     */
    private WeakReference<HtcProgressDialog> queryContactActionProgress;

    /**
     * Data column used by resetIsDefaultAction as a 0/1 flag marking which data row is the
     * contact's default action.
     */
    public static String IS_DEFAULT_ACTION = "data12";
    /**
     * Data id of the clicked call, message or email row. It stays -1 until such a row is clicked,
     * and -1 makes resetIsDefaultAction clear every flag without setting a new one.
     */
    private long mUpdateDefaultActionDataId = -1;
    /**
     * Data ids of the phone and email rows collected by buildAllPhoneEntries and
     * buildContactEntriesFor; resetIsDefaultAction clears the flag on exactly these rows.
     */
    private ArrayList<Long> mActionDataIdList = new ArrayList<Long>();
    /**
     * Starts true, is set false in QueryContactActionTask.onPreExecute and true again in its
     * onPostExecute; the delayed runnable in showLoadingDialog shows a dialog only while it is
     * false.
     */
    private boolean queryContactActionTaskDone = true;

    /**
     * Sets up the action bar, layout and a single Cancel footer button. Loading is deferred to
     * onResume so that every resume re-reads the intent and refreshes the list.
     */
    @Override
    public void onCreate(final Bundle icicle)
    {
        super.onCreate(icicle);

        setGenericActionBar(R.string.SelectDefaultAction, true);
        setContentView(R.layout.specific_generic_overlap_listview_footer_layout);
        mlist = (HtcListView) findViewById(R.id.listview);
        HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
        // Builds a footer holding one cancel button, which getButton1View then returns.
        buttonLayout.rebuildButtons("cancel");
        HtcFooterButton buttonCancel = buttonLayout.getButton1View();
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns RESULT_CANCELED with no data, so the caller gets no personID or
                // default action.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Serves only startQuery; the normal loading path in onResume uses QueryContactActionTask.
        mQueryHandler = new QueryHandler(this);
    }

    /**
     * Hides mEmptyView whenever the content view changes, including the setContentView call in
     * onCreate, so no empty-list view is shown from here.
     */
    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        if (mEmptyView != null)
            mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Each resume re-reads every extra and runs a new QueryContactActionTask, so returning to the
     * activity rebuilds the list from fresh provider data.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            mnType = intent.getIntExtra("type", -1);
            mbForShortcut = intent.getBooleanExtra("for_shortcut", false);
            mbForPickData = intent.getBooleanExtra("for_pick_only", false);
            mDisplayName = intent.getStringExtra("display_name");
            mShortcutAction = intent.getStringExtra("ShortcutAction");
            mExtras = intent.getExtras();
            // The intent data is the lookup URI; it goes to the task for resolution, and a copy is
            // kept in mLookupUri for the quick-contact entry.
            Uri lookupUri = intent.getData();
            mLookupUri = intent.getData();
            mbEnableContactCardOption = true;
            if (mbForPickData) {
                mbEnableContactCardOption = false;
            }

            mstrGroupName = intent.getStringExtra("default_action_for_group");
            // Absence of the extra means the contact counts as a member, so no group update
            // happens by default.
            mIsMember = !intent.getBooleanExtra("not_member", false);
            QueryContactActionTask qua = new QueryContactActionTask(this);
            qua.execute(lookupUri);
        } else {
            Log.w(TAG, "onResume no intent with mlPersonID");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }


    /**
     * Handles three paths: shortcut mode and pick mode return the entry's intent to the caller,
     * while normal mode encodes the choice and saves it through addToGlanceTask.
     */
    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id)
    {
        // Maps the list position to its mSections entry; a null entry or an entry with no intent
        // is ignored.
        ViewEntry ve = ViewAdapter.getEntry(mSections, position);
        if (ve == null)
            return;
        final Intent intent = ve.intent;
        if (intent == null) {
            return;
        }
        // Shortcut mode shortens display_name to the given name through getShortCutDisplayTitle
        // and returns a copy of the entry intent carrying every original extra.
        if (mbForShortcut) { // For create short cut
            if (null != mExtras) {
                String displayTile = mExtras.getString("display_name");
                if (!TextUtils.isEmpty(displayTile)) {
                    String showTitle = getShortCutDisplayTitle(displayTile);
                    if (!TextUtils.isEmpty(showTitle)) {
                        mExtras.putString("display_name", showTitle);
                    }
                }
            }

            Intent retIntent = new Intent(intent);
            retIntent.putExtras(mExtras);
            setResult(RESULT_OK, retIntent);
            finish();
            return;
        }

        // In pick mode, phone entries carry their data-row URI as intent data (set in
        // buildAllPhoneEntries), so the caller gets that row back along with the original extras.
        if (mbForPickData) {
            Intent retIntent = new Intent(intent);
            retIntent.putExtras(mExtras);
            setResult(RESULT_OK, retIntent);
            finish();
            return;
        }

        // Every position except 0 is treated as an action when the contact-card entry is enabled;
        // when it is disabled, every position is an action.
        if (!mbEnableContactCardOption || position != 0) {
            if (DEBUG)
                Log.d(TAG, "onListItemClick intent.getAction() " + intent.getAction());

            if (DEBUG)
                Log.d(TAG, "onListItemClick entry.uri " + ve.uri);

            StringBuilder sbDefaultActionInfo = new StringBuilder();
            int kind = ve.kind;
            int type;
            switch (kind) {
                case KIND_DIAL:
                    type = ve.type;
                    // Several phone types share one prefix: home fax joins home, the work types
                    // join work, and other joins assistant. Any type not listed, such as a custom
                    // type, falls back to PhoneMobile.
                    switch (type) {
                        case Phone.TYPE_HOME:
                        case Phone.TYPE_FAX_HOME:
                            sbDefaultActionInfo.append(ACTION_TYPE_PHONE_HOME);
                            break;
                        case Phone.TYPE_MOBILE:
                            sbDefaultActionInfo.append(ACTION_TYPE_PHONE_MOBILE);
                            break;
                        case Phone.TYPE_WORK:
                        case Phone.TYPE_FAX_WORK:
                        case Phone.TYPE_WORK_MOBILE:
                        case Phone.TYPE_WORK_PAGER:
                            sbDefaultActionInfo.append(ACTION_TYPE_PHONE_WORK);
                            break;
                        case Phone.TYPE_PAGER:
                            sbDefaultActionInfo.append(ACTION_TYPE_PHONE_PAGER);
                            break;
                        case Phone.TYPE_OTHER:
                        case Phone.TYPE_ASSISTANT:
                            sbDefaultActionInfo.append(ACTION_TYPE_PHONE_ASSISTANT);
                            break;
                        case Phone.TYPE_CAR:
                            sbDefaultActionInfo.append(ACTION_TYPE_EXCHANGE_CAR);
                            break;
                        case Phone.TYPE_RADIO:
                            sbDefaultActionInfo.append(ACTION_TYPE_EXCHANGE_PHONE_RADIO);
                            break;
                        default:
                            sbDefaultActionInfo.append(ACTION_TYPE_PHONE_MOBILE);
                            break;
                    }
                    break;
                case KIND_SEND_MSG:
                    sbDefaultActionInfo.append(ACTION_TYPE_SMS);
                    break;
                case KIND_EMAIL:
                    sbDefaultActionInfo.append(ACTION_TYPE_MAIL);
                    break;
                // An entry with no recognised kind leaves the prefix empty, and the string then
                // starts with "|" if a URI branch below matches.
                default:
                    break;
            }
            // Call entries are recognised by their intent action rather than by kind; both the
            // public and the privileged call actions qualify.
            if (Intent.ACTION_CALL.equals(intent.getAction())
                    || "android.intent.action.CALL_PRIVILEGED".equals(intent.getAction()))
            {
                if (ve != null && ve.uri != null) {
                    sbDefaultActionInfo.append("|"
                            + intent.getAction() + "|"
                            + ve.uri.toString());
                    // parseId reads the last path segment of the data URI, which is the row that
                    // resetIsDefaultAction will flag.
                    long dataId = ContentUris.parseId(ve.uri);
                    mUpdateDefaultActionDataId = dataId;
                }
            } else if (KIND_SEND_MSG == ve.kind)
            {
                if (ve != null && ve.uri != null) {
                    sbDefaultActionInfo.append("|"
                            + intent.getAction() + "|sms:"
                            + ve.uri.toString());
                    long dataId = ContentUris.parseId(ve.uri);
                    mUpdateDefaultActionDataId = dataId;
                }
            } else if (KIND_EMAIL == ve.kind)
            {
                if (ve != null && ve.uri != null) {
                    sbDefaultActionInfo.append("|"
                            + intent.getAction() + "|mailto:"
                            + ve.uri.toString());
                    long dataId = ContentUris.parseId(ve.uri);
                    mUpdateDefaultActionDataId = dataId;
                }
            }

            if (DEBUG)
                Log.d(TAG, "onListItemClick sbDefaultActionInfo "
                        + sbDefaultActionInfo.toString());
            msDefaultActionInfo = sbDefaultActionInfo.toString();
        } else {
            Uri tempUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, mlPersonID);
            msDefaultActionInfo = tempUri.toString();
        }

        // Go to task
        addToGlanceTask task = new addToGlanceTask(this);
        // Runs addToGlance off the main thread; its onPostExecute calls afterAddToGlance to return
        // the result and finish.
        task.execute();

    }

    /**
     * Runs on the addToGlanceTask background thread. It writes msDefaultActionInfo to the contact,
     * resets the per-row default flags, stores the action through DefaultActionUtils and
     * broadcasts the change. Every exception is logged and swallowed, so afterAddToGlance still
     * returns RESULT_OK.
     */
    void addToGlance()
    {
        try
        {
            // Fixed group name compared with mstrGroupName; a match selects the branch that also
            // stars the contact.
            String myFavlabel = "Favorite_8656150684447252476_6727701920173350445";
            if (!TextUtils.isEmpty(mstrGroupName) &&
                    mstrGroupName.equals(myFavlabel)) {
                ContentValues values = new ContentValues(1);
                values.put(Contacts.STARRED, 1);
                values.put("default_action", msDefaultActionInfo);
                // mUri is always set here, because a click needs built entries and buildEntries
                // only runs after QueryContactActionTask has assigned mUri.
                final long contactFixedId = ContentUris.parseId(mUri);
                String contactsWhereClause = Contacts._ID + " = " + contactFixedId;
                // Writes STARRED = 1 and default_action in one update through the favourite URI,
                // selecting the contact by its _ID.
                Uri updateFavoriteUri = HtcContactsContract.Contacts.UPDATE_FAVORITE_URI;
                final ContentResolver resolver = getContentResolver();
                resolver.update(updateFavoriteUri, values, contactsWhereClause, null);
                // reset new defaultAction
                resetIsDefaultAction(getContentResolver(), mActionDataIdList,
                        mUpdateDefaultActionDataId);
            } else {
                ContentValues values = new ContentValues(1);
                // set new defaultAction to data table
                values.put("default_action", msDefaultActionInfo);
                // Outside the favourite branch, only default_action is written, directly to the
                // contact URI and without a selection.
                getContentResolver().update(mUri, values, null, null);
                // reset new defaultAction.
                resetIsDefaultAction(getContentResolver(), mActionDataIdList,
                        mUpdateDefaultActionDataId);

                // Adds the contact to the named group only when it is not already a member and the
                // group is not "Frequent Contacts". The removal list is empty, and mstrGroupName
                // is passed for both name arguments.
                if (!mIsMember && !TextUtils.isEmpty(mstrGroupName)) {
                    if (!mstrGroupName.equals("Frequent Contacts")) {
                        ArrayList<Long> del = new ArrayList<Long>();
                        ArrayList<Long> add = new ArrayList<Long>();

                        add.add(Long.valueOf(mlPersonID));
                        GroupEntity.updateGroup(mAppContext, add,
                            del, mstrGroupName, mstrGroupName);
                    }
                }
            }

            // Besides the provider columns, the action string is also stored through
            // DefaultActionUtils under the contact id.
            long contactFixedId = ContentUris.parseId(mUri);
            Log.d("DefaultActionUtils","WRITE DEFAULT ACTION:" +
                    msDefaultActionInfo + ": " + contactFixedId);
            DefaultActionUtils.setDafaultAction(this,
                    msDefaultActionInfo, contactFixedId);
            informFavoriteChange();
        } catch (Exception ex)
        {
            Log.e(TAG, ex.toString(), ex);
        }
    }

    /**
     * Runs on the main thread after the background save, whether that save succeeded or not.
     */
    void afterAddToGlance()
    {
        setResultOKwithData();
        this.finish();
    }

    /**
     * Broadcasts the favourite change with the group name and contact id, then calls
     * ContactsUtils.triggerExchangeSyc.
     */
    private void informFavoriteChange()
    {
        ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, mstrGroupName, mlPersonID);
        ContactsUtils.triggerExchangeSyc(this);
    }

    /**
     * Contact-card entry whose ACTION_VIEW intent has no data. In normal mode the intent only has
     * to be non-null so the click reaches the contact-URI branch; in shortcut mode it is returned
     * with the caller's extras.
     */
    private void buildViewEntry()
    {
        ViewEntry entry = new ViewEntry();
        entry.text1 = getString(R.string.va_view_contact);
        entry.text2 = mDisplayName;
        entry.leftIconId = ResourcesUtils.ButtonIcon.getContactCardIcon();
        entry.intent = new Intent(Intent.ACTION_VIEW);
        entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
        mSections.add(entry);
    }

    /**
     * Added only in shortcut mode, as the last entry. Its intent targets the lookup URI, starts in
     * a new task with the listed flags and excludes no mimetypes.
     */
    private void buildQuickContact()
    {
        ViewEntry entry = new ViewEntry();
        entry.text1 = getString(R.string.menu_quickContact);
        entry.text2 = mDisplayName;
        entry.leftIconId = ResourcesUtils.ButtonIcon.getContactCardIcon();
        entry.intent = new Intent(QuickContact.ACTION_QUICK_CONTACT);
        entry.intent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        entry.intent.setData(mLookupUri);
        entry.intent.putExtra(QuickContact.EXTRA_EXCLUDE_MIMES, (String[]) null);
        entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
        mSections.add(entry);
    }


    /**
     * Walks every cursor row and turns each Phone row with a non-empty number into a call entry.
     * The entries are deduplicated before they are appended to mSections.
     */
    private void buildAllPhoneEntries()
    {
        ArrayList<ViewEntry> phoneEntries = new ArrayList<ViewEntry>();
        if (mCursor != null)
        {
            if (mCursor.moveToFirst())
            {
                do
                {
                    String mime = mCursor.getString(MIMETYPE_INDEX);
                    if (DEBUG)
                        Log.v(TAG, "buildAllPhoneEntries: " + mime);
                    if (mime.equals(Phone.CONTENT_ITEM_TYPE))
                    {
                        String phoneNumber = mCursor.getString(DATA_INDEX);
                        if (!TextUtils.isEmpty(phoneNumber))
                        {
                            long dataid = mCursor.getLong(DATA_ID_INDEX);
                            // The id is recorded before newPhoneEntry can return null or
                            // deduplication can drop the entry, so the flag reset still covers
                            // that row.
                            mActionDataIdList.add(dataid);
                            Uri contactActionUri = ContentUris.withAppendedId(Data.CONTENT_URI,
                                    dataid);
                            if (DEBUG)
                                Log.d(TAG, "buildAllPhoneEntries uri: " + contactActionUri);

                            int typeIndex = mCursor.getInt(TYPE_INDEX);
                            String label = mCursor.getString(LABEL_INDEX);

                            StringBuilder actionDisplayInfo = new StringBuilder();
                            // The visible label is the "call" string, a space and the
                            // account-specific type label, for example "Call Mobile".
                            actionDisplayInfo.append(getString(R.string.va_call) + " ");
                            String accountType = mCursor.getString(ACCOUNT_TYPE_INDEX);
                            String displayLabel = ContactsUtils.getDisplayTypeLabel(this,
                                    accountType, mime, typeIndex, label);
                            if (!TextUtils.isEmpty(displayLabel))
                                actionDisplayInfo.append(displayLabel);
                            // Always passed as false, so no call entry is built as super-primary
                            // here.
                            boolean isSuperPrimary = false;
                            ViewEntry entry = HtcViewContactBaseFragment.newPhoneEntry(this,
                                    actionDisplayInfo.toString(), phoneNumber,
                                    dataid, contactActionUri, typeIndex, isSuperPrimary);
                            if (entry != null) {
                                entry.kind = KIND_DIAL;
                                entry.type = typeIndex;
                                entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
                                // Shortcut mode uses the direct-dial shortcut action; other modes
                                // use the privileged call action, which onListItemClick also
                                // accepts as a call.
                                if (mbForShortcut)
                                    entry.intent.setAction(DefaultActionUtils
                                            .getDirectDialShortCutIntentAction());
                                else
                                    entry.intent.setAction("android.intent.action.CALL_PRIVILEGED");
                                // Pick mode returns the data-row URI; otherwise the intent dials a
                                // tel: URI, for example tel:5551234 for the number 5551234.
                                if (mbForPickData)
                                    entry.intent.setData(contactActionUri);
                                else
                                    entry.intent.setData(Uri.fromParts("tel", phoneNumber, null));
                                phoneEntries.add(entry);
                            }
                        }
                    }
                } while (mCursor.moveToNext());
            }
        }

        // Duplicates are removed before anything is added, and left-icon visibility is then set
        // across the surviving group of entries.
        HtcViewContactBaseFragment.DeDuplicatePhoneEntries(phoneEntries);
        if (phoneEntries != null && !phoneEntries.isEmpty())
        {
            for (ViewEntry entry : phoneEntries)
            {
                mSections.add(entry);
            }
            HtcViewContactBaseFragment.setupEntryLeftIconVisibility(phoneEntries);
        }
    }

    /**
     * Builds one message entry per Phone row with a non-empty number, constructing each ViewEntry
     * directly. Its data ids are not added to mActionDataIdList.
     */
    private void buildSendMessage()
    {
        ArrayList<ViewEntry> phoneEntries = new ArrayList<ViewEntry>();
        if (mCursor != null)
        {
            if (mCursor.moveToFirst())
            {
                do
                {
                    String mime = mCursor
                            .getString(MIMETYPE_INDEX);
                    if (mime.equals(Phone.CONTENT_ITEM_TYPE))
                    {
                        String phoneNumber = mCursor
                                .getString(DATA_INDEX);
                        if (!TextUtils.isEmpty(phoneNumber))
                        {
                            ViewEntry entry = new ViewEntry();
                            long dataid = mCursor.getLong(DATA_ID_INDEX);
                            entry.id = dataid;
                            Uri contactActionUri = ContentUris.withAppendedId(
                                    Data.CONTENT_URI, dataid);
                            if (DEBUG)
                                Log.d(TAG, "buildSendMessage uri " + contactActionUri);
                            // entry.uri holds the data-row URI, which onListItemClick parses for
                            // the data id and embeds after "sms:".
                            entry.uri = contactActionUri;
                            entry.leftIconId = ResourcesUtils.ActionIcon.getActionSMSIcon();
                            entry.text1 = getString(R.string.va_new_message);
                            entry.text2 = phoneNumber;
                            entry.kind = KIND_SEND_MSG;
                            entry.intent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("sms", phoneNumber, null));
                            // Extra "type_message" = true travels with the SENDTO intent to the
                            // messaging target.
                            entry.intent.putExtra("type_message", true);
                            entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
                            if (entry != null)
                                phoneEntries.add(entry);
                        }
                    }
                } while (mCursor.moveToNext());
            }
        }

        HtcViewContactBaseFragment.DeDuplicatePhoneEntries(phoneEntries);
        if (phoneEntries != null && !phoneEntries.isEmpty())
        {
            for (ViewEntry entry : phoneEntries)
            {
                mSections.add(entry);
            }
            HtcViewContactBaseFragment.setupEntryLeftIconVisibility(phoneEntries);
        }
    }

    /**
     * Builds one send-mail entry per Email row and records every email data id for the flag reset.
     */
    private void buildContactEntriesFor()
    {
        ArrayList<ViewEntry> emailEntries = new ArrayList<ViewEntry>();
        if (mCursor != null)
        {
            if (mCursor.moveToFirst())
            {
                do
                {
                    String mime = mCursor
                            .getString(MIMETYPE_INDEX);

                    if (mime.equals(Email.CONTENT_ITEM_TYPE))
                    {
                        long dataid = mCursor.getLong(DATA_ID_INDEX);
                        mActionDataIdList.add(dataid);
                        String data = mCursor.getString(DATA_INDEX);
                        // The type is read as text and parsed; a null or non-numeric value makes
                        // parseInt throw, the exception is caught, and type stays 0.
                        String typeString = mCursor.getString(TYPE_INDEX);
                        int type = 0;
                        try {
                            type = Integer.parseInt(typeString);
                        } catch (Exception ex) {
                        }

                        // Receives the contact URI, the data id, the email icon and the "send
                        // mail" label along with the address and type.
                        ViewEntry entry = HtcViewContactBaseFragment.newEmailEntry(this, mUri,
                                dataid, ResourcesUtils.ActionIcon.getActionEmailIcon(),
                                getString(R.string.va_send_mail), data, type);
                        if (entry != null) {
                            entry.kind = KIND_EMAIL;
                            entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
                            emailEntries.add(entry);
                        }
                    }
                } while (mCursor.moveToNext());
            }
        }
        // Email entries use DeDuplicateEntries rather than the phone-specific variant.
        HtcViewContactBaseFragment.DeDuplicateEntries(emailEntries);
        if (emailEntries != null && !emailEntries.isEmpty())
        {
            for (ViewEntry entry : emailEntries)
            {
                mSections.add(entry);
            }
            HtcViewContactBaseFragment.setupEntryLeftIconVisibility(emailEntries);
        }
    }

    /**
     * Closes the held cursor off the main thread and dismisses any loading dialog that is still
     * showing.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mCursor != null && !mCursor.isClosed()) {
            closeCursorInBackground(mCursor);
            mCursor = null;
        }
        dismissqueryContactActionProgress();
    }

    /**
     * Swaps in the new cursor first and only then closes the old one in the background, so mCursor
     * never refers to a closed cursor.
     */
    public void assignCursor(Cursor cursor)
    {
        Cursor tempCursor = mCursor;
        mCursor = cursor;
        if (tempCursor != null) {
            closeCursorInBackground(tempCursor);
        }
    }

    /**
     * Builds entries in a fixed order: contact card, calls, messages, emails, quick contact. With
     * a null or VIEW shortcut action, all groups are eligible. CALL or CALL_PRIVILEGED builds
     * calls only, SENDTO builds messages only, and any other action builds none of these groups.
     * The contact card appears in shortcut mode only for null or VIEW, and in normal mode whenever
     * it is enabled.
     */
    public void buildEntries() {
        // With no cursor or a closed one, the previous mSections and adapter stay in place.
        if (mCursor == null || (mCursor != null && mCursor.isClosed())) {
            return;
        }
        mSections = new ArrayList<ViewEntry>();
        if (mbForShortcut || mbEnableContactCardOption) {
            if (mbForShortcut) { // For create shortcut
                if (mShortcutAction != null) {
                    if (mShortcutAction.equals(Intent.ACTION_VIEW)) {
                        buildViewEntry();
                    }
                } else {
                    buildViewEntry();
                }
            } else {
                buildViewEntry();
            }
        }

        // For createShortcut, checking other intent action in here
        if ((null == mShortcutAction)
                || (mShortcutAction != null &&
                (mShortcutAction.equals(Intent.ACTION_CALL)
                        || mShortcutAction.equals("android.intent.action.CALL_PRIVILEGED") || mShortcutAction
                            .equals(Intent.ACTION_VIEW))))
        {
            buildAllPhoneEntries();
        }
        if ((null != mShortcutAction)
                && (mShortcutAction == null ||
                mShortcutAction.equals(Intent.ACTION_SENDTO) || mShortcutAction
                    .equals(Intent.ACTION_VIEW))) {
            buildSendMessage();
        } else if (null == mShortcutAction) {
            buildSendMessage();
        }
        if ((null == mShortcutAction)
                || mShortcutAction.equals(Intent.ACTION_VIEW))
        {
            buildContactEntriesFor();
        }

        if (mbForShortcut
                && (mShortcutAction == null ||
                mShortcutAction != null && mShortcutAction.equals(Intent.ACTION_VIEW)))
        {
            buildQuickContact();
        }
        // Each build installs a new adapter over the new mSections.
        mAdapter = new ViewAdapter(this, mSections);
        setListAdapter(mAdapter);
    }

    /**
     * The caller receives "personID" (contact id) and "defaultActionInfo" (the encoded string or
     * the contact URI).
     */
    private void setResultOKwithData() {
        Intent data = new Intent();
        data.putExtra("personID", mlPersonID);
        data.putExtra("defaultActionInfo", msDefaultActionInfo);
        setResult(RESULT_OK, data);
    }

    public void startQuery(Uri contacturi)
    {
        long contact_id = ContentUris.parseId(contacturi);
        Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contact_id);
        Builder dataBuilder = contactUri.buildUpon();
        dataBuilder.appendPath(Contacts.Data.CONTENT_DIRECTORY);
        contactUri = dataBuilder.build();
        String where = "(" + Data.MIMETYPE + " = "
                + DatabaseUtils.sqlEscapeString(Email.CONTENT_ITEM_TYPE)
                + ") OR (" + Data.MIMETYPE + " = "
                + DatabaseUtils.sqlEscapeString(Phone.CONTENT_ITEM_TYPE)
                + ") ";
        mQueryHandler.startQuery(0, null, contactUri, DATA_PROJECT, where,
                null, null);
    }

    /**
     * Holds the activity weakly so a pending query does not keep it alive; a completed cursor goes
     * to a live activity or is released.
     */
    static class QueryHandler extends AsyncQueryHandler
    {
        WeakReference<ContactGlanceSelectDefaultActionActivity> activityRef;

        public QueryHandler(ContactGlanceSelectDefaultActionActivity activity)
        {
            super(activity.getContentResolver());
            activityRef = new WeakReference<ContactGlanceSelectDefaultActionActivity>(activity);
        }

        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            if (cursor != null)
            {
                ContactGlanceSelectDefaultActionActivity activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.assignCursor(cursor);
                    activity.buildEntries();
                } else {
                    if (activity != null) {
                        // A finishing activity still owns background closing, so the cursor is
                        // deactivated and handed to it; with no activity left, the cursor is
                        // closed directly.
                        cursor.deactivate();
                        activity.closeCursorInBackground(cursor);
                    } else {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Static, with the activity held through WeakAsyncTask, so the save can run without an
     * inner-class reference to the activity.
     */
    private static class addToGlanceTask extends
            WeakAsyncTask<Void, Void, Void, ContactGlanceSelectDefaultActionActivity> {

        public addToGlanceTask(ContactGlanceSelectDefaultActionActivity target) {
            super(target);
        }

        @Override
        protected Void doInBackground(
                ContactGlanceSelectDefaultActionActivity target, Void... params) {
            target.addToGlance();
            return null;
        }

        @Override
        protected void onPostExecute(
                ContactGlanceSelectDefaultActionActivity target, Void result) {
            target.afterAddToGlance();
        }
    }

    /**
     * Plain holder pairing a default-action string with a contact URI; it is the parameter type of
     * SaveContactTask.
     */
    static class FavoriteDelta
    {
        String defaultAction;
        Uri contactUri;
    }

    /**
     * Shows a "saving" dialog before running, returns RESULT_SUCCESS from doInBackground for every
     * input, then shows the matching toast, dismisses the dialog and finishes the activity.
     */
    static class SaveContactTask extends
            WeakAsyncTask<FavoriteDelta, Void, Integer, ContactGlanceSelectDefaultActionActivity>
    {
        private WeakReference<HtcProgressDialog> progress;
        final static int RESULT_SUCCESS = 1;
        final static int RESULT_FAILURE = 2;

        public SaveContactTask(ContactGlanceSelectDefaultActionActivity target)
        {
            super(target);
        }

        @Override
        protected void onPreExecute(ContactGlanceSelectDefaultActionActivity target)
        {
            if (target != null && !target.isFinishing()) {
                progress = new WeakReference<HtcProgressDialog>(
                        HtcProgressDialog.show(target, null,
                                target.getText(R.string.savingContact)));
            }
        }

        @Override
        protected Integer doInBackground(ContactGlanceSelectDefaultActionActivity target,
                FavoriteDelta... params)
        {
            return RESULT_SUCCESS;
        }

        @Override
        protected void onPostExecute(ContactGlanceSelectDefaultActionActivity target, Integer result)
        {
            Context context = target;
            if (result == RESULT_SUCCESS)
            {
                Toast.makeText(context, R.string.contactSavedToast, Toast.LENGTH_SHORT).show();
            } else if (result == RESULT_FAILURE)
            {
                Toast.makeText(context, R.string.contactSavedErrorToast, Toast.LENGTH_LONG).show();
            }

            final HtcProgressDialog pd = progress.get();
            if (pd != null)
                pd.dismiss();
            target.finish();
        }
    }

    /**
     * Called from QueryContactActionTask on the main thread to update the flag that the delayed
     * dialog runnable reads.
     */
    void setQueryContactActionTaskDone(boolean tag)
    {
        this.queryContactActionTaskDone = tag;
    }


    /**
     * existContact is false when the lookup URI resolves to no contact, and cursor then stays
     * null.
     */
    private static class QueryResult {
        boolean existContact;
        Cursor cursor;
    }

    /**
     * Resolves the contact and loads its data rows off the main thread, then hands the cursor to
     * the activity or finishes it when the contact is missing.
     */
    private static class QueryContactActionTask extends
            WeakAsyncTask<Uri, Void, QueryResult, ContactGlanceSelectDefaultActionActivity> {

        private WeakReference<HtcProgressDialog> progress;

        public QueryContactActionTask(ContactGlanceSelectDefaultActionActivity target) {
            super(target);
        }

        @Override
        protected QueryResult doInBackground(ContactGlanceSelectDefaultActionActivity target,
                Uri... params) {
            Uri lookupUri = params[0];
            // A null result means no contact matches the lookup URI; onPostExecute then finishes
            // the activity.
            Uri contactUri = LinkUtils.getContactUriFromLookUp(target, lookupUri);
            QueryResult result = new QueryResult();
            result.existContact = contactUri != null;
            if (result.existContact)
            {
                // mUri, mDisplayName and mlPersonID are written here on the background thread,
                // before onPostExecute and any later click read them.
                target.mUri = contactUri;
                Cursor cursor = null;
                ContentResolver cr = target.getContentResolver();
                // The display name is queried only when the intent supplied none, and it is taken
                // from DISPLAY_NAME on the first data row.
                if (TextUtils.isEmpty(target.mDisplayName)) {
                    cursor = cr.query(Uri.withAppendedPath(target.mUri, Contacts.Data.CONTENT_DIRECTORY),
                            new String[] {
                                Data.DISPLAY_NAME
                            }, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToNext())
                            target.mDisplayName = cursor.getString(0);
                        cursor.close();
                    }
                }
                target.mlPersonID = ContentUris.parseId(target.mUri);

                long contact_id = target.mlPersonID;
                contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contact_id);
                Builder dataBuilder = contactUri.buildUpon();
                dataBuilder.appendPath(Contacts.Data.CONTENT_DIRECTORY);
                contactUri = dataBuilder.build();
                // Same selection as startQuery: every Email or Phone row of the contact.
                String where = "(" + Data.MIMETYPE + " = "
                        + DatabaseUtils.sqlEscapeString(Email.CONTENT_ITEM_TYPE)
                        + ") OR (" + Data.MIMETYPE + " = "
                        + DatabaseUtils.sqlEscapeString(Phone.CONTENT_ITEM_TYPE)
                        + ") ";
                cursor = cr.query(contactUri, DATA_PROJECT, where, null, null);
                result.cursor = cursor;
            }
            return result;
        }

        @Override
        protected void onPreExecute(ContactGlanceSelectDefaultActionActivity target) {
            // Marks the query as running and schedules the delayed loading dialog, but only for a
            // live activity.
            if (target != null && !target.isFinishing()) {
                target.setQueryContactActionTaskDone(false);
                target.showLoadingDialog();
            }
        }

        @Override
        protected void
                onPostExecute(ContactGlanceSelectDefaultActionActivity target, QueryResult result) {

            // The done flag and dialog dismissal are skipped for a finishing or destroyed
            // activity; onDestroy dismisses the dialog in that case.
            if (target != null && !target.isFinishing() && !target.mIsDestroyed) {
                target.setQueryContactActionTaskDone(true);
                target.dismissqueryContactActionProgress();
            }

            // A found contact's cursor goes to the activity through assignCursor, and a finishing
            // activity closes it instead. A missing contact finishes the activity.
            if (result != null && result.existContact) {
                Cursor cursor = result.cursor;
                if (target != null && !target.isFinishing()) {
                    target.assignCursor(cursor);
                    target.buildEntries();
                } else {
                    if (target != null) {
                        target.closeCursorInBackground(cursor);
                    }
                }
            } else {
                if (target != null) {
                    target.finish();
                }
            }
        }
    }

    /**
     * Posts a check 300 ms ahead on a Handler bound to the calling thread's looper. A dialog
     * appears only if the query is still running and the activity is in the foreground, not
     * destroyed and not finishing, so queries faster than 300 ms show none.
     */
    private void showLoadingDialog() {

        final Handler progressHandler = new Handler();
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DEBUG)
                    Log.d(TAG, "run of QueryContactActionTaskLoadingDialog queryContactActionTaskDone: "
                            + queryContactActionTaskDone);
                if (!queryContactActionTaskDone
                        && mIsForegroundActivity
                        && !mIsDestroyed
                        && !isFinishing()) {
                    HtcProgressDialog dialog = new HtcProgressDialog(ContactGlanceSelectDefaultActionActivity.this);
                    dialog.setMessage(getString(R.string.st_loading));
                    dialog.show();
                    // Keeps the dialog only weakly and lets queryContactActionProgress handle
                    // replacing any earlier dialog.
                    queryContactActionProgress(new WeakReference<HtcProgressDialog>(dialog));
                }
            }
        }, 300);

    }

    /**
     * Dismisses any earlier dialog before storing the new reference, so at most one loading dialog
     * is tracked; it is shown only if not already showing.
     */
    private void queryContactActionProgress(WeakReference<HtcProgressDialog> progress) {
        dismissqueryContactActionProgress();
        this.queryContactActionProgress = progress;
        if (queryContactActionProgress != null) {
            HtcProgressDialog pd = queryContactActionProgress.get();
            if (pd != null && !pd.isShowing())
                pd.show();
        }
    }

    /**
     * Dismisses the tracked dialog if it still exists and clears the reference in every case.
     */
    private void dismissqueryContactActionProgress() {
        if (queryContactActionProgress != null) {
            HtcProgressDialog pd = queryContactActionProgress.get();
            if (pd != null)
                pd.dismiss();
        }
        queryContactActionProgress = null;
    }

    /**
     * Clears the default-action flag on every listed row and, unless newDefaultDataId is -1, sets
     * it on that row. For ids [3,5,9] and new id 5, the first update selects "_id IN ( 3 ,5 ,9 ) "
     * and writes 0, then the second selects "_id = 5" and writes 1. The batch runs in that order,
     * so the new row ends up flagged. It returns false for a null or empty list or a failed batch,
     * and true otherwise.
     */
    public static boolean resetIsDefaultAction(ContentResolver contentResolver,
            ArrayList<Long> dataIdList, long newDefaultDataId)
    {
        boolean res = false;
        boolean resetAll = false;
        if (dataIdList == null || dataIdList.size() == 0) {
            return false;
        } else {
            if (newDefaultDataId == -1)
                resetAll = true;
            int len = dataIdList.size();
            StringBuffer idListString = new StringBuffer();
            long id = 0;
            // Joins the ids with " ," and puts no separator after the last one, so the IN list has
            // no trailing comma.
            for (int i = 0; i < len; i++) {
                id  = dataIdList.get(i);
                if (i < len - 1) {
                    idListString.append(id);
                    idListString.append(" ,");
                } else {
                    idListString.append(id);
                }
            }
            idListString.insert(0, Data._ID + " IN ( ");
            idListString.append(" ) ");

            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ContentValues values = null;
            ContentProviderOperation.Builder builder = null;
            // Reset all
            // start batch, clear the default-action flag of every data row in dataIdList.
            values = new ContentValues();
            values.put(IS_DEFAULT_ACTION, 0);
            builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
            builder.withSelection(idListString.toString(), null);
            builder.withValues(values);
            operationList.add(builder.build());
            // Mark the new default-action row
            if (!resetAll) {
                values = new ContentValues();
                values.put(IS_DEFAULT_ACTION, 1);
                builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI);
                builder.withSelection(Data._ID + " = " + newDefaultDataId, null);
                builder.withValues(values);
                operationList.add(builder.build());
            }

            try {
                // Both updates go in one batch on the contacts authority; a provider failure is
                // caught and only leaves res false.
                contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                res = true;
            } catch (RemoteException e) {
            } catch (OperationApplicationException e) {
            }
        }

        return res;
    }

    /**
     * Asks HtcListviewUtil for the communication divider type first and falls back to the generic
     * divider type when that call returns -1.
     */
    @Override
    protected void setListViewDividerType()
    {
        HtcListView listview = getListView();
        if (listview != null) {
            listview.setDividerController(new IDividerController() {

                @Override
                public int getDividerType(int position) {
                    int dividerType = HtcListviewUtil.getListViewCommunicationDividerType(
                            position, listview, mAdapter);
                    if (-1 == dividerType) {
                        dividerType =
                                HtcListviewUtil.getListViewDividerType(position, listview);
                    }
                    return dividerType;
                }

            });
        }
    }

    /**
     * When the Bundle from NameUtility.spliteDisplayName has a non-empty
     * StructuredName.GIVEN_NAME, that value replaces the full name; otherwise the input comes back
     * unchanged, and empty input is returned as is.
     */
    private String getShortCutDisplayTitle(String itemStr)
    {
        String showTitle = itemStr;
        if (!TextUtils.isEmpty(itemStr))
        {
            Bundle bundle = NameUtility.spliteDisplayName(itemStr);
            if (!TextUtils.isEmpty(bundle.getString(StructuredName.GIVEN_NAME)))
            {
                showTitle = bundle.getString(StructuredName.GIVEN_NAME);
            }
        }
        return showTitle;
    }
}
