package com.htc.contacts.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.util.ContactsUtility;
import java.util.ArrayList;

/**
 * Search variant of the contact list that picks the query URI, projection and selection from mMode
 * and the current filter text.
 */
public class ContactListSearchFragment extends ContactsListFragment
{

	@Override
	protected Cursor doFilter( String filter ) {
		if (DEBUG) {
			Log.v("ContactListSearchFragment", "doFilter: "+(mMode&0xff));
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
		// An empty filter means the full list is shown, so only then is a section-indexer URI
		// requested for the alphabet headers.
		boolean showHeader = TextUtils.isEmpty(filter);
		
		switch (mMode) {
			case -1996488664:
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
                    // The filter goes on as the last path segment after the mimetype, for example
                    // .../contacts/with/<phone item type>/<filter>. It is appended even when
                    // empty.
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
                    // The export-only query parameter is added after the filter URI is built, so
                    // it travels with whatever path getDoFilterUri produced.
                    contentUri = contentUri.buildUpon().appendQueryParameter("for_export_only", "true").build();
                    if (showHeader) contentUri = buildSectionIndexerUri(contentUri);
                    ret = cr.query(contentUri, projection, selection, null, sortOrder);
                }else{
                    ret = super.doFilter(filter);
                }
                break;
			case -1862270931:
				selection = getContactSelection();
				selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
				selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
				contentUri = getDoFilterUri(filter);
				ret = cr.query(contentUri, projection, selection, null, getSortOrder(projection));
				if (showHeader) buildSectionIndexerUri(contentUri);
				break;
			case -1056964558:
			case -1056964553:
			case -1056964505:
			case -520093645:
			case -520093640:
				selection = getContactSelection();
				selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
				if (-1056964553 == mMode 
						|| -520093640 == mMode){
					// only contacts that have a postal address
					if (selection != null) {
						selection += "   AND " + getOnlyWithDataWhereString(StructuredPostal.CONTENT_ITEM_TYPE);
					}
				}else if (-1056964505 == mMode){
					// only contacts that have an e-mail address
					if (selection != null) {
						selection += "   AND " + getOnlyWithDataWhereString(Email.CONTENT_ITEM_TYPE);
					}
				}
				contentUri = getDoFilterUri(filter);
				if ( showHeader ) contentUri = buildSectionIndexerUri(contentUri);
				ret = cr.query(contentUri, projection, selection, null, getSortOrder(projection));
				break;
			case 60:
				if (mIsSimpleSearchContact) {
					selection = getContactSelection();
					Uri.Builder additionalUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "strong_query_contacts").buildUpon();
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
				// Only modes with bit 0x100000 reach the inner switch. All others use the
				// superclass behaviour.
				if ((mMode & 0x100000) == 0) {
					ret = super.doFilter(filter);
					break;
				}
				switch (mMode) {
					case -1999634331: {
						// members of the group named in the intent
						String mGroupName = getIntent().getStringExtra("group_name");
						// A null group name from the intent is passed straight into the path.
						contentUri = HtcContactsContract.ContactsGroupMember.ORDERED_GROUP_CONTACT_URI.buildUpon().appendPath(mGroupName).build();
						selection = getContactSelection();
						// The filter is appended after the group name, giving
						// .../<group>/<filter>. With no filter, the URI ends at the group.
						if(!TextUtils.isEmpty(filter)) contentUri = contentUri.buildUpon().appendPath(filter).build();
						selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
						// Read-only contacts stay listed for the group named "Frequent Contacts",
						// and also when no group name is given.
						if(mGroupName != null && !mGroupName.equals("Frequent Contacts")){
							selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
						}
						ret = cr.query(contentUri, projection, selection, null, getSortOrder(projection));
						break;
					}
					case -1995440023:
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
					case -1995440020: {
						// account types from the intent, joined by ';'
						ArrayList<String> typeList = getIntent().getStringArrayListExtra("EXTRA_PICK_WITH_TYPES");
						// Empty entries are skipped. For example, ["a", "", "b"] builds "a;b;" and
						// the trailing ';' is removed below, giving "a;b".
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
						// With no non-empty account type there is no query, and the method returns
						// null for this mode.
						if (len > 0) {
							types.deleteCharAt(len - 1);
							contentUri = Constants.Uris.CONTACT_WITH_ACCOUNT_TYPES;
							selection = getContactSelection();
							if (!TextUtils.isEmpty(filter)) {
								contentUri = contentUri.buildUpon().appendPath(filter).build();
							}
							// The account types go in a query parameter rather than the path, so
							// they are kept apart from the filter segment.
							contentUri = contentUri.buildUpon().appendQueryParameter("PARAM_ACCOUNT_TYPES", types.toString()).build();
							selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
							if (showHeader) contentUri = buildSectionIndexerUri(contentUri);
							ret = cr.query(contentUri, projection, selection, null, sortOrder);
						}
						break;
					}
					case -1991245744:
					case -1987051437:
						contentUri = getGroupCandidateQuery();
						selection = getContactSelection();
						if(!TextUtils.isEmpty(filter)) contentUri = contentUri.buildUpon().appendPath(filter).build();
						if(TextUtils.isEmpty(filter)) contentUri = buildSectionIndexerUri(contentUri);
						selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
						// No sort order is passed, so rows come in the order the group-candidate
						// provider uses.
						ret = cr.query(contentUri, projection, selection, null, null);
						break;
					case -1991245731:
						ret = queryPickFavoriteGroup(filter);
						break;
					case -1991245729:
						contentUri = getDoFilterUri(filter);
						selection = getContactSelection();
						selection = getFilterAndCommonWhere(mReadOnlyHide, selection);
						if (showHeader) contentUri = buildSectionIndexerUri(contentUri);
						ret = cr.query(contentUri, projection, selection, null, sortOrder);
						break;
					case -1991245718:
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
						
					case -1991245717:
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
					case -1991245714: {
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
		                // The query gets its own copy of the projection array, so the shared array
		                // returned by getProjectionForQuery is not handed to the resolver.
		                System.arraycopy(projection, 0, selfProjection, 0, projection.length);
		                ret = cr.query(contentUri, selfProjection, selection, null, sortOrder);
		                break;
					}
					case -1989148597: {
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
							// These fragments are appended to the end of the selection, so each
							// relies on the text before it to form a valid AND chain.
							selection += "AND ext_account_Type<> "+DatabaseUtils.sqlEscapeString("com.htc.contacts.sim");
						}
						if(Constants.isDualSimDevice()){
							boolean Sim2Accountready = ContactsUtils.isEditableAccountType(mAppContext, "com.htc.contacts.sim_slot2", null);
							if(!Sim2Accountready){
								selection += "AND ext_account_Type<> "+DatabaseUtils.sqlEscapeString("com.htc.contacts.sim_slot2");
							}
						}
						// The superclass selection is wrapped in parentheses so any OR inside it
						// cannot escape the preceding AND terms.
						selection += "   AND  ( " +super.getContactSelection() + " ) ";
						if (FeatureUtil.isSIMSDNEnabled())
							selection = selection + " AND ext_account_name <> 'SIM_SDN'";
						if (FeatureUtil.isSIMFDNEnabled())
							selection = selection + " AND ext_account_name <> 'SIM_FDN'";
		                ret = cr.query(contentUri, projection, selection, null, getSortOrder(projection));
		                break;
					}
					case -1989148552:
						contentUri = HtcContactsContract.BALCKLIST.BLACKLIST_CONTENT_URI.buildUpon().appendPath(filter).build();
						selection = getContactSelection();
						ret = cr.query(contentUri, null, selection, null, null);
						break;
					case -1989148550:
						contentUri = HtcContactsContract.VIP.VIP_CONTENT_URI.buildUpon().appendPath(filter).build();
						selection = getContactSelection();
						ret = cr.query(contentUri, null, selection, null, null);
						break;
					case -1989148544:
						contentUri = HTCDataMimetypeUtil.createUri(3).buildUpon().appendPath(filter).build();
						selection = getContactSelection();
						ret = cr.query(contentUri, HTCDataMimetypeUtil.PROJECTION, selection, null, null);
						break;
					case -1987051430:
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
					case -1987051422:
					case -1982857112: {
						contentUri = getRawContactUri();
						String type = getIntent().getStringExtra("account_type");
						// The default is -1 when the extra is missing, which turns the clause into
						// contact_id <> -1.
						long contact_id = getIntent().getLongExtra("contact_id", -1L);
					
						// With no account type in the intent, the selection stays null here, and
						// only the whitepages clause below can restrict the rows.
						if (!TextUtils.isEmpty(type) ) {
							String accountType = "account_type";
							
							// "All" expands to a fixed list of account types joined by OR. The two
							// parentheses opened here are closed by the lines after the if/else.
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
							// Example with type "x" and contact_id 5: " (( account_type = 'x' AND
							// aggregation_mode <> 3) AND (contact_id <> 5 )) ".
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
						// A null projection asks the provider for all of its columns.
						ret = cr.query(contentUri, null, selection, null, null);
						break;
					}
					case -917503877:
						contentUri = HtcContactsContract.BALCKLIST.BLACKLIST_CANDIDATE_CONTENT_URI.buildUpon().appendPath(filter).build();
						selection = getContactSelection();
						ret = cr.query(contentUri, null, selection, null, null);
						break;
					case -917503873:
						contentUri = HtcContactsContract.VIP.VIP_CANDIDATE_CONTENT_URI.buildUpon().appendPath(filter).build();
						selection = getContactSelection();
						ret = cr.query(contentUri, null, selection, null, null);
						break;
					case -917503821:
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
		// Modes without bit 0x100000 use the superclass URI. Modes with the bit that are not
		// listed return null.
		if((mMode&0x100000)==0)
    		return super.getContactFilterUri(filter);
		switch(mMode) {
			case -1996488664:
			case -1991245731:
			case -1991245729:
			case -1987051430:
			case -1862270931:
			case -1728053206:
				return HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
			case -1991245744:
			case -1987051437:
				return getGroupCandidateQuery();
		}
		return null;
	}
	
	
	@Override
	protected Uri getContactUri(int position) {
		// For modes with bit 0x100000, the lookup URI is built from the _id and lookup key columns
		// of the adapter row at that position.
		if((this.mMode&0x100000)>0) {
			// A position of -1 is logged and yields null instead of a cursor lookup.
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
		// Each generator result is null when its list is absent, and that part of the selection is
		// then left out.
		String includeSelection = generateIncludeString("_id", includeIdList);
		String excludeSelection = generateExcludeString("_id", excludeIdList);
		Uri contentUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "favorite_candidate");
		// The result has the shape "included OR ( not-excluded AND ( base selection ) )". Included
		// ids are therefore listed even if the base selection would drop them.
		String appendInclude = (includeSelection == null) ? "  " : includeSelection + "   OR   ";
		String selection = appendInclude + "  (  "
				+ (excludeSelection == null ? "   " : excludeSelection + "   AND   ")
				+ "   (      (  " + getContactSelection() + "  )   )    )  ";
		// The filter is always appended as a path segment, including an empty one.
		contentUri = contentUri.buildUpon().appendPath(filter).build();
		selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
		// A section index is requested only for an empty filter, matching the full-list header
		// rule in doFilter.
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
		// Here the name filter goes into the selection on display_name instead of the URI path,
		// and is joined only when non-empty.
		String filterSelection = ContactsUtility.getFilterContactNameWhereStirng("display_name", filter);
		if (!TextUtils.isEmpty(filter)) {
			selection = selection + "  AND " + filterSelection;
		}
		selection = appendExcludeReadOnlyContacts(selection, "contact_is_read_only");
		// Unlike queryPickFavoriteGroup, this path always requests the section index, whatever the
		// filter is.
		contentUri = buildSectionIndexerUri(contentUri);
		// Token 1010 lets the query handler tell this result apart from other queries.
		mQueryHandler.startQuery(1010, null, contentUri, null, selection, null, null);
	}
    
    /**
     * Marks matches of mFilterString inside the display string with the background and foreground
     * spans. A null or empty string is returned unchanged.
     */
    protected CharSequence obtainMarkSearchKeyString(final String displayString,final CharSequence is_searching) {
		CharSequence result = displayString;
		if (!TextUtils.isEmpty(displayString)) {
			result = ContactsUtils.generateMarkedCharSequence(displayString, mFilterString, BACKGROUND_SPAN, FOREGROUND_SPAN);
		}
		return result;
    }
	
	private boolean mIsPickVCARD;
	protected boolean mIsSimpleSearchContact;
	protected String mFilterString;
	protected BackgroundColorSpan BACKGROUND_SPAN;
	protected ForegroundColorSpan FOREGROUND_SPAN;
    protected boolean mIsPickContactPhoneDataOnly;
}
