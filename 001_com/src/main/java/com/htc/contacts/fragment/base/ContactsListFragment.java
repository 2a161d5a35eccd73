/*
 * Lists contacts from the contacts provider in one of many modes chosen from the launching intent:
 * browsing, picking a contact, phone or postal address for a caller, building a launcher shortcut,
 * searching, or offering contacts to join. checkMode maps the intent action and MIME type to
 * mMode; startQuery then combines getUriToQuery, getProjectionForQuery, getContactSelection and
 * getSortOrder into one asynchronous query through QueryHandler, whose onQueryComplete hands the
 * cursor to ContactsItemListAdapter. Typed filter text reaches doFilter on the adapter's filter
 * thread. Tab resume and pause start and stop the indicator processor and its content observers.
 * Row caches receive indicator results through SparseLongArray observers and post view updates to
 * the main handler, while mIsDirty defers requeries until the list is idle and in the foreground.
 */
package com.htc.contacts.fragment.base;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOverlay;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.htc.contacts.ContactPresenceIconUtil;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.contacts.indicator.IndicatorProcessor;
import com.htc.contacts.indicator.IndicatorRequest;
import com.htc.contacts.indicator.IndicatorResult;
import com.htc.contacts.indicator.IndicatorResultListener;
import com.htc.contacts.indicator.IndicatorStackProcessor;
import com.htc.contacts.indicator.PersonIndicatorRequest;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.ui.menu.context.PeopleListContextMenu;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DefaultActionUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.SparseLongArray;
import com.htc.contacts.volte.SipPresenceServiceSettings;
import com.htc.contacts.volte.VoLTEUtils;
import com.htc.contacts.widget.BaseContactListItemCache;
import com.htc.contacts.widget.ContactListFilter;
import com.htc.contacts.widget.ContactListFilterController;
import com.htc.contacts.widget.FilterableGroupListAdapter;
import com.htc.contacts.widget.HtcAlphabetIndexer;
import com.htc.contacts.widget.HtcContactAlphabetSectionIndexer;
import com.htc.contacts.widget.HtcKDDIContactAlphabetSectionIndexer;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.ImPresence;
import com.htc.contacts.widget.PhotoPeopleCursorAdapter;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.util.ContactsUtility;
import com.htc.contactssub.R;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ContactsListFragment extends BaseListFragment implements ContactListFilterController.ContactListFilterListener {

    private static final String TAG = "ContactsListFragment";

    /**
     * Sub-mode of MODE_QUERY_PICK_TO_VIEW, set by checkMode from an email or phone extra on a
     * search intent. It picks the filter URI in getUriToQuery and the projection in
     * getProjectionForQuery; NONE means neither extra was present, which leaves the query URI
     * null.
     */
    private static final int QUERY_MODE_NONE = -1;

    private static final int QUERY_MODE_MAILTO = 1;

    private static final int QUERY_MODE_TEL = 2;

    private static final int QUERY_MODE_MESSAGE = 3;

    /**
     * Intent action that switches to MODE_JOIN_CONTACT. The intent must also carry
     * EXTRA_AGGREGATE_ID; without it checkMode sets RESULT_CANCELED and finishes the screen.
     */
    public static final String JOIN_AGGREGATE = "com.htc.contacts.JOIN_AGGREGATE";

    public static final String AUTHORITIES_FILTER_KEY = "authorities";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide what
     * to do with the returned data.
     */
    protected static final int SUBACTIVITY_NEW_CONTACT = 1;

    protected static final int SUBACTIVITY_VIEW_CONTACT = 2;

    protected static final int SUBACTIVITY_DISPLAY_GROUP = 3;

    public static final String EXTRA_AGGREGATE_ID = "com.android.contacts.action.AGGREGATE_ID";

    /**
     * Boolean extra put into insert and edit intents telling the target whether this list was
     * opened as a picker, computed from the MODE_MASK_PICKER bit of mMode.
     */
    protected static final String KEY_PICKER_MODE = "picker_mode";

    public static final String EXT_ACCOUNT_NAME = "ext_account_name";

    static final String NAME_COLUMN = "display_name";

    /**
     * Message that starts the indicator processor.
     */
    protected static final int START_INDICATOR_MSG = 2000;

    /**
     * Internal Modes
     */
    protected static final int MODE_MASK_PICKER = 0x80000000;

    /**
     * Every mode value below combines flag bits that are tested with these masks. For example,
     * onActivityCreated adds the create-new header only when the CREATE_NEW bit is set and
     * isAddItemInSearchLayout returns false.
     */
    protected static final int MODE_MASK_CREATE_NEW = 0x10000000;

    /**
     * When this bit is set, typed filtering is off: the list view's text filter is not enabled and
     * runQueryOnBackgroundThread returns null instead of calling doFilter.
     */
    protected static final int MODE_MASK_NO_FILTER = 0x20000000;

    protected static final int MODE_MASK_SHOW_CALL_BUTTON = 0x02000000;

    protected static final int MODE_MASK_SHOW_PHOTOS = 0x08000000;

    protected static final int MODE_MASK_NO_PRESENCE = 0x40000000;

    /**
     * When set, bindPhoto and onScrollStateChanged leave the quick-contact badges without a
     * contact URI.
     */
    protected static final int MODE_MASK_DISABLE_QUIKCCONTACT = 0x01000000;

    protected static final int MODE_MASK_NO_DATA = 0x04000000;

    /**
     * onCreate resets mMode to this value before checkMode runs; if no intent branch matched,
     * onActivityCreated turns it into MODE_DEFAULT.
     */
    protected static final int MODE_UNKNOWN = 0;

    /**
     * The only mode for which section indexing is enabled and the presence projection is queried;
     * the fast-then-full first query also always chains here.
     */
    protected static final int MODE_DEFAULT = 134217732;

    protected static final int MODE_STREQUENT = 167772195;

    protected static final int MODE_FREQUENT = 134217758;

    protected static final int MODE_STARRED = 134217748;

    protected static final int MODE_CUSTOM = 8;

    protected static final int MODE_QUERY = 60;

    /**
     * Lists aggregation suggestions for mQueryAggregateId. onQueryComplete discards the suggestion
     * result and runs a contact filter query that excludes that contact instead.
     */
    static final int MODE_JOIN_CONTACT = -855637946;

    /**
     * LEGACY pick modes
     */
    protected static final int MODE_LEGACY_PICK_PERSON = -1996488661;

    /**
     * Legacy person modes read the old Contacts.People table and sort by localized display name;
     * the legacy phone and postal modes build their result URIs against the old Phones and
     * ContactMethods tables in getSelectedUri.
     */
    protected static final int MODE_LEGACY_PICK_OR_CREATE_PERSON = -1728053204;

    protected static final int MODE_LEGACY_PICK_PHONE = -520093645;

    protected static final int MODE_LEGACY_PICK_POSTAL = -520093640;

    /**
     * New pick modes
     */
    protected static final int MODE_PICK_CONTACT = -1996488664;

    /**
     * Also set for contact shortcuts from ACTION_CREATE_SHORTCUT, where mShortcutAction is
     * ACTION_VIEW and returnPickerResult builds a quick-contact shortcut.
     */
    protected static final int MODE_PICK_OR_CREATE_CONTACT = -1728053206;

    static final int MODE_GROUP = 134217785;

    /**
     * Set for phone picks and for the direct-dial and message shortcut aliases; getSelectedUri
     * turns the row id into a ContactsContract.Data URI in this mode.
     */
    protected static final int MODE_PICK_PHONE = -1056964558;

    protected static final int MODE_PICK_POSTAL = -1056964553;

    /**
     * Search by an email or phone extra; clicking a row opens that contact and finishes the
     * screen.
     */
    protected static final int MODE_QUERY_PICK_TO_VIEW = -1593835455;

    /**
     * Insert/Edit mode
     */
    protected static final int MODE_INSERT_OR_EDIT_CONTACT = -1862270931;

    /**
     * Fixed column positions in CONTACTS_SUMMARY_PROJECTION_FROM_PHONE and PHONES_PROJECTION. In
     * MODE_QUERY_PICK_TO_VIEW with a phone query, onListItemClick reads the contact id and lookup
     * key by these positions rather than by name.
     */
    static final int PHONE_ID_COLUMN_INDEX = 0;

    static final int PHONE_TYPE_COLUMN_INDEX = 1;

    static final int PHONE_LABEL_COLUMN_INDEX = 2;

    static final int PHONE_NUMBER_COLUMN_INDEX = 3;

    static final int PHONE_DISPLAY_NAME_COLUMN_INDEX = 4;

    static final int PHONE_CONTACT_ID_COLUMN_INDEX = 5;

    static final int PHONE_CONTACT_LOOKUP_COLUMN_INDEX = 6;

    /**
     * updateIndex uses this fixed position as the account-type column when the projection is
     * PHONES_PROJECTION.
     */
    static final int PHONE_CONTACT_TYPE_COLUMN_INDEX = 7;

    static final int POSTAL_ID_COLUMN_INDEX = 0;

    static final int POSTAL_TYPE_COLUMN_INDEX = 1;

    static final int POSTAL_LABEL_COLUMN_INDEX = 2;

    static final int POSTAL_ADDRESS_COLUMN_INDEX = 3;

    static final int POSTAL_DISPLAY_NAME_COLUMN_INDEX = 4;

    protected static final int SUMMARY_ID_COLUMN_INDEX = 0;

    protected static final int SUMMARY_NAME_COLUMN_INDEX = 1;

    /**
     * Click listener for the create-new header view. It forwards position 0 and id -1, which
     * onListItemClick treats as the create-new request when the header exists.
     */
    private class onAddMemberClick implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            ContactsListFragment.this.onListItemClick(null, null, 0, -1L);
        }
    }

    /**
     * The column set depends on Constants.isSIMExtraDialNumberEnabled: the extra ext_account_name
     * column shifts the read-only and restriction columns by one, so the adapter looks these
     * columns up by name in updateIndex rather than by position.
     */
    public static final String[] CONTACTS_SUMMARY_PROJECTION = (Constants.isSIMExtraDialNumberEnabled) ? new String[] { "_id",//
            "display_name", // 1
            "starred", // 2
            "photo_id", // 3
            "has_phone_number", // 4
            "lookup", // 5
            "ext_account_Type",//6
            "status_update_id",// 7
            "send_to_voicemail", // 8
            "vip",//9
            "sort_key", //10
            "sort_key_alt",//11
            "ext_account_name", //12
            "contact_is_read_only",//13
            "single_is_restricted"//14

    } : new String[] { "_id",//
            "display_name", // 1
            "starred", // 2
            "photo_id", // 3
            "has_phone_number", // 4
            "lookup", // 5
            "ext_account_Type",//6
            "status_update_id",// 7
            "send_to_voicemail", // 8
            "vip",//9
            "sort_key", //10
            "sort_key_alt",//11
            "contact_is_read_only",// 12
            "single_is_restricted"//13
    };

    /**
     * Returned only for MODE_DEFAULT. Its contact_presence and contact_chat_capability columns are
     * what updateIndex looks for to turn on presence binding for each row.
     */
    public static final String[] CONTACTS_SUMMARY_PROJECTION_WITH_PRESENCE = (Constants.isSIMExtraDialNumberEnabled) ? new String[] { "_id",//
            "display_name", // 1
            "starred", // 2
            "photo_id", // 3
            "has_phone_number", // 4
            "lookup", // 5
            "ext_account_Type",//6
            "status_update_id",// 7
            "send_to_voicemail", // 8
            "vip",//9
            "contact_presence", //10
            "contact_chat_capability", //11
            "sort_key", //12
            "sort_key_alt",//13
            "ext_account_name", //14
            "contact_is_read_only", //15
            "single_is_restricted" //16

    } : new String[] { "_id",//
            "display_name", // 1
            "starred", // 2
            "photo_id", // 3
            "has_phone_number", // 4
            "lookup", // 5
            "ext_account_Type",//6
            "status_update_id",// 7
            "send_to_voicemail", // 8
            "vip",//9
            "contact_presence", //10
            "contact_chat_capability", //11
            "sort_key", //12
            "sort_key_alt",//13
            "contact_is_read_only", //14
            "single_is_restricted" //15
    };

    /**
     * Same columns as the presence projection with a trailing snippet column, which updateIndex
     * records as mSnippetIdx when a cursor has it.
     */
    public static final String[] CONTACTS_SUMMARY_PROJECTION_WITH_PRESENCE_FILTER = (Constants.isSIMExtraDialNumberEnabled) ? new String[] { "_id",//
            "display_name", // 1
            "starred", // 2
            "photo_id", // 3
            "has_phone_number", // 4
            "lookup", // 5
            "ext_account_Type",//6
            "status_update_id",// 7
            "send_to_voicemail", // 8
            "vip",//9
            "contact_presence", //10
            "contact_chat_capability", //11
            "sort_key", //12
            "sort_key_alt",//13
            "ext_account_name", //14
            "contact_is_read_only", //15
            "single_is_restricted", //16
            "snippet"
    } : new String[] { "_id",//
            "display_name", // 1
            "starred", // 2
            "photo_id", // 3
            "has_phone_number", // 4
            "lookup", // 5
            "ext_account_Type",//6
            "status_update_id",// 7
            "send_to_voicemail", // 8
            "vip",//9
            "contact_presence", //10
            "contact_chat_capability", //11
            "sort_key", //12
            "sort_key_alt",//13
            "contact_is_read_only", //14
            "single_is_restricted", //15
            "snippet"
    };

    public static final String[] CONTACTS_SUMMARY_PROJECTION_FROM_EMAIL = { "_id",//
            "display_name", // 1
            "starred", // 2
            "photo_id", // 3
            "photo_id", // 4
            "lookup", // 5
            "contact_id",//6
    };

    /**
     * Used for the phone branch of MODE_QUERY_PICK_TO_VIEW against the phone filter URI; its
     * positions match the PHONE_*_COLUMN_INDEX constants that onListItemClick relies on to read
     * contact_id and lookup.
     */
    static final String[] CONTACTS_SUMMARY_PROJECTION_FROM_PHONE = { "_id", // 0
            "data2", // 1
            "data3", // 2
            "data1", // 3
            "display_name", // 4
            "contact_id", // 5
            "lookup", // 6
            "starred", // 7
            "photo_id", //8
    };

    // The projection to use when displaying a list of contacts.
    // Note that the names are sorted in the ListView.
    public static final String[] CONTACTS_PROJECTION = { "_id", // 0
            "display_name", // 1
            "starred", // 2
            "photo_id", // 3
            "has_phone_number", // 4
            "lookup", // 5
    };

    /**
     * Columns of the old Contacts.People table. updateIndex recognizes this array by reference and
     * then reads only the id, starred and name columns.
     */
    static final String[] LEGACY_PEOPLE_PROJECTION = { //
            "_id", // 0
            "display_name", // 1
            "starred", // 2
            "times_contacted", // 3
            "mode", // 4
    };

    /**
     * updateIndex recognizes this array by reference and then takes the account type from the
     * fixed PHONE_CONTACT_TYPE_COLUMN_INDEX position instead of looking it up by name.
     */
    static final String[] PHONES_PROJECTION = { "_id", // 0
            "data2", // 1
            "data3", // 2
            "data1", // 3
            "display_name", // 4
            "contact_id", // 5
            "lookup", // 6
            "account_type", //7
    };

    static final String[] LEGACY_PHONES_PROJECTION = { //
            "_id", // 0
            "type", // 1
            "label", // 2
            "number", // 3
            "display_name", // 4
    };

    static final String[] POSTALS_PROJECTION = { //
            "_id", // 0
            "data2", // 1
            "data3", // 2
            "data1", // 3
            "display_name", // 4

    };

    /**
     * updateIndex recognizes this array by reference and treats its data column as the display
     * name.
     */
    static final String[] LEGACY_POSTALS_PROJECTION = { //
            "_id", // 0
            "type", // 1
            "label", // 2
            "data", // 3
            "display_name", // 4
    };

    static final String[] RAW_CONTACTS_PROJECTION = { //
            "_id", //
            "contact_id", //
            "account_type", //2
    };

    protected static final String[] RAW_RAWCONTACTS_PROJECTION = { //
            "_id", //
            "display_name", //
            "contact_id", //
            "account_name", //
            "account_type", //
            "deleted", //
            "aggregation_mode", //
            "photo_id", //
            "sort_key", //
            "sort_key_alt", //
            "data_set" //
    };

    /**
     * Like the summary projection but ending with snippet, plus ext_account_name after it when the
     * extra-dial-number flag is on.
     */
    protected static final String[] STRONG_QUERY_PROJECTION = (Constants.isSIMExtraDialNumberEnabled) ? new String[] { "_id",//
            "display_name", // 1
            "starred", // 2
            "photo_id", // 3
            "has_phone_number", // 4
            "lookup", // 5
            "ext_account_Type",//6
            "status_update_id",// 7
            "sort_key", //8
            "sort_key_alt",//9
            "snippet", //10
            "ext_account_name", //11
    } : new String[] { "_id",//
            "display_name", // 1
            "starred", // 2
            "photo_id", // 3
            "has_phone_number", // 4
            "lookup", // 5
            "ext_account_Type",//6
            "status_update_id",// 7
            "sort_key", //8
            "sort_key_alt",//9
            "snippet", //10
    };
    private static final int CONTACTS_ID = 1001;
    /**
     * Matches content URIs of the form contacts/<number> under the contacts authority; checkMode
     * uses it to take a contact id out of a clicked search suggestion.
     */
    private static final UriMatcher sContactsIdMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    protected static final String CLAUSE_ONLY_VISIBLE = ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";
    /**
     * ANDed onto the contact filter selection by getContactSelection when mDisplayOnlyPhones is
     * set.
     */
    protected static final String CLAUSE_ONLY_PHONES = ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
    /**
     * FAST_QUERY_TOKEN fetches the first 100 rows so the list can appear quickly and
     * FULL_QUERY_TOKEN reruns the same query without a limit; QUERY_TOKEN is used by the other
     * modes. cancelOperation works per token, so each kind is cancelled separately.
     */
    protected static final int FAST_QUERY_TOKEN = 1001;
    protected static final int FULL_QUERY_TOKEN = 1002;
    protected static final int QUERY_TOKEN = 1000;
    static {
        sContactsIdMatcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACTS_ID);
    }

    /**
     * Static, so it is shared by every instance: maps a status package name to a scaled, inset
     * icon drawable. It is emptied in onActivityCreated, and onDestroyView drops its drawables'
     * callbacks.
     */
    protected static HashMap<String, Drawable> mStatusIconCache = new HashMap<String, Drawable>();

    /**
     * Set by checkMode for the with-phones action and reread from preferences in setDefaultMode;
     * it adds CLAUSE_ONLY_PHONES to the selection and switches the empty-list text.
     */
    protected boolean mDisplayOnlyPhones;

    protected ContactsItemListAdapter mAdapter;
    private final int FASTSCROLL_LIMIT = 8000;
    /**
     * Filter box; every use in this class checks it for null, and a null box reads as empty filter
     * text.
     */
    protected EditText mInputEditor;
    protected int mMode = MODE_DEFAULT;
    protected TextWatcher mEditTextWatcher;
    protected String mShortcutAction;
    /**
     * Contact whose join suggestions are listed; -1 from the intent means the extra was absent,
     * which makes checkMode cancel and finish.
     */
    protected long mQueryAggregateId;
    /**
     * Search text from the intent's SearchManager.QUERY extra; onQueryComplete also uses it as the
     * filter for the query that follows the join suggestions.
     */
    protected String mQuery;
    protected boolean mSyncEnabled;
    protected boolean mHeaderCreateNewItemExist;
    protected QueryHandler mQueryHandler;
    protected FavoriteChangeReceiver mFavoriteChangeReceiver;
    /**
     * Per-contact caches keyed by contact id, filled from indicator results and read while binding
     * rows. Row caches register with the status and indicator arrays in newView, so each put calls
     * notifyChanged on them with the id and new value.
     */
    protected SparseLongArray<IndicatorResult.StatusInfo> mStatusArray;
    protected SparseLongArray<Integer> mIndicatorArray;
    protected SparseLongArray<ImPresence> mImPresenceArray;
    /**
     * Set in onDestroyView and cleared in onActivityCreated; the focus and touch listeners check
     * it before hiding the keyboard.
     */
    public volatile boolean mIsDestroy;
    protected boolean mJustCreated;

    protected int mQueryMode = QUERY_MODE_NONE;

    /**
     * Bound to the looper of the thread that constructs the fragment; it runs the delayed first
     * query, the row updates posted by ContactListItemCache, and the indicator content observers.
     */
    private Handler mHandler = new Handler();
    /**
     * Text preloaded into the filter box from the search intent, and the encoded filter for the
     * MODE_QUERY_PICK_TO_VIEW email and phone URIs.
     */
    protected String mInitialFilter;

    /**
     * it could be set to true from any thread for saying the window to requery on onResume
     */
    protected boolean mIsDirty = true;
    /**
     * Loaded by getUriToQuery in MODE_DEFAULT; true selects the all_contacts path under the
     * contacts URI instead of the simple content URI.
     */
    protected boolean mFilterContactByAccount;
    protected boolean mIsInSearch = false;
    /**
     * Set in onCreate when checkMode has already started another screen or finished; this class
     * only stores the flag.
     */
    protected boolean mFinish = false;

    /**
     * Whether the customized fast-scroll theme style has been applied; once true,
     * ensureFastScrollEnabled applies the revert style after each scroller setup.
     */
    private boolean mKDDIThemeApply;

    /**
     * True until the first query in the contact modes; that query is the 100-row fast query, and
     * later calls run the full query.
     */
    protected boolean mIsFirstQuery = true;
    protected boolean mHasFullQueryCompleted = false;
    /**
     * Set when a resume starts a requery; the next query completion or filter completion clears it
     * and restarts indicators 200 ms later, so the restart happens once per resume.
     */
    protected boolean mIsResumeRequery = false;

    private MessageQueue.IdleHandler mFirstResumeIdleHandler;
    /**
     * True until fragmentResumeToForeground has run once; it selects firstLauchProcess, the
     * delayed first query and the first-resume filter handling.
     */
    protected boolean mIsFirstResuming = true;

    private final boolean sGroupBySortKey = true;
    private final boolean sOrderBySortKey = true;

    /**
     * Created in onActivityCreated only when isIndicatorEnabled returns true; every use also
     * rechecks that flag.
     */
    private IndicatorProcessor mIndicator;
    /**
     * Weak references to each PersonIndicatorRequest created for rows; the row caches hold the
     * requests strongly, and references that have been cleared are removed while iterating.
     */
    private ArrayList<WeakReference<PersonIndicatorRequest>> mIndicatorReqList = new ArrayList<WeakReference<PersonIndicatorRequest>>();
    /**
     * Weak references to each row cache created in newView.
     */
    private ArrayList<WeakReference<ContactListItemCache>> mRefCacheList = new ArrayList<WeakReference<ContactListItemCache>>();

    /**
     * Bundle from PeopleListContextMenu for the row whose menu was built last; null when that row
     * was not a cursor row, which makes onContextItemSelected return false.
     */
    protected Bundle mContextMenuBundle = null;
    protected ContactListFilterController mContactListFilterController = null;

    /**
     * Observers registered by registPersonIndicatorRequestObserver, kept so
     * unregistPersonIndicatorRequestObserver can unregister each one and clear the list.
     */
    protected ArrayList<ContentObserver> mIndicatorObserverList = new ArrayList<ContentObserver>();

    /**
     * Idle callback that runs startQuery once the main queue is idle, if the fragment is still
     * added. The weak reference keeps a queued callback from holding the fragment, and returning
     * false removes the callback after one run.
     */
    private static class FirstResumeIdleHandler implements MessageQueue.IdleHandler {
        WeakReference<ContactsListFragment> fragmentRef;

        public FirstResumeIdleHandler(ContactsListFragment fragment) {
            this.fragmentRef = new WeakReference<ContactsListFragment>(fragment);
        }

        @Override
        public boolean queueIdle() {
            ContactsListFragment fragment = this.fragmentRef.get();
            if (null != fragment && fragment.isAdded()) {
                fragment.startQuery();
            }
            return false;
        }
    }

    /**
     * Handles START_INDICATOR_MSG sent by startIndicator; messages arriving after the fragment is
     * detached are dropped, and pauseIndicator removes a pending one.
     */
    protected Handler mContactListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isAdded() == false)
                return;
            switch (msg.what) {
                case START_INDICATOR_MSG:
                    if (mIndicator != null && isIndicatorEnabled())
                        mIndicator.startProcess();
                    break;
                default:
                    break;
            }
        }
    };

    public ContactsListFragment() {
    }

    /**
     * Layout inflated by onCreateView when PeopleApp has no preloaded view to hand out; subclasses
     * can override it.
     */
    protected int getContentViewLayoutId() {
        return R.layout.specific_generic_listview_empty_layout;
    }

    /**
     * Sets mMode, and for some actions mDisplayOnlyPhones, mShortcutAction, mQueryMode and
     * mInitialFilter, from the launching intent. Returns true when it has already started another
     * activity or set a cancel result and called finishSelf, so no list should be shown. An action
     * or MIME type it does not recognize leaves mMode as the caller set it.
     */
    protected boolean checkMode() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        if ("com.android.contacts.action.LIST_DEFAULT".equals(action)) {
            mMode = MODE_DEFAULT;
        } else if ("com.android.contacts.action.LIST_ALL_CONTACTS".equals(action)) {
            mMode = MODE_CUSTOM;
            mDisplayOnlyPhones = false;
        } else if ("com.android.contacts.action.LIST_STARRED".equals(action)) {
            mMode = MODE_STARRED;
        } else if ("com.android.contacts.action.LIST_FREQUENT".equals(action)) {
            mMode = MODE_FREQUENT;
        } else if ("com.android.contacts.action.LIST_STREQUENT".equals(action)) {
            mMode = MODE_STREQUENT;
        } else if ("com.android.contacts.action.LIST_CONTACTS_WITH_PHONES".equals(action)) {
            mMode = MODE_CUSTOM;
            mDisplayOnlyPhones = true;
        } else if (Intent.ACTION_PICK.equals(action)) {
            // ACTION_PICK is keyed on the resolved MIME type of the intent's data; a directory
            // type not listed here leaves mMode unchanged.
            final String resolvedType = intent.resolveType(getActivity());
            // Contact
            if ("vnd.android.cursor.dir/contact".equals(resolvedType)) {
                mMode = MODE_PICK_CONTACT;

                // Person
            } else if ("vnd.android.cursor.dir/person".equals(resolvedType)) {
                mMode = MODE_LEGACY_PICK_PERSON;
                // Phone
            } else if ("vnd.android.cursor.dir/phone_v2".equals(resolvedType)) {
                mMode = MODE_PICK_PHONE;
            } else if ("vnd.android.cursor.dir/phone".equals(resolvedType)) {
                mMode = MODE_LEGACY_PICK_PHONE;
                // Postal address
            } else if ("vnd.android.cursor.dir/postal-address_v2".equals(resolvedType)) {
                mMode = MODE_PICK_POSTAL;
            } else if ("vnd.android.cursor.dir/postal-address".equals(resolvedType)) {
                mMode = MODE_LEGACY_PICK_POSTAL;
            }
        } else if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            // Shortcut aliases are recognized by component class name, both short and fully
            // qualified. The dial alias uses the direct-dial action from DefaultActionUtils, the
            // message alias uses ACTION_SENDTO, and any other component builds a contact shortcut.
            if (intent.getComponent().getClassName().equals("alias.DialShortcut") || intent.getComponent().getClassName().equals("com.htc.contacts.alias.DialShortcut")) {
                mMode = MODE_PICK_PHONE;
                mShortcutAction = DefaultActionUtils.getDirectDialShortCutIntentAction();
            }
            else if (intent.getComponent().getClassName().equals("alias.MessageShortcut") || intent.getComponent().getClassName().equals("com.htc.contacts.alias.MessageShortcut")) {
                mMode = MODE_PICK_PHONE;
                mShortcutAction = Intent.ACTION_SENDTO;
            } else {
                // Create contact shortcut
                mMode = MODE_PICK_OR_CREATE_CONTACT;
                mShortcutAction = Intent.ACTION_VIEW;
            }
        } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
            // GET_CONTENT uses item MIME types; the contact type maps to pick-or-create rather
            // than plain pick, unlike ACTION_PICK.
            final String resolvedType = intent.resolveType(getActivity());
            // New-style contact
            if ("vnd.android.cursor.item/contact".equals(resolvedType)) {
                mMode = MODE_PICK_OR_CREATE_CONTACT;
                // New-style phone
            } else if ("vnd.android.cursor.item/phone_v2".equals(resolvedType)) {
                mMode = MODE_PICK_PHONE;
            } else if ("vnd.android.cursor.item/phone".equals(resolvedType)) {
                mMode = MODE_LEGACY_PICK_PHONE;
                // New-style Postal address
            } else if ("vnd.android.cursor.item/postal-address_v2".equals(resolvedType)) {
                mMode = MODE_PICK_POSTAL;
            } else if ("vnd.android.cursor.item/postal-address".equals(resolvedType)) {
                mMode = MODE_LEGACY_PICK_POSTAL;
            }
            // Old-style Person
            else if ("vnd.android.cursor.item/person".equals(resolvedType)) {
                mMode = MODE_LEGACY_PICK_OR_CREATE_PERSON;
            }
        } else if (Intent.ACTION_INSERT_OR_EDIT.equals(action)) {
            mMode = MODE_INSERT_OR_EDIT_CONTACT;
        } else if (Intent.ACTION_SEARCH.equals(action)) {
            // A search with ACTION_MSG "call" dials the query and finishes without a list; an
            // email or phone extra selects MODE_QUERY_PICK_TO_VIEW; any other search is a plain
            // query search on the intent's text.
            final String call = intent.getStringExtra(SearchManager.ACTION_MSG);
            if ("call".equals(call)) {
                final String query = intent.getStringExtra(SearchManager.QUERY);
                if (!TextUtils.isEmpty(query)) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", query, null)));
                }
                finishSelf();
                return true;
            } else if (intent.hasExtra("email")) {
                mMode = MODE_QUERY_PICK_TO_VIEW;
                mQueryMode = QUERY_MODE_MAILTO;
                mInitialFilter = intent.getStringExtra("email");
            } else if (intent.hasExtra("phone")) {
                mMode = MODE_QUERY_PICK_TO_VIEW;
                mQueryMode = QUERY_MODE_TEL;
                mInitialFilter = intent.getStringExtra("phone");
            } else {
                mMode = MODE_QUERY;
                mInitialFilter = getIntent().getStringExtra(SearchManager.QUERY);
            }
        } else if ("android.provider.Contacts.SEARCH_SUGGESTION_CLICKED".equals(action)) {
            Uri data = intent.getData();
            Uri telUri = null;
            // Only a contacts/<id> URI is inspected. If that contact has exactly one phone number
            // it becomes a tel: URI, used when the suggestion asks for a call; otherwise the
            // suggestion's data URI is viewed.
            if (data != null && sContactsIdMatcher.match(data) == CONTACTS_ID) {
                // The matcher's # pattern only accepts a numeric last segment, so parsing it here
                // does not fail.
                long contactId = Long.parseLong(data.getLastPathSegment());
                Cursor cur = PhoneUtils.queryPhoneNumbers(contactId, getActivity().getContentResolver());
                if (cur != null) {
                    if ((cur.getCount() == 1) && cur.moveToFirst()) {
                        int index = cur.getColumnIndex("data1");
                        String number = cur.getString(index);
                        telUri = Uri.parse("tel:" + number);
                    }
                    cur.close();
                }
            }
            Intent newIntent;
            if ("call".equals(intent.getStringExtra(SearchManager.ACTION_MSG)) && (telUri != null)) {
                newIntent = new Intent(Intent.ACTION_DIAL, telUri);
            } else {
                newIntent = new Intent(Intent.ACTION_VIEW, data);
            }
            startActivity(newIntent);
            finishSelf();
            return true;
        } else if ("android.provider.Contacts.SEARCH_SUGGESTION_DIAL_NUMBER_CLICKED".equals(action)) {
            Intent newIntent = new Intent(Intent.ACTION_DIAL, intent.getData());
            startActivity(newIntent);
            finishSelf();
            return true;
        } else if ("android.provider.Contacts.SEARCH_SUGGESTION_CREATE_CONTACT_CLICKED".equals(action)) {

            // Without a data URI it returns false, leaving mMode unknown so onActivityCreated
            // falls back to the default list.
            if (intent.getData() == null) return false;

            // The number is the scheme-specific part of the data URI, for example tel:5551234
            // gives 5551234, passed as the phone extra of the insert-contact intent.
            final String number = intent.getData().getSchemeSpecificPart();
            Intent newIntent = getInsertContactIntent();
            newIntent.putExtra("phone", number);
            startActivity(newIntent);
            finishSelf();
            return true;
        }

        // The join action needs EXTRA_AGGREGATE_ID; with the default -1 the caller gets
        // RESULT_CANCELED and the screen finishes.
        if (JOIN_AGGREGATE.equals(action)) {
            mMode = MODE_JOIN_CONTACT;
            mQueryAggregateId = intent.getLongExtra(EXTRA_AGGREGATE_ID, -1);
            if (mQueryAggregateId == -1) {
                Log.e(TAG, "Intent " + action + " is missing required extra: " + EXTRA_AGGREGATE_ID);
                getActivity().setResult(Activity.RESULT_CANCELED);
                finishSelf();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        final String action = intent.getAction();
        if (DEBUG)
            Log.i(TAG, "Called with action: " + action);

        mMode = MODE_UNKNOWN;

        // Determine the mode
        boolean finishFlag = checkMode();
        if (finishFlag)
            mFinish = finishFlag;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        PeopleApp app = PeopleApp.getInstance();
        if (app != null) {
            if (FeatureUtil.isCustomizedJapanSectionIndexer()) {
                app.obtainPreloadAllPeopleContentView();
            } else {
                view = app.obtainPreloadAllPeopleContentView();
            }
        }

        if (view == null) {
            int view_layoutId = getContentViewLayoutId();
            view = inflater.inflate(view_layoutId, null);
        }

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle icicle) {
        super.onActivityCreated(icicle);
        mIsDestroy = false;
        mQueryHandler = new QueryHandler(this);
        handleFilterUIAndTitle();
        initFilterBox();
        if (mMode == MODE_UNKNOWN) {
            mMode = MODE_DEFAULT;
        }
        final HtcListView list = getListView();

        // Modes without the no-filter bit let typed text drive the list view's text filter, which
        // calls the adapter's runQueryOnBackgroundThread.
        if ((mMode & MODE_MASK_NO_FILTER) != MODE_MASK_NO_FILTER) {
            list.setTextFilterEnabled(true);
        }
        // The create-new header is added here, before any adapter is set, for modes with the
        // create-new bit when the add item is not placed in the search layout;
        // mHeaderCreateNewItemExist then shifts click positions in onListItemClick.
        if (((mMode & MODE_MASK_CREATE_NEW) != 0) && !isAddItemInSearchLayout()) {
            final LayoutInflater inflater = getActivity().getLayoutInflater();
            final View composeNewView = ContactsUtils.getComposeNewItemView(inflater, list, R.string.va_add_contact, //
                    ResourcesUtils.LauncherIcon.getPeopleIcon(), false, new onAddMemberClick());
            list.addHeaderView(composeNewView);
            mHeaderCreateNewItemExist = true;
        }
        setAddItemOnSearchBox();

        list.setSaveEnabled(false);
        mJustCreated = true;
        mSyncEnabled = true;

        if (isIndicatorEnabled()) {
            if (mIndicator == null) {
                mIndicator = new IndicatorStackProcessor();
            }
        }
        // The static icon cache is emptied each time a fragment's activity is created, so status
        // icons are loaded again on the next bind.
        if (mStatusIconCache != null) {
            mStatusIconCache.clear();
        }
        mFavoriteChangeReceiver = new FavoriteChangeReceiver();
        // Only broadcasts from senders holding the shared permission arrive. The receiver stays
        // inert until setContactsItemListAdapterCursor links it to this fragment with setActivity.
        getActivity().registerReceiver(mFavoriteChangeReceiver, new IntentFilter("com.htc.intent.action.FAVORITE_CHANGE"), "com.htc.permission.APP_SHARED", null);

        mStatusArray = new SparseLongArray<IndicatorResult.StatusInfo>();
        mIndicatorArray = new SparseLongArray<Integer>();
        mImPresenceArray = new SparseLongArray<ImPresence>();

        if (null != list) {
            list.setOnFocusChangeListener(new ListViewOnFocusChangeListener(this));
            list.setOnTouchListener(new ListViewOnTouchListener(this));
        }
        initialContactListFilter();
    }

    @Override
    public void onContactListFilterChanged() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();
        fragmentResumeToForeground();
    }

    /**
     * Re-enables the row requests' observers and the shared content observers, refreshes
     * default-mode settings, then either requeries when mIsDirty is set or just restarts
     * indicators. On the first resume with an empty filter and a preloaded cursor ready, the query
     * is posted 1000 ms later instead of running at once.
     */
    private void fragmentResumeToForeground() {
        if (DEBUG)
            Log.v(TAG, "onResume E");

        // Cleared weak references are pruned here while the live requests get their observers
        // back.
        for (Iterator<WeakReference<PersonIndicatorRequest>> iterepsonindicatorrequest = mIndicatorReqList.iterator(); iterepsonindicatorrequest.hasNext();) {
            final PersonIndicatorRequest indicatorReq = iterepsonindicatorrequest.next().get();
            if (null == indicatorReq) {
                iterepsonindicatorrequest.remove();
            } else {
                indicatorReq.enableObservers();
            }
        }
        if (isIndicatorEnabled() == true) {
            registPersonIndicatorRequestObserver();
        }
        // setDefaultMode rereads the phones-only preference on every resume, so a changed setting
        // applies to the query below.
        if (this.mMode == MODE_DEFAULT) {
            setDefaultMode();

        }
        // Resetting to idle means bindPhoto assigns badge URIs again even if the last recorded
        // state was a fling.
        if (null != mAdapter) {
            mAdapter.setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }

        boolean isPreloadCursorReady = PeopleApp.getInstance().isPreloadPeopleCursorReady();

        if (mIsFirstResuming) {
            // These are some extra work to be done once if first time "onResume()" was called
            firstLauchProcess();
        }
        // mIsDirty starts true and is set again by content changes. An empty filter runs a query;
        // a typed filter reapplies the list's text filter on later resumes, while on the first
        // resume the box is cleared unless mInitialFilter filled it, and a query runs.
        if (mIsDirty) {
            mIsResumeRequery = true;
            String filterKey = getFilterText();
            if (TextUtils.isEmpty(filterKey)) {
                if (mIsFirstResuming && isPreloadCursorReady) {
                    Runnable startQueryR = new Runnable() {
                        @Override
                        public void run() {
                            startQuery();
                        }
                    };
                    // Delay the first query by 1000 ms
                    mHandler.postDelayed(startQueryR, 1000L);
                    mIsDirty = false;
                } else {
                    startQuery();
                    mIsDirty = false;
                }
            } else {
                // On later resumes setFilterText reruns doFilter with the current text through the
                // adapter's filter.
                if (!mIsFirstResuming) {
                    final HtcListView listView = getListView();
                    if (listView != null) {
                        listView.setFilterText(filterKey);
                        mIsDirty = false;
                    }
                } else {
                    if (TextUtils.isEmpty(mInitialFilter)) {
                        clearFilterText();
                    }
                    startQuery();
                    mIsDirty = false;
                }
            }
        } else {
            // Nothing changed since the last load, so the current cursor stays and only indicators
            // restart after 200 ms.
            startIndicator(200);
            doOnResumeWithourRequery();
        }

        mIsFirstResuming = false;
        mJustCreated = false;
        if (DEBUG)
            Log.v(TAG, "onResume X");
    }

    /**
     * Hook for subclasses, called when resume keeps the current cursor.
     */
    protected void doOnResumeWithourRequery() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();
        fragmentPauseToBackground();
    }

    /**
     * Counterpart of fragmentResumeToForeground: stops the indicator processor, disables the
     * observers of each live request and unregisters the shared content observers, so no indicator
     * work runs in the background.
     */
    private void fragmentPauseToBackground() {
        // Cancel any pending queries or parameters to disable the observers.
        pauseIndicator();

        Iterator<WeakReference<PersonIndicatorRequest>> iterepsonindicatorrequest = mIndicatorReqList.iterator();
        while (iterepsonindicatorrequest.hasNext()) {
            final PersonIndicatorRequest indicatorReq = iterepsonindicatorrequest.next().get();
            if (null == indicatorReq) {
                // Weak reference of PersonIndicatorRequest has already been deleted
                iterepsonindicatorrequest.remove();
            } else {
                indicatorReq.disableObservers();
            }
        }
        if (isIndicatorEnabled() == true) {
            unregistPersonIndicatorRequestObserver();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mIsDestroy = true;

        if (null != mAdapter) {
            // changeCursor(null) goes through the adapter's override, which swaps the cursor out
            // and closes the old one in the background while the activity is still attached.
            mAdapter.changeCursor(null);
            mAdapter = null;
        }

        if (isIndicatorEnabled() == true) {
            if (mIndicator != null) {
                mIndicator.destroyProcess();
            }
        }
        PersonIndicatorRequest indicatorReq;
        for (int i = 0; i < mIndicatorReqList.size(); ++i) {
            indicatorReq = mIndicatorReqList.get(i).get();
            if (indicatorReq != null) {
                indicatorReq.close();
            }
        }

        mIndicatorReqList.clear();

        // The receiver was registered in onActivityCreated, so registration and removal pair per
        // view lifetime.
        if (null != mFavoriteChangeReceiver) {
            getActivity().unregisterReceiver(mFavoriteChangeReceiver);
        }
        if (mContactListFilterController != null) {
            mContactListFilterController.removeListener(this);
        }

        clearCallbackOfCacheDrawable();

        // Cancel any pending queries
        if (mQueryHandler != null) {
            // Each token is cancelled on its own; cancelOperation only stops queries that have not
            // yet delivered a result.
            mQueryHandler.cancelOperation(QUERY_TOKEN);
            mQueryHandler.cancelOperation(FAST_QUERY_TOKEN);
            mQueryHandler.cancelOperation(FULL_QUERY_TOKEN);
        }

        if (null != mFirstResumeIdleHandler) {
            Looper.myQueue().removeIdleHandler(mFirstResumeIdleHandler);
        }

        pauseIndicator();
        if (isIndicatorEnabled() == true) {
            unregistPersonIndicatorRequestObserver();
        }

        if (null != mList) {
            mList.setOnFocusChangeListener(null);
            mList.setOnTouchListener(null);
        }
    }

    /**
     * Lets ContactListItemCache, a static class, post view updates to this fragment's handler.
     */
    private Handler getMainHandler() {
        return mHandler;
    }

    /**
     * Subclasses return true to enable indicators.
     *
     * @return true for requiring indicators, otherwise false
     */
    protected boolean isIndicatorEnabled() {
        return false;
    }

    /**
     * Removes a pending start message, pauses the processor and drops queued requests;
     * setDoAddIndicatorRequest(false) keeps bindView from queuing new requests until
     * startIndicator turns it back on.
     */
    protected void pauseIndicator() {
        if (mIndicator != null && isIndicatorEnabled() == true) {
            if (mContactListHandler.hasMessages(START_INDICATOR_MSG)) {
                mContactListHandler.removeMessages(START_INDICATOR_MSG);
            }
            mIndicator.pauseProcess();
            mIndicator.clearQueue();

            if (null != mAdapter) {
                mAdapter.setDoAddIndicatorRequest(false);
            }
        }
    }

    /**
     * Does nothing while the activity is not in the foreground. The start message is sent even
     * when indicators are off, but its handler checks isIndicatorEnabled before starting the
     * processor.
     */
    protected void startIndicator(long delayMillis) {
        if (!mIsForegroundActivity) {
            if (DEBUG)
                Log.d(TAG, "startIndicator(" + delayMillis + ") will not start because activity is not in foreground.");
            return;
        }
        mContactListHandler.sendEmptyMessageDelayed(START_INDICATOR_MSG, delayMillis);

        if (mIndicator != null && isIndicatorEnabled() == true) {
            if (null != mAdapter) {
                mAdapter.setDoAddIndicatorRequest(true);
            }
        }
    }

    /**
     * Default delay of 1000 ms, used by the restart idle handler once scrolling has stopped.
     */
    protected void startIndicator() {
        startIndicator(1000);
    }

    /**
     * Requests are dropped when there is no processor or indicators are off, so row binding can
     * call this unconditionally.
     */
    protected void addIndicatorRequest(IndicatorRequest indicatorReq) {
        if (mIndicator != null && isIndicatorEnabled() == true) {
            mIndicator.addRequest(indicatorReq);
        }
    }

    /**
     * When false, ensureFastScrollEnabled leaves the list's current fast-scroll setting alone.
     */
    protected boolean isFastScrollerEnabled() {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMode == MODE_QUERY) {
            ((SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE)).stopSearch();
        }
    }

    /**
     * Called by FavoriteChangeReceiver. After a wipe, the next bind finds no entry, so the status
     * line is hidden and the indicator count reads 0.
     */
    public void wipeStatusCache() {
        mStatusArray.clear();
    }

    public void wipeIndicatorCache() {
        mIndicatorArray.clear();
    }

    public void wipePresenceCache() {
        mImPresenceArray.clear();

    }

    /**
     * Stores a clone so later changes to the result's status object do not alter the cached copy;
     * if cloning fails the error is logged and the old entry stays.
     */
    private void putStatusArray(long contactId, IndicatorResult.StatusInfo info) {
        try {
            mStatusArray.put(contactId, (IndicatorResult.StatusInfo) info.clone());
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "CloneNotSupportedException");
        }
    }

    private void putIndicatorArray(long contactId, int count) {
        mIndicatorArray.put(contactId, count);
    }

    private void loadPrefs() {
        // Read each time getUriToQuery runs in MODE_DEFAULT, so a changed preference takes effect
        // on the next query.
        mFilterContactByAccount = ContactsUtils.getDefaultSharedPreferences(getActivity()).getBoolean("Display contacts filter by account", false);
    }

    protected Account[] getFilterAccounts() {
        return null;
    }

    /**
     * Builds the projection and URI for mMode and starts one asynchronous query whose result
     * arrives in QueryHandler.onQueryComplete. In the browse and contact-pick modes the first call
     * is a 100-row fast query and later calls run the full query, cancelling a full query still
     * running. A null URI means the mode has nothing to load, and no query starts.
     */
    protected void startQuery() {
        // Outside these four contact modes a running QUERY_TOKEN query is cancelled; the contact
        // modes cancel their fast or full token inside the switch instead.
        if ((MODE_DEFAULT != mMode) && (MODE_PICK_CONTACT != mMode) && (MODE_PICK_OR_CREATE_CONTACT != mMode) && (MODE_INSERT_OR_EDIT_CONTACT != mMode)) {
            mQueryHandler.cancelOperation(QUERY_TOKEN);
        }
        // Cleared on every start and set again only in the join branch, so the flag applies only
        // to the suggestion query.
        mQueryHandler.setLoadingJoinSuggestions(false);
        String[] projection = getProjectionForQuery();
        Uri uri = getUriToQuery();

        // In section-indexer modes the URI asks the provider to attach index titles and counts to
        // the cursor extras, which updateIndexer reads.
        if (isEnableSectionIndexer(mMode) && uri != null) {
            uri = buildSectionIndexerUri(uri);
        }

        if (uri == null) {
            return;
        }

        switch (mMode) {
            case MODE_PICK_CONTACT:
            case MODE_INSERT_OR_EDIT_CONTACT:
            case MODE_PICK_OR_CREATE_CONTACT:
            case MODE_CUSTOM:
            case MODE_DEFAULT:
                if (true == mIsFirstQuery) {
                    // In MODE_DEFAULT the first query uses the plain URI, so the fast query
                    // carries no index request; the full query that onQueryComplete chains next
                    // uses the index URI built above.
                    if (MODE_DEFAULT == mMode) {
                        uri = getUriToQuery();
                    }
                    mQueryHandler.cancelOperation(FAST_QUERY_TOKEN);
                    boolean isCursorPreloaded = false;
                    if (!isCursorPreloaded && uri != null) {
                        // Example: with 2500 contacts the first pass returns 100 rows,
                        // onQueryComplete puts them on the adapter and then calls startQuery
                        // again, which loads all 2500.
                        Uri limitUri = uri.buildUpon().appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, "100").build(); //1st Fast query only uses 100.
                        mQueryHandler.startQuery(FAST_QUERY_TOKEN, null, limitUri, projection, getContactSelection(), null,
                                getSortOrder(projection));
                    } else {
                        if (MODE_DEFAULT == mMode && isEnableSectionIndexer(mMode)) {
                            uri = buildSectionIndexerUri(uri);
                        }

                        // Filter out still in-loading cursor
                        mQueryHandler.cancelOperation(FULL_QUERY_TOKEN);
                        mQueryHandler.startQuery(FULL_QUERY_TOKEN, null, uri, projection, getContactSelection(), null,//
                                getSortOrder(projection));
                    }

                    // Cleared so the call that onQueryComplete makes next goes to the full-query
                    // branch.
                    mIsFirstQuery = false;

                    break;
                } else {
                    // Cancelling first leaves only the newest full query to complete and replace
                    // the cursor.
                    mQueryHandler.cancelOperation(FULL_QUERY_TOKEN);
                    mQueryHandler.startQuery(FULL_QUERY_TOKEN, null, uri, projection, getContactSelection(), null,//
                            getSortOrder(projection));

                    break;
                }

            case MODE_QUERY:
                // Uses the intent's search text with the contacts filter URI and no selection; an
                // empty query lists all contacts through the plain contacts URI.
                mQuery = getIntent().getStringExtra(SearchManager.QUERY);
                mQueryHandler.startQuery(QUERY_TOKEN, null, getContactFilterUri(mQuery), projection, null, null,
                        getSortOrder(projection));
                break;
            case MODE_STARRED:
                mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection, "starred=1", null, getSortOrder(projection));
                break;
            case MODE_FREQUENT:
                // Most-contacted contacts first, with the usual sort-key order breaking ties.
                mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection, "times_contacted > 0", null, //
                        "times_contacted DESC, " + getSortOrder(projection));

                break;
            case MODE_STREQUENT:
                // The strequent URI is queried with no selection and no sort order, so the
                // provider's own ordering is kept.
                mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection, null, null, null);
                break;
            case MODE_LEGACY_PICK_PERSON:
            case MODE_LEGACY_PICK_OR_CREATE_PERSON:
                mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection, null, null, getSortOrder(projection));
                break;

            case MODE_PICK_PHONE:
            case MODE_LEGACY_PICK_PHONE:
                mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection, null, null, getSortOrder(projection));
                break;

            case MODE_LEGACY_PICK_POSTAL:
                // The selection kind=2 restricts the rows to a single kind of contact method.
                mQueryHandler.startQuery(QUERY_TOKEN, null, getUriToQuery(), projection, //
                        "kind=2", //
                        null, getSortOrder(projection));
                break;

            case MODE_JOIN_CONTACT:
                // The flag makes onQueryComplete discard this result and start a filter query
                // instead.
                mQueryHandler.setLoadingJoinSuggestions(true);
                // Suggestions for mQueryAggregateId, excluding that contact itself, capped at
                // MAX_SUGGESTIONS rows by the URI's limit parameter.
                mQueryHandler.startQuery(QUERY_TOKEN, null, getJoinSuggestionsUri(null), projection, "_id != " //
                        + mQueryAggregateId, null, null);
                break;

            case MODE_PICK_POSTAL:
                mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection, null, null, getSortOrder(projection));
                break;

            case MODE_QUERY_PICK_TO_VIEW:
                mQueryHandler.startQuery(QUERY_TOKEN, null, uri, projection, null, null, getSortOrder(projection));
                break;

            default:
                break;
        }

    }

    /**
     * @param cursor
     */
    public void setContactsItemListAdapterCursor(Cursor cursor) {
        // The first cursor creates the adapter, links the favorite receiver to this fragment and
        // installs the adapter as both list adapter and scroll listener; later cursors go through
        // changeCursor, which closes the previous one. The adapter then lives until onDestroyView.
        if (mAdapter == null) {
            mAdapter = obtainAdapter(cursor);
            if (mAdapter != null) {
                mFavoriteChangeReceiver.setActivity(this);
            }
            setListAdapter(mAdapter);
            getListView().setOnScrollListener(mAdapter);
        } else {
            mAdapter.changeCursor(cursor);
        }

    }

    /**
     * Override point for subclasses to supply their own adapter; layout 0 is passed because rows
     * are built in newView.
     */
    protected ContactsItemListAdapter obtainAdapter(Cursor cursor) {
        return new ContactsItemListAdapter(getActivity(), 0, cursor);
    }

    /**
     * Called on each resume in MODE_DEFAULT, so both the phones-only flag and the empty-list text
     * follow the current preference.
     */
    protected void setDefaultMode() {
        mDisplayOnlyPhones = ContactsUtils.getDefaultSharedPreferences(getActivity()).getBoolean("Only contacts with phone number", false);
        setEmptyText();

    }

    protected void clearFilterText() {
        if (null != mInputEditor)
            mInputEditor.setText("");
    }

    /**
     * Picks the empty-list message: the phones-only text, centered, when that flag is set; the
     * search-empty text when a filter is typed in a filterable mode; otherwise the general empty
     * text. Join mode leaves the text as it is.
     */
    protected void setEmptyText() {
        if (mMode == MODE_JOIN_CONTACT) {
            return;
        }
        // Set the proper empty string
        TextView empty = null;
        if (getView() != null)
            empty = (TextView) getView().findViewById(R.id.emptyText);
        if (empty != null) {
            int gravity = Gravity.NO_GRAVITY;
            if (mDisplayOnlyPhones) {
                empty.setText(getText(R.string.noContactsWithPhoneNumbers));
                gravity = Gravity.CENTER;
            } else if (((mMode & MODE_MASK_NO_FILTER) == 0) && (null != mInputEditor) && (mInputEditor.getText().length() > 0)) {
                empty.setText(getText(R.string.htc_search_empty));
            } else {
                empty.setText(getText(R.string.htc_contact_list_empty));
            }
            empty.setGravity(gravity);
        }
    }

    /**
     * Returns null when there is no filter box; callers test it with TextUtils.isEmpty, which
     * treats null as empty.
     */
    protected String getFilterText() {
        String filterKey = null;
        if (null != mInputEditor) {
            filterKey = mInputEditor.getText().toString();
        }

        return filterKey;
    }

    /**
     * The filter is URI-encoded into the path, for example "Ann Lee" becomes the segment Ann%20Lee
     * on the filter URI; null or empty text gives the unfiltered contacts URI.
     */
    protected Uri getContactFilterUri(String filter) {
        return !TextUtils.isEmpty(filter) ? Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(filter))
                : ContactsContract.Contacts.CONTENT_URI;
    }

    /**
     * The result depends only on mMode and the provider's last-first name order setting. Legacy
     * person modes sort by localized display name because the legacy people projection has no
     * sort-key columns.
     */
    protected String getSortOrder(String[] projectionType) {
        final String sortOrder;
        if (mMode != MODE_LEGACY_PICK_PERSON && mMode != MODE_LEGACY_PICK_OR_CREATE_PERSON) {
            sortOrder = (ContactsUtils.getContactListOrderByLastFirst(getActivity().getContentResolver())//
                    ? "sort_key_alt ASC"//
                    : "sort_key ASC");
        } else {
            sortOrder = "display_name COLLATE LOCALIZED ASC";
        }
        return sortOrder;
    }

    /**
     * Maps mMode to the base content URI; unlisted modes, and MODE_QUERY_PICK_TO_VIEW without a
     * query mode, give null, which startQuery treats as nothing to load. MODE_DEFAULT reloads
     * preferences here, so the account-filter setting is read on every query.
     */
    protected Uri getUriToQuery() {
        Uri uri;
        switch (mMode) {
            case MODE_QUERY_PICK_TO_VIEW: {
                if (mQueryMode == QUERY_MODE_MAILTO) {
                    uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(mInitialFilter));
                } else if (mQueryMode == QUERY_MODE_TEL) {
                    uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(mInitialFilter));
                } else {
                    uri = null;
                }
                break;
            }

            case MODE_PICK_CONTACT:
            case MODE_JOIN_CONTACT:
            case MODE_INSERT_OR_EDIT_CONTACT:
            case MODE_CUSTOM: {
                uri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
                break;
            }
            case MODE_DEFAULT: {
                loadPrefs();
                uri = mFilterContactByAccount//
                        ? (Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "all_contacts"))//
                        : HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
                break;
            }

            case MODE_PICK_OR_CREATE_CONTACT: {
                uri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
                break;
            }


            case MODE_STARRED: {
                uri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
                break;
            }

            case MODE_FREQUENT: {
                uri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
                break;
            }

            case MODE_STREQUENT: {
                uri = ContactsContract.Contacts.CONTENT_STREQUENT_URI;
                break;
            }

            case MODE_PICK_PHONE: {
                uri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
                break;
            }
            case MODE_LEGACY_PICK_PERSON:
            case MODE_LEGACY_PICK_OR_CREATE_PERSON:
                uri = Contacts.People.CONTENT_URI;
                break;

            case MODE_LEGACY_PICK_PHONE:
                uri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
                break;

            case MODE_LEGACY_PICK_POSTAL:
                uri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
                break;

            case MODE_PICK_POSTAL:
                uri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
                break;

            default:
                uri = null;
                break;
        }
        return uri;
    }

    /**
     * Returns a projection to use for displaying a list based on the current
     * mode. The projection always includes the columns that lead to the _ID
     * column for that contact in the mode.
     *
     * @return A constant or array defining the set of columns used in the
     *         query, corresponding to the mode.
     */
    protected String[] getProjectionForQuery() {
        // Arrays are returned by reference and updateIndex compares them by identity, so a
        // subclass must return these same arrays for the phone, legacy people and legacy postal
        // column handling to apply.
        String[] projection;
        switch (mMode) {
            case MODE_CUSTOM:
            case MODE_INSERT_OR_EDIT_CONTACT:
            case MODE_PICK_OR_CREATE_CONTACT:
            case MODE_GROUP:
            case MODE_JOIN_CONTACT:
                projection = CONTACTS_SUMMARY_PROJECTION;
                break;
            case MODE_DEFAULT:
                projection = CONTACTS_SUMMARY_PROJECTION_WITH_PRESENCE;
                break;

            case MODE_QUERY:
            case MODE_FREQUENT:
            case MODE_STARRED:
            case MODE_STREQUENT:
                projection = CONTACTS_PROJECTION;
                break;

            case MODE_LEGACY_PICK_PERSON:
            case MODE_LEGACY_PICK_OR_CREATE_PERSON:
                projection = LEGACY_PEOPLE_PROJECTION;
                break;

            case MODE_LEGACY_PICK_POSTAL:
                projection = CONTACTS_SUMMARY_PROJECTION;
                break;

            case MODE_QUERY_PICK_TO_VIEW:
                if (mQueryMode == QUERY_MODE_MAILTO) {
                    projection = CONTACTS_SUMMARY_PROJECTION_FROM_EMAIL;
                } else if (mQueryMode == QUERY_MODE_TEL) {
                    projection = CONTACTS_SUMMARY_PROJECTION_FROM_PHONE;
                } else {
                    projection = CONTACTS_SUMMARY_PROJECTION;
                }
                break;

            default:
                projection = CONTACTS_SUMMARY_PROJECTION;
                break;
        }
        return projection;
    }

    /**
     * Returns the selection for the contact query, built from the current contact list filter
     * and, when {@link #mDisplayOnlyPhones} is set, limited to contacts with phone numbers.
     */
    protected String getContactSelection() {
        String where = ContactsUtils.addClauseByContactFilter(mContactListFilterController, "");
        // Example: a filter clause X with phones-only set becomes " ( X )  AND
        // has_phone_number=1".
        if (mDisplayOnlyPhones) {
            where = " ( " + where + " )  AND " + CLAUSE_ONLY_PHONES;
        }
        // When this feature check passes, rows whose account-type column equals one fixed account
        // type are excluded. The column is ext_account_Type if the projection has it, else
        // account_type; with neither, nothing is added, and the value is quoted with
        // sqlEscapeString.
        if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
            final String[] localprojection = getProjectionForQuery();
            if (localprojection != null) {
                String accountTypeColunmName = null;
                if (containColumn(localprojection, "ext_account_Type")) {
                    accountTypeColunmName = "ext_account_Type";
                } else if (containColumn(localprojection, "account_type")) {
                    accountTypeColunmName = "account_type";
                }
                if (!TextUtils.isEmpty(accountTypeColunmName)) {
                    where = appendAndSelectionSting(where, accountTypeColunmName + "<>"
                            + DatabaseUtils.sqlEscapeString("com.whitepages.nameid.account"));

                }
            }
        }
        return where;
    }

    /**
     * Builds contacts/<aggregate id>/<suggestions directory>[/<encoded query>] with a limit of
     * MAX_SUGGESTIONS; startQuery passes null, so the query segment is left out.
     */
    private Uri getJoinSuggestionsUri(String query) {
        Uri.Builder builder = ContactsContract.Contacts.CONTENT_URI.buildUpon();
        builder.appendEncodedPath(String.valueOf(mQueryAggregateId));
        builder.appendEncodedPath(ContactsContract.Contacts.AggregationSuggestions.CONTENT_DIRECTORY);
        if (!TextUtils.isEmpty(query)) {
            builder.appendEncodedPath(Uri.encode(query));
        }
        builder.appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, String.valueOf(MAX_SUGGESTIONS));
        return builder.build();
    }

    static final int MAX_SUGGESTIONS = 4;

    /**
     * Runs synchronously on the adapter's filter thread, so it queries the resolver directly
     * instead of going through QueryHandler. Each mode maps the typed text to its own URI or
     * selection; modes not handled return null after a warning.
     */
    protected Cursor doFilter(String filter) {
        ContentResolver resolver = getActivity().getContentResolver();
        final Cursor retcursor;
        String[] projection = getProjectionForQuery();
        final Uri normalUri = getUriToQuery();
        final String commonSelection = getContactSelection();
        // isfilter is true when the text is empty; only then is the section-index parameter added
        // to the URI used below.
        boolean isfilter = TextUtils.isEmpty(filter);
        Uri nUri = normalUri;
        if (isfilter && isEnableSectionIndexer(mMode) && nUri != null) {
            nUri = buildSectionIndexerUri(nUri);
        }

        switch (mMode) {
            case MODE_DEFAULT:
            case MODE_INSERT_OR_EDIT_CONTACT:
            case MODE_PICK_OR_CREATE_CONTACT:
            case MODE_CUSTOM:
            case MODE_PICK_CONTACT:
                Uri baseUri = nUri;
                // Typed text is appended as one path segment to the base URI, encoded by
                // appendPath, so "ann" queries <base>/ann; the section-index parameter is not
                // carried over for filtered queries.
                if (!isfilter && normalUri != null) {
                    baseUri = (normalUri.buildUpon().appendPath(filter)).build();
                }
                retcursor = resolver.query(baseUri, projection, //
                        commonSelection, null, getSortOrder(projection));

                break;

            case MODE_LEGACY_PICK_PERSON:
            case MODE_LEGACY_PICK_OR_CREATE_PERSON:
                final Uri contentFilterUrl = getUriToQuery();
                // Legacy person modes filter by a display-name selection and arguments built by
                // ContactsUtility from the typed text.
                retcursor = resolver.query(contentFilterUrl, projection, //
                        ContactsUtility.getFilterContactNameWhereStirng(//
                                "display_name", filter), ContactsUtility.getFilterContactNameWhereArgs(filter),
                        getSortOrder(projection));
                break;

            case MODE_QUERY:
                final String where = ContactsUtility.getFilterContactNameWhereStirng(//
                        "display_name", filter);
                // The intent's search text picks the URI while the typed text narrows the rows by
                // name.
                mQuery = getIntent().getStringExtra(SearchManager.QUERY);
                retcursor = resolver.query(getContactFilterUri(mQuery), projection, where,
                        ContactsUtility.getFilterContactNameWhereArgs(filter), getSortOrder(projection));
                break;

            case MODE_STARRED:
                retcursor = resolver.query(getContactFilterUri(filter), projection, "starred=1", null, //
                        getSortOrder(projection));
                break;

            case MODE_FREQUENT:
                retcursor = resolver.query(getContactFilterUri(filter), projection, "times_contacted > 0", null,
                        "times_contacted DESC, " + getSortOrder(projection));
                break;

            case MODE_STREQUENT:
                Uri uri;
                if (!TextUtils.isEmpty(filter)) {
                    // The strequent filter URI takes the encoded text; empty text falls back to
                    // the plain strequent URI.
                    uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_STREQUENT_FILTER_URI, Uri.encode(filter));
                } else {
                    uri = ContactsContract.Contacts.CONTENT_STREQUENT_URI;
                }
                retcursor = resolver.query(uri, projection, null, null, null);
                break;

            case MODE_JOIN_CONTACT:
                // Filtering in join mode switches from suggestions to a name filter over all
                // contacts, still excluding the aggregate itself.
                final String whereString = "_id != " + mQueryAggregateId;
                Uri contentFilterByIdUri = getContactFilterUri(filter);
                retcursor = resolver.query(contentFilterByIdUri, projection, whereString, null, getSortOrder(projection));
                break;

            case MODE_PICK_PHONE: {
                Uri contentFilterUri = nUri;
                // With text, the phone filter URI is queried; with no text the query uses nUri,
                // the mode's base URI.
                if (!TextUtils.isEmpty(filter)) {
                    contentFilterUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(filter));
                }
                retcursor = resolver.query(contentFilterUri, projection, null, null, getSortOrder(projection));
            }
                break;

            default:
                retcursor = null;
                Log.w(TAG, "UnsupportedOperation - filtering not allowed in mode " + mMode);
                break;
        }

        return retcursor;
    }

    /**
     * Combines two optional selections: both empty gives null, one empty gives the other, both
     * present gives "(common) AND ( filter)". Example: "starred=1" and "x" yield "(starred=1) AND
     * ( x)".
     */
    protected String getFilterAndCommonWhere(String filterSelcetion, String commonSelection) {
        if (TextUtils.isEmpty(commonSelection) && TextUtils.isEmpty(filterSelcetion)) {
            commonSelection = null;
        } else if (!TextUtils.isEmpty(commonSelection) && TextUtils.isEmpty(filterSelcetion)) {
            // keep the common selection as it is
        } else if (TextUtils.isEmpty(commonSelection) && !TextUtils.isEmpty(filterSelcetion)) {
            commonSelection = filterSelcetion;
        } else {
            commonSelection = "(" + commonSelection + ") AND ( " + filterSelcetion + ")";
        }
        return commonSelection;
    }

    protected int getSearchHintText() {
        return R.string.menu_searchContact;
    }

    /**
     * Runs in onActivityCreated after handleFilterUIAndTitle, so an override of that hook can
     * prepare mInputEditor first. The initial filter text is written before the watcher is
     * attached, so it does not reach onTextChanged.
     */
    private void initFilterBox() {
        if (null != mInputEditor) {
            mInputEditor.setHint(getString(getSearchHintText()));
            mInputEditor.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (((mMode & MODE_MASK_NO_FILTER) == 0) && (null != mInputEditor) && (!TextUtils.isEmpty(mInitialFilter))) {
            mInputEditor.setText(mInitialFilter);
        }

        mEditTextWatcher = obtainTextWatcher();
        if (mEditTextWatcher != null && mInputEditor != null) {
            mInputEditor.addTextChangedListener(mEditTextWatcher);
        }
    }

    /**
     * Null by default, so no watcher is attached; EditTextWatcher is available for subclasses to
     * return.
     */
    protected TextWatcher obtainTextWatcher() {
        return null;
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        Intent intent;


        hideSoftKeyboard();

        if (mMode == MODE_INSERT_OR_EDIT_CONTACT) {
            // Position 0 is the create-new header only when that header was added.
            if (position == 0 && mHeaderCreateNewItemExist) {
                intent = getInsertContactIntent();
            }

            else {
                // pick one
                position = position - this.getListView().getHeaderViewsCount();
                final Uri uri = getSelectedUri(position);
                if (uri == null) {
                    Log.w(TAG, "onListItemClick uri == null, so return.");
                    return;
                }
                intent = new Intent(Intent.ACTION_EDIT, uri);

            }
            // FORWARD_RESULT passes the editor's result to whoever started this activity, which
            // finishSelf closes right after.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            Bundle extra = getIntent().getExtras();
            if (extra == null) {
                extra = new Bundle();
            }
            intent.putExtras(extra);
            extra.putBoolean(KEY_PICKER_MODE, (mMode & MODE_MASK_PICKER) == MODE_MASK_PICKER);
            startActivity(intent);
            finishSelf();
            return;
        }

        // onAddMemberClick sends id -1; any other click with id -1 only reaches signalError.
        if (id == -1) {
            //User clicked on the create new contact button
            if ((mMode & MODE_MASK_CREATE_NEW) == MODE_MASK_CREATE_NEW && (position == 0 && mHeaderCreateNewItemExist)) {
                intent = getInsertContactIntent();
                Bundle extra = getIntent().getExtras();
                if (extra == null) {
                    extra = new Bundle();
                }
                extra.putBoolean(KEY_PICKER_MODE, (mMode & MODE_MASK_PICKER) == MODE_MASK_PICKER);
                intent.putExtras(extra);
                startActivityForResult(intent, SUBACTIVITY_NEW_CONTACT);
            } else {
                signalError();
            }
        } else {
            // The header offset is removed only when the create-new header exists; a resulting
            // negative position is ignored by the check below.
            if ((mMode & MODE_MASK_CREATE_NEW) == MODE_MASK_CREATE_NEW && mHeaderCreateNewItemExist) {
                position = position - this.getListView().getHeaderViewsCount();
            }
            if (position >= 0) {
                /** Returns the user-selected Uri. It may be null if there was an error in an earlier step */
                final Uri uri = getSelectedUri(position);

                // Non-picker modes open the contact. A SIM contact opens the detail screen with an
                // account_type query parameter, defaulting to the SIM account type when the row
                // has none; other contacts open with ACTION_VIEW for a result.
                if ((mMode & MODE_MASK_PICKER) == 0) {
                    if (DEBUG)
                        Log.d(TAG, "[ATS][com.htc.contacts][press_name][launch]");
                    final Object obj = mAdapter.getItem(position);
                    if (obj instanceof Cursor) {
                        Cursor c = (Cursor)obj;
                        if (mAdapter.isSimContactItem(c)) {
                            Uri uriSIM = mAdapter.getContactUri(c);
                            String accountType = mAdapter.obtainContactItemAccount(c);
                            if (accountType == null) {
                                accountType = "com.htc.contacts.sim";
                            }

                            if (uriSIM != null) {
                                Uri.Builder builder = uriSIM.buildUpon();
                                if (null != builder) {
                                    builder = builder.appendQueryParameter("account_type", accountType);
                                    if (builder != null) {
                                        uriSIM = builder.build();
                                    }
                                }
                                startActivity(ContactsUtils.getOpenContactDetailIntent(uriSIM));
                            }
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivityForResult(intent, SUBACTIVITY_VIEW_CONTACT);
                        }
                    }
                    // Handle join aggregate
                } else if (mMode == MODE_JOIN_CONTACT) {
                    returnPickerResult(null, null, uri, id, 0);
                } else if (mMode == MODE_QUERY_PICK_TO_VIEW) {
                    Cursor c = (Cursor)mAdapter.getItem(position);
                    Uri nUri = uri;
                    // Email hits use the selected contact URI as it is; phone hits are data rows,
                    // so the contact URI is rebuilt from the row's contact id and lookup key
                    // columns.
                    if (mQueryMode != QUERY_MODE_MAILTO) {
                        if (mQueryMode == QUERY_MODE_TEL) {
                            long contactId = c.getLong(PHONE_CONTACT_ID_COLUMN_INDEX);
                            String lookupKey = c.getString(PHONE_CONTACT_LOOKUP_COLUMN_INDEX);
                            nUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                        }
                    }

                    intent = new Intent(Intent.ACTION_VIEW, nUri);
                    startActivity(intent);
                    finishSelf();
                } else if ((mMode == MODE_PICK_CONTACT) || (mMode == MODE_PICK_OR_CREATE_CONTACT) || //
                        (mMode == MODE_LEGACY_PICK_PERSON) || (mMode == MODE_LEGACY_PICK_OR_CREATE_PERSON)) {
                    // A shortcut needs the row and its display name for the label; a plain pick
                    // returns only the URI.
                    if (mShortcutAction != null) {
                        Cursor c = (Cursor)mAdapter.getItem(position);
                        returnPickerResult(c, c.getString(mAdapter.mIdxDisplayName), uri, id, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        returnPickerResult(null, null, uri, id, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } else if (mMode == MODE_PICK_PHONE) {
                    if (mShortcutAction != null) {
                        Cursor c = (Cursor)mAdapter.getItem(position);
                        final String text = c.getString(PHONE_DISPLAY_NAME_COLUMN_INDEX);

                        returnPickerResult(c, text, uri, id, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        returnPickerResult(null, null, uri, id, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } else if ((mMode == MODE_PICK_POSTAL) || //
                        (mMode == MODE_LEGACY_PICK_POSTAL) || (mMode == MODE_LEGACY_PICK_PHONE)) {
                    returnPickerResult(null, null, uri, id, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    signalError();
                }
            }
        }
    }

    /**
     * uriPerms is added to the result intent's flags. Callers pass
     * FLAG_GRANT_READ_URI_PERMISSION for picker results. A null uri, or a detached activity, sets
     * no result.
     */
    protected void returnPickerResult(Cursor cursor, String name, Uri uri, long id, int uriPerms) {
        final Intent intent = new Intent();

        if (uri != null) {
            final Activity activity = getActivity();
            Intent shortcutIntent;
            if (activity != null) {

                // Shortcut mode builds an EXTRA_SHORTCUT_INTENT for the launcher: a quick-contact
                // intent with the contact photo for contact shortcuts, or a tel: or smsto: intent
                // from the row's data1 value for dial and message shortcuts.
                if (mShortcutAction != null) {
                    if (Intent.ACTION_VIEW.equals(mShortcutAction)) {
                        shortcutIntent = new Intent("android.provider.action.QUICK_CONTACT");
                        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK//
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP//
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shortcutIntent.setData(uri);
                        shortcutIntent.putExtra("android.provider.extra.EXCLUDE_MIMES", (String[])null);
                        // The shortcut icon is the contact's thumbnail looked up by id; without
                        // one the launcher gets the people icon resource.
                        final Bitmap icon = PhotoUtils.loadContactThumbnail(id, activity.getContentResolver());
                        if (icon != null) {
                            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
                        } else {
                            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource//
                                    .fromContext(activity, ResourcesUtils.LauncherIcon.getPeopleIcon()));
                        }
                    } else {
                        // A dial or message shortcut needs the cursor row; without it no result is
                        // set and the screen stays open.
                        if (cursor == null) {
                            return;
                        }
                        int idxData1 = cursor.getColumnIndex("data1");
                        int idxType = cursor.getColumnIndex("data2");
                        int idxID = cursor.getColumnIndex("contact_id");

                        final String type = cursor.getString(idxData1);

                        final String scheme;
                        // Call actions give the tel scheme and every other action, such as
                        // ACTION_SENDTO, gives smsto; for example data1 "5551234" with
                        // ACTION_SENDTO gives smsto:5551234.
                        if (Intent.ACTION_CALL.equals(mShortcutAction) || "android.intent.action.CALL_PRIVILEGED".equals(mShortcutAction)) {
                            scheme = "tel";
                        } else {
                            scheme = "smsto";
                        }
                        uri = Uri.fromParts(scheme, type, null);
                        shortcutIntent = new Intent(mShortcutAction, uri);
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, (Bitmap) null);
                    }

                    shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                    // The shortcut result is set on the activity and the screen finishes.
                    activity.setResult(Activity.RESULT_OK, intent);
                    finishSelf();
                } else {
                    // A plain pick returns the selected URI as the result intent's data.
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                    getActivity().setResult(Activity.RESULT_OK, intent.setData(uri));
                    intent.addFlags(uriPerms);
                    finishSelf();
                }
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SUBACTIVITY_NEW_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        returnPickerResult(null, //
                                data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), //
                                data.getData(), 0, (mMode & MODE_MASK_PICKER) == 0 ? 0 : Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                break;
            case SUBACTIVITY_VIEW_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SUBACTIVITY_DISPLAY_GROUP:
                // Mark as just created so we re-run the view query
                mJustCreated = true;
                break;
        }
    }

    /**
     * Returns the selected URI for the given list position in the contact list.
     *
     * @param position The position in the contact list (0-based)
     * @return The specific URI that represents this position in whatever mode the fragment is
     *         currently in.
     */
    protected Uri getSelectedUri(int position) {
        final Uri uri;

        if (position == -1) {
            Log.w(TAG, "Illegal Argument - Position not in list bounds");
            uri = null;
        } else {
            // Data-row modes wrap the adapter row id in their table's content URI, for example id
            // 42 in MODE_PICK_PHONE gives the Data content URI with 42 appended; other modes build
            // the contact URI through getContactUri.
            long id = mAdapter.getItemId(position);
            switch (mMode) {
                case MODE_PICK_PHONE:
                    uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
                    break;
                case MODE_LEGACY_PICK_PERSON:
                case MODE_LEGACY_PICK_OR_CREATE_PERSON:
                    uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
                    break;
                case MODE_LEGACY_PICK_PHONE:
                    uri = ContentUris.withAppendedId(Contacts.Phones.CONTENT_URI, id);
                    break;
                case MODE_LEGACY_PICK_POSTAL:
                    uri = ContentUris.withAppendedId(Contacts.ContactMethods.CONTENT_URI, id);
                    break;
                case MODE_PICK_POSTAL:
                    uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
                    break;
                case MODE_QUERY:
                default:
                    uri = getContactUri(position);
            }
        }
        return uri;
    }

    /**
     * Only logs; callers use it for clicks that match no action.
     */
    public void signalError() {
        Log.w(TAG, "signalError");
    }

    /**
     * Returns the contact Uri for the given list position.
     *
     * @param position The position in the list (0-based)
     * @return The Uri of the associated contact, or null if none exists.
     */

    protected Uri getContactUri(int position) {
        final Uri uri;
        if (position == -1) {
            Log.w(TAG, "Illegal Argument - Position not in list bounds");
            uri = null;
        } else if ((null == mAdapter) || (mAdapter.mIdxID < 0)) {
            uri = null;
        } else {

            final Object obj = mAdapter.getItem(position);
            if (obj instanceof Cursor) {
                final Cursor cursor = (Cursor)obj;
                switch (mMode) {
                    case MODE_LEGACY_PICK_PERSON:
                    case MODE_LEGACY_PICK_OR_CREATE_PERSON:
                        long personId = cursor.getLong(mAdapter.mIdxID);
                        uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, personId);
                        break;
                    default:
                        // Default modes return a lookup URI; a cursor without a lookup column
                        // passes a null key to getLookupUri.
                        long contactId = cursor.getLong(mAdapter.mIdxID);
                        String lookupKey = null;
                        if (mAdapter.mIdxLookupKey >= 0) {
                            lookupKey = cursor.getString(mAdapter.mIdxLookupKey);
                        }
                        uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                        break;
                }
            } else {
                uri = null;
            }
        }
        return uri;
    }

    /**
     * Runs after each query result is set on the adapter; after a requery started by resume it
     * also restarts indicators 200 ms later, once.
     */
    protected void onQueryAndAdapterFinish(Cursor cursor) {
        ensureFastScrollEnabled(cursor);
        if (mIsResumeRequery) {
            mIsResumeRequery = false;
            startIndicator(200);
        }
    }

    /**
     * Fast scroll is forced off while a filter is typed. Otherwise it is on only below
     * FASTSCROLL_LIMIT rows: 7999 rows enable it and 8000 disable it. A null or closed cursor
     * counts as FASTSCROLL_LIMIT, so the scroller stays off.
     */
    protected void ensureFastScrollEnabled(Cursor cursor) {
        if (!isAdded()) {
            return;
        }
        HtcListView listView = getListView();
        boolean isfiltering = false;
        if (null != mInputEditor) {
            Editable editStr = mInputEditor.getText();
            isfiltering = editStr != null && editStr.length() > 0;
        }

        if (listView != null) {
            // Starts from the list's current setting, so when isFastScrollerEnabled is false the
            // list keeps what it has.
            boolean toEnable = listView.isFastScrollEnabled();

            if (isFastScrollerEnabled()) {
                if (isfiltering) {
                    toEnable = false;
                } else {
                    int curcount = FASTSCROLL_LIMIT;
                    if (cursor != null && !cursor.isClosed()) {
                        curcount = cursor.getCount();
                    }
                    if (curcount < FASTSCROLL_LIMIT) {
                        toEnable = true;
                    } else {
                        toEnable = false;
                    }
                }
            }
            if (DEBUG)
                Log.v(TAG, " setFastScrollEnabled ? " + toEnable);

            // With the Japan section indexer feature and both customized scroller icons present,
            // the list gets right padding equal to the portrait icon's width while fast scroll is
            // on, and the customized scroll-bar theme is applied around enabling the scroller and
            // then reverted.
            if (FeatureUtil.isCustomizedJapanSectionIndexer()) {
                Drawable[] kddiDrawables = new Drawable[2];
                if (ResourcesUtils.CustomizationIcon.getKDDIRandomAccessIcon() > 0) {
                    kddiDrawables[0] = getResources().getDrawable(ResourcesUtils.CustomizationIcon.getKDDIRandomAccessIcon());
                }
                if (ResourcesUtils.CustomizationIcon.getKDDIRandomAccessLandscapeIcon() > 0) {
                    kddiDrawables[1] = getResources().getDrawable(ResourcesUtils.CustomizationIcon.getKDDIRandomAccessLandscapeIcon());
                }
                if (kddiDrawables[0] != null && kddiDrawables[1] != null) {
                    if (toEnable) {
                        listView.setPadding(0, 0, kddiDrawables[0].getIntrinsicWidth(), 0);
                    } else {
                        listView.setPadding(0, 0, 0, 0);
                    }
                    if (!mKDDIThemeApply) {
                        //do apply kddi indexer theme
                        int kddiStyle = obtainKDDIFastScrollIndexerAssent(mAppContext, null);
                        if (kddiStyle > 0) {
                            getActivity().getTheme().applyStyle(kddiStyle, true);
                            HtcCommonUtil.notifyChange(getActivity(), 4);
                            mKDDIThemeApply = true;
                        }
                    }
                    listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                    listView.setFastScrollEnabled(toEnable);
                    listView.setFastScrollAlwaysVisible(toEnable);
                    //do revert the fast scroll indexer theme
                    if (mKDDIThemeApply) {
                        int revertStyle = obtainRevertScrollIndexerAssent(mAppContext);
                        if (revertStyle > 0) {
                            getActivity().getTheme().applyStyle(revertStyle, true);
                            HtcCommonUtil.notifyChange(getActivity(), 4);
                        }
                    }
                } else {
                    listView.setFastScrollEnabled(toEnable);
                }
            } else {
                listView.setFastScrollEnabled(toEnable);
            }

        }
    }


    /**
     * Returns the cursor moved to that adapter position, or null for a negative position or a
     * non-cursor item such as the sub-header; no header offset is removed here.
     */
    protected Cursor getItemOfPositionExcludeHeader(int position) {
        Cursor c = null;
        if (position >= 0) {
            ListAdapter adapter = getListAdapter();
            Object item = adapter.getItem(position);
            if (item instanceof Cursor) {
                c = (Cursor) adapter.getItem(position);
            }
        }
        return c;
    }

    /**
     * Called on the filter's worker thread from runQueryOnBackgroundThread, before the filtered
     * cursor is delivered; after a resume requery it restarts indicators once.
     */
    protected void onFilterComplete(Cursor cursor) {
        if (mIsResumeRequery) {
            mIsResumeRequery = false;
            startIndicator(200);
        }
    }

    /**
     * Copies the incoming extras and fills the short "phone" and "email" keys from the standard
     * Intent extras when only the standard ones are present; a null bundle gives an empty one.
     * Example: only EXTRA_PHONE_NUMBER=555 yields both EXTRA_PHONE_NUMBER=555 and phone=555.
     */
    protected Bundle recopyExtra(Bundle bundleCame) {
        Bundle ext;
        ext = new Bundle();
        if (null != bundleCame) {
            ext = new Bundle();
            ext.putAll(bundleCame);
            final String phone = bundleCame.getString("phone");
            final String phoneIn = bundleCame.getString(Intent.EXTRA_PHONE_NUMBER);
            final String email = bundleCame.getString("email");
            final String emailIn = bundleCame.getString(Intent.EXTRA_EMAIL);

            if ((null == phone) && (null != phoneIn)) {
                ext.putString("phone", phoneIn);
            }
            if ((null == email) && (null != emailIn)) {
                ext.putString("email", emailIn);
            }
        }

        return ext;
    }

    /**
     * Plain insert intent on the contacts URI; callers add extras such as the phone number or
     * picker flag.
     */
    protected Intent getInsertContactIntent() {
        return new Intent(Intent.ACTION_INSERT, //
                ContactsContract.Contacts.CONTENT_URI);
    }

    /**
     * Adds EXTRA_ADDRESS_BOOK_INDEX=true so the provider attaches section titles and counts to the
     * cursor extras; a null URI stays null.
     */
    protected static Uri buildSectionIndexerUri(Uri uri) {
        return uri == null ? null
                : uri.buildUpon().appendQueryParameter(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true").build();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfo", e);
            return;
        }
        Object item = getListAdapter().getItem(info.position);
        mContextMenuBundle = null;
        if (item instanceof Cursor) {
            mContextMenuBundle = PeopleListContextMenu.createContextMenu(menu, view, menuInfo, (Cursor) item,
                    getActivity(), getId());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return mContextMenuBundle != null
                ? PeopleListContextMenu.selectContextMenu(item, getActivity(), mContextMenuBundle) : false;
    }

    /**
     * Cursor adapter for contact rows that also serves as scroll listener and section indexer. It
     * caches column indexes whenever the cursor changes, builds rows tagged with
     * ContactListItemCache, drives indicator requests from binding and scroll state, and can show
     * a sub-header at position 0 that shifts every other position by one.
     */
    public class ContactsItemListAdapter extends PhotoPeopleCursorAdapter implements AbsListView.OnScrollListener,
            SectionIndexer, FilterableGroupListAdapter.FirstSelectable {
        /**
         * Column indexes for the current cursor, -1 when a column is absent; updateIndex refreshes
         * them and readers check them before use.
         */
        public int mIdxID = -1;
        public int mIdxDisplayName = -1;
        public int mIdxStarred = -1;
        public int mIdxHasPhoneNum = -1;
        public int mIdxLookupKey = -1;
        public int mIdxAccountType = -1;
        public int mIdxAccountCount = -1;
        public int mIdxStatusUpdateId = -1;
        public int mIdPresenceId = -1;
        public int mIdChatCapability = -1;

        public int mIdxSortKey=-1;
        public int mIdxSortKeyAlt=-1;
        public int mData1_Idx = -1, mData2_Idx = -1, mData3_Idx = -1;
        public int mDisplayTitileIdx = -1, mMimetypeIdx = -1, mSnippetIdx = -1;
        /**
         * Last scroll state; during a fling bindPhoto skips badge URIs, and any non-idle state
         * makes onContentChanged leave the requery for later.
         */
        protected int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

        public int mScrollListItem;

        private boolean mIsPendingUpdateExists = false;
        /**
         * When false, initIndicator still shows the cached count but queues no new request.
         */
        protected boolean mDoAddIndicatorRequest = true;

        /**
         * Rebuilt when the sort column changes; otherwise updateIndexer only gives it the new
         * cursor.
         */
        private HtcAlphabetIndexer mIndexer;
        protected boolean mEnableSectionIndexer = false;

        //search suggestion UI enhancement
        private boolean mIsSubHeaderEnabled = false;
        private boolean mIsEnableHideSubHeaderIfEmpty = false;

        /**
         * Sort column the indexer was last built with; updateIndexer compares it to detect a
         * name-order change.
         */
        private int mSortIndexerColumnIdex;
        private int mGroupingColumnIndex;

        private String[] mSections;
        private int[] mCounts;

        protected WeakReference<BaseListFragment> mRefFragment;

        /**
         * Queued when scrolling stops. If content changed meanwhile and the screen is in the
         * foreground, it requeries or reapplies the filter text, then clears mIsDirty; returning
         * false removes it after one run.
         */
        private MessageQueue.IdleHandler mStartQueryIdleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (DEBUG)
                    Log.i(TAG, "startQuery() triggered by IdleHandler: mIsDirty: " + mIsDirty);
                if (mIsForegroundActivity && ((true == mIsDirty))) {
                    final String filterKey = getFilterText();
                    if (!TextUtils.isEmpty(filterKey)) {
                        HtcListView listView = mList;

                        if (listView.getAdapter() != null) {
                            listView.setFilterText(filterKey);
                        }
                    } else {
                        startQuery();
                    }
                    mIsDirty = false;
                }

                return false;
            }
        };

        // Restarts the indicator and re-requests indicators for the visible items.
        private MessageQueue.IdleHandler mRestartIndicatorIdleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (DEBUG)
                    Log.i(TAG, "RestartIndicator triggered by IdleHandler");
                // For each visible child the list position is first visible plus child index, e.g.
                // first visible 20 and child 3 reads item 23. Its cache gets that row's contact id
                // and a new or retargeted request, which is queued; the IndexOutOfBoundsException
                // catch covers the list changing during the loop.
                try {
                    startIndicator();
                    mDoAddIndicatorRequest = true;
                    final int listFirstItemIndex = mList.getFirstVisiblePosition(); // should be "0" when at the top.
                    for (int i = 0; i < mList.getChildCount(); i++) {
                        View listView = mList.getChildAt(i);
                        Object itemObject = mList.getItemAtPosition(listFirstItemIndex + i);
                        Object viewTag = listView.getTag();
                        if ((itemObject instanceof Cursor) && viewTag != null && viewTag instanceof ContactListItemCache) {
                            ContactListItemCache cache = (ContactListItemCache)viewTag;
                            Cursor cursor = (Cursor)itemObject;
                            long id = getContactId(cursor);
                            cache.contactId = id;
                            Bundle bundle = new Bundle();
                            bundle.putLong("contactId", id);
                            if (cache.indicatorRequest == null) {
                                PersonIndicatorRequest personIndicatorRequest;
                                if (FeatureUtil.isPeopleListItemHasStatus()) {
                                    personIndicatorRequest = new PersonIndicatorRequest(mAppContext, cache, bundle, id);
                                } else {
                                    personIndicatorRequest = new PersonIndicatorRequest(mAppContext, cache, bundle, id, false, false);
                                }
                                personIndicatorRequest.setStatusUpdateWithoutPresence(true);
                                mIndicatorReqList.add(new WeakReference<PersonIndicatorRequest>(personIndicatorRequest));
                                cache.indicatorRequest = personIndicatorRequest;
                            } else {
                                cache.indicatorRequest.changePersonId(bundle, id);
                            }

                            if (-1 != mIdxStatusUpdateId) {
                                cache.indicatorRequest.changeStatusId(cursor.getLong(mIdxStatusUpdateId));
                            }
                            addIndicatorRequest(cache.indicatorRequest);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.w(TAG, "Failed to start indicator requery, but it's ok since listview has became invalid.");
                }

                return false;
            }
        };

        private LayoutInflater mInflater;
        private String mAlphabet;

        /**
         * Section indexing is turned on only in MODE_DEFAULT. Column indexes are read before the
         * indexer is built because the indexer's sort column comes from them.
         */
        public ContactsItemListAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c, true);
            if (mMode == MODE_DEFAULT) {
                mEnableSectionIndexer = true;
            }
            updateIndex(c);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mAlphabet = context.getString(ResourcesUtils.FrameworkResource.getFastScrollAlphabetString());
            if (c != null) {
                updateIndexer(c);
            }
        }

        public ContactsItemListAdapter(BaseListFragment fragment, Context context, int layout, Cursor c) {
            super(fragment, context, layout, c, true);
            if (mMode == MODE_DEFAULT) {
                mEnableSectionIndexer = true;
            }
            updateIndex(c);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mAlphabet = context.getString(ResourcesUtils.FrameworkResource.getFastScrollAlphabetString());
            if (c != null) {
                updateIndexer(c);
            }

            // Keeps a weak link to the fragment passed in, in addition to the outer instance.
            mRefFragment = new WeakReference<BaseListFragment>(fragment);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor cursor = null;

            // Modes with the no-filter bit return null instead of querying.
            if ((mMode & MODE_MASK_NO_FILTER) == 0) {
                cursor = doFilter(constraint.toString());
                onFilterComplete(cursor);
            }

            return cursor;
        }

        /**
         * Removing before adding keeps at most one pending restart in the idle queue.
         */
        public void updateIndicator() {
            Looper.myQueue().removeIdleHandler(mRestartIndicatorIdleHandler);
            Looper.myQueue().addIdleHandler(mRestartIndicatorIdleHandler);

        }

        @Override
        protected void updateIndex(Cursor cursor) {
            if (null != cursor) {
                try {

                    if (getProjectionForQuery() == PHONES_PROJECTION) {
                        mIdxID = cursor.getColumnIndex("_id");
                        mIdxDisplayName = cursor.getColumnIndex("display_name");
                        mIdxAccountType = PHONE_CONTACT_TYPE_COLUMN_INDEX;
                    } else if (getProjectionForQuery() == LEGACY_PEOPLE_PROJECTION) {
                        mIdxID = cursor.getColumnIndex("_id");
                        mIdxStarred = cursor.getColumnIndex("starred");
                        mIdxDisplayName = cursor.getColumnIndex("display_name");
                    } else if (getProjectionForQuery() == LEGACY_POSTALS_PROJECTION) {
                        mIdxID = cursor.getColumnIndex("_id");
                        mIdxDisplayName = cursor.getColumnIndex("data");
                    } else {
                        mIdxID = cursor.getColumnIndex("_id");
                        mIdxDisplayName = cursor.getColumnIndex("display_name");
                        mIdxStarred = cursor.getColumnIndex("starred");
                        mIdxPhotoId = cursor.getColumnIndex("photo_id");
                        mIdxHasPhoneNum = cursor.getColumnIndex("has_phone_number");
                        mIdxLookupKey = cursor.getColumnIndex("lookup");
                        mIdxAccountType = cursor.getColumnIndex("ext_account_Type");

                        mData1_Idx = cursor.getColumnIndex("data1");
                        mData2_Idx = cursor.getColumnIndex("data2");
                        mData3_Idx = cursor.getColumnIndex("data3");
                        mDisplayTitileIdx = cursor.getColumnIndex("display_title");
                        mMimetypeIdx = cursor.getColumnIndex("mimetype");
                        mSnippetIdx = cursor.getColumnIndex("snippet");
                        // for indexer
                        this.mIdxSortKey=cursor.getColumnIndex("sort_key");
                        this.mIdxSortKeyAlt=cursor.getColumnIndex("sort_key_alt");
                    }

                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "Failed to get column index for cursor !!", e);
                }

                try {
                    mIdxStatusUpdateId = cursor.getColumnIndexOrThrow("status_update_id");
                } catch (IllegalArgumentException e) {
                    mIdxStatusUpdateId = -1;
                    Log.v(TAG, "Status update column is not available... The status will not be shown");
                }

                try {
                    mIdPresenceId = cursor.getColumnIndexOrThrow("contact_presence");
                    mIdChatCapability = cursor.getColumnIndexOrThrow("contact_chat_capability");
                } catch (IllegalArgumentException e) {
                    mIdPresenceId = -1;
                    Log.v(TAG, "presence column is not available... The presence will not be shown");
                }

            }
        }

        /**
         * Returns 0 for a null or closed cursor; otherwise reads the id column of the current row.
         */
        public long getContactId(Cursor cursor) {
            long id = 0;

            if ((null != cursor) && !cursor.isClosed()) {
                id = cursor.getLong(mIdxID);
            }

            return id;
        }

        /**
         * True for the DeviceOnly account type, which bindName and bindStatus label with the me
         * and profile strings.
         */
        public boolean isMyContactItem(Cursor cursor) {
            if (mIdxAccountType >= 0) {
                try {
                    String acctType = cursor.getString(mIdxAccountType);
                    if ("DeviceOnly".equals(acctType)) {
                        return true;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "isMyContactItem e", e);
                }
            }
            return false;
        }

        /**
         * Compares the row's account type with one fixed type string; a read error is logged and
         * gives false.
         */
        public boolean isYellowPagesItem(Cursor cursor) {
            if (mIdxAccountType >= 0) {
                try {
                    String acctType = cursor.getString(mIdxAccountType);
                    if ("com.htc.yellowpages".equals(acctType)) {
                        return true;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "isYellowPagesItem e", e);
                }
            }
            return false;
        }

        /**
         * Any read error while checking the SIM account type is logged and reported as false.
         */
        public boolean isSimContactItem(Cursor cursor) {
            if (mIdxAccountType >= 0) {
                try {
                    String acctType = cursor.getString(mIdxAccountType);
                    if (SIMAccount.isSIMContactAccountType(acctType)) {
                        return true;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "isSimContactItem e", e);
                }
            }
            return false;
        }

        /**
         * Null when the cursor has no account-type column.
         */
        public String obtainContactItemAccount(Cursor cursor) {
            String acctType = null;
            if (mIdxAccountType >= 0) {
                acctType = cursor.getString(mIdxAccountType);
            }
            return acctType;
        }

        /**
         * Lookup URI when the lookup column exists, else the contacts content URI with the id
         * appended, e.g. id 7 gives contacts/7; null without an id column.
         */
        public Uri getContactUri(Cursor cursor) {
            final Uri uri;
            if (mIdxID < 0) {
                uri = null;
            } else {
                final long contactId = cursor.getLong(mIdxID);

                if (mIdxLookupKey >= 0) {
                    String lookupKey = cursor.getString(mIdxLookupKey);
                    uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                } else {
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                }
            }
            return uri;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            Cursor oldCursor = getCursor();
            if (oldCursor != cursor && ContactsListFragment.this.getActivity() != null) {

                oldCursor = swapCursor(cursor);
                if (oldCursor != null) {
                    ContactsListFragment.this.closeCursorInBackground(oldCursor);
                }
                if (cursor != null) {
                    updateIndex(cursor);
                    updateIndexer(cursor);
                    ensureFastScrollEnabled(cursor);
                } else {
                    Log.v(TAG, "release updateIndexer");
                    updateIndexer(cursor);
                }

                if (isPhotoLoaderEnabled()) {
                    BrowseLayerCarouselFragment parent = getparent();
                    if (parent != null)
                        parent.getObjectByName("contactPhotos", "refreshcache");
                    else {
                        if (null != mPhotoLoader) {
                            mPhotoLoader.refreshCache();
                        }
                    }
                }
            }
        }

        /**
         * Override point for subclasses that need their own row cache type.
         */
        protected ContactListItemCache newCache() {
            return new ContactListItemCache(ContactsListFragment.this);
        }

        public void setSubHeaderEnabled(boolean enabled) {
            mIsSubHeaderEnabled = enabled;
        }

        /**
         * <pre>
         *      Enable to set auto show/hide sub header
         *
         *      true     : Hide sub header while data set is empty(getCount == 0)
         *      false    : mIsSubHeaderEnabled effects directly.
         *
         * <pre>
         */
        public void setAutoHideSubHeaderEnabled(boolean enabled) {
            mIsEnableHideSubHeaderIfEmpty = enabled;
        }

        protected boolean isHideSubHeaderIfEmpty() {
            return mIsEnableHideSubHeaderIfEmpty && super.getCount() == 0;
        }

        /**
         * The sub-header row is never enabled, so with it showing not all items are enabled.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return (true == isShowSubHeader()) ? false : super.areAllItemsEnabled();
        }

        protected boolean isShowSubHeader() {
            return mIsSubHeaderEnabled && !isHideSubHeaderIfEmpty();
        }

        @Override
        public boolean isEnabled(int position) {
            return (true == isShowSubHeader()) ? (position == 0 ? false : super.isEnabled(position - 1)) : super.isEnabled(position);
        }

        @Override
        public boolean getFirstSelectableItem(int[] firstSelectablePosition) {
            boolean success = false;
            if (firstSelectablePosition.length < 1) {
                Log.w(TAG, "getFirstSelectableItem - int[] size must greater or equal than 2");
            } else {
                final int cSize = super.getCount();
                if (cSize <= 0) {
                    firstSelectablePosition[0] = -1;
                } else if (true == isShowSubHeader()) {
                    firstSelectablePosition[0] = 1;
                    success = true;
                } else {
                    firstSelectablePosition[0] = 0;
                    success = true;
                }

            }
            return success;
        }

        @Override
        public int getCount() {
            int count = super.getCount();

            if (true == isShowSubHeader())
                count++;

            return count;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public Object getItem(int position) {

            // Shifts by one when the sub-header is shown, so list position 1 returns cursor row 0.
            return (true == isShowSubHeader()) ? super.getItem(position - 1) : super.getItem(position);
        }

        @Override
        public long getItemId(int position) {

            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return (true == isShowSubHeader()) ? (position == 0 ? 0 : (super.getItemViewType(position - 1) + 1)) : (super.getItemViewType(position) + 1);
        }

        /**
         * Creates the separator label once and reuses convertView afterwards; the view-type split
         * guarantees convertView is a separator.
         */
        private View getSubHeaderView(int position, View convertView, ViewGroup parent) {

            View view;
            if (convertView == null) {
                HtcListItemSeparator newView = new HtcListItemSeparator(mContext);
                newView.setText(0, R.string.local_contacts);
                view = newView;
            } else {
                view = convertView;
            }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return (true == isShowSubHeader()) ? (position == 0 ? getSubHeaderView(position, convertView, parent) : super.getView(position - 1, convertView, parent)) : super.getView(position,
                    convertView, parent);
        }

        /**
         * Row views come from PeopleApp's preloaded all-people list items.
         */
        protected HtcListItemBuilder generateHtcListItemBuilder(Context context, Cursor cursor, ViewGroup parent) {
            return (HtcListItemBuilder) PeopleApp.getInstance().obtainAllPeopleListItem(context);
        }

        /**
         * Copies the builder's child views into the cache so binding needs no lookups; with the
         * VoLTE list UI feature on, a second right button is set up with the video-call icon.
         */
        protected void initContactListItemCache(ContactListItemCache cache, HtcListItemBuilder builder) {
            cache.mListItemQuickContactBadge = builder.getQuickContactBadge();
            cache.mListItem2LineText = builder.get2LineText();
            cache.mListItem2LineText.setSecondaryText(null);
            cache.mBubbleCount = builder.getBubbleCount();
            cache.mIconButton = builder.getRightIconButton();
            if (FeatureUtil.supportVzW2016VoLTEUI()){
                cache.mIconButton2 = builder.getRightIconButton2();
                cache.mIconButton.setIconResource(ResourcesUtils.ButtonIcon.getVoiceCallIcon());
                cache.mIconButton2.setIconResource(ResourcesUtils.ActionIcon.getActionVideoCallIcon());
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            HtcListItemBuilder builder = generateHtcListItemBuilder(context, cursor, parent);

            final ContactListItemCache cache;
            cache = newCache();
            initContactListItemCache(cache, builder);

            mRefCacheList.add(new WeakReference<ContactListItemCache>(cache));
            mIndicatorArray.registerObserver(cache);
            mStatusArray.registerObserver(cache);

            builder.setTag(cache);
            return builder;

        }

        /**
         * Copies the name into the cache's char buffer instead of creating a String per bind. An
         * empty name shows the "me" string for the DeviceOnly account and the unnamed string
         * otherwise.
         */
        protected void bindName(final View view, final Context context, final Cursor cursor, final ContactListItemCache cache, final String accountType) {
            if (mIdxDisplayName < 0) {
                return;
            }
            cursor.copyStringToBuffer(mIdxDisplayName, cache.primaryBuffer);   //Make a copy of case-sensitive name to buffer in cache
            int buffSize = cache.primaryBuffer.sizeCopied;
            if (buffSize != 0) {
                cache.mListItem2LineText.setPrimaryText(cache.primaryBuffer.data, 0, buffSize);
            } else {
                if (accountType != null && "DeviceOnly".equals(accountType)) {
                    cache.mListItem2LineText.setPrimaryText(R.string.nn_me);
                } else {
                    cache.mListItem2LineText.setPrimaryText(R.string.people_unnamed);
                }
            }
        }

        /**
         * Sets the secondary line: profile label for DeviceOnly, hidden for SIM contacts, and,
         * when list items show status, the cached status message with an icon from the posting
         * package. Icons come from that app's resources and are cached per package in the static
         * cache; without cached status the line is hidden.
         */
        protected void bindStatus(View view, final Context context, Cursor cursor, ContactListItemCache cache, String accountType) {
            if (accountType != null && "DeviceOnly".equals(accountType)) {
                {
                    cache.mListItem2LineText.setSecondaryTextVisibility(View.VISIBLE);
                    cache.mListItem2LineText.setSecondaryText(R.string.nn_my_profile);
                }
            } else if (accountType != null && SIMAccount.isSIMContactAccountType(accountType)) {
                cache.mListItem2LineText.setSecondaryTextVisibility(View.GONE);
            } else if (FeatureUtil.isPeopleListItemHasStatus()) {
                IndicatorResult.StatusInfo statusInfo = mStatusArray.get(cursor.getLong(mIdxID));
                if (statusInfo != null) {
                    if (TextUtils.isEmpty(statusInfo.mStatusMessage)) {
                        cache.mListItem2LineText.setSecondaryTextVisibility(View.GONE);
                    } else {
                        cache.mListItem2LineText.setSecondaryTextVisibility(View.VISIBLE);
                        cache.mListItem2LineText.setSecondaryText(statusInfo.mStatusMessage);

                        // add support for status icon
                        Drawable statusDrawable = null;
                        if (!TextUtils.isEmpty(statusInfo.mStatusPackage)) {
                            String packageName = statusInfo.mStatusPackage;
                            statusDrawable = mStatusIconCache.get(packageName);
                            if (statusDrawable == null) {
                                try {
                                    Resources localRes = ContactsListFragment.this.getResources();
                                    final int StatusIconWidth = localRes.getDimensionPixelSize(R.dimen.sns_list_item_status_icon_width);
                                    final int StatusIconHeight = localRes.getDimensionPixelSize(R.dimen.sns_list_item_status_icon_height);
                                    final int StatusIconMargin = localRes.getDimensionPixelSize(R.dimen.margin_xs);
                                    Resources snsRes = context.getPackageManager().getResourcesForApplication(statusInfo.mStatusPackage);
                                    Bitmap statusBitmap = BitmapFactory.decodeResource(snsRes, statusInfo.mStatusIconRes);
                                    if (statusBitmap != null) {
                                        // For example, width 24 px and margin 4 px scale the
                                        // bitmap to 28 px wide, and the inset then adds 4 px of
                                        // empty space on its right.
                                        statusBitmap = Bitmap.createScaledBitmap(statusBitmap, StatusIconWidth + StatusIconMargin, StatusIconHeight, true);
                                        statusDrawable = new BitmapDrawable(snsRes, statusBitmap);
                                        statusDrawable = new InsetDrawable(statusDrawable, 0, 0, StatusIconMargin, 0);
                                        mStatusIconCache.put(packageName, statusDrawable);
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    Log.w(TAG, "Failed to load image - package: " + statusInfo.mStatusPackage + ", back to the original way...");
                                } catch (Resources.NotFoundException e) {
                                    Log.w(TAG, "Faild to get Resource from package: " + statusInfo.mStatusPackage + ";Resource ID:"
                                            + statusInfo.mStatusIconRes);
                                }
                            }
                        }

                        // attach status icon to view
                        if (statusDrawable != null) {
                            // Attach status icon to item view; it will be shown in the section
                            // at the left of item's text.
                            cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(statusDrawable, null, null, null);
                        } else {
                            cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
                        }
                    }
                } else {
                    cache.mListItem2LineText.setSecondaryTextVisibility(View.GONE);
                }
            } else {
                cache.mListItem2LineText.setSecondaryTextVisibility(View.GONE);
            }
        }

        /** When bind view, based on whether contact has valid phone number or not, to change the call button icon and enable options. */
        protected void bindPhoneButton(View view, final Context context, Cursor cursor, ContactListItemCache cache) {

            if (mIdxHasPhoneNum != -1 && cache.mIconButton != null) {
                HtcListItemBuilder builder = ((HtcListItemBuilder)view);

                boolean hasPhoneNumber = false;
                if (cursor.getInt(mIdxHasPhoneNum) > 0) {
                    hasPhoneNumber = true;
                }

                // Without a number the call button, second button and divider are turned off; with
                // one the call button and divider show.
                if (!hasPhoneNumber) {
                    cache.mIconButton.setVisibility(View.GONE);
                    builder.setRightIconButton2Enabled(false);
                    builder.setVerticalDividerEnabled(false);
                } else {
                    cache.mIconButton.setVisibility(View.VISIBLE);
                    builder.setVerticalDividerEnabled(true);
                }

            }

        }

        /**
         * Sets up voice and video call buttons when the row has presence and phone-number columns
         * and both buttons exist. The voice button starts the dial service with id, name and a
         * has-photo flag; the video button is enabled only when video calling is provisioned and
         * the presence and capability values match, and is dimmed to half opacity when the video
         * calling function is off.
         */
        protected void bindPresenceVzWVoLTE(View view, Context context, Cursor cursor, ContactListItemCache cache) {
            if (mIdPresenceId == -1 || mIdxHasPhoneNum == -1 || cache.mIconButton == null || cache.mIconButton2 == null){
                return;
            }

            HtcListItemBuilder builder = ((HtcListItemBuilder)view);
            builder.getRightIconButton2();

            boolean hasPhoneNumber = false;
            if (cursor.getInt(mIdxHasPhoneNum) > 0) {
                hasPhoneNumber = true;
            }

            if (!hasPhoneNumber) {
                cache.mIconButton.setVisibility(View.GONE);
                builder.setRightIconButton2Enabled(false);
                builder.setVerticalDividerEnabled(false);
            } else {
                cache.mIconButton.setVisibility(View.VISIBLE);
                builder.setVerticalDividerEnabled(true);
                final long contactid = cursor.getLong(mIdxID);
                final String name = cursor.getString(mIdxDisplayName);
                // An absent photo column counts as no photo.
                long photoid = (mIdxPhotoId == -1)? 0 : cursor.getLong(mIdxPhotoId);
                final boolean hasPhoto = photoid != 0;

                final boolean hasPhotoForCall = hasPhoto;
                cache.mIconButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent voicecallintent = new Intent("com.htc.contacts.action.DIAL_VOICE_CALL_FROM_CONTACT");
                        voicecallintent.setPackage("com.htc.contacts");
                        voicecallintent.putExtra("ContactID", contactid);
                        voicecallintent.putExtra("ContactName", name);
                        voicecallintent.putExtra("HasPhoto", hasPhotoForCall);
                        ContactsListFragment.this.getActivity().startService(voicecallintent);
                    }
                });
                int presence_id = cursor.getInt(mIdPresenceId);
                int chatCapability = cursor.getInt(mIdChatCapability);
                // The presence value must equal one fixed value and one capability bit must be set
                // before the video button is enabled.
                if(SipPresenceServiceSettings.isVideoCallProvisioned() && presence_id == 112 && (chatCapability & 0x00000002) > 0){
                        builder.setRightIconButton2Enabled(true);
                        cache.mIconButton2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            Intent videocallintent = new Intent("com.htc.contacts.action.DIAL_VIDEO_CALL_FROM_CONTACT");
                            videocallintent.setPackage("com.htc.contacts");
                            videocallintent.putExtra("ContactID", contactid);
                            videocallintent.putExtra("ContactName", name);
                            videocallintent.putExtra("HasPhoto", hasPhotoForCall);
                            ContactsListFragment.this.getActivity().startService(videocallintent);
                            }
                        });
                        if(VoLTEUtils.isVoLTEVideoCallingFunctionEnabled(null))
                            cache.mIconButton2.setAlpha(1.0f);
                        else
                            cache.mIconButton2.setAlpha(0.5f);
                }else{
                    builder.setRightIconButton2Enabled(false);
                }
            }
        }

        /** Update Presence for IM, Chat, VoLTE. */
        protected void bindPresence(View view, final Context context, Cursor cursor, ContactListItemCache cache) {
            if(FeatureUtil.supportVzW2016VoLTEUI()){
                bindPresenceVzWVoLTE(view, context, cursor, cache);
            }else if (mIdPresenceId != -1 && (!cursor.isNull(mIdPresenceId))) {
                int presenceId = cursor.getInt(mIdPresenceId);
                int chatCapability = cursor.getInt(mIdChatCapability);

                cache.setPresenceViewVisibility(View.VISIBLE);
                cache.setPresenceStatus(new ImPresence(presenceId, chatCapability, true));
            } else {
                cache.setPresenceViewVisibility(View.GONE);
            }
        }

        /**
         * Hook for subclasses; it binds nothing here.
         */
        protected void bindSource(View view, final Context context, Cursor cursor, ContactListItemCache cache, String accountType) {
        }

        /**
         * Badge URIs are skipped during a fling and assigned by onScrollStateChanged once
         * scrolling goes idle; the photo itself is bound every time.
         */
        protected void bindPhoto(View view, Context context, Cursor cursor, ContactListItemCache cache, String accountType) {
            QuickContactBadge badge = cache.mListItemQuickContactBadge.getBadge();

            if (((mMode & MODE_MASK_DISABLE_QUIKCCONTACT) == 0) && (null != badge)
                    && (mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)) {
                final Uri uri = getContactUri(cursor);
                badge.assignContactUri(uri);
            }

            if (null != badge) {
                super.bindPhoto(context, cursor, badge, accountType);
            }
        }

        /**
         * The first row gets a round top corner only when nothing sits above it: no create-new
         * header and no sub-header. Otherwise this returns false and the project setting is not
         * consulted.
         */
        protected boolean checkFirstItemTopRoundShow() {
            return ((((mMode & MODE_MASK_CREATE_NEW) != 0) && mHeaderCreateNewItemExist) || (isShowSubHeader() && isAddItemInSearchLayout())
                    || isShowSubHeader()) ? false : ContactsUtils.enableRoundCornerByProject();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (cursor == null) {
                Log.w(TAG, "bindView but given a null cursor! No bindView will be performed.");
                return;
            }

            final ContactListItemCache cache = (ContactListItemCache)view.getTag();

            initIndicator(context, cursor, cache);

            String accountType = null;
            if (mIdxAccountType >= 0) {
                accountType = cursor.getString(mIdxAccountType);
            }

            bindName(view, context, cursor, cache, accountType);
            bindStatus(view, context, cursor, cache, accountType);
            bindSource(view, context, cursor, cache, accountType);
            bindPhoto(view, context, cursor, cache, accountType);

            bindPresence(view, context, cursor, cache);

        }

        /**
         * Shows the cached count, 0 when none, at once; then, if requests are allowed, reuses or
         * creates the row's PersonIndicatorRequest for the row's contact and queues it. For an id
         * of 0 or less the cache's current request is queued as is.
         */
        public void initIndicator(Context context, Cursor cursor, ContactListItemCache cache) {
            if (isIndicatorEnabled()) {
                Integer iCount = mIndicatorArray.get(cursor.getLong(mIdxID), 0);
                cache.setIndicatorCount(iCount);

                cache.contactId = cursor.getLong(mIdxID);
                if (mDoAddIndicatorRequest == true) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("contactId", cache.contactId);
                    if (cache.contactId > 0) {
                        PersonIndicatorRequest personIndicatorRequest;
                        if (cache.indicatorRequest == null) {
                            if (FeatureUtil.isPeopleListItemHasStatus()) {
                                personIndicatorRequest = new PersonIndicatorRequest(context, cache, bundle, cache.contactId);
                            } else {
                                personIndicatorRequest = new PersonIndicatorRequest(context, cache, bundle, cache.contactId, false, false);
                            }
                            personIndicatorRequest.setStatusUpdateWithoutPresence(true);
                            // Bind-time requests pass false here; the fragment's shared content
                            // observers call notifyForOnChange on every listed request.
                            personIndicatorRequest.requestEnableSelfObserver(false);
                            mIndicatorReqList.add(new WeakReference<PersonIndicatorRequest>(personIndicatorRequest));
                            cache.indicatorRequest = personIndicatorRequest;
                        } else {
                            cache.indicatorRequest.changePersonId(bundle, cache.contactId);
                        }
                        if (-1 != mIdxStatusUpdateId) {
                            cache.indicatorRequest.changeStatusId(cursor.getLong(mIdxStatusUpdateId));
                        }
                    }
                    addIndicatorRequest(cache.indicatorRequest);
                }
            }
        }

        public void setDoAddIndicatorRequest(boolean mark) {
            mDoAddIndicatorRequest = mark;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Records the first visible position on every scroll callback.
            mScrollListItem = firstVisibleItem;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            boolean isDestroyed = !ContactsListFragment.this.isAdded() || ContactsListFragment.this.isRemoving()
                    || ContactsListFragment.this.isDetached();

            if (isDestroyed) {
                return;
            }

            super.onScrollStateChanged(view, scrollState);
            mScrollState = scrollState;

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                if (DEBUG)
                    Log.v(TAG, "onScrollStateChanged: " + scrollState);
            }

            if ((mMode & MODE_MASK_DISABLE_QUIKCCONTACT) == 0) {
                final Cursor c = getCursor();
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    for (int i = 0; i < view.getChildCount(); i++) {
                        final View list = view.getChildAt(i);
                        if (list != null && list.getTag() != null && list.getTag() instanceof ContactListItemCache) {
                            final ContactListItemCache viewHolder = (ContactListItemCache)list.getTag();
                            if (viewHolder != null) {
                                // A failed move leaves that row's badge as it is.
                                final boolean moved = c.moveToPosition(viewHolder.position);
                                if (moved && viewHolder.mListItemQuickContactBadge.getBadge() != null) {
                                    Uri uri = getContactUri(c);
                                    viewHolder.mListItemQuickContactBadge.getBadge().assignContactUri(uri);
                                }
                            }
                        }
                    }
                }
            }

            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mScrollState = scrollState;

                pauseIndicator();
                mDoAddIndicatorRequest = false;
            } else {
                mScrollState = scrollState;

                Looper.myQueue().removeIdleHandler(mStartQueryIdleHandler);
                Looper.myQueue().removeIdleHandler(mRestartIndicatorIdleHandler);
                Looper.myQueue().addIdleHandler(mStartQueryIdleHandler);
                Looper.myQueue().addIdleHandler(mRestartIndicatorIdleHandler);
            }
        }

        @Override
        protected void onContentChanged() {
            if (DEBUG)
                Log.v(TAG, "onContentChanged:  " + mIsForegroundActivity + "   ,  " + mScrollState);

            mIsDirty = true;
            Cursor cursor = getCursor();

            if (mIsForegroundActivity && cursor != null && !cursor.isClosed()) {
                if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // trigger onQuery if window is in foreground
                    final String filterKey = getFilterText();
                    if (TextUtils.isEmpty(filterKey)) {
                        startQuery();
                    } else {
                        HtcListView listView = getListView();
                        if (listView != null) {
                            listView.setFilterText(filterKey);
                        }
                    }
                    mIsDirty = false;
                }
            }
        }

        /**
         * A null cursor detaches the indexer. The indexer is rebuilt when the sort column changed,
         * for example after the name order switches to last-first, and otherwise gets the new
         * cursor. Section titles and counts in the cursor extras, when present, replace the
         * sections of the standard indexer.
         */
        private void updateIndexer(Cursor cursor) {
            if (cursor == null) {
                if (mIndexer != null)
                    mIndexer.setCursor(null);
                return;
            }
            int newIndex = getIndexerColumnIndex();

            if (mIndexer == null) {
                mIndexer = getContactIndexer(cursor, newIndex, mAlphabet);
            } else if (newIndex != mSortIndexerColumnIdex) {
                mIndexer.setCursor(null);
                mIndexer = getContactIndexer(cursor, newIndex, mAlphabet);
            } else
                mIndexer.setCursor(cursor);
            int[] counts;
            counts = null;
            Bundle bundle=null;
            try {
                bundle= cursor.getExtras();
            } catch (Exception e) {
                // extras are optional
            }
            if (null != bundle && bundle.containsKey(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES)) {
                mSections = bundle.getStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES);
                counts = bundle.getIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS);
            } else {
                mSections = null;
            }
            if (mIndexer instanceof HtcContactAlphabetSectionIndexer) {
                final HtcContactAlphabetSectionIndexer ci = (HtcContactAlphabetSectionIndexer)mIndexer;
                ci.changeSections(mSections, counts);

            }
            mSortIndexerColumnIdex = newIndex;
            mGroupingColumnIndex = getGroupingColumnIndex();

        }

        /**
         * Provider titles and counts are used only when section indexing is on and the cursor
         * extras carry titles. The Japan feature selects its own indexer with two fixed section
         * strings, otherwise the alphabet indexer is used; without titles both are constructed
         * without titles and counts.
         */
        protected HtcAlphabetIndexer getContactIndexer(Cursor cursor, int indexColunmIndex, CharSequence collate) {
            HtcAlphabetIndexer ret;
            String[] sections = null;
            int[] counts = null;
            Bundle bundle = null;
            try {
                bundle = cursor.getExtras();
            } catch (Exception e) {
                // extras are optional
            }
            if (DEBUG) {
                Log.v(TAG, "getContactIndexer: " + this.mEnableSectionIndexer + " , " + bundle + " , "
                        + (bundle == null ? "" : bundle.containsKey(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES)));
            }

            if (this.mEnableSectionIndexer && bundle!=null && bundle.containsKey(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES)) {
                if (bundle.containsKey(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES)) {
                    sections = bundle.getStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES);
                    counts = bundle.getIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS);
                    if (FeatureUtil.isCustomizedJapanSectionIndexer()) {
                        ret = new HtcKDDIContactAlphabetSectionIndexer(cursor, //
                                indexColunmIndex, //
                                collate, //
                                "\u3042\u304b\u3055\u305f\u306a\u306f\u307e\u3084\u3089\u308fACEGIKMOQSUWYZ", //
                                "\u3042\u304b\u3055\u305f\u306a\u306f\u307e\u3084\u3089\u308fAGMSZ", //
                                sections, //
                                counts //
                                );
                    } else {
                        ret = new HtcContactAlphabetSectionIndexer(
                                cursor, //
                                indexColunmIndex, //
                                collate, //
                                sections, //
                                counts //
                                );

                    }
                } else {
                    if (FeatureUtil.isCustomizedJapanSectionIndexer()) {
                        ret = new HtcKDDIContactAlphabetSectionIndexer(cursor, indexColunmIndex, collate,//
                                "\u3042\u304b\u3055\u305f\u306a\u306f\u307e\u3084\u3089\u308fACEGIKMOQSUWYZ", //
                                "\u3042\u304b\u3055\u305f\u306a\u306f\u307e\u3084\u3089\u308fAGMSZ", //
                                null, //
                                null //
                                );
                    } else {
                        ret = new HtcContactAlphabetSectionIndexer(cursor, indexColunmIndex, collate);
                    }

                }
            } else {
                if (FeatureUtil.isCustomizedJapanSectionIndexer()) {
                    ret = new HtcKDDIContactAlphabetSectionIndexer(cursor, indexColunmIndex, collate,//
                            "\u3042\u304b\u3055\u305f\u306a\u306f\u307e\u3084\u3089\u308fACEGIKMOQSUWYZ", //
                            "\u3042\u304b\u3055\u305f\u306a\u306f\u307e\u3084\u3089\u308fAGMSZ", //
                            null, //
                            null
                            );
                } else {
                    ret = new HtcContactAlphabetSectionIndexer(cursor, indexColunmIndex, collate);
                }
            }

            return ret;
        }

        /**
         * Only for the Japan section indexer: passes the new configuration to the indexer,
         * rebuilds the list's fast scroller, then restores its enabled and always-visible state
         * and lays the list out again.
         */
        public void updateConfiguration(Configuration newConfig) {
            if (FeatureUtil.isCustomizedJapanSectionIndexer() && mIndexer != null) {
                mIndexer.updateConfiguration(newConfig);
                final boolean mIsFastFastScrollIndexerEnable = getListView().isFastScrollEnabled();
                resetFastScrollonListView(getListView(), true);
                getListView().setFastScrollEnabled(mIsFastFastScrollIndexerEnable);
                getListView().setFastScrollAlwaysVisible(mIsFastFastScrollIndexerEnable);
                getListView().requestLayout();

            }
        }

        /**
         * Chooses the sort-key column that matches the name order, falling back to the
         * display-name column. Example: first-last order with sort_key at 10 returns 10;
         * last-first order with no sort_key_alt column returns the display-name index.
         */
        private int getIndexerColumnIndex() {
            int retIdx = mIdxDisplayName;
            if ((mIdxSortKey >= 0 || mIdxSortKeyAlt >= 0)) {
                boolean byLastFirst = ContactsUtils.getContactListOrderByLastFirst(ContactsListFragment.this.getActivity().getContentResolver());
                if (!byLastFirst && mIdxSortKey > 0)
                    retIdx = mIdxSortKey;
                else if ((byLastFirst && mIdxSortKeyAlt > 0))
                    retIdx = mIdxSortKeyAlt;
            }
            return retIdx;
        }

        /**
         * Same choice as getIndexerColumnIndex; updateIndexer stores it as the grouping column.
         */
        private int getGroupingColumnIndex() {
            int retIdx = mIdxDisplayName;
            if ((mIdxSortKey >= 0 || mIdxSortKeyAlt >= 0)) {
                final boolean byLastFirst = ContactsUtils.getContactListOrderByLastFirst(ContactsListFragment.this.getActivity().getContentResolver());
                if (!byLastFirst && mIdxSortKey > 0)
                    retIdx = mIdxSortKey;
                else if ((byLastFirst && mIdxSortKeyAlt > 0))
                    retIdx = mIdxSortKeyAlt;
            }
            return retIdx;
        }

        @Override
        public Object[] getSections() {
            // Null before any indexer has been built.
            if (mIndexer == null) {
                return null;
            } else {
                if (DEBUG)
                    Log.v(TAG, "getSections: " + mIndexer);
                return mIndexer.getSections();
            }
        }

        @Override
        public int getPositionForSection(int sectionIndex) {

            // Builds the indexer on demand from the current cursor; returns 0 while no cursor is
            // loaded.
            if (mIndexer == null) {
                final Cursor cursor = getCursor();
                if (cursor == null) {
                    // The cursor is still loading, so return 0
                    return 0;
                }
                updateIndexer(cursor);
            }
            return mIndexer.getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {

            // -1 when no indexer has been built.
            return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
        }

        public final int getAccountTypeIndex() {
            return mIdxAccountType;
        }


    }

    /**
     * Hides the soft keyboard when the list gains focus, but only while the fragment is added,
     * resumed, not destroyed and has a filter box. The weak reference keeps the list from holding
     * the fragment.
     */
    private static class ListViewOnFocusChangeListener implements View.OnFocusChangeListener {
        WeakReference<ContactsListFragment> mFragmentRef;

        public ListViewOnFocusChangeListener(ContactsListFragment f) {
            mFragmentRef = new WeakReference<ContactsListFragment>(f);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            ContactsListFragment f = mFragmentRef.get();
            if (null != f && f.isAdded() && f.isResumed()
                    && ((!f.mIsDestroy) && (null != f.mInputEditor) && (v == f.mList) && (hasFocus))) {
                f.hideSoftKeyboard();
            }
        }
    }

    /**
     * Same checks on each ACTION_DOWN; returning false lets the list handle the touch as usual.
     */
    private class ListViewOnTouchListener implements View.OnTouchListener {
        WeakReference<ContactsListFragment> mFragmentRef;

        public ListViewOnTouchListener(ContactsListFragment f) {
            mFragmentRef = new WeakReference<ContactsListFragment>(f);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ContactsListFragment f = mFragmentRef.get();
            if ((null != event) && (event.getAction() == MotionEvent.ACTION_DOWN) && //
                    (null != f) && f.isAdded() && f.isResumed() && ((!f.mIsDestroy) && (null != f.mInputEditor)//
                            && ((v == f.mList)))) {
                f.hideSoftKeyboard();
            }
            return false;
        }

    }

    /**
     * Per-row holder stored as the view tag. It receives indicator results, which update the
     * fragment's per-contact arrays, and array change notices, which update this row when the id
     * matches its current contact. It holds the fragment weakly.
     */
    public static class ContactListItemCache extends BaseContactListItemCache implements IndicatorResultListener, SparseLongArray.ArrayObserver {

        public long contactId;
        public PersonIndicatorRequest indicatorRequest;
        public Bitmap bitmap;
        public int position;

        private WeakReference<ContactsListFragment> mRefFragment;

        public ContactListItemCache(ContactsListFragment fragment) {
            mRefFragment = new WeakReference<ContactsListFragment>(fragment);
        }

        /** --- IndicatorResultListener --- */
        @Override
        public void onIndicatorResult(IndicatorResult result) {
            // Writes status and count into the fragment's arrays keyed by the bundle's contactId;
            // each put notifies every registered row cache, and each compares the id with its own
            // contact.
            ContactsListFragment fragment = mRefFragment.get();
            if (null != fragment && fragment.isAdded()) {
                Bundle bundle = result.getBundle();
                if (bundle != null) {
                    long contactId = bundle.getLong("contactId");

                    fragment.putStatusArray(contactId, result.getStatusInfo());
                    fragment.putIndicatorArray(contactId, result.getTotalCount());
                }
            }
        }

        @Override
        public void onPublishResult(IndicatorResult result) {
        }

        /**
         * Sets the bubble's upper bound to 100, shows counts above zero and hides the bubble for
         * zero or less.
         */
        public void setIndicatorCount(int iCount) {
            if (mBubbleCount != null) {
                mBubbleCount.setUpperBound(100);

                if (iCount > 0) {
                    mBubbleCount.setVisibility(View.GONE);
                    mBubbleCount.setBubbleCount(iCount);
                    mBubbleCount.setVisibility(View.VISIBLE);
                } else {
                    mBubbleCount.setVisibility(View.GONE);
                }
            }
        }

        public void setPresenceViewVisibility(int visibility) {
            if (mIconButton != null) {
                mIconButton.setVisibility(visibility);
            }
        }

        /**
         * Shows the presence icon for a contact with IM and makes the button non-clickable; if no
         * icon resource is found the button is hidden instead.
         */
        public void setPresenceStatus(ImPresence status) {
            if (mIconButton != null) {
                if (status != null && status.hasIm()) {
                    mIconButton.setVisibility(View.VISIBLE);
                    try {
                        mIconButton.setIconResource(ContactPresenceIconUtil.HtcGetPresenceIconRes(status.getPresence()));
                    } catch (Exception e) {
                        if (DEBUG) {
                            Log.v(TAG, "status icon not found");
                        }
                        mIconButton.setVisibility(View.GONE);
                    }
                    mIconButton.setClickable(false);

                } else {
                    setPresenceViewVisibility(View.GONE);
                }
            }
        }

        @Override
        public void notifyChanged(final long id, final Object newItem) {
            if (id == this.contactId) {
                final ContactsListFragment fragment = mRefFragment.get();

                boolean isDestroyed = (null == fragment) || !fragment.isAdded() || fragment.mIsInSearch;
                if (isDestroyed) {
                    return;
                }

                if (newItem instanceof Integer) {
                    Integer count = (Integer)newItem;
                    if (mBubbleCount != null) {
                        /** DO POST THE SUM OF INDICATOR */
                        final int nCount = count;

                        if (DEBUG)
                            Log.w(TAG, "notifyChanged(indicator count) - [Post UI change] contactId: " + this.contactId + ", count: " + nCount);

                        fragment.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                setIndicatorCount(nCount);
                            }
                        });
                    }
                } else if (newItem instanceof IndicatorResult.StatusInfo) {
                    final IndicatorResult.StatusInfo status = (IndicatorResult.StatusInfo)newItem;
                    final long postContactId = id;
                    // Skips posting when the message already matches the shown text; a null
                    // message always posts.
                    if (status.mStatusMessage == null || !status.mStatusMessage.equals(mListItem2LineText.getSecondaryText())) {
                        Log.w(TAG, "notifyChanged(status) - [Post UI change] contactId: " + this.contactId);
                        fragment.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Simple update when contact id (extracted during view binding) matchs
                                // the request we made last time
                                if (postContactId == contactId) {
                                    if (!TextUtils.isEmpty(status.mStatusMessage)) {
                                        mListItem2LineText.setSecondaryTextVisibility(View.VISIBLE);
                                        mListItem2LineText.setSecondaryText(status.mStatusMessage);

                                        // add support for status icon
                                        if (!TextUtils.isEmpty(status.mStatusPackage)) {
                                            Drawable statusDrawable = null;
                                            String packageName = status.mStatusPackage;
                                            statusDrawable = mStatusIconCache.get(packageName);
                                            Activity activity = fragment.getActivity();
                                            if (statusDrawable == null && activity != null) {
                                                // When the status lacks an icon or label resource,
                                                // its package field is matched against account
                                                // authenticator types; on a match the
                                                // authenticator's package, small icon (or icon) and
                                                // label are copied into the status object.
                                                if (status.mStatusIconRes == 0 || status.mStatusLabelRes == 0) {

                                                    AuthenticatorDescription[] authenticatorDescriptions = AccountManager.get(activity)
                                                            .getAuthenticatorTypes();
                                                    for (AuthenticatorDescription authenticatorDescription : authenticatorDescriptions) {
                                                        if (!TextUtils.isEmpty(authenticatorDescription.type) && //
                                                                authenticatorDescription.type.equals(status.mStatusPackage)) {
                                                            // The status package holds an account type; resolve it to the authenticator's package and resources
                                                            status.mStatusPackage = authenticatorDescription.packageName;
                                                            status.mStatusIconRes = (authenticatorDescription.smallIconId != 0) ? //
                                                            authenticatorDescription.smallIconId
                                                                    : authenticatorDescription.iconId;
                                                            status.mStatusLabelRes = authenticatorDescription.labelId;
                                                            statusDrawable = mStatusIconCache.get(packageName);
                                                            break;
                                                        }
                                                    }

                                                }
                                                if (statusDrawable == null && status.mStatusIconRes != 0) {
                                                    try {
                                                        Resources localRes = fragment.getResources();
                                                        final int StatusIconWidth = localRes.getDimensionPixelSize(R.dimen.sns_list_item_status_icon_width);
                                                        final int StatusIconHeight = localRes.getDimensionPixelSize(R.dimen.sns_list_item_status_icon_height);
                                                        final int StatusIconMargin = localRes.getDimensionPixelSize(R.dimen.margin_s);
                                                        Resources snsRes = activity.getPackageManager().getResourcesForApplication(status.mStatusPackage);
                                                        Bitmap statusBitmap = BitmapFactory.decodeResource(snsRes, status.mStatusIconRes);
                                                        if (statusBitmap != null) {
                                                            statusBitmap = Bitmap.createScaledBitmap(statusBitmap, StatusIconWidth + StatusIconMargin, StatusIconHeight, true);
                                                            statusDrawable = new BitmapDrawable(snsRes, statusBitmap);
                                                            statusDrawable = new InsetDrawable(statusDrawable, 0, 0, StatusIconMargin, 0);
                                                            mStatusIconCache.put(packageName, statusDrawable);
                                                        }
                                                    } catch (PackageManager.NameNotFoundException e) {
                                                        Log.w(TAG, "Failed to load image - package: " + status.mStatusPackage + ", back to the original way...");
                                                    } catch (Resources.NotFoundException e) {
                                                        Log.w(TAG, "Faild to get Resource from package: " + status.mStatusPackage + ";Resource ID:"
                                                                + status.mStatusIconRes);
                                                    }
                                                }
                                            }

                                            // Attach status icon to item view; it will be shown in the section at the left of item's text.
                                            if (statusDrawable != null) {
                                                mListItem2LineText.setSecondaryTextVisibility(View.VISIBLE);
                                                mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(statusDrawable, null, null, null);
                                            } else {
                                                mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
                                            }
                                        } else {
                                            mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
                                        }

                                    } else {
                                        mListItem2LineText.setSecondaryTextVisibility(View.GONE);
                                    }
                                } // if (postContactId == contactId)
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * AsyncQueryHandler that delivers results to the fragment through a weak reference, closing
     * cursors the fragment can no longer take.
     */
    public static class QueryHandler extends AsyncQueryHandler {
        protected boolean mLoadingJoinSuggestions = false;
        protected final WeakReference<ContactsListFragment> mFragment;
        protected Handler mWorkingHandler;

        public QueryHandler(Fragment fragment) {
            // The fragment must be a ContactsListFragment attached to an activity, since the
            // resolver comes from that activity and the reference is cast.
            super(fragment.getActivity().getContentResolver());

            mFragment = new WeakReference<ContactsListFragment>((ContactsListFragment)fragment);
        }

        /**
         * Special flag for handling join suggestions. When a query with token
         * QUERY_TOKEN completes while this flag is set, the flag is reset and a
         * contact filter query is started instead.
         */
        public void setLoadingJoinSuggestions(boolean flag) {
            mLoadingJoinSuggestions = flag;
        }

        @Override
        protected void onQueryComplete(final int token, Object cookie, final Cursor cursor) {
            final ContactsListFragment fragment = mFragment.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.mIsDirty = false;
            } else if (cursor != null) {
                cursor.close();
            }
            if (token == QUERY_TOKEN || token == FAST_QUERY_TOKEN || token == FULL_QUERY_TOKEN) {
                if (cursor != null) {
                    if (fragment != null && fragment.isAdded()) {
                        if (mLoadingJoinSuggestions) {
                            mLoadingJoinSuggestions = false;
                            cursor.close();
                            startQuery(QUERY_TOKEN, null, fragment.getContactFilterUri(fragment.mQuery), CONTACTS_SUMMARY_PROJECTION, //
                                    "_id != " + fragment.mQueryAggregateId, null, fragment
                                            .getSortOrder(CONTACTS_SUMMARY_PROJECTION));
                        } else {
                            if (FULL_QUERY_TOKEN == token) {
                                fragment.mHasFullQueryCompleted = true;
                            }
                            fragment.setContactsItemListAdapterCursor(cursor);
                            fragment.onQueryAndAdapterFinish(cursor);
                            if (FAST_QUERY_TOKEN == token) {
                                // In MODE_DEFAULT the limited fast query is always followed by a full query.
                                if (fragment.mMode == MODE_DEFAULT) {
                                    fragment.startQuery();
                                } else {
                                    // Other modes start the full query only when the limited result is full.
                                    if (cursor.getCount() >=100 )
                                        fragment.startQuery();
                                }
                            }
                        }
                    } else
                    {
                        cursor.close();
                    }

                }
            }
        }

        @Override
        protected Handler createHandler(Looper looper) {
            // Keeps the base class's worker handler so runnables can be posted to the query
            // thread.
            mWorkingHandler = super.createHandler(looper);
            return mWorkingHandler;
        }

        /**
         * Posting with a token lets cancelOperationOnWorkingHanlderAtTime remove every runnable
         * posted with that same token.
         */
        public void startOperationOnWorkingHanlderAtTime(Runnable r, Object token, long utilMillis) {
            mWorkingHandler.postAtTime(r, token, utilMillis);
        }

        public void cancelOperationOnWorkingHanlderAtTime(Object token) {
            mWorkingHandler.removeCallbacksAndMessages(token);
        }

    }

    /**
     *  Observes Change of Favorite Contacts
     */
    protected static class FavoriteChangeReceiver extends BroadcastReceiver {


        /**
         * Clears the status, indicator and presence caches on a favorite change; does nothing
         * until setActivity has linked a fragment.
         */
        private WeakReference<ContactsListFragment> mRefFragment;

        public void setActivity(ContactsListFragment fragment) {
            // A null fragment is ignored, keeping any earlier link.
            if (null != fragment) {
                mRefFragment = new WeakReference<ContactsListFragment>(fragment);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != mRefFragment) {
                ContactsListFragment chain = mRefFragment.get();
                if (null != chain) {
                    chain.wipeStatusCache();
                    chain.wipeIndicatorCache();
                    chain.wipePresenceCache();
                }
            }
        }

    }

    /**
     * Uses the list's window token; does nothing without an activity or a list.
     */
    protected void hideSoftKeyboard() {
        Activity activity = getActivity();
        if (null != activity && null != mList) {
            InputMethodManager imm = (InputMethodManager) //
            activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {

                imm.hideSoftInputFromWindow(mList.getWindowToken(), 0);
            }
        }
    }

    /**
     * Hook run in onActivityCreated before initFilterBox.
     */
    protected void handleFilterUIAndTitle() {

    }

    /**
     * Only MODE_DEFAULT returns true; the decision reads mMode.
     */
    protected boolean isEnableSectionIndexer(int mode) {
        switch (mMode) {
            case MODE_DEFAULT:
                return true;
            case MODE_LEGACY_PICK_PERSON:
            case MODE_LEGACY_PICK_OR_CREATE_PERSON:
            case MODE_PICK_CONTACT:
            case MODE_PICK_OR_CREATE_CONTACT:
            case MODE_INSERT_OR_EDIT_CONTACT:
            case MODE_JOIN_CONTACT:
            case MODE_LEGACY_PICK_PHONE:
            case MODE_LEGACY_PICK_POSTAL:
            case MODE_PICK_PHONE:
            case MODE_PICK_POSTAL:
            case MODE_FREQUENT:
            case MODE_STARRED:
            case MODE_STREQUENT:
            case MODE_CUSTOM:
            case MODE_QUERY_PICK_TO_VIEW:
                return false;
        }
        return false;
    }

    /**
     * The default true keeps the create-new header out of the list; subclasses returning false get
     * the header in onActivityCreated.
     */
    protected boolean isAddItemInSearchLayout() {
        return true;
    }

    protected void setAddItemOnSearchBox() {
    }

    /**
     * Drawables in the static cache outlive this view; clearing their callbacks stops them from
     * referring to views being destroyed.
     */
    private void clearCallbackOfCacheDrawable() {
        if (null != mStatusIconCache) {
            Collection<Drawable> drawables = mStatusIconCache.values();

            for (Iterator<Drawable> iterator = drawables.iterator(); iterator.hasNext();) {
                Drawable drawable = iterator.next();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            }
        }
    }

    /**
     * These are some extra work need to be done once if first time "onResume()" was called
     **/
    protected void firstLauchProcess() {
    }

    /**
     * True only when the activity is in the foreground and the fragment is visible, added, not
     * destroyed, not being removed and not detached.
     */
    protected boolean canRequestFocus() {
        boolean ret = !mIsForegroundActivity || isHidden()
                || !isAdded() || mIsDestroy || isRemoving() || isDetached();
        return !ret;
    }

    /**
     * Registers one observer per URI from PersonIndicatorRequest; each forwards changes to every
     * live request and prunes cleared references. Skipped when no requests exist yet. Each call
     * adds a new set, so it must pair with unregistPersonIndicatorRequestObserver, as resume and
     * pause do.
     */
    public void registPersonIndicatorRequestObserver() {
        Context context = getActivity();
        if (null == context) {
            return;
        }
        if (mIndicatorReqList.size() == 0) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ArrayList<Uri> observerList = PersonIndicatorRequest.getlistenObserverForUris();

        for (final Uri uri : observerList) {
            ContentObserver o = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    Iterator<WeakReference<PersonIndicatorRequest>> iterepsonindicatorrequest = mIndicatorReqList.iterator();
                    while (iterepsonindicatorrequest.hasNext()) {
                        final PersonIndicatorRequest indicatorReq = iterepsonindicatorrequest.next().get();
                        if (null == indicatorReq) {
                            // Weak reference of PersonIndicatorRequest has already been deleted
                            iterepsonindicatorrequest.remove();
                        } else {
                            indicatorReq.notifyForOnChange(uri);
                        }
                    }
                }
            };
            mIndicatorObserverList.add(o);
            resolver.registerContentObserver(uri, true, o);
        }
    }

    /**
     * Uses the application context, so it can run while the activity is going away.
     */
    public void unregistPersonIndicatorRequestObserver() {
        if (null == mAppContext) {
            return;
        }
        final ContentResolver resolver = mAppContext.getContentResolver();
        for (ContentObserver observer : mIndicatorObserverList) {
            resolver.unregisterContentObserver(observer);
        }
        mIndicatorObserverList.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (FeatureUtil.isCustomizedJapanSectionIndexer() && mAdapter != null && mList != null) {
            mAdapter.updateConfiguration(newConfig);
            mList.setFastScrollEnabled(false);
            ensureFastScrollEnabled(mAdapter.getCursor());
        }
    }

    /**
     * Forwards typed text to the list's text filter, which reaches doFilter through the adapter;
     * emptying the box does not clear the list's filter here.
     */
    public class EditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence buffer, int start, int olen, int nlen) {
        }

        @Override
        public void onTextChanged(CharSequence buffer, int start, int olen, int nlen) {
            final int length = buffer.length();
            final String prefix = buffer.toString();
            if (length > 0)
                getListView().setFilterText(prefix);
        }

        @Override
        public void afterTextChanged(Editable buffer) {
            // Do nothing
        }
    }

    /**
     * Returns the customized scroll-bar style for the current orientation, landscape or portrait;
     * a null config is read from the context's resources, and 0 means no style.
     */
    private static int obtainKDDIFastScrollIndexerAssent(Context context, Configuration config) {
        int retStyle = 0;
        Resources res =  context.getResources();
        if (config == null) {
            config = res.getConfiguration();
        }
        if (config == null) {
            return retStyle;
        }
        retStyle = ResourcesUtils.CustomizationIcon.getKDDIAceesBarStyle();
        if (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            retStyle = ResourcesUtils.CustomizationIcon.getKDDIAceesBarLandStyle();
        }
        return retStyle;
    }

    /**
     * Style applied after setup to undo the customized scroll-bar style.
     */
    private static int obtainRevertScrollIndexerAssent(Context context) {
        return ResourcesUtils.CustomizationIcon.getRevertKDDIAceesBarStyle();
    }

    /**
     * Rebuilds the list's fast scroller. It reads the scroller through HtcNonPublicAPIs and
     * returns false if there is none; with reObtain it drops the scroller and overlay, applies the
     * customized style, toggles fast scroll to create a new scroller, restores the previous state
     * and reverts the style. Any exception is logged and gives false.
     */
    private boolean resetFastScrollonListView(HtcListView listView, boolean reObtain) {
        mAppContext.getClassLoader();
        boolean ret = false;
        Object fieldInstance;
        try {
            fieldInstance = HtcNonPublicAPIs.AbsListViewAPIs.getHtcListViewFastScroller(listView);
            if (DEBUG){
                Log.v(TAG, "fieldInstance: " + fieldInstance);
            }
            if (fieldInstance == null) {
                return ret;
            }
            if (reObtain) {
                mKDDIThemeApply = false;
                final boolean mIsFastFastScrollIndexerEnable = listView.isFastScrollEnabled();
                HtcNonPublicAPIs.AbsListViewAPIs.setHtcListViewFastScroller(listView, (Object) null);
                ViewOverlay mOverlay = listView.getOverlay();
                mOverlay.clear();
                if (!mKDDIThemeApply) {
                    //do apply kddi indexer theme
                    int kddiStyle = obtainKDDIFastScrollIndexerAssent(mAppContext, null);
                    if (kddiStyle > 0) {
                        getActivity().getTheme().applyStyle(kddiStyle, true);
                        HtcCommonUtil.notifyChange(getActivity(), 4);
                        mKDDIThemeApply = true; //for reset, set this always true for do revert theme.
                    }
                }

                listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                listView.setFastScrollEnabled(!mIsFastFastScrollIndexerEnable);
                listView.setFastScrollAlwaysVisible(!mIsFastFastScrollIndexerEnable ? true : false);
                listView.setFastScrollEnabled(mIsFastFastScrollIndexerEnable);
                listView.setFastScrollAlwaysVisible(mIsFastFastScrollIndexerEnable);
                //do revert the fast scroll indexer theme
                if (mKDDIThemeApply) {
                    int revertStyle = obtainRevertScrollIndexerAssent(mAppContext);
                    if (revertStyle > 0) {
                        getActivity().getTheme().applyStyle(revertStyle, true);
                        HtcCommonUtil.notifyChange(getActivity(), 4);
                    }
                }
                ret =  true;
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return ret;
    }

    /**
     * Joins with AND when the first argument has non-blank text, else returns the second alone.
     * Example: ("a=1", "b<>2") gives "a=1 AND b<>2", and ("  ", "b<>2") gives "b<>2".
     */
    public static String appendAndSelectionSting(String original, String append) {
        String appendSelection = append;
        if (original != null && !TextUtils.isEmpty(original) && !TextUtils.isEmpty(original.trim())) {
            StringBuilder formSelection = new StringBuilder(original);
            formSelection.append(" AND ");
            formSelection.append(append);
            appendSelection = formSelection.toString();
        }
        return appendSelection;
    }

    /**
     * Exact, case-sensitive match; a null array or empty name gives false, so "ext_account_type"
     * would not match "ext_account_Type".
     */
    public static boolean containColumn(String[] projections, String aColumnName) {
        boolean ret = false;

        if (projections == null || TextUtils.isEmpty(aColumnName)) {
            return ret;
        }
        for (String aProjection : projections) {
            ret = TextUtils.equals(aProjection, aColumnName);
            if (ret) {
                break;
            }

        }
        return ret;
    }

    /**
     * Gets the shared filter controller, checks its filter's validity and listens for changes; a
     * "currentFilter" extra on the intent then replaces the current filter. onDestroyView removes
     * the listener.
     */
    protected void initialContactListFilter() {
        Activity activity = getActivity();
        Intent intent = getIntent();
        if (activity != null) {
            mContactListFilterController = ContactListFilterController.getInstance(activity);
            mContactListFilterController.checkFilterValidity(false);
            mContactListFilterController.addListener(this);
        }
        ContactListFilter contactListFilter = null;
        if (intent != null && intent.hasExtra("currentFilter")) {
            contactListFilter = (ContactListFilter) intent.getParcelableExtra("currentFilter");
        }
        if (contactListFilter != null && mContactListFilterController != null) {
            mContactListFilterController.setContactListFilter(contactListFilter, false);
        }
    }
}
