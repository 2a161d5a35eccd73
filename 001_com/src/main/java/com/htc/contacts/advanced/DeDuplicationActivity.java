/*
 * Finds raw contacts in one chosen account that share a display name and whose data rows, ignoring
 * name, photo, group membership and one custom event type, are equal or contained one in the
 * other, and lets the user delete the contained copies. On create, a background runnable counts
 * raw contacts per account and posts the result to mLocalHandler, which takes the account from the
 * intent, uses the only account, shows a picker, or reports there is too little to scan.
 * ScanContactsThread then fills mListItemDatas with groups of one major item followed by its
 * subset items, reporting progress through the handler. The main thread lists them with every
 * subset item checked and asks for confirmation, after which DeleteDuplicatedThread deletes each
 * checked raw contact and reports back the same way. The mCancel flag, set on cancel or destroy,
 * stops both worker loops.
 */
package com.htc.contacts.advanced;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.content.EntityIterator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.PCAccount;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements OnCancelListener so the scan and delete progress dialogs and the account picker all
 * route a cancel to onCancel, which stops the workers and finishes.
 */
public class DeDuplicationActivity extends BaseListActivity implements DialogInterface.OnCancelListener {
	final private static String TAG = "DeDuplicationActivity";

	/**
	 * Options menu ids; onPrepareOptionsMenu fetches the items by position 0 and 1, so the order
	 * in onCreateOptionsMenu must match these ids.
	 */
	private static final int MENU_SELECT_ALL = Menu.FIRST;

	private static final int MENU_UN_SELECT_ALL = Menu.FIRST + 1;

	/**
	 * Index into mAccountList of the account to scan; set on the main thread by
	 * refreshStatusAfterQuery or the picker, then read by startWithMajorAccount on the scan
	 * thread.
	 */
	private int mSelectedAccountIdx;

	private ScanContactsThread mScanContactsThread;
	
	/**
	 * These values equal the literals compare() returns (0 to 3), so the switch in
	 * startWithMajorAccount depends on the two staying in step.
	 */
	private final int COMPARE_DIFF			=0;
	private final int COMPARE_MATCH			=1;
	private final int COMPARE_A_SUBSET_OF_B	=2;
	private final int COMPARE_B_SUBSET_OF_A	=3;
	
	/**
	 * Message codes for mLocalHandler, posted from the query runnable and the two worker threads
	 * so that all UI work happens on the handler's thread.
	 */
	private final int MSG_CHECKING_CONTACT		=1;
	private final int MSG_ALL_CONTACTS_CHECKED	=2;
	private final int MSG_TOTAL_CONTACTS_NUMBER	=3;
	private final int MSG_DELETE_ONE_CONTACT	=4;
	private final int MSG_ALL_CONTACTS_DELETED	=5;
	private final int MSG_QUERY_ACCOUNT_FIRST	=6;	
	
	private HtcProgressDialog mProgressDialogForScan;

	private HtcProgressDialog mProgressDialogForDelete;

	private int mTotalForScan = 0;

	private int mTotalForDelete = 0;

	/**
	 * Set by onCancel and onDestroy; the scan loops and the delete loop test it on each pass and
	 * stop early.
	 */
	private boolean mCancel = false;
	/**
	 * Number of checked subset items; rebuilt by setAllItemChecked and adjusted by one on each
	 * checkbox click, shown on the delete button and used as the delete progress maximum.
	 */
	private int mSelectedCount = 0;
	HtcFooterButton mDeleteButton;
	private HtcButtonFrameLayout mButtonLayout;
	/**
	 * Flat row list: each duplicate group adds its major item followed by its subset items;
	 * written by the scan thread before MSG_ALL_CONTACTS_CHECKED and only read afterwards.
	 */
	private ArrayList<ListItemData> mListItemDatas = new ArrayList<ListItemData>();
	/**
	 * Raw contact ids already placed in a group; the scan skips them both as majors and as
	 * candidates, so a contact is not grouped twice.
	 */
	private ArrayList<String> mPorcessIds = new ArrayList<String>();
	private ViewAdapter mLocalAdapter;
	
	/**
	 * Count of non-major rows added by the scan; the denominator on the delete button and the "all
	 * checked" test for the select-all menu item.
	 */
	private int mSubsetItemCount = 0;
	/**
	 * One entry per account, filled by mQueryRunnable on a background thread before it posts
	 * MSG_QUERY_ACCOUNT_FIRST; the picker and the scan index into it.
	 */
	private List<AccountCount> mAccountList;
	/**
	 * True when started with the account-specific action; the account then comes from the extras,
	 * the confirm dialog uses other text and buttons, and finishing a delete closes the activity
	 * without a done dialog.
	 */
	private boolean mIsDuplicateAccountOnly = false;
	private String  mDuplicateAccountName = null;
	private String  mDuplicateAccountType = null;

    private BackgroundWorkerHandler mWorkerHandler;
    
    /**
     * Returned by getItemViewType and also stored as the row view's tag, so getView can tell
     * whether a recycled view has the right layout.
     */
    private final int VIEW_TYPE_MAJOR  = 0;
    private final int VIEW_TYPE_SUBSET = 1;

	/**
	 * Position indexes mListItemDatas directly because the list adapter's getCount is that list's
	 * size; the raw contact id, name and photo id are handed to a contact info activity started by
	 * explicit class name.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@SuppressWarnings("rawtypes")
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {

			ListItemData data = mListItemDatas.get(position);

			Intent intent = new Intent();
			intent.setClassName("com.htc.contacts", "com.htc.contacts.link.widget.ShowContactInfoDialog");
			Uri contactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, Long.parseLong(data.raw_contact_id));
			intent.setData(contactUri);
			intent.putExtra("display_name", data.primaryText);
			intent.putExtra("photo_id", data.photo_id);
			startActivity(intent);
		}
	};
	
	/**
	 * One list row; the constructor takes the first Photo data row found in the entity iterator as
	 * photo_id, leaving -1 when there is none, which bindView treats as no photo because it
	 * requires photo_id > 0.
	 */
	class ListItemData {
		boolean isMajor			=false;
		boolean isChecked	    = false;
		String  raw_contact_id 	= null;
		long 	photo_id 		= -1;
		String 	primaryText 	= null;
		String 	secondaryText 	= null;
		int     viewType;
		ListItemData(boolean major, String _id, String account_type_str, String displayName, EntityIterator entityIterator) {
			isMajor			=major;
			raw_contact_id	=_id;
			secondaryText	=account_type_str;
			primaryText		=displayName;
			
			// The iterator was left at its end by is_A_subset_of_B, so it must be rewound before
			// searching for the photo row.
			entityIterator.reset();
			boolean isPhotoFound = false;
		    // The inner break only leaves the row loop; the isPhotoFound test stops the outer
		    // entity loop too, so the first photo row wins.
		    while (entityIterator.hasNext() && !isPhotoFound) {
		        Entity entity = entityIterator.next();
		        Iterator<NamedContentValues> iter = entity.getSubValues().iterator();
		        while (iter.hasNext()) {
		        	NamedContentValues namedContentValues = iter.next();
		        	ContentValues contentValues = namedContentValues.values;
		        	String key = contentValues.getAsString(Data.MIMETYPE);
		        	if (Photo.CONTENT_ITEM_TYPE.equals(key)) {
		        		this.photo_id = contentValues.getAsLong(Photo._ID);
		        		isPhotoFound = true;
		        		break;
		        	}
		        }
		    }
		    if(isMajor)
		    	viewType = VIEW_TYPE_MAJOR;
		    else
		    	viewType = VIEW_TYPE_SUBSET;
		}
	}

