/*
 * Runs one contact list screen that serves many picking, searching and deleting requests, chosen
 * by an integer mode. checkMode turns the launching intent's action, type, data URI and extras
 * into mMode plus flags. Bit masks in that mode then steer the footer buttons, choice mode,
 * options menu, provider URI and where clause built in startQuery and doFilter, and the click
 * handling in onListItemClick. Results arrive through HTCQueryHandler and go into the first
 * adapter of a composite list adapter. Checked rows are kept in mCacheBooleanArray keyed by row
 * id, with parallel SIM, SDN and FDN flag maps, and createResultIntent turns that state into the
 * result extras.
 */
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

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import java.lang.ref.WeakReference;
import android.content.ContentUris;
import android.database.DatabaseUtils;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import android.content.ContentResolver;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import com.htc.contactslib.util.ContactsUtility;
import android.content.ContentValues;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Adapter;
import android.widget.AdapterView;
import com.htc.contacts.model.SIMAccount;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResolutionUtils;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.widget.Filterable;
import android.widget.ListAdapter;
import com.htc.contacts.util.DirectoryUtils;
import com.htc.lib1.cc.widget.ActionBarExt;
import java.util.HashSet;
import android.graphics.Rect;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.TouchDelegate;
import android.widget.CompoundButton;
import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcCompoundButton;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;
/**
 * Contact list screen whose picking, searching and deleting behaviour is chosen by the mode
 * derived from the launching intent.
 */
public class ContactListSearchFragment extends ContactsListFragment {

    private static final String TAG = "ContactListSearchFragment";
    /**
     * Delay in milliseconds before the soft keyboard is raised for a simple contact search in
     * onActivityCreated, giving the search editor time to be attached before launchIME runs.
     */
    private static final int FINISH_DELAY = 100;
    private static final int REQUEST_CREATE_SHORTCUT = 8388609;
    private static final int REQUEST_PICK_DEFAULT_DATA = 8388610;
    private static final String ACTION_SILDER_STATE = "com.htc.launcher.ThemeChooser.action.silder_change";
    private static final String EXTRA_SILDER_STATE = "silder_state";
    /**
     * Set to true by checkMode for the modes that list raw contacts rather than aggregated
     * contacts: joint members, pick by account and select by account.
     */
    protected boolean mIsRawContactList;

    /**
     * Upper bound on checked rows, read from the max_selected_contacts_count extra; -1 means no
     * limit. The per-row limit checks only apply when getPickerMaxSelectedNumber() is above zero,
     * and checkSelectAllOverCounts also treats Integer.MAX_VALUE as unlimited.
     */
    protected int mMaxSelectedCount = -1;

    /**
     * Extra read only when the feature util reports that vCard photos cannot be sent by SMS; its
     * value is forwarded under the same key to the vCard activity from onListItemClick.
     */
    public static final String EXTRA_SMS_FOR_VCARD = "VCARDForSMS";
    /**
     * Boolean extra that sets mIsDeleteContacts, which switches rows to the delete-button layout,
     * relabels the save button and makes createResultIntent collect SIM flags.
     */
    public static final String EXTRA_DELETE_CONTACT = "DELETE_CONTACT";

    /**
     * Dialog id handled by showCreateDialog; it shows the maximum-selection alert when select all
     * or a single tap would go past getPickerMaxSelectedNumber().
     */
    protected static final int DIALOG_SELECT_COUNT_LIMIT = 15790081;

    /**
     * Query tokens that route results in HTCQueryHandler.onQueryComplete. HTC_QUERY_TOKEN results
     * go straight into the list adapter; HTC_QUERY_TOKEN_FULL is the unlimited follow-up of the
     * capped first simple search; HTC_QUERY_TOKEN_WORKER_CONTACT results go to
     * onQueryWorkderContactsComplete.
     */
    protected static final int HTC_QUERY_TOKEN = 1010;
    protected static final int HTC_QUERY_TOKEN_FULL = 1020;
    protected static final int HTC_QUERY_TOKEN_WORKER_CONTACT = 1030;

    /**
     * Mode values are compared for equality in switch statements and also tested bitwise against
     * the MODE_MASK_ constants below, so each value's bits decide which masks it carries; editing
     * a value changes both its identity and its mask behaviour.
     */
    protected static final int MODE_ADD_TO_GROUP_WITH_GROUPS = -1991245714;
    protected static final int MODE_DELETE = -1989148597;
    protected static final int MODE_DELETE_BLACKLIST = -1989148552;
    protected static final int MODE_DELETE_PRIVATE = -1989148544;
    protected static final int MODE_DELETE_VIP = -1989148550;
    protected static final int MODE_GROUP_MEMBER_PICKER = -1991245744;
    protected static final int MODE_GROUP_MEMBER_REMOVE_PICKER = -1999634331;
    protected static final int MODE_GROUP_MEMBER_SINGLE_PICKER = -1987051437;
    protected static final int MODE_JUST_PICK_FAVORITE = -1991245731;
    /**
     * Any mode carrying this bit makes checkMode set mIsDeleteContacts.
     */
    protected static final int MODE_MASK_DELETE = 2097152;
    /**
     * Modes with this bit get their URI, where clause, filter query, contact URI and click result
     * built by this class instead of the superclass.
     */
    protected static final int MODE_MASK_HTC_SELF_SUPPORT = 1048576;
    /**
     * Modes with this bit use multiple choice, checkbox rows, the select all and deselect all menu
     * items, the save and cancel footer and the selection cache.
     */
    protected static final int MODE_MASK_MULTPLE_LIST = 4194304;
    /**
     * Without the multiple-list bit, this bit gives a footer with a single cancel button; without
     * either bit the footer is hidden.
     */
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
     * Used only in debug logs, to print the low byte of mMode.
     */
    protected static final int MODE_UN_MASK = 255;

    /**
     * Option menu item ids, added in onCreateOptionsMenu and handled in onOptionsItemSelected;
     * onPrepareOptionsMenu finds the select items by these ids.
     */
    protected static final int OPTION_MENU_ADD_CONTACT = 3;
    protected static final int OPTION_MENU_SELECT_ALL = 1;
    protected static final int OPTION_MENU_UN_SELECT_ALL = 2;
    /**
     * Row limit of the first unfiltered simple search. When that result has at least this many
     * rows and no filter has started, the query handler starts an unlimited query under
     * HTC_QUERY_TOKEN_FULL.
     */
    protected static final int QUERY_BASE_FAST_LIMIT = 2000;

    protected static final HashMap<String, Integer> mDefaultGroupMap = ContactsUtils.getDefaultGroupIconResourceMap();

    /**
     * Projection for picker-mask modes, returned by getProjectionForQuery; when SIM extra dial
     * numbers are enabled it also carries ext_account_name, which setAllItemChecked and
     * ToggoleBoxListener read for SDN and FDN flags.
     */
    public static final String[] CONTACTS_SUMMARY_PICKER_PROJECTION = Constants.isSIMExtraDialNumberEnabled
            ? new String[]{"_id", "display_name", "photo_id", "lookup", "ext_account_Type", "sort_key", "sort_key_alt",
            "ext_account_name"}
            : new String[]{"_id", "display_name", "photo_id", "lookup", "ext_account_Type", "sort_key", "sort_key_alt"};

    /**
     * Highlight spans built by initSpanColor from theme and resource colors; they are shared with
     * the company directory adapter and used by obtainMarkSearchKeyString to mark the typed text
     * in names.
     */
    protected BackgroundColorSpan BACKGROUND_SPAN;

    private int BACKGROUND_SPAN_COLOR;

    protected ForegroundColorSpan FOREGROUND_SPAN;

    private int FOREGROUND_SPAN_COLOR;

    /**
     * The data picker dialog now on screen, if any; onListItemClick dismisses the previous one
     * before showing a new one, and its cancel button clears this field.
     */
    HtcAlertDialog mDataPickDialog;

    /**
     * Cleared when startQuery runs and set when the adapter's background filter runs. While true,
     * a late HTC_QUERY_TOKEN_FULL result is closed instead of shown, and changeCursor schedules
     * the delayed selection cache update.
     */
    protected boolean mFilterMode;

    /**
     * Last text seen by FilterTextWatcher; bindName highlights it in names, and startQuery resets
     * it to empty when it clears the list's text filter.
     */
    protected String mFilterString;

    /**
     * From the EXTRA_ONLY_VISIBLE_CONTACTS extra; when true getContactSelection appends
     * in_visible_group = 1 as the last condition.
     */
    protected boolean mIsOnlyVisibleContact;

    /**
     * Checked state per row id. Deselected ids stay in the array with false, so count and result
     * code count only true values; handleSelectionCacheUpdate removes ids that vanish from a
     * refreshed result.
     */
    protected LongSparseArray<Boolean> mCacheBooleanArray = new LongSparseArray<Boolean>();

    /**
     * SIM, SDN and FDN flags per row id, written next to mCacheBooleanArray only in MODE_DELETE or
     * when SIM info is requested; createResultIntent turns them into boolean array extras.
     */
    protected LongSparseArray<Boolean> mIsSimMap = new LongSparseArray<Boolean>();

    protected LongSparseArray<Boolean> mIsSimSDNMap = new LongSparseArray<Boolean>();

    protected LongSparseArray<Boolean> mIsSimFDNMap = new LongSparseArray<Boolean>();

    /**
     * Titles of group rows picked in MODE_ADD_TO_GROUP_WITH_GROUPS, keyed by row id;
     * createResultIntent reports only entries whose key is negative, and deselect all clears the
     * map.
     */
    protected HashMap<Long, String> mNegativeIdToTitle = new HashMap<Long, String>();

    /**
     * Last orientation seen by onConfigurationChanged; it starts at 0 so the first configuration
     * change always counts as an orientation change.
     */
    private int mCurrentOrientation = 0;

