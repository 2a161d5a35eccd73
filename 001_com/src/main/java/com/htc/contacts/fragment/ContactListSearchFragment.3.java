package com.htc.contacts.fragment;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.lib1.cc.widget.HtcListView;
import java.util.ArrayList;

/**
 * Contact list fragment that starts the contact query for each picker or search mode.
 */
public class ContactListSearchFragment extends ContactsListFragment {

    /**
     * Cookie is passed with the query only in debug builds, to carry its start time, and is null
     * otherwise.
     */
    static public class Cookie {
        public long startQueryTime;
    }

    private int mExtraKeyCode = KeyEvent.KEYCODE_UNKNOWN;
    private String mExtraKeyString;
    private boolean mRunKeyCodeFilter;
    protected boolean mIsSimpleSearchContact = false;
    protected boolean mFilterMode;
    protected String mFilterString;

    protected boolean mIsPickContactPhoneDataOnly = false;
    /**
     * Restricts the picker to contacts that can be exported as vCard.
     */
    private boolean mIsPickVCARD = false;

    /**
     * Chooses the URI, selection and projection from mMode and starts at most one asynchronous
     * query. Some modes start nothing when required intent extras are missing.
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
        mFilterMode = false;
        // The text filter is reset only when the 0x20000000 bit of the mode is clear. A pending
        // extra key code also skips the reset, so that key's filter survives into this query.
        if (0 == (mMode & 0x20000000)) {
            final String filterText = getFilterText();
            if (!TextUtils.isEmpty(filterText) && KeyEvent.KEYCODE_UNKNOWN == mExtraKeyCode) {
                HtcListView listview = getListView();
                // Turning the text filter off before clearing it and then back on leaves the list
                // with an empty filter while filtering stays available.
                listview.setTextFilterEnabled(false);
                listview.clearTextFilter();
                listview.setTextFilterEnabled(true);
                mFilterString = "";
            }
        }

        if (DEBUG) {
            Log.v("ContactListSearchFragment", "startQuery: " + (mMode & 0xff));
        }
        // Pending queries for every token this fragment uses are cancelled first, so a result from
        // an earlier mode or filter cannot arrive after this query's result.
        mQueryHandler.cancelOperation(1001);
        mQueryHandler.cancelOperation(1010);
        mQueryHandler.cancelOperation(1020);
        mQueryHandler.cancelOperation(1002);

        projection = getProjectionForQuery();
        sortOrder = getSortOrder(projection);
        Uri uri;
        String where;

        // The shortcut, phone-only and vCard branches share one mode value. The first one that
        // matches wins, so a shortcut action takes precedence over the other two flags.
        if (-1996488664 == mMode && null != mShortcutAction) {
            if (mShortcutAction.equals(Intent.ACTION_CALL)
                    || mShortcutAction.equals("android.intent.action.CALL_PRIVILEGED")
                    || mShortcutAction.equals(Intent.ACTION_SENDTO)) {
                // Call and send-to shortcuts list only contacts that have a phone number.
                uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "with")
                        .buildUpon()
                        .appendPath(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .build();
            } else {
                uri = getUriToQuery();
            }

            uri = buildSectionIndexerUri(uri);
            where = getContactSelection();
            mQueryHandler.startQuery(1010, cookie, uri, projection, where, null, sortOrder);

        } else if (-1996488664 == mMode && mIsPickContactPhoneDataOnly) {
            uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "with").buildUpon()
                    .appendPath(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).build();
            where = getContactSelection();
            mQueryHandler.startQuery(1010, cookie, uri, projection, where, null, sortOrder);

        } else if (-1996488664 == mMode && mIsPickVCARD ) {
            Uri baseUri = getUriToQuery();
            where = getContactSelection();
            where = appendExcludeVcardLimitContacts(where, "ext_account_Type" );
            // The export-only query parameter is added before the section index parameter, and
            // vCard-limited account types are left out of the selection.
            uri = baseUri.buildUpon().appendQueryParameter("for_export_only", "true").build();
            uri = buildSectionIndexerUri(uri);
            mQueryHandler.startQuery(1010, cookie, uri, projection, where, null, sortOrder);

        } else if (-1862270931 == mMode) {
            uri = buildSectionIndexerUri(getUriToQuery());
            where = getContactSelection();
            where = appendExcludeReadOnlyContacts(where, "contact_is_read_only");
            mQueryHandler.startQuery(1010, cookie, uri, projection, where,
                    null, sortOrder);

        } else if (-1056964558 == mMode
                || -1056964553 == mMode
                || -1056964505 == mMode
                || -520093645 == mMode
                || -520093640 == mMode) {
            // Single or multiple data item pickers (phone, e-mail, postal address)
            uri = getUriToQuery();
            where = getContactSelection();
            // The "where != null" test keeps a null selection from turning into the text "null AND
            // ...".
            if ((-1056964553 == mMode || -520093640 == mMode) && where != null) {
                where += "   AND " + getOnlyWithDataWhereString(
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            } else if (-1056964505 == mMode && where != null) {
                where += "   AND " + getOnlyWithDataWhereString(
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            }
            uri = buildSectionIndexerUri(uri);
            mQueryHandler.startQuery(1010, cookie, uri, projection, where, null, sortOrder);

        } else if (60 == mMode && mIsSimpleSearchContact) {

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

            // A non-empty filter is appended as a path segment, and the section index URI is built
            // only when there is no filter.
            if(!TextUtils.isEmpty(mInitialFilter)) {
                Uri.Builder builder = uri.buildUpon();
                uri = builder.appendPath(mInitialFilter).build();
            } else {
                uri = buildSectionIndexerUri(uri);
            }

            int token = 1010;
            if(uri != null) {
                // Only the first unfiltered query is capped at 2000 rows and sent with token 1001.
                // Every later query is unlimited and uses token 1010.
                if (mIsFirstQuery &&  TextUtils.isEmpty(mInitialFilter)) {
                    // Restrict first query, to avoid slow response from search all
                    uri = uri.buildUpon().appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, "2000").build();
                    token = 1001;
                }
                // This branch always uses the summary projection and the provider's default order,
                // whatever projection and sort order were computed above.
                mQueryHandler.startQuery(token, cookie, uri, CONTACTS_SUMMARY_PROJECTION, where, null, null);
                mIsFirstQuery = false;
            }
        } else if( (mMode & 0x100000) > 0 ) {
            switch (mMode) {
                case -1999634331: {
                    // members of the named group
                    String groupName = getIntent().getStringExtra("group_name");
                    // With no group name nothing is queried, so the list stays empty.
                    if (!TextUtils.isEmpty(groupName)) {
                        uri = HtcContactsContract.ContactsGroupMember.ORDERED_GROUP_CONTACT_URI.buildUpon()
                                .appendPath(groupName).build();
                        mQueryHandler.startQuery(1010, cookie, uri, projection, null, null, null);
                    }
                    break;
                }
                case -1995440023:
                    uri = buildSectionIndexerUri(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "linked_sn"));
                    where = getContactSelection();
                    mQueryHandler.startQuery(1010, cookie, uri, projection, where, null,
                            getSortOrder(CONTACTS_SUMMARY_PROJECTION));
                    break;
                case -1995440020: {
                    Intent intent = getIntent();
                    ArrayList<String> accountTypesStrArray = intent.getStringArrayListExtra("EXTRA_PICK_WITH_TYPES");
                    StringBuffer accountTypes = new StringBuffer();
                    if(null != accountTypesStrArray && accountTypesStrArray.size() > 0) {
                        for(String typeName : accountTypesStrArray) {
                            if(!TextUtils.isEmpty(typeName)) {
                                accountTypes.append(typeName);
                                accountTypes.append(';');
                            }
                        }
                    }

                    // Each account type is followed by ';' and the trailing one is removed, so
                    // ["a","b"] becomes "a;b". Empty names are skipped, and if none remain, no
                    // query is started.
                    int len = accountTypes.length();
                    if(len > 0) {
                        accountTypes.deleteCharAt(len-1);
                        uri = buildSectionIndexerUri(Constants.Uris.CONTACT_WITH_ACCOUNT_TYPES);
                        if(null != uri) {
                            where = getContactSelection();
                            uri = uri.buildUpon().appendQueryParameter("PARAM_ACCOUNT_TYPES", accountTypes.toString()).build();
                            mQueryHandler.startQuery(1010, cookie, uri, projection, where, null,
                                                        getSortOrder(projection));
                        }
                    }
                    break;
                }
                case -1991245744:
                case -1987051437:
                    uri = buildSectionIndexerUri(getGroupCandidateQuery());
                    where = getContactSelection();
                    where = appendExcludeReadOnlyContacts(where, "contact_is_read_only");
                    mQueryHandler.startQuery(1010, cookie, uri, projection, where, null, sortOrder);
                    break;
                case -1991245731:
                    handlePickFavoriteGroup(null);
                    break;
                case -1991245729:
                    uri = buildSectionIndexerUri(getUriToQuery());
                    where = getContactSelection();
                    mQueryHandler.startQuery(1010, cookie, uri, projection, where, null,
                            getSortOrder(projection));
                    break;
                case -1991245718:
                    // query contacts by account_type and account_name
                    uri = buildSectionIndexerUri(Constants.Uris.CONTACT_LINKED_TO_ACCOUNT_URI);
                    if(null != uri) {
                        where = getContactSelection();
                        uri = appendAccountParameterUri(uri, getIntent());
                        mQueryHandler.startQuery(1010, cookie, uri, projection, where, null,
                                getSortOrder(CONTACTS_SUMMARY_PROJECTION));
                    }
                    break;
                case -1991245717:
                    // query contacts, which are NOT linked to the given specific account type and name.
                    uri = buildSectionIndexerUri(Constants.Uris.CONTACT_EXCLUDE_ACCOUNT);
                    if(null != uri) {
                        where = getContactSelection();
                        uri = appendAccountParameterUri(uri, getIntent());
                        mQueryHandler.startQuery(1010, cookie, uri, projection, where, null,
                                getSortOrder(CONTACTS_SUMMARY_PROJECTION));
                    }
                    break;
                case -1991245714: {
                    // The query gets its own copy of the projection array.
                    String [] groupList = new String[projection.length];
                    System.arraycopy( projection, 0, groupList, 0, projection.length);

                    uri = buildSectionIndexerUri(getGroupCandidateQueryWithGroups(true));
                    where = getContactSelection();
                    where = appendExcludeReadOnlyContacts(where, "contact_is_read_only");

                    // When Device supports ICE Contacts, exclude Groups contact itself from options
                    if (FeatureUtil.isSupportICEContacts() && getPickerMaxSelectedNumber() != -1) {
                        where += " AND ext_account_Type <> 'com.android.contacts.Groups' ";
                    }
                    mQueryHandler.startQuery(1010, cookie, uri, groupList, where, null, sortOrder);
                    break;
                }
                case -1989148597: {
                    uri = buildSectionIndexerUri(getUriToQuery());

                    where = getContactSelection();
                    where = appendExcludeReadOnlyContacts(where, "contact_is_read_only");

                    // filter out SIM contacts when the SIM account is not ready
                    boolean Sim1AccountExist = ContactsUtils.isEditableAccountType(mAppContext, "com.htc.contacts.sim", null);
                    boolean Sim2AccountExist = false;
                    // Each SIM account is filtered out when it is not editable. The second slot is
                    // checked only on dual-SIM devices.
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

                    mQueryHandler.startQuery(1010, cookie, uri, projection, where,
                            null, getSortOrder(projection));
                    break;
                }
                case -1989148552:
                    uri = BlacklistUtil.BALCKLIST.BLACKLIST_CONTENT_URI;
                    where = getContactSelection();
                    mQueryHandler.startQuery(1010, cookie, uri, null,
                            where, null, null);
                    break;
                case -1989148550:
                    uri = BlacklistUtil.VIP.VIP_CONTENT_URI;
                    where = getContactSelection();
                    mQueryHandler.startQuery(1010, cookie, uri, null,
                            where, null, null);
                    break;
                case -1989148544:
                    uri = HTCDataMimetypeUtil.createUri(3);
                    where = getContactSelection();
                    mQueryHandler.startQuery(1010, cookie, uri, HTCDataMimetypeUtil.PROJECTION, where, null, null);
                    break;
                case -1987051430: {
                    Uri baseUri;
                    baseUri = ContactsContract.Contacts.CONTENT_URI;
                    uri = Uri.withAppendedPath(baseUri, "favorite_candidate");
                    where = getContactSelection();
                    where = appendExcludeReadOnlyContacts(where, "contact_is_read_only");
                    uri = buildSectionIndexerUri(uri);
                    mQueryHandler.startQuery(1010, cookie, uri, CONTACTS_SUMMARY_PROJECTION,
                            where, null, getSortOrder(CONTACTS_SUMMARY_PROJECTION));
                    break;
                }
                case -1987051422:
                case -1982857112: {
                    uri = getRawContactUri();
                    String intentRestoreOrderedNumFlag = getIntent().getStringExtra("account_type");
                    long contact_id = -1;
                    contact_id = getIntent().getLongExtra("contact_id", -1);
                    // Without an account type extra, no query is started. "All" expands to a fixed
                    // set of account types, and any other value is escaped as a single type. The
                    // given contact is always excluded from the results.
                    if (!TextUtils.isEmpty(intentRestoreOrderedNumFlag)) {
                        if (intentRestoreOrderedNumFlag.equals("All")) {
                            where = " (( account_type = 'com.google' OR account_type = 'com.htc.android.mail.eas' OR account_type = 'com.android.exchange' OR account_type = 'com.google.android.exchange' OR account_type = 'com.google.android.gm.exchange' OR account_type = 'com.htc.android.pcsc'";
                        } else {
                            where = " (( account_type = " + DatabaseUtils.sqlEscapeString(intentRestoreOrderedNumFlag);
                        }
                        where += " AND aggregation_mode <> 3";
                        where += ") AND (contact_id <> " + contact_id;
                        where += " )) ";

                        // When the name-ID package is present, its raw contacts are excluded. The
                        // column used is ext_account_Type if the projection has it, otherwise
                        // account_type, and no filter is added if neither exists.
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
                        mQueryHandler.startQuery(1010, cookie, uri, RAW_RAWCONTACTS_PROJECTION,
                                where, null, null);

                    }
                    break;
                }
                case -1450180523: {
                    // raw contacts of the contact given by the intent data
                    Intent intent = getIntent();
                    String preRequestType = intent.getStringExtra("requestAccountType");
                    Uri dataUri = intent.getData();
                    // The contact id comes from the last segment of the intent data URI. Without
                    // data, no query is started.
                    if (dataUri != null) {
                        // For example, ".../contacts/42" selects the non-deleted raw contacts of
                        // contact 42.
                        long contact_id = ContentUris.parseId(dataUri);
                        uri = getRawContactUri();
                        where = " ( contact_id = " + contact_id + "  AND deleted = 0 ) ";
                        where = appendExcludeReadOnlyContacts(where, "raw_contact_is_read_only");
                        // The account type restriction is added only when the selection is not
                        // null and the intent asks for a type.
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

                        mQueryHandler.startQuery(1010, cookie, uri, RAW_RAWCONTACTS_PROJECTION,
                                where, null, null);
                    }
                    break;
                }
                case -917503877:
                    uri= BlacklistUtil.BALCKLIST.BLACKLIST_CANDIDATE_CONTENT_URI;
                    where = getContactSelection();
                    mQueryHandler.startQuery(1010, cookie, uri, null,
                            where, null, null);
                    break;
                case -917503873:
                    uri= BlacklistUtil.VIP.VIP_CANDIDATE_CONTENT_URI;
                    where = getContactSelection();
                    mQueryHandler.startQuery(1010, cookie, uri, null,
                            where, null, null);
                    break;
                case -917503821:
                    uri = HTCDataMimetypeUtil.createCandidateUri(3);
                    where = getContactSelection();
                    mQueryHandler.startQuery(1010, cookie, uri, HTCDataMimetypeUtil.PROJECTION, where, null, null);
                    break;
                // Any other mode that has the 0x100000 bit set starts no query.
                default:
                    break;
            }
        } else {
            // Modes not handled here fall back to the base class query.
            super.startQuery();
        }
    }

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

    protected Uri getGroupCandidateQueryWithGroups(boolean groups) {
        final Intent intent = getIntent();
        Uri baseUri = Uri.parse("content://com.android.contacts/GGroupExcludeMemberList");
        // With groups set, the query starts from the add-to-group URI that also lists groups,
        // instead of the plain exclude-member list.
        if(groups) {
            baseUri = Constants.Uris.ADD_TO_GROUP_WITH_GROUPS;
        }

        ArrayList<Integer> mExcludeIdList = intent.getIntegerArrayListExtra("EXCLUDE_ID");
        ArrayList<Integer> mIncludeIdList = intent.getIntegerArrayListExtra("INCLUDE_ID");
        String groupNameame = intent.getStringExtra("group_name");
        // An empty or missing group name is replaced by a fixed placeholder, so the group path
        // segment is never empty and the URI always has three segments after the base.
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
            // When the exclude list is null or empty, the last character is the opening
            // parenthesis, so nothing is removed and the path segment becomes "()".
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
            // When the include list is null or empty, the last character is "(", so nothing is
            // deleted and the segment stays "()".
            if(includeList.charAt(includeList.length()-1) == ',') {
                includeList.deleteCharAt(includeList.length()-1);
            }
        }
        includeList.append(")");
        Uri.Builder builder = baseUri.buildUpon();
        builder = builder.appendPath(groupNameame);
        // Segment order is group name, then exclude ids, then include ids. Each id list is sent as
        // one parenthesized, comma-separated path segment, for example ids 3 and 7 give "(3,7)".
        builder = builder.appendPath(excludeList.toString());
        Uri queryUri = builder.appendPath(includeList.toString()).build();

        return queryUri;

    }

}
