/*
 * Shows a searchable contact list for car mode and hands off to a voice launcher when the car is
 * in drive mode. Contacts load through QueryHandler, an AsyncQueryHandler, which swaps each new
 * cursor into the list adapter and closes the old one. Typing in the action-bar search field
 * filters the list, and an empty field triggers a full requery. When the voice launcher is usable,
 * a MirrorLink service binding watches drive mode and session state: drive mode cancels the query,
 * starts voice search and finishes, and an active session disables text input. Leaving car mode
 * finishes the activity through a broadcast receiver.
 */
package com.htc.contacts.carmode;

import android.app.UiModeManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.carmode.view.LayoutManager;
import com.htc.contacts.carmode.view.RotaryListView;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.hfmclient.HfmClient;
import com.mirrorlink.android.commonapi.ICommonAPIService;
import com.mirrorlink.android.commonapi.IConnectionListener;
import com.mirrorlink.android.commonapi.IConnectionManager;
import com.mirrorlink.android.commonapi.IDeviceStatusListener;
import com.mirrorlink.android.commonapi.IDeviceStatusManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class PeopleListSearch extends AutomotiveBaseActivity
{
	public static final String EXTRA_GROUP_ID="GROUP_ID";
	private static final String TAG="PeopleListSearch";
	protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	protected static final int QUERY_TOKEN_LIST = 0;	
    /**
     * Only ever null in the code shown, so closeCursorInBackground closes cursors on the calling
     * thread.
     */
    private static BackgroundWorkerHandler mBackgroundHandler = null;	
    
    /**
     * Columns read from the contacts-with-data URI. The last entry is a provider-specific column
     * name passed through as a raw string.
     */
    private static String[] MemberProjection = new String[]{ Contacts._ID,
		Contacts.DISPLAY_NAME,
		Contacts.PHOTO_ID,
		Contacts.PHOTO_FILE_ID,
		Contacts.LOOKUP_KEY,
		"ext_account_Type"
	};
	
    
    private RotaryListView mList;
    private Cursor mCursor;
    private Uri mQueryUri;
    private SearchListAdapter mAdapter;
    private HtcAutoCompleteTextView mHtcAutoCompleteTextView;
    
    /**
     * Current search text, updated on every edit. Null or empty means no filter, and that also
     * decides whether list row 0 is the voice-search entry.
     */
    protected String mFilterString = null;
	protected QueryHandler mQueryHandler;
	protected Intent mHTCSpeakIntent;
	protected boolean mHTCSpeakEnable = false;
	protected long mGroupId;
	protected String mGroupName;
	protected Context mContext;
	private PackageManager packageManager;
	protected TextView mEmptyTextView;
	protected View mEmptyView;
	/**
	 * Passed as selection arguments with a null selection in startQuery.
	 */
	protected String[] mimeTypeselectionArgs = {
    		StructuredPostal.CONTENT_ITEM_TYPE,   	
    		Phone.CONTENT_ITEM_TYPE
    		};
	private ActionBarContainer actionContainer=null;
	private ActionBarItemView actionItemView = null;
	private LinearLayout linearLayout = null;
	protected boolean mIsForegroundActivity = false;
	private ActionBarSearch actionSearch=null;
	private ServiceConnection mMirrorLinkServiceConnection;	
    private ICommonAPIService mService = null;
	private IDeviceStatusManager mDeviceStatusManager = null;
	private IConnectionManager mConnectionManager = null;
	/**
	 * Set from the MirrorLink connection manager and from its session callback. While true, the
	 * search field is disabled.
	 */
	private boolean mMirrorLinkConnectionEstablished = false;
	/**
	 * The one watcher on the search field: removed while text entry is off and added back when it
	 * is on again.
	 */
	private final FilterTextWatcher mFilterTextWatcher = new FilterTextWatcher();
    
    public class FilterTextWatcher implements TextWatcher
    {
		/**
		 * Both lengths are recorded on every edit and read nowhere in the code shown.
		 */
		int beforeLen = 0;
		int currentLen = 0;
		
		@Override
		public void beforeTextChanged(CharSequence buffer, int start, int olen, int nlen)
		{
			beforeLen = buffer.length();
		}
		@Override
		public void onTextChanged(CharSequence buffer, int start, int olen, int nlen)
		{
			currentLen = buffer.length();
		}
		/**
		 * Runs after each edit. A non-empty text only updates the list's filter, while an empty
		 * text also requeries so the full list returns.
		 */
		@Override
		public void afterTextChanged(Editable s)
		{
			mFilterString = s.toString();
			mList.setFilterText(mFilterString);
			if(mFilterString.length() < 1) 
			{
				startQuery();
			}
			// The cancel icon and its padding are set again after every edit, with the same values
			// initActionBar uses.
			HtcImageButton cancelicon=(HtcImageButton) actionSearch.findViewById(android.R.id.icon);
	        if (cancelicon!=null) {
	        	cancelicon.setImageResource(R.drawable.icon_btn_cancel_dark_s);
	        	cancelicon.setPaddingRelative(0, 0, 0, 0);        	
			}
		}
    }
    
    /**
     * Receives MirrorLink device-status callbacks. Only entering drive mode does anything: it
     * leaves this screen for voice search.
     */
    private IDeviceStatusListener mIDeviceStatusListener = new IDeviceStatusListener.Stub() {
		public void onDriveModeChange(boolean drivemode)
				throws RemoteException {
			Log.d(TAG, "[MirrorLink] onDriveModeChange: " + drivemode);
			if (drivemode) {
				drivingModeTask();
				}
			}
		public void onNightModeChanged(boolean nightMode)
				throws RemoteException {
		}
		public void onMicrophoneStatusChanged(boolean micInput)
				throws RemoteException {
		}
	};

	/**
	 * Tracks the MirrorLink session and turns text input off while a session is up and back on
	 * when it ends. The call comes on a binder thread, so the field is changed on the UI thread.
	 */
	private IConnectionListener mIConnectionListener = new IConnectionListener.Stub() {
		public void onMirrorLinkSessionChanged(final boolean isConnected)
				throws RemoteException {
			Log.d(TAG, "[MirrorLink] onMirrorLinkSessionChanged: " + isConnected);
			mMirrorLinkConnectionEstablished = isConnected;
			runOnUiThread(new Runnable() {
				public void run() {
					handleActionBarAutoCompleteTextView(!isConnected);
				}
			});
		}
		public void onRemoteDisplayConnectionChanged(int width)
				throws RemoteException {
		}
		public void onAudioConnectionsChanged(Bundle status)
				throws RemoteException {
		}
	};
    
    /**
     * Turns text entry in the search field on or off. Enabling adds the FilterTextWatcher back,
     * and disabling removes it, clears the selection listener and makes the field unfocusable and
     * disabled.
     */
    private void handleActionBarAutoCompleteTextView(boolean isIMEEnable) {
		if (mHtcAutoCompleteTextView == null)
			return;
		
			if (isIMEEnable) {
				mHtcAutoCompleteTextView.addTextChangedListener(mFilterTextWatcher);
				mHtcAutoCompleteTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
				mHtcAutoCompleteTextView.setOnSelectionChangedListener(mSelectionChangedListener);
				mHtcAutoCompleteTextView.setFocusable(true);
				mHtcAutoCompleteTextView.setEnabled(true);
			}
			else {
				mHtcAutoCompleteTextView.removeTextChangedListener(mFilterTextWatcher);
				mHtcAutoCompleteTextView.setOnSelectionChangedListener(null);
				mHtcAutoCompleteTextView.setFocusable(false);
				mHtcAutoCompleteTextView.setEnabled(false);				
			}
    }
    /**
     * Keeps selected text drawn in black by moving one reusable span over the current selection
     * range.
     */
    private HtcAutoCompleteTextView.OnSelectionChangedListener mSelectionChangedListener = new HtcAutoCompleteTextView.OnSelectionChangedListener()
	{
		private int mSelStart;
		private int mSelEnd;
		private ForegroundColorSpan mSpan = new ForegroundColorSpan(Color.BLACK);

		@Override
		public void onTextContextMenuItem(int id)
		{
			if (mHtcAutoCompleteTextView == null)
				return;
			// Cut and copy drop the highlight span from the text.
			if (id == android.R.id.cut || id == android.R.id.copy)
			{
				Editable s = mHtcAutoCompleteTextView.getText();
				if (s != null)
				{
					s.removeSpan(mSpan);
				}
			}
		}

		@Override
		public void onSelectionChanged(int selStart, int selEnd)
		{
			if (mHtcAutoCompleteTextView == null)
				return;
			Editable s = mHtcAutoCompleteTextView.getText();
			if (s == null)
			{
				return;
			}
			// Acts only when the range really changes. The old span is removed first because one
			// span object can cover only one range, and a collapsed cursor (start == end) leaves
			// no highlight.
			if(mSelStart != selStart || mSelEnd != selEnd)
			{
				mSelStart = selStart;
				mSelEnd = selEnd;
				s.removeSpan(mSpan);
				if (selStart != selEnd)
				{
					s.setSpan(mSpan, mSelStart, mSelEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mHtcAutoCompleteTextView.postInvalidate();
				}
			}
		}
	};
	
	/**
	 * Hides the soft keyboard when a finger goes down on the list.
	 */
	private View.OnTouchListener mListViewTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent me) {
			int action = me.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				Log.d(TAG, "mListViewTouchListener onTouch: ACTION_DOWN");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				} else {
					Log.d(TAG, "imm is null");
				}				
			}
			// Returning false leaves the event unconsumed, so the list still scrolls and handles
			// item clicks.
			return false;
		}
	};
    
	/**
	 * Order matters here. The query handler and list must exist before any query completes, and
	 * mQueryUri is set in initSearchInfo before onResume calls startQuery.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{			
		super.onCreate(savedInstanceState);
		mContext = getApplication();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(getWindow() != null)
		{
		     getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		     getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		setContentView(R.layout.specific_automotive_people_search_list);
		
		// The MirrorLink binding is made only when the voice launcher is usable, so drive mode can
		// redirect to it.
		mHTCSpeakEnable  = getHTCSpeakIntent();		
		if (DEBUG) Log.d(TAG, "mHTCSpeakEnable = " + mHTCSpeakEnable);

		if (mHTCSpeakEnable) {
			initMirrorLinkService();
			}
		// Listens for car-mode exit so the screen closes when the car dock mode ends.
		registryCarReceiver();
		mQueryHandler = new QueryHandler(this);		
		mList = (RotaryListView)findViewById(R.id.search_list);
		
		initSearchInfo();
		initActionBar();
	}
    
	
	/**
	 * Requeries every time the screen returns, so the list reflects contact changes made
	 * elsewhere.
	 */
	@Override
	public void onResume() 
	{
		
		super.onResume();
		mIsForegroundActivity = true;
		startQuery();
	}
	
	/**
	 * Binds to the MirrorLink common API service and, on connection, reads the current drive mode
	 * and session state. The connection object is created once and reused.
	 */
	private void initMirrorLinkService()
    {
		if (mMirrorLinkServiceConnection == null){
			mMirrorLinkServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(final ComponentName className,
						final IBinder service) {
					Log.d(TAG, "[MirrorLink] Service Connected");
					try {
						mService = ICommonAPIService.Stub.asInterface(service);
						if (mService != null) {
							int version = mService.getCommonAPIServiceApiLevel();
							mService.applicationStarted(getPackageName(),
									version);
							mDeviceStatusManager = mService
									.getDeviceStatusManager(getPackageName(),
											mIDeviceStatusListener);

							Boolean drivemode = mDeviceStatusManager
									.isInDriveMode();
							Log.d(TAG, "[MirrorLink] drivemode: " + drivemode);
							mConnectionManager = mService.getConnectionManager(
									getPackageName(), mIConnectionListener);
							// Registering the connection manager with mIConnectionListener means
							// later session changes arrive through that listener. This call only
							// reads the current state.
							mMirrorLinkConnectionEstablished = mConnectionManager
									.isMirrorLinkSessionEstablished();
							Log.d(TAG, "[MirrorLink] mMirrorLinkConnectionEstablished: "
									+ mMirrorLinkConnectionEstablished);
							// Drive mode takes priority and leaves the screen. Otherwise an active
							// session only hides the keyboard and disables typing.
							if (drivemode) {
								hideSoftKeyboard();
								drivingModeTask();
							}
							else {
								if(mMirrorLinkConnectionEstablished )
								{
									hideSoftKeyboard();
									handleActionBarAutoCompleteTextView(!mMirrorLinkConnectionEstablished);
								}
							}
						}
					} catch (Exception e) {
						Log.d(TAG, "[MirrorLink] onServiceConnected Exception e="
								+ e.toString());
					}
				}

				@Override
				public void onServiceDisconnected(final ComponentName className) {
					Log.d(TAG, "[MirrorLink] Service Disconnected");
					mMirrorLinkConnectionEstablished = false;
					mService = null;
				}
			};
		}
		// Failure to bind is only logged, so the screen keeps working without MirrorLink events.
		try {

			final Intent mServiceAPI = new Intent(
					"com.mirrorlink.android.service.BIND");
			mServiceAPI.setPackage("com.htc.mirrorlinkserver");
			boolean result = bindService(mServiceAPI,
					mMirrorLinkServiceConnection, Context.BIND_AUTO_CREATE);
			Log.d(TAG, "[MirrorLink] Service result request : " + result);
		} catch (Exception e) {
			Log.d(TAG, "[MirrorLink] bindService fail");
		}
    }
	
    @Override
	public void onPause()
	{
		super.onPause();
		mIsForegroundActivity = false;
	}
	
	/**
	 * Detaches the cursor from the adapter before closing it, so the list never reads a closed
	 * cursor.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unResitryCarReceiver();
		if(mAdapter != null)
		{
			mAdapter.changeCursor(null);
			closeCursorInBackground(mCursor);
			mCursor=null;
		}
		if(mList!=null)
		{
			mList.setOnTouchListener(null);
			mList.setOnItemClickListener(null);			
		}	
		cleanMirrorLinkService();
	}
	
	/**
	 * Unbinds first, then tells the service the app is stopping and unregisters both managers. A
	 * RemoteException skips any steps still left.
	 */
	private void cleanMirrorLinkService() {
		if (mMirrorLinkServiceConnection != null) {
			try {
				unbindService(mMirrorLinkServiceConnection);
				mMirrorLinkServiceConnection = null;

				if (mService != null) {
					mService.applicationStopping(getPackageName());
					mService = null;
				}
				if (mDeviceStatusManager != null) {
					mDeviceStatusManager.unregister();
				}
				if (mConnectionManager != null) {
					mConnectionManager.unregister();
				}
			} catch (RemoteException e) {
				Log.d(TAG, "[MirrorLink] unbindService RemoteException e="
						+ e.toString());
			}
		}
	}
    /**
     * Cancels any pending contact query before leaving, so onQueryComplete does not feed a
     * finishing activity.
     */
    private void drivingModeTask()
    {
    	mQueryHandler.cancelOperation(QUERY_TOKEN_LIST);
    	showVoiceSearchDirectly();
		finish();
    }
	private void hideSoftKeyboard()
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
    /**
     * SINGLE_TOP with NEW_TASK starts the launcher outside this task. A failed start is only
     * logged.
     */
    private void showVoiceSearchDirectly(){
		Intent intent = new Intent("com.htc.HTCSpeaker.HtcSpeakLauncher");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
        	Log.w(TAG, "showVoiceSearchDirectly fail.." +e);
        } 
	}
	
	/**
	 * Reports whether voice search can be offered. It requires the launcher intent check to pass
	 * and the locale check to return 0, 1 or 3. It also stores the intent and the PackageManager
	 * in fields.
	 */
	private boolean getHTCSpeakIntent()
	{
		boolean isHTCSpeakerEnable=false;
		mHTCSpeakIntent = new Intent("com.htc.HTCSpeaker.HtcSpeakLauncher", null);
		packageManager = this.getPackageManager();
		List<ResolveInfo> results = packageManager.queryIntentActivities(mHTCSpeakIntent, PackageManager.GET_ACTIVITIES);
		// A null result list is treated like a resolved intent. Only an empty list skips the
		// locale check.
		if(results == null || results.size() > 0)
		{
			int result = HfmClient.isSupportedLocaleEx(mContext, Locale.getDefault());			
			Log.d(TAG, "isLocaleSupported: "+result);
 			if(result==0 || result==1 || result==3)
 				isHTCSpeakerEnable=true;
			else isHTCSpeakerEnable=false;
		}	
		return isHTCSpeakerEnable;
	}
	
	/**
	 * Base URI for every query. startQuery may append the filter text as an extra path segment.
	 */
	private void initSearchInfo()
	{
		mQueryUri = Uri.parse("content://com.android.contacts/contacts/with_datas");
		mQueryUri = buildSectionIndexerUri(mQueryUri);		
	}
	
    /**
     * Adds the address-book index flag, which asks the contacts provider to return section-index
     * data with the cursor for the list's fast scroll.
     */
    protected static Uri buildSectionIndexerUri(Uri uri)
	{
		return uri.buildUpon().appendQueryParameter(
				Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true").build();
	}
    
    public String[] getProjection()
	{
		return MemberProjection;
	}
    
    public Uri getQueryUri()
    {
    	return mQueryUri;
    }   
    
    
    /**
     * Inflates the car-mode action bar: a back button, the search box, the second button and title
     * hidden. It is inserted at index 0 of the root layout so it sits above the list.
     */
    private void initActionBar()
    {
    	linearLayout=null;
    	linearLayout=(LinearLayout)findViewById(R.id.people_search_linearLayout);
    	View view = getLayoutInflater().inflate(R.layout.automotive_ab, null);
    	ImageButton backup=(ImageButton)view.findViewById(R.id.automotive_ab_img1);
    	ImageButton button=(ImageButton)view.findViewById(R.id.automotive_ab_img2);    	
    	LinearLayout linearLayout11=(LinearLayout)view.findViewById(R.id.automotive_ab_img1_container);
    	LinearLayout linearLayout12=(LinearLayout)view.findViewById(R.id.automotive_ab_img2_container);
    	TextView title=(TextView)view.findViewById(R.id.automotive_ab_title);
    	linearLayout12.setVisibility(View.GONE);
    	title.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) linearLayout11.getLayoutParams();
		if (lp1 != null) {
			// The back button container takes its width from LayoutManager so it lines up with the
			// list's item sizing.
			lp1.width=LayoutManager.getItemWidth(this);
			linearLayout11.setLayoutParams(lp1);
		}
        	backup.setOnClickListener(new View.OnClickListener()
        	{
        		@Override
        		public void onClick(View view)
        		{          			
        			onBackPressed();
        		}
        	});
        	// Auto-mirroring flips the back arrow in right-to-left layouts.
        	backup.getDrawable().setAutoMirrored(true);
        	actionSearch=(ActionBarSearch) view.findViewById(R.id.automotive_search_container);
    		mHtcAutoCompleteTextView =(HtcAutoCompleteTextView) actionSearch.getAutoCompleteTextView();
    		actionSearch.setVisibility(View.VISIBLE);
    		if (mHtcAutoCompleteTextView != null) {
    			mHtcAutoCompleteTextView.addTextChangedListener(mFilterTextWatcher);
    			mHtcAutoCompleteTextView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
    			mHtcAutoCompleteTextView.setOnSelectionChangedListener(mSelectionChangedListener);
    			mHtcAutoCompleteTextView.setTextAppearance(R.style.fixed_automotive_input_default_m);
    			mHtcAutoCompleteTextView.setHintTextColor(null);
    		}
    		HtcImageButton cancelicon=(HtcImageButton) actionSearch.findViewById(android.R.id.icon);
            if (cancelicon!=null) {
            	cancelicon.setImageResource(R.drawable.icon_btn_cancel_dark_s);
            	cancelicon.setPaddingRelative(0, 0, 0, 0);            	
    		}
        linearLayout.addView(view, 0);
    }
	
	/**
	 * Called after every completed query. The first call builds the adapter and wires the list,
	 * and later calls only swap the cursor.
	 */
	public void setAdapter()
	{
		if(mAdapter == null)
		{
			// With no cursor the adapter stays null, and the next call runs this setup block
			// again.
			if(mCursor != null)
				mAdapter = new SearchListAdapter(this, mCursor);
			mEmptyView = findViewById(R.id.emptyLayout);
			mList.setEmptyView(mEmptyView);
			mEmptyTextView = (TextView)mEmptyView.findViewById(R.id.emptyText);
			mEmptyTextView.setText(R.string.noContacts);
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyTextView.setVisibility(View.VISIBLE);
			mList.setTextFilterEnabled(true);
			mList.setFastScrollEnabled(true);
			mList.setAdapter(mAdapter);
			mList.setOnTouchListener(mListViewTouchListener);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{	
					if(mAdapter != null)
					{	
						// Without a filter, the first row launches voice search
						if (mHTCSpeakEnable&& (mFilterString==null||mFilterString.length()<1)&&position==0)  
						{
							Intent intent = new Intent("com.htc.HTCSpeaker.HtcSpeakLauncher");
					        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);							
						} else {						
							Object item;
							// With the voice entry at row 0, list positions are one ahead of
							// adapter rows: position 3 reads adapter item 2.
							if (mHTCSpeakEnable && (mFilterString==null||mFilterString.length()<1)) {
								item = mAdapter.getItem(position-1);
							} else {
								item = mAdapter.getItem(position);
							}
							if(item instanceof Cursor)
							{
								Cursor c = (Cursor)item;
								Uri uri = mAdapter.getContactUri(c);
								Intent intent = new Intent();
								intent.setClass(PeopleListSearch.this, PeopleDetailLayer.class);
								intent.setData(uri);
								startActivity(intent);
							} else {
								// Non-cursor items, such as header views, get a click passed to
								// the row view itself.
								if (view.isClickable())
								view.performClick();
							}
						}
					}
				}
			});
			
			// Enabled only when the list is first set up, not on cursor swaps.
			HtcNonPublicAPIs.AbsListViewAPIs.enableListViewPageSroll(mList);
		} else {
			mAdapter.changeCursor(mCursor);
		}
	}
	
	protected void startQuery()
	{
		startQuery(null);
	}

	/**
	 * Cancels any query still running so only the latest result reaches onQueryComplete. For
	 * example, "ann" becomes a query on .../contacts/with_datas/ann with the index parameter kept.
	 */
	protected void startQuery(String filtertext)
	{
		mQueryHandler.cancelOperation(QUERY_TOKEN_LIST);
		String[] strProjection = MemberProjection;
		Uri queryUri = mQueryUri;
		if(filtertext!=null && filtertext.length()>0){
			queryUri = queryUri.buildUpon().appendPath(filtertext).build();
		}
		mQueryHandler.startQuery(QUERY_TOKEN_LIST, null, queryUri, strProjection, null, mimeTypeselectionArgs, null);
	}
    
    /**
     * Hands the cursor to the background handler when one exists. Otherwise it closes the cursor
     * here, skipping null or already closed ones.
     */
    public void closeCursorInBackground(Cursor cursor)
	{
    	if (mBackgroundHandler!=null)
    		mBackgroundHandler.closeCursor(cursor);
		else if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
	}
    
    
    /**
     * Delivers query results to the activity. It holds the activity only weakly, so a pending
     * query cannot keep a destroyed activity in memory.
     */
    protected static class QueryHandler extends AsyncQueryHandler
	{
		private final WeakReference<PeopleListSearch> mActivity;
		
		public QueryHandler(PeopleListSearch activity)
		{
			super(activity.getContentResolver());
			mActivity = new WeakReference<PeopleListSearch>(activity);
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			PeopleListSearch activity = mActivity.get();			
			if(activity != null && !activity.isFinishing())
			{
				if (token == QUERY_TOKEN_LIST)
				{				
					// The old cursor is closed only after the adapter has moved to the new one.
					// Closing it first would leave the list reading a closed cursor.
					Cursor tempCursor = activity.mCursor;
					activity.mCursor = cursor;
					
					activity.setAdapter();
					// Applies the current filter again to the new cursor, so typed text survives a
					// requery.
					activity.mList.setFilterText(activity.mFilterString);
					
					if(tempCursor!=null && !tempCursor.isClosed())
					{
						activity.closeCursorInBackground(tempCursor);
					}
				}
			}
			else
			{
				// A result for a gone or finishing activity is closed at once, because no adapter
				// will own it.
				if(cursor !=null)
				{
					if (activity!=null)
						activity.closeCursorInBackground(cursor);
					else
						cursor.close();
				}
			}
		}
	}
	/**
	 * Finishes the screen when car mode is exited. The isFinishing check avoids a second finish.
	 */
	private BroadcastReceiver mCarModeChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
        	if (intent.getAction()!=null) {
				if (intent.getAction().equals(UiModeManager.ACTION_EXIT_CAR_MODE)){
					if(!isFinishing())
						finish();
					}
				}
            }
	};    
	
    private void registryCarReceiver()
	{
    	 IntentFilter intentFilter = new IntentFilter();
    	 intentFilter.addAction(UiModeManager.ACTION_EXIT_CAR_MODE);
         registerReceiver(mCarModeChangeReceiver, intentFilter);
	}
    
	/**
	 * Unregister errors are logged and ignored. Clearing the field makes later calls do nothing.
	 */
	public void unResitryCarReceiver()
	{
		if (mCarModeChangeReceiver != null)
		{
			try {
				unregisterReceiver(mCarModeChangeReceiver);
			} catch (Exception e) {
				Log.d(TAG,"unResitryCarReceiver error!");
			}
			mCarModeChangeReceiver = null;
		}  
	}    
	

	
}
