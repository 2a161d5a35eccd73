/*
 * Shows one contact's data rows as a checkable list, so the user can pick what to carry into a
 * chosen target account, and enforces that account's per-type limits. refresh resolves a lookup
 * URI on a worker thread and posts LOOKUP_URI_READY_MESSAGE. mLocalHandler then creates an
 * HtcContactInfo, registers it for change messages and loads it on another thread; the first
 * ENTITY_QUERY_COMPLETED message runs dataChanged. dataChanged calls buildEntries, which flattens
 * the merge-to, name, photo and data rows into mSections; each data kind passes through an
 * isAccountSupported filter and deleteDuplicatedData. ViewAdapter renders mSections, and checkbox
 * taps go through checkMaxAllowedItems, whose limits, like the phone type quotas, come from
 * mCurrentContactsSource, the AccountType of the account at mAccountListIdx.
 */
package com.htc.contacts.advanced;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.link.ContactLinkActivity;
import com.htc.contacts.link.pickPhotoAdapter;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountType.EditType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.EntityModifier;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.AsyncResult;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.SNUtils;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.title.DetailActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class BaseContactDetailCheckListActivity extends BaseListActivity {
    /**
     * Column list for a raw-contacts query that mixes raw-contact columns with the aggregate
     * display name and photo id columns.
     */
    protected static final String[] RAW_RAWCONTACTS_PROJECTION = new String[] {
        RawContacts._ID, 
        Contacts.DISPLAY_NAME, 
        RawContacts.CONTACT_ID,
        RawContacts.ACCOUNT_NAME,
        RawContacts.ACCOUNT_TYPE,
        RawContacts.DELETED,
        RawContacts.AGGREGATION_MODE,
        Contacts.PHOTO_ID
        };

    private static final String TAG = "BaseContactDetailCheckListActivity";

    /**
     * Sent to mLocalHandler by LoadContactInfo when loading ends, and used as the what-code for
     * the change notification registered on each new HtcContactInfo; the AsyncResult string in the
     * message tells the completion kinds apart.
     */
    protected static final int CONTACTS_CHANGED_MESSAGE = 1;
    /**
     * Posted by the worker thread in refresh once mUri holds the lookup URI (or null), so that the
     * contact info is created on the handler's thread.
     */
    protected static final int LOOKUP_URI_READY_MESSAGE = 2;

    /**
     * Candidate merge target accounts. With a specific account in the intent it holds only that
     * account; otherwise getAccountList fills it with the supported non-SIM accounts, ordered
     * Google, Exchange, then PCSC. mAccountListIdx always indexes into it, so it must not be
     * empty.
     */
    protected ArrayList<AccountWithDataSet> mAccountList;
    protected long mContactId;
    /**
     * AccountType of the current merge target. It supplies the DataKind used for phone and email
     * labels, the phone type quotas in mAvailablePhoneTypes, and the per-type maxima in
     * checkMaxAllowedItems.
     */
    AccountType mCurrentContactsSource;
    /**
     * The header view added by addSeparatorHeader; buildEntries removes it before adding a new
     * one, so repeated rebuilds leave only one header on the list.
     */
    private View mSeparatorHeader;

    // To check if it is real data changed. Init it to TRUE to make first query can be executed.
    protected HtcContactInfo mContactInfo = null;
    /**
     * Set again by every CONTACTS_CHANGED_MESSAGE and cleared once that message or onResume has
     * rebuilt the list, so a change that arrives while the activity is in the background is
     * applied on the next onResume.
     */
    protected boolean mIsDirty = true;

    /**
     * Makes only the first ENTITY_QUERY_COMPLETED message of each load rebuild the list; refresh
     * resets it to false when a new contact load starts.
     */
    private boolean mENTITY_QUERY_COMPLETED = false;
    /**
     * Set when the CONTACT_INFO_COMPLETED message of the current load has been seen; refresh
     * resets it together with the entity flag.
     */
    private boolean mCONTACT_INFO_COMPLETED = false;

    /**
     * Flat row model behind ViewAdapter: adapter position i is mSections.get(i). Because the list
     * also carries a header view, list click positions are one greater than the index here.
     */
    protected ArrayList<ViewEntry> mSections = new ArrayList<ViewEntry>();
    /**
     * Data ids of the photo rows that actually hold image bytes, kept in the same order as the
     * rows added to mPickPhotoCursor; setPhotoItemImage reads an id from it by picker position.
     */
    private Vector<Long> mPhotoIds = new Vector<Long>();

    /**
     * Maps a photo data id to the account type label that is shown as the second line of the photo
     * row.
     */
    private HashMap<Long, String> mAccountNames = new HashMap<Long, String>();

    // Name
    protected String[] mDisplayNames = null;
    /**
     * First and last names read from the first structured-name row; like mDisplayNames they have
     * one element after getDisplayNames, with empty strings when no such name field exists.
     */
    protected String[] mFirstNames = null;
    protected String[] mLastNames = null;
    /**
     * Index into mDisplayNames of the name picked in the name dialog; dataChanged resets it to 0
     * because the rebuilt name row shows mDisplayNames[0].
     */
    protected int mSelectedNameIdx = 0;
    
    /**
     * Set by the handler just before the first dataChanged of a load; nothing in this class sets
     * it back to false.
     */
    protected boolean mLocalDataReady = false;  // Mark the data had been ready.
    
    // For safe closing purpose
    private MatrixCursor mPickPhotoCursor = null;

    /**
     * Account passed under the "account" intent extra. Null, or an account whose type is "all",
     * means data from any Google, Exchange or PCSC raw contact is listed and the target can be
     * chosen.
     */
    protected AccountWithDataSet mAccount = null;
    /**
     * The account chosen as merge target; pickMergeTo saves its type and name to shared
     * preferences, and getAccountList uses its name and type to restore mAccountListIdx after
     * rebuilding the list.
     */
    protected AccountWithDataSet mLastMergeToAccount = null;    // Choose merge to account
    
    /**
     * Toast reused by checkMaxAllowedItems, so a new limit warning replaces the text of the one
     * already shown instead of queuing another toast.
     */
    Toast mToastForMaxItems = null;

    /**
     * Remaining slots per phone type for the target account, keyed by EditType rawValue and seeded
     * from specificMax. newPhoneEntry and getAvailablePhoneType decrement positive counts; a value
     * of -1 is never decremented and so acts as unlimited.
     */
    private HashMap<Integer, Integer> mAvailablePhoneTypes = new HashMap<Integer, Integer>();

    /**
     * Action bar wrapper built in initActionBar; every title update and getActionBarExt use this
     * instance.
     */
    protected DetailActionBar mLocalActionBar = null;

    /**
     * Photo, merge-to and name rows are kept here so the dialogs can change their text and their
     * bound views in place without a full rebuild.
     */
    ViewEntry mPhotoEntry = null;
    ViewEntry mMergeToEntry = null;
    ViewEntry mNameEntry = null;

    /**
     * Starts as the plain contact URI set in refresh, and the worker thread then replaces it with
     * the lookup URI; a null result makes the handler finish the activity.
     */
    protected Uri mUri;
    protected ViewAdapter mViewAdapter;

    /**
     * The search key is consumed here so it starts nothing from this screen; every other key goes
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * The back control in the custom container calls onBackPressed, so it behaves like the
     * hardware back key.
     */
    protected void initActionBar() {
        mLocalActionBar = new DetailActionBar(this, getActionBar(), 2);
        mLocalActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Order matters: mAccount must be read from the intent before getAccountList and
     * setCurrentAccountSource, which both depend on it, and setCurrentAccountSource indexes the
     * list that getAccountList builds. RESULT_OK is set up front, so leaving by back still reports
     * success.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        
        Log.d(TAG, "onCreate()...");
        
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            // get the account from intent extra
            mAccount = intent.getParcelableExtra("account");

        }
        
        // Window features must be requested before setContentView, which is why this comes ahead
        // of the layout call.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        initActionBar();        
        setResult(Activity.RESULT_OK);

        setContentView(R.layout.specific_generic_overlap_listview_footer_layout);

        getAccountList();
        setCurrentAccountSource();

    }

    /**
     * Returns true only when no row is checked. The merge-to, label and name rows are created
     * unchecked, so only data rows and the photo row can make it false; it walks every adapter
     * item on each call.
     */
    protected boolean checkAllUnSelectedOrNot() {
        final int num = mViewAdapter.getCount();
        for (int i = 0; i < num; i++) {
            final ViewEntry entry = (ViewEntry) mViewAdapter.getItem(i);
            
            if (entry.isChecked) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Empty state for a missing contact: the empty layout appears and the button bar is made
     * INVISIBLE, which keeps its space in the layout, whereas GONE would not.
     */
    private void setEmptyList() {
        findViewById(R.id.emptyLayout).setVisibility(View.VISIBLE);
        final HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
        buttonLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * With no HtcContactInfo yet, only the empty state is shown; the handler rebuilds the list
     * once the data arrives. With data present, the list is rebuilt only if a change came in while
     * the activity was paused, and the title is refreshed every time.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()...");

        if (mContactInfo == null) {
            Log.d(TAG, "no contact information");
            setEmptyList();
            super.onResume();
        } else {

            // Reload the data if there are changes
            if (mIsDirty) {
                dataChanged();
                mIsDirty = false;
            }

            ContactsUtils.updateContactCardTitle(this, mContactInfo, getCategory(), mLocalActionBar);
            super.onResume();
        }
    }

    /**
     * Tears down after the base class: it drops the adapter, empties and releases mSections,
     * closes the contact info cursors and closes the photo picker cursor if it is still open.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mViewAdapter != null) {
            mViewAdapter = null;
        }
        if (mSections != null) {
            mSections.clear();
            mSections = null;
        }
        if (mContactInfo != null) {
            mContactInfo.closeAllCursors();
            mContactInfo.destroy();
        }
        if (mPickPhotoCursor != null && !mPickPhotoCursor.isClosed()) {
            mPickPhotoCursor.close();
        }
    }
    
    /**
     * Always produces one-element arrays. The display name comes from the contact info, while the
     * first and last names are read only from the first entity, stopping at its first
     * structured-name row; a missing name field leaves the empty string set here.
     */
    protected void getDisplayNames() {

        mDisplayNames = new String[1];
        mFirstNames = new String[1];
        mLastNames = new String[1];
        if (mContactInfo != null) {
            mDisplayNames[0] = mContactInfo.sDisplayName;
            mFirstNames[0] = "";
            mLastNames[0] = "";

            ArrayList<Entity> entities = mContactInfo.getEntities();
            if (entities != null) {
                ArrayList<NamedContentValues> subValues = entities.get(0).getSubValues();
                for (NamedContentValues subValue : subValues) {
                    ContentValues entryValues = subValue.values;
                    String mimetype = entryValues.getAsString(StructuredName.MIMETYPE);
                    if (mimetype != null && StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        if (entryValues.containsKey(StructuredName.GIVEN_NAME)) {
                            mFirstNames[0] = entryValues.getAsString(StructuredName.GIVEN_NAME);
                        }
                        if (entryValues.containsKey(StructuredName.FAMILY_NAME)) {
                            mLastNames[0] = entryValues.getAsString(StructuredName.FAMILY_NAME);
                        }
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Rebuilds the whole list from the loaded contact: names first, since buildEntries reads
     * mDisplayNames for the name row. The adapter is created once and reused; buildEntries
     * detaches it before adding the header, and setListAdapter here attaches it again.
     */
    protected void dataChanged() {
        if (mContactInfo != null) {
        
            final HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
            buttonLayout.setVisibility(View.VISIBLE);

            getDisplayNames();

            buildEntries();
            
            if (mViewAdapter == null) {
                mViewAdapter = new ViewAdapter();
            }
            else {
                mViewAdapter.notifyDataSetChanged();
            }

            setListAdapter(mViewAdapter);
            getListView().invalidate();

            mSelectedNameIdx = 0;
            
        }
        else
            Log.d(TAG, "dataChanged, mContactInfo == null");

    }
    
    /**
     * Name row showing mDisplayNames[0], so getDisplayNames must run first. It is unchecked, so it
     * never counts in checkMaxAllowedItems, and its id is NON_EXISTED because it has no single
     * data row behind it.
     */
    protected ViewEntry newNameEntry(final Resources res) {
        if (res == null) {
            return null;
        }

        final ViewEntry entry = new ViewEntry();
        entry.text1 = res.getString(R.string.nn_name);
        entry.text2 = mDisplayNames[0];
        entry.id = ViewEntry.NON_EXISTED;
        entry.kind = ViewEntry.KIND_NAME;
        entry.isChecked = false;

        return entry;
    }

    /**
     * Model of one list row of any kind. kind picks the view and binding in ViewAdapter, type is
     * the data type used for phone sorting, duplicate detection and limit lookups, and view is the
     * last view created for the row.
     */
    protected static class ViewEntry {
        /**
         * Data kind codes. They are also the outer keys of the limit table in checkMaxAllowedItems
         * and select the mimetype in the getMaxAllowed methods.
         */
        public static final int KIND_PHONE = 2;
        public static final int KIND_EMAIL = 3;
        public static final int KIND_NICKNAME = 4;
        public static final int KIND_EVENT = 5;
        public static final int KIND_POSTAL = 6;
        public static final int KIND_IM = 7;
        public static final int KIND_NOTES = 8;
        public static final int KIND_ORGANIZATION = 9;
        public static final int KIND_WEBSITE = 10;
        public static final int KIND_PHOTO = 11;
        public static final int KIND_RELATIONSHIP = 17;

        /**
         * Row kinds that are not data: a separator label, the merge target row, the name row and
         * group membership rows.
         */
        public static final int KIND_LABEL = 14;
        public static final int KIND_MERGE_TO = 13;
        public static final int KIND_NAME = 15;
        public static final int KIND_GROUPS = 16;

        // View type
        static final int VIEW_TYPE_COMMUNICATION = 1;
        /**
         * getViewTypeByKind returns these values as literals: 3 for merge-to, 4 for photo, 2 for
         * the informational kinds and 1 for everything else.
         */
        static final int VIEW_TYPE_INFORMATION = 2;
        static final int VIEW_TYPE_SEND_VIA = 3;
        static final int VIEW_TYPE_PHOTO = 4;

        /**
         * text1 is the primary line and text2 the secondary line; text2 is also what
         * deleteDuplicatedData compares. text4 holds the default indicator for primary phones and
         * emails.
         */
        public String text1 = null;
        public String text2 = null;
        public String text3 = null;
        public String text4 = null;
        public String leftIndicatorText = null;

        public Uri uri = null;
        /**
         * The data row id, or NON_EXISTED; the default is the same -1, so an entry that never sets
         * id counts as not existing.
         */
        public long id = -1;
        public int kind = -1;
        public int leftIconId = -1;
        public int indicatorId = -1;
        public int rightIconId = -1;
        /**
         * isEnabled in the adapter returns this, so label rows and a merge-to row with a single
         * account cannot be clicked.
         */
        public boolean enabled = true;
        public int type = -1; // -1 when no type is known
        public boolean isPrimary = false;
        /**
         * Set in newView and bindView; the dialogs and checkMaxAllowedItems read the holder tagged
         * on it to update widgets directly, so it is null until the row has been shown once.
         */
        View view = null;
        public Object data;
        
        /** Whether this entry is selected or not */
        public boolean isChecked = true;
        
        /** Mimetype of the data row this entry was built from. */
        public String mimetype;
        
        /**
         * Stored per entry but not set by any builder in this class.
         */
        Intent intent;
        
        /**
         * Markers for id: NON_EXISTED makes bindInformationView add the new tag to phone, email
         * and organization rows.
         */
        public static final int EXISTED = 1;
        public static final int NON_EXISTED = -1;
    }
    
    /**
     * Reads the type from column data2 and the custom label from data3. A non-zero type yields the
     * label resource of the matching EditType, or null if the data kind has no such type; a null
     * or zero type yields the stored label, which may itself be null. For example, a phone row
     * whose type has an EditType gives that type's label text, and a row with type 0 and label
     * "Cabin" gives "Cabin". Every caller here passes lowerCase as false.
     */
    protected String buildActionString(final DataKind kind, final ContentValues values,
            final boolean lowerCase) {
        final Integer type = values.getAsInteger("data2");
        final String label = values.getAsString("data3");

        String rtn;
        if (type != null && type != 0) { // Supposes 0 is custom...
            final EditType editType = EntityModifier.getType(kind, type);
            rtn = editType != null ? getString(editType.labelRes) : null;
            if (rtn == null) {
                return null;
            }
        } else {
            rtn = label;
        }
        if (lowerCase) {
            rtn = rtn.toLowerCase();
        }
        return rtn;
    }

    /**
     * The displayed value comes from the DataKind's actionBody inflater; the result is null when
     * the kind has no actionBody or the inflater returns null.
     */
    private String buildDataString(final DataKind kind, final ContentValues values) {
        String rtn = null;
        if (kind.actionBody != null) {
            final CharSequence actionHeader = kind.actionBody.inflateUsing(this, values);
            if (actionHeader != null) {
                rtn = actionHeader.toString();
            }
        }
        return rtn;
    }

    /**
     * Maps a phone type to an action icon. Types not listed, including -1 for a missing type and
     * company main, fall back to the mobile icon set at the start; other is grouped with
     * assistant.
     */
    private int getDrawableIdOfPhoneType(final int type) {
        int result = ResourcesUtils.ActionIcon.getActionMobileIcon();
        switch (type) {
            case CommonDataKinds.Phone.TYPE_ASSISTANT:
            case CommonDataKinds.Phone.TYPE_OTHER:
                result = ResourcesUtils.ActionIcon.getActionAssistantIcon();
                break;
            case CommonDataKinds.Phone.TYPE_CUSTOM:
                result = ResourcesUtils.ActionIcon.getActionMobileIcon();
                break;
            case CommonDataKinds.Phone.TYPE_FAX_HOME:
            case CommonDataKinds.Phone.TYPE_HOME:
                result = ResourcesUtils.ActionIcon.getActionHomeIcon();
                break;
            case CommonDataKinds.Phone.TYPE_FAX_WORK:
            case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
            case CommonDataKinds.Phone.TYPE_WORK_PAGER:
            case CommonDataKinds.Phone.TYPE_WORK:
                result = ResourcesUtils.ActionIcon.getActionWorkIcon();
                break;
            case CommonDataKinds.Phone.TYPE_CALLBACK:
            case CommonDataKinds.Phone.TYPE_MAIN:
            case CommonDataKinds.Phone.TYPE_MMS:
            case CommonDataKinds.Phone.TYPE_MOBILE:
            case CommonDataKinds.Phone.TYPE_TELEX:
            case CommonDataKinds.Phone.TYPE_TTY_TDD:
                result = ResourcesUtils.ActionIcon.getActionMobileIcon();
                break;
            case CommonDataKinds.Phone.TYPE_CAR:
                result = ResourcesUtils.ActionIcon.getActionCarIcon();
                break;
            case CommonDataKinds.Phone.TYPE_PAGER:
                result = ResourcesUtils.ActionIcon.getActionPagerIcon();
                break;
            case CommonDataKinds.Phone.TYPE_RADIO:
                result = ResourcesUtils.ActionIcon.getActionRadioIcon();
                break;
        }
        return result;
    }

    /**
     * Disabled separator row built from text; null or empty text returns null. It is unchecked and
     * is drawn as a plain separator in newView, which skips bindView's data paths.
     */
    private ViewEntry newLabelEntry(final String string) {

        if (TextUtils.isEmpty(string)) {
            return null;
        }
        final ViewEntry entry = new ViewEntry();
        entry.text1 = string;
        entry.enabled = false;
        entry.kind = ViewEntry.KIND_LABEL;
        entry.isChecked = false;
        return entry;
    }

    /**
     * Applies the photo picked at this picker position: it loads the thumbnail for the id at that
     * index of mPhotoIds, makes it the contact's thumbnail and the title photo, checks the photo
     * row and shows its account label. The photo row must already have a bound view, since its
     * holder is read from mPhotoEntry.view.
     */
    private void setPhotoItemImage(final int position) {

        final long photoId = mPhotoIds.get(position);

        mContactInfo.bmRawPhoto = PhotoUtils.loadThumbnail(getContentResolver(), photoId);
        ContactsUtils.updateContactCardTitle(this, mContactInfo, getCategory(), mLocalActionBar);

        mPhotoEntry.id = photoId;
        mContactInfo.setThumbnailId(photoId);
        mPhotoEntry.isChecked = true;
        
        final String accountName = mAccountNames.get(photoId);
        
        mPhotoEntry.text1 = getResources().getString(R.string.ContactCardPnVDescriptionOnePhoto);
        mPhotoEntry.text2 = accountName;
        final PhotoListItem item = (PhotoListItem)mPhotoEntry.view.getTag(R.id.htc_list_item_tag);
        item.mHtcListItem2LineText.setPrimaryText(mPhotoEntry.text1);
        item.mHtcListItem2LineText.setSecondaryText(mPhotoEntry.text2);
        mViewAdapter.notifyDataSetChanged();        
    }
    
    /**
     * Clears the chosen photo while leaving the row in the list: thumbnail id 0 means no photo,
     * matching getPhotoId. A contact whose raw contacts are all SIM contacts gets the default SIM
     * icon for its slot as the title image, and the row becomes unchecked with the none text as
     * its second line.
     */
    private void removePhotoItemImage() {
        
        mContactInfo.bmRawPhoto = null;
        ContactsUtils.updateContactCardTitle(this, mContactInfo, getCategory(), mLocalActionBar);
        
        mPhotoEntry.id = 0;
        mContactInfo.setThumbnailId(0);
        
        // Loading SIM photo
        if (mContactInfo.isAllSimAccountType()) {
            int slot = SIMAccount.getSlotByHtcExtPhoneType(mContactInfo.getSimTypePhoneType());
            int resID = ResourcesUtils.DefaultIcon.getSIMIconBySlot(slot);
            Bitmap bm = BitmapFactory.decodeResource(
                    getResources(), resID);
            if (bm != null)
                mContactInfo.bmRawPhoto = bm;
        }
        
        mPhotoEntry.isChecked = false;
        mPhotoEntry.text1 = getResources().getString(R.string.ContactCardPnVDescriptionOnePhoto);
        mPhotoEntry.text2 = getResources().getString(R.string.st_none);
        final PhotoListItem item = (PhotoListItem)mPhotoEntry.view.getTag(R.id.htc_list_item_tag);
        item.mHtcListItem2LineText.setPrimaryText(mPhotoEntry.text1);
        item.mHtcListItem2LineText.setSecondaryText(mPhotoEntry.text2);
        mViewAdapter.notifyDataSetChanged();        
    }

    /**
     * Photo row for the given data id, with its account label from mAccountNames; isChecked keeps
     * the ViewEntry default of true, so the photo starts selected.
     */
    private ViewEntry newPhotoEntry(final Resources res, final long id) {
        
        if (res == null) {
            return null;
        }

        final ViewEntry entry = new ViewEntry();
        final String accountName = mAccountNames.get(id);
        
        entry.text1 = res.getString(R.string.ContactCardPnVDescriptionOnePhoto);
        entry.text2 = accountName;
        entry.id = id;

        entry.kind = ViewEntry.KIND_PHOTO;
        return entry;
    }
    
    /**
     * Row showing the current target from mAccountList at mAccountListIdx; for a PCSC account only
     * the type label is shown, with no account name. With exactly one account the row is disabled,
     * and onListItemClick also refuses to open the chooser.
     */
    private ViewEntry newMergeContactToEntry(final Context context) {
        final ViewEntry entry = new ViewEntry();

        entry.text1 = MergeContactListActivity.getAccountTypeString(this,
                mAccountList.get(mAccountListIdx).type);
        if (!"com.htc.android.pcsc".equals(mAccountList.get(mAccountListIdx).type))
            entry.text2 = mAccountList.get(mAccountListIdx).name;
        else
            entry.text2 = null;

        entry.kind = ViewEntry.KIND_MERGE_TO;
        entry.isChecked = false; // Don't use checkbox

        if (mAccountList.size() == 1) {
            entry.enabled = false;
        }

        return entry;
    }
    
    /**
     * Overload used by buildphoneEntries; personId is accepted for callers and then dropped.
     */
    protected ViewEntry newPhoneEntry(final Context context, final String label,
            final String number, final long id, final Uri uri, int type, final boolean isPrimary,
            long personId) {
        return newPhoneEntry(context, label, number, id, uri, type, isPrimary);
    }

    /**
     * Fits the phone type into the target account's quotas before building the row. A type with
     * slots left consumes one; a type with no entry or zero slots is replaced by the next free
     * type from getAvailablePhoneType, and the label is rebuilt for it. For example, with home
     * quota 1, the first home number takes the slot and leaves 0; a second home number is retyped
     * to the first free type in priority order, say work, and labelled phone (work). A quota of -1
     * leaves the type unchanged.
     */
    protected ViewEntry newPhoneEntry(final Context context, String label,
            final String number, final long id, final Uri uri, int type, final boolean isPrimary) {
        if (context == null) {
            return null;
        }

        boolean need_change_label = false;
        if (mAvailablePhoneTypes != null) {
            Integer available_type_num = mAvailablePhoneTypes.get(type);

            if (available_type_num == null || available_type_num == 0) {
                int newType = getAvailablePhoneType();
                if (newType != -1) {
                    type = newType;
                    need_change_label = true;
                }
            } else if (available_type_num > 0) {
                available_type_num--;
                mAvailablePhoneTypes.put(type, available_type_num);
            }
        }

        final ViewEntry entry = new ViewEntry();

        // A passed label is kept unless it is null or the type was just changed; otherwise the
        // label is rebuilt from the target account's phone DataKind as the phone label plus the
        // type label in brackets, or the phone label alone when no label resource is found.
        if (label == null || need_change_label) {
            DataKind datakind = mCurrentContactsSource.getKindForMimetype(Phone.CONTENT_ITEM_TYPE);
            if (datakind != null) {
                EditType editType = EntityModifier.getType(datakind, type);
                if (editType != null && editType.labelRes > 0) {
                    label = getString(R.string.nn_phone) + " (" + getString(editType.labelRes) + ")";
                } else {
                    label = getString(R.string.nn_phone);
                }
            } else {
                label = getString(R.string.nn_phone);
            }
        }
        entry.text1 = label;

        entry.text2 = number;
        entry.id = id;
        entry.uri = uri;
        entry.leftIconId = getDrawableIdOfPhoneType(type);
        // text4 carries the default indicator only for the super-primary number.
        entry.text4 = isPrimary ? context.getResources().getString(
                R.string.phone_default_indicator) : null;
        entry.isPrimary = isPrimary;

        entry.kind = ViewEntry.KIND_PHONE;
        entry.type = type;
        return entry;
    }
    
    /**
     * Email row; as with phones, a null label is rebuilt from the target account's email DataKind
     * and type. The left icon is always the email action icon, and text4 marks the super-primary
     * address.
     */
    protected ViewEntry newEmailEntry(final Context context, final Uri uri, final long id,
            int leftIconId, String label, String data, int type, final boolean isPrimary) {
        final ViewEntry viewEntry = new ViewEntry();

        viewEntry.leftIconId = ResourcesUtils.ActionIcon.getActionEmailIcon();

        if (label == null) {
            DataKind datakind = mCurrentContactsSource.getKindForMimetype(Email.CONTENT_ITEM_TYPE);
            if (datakind != null) {
                EditType editType = EntityModifier.getType(datakind, type);
                if (editType != null && editType.labelRes > 0) {
                    label = getString(R.string.nn_email) + " (" + getString(editType.labelRes) + ")";
                } else {
                    label = getString(R.string.nn_email);
                }
            } else {
                label = getString(R.string.nn_email);
            }
        }

        viewEntry.text1 = label;
        viewEntry.text2 = data;
        viewEntry.text4 = isPrimary ? context.getResources().getString(
                R.string.phone_default_indicator) : null;

        viewEntry.id = id;

        viewEntry.kind = ViewEntry.KIND_EMAIL;
        viewEntry.isPrimary = isPrimary;
        viewEntry.type = type;

        return viewEntry;
    }

    /**
     * Relationship row; the label and data are used as given, and text4 marks a super-primary
     * entry.
     */
    protected ViewEntry newRelationShipEntry(Context context, Uri uri, long id, int leftIconId,
            String label, String data, int type, boolean isPrimary) {
        final ViewEntry viewEntry = new ViewEntry();

        viewEntry.leftIconId = ResourcesUtils.ActionIcon.getActionEmailIcon();

        viewEntry.text1 = label;
        viewEntry.text2 = data;
        viewEntry.text4 = isPrimary ? context.getResources().getString(
                R.string.phone_default_indicator) : null;

        viewEntry.id = id;

        viewEntry.kind = ViewEntry.KIND_RELATIONSHIP;
        viewEntry.isPrimary = isPrimary;
        viewEntry.type = type;

        return viewEntry;
    }

    /**
     * Plain postal row; every caller passes the location icon and type -1.
     */
    private ViewEntry newPostalEntry(final Uri uri, final long id, final int leftIconId,
            final String label, final String address, final int type) {
        final ViewEntry viewEntry = new ViewEntry();

        viewEntry.uri = uri;
        viewEntry.leftIconId = leftIconId;
        viewEntry.text1 = label;
        viewEntry.text2 = address;
        viewEntry.kind = ViewEntry.KIND_POSTAL;
        viewEntry.id = id;
        viewEntry.type = type;
        return viewEntry;
    }

    /**
     * IM row; enabled is set true again explicitly, and callers pass type 0, so only the text
     * decides duplicates.
     */
    private ViewEntry newImEntry(final Context context, final Uri uri, final long id,
            final String label, final String data, final int type) {
        final ViewEntry entry = new ViewEntry();
        entry.text1 = label;
        entry.text2 = data;
        entry.kind = ViewEntry.KIND_IM;
        entry.enabled = true;
        entry.id = id;
        entry.type = type;
        return entry;
    }
    
    /**
     * Builds phone rows from every raw contact of a supported account, kept in ascending order of
     * their final type. Each data row's values get the raw contact id put into them; these are the
     * ContentValues held by mContactInfo's entities. SIM accounts are labelled with the SIM title
     * (per slot on dual-SIM devices) instead of the type label. buildAvailablePhoneTypes must run
     * first, because newPhoneEntry consumes quotas.
     */
    protected ArrayList<ViewEntry> buildphoneEntries() {
        final ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
        ArrayList<Integer> cacheTypes = new ArrayList<Integer>();
        ArrayList<String> cacheNumbers = new ArrayList<String>();            

        final ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities != null) {
            for (final Entity entity : entities) {
                final ContentValues entValues = entity.getEntityValues();
                
                final long rawContactId = entValues.getAsLong(RawContacts._ID);
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);
                final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                
                if (isAccountSupported(accountType, accountName)) {
                    
                    final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    for (final NamedContentValues subValue : subValues) {
                        ContentValues entryValues = subValue.values;
                        
                        entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                        
                        final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                        if (mimetype != null) {
                            final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            final DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                            
                            if (datakind != null) {
                                final long id = entryValues.getAsLong(Data._ID);
                                final Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                              Integer isSuperPrimaryValue = entryValues.getAsInteger(Data.IS_SUPER_PRIMARY);
                              boolean isSuperPrimary = isSuperPrimaryValue != null && (isSuperPrimaryValue != 0);
                                                                
                                if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String sLabel;
                                    if (SIMAccount.isSIMContactAccountType(accountType)) {
                                        if (Constants.isDualSimDevice()) {
                                            int resId = SIMAccount.getSimTitleId(accountType);
                                            sLabel = getString(resId);
                                        } else {
                                            sLabel = ResourcesUtils.CustomizationString.getString(R.string.contact_type_sim, 0);
                                        }
                                    } else {            
                                        sLabel = buildActionString(datakind, entryValues, false);
                                        if (sLabel != null && sLabel.length() > 0) {
                                            sLabel = getString(R.string.nn_phone) + " (" + sLabel + ")";
                                        } else {
                                            sLabel = getString(R.string.nn_phone);
                                        }
                                    }
                                    String sData = buildDataString(datakind, entryValues);
                                    int nType = -1;
                                    // A missing or unreadable Phone.TYPE becomes -1, which has no
                                    // quota entry, so newPhoneEntry will try to retype it.
                                    if (entryValues.containsKey(Phone.TYPE)) {
                                        try {
                                            nType = entryValues.getAsInteger(Phone.TYPE);
                                        } catch (Exception e) {
                                            Log.e(TAG, "buildphoneEntries e: ", e);
                                            nType = -1; // No type label
                                        }
                                    }
                                    ViewEntry viewEntry = newPhoneEntry(mAppContext, sLabel, sData, id, uri, nType, isSuperPrimary, mContactInfo.id);
                                    
                                    if (viewEntry != null) {
                                        viewEntry.mimetype = mimetype;
                                        
                                        if (cacheTypes.size() > 0) {
                                            for (int i = 0; i < cacheTypes.size(); i++) {
                                                int cType = cacheTypes.get(i);
                                                String cNumber = cacheNumbers.get(i);
                                                if (cType == viewEntry.type && cNumber.equals(viewEntry.text2)) {
                                                }
                                            }
                                        }
                                        
                                        // Keep the list sorted by phone type
                                        boolean entry_inserted = false;                                        
                                        for (int i = 0; i < result.size(); i++) {
                                            ViewEntry v = result.get(i);
                                            if (v.type >= viewEntry.type) {
                                                result.add(i, viewEntry);
                                                entry_inserted = true;
                                                break;
                                            }
                                        }
                                        if (!entry_inserted) {
                                            result.add(viewEntry);
                                        }
                                        
                                        cacheTypes.add(nType);
                                        cacheNumbers.add(sData);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * Rebuilds the photo picker data: it clears mPhotoIds, closes and replaces mPickPhotoCursor,
     * then adds one row of raw id, photo data id, account type and data set for each non-empty
     * photo of a supported account. It returns the contact's thumbnail id if that id is among the
     * found photos, the first found photo otherwise, and 0 when none exist. For example, with
     * photos [7, 9], a thumbnail of 0 or 5 gives 7 and a thumbnail of 9 gives 9; with no photos
     * any thumbnail gives 0.
     */
    private long getPhotoId() {

        mPhotoIds.clear();
        if (mPickPhotoCursor != null) {
            mPickPhotoCursor.close();
        }
        mPickPhotoCursor = new MatrixCursor(new String[] {
                RawContacts._ID, Contacts.PHOTO_ID, RawContacts.ACCOUNT_TYPE, RawContacts.DATA_SET
        });
        
        final ArrayList<Entity> entities = mContactInfo.getEntities();
        // Returning here still leaves a fresh, empty picker cursor, so pickPhoto then shows
        // nothing.
        if (entities == null) {
            return 0;
        }

        for (final Entity entity : entities) {

            final ContentValues entValues = entity.getEntityValues();

            final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
            final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
            final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

            if (isAccountSupported(accountType, accountName)) {
                Long rawContactId = entValues.getAsLong(RawContacts._ID);
                
                final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                for (final NamedContentValues subValue : subValues) {
                    final ContentValues entryValues = subValue.values;

                    final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                    if (mimetype != null) {
                        Long id = entryValues.getAsLong(Data._ID);

                        if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            byte[] photoBytes = entryValues.getAsByteArray(Photo.PHOTO);
                            if ((photoBytes != null) && (photoBytes.length != 0)) {
                                mPhotoIds.add(id);
                                
                                String[] row = {
                                        rawContactId.toString(),
                                        id.toString(),
                                        accountType,
                                        dataSet
                                };
                                mPickPhotoCursor.addRow(row);
                                
                                String tmpAccountName = LinkUtils.getAccoutTypeLabel(this, accountType, dataSet);
                                mAccountNames.put(id, tmpAccountName);
                            }
                        }
                    }
                }
            }
        }
        
        long rtn = mContactInfo.getThumbnailId();
        if (rtn == 0) {
            if (mPhotoIds.size() > 0) {
                rtn = mPhotoIds.get(0);
            }
        } else {
            if (mPhotoIds.size() > 0 && !mPhotoIds.contains(rtn)) {
                rtn = mPhotoIds.get(0);
            } else if (mPhotoIds.size() == 0) {
                rtn = 0;
            }
        }
        
        return rtn;    // Zero means no photo
    }
    
    /**
     * Notes row with the fixed notes label; the full note text is shown even though
     * buildNotesEntries filters on an extracted form of it.
     */
    private ViewEntry newNotesEntry(final Context context, final String data,
            final Uri uri, final long id) {
        final ViewEntry entry = new ViewEntry();
        final Resources res = context.getResources();
        entry.text1 = res.getString(R.string.label_notes);
        entry.text2 = data;
        entry.uri = uri;
        entry.id = id;

        entry.kind = ViewEntry.KIND_NOTES;

        return entry;
    }

    /**
     * Group row whose second line is the group title, which may be null when the group id has no
     * title in mGroupIdTitle.
     */
    private ViewEntry newGroupEntry(final Context context, final String data,
            final Uri uri, final long id) {
        final ViewEntry entry = new ViewEntry();
        final Resources res = context.getResources();
        entry.text1 = res.getString(R.string.nn_group);
        entry.text2 = data;
        entry.uri = uri;
        entry.id = id;

        entry.kind = ViewEntry.KIND_GROUPS;

        return entry;
    }
    /**
     * Builds email rows from supported accounts in entity order. An address already seen in an
     * earlier row is skipped here, so the same address stored under two accounts gives one row,
     * the first one found. Every row has type 0, so the later deleteDuplicatedData pass compares
     * only the address text.
     */
    protected ArrayList<ViewEntry> buildMailEntries() {
        final ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
        ArrayList<String> cacheEmails = new ArrayList<String>();

        final ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities != null) {
            for (final Entity entity : entities) {
                final ContentValues entValues = entity.getEntityValues();
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

                if (isAccountSupported(accountType, accountName)) {
                    final long rawContactId = entValues.getAsLong(RawContacts._ID);
                    
                    final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    for (final NamedContentValues subValue : subValues) {
                        ContentValues entryValues = subValue.values;
                        
                        entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                        
                        final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                        if (mimetype != null) {
                            final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            final DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                            
                            if (datakind != null) {
                                final long id = entryValues.getAsLong(Data._ID);
                                
                                Integer isSuperPrimaryValue = entryValues.getAsInteger(Data.IS_SUPER_PRIMARY);
                                boolean isSuperPrimary = isSuperPrimaryValue != null && (isSuperPrimaryValue != 0);
                                
                                if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String sData = buildDataString(datakind, entryValues);
                                    String sLabel = buildActionString(datakind, entryValues, false);
                                    if (sLabel != null && sLabel.length() > 0) {
                                        sLabel = getString(R.string.nn_email) + " (" + sLabel + ")";
                                    } else {
                                        sLabel = getString(R.string.nn_email);
                                    }
                                    
                                    ViewEntry viewEntry = newEmailEntry(mAppContext, mUri, id, ResourcesUtils.ActionIcon.getActionEmailIcon(), sLabel, sData, 0, isSuperPrimary);
                                    
                                    if (!cacheEmails.contains(sData)) {
                                        result.add(viewEntry);
                                        cacheEmails.add(sData);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Builds relationship rows from supported accounts without removing repeats here; all rows get
     * type 0, so deleteDuplicatedData later drops repeated values by text alone.
     */
    private ArrayList<ViewEntry> buildRelationShipEntries() {
        final ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();

        final ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities != null) {
            for (final Entity entity : entities) {
                final ContentValues entValues = entity.getEntityValues();
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

                if (isAccountSupported(accountType, accountName)) {
                    long rawContactId = entValues.getAsLong(RawContacts._ID);
                    
                    final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    for (final NamedContentValues subValue : subValues) {
                        ContentValues entryValues = subValue.values;
                        
                        entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                        
                        final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                        if (mimetype != null) {
                            final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            final DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                                                        
                            if (datakind != null) {
                                final long id = entryValues.getAsLong(Data._ID);
                                
                                Integer isSuperPrimaryValue = entryValues.getAsInteger(Data.IS_SUPER_PRIMARY);
                                boolean isSuperPrimary = isSuperPrimaryValue != null && (isSuperPrimaryValue != 0);
                                
                                if (Relation.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String sData = buildDataString(datakind, entryValues);
                                    
                                    String sLabel = buildActionString(datakind, entryValues, false);
                                    if (sLabel != null && sLabel.length() > 0) {
                                        sLabel = getString(R.string.relationLabelsGroup) + " (" + sLabel + ")";
                                    } else {
                                        sLabel = getString(R.string.relationLabelsGroup);
                                    }
                                    ViewEntry viewEntry = newRelationShipEntry(mAppContext, mUri, id, ResourcesUtils.ActionIcon.getActionEmailIcon(), sLabel, sData, 0, isSuperPrimary);
                                    result.add(viewEntry);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Builds postal rows, labelled with the postal label plus the type label when there is one;
     * all rows get type -1.
     */
    private ArrayList<ViewEntry> buildPostalEntries() {
        final ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();

        final ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities != null) {
            for (final Entity entity : entities) {
                final ContentValues entValues = entity.getEntityValues();
                final long rawContactId = entValues.getAsLong(RawContacts._ID);
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

                if (isAccountSupported(accountType, accountName)) {
                    
                    final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    for (final NamedContentValues subValue : subValues) {
                        ContentValues entryValues = subValue.values;
                        
                        entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                        final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                        if (mimetype != null) {
                            final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            final DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                            if (kind != null) {
                                final long id = entryValues.getAsLong(Data._ID);
                                final Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                                if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String sLabel = buildActionString(kind, entryValues, false);
                                    String sData = buildDataString(kind, entryValues);
                                    if (sLabel != null && sLabel.length() > 0) {
                                        sLabel = getString(R.string.postalLabelsGroup) + " (" + sLabel + ")";
                                    } else {
                                        sLabel = getString(R.string.postalLabelsGroup);
                                    }

                                    final ViewEntry viewEntry = newPostalEntry(uri, id, ResourcesUtils.ActionIcon.getActionLocationIcon(),
                                            sLabel, sData, -1);

                                    if (viewEntry != null) {
                                        result.add(viewEntry);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Builds IM rows. A stored protocol overrides the type label: the custom protocol uses its
     * stored name, which may be null, and any other protocol uses the platform's protocol label.
     * Without a protocol, the type label or the generic IM label is kept.
     */
    private ArrayList<ViewEntry> buildImEntries() {
        final ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();

        final ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities != null) {
            for (final Entity entity : entities) {
                final ContentValues entValues = entity.getEntityValues();
                final long rawContactId = entValues.getAsLong(RawContacts._ID);
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

                if (isAccountSupported(accountType, accountName)) {                    
                    final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    for (final NamedContentValues subValue : subValues) {
                        ContentValues entryValues = subValue.values;
                        
                        entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                        final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                        if (mimetype != null) {
                            final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            final DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                            if (kind != null) {
                                final long id = entryValues.getAsLong(Data._ID);
                                final Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                                if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimetype)) {

                                    String sLabel = buildActionString(kind, entryValues, false);
                                    String sData = buildDataString(kind, entryValues);

                                    if (TextUtils.isEmpty(sLabel)) {
                                        sLabel = getString(R.string.imLabelsGroup);
                                    }

                                    // -2 means no protocol is stored
                                    int nProtocolType = -2;
                                    if (entryValues.containsKey(Im.PROTOCOL)) {
                                        try {
                                            nProtocolType = entryValues.getAsInteger(Im.PROTOCOL);
                                        } catch (Exception e) {
                                            Log.e(TAG, "buildphoneEntries e: ", e);
                                            nProtocolType = -2; // No type label
                                        }
                                    }

                                    // -2 is used as the sentinel because Im.PROTOCOL_CUSTOM is -1
                                    // in the platform, so -1 could not stand for no protocol.
                                    if (-2 != nProtocolType) {
                                        if (nProtocolType == Im.PROTOCOL_CUSTOM) {
                                            sLabel = entryValues.getAsString(Im.CUSTOM_PROTOCOL);
                                        }
                                        else {
                                            sLabel = (String)Im.getProtocolLabel(mAppContext.getResources(),
                                                nProtocolType, null);
                                        }
                                    }

                                    final ViewEntry viewEntry = newImEntry(mAppContext, uri, id,
                                            sLabel, sData, 0);

                                    if (viewEntry != null) {
                                        result.add(viewEntry);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds notes rows, keeping a note only when SNUtils.extractNoteText returns non-empty text
     * for it; a note whose extracted text is empty gets no row.
     */
    private ArrayList<ViewEntry> buildNotesEntries() {
        final ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();

        final ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities != null) {
            for (final Entity entity : entities) {
                final ContentValues entValues = entity.getEntityValues();
                final long rawContactId = entValues.getAsLong(RawContacts._ID);
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

                if (isAccountSupported(accountType, accountName)) {
                    
                    final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    for (final NamedContentValues subValue : subValues) {
                        ContentValues entryValues = subValue.values;
                        
                        entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                        final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                        if (mimetype != null) {
                            final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            final DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                            if (kind != null) {
                                final long id = entryValues.getAsLong(Data._ID);
                                final Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                                if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String sData = buildDataString(kind, entryValues);
                                    String filterText = SNUtils.extractNoteText(sData);
                                    if(!TextUtils.isEmpty(filterText)){
                                    final ViewEntry viewEntry = newNotesEntry(mAppContext, sData, uri, id);
                                    if (viewEntry != null) {
                                        result.add(viewEntry);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds organization rows whose second line is the company and title joined by one space,
     * with a missing part treated as empty; a row with neither still shows a single space. The
     * type stays -1.
     */
    protected ArrayList<ViewEntry> buildOrganizationEntries() {
        final ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
        final ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities != null) {
            for (final Entity entity : entities) {
                final ContentValues entValues = entity.getEntityValues();
                final long rawContactId = entValues.getAsLong(RawContacts._ID);
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

                if (isAccountSupported(accountType, accountName)) {
                    
                    final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    for (final NamedContentValues subValue : subValues) {
                        ContentValues entryValues = subValue.values;
                        
                        entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                        final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                        if (mimetype != null) {
                            final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            final DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                            if (kind != null) {
                                final long id = entryValues.getAsLong(Data._ID);
                                if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    final String company = entryValues.getAsString(CommonDataKinds.Organization.COMPANY);
                                    final String title = entryValues.getAsString(CommonDataKinds.Organization.TITLE);
                                    String sData = (company != null ? company : "") + " " + (title != null ? title : "");
                                    StringBuilder detailBuilder = new StringBuilder();
                                    detailBuilder.append(sData == null ? "" : sData);
                                    final ViewEntry viewEntry = new ViewEntry();
                                    viewEntry.text1 = getString(R.string.ContactEntryOrgLabel);
                                    viewEntry.text2 = detailBuilder.toString();
                                    viewEntry.kind = ViewEntry.KIND_ORGANIZATION;
                                    viewEntry.id = id;
                                    result.add(viewEntry);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds nickname rows; the type label falls back to the nickname group label when
     * buildActionString yields null.
     */
    private ArrayList<ViewEntry> buildNicknameEntries() {
        final ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
        final ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities != null) {
            for (final Entity entity : entities) {
                final ContentValues entValues = entity.getEntityValues();
                final long rawContactId = entValues.getAsLong(RawContacts._ID);
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

                if (isAccountSupported(accountType, accountName)) {
                    
                    final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    for (final NamedContentValues subValue : subValues) {
                        ContentValues entryValues = subValue.values;
                        
                        entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                        final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                        if (mimetype != null) {
                            final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            final DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                            if (kind != null) {
                                final long id = entryValues.getAsLong(Data._ID);
                                if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String sLabel = buildActionString(kind, entryValues, false);
                                    String sData = buildDataString(kind, entryValues);
                                    if (sData != null) {
                                        if (sLabel == null) {
                                            sLabel = getString(R.string.nicknameLabelsGroup);
                                        }
                                        final ViewEntry viewEntry = new ViewEntry();
                                        viewEntry.text1 = sLabel;
                                        viewEntry.text2 = sData;
                                        viewEntry.id = id;
                                        viewEntry.kind = ViewEntry.KIND_NICKNAME;
                                        result.add(viewEntry);
                                    }
                                    else
                                        return result;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds website rows with the fixed website label and no type, so duplicates are decided by
     * URL text alone.
     */
    private ArrayList<ViewEntry> buildWebsiteEntries() {
        final ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
        final ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities != null) {
            for (final Entity entity : entities) {
                final ContentValues entValues = entity.getEntityValues();
                final long rawContactId = entValues.getAsLong(RawContacts._ID);
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

                if (isAccountSupported(accountType, accountName)) {
                    
                    final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    for (final NamedContentValues subValue : subValues) {
                        ContentValues entryValues = subValue.values;
                        
                        entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                        final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                        if (mimetype != null) {
                            final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            final DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                            if (kind != null) {
                                final long id = entryValues.getAsLong(Data._ID);
                                if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String sLabel = getString(R.string.websiteLabelsGroup);
                                    String sData = buildDataString(kind, entryValues);

                                    final ViewEntry viewEntry = new ViewEntry();
                                    viewEntry.text1 = sLabel;
                                    viewEntry.text2 = sData;
                                    viewEntry.kind = ViewEntry.KIND_WEBSITE;
                                    viewEntry.id = id;
                                    result.add(viewEntry);
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Position 0 is the separator header, so the row index is position minus one. Only the photo,
     * merge-to and name rows open dialogs here; data rows change state through their own checkbox
     * listener.
     */
    @Override
    protected void onListItemClick(final HtcListView l, final View v, final int position,
            final long id) {
        final ViewEntry entry = (ViewEntry) mViewAdapter.getItem(position - 1);

        Log.d(TAG, "onListItemClick(), position:" + position);
        if (entry.kind == ViewEntry.KIND_PHOTO) {
            final Dialog d = pickPhoto();
            if (d != null) {
                d.show();
            }
        } else if (entry.kind == ViewEntry.KIND_MERGE_TO) {
            // With a single account there is nothing to pick, matching the disabled merge-to row.
            if (mAccountList.size() > 1) { // No option with a single account
                Dialog d = pickMergeTo();
                if (d != null) {
                    d.show();
                }
            }
        } else if (entry.kind == ViewEntry.KIND_NAME) {
            if (mDisplayNames.length > 1) {
                final Dialog d = pickName();
                if (d != null) {
                    d.show();
                }
            }
        }
    }

    /**
     * Starts loading a contact: the previous contact info is unregistered, closed and dropped, the
     * completion flags are reset and the phone quotas are rebuilt. The lookup URI is then resolved
     * on a worker thread, because it queries the content resolver; the handler continues once
     * LOOKUP_URI_READY_MESSAGE arrives.
     */
    protected void refresh(long id) {

        if (mContactInfo != null) {
            mContactInfo.unregisterForSuppServiceNotification(mLocalHandler);
            mContactInfo.closeAllCursors();
            mContactInfo.destroy();
            mContactInfo = null;
        }
        mContactId = id;
        mCONTACT_INFO_COMPLETED = false;
        mENTITY_QUERY_COMPLETED = false;
        mUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);        
        
        buildAvailablePhoneTypes();
        
        Thread thread = new Thread() {
            
            @Override
            public void run() {

                mUri = Contacts.getLookupUri(getContentResolver(), mUri);
                mLocalHandler.obtainMessage(LOOKUP_URI_READY_MESSAGE).sendToTarget();
            }
        };
        thread.start();

    }
 
    /**
     * Adapter over mSections. getView builds a new view for every call and ignores convertView, so
     * each entry's view field always points at the view last created for it.
     */
    protected final class ViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSections.size();
        }

        @Override
        public Object getItem(final int position) {
            return mSections.get(position);
        }

        @Override
        public long getItemId(final int position) {
            final ViewEntry item = mSections.get(position);
            return item.id;
        }

        /**
         * Builds the view for the row's kind and tags it with a holder under
         * R.id.htc_list_item_tag; the bind methods and dialogs depend on that tag. Label rows
         * return a separator at once and store it on the entry themselves.
         */
        protected View newView(final int position, final ViewGroup parent) {
            final ViewEntry entry = (ViewEntry) getItem(position);
            View v = null;

            if (entry.kind == ViewEntry.KIND_PHOTO) {
                v = new HtcListItem(BaseContactDetailCheckListActivity.this, null);
                final PhotoListItem item = new PhotoListItem(BaseContactDetailCheckListActivity.this);
                ((HtcListItem) v).addView(item.mHtcListItemQuickContactBadge);
                ((HtcListItem) v).addView(item.mHtcListItem2LineText);
                item.kind = entry.kind;
                v.setTag(R.id.htc_list_item_tag, item);
            }

            else if (entry.kind == ViewEntry.KIND_MERGE_TO) {
                v = new HtcListItem(BaseContactDetailCheckListActivity.this, null);
                final MergeToItem item = new MergeToItem(BaseContactDetailCheckListActivity.this);
                ((HtcListItem) v).addView(item.mHtcListItem2LineText);
                item.kind = entry.kind;
                v.setTag(R.id.htc_list_item_tag, item);
            }

            else if (entry.kind == ViewEntry.KIND_NAME) {
                v = new HtcListItem(BaseContactDetailCheckListActivity.this, null);
                final NameListItem item = new NameListItem(BaseContactDetailCheckListActivity.this);
                ((HtcListItem) v).addView(item.mHtcListItem2LineText);
                item.kind = entry.kind;
                v.setTag(R.id.htc_list_item_tag, item);
            }

            else if (entry.kind == ViewEntry.KIND_LABEL) {
                final HtcListItemSeparator separator = new HtcListItemSeparator(mAppContext);
                v = separator;
                separator.setText(0, entry.text1);
                entry.view = v;
                return v;
            } else {
                v = new HtcListItem(BaseContactDetailCheckListActivity.this, null);
                final InformationItem item = new InformationItem(BaseContactDetailCheckListActivity.this);
                // Copies the new checkbox state into the entry. If checking it exceeds the target
                // account's limit for the same kind and type, the box is unchecked again; for
                // example, with a limit of one home phone, checking a second home phone counts 1
                // to 0 to -1 and is reverted.
                item.mHtcCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        entry.isChecked = item.mHtcCheckBox.isChecked();
                        if (entry.isChecked && checkMaxAllowedItems(entry)) {
                            entry.isChecked = false;
                            item.mHtcCheckBox.setChecked(entry.isChecked);
                        } else {
                            checkAllUnSelectedOrNot();
                        }
                    }
                });
                ((HtcListItem) v).addView(item.mHtcListItem2LineText);
                ((HtcListItem) v).addView(item.mHtcCheckBox);
                ((HtcListItem) v).setLastComponentAlign(true);
                item.kind = entry.kind;
                v.setTag(R.id.htc_list_item_tag, item);
            }

            entry.view = v;

            return v;
        }

        /**
         * The view is always new and is bound at once, so data rows show the current isChecked
         * state every time the list redraws.
         */
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View v = newView(position, parent);
            final ViewEntry entry = (ViewEntry) getItem(position);
            bindView(v, entry);
            return v;
        }

        /**
         * Each bind method returns true when it handled the row's kind; the first match stops the
         * chain, and any other kind falls through to the checkbox layout.
         */
        protected void bindView(final View view, final ViewEntry entry) {
            if (entry.kind == ViewEntry.KIND_LABEL) {
                return;
            }

            entry.view = view;
            if (!bindMergeToView(view, entry)
                    && !bindPhotoView(view, entry)
                    && !bindNameView(view, entry)
                    ) {
                bindInformationView(view, entry);
            }
        }

        /**
         * Collapses row kinds to the VIEW_TYPE_ codes, with communication (1) as the default for
         * phones, emails, postal and the rest.
         */
        int getViewTypeByKind(final int kind) {
            int result = 1;
            if (kind == ViewEntry.KIND_MERGE_TO)
                result = 3;
            else if (kind == ViewEntry.KIND_PHOTO) {
                result = 4;
            } else if (kind == ViewEntry.KIND_IM || kind == ViewEntry.KIND_NOTES
                    || kind == ViewEntry.KIND_EVENT || kind == ViewEntry.KIND_ORGANIZATION
                    || kind == ViewEntry.KIND_WEBSITE || kind == ViewEntry.KIND_GROUPS) {
                result = 2;
            }

            return result;
        }

        /**
         * Returns true only for merge-to rows, and its enabled state mirrors entry.enabled, so a
         * single-account target looks inactive.
         */
        boolean bindMergeToView(final View view, final ViewEntry entry) {
            boolean result = true;
            if (view != null && entry != null && entry.kind == ViewEntry.KIND_MERGE_TO) {
                final MergeToItem item = (MergeToItem) view.getTag(R.id.htc_list_item_tag);
                item.mHtcListItem2LineText.setPrimaryText(entry.text1);
                item.mHtcListItem2LineText.setPrimaryTextStyle(R.style.list_primary_m_bold);
                item.mHtcListItem2LineText.setSecondaryText(entry.text2);
                if (entry.enabled) {
                    item.mHtcListItem2LineText.setEnabled(true);
                } else{
                    item.mHtcListItem2LineText.setEnabled(false);
                }                
            } else {
                result = false;
            }
            return result;
        }

        /**
         * Returns true only for the photo row, and draws the image from mContactInfo.bmRawPhoto
         * rather than from the entry, so photo changes must update the contact info first.
         */
        boolean bindPhotoView(final View view, final ViewEntry entry) {
            boolean result = false;
            if (entry.kind == ViewEntry.KIND_PHOTO) {
                final PhotoListItem item = (PhotoListItem) view.getTag(R.id.htc_list_item_tag);
                item.mHtcListItemQuickContactBadge.getBadge().setImageDrawable(ContactPhotoManagerUtil.
                        getRoundedDrawable(BaseContactDetailCheckListActivity.this, mContactInfo.bmRawPhoto));
                item.mHtcListItem2LineText.setPrimaryText(entry.text1);
                item.mHtcListItem2LineText.setSecondaryText(entry.text2);
                result = true;
            }
            return result;
        }

        /**
         * Returns true only for name rows; an empty name shows the unnamed text, and the row is
         * enabled only when there is more than one name to choose from.
         */
        boolean bindNameView(final View view, final ViewEntry entry) {
            boolean result = true;
            if (view != null && entry != null && entry.kind == ViewEntry.KIND_NAME) {
                final NameListItem item = (NameListItem) view.getTag(R.id.htc_list_item_tag);
                item.mHtcListItem2LineText.setPrimaryText(entry.text1);
                item.mHtcListItem2LineText.setPrimaryTextStyle(R.style.list_primary_m_bold);
                if (entry.text2 == null ||  entry.text2.length() == 0) {
                    item.mHtcListItem2LineText.setSecondaryText(R.string.people_unnamed);
                } else {
                    item.mHtcListItem2LineText.setSecondaryText(entry.text2);
                }
                // NameListItem only need to enable arrow when mDisplayNames.length greater than 1
                if (mDisplayNames.length > 1) {
                    item.mHtcListItem2LineText.setEnabled(true);
                } else{
                    item.mHtcListItem2LineText.setEnabled(false);
                }                
            } else {
                result = false;
            }
            return result;
        }

        /**
         * Binds the text and checkbox of a data row. Phone, email and organization rows with id
         * NON_EXISTED get the new tag appended to the primary text only.
         */
        boolean bindInformationView(final View view, final ViewEntry entry) {
            final InformationItem item = (InformationItem) view.getTag(R.id.htc_list_item_tag);

            item.mHtcListItem2LineText.setPrimaryText(entry.text1);
            item.mHtcListItem2LineText.setSecondaryText(entry.text2);

            if(entry.id == ViewEntry.NON_EXISTED && 
                    (entry.kind == ViewEntry.KIND_PHONE || entry.kind == ViewEntry.KIND_EMAIL || entry.kind == ViewEntry.KIND_ORGANIZATION)) {
                final String new_str = " [" + getString(R.string.va_new)+"]";
                item.mHtcListItem2LineText.setPrimaryText(entry.text1 + new_str);
            }
            item.mHtcCheckBox.setChecked(entry.isChecked);

            return true;
        }

        /**
         * Reads each entry's enabled flag; any failure in the lookup, such as a position past the
         * end, leaves the row enabled.
         */
        @Override
        public boolean isEnabled(final int position) {
            boolean result = true;
            try {
                result = ((ViewEntry) getItem(position)).enabled;
            } catch (Exception e) {
            }
            return result;
        }

    }
    
    /**
     * Base holder tagged on each row view; kind records which row kind the view was built for.
     */
    class CommonListItem {
        public int kind;
    }

    class PhotoListItem extends CommonListItem {
        public HtcListItemQuickContactBadge mHtcListItemQuickContactBadge;
        public HtcListItem2LineText mHtcListItem2LineText;

        public PhotoListItem(final Context context) {
            mHtcListItemQuickContactBadge = new HtcListItemQuickContactBadge(context);
            // The badge is given no overlay, so only the rounded contact photo is drawn.
            mHtcListItemQuickContactBadge.getBadge().setOverlay(null);

            mHtcListItem2LineText = new HtcListItem2LineText(context);
        }
    }

    class MergeToItem  extends CommonListItem{
        public HtcListItem2LineText mHtcListItem2LineText;
        public MergeToItem(final Context context) {
            mHtcListItem2LineText = new HtcListItem2LineText(context);
            // The secondary line starts invisible; bindMergeToView only sets its text, and
            // setSecondaryTextVisibility is not called again for it.
            mHtcListItem2LineText.setSecondaryTextVisibility(View.INVISIBLE);
        }
    }

    
    class NameListItem  extends CommonListItem{
        public HtcListItem2LineText mHtcListItem2LineText;
        public NameListItem(final Context context) {
            mHtcListItem2LineText = new HtcListItem2LineText(context);
            mHtcListItem2LineText.setSecondaryTextVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Holder for data rows: the two text lines plus the checkbox whose listener is set in newView
     * and whose state checkMaxAllowedItems may also change.
     */
    class InformationItem   extends CommonListItem{
        public HtcListItem2LineText mHtcListItem2LineText;
        public HtcCheckBox mHtcCheckBox;
        public InformationItem(final Context context) {
            mHtcListItem2LineText = new HtcListItem2LineText(context);
            mHtcCheckBox = new HtcCheckBox(context);            
        }
    }
 
    /**
     * Adds a non-selectable separator header above the rows and remembers it, so buildEntries can
     * remove it before the next rebuild.
     */
    private void addSeparatorHeader(int labelResId) {

        final String headerText = getResources().getString(labelResId);
        final HtcListItemSeparator separator = new HtcListItemSeparator(mAppContext);
        separator.setText(0, headerText);
        mSeparatorHeader = separator;
        mList.addHeaderView(mSeparatorHeader, null, false);
    }
    
    // Choose merge to account index
    protected int mAccountListIdx = 0;
    
    /**
     * Fills mAccountList. For a specific account it holds just that account. Otherwise it starts
     * from the non-SIM accounts, drops those MergeContactListActivity rejects and keeps only
     * Google, Exchange and PCSC, in that order. A previous target found by name and type sets
     * mAccountListIdx; with no previous target, the account at the current index becomes it, so at
     * least one account must remain.
     */
    private void getAccountList() {

        // build account list
        if (mAccount == null || "all".equals(mAccount.type)) {
            
            mAccountList = AccountTypeManager.getInstance(mAppContext).getAccountsWithoutSim(true);
            // Walks backwards, so removing item i does not shift the items still to be checked.
            for (int i = mAccountList.size() - 1; i >= 0; i--) {
                final AccountWithDataSet acc = mAccountList.get(i);
                if (!MergeContactListActivity.isAccountTypeSupported(acc)) {
                    mAccountList.remove(i);
                }
            }
            
            // sorting the account list by type: google first, exchange next, pcsc last
            ArrayList<AccountWithDataSet> tmpAccountList = new ArrayList<AccountWithDataSet>();
            
            for (final AccountWithDataSet acc : mAccountList) {
                if ("com.google".equals(acc.type)) {
                    tmpAccountList.add(acc);
                }
            }
            
            for (final AccountWithDataSet acc : mAccountList) {
                if ("com.htc.android.mail.eas".equals(acc.type)) {
                    tmpAccountList.add(acc);
                }
            }
            
            for (final AccountWithDataSet acc : mAccountList) {
                if ("com.htc.android.pcsc".equals(acc.type)) {
                    tmpAccountList.add(acc);
                }
            }
            mAccountList = tmpAccountList;
            
            // If the previous target is no longer in the list, mAccountListIdx keeps its old
            // value.
            if (mLastMergeToAccount != null) {
                for (int i = 0; i < mAccountList.size(); i++) {
                    if (mAccountList.get(i).name.equals(mLastMergeToAccount.name) &&
                            mAccountList.get(i).type.equals(mLastMergeToAccount.type)	) {
                        mAccountListIdx = i;
                        break;
                    }
                }
            } else {
                mLastMergeToAccount = mAccountList.get(mAccountListIdx);
            }
        } else {
            mAccountList = new ArrayList<AccountWithDataSet>();
            mAccountList.add(mAccount);
        }
    }

    /**
     * Decides whose raw contacts feed the list. A specific account needs an exact type and name
     * match; an "all" account accepts any raw contact of type Google, Exchange or PCSC whatever
     * its name; a null mAccount accepts nothing, so every build method then returns an empty list.
     */
    public boolean isAccountSupported(final String acc_type, final String acc_name) {
        boolean result = false;

        if (mAccount != null) {
            if (!"all".equals(mAccount.type)) {
                if (mAccount.type.equals(acc_type) && mAccount.name.equals(acc_name)) {
                    result = true;
                }
            } else {
                if ("com.htc.android.pcsc".equals(acc_type)
                        || "com.google".equals(acc_type)
                        || "com.htc.android.mail.eas".equals(acc_type)) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Resolves the AccountType for the intent account, or for the chosen list entry when the
     * intent account is "all" or missing, and rebuilds the phone quotas from it, so labels and
     * limits always follow the current target.
     */
    private void setCurrentAccountSource() {
        final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
        String accountType;
        String dataSet;
        if (mAccount != null && !"all".equals(mAccount.type)) {
            accountType = mAccount.type;
            dataSet = mAccount.dataSet;
        } else {
            accountType = mAccountList.get(mAccountListIdx).type;
            dataSet = mAccountList.get(mAccountListIdx).dataSet;
        }
        final AccountType source = sources.getAccountType(accountType, dataSet);
        mCurrentContactsSource = source;
        buildAvailablePhoneTypes();
    }
    
    @Override
    protected ActionBarExt getActionBarExt() {
        return mLocalActionBar;
    }
    
    /**
     * Loads the full contact info on a worker thread and then posts CONTACT_INFO_COMPLETED. mInfo
     * captures mContactInfo when the runnable is created, so a later refresh that replaces the
     * field does not redirect a load already running. Nothing is loaded once the activity is
     * finishing.
     */
    private class LoadContactInfo implements Runnable {
        private final HtcContactInfo mInfo = mContactInfo;
        public LoadContactInfo() {
        }
        @Override
        public void run() {
            if (!isFinishing()) {
                mInfo.buildAllInfo();
                mInfo.mContactTypeLabel = null;
                AsyncResult ar = new AsyncResult(null, "CONTACT_INFO_COMPLETED", null);
                Message msg = mLocalHandler.obtainMessage(CONTACTS_CHANGED_MESSAGE, ar);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Runs on the main thread, where all list rebuilding happens; both the lookup thread and the
     * loading thread hand their results over through it.
     */
    private Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case CONTACTS_CHANGED_MESSAGE:
                    // Marked dirty before the foreground check, so a change that arrives in the
                    // background is rebuilt by onResume instead of here.
                    mIsDirty = true;
                    if (mIsForegroundActivity) {
                        AsyncResult result = (AsyncResult) msg.obj;
                        if (result != null && result.result instanceof String) {
                            if ("ENTITY_QUERY_COMPLETED".equals((String) result.result)) {
                                // Only the first entity completion of a load rebuilds the list; a
                                // repeat breaks out with the dirty flag left set.
                                if(!mENTITY_QUERY_COMPLETED) {
                                    mLocalDataReady = true;
                                    dataChanged();
                                    mENTITY_QUERY_COMPLETED = true;
                                } else {
                                    break;
                                }
                                
                            }
                            // Contact info completion only refreshes the title; the rows are
                            // rebuilt on entity completion.
                            if ("CONTACT_INFO_COMPLETED".equals((String) result.result)) {
                                ContactsUtils.updateContactCardTitle(BaseContactDetailCheckListActivity.this,
                                        mContactInfo, getCategory(), mLocalActionBar);
                                if(!mCONTACT_INFO_COMPLETED) {
                                    mCONTACT_INFO_COMPLETED = true;
                                }
                            }
                            mIsDirty = false;
                        }
                    }
                    break;

                case LOOKUP_URI_READY_MESSAGE:
                   
                    // A null lookup URI means the contact could not be resolved, so the screen
                    // closes instead of showing an empty list.
                    if (mUri == null) {
                        Log.d(TAG, "mUri is null, call finish() to close activity...");
                        finish();
                    }
                    else {
                        // A new contact info is created per load and registered for change
                        // messages before its loading thread starts, so no completion message from
                        // that load can be missed.
                        mContactInfo = new HtcContactInfo(mUri, mAppContext);
                        mContactInfo.registerForChangedNotification(mLocalHandler, CONTACTS_CHANGED_MESSAGE, null);
                        
                        LoadContactInfo loadContactInfo = new LoadContactInfo();
                        Thread loadContactInfoThread = new Thread(loadContactInfo);
                        loadContactInfoThread.start();
                    }
                    break;
            }
        }
    };
    
    /**
     * Target account chooser. Picking an entry stores the index and account, saves its type and
     * name under the lastMergeToAccount keys in the default shared preferences, updates the
     * merge-to row, switches the account source and limits, and reloads the contact through
     * refresh, since labels, quotas and limits all depend on the target.
     */
    protected HtcAlertDialog pickMergeTo() {

        final DialogInterface.OnClickListener clPickName = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                
                mAccountListIdx = which;
                mLastMergeToAccount = mAccountList.get(mAccountListIdx);
                
                // set account index to preference
                final SharedPreferences sp =
                    ContactsUtils.getDefaultSharedPreferences(BaseContactDetailCheckListActivity.this);
                final SharedPreferences.Editor spEditor = sp.edit();
                spEditor.putString("lastMergeToAccountType", mLastMergeToAccount.type);
                spEditor.putString("lastMergeToAccountName", mLastMergeToAccount.name);
                spEditor.apply();
                
                setMergeToItem();
                setCurrentAccountSource();
                // Refresh
                refresh(mContactId);
                
                dialog.dismiss();
            }
        };

        // add for theme support
        final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);

        final ArrayAdapter<AccountWithDataSet> adapter =
                new ArrayAdapter<AccountWithDataSet>(this, -1, mAccountList) {
                    @Override
                    public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
                        final HtcListItem v = new HtcListItem(dialogContext);
                        final HtcListItem2LineText item = new HtcListItem2LineText(dialogContext);
                        item.setSecondaryTextVisibility(View.GONE);

                        final AccountWithDataSet value = getItem(position);

                        final String name = value.name;
                        final String type = MergeContactListActivity
                                .getAccountTypeString(dialogContext, value.type);
                        
                        boolean isDisplayName = true;
                        // PCSC and myphonebook accounts show only their type label, with no
                        // account name line.
                        if ("com.htc.android.pcsc".equals(value.type) ||
                                "com.htc.android.myphonebook".equals(value.type))
                            isDisplayName = false;

                        item.setPrimaryText(type);
                        if (name != null && isDisplayName) {
                            item.setSecondaryText(name);
                        } else {
                            item.setSecondaryTextVisibility(View.GONE);
                        }

                        v.addView(item);
                        return v;
                    }
                };

        return new HtcAlertDialog.Builder(this).setTitle(R.string.merge_contact_to)
                .setAdapter(adapter, clPickName).create();
    }
    
    /**
     * Updates the merge-to entry for the chosen account and the primary line of its bound view;
     * the secondary line is left to the rebuild that refresh triggers. The row must have been
     * shown, since its holder comes from mMergeToEntry.view.
     */
    private void setMergeToItem() {
        final MergeToItem item = (MergeToItem)mMergeToEntry.view.getTag(R.id.htc_list_item_tag);
        
        mMergeToEntry.text1 = MergeContactListActivity.getAccountTypeString(this,
                mAccountList.get(mAccountListIdx).type);
        if (!"com.htc.android.pcsc".equals(mAccountList.get(mAccountListIdx).type))
            mMergeToEntry.text2 = mAccountList.get(mAccountListIdx).name;
        else
            mMergeToEntry.text2 = null;

        
        item.mHtcListItem2LineText.setPrimaryText(mMergeToEntry.text1);
    }
    
    /**
     * Builds the photo chooser over mPickPhotoCursor, and returns null when there are no photo
     * rows, so onListItemClick shows nothing. Row clicks are told apart by the mType of the tagged
     * ListItemCache; the dialog closes after any tagged row is clicked.
     */
    private synchronized HtcAlertDialog pickPhoto() {
        HtcAlertDialog d = null;
        final MatrixCursor c = mPickPhotoCursor;
        
        final HtcListView list = new HtcListView(this);
        if (c != null && c.getCount() > 0 && list != null) {

            list.enableAnimation(Configuration.ORIENTATION_PORTRAIT, false);
            final HtcAlertDialog adbPhoto =
                    new HtcAlertDialog.Builder(this)
                            
                            .setTitle(R.string.htc_select_contact_photo_title)
                            .setView(list)
                            .setInverseBackgroundForced(true)
                            .create();

            list.setAdapter(new pickPhotoAdapter(this, c));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                        final int position, final long id) {
                    if (view.getTag() instanceof ContactLinkActivity.ListItemCache) {
                        switch (((ContactLinkActivity.ListItemCache) view.getTag()).mType) {
                            case 2: // photo row
                                // The picker position is used as an index into mPhotoIds.
                                setPhotoItemImage(position);
                                checkAllUnSelectedOrNot();                                
                                break;
                            
                            case 6: // remove photo row
                                removePhotoItemImage();
                                checkAllUnSelectedOrNot();
                                break;
                            
                            default:
                                break;
                        }
                        adbPhoto.dismiss();
                    }
                }
            });
            d = adbPhoto;
        }
        return d;
    }
    
    /**
     * Name chooser over mDisplayNames. A pick updates the name row, the contact's display name
     * (the unnamed text when empty) and the title, and then redraws the list.
     */
    private HtcAlertDialog pickName() {

        final DialogInterface.OnClickListener clPickName = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                mSelectedNameIdx = which;

                final String name = mDisplayNames[which];
                mNameEntry.text1 = getResources().getString(R.string.nn_name);
                mNameEntry.text2 = name;
                final NameListItem item = (NameListItem) mNameEntry.view.getTag(R.id.htc_list_item_tag);
                item.mHtcListItem2LineText.setPrimaryText(mNameEntry.text1);
                item.mHtcListItem2LineText.setSecondaryText(mNameEntry.text2);

                
                if (name != null && name.length() != 0) {
                    mContactInfo.sDisplayName = name;
                } else {
                    mContactInfo.sDisplayName = getString(R.string.people_unnamed);
                }

                ContactsUtils.updateContactCardTitle(BaseContactDetailCheckListActivity.this, mContactInfo, null, mLocalActionBar);
                mViewAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        };

        // add for theme support
        final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);

        final ArrayAdapter<CharSequence> adapter =
                new ArrayAdapter<CharSequence>(this, -1, mDisplayNames) {
                    @Override
                    public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
                        final HtcListItem v = new HtcListItem(dialogContext);
                        final HtcListItem2LineText item = new HtcListItem2LineText(dialogContext);
                        item.setSecondaryTextVisibility(View.GONE);

                        final CharSequence value = getItem(position);
                        item.setPrimaryText(value == null ? "" : value.toString());

                        v.addView(item);
                        return v;
                    }
                };

        return new HtcAlertDialog.Builder(this).setTitle(R.string.htc_select_contact_name_title)
                .setAdapter(adapter, clPickName).create();
    }

    /**
     * Seeds mAvailablePhoneTypes from the target account's phone type list as rawValue to
     * specificMax. It is cleared first, so quotas used up by an earlier rebuild do not carry over;
     * a kind without a type list leaves the map empty.
     */
    private void buildAvailablePhoneTypes() {
        mAvailablePhoneTypes.clear();
        DataKind datakind = mCurrentContactsSource.getKindForMimetype(Phone.CONTENT_ITEM_TYPE);
        if (datakind == null || datakind.typeList == null) {
            return;
        }

        for (EditType et : datakind.typeList) {
            mAvailablePhoneTypes.put(et.rawValue, et.specificMax);
        }
    }

    /**
     * Returns the first type in the fixed priority order that is untracked, unlimited (-1) or has
     * slots left, consuming one slot in the last case, or -1 when every listed type is full. For
     * example, with home at 0 and work at 2, it returns work and leaves work at 1.
     */
    private int getAvailablePhoneType() {
        int[] typePriority = { Phone.TYPE_HOME, Phone.TYPE_WORK, Phone.TYPE_MOBILE,
                Phone.TYPE_FAX_WORK, Phone.TYPE_FAX_HOME, Phone.TYPE_PAGER, Phone.TYPE_CAR,
                Phone.TYPE_COMPANY_MAIN, Phone.TYPE_RADIO, Phone.TYPE_ASSISTANT };
        if (mAvailablePhoneTypes == null) {
            return -1;
        }

        for (int i : typePriority) {
            Integer available_num = mAvailablePhoneTypes.get(i);
            if (available_num == null || available_num == -1) {
                return i;
            } else if (available_num > 0) {
                available_num--;
                mAvailablePhoneTypes.put(i, available_num);
                return i;
            }
        }

        return -1;
    }

    /**
     * Rebuilds mSections in display order: merge-to, the details label, name, photo, phones,
     * emails, postal, relationships, IM, notes, organization, nickname, website, events and
     * groups. Each data list is pruned by deleteDuplicatedData before it is added.
     */
    private void buildEntries() {
        if (mSeparatorHeader != null) {
            mList.removeHeaderView(mSeparatorHeader);
        }
        // The adapter is detached before the header is re-added; dataChanged attaches it again
        // afterwards.
        if (mViewAdapter != null) {
            mList.setAdapter(null);
        }

        mSections.clear();

        // mMergeToEntry
        addSeparatorHeader(R.string.merge_contact_to);
        mMergeToEntry = newMergeContactToEntry(this);
        mSections.add(mMergeToEntry);
        
        mSections.add(newLabelEntry(getString(R.string.contactDetail)));
        // mNameEntry
        mNameEntry = newNameEntry(getResources());
        if (mNameEntry != null) {
            mSections.add(mNameEntry);
        }        
        
        final String category = getCategory();
        
        // Photo
        final long photo_id = getPhotoId();
        // A photo id whose thumbnail fails to load gives no photo row at all. With no photo, the
        // thumbnail id is reset to 0 so the contact info matches the list.
        if (photo_id != 0) {
            mContactInfo.bmRawPhoto = PhotoUtils.loadThumbnail(getContentResolver(), photo_id);
            ContactsUtils.updateContactCardTitle(this, mContactInfo, category, mLocalActionBar);
            
            if (mContactInfo.bmRawPhoto != null) {
                mPhotoEntry = newPhotoEntry(getResources(), photo_id);
            } else {
                mPhotoEntry = null;
            }
        } else {
            mContactInfo.bmRawPhoto = null;
            mContactInfo.setThumbnailId(0);
            ContactsUtils.updateContactCardTitle(this, mContactInfo, category, mLocalActionBar);
            mPhotoEntry = null;
        }
        if (mPhotoEntry != null) {
            mSections.add(mPhotoEntry);
        }
        

        // Phone numbers
        buildAvailablePhoneTypes();
        ArrayList<ViewEntry> entries = buildphoneEntries();
        
        deleteDuplicatedData(entries);
        if (entries != null && !entries.isEmpty()) {
            for (final ViewEntry entry : entries) {
                mSections.add(entry);
            }
        }

        // Email
        entries = buildMailEntries();
        
        deleteDuplicatedData(entries);
        if (entries != null && !entries.isEmpty()) {
            for (final ViewEntry entry : entries) {
                mSections.add(entry);
            }
        }


        final ArrayList<ViewEntry> entriesPostal = buildPostalEntries();
        
        deleteDuplicatedData(entriesPostal);
        if (entriesPostal != null && !entriesPostal.isEmpty()) {
            for (final ViewEntry entry : entriesPostal) {
                mSections.add(entry);
            }
        }

        final ArrayList<ViewEntry> entriesRelationship = buildRelationShipEntries();
        
        deleteDuplicatedData(entriesRelationship);
        if (entriesRelationship != null && !entriesRelationship.isEmpty()) {
            for (final ViewEntry entry : entriesRelationship) {
                mSections.add(entry);                
            }
        }
        
        final ArrayList<ViewEntry> entriesIm = buildImEntries();
        
        deleteDuplicatedData(entriesIm);
        final ArrayList<ViewEntry> notesEntries = buildNotesEntries();
        
        deleteDuplicatedData(notesEntries);
        final ArrayList<ViewEntry> entriesOrganization = buildOrganizationEntries();
        
        deleteDuplicatedData(entriesOrganization);
        final ArrayList<ViewEntry> entriesNickname = buildNicknameEntries();
        
        deleteDuplicatedData(entriesNickname);
        final ArrayList<ViewEntry> entriesWebsite = buildWebsiteEntries();
        
        deleteDuplicatedData(entriesWebsite);
        final ArrayList<ViewEntry> eventEntries = buildEventEntries();
        
        deleteDuplicatedData(eventEntries);
        // Group
        final ArrayList<ViewEntry> entryGroup = buildGroupEntries();
        
        deleteDuplicatedData(entryGroup);
        
        if ((notesEntries != null && !notesEntries.isEmpty())
                || (entriesOrganization != null && !entriesOrganization.isEmpty())
                || (entriesNickname != null && !entriesNickname.isEmpty())
                || (entriesWebsite != null && !entriesWebsite.isEmpty())
                || (eventEntries != null && !eventEntries.isEmpty())
                || (entriesIm != null && !entriesIm.isEmpty())
                || (entryGroup != null && !entryGroup.isEmpty())
				){
        	
        	// IM
        	if (entriesIm != null && !entriesIm.isEmpty()) {
                for (final ViewEntry entry : entriesIm) {
                    mSections.add(entry);
                }
            }
            
        	// Notes
        	if (notesEntries != null && !notesEntries.isEmpty()) {
                for (final ViewEntry entry : notesEntries) {
                    mSections.add(entry);
                }
            }

            // Organization
            if (entriesOrganization != null && !entriesOrganization.isEmpty()) {
                for (final ViewEntry entry : entriesOrganization) {
                    mSections.add(entry);
                }
            }
            
            // Nickname
            if (entriesNickname != null && !entriesNickname.isEmpty()) {
                for (final ViewEntry entry : entriesNickname) {
                    mSections.add(entry);
                }
            }

            // Website
            if (entriesWebsite != null && !entriesWebsite.isEmpty()) {
                for (final ViewEntry entry : entriesWebsite) {
                    mSections.add(entry);
                }
            }

            // Event
            if (eventEntries != null && !eventEntries.isEmpty()) {
                for (final ViewEntry entry : eventEntries) {
                    mSections.add(entry);
                }
            }

            // Group
            if (entryGroup != null && !entryGroup.isEmpty()) {
                for (final ViewEntry entry : entryGroup) {
                    mSections.add(entry);
                }
            }

        }
        if (mSections.size() == 0) {
            mSections.add(newLabelEntry(" "));
        }
    }
    
    /**
     * Returns null here; the value is passed to every title update made by this class except the
     * one in pickName.
     */
    protected String getCategory() {
        return null;
    }

    /**
     * Builds event rows: each stored date is parsed and shown without a weekday, and rows whose
     * date cannot be parsed are skipped. The type comes from Event.TYPE when it can be read, and
     * otherwise stays -1.
     */
    private ArrayList<ViewEntry> buildEventEntries() {
        final ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
        final ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities != null) {
            for (final Entity entity : entities) {
                final ContentValues entValues = entity.getEntityValues();
                final long rawContactId = entValues.getAsLong(RawContacts._ID);
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

                if (isAccountSupported(accountType, accountName)) {
                    
                    final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    for (final NamedContentValues subValue : subValues) {
                        ContentValues entryValues = subValue.values;
                        
                        entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                        final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                        if (mimetype != null) {
                            final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            final DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                            if (kind != null) {
                                final long id = entryValues.getAsLong(Data._ID);
                                
                                if (Event.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String sLabel = buildActionString(kind, entryValues, false);
                                    String sData = buildDataString(kind, entryValues);
                                    Calendar cal = ContactsUtils.parseDate(sData);
                                    if (cal != null) {
                                        sData = ContactsUtils.getDateStringWithoutWeekday(mAppContext, cal.getTimeInMillis());
                                    } else
                                        continue; // Skip broken date format in db.                                        
                                   
                                    ViewEntry viewEntry = new ViewEntry();
                                    viewEntry.text1 = sLabel;
                                    viewEntry.text2 = sData;
                                    viewEntry.kind = ViewEntry.KIND_EVENT;
                                    viewEntry.enabled = true;
                                    viewEntry.id = id;
                                    
                                    if (entryValues.containsKey(Event.TYPE)) {
                                        try {
                                            viewEntry.type = entryValues.getAsInteger(Event.TYPE);
                                        } catch (Exception e) {
                                            Log.e(TAG, "buildEventEntries e: ", e);
                                        }                                            
                                    }
                                    result.add(viewEntry);                                        
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds group rows; the string built from the membership row is used as a key into the
     * contact's group-id-to-title map, and empty strings are skipped.
     */
    private ArrayList<ViewEntry> buildGroupEntries() {
        final ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();

        final ArrayList<Entity> entities = mContactInfo.getEntities();
        if (entities != null) {
            for (final Entity entity : entities) {
                final ContentValues entValues = entity.getEntityValues();
                final long rawContactId = entValues.getAsLong(RawContacts._ID);
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

                if (isAccountSupported(accountType, accountName)) {
                    
                    final ArrayList<NamedContentValues> subValues = entity.getSubValues();
                    for (final NamedContentValues subValue : subValues) {
                        ContentValues entryValues = subValue.values;
                        
                        entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                        final String mimetype = entryValues.getAsString(Data.MIMETYPE);
                        if (mimetype != null) {
                            final AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            final DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                            if (kind != null) {
                                final long id = entryValues.getAsLong(Data._ID);
                                final Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                                if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String sData = ContactsUtils.buildDataString(mAppContext, kind, entryValues);
                                    if (!TextUtils.isEmpty(sData)) {
                                        final String sTitle = mContactInfo.mGroupIdTitle.get(sData);
                                        final ViewEntry viewEntry = newGroupEntry(mAppContext, sTitle, uri, id);
                                        if (viewEntry != null) {
                                            result.add(viewEntry);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    // Shows a toast and returns true when a per-type maximum of the merge target account is
    // exceeded; with a null checkedEntry, entries over the limit get unchecked.
    protected boolean checkMaxAllowedItems(final ViewEntry checkedEntry) {
        
        Log.d(TAG, "checkMaxAllowedItems()");
        // Limit table per kind and then per type, filled lazily from getMaxAllowedNumber. Each
        // value is the count left for that kind and type as the checked rows are walked.
        final HashMap<Integer, HashMap<Integer, Integer>> allAllowNumbers =
                new HashMap<Integer, HashMap<Integer, Integer>>();

        boolean isAnyMaxItemsReached = false;
        
        final int num = mViewAdapter.getCount();
        for (int i = 0; i < num; i++) {
            final ViewEntry entry = (ViewEntry) mViewAdapter.getItem(i);

            // With a checked entry, only rows of the same kind and type are counted; with null,
            // every checked row is.
            if (entry.isChecked
                    && (checkedEntry == null || (entry.kind == checkedEntry.kind && entry.type == checkedEntry.type))) {
                HashMap<Integer, Integer> kindAllowNumbers = allAllowNumbers.get(entry.kind);
                if (kindAllowNumbers == null) {
                    kindAllowNumbers = new HashMap<Integer, Integer>();
                    allAllowNumbers.put(entry.kind, kindAllowNumbers);
                }
                Integer typeAllowNumber = kindAllowNumbers.get(entry.type);
                if (typeAllowNumber == null) {
                    typeAllowNumber = getMaxAllowedNumber(entry.kind, entry.type);
                    kindAllowNumbers.put(entry.type, typeAllowNumber);
                }

                // -1 means unlimited and is never counted down. Other values count down once per
                // checked row, and dropping to -1 or lower marks the pair as over with -2. With a
                // limit of 2 and three checked rows, the count goes 2, 1, 0, -1, so the third row
                // is over. A kind the account lacks starts at -2, so its first checked row is
                // already over.
                if (typeAllowNumber != -1) {
                    typeAllowNumber--;
                    if (typeAllowNumber <= -1) {
                        typeAllowNumber = -2;
                        isAnyMaxItemsReached = true;
                        // Only in the bulk pass are rows over the limit unchecked here; for a
                        // single entry the caller's checkbox listener reverts it.
                        if (checkedEntry == null) {
                            entry.isChecked = false;
                            if (entry.view != null) {
                                final InformationItem item =
                                    (InformationItem) entry.view.getTag(R.id.htc_list_item_tag);
                                item.mHtcCheckBox.setChecked(entry.isChecked);
                            }
                        }
                    }
                    kindAllowNumbers.put(entry.type, typeAllowNumber);
                }
            }
        }
        
        if (isAnyMaxItemsReached) {
            String errmsg =
                String.format(getText(R.string.maxmumAllowNumberReached).toString(),
                        MergeContactListActivity.getAccountTypeString(this,
                                mAccountList.get(mAccountListIdx).type));
            // The bulk pass lists every kind and type marked -2; the single-entry case names only
            // the entry just checked.
            if (checkedEntry == null) {
                StringBuffer sb = new StringBuffer();
                Set<Integer> key1Set = allAllowNumbers.keySet();
                for (Integer key1 : key1Set) {
                    HashMap<Integer, Integer> typeAllowNumber = allAllowNumbers.get(key1);
                    Set<Integer> key2Set = typeAllowNumber.keySet();
                    for (Integer key2 : key2Set) {
                        if (typeAllowNumber.get(key2) == -2) {
                            String msg = getMaxAllowedNumberString(key1.intValue(), key2);
                            if (msg != null)
                                sb.append("\n" + msg);
                        }
                    }
                }
                errmsg += sb.toString();
            } else {
                String msg = getMaxAllowedNumberString(checkedEntry.kind, checkedEntry.type);
                if (msg != null)
                    errmsg += "\n" + msg;
            }
            
            if (mToastForMaxItems == null) {

                mToastForMaxItems = Toast.makeText(this, errmsg, Toast.LENGTH_LONG);
                mToastForMaxItems.show();
            } else {
                mToastForMaxItems.setText(errmsg);
                mToastForMaxItems.show();
            }
        }

        return isAnyMaxItemsReached;
    }

    /**
     * Builds the limit text for a kind and type: the group label, then the type label if one
     * exists, then the maximum in brackets. The maximum comes from the type list, or
     * typeOverallMax when the kind has no list, and is 0 when the type is not listed or the
     * account lacks the kind. Events and photos have no group label, so they show only the type
     * label, or nothing without one.
     */
    private String getMaxAllowedNumberString(int kind, int type) {
        String rtn = null;
        String mimetype = null;
        switch (kind) {
            case ViewEntry.KIND_PHONE:
                mimetype = Phone.CONTENT_ITEM_TYPE;
                rtn = getString(R.string.nn_phone);
                break;

            case ViewEntry.KIND_EMAIL:
                mimetype = CommonDataKinds.Email.CONTENT_ITEM_TYPE;
                rtn = getString(R.string.nn_email);
                break;

            case ViewEntry.KIND_NICKNAME:
                mimetype = Nickname.CONTENT_ITEM_TYPE;
                rtn = getString(R.string.nicknameLabelsGroup);
                break;

            case ViewEntry.KIND_EVENT:
                mimetype = Event.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_POSTAL:
                mimetype = CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
                rtn = getString(R.string.postalLabelsGroup);
                break;

            case ViewEntry.KIND_IM:
                mimetype = Im.CONTENT_ITEM_TYPE;
                rtn = getString(R.string.imLabelsGroup);
                break;

            case ViewEntry.KIND_NOTES:
                mimetype = CommonDataKinds.Note.CONTENT_ITEM_TYPE;
                rtn = getString(R.string.label_notes);
                break;

            case ViewEntry.KIND_ORGANIZATION:
                mimetype = Organization.CONTENT_ITEM_TYPE;
                rtn = getString(R.string.organizationLabelsGroup);
                break;

            case ViewEntry.KIND_WEBSITE:
                mimetype = Website.CONTENT_ITEM_TYPE;
                rtn = getString(R.string.websiteLabelsGroup);
                break;

            case ViewEntry.KIND_PHOTO:
                mimetype = Photo.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_GROUPS:
                mimetype = GroupMembership.CONTENT_ITEM_TYPE;
                rtn = getString(R.string.nn_group);
                break;
                
            case ViewEntry.KIND_RELATIONSHIP:
            	mimetype = CommonDataKinds.Relation.CONTENT_ITEM_TYPE;
            	rtn = getString(R.string.relationLabelsGroup);
            	break;
                
            default:
                break;
        }
        String dataType = mimetype;
        DataKind datakind = mCurrentContactsSource.getKindForMimetype(dataType);
        EditType editType = null;
        int specificMax = 0;
        if (datakind != null) {
            editType = EntityModifier.getType(datakind, type);
            if (datakind.typeList != null) {
                for (EditType et : datakind.typeList) {
                    if (et.rawValue == type) {
                        specificMax = et.specificMax;
                        break;
                    }
                }
            } else
                specificMax = datakind.typeOverallMax;
        }

        if (editType != null) {
            if (rtn == null)
                rtn = getString(editType.labelRes) + " (" + specificMax + ")";
            else
                rtn += " - " + getString(editType.labelRes) + " (" + specificMax + ")";
        } else if (rtn != null)
            rtn += " (" + specificMax + ")";

        return rtn;
    }

    /**
     * Returns the target account's limit for a kind and type: the listed type's specificMax,
     * typeOverallMax when the kind has no type list, -1 for groups or for a type missing from the
     * list, and -2 when the account lacks the data kind entirely, which checkMaxAllowedItems
     * treats as already over.
     */
    private int getMaxAllowedNumber(final int kind, final int type) {
        int rtn = -1;
        String mimetype = null;
        switch (kind) {
            case ViewEntry.KIND_PHONE:
                mimetype = Phone.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_EMAIL:
                mimetype = CommonDataKinds.Email.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_NICKNAME:
                mimetype = Nickname.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_EVENT:
                mimetype = Event.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_POSTAL:
                mimetype = CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_IM:
                mimetype = Im.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_NOTES:
                mimetype = CommonDataKinds.Note.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_ORGANIZATION:
                mimetype = Organization.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_WEBSITE:
                mimetype = Website.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_PHOTO:
                mimetype = Photo.CONTENT_ITEM_TYPE;
                break;

            case ViewEntry.KIND_GROUPS:
                return -1; // No limit on group numbers
            
            case ViewEntry.KIND_RELATIONSHIP:
        	mimetype = CommonDataKinds.Relation.CONTENT_ITEM_TYPE;
        	break;

            default:
                break;
        }
        String dataType = mimetype;
        DataKind datakind = mCurrentContactsSource.getKindForMimetype(dataType);
        // Stays -1 (no limit) when the type is not listed
        int specificMax = rtn;

        if (datakind != null) {
            if (datakind.typeList != null) {
                for (EditType et : datakind.typeList) {
                    if (et.rawValue == type) {
                        specificMax = et.specificMax;
                        break;
                    }
                }
            } else
                specificMax = datakind.typeOverallMax;
        } else {
            specificMax = -2; // The account has no such data kind
        }

        return specificMax;
    }

    /**
     * Removes later entries that repeat an earlier entry's text2 and type, keeping the first
     * occurrence. It walks from the end and removes only at index i, so the earlier indices still
     * to be visited do not shift. For example, [A/1, B/1, A/1] loses its last item, and entries
     * with a null text2 are never removed.
     */
    private void deleteDuplicatedData(final ArrayList<ViewEntry> entries) {
        if (entries != null) {
            final int entrySize = entries.size();
            for (int i = entrySize - 1; i >= 0; i--) {
                if (i > 0) {
                    ViewEntry entry1 = entries.get(i);
                    for (int j = i - 1; j >= 0; j--) {
                        ViewEntry entry2 = entries.get(j);
                        if (entry1 != null && entry1.text2 != null
                                && entry2 != null
                                && entry1.text2.equals(entry2.text2)
                                && entry1.type == entry2.type) {
                            entries.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }
}
