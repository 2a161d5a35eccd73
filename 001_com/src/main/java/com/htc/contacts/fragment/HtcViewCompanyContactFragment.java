/*
 * Shows one company-directory contact as a read-only detail list and lets the user copy it into
 * the device contacts. The contact URI from the launching intent goes to a ContactLoader. When
 * loading finishes, the Contact is bound into an HtcContactInfoCompanyDirectory, whose fields feed
 * both the list rows built by buildEntries and the batch insert built by
 * createNewContactFromCompanyDirectory. The action-bar add button starts a background
 * CreateNewContactThread behind a progress dialog. That thread posts back through mHandler to
 * dismiss the dialog and, when a contact id comes back, to open the new contact and finish the
 * activity.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.htc.contacts.HtcContactInfoCompanyDirectory;
import com.htc.contacts.common.model.Contact;
import com.htc.contacts.common.model.ContactLoader;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DirectCallThread;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListviewUtil;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.IDividerController;

import java.util.ArrayList;

/**
 * mContactInfo is the state shared by the list builders, the title refresh and the saving thread,
 * so init or updateNewIntent must set it before onResume or the loader callbacks read it.
 */
public class HtcViewCompanyContactFragment extends HtcViewContactBaseFragment {

    // logging tag
    public static final String TAG = "HtcViewCompanyContactFragment";

    // dialog
    protected static final int DIALOG_SAVING_PROGRESS = 4096;

    // init
    private static final int LOADER_CONTACT_ID = 0;
    /**
     * Holds the loader returned by initLoader or restartLoader; the callbacks below work on the
     * loader passed to them, not on this field.
     */
    private ContactLoader mContactLoader;
    /**
     * Bundle key that carries the contact URI, as a string, from init and updateNewIntent to
     * onCreateLoader.
     */
    private static final String EXTRA_URI_TAG = "Uri";
    /**
     * Replaced together with each loader start in init and updateNewIntent, so it matches the URI
     * being loaded.
     */
    private HtcContactInfoCompanyDirectory mContactInfo;
    /**
     * The saving thread posts its dismiss and after-save runnables here, so that work leaves the
     * background thread.
     */
    protected Handler mHandler = new Handler();

    // menu
    private static final int MENU_SAVE_TO_CONTACTS = 1761;

    // thread
    CreateNewContactThread mSavingThread;
    /* pause flag */
    volatile boolean isPause = false;

    // saving progress dialog
    HtcProgressDialog mProgressDialog = null;

