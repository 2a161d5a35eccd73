package com.htc.contacts.util;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import com.htc.contacts.HtcContactInfoBase;
import com.htc.contacts.HtcContactInfoUnknown;
import com.htc.contacts.HtcProfileContactInfo;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.model.BaseAccountType;
import com.htc.contacts.ui.ContactsPreferencesActivity;
import com.htc.contacts.widget.title.DetailActionBar;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib3.phonecontacts.telephony.HtcCdmaModifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class ContactsUtils {

	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	public static Intent getViewIndependentMailIntent(HtcContactInfoBase info) {
		Intent intent = null;
		// A null contact gives a null intent, so callers must check before starting it.
		if (info != null) {
			intent = new Intent();

			intent.setClassName("com.htc.contacts", "com.htc.contacts.ContactDetailMailActivity2");

			intent.putExtra("independent", true);
			intent.putExtra("independentName", info.sDisplayName);
			intent.putExtra("SimType", info.isSimType());
			intent.putExtra("SecondSimType", info.isSecondSimType());
			intent.putExtra("Presence", info.mPresence);
			intent.putExtra("ChatCapability", info.mChatCapability);
			intent.putExtra("MyPhonebookType", info.isMyPhonebookType());
			intent.putExtra("independentUnknown", info.isUnknownType());
			intent.putStringArrayListExtra("independentEmailList", info.getEmailStringList());
			intent.putStringArrayListExtra("independentNumberList", info.getNumberStringList());
		}
		return intent;
	}

	/**
	 * Get the date string using settings format.
	 *
	 * @param context
	 *            The context.
	 * @param date_seconds
	 *            The date in UTC milliseconds since January 1, 1970.
	 */
	public static String getDateStringUsingSettingsFormat(Context context, long date_seconds) {
		CharSequence pattern = TimeUtils.getDateFormat(context);
		return android.text.format.DateFormat.format(pattern, date_seconds).toString();
	}

	/**
	 * Get the date string using the short settings format.
	 *
	 * @param context
	 *            The context.
	 * @param date_seconds
	 *            The date in UTC milliseconds since January 1, 1970.
	 */
	public static String getDateStringUsingSettingsFormatShort(Context context, long date_seconds) {
		CharSequence pattern = TimeUtils.getDateFormatShort(context);
		return android.text.format.DateFormat.format(pattern, date_seconds).toString();
	}

	/**
	 * Get the date and time string using framework format.
	 *
	 * @param context
	 *            The context.
	 * @param date_seconds
	 *            The date in UTC milliseconds since January 1, 1970.
	 */
	public static String getDateCompleteString(Context context, long date_seconds) {
		// The millisecond value is split into local-time fields; seconds are dropped because only
		// the minute is copied into Time.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date_seconds);

		// get time/date format
		CharSequence datetimeFormat = context.getResources().getString(ResourcesUtils.FrameworkResource.getmonthDayYearString());

		// format datetime
		Time time = new Time();
		time.year = cal.get(Calendar.YEAR);
		time.month = cal.get(Calendar.MONTH);
		time.monthDay = cal.get(Calendar.DAY_OF_MONTH);
		time.hour = cal.get(Calendar.HOUR_OF_DAY);
		time.minute = cal.get(Calendar.MINUTE);

		// Time.format reads the fields set above; the Formatter step then only copies the string
		// into the default locale.
		String datestr = time.format(datetimeFormat.toString());

		StringBuilder stringBuilder = new StringBuilder(50);
		Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

		String result = formatter.format("%s", datestr).toString();

		return result;
	}

	/**
	 * Build and returns the display label from the given parameters. If no appropriate display label can be build,
	 * returns null.
	 *
	 * @param context
	 *            the context
	 * @param mimeType
	 *            entry's mime type
	 * @param cursor
	 *            the cursor that contains info to build the label
	 */
	public static final CharSequence getDisplayLabel(Context context, String mimeType, Cursor cursor) {
		int typeColumnIndex;
		int labelColumnIndex;

		// An SMS address row is read with the phone TYPE and LABEL columns and then labelled from
		// the phone type array, since the mime type is rewritten to the phone one before the
		// second overload runs.
		if (Phone.CONTENT_ITEM_TYPE.equals(mimeType) || "vnd.android.cursor.item/sms-address".equals(mimeType)) {
			mimeType = Phone.CONTENT_ITEM_TYPE;
			typeColumnIndex = cursor.getColumnIndex(Phone.TYPE);
			labelColumnIndex = cursor.getColumnIndex(Phone.LABEL);
		} else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
			typeColumnIndex = cursor.getColumnIndex(Email.TYPE);
			labelColumnIndex = cursor.getColumnIndex(Email.LABEL);
		} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
			typeColumnIndex = cursor.getColumnIndex(StructuredPostal.TYPE);
			labelColumnIndex = cursor.getColumnIndex(StructuredPostal.LABEL);
		} else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
			typeColumnIndex = cursor.getColumnIndex(Organization.TYPE);
			labelColumnIndex = cursor.getColumnIndex(Organization.LABEL);
		} else {
			// Any other mime type has no type/label columns to read, so the caller gets null
			// instead of an empty label.
			return null;
		}

		// If the cursor lacks the TYPE or LABEL column, getColumnIndex gives -1 and these reads
		// are made with that index.
		final int type = cursor.getInt(typeColumnIndex);
		final CharSequence customLabel = cursor.getString(labelColumnIndex);

		return getDisplayLabel(context, mimeType, type, customLabel);
	}

	/**
	 * Create a label according to what kind of info's type
	 *
	 * @param context
	 *            caller's context
	 * @param infoMimeType
	 *            must be one of: ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
	 *            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
	 *            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
	 *            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
	 * @param infoType
	 *            the info's type
	 * @param infoTypeLabel
	 *            the user input label text
	 * @return label
	 */
	public static final CharSequence getDisplayLabel(Context context, String infoMimeType, int infoType, CharSequence infoTypeLabel) {

		final int labelArrayResId;

		CharSequence label = "";
		if (Phone.CONTENT_ITEM_TYPE.equals(infoMimeType)) {
			labelArrayResId = ResourcesUtils.FrameworkResource.getPhoneTypesArray();
		} else if (Email.CONTENT_ITEM_TYPE.equals(infoMimeType)) {
			labelArrayResId = ResourcesUtils.FrameworkResource.getEmailAddressTypesArray();
		} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(infoMimeType)) {
			labelArrayResId = ResourcesUtils.FrameworkResource.getPostalAddressTypesArray();
		} else if (Organization.CONTENT_ITEM_TYPE.equals(infoMimeType)) {
			labelArrayResId = ResourcesUtils.FrameworkResource.getOrganizationTypesArray();
		} else {
			// An unsupported mime type yields an empty label, not null, unlike the cursor overload
			// above.
			return label;
		}

		// Type 0 is the custom type: its text comes from the user label, and with an empty label
		// the result stays "" rather than null.
		if (infoType != 0) {
			// get the label according to the infoType
			final CharSequence[] labelArray = context.getResources().getTextArray(labelArrayResId);

			// A positive type maps to array slot type - 1, so type 1 reads slot 0 and type 3 reads
			// slot 2. The array must have at least infoType entries, or this throws
			// ArrayIndexOutOfBoundsException.
			if ((infoType - 1) >= 0) {
				// -1 because of starting from TYPE_CUSTOM offset
				label = labelArray[infoType - 1];
			} else {
				// negative type, fall back to the first label
				label = labelArray[0];
			}

		} else if (!TextUtils.isEmpty(infoTypeLabel)) {
			// custom type, use the user input label
			label = infoTypeLabel;
		}

		return label;
	}

	/**
	 * Decodes the contact photo stored in the given cursor column, or returns null if the cursor is null.
	 *
	 * @param photoData
	 *            cursor contains photo data.
	 * @param photoDataIndex
	 *            photo data column index in cursor.
	 * @param photoOpts
	 *            the decode options, can be set to null.
	 * @return A bitmap for the photo.
	 */
	public static Bitmap loadContactPhoto(Cursor photoData, int photoDataIndex, BitmapFactory.Options photoOpts) {
		Bitmap photoBm = null;

		if (photoData == null) {
			return null;
		} else {
			// The column must hold a non-null blob; a null value makes photoBytes.length throw.
			byte[] photoBytes = photoData.getBlob(photoDataIndex);
			// decodeByteArray returns null for bytes it cannot decode, so a non-null cursor can
			// still yield null.
			photoBm = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, photoOpts);
		}

		return photoBm;
	}

	public static Bitmap loadPlaceholderPhoto(int placeholderImageResource, Context ctx,
			BitmapFactory.Options photoOpts) {
		// Resource id 0 is never valid, so it means no placeholder.
		if (placeholderImageResource == 0) {
			return null;
		}

		return BitmapFactory.decodeResource(ctx.getResources(), placeholderImageResource, photoOpts);
	}

	/**
	 * Loads a contact photo by data id or null if no photo was found.
	 *
	 * @param context
	 *            the Context
	 * @param dataId
	 *            the dataId
	 * @param photoOpts
	 *            the decode options, can be set to null.
	 * @return A bitmap for the photo.
	 */
	public static Bitmap loadContactPhoto(Context context, long dataId, BitmapFactory.Options photoOpts) {
		Cursor cursor = null;
		Bitmap photoBm = null;
		try {
			// Ids of zero or below skip the query and return null.
			if (dataId > 0) {
				cursor = context.getContentResolver().query(
						ContentUris.withAppendedId(Data.CONTENT_URI, dataId),
						new String[] { Photo.PHOTO }, null, null, null);
				// A missing row or a null photo column both give null instead of an exception.
				if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {

					byte[] photoBytes = cursor.getBlob(0);
					photoBm = BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length, photoOpts);

				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return photoBm;
	}

	/**
	 * Returns the IM provider name for the given IM protocol id.
	 *
	 * @param protocol
	 *            A contact's IM protocol id.
	 * @return the IM provider, or null for an unknown protocol
	 */
	public static String lookupProviderNameFromId(int protocol) {
		switch (protocol) {
		case Im.PROTOCOL_AIM:
			return "AIM";
		case Im.PROTOCOL_MSN:
			return "MSN";
		case Im.PROTOCOL_YAHOO:
			return "Yahoo";
		case Im.PROTOCOL_SKYPE:
			return "SKYPE";
		case Im.PROTOCOL_QQ:
			return "QQ";
		case Im.PROTOCOL_GOOGLE_TALK:
			return "GTalk";
		case Im.PROTOCOL_ICQ:
			return "ICQ";
		case Im.PROTOCOL_JABBER:
			return "JABBER";
		}
		return null;
	}

	public static Intent buildImIntent(ContentValues before) {
		boolean isEmail = Email.CONTENT_ITEM_TYPE.equals(before.getAsString(Data.MIMETYPE));
		// An email row needs no protocol; any other row must carry a protocol value that parses as
		// an integer, or no intent is built.
		if (!isEmail && !isProtocolValid(before)) {
			return null;
		}

		// An email row is handled as a GTalk address, so its data becomes the IM handle under the
		// "gtalk" authority.
		Integer protocol = isEmail ? Im.PROTOCOL_GOOGLE_TALK : before.getAsInteger(Im.PROTOCOL);
		String host = before.getAsString(Im.CUSTOM_PROTOCOL);
		String data = before.getAsString(Data.DATA1);

		// Only a custom protocol keeps the user-entered host; every known id replaces it with the
		// fixed provider name, and an unknown id gives a null host and so no intent.
		if (protocol != Im.PROTOCOL_CUSTOM) {
			host = ContactsUtils.lookupProviderNameFromId(protocol);
		}
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(data)) {
			return null;
		}

		String authority = host.toLowerCase();
		Uri imUri = new Uri.Builder().scheme("imto").
				authority(authority).appendPath(data).build();

		Intent intent = new Intent(Intent.ACTION_SENDTO, imUri);
		return intent;
	}

	/**
	 * Returns true if the specified contact value has a defined protocol, and false otherwise.
	 */
	private static boolean isProtocolValid(ContentValues contactValues) {
		String protocolString = contactValues.getAsString(Im.PROTOCOL);
		if (protocolString != null) {
			try {
				// The value is parsed only to test that it is numeric; the parsed number is thrown
				// away.
				Integer.valueOf(protocolString);
				return true;
			}
			catch (NumberFormatException e) {
				// The protocol value is not an integer.
			}
		}
		return false;
	}

	public static long queryForContactId(ContentResolver cr, long rawContactId) {
		Cursor contactIdCursor = null;
		long contactId = -1;
		try {
			contactIdCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts.CONTACT_ID },
					ContactsContract.RawContacts._ID + "=" + rawContactId, null, null);
			if (contactIdCursor != null && contactIdCursor.moveToFirst()) {
				contactId = contactIdCursor.getLong(0);
			}
		} finally {
			if (contactIdCursor != null) {
				contactIdCursor.close();
			}
		}
		return contactId;
	}

	/**
	 * Query super primary phone number
	 */
	public static String querySuperPrimaryPhone(ContentResolver cr, long contactId) {
		Cursor c = null;
		String phone = null;
		try {
			Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
					Contacts.Data.CONTENT_DIRECTORY);
			c = cr.query(uri,
					new String[] { Phone.NUMBER },
					"mimetype=mimetype AND is_super_primary=1", null, null);
			if (c != null && c.moveToFirst()) {
				phone = c.getString(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return phone;
	}

	public static long queryForRawContactId(ContentResolver cr, long contactId) {
		Cursor rawContactIdCursor = null;
		long rawContactId = -1;
		try {
			rawContactIdCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID, },
					ContactsContract.RawContacts.CONTACT_ID + "=" + contactId, null,
					null);
			// A contact may own several raw contacts; only the first row the provider returns is
			// used, and -1 means none was found.
			if (rawContactIdCursor != null && rawContactIdCursor.moveToFirst()) {
				rawContactId = rawContactIdCursor.getLong(0);
			}
		} finally {
			if (rawContactIdCursor != null) {
				rawContactIdCursor.close();
			}
		}
		return rawContactId;
	}

	/**
	 * Query for RawContactIds
	 */
	public static ArrayList<Long> queryForAllRawContactIds(ContentResolver cr, long contactId) {
		Cursor rawContactIdCursor = null;
		ArrayList<Long> rawContactIds = new ArrayList<Long>();
		try {
			rawContactIdCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID, },
					ContactsContract.RawContacts.CONTACT_ID + "=" + contactId, null,
					null);
			if (rawContactIdCursor != null) {
				// Returns an empty list, never null, when the contact has no raw contacts or the
				// query gives no cursor.
				while (rawContactIdCursor.moveToNext()) {
					rawContactIds.add(rawContactIdCursor.getLong(0));
				}
			}
		} finally {
			if (rawContactIdCursor != null) {
				rawContactIdCursor.close();
			}
		}
		return rawContactIds;
	}

	public static void initiateSms(Context context, CharSequence address) {
		// Calls toString on the address, so a null address throws.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", address.toString(), null));
		context.startActivity(intent);
	}

	public static ContentValues getGroupDataById(ContentResolver cr, long groupId) {

		String[] projection = new String[] {
				ContactsContract.Groups._ID,
				ContactsContract.Groups.ACCOUNT_NAME,
				ContactsContract.Groups.ACCOUNT_TYPE,
				ContactsContract.Groups.SOURCE_ID,
				ContactsContract.Groups.TITLE,
				ContactsContract.Groups.TITLE_RES,
				ContactsContract.Groups.NOTES,
				ContactsContract.Groups.SYSTEM_ID,
				"data_set"
		};

		Uri uri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);

		Cursor cursor = null;
		cursor = cr.query(uri, projection, null, null, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {

					ContentValues values = new ContentValues();
					// _ID and TITLE_RES are read as ints; every other column is copied as a
					// string, so callers must read them with getAsString.
					for (String p : projection) {
						if (p.equals(ContactsContract.Groups.TITLE_RES) ||
								p.equals(ContactsContract.Groups._ID)) {
							int tmp = cursor.getInt(cursor.getColumnIndex(p));
							values.put(p, tmp);
						} else {
							String str = cursor.getString(cursor.getColumnIndex(p));
							values.put(p, str);
						}
					}

					return values;
				}
			} catch (Exception ex) {
				return null;
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	public static ArrayList<ContentValues> getGroupDataByIdList(ContentResolver cr, ArrayList<Long> groupIdList) {

		String[] projection = new String[] {
				ContactsContract.Groups._ID,
				ContactsContract.Groups.ACCOUNT_NAME,
				ContactsContract.Groups.ACCOUNT_TYPE,
				ContactsContract.Groups.SOURCE_ID,
				ContactsContract.Groups.TITLE,
				ContactsContract.Groups.TITLE_RES,
				ContactsContract.Groups.NOTES,
				ContactsContract.Groups.SYSTEM_ID,
				"sortorder",
				"data_set",
				"group_is_read_only",
		};

		// The ids are joined into "_id  IN ( 1,2,3 )  AND deleted = 0 ", so the list {1, 2, 3}
		// yields that exact clause and groups marked deleted are left out.
		final String selectionGroupId = "_id  IN ( ";

		// A null list gives null, but an empty list gives an empty result without querying,
		// because "IN ( )" would not be valid SQL.
		if (groupIdList == null) {
			return null;
		}

		int listSize = groupIdList.size();
		if (listSize == 0) {
			return new ArrayList<ContentValues>();
		}

		StringBuffer buf = new StringBuffer();
		for (int index = 0; index < listSize; index++) {
			long id = groupIdList.get(index);
			buf.append(id);
			if (index < (listSize - 1)) {
				buf.append(",");
			}
		}

		buf.insert(0, selectionGroupId);
		buf.append(" ) ");
		buf.append("  AND deleted = 0 ");
		final String where = buf.toString();
		ArrayList<ContentValues> valuesArray = new ArrayList<ContentValues>();
		// This raw group URI is queried instead of the public Groups URI used above; the
		// projection also asks for sortorder and group_is_read_only.
		Uri uri = HtcContactsContract.Groups.GROUP_RAW_URI;

		Cursor cursor = null;
		cursor = cr.query(uri, projection, where, null, null);

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {

					ContentValues values = new ContentValues();
					for (String p : projection) {
						if (p.equals(ContactsContract.Groups.TITLE_RES) ||
								p.equals(ContactsContract.Groups._ID) || p.equals("sortorder")) {
							int tmp = cursor.getInt(cursor.getColumnIndex(p));
							values.put(p, tmp);
						} else {
							String str = cursor.getString(cursor.getColumnIndex(p));
							values.put(p, str);
						}
					}

					valuesArray.add(values);

				}
			} catch (Exception ex) {
				if (DEBUG) {
					Log.w("ContactsUtils", "Exception when cursor move: " + ex);
				}
				return valuesArray;
			} finally {
				cursor.close();
			}
		}
		return valuesArray;
	}

	/**
	 * Get an Intent to open Profile Card
	 *
	 * @return the Intent to open my contact card
	 */
	public static Intent getMyContactCardIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("com.htc.contacts", "com.htc.contacts.MyContactLayerCarouselActivity");
		return intent;
	}

	public static Intent getIntentToAddFavorite(long rawContactId, int defaultMimeType) {
		// Ids of zero or below give a null intent.
		if (rawContactId > 0) {
			Intent intent = new Intent();
			intent.setClassName("com.htc.contacts",
					"com.htc.contacts.HtcContactGlanceSelectDefaultActionActivity");
			intent.putExtra("person_id", rawContactId);
			intent.putExtra("type", defaultMimeType);
			return intent;
		}
		return null;
	}

	public static boolean setHtcContactsPackage(Intent intent) {
		if (intent == null) {
			return false;
		}

		String pkg = PeopleApp.getInstance().getPackageName();
		// The package is set only when the app reports a non-empty name; false tells the caller
		// the intent was left unbound.
		if (!TextUtils.isEmpty(pkg)) {
			intent.setPackage(pkg);
			return true;
		}
		return false;
	}

	public static Intent getAddContactIntent() {
		Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
		intent.setPackage(PeopleApp.getInstance().getPackageName());
		return intent;
	}

	public static Intent getOpenContactDetailIntent(Uri contactInfoUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, contactInfoUri);
		intent.setPackage(PeopleApp.getInstance().getPackageName());
		return intent;
	}

	@Deprecated
	public static Intent getOpenContactDetailIntent(ContentResolver cr, long contactId, boolean isSimAccountType) {
		Intent intent = null;
		// Ids of zero or below give a null intent.
		if (0 < contactId) {
			Uri uriLookup = Contacts.getLookupUri(cr, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
			intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setPackage(PeopleApp.getInstance().getPackageName());

			if (isSimAccountType) {
				// The account type is appended as raw text, so this only forms a valid query when
				// the lookup URI has no query of its own; a null lookup URI would become the
				// string "null?...".
				uriLookup = Uri.parse(uriLookup + "?account_type=com.htc.contacts.sim");
			}
			intent.setData(uriLookup);
		}
		return intent;
	}

	/**
	 * Get the view intent for unknown card. The address is appended to the unknown contact uri when it is not empty.
	 *
	 * @param address the given address
	 * @param presentation the presentation of the given address
	 * @return the view intent for unknown card
	 */
	public static Intent getViewUnknownCardIntent(String address, int presentation) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setPackage(PeopleApp.getInstance().getPackageName());

		Uri uri = HtcContactsContract.UnknownContact.CONTENT_URI;
		// An empty or null address leaves the bare unknown-contact URI, yet the "number" extra is
		// still set to that value.
		if (!TextUtils.isEmpty(address)) {
			uri = Uri.withAppendedPath(uri, address);
		}
		intent.setData(uri);
		// SINGLE_TOP with CLEAR_TOP reuses an existing card activity and drops the ones above it
		// instead of stacking a new card.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("number", address);
		intent.putExtra("presentation", presentation);
		return intent;
	}

	public static Intent getDisplayOptionIntent(Context context) {
		Intent intent = new Intent(context, ContactsPreferencesActivity.class);
		return intent;
	}

	public static Intent getDeleteContactsIntent() {
		return new Intent("com.htc.contacts.ACTION_DELETE_CONTACT");
	}

	public static String getPhoneTypeString(Resources res, int type, boolean isEastLangFlag) {
		String result = null;
		if (null != res) {
			StringBuilder buf = new StringBuilder(15);
			if (getPhoneTypeString(res, type, buf, isEastLangFlag)) {
				result = buf.toString();
			}
		}
		return result;
	}

	public static boolean getPhoneTypeString(Resources res, int type, StringBuilder buf, boolean isEastLangFlag) {
		boolean ret = false;

		if (null != res && null != buf) {

			// The label resource depends only on the type; isEastLangFlag has no effect here.
			int labelRes = BaseAccountType.getPhoneTypeLabelResource(type);

			buf.append(res.getText(labelRes));
			// The result always ends in a colon, for example a mobile type gives its label
			// followed by ":".
			buf.append(":");
			ret = true;
		}

		return ret;
	}

	public final static void updateContactCardTitle(Activity activity, HtcContactInfoBase contact, String modifier,
			DetailActionBar row) {
		updateContactCardTitle(activity, null, contact, modifier, row);
	}

	public final static void updateContactCardTitle(Activity activity, View view, HtcContactInfoBase contact,
			String modifier,
			DetailActionBar row) {
		if (null == activity) {
			if (DEBUG)
				Log.d("ContactsUtils", "updateContactCardTitle activity null return!");
			return;
		}
		if (null == contact) {
			if (DEBUG)
				Log.d("ContactsUtils", "updateContactCardTitle contactInfo null return!");
			return;
		}

		String replaceStr = null;

		// For an unknown caller the default number is the fallback title, and a non-empty cName
		// takes its place.
		if (contact instanceof HtcContactInfoUnknown) {
			String displayStr = ((HtcContactInfoUnknown) contact).getDefaultPhoneNumber();
			replaceStr = displayStr;

			String cName = ((HtcContactInfoUnknown) contact).cName;
			if (!TextUtils.isEmpty(cName)) {
				replaceStr = cName;
			}

			// operator specific names for service numbers
			try {
				if (FeatureUtil.replaceN11NumberName()) {
					replaceStr = HtcCdmaModifier.overwriteCallerName(displayStr);
				} else if (FeatureUtil.customizeNumberNameforMovilnet()) {
					replaceStr = HtcCdmaModifier.getServiceName(displayStr);
				} else if (FeatureUtil.customizeNumberNameforCellSouth()) {
					replaceStr = HtcCdmaModifier.getCellSouthCallerName(displayStr);
				} else if (FeatureUtil.customizeNumberNameforACG()) {
					replaceStr = HtcCdmaModifier.getACGServiceName(displayStr);
				}
			} catch (NoSuchMethodException e) {

			}
		}
		// Only a non-empty replacement overwrites the display name, so a null or empty operator
		// result keeps the current name.
		if (null != replaceStr && !TextUtils.isEmpty(replaceStr)) {
			contact.sDisplayName = replaceStr;
		}
		// A profile contact, or contact type 999, with no name from either source shows the "me"
		// string.
		if ((contact instanceof HtcProfileContactInfo || 999 == contact.mContactType)
				&& replaceStr == null && contact.sDisplayName == null) {
			contact.sDisplayName = activity.getString(R.string.nn_me);
		}

		updateContactCardTitle(activity, view, contact.sDisplayName, contact.mPresence, contact.mChatCapability,
				contact.mContactTypeLabel,
				modifier, contact.bmRawPhoto, contact.isAllSimAccountType(), contact.isSecondSimType(),
				contact.isMyPhonebookType(), contact.isUnknownType(), row);
	}

}
