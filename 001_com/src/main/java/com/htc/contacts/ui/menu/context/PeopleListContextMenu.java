/*
 * Builds the long-press menu for one row of a contacts list and carries out the chosen item.
 * createContextMenu reads the row's cursor, picks one phone number and its label, decides which
 * items fit the account and flags, and returns a Bundle with the values the items need.
 * selectContextMenu is later given that Bundle and the tapped MenuItem; it acts only on ids in
 * this class's reserved range and only when the item's group matches the stored "fragmentId". A
 * row whose account type is "DeviceOnly" gets the profile menu from setupContextMenuForHeader
 * instead. Dialogs opened here are handed to the hosting activity when it is a BaseActivity.
 */
package com.htc.contacts.ui.menu.context;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.htc.contacts.ContactGlanceSelectDefaultActionActivity;
import com.htc.contacts.app.BaseActivity;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contacts.util.IpDialUtils;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactslib.util.cProfileUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.lang.ref.WeakReference;

public class PeopleListContextMenu {

	/**
	 * Public size value kept for callers.
	 */
	public static final int SIZE_OF_CONTEXT_MENU_ITEMS = 1369;

	/**
	 * Every item id below is this base plus a small offset; selectContextMenu accepts ids from
	 * this base up to base + 100, so ids must stay inside that span to be handled.
	 */
	private static final int CONTEXT_MENU_BASE = 1357;
	private static final int CONTEXT_MENU_ITEM_CALL_PRIMARY = CONTEXT_MENU_BASE + 1;
	private static final int CONTEXT_MENU_ITEM_SEND_SMS_PRIMARY = CONTEXT_MENU_BASE + 2;
	private static final int CONTEXT_MENU_EDIT_CONTACT = CONTEXT_MENU_BASE + 3;
	private static final int CONTEXT_MENU_DELETE_CONTACT = CONTEXT_MENU_BASE + 4;
	private static final int CONTEXT_MENU_SHARE_CONTACT_VIA_SMS = CONTEXT_MENU_BASE + 5;
	private static final int CONTEXT_MENU_EDIT_MY_CONTACT_CARD = CONTEXT_MENU_BASE + 6;
	private static final int CONTEXT_MENU_SEND_MY_CONTACT_CARD = CONTEXT_MENU_BASE + 7;
	private static final int CONTEXT_MENU_ADD_AS_BLACKLIST = CONTEXT_MENU_BASE + 8;
	private static final int CONTEXT_MENU_MAKE_VIDEO_CALL = CONTEXT_MENU_BASE + 9;
	private static final int CONTEXT_MENU_SET_WIDGET_ACTION = CONTEXT_MENU_BASE + 10;
	private static final int CONTEXT_MENU_IP_DIAL = CONTEXT_MENU_BASE + 11;
	private static final int CONTEXT_MENU_ITEM_SEND_SMS_DEFAULT = CONTEXT_MENU_BASE + 13;

	private static final int CONTEXT_MENU_ADD_AS_VIP = CONTEXT_MENU_BASE + 15;

	private static final int CONTEXT_MENU_ADD_AS_PRIVATE = CONTEXT_MENU_BASE + 16;

	private static final String TAG = "PeopleListContextMenu";
	protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	protected static final boolean SECURITY_DEBUG = false;


