package com.htc.vcard;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Impp;
import ezvcard.property.Telephone;

/**
 * Writes contacts as vCards, one contact a call: init selects the contacts, createOneEntry returns the
 * next one's vCard (its name, numbers, e-mails, addresses, company, notes, web sites, nicknames,
 * birthday, IM addresses and photo; with the data ids given, only those rows besides the name).
 * The text is written by ez-vcard in the version the vCard type asks for.
 */
public class VCardComposer {
    private static final String CUSTOM = "X-ANDROID-CUSTOM";

    private final Context mContext;
    private final HashSet<Long> mSelectedDataIds;
    private final VCardVersion mVersion;
    private Cursor mCursor;
    private int mIdColumn;
    private Uri mEntityUri;
    private boolean mRemoveHTCData;
    private boolean mUseRawContact;
    private String mErrorReason = "";
    private String mContactName;

    public VCardComposer(Context context, int vcardType) {
        this(context, null, vcardType);
    }

    /** selectedDataIds: the data rows to write besides the name, or null for all of them. */
    public VCardComposer(Context context, Long[] selectedDataIds, int vcardType) {
        mContext = context;
        mSelectedDataIds = selectedDataIds == null ? null : new HashSet<Long>(Arrays.asList(selectedDataIds));
        mVersion = VCardConfig.isVersion30(vcardType) ? VCardVersion.V3_0 : VCardVersion.V2_1;
    }

    public boolean init(String selection, String[] selectionArgs) {
        if (mUseRawContact) {
            return init(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, selection, selectionArgs,
                    RawContactsEntity.CONTENT_URI);
        }
        return init(Contacts.CONTENT_URI, new String[] {Contacts._ID}, selection, selectionArgs,
                RawContactsEntity.CONTENT_URI);
    }

    /** Selects the contacts of contentUri and reads their rows from entityUri; false when there is none. */
    public boolean init(Uri contentUri, String[] projection, String selection, String[] selectionArgs, Uri entityUri) {
        mEntityUri = entityUri;
        mCursor = mContext.getContentResolver().query(contentUri,
                projection != null ? projection : new String[] {Contacts._ID}, selection, selectionArgs, null);
        if (mCursor == null || !mCursor.moveToFirst()) {
            mErrorReason = "no contact to export";
            terminate();
            return false;
        }
        mIdColumn = mCursor.getColumnIndex(Contacts._ID);
        return true;
    }

    /** With true, the rows of kinds no vCard property holds (the app's own data among them) are left out. */
    public void setRemoveHTCDataValue(boolean remove) {
        mRemoveHTCData = remove;
    }

    /** With true, each raw contact is written as a vCard of its own, selected among the raw contacts. */
    public void setUseRawContact(boolean useRawContact) {
        mUseRawContact = useRawContact;
    }

    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public boolean isAfterLast() {
        return mCursor == null || mCursor.isAfterLast();
    }

    /** The display name of the contact last written. */
    public String getContactName() {
        return mContactName;
    }

    public String getErrorReason() {
        return mErrorReason;
    }

