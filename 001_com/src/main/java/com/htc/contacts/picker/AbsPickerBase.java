/*
 * Base for contact picker list fragments. onActivityCreated derives the list kind (mail, phone, or
 * phone plus mail) from the intent's MIME type and sets up the action bar search box. It then
 * attaches a FilterTextWatcher that pushes trimmed text into the list view's filter, and an
 * IMECloseOnScrollListener that hides the keyboard when the list is scrolled. Queries go through
 * QueryHandler, which hands cursors back to the subclass through doOnQueryComplete. Selection
 * changes are reported to an optional parent implementing PickerCaroselParent. Subclasses supply
 * the adapter, the queries and the check state through the abstract hooks.
 */
package com.htc.contacts.picker;

import android.app.Activity;
import android.app.SearchManager;
import android.content.AsyncQueryHandler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.picker.widget.CollectableFragment;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;

public abstract class AbsPickerBase extends BaseListFragment implements
        CollectableFragment {

	/**
	 * Query tokens passed through the async handler so doOnQueryComplete can tell the two query
	 * kinds apart.
	 */
	protected static final int QUERY_TOKEN_LIST = 0;
	protected static final int QUERY_TOKEN_LIMIT_LIST = 1;

	// column indexes in PEOPLE_PHONES_MAILS_GROUP_PROJECTION
	public static final int QUERY_DISPALY_NAME_INDEX = 0;
	public static final int QUERY_PHOTO_ID_INDEX = 1;
	public static final int QUERY_RAW_CONTACT_ID_INDEX = 2;
	public static final int QUERY_ACCOUNT_TYP_INDEX = 3;
	public static final int QUERY_DATA_ID_INDEX = 4;
	public static final int QUERY_DATA_MIMETYPE_INDEX = 5;
	public static final int QUERY_DATA_INDEX = 6;
	public static final int QUERY_TYPE_INDEX = 7;
	public static final int QUERY_LABEL_INDEX = 8;
	public static final int QUERY_EXT_PHOTO_URL_INDEX = 9;
	public static final int QUERY_CONTACT_ID = 10;
	public static final int QUERY_SUM_COUNT_INDEX = 11;
	public static final int QUERY_GROUP_PHOTO_INDEX = 12;

	/**
	 * The QUERY_*_INDEX constants, including those for columns 13 to 16, follow this projection's
	 * order. In PEOPLE_PHONES_MAILS_PROJECTION, columns from 11 onward differ: the sort keys sit
	 * at 11 and 12 and the data set at 13.
	 */
	public static final String[] PEOPLE_PHONES_MAILS_GROUP_PROJECTION = new String[] {
			Data.DISPLAY_NAME, // 0
			Data.PHOTO_ID, // 1
			Data.RAW_CONTACT_ID, // 2
			RawContacts.ACCOUNT_TYPE, // 3
			Data._ID, // 4
			Data.MIMETYPE, // 5
			Data.DATA1, // 6
			Data.DATA2, // 7
			Data.DATA3, // 8
			"ext_photo_url", // 9
			Data.CONTACT_ID, // 10
			"summ_count", // 11
			"photo", // 12
			Phone.SORT_KEY_PRIMARY, // 13
			Phone.SORT_KEY_ALTERNATIVE, // 14
			ContactsContract.Groups.GROUP_IS_READ_ONLY, // 15
			RawContacts.DATA_SET // 16
			};
	
	

	/**
	 * MIME type an intent carries to ask for the combined phone and email list; onActivityCreated
	 * compares it against the intent type.
	 */
	protected final String PhoneAndMail_Type = "vnd.android.cursor.dir/phone_v2-and-email_v2";
	
	protected static final String[] PEOPLE_PHONES_MAILS_PROJECTION = new String[]{
		Contacts.DISPLAY_NAME,//0
		Contacts.PHOTO_ID,//1
		Data.RAW_CONTACT_ID,//2
		RawContacts.ACCOUNT_TYPE,//3
		Data._ID,//4
		Data.MIMETYPE,//5
		Data.DATA1,//6
		Data.DATA2,//7
		Data.DATA3, //8
		"ext_photo_url", // 9
		Data.CONTACT_ID, //10
		Phone.SORT_KEY_PRIMARY,//11
		Phone.SORT_KEY_ALTERNATIVE,//12
		RawContacts.DATA_SET //13
		};
	
	/**
	 * Handler message codes are fixed offsets from this base, so they stay distinct from one
	 * another.
	 */
	protected static final int HANDLER_EVENT_BASE = 20480;
	protected static final int HANDLER_EVENT_NETWORK_QUERY_500ERROR = HANDLER_EVENT_BASE + 1;
	public static final int HANDLER_EVENT_SHOW_PROGRESS_BAR  = HANDLER_EVENT_BASE + 5;
	public static final int HANDLER_EVENT_DISMISS_PROGRESS_BAR  = HANDLER_EVENT_BASE + 6;
	protected static final int HANDLER_EVENT_NETWORK_QUERY_NO_RESULT = HANDLER_EVENT_BASE + 9;
	protected static final int HANDLER_EVENT_NETWORK_PROBLEM = HANDLER_EVENT_BASE + 10;
	protected static final int HANDLER_EXTRA_ADAPTER_REFRESH = HANDLER_EVENT_BASE + 11;
	protected static final int HANDLER_EVENT_DO_QUERY_FILTER_COMPELE = HANDLER_EVENT_BASE + 12;
	
	public static final int QUERY_DATA_SET_INDEX = 16;
	public static final int QUERY_READ_ONLY_INDEX = 15;
	public static final int QUERY_SORT_KEY_INDEX = 13;
    public static final int QUERY_SORT_KEY_ALT_INDEX = 14;
	/**
	 * List kind codes. LIST_MAIL_DATA is the default whenever the intent type does not pick
	 * another kind.
	 */
	public static final int LIST_DATA_BASE = 0x0f000000;
	public static final int LIST_MAIL_DATA = LIST_DATA_BASE + 1;
	public static final int LIST_PHONE_DATA = LIST_DATA_BASE + 2;
	public static final int LIST_PHONE_MAIL_DATA = LIST_DATA_BASE + 3;
	

	/**
	 * Item view types: address is 0, group is 1 and company footer is 4. These are public and not
	 * final, so other code may reassign them.
	 */
	public static int LIST_ITEM_TYPE_BASE = 0;
	public static int LIST_ITEM_TYPE_ADDRESS = LIST_ITEM_TYPE_BASE;
	public static int LIST_ITEM_TYPE_GROUP = (LIST_ITEM_TYPE_BASE + 1);
	public static int LIST_ITEM_TYPE_COMPANY_FOOTER = (LIST_ITEM_TYPE_BASE + 4);

	// keys in Bundle
	public static final String KEY_ONLY_GROUP = "group_list";
	public static final String KEY_ONLY_CONTACTS_LIST = "contact_list";
	public static final String KEY_INCLUDE_MAIL_LIST = "mail_list";
	public static final String KEY_INCLUDE_PHONE_LIST = "phone_list";
	public static final String KEY_FAVORITE_GROUP = "favorite_group";
	public static final String KEY_DATA = "data";
	public static final String KEY_FREQUENCY_GROUP = "frequency_group";
	public static final String KEY_GROUP_TITLE = "group_title";
	public static final String KEY_DISPLAYNAME = "display_name";

	public static final String ACTION_FREQUENCY_GROUP_MESSAGE = "com.htc.contacts.action.FREQUENCY_MESSAGE_PICKER";
	public static final String EAS_ACCOUNT_TYPE = "eas_accounttype";

	/**
	 * Request codes are offsets from 1 << 12 (4096), giving 4097 for the selected list, 4098 for a
	 * new contact and 4099 for the frequency group.
	 */
	public final static int ACTIVITY_REQUEST_BASE = 1 << 12;
	
	public final static int ACTIVITY_REQUEST_SELECTED_LIST = ACTIVITY_REQUEST_BASE + 1;
	public static final int ACTIVITY_REQUEST_NEW_CONTACT = ACTIVITY_REQUEST_BASE + 2;
	public static final int ACTIVITY_REQUEST_FREQUENCY_GROUP_ADDRESS = ACTIVITY_REQUEST_BASE + 3;
	
	//menu id for option menu used by sub class
	protected static final int OPTION_MENU_SELECT_ALL = 2;
	protected static final int OPTION_MENU_UN_SELECT_ALL = 3;
	protected static final int MENU_ITEM_SHOW_PICKED_CONTACTS = 4;
	protected static final int MENU_ITEM_NEW_CONTACT = 5;
	protected static final int MENU_ITME_SHOW_HIDE_EMAIL = 6;
	
	/**
	 * Created and attached to the search box by setActionBar.
	 */
	protected TextWatcher mLocalSearchWatch = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the view is not attached here; the fragment manager adds
		// it to the container.
		return inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		// The parent is bound only when it implements PickerCaroselParent; otherwise mParent stays
		// null and every parent call below is skipped.
		if(getParentFragment() != null && PickerCaroselParent.class.isInstance(getParentFragment()))
		{
			mParent = (PickerCaroselParent) getParentFragment();
		}

		Intent intent = getIntent();
		// Missing extra leaves the protocol at -1.
		mProtocol = intent.getIntExtra("Protocol", -1);
		mIsDestroy = false;
		
		
		// inti the list kind
		String lstType = intent.getType();
		// Example: type phone_v2-and-email_v2 sets showEmail true and kind LIST_PHONE_MAIL_DATA
		// (0x0f000003). An email type leaves showEmail unchanged. An unrecognised non-null type
		// keeps the field default LIST_MAIL_DATA.
		if(lstType!= null){
			if (PhoneAndMail_Type.equals(lstType)) {
				showEmail = true;
				mlist_data_kind = LIST_PHONE_MAIL_DATA;
			} else if (Phone.CONTENT_TYPE.equals(lstType)) {
				showEmail = false;
				mlist_data_kind = LIST_PHONE_DATA;
			} else if (CommonDataKinds.Email.CONTENT_TYPE.equals(lstType)) {

				mlist_data_kind = LIST_MAIL_DATA;
			}
		}else{

			mlist_data_kind = LIST_MAIL_DATA;
		}
		
		if (savedInstanceState != null) {
			// getInt returns 0 when the key is absent, so a zero value keeps the kind derived from
			// the intent.
			int listDataKind = savedInstanceState.getInt("list_data_kind");
			mlist_data_kind = (listDataKind!=0) ? listDataKind:mlist_data_kind;			
			int protocel = savedInstanceState.getInt("mprotocol", mProtocol);			
			mProtocol = (protocel!=0)?protocel: mProtocol;

		}
		int resId = getEmptyStringResource();
    	
    	
        // A non-empty search query from the intent becomes the initial filter. setActionBar reads
        // mIsinitialFilter, so this must run before it.
        mFilterInitial = intent.getStringExtra(SearchManager.QUERY);
        if (DEBUG) Log.v(TAG, "Query keyword   "+mFilterInitial);
        if (!TextUtils.isEmpty(mFilterInitial))
        	mIsinitialFilter = true;
    
    	initActionBar();
        setEmptyText(resId);     
        setActionBar();
       
        
        // Created here because its constructor needs the attached activity's application content
        // resolver.
        mQueryHandler = new QueryHandler(this);
        
        HtcListView listView = getListView();
        

        mIMECloseOnScrollListener = new IMECloseOnScrollListener(this);
        listView.setOnScrollListener(mIMECloseOnScrollListener);
       
        OnFocusChangeListener linstener = new OnFocusChangeListener(){					
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Hides the soft keyboard for the search box's window once it loses focus.
			if (hasFocus == false){
				
				if (mInputEditor!= null && mInputEditor!= null){
					mInputManager.hideSoftInputFromWindow(mInputEditor.getWindowToken(), 0);
				}
			}
		}};  
        
		if (mInputEditor != null)
			mInputEditor.setOnFocusChangeListener(linstener);		
        
		

		if (mInputEditor != null) {
			mInputEditor.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_FILTER);
			mInputEditor.requestFocus();
		}

		// Turns off the list view's own state saving, so its filter text is not restored on
		// recreation.
		listView.setSaveEnabled(false);	
        // The adapter must exist before text filtering is enabled and before loading starts.
        iniAdapter();
        listView.setTextFilterEnabled(true);
        setListLoading();
        
        // Registers this tab with the parent and refreshes the parent's OK button to match the
        // current selection.
        if (mParent != null) {
			mParent.registerFragmentTag(getCurrentFragmentTag());
			mParent.enableOrNotSaveOKButton();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
        

	}

	@Override
	public void onTabChangedResume() {
		super.onTabChangedResume();

		// The first resume skips the rebuild because onActivityCreated already set up the action
		// bar.
		if (!mIsFirstResuming) {
			reSetActionBar();
		}
		// mIsPeopleDirty starts true, so the first resume always loads. Later resumes with filter
		// text reapply that text to the list view instead of querying; dirty is cleared only if a
		// list view exists.
		if (mIsPeopleDirty) {
			String filterText = getFilterText();
			if (TextUtils.isEmpty(filterText)) {
				startQuery();
				mIsPeopleDirty = false;
			} else {
				if (!mIsFirstResuming) {
					HtcListView listView = getListView();
					if (listView != null) {
						listView.setFilterText(filterText);
						mIsPeopleDirty = false;
					}
				} else {
					startQuery();
					mIsPeopleDirty = false;
				}

			}
		}
		mIsFirstResuming = false;
	}


    
	protected void showAlertDialog() {
		if (mParent != null) {
			String temp = getString(R.string.message_alert_max_contacts);
			// A non-empty custom message from the parent wins; otherwise the resource string is
			// formatted with the parent's maximum count.
			String showMaxNumberString = mParent.getCustomerShowMaxSelectedNumber();
			
			if(TextUtils.isEmpty(showMaxNumberString))
			{
				showMaxNumberString = String.format(temp,mParent.getPickerMaxSelectedNumber());
			}
		
			
			HtcAlertDialog mConfirmDialog = new HtcAlertDialog.Builder(getActivity())
					.setTitle(R.string.title_alert_max_contacts)
					.setMessage(showMaxNumberString)
					.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
							// The listener does nothing itself; the button only closes the dialog.
							@Override
									public void onClick(DialogInterface dialog, int which) { }
								}).create();
			mConfirmDialog.show();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mInputEditor != null) {
			// Drops the focus listener, whose anonymous class refers back to this fragment.
			mInputEditor.setOnFocusChangeListener(null);
		}
	}

	/**
	 * Subclass loads the full list; called on tab resume while the data is dirty.
	 */
	protected abstract void startQuery();

	/**
	 * query of search text @param filterText
	 */
	public abstract Cursor doFilter(String filterText);
	
	protected abstract void changeCursorProcess(Cursor cursor);

	protected abstract void ensureSubTitle(CharSequence title);

	public abstract int getEmptyStringResource();
    protected int getHintResource(){
		return R.string.menu_searchContact;
	}
	protected abstract void iniAdapter();
	protected abstract String getFilterText();

	protected abstract void prepareSelectionAllMenu(Menu menu);
	protected abstract void onShowEmailOptionItemClick(MenuItem item);
	/**
	 * Called for every scroll state, after the keyboard has been hidden for touch scrolls and
	 * flings.
	 */
	protected abstract void doOnScrollStateChanged(AbsListView view, int scrollState);
	protected abstract int getAllCount();
	/**
	 * A true return is what makes the select and deselect menu items refresh the parent's count
	 * and OK button.
	 */
	protected abstract boolean setAllItemChecked(boolean allItemChecked);
	protected abstract Uri getQueryUri();
	/**
	 * Receives the trimmed filter text after the list view's filter has been set.
	 */
	protected abstract void doAfterTextChanged(String s);	
	protected abstract int getAllCheckCount();
	/**
	 * Receives the cursor only while the fragment is added; otherwise QueryHandler closes it.
	 */
	protected abstract void doOnQueryComplete(int token, Object cookie,
			Cursor cursor);
	protected abstract String getCurrentFragmentTag();

	public abstract int getShiftForSectionPosition();

	public abstract void processContentChanged();
	
	
	/**
	 * The search box comes from the action bar's search view. If the action bar has none,
	 * mInputEditor keeps its previous value.
	 */
	protected void setActionBar() {
		if (mActionBar != null) {
			
			mInputEditor = mActionBar.getActionBarSearch().getAutoCompleteTextView();
			
		}
		
		if (mInputEditor != null) {
			if(mIsinitialFilter){
				// Set before the watcher is attached, so this initial text does not pass through
				// FilterTextWatcher.
				mInputEditor.setText(mFilterInitial);
			}
				
			mInputEditor.setHint(getString(getHintResource()));
			mLocalSearchWatch = new FilterTextWatcher(this);
			mInputEditor.addTextChangedListener(mLocalSearchWatch);
			
		}
		
		
	}

	
	
	/**
	 * Null-safe and skips cursors that are already closed.
	 */
	protected void closeCursor(Cursor c) {
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}	

	/**
	 * Gives the static scroll listener access to the fragment's input method manager.
	 */
	private InputMethodManager getInputMethodManaer() {
		return mInputManager;
	}

	
	protected PickerCaroselParent mParent = null;
	private static final String TAG = "AbsPickerBase";
	protected QueryHandler mQueryHandler;
	public CharSequence mCurrentFilterKey;
	protected boolean mContentReady = false;
	/**
	 * True until the first successful load or filter; onTabChangedResume checks it.
	 */
	protected boolean mIsPeopleDirty = true;
	protected boolean mIsinitialFilter;
	protected volatile boolean mIsDestroy;
	/**
	 * Cleared at the end of the first onTabChangedResume.
	 */
	private boolean mIsFirstResuming = true;
	protected int mProtocol = -1;
	private IMECloseOnScrollListener mIMECloseOnScrollListener = null;	
	public static String SET_INTENT_KEY_PHONE_PICKID = "phone_pickmId";
    public static String SET_INTENT_KEY_MAIL_PICKID = "mail_pickmId";
    public static String SET_INTENT_KEY_MAIL_PICKADDRESS = "cd_pickmailaddress";
    public static String SET_INTENT_KEY_PICKNAME = "cd_pickname";
    public boolean mFilterMode =false;
	public int mlist_data_kind =LIST_MAIL_DATA;
	protected String mFilterInitial;
	protected GenericActionBar mActionBar;
    protected EditText mInputEditor;
    public boolean showEmail = false;
    private int mCurrentOrientation = Configuration.ORIENTATION_UNDEFINED;
    
    
    /**
     * Callbacks the parent fragment provides for selection counts, limits, progress and the OK
     * button. Every use checks mParent for null.
     */
    public interface PickerCaroselParent {
		public void enableOrNotSaveOKButton() ;
		public void setTitleCount(int titleCount);
		public int getCountWithOtherFragment(int tabMode, String fragmentTag);
		public int getTitleCount();
		public boolean isEnableFrequencyPickerButton() ;
		public void showPickedContacts(int tabMode);
		public void dismissQueryProgress() ;
		public void startUpdateTitleCount();
		public void showQueryProgress() ;
		public String getCustomerShowMaxSelectedNumber();
		public int getPickerMaxSelectedNumber();
		public void collectDataThread();
		public void registerFragmentTag(String currentFragmentTag);
		
	}
    // tag type
  	public static class DataType {
  		public static int DATA_TYPE_PHONE = 0;
  		public static int DATA_TYPE_MAIL = 1;
  		public static int DATA_TYPE_GROUP = 2;

  	}
    /**
     * Runs queries on the application's content resolver. It holds the picker only weakly, so a
     * pending query does not keep the fragment reachable.
     */
    protected static final class QueryHandler extends AsyncQueryHandler {
		WeakReference<AbsPickerBase> pickerRef;

		public QueryHandler(AbsPickerBase picker) {
			super(picker.getActivity().getApplication()
					.getContentResolver());
			pickerRef = new WeakReference<AbsPickerBase>(picker);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (pickerRef != null) {
				AbsPickerBase picker = pickerRef.get();
				// If the picker is gone or detached, the cursor is closed here so no result is
				// leaked. Otherwise the subclass takes ownership of it.
				if (picker != null && picker.isAdded()) {
					picker.doOnQueryComplete(token, cookie, cursor);				
				}else{
					if (cursor != null)
						cursor.close();
				}
			}
		}
	}

    protected static class QueryCookie {
		int tabMode;
		int queryMode;
	}


	/*
	 * for option menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		menu.add(0, OPTION_MENU_SELECT_ALL, 0, R.string.va_select_all);
		menu.add(0, OPTION_MENU_UN_SELECT_ALL, 0, R.string.va_deselect_all);
		menu.add(0, MENU_ITEM_NEW_CONTACT, 0, R.string.va_add_contact);
		menu.add(0, MENU_ITEM_SHOW_PICKED_CONTACTS, 0,getText(R.string.htc_view_selected_contacts));		
		// The show or hide email item appears only for phone lists; its label reflects the current
		// showEmail value.
		if(mlist_data_kind != AbsPickerBase.LIST_MAIL_DATA){
			if(showEmail){
				menu.add(0, MENU_ITME_SHOW_HIDE_EMAIL, 0, R.string.menu_phone_mail_picker_hide_email);
			}else{ 
				menu.add(0, MENU_ITME_SHOW_HIDE_EMAIL, 0, R.string.menu_phone_mail_picker_show_email);

			}
		}
	}
	
	
	/*
	 * prepare select or non-select all menu
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		prepareSelectionAllMenu(menu);
		
		MenuItem item = menu.findItem(MENU_ITEM_SHOW_PICKED_CONTACTS);
		if(item != null && mParent != null)
			item.setEnabled(mParent.getTitleCount() > 0);
		
    }
	
	
	/**
	 * Final, and returns true for every item id, unknown ones included.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case OPTION_MENU_SELECT_ALL: {
				// The parent refreshes the count and OK button only when the subclass reports that
				// the check state was applied.
				boolean done = setAllItemChecked(true);
				if(done && mParent != null)
				{
					mParent.startUpdateTitleCount();
					mParent.enableOrNotSaveOKButton();

				}
				break;
			}
			case OPTION_MENU_UN_SELECT_ALL: {
				boolean done = setAllItemChecked(false);
				if(done && mParent != null)
				{
					mParent.startUpdateTitleCount();
					mParent.enableOrNotSaveOKButton();
				}
				break;
			}
			case MENU_ITEM_SHOW_PICKED_CONTACTS: {
				
					if(mParent != null)
						mParent.showPickedContacts(mlist_data_kind);
				
				break;
			}

			case MENU_ITEM_NEW_CONTACT: {

				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(Contacts.CONTENT_TYPE);
				intent.setData(Contacts.CONTENT_URI);
				// The request code comes back through onActivityResult.
				startActivityForResult(intent,ACTIVITY_REQUEST_NEW_CONTACT);
				break;
			}
			
			case MENU_ITME_SHOW_HIDE_EMAIL:
			{
				onShowEmailOptionItemClick(item);
				break;
			}

		}
		return true;
	}
   
	
    private void initActionBar() {
    	mActionBar = new GenericActionBar(getActivity(), getActivity().getActionBar(), 3);

		mActionBar.getCustomContainer().setBackUpOnClickListener(new OnClickListener() {
            @Override
			public void onClick(View view) {
            	// The action bar's back button behaves like the system back key.
            	AbsPickerBase.this.getActivity().onBackPressed();
            
            }
        });
	}
    protected void reSetActionBar() {
    	
        // The action bar is rebuilt and the search box re-bound only if one was built before.
        if (mActionBar != null) {
        	
			initActionBar();
			setActionBar();
        }
        // Restores the last filter key into the new search box; the watcher added by setActionBar
        // sees this text.
        if (!TextUtils.isEmpty(mCurrentFilterKey) && mInputEditor !=null) {
        	
        	mInputEditor.setText(mCurrentFilterKey);
        }
	}
  
	
	@Override
	public void onPause() {
		super.onPause();
	}
	

	@Override
	public void onTabChangedPause() {
		// Closes the keyboard before the tab is paused.
		if (mIMEUtils != null && mInputEditor != null)
			mIMEUtils.closeIME(mInputEditor);

		super.onTabChangedPause();
	}

	@Override
	public int selectedCount() {	

		// Satisfies CollectableFragment using the subclass's checked count.
		return getAllCheckCount();
	}
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Activity activity = getActivity();
		// The menu is closed only when the orientation actually changes from the last one
		// recorded, which starts as undefined.
		if (mCurrentOrientation != newConfig.orientation&&activity!=null) {
			mCurrentOrientation = newConfig.orientation;

			// close op menu once orientation changed
			activity.closeOptionsMenu();

		}
	}

	// true only while the fragment is visible, attached and not being torn down
	protected boolean canRequestFocus() {
		return mIsForegroundActivity && !isHidden() && isAdded() && !mIsDestroy
				&& !isRemoving() && !isDetached();
	}


	protected static class IMECloseOnScrollListener implements OnScrollListener {
		
		/**
		 * Weak reference, so the list view's listener does not keep the fragment reachable.
		 */
		WeakReference<AbsPickerBase> mFragmentRef;
		
		public IMECloseOnScrollListener(AbsPickerBase fragment) {

			mFragmentRef = new WeakReference<AbsPickerBase>(
					fragment);
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			AbsPickerBase fragment = mFragmentRef.get();

			if (fragment != null && fragment.isAdded() && !fragment.mIsDestroy) {
				// Only touch scrolling and flinging hide the keyboard; an idle state goes straight
				// to the subclass.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
						|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				
					View tokenView = null;
					if (fragment.mActionBar != null && fragment.mActionBar.getActionBarSearch() != null) {
						tokenView = fragment.mActionBar.getActionBarSearch().getAutoCompleteTextView();
					}
					// With no search view, the method returns without calling
					// doOnScrollStateChanged.
					if(tokenView == null)
						return;
					IBinder token = tokenView.getWindowToken();

					if (token != null) {
						InputMethodManager imm = fragment
								.getInputMethodManaer();
						imm.hideSoftInputFromWindow(token, 0);

					}

				}
				
				
				fragment.doOnScrollStateChanged(view, scrollState);
	
			}			
		}

					
	}



	public static class FilterTextWatcher implements TextWatcher {
		
		WeakReference<AbsPickerBase> mTarget;
		/**
		 * Buffer lengths recorded before and after each edit; afterTextChanged compares them to
		 * detect the box becoming empty or non-empty.
		 */
		int beforeLen = 0;
		int currentLen = 0;

		public FilterTextWatcher(AbsPickerBase picker) {
			mTarget = new WeakReference<AbsPickerBase>(picker);
		}

		@Override
		public void afterTextChanged(Editable s) {
			AbsPickerBase picker = mTarget.get();
			if (picker != null && picker.isAdded()) {
				HtcListView listView = picker.getListView();
				// Edits are ignored entirely unless the list has an adapter that is Filterable
				// with a non-null filter.
				if (listView != null && listView.getAdapter() != null && checkFilterable(listView)) {

					String filterString = s.toString().trim();
					listView.setFilterText(filterString);
	
					// Example: typing "a" into an empty box gives lengths 0 then 1, so the clear
					// icon appears. Deleting it gives 1 then 0, so the icon hides. The lengths use
					// the untrimmed buffer, so a single space shows the icon even though the
					// filter is "".
					if (beforeLen == 0 && currentLen > 0) {
						if (picker.mActionBar.getActionBarSearch() != null)
							picker.mActionBar.getActionBarSearch().setClearIconVisibility(View.VISIBLE);
						picker.ensureSubTitle(s);
	
					} else if (beforeLen > 0 && currentLen == 0) {
						if (picker.mActionBar.getActionBarSearch() != null)
							picker.mActionBar.getActionBarSearch().setClearIconVisibility(View.GONE);
						picker.ensureSubTitle(s);
					}
				
					// An empty trimmed filter, whitespace-only text included, asks mIMEUtils to
					// show the keyboard for the search box.
					if (picker.mInputEditor != null && TextUtils.isEmpty(filterString)) {
						picker.mIMEUtils.launchIME(picker.mInputEditor, true);
					}
	
					picker.doAfterTextChanged(filterString);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence buffer, int start, int olen,
				int nlen) {

			beforeLen = buffer.length();
		}

		@Override
		public void onTextChanged(CharSequence buffer, int start, int olen,
				int nlen) {

			currentLen = buffer.length();
		}

		
		/**
		 * True only for an adapter that implements Filterable and returns a filter.
		 */
		private boolean checkFilterable(HtcListView listView) {
			boolean filterable = false;
			if (listView != null) {
				ListAdapter adapter = listView.getAdapter();

				if (adapter != null && adapter instanceof Filterable
						&& ((Filterable) adapter).getFilter() != null)
					filterable = true;
			}
			return filterable;
		}


	}

	@Override
	protected ActionBarExt getActionBarExt() {
		// The GenericActionBar built in initActionBar serves as the base class's ActionBarExt.
		return mActionBar;
	}

	
	
	
	
}
