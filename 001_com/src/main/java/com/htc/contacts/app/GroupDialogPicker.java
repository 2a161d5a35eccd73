/*
 * Shows contact groups as a multi-choice dialog over a blank, transparent window and returns the
 * checked groups to the caller as result extras. onCreate reads the intent, prepares the alert
 * parameters and posts a background job through QueryHandler. On the worker thread, buildAllItems
 * queries the groups, the contact's memberships and its starred flag. It then posts UI_DIALOG_SHOW
 * to mUIHandler, which builds the dialog on the main thread and checks the preselected rows. The
 * OK button turns the checked list positions into parallel lists of ids, titles and read-only
 * flags, while onPause, onStop and onDismiss make sure the activity finishes, and posts no dialog,
 * once it leaves the foreground or the dialog closes.
 */
package com.htc.contacts.app;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcAlertController;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click, item-click and dismiss listener, so one onClick handles both dialog
 * buttons and one onDismiss handles every way the dialog can close.
 */
public class GroupDialogPicker extends BaseActivity implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	/**
	 * Used for every synchronous query in buildAllItems and checkCustomizeGroupMaxCount, which run
	 * on the query worker thread, not the main thread.
	 */
	protected ContentResolver mResolver;
	
	private static final String TAG = "GroupDialogPicker";

	/**
	 * Can be ued in intent to set select mode.
	 */
	public static final String EXTRA_IN_SELECTION_MODE = "SELECT_MODE";
	public static final String EXTRA_IN_EXCLUDE_ID = "EXCLUDE_ID";
	/**
	 * Raw group ids that start checked; the key string equals EXTRA_OUT_SELECTED_ID, so a caller
	 * can feed a previous result straight back in.
	 */
	public static final String EXTRA_IN_SELECTED_ID = "SELECTED_ID";
	public static final String EXTRA_IN_SELECTED_APPEND_TITLE = "SELECTED_APPEND_TITLE";
	public static final String EXTRA_IN_TITLE_TEXT_RES = "TITLE_TEXT_RES";
	public static final String EXTRA_IN_TITLE_ICON_RES = "TITLE_ICON_RES";
	public static final String EXTRA_IN_BUTTON_OK_LABEL_RES = "BUTTON_OK_LABEL_RES";
	public static final String EXTRA_IN_BUTTON_CANCEL_LABEL_RES = "BUTTON_CANCEL_LABEL_RES";
	/**
	 * Starting favorite state; buildAllItems overwrites it from the contact's starred column when
	 * it looks up memberships itself.
	 */
	public static final String EXTRA_IS_FAVORITE = "IS_FAVORITE";
	/**
	 * The account name and type are compared against each group's account to find that person's
	 * own "My Contacts" group.
	 */
	public static final String EXTRA_PERSON_ACCOUNT_NAME = "PERSON_ACCOUNT_NAME";
	public static final String EXTRA_PERSON_ACCOUNT_TYPE = "PERSON_ACCOUNT_TYPE";
	
	/**
	 * Can be ued in intent to see result.
	 */
	public static final String EXTRA_OUT_SELECTED_ID = "SELECTED_ID";
	public static final String EXTRA_OUT_SELECTED_TITLE = "SELECTED_TITLE";
	public static final String EXTRA_OUT_SELECTED_GROUP_IS_READ_ONLY = "SELECTED_GROUP_IS_READ_ONLY";

	/**
	 * Ids of the "Starred in Android" groups found in buildAllItems; they are returned whether or
	 * not anything is checked.
	 */
	public static final String EXTRA_OUT_GOOGLE_STARRED_GROUP_ID = "EXTRA_OUT_GOOGLE_STARRED_GROUP_ID";
	/**
	 * Read into mExtreInfoIndex and echoed back unchanged in the OK result.
	 */
	public static final String EXTRA_INFO_INDEX = "extra_info_index";

	protected ArrayList<Integer> mExcludeIdList;
	protected ArrayList<Integer> mSelectedIdList;
	protected ArrayList<String> mAppendedGroupTitle;
	protected ArrayList<Integer> mAppendedGroupIsReadOnly;
	
	private ArrayList<String> mPreSelectedTitleList=null;
	private boolean mIsFavorite=false;
	/**
	 * A value above 0 lets buildAllItems load current memberships when the caller passed no
	 * selected ids; -1 means no lookup.
	 */
	private long mContactId=-1;
	/**
	 * Stays -1 unless buildAllItems finds the person's "My Contacts" group, which is then hidden
	 * from the list and re-added on OK.
	 */
	private long mMyContactGroupRawId=-1;
	/**
	 * Filled by buildAllItems and sent back as EXTRA_OUT_GOOGLE_STARRED_GROUP_ID.
	 */
	private ArrayList<Integer> mMyStarredGroupRawIdSet = new ArrayList<Integer>();
	
	/**
	 * Select mode. Either of {@link GroupDialogPicker#CHOICE_MODE_SINGLE} or {@link GroupDialogPicker#CHOICE_MODE_MULTIPLE}.
	 */
	protected int mSelectMode;
	protected int mTitleTextResId;
	protected int mButtonOkLabelResId;
	protected int mButtonCancelLabelResId;
	
	/**
	 * -1 when the extra is absent; returned as is under EXTRA_INFO_INDEX.
	 */
	private int mExtreInfoIndex = -1;

	/**
	 * The values 1 and 2 match ListView's single and multiple choice modes, because mSelectMode is
	 * passed straight to setChoiceMode.
	 */
	public static final int CHOICE_MODE_SINGLE = 1;
	public static final int CHOICE_MODE_MULTIPLE = 2;
	/**
	 * Set only when the OK result is stored, so onDismiss does not replace RESULT_OK with
	 * RESULT_CANCELED.
	 */
	private boolean mIsChoosen;
	/**
	 * Set in onDismiss's sibling onDestroy so the dismiss caused by onDestroy does not call finish
	 * or set a result again.
	 */
	private boolean mIsDestroy;

	@Override
	public boolean onSearchRequested() {
		// The search key closes the dialog; the dismissal reaches onDismiss, which finishes the
		// activity. Returning true consumes the request.
		if (mHtcDialog != null && mHtcDialog.isShowing()) {
			mHtcDialog.dismiss();
			mHtcDialog = null;
		}
		return true;
	}

	/**
	 * QUERY_ALL_ITEM is both the AsyncQueryHandler token and the worker message code;
	 * UI_DIALOG_SHOW goes to mUIHandler. The two dialog ids are only used as switch keys in
	 * showCreateDialog.
	 */
	private static final int QUERY_ALL_ITEM = 61441;
	private static final int UI_DIALOG_SHOW = 61442;
	private static final int DIALOG_SELECT_COUNT_LIMIT = 15790081;
	private static final int DIALOG_AAB_EMERGENCY_WARNING = 15790082;

	/**
	 * Builds and shows one of two small alert dialogs, then passes it to manageDialog. For an
	 * unknown id, or the limit id with null data, d stays null.
	 */
	protected void showCreateDialog(int dialogId, Bundle data) {
	
		Dialog d = null;
		
		switch(dialogId) {
			
		    case DIALOG_SELECT_COUNT_LIMIT: {
		    		// The limit dialog needs both strings from the bundle; without a bundle
		    		// nothing is built or shown.
		    		if(data != null) {
				    	String title = data.getString("title");
				    	String message = data.getString("message");
				    	
				    	 d = new HtcAlertDialog.Builder(this)
			                 .setTitle(title)
			                 .setMessage(message)
			                 .setPositiveButton(R.string.va_ok, null)
			                 .create();
	           
		    	  	d.show();
		    		}
		    	}
			break;
		    case DIALOG_AAB_EMERGENCY_WARNING: {
		    	LayoutInflater inflater = getLayoutInflater();
				// The layout holds a message, a "don't ask again" label and a checkbox read when
				// OK is pressed.
				final View checkboxLayout = inflater.inflate(R.layout.specific_generic_dont_show_again_layout, null);
				TextView m = (TextView)checkboxLayout.findViewById(R.id.dontshowagainInfo);
				if ( m != null ) {
					m.setText(R.string.message_alert_emergency_contacts_modified);
					m.setMaxLines(5);
				}
				m = (TextView)checkboxLayout.findViewById(R.id.dontshowagainMessage);
				if ( m != null ) {
					m.setText(R.string.do_not_ask_me_again);
				}
				d = new HtcAlertDialog.Builder(this)
					.setTitle(R.string.title_alert_emergency_contacts_modified)
					.setView(checkboxLayout)
					.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The checkbox is read only on OK; when it is ticked, the same
							// preference key that onItemClick checks is set to false, so the
							// warning is not shown again.
							View v = checkboxLayout.findViewById(R.id.dontshowagainCheckBox);
							if ( v != null ) {
								boolean isNoWarning = ((HtcCheckBox)v).isChecked();
								if ( isNoWarning ) {
									SharedPreferences sp = ContactsUtils.getDefaultSharedPreferences(GroupDialogPicker.this);
									SharedPreferences.Editor spEditor = sp.edit();
									spEditor.putBoolean("Show_AAB_Emergency_Warning_Message", false);
									spEditor.apply();
								}
							}
						}
					})
					.create();
				d.show();
			}
		}

		// Called for every id, including a null dialog.
		manageDialog(d);
	}

	/**
	 * Create dialog internal.
	 */
	private HtcAlertDialog.Builder generateDialog(HtcAlertController.AlertParams params) {
		// if already have dialog, dismiss it.
		if (mHtcDialog != null && mHtcDialog.isShowing()) {
			mHtcDialog.dismiss();
			mHtcDialog = null;
		}
		// A no-op listener: checked state is kept by the ListView's own choice mode and read back
		// in onClick, not tracked here.
		DialogInterface.OnMultiChoiceClickListener onClickListener = new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			}
		};

		
		// Labels are built in mGroupItems order, so a list position in the dialog is also an index
		// into mGroupItems.
		int size = mGroupItems.size();
		CharSequence[] items =  new CharSequence[size];
		boolean[] checkedItems =  new boolean[size];
		int i =0;
		for( GroupItem item : mGroupItems ) {
			String displayGroupName = GroupUtils.getDisplayGroupName(this, item.groupName, item.groupIsReadOnly);
			items[i] = displayGroupName;
			checkedItems[i] = item.isChecked;
			i++;
		}

		// Rows start unchecked here; the UI handler calls adjustChecks after the dialog is shown
		// to apply each item's isChecked.
		return new HtcAlertDialog.Builder(this)
		.setTitle(params.mTitle)
		.setPositiveButton(params.mPositiveButtonText, params.mPositiveButtonListener)
		.setNegativeButton(params.mNegativeButtonText, params.mNegativeButtonListener)
		.setOnCancelListener(params.mOnCancelListener)
		.setMultiChoiceItems(items,null, onClickListener);
	}


	/**
	 * Only the emergency group gets special handling, and only when that feature is on. A full
	 * group is unchecked again with a limit dialog; otherwise checking it may show a one-time
	 * warning.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupItem item = null;
		if( mGroupItems != null){
			item = mGroupItems.get(position);
		}
		if(FeatureUtil.isSupportICEContacts()){
        	if(item != null && com.htc.contacts.util.Constants.AAB_ICE_GROUP_NAME.equals(item.groupName)){
        		if(item.isMaxReached){
        			Bundle showDialogParapms = new Bundle();
    				String temp = getString(R.string.message_alert_max_emergency_contacts);
    				// Formats the limit message with 5, the same maximum passed to
    				// checkCustomizeGroupMaxCount in buildAllItems.
    				String message = String.format(temp, 5);
    				showDialogParapms.putString("title",getString(R.string.title_alert_max_emergency_contacts));
    				showDialogParapms.putString("message",message);
    				showCreateDialog(DIALOG_SELECT_COUNT_LIMIT, showDialogParapms);
        			// The ListView has already toggled the row before this listener runs, so the
        			// click is undone here to keep the full group unchecked.
        			if(mListView != null){
        				mListView.setItemChecked(position, false);
        			}
        			return;
        		}
        		
        		// check if needs to show warning message
            	SharedPreferences sp = ContactsUtils.getDefaultSharedPreferences(this);
                boolean showWarningMessage = sp.getBoolean("Show_AAB_Emergency_Warning_Message", true);
                // Because the state is read after the toggle, the warning appears only when the
                // row becomes checked, not when it is unchecked.
                boolean isItemChecked = mListView.isItemChecked(position);
                if ( showWarningMessage && isItemChecked ) {
                	showCreateDialog(DIALOG_AAB_EMERGENCY_WARNING, null);
                }
        	}
        }
		
		if( mListView != null){
			boolean isChecked = mListView.isItemChecked(position);
		}
	}

	/**
	 * Negative or neutral returns RESULT_CANCELED. Any other button builds the result from the
	 * ListView's checked positions.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if( isFinishing() ){
			return;
		}
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
            case Dialog.BUTTON_NEUTRAL:
                // The "No" button was clicked, so cancel the prompt
                setResult(RESULT_CANCELED);
                finish();
                return;
            default:
                // A null adapter means the dialog was never built, so the activity just finishes
                // with whatever result it has.
                if( mAdapter == null ){
                    finish();
                    return;
                }
                if( mListView == null ){
                    return;
                }
                // The sparse array can hold positions whose value went back to false after an
                // uncheck, so each pass tests valueAt before using keyAt as an index into
                // mGroupItems.
                SparseBooleanArray markBooleanArray = mListView.getCheckedItemPositions();
                int markArrSize = markBooleanArray.size();
                ArrayList<Integer> selectedGroupRawIdList = new ArrayList<Integer> ();
                // The three passes walk the same array in the same order, so index i in the id,
                // title and read-only lists always describes the same group.
                for(int i = 0; i < markArrSize; i ++){
                    if( markBooleanArray.valueAt(i) ){
                    	int index =  markBooleanArray.keyAt(i);
                        GroupItem groupItem =  mGroupItems.get(index);
                        selectedGroupRawIdList.add(groupItem.groupId);
                    }
                }
                ArrayList<String> selectedGroupTitleList = new ArrayList<String> ();
                for(int i = 0; i < markArrSize; i ++){
                    if( markBooleanArray.valueAt(i) ){
                    	int index =  markBooleanArray.keyAt(i);
                        GroupItem groupItem =  mGroupItems.get(index);
                        selectedGroupTitleList.add(groupItem.groupName);
                    }
                }
                
                ArrayList<Integer> selectedGroupIsReadOnlyList = new ArrayList<Integer> ();
                for(int i = 0; i < markArrSize; i ++){
                    if( markBooleanArray.valueAt(i) ){
                    	int index =  markBooleanArray.keyAt(i);
                        GroupItem groupItem =  mGroupItems.get(index);
                        selectedGroupIsReadOnlyList.add(groupItem.groupIsReadOnly);
                    }
                }
                
                // The hidden "My Contacts" group is appended with the literal title and read-only
                // 1 when the caller had it selected, so the membership survives. Example: id 7
                // with mSelectedIdList [3, 7] ends the id list with 7.
                if(mMyContactGroupRawId > 0 && mSelectedIdList != null && mSelectedIdList.contains((int)mMyContactGroupRawId)) {
                	selectedGroupRawIdList.add((int)mMyContactGroupRawId);
                	selectedGroupTitleList.add("My Contacts");
                	selectedGroupIsReadOnlyList.add(new Integer(1));
                }
                
                // The result also carries the incoming intent's action, so callers that share this
                // picker can tell the replies apart.
                Intent intent = new Intent();
                intent.putIntegerArrayListExtra(EXTRA_OUT_SELECTED_ID, selectedGroupRawIdList);
                intent.putStringArrayListExtra(EXTRA_OUT_SELECTED_TITLE, selectedGroupTitleList);
                intent.putIntegerArrayListExtra(EXTRA_OUT_SELECTED_GROUP_IS_READ_ONLY, selectedGroupIsReadOnlyList);
                intent.putIntegerArrayListExtra(EXTRA_OUT_GOOGLE_STARRED_GROUP_ID, mMyStarredGroupRawIdSet);
                intent.setAction(mIntentAction);
                intent.putExtra(EXTRA_INFO_INDEX, mExtreInfoIndex);
                this.setResult(RESULT_OK, intent);
                // Must be set before finish triggers the dismissal, or onDismiss would overwrite
                // the OK result.
                mIsChoosen =  true;
        }
        // Reached after OK and after the cancel paths' early returns are skipped; a null list view
        // returns early and does not finish.
        finish();
	}

	/**
	 * Read intent's value.
	 */
	protected void resolveIntent() {
		// Defaults: multiple choice, the default picker title, OK and cancel labels, and -1 for
		// the index and contact id. Absent lists stay null.
		Intent intent = this.getIntent();
		
		mIntentAction = intent.getAction();
		mSelectMode = intent.getIntExtra(EXTRA_IN_SELECTION_MODE, CHOICE_MODE_MULTIPLE);
		mExcludeIdList = intent.getIntegerArrayListExtra(EXTRA_IN_EXCLUDE_ID);
		mSelectedIdList = intent.getIntegerArrayListExtra(EXTRA_IN_SELECTED_ID);
		mTitleTextResId = intent.getIntExtra(EXTRA_IN_TITLE_TEXT_RES, R.string.DialogGroupPickerDefaultTitle);
		mButtonOkLabelResId = intent.getIntExtra(EXTRA_IN_BUTTON_OK_LABEL_RES, R.string.va_ok);
		mButtonCancelLabelResId = intent.getIntExtra(EXTRA_IN_BUTTON_CANCEL_LABEL_RES, R.string.va_cancel);
		mAppendedGroupTitle = intent.getStringArrayListExtra(EXTRA_IN_SELECTED_APPEND_TITLE);
		mAccountType = intent.getStringExtra("account_type");
		mDataSet = intent.getStringExtra("data_set");
		mIsFavorite = intent.getBooleanExtra(EXTRA_IS_FAVORITE, false);
		mPersonAccountName = intent.getStringExtra(EXTRA_PERSON_ACCOUNT_NAME);
		mPersonAccountType = intent.getStringExtra(EXTRA_PERSON_ACCOUNT_TYPE);
		mExtreInfoIndex = intent.getIntExtra(EXTRA_INFO_INDEX, -1);
		mContactId = intent.getLongExtra("contact_id", -1);
	}
	private String mPersonAccountName;
	private String mPersonAccountType;

    
	@Override
	protected void onCreate(Bundle savedState) {
		// The window feature must be requested before setContentView, or the platform throws; the
		// blank full-size view and transparent background leave only the dialog visible.
		super.onCreate(savedState);

    	if (PeopleApp.getInstance() != null) {
    		PeopleApp.getInstance().unregisterUiModeObserver(this);
    	}
		
		final Window window = this.getWindow();
		if( window != null ){
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}

        View view = new View(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(view);
        
		// Must run before the alert parameters are filled, because the title and button resources
		// come from the intent.
		resolveIntent();
		mResolver = this.getContentResolver();
		// The handler has to exist before startQueryGroupItem, and onRestart and onStop use the
		// same instance again.
		mQueryHandler = new QueryHandler(this);
		
		mHtcAlertParams = new HtcAlertController.AlertParams(this);
		HtcAlertController.AlertParams p = mHtcAlertParams;

		p.mIsMultiChoice = true;
		p.mTitle = this.getText(mTitleTextResId);
		p.mPositiveButtonText = this.getText(mButtonOkLabelResId);
		// Both buttons use this activity as listener; onClick tells them apart by the which
		// argument.
		p.mPositiveButtonListener = this;
		p.mNegativeButtonText = this.getText(mButtonCancelLabelResId);
		p.mNegativeButtonListener = this;

		// Starts the background load; the dialog only appears once buildAllItems finishes and
		// posts UI_DIALOG_SHOW.
		mQueryHandler.startQueryGroupItem();
	}



	/**
	 * Hook for subclasses; does nothing by default.
	 */
	protected void setupAlert(){}


	/**
	 * Null whenever no dialog is showing; onDismiss, onDestroy, onSearchRequested and
	 * generateDialog clear it.
	 */
	protected HtcAlertDialog mHtcDialog;
	protected HtcAlertController.AlertParams mHtcAlertParams;

	protected String mIntentAction;
	protected Cursor mCursor;
	protected String mAccountType;
	protected String mDataSet;
	/**
	 * Its order defines the dialog's row positions, which onClick, onItemClick and adjustChecks
	 * use as indices.
	 */
	protected List<GroupItem> mGroupItems;

	protected ListView mListView;
	protected ListAdapter mAdapter;
	protected QueryHandler mQueryHandler;


	/**
	 * buildAllItems looks these columns up by name, not by fixed position.
	 */
	protected static final String[] GROUP_PROJECTION = new String[] {
		Groups._ID, 
		Groups.TITLE, 
		Groups.GROUP_IS_READ_ONLY 
	};

	protected static final int COLUMN_INDEX_ID = 0;
	protected static final int COLUMN_INDEX_NAME = 1;
	protected static final int COLUMN_INDEX_SHOULD_SYNC = 2;
	protected static final int COLUMN_INDEX_SYSTEM_ID = 3;

	protected static final int QUERY_TOKEN_LIST = 1;
	
	/**
	 * Organize group data.
	 * @param params
	 */
	protected void buildAllItems(HtcAlertController.AlertParams params){
		// Lists groups from the name-summary URI with the selection "( is_attribute_set = 0 ) ".
		Uri rawUri = HtcContactsContract.Groups.CONTENT_NAME_SUMMARY_URI;
		StringBuilder GROUP_CLAUSE = new StringBuilder();
		GROUP_CLAUSE.append("(");
		GROUP_CLAUSE.append("is_attribute_set");
		GROUP_CLAUSE.append(" = ");
		GROUP_CLAUSE.append(0);
		GROUP_CLAUSE.append(" ) ");
		Cursor cursor = mResolver.query(rawUri, GROUP_PROJECTION, GROUP_CLAUSE.toString(), null, null );
		// The list is reused and cleared because the load runs again after onRestart.
		if(mGroupItems == null){
			mGroupItems =  new ArrayList<GroupItem>();
		}else{
			mGroupItems.clear();
		}
		if(cursor != null ){
			try{
				// An empty result requests finish, but the method still runs to the end with no
				// items.
				if(cursor.getCount() == 0 ){
					finish();
				}
				int id = cursor.getColumnIndex(Groups._ID);
				int name = cursor.getColumnIndex(Groups.TITLE);
				int groupIsReadOnly = cursor.getColumnIndex(Groups.GROUP_IS_READ_ONLY);
				while (cursor.moveToNext()){
					GroupItem item = new GroupItem();
					item.groupId = cursor.getInt(id);
					item.groupName = cursor.getString(name);
					item.groupIsReadOnly = cursor.getInt(groupIsReadOnly);
					// A null title becomes the string "null", so labels and the title lookups
					// below always have a string.
					if(item.groupName == null){
						item.groupName = "null";
					}
					mGroupItems.add(item);
				}
			}finally{
				cursor.close();
			}
		}
		else {
			finish();
            Log.v(TAG, "get null cursor when buill all");
         }
		
		// Memberships are read only for a known contact when the caller supplied no selected ids.
		// The contact's membership rows become mSelectedIdList, and its starred column replaces
		// mIsFavorite.
		if( mContactId > 0 && mPreSelectedTitleList==null && mSelectedIdList == null ){
			String[] groupProjection = new String[] { GroupMembership.GROUP_ROW_ID };
			Uri mUri = Data.CONTENT_URI;

			String curSelection = "contact_id=? AND mimetype= ? ";
			String[] curSelectionArgs = new String[] {mContactId+"", GroupMembership.CONTENT_ITEM_TYPE };
			
			cursor = mResolver.query(mUri, groupProjection, curSelection, curSelectionArgs, null);
			
			// Set to an empty list even if the query fails, so this lookup is not repeated on a
			// restart.
			mSelectedIdList = new ArrayList<Integer> ();
			
			if( cursor != null){
				try{
					while (cursor.moveToNext()){
						int groupRowId = cursor.getInt(0);
						mSelectedIdList.add(groupRowId);
					}
				}finally{
					cursor.close();
				}
			}
			
			String[] favProjection = new String[] { Contacts.STARRED };
			mUri = Contacts.CONTENT_URI;
			curSelection = Contacts._ID +" = "  + mContactId;
			
			cursor = mResolver.query(mUri, favProjection, curSelection, null, null);
			
			if(cursor != null){
				try{
					if(cursor.moveToFirst()) {
						if(cursor.getInt(0) > 0) {
							mIsFavorite  = true;
						} else{
							mIsFavorite  = false;
						}
					}
				}finally{
					cursor.close();
				}
			}
		}
		cursor =null;
		// Builds an id list for the raw groups query. Example: ids [3, 5] give "3,5," and then
		// "3,5", so the selection is "deleted = 0   AND _id IN ( 3,5)".
		if( mSelectedIdList!= null &&  mSelectedIdList.size() > 0){
			StringBuffer buffer = new StringBuffer();
			Iterator<Integer> iterator = mSelectedIdList.iterator();
			while (iterator.hasNext()) {
				long id = iterator.next();
				buffer.append(id);
				buffer.append(",");
			}
			int bufferLen = buffer.length();
			if(bufferLen >= 1 ){
				buffer.deleteCharAt(bufferLen -1);
			}
			if(buffer.length() > 0){
				buffer.insert(0, Groups._ID + " IN ( ");
				buffer.append(")");
			}
			String selection = null;
			if(buffer.length() > 0){
				selection = buffer.toString();
			}
			selection = Groups.DELETED + " = 0 " + ( ( selection == null ) ? "" : "  AND " + selection );
	
			// The eight columns are read by position below (0 id, 1 title, 2 sortorder, 3 name, 4
			// type, 5 data set, 6 system id, 7 read-only), so the order must match.
			Uri uri  = Uri.parse("content://com.android.contacts/groups_raw");	
			String [] projection = new String[] { 
					Groups._ID, 
					Groups.TITLE, 
					"sortorder", 
					Groups.ACCOUNT_NAME,
					Groups.ACCOUNT_TYPE, 
					Groups.DATA_SET, 
					Groups.SYSTEM_ID,
					Groups.GROUP_IS_READ_ONLY
						};
			cursor = mResolver.query(uri, projection, selection, null, null);
		}
		
		// Selected groups are kept by title, so later every listed group with a matching title is
		// checked. Example: selected id 3 titled "Family" checks the listed "Family" row.
		HashSet<String> groupNameSet = new HashSet<String>();
		HashMap<String, Integer> groupOrderHashMap = new HashMap <String, Integer>();
		if(cursor != null){
			try{
				while (cursor.moveToNext()){
					long groupRawId = cursor.getLong(0);
					String groupName = cursor.getString(1);
					
					String accountName = cursor.getString(3);
					String accountType = cursor.getString(4);
					String dataSet = cursor.getString(5);
					String systemId = cursor.getString(6);
					int readOnly =  cursor.getInt(7);
					
					// A group of a "com.google" account with a null data set and this title is
					// collected for EXTRA_OUT_GOOGLE_STARRED_GROUP_ID, whether or not it was
					// selected.
					if(accountName!=null && accountType !=null  &&  accountType.equals("com.google") && groupName !=null && groupName.equals("Starred in Android") && dataSet == null)
					{
						mMyStarredGroupRawIdSet.add((int) groupRawId);
					}
					
					// the person's own Google "My Contacts" system group is kept aside and not listed
					if(groupName!=null && accountName!=null && accountType !=null && groupName.equals("My Contacts") && dataSet == null && 1 == readOnly && mPersonAccountType!=null && mPersonAccountName!=null && mPersonAccountType.equals("com.google") && mPersonAccountName.equals(accountName)&& accountType.equals("com.google")&&systemId!=null&&systemId.equals("Contacts"))
					{
						// Skipping the title set keeps this group from checking a listed row;
						// onClick adds it back by id.
						mMyContactGroupRawId = groupRawId;
						continue;
					}
					
					// When titles repeat, the last row's sort order stays in the map.
					int groupOrder = cursor.getInt(2);
					groupNameSet.add(groupName);
					groupOrderHashMap.put(groupName, groupOrder);
				}
			}finally{
				cursor.close();
			}
		}
		
		int size = mGroupItems.size();
		// Display labels are formed the same way as in generateDialog and in the same order.
		params.mItems =  new CharSequence[size];
		
		for( int i = 0 ; i < size ; i ++ ) {
			String name = mGroupItems.get(i).groupName;
			params.mItems[i] = GroupUtils.getDisplayGroupName(this, name,mGroupItems.get(i).groupIsReadOnly);
		}

		// The first matching rule checks an item and skips the rest: title in the selected set,
		// title in the appended extra, id -1 when -1 was selected, or the fixed favorites title
		// when mIsFavorite is true.
		for(GroupItem gitem:mGroupItems){
			Integer v = groupOrderHashMap.get(gitem.groupName);
			gitem.sortOrder = ( v != null ? v : 0);

			if(groupNameSet.contains(gitem.groupName))
			{
				gitem.isChecked = true;
				continue;
			}
			else if(mAppendedGroupTitle!=null && mAppendedGroupTitle.contains(gitem.groupName)){
				gitem.isChecked = true;
				continue;
			}
			else if(gitem.groupId == -1 &&  mSelectedIdList != null && mSelectedIdList.contains(-1)){
				gitem.isChecked = true;
				continue;
			}
			else if(gitem.groupName != null && "Favorite_8656150684447252476_6727701920173350445".equals(gitem.groupName)){
				if(mIsFavorite) {
					gitem.isChecked = true;
				}
			}
			
			// Reached only by items that no earlier rule checked, except the favorites row, which
			// always falls through.
			if(FeatureUtil.isSupportICEContacts()){
				checkCustomizeGroupMaxCount(gitem ,com.htc.contacts.util.Constants.AAB_ICE_GROUP_NAME, 5);
			}
		}
	}
	
	/**
	 * Asks the groups_name_count URI, with the group name appended, for a member count. The item
	 * is flagged when the count reaches the limit and it is unchecked. Example: a limit of 5 and a
	 * count of 5 flag an unchecked row, but a checked row is left alone.
	 */
	private void checkCustomizeGroupMaxCount(GroupItem gitem ,String cusoimze_group_name,int customize_max_count) {
		if (gitem == null || cusoimze_group_name == null) return;
		if(cusoimze_group_name.equals(gitem.groupName)){
			Uri uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "groups_name_count");
    		uri = uri.buildUpon().appendPath(gitem.groupName).build();
    		String[] projection = new String[] {"summ_count"};
    		Cursor c = mResolver.query(uri, projection, null, null, null);
    		if(c!= null) {
    			if(c.moveToNext()) {
    				int count = c.getInt(0);
    				if(count >=customize_max_count && !gitem.isChecked) {
    					gitem.isMaxReached=true;
    				}
    			}
    			c.close();
    		}
		}
		
	}

	/**
	 * Relies on the adapter having been built from mGroupItems in the same order, so adapter
	 * position i and item i are the same group.
	 */
	private void adjustChecks(){
		if(mListView != null && mGroupItems !=null && mAdapter != null){
			int count = mAdapter.getCount();
			for(int i = 0 ; i < count ; i ++ ){
				GroupItem item = mGroupItems.get(i);
				if(item.isChecked){
					mListView.setItemChecked(i, true);
				}
			}	
		}
	}


	/**
	 * Built as a field during activity construction, so it runs on the main thread; the worker
	 * thread posts here because only this thread may touch the dialog.
	 */
	Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ){
			case UI_DIALOG_SHOW:{
				// If the inherited foreground flag is false when the load finishes, the activity
				// finishes instead of showing a dialog.
				if(mIsForegroundActivity){
					HtcAlertDialog.Builder builder = generateDialog(mHtcAlertParams);
					mHtcDialog = builder.create();	
					mHtcDialog.show();
					mHtcDialog.setOnDismissListener(GroupDialogPicker.this);

					// read value from mListview
					mListView = mHtcDialog.getListView();
					mListView.setChoiceMode(mSelectMode);
					mListView.setOnItemClickListener(GroupDialogPicker.this);
					mAdapter = mListView.getAdapter();
					adjustChecks();
				}else{
					GroupDialogPicker.this.finish();
				}
			}
			break;
			default:{
				super.handleMessage(msg);
			}
			}
		}
	};

	/**
	 * Holds the activity through a weak reference, so a pending worker message does not keep a
	 * finished activity in memory.
	 */
	protected static class QueryHandler extends AsyncQueryHandler {
		private final WeakReference<GroupDialogPicker> activityRef;
		public QueryHandler(Context context) {
			super(context.getContentResolver());
			// The cast requires the context to be a GroupDialogPicker.
			activityRef = new WeakReference<GroupDialogPicker>((GroupDialogPicker) context);
		}

		@Override
		protected Handler createHandler(Looper looper) {
			// Puts the custom handler on the background looper that AsyncQueryHandler creates for
			// its worker.
			return new GroupWorkerHandler(looper);
		}

		protected class GroupWorkerHandler extends WorkerHandler {
			public GroupWorkerHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				GroupDialogPicker activity = activityRef.get();

				// Skips the work once the activity is collected or finishing.
				if(  activity == null || activity.isFinishing() ) {
					return;
				}

				// query all item call back
				if( msg.what == QUERY_ALL_ITEM ){
					// startQuery sends the token as the message code, so catching it here runs
					// buildAllItems in place of a provider query, then posts the dialog to the
					// main thread.
					activity.buildAllItems(activity.mHtcAlertParams);
					activity.mUIHandler.sendEmptyMessage(UI_DIALOG_SHOW);
				}
				else{
					// Other tokens fall back to AsyncQueryHandler's normal query handling.
					super.handleMessage(msg);
				}
			}
		}

		public void startQueryGroupItem(){
			// The URI and other arguments are null because this token is caught in
			// GroupWorkerHandler before any provider call.
			startQuery(QUERY_ALL_ITEM, null, null, null, null, null, null);
		}

		public void cancelQueryGroupItem(){
			// Removes the job only if it has not started yet; a buildAllItems call that is already
			// running still finishes and posts UI_DIALOG_SHOW.
			cancelOperation(QUERY_ALL_ITEM);
		}
	}

	@Override
	protected void onRestart() {
		// the query was canceled in onStop(), so run it again
		super.onRestart();
		mQueryHandler.startQueryGroupItem();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling the load and the pending show together keeps a dialog from appearing after
		// the activity is hidden.
		mQueryHandler.cancelQueryGroupItem();
		mUIHandler.removeMessages(UI_DIALOG_SHOW);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUIHandler.removeMessages(UI_DIALOG_SHOW);
		// Leaving the foreground always ends the picker, so no dialog outlives the pause.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the dismissal below so onDismiss neither sets a result nor calls finish
		// again.
		mIsDestroy = true;
		if (mHtcDialog != null && mHtcDialog.isShowing()) {
			mHtcDialog.dismiss();
			mHtcDialog = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Covers dismissal by back, outside touch or search: with no OK choice, the result becomes
		// RESULT_CANCELED before finishing.
		mHtcDialog = null;
		if(!isFinishing() && !mIsDestroy){
			if(!mIsChoosen){
				setResult(RESULT_CANCELED);
			}
			finish();
		}
	}

	/**
	 * One row of the dialog: the group's id, title and read-only flag from the provider, plus its
	 * computed check state, sort order and emergency-limit flag.
	 */
	protected static class GroupItem {
		public int groupId;
		public String groupName;
		public int  groupIsReadOnly;
		public String groupSystemId;
		public int  groupShouldSync;
		public boolean isChecked;
		public int sortOrder;
		public boolean isMaxReached = false;

		@Override
		public String toString () {
			// ArrayAdapter uses toString for row text, so an adapter built from these items shows
			// the title.
			return groupName;
		}
	}
	
	/**
	 * Shows GroupItems in the platform's checked-text row under a light theme, using each item's
	 * title as the row text.
	 */
	protected class GroupsAdapter extends ArrayAdapter<GroupItem>{

		public GroupsAdapter(List<GroupItem> itemArray){
			super(
				new ContextThemeWrapper(
					GroupDialogPicker.this,
					android.R.style.Theme_Light
				),
				android.R.layout.simple_list_item_checked,
				android.R.id.text1,
				itemArray
			);
		}

		@Override
		public GroupItem getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
	}
}
