package com.htc.contacts.fragment;

import android.accounts.Account;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.InputType;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DefaultActionUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.CompanyDirectorySearchAdapter;
import com.htc.contacts.widget.FilterableGroupListAdapter;
import com.htc.contacts.widget.YellowPageSearchAdapter;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Contact list screen whose picking, searching and deleting behaviour is chosen by the mode
 * derived from the launching intent.
 */
public class ContactListSearchFragment extends ContactsListFragment {

    private static final String TAG = "ContactListSearchFragment";
    private static final int FINISH_DELAY = 100;
    private static final int REQUEST_CREATE_SHORTCUT = 8388609;
    private static final int REQUEST_PICK_DEFAULT_DATA = 8388610;
    private static final String ACTION_SILDER_STATE = "com.htc.launcher.ThemeChooser.action.silder_change";
    private static final String EXTRA_SILDER_STATE = "silder_state";
    protected boolean mIsRawContactList;

    /**
     * -1 means no limit on how many contacts may be selected.
     */
    protected int mMaxSelectedCount = -1;

    public static final String EXTRA_SMS_FOR_VCARD = "VCARDForSMS";
    public static final String EXTRA_DELETE_CONTACT = "DELETE_CONTACT";

    protected static final int DIALOG_SELECT_COUNT_LIMIT = 15790081;

    protected static final int HTC_QUERY_TOKEN = 1010;
    protected static final int HTC_QUERY_TOKEN_FULL = 1020;
    protected static final int HTC_QUERY_TOKEN_WORKER_CONTACT = 1030;

    protected static final int MODE_ADD_TO_GROUP_WITH_GROUPS = -1991245714;
    protected static final int MODE_DELETE = -1989148597;
    protected static final int MODE_DELETE_BLACKLIST = -1989148552;
    protected static final int MODE_DELETE_PRIVATE = -1989148544;
    protected static final int MODE_DELETE_VIP = -1989148550;
    protected static final int MODE_GROUP_MEMBER_PICKER = -1991245744;
    protected static final int MODE_GROUP_MEMBER_REMOVE_PICKER = -1999634331;
    protected static final int MODE_GROUP_MEMBER_SINGLE_PICKER = -1987051437;
    protected static final int MODE_JUST_PICK_FAVORITE = -1991245731;
    protected static final int MODE_MASK_DELETE = 2097152;
    protected static final int MODE_MASK_HTC_SELF_SUPPORT = 1048576;
    protected static final int MODE_MASK_MULTPLE_LIST = 4194304;
    protected static final int MODE_MASK_SHOW_BUTTONS = 8388608;
    protected static final int MODE_MULTIPLE_PICKER = -1991245729;
    protected static final int MODE_MULTIPLE_PICKER_RAWCONTACTS = -1982857112;
    protected static final int MODE_PICKER_ACCOUNT = -1987051422;
    protected static final int MODE_PICKER_CONTACTS_EXCLUDE_ACCOUNT = -1991245717;
    protected static final int MODE_PICKER_CONTACTS_LINK_TO = -1991245718;
    protected static final int MODE_PICKER_CONTACTS_WITH_ACCOUNT_TYPES = -1995440020;
    protected static final int MODE_PICKER_FAVORITE = -1987051430;
    protected static final int MODE_PICKER_HTCSN_CONTACTS = -1995440023;
    protected static final int MODE_PICKER_JOINT_RAWCONTACTS = -1450180523;
    protected static final int MODE_PICK_BLACKLIST = -917503877;
    protected static final int MODE_PICK_EMAIL = -1056964505;
    protected static final int MODE_PICK_PRIVATE = -917503821;
    protected static final int MODE_PICK_VIP = -917503873;
    /**
     * Low byte of a mode value; the MODE_MASK_ constants are single bits above it (2^20 to 2^23).
     */
    protected static final int MODE_UN_MASK = 255;

