/*
 * Lets the user check call-log rows in a list and delete them. Checked state lives in
 * mCacheBooleanArray, keyed by each row's _id. Row taps and the select-all and deselect-all menu
 * items update it, and the delete button's label and enabled state are recomputed after each
 * change. Confirming the dialog builds one "_id IN (...)" selection, widened by conference-call
 * dates when voice party is on, and hands it to DeleteTask. DeleteTask deletes off the UI thread,
 * raises a progress dialog through mUIHandler first, and closes the screen 300 ms after it
 * finishes.
 */
package com.htc.contacts;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.contacts.fragment.BrowseCallHistoryFragment;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcGroupingListAdapter;
import com.htc.contactslib.provider.ExtCallLog;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

public class HtcDeleteCallHistoryFragment extends BrowseCallHistoryFragment {
    
    
    private static final String TAG = HtcDeleteCallHistoryFragment.class.getSimpleName();
    
    public static final String ACTION_DELETE_CALL_HISTORY = "com.android.contacts.action.DELETE_CALL_HISTORY";
    
    /**
     * Dialog id for showCreateDialog, which handles no other id.
     */
    static final int DIALOG_PROGRESS = 1111;
    
    final static int ENTER_PASSWORD = 5;

	protected static final int QUERY_TOKEN_LIST = 0;
        
    /**
     * Message codes for mUIHandler: MSG_DELETE_CALL_LOG closes the screen after deletion, and
     * MSG_SHOW_DIALOG raises the progress dialog.
     */
    protected static final int MSG_DELETE_CALL_LOG = 0;
    protected static final int MSG_SHOW_DIALOG = 1;
    

	private final boolean DEBUG = true;

	/**
	 * Guards doOK so that repeated OK taps in the confirm dialog start the deletion only once.
	 */
	public boolean isDoOK;

	protected TextView mTitleView;
	protected HtcListView mListView;


	protected HtcFooterButton mCancelButton;
	protected HtcFooterButton mSaveButton;
	
    /**
     * Resolver that DeleteTask uses for the delete; it is set in onActivityCreated, so the delete
     * depends on that having run.
     */
    protected ContentResolver resolver;
    private static final int MENU_SELECT_ALL = 1;
    private static final int MENU_UN_SELECT_ALL = 2;
    /**
     * Label resource for the delete button; updateSaveButtonState appends the checked count, e.g.
     * the label followed by " (3)".
     */
    protected int mSaveButtonTextResId = R.string.va_delete;
	

    
    /**
     * Checked state keyed by call-log _id rather than list position. Deselected ids stay in the
     * array as false, which is why the counting loops test valueAt instead of using size().
     */
    protected SparseBooleanArray mCacheBooleanArray = new SparseBooleanArray();
    

    protected ContentResolver mResolver;
    
    
    protected ArrayList<Integer> mExcludeIdList;
    protected ArrayList<Integer> mIncludeIdList;
    
    protected String mIntentAction;
    
    // Whether the action bar shows a back arrow
    protected boolean mIsEnableBackArrow = true;
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Buttons must be found before setListeners runs, because setListeners skips any button
		// that is still null.
		findViews();
		setListeners();
		
    	// Multiple-choice mode lets the list show several checked rows at once; the authoritative
    	// state is still the id-keyed cache.
    	mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	// No long-press context menu while rows are being picked for deletion.
    	unregisterForContextMenu(mListView);

        resolver = getActivity().getContentResolver();
        super.isFromCallLogDelete(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final int layoutResId = getSetupContentViewId();
		return inflater.inflate(layoutResId, null);
	}

	
	@Override
	protected int getSetupContentViewId() {
		return R.layout.specific_generic_overlap_listview_footer_fastscroll_layout;
	}
	
	 @Override
	 protected Uri getQueryUri(){
		 return  ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;

	 }
	 
	 //the title Resource Id in the TitleLabel.
	@Override
	protected int getTitleStringResource() {
		return R.string.delete_from_call_log;
	}
	
