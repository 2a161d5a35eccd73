/*
 * Lists the device's contact accounts with one checkbox each and turns the user's choices into
 * Contacts provider operations that set group visibility and ungrouped visibility per account.
 * Wanted visibility lives in accountShowMap, keyed by getHashKeyString ("name:type:dataSet"). Each
 * row's storedValue holds the last saved state, so buildDiff emits work only where the two differ.
 * Background work runs through AccountQueryTask, which takes a string command. Its onPreExecute
 * copies the row list and map, doInBackground queries or applies the batch, and onPostExecute
 * writes results back and calls each registered AccountSetAction. A row's more button opens a
 * group dialog whose choices are folded into that row before saving.
 */
package com.htc.contacts.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.Settings;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.SelectVisibleContactAccounts;
import com.htc.contacts.util.SelectVisibleContactAccounts.AccountDisplay;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Serves as a list adapter and also as the click listener for every row's more button. Row taps
 * reach setCheckBoxAction from outside.
 */
public class AccountDisplayAdapter extends BaseAdapter implements View.OnClickListener{
	private static final boolean DEBUG      = FeatureUtil.DEBUG_FLAG;
	private static final String TAG = "AccountDisplayAdapter";
	
	/**
	 * The only message UIHandler acts on. It starts a REFLESH_ACCOUNT_VISIBLE task.
	 */
	private static final int MSG_REFRESH_ACCOUNT = 10;

	private Context mContext;
	private ContentResolver mResolver;
	/**
	 * One row per account that passes canProceeAccount. A finished QUERY_ACCOUNT_VISIBLE task
	 * replaces the whole list with its own list, which holds the same row objects.
	 */
	private ArrayList<AccountDisplayDeltaData> mAccountList = new ArrayList<AccountDisplayDeltaData>();
	/**
	 * Callbacks run from onClick and from onPostExecute. registerAccountAction keeps out
	 * duplicates.
	 */
	private ArrayList<AccountSetAction> mAccountSetActionList = new ArrayList<AccountSetAction>();
	/**
	 * A run of spaces wider than the screen, built once by setFullSpaceString and appended by
	 * fillFullSpace. It stays empty until the first getView call that has to inflate a row.
	 */
	protected String mFullSizeSpaceString = "";
	/**
	 * The wanted visibility per account key. A missing key reads as false, except for SIM account
	 * types in getAccountShow(AccountWithDataSet, HashMap), which default to true.
	 */
	private HashMap<String, Boolean> accountShowMap = new HashMap<String, Boolean>();
	/**
	 * Set true in every task's onPreExecute and false in its onPostExecute. While several tasks
	 * overlap, the first one to finish clears it.
	 */
	public boolean mIsUpdating = false;
	private AccountTypeManager mAccountTypes;
	/**
	 * The last group dialog shown. saveChangeValue checks whether it is still showing, so choices
	 * in an open dialog are not lost.
	 */
	private Dialog mGroupDialog = null;
	/**
	 * Queried by createVisibleMapFromCursror. Each row gives group_visible for one account.
	 */
	private Uri mAccountUpdateUri = Uri.parse("content://com.android.contacts/accounts/visible");
	/**
	 * Index of the row whose more button opened the dialog, or -1. updateGroupVisibletoAccount
	 * writes group results back to this row and resets it.
	 */
	private int clickFilterIndex = -1;
	/**
	 * The checkbox of that same row. It is synced once from the dialog result and then cleared.
	 */
	private HtcCheckBox mMarkCheckBox = null;
	private boolean mProcessShowDialog = false;
	/**
	 * Only the one-argument constructor creates this. The startReflesh methods create it lazily
	 * when it is missing.
	 */
	private Handler mHandler;
	protected static final boolean SECURITY_DEBUG  = false;
	/**
	 * The ungrouped-visible value used when no Settings row is found for an account.
	 */
	public static final int DEFAULT_VISIBLE = 0;
	
	
	/**
	 * The delegated constructor runs first, so mContext and mResolver are already set when the
	 * handler is made.
	 */
	public AccountDisplayAdapter(Context context) {
		this(context, null);
		mHandler = new UIHandler(this);
	}
	
	/**
	 * The list is filled before mContext is assigned, and without notifyDataSetChanged. With the
	 * map still empty, each storedValue starts false, or true for SIM types.
	 */
	public AccountDisplayAdapter(Context context, ArrayList<AccountWithDataSet> accoutList) {
		super();
		if(accoutList!=null && accoutList.size()>0)
			setData(accoutList, false);
		mContext = context;
		mResolver = context.getContentResolver();
		mAccountTypes = AccountTypeManager.getInstance(mContext);
	}
	
	/**
	 * Compares every row, with no filter and no Settings operations. This is what saveChangeValue
	 * sends to the background task.
	 */
	public ArrayList<ContentProviderOperation> buildDiff(AccountDisplayDeltaData filterDeltaData) {
		return buildDiff(filterDeltaData, null, false);
	}
	
	/**
	 * Walks the rows and skips any without an account and the one equal to filterDeltaData. A row
	 * whose storedValue still matches the map adds only the group operations pending from its
	 * dialog. A row that differs gets one update of GROUP_VISIBLE over all Groups rows of its
	 * account, for example 1 when storedValue is false and the map says true. When
	 * shouldCreateUnGroupOption is set, a Settings insert or update follows.
	 */
	public ArrayList<ContentProviderOperation> buildDiff(AccountDisplayDeltaData filterDeltaData
			, ArrayList<String> defaultHasUngroup, boolean shouldCreateUnGroupOption) {
		ArrayList<ContentProviderOperation> operaterList = new ArrayList<ContentProviderOperation>();
        for (AccountDisplayDeltaData buildDeltaData : mAccountList) {
            if (buildDeltaData.accountWithDataSet == null
            		|| (filterDeltaData !=null && filterDeltaData.equals(buildDeltaData)))
                continue;

            // No account-wide change, so any per-group choices made in the dialog are written as
            // they are.
            if (buildDeltaData.storedValue == getAccountShow(buildDeltaData)) {
            	if(buildDeltaData.hasGroupOperations()) {
            		operaterList.addAll(buildDeltaData.getGroupProviderOperation());
            	}
                continue;
            }
            final AccountWithDataSet accountSet = buildDeltaData.accountWithDataSet;
            // The caller-is-syncadapter parameter marks the update as coming from a sync adapter.
            final ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(addCallerIsSyncAdapterParameter(ContactsContract.Groups.CONTENT_URI));
            // The data-set test changes shape. For name "a", type "t" and no data set, the
            // selection ends in "data_set is NULL" with args {a, t}. For data set "d" it ends in
            // "= ?" with args {a, t, d}.
            String selectString = Groups.ACCOUNT_NAME + "=? AND "
                                    + Groups.ACCOUNT_TYPE + "=? AND "
                                    + ContactsContract.Groups.DATA_SET;
            selectString += (TextUtils.isEmpty(accountSet.dataSet)) ? " is NULL " : " = ? ";
            builder.withSelection(selectString, (TextUtils.isEmpty(accountSet.dataSet)) ? new String[] { accountSet.name, accountSet.type } : new String[] { accountSet.name, accountSet.type, accountSet.dataSet });
            final ContentValues values = new ContentValues();
            values.put(Groups.GROUP_VISIBLE, (true==getAccountShow(buildDeltaData))? 1:0);
            builder.withValues(values);
            operaterList.add(builder.build());
            // Off for buildDiff(AccountDisplayDeltaData), so the Settings row is left to
            // startUpdateVisible in the background.
            if(shouldCreateUnGroupOption) {
            	setUnGroupProviderOperation(operaterList, buildDeltaData, defaultHasUngroup,
            										 (true==getAccountShow(buildDeltaData))? 1:0);
            }
        }
        return operaterList;
	}
	
	/**
	 * Adds one Settings operation carrying isVisible for the row's account. An update is chosen
	 * only when the row's ungroup flag is true and the account's key appears among the existing
	 * Settings rows in defaultHasUngroup. Every other case inserts a new row. Rows without an
	 * account add nothing.
	 */
	private void setUnGroupProviderOperation(ArrayList<ContentProviderOperation> operaterList
										, AccountDisplayDeltaData buildDeltaData, ArrayList<String> defaultHasUngroup
										, int isVisible) {
		ContentProviderOperation builder = null;
		boolean isSettingsContain = false;
		if(buildDeltaData==null || buildDeltaData.accountWithDataSet==null)
			return;
		
		// A null defaultHasUngroup counts as "no Settings row", which leads to an insert.
		if(defaultHasUngroup != null 
				&& defaultHasUngroup.contains(AccountDisplayDeltaData.getHashKeyString(buildDeltaData))) {
			isSettingsContain = true;
		}
		if(buildDeltaData.isUngroupSetting()
				&& isSettingsContain) {
			builder = createUpdateOperation(buildDeltaData, isVisible);
			if(builder!=null)
				operaterList.add(builder);
    	} else {
    		builder = createInsertOperation(buildDeltaData, isVisible);
    		if(builder!=null)
    			operaterList.add(builder);
    	}
	}
	
	/**
	 * Builds an update of UNGROUPED_VISIBLE on Settings. The data set is written straight into the
	 * selection, quoted by sqlEscapeString, because the selection args carry only name and type.
	 * Returns null when the row has no account.
	 */
	private ContentProviderOperation createUpdateOperation(AccountDisplayDeltaData buildDeltaData
            , int isVisible) {
		ContentProviderOperation operation = null;		
		if(buildDeltaData!=null && buildDeltaData.accountWithDataSet!=null) {
			AccountWithDataSet accountSet = buildDeltaData.accountWithDataSet;
			String dataSet = accountSet.dataSet;
			String accountName = accountSet.name;
			String accountType = accountSet.type;
	    	ContentProviderOperation.Builder builder = ContentProviderOperation
	                .newUpdate(ContactsContract.Settings.CONTENT_URI);
	        final ContentValues values = new ContentValues();
	        String dataSelection = null;
	    	if(dataSet == null) {
	    		dataSelection = Settings.DATA_SET + " IS NULL ";
	    	} else {
	    		dataSelection = Settings.DATA_SET + "= "+DatabaseUtils.sqlEscapeString(dataSet);
	    	}
	    	// With the extra-dial-number feature on, SIM-type accounts match on type and data set
	    	// alone. Every SIM account of that type gets the same value, whatever its name.
	    	if(Constants.isSIMExtraDialNumberEnabled && accountType != null && SIMAccount.isSIMContactAccountType(accountType)) {
	    		builder.withSelection(Settings.ACCOUNT_TYPE + "=?  AND " + dataSelection
	    				, new String[]{accountType});
	    	} else {
	    		builder.withSelection(Settings.ACCOUNT_NAME + "=? AND "
	    				+ Settings.ACCOUNT_TYPE + "=? AND "
	    				+ dataSelection
		                , new String[]{accountName, accountType});
	    	}
	        
	        values.put(Settings.UNGROUPED_VISIBLE, isVisible);
	        builder.withValues(values);
	        operation = builder.build();
		}
		
        return operation;
	}
	