    // Finishes a pending selection cache refresh once the filtered cursor has been swapped in
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // HANDLER_EVENT_FILTER_COMPLETE carries the filtered cursor from onFilterComplete. The
            // delayed event refreshes the selection cache and then clears mIsFreshing, so ids are
            // pruned once per content change and not again on the next refresh.
            switch (msg.what) {
                case HANDLER_EVENT_FILTER_COMPLETE:
                    onFilterCompleteUIAction((Cursor) msg.obj);
                    break;
                case HANDLE_FILTER_COMPLETE_DELAYED_ACTION_AFTER_CHANGE_CURSOR:
                    handleSelectionCacheUpdate();
                    mIsFreshing = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * EXTRA_PICKER_FOR_DONE_CANCEL_FOOTER is a final instance field declared further down, so it
     * must be assigned here; onActivityCreated reads the extra of that name into
     * mIsDoneCancelFooter.
     */
    public ContactListSearchFragment() {
        EXTRA_PICKER_FOR_DONE_CANCEL_FOOTER = "EXTRA_PICKER_FOR_DONE_CANCEL_FOOTER";
    }

    /**
     * Decides mMode and the list flags from the launching intent. Intent-wide flags are read
     * first, then the action chain assigns mMode; only branches that defer to super.checkMode set
     * the returned result, every other branch returns false. After the chain, phone-pick modes
     * force phones only, any mode with the delete bit sets mIsDeleteContacts, and the
     * multiple-selection extra is read, so those three rules hold whatever branch ran.
     */
    @Override
    protected boolean checkMode() {

        final Intent intent = getIntent();
        final String action = intent.getAction();
        boolean result = false;

        // When true, bindView shows rows without a cached state as checked, and
        // onQueryAndAdapterFinish checks every new row while keeping choices the user already
        // made.
        mDefaultCheckAll = intent.getBooleanExtra("DefaultCheckAll", false);

        // set title if it exists
        final String title = intent.getStringExtra("com.android.contacts.extra.TITLE_EXTRA");
        if (title != null) {
            getActivity().setTitle(title);
        }

        // getQueryParameter throws on opaque URIs, so each of these three data URI checks first
        // requires a hierarchical URI; the value "true" is compared without regard to case.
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

        // When the intent carries any of the data extras listed in isHasInsertDataExtraOverSIM,
        // SIM contacts are excluded from the list.
        if (isHasInsertDataExtraOverSIM(intent)) {
            mIsExcludeSIM = true;
        }

        // The onlyPhone extra is consulted only when the data URI did not already turn phones-only
        // on, so either source is enough to enable it.
        if (!mDisplayOnlyPhones) {
            mDisplayOnlyPhones = intent.getBooleanExtra("onlyPhone", false);
        }

        mIsDeleteContacts = intent.getBooleanExtra(ContactListSearchFragment.EXTRA_DELETE_CONTACT, false);
        // SDN and FDN flags are requested only when both the device feature and the matching
        // intent extra are on; any of them, or a delete request, makes mIsObtainSIMInfo true so
        // SIM flags are gathered.
        mIsObtainIsSDN = FeatureUtil.isSIMSDNEnabled() && intent.getBooleanExtra("REQUEST_OBTAIN_SIM_IS_SDN", false);
        mIsObtainIsFDN = FeatureUtil.isSIMFDNEnabled() && intent.getBooleanExtra("REQUEST_OBTAIN_SIM_IS_FDN", false);
        mIsObtainSIMInfo = mIsObtainIsSDN || mIsObtainIsFDN || mIsDeleteContacts;
        mIsObtainSIMInfo = mIsObtainSIMInfo || (0x8970004b & mMode) > 0;
        // For ACTION_PICK the resolved MIME type chooses the mode: a vCard type picks a contact to
        // export as vCard, the email directory type picks an email, and any other type is left to
        // the superclass.
        if (Intent.ACTION_PICK.equals(action)) {
            final String type = intent.resolveType(getActivity());
            if (type != null && type.equals(Contacts.CONTENT_VCARD_TYPE)) {
                mIsPickVCARD = true;
                mMode = MODE_PICK_CONTACT;
                if (!FeatureUtil.supportSendVCardPhotoBySMS()) {
                    mVCARDForSMS = intent.getBooleanExtra(EXTRA_SMS_FOR_VCARD, false);
                }
            } else if (type != null && Email.CONTENT_TYPE.equals(type)) {
                mMode = MODE_PICK_EMAIL;
            } else {
                result = super.checkMode();
            }
        } else if ("com.htc.contacts.ACTION_DELETE_CONTACT".equals(action)) {
            mMode = MODE_DELETE;
        } else if ("com.htc.contacts.ACTION_GROUP_CANDIDATE".equals(action)) {
            final String name = intent.getStringExtra("group_name");
            // A group_name equal to this fixed marker string selects the favorite picker; any
            // other name picks group members, with single picking when the request comes from the
            // group widget.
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
            // A search without email or phone extras becomes a simple contact search, which
            // switches the query URI to strong_query_contacts, enables the context menu and
            // company directory search, and changes the hint text.
            if (!intent.hasExtra("email") && !intent.hasExtra("phone")) {
                mIsSimpleSearchContact = true;
            }
            result = super.checkMode();
        } else if ("com.htc.contacts.ACTION_PEOPLE_SEARCH".equals(action)) {
            // This action fixes MODE_QUERY directly and takes the initial filter from
            // SearchManager.QUERY, which startQuery appends to the URI as a path segment.
            mIsSimpleSearchContact = true;
            mMode = MODE_QUERY;
            mInitialFilter = getIntent().getStringExtra(SearchManager.QUERY);
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            final String type = intent.resolveType(getActivity());
            if (type != null && Email.CONTENT_ITEM_TYPE.equals(type)) {
                mMode = MODE_PICK_EMAIL;
            } else {
                result = super.checkMode();
            }
        } else if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            // The component class name chooses the shortcut action: dial, send-to, or view by
            // default. All three cases use MODE_PICK_CONTACT and exclude SIM contacts;
            // getComponent() must be non-null here.
            if (intent.getComponent().getClassName().equals("alias.DialShortcut") ||
                    intent.getComponent().getClassName().equals("com.htc.contacts.alias.DialShortcut")) {
                mMode = MODE_PICK_CONTACT;
                mShortcutAction = DefaultActionUtils.getDirectDialShortCutIntentAction();
            } else if (intent.getComponent().getClassName().equals("alias.MessageShortcut") ||
                    intent.getComponent().getClassName().equals("com.htc.contacts.alias.MessageShortcut")) {
                mMode = MODE_PICK_CONTACT;
                mShortcutAction = Intent.ACTION_SENDTO;
            } else {
                mMode = MODE_PICK_CONTACT;
                mShortcutAction = Intent.ACTION_VIEW;
            }
            mIsExcludeSIM = true;
        } else if ("com.htc.contacts.PICK_CONTACT_PHONE_DATA".equals(action)) {
            // Picking phone data puts a message, a separator and, in edit mode, a remove row above
            // the list in onCreateView, and clicks open the default action screen for dialing.
            mMode = MODE_PICK_CONTACT;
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
            // Private candidates are limited to contacts with phone numbers, and
            // getContactSelection then also drops SIM SDN and FDN entries when the feature is
            // enabled.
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

        if (mMode == MODE_PICK_PHONE || mMode == MODE_LEGACY_PICK_PHONE) {
            mDisplayOnlyPhones = true;
        }

        if ((mMode & MODE_MASK_DELETE) > 0) {
            mIsDeleteContacts = true;
        }

        // ensureRequestMultiSelection reads the multiple-selection extra last, so it can turn on
        // checkbox behaviour for any mode chosen above.
        ensureRequestMultiSelection();
        retreateSIMShowHide();
        return result;
    }

    /**
     * Resource for the empty-list text, set in onActivityCreated; subclasses can override it.
     */
    protected int getNoContainStringResource() {
        return R.string.noContacts;
    }

    /**
     * Ids present in the last handled result; handleSelectionCacheUpdate compares a refreshed
     * result against it to find ids that disappeared.
     */
    protected ArrayList<Long> mFinalQueryList = new ArrayList<Long>();

    /**
     * Debug-only record of cursors handed out for a simple search; closeCursorInBackground removes
     * closed ones and onDestroyView logs any still open.
     */
    protected ArrayList<Cursor> mCheckingList = new ArrayList<Cursor>();

    private boolean mDefaultCheckAll;

    private final String EXTRA_PICKER_FOR_DONE_CANCEL_FOOTER;

    /**
     * Does nothing when mFinish is set. Otherwise it builds the query handler and highlight spans
     * before the adapters that use them, reads the intent limits, sets up the footer, context
     * menu, text filtering and search editor, installs the composite adapter, and finally restores
     * the saved list state.
     */
    @Override
    public void onActivityCreated(final Bundle icicle) {
        super.onActivityCreated(icicle);
        if (!mFinish) {
            mQueryHandler = new HTCQueryHandler(this);
            initSpanColor();
            // getExtraKeyCode returns 0 when the intent has no key code bundle; 0 is
            // KeyEvent.KEYCODE_UNKNOWN, which startQuery and the checks below read as no pending
            // key.
            mExtraKeyCode = getExtraKeyCode(0);

            final Intent data = getIntent();
            if (data != null) {
                mMaxSelectedCount = data.getIntExtra("max_selected_contacts_count", -1);
                mIsOnlyVisibleContact = data.getBooleanExtra("EXTRA_ONLY_VISIBLE_CONTACTS", false);
                mIsDoneCancelFooter = data.getBooleanExtra(EXTRA_PICKER_FOR_DONE_CANCEL_FOOTER, false);
            }
            // Must run after mMode and the intent extras are known, since the footer layout
            // depends on the mode masks and on mIsRequestMultipleSelection.
            handleButtonFrameView();

            mIsSupportContactContextMenu = shouldEnableContextMenu();
            mIsEnableCompanyDirectorySupport = shouldEnableCompanyDirectorySearch();
            if (mIsSupportContactContextMenu) {
                registerForContextMenu(getListView());
            }
            final HtcListView listView = getListView();
            // The list's own text filtering is off for modes with the no-filter bit, so typing in
            // those modes never reaches doFilter.
            if ((mMode & MODE_MASK_NO_FILTER) > 0) {
                if (listView != null) {
                    listView.setTextFilterEnabled(false);
                }
            } else {
                if (listView != null) {
                    listView.setTextFilterEnabled(true);
                }
            }
            setEmptyText(getNoContainStringResource());
            // Hides the soft keyboard whenever the search editor loses focus.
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
            // The composite adapter has to exist before setListLoading and before any query result
            // reaches setContactsItemListAdapterCursor.
            setInitialAdapter();
            setListLoading();
            if (mIsSimpleSearchContact) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mInputEditor != null) {
                            mIMEUtils.launchIME(mInputEditor, canRequestFocus());
                        }
                    }

                }, FINISH_DELAY);
            }

            // A key code passed by the caller is turned into its character and typed into the
            // editor as the initial filter; for example a key that yields 'a' puts "a" in the box.
            // A non-graphic key yields null and nothing is typed.
            if (mExtraKeyCode != 0) {
                mExtraKeyString = getKeyCodeToCharString(mExtraKeyCode);
                if (!TextUtils.isEmpty(mExtraKeyString)) {
                    mInitialFilter = mExtraKeyString;
                    if (mInputEditor != null) {
                        mInputEditor.getText().append(mInitialFilter);
                    }
                }
            }

            if ((mMode & MODE_MASK_MULTPLE_LIST) > 0 || mIsRequestMultipleSelection) {
                getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }

            // The list state saved by onSaveInstanceState under the same key is kept here until
            // the first query result calls restoreList.
            if (icicle != null) {
                mListState = icicle.getParcelable(LIST_STATE_KEY);
            }
        }
    }

    /**
     * Action bar built in handleFilterUIAndTitle; getActionBarExt returns it, and
     * FilterTextWatcher toggles its search clear icon.
     */
    protected GenericActionBar titleBar = null;

    /**
     * Contact URI stored by launchDefaultActionActivity before it starts the default action
     * screen; onActivityResult and returnContactToShortCut read its last segment as the contact
     * id.
     */
    private Uri mSelectContactUri;

    private boolean mVCARDForSMS;

    private int mExtraKeyCode = KeyEvent.KEYCODE_UNKNOWN;

    private String mExtraKeyString;

    /**
     * Set by startQuery when a pending key press became the initial filter; HTCQueryHandler then
     * re-applies the editor text as the list filter after each HTC_QUERY_TOKEN result.
     */
    private boolean mRunKeyCodeFilter;

    private LinkedList<KeyEvent> mKeyEventCache = new LinkedList<KeyEvent>();

    protected boolean mIsDeleteContacts;

    /**
     * Adds excludeSIM to the simple contacts URI, adds the exclude-SIM clause when no account
     * filter mode is given, and marks insert intents. getContactSelection can overwrite it from
     * filter_account_mode.
     */
    protected boolean mIsExcludeSIM;

    protected boolean mIsExcludeSIMsSDNFDN;

    protected boolean mIsObtainIsFDN;

    protected boolean mIsObtainIsSDN;

    protected boolean mIsObtainSIMInfo;

    private boolean isOnlyWritable;

    protected Parcelable mListState = null;
    protected static final String LIST_STATE_KEY = "liststate";

    /**
     * False until the first query result arrives; HTCQueryHandler then restores the saved list
     * state once and sets it.
     */
    protected boolean mContentReady = false;

    protected boolean mIsShowAnySoialNetworkContact = false;

    protected boolean mIsIMESearchEnabled = true;

    /**
     * Static, so every instance shares it; updateIndex sets it for raw contact modes and bindName
     * reads it to pass the read-only flag of group rows.
     */
    protected static int mIdxGroupIsReadOnly = -1;

    static final int HANDLER_EVENT_BASE = 0x5000;

    static final int HANDLER_EVENT_FILTER_COMPLETE = HANDLER_EVENT_BASE + 1;

    static final int HANDLE_FILTER_COMPLETE_DELAYED_ACTION_AFTER_CHANGE_CURSOR = HANDLER_EVENT_BASE + 2;

    /**
     * Set by onContentChanged when a content change arrives; handleSelectionCacheUpdate prunes
     * cached selections only while it is true, then it is cleared.
     */
    protected boolean mIsFreshing = false;

    protected Account mCurrentSearchingExchangeAccount;

    protected Account[] mExchangeAccounts;

    /**
     * Composite adapter set on the list, holding mFirstAdapter, then the yellow page adapter when
     * that feature is on, then mSecondAdapter; click position math in onListItemClick relies on
     * this order.
     */
    protected FilterableGroupListAdapter mListAdapter;

    protected ContactsListFragment.ContactsItemListAdapter mFirstAdapter;

    protected CompanyDirectorySearchAdapter mSecondAdapter;

    protected YellowPageSearchAdapter mYPAdapter;

    protected boolean mIsSimpleSearchContact = false;

    protected boolean misEmptyList = false;

    protected HtcFooterButton mSaveButton;

    protected boolean mIsDoneCancelFooter;

    /**
     * Resource for the save button label; handleButtonFrameView switches it to delete or send, and
     * updateSaveButtonState appends the checked count.
     */
    protected int mSaveButtonTextResId = R.string.va_save;
    protected boolean mIsRequestMultipleSelection;

    private boolean mIsPickVCARD = false;

    protected boolean mIsPickContactPhoneDataOnly = false;
    private boolean mIsSupportContactContextMenu = false;

    private boolean mIsEnableCompanyDirectorySupport = false;

    /**
     * Confirm-dialog listener that holds the fragment weakly, so a pending dialog does not keep a
     * destroyed fragment alive. On confirmation it sets RESULT_OK with the prepared result intent
     * and finishes, but only while the fragment is still attached.
     */
    public static final class PickerActionListeneractionListener implements ContactsUtils.ActionDoneListener {
        WeakReference<Fragment> fragmentRef;
        Intent resultIntent;
        public PickerActionListeneractionListener(Fragment fragment, Intent intent) {
            super();
            fragmentRef = new WeakReference<Fragment>(fragment);
            resultIntent = intent;
        }
        @Override
        public void action1Done() {
            Fragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded() && fragment.getActivity() != null) {
                fragment.getActivity().setResult(Activity.RESULT_OK, resultIntent);
                fragment.getActivity().finish();
            }
        }
        /**
         * The other dialog action leaves the screen open with nothing returned.
         */
        @Override
        public void action2Done() {
        }
    }

    
    /**
     * For phone-data-only picking, wraps the base view in a vertical layout below a message row, a
     * separator and, when edit_mode is set, a remove row; for every other mode the base view is
     * returned unchanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // When picking phone data only, put a message and a separator above the list.
        if (mIsPickContactPhoneDataOnly) {
            Activity activity = getActivity();
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // define a message list item
            final HtcListItemBuilder messageListItem =
               new HtcListItemBuilder(activity, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
            messageListItem.get2LineText().setPrimaryTextVisibility(View.GONE);
            messageListItem.get2LineText().setSecondaryText(R.string.header_edit_quick_contact);
            messageListItem.get2LineText().setSecondaryTextSingleLine(false);
            messageListItem.setOnClickListener(null);
            messageListItem.setBackgroundResource(ResourcesUtils.Background.getAppBackground());

            // define a contacts separator item to show contacts string
            final HtcListItemSeparator contactSeparatorListItem = new HtcListItemSeparator(activity);
            contactSeparatorListItem.setText(0, getString(R.string.header_quick_contact));
            contactSeparatorListItem.setClickable(false);
            
            linearLayout.addView(messageListItem);
            linearLayout.addView(contactSeparatorListItem);
            
            // in edit mode, add an item to remove the quick contact
            final boolean isEditMode = getIntent().getBooleanExtra("edit_mode", false);
            if (isEditMode) {
                final HtcListItemBuilder removeListItem =
                       new HtcListItemBuilder(activity, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
                removeListItem.get2LineText().setPrimaryText(R.string.header_remove_quick_contact);
                removeListItem.get2LineText().setSecondaryTextVisibility(View.GONE);
                removeListItem.setClickable(true);
                removeListItem.setFocusable(true);
                removeListItem.setBackgroundResource(ResourcesUtils.Background.getAppBackground());
                removeListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // return the intent flagged with "remove"
                        final Intent intent = getIntent();
                        intent.putExtra("remove", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        finishSelf(); 
                    }});
                
                linearLayout.addView(removeListItem);
            } // edit mode
            linearLayout.addView(view);
            return linearLayout;
        } else { // mIsPickContactPhoneDataOnly 
            return view;
        }
    }

    
    /**
     * Builds the composite adapter; mAdapter points at the first adapter, so all cursor and
     * selection code works on local contact rows. The first adapter also receives scroll events,
     * and the company directory adapter gets the same highlight spans.
     */
    protected void setInitialAdapter() {
        mListAdapter = new FilterableGroupListAdapter();
        mFirstAdapter = obtainAdapter(null);
        getListView().setOnScrollListener(mFirstAdapter);
        mSecondAdapter = new CompanyDirectorySearchAdapter(getActivity(), 0,
                STRONG_QUERY_PROJECTION, mIsEnableCompanyDirectorySupport);
        mSecondAdapter.setSpanColor(BACKGROUND_SPAN, FOREGROUND_SPAN);
        mAdapter = mFirstAdapter; 
        mListAdapter.add(mFirstAdapter);
        if(FeatureUtil.isAABEnabled()){
        mYPAdapter = new YellowPageSearchAdapter(getActivity(),0);
        mListAdapter.add(mYPAdapter);
        }
        mListAdapter.add(mSecondAdapter);
        setListAdapter(mListAdapter);
    }

    /**
     * Saves the list's scroll and selection state under "liststate", the key onActivityCreated
     * reads back as LIST_STATE_KEY.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mList != null) {
            outState.putParcelable("liststate", mList.onSaveInstanceState());
        }
    }

    /**
     * Only DIALOG_SELECT_COUNT_LIMIT builds and shows a dialog, with the message formatted from
     * getPickerMaxSelectedNumber(); any other id passes null to manageDialog.
     */
    protected void showCreateDialog(int id, Bundle args) {
        Dialog tempDialog = null;
        switch (id) {
            case DIALOG_SELECT_COUNT_LIMIT:
                String temp = getString(R.string.message_alert_max_contacts);
                tempDialog = new HtcAlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_alert_max_contacts)
                        .setMessage(String.format(temp, getPickerMaxSelectedNumber()))
                        .setPositiveButton(R.string.va_ok, null)
                        .create();
                tempDialog.show();
                break;
            default:
                break;
        }
        this.manageDialog(tempDialog);
    }

    /**
     * Chooses one of three footers: save and cancel for multiple selection, a single cancel button
     * when the show-buttons bit is set, or no footer at all. Save runs doPostiveAction and cancel
     * runs doCancelAction. A send_cancel style request relabels save as send.
     */
    protected void handleButtonFrameView() {
        HtcButtonFrameLayout buttonFrame = null; 
        if (getView() != null) {
            buttonFrame = (HtcButtonFrameLayout) getView().findViewById(R.id.buttonLayout);
        }
        if (buttonFrame != null) {
            HtcFooterButton button1;
            HtcFooterButton button2;
            // Buttons are rebuilt before they are fetched, so button1 and button2 refer to the
            // save and cancel layout.
            buttonFrame.rebuildButtons("save_cancel");
            button1 = buttonFrame.getButton1View();
            button2 = buttonFrame.getButton2View();
            mSaveButton = button1;
            if(((mMode & MODE_MASK_MULTPLE_LIST) > 0) || mIsRequestMultipleSelection){
                updateSaveButtonState();
            }else if((mMode & MODE_MASK_SHOW_BUTTONS) > 0){
                // cancel button only
                buttonFrame.rebuildButtons("cancel");
                mSaveButton = null;
                button2 = buttonFrame.getButton1View();
            }else{
                buttonFrame.setVisibility(View.GONE);
                return;
            }
            buttonFrame.setVisibility(View.VISIBLE);
            
            if (mSaveButton != null) {
                mSaveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       doPostiveAction();
                    }
                });
                if (mIsDeleteContacts) {
                    mSaveButtonTextResId = R.string.va_delete;
                    mSaveButton.setText(mSaveButtonTextResId);
                }
                updateSaveButtonState();
                
            }
            if (button2 != null) {
                button2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doCancelAction();
                    }
                });
            }
            String requestStyle = getIntent().getStringExtra("REQUEST_SET_BUTTON_STYLE");
            if (requestStyle != null && requestStyle.equals("send_cancel")) {
             	if(mSaveButton != null){
               		 mSaveButtonTextResId = R.string.va_send;
                		updateSaveButtonState();
            	}
             	if(button2 != null){
              		button2.setText(R.string.va_cancel);
            	}
            }
        }
        
    }

    /**
     * Modes with the no-filter bit get a title-only action bar whose text follows the mode; all
     * other modes get a search action bar whose text view becomes mInputEditor. In both cases
     * back-up calls the activity's back handling.
     */
    @Override
    protected void handleFilterUIAndTitle() {
        if ((MODE_MASK_NO_FILTER & mMode) > 0) {
            if (DEBUG) Log.v("ContactListSearchFragment", "handleFilterUIAndTitle: no filter");
            // Two Line title
            titleBar = new GenericActionBar(getActivity(), getActivity().getActionBar(), 1);
            titleBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
            if (titleBar != null) {
                handleTitleBar(titleBar);
            }
        } else {
            if (DEBUG) Log.v("ContactListSearchFragment", "handleFilterUIAndTitle: ");
            // search view here
            titleBar = new GenericActionBar(getActivity(), getActivity().getActionBar(), 3);
            titleBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

            // set search edit view
            mInputEditor = titleBar.getActionBarSearch().getAutoCompleteTextView();
            handleSearchBox();
        }

    }

    /**
     * Fills the result intent from mCacheBooleanArray. Checked ids are collected in key order; the
     * SIM, SDN and FDN arrays are sized to the whole cache but filled only at the index of each
     * checked id, so trailing slots stay false. For cache {5:true, 8:false, 9:true} the ids are
     * [5, 9] and a SIM array of length 3 has slots 0 and 1 set. Extras are written only when the
     * adapter has a cursor.
     */
    protected void createResultIntent(Intent intent) {
        // create a map to hold id
        ArrayList<Long> keyList = new ArrayList<Long>();
        boolean[] isSimArray = null;
        boolean[] isSDNArray = null;
        boolean[] isFDNArray = null;
        Cursor cursor = null;
        if (mAdapter != null) {
            cursor = mAdapter.getCursor();
        }
        if (mCacheBooleanArray != null) {
            Boolean isSelected;
            final int cacheSize = mCacheBooleanArray.size(); 
            if((MODE_DELETE == mMode) || mIsObtainSIMInfo) {
                isSimArray = new boolean[cacheSize];
                if(mIsObtainIsSDN) {
                    isSDNArray = new boolean[cacheSize];
                }
                if(mIsObtainIsFDN) {
                    isFDNArray = new boolean[cacheSize];
                }
            }
            // Slots of isSimArray, isSDNArray and isFDNArray follow the order of keyList, so the
            // array entry at index k describes the k-th selected id.
            for (int i = 0; i < cacheSize; i++) {
                isSelected = mCacheBooleanArray.valueAt(i);
                if (isSelected != null && isSelected) {
                    final Long value = mCacheBooleanArray.keyAt(i);
                    if (value != null) {
                        keyList.add(value);
                        if((MODE_DELETE == mMode) || mIsObtainSIMInfo) {
                            if (isSimArray != null) {
                                final int currentIdx = keyList.size() - 1; 
                                if(currentIdx >= 0) {
                                    Boolean flag = mIsSimMap.valueAt(i);
                                    isSimArray[currentIdx] = 
                                        (flag != null) ? (boolean) flag : false;
                                }
                            }
                            if (mIsObtainIsSDN && isSDNArray != null) {
                                final int currentIdx = keyList.size() - 1; 
                                if(currentIdx >= 0) {
                                    Boolean flag = mIsSimSDNMap.valueAt(i);
                                    isSDNArray[currentIdx] = 
                                        (flag != null) ? (boolean) flag : false;
                                }
                            }
                            if (mIsObtainIsFDN && isFDNArray != null) {
                                final int currentIdx = keyList.size() - 1; 
                                if(currentIdx >= 0) {
                                    Boolean flag = mIsSimFDNMap.valueAt(i);
                                    isFDNArray[currentIdx] = 
                                        (flag != null) ? (boolean) flag : false;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (cursor != null) {
            // Ids are narrowed to int by transferLongListToIntegerList before being stored.
            intent.putIntegerArrayListExtra("SELECTED_ID", transferLongListToIntegerList(keyList));
            if (MODE_DELETE == mMode) {
                intent.putExtra("SELECT_CONTACT_IS_SIM", isSimArray);
            }
            if(mIsObtainIsSDN){
                intent.putExtra("SELECTED_SIM_CONTACT_IS_SDN", isSDNArray);
            }
            if(mIsObtainIsFDN){
                intent.putExtra("SELECTED_SIM_CONTACT_IS_FDN", isFDNArray);
            }
            // In MODE_ADD_TO_GROUP_WITH_GROUPS only negative ids are looked up in
            // mNegativeIdToTitle, and SELECTED_GROUP_TITLE is added only when at least one title
            // was found.
            if (MODE_ADD_TO_GROUP_WITH_GROUPS == mMode) {
                ArrayList<String> groupTitleList = new ArrayList<String>();
                for (Long k : keyList) {
                    final long key = k;
                    if (key < 0) {
                        final String title = mNegativeIdToTitle.get(key); 
                        if (title != null) {
                            groupTitleList.add(title);
                        }
                    }
                }
                if (groupTitleList.size() > 0) {
                    intent.putStringArrayListExtra("SELECTED_GROUP_TITLE",
                            groupTitleList);
                }
            }
        }
    }

    
    /**
     * Builds the result and either returns it at once or, in MODE_DELETE, shows a confirm dialog
     * whose listener returns it on confirmation; the dialog is handed to manageDialog.
     */
    protected void handleOkForMultipleCheckBox() {
        Intent intent = new Intent();
        createResultIntent(intent);
        if (DEBUG) {
            dumpResult(intent);
        }
        if (MODE_DELETE == mMode) {
            // delete contacts queistion
            ContactsUtils.ActionDoneListener actionListener =
                new PickerActionListeneractionListener(this, intent);
            Dialog confirmDialog =
                ContactsUtils.getComfirmDialog(getActivity(),
                        R.string.title_queistion, R.string.htc_remove_contacts_msg,
                        android.R.drawable.ic_dialog_alert, actionListener);
            if (null != confirmDialog) {
                confirmDialog.show();
                this.manageDialog(confirmDialog);
            }
        } else {
            getActivity().setResult(Activity.RESULT_OK, intent);
            finishSelf();    
        }
    }

    /**
     * Title for the no-filter action bar: joint raw contacts and delete get their own prompts,
     * every other mode uses the generic picker title.
     */
    private void handleTitleBar(GenericActionBar title) {
        int titleResId = R.string.ContactsPickerTitle; 
        if (title != null) {
                if (mMode == MODE_PICKER_JOINT_RAWCONTACTS) {
                    titleResId = R.string.htc_select_contact_to_edit;
                } else if(mMode == MODE_DELETE) {
                    titleResId = R.string.htc_select_contact_to_delete;
                }
            title.setActionBarText(titleResId);
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.specific_generic_overlap_listview_footer_layout;
    }

    
    /**
     * Hint precedence is joint raw contacts, then delete, then simple search, then the generic
     * picker title.
     */
    @Override
    protected int getSearchHintText() {
        int hintResId = R.string.ContactsPickerTitle;
        if (mMode == MODE_PICKER_JOINT_RAWCONTACTS) {
            hintResId = R.string.htc_select_contact_to_edit;
        } else if (mMode == MODE_DELETE) {
            hintResId = R.string.htc_select_contact_to_delete;
        } else if (mIsSimpleSearchContact) {
            // add hint text in search view
            hintResId = R.string.menu_searchContact;
        }
        return hintResId;
    }

    
    protected void handleSearchBox() {
            if (mInputEditor != null) {
            String queryHint = getString(getSearchHintText());
            // handle search box hint text
            mInputEditor.setHint(queryHint);
        }
    }

    /**
     * Save button handler; subclasses can override it to change what confirming a selection does.
     */
    protected void doPostiveAction(){
        handleOkForMultipleCheckBox();
    }

    /**
     * Cancel sets RESULT_CANCELED with no data before closing.
     */
    protected void doCancelAction(){
        getActivity().setResult(Activity.RESULT_CANCELED);    
         finishSelf();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    
    /**
     * Restarts the company directory account query whenever this tab becomes current again.
     */
    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();
        if (mSecondAdapter != null) {
            mSecondAdapter.startQueryAccountDirectory();
        }
    }

    
    /**
     * Only the first adapter takes query cursors; the directory and yellow page adapters load
     * their own data.
     */
    @Override
    public void setContactsItemListAdapterCursor(Cursor cursor) {
        if (mFirstAdapter != null) {
            mFirstAdapter.changeCursor(cursor);
        }
    }

    
    @Override
    protected ContactsItemListAdapter obtainAdapter(Cursor cursor) {
        return new ContactsItemPickerAdapter(getActivity(), 0, cursor);
    }

    
    /**
     * Simple search queries strong_query_contacts; other modes use the superclass URI, falling
     * back to the simple contacts URI. excludeSIM is added only to that simple URI. Linked-account
     * parameters are added only when the account type extra is non-empty; for type "x" with an
     * empty name only account_type=x is appended.
     */
    @Override
    protected Uri getUriToQuery() {
        Uri uri = null;
        if (mIsSimpleSearchContact) {
            uri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "strong_query_contacts");
        } else {
            uri = super.getUriToQuery();
        }
        if (uri == null) {
            uri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
        }
        if (uri.equals(HtcContactsContract.Contacts.SIMPLE_CONTENT_URI) && mIsExcludeSIM) {
            // exclude contacts stored on the SIM
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("excludeSIM", String.valueOf(true));
            uri = builder.build();
        }
        
        // filter by linked account
        Intent intent = getIntent();
        String accountFilter = intent.getStringExtra("PARAM_LINKED_TO_ACCOUNT_NAME");
        String accountTypeFilter = intent.getStringExtra("PARAM_LINKED_TO_ACCOUNT_TYPE");
        
        if (!TextUtils.isEmpty(accountTypeFilter)) {
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter("account_type", accountTypeFilter);
            if (!TextUtils.isEmpty(accountFilter)) {
                builder.appendQueryParameter("account_name", accountFilter);
            }        
            uri = builder.build();
        }
        return uri;
    }

    /**
     * Same account filter as getUriToQuery, but when neither PARAM_LINKED_TO_ extra is present it
     * falls back to the plain account_name and account_type extras.
     */
    protected final static Uri appendAccountParameterUri(Uri uri, Intent intent) {
        
        String accountFilter = intent.getStringExtra("PARAM_LINKED_TO_ACCOUNT_NAME");
        String accountTypeFilter = intent.getStringExtra("PARAM_LINKED_TO_ACCOUNT_TYPE");
             
        if(accountFilter == null && accountTypeFilter == null) {
            accountFilter = intent.getStringExtra("account_name");
            accountTypeFilter = intent.getStringExtra("account_type");
        }
        
        if (!TextUtils.isEmpty(accountTypeFilter)) {
            Uri.Builder builder = uri.buildUpon(); 
            builder.appendQueryParameter("account_type", accountTypeFilter); 
            if (!TextUtils.isEmpty(accountFilter)) { 
                builder.appendQueryParameter("account_name", accountFilter);
            }        
            uri = builder.build(); 
        }  
        return uri;
    }

/**
 * Passed as the query cookie in debug builds so HTCQueryHandler can log how long each query took.
 */
static public class Cookie {
        public long startQueryTime;
    }

    /**
     * Starts the asynchronous query for the current mode. Pending tokens are cancelled first, then
     * the branches pick the URI, projection, where clause and sort order per mode; most results
     * arrive under HTC_QUERY_TOKEN and go straight to the adapter. Modes outside the listed cases
     * and without the self-support bit use the superclass query.
     */
    @Override
    protected void startQuery() {
        Cookie cookie = null;
        String[] projection;
        String sortOrder;
        if (DEBUG) {
            cookie = new Cookie();
            cookie.startQueryTime = System.currentTimeMillis();
        }
        // Clearing filter mode here lets a later HTC_QUERY_TOKEN_FULL result be shown instead of
        // closed.
        mFilterMode = false;
        // The text filter is reset only when the MODE_MASK_NO_FILTER bit of the mode is clear. A pending
        // extra key code also skips the reset, so that key's filter survives into this query.
        if (0 == (mMode & MODE_MASK_NO_FILTER)) {
            final String filterText = getFilterText();
            if (!TextUtils.isEmpty(filterText) && KeyEvent.KEYCODE_UNKNOWN == mExtraKeyCode) {
                HtcListView listview = getListView();
                listview.setTextFilterEnabled(false);
                listview.clearTextFilter();
                listview.setTextFilterEnabled(true);
                mFilterString = "";
            }
        }

        if (DEBUG) {
            Log.v("ContactListSearchFragment", "startQuery: " + (mMode & MODE_UN_MASK));
        }
        // Cancels results of earlier queries still waiting in the handler, so an older cursor
        // cannot be delivered over this one.
        mQueryHandler.cancelOperation(FAST_QUERY_TOKEN);
        mQueryHandler.cancelOperation(HTC_QUERY_TOKEN);
        mQueryHandler.cancelOperation(HTC_QUERY_TOKEN_FULL);
        mQueryHandler.cancelOperation(FULL_QUERY_TOKEN);

        projection = getProjectionForQuery();
        sortOrder = getSortOrder(projection);
        Uri uri;
        String where;

        // Call and send-to shortcuts query contacts through the with/phone item type path, the
        // same URI used for phone-data-only picking; a view shortcut uses the normal contacts URI.
        if (MODE_PICK_CONTACT == mMode && null != mShortcutAction) {
            if (mShortcutAction.equals(Intent.ACTION_CALL)
                    || mShortcutAction.equals("android.intent.action.CALL_PRIVILEGED")
                    || mShortcutAction.equals(Intent.ACTION_SENDTO)) {
                uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "with")
                        .buildUpon()
                        .appendPath(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .build();
            } else {
                uri = getUriToQuery();
            }

            uri = buildSectionIndexerUri(uri);
            where = getContactSelection();
            mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where, null, sortOrder);

        } else if (MODE_PICK_CONTACT == mMode && mIsPickContactPhoneDataOnly) {
            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "with").buildUpon()
                    .appendPath(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).build();
            where = getContactSelection();
            mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where, null, sortOrder);

        } else if (MODE_PICK_CONTACT == mMode && mIsPickVCARD ) {
            // vCard export adds for_export_only=true and drops rows of one social network account
            // type, keeping rows whose account type is null.
            Uri baseUri = getUriToQuery();
            where = getContactSelection();
            where = appendExcludeVcardLimitContacts(where, "ext_account_Type" );
            uri = baseUri.buildUpon().appendQueryParameter("for_export_only", "true").build();
            uri = buildSectionIndexerUri(uri);
            mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where, null, sortOrder);

        } else if (MODE_INSERT_OR_EDIT_CONTACT == mMode) {
            uri = buildSectionIndexerUri(getUriToQuery());
            where = getContactSelection();
            where = appendExcludeReadOnlyContacts(where, "contact_is_read_only");
            mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where,
                    null, sortOrder);

        } else if (MODE_PICK_PHONE == mMode
                || MODE_PICK_POSTAL == mMode
                || MODE_PICK_EMAIL == mMode
                || MODE_LEGACY_PICK_PHONE == mMode
                || MODE_LEGACY_PICK_POSTAL == mMode) {
            // Single or multiple data item pickers (phone, e-mail, postal address)
            uri = getUriToQuery();
            where = getContactSelection();
            // Postal and email pickers add an EXISTS subquery for the matching data kind; phone
            // pickers rely on mDisplayOnlyPhones, which checkMode forced on.
            if ((MODE_PICK_POSTAL == mMode || MODE_LEGACY_PICK_POSTAL == mMode) && where != null) {
                where += "   AND " + getOnlyWithDataWhereString(
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            } else if (MODE_PICK_EMAIL == mMode && where != null) {
                where += "   AND " + getOnlyWithDataWhereString(
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            }
            uri = buildSectionIndexerUri(uri);
            mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where, null, sortOrder);

        } else if (MODE_QUERY == mMode && mIsSimpleSearchContact) {

            uri = getUriToQuery();
            where = getContactSelection();

            // A pending key press becomes the initial filter of this query
            if (KeyEvent.KEYCODE_UNKNOWN != mExtraKeyCode) {
                if (!TextUtils.isEmpty(mExtraKeyString)) {
                    mInitialFilter = mExtraKeyString;
                }
                mRunKeyCodeFilter = true;
                mExtraKeyCode = KeyEvent.KEYCODE_UNKNOWN;
                mIsFirstQuery = false;
            }

            // A non-empty filter is appended as a path segment and skips the section indexer; for
            // example "ann" queries .../strong_query_contacts/ann.
            if(!TextUtils.isEmpty(mInitialFilter)) {
                Uri.Builder builder = uri.buildUpon();
                uri = builder.appendPath(mInitialFilter).build();
            } else {
                uri = buildSectionIndexerUri(uri);
            }

            int token = HTC_QUERY_TOKEN;
            if(uri != null) {
                // Only the first unfiltered query is capped at QUERY_BASE_FAST_LIMIT rows and sent with
                // FAST_QUERY_TOKEN. Every later query is unlimited and uses HTC_QUERY_TOKEN.
                if (mIsFirstQuery &&  TextUtils.isEmpty(mInitialFilter)) {
                    // Restrict first query, to avoid slow response from search all
                    uri = uri.buildUpon().appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, String.valueOf(QUERY_BASE_FAST_LIMIT)).build();
                    token = FAST_QUERY_TOKEN;
                }
                mQueryHandler.startQuery(token, cookie, uri, CONTACTS_SUMMARY_PROJECTION, where, null, null);
                mIsFirstQuery = false;
            }
        } else if( (mMode & MODE_MASK_HTC_SELF_SUPPORT) > 0 ) {
            switch (mMode) {
                // With no group_name extra no query is started, and the list keeps whatever it
                // showed before.
                case MODE_GROUP_MEMBER_REMOVE_PICKER: {
                    // members of the named group
                    String groupName = getIntent().getStringExtra("group_name");
                    if (!TextUtils.isEmpty(groupName)) {
                        uri = HtcContactsContract.ContactsGroupMember.ORDERED_GROUP_CONTACT_URI.buildUpon()
                                .appendPath(groupName).build();
                        mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, null, null, null);
                    }
                    break;
                }
                case MODE_PICKER_HTCSN_CONTACTS:
                    uri = buildSectionIndexerUri(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "linked_sn"));
                    where = getContactSelection();
                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where, null,
                            getSortOrder(CONTACTS_SUMMARY_PROJECTION));
                    break;
                case MODE_PICKER_CONTACTS_WITH_ACCOUNT_TYPES: {
                    Intent intent = getIntent();
                    ArrayList<String> accountTypesStrArray = intent.getStringArrayListExtra("EXTRA_PICK_WITH_TYPES");
                    StringBuffer accountTypes = new StringBuffer();
                    // Non-empty account types are joined with ';' and the trailing one removed, so
                    // ["a", "", "b"] becomes "a;b". If no type is left, no query starts.
                    if(null != accountTypesStrArray && accountTypesStrArray.size() > 0) {
                        for(String typeName : accountTypesStrArray) {
                            if(!TextUtils.isEmpty(typeName)) {
                                accountTypes.append(typeName);
                                accountTypes.append(';');
                            }
                        }
                    }

                    int len = accountTypes.length();
                    if(len > 0) {
                        accountTypes.deleteCharAt(len-1);
                        uri = buildSectionIndexerUri(Constants.Uris.CONTACT_WITH_ACCOUNT_TYPES);
                        if(null != uri) {
                            where = getContactSelection();
                            uri = uri.buildUpon().appendQueryParameter("PARAM_ACCOUNT_TYPES", accountTypes.toString()).build();
                            mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where, null,
                                                        getSortOrder(projection));
                        }
                    }
                    break;
                }
                case MODE_GROUP_MEMBER_PICKER:
                case MODE_GROUP_MEMBER_SINGLE_PICKER:
                    uri = buildSectionIndexerUri(getGroupCandidateQuery());
                    where = getContactSelection();
                    where = appendExcludeReadOnlyContacts(where, "contact_is_read_only");
                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where, null, sortOrder);
                    break;
                case MODE_JUST_PICK_FAVORITE:
                    // Passing null applies no name filter; the favorite selection is built in
                    // handlePickFavoriteGroup.
                    handlePickFavoriteGroup(null);
                    break;
                case MODE_MULTIPLE_PICKER:
                    uri = buildSectionIndexerUri(getUriToQuery());
                    where = getContactSelection();
                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where, null,
                            getSortOrder(projection));
                    break;
                case MODE_PICKER_CONTACTS_LINK_TO:
                    // query contacts by account_type and account_name
                    uri = buildSectionIndexerUri(Constants.Uris.CONTACT_LINKED_TO_ACCOUNT_URI);
                    if(null != uri) {
                        where = getContactSelection();
                        uri = appendAccountParameterUri(uri, getIntent());
                        mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where, null,
                                getSortOrder(CONTACTS_SUMMARY_PROJECTION));
                    }
                    break;
                case MODE_PICKER_CONTACTS_EXCLUDE_ACCOUNT:
                    // query contacts, which are NOT linked to the given specific account type and name.
                    uri = buildSectionIndexerUri(Constants.Uris.CONTACT_EXCLUDE_ACCOUNT);
                    if(null != uri) {
                        where = getContactSelection();
                        uri = appendAccountParameterUri(uri, getIntent());
                        mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where, null,
                                getSortOrder(CONTACTS_SUMMARY_PROJECTION));
                    }
                    break;
                case MODE_ADD_TO_GROUP_WITH_GROUPS: {
                    // The query receives a copy of the projection array rather than the shared
                    // one.
                    String [] groupList = new String[projection.length];
                    System.arraycopy( projection, 0, groupList, 0, projection.length);

                    uri = buildSectionIndexerUri(getGroupCandidateQueryWithGroups(true));
                    where = getContactSelection();
                    where = appendExcludeReadOnlyContacts(where, "contact_is_read_only");

                    // When Device supports ICE Contacts, exclude Groups contact itself from options
                    if (FeatureUtil.isSupportICEContacts() && getPickerMaxSelectedNumber() != -1) {
                        where += " AND ext_account_Type <> 'com.android.contacts.Groups' ";
                    }
                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, groupList, where, null, sortOrder);
                    break;
                }
                // The where clause holds this class's selection, the read-only exclusion, SIM
                // exclusions for SIM accounts that are not editable, and the superclass selection
                // in parentheses. The SIM clauses start with "AND" without a leading space and
                // rely on the trailing space appendExcludeReadOnlyContacts leaves.
                case MODE_DELETE: {
                    uri = buildSectionIndexerUri(getUriToQuery());

                    where = getContactSelection();
                    where = appendExcludeReadOnlyContacts(where, "contact_is_read_only");

                    // filter out SIM contacts when the SIM account is not ready
                    boolean Sim1AccountExist = ContactsUtils.isEditableAccountType(mAppContext, "com.htc.contacts.sim", null);
                    boolean Sim2AccountExist = false;
                    if(!Sim1AccountExist) {
                        where += "AND ext_account_Type<> " + DatabaseUtils.sqlEscapeString("com.htc.contacts.sim");
                    }
                    if (Constants.isDualSimDevice()) {
                        Sim2AccountExist =  ContactsUtils.isEditableAccountType(mAppContext, "com.htc.contacts.sim_slot2", null);
                        if(!Sim2AccountExist) {
                            where += "AND ext_account_Type<> " + DatabaseUtils.sqlEscapeString("com.htc.contacts.sim_slot2");
                        }
                    }

                    where += "   AND  ( "+ super.getContactSelection()   +" ) ";

                    if (FeatureUtil.isSIMSDNEnabled()) {
                        where += " AND ext_account_name <> 'SIM_SDN'";
                    }
                    if (FeatureUtil.isSIMFDNEnabled()) {
                        where += " AND ext_account_name <> 'SIM_FDN'";
                    }

                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, projection, where,
                            null, getSortOrder(projection));
                    break;
                }
                case MODE_DELETE_BLACKLIST:
                    // Blacklist, VIP and private lists pass a null projection and no sort order,
                    // so the provider chooses the columns and their order.
                    uri = BlacklistUtil.BALCKLIST.BLACKLIST_CONTENT_URI;
                    where = getContactSelection();
                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, null,
                            where, null, null);
                    break;
                case MODE_DELETE_VIP:
                    uri = BlacklistUtil.VIP.VIP_CONTENT_URI;
                    where = getContactSelection();
                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, null,
                            where, null, null);
                    break;
                case MODE_DELETE_PRIVATE:
                    uri = HTCDataMimetypeUtil.createUri(3);
                    where = getContactSelection();
                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, HTCDataMimetypeUtil.PROJECTION, where, null, null);
                    break;
                case MODE_PICKER_FAVORITE: {
                    Uri baseUri;
                    baseUri = ContactsContract.Contacts.CONTENT_URI;
                    uri = Uri.withAppendedPath(baseUri, "favorite_candidate");
                    where = getContactSelection();
                    where = appendExcludeReadOnlyContacts(where, "contact_is_read_only");
                    uri = buildSectionIndexerUri(uri);
                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, CONTACTS_SUMMARY_PROJECTION,
                            where, null, getSortOrder(CONTACTS_SUMMARY_PROJECTION));
                    break;
                }
                case MODE_PICKER_ACCOUNT:
                case MODE_MULTIPLE_PICKER_RAWCONTACTS: {
                    // The where clause is built only when the account_type extra is non-empty;
                    // "All" expands to a fixed list of account types. The contact given by
                    // contact_id, -1 when absent, is excluded. With an empty account type no query
                    // starts.
                    uri = getRawContactUri();
                    String intentRestoreOrderedNumFlag = getIntent().getStringExtra("account_type");
                    long contact_id = -1;
                    contact_id = getIntent().getLongExtra("contact_id", -1);
                    if (!TextUtils.isEmpty(intentRestoreOrderedNumFlag)) {
                        if (intentRestoreOrderedNumFlag.equals("All")) {
                            where = " (( account_type = 'com.google' OR account_type = 'com.htc.android.mail.eas' OR account_type = 'com.android.exchange' OR account_type = 'com.google.android.exchange' OR account_type = 'com.google.android.gm.exchange' OR account_type = 'com.htc.android.pcsc'";
                        } else {
                            where = " (( account_type = " + DatabaseUtils.sqlEscapeString(intentRestoreOrderedNumFlag);
                        }
                        where += " AND aggregation_mode <> 3";
                        where += ") AND (contact_id <> " + contact_id;
                        where += " )) ";

                        // When the feature util reports the package, one third-party account type
                        // is also excluded, on ext_account_Type if the projection has it,
                        // otherwise on account_type.
                        if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                            String[] localprojection = RAW_RAWCONTACTS_PROJECTION;
                            if (localprojection != null) {
                                String columnName = null;
                                if (containColumn(localprojection, "ext_account_Type")) {
                                    columnName = "ext_account_Type";
                                }
                                else if (containColumn(localprojection,"account_type")) {
                                    columnName = "account_type";
                                }
                                if (!TextUtils.isEmpty(columnName)) {
                                    where=appendAndSelectionSting(where, columnName + "<>" + DatabaseUtils.sqlEscapeString("com.whitepages.nameid.account"));
                                }
                            }
                        }

                        uri = buildSectionIndexerUri(uri);
                        mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, RAW_RAWCONTACTS_PROJECTION,
                                where, null, null);

                    }
                    break;
                }
                case MODE_PICKER_JOINT_RAWCONTACTS: {
                    // raw contacts of the contact given by the intent data
                    Intent intent = getIntent();
                    String preRequestType = intent.getStringExtra("requestAccountType");
                    Uri dataUri = intent.getData();
                    if (dataUri != null) {
                        // The contact id is the last segment of the intent data URI; only its
                        // non-deleted, writable raw contacts are listed, optionally limited to
                        // requestAccountType.
                        long contact_id = ContentUris.parseId(dataUri);
                        uri = getRawContactUri();
                        where = " ( contact_id = " + contact_id + "  AND deleted = 0 ) ";
                        where = appendExcludeReadOnlyContacts(where, "raw_contact_is_read_only");
                        if (where != null && preRequestType != null) {
                            where += " AND ( " + ContactsUtils.getEqualWhereString("account_type", preRequestType) + " )";
                        }

                        if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                            String[] localprojection = RAW_RAWCONTACTS_PROJECTION;
                            if (localprojection != null) {
                                String columnName = null;
                                if (containColumn(localprojection, "ext_account_Type")) {
                                    columnName = "ext_account_Type";
                                }
                                else if (containColumn(localprojection,"account_type")) {
                                    columnName = "account_type";
                                }
                                if (!TextUtils.isEmpty(columnName)) {
                                    where=appendAndSelectionSting(where, columnName + "<>" + DatabaseUtils.sqlEscapeString("com.whitepages.nameid.account"));
                                }
                            }
                        }

                        mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, RAW_RAWCONTACTS_PROJECTION,
                                where, null, null);
                    }
                    break;
                }
                case MODE_PICK_BLACKLIST:
                    uri= BlacklistUtil.BALCKLIST.BLACKLIST_CANDIDATE_CONTENT_URI;
                    where = getContactSelection();
                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, null,
                            where, null, null);
                    break;
                case MODE_PICK_VIP:
                    uri= BlacklistUtil.VIP.VIP_CANDIDATE_CONTENT_URI;
                    where = getContactSelection();
                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, null,
                            where, null, null);
                    break;
                case MODE_PICK_PRIVATE:
                    uri = HTCDataMimetypeUtil.createCandidateUri(3);
                    where = getContactSelection();
                    mQueryHandler.startQuery(HTC_QUERY_TOKEN, cookie, uri, HTCDataMimetypeUtil.PROJECTION, where, null, null);
                    break;
                // Any other mode that has the MODE_MASK_HTC_SELF_SUPPORT bit set starts no query.
                default:
                    break;
            }
        } else {
            super.startQuery();
        }
    }

    /**
     * Logs the picked URI and id in debug builds, then returns the result through the superclass.
     */
    @Override
    protected void returnPickerResult(Cursor cursor, String name, Uri uri, long id, int uriPerms) {
        if(DEBUG){
            Log.v("ContactListSearchFragment","returnPickerResult: " + uri +" , "+ id);
        }
        super.returnPickerResult(cursor, name, uri, id, uriPerms);
    }

    private Uri getGroupCandidateQuery() {
        return getGroupCandidateQueryWithGroups(false);
    }

    /**
     * Builds baseUri/groupName/(excludeIds)/(includeIds). For EXCLUDE_ID [3, 7] and no INCLUDE_ID
     * the segments are (3,7) and (). An empty group name is replaced by a fixed placeholder, so
     * the group segment is never empty.
     */
    protected Uri getGroupCandidateQueryWithGroups(boolean groups) {
        final Intent intent = getIntent();
        Uri baseUri = Uri.parse("content://com.android.contacts/GGroupExcludeMemberList");
        if(groups) {
            baseUri = Constants.Uris.ADD_TO_GROUP_WITH_GROUPS;
        }

        ArrayList<Integer> mExcludeIdList = intent.getIntegerArrayListExtra("EXCLUDE_ID");
        ArrayList<Integer> mIncludeIdList = intent.getIntegerArrayListExtra("INCLUDE_ID");
        String groupNameame = intent.getStringExtra("group_name");
        if(TextUtils.isEmpty(groupNameame)) {
            final String sNoneAnyoneUseGroupName = "default_none_anyone_use_group_htc_copyright";
            groupNameame = sNoneAnyoneUseGroupName;
        }
        StringBuilder excludeList = new StringBuilder();
        excludeList.append("(");

        if( null != mExcludeIdList) {
            if(mExcludeIdList.size() > 0) {
                for(Integer i : mExcludeIdList) {
                    excludeList.append(i);
                    excludeList.append(',');
                }
            }
            // The trailing comma is removed only after at least one id was written; with an empty
            // list the last character is '(' and the segment stays "()".
            if(excludeList.charAt(excludeList.length()-1) == ',') {
                excludeList.deleteCharAt(excludeList.length()-1);
            }
        }
        excludeList.append(")");

        if(DEBUG)
            Log.i("ContactListSearchFragment", "startQuery - exclude list: " + excludeList);

        StringBuilder includeList = new StringBuilder();
        includeList.append("(");

        if( null != mIncludeIdList) {
            if(mIncludeIdList.size() > 0) {
                for(Integer i : mIncludeIdList) {
                    includeList.append(i);
                    includeList.append(',');
                }
            }
            if(includeList.charAt(includeList.length()-1) == ',') {
                includeList.deleteCharAt(includeList.length()-1);
            }
        }
        includeList.append(")");
        Uri.Builder builder = baseUri.buildUpon();
        builder = builder.appendPath(groupNameame);
        builder = builder.appendPath(excludeList.toString());
        return builder.appendPath(includeList.toString()).build();

    }

