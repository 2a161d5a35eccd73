/*
 * Runs an advanced contact-management screen that lists entries for copying, import/export,
 * de-duplication, merging, blocked callers, linked contacts, an optional feature-gated entry and
 * private contacts, and opens the chosen one. Most entries start their stored intent and close the
 * screen. The import/export entry first asks for external-storage permission and then shows a
 * chooser built from whichever SIM, phone-storage and storage-card sources are usable. Exporting
 * to a SIM goes through a multi-contact picker started for a result; the returned ids reach
 * runAyncTask, which runs SaveContactsPhoneToSIMTask on a thread pool. That task reads each
 * contact's raw entities, writes name, number and email combinations through saveToSim, steps a
 * progress dialog once per contact, reports the last failure in a toast and finishes the activity.
 * The task and saveToSim share mNoFreeSIMEmailFields and the wake lock, and createWakeLock in
 * onCreate must run before acquireWakeLock is ever called.
 */
package com.htc.contacts.advanced;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.provider.Settings;
import android.telephony.TelephonyManager;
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
import com.htc.contacts.htc_permissions.PermissionHelper;
import com.htc.contacts.htc_permissions.PermissionHelperInterface;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.AccountSelectionUtil;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.UpdateSIMStatus;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.title.DetailActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The list screen itself; its rows come from mInformationItems, and it also hosts the
 * import/export chooser, the permission flow and the background SIM save.
 */
public class AdvancedManagementActivity extends BaseListActivity {

    private static final String TAG = "AdvancedManagementActivity";
  
    /**
     * For this id createProgressDialog builds a fresh dialog on every call and never caches it in
     * mManagedDialog, so each save run gets its own progress dialog.
     */
    private static final int ID_SAVE_CONTACT_PROGRESS_DIALOG = 101;

    /**
     * Key into mWeakAsyncTaskManage and the only request that runAyncTask knows how to start.
     */
    private static final int TASK_SAVE_CONTACTS_PHONE_TO_SIM = 240;
    private static final int sDefaultMaxAlphaTagLength = 12;
    
    /**
     * Request codes matched in onActivityResult; both storage-export codes forward the picked ids
     * to ExportVCardActivity and differ only in the phone-storage flag.
     */
    public static final int REQUEST_SAVE_CONTACTS_TO_SDCARD = 241;
    public static final int REQUEST_SAVE_CONTACTS_TO_SDCARD_PS = 242;
    /**
     * These two request codes share one picker but make onActivityResult choose the main or the
     * second SIM phone type, which saveToSim later maps to a slot.
     */
    private static final int REQUEST_SAVE_CONTACTS_PHONE_TO_SIM = 61440;
    private static final int REQUEST_SAVE_CONTACTS_PHONE_TO_SECOND_SIM = 61441;
    /**
     * Declared for SIM-to-SIM saving but not matched by the onActivityResult switch here, so a
     * result with it falls to the superclass.
     */
    public static final int REQUEST_SAVE_CONTACTS_SIM_TO_SIM = 61442;
    /**
     * Passed to requestPermissions from onListItemClick and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_CODE = 102;
    /**
     * Used for the permission explanation screen; a RESULT_OK from it opens the application's
     * settings page.
     */
    private static final int REQUSET_PERMISSION_HTC_CODE = 103;

    /**
     * Message codes handled by mUIHandler: one carries a vCard path to share, the other only
     * reports failure.
     */
    static final int SEND_SHARE_INTENT_MSG = 111;
    static final int SEND_SHARE_FAIL_MSG = 112;
    
    
    private DetailActionBar mLocalActionBar = null;

    /**
     * Rows of the list in display order; filled once in onCreate and read by position in
     * ViewAdapter and onListItemClick.
     */
    ArrayList<InformationItem> mInformationItems = null;

    /**
     * Partial wake lock built in createWakeLock and held only while the background save loop runs.
     */
    private PowerManager.WakeLock mPartialWakeLock ;
    /**
     * At most one task per request key; runAyncTask reads this to refuse a second save while one
     * is pending or running.
     */
    private HashMap<Integer, SaveContactsPhoneToSIMTask> mWeakAsyncTaskManage = new HashMap<Integer, AdvancedManagementActivity.SaveContactsPhoneToSIMTask>();
    /**
     * Dialogs cached by id in createProgressDialog; onDestroy walks this map and dismisses any
     * still showing.
     */
    private HashMap<Integer, Dialog> mManagedDialog = new HashMap<Integer, Dialog>();
    /**
     * One toast reused for every save report, created lazily by createToast so a new message
     * replaces the old one instead of stacking.
     */
    private Toast mToast = null;
    private PermissionHelperInterface mPermissionHelper;
    /**
     * Set by saveToSim when an insert returns code 8, after which later saves of the run pass no
     * email; onPreExecute resets it so every run tries emails again.
     */
    private boolean mNoFreeSIMEmailFields = false; 

    final String[] sLookupProjection = {"lookup"};

    /**
     * Handler bound to the thread that builds the activity; both cases check isFinishing so
     * nothing is started or toasted after the screen is closing.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_SHARE_INTENT_MSG:
                    if (!isFinishing()) {
                        String path = (String) msg.obj;
                        // The file path is encoded into one path segment under the multi-vCard
                        // URI, so separators in the path do not split it into several segments.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_MULTI_VCARD_URI,
                                Uri.encode(path));
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/x-vcard");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intent);
                        // Finishing right after starting the send intent means the chooser
                        // replaces this screen instead of returning to it.
                        finish();
                    }
                    break;
                case SEND_SHARE_FAIL_MSG:
                    if (!isFinishing()) {
                        Toast.makeText(mAppContext, R.string.share_error, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the search key so it never opens a search UI over this screen; every other key
        // goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_SEARCH){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the local action bar; its back control goes through onBackPressed so it behaves like
     * the hardware back key.
     */
    protected void initActionBar(){
        mLocalActionBar = new DetailActionBar( this, getActionBar(), 2 );
        mLocalActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        mLocalActionBar.setActionBarText(R.string.title_advanced_management);
    }


