/*
 * Shows the contact held in one vCard as a checklist of its fields, lets the user choose the
 * target account and which fields to keep, and writes the kept fields to the contacts provider.
 * onCreate chooses the account and starts a worker thread that parses the bytes or URI passed in
 * the intent. EntryParseHandler stores the parsed entry and posts a message, so the main thread
 * builds the list. buildEntries turns each field of the VCardEntry into a ViewEntry that records
 * the field's list index, and ViewAdapter shows these rows with check boxes. On save, unchecked
 * rows are removed from the VCardEntry by those indexes, then insert operations are built and
 * applied in one batch, with deletions of same-named contacts added when the user chooses to
 * replace. Per-account limits on how many items of each kind and type may be kept are checked
 * whenever rows are rebuilt or checked.
 */
package com.htc.contacts.advanced;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.EntityModifier;
import com.htc.contacts.model.PCAccount;
import com.htc.contacts.util.AsyncResult;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.SNUtils;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.title.DetailActionBar;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.vcard.VCardConfig;
import com.htc.vcard.VCardEntry;
import com.htc.vcard.VCardEntryConstructor;
import com.htc.vcard.VCardEntryHandler;
import com.htc.vcard.VCardInterpreter;
import com.htc.vcard.VCardParser;
import com.htc.vcard.VCardParser_V21;
import com.htc.vcard.VCardParser_V30;
import com.htc.vcard.VCardSourceDetector;
import com.htc.vcard.exception.VCardException;
import com.htc.vcard.exception.VCardNestedException;
import com.htc.vcard.exception.VCardNotSupportedException;
import com.htc.vcard.exception.VCardVersionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * mVCardEntry and mVCardDisplayName are written by the parsing thread in EntryParseHandler and
 * read on the main thread once the message it posts arrives. Everything else here is touched only
 * from the main thread.
 */
public class ImportVCardActivity2 extends BaseListActivity{
    private static final String TAG = "ImportVCardActivity2";
    /**
     * What codes for mLocalHandler. LAUNCH_ACCOUNT_PICKER is posted from onCreate;
     * CONTACTS_CHANGED_MESSAGE comes from the parsing thread with an AsyncResult holding the
     * completion string.
     */
    private static final int LAUNCH_ACCOUNT_PICKER = 2;
    private static final int CONTACTS_CHANGED_MESSAGE = 1;
    /**
     * Dialog id passed to createDialog for the replace-or-new question shown when a same-named
     * contact already exists in the account.
     */
    private static final int DIAGLOG_REPLACE_OR_NEW = 0;
    private static final int ENTRY_SOURCE_NORMAL = 0;
    private static final int ENTRY_SOURCE_ANDROID_CUSTOM = 1;
    /**
     * Accounts the contact can be saved to, SIM accounts left out, with the phone account type
     * moved to index 0 in onCreate. Most lookups index it with mSelectedAccountTypeAndName.
     */
    private List<AccountWithDataSet> mAccountList;
    /**
     * Display name of the parsed entry. checkAllUnSelectedOrNot keeps Save enabled while this is
     * non-null, even when no row is checked.
     */
    private String mVCardDisplayName = null;
    private ViewEntry mAccountTypeAndNamesEntry;
    /**
     * True when onResume must rebuild the rows. It starts true and each CONTACTS_CHANGED_MESSAGE
     * sets it again; the handler clears it only when it has rebuilt the rows itself.
     */
    private boolean mIsDirty = true;
    /**
     * Makes the handler call dataChanged only for the first completion message, so a later message
     * refreshes only the title.
     */
    private boolean mCONTACT_INFO_COMPLETED = false;
    /**
     * Rows shown by ViewAdapter, in order: the account row first, then the field rows. A row's
     * index here is its adapter position.
     */
    private ArrayList<ViewEntry> mSections = new ArrayList<ViewEntry>();
    private ViewAdapter mLocalAdapter;
    /**
     * Raw vCard bytes from the "result" extra. readOneVCardFile reads from mVcardUri instead
     * whenever that is set.
     */
    private byte [] mVcard = null;
    private Uri mVcardUri = null;
    private Intent mLocalIntent = null;
    /**
     * Held so onEntryCreated can cancel parsing once an entry has been built; readOneVCardFile
     * replaces it on each parse attempt.
     */
    VCardParser mVCardParser = null;
    /**
     * Index into mAccountList of the target account. It stays 0 unless the intent names a listed
     * account or the user picks one in the dialog.
     */
    private int mSelectedAccountTypeAndName = 0;

    /**
     * Parsed entry, null until the parsing thread delivers it. Unchecked fields are removed from
     * its lists just before the insert operations are built, so its lists then no longer match the
     * rows.
     */
    private VCardEntry mVCardEntry;
    private DetailActionBar mLocalActionBar = null;
    /**
     * Account type of the selected account, set by setCurrentAccountSource. getMaxAllowedNumber
     * and getMaxAllowedNumberString read their DataKinds from it.
     */
    AccountType mCurrentContactsSource;
    HtcFooterButton mSaveButton;
    /**
     * Created on the first limit warning and reused, so repeated warnings replace the text of one
     * toast instead of queueing new ones.
     */
    Toast mToastForMaxItems = null;
        /**
         * Extends the base view entry with the selection state and the back-reference into the
         * VCardEntry lists that the save step needs.
         */
        protected static class ViewEntry extends HtcViewContactBaseFragment.ViewEntry
        {
            /**
             * Local kinds are 61 to 65, clear of the literal kinds 6 to 43 used by the build and
             * limit methods. Local view types are 21 and 22, clear of the 0, 1 and 2 also returned
             * by getItemViewType.
             */
            private static final int LOCAL_KIND_BASE = 60;
            private static final int LOCAL_VIEW_TYPE_BASE = 20;
            /**
             * Each field row starts selected. Label rows and the account row set this to false, so
             * the limit count and the Save check skip them.
             */
            public boolean isChecked = true;
            /**
             * Index of the source item in the matching VCardEntry list, or in the custom property
             * list for custom rows. Birthday rows use -1 because the birthday is a single value.
             */
            public int entryIndex;
            private static final int KIND_ACCOUNT_TYPE_AND_NAME = LOCAL_KIND_BASE + 2;
            private static final int KIND_PHOTO = LOCAL_KIND_BASE + 1;
            private static final int KIND_PHONE = LOCAL_KIND_BASE + 3;
            private static final int KIND_EMAIL = LOCAL_KIND_BASE + 4;
            private static final int KIND_POSTAL = LOCAL_KIND_BASE + 5;
            private static final int VIEW_TYPE_ACCOUNT_TYPE_AND_NAME = LOCAL_VIEW_TYPE_BASE + 1;
            private static final int VIEW_TYPE_PHOTO = LOCAL_VIEW_TYPE_BASE + 2;
        }

        /**
         * Holders kept on each row view under R.id.htc_list_item_tag; kind copies the entry's kind
         * so the holder's shape can be matched to it.
         */
        class CommonListItem {
        public int kind;
        }

        class AccountTypeAndNameItem extends CommonListItem {
            public HtcListItem2LineText mHtcListItem2LineText;

            /**
             * The secondary line starts invisible; bindAccountTypeAndNameView sets it to the
             * account label each time the row is bound.
             */
            public AccountTypeAndNameItem(Context context) {
                this.mHtcListItem2LineText = new HtcListItem2LineText(context);
                this.mHtcListItem2LineText.setSecondaryTextVisibility(View.INVISIBLE);
            }
        }

        class InformationItem extends CommonListItem {
            public HtcListItem2LineText mHtcListItem2LineText;
            public HtcCheckBox mHtcListItemCheckBox;

            /**
             * Holder for a field row: two lines of text with a check box after them.
             */
            public InformationItem(Context context) {
                this.mHtcListItem2LineText = new HtcListItem2LineText(context);
                this.mHtcListItemCheckBox = new HtcCheckBox(context);
            }
        }

        class PhotoItem extends InformationItem {
        public HtcListItemQuickContactBadge mHtcListItemQuickContactBadge;

        /**
         * Adds a badge in front of the text for the photo; the overlay is set to null.
         */
        public PhotoItem(Context context) {
            super(context);
            this.mHtcListItemQuickContactBadge = new HtcListItemQuickContactBadge(context);
            this.mHtcListItemQuickContactBadge.getBadge().setOverlay(null);
        }
    }