    protected static final int OPTION_MENU_ADD_CONTACT = 3;
    protected static final int OPTION_MENU_SELECT_ALL = 1;
    protected static final int OPTION_MENU_UN_SELECT_ALL = 2;
    protected static final int QUERY_BASE_FAST_LIMIT = 2000;

    protected static final HashMap<String, Integer> mDefaultGroupMap = ContactsUtils.getDefaultGroupIconResourceMap();

    /**
     * With SIM extra dial numbers enabled, the projection gains an eighth column for the account
     * name; column indexes 0 to 6 are the same in both forms.
     */
    public static final String[] CONTACTS_SUMMARY_PICKER_PROJECTION = Constants.isSIMExtraDialNumberEnabled
            ? new String[]{"_id", "display_name", "photo_id", "lookup", "ext_account_Type", "sort_key", "sort_key_alt",
            "ext_account_name"}
            : new String[]{"_id", "display_name", "photo_id", "lookup", "ext_account_Type", "sort_key", "sort_key_alt"};

    protected BackgroundColorSpan BACKGROUND_SPAN;

    private int BACKGROUND_SPAN_COLOR;

    protected ForegroundColorSpan FOREGROUND_SPAN;

    private int FOREGROUND_SPAN_COLOR;

    HtcAlertDialog mDataPickDialog;

    protected boolean mFilterMode;

    protected String mFilterString;

    protected boolean mIsOnlyVisibleContact;

    protected LongSparseArray<Boolean> mCacheBooleanArray = new LongSparseArray<Boolean>();

    protected LongSparseArray<Boolean> mIsSimMap = new LongSparseArray<Boolean>();

    protected LongSparseArray<Boolean> mIsSimSDNMap = new LongSparseArray<Boolean>();

    protected LongSparseArray<Boolean> mIsSimFDNMap = new LongSparseArray<Boolean>();

    protected HashMap<Long, String> mNegativeIdToTitle = new HashMap<Long, String>();

    private int mCurrentOrientation = 0;