    public void terminate() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    /** The vCard of the current contact, moving on to the next; null when its rows can't be read. */
    public String createOneEntry() {
        if (isAfterLast()) {
            return null;
        }
        long contactId = mCursor.getLong(mIdColumn);
        mCursor.moveToNext();
        Cursor rows = mContext.getContentResolver().query(mEntityUri, null,
                (mUseRawContact ? RawContactsEntity._ID : RawContactsEntity.CONTACT_ID) + " = ?",
                new String[] {String.valueOf(contactId)}, null);
        if (rows == null) {
            mErrorReason = "contact " + contactId + " can't be read";
            return null;
        }
        VCard vcard = new VCard();
        mContactName = null;
        try {
            while (rows.moveToNext()) {
                String mimetype = rows.getString(rows.getColumnIndex(RawContactsEntity.MIMETYPE));
                int idColumn = rows.getColumnIndex(RawContactsEntity.DATA_ID);
                if (mimetype == null || rows.isNull(idColumn)) {
                    continue;
                }
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    addName(vcard, rows);
                } else if (mSelectedDataIds == null || mSelectedDataIds.contains(rows.getLong(idColumn))) {
                    addData(vcard, mimetype, rows);
                }
            }
        } finally {
            rows.close();
        }
        if (vcard.getFormattedName() == null) {
            vcard.setFormattedName("");
        }
        return Ezvcard.write(vcard).version(mVersion).prodId(false).go();
    }

    private static String get(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    private static int type(Cursor c) {
        int index = c.getColumnIndex("data2");
        return index < 0 || c.isNull(index) ? 0 : c.getInt(index);
    }

    private void addName(VCard vcard, Cursor c) {
        ezvcard.property.StructuredName name = new ezvcard.property.StructuredName();
        name.setFamily(get(c, StructuredName.FAMILY_NAME));
        name.setGiven(get(c, StructuredName.GIVEN_NAME));
        String middle = get(c, StructuredName.MIDDLE_NAME);
        if (!TextUtils.isEmpty(middle)) {
            name.getAdditionalNames().add(middle);
        }
        String prefix = get(c, StructuredName.PREFIX);
        if (!TextUtils.isEmpty(prefix)) {
            name.getPrefixes().add(prefix);
        }
        String suffix = get(c, StructuredName.SUFFIX);
        if (!TextUtils.isEmpty(suffix)) {
            name.getSuffixes().add(suffix);
        }
        vcard.setStructuredName(name);
        mContactName = get(c, StructuredName.DISPLAY_NAME);
        if (TextUtils.isEmpty(mContactName)) {
            mContactName = TextUtils.join(" ", new String[] {name.getGiven() == null ? "" : name.getGiven(),
                    name.getFamily() == null ? "" : name.getFamily()}).trim();
        }
        vcard.setFormattedName(mContactName);
    }

    private void addData(VCard vcard, String mimetype, Cursor c) {
        String data = get(c, "data1");
        if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
            byte[] photo = c.getBlob(c.getColumnIndex(Photo.PHOTO));
            if (photo != null) {
                vcard.addPhoto(new ezvcard.property.Photo(photo, ImageType.JPEG));
            }
            return;
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
            Telephone phone = new Telephone(data);
            phone.getTypes().addAll(Arrays.asList(phoneTypes(type(c))));
            vcard.addTelephoneNumber(phone);
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
            int type = type(c);
            vcard.addEmail(data, type == Email.TYPE_HOME ? EmailType.HOME : type == Email.TYPE_WORK ? EmailType.WORK
                    : EmailType.INTERNET);
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
            Address address = new Address();
            address.setStreetAddress(get(c, StructuredPostal.STREET));
            address.setPoBox(get(c, StructuredPostal.POBOX));
            address.setExtendedAddress(get(c, StructuredPostal.NEIGHBORHOOD));
            address.setLocality(get(c, StructuredPostal.CITY));
            address.setRegion(get(c, StructuredPostal.REGION));
            address.setPostalCode(get(c, StructuredPostal.POSTCODE));
            address.setCountry(get(c, StructuredPostal.COUNTRY));
            if (address.getStreetAddress() == null && address.getLocality() == null) {
                address.setStreetAddress(get(c, StructuredPostal.FORMATTED_ADDRESS));
            }
            int type = type(c);
            if (type == StructuredPostal.TYPE_HOME || type == StructuredPostal.TYPE_WORK) {
                address.getTypes().add(type == StructuredPostal.TYPE_HOME ? AddressType.HOME : AddressType.WORK);
            }
            vcard.addAddress(address);
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
            vcard.setOrganization(data);
            String title = get(c, Organization.TITLE);
            if (!TextUtils.isEmpty(title)) {
                vcard.addTitle(title);
            }
        } else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
            vcard.addNote(data);
        } else if (Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
            vcard.addUrl(data);
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
            ezvcard.property.Nickname nickname = new ezvcard.property.Nickname();
            nickname.getValues().add(data);
            vcard.addNickname(nickname);
        } else if (Event.CONTENT_ITEM_TYPE.equals(mimetype) && type(c) == Event.TYPE_BIRTHDAY) {
            vcard.addExtendedProperty("BDAY", data);
        } else if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
            vcard.addImpp(new Impp("im", data));
        } else if (!mRemoveHTCData) {
            StringBuilder value = new StringBuilder(mimetype);
            for (int i = 1; i <= 15; i++) {
                String column = get(c, "data" + i);
                value.append(';').append(column == null ? "" : column);
            }
            vcard.addExtendedProperty(CUSTOM, value.toString());
        }
    }

    private static TelephoneType[] phoneTypes(int type) {
        switch (type) {
            case Phone.TYPE_HOME: return new TelephoneType[] {TelephoneType.HOME};
            case Phone.TYPE_MOBILE: return new TelephoneType[] {TelephoneType.CELL};
            case Phone.TYPE_WORK: return new TelephoneType[] {TelephoneType.WORK};
            case Phone.TYPE_FAX_WORK: return new TelephoneType[] {TelephoneType.WORK, TelephoneType.FAX};
            case Phone.TYPE_FAX_HOME: return new TelephoneType[] {TelephoneType.HOME, TelephoneType.FAX};
            case Phone.TYPE_PAGER: return new TelephoneType[] {TelephoneType.PAGER};
            case Phone.TYPE_CAR: return new TelephoneType[] {TelephoneType.CAR};
            default: return new TelephoneType[] {TelephoneType.VOICE};
        }
    }
}
