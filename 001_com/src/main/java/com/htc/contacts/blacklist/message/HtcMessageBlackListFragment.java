/*
 * Shows the blocked-message conversations in a list and lets the user open one, delete it or move
 * it out of the blocked category. onCreate creates the async query handler and registers a content
 * observer, and onActivityCreated attaches an empty adapter. Each tab resume queues an idle task
 * that starts the conversation query. The query result reaches the adapter in onQueryComplete, and
 * later content changes queue another query while the tab is in the foreground. Deletes and moves
 * run as async provider operations behind a progress dialog, and their completion callbacks start
 * a new query and close the dialog. A delete first goes through a confirmation dialog and an
 * optional read-report prompt.
 */
package com.htc.contacts.blacklist.message;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.phonecontacts.HEPOnly.BlacklistUtils;
import com.htc.wrap.messaging.android.provider.HtcWrapTelephony;
import com.htc.wrap.messaging.com.google.android.mms.pdu.EncodedStringValue;
import com.htc.wrap.messaging.com.google.android.mms.pdu.PduHeaders;
import com.htc.wrap.messaging.com.google.android.mms.pdu.PduPersister;

import java.util.HashMap;
import java.util.Map;

/**
 * List fragment that owns the query handler, the adapter, the observer and the dialogs. Most
 * callbacks assume they run on the main thread, where the handlers and the observer were created.
 */
public class HtcMessageBlackListFragment extends BaseListFragment

{
    private static final String TAG = "HtcMessageBlackListFragment";
    /**
     * Base URI used when the RCS service is unavailable or messaging is in convergent mode.
     * initNormalQueryArgs adds the sort and category parameters to it.
     */
    private static final Uri CONVERSATION_V2_COMMON_URI = Uri.parse("content://mms-sms-v2/conversations?simple=true&formal=true");
    /**
     * Base URI used instead of the one above when the RCS service is available and messaging is
     * not in convergent mode.
     */
    private static final Uri CONVERSATION_RCS_COMMON_URI = Uri.parse("content://com.htc.rcschat.db.chatdataprovider/all_conversations");
    /**
     * Category value sent with every query, delete URI, move selection, compose intent and
     * bulk-delete intent, so all of them act on the same set of conversations.
     */
    public static final int category = 2;
    private Context mAppContext;
    /**
     * Cursor from the most recent completed query. It is read only by onPrepareOptionsMenu to
     * decide whether the delete-all item is shown.
     */
    private Cursor mCursor;
    private BlockMessageAsyncQueryHandler mQueryHandler;
    private SharedPreferences mPrefs;
    HtcMessageBlackListAdapter mListAdapter;

    boolean mIsEnableBackArrow = true;
    /**
     * Chooses the progress dialog text. Callers set it to DELETE_TO or MOVE_TO before the dialog
     * is created, and DeleteProgressDialog.onCreate resets it to DELETE_TO after reading it.
     */
    private int mProgressDialogMode = 0;
    private boolean mSearchFlag = false;
    private boolean bIsSMSLast = false;
    /**
     * True between onTabChangedResume and onTabChangedPause. The content observer starts a new
     * query only while it is true.
     */
    private boolean mIsForeground = false;
    private String sSMSBody = null;
    private int mListPos = 0;
    private boolean mCountDirty = true;
    private int mUnreadCount = -1;
    private long mMarkAsReadThreadId = -1;
    private int mMode = 1;
    private int iSortBy = 0;
    private ActionBarText mBarText = null;
    BlockMessageUIHandler mUIHandler = null;
    private int currentItemPosition = 0;
    
    /**
     * Single reused record that onCreateContextMenu fills and onContextItemSelected reads. The
     * selected action therefore acts on the row whose menu was opened last.
     */
    private ContextMenuItemInfo mContextMenuItemCache = new ContextMenuItemInfo();
    private String mFilter;
    
    /**
     * Added to the main looper's idle queue on each tab resume. Its queueIdle returns false, so
     * each addition runs only once.
     */
    UIIdleHandler IdleHandler = new UIIdleHandler();
    /**
     * Query URI built by startAsyncQuery, either the normal or the RCS form. It is null until the
     * first query has started, and the bulk-delete activity receives whatever value it holds at
     * that moment.
     */
    private Uri mBaseUri;
    private ContentObserver BlockMessageContentObserver = null;
    private static final int MENU_DELETE = 0;
    private static final int MENU_SORT = 1;
    private int mQueryToken;
    private static final int THREAD_LIST_QUERY_TOKEN = 10003;
    private boolean sDelayInited = false;
    private static final String ConversationSortBy = "SortBy";
    private static final String DIALOG_ID = "dialogid";
    private static final int DIALOG_SELECT_SORTBY = 4;
    private static final String prefConversationSortBy = "pref_SortBy";
    private static boolean bUnreadCountQueryRunning = false;
    /**
     * Static handle to the most recently shown read-report dialog, shared by all instances. The
     * dialog's listeners set it back to null.
     */
    private static Dialog dlg;
    /**
     * Token for the per-conversation delete. onDeleteComplete matches it to start a new query and
     * close the progress dialog.
     */
    private static final int MSG_DELETE_ONE_CONVERSATION = 20010;
    /**
     * Token for the move out of the blocked category. It is matched twice: in handleMessage, which
     * removes the blacklist entries, and in onUpdateComplete, which starts a new query.
     */
    private static final int MSG_MOVE_ONE_CONVERSATION = 20011;
    private static final int MODE_ALL_MESSAGE = 0;
    private static final int MODE_MMS_SMS = 1;
    private static final int DELETE_TO = 0;
    private static final int MOVE_TO = 1;
    
    private static final int CONTEXT_MENU_DELETE = 0;
    /**
     * Menu item id for removing the conversation from the blacklist. onContextItemSelected routes
     * it to moveToGeneralFolder.
     */
    private static final int CONTEXT_MENU_MOVE_THREAD_TO_GENERAL = 9;//htc blacklist
    
    
    /**
     * Posted with a delay by the content observer. Every change notification posts its own run, so
     * a burst of changes can start several queries.
     */
    private Runnable RunQueryList = new Runnable()
    {
        public void run()
        {
            startAsyncQuery(THREAD_LIST_QUERY_TOKEN);
        }

    };
    
    private Dialog mDeleteProgressDialog = null;
    
