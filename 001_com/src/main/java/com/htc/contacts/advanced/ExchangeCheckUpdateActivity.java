/*
 * Compares a stored contact with a matching entry fetched from a bound remote service, and lets
 * the user merge selected remote fields into the contact or replace its data. onCreate reads the
 * search string, local e-mails and contact id from the intent and binds the service. Once
 * connected, mLocalHandler starts SearchExchangeThread, which calls searchGAL and posts a
 * confirmed result, a request to pick among several, or an error. When local and remote data are
 * both ready, dataChanged rebuilds the list, and the build* overrides add remote values as unsaved
 * entries (id -1L). ActualMergingThread then applies one ContentProviderOperation batch and posts
 * the outcome back to the handler, with search state kept in static fields shared by both threads
 * and the activity.
 */
package com.htc.contacts.advanced;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.NameUtility;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.lib1.HtcEasPim.eas.EASGalElement;
import com.htc.lib1.HtcEasPim.eas.EASGalSearchResult;
import com.htc.lib1.HtcEasPim.eas.IEASSvc;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * Relies on inherited state from BaseContactDetailCheckListActivity (mAdapter, mContactInfo,
 * mDisplayNames, mFirstNames, mLastNames, mSelectedNameIdx, mLocalDataReady) and fills it from the
 * remote entry through the overridden builders.
 */
public class ExchangeCheckUpdateActivity extends BaseContactDetailCheckListActivity {
	private static final String TAG = "ExchangeCheckUpdateActivity";
	
	private HtcProgressDialog mProgressDialog = null;
	private HtcFooterButton mCancelButton;
	private HtcFooterButton mMergeButton;
  
	/**
	 * Static, so these are shared by every instance and by the static nested threads, which reach
	 * them without an activity reference. mSearchResultIdx is -1 until a result is chosen, and
	 * every read of remote fields checks that it is >= 0.
	 */
	private static String mSearchString = null;
	private static String[] mSearchEmails = null;
	private static EASGalSearchResult mSearchResult	= null;
	/**
	 * The display names as the server returned them. They are captured before SearchExchangeThread
	 * overwrites each element's display name with a joined first and last name, and they label the
	 * rows of the picker.
	 */
	private static ArrayList<String> mOriginalSearchResultDisplayNames = null;
	private static int mSearchResultIdx  = -1;
	private static IEASSvc mEASSvc = null;
	
	/**
	 * Message codes handled by mLocalHandler. The last three also pick the text of the error
	 * dialog in createErrorDialog.
	 */
	private static final int ALL_DATA_ARE_MERGED = 3;
	private static final int ALL_DATA_ARE_REPLACED = 4;
	private static final int EXCHANGE_SERVICE_READY = 5;
	private static final int PICK_SEARCH_RESULTS = 6;
	private static final int SEARCH_RESULT_CONFIRMED = 7;
	private static final int REMOTE_SERVER_ERROR = 8;
	private static final int NO_SEARCH_RESULTS = 9;
	private static final int NO_UPDATE = 10;
	
	/**
	 * mRemoteDataReady is set only on SEARCH_RESULT_CONFIRMED, and dataChanged waits for it as
	 * well as the inherited mLocalDataReady. mUpdate becomes true only when getDisplayNames or a
	 * build* override finds a remote value that the contact lacks.
	 */
	private boolean mRemoteDataReady = false;
	private boolean mUpdate = false;
	
