/*
 * Shows a list of blocked RCS contacts, each with the newest one-to-one chat message and its time,
 * and opens a chat when a row is tapped. Each time the tab resumes, QueryHandler queries the chat
 * log provider in the background. setChatMessageList then keeps one entry per number in
 * mHistoryChatsItem and starts generateSpamFolderTableTask. On a worker thread, that task keeps
 * only blocked numbers, looks up names and photos, and builds a MatrixCursor that
 * SpamBoxCursorAdapter shows. bindView stores each row's contact id and number in the view tag,
 * and onListItemClick reads them back to build the chat intent.
 */
package com.htc.contacts.blacklist;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.quickcontact.JsonCreatorAndParser;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.TimeUtils;
import com.htc.contacts.widget.HtcListItem2LineStampIcon;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.PhotoPeopleCursorAdapter;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.wrap.messaging.android.provider.HtcWrapTelephony;
import com.brasavik.rcs.service.api.client.eventslog.EventsLogApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SpamFolderListFragment extends BaseListFragment {
	private final String TAG = "SpamFolderListFragment";
	private final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	private final boolean SECURITY_DEBUG = false;
	
	/**
	 * Passed to setGenericActionBar on every tab resume to choose whether the action bar shows a
	 * back arrow.
	 */
	boolean mIsEnableBackArrow = true;
 	
	/*
	 * Asynchronous Query
	 */
	private static final int QUERY_CHATLOG_TOKEN = 1000;
	/**
	 * Created lazily on the first tab resume and reused after that, so repeated resumes share one
	 * handler and can cancel each other's pending query.
	 */
	private QueryHandler mQueryHandler;

	/**
	 * Stays null until the first non-null table arrives; setAdapter then creates it once and only
	 * swaps cursors on later reloads.
	 */
	private SpamBoxCursorAdapter mCursorAdapter;
	/**
	 * Rebuilt on every chat log query only to get the one-to-one chat log content URI.
	 */
	private EventsLogApi mEventsLogApi;

	/**
	 * Replaced by each query result on the UI thread, then read by the background task that builds
	 * the table; onDestroyView replaces it with an empty list.
	 */
	private ArrayList<chatHistoryItem> mHistoryChatsItem;
	
	
	/**
	 * Column names of the MatrixCursor built in generateSpamFolderTable; each row's Object[] must
	 * follow the order given in cloumns.
	 */
	private final String COL_ID = "_id";
	private final String COL_NUMBER = "number";
	private final String COL_CONTACT_ID = "contact_id";
	private final String COL_DISPLAY_NAME = "display_name";
	private final String COL_DISPLAY_PHOTO = "display_photo";
	private final String COL_CHAT_LOG = "chat_log";
	private final String COL_DATE = "date";
	
	

	@Override
	public void onActivityCreated(Bundle icicle) {
		super.onActivityCreated(icicle);
		
		// The empty-state text is set here because the view inflated in onCreateView only exists
		// by now.
		if(getView() != null){
			TextView emptyTextView = (TextView)getView().findViewById(R.id.emptyText);
			if(emptyTextView != null){
				emptyTextView.setText(R.string.rcs_spambox_no_content);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		enableActionBar(true);
		return inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
	}
	
	protected int getTitleResId() {
		
		return R.string.rcs_spambox_actionbar;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onTabChangedResume() {
		super.onTabChangedResume();
		enableActionBar(true);
		setGenericActionBar(getTitleResId(), mIsEnableBackArrow);
		
		// reload the chat log each time the tab is shown
		if(mQueryHandler == null) {
			// The constructor reads getActivity().getContentResolver(), so the fragment must be
			// attached when the tab first resumes.
			mQueryHandler = new QueryHandler(this); 
		}
		// Runs on every tab resume, so returning to the tab always rebuilds the list from the
		// current chat log and block state.
		startQuery(QUERY_CHATLOG_TOKEN);
	}
	
	@Override
	public void onTabChangedPause() {
		super.onTabChangedPause();
		enableActionBar(true);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView(); 
		if (mCursorAdapter != null)
		{
			// Detaches the adapter from its MatrixCursor when the view goes away; the next reload
			// hands it a new cursor through setAdapter.
			mCursorAdapter.changeCursor(null);
		}
		if(mHistoryChatsItem != null){
			mHistoryChatsItem = new ArrayList<chatHistoryItem>();
		}
	}
	
	/*
	 * Asynchronous Query
	 */
	private static class QueryHandler extends AsyncQueryHandler {
		/**
		 * Held weakly so a pending query does not keep a destroyed fragment alive.
		 */
		protected final WeakReference<SpamFolderListFragment> mFragment;

		public QueryHandler(SpamFolderListFragment f) {
			super(f.getActivity().getContentResolver());
			mFragment = new WeakReference<SpamFolderListFragment>(f);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor c) {
			final SpamFolderListFragment f = mFragment.get();
			// When the fragment is gone or detached, nobody else will read the cursor, so it is
			// closed here; otherwise setChatMessageList takes it over and closes it.
			if (f != null && f.isAdded()) {
				switch (token) {
				case QUERY_CHATLOG_TOKEN:
					f.setChatMessageList(c);
					break;
				}//switch token end
			} else if (c != null) {
				c.close();
			}
		}//onQueryComplete End
		
	}//QueryHandler Class End
	
	/**
	 * Any token other than QUERY_CHATLOG_TOKEN, or a missing handler, just shows the empty list.
	 */
	private void startQuery(int message) {
		if (mQueryHandler == null) {
			Log.v(TAG, "no init value of mQueryHandler.");
			setListEmpty();
		} else {
			// Cancels any query with the same token still pending, so only the latest reload
			// delivers a result.
			mQueryHandler.cancelOperation(message);
			if (message == QUERY_CHATLOG_TOKEN) {
				mEventsLogApi = new EventsLogApi(mAppContext);
				if (mEventsLogApi != null) {
					Uri uri = mEventsLogApi.getOneToOneChatLogContentProviderUri();
					String[] projection = new String[] {"contact", "_data", "_date"};
					// The LIKE '%' test selects every row whose contact is not NULL.
					String selection = "contact" + " like " + "'%'";
					// Newest first, so the first row seen for a number in setChatMessageList is
					// that number's latest message.
					String sortOrder = "_date" + " DESC";
					mQueryHandler.startQuery(QUERY_CHATLOG_TOKEN, null, uri,
							projection, selection, null, sortOrder);
				} else {
					setListEmpty();
				}
			} else {
				setListEmpty();
			}//if else end
		}//if else end
	}//function end
	
	/**
	 * Collapses the chat log to one item per number and then starts the background table build; a
	 * null, closed or empty cursor shows the empty list instead.
	 */
	private void setChatMessageList (Cursor chatLogCursor) {
		if (chatLogCursor != null && !chatLogCursor.isClosed()) {
			Log.v(TAG, "-----QUERY_CHATLOG_TOKEN---count: " + chatLogCursor.getCount());

			if (chatLogCursor.getCount() <= 0) {
				chatLogCursor.close();
				setListEmpty();
			} else {
				ArrayList<String> historyContacts = new ArrayList<String>();
				mHistoryChatsItem = new ArrayList<chatHistoryItem>();
				
				try {
					while (chatLogCursor.moveToNext()) {
						int conIndex = chatLogCursor.getColumnIndex("contact");
						String number = chatLogCursor.getString(conIndex);// phone number
						int chatIndex = chatLogCursor.getColumnIndex("_data");
						String chatlog = chatLogCursor.getString(chatIndex);// chat message
						int dateIndex = chatLogCursor.getColumnIndex("_date");
						Long date = chatLogCursor.getLong(dateIndex);// message date

						// keep only the latest message of each contact
						if (chatlog != null && number != null
								&& !historyContacts.contains(number)) {
							historyContacts.add(number);
							chatHistoryItem newItem = new chatHistoryItem();
							newItem.number = number;
							newItem.chatlog = chatlog;
							newItem.date = date;
							mHistoryChatsItem.add(newItem);
						}// if end

					}// while end

				} catch (Exception ex) {
					Log.v(TAG, "setChatMessageList fail...");
					// On failure the list is emptied, but the finally block below still starts the
					// table build with the items gathered so far.
					setListEmpty();
				} finally {
					// Always closes the cursor and starts the background build, even after an
					// exception.
					chatLogCursor.close();
					generateSpamFolderTableTask generateTask = new generateSpamFolderTableTask();
					Void input[] = {};
					generateTask.execute(input);
				} // try-catch end- end
			}// if end
		} else {
			setListEmpty();
		}// if end
	}//setChatMessageList End
	
	private class chatHistoryItem{
		private String number;
		private String chatlog;
		private Long date;
	}//chatHistoryItem End
	
	/**
	 * Runs on the AsyncTask worker thread and turns mHistoryChatsItem into rows. Only numbers that
	 * RCSeUtils reports as blocked get a row, and each row's _id is the item's index, so ids can
	 * skip numbers. Example: items A, B and C where only A and C are blocked give rows with _id 0
	 * and 2. It returns null when mAppContext is null, and the caller then shows the empty list.
	 */
	private MatrixCursor generateSpamFolderTable(){
		MatrixCursor result = new MatrixCursor(cloumns);
		if(result != null && mAppContext != null){
			final ArrayList<chatHistoryItem> historyItems = mHistoryChatsItem;
			Log.v(TAG, "need to query number size: "+ historyItems.size());
			for(int i=0; i<historyItems.size(); i++){
				chatHistoryItem item = historyItems.get(i);
				if(item != null && !TextUtils.isEmpty(item.number)){
				    /*
		             * filter blocked RCS contact
		             */
		            if(RCSeUtils.isBlockedRCSContact(item.number)){
		                String number = item.number;
    					// PHONE_NUMBERS_EQUAL matches differently formatted versions of the same
    					// number. When several phone rows match, only the first one is used.
    					Cursor cursor = mAppContext.getContentResolver().query(Phone.CONTENT_URI, new String[] {
    							Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.PHOTO_ID },
    							"PHONE_NUMBERS_EQUAL(" + Phone.NUMBER + ",?)", new String[] {number}, null);
    					if (cursor != null) {
    						if (cursor.getCount() > 0) {
    							cursor.moveToFirst();
    							long contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
    							String displayName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)); //  Contact Name
    							Long photoId = cursor.getLong(cursor.getColumnIndex(Phone.PHOTO_ID));
    							
    							if(TextUtils.isEmpty(displayName)) //if empty, use the unnamed label instead
                                    displayName = mAppContext.getString(R.string.people_unnamed);
    						
    							if (contactId > 0) {//has contact
    								// Known contact: the row carries the contact id, the name and
    								// the photo id, in the same column order as cloumns.
    								Object[] contact = new Object[]{i,contactId,number,displayName,photoId,item.chatlog,item.date};
    								result.addRow(contact);
    							} else {		// or no contact
    							    if(FeatureUtil.isPhoneNumberAutoFormatting()) {
                                        //Auto format unknown phone number base on the locale
                                        number = ContactsUtils.formatPhoneNumber(mAppContext, number, null);
                                    }
    								// Number with a contact_id of zero or less: contact id -1, the
    								// number (formatted when auto-formatting is on) shown as the
    								// name, and photo 0 so bindView draws the default avatar.
    								Object[] contact = new Object[]{i,-1,number,number,0,item.chatlog,item.date};
    								result.addRow(contact);
    							}
    						}
    						else{
    						    if(FeatureUtil.isPhoneNumberAutoFormatting()) {
                                    //Auto format unknown phone number base on the locale
                                    number = ContactsUtils.formatPhoneNumber(mAppContext, number, null);
                                }
                                // No phone row matched: the same unknown-number row as above.
                                Object[] contact = new Object[]{i,-1,number,number,0,item.chatlog,item.date};
                                result.addRow(contact);
    						}
    						cursor.close();
    					}
    					else{
    					    if(FeatureUtil.isPhoneNumberAutoFormatting()) {
                                //Auto format unknown phone number base on the locale
                                number = ContactsUtils.formatPhoneNumber(mAppContext, number, null);
                            }
                            // The lookup returned no cursor: the same unknown-number row, so every
                            // blocked number still appears.
                            Object[] contact = new Object[]{i,-1,number,number,0,item.chatlog,item.date};
                            result.addRow(contact);
		                }
		            }
		        }//if
	        }//for
		}
		else{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Builds the table in doInBackground so the per-number contact queries run off the UI thread;
	 * onPostExecute runs on the UI thread and either binds the table or shows the empty list.
	 */
	private class generateSpamFolderTableTask extends AsyncTask<Void, Void, MatrixCursor>{
        @Override
        protected MatrixCursor doInBackground(Void... params) {
            
            return generateSpamFolderTable();
	    }
        
        @Override
        protected void onPostExecute(MatrixCursor spamFolderTable) {
            super.onPostExecute(spamFolderTable);
            if(spamFolderTable != null){
                setAdapter(spamFolderTable);
            }else{
                setListEmpty();
            }
        }
	}
	
	String[] cloumns = new String []{
    	COL_ID,
		COL_CONTACT_ID,
		COL_NUMBER,
		COL_DISPLAY_NAME,
		COL_DISPLAY_PHOTO,
    	COL_CHAT_LOG,
		COL_DATE
    };
	
	/**
	 * The first call creates the adapter, enables its photo loader and registers it as scroll
	 * listener. Later calls use changeCursor, which closes the previous cursor.
	 */
	private void setAdapter(Cursor c){
		if(mCursorAdapter == null){
			mCursorAdapter = new SpamBoxCursorAdapter(mAppContext, c);
			mCursorAdapter.setPhotoLoaderEnabled(true); 
			setListAdapter(mCursorAdapter);	
			getListView().setOnScrollListener(mCursorAdapter);			
		}else{
			mCursorAdapter.changeCursor(c);
		}
	}
	
	/**
	 * Binds rows of the table from generateSpamFolderTable to HtcListItemBuilder views and fills
	 * each view's TagItem for click handling.
	 */
	public  class SpamBoxCursorAdapter extends PhotoPeopleCursorAdapter {        
		//cursor index
		int id_index;
		int contactid_index;
		int number_index;
		int name_index;
		int photo_index;
		int chatlog_index;
		int date_index;
		
		public SpamBoxCursorAdapter(Context context, Cursor c) {
			super(context, c);
			// Column indexes are resolved once from the first cursor. Later cursors passed to
			// changeCursor come from the same cloumns layout, so the indexes stay valid.
			if(context != null && c != null && !c.isClosed()) {
				id_index = c.getColumnIndexOrThrow(COL_ID);
				contactid_index = c.getColumnIndexOrThrow(COL_CONTACT_ID);
				number_index = c.getColumnIndexOrThrow(COL_NUMBER);
				name_index = c.getColumnIndexOrThrow(COL_DISPLAY_NAME);
				photo_index = c.getColumnIndexOrThrow(COL_DISPLAY_PHOTO);
				chatlog_index = c.getColumnIndex(COL_CHAT_LOG);
				date_index = c.getColumnIndex(COL_DATE);
		    }
			
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			if(context == null || cursor == null || cursor.isClosed()) return;
			// A missing view is built with newView so that the casts and tag reads below have a
			// view to work on.
			if(view == null){
				view = newView(context, cursor, null);
			}
			
			long contactID = cursor.getLong(contactid_index);
			String number = cursor.getString(number_index);
			
			// store the info into tag
    		Object tag = view.getTag();
			// Views are recycled, so the tag is overwritten on every bind so that a click reads
			// the row now shown.
			if(tag != null && (tag instanceof TagItem)){
				TagItem tagOjbect = (TagItem)tag;
				tagOjbect.contactID = contactID;
				tagOjbect.number = number;
			}
			
			/* update the icon */
			HtcListItemQuickContactBadge quickcontactview = ((HtcListItemBuilder)view).getQuickContactBadge();
			if(quickcontactview != null){
				QuickContactBadge photoV = quickcontactview.getBadge();
				long photoId = cursor.getLong(photo_index);
				if(photoV != null){
					// Only rows matched to a contact can carry a positive photo id; unknown
					// numbers store 0 and get the default avatar.
					if(photoId > 0){
						Bitmap bm = PhotoUtils.loadThumbnail(context.getContentResolver(), photoId);
						photoV.setImageBitmap(bm);
					}else{
						photoV.setImageDrawable(ResourcesUtils.DefaultIcon.getContactAvatar());
					}
					
					// QuickContact function
					if(!TextUtils.isEmpty(number)){
						// A known contact opens its contact entry from the badge, and an unknown
						// number gets a temporary contact URI built from the number.
						if (contactID > 0) {// Has the corresponding contact
							Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
							photoV.assignContactUri(contactUri);
						} else {
							Uri unknownContactUri = JsonCreatorAndParser.createTemporaryContactUri(number);
							photoV.assignContactUri(unknownContactUri);
						}
					}

				}
			}
			/* update primary and secondary texts */
			HtcListItem2LineTextIcon itemText = ((HtcListItemBuilder)view).get2LineText();
			String displayname = cursor.getString(name_index);
			String chatmsg = cursor.getString(chatlog_index);
				
			if(itemText!=null){
				((HtcListItemBuilder)view).get2LineText().setPrimaryText(displayname);
				((HtcListItemBuilder)view).get2LineText().setSecondaryText(chatmsg);
			}
			
			/* update date and time */
			long date = cursor.getLong(date_index);
			// The date and time stamp is only set when the date is positive.
			if(date > 0){//has record
				String dateStr = TimeUtils.getRelativeDateStringUsingSystemFormat(context,date, false);
				String timeStr = TimeUtils.getTimeStringUsingSystemFormat(context, date, false);

				HtcListItem2LineStampIcon itemStamp = ((HtcListItemBuilder)view).get2LineStamp();
				if(itemStamp != null){
					if(!TextUtils.isEmpty(dateStr)){
						itemStamp.setPrimaryTextVisibility(View.VISIBLE);
						itemStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(context, dateStr));
					}
					else{
						itemStamp.setPrimaryTextVisibility(View.GONE);
					}
					if(!TextUtils.isEmpty(timeStr)){
						itemStamp.setSecondaryTextVisibility(View.VISIBLE);
						itemStamp.setSecondaryText(timeStr);
					}
					else
					{
						itemStamp.setSecondaryTextVisibility(View.GONE);
					}
				}
			}
	
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			HtcListItemBuilder item = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_2STAMP);
			
		    // set tag
			TagItem tagObject = new TagItem();
			item.setTag(tagObject);
			
	        return item;
		}
		
	}
	
	/**
	 * Builds the chat intent from the TagItem that bindView stored on the tapped view, not from
	 * the adapter cursor.
	 */
	@Override
	protected void onListItemClick(HtcListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		if(v != null && v.getTag() != null && (v.getTag() instanceof TagItem)){
			//has view, retrive the info stored in tag
			TagItem tagObject = (TagItem)v.getTag();
			if(tagObject != null){
				long contactID = tagObject.contactID;
				String number = tagObject.number;
				
				Intent intent;
				/*
				 * send RCSChat Intent according to HF project
				 */
				if (RCSeUtils.isHFRCS()) {
					intent = new Intent();
					intent.setClassName(
							"com.htc.rcschat",
							"com.htc.rcschat.app.ChatActivity");
					intent.putExtra("historyRemoteContact", number);
					intent.putExtra("isGroupChat", false);
				} else {
					intent = getComposeMessageIntent(contactID, number);
				}

				// open the chat screen
				try{
					// An exception from startActivity, for example when no activity matches, is
					// only logged.
					startActivity(intent);
				}
				catch(Exception ex){
					Log.v(TAG, "no chat intent");
				}//try-catch end

			}//if end
		
		}else{
			Log.v(TAG, "no view");
		}//if end
		
	}
	
	/**
	 * Per-view holder written in bindView and read in onListItemClick.
	 */
	private class TagItem{
    	private Long contactID;
    	private String number;
    }

    /**
     * Builds an ACTION_VIEW intent on the thread URI with the mms-sms type. The contact id is
     * passed as both htcThread_id and thread_id, and an empty address is replaced by the anonymous
     * recipient label.
     */
    private Intent getComposeMessageIntent(long ContactId, String address) {

		Uri.Builder builder = HtcWrapTelephony.Threads.CONTENT_V2_URI
				.buildUpon();
		builder.appendQueryParameter("thread_id", "true");
		builder.appendQueryParameter("category", String.valueOf(2));

		Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());

		// NEW_TASK with CLEAR_TOP reuses an existing instance of the target activity and clears
		// the activities above it in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("htcThread_id", ContactId);
		intent.putExtra("thread_id", ContactId);
		intent.putExtra("category", 2);

		if (TextUtils.isEmpty(address))
			intent.putExtra("address",
					getString(R.string.anonymous_recipient));
		else
			intent.putExtra("address", address);

		intent.setType("vnd.android-dir/mms-sms");

		intent.putExtra("bHasRcsChat", true);

		// In convergent message mode the extra iMode is set to 1; otherwise no mode extra is sent.
		if (RCSeUtils.isMessageInConvergentMode()) {
			intent.putExtra("iMode", 1);
		}

		return intent;
	}
}//SpamFolderListFragment class