    /**
     * Builds the import/export chooser: each adapter item is a string resource id that is both the
     * row label and the action key read back in the click listener, so the order of the add calls
     * is the display order.
     */
    private void displayImportExportDialog() {
        final ContextThemeWrapper dialogContext =
            new ContextThemeWrapper(this, android.R.style.Theme_Light);
        Resources res = dialogContext.getResources();
        final ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this,
                android.R.layout.simple_list_item_1) {
            // Builds a new row for each call with only a primary line; the two uim ids reuse the
            // sim strings with the flag true, so both cards share one wording template.
            public View getView(int position, View convertView, ViewGroup parent) {
                HtcListItem v = new HtcListItem(dialogContext);
                HtcListItem2LineText item = new HtcListItem2LineText(dialogContext);
                item.setSecondaryTextVisibility(View.GONE);

                final int resId = getItem(position);
                if(resId == R.string.import_from_sim) {
                    item.setPrimaryText(ResourcesUtils.CustomizationString.getString(R.string.import_from_sim, false));
                } else if(resId == R.string.export_to_sim) {
                    item.setPrimaryText(ResourcesUtils.CustomizationString.getString(R.string.export_to_sim, false));
                } else if(resId == R.string.import_from_uim) {
                    item.setPrimaryText(ResourcesUtils.CustomizationString.getString(R.string.import_from_sim, true));
                } else if(resId == R.string.export_to_uim) {
                    item.setPrimaryText(ResourcesUtils.CustomizationString.getString(R.string.export_to_sim, true));
                } else {                
                    item.setPrimaryText(resId);
                }
                v.addView(item);
                return v;
            }
        };

        // On dual-SIM devices each card adds its import/export pair only if it can be read and
        // written, so one usable card yields two rows and two usable cards yield four.
        if( Constants.isDualSimDevice() ) {
            if( ContactsUtils.canFirstSimCardReadWrite( this ) ) {
                adapter.add( R.string.import_from_sim );
                adapter.add( R.string.export_to_sim );            
            }
            if(ContactsUtils.canSecondSimCardReadWrite( this ) ) {
                adapter.add( R.string.import_from_uim );
                adapter.add( R.string.export_to_uim );
            }
        } else {
            TelephonyManager tm = null;
            if (dialogContext != null) {
                tm = (TelephonyManager) dialogContext.getSystemService(Context.TELEPHONY_SERVICE);
            }
            // On single-SIM devices a card must be present and slot 0 writable before the SIM pair
            // is offered.
            if ( tm != null && tm.hasIccCard() ) {
                
                if ( ContactsUtils.isSIMReadWritable(this.getApplication(), 0) ) {
                    adapter.add( R.string.import_from_sim );
                    adapter.add( R.string.export_to_sim );
                }
            }
        }

        // Storage-card and phone-storage sources each add an import row followed by an export row
        // when present.
        if (ContactsUtils.isSD_Card_Plugin(this)) {
            adapter.add(R.string.import_from_sdcard);
        }
    
        if (ContactsUtils.isSD_Card_Plugin(this)) {
            adapter.add(R.string.export_to_sdcard);
        }

        if (ContactsUtils.isPhoneStorageExisted()) {
            adapter.add(R.string.import_from_sdcard_ps);
        }

        if (ContactsUtils.isPhoneStorageExisted()) {
            adapter.add(R.string.export_to_sdcard_ps);
        }

        // The share row depends only on a configuration boolean, not on any storage being
        // available.
        if (res.getBoolean(R.bool.config_allow_share_visible_contacts)) {
            adapter.add(R.string.share_visible_contacts);
        }

        DialogInterface.OnClickListener clickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chooser is dismissed before dispatching, so it does not stay above the
                    // next dialog or screen.
                    dialog.dismiss();