	/**
	 * Dialog display and closing run on the thread that created the fragment, because DeleteTask
	 * posts here instead of touching views from its callbacks.
	 */
	Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_DELETE_CALL_LOG == msg.what) {
                finishSelf();
            } else if (MSG_SHOW_DIALOG == msg.what) {
                showCreateDialog(DIALOG_PROGRESS, null);
            }
            
            super.handleMessage(msg);
        }
    };
	
	@Override
	public void onResume() {
		super.onResume();
		// Delete mode is asserted again on every resume. Grouping is turned on only with voice
		// party, which is what makes shouldGroup merge conference calls.
		super.isFromCallLogDelete(true);
        if (FeatureUtil.isSupportVoiceParty()){
        	super.setCallLogGrouping(true);
        }
	}

	@Override
    protected void setActionBar() {
    	enableActionBar(true);
    	setGenericActionBar(getTitleStringResource(),mIsEnableBackArrow);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        
        super.onDestroy();
    }
    
    protected void findViews() {
    	mListView = getListView();
    	// If getView() is null, no footer is wired up and mSaveButton and mCancelButton stay null.
    	HtcButtonFrameLayout buttonLayout = null;
    	if(getView()!= null){
    		buttonLayout = (HtcButtonFrameLayout)getView().findViewById(R.id.buttonLayout);
    	}
    	
        if (buttonLayout != null) {
            buttonLayout.rebuildButtons("delete_cancel");
            buttonLayout.setVisibility(View.VISIBLE);
            // For the "delete_cancel" layout, button 1 acts as delete and button 2 as cancel.
            mSaveButton = buttonLayout.getButton1View();
            mCancelButton = buttonLayout.getButton2View();
            // With nothing checked, counts is 0, so the button starts disabled with " (0)"
            // appended.
            updateSaveButtonState();
        }
    }
    
    /**
     * Delete is enabled and focusable only when at least one row is checked. For example, two true
     * entries and one false entry in the cache give counts = 2 and the label plus " (2)".
     */
    protected void updateSaveButtonState() {
    	if (mSaveButton !=null) {
    		int counts = countCheckedItem();
    		mSaveButton.setEnabled(counts > 0);
    		mSaveButton.setFocusable(counts <= 0? false :true);
    		
    		String text = getString(mSaveButtonTextResId);
    		text = text + " (" + counts + ")";
    		mSaveButton.setText(text);
    	}
    }
      
    //return the number of item which checked;
    protected int countCheckedItem() {
    	int counts = 0;

    	SparseBooleanArray items = mCacheBooleanArray;
		int size = items.size();
		for(int i=0;i < size; i++) {
			if (items.valueAt(i)) {
				counts ++;
				
			}
		}
		return counts;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item order matters: onPrepareOptionsMenu reads select-all as item 0 and deselect-all as
        // item 1.
        menu.add(0, MENU_SELECT_ALL, 0, R.string.va_select_all);
        menu.add(0, MENU_UN_SELECT_ALL, 0, R.string.va_deselect_all);

    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem select = menu.getItem(0);
        MenuItem unselect = menu.getItem(1);
        
        // Without grouping, the total is the cursor's row count; with voice party, the adapter's
        // grouped row count is used instead.
        int all = getCurrentCursorCount();
        if (FeatureUtil.isSupportVoiceParty() && getListAdapter() != null) {
            all = getListAdapter().getCount();
        }
        int checked = getCurrentCursorCheckedNumber();
            
        // Compares the row count with checked ids; with grouping the list row count is used, as
        // each grouped row holds one checked id.
        select.setEnabled(all != checked);
        // Deselect-all is offered only while at least one cached id is true.
        unselect.setEnabled(checked != 0);
    }
              
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
            case MENU_SELECT_ALL:
                selectAll();
                // The button is refreshed after each bulk change so its count matches the cache.
                updateSaveButtonState();
                break;

            case MENU_UN_SELECT_ALL:
                unSelectAll();
                updateSaveButtonState();
                break;
            
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    /**
     * Returns the raw cursor row count, or 0 without an adapter or cursor. It expects the list
     * adapter to be a CursorAdapter.
     */
    protected int getCurrentCursorCount() {
        int result = 0;
        
        CursorAdapter adapter = (CursorAdapter)getListAdapter();
        if (adapter != null) {
        	final Cursor cursorCurrent = adapter.getCursor();
        	if (cursorCurrent !=null) {
        		result = cursorCurrent.getCount();
        	}
        	
        }
        return result;
    }
    
    private int getCurrentCursorCheckedNumber() {
        int count = 0;

        SparseBooleanArray items = mCacheBooleanArray;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.valueAt(i)) {
                count ++;
            }
        }
        return count;
    }
    
    protected void selectAll() {
        setSameValue(true);
    }
    private void unSelectAll() {
        setSameValue(false);
    }
    
   

    
    /**
     * Sets every row to bSelect in both the ListView and the cache, but only when the adapter is
     * an HtcGroupingListAdapter; with any other adapter nothing changes. With voice party, the
     * loop runs over list rows and maps each one to a cursor position through getCursorPosition,
     * so each grouped row puts one _id into the cache.
     */
    protected void setSameValue(boolean bSelect) {
        if(HtcGroupingListAdapter.class.isInstance(getListAdapter())) {
        


            HtcGroupingListAdapter listAdapter = (HtcGroupingListAdapter)getListAdapter();
            final Cursor cursorCurrent = listAdapter.getCursor();

            if (cursorCurrent != null) {
                // The starting cursor position is saved so it can be restored after the loop moves
                // the cursor, leaving the adapter's cursor where it was.
                final int nInitPosition = cursorCurrent.getPosition();

                int nCount = cursorCurrent.getCount();

                if (FeatureUtil.isSupportVoiceParty()){
                    nCount = listAdapter.getCount();
                }

                for (int i = 0; i < nCount; i++) {
                    mListView.setItemChecked(i, bSelect);

                    int realCursorIndex = i;
                    if (FeatureUtil.isSupportVoiceParty()){
                        realCursorIndex = listAdapter.getCursorPosition(realCursorIndex);
                    }

                    // A position the cursor cannot reach is skipped, so that row's id is not
                    // cached.
                    if (cursorCurrent.moveToPosition(realCursorIndex)) {
                        final int nID = cursorCurrent.getInt(cursorCurrent.getColumnIndex("_id"));
                        mCacheBooleanArray.put(nID,bSelect);
                    }
                }

                cursorCurrent.moveToPosition(nInitPosition); 
                // Redraws the visible rows so their check marks match the new state.
                mListView.invalidateViews();


            }
        }
    }
    
    protected void setListeners() {
    	if (mSaveButton != null) {
    		mSaveButton.setOnClickListener(new View.OnClickListener() {
			
    			public void onClick(View v) {
    				doClickOk();
			
    			}
    		});
    	}
    	
    	if (mCancelButton != null) {
    		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
    			public void onClick(View v) {
    				doClickCancel();
    				finishSelf();
			
    			}
    		});
    	}
    }
    
    protected void doClickOk() {
    	// With no adapter there is nothing to delete, so no dialog is shown.
    	if (getListAdapter() != null) {
    		confirmDelete();
    	}
    		
    }
    
    protected void confirmDelete() {
    	final HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_from_call_log);
        builder.setMessage(R.string.delete_selected_call_log);
        builder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The flag is set before doOK so that a second tap while the task starts does
                // nothing.
                if(!isDoOK){
                	isDoOK = true;
                    doOK();
                }
            }
        });
        builder.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        
        builder.create().show();
    }
    
    /**
     * Builds the selection for the checked rows and starts DeleteTask. mRemovedIndexList receives
     * the keys of the ListView's checked-position array. The where clause lists each cached id
     * whose value is true: ids 12 and 15 give "_id IN (12,15 )".
     */
    public void doOK() {
    	final ArrayList<String> mOperations = new ArrayList<String> ();
    	
    	mRemovedIndexList = new ArrayList<Integer>();

        final ListView listView = mListView;
       
        final int checkedSize = listView.getCheckedItemPositions().size();
        for (int i =0 ; i < checkedSize; i++ ) {
            mRemovedIndexList.add(listView.getCheckedItemPositions().keyAt(i));
        }

		if (mCacheBooleanArray!= null) {
			int size = mCacheBooleanArray.size();
			
			ArrayList<Integer> mIDArray = new ArrayList<Integer>();
			ArrayList<Long> mDateArray = new ArrayList<Long>();
			for(int i = 0; i < size; i++){
			    if(mCacheBooleanArray.valueAt(i)){
			        mIDArray.add(mCacheBooleanArray.keyAt(i));
			    }
			}

			StringBuilder sb = new StringBuilder();

			sb.append("_id").append(" IN (" )
				.append(TextUtils.join(",", mIDArray))
				.append(" )");

			// With voice party, a checked conference-call row (type 1000) stands for its group, so
			// its date is collected and every row with that date is deleted as well. For example,
			// checked ids 7 (type 1000, date 5000) and 9 (a normal call) give "_id IN (7,9 ) OR
			// date IN (5000 )".
			if (FeatureUtil.isSupportVoiceParty()){
				final Cursor cursorCurrent ;
				if (getListAdapter() instanceof CursorAdapter) {
					cursorCurrent = ((CursorAdapter) getListAdapter()).getCursor();
				}else {
					cursorCurrent = null;
				}
				if (cursorCurrent != null && cursorCurrent.moveToFirst()) {
					final int ID_INDEXT = cursorCurrent.getColumnIndex("_id");
					final int type_Index = cursorCurrent.getColumnIndex("type");
					final int date_Index = cursorCurrent.getColumnIndex("date");

					// If any of the three columns is missing from the cursor, no dates are added
					// and only the listed ids are deleted.
					if(ID_INDEXT >= 0 && type_Index >= 0 && date_Index >= 0){
						do{
						    int nID = cursorCurrent.getInt(ID_INDEXT);
						    int type = cursorCurrent.getInt(type_Index);
						    // 1000 is the conference call type
						    if (mIDArray.contains(nID) && type == 1000){
						        long nDate = cursorCurrent.getLong(date_Index);
						        mDateArray.add(nDate);					    
						    }
						}while(cursorCurrent.moveToNext());
						if (mDateArray.size() > 0) {
							sb.append(" OR ")
								.append("date")
								.append(" IN (" )
								.append(TextUtils.join(",", mDateArray))
								.append(" )");
						}
					}
				}
			}
			String where = sb.toString();
			mOperations.add(where);
		}
        // The operations list holds at most one selection here, or none when the cache is null.
        new DeleteTask(this).execute(mOperations);
    	
    }
    
	/**
	 * The progress dialog cannot be dismissed with back or an outside touch. It is handed to
	 * manageDialog, and the screen closes through MSG_DELETE_CALL_LOG once deletion ends.
	 */
	protected void showCreateDialog(int id, Bundle args){

		switch (id) {
		case DIALOG_PROGRESS:
			String displayStr = getString(R.string.va_wait);
			final HtcProgressDialog mProgressDialog = new HtcProgressDialog(getActivity());
			mProgressDialog.setMessage(displayStr);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			manageDialog(mProgressDialog);
			
			break;
		}
	}

	protected void doClickCancel() {
		finishSelf();
	}

	@Override
	public void onListItemClick(HtcListView l, View v, int position, long _id) {
		// Toggles the cached state for the row's id and mirrors it on the list. An id not yet in
		// the cache reads as false, so the first tap checks it.
		int id = (int) _id;

		boolean status = mCacheBooleanArray.get(id);
		mCacheBooleanArray.put(id, !status);
		mListView.setItemChecked(position, !status);
        
        updateSaveButtonState();
	}
	
	@Override
	protected SparseBooleanArray getCheckArray() {
		return mCacheBooleanArray;
	}
	
	@Override
	protected String[] getQueryProjection(){
		return Constants.isSIMExtraDialNumberEnabled ?
				CALL_LOG_PROJECTION_WITH_SDN : CALL_LOG_PROJECTION;
	}

    /**
     * Runs the deletes off the UI thread, receiving the fragment as target in each callback. The
     * UI steps check isAdded, so a detached fragment gets no dialog and no close message.
     */
    public class DeleteTask extends WeakAsyncTask<ArrayList<String>, Void, Void, HtcDeleteCallHistoryFragment> {
        public DeleteTask(HtcDeleteCallHistoryFragment target) {
            super(target);
        }

        @Override
        protected void onPreExecute(HtcDeleteCallHistoryFragment target) {
            if (target.isAdded()) {
                target.mUIHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
            }
        }

        @Override
        protected Void doInBackground(HtcDeleteCallHistoryFragment target, ArrayList<String>... params) {
            final ArrayList<String> mOperations = params[0];
            for (int i = 0; i < mOperations.size(); i++) {
                // Deletes go to the platform CallLog.Calls URI, not to the photo-joined URI used
                // for the query.
                final Uri uri = CallLog.Calls.CONTENT_URI;
                // A failing selection is printed and the loop moves on; the screen still closes
                // afterward if the fragment is added.
                try {
					target.resolver.delete(uri, mOperations.get(i), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			mOperations.clear();
            return null;
        }

        @Override
        protected void onPostExecute(HtcDeleteCallHistoryFragment target, Void result) {
            if (target.isAdded()) {
                // Closes the screen 300 ms after the deletes finish.
                target.mUIHandler.sendEmptyMessageDelayed(MSG_DELETE_CALL_LOG, 300);
            }
        }
    }


    /**
     * Groups two rows only when voice party is on and both are conference calls (type 1000) with
     * the same date. Two type-1000 rows dated 5000 group together, while a type-1000 row and a
     * type-1 row never do. Along the way it passes each conference call's date, account type and
     * info to addToConCallArray, and passes the first row only while mConCallInfoMap has no entry
     * for its date.
     */
    @Override
    protected boolean shouldGroup(String firstNumber, int firstCallType, final String firstAccountType, long firstDate, ConCallInfo firstInfo, String currentNumber, int callType, final String accountType, long date, ConCallInfo conCallInfo) {
        // 1000 is the conference call type
        if (FeatureUtil.isSupportVoiceParty()) {
            if (1000 == firstCallType && !mConCallInfoMap.containsKey(firstDate)) {
                addToConCallArray(firstDate, firstAccountType, firstInfo);
            }
            if (1000 == callType) {
                addToConCallArray(date, accountType, conCallInfo);
            }
            return firstDate == date && 1000 == firstCallType && 1000 == callType;
        }
        return false;
    }
}