	/**
	 * Runs the scan off the main thread and then always posts MSG_ALL_CONTACTS_CHECKED, also after
	 * a cancel or a failed query, so the handler dismisses the scan progress dialog in every case.
	 */
	private class ScanContactsThread extends Thread {
		public ScanContactsThread() {
			super("ScanContactsThread");
		}

		@Override
		public void run() {			
			startWithMajorAccount();
			mLocalHandler.obtainMessage(MSG_ALL_CONTACTS_CHECKED).sendToTarget();
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so a no-argument Handler binds
	 * to that thread's looper and every message below runs there.
	 */
	Handler mLocalHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int msgType = msg.what;

			switch (msgType) {

			// One message per major row, carrying its display name; each adds one to the bar,
			// whose maximum came earlier from MSG_TOTAL_CONTACTS_NUMBER.
			case MSG_CHECKING_CONTACT:

				if (mProgressDialogForScan != null) {
					String msgData = (String) msg.obj;
					mProgressDialogForScan.setMessage(msgData);
					mProgressDialogForScan.incrementProgressBy(1);
				}
				break;

			// Scan finished: with no groups the activity shows a dialog that finishes it;
			// otherwise the adapter is attached and the confirm dialog shown, unless the activity
			// is already finishing after a cancel.
			case MSG_ALL_CONTACTS_CHECKED:				
				if (mProgressDialogForScan != null && mProgressDialogForScan.isShowing()) {
					mProgressDialogForScan.dismiss();
				}

				if (isFinishing() == false) {
					if (mListItemDatas.size() == 0){
						displayDialogNoDuplicateContacts();
					}else {
						updateDeleteButtonState();
						if(mLocalAdapter==null)
							mLocalAdapter = new ViewAdapter();
						
						setListAdapter(mLocalAdapter);
						getListView().invalidate();
						getListView().setFastScrollEnabled(true);
						getListView().setOnItemClickListener(mOnItemClickListener);
						
						// Every subset row starts checked; setAllItemChecked also recomputes
						// mSelectedCount, which the button label and the confirm message read
						// next.
						setAllItemChecked(true);
						updateDeleteButtonState();
						displayDialogConfirmDeleteContacts();
					}
				}
				break;

			// obj is the boxed major row count sent by startWithMajorAccount before scanning
			// begins.
			case MSG_TOTAL_CONTACTS_NUMBER:
				int total = (Integer) msg.obj;

				if (mProgressDialogForScan != null) {
					mProgressDialogForScan.setMax(total);
				}
				break;

			case MSG_DELETE_ONE_CONTACT:

				if (mProgressDialogForDelete != null) {
					mProgressDialogForDelete.incrementProgressBy(1);
				}
				break;

			// Delete finished: account-only mode just closes the activity, otherwise a done dialog
			// sets RESULT_OK and closes it when confirmed.
			case MSG_ALL_CONTACTS_DELETED:

				if (mProgressDialogForDelete != null && mProgressDialogForDelete.isShowing()) {
					mProgressDialogForDelete.dismiss();
				}

				if (isFinishing() == false) {
					//if only one account is deduplicated, only return to contact list
					if(mIsDuplicateAccountOnly){
						Log.d(TAG, getString(R.string.message_deleteDuplicatedContactsDone));
						finish();
					}else{
						displayDeleteFinishDialog();
					}					
				}
				break;
			// obj is the boxed flag from mQueryRunnable telling whether any listed account has two
			// or more raw contacts.
			case MSG_QUERY_ACCOUNT_FIRST:
				if(!isFinishing()){
					boolean result = (Boolean)msg.obj;					
					refreshStatusAfterQuery(result);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * The progress dialog is created and shown before the thread starts, so the first progress
	 * messages already find mProgressDialogForScan non-null.
	 */
	private void startScanningThread() {
		mScanContactsThread = new ScanContactsThread();
		
		String title = getString(R.string.title_scanning_duplicate_contacts);
		String message = getString(R.string.message_scanning_duplicate_contacts);
		mProgressDialogForScan = new HtcProgressDialog(DeDuplicationActivity.this);
		mProgressDialogForScan.setTitle(title);
		mProgressDialogForScan.setMessage(message);
		mProgressDialogForScan.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialogForScan.setOnCancelListener(this);
		mProgressDialogForScan.setCancelable(false);
		mProgressDialogForScan.setCanceledOnTouchOutside(false);
		mProgressDialogForScan.show();

		mScanContactsThread.start();
	}

	/**
	 * Positive button of the confirm dialog; starts deleting the checked rows.
	 */
	DialogInterface.OnClickListener clickListenerOk = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			startDeleteContactProgress();
		}
	};

	/**
	 * The default message embeds mSelectedCount; in account-only mode the text and button labels
	 * differ, and the negative button only dismisses, leaving the list visible for manual
	 * selection.
	 */
	void displayDialogConfirmDeleteContacts() {
		HtcAlertDialog.Builder confirm = new HtcAlertDialog.Builder(this);
		String message = getString(R.string.confirm_deleteDuplicatedContactsIncludeNumber, mSelectedCount);
		//if only one account's contacts are deduplicated, we hint some other message to user
		if(mIsDuplicateAccountOnly)
			message = getString(R.string.confirm_deleteDuplicatedContactsByAccount);
		confirm.setMessage(message);
		confirm.setTitle(R.string.title_deleteDuplicatedContacts);
		confirm.setPositiveButton(mIsDuplicateAccountOnly?R.string.dialog_option_delete_now:R.string.va_ok, clickListenerOk);
		confirm.setNegativeButton(mIsDuplicateAccountOnly?R.string.dialog_option_see_detail:R.string.va_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		confirm.show();
	}

	private void startDeleteContactProgress() {
		Log.d(TAG, "User confirm to delete all duplicated contacts, deleting...");
		// The maximum equals mSelectedCount because the delete thread sends exactly one progress
		// message per checked row.
		mTotalForDelete = mSelectedCount;
		mProgressDialogForDelete = new HtcProgressDialog(DeDuplicationActivity.this);
		mProgressDialogForDelete.setTitle(R.string.title_deleteDuplicatedContacts);
		mProgressDialogForDelete.setMessage(getString(R.string.htc_deleting_contacts_message));
		mProgressDialogForDelete.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialogForDelete.setProgress(0);
		mProgressDialogForDelete.setMax(mTotalForDelete);
		mProgressDialogForDelete.setOnCancelListener(this);
		mProgressDialogForDelete.setCancelable(false);
		mProgressDialogForDelete.setCanceledOnTouchOutside(false);
		mProgressDialogForDelete.show();

		DeleteDuplicatedThread thread = new DeleteDuplicatedThread();
		thread.start();
	}

	/**
	 * Shared by both progress dialogs and the account picker; setting mCancel makes a running
	 * worker stop at its next check before the activity finishes.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.d(TAG, "onCancel is called...");
		mCancel = true;
		if (isFinishing() == false) {
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Stops any scan or delete thread still running; the showing dialogs are dismissed so no
		// window outlives the activity.
		mCancel = true;
		if (mProgressDialogForScan != null && mProgressDialogForScan.isShowing()) {
			mProgressDialogForScan.dismiss();
		}
		if (mProgressDialogForDelete != null && mProgressDialogForDelete.isShowing()) {
			mProgressDialogForDelete.dismiss();
		}
		Log.d(TAG, "onDestroy...");
	}

    /**
     * An account plus its raw contact count; accounts missing from the count query are stored with
     * count 0.
     */
    final class AccountCount {
    	String accountName ;
    	String accountType ;
    	String dataSet;
        int mCount;
        AccountCount(String name, String type, String dataset, int count){
        	accountName = name;
        	accountType = type;
        	dataSet = dataset;
        	mCount = count;
        }
    }

    /**
     * Reads per-account raw contact counts, matching each row to an account by name in column 1
     * and type in column 0, with the count in column 3. Matched accounts are removed from the
     * working list, so each is added once; leftovers follow with count 0. Example: accounts A, B,
     * C and rows A=5, C=1 give mAccountList [A 5, C 1, B 0] and flag true.
     */
    private final Runnable mQueryRunnable = new Runnable() {
		@Override
		public void run() {
			boolean contact_number_more_than_two=false;
			AccountTypeManager sources = AccountTypeManager.getInstance(DeDuplicationActivity.this);
			List<AccountWithDataSet> accounts = sources.getAccountsWithoutSim(true);

			Uri uri =  Uri.parse("content://com.android.contacts/rawcontact/counts");
			Cursor cursor = null;
			cursor = getContentResolver()
					.query(uri, null, null, null, null);
			if (null != cursor && cursor.moveToFirst()) {
				do {
					// get account type, name from column 0 and column 1
					// getAsInt(COUNT) from column 3
					for (int i = 0; i < accounts.size(); i++) {
						if (accounts.get(i).name.equals(cursor.getString(1))
								&& accounts.get(i).type.equals(cursor.getString(0))) {
							int count = cursor.getInt(3);
							mAccountList.add(new AccountCount(accounts.get(i).name, accounts.get(i).type, 
									accounts.get(i).dataSet, count));
							if (count >= 2) {
								contact_number_more_than_two = true;
							}
							// Removing while iterating is harmless here because the break leaves
							// the loop immediately.
							accounts.remove(i);
							break;
						}
					}
				} while (cursor.moveToNext());
			}

			if (null != cursor) {
				cursor.close();
			}
			
			if (accounts.size() > 0) {
				for (int i = 0; i < accounts.size(); i++) {
					AccountWithDataSet account = accounts.get(i);
					mAccountList.add(new AccountCount(account.name, account.type,  account.dataSet, 0));
				}
			}	
			// The flag is autoboxed into the message object and unboxed in handleMessage.
			mLocalHandler.obtainMessage(MSG_QUERY_ACCOUNT_FIRST, contact_number_more_than_two).sendToTarget();
		}
    };
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent = getIntent();
		if(intent != null){
		    String action = intent.getAction();
		    // With this action and the account extras, no picker is shown; refreshStatusAfterQuery
		    // looks the account up by type and name instead.
		    if(action!=null && action.equals("com.htc.contacts.DEDUP_ACCOUNT_CONTACTS")){
			    mIsDuplicateAccountOnly = true;
			    mDuplicateAccountType = intent.getStringExtra("account_type");
			    mDuplicateAccountName = intent.getStringExtra("account_name");
			    //if has input parameters, we do not need to popup a dialog to confirm which account to deduplicate
		    }
		}

		setContentView(R.layout.specific_generic_overlap_listview_footer_layout);
		setGenericActionBar(R.string.title_all_duplicated_contacts, true);
		
		mButtonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
		// Builds a two-button footer: button 1 is delete, which reopens the confirm dialog, and
		// button 2 is cancel, which finishes.
		mButtonLayout.rebuildButtons("delete_cancel");

		mDeleteButton = mButtonLayout.getButton1View();
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayDialogConfirmDeleteContacts();
			}
		});	
		