	/**
	 * Builds an insert of a Settings row for the account. Returns null when the row has no
	 * account.
	 */
	private ContentProviderOperation createInsertOperation(AccountDisplayDeltaData buildDeltaData
																, int isVisible) {
		ContentProviderOperation operation = null; 
		if(buildDeltaData!=null && buildDeltaData.accountWithDataSet!=null) {
			AccountWithDataSet accountSet = buildDeltaData.accountWithDataSet;
	    	String dataSet = accountSet.dataSet;
	    	String accountName = accountSet.name;
	    	String accountType = accountSet.type;
	    	final ContentProviderOperation.Builder builder = ContentProviderOperation
	                .newInsert(ContactsContract.Settings.CONTENT_URI);
	    	final ContentValues values = new ContentValues();
	    	values.put(Settings.ACCOUNT_NAME, accountName);
	        values.put(Settings.ACCOUNT_TYPE, accountType);
	        // Leaving DATA_SET out when it is null keeps the inserted row's data set null, so it
	        // matches the "IS NULL" selections used elsewhere.
	        if(dataSet!=null)
	        	values.put(Settings.DATA_SET, dataSet);
	        values.put(Settings.UNGROUPED_VISIBLE, isVisible);
	        builder.withValues(values);
	        operation = builder.build();
		}
        
        return operation;
	}
	
	public void registerAccountAction(AccountSetAction accountSetAction) {
		if(!mAccountSetActionList.contains(accountSetAction))
			mAccountSetActionList.add(accountSetAction);
	}
	
	/**
	 * Removing an action that was never registered is a no-op.
	 */
	public void unRegisterAccountAction(AccountSetAction accountSetAction) {
		if(mAccountSetActionList.contains(accountSetAction))
			mAccountSetActionList.remove(accountSetAction);
	}
	
	/**
     * Adds the caller-is-syncadapter parameter to the given URI.
     *
     * @param uri The uri to append the parameter to.
     * @return The new URI with the given parameter.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(
                ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
    
    /**
     * Folds a closed group dialog back into the clicked row. accountDisplay.buildDiff fills diff
     * and returns a group-id-to-visible map. When diff is empty, nothing changes and
     * clickFilterIndex is kept. Otherwise the account-level state becomes isChildVisible in both
     * the map and the row's storedValue. The row then takes buildDiff's "unchanged" branch and
     * emits exactly the stored group operations.
     */
    private void updateGroupVisibletoAccount(AccountDisplay accountDisplay) {
    	if (null != accountDisplay) {
	    	final ArrayList<ContentProviderOperation> diff = new ArrayList<ContentProviderOperation>();
	        HashMap<Long, Boolean> TempHash = accountDisplay.buildDiff(diff);
	        if (diff.size() > 0) {
	        	String setType = "";
	        	String setDataSet = "";
	        	if(accountDisplay.mTypeAndDataSet != null) {
	        		setType = accountDisplay.mTypeAndDataSet.accountType;
	        		setDataSet = accountDisplay.mTypeAndDataSet.dataSet;
	        	}
	            // With no type and data set the key becomes "name::", the same key
	            // getHashKeyString gives an account whose type and data set are empty.
	            setAccountShow(AccountDisplayDeltaData.getHashKeyString(accountDisplay.mName, setType, setDataSet), accountDisplay.isChildVisible());
                if (mMarkCheckBox != null) {
                	mMarkCheckBox.setChecked(accountDisplay.isChildVisible());
                	mMarkCheckBox = null;
                }
	            // The index is range-checked because the row list may have been replaced since the
	            // click.
	            if(clickFilterIndex >=0 && mAccountList != null
	            		&&  mAccountList.size() >clickFilterIndex
	            		&& mAccountList.get(clickFilterIndex) != null) {
	            	// Setting storedValue equal to the new map value means no whole-account
	            	// GROUP_VISIBLE update is added later. Only these per-group operations are.
	            	mAccountList.get(clickFilterIndex).storedValue = accountDisplay.isChildVisible();
	            	mAccountList.get(clickFilterIndex).setGroupProviderOperation(diff, TempHash);
	            }
	            clickFilterIndex = -1;
	         }
    	}
    }
    
    /**
     * Returns null when there is no context. Otherwise the title shows the account type label,
     * with the account name as the second line.
     */
    private View getCustomerTitle(AccountDisplay result) {
    	View view = null;
    	if(mContext == null) {
    		view = null;
    	} else {
	    	view = new HtcContactDialogTitle(mContext);
	    	HtcContactDialogTitle title = (HtcContactDialogTitle)view;
	    	title.setPrimaryText(result.getAccountTypeDisplayString());
	    	// When the feature check passes and the account name is "pcsc", a fixed resource
	    	// string replaces that name, but only if provisioning is also reported.
	    	if(FeatureUtil.isVzWCloudappEnabled()){
	    		if("pcsc".equals(result.mName) && FeatureUtil.isVzWCloudProvisioned()){
					title.setSecondaryText(mContext.getString(R.string.VzW_cloud_contacts));
	    		}else{
					title.setSecondaryText(result.getAccountNameDisplayString());
	    		}
	        }
	        else{
	        	title.setSecondaryText(result.getAccountNameDisplayString());
	        }
    	}
    	
    	return view;
    }
    
	/**
	 * Builds and shows the group list for one account. GroupDisplayAdapter handles item clicks.
	 * One UpdateGroupVisible serves as the positive-button listener, which folds the choices into
	 * the row, and as the dismiss listener, which clears the dialog guard. The negative button has
	 * no listener, so cancelling only dismisses.
	 */
	public Dialog createDialog(AccountDisplay result) {
		LayoutInflater dialogInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dlgView = dialogInflater.inflate(R.layout.specific_select_visible_accounts, null);
		HtcListView listView = (HtcListView) dlgView.findViewById(R.id.select_dialog_listview);
		// The arguments to enableAnimation are unexplained and are kept as given.
		listView.enableAnimation(1, false);
		GroupDisplayAdapter groutDisplayAdapter = new GroupDisplayAdapter(mContext, result);
		listView.setAdapter(groutDisplayAdapter);
		listView.setOnItemClickListener(groutDisplayAdapter);
		UpdateGroupVisible updateGroupVisible = new UpdateGroupVisible(this);
		updateGroupVisible.setAccountDisplay(result);
		Dialog dialog = new HtcAlertDialog.Builder(mContext)
			.setView(dlgView)
			.setInverseBackgroundForced(true)
			.setCustomTitle(getCustomerTitle(result))
			.setPositiveButton(R.string.va_ok, updateGroupVisible)
			.setNegativeButton(R.string.va_cancel, null)
			.show();
		mGroupDialog = dialog;
		// The dismiss listener is attached after show(). Every later way of closing the dialog
		// still reaches onDismiss.
		dialog.setOnDismissListener(updateGroupVisible);
		return dialog;
	}
	
	public int getCount() {
		return mAccountList.size();
	}

	public Object getItem(int index) {
		// An empty list gives null. Any other index outside the list throws from ArrayList.get.
		return mAccountList.size()==0 ? null : mAccountList.get(index);
	}