    /**
     * The query handler is created before the observer is registered because the observer's
     * onChange posts onto it. The observer watches the combined MMS/SMS URI and all URIs below it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mQueryHandler = new BlockMessageAsyncQueryHandler(getActivity().getApplicationContext());
        initMemberFields(savedInstanceState, getIntent());
        BlockMessageContentObserver = new BlockMessageContentObserver();        
        ContentResolver cr = getActivity().getContentResolver();
        if (cr != null) {
            cr.registerContentObserver(Telephony.MmsSms.CONTENT_URI, true,
                    BlockMessageContentObserver);
        }

    }

    /**
     * Enables the action bar and inflates the list layout, which includes an empty-text view. The
     * layout is inflated without a parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState)
    {
        enableActionBar(true);
        
        return inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
    }   

    /**
     * Runs once the view exists. It loads the sort preferences that ModifySortCommand and the sort
     * dialog read, sets the empty-text string, and creates the adapter through lazyCreate, which
     * needs the list view.
     */
    @Override
    public void onActivityCreated(Bundle icicle)
    {
        super.onActivityCreated(icicle);
        mAppContext = getActivity().getApplication();
        mPrefs = mAppContext.getSharedPreferences(prefConversationSortBy, Context.MODE_PRIVATE);
         if (getView() != null) {
             TextView emptyTextView = (TextView) getView().findViewById(R.id.emptyText); 
             if (emptyTextView != null) {
                 emptyTextView.setText(R.string.no_messages);
             }
        }
         mUIHandler = new BlockMessageUIHandler();

        lazyCreate();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
    /**
     * The query is not started here. The idle handler starts it once the main looper has no
     * pending work, which keeps the tab switch responsive. The foreground flag also lets
     * content-change requeries run again.
     */
    @Override
    public void onTabChangedResume()
    {
        super.onTabChangedResume();
        enableActionBar(true);               
        setGenericActionBar(getTitleResId(), mIsEnableBackArrow);                
        mIsForeground = true;        
        Looper.myQueue().addIdleHandler(IdleHandler);     
       
    } 

    /**
     * Clearing the foreground flag stops the content observer from starting new queries while
     * another tab is shown.
     */
    @Override
    public void onTabChangedPause()
    {
        super.onTabChangedPause();
        enableActionBar(true);        
        mIsForeground = false;
    }


    /**
     * Builds the two-item menu only when the adapter returns a row for the pressed position. A
     * menuInfo that is not an AdapterContextMenuInfo leaves the menu empty.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        AdapterView.AdapterContextMenuInfo info;
        try
        {
            info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        }
        catch(ClassCastException e)
        {
            LogTag.w(TAG, "fail on create context menu");
            return;
        }
        LogTag.d(TAG, (new StringBuilder("onCreateContextMenu position> ")).append(info.position).toString());
        LogTag.d(TAG, (new StringBuilder("onCreateContextMenu targetView> ")).append(info.targetView).toString());
        LogTag.d(TAG, (new StringBuilder("onCreateContextMenu id> ")).append(info.id).toString());
        // Header views shift adapter positions. For example, with one header a press at list
        // position 3 maps to adapter row 2.
        int hCnt = getListView().getHeaderViewsCount();
        int position = info.position - hCnt;
        currentItemPosition = position;
        LogTag.d(TAG, (new StringBuilder("hCnt> ")).append(hCnt).append(", position> ").append(position).toString());
        if(mListAdapter != null)
        {
            Cursor threadCursor = (Cursor)mListAdapter.getItem(position);
            if(threadCursor != null)
            {
                
                    menu.setHeaderTitle(R.string.message_options);
                    menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
                    menu.add(0, CONTEXT_MENU_MOVE_THREAD_TO_GENERAL, 0, R.string.htc_menu_popup_remove_blacklist);
                    // Cache the row's data now, because onContextItemSelected reads this cache and
                    // not the menu item's position.
                    extractContextMenuDataFromCursor(threadCursor, mContextMenuItemCache);
                    ContextMenuItemInfo iInfo = mContextMenuItemCache;
                    long threadId = iInfo.threadId;
                    String address = iInfo.address;
                    String msgType = iInfo.msgType;
                    long latest_date = iInfo.latest_date;
                    long date = iInfo.date;
                    boolean b_lastestVvm = iInfo.b_lastestVvm;
                    
                
                super.onCreateContextMenu(menu, view, menuInfo);
            }
        }
    }

    /**
     * Acts on the row cached by onCreateContextMenu. A negative list position returns false
     * without doing anything.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
         AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        LogTag.d(TAG, (new StringBuilder("onContextItemSelected position> ")).append(info.position).toString());
        LogTag.d(TAG, (new StringBuilder("onContextItemSelected targetView> ")).append(info.targetView).toString());
        LogTag.d(TAG, (new StringBuilder("onContextItemSelected id> ")).append(info.id).toString());
        boolean handled = true;
        
        if(info.position < 0)
            return false;        
        
        long htcthreadId = mContextMenuItemCache.htcthreadId;
        long threadId = mContextMenuItemCache.threadId;
        int threadtype = mContextMenuItemCache.threadtype;
        long date = mContextMenuItemCache.date;
        long latest_date = mContextMenuItemCache.latest_date;
        String address = mContextMenuItemCache.address;
        boolean b_lastestVvm = mContextMenuItemCache.b_lastestVvm;
        int unreadCount = mContextMenuItemCache.unreadCount;        
        LogTag.d(TAG, (new StringBuilder("thread_id> ")).append(threadId).toString());
        LogTag.d(TAG, (new StringBuilder("htcThread_id> ")).append(htcthreadId).toString());
        switch(item.getItemId())
        {
        // Delete opens a confirmation dialog first. The provider delete only starts from that
        // dialog's listener.
        case CONTEXT_MENU_DELETE:
            mProgressDialogMode = DELETE_TO;
            delteThread(threadId, 0L);
            handled = true;
            break;
        
        // The move runs straight away with no confirmation. The progress dialog is shown with the
        // moving text because of the mode set here.
        case CONTEXT_MENU_MOVE_THREAD_TO_GENERAL:
            mProgressDialogMode = MOVE_TO;
            moveToGeneralFolder(threadId);
            handled = true;
            break;             
     
        default:
            handled =  super.onContextItemSelected(item);
        }
        return handled;
        
    }
    
    /**
     * Reads fixed column indexes 0, 11 and 8 of the adapter's projection. reset runs first so that
     * fields not filled here keep their defaults.
     */
    private void extractContextMenuDataFromCursor(Cursor threadCursor, ContextMenuItemInfo iInfo)
    {
        iInfo.reset();
        iInfo.threadId = threadCursor.getLong(0);
        iInfo.threadtype = threadCursor.getInt(11);
        iInfo.address = getAddress(iInfo.threadId);
        iInfo.unreadCount = threadCursor.getInt(8);
    }

    
    /**
     * Reads the adapter cursor at whatever row it is currently on, not a row looked up by
     * threadId. When called from onCreateContextMenu, that is expected to be the row just fetched
     * by getItem. In simple mode the address comes from column 9. Otherwise an "sms" row gives
     * column 3, and any other type is resolved through the thread's recipient ids.
     */
    private String getAddress(long threadId)
    {
        Cursor threadCursor = mListAdapter.getCursor();
        String address;

        if(mListAdapter.isSimpleMode())
        {
            address = threadCursor.getString(9);
            LogTag.v(true, true, TAG, (new StringBuilder()).append("getAddress: threadId=").append(threadId).append(", address=").append(address).toString(), new Object[0]);
            return address;
        }
        String type = threadCursor.getString(0);
        if(type.equals("sms"))
        {
            address = threadCursor.getString(3);
            LogTag.v(true, true, TAG, (new StringBuilder()).append("getAddress: threadId=").append(threadId).append(", address=").append(address).toString(), new Object[0]);
            return address;
        } else
        {
            address = getAddressByThreadId(getActivity(), threadId);
            LogTag.v(true, true, TAG, (new StringBuilder()).append("getAddress: threadId=").append(threadId).append(", address=").append(address).toString(), new Object[0]);
            return address;
        }
    
    }
    
    /**
     * Two steps: the thread's space-separated recipient ids, then their canonical addresses joined
     * by ';'. A thread that is not found gives "" instead of null.
     */
    static public String getAddressByThreadId(Context context, long threadId)

    {
        String recipients = getRecipientIdStringFromThreadId(context,threadId);
        if (recipients != null)

        {
            recipients = getRecipientsByIds(context,recipients);
        }

        else

        {
            recipients = "";
        }

        return recipients;
    }

    /**
     * Returns "" both for empty ids and when no canonical address row matched. Callers therefore
     * never receive null.
     */
    private static String getRecipientsByIds(Context context, String recipientIds)

    {
        String addresses = "";
        if (!TextUtils.isEmpty(recipientIds)) {
            StringBuilder addressBuf = extractIdsToAddresses(context,recipientIds);
            if (addressBuf != null) {
                addresses = addressBuf.toString();
            }

 

        }
        return addresses;
    }
	
	   /**
     * Returns a String of semi-colon separated addresses from string of
     * recipient Ids.
     * 
     * @param context  The Context
     * @param recipients  String of space separated recipient Ids
     * @return semi-colon separated addresses, or null if none were found
     */

    private static StringBuilder extractIdsToAddresses(Context context, String recipients)

    {
        StringBuilder addressBuf = new StringBuilder();
        String[] recipientIds = recipients.split(" ");
        // Up to ten ids are looked up one by one; more than ten are resolved with a single IN
        // query. For example, "5 7" queries canonical-address/5 and canonical-address/7 and
        // produces "a;b" after the trailing ';' is removed. Ids with no row are skipped.
        if(recipientIds.length>10)
        {
            addressBuf = extractIdsToAddresses2(context,recipients);
            return addressBuf;
        }
        for (String recipientId : recipientIds) {
            Uri uri = Uri.parse("content://mms-sms/canonical-address/" + recipientId);
            Cursor c = null;
            ContentResolver r = null;
            if( context!= null)
                r = context.getContentResolver();
            if (r != null) {
        
                c = context.getContentResolver().query(uri, null,
                        null, null, null);
            }
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        addressBuf.append(c.getString(0));
                        addressBuf.append(";");
                    }

                } finally {
                    c.close();
                }

            }

        }
        if(addressBuf.length()!=0)
        {
            return addressBuf.deleteCharAt(addressBuf.length()-1);
        }
        return null;
    
    }
	/**
	 * Rewrites the space-separated ids as a comma list for one IN query. For example, "1 2 3"
	 * becomes the selection "_id in (1,2,3)". Addresses come from column 1 in the order the
	 * provider returns them, which may differ from the order of the ids. Returns null when nothing
	 * matched.
	 */
	private static StringBuilder extractIdsToAddresses2(Context context, String recipients)
	 {
        StringBuilder addressBuf = new StringBuilder();
        String recipientIds2 = recipients.replace(" ", ",");
        String selection = new StringBuilder("_id").append(" in ").append("(").append(recipientIds2).append(")").toString();
         Uri uri = Uri.parse("content://mms-sms/canonical-addresses");
         Cursor c = null;
         ContentResolver r = null;
         if( context!= null)
             r = context.getContentResolver();
         if (r != null) {
         
             c = r.query(uri, null,
                     selection, null, null);
         }
         if (c != null) {
              try{
                  if(c.moveToFirst())
                  {
                      do 
                      {
                          addressBuf.append(c.getString(1));
                          addressBuf.append(";");
                      }
                      while(c.moveToNext());
                 }
             
              }finally
              {
                  c.close();
              }
           
         }
         if(addressBuf.length()!=0)
         {
             return addressBuf.deleteCharAt(addressBuf.length()-1);
         }
         return null;
     }
    /**
     * Queries the simple thread view for the recipient_ids column of one thread. An id is returned
     * only when exactly one row matches; no row, several rows or a missing resolver give null.
     */
    static private String getRecipientIdStringFromThreadId(Context context, long threadId)

    {
        String id = null;

        String[] projection = {
            "recipient_ids"
        };

 

        Uri.Builder builder = HtcWrapTelephony.Threads.CONTENT_V2_URI.buildUpon();

        builder.appendQueryParameter("simple", "true");

        String selection = "_id=" + threadId;

        Cursor c = null;
        ContentResolver res = null;
        if(context!= null)
            res = context.getContentResolver();
        if (res != null) {
        
            c = res.query(builder.build(), projection, selection, null, null);
        }

        if (c != null) {
            try {
                if (c.getCount() == 1 && c.moveToFirst()) {
                    id = c.getString(0);
                }

            } finally {
                c.close();
            }

 

        }

        return id;
    }
    /**
     * Title resource used by onTabChangedResume for the generic action bar.
     */
    protected int getTitleResId()
    {
            return R.string.title_block_messages;
 

    }

    /**
     * The adapter starts with a null cursor and shows data only after onQueryComplete calls
     * changeCursor. The context menu is registered on the same list view.
     */
    private void lazyCreate()

    {

            HtcListView listView = getListView();

            registerForContextMenu(listView);

            mListAdapter = new HtcMessageBlackListAdapter(getActivity().getContentResolver(), this, null, true);

            setListAdapter(mListAdapter);

    }

 

    /**
     * Resets per-instance state and the shared static unread-query flag to their starting values.
     * A saved state bundle is only logged; nothing is restored from it.
     */
    private void initMemberFields(Bundle icicle, Intent intent)
    {            
          mSearchFlag = false;
          bIsSMSLast = false;
          sSMSBody        = null;
          mListPos        = 0;
          mCountDirty =        true;
          bUnreadCountQueryRunning = false;
          mMode = MODE_MMS_SMS;
          if (icicle != null) {
            
                 LogTag.d(TAG, "Get values from savedInstanceState");
          }
        
    }    
    
    /**
     * Does nothing until lazyCreate has created the adapter. The content observer, the idle
     * handler, the sort dialog and the completion callbacks all go through here.
     */
    private void startQueryConversation() 
    {
      if (mListAdapter != null) {
          mListAdapter.setAutoQueryCursor(true);
          startAsyncQuery(THREAD_LIST_QUERY_TOKEN);
      }
    } 
    /**
     * The base URI is chosen again on every call, so a change in RCS capability or convergent mode
     * takes effect on the next query. The query itself runs on the worker thread. The catch only
     * covers exceptions raised while setting it up, and the sort order comes from
     * ModifySortCommand.
     */
    void startAsyncQuery(int token) {
        try {
            if (RCSeUtils.getRCSServiceCapability()
                    && !RCSeUtils.isMessageInConvergentMode()) {
                Log.v(TAG, "[Integrate Mode] change to use RCS queryUri");
                initRCSQueryArgs();
            } else {
                initNormalQueryArgs();
            }
            if(mQueryHandler !=null){
            mQueryHandler.startQuery(THREAD_LIST_QUERY_TOKEN,
                    null, mBaseUri, mListAdapter.getProjection(), null, null,
                    ModifySortCommand());
            }
        } catch (SQLiteException e) {
            Log.v(TAG, "startAsyncQuery:" + e);
        }

    }
    
    /**
     * With category 2, the resulting URI is the v2 conversations URI with simple and formal set,
     * plus SortbyDate2=1 and category=2.
     */
    private void initNormalQueryArgs() {
        // initialize mBaseUri
        Uri.Builder builder = CONVERSATION_V2_COMMON_URI.buildUpon();
        builder.appendQueryParameter("SortbyDate2", "1");
        builder.appendQueryParameter("category",
                String.valueOf(category));
        
        mBaseUri = builder.build();
    }

    /**
     * Uses the same two extra parameters as initNormalQueryArgs, so both providers receive the
     * same sort flag and category.
     */
    private void initRCSQueryArgs() {
     // initialize mBaseUri
        Uri.Builder builder = CONVERSATION_RCS_COMMON_URI.buildUpon();
        builder.appendQueryParameter("SortbyDate2", "1");
        builder.appendQueryParameter("category",
                String.valueOf(category));
       
        mBaseUri = builder.build();
    }
    /**
     * An intent passed in the fragment arguments under "FRAGMENT_INTENT" takes priority over the
     * hosting activity's intent.
     */
    @Override
    public Intent getIntent() {
        final Bundle arguments = getArguments();
        if(arguments == null) {
            return getActivity().getIntent();
        } else {
            return (Intent)arguments.getParcelable("FRAGMENT_INTENT");
        }
    }
    /**
     * Unregisters the observer registered in onCreate, so that no further change notifications
     * post queries onto the handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(BlockMessageContentObserver!=null){
        	ContentResolver cr = getActivity().getContentResolver();
            if(cr!=null)
            cr.unregisterContentObserver(BlockMessageContentObserver);
        }
    }

    /**
     * A fragment detached from its activity counts as finishing. onQueryComplete then closes the
     * returned cursor instead of showing it.
     */
    public boolean isFinishing() {
        return (getActivity() == null) ? true : getActivity().isFinishing();
    }

    /**
     * Only the thread id is passed to the listener. deleteAll is false, so the dialog uses the
     * wording for deleting one conversation's messages.
     */
    protected void delteThread(long threadId, long htcThreadId)
    {
    	DeleteThreadListener l = new DeleteThreadListener(threadId);
    	confirmDeleteDialog(l, false);
    }
    
    /**
     * Moves the conversation by setting htc_category to 0 on rows whose htc_category equals this
     * fragment's category. When the update finishes, the handler removes the related blacklist
     * entries, then onUpdateComplete starts a new query and closes the progress dialog. A thread
     * id of -1 targets the general threads URI.
     */
    private void moveToGeneralFolder(long threadId)
    {

        final String moveSelection = "htc_category=" + category;
        final ContentValues values = new ContentValues(1);
        values.put("htc_category", 0);
        Uri moveUri;
        if (threadId != -1) {
            moveUri = ContentUris.withAppendedId(HtcWrapTelephony.Threads.CONTENT_V2_URI,
                    threadId);
        } else {
            moveUri = Telephony.Threads.CONTENT_URI;
        }
        if (mQueryHandler != null) {
            mQueryHandler.startUpdate(MSG_MOVE_ONE_CONVERSATION, null,
                    moveUri, values, moveSelection, null);
            showDeleteDialog();
        }
    }
    
    /**
     * The "delete unlocked" check box starts unchecked. DeleteThreadListener reads it when OK is
     * pressed, so its state decides whether locked messages are deleted too.
     */
    private void confirmDeleteDialog(DialogInterface.OnClickListener listener, boolean deleteAll) {
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        if (builder != null) {
            builder.setTitle(R.string.menu_delete);
            builder.setMessage(deleteAll ? R.string.confirm_delete_all_conversations
                    : R.string.confirm_delete_all_messages);
            builder.setCheckBox(getString(R.string.delete_unlocked),false,null,true);
            builder.setPositiveButton(R.string.dl_ok, listener);
            builder.setNegativeButton(R.string.dl_close, null);
            builder.setCancelable(true);
            builder.show();
        }
    }
    
    /**
     * When no unread message in the given threads asked for a read report, the callback runs at
     * once and no dialog appears. Otherwise the user is asked first.
     */
    public static void handleReadReport(Context context, String threadIdList, int status, final Runnable callback) {
        Map<String, String> map = getReadReportRecipientMap(context, threadIdList);
        if (map == null) {
            // no need to ask for send read report
            if (callback != null) {
                callback.run();
            }
            return;
        }
        handleReadReport(context, map, status, callback);
    }

    /**
     * Finds inbox MMS with message type value 132, read = 0 and rr set to the PDU "yes" value.
     * When an id list is given, %s is replaced by it inside a subquery on the contacts table. For
     * example, "42" gives "thread_id in (SELECT thread_id FROM contacts WHERE contact_id in
     * (42))". The map goes from m_id to the sender and stays null when no row matches.
     */
    private static Map<String, String> getReadReportRecipientMap(Context context, String threadIdList) {
        String selection = "m_type = 132"
            + " AND read = 0"
            + " AND rr = " + PduHeaders.VALUE_YES;

        if (threadIdList != null) {
            selection = selection + " AND "  + "thread_id"
                + " in (SELECT thread_id FROM contacts WHERE contact_id in (%s)" + ")";
            selection = String.format(selection, threadIdList);
        }
        LogTag.d(TAG, "handleReadReport: selection> " + selection);

        Cursor c = null;
        ContentResolver r = null;
        if(context!=null)
            r = context.getContentResolver();
        if (r != null) {
            c = r.query(  Telephony.Mms.Inbox.CONTENT_URI,
                    new String[]{"_id", "m_id"},
                    selection, null, null);
        }
        
        Map<String, String> map = null;
        if (c != null) {
            LogTag.d(TAG, "get read report conut> " + c.getCount());
            try {
                if (c.getCount() != 0) {
                    while (c.moveToNext()) {
                        if (map == null) {
                            map = new HashMap<String, String>();
                        }

                        Uri mUri = ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, c.getLong(0));
                        map.put(c.getString(1), getFrom(context, mUri));
                    }
                }
            } finally {
                c.close();
            }
        }
        return map;
    }

    /**
     * context must be an Activity, because it is cast to one to show the dialog on the UI thread.
     * The OK button, the close button and cancelling all run the same callback when it is not
     * null.
     */
    public static void handleReadReport(Context context, Map<String, String> map, int status,
            final Runnable callback) {
        final DialogInterface.OnClickListener positiveListener = new
            SendReadReportDialogPositiveListener(context, map, status, callback);
        final DialogInterface.OnClickListener negativeListener =  new
            DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.run();
                    dlg = null;
                }
            }
        };

        final DialogInterface.OnCancelListener cancelListener = new
            DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.run();
                    dlg = null;
                }
            }
        };
        ((Activity)context).runOnUiThread(new Runnable() {
            public void run() {
                confirmReadReportDialog(context, positiveListener, negativeListener, cancelListener);
            }
        });
    }
    
    /**
     * Reads the message's addr rows of FROM type and decodes the first one with its stored
     * charset. When there is no such row or its address is empty, the hidden-sender string is
     * returned.
     */
    private static String getFrom(Context context, Uri uri) {
        if (context == null) {
            return null;
        }

        String msgId = uri.getLastPathSegment();
        Uri.Builder builder = Telephony.Mms.CONTENT_URI.buildUpon();

        builder.appendPath(msgId).appendPath("addr");

        Cursor cursor = null;
        ContentResolver r = null;
        if(context!=null)
            r = context.getContentResolver();
        if (r != null) {
            cursor = r.query(builder.build(),
                new String[] {"address", "charset"},
                "type=" + PduHeaders.FROM,
                null, null);
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String from = cursor.getString(0);

                    if (!TextUtils.isEmpty(from)) {
                        byte[] bytes = PduPersister.getBytes(from);
                        int charset = cursor.getInt(1);
                        return new EncodedStringValue(charset, bytes).getString();
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return context.getString(R.string.hidden_sender_address);
    }
    
    /**
     * The shown dialog is stored in the static dlg, so getReadReportDialog can return it until a
     * listener clears it.
     */
    static private void confirmReadReportDialog(Context context,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener,
            DialogInterface.OnCancelListener cancelListener) {

        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(context);
        
        builder.setCancelable(true);

        builder.setTitle(R.string.va_confirm);
        builder.setMessage(R.string.message_send_read_report);
        builder.setPositiveButton(R.string.dl_ok, positiveListener);
        builder.setNegativeButton(R.string.dl_close, negativeListener);
        builder.setOnCancelListener(cancelListener);
       
        dlg = null;
        dlg = builder.show();
    }
    
    /**
     * Returns the read-report dialog currently held in the static field, or null once a listener
     * has cleared it.
     */
    public static Dialog getReadReportDialog() {
        return dlg;
    }
    
    /**
     * Simple Alert dialog listener for sending read report.
     */
    public static class SendReadReportDialogPositiveListener implements DialogInterface.OnClickListener {
        final Context mContext;
        final Map<String, String> mRecMap;
        final int mStatus;
        final Runnable mCallback;
        
        /**
         * Keeps the map reference as it is passed in. onClick checks only whether the map is empty
         * and does not read the status.
         */
        SendReadReportDialogPositiveListener(Context context, 
                Map<String, String> recipientMap, int status, Runnable callback) {
            mContext = context;
            mRecMap = recipientMap;
            mStatus = status;
            mCallback = callback;
        }
        
		public void onClick(DialogInterface dialog, int which) {
        	// The callback runs once, however many recipients the map holds.
        	if (!mRecMap.isEmpty()) {
                if (mCallback != null) {
                    mCallback.run();
                }
                dlg = null;
            }
        }
    }
    
    /**
     * The dialog is created lazily and reused until dismissDeleteDialog clears it, so the next one
     * reads the current mode. A failing show is caught and printed, so a move or delete still
     * completes without a progress dialog.
     */
    private void showDeleteDialog() {
        if (mDeleteProgressDialog == null) {
            mDeleteProgressDialog = new DeleteProgressDialog(getActivity());            
        }       
        try{
            mDeleteProgressDialog.show();
        }catch(Exception e)
        {
         e.printStackTrace();
        }
        
        
    }
    
    /**
     * Clearing the reference after dismiss makes the next showDeleteDialog build a new dialog, so
     * its message follows the mode set at that time.
     */
    private void dismissDeleteDialog() {
        if (mDeleteProgressDialog != null) {
            try
            {
               mDeleteProgressDialog.dismiss();
               mDeleteProgressDialog = null;
                
            }catch(Exception e)
            {
             e.printStackTrace();
            }   
            
        }
    }
    
    /**
     * Indeterminate progress dialog for a move or delete. Its message is fixed when it is created,
     * from mProgressDialogMode.
     */
    private class DeleteProgressDialog extends HtcProgressDialog {
        
        public DeleteProgressDialog(Context context) {
            super(context);
}
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setIndeterminate(true);
            if (mProgressDialogMode == MOVE_TO) {
                setMessage(HtcMessageBlackListFragment.this.getText(R.string.str_moving_dotdotdot));
} else {                
    setMessage(HtcMessageBlackListFragment.this.getText(R.string.str_deleting_dotdotdot));
}

            // Resetting here means a later dialog shows the deleting text unless a caller sets
            // MOVE_TO again before it is created.
            mProgressDialogMode = DELETE_TO;
        }

        /**
         * cancel does nothing, so back-key cancellation leaves the dialog up. Only
         * dismissDeleteDialog, called from the completion callbacks, removes it.
         */
        @Override
        public void cancel() {
            
        }

        /**
         * Returning false blocks the search key while the operation runs.
         */
        @Override
        public boolean onSearchRequested() {
            return false;
        }

    }
    
    /**
     * Click listener for the delete confirmation. It deletes one thread, or all threads when built
     * with -1.
     */
    private class DeleteThreadListener implements DialogInterface.OnClickListener
    {
        private final long mThreadId;
        private Uri mDeleteUri;

        /**
         * The URI is built once. For example, thread 7 gives the v2 threads URI with /7 appended
         * and the query parameters category=2 and bg=true. A thread id of -1 uses the general
         * threads URI with the same parameters.
         */
        public DeleteThreadListener(long threadId)
        {
            mThreadId = threadId;
            if (threadId != -1) {
                mDeleteUri = ContentUris.withAppendedId(HtcWrapTelephony.Threads.CONTENT_V2_URI, threadId);
            } else {
                mDeleteUri = Telephony.Threads.CONTENT_URI;
            }
            Uri.Builder builder = mDeleteUri.buildUpon();
            builder.appendQueryParameter("category", String.valueOf(category));
            builder.appendQueryParameter("bg", "true");
            mDeleteUri = builder.build();
        }

        /**
         * The read-report prompt comes before the delete, and the delete runs in its callback.
         * dialog is the confirmation dialog, kept final so the callback can still read its check
         * box after the prompt.
         */
        public void onClick(final DialogInterface dialog, int whichButton)
        {
            handleReadReport(getActivity(), Long.toString(mThreadId),
                    PduHeaders.READ_STATUS__DELETED_WITHOUT_BEING_READ, new Runnable() {
                public void run() {
                    boolean deleteLockedMessages = false;
                    if (dialog != null && dialog instanceof HtcAlertDialog) {
                        deleteLockedMessages = ((HtcAlertDialog) dialog).isCheckBoxChecked();
                    }
                    if (DEBUG) {
                        Log.v(TAG, "mDeleteLockedMessages: " + deleteLockedMessages);
                    }
                    // unless the check box is ticked, locked messages are kept
                    String selection = deleteLockedMessages ? null : "locked=0";
                    if (mQueryHandler != null) {
                        mQueryHandler.startDelete(MSG_DELETE_ONE_CONVERSATION, null,
                                mDeleteUri, selection, null);
                        showDeleteDialog();
                    }
                }
            });
        }
    }
    
    /**
     * The row's view tag carries the thread id and sender. A row without a tag opens nothing. In
     * RCS convergent mode the compose intent also gets iMode 0. A failed start is only logged, and
     * the row is marked checked either way.
     */
    @Override
    public void onListItemClick(HtcListView listView, View view,
            int position, long id) 
    {    	
        LogTag.v(TAG, "onListItemClick: position=" + position + ", id=" + id);
        ConversationBlockMessageHeader ch = (ConversationBlockMessageHeader) view.getTag();
        LogTag.d(TAG, "cursor id >" + id);
        if(ch == null)
        {
            LogTag.d(TAG, "getTag null can't open thread");
            return;
        }
        LogTag.d(TAG, "view id >" + ch.getThreadId());
        LogTag.d(true, false, TAG, (new StringBuilder()).append("ch.getThreadId() >").append(ch.getThreadId()).toString(), new Object[0]);
        LogTag.d(true, true, TAG, (new StringBuilder()).append("ch.getFrom() >").append(ch.getFrom()).toString(), new Object[0]);
        LogTag.d(true, false, TAG, (new StringBuilder()).append("ch.getUnreadCount() >").append(ch.getUnreadCount()).toString(), new Object[0]);
        Intent intent = getComposeMessageIntent(ch.getThreadId(), ch.getFrom());
        if(RCSeUtils.getRCSServiceCapability() && RCSeUtils.isMessageInConvergentMode()){
            intent.putExtra("iMode", 0);
        }
        try {
            startActivity(intent);
        } catch (Exception ex) {
            Log.v(TAG, "can not open message");
        }
        listView.setItemChecked(position, true);
    }
    
    /**
     * Adds the delete-all and sort items. onPrepareOptionsMenu decides whether delete-all is
     * visible.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)

    {        

            menu.add(0, MENU_DELETE, 0, R.string.menu_delete_threads);

            menu.add(0, MENU_SORT, 0, R.string.nn_sort); 
        super.onCreateOptionsMenu(menu, inflater);

 

    }

    

    /**
     * Delete-all is shown only when the last completed query returned at least one row.
     * onQueryComplete invalidates the menu so this check runs again.
     */
    public void onPrepareOptionsMenu(Menu menu)

    {
        super.onPrepareOptionsMenu(menu);
            MenuItem removeItem = menu.findItem(MENU_DELETE);

            if( mCursor!=null && mCursor.getCount()>0)

            {

                    removeItem.setVisible(true);

            }

            else

            {

                    removeItem.setVisible(false);

            }

        

    }
    /**
     * Delete-all hands off to the DeleteBlockThread activity with the current query URI, the
     * adapter projection and the category, so that it can list the same conversations. Sort opens
     * the single-choice sort dialog.
     */
    public boolean onOptionsItemSelected(MenuItem item)

    {
        boolean handled = false;

            switch (item.getItemId())

            {

                    case MENU_DELETE:

                    	final Intent deleteIntent = new Intent(getActivity(),DeleteBlockThread.class);
                            deleteIntent.putExtra("title", R.string.title_block_messages);
                            deleteIntent.putExtra("uri", mBaseUri);
                            deleteIntent.putExtra("projection", mListAdapter.getProjection());
                            deleteIntent.putExtra("htc_category", category);
                            startActivity(deleteIntent);
                            handled = true;

                            break;

                    case MENU_SORT:

                            showDialog(DIALOG_SELECT_SORTBY, null);

                            handled = true;

                       break;
                       
                default:
                        handled = super.onOptionsItemSelected(item);

            }

            return handled;
	
	}
    
    /**
     * Does nothing while detached. onQueryComplete calls it so that onPrepareOptionsMenu sees the
     * new cursor.
     */
    public void invalidateOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
    
    /**
     * Wraps the dialog in a DialogFragment with this fragment as its target. The id stored in the
     * arguments tells onCreateDialog which dialog to build.
     */
    private final void showDialog(int id, Bundle bundle)
    {
        myDialogFragment dlgFragment = new myDialogFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(DIALOG_ID, id);
        dlgFragment.setArguments(bundle);
        dlgFragment.setTargetFragment(this, 0);
        dlgFragment.show(getFragmentManager(), "Dialog");
    }
    
    /**
     * Its Handler is created in onCreate, so onChange runs on the main thread.
     */
    private class BlockMessageContentObserver extends ContentObserver
    { 
    
        public BlockMessageContentObserver()
        {
            super(new Handler());
        }
    
        /**
         * Each change, including changes made by this fragment's own deletes and moves, posts a
         * query 500 ms later while in the foreground.
         */
        public void onChange(boolean selfUpdate)
        {
            LogTag.d(TAG, (new StringBuilder("ContactBlockMessage:onChange> ")).append(mIsForeground).toString());
            
            if(mIsForeground && mQueryHandler != null)
            {
               mQueryHandler.postDelayed(RunQueryList, 500L);
            }
    
        }
    
    }
    
    /**
     * Replaces AsyncQueryHandler's worker with one that asks BlockMessageCommonCtrlUtils for write
     * permission before each insert, update and delete. It also forces query cursors to count
     * their rows on the worker thread.
     */
    private class MmsAsyncQueryHandler extends AsyncQueryHandler
    {
        /**
         * These values mirror the event codes that AsyncQueryHandler's start methods put in arg1.
         * The worker switches on them, and the reply copies them back so the base class calls the
         * matching completion method.
         */
        protected static final int EVENT_ARG_DELETE = 4;
        private static final int EVENT_ARG_INSERT = 2;
        private static final int EVENT_ARG_QUERY = 1;
        private static final int EVENT_ARG_UPDATE = 3;
        private static final String TAG = "MmsAsyncQueryHandler";
        private final Context mContext;
        private final ContentResolver mResolver;

        public MmsAsyncQueryHandler(Context context) {
            super(context.getContentResolver());
            mContext = context;
            mResolver = context.getContentResolver();
        }

        @Override
        protected Handler createHandler(Looper looper) {
            return new MmsWorkerHandler(looper);
        }

        public void cancelMmsOperation(int token) {
            cancelOperation(token);
        }

        /**
         * Only logs. BlockMessageAsyncQueryHandler overrides it to hand the cursor to the list.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            LogTag.d(TAG, "onQueryComplete");
        }

        protected class MmsWorkerHandler extends WorkerHandler
        {
            public MmsWorkerHandler(Looper looper) {
                super(looper);
            }

            /**
             * Runs on the worker looper. Each message runs one provider operation, stores the
             * result in the WorkerArgs, and replies to the creating handler with the same token
             * and arg1.
             */
            @Override
            public void handleMessage(Message msg)
            {
                WorkerArgs args = (WorkerArgs) msg.obj;
                int token = msg.what;
                switch (msg.arg1)
                {
                case EVENT_ARG_QUERY:
                {
                    // Any exception during the query turns the result into null. onQueryComplete
                    // then leaves the list unchanged.
                    Cursor cursor = null;
                    try {
                        long startTime = System.currentTimeMillis();
                        if (mResolver != null) {
                            cursor = mResolver.query(args.uri, args.projection,
                                    args.selection, args.selectionArgs, args.orderBy);
                        }
                        long endTime = System.currentTimeMillis();
                        LogTag.d(TAG, "MmsAsyncQuery args.uri = " + args.uri);
                        if (args.projection != null) {
                            for (int i = 0; i < args.projection.length; i++) {
                                LogTag.d(TAG, "MmsAsyncQuery args.projection = " + args.projection[i] + ", ");
                            }
                        }
                        LogTag.d(TAG, "MmsAsyncQuery args.selection = " + args.selection);
                        LogTag.d(TAG, "MmsAsyncQuery time = " + (endTime - startTime));
                        if (cursor != null) {
                            // fill the cursor window on the worker thread
                            cursor.getCount();
                        }
                    } catch (Exception e) {
                        cursor = null;
                    }
                    args.result = cursor;
                    break;
                }
                // Insert and update have no try block, so a provider exception here propagates on
                // the worker thread.
                case EVENT_ARG_INSERT:
                    BlockMessageCommonCtrlUtils.aquireMessageDBUpdatePermission(mContext);
                    if (mResolver != null) {
                        args.result = mResolver.insert(args.uri, args.values);
                    }
                    break;
                case EVENT_ARG_UPDATE:
                    BlockMessageCommonCtrlUtils.aquireMessageDBUpdatePermission(mContext);
                    if (mResolver != null) {
                        int updated = mResolver.update(args.uri, args.values, args.selection,
                                args.selectionArgs);
                        args.result = updated;
                    }
                    break;
                // A delete rejected with IllegalArgumentException is reported as zero rows deleted
                // instead of failing.
                case EVENT_ARG_DELETE:
                    try {
                        BlockMessageCommonCtrlUtils.aquireMessageDBUpdatePermission(mContext);
                        if (mResolver != null) {
                            int deleted = mResolver.delete(args.uri, args.selection,
                                    args.selectionArgs);
                            args.result = deleted;
                        }
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        args.result = 0;
                    }
                    break;
                default:
                    break;
                }
                // Sending the reply to args.handler brings the result back to the thread that
                // created the query handler, where the completion methods run.
                Message reply = args.handler.obtainMessage(token);
                reply.obj = args;
                reply.arg1 = msg.arg1;
                reply.sendToTarget();
            }
        }
    }
    
    /**
     * Connects async results to this fragment's list, progress dialog and blacklist removal.
     */
    private class BlockMessageAsyncQueryHandler extends MmsAsyncQueryHandler
    {

    		public BlockMessageAsyncQueryHandler(Context context) {
    			super(context);
    		}
    		
        /**
         * Runs on the creating thread when a worker reply arrives. For a move, it removes the
         * blacklist entries before super dispatches onUpdateComplete, so the new query runs after
         * the removal. The move URI's last path segment is parsed as a number. The lookups use
         * mAppContext, which is set in onActivityCreated.
         */
        @Override
        public void handleMessage(Message msg)
        {
            int token = msg.what;
            switch(token)
            {
            case MSG_MOVE_ONE_CONVERSATION:
                Uri uri = ((WorkerArgs) msg.obj).uri;
                long ContactId = -1; 
                ContactId = Long.parseLong(uri.getLastPathSegment());
                Cursor cursor = null;
                // smaller ids are looked up as contacts, larger ones through the threads they belong to
                if (ContactId >= 100000000) {

                    // Reads recipient_address for threads linked to the id through the contacts
                    // table. Each value is split on ';'; for example, "123;456" gives two number
                    // removals.
                    uri = Uri.parse("content://mms-sms-v2/rawQuery");
                    String selectStr = "select recipient_address from threads where (_id in (select thread_id from contacts where contact_id in (" + ContactId + ")))";


                    try {
                        cursor = mAppContext.getContentResolver().query(uri,null, selectStr, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                final String address = cursor.getString(0);
                                String[] extraParam = address.split(";");
                                for (String value : extraParam) {

                                    tryDeleteBlockedNumberToPeople(
                                            mAppContext, value,
                                            false, false, 0);
                                }
                            } while (cursor.moveToNext());

                        }

                    } catch (SQLiteException e) {
                        e.printStackTrace();

                    } catch (IllegalStateException e) {
                        e.printStackTrace();

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // Only the first phone number of the contact is read. It is used to look up
                    // whether the entry comes from the SIM, and the removal itself is keyed by the
                    // contact id.
                    final String[] projection = new String[] { "data1" };
                    try {
                        cursor = mAppContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "contact_id = " + ContactId, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            final String address = cursor.getString(0);
                            final HtcWrapTelephony.NamePhoto np = HtcWrapTelephony.Sms.getNamePhoto(mAppContext, address, -1, null);
                            tryDeleteBlockedNumberToPeople(
                                    mAppContext, address,
                                    true, np.isFromSIM(),
                                    ContactId);

                        }

                    } catch (SQLiteException e) {
                        e.printStackTrace();

                    } catch (IllegalStateException e) {
                        e.printStackTrace();

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                }
                break;
            }

            super.handleMessage(msg);
        }
        
        /**
         * A fragment that is finishing closes the cursor. A null cursor changes nothing. Otherwise
         * the cursor is stored for the menu and swapped into the adapter. The empty view becomes
         * visible only for an open cursor with zero rows.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            LogTag.d(TAG, "onQueryComplete");
            if(isFinishing())
            {
                if(cursor != null)
                {
                    cursor.close();
                }
            } else
            if(cursor != null)
            {
            	mCursor = cursor;  
                invalidateOptionsMenu();
                
                switch(token)
                {

                case THREAD_LIST_QUERY_TOKEN:
                    if(mListAdapter != null){
                    mListAdapter.changeCursor(cursor);
                    if(getView() != null)
                    {
                    	View emptyView = getView().findViewById(R.id.empty_string);
                        if(emptyView != null)
                        {
                            if(cursor.isClosed() || cursor.getCount() != 0)
                            {
                            	emptyView.setVisibility(View.GONE);
                            } else
                            {
                            	emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    }
                    break;
                }
            }
        
        }    
        /**
         * After a move, the list is queried again before the progress dialog closes, so the moved
         * conversation drops out of the list.
         */
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            LogTag.d(TAG, "onUpdateComplete");
            switch (token) {
            case MSG_MOVE_ONE_CONVERSATION:
                startQueryConversation();
                dismissDeleteDialog();
                break;
            default:
                break;
            }
        }
        
        /**
         * A completed single-conversation delete starts a new query and closes the progress
         * dialog. Other tokens are ignored.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            LogTag.d(TAG, "onDeleteComplete");
            switch (token) {
            case MSG_DELETE_ONE_CONVERSATION:

                startQueryConversation();
                dismissDeleteDialog();
                break;
            default:
                break;
            }
        }       
    }
    /**
     * Only logs the messages it receives.
     */
    private class BlockMessageUIHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            LogTag.d(TAG, (new StringBuilder("UIhandle message: ")).append(msg).toString());
            int what = msg.what;

        }

    }    
    
    /**
     * Runs when the main looper has no pending work after a tab resume.
     */
    private class UIIdleHandler implements MessageQueue.IdleHandler
    {
        public boolean queueIdle()
        {
            LogTag.d(TAG, "execute idle handler");

               // The application context is captured only on the first run, because it does not
               // change afterwards.
               if(!sDelayInited)
               {
                   mAppContext = getActivity().getApplication();
                   sDelayInited = true;
               }
            // Sets the title text when the action bar extension is a GenericActionBar.
            if( getActionBarExt() != null && getActionBarExt() instanceof GenericActionBar )
            {
                ((GenericActionBar)getActionBarExt()).setActionBarText(R.string.title_block_messages);
            }
            startQueryConversation();
            // Returning false removes the handler from the idle queue, so each tab resume starts
            // exactly one query from here.
            return false;
        }
    }
    
    /**
     * Static nested class, so the framework can recreate it. It reaches the fragment through the
     * target set in showDialog, and an unknown id produces no dialog.
     */
    public static class myDialogFragment extends DialogFragment
    {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Bundle bundle = getArguments();
            int DialogID = bundle.getInt(DIALOG_ID);
            Dialog dialog = null;
            switch(DialogID)
            {
            case DIALOG_SELECT_SORTBY:
                dialog = ((HtcMessageBlackListFragment) getTargetFragment()).getSortByDialog();
                break;

            }
            return dialog;
        }

    }
    
    /**
     * The index order here is the value stored under the SortBy preference and matched by the
     * cases in ModifySortCommand.
     */
    CharSequence[] Sortitems = new CharSequence[4];
    /**
     * The initial choice is the stored sort, or 0 when none is stored. A tap always stores the
     * choice, but a new query starts only when the choice differs from the stored value, with a
     * missing value treated as 0. For example, with nothing stored, picking 0 starts no query and
     * picking 3 does.
     */
    private Dialog getSortByDialog()
    {
        int iSortBy;
        Sortitems[0] = getString(R.string.SortByDateN);
        Sortitems[1] = getString(R.string.SortByDateO);
        Sortitems[2] = getString(R.string.SortByNameN);
        Sortitems[3] = getString(R.string.SortByNameO);

        iSortBy = 0;
        if(mPrefs != null && mPrefs.contains(ConversationSortBy))
        {
        	iSortBy = mPrefs.getInt(ConversationSortBy, 0);
        }
        HtcAlertDialog.Builder SortBuilder = new HtcAlertDialog.Builder(getActivity());
        SortBuilder.setTitle(R.string.SortBy);
        SortBuilder.setSingleChoiceItems(Sortitems, iSortBy, new DialogInterface.OnClickListener()
        {      
            public void onClick(DialogInterface dialog, int which)
            {
                if(mPrefs != null)
                    {
	        		
	        		boolean IsNeedQuery = false;
	        		
	        		if( mPrefs.contains(ConversationSortBy) && mPrefs.getInt(ConversationSortBy, 0) != which)
	        		{
	        			IsNeedQuery = true;
	        		}
	        		else if( !mPrefs.contains(ConversationSortBy) && which != 0 )
	        		{
	        			IsNeedQuery = true;
	        		}
	        		SharedPreferences.Editor editor = mPrefs.edit();
	                editor.putInt(ConversationSortBy, which);
					editor.apply();
                    if(IsNeedQuery)
					{
						startQueryConversation();
					}
					
				}
                dialog.dismiss();
            }
        }).create();
        SortBuilder.setPositiveButton(R.string.dl_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return SortBuilder.show();    	
    }
    /**
     * Returns false when no sort has been stored. Only a stored value different from the argument
     * returns true.
     */
    private boolean IsSortDifferent(int iCurrentSort)
    {
    	if(mPrefs != null && mPrefs.contains(ConversationSortBy) && mPrefs.getInt(ConversationSortBy, 0) != iCurrentSort)
    	{
    		return true;
    	}
    	return false;
    }
    /**
     * Records the sort used by the latest query in the iSortBy field. The dialog reads the
     * preference directly instead.
     */
    private void SetCurrentSort(int iSort)
    {
    	iSortBy = iSort;
    }
    /**
     * Maps the stored preference to an ORDER BY clause. Missing or unknown values give newest
     * first ("date2 DESC"). For example, 2 gives "Name COLLATE NOCASE ASC, date2 DESC", so rows
     * with the same name stay newest first.
     */
    private String ModifySortCommand()
    {
    	String Orderby = "date2 DESC";
    	int iSortBy = 0;
    	if(mPrefs != null && mPrefs.contains(ConversationSortBy))
    	{
    		iSortBy = mPrefs.getInt(ConversationSortBy, 0);
    	}
		SetCurrentSort(iSortBy);
    	switch(iSortBy)
    	{
    		case 0:
	        default:
	        	break;
	        case 1:
				 Orderby = "date2 ASC";
				 break;
	        case 2:
				 Orderby = "Name COLLATE NOCASE ASC, date2 DESC";
				 break;	
	        case 3:
				 Orderby = "Name COLLATE NOCASE DESC, date2 DESC";
				 break;
    	}
    	return Orderby;
    	
    }  
    
    /**
     * The first argument fills both the htcThread_id and thread_id extras. An empty address is
     * replaced by the anonymous-recipient string, and the category extra matches the one in the
     * URI.
     */
    private Intent getComposeMessageIntent(long ContactId, String address)
    {
        Uri.Builder builder = HtcWrapTelephony.Threads.CONTENT_V2_URI.buildUpon();
        builder.appendQueryParameter("thread_id", "true").appendQueryParameter("category",String.valueOf(category));
        Intent appIntent = new Intent(Intent.ACTION_VIEW, builder.build());
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appIntent.putExtra("htcThread_id", ContactId);
        appIntent.putExtra("thread_id", ContactId);
        appIntent.putExtra("category",category); 
        if(!TextUtils.isEmpty(address)){
            appIntent.putExtra("address", address);
        } else {
            appIntent.putExtra("address", getString(R.string.anonymous_recipient));
        }
        appIntent.setType("vnd.android-dir/mms-sms");
                
        return appIntent;
    }
    
    /**
     * A contact entry is removed by contact URI and returns true without checking the number.
     * Otherwise, only a non-empty value that the adapter accepts as a phone number is removed. An
     * HDKException from the blacklist library returns false.
     */
    public static boolean tryDeleteBlockedNumberToPeople(Context mContext, String number, boolean IsContact, boolean IsSim, long ContactId)
    {
      
        try
        {
            boolean removed;
            if(IsContact)
            {
            	Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ContactId);
            	BlacklistUtils.modifyBlockContact(mContext, uri, false, IsSim,false);
                return true;
            }
            if(TextUtils.isEmpty(number)|| !HtcMessageBlackListAdapter.isPhoneNumber(number))
            {
                removed = false;
            }
            else
            {
            	
                BlacklistUtils.removeBlackNumber(mContext, number, false);
                removed = true;
            }
          return removed;
        }
        catch(HDKLib0Util.HDKException e)
        {
            e.printStackTrace();
            return false;
        }
        
    }
    
    /**
     * Holds the data cached for the row whose context menu is open. Its defaults are 0, null and
     * -1.
     */
    class ContextMenuItemInfo
    {
        long htcthreadId = 0;
        long threadId = 0;
        int threadtype = 0;
        String address = null;
        String msgType = null;
        long latest_date = -1;
        long date = -1;
        long is_private = 0;
        boolean b_lastestVvm = false;
        int unreadCount = 0;

        /**
         * Restores every field to its declared default, so fields that a fill does not set cannot
         * keep values from the previous row.
         */
        public void reset()
        {
            htcthreadId = 0;
            threadId = 0;
            threadtype = 0;
            address = null;
            msgType = null;
            latest_date = -1;
            date = -1;
            is_private = 0;
            b_lastestVvm = false;
            unreadCount = 0;
        }
    }
  
}