    /**
     * The search key is consumed here and does nothing on this screen; every other key goes to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_SEARCH) ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * The default result is set before anything else, so any way of leaving without a save reports
     * RESULT_CANCELED. The account list is ordered and the selection resolved before
     * setCurrentAccountSource reads it, and the parse thread reports back only through
     * mLocalHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"onCreate()...");
        super.onCreate(savedInstanceState);
        mLocalIntent = getIntent();
        //Set the default result ,user can get result from here if he presses back button.
        setResult(RESULT_CANCELED, mLocalIntent);
        // Window features must be requested before setContentView, so this comes ahead of it.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        initActionBar();
        setContentView(R.layout.specific_generic_overlap_listview_footer_layout);
        AccountTypeManager sources = AccountTypeManager.getInstance(this);
        // The check that follows reads get(0), so at least one account is expected here.
        this.mAccountList = sources.getAccountsWithoutSim(true);

        //Move the PHONE account type to the first position if it is not there.
        if(!("com.htc.android.pcsc".equals(mAccountList.get(0).type))){
            // Only the first match is moved. Example: types [A, B, phone, C] become [phone, A, B,
            // C], making the phone account the default at index 0.
            if(mAccountList.size()>1){
                Log.d(TAG, "The first account type is not Phone, move it to the first position...");
                int i=1;
                for(;i<mAccountList.size();i++){
                    if("com.htc.android.pcsc".equals(mAccountList.get(i).type)){
                        AccountWithDataSet pcsc = mAccountList.remove(i);
                        mAccountList.add(0, pcsc);
                        break;
                    }
                }
            }
        }

        //If default account type is passed in, use it
        String acc_type =  this.getIntent().getStringExtra("acc_type");
        String acc_name = this.getIntent().getStringExtra("acc_name");

        // When either extra is missing and there is more than one account, the picker is queued on
        // the handler, so it shows after onCreate returns. With a single account, index 0 is used
        // without asking.
        if(acc_type == null || acc_name == null){
            if(this.mAccountList.size() > 1){
                mLocalHandler.obtainMessage(LAUNCH_ACCOUNT_PICKER).sendToTarget();
            }
        }else{
            // Both type and name must match; a pair that is not in the list leaves the selection
            // at 0.
            for (int i=0; i<mAccountList.size(); i++ ){
                if (acc_type.equals(mAccountList.get(i).type) && acc_name.equals(mAccountList.get(i).name)){
                    mSelectedAccountTypeAndName=i;
                    break;
                }
            }
        }
        setCurrentAccountSource();

        // Either source is enough to start the parse; when both are given, readOneVCardFile reads
        // the URI.
        mVcard = this.getIntent().getByteArrayExtra("result");
        mVcardUri = getIntent().getParcelableExtra("result_uri");

        // Create a thread for getting contact information from vCard file...
        if (mVcard == null && mVcardUri == null) {
            Log.d(TAG,"mVcard is null");
        } else {
            // Parsing runs off the main thread; the entry comes back through EntryParseHandler and
            // mLocalHandler, so the list stays empty until then.
            LoadContactInfo loadContactInfo = new LoadContactInfo();
            Thread loadContactInfoThread = new Thread(loadContactInfo);
            loadContactInfoThread.start();
        }

        HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
        // Button 1 saves through doSave; button 2 finishes with the cancelled result set at the
        // start of onCreate.
        buttonLayout.rebuildButtons("save_cancel");
        mSaveButton = buttonLayout.getButton1View();
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doSave();
            }
        });

        HtcFooterButton cancelButton = buttonLayout.getButton2View();
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
}

    /**
     * The up arrow goes through onBackPressed, so it also leaves with RESULT_CANCELED.
     */
    protected void initActionBar() {
        mLocalActionBar = new DetailActionBar(this, getActionBar(), 2);
        (mLocalActionBar.getCustomContainer()).setBackUpOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    //-----------------------------------------------------------------------------------
    // Action for dialog
    //-----------------------------------------------------------------------------------
    private DialogInterface.OnClickListener mReplaceContactListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //Replace
            AccountWithDataSet account = mAccountList.get(mSelectedAccountTypeAndName);
            // Runs after doSave has already set the account on mVCardEntry. Finds contacts whose
            // structured name matches the display name by appending the name as a path segment,
            // limited to the selected account through the where clause.
            Uri uri =HtcContactsContract.StructuredNameExtension.CONTENT_LOOKUP_URI ;
            uri = uri.buildUpon().appendPath(ImportVCardActivity2.this.mVCardEntry.getDisplayName()).build();
            String where="account_name=? and account_type=?";
            String[] whereArgs = new String[] {String.valueOf(account.name), String.valueOf(account.type)};
            Cursor cursor = mAppContext.getContentResolver().query(uri,
                    null,
                    where,
                    whereArgs,
                    null);

            //Delete all the contacts with the same name in the specific account
            int num = 0;
            // Unchecked rows are dropped from the entry before the insert operations are built, so
            // only the checked data is written. The deletions join the same batch after the
            // insert, so a batch that fails leaves the old contacts in place.
            removeUnselectedItemsFromVCardEntry();
            // Insert operations come first in the list, so the first result of the batch is the
            // new raw contact that pushIntoContentResolver returns.
            ArrayList<ContentProviderOperation> operationList = mVCardEntry.constructInsertOperations(
                    mAppContext.getContentResolver(), null);
            if(cursor != null && cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    String lookup = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
                    // Lookup keys that contain "HTC_01" are skipped, so those contacts are left in
                    // place. Only the other matches are deleted, together with the insert of the
                    // new contact.
                    if (!TextUtils.isEmpty(lookup) && !lookup.contains("HTC_01")) {
                        Uri delUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);
                        operationList.add(ContentProviderOperation.newDelete(delUri).build());
                        num++;
                    }
                }
            }
            Log.d(TAG,"Number of contacts to delete: "+num);
            if(cursor != null){
                cursor.close();
            }
            // RESULT_OK is set only when the batch gives back a first URI. The activity closes
            // either way; on failure the user sees a toast and the caller gets the cancelled
            // result.
            if (pushIntoContentResolver(operationList) != null) {
                setResult(RESULT_OK, mLocalIntent);
            }
            finish();
        }
    };

    /**
     * Inserts the checked fields as a separate contact and leaves the same-named contacts as they
     * are.
     */
    private DialogInterface.OnClickListener mNewContactListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            //Save as new contact
            removeUnselectedItemsFromVCardEntry();
            ArrayList<ContentProviderOperation> operationList = mVCardEntry.constructInsertOperations(
                    mAppContext.getContentResolver(), null);
            // Same result handling as the replace path: RESULT_OK only for a non-null URI, then
            // the activity closes.
            if (pushIntoContentResolver(operationList) != null) {
                setResult(RESULT_OK, mLocalIntent);
            }
            finish();
        }
    };

    /**
     * Returns null for any id other than DIAGLOG_REPLACE_OR_NEW. The negative button has no
     * listener, so it only closes the dialog; the screen stays open with no fields removed and
     * Save can be pressed again.
     */
    private Dialog createDialog(int id) {
        HtcAlertDialog dialog = null;
        switch (id) {
            case DIAGLOG_REPLACE_OR_NEW:
                // The display name is put into the question string through its format placeholder.
                String message = String.format(getString(R.string.question_replace_contact), mVCardEntry.getDisplayName());
                dialog = (new HtcAlertDialog.Builder(this))
                .setTitle(R.string.st_warning)
                .setMessage(message)
                .setPositiveButton(R.string.va_replace, mReplaceContactListener)
                .setNeutralButton(R.string.va_new, mNewContactListener)
                .setNegativeButton(R.string.va_cancel, null)
                .setCancelable(true)
                .create();
                break;
        }
        return dialog;
    }

    /**
     * Three ways to finish: no entry yet, insert without a lookup when there is no display name,
     * or look for a same-named contact in the account and either ask the user or insert directly.
     */
    private void doSave(){
        // Save pressed before the parse delivered an entry: the activity closes with the cancelled
        // result.
        if(mVCardEntry == null){
            Log.d(TAG,"mVCardEntry is null while calling doSave()...");
            finish();
        }else{
            AccountWithDataSet account = mAccountList.get(mSelectedAccountTypeAndName);
            // Set here so constructInsertOperations writes to the chosen account; both dialog
            // listeners rely on this having been done.
            mVCardEntry.setAccount(account);
            // Without a display name there is nothing to match against, so the contact is inserted
            // without a lookup.
            if(TextUtils.isEmpty(mVCardEntry.getDisplayName())) {
                removeUnselectedItemsFromVCardEntry();
                ArrayList<ContentProviderOperation> operationList = mVCardEntry.constructInsertOperations(
                        mAppContext.getContentResolver(), null);
                if (pushIntoContentResolver(operationList) != null) {
                    setResult(RESULT_OK, mLocalIntent);
                }
                finish();
            }else{
                Uri uri =HtcContactsContract.StructuredNameExtension.CONTENT_LOOKUP_URI ;
                uri = uri.buildUpon().appendPath(mVCardEntry.getDisplayName()).build();
                String where="account_name=? and account_type=?";
                String[] whereArgs = new String[] {String.valueOf(account.name), String.valueOf(account.type)};
                Cursor cursor = mAppContext.getContentResolver().query(uri,
                        null,
                        where,
                        whereArgs,
                        null);

                // A match shows the dialog, and the rest of the save happens in its listeners; the
                // activity stays open until one of them runs.
                if(cursor != null && cursor.getCount() > 0){
                    //Get contact with the same name in this account
                    Dialog d = createDialog(DIAGLOG_REPLACE_OR_NEW);
                    if (d != null) {
                        d.show();
                    }
                    cursor.close();
                }else{
                    //Save without asking
                    removeUnselectedItemsFromVCardEntry();
                    ArrayList<ContentProviderOperation> operationList = mVCardEntry.constructInsertOperations(
                            mAppContext.getContentResolver(), null);
                    if (pushIntoContentResolver(operationList) != null) {
                        setResult(RESULT_OK, mLocalIntent);
                    }
                    if(cursor != null){
                        cursor.close();
                    }
                    finish();
                }
            }
        }
    }

    /**
     * Enables Save as soon as any row is checked. With none checked, Save stays enabled only if
     * the entry has a display name, so a card with a name can still be saved with its name alone.
     * Example: clearing every box on a card with a name leaves Save on; on a card without one it
     * turns Save off.
     */
    private void checkAllUnSelectedOrNot(){
        int num = mLocalAdapter.getCount();
        for(int i=0;i<num;i++){
            ViewEntry entry = (ViewEntry) mLocalAdapter.getItem(i);
            if(entry.isChecked){
                mSaveButton.setEnabled(true);
                return;
            }
        }
        if(mVCardDisplayName == null){
            mSaveButton.setEnabled(false);
        }else{
            mSaveButton.setEnabled(true);
        }
    }

    /**
     * Rebuilds only when mIsDirty is set, which covers a completion message that arrived while the
     * activity was in the background.
     */
    @Override
    protected void onResume() {
        Log.d(TAG,"onResume()... mIsDirty:"+mIsDirty);
        if(mVCardEntry == null){
            Log.d(TAG, "no contact information");
            super.onResume();
        }else{
            if (mIsDirty) {
                dataChanged();
                mIsDirty = false;
                Bitmap photo = null;

                if (mVCardEntry != null) {
                    // Uses the first non-empty photo for the title. Example: photos [empty, A, B]
                    // pick A. If all are empty, the loop ends on the last item, which is empty, so
                    // no bitmap is decoded and the title has no photo.
                    List<VCardEntry.PhotoData> photos = mVCardEntry.getPhotoList();

                    if ((photos != null) && (photos.size() > 0)) {
                        VCardEntry.PhotoData item = null;
                        for (int i = 0; i < photos.size(); i++) {
                            item = photos.get(i);
                            if ((item != null) && (item.isEmpty() == false)) {
                            	Log.d(TAG, "Location of first non null photo: " + i + "/" + photos.size());
                                break;
                            }
                        }

                        if (item != null) {
                            if(!item.isEmpty()) {
                                photo = BitmapFactory.decodeByteArray(item.getBytes(), 0, item.getBytes().length, null);
                            } else {
                            	Log.d(TAG, "item.photoBytes is null");
                            }
                        }
                    }
                }

				// Title shows the display name, the import caption and the chosen photo; passing
				// null and -1 means there is no stored contact behind it.
				ContactsUtils.updateContactCardTitle(this, null, this.mVCardDisplayName,
						-1, 0, null,
						this.getString(R.string.import_one_vcard_string),
						photo, false, false, false, false, mLocalActionBar);
                hideLinkView();
            }
            super.onResume();
        }
    }

    /**
     * Empty hook called after each title update; subclasses can override it.
     */
    protected void hideLinkView(){}

    /**
     * Drops references to the adapter, the rows and the parser after the base class has torn down.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(mLocalAdapter != null){
            mLocalAdapter = null;
        }
        if(mSections != null){
			mSections.clear();
            mSections = null;
	    }

        if(mVCardParser != null){
            mVCardParser = null;
        }
    }

    /**
     * Runs on the main thread. The worker thread never touches views; it only posts
     * CONTACTS_CHANGED_MESSAGE here.
     */
    private Handler mLocalHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case LAUNCH_ACCOUNT_PICKER:
            {
                Dialog d = pickAccountTypeAndName();
                if (d != null) {
                    d.show();
                }
            }
            break;

            case CONTACTS_CHANGED_MESSAGE:
                Log.d(TAG,"xxxx CONTACTS_CHANGED_MESSAGE mIsForegroundActivity: "+mIsForegroundActivity);
                mIsDirty = true;
                // In the background only mIsDirty is set, and onResume does the rebuild when the
                // activity comes back.
                if (mIsForegroundActivity) {
                    AsyncResult result = (AsyncResult)msg.obj;
                    // Only a result equal to the completion string from onEntryCreated updates the
                    // title and rows.
                    if ((null != result) && (result.result instanceof String)) {
                        if ("CONTACT_INFO_COMPLETED".equals((String) result.result)) {
							Bitmap photo = null;

							if (ImportVCardActivity2.this.mVCardEntry != null) {
								List<VCardEntry.PhotoData> photos =
								    ImportVCardActivity2.this.mVCardEntry.getPhotoList();

								if ((photos != null) && (photos.size() > 0)) {
									VCardEntry.PhotoData item = null;
									for (int i = 0; i < photos.size(); i++) {
										item = photos.get(i);
										if ((item != null) && (item.isEmpty() == false)) {
											Log.d(TAG, "Location of first non null photo: " + i + "/" + photos.size());
											break;
										}
									}

									if (item != null) {
										if(!item.isEmpty()) {
											photo = BitmapFactory.decodeByteArray(item.getBytes(), 0, item.getBytes().length, null);
										} else {
											Log.d(TAG, "item.photoBytes is null");
										}
									}
								}
							}

							ContactsUtils.updateContactCardTitle(ImportVCardActivity2.this, null, ImportVCardActivity2.this.mVCardDisplayName,
                                    -1, 0, null,
                                    ImportVCardActivity2.this.getString(R.string.import_one_vcard_string),
                                    photo, false, false, false, false, mLocalActionBar);

							ImportVCardActivity2.this.hideLinkView();

                            // dataChanged runs once here; later messages only refresh the title.
                            if (!mCONTACT_INFO_COMPLETED) {
                                ImportVCardActivity2.this.dataChanged();
                                mCONTACT_INFO_COMPLETED = true;
                            }
                        }

                        // Cleared so the next onResume does not build the rows a second time.
                        mIsDirty = false;
                    }
                }
                break;
            }
        }
    };

    /**
     * Rebuilds rows from mVCardEntry and the selected account, then reattaches the adapter because
     * buildEntries detached it from the list. It then applies the limits and refreshes the Save
     * button, in that order, so Save reflects any rows the limit pass unchecked.
     */
    private void dataChanged(){
        Log.d(TAG,"dataChanged()");
        buildEntries();
        if(mLocalAdapter == null){
            mLocalAdapter = new ViewAdapter();
        }else{
            mLocalAdapter.notifyDataSetChanged();
        }
        setListAdapter(mLocalAdapter);
        getListView().invalidate();
        // A null target counts every checked row, and rows past a limit are unchecked here, with a
        // warning toast.
        checkMaxAllowedItems(null);
        checkAllUnSelectedOrNot();
    }

    /**
     * Fills mSections in a fixed order: account row, phones, emails, postal addresses, relations,
     * then IMs, notes, organizations, nicknames, websites, events and photos. Category entries add
     * nothing. It also updates the title, so it can run without dataChanged only if the rows are
     * reattached afterwards.
     */
    private void buildEntries() {
        // Removed first so that repeated rebuilds, such as after an account pick, do not stack
        // separator headers.
        if(mSeparatorHeader != null){
            mList.removeHeaderView(mSeparatorHeader);
        }

        // The adapter is taken off the list while the header is swapped; dataChanged sets it again
        // through setListAdapter.
        if(mLocalAdapter != null){
            mList.setAdapter(null);
        }

            // All rows are rebuilt from mVCardEntry, so any check box state from the last build is
            // dropped and every field row starts checked again.
            mSections.clear();
            ArrayList<ViewEntry> subSections;

            addSeparatorHeader(R.string.htc_listSeparatorSelectContactInfo);
                // The account row is always the first row, right under the separator header.
                mAccountTypeAndNamesEntry = newAccountTypeAndNamesEntry(this.getResources());
                mSections.add(mAccountTypeAndNamesEntry);

            // category
            subSections = buildCategoryEntries();

            // phones
            subSections = buildPhoneEntries();
            if ((subSections != null) && !subSections.isEmpty()) {
                for(ViewEntry i : subSections) {
                    this.mSections.add(i);
                }
            }

            subSections = buildMailEntries();
            if ((subSections != null) && !subSections.isEmpty()) {
                for(ViewEntry i : subSections) {
                    this.mSections.add(i);
                }
            }

            subSections = buildPostalEntries();
            if ((subSections != null) && !subSections.isEmpty()) {
                for(ViewEntry i : subSections) {
                    this.mSections.add(i);
                }
            }

            subSections = this.buildRelationShipEntries();
            if ((subSections != null) && !subSections.isEmpty()) {
                for(ViewEntry i : subSections) {
                    this.mSections.add(i);
                }
            }

            // These sections are built before the check below and appended only when at least one
            // of them has rows, in the order listed.
            ArrayList<ViewEntry> imSection = buildImEntries();
            ArrayList<ViewEntry> noteSection = buildNotesEntries();
            ArrayList<ViewEntry> organizationSection = buildOrganizationEntries();
            ArrayList<ViewEntry> nicknameSection = this.buildNicknameEntries();
            ArrayList<ViewEntry> websiteSection = buildWebsiteEntries();
            ArrayList<ViewEntry> eventsSection = buildEventEntries();
            ArrayList<ViewEntry> photoSection = buildPhotoEntries();

            if (((noteSection != null) && !noteSection.isEmpty()) ||
                ((organizationSection != null) && !organizationSection.isEmpty()) ||
                ((nicknameSection != null) && !nicknameSection.isEmpty()) ||
                ((websiteSection != null) && !websiteSection.isEmpty()) ||
                ((eventsSection != null) && !eventsSection.isEmpty())||
                ((imSection != null) && !imSection.isEmpty())||
                ((photoSection != null) && !photoSection.isEmpty())
                ) {
                if ((imSection != null) && !imSection.isEmpty()) {
                    for(ViewEntry i : imSection) {
                        this.mSections.add(i);
                    }
                }
                if ((noteSection != null) && !noteSection.isEmpty()) {
                    for(ViewEntry i : noteSection) {
                        this.mSections.add(i);
                    }
                }
                if ((organizationSection != null) && !organizationSection.isEmpty()) {
                    for(ViewEntry i : organizationSection) {
                        this.mSections.add(i);
                    }
                }

                if ((nicknameSection != null) && !nicknameSection.isEmpty()) {
                    for(ViewEntry i : nicknameSection) {
                        this.mSections.add(i);
                    }
                }

                if ((websiteSection != null) && !websiteSection.isEmpty()) {
                    for(ViewEntry i : websiteSection) {
                        this.mSections.add(i);
                    }
                }

                if ((eventsSection != null) && !eventsSection.isEmpty()) {
                    for(ViewEntry i : eventsSection) {
                        this.mSections.add(i);
                    }
                }

                if ((photoSection != null) && !photoSection.isEmpty()) {
                    for(ViewEntry i : photoSection) {
                        this.mSections.add(i);
                    }
                }
            }

        // Same choice of photo as in onResume: the first non-empty one, or none.
        Bitmap photo = null;

        if (mVCardEntry != null) {
            List<VCardEntry.PhotoData> photos = mVCardEntry.getPhotoList();

            if ((photos != null) && (photos.size() > 0)) {
                VCardEntry.PhotoData item = null;
                for (int i = 0; i < photos.size(); i++) {
                    item = photos.get(i);
                    if ((item != null) && (item.isEmpty() == false)) {
                    	Log.d(TAG, "Location of first non null photo: " + i + "/" + photos.size());
                        break;
                    }
                }

                if (item != null) {
                    if(!item.isEmpty()) {
                        photo = BitmapFactory.decodeByteArray(item.getBytes(), 0, item.getBytes().length, null);
                    } else {
                    	Log.d(TAG, "item.photoBytes is null");
                    }
                }
            }
        }

        boolean bPotts = false;
        ContactsUtils.updateContactCardTitle(ImportVCardActivity2.this, null,
                mVCardDisplayName, -1, 0,
                null, this.getString(R.string.import_one_vcard_string),
                photo, false, bPotts, false, false, mLocalActionBar);

        hideLinkView();

        // A blank row is added if nothing was built; newLabelEntry accepts the single space
        // because it is not an empty string.
        if (mSections.size() == 0) {
            this.mSections.add(newLabelEntry(" "));
        }
        Log.d(TAG,"Number of mSections: " + mSections.size());
    }

    /**
     * Returns null only when res is null. data carries the decoded bitmap that bindPhotoView draws
     * in the badge.
     */
    private ViewEntry newPhotoEntry(Resources res, Bitmap photo) {
        ViewEntry secTitleLine = null;

        if (res == null) {
            return secTitleLine;
        }
        secTitleLine = new ViewEntry();
        secTitleLine.text1 = res.getString(R.string.ContactCardPnVDescriptionOnePhoto);
        secTitleLine.kind = ViewEntry.KIND_PHOTO;
        secTitleLine.data = photo;
        secTitleLine.mimetype = Photo.CONTENT_ITEM_TYPE;
        return secTitleLine;
    }

    /**
     * Maps a raw type to its localized label through the DataKind's edit types. Returns null when
     * kind is null, type is 0 or no edit type matches; callers then fall back to the item's own
     * label or the group name alone.
     */
    private String buildActionString(DataKind kind, int type, boolean lowerCase) {
        String rtn = null;
        if((kind != null)&&type!=0){
            AccountType.EditType etype = EntityModifier.getType(kind, type);
            if (etype == null) {
                return rtn;
            }
            rtn = getString(etype.labelRes);
        }
        if(rtn!=null){
            rtn = lowerCase ? rtn.toLowerCase() : rtn;
        }
        return rtn;
    }

    /**
     * Formats the values through the kind's action body. Returns null when the kind has no action
     * body or it yields null. Callers pass a non-null kind, since kind.actionBody is read
     * directly.
     */
    private String buildDataString(DataKind kind, ContentValues values) {
        if (kind.actionBody == null) {
            return null;
        }
        CharSequence data;
        data = kind.actionBody.inflateUsing(this, values);
        return data == null ? null : data.toString();
    }

    /**
     * Any type not listed below, custom types included, keeps the mobile icon set as the default.
     */
    private int getDrawableIdOfPhoneType(int _RawValue) {
        int iReturn = ResourcesUtils.ActionIcon.getActionMobileIcon();

        switch (_RawValue) {
            case CommonDataKinds.Phone.TYPE_HOME:
            case CommonDataKinds.Phone.TYPE_FAX_HOME:
                iReturn = ResourcesUtils.ActionIcon.getActionHomeIcon();
                break;
            case CommonDataKinds.Phone.TYPE_MOBILE:
                iReturn = ResourcesUtils.ActionIcon.getActionMobileIcon();
                break;
            case CommonDataKinds.Phone.TYPE_WORK:
            case CommonDataKinds.Phone.TYPE_FAX_WORK:
            case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
            case CommonDataKinds.Phone.TYPE_WORK_PAGER:
                iReturn = ResourcesUtils.ActionIcon.getActionWorkIcon();
                break;
            case CommonDataKinds.Phone.TYPE_PAGER:
                iReturn = ResourcesUtils.ActionIcon.getActionPagerIcon();
                break;
            case CommonDataKinds.Phone.TYPE_CAR:
                iReturn = ResourcesUtils.ActionIcon.getActionCarIcon();
                break;
            case CommonDataKinds.Phone.TYPE_OTHER:
            case CommonDataKinds.Phone.TYPE_ASSISTANT:
                iReturn = ResourcesUtils.ActionIcon.getActionAssistantIcon();
                break;
            case CommonDataKinds.Phone.TYPE_RADIO:
                iReturn = ResourcesUtils.ActionIcon.getActionRadioIcon();
                break;
            case CommonDataKinds.Phone.TYPE_CALLBACK:
            case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
            case CommonDataKinds.Phone.TYPE_ISDN :
            case CommonDataKinds.Phone.TYPE_MAIN :
            case CommonDataKinds.Phone.TYPE_OTHER_FAX :
            case CommonDataKinds.Phone.TYPE_TELEX :
            case CommonDataKinds.Phone.TYPE_TTY_TDD :
            case CommonDataKinds.Phone.TYPE_MMS :
                iReturn = ResourcesUtils.ActionIcon.getActionMobileIcon();
                break;
        }
        return iReturn;
    }

    /**
     * Builds a disabled, unchecked row that shows only text; returns null for null or empty text.
     */
    private ViewEntry newLabelEntry(String str) {
        ViewEntry ve;

        if (TextUtils.isEmpty(str)) {
            return null;
        }

        if (DEBUG) {
            Log.d(TAG, "new label entry");
        }

        ve = new ViewEntry();
        ve.entry_type = ViewEntry.ENTRY_TYPE_LABEL;
        ve.text1 = str;
        ve.enabled = false;
        ve.isChecked = false;
        return ve;
    }

    /**
     * The label is a localized type name, followed by " - " and the account name for the types
     * that have one; any other type shows its raw type string and name. setAccountTypeAndNameItem
     * builds the same label, so the two must stay in step.
     */
    private ViewEntry newAccountTypeAndNamesEntry(Resources res){
       ViewEntry ve = null;
        if (res == null) {
            return ve;
        }
        ve = new ViewEntry();
        if("com.htc.android.pcsc".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                ve.text1 = getString(PCAccount.obtainPCAccountLabelId());
            }else if("com.htc.android.myphonebook".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                ve.text1 = getString(R.string.contact_type_myphonebook);
            }else if("com.htc.android.mail.eas".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                ve.text1 = getString(R.string.contact_type_exchange) + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else if("com.google".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                ve.text1 = getString(R.string.nn_google) + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else if("com.htc.socialnetwork.facebook".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                ve.text1 = getString(R.string.nn_facebook) + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else if("com.htc.socialnetwork.flickr".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                ve.text1 = getString(R.string.nn_flickr) + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else if("com.htc.socialnetwork.plurk".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                ve.text1 = getString(R.string.contact_type_plurk) + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else if("com.twitter.android.auth.login".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                ve.text1 = getString(R.string.contact_type_twitter) + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else{
                ve.text1 = mAccountList.get(this.mSelectedAccountTypeAndName).type + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }
        ve.kind = ViewEntry.KIND_ACCOUNT_TYPE_AND_NAME;
        // Unchecked so the limit count and the Save check skip it.
        ve.isChecked = false;
        // With one account there is nothing to pick, so the row is disabled and clicks do not
        // reach onListItemClick.
        if(this.mAccountList.size()<=1){
            ve.enabled=false;
        }
        return ve;
    }

    /**
     * Forwards to the overload below after a null check on the context.
     */
    private ViewEntry newPhoneEntry(Context cxt, String label, String number, long id,
            Uri uri, int type, boolean isPrimary,long personId) {
        ViewEntry vEntry = null;
        if (cxt == null) {
            return null;
        }
        vEntry = newPhoneEntry(cxt, label, number, id, uri, type, isPrimary);
        return vEntry;
    }

    /**
     * text1 is the label, text2 the formatted number and text4 the default marker shown only for
     * the primary number. leftIconId comes from the raw phone type.
     */
    private ViewEntry newPhoneEntry(Context cxt, String label, String number, long id,
            Uri uri, int type, boolean isPrimary) {
        ViewEntry vEntry = null;
        if (cxt != null) {
            vEntry = new ViewEntry();
            vEntry.text1 = label;
            vEntry.text2 = number;
            vEntry.id = id;
            vEntry.uri = uri;
            vEntry.leftIconId = getDrawableIdOfPhoneType(type);

            vEntry.text4 = isPrimary ? cxt.getResources().getString(R.string.phone_default_indicator) : null;
            // The intent calls the displayed number through a tel URI.
            Uri uriTemp = Uri.fromParts("tel", number, null);
            vEntry.intent = new Intent("android.intent.action.CALL_PRIVILEGED", uriTemp);
            vEntry.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            vEntry.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            vEntry.isPrimary = isPrimary;
        }

        return vEntry;
    }

    /**
     * label is used when non-empty, otherwise the platform label for type. The intent sends mail
     * to the address.
     */
    private ViewEntry newEmailEntry(Context context, Uri uri, long id, int leftIconId, String label, String data, int type, boolean isPrimary) {
        ViewEntry vEntry = new ViewEntry();
        vEntry.leftIconId = ResourcesUtils.ActionIcon.getActionEmailIcon();
        CharSequence tmpLabel = ContactsUtils.getDisplayLabel(context, CommonDataKinds.Email.CONTENT_ITEM_TYPE, type, label);
        vEntry.text1 = TextUtils.isEmpty(label) ? tmpLabel.toString() : label;
        vEntry.text2 = data;
        vEntry.text4 = isPrimary ? context.getResources().getString(R.string.phone_default_indicator) : null;
        vEntry.id = id;
        vEntry.kind = ViewEntry.KIND_EMAIL;
        vEntry.isPrimary = isPrimary;
        Intent intent = ContactsUtils.getIntentSendEmail(data);
        vEntry.intent = intent;
        return vEntry;
    }

    /**
     * kind 7 is replaced by KIND_POSTAL in buildPostalEntries; uri and id are stored as given.
     */
    private ViewEntry newFindPostalEntry(Uri uri, long id,int leftIconId,String label,String address,int type){
        ViewEntry vEntry = new ViewEntry();
        vEntry.uri=uri;
        vEntry.leftIconId=leftIconId;
        vEntry.text1=label;
        vEntry.text2=address;
        vEntry.kind= 7;
        vEntry.id=id;
        return vEntry;
    }

    /**
     * Kind 10 matches the IM mimetype in getMaxAllowedNumber, and getViewTypeByKind gives it view
     * type 2.
     */
    private ViewEntry newImEntry(Context context, Uri uri, long id, String label, String data, int iRawValue) {
        ViewEntry ve = new ViewEntry();
        ve.text1=label;
        ve.text2=data;
        ve.kind = 10;
        ve.enabled = true;
        ve.id = id;
        return ve;
    }

    /**
     * Each phone becomes a row labeled with the phone group name and the type label, or the item's
     * own label when the type has none. Example: with strings "Phone" and "Work", a work number is
     * labeled "Phone (Work)"; type 0 with no label gives "Phone". idx is kept in entryIndex for
     * removal.
     */
    private ArrayList<ViewEntry> buildPhoneEntries(){
            ArrayList<ViewEntry> iParentEntry=new ArrayList<ViewEntry>();
            if((mVCardEntry==null)||(mVCardEntry.getPhoneList()==null)) return iParentEntry;
            for (int idx=0;idx<mVCardEntry.getPhoneList().size();idx++){
                VCardEntry.PhoneData pData = mVCardEntry.getPhoneList().get(idx);
                AccountTypeManager sources = AccountTypeManager.getInstance(this.mAppContext);
                // The kind is looked up for the selected account. Without one the item gets no
                // row, and since only rows can be unchecked, the item stays in the entry and is
                // saved.
                DataKind datakind=sources.getKindOrFallback(mAccountList.get(this.mSelectedAccountTypeAndName).type, null, Phone.CONTENT_ITEM_TYPE);
                if(datakind==null) continue;
                String sLabel=buildActionString( datakind,pData.getType(),false);
                if(sLabel==null){
                    if(pData.getLabel()!=null){
                        sLabel = pData.getLabel();
                    }
                }
                // The group name wraps the type label in parentheses; an empty label leaves the
                // group name alone.
                if((sLabel!=null)&&(sLabel.length()>0)) {
                    sLabel =  getString(R.string.nn_phone)+" ("+ sLabel+ ")";
                } else {
                    sLabel=getString(R.string.nn_phone);
                }
                ContentValues entryValues=new ContentValues();
                entryValues.put(CommonDataKinds.Phone.NUMBER, pData.getNumber());
                String sData=buildDataString(datakind,entryValues);
                // The raw phone type is passed for the icon; the row's kind is then overwritten
                // with KIND_PHONE for the limit checks.
                ViewEntry ve = newPhoneEntry(this.mAppContext, sLabel, sData, 0, null, pData.getType(), pData.isPrimary(), 0);
                if (ve != null) {
                    ve.mimetype = Phone.CONTENT_ITEM_TYPE;
                    ve.entryIndex = idx;
                    ve.kind = ViewEntry.KIND_PHONE;
                    iParentEntry.add(ve);
                }
            }

        return iParentEntry;
    }

    /**
     * Only non-empty photos get rows, each with its own decoded bitmap. entryIndex still refers to
     * the full photo list, so removal takes the right item even when empty photos were skipped.
     */
    private ArrayList<ViewEntry> buildPhotoEntries(){
        ArrayList<ViewEntry> iParentEntry = new ArrayList<ViewEntry>();
        if ((mVCardEntry != null) && (mVCardEntry.getPhotoList() != null)) {
            for (int idx=0;idx<mVCardEntry.getPhotoList().size();idx++) {

                VCardEntry.PhotoData pData = mVCardEntry.getPhotoList().get(idx);
                if ((pData != null) && !pData.isEmpty()) {
                    Bitmap photo = null;

                    photo = BitmapFactory.decodeByteArray(pData.getBytes(), 0, pData.getBytes().length, null);

                    ViewEntry ve = newPhotoEntry(ImportVCardActivity2.this.getResources(), photo);
                    if (ve != null) {
                        ve.mimetype = Photo.CONTENT_ITEM_TYPE;
                        ve.entryIndex = idx;
                        ve.kind = ViewEntry.KIND_PHOTO;
                        iParentEntry.add(ve);
                    }
                }
                else {
                	Log.d(TAG, "PhotoData is null or PhotoData.photoBytes is null");
                }
            }
        }
        return iParentEntry;
    }

    /**
     * Returns an empty list in every case; a non-empty category list is only logged when DEBUG is
     * set.
     */
    private ArrayList<ViewEntry> buildCategoryEntries() {
        ArrayList<ViewEntry> iParentEntry = new ArrayList<ViewEntry>();

        List<VCardEntry.CategoryData> categories = (mVCardEntry == null ? null : mVCardEntry.getCategories());
        if (categories != null) {
            if (categories.size() > 0) {
                if (DEBUG) {
                    Log.v(TAG, "Category list is not null and it could make contact belong some group");
                }
                return iParentEntry;
            }
        }
        return iParentEntry;
    }

    /**
     * Note row: fixed label, the note text as the second line and kind 19, which maps to the note
     * mimetype in the limit methods.
     */
    private ViewEntry newNotesEntry(Context context,String data,Uri uri,long id){
        ViewEntry ve=new ViewEntry();
        Resources res=context.getResources();
        ve.text1=res.getString(R.string.label_notes);
        ve.text2 = data;
        ve.uri=uri;
        ve.id=id;
        ve.kind=19;
        return ve;
    }

    /**
     * Same pattern as phones, with the address formatted through the kind. Type 0 is passed to
     * newEmailEntry because sLabel already holds the full label, so that label is used as given.
     */
    private ArrayList<ViewEntry> buildMailEntries(){
        ArrayList<ViewEntry> iParentEntry=new ArrayList<ViewEntry>();
        if((mVCardEntry==null)||(mVCardEntry.getEmailList()==null)) return iParentEntry;
        for(int idx=0;idx<mVCardEntry.getEmailList().size();idx++){
            VCardEntry.EmailData eData = mVCardEntry.getEmailList().get(idx);
            AccountTypeManager sources = AccountTypeManager.getInstance(this.mAppContext);
            DataKind datakind=sources.getKindOrFallback(mAccountList.get(this.mSelectedAccountTypeAndName).type, null, Email.CONTENT_ITEM_TYPE);
            if(datakind==null) continue;
            ContentValues entryValues=new ContentValues();
            entryValues.put(CommonDataKinds.Email.DATA1, eData.getAddress());
            String sData=buildDataString(datakind,entryValues);
            String sLabel= buildActionString(datakind,eData.getType(),false);
            if(sLabel==null){
                if(eData.getLabel()!=null){
                    sLabel = eData.getLabel();
                }
            }
            if((sLabel!=null)&&(sLabel.length()>0)) {
                sLabel =  getString(R.string.nn_email)+" ("+ sLabel+ ")";
            } else {
                sLabel=getString(R.string.nn_email);
            }
            ViewEntry ve=newEmailEntry(this.mAppContext, null, 0, ResourcesUtils.ActionIcon.getActionEmailIcon(), sLabel, sData, 0, eData.isPrimary());
            ve.mimetype = Email.CONTENT_ITEM_TYPE;
            ve.entryIndex = idx;
            ve.kind = ViewEntry.KIND_EMAIL;
            iParentEntry.add(ve);
        }
        return iParentEntry;
    }

    /**
     * Each address is formatted through the kind's action body from the postal columns; the label
     * is built the same way as for phones but without falling back to the item's own label.
     */
    private ArrayList<ViewEntry> buildPostalEntries(){
        ArrayList<ViewEntry> iParentEntry=new ArrayList<ViewEntry>();
        if((mVCardEntry==null)||(mVCardEntry.getPostalList()==null)) return iParentEntry;
        for(int idx=0;idx<mVCardEntry.getPostalList().size();idx++){
            VCardEntry.PostalData pData = mVCardEntry.getPostalList().get(idx);
            AccountTypeManager sources = AccountTypeManager.getInstance(this.mAppContext);
            DataKind datakind=sources.getKindOrFallback(mAccountList.get(this.mSelectedAccountTypeAndName).type, null, StructuredPostal.CONTENT_ITEM_TYPE);
            String sLabel=buildActionString(datakind,pData.getType(),false);
            if((sLabel!=null)&&(sLabel.length()>0)) {
                sLabel =  getString(R.string.postalLabelsGroup)+" ("+ sLabel+ ")";
            } else {
                sLabel=getString(R.string.postalLabelsGroup);
            }
            // The label above is built before this check; buildActionString returns null for a
            // null kind, so that order does no harm. An address without a kind gets no row and is
            // saved.
            if(datakind==null) continue;
            ContentValues entryValues=new ContentValues();
            entryValues.put(StructuredPostal.POBOX, pData.getPobox());
            // The formatted address depends on the vCard type read from config, the same type the
            // parser was built with.
            int type = VCardConfig.getVCardTypeFromString(this.getString(R.string.config_import_vcard_type));
            entryValues.put(StructuredPostal.FORMATTED_ADDRESS, pData.getFormattedAddress(type));
            entryValues.put(StructuredPostal.STREET, pData.getStreet());
            entryValues.put(StructuredPostal.CITY,pData.getLocalty());
            entryValues.put(StructuredPostal.REGION,pData.getRegion());
            entryValues.put(StructuredPostal.POSTCODE,pData.getPostalCode());
            entryValues.put(StructuredPostal.COUNTRY,pData.getCountry());
            String sData = buildDataString(datakind,entryValues);
            ViewEntry ve=newFindPostalEntry(null, 0, ResourcesUtils.ActionIcon.getActionLocationIcon(), sLabel, sData, -1);
            ve.mimetype = StructuredPostal.CONTENT_ITEM_TYPE;
            ve.entryIndex = idx;
            ve.kind = ViewEntry.KIND_POSTAL;
            iParentEntry.add(ve);
        }
        return iParentEntry;
    }

    private ArrayList<ViewEntry>buildImEntries(){
        ArrayList<ViewEntry> iParentEntry=new ArrayList<ViewEntry>();
        if((mVCardEntry==null)||(mVCardEntry.getImList()==null)) return iParentEntry;
        for(int idx=0;idx<mVCardEntry.getImList().size();idx++){
            VCardEntry.ImData imData = mVCardEntry.getImList().get(idx);
            AccountTypeManager sources = AccountTypeManager.getInstance(this.mAppContext);
            DataKind datakind=sources.getKindOrFallback(mAccountList.get(this.mSelectedAccountTypeAndName).type, null, Im.CONTENT_ITEM_TYPE);
            if(datakind==null) continue;
            String sLabel=buildActionString( datakind,imData.getType(),false);
            // A protocol of -2 keeps the label built from the type
            if(-2 != imData.getProtocol()) {
                // Custom protocols show their own name; others show the platform's label for the
                // protocol number.
                if(imData.getProtocol() == Im.PROTOCOL_CUSTOM) {
                    sLabel = imData.getCustomProtocol();
                } else {
                    sLabel = (String) Im.getProtocolLabel(this.mAppContext.getResources(), imData.getProtocol(), null);
                }
            }
            // Falls back to the IM group name, for example when the custom protocol name is empty.
            if(TextUtils.isEmpty(sLabel))
                sLabel= getString(R.string.imLabelsGroup);
            ContentValues entryValues=new ContentValues();
            entryValues.put(Im.PROTOCOL,imData.getProtocol());
            entryValues.put(Im.CUSTOM_PROTOCOL,imData.getCustomProtocol());
            entryValues.put(Im.DATA,imData.getAddress());
            String sData=buildDataString(datakind,entryValues);
            ViewEntry ve=newImEntry(this.mAppContext, null, 0, sLabel, sData, 0);
            ve.mimetype = Im.CONTENT_ITEM_TYPE;
            ve.entryIndex = idx;
            ve.kind = 10;
            iParentEntry.add(ve);
        }

        return iParentEntry;
    }

    /**
     * Each note is formatted through the kind, then rows are made only for notes whose text is
     * non-empty after SNUtils.extractNoteText; skipped notes have no row and are saved as they
     * are.
     */
    private ArrayList<ViewEntry>buildNotesEntries(){
        ArrayList<ViewEntry> iParentEntry=new ArrayList<ViewEntry>();
        if((mVCardEntry==null)||(mVCardEntry.getNotes()==null)) return iParentEntry;

        for(int idx=0;idx<mVCardEntry.getNotes().size();idx++){
            String strNote = mVCardEntry.getNotes().get(idx).getNote();

            AccountTypeManager sources = AccountTypeManager.getInstance(this.mAppContext);
            DataKind datakind=sources.getKindOrFallback(mAccountList.get(
                    this.mSelectedAccountTypeAndName).type, null, CommonDataKinds.Note.CONTENT_ITEM_TYPE);

            if(datakind==null) continue;
            ContentValues entryValues=new ContentValues();

            entryValues.put(CommonDataKinds.Note.NOTE,strNote);

            String sData=buildDataString(datakind,entryValues);

            String filterText=SNUtils.extractNoteText(sData);
            if (TextUtils.isEmpty(filterText))
                continue;

            ViewEntry ve=newNotesEntry(this.mAppContext,sData,null,0);
            ve.mimetype = CommonDataKinds.Note.CONTENT_ITEM_TYPE;
            ve.entryIndex = idx;
            ve.kind = 19;
            iParentEntry.add(ve);
        }
        return iParentEntry;
    }

    /**
     * The second line is company and title joined by a space, with a missing value as an empty
     * string. Example: company "A" and title "B" give "A B"; both missing give a single space.
     * Kind 22 maps to the organization mimetype in the limit methods.
     */
    private ArrayList<ViewEntry>buildOrganizationEntries(){
        ArrayList<ViewEntry> iParentEntry=new ArrayList<ViewEntry>();
        if((mVCardEntry==null)||(mVCardEntry.getOrganizationList()==null)) return iParentEntry;

        for(int idx=0;idx<mVCardEntry.getOrganizationList().size();idx++){
            VCardEntry.OrganizationData oData = mVCardEntry.getOrganizationList().get(idx);

            AccountTypeManager sources = AccountTypeManager.getInstance(this.mAppContext);
            DataKind datakind=sources.getKindOrFallback(mAccountList.get(
                    this.mSelectedAccountTypeAndName).type, null, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

            if(datakind==null) continue;
            String company=oData.getOrganizationName();
            if(company==null)   company="";
            String title=oData.getTitle();
            if(title==null) title="";
            String sData1=company+" "+title;
            ViewEntry ve = new ViewEntry();
            ve.text1 = getString(R.string.ContactEntryOrgLabel);
            ve.text2 = sData1+"";
            ve.kind = 22;
            ve.id = 0;
            ve.mimetype = CommonDataKinds.Organization.CONTENT_ITEM_TYPE;
            ve.entryIndex = idx;
            iParentEntry.add(ve);
        }
        return iParentEntry;
    }

    /**
     * Rows from the nickname list get id 0, rows from custom properties get id 1 through
     * buildAndroidCustomPropertyEntries. removeUnselectedItemsFromVCardEntry reads id to decide
     * which list to remove from.
     */
    private ArrayList<ViewEntry> buildNicknameEntries(){
        ArrayList<ViewEntry> iParentEntry=new ArrayList<ViewEntry>();
        if(mVCardEntry==null)return iParentEntry;
        String nickname = getString(R.string.nicknameLabelsGroup);
        if(mVCardEntry.getNickNameList()!=null){
            for(int idx=0;idx<mVCardEntry.getNickNameList().size();idx++){
                String strNickName = mVCardEntry.getNickNameList().get(idx).getNickname();

                AccountTypeManager sources = AccountTypeManager.getInstance(this.mAppContext);
                DataKind datakind=sources.getKindOrFallback(mAccountList.get(
                        this.mSelectedAccountTypeAndName).type, null, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);

                if(datakind==null) continue;
                ContentValues entryValues=new ContentValues();
                entryValues.put(CommonDataKinds.Nickname.NAME, strNickName);

                String sData=buildDataString(datakind,entryValues);
                ViewEntry ve = new ViewEntry();
                ve.text1 = nickname;
                ve.text2 = sData;
                ve.id = 0;
                ve.mimetype = CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;
                ve.entryIndex = idx;
                ve.kind = 26;
                iParentEntry.add(ve);
            }
        }
        buildAndroidCustomPropertyEntries(iParentEntry, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, nickname,
                26);
        return iParentEntry;
    }

    /**
     * Relations come only from custom properties; kind 43 maps to the relation mimetype in the
     * limit methods.
     */
    private ArrayList<ViewEntry>buildRelationShipEntries(){
        ArrayList<ViewEntry> iParentEntry=new ArrayList<ViewEntry>();
        if(mVCardEntry==null) return iParentEntry;
        String relation = getString(R.string.relationLabelsGroup);
        buildAndroidCustomPropertyEntries(iParentEntry,
                CommonDataKinds.Relation.CONTENT_ITEM_TYPE, relation,
                43);

        return iParentEntry;
    }

    /**
     * Adds a row for each custom property of the given mimetype whose data list is non-empty. The
     * first value is shown; the second, when it parses as an integer, selects a type label.
     * Example: data ["X", "2"] where type 2 has label "Y" gives "label (Y)" over "X"; a
     * non-numeric second value is logged and the plain label is used.
     */
    private void buildAndroidCustomPropertyEntries(ArrayList<ViewEntry> iParentEntry, String mimetype,
            String label, int kind) {
        if((mVCardEntry==null)||(mVCardEntry.getAndroidCustomPropertyList()==null)) return;
        for (int idx=0;idx<mVCardEntry.getAndroidCustomPropertyList().size();idx++){
            String custom_mimetype = mVCardEntry.getAndroidCustomPropertyList().get(idx).getMimeType();
            if ((custom_mimetype==null)||(!custom_mimetype.equals(mimetype) ) ) {
                continue;
            }
            List <String> data = mVCardEntry.getAndroidCustomPropertyList().get(idx).getDataList();
            if ( (data==null)||(data.size()==0)) {
                continue;
            }
            int size = data.size();
            String strdata1=null;
            String strdata2=null;
            if (size>0) strdata1=data.get(0);
            if (size>1) strdata2=data.get(1);

            String type = null;
            if ((strdata2!=null)&&(!TextUtils.isEmpty(strdata2))){
                AccountTypeManager sources = AccountTypeManager.getInstance(this.mAppContext);
                DataKind datakind=sources.getKindOrFallback(mAccountList.get(
                        this.mSelectedAccountTypeAndName).type, null, mimetype);
                try {
                    // parseInt throws on a non-numeric value; the exception is logged and type
                    // stays null, so the plain label is used.
                    int iRawValue = Integer.parseInt(strdata2);
                    type = buildActionString( datakind,iRawValue,false);
                } catch (NumberFormatException e) {
                    Log.d(TAG, "NumberFormatException occurred", e);
                }
            }
            if((type!=null)&&(type.length()>0)) {
                type =  label+" ("+ type+ ")";
            } else {
                type=label;
            }

            ViewEntry ve = new ViewEntry();
            ve.text1 = type;
            ve.text2 = strdata1;
            // id 1 marks a custom-property row; its entryIndex then refers to the custom property
            // list, not to a typed list.
            ve.id = 1;
            ve.mimetype = mimetype;
            ve.entryIndex = idx;
            ve.kind = kind;
            iParentEntry.add(ve);
        }
    }

    /**
     * Website rows always carry the group label and the URL formatted through the kind; kind 23
     * maps to the website mimetype in the limit methods.
     */
    private ArrayList<ViewEntry>buildWebsiteEntries(){
        ArrayList<ViewEntry> iParentEntry=new ArrayList<ViewEntry>();
        if((mVCardEntry==null)||(mVCardEntry.getWebsiteList()==null)) return iParentEntry;

        for(int idx=0;idx<mVCardEntry.getWebsiteList().size();idx++){
            String strWebsite = mVCardEntry.getWebsiteList().get(idx).getWebsite();

            AccountTypeManager sources = AccountTypeManager.getInstance(this.mAppContext);
            DataKind datakind=sources.getKindOrFallback(mAccountList.get(
                    this.mSelectedAccountTypeAndName).type, null, CommonDataKinds.Website.CONTENT_ITEM_TYPE);

            if(datakind==null) continue;

            String sLabel=getString(R.string.websiteLabelsGroup);
            ContentValues entryValues = new ContentValues();
            entryValues.put(CommonDataKinds.Website.URL, strWebsite);
            String sData=buildDataString(datakind,entryValues);
            ViewEntry ve = new ViewEntry();
            ve.text1 = sLabel;
            ve.text2 = sData;
            ve.kind = 23;
            ve.id = 0;
            ve.mimetype = CommonDataKinds.Website.CONTENT_ITEM_TYPE;
            ve.entryIndex = idx;
            iParentEntry.add(ve);
        }
        return iParentEntry;
    }

    /**
     * The account row opens the picker; any other enabled row flips its check. Checking a row runs
     * the limit check for that row's kind and type and takes the check back when a limit is hit;
     * unchecking only refreshes Save.
     */
    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
            //Remove header offset ...
            ViewEntry entry=(ViewEntry) mLocalAdapter.getItem(position-1);
        if (entry.kind == ViewEntry.KIND_ACCOUNT_TYPE_AND_NAME){
            Dialog d = pickAccountTypeAndName();
            if (d != null) {
                d.show();
            }
        }
        else{
            //Just change the status of check box, don't call build entries
            InformationItem item = (InformationItem)v.getTag(R.id.htc_list_item_tag);
            // Label rows are disabled, so every row that reaches here is a field row whose holder
            // is an InformationItem or a PhotoItem.
            entry.isChecked=!entry.isChecked;
            item.mHtcListItemCheckBox.setChecked(entry.isChecked);
            if(entry.isChecked){
                if(checkMaxAllowedItems(entry)){
                    entry.isChecked = false;
                    item.mHtcListItemCheckBox.setChecked(entry.isChecked);
                }else{
                    checkAllUnSelectedOrNot();
                }
                return;
            }
            checkAllUnSelectedOrNot();
        }
    }

        /**
         * Lists mAccountList in a dialog. Choosing an account stores its index, relabels the
         * account row, reloads the account type and rebuilds every row, since labels, formats and
         * limits all depend on the account. This also resets every check box.
         */
        private HtcAlertDialog pickAccountTypeAndName() {
            DialogInterface.OnClickListener clPickName = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the position in the adapter, which is backed directly by
                    // mAccountList, so it is a valid index into it.
                    mSelectedAccountTypeAndName=which;
                    setAccountTypeAndNameItem();
                    setCurrentAccountSource();
                    dataChanged();
                    dialog.dismiss();
                }
            };


            // Rows use a light theme context. The -1 layout id is never inflated because getView
            // builds every row by hand.
            final Context dialogContext = new ContextThemeWrapper(ImportVCardActivity2.this, android.R.style.Theme_Light);
            ArrayAdapter<AccountWithDataSet> adapter = new ArrayAdapter<AccountWithDataSet>(
                    ImportVCardActivity2.this, -1, mAccountList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final HtcListItem v = new HtcListItem(dialogContext);
                    final HtcListItem2LineText item = new HtcListItem2LineText(dialogContext);
                    boolean isDisplayName = true;
                    item.setSecondaryTextVisibility(View.GONE);
                    AccountWithDataSet value = getItem(position);
                    final String name = value.name;
                    String type = MergeContactListActivity.getAccountTypeString(dialogContext, value.type);

                    // These two account types show only the type label, with no account name line.
                    if("com.htc.android.pcsc".equals(value.type) || "com.htc.android.myphonebook".equals(value.type)) {
                        isDisplayName = false;
                    }
                    item.setPrimaryText(type);
                    if (name != null && isDisplayName) {
                        item.setSecondaryText(name);
                    } else {
                        item.setSecondaryTextVisibility(View.GONE);
                    }
                    v.addView(item);
                    return v;
                }
            };

            return new HtcAlertDialog.Builder(ImportVCardActivity2.this)
                    .setTitle(R.string.dialog_new_contact_account)
                    .setAdapter(adapter, clPickName)
                    .create();
        }

        /**
         * Relabels the account row that already exists, using the same labels as
         * newAccountTypeAndNamesEntry; the adapter refresh shows the new label before dataChanged
         * rebuilds.
         */
        private void setAccountTypeAndNameItem(){
            if("com.htc.android.pcsc".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                mAccountTypeAndNamesEntry.text1 = getString(PCAccount.obtainPCAccountLabelId());
            }else if("com.htc.android.myphonebook".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                mAccountTypeAndNamesEntry.text1 = getString(R.string.contact_type_myphonebook);
            }else if("com.htc.android.mail.eas".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                mAccountTypeAndNamesEntry.text1 = getString(R.string.contact_type_exchange) + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else if("com.google".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                mAccountTypeAndNamesEntry.text1 = getString(R.string.nn_google) + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else if("com.htc.socialnetwork.facebook".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                mAccountTypeAndNamesEntry.text1 = getString(R.string.nn_facebook) + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else if("com.htc.socialnetwork.flickr".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                mAccountTypeAndNamesEntry.text1 = getString(R.string.nn_flickr) + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else if("com.htc.socialnetwork.plurk".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                mAccountTypeAndNamesEntry.text1 = getString(R.string.contact_type_plurk) + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else if("com.twitter.android.auth.login".equals(mAccountList.get(this.mSelectedAccountTypeAndName).type)){
                mAccountTypeAndNamesEntry.text1 = getString(R.string.contact_type_twitter)+ " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }else{
                mAccountTypeAndNamesEntry.text1 = mAccountList.get(this.mSelectedAccountTypeAndName).type + " - " + mAccountList.get(this.mSelectedAccountTypeAndName).name;
            }
        mLocalAdapter.notifyDataSetChanged();
    }

    /**
     * Builds up to two rows: the birthday and one anniversary, both of kind 6. Either is left out
     * when the account has no event kind or its date cannot be parsed.
     */
    private ArrayList<ViewEntry> buildEventEntries() {
        ArrayList<ViewEntry> iParentEntry = new ArrayList<ViewEntry>();
        if (mVCardEntry != null){
            AccountTypeManager sources = AccountTypeManager.getInstance(this.mAppContext);
            DataKind datakind = sources.getKindOrFallback(mAccountList.get(
                    mSelectedAccountTypeAndName).type, null, CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            if (datakind == null) {
                Log.d(TAG, "No DataKind for Birthday and Anniversary, vnd.android.cursor.item/contact_event");
            }

            String bDay = mVCardEntry.getBirthday();
            if ((bDay != null) && (datakind != null)) {
                String sLabel = buildActionString(datakind, CommonDataKinds.Event.TYPE_BIRTHDAY, false);
                ContentValues entryValues = new ContentValues();
                entryValues.put(CommonDataKinds.Event.START_DATE, bDay);
                String sData = buildDataString(datakind, entryValues);
                // A date that ContactsUtils.parseDate cannot read gives no row; such a birthday
                // has nothing to uncheck and stays in the entry.
                Calendar cal = ContactsUtils.parseDate(sData);
                if (cal != null) {
                    sData = ContactsUtils.getDateStringWithoutWeekday(mAppContext, cal.getTimeInMillis());
                    ViewEntry ve = new ViewEntry();
                    ve.text1 = sLabel;
                    ve.text2 = sData;
                    ve.kind = 6;
                    ve.enabled = true;
                    ve.id = 0;
                    ve.mimetype = CommonDataKinds.Event.CONTENT_ITEM_TYPE;
                    // -1 marks the birthday, which is not in the custom property list
                    ve.entryIndex = -1;
                    iParentEntry.add(ve);
                }
            }

            String aDay = null;
            // The anniversary is the first custom property whose data list holds the event
            // mimetype, then the date, then the anniversary type number as a string; only that one
            // is shown.
            String TYPE_ANNIVERSARY_STRING=String.valueOf(CommonDataKinds.Event.TYPE_ANNIVERSARY);
            List<VCardEntry.AndroidCustomData>  androidCustomDatas =  mVCardEntry.getAndroidCustomPropertyList() ;
             int idx = 0;
             if (androidCustomDatas != null) {
                for (; idx < androidCustomDatas.size(); idx++) {
                    List<String> ls = androidCustomDatas.get(idx).getDataList();
                    if ((ls == null) || (ls.size() == 0)) {
                         continue;
                    }
                    int size = ls.size();
                    String data1 = null;
                    String data2 = null;
                    String data3 = null;
                    if (size > 0) data1 = ls.get(0);
                    if (size > 1) data2 = ls.get(1);
                    if (size > 2) data3 = ls.get(2);
                    if ((data1 != null) && (data2 != null) && (data3 != null) &&
                        (Event.CONTENT_ITEM_TYPE.equals(data1)) &&
                        (TYPE_ANNIVERSARY_STRING.equals(data3))) {
                        aDay = data2;
                        break;
                    }
                }
            }

            if ((aDay != null) && (datakind != null)) {
                String sLabel = buildActionString(datakind, CommonDataKinds.Event.TYPE_ANNIVERSARY, false);
                ContentValues entryValues = new ContentValues();
                entryValues.put(CommonDataKinds.Event.START_DATE, aDay);
                String sData = buildDataString(datakind, entryValues);
                Calendar cal = ContactsUtils.parseDate(sData);
                if (cal != null) {
                    sData = ContactsUtils.getDateStringWithoutWeekday(mAppContext, cal.getTimeInMillis());
                    ViewEntry ve = new ViewEntry();
                    ve.text1 = sLabel;
                    ve.text2 = sData;
                    ve.kind = 6;
                    ve.enabled = true;
                    ve.id = 0;
                    ve.mimetype = CommonDataKinds.Event.CONTENT_ITEM_TYPE;
                    // idx is where the loop stopped, which is the index of the matching custom
                    // property, so removal can find it.
                    ve.entryIndex = idx;
                    iParentEntry.add(ve);
                }
            }
        }
        return iParentEntry;
    }

    private View mSeparatorHeader;

    /**
     * Added as a header that cannot be selected, which moves every adapter position one place down
     * in the list. The tag marks the header as a label.
     */
    private void addSeparatorHeader(int resStringId){
        HtcListItemSeparator mSeparator=new HtcListItemSeparator( mAppContext);
        mSeparator.setText(0, this.getResources().getString(resStringId));
        mSeparatorHeader=mSeparator;
        mSeparatorHeader.setTag(ViewEntry.ENTRY_TYPE_LABEL);
        mList.addHeaderView(mSeparatorHeader, null, false);
    }

    /**
     * Runs on its own thread; it does nothing if the activity is already finishing.
     */
    public class LoadContactInfo implements Runnable {

		@Override
        public void run() {
        	Log.d(TAG,"start LoadContactInfo.run()");
            if (ImportVCardActivity2.this.isFinishing() == false) {
                VCardSourceDetector detector = new VCardSourceDetector();

                String charset = detector.getEstimatedCharset();

                ImportVCardActivity2.this.doActuallyReadOneVCard(ImportVCardActivity2.this.mVcard,
                        null, charset, detector);
            }
        }

    }

    /**
     * Builds an entry constructor for the selected account and the vCard type from config,
     * attaches EntryParseHandler to receive entries, and parses. A null charset is replaced by
     * ISO-8859-1. Returns false when readOneVCardFile does.
     */
    private boolean doActuallyReadOneVCard(byte [] mData,
            AccountWithDataSet mAccountAndStorage, String charset, VCardSourceDetector detector) {
    	Log.d(TAG,"start doActuallyReadOneVCard()");
        int vcardType =VCardConfig.getVCardTypeFromString(getString(R.string.config_import_vcard_type));
        final VCardEntryConstructor builder;
        final VCardEntryHandler entryHandler;

        if (charset != null){
            builder = new VCardEntryConstructor (vcardType, mAccountList.get(mSelectedAccountTypeAndName));
        }
        else{
            charset = "ISO-8859-1";
            builder = new VCardEntryConstructor (vcardType, mAccountList.get(mSelectedAccountTypeAndName));
        }

        entryHandler = new EntryParseHandler();
        builder.addEntryHandler(entryHandler);

        try {
            if (!readOneVCardFile(mData, charset, builder,  vcardType, false)) {
                return false;
            }
        } catch (VCardNestedException e) {
             // readOneVCardFile is called with throwNestedException false, so a nested-card error
             // becomes a false result instead of reaching this catch.
             Log.e(TAG, "Never reach here.");
        }

        return true;
    }

    /**
     * onStart and onEnd do nothing; all the work happens when an entry has been built.
     */
    public class EntryParseHandler implements VCardEntryHandler {
        @Override
        public void onStart() {
        }

        @Override
        public void onEnd() {
        }

        /**
         * Runs on the parsing thread, so it only stores the entry and posts a message; the rows
         * are built on the main thread.
         */
        @Override
        public void onEntryCreated(VCardEntry vcardEntry) {
        	Log.d(TAG, "EntryParseHandler.onEntryCreated()");
            ImportVCardActivity2.this.mVCardEntry = vcardEntry;
            ImportVCardActivity2.this.mVCardDisplayName = vcardEntry.getDisplayName();

            if (ImportVCardActivity2.this.mVCardParser != null) {
                ImportVCardActivity2.this.mVCardParser.cancel();
                ImportVCardActivity2.this.mVCardParser = null;
            }

            // The handler compares the result with this exact string before rebuilding.
            AsyncResult ar = new AsyncResult(null, "CONTACT_INFO_COMPLETED", null);
            Message msg = ImportVCardActivity2.this.mLocalHandler.obtainMessage(CONTACTS_CHANGED_MESSAGE, ar);
            msg.sendToTarget();
        }
    }

    /**
     * Parses with the 2.1 parser first. On a version error, a VCardException or an
     * IllegalArgumentException, it clears partial data, reopens the stream from the same source
     * and retries with the 3.0 parser with version checks off. Returns true on success; I/O
     * errors, unsupported content and vCard errors, including any from the retry, give false.
     */
    private boolean readOneVCardFile(final byte[] data, final String mCharset,
            final VCardInterpreter interpreter, final int vcardType, final boolean throwNestedException)
            throws VCardNestedException {
    	Log.d(TAG,"start readOneVCardFile()");
        InputStream is;
        try {
            // A URI source takes precedence over the byte array.
            if (mVcardUri != null) {
                is = getContentResolver().openInputStream(mVcardUri);
            } else {
                is = new ByteArrayInputStream(data);
            }
            mVCardParser = new VCardParser_V21(vcardType);
            try {
                mVCardParser.addInterpreter(interpreter);
                mVCardParser.parse(is);
            } catch (VCardVersionException e1) {
                Log.d(TAG, "Get VCardVersionException, try to parse with VCardParser_V30(without version check)... Exception:" + e1.toString());
                // Cleared so a partial entry from the failed attempt does not mix with the output
                // of the retry.
                if (interpreter instanceof VCardEntryConstructor) {
                	((VCardEntryConstructor) interpreter).clear();
                }

                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "IOException occurred", e);
                }

                // The first parse has consumed the stream, so a fresh one is opened; opening can
                // throw an IOException, which the outer catch turns into false.
                if (mVcardUri != null) {
                    is = getContentResolver().openInputStream(mVcardUri);
                } else {
                    is = new ByteArrayInputStream(data);
                }

                try {
                    mVCardParser = new VCardParser_V30();
                    mVCardParser.setIgnoreVersionCheck(true);
                    mVCardParser.addInterpreter(interpreter);
                    mVCardParser.parse(is);
                } catch (VCardVersionException e2) {
                    // A version error on the retry becomes a VCardException, which escapes this
                    // handler and is caught by the outer catch as a false result.
                    throw new VCardException("vCard with unspported version.");
                }
            } catch (VCardException e1) {
                Log.d(TAG, "Get vCardException, try to parse with VCardParser_V30(without version check)... Exception:" + e1.toString());
                if (interpreter instanceof VCardEntryConstructor) {
                	((VCardEntryConstructor) interpreter).clear();
                }

                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "IOException occurred", e);
                }

                if (mVcardUri != null) {
                    is = getContentResolver().openInputStream(mVcardUri);
                } else {
                    is = new ByteArrayInputStream(data);
                }

                try {
                    mVCardParser = new VCardParser_V30();
                    mVCardParser.setIgnoreVersionCheck(true);
                    mVCardParser.addInterpreter(interpreter);
                    mVCardParser.parse(is);
                } catch (VCardVersionException e2) {
                    throw new VCardException("vCard with unspported version.");
                }
            } catch (IllegalArgumentException e1) {
                Log.d(TAG, "Get IllegalArgumentException, try to parse with VCardParser_V30(without version check)... Exception:" + e1.toString());
                if (interpreter instanceof VCardEntryConstructor) {
                	((VCardEntryConstructor) interpreter).clear();
                }

                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "IOException occurred", e);
                }

                if (mVcardUri != null) {
                    is = getContentResolver().openInputStream(mVcardUri);
                } else {
                    is = new ByteArrayInputStream(data);
                }

                try {
                    mVCardParser = new VCardParser_V30();
                    mVCardParser.setIgnoreVersionCheck(true);
                    mVCardParser.addInterpreter(interpreter);
                    mVCardParser.parse(is);
                } catch (VCardVersionException e2) {
                    throw new VCardException("vCard with unspported version.");
                }
            } finally {
                // Closes whichever stream is current, the reopened one after a retry.
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d(TAG, "IOException occurred", e);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "IOException was emitted: " + e.getMessage());
            return false;
        } catch (final VCardNotSupportedException e) {
            // A nested-card error is rethrown only when the caller asks for it; otherwise it
            // becomes false like any other unsupported content.
            if (e instanceof VCardNestedException && throwNestedException) {
                throw (VCardNestedException)e;
            }
            return false;
        } catch (VCardException e) {
            Log.d(TAG, "VCardException", e);
            return false;
        }

        return true;
    }

    /**
     * Walks rows from last to first. Within a kind, rows are in ascending entryIndex order, so
     * removing by index from the back keeps lower indexes valid. Example: phones [a, b, c] with b
     * and c unchecked remove index 2, then 1, leaving [a]. Custom property rows are collected and
     * removed by object afterwards because nickname, relation and anniversary rows share that
     * list.
     */
    private void removeUnselectedItemsFromVCardEntry(){
        int num = mLocalAdapter.getCount();
        ArrayList<VCardEntry.AndroidCustomData> customToRemove = new ArrayList<VCardEntry.AndroidCustomData>();
        for(int i=num-1;i>=0;i--){
            ViewEntry entry = (ViewEntry) mLocalAdapter.getItem(i);
            if(!entry.isChecked){
                //Remove from mVCardEntry
                if("vnd.android.cursor.item/phone_v2".equals(entry.mimetype)){
                        // These literals are the phone and email item types, the same values as
                        // Phone.CONTENT_ITEM_TYPE and Email.CONTENT_ITEM_TYPE.
                        mVCardEntry.getPhoneList().remove(entry.entryIndex);
                }else if("vnd.android.cursor.item/email_v2".equals(entry.mimetype)){

                    mVCardEntry.getEmailList().remove(entry.entryIndex);
                }else if(Event.CONTENT_ITEM_TYPE.equals(entry.mimetype)){
                    switch (entry.entryIndex) {
                        // -1 is the birthday, kept outside the lists and cleared by setting it to
                        // null; any other index is the anniversary's custom property.
                        case -1:
                            mVCardEntry.setBirthday(null);
                            break;
                        default:
                            //Custom property (anniversary)
                            customToRemove.add(mVCardEntry.getAndroidCustomPropertyList().get(entry.entryIndex));
                            break;
                    }
                }else if(Photo.CONTENT_ITEM_TYPE.equals(entry.mimetype)){

                    mVCardEntry.getPhotoList().remove(entry.entryIndex);
                }else if(Im.CONTENT_ITEM_TYPE.equals(entry.mimetype)){
                    mVCardEntry.getImList().remove(entry.entryIndex);
                }else if(Nickname.CONTENT_ITEM_TYPE.equals(entry.mimetype)){
                    if(0 == entry.id){
                    mVCardEntry.getNickNameList().remove(entry.entryIndex);
                    }else if(1 == entry.id){
                        //custom property
                    customToRemove.add(mVCardEntry.getAndroidCustomPropertyList().get(entry.entryIndex));
                    }
                }else if(Website.CONTENT_ITEM_TYPE.equals(entry.mimetype)){
                    mVCardEntry.getWebsiteList().remove(entry.entryIndex);
                }else if(Note.CONTENT_ITEM_TYPE.equals(entry.mimetype)){
                    mVCardEntry.getNotes().remove(entry.entryIndex);
                }else if(StructuredPostal.CONTENT_ITEM_TYPE.equals(entry.mimetype)){
                    mVCardEntry.getPostalList().remove(entry.entryIndex);
                }else if(Organization.CONTENT_ITEM_TYPE.equals(entry.mimetype)){
                    mVCardEntry.getOrganizationList().remove(entry.entryIndex);
                }else if (CommonDataKinds.Relation.CONTENT_ITEM_TYPE.equals(entry.mimetype)){
                    //Custom property
                    customToRemove.add(mVCardEntry.getAndroidCustomPropertyList().get(entry.entryIndex));
                }
            }
        }
        for (VCardEntry.AndroidCustomData custom : customToRemove) {
            mVCardEntry.getAndroidCustomPropertyList().remove(custom);
        }
    }

    /**
     * Applies the whole list in one batch on the calling thread, here always the main thread,
     * since every caller runs from a click.
     */
    private Uri pushIntoContentResolver(ArrayList<ContentProviderOperation> list) {
        Uri uri= null;
        try {
            final ContentProviderResult[] results = mAppContext.getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, list);
            // Returns the URI of the first result, which is the raw contact insert. It returns
            // null if the batch failed or gave back nothing; a failure is told to the user.
            if (results != null && results.length != 0 && results[0]!=null ) {
                uri = results[0].uri;
            }
        } catch (RemoteException e) {
            Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            Toast.makeText(mAppContext, R.string.contactSavedErrorToast, Toast.LENGTH_SHORT).show();
        } catch (OperationApplicationException e) {
            Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            Toast.makeText(mAppContext, R.string.contactSavedErrorToast, Toast.LENGTH_SHORT).show();
        }
        return uri;
    }

    // Returns true if any max allowed number is reached.
    private boolean checkMaxAllowedItems(ViewEntry entryToCheck){
        Log.d(TAG,"checkMaxAllowedItems()");
        HashMap<Integer,HashMap<Integer,Integer>> allAllowNumbers=new HashMap<Integer,HashMap<Integer,Integer>>();
        boolean isAnyMaxItemsReached = false;

        int num = mLocalAdapter.getCount();
        for(int i=0;i<num;i++){
            ViewEntry entry = (ViewEntry) mLocalAdapter.getItem(i);
            // With a target, only rows of the target's kind and type are counted, the target
            // included, because the caller has already marked it checked.
            if((entry.isChecked)&&((entryToCheck == null)||((entry.kind == entryToCheck.kind) && (entry.type == entryToCheck.type)))){
                HashMap<Integer,Integer> kindAllowNumbers = allAllowNumbers.get(entry.kind);
                if(kindAllowNumbers == null){
                    kindAllowNumbers = new HashMap<Integer,Integer>();
                    allAllowNumbers.put(entry.kind, kindAllowNumbers);
                }
                Integer typeAllowNumber = kindAllowNumbers.get(entry.type);
                if(typeAllowNumber == null){
                    // A kind the account does not have yields -2, which is not -1, so every
                    // checked row of such a kind counts as over the limit.
                    typeAllowNumber = getMaxAllowedNumber(entry.kind, entry.type);
                    kindAllowNumbers.put(entry.type, typeAllowNumber);
                }
                if(typeAllowNumber.intValue()== -1){
                    continue;
                }else{
                    typeAllowNumber = typeAllowNumber.intValue()-1;
                    if(typeAllowNumber.intValue()<=-1){
                        typeAllowNumber=-2;// -2 marks a type over its limit
                        isAnyMaxItemsReached = true;
                        // With no target, rows past the limit are unchecked here, and their boxes
                        // too when a view is bound; with a target, the caller unchecks the target
                        // instead.
                        if(entryToCheck == null){
                        entry.isChecked = false;
                            if(entry.view != null){
                                InformationItem item = (InformationItem)entry.view.getTag(R.id.htc_list_item_tag);
                                item.mHtcListItemCheckBox.setChecked(entry.isChecked);
                            }

                        }
                    }
                    kindAllowNumbers.put(entry.type, typeAllowNumber);
                }
            }
        }

        // The message names the account type. With no target, every pair that went over adds a
        // line; with a target, only the target's pair does.
        if(isAnyMaxItemsReached){
            String errmsg = String.format(getText(R.string.maxmumAllowNumberReached).toString(),
                    MergeContactListActivity.getAccountTypeString(this, mAccountList.get(this.mSelectedAccountTypeAndName).type));
            StringBuffer sb = new StringBuffer();
            if(entryToCheck == null){
                for(Integer kindKey:allAllowNumbers.keySet()){
                    HashMap<Integer,Integer> typeAllowNumber = allAllowNumbers.get(kindKey);
                    for(Integer typeKey:typeAllowNumber.keySet()){
                        if(typeAllowNumber.get(typeKey).intValue() == -2){
                            String msg = getMaxAllowedNumberString(kindKey, typeKey);
                            if(msg!=null){
                                sb.append("\n"+msg);
                            }
                        }
                    }
                }
            }else{
                String msg = getMaxAllowedNumberString(entryToCheck.kind, entryToCheck.type);
                if(msg!=null){
                    sb.append("\n"+msg);
                }
            }
            errmsg = errmsg + sb.toString();
            if(mToastForMaxItems == null){
                mToastForMaxItems = Toast.makeText(this, (CharSequence)errmsg, Toast.LENGTH_SHORT);
                mToastForMaxItems.show();
            }else{
                mToastForMaxItems.setText(errmsg);
                mToastForMaxItems.show();
            }
        }
        return  isAnyMaxItemsReached;
    }

    /**
     * Builds one message line from the group name, the type label and the limit. Example: with
     * strings "Phone" and "Mobile" and a limit of 2, it gives "Phone - Mobile (2)". Kind 6 has no
     * group name, so events show only "label (n)", or null when no edit type matches.
     */
    private String getMaxAllowedNumberString(int kindKey, int typeKey){
        String rtn=null;
        String mimetype = null;
        AccountType.EditType etype = null;
        int number = 0;
        switch (kindKey) {
        case ViewEntry.KIND_PHONE :
            mimetype = Phone.CONTENT_ITEM_TYPE;
            rtn=getString(R.string.nn_phone);
            break;
        case ViewEntry.KIND_EMAIL :
            mimetype = Email.CONTENT_ITEM_TYPE;
            rtn=getString(R.string.nn_email);
            break;
        case ViewEntry.KIND_POSTAL :
            mimetype = StructuredPostal.CONTENT_ITEM_TYPE;
            rtn=getString(R.string.postalLabelsGroup);
            break;

        case ViewEntry.KIND_PHOTO :
            mimetype = Photo.CONTENT_ITEM_TYPE;
            rtn=getString(R.string.ContactCardPnVDescriptionOnePhoto);
            break;

        case 6:
            mimetype = Event.CONTENT_ITEM_TYPE;
            break;

        case 10:
            mimetype = Im.CONTENT_ITEM_TYPE;
            rtn=getString(R.string.imLabelsGroup);
            break;

        case 19:
            mimetype = Note.CONTENT_ITEM_TYPE;
            rtn=getString(R.string.label_notes);
            break;

        case 22:
            mimetype = Organization.CONTENT_ITEM_TYPE;
            rtn = getString(R.string.organizationLabelsGroup);
            break;

        case 23:
            mimetype = Website.CONTENT_ITEM_TYPE;
            rtn = getString(R.string.websiteLabelsGroup);
            break;

        case 26:
            mimetype = CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;
            rtn = getString(R.string.nicknameLabelsGroup);
            break;

        case 43:
            mimetype = CommonDataKinds.Relation.CONTENT_ITEM_TYPE;
            rtn = getString(R.string.relationLabelsGroup);
            break;
        }
        // A kind missing from the switch leaves mimetype null for this lookup.
        DataKind datakind = mCurrentContactsSource.getKindForMimetype(mimetype);

        if(datakind != null) {
            etype = EntityModifier.getType(datakind, typeKey);

            // The limit is the matching edit type's specificMax, or the kind's typeOverallMax when
            // it has no type list; it stays 0 when nothing matches.
            if(datakind.typeList != null) {
                for(AccountType.EditType et : datakind.typeList){
                    if(et.rawValue == typeKey){
                        number = et.specificMax;
                        break;
                    }
                }
            } else {
                number = datakind.typeOverallMax;
            }
        }

        if(etype != null){
            if(rtn==null){
                rtn = getString(etype.labelRes) + " ("+number+")";
            }else{
                rtn = rtn+ " - " +getString(etype.labelRes) + " ("+number+")";
            }
        }else{
            if(rtn!=null){
                rtn = rtn+" ("+number+")";
            }
        }
        return rtn;
    }

    /**
     * Returns the per-type maximum, the kind's overall maximum when it has no type list, -1 when
     * the type list has no matching raw value, or -2 when the account has no kind for the
     * mimetype. checkMaxAllowedItems treats only -1 as unlimited.
     */
    private int getMaxAllowedNumber(int kindKey, int typeKey) {
        int rtn = -1;
        String mimetype = null;

        switch (kindKey) {
        case ViewEntry.KIND_PHONE :
            mimetype = Phone.CONTENT_ITEM_TYPE;
            break;
        case ViewEntry.KIND_EMAIL :
            mimetype = Email.CONTENT_ITEM_TYPE;
            break;
        case ViewEntry.KIND_POSTAL :
            mimetype = StructuredPostal.CONTENT_ITEM_TYPE;
            break;
        case ViewEntry.KIND_PHOTO :
            mimetype = Photo.CONTENT_ITEM_TYPE;
            break;
        case 6:
            mimetype = Event.CONTENT_ITEM_TYPE;
            break;
        case 10:
            mimetype = Im.CONTENT_ITEM_TYPE;
            break;
        case 19:
            mimetype = Note.CONTENT_ITEM_TYPE;
            break;
        case 22:
            mimetype = Organization.CONTENT_ITEM_TYPE;
            break;

        case 23:
            mimetype = Website.CONTENT_ITEM_TYPE;
            break;

        case 26:
            mimetype = CommonDataKinds.Nickname.CONTENT_ITEM_TYPE;
            break;

        case 43:
            mimetype = CommonDataKinds.Relation.CONTENT_ITEM_TYPE;
            break;
        }

        DataKind datakind = mCurrentContactsSource.getKindForMimetype(mimetype);

        if(datakind != null) {
            if(datakind.typeList != null) {
                for(AccountType.EditType et : datakind.typeList){
                    if(et.rawValue == typeKey){
                        rtn = et.specificMax;
                        break;
                    }
                }
            } else {
                rtn = datakind.typeOverallMax;
            }
        } else {
            rtn = -2;
        }
        return rtn;
    }

    /**
     * Must run whenever mSelectedAccountTypeAndName changes, because the limit methods read
     * mCurrentContactsSource; onCreate and the account picker both call it.
     */
    private void setCurrentAccountSource(){
        AccountTypeManager sources = AccountTypeManager.getInstance(this.mAppContext);
        String accountType = mAccountList.get(mSelectedAccountTypeAndName).type;
        String dataSet = mAccountList.get(mSelectedAccountTypeAndName).dataSet;
        AccountType source = sources.getAccountType(accountType, dataSet);
        mCurrentContactsSource = source;
    }


    /**
     * Hands the base class the action bar built in initActionBar.
     */
    @Override
    protected ActionBarExt getActionBarExt() {
        return mLocalActionBar;
    }

    /**
     * Backed directly by mSections. getView builds a fresh view on every call, and bindView stores
     * it in entry.view so that checkMaxAllowedItems can update the box of a row it unchecks.
     */
    protected final class ViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mSections.size();
        }

        @Override
        public Object getItem(int position) {
            return mSections.get(position);
        }

        /**
         * Returns the entry's own id, which is 0 or 1 for most field rows, so ids do not tell rows
         * apart.
         */
        @Override
        public long getItemId(int position) {
            ViewEntry item = mSections.get(position);
            return item.id;
        }

        protected View newView(int position, ViewGroup parent) {
            final ViewEntry entry = (ViewEntry) getItem(position);
            HtcListItem v;
            // The account row has no check box; it is disabled when there is only one account to
            // choose.
            if (entry.kind == ViewEntry.KIND_ACCOUNT_TYPE_AND_NAME) {
                v = new HtcListItem(ImportVCardActivity2.this, null);
                AccountTypeAndNameItem item = new AccountTypeAndNameItem(ImportVCardActivity2.this);
                v.addView(item.mHtcListItem2LineText);
                item.kind = entry.kind;
                v.setTag(R.id.htc_list_item_tag, item);
                if (mAccountList.size() <= 1) {
                    v.setEnabled(false);
                } else {
                    v.setEnabled(true);
                }
            } else if (entry.kind == ViewEntry.KIND_PHOTO) {
                v = new HtcListItem(ImportVCardActivity2.this, null);
                final PhotoItem item = new PhotoItem(ImportVCardActivity2.this);
                // A tap on the box itself: the box has already toggled, so its state is copied to
                // the entry and rolled back when the limit check for this row fails.
                item.mHtcListItemCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        entry.isChecked = item.mHtcListItemCheckBox.isChecked();
                        if (entry.isChecked && checkMaxAllowedItems(entry)) {
                            entry.isChecked = false;
                            item.mHtcListItemCheckBox.setChecked(entry.isChecked);
                        } else {
                            checkAllUnSelectedOrNot();
                        }
                    }
                });
                v.addView(item.mHtcListItemQuickContactBadge);
                v.addView(item.mHtcListItem2LineText);
                v.addView(item.mHtcListItemCheckBox);
                v.setLastComponentAlign(true);
                item.kind = entry.kind;
                v.setTag(ViewEntry.ENTRY_TYPE_INFORMATION);
                v.setTag(R.id.htc_list_item_tag, item);
            } else {
                v = new HtcListItem(ImportVCardActivity2.this, null);
                final InformationItem item = new InformationItem(ImportVCardActivity2.this);
                // Same handling as for photo rows: copy the box state, then roll back if the row's
                // kind and type are over their limit.
                item.mHtcListItemCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        entry.isChecked = item.mHtcListItemCheckBox.isChecked();
                        if (entry.isChecked && checkMaxAllowedItems(entry)) {
                            entry.isChecked = false;
                            item.mHtcListItemCheckBox.setChecked(entry.isChecked);
                        } else {
                            checkAllUnSelectedOrNot();
                        }
                    }
                });
                v.addView(item.mHtcListItem2LineText);
                v.addView(item.mHtcListItemCheckBox);
                v.setLastComponentAlign(true);
                item.kind = entry.kind;
                v.setTag(ViewEntry.ENTRY_TYPE_INFORMATION);
                v.setTag(R.id.htc_list_item_tag, item);
            }
            return v;
        }

        /**
         * Label rows use type 0, the account and photo rows their local view types, and all other
         * rows 1 or 2 by kind.
         */
        @Override
        public int getItemViewType(int position) {
            ViewEntry entry = (ViewEntry) getItem(position);
            // Label entries use view type 0
            if (entry == null || (entry.entry_type != null
                    && entry.entry_type.getSeparateID().equals(ViewEntry.ENTRY_TYPE_LABEL.getSeparateID()))) {
                return 0;
            }
            if (entry.kind == ViewEntry.KIND_ACCOUNT_TYPE_AND_NAME) {
                return ViewEntry.VIEW_TYPE_ACCOUNT_TYPE_AND_NAME;
            }
            if (entry.kind == ViewEntry.KIND_PHOTO) {
                return ViewEntry.VIEW_TYPE_PHOTO;
            }
            return getViewTypeByKind(entry.kind);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused; each row gets a new holder, so the holder type the bind
            // methods cast to always matches the entry's kind.
            View v = newView(position, parent);
            ViewEntry entry = (ViewEntry) getItem(position);
            bindView(v, entry);
            return v;
        }

        @Override
        public boolean isEnabled(int position) {
            ViewEntry v = (ViewEntry) getItem(position);
            return v != null ? v.enabled : false;
        }

        /**
         * Tries the account binder, then the photo binder, and binds a plain field row only when
         * both decline.
         */
        protected void bindView(View view, ViewEntry entry) {
            entry.view = view;
            if (!bindAccountTypeAndNameView(view, entry) && !bindPhotoView(view, entry)) {
                bindInformationView(view, entry);
            }
        }

        /**
         * The kinds listed here get view type 2, all others 1.
         */
        int getViewTypeByKind(int kind) {
            if (kind == 10 || kind == 17 || kind == 18 || kind == 19 || kind == 20 || kind == 6 || kind == 22
                    || kind == 23 || kind == 21 || kind == 25 || kind == 99) {
                return 2;
            }
            return 1;
        }

        /**
         * Also enables the account row whenever there is more than one account to choose from.
         */
        boolean bindAccountTypeAndNameView(View view, ViewEntry entry) {
            if (view == null || entry == null || entry.kind != ViewEntry.KIND_ACCOUNT_TYPE_AND_NAME) {
                return false;
            }
            AccountTypeAndNameItem item = (AccountTypeAndNameItem) view.getTag(R.id.htc_list_item_tag);
            item.mHtcListItem2LineText.setPrimaryText(R.string.listSeparatorContactType);
            item.mHtcListItem2LineText.setSecondaryText(mAccountTypeAndNamesEntry.text1);
            if (mAccountList.size() > 1) {
                entry.enabled = true;
            }
            return true;
        }

        /**
         * Sets both texts and the box from the entry, so a rebuilt view shows the stored
         * selection.
         */
        boolean bindInformationView(View view, ViewEntry entry) {
            InformationItem item = (InformationItem) view.getTag(R.id.htc_list_item_tag);
            item.mHtcListItem2LineText.setPrimaryText(entry.text1);
            item.mHtcListItem2LineText.setSecondaryText(entry.text2);
            item.mHtcListItemCheckBox.setChecked(entry.isChecked);
            return true;
        }

        /**
         * Draws the row's own bitmap, rounded, in the badge and shows the stored check state.
         */
        boolean bindPhotoView(View view, ViewEntry entry) {
            if (entry.kind != ViewEntry.KIND_PHOTO) {
                return false;
            }
            PhotoItem item = (PhotoItem) view.getTag(R.id.htc_list_item_tag);
            item.mHtcListItem2LineText.setPrimaryText(entry.text1);
            item.mHtcListItem2LineText.setSecondaryText(entry.text2);
            item.mHtcListItemQuickContactBadge.getBadge().setImageDrawable(
                    ContactPhotoManagerUtil.getRoundedDrawable(ImportVCardActivity2.this, (Bitmap) entry.data));
            item.mHtcListItemQuickContactBadge.setVisibility(View.VISIBLE);
            item.mHtcListItemCheckBox.setChecked(entry.isChecked);
            return true;
        }
    }

}