                    // which indexes the adapter, so the item read back is exactly the resource id
                    // shown in the tapped row.
                    final int RES_ID = adapter.getItem(which);
                    if (RES_ID == R.string.import_from_sim || RES_ID == R.string.import_from_uim 
                            || RES_ID == R.string.import_from_sdcard || RES_ID == R.string.import_from_sdcard_ps ) {
                        handleImportRequest(RES_ID);
                    } else if (RES_ID == R.string.export_to_sdcard || RES_ID == R.string.export_to_sdcard_ps) {
                        handleExportRequest(RES_ID);
                    } else if (RES_ID == R.string.export_to_sim || RES_ID == R.string.export_to_uim) {
                        saveContactsPhoneToSIM(RES_ID);

                    } else if (RES_ID == R.string.share_visible_contacts) {
                        doShareVisibleContacts();
                    } else {
                        // Any id that is not matched above is only logged; no action runs.
                        Log.e(TAG, "Unexpected resource: "
                                + getResources().getResourceEntryName(RES_ID));
                    }
                }
            };

        // A checked position of -1 means no row is preselected, and a tap fires clickListener at
        // once without a confirm button.
        final HtcAlertDialog d = new HtcAlertDialog.Builder(this)
            .setTitle(R.string.dialog_import_export)
            .setNegativeButton(R.string.va_cancel, null)
            .setSingleChoiceItems(adapter, -1, clickListener)
            .show();

        manageDialog(d);
    }

    /**
     * Picks the target account for an import. On dual-SIM devices a SIM import counts every
     * account, SIM ones included, while storage imports and all imports on single-SIM devices skip
     * SIM accounts. More than one candidate opens a selection dialog; otherwise the import runs
     * directly and the screen finishes.
     */
    private void handleImportRequest(int resId) {
        AccountWithDataSet account = null;
        AccountTypeManager sources = AccountTypeManager.getInstance(this);
        List<AccountWithDataSet> accountList;
        
        if ( Constants.isDualSimDevice() ) {
            if ( resId != R.string.import_from_sdcard && resId != R.string.import_from_sdcard_ps) {
                accountList = sources.getAccountsList(true);
            } else {
                accountList = sources.getAccountsWithoutSim(true);
            }
        } else {
            accountList = sources.getAccountsWithoutSim(true);
        }
        final int size = accountList.size();

        if (size > 1) {
            showCreateDialog(resId, null);
        } else {
            // account is never assigned, so with zero candidates the import runs with a null
            // account, and with exactly one it goes into that account.
            AccountSelectionUtil.doImport(this, resId,
                    (size == 1 ? accountList.get(0) : account));
            finish();
        }
    }

    /**
     * Like the import path but over getAccounts(true); when there are zero or one accounts the
     * export starts directly and the screen finishes unless the contact-picker export feature is
     * on.
     */
    private void handleExportRequest(int resId) {
        AccountWithDataSet account = null;
        AccountTypeManager sources = AccountTypeManager.getInstance(this);
        List<AccountWithDataSet> accountList = sources.getAccounts(true);
        final int size = accountList.size();
        if (size > 1) {
            showCreateDialog(resId, null);
        } else {
            AccountSelectionUtil.doExport(this, resId,
                    (size == 1 ? accountList.get(0) : account));            
            if (!FeatureUtil.supportContactPickerForExportContact())
                finish();
        }
    }


    /**
     * Opens the multi-contact picker on the contacts URI; the request code records which SIM was
     * chosen, and any other resource id starts nothing.
     */
    private void saveContactsPhoneToSIM(int resId){
        Intent intent = new Intent("com.htc.contacts.ACTION_PICK_MULTIPLE");
        intent.putExtra("filter_account_mode", 4);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        if (resId == R.string.export_to_sim) {
            startActivityForResult(intent, REQUEST_SAVE_CONTACTS_PHONE_TO_SIM);
        } else if (resId == R.string.export_to_uim) {
            startActivityForResult(intent, REQUEST_SAVE_CONTACTS_PHONE_TO_SECOND_SIM);
        }
    }

    /**
     * Builds a contacts selection from the visible-only clause plus an optional phone-number
     * filter. For example, with the preference on and a visible clause X the result is " ( X )
     * AND has_phone_number=1"; if the visible clause comes back null it is just
     * "has_phone_number=1".
     */
    private String getContactSelection(){
        String inRestrictedGroup = "";

        //show only phone numbers?
        SharedPreferences pre = ContactsUtils.getDefaultSharedPreferences(this);    
        boolean onlyPhones = pre.getBoolean("Only contacts with phone number", false);
        inRestrictedGroup = ContactsUtils.addClauseOnlyVisible(inRestrictedGroup);
        if (onlyPhones){
            if (inRestrictedGroup != null){
                inRestrictedGroup = " ( " + inRestrictedGroup + " )  AND has_phone_number=1";
            }
            else{
                inRestrictedGroup = "has_phone_number=1";
            }
        }
        return inRestrictedGroup;
    }

    /**
     * Sharing goes to ShareVCardActivity and, unlike most entries, leaves this screen open.
     */
    private void doShareVisibleContacts() {
        final Intent exportIntent = new Intent(this, ShareVCardActivity.class);
        startActivity(exportIntent);
    }

    /**
     * Shows the account chooser for one action: SIM imports and both storage exports list all
     * accounts, storage imports exclude SIM accounts, and any other id shows nothing.
     */
    public void showCreateDialog( final int id, Bundle args) {

        Dialog d = null;
        if (id == R.string.import_from_sim  || id == R.string.import_from_uim) {
            d = AccountSelectionUtil.getSelectAccountDialog(this,id);
        } else if (id == R.string.import_from_sdcard || id == R.string.import_from_sdcard_ps) {
            d = AccountSelectionUtil.getSelectAccountDialogWithoutSim(this,id);
        } else if (id == R.string.export_to_sdcard || id == R.string.export_to_sdcard_ps) {
            d = AccountSelectionUtil.getSelectAccountDialog(this,id);
        }

        if (d != null) {
            d.show();
            manageDialog(d);
            d.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(FeatureUtil.supportContactPickerForExportContact()){
                        if (id != R.string.export_to_sdcard) {
                            if (id == R.string.export_to_sdcard_ps) {

                            } 
                        } else {
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // After the permission explanation screen returns OK, opens this application's details
        // settings, falling back to the general applications settings list when no activity
        // handles that intent.
        case REQUSET_PERMISSION_HTC_CODE: {
            if ( Activity.RESULT_OK == resultCode) {
                try {
                    startActivity(PermissionsUtils.getApplicationDetailsSettingsIntent( "com.htc.contacts" ));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                }
            }
            break;
        }
        case REQUEST_SAVE_CONTACTS_TO_SDCARD: {
            // Picker results are processed only with RESULT_OK and data; a cancelled picker leaves
            // the screen open with nothing done.
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Integer> idList = data
                        .getIntegerArrayListExtra("SELECTED_ID");
                handleSaveContactListPhoneToSDcard(idList, false);
            }
            break;
        }
        case REQUEST_SAVE_CONTACTS_TO_SDCARD_PS: {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Integer> idList = data
                        .getIntegerArrayListExtra("SELECTED_ID");
                handleSaveContactListPhoneToSDcard(idList, true);
            }
            break;
        }      

        case REQUEST_SAVE_CONTACTS_PHONE_TO_SIM: {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Integer> idList = data
                        .getIntegerArrayListExtra("SELECTED_ID");
                // The per-contact SIM flags travel to runAyncTask as params[1].
                boolean [] isSIM =data.getBooleanArrayExtra("SELECT_CONTACT_IS_SIM");
                // The main SIM's phone type becomes the task's phone type and decides which slot
                // every saveToSim call writes to.
                handleSaveContactListPhoneToSIM(idList,isSIM, Constants.getMainSimPhoneType());
            }
            break;
        }
        case REQUEST_SAVE_CONTACTS_PHONE_TO_SECOND_SIM: {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Integer> idList = data
                        .getIntegerArrayListExtra("SELECTED_ID");
                boolean [] isSIM =data.getBooleanArrayExtra("SELECT_CONTACT_IS_SIM");
                handleSaveContactListPhoneToSIM(idList,isSIM,Constants.getSecondSIMPhoneType());
            }
            break;
        }
      
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Hands the picked ids to runAyncTask with the phone type as dataType; if a save is already
     * pending or running this request is silently dropped.
     */
    private void handleSaveContactListPhoneToSIM( ArrayList<Integer> idList, boolean []isSIMArray, int phoneType) {
            runAyncTask( TASK_SAVE_CONTACTS_PHONE_TO_SIM, phoneType, idList, isSIMArray);
    }

    /**
     * Forwards the picked ids to ExportVCardActivity, with the flag choosing phone storage over
     * the storage card, then finishes this screen.
     */
    private void handleSaveContactListPhoneToSDcard( ArrayList<Integer> idList, boolean isPhoneStorage) {
        final Intent exportIntent = new Intent(this, ExportVCardActivity.class);
        exportIntent.putExtra( "SELECTED_ID", idList);
        exportIntent.putExtra("use_phone_storage", isPhoneStorage);
        startActivity(exportIntent);
        if (!isFinishing()) {
            finish();
        }
    }

    
    /**
     * Background save of picked contacts into a SIM. Callbacks receive the activity as target,
     * while the dialog and toast are held weakly so they can be collected; saveNum sets the
     * progress maximum and outActivity supplies the content resolver.
     */
    static class SaveContactsPhoneToSIMTask extends WeakAsyncTask<Object, Void, Integer, AdvancedManagementActivity>{
        WeakReference<HtcProgressDialog> progressRef = null;
        WeakReference<Toast> toastRef = null;
        int saveNum = 0;
        Activity outActivity;
        int mPhoneType;
        public SaveContactsPhoneToSIMTask( AdvancedManagementActivity activity , int size , int phoneType) {
            super(activity);
            saveNum = size;
            outActivity = activity;
            mPhoneType = phoneType;
        }

        /**
         * Prepares a run: builds title and message for the chosen phone type, takes a new progress
         * dialog and the shared toast, clears the email flag, and shows the dialog with its
         * maximum set to the number of picked contacts.
         */
        protected void onPreExecute(AdvancedManagementActivity target){
            String title = ResourcesUtils.CustomizationString.getString(R.string.htc_saving_contacts_phone_to_sim_title, mPhoneType);
            String message = ResourcesUtils.CustomizationString.getString(R.string.htc_saving_contacts_phone_to_sim_message, mPhoneType);
            this.progressRef = new WeakReference<HtcProgressDialog>(target.createProgressDialog(ID_SAVE_CONTACT_PROGRESS_DIALOG, title, message));
            this.toastRef = new WeakReference<Toast>(target.createToast());
            HtcProgressDialog d = progressRef.get();
            target.mNoFreeSIMEmailFields = false;
            if(d!=null){
                if(!d.isShowing() ){
                    d.setMax(saveNum);
                    d.show();                    
                }
            }
            target.manageDialog( d);
        }

        /**
         * Reads every raw contact of the picked ids, gathers its name, numbers and emails, and
         * writes SIM entries through saveToSim. The last failing code and the names that hit code
         * 6 are kept for the final toast. It always returns 1.
         */
        protected Integer doInBackground(AdvancedManagementActivity target, Object... params) {
            
            ArrayList<Integer> contactIdList = (ArrayList<Integer>)params[0];
            ArrayList<String> errorNameList = new ArrayList<String>();
            // A null or empty list returns before the wake lock is taken; onPostExecute still runs
            // and finishes the activity.
            if (contactIdList == null) {
                return 0;
            }

            final int contactPeopleNum = contactIdList.size();
            if (contactPeopleNum == 0) {
                return 0;
            }
            // Holds the CPU awake for the whole loop; the lock is released just before the method
            // returns.
            target.acquireWakeLock();

            ContentResolver cr = outActivity.getContentResolver();
            // Builds a quoted IN list, for example ids [3, 7] give contact_id IN ('3','7').
            StringBuffer where = new StringBuffer();
            where.append(RawContacts.CONTACT_ID).append(" IN (");

            for (int i = 0; i < contactPeopleNum; i++) {
                int contactId = contactIdList.get(i);
                if (i == contactPeopleNum - 1) {
                    where.append("'" + contactId + "'");
                } else {
                    where.append("'" + contactId + "',");
                }
            }
            where.append(")");
            // Rows are ordered by contact id so raw contacts of one contact arrive next to each
            // other, and the entity iterator groups the data rows of each raw contact into one
            // Entity.
            EntityIterator iterator = RawContacts.newEntityIterator(cr.query(
                            RawContactsEntity.CONTENT_URI,
                            null,
                            where.toString(),
                            null,
                            RawContacts.CONTACT_ID));
            // 1 means success
            int last_result = 1;
            if (iterator != null) {
                // Starts at -1, which no real contact id matches, so the first entity always steps
                // progress once.
                long previous_contact_id = -1;
                while (iterator.hasNext()) {
                    Entity entity = iterator.next();
                    ContentValues contentValues = entity.getEntityValues();

                    long current_contact_id = contentValues.getAsLong(RawContacts.CONTACT_ID).longValue();
                    String nameStr = null;
                    Vector<String> numberVec = new Vector<String>();
                    Vector<String> emailVec = new Vector<String>();
                    // Scans the data rows of one raw contact: a later structured name replaces an
                    // earlier one, while every phone number and email is kept.
                    ArrayList<Entity.NamedContentValues> subValues = entity.getSubValues();
                    for (Entity.NamedContentValues namedContentValues : subValues) {
                        ContentValues cv2 = namedContentValues.values;
                        String mime = cv2.getAsString(ContactsContract.Data.MIMETYPE);
                        if (mime == null) {
                            continue;
                        }
                        if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                            nameStr = cv2.getAsString(StructuredName.DISPLAY_NAME);
                        } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                            numberVec.add(cv2.getAsString(Phone.NUMBER));
                        }
                        if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                            emailVec.add(cv2.getAsString(Email.DATA));
                        }
                    }

                    // A contact without numbers is saved only when the no-number feature is on and
                    // it has a name or an email; the empty string then lets the number loop below
                    // run exactly once.
                    boolean canSave = numberVec.size() > 0;
                    if ( FeatureUtil.supportSIMSaveWithoutPhoneNumber() && !canSave ) {
                        if (!TextUtils.isEmpty(nameStr)) {
                            canSave = true;
                            //mark as empty for loop
                            numberVec.add("");
                        } else if ( emailVec.size() > 0 ) {
                            canSave = true;
                            //mark as empty for loop
                            numberVec.add("");
                        }
                    }

                    if (canSave) {
                        int result = 1;
                        String[] numberList = numberVec.toArray( new String[1]);
                        // One pass per number, and when emails are written each number pairs with
                        // each email, so two numbers and two emails give four saveToSim calls.
                        for(String number : numberList) {
                            //handle Email saving 
                            if ( emailVec.size() > 0 && !target.mNoFreeSIMEmailFields) {
                                String []emailList = emailVec.toArray(new String[1]);
                                for(String email : emailList) {
                                result = target.saveToSim(number, null, null, email, nameStr, mPhoneType);
                                // A failing email does not abort the rest of this contact
                                if (result == 1) {
                                    continue;
                                } else {
                                    last_result = result;
                                    // Codes 5 and 8 end the email loop for this number. With 8 the
                                    // flag is now set, so the next number is saved without email
                                    // and the contact continues.
                                    if(result == 5 || result == 8) {
                                        // Stop saving others
                                        break;
                                    }
                                }
                                }
                            } else {
                                result = target.saveToSim(number, null, null, null, nameStr, mPhoneType);
                            }
                            if (result == 1) {
                                continue;
                            } else {
                                last_result = result;
                                // Code 5 stops the remaining numbers of this contact, and the
                                // check below then ends the whole entity loop, so later contacts
                                // are not attempted.
                                if(result == 5) {
                                    // Stop saving others
                                    break;
                                }
                            }
                        }
                        // Only the result of the last call for this contact is checked, and code 6
                        // records the contact's name for the final message.
                        if (result == 6) {
                            errorNameList.add( nameStr);
                        }
                        if(last_result == 5) {
                            break;
                        }
                    }

                    // A progress step covers one contact
                    if(previous_contact_id!=current_contact_id){
                        publishProgress();
                        previous_contact_id = current_contact_id;
                    }
                }
                // Breaking out of the loop still reaches this close, so the underlying cursor is
                // released on both normal and early exits.
                iterator.close();
            }
            
            // last_result is never reset after a success, so one failure anywhere decides the
            // message. For example, if contact Ann ends with 6 and Bob succeeds, the toast shows
            // the code-6 text plus "(Ann )".
            if (last_result != 1) {
                String error_msg = target.getSaveToSimResultString(last_result, mPhoneType);
                if ((errorNameList.size() > 0) && last_result == 6) {
                    StringBuffer sb = new StringBuffer();
                    sb.append( "(");
                    for(String name : errorNameList ) {
                        sb.append(name + " ");
                    }
                    sb.append(")");
                    error_msg += sb.toString();
                }

                Log.d(TAG, "last result code: " + last_result + ", error message:" + error_msg);
                
                // An empty message shows no toast, and a collected toast reference also skips it.
                Toast toast = toastRef.get();
           if(toast!=null){
               if(!TextUtils.isEmpty(error_msg)){
                   toast.setText(error_msg);
                   toast.show();
               }
           }
            }
            target.releaseWakeLock();
            return 1;
        }

        /**
         * Closes the progress dialog if still visible and finishes the activity whatever the
         * outcome; the returned value is not read.
         */
        protected void onPostExecute(AdvancedManagementActivity target, Integer result){
            Dialog d = progressRef.get();
            if (d!=null) {
                if (d.isShowing()) {
                    d.dismiss();
                }
            }
            target.finish();
        }

        /**
         * Each published progress adds exactly one step.
         */
        protected void onProgressUpdate(Void... values) {
            HtcProgressDialog d = progressRef.get();
            if(d!=null){
                d.incrementProgressBy(1);
            }
        }
    }
    
    /**
     * For the save-progress id a new dialog is built each time; any other id is cached in
     * mManagedDialog and reused on later calls, which assumes the stored dialog is a progress
     * dialog.
     */
    HtcProgressDialog createProgressDialog (int id, String title, String msg ){
        HtcProgressDialog dialog = null;
        
        if ( id == ID_SAVE_CONTACT_PROGRESS_DIALOG ) {
            dialog = ContactsUtils.getDeleteDialog(this, title, msg, 20);
        } else {
            Dialog d = mManagedDialog.get( id);
            if ( d == null ) {
                dialog = ContactsUtils.getDeleteDialog(this, title, msg, 20);
                mManagedDialog.put( id, dialog);
            }
            else {
                dialog = (HtcProgressDialog)d;
            }
        }
        
        return dialog;
    }

    /**
     * Same caching rule as the string version, but the title and message are resolved from
     * resource ids.
     */
    HtcProgressDialog createProgressDialog (int id, int titleresID, int msgresID ){
        HtcProgressDialog dialog = null;
        
        if ( id == ID_SAVE_CONTACT_PROGRESS_DIALOG ) {
            dialog = ContactsUtils.getDeleteDialog(this, getString(titleresID), getString(msgresID), 20);
        } else {
            Dialog d = mManagedDialog.get( id);
            if ( d == null ) {
                dialog = ContactsUtils.getDeleteDialog(this, getString(titleresID), getString(msgresID), 20);
                mManagedDialog.put( id, dialog);
            }
            else {
                dialog = (HtcProgressDialog)d;
            }
        }
        
        return dialog;
    }

    /**
     * Created once with empty text and long duration; callers set the text before showing it.
     */
    Toast createToast(){
        if (mToast==null) {
            mToast = Toast.makeText( this ,  "", Toast.LENGTH_LONG);
        }
        return mToast;
    }
    
    /**
     * Starts a save only when no task exists for the key or the previous one has finished. It
     * returns true when started and false when one is pending or running, the request is unknown,
     * or params[0] is not a list; for example, a second SIM export while the first still runs
     * returns false.
     */
    protected boolean runAyncTask( int request, int dataType, Object... params) {
        SaveContactsPhoneToSIMTask task = mWeakAsyncTaskManage.get( request);
        boolean result = false;
        
        if ( task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            switch ( request ) {
                case TASK_SAVE_CONTACTS_PHONE_TO_SIM : {
                    if (params == null || params.length == 0 || !(params[0] instanceof ArrayList)) {
                        break;
                    }
                    // params[1] is cast to boolean[] with no type check, so callers must pass the
                    // SIM flags array in that position.
                    boolean[] isSimArray = (boolean[]) params[1];
                    int phoneType = dataType;
                    ArrayList<Integer> list = (ArrayList<Integer>) params[0];
                    SaveContactsPhoneToSIMTask saveToSimTask = new SaveContactsPhoneToSIMTask(this, list.size(), phoneType);
                    mWeakAsyncTaskManage.put(TASK_SAVE_CONTACTS_PHONE_TO_SIM, saveToSimTask);
                    // Runs on the thread-pool executor, so the save does not wait behind other
                    // tasks on the serial executor.
                    saveToSimTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, list, isSimArray);
                    result = true;
                    break;
                }
                default:
            }
        } else if( task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING) {
            result = false;
        }
        
        return result;
    }    

    /**
     * A grant opens the chooser directly. On denial the permission helper decides whether to start
     * its explanation screen, whose result returns under REQUSET_PERMISSION_HTC_CODE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_CODE:
                if (PermissionsUtils.checkAllPermissionGrant(grantResults)) {
                    displayImportExportDialog();
                } else {
                    if (mPermissionHelper != null) {
                        if (mPermissionHelper.checkRequestPermissionsResult(this,
                                permissions,grantResults)) {
                            if (DEBUG) Log.v(TAG,"ooo3 onRequestPermissionsResult not granted permission: "
                                    + mPermissionHelper.getNotGrantedString());
                            startActivityForResult(
                                    PermissionsUtils.getHtcPermissionRequestIntent(
                                            getString(R.string.app_contacts_label),
                                            mPermissionHelper.getNotGrantedStrings(),
                                            mPermissionHelper.getRequestUiStyle()),
                                            REQUSET_PERMISSION_HTC_CODE);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }
    
    /**
     * Replaces the wake lock, releasing a held previous one first so it is not left held after
     * losing its reference; acquireWakeLock uses the field without a null check, so this must run
     * first.
     */
    public void createWakeLock ( Context context ) {
        PowerManager pm = (PowerManager)context.getSystemService( Context.POWER_SERVICE );
        if ( mPartialWakeLock != null && mPartialWakeLock.isHeld() ) {
            releaseWakeLock();
        }
        mPartialWakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, ContactsUtils.getWakeLockName( "AdvancedManagementActivity", 0 ) );
    }
    
    public void acquireWakeLock() {
        if ( DEBUG ) Log.d( TAG, "acquireWakeLock" );
        mPartialWakeLock.acquire();
    }

    /**
     * The null and held checks let this be called more than once, from either thread, without
     * releasing a lock that is not held.
     */
    public void releaseWakeLock(){
        if ( mPartialWakeLock != null) {
            synchronized ( mPartialWakeLock ) {
                if ( mPartialWakeLock.isHeld() ) {
                    if ( DEBUG ) Log.d( TAG, "releaseWakeLock");
                    mPartialWakeLock.release();
                }
            }
        }
    }
   
    /**
     * Writes one SIM entry and returns the status code decoded from the insert URI. The number has
     * its spaces removed and is stored as the entry's number; an empty name falls back to that
     * number and is then trimmed to the slot's alpha-tag length, so name null with number "12 34"
     * stores name and number "1234".
     */
    private int saveToSim(String number, String number1, String number2, String email, String name, final int phoneType) {
        int slotId = SIMAccount.getSlotByHtcExtPhoneType(phoneType);    
        int result = 1; 
            final String nickname = number.replace(" ", "");        
            if (TextUtils.isEmpty(name)) {
                name = nickname;
            }
            String trimedname = trimSIMName(name, phoneType);
            if (!trimedname.equals(name)) {
                name = trimedname;
            }
            // Without name and number, the email is used as the SIM name
            if ( FeatureUtil.supportSIMSaveWithoutPhoneNumber() && TextUtils.isEmpty(name) && TextUtils.isEmpty(nickname)
                    && !TextUtils.isEmpty(email)) {
                name = email;
                name = ContactsUtils.trimSIMText(name, ContactsUtils.getSIMMaxAlphaTagLength(slotId));
            }
            
            // result is still 1 at this point, so this block always runs.
            if (result == 1) {
                boolean useSuppNum = false;
                // The second number is blanked unless the slot supports more than one number, and
                // the email is blanked unless it supports at least one.
                if (ContactsUtils.simSupportPhoneNum(mAppContext, slotId) > 1) {
                    useSuppNum = true;
                }
                
                boolean useSuppMail = false;
                if (ContactsUtils.simSupportEmailNum(mAppContext, slotId) > 0) {
                    useSuppMail = true;
                }
                if (!useSuppNum) {
                    number2 = "";
                }
                if (!useSuppMail) {
                    email = "";
                }
                
                Uri simDealUri = ContactsUtils.insertToSim(this, name, nickname, number1, number2, email, phoneType, mNoFreeSIMEmailFields);
                result = UpdateSIMStatus.processSIMUpdateErrorUri(simDealUri);
                // Code 8 sets the no-free-email flag and retries once with the same values; a
                // successful retry is still reported as 8 so the task knows emails were skipped,
                // while a failing retry returns its own code.
                if (result == 8) {
                    // Skip all email fields if FREE email field not found. Simply add contact into SIM in order not to be blocked by email field.
                    mNoFreeSIMEmailFields = true;
                    result = saveToSim( nickname,  number1,  number2, email, name, phoneType );
                    if ( result == 1) {
                        result = 8; // report that the email fields were skipped
                    }
                }
            }
        
        return result;
    }
    
    /**
     * Turns a result code into a message for the chosen phone type; the task appends failing names
     * to it for code 6.
     */
    private String getSaveToSimResultString(int result, final int phoneType) {
        String message = null;
        // Show SIM load error message
        {
            message = UpdateSIMStatus.getSIMErrorDescirptionResource(this, result, phoneType);
        }
        return message;
    }

    /**
     * Trims a name to the alpha-tag length of the slot mapped from the phone type.
     */
    private String trimSIMName(String nameStr, final int phoneType) {
        int slotId = SIMAccount.getSlotByHtcExtPhoneType(phoneType);    
        int defaultSIMMaxAlphaTagLength = ContactsUtils.getSIMMaxAlphaTagLength(slotId);
        return ContactsUtils.trimSIMText(nameStr, defaultSIMMaxAlphaTagLength);
    }

    /**
     * Sets up the action bar before the content view, creates the wake lock on the application
     * context, and builds the row list and adapter only if they do not exist yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()...");
        super.onCreate(savedInstanceState);

        initActionBar();
        setContentView(R.layout.specific_generic_listview_empty_layout);
        createWakeLock( getApplication() );
        
        if(mInformationItems == null) {
            mInformationItems = new ArrayList<AdvancedManagementActivity.InformationItem>();
            Intent i = new Intent("com.htc.contacts.COPY_CONTACTS");
            mInformationItems.add(new InformationItem(R.string.htc_menu_copy_contacts, R.string.description_copy_contacts, i));

            // nothing stays true until some source is added, and it decides whether the next
            // source is joined with the "or" text. For example, a usable single SIM plus phone
            // storage gives base, SIM text, "or", then phone-storage text; two usable cards give
            // base plus "sim1/sim2".
            boolean nothing = true;
            String description = getString(R.string.description_import_export_contacts);
            if( Constants.isDualSimDevice() ) {
            boolean firstST = ContactsUtils.canFirstSimCardReadWrite( this );
            boolean secondST = ContactsUtils.canSecondSimCardReadWrite( this );
            getString( R.string.description_import_export_contacts_sim );
            if(firstST) {
                String sim = ResourcesUtils.CustomizationString.getString(R.string.description_import_export_contacts_sim, false);
                description += ' ' + sim;
                nothing = false;                
            }
            if(secondST) {
                String sim = ResourcesUtils.CustomizationString.getString(R.string.description_import_export_contacts_sim, true);
                description += (firstST) ? ( "/" + sim ) : (' ' + sim);
                nothing = false;
            }
            } else {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm.hasIccCard() && ContactsUtils.isCanReadWriteSIM(this, false) ) {
                String sim = ResourcesUtils.CustomizationString.getString(R.string.description_import_export_contacts_sim, false);
                description += ' ' + sim;
                nothing = false;                
                }
            }

            if (ContactsUtils.isPhoneStorageExisted()) {
                if (nothing) {
                    description += ' ' + getString(R.string.description_import_export_contacts_ps);
                } else {
                    description += ' ' + getString(R.string.description_import_export_contacts_or) + ' ' + getString(R.string.description_import_export_contacts_ps);
                }
                nothing = false;
            }

            if( ContactsUtils.isSD_Card_Plugin(this)) {
                if (nothing) {
                description += ' ' + getString(R.string.nn_storage_card);
                } else {
                    description +=' ' + getString(R.string.description_import_export_contacts_or) + ' ' + getString(R.string.nn_storage_card);
                }
            nothing = false;
            }
            // If no source is usable the whole description is replaced by the no-source text,
            // dropping the base sentence.
            if(nothing) description = ResourcesUtils.CustomizationString.getString(R.string.description_import_export_contacts_nothing, false);
            // The import/export row has no intent; onListItemClick recognizes it by its name
            // resource instead.
            mInformationItems.add(new InformationItem(R.string.dialog_import_export, description, null));
            
            Intent i1 = new Intent("com.htc.contacts.DEDUP_CONTACTS");
            mInformationItems .add( new InformationItem(R.string.menu_de_duplication_contacts, R.string.description_dedup_contacts, i1));             
           
            Intent i2 = new Intent(Intent.ACTION_MAIN);
            i2.setClassName("com.htc.contacts", "com.htc.contacts.advanced.MergeContactListActivity");
            mInformationItems .add( new InformationItem(R.string.menu_merge_contacts, R.string.description_merge_contacts, i2));
            
            Intent i3 = new Intent("com.htc.contacts.VIEW_BLACK_LIST");
            mInformationItems .add( new InformationItem(R.string.htc_title_black_list, R.string.description_block_callers, i3));
            Intent i4 = new Intent("com.htc.contacts.VIEW_NOTIFICATIONS");
            i4.putExtra("HTC_TAB", "CONTACT_LINKED" );
            mInformationItems .add( new InformationItem(R.string.htc_menu_all_linked_contacts, R.string.description_linked_contacts, i4));

            // This row is added only when the feature check passes, so later positions shift by
            // one depending on the device.
            if(FeatureUtil.isCTProjectEnableVIPGroup()){
                Intent i5 = new Intent("com.htc.contacts.VIEW_VIP");
                mInformationItems .add( new InformationItem(ResourcesUtils.getVIPString.res_menu_do_not_disturb_exception(), 
                                                            ResourcesUtils.getVIPString.res_content_do_not_disturb_exception(), i5));
            }

            Intent i5 = new Intent("com.htc.contacts.VIEW_PRIVATE");
            mInformationItems .add( new InformationItem(R.string.title_private_contact, R.string.content_private_contact, i5));            
        }

        // The adapter is reused if it already exists, so a repeat onCreate on the same instance
        // does not build a second one.
        if(mAdapter == null){
            mAdapter = new ViewAdapter();
        }

        setListAdapter(mAdapter); 
        
    }

    /**
     * The action bar window feature has to be requested before any content is set on the window.
     */
    @Override
    protected void requestFeatureAtBegin() {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    }
    
    /**
     * One row per InformationItem; a string description, when present, takes precedence over the
     * resource description.
     */
    protected final class ViewAdapter extends BaseAdapter {        
        // implement the 3 basic important methods
        public int getCount() { return mInformationItems.size(); }
        public Object getItem(int position) { return mInformationItems.get(position); }
        public long getItemId(int position) { return position; }  // returns the index

        public View getView(int position, View convertView, ViewGroup parent) {

            InformationItem informationItem = mInformationItems.get(position);

            // A new row is built on every call and convertView is not reused.
            HtcListItemBuilder listItem = new HtcListItemBuilder(mAppContext, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
            (listItem.get2LineText()).setPrimaryText(informationItem.mItemNameRes);
            if (informationItem.mItemDescriptionString != null) {
            	listItem.get2LineText().setSecondaryText(informationItem.mItemDescriptionString);
            	listItem.get2LineText().setSecondaryTextSingleLine(false);
            } else {
            	listItem.get2LineText().setSecondaryText(informationItem.mItemDescriptionRes);
            	listItem.get2LineText().setSecondaryTextSingleLine(false);
            }
            return listItem;
        }   
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()...");
        super.onResume();
    }

    /**
     * Forgets the tracked tasks, dismisses any cached dialog that is still showing so no window
     * outlives the activity, and drops the adapter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWeakAsyncTaskManage.clear();
        Iterator<Dialog> iterator = mManagedDialog.values().iterator();
        Dialog d = null;
        while ( iterator.hasNext() ) {
            d = iterator.next();
            if (d!=null) {
                if ( d.isShowing() ) {
                    d.dismiss();
                }
            }
        }
        if (mAdapter!=null) {
            mAdapter = null;
        }
    }

    /**
     * The import/export row needs external-storage write permission before the chooser opens; any
     * other row starts its intent and finishes the screen.
     */
    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        if(mInformationItems.get(position).mItemNameRes == R.string.dialog_import_export ){
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                if (DEBUG) Log.v(TAG,"Permission (android.permission.WRITE_EXTERNAL_STORAGE) Not exist ");    
                mPermissionHelper = PermissionHelper.PermissionHelperFactory.getPermissionHelper(2);
                if (mPermissionHelper != null) {
                    mPermissionHelper.checkCandidates(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
                // The user's answer comes back through onRequestPermissionsResult under
                // REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_CODE.
                requestPermissions(PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_WRITE_EXTERNAL_STORAGE,
                        REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSION_CODE);
            } else {
                displayImportExportDialog();
            }
        }else{            
            startActivity(mInformationItems.get(position).mIntent);
            finish();
        }
    }
    /**
     * Gives the base class the local action bar built in initActionBar.
     */
    @Override
    protected ActionBarExt getActionBarExt() {
        return mLocalActionBar;
    }
    
    /**
     * Model of one list row. The resource-description constructor leaves the string null, and the
     * string constructor leaves the resource id 0, which is why ViewAdapter tests the string
     * first.
     */
    class InformationItem{
        
        public InformationItem(int itemName, int itemDescription, Intent intent){
            mItemNameRes = itemName;
            mItemDescriptionRes = itemDescription;
            mIntent = intent;
        }

        public InformationItem(int itemName, String itemDescription, Intent intent){
            mItemNameRes = itemName;
            mItemDescriptionString = itemDescription;
            mIntent = intent;
        }


        public int mItemNameRes;
        public int mItemDescriptionRes;
        public String mItemDescriptionString = null;
        /**
         * Started on click; null for the import/export row, which is handled separately.
         */
        public Intent mIntent;
    }

}