	/**
	 * Uses group 0, so selectContextMenu later expects items with group id 0.
	 */
	public static Bundle createContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo, Cursor cursor, Context context) {
		return createContextMenu(menu, view, menuInfo, cursor, context, 0);
	}

	/**
	 * Returns null when an argument is null or the cursor is closed, and then adds no items;
	 * otherwise returns a Bundle whose keys ("accountType", "phoneNumber", "id", "fragmentId" and
	 * others) selectContextMenu reads back. groupId is stored as "fragmentId" so a menu from one
	 * list fragment is not handled by another.
	 */
	public static Bundle createContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo, Cursor cursor, Context context, int groupId) {
		Bundle dataBundle = null;
		boolean isIllegal = true;
		if (null == cursor) {
			Log.w(TAG, "Illegal Argument - Cursor cannot be null!");
		} else if (null == menu) {
			Log.w(TAG, "Illegal Argument - Menu cannot be null!");
		} else if (null == view) {
			Log.w(TAG, "Illegal Argument - View cannot be null!");
		} else if (null == menuInfo) {
			Log.w(TAG, "Illegal Argument - ContextMenuInfo cannot be null!");
		} else if (cursor.isClosed()) {
			Log.w(TAG, "Illegal Argument - Cursor is closed!");
		} else {
			isIllegal = false;
		}

		if (!isIllegal) {
			String displayName = null;
			String phoneNumber = null;
			String phoneNumberType = null;
			String defaultMsgNumber = null;
			dataBundle = new Bundle();

			String accountType = "";
			try{
				// The account type column is optional; when it is missing the type stays "" and
				// the row is treated as a normal contact.
				int typeIndex = cursor.getColumnIndexOrThrow("ext_account_Type");
				accountType = cursor.getString(typeIndex);
				dataBundle.putString("accountType", accountType);
			}
			catch(IllegalArgumentException e){
				if (DEBUG) {
					Log.w(TAG, "EXT_ACCOUNT_TYPE column not found");
				}	
			}
			// "DeviceOnly" rows get the profile menu; their Bundle holds only "accountType", so a
			// later "fragmentId" lookup returns the default 0, which matches the group 0 used by
			// the header items.
			if (!TextUtils.isEmpty(accountType) && "DeviceOnly".equals(accountType)) {
				setupContextMenuForHeader(context, menu);
			} else {
				//create context menu for contact data
				try{
					int nameIndex = cursor.getColumnIndexOrThrow(android.provider.ContactsContract.Data.DISPLAY_NAME);
					displayName = cursor.getString(nameIndex);
					dataBundle.putString("displayName", displayName);
				}
				catch(IllegalArgumentException e){
					if (DEBUG) {
						Log.w(TAG, "DISPLAY_NAME column not found");
					}
				}
				try{
					// The lookup key is stored so getContactUri can build a lookup URI instead of
					// a plain id URI.
					int lookupKeyColumn = cursor.getColumnIndexOrThrow(android.provider.ContactsContract.Data.LOOKUP_KEY);
					String lookupKey = cursor.getString(lookupKeyColumn);
					dataBundle.putString("lookup", lookupKey);
				}
				catch(IllegalArgumentException e){
					if (DEBUG) {
						Log.w(TAG, "DISPLAY_NAME column not found");
					}
				}
				Cursor phonesCursor = null;
				int columnIndex = -1;
				// The _ID column is read with getColumnIndexOrThrow outside any catch, so a cursor
				// without it makes this method throw.
				phonesCursor = PhoneUtils.queryPhoneNumbers(cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.ContactsContract.Data._ID)), context.getContentResolver());
				if (null != phonesCursor) {
					try {
						int phoneCount = phonesCursor.getCount();
						// With exactly one number it is used as is. With none, phoneNumber stays
						// null and the call, message, block, private and IP-dial items are all
						// skipped later.
						if (1 == phoneCount) {
							if(phonesCursor.moveToFirst()){
								columnIndex = phonesCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
								phoneNumber = phonesCursor.getString(columnIndex);

								columnIndex = phonesCursor.getColumnIndex(CommonDataKinds.Phone.TYPE);
								int numberType = phonesCursor.getInt(columnIndex);

								// The type label resource may hold a format placeholder, which is
								// filled below with the custom label or the assistant string.
								phoneNumberType = context.getString(ContactsUtils.getPhoneTypeLabelResource(Integer.valueOf(numberType)));

								if (numberType == CommonDataKinds.Phone.TYPE_CUSTOM) {
									columnIndex = phonesCursor.getColumnIndex(CommonDataKinds.Phone.LABEL);
									String phoneNumberLabel = phonesCursor.getString(columnIndex);
									// A custom type with no label text falls back to the generic
									// custom string so the placeholder is still filled.
									if (TextUtils.isEmpty(phoneNumberLabel)) {
										phoneNumberLabel = context.getString(R.string.st_custom);
									}
									if(!TextUtils.isEmpty(phoneNumberLabel)) {
										phoneNumberType = String.format(phoneNumberType, phoneNumberLabel);
									}
								}else if(CommonDataKinds.Phone.TYPE_ASSISTANT == numberType) {
									phoneNumberType = String.format(phoneNumberType, context.getString(R.string.assistant));
								}

								dataBundle.putString("phoneNumber", phoneNumber);
								dataBundle.putInt("phoneNumberInt", numberType);
								dataBundle.putString("phoneNumberType", phoneNumberType);

								defaultMsgNumber = phoneNumber;
								dataBundle.putString("defaultMsgNumber", defaultMsgNumber);
							}
						} else if (1 < phoneCount) {
							boolean foundPrimary = false;
							String firstorderedNumber = null;
							String firstMobileNumber = null;
							int firstorderedType = -1;
							String firstorderedPhoneNumberType = null;
							try {
								// Rewinds before the loop so the first row is not skipped if the
								// cursor was already moved.
								phonesCursor.moveToPosition(-1);
								while (phonesCursor.moveToNext()) {
									columnIndex = phonesCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
									phoneNumber = phonesCursor.getString(columnIndex);

									columnIndex = phonesCursor.getColumnIndex(CommonDataKinds.Phone.TYPE);
									int numberType = phonesCursor.getInt(columnIndex);
									columnIndex = phonesCursor.getColumnIndex(CommonDataKinds.Phone.IS_SUPER_PRIMARY);
									int isPrimary = phonesCursor.getInt(columnIndex);

									if(DEBUG) Log.d(TAG, "createContextMenu isSuperPrimary: " + isPrimary);
									// foundPrimary keeps only the first super-primary row; later
									// ones are ignored.
									if(!foundPrimary && (1 == isPrimary)){
										phoneNumberType = context.getString(ContactsUtils.getPhoneTypeLabelResource(Integer.valueOf(numberType)));

										if (numberType == CommonDataKinds.Phone.TYPE_CUSTOM) {
											columnIndex = phonesCursor.getColumnIndex(CommonDataKinds.Phone.LABEL);
											String phoneNumberLabel = phonesCursor.getString(columnIndex);
											if (TextUtils.isEmpty(phoneNumberLabel)) {
												phoneNumberLabel = context.getString(R.string.st_custom);
											}
											if(!TextUtils.isEmpty(phoneNumberLabel)) {
												phoneNumberType = String.format(phoneNumberType, phoneNumberLabel);
											}
										}else if(CommonDataKinds.Phone.TYPE_ASSISTANT == numberType) {
											phoneNumberType = String.format(phoneNumberType, context.getString(R.string.assistant));
										}
										dataBundle.putString("phoneNumber", phoneNumber);
										dataBundle.putInt("phoneNumberInt", numberType);
										dataBundle.putString("phoneNumberType", phoneNumberType);
										foundPrimary = true;

										defaultMsgNumber = phoneNumber;
										dataBundle.putString("defaultMsgNumber", defaultMsgNumber);
									}
									// The first row's number and formatted label are kept as the
									// last fallback.
									if(TextUtils.isEmpty(firstorderedNumber)){
										firstorderedNumber = phoneNumber;
										firstorderedType = numberType;
										firstorderedPhoneNumberType = context.getString(ContactsUtils.getPhoneTypeLabelResource(Integer.valueOf(numberType)));
										if (firstorderedType == CommonDataKinds.Phone.TYPE_CUSTOM) {
											columnIndex = phonesCursor.getColumnIndex(CommonDataKinds.Phone.LABEL);
											String phoneNumberLabel = phonesCursor.getString(columnIndex);
											if (TextUtils.isEmpty(phoneNumberLabel)) {
												phoneNumberLabel = context.getString(R.string.st_custom);
											}
											if(!TextUtils.isEmpty(phoneNumberLabel)) {
												firstorderedPhoneNumberType = String.format(firstorderedPhoneNumberType, phoneNumberLabel);
											}
										}else if(CommonDataKinds.Phone.TYPE_ASSISTANT == numberType) {
											firstorderedPhoneNumberType = String.format(firstorderedPhoneNumberType, context.getString(R.string.assistant));
										}
									}
									if(TextUtils.isEmpty(firstMobileNumber) && CommonDataKinds.Phone.TYPE_MOBILE == numberType){
										firstMobileNumber = phoneNumber;
									}
								}
								// If no number in the list is non-empty, phoneNumber and the label
								// end up null and "phoneNumberInt" is stored as -1.
								if(!foundPrimary){
									int numberType = -1;
									if(!TextUtils.isEmpty(firstMobileNumber)) {
										phoneNumber = firstMobileNumber;
										numberType = CommonDataKinds.Phone.TYPE_MOBILE;
										// The fallback mobile number uses the plain mobile label;
										// no custom label is needed for that type.
										phoneNumberType = context.getString(ContactsUtils.getPhoneTypeLabelResource(Integer.valueOf(numberType)));
									}
									else if(!TextUtils.isEmpty(firstorderedNumber)){
										phoneNumber = firstorderedNumber;
										numberType = firstorderedType;
										phoneNumberType = firstorderedPhoneNumberType;
									}
									dataBundle.putString("phoneNumber", phoneNumber);
									dataBundle.putInt("phoneNumberInt", numberType);
									dataBundle.putString("phoneNumberType", phoneNumberType);
									defaultMsgNumber = phoneNumber;
									dataBundle.putString("defaultMsgNumber", defaultMsgNumber);
								}
							}catch (IllegalArgumentException e) {
								Log.w(TAG, "createContextMenu e", e);
							}
						}
					} finally {
						phonesCursor.close();
					}
				}

				// "Add to private" is offered only when the contact has a number and the
				// group-type query returns no rows or no cursor.
				boolean isAddToPrivate = false;
				if (!TextUtils.isEmpty(phoneNumber)) {
					Cursor phoneCursor = HTCDataMimetypeUtil.queryHTCDataGroupTypeForContact(
							cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.ContactsContract.Data._ID)),
							context.getContentResolver() , 3);
					if ((phoneCursor == null) || phoneCursor.getCount() == 0) {
						isAddToPrivate = true;
					}
					if (phoneCursor != null) {
						phoneCursor.close();
					}
				}

				// Header title falls back from the display name to the chosen number to a generic
				// unknown-contact string.
				if (!TextUtils.isEmpty(displayName)) {
					menu.setHeaderTitle(displayName);
				} else if (!TextUtils.isEmpty(phoneNumber)) {
					menu.setHeaderTitle(phoneNumber);
				} else {
					menu.setHeaderTitle(R.string.unknown_contacts);
				}

				//Call
				if (!TextUtils.isEmpty(phoneNumber)) {
					StringBuilder callLabelStringBuilder = new StringBuilder();
					// SIM contacts get a generic call label, yellow-pages entries a "call main"
					// label, and others the number's type label, which can leave the label empty
					// when no type label was found.
					if (!SIMAccount.isSIMContactAccountType(accountType)){
						if("com.htc.yellowpages".equals(accountType))
						{
							callLabelStringBuilder.append(context.getString(R.string.call_main));
						}else
						{
							if(!TextUtils.isEmpty(phoneNumberType)) {
								callLabelStringBuilder.append(phoneNumberType);
							}
						}
					} else {
						callLabelStringBuilder.append(context.getString(R.string.va_call));
					}

					menu.add(groupId, CONTEXT_MENU_ITEM_CALL_PRIMARY, CONTEXT_MENU_ITEM_CALL_PRIMARY, callLabelStringBuilder.toString());
				}

				// Yellow-pages entries get only a delete item here and then skip edit, share,
				// block, private, widget, IP-dial and message items; this branch also stores no
				// "photoId" or "fragmentId".
				if("com.htc.yellowpages".equals(accountType)){
					menu.add(groupId, CONTEXT_MENU_DELETE_CONTACT, CONTEXT_MENU_DELETE_CONTACT, R.string.menu_popup_deleteContact);	
					long contactId = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.ContactsContract.Data._ID));
					/*get raw_contact_id with contacts_id*/
					String[] projection = new String[]{
							RawContacts._ID,
							RawContacts.CONTACT_ID,
					};
					// Finds a raw contact for this contact; the first row wins, and if there is
					// none the contact id itself is used as the raw id.
					String selection = RawContacts.CONTACT_ID + " = '" + contactId + "'";
					Cursor rawCursor = context.getContentResolver().query(RawContacts.CONTENT_URI,projection,selection,null,null);
					long rawContactId = contactId;
					if( null != rawCursor){
						if(rawCursor.moveToNext()){
							rawContactId = rawCursor.getLong(0);
						}
						rawCursor.close();
					}

					dataBundle.putLong("id", contactId);
					dataBundle.putLong("raw_contact_id", rawContactId);

				}else{
				//Edit Contact
				long contactId = 0;
				try{
					contactId = cursor.getLong(cursor.getColumnIndexOrThrow(android.provider.ContactsContract.Data._ID));
					// A non-zero "contact_is_read_only" value blocks editing; SIM contacts must
					// also pass isEditableContact.
					final boolean readOnly = (0L != cursor.getLong(cursor.getColumnIndexOrThrow("contact_is_read_only"))) ? true : false;
					final boolean isSIMAccount = SIMAccount.isSIMContactAccountType(accountType);
					boolean canEdit = !readOnly;

					if(isSIMAccount)
					{
						if(canEdit && ContactsUtils.isEditableContact(context, accountType, null))
						{
							canEdit = true;
						}
						else
						{
							canEdit = false;
						}
					}

					// When extra SIM dial numbers are enabled, a read-only SIM account name also
					// removes edit and delete.
					if(Constants.isSIMExtraDialNumberEnabled){
						final int extAccoutNameeIdx = cursor.getColumnIndex("ext_account_name");

						if(0 <= extAccoutNameeIdx){
							final String ext_account_name = cursor.getString(extAccoutNameeIdx);
							if(ext_account_name!=null && SIMAccount.isReadOnlySIMAccountName(ext_account_name)){
								canEdit = false ;
							}
						}
					}

					if (canEdit) {
						menu.add(groupId, CONTEXT_MENU_EDIT_CONTACT, CONTEXT_MENU_EDIT_CONTACT, R.string.menu_popup_editContact);
					}

					//Delete Contact
					if (canEdit) {
						menu.add(groupId, CONTEXT_MENU_DELETE_CONTACT, CONTEXT_MENU_DELETE_CONTACT, R.string.menu_popup_deleteContact);
					}
				}catch(IllegalArgumentException e){
					if (DEBUG) {
						Log.w(TAG, e.toString());
					}
				}

				//Send Contact as vCard
				//socialnetwork not support vcard
				if (!"com.htc.socialnetwork.facebook".equals(accountType) 
						&& !"com.facebook.auth.login".equals(accountType) && !isRestricted(cursor)) {
					MenuItem item;
					if (!FeatureUtil.customizeMenuStringForSendContactbySMS()) {
						item = menu.add(groupId, CONTEXT_MENU_SHARE_CONTACT_VIA_SMS, CONTEXT_MENU_SHARE_CONTACT_VIA_SMS, R.string.menu_sendContactAsVcard);
					} else {
						item = menu.add(groupId, CONTEXT_MENU_SHARE_CONTACT_VIA_SMS, CONTEXT_MENU_SHARE_CONTACT_VIA_SMS, R.string.htc_menu_send_contact_by_message);
					}
					boolean enable = ContactsUtils.supportSendContactAppExisted(context, getContactUri(dataBundle));
					item.setEnabled(enable);
				}

				// -1 marks a column that was not found; the block item needs both values read from
				// the cursor.
				int sendToVoiceMail = -1;
				int vip = -1;
				boolean isSIMSDN = false;
				boolean isSIMFDN = false;
				try{
					sendToVoiceMail = cursor.getInt(cursor.getColumnIndexOrThrow(Contacts.SEND_TO_VOICEMAIL));
				}catch(IllegalArgumentException e){
					if (DEBUG) {
						Log.w(TAG, e.toString());
					}
				}
				columnIndex = cursor.getColumnIndex("vip");
				if(columnIndex >= 0){
					vip = cursor.getInt(columnIndex);
				}
				//SIM_SDN can't be block
				if(Constants.isSIMExtraDialNumberEnabled){
					columnIndex = cursor.getColumnIndex("ext_account_name");
					if(columnIndex >= 0) {
						String accountName = cursor.getString(columnIndex);
						if(!TextUtils.isEmpty(accountName) && accountName.equals("SIM_SDN")) {
							isSIMSDN = true;
						}
						if(!TextUtils.isEmpty(accountName) && accountName.equals("SIM_FDN")){
							isSIMFDN = true;
						}
					}
				}

				boolean couldBlock = !isSIMFDN && BlacklistUtil.couldAddToBlockCaller(vip, sendToVoiceMail, isSIMSDN);
				if(-1 != sendToVoiceMail && -1 != vip && couldBlock) {
					if (!TextUtils.isEmpty(phoneNumber)) {
						menu.add(groupId, CONTEXT_MENU_ADD_AS_BLACKLIST, CONTEXT_MENU_ADD_AS_BLACKLIST, R.string.htc_menu_add_to_blacklist);

						if(FeatureUtil.isCTProjectEnableVIPGroup()){
							// columnIndex is reused here to hold a string resource id, not a
							// column index.
							columnIndex = ResourcesUtils.getVIPString.res_htc_ListItemAddVIPContact();
							menu.add(groupId, CONTEXT_MENU_ADD_AS_VIP, CONTEXT_MENU_ADD_AS_VIP, columnIndex);
						}
					}
				}

				// Add to private
				if (isAddToPrivate && !isSIMSDN && !isSIMFDN) {
					menu.add(groupId, CONTEXT_MENU_ADD_AS_PRIVATE, CONTEXT_MENU_ADD_AS_PRIVATE, R.string.menu_add_private_contact);
				}

				//Set action for Glance 
				menu.add(groupId, CONTEXT_MENU_SET_WIDGET_ACTION, CONTEXT_MENU_SET_WIDGET_ACTION, R.string.menu_setWidgetAction);

				//IP-dialer
				if(FeatureUtil.isIPDialEnable()){
					// This checks only for null, unlike the other number checks, which also reject
					// an empty string.
					if(phoneNumber != null) {
						menu.add(groupId, CONTEXT_MENU_IP_DIAL, CONTEXT_MENU_IP_DIAL, R.string.htc_ip_dial);
					}
				}
				//Send message
				if (!TextUtils.isEmpty(defaultMsgNumber)) {
					StringBuilder sms_labelStringBuilder = new StringBuilder();
					sms_labelStringBuilder.append(context.getString(R.string.htc_RecentCallPage_SendMsg));
					menu.add(groupId, CONTEXT_MENU_ITEM_SEND_SMS_DEFAULT, CONTEXT_MENU_ITEM_SEND_SMS_DEFAULT, sms_labelStringBuilder.toString());
				}

				// photoId stays 0 when the column is absent; selectContextMenu then sends no
				// "hasPhoto" extra.
				int photoIdColumnIdx = cursor.getColumnIndex(Data.PHOTO_ID);
				long photoId = 0;
				if(photoIdColumnIdx>-1){
					photoId = cursor.getLong(photoIdColumnIdx);
				}
				dataBundle.putLong("id", contactId);
				dataBundle.putLong("photoId", photoId);
				dataBundle.putLong("fragmentId", groupId);

			}
			}
		}
		return dataBundle;
	}

	/**
	 * Returns true only when an action was started or a dialog was shown. Returns false for null
	 * items, ids outside this class's range, a null Bundle, a group id different from
	 * "fragmentId", or menu info that is not adapter menu info.
	 */
	public static boolean selectContextMenu(MenuItem item, Context context, Bundle bundle) {
		boolean handled = false;
		String phoneNumber = null;
		// Only ids reserved for this menu are handled here
		if(null != item && CONTEXT_MENU_BASE <= item.getItemId() 
				&& item.getItemId() <= (CONTEXT_MENU_BASE + 100)){
			// "fragmentId" defaults to 0, so a Bundle without it matches only group 0 items.
			if(null== bundle || (bundle.getLong("fragmentId", 0) != item.getGroupId())){
				return false;
			}
			
			AdapterView.AdapterContextMenuInfo menuInfo = null;
			try {
				// The cast is only a check: menu info of another type means the item did not come
				// from an adapter list. A null value passes the cast.
				menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			}
			catch (ClassCastException e) {
				return false;
			}
			switch (item.getItemId()) {
			// Call primary phone number
			case CONTEXT_MENU_ITEM_CALL_PRIMARY: {
				phoneNumber = bundle.getString("phoneNumber");
				if (!TextUtils.isEmpty(phoneNumber)) {
					// The call goes through ContactsUtils.makePhoneCall with caller details as
					// extras; personId is sent as a string and numberType defaults to 0 when
					// absent.
					Intent intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, DialUtils.makeDialUri(phoneNumber));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if(bundle.getLong("photoId", 0) > 0){
						intent.putExtra("hasPhoto", true);
					}
					long personId = bundle.getLong("id", 0);
					String name = bundle.getString("displayName");
					int phoneNumberTypeInt = bundle.getInt("phoneNumberInt", 0);

					intent.putExtra("personId", String.valueOf(personId));
					intent.putExtra("name", name);
					intent.putExtra("number", phoneNumber);
					intent.putExtra("numberType", phoneNumberTypeInt);
					intent.putExtra("fromDialer", true );

					ContactsUtils.makePhoneCall(context, intent);
					handled = true;
				}
				break;
			}

			// Send message with primary phone number
			case CONTEXT_MENU_ITEM_SEND_SMS_PRIMARY: {
				phoneNumber = bundle.getString("phoneNumber");
				if (!TextUtils.isEmpty(phoneNumber)) {
					ContactsUtils.initiateSms(context, phoneNumber);
					handled = true;
				}
				break;
			}

			// Edit contact
			case CONTEXT_MENU_EDIT_CONTACT: {
				long contactId = bundle.getLong("id", 0);
				if (contactId > 0) {
					// Builds the URI from the contacts authority, e.g. id 42 gives the authority
					// URI followed by "/contacts/42"; id 0 or less does nothing.
					Uri contactUri = Uri.parse(ContactsContract.AUTHORITY_URI + "/contacts/" + contactId);
					Intent intent = new Intent(Intent.ACTION_EDIT, contactUri);
					context.startActivity(intent);
					handled = true;
				}
				break;
			}

			// Delete contact
			case CONTEXT_MENU_DELETE_CONTACT: {
				String currentAccountType = bundle.getString("accountType");
				boolean isSIMAccount = SIMAccount.isSIMContactAccountType(currentAccountType);
				boolean isSecondSIMAccount = SIMAccount.isSecondAccountType(currentAccountType);
				boolean isYellowPage = "com.htc.yellowpages".equals(currentAccountType);
				boolean isLinkContact = LinkUtils.isLinkedContact(bundle.getString("lookup"));
				Uri contactUri = getContactUri(bundle);
				// The yellow-pages URI is built even for other accounts; the delete dialog
				// receives it with the isYellowPage flag.
				Uri YPdeleteUri = getYellowPageDeleteUri(bundle);

				if (null != contactUri) {
					// The dialog is built through a callback; DeleteDialogCreateCompelete shows it
					// when ready. handled is true as soon as the request is made.
					ContactsUtils.getDeleteConfirmDialog(context, context.getContentResolver(), isSIMAccount, isSecondSIMAccount, contactUri,
							isYellowPage,YPdeleteUri,isLinkContact, null, new DeleteDialogCreateCompelete(context));
					handled = true;
				}
				break;
			}

			//send contact by vCard
			case CONTEXT_MENU_SHARE_CONTACT_VIA_SMS: {
				Uri contactUri = getContactUri(bundle);
				if (null != contactUri) {
					Intent intent = new Intent("com.htc.contacts.ACTION_SEND_CONTACT");
					// Sends the contact URI with the vCard MIME type under a custom action;
					// nothing happens when no contact URI can be built.
					intent.setDataAndType(contactUri, "text/x-vcard");
					context.startActivity(intent);
					handled = true;
				}
				break;
			}

			//Edit My Contact Card
			case CONTEXT_MENU_EDIT_MY_CONTACT_CARD: {
				Uri editUri = null;
				// Only a caller that put "LookUpUri" into the Bundle gets an edit screen here;
				// otherwise a warning is logged and false is returned.
				if (bundle.containsKey("LookUpUri")) {
					editUri = Uri.parse(bundle.getString("LookUpUri"));
				}
				if (null != editUri) {
					Intent intent = new Intent(Intent.ACTION_EDIT, editUri);
					context.startActivity(intent);
					handled = true;
				}else{
					Log.w(TAG,"selectContextMenu profileLookupUri NULL!");
				}
				break;
			}

			//Send My Contact Card
			case CONTEXT_MENU_SEND_MY_CONTACT_CARD: {
				long contactId = bundle.getLong("id", 0);
				// Id 0 falls back to the cached profile contact id.
				if(0 == contactId){
					Bundle res = cProfileUtils.getCacheProfileIds(context.getContentResolver());
					contactId = res.getLong(ContactsContract.Data.CONTACT_ID,0);
				}

				ContactsUtils.shareMyContactCard(context, contactId);
				handled = true;
				break;
			}
			case CONTEXT_MENU_ADD_AS_BLACKLIST:{
				Uri contatUri = getContactUri(bundle);
				boolean isSim = isSimContactItem(bundle);
				// Both block and VIP dialogs need the contact URI and whether the contact is a SIM
				// contact; handled is true only when a dialog was actually shown.
				HtcAlertDialog.Builder b = BlacklistUtil.createAddSingleBlacklistDialog(context, contatUri, isSim, null, null);
				if(b != null){
					Dialog dialog = b.show();
					if(dialog!=null){
						tryManageDialog(context, dialog);
						handled = true;
					}
				}
				break;
			}


			case CONTEXT_MENU_ADD_AS_VIP:{
				Uri contatUri = getContactUri(bundle);
				boolean isSim = isSimContactItem(bundle);
				HtcAlertDialog.Builder b = BlacklistUtil.createAddSingleVIPlistDialog(context, contatUri, isSim, null, null);
				if(b != null){
					Dialog dialog = b.show();
					if(dialog!=null){
						tryManageDialog(context, dialog);
						handled = true;
					}
				}
				break;
			}
			case CONTEXT_MENU_ADD_AS_PRIVATE:{
				final boolean isSIMContact = isSimContactItem(bundle);
				final long contact_id = bundle.getLong("id", 0);
				// The dialog is shown first and then handed to the activity when it is a
				// BaseActivity.
				Dialog dialog = HTCDataMimetypeUtil.createSetPrivateDialog(context, false, isSIMContact,contact_id , null);
				if(dialog != null){
					dialog.show();
					tryManageDialog(context, dialog);
					handled = true;
				}
				break;
			}

			case CONTEXT_MENU_IP_DIAL:{
				// Works only inside a BaseMainActivity. With saved IP prefixes it edits the number
				// with a prefix; with none it opens the screen for adding one.
				if(context instanceof BaseMainActivity){
					IpDialUtils ipDials = ((BaseMainActivity)context).getIpDialUtils();
					if (ipDials != null) {
						if (ipDials.getIpDialItemCount() > 0) {
							String number = bundle.getString("phoneNumber");
							ipDials.editNumberWithIpDialPrefix(context, number);
						} else {
							ipDials.launchEditIPDialActivity(context);            
						}
						handled = true;
					}
				}
				break;
			}

			case CONTEXT_MENU_SET_WIDGET_ACTION:{
				long contactId = bundle.getLong("id", 0);
				// The URI is built before the id check but used only when the id is positive.
				Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
				if (contactId > 0) {
					Intent intent = new Intent();
					intent.setClass(context, ContactGlanceSelectDefaultActionActivity.class);
					// setClassName replaces the component set on the line before, so the target is
					// named by package and class name strings.
					intent.setClassName("com.htc.contacts", "com.htc.contacts.ContactGlanceSelectDefaultActionActivity");
					intent.setData(contactUri);
					context.startActivity(intent);
					handled = true;
				}
				
				break;
			}

			case CONTEXT_MENU_ITEM_SEND_SMS_DEFAULT: {
				String defaultMsgNumber = bundle.getString("defaultMsgNumber");
				Uri smsToUri = Uri.fromParts("smsto", defaultMsgNumber, null);
				// The message target is an "smsto" URI with the chosen number; handled is true
				// even when no activity can take it, in which case only a warning is logged.
				Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
				try {
					context.startActivity(it);
				} catch (ActivityNotFoundException ex) {
					Log.w(TAG,"selectContextMenu No activity found for intent: " + it);
				}
				handled = true;
				break;
			}
			}

		}else{
			if (DEBUG) {
				Log.d(TAG, "Warning, the context menu id:"+((null==item)? 0 : item.getItemId()) +"is from other instance, so return!");
			}
		}

		return handled;
	}

	/**
	 * Uses a null context, which is passed on to the send-app check.
	 */
	public static void setupContextMenuForHeader(ContextMenu menu) {
		setupContextMenuForHeader(null, menu);
	}

	/**
	 * Items use group 0 to match the "fragmentId" default that selectContextMenu reads. The send
	 * item is disabled when no app can send a contact card.
	 */
	public static void setupContextMenuForHeader(Context context, ContextMenu menu) {
		menu.setHeaderTitle(R.string.nn_my_profile);
		menu.add(0, CONTEXT_MENU_EDIT_MY_CONTACT_CARD, CONTEXT_MENU_EDIT_MY_CONTACT_CARD, R.string.va_edit);
		MenuItem item = menu.add(0, CONTEXT_MENU_SEND_MY_CONTACT_CARD, CONTEXT_MENU_SEND_MY_CONTACT_CARD, R.string.menu_sendMyContactCard);
		boolean enable = ContactsUtils.supportSendContactAppExisted(context, null);
		item.setEnabled(enable);
	}

	/**
	 * Returns true only for an open cursor that has a "single_is_restricted" column with a
	 * positive value; a missing column means not restricted.
	 */
	private static boolean isRestricted(Cursor cursor) {
		boolean isRestricted = false;
		if (null != cursor && !cursor.isClosed()) {
			int columnIndex = cursor.getColumnIndex("single_is_restricted");
			if (columnIndex >= 0) {
				int restricted = cursor.getInt(columnIndex);
				if (restricted > 0) {
					isRestricted = true;
				}
			}
		}
		return isRestricted;
	}

	/**
	 * Lets the hosting BaseActivity manage the dialog; other contexts leave it unmanaged.
	 */
	private static void tryManageDialog(final Context context, final android.app.Dialog dialog) {
		if(context instanceof BaseActivity){
			((BaseActivity)context).manageDialog(dialog);
		}
	}

	/**
	 * Receives the built delete dialog from ContactsUtils and shows it. The context is held weakly
	 * so this callback does not keep it reachable; if it was collected, the dialog is still shown
	 * but not handed to an activity.
	 */
	private static class DeleteDialogCreateCompelete implements ContactsUtils.CreateDeleteDialogCompelete{
		WeakReference<Context> mTarget;

		public DeleteDialogCreateCompelete(Context target){
			mTarget = new WeakReference<Context>(target);
		}

		@Override
		public void dialogCreateComplete(HtcAlertDialog.Builder dialogBuilder) {
			if(null != dialogBuilder){
				// deferred dialog creation
				Dialog dialog = dialogBuilder.show();

				if(null!= mTarget){
					Context target = mTarget.get();
					if(null != target){
						tryManageDialog(target, dialog);
					}
				}
			}
		}
	}

	/**
	 * Returns null when "id" is missing or 0. With a lookup key it builds a lookup URI from key
	 * and id; otherwise a plain contact URI ending in the id.
	 */
	private static Uri getContactUri(Bundle bundle){
		long contactId = bundle.getLong("id", 0);
		String lookupKey = bundle.getString("lookup");
		Uri uri = null;
		if(0 != contactId){
			if(!TextUtils.isEmpty(lookupKey)){
				uri = Contacts.getLookupUri(contactId, lookupKey);
			}else{
				uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
			}
		}
		return uri;
	}

	/**
	 * The raw contact id is cast to int, so values beyond the int range wrap. Example: raw id 7
	 * gives a content URI on the yellow-pages authority with path pages/7.
	 */
	private static Uri getYellowPageDeleteUri(Bundle bundle)
	{
		int Id = (int)bundle.getLong("raw_contact_id", 0);
		return new Uri.Builder().scheme("content").authority("com.htc.yellowpages")
				.appendPath("pages").appendPath(String.valueOf(Id)).build();
	}
	/**
	 * Decides SIM handling from the account type stored in the Bundle; a missing key is passed on
	 * as null.
	 */
	private static boolean isSimContactItem(Bundle bundle){
		String currentAccountType = bundle.getString("accountType");
		return SIMAccount.isSIMContactAccountType(currentAccountType);
	}
}
