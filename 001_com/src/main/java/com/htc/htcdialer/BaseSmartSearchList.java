/*
 * Runs a keypad smart-search result list inside a fragment and keeps it in step with what the user
 * has typed. search() either hands the pattern to a local SearchModule or, when a remote dialer
 * service exists, posts an encoded request to a worker HandlerThread that queries IDialerService.
 * Results come back to mUIHandler as MSG_SEARCH_COMPLETE and are applied only if their pattern
 * still equals the module's clicked pattern. SearchListAdapter renders SearchableObjectData rows
 * (section 0 is a call log entry, other sections are contacts), keeps a per-row chosen phone index
 * in a pivot map and builds highlighted name and number spans. In remote mode rows are paged
 * through DialerServiceMoveWindowList. onCreate creates the module, thread and service callback,
 * onActivityCreated loads the highlight colour before attaching the text watcher, and onDestroy
 * undoes these.
 */
package com.htc.htcdialer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.dialerservicelib.util.MoveWindowDataList;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.fragment.base.BaseListFragment;
import com.htc.htcdialer.search.Constants;
import com.htc.htcdialer.search.SearchModule;
import com.htc.htcdialer.search.SmartKeyMapping;
import com.htc.htcdialer.util.AndroidUndocumentedAPIs;
import com.htc.htcdialer.util.ContactPhotoManagerUtils;
import com.htc.htcdialer.util.ContactsUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HtcCdmaModifierWrapper;
import com.htc.htcdialer.util.HtcNonPublicAPIs;
import com.htc.htcdialer.util.PhoneUtils;
import com.htc.htcdialer.util.PhotoUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.util.TouchPalUtils;
import com.htc.htcdialer.util.bindViewUtils;
import com.htc.htcdialer.volte.VTCapabilityQueryer;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.OnItemScrollListener;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.service.dialer.IDialerService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BaseSmartSearchList extends BaseListFragment {
	protected int mDigitsMode;
	protected EditText mInputEditor;
	protected boolean mHasScrollListener;
	protected String mDefaultCountryISO;
	protected String[] mEmergencyNumbers;
	private OnItemScrollListener mOnItemScrollListener;
	ContactPhotoManagerUtils mContactPhotoManager;

	/**
	 * Formats any call date that is neither today nor yesterday in getDateWithSystemFormat, as
	 * month/day.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd");
	private static final boolean DBG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	protected Context mHtcContext;
	protected SearchModule mListSearchModule;
	public CursorAdapter mCursorAdapter;
	public Context mContext;
	public Cursor mCursor;
	/**
	 * Static highlight text colour, written by initColorSpan on an AsyncTask thread and read by
	 * getForegroundColorSpan; it stays 0 until initColorSpan has run.
	 */
	private static int mForegroundSpanColor;
	/**
	 * Overwritten with the current theme highlight colour on every getBackgroundSpanColor call, so
	 * it follows theme changes.
	 */
	public static int mBackgroundSpanColor;
	/**
	 * Filled by updatmVoiceMailNumber and read by getVoiceMailNumber only in remote-service mode;
	 * local mode reads DialerService's copy.
	 */
	public static String mVoiceMailNumber;
	public boolean mDisableSmartSearch;
	private static final boolean SUPPORT_ACG_SERVICE_NAME = DialerWrapCustomizationManager.isACGSku();
	public static final String WFC_STATE = "com.kineto.smartwifi.WFCState";
	protected volatile static boolean sIsCacheUpdating = false;
	public static final boolean ENABLE_PHONE_NUMBER_FORMATTER = true;
	protected boolean mCreated = false;
	protected static final boolean EXPANDED = true;
	protected static final boolean SHRINKED =false;
	/**
	 * Starts as EXPANDED.
	 */
	protected boolean mIsListExpanded = EXPANDED;
	static final int NOT_SET = 0;
	public static boolean sWifiCallingEnabled = false;
	public static int mDockState = 0;
	public static boolean mBTDockConnected = false;

    public static final int TYPE_LOCATION_NETWORK_AGREE = 306;
    public static final int TYPE_SET_SHOW_USER_AGREE = 307;

	/**
	 * Request codes passed as the first argument of IDialerService.accessCache; in this class
	 * loadOneContactDetail uses 101 and 102 and DialerServiceMoveWindowList uses 105 and 106.
	 */
	final int TYPE_SMART_SEARCH_FOR_BT = 0;
	final int TYPE_SMART_SMARTCH_FOR_BT = 1;
	final int TYPE_GET_PHOTO_INFOR_BY_NUMBER = 2;
	final int TYPE_GET_PHOTO_INFOR_BY_CONTACT_ID = 3;
	final int TYPE_LOAD_ONE_CONTACT_DETAIL = 101;
	final int TYPE_LOAD_ONE_CONTACT_DETAIL_HANDWRITE = 102;
	final int TYPE_DO_SMART_SEARCH_FOR_LIST_HANDWRITE = 103;
	final int TYPE_DO_SMART_SEARCH_FOR_LIST = 104;
	final int TYPE_DO_SMART_SEARCH_FOR_NEXT_LIST = 105;
	final int TYPE_DO_SMART_SEARCH_FOR_SINGLE_ITEM = 106;
	final int TYPE_DO_SMART_SEARCH_BY_NUMBER = 107;
	final int TYPE_DO_SEARCH_TOUACH_PAL_TAG = 301;
	final int TYPE_DO_NUMBUER_CLASSIFY_TAG = 302;
	final int TYPE_DO_NUMBUER_NAME_TAG = 303;
	final int TYPE_DO_NUMBUER_UN_MARK_TAG = 304;
	final int TYPE_DO_UPDATE_NUMBER_LABEL = 305;
	public static final int LOAD_CONTINUOUS_RESULT = 2;
	/**
	 * Message code that search() posts to mSmartShearchHandler and QuerySmartSearchResult handles.
	 */
	public static final int DO_SEARCH_FOR_ONE_CONTACT = 0;
	public static final int IDX_PHONE = 1;
	public static final int IDX_DATA   = 0;
	public static final int START_LOAD_LIST_VIEW = 1;
    public boolean mPreLaunch = false;
    public boolean mDontShowQuickTips = false;

	/**
	 * The context argument is not read; the colour comes from ResourceUtils and is cached in the
	 * static field before being returned.
	 */
	public static int getBackgroundSpanColor(Context context) {
		mBackgroundSpanColor = ResourceUtils.getThemeHighlightColor();
		return mBackgroundSpanColor;
	}

	/**
	 * Registered with DialerApp in onCreate and unregistered in onDestroy, so a service that binds
	 * late or reports new data still gets the current pattern re-searched.
	 */
	public DialerApp.DialerServiceConnectInterface mDialerServiceConnectInterface = new DialerApp.DialerServiceConnectInterface() {

		@Override
		public void conntectedDialerSerivce() {
			if(mListSearchModule != null)
			 search(mListSearchModule.getClicked());
		}

		@Override
		public void notifyUpdateDialerService() {
			// The handler check matters because remote-mode search() posts straight to
			// mSmartShearchHandler.
			if(mListSearchModule != null && mSmartShearchHandler !=null){
				 search(mListSearchModule.getClicked());
			}
		}

	};

	/**
	 * Input modes held in mDigitsMode.
	 */
	protected static final int MODE_DEFAULT_HINT = 0;
	protected static final int MODE_USER_INPUT = 1;
	protected static final int MODE_USER_SELECT = 2;
	protected static final int MODE_USER_EDIT = 3;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		DialerUtils.setTelephonyManager(getBaseContext());
		// packageContext comes from the base fragment and becomes the context the rest of this
		// class reads through mContext.
		mContext = packageContext;
		try {
			// If the package is not installed the exception is swallowed and mHtcContext stays
			// null.
			mHtcContext = createPackageContext("com.htc", 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		//check the attribute,if search module is null ,create a new object.
		if(mListSearchModule==null)
	    	if(FeatureUtil.isRemoteServiceExist()){
	    		  // Without a handler the module is built for remote mode; otherwise it is given
	    		  // mUIHandler, the handler that consumes MSG_SEARCH_COMPLETE and MSG_CACHE_READY.
	    		  mListSearchModule = new SearchModule();
	    	}else{
	           mListSearchModule = new SearchModule(mUIHandler);
    	     }
		if(FeatureUtil.isRemoteServiceExist()){
			 try {
	    		 // The worker thread runs every remote query, so accessCache IPC stays off the UI
	    		 // thread; its looper is also handed to each DialerServiceMoveWindowList the
	    		 // adapter creates.
	    		 mThread = new HandlerThread("dialerServiceSmartThread");
		         mThread.start();
		         mSmartShearchHandler = new QuerySmartSearchResult(mThread.getLooper());
		         final DialerApp dialerApp = DialerApp.getInstance();
	     		 final IDialerService dialerSrv = dialerApp.getDialerService();
	     		 if(dialerApp != null && mDialerServiceConnectInterface!= null){
	     			  // Registering here means a service that connects later still triggers
	     			  // conntectedDialerSerivce and a search.
	     			  dialerApp.registDialerServiceConntectInterface(mDialerServiceConnectInterface);
	     			}
	     		 if(dialerSrv != null){
	     			 // The service is already bound, so the first search can go out immediately.
	     			 search(mListSearchModule.getClicked());
	     		 }
			   }catch(Exception e){
				   // Any failure in thread or service setup is only logged, leaving
				   // mSmartShearchHandler null if it failed before assignment.
				   Log.v(TAG,"Dialer Service bine",e);
			   }
			}
		//every time should do the search depends on is already cached or not.
    	handleSearchAfterOnResume();
	}

	protected void setRootView(){
	    // Takes the editor from the fragment's layout; saving is turned off so the framework does
	    // not restore old text into it on recreation.
	    mInputEditor = (EditText) findViewById(android.R.id.input);
	    mInputEditor.setSaveEnabled(false);
	}

	/**
	 * this is car mode sense UI
	 * use this function for handle the root view of search view
	 * @param rootview :search view
	 */
	protected void setCarmodeRootView(EditText rootview){
		// Car mode supplies its own editor instead of the android.R.id.input lookup used by
		// setRootView.
		mInputEditor = rootview;
		mInputEditor.setSaveEnabled(false);
	}

	protected void setupContentView(){}

	protected void resolveIntent(){}

	@Override
	public void onActivityCreated(Bundle sis){
		super.onActivityCreated(sis);
		// The photo manager is created once and reused; it is refreshed from mUIHandler when a
		// search completes after background data changes or when the cache becomes ready.
		if(ContactPhotoManagerUtils.isApplyPhotoManager()&&mContactPhotoManager==null){
			mContactPhotoManager=new ContactPhotoManagerUtils(getParentFragment());
		}
		// The highlight colour is set up off the UI thread; the watcher is attached on it.
		new  AsyncTask<Void,Void,Void>(){
			@Override
			protected Void doInBackground(Void... params){
				initColorSpan();
				return null;
			}

			@Override
			protected void onPostExecute(Void result){
				// onPostExecute runs on the UI thread after initColorSpan has stored the
				// foreground colour, so the listener is attached to the EditText only once that
				// colour exists.
				setInputWatcher();
			}
		}.execute();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onTabChangedResume() {
		super.onTabChangedResume();
		// Recreates the module if it was dropped, using the same remote or local choice as
		// onCreate.
		if(mListSearchModule==null)
	    	if(FeatureUtil.isRemoteServiceExist()){
	    		  mListSearchModule = new SearchModule();
	    	}else{
	           mListSearchModule = new SearchModule(mUIHandler);
	    	}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onTabChangedPause() {
		super.onTabChangedPause();
		// Only local mode registers with DialerService; mPreLaunch skips one unregister and is
		// cleared on every tab pause, so it acts as a one-shot flag.
		if(!FeatureUtil.isRemoteServiceExist()){
			if(!mPreLaunch)
				DialerService.unregisterHandler();
			mPreLaunch = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Only the local module owns resources needing destroy(); in both modes the reference is
		// dropped so later callbacks see null and skip work.
		if(mListSearchModule != null){
			if(!FeatureUtil.isRemoteServiceExist()){
			  mListSearchModule.destroy();
			}
			mListSearchModule = null;
		}
		mOnItemScrollListener = null;
		if(mInputEditor != null && mEditTextWatcher != null)
			mInputEditor.removeTextChangedListener(mEditTextWatcher);
		mCreated = false;
		if(mUIHandler != null){
			// Pending result and cache-ready messages are dropped so they cannot touch
			// a destroyed fragment.
			mUIHandler.removeMessages(Constants.UI.MSG_SEARCH_COMPLETE);
			mUIHandler.removeMessages(Constants.UI.MSG_CACHE_READY);
		}
		mHtcContext = null;
		if(FeatureUtil.isRemoteServiceExist()){
			 final DialerApp dialerApp = DialerApp.getInstance();
		     if(dialerApp != null && mDialerServiceConnectInterface!= null){
		    	  dialerApp.unRegistDialerServiceConntectInterface(mDialerServiceConnectInterface);
		     }
		}
		try{
			if(mThread!=null){
				// quitSafely lets messages already due be delivered before the looper stops, so a
				// queued DO_SEARCH_FOR_ONE_CONTACT can still run once after destroy.
				mThread.quitSafely();
			}
		}catch(Exception e){
			Log.v(TAG,"Destroy mSmartShearchHandler",e);
		}
	}

	@Override
	protected void handleStuffAfterOnResume() {
		super.handleStuffAfterOnResume();

		if (!mCreated) {
			mCreated = true;
		} else {
			handleSearchAfterOnResume();
		}
		// Scroll listener setup is guarded by mHasScrollListener, so calling it on every resume
		// installs it once.
		initScrollListenerIfNeeded();
	}

	private void initColorSpan() {
		// Car mode uses the dark highlight text colour, every other mode the light one.
		Resources res = getDialerResources();
		mForegroundSpanColor = res.getColor(DialerApp.shouldShowCarModeUI()
				? R.color.dark_color_search_highlight_text : R.color.light_color_search_highlight_text);
	}

	private void handleSearchAfterOnResume() {
		// In local mode mUIHandler must be registered with DialerService before searching, since
		// that is where local results and MSG_CACHE_READY are delivered.
		if (!FeatureUtil.isRemoteServiceExist() && !mDisableSmartSearch) {
			DialerService.registerHandler(mUIHandler);
		}
		// Local mode searches only once DialerService preload is done; before that MSG_CACHE_READY
		// later triggers the search instead.
		if ((FeatureUtil.isRemoteServiceExist() || DialerService.isPreloadDone) && !mDisableSmartSearch
				&& mListSearchModule != null) {
			String pattern = mListSearchModule.getClicked();
			// A non-null pattern, including the empty string, is searched as is; null is passed
			// through as null.
			if (pattern != null && pattern.length() >= 0) {
				search(pattern);
			} else {
				search(null);
			}
		}
	}

    /**
     * Adapter for search results: local mode holds a copy of the result list, remote mode holds a
     * paging window list; mPivot maps a contact id, or a negated call log id, to the index of the
     * phone chosen for that row.
     */
    public class SearchListAdapter extends BaseAdapter implements IDialerListAdapter{
    	protected final LayoutInflater mInflater;
    	protected final Context mContext;
    	protected final int mLayoutId;
    	protected ArrayList<SearchableObjectData> mList;
    	protected HashMap<Long, Integer> mPivot;
    	private static final String NUMBER_TYPE_CONCAT_STRING=": ";
    	private StringBuffer mNumberTypedStringBuffer;
        /**
         * Backtracking stack shared by getMarkedName calls; each row holds a name segment index,
         * the alternative index within that segment, and the pattern offset consumed through that
         * level. Access is synchronized on the array.
         */
        protected int[][] matchStack = new int[1000][3];

        //For supporting remote dialerservice
        protected  DialerServiceMoveWindowList  mMoveWindowList;

        public Context getContext() {
        	return mContext;
        }

        public SearchListAdapter(Context context, int layoutId,
                ArrayList<SearchableObjectData> list, HashMap<Long, Integer> pivot,int totalCount) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext.getApplicationContext());
            mLayoutId = layoutId;
            // The local list is cloned, so later changes to the caller's list object do not change
            // this adapter; the clone is shallow, so elements are shared.
            if(!FeatureUtil.isRemoteServiceExist()){
               mList = (ArrayList<SearchableObjectData>)(list.clone());
            }else{
              // Remote mode needs the worker looper; without mThread no window list exists and
              // getCount reports 0. The initial window bounds are -1.
              if(mThread!=null)
              mMoveWindowList = new DialerServiceMoveWindowList(context,mThread.getLooper(),(ArrayList<SearchableObjectData>)(list.clone()), totalCount,-1,-1);
            }
            mPivot = pivot;
        }

        /**
         * Replaces the data wholesale; in remote mode a new window list is built with the window
         * bounds the service returned. Fast scroll is turned off and the scroll bar turned back on
         * after mUIHandler disabled it while loading.
         */
        public void updateList(ArrayList<SearchableObjectData> list, HashMap<Long, Integer> pivot, int totalCount, int firstDataStartPosition, int firstDataEndPosition) {
        	if(!FeatureUtil.isRemoteServiceExist()){
        	  mList = (ArrayList<SearchableObjectData>)(list.clone());
        	}
        	else{
        		if(mThread!=null)
        	    mMoveWindowList = new DialerServiceMoveWindowList(mContext,mThread.getLooper(),(ArrayList<SearchableObjectData>)(list.clone()), totalCount, firstDataStartPosition, firstDataEndPosition);
        	 }
             mPivot = pivot;
             getListView().setFastScrollEnabled(false);
             getListView().setVerticalScrollBarEnabled(true);
             notifyDataSetChanged();
        }

        public boolean scrollPhoneNumber(boolean forwardRight) {
        	HtcListView lv = getListView();
           // Works on the list's currently selected row, so it depends on key focus.
           return scrollPhoneNumber(forwardRight, (SearchableObjectData) lv.getSelectedItem());
        }

        @Override
        public boolean scrollPhoneNumber(boolean forwardRight, SearchableObjectData object) {
        	if (object != null) {
        		long callLogId = getCallLogId(object);
        		SearchableContactData contact = SearchableObjectUtils.getContact(object);
        		if (contact != null && contact.phones != null && contact.phoneCount > 0) {
        			int phoneCount = contact.phoneCount + (callLogId > 0 ? 1 : 0);
        			int phoneIndex = SearchableObjectUtils.getPhoneIndex(object, mPivot);
        			int oldIndex = phoneIndex;
        			phoneIndex = (((forwardRight ? 1 : -1) + (phoneIndex + (callLogId > 0 ? 1 : 0)) + phoneCount) % phoneCount)
        					- (callLogId > 0 ? 1 : 0);
        			if (oldIndex != phoneIndex) {
        				if (mPivot == null) {
        					mPivot = new HashMap<Long, Integer>();
        				}
        				// Call log rows are keyed by the negated call log id so they cannot
        				// collide with contact ids in the same map; super.notifyDataSetChanged
        				// redraws rows.
        				mPivot.put(callLogId > 0 ? -callLogId : contact.id, phoneIndex);
        				super.notifyDataSetChanged();
        				return true;
        			}
        		}
        	}
        	return false;
        }

        /**
         *For supporting remote service
         */
        public int getNowWindowStartPosition(){
           // -1 in local mode, where no window list exists; search() sends these bounds to the
           // service.
           return mMoveWindowList!=null?mMoveWindowList.getNowWindowStartPosition():-1;
        }

        public int getNowWindowEndPosition(){
           return mMoveWindowList!=null?mMoveWindowList.getNowWindowEndPosition():-1;
         }

        @Override
        public int getCount() {
        	if(!FeatureUtil.isRemoteServiceExist()){
               // A null list counts as empty.
               return mList == null ? 0 : mList.size();
        	}else{
        	  if(mMoveWindowList != null)
        		  return mMoveWindowList.getCount();
        	  else
        		  return 0;
        	}
        }

        @Override
        public Object getItem(int position) {
        	if(!FeatureUtil.isRemoteServiceExist()){
              // Out-of-range or empty cases return null instead of throwing, so callers such as
              // isDividerItem can probe one position past the end.
              return (mList == null || mList.size() <= 0 || position < 0 || position >= mList.size()) ? null :
                mList.get(position);
        	}else{
        		 return (mMoveWindowList == null || mMoveWindowList.getCount() <= 0 || position < 0 || position >= mMoveWindowList.getCount()) ? null :
        		      mMoveWindowList.getItem(position);
        	}
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they are not stable across updateList calls.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled row view is reused as is; bindView overwrites both text lines on
                // every call.
                view = mInflater.inflate(mLayoutId, parent, false);
            }
            bindView(view, position);
            return view;
        }

        protected void bindView(View view, int position) {
        	SearchableObjectData data = null;
        	if(!FeatureUtil.isRemoteServiceExist()){
               data = mList.get(position);
        	}else{
        		if(mMoveWindowList != null){
        			  // The window must be moved to the position first; getItem() with no argument
        			  // then returns the item at that position.
        			  mMoveWindowList.moveToPositionForBind(position);
        			  data = mMoveWindowList.getItem();
        		}
        	}
            TextView line1View = (TextView) view.findViewById(android.R.id.text1);
            TextView line2View = (TextView) view.findViewById(android.R.id.text2);
            // Rows with no usable name show the platform unknown-name text.
            CharSequence name = getText(android.R.string.unknownName);
            String number = null;
            // Section 0 is a call log entry: it starts with the logged number and may take the
            // linked contact's name and pivot-chosen phone.
            if (data.sectionIndex == 0) {
            	SearchableCallLog callLog = (SearchableCallLog) data.object;
            	SearchableContactData contact =null ;
            	number = callLog.number;
            	if (callLog.contactId > 0) {
            		if(!FeatureUtil.isRemoteServiceExist()){
            		   // Local mode looks the linked contact up in DialerService's shared contact
            		   // map; remote mode reads it from the row itself.
            		   contact = DialerService.mContactsMap.get(callLog.contactId);
            		}else{
            		  contact = SearchableObjectUtils.getContact(data);
            		}
            		if (contact != null && !TextUtils.isEmpty(contact.name)) {
            			name = contact.name;
            		}
            		// A valid pivot index replaces the logged number with that contact phone,
            		// which is how scrollPhoneNumber changes what a call log row shows.
            		int phoneIndex = SearchableObjectUtils.getPhoneIndex(data, mPivot);
            		if (phoneIndex >= 0 && phoneIndex < contact.phoneCount && contact.phones != null
            				&& contact.phones[phoneIndex] != null) {
            			number = contact.phones[phoneIndex].number;
            		}
            	}
            } else {
            	SearchableContactData contact = (SearchableContactData) data.object;
            	if (contact != null && !TextUtils.isEmpty(contact.name)) {
            		name = contact.name;
            	}
                if (contact != null && contact.phones != null) {
                	// Contact rows show the phone at the pivot index when that slot exists and is
                	// set.
                	if (SearchableObjectUtils.getPhoneIndex(data, mPivot) < contact.phoneCount
                			&& contact.phones[SearchableObjectUtils.getPhoneIndex(data, mPivot)] != null) {
                		number = contact.phones[SearchableObjectUtils.getPhoneIndex(data, mPivot)].number;
                   }
                }
            }
            line1View.setText(name);
            line2View.setText(number);
        }

        protected int[] getNamePosition(SearchableContactData contact) {
        	// Returns null for unnamed contacts so name highlighting is skipped.
        	return (contact == null || TextUtils.isEmpty(contact.name)) ? null : contact.namePosition;
        }

        protected char[][][] getPattern(SearchableContactData contact) {
        	return (contact == null || TextUtils.isEmpty(contact.name)) ? null : contact.pattern;
        }

		/**
		 * fromCallLog is passed through to SearchableObjectUtils.getNumber together with the pivot
		 * map.
		 */
		protected String getNumber(SearchableObjectData data, boolean fromCallLog) {
			return SearchableObjectUtils.getNumber(data, fromCallLog, null, mPivot);
		}

		@Override
		public String getNumber(SearchableObjectData object) {
			return SearchableObjectUtils.getNumber(object, false, null, mPivot);
		}

		/**
		 * For call log rows, returns the first linked contact phone that the wrapped phone number
		 * comparison matches to the logged number; null for contact rows or when nothing matches.
		 */
		protected SearchablePhone getCallLogMatchedPhone(SearchableObjectData data) {
			if (data.sectionIndex == 0) {
				SearchableContactData contact = SearchableObjectUtils.getContact(data);
				String number = getNumber(data, true);
				if (contact != null && contact.phones != null && contact.phoneCount > 0
						&& !TextUtils.isEmpty(number)) {
					for (int i = 0; i < contact.phoneCount; i++) {
						if (contact.phones[i] != null && HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(number,
								contact.phones[i].number)) {
							return contact.phones[i];
						}
					}
				}
			}
			return null;
		}

		protected long getCallLogPhoneId(SearchableObjectData data) {
			SearchablePhone sp = getCallLogMatchedPhone(data);
			// 0 means no matched phone.
			return sp != null ? sp.id : 0;
		}

		protected int getCallLogPhoneType(SearchableObjectData data) {
			SearchablePhone sp = getCallLogMatchedPhone(data);
			return sp != null ? sp.type : 0;
		}

		protected Intent getLastDialPhoneIntent(SearchableObjectData data) {
			// Emergency numbers get CALL_EMERGENCY with a tel URI. Otherwise a matched contact
			// phone gives CALL_PRIVILEGED on the Phone content URI, using the phone id only when
			// the strings are exactly equal and id 0 when they only compare as the same number.
			// With no match the result is null.
			Intent intent = null;
			SearchablePhone sp = getCallLogMatchedPhone(data);
			String number = getNumber(data, true);
			if (PhoneNumberUtils.isEmergencyNumber(number)) {
				intent = new Intent("android.intent.action.CALL_EMERGENCY", Uri.fromParts("tel", number, null));
				intent.putExtra("number", number);
			} else if (sp != null && sp.id > 0 && !TextUtils.isEmpty(number) && !TextUtils.isEmpty(sp.number)) {
				intent = new Intent("android.intent.action.CALL_PRIVILEGED", ContentUris.withAppendedId(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, number.equals(sp.number) ? sp.id : 0));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("number", number);
			}
			return intent;
		}

		@Override
		public Intent getMatchedPhoneIntent(SearchableObjectData data) {
			Intent intent = null;
			long phone_id = getPhoneId(data);
			String number = getNumber(data);
			if (PhoneNumberUtils.isEmergencyNumber(number)) {
				intent = new Intent("android.intent.action.CALL_EMERGENCY", Uri.fromParts("tel", number, null));
				intent.putExtra("number", number);
			} else if (phone_id > 0 && !TextUtils.isEmpty(number)) {
				intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", number, null));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("number", number);
			}
			return intent;
		}

		@Override
        public SearchablePhone[] getContactPhones(SearchableObjectData object) {
        	SearchableContactData contact = SearchableObjectUtils.getContact(object);
        	SearchablePhone[] ret = (contact != null && contact.phones != null && contact.phoneCount > 0)
        			&& contact.phones != null
        			? new SearchablePhone[contact.phoneCount] : null;
        	if (ret != null) {
        		System.arraycopy(contact.phones, 0, ret, 0, contact.phoneCount);
        	}
        	return ret;
        }

		/**
		 * For a call log row with no pivot choice the id comes from the number-matched phone;
		 * otherwise phoneIndex is used directly as the array index. 0 means no phone.
		 */
		protected long getPhoneId(SearchableObjectData object) {
			long phoneId = 0;
			int phoneIndex = SearchableObjectUtils.getPhoneIndex(object, mPivot);
			if (getCallLogId(object) > 0 && phoneIndex == -1) {
				phoneId = getCallLogPhoneId(object);
			} else {
				SearchableContactData contact = SearchableObjectUtils.getContact(object);
				if (contact != null && contact.phones != null && contact.phoneCount > 0
						&& contact.phoneCount > 0 && contact.phones[phoneIndex] != null) {
					phoneId = contact.phones[phoneIndex].id;
				}
			}
			return phoneId;
		}
		@Override
		public int getPhoneType(SearchableObjectData object) {
			SearchableContactData contact = SearchableObjectUtils.getContact(object);
			int phoneIndex = SearchableObjectUtils.getPhoneIndex(object, mPivot);
			if (phoneIndex != -1) {
				if (contact != null && contact.phones != null && contact.phoneCount > 0
						&& phoneIndex < contact.phoneCount && contact.phones[phoneIndex] != null) {
					return contact.phones[phoneIndex].type;
				}
			} else {
				if (object.sectionIndex == 0) {
					String number = getNumber(object, true);
					if (number != null && contact != null && contact.phones != null && contact.phoneCount > 0) {
						for (int i = 0; i < contact.phoneCount; i++) {
							if (contact.phones[i] != null && HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(
									contact.phones[i].number, number)) {
								return contact.phones[i].type;
							}
						}
					}
				}
			}
			return 0;
		}
		/**
		 * Returns the call log's slot type when the caller asks for the call log number or no
		 * pivot phone is chosen; -1000 otherwise, including for contact rows.
		 */
		protected int getCallLogPrefixPhoneType( SearchableObjectData object,  boolean fromCallLog){
			int phoneIndex = SearchableObjectUtils.getPhoneIndex(object, mPivot);
			if( object != null && object.sectionIndex == 0 ){
				SearchableCallLog sCallLog = (SearchableCallLog) object.object;
				if( sCallLog != null && ( fromCallLog  ||  phoneIndex < 0 ) ){
					return sCallLog.slotType;
				}
			}
			return -1000;
		}

		/**
		 * Reuses one buffer per adapter, emptied on each call; the result is the short type label
		 * followed by ": ", or an empty string when the type is 0.
		 */
		public String getNumberTypeString(SearchableObjectData data){
	    	int phoneType =getPhoneType(data);
	    	if(mNumberTypedStringBuffer==null){
	    		mNumberTypedStringBuffer = new StringBuffer(5);
	    	}else if (mNumberTypedStringBuffer.length()>0){
	    			mNumberTypedStringBuffer.delete(0, mNumberTypedStringBuffer.length());
	    			}
	    	if(phoneType!=0){
	    		mNumberTypedStringBuffer.append(ContactsUtils.getPhoneNumberTypeShortString(getBaseContext().getResources(),phoneType));
	    	    mNumberTypedStringBuffer.append(NUMBER_TYPE_CONCAT_STRING);
	    	}
	    	return mNumberTypedStringBuffer.toString();
	    }

		/**
		 * 0 when there is no contact or phone array.
		 */
		protected int getContactPhoneCount(SearchableObjectData object) {
			SearchableContactData contact = SearchableObjectUtils.getContact(object);
			return contact != null && contact.phones != null ? contact.phoneCount : 0;
		}

		@Override
		public long getCallLogId(SearchableObjectData data) {
			// 0 for contact rows and call log rows without an object, so callers can use greater
			// than 0 as the test for a call log.
			return data.sectionIndex == 0 && data.object != null ? ((SearchableCallLog) data.object).id : 0;
		}


        protected int getCallLogType(SearchableObjectData data) {
        	int id = 0;
        	// 0 when the row is not a call log.
        	if (data != null && data.sectionIndex == 0) {
        		SearchableCallLog sCallLog = (SearchableCallLog) data.object;
        		if (sCallLog != null) {
        			id = sCallLog.type;
        		}
        	}
        	return id;
        }

		protected boolean isVT(SearchableObjectData object) {
			boolean vt = false;
			if (object.sectionIndex == 0) {
				SearchableCallLog callLog = (SearchableCallLog) object.object;
				if (callLog != null) {
					// True only for a call log whose bearerType equals 2.
					vt = ((callLog.bearerType) == 2 ? true : false);
				}
			}
			return vt;
		}

		protected int getCallLogBearerType(SearchableObjectData object) {
			int bearerType = 0;
			if (object.sectionIndex == 0) {
				SearchableCallLog callLog = (SearchableCallLog) object.object;
				if (callLog != null) {
					bearerType = callLog.bearerType;
				}
			}
			return bearerType;
		}

		/**
		 * 0 for contact rows or when the call log object is missing.
		 */
		protected long getCallLogDate(SearchableObjectData object) {
			long  date = 0;
			if (object.sectionIndex == 0) {
				SearchableCallLog sCallLog = (SearchableCallLog) object.object;
				if (sCallLog != null) {
					date = sCallLog.date;
				}
			}
			return date;
		}

		protected String getCallLogDateString(SearchableObjectData object) {
			// Contact rows and missing call logs return the empty string, not null.
			String dateString = "";
			if (object.sectionIndex == 0) {
				SearchableCallLog callLog = (SearchableCallLog) object.object;
				if (callLog != null) {
					dateString = callLog.sDate;
				}
			}
			return dateString;
		}

		protected String getCallLogTimeString(SearchableObjectData object) {
			String timeString = "";
			if (object.sectionIndex == 0) {
				SearchableCallLog callLog = (SearchableCallLog) object.object;
				if (callLog != null) {
					timeString = callLog.sTime;
				}
			}
			return timeString;
		}

		/**
		 * null unless the row is a call log.
		 */
		protected String getCityId(SearchableObjectData object) {
			return object.sectionIndex == 0 && object.object != null ? ((SearchableCallLog) object.object).cityId : null;
		}

		/**
		 * Compares Julian days in each instant's own offset, not elapsed hours. Example: a call at
		 * 23:00 seen at 01:00 the next day differs by 1, so it shows as yesterday. Future dates
		 * give a negative difference and fall through to month/day. Dates of 0 or less return
		 * null.
		 */
		protected String getDateWithSystemFormat(long date) {
			String stringDate = null;

			if (date > 0 && DATE_FORMAT != null) {

				long currentDate = System.currentTimeMillis();

				Time now = new Time();
				now.set(currentDate);

				Time logTime = new Time();
				logTime.set(date);

				int formatFlag = Time.getJulianDay(currentDate, now.gmtoff) - Time.getJulianDay(date, logTime.gmtoff);

				//handle with Today,Yesterday and Other date
				if (formatFlag == 0) {
					stringDate = mContext.getResources().getString(R.string.today);
				} else if (formatFlag == 1) {
					stringDate = mContext.getResources().getString(R.string.yesterday);
				} else {
					stringDate = DATE_FORMAT.format(new Date(date));
				}


			}


			return stringDate;
		}

		protected String getTimeWithSystemFormat(long date) {
			// Uses the device's 12- or 24-hour setting; dates of 0 or less return null.
			java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(mContext);
			String stringTime = null;

			if (date > 0 && dateFormat != null) {
				stringTime = dateFormat.format(new Date(date));
			}

			return stringTime;
		}
	    /**
	     * Names are returned plain when there is no clicked pattern. Local mode highlights by
	     * handwriting match in modes 2 to 4, otherwise by key pattern when highlighting is enabled
	     * or the name has no CJK characters. Remote mode uses the mark pairs sent by the service.
	     * Rows without a contact name fall back to the call log's cached name, then to the
	     * unknown-name text.
	     */
	    protected CharSequence getNameMarked(SearchableObjectData data,SearchableContactData contactObj) {
	    	CharSequence name;
	    	if (data != null) {
		    	String contactName = SearchableObjectUtils.getContactName(data);
		    	if (!TextUtils.isEmpty(contactName)) {
		    		if (mListSearchModule == null
		    				|| TextUtils.isEmpty(mListSearchModule.getClicked())) {
		    			return contactName;
		    		} else {
		    			if(!FeatureUtil.isRemoteServiceExist()){
			    		 // search modes 2, 3 and 4 are handwriting modes
			    		 if (mListSearchModule != null
			    				&& (mListSearchModule.getSearchMode() == 2
			    				|| mListSearchModule.getSearchMode() == 3
			    				|| mListSearchModule.getSearchMode() == 4)) {
			    		    int[] namePosition = getNamePosition(contactObj);
			    			ArrayList<int[]> namePosArray = SearchModule.nameMatchForHandWrite(contactName,
			    					namePosition, mListSearchModule.getClicked());
			    			if (namePosArray != null) {
			    				// Only pairs with start before end and end inside the name are
			    				// applied; other pairs are skipped.
			    				SpannableString styledName = new SpannableString(contactName);
			    				name = styledName;
			    				for (int[] pos : namePosArray) {
			    				    if (pos[0] < pos[1] && pos[1] <= styledName.length()) {
			    				        styledName.setSpan(getBackGroundColorSpan(false), pos[0], pos[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										styledName.setSpan(getForegroundColorSpan(false), pos[0], pos[1],
					    			    		Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			    				    }
			    				}
			    				return name;
			    			} else {
			    				name = contactName;
			    				return name;
			    			}
			    		 }
			    		 // Not handwriting: smart keypad search.
		                 if (DialerApp.enableHighlightName || !SmartKeyMapping
		 				.containCJKCharacter(contactName)) {
		                	 // getMarkedName returns null when nothing matches, and the plain name
		                	 // is then returned.
		                	 int[] patternList = mListSearchModule.getPatternList();
		                	 if (patternList != null
		                			 && (name = getMarkedName(patternList, getPattern(contactObj), contactName)) != null) {
		                		 return name;
		                	 }
		    	         }
		    		}else{
		    			return getRemoteNameMark(data.mMarkInteger,contactName);
		    		    }
		    			return contactName;

		    		}
		    	} else {
		    		name = SearchableObjectUtils.getCname(data);
		    		if (!TextUtils.isEmpty(name)) {
		    			return name;
		    		}
		    	}
	    	}
	    	name = getText(android.R.string.unknownName);
	    	return name;
	    }


	    /**
	     * markedIndex is read as start and end pairs. Example: {0, 2, 4, 5} on "Ann Lee"
	     * highlights "An" and "L". Pairs out of order or past the end, or covering only
	     * whitespace, are skipped; a null or empty array returns the name unstyled.
	     */
	    private CharSequence getRemoteNameMark(Integer[] markedIndex,String contactName) {
	    	CharSequence name;
	    	SpannableString styledName;
	    	int pos1 = -1;
	    	int pos2 = -1;
	    	if(markedIndex != null && markedIndex.length > 0){
	    		   styledName = new SpannableString(contactName);
	    		   name = styledName;
	    		   int totalSize = markedIndex.length;
	    		   for(int selectedIndex = 0;selectedIndex < totalSize;){
	    			    pos1 = markedIndex[selectedIndex++];
	    			    pos2 = markedIndex[selectedIndex++];
	    			    if ( pos1 < pos2 && pos2 <= styledName.length()) {
    				    String markString =contactName.substring(pos1,pos2);
    				    if (markString != null && !TextUtils.isEmpty(markString.trim())) {
		    				styledName.setSpan(getBackGroundColorSpan(false), pos1, pos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					        styledName.setSpan(getForegroundColorSpan(false), pos1, pos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                          }
    				     }
	    		      }
	    		   }else{
	    			   name = contactName;
	    		    }
	    	return name;
	        }


	    /**
	     * The number is formatted first, so match positions refer to the formatted text.
	     * Handwriting modes 2 to 4 match on the formatted number reduced to its pure digits; other
	     * modes parse the clicked pattern into key positions. A missed call always goes through
	     * getSpannableString so it is coloured even with no match.
	     */
	    protected CharSequence getNumberMarked(String number,
	    		String durationString, SearchableContactData contactObj,boolean isCallLogTypeMissed) {
	    	CharSequence name;

	    	String modifiedNumber = getFormatNnumber(number);

	    	if (mListSearchModule == null) {
	    		// Without a search module there is nothing to highlight, so only the display
	    		// string is built.
	    		return DialerUtils.createDisplayNumber(modifiedNumber,
	    				durationString, getResources());
	    	}
	    	// search modes 2, 3 and 4 are handwriting modes
	    	if (mListSearchModule.getSearchMode() == 2
    				|| mListSearchModule.getSearchMode() == 3
    				|| mListSearchModule.getSearchMode() == 4) {
    			int[] posList = SearchModule.numberMatchForHandWrite(com.htc.wrap.messaging.android.telephony.
    					PhoneNumberUtils.extractPureNumber(modifiedNumber), mListSearchModule.getClicked());
    			if (posList != null && modifiedNumber != null) {
    				return getSpannableString(durationString, modifiedNumber, posList, isCallLogTypeMissed);
    			} else {
    				name = DialerUtils.createDisplayNumber(modifiedNumber, durationString, getResources());
    			}
    		} else {
    			int[] posList = SearchModule.getPatternList(mListSearchModule.getClicked());

    			int[] numberPositions = SearchModule.parseNumberMatch(modifiedNumber, posList);

    			// A match needs start before end; for example {2, 5} highlights three characters.
    			if ((numberPositions != null && modifiedNumber != null && numberPositions[0] < numberPositions[1])
    					|| isCallLogTypeMissed) {
    				return getSpannableString(durationString, modifiedNumber, numberPositions, isCallLogTypeMissed);
    			} else {
    				name = DialerUtils.createDisplayNumber(modifiedNumber, durationString, getResources());
    			}
    		}
	    	return name;
	    }

	    protected CharSequence getNumberMarked(String number,
	    		String durationString, SearchableContactData contactObj) {
	    	return getNumberMarked( number, durationString, contactObj, false);
	    }

	    protected CharSequence getSpannableString(String durationString,
				String truncatedNumber, int[] posList, boolean isCallLogTypeMissed) {
			// Empty input is returned as is, with no spans.
			if (TextUtils.isEmpty(truncatedNumber)) {
				return truncatedNumber;
			}
			Resources res = getContext().getResources();
			SpannableString styledNumber = new SpannableString(DialerUtils.createDisplayNumber(truncatedNumber, durationString,
		            res));
			if(isCallLogTypeMissed){
	            // Missed calls get a red colour over the whole display string before any match
	            // highlight is laid on top.
	            styledNumber.setSpan(new ForegroundColorSpan(res.getColor(R.color.red)),
			            0, styledNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (posList == null) {
			    return styledNumber;
			}
	        return getSpannableString(styledNumber,
	                durationString, truncatedNumber, posList, isCallLogTypeMissed);
	    }

	    protected CharSequence getSpannableString(
	    		SpannableString styledNumber, String durationString,
	    		String truncatedNumber, int[] posList, boolean isCallLogTypeMissed) {
    		// Copies the input so the spans below go on a new SpannableString.
    		styledNumber = new SpannableString(styledNumber);
    		BackgroundColorSpan backgroundColorSpan = getBackGroundColorSpan(isCallLogTypeMissed);
    		ForegroundColorSpan foregroundColorSpan = getForegroundColorSpan(isCallLogTypeMissed);

    		int start = posList[0];
    		int pos = posList[1];
    		// Match positions are shifted by the length of the prefix string, plus one when the
    		// number starts with '+' and a prefix exists. Example: prefix "M: " (3 characters),
    		// number "+123", positions {1, 3}: offset 4, span 5 to 7.
    		int numberTypeStringLength = TextUtils.isEmpty(durationString) ? 0 : durationString.length();
    		if (!TextUtils.isEmpty(durationString)) {
    			numberTypeStringLength += truncatedNumber.charAt(0) == '+' ? 1 : 0;
    		}

    	    // New span objects are made per call because one span object can mark only one range
    	    // in a given text.
    	    styledNumber.setSpan(backgroundColorSpan, start + numberTypeStringLength,
    	                pos + numberTypeStringLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	    styledNumber.setSpan(foregroundColorSpan, start + numberTypeStringLength,
    	    		pos + numberTypeStringLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    		return styledNumber;
	    }

	    /**
		 * This function is used to get the exactly positon of marked string in
		 * name description.
		 *
		 * @param name_pattern : The pattern of the name.
		 * @param pIndex : The postion from pattern index.
		 */
		private int get_name_pos_from_pattern(String name_pattern, int pIndex) {
			int nIndex = 0;
			boolean isInCNPattern = false;

			for (int i = 0; i < pIndex; i++) {

				if (isInCNPattern
						|| (name_pattern.charAt(i) == '\u3100')
						|| (name_pattern.charAt(i) == '\u312F')) {

					if (!isInCNPattern && (name_pattern.charAt(i) == '\u3100')) {
						isInCNPattern = true;
						nIndex++;
					} else if (isInCNPattern && (name_pattern.charAt(i) == '\u312F'))
						isInCNPattern = false;
				} else
					nIndex++;
			}

			if (isInCNPattern && name_pattern.charAt(pIndex - 1) == '\u3100')
				nIndex--;

			return nIndex;
		}


		/**
		 * 0 for call log rows, the contact's section index for contact rows, and -1 when no
		 * contact is attached.
		 */
		public int getDialerIndex(SearchableObjectData item) {
			SearchableContactData dialerContactObj;
			if (item.sectionIndex == 0) {
				return 0;
			}
			dialerContactObj = SearchableObjectUtils.getContact(item);
			if (dialerContactObj != null) {
				return dialerContactObj.sectionIndex;
			}
			return -1;
		}


	    protected CharSequence getNumberMarked(boolean isSimContact, SearchableContactData contactObj, String number, SearchableObjectData targetObject) {
			boolean isCallLogTypeMissed;
			CharSequence name;
			// Only Calls.MISSED_TYPE sets the missed flag, which later colours the number red.
			if (getCallLogType(targetObject) == Calls.MISSED_TYPE ) {
				isCallLogTypeMissed = true;
			} else {
				isCallLogTypeMissed = false;
			}
			// SIM contacts get no phone type prefix, so the empty string is passed and no offset
			// is added to the highlight.
			if (!isSimContact) {
				name = getNumberMarked(number, getNumberTypeString(targetObject),contactObj, isCallLogTypeMissed);
			} else {
				name = getNumberMarked(number, "" ,contactObj, isCallLogTypeMissed);
			}
			return name;
		}

	    /**
	     * An empty Name is replaced by a label: type 6 gives an emergency label, and other types
	     * try SKU-specific caller name lookups, falling back to voicemail for type 5 or
	     * "(unknown)". When that feature check holds, an unlinked call log uses its cached name or
	     * a label built from its number label. A non-empty Name is rebuilt by getNameMarked from
	     * data. A non-null N11 name overrides any of these.
	     */
	    protected CharSequence getName(SearchableObjectData data, String Name, String number , int type, SearchableContactData contactObj) {
            CharSequence name = Name;
            if (TextUtils.isEmpty(Name)) {
                    // number type 6: emergency number
                    if (6 == type) {
                            if (HtcFeatureList.FEATURE_N11) {
                                    if (number != null && number.contains("911")) {
                                            try {
                                                    // A missing wrapper method leaves name unchanged.
                                                    name = HtcCdmaModifierWrapper.getEmergencyDisplaySprint();
                                            } catch (NoSuchMethodException e) { }
                                    } else {
                                            name = getDialerResources().getString(R.string.emergency_call_dialog_number_for_display);
                                    }
                            } else {
                                    name = getDialerResources().getString(R.string.emergency_call_dialog_number_for_display);
                            }

                    } else {
                            if (SUPPORT_ACG_SERVICE_NAME) {
                                    try {
                                            // These SKU lookups may return empty, which the
                                            // following check handles.
                                            name = HtcCdmaModifierWrapper.getACGServiceName(number);
                                    } catch (NoSuchMethodException e) {}
                            } else if (DialerWrapCustomizationManager.isCellSouthSku()) {
                                    try {
                                            name = HtcCdmaModifierWrapper.getCellSouthCallerName(number);
                                    } catch (NoSuchMethodException e) {}
                            }
                            if (TextUtils.isEmpty(name)) {
                                    // number type 5: voicemail number
                                    if (5 == type) {
                                            name = getDialerResources().getText(R.string.voicemail);
                                    } else {
                                            StringBuilder buffer = new StringBuilder(20);
                                            buffer.append('(').append(getText(R.string.st_unknown)).append(')');
                                            name = buffer.toString();
                                    }
                            }
                            if (data != null && FeatureUtil.isSupportTouchPal()) {
                                if (data.sectionIndex == 0) {
                                    SearchableContactData cObj = SearchableObjectUtils.getContact(data);
                                    SearchableCallLog callLog = SearchableObjectUtils.getCallLog(data);
                                    if (cObj == null && callLog != null) {
                                        String newParserName = name == null ? null : name.toString();
                                        if (TextUtils.isEmpty(callLog.cname)) {
                                            name = TouchPalUtils.updateUnknownContactNameForTouchPal(getActivity(), newParserName, callLog.numberLabel);
                                        } else {
                                            name = callLog.cname;
                                        }
                                    }
                                }
                            }
                    }
            } else {
                    name = getNameMarked(data, contactObj);
            }
            String nameN11 = getNameN11(data);
            if (nameN11 != null) {
                name = nameN11;
            }
            return name;
	    }

	    /**
	     * null unless the N11 feature is on and the wrapper recognises the row's number; a missing
	     * method also yields null.
	     */
	    protected String getNameN11(SearchableObjectData data) {
             String nameN11 = null;
             if (HtcFeatureList.FEATURE_N11 && HtcCdmaModifierWrapper.isN11Number(getNumber(data))) {
                   try {
                        nameN11 = HtcCdmaModifierWrapper.overwriteCallerName(getNumber(data));
                    } catch (NoSuchMethodException e) {}
            }
          return nameN11;
	    }

	    /**
	     * Returns a highlighted copy of name, or null when nothing matches. Each namePattern
	     * segment is a list of alternatives; index 0 of an alternative is a header and the later
	     * entries are keys. A header below 256 means one header slot, otherwise its high byte
	     * gives the count. So a segment covers its first alternative's length minus that count in
	     * name characters.
	     */
	    protected SpannableString getMarkedName(int[] pattern, char[][][] namePattern, String name) {

	        if (pattern == null
	                || pattern.length <= 0
	                || namePattern == null
	                || namePattern.length <= 0) {
	            return null;
	        }

        	int pLen = pattern.length, nLen = namePattern.length;
            int nameLength = name.length();
	        SpannableString spamsubsibleString = null;
	        // With a single key, each segment is checked separately: the first alternative whose
	        // first key matches pattern[0] highlights the segment's first name character.
	        if (pLen == 1) {
                int namePrefixCount = 0;
                for (int i = 0; i < namePattern.length; i++) {
                    if (i > 0) {
                        // Advances the name offset past the previous segment. Example: a previous
                        // alternative of length 4 with a header below 256 moves it on by 3.
                        namePrefixCount += namePattern[i-1][0].length;
                        namePrefixCount -= namePattern[i-1][0][0] < 256 ? 1 : namePattern[i-1][0][0] >> 8;
                    }
                    for (int j = 0; j < namePattern[i].length; j++) {
                        if (SmartKeyMapping.isNameMatch(pattern[0], namePattern[i][j][1])) {
                            // Stops highlighting in segments that start past the end of the name.
                            if (namePrefixCount >= nameLength) {
                                break;
                            }
                            if (spamsubsibleString == null) {
                                spamsubsibleString = new SpannableString(name);
                            }
                            spamsubsibleString.setSpan(getBackGroundColorSpan(false),
                                    namePrefixCount, namePrefixCount + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spamsubsibleString.setSpan(getForegroundColorSpan(false),
                                    namePrefixCount, namePrefixCount + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            break;
                        }
                    }
                }
                return spamsubsibleString;

	        }else {
	          // backtracking search over the shared match stack
	          synchronized (this.matchStack) {
		        int i, j, namePosLength, curIndex0, curIndex1, curIndex2,
		        	pIndex, preIndex0, preIndex1, preIndex2;
		        int pivot = 0;

		        // Level 0 starts at segment 0, alternative 0, with no pattern consumed.
		        this.matchStack[0][2] = 0;
		        this.matchStack[0][1] = 0;
		        this.matchStack[0][0] = 0;
	        	// The search continues while more pattern keys remain to be matched; the branches
	        	// at the end return null once every choice has been tried.
	        	while (pivot == 0 || (pivot > 0 && pivot < pLen && this.matchStack[pivot-1][2] < pLen )) {
	            	curIndex0 = this.matchStack[pivot][0];
	            	// Special case for a one-segment name whose index has wrapped past it: back up
	            	// to the previous level's next alternative, or give up.
	            	if (1 == nLen && curIndex0 == 1) {
	            		if (pivot > 0 && curIndex0 == nLen &&
	            				this.matchStack[pivot-1][1] < (namePattern[this.matchStack[pivot-1][0]].length-1)) {
	            			this.matchStack[--pivot][1]++;
	            			this.matchStack[pivot][2] = 0;
	            			curIndex0 = this.matchStack[pivot][0];
	            		} else {
	            			return null;
	            		}
	            	}
		        	curIndex1 = this.matchStack[pivot][1];
		        	curIndex2 = this.matchStack[pivot][2];
		        	// pIndex is where this level starts in the pattern: the offset consumed by the
		        	// level below, or 0 at level 0.
		        	pIndex = pivot > 0 ? this.matchStack[pivot-1][2] : 0;
			        // The segment index is taken modulo nLen, so a level can point one past the
			        // last segment without overrunning the array.
			        char[][] curNameArray = namePattern[curIndex0%nLen];
		        	// Extends the match along the current alternative while its next key matches
		        	// the next pattern key.
		        	while (curIndex2 < curNameArray[curIndex1].length-1
		        			&& SmartKeyMapping.isNameMatch(pattern[pIndex+curIndex2], curNameArray[curIndex1][curIndex2+1])) {
                            if (pIndex+curIndex2 < pLen-1) {
			            	curIndex2++;
			            } else {
			                // The whole pattern is matched: record how far this level reached,
			                // then highlight from the start of each level's segment.
			                spamsubsibleString = new SpannableString(name);
							this.matchStack[pivot++][2] = pIndex + curIndex2 + 1;
							for (i = 0; i < pivot; i++) {
								curIndex0 = this.matchStack[i][0]%nLen;
								curIndex1 = this.matchStack[i][1];
								// Keys consumed by this level alone, the difference between its
								// cumulative offset and the previous one.
								curIndex2 = this.matchStack[i][2] - (i > 0 ? this.matchStack[i-1][2] : 0);
					    		int namePrefixCount = 0;
					    		for (j = 0; j < curIndex0; j++) {
					    			namePrefixCount += namePattern[j][0].length;
					    			namePrefixCount -= namePattern[j][0][0] < 256 ? 1 : namePattern[j][0][0] >> 8;
					    		}
					    		int namePos = 0;
					    		char[] namePatternString = namePattern[curIndex0][curIndex1];
					    		if (namePatternString[0] < 256) {
				    				// With a header below 256, each matched key highlights one
				    				// character. Example: 3 keys highlight 3.
				    				namePos += curIndex2;
                                } else {
					    			int namePatternStringIndex0 = namePatternString[0] >> 8;
					    			// With a header h of 256 or more, h is its high byte; up to h
					    			// keys highlight one character and each key beyond that adds
					    			// one. Example: h 2 and 4 keys highlight 3.
					    			namePos += curIndex2 <= namePatternStringIndex0 ? 1 : curIndex2 - namePatternStringIndex0 + 1;
					    		}
					    		// Spans that would pass the end of the name are skipped.
					    		if (namePos > 0 && namePrefixCount + namePos <= nameLength) {
									spamsubsibleString.setSpan(getBackGroundColorSpan(false),
				                        		namePrefixCount, namePrefixCount + namePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					                spamsubsibleString.setSpan(getForegroundColorSpan(false),
				                        		namePrefixCount, namePrefixCount + namePos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					    		}
					    	}
			                return spamsubsibleString;
						}
			        }
			        // Limit on the segment index for this search; once the first level has
			        // advanced past segment 0 the limit grows by that index.
			        namePosLength = nLen + (pivot>0 ? this.matchStack[0][0] : 0);
			        // Nothing matched here: try the next alternative, then the next segment.
			        if (curIndex2 == 0 && curIndex1 < curNameArray.length-1) {
			        	this.matchStack[pivot][1]++;
			            this.matchStack[pivot][2] = 0;
			        } else if (curIndex2 == 0 && curIndex0 < namePosLength - 1) {
			        	this.matchStack[pivot][0]++;
			            this.matchStack[pivot][2] = 0;
			            this.matchStack[pivot][1] = 0;
			        } else if (curIndex2 > 0 && curIndex2 < curNameArray[curIndex1].length-1 && pivot < pLen - 1
			        		&& (pivot == 0 || curIndex0 < namePosLength - 1)) {
			            // A partial match that leaves keys over pushes a new level for the next
			            // segment, recording how much of the pattern this level used.
			            pIndex = pivot > 0 ? this.matchStack[pivot-1][2] : 0;
			        	// Fewer keys than the header value count as one pattern key. Example:
			        	// header 3, 1 key matched, pIndex 0 gives 1.
			        	this.matchStack[pivot][2] = curIndex2 < (curNameArray[curIndex1][0] < 256 ? curNameArray[curIndex1][0] :
			            	curNameArray[curIndex1][0] >> 8) ? pIndex + 1 : pIndex + curIndex2;
			        	this.matchStack[++pivot][0] = curIndex0 + 1;
			            this.matchStack[pivot][2] = 0;
			            this.matchStack[pivot][1] = 0;
			        } else if (curIndex2 == curNameArray[curIndex1].length-1 && pivot < pLen - 1
			        		&& (pivot == 0 || curIndex0 < namePosLength - 1)) {
			        	// The alternative was matched to its end: record the full offset and push
			        	// a level for the next segment.
			        	this.matchStack[pivot][2] = pIndex + curIndex2;
			        	this.matchStack[++pivot][0] = curIndex0 + 1;
			            this.matchStack[pivot][2] = 0;
			            this.matchStack[pivot][1] = 0;
			        } else if (pivot > 0) {
			        	// Dead end: shorten the previous level's match by one key, or pop back to
			        	// its next alternative or segment.
			        	preIndex0 = this.matchStack[pivot-1][0];
			        	preIndex1 = this.matchStack[pivot-1][1];
			        	preIndex2 = this.matchStack[pivot-1][2] - (pivot > 1 ? this.matchStack[pivot-2][2] : 0);
			        	curNameArray = namePattern[preIndex0%nLen];
			        	if (preIndex2 > 1) {
			            	this.matchStack[pivot-1][2] = preIndex2 < (curNameArray[preIndex1][0] < 256 ? curNameArray[preIndex1][0] :
			                	curNameArray[preIndex1][0] >> 8) ? 1 : this.matchStack[pivot-1][2] - 1;
			                this.matchStack[pivot][0] = this.matchStack[pivot-1][0] + 1;
			                this.matchStack[pivot][1] = 0;
			            } else if (pivot == 1 && preIndex0 == nLen - 1 && preIndex1 == curNameArray.length-1) {
			                return null;
			            } else {
			            	if (preIndex1 < curNameArray.length-1){
			            		this.matchStack[--pivot][1]++;
			            	    this.matchStack[pivot][2] = 0;
			            	} else {
			            		this.matchStack[--pivot][0]++;
			            	    this.matchStack[pivot][2] = 0;
			            	    this.matchStack[pivot][1] = 0;
			            	}
			            }
			        } else {
			            // Dead end with nothing left to back up to.
			            return null;
			        }
	        	}
	          }
	        }
	        return null;
	    }


	   protected BackgroundColorSpan getBackGroundColorSpan(boolean isMissedCall) {
	  	// A fresh span is returned each time because a span object marks only one range; the
	  	// isMissedCall flag does not change the colour, which comes from getBackgroundSpanColor.
	  	return	new BackgroundColorSpan(getBackgroundSpanColor(getBaseContext()));
	   }

	   protected ForegroundColorSpan getForegroundColorSpan(boolean isMissedCall) {
	    		return new ForegroundColorSpan(mForegroundSpanColor);
	   }

		/**
		 * Shows the call log date; when city id info is enabled and there is no date, the time is
		 * shown instead.
		 */
		protected String getStampPrimaryString(SearchableObjectData object) {
			String dateString = null;
			if (object != null) {
				dateString = getCallLogDateString(object);
				String timeString = getCallLogTimeString(object);
				if (DialerWrapCustomizationManager.isCityIdInfoEnabled() && TextUtils.isEmpty(dateString)) {
					dateString = timeString;
				}
			}
			return dateString;
		}

		/**
		 * Contact rows with ids at or below -5000 show a service-number label when that feature
		 * check holds; otherwise the city id or the call time is shown, depending on
		 * configuration.
		 */
		protected String getStampSecondaryString(SearchableObjectData object) {
			if (object == null) {
				return null;
			}
			// contact ids at or below -5000 are service numbers
			if (FeatureUtil.isSupportTouchPal() && object.object instanceof SearchableContactData
					&& ((SearchableContactData) object.object).id <= -5000) {
				return getDialerResources().getString(R.string.service_number);
			}
			return DialerWrapCustomizationManager.isCityIdInfoEnabled() ? getCityId(object) : getCallLogTimeString(object);
		}

		/**
		 * Maps call log types 1 and 2 to one index for dark mode and another for light mode, type
		 * 3 to 5 regardless of mode, and anything else to -1.
		 */
		protected int getCallType(int callLogType, boolean isDarkMode) {
			int callType = -1;
			if (callLogType == 1) {
				callType = isDarkMode ? 16 : 3;
			} else if (callLogType == 2) {
				callType = isDarkMode ? 17 : 4;
			} else if (callLogType == 3) {
				callType = 5;
			}
			return callType;
		}

	    @Override
		public Intent getLastDialIntent() {
			return null;
		}

		@Override
		public String getLastDialNumber() {
			return null;
		}

		protected int getNumberType(String number, int slotType, int presentationMode) {
			String[] ECC;
	    	// Dual-mode projects look up the emergency number list for the call's slot; others use
	    	// mEmergencyNumbers.
	    	if (DualModeUtil.isDualModeProject()) {
	        	ECC = PhoneUtils.getEmergencyNumbersExt(slotType);
	    	} else {
	    		ECC = mEmergencyNumbers;
	    	}
			final String voicemailNumber = getVoiceMailNumber();
			// The type is decided from number, presentation, voicemail number and emergency list
			// together.
			int callLogType = DialerUtils.getType(number, presentationMode, voicemailNumber, ECC);
			// if number == voicemailNumber, the type should be voice mail type
			if (callLogType == 1
					&& TextUtils.equals(voicemailNumber, PhoneNumberUtils.extractNetworkPortion(number))) {
				callLogType = 5;
			}
			return callLogType;
		}

		/**
		 * Only dual-mode projects get an icon, chosen by slot and dark mode; single-mode projects
		 * or other slots return null. recentCallsRequestCount is not read.
		 */
		protected Drawable getPhoneTypeIcon(int recentCallsRequestCount , int slotType , boolean isDarkMode) {
			// index into the PhotoUtils drawable table
			int type = -1;
	        if (DualModeUtil.isDualModeProject()) {
	        	if (DualModeUtil.SLOT_TYPE_CARD_1 == slotType) {
	        		if (isDarkMode) type = 18;
	        		else type = 20;
	        	} else if (DualModeUtil.SLOT_TYPE_CARD_2 == slotType) {
	        		if (isDarkMode) type = 19;
	        		else type = 21;
	        	}
	        	Log.d(TAG, "slotType " + slotType + " PhotoUtils drawable index " + type);
	        	if (type != -1) {
	        		return PhotoUtils.getUtility().getDrawable(type);
	        	}
	        }
	        return null;
		}
    }

	/**
	 * The watcher is created once and reused; removing it before adding means that calls from
	 * onPostExecute and from initInputEditor do not register it twice.
	 */
	protected void setInputWatcher() {
		if (mEditTextWatcher == null) {

		mEditTextWatcher = newInputWatcher();

		}

		EditText editor = getInputEditor();

		if (editor != null) {
			try {
				editor.removeTextChangedListener(mEditTextWatcher);
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}
			editor.addTextChangedListener(mEditTextWatcher);
		}
	}
	private TextWatcher mEditTextWatcher;

	protected TextWatcher newInputWatcher() {

		return new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						int length = s.length();
						// Only clearing the field runs a search, with a null pattern; non-empty
						// text does not start a search in this watcher.
						if (length <= 0) {
							search(null);
						}
					}

					@Override
					public void afterTextChanged(Editable s) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
				};
	}

	/**
	 * Looks the editor up only on first use; initInputEditor also attaches the watcher.
	 */
	protected EditText getInputEditor() {
		if (mInputEditor == null)
			initInputEditor();
		return mInputEditor;
	}

	protected final void initInputEditor() {

			mInputEditor = (EditText) findViewById(android.R.id.input);

		if (mInputEditor != null) {
			// By now mInputEditor is set, so the getInputEditor call inside setInputWatcher does
			// not come back here.
			setInputWatcher();
		}
		}

	/**
	 * Without list focus the editor's text is returned; with focus, the number of the selected
	 * row. null if neither applies or nothing is selected.
	 */
	protected String getSelectedPhoneNumber() {
		String number = null;
		HtcListView listView = getListView();
		if (mInputEditor != null && listView != null && !listView.hasFocus()) {
			number = mInputEditor.getText().toString();
		} else if (listView != null && listView.hasFocus()) {
			SearchListAdapter adapter = (SearchListAdapter) getListAdapter();
			int pos = listView.getSelectedItemPosition();
			SearchableObjectData data = pos < 0 ? null : (SearchableObjectData) adapter.getItem(pos);
			if (data != null && adapter.getCount() > 0) {
				number = adapter.getNumber(data);
			}
		}
		return number;
	}

	protected void setOnItemScrollListener(OnItemScrollListener listener) {
		mOnItemScrollListener = listener;
	}

	/**
	 * Runs on the worker looper. If a newer DO_SEARCH_FOR_ONE_CONTACT is already queued the
	 * current one is skipped, so only the latest pattern reaches the service.
	 */
	private class QuerySmartSearchResult extends Handler {

		public QuerySmartSearchResult(Looper looper) {
			super(looper);

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DO_SEARCH_FOR_ONE_CONTACT:
				String patternIndexStr = msg.obj == null ? "" :
					(String)msg.obj;
				// The module is read once into a local, since onDestroy can null the field on the
				// UI thread.
				SearchModule searchModule = mListSearchModule;
				if (!hasMessages(DO_SEARCH_FOR_ONE_CONTACT) && searchModule != null) {
					if (DBG) Log.d(TAG,"patternIndex = " + patternIndexStr);
					int searchMode = searchModule.getSearchMode();
					loadOneContactDetail(patternIndexStr,searchMode);
			    }
				break;
			}
		}
	}

	/**
	 * Set only in remote mode, by onCreate; local mode leaves it null.
	 */
	protected Handler mSmartShearchHandler = null;


	/**
	 * Local mode calls the module directly, but only once preload is done. Remote mode builds
	 * "pattern/start/end" with each part Uri-encoded, for example "23/0/49", or "/-1/-1" for a
	 * null pattern when there is no window yet. An extra "/1" or "/0" carries the module's
	 * expansion flag when that feature check holds.
	 */
	protected void search(String patternIndexStr) {
		if(!FeatureUtil.isRemoteServiceExist()){
		if (!mDisableSmartSearch && DialerService .isPreloadDone
				&& mListSearchModule != null) {
			mListSearchModule.doSearch(patternIndexStr);
		}
		}else{
			 // Cleared on every remote search.
			 mLastSearchPattern = "";
			 if(patternIndexStr == null)
		       patternIndexStr = "";
		     int startWindowPosition = -1;
		     int endWindowPosition = -1;
		     // The current window bounds are sent with the pattern; they are -1 until a
		     // SearchListAdapter exists.
		     if(SearchListAdapter.class.isInstance(mAdapter)){
		      startWindowPosition =((SearchListAdapter)mAdapter).getNowWindowStartPosition();
		      endWindowPosition = ((SearchListAdapter)mAdapter).getNowWindowEndPosition();
		     }
	         patternIndexStr = Uri.encode(patternIndexStr) + "/" + Uri.encode(Integer.toString(startWindowPosition)) + "/" +
	         Uri.encode(Integer.toString(endWindowPosition));
			if (FeatureUtil.isChinaSense()&& mListSearchModule != null) {
	              patternIndexStr += "/"  + (mListSearchModule.getYellowContactsExpansion() ? 1:0);
			}
			if(!mDisableSmartSearch){
			Log.v(TAG,"patternIndex:"+patternIndexStr);
		    // A pending older request is removed and replaced, so at most one search waits in the
		    // queue. This path depends on onCreate having created the handler.
		    if(mSmartShearchHandler.hasMessages(DO_SEARCH_FOR_ONE_CONTACT)){
			    mSmartShearchHandler.removeMessages(DO_SEARCH_FOR_ONE_CONTACT);
			    Message msg = mSmartShearchHandler.obtainMessage(DO_SEARCH_FOR_ONE_CONTACT, patternIndexStr);
			    mSmartShearchHandler.sendMessage(msg);
			    if(DBG) Log.d(TAG,TAG +" Send message DO_SEARCH_FOR_ONE_CONTACT and " +TAG +" REMOVE message");
		    }else if(mListSearchModule != null){
			    Message msg = mSmartShearchHandler.obtainMessage(DO_SEARCH_FOR_ONE_CONTACT, patternIndexStr);
			    mSmartShearchHandler.sendMessage(msg);
			    if(DBG) Log.d(TAG,TAG +" Send message DO_SEARCH_FOR_ONE_CONTACT");
		      }
			}
		}
	}

	/**
	 * Runs on the worker thread. Modes 2 to 4 use the handwriting query. The result map is posted
	 * to mUIHandler as MSG_SEARCH_COMPLETE.
	 */
	protected void loadOneContactDetail(String patternIndexStr,int searchMode) {
		final DialerApp dialerApp = DialerApp.getInstance();
		final IDialerService dialerSrv = dialerApp != null ? dialerApp.getDialerService():null;
		// Starts as an empty Bundle, so after a RemoteException getSerializable finds nothing and
		// no result is posted.
		Bundle searchResultBundle = new Bundle();
		Long startTime = System.currentTimeMillis();
		if(dialerSrv!= null ){
				try {
					// search modes 2, 3 and 4 are handwriting modes
					switch(searchMode){
					case 2:
					   searchResultBundle = dialerSrv.accessCache(TYPE_LOAD_ONE_CONTACT_DETAIL_HANDWRITE, patternIndexStr);
					   break;
					case 3:
					   searchResultBundle = dialerSrv.accessCache(TYPE_LOAD_ONE_CONTACT_DETAIL_HANDWRITE, patternIndexStr);
					   break;
					case 4:
					   searchResultBundle = dialerSrv.accessCache(TYPE_LOAD_ONE_CONTACT_DETAIL_HANDWRITE, patternIndexStr);
					   break;
					default:
				       searchResultBundle = dialerSrv.accessCache(TYPE_LOAD_ONE_CONTACT_DETAIL, patternIndexStr);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				HashMap<String, Object>contactMapResult = null;
				if (searchResultBundle != null) {
					// The class loader must be set before reading the map, otherwise the
					// SearchableObjectData values in it cannot be loaded.
					searchResultBundle.setClassLoader(SearchableObjectData.class.getClassLoader());
					contactMapResult = (HashMap<String, Object>) searchResultBundle
							.getSerializable("searchResult");

				}

				if (contactMapResult != null) {
					// Posting to mUIHandler moves the result from the worker thread to the thread
					// that owns the list view.
					Message msg = mUIHandler.obtainMessage(Constants.UI.MSG_SEARCH_COMPLETE, contactMapResult);
					mUIHandler.sendMessage(msg);
				}
			}
		        // The elapsed time is logged only with debug on, and only after a service call was
		        // attempted.
		        long totalTime = System.currentTimeMillis()-startTime;
		        if(DBG) Log.d(TAG,"totalTime(IPC) = " + totalTime);
	}
	private static final String TAG = "BaseSmartSearchList";

    /**
     * Overridable factory; this base version returns null, which mUIHandler passes on to
     * setListAdapter.
     */
    protected BaseAdapter newSearchListAdapter(
    		ArrayList<SearchableObjectData> list,
    		HashMap<Long, Integer> pivot,
    		int totalCount) {
    	return null;
    }

	protected BaseAdapter newContactDetailAdapter(Context context,
			ArrayList<SearchableObjectData> list, HashMap<Long, Integer> pivot) {
		return null;
	}

	/**
	 * Reset to "" by each remote search and not read within this class.
	 */
	private String mLastSearchPattern;

	/**
	 * Called after every applied search result with the non-title result count; empty here.
	 */
	protected void handleSearchComplete(SearchListAdapter adapter,int totalCountWithoutTitle) {
	}

	/**
	 * Local-mode lookup in DialerService's contact map; true only for a known contact with a photo
	 * id greater than 0.
	 */
	protected boolean hasPhoto(long contactId) {
		boolean result = false;
		HashMap<Long, SearchableContactData> contacts = DialerService.mContactsMap;
		if (contacts != null) {
			SearchableContactData contact = contacts.get(contactId);
			if (contact != null && contact.photoId > 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Reads the contact carried by the row instead of the shared map, so it also works in remote
	 * mode.
	 */
	protected boolean hasPhoto(SearchableObjectData object) {
		SearchableContactData contact = SearchableObjectUtils.getContact(object);
		return contact != null && contact.photoId > 0;
	}

	/**
	 * Worker thread for remote queries; created in onCreate and quit in onDestroy.
	 */
	private HandlerThread mThread = null;

	/**
	 * Built with the looper of the thread that constructs the fragment; it applies search results
	 * and reacts to cache readiness.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
			switch (msg.what) {
				// search result arrived
				case Constants.UI.MSG_SEARCH_COMPLETE:
					// A background data change is acted on once: photos are refreshed, then the
					// flag is cleared.
					if(DialerService.hasDataUpdateInBackground && !FeatureUtil.isRemoteServiceExist()){
						if(ContactPhotoManagerUtils.isApplyPhotoManager()&&mContactPhotoManager!= null){
							mContactPhotoManager.refreshCache();
						}
						DialerService.hasDataUpdateInBackground = false;
					}
					if (DBG) {
						HashMap<String, Object>map = (HashMap<String,Object>)msg.obj;
						Long searchStartTime = (Long)map.get("startTime");
						if( searchStartTime !=null){
							long now = System.currentTimeMillis();
							Log.d("my", "" + now + "(" + (now - searchStartTime) + ") search_complete " + msg.what);
						}
					}

					String searchPattern = (((HashMap<String, Object>) msg.obj).get("searchPattern")==null)?null:
						(String) (((HashMap<String, Object>) msg.obj).get("searchPattern"));
					// Drops stale results whose pattern no longer matches what the user has
					// entered; results with no pattern are ignored. Any exception here, such as a
					// missing module, is caught and logged at the end.
					if (searchPattern != null
							&& searchPattern.equals(mListSearchModule.getClicked())) {

							// The scroll bar stays off until updateList turns it back on.
							getListView().setVerticalScrollBarEnabled(false);

							@SuppressWarnings("unchecked")
							ArrayList<SearchableObjectData> list = (ArrayList<SearchableObjectData>) ((HashMap<String, Object>) msg.obj).get("result");

							@SuppressWarnings("unchecked")
							HashMap<Long, Integer> pivot = (HashMap<Long, Integer>) ((HashMap<String, Object>) msg.obj).get("pivot");

						int listTotalCount = 0;
						int titleCount = 0;
						SearchableObjectData soData = null;

						mResultCountWithoutTitle = 0;
						if(!FeatureUtil.isRemoteServiceExist()){
							// The best-match index is normalised. Size 1, no titles and best 0
							// stays 0. Best 0 with one or more rows otherwise becomes 1. Best at
							// or past the end becomes 1, or 0 for an empty list; for example size
							// 5 with best 7 becomes 1.
							int bestMatchIndex = (Integer) ((HashMap<String, Object>) msg.obj).get("bestMatchIndex");
						    titleCount = (Integer) ((HashMap<String, Object>) msg.obj).get("titleCount");
						    int size = list != null ? list.size() : 0;
						    if(bestMatchIndex == 0 && 1 == size && titleCount == 0) {
								bestMatchIndex = 0;
							} else if (bestMatchIndex == 0 && 1 <= size) {
								bestMatchIndex = 1;
							} else if (bestMatchIndex >= size) {
								bestMatchIndex = size > 0 ? 1 : 0;
							}
							soData =list.size() > bestMatchIndex ? list.get(bestMatchIndex) : null;
							listTotalCount = list.size();
						} else {
							// Remote mode gets the detail item directly from the service map.
							soData =
							       (SearchableObjectData)
							        	((HashMap<String, Object>) msg.obj).get("contactDetailResult")==null?(SearchableObjectData)null:
							        		(SearchableObjectData)(((HashMap<String, Object>) msg.obj).get("contactDetailResult"));

						   try {
						    // The total count arrives as a string; if it is missing or unparsable,
						    // listTotalCount stays 0.
						    String totalCount = (String)(((HashMap<String, Object>) msg.obj).get("listtotalcount"));
						    listTotalCount = 	Integer.parseInt(totalCount);
						   }catch (Exception e){
							Log.v(TAG,"parser list total",e);
						    }
						}

						// driving mode shows at most five call log entries
						if (DialerApp.getIsDrivingMode() && list != null) {
							ArrayList<SearchableObjectData> currentShowListInDrivingMode = new ArrayList<SearchableObjectData>();
							int logShowCount = Math.min(list.size(), 5);
							for (int i =0; i < logShowCount; i++ ) {
								if (list.get(i) != null) {
									SearchableObjectData temp = list.get(i);
									if (temp.object != null) {
										if (SearchableObjectUtils.isCallLog(temp)) {
												currentShowListInDrivingMode.add(temp);
											}
										}
	            					}
								}
							list = currentShowListInDrivingMode;
							}
						// The count without titles is computed only for non-empty patterns and
						// otherwise stays 0; remote mode takes totalCount minus titleCount from
						// the service map, treating missing values as 0.
						if (!TextUtils.isEmpty(searchPattern)) {
						    if(FeatureUtil.isRemoteServiceExist()){
						    	Object titleCountObj =
						    			(((HashMap<String, Object>) msg.obj).get("titleCount")==null)?null:
						    				((HashMap<String, Object>) msg.obj).get("titleCount");
						    	Object totalCountObj =
						    			(((HashMap<String, Object>) msg.obj).get("totalCount")==null)?null:
						    				((HashMap<String, Object>) msg.obj).get("totalCount");
						    	titleCount = 0;
						    	int totalCount = 0;
						    	if(titleCountObj != null) titleCount = (int)(titleCountObj);
						    	if( totalCountObj != null ) totalCount = (int)(totalCountObj);
								mResultCountWithoutTitle =totalCount - titleCount;
						    }else{
								mResultCountWithoutTitle = listTotalCount - titleCount;
						    }
						}
						// The subclass hook sees the chosen detail item before the adapter is
						// updated.
						updateContactListView(pivot, soData ,listTotalCount);

						if (mList != null) {
							mList.setDividerController(mDividerController);

						}

						// The first result creates and installs the adapter; later results update
						// it in place, closing any open context menu first because the rows under
						// it may change.
						if(mAdapter == null){
							 mAdapter = newSearchListAdapter(list, pivot,listTotalCount);
						     setListAdapter(mAdapter);
						}else{
							Activity parent = getActivity();
							if (parent != null) { parent.closeContextMenu(); }

						if(SearchListAdapter.class.isInstance(mAdapter)){
							int firstItemDataPosition = -1;
						    int endItemDataPosition = -1;
						    // Window bounds arrive as strings; missing or unparsable values stay
						    // -1.
						    if(((HashMap<String,Object>)msg.obj).containsKey("search_window_start_position")){
						    	Object retTemp = (((HashMap<String,Object>)msg.obj).get("search_window_start_position"));
						    	if(String.class.isInstance(retTemp)){
						    		try{
						    		   firstItemDataPosition = Integer.parseInt((String)retTemp);
						    		}catch(Exception e){

						    		}
						    	}
						    }
						    if(((HashMap<String,Object>)msg.obj).containsKey("search_window_end_position")){
						    	Object retTemp = (((HashMap<String,Object>)msg.obj).get("search_window_end_position"));
						    	if(String.class.isInstance(retTemp)){
						    		try{
						    			endItemDataPosition = Integer.parseInt((String)retTemp);
						    		}catch(Exception e){

						    		}
						    	}
						    }

							((SearchListAdapter)mAdapter).updateList(list, pivot, listTotalCount,firstItemDataPosition,endItemDataPosition);
						  getListView().invalidateViews();
					   }
					 }

						// The hook runs only for a SearchListAdapter, after the list has been
						// updated.
						if(SearchListAdapter.class.isInstance(mAdapter))
						   handleSearchComplete(((SearchListAdapter)mAdapter),mResultCountWithoutTitle);
					}
					break;

				// cache loading finished
				case Constants.UI.MSG_CACHE_READY:
					if(ContactPhotoManagerUtils.isApplyPhotoManager()&&mContactPhotoManager!= null){
						mContactPhotoManager.refreshCache();
					}

		            if (FeatureUtil.support2016VZWVOLTE_UI()) {
		                //request new VT capability
		                VTCapabilityQueryer.getInst().query(getActivity(), null);
		            }

					// Only after preload: mark the shared cache ready, drop queued results built
					// from old data, and re-search the current pattern, with empty mapped to null.
					boolean isPreloadDone = DialerService.isPreloadDone;
					if (isPreloadDone) {
						SearchableObjectUtils.cacheReady();
						mUIHandler.removeMessages(Constants.UI.MSG_SEARCH_COMPLETE);
						if (!mDisableSmartSearch && mListSearchModule != null) {
						  String pattern = mListSearchModule.getClicked();
					      pattern = TextUtils.isEmpty(pattern)?null:pattern;
					      search(pattern);
						}

						// A fragment that is not in the foreground stops receiving DialerService
						// messages once the cache is ready.
						if (!mIsForegroundFragment) {
					      DialerService.unregisterHandler();
					}
				}
			    break;
			 default:
				break;
			}
}catch(Exception e){
	// Exceptions thrown while handling a message are logged and swallowed, so one bad result does
	// not end the handler.
	Log.e(TAG ,e.toString(),e);
}
		}
	};

	/**
	 * Set on every applied search result and passed to handleSearchComplete.
	 */
	protected int mResultCountWithoutTitle = 0;

	protected void updateContactListView(HashMap<Long, Integer> pivot, SearchableObjectData item,int totalCount) {
	}
	/**
	 * Strips separators, formats the number for mDefaultCountryISO, and in right-to-left contexts
	 * wraps it as left-to-right so the digits keep their order.
	 */
	protected String getFormatNnumber(String number) {
		number = AndroidUndocumentedAPIs.PhoneNumberUtilsUtils.formatNumber(
				PhoneNumberUtils.stripSeparators(number), null, mDefaultCountryISO);
		BidiFormatter bidiFormatter = BidiFormatter.getInstance();
		if (!TextUtils.isEmpty(number)
				&& (bidiFormatter == null || bidiFormatter.isRtlContext())) {
			number = bidiFormatter.unicodeWrap(number,
					TextDirectionHeuristics.LTR);
		}
		return number;
	}

    /**
     * Installs the list scroll listener once. When scrolling is not a fling, each visible row with
     * cached data has its number and photo bound again; this casts mAdapter to
     * Dialer.DialerSearchListAdapter, so it needs that adapter type.
     */
    private void initScrollListenerIfNeeded() {
    	if(ENABLE_PHONE_NUMBER_FORMATTER){
	        if (!mHasScrollListener) {
	            mHasScrollListener = true;
	            getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
	                @Override
	                public void onScrollStateChanged(AbsListView view, int scrollState) {
					bindViewUtils.updtaeScrollState(scrollState);
	                    // refresh the visible rows once the list is no longer flinging
	                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
	    					int count = view.getChildCount();
	    					for (int i = 0; i < count; i++) {
	    						View child = view.getChildAt(i);
								Dialer.ListItemCache callLogCache = (Dialer.ListItemCache) child.getTag();
								if(callLogCache != null && callLogCache.data!= null){
			    					((Dialer.DialerSearchListAdapter) mAdapter).setNumber(callLogCache.phoneNumber,callLogCache,callLogCache.numberType,callLogCache.nameAndNumber);
					    			((Dialer.DialerSearchListAdapter) mAdapter).setPhoto(callLogCache.data, callLogCache);
								}
	    					}
	                    }
	                }

	                @Override
	                public void onScroll(AbsListView view, int firstVisibleItem,
	                        int visibleItemCount, int totalItemCount) {
					// Scroll position feeds bindViewUtils' speed calculation, and the scroll state
					// is reported to it as well.
					bindViewUtils.calculateSpeed(firstVisibleItem);
	                }
	            });
	        }
    	}
    }

    /**
     * A row counts as a divider when it carries no object and is not the footer position equal to
     * the count; a -1000 section row is never a divider when that feature check holds.
     */
    public boolean isDividerItem( int position) {
  	  SearchableObjectData smart = (SearchableObjectData) getListAdapter().getItem(position);
       return !(FeatureUtil.isSupportTouchPal() && isYellowContactExpasion(smart))
	         && !((smart != null && smart.object != null )||(mAdapter!=null&&position==mAdapter.getCount()));
    }
    @Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		// Returning null means no action mode is started for this window.
		return null;
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false means the search key does not open search from here.
		return false;
	}

    private IDividerController mDividerController = new IDividerController() {
		@Override
		public int getDividerType(int adapterPosition) {
				// Type 0 applies when neither the big dial pad nor that feature is active and this
				// row or the next is a divider; every other case returns 1.
				return !DialerKeypad.isBigDialPad() && !FeatureUtil.isChinaSense()
						&& (isDividerItem(adapterPosition) || isDividerItem(adapterPosition + 1)) ? 0 : 1;
			}
	};

	protected static String getVoiceMailNumber() {
		// Remote mode uses this class's copy, filled by updatmVoiceMailNumber; local mode uses
		// DialerService's.
		return FeatureUtil.isRemoteServiceExist()?mVoiceMailNumber:DialerService.mVoiceMailNumber;
	}

	public static void updatmVoiceMailNumber(Context context) {
		TelephonyManager telMgr = (TelephonyManager)context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stores the TelephonyManager voicemail number into the shared static field.
		mVoiceMailNumber = telMgr.getVoiceMailNumber();
	}

    protected void updateCacheData() {
		// Re-runs the current pattern; this needs mListSearchModule to be non-null.
		String searchPattern = mListSearchModule.getClicked();
		search(searchPattern);
    }

    public boolean isPreloadDone() {
        return DialerService.isPreloadDone;
    }

    public boolean isYellowContactExpasion(SearchableObjectData sObject) {
      // -1000 is the sectionIndex value this check looks for.
      return  sObject != null && sObject.sectionIndex == -1000;
    }

	/**
	 * Returns the string index of the pos-th non-separator character. Example: "(12) 3-4" with pos
	 * 2 gives 5, the index of '3'. If pos is past the last one, the result is the length when
	 * every character is a non-separator, for example "1234" with pos 4 gives 4, and 0 otherwise.
	 */
	public static int countSeparatorsBeforePosition(String number, int pos) {
		int count = 0;
		if (number == null) return 0;
		final int len = number.length();
		for (int i = 0; i < len; i++) {
			char ch = number.charAt(i);
			if (PhoneNumberUtils.isNonSeparator(ch)) {
				if (pos == count) return i;
				count++;
			}
		}
		if (count == len) return count;
		return 0;
	}
	//Add for supporting remote dialerservice
	public class DialerServiceMoveWindowList extends MoveWindowDataList<SearchableObjectData>{

        public DialerServiceMoveWindowList(Context context, Looper looper,
				ArrayList<SearchableObjectData> data, int realSize,int firstDataWindowStartPosition,int firstDataWindowEndPosition) {
			super(context, looper, data, realSize,firstDataWindowStartPosition,firstDataWindowEndPosition);
		}

		@Override
		public ArrayList<SearchableObjectData> getNextDataResult(int rangeStart,
				int rangeEnd) {
			final DialerApp dialerApp = DialerApp.getInstance();
			final IDialerService dialerSrv = dialerApp != null ? dialerApp.getDialerService():null;
			if(dialerSrv!= null ){
				// The range is sent as "start:end", for example "20:39".
				String tempString = Integer.toString(rangeStart)+":"+Integer.toString(rangeEnd);
				try {
					 Bundle searchResultBundle;
					 searchResultBundle = dialerSrv.accessCache(TYPE_DO_SMART_SEARCH_FOR_NEXT_LIST, tempString);
					 HashMap<String, Object>contactMapResult = null;
						if (searchResultBundle != null) {
							searchResultBundle.setClassLoader(SearchableObjectData.class.getClassLoader());
							contactMapResult = (HashMap<String, Object>) searchResultBundle.getSerializable("searchResult");
						}
						if (contactMapResult != null) {
							return (ArrayList<SearchableObjectData>)contactMapResult.get("result");
					   }
				 }catch(Exception e){
					  Log.v(TAG,"get next data from dialerservice",e);
				 }
			}
			return null;
		}

		@Override
		public SearchableObjectData getSingleItem(int position) {
			final DialerApp dialerApp = DialerApp.getInstance();
			final IDialerService dialerSrv = dialerApp != null ? dialerApp.getDialerService():null;
			if(dialerSrv != null){
				String temoString = Integer.toString(position);
				try{
					Bundle searchResultBundle = dialerSrv.accessCache(TYPE_DO_SMART_SEARCH_FOR_SINGLE_ITEM,
							temoString);
					HashMap<String, Object>contactMapResult = null;
					if (searchResultBundle != null) {
						searchResultBundle.setClassLoader(SearchableObjectData.class.getClassLoader());
						contactMapResult = (HashMap<String, Object>) searchResultBundle
								.getSerializable("searchResult");
					}
					if (contactMapResult != null) {
						ArrayList<SearchableObjectData> resultArray = (ArrayList<SearchableObjectData>)contactMapResult.get("result");
						// Only the first element of the returned list is used; an empty list
						// yields null.
						if (resultArray != null && resultArray.size() > 0) {
							return resultArray.get(0);
						}
					}
				}catch(Exception e){
					Log.v(TAG,"get next data from dialerservice" ,e);
				}
			}
			return null;
		}
	}

	public void setSearchMode(int searchmode){
		if(mListSearchModule != null)
			mListSearchModule.setSearchMode(searchmode);
	}

	public int getSearchMode(){
		// With no module the mode is reported as 1.
		return mListSearchModule!=null?mListSearchModule.getSearchMode():1;
	}

	/**
	 * Turning the flag on re-runs the current search; turning it off only stores it.
	 */
	public void setYellowContactsExpansion(boolean s) {
		if (mListSearchModule != null) {
			mListSearchModule.setYellowContactsExpansion(s);
			if (s) {
				search(mListSearchModule.getClicked());
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Left and right on a focused list cycle the selected row's phone. The key is consumed
		// even when nothing changed, and the listener is told through onScrollLeft in either
		// direction.
		if (getListView().hasFocus() && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
			SearchListAdapter adapter = (SearchListAdapter) getListAdapter();
			final boolean scrollRightDone = adapter.scrollPhoneNumber(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
			if (scrollRightDone && mOnItemScrollListener != null) {
				mOnItemScrollListener.onScrollLeft(getListView().getSelectedItemPosition());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