    /**
     * Callbacks for LOADER_CONTACT_ID. onLoadFinished runs bindContactData, refreshTitle and
     * dataChanged in that order, because both the title and the rebuilt rows read the fields that
     * binding fills.
     */
    private final LoaderManager.LoaderCallbacks<Contact> mLoaderContactCallbacks = new LoaderManager.LoaderCallbacks<Contact>() {

        /**
         * loader reset
         */
        @Override
        public void onLoaderReset(Loader<Contact> contactLoader) {
            // clear data
            if (mSections != null) {
                // Rows are dropped on reset because they were built from a contact the loader no
                // longer holds.
                mSections.clear();
            }
        }

        /**
         * load our data
         */
        @Override
        public void onLoadFinished(Loader<Contact> loader, Contact data) {
            // check status
            Activity activity = getActivity();
            // Binding is skipped while the host is closing; a null activity does not stop here.
            if (activity != null && activity.isFinishing()) {
                return;
            }
            // check status
            if (data.isError()) {
                // Load errors are rethrown unchecked, with the loader's exception as the cause.
                throw new IllegalStateException("Failed to load contact", data.getException());
            }
            // check status
            if (data.isNotFound()) {
                if (DEBUG) {
                    Log.w(TAG, "No contact found: " + ((ContactLoader) loader).getLookupUri());
                }
                // A missing contact only shows a toast, and any rows already in mSections stay as
                // they are.
                Toast.makeText(mAppContext, R.string.invalidContactMessage, Toast.LENGTH_LONG)
                        .show();
            } else {
                // parse out all basic information
                bindContactData(data);
                // refresh the views and icons
                refreshTitle();
                // notify entry changed
                dataChanged();
            }
        }

        /**
         * create loader for us
         */
        @Override
        public Loader<Contact> onCreateLoader(int id, Bundle args) {
            // init and updateNewIntent always pass a bundle holding the URI, so the null path only
            // covers a loader started some other way.
            Uri lookupUri = null;
            if (args != null) {
                lookupUri = Uri.parse(args.getString(EXTRA_URI_TAG));
            }
            if (lookupUri == null) {
                Log.w(TAG, "Lookup uri wasn't initialized. Loader was started too early");
                return null;
            }
            // launch the loader
            return new ContactLoader(getActivity().getApplicationContext(),
                    lookupUri, true, false, true, true);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // initial the loader
        init(getIntent());
    }

    /**
     * A null intent does nothing and leaves mContactInfo null, which makes onResume report an
     * error. An intent without data finishes the screen.
     */
    private void init(Intent intent) {

        if (intent != null) {
            final Uri intentUri = intent.getData();
            if (intentUri != null) {
                // create instance
                mContactInfo = new HtcContactInfoCompanyDirectory(mAppContext, intentUri);
                // build parameters
                Bundle mLoaderBundle = new Bundle();
                // initLoader reuses a running loader with the same id and ignores new arguments,
                // which is why updateNewIntent uses restartLoader instead.
                mLoaderBundle.putString(EXTRA_URI_TAG, intentUri.toString());
                // init loader, for the case we start from external intent
                mContactLoader = (ContactLoader) getLoaderManager().initLoader(LOADER_CONTACT_ID,
                        mLoaderBundle, mLoaderContactCallbacks);
            } else {
                finishSelf();
            }
        }
    }

    @Override
    protected View getContentViewLayout(LayoutInflater inflater) {

        return inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
    }

    @Override
    public void onResume() {

        super.onResume();
        // check for the information
        if (mContactInfo == null) {
            // Without bound contact info there is nothing to show, so the action bar and title are
            // not set up.
            error("no contact information");
        } else {
            // Clearing the pause flag lets a later mDismissRunnable close the progress dialog
            // again.
            isPause = false;
            initActionBar();
            refreshTitle();
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    protected void clearUI() {
    }

    @Override
    public void onPause() {

        super.onPause();
        // set pause flag
        isPause = true;
    }

    /**
     * bind the loaded contact data
     */
    private void bindContactData(Contact data) {

        // The contact is attached before buildAllInfo runs; every later reader of mContactInfo
        // sees the result of both calls.
        mContactInfo.setContactData(data);
        mContactInfo.buildAllInfo();
    }

    // create the progress information
    protected void showCreateDialog(final int iDialogId) {

        // Only DIALOG_SAVING_PROGRESS builds a dialog; any other id passes null to manageDialog.
        // Cancelling this dialog does not stop the saving thread, which still posts its results.
        HtcProgressDialog mDialog = null;
        if (DIALOG_SAVING_PROGRESS == iDialogId) {
            mDialog = new HtcProgressDialog(getActivity());
            mDialog.setTitle(null);
            String message = getString(R.string.va_wait);
            mDialog.setMessage(message);
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
            // Kept so mDismissRunnable can close this dialog once saving ends.
            mProgressDialog = mDialog;
        }
        manageDialog(mDialog);
    }

    @Override
    protected void buildEntries() {

        // Rows are rebuilt from scratch so a reload never duplicates them. Example: a mobile and a
        // work number, no email and a company give [Communication label, mobile, work, Information
        // label, organization]. A section with no rows gets no label.
        mSections.clear();
        // build the common entry
        ArrayList<ViewEntry> commonEntries = new ArrayList<ViewEntry>();
        // fill out the items
        buildPhoneEntry(commonEntries);
        // must refresh the left icon status
        setupEntryLeftIconVisibility(commonEntries);
        // Email is appended after the left-icon pass, so setupEntryLeftIconVisibility only sees
        // the phone rows.
        buildMailAddress(commonEntries);
        // check the entries
        boolean bCommunicationItem = (commonEntries.size() > 0) ? true : false;
        // The Communication label is added only when at least one phone or email row exists. The
        // list is then cleared so it can be reused for the next section.
        if (bCommunicationItem) {
            mSections.add(newLabelEntry(getString(R.string.htc_listSeparatorCommunication)));
            mSections.addAll(commonEntries);
            commonEntries.clear();
        }
        // build company information
        buildOrganization(commonEntries);
        // The Information label needs a row from buildOrganization, which in turn needs a
        // non-empty company.
        if (commonEntries.size() > 0) {
            mSections.add(newLabelEntry(getString(R.string.nn_information)));
            mSections.addAll(commonEntries);
            commonEntries.clear();
        }
    }

    /**
     * Adds up to three rows, in the order mobile, work, home, each only when that number is
     * non-empty. Every row has the same shape: kind 45, so onListItemClick sends it to
     * DirectCallThread; a tel: call intent; and an SMS click listener stored in entry.data next to
     * the SMS right icon.
     */
    private void buildPhoneEntry(ArrayList<ViewEntry> entries) {

        final String labelCall = getString(R.string.va_call);
        Resources res = getResources();
        // basic
        if (!TextUtils.isEmpty(mContactInfo.mMobilePhone)) {
            // If the platform type label comes back null, the row falls back to the generic call
            // label.
            CharSequence label = Phone.getTypeLabel(res, Phone.TYPE_MOBILE, null);
            // build the item
            ViewEntry entry = new ViewEntry();
            entry.leftIconId = ResourcesUtils.ActionIcon.getActionMobileIcon();
            entry.rightIconId = ResourcesUtils.ActionIcon.getActionSMSIcon();
            entry.text1 = label != null ? label.toString() : labelCall;
            entry.text2 = mContactInfo.mMobilePhone;
            entry.kind = 45;
            entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
            // build the call intent
            Intent callIntent = new Intent("android.intent.action.CALL_PRIVILEGED",
                    Uri.fromParts("tel", mContactInfo.mMobilePhone, null));
            // The same flag value is set on every call intent in this class, including the one in
            // callDefaultNumber.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            entry.intent = callIntent;
            // setup
            View.OnClickListener sendMessage = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The number is read from mContactInfo at click time, so after updateNewIntent
                    // replaces it the SMS goes to the newly loaded contact.
                    final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "sms", mContactInfo.mMobilePhone, null));
                    if (intent != null) {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.i(TAG, "Trying to launch the action intent but activity handler cannot be found", e);
                        }
                    }
                }
            };
            entry.data = sendMessage;
            // add the entry
            entries.add(entry);
        }
        // work
        if (!TextUtils.isEmpty(mContactInfo.mWorkPhone)) {
            // Same as the mobile row, but labelled TYPE_WORK and built from mWorkPhone.
            CharSequence label = Phone.getTypeLabel(res, Phone.TYPE_WORK, null);
            // build the item
            ViewEntry entry = new ViewEntry();
            entry.leftIconId = ResourcesUtils.ActionIcon.getActionMobileIcon();
            entry.rightIconId = ResourcesUtils.ActionIcon.getActionSMSIcon();
            entry.text1 = label != null ? label.toString() : labelCall;
            entry.text2 = mContactInfo.mWorkPhone;
            entry.kind = 45;
            entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
            // build the call intent
            Intent callIntent = new Intent("android.intent.action.CALL_PRIVILEGED",
                    Uri.fromParts("tel", mContactInfo.mWorkPhone, null));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            entry.intent = callIntent;
            // setup
            View.OnClickListener sendMessage = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "sms", mContactInfo.mWorkPhone, null));
                    if (intent != null) {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.i(TAG, "Trying to launch the action intent but activity handler cannot be found", e);
                        }
                    }
                }
            };
            entry.data = sendMessage;
            // add the entry
            entries.add(entry);
        }
        // home
        if (!TextUtils.isEmpty(mContactInfo.mHomePhone)) {
            // Same as the mobile row, but labelled TYPE_HOME and built from mHomePhone.
            CharSequence label = Phone.getTypeLabel(res,
                    Phone.TYPE_HOME, null);
            // build the item
            ViewEntry entry = new ViewEntry();
            entry.leftIconId = ResourcesUtils.ActionIcon.getActionMobileIcon();
            entry.rightIconId = ResourcesUtils.ActionIcon.getActionSMSIcon();
            entry.text1 = label != null ? label.toString() : labelCall;
            entry.text2 = mContactInfo.mHomePhone;
            entry.kind = 45;
            entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
            // build the call intent
            Intent callIntent = new Intent("android.intent.action.CALL_PRIVILEGED",
                    Uri.fromParts("tel", mContactInfo.mHomePhone, null));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            entry.intent = callIntent;
            // setup
            View.OnClickListener sendMessage = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "sms", mContactInfo.mHomePhone, null));
                    if (intent != null) {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.i(TAG, "Trying to launch the action intent but activity handler cannot be found", e);
                        }
                    }
                }
            };
            entry.data = sendMessage;
            // add the entry
            entries.add(entry);
        }
    }

    /**
     * Adds one email row when an address exists. The row has no right icon and no listener, only
     * the intent from ContactsUtils.getIntentSendEmail. onListItemClick starts that intent
     * directly because the kind is not 45.
     */
    private void buildMailAddress(ArrayList<ViewEntry> entries) {

        // process the email address
        if (!TextUtils.isEmpty(mContactInfo.mEmailAddress)) {
            ViewEntry entry = new ViewEntry();
            entry.leftIconId = ResourcesUtils.ActionIcon.getActionEmailIcon();
            entry.text1 = getString(R.string.nn_email);
            entry.text2 = mContactInfo.mEmailAddress;
            entry.kind = 5;
            entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
            Intent intent = ContactsUtils.getIntentSendEmail(mContactInfo.mEmailAddress);
            entry.intent = intent;
            entry.type = 2;
            entries.add(entry);
        }
    }

    /**
     * Adds one non-clickable organization row: enabled is false and no intent is set, so
     * onListItemClick does nothing for it. text2 joins company, a space and the title; company C
     * with title T gives "C T".
     */
    private void buildOrganization(ArrayList<ViewEntry> entries) {

        // process organization
        if (!TextUtils.isEmpty(mContactInfo.mCompany)) {
            ViewEntry entry = new ViewEntry();
            // label the organization as work
            entry.text1 = Organization.getTypeLabel(getResources(), Organization.TYPE_WORK, null).toString();
            StringBuilder name = new StringBuilder();
            name.append(mContactInfo.mCompany);
            // add the separate space
            name.append(" ");
            // check work status
            if (mContactInfo.mTitle != null) {
                name.append(mContactInfo.mTitle);
            }
            entry.text2 = name.toString();
            entry.kind = 20;
            entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
            entry.enabled = false;
            entry.type = 1;
            // add list item to the UI
            entries.add(entry);
        }
    }

    /* refresh the items on title */
    protected void refreshTitle() {

        // Does nothing until the base class has created mActionBar. onResume calls initActionBar
        // first, and onLoadFinished calls this again so the title is redrawn from the bound
        // contact.
        if (mActionBar != null) {
            ContactsUtils.updateContactCardTitle(getActivity(), getView(), mContactInfo, getString(R.string.nn_details), mActionBar);
            // show the action item
            mActionBar.getActionBarItemView().setVisibility(View.VISIBLE);
            // set the add icon
            mActionBar.getActionBarItemView().setIcon(ResourcesUtils.HeaderIcon.getAddIcon());
            // set event handler
            mActionBar.getActionBarItemView().setOnClickListener(mAddContactListener);
        }
    }

    // click listener
    protected View.OnClickListener mAddContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The action-bar add button is the only path shown here that starts a save.
            addAndViewContact();
        }
    };

    @Override
    public void onListItemClick(HtcListView l, View v, int position, long id) {

        // Positions map through mSections, so label rows count as positions; a null entry means no
        // action.
        ViewEntry entry = ViewAdapter.getEntry(mSections, position);
        if (entry != null) {
            // Phone rows (kind 45) are dialled through DirectCallThread. All other rows start
            // their intent here, and rows with no intent do nothing.
            if (45 == entry.kind) {
                // handle call directly
                final Intent intent = entry.intent;
                if (intent != null) {
                    Thread callThread = new DirectCallThread(this, intent);
                    callThread.start();
                }
            } else {
                // process the generic click interface
                final Intent intent = entry.intent;
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;
        switch (item.getItemId()) {
            // Returning true keeps MENU_SAVE_TO_CONTACTS from reaching the base class; saving
            // itself starts from the action-bar button.
            case MENU_SAVE_TO_CONTACTS:
                ret = true;
                break;
            default:
                // process more cases
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * The null check stops a second tap from starting a second insert. mSavingThread is reset
     * only after a failed save, so a new attempt can start then. The dialog is shown
     * before the thread starts, so the dismiss that the thread posts has a dialog to close.
     */
    private void addAndViewContact() {

        // check status
        if (mSavingThread == null) {
            // start thread
            mSavingThread = new CreateNewContactThread();
            // show progress
            showCreateDialog(DIALOG_SAVING_PROGRESS);
            // start thread
            mSavingThread.start();
        }
    }

    /**
     * Runs on the saving thread and turns database failures into a return value. It returns -1
     * after a caught SQLite error; otherwise it returns what createNewContactFromCompanyDirectory
     * gives, which is 0 when the batch throws.
     */
    long createExchangeContact(final Context context, Handler handler,
            boolean isSyncServer) {

        long contactId = -1;

        try {
            contactId = createNewContactFromCompanyDirectory();
        } catch (SQLiteFullException e) {
            // A full database is shown to the user as a toast. The toast is posted through the
            // handler because this code runs off the main thread, and only when there is a handler
            // and the context is an Activity.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, ResourcesUtils.FrameworkResource.getLowInternalStorageViewTextString(),
                            Toast.LENGTH_LONG).show();
                }
            };
            if (handler != null && context instanceof Activity) {
                handler.post(runnable);
            }
        } catch (SQLiteDiskIOException e) {
            // Other disk and SQLite errors are only logged. SQLiteFullException and
            // SQLiteDiskIOException extend SQLiteException, so they must be caught before it or
            // the code would not compile.
            Log.e(TAG, e.toString());
        } catch (SQLiteException e) {
            Log.e(TAG, e.toString());
        }

        return contactId;
    }

    /**
     * Builds a single batch: an insert of a raw contact under the directory's account name and
     * type, then data rows that each back-reference it. Example: with only a mobile number and an
     * email, the batch is [0] raw contact, [1] name, [2] mobile, [3] email. Rows 1 to 3 take
     * RAW_CONTACT_ID from result 0.
     */
    private long createNewContactFromCompanyDirectory() {

        ContentResolver resolver = getActivity().getContentResolver();
        ContentValues resultValues = new ContentValues();

        String displayName = mContactInfo.mDisplayName;
        String firstName = mContactInfo.mFirstName;
        String lastName = mContactInfo.mLastName;
        String mobilePhone = mContactInfo.mMobilePhone;
        String workPhone = mContactInfo.mWorkPhone;
        String homePhone = mContactInfo.mHomePhone;
        String email = mContactInfo.mEmailAddress;
        String company = mContactInfo.mCompany;
        String title = mContactInfo.mTitle;

        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // all data rows refer back to the raw contact insert at index 0
        int operationCountsIdx = 0;

        // resultValues is reused for every row, so each block clears it first; otherwise one row's
        // values would leak into the next insert.
        resultValues.clear();
        // insert accountName first
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(android.provider.ContactsContract.RawContacts.CONTENT_URI);
        resultValues.put(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, mContactInfo.mAccountName);
        resultValues.put(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, mContactInfo.mAccountType);
        builder.withValues(resultValues);
        ContentProviderOperation operation = builder.build();
        operations.add(operation);

        // then add display name
        resultValues.clear();
        builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        // TextUtils.isGraphic is false for strings that are only whitespace, so blank name parts
        // are left out.
        if (displayName != null && TextUtils.isGraphic(displayName)) {
            resultValues.put(StructuredName.DISPLAY_NAME, displayName);
        }
        if (firstName != null && TextUtils.isGraphic(firstName)) {
            resultValues.put(StructuredName.GIVEN_NAME, firstName);
        }
        if (lastName != null && TextUtils.isGraphic(lastName)) {
            resultValues.put(StructuredName.FAMILY_NAME, lastName);
        }
        // The name row is always inserted; when every name part was blank it carries only its MIME
        // type.
        resultValues.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);

        builder.withValues(resultValues);
        // The back reference fills RAW_CONTACT_ID at apply time from operation 0's result, so the
        // raw contact insert must stay first in the list.
        builder.withValueBackReference(Data.RAW_CONTACT_ID, operationCountsIdx);
        operation = builder.build();
        operations.add(operation);

        // Phones are inserted in the order mobile, home, work, which differs from the list order.
        // Each is skipped when empty or only whitespace.
        if (!android.text.TextUtils.isEmpty(mobilePhone) && android.text.TextUtils.isGraphic(mobilePhone)) {
            resultValues.clear();
            resultValues.put(Phone.NUMBER, mobilePhone);
            resultValues.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resultValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValues(resultValues);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, operationCountsIdx);
            operation = builder.build();
            operations.add(operation);
        }

        if (!android.text.TextUtils.isEmpty(homePhone) && android.text.TextUtils.isGraphic(homePhone)) {
            resultValues.clear();
            resultValues.put(Phone.NUMBER, homePhone);
            resultValues.put(Phone.TYPE, Phone.TYPE_HOME);
            resultValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValues(resultValues);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, operationCountsIdx);

            operation = builder.build();
            operations.add(operation);
        }

        if (!android.text.TextUtils.isEmpty(workPhone) && android.text.TextUtils.isGraphic(workPhone)) {
            resultValues.clear();
            resultValues.put(Phone.NUMBER, workPhone);
            resultValues.put(Phone.TYPE, Phone.TYPE_WORK);
            resultValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValues(resultValues);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, operationCountsIdx);

            operation = builder.build();
            operations.add(operation);
        }

        if (!android.text.TextUtils.isEmpty(email) && android.text.TextUtils.isGraphic(email)) {
            resultValues.clear();

            // The email is always stored with TYPE_WORK.
            resultValues.put(Email.DATA, email);
            resultValues.put(Email.TYPE, Email.TYPE_WORK);
            resultValues.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValues(resultValues);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, operationCountsIdx);

            operation = builder.build();
            operations.add(operation);
        }

        // The organization row needs a non-blank company; the title is stored unchecked and may be
        // null.
        if (!android.text.TextUtils.isEmpty(company) && android.text.TextUtils.isGraphic(company)) {
            resultValues.clear();
            // company
            resultValues.put(Organization.COMPANY, company);
            // title
            resultValues.put(Organization.TITLE, title);
            resultValues.put(Organization.TYPE, Organization.TYPE_WORK);
            resultValues.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValues(resultValues);
            builder.withValueBackReference(Data.RAW_CONTACT_ID, operationCountsIdx);

            operation = builder.build();
            operations.add(operation);
        }

        ContentProviderResult[] mResult = null;
        Uri contactUri = null;
        long parseId = 0;
        try {
            // All operations go in one applyBatch call; result index 0 belongs to the raw contact
            // insert.
            mResult = resolver.applyBatch(android.provider.ContactsContract.AUTHORITY,
                    operations);
            if (null != mResult && null != mResult[0]) {
                contactUri = mResult[0].uri;
                // parseId reads the trailing number of the URI; a raw-contact URI ending in /57
                // gives 57.
                parseId = ContentUris.parseId(contactUri);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "InsertColleageToContactTask: ", e);
        } catch (OperationApplicationException e) {
            Log.e(TAG, "InsertColleageToContactTask: ", e);
        }
        // Stays 0 when applyBatch throws or returns no first result. The saving thread counts this
        // as failure because it needs a value above 0.
        return parseId;
    }

    /* saving thread */
    class CreateNewContactThread extends Thread {

        /**
         * Constructor for CreateNewContactThread
         */
        public CreateNewContactThread() {
        }

        /**
         * Saves off the main thread, then turns the raw contact id into the aggregate contact id.
         * Both runnables are posted only if an activity is still attached; otherwise the dialog is
         * left as it is and nothing opens.
         */
        @Override
        public void run() {

            long rawcontactId = createExchangeContact(getActivity(), mHandler, true);
            Activity activity = getActivity();
            if (activity != null) {
                long contactId = -1;
                // A -1 from SQLite errors and a 0 from batch failure both skip the lookup, so
                // contactId stays -1.
                if (rawcontactId > 0) {
                    Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawcontactId);
                    // getContactLookupUri maps the raw contact to its aggregate contact's lookup
                    // URI, whose last segment is the contact id that parseId extracts.
                    Uri lookupUri = RawContacts.getContactLookupUri(getActivity()
                            .getContentResolver(), uri);
                    if (lookupUri != null) {
                        contactId = ContentUris.parseId(lookupUri);
                    }
                }
                // Dismiss is posted before the after-save runnable, so the dialog closes before
                // the detail screen starts. On failure the dialog is still dismissed and the
                // screen stays open.
                mHandler.post(mDismissRunnable);
                RunnableAfterSave mRunnerAfterSave = new RunnableAfterSave(contactId);
                mHandler.post(mRunnerAfterSave);
            }
        }
    }

    /**
     * Runs on the handler. It is skipped when the fragment is detached or paused, which leaves the
     * dialog showing.
     */
    Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && !isPause && mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    };

    /**
     * Runs on the handler after saving. Success means contactId > 0; only then does it open the
     * saved contact's detail screen and finish the hosting activity, so the user lands on the new
     * copy instead of the directory entry.
     */
    class RunnableAfterSave implements Runnable {

        long contactId;
        boolean mSuccess;

        public RunnableAfterSave(long id) {
            this.contactId = id;
            mSuccess = (contactId > 0) ? true : false;
        }

        @Override
        public void run() {
            if (mSuccess) {
                Uri mUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
                Intent intent = ContactsUtils.getOpenContactDetailIntent(mUri);
                startActivity(intent);
                getActivity().finish();
            } else {
                mSavingThread = null;
            }
        }
    }

    /**
     * A directory entry offers no edit intent, so the base class receives null.
     */
    @Override
    protected Intent getEditIntent() {

        // for the directory
        return null;
    }

    /**
     * override click call listener
     */
    @Override
    protected boolean callDefaultNumber() {

        // Returns true only when a default number exists and a call intent was started. With no
        // number nothing is launched and the result is false. Unlike the list rows, this call
        // starts directly rather than through DirectCallThread.
        boolean ret = false;
        // call the default number
        final String number = mContactInfo.getDefaultPhoneNumber();
        if (!TextUtils.isEmpty(number)) {
            Intent callIntent = new Intent("android.intent.action.CALL_PRIVILEGED",
                    Uri.fromParts("tel", number, null));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(callIntent);
            ret = true;
        }
        return ret;
    }

    /**
     * Mirrors init but uses restartLoader, which drops the current loader's data and reloads for
     * the new URI. mContactInfo is replaced first, so the next onLoadFinished binds into the new
     * instance. A null intent is ignored; one without data finishes the screen.
     */
    public void updateNewIntent(Intent newIntent) {

        if (newIntent != null) {
            final Uri intentUri = newIntent.getData();
            if (intentUri != null) {
                // create instance
                mContactInfo = new HtcContactInfoCompanyDirectory(mAppContext, intentUri);
                // build parameters
                Bundle mLoaderBundle = new Bundle();
                mLoaderBundle.putString(EXTRA_URI_TAG, intentUri.toString());
                // restart loader for the new intent
                mContactLoader = (ContactLoader) getLoaderManager().restartLoader(LOADER_CONTACT_ID,
                        mLoaderBundle, mLoaderContactCallbacks);
            } else {
                finishSelf();
            }
        }
    }

    /**
     * data changed
     */
    @Override
    protected void dataChanged() {

        // rebuild all entries
        buildEntries();
        // The adapter is created once, when an activity exists, and is reused after that; later
        // calls hand it the freshly rebuilt sections.
        Activity activity = getActivity();
        if (mAdapter == null) {
            if (activity != null) {
                // create new adapter while no adapter available
                mAdapter = new ViewAdapter(activity, mSections);
            }
        } else {
            mAdapter.setSections(mSections);
        }
        setListAdapter(mAdapter);
        // Forces a redraw so the rebuilt rows show at once.
        getListView().invalidate();
    }

    @Override
    protected void setListViewDividerType() {

        // The divider controller tries the communication-specific rule first and falls back to the
        // general list rule when that returns -1.
        final HtcListView listview = getListView();
        if (listview != null) {
            listview.setDividerController(new IDividerController() {
                @Override
                public int getDividerType(int position) {

                    int dividerType = HtcListviewUtil.getListViewCommunicationDividerType(position, listview, mAdapter);
                    if (-1 == dividerType) {
                        dividerType = HtcListviewUtil.getListViewDividerType(position, listview);
                    }
                    return dividerType;
                }
            });
        }
    }
}