		View cancelButton=mButtonLayout.getButton2View();
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});		
		
		mAccountList = new ArrayList<AccountCount>();
		mWorkerHandler = new BackgroundWorkerHandler(getContentResolver());

		// The account count runs in the background; all further flow continues from
		// MSG_QUERY_ACCOUNT_FIRST on the main thread.
		mWorkerHandler.postInBackground(mQueryRunnable);

    }

    /**
     * Chooses what to scan once counts are known. The flag reflects any account, so in
     * account-only mode the scan starts when the flag is set and the requested type and name are
     * found in mAccountList. Example: one account with a count of 1 gives flag false, so the
     * less-than-two dialog is shown.
     */
    private void refreshStatusAfterQuery(boolean contact_number_more_than_two){
        int size = mAccountList.size();
    	if (mIsDuplicateAccountOnly){
    		int index=0;
    		boolean isAccountContactExisted = false;
    		if(contact_number_more_than_two){
	    		for (AccountCount account : mAccountList){
	    			if(account.accountType != null && 
	    					account.accountType.equals(mDuplicateAccountType) &&
	    					account.accountName != null && 
	    					account.accountName.equals(mDuplicateAccountName)){
	    				mSelectedAccountIdx = index;
	    				isAccountContactExisted = true;
	    				break;
	    			}
	    			index++;
	    		}
    		}
    		if(isAccountContactExisted){
    			startScanningThread();
    		}else{
    			displayDialogNumbersOfAllContactTypesAreLessThanTwo();
    		}
    	}else{
    		// Several accounts open the picker through a managed dialog whose id is the title
    		// string resource, built by onCreateDialog; a single account is scanned directly at
    		// index 0.
    		if (size > 1 && contact_number_more_than_two) { // multi account exist
    			showDialog(R.string.title_select_major_account);// display dialog by Account
            } else if (size == 1 && contact_number_more_than_two){				
    			mSelectedAccountIdx = 0;
                startScanningThread();
            }else{
            	displayDialogNumbersOfAllContactTypesAreLessThanTwo();
            }
    	}
    }
    
    /**
     * Tells the user no account has enough contacts; pressing OK or dismissing the dialog in any
     * other way both finish the activity.
     */
    void displayDialogNumbersOfAllContactTypesAreLessThanTwo(){

    	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			finish();
    		}
    	};
    	
    	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {	
    		@Override
    		public void onDismiss(DialogInterface dialog) {
    			finish();	
    		}
    	};

    	HtcAlertDialog alertDialog = new HtcAlertDialog.Builder(this)
    	.setTitle(R.string.title_deleteDuplicatedContacts)
    	.setPositiveButton(getString(R.string.va_ok), clickListener)
    	.setNegativeButtonDisabled(true)
    	.setMessage(R.string.htc_deleting_duplicated_contacts_less_than_two)
    	.create();      
    	alertDialog.setOnDismissListener(dismissListener);
    	alertDialog.show();   	
    }

    /**
     * Maps known account type strings to localized labels, one of them the same label as another
     * with a suffix; any other type asks AccountTypeManager, and if that yields null too the raw
     * type string is returned. The scan passes a null data set.
     */
    private String getAccountTypeString(String acc_type, String dataSet) {
		String rtn = null;
		AccountTypeManager sources = AccountTypeManager.getInstance(this);
		if ("com.htc.android.pcsc".equals(acc_type)) {
			rtn = this.getString(PCAccount.obtainPCAccountLabelId());
		}else if ("com.htc.android.myphonebook".equals(acc_type)) { // MyPhoneBook
			rtn = this.getString(R.string.contact_type_myphonebook);
		}else if ("com.htc.android.mail.eas".equals(acc_type)){ //Exchange
			rtn = this.getString(R.string.contact_type_exchange);
		}else if ("com.google".equals(acc_type)){ //Google Account
			rtn = sources.getAccountLabel(this, acc_type, dataSet);
		}else if ("com.htc.socialnetwork.facebook".equals(acc_type)){ //Facebook(htc)
			rtn = this.getString(R.string.nn_facebook);
		}else if ("com.facebook.auth.login".equals(acc_type)){ //Facebook
			rtn = this.getString(R.string.nn_facebook) + "_org";
		}else if ("com.htc.socialnetwork.flickr".equals(acc_type)){ //Flickr
			rtn = this.getString(R.string.nn_flickr);
		}else if ("com.htc.socialnetwork.plurk".equals(acc_type)){ //Plurk
			rtn = this.getString(R.string.contact_type_plurk);
		}else if ("com.twitter.android.auth.login".equals(acc_type)){ //Twitter
			rtn = this.getString(R.string.contact_type_twitter);
		}else if ("com.skype.contacts.sync".equals(acc_type)){ // Skype
			rtn = this.getString(R.string.contact_type_skype);
		}else if ("com.htc.android.windowslive".equals(acc_type)){ // HotMail
			rtn = this.getString(R.string.contact_type_hotmail);
		}
		if (null == rtn){
			if( sources != null ){
				rtn = sources.getAccountLabel(this, acc_type, dataSet);			
			}
		}
		return (rtn != null)?rtn:acc_type;
	
	}
    
    /**
     * Only the picker id builds a dialog; any other id returns null. showDialog caches the created
     * dialog, and its adapter reads mAccountList live in getView.
     */
    @Override
    protected Dialog onCreateDialog(int resId) {
    	Dialog rtn = null;
    	switch(resId){
    	case R.string.title_select_major_account:
    		rtn = pickAccountTypeAndName();
    	    break;
    	}
    	return rtn;
    }
    
    /**
     * A row tap stores its position as mSelectedAccountIdx, which matches mAccountList because the
     * adapter's count is that list's size, then starts the scan; the cancel button finishes and
     * back goes through onCancel.
     */
    private HtcAlertDialog pickAccountTypeAndName() {
		DialogInterface.OnClickListener clPickName = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mSelectedAccountIdx = which;
				startScanningThread();
				dialog.dismiss();
			}
		};

		HtcAlertDialog dialog;
		AccountListAdapter adapter = new AccountListAdapter(this);
		dialog = (new HtcAlertDialog.Builder(this)).setTitle(R.string.title_select_major_account)
				.setAdapter(adapter, clPickName)
				.setOnCancelListener(this)
				.setNegativeButton(getString(R.string.va_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();						
					}
				}).create();

		return dialog;
	}
    /**
     * Has no backing array: getCount and getView are overridden to read mAccountList directly,
     * showing "label (count)" with the account name below.
     */
    private class AccountListAdapter extends ArrayAdapter<String>{

		public AccountListAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_2);
		}
		
		@Override
		public int getCount(){
			return mAccountList.size();
		}
		
		@Override
		public boolean isEnabled(int position){
			return true;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			String accountType = getAccountTypeString(
					mAccountList.get(position).accountType, 
					mAccountList.get(position).dataSet);
			String accountName = mAccountList.get(position).accountName;
			int accountCount = mAccountList.get(position).mCount;
			// A new row keeps its two-line text view as the tag so a recycled row can be rebound
			// without a lookup.
			if (convertView == null){
				HtcListItem2LineText htcListItem2LineText = new HtcListItem2LineText(DeDuplicationActivity.this);
				HtcListItem newView = new HtcListItem(DeDuplicationActivity.this, null);
				htcListItem2LineText.setPrimaryText(accountType + " (" + accountCount + ")");
				htcListItem2LineText.setSecondaryText(accountName);
				newView.addView(htcListItem2LineText);
				newView.setTag(htcListItem2LineText);
				convertView = newView;
			} else {
				((HtcListItem2LineText) convertView.getTag()).setPrimaryText(accountType + " (" + accountCount + ")");
				((HtcListItem2LineText) convertView.getTag()).setSecondaryText(accountName);
			}
			if ("com.htc.android.pcsc".equals(mAccountList.get(position).accountType)){
				((HtcListItem2LineText) convertView.getTag()).setSecondaryTextVisibility(View.GONE);
			}
			
			// Only accounts with two or more contacts are marked enabled. Note that selection
			// still goes through the dialog click listener.
			boolean isEnable = (accountCount>=2? true: false);
			convertView.setEnabled(isEnable);
			convertView.setFocusable(!isEnable);
			convertView.setClickable(isEnable? false: true);
			return convertView;
		}
    }
    
    /**
     * Shown when the scan found no group; OK or any dismissal finishes the activity.
     */
    void displayDialogNoDuplicateContacts(){

    	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			finish();
    		}
    	};
    	
    	DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {	
    		@Override
    		public void onDismiss(DialogInterface dialog) {
    			finish();	
    		}
    	};
    	
    	HtcAlertDialog alertDialog = new HtcAlertDialog.Builder(this)
    	.setTitle(R.string.title_scanning_result)
    	.setPositiveButton(getString(R.string.va_ok), clickListener)
    	.setNegativeButtonDisabled(true)
    	.setMessage(R.string.message_no_duplicate_contacts)
    	.create();
    	alertDialog.setOnDismissListener(dismissListener);
    	alertDialog.show();
    }
    
	//scan the selected account for contacts with the same display name whose data are subsets of each other
	private void startWithMajorAccount() {
		// Two queries of the same account with the same filter and sort by display name: one
		// drives the outer loop, the other is copied into parallel in-memory lists. Because both
		// are sorted, rows with an equal name are contiguous in the lists, and every major row
		// also appears there.
		String[] major_projection = { RawContacts._ID, Contacts.DISPLAY_NAME };
		String major_selection = RawContacts.ACCOUNT_NAME + " = ? AND " 
				+ RawContacts.ACCOUNT_TYPE + " = ? AND "
				+ RawContacts.DELETED + " <> '1'";
		String[] major_selection_args = { mAccountList.get(mSelectedAccountIdx).accountName,
				mAccountList.get(mSelectedAccountIdx).accountType };
		// Account name and type are passed as selection arguments, so a quote character inside
		// either one is matched literally.
		Log.d(TAG, "startWithMajorAccount_check_display_name_first...");
		String major_account_type_str = getAccountTypeString(mAccountList.get(mSelectedAccountIdx).accountType, null);

		Cursor major_cursor = getContentResolver().query(RawContacts.CONTENT_URI, major_projection, major_selection, major_selection_args, Contacts.DISPLAY_NAME);
		if (major_cursor != null) {
			int major_total = major_cursor.getCount();
		    // Only major rows count toward the progress maximum, matching one MSG_CHECKING_CONTACT
		    // per major row.
		    mLocalHandler.obtainMessage(MSG_TOTAL_CONTACTS_NUMBER, major_total).sendToTarget();
		}
			    
	    String[] sub_projection = { RawContacts._ID, RawContacts.ACCOUNT_TYPE, Contacts.DISPLAY_NAME };
		String sub_selection = major_selection;
		Cursor sub_cursor = getContentResolver().query(RawContacts.CONTENT_URI, sub_projection, sub_selection, major_selection_args, Contacts.DISPLAY_NAME);
		ArrayList<String> sub_ids = new ArrayList<String>();
		ArrayList<String> sub_account_type_strings = new ArrayList<String>();
		ArrayList<String> sub_display_names = new ArrayList<String>();

		
		// If either query fails the scan ends with nothing found, and run() still posts
		// MSG_ALL_CONTACTS_CHECKED, leading to the no-duplicates dialog.
		if((major_cursor == null) || (sub_cursor == null)) {
			if (major_cursor != null) major_cursor.close();
			return;
		}
		
		while (sub_cursor.moveToNext()) {
			String sub_id = sub_cursor.getString(0);
			String sub_account_type = sub_cursor.getString(1);
			String sub_account_type_str = getAccountTypeString(sub_account_type, null);
			String sub_display_name = sub_cursor.getString(2);
			sub_ids.add(sub_id);
			sub_account_type_strings.add(sub_account_type_str);
			sub_display_names.add(sub_display_name);
		}
		sub_cursor.close();

		// mCancel is checked once per major row; the inner loop checks it again per candidate.
		while (major_cursor.moveToNext() && mCancel == false) {
			DupSet ds = null;
			String major_id = major_cursor.getString(0);
			String major_name = major_cursor.getString(1);
	        int sub_idx;

			// Sent before the skip tests so every major row advances the bar exactly once,
			// matching the maximum.
			mLocalHandler.obtainMessage(MSG_CHECKING_CONTACT, (Object) major_name).sendToTarget();
			if (mPorcessIds.indexOf(major_id) >= 0) continue;
			// indexOf returns the first entry with this name, which starts the contiguous run of
			// equal names; a null name or no entry skips the row.
			sub_idx = sub_display_names.indexOf(major_name);
			if (major_name == null || sub_idx < 0)
				continue;
			
	        /* find all subset counterparts */
            String major_entity_selection = RawContacts._ID + "= '" + major_id + "'";			
            // Loads every data row of the major raw contact as entities; this iterator is reused
            // for each candidate in the run and reset by the comparison.
            EntityIterator major_entityIterator = RawContacts.newEntityIterator(getContentResolver().query(RawContactsEntity.CONTENT_URI, null, major_entity_selection, null, null));
            boolean has_match_display_name=true;
            while(has_match_display_name && mCancel == false) {
    	        int compare_ret = COMPARE_DIFF;
    	        String sub_id = sub_ids.get(sub_idx);
    	        String sub_account_type_str = sub_account_type_strings.get(sub_idx);
    	        String sub_name = sub_display_names.get(sub_idx);
    	        // Skips the major itself and already-grouped ids, ending the run at the list end
    	        // or at the first different name. Example: sorted rows Ann(1), Ann(2), Bob(3); for
    	        // major 1, index 0 is itself, index 1 is compared, index 2 ends the run; later
    	        // major 2 is skipped as processed.
    	        if (major_id.equals(sub_id) || mPorcessIds.indexOf(sub_id) >= 0) {
    	        	sub_idx++;
    	        	if (sub_idx >= sub_display_names.size() || !major_name.equals(sub_display_names.get(sub_idx)))
    	        		break;
    	        	continue;
    	        }
    	        
    			String sub_entity_selection = RawContacts._ID + "= '" + sub_id + "'";
    			EntityIterator sub_entityIterator = RawContacts.newEntityIterator(getContentResolver().query(RawContactsEntity.CONTENT_URI, null, sub_entity_selection, null, null));
    			
    			compare_ret = compare(major_entityIterator, sub_entityIterator);
    			
    			
    			switch(compare_ret) {
    			// Equal data or candidate contained in the major: the major stays the group head
    			// and the candidate becomes a subset row; the first hit also records the major
    			// itself.
    			case COMPARE_MATCH:
    			case COMPARE_B_SUBSET_OF_A:
    			    if(ds==null)
        		    	ds=new DupSet();

    			    if (ds.major_item == null) {
    			    	ds.major_item = new ListItemData(true, major_id, major_account_type_str, major_name, major_entityIterator);
    			    	mPorcessIds.add(major_id);
    			    	ds.sub_items.add(new ListItemData(false, sub_id, sub_account_type_str, sub_name, sub_entityIterator));
    			    	mPorcessIds.add(sub_id);
    			    } else {
    			    	ds.sub_items.add(new ListItemData(false, sub_id, sub_account_type_str, sub_name, sub_entityIterator));
    			    	mPorcessIds.add(sub_id);
    			    }
    			    break;

    			// The major is contained in the candidate, so the candidate becomes the head; a
    			// head already recorded is demoted into sub_items. Swapping the iterators makes
    			// later candidates in this run compare against the new head's data.
    			case COMPARE_A_SUBSET_OF_B:
    			    if(ds==null)
        		    	ds=new DupSet();
    			    
    			    if (ds.major_item == null) {
    			        ds.major_item = new ListItemData(true, sub_id, sub_account_type_str, sub_name, sub_entityIterator);
                        mPorcessIds.add(sub_id);
    			    	ds.sub_items.add(new ListItemData(false, major_id, major_account_type_str, major_name, major_entityIterator));
    			        mPorcessIds.add(major_id);			    	
    			    } else {
    			    	/* swap data, since data in sb_items should be subset */
    			    	ds.major_item.isMajor = false;
    			    	ds.sub_items.add(ds.major_item);
                        ds.major_item = new ListItemData(true, sub_id, sub_account_type_str, sub_name, sub_entityIterator);
                        mPorcessIds.add(sub_id);
    			    }
                    EntityIterator tmp = major_entityIterator;
                    major_entityIterator = sub_entityIterator;
                    sub_entityIterator = tmp;
    			    break;
    			} /* switch */
    			
				// After a swap this closes the former head's iterator; the new head's iterator is
				// closed after the run.
				sub_entityIterator.close();
                // The run continues only while the next entry has the same display name.
                sub_idx++;
				if(sub_idx<sub_display_names.size()) {
					if(major_name.equals(sub_display_names.get(sub_idx)))
					{
						has_match_display_name = true;
					}
					else 
					{
						has_match_display_name = false;
					} 
				}
				else {
					has_match_display_name = false;
				} 				
    	    } // while
	        // The head row goes first and its subsets follow. sub_items has at least one entry
	        // whenever ds exists, since every branch creating ds adds to it, so toArray returns an
	        // array of exactly its size.
	        if(ds != null) {
	    	  mListItemDatas.add(ds.major_item);
	          for(ListItemData item: ds.sub_items.toArray(new ListItemData[1])) {
	    	    mListItemDatas.add(item);
	    	    mSubsetItemCount++;
	          }
			}

			major_entityIterator.close();
		} // while
		major_cursor.close();
	}

	/*
	 * return values: 
	 * 0 - different contents 
	 * 1 - match contents
	 * 2 - A_is_subset_of_B 
	 * 3 - B_is_subset_of_A
	 */
	private int compare(EntityIterator A,EntityIterator B) {
		// Runs the subset test in both directions. Example: A holds one phone row, B that phone
		// plus an email, giving 2; two contacts with only name and photo rows give 1.
		int rtn = 0;
		boolean A_is_subset_of_B = is_A_subset_of_B(A,B);
		boolean B_is_subset_of_A = is_A_subset_of_B(B,A);
		
		if (A_is_subset_of_B&&B_is_subset_of_A) {
			rtn = 1;
		} else if (A_is_subset_of_B) {
			rtn = 2;
		} else if (B_is_subset_of_A) {
			rtn = 3;
		}
		return rtn;
	}

	/**
	 * Each comparable row of A needs a row in B with the same mimetype and equal data1 to data15;
	 * one unmatched row returns false. Name, photo, group membership and the custom event type are
	 * ignored on both sides. Multiplicity is not counted: two identical phone rows in A both match
	 * a single one in B.
	 */
	private boolean is_A_subset_of_B(EntityIterator A,EntityIterator B) {
		boolean A_is_subset_of_B = true;
		// Both iterators are rewound before use, so the same iterator pair can be compared in both
		// directions and passed on to ListItemData.
		A.reset();
		
		while (A.hasNext()) {
			Entity Aentity = A.next();
			Iterator<NamedContentValues> Aiter = Aentity.getSubValues().iterator();
			while (Aiter.hasNext()) {
				boolean isKeyAndValueMatch = false;
				NamedContentValues AnamedContentValues = Aiter.next();
				ContentValues AcontentValues = AnamedContentValues.values;
				String Akey = AcontentValues.getAsString(Data.MIMETYPE);
									
				if (StructuredName.CONTENT_ITEM_TYPE.equals(Akey))
				{
					continue;
				}
				else if (Photo.CONTENT_ITEM_TYPE.equals(Akey))
				{
					continue;
				}
				else if (GroupMembership.CONTENT_ITEM_TYPE.equals(Akey))
				{
					continue;
				}else if ("vnd.android.cursor.item/htc_event_v2".equals(Akey))
				{
					continue;
				}
				else {
					B.reset();
					while (B.hasNext()) {
						Entity Bentity = B.next();
						Iterator<NamedContentValues> Biter = Bentity.getSubValues().iterator();
						while (Biter.hasNext()) {
							NamedContentValues BnamedContentValues = Biter.next();
							ContentValues BcontentValues = BnamedContentValues.values;
							String Bkey = BcontentValues.getAsString(Data.MIMETYPE);
							
							if (StructuredName.CONTENT_ITEM_TYPE.equals(Bkey))
							{
								continue;
							}
							else if (Photo.CONTENT_ITEM_TYPE.equals(Bkey))
							{
								continue;
							}
							else if (GroupMembership.CONTENT_ITEM_TYPE.equals(Bkey))
							{
								continue;
							}
							else if ("vnd.android.cursor.item/htc_event_v2".equals(Bkey))
							{
								continue;
							}
							else {
								if (Akey.equals(Bkey)) {
									if (isContentValuesExactlyTheSame(Bkey, AcontentValues, BcontentValues)){
										isKeyAndValueMatch = true;
									}
								}
							}
						}
					}
				}
				if (!isKeyAndValueMatch) {
					A_is_subset_of_B = false;
					return A_is_subset_of_B;
				}
			}
		}
		
		return A_is_subset_of_B;
	}
	
	/**
	 * Compares the fifteen generic data columns as strings, treating null as empty, so null and ""
	 * are equal. For phone rows, data1, the number, is normalized first, so "(02) 1234-5678"
	 * equals "0212345678".
	 */
	private boolean isContentValuesExactlyTheSame(String key, ContentValues A, ContentValues B) {
		boolean rtn = true;
		boolean isPhoneData = Phone.CONTENT_ITEM_TYPE.equals(key);
		
		for (int i = 0; i < 15; i++) {
			String Adata = A.getAsString("data" + (i + 1));
			String Bdata = B.getAsString("data" + (i + 1));
			if (isPhoneData && i == 0) {
				Adata = removeInvalidCharFromPhoneNumberString(Adata);
				Bdata = removeInvalidCharFromPhoneNumberString(Bdata);
			}
			Adata = (Adata != null)?Adata:"";
			Bdata = (Bdata != null)?Bdata:"";
			if (!Adata.equals(Bdata)) {
				rtn = false;
				break;
			}
		}
		return rtn;
	}
	
	/**
	 * Drops only parentheses, hyphens and spaces, keeping every other character such as '+'; null
	 * or empty input returns null, which the caller turns into "".
	 */
	private String removeInvalidCharFromPhoneNumberString(String str) {
		String rtn = null;
		if (str != null && str.length() != 0) {
			StringBuilder sb = new StringBuilder();
			for (char c : str.toCharArray()) {
				if (c == '(' || c == ')' || c == '-' || c == ' ') {
					continue;
				} else {
					sb.append(c);
				}
			}
			rtn = sb.toString();
		}
		return rtn;
	}

	/**
	 * A group under construction for one display name; major_item stays null until the first
	 * match.
	 */
	class DupSet {
		ListItemData major_item = null;
		ArrayList<ListItemData> sub_items = new ArrayList<ListItemData>();
	}
	
	/**
	 * Deletes each checked row by its raw contact URI, sending one progress message per checked
	 * row. Group heads are never checked, since only non-major rows get checkboxes or are set by
	 * setAllItemChecked. On cancel it returns without MSG_ALL_CONTACTS_DELETED, and onCancel has
	 * already started finishing.
	 */
	private class DeleteDuplicatedThread extends Thread {

		public DeleteDuplicatedThread() {
			super("DeleteDuplicatedThread");
		}

		@Override
		public void run() {
			Log.d(TAG, "start delete duplicated contacts...");

			Uri uri = RawContacts.CONTENT_URI;

			for (int i = 0; i < mListItemDatas.size(); i++) {
				if (mCancel == true) {
					Log.d(TAG, "mCancel is true, stop deleting duplicated contacts...");
					return;
				}

				ListItemData data = mListItemDatas.get(i);								
				if (data.isChecked == true) {
					try {
						// An unparsable id is logged and skipped, but its progress message is
						// still sent so the bar stays in step with the checked count.
						long id = Long.parseLong(data.raw_contact_id);
						Uri deleteUri = ContentUris.withAppendedId(uri, id);
						getContentResolver().delete(deleteUri, null, null);
					} catch (NumberFormatException e) {
						Log.d(TAG, "NumberFormatException occurred, raw_contact_id: "
								+ data.raw_contact_id + " is not deleted.", e);
					}

					mLocalHandler.sendEmptyMessage(MSG_DELETE_ONE_CONTACT);
				}				
			}

			mLocalHandler.sendEmptyMessage(MSG_ALL_CONTACTS_DELETED);
		}
	}

	/**
	 * Confirming sets RESULT_OK for the caller; touches outside the dialog are ignored so only OK
	 * closes it.
	 */
	private void displayDeleteFinishDialog(){

		HtcAlertDialog.Builder confirm = new HtcAlertDialog.Builder(this);
		confirm.setTitle(R.string.title_deleteDuplicatedContacts);
		confirm.setMessage(R.string.message_deleteDuplicatedContactsDone);
		confirm.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_OK);
				finish();
			}
		});
		confirm.setNegativeButtonDisabled(true);

		HtcAlertDialog d = confirm.create();
		d.setCanceledOnTouchOutside(false);
		d.show();     	
	}
	
	/**
	 * Label shows selected over total subset rows, for example 3 of 5 gives "(3/5)"; the button is
	 * disabled when nothing is selected.
	 */
	private void updateDeleteButtonState() {
		if (mDeleteButton instanceof TextView) {
			TextView textview = (TextView) mDeleteButton;
			String text = getString(R.string.va_delete);
			text = text + " (" + mSelectedCount + "/" + mSubsetItemCount +")";
			textview.setText(text);			

			if (mSelectedCount == 0)
				mDeleteButton.setEnabled(false);
			else 
				mDeleteButton.setEnabled(true);
				
		}
	}
	/**
	 * Recomputes mSelectedCount from scratch: checking gives the number of non-major rows,
	 * unchecking gives 0. invalidateViews makes the visible checkboxes rebind to the new state.
	 */
	private void setAllItemChecked(boolean check) {
		mSelectedCount = 0;
		ListItemData itemdata;
		for (int i = 0; i < mListItemDatas.size(); i++) {

			itemdata = mListItemDatas.get(i);
			if(!itemdata.isMajor){
				itemdata.isChecked = check;
				if (check)
					mSelectedCount++;				
			}
		}	
    	getListView().invalidateViews();    		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, MENU_SELECT_ALL, 0, R.string.va_select_all);
		menu.add(0, MENU_UN_SELECT_ALL, 0, R.string.va_deselect_all);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem select = menu.getItem(0);
		MenuItem unselect = menu.getItem(1);

		int all = mSubsetItemCount;
		int checked = mSelectedCount;
		// Select-all stays enabled until every subset row is checked; deselect-all is enabled
		// while any row is checked.
		select.setEnabled(all != checked); 
		unselect.setEnabled(checked != 0);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int menuId = item.getItemId();
		switch (menuId) {
		case MENU_SELECT_ALL:
			setAllItemChecked(true);
			updateDeleteButtonState();			
			break;

		case MENU_UN_SELECT_ALL:
			setAllItemChecked(false);
			updateDeleteButtonState();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	
	/**
	 * Fast-scroll sections are the characters of the framework alphabet; mPosArray holds the first
	 * list position whose name starts with each character, or -1. Example: alphabet "ABC" and
	 * first letters A, A, C give [0, -1, 2].
	 */
	class ViewAdapter extends BaseAdapter implements SectionIndexer {
	    protected CharSequence mAlphabet 				= getString(ResourcesUtils.FrameworkResource.getFastScrollAlphabetString());
        private String[]    mAlphabetArray			= null;        
        private int[] 		mPosArray				= null;

        public ViewAdapter() {
            	mAlphabetArray = new String[mAlphabet.length()];
                mPosArray = new int[mAlphabet.length()];
                
        		ArrayList<Character> mDisplayNamesFirstChar = new ArrayList<Character>(); 		
        		ListItemData itemdata;
        		for( int i = 0; i < mListItemDatas.size(); i++ ){
                    itemdata = mListItemDatas.get(i);
        			// Every scanned row has a non-null name because the scan skips null names and
        			// candidates share the major's name.
        			mDisplayNamesFirstChar.add(Character.valueOf(itemdata.primaryText.charAt(0)));
        		}	
        		
        		for( int i = 0; i < mAlphabet.length(); i++ ){
                	mAlphabetArray[i] = Character.toString(mAlphabet.charAt(i));
                	mPosArray[i] = mDisplayNamesFirstChar.indexOf(mAlphabet.charAt(i));
        		}            
        }

        @Override
        public int getPositionForSection(int section) {
        	return mPosArray[section];
        }

        /**
         * Returns the index before the first entry greater than position, or the last index if
         * none is. Example with [0, -1, 2] and position 1: 0 and -1 are not greater and 2 is, so
         * the result is 1.
         */
        @Override
        public int getSectionForPosition(int position) {
    		int rtn = -1;
    		
    		if(mPosArray == null || mPosArray.length == 0) {
    			return rtn;
            }

    		int i = 0;
    		for (int value : mPosArray){
    			if (value > position) {
                    rtn = i - 1;
                    if(rtn < 0) {
                        rtn = -1;
                    }
                    break;
    			} 
                if (i == mPosArray.length - 1) {
                    rtn = i;
                    break;
                }
    			i++;				
    		}
    		return rtn;
        }

        @Override
        public Object[] getSections() {
        	return mAlphabetArray;
        }

        @Override
        public int getItemViewType(int position) {
            ListItemData itemdata = mListItemDatas.get(position);
        	return itemdata.viewType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
        /**
        * The number of items in the list is the number of list item datas.
        *
        * @see android.widget.ListAdapter#getCount()
        */
        public int getCount() {
            return mListItemDatas.size();
        }

		public Object getItem(int position) {
			return mListItemDatas.get(position);
		}

		/**
		 * Use the raw contact id as the item id.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			// The raw contact id string is parsed to a long for the list's item id.
			Long value = Long.valueOf(mListItemDatas.get(position).raw_contact_id);
			return value;
		}
		
		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView:"+position);
            ListItemData itemdata = (ListItemData) getItem(position);
            InformationItem item;
            View rtn;
            // A recycled view is reused only when its tag holds the same view type as the row,
            // because major rows are built without the left spacer and checkbox.
            if(convertView == null || itemdata.viewType != ((Integer)convertView.getTag()).intValue()) {
            	HtcListItem newView = new HtcListItem(DeDuplicationActivity.this, null);
            	item = new InformationItem(DeDuplicationActivity.this);
            	if(!itemdata.isMajor)
            		newView.addView(item.mLeftSpaceView);
            	newView.addView(item.mHtcListItemQuickContactBadge);
            	newView.addView(item.mHtcListItem2LineText);
        		if(!itemdata.isMajor) {
                	newView.addView(item.mHtcListItemCheckBox);
                	newView.setLastComponentAlign(true);
            	}
        		else {
        			newView.setLastComponentAlign(false);
        		}
        		// The keyed tag holds the child views for rebinding, while the plain tag holds the
        		// view type for the reuse test.
        		newView.setTag(R.id.htc_list_item_tag, item);
        		newView.setTag(itemdata.viewType);
            	rtn = newView;
            }
            else {
            	item = (InformationItem) convertView.getTag(R.id.htc_list_item_tag);
            	if(itemdata.isMajor) {
        			item.mLeftSpaceView.setVisibility(View.GONE);
        	    	item.mHtcListItemCheckBox.setVisibility(View.GONE);
        	    }
            	else {
            		item.mLeftSpaceView.setVisibility(View.VISIBLE);
            		item.mHtcListItemCheckBox.setVisibility(View.VISIBLE);
            	}
            	rtn = convertView;
            }
			
    		bindView(item, itemdata);
			
			return rtn;
		}

		/**
		 * Thumbnails load synchronously for photo_id > 0; a failed load or no photo falls back to
		 * a default avatar derived from the name.
		 */
		private void bindView(InformationItem item, ListItemData itemdata) {
			Bitmap bitmap = null;
			if (itemdata.photo_id > 0) {
				bitmap = PhotoUtils.loadThumbnail(getContentResolver(), itemdata.photo_id);
				if (bitmap != null) {
					item.mHtcListItemQuickContactBadge.getBadge().setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(DeDuplicationActivity.this, bitmap));
				} else {
					item.mHtcListItemQuickContactBadge.getBadge().setImageDrawable(PhotoUtils.getDefaultAvatarRoundedDrawable(DeDuplicationActivity.this, itemdata.primaryText, null));
				}
			} else {
				item.mHtcListItemQuickContactBadge.getBadge().setImageDrawable(PhotoUtils.getDefaultAvatarRoundedDrawable(DeDuplicationActivity.this, itemdata.primaryText, null));
			}
			item.mHtcListItem2LineText.setPrimaryText(itemdata.primaryText);
			item.mHtcListItem2LineText.setSecondaryText(itemdata.secondaryText);
			if (!itemdata.isMajor) {
				item.mHtcListItemCheckBox.setChecked(itemdata.isChecked);				
				// The checkbox carries its own row data as the tag, and a fresh listener is
				// attached on each bind, so a recycled checkbox always toggles the row it
				// currently shows.
				item.mHtcListItemCheckBox.setTag(itemdata);//set item data as tag for checkbox in listview	
				item.mHtcListItemCheckBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ListItemData mdata=(ListItemData)v.getTag();
						// Each click flips the row and moves mSelectedCount by one, keeping it
						// equal to the number of checked rows without a full recount.
						mdata.isChecked = !mdata.isChecked;
						if(mdata.isChecked)	
							mSelectedCount++;
		    			else 
							mSelectedCount--;
						((HtcCheckBox)v).setChecked(mdata.isChecked);
						updateDeleteButtonState();
					}
				});
			}
		}

		
		
		/**
		 * Holds the four child views of one row so getView and bindView can reach them through the
		 * view's keyed tag.
		 */
		class InformationItem {
			public View mLeftSpaceView;
			public HtcListItemQuickContactBadge mHtcListItemQuickContactBadge;
			public HtcListItem2LineText mHtcListItem2LineText;
			public HtcCheckBox mHtcListItemCheckBox;

			public InformationItem(Context context) {
				mLeftSpaceView = LinkUtils.getSpaceViewForInnerListItem(context);
				mHtcListItemQuickContactBadge = new HtcListItemQuickContactBadge(context);
				mHtcListItemQuickContactBadge.getBadge().setOverlay(null);
				mHtcListItem2LineText = new HtcListItem2LineText(context);
				mHtcListItemCheckBox = new HtcCheckBox(context);
			}
		}	    
}
    
}