    // Finishes a pending selection cache refresh once the filtered cursor has been swapped in
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case HANDLE_FILTER_COMPLETE_DELAYED_ACTION_AFTER_CHANGE_CURSOR:
                    handleSelectionCacheUpdate();
                    mIsFreshing = false;
                    break;
                default:
                    break;
            }
        }
    };

    public ContactListSearchFragment() {
        // The footer extra key is assigned in the constructor because the field is final and has
        // no initialiser.
        EXTRA_PICKER_FOR_DONE_CANCEL_FOOTER = "EXTRA_PICKER_FOR_DONE_CANCEL_FOOTER";
    }

    @Override
    protected boolean checkMode() {

        final Intent intent = getIntent();
        final String action = intent.getAction();
        boolean result = false;

        mDefaultCheckAll = intent.getBooleanExtra("DefaultCheckAll", false);

        // set title if it exists
        final String title = intent.getStringExtra("com.android.contacts.extra.TITLE_EXTRA");
        if (title != null) {
            getActivity().setTitle(title);
        }

        final Uri dataUri = intent.getData();
        // Only display phone data
        if (dataUri != null && dataUri.isHierarchical()) {
            final String onlyphone = dataUri.getQueryParameter("onlyPhone");
            if (onlyphone != null && onlyphone.equalsIgnoreCase(Boolean.TRUE.toString())) {
                mDisplayOnlyPhones = true;
            }
        }
        if (dataUri != null && dataUri.isHierarchical()) {
            final String excludeSIM = dataUri.getQueryParameter("excludeSIM");
            if (excludeSIM != null && excludeSIM.equalsIgnoreCase(Boolean.TRUE.toString())) {
                mIsExcludeSIM = true;
            }
        }

        if (dataUri != null && dataUri.isHierarchical()) {
            final String onlyWritable = dataUri.getQueryParameter("excludeReadOnly");
            if (onlyWritable != null && onlyWritable.equalsIgnoreCase(Boolean.TRUE.toString())) {
                isOnlyWritable = true;
            }
        }

        // Inserting data that SIM storage cannot hold forces SIM contacts out of the list,
        // whatever the URI asked.
        if (isHasInsertDataExtraOverSIM(intent)) {
            mIsExcludeSIM = true;
        }

        // The URI parameter wins; the extra is consulted only when the URI did not already ask for
        // phone-only.
        if (!mDisplayOnlyPhones) {
            mDisplayOnlyPhones = intent.getBooleanExtra("onlyPhone", false);
        }

        mIsDeleteContacts = intent.getBooleanExtra(ContactListSearchFragment.EXTRA_DELETE_CONTACT, false);
        // The intent extra only counts when the device feature is on, so a caller cannot turn on
        // SDN lookup where it is unsupported.
        mIsObtainIsSDN = FeatureUtil.isSIMSDNEnabled() && intent.getBooleanExtra("REQUEST_OBTAIN_SIM_IS_SDN", false);
        mIsObtainIsFDN = FeatureUtil.isSIMFDNEnabled() && intent.getBooleanExtra("REQUEST_OBTAIN_SIM_IS_FDN", false);
        // Deleting contacts also needs the SIM info, so the delete extra turns it on even when
        // neither SDN nor FDN was requested.
        mIsObtainSIMInfo = mIsObtainIsSDN || mIsObtainIsFDN || mIsDeleteContacts;
        // The mask is tested with "> 0", so a mode whose high bit survives the AND yields a
        // negative result and does not count; only bits below the sign bit switch SIM info on.
        mIsObtainSIMInfo = mIsObtainSIMInfo || (0x8970004b & mMode) > 0;
        if (Intent.ACTION_PICK.equals(action)) {
            final String type = intent.resolveType(getActivity());
            // A vCard pick uses the same mode as shortcut and phone-data picking; the SMS vCard
            // flag is read only when photos cannot go by SMS.
            if (type != null && type.equals(Contacts.CONTENT_VCARD_TYPE)) {
                mIsPickVCARD = true;
                mMode = -1996488664;
                if (!FeatureUtil.supportSendVCardPhotoBySMS()) {
                    mVCARDForSMS = intent.getBooleanExtra(EXTRA_SMS_FOR_VCARD, false);
                }
            } else if (type != null && Email.CONTENT_TYPE.equals(type)) {
                mMode = MODE_PICK_EMAIL;
            } else {
                // Only the fallback branches take their result from the superclass; every mode set
                // here returns false.
                result = super.checkMode();
            }
        } else if ("com.htc.contacts.ACTION_DELETE_CONTACT".equals(action)) {
            mMode = MODE_DELETE;
        } else if ("com.htc.contacts.ACTION_GROUP_CANDIDATE".equals(action)) {
            final String name = intent.getStringExtra("group_name");
            // The favourites group is recognised by this exact fixed name; any other or missing
            // name falls through to the ordinary group pickers.
            if (name != null && name.equals("Favorite_8656150684447252476_6727701920173350445")) {
                mMode = MODE_JUST_PICK_FAVORITE;
            } else {
                final boolean fromGroupWidget = intent.getBooleanExtra("from_group_widget", false);
                if (fromGroupWidget) {
                    mMode = MODE_GROUP_MEMBER_SINGLE_PICKER;
                } else {
                    mMode = MODE_GROUP_MEMBER_PICKER;
                }
            }
        } else if ("com.htc.contacts.ACTION_PICK_JOINT_MEMBERS".equals(action)) {
            mMode = MODE_PICKER_JOINT_RAWCONTACTS;
            mIsRawContactList = true;
        } else if ("com.htc.contacts.ACTION_PICK_FAVORITE_CANDIDATE".equals(action)) {
            mMode = MODE_PICKER_FAVORITE;
        } else if ("com.htc.contacts.ACTION_PICK_MULTIPLE".equals(action)) {
            mMode = MODE_MULTIPLE_PICKER;
        } else if ("com.htc.contacts.ACTION_PICK_BY_ACCOUNT".equals(action)) {
            mMode = MODE_PICKER_ACCOUNT;
            mIsRawContactList = true;
        } else if ("com.htc.contacts.ACTION_SELECT_BY_ACCOUNT".equals(action)) {
            mMode = MODE_MULTIPLE_PICKER_RAWCONTACTS;
            mIsRawContactList = true;
        } else if (Intent.ACTION_SEARCH.equals(action)) {
            // A plain search is one that carries neither an email nor a phone extra.
            if (!intent.hasExtra("email") && !intent.hasExtra("phone")) {
                mIsSimpleSearchContact = true;
            }
            result = super.checkMode();
        } else if ("com.htc.contacts.ACTION_PEOPLE_SEARCH".equals(action)) {
            mIsSimpleSearchContact = true;
            mMode = 60;
            mInitialFilter = getIntent().getStringExtra(SearchManager.QUERY);
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            final String type = intent.resolveType(getActivity());
            if (type != null && Email.CONTENT_ITEM_TYPE.equals(type)) {
                mMode = MODE_PICK_EMAIL;
            } else {
                result = super.checkMode();
            }
        } else if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            // getComponent() is dereferenced directly, so a shortcut intent with no explicit
            // component throws here. Both the short and fully qualified alias names are accepted.
            if (intent.getComponent().getClassName().equals("alias.DialShortcut") ||
                    intent.getComponent().getClassName().equals("com.htc.contacts.alias.DialShortcut")) {
                mMode = -1996488664;
                mShortcutAction = DefaultActionUtils.getDirectDialShortCutIntentAction();
            } else if (intent.getComponent().getClassName().equals("alias.MessageShortcut") ||
                    intent.getComponent().getClassName().equals("com.htc.contacts.alias.MessageShortcut")) {
                mMode = -1996488664;
                mShortcutAction = Intent.ACTION_SENDTO;
            } else {
                mMode = -1996488664;
                mShortcutAction = Intent.ACTION_VIEW;
            }
            // Every shortcut kind excludes SIM contacts, whichever action the shortcut fires.
            mIsExcludeSIM = true;
        } else if ("com.htc.contacts.PICK_CONTACT_PHONE_DATA".equals(action)) {
            mMode = -1996488664;
            mIsPickContactPhoneDataOnly = true;
            mIsExcludeSIM = true;
        } else if ("com.htc.contacts.ACTION_REMOVE_GROUP_MEMBER_CANDIDATE".equals(action)) {
            mMode = MODE_GROUP_MEMBER_REMOVE_PICKER;
        } else if ("com.htc.contacts.ACTION_PICK_SN_CONTACT".equals(action)) {
            mMode = MODE_PICKER_HTCSN_CONTACTS;
            mIsShowAnySoialNetworkContact = true;
        } else if ("com.htc.contacts.ACTION_PICK_CONTACT_LINK_TO".equals(action)) {
            mMode = MODE_PICKER_CONTACTS_LINK_TO;
        } else if ("com.htc.contacts.ACTION_PICK_CONTACT_EXCLUDE_ACCOUNT".equals(action)) {
            mMode = MODE_PICKER_CONTACTS_EXCLUDE_ACCOUNT;
        } else if ("com.htc.contacts.ACTION_PICK_CONTACT_WITH_ACCOUNT_TYPES".equals(action)) {
            mMode = MODE_PICKER_CONTACTS_WITH_ACCOUNT_TYPES;
            mIsShowAnySoialNetworkContact = true;
        } else if ("com.htc.contacts.ACTION_PICK_CONTACT_ADD_MEMBER_WITH_GROUPS".equals(action)) {
            mMode = MODE_ADD_TO_GROUP_WITH_GROUPS;
        } else if ("com.htc.contacts.PICK_BLACKLIST_CANDIDATE".equals(action)) {
            mMode = MODE_PICK_BLACKLIST;
        } else if ("com.htc.contacts.PICK_VIP_CANDIDATE".equals(action)) {
            mMode = MODE_PICK_VIP;
        } else if ("com.htc.contacts.PICK_PRIVATE_CANDIDATE".equals(action)) {
            mMode = MODE_PICK_PRIVATE;
            mDisplayOnlyPhones = true;
            mIsExcludeSIMsSDNFDN = true;
        } else if ("com.htc.contacts.DELETE_BLACKLIST".equals(action)) {
            mMode = MODE_DELETE_BLACKLIST;
        } else if ("com.htc.contacts.DELETE_VIP".equals(action)) {
            mMode = MODE_DELETE_VIP;
        } else if ("com.htc.contacts.DELETE_PRIVATE".equals(action)) {
            mMode = MODE_DELETE_PRIVATE;
        } else {
            result = super.checkMode();
        }

        // These two modes are set by the superclass path, so the phone-only flag is applied after
        // the action dispatch rather than inside it.
        if (mMode == -1056964558 || mMode == -520093645) {
            mDisplayOnlyPhones = true;
        }

        // "> 0" is safe here because MODE_MASK_DELETE is a single low bit, so the AND gives either
        // 0 or 2097152.
        if ((mMode & MODE_MASK_DELETE) > 0) {
            mIsDeleteContacts = true;
        }

        // Runs after every branch has settled mMode and the SIM flags, since both calls read the
        // final mode.
        ensureRequestMultiSelection();
        retreateSIMShowHide();
        return result;
    }

    protected int getNoContainStringResource() {
        return R.string.noContacts;
    }

    protected ArrayList<Long> mFinalQueryList = new ArrayList<Long>();

    protected ArrayList<Cursor> mCheckingList = new ArrayList<Cursor>();

    private boolean mDefaultCheckAll;

    private final String EXTRA_PICKER_FOR_DONE_CANCEL_FOOTER;

    @Override
    public void onActivityCreated(final Bundle icicle) {
        super.onActivityCreated(icicle);
        // Skips all setup once the fragment has already been told to finish.
        if (!mFinish) {
            mQueryHandler = new HTCQueryHandler(this);
            initSpanColor();
            mExtraKeyCode = getExtraKeyCode(0);

            final Intent data = getIntent();
            if (data != null) {
                // -1 means no selection limit when the extra is absent.
                mMaxSelectedCount = data.getIntExtra("max_selected_contacts_count", -1);
                mIsOnlyVisibleContact = data.getBooleanExtra("EXTRA_ONLY_VISIBLE_CONTACTS", false);
                mIsDoneCancelFooter = data.getBooleanExtra(EXTRA_PICKER_FOR_DONE_CANCEL_FOOTER, false);
            }
            handleButtonFrameView();

            mIsSupportContactContextMenu = shouldEnableContextMenu();
            mIsEnableCompanyDirectorySupport = shouldEnableCompanyDirectorySearch();
            if (mIsSupportContactContextMenu) {
                registerForContextMenu(getListView());
            }
            final HtcListView listView = getListView();
            // Text filtering on the list is turned off for modes carrying this bit and on for all
            // others.
            if ((mMode & 0x20000000) > 0) {
                if (listView != null) {
                    listView.setTextFilterEnabled(false);
                }
            } else {
                if (listView != null) {
                    listView.setTextFilterEnabled(true);
                }
            }
            setEmptyText(getNoContainStringResource());
            // Hides the soft keyboard whenever the search box loses focus.
            final View.OnFocusChangeListener linstener = new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(final View v, final boolean hasFocus) {
                    if (!hasFocus && mInputEditor != null) {
                        mInputManager.hideSoftInputFromWindow(
                                mInputEditor.getWindowToken(), 0);
                    }
                }

            };
            if (mInputEditor != null) {
                mInputEditor.requestFocus();
                mInputEditor.setOnFocusChangeListener(linstener);
            }
            if (mInputEditor != null) {
                mInputEditor
                        .setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_FILTER);
            }
            setInitialAdapter();
            setListLoading();
            if (mIsSimpleSearchContact) {
                // The keyboard is opened after FINISH_DELAY (100 ms) instead of at once, after the
                // adapter and loading state above have been set up.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mInputEditor != null) {
                            mIMEUtils.launchIME(mInputEditor, canRequestFocus());
                        }
                    }

                }, FINISH_DELAY);
            }

            // A key code passed in becomes the first filter text and is also typed into the search
            // box, so the list opens already filtered.
            if (mExtraKeyCode != 0) {
                mExtraKeyString = getKeyCodeToCharString(mExtraKeyCode);
                if (!TextUtils.isEmpty(mExtraKeyString)) {
                    mInitialFilter = mExtraKeyString;
                    if (mInputEditor != null) {
                        mInputEditor.getText().append(mInitialFilter);
                    }
                }
            }

            // Multiple choice is set when the mode has the multiple-list bit or when
            // multi-selection was requested separately.
            if ((mMode & MODE_MASK_MULTPLE_LIST) > 0 || mIsRequestMultipleSelection) {
                getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }

            // The saved list position is only read here and applied later, once content has
            // loaded.
            if (icicle != null) {
                mListState = icicle.getParcelable(LIST_STATE_KEY);
            }
        }
    }

    protected GenericActionBar titleBar = null;

    private Uri mSelectContactUri;

    private boolean mVCARDForSMS;

    private int mExtraKeyCode;

    private String mExtraKeyString;

    private boolean mRunKeyCodeFilter;

    private LinkedList<KeyEvent> mKeyEventCache = new LinkedList<KeyEvent>();

    protected boolean mIsDeleteContacts;

    protected boolean mIsExcludeSIM;

    protected boolean mIsExcludeSIMsSDNFDN;

    protected boolean mIsObtainIsFDN;

    protected boolean mIsObtainIsSDN;

    protected boolean mIsObtainSIMInfo;

    private boolean isOnlyWritable;

    protected Parcelable mListState = null;
    protected static final String LIST_STATE_KEY = "liststate";

    protected boolean mContentReady = false;

    protected boolean mIsShowAnySoialNetworkContact = false;

    protected boolean mIsIMESearchEnabled = true;

    /**
     * Static, so this column index is shared by every instance of the fragment; -1 means it has
     * not been resolved yet.
     */
    protected static int mIdxGroupIsReadOnly = -1;

    static final int HANDLER_EVENT_BASE = 0x5000;

    static final int HANDLER_EVENT_FILTER_COMPLETE = HANDLER_EVENT_BASE + 1;

    static final int HANDLE_FILTER_COMPLETE_DELAYED_ACTION_AFTER_CHANGE_CURSOR = HANDLER_EVENT_BASE + 2;

    protected boolean mIsFreshing = false;

    protected Account mCurrentSearchingExchangeAccount;

    protected Account[] mExchangeAccounts;

    protected FilterableGroupListAdapter mListAdapter;

    protected ContactsListFragment.ContactsItemListAdapter mFirstAdapter;

    protected CompanyDirectorySearchAdapter mSecondAdapter;

    protected YellowPageSearchAdapter mYPAdapter;

    protected boolean mIsSimpleSearchContact = false;

    protected boolean misEmptyList = false;

    protected HtcFooterButton mSaveButton;

    protected boolean mIsDoneCancelFooter;

    protected int mSaveButtonTextResId = R.string.va_save;
    protected boolean mIsRequestMultipleSelection;

    private boolean mIsPickVCARD;

    protected boolean mIsPickContactPhoneDataOnly = false;
    private boolean mIsSupportContactContextMenu = false;

    private boolean mIsEnableCompanyDirectorySupport = false;

}