/**
 * Runs synchronously on the filter's background thread from runQueryOnBackgroundThread and returns
 * the cursor the adapter will show. Returns null when the fragment is detached. An empty filter
 * keeps the section indexer URI so the alphabet headers appear, while a non-empty filter is
 * usually added as a path segment.
 */
@Override
	protected Cursor doFilter( String filter ) {
		if (DEBUG) {
			Log.v("ContactListSearchFragment", "doFilter: "+(mMode&MODE_UN_MASK));
			Log.v("ContactListSearchFragment", "check activity null:"+getActivity());
		}
		if ( null == getActivity() ) {
			return null;
		}
		ContentResolver cr = getActivity().getContentResolver();
		Cursor ret = null;
		Uri contentUri = null;
		String selection = null;
		
		// extra filter clause handed to getFilterAndCommonWhere(), always empty here
		String mReadOnlyHide = null;

		final String[] projection = getProjectionForQuery();
		final String sortOrder = getSortOrder(projection);
		boolean showHeader = TextUtils.isEmpty(filter);
		
		switch (mMode) {
			case MODE_PICK_CONTACT:
				// For shortcut picking the filter is always appended as a path segment, even when
				// empty, after the common filter where clause is added.
				if(mShortcutAction != null){
					if(mShortcutAction.equals(Intent.ACTION_CALL) || mShortcutAction.equals("android.intent.action.CALL_PRIVILEGED") || mShortcutAction.equals(Intent.ACTION_SENDTO)){
                        contentUri = Uri.withAppendedPath(
                                ContactsContract.Contacts.CONTENT_URI, "with").buildUpon().appendPath(
                                        Phone.CONTENT_ITEM_TYPE).build();
                    }else{
                        contentUri = getUriToQuery();
                    }
                    selection = getContactSelection();
                    selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
                    contentUri = contentUri.buildUpon().appendPath(filter).build();
                    if (showHeader) contentUri = buildSectionIndexerUri(contentUri);
                    ret = cr.query(contentUri, projection, selection, null, sortOrder);
                }
                else if (mIsPickContactPhoneDataOnly){
	                contentUri = Uri.withAppendedPath(
	                        ContactsContract.Contacts.CONTENT_URI, "with").buildUpon().appendPath(
	                                Phone.CONTENT_ITEM_TYPE).build();
	                selection = getContactSelection();
	                selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
	                contentUri = contentUri.buildUpon().appendPath(filter).build();
	                if (showHeader) contentUri = buildSectionIndexerUri(contentUri);
	                ret = cr.query(contentUri, projection, selection, null, sortOrder);
	            }else if (mIsPickVCARD){
                    contentUri = getDoFilterUri(filter);
                    selection = getContactSelection();
                    selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
                    selection = appendExcludeVcardLimitContacts(selection, "ext_account_Type");
                    contentUri = contentUri.buildUpon().appendQueryParameter("for_export_only", "true").build();
                    if (showHeader) contentUri = buildSectionIndexerUri(contentUri);
                    ret = cr.query(contentUri, projection, selection, null, sortOrder);
                }else{
                    ret = super.doFilter(filter);
                }
                break;
			case MODE_INSERT_OR_EDIT_CONTACT:
				selection = getContactSelection();
				selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
				selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
				contentUri = getDoFilterUri(filter);
				if (showHeader) contentUri = buildSectionIndexerUri(contentUri);
				ret = cr.query(contentUri, projection, selection, null, getSortOrder(projection));
				break;
			case MODE_PICK_PHONE:
			case MODE_PICK_POSTAL:
			case MODE_PICK_EMAIL:
			case MODE_LEGACY_PICK_PHONE:
			case MODE_LEGACY_PICK_POSTAL:
				selection = getContactSelection();
				selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
				if (MODE_PICK_POSTAL == mMode 
						|| MODE_LEGACY_PICK_POSTAL == mMode){
					// only contacts that have a postal address
					if (selection != null) {
						selection += "   AND " + getOnlyWithDataWhereString(StructuredPostal.CONTENT_ITEM_TYPE);
					}
				}else if (MODE_PICK_EMAIL == mMode){
					// only contacts that have an e-mail address
					if (selection != null) {
						selection += "   AND " + getOnlyWithDataWhereString(Email.CONTENT_ITEM_TYPE);
					}
				}
				contentUri = getDoFilterUri(filter);
				if ( showHeader ) contentUri = buildSectionIndexerUri(contentUri);
				ret = cr.query(contentUri, projection, selection, null, getSortOrder(projection));
				break;
			case MODE_QUERY:
				if (mIsSimpleSearchContact) {
					selection = getContactSelection();
					Uri.Builder additionalUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "strong_query_contacts").buildUpon();
					// Simple search uses STRONG_QUERY_PROJECTION and no sort order, and unlike the
					// picker branches it does not pass the selection through
					// getFilterAndCommonWhere.
					if (!TextUtils.isEmpty(filter)){
						additionalUri.appendPath(filter);
					}
					contentUri = additionalUri.build();
					if (showHeader) contentUri = buildSectionIndexerUri(contentUri);
					ret = cr.query(contentUri, STRONG_QUERY_PROJECTION, selection, null, null);
				} else {
					ret = super.doFilter(filter);
				}
				break;
			default:
				// Only modes with the MODE_MASK_HTC_SELF_SUPPORT bit reach the inner switch. All others use the
				// superclass behaviour.
				if ((mMode & MODE_MASK_HTC_SELF_SUPPORT) == 0) {
					ret = super.doFilter(filter);
					break;
				}
				switch (mMode) {
					case MODE_GROUP_MEMBER_REMOVE_PICKER: {
						// members of the group named in the intent
						String mGroupName = getIntent().getStringExtra("group_name");
						contentUri = HtcContactsContract.ContactsGroupMember.ORDERED_GROUP_CONTACT_URI.buildUpon().appendPath(mGroupName).build();
						selection = getContactSelection();
						if(!TextUtils.isEmpty(filter)) contentUri = contentUri.buildUpon().appendPath(filter).build();
						selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
						// The read-only exclusion is skipped for the group named "Frequent
						// Contacts" and for a missing group name.
						if(mGroupName != null && !mGroupName.equals("Frequent Contacts")){
							selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
						}
						ret = cr.query(contentUri, projection, selection, null, getSortOrder(projection));
						break;
					}
					case MODE_PICKER_HTCSN_CONTACTS:
						contentUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "linked_sn");
						selection = getContactSelection();
						if (!TextUtils.isEmpty(filter)) {
							contentUri = contentUri.buildUpon().appendPath(filter).build();
						}
						selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
						if (TextUtils.isEmpty(filter)) {
							contentUri = buildSectionIndexerUri(contentUri);
						}
						ret = cr.query(contentUri, projection, selection, null, sortOrder);
						break;
					case MODE_PICKER_CONTACTS_WITH_ACCOUNT_TYPES: {
						// account types from the intent, joined by ';'
						ArrayList<String> typeList = getIntent().getStringArrayListExtra("EXTRA_PICK_WITH_TYPES");
						StringBuffer types = new StringBuffer();
						if (typeList != null && typeList.size() > 0) {
							for (String accountType : typeList) {
								if (!TextUtils.isEmpty(accountType)) {
									types.append(accountType);
									types.append(';');
								}
							}
						}
						int len = types.length();
						if (len > 0) {
							types.deleteCharAt(len - 1);
							contentUri = Constants.Uris.CONTACT_WITH_ACCOUNT_TYPES;
							selection = getContactSelection();
							if (!TextUtils.isEmpty(filter)) {
								contentUri = contentUri.buildUpon().appendPath(filter).build();
							}
							contentUri = contentUri.buildUpon().appendQueryParameter("PARAM_ACCOUNT_TYPES", types.toString()).build();
							selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
							if (showHeader) contentUri = buildSectionIndexerUri(contentUri);
							ret = cr.query(contentUri, projection, selection, null, sortOrder);
						}
						break;
					}
					case MODE_GROUP_MEMBER_PICKER:
					case MODE_GROUP_MEMBER_SINGLE_PICKER:
						// Group member pickers filter by path segment but skip
						// getFilterAndCommonWhere and pass no sort order.
						contentUri = getGroupCandidateQuery();
						selection = getContactSelection();
						if(!TextUtils.isEmpty(filter)) contentUri = contentUri.buildUpon().appendPath(filter).build();
						if(TextUtils.isEmpty(filter)) contentUri = buildSectionIndexerUri(contentUri);
						selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
						ret = cr.query(contentUri, projection, selection, null, null);
						break;
					case MODE_JUST_PICK_FAVORITE:
						ret = queryPickFavoriteGroup(filter);
						break;
					case MODE_MULTIPLE_PICKER:
						contentUri = getDoFilterUri(filter);
						selection = getContactSelection();
						selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
						if (showHeader) contentUri = buildSectionIndexerUri(contentUri);
						ret = cr.query(contentUri, projection, selection, null, sortOrder);
						break;
					case MODE_PICKER_CONTACTS_LINK_TO:
						contentUri = Constants.Uris.CONTACT_LINKED_TO_ACCOUNT_URI;
						selection = getContactSelection();
						if (!TextUtils.isEmpty(filter)) {
							// do filter
							contentUri = contentUri.buildUpon().appendPath(filter).build();
						}
						contentUri = appendAccountParameterUri(contentUri, getIntent());
						selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
						if (TextUtils.isEmpty(filter)) contentUri = buildSectionIndexerUri(contentUri);
						ret = cr.query(contentUri, projection, selection, null, sortOrder);
						break;
						
					case MODE_PICKER_CONTACTS_EXCLUDE_ACCOUNT:
						contentUri = Constants.Uris.CONTACT_EXCLUDE_ACCOUNT;
						selection = getContactSelection();
						if (!TextUtils.isEmpty(filter)) {
							// do filter
							contentUri = contentUri.buildUpon().appendPath(filter).build();
						}
						contentUri = appendAccountParameterUri(contentUri, getIntent());
						selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
						if (TextUtils.isEmpty(filter)) contentUri = buildSectionIndexerUri(contentUri);
						ret = cr.query(contentUri, projection, selection, null, sortOrder);
						break;
					case MODE_ADD_TO_GROUP_WITH_GROUPS: {
						contentUri = getGroupCandidateQueryWithGroups(true);
						if (!TextUtils.isEmpty(filter)) {
							// do filter
							contentUri = contentUri.buildUpon().appendPath(filter).build();
						}
		                selection = getContactSelection();
		                selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
		                if ( TextUtils.isEmpty(filter) ) {
		                    contentUri = buildSectionIndexerUri(contentUri);
		                }
		                // query with a copy of the projection
		                String[] selfProjection =
		                    new String[projection.length];
		                System.arraycopy(projection, 0, selfProjection, 0, projection.length);
		                ret = cr.query(contentUri, selfProjection, selection, null, sortOrder);
		                break;
					}
					case MODE_DELETE: {
						// Same SIM and SDN/FDN exclusions as the MODE_DELETE branch of startQuery,
						// applied to the filtered URI.
						contentUri = getDoFilterUri(filter);
						selection = getContactSelection();
						if (TextUtils.isEmpty(filter)) {
							contentUri = buildSectionIndexerUri(contentUri);
						}
						
						selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
						selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
						// leave out SIM accounts that are not editable yet
						boolean Accountready = ContactsUtils.isEditableAccountType(mAppContext, "com.htc.contacts.sim", null);
						if(!Accountready){
							selection += "AND ext_account_Type<> "+DatabaseUtils.sqlEscapeString("com.htc.contacts.sim");
						}
						if(Constants.isDualSimDevice()){
							boolean Sim2Accountready = ContactsUtils.isEditableAccountType(mAppContext, "com.htc.contacts.sim_slot2", null);
							if(!Sim2Accountready){
								selection += "AND ext_account_Type<> "+DatabaseUtils.sqlEscapeString("com.htc.contacts.sim_slot2");
							}
						}
						selection += "   AND  ( " +super.getContactSelection() + " ) ";
						if (FeatureUtil.isSIMSDNEnabled())
							selection = selection + " AND ext_account_name <> 'SIM_SDN'";
						if (FeatureUtil.isSIMFDNEnabled())
							selection = selection + " AND ext_account_name <> 'SIM_FDN'";
		                ret = cr.query(contentUri, projection, selection, null, getSortOrder(projection));
		                break;
					}
					case MODE_DELETE_BLACKLIST:
						// Blacklist, VIP and private filters always append the filter as a path
						// segment, even when it is empty.
						contentUri = HtcContactsContract.BALCKLIST.BLACKLIST_CONTENT_URI.buildUpon().appendPath(filter).build();
						selection = getContactSelection();
						ret = cr.query(contentUri, null, selection, null, null);
						break;
					case MODE_DELETE_VIP:
						contentUri = HtcContactsContract.VIP.VIP_CONTENT_URI.buildUpon().appendPath(filter).build();
						selection = getContactSelection();
						ret = cr.query(contentUri, null, selection, null, null);
						break;
					case MODE_DELETE_PRIVATE:
						contentUri = HTCDataMimetypeUtil.createUri(3).buildUpon().appendPath(filter).build();
						selection = getContactSelection();
						ret = cr.query(contentUri, HTCDataMimetypeUtil.PROJECTION, selection, null, null);
						break;
					case MODE_PICKER_FAVORITE:
						contentUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "favorite_candidate");
						selection = getContactSelection();
						if (!TextUtils.isEmpty(filter)) {
							contentUri = contentUri.buildUpon().appendPath(filter).build();
						}
						selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
						selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
						if (showHeader) contentUri = buildSectionIndexerUri(contentUri);
						ret = cr.query(contentUri, CONTACTS_SUMMARY_PROJECTION, selection, null, getSortOrder(CONTACTS_SUMMARY_PROJECTION));
						break;
					case MODE_PICKER_ACCOUNT:
					case MODE_MULTIPLE_PICKER_RAWCONTACTS: {
						contentUri = getRawContactUri();
						String type = getIntent().getStringExtra("account_type");
						long contact_id = getIntent().getLongExtra("contact_id", -1L);
					
						// With no account_type extra the selection stays null, and only the
						// optional third-party account exclusion below is applied.
						if (!TextUtils.isEmpty(type) ) {
							String accountType = "account_type";
							
							if (type.equals("All")) {
								selection = " (( " + accountType + " = 'com.google' OR "
												   + accountType + " = 'com.htc.android.mail.eas' OR "
												   + accountType + " = 'com.android.exchange' OR "
												   + accountType + " = 'com.google.android.exchange' OR "
												   + accountType + " = 'com.google.android.gm.exchange' OR "
												   + accountType + " = 'com.htc.android.pcsc'";
										
							} else {
								selection = " (( " + accountType + " = " + DatabaseUtils.sqlEscapeString(type);
							}	
							selection += " AND aggregation_mode <> 3";
							selection += ") AND (contact_id <> " + contact_id;
							selection += " )) ";
		                    }
					
						if(!TextUtils.isEmpty(filter)) contentUri = contentUri.buildUpon().appendPath(filter).build();
						if(TextUtils.isEmpty(filter)) contentUri = buildSectionIndexerUri(contentUri);			
						if(FeatureUtil.hasWhitePackageNameID(mAppContext)){
							String accountType = "account_type";
							selection = appendAndSelectionSting(selection, accountType+"<>"+DatabaseUtils.sqlEscapeString("com.whitepages.nameid.account"));
						}
						ret = cr.query(contentUri, null, selection, null, null);
						break;
					}
					case MODE_PICK_BLACKLIST:
						contentUri = HtcContactsContract.BALCKLIST.BLACKLIST_CANDIDATE_CONTENT_URI.buildUpon().appendPath(filter).build();
						selection = getContactSelection();
						ret = cr.query(contentUri, null, selection, null, null);
						break;
					case MODE_PICK_VIP:
						contentUri = HtcContactsContract.VIP.VIP_CANDIDATE_CONTENT_URI.buildUpon().appendPath(filter).build();
						selection = getContactSelection();
						ret = cr.query(contentUri, null, selection, null, null);
						break;
					case MODE_PICK_PRIVATE:
						contentUri = HTCDataMimetypeUtil.createCandidateUri(3).buildUpon().appendPath(filter).build();
						selection = getContactSelection();
						ret = cr.query(contentUri, HTCDataMimetypeUtil.PROJECTION, selection, null, null);
						break;
					default:
						break;
				}
				break;
		}
		
		return ret;
	}

	

	@Override
    protected Uri getContactFilterUri(String filter) {
		// Modes without the MODE_MASK_HTC_SELF_SUPPORT bit use the superclass URI. Modes with the bit that are not
		// listed return null.
		if((mMode&MODE_MASK_HTC_SELF_SUPPORT)==0)
    		return super.getContactFilterUri(filter);
		switch(mMode) {
			case MODE_PICK_CONTACT:
			case MODE_JUST_PICK_FAVORITE:
			case MODE_MULTIPLE_PICKER:
			case MODE_PICKER_FAVORITE:
			case MODE_INSERT_OR_EDIT_CONTACT:
			case MODE_PICK_OR_CREATE_CONTACT:
				return HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
			case MODE_GROUP_MEMBER_PICKER:
			case MODE_GROUP_MEMBER_SINGLE_PICKER:
				return getGroupCandidateQuery();
		}
		return null;
	}

	
	
	@Override
	protected Uri getContactUri(int position) {
		// For modes with the MODE_MASK_HTC_SELF_SUPPORT bit, the lookup URI is built from the _id and lookup key columns
		// of the adapter row at that position.
		if((this.mMode&MODE_MASK_HTC_SELF_SUPPORT)>0) {
			// Position -1 means no row; otherwise the position indexes mAdapter, so the row must
			// be in the first adapter.
			if (position == -1) {
				Log.w("ContactListSearchFragment", "Illegal Argument - Position not in list bounds");
				return null;
			}
			final Cursor cursor = (Cursor)mAdapter.getItem(position);				
			int mIdIdx = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			int mLookupIdx = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
			long contactId = cursor.getLong(mIdIdx);
			String lookupKey = cursor.getString(mLookupIdx);
			return ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
		}
		return super.getContactUri(position);
	}

	
	// Favorite candidates: included ids, or the remaining contacts without the excluded ids
	private Cursor queryPickFavoriteGroup(String filter){
		if (getActivity() == null) {
			return null;
		}
		Intent intent = getIntent();
		ArrayList<Integer> excludeIdList = intent.getIntegerArrayListExtra("EXCLUDE_ID");
		ArrayList<Integer> includeIdList = intent.getIntegerArrayListExtra("INCLUDE_ID");
		String includeSelection = generateIncludeString("_id", includeIdList);
		String excludeSelection = generateExcludeString("_id", excludeIdList);
		Uri contentUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "favorite_candidate");
		String appendInclude = (includeSelection == null) ? "  " : includeSelection + "   OR   ";
		String selection = appendInclude + "  (  "
				+ (excludeSelection == null ? "   " : excludeSelection + "   AND   ")
				+ "   (      (  " + getContactSelection() + "  )   )    )  ";
		contentUri = contentUri.buildUpon().appendPath(filter).build();
		selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
		if (TextUtils.isEmpty(filter)) contentUri = buildSectionIndexerUri(contentUri);
		return getActivity().getContentResolver().query(contentUri, null, selection, null, null);
	}

	// Same selection as queryPickFavoriteGroup, run through the query handler with a name filter
	private void handlePickFavoriteGroup(String filter){
		Intent intent = getIntent();
		ArrayList<Integer> excludeIdList = intent.getIntegerArrayListExtra("EXCLUDE_ID");
		ArrayList<Integer> includeIdList = intent.getIntegerArrayListExtra("INCLUDE_ID");
		String includeSelection = generateIncludeString("_id", includeIdList);
		String excludeSelection = generateExcludeString("_id", excludeIdList);
		Uri contentUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "favorite_candidate");
		String appendInclude = (includeSelection == null) ? "  " : includeSelection + "   OR   ";
		String selection = appendInclude + "  (  "
				+ (excludeSelection == null ? "   " : excludeSelection + "   AND   ")
				+ "   (      (  " + getContactSelection() + "  )   )    )  ";
		if (DEBUG) {
			Log.v("ContactListSearchFragment", "handlePickFavoriteGroup: \n" + selection + "\n");
		}
		String filterSelection = ContactsUtility.getFilterContactNameWhereStirng("display_name", filter);
		if (!TextUtils.isEmpty(filter)) {
			selection = selection + "  AND " + filterSelection;
		}
		selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
		contentUri = buildSectionIndexerUri(contentUri);
		// HTC_QUERY_TOKEN lets the query handler tell this result apart from other queries.
		mQueryHandler.startQuery(HTC_QUERY_TOKEN, null, contentUri, null, selection,
				ContactsUtility.getFilterContactNameWhereArgs(filter), null);
	}

    
    /**
     * Returns the name with every match of mFilterString highlighted using the shared spans; an
     * empty name is returned unchanged.
     */
    protected CharSequence obtainMarkSearchKeyString(final String displayString,final CharSequence is_searching) {
		CharSequence result = displayString;
		if (!TextUtils.isEmpty(displayString)) {
			result = ContactsUtils.generateMarkedCharSequence(displayString, mFilterString, BACKGROUND_SPAN, FOREGROUND_SPAN);
		}
		return result;
    }

    
    /**
     * Detaches the text watcher and context menu registered in onActivityCreated and releases the
     * directory adapter, so neither outlives the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        if(mInputEditor != null && mEditTextWatcher != null)
            mInputEditor.removeTextChangedListener(mEditTextWatcher);
        
        if (mIsSupportContactContextMenu) {
            unregisterForContextMenu(getListView());
            
        }
        if (mSecondAdapter != null) {
            mSecondAdapter.destroy();
        }
        
        if ( DEBUG && mIsSimpleSearchContact) {
            Log.v("ContactListSearchFragment", "-------------------------------------- checking E");
            for(Cursor c:mCheckingList){
                if(c != null) {
                    Log.v("ContactListSearchFragment", " checking "+c+"  "+((c.isClosed())? "closed " : "leaking!!"));
                }
            }
            Log.v("ContactListSearchFragment", "-------------------------------------- checking X");
            mCheckingList.clear();
        }
    }

    // uses the cursor as information of the contact
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemPos = info.position;

        Object obj = getListAdapter().getItem(itemPos);

        if (obj instanceof Cursor) {
            // avoid adding options for company directory items
            Cursor cursor = (Cursor) obj;
            // The cursor position minus the header count must fall inside the first adapter; other
            // rows, such as directory entries, get no menu. Rows whose ext_account_Type is null,
            // or whose cursor lacks the column, also get no menu.
            final int curPos = cursor.getPosition();
            final int refinePos = curPos - mList.getHeaderViewsCount();
            int compSearchResultCount = mFirstAdapter.getCount();
            if (refinePos > compSearchResultCount || refinePos < 0) {
                return;
            }

            try
            {
            	String strColums = "ext_account_Type";
            	String str = cursor.getString(cursor.getColumnIndex(strColums));
            	if(null==str)
            	{
            		return;
            	}
            } catch (Exception e)
            {
                Log.e("ContactListSearchFragment","can't get accountType",e);
                return;
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // These are bit tests on mMode. Select all and deselect all appear in multi-select mode or
        // when multiple selection was requested. These three item ids are the ones handled in
        // onOptionsItemSelected.
        if ((mMode & MODE_MASK_MULTPLE_LIST) > 0 || mIsRequestMultipleSelection) {
            menu.add(0, OPTION_MENU_SELECT_ALL, 0, R.string.va_select_all);
            menu.add(0, OPTION_MENU_UN_SELECT_ALL, 0, R.string.va_deselect_all);
        }
        // The new-contact item appears only for modes that carry the create-new bit; selecting it
        // runs handleCreateNew.
        if ((MODE_MASK_CREATE_NEW & mMode) > 0) {
            menu.add(0, OPTION_MENU_ADD_CONTACT, 0, R.string.menu_newContact).setIcon(0);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Counts cover every row of the composite adapter. With 10 rows and 10 checked, select all is
     * disabled and deselect all enabled; with none checked only select all is enabled.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem select = menu.findItem(OPTION_MENU_SELECT_ALL);
        MenuItem unselect = menu.findItem(OPTION_MENU_UN_SELECT_ALL);
        if (select != null || unselect != null) {
            int all = getCurrentCursorCount();
            int checked = getCurrentCursorCheckedNumber();
            if (select != null) {
                select.setEnabled(all != checked);
            }
            if (unselect != null) {
                unselect.setEnabled(checked != 0);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (OPTION_MENU_SELECT_ALL == id) {
            // When checking everything would go past the limit, the limit dialog is shown and true
            // is returned before the superclass handles the item.
            if (checkSelectAllOverCounts()) {
                showCreateDialog(DIALOG_SELECT_COUNT_LIMIT, null);
                return true;
            } else {
                setAllItemChecked(true, false);
                updateSaveButtonState();
            }
        } else if (OPTION_MENU_UN_SELECT_ALL == id) {
            setAllItemChecked(false, false);
            updateSaveButtonState();
        } else if (OPTION_MENU_ADD_CONTACT == id) {
            handleCreateNew();
        }
        return super.onOptionsItemSelected(item);
    }

    
    /**
     * Sets the checked state of every row of the current cursor in the cache, the SIM flag maps
     * and the list. With isNew true, ids already cached are skipped, so default check all keeps
     * earlier choices. Deselecting all in MODE_ADD_TO_GROUP_WITH_GROUPS also clears the group
     * titles. The cursor is moved back to where it was at the end.
     */
    protected void setAllItemChecked(boolean check, boolean isNew) {
        if (mAdapter != null) {
            final Cursor cursorCurrent = mAdapter.getCursor();
            if (cursorCurrent != null) {
                final int nInitPosition = cursorCurrent.getPosition();
                final int nCount = cursorCurrent.getCount();
                mAdapter.getAccountTypeIndex();
                int idIdx = cursorCurrent.getColumnIndex(ContactsContract.RawContacts._ID);
                final int nameIdx = cursorCurrent.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                final int accountTypeIdx = mAdapter.getAccountTypeIndex();
                final int accountNameIdx = cursorCurrent.getColumnIndex("ext_account_name");
                for (int i = 0; i < nCount; i++) {
                    if (cursorCurrent.moveToPosition(i)) {
                        // The id is read with getInt, so it is narrowed to 32 bits before it
                        // becomes the cache key.
                        long id = cursorCurrent.getInt(idIdx);
                        if (isNew && (mCacheBooleanArray.indexOfKey(id) >= 0)) {
                            continue;
                        }
                        final String accountType = cursorCurrent.getString(accountTypeIdx);
                        mCacheBooleanArray.put(id, check);
                        if(MODE_DELETE == mMode || mIsObtainSIMInfo){
                            final boolean isSim = SIMAccount.isSIMContactAccountType(accountType);
                            mIsSimMap.put(id, isSim);
                            if(mIsObtainIsSDN){
                                boolean isSDN = false;
                                // SDN and FDN are true only for SIM rows whose ext_account_name is
                                // SIM_SDN or SIM_FDN; when the cursor has no such column both stay
                                // false.
                                if(accountNameIdx >= 0){
                                    if(isSim && isSIMSDNContact(cursorCurrent.getString(accountNameIdx))){
                                        isSDN=true;
                                    }else{
                                        isSDN=false;
                                    }
                                }
                                mIsSimSDNMap.put(id, isSDN);
                            }
                            if(mIsObtainIsFDN){
                                boolean isFDN = false;
                                if(accountNameIdx >= 0){
                                    if(isSim && isSIMFDNContact(cursorCurrent.getString(accountNameIdx))){
                                        isFDN=true;
                                    }else{
                                        isFDN=false;
                                    }
                                }
                                mIsSimFDNMap.put(id, isFDN);
                            }
                        }
                            
                        // Only checked group rows in MODE_ADD_TO_GROUP_WITH_GROUPS record their
                        // title, and only when both the name and account type columns exist.
                        if(MODE_ADD_TO_GROUP_WITH_GROUPS == mMode && check && nameIdx >= 0 && accountTypeIdx > 0){
                             final String ext_account_type = cursorCurrent.getString(accountTypeIdx);

                                if( ext_account_type!= null && ext_account_type.equals("com.android.contacts.Groups"))
                                {
                                    String title = cursorCurrent.getString(nameIdx);
                                    mNegativeIdToTitle.put(id,title);
                                }
                        }
                        
                        mList.setItemChecked(i, check);
                    }
                }
                if(MODE_ADD_TO_GROUP_WITH_GROUPS == mMode && !check)
                {
                    mNegativeIdToTitle.clear();
                }
                cursorCurrent.moveToPosition(nInitPosition);
                mList.invalidateViews();
            }
        }
    }

    /**
     * Row count of the composite adapter, so directory and yellow page rows are counted too.
     */
    protected int getCurrentCursorCount()
    {
        int result = 0;
        Adapter adapter = getListAdapter();
        if(adapter != null)
        {
            result = adapter.getCount();
        }
        return result;
    }

    
    /**
     * Counts rows of the composite adapter whose item id is cached as checked; ids missing from
     * the cache count as unchecked.
     */
    protected int getCurrentCursorCheckedNumber() {
        int count = 0;
        HtcListView listView = getListView();
        Adapter adapter = getListAdapter();
        if (listView != null) {
            LongSparseArray<Boolean> array = mCacheBooleanArray;
            if (adapter != null) {
                final int size = adapter.getCount();
                for (int pos = 0; pos < size; pos++) {
                    long id = adapter.getItemId(pos);
                    final boolean checked = array.get(id, Boolean.valueOf(false)).booleanValue();
                    if (checked)
                        count++;
                }
            }
        }
        return count;
    }

    
    @Override
    protected TextWatcher obtainTextWatcher() {
        return new FilterTextWatcher();
    }

    
    /**
     * Turns a list position into a composite adapter position by subtracting the header views.
     */
    protected int refineToGruopAdapterPosition(int position)
    {
        return position - mList.getHeaderViewsCount();
    }

    
    /**
     * Toggles the checked state of the tapped row. When a limit is set, the row is unchecked and
     * the checked count already reached the limit, the limit dialog is shown and the row's view is
     * set back to unchecked instead.
     */
    protected void setGroupItemClicked(HtcListView l, View view, int position)
    {
        final Cursor cursor = (Cursor)mAdapter.getItem(position);
        if(null == cursor || cursor.isClosed())
        {
            return;
        }
        final int id =  cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
        final int titleIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        final String ext_account_type = cursor.getString(mAdapter.getAccountTypeIndex());
        final String title =cursor.getString(titleIdx);
        final boolean checked = mCacheBooleanArray.get(id,Boolean.valueOf(false)).booleanValue();
        if (getPickerMaxSelectedNumber() > 0 && !checked &&
                countCheckedItem() >= getPickerMaxSelectedNumber()) {
            showCreateDialog(DIALOG_SELECT_COUNT_LIMIT, null);
            if (view instanceof HtcListItemBuilder) {
                ((HtcListItemBuilder)view).setChecked(false);
            }
            return;
        }
        
        mCacheBooleanArray.put(id,!checked);
        if( MODE_ADD_TO_GROUP_WITH_GROUPS == mMode)
        {
            if( mAdapter.getAccountTypeIndex() >=0 && titleIdx >=0 && ext_account_type != null && ext_account_type.equals("com.android.contacts.Groups"))
            {
                mNegativeIdToTitle.put((long)id, title);
            }
        }
        l.setItemChecked(position,checked?false:true);
        updateSaveButtonState();
    }

    protected int getPickerMaxSelectedNumber() {
        return mMaxSelectedCount;
    }

    /**
     * Routes a tap by mode: company directory rows, insert-or-edit, vCard, shortcut, phone data,
     * data pickers, pick-to-view and the self-support modes each have a branch, and all other
     * modes use the superclass with the original position.
     */
    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        final boolean debug = DEBUG;
        final int originalPosition = position;
        if (debug) {
            Log.v("ContactListSearchFragment", "onListItemClick: position: " + position + " id: " + id);
        }
        int pos = refineToGruopAdapterPosition(position);

        // click item event of company directory search
        if (mIsEnableCompanyDirectorySupport) {
            int YP_count = 0;
            if(FeatureUtil.isAABEnabled()
                    && YellowPageSearchAdapter.isYellowPageSearchAvailable(getActivity())
                    && mYPAdapter != null) {
                YP_count = mYPAdapter.getCount();
            }
           if (pos < mFirstAdapter.getCount()) {
               // do nothing here
           } else {
               pos = pos - mFirstAdapter.getCount() - YP_count;
               if (pos < 0 || pos > mSecondAdapter.getCount()) {
                 return;
               }
                // click item not in first search list
                Object obj = mSecondAdapter.getItem(pos);
                if (obj instanceof Cursor) {
                    Cursor c = (Cursor) obj;

                    // start virtual contact activity
                    if (c != null) {
                        startViewColleageActivity(c, mSecondAdapter.getAccountDirectory());
                    }
                } else if (obj != null && "SEARCH_PROMPT".equals(obj.toString())) {
                    // The search prompt row runs a directory search on the trimmed editor text; an
                    // empty box starts no search.
                    if (debug) Log.i("ContactListSearchFragment", "Company Directory Search Item clicked");
                    // User has clicked on the "Search company director" item
                    if (mInputEditor != null) {
                        Editable editable = mInputEditor.getText();
                        if (editable != null) {
                            // Execute search request
                            String searchString = editable.toString();
                            if (!TextUtils.isEmpty(searchString)) {
                                Dialog d = mSecondAdapter.executeSearch(searchString.trim());
                                if (d != null) {
                                    manageDialog(d);
                                    d.show();
                                }
                            }
                        }
                    }
                }
                return;
            }
        }

        if(pos>= mAdapter.getCount())
        {
            Log.e("ContactListSearchFragment","error ");
        } else if (mMode == MODE_INSERT_OR_EDIT_CONTACT) {
            Intent intent;
            // Position 0 is the create-new header when mHeaderCreateNewItemExist is set; other
            // positions are shifted past the headers before the row is read.
            if(position==0 && mHeaderCreateNewItemExist)
            {
                intent= getInsertContactIntent();
            } else
            {
                position -= getListView().getHeaderViewsCount();
                Uri uri = getSelectedUri(position);
                if (uri == null) {
                    Log.w("ContactListSearchFragment", "onListItemClick uri == null, so return.");
                    return;
                }
                // When the caller passed only phone or email data, the data is saved into the
                // tapped contact, with flags telling the editor whether it is a SIM contact and
                // which slot; otherwise the contact opens in the editor.
                if (checkExtrasHasOnlyPhoneOrEmail(getIntent().getExtras())) {
                    intent = new Intent(
                            "com.htc.contacts.ACTION_SAVE_DATA_TO_EXIST_CONTACT");

                    // check whether it's sim contact or not.
                    Cursor c = (Cursor) mAdapter.getItem(position);
                    String accountType = c.getString(mAdapter.mIdxAccountType);
                    if( accountType != null && SIMAccount.isSIMContactAccountType(accountType) )
                    {
                        intent.putExtra("isSim", true);
                        intent.putExtra("isSecondSim", SIMAccount.isSecondAccountType(accountType));
                    }
                } else {
                    intent = new Intent(Intent.ACTION_EDIT, uri);
                }
                intent.setData(uri);

            }
            // FLAG_ACTIVITY_FORWARD_RESULT makes the started screen answer this screen's caller
            // directly, which is why this screen closes right away.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            Bundle extras = getIntent().getExtras();
            extras = recopyExtra(extras);
            if (extras == null)
                extras = new Bundle();
            extras.putBoolean("picker_mode",
                    (mMode & MODE_MASK_PICKER) == MODE_MASK_PICKER ? true : false);
            intent.putExtras(extras);
            startActivity(intent);
            finishSelf();
        }
        else
        {
            if (mIsPickVCARD && mMode == MODE_PICK_CONTACT) {// pick v-card
                Cursor c = (Cursor) mAdapter.getItem(position);
                final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                Uri uri = null;
                String lookupKey = c.getString(lookupIdx);
                // Without a lookup key the URI falls back to the plain contact id URI.
                if (!TextUtils.isEmpty(lookupKey)) {
                    uri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
                } else {
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                }
                Intent launchIntent = new Intent("com.htc.contacts.ACTION_GET_VCARD");
                launchIntent.setDataAndType(uri, "text/x-vcard");
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                if (!FeatureUtil.supportSendVCardPhotoBySMS()) {
                    launchIntent.putExtra("VCARDForSMS", mVCARDForSMS);
                }
                startActivity(launchIntent);
                finishSelf();
            } 
            else if( mShortcutAction != null && mMode == MODE_PICK_CONTACT)
            {
                    position -= getListView().getHeaderViewsCount();
                    Log.d("ContactListSearchFragment", "-----------PICK POSTION: "+position);
                    Cursor c = (Cursor)mAdapter.getItem(position);
                    
                    final int nameIdx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    final int idx = c.getColumnIndex(ContactsContract.Contacts._ID);
                    final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                    String lookupKey = c.getString(lookupIdx);
                    final long contactId = c.getLong(idx);
                    final String name = c.getString(nameIdx);
                    launchDefaultActionActivity(ContactsContract.Contacts.getLookupUri(contactId, lookupKey),
                                    name,false,true);
            } 
            else if( mIsPickContactPhoneDataOnly && mMode == MODE_PICK_CONTACT)
            {
                    position -= getListView().getHeaderViewsCount();
                    Log.d("ContactListSearchFragment", "-----------PICK POSTION: "+position);
                    Cursor c = (Cursor)mAdapter.getItem(position);
                    
                    final int nameIdx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    final int idx = c.getColumnIndex(ContactsContract.Contacts._ID);
                    final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                    String lookupKey = c.getString(lookupIdx);
                    final long contactId = c.getLong(idx);
                    final String name = c.getString(nameIdx);
                    launchDefaultActionActivity(ContactsContract.Contacts.getLookupUri(contactId, lookupKey),
                                    name,true,false);
            }
            else if(MODE_PICK_PHONE == mMode ||
                    MODE_PICK_POSTAL == mMode ||
                    MODE_PICK_EMAIL == mMode ||
                    MODE_LEGACY_PICK_PHONE == mMode ||
                    MODE_LEGACY_PICK_POSTAL == mMode
                    ) {
                Cursor c = (Cursor)mAdapter.getItem(position);

                final int idx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                
                String name = null;
                if(idx >=0)
                    name=c.getString(idx);

                String lookupKey = c.getString(lookupIdx);
                final Uri uri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
                final String[] mimetypes = new String[1];
                // The mimetype list holds one entry chosen by the mode and limits which data rows
                // the picker dialog reads.
                if(MODE_PICK_POSTAL == mMode ||
                		MODE_LEGACY_PICK_POSTAL == mMode)
                    mimetypes[0]="vnd.android.cursor.item/postal-address_v2";
                else if(MODE_PICK_PHONE == mMode ||
                		MODE_LEGACY_PICK_PHONE == mMode)
                    mimetypes[0]="vnd.android.cursor.item/phone_v2";
                else if(MODE_PICK_EMAIL == mMode)
                    mimetypes[0]="vnd.android.cursor.item/email_v2";
                final ContentValues values = new ContentValues();
                final HtcAlertDialog dialog = createPickDataDialog(name,uri,mimetypes,values);
                if(mDataPickDialog!=null && mDataPickDialog.isShowing())
                {
                    mDataPickDialog.dismiss();
                    mDataPickDialog=null;
                }
                boolean bClose = true;
                // A dialog is created only when the contact has two or more matching data rows.
                // With one row the values are filled and returned at once. With none, no result is
                // set and the screen still closes.
                if(dialog!=null)
                {
                    bClose = false;
                    mDataPickDialog=dialog;
                    mDataPickDialog.show();
                } else {
                    Long dataId = values.getAsLong(ContactsContract.CommonDataKinds.Phone._ID);
                    String phoneNumber = values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    if( dataId!=null )
                    {
                        returnGetSinglePhoneNumber(id,dataId,phoneNumber);
                    }
                }
                if(bClose)
                    finishSelf();
            } else if( mMode == MODE_QUERY_PICK_TO_VIEW )
            {
            	Cursor c = (Cursor)mAdapter.getItem(position);
                final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                final int contactIdIdx = c.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                long contactId = id;
                if(contactIdIdx >=0)
                			contactId = c.getLong(contactIdIdx);
                String lookupKey = c.getString(lookupIdx);
                final Uri fixedUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                // View the selected contact
                Intent intent = new Intent(Intent.ACTION_VIEW, fixedUri);
                startActivity(intent);
                finishSelf();
            } 
            else if( (mMode & MODE_MASK_HTC_SELF_SUPPORT) > 0 )
            {
                    // If the caller is picker, we only return the contact uri back to them
                    Intent resultIntent = new Intent();
                    boolean bClose = true;
                    // Create-new modes have a header row, so the position is shifted past it
                    // before a row is read.
                    if( (mMode & MODE_MASK_CREATE_NEW ) >0 )
                    {
                        position -= getListView().getHeaderViewsCount();
                    }
                    if( 
                        (mMode & MODE_MASK_MULTPLE_LIST) > 0
                        || mIsRequestMultipleSelection)
                    {
                        // In multiple selection, a positive id opens a contact info dialog
                        // activity and keeps the screen open; other ids go through
                        // setGroupItemClicked.
                        if(id >0 )
                        {
                            bClose=false;
                            Intent intent = new Intent();
                            intent.setClassName("com.htc.contacts", "com.htc.contacts.link.widget.ShowContactInfoDialog");
                            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                            intent.setData(contactUri);
                            startActivity(intent);
                        }
                        else
                        {
                            setGroupItemClicked(l,v,position);
                        }
                    } else if( mMode == MODE_PICKER_JOINT_RAWCONTACTS)
                    {
                        // Joint member picking returns the tapped raw contact URI as the result
                        // data.
                        Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
                            resultIntent.setData(uri);
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    } else if( mMode == MODE_PICKER_ACCOUNT )
                    {
                        
                        Cursor c = (Cursor) mAdapter.getItem(position);
                        final int idx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        
                        String name = null;
                        if(idx >=0) name = c.getString(idx);
                        // Account picking returns the raw contact URI with the display name and,
                        // when the cursor has it, the aggregate contact id.
                        Uri uri = ContentUris.withAppendedId(
                                ContactsContract.RawContacts.CONTENT_URI, id);
                        resultIntent.setData(uri);
                        resultIntent.putExtra(ContactsContract.Contacts.DISPLAY_NAME, name);
                        int idx2 = c.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                        if(-1<idx2)
                        {
                            long lContactId = c.getLong(idx2);
                            resultIntent.putExtra(ContactsContract.Data.CONTACT_ID, lContactId);
                        }
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    } else if( mMode == MODE_PICKER_FAVORITE )
                    {
                         Cursor c = (Cursor) mAdapter.getItem(position);
                         final int idx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                         
                         String name = null;
                         if(idx >=0) name = c.getString(idx);
                         Uri uri = getContactUri(position);
                         // Favorite and single group member picking start the default action
                         // screen with both flags false, which in launchDefaultActionActivity
                         // starts it without waiting for a result.
                         launchDefaultActionActivity(uri, name,false,false);
                    } else if( mMode == MODE_GROUP_MEMBER_SINGLE_PICKER )
                    {
                        final Cursor c = (Cursor) mAdapter.getItem(position);
                        
                        final int idx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String name = null;
                        if(idx >=0) name = c.getString(idx);
                        Uri uri = ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI,id);
                        launchDefaultActionActivity(uri, name,false,false);
                    }  else if( ( mMode & MODE_MASK_PICKER ) == MODE_MASK_PICKER )
                    {
                        Cursor c = (Cursor) mAdapter.getItem(position);
                        final int idx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                        String name = null;
                        if(idx >=0) name = c.getString(idx);
                        String lookupKey = c.getString(lookupIdx);
                        Uri uri = ContactsContract.Contacts.getLookupUri(id,lookupKey);
                        // Generic pickers return the lookup URI with a read URI permission grant.
                        returnPickerResult(c,name,uri, id, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    if(bClose)
                    finishSelf();
            }
            else
            {
                    super.onListItemClick(l, v, originalPosition, id);
            }
        }
    }

    
    private static final String ACTION_SELECT_DEFAULT_ACTION = "com.htc.contacts.ACTION_SELECT_DEFAULT_ACTION";

    
    /**
     * Shortcut and dial requests OR a small index into this base, giving 0x800001 and 0x800002.
     * This keeps them apart from SUBACTIVITY_NEW_CONTACT (1) used by handleCreateNew, so
     * onActivityResult can route on the exact value.
     */
    private static final int REQUEST_CODE_BASE = 0x800000;

    
    /**
     * The two request codes are REQUEST_CODE_BASE with 1 and 2 set, as the javadoc above
     * describes.
     */
    private static final int REQUEST_CODE_PICK_SHORTCUT_ACTION = REQUEST_CODE_BASE | 1;

    
    private static final int REQUEST_CODE_PICK_DIAL_ACTION = REQUEST_CODE_BASE | 2;

        
    /**
     * Returns "column IN ( ids )" with ids joined by "  ,"; for ("_id", [4, 9]) the result is "_id
     * IN ( 4  ,9 ) ". A null or empty list returns null, which the favorite selections treat as no
     * include clause.
     */
    private static String generateIncludeString(String orignalString, ArrayList<Integer> addlist){
        
        String additionalSelection = null;
        
        StringBuffer addBuf = new StringBuffer();
        
        int addSelectionSize = 0;
        
        if(addlist != null){
            
            addSelectionSize = addlist.size();
        }
        
        if (addSelectionSize > 0 ){
            
            for(int i = 0 ; i < addSelectionSize; i++){
                
                int id = addlist.get(i).intValue();
                
                addBuf.append(id);
                
                if(i < addSelectionSize -1  ) {
                
                    addBuf.append("  ,");
                }
            }
            
            additionalSelection = orignalString + "   IN ( " + addBuf.toString() + " ) ";
        }
        
        return additionalSelection ;
    }

    
    /**
     * Same form as generateIncludeString with NOT IN; a null or empty list returns null, meaning
     * nothing is excluded.
     */
    private static String generateExcludeString(String orignalString, ArrayList<Integer> removeList){
        
        String excludeSelection = null;
        
        int excludeSelectionSize = 0;
        
        if(removeList != null){
            
            excludeSelectionSize = removeList.size();
        } 
        
        StringBuffer removeBuf  = new StringBuffer();
        
        if ( excludeSelectionSize > 0 ){
            
            for(int i = 0 ; i < excludeSelectionSize; i++){
                
                int id = removeList.get(i).intValue();
                
                removeBuf.append(id);
                
                if (i < excludeSelectionSize -1 ) {
                
                    removeBuf.append("  ,");
                }
            }
            
            excludeSelection = orignalString + "   NOT IN ( " + removeBuf.toString() + " ) ";
        }
        
        return excludeSelection;
    }

    
    
    /**
     * Turns the local sub header and company directory search on while the query is non-empty and
     * off when it is empty, then refreshes the composite adapter; it only acts when directory
     * search is enabled and all three adapters exist.
     */
    protected void ensureSubTitle(CharSequence queryStr) {
        if (shouldEnableCompanyDirectorySearch() && mSecondAdapter != null && 
            mFirstAdapter != null && mListAdapter != null) {
            if (queryStr.length() > 0) {
                mFirstAdapter.setSubHeaderEnabled(true);
                mFirstAdapter.setAutoHideSubHeaderEnabled(true);
                mSecondAdapter.enableCompanySearch(true);
            } else {
                mFirstAdapter.setSubHeaderEnabled(false);
                mFirstAdapter.setAutoHideSubHeaderEnabled(false);
                mSecondAdapter.enableCompanySearch(false);
            }
            mListAdapter.notifyDataSetChanged();
        }
    }

    
    
    /**
     * Debug-only listing of the selected ids and group titles in the result intent.
     */
    protected void dumpResult(Intent data){
        Log.v("ContactListSearchFragment", "dumpResult E");
        
        ArrayList<Integer> result = data.getIntegerArrayListExtra("SELECTED_ID");
        
        for( Integer value : result) {
            Log.v("ContactListSearchFragment","result: "+ value);
        }
           
        ArrayList<String> result_group_title = data.getStringArrayListExtra("SELECTED_GROUP_TITLE");
        
        if(result_group_title != null) {
            
            for( String value : result_group_title) {
                Log.v("ContactListSearchFragment","result: "+ value);
            }            
        }
        
        Log.v("ContactListSearchFragment", "dumpResult X");
    }

    
    /**
     * Background color comes from the theme's text selection color and foreground from a resource;
     * both spans must exist before setInitialAdapter hands them to the directory adapter.
     */
    private void initSpanColor() {
        Resources res = getResources();
        BACKGROUND_SPAN_COLOR = ResourcesUtils.getThemeColor(getActivity(), ResourcesUtils.peopleThemeInfo.getTextSelectionThemeColor());
        BACKGROUND_SPAN = new BackgroundColorSpan(BACKGROUND_SPAN_COLOR);
        FOREGROUND_SPAN_COLOR = res.getColor(R.color.contacts_highlight_color_black);
        FOREGROUND_SPAN = new ForegroundColorSpan(FOREGROUND_SPAN_COLOR);
    }

    
    /**
     * Returns null when the contact has fewer than two matching data rows, after putting the
     * single row, if any, into values; otherwise returns an unshown dialog.
     */
    private HtcAlertDialog createPickDataDialog(String title, Uri uri, String[] mimeType, ContentValues values) {
        SingleChoicePickerDialogHandler hdl = new SingleChoicePickerDialogHandler();
        return hdl.create(getActivity(), title, uri, mimeType, values);
    }

    
    /**
     * Legacy phone and postal modes return URIs of the old public contacts API, other modes a Data
     * URI. Phone modes add the number under two keys, postal modes under "postal", and email adds
     * no number extra. A positive person id is added as a one-element int array under "result".
     */
    private void returnGetSinglePhoneNumber(long personId, long dataId, String number)
    {
        Intent intent = new Intent();

        Uri uri;
        if (mMode == MODE_LEGACY_PICK_PHONE)
        {
            uri = ContentUris.withAppendedId(android.provider.Contacts.Phones.CONTENT_URI, dataId);
            intent.putExtra("phone", number);
            intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        }
        else if (mMode == MODE_LEGACY_PICK_POSTAL)
        {
            uri = ContentUris.withAppendedId(android.provider.Contacts.ContactMethods.CONTENT_URI, dataId);
            intent.putExtra("postal", number);
        }
        else
        {
            uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId);

            if (mMode == MODE_PICK_PHONE)
            {
                intent.putExtra("phone", number);
                intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
            }
            else if (mMode == MODE_PICK_POSTAL)
            {
                intent.putExtra("postal", number);
            }
        }

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(uri);

        if(personId > 0 ) {
            
            int  id  = (int)personId;

            int[] personid = new int[] {id};
            
            intent.putExtra("result", personid);                
        }
        
        getActivity().setResult(Activity.RESULT_OK, intent);

        finishSelf();
    }

    
    /**
     * Does nothing for a null URI. finishWhenAssigned takes precedence and waits for a shortcut
     * action; otherwise pickDataDisplay waits for a call action; otherwise the screen starts
     * without waiting, with the group name and a person id parsed from the URI.
     */
    private void launchDefaultActionActivity(Uri contactUri,String displayName, boolean pickDataDisplay, boolean finishWhenAssigned) {
        
        if(contactUri != null) {

            Intent intent = new Intent(ACTION_SELECT_DEFAULT_ACTION);
            
            intent.putExtra("for_shortcut", finishWhenAssigned);
            
            intent.putExtra("for_pick_only", pickDataDisplay);
            
            intent.putExtra("display_name", displayName);
            
            intent.setData(contactUri);          
            
            if (finishWhenAssigned ) {

                intent.putExtra("ShortcutAction", mShortcutAction);
                
                mSelectContactUri  = contactUri;
                
                startActivityForResult(intent, REQUEST_CODE_PICK_SHORTCUT_ACTION);
            }
            else if(pickDataDisplay ) {

                intent.putExtra("ShortcutAction", Intent.ACTION_CALL);
                
                mSelectContactUri = contactUri;
                
                startActivityForResult(intent, REQUEST_CODE_PICK_DIAL_ACTION);                     
            }
            else {
                intent.setData(contactUri);
                
                intent.putExtra("not_member", true);
                
                intent.putExtra("person_id", ContentUris.parseId(contactUri));
                
                intent.putExtra("enable_contact_card_option", true);
                
                intent.putExtra("default_action_for_group", getIntent().getStringExtra("group_name"));
                
               startActivity(intent);
            }                      
        }
    }

    
    /**
     * Results other than RESULT_OK are ignored and the screen stays open. A shortcut result is
     * turned into a shortcut intent, a broadcast is sent and the screen closes. A dial result is
     * returned with the picked contact id added. Other codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_PICK_SHORTCUT_ACTION == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Intent resultIntent = returnContactToShortCut(data);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                informWidgetForShortCut();
                finishSelf();
            }
        }
        else if (REQUEST_CODE_PICK_DIAL_ACTION == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                Intent resultIntent = data;
                resultIntent.putExtra("contactId", mSelectContactUri.getLastPathSegment());
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                finishSelf();
            }
        }

        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

   
    
    /**
     * Returns null when data or its action is null. Otherwise the picked action intent is wrapped
     * as the shortcut intent with a display name and an icon: the contact photo, or the avatar
     * resource, scaled to shortcut size with an action badge drawn at the bottom right. If an
     * error occurs midway, the intent is returned with the extras set so far.
     */
    private Intent returnContactToShortCut(Intent data) {
                
        if (data == null)
            return null;
        
        String action = data.getAction();
                
        String sOriginalAction = null;
        
        if (action == null)
            return null;
                
        Intent shortcutIntent = new Intent();

        try {
            sOriginalAction = action;
            
            String displayName  = data.getStringExtra("display_name");
            
            String actionTitle = "";          
            
            // Only the view action has its data replaced with the picked contact URI; call and
            // send actions keep the data chosen on the action screen.
            if (action.equals(Intent.ACTION_VIEW)) {              
                data.setData(mSelectContactUri); 
                actionTitle = getString(R.string.va_view);                
            }
            else if (action.equals(Intent.ACTION_CALL) || action.equals("android.intent.action.CALL_PRIVILEGED") ) {                
                actionTitle = getString(R.string.va_call);                
            } 
            else if (action.equals(Intent.ACTION_SENDTO) || action.equals(Intent.ACTION_SEND) ) {                
                actionTitle = getString(R.string.htc_menu_send_to);                
            }             
            
            if (TextUtils.isEmpty(displayName)) {
                displayName = getString(R.string.unknown_contacts);
            }
           
            data.putExtra("ContactUri", "people" + mSelectContactUri.getLastPathSegment());            
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, data);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, displayName);
            
            long photoId = 0;
            
            ContentResolver cr = getActivity().getContentResolver();
            
            final Cursor c = cr.query(mSelectContactUri, new String[] { "photo_id" }, 
                    null, null, null);
            if (c.moveToFirst()) {
                photoId = c.getLong(0);
            }
            c.close();
            
            Bitmap bitmap = PhotoUtils.loadThumbnail(
                    getActivity().getContentResolver(), photoId);
            
            int nResID = ResourcesUtils.ShortcutIcon.getShortCutAvator();
            
            if (bitmap == null) {             
                bitmap = BitmapFactory.decodeResource(getResources(), nResID);
            }
            
            if (bitmap != null) {
                
                int nResId = -1;
                
                if (sOriginalAction.equals(Intent.ACTION_VIEW)
                        || sOriginalAction.equals(ContactsContract.QuickContact.ACTION_QUICK_CONTACT)) {
                    nResId = ResourcesUtils.ShortcutIcon.getContactIcon();
                    
                }
                else if (sOriginalAction.equals(Intent.ACTION_CALL) || sOriginalAction.equals("android.intent.action.CALL_PRIVILEGED")) {
                    int nType = -1;
                    nType = data.getIntExtra("type_phone_type", -1);
                    
                    if (-1 != nType) {
                        if (DEBUG) Log.d("ContactListSearchFragment", "returnContactToShortCut Call nType: " + nType);
                        nResId = ContactsUtils.getShortcutDrawableIdOfPhoneType(nType);
                    }
                }
                else if(sOriginalAction.equals(Intent.ACTION_SENDTO) || sOriginalAction.equals(Intent.ACTION_SEND)) {
                    if (data.getBooleanExtra("type_mail", false)) {
                        if (DEBUG) Log.d("ContactListSearchFragment", "returnContactToShortCut Mail");
                        nResId = ResourcesUtils.ShortcutIcon.getEmailIcon();
                    } else if (data.getBooleanExtra("type_message", false)) {
                        if (DEBUG) Log.d("ContactListSearchFragment", "returnContactToShortCut Message");
                        nResId = ResourcesUtils.ShortcutIcon.getSMSIcon();
                    }
                }
                // An icon extra is added only when a badge resource was chosen, so a view, call or
                // send action without a known type gives a shortcut with no icon.
                if (-1 != nResId) {
                    int nShortCutSize = ResolutionUtils.getShortCutSize(mAppContext);
                    Bitmap newBitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            nShortCutSize, nShortCutSize, true);
                    
                    if (newBitmap != null) {
                        Bitmap idIcon = PhotoUtils.getBitmapWithBitmap(getResources(), 
                                ResourcesUtils.ShortcutIcon.getPeopleButton(), nResId, PhotoUtils.CENTER);       
                        // drawOverlay draws onto the bitmap, so an immutable scaled bitmap is
                        // copied to a mutable one first.
                        if (!newBitmap.isMutable()) {
                            Bitmap mutableBitmap = newBitmap.copy(newBitmap.getConfig(), true);
                            if (mutableBitmap != null) {
                                newBitmap = mutableBitmap;
                            }
                        }
                        
                        PhotoUtils.drawOverlay(newBitmap, idIcon, PhotoUtils.BOTTOM_RIGHT);
                        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                        newBitmap);                    
                    }
                }
            } else {
                shortcutIntent
                .putExtra(
                        Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(getActivity().getApplication(),nResID));                
            }
            
        } catch (OutOfMemoryError e) {
            Log.e("ContactListSearchFragment", "loadContactPhoto: OutOfMemoryError", e);
        } catch (Exception e) {
            Log.e("ContactListSearchFragment", "loadContactPhoto: exception", e);
        }
        
                
        return shortcutIntent;
    }

    
    /**
     * Broadcasts the launcher slider action with the state false after a shortcut was created.
     */
    private void informWidgetForShortCut() {
        final Intent it = new Intent("com.htc.launcher.ThemeChooser.action.silder_change");
        it.putExtra("silder_state", false);
        getActivity().sendBroadcast(it);
    }

       
    
    /**
     * Returns true only when none of the first group of keys is present and at least one phone or
     * email key is. Extras {phone} give true, {phone, name} give false, and null extras give
     * false. bInsertOtherData starts true and turns false as soon as a key of the first group is
     * found.
     */
    private boolean checkExtrasHasOnlyPhoneOrEmail(Bundle extras) {
        boolean dataMoreOverPhoneOrEmail = false;
        
        if (extras != null) {
            boolean bInsertOtherData = true;
            boolean bInsertPhoneOrEmail = false;
            
            // No other data inserted.
            if (extras.containsKey("name")
                    || extras.containsKey("phonetic_name")
                    || extras.containsKey("postal_type")
                    || extras.containsKey("postal")
                    || extras.containsKey("im_protocol")
                    || extras.containsKey("im_handle")
                    || extras.containsKey("company")
                    || extras.containsKey("job_title")
                    || extras.containsKey("notes")
                    || extras.containsKey("data")) {
                bInsertOtherData = false;
            }
            
            String phone = extras.getString("phone");
            String androidPhone = extras.getString("android.intent.extra.PHONE_NUMBER");
            String securdryPhone = extras.getString("secondary_phone");
            String tertiaryPhone = extras.getString("tertiary_phone");
            String email = extras.getString("email");
            String securdryEmail = extras.getString("secondary_email");
            String tertiaryEmail = extras.getString("tertiary_email");
            String androidEmail = extras.getString("android.intent.extra.EMAIL");

            if(phone != null || androidPhone != null ||  securdryPhone != null 
                    || tertiaryPhone != null || email != null || androidEmail != null
                    || securdryEmail != null || tertiaryEmail != null)
                bInsertPhoneOrEmail = true;
            
            if(bInsertOtherData == true && bInsertPhoneOrEmail == true)
                dataMoreOverPhoneOrEmail = true;
        }
        return dataMoreOverPhoneOrEmail;
    }

    
    
    /**
     * Appends a condition that excludes read-only contacts.
     *
     * @param oldWhere A string representing the where clause to be used on the query
     * @param column An exclude field, value should be 0 or 1.
     * @return A new where string
     */
    protected String appendExcludeReadOnlyContacts(String oldWhere, String column) {
        // An empty clause gives "column = 0 "; otherwise the old clause is wrapped, e.g. ("a=1",
        // "col") gives "( a=1 )  AND col = 0 ". The trailing space lets callers append "AND ..."
        // directly.
        String whereClause;
        
        if (TextUtils.isEmpty(oldWhere)) {
            whereClause = column + " = 0 ";
        }
        else {
            whereClause = "( " + oldWhere + " )  AND " + column + " = 0 ";
        }
        return whereClause;
    }

    
    
    /**
     * Adds a clause keeping rows whose column is null or differs from one social network account
     * type; with an empty old clause the result is just that parenthesised clause.
     */
    private String appendExcludeVcardLimitContacts(String oldWhere, String column) {
        String whereClause = "";

        if (TextUtils.isEmpty(oldWhere)) {
            whereClause = "";
        } else {
            whereClause = oldWhere + "  AND ";
        }

        whereClause = whereClause + "  ( " + column + "  IS NULL OR  "  + column + "<>"
                + DatabaseUtils.sqlEscapeString("com.htc.socialnetwork.facebook") + " ) " ;
        
        return whereClause;
    }

    
    /**
     * Enables the save button only with at least one checked row. The label is the resource text
     * followed by the count, e.g. " (3/10)" with a limit of 10, or " (3)" without a limit.
     */
    protected void updateSaveButtonState() {
        if (mSaveButton != null) {
            int checkedCount = countCheckedItem();
            mSaveButton.setEnabled(checkedCount > 0);
            mSaveButton.setFocusable(checkedCount > 0);
            String buttonLabel = getString(mSaveButtonTextResId);
            if (getPickerMaxSelectedNumber() > 0) {
                buttonLabel += " (" + checkedCount +"/" + getPickerMaxSelectedNumber() + ")";
            } else {
                buttonLabel += (" (" + checkedCount + ")");
            }
            mSaveButton.setText(buttonLabel);
        }
    }

    
    /**
     * Counts true values in the whole cache, including ids that are not in the current filtered
     * view.
     */
    protected int countCheckedItem() {
        LongSparseArray<Boolean> selectedItemArrayList = mCacheBooleanArray;
        int nSize = selectedItemArrayList.size();
        int checkedCount = 0;
        for (int i = 0; i < nSize; ++i) {
            Boolean item = selectedItemArrayList.valueAt(i);
            if (item != null && item) {
                ++checkedCount;
            }
        }
        return checkedCount;
    }

    
    /**
     * Builds the base where clause from the flags and the filter_account_mode extra. Modes 1, 2
     * and 4 also overwrite mIsExcludeSIM, which getUriToQuery and getInsertContactIntent read, so
     * what they see depends on whether this method ran before them. An empty result means no
     * condition.
     */
    @Override
    protected String getContactSelection() {
        String result = "";
        
        if (!mIsShowAnySoialNetworkContact) {
            result = appendAndSelectionSting(
                    result,
                    " ( ext_account_Type <> "
                            + DatabaseUtils
                                    .sqlEscapeString("com.htc.socialnetwork.flickr")
                            + " ) ");
        }

        // One fixed account type is hidden in every mode except MODE_DELETE.
        if (mMode != MODE_DELETE) {
            result = appendAndSelectionSting(result,
                    "ext_account_Type <> 'com.htc.yellowpages'");
        }

        if (mDisplayOnlyPhones) {
            result = appendAndSelectionSting(result, "has_phone_number"
                            + "=1");
        }
        
        int account_mode = getIntent().getIntExtra("filter_account_mode", 0);
        switch (account_mode) {
            case 1:
                result = appendAndSelectionSting(result,
                        HtcContactsContract.Picker.PICK_SIM_CONTACT);
                mIsExcludeSIM = false;
                break;
            case 2:
                result = appendAndSelectionSting(result,
                        HtcContactsContract.Picker.EXCLUDE_SIM_CONTACT);
                mIsExcludeSIM = true;
                break;
            case 3:
                result = appendExcludeReadOnlyContacts(result,
                        "contact_is_read_only");
                break;
            case 4:

                // Mode 4 combines the read-only exclusion with the exclude-SIM clause.
                result = appendExcludeReadOnlyContacts(result,
                        "contact_is_read_only")
                        + " AND " + HtcContactsContract.Picker.EXCLUDE_SIM_CONTACT;

                mIsExcludeSIM = true;

                break;
            default:
                // Do nothing for filtering.
                break;
        }

        if (DEBUG) {
            Log.d("ContactListSearchFragment","---------PICK_ACCOUNT: "+result + " ?mIsExcludeSIM  =" +mIsExcludeSIM) ;
        }
        
        // Without an account filter mode, a set mIsExcludeSIM adds the exclude-SIM clause.
        if ((account_mode == 0)
                && (mIsExcludeSIM == true)) {
            // Exclude SIM to use default filter.
            result = appendAndSelectionSting(result, HtcContactsContract.Picker.EXCLUDE_SIM_CONTACT);
        }
        
        if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
            String projections[] = getProjectionForQuery();
            
            if (projections != null) {
                String mAccountTypeColumn = null;
                
                if (containColumn(projections, "ext_account_Type")) {
                    mAccountTypeColumn = "ext_account_Type";
                } else if (containColumn(projections, "account_type")) {
                    mAccountTypeColumn = "account_type";
                }
                if (!TextUtils.isEmpty(mAccountTypeColumn)) {
                    result = appendAndSelectionSting(
                            result,
                            mAccountTypeColumn
                                    + "<>"
                                    + DatabaseUtils
                                            .sqlEscapeString("com.whitepages.nameid.account"));
                }
            }
        }
        
        if ((account_mode == 0)
                && (mIsExcludeSIM == false) && mIsExcludeSIMsSDNFDN 
                && Constants.isSIMExtraDialNumberEnabled) {
            
            // "1" stands in for an empty clause so the result remains valid SQL, e.g. "1 AND
            // (ext_account_name<> 'SIM_SDN' AND ...)".
            result = new StringBuilder().append(TextUtils.isEmpty(result) ? "1" : result)
                    .append(" AND (").append("ext_account_name").append("<> ")
                    .append(DatabaseUtils.sqlEscapeString("SIM_SDN")).append(" AND ")
                    .append("ext_account_name").append("<> ")
                    .append(DatabaseUtils.sqlEscapeString("SIM_FDN")).append(" ) ")
                    .toString();
        }

        if (mIsOnlyVisibleContact) {
            if (!TextUtils.isEmpty(result)) {
                result = result + " AND " + "in_visible_group" + " = 1";
            } else {
                result = "in_visible_group" + " = 1";
            }
        }
        return result;
    }

    

    /**
     * Raw contact URI used by the account and joint member modes, with the raw path segment added.
     */
    protected Uri getRawContactUri() {
        return Uri.parse("content://com.android.contacts/raw_contacts/raw");
    }

    
    @Override
    protected boolean isFastScrollerEnabled() {
        return true;
    }

     
    
    /**
     * Insert-or-edit forwards the caller's result to the new-contact screen, passes
     * EXTRA_EXCLUDE_SIM=false over the value from getInsertContactIntent, copies the extras with
     * picker_mode, and closes. Other modes keep this screen open and copy the extras as they are.
     */
    protected void handleCreateNew (){
         if (mMode == MODE_INSERT_OR_EDIT_CONTACT) {
             
                   Intent intent = getInsertContactIntent();
                   
                   intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                   
                   intent.putExtra("EXTRA_EXCLUDE_SIM", false);
                   
                   Bundle extra = getIntent().getExtras();
                   
                   Bundle extra_bundle = recopyExtra(extra);
                   
                   extra_bundle.putBoolean("picker_mode", (mMode & MODE_MASK_PICKER) != 0);
                   
                   intent.putExtras(extra_bundle);
                   
                   startActivity(intent);
                   
                   finishSelf();            
         }
         else {
                 Intent intent = getInsertContactIntent();
                 
                 Bundle extra = getIntent().getExtras();
                 
                 if (extra == null) {
                     extra = new Bundle();
                 } 
                 
                 intent.putExtras(extra);
                 
                 // Unlike the branch above, this waits for a result under SUBACTIVITY_NEW_CONTACT. That
                 // code falls through to super.onActivityResult.
                 startActivityForResult(intent, SUBACTIVITY_NEW_CONTACT);
         }         
     }

     
       
    // Selects contacts that have data of the given mimetype.
    private String getOnlyWithDataWhereString(String mimeType){
        
        String withWhereClause;
        
        withWhereClause  = "EXISTS (" + 
                           "      SELECT *" +
                           "      FROM raw_contacts join data on (data.raw_contact_id = raw_contacts._id)" +
                           "  join mimetypes on (mimetypes._id = mimetype_id)" +
                           "      where contacts._id =raw_contacts.contact_id   AND mimetype = " +
                                    DatabaseUtils.sqlEscapeString(mimeType) + 
                           "      " + ") ";
        return withWhereClause;
    }

        
    /**
     * True when the intent has at least one of the listed extras, false when it has none.
     */
    private static boolean isHasInsertDataExtraOverSIM(Intent intent) {
        boolean result = true;
        String[] dataOverSIM = {"email", 
                                "postal",
                                "company",
                                "im_protocol",
                                "im_handle",
                                "phonetic_name", 
                                "data",
                                "ConImage",
                                "cropImage",
                                "android.intent.extra.EMAIL",};

        for (String key : dataOverSIM) {
            if (intent.hasExtra(key)) {
                result = true;
                break;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Called on the background filter thread; the message moves the UI work onto the handler's
     * thread, and nothing is sent once the fragment is detached.
     */
    @Override
    protected void onFilterComplete(Cursor cursor) {
        if (isAdded()) {
            super.onFilterComplete(cursor);
            // Cursor handling is passed to the handler as HANDLER_EVENT_FILTER_COMPLETE so UI work runs
            // on the handler's thread, and only while the fragment is attached.
            Message msg = mHandler.obtainMessage(HANDLER_EVENT_FILTER_COMPLETE, cursor);
            mHandler.sendMessage(msg);
        }
    }

    protected void onFilterCompleteUIActionAfterChangeCursor() {
        // Any pending HANDLE_FILTER_COMPLETE_DELAYED_ACTION_AFTER_CHANGE_CURSOR is removed and then
        // posted again with a 100 ms delay, so a burst of cursor changes produces a single UI action
        // after the last one.
        mHandler.removeMessages(HANDLE_FILTER_COMPLETE_DELAYED_ACTION_AFTER_CHANGE_CURSOR);
        if (isAdded()) {
            mHandler.sendEmptyMessageDelayed(HANDLE_FILTER_COMPLETE_DELAYED_ACTION_AFTER_CHANGE_CURSOR, 100);
        }
    }

    /**
     * Hook run on the handler's thread after a filter completes; here it only logs.
     */
    protected void onFilterCompleteUIAction(Cursor cursor) {
        if (DEBUG) Log.i("ContactListSearchFragment", "onFilterCompleteUIAction");
    }

    /**
     * Reads keyCode from the keyCodeBundle extra; a bundle without the key gives 0, which equals
     * KEYCODE_UNKNOWN.
     */
    private int getExtraKeyCode(int defaultVal) {
        Bundle extraBundle = getIntent().getBundleExtra("keyCodeBundle");
        return (extraBundle != null) ? extraBundle.getInt("keyCode") : defaultVal;
    }

    /**
     * Converts a key code into its character with no meta state; for KEYCODE_A this is "a". A key
     * with no character yields char 0, which is not graphic, so null is returned.
     */
    private String getKeyCodeToCharString(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        String str = String.valueOf((char)event.getUnicodeChar());
        return (!TextUtils.isEmpty(str) && TextUtils.isGraphic(str)) ? str : null;
    }

    /**
     * Each id is cast to int, keeping only its low 32 bits; 4294967297 becomes 1.
     */
    protected ArrayList<Integer> transferLongListToIntegerList(ArrayList<Long> doubleCheckList) {
        ArrayList<Integer> returnList = new ArrayList<Integer>();
        for (long longValue: doubleCheckList) {
            returnList.add((int) longValue);
        }
        return returnList;
    }

    /**
     * After the adapter takes a new cursor, the selection cache is pruned, mIsFreshing is cleared,
     * and with DefaultCheckAll every new row is checked while earlier choices are kept.
     */
    @Override
    protected void onQueryAndAdapterFinish(Cursor cursor) {
        super.onQueryAndAdapterFinish(cursor);
        handleSelectionCacheUpdate();

        mIsFreshing = false;

        if(mDefaultCheckAll) {
            setAllItemChecked(true, true);
            updateSaveButtonState();
        }
    }

    protected void handleSelectionCacheUpdate()
    {
        // Selection caching only applies when the MODE_MASK_MULTPLE_LIST bit is set or multiple selection
        // was requested by the intent.
        if((((mMode & MODE_MASK_MULTPLE_LIST) > 0) || mIsRequestMultipleSelection) && mAdapter != null && isAdded()) {
            // Collecting ids stops at the first IllegalStateException, such as a closed cursor,
            // and keeps the ids read so far.
            HashSet<Long> tempSet = new HashSet<Long>();
            int iSize = mAdapter.getCount();
            for (int i=0; i<iSize; i++) {
                try{
                    long id = mAdapter.getItemId(i);
                    tempSet.add(id);
                } catch (IllegalStateException e){
                    Log.w("ContactListSearchFragment", "", e);
                    break;
                }
            }

            // When previous ids were [1, 2, 3] and the refreshed result has [2, 3, 4], id 1 is
            // removed from the cache and the save button label is updated.
            if(mIsFreshing) {
                // Drop the cached selection state of items that are no longer in the result.
                HashSet<Long> diffsSet = new HashSet<Long>();
                for(Long id : mFinalQueryList) {
                    if(!tempSet.contains(id)) {
                        diffsSet.add(id);
                    }
                }
                if(diffsSet.size() > 0) {
                    for(Long id : diffsSet) {
                        mCacheBooleanArray.remove(id);
                        // The SIM maps are pruned only in MODE_DELETE or when SIM info is
                        // being obtained; otherwise only the checked-state cache is touched.
                        if (MODE_DELETE != mMode && !mIsObtainSIMInfo) {
                            continue;
                        }
                        mIsSimMap.remove(id);
                        if(mIsObtainIsSDN)
                            mIsSimSDNMap.remove(id);
                        if(mIsObtainIsFDN)
                            mIsSimFDNMap.remove(id);
                    }
                    updateSaveButtonState();
                }
            }
            // The current ids replace the stored list on every call, whether or not pruning ran.
            mFinalQueryList.clear();
            mFinalQueryList.addAll(tempSet);
        }
    }

    /**
     * Legacy person and pick-to-view modes use the superclass projection, other picker-mask modes
     * the picker projection with account type and sort keys, and everything else the superclass
     * one.
     */
    @Override
    protected String[] getProjectionForQuery() {
        if (mMode == MODE_LEGACY_PICK_PERSON
                || mMode == MODE_LEGACY_PICK_OR_CREATE_PERSON
                || mMode == MODE_QUERY_PICK_TO_VIEW) {
            return super.getProjectionForQuery();
        } else {
            if ((mMode & MODE_MASK_PICKER) == MODE_MASK_PICKER) {
                return CONTACTS_SUMMARY_PICKER_PROJECTION;
            }
        }
        return super.getProjectionForQuery();
    }

    /**
     * Adds EXTRA_EXCLUDE_SIM=true when SIM contacts are excluded from this list.
     */
    @Override
    protected Intent getInsertContactIntent() {
        Intent intent = super.getInsertContactIntent();
        if (mIsExcludeSIM) {
            intent.putExtra("EXTRA_EXCLUDE_SIM", true);
        }
        return intent;
    }

    /**
     * Returns the exception without throwing it; the caller has to throw it.
     */
    protected RuntimeException throwWarningException(String msg) {
        return new RuntimeException(msg);
    }

    /**
     * Callers pass the ext_account_name column value; only the exact string SIM_SDN matches, and
     * null never does.
     */
    protected static final boolean isSIMSDNContact(String accountTypeString) {
        return accountTypeString != null && "SIM_SDN".equals(accountTypeString);
    }

    /**
     * Same check as isSIMSDNContact for the exact string SIM_FDN.
     */
    protected static final boolean isSIMFDNContact(String accountTypeString) {
        return accountTypeString != null && "SIM_FDN".equals(accountTypeString);
    }

    /**
     * Removing group members and joint raw contacts never show section headers, the common pickers
     * follow the provider-based feature setting, and the group, delete, favorite and account
     * pickers always show them; any other mode uses the superclass.
     */
    @Override
    protected boolean isEnableSectionIndexer(int mode) {
        switch (mode) {
            case MODE_GROUP_MEMBER_REMOVE_PICKER:
            case MODE_PICKER_JOINT_RAWCONTACTS:
                return false;
            case MODE_PICK_CONTACT:
            case MODE_LEGACY_PICK_PERSON:
            case MODE_INSERT_OR_EDIT_CONTACT:
            case MODE_PICK_OR_CREATE_CONTACT:
            case MODE_LEGACY_PICK_OR_CREATE_PERSON:
            case MODE_QUERY_PICK_TO_VIEW:
            case MODE_PICK_PHONE:
            case MODE_PICK_POSTAL:
            case MODE_LEGACY_PICK_PHONE:
            case MODE_CUSTOM:
            case MODE_STARRED:
            case MODE_FREQUENT:
            case MODE_STREQUENT:
                return FeatureUtil.calculateSectionIndexerbyProvider();
            case MODE_GROUP_MEMBER_PICKER:
            case MODE_JUST_PICK_FAVORITE:
            case MODE_MULTIPLE_PICKER:
            case MODE_DELETE:
            case MODE_GROUP_MEMBER_SINGLE_PICKER:
            case MODE_PICKER_FAVORITE:
            case MODE_PICKER_ACCOUNT:
            case MODE_MULTIPLE_PICKER_RAWCONTACTS:
                return true;
        }
        return super.isEnableSectionIndexer(mode);
    }

    /**
     * Adds a non-empty filter as a path segment to getUriToQuery(); an empty filter leaves the URI
     * unchanged.
     */
    protected Uri getDoFilterUri(String filterText) {
        Uri contactsUri = getUriToQuery();
        if (!TextUtils.isEmpty(filterText)) {
            contactsUri = contactsUri.buildUpon().appendPath(filterText).build();
        }
        return contactsUri;
    }

    private void retreateSIMShowHide() {
        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        if (bundle != null) {
            if (!bundle.containsKey("filter_account_mode")) {
            }
        }
    }

    /**
     * Both the context menu and company directory search follow mIsSimpleSearchContact, which
     * checkMode sets only for search actions.
     */
    protected boolean shouldEnableContextMenu() {
        return mIsSimpleSearchContact;
    }

    protected boolean shouldEnableCompanyDirectorySearch() {
        return mIsSimpleSearchContact;
    }

    /**
     * Opens the directory contact with a URI built from the directory cursor row and its account
     * directory.
     */
    protected void startViewColleageActivity(Cursor cursor, DirectoryUtils.AccountDirectory account) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.htc.contacts", "com.htc.contacts.HtcViewCompanyContactActivity");
        intent.setData(DirectoryUtils.ContactDirectoryQuery.getContactUri(cursor, account));
        startActivity(intent);
    }

    /**
     * Drops the cursor from the debug leak list before the superclass closes it.
     */
    @Override
    public void closeCursorInBackground(Cursor cursor) {
        if(mIsSimpleSearchContact && DEBUG) {
            mCheckingList.remove(cursor);
        }
        super.closeCursorInBackground(cursor);
    }

    /**
     * Multiple selection can be requested by extra for any mode; it then acts like the
     * multiple-list bit for choice mode, rows, menu and footer.
     */
    protected void ensureRequestMultiSelection() {
        mIsRequestMultipleSelection = getIntent().getBooleanExtra("EXTRA_PICKER_REQUST_MUTIPLE_SELECTION", false);
    }

    /**
     * Returns true when local plus directory rows exceed the limit; with a limit of 10, 8 local
     * and 3 directory rows give 11, so true. A negative or Integer.MAX_VALUE limit never blocks.
     */
    protected boolean checkSelectAllOverCounts() {
        if (getPickerMaxSelectedNumber() < 0 || getPickerMaxSelectedNumber() == Integer.MAX_VALUE) {
            return false;
        }
        int localSize = 0;
        int companySize = 0;
        if (mFirstAdapter != null) {
            Cursor personalCursor = mFirstAdapter.getCursor();
            if (personalCursor != null && !personalCursor.isClosed()) {
                localSize = personalCursor.getCount();
            }
        }
        if (mSecondAdapter != null) {
            Cursor companyCursor = mSecondAdapter.getCursor();
            if (companyCursor != null && !companyCursor.isClosed()) {
                companySize = companyCursor.getCount();
            }
        }

        if ((localSize + companySize) > getPickerMaxSelectedNumber()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only a real orientation change closes the options menu.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = getActivity();

        if (mCurrentOrientation != newConfig.orientation && activity != null) {
            mCurrentOrientation = newConfig.orientation;
            activity.closeOptionsMenu();
        }
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return titleBar;
    }

    /**
     * Queries the enterprise contacts list with the default enterprise directory for a non-empty
     * query; the result arrives under HTC_QUERY_TOKEN_WORKER_CONTACT.
     */
    protected void getCursorFromWorker(Context context, String query) {
        if (!TextUtils.isEmpty(query) && context != null) {
            Uri lookupuri = Uri.parse("content://com.android.contacts/contacts/enterprise/simple/list");
            Uri.Builder builder = lookupuri.buildUpon();
            builder.appendPath(query);
            Uri contactsUri = builder.build();
            contactsUri = contactsUri.buildUpon().appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, Long.toString(ContactsContract.Directory.ENTERPRISE_DEFAULT)).build();
            mQueryHandler.startQuery(HTC_QUERY_TOKEN_WORKER_CONTACT, null, contactsUri, null, null, null, null);
        }
    }

    /**
     * Hook for worker-profile results; here it does nothing.
     */
    protected void onQueryWorkderContactsComplete(Cursor cursor) {

    }

    /**
     * checkedItem is shared by the dialog listeners; it starts at -1 so nothing is preselected
     * unless a super-primary row is found.
     */
    private class SingleChoicePickerDialogHandler {
        int checkedItem= -1;

        public HtcAlertDialog create(Context context, String title, Uri contactUri, String[] mimeTypes, ContentValues contactValues) {
            // The dialog uses getActivity() as its context rather than the context argument.
            return createDataDialog(getActivity(), title, contactUri, mimeTypes, contactValues);
        }

        private HtcAlertDialog createDataDialog(Context context, String title, Uri contactUri, String[] mimeTypes, ContentValues contactValues) {
            final ArrayList<CharSequence> peimaryNumberList = new ArrayList<CharSequence>();
            final ArrayList<CharSequence> numberList = new ArrayList<CharSequence>();
            final ArrayList<Integer> phonesIdList = new ArrayList<Integer>();
            // The mimetypes are joined into an OR selection, and the contact's data directory is
            // queried sorted by type ascending.
            StringBuffer selectionBuffer = new StringBuffer();
            int minePe = mimeTypes.length;
            for (int i=0; i<minePe; i++) {
                String mimeType =  mimeTypes[i];
                selectionBuffer.append("mimetype").append(" = ").append(DatabaseUtils.sqlEscapeString(mimeType));
                if (i < minePe-1) {
                    selectionBuffer.append("  OR ");
                }
            }
            final String[] phonesProjection = new String[] {
                    Phone._ID,
                    Phone.NUMBER,
                    Phone.TYPE,
                    Phone.DATA3,
                    Phone.IS_SUPER_PRIMARY,
                    Data.MIMETYPE,
            };
            final long contactIdLong = ContentUris.parseId(contactUri);
            Uri dataUri = ContactsContract.Contacts.CONTENT_URI.buildUpon()
                    .appendPath(Long.toString(contactIdLong)).appendPath(ContactsContract.Contacts.Data.CONTENT_DIRECTORY)
                    .build();
            final ContentResolver contentResolver = getActivity().getContentResolver();
            Cursor cursor = contentResolver.query(dataUri, phonesProjection, selectionBuffer.toString(), null, Phone.TYPE + "  ASC");
            if (cursor != null) {
                int counts = cursor.getCount();
                final int ididx = cursor.getColumnIndex(Phone._ID);
                final int typeidx = cursor.getColumnIndex(Phone.TYPE);
                final int dataidx = cursor.getColumnIndex(Phone.NUMBER);
                final int labelidx = cursor.getColumnIndex(Phone.DATA3);
                final int superPrimaryidx = cursor.getColumnIndex(Phone.IS_SUPER_PRIMARY);
                final int mimeTypeIdx = cursor.getColumnIndex(Data.MIMETYPE);

                // With one row the number, id and mimetype go into contactValues and null is
                // returned; with zero rows the values stay empty, so the caller finds no data id.
                if (counts < 2) {
                    // single data no need show dialog.
                    try {
                        if (cursor.moveToFirst() && contactValues != null) {
                            String number = cursor.getString(dataidx);
                            long data_id = cursor.getLong(ididx);
                            String mimetype = cursor.getString(mimeTypeIdx);
                            contactValues.put(Phone._ID, data_id);
                            contactValues.put(Phone.NUMBER, number);
                            contactValues.put(Data.MIMETYPE, mimetype);
                        }
                    } finally {
                        cursor.close();
                    }
                    return null;
                }
                try{
                    final int DISPLAY_LIMIT_SIZE = 200;
                    int count=0;
                    // The limit check runs after moveToNext, so at most DISPLAY_LIMIT_SIZE entries are listed.
                    // Rows with an empty number are skipped and do not count toward the limit.
                    while (cursor.moveToNext() && count < DISPLAY_LIMIT_SIZE) {
                        int id = cursor.getInt(ididx);
                        final String number = cursor.getString(dataidx);
                        int type = cursor.getInt(typeidx);
                        CharSequence labelSequence;
                        int index = -1;
                        final String label = cursor.getString(labelidx);
                        int isprimary = cursor.getInt(superPrimaryidx);
                        String mimetype = cursor.getString(mimeTypeIdx);
                        // The label resource follows the row's mimetype, falling back to phone
                        // labels for any other type; a custom label in DATA3 takes precedence, and
                        // a missing one gives an empty label.
                        if (mimetype != null)  {
                            if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype))  {
                                index = CommonDataKinds.Phone.getTypeLabelResource(type);
                            } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                index = CommonDataKinds.Email.getTypeLabelResource(type);
                            } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                index = CommonDataKinds.StructuredPostal.getTypeLabelResource(type);
                            } else {
                                index = CommonDataKinds.Phone.getTypeLabelResource(type);
                            }
                        }
                        if (label != null) {
                            labelSequence = label;
                        } else if (index > 0) {
                            labelSequence = getString(index);
                        } else {
                            labelSequence = "";
                        }
                        if (!TextUtils.isEmpty(number)) {
                            phonesIdList.add(id);
                            numberList.add(number);
                            peimaryNumberList.add(labelSequence);
                            // The super-primary row is preselected; its index counts only rows
                            // that were listed.
                            if (isprimary > 0) {
                                checkedItem = count;
                            }
                            count++;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            final Uri finalcontactUri = contactUri;
            final HtcAlertDialog.Builder dataPickerBuilder = new HtcAlertDialog.Builder(context);
            DialogInterface.OnClickListener selectionlistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    checkedItem = which;

                }
            };
            // OK returns the chosen number only when an item is checked; otherwise the dialog
            // closes and nothing is returned.
            DialogInterface.OnClickListener oklistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    StringBuffer buffer = new StringBuffer();
                    if (checkedItem >= 0 && checkedItem < phonesIdList.size()) {
                        buffer.append(numberList.get(checkedItem));
                        long phoneId = phonesIdList.get(checkedItem);
                        long contactId = ContentUris.parseId(finalcontactUri);
                        returnGetSinglePhoneNumber(contactId, phoneId,buffer.toString());
                    }
                }
            };
            DialogInterface.OnClickListener cancellistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                    mDataPickDialog = null;
                    checkedItem = -1;
                }
            };
            dataPickerBuilder.setTitle(title);
            String[] items = new String[numberList.size()];
            int pesize = peimaryNumberList.size();
            // Each item reads "label: number", or just the number when the label is empty,
            // formatted when phone number auto formatting is on.
            for (int i=0; i<items.length; i++) {
                CharSequence cla = "";
                CharSequence num = "";
                if (i<pesize)
                    cla = peimaryNumberList.get(i);
                num = numberList.get(i);
                if (FeatureUtil.isPhoneNumberAutoFormatting()) {
                    num = ContactsUtils.formatPhoneNumber(context, num.toString(), null);
                }
                if(!TextUtils.isEmpty(cla)) {
                    items[i] = cla+": "+num;
                } else {
                    items[i] = ""+num;
                }
            }
            dataPickerBuilder.setSingleChoiceItems(items, checkedItem, selectionlistener);
            dataPickerBuilder.setPositiveButton(R.string.va_ok, oklistener);
            dataPickerBuilder.setNegativeButton(R.string.va_cancel, cancellistener);
            return dataPickerBuilder.create();
        }
    }

    /**
     * Applies typed text as the list filter. beforeTextChanged and onTextChanged record the
     * lengths so afterTextChanged can spot empty-to-text and text-to-empty changes, which also
     * toggle the clear icon. Any change except empty to empty filters. A blank query raises the
     * keyboard and returns before the directory search is reset.
     */
    public class FilterTextWatcher implements TextWatcher {
        int beforeLen=0;
        int currentLen=0;

        @Override
        public void afterTextChanged(Editable s) {
            if (DEBUG) Log.v("ContactListSearchFragment", "afterTextChanged " + s);
            if(!isAdded()) {
                return ;
            }
            HtcListView listview = getListView();
            mFilterString = s.toString();
            if(listview != null) {
                ensureSubTitle(s);
                // Filtering needs the list adapter to be Filterable with a non-null filter;
                // otherwise the text is recorded but not applied.
                if((listview.getAdapter() == null) || !checkFilterable(listview))
                    return;
                if (beforeLen == 0 && currentLen > 0) {
                    if (titleBar != null && titleBar.getActionBarSearch() != null) {
                        titleBar.getActionBarSearch().setClearIconVisibility(View.VISIBLE);
                    }
                    goFilter(listview, mFilterString);
                }
                if (beforeLen > 0 && currentLen == 0) {
                    if (titleBar != null && titleBar.getActionBarSearch() != null) {
                        titleBar.getActionBarSearch().setClearIconVisibility(View.GONE);
                    }
                    goFilter(listview, mFilterString);
                }

                if (beforeLen > 0 && currentLen > 0) {
                    goFilter(listview, mFilterString);
                }
                if(true == mIsIMESearchEnabled) {
                    if (mInputEditor == null) {
                        Log.w("ContactListSearchFragment", "afterTextChanged - mInputEditor is NULL");
                        return;
                    }
                    String searchQuery = s.toString().trim();
                    if(TextUtils.isEmpty(searchQuery)) {
                        mIMEUtils.launchIME(mInputEditor, canRequestFocus());
                        return;
                    }
                }
                if(mSecondAdapter != null)
                    mSecondAdapter.resetSearch();
            }
        }

        /**
         * Hands the text to the list's text filter.
         */
        public void goFilter(HtcListView listview, String query) {
            listview.setFilterText(query);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
            beforeLen = s.length();

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
            currentLen = s.length();

        }

        private boolean checkFilterable(HtcListView lv) {
            if(lv != null) {
                ListAdapter adapter = lv.getAdapter();
                if (adapter == null || !(adapter instanceof Filterable) || ((Filterable)adapter).getFilter() == null) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Reads row values when the row is bound, because the shared cursor moves on afterwards;
     * onClick toggles that id with the same limit rule as setGroupItemClicked and records SIM
     * flags and group titles like setAllItemChecked.
     */
    protected class ToggoleBoxListener implements View.OnClickListener {
        int id = 0;
        int titleIdx = 0;
        boolean isSim = false;
        boolean isSDN = false;
        boolean isFDN = false;
        String ext_account_type = null;
        String title = null;

        public ToggoleBoxListener(final Cursor cursor) {
            if (null != cursor && !cursor.isClosed()) {
                id = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
                titleIdx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                ext_account_type = cursor.getString(mAdapter
                        .getAccountTypeIndex());
                title = cursor.getString(titleIdx);
                isSim = SIMAccount.isSIMContactAccountType(ext_account_type);

                int accountNameIndex = cursor
                        .getColumnIndex("ext_account_name");
                String accountName = null;
                if (accountNameIndex >= 0) {
                    accountName = cursor.getString(accountNameIndex);
                }
                isSDN = isSim && isSIMSDNContact(accountName);
                isFDN = isSim && isSIMFDNContact(accountName);
            }
        }

        @Override
        public void onClick(View v) {
            // Ids not yet in the cache count as unchecked here.
            boolean checked = mCacheBooleanArray.get(id, false);
            if (getPickerMaxSelectedNumber() > 0 && !checked
                    && countCheckedItem() >= getPickerMaxSelectedNumber()) {
                showCreateDialog(com.htc.R.id.dialog_error_over_max_number_limit, null);
                if(v instanceof HtcCheckBox){
                    ((HtcCheckBox)v).setChecked(false);
                }
            } else {
                mCacheBooleanArray.put(id, !checked);

                if (MODE_DELETE == mMode
                        || mIsObtainSIMInfo) {
                    mIsSimMap.put(id, isSim);
                    if (mIsObtainIsSDN) {
                        mIsSimSDNMap.put(id, isSDN);
                    }
                    if (mIsObtainIsFDN) {
                        mIsSimFDNMap.put(id, isFDN);
                    }
                }

                if (MODE_ADD_TO_GROUP_WITH_GROUPS == mMode
                        && mAdapter.getAccountTypeIndex() >= 0
                        && titleIdx >= 0
                        && ext_account_type != null
                        && ext_account_type.equals("com.android.contacts.Groups")) {
                    mNegativeIdToTitle.put((long) id, title);
                }

                updateSaveButtonState();
            }
        }
    }

    /**
     * Row adapter used as mFirstAdapter; it adds delete and checkbox rows, selection binding,
     * match highlighting and raw contact column handling.
     */
    public class ContactsItemPickerAdapter extends ContactsItemListAdapter {

        public ContactsItemPickerAdapter(final Context context,
                final int layout, final Cursor c) {
            super(context, layout, c);
            setPhotoLoaderEnabled(true);
        }

        /**
         * Delete rows take precedence over checkbox rows; other modes use the superclass row.
         */
        @Override
        protected HtcListItemBuilder generateHtcListItemBuilder(
                final Context mContext, final Cursor cursor, final ViewGroup parent) {
            
            HtcListItemBuilder item = null;
            if (mIsDeleteContacts) {
                item = new HtcListItemBuilder(
                        mContext,
                        HtcListItemBuilder.ListItemType.PHOTO_2TEXT_DELETEBUTTON);
            } else if ((mMode & MODE_MASK_MULTPLE_LIST) > 0
                    || mIsRequestMultipleSelection) {
                item = new HtcListItemBuilder(
                        mContext,
                        HtcListItemBuilder.ListItemType.PHOTO_2TEXT_CHECKBOX);
            } else {
                item = super.generateHtcListItemBuilder(mContext, cursor, parent);
            }
            return item;
        }
        
        @Override
        protected void initContactListItemCache(
                ContactListItemCache contactListItemCache, HtcListItemBuilder b) {
            contactListItemCache.mListItemQuickContactBadge = b
                    .getQuickContactBadge();
            contactListItemCache.mListItem2LineText = b.get2LineText();
            contactListItemCache.mListItemCheckBox = b.getCheckBox();
            contactListItemCache.mListItemDeleteButton = b.getDeleteButton();
        }

        /**
         * In multiple selection the checkbox or delete control gets a touch delegate widened by
         * half the minimum item height on each side. It is posted so the hit rect is read after
         * layout; with a gap of 30 px, bounds 100,20 to 150,70 become 70,-10 to 180,100.
         */
        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

            View view = super.newView(context, cursor, parent);
            ContactListItemCache tag = (ContactListItemCache) view.getTag();
            final View checkBox;
            if (mIsDeleteContacts) {
                checkBox = tag.mListItemDeleteButton;
            } else {
                checkBox = tag.mListItemCheckBox;
            }
            boolean isManualSelectionEnabled = ((mMode & MODE_MASK_MULTPLE_LIST) > 0
                    || mIsRequestMultipleSelection);

            if (isManualSelectionEnabled && null != checkBox) {
                    checkBox.setClickable(true);
                    final View delegate = checkBox;
                    final View container = (View)delegate.getParent();
                    final Rect r = new Rect();
                    final int gap = (int) (getResources().getDimension(R.dimen.edit_contact_item_min_height) / 2.0f);
                    // Widens the touch area of the control around its bounds once laid out
                    Runnable touchDelegateUpdater = new Runnable() {
                        @Override
                        public void run() {
                            delegate.getHitRect(r);
                            r.top -= gap;
                            r.left -= gap;
                            r.bottom += gap;
                            r.right += gap;
                            container.setTouchDelegate(new TouchDelegate(r, delegate));
                        }
                    };
                    container.post(touchDelegateUpdater);
            }

            return view;
        }

        /**
         * Shows and sets the control only in multiple selection; an id missing from the cache uses
         * mDefaultCheckAll. A new ToggoleBoxListener is set on each bind, so it always holds the
         * row now shown.
         */
        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            super.bindView(view, context, cursor);
            final Object obj = view.getTag();

            if (obj instanceof ContactListItemCache) {
                ContactListItemCache holder = (ContactListItemCache) obj;
                final View checkBox;
                if (mIsDeleteContacts) {
                    checkBox = holder.mListItemDeleteButton;
                } else {
                    checkBox = holder.mListItemCheckBox;
                }
				
                if (checkBox != null) {
                    // Without the MODE_MASK_MULTPLE_LIST bit and without a multiple-selection request, no
                    // checkbox is shown at all.
                    if ((mMode & MODE_MASK_MULTPLE_LIST) <= 0
                            && !mIsRequestMultipleSelection) {
                        if (null != checkBox) {
                            checkBox.setVisibility(View.GONE);
                        }
                    } else {
                        // The id is read with getInt, matching the narrowed keys that
                        // setAllItemChecked writes.
                        long id = cursor
                                .getInt(cursor
                                        .getColumnIndex(Contacts._ID));
                        checkBox.setVisibility(View.VISIBLE);
                        boolean check = mCacheBooleanArray.get(id, mDefaultCheckAll);
                        if (checkBox instanceof HtcCompoundButton) {
                            ((HtcCompoundButton)checkBox).setChecked(check);
                        } else if (checkBox instanceof CompoundButton){
                            ((CompoundButton)checkBox).setChecked(check);
                        }
                        checkBox.setOnClickListener(new ToggoleBoxListener(cursor));
                        if (view instanceof HtcListItemBuilder) {
                            ((HtcListItemBuilder)view).setClickedPopInfo(true);
                        }
                    }
                }
                
                holder.position = cursor.getPosition();
            }
        }

        /**
         * For joint members and account picking, the account label is shown as the secondary text
         * when the account type manager has one.
         */
        @Override
        protected void bindSource(View view, Context context, Cursor cursor,
                ContactListItemCache cache, String accountType) {

            super.bindSource(view, context, cursor, cache, accountType);
            if (MODE_PICKER_JOINT_RAWCONTACTS == mMode
                    || MODE_PICKER_ACCOUNT == mMode) {
                String dataType = null;
                AccountTypeManager sources = AccountTypeManager
                        .getInstance(mAppContext);
                CharSequence accountName = sources.getAccountLabel(
                        mAppContext, accountType, dataType);
                if (null != cache.mListItem2LineText && accountName != null) {
                    cache.mListItem2LineText
                            .setSecondaryTextVisibility(View.VISIBLE);
                    cache.mListItem2LineText.setSecondaryText(accountName);
                }
            }

        }

        /**
         * Secondary text is shown only for simple search. Its column follows the row's mimetype,
         * group membership rows use the display title, and a snippet column, when present,
         * replaces the chosen text.
         */
        @Override
        protected void bindStatus(View view, Context context, Cursor cursor,
                ContactListItemCache cache, String accountType) {
            boolean supportStrongQuery = mIsSimpleSearchContact;

            if (!supportStrongQuery) {
                if (cache != null) {
                    cache.mListItem2LineText
                            .setSecondaryTextVisibility(View.GONE);
                }
            } else {
                int idx = mData1_Idx;
                if (mMimetypeIdx >= 0) {
                    String mimeTypeString = cursor.getString(mMimetypeIdx);
                    if (!TextUtils.isEmpty(mimeTypeString)) {
                        if (StructuredName.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mData1_Idx;
                        } else if (Phone.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mData1_Idx;
                        } else if (Organization.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mData1_Idx;
                        } else if (Email.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mData1_Idx;
                        } else if (Nickname.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mData1_Idx;
                        } else if (GroupMembership.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mDisplayTitileIdx;
                        }
                    }
                }

                CharSequence text = null;
                if (idx >= 0) {
                    text = cursor.getString(idx);
                }
                
                if(mSnippetIdx >= 0){
                    text = cursor.getString(mSnippetIdx);
                }

                if (null != cache) {
                    cache.mListItem2LineText.setSecondaryText(text);
                }
            }
        }

        @Override
        protected void bindPhoto(View view, Context context, Cursor cursor,
                ContactListItemCache cache, String accountType) {

            super.bindPhoto(view, context, cursor, cache, accountType);

        }

        /**
         * Ignores cursor changes once the fragment is detached. After a filtered cursor is swapped
         * in, it schedules the delayed selection cache update.
         */
        @Override
        public void changeCursor(Cursor cursor) {

            final Cursor orgCursor = getCursor();
            if (DEBUG) {
                Log.v("ContactListSearchFragment", "changeCursor E : " + orgCursor + " " + cursor);
                Log.v("ContactListSearchFragment", " check Activity is null:" + getActivity());
            }
            if (null != getActivity()) {
                if (DEBUG)
                    Log.v("ContactListSearchFragment", "changeCursor m : " + orgCursor + " " + cursor);

                super.changeCursor(cursor);

                if (((mMode & MODE_MASK_NO_FILTER) == 0) && (mFilterMode)) {
                    onFilterCompleteUIActionAfterChangeCursor();
                }

                if (DEBUG)
                    Log.v("ContactListSearchFragment", "changeCursor x : " + orgCursor + " " + cursor);
            }
        }

        /**
         * Raw contact modes map columns by hand; phone and lookup indexes are set to -1 so binding
         * skips them. Other modes use the superclass mapping.
         */
        @Override
        protected void updateIndex(Cursor cursor) {
            if (cursor != null) {
                if (MODE_PICKER_JOINT_RAWCONTACTS == mMode
                        || MODE_PICKER_ACCOUNT == mMode) {
                    // Setup the column indexes for fields we are interested in.
                    try {
                        mIdxID = cursor.getColumnIndex(Contacts._ID);
                        mIdxDisplayName = cursor
                                .getColumnIndex(Contacts.DISPLAY_NAME);
                        mIdxStarred = cursor.getColumnIndex(Contacts.STARRED);
                        mIdxPhotoId = cursor.getColumnIndex(Contacts.PHOTO_ID);
                        mIdxHasPhoneNum = -1;
                        mIdxLookupKey = -1;
                        mIdxAccountType = cursor
                                .getColumnIndex(RawContacts.ACCOUNT_TYPE);

                        mIdxSortKey = cursor.getColumnIndex(Contacts.SORT_KEY_PRIMARY);
                        mIdxSortKeyAlt = cursor
                                .getColumnIndex(Contacts.SORT_KEY_ALTERNATIVE);
                        mIdxGroupIsReadOnly = cursor.getColumnIndex(Groups.GROUP_IS_READ_ONLY);

                    } catch (IllegalArgumentException e) {
                        Log.e("ContactListSearchFragment",
                                "Failed to get column index for cursor !!", e);
                    }
                } else {
                    super.updateIndex(cursor);
                }
            }
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor cursor = null;
            // Filtering on the background thread only happens when the MODE_MASK_NO_FILTER bit is clear.
            // With that bit set, null is returned and filter mode is left unchanged.
            if ((mMode & MODE_MASK_NO_FILTER) == 0) {
                // mFilterMode is set before the filter query so that changeCursor, and any
                // HTC_QUERY_TOKEN_FULL result arriving meanwhile, already see filter mode.
                mFilterMode = true;
                cursor = doFilter(constraint.toString());
                onFilterComplete(cursor);
            }
            if (mIsSimpleSearchContact && DEBUG && cursor != null) {
                Log.v("ContactListSearchFragment",
                        "dumping: " + cursor
                                + "  on do filter ");
                mCheckingList.add(cursor);
            }
            return cursor;
        }

        /**
         * Group rows get their title through GroupUtils, with three fixed group names always
         * passed read-only 1, and are highlighted while filtering. Other rows are copied into the
         * row buffer and highlighted; an empty name shows the unnamed resource.
         */
        @Override
        protected void bindName(final View view, final Context context, final Cursor cursor,
                final ContactListItemCache cache, final String accountType) {

            if (0 <= mIdxDisplayName) {
                // Special case for group title.
                if (null != accountType && accountType.equals("com.android.contacts.Groups")) {
                    String title = cursor.getString(mIdxDisplayName);
                    int groupIsReadOnly = 0;
                    if (mIdxGroupIsReadOnly >= 0) {
                        groupIsReadOnly = cursor.getInt(mIdxGroupIsReadOnly);
                    }

                    if (!("Coworkers".equals(title) || "Family".equals(title) || "Friends"
                            .equals(title))) {
                        title = GroupUtils.getDisplayGroupName(mAppContext, title, groupIsReadOnly);
                    } else {
                        title = GroupUtils.getDisplayGroupName(mAppContext, title, 1);
                    }
                    if (!TextUtils.isEmpty(mFilterString)) {
                        CharSequence highlightTitle = obtainMarkSearchKeyString(title,
                                mFilterString);
                        cache.mListItem2LineText.setPrimaryText(highlightTitle);
                    } else {
                        cache.mListItem2LineText.setPrimaryText(title);
                    }
                } else {
                    cursor.copyStringToBuffer(mIdxDisplayName, cache.primaryBuffer);
                    int size = cache.primaryBuffer.sizeCopied;
                    if (0 != size) {
                        if (mFilterString != null && !TextUtils.isEmpty(mFilterString)) {
                            String displayName = new String(cache.primaryBuffer.data, 0, size);
                            CharSequence highlightTitle = obtainMarkSearchKeyString(displayName,
                                    mFilterString);
                            if (highlightTitle == null) {
                                highlightTitle = displayName;
                            }
                            cache.mListItem2LineText.setPrimaryText(highlightTitle);
                        } else {
                            cache.mListItem2LineText.setPrimaryText(cache.primaryBuffer.data, 0,
                                    size);
                        }
                    } else {
                        cache.mListItem2LineText.setPrimaryText(R.string.people_unnamed);
                    }
                }
            }
        }

        /**
         * A content change that arrives while results are not dirty marks the list as refreshing,
         * so the next selection cache update prunes ids that disappeared.
         */
        @Override
        protected void onContentChanged() {
            super.onContentChanged();
            if (!mIsDirty) {
                mIsFreshing = true;
            }
        }
    }

    /**
     * Query handler that delivers query results to a
     * {@link ContactListSearchFragment}.
     */
    public static class HTCQueryHandler extends QueryHandler {
        /**
         * Held weakly so a query still running does not keep a destroyed fragment alive.
         */
        protected final WeakReference<ContactListSearchFragment> mPickerFragment;

        public HTCQueryHandler(final Fragment fragment) {
            super(fragment);
            mPickerFragment = new WeakReference<ContactListSearchFragment>((ContactListSearchFragment) fragment);
        }

        /**
         * Results for a detached fragment are deactivated and closed on a background worker. For
         * an attached fragment a null cursor is ignored. A background BrowseContactsAllFragment
         * closes its result and stays dirty. Otherwise the first result restores the saved list
         * state, and the token chooses how the cursor is used.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie,
                Cursor cursor) {

            final ContactListSearchFragment fragment = mPickerFragment.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.mIsDirty = false;
                if (cursor != null) {
                    if (!fragment.mIsForegroundActivity
                            && fragment instanceof BrowseContactsAllFragment) {
                        if (DEBUG)
                            Log.d("ContactListSearchFragment",
                                    "in background, ignore onQueryComplete in BrowseContactsAllFragment");
                        fragment.mIsDirty = true;
                        fragment.closeCursorInBackground(cursor);
                    } else {
                        if (fragment.mIsSimpleSearchContact && DEBUG) {
                            Log.v("ContactListSearchFragment",
                                    "dumping: " + cursor
                                            + "  for token: " + token + " : "
                                            + fragment.mFilterMode);
                            fragment.mCheckingList.add(cursor);
                        }

                        if (DEBUG && null != cookie && cookie instanceof Cookie) {
                            Log.d("ContactListSearchFragment", "QUERY TIME: "
                                    + (System.currentTimeMillis() - ((Cookie) cookie).startQueryTime)
                                    + " for token: " + token);
                        }
                        if (!fragment.mContentReady) {
                            fragment.restoreList();
                            fragment.mContentReady = true;
                        }

                        // HTC_QUERY_TOKEN always hands the cursor to the adapter and, when key-code
                        // filtering is on and an input editor exists, re-applies the editor's
                        // current text as the list filter so typed characters are not lost.
                        if (HTC_QUERY_TOKEN == token) {
                            fragment.setContactsItemListAdapterCursor(cursor);
                            fragment.onQueryAndAdapterFinish(cursor);

                            if (fragment.mRunKeyCodeFilter && null != fragment.mInputEditor) {
                                String filterString = fragment.mInputEditor.getText().toString();
                                if (fragment.mList != null) {
                                    fragment.mList.setFilterText(filterString);
                                }
                            }
                            
                        } else if (MODE_QUERY == fragment.mMode
                                && fragment.mIsSimpleSearchContact
                                && FAST_QUERY_TOKEN == token) {
                            // For MODE_QUERY simple search with FAST_QUERY_TOKEN, a result of QUERY_BASE_FAST_LIMIT
                            // rows or more outside filter mode triggers a second query under HTC_QUERY_TOKEN_FULL.
                            // The first cursor is still shown immediately below, so the list is
                            // not empty while the second query runs.
                            if (cursor.getCount() >= QUERY_BASE_FAST_LIMIT
                                    && !fragment.mFilterMode) {
                                Uri baseUrl = fragment
                                        .getUriToQuery();
                                final String selection = fragment
                                        .getContactSelection();
                                if (!TextUtils
                                        .isEmpty(fragment.mInitialFilter)) {
                                    Uri.Builder builder = baseUrl
                                                .buildUpon();
                                    baseUrl = builder.appendPath(
                                                fragment.mInitialFilter).build();
                                } else {
                                    baseUrl = buildSectionIndexerUri(baseUrl);
                                }
                                if (DEBUG && null != cookie
                                        && cookie instanceof Cookie) {
                                    ((Cookie) cookie).startQueryTime = System
                                            .currentTimeMillis();
                                }
                                startQuery(
                                        HTC_QUERY_TOKEN_FULL,
                                        cookie,
                                        baseUrl,
                                        ContactsListFragment.CONTACTS_SUMMARY_PROJECTION,
                                        selection, null, null);
                            }
                            fragment.setContactsItemListAdapterCursor(cursor);
                            fragment.onQueryAndAdapterFinish(cursor);

                        } else if (MODE_QUERY == fragment.mMode
                                && fragment.mIsSimpleSearchContact
                                && token == HTC_QUERY_TOKEN_FULL) {
                            // An HTC_QUERY_TOKEN_FULL result that arrives after filter mode has started is
                            // closed in the background rather than shown, so it cannot replace the
                            // filtered list.
                            if (!fragment.mFilterMode) {
                                fragment.setContactsItemListAdapterCursor(cursor);
                                fragment
                                        .onQueryAndAdapterFinish(cursor);

                            } else {
                                fragment.closeCursorInBackground(cursor);
                            }
                        } else if (HTC_QUERY_TOKEN_WORKER_CONTACT == token) {
                            fragment.onQueryWorkderContactsComplete(cursor);
                        } else {
                            // Other tokens, such as FAST_QUERY_TOKEN outside simple search, are
                            // handled by the superclass.
                            super.onQueryComplete(token, cookie, cursor);
                        }
                    }
                }
            } else {
                if (null != cursor) {
                    cursor.deactivate();
                    BackgroundWorkerHandler handler = new BackgroundWorkerHandler(
                            null);
                    handler.closeCursor(cursor);
                }
            }
        }
    }
}