	public long getItemId(int index) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only the first call does work, because setFullSpaceString returns at once once the
			// string is non-empty.
			setFullSpaceString(R.style.darklist_primary_m_bold);
			convertView = newView(position, parent);
		}
		
		bindView(position, convertView, parent);
		return convertView;
	}
	
	/**
	 * Builds a reusable row: a two-line text with checkbox, a count stamp and a more button, all
	 * hidden in the tag for bindView. The count stamp and more button start GONE. bindView does
	 * not change their visibility.
	 */
	public View newView(int position, ViewGroup parent) {
		HtcListItemBuilder view = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.CHECKBOX_2TEXT, true, 4);
		HtcListItem2LineText TextLine = view.get2LineText();
		HtcListItem2LineStampWithStyle CountLine = new HtcListItem2LineStampWithStyle(mContext);
		HtcCheckBox checkBox = view.getCheckBox();
		// The row's views come from HtcListItemBuilder with the checkbox and two-text type. Its
		// meaning of the value 4 is not shown here.
		view.setVerticalDividerEnabled(true);
		HtcImageButton moreButton = new HtcImageButton(mContext);
		moreButton.setImageResource(ResourcesUtils.DefaultIcon.getMoreIconLight());
		RelativeLayout.LayoutParams moreButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		moreButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		moreButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		moreButton.setLayoutParams(moreButtonParams);
		moreButton.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_group_detail));
		
		ViewTag tag = new ViewTag();
		view.setBackgroundDrawable(null);
		TextLine.setPrimaryTextStyle(R.style.darklist_primary_m);
		TextLine.setSecondaryTextStyle(R.style.darklist_secondary_m);
		CountLine.setPrimaryTextStyle(R.style.notification_info_m);
		if(mContext != null && Activity.class.isInstance(mContext)) {
			int colorNumber = ResourcesUtils.getThemeColor((Activity) mContext
					, ResourcesUtils.peopleThemeInfo.getLightCategoryColorThemeColor());
			CountLine.setCountColor(colorNumber);
		}
		CountLine.setSecondaryTextStyle(R.style.darklist_secondary_m);
		view.setClickedPopInfo(true);
		moreButton.setOnClickListener(this);
		// A focusable child inside a list row would keep the row itself from receiving item
		// clicks, so the button stays unfocusable.
		moreButton.setFocusable(false);
		view.addView(CountLine);
		CountLine.setVisibility(View.GONE);
		view.addView(moreButton);
		moreButton.setVisibility(View.GONE);
		// Called right after addView, so the button already has a parent. The touch area grows 120
		// pixels to the right once the parent has run its posted task.
		enlargeTouchRightArea(moreButton, 120);
		// The checkbox ignores taps. A row tap reaches setCheckBoxAction, which flips it and
		// updates the map together.
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		
		TextLine.enableMarquee(true);
		TextLine.getPrimaryTextView().setMarqueeRepeatLimit(0);
		tag.checkBox = checkBox;
		tag.textLine = TextLine;
		tag.countLine = CountLine;
		view.setTag(tag);
		return view;
	}
	
	/**
	 * Fills a row from mAccountList. Positions beyond the list leave the row unchanged. The
	 * checkbox shows getAccountShow for the row, not storedValue. The primary line is the account
	 * type label, padded with the screen-wide spaces when it is not right-to-left. The secondary
	 * line is the account name, swapped for a label for some types.
	 */
	public void bindView(int position, View convertView, ViewGroup parent) {
		ViewTag tag = (ViewTag)convertView.getTag();
		if(position < mAccountList.size()) {
			
			AccountDisplayDeltaData accountDisplayDeltaData = mAccountList.get(position);
			AccountWithDataSet accountDisplay = accountDisplayDeltaData.accountWithDataSet;
			AccountType accountType = mAccountTypes.getAccountTypeForAccount(accountDisplay);
			tag.clickIndex = position;
			HtcListItem2LineText textLine = tag.textLine;
			HtcCheckBox checkBox = tag.checkBox;
			HtcListItem2LineStamp countLine = tag.countLine;
			String accountTypeString = AccountDisplayDeltaData.getHashKeyString(accountDisplayDeltaData);
			String accountTypeName = "";
			if(accountType!=null) {
				try {
					accountTypeName = accountType.getDisplayLabel(mContext).toString();
				} catch (Exception e) {
					Log.w(TAG, "Resource not found "+e);
				}
			}
			
			// The count stays "" until a QUERY_ACCOUNT_NUMBER task fills it. Then it shows as
			// "(12)" for a count of 12.
			if(!TextUtils.isEmpty(accountDisplayDeltaData.count))
				countLine.setPrimaryText("("+accountDisplayDeltaData.count+")");
			
			checkBox.setChecked(getAccountShow(accountDisplayDeltaData));
			String secondaryString = "";
			// A row with no account throws here and leaves the name empty.
			try {
				secondaryString = accountDisplay.name;
			} catch(Exception e) {
				secondaryString = "";
			}
			
			try {
				// Any exception from measuring direction or setting text is only logged when
				// debugging. It leaves the primary line as it was.
				if(!TextUtils.isEmpty(accountTypeName)) {
					BidiFormatter bidFormatter = BidiFormatter.getInstance();
					boolean isRtl = false;
					if(bidFormatter!=null) {
						isRtl = bidFormatter.isRtl(accountTypeName);
					}
					if(!isRtl) {
						textLine.setPrimaryText(fillFullSpace(accountTypeName));
					} else {
						textLine.setPrimaryText(accountTypeName);
					}
				}
			} catch (Exception e) {
				if(DEBUG) 
					Log.w(TAG, "set Primary Text", e);
			}
			
			// One fixed type always shows a resource string chosen by the provisioning check. A
			// SIM-type account shows its type label instead of the account name, or empty text
			// when the label fails.
			if("com.htc.android.pcsc".equals(accountDisplay.type)) {
				if(FeatureUtil.isVzWCloudProvisioned()){
					secondaryString = mContext.getResources().getString(R.string.VzW_cloud_contacts);
				}else{
					secondaryString = mContext.getResources().getString(R.string.contact_account_name_pc);
				}
			} else if(accountType!=null && SIMAccount.isSIMContactAccountType(accountDisplay.type)) {
				try {
					secondaryString = accountType.getDisplayLabel(mContext).toString();
				} catch (Exception e) {
					secondaryString = "";
					Log.w(TAG, "Resource not found "+e);
				}
			}
			
			// A name made only of whitespace clears the secondary text of both lines, rather than
			// showing blanks.
			if(TextUtils.isEmpty(secondaryString.trim())) {
				textLine.setSecondaryText(null);
				countLine.setSecondaryText(null);
			} else {
				textLine.setSecondaryText(secondaryString);
			}
		}
	}
	
	/**
	 * Handles a tap on a whole row. It flips the checkbox, writes the new value to the map, sets
	 * storedValue to the opposite, and drops pending group operations. Example: a row shown off
	 * with storedValue true is tapped on, so the map is true and storedValue false. buildDiff then
	 * sees the mismatch and emits GROUP_VISIBLE=1 for every group of the account.
	 */
	public void setCheckBoxAction(View v) {
		if(v != null && HtcListItemBuilder.class.isInstance(v) && 
				ViewTag.class.isInstance(v.getTag())){
			ViewTag tag = (ViewTag) v.getTag();
			HtcCheckBox checkBox = tag.checkBox;
			if(checkBox != null) {
				int position = tag.clickIndex;
				if(position < mAccountList.size()) {
					AccountDisplayDeltaData accountDisplayDeltaData = mAccountList.get(position);

					String setShowKey = AccountDisplayDeltaData.getHashKeyString(accountDisplayDeltaData);
					if(DEBUG && accountDisplayDeltaData.accountWithDataSet != null) {
						Log.v("updateSettings", "Account visible click event key:"+accountDisplayDeltaData.accountWithDataSet.type
								+ "; value:"+ (!checkBox.isChecked()));
					}
					
					checkBox.setChecked(!checkBox.isChecked());
					setAccountShow(setShowKey, checkBox.isChecked());
					accountDisplayDeltaData.storedValue = checkBox.isChecked() ? false:true;
					// An account-wide toggle replaces any per-group choices from an earlier
					// dialog. Their saved group map is cleared too, so the next dialog starts from
					// the new state.
					accountDisplayDeltaData.clearGroupOperations();
				}
			}
		}
	}
	
	public void setData(ArrayList<AccountWithDataSet> accoutList) {
		setData(accoutList, true);
	}
	
	private void setData(ArrayList<AccountWithDataSet> accoutList, boolean shouldNotify) {
		// The rows are rebuilt from scratch, and any pending group operations on the old rows are
		// discarded.
		mAccountList.clear();
		
		if (accoutList != null) {
			final Iterator<AccountWithDataSet> i = accoutList.iterator();
			w: while (i.hasNext()) {
				final AccountWithDataSet addAccount = i.next();
				// Accounts rejected by canProceeAccount never become rows, so they are never
				// shown, counted or written.
				if(!canProceeAccount(addAccount.type) )
					continue;
				final AccountDisplayDeltaData newAccountData = new AccountDisplayDeltaData();
				newAccountData.accountWithDataSet = addAccount;
				// Taken from the current map. A new row therefore starts with nothing to save.
				newAccountData.storedValue = getAccountShow(addAccount);
				mAccountList.add(newAccountData);
			}
		}
		if(shouldNotify)
			notifyDataSetChanged();
	}
	
	/**
	 * Static filter shared by setData and getSelectedSourceString. One fixed account type is
	 * always rejected. A second is rejected unless RCSeUtils reports convergent messaging mode.
	 */
	public static boolean canProceeAccount(String accountType) {
		if("com.htc.socialnetwork.flickr".equals(accountType)  
				|| ("com.htc.rcs".equals(accountType) && !RCSeUtils.isMessageInConvergentMode()))
			return false;
		else
			return true;
	}
	
	
	/**
	 * The key comes from getHashKeyString, so a null account is stored under "". Returns the value
	 * that was set.
	 */
	public boolean setAccountShow(AccountWithDataSet setAccountWithData, boolean setBoolean) {
		String showKey = AccountDisplayDeltaData.getHashKeyString(setAccountWithData);
        accountShowMap.put(showKey, setBoolean);
		return setBoolean;
	}
	
	public boolean setAccountShow(String key, boolean setBoolean) {
		accountShowMap.put(key, setBoolean);
		return setBoolean;
	}
	
	public boolean hasSetVisibleAccountSet(String key) {
		return accountShowMap.containsKey(key);
	}
	
	/**
	 * A null key or a key never set both give false. No SIM default applies on this path.
	 */
	public boolean getAccountShow(String showKey) {
		boolean result = false;
		if(showKey == null) {
			result = false;
		} else if(hasSetVisibleAccountSet(showKey)) {
			result = accountShowMap.get(showKey);
		}
		
		return result;
	}
	
	public boolean getAccountShow(AccountWithDataSet setAccountWithData) {
		return getAccountShow(setAccountWithData, accountShowMap);
	}
	
	/**
	 * Reads visibility from the given map, which may be the live map or a task's copy. A missing
	 * key gives true only for SIM contact account types. Any exception, such as a null account
	 * reaching its type, is logged and gives false.
	 */
	public boolean getAccountShow(AccountWithDataSet setAccountWithData, HashMap<String, Boolean> compareValues) {
		String showKey = AccountDisplayDeltaData.getHashKeyString(setAccountWithData);
		boolean result = false;
		try {
			if(compareValues.containsKey(showKey)) {
				result = compareValues.get(showKey);
			} else if(SIMAccount.isSIMContactAccountType(setAccountWithData.type)) {
				result = true;
			}
		} catch (Exception ex) {
			Log.v(TAG, "getAccountShow:"+ex);
		}
		
		return result;
	}
	
	public boolean getAccountShow(AccountDisplayDeltaData setAccountDiplayDeltaData) {
		boolean result =  false;
		
		if(setAccountDiplayDeltaData == null) {
			result = false;
		} else {
			result = getAccountShow(setAccountDiplayDeltaData.accountWithDataSet);
		}
		
		return result;
	}
	
	/**
	 * Does nothing when there are no rows. A finished query chains into a member-count query.
	 */
	public void startQueryVisible() {
		if(mAccountList.size()>0)
			new AccountQueryTask(this).execute(AccountQueryTask.QUERY_ACCOUNT_VISIBLE);
	}
	
	/**
	 * Posts the refresh message at once. It is not deduplicated, so two calls can run two refresh
	 * tasks.
	 */
	public void startRefleshVisible() {
		if(mHandler==null)
			mHandler = new UIHandler(this);
		if(mAccountList.size()>0 && mHandler!=null) {
			Log.v(TAG, "startRefleshVisible()");
			mHandler.sendEmptyMessage(MSG_REFRESH_ACCOUNT);
		}
	}
	
	public void startDelayRefleshVisible(int delayTime) {
		if(mHandler==null)
			mHandler = new UIHandler(this);
		if(mAccountList.size()>0 && mHandler!=null) {
			Log.v(TAG, "startRefleshDelayVisible()");
			// Dropping the pending message first means repeated calls collapse into one refresh,
			// run delayTime ms after the last call.
			mHandler.removeMessages(MSG_REFRESH_ACCOUNT);
			mHandler.sendEmptyMessageDelayed(MSG_REFRESH_ACCOUNT, delayTime);
		}
	}
	
	/**
	 * Leaves the string unchanged until setFullSpaceString has run.
	 */
	protected String fillFullSpace(String string) {
	    
		if(!TextUtils.isEmpty(mFullSizeSpaceString)) {
			string += mFullSizeSpaceString;
		} 

	    return string;
	}
	
	/**
	 * Appends one space at a time until the text, measured in the given style, is wider than the
	 * screen. Example: 1080 px wide with 10 px spaces, the loop adds a space while the width is at
	 * most 1080. It stops at 109 spaces, 1090 px. Each step measures through a new TextView. Later
	 * calls with another style reuse the first result.
	 */
	protected void setFullSpaceString(int style) {
	    if(TextUtils.isEmpty(mFullSizeSpaceString)) {
		    StringBuilder stringBuilder = new StringBuilder();
			int mMaxCharacterPix = mContext.getResources().getDisplayMetrics().widthPixels;

		    while(mMaxCharacterPix >= processStringWidthPix(stringBuilder.toString(), style)) {
		    	stringBuilder.append(" ");
		    }
		    mFullSizeSpaceString = stringBuilder.toString();
	    }
	}
	
	/**
	 * Measures with the Paint of a throwaway TextView after the text appearance is applied, so the
	 * size and typeface of style are counted.
	 */
	protected float processStringWidthPix(String string, int style) {
		TextView textView = new TextView(mContext);
		textView.setSingleLine(true);
	    textView.setMarqueeRepeatLimit(-1);
	    textView.setHorizontalFadingEdgeEnabled(true);
	    textView.setText(string);
		textView.setTextAppearance(mContext, style);
		Paint paint = textView.getPaint();
		
	    return paint.measureText(string);
	}
	
	/**
	 * Saves everything pending. If the group dialog is still open for a clicked row, its choices
	 * are first folded into that row, so they join the batch. Returns true when at least one
	 * operation was queued. The background task adds the Settings rows and applies them, and
	 * onPostExecute then resyncs storedValue.
	 */
	public boolean saveChangeValue() {
		boolean hasOperations = false;
		if(isDialogShow() && clickFilterIndex >=0) {
			HtcListView listView = (HtcListView) mGroupDialog.findViewById(R.id.select_dialog_listview);
			if(listView!=null && listView.getAdapter()!=null) {
				if(GroupDisplayAdapter.class.isInstance(listView.getAdapter())) {
					GroupDisplayAdapter groupDisplayAdapter = (GroupDisplayAdapter)listView.getAdapter();
					if(groupDisplayAdapter.getAccountDisplay()!=null) {
						updateGroupVisibletoAccount(groupDisplayAdapter.getAccountDisplay());
					}
				}
			}
		}
        // No filter row is passed, so every changed account goes in.
        final ArrayList<ContentProviderOperation> operations = buildDiff(null);
        if (operations.size() > 0) {
        	// The null third parameter means startUpdateVisible excludes no row when adding
        	// Settings operations.
        	new AccountQueryTask(this).execute(AccountQueryTask.UPDATE_ACCOUNT_VIEW
        			, operations, null);
        	hasOperations = true;
        }
        return hasOperations;
	}
	
	public void onClick(View v) {
		Log.v(TAG, "Click account Item Process last Dialog:"+mProcessShowDialog);
		// This flag blocks repeated taps from opening several dialogs. It is cleared by the
		// dialog's OK, cancel or dismiss, or when the group query brings no dialog.
		if(!mProcessShowDialog) {
			// Only a button whose direct parent is a row built by newView counts. Other clicks
			// fall through and leave the guard unset.
			if(HtcImageButton.class.isInstance(v) && HtcListItemBuilder.class.isInstance(v.getParent())) {
				HtcListItemBuilder itemView = (HtcListItemBuilder)v.getParent();
				if(itemView.getTag()!=null && ViewTag.class.isInstance(itemView.getTag())) {
					ViewTag tag = (ViewTag)itemView.getTag();
					if(tag.clickIndex >=0) {
						mProcessShowDialog = true;
						// Recorded before the query so updateGroupVisibletoAccount knows which row
						// to update once the dialog closes.
						clickFilterIndex = tag.clickIndex;
						AccountDisplayDeltaData accountDisplayDeltaData = mAccountList.get(tag.clickIndex);
						mMarkCheckBox = tag.checkBox;
						// The row is passed to the background task, which builds the dialog
						// contents from it. onPostExecute then shows the dialog, or clears the
						// guard when there is no result.
						new AccountQueryTask(this).execute(AccountQueryTask.QUERY_ACCOUNT_GROUPS, accountDisplayDeltaData);
						for(AccountSetAction action : mAccountSetActionList) {
							action.onItemClick(tag.clickIndex);
						}
					}
				}
			}
		}
	}
	
	public void startGetMemberCount() {
		new AccountQueryTask(this).execute(AccountQueryTask.QUERY_ACCOUNT_NUMBER);
	}
	 
	private boolean isDialogShow() {
		return (mGroupDialog != null) ? mGroupDialog.isShowing() : false;
	}
	
	/**
	 * Describes which sources are visible, using the AccountTypeManager account list rather than
	 * the rows. It stops at the second visible, accepted account and returns the "multiple
	 * sources" string. Exactly one gives its type label, or "" if the label fails. None, or no
	 * manager or list, gives "".
	 */
	public String getSelectedSourceString() {
		boolean hasMultipleSource = false;
		AccountDisplayDeltaData accountDisplayDeltaData = null;
		AccountTypeManager accountDiplayTypeList = AccountTypeManager.getInstance(mContext);
       
        if(accountDiplayTypeList == null) {
        	return "";
        }
        String defaultString = null;
        ArrayList<AccountWithDataSet> accountShowList = accountDiplayTypeList.getAccountsList(false);
        if(accountShowList != null) {
	        for(AccountWithDataSet account : accountShowList) {
	        	// getAccountShow is checked first. A SIM account with no map entry therefore
	        	// counts as visible.
	        	if(true != getAccountShow(account) || account == null
	        			|| !canProceeAccount(account.type)) {
	        		continue;
	        	}
        		if(accountDisplayDeltaData != null) {
        			hasMultipleSource = true;
        			break;
        		}
        		accountDisplayDeltaData = new AccountDisplayDeltaData();
				accountDisplayDeltaData.accountWithDataSet = account;
				accountDisplayDeltaData.storedValue = getAccountShow(account);
	        }
        } else {
        	return "";
        }
        
        if(hasMultipleSource) {
        	defaultString = mContext.getString(R.string.multiple_sources);
        } else if(accountDisplayDeltaData!=null) {
        	AccountType accountType = mAccountTypes.getAccountTypeForAccount(accountDisplayDeltaData.accountWithDataSet);
        	
        	try {
        		defaultString = accountType.getDisplayLabel(mContext).toString();
			} catch (Exception e) {
				defaultString = "";
				Log.w(TAG, "Resource not found:"+e);
			}
        
        } else {
        	defaultString = "";
        }

		return defaultString;
	}
	
	/**
	 * Widens a view's touch area to the right by gap pixels. It installs a TouchDelegate on the
	 * parent. Nothing happens if the view has no parent yet.
	 */
	private void enlargeTouchRightArea(final View delegate, final int gap)
    {
        ViewParent viewParent = delegate.getParent();
        if (viewParent == null) return;
        final View parent = (View) viewParent;
        // Posting defers the hit-rect read until the parent has laid out, when the rectangle has
        // real bounds.
        parent.post(new Runnable() {

            public void run() 
            {
                // enlarge delegate hit rect
                try
                {
	                final Rect hitRectOfDelegate = new Rect();
	                delegate.getHitRect(hitRectOfDelegate);
	                hitRectOfDelegate.right += gap;
	                TouchDelegate touchDelegate = new TouchDelegate(hitRectOfDelegate, delegate);
	                // A parent holds a single TouchDelegate, so this replaces any delegate set
	                // earlier on the same parent.
	                parent.setTouchDelegate(touchDelegate);
                }
                catch(Exception e)
                {
                    Log.w(TAG,"enlargeTouchRightArea:" + e);
                }
            }
        });
    }
	
	/**
	 * Expects {type, name, dataSet} and finds the first row with equal type, name and data set. It
	 * then records the value the way a checkbox tap does. Example: {"t", "n", null} matches only a
	 * row with a null data set. An empty string "" does not match a null data set. Arrays shorter
	 * than three only log.
	 */
	public void setAccountVisibleForTest(String[] accoutInfo, boolean setValue) {
		AccountDisplayDeltaData accountDisplayDeltaData = null;
		if(accoutInfo!=null && accoutInfo.length >=3) {
			String type = accoutInfo[0];
			String name = accoutInfo[1];
			String dataSet = accoutInfo[2];
			if (DEBUG) {
				String accountInfoString = type;
				accountInfoString += ","+dataSet;
				Log.v(TAG, "Set from test Tool:{"+accountInfoString+"} :"+setValue);
			}
			w: for (AccountDisplayDeltaData getAccountInfo : mAccountList) {
	            // The first two conditions skip rows whose data set differs in either direction,
	            // so null matches only null.
	            if (getAccountInfo == null || getAccountInfo.accountWithDataSet == null 
	            		|| (getAccountInfo.accountWithDataSet.dataSet!=null && !getAccountInfo.accountWithDataSet.dataSet.equals(dataSet))
	            		|| (dataSet!=null && !dataSet.equals(getAccountInfo.accountWithDataSet.dataSet))
	            		)
	            	continue w;
				boolean isMatch = false;
				// An empty type or name never matches, even against a row with empty values.
				if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(name
						) && type.equals(getAccountInfo.accountWithDataSet.type)
						&& name.equals(getAccountInfo.accountWithDataSet.name) ) {
					isMatch = true;
				}
					
				if(isMatch) {
					accountDisplayDeltaData = getAccountInfo;
					break w;
				}
	        }
			if(accountDisplayDeltaData != null) {
				String setShowKey = AccountDisplayDeltaData.getHashKeyString(accountDisplayDeltaData);
				setAccountShow(setShowKey, setValue);
				// The opposite of setValue forces a mismatch with the map, so buildDiff emits an
				// update for this account on the next save.
				accountDisplayDeltaData.storedValue = setValue ? false:true;
				accountDisplayDeltaData.clearGroupOperations();
			}
		} else {
			Log.v(TAG, "Set from test Tool with less information");
		}
	}
	
	/**
	 * Returns matching rows as flat triples of type, name and data set. A null filter matches
	 * every row. Example: two matching rows give a six-element array, and the data set entries may
	 * be null.
	 */
	public String [] getAccountsForVisibility(Boolean setValue) {
		ArrayList <String> returnArray = new ArrayList <String> ();
		w: for (AccountDisplayDeltaData getAccountInfo : mAccountList) {
            if (getAccountInfo == null || getAccountInfo.accountWithDataSet == null)
            	continue w;
            
            boolean getVisible = getAccountShow(getAccountInfo);
            
            boolean isMatch = false;
            
            if(setValue == null || getVisible == setValue.booleanValue()) {
            	isMatch = true;
            }
			
			if(isMatch) {
				if (DEBUG) {
					String accountInfoString = getAccountInfo.accountWithDataSet.type;
					accountInfoString += ","+getAccountInfo.accountWithDataSet.dataSet;
					Log.v(TAG, "get from test Tool:{"+accountInfoString+"} :"+setValue);
				}
				
				returnArray.add(getAccountInfo.accountWithDataSet.type);
				returnArray.add(getAccountInfo.accountWithDataSet.name);
				returnArray.add(getAccountInfo.accountWithDataSet.dataSet);
			}
        }
		return returnArray.toArray(new String[0]);
	}
	
	public boolean isProcessUpdating() {
		return mIsUpdating;
	}
	
	/**
	 * Row model for one account. storedValue is the state as last saved or loaded and is compared
	 * against accountShowMap to detect edits. count is display text. The group operation list and
	 * group-id map hold the choices from the last dialog. Equality and hashing both use the
	 * name:type:dataSet key.
	 */
	public static class AccountDisplayDeltaData {
		public AccountWithDataSet accountWithDataSet;
		public String count = "";
		public boolean storedValue = false;
		/**
		 * Group operations from the dialog. buildDiff adds them only when the account-wide value
		 * is unchanged.
		 */
		private ArrayList<ContentProviderOperation> mGroupOperations = new ArrayList<ContentProviderOperation>();
		/**
		 * Group id to visibility, from the dialog. setGroupData uses it to show the same choices
		 * when the dialog is reopened.
		 */
		private HashMap<Long, Boolean> mPreGroupVisible = new HashMap<Long, Boolean>();
		/**
		 * Set to the account's ungrouped-visible value by a visibility query and reset to true
		 * after a batch. setUnGroupProviderOperation updates an existing Settings row only while
		 * this is true.
		 */
		private boolean hasDefaultUngroup = true;
		
		public boolean isUngroupSetting() {
			return hasDefaultUngroup;
		}
		public void setUngreoupSetting(boolean settingValue) {
			hasDefaultUngroup = settingValue;
		}
		
		public static String getHashKeyString(AccountDisplayDeltaData transObject) {
			return (transObject == null) ? "" : getHashKeyString(transObject.accountWithDataSet);
		}
		
		public static String getHashKeyString(AccountWithDataSet transObject) {
			return (transObject == null) ? "" :getHashKeyString(transObject.name, transObject.type, transObject.dataSet);
		}
		
		/**
		 * Null or empty parts become "", joined by ':'. Example: ("a@b", "x", null) gives
		 * "a@b:x:". A null object gives "" rather than "::", and a null data set keys the same as
		 * an empty one.
		 */
		public static String getHashKeyString(String name, String type, String dataSet) {
			return (TextUtils.isEmpty(name) ? "" : name) + ":"
					+ (TextUtils.isEmpty(type) ? "" : type) + ":"
					+ (TextUtils.isEmpty(dataSet) ? "" : dataSet);
		}
		
		public String getThisKeyString(){
			return getHashKeyString(AccountDisplayDeltaData.this);
		}
		
		@Override
		public boolean equals(Object o) {
			boolean equals = false;
			if (null == o || !AccountDisplayDeltaData.class.isInstance(o))
				return equals;
			
			final AccountDisplayDeltaData compareObject = (AccountDisplayDeltaData) o;
			final String compareString = getHashKeyString(compareObject);
			final String conpareThisString = getHashKeyString(AccountDisplayDeltaData.this);
			equals = compareString.equals(conpareThisString);
			
			return equals;
		}


		@Override
		public int hashCode() {
			// Uses the same key as equals, so two rows for the same account are equal and hash
			// alike.
			return getHashKeyString(this).hashCode();
		}
		
		public boolean hasGroupOperations() {
			return mGroupOperations.size() > 0;
		}
		
		public ArrayList<ContentProviderOperation> getGroupProviderOperation() {
			// Returns the live list. buildDiff copies its entries with addAll.
			return mGroupOperations;
		}
		
		public HashMap<Long, Boolean> getGroupVisibleMap() {
			return mPreGroupVisible;
		}
		
		public ArrayList<ContentProviderOperation> setGroupProviderOperation(ArrayList<ContentProviderOperation> greoupOperations
				, HashMap<Long, Boolean> tempHash) {
			// Copies into the row's own collections, replacing earlier choices, so later changes
			// by the caller to its own list or map do not reach the row.
			mGroupOperations.clear();
			mGroupOperations.addAll(greoupOperations);
			mPreGroupVisible.clear();
			mPreGroupVisible.putAll(tempHash);
			return mGroupOperations;
		}
		
		public void clearGroupOperations() {
			mGroupOperations.clear();
			mPreGroupVisible.clear();
		}
	}
	
	/**
	 * clickIndex stays -1 until bindView assigns a position. onClick ignores a negative index.
	 */
	public static class ViewTag {
		public HtcCheckBox checkBox;
		public int clickIndex = -1;
		public HtcListItem2LineText textLine;
		public HtcListItem2LineStamp countLine;
	}
	
	private static class UIHandler extends Handler {
		/**
		 * The weak reference means a queued message does not keep the adapter reachable. A
		 * collected adapter just drops the message.
		 */
		WeakReference<AccountDisplayAdapter> mTarget;

		public UIHandler(AccountDisplayAdapter target) {
			mTarget = new WeakReference<AccountDisplayAdapter>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mTarget != null) {
				AccountDisplayAdapter target = mTarget.get();
				if (target != null) {
					switch (msg.what) {
					case MSG_REFRESH_ACCOUNT:
						Log.v(TAG, "MSG_REFRESH_ACCOUNT");
						new AccountQueryTask(target).execute(AccountQueryTask.REFLESH_ACCOUNT_VISIBLE);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Dialog callbacks holding a weak reference to the adapter. The button and cancel paths fold
	 * group changes through updateGroupInfo. The dismiss path only clears the guard that stops
	 * repeated dialogs.
	 */
	private static class UpdateGroupVisible implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
		private AccountDisplay mAccountDisplay = null;
		WeakReference<AccountDisplayAdapter> mTarget;
		
		public UpdateGroupVisible(AccountDisplayAdapter target) {
			mTarget = new WeakReference<AccountDisplayAdapter>(target);
		}

		public void setAccountDisplay(AccountDisplay accountDisplay) {
			mAccountDisplay = accountDisplay;
		}

		public void onCancel(DialogInterface dialog) {
			updateGroupInfo();
		}

		public void onClick(DialogInterface dialog, int which) {
			updateGroupInfo();
		}
		
		private void updateGroupInfo() {
			AccountDisplayAdapter target = mTarget.get();
			if(target!=null) {
				// Cleared first, so the more button works again even when there is no account
				// display to fold.
				target.mProcessShowDialog = false;
				if(mAccountDisplay!=null) {
					if(DEBUG && mAccountDisplay.mTypeAndDataSet!=null)
						Log.v("updateSettings", "Account visible click event from group key:"+mAccountDisplay.mTypeAndDataSet.accountType
								+ "; value:"+ mAccountDisplay.isChildVisible());
					target.updateGroupVisibletoAccount(mAccountDisplay);
				}
			}
		}

		public void onDismiss(DialogInterface dialog) {
			AccountDisplayAdapter target = mTarget.get();
			if(target!=null) {
				// Runs for every way of closing, including after a button click, so the guard
				// never stays set while no dialog is showing.
				target.mProcessShowDialog = false;
			}
		}
	}
	
/**
 * Callbacks a host registers to follow the adapter. onItemClick fires when a more button is
 * tapped. afterReflashVisible reports whether a refresh changed the map. afterDialogCreate passes
 * the group dialog. finishVisibleQuery and onUpdateViewComplete follow the visibility query and
 * the batch save.
 */
public interface AccountSetAction {
	public void onItemClick(int position);
	public void afterReflashVisible(boolean isChange);
	public void afterDialogCreate(Dialog dialog);
	public void finishVisibleQuery();
	public void onUpdateViewComplete();
}
	
	/**
	 * One background task per command, named by the first parameter. WeakAsyncTask hands each hook
	 * the adapter or null. mQueryType is set in doInBackground and read in onPostExecute to pick
	 * how results are applied. Each instance is executed once, as AsyncTask requires, so the
	 * fields below start fresh each time.
	 */
	private static class AccountQueryTask extends WeakAsyncTask<Object, Void, AccountDisplay, AccountDisplayAdapter> {
		private static final String TAG = "AccountQueryTask";
		public static final String QUERY_ACCOUNT_VISIBLE = "query_account_visible";
		public static final String UPDATE_ACCOUNT_VIEW = "update_account_view";
		public static final String QUERY_ACCOUNT_NUMBER = "query_account_number";
		public static final String QUERY_ACCOUNT_GROUPS = "query_account_groups";
		public static final String REFLESH_ACCOUNT_VISIBLE = "reflesh_account_visible";
		/**
		 * A new list holding the adapter's row objects. Background code updates storedValue and
		 * the ungroup flag on those same objects.
		 */
		private ArrayList<AccountDisplayDeltaData> mProcessAccountList = new ArrayList<AccountDisplayDeltaData>();
		private HashMap<String, Boolean> mAccountShowMap = new HashMap<String, Boolean>();
		/**
		 * Filled only by a refresh. It maps keys to merged group-or-ungrouped visibility.
		 */
		private HashMap<String, Boolean> mReflashAccoutVisible;
		private HashMap<String, Integer> mAccountCountMap = new HashMap<String, Integer>();
		/**
		 * SIM visibility found in Settings for SIM keys the adapter had not set yet. It is applied
		 * after a visibility query.
		 */
		private HashMap<String, Boolean> mSimTypeCachVisible = new HashMap<String, Boolean>();
		private String mQueryType = "";
		/**
		 * SQLite typeof filter. It skips Settings rows whose account name, type or data set is
		 * stored as a numeric type. checkAndAddNumberName then looks those accounts up one at a
		 * time.
		 */
		private final static String SETTINGS_IS_NOT_NUMBER_SELECTION = ""
				+ " typeof(account_name)"
				+" not in ('real','number','integer') "
				+ " AND typeof(account_type)"
				+" not in ('real','number','integer') "
				+ " AND typeof(data_set)"
				+" not in ('real','number','integer')";
		/**
		 * A key with empty name and data set. All SIM rows sum their counts under it when the
		 * extra-dial-number feature is on.
		 */
		private static String SDNFDN_SIM_COUNT_KEY = AccountDisplayDeltaData.getHashKeyString(null 
				,"com.htc.contacts.sim", null);
		
		public AccountQueryTask(AccountDisplayAdapter target) {
			super(target);
		}

		@Override
		protected void onPreExecute(AccountDisplayAdapter target) {
			
			if(target!=null) {
				mProcessAccountList.clear();
				// A new list with the same row objects, so later adds or removals on the adapter's
				// list do not disturb the loop.
				for (final AccountDisplayDeltaData addedAccount : target.mAccountList) {
					mProcessAccountList.add(addedAccount);
		        }
				mAccountShowMap.clear();
				// Background decisions read this copy, so taps made while the task runs do not
				// change them.
				for (final String accointKey : target.accountShowMap.keySet()) {
					mAccountShowMap.put(accointKey, target.accountShowMap.get(accointKey));
		        }
				mAccountCountMap.clear();
				if(mReflashAccoutVisible!=null)
					mReflashAccoutVisible.clear();
				target.mIsUpdating = true;
			}
		}

		private void checkAndAddNumberName(ContentResolver resolver, HashMap<String, Boolean> unGroupVisibleList) {
			if(resolver!=null && unGroupVisibleList!=null) {
				for(AccountDisplayDeltaData acccountList : mProcessAccountList){
					if(acccountList!=null && acccountList.accountWithDataSet!=null) {
						String mapKey = AccountDisplayDeltaData.getHashKeyString(acccountList.accountWithDataSet.name
								, acccountList.accountWithDataSet.type, acccountList.accountWithDataSet.dataSet);
						// Accounts already found by the bulk Settings query are skipped. Only
						// those it missed, such as rows the numeric-type filter removed, cost one
						// query each.
						if(!unGroupVisibleList.containsKey(mapKey)){
							Uri.Builder builder = Settings.CONTENT_URI.buildUpon();
							builder = builder.appendQueryParameter(Settings.ACCOUNT_NAME, acccountList.accountWithDataSet.name);
							builder = builder.appendQueryParameter(Settings.ACCOUNT_TYPE, acccountList.accountWithDataSet.type);
							if( acccountList.accountWithDataSet.dataSet != null ){
								builder = builder.appendQueryParameter(Settings.DATA_SET,
										acccountList.accountWithDataSet.dataSet);
							}
							Uri settingUri = builder.build();
							// The account is picked through the URI's query parameters. Column 1
							// is UNGROUPED_VISIBLE, and the key maps to true only when it equals
							// 1.
							Cursor cursor = resolver.query(settingUri, new String[]{ContactsContract.Settings.SHOULD_SYNC
									, ContactsContract.Settings.UNGROUPED_VISIBLE}
				                                , null, null, null);
							if(cursor!=null) {
								try {
									if (cursor.moveToFirst()) {
										unGroupVisibleList.put(mapKey, cursor.getInt(1)==1);
									}
								} finally {
									if (cursor != null) {
					                    cursor.close();
					                }
								}
							}
						}
					}
				}
			}
		}

		protected AccountDisplay doInBackground(AccountDisplayAdapter target, Object... params) {
			AccountDisplay result = null;
			if(target == null) {
				return result;
			}
			// Without the contacts permission the task does nothing, and onPostExecute runs with a
			// null result; a group query still reaches it, so the group buttons work again.
			boolean hasPermission = PermissionsUtils.hasPermissions(target.mContext
        			, PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_CONTACTS);
        	// mQueryType is only set here for group queries. Every other command keeps "" and does
        	// nothing in onPostExecute.
        	if(!hasPermission) {
        		if(DEBUG) Log.d(TAG, "doInBackground of AccountQueryTask no permission CONTACTS");
        		if(QUERY_ACCOUNT_GROUPS.equals(params[0])) mQueryType = QUERY_ACCOUNT_GROUPS;
        		return result;
        	}
			
			if(DEBUG) Log.v(TAG, "BackGround call Messages :"+params[0]);
			mQueryType = (String)params[0];
			if(QUERY_ACCOUNT_VISIBLE.equals(params[0])) {
				queryAllAccountVisible(target);
			} else if(UPDATE_ACCOUNT_VIEW.equals((String)params[0])) {
				AccountDisplayDeltaData accountDisplayDeltaData = null;
		        ArrayList<ContentProviderOperation> diff = new ArrayList<ContentProviderOperation>();
		        // The operations built on the UI thread from buildDiff arrive here.
		        // startUpdateVisible appends Settings operations to this copy.
		        if(params.length >1 && params[1] != null && ArrayList.class.isInstance(params[1])) {
		        	try {
		        		diff.addAll((ArrayList<ContentProviderOperation>)params[1]);
					} catch (Exception e) {
						Log.w(TAG, "get pre operation error"+e);
					}
		        }

		        // An optional row to leave out of the Settings pass. saveChangeValue passes null.
		        if(params.length >2 && params[2] != null 
		        		&& AccountDisplayDeltaData.class.isInstance(params[2])) {
		        	accountDisplayDeltaData = (AccountDisplayDeltaData)params[2];
		        }
		        startUpdateVisible(target, diff, accountDisplayDeltaData);
			} else if(QUERY_ACCOUNT_NUMBER.equals((String)params[0])) {
				// Rows read by position: 0 type, 1 name, 2 data set, 3 count, as
				// processAccountDataSetCount expects.
				final Uri summaryUri = Uri.parse("content://com.android.contacts/rawcontact/counts");
		        final Cursor cursor = target.mResolver.query(summaryUri, null, null, null, null);
		        if (cursor != null) {
		        	processAccountDataSetCount(target, cursor);
		        	try {
			        	cursor.close();
		        	} catch (Exception e){
			        	Log.v(TAG, "QUERY_ACCOUNT_NUMBER:cursor close");
			        }
		        }
			} else if(QUERY_ACCOUNT_GROUPS.equals((String)params[0])) {
				// The group query returns early with a non-null AccountDisplay. A missing or wrong
				// row parameter leaves the result null, and onPostExecute clears the dialog guard.
				if(params.length >1 && params[1] != null 
		        		&& AccountDisplayDeltaData.class.isInstance(params[1])) {
					result = setGroupData(target, (AccountDisplayDeltaData)params[1]);
					return result;
				}
			} else if(REFLESH_ACCOUNT_VISIBLE.equals((String)params[0])) {
				// The refresh merges group visibility with ungrouped visibility. An account counts
				// as visible if either is true. Example: group false and ungrouped true give true.
				// A key found only in Settings takes its ungrouped value.
				mReflashAccoutVisible = createVisibleMapFromCursror(target);
				Log.v(TAG, "Start reflesh from set");
				HashMap<String, Boolean> unGroupVisibleList = getDefaultUnGroupVisible(target, Settings.CONTENT_URI);
				// Adds ungrouped values for rows the bulk Settings query left out.
				checkAndAddNumberName(target.mResolver, unGroupVisibleList);
				
				if(unGroupVisibleList != null) {
					for (final String groupVisibleKey : unGroupVisibleList.keySet()) {
						if(mReflashAccoutVisible.containsKey(groupVisibleKey)) {
							boolean mergedVisible = unGroupVisibleList.get(groupVisibleKey) 
									|| mReflashAccoutVisible.get(groupVisibleKey);
							mReflashAccoutVisible.put(groupVisibleKey, mergedVisible);
						} else {
							mReflashAccoutVisible.put(groupVisibleKey, unGroupVisibleList.get(groupVisibleKey));
						}
			        }
				}
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(AccountDisplayAdapter target, AccountDisplay result) {
			if(target==null)
				return;
			target.mIsUpdating = false;
			if(QUERY_ACCOUNT_VISIBLE.equals(mQueryType)) {
				target.mAccountList.clear();
				// The adapter now holds the task's list. Its rows carry storedValue and ungroup
				// flags from queryAllAccountVisible.
				target.mAccountList = mProcessAccountList;
				for (AccountDisplayDeltaData accountdisplay : mProcessAccountList) {
					// Copies loaded values into the map so the map and storedValue agree, leaving
					// buildDiff nothing to write.
					target.setAccountShow(accountdisplay.getThisKeyString(), accountdisplay.storedValue);
				}
				// Runs after the row copy, so a cached SIM value wins over a row with the same
				// key.
				for (String key : mSimTypeCachVisible.keySet()) {
					target.setAccountShow(key, mSimTypeCachVisible.get(key));
				}
				for (AccountSetAction action : target.mAccountSetActionList) {
					action.finishVisibleQuery();
				}
				// Counts are fetched only after visibility has loaded. That task then refreshes
				// the list.
				target.startGetMemberCount();
			} else if(UPDATE_ACCOUNT_VIEW.equals(mQueryType)) {
				for (AccountDisplayDeltaData setAccountDisplay : target.mAccountList) {
					// After the batch the map is taken as saved. storedValue matches it, and the
					// group operations and flags reset so the next buildDiff starts empty.
					setAccountDisplay.storedValue = target.getAccountShow(setAccountDisplay);
					setAccountDisplay.setUngreoupSetting(true);
					setAccountDisplay.clearGroupOperations();
				}
				for (AccountSetAction action : target.mAccountSetActionList) {
					action.onUpdateViewComplete();
				}
			} else if(QUERY_ACCOUNT_NUMBER.equals(mQueryType)) {
				Log.v(TAG, "target.mAccountList: " + String.valueOf(target.mAccountList));
				// Each row shows "0" unless the count map has its key. With the SIM feature on,
				// every SIM row shows the one summed total.
				for (AccountDisplayDeltaData accoutDelta : target.mAccountList) {
					if(accoutDelta.accountWithDataSet == null)
						continue;
					AccountWithDataSet account = accoutDelta.accountWithDataSet;
					String countString = "0";
					// SIM accounts share one summed count when extra dial numbers are enabled
					if(Constants.isSIMExtraDialNumberEnabled && SIMAccount.isSIMContactAccountType(account.type)
							&& mAccountCountMap.containsKey(SDNFDN_SIM_COUNT_KEY)) {
						countString = Integer.toString(mAccountCountMap.get(SDNFDN_SIM_COUNT_KEY));
					} else {
						String keyMap = AccountDisplayDeltaData.getHashKeyString(account);
						if(mAccountCountMap.containsKey(keyMap)) {
							countString = Integer.toString(mAccountCountMap.get(keyMap));
						}
					}
					accoutDelta.count = countString;
					if(!"com.htc.socialnetwork.flickr".equals(account.type)
							&& TextUtils.isEmpty(accoutDelta.count)) {
						accoutDelta.count = "0";
					}
				}
				target.notifyDataSetChanged();
			} else if(QUERY_ACCOUNT_GROUPS.equals(mQueryType)) {
				// A null result, from a missing permission or bad parameters, opens no dialog.
				// Clearing the guard lets the user tap again.
				if(result != null) {
					Dialog dialog = target.createDialog(result);
					for (AccountSetAction action : target.mAccountSetActionList) {
						action.afterDialogCreate(dialog);
					}
				} else {
					target.mProcessShowDialog = false;
				}
			} else if(REFLESH_ACCOUNT_VISIBLE.equals(mQueryType)) {
				boolean isChanged = false;
				if(mReflashAccoutVisible != null) {
					for (String getKeyString : mReflashAccoutVisible.keySet()) {
						boolean newValue = mReflashAccoutVisible.get(getKeyString);
						// Only new keys and changed values count as a change, so a refresh that
						// finds everything as it was reports false to the listeners.
						if(target.hasSetVisibleAccountSet(getKeyString)) {
							if(newValue != target.getAccountShow(getKeyString)) {
								target.setAccountShow(getKeyString, newValue);
								isChanged = true;
							}
						} else {
							target.setAccountShow(getKeyString, newValue);
							isChanged = true;
						}
					}
				}
				if(target.mAccountList != null) {
					// accounts no longer reported as visible are turned off
					for (AccountDisplayDeltaData accountdelta : target.mAccountList) {
						if(accountdelta == null || accountdelta.accountWithDataSet == null)
							continue;
						String loseKey = accountdelta.getThisKeyString();
						// Skipped when the refresh map is null, so a failed refresh never turns
						// accounts off.
						if(target.hasSetVisibleAccountSet(loseKey) && mReflashAccoutVisible != null
								&& !mReflashAccoutVisible.containsKey(loseKey)) {
							target.setAccountShow(loseKey, false);
							isChanged = true;
						}
					}
				}
				// Every listener hears about each refresh, including ones that changed nothing.
				for (AccountSetAction action : target.mAccountSetActionList) {
					action.afterReflashVisible(isChanged);
				}
			}
		}

		/**
		 * Returns the key of every Settings row. setUnGroupProviderOperation uses it to choose
		 * update over insert. If any of the three columns is missing, the list comes back empty.
		 */
		private ArrayList<String> getDefaultSetting(ContentResolver resolver) {
			final Cursor cursor = resolver.query(Settings.CONTENT_URI, null, null, null, null);
			ArrayList<String> returnResult= new ArrayList<String>();
			try {
				if (cursor != null) {
					int accountNameIndex = cursor.getColumnIndex(Settings.ACCOUNT_NAME);
		            int accountTypeIndex = cursor.getColumnIndex(Settings.ACCOUNT_TYPE);
		            int dateSetIndex = cursor.getColumnIndex(Settings.DATA_SET);
					if (cursor.moveToFirst() && accountNameIndex >=0 
							&& accountTypeIndex >=0 
							&& dateSetIndex >=0) {
						do {
							returnResult.add(AccountDisplayDeltaData.getHashKeyString(cursor.getString(accountNameIndex)
									, cursor.getString(accountTypeIndex), cursor.getString(dateSetIndex)));
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return returnResult;
		}
		
		private void processAccountDataSetCount(AccountDisplayAdapter target, Cursor cursor) {
			// An empty cursor leaves the count map empty, and every row then shows "0".
			if(target!=null && cursor != null && cursor.moveToFirst()){
				int simCount = 0;
				do{
					String name = cursor.getString(1);
		            String type = cursor.getString(0);
		            String dataSet = cursor.getString(2);
		            String mapKey = AccountDisplayDeltaData.getHashKeyString(name, type, dataSet);
					// With the feature on, all SIM rows feed one running total. Example: SIM rows
					// with 5 and 3 contacts leave 8 under SDNFDN_SIM_COUNT_KEY.
					if(Constants.isSIMExtraDialNumberEnabled && SIMAccount.isSIMContactAccountType(type)
							) {
						simCount += cursor.getInt(3);
						mAccountCountMap.put(SDNFDN_SIM_COUNT_KEY, simCount);
					} else {
						// A duplicate key keeps the count from the last row read.
						mAccountCountMap.put(mapKey, cursor.getInt(3));
					}
		        } while(cursor.moveToNext());
			}
		}
		
		private HashMap<String, Boolean> createVisibleMapFromCursror(AccountDisplayAdapter target) {
			HashMap<String, Boolean> getAccoutVisible = new HashMap<String, Boolean>();
			if(target!=null) {
				final Cursor visibleCursor = target.mResolver.query(target.mAccountUpdateUri, null, null, null, null);
				try {
					if (null != visibleCursor && visibleCursor.moveToFirst()) {
						// getColumnIndexOrThrow throws when a column is missing, so the later
						// index check never sees a negative value.
						int visibleIndex = visibleCursor.getColumnIndexOrThrow("group_visible");
			            int accountNameIndex = visibleCursor.getColumnIndexOrThrow("account_name");
			            int accountTypeIndex = visibleCursor.getColumnIndexOrThrow("account_type");
			            int dataSetIndex = visibleCursor.getColumnIndexOrThrow("data_set");
			            if(accountNameIndex >=0 && accountTypeIndex >=0
			            		&& dataSetIndex >=0) {
			            	do {
			                    final String accountName = visibleCursor.getString(accountNameIndex);
			                    final String accountType = visibleCursor.getString(accountTypeIndex);
			                    final String dataSet = visibleCursor.getString(dataSetIndex);
			                    if(accountName != null && accountType != null) {
			                    	String keyString = AccountDisplayDeltaData.getHashKeyString(accountName, accountType, dataSet);
				                    // A null group_visible is read as false rather than as 0 from
				                    // getInt.
				                    if(visibleCursor.getString(visibleIndex)==null) {
				                    	getAccoutVisible.put(keyString, false);
				    	            } else {
				                    	getAccoutVisible.put(keyString, visibleCursor.getInt(visibleIndex)==1);
				                    }
			                    }
			            	}while (visibleCursor.moveToNext());
			            }
					}
				} finally {
		            if (visibleCursor != null) {
		            	visibleCursor.close();
		            }
		        }
			}
			return getAccoutVisible;
		}
		
		/**
		 * Sets storedValue and the ungroup flag for each row. The ungrouped value comes from the
		 * bulk Settings map, or else from a per-account query where 1 means visible. The row
		 * counts as visible if any group or the ungrouped setting is visible. An account with no
		 * entry in the group map takes the ungrouped value. Example: group false and ungrouped
		 * true give true.
		 */
		private void queryAllAccountVisible(AccountDisplayAdapter target) {
			if(target!=null) {
				HashMap<String, Boolean> getAccoutVisible = new HashMap<String, Boolean>();
				HashMap<String, Boolean> unGroupVisibleList = getDefaultUnGroupVisible(target, Settings.CONTENT_URI);
				getAccoutVisible = createVisibleMapFromCursror(target);
				 
				w: for (AccountDisplayDeltaData accountdisplay : mProcessAccountList){
					String keyString = AccountDisplayDeltaData.getHashKeyString(accountdisplay);
					boolean getUnGroupVisible;
					if(unGroupVisibleList.containsKey(keyString)) {
						getUnGroupVisible = unGroupVisibleList.get(keyString);
					} else {
						// Falls back to DEFAULT_VISIBLE, meaning hidden, when the account has no
						// Settings row.
						if(getDefaultUnGroupVisible(target.mResolver, accountdisplay.accountWithDataSet) == 1)
							getUnGroupVisible = true;
						else
							getUnGroupVisible = false;
					}
					
					boolean getAccountVisible;
					if(getAccoutVisible.containsKey(keyString)) {
						if(getAccoutVisible.get(keyString) || getUnGroupVisible) {
							getAccountVisible = true;
						} else {
							getAccountVisible = false;
						}
					} else {
						getAccountVisible = getUnGroupVisible;
					}
					accountdisplay.setUngreoupSetting(getUnGroupVisible);
		            accountdisplay.storedValue = getAccountVisible;
		        }
				// Collects Settings values for SIM keys that the adapter has not set itself.
				setSimCach(target, unGroupVisibleList);
			}
		}
		
		private void setSimCach(AccountDisplayAdapter target, HashMap<String, Boolean> unGroupVisibleList) {
			if(target!=null) {
				mSimTypeCachVisible.clear();
				// Three fixed SIM keys are checked. A key already in the adapter's map is left
				// alone, so choices already made survive.
				String simKey = AccountDisplayDeltaData.getHashKeyString("SIM", "com.htc.contacts.sim", null);
				if(unGroupVisibleList.containsKey(simKey)
						 &&!target.hasSetVisibleAccountSet(simKey))
					mSimTypeCachVisible.put(simKey, unGroupVisibleList.get(simKey));
				
				String simSDNKey = AccountDisplayDeltaData.getHashKeyString("SIM_SDN", "com.htc.contacts.sim", null);
				if(unGroupVisibleList.containsKey(simSDNKey)
						&& !target.hasSetVisibleAccountSet(simSDNKey))
					mSimTypeCachVisible.put(simSDNKey, unGroupVisibleList.get(simSDNKey));
				
				String subsimKey = AccountDisplayDeltaData.getHashKeyString("SIM"
						, "com.htc.contacts.sim_slot2", null);
				if(unGroupVisibleList.containsKey(subsimKey)
						 &&!target.hasSetVisibleAccountSet(subsimKey))
					mSimTypeCachVisible.put(subsimKey, unGroupVisibleList.get(subsimKey));
			}
		}
		
		private void startUpdateVisible(AccountDisplayAdapter target, ArrayList<ContentProviderOperation> diff
				, AccountDisplayDeltaData accountDisplayDeltaData) {
			
			// Runs only when there is at least one operation. When nothing changed, no Settings
			// work or batch happens.
			if(target != null && diff!=null && diff.size() != 0){
				// Read once per batch. It tells setUnGroupProviderOperation which accounts already
				// have a Settings row.
				ArrayList<String> defaultHasUngroup = getDefaultSetting(target.mResolver);
				for (AccountDisplayDeltaData buildDeltaData : mProcessAccountList) {
		            boolean hasUpdate = false;
		            if (buildDeltaData.accountWithDataSet == null
		            		|| (accountDisplayDeltaData !=null && accountDisplayDeltaData.equals(buildDeltaData)))
		                continue;

		            // Compared against the snapshot map, so only rows toggled before
		            // saveChangeValue get a Settings operation. It matches the group update that
		            // buildDiff made for them.
		            if (buildDeltaData.storedValue != target.getAccountShow(buildDeltaData.accountWithDataSet, mAccountShowMap)) {
		                hasUpdate = true;
		            }
		            
		            if(hasUpdate) {
		            	
		            	// The Settings row gets the same value as the account's groups. Hiding an
		            	// account therefore hides its ungrouped contacts too.
		            	target.setUnGroupProviderOperation(diff, buildDeltaData, defaultHasUngroup,
										(true==target.getAccountShow(buildDeltaData.accountWithDataSet, mAccountShowMap))? 1:0);
		            }
		        }
				
				try {
                    // Applied through SelectVisibleContactAccounts.limitApplyBatch. A failure is
                    // only logged, and onPostExecute still resyncs storedValue to the map.
                    SelectVisibleContactAccounts.limitApplyBatch(target.mResolver, diff);
                } catch (Exception e) {
                    Log.w(TAG, "Problem saving display groups", e);
                }
			}
		}
		
		/**
		 * Per-account lookup that returns column 1, UNGROUPED_VISIBLE, of the first matching
		 * Settings row, or DEFAULT_VISIBLE when there is no row or no cursor.
		 */
		private int getDefaultUnGroupVisible(ContentResolver resolver, AccountWithDataSet account){
			int returnResult = DEFAULT_VISIBLE;
			Uri.Builder builder = ContactsContract.Settings.CONTENT_URI.buildUpon();
			builder = builder.appendQueryParameter(Settings.ACCOUNT_NAME, account.name);
			builder = builder.appendQueryParameter(Settings.ACCOUNT_TYPE, account.type);
			if( account.dataSet != null ){
				builder = builder.appendQueryParameter(Settings.DATA_SET,
						account.dataSet);
			}
			Uri settingUri = builder.build();
			Cursor cursor = resolver.query(settingUri, new String[]{ContactsContract.Settings.SHOULD_SYNC
					, ContactsContract.Settings.UNGROUPED_VISIBLE}
                        , null, null, null);
			if(cursor!=null) {
				try {
					if (cursor.moveToFirst()) {
						returnResult = cursor.getInt(1);
					}
				} finally {
	                if (cursor != null) {
	                    cursor.close();
	                }
				}
			}
			return returnResult;
		}
		
		/**
		 * Bulk read of Settings into key-to-ungrouped-visible, true only for the value 1. Rows
		 * with numeric-typed account columns are filtered out by the selection. Rows with a null
		 * name or type are dropped.
		 */
		private HashMap<String, Boolean> getDefaultUnGroupVisible(AccountDisplayAdapter target, Uri uri) {
			HashMap<String, Boolean> settingResults = new HashMap<String, Boolean>();
			
			if(target!=null && target.mResolver!=null) {
				ContentResolver resolver = target.mResolver;
				Cursor cursor = resolver.query(uri, new String[]{ContactsContract.Settings.SHOULD_SYNC
						, ContactsContract.Settings.UNGROUPED_VISIBLE
						, ContactsContract.Settings.ACCOUNT_NAME
						, ContactsContract.Settings.ACCOUNT_TYPE
						, ContactsContract.Settings.DATA_SET}
	                        , SETTINGS_IS_NOT_NUMBER_SELECTION, null, null);
				if(cursor!=null) {
					try {
						if (cursor.moveToFirst()) {
							int visibleIndex = cursor.getColumnIndexOrThrow(ContactsContract.Settings.UNGROUPED_VISIBLE);
							int accountNameIndex = cursor.getColumnIndexOrThrow(ContactsContract.Settings.ACCOUNT_NAME);
							int accountTypeIndex = cursor.getColumnIndexOrThrow(ContactsContract.Settings.ACCOUNT_TYPE);
							int dataSetIndex = cursor.getColumnIndexOrThrow(ContactsContract.Settings.DATA_SET);
							do {
								String  accountName = cursor.getString(accountNameIndex);
								String  accountType = cursor.getString(accountTypeIndex);
								String  dataSet = cursor.getString(dataSetIndex);
								int unGroupVisible = cursor.getInt(visibleIndex);
								if(accountName!=null && accountType!=null) {
									// A later row with the same key replaces an earlier one.
									settingResults.put(AccountDisplayDeltaData.getHashKeyString(accountName, accountType, dataSet), unGroupVisible==1);
								}
							} while (cursor.moveToNext());
						}
					} finally {
		                if (cursor != null) {
		                    cursor.close();
		                }
					}
				}
			}
			return settingResults;
		}
		
		/**
		 * Builds the dialog model for one row. An unknown type or missing label leaves the label
		 * empty. If the checkbox was toggled since the last save, every group follows the new
		 * account-wide value. Otherwise the group choices saved from the last dialog are applied
		 * by group id.
		 */
		private AccountDisplay setGroupData(AccountDisplayAdapter target, AccountDisplayDeltaData accountDisplayDeltaData) {
			AccountWithDataSet accountWithDataSet = accountDisplayDeltaData.accountWithDataSet;
			
			AccountType accountType = target.mAccountTypes.getAccountTypeForAccount(accountDisplayDeltaData.accountWithDataSet);
			String accountDisplayName = "";
			
			try {
				accountDisplayName = accountType.getDisplayLabel(target.mContext).toString();
			} catch (Exception e) {
				Log.w(TAG, "Resource not found:" + e);
			}
			AccountDisplay accountDisplay = new AccountDisplay(target.mResolver, 
					accountWithDataSet.name , accountWithDataSet.type
					, accountWithDataSet.dataSet);
			
			accountDisplay.setAccountTypeDisplayName(accountDisplayName);
			String secondaryString = accountWithDataSet.name;
			
			if("com.htc.android.pcsc".equals(accountWithDataSet.type)) {
				secondaryString = target.mContext.getResources().getString(R.string.contact_account_name_pc);
			} else if(SIMAccount.isSIMContactAccountType(accountWithDataSet.type)) {
				try {
					secondaryString = accountType.getDisplayLabel(target.mContext).toString();
				} catch (Exception e) {
					Log.w(TAG, "Resource not found:" + e);
				}
			}
			
			accountDisplay.setAccountNameDisplayName(secondaryString);
			
			// storedValue differs from the map only after an unsaved toggle. Earlier group choices
			// would then contradict the new account-wide value.
			if(accountDisplayDeltaData.storedValue != target.getAccountShow(accountDisplayDeltaData)) {
				accountDisplay.setVisible(target.getAccountShow(accountDisplayDeltaData));
			} else {
				// Only groups whose ids are still present are restored. The others keep the values
				// loaded by AccountDisplay.
				HashMap<Long, Boolean> TempHash = accountDisplayDeltaData.getGroupVisibleMap();
				for(GroupDelta groupDelta : accountDisplay.mSyncedGroups){
					if(TempHash.containsKey(groupDelta.getId())) {
						groupDelta.putVisible(TempHash.get(groupDelta.getId()));
					}
					
				}
			}
			
			return accountDisplay;
		}
	}
}
