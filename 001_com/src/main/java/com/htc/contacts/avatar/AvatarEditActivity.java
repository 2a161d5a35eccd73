/*
 * Shows the contacts of one HTC data group (HTCDataMimetypeUtil type 4) as a reorderable list. The
 * user can mark contacts as deleted, drag them into a new order and save. Loading takes one of two
 * paths. When no id sets are held, an AsyncQueryHandler queries the group URI. Otherwise a
 * background task queries by the known ids and reapplies any saved order and deleted flags. The
 * three id sets are shared by loading, removal and saving. On save, a worker thread folds the
 * deleted flags into those sets, removes members, writes a sort key for each kept item, and then
 * posts a message so the main thread finishes the activity.
 */
package com.htc.contacts.avatar;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.ContactsOrderRemoveItemListAdapter;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.InsertNewListAdapter;
import com.htc.contacts.widget.SeparatorControlInsertNewListAdapter;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcReorderListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Relies on mList, mEmptyView and mLoadingLayout, which are inherited from BaseListActivity, so
 * the layout set in onCreate must provide the views they refer to.
 */
public class AvatarEditActivity extends BaseListActivity
{
	/**
	 * Sent by SavingThread with a 300 ms delay. The activity is finished on the main thread
	 * through mUIHandler rather than from the worker thread.
	 */
	static final int MSG_FINISH_SELF = 4097;
	private static final String TAG = "AvatarEditActivity";
	/**
	 * startQueryList cancels any pending query with this token before starting a new one, and
	 * onQueryComplete switches on it.
	 */
	private static final int QUERY_TOKEN_LIST = 1111;
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	/**
	 * generateOperation splits the update operations into groups of this size, and each group is
	 * applied in its own applyBatch call. For example, 1000 kept items give groups of 450, 450 and
	 * 100.
	 */
	private static final int MAX_APPLY_BATCH = 450;
	/**
	 * Used by both the group query and the id query. reSetBoundItem and rearrangRestoredData look
	 * up the last two columns with getColumnIndex and skip them when a cursor lacks them.
	 */
	protected static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
		Contacts._ID, Contacts.DISPLAY_NAME, Contacts.STARRED, Contacts.PHOTO_ID, Contacts.HAS_PHONE_NUMBER, Contacts.LOOKUP_KEY,
		"ext_account_Type", "contact_is_read_only"
	};
	protected boolean mIsLoading = false;
	/**
	 * False while a list load is in flight and true once results reach the adapter. Save can be
	 * enabled only while this is true.
	 */
	private boolean mCanShowButton = false;

		/**
		 * Created during field initialisation on the main thread, so the no-argument Handler is
		 * bound to the main looper.
		 */
		Handler mUIHandler = new Handler ()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case MSG_FINISH_SELF:
					{
						dismissProgressDialog ();
						finish ();
						break;
					}
				}
				super.handleMessage (msg);
			}
		};
	/**
	 * Ids currently in the group as returned by the last group query. Ids leave this set when
	 * their contact is removed or marked deleted.
	 */
	protected HashSet<Integer> mGroupMemberId;
	/**
	 * Ids that are pending addition. The restore query includes them along with the current
	 * members.
	 */
	protected HashSet<Integer> mToBeAddedId;
	/**
	 * Ids to remove from the group on save. processRemoveAccount fills this set from the adapter's
	 * deleted flags.
	 */
	protected HashSet<Integer> mToBeRemovedId;
    /**
     * Snapshot keyed by contact id holding {Boolean deleted flag, Integer list position}. It is
     * written on save-state and used once by rearrangRestoredData, which clears it afterwards.
     */
    protected HashMap<Long, Object[]> mCheckRemoved;
	protected View mSeparaterView;
	protected QueryHandler mQueryHandler;
	protected HtcFooterButton mSaveButton;
	protected HtcFooterButton mCancelButton;
	protected ContactsOrderRemoveItemListAdapter mCursorAdapter;
	protected InsertNewListAdapter mInsertListAdapter;
	protected HtcReorderListView mListView;
	protected ContentResolver mResolver;
	protected int mPersonIdIdx;
	protected int mPersonNameIdx;
	protected LayoutInflater mInflater;
	private HtcProgressDialog mSaveProgressDialog;
	private BackgroundWorkerHandler mWorkerHandler;
	/**
	 * Set only when Save is first pressed, so further taps cannot start a second SavingThread.
	 */
	private boolean mIsSaving = false;
	/**
	 * Ensures the over-limit toast appears only once for each activity instance.
	 */
	private boolean mIsWarningMAXDone = false;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate (icicle);
		initActionBar ();

		this.setContentView (R.layout.specific_generic_overlap_arrange_listview_footer_layout);
		final TextView mEmptyTextView = (TextView) findViewById(R.id.emptyText);
		if(mEmptyTextView != null)
		{
			mEmptyTextView.setText(R.string.list_empty_group_people_tab);
		}
		// findViews must run before setListeners because the listeners are attached to the buttons
		// found there.
		findViews ();
		setListeners ();
		mResolver = getContentResolver ();
		mQueryHandler = new QueryHandler(this);
		mInflater = LayoutInflater.from (AvatarEditActivity.this);

		mGroupMemberId = new HashSet<Integer> ();
		mToBeAddedId = new HashSet<Integer> ();
		mToBeRemovedId = new HashSet<Integer> ();
        mCheckRemoved = new HashMap<Long, Object[]> ();
		// Save stays disabled until a load finishes and adjustButtonEnabled approves it.
		mSaveButton.setEnabled (false);
		mSaveButton.setFocusable (false);

		// Returning false lets the list still handle the touch after it takes focus.
		mList.setOnTouchListener (new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mList != null)
					mList.requestFocus();
				return false;
			}

		});
		
		// Used by QueryHandler to close a result cursor that arrives after the activity is gone or
		// finishing.
		mWorkerHandler = new BackgroundWorkerHandler(getContentResolver ());

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Each id set is stored as a Serializable HashSet, and onRestoreInstanceState casts it
		// back to the same type.
		if(mGroupMemberId != null)
			outState.putSerializable("mGroupMemberId", mGroupMemberId);
		if(mToBeAddedId != null)
			outState.putSerializable("mToBeAddedId", mToBeAddedId);
		if(mToBeRemovedId != null)
			outState.putSerializable("mToBeRemovedId", mToBeRemovedId);
		// The order and deleted-flag snapshot is saved only once an adapter exists.
		if(mCursorAdapter != null && mCursorAdapter.getOrderMemberList() != null)
		{
			processStoreBooleanForm (mCursorAdapter.getOrderMemberList ());
			outState.putSerializable("MemberHash", mCheckRemoved);
		}
	}

    /**
     * Records each item's deleted flag and its position in the current order. For example, [A
     * kept, B deleted] gives {A:{false,0}, B:{true,1}}. The map is cleared first so that ids no
     * longer in the list do not carry over.
     */
    protected void processStoreBooleanForm(ArrayList<ContactsOrderRemoveItemListAdapter.MemberItem> ArrayRemoved)
    {
        mCheckRemoved.clear ();
        int index = 0;
        for (ContactsOrderRemoveItemListAdapter.MemberItem i: ArrayRemoved)
        {
            Object[] valueArray =
            {
                i.IsDeleted, index
            };
            mCheckRemoved.put (i._id, valueArray);
            index ++;
        }
    }
    
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle inState)
	{
		mGroupMemberId = (HashSet<Integer>) inState.getSerializable("mGroupMemberId");
		mToBeAddedId = (HashSet<Integer>) inState.getSerializable("mToBeAddedId");
		mToBeRemovedId = (HashSet<Integer>) inState.getSerializable("mToBeRemovedId");
		// Restores the map written in onSaveInstanceState. None is written before the list has
		// loaded, and then the empty map made in onCreate stays.
		if (inState.containsKey("MemberHash"))
			mCheckRemoved = (HashMap<Long, Object[]>) inState.getSerializable("MemberHash");
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Loads on the first resume, or again when the adapter reports that it is dirty.
		if ((mCursorAdapter == null) || mCursorAdapter.isDirty)
			startQueryList ();
	}

	private void initActionBar ()
	{
		setGenericActionBar(R.string.china_sense_vip_avatar_tab_label);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy ();
		// Gives the adapter a null cursor so it stops holding the list's cursor once the activity
		// is destroyed.
		if ((mCursorAdapter != null))
			mCursorAdapter.changeCursorWithoutProcess (null);
		if ((mSaveProgressDialog != null) && mSaveProgressDialog.isShowing ())
		{
			mSaveProgressDialog.dismiss ();
			mSaveProgressDialog = null;
		}
	}

	protected void findViews()
	{
		mListView = (HtcReorderListView) this.getListView ();
		mListView.setDropListener (mDropListener);

		// setListeners and onCreate use mSaveButton and mCancelButton directly, so the layout must
		// contain buttonLayout for them to be set.
		HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) this.findViewById(R.id.buttonLayout);
		if (buttonLayout != null)
		{
			if (buttonLayout.getParent () != null)
			{
				((View)buttonLayout.getParent ()).setBackgroundResource (ResourcesUtils.Background.getAppBackground ());
			}
			// With the "save_cancel" layout, button 1 is taken as Save and button 2 as Cancel.
			buttonLayout.rebuildButtons("save_cancel");
			mSaveButton = buttonLayout.getButton1View ();
			mSaveButton.setEnabled (false);
			mSaveButton.setFocusable (false);
			mCancelButton = buttonLayout.getButton2View ();
		}
	}
	protected void setListeners()
	{
		mSaveButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Shows the progress dialog before starting the thread. The dialog is dismissed in
				// the MSG_FINISH_SELF branch of mUIHandler.
				if(mIsSaving == false)
				{
					showProgressDialog ();
					mIsSaving = true;
					SavingThread thread = new SavingThread ();
					thread.start ();
				}
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Cancel leaves the provider untouched and returns RESULT_CANCELED.
				setResult (RESULT_CANCELED);
				finish ();
			}
		});
	}
    /**
     * Folds the adapter's deleted flags into the id sets. A deleted item leaves the member and
     * pending-add sets and joins the remove set; a kept item is dropped from the remove set. For
     * example, deleting contact 12 moves it from mGroupMemberId to mToBeRemovedId. Ids are cast
     * from long to int to match the sets.
     */
    protected void processRemoveAccount()
    {
        if (mCursorAdapter != null && mCursorAdapter.getOrderMemberList() != null)
        {
            for (ContactsOrderRemoveItemListAdapter.MemberItem i: mCursorAdapter.getOrderMemberList())
            {
                if (i.IsDeleted)
                {
                    mGroupMemberId.remove((int) i._id);
                    mToBeRemovedId.add((int) i._id);
                    mToBeAddedId.remove((int) i._id);
                }
                else
                {
                    mToBeRemovedId.remove((int) i._id);
                }
            }
        }
    }
	/**
	 * Builds items from the cursor rows in cursor order and places them before the adapter's
	 * current items. For example, rows X and Y with an existing list [A] give [X, Y, A].
	 */
	protected void reSetBoundItem(AvatarEditActivity target, Cursor cursor)
	{
		ArrayList<ContactsOrderRemoveItemListAdapter.MemberItem> memberItems = target.mCursorAdapter.getOrderMemberList ();
		// These indices start at -1, so each lookup below runs. getColumnIndex also returns -1 for
		// a missing column, which the >= 0 guards rely on for the optional columns.
		int idIdx = -1, nameIdx = -1, photoIdIdx = -1, accountTypeIdx = -1, readonlyIdx = -1, lookupIdx = -1;
		if(idIdx == -1)
		{
			idIdx = cursor.getColumnIndex("_id");
		}
		if(nameIdx == -1)
		{
			nameIdx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
		}
		if(photoIdIdx == -1)
		{
			photoIdIdx = cursor.getColumnIndex(Contacts.PHOTO_ID);
		}
		if (accountTypeIdx == -1)
		{
			accountTypeIdx =  cursor.getColumnIndex ("ext_account_Type");
		}
		if (readonlyIdx == -1)
		{
			readonlyIdx = cursor.getColumnIndex ("contact_is_read_only");
		}
		if (lookupIdx == -1)
		{
			lookupIdx = cursor.getColumnIndex (Contacts.LOOKUP_KEY);
		}
		ArrayList<ContactsOrderRemoveItemListAdapter.MemberItem> newMemberItems = new ArrayList<ContactsOrderRemoveItemListAdapter.MemberItem> ();
		if(cursor.moveToFirst())
		{
			ContactsOrderRemoveItemListAdapter.MemberItem item = null;
			long id;
			String name;
			long photoId;
			int setIndex = 0;
			do
			{
				id = cursor.getLong(idIdx);
				name = cursor.getString(nameIdx);
				photoId = cursor.getLong(photoIdIdx);
				item = new ContactsOrderRemoveItemListAdapter.MemberItem(id,name);
				item.PhotoID = photoId;
				if (accountTypeIdx >= 0 && lookupIdx >= 0)
				{
					String accountType = cursor.getString (accountTypeIdx);
					String lookup = cursor.getString (lookupIdx);

					// Contacts whose lookup key marks them as linked are labelled "Linked" instead
					// of with their stored account type.
					if (LinkUtils.isLinkedContact (lookup))
						accountType = "Linked";
					item.accountType = accountType;
				}
				if (readonlyIdx >= 0)
				{
					item.isReadOnly = (cursor.getInt (readonlyIdx) == 1);
				}
				newMemberItems.add(setIndex,item);
				setIndex++;
			} while(cursor.moveToNext());
		}
        newMemberItems.addAll (memberItems);
		target.mCursorAdapter.reassignOrderMemberList (newMemberItems);
	}

	/**
	 * Builds a debug description of the selected ids. For example, members {3, 7} give "_id   IN
	 * (3 , 7)", and no ids give " 0 ".
	 */
	protected void startQueryList ()
	{
        StringBuilder idList = new StringBuilder();
        // Disables Save while the list reloads, so a half-loaded list cannot be saved.
        mCanShowButton = false;
        adjustButtonEnabled ();

        HashSet<Integer> selectedMap = new HashSet<Integer> ();
        selectedMap.addAll(mGroupMemberId);
        selectedMap.addAll(mToBeAddedId);
        int counts = 0;
        ArrayList<Integer> selectedIdList = new ArrayList<Integer>();
        selectedIdList.addAll(selectedMap);

        idList = idList.append("(");

        if (selectedIdList.size() > 0)
        {
            for (int i = 0, size = selectedIdList.size(); i < size; i++)
            {
                int id = selectedIdList.get(i);
                idList = idList.append(id);
                if (i != size - 1)
                {
                    idList = idList.append(" , ");
                }
                counts++;
            }
        }

        idList = idList.append(")");

        if (counts == 0)
        {
            int size = idList.length();
            idList.delete(0, size);
            idList.append(" 0 ");
        }
        else
            idList.insert (0, Contacts._ID+"   IN ");

		if (DEBUG)
			Log.d (TAG, "----------idList:" + idList.toString ());

		// Cancelling first prevents an older pending result from replacing the list this call is
		// about to load.
		mQueryHandler.cancelOperation (QUERY_TOKEN_LIST);
		// With all three sets empty, the list is loaded straight from the group URI. Otherwise the
		// ids are already known, from restored state or a removal, and the restore task queries
		// them by id.
		if(mGroupMemberId.size() <= 0 && mToBeAddedId.size() <= 0 && mToBeRemovedId.size() <= 0)
		{
            if (DEBUG) Log.i(TAG, "startQueryList - query by group name ");
			Uri queryUri = HTCDataMimetypeUtil.createUri(4);
			if (DEBUG)
				Log.d (TAG, "----------EDIT queryUri: " + queryUri);
			mQueryHandler.startQuery(QUERY_TOKEN_LIST, null, queryUri, CONTACTS_SUMMARY_PROJECTION,
					null, null, null);
		}
		else
		{
            if (DEBUG) Log.i(TAG, "startQueryList - query by people id " + idList.toString());
			// RestoredContactsTask and setEmptyLoadingPageEnable both use mCursorAdapter, so an
			// empty adapter is created first if none exists.
			if (mCursorAdapter == null)
			{
				setAdapter (null);
			}
			setEmptyLoadingPageEnable ();
			RestoredContactsTask restoreTask = new RestoredContactsTask(this);
			restoreTask.execute();
		}
	}

	/**
	 * The button is changed only when its state differs, and focusability follows the enabled
	 * state.
	 */
	private void adjustButtonEnabled() {
		boolean enabled = saveButtonCheck() && mCanShowButton;

		if (mSaveButton.isEnabled() != enabled ){
			mSaveButton.setEnabled(enabled);
			mSaveButton.setFocusable(enabled);
		}
	}



	/**
	 * Counts the items not marked deleted. More than 6 disables Save and shows the limit toast
	 * once. Otherwise Save is enabled only when the adapter has rows. For example, 7 kept items
	 * leave Save disabled, while 6 kept items with rows present enable it.
	 */
	private boolean saveButtonCheck() {
		boolean enabled = false;
		if (mCursorAdapter != null) {
			int contact_count = 0;
			for (ContactsOrderRemoveItemListAdapter.MemberItem i : mCursorAdapter.getOrderMemberList())
            {
                if (!i.IsDeleted)
                    contact_count ++;
            }

			if (contact_count > 6) {
				enabled = false;

                if (!mIsWarningMAXDone) {
                    String temp = getString(R.string.toast_alert_max_vip_avatar_contacts);
                    String message = String.format(temp, 6);
                    Toast.makeText (this, message, Toast.LENGTH_LONG).show ();
                    mIsWarningMAXDone = true;
                }

			} else {
				enabled = mCursorAdapter.getCount() <= 0 ? false : true;
			}
		}

		return enabled;
	}

	/**
	 * Holds the activity weakly, so a query that finishes late does not keep a destroyed activity
	 * alive.
	 */
	protected class QueryHandler extends AsyncQueryHandler {
		private final WeakReference<AvatarEditActivity> mActivity;

		public QueryHandler (Context context)
		{
			super (context.getContentResolver ());
			mActivity = new WeakReference<AvatarEditActivity> ((AvatarEditActivity) context);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie,
				Cursor cursor)
		{
			final AvatarEditActivity activity = mActivity.get ();
			if ((activity == null) || activity.isFinishing ())
			{
				mWorkerHandler.closeCursor (cursor);
				return;
			}
			switch (token) {
			case QUERY_TOKEN_LIST:
				if (DEBUG)
					Log.v(TAG, "QUERY_TOKEN_LIST");
				// Rebuilds the member ids from the returned rows. The set is cleared first so that
				// ids no longer in the group are dropped.
				mGroupMemberId.clear ();
				setAdapter (cursor);
				if (cursor != null)
				{
					try
					{
						mPersonIdIdx = cursor.getColumnIndexOrThrow(Contacts._ID);
						mPersonNameIdx = cursor.getColumnIndexOrThrow (Contacts.DISPLAY_NAME);
					}
					catch (IllegalArgumentException e)
					{
						Log.e (TAG, "MemberListItemAdapter - Database column not found: " + e.toString (), e);
					}
					if(cursor.moveToFirst())
					{
						do
						{
							mGroupMemberId.add (cursor.getInt (mPersonIdIdx));
						} while (cursor.moveToNext ());
					}
					// Rewinds the cursor after the id pass so the adapter starts from the first
					// row.
					cursor.moveToFirst ();
					setAdapter (cursor);
				}
				mCanShowButton = true;
				activity.adjustButtonEnabled ();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * setItemId must be called before a click, because onClick passes the stored id to
	 * doRemoveListItem.
	 */
	protected class OnRemoveClickListener implements View.OnClickListener
	{
		protected int mItemId;

		public OnRemoveClickListener()
		{
		}

		public void setItemId(int id)
		{
			mItemId = id;
		}

		@Override
		public void onClick (View v)
		{
			doRemoveListItem(mItemId);
		}
	}

	/**
	 * Turns list positions into item indices by subtracting the header count and moves the item by
	 * adjacent swaps. For example, from 4 to 1 swaps (3,4), (2,3) and (1,2), so the item lands at
	 * 1 and items 1 to 3 shift down by one. A target beyond the last item, or from equal to to,
	 * leaves the order as it is, but the adapter is still notified.
	 */
	private HtcReorderListView.DropListener mDropListener = new HtcReorderListView.DropListener()
    {
        public void drop(int from, int to)
        {
            ArrayList<ContactsOrderRemoveItemListAdapter.MemberItem> itemList = mCursorAdapter.getOrderMemberList();
            if(mListView.getHeaderViewsCount() > 0)
            {
                int headerViewCount = mListView.getHeaderViewsCount();
                from -= headerViewCount;
                to -= headerViewCount;
            }
            if (to < 0)
                to = 0;
            ContactsOrderRemoveItemListAdapter.MemberItem item;
            int size = itemList.size();
            if (to < 0 || to > size - 1 || from == to)
            {
            }
            else
            {
                if (from > to)
                {
                    for (int i = from; i > to; i--)
                    {
                        item = itemList.get(i - 1);
                        itemList.set(i - 1, itemList.get(i));
                        itemList.set(i, item);
                    }
                }
                else if (from < to)
                {
                    for (int i = from; i < to; i++)
                    {
                        item = itemList.get(i + 1);
                        itemList.set(i + 1, itemList.get(i));
                        itemList.set(i, item);
                    }
                }
            }

            mCursorAdapter.notifyDataSetChanged();
        }
    };

	/**
	 * Runs on SavingThread. Each id in mToBeRemovedId is removed from the type-4 HTC data group.
	 * Ids whose removal returns true are sent in a single broadcast, and no broadcast is sent when
	 * none succeed.
	 */
	protected void doUpdate() {

		ArrayList<Long> addedList = new ArrayList<Long>();
		ArrayList<Long> removedList = new ArrayList<Long>();

		Iterator<Integer> iterator = mToBeAddedId.iterator();
		while(iterator.hasNext()){
			int id = iterator.next();
			addedList.add(Long.valueOf(id));

			if(DEBUG)
				Log.v(TAG,"dumping adding!  " + id);
		}
		iterator = mToBeRemovedId.iterator();
		while(iterator.hasNext()){
			int id = iterator.next();
			removedList.add(Long.valueOf(id));

			if(DEBUG)
				Log.v(TAG,"dumping removing!  " + id);
		}

		ArrayList<Long> broadcastRemovedList =  new ArrayList<Long>(removedList.size());
		for(long rm_id : removedList){
			boolean done = HTCDataMimetypeUtil.removeMembersFromHTCDataGroup(mResolver, rm_id, 4);

			if(done){
				broadcastRemovedList.add(rm_id);
			}
		}

		if(!broadcastRemovedList.isEmpty()){
			ContactsUtils.broadcastFavoriteChangeAvatarRemoveIntent(this, broadcastRemovedList);
		}
	}
	/**
	 * A current member moves to the remove set. A pending addition is simply dropped. Both cases
	 * reload the list, while an unknown id is only logged. The save state is re-evaluated in every
	 * case.
	 */
	protected void doRemoveListItem(int id)
	{
		if (mGroupMemberId.remove (id))
		{
			mToBeRemovedId.add (id);
			startQueryList ();
		}
		else if (mToBeAddedId.remove (id))
		{
			startQueryList ();
		}
		else
			Log.e (TAG, "doRemoveListItem - Oops removing of an item that's not in the list");
		adjustButtonEnabled ();
	}

	/**
	 * The first call creates the adapter, sets the list's drag handle id and installs the adapter.
	 * Later calls only swap its cursor.
	 */
	protected void setAdapter(Cursor cursor)
	{
		if (mCursorAdapter == null)
		{
			mCursorAdapter = new ContactsOrderRemoveItemListAdapter (AvatarEditActivity.this, cursor, mSeparaterView);
			mInsertListAdapter = new SeparatorControlInsertNewListAdapter (mCursorAdapter, true, false);
			((HtcReorderListView)mList).setDraggerId(mCursorAdapter.getDragItemID ());
			setListAdapter (mCursorAdapter);
		}
		else
			mCursorAdapter.changeCursor (cursor);
	}

	/**
	 * doInBackground runs the id query off the main thread. onPostExecute hands the cursor to the
	 * adapter and marks loading as finished so Save can be enabled.
	 */
	private static class RestoredContactsTask extends WeakAsyncTask<Void, Void, Cursor, AvatarEditActivity> {
		public RestoredContactsTask(AvatarEditActivity target) {
            super(target);
        }
        @Override
        protected Cursor doInBackground(AvatarEditActivity target, Void... params)
        {
            return target.restoredOnSaveInstanceData();
        }

        @Override
        protected void onPostExecute(AvatarEditActivity target, Cursor cursor) {
          target.mCursorAdapter.changeCursorWithoutProcess (cursor);
          target.mCanShowButton = true;
          target.adjustButtonEnabled ();
        }
    }

	/**
	 * The order of steps matters. processRemoveAccount must fill mToBeRemovedId before doUpdate
	 * removes those ids, and doRearrangeData then writes sort keys for the kept items. On
	 * SQLiteFullException the activity still finishes, but without setting RESULT_OK.
	 */
	class SavingThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
                processRemoveAccount ();
                doUpdate ();
                doRearrangeData ();
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				mUIHandler.sendEmptyMessageDelayed(MSG_FINISH_SELF, 300);
			}
			catch (SQLiteFullException e)
			{
				mUIHandler.sendEmptyMessageDelayed(MSG_FINISH_SELF, 300);
			}
		}
	}

	/**
	 * Creates the dialog only once, so repeated calls do not stack dialogs.
	 */
	private void showProgressDialog() {

	    if(mSaveProgressDialog == null) {

	        String displayStr = getString(R.string.va_wait);

	        mSaveProgressDialog = HtcProgressDialog.show(this, null,displayStr, true, false);
	    }
	}

	/**
	 * Clearing the reference lets showProgressDialog create a new dialog next time.
	 */
	private void dismissProgressDialog() {

		if(mSaveProgressDialog != null && mSaveProgressDialog.isShowing()) {
			mSaveProgressDialog.dismiss();
			mSaveProgressDialog = null;
		}
	}

	/**
	 * Runs on the background thread. It queries the union of member and pending-add ids, sorted by
	 * display name, and returns null when the union is empty. The list is built with leading
	 * commas and the first one is cut off, so {3, 7} becomes ",3,7" and then "3,7".
	 */
	protected Cursor restoredOnSaveInstanceData()
	{
		Cursor cursor = null;
		StringBuilder idList = new StringBuilder();

		HashSet<Integer> selectedMap = new HashSet<Integer> ();
		selectedMap.addAll(mGroupMemberId);
		selectedMap.addAll(mToBeAddedId);

		if (selectedMap.size() == 0)
		{
			return null;
		}
		for (Integer addedID : selectedMap)
			idList.append("," + addedID);

		final String selection = Contacts._ID+"   IN (" + idList.substring(1) + ")";
		final String orderBy = Contacts.DISPLAY_NAME +" ASC";

		if (mGroupMemberId.size() > 0 || mToBeAddedId.size() > 0 || mToBeRemovedId.size() > 0)
		{
			cursor = mResolver.query(HtcContactsContract.Contacts.SIMPLE_CONTENT_URI, CONTACTS_SUMMARY_PROJECTION, selection, null, orderBy);
			// The saved order is reapplied before the cursor is returned to onPostExecute.
			rearrangRestoredData (cursor);
		}
		return cursor;
	}
	/**
	 * Rows with no saved snapshot entry keep their name order at the front. Rows with an entry
	 * regain their saved deleted flag and are placed at their saved index. For example, snapshot
	 * {A:{false,0}, B:{true,1}} with rows C, A, B gives [C, A, B] with B flagged deleted.
	 */
	private void rearrangRestoredData(Cursor cursor)
	{
		ArrayList<ContactsOrderRemoveItemListAdapter.MemberItem> memberItems = new ArrayList<ContactsOrderRemoveItemListAdapter.MemberItem> (mCheckRemoved.size());
		ArrayList<ContactsOrderRemoveItemListAdapter.MemberItem> newMemberItems = new ArrayList<ContactsOrderRemoveItemListAdapter.MemberItem> ();
		// Sized to the snapshot, whose positions run from 0 to size-1 because
		// processStoreBooleanForm numbers them that way.
		ContactsOrderRemoveItemListAdapter.MemberItem[] addedItems = new ContactsOrderRemoveItemListAdapter.MemberItem[mCheckRemoved.size ()];
		int idIdx = -1, nameIdx = -1, photoIdIdx = -1, accountTypeIdx = -1, readonlyIdx = -1, lookupIdx = -1;
		if(idIdx == -1)
		{
			idIdx = cursor.getColumnIndex("_id");
		}
		if(nameIdx == -1)
		{
			nameIdx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
		}
		if(photoIdIdx == -1)
		{
			photoIdIdx = cursor.getColumnIndex(Contacts.PHOTO_ID);
		}
		if (accountTypeIdx == -1)
		{
			accountTypeIdx =  cursor.getColumnIndex ("ext_account_Type");
		}
		if (readonlyIdx == -1)
		{
			readonlyIdx = cursor.getColumnIndex ("contact_is_read_only");
		}
		if (lookupIdx == -1)
		{
			lookupIdx = cursor.getColumnIndex (Contacts.LOOKUP_KEY);
		}
		if(cursor.moveToFirst())
		{
			ContactsOrderRemoveItemListAdapter.MemberItem item = null;
			long id;
			String name;
			long photoId;
			int setIndex = 0;
			do
			{
				id = cursor.getLong(idIdx);
				name = cursor.getString(nameIdx);
				photoId = cursor.getLong(photoIdIdx);
				item = new ContactsOrderRemoveItemListAdapter.MemberItem(id,name);
				item.PhotoID = photoId;
				if (accountTypeIdx >= 0 && lookupIdx >= 0)
				{
					String accountType = cursor.getString (accountTypeIdx);
					String lookup = cursor.getString (lookupIdx);

					if (LinkUtils.isLinkedContact (lookup))
						accountType = "Linked";
					item.accountType = accountType;
				}
				if (readonlyIdx >= 0)
				{
					item.isReadOnly = (cursor.getInt (readonlyIdx) == 1);
				}
                if (mCheckRemoved.containsKey (id))
                {
                    // restore the saved deleted flag and position
                    Object[] arrayValue = mCheckRemoved.get (id);
                    item.IsDeleted = (Boolean) arrayValue[0];
                    addedItems[(Integer) arrayValue[1]] = item;
                }
                else
                {
                    newMemberItems.add (setIndex,item);
                    setIndex++;
                }
			} while(cursor.moveToNext());
		}
		// Snapshot slots whose contact was not returned by the query stay null and are skipped.
		for (ContactsOrderRemoveItemListAdapter.MemberItem i: addedItems)
		{
			if (i != null)
				memberItems.add (i);
		}
		if (memberItems.size () >0)
		    newMemberItems.addAll (memberItems);
		mCursorAdapter.reassignOrderMemberList (newMemberItems);
		// Clearing the snapshot means it is applied only once and a later reload uses plain name
		// order.
		mCheckRemoved.clear ();
	}
	/**
	 * Each group is applied in its own batch under ContactsContract.AUTHORITY. A failing group is
	 * logged and the remaining groups are still applied.
	 */
	protected void doRearrangeData()
	{
		ArrayList<ArrayList<ContentProviderOperation>> applyListGroup = generateOperation ();
		if (applyListGroup != null)
		{
			for (ArrayList<ContentProviderOperation> applyList: applyListGroup)
			{
				if(applyList != null && applyList.size() > 0)
				{
					try
					{
						mResolver.applyBatch(ContactsContract.AUTHORITY, applyList);
					}
					catch (RemoteException e)
					{
						e.printStackTrace ();
					}
					catch (OperationApplicationException e)
					{
						e.printStackTrace ();
					}
				}
			}
		}
	}

	/**
	 * Walks the kept items in their current list order and builds one update per item, setting
	 * data3 to its position as a nine-digit zero-padded string. The update targets the contact's
	 * HTC ext data row whose data1 is "4". Deleted items are skipped and do not use up an order
	 * number.
	 */
	private ArrayList<ArrayList<ContentProviderOperation>> generateOperation()
	{
		ArrayList<ArrayList<ContentProviderOperation>> operationListGroup = new ArrayList<ArrayList<ContentProviderOperation>> ();
		Uri uri = ContactsContract.Data.CONTENT_URI;
		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation> ();

		int order = 1;
		// 10^9 fits in an int, and adding it before dropping the leading digit gives fixed-width
		// keys. For example, order 1 gives 1000000001 and then "000000001", so the lexical order
		// of the keys matches the numeric order.
		int MAX = (int) Math.pow (10, 9);
		int counts = 0;

		for (ContactsOrderRemoveItemListAdapter.MemberItem i: mCursorAdapter.getOrderMemberList ())
		{
			if (!i.IsDeleted)
			{
				// zero-padded nine-digit sort key
				String orderSequence = Integer.toString(order + MAX);
				orderSequence = orderSequence.substring(1);

				final long contactId = i._id;
				final StringBuilder selection = new StringBuilder();
				selection.append("mimetype=? AND data1=? AND contact_id=?");
				final List<String> selectionArgs = new ArrayList<String>();
				selectionArgs.add("com.htc.htccontacts/htc_data_ext");
				selectionArgs.add(String.valueOf(4));
				selectionArgs.add(String.valueOf(contactId));

				final ContentValues values = new ContentValues();
				values.put ("data3", orderSequence);

				ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);

				builder.withValues(values);
				builder.withSelection(selection.toString(), selectionArgs.toArray (new String[0]));
				ContentProviderOperation operation = builder.build();
				operationList.add (operation);
				order++;
				counts ++;
				// Starts a new group after every 450 operations, and any remainder is added after
				// the loop.
				if (counts >= MAX_APPLY_BATCH)
				{
					counts = 0;
					operationListGroup.add (operationList);
					operationList = new ArrayList<ContentProviderOperation> ();
				}
			}
		}
		if (operationList.size () >0)
			operationListGroup.add (operationList);
		return operationListGroup;
	}

	/**
	 * Clears the shown rows, shows the empty and loading views, and disables Save until
	 * RestoredContactsTask delivers the new cursor.
	 */
	protected void setEmptyLoadingPageEnable()
	{
		if (mCursorAdapter != null)
		mCursorAdapter.changeCursorWithoutProcess (null);
		this.mEmptyView.setVisibility (View.VISIBLE);
		this.mLoadingLayout.setVisibility (View.VISIBLE);
		mCanShowButton = false;
		adjustButtonEnabled ();
	}

	@Override
	protected void onListItemClick(HtcListView l, View v, int position, long id)
	{
		// The adapter handles the tap on the row. The save button is then re-evaluated, since its
		// state depends on the adapter's deleted flags.
		mCursorAdapter.setCheckBoxClick (v, position, id);
		adjustButtonEnabled ();

	}
}
