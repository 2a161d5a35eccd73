/*
 * Lists raw contacts grouped by the aggregated contact they belong to, and lets the user uncheck
 * raw contacts to split them out of their group. An AsyncQueryHandler loads rows from a
 * raw_contact_list URI. Each completed query swaps the cursor into the list adapter, drops
 * remembered unchecked ids that no longer exist, and rebuilds one LinkInfo per group of two or
 * more raw contacts. Link-button presses and select or deselect all move ids between each group's
 * keep and removed lists under mLock. Saving shows a progress dialog and starts a worker thread
 * that turns those lists into split operations, applies them in batches, then posts a message that
 * requeries and hides the footer bar.
 */
package com.htc.contacts.link;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Toast;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.notification.NotificationCarouselFragment;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.google.common.collect.Lists;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LinkedContactsFragment extends BaseListFragment {
	private static final String TAG = "LinkedContactsFragment";
	private static final int MENU_DE_DUPLICATE_CONTACTS = 3;

	private static final int RESULT_SHOW_CONTACT_INFO = 1;
	private static final int RESULT_DE_DUPLICATE = 2;

	/**
	 * Methods in this class look columns up by name with getColumnIndex rather than by these
	 * indices; photo_id is requested as a plain column string.
	 */
	protected static final String[] RAW_RAWCONTACTS_PROJECTION = new String[] {
	        RawContacts._ID, // 0
	        RawContacts.DISPLAY_NAME_PRIMARY, // 1
	        RawContacts.CONTACT_ID, // 2
	        "photo_id", // 3
	        RawContacts.ACCOUNT_NAME, // 4
	        RawContacts.ACCOUNT_TYPE, // 5
	        RawContacts.DELETED, // 6
	        RawContacts.AGGREGATION_MODE, //7
	        RawContacts.DATA_SET,  // 8
	};

	private Cursor mCursor;
	private DisplayLinkedListAdapter mListAdapter;
	private DSObserver mObserver;
	private QueryHandler mQueryHandler;
	protected ContentResolver mResolver;
	private DisplayLinkedListWrapperAdapter mWrapperAdapter;

	// containers and lock objects
	private ArrayList<Integer> mRemovedRawIds = new ArrayList<Integer>();
	private Object mLock = new Object();
	/**
	 * One LinkInfo per contact group of at least two raw contacts, in cursor order.
	 * setChildSelected2 indexes it by the parent position the wrapper adapter reports, so both
	 * must count groups the same way.
	 */
	private ArrayList<LinkInfo> mChilds = new ArrayList<LinkInfo>();
	/**
	 * Split operations queued by syncAtLast and drained by applyBatchOperations, whose finally
	 * block empties it.
	 */
	final ArrayList<ContentProviderOperation> mOperations = Lists.newArrayList();


	private HtcProgressDialog mProgressDialog = null;

	BackgroundWorkerHandler mWorkerHandler = null;
	private boolean mIsSplitContact = false;
	private boolean isOK = true;

	public NotificationCarouselFragment mParent = null;//used for footer bar;

	/**
	 * Both the full list query and the group query after a search read this path under the
	 * contacts authority.
	 */
	private Uri mLinkedContactUri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),"raw_contacts/raw_contact_list");

	/* add for search mode */
	private boolean SEARCH_MODE = false;

	private static final int OPTION_MENU_SELECT_ALL = 1;
	private static final int OPTION_MENU_UN_SELECT_ALL = 2;

	private static final int HANDLER_MSG_FINISH_SELF = 0;
	private static final int QUERY_TOKEN_LINKED = 0;
	private static final int QUERY_TOKEN_FILTER = 1;
	private static final int QUERY_TOKEN_GROUP = 2;

	/**
	 * Bound to the looper of the thread that constructs the fragment; the save worker posts
	 * HANDLER_MSG_FINISH_SELF here so the requery and footer update run on that thread instead of
	 * the worker.
	 */
	private Handler	mUIHandler =  new Handler(){
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				return;	// return when activity is exit
			}
			switch (msg.what) {
			case HANDLER_MSG_FINISH_SELF:
				startAsyncQurey();

				if(mParent!=null){
					mParent.setFooterBarAreaVisible(false);
				}

				// Re-arm isOnce so a later save can open a new progress dialog, and clear
				// mIsSplitContact for the next run.
				isOnce = true;
				mIsSplitContact = false;
			break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mResolver = getActivity().getContentResolver();

		mQueryHandler = new QueryHandler(this); // instantiate query handler

		SEARCH_MODE = false;

		initListView(); // initialize ListView

		// Register with the carousel parent through mDisplayLink and keep it for footer bar
		// updates.
		if(getParentFragment()!=null && getParentFragment() instanceof NotificationCarouselFragment){
			mParent = (NotificationCarouselFragment) getParentFragment();
			if(mParent!=null){
				mParent.mDisplayLink = this;
			}
		}

		mWorkerHandler = new BackgroundWorkerHandler(getActivity().getContentResolver());

		// Start with no pending operations and allow one save.
		mOperations.clear(); // clear before linking action
		isOnce = true;

		if(getParentFragment()!=null &&  getParentFragment() instanceof NotificationCarouselFragment){
			((NotificationCarouselFragment)getParentFragment()).setFooterBar();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, OPTION_MENU_SELECT_ALL, Menu.NONE, R.string.va_select_all);
		menu.add(Menu.NONE, OPTION_MENU_UN_SELECT_ALL, Menu.NONE, R.string.va_deselect_all);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu  menu) {
		MenuItem ms = menu.findItem(OPTION_MENU_SELECT_ALL);
		MenuItem mus = menu.findItem(OPTION_MENU_UN_SELECT_ALL);

		// Select all stays enabled while any row is unchecked, deselect all while at least one row
		// is checked. Example: 5 rows with 2 unchecked give check 3, so both items are enabled.
		if(ms != null || mus != null) {
			int all = getCurrentCursorCount();
			int check = getCurrentCursorCheckedNumber();
			if(ms != null) {
				ms.setEnabled(all != check);
			}
			if(mus != null) {
				mus.setEnabled(check != 0);
			}
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
      if(OPTION_MENU_SELECT_ALL==id){
        setAllItemChecked(true);
        updateSaveButtonState();
      }else if(OPTION_MENU_UN_SELECT_ALL==id){
        setAllItemChecked(false);
        updateSaveButtonState();
      }
		return super.onOptionsItemSelected(item);
	}

	private void initListView() {
		getListView().setFastScrollEnabled(true);
		this.setEmptyText(R.string.htc_company_directory_empty);
		//create adapters for the ListView
		mObserver = new DSObserver();
		// The adapters are built while mCursor is still null; the first QUERY_TOKEN_LINKED result
		// supplies the cursor and installs the wrapper as list adapter.
		mListAdapter= new DisplayLinkedListAdapter(this, mCursor, mRemovedRawIds);
		mWrapperAdapter = new DisplayLinkedListWrapperAdapter(this, mListAdapter);
		mListAdapter.registerDataSetObserver(mObserver);

		getListView().setOnScrollListener(mWrapperAdapter);
	}

  /**
   * Every change to checked state calls this to show the parent's footer bar.
   */
  protected void updateSaveButtonState() {
    if(mParent!=null){
      mParent.setFooterBarAreaVisible(true);
    }
  }

  @Override
  public void onListItemClick(HtcListView l, View v, int position, long id) {
      Log.d(TAG, "------------onListItemClick");

      // Convert the list position to an adapter position by removing header rows; ids of 0 or less
      // belong to dummy rows and are ignored.
      int cur_pos=position - getListView().getHeaderViewsCount();

      long _id =mWrapperAdapter.getItemId(cur_pos);
      if (_id > 0) {//for dummy view, do nothing
          Intent intent = new Intent();
          intent.setClassName("com.htc.contacts","com.htc.contacts.link.widget.ShowContactInfoDialog");
          final Uri contactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,_id);
          intent.setData(contactUri);
          Object c = mWrapperAdapter.getItem(cur_pos);
          String display_name;
          String accountType;
          String dataSet;
          // Only a Cursor item supplies name, account and photo; otherwise the dialog receives
          // just the raw contact URI.
          if(c instanceof Cursor){
              display_name = ((Cursor)c).getString(((Cursor)c).getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
            accountType = ((Cursor)c).getString(((Cursor)c).getColumnIndex(RawContacts.ACCOUNT_TYPE));
            dataSet = ((Cursor)c).getString(((Cursor)c).getColumnIndex(RawContacts.DATA_SET));

            // Delete and edit are offered only for raw contacts from an editable account type.
            if(ContactsUtils.isEditableAccountType(mAppContext, accountType, dataSet)){
              //can be edit or delete
              intent.putExtra("can_delete", true);
              intent.putExtra("can_edit", true);
            }
              long photo_id = ((Cursor)c).getLong(((Cursor)c).getColumnIndex("photo_id"));
              intent.putExtra(RawContacts.DISPLAY_NAME_PRIMARY, display_name);
              intent.putExtra("photo_id", photo_id);
          }
          // A RESULT_OK from this dialog triggers a requery in onActivityResult.
          startActivityForResult(intent,RESULT_SHOW_CONTACT_INFO);
      }
  }

  /**
   * Toggles one raw contact between kept and removed, then redraws the list and shows the footer
   * bar; ids of 0 or less are dummy rows.
   */
  public void onLinkButtonPressed(int _id,int curPos){
    Log.d(TAG, "------------onLinkButtonPressed");
    if (_id > 0) {//for dummy view, do nothing
        setChildSelected2(_id,curPos);

        updateSaveButtonState();
        mWrapperAdapter.notifyDataSetChanged();
        if(mParent!=null){
          mParent.setFooterBarAreaVisible(true);
        }
    }
  }

	@Override
	public void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
        Log.d(TAG, "onActivityResult:" + requestCode + ":" + resultCode);

	if ((RESULT_SHOW_CONTACT_INFO == requestCode || RESULT_DE_DUPLICATE == requestCode) && Activity.RESULT_OK == resultCode) {
	   startAsyncQurey();
	}
	}

	/**
	 * Flips cid: if not yet unchecked it is added to mRemovedRawIds and moved to the removed list
	 * of the group at the parent position of curPos; otherwise it is taken out and moved back to
	 * that group's keep list. mChilds.get throws if the parent position lies outside the current
	 * groups.
	 */
	private void setChildSelected2(int cid, int curPos) {
		/* use if-else depends on current state */
		if (DEBUG)
		Log.d(TAG, "------------cursor position:" + curPos);
		if (DEBUG)
		Log.d(TAG, "------------CHILD ID:" + cid);

		synchronized (mLock) {
			if (!mRemovedRawIds.contains(cid)) {
				mRemovedRawIds.add(cid);
				int parent_position = mWrapperAdapter.getParentPosByCursor(curPos);
				if (DEBUG)
				Log.d(TAG, "------------parent_position:"+parent_position);
				LinkInfo info = mChilds.get(parent_position);
				info.delete(cid);
			} else {
				// Remove by the index from indexOf, since remove(cid) with an int would treat cid
				// as a position.
				mRemovedRawIds.remove(mRemovedRawIds.indexOf(cid));
				int parent_position = mWrapperAdapter.getParentPosByCursor(curPos);
				if (DEBUG)
				Log.d(TAG, "------------parent_position:"+parent_position);
				LinkInfo info = mChilds.get(parent_position);
				info.add(cid);
			}
		}
	}


	public boolean isForgroundActivity() {
		return mIsForegroundActivity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if(mListAdapter!=null){
			mListAdapter.unregisterDataSetObserver(mObserver);

			// The cursor is closed through the worker handler and the reference dropped, so a
			// later view starts without it.
			if(mCursor!=null && !mCursor.isClosed()){
				mWorkerHandler.closeCursor(mCursor);
				mCursor = null;
			}
		}

		//clean the mHeaderViewPos in wrapper adapter
		if(mWrapperAdapter!=null){
			mWrapperAdapter.clearContactHeaderInfo();
		}
	}

	/**
	 * Rebuilds mRemovedRawIds from scratch: empty when selecting all, or every shown raw contact
	 * id when deselecting. Only rows with a positive view type and a positive id count. Each
	 * group's ids are then moved wholesale to keep or removed.
	 */
	protected void setAllItemChecked(boolean selected) {
	if (null != mListAdapter && mWrapperAdapter != null && null != mList) {
	  synchronized (mLock) {
		mRemovedRawIds.clear();

		for (int i = 0; i < mWrapperAdapter.getCount(); i++) {
		  int viewType = mWrapperAdapter.getItemViewType(i);
		  //it's not dummy view
		  if (viewType > 0) {
			int cur_position = mWrapperAdapter.getCursorPosition(i);
			int child_id = (int) mListAdapter.getItemId(cur_position);
			if (child_id > 0) {//for dummy view,do nothing
			  if(!selected){
				mRemovedRawIds.add(child_id);
			  }
			}
		  }
		}

		for(LinkInfo info:mChilds){
		  if(selected){
			info.addAll();
		  }else{
			info.deleteAll();
		  }
		}
	  }
	  this.updateSaveButtonState();
	  mWrapperAdapter.notifyDataSetChanged();
	}
	}

	private int getCurrentCursorCount() {
		int cnt = 0;
		Adapter adapter = mListAdapter;
		if(adapter!= null) {
			cnt = adapter.getCount();
		}
		return cnt;
	}

	/**
	 * Counts every adapter row whose id is not in mRemovedRawIds. Example: 5 rows with ids 7 and 9
	 * unchecked return 3.
	 */
	protected int getCurrentCursorCheckedNumber() {
		int cnt = 0;
		HtcListView list = getListView();
		Adapter adapter = mListAdapter;
		if(list != null && adapter != null ) {
			int count = adapter.getCount();
			for(int i = 0 ; i < count ; i++) {
				int id = (int) adapter.getItemId(i);
				if (!mRemovedRawIds.contains(id)) {
					cnt++;
				}
			}
		}
		return cnt;
	}

	/**
	 * Reloads the full list; the result arrives in QueryHandler.onQueryComplete with
	 * QUERY_TOKEN_LINKED.
	 */
	public void startAsyncQurey() {
		Log.d(TAG, "-----------startAsyncQurey");
		mQueryHandler.startQuery(QUERY_TOKEN_LINKED, null, mLinkedContactUri,
				RAW_RAWCONTACTS_PROJECTION, null, null, null);
	}

	/**
	 * Keeps only the ids in mArrayIds that still appear as a raw contact _ID in c, in their
	 * original order. A null or empty list, a null cursor or an empty cursor leaves the list
	 * unchanged. Each id rescans the cursor from its first row, so the cost grows with ids times
	 * rows, and the cursor is left wherever the last scan stopped.
	 */
	private void syncOnCursor(ArrayList<Integer> mArrayIds, Cursor c) {
		synchronized (mLock) {
        if (null != mArrayIds && mArrayIds.size() > 0) {
            if (null != c) {
                if (c.getCount() > 0) {
                    ArrayList<Integer> mOriIds = (ArrayList<Integer>) mArrayIds
                            .clone();
                    mArrayIds.clear();

                    for (int id : mOriIds) {
                        if (c.moveToFirst()) {
                            do {
                                if (id == c.getInt(c
                                        .getColumnIndex(ContactsContract.RawContacts._ID))) {
                                    mArrayIds.add(id);
                                    break;
                                }
                            } while (c.moveToNext());
                        }
                    }
                }
            }
        }
		}
	}
	/**
	 * Rebuilds mChilds from c. Consecutive rows with the same CONTACT_ID form one group, and each
	 * raw id goes to removed if it is in mArrayIds, otherwise to keep. Rows of one contact that
	 * are not adjacent in the cursor form separate groups.
	 */
	private synchronized void syncOnChild(ArrayList<Integer> mArrayIds,Cursor c) {
		//dynamically update mChilds by newest cursor
		//generate all default child s
		synchronized (mLock) {
		mChilds.clear();
		if(null!=c && c.getCount()>0){
			// pre_id starts at 0, so the first row opens a group unless its contact id is 0; in
			// that case info stays null and the row is skipped.
			int pre_id=0;
			LinkInfo info=null;

			if(c.moveToFirst()){
				do{
					int cur_id=c.getInt(c.getColumnIndex(RawContacts.CONTACT_ID));
					if(cur_id != pre_id){// create new
						info = new LinkInfo();
						mChilds.add(info);
					}
					if(null != info){
						int child_id =c.getInt(c.getColumnIndex(RawContacts._ID));
						if(mArrayIds.contains(child_id)){
							info.delete(child_id);
						}else{
							info.add(child_id);
						}
					}

					pre_id=cur_id;
				}while(c.moveToNext());
			}
		}

		// Iterate over a copy so removing from mChilds does not disturb the loop. Groups with one
		// raw contact or fewer have nothing to split and are dropped.
		ArrayList<LinkInfo> tmpChilds=(ArrayList<LinkInfo>) mChilds.clone();
		for(LinkInfo info:tmpChilds){
			if(info.mKeepRaws.size()+info.mRemovedRaws.size() <=1){
				mChilds.remove(info);
			}
		}
		}
	}

	/**
	 * Builds a CONTACT_ID IN filter from the contact ids of a search result, closes that cursor,
	 * and queries every raw contact of those contacts. Example: ids 5 and 9 build "contact_id IN (
	 * 5,9," and trimming the last character gives "contact_id IN ( 5,9)". With no rows, the trim
	 * removes the space instead, giving "contact_id IN ()".
	 */
	private void queryGroupRawAfterSearch(Cursor cursor) {
		StringBuilder sb = new StringBuilder();
		sb.append(RawContacts.CONTACT_ID + " IN ( ");

		if(cursor != null) {
			while (cursor.moveToNext()) {
				sb.append(cursor.getLong(cursor.getColumnIndex(RawContacts.CONTACT_ID)));
				sb.append(",");
			}
			cursor.close();
		}

		sb.setLength(sb.length()-1);
		sb.append(")");

		mQueryHandler.startQuery(QUERY_TOKEN_GROUP, null, mLinkedContactUri, RAW_RAWCONTACTS_PROJECTION, sb.toString() ,null,null);
	}

  /**
   * Saving only opens the progress dialog and starts the worker; the changes are computed and
   * applied off the UI thread.
   */
  public void doSaveAction() {
    showAsyncProgressBeforeFinish(getActivity());
  }

  /**
   * Cancel resets every row to checked, discarding pending unchecks, and hides the footer bar.
   */
  public void doCancelAction() {
    setAllItemChecked(true);
      if(mParent!=null){
        mParent.setFooterBarAreaVisible(false);
      }
  }

  /**
   * Holds the fragment weakly; a result that arrives after the fragment is gone or detached only
   * closes its cursor.
   */
  protected class QueryHandler extends AsyncQueryHandler {
        protected final WeakReference<LinkedContactsFragment> mFragment;

        public boolean loadParentComplete = false;
        public boolean loadChildComplete = false;
        public QueryHandler(LinkedContactsFragment fragment) {
            super(fragment.getActivity().getContentResolver());
            mFragment = new WeakReference<LinkedContactsFragment>(fragment);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			Log.d(TAG, "-----------onQueryComplete: " + (cursor == null ? 0 : cursor.getCount()));
            LinkedContactsFragment fragment = mFragment.get();
            if (fragment == null || false == fragment.isAdded()) {
                if (cursor != null)
                    mWorkerHandler.closeCursor(cursor);

                return;
            }

			// Linked and group results are handled alike: install the cursor, prune unchecked ids
			// to rows that still exist, then rebuild groups from the pruned list. The wrapper is
			// set as list adapter only on the first result.
			if(token == QUERY_TOKEN_LINKED) {
				mCursor = cursor;
				mListAdapter.changeCursor(mCursor);
				mListAdapter.updateIndex(mCursor);
				syncOnCursor(mRemovedRawIds,mCursor);
				syncOnChild(mRemovedRawIds,mCursor);
				 if(getListAdapter()==null){
					 setListAdapter(mWrapperAdapter);
				 }
			} else if(token == QUERY_TOKEN_FILTER) {
				// A filter result lists matching contacts only; it becomes a second query for all
				// of their raw contacts.
				queryGroupRawAfterSearch(cursor);
			} else if(token == QUERY_TOKEN_GROUP) {
				mCursor = cursor;
				 mListAdapter.changeCursor(mCursor);
				 mListAdapter.updateIndex(mCursor);
				 syncOnCursor(mRemovedRawIds,mCursor);
				 syncOnChild(mRemovedRawIds,mCursor);
				 if(getListAdapter()==null){
					 setListAdapter(mWrapperAdapter);
				 }
			}

        }
    }

  /**
   * Raw contact ids of one contact group, split into kept and removed. add and delete move one id
   * across without duplicates, so when the lists change only through these methods an id sits in
   * at most one of them.
   */
  public static class LinkInfo{
    public ArrayList<Integer> mKeepRaws=new ArrayList<Integer>();
    public ArrayList<Integer> mRemovedRaws=new ArrayList<Integer>();
    LinkInfo(){
      mKeepRaws.clear();
      mRemovedRaws.clear();
    }
    public void add(int id){
      if(!mKeepRaws.contains(id)) mKeepRaws.add(id);
      // Remove by index: remove(id) with an int would treat id as a position.
      if(mRemovedRaws.contains(id)) mRemovedRaws.remove(mRemovedRaws.indexOf(id));
    }
    public void delete(int id){
      if(mKeepRaws.contains(id)) mKeepRaws.remove(mKeepRaws.indexOf(id));
      if(!mRemovedRaws.contains(id)) mRemovedRaws.add(id);
    }
    /**
     * Moves every removed id to keep without a duplicate check, relying on the two lists being
     * disjoint.
     */
    public void addAll(){
      for(int id:mRemovedRaws){
        mKeepRaws.add(id);
      }
      mRemovedRaws.clear();
    }
    public void deleteAll(){
      for(int id:mKeepRaws){
        mRemovedRaws.add(id);
      }
      mKeepRaws.clear();

    }
  }

	/**
	 * Queues one update on the manual link URI carrying both raw contact ids, with 2 as the
	 * appended id and as the type value. A pair of equal ids queues nothing but is still logged.
	 */
	private void splitContact(long rawContactId1, long rawContactId2) {
	  if (rawContactId1 != rawContactId2) {
		Uri updateUri = ContentUris.withAppendedId(LinkUtils.MANUAL_LINK_CONTENT_URI,2L);
		ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(updateUri);
		builder.withValue("type",2);
		builder.withValue("raw_contact_id1",rawContactId1);
		builder.withValue("raw_contact_id2",rawContactId2);
		mOperations.add(builder.build());
	  }
	  Log.d(TAG,"--------remove pairs: "+rawContactId1+":"+rawContactId2);
	}

  /**
   * In search mode it first runs the full list query synchronously on the calling thread and
   * resyncs mRemovedRawIds and mChilds against it before building operations.
   */
  private void syncAtLast() {
	if (SEARCH_MODE) {
	  final Cursor final_cursor = mResolver.query(mLinkedContactUri, RAW_RAWCONTACTS_PROJECTION, null, null, null);
	  if (null != final_cursor) {
		syncOnCursor(mRemovedRawIds, final_cursor);
		syncOnChild(mRemovedRawIds, final_cursor);
		final_cursor.close();
	  }
	}

	//do remove
	ArrayList<LinkInfo> tmpChilds=(ArrayList<LinkInfo>) mChilds.clone();
	// For each group, pair every kept id with every removed id. Example: keep [1,2] and removed
	// [3] queue (1,3) and (2,3).
	for(LinkInfo info:tmpChilds){
		for(int id1:info.mKeepRaws){
			for(int id2:info.mRemovedRaws){
			    splitContact(id1,id2);
			}
		}
	}

	//split removed raws from each other
	for (LinkInfo linkInfo : tmpChilds) {
		// rightIdx starts at leftIdx, so each id is also paired with itself, and splitContact
		// drops that pair. Example: removed [3,4] queues only (3,4).
		for (int leftIdx = 0; leftIdx < linkInfo.mRemovedRaws.size(); leftIdx++) {
		  for (int rightIdx = leftIdx; rightIdx < linkInfo.mRemovedRaws.size(); rightIdx++) {
		    splitContact(linkInfo.mRemovedRaws.get(leftIdx), linkInfo.mRemovedRaws.get(rightIdx));
		  }
		}
	}
  }

  /**
   * Keeps the wrapper adapter in step with the list adapter: a change recalculates contact headers
   * before the wrapper redraws, and an invalidation drops the header info.
   */
  private class DSObserver extends DataSetObserver{
        public DSObserver() {
        }

        @Override
        public void onChanged() {
          synchronized (this) {//trigger from system query has a chance to be invoked on another thread
            if (false == isAdded()) {
                return;
            }
            synchronized (this) {
              mWrapperAdapter.calculateContactHeader();
              mWrapperAdapter.notifyDataSetChanged();
            }
            super.onChanged();
		  }
        }

        @Override
        public void onInvalidated() {
            if (false == isAdded()) {
                return;
            }
            mWrapperAdapter.notifyDataSetInvalidated();
            mWrapperAdapter.clearContactHeaderInfo();
            super.onInvalidated();
        }

    }

  /**
   * Applies mOperations in transactions of at most 50, taking from the head so the order is kept.
   * Example: 120 operations give batches of 50 and 50, then the remaining 20 in one final call.
   * mIsSplitContact is set before applying, so it is true whenever operations existed, whether or
   * not the batches succeed. Failures are logged, or reported by toast when storage is full.
   */
  private void applyBatchOperations() {
	if (null != mOperations && !mOperations.isEmpty()) {
	  if (DEBUG)
		Log.d(TAG, "manual link total operations: " + mOperations.size());
	  mIsSplitContact = true;

	  try {
		int limit = 50;
		final ArrayList<ContentProviderOperation> OperationsPerTrans = Lists.newArrayList();
		while(mOperations.size() > limit){
		  OperationsPerTrans.clear();
		  for(int i=0;i<limit;i++){
		    OperationsPerTrans.add(mOperations.remove(0));//always remove head
		  }
		  mResolver.applyBatch(ContactsContract.AUTHORITY, OperationsPerTrans);
		}
		if(mOperations.size() > 0) {
		  mResolver.applyBatch(ContactsContract.AUTHORITY, mOperations);
		}
	  } catch (final RemoteException e) {
		e.printStackTrace();
	  } catch (final OperationApplicationException e) {
		e.printStackTrace();
	  } catch (SQLiteFullException e) {
		// This runs on the save worker, so the toast is shown from the UI thread.
		mUIHandler.post(new Runnable() {
		  public void run() {
			Toast.makeText(mAppContext, ResourcesUtils.FrameworkResource.getLowInternalStorageViewTextString(), Toast.LENGTH_LONG).show();
		  }
		});
	  } catch (SQLiteDiskIOException e) {
		Log.e(TAG, e.toString());
	  } catch (SQLiteException e) {
		Log.e(TAG, e.toString());
	  } finally {
		mOperations.clear();
	  }
	}
  }

  /**
   * Allows one save per round: cleared when a save starts and set again by HANDLER_MSG_FINISH_SELF
   * and onActivityCreated.
   */
  boolean isOnce = true;
  private void showAsyncProgressBeforeFinish(final Context context) {
  	// Both checks stop repeated save presses from starting a second dialog and worker.
  	if(null == mProgressDialog && isOnce) {
	  isOnce = false;
	  mProgressDialog = new HtcProgressDialog(context);
	  mProgressDialog.setMessage(getString(R.string.va_wait));
	  mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	  mProgressDialog.setCancelable(false);
	  mProgressDialog.setCanceledOnTouchOutside(false);
	  mProgressDialog.show();
	  manageDialog(mProgressDialog);
	  //consume search key events
	  mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_SEARCH){
			return true;//disable search key
		  }
		  return false;
		}
	  });
	  // The work runs on its own thread while the non-cancelable dialog blocks input.
	  mDoLinkContactOperationThreads thread = new mDoLinkContactOperationThreads();
	  thread.start();
   }
  }
  @Override
  public void onTabChangedResume() {
  	super.onTabChangedResume();
	  // Returning to this tab always requeries the list.
	  startAsyncQurey();
  }

  @Override
  public void onTabChangedPause() {
  	super.onTabChangedPause();
  }

  /**
   * Performs one save. It holds a partial wake lock so the CPU keeps running during the writes,
   * builds and applies the split operations, and broadcasts favorite-link and suggestion changes
   * when operations were attempted.
   */
  private class mDoLinkContactOperationThreads extends Thread {
	private PowerManager.WakeLock mWakeLock;

	public mDoLinkContactOperationThreads() {
	  super("mDoLinkContactOperationThreads");
	  init();
	}

	@Override
	public void finalize() {
	  // Releases the wake lock if the thread object is finalized while still holding it.
	  if (mWakeLock != null && mWakeLock.isHeld())
		mWakeLock.release();
	  try {
		super.finalize();
	  } catch (Throwable e) {
		Log.e(TAG, "finalize wakelock fail. " + e);
	  }
	}

	private void init() {
	  final PowerManager pm = (PowerManager) mAppContext.getSystemService(Context.POWER_SERVICE);
	  mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
			  ContactsUtils.getWakeLockName(TAG, 0));
	}

	public void run() {
	  Log.d(TAG, "start do link/unlink contacts...");
	  if (mWakeLock != null)
		mWakeLock.acquire();
      Long time = System.currentTimeMillis();
	  try {
		// syncAtLast must run first, because applyBatchOperations only sends what it queued.
		syncAtLast();//update mOperations
		applyBatchOperations();

        if(mIsSplitContact) {
          ContactsUtils
                  .broadcastFavoriteLinkChangeIntent(mAppContext);
          ContactsUtils
                  .broadcastSuggestionChangeIntent(mAppContext);
        }

	  } finally {
		// Whatever happens, dismiss the dialog, post the finish message after 100 ms to requery
		// and re-arm saving, and release the wake lock.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
		  mProgressDialog.dismiss();
		  mProgressDialog = null;
		}

		mUIHandler.sendEmptyMessageDelayed(HANDLER_MSG_FINISH_SELF, 100);

		if (mWakeLock != null && mWakeLock.isHeld())
		  mWakeLock.release();

		if (DEBUG)
		  Log.d(TAG, "all link takes time:" + (System.currentTimeMillis() - time));
	  }
	}
  }
}