	/**
	 * Callbacks run on the main thread. The interface is stored in the static mEASSvc before
	 * EXCHANGE_SERVICE_READY is posted, so the search thread started by that message finds it set.
	 */
	private ServiceConnection mEASSvcConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			if (DEBUG)
				Log.i(TAG, "EASSvc onServiceConnected");
			mEASSvc = IEASSvc.Stub.asInterface(service);
			mLocalHandler.obtainMessage(EXCHANGE_SERVICE_READY).sendToTarget();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			if (DEBUG)
				Log.i(TAG, "onServiceDisconnected");
			mEASSvc = null;
		}
	};
	
	/**
	 * Kept so onDestroy can interrupt a search that is still running.
	 */
	SearchExchangeThread mSearchExchangeThread = null; 
  
	/**
	 * Offers three choices. Cancel finishes the activity, Replace starts doReplace at once, and
	 * Merge reveals the footer buttons so the user can uncheck entries before pressing merge.
	 * Touches outside the dialog do not dismiss it.
	 */
	private HtcAlertDialog createReplaceMergeDialog(){
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);    
		builder.setTitle(R.string.menu_check_update);
		builder.setMessage(R.string.check_update_confirm_replace_merge_message);
		
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		
		DialogInterface.OnClickListener replaceListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doReplace();
			}
		};
		
		DialogInterface.OnClickListener mergeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Show the footer buttons so the user can merge the selected entries.
				if (mMergeButton != null) 
					mMergeButton.setVisibility(View.VISIBLE);
				if (mCancelButton != null) 
					mCancelButton.setVisibility(View.VISIBLE);
				
				checkMaxAllowedItems(null);//let user know the MAX numbers for some entries
			}
		};
		
		builder.setPositiveButton(R.string.mergeButton, mergeListener);
		builder.setNeutralButton(R.string.va_replace, replaceListener);
		builder.setNegativeButton(R.string.va_cancel, cancelListener);
		
		HtcAlertDialog d = builder.create();
		d.setCanceledOnTouchOutside(false);
		 return d;
	}
	
	/**
	 * Maps a handler message code to a message string, and any other code falls back to the
	 * unknown-error text. The OK button and any dismissal both finish the activity, so every error
	 * ends this screen.
	 */
	private Dialog createErrorDialog(int msg) {
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
		builder.setTitle(R.string.menu_check_update);
        int res = R.string.nn_unknown_error;
        switch (msg) {
			case REMOTE_SERVER_ERROR:
				res = R.string.searchingError;
				break;
            case NO_SEARCH_RESULTS:
                res = R.string.searchingNoResult;
                break;
            case NO_UPDATE:
                res = R.string.searchingNoUpdate;
                break;
		}
		
		builder.setMessage(res);
		builder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
        builder.setNegativeButtonDisabled(true);//hide the unused button
        
		Dialog d = builder.create();
		// Also covers the back key and other dismissals, which would otherwise leave the user on a
		// list with no data to act on.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		 return d;
	}
	
	/**
	 * Hides the secondary line of the action bar text when both the bar and its text view exist.
	 */
	@Override
	protected void initActionBar() {
        super.initActionBar();
        if ((mLocalActionBar != null) 
        		&& (mLocalActionBar.getActionBarText() != null)) 
        	mLocalActionBar.getActionBarText().setSecondaryVisibility(View.GONE);
	}
	
	/**
	 * Expected extras are "searchString", "email_size" with "email_0" to "email_{n-1}", and
	 * "contact_id" as a decimal string, which Long.parseLong rejects with NumberFormatException if
	 * it is not numeric. A missing or zero email_size leaves mSearchEmails null, and the search
	 * then skips all e-mail matching.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()...");
		super.onCreate(savedInstanceState);
		
        Intent intent = getIntent();
        mSearchString = intent.getStringExtra("searchString");
        
        int email_size = intent.getIntExtra("email_size", 0);
        if (0 < email_size) {
        	mSearchEmails = new String[email_size];
        	for (int i = 0; i < email_size; i++) {
        		mSearchEmails[i] = intent.getStringExtra("email_" + i);
        	}
        } else mSearchEmails = null;

        String contact_id = intent.getStringExtra("contact_id");
        if(contact_id != null){
        	mContactId = Long.parseLong(contact_id);
        }
        // Loads the local contact. If "contact_id" is absent, mContactId keeps its inherited
        // value.
        refresh(mContactId);
        
        HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
		// The "save_cancel" layout supplies two buttons. Button1 is relabelled as merge and
		// button2 cancels.
		buttonLayout.rebuildButtons("save_cancel");    
		mCancelButton = buttonLayout.getButton2View();
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCancel();
			}
		});
        
		mMergeButton = buttonLayout.getButton1View();
		mMergeButton.setText(R.string.mergeButton);	
		mMergeButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				doMerge();
			}	
		}); 
    	
		// Binding goes through the application context, so onDestroy must unbind through the same
		// context. A failed bind is only logged, and then EXCHANGE_SERVICE_READY never arrives and
		// no search starts.
		Intent easServiceIntent = new Intent("com.htc.android.mail.eassvc.EASAppSvc.bind");
		easServiceIntent.setPackage("com.htc.android.mail");
		if (!getApplicationContext().bindService(easServiceIntent, mEASSvcConn, Context.BIND_AUTO_CREATE))
			Log.e(TAG, "Failed to bind EAS AppSvc!");
	}
	
	private void doCancel() {
		finish();
	}
	
	/**
	 * Disables the merge button first so a second press cannot start another thread. The progress
	 * dialog cannot be cancelled, and it stays up until the handler gets ALL_DATA_ARE_MERGED or an
	 * error code. Its message uses sDisplayName, which getDisplayNames may already have set to the
	 * remote name.
	 */
	private void doMerge() {
		mMergeButton.setEnabled(false);
		if (mProgressDialog == null) {
			mProgressDialog = new HtcProgressDialog(this);
		}
		String title = getString(R.string.mergingContact);
		mProgressDialog.setTitle(title);
		mProgressDialog.setProgressStyle(0);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		
		String message = String.format(getText(R.string.mergingContactMessage).toString(), mContactInfo.sDisplayName);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
		
		new ActualMergingThread(this).start();
	}
	
	/**
	 * Works like doMerge, but passes the replace flag, so the thread deletes every stored row and
	 * inserts all non-blank remote fields, then reports ALL_DATA_ARE_REPLACED.
	 */
	private void doReplace() {
		mMergeButton.setEnabled(false);
		if (mProgressDialog == null) {
			mProgressDialog = new HtcProgressDialog(this);
		}
		String title = getString(R.string.replacingContact);
		mProgressDialog.setTitle(title);
		mProgressDialog.setProgressStyle(0);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		
		String message = String.format(getText(R.string.replacingContactMessage).toString(), mContactInfo.sDisplayName);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
		
		new ActualMergingThread(this, true).start();
	}
	
	/**
	 * Walks the adapter and skips entries with id -1L, which are remote values that are not stored
	 * yet. With get_all_ids true it returns every stored row id, which replace deletes; otherwise
	 * it returns only unchecked ones. Example: ids 10 checked, 11 unchecked and -1 checked give
	 * [11] for merge and [10, 11] for replace. An empty result is a zero-length array.
	 */
	private Long[] getUnSelectedColumns(boolean get_all_ids) {
		Vector<Long> arr = new Vector<Long>();
		ViewEntry entry;

		int num = mAdapter.getCount();

		for (int i = 0; i < num; i++) {
			entry = (ViewEntry) mAdapter.getItem(i);
			if (entry.id == -1L) {
				continue;
			}
			if (get_all_ids || !entry.isChecked) {
				arr.add(entry.id);
			}
		}
		Long[] rtn;
		if (arr.size() == 0) {
			rtn = new Long[0];
		} else {
			rtn = arr.toArray(new Long[1]);
			for (int i = 0; i < arr.size(); i++)
				rtn[i] = arr.get(i);
		}
		return rtn;
	}
	
	/**
	 * Enables merge only when at least one entry is checked, as checkAllUnSelectedOrNot reports,
	 * so a merge always has something to keep.
	 */
	private void updateMergeItem(){
		if(checkAllUnSelectedOrNot()){
			mMergeButton.setEnabled(false);
		}else{
			mMergeButton.setEnabled(true);
		}
	}
	
	/**
	 * Makes sure the footer layout is visible again whenever the screen returns to the foreground.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
		if(buttonLayout != null){
			buttonLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Unbinds the service connection and interrupts any running search. Messages that the thread
	 * still posts are ignored by mLocalHandler once the activity is finishing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplicationContext().unbindService(mEASSvcConn);
		if (mSearchExchangeThread != null && mSearchExchangeThread.isAlive()) {
			mSearchExchangeThread.interrupt();
			mSearchExchangeThread = null;
		}
	}

	/**
	 * Reached from the base class when local data loads and from the handler when the remote
	 * result is confirmed. Whichever arrives second does the work. mUpdate is read after
	 * super.dataChanged() returns. If nothing new was found, a NO_UPDATE error ends the screen;
	 * otherwise the replace or merge choice is offered.
	 */
	@Override
	protected void dataChanged() {
		Log.d(TAG, "dataChange(), mLocalDataReady:" + mLocalDataReady
				+ ", mRemoteDataReady: " + mRemoteDataReady);
		if (mLocalDataReady && mRemoteDataReady) {
			super.dataChanged();
			if (!mUpdate) {
				Log.d(TAG, "dataChange(), there is no update for this contact");
				mLocalHandler.obtainMessage(NO_UPDATE).sendToTarget();
			} else {
				updateMergeItem();
				createReplaceMergeDialog().show();
			}
		}
	}
    
    /**
     * Builds parallel name arrays with the remote entry first (slot 0) and the local contact after
     * it. Null remote first or display names fall back to the alias, then to "". Local first and
     * last names come from the first StructuredName row of the first entity and default to "".
     */
    @Override
    protected void getDisplayNames() {
    	int nameCount = 0;
		if (mContactInfo != null) {
			HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
			buttonLayout.setVisibility(View.VISIBLE);
    		nameCount++;
		}
    	if ((mSearchResult != null) && (mSearchResultIdx >= 0))
    		nameCount++;
    	
    	mDisplayNames = new String[nameCount];
    	mFirstNames = new String[nameCount];
    	mLastNames = new String[nameCount];
    	
    	int displayNameIdx = 0;
    	if ((mSearchResult != null) && (mSearchResultIdx >= 0)) {
    		mFirstNames[displayNameIdx] = mSearchResult.getElements().get(mSearchResultIdx).getFirstName();
    		mLastNames[displayNameIdx] = mSearchResult.getElements().get(mSearchResultIdx).getLastName();
    		mDisplayNames[displayNameIdx] = mSearchResult.getElements().get(mSearchResultIdx).getDisplayName();
			String alias = mSearchResult.getElements().get(mSearchResultIdx).getAlias();
    		if (mFirstNames[displayNameIdx] == null) {
				if (alias != null) {
					mFirstNames[displayNameIdx] = alias;
				} else {
    				mFirstNames[displayNameIdx] = "";
				}
			}
			if (mLastNames[displayNameIdx] == null)
	    		mLastNames[displayNameIdx] = "";
			if (mDisplayNames[displayNameIdx] == null) {
				if (alias != null) {
					mDisplayNames[displayNameIdx] = alias;
				} else {
					mDisplayNames[displayNameIdx] = "";
				}
			}
    		displayNameIdx++;
    	}
    	if (mContactInfo != null) {
    		mDisplayNames[displayNameIdx] = mContactInfo.sDisplayName;
    		mFirstNames[displayNameIdx] = "";
    		// Post-increment: from here on displayNameIdx - 1 points at the local slot filled by
    		// the StructuredName loop below.
    		mLastNames[displayNameIdx++] = "";
    		
    		ArrayList<Entity> entities = mContactInfo.getEntities();
    		if (entities != null) {
    			for (Entity.NamedContentValues subValue : entities.get(0).getSubValues()) {
    				ContentValues entryValues = subValue.values;
    				String mimetype = entryValues.getAsString(Data.MIMETYPE);

    				if (mimetype == null) continue;
    				
    				if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
    					if (entryValues.containsKey(StructuredName.GIVEN_NAME)) 
    						mFirstNames[displayNameIdx - 1] = entryValues.getAsString(StructuredName.GIVEN_NAME);
    					if (entryValues.containsKey(StructuredName.FAMILY_NAME))
    						mLastNames[displayNameIdx - 1] = entryValues.getAsString(StructuredName.FAMILY_NAME);
    					// Only the first StructuredName row is read.
    					break;
    				}
    			}
    		}
    	}

    	// Names differ when either first or last name differs, and display names are not compared.
    	// Example: remote "Ann"/"Lee" against local "Ann"/"Li" tags slot 0 with the localized
    	// "new" label and sets mUpdate.
    	if ((mDisplayNames.length == 2) && (
    	     (!mFirstNames[0].equals(mFirstNames[1])) || (!mLastNames[0].equals(mLastNames[1])))) {
			
    		mDisplayNames[0] += " [" + getString(R.string.va_new) + "]";
			mUpdate = true;
    	}
    	if(mContactInfo != null) {
			// Slot 0 is the remote name (possibly with the tag) whenever a remote result is
			// chosen. doMerge and doReplace format their progress messages with this value.
			mContactInfo.sDisplayName = mDisplayNames[0];
    	}
		
		
    }
    
    /**
     * Adds the remote home, mobile and work numbers (getPhone) unless htc_compare matches the
     * text2 of an entry already in the list. That list includes remote numbers added a step
     * earlier, so home and mobile numbers that compare equal produce one entry. New entries carry
     * id -1L so the merging thread inserts them and getUnSelectedColumns never deletes them.
     */
    @Override
	protected ArrayList<ViewEntry> buildphoneEntries() {
		ArrayList<ViewEntry> result = super.buildphoneEntries();
		boolean exists;
		String homePhone = null;
		String mobilePhone = null;
		String workPhone = null;
		
		if ((mSearchResult != null) && (mSearchResultIdx >= 0)) {
			homePhone = mSearchResult.getElements().get(mSearchResultIdx).getHomePhone();
			mobilePhone = mSearchResult.getElements().get(mSearchResultIdx).getMobilePhone();
			workPhone = mSearchResult.getElements().get(mSearchResultIdx).getPhone();
		}

		if(homePhone != null) {
			exists = false;
			for(ViewEntry numberEntry : result) {
				if(HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(homePhone, numberEntry.text2)) {
					exists = true;
					break;
				}
			}
			if(!exists) {				
		        ViewEntry viewEntry =  newPhoneEntry(mAppContext, null, homePhone, -1L, null, Phone.TYPE_HOME,false,mContactInfo.id);
				result.add(viewEntry);
				mUpdate = true;
			}
		}
		if(mobilePhone != null) {
			exists = false;
			for(ViewEntry numberEntry : result) {
				if(HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(mobilePhone, numberEntry.text2)) {
					exists = true;
					break;
				}
			}
			if(!exists) {
		        ViewEntry viewEntry = newPhoneEntry(mAppContext, null, mobilePhone, -1L,  null, Phone.TYPE_MOBILE,false,mContactInfo.id);
				result.add(viewEntry);
				mUpdate = true;
			}
		}
		if(workPhone != null) {
			exists = false;
			for(ViewEntry numberEntry : result) {
				if(HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(workPhone, numberEntry.text2)) {
					exists = true;
					break;
				}
			}
			if(!exists) {
		        ViewEntry viewEntry = newPhoneEntry(mAppContext, null, workPhone, -1L,  null, Phone.TYPE_WORK,false,mContactInfo.id);
				result.add(viewEntry);
				mUpdate = true;
			}
		}
		return result;
	}

    @Override
	protected ArrayList<ViewEntry> buildMailEntries() {
		ArrayList<ViewEntry> result = super.buildMailEntries();

		String remote_email = null;
		
		if ((mSearchResult != null) && (mSearchResultIdx >= 0)) {
			remote_email = mSearchResult.getElements().get(mSearchResultIdx).getEmailAddress();
		}
		if (remote_email != null) {
			boolean exists = false;
			for (ViewEntry emailEntry : result) {
				if (remote_email.equalsIgnoreCase(emailEntry.text2)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
 				ViewEntry viewEntry = newEmailEntry(mAppContext, mUri, -1L, ResourcesUtils.ActionIcon.getActionEmailIcon(),
						null,remote_email, 2, false);
				result.add(viewEntry);
				mUpdate = true;
			}
		}

		return result;
	}
    
    /**
     * Joins company and title with a single space, using "" for a missing part. Company "Sales"
     * with no title gives "Sales ". A new entry is added only if no listed entry has exactly that
     * text2. Its kind 9 and its text3 and text4 parts are what ActualMergingThread reads to insert
     * an Organization row.
     */
    @Override
	protected ArrayList<ViewEntry> buildOrganizationEntries() {
		ArrayList<ViewEntry> result = super.buildOrganizationEntries();
		String company = null;
		String title = null;
		
		if ((mSearchResult != null) && (mSearchResultIdx >= 0)) {
			company = mSearchResult.getElements().get(mSearchResultIdx).getCompany();
			title = mSearchResult.getElements().get(mSearchResultIdx).getTitle();
		}
		if ((company != null) || (title != null)) {
			String sData = (company != null) ? company : "";
			sData += " " + ((title != null) ? title : "");
			
			String text2Str =  (new StringBuilder()).append( (sData == null?"":sData)).toString();
			if(text2Str != null) {
				boolean exists = false;
				for(int i=0;i<result.size();i++) {
				    String text2 = result.get(i).text2;
				    if(text2Str.equals(text2)) {
				    	exists = true;
				    	break;
				    }
				}
				if(!exists) {
					ViewEntry viewEntry = new ViewEntry();
					viewEntry.text1 = getString(R.string.ContactEntryOrgLabel);
					viewEntry.text2 = text2Str;
					viewEntry.text3 = (company != null) ? company : "";
					viewEntry.text4 = (title != null) ? title : "";
					viewEntry.kind = 9;
					viewEntry.id = -1L;
					result.add(viewEntry);
					mUpdate = true;
				}
			}
		}
		return result;
	}
    
	/**
	 * Lists the server's original display names. Tapping a row stores its position as
	 * mSearchResultIdx and posts SEARCH_RESULT_CONFIRMED. Cancelling with back finishes the
	 * activity, but outside touches are ignored.
	 */
	private HtcAlertDialog pickSearchResults() {
		DialogInterface.OnClickListener clPickName = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mSearchResultIdx = which;
				dialog.dismiss();
				mLocalHandler.obtainMessage(SEARCH_RESULT_CONFIRMED).sendToTarget();
			}
		};

		// Row views are built with a light-themed context. getView creates a fresh item on every
		// call and does not reuse convertView.
		final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		ArrayAdapter<CharSequence> adapter =
			new ArrayAdapter<CharSequence>(this, -1, mOriginalSearchResultDisplayNames.toArray(new String[1])) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					HtcListItem v = new HtcListItem(dialogContext);
					HtcListItem2LineText item = new HtcListItem2LineText(dialogContext);

					item.setSecondaryTextVisibility(View.GONE);

					CharSequence value = getItem(position);
			    	item.setPrimaryText(value == null ? "" : value.toString());

			    	v.addView(item);

					return v;
				}
			};

		HtcAlertDialog adbName = new HtcAlertDialog.Builder(this).setTitle(R.string.htc_select_search_result_title).setAdapter(adapter, clPickName).create();
		adbName.setCancelable(true);
		adbName.setCanceledOnTouchOutside(false);
		adbName.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		return adbName;
	}
	
	/**
	 * Writes the merge or replace as one batch off the main thread. The weak reference keeps the
	 * thread from holding the activity alive. The resolver and a partial wake lock are taken in
	 * the constructor, which runs on the main thread before start().
	 */
	private static class ActualMergingThread extends Thread {	
		WeakReference<ExchangeCheckUpdateActivity> mActivity = null;
		boolean mReplace = false;
		private PowerManager.WakeLock mWakeLock;
		ContentResolver mContentResolver;
		
		public ActualMergingThread(ExchangeCheckUpdateActivity activity) { 
			this.mActivity = new WeakReference<ExchangeCheckUpdateActivity>(activity);
			mContentResolver = activity.getContentResolver();
			final PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ContactsUtils.getWakeLockName("ActualMergingThread", 5));
		}
		public ActualMergingThread(ExchangeCheckUpdateActivity activity, boolean replace) {
			this(activity);
			mReplace = replace;
		}
		
		/**
		 * Order: collect the row ids to delete, find the raw contact id and StructuredName row id,
		 * queue the deletes, the name change and the inserts, then apply everything in one
		 * applyBatch. The wake lock covers only the building and applying steps.
		 */
		@Override
		public void run() {	
			ExchangeCheckUpdateActivity activity = mActivity.get();
			ArrayList<Entity> entities = null;
			boolean localNameEqualsToRemoteName = false;
			long rawContactId = 0;
			long nameId = 0;

			if (activity == null) {
				Log.d(TAG, "ActualMergingThread.run(), mActivity.get() return null.");
				return;
			}
			// In replace mode these are all stored rows of the list; in merge mode they are only
			// the unchecked ones.
			Long[] UnselectedDataIds = activity.getUnSelectedColumns(mReplace);
			
			if(activity.mContactInfo != null)entities =	activity.mContactInfo.getEntities();
			
			if (mWakeLock != null) mWakeLock.acquire();
			
			if ((entities != null) && (entities.size() > 0)) {
				ContentValues entValues = entities.get(0).getEntityValues();
				// Stays 0 when there are no entities. If a StructuredName appears more than once,
				// the last one's row id is kept.
				rawContactId = entValues.getAsLong(RawContacts._ID);
				for (Entity.NamedContentValues subValue : entities.get(0).getSubValues()) {
					ContentValues entryValues = subValue.values;
					String mimetype = entryValues.getAsString(Data.MIMETYPE);
					if (mimetype == null) continue;
					if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) 
						nameId = entryValues.getAsLong(Data._ID);
				}
			}

			try {				
				ContentProviderOperation.Builder builder;
				ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
				String where;

				/* Delete all data elements that were not selected to be merged */
				if ((UnselectedDataIds != null) && (UnselectedDataIds.length > 0)) {
		        	// All unwanted rows go in one delete. Ids 11 and 14 give the selection "_id IN
		        	// ('11','14')". The cnt check keeps a comma off the last id.
		        	builder = ContentProviderOperation.newDelete(Data.CONTENT_URI);
		        	int cnt = 0;
		        	StringBuffer ids = new StringBuffer();
		        	ids.append(Data._ID + " IN (");
		        	for (Long data_id : UnselectedDataIds) {
		        		ids.append("'" + data_id + "'");
		        		if (cnt != UnselectedDataIds.length - 1)
		        			ids.append(",");
		        		cnt++;
		        	}
		        	ids.append(")");
		        	
		        	builder.withSelection(ids.toString(), null);
		        	operationList.add(builder.build());
				}

				// Slot 0 carries the tag whenever first or last names differ, so equal display
				// names here mean the name needs no change.
				if ((activity.mDisplayNames != null) && (activity.mDisplayNames.length == 2) && 
					(activity.mDisplayNames[0].equals(activity.mDisplayNames[1]))) {
					localNameEqualsToRemoteName = true;
				}
				
				// Slot 0 is the remote name when a remote result exists. If it was selected, the
				// old name row is deleted and a new one is inserted. When nameId is 0 only the
				// insert is queued.
				if((activity.mSelectedNameIdx == 0) && !localNameEqualsToRemoteName) {
                   	/* If the remote form of the name has been selected,
                   	 * the local name is deleted and replaced by it
                   	 */
					if (nameId != 0) {
						builder = ContentProviderOperation.newDelete(Data.CONTENT_URI);
						where = Data._ID + " = '" + nameId + "'";
	                	builder.withSelection(where, null);
	                	operationList.add(builder.build());
					} else {
						Log.d(TAG, "No StructuredName was deleted, nameId = " + nameId);
					}
						
					/* insert StructuredName from remote
					 */
					builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
					builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
					builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
					String firstname = null;
					if ((activity.mFirstNames != null) && (activity.mFirstNames.length > activity.mSelectedNameIdx))
						firstname =  activity.mFirstNames[activity.mSelectedNameIdx];		
					// isGraphic drops names that are empty or whitespace, so the insert omits
					// those columns instead of storing blanks.
					if ((firstname != null) && TextUtils.isGraphic(firstname))	{
	   					builder.withValue(StructuredName.GIVEN_NAME,  firstname);
					}			
					String lastname = null;
					if ((activity.mLastNames != null) && (activity.mLastNames.length > activity.mSelectedNameIdx))
						lastname = activity.mLastNames[activity.mSelectedNameIdx];
					if ((lastname != null) && TextUtils.isGraphic(lastname))	{
	   					builder.withValue(StructuredName.FAMILY_NAME, lastname);
					}
			        String displayname = null;
			        // NameUtility.joinNames builds the display name from the chosen parts. The
			        // stored display name in the slot is used only if that join yields null.
			        if ((firstname != null) || (lastname != null)) {
			    		ContentValues nameValues = new ContentValues();
	                    nameValues.put(StructuredName.GIVEN_NAME, firstname);
	                    nameValues.put(StructuredName.FAMILY_NAME, lastname);
	                    ContentValues result = NameUtility.joinNames(activity.getContentResolver(), nameValues);
					    displayname = result.getAsString(StructuredName.DISPLAY_NAME);
			        }
			        if ((displayname == null) && 
			        	(activity.mDisplayNames != null) && 
			        	(activity.mDisplayNames.length > activity.mSelectedNameIdx)) {
			        	displayname = activity.mDisplayNames[activity.mSelectedNameIdx];
			        }
			        if ((displayname != null) && TextUtils.isGraphic(displayname))	{
				        builder.withValue(StructuredName.DISPLAY_NAME, displayname);
			        }
					operationList.add(builder.build());				
				}
				// Replace inserts every non-blank remote field. Merge inserts only checked entries
				// with id -1L, meaning remote values the user kept.
				if (mReplace) {
					createInsertOperationsFromRemoteData(operationList, rawContactId);
				} else {
					/* Create insert operations for all newly selected data elements
					 */
					ViewEntry entry;
					int remote_num =  activity.mAdapter.getCount();
					for(int i=0;i<remote_num;i++) {
						entry = (ViewEntry) activity.mAdapter.getItem(i);
						// Kind 2 maps to Phone, 3 to Email and 9 to Organization. Any other kind
						// is logged and skipped.
						if(entry.isChecked == true && entry.id == -1L) {
							if (entry.kind == 2) {
								/* Creation of insert operation for newly selected Phone 
								 */
								builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
							
								builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
								builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
								builder.withValue(Phone.NUMBER, entry.text2);
								builder.withValue(Phone.TYPE, entry.type);
								operationList.add(builder.build());
							} else if (entry.kind == 3) {
								/* Creation of insert operation for newly selected Email address 
								 */
								builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
								builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
								builder.withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
								builder.withValue(Email.DATA, entry.text2);
								operationList.add(builder.build());
							} else if (entry.kind == 9){
								/* Creation of insert operation for newly selected Company information 
								 */
								builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
								builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
								builder.withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
								builder.withValue(Organization.COMPANY, entry.text3);
								builder.withValue(Organization.TITLE, entry.text4);
								operationList.add(builder.build());
							} else {
								Log.d(TAG, "Unhandled entry: kind:" + entry.kind + ", " + entry.toString());
							}
						}		
					}
				}

				/* Finally, execute all created operations
				 */
				try {
					// All operations run as one batch. On failure the method sends an error
					// message and returns.
					ContentProviderResult results[] = mContentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
					Log.d(TAG, "result of applyBatch:" + Arrays.toString(results));
				} catch (RemoteException e) {
					Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
					activity.mLocalHandler.obtainMessage(REMOTE_SERVER_ERROR).sendToTarget();
					return;
				} catch (OperationApplicationException e) {
					Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
					activity.mLocalHandler.obtainMessage(REMOTE_SERVER_ERROR).sendToTarget();
					return;
				} 
			} finally {
				// Runs on every exit, including the early returns after a failed batch, so the
				// lock is never left held.
				if ((mWakeLock != null) && (mWakeLock.isHeld())) mWakeLock.release();
			}
					
			// Reached only after applyBatch succeeds. The handler then dismisses the progress
			// dialog, shows a toast and finishes.
			if (mReplace) {
				Message msg = activity.mLocalHandler.obtainMessage(ALL_DATA_ARE_REPLACED);
				msg.sendToTarget();
			} else {
				Message msg = activity.mLocalHandler.obtainMessage(ALL_DATA_ARE_MERGED);
				msg.sendToTarget();
			}
		}
		
        /**
         * Releases the lock if it is still held when the thread object is collected.
         */
        @Override
        public void finalize() throws Throwable {
        	super.finalize();
        	if ((mWakeLock != null) && (mWakeLock.isHeld())) mWakeLock.release();
        }

        /**
         * Reads the static result at mSearchResultIdx. Each insert targets rawContactId, and one
         * ContentValues is cleared and refilled for each one. Mobile, home and work numbers, the
         * work e-mail and the work organization are inserted only when their text is non-blank.
         * The organization row depends only on company, and its title may be stored as null.
         */
        private void createInsertOperationsFromRemoteData(
        		ArrayList<ContentProviderOperation> operations, long rawContactId) {
        	ContentProviderOperation operation;
        	ContentProviderOperation.Builder builder;
 			ContentValues values = new ContentValues();
 			String mobilePhone = mSearchResult.getElements().get(mSearchResultIdx).getMobilePhone();
			String workPhone = mSearchResult.getElements().get(mSearchResultIdx).getPhone();
			String homePhone = mSearchResult.getElements().get(mSearchResultIdx).getHomePhone();
			String mail = mSearchResult.getElements().get(mSearchResultIdx).getEmailAddress();
			String company = mSearchResult.getElements().get(mSearchResultIdx).getCompany();
			String title = mSearchResult.getElements().get(mSearchResultIdx).getTitle();
	
			/* Creation of insert operations for the remote data
			 */
            String data;
            values.clear();
            data = mobilePhone;
        	if (!TextUtils.isEmpty(data) && TextUtils.isGraphic(data)) {
        		values.clear();
        		values.put(Phone.NUMBER, data);
        		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        		builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
    	        builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
    	        builder.withValues(values);
    			operation = builder.build();
    			operations.add(operation);
    		}
    		data = homePhone;
        	if (!TextUtils.isEmpty(data) && TextUtils.isGraphic(data)) {
        		values.clear();
        		values.put(Phone.NUMBER, data);
        		values.put(Phone.TYPE, Phone.TYPE_HOME);
        		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        		builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
    	        builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
    	        builder.withValues(values);
    			operation = builder.build();
    			operations.add(operation);
    		}
    		data = workPhone;
        	if (!TextUtils.isEmpty(data) && TextUtils.isGraphic(data)) {
        		values.clear();
        		values.put(Phone.NUMBER, data);
        		values.put(Phone.TYPE, Phone.TYPE_WORK);
        		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        		builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
    	        builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
    	        builder.withValues(values);
    			operation = builder.build();
    			operations.add(operation);
    		}
    		data = mail;
    		if (!TextUtils.isEmpty(data) && TextUtils.isGraphic(data)) {
    			values.clear();
    			values.put(Email.DATA, data);
    			values.put(Email.TYPE, Email.TYPE_WORK);
    			values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
    			builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        	    builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
    	        builder.withValues(values);
    	        operation = builder.build();
    	        operations.add(operation);
           	}
    		if (!TextUtils.isEmpty(company) && TextUtils.isGraphic(company)) {
        		values.clear();
        		values.put(Organization.COMPANY, company);
        		values.put(Organization.TITLE, title);
        		values.put(Organization.TYPE, Organization.TYPE_WORK);
        		values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
        		builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
    	        builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
    	        builder.withValues(values);
    			operation = builder.build();
    			operations.add(operation);
    		}
        }
	}
	
	/**
	 * result_msg starts as REMOTE_SERVER_ERROR, so a RemoteException or a null search result
	 * reports an error.
	 */
	private static class SearchExchangeThread extends Thread {
		WeakReference<ExchangeCheckUpdateActivity> mActivity = null;
		int result_msg = REMOTE_SERVER_ERROR;
		private PowerManager.WakeLock mWakeLock;

		public SearchExchangeThread(ExchangeCheckUpdateActivity activity) {
			this.mActivity = new WeakReference<ExchangeCheckUpdateActivity>(activity);
			
			final PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ContactsUtils.getWakeLockName("SearchExchangeThread", 0));		
		}
		

		@Override
		public void run() {	
			ExchangeCheckUpdateActivity activity = mActivity.get();
			if (activity == null) {
				Log.d(TAG, "SearchExchangeThread.run(), mActivity.get() returns null");
				return;
			}
			mWakeLock.acquire();
			try {
				Log.d(TAG, "SearchExchangeThread.run(), start searching server");
				mSearchResult = mEASSvc.searchGAL(activity.mAccount.name, mSearchString);
				Log.d(TAG, "SearchExchangeThread.run(), server has response...");
				if (mSearchResult != null) {
					if (mSearchResult.getTotal() == 1) {
		  				mSearchResultIdx = 0;
						result_msg = SEARCH_RESULT_CONFIRMED;
					} else if (mSearchResult.getTotal() > 1) {
						if ((mSearchEmails == null) || 
							(mSearchEmails.length == 0)) {
							result_msg = PICK_SEARCH_RESULTS;
						} else {
							ArrayList<EASGalElement> elements = mSearchResult.getElements();
							int match_num = 0;
							
							for (int i = 0; i < elements.size(); i++) {
								String remote_email = elements.get(i).getEmailAddress();
								for (String local_email : mSearchEmails) {
									if (local_email.equalsIgnoreCase(remote_email)) {
										mSearchResultIdx = i;
										match_num++;
										break;
									}
								}
							}
							if (match_num == 1) {
								result_msg = SEARCH_RESULT_CONFIRMED;
							} else {
								result_msg = PICK_SEARCH_RESULTS;
							}
						}
					} else if (mSearchResult.getTotal() == 0) {
						if ((mSearchEmails != null) &&
							(mSearchEmails.length > 0)) {
							EASGalSearchResult tmpSearcResult = null;
							ArrayList<EASGalElement> allElements = new ArrayList<EASGalElement>();
							
							for (String local_mail : mSearchEmails) {
								tmpSearcResult = mEASSvc.searchGAL(activity.mAccount.name, local_mail);
								if ((tmpSearcResult != null) && (tmpSearcResult.getTotal() > 0)) {
								    for (EASGalElement elm : tmpSearcResult.getElements())
								    	allElements.add(elm);
								}
							}
							mSearchResult.setElements(allElements);
							mSearchResult.setTotal(allElements.size());
							if (mSearchResult.getTotal() == 1) {
				  				mSearchResultIdx = 0;
								result_msg = SEARCH_RESULT_CONFIRMED;
							} else if (mSearchResult.getTotal() > 1) {
								result_msg = PICK_SEARCH_RESULTS;
							} else if (mSearchResult.getTotal() == 0) {
								result_msg = NO_SEARCH_RESULTS;
							}
						} else {
							result_msg = NO_SEARCH_RESULTS;
						}
					}
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Exception: Search:'" + mSearchString + "'", e);
			}

			// Before display names are replaced, the server's versions are saved for the picker.
			// Each element then gets a name joined from its first and last names, which
			// getDisplayNames reads later.
			if ((result_msg == SEARCH_RESULT_CONFIRMED) || (result_msg == PICK_SEARCH_RESULTS)) {
				mOriginalSearchResultDisplayNames = new ArrayList<String>();
				if (mSearchResult != null) {
					for (EASGalElement eas : mSearchResult.getElements()) {
						ContentValues values = new ContentValues();
						values.put(StructuredName.GIVEN_NAME, eas.getFirstName());
						values.put(StructuredName.FAMILY_NAME, eas.getLastName());
						String joinName = NameUtility.joinNames(activity.getContentResolver(), values).getAsString(StructuredName.DISPLAY_NAME);
						mOriginalSearchResultDisplayNames.add(eas.getDisplayName());
						eas.setDisplayName(joinName);
					}
				}
			}
			
			// The lock is released before posting, because the handler may show dialogs that wait
			// on the user for a long time.
			if (mWakeLock.isHeld()) mWakeLock.release();
			activity.mLocalHandler.obtainMessage(result_msg).sendToTarget();
		}

        @Override
        public void finalize() throws Throwable {
        	super.finalize();
        	if ((mWakeLock != null) && (mWakeLock.isHeld())) mWakeLock.release();
        }
	}
	
	/**
	 * Created with the activity on the main thread, so every message, including those from both
	 * worker threads, is handled there. Messages that arrive after the activity begins finishing
	 * are dropped.
	 */
	private Handler mLocalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				Log.d(TAG, "Do not handle the message since the activity is destroyed, msg.what: " + msg.what);
				return;
			}
			switch (msg.what) {
			case ALL_DATA_ARE_MERGED:
				Toast.makeText(ExchangeCheckUpdateActivity.this, R.string.allDataAreMerged, Toast.LENGTH_SHORT).show();
				// mProgressDialog is set by doMerge or doReplace before the merging thread starts,
				// so it is never null here.
				mProgressDialog.dismiss();
				
				finish();
				
				break;
			case ALL_DATA_ARE_REPLACED:
				Toast.makeText(ExchangeCheckUpdateActivity.this, R.string.allDataAreReplaced, Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
				
				finish();
				break;
			// The progress dialog is created once and can be cancelled with back, which finishes
			// the activity. Each arrival of this message starts a new search thread.
			case EXCHANGE_SERVICE_READY:
				{				
					if (mProgressDialog == null) {
						String title = getString(R.string.menu_check_update);
						mProgressDialog = new HtcProgressDialog(ExchangeCheckUpdateActivity.this);
						mProgressDialog.setTitle(title);
						mProgressDialog.setProgressStyle(0);
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
					}

					String message = String.format(getText(R.string.searchingContactMessage).toString(), mSearchString);
					mProgressDialog.setMessage(message);
					mProgressDialog.show();

					mSearchExchangeThread = new SearchExchangeThread(ExchangeCheckUpdateActivity.this);
					mSearchExchangeThread.start();
					break;
				}
			case PICK_SEARCH_RESULTS:
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				// A new picker dialog is built each time this message arrives.
				pickSearchResults().show();
				break;
			case SEARCH_RESULT_CONFIRMED:
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				// dataChanged proceeds only if the local contact has also finished loading.
				// Otherwise the base class's later call completes the step.
				mRemoteDataReady = true;
				dataChanged();
				break;
			case REMOTE_SERVER_ERROR:
			case NO_SEARCH_RESULTS:
			case NO_UPDATE:
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				Dialog d = createErrorDialog(msg.what);
				d.show();					
				manageDialog(d);
				break;
			}
		}
	};
}
