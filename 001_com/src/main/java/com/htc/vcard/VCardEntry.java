package com.htc.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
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
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Impp;
import ezvcard.property.RawProperty;
import ezvcard.property.Telephone;
import ezvcard.property.Title;

/**
 * One contact read from a vCard: its name, numbers, e-mails, addresses, companies, notes, web sites,
 * nicknames, birthday, IM addresses, photos and the X-ANDROID-CUSTOM rows that VCardComposer writes,
 * and the operations that insert it as a raw contact of its account.
 */
public class VCardEntry {
    private static final String CUSTOM = "X-ANDROID-CUSTOM";
    /** The protocol of an IM address that names none ("im:"): its label comes from its type. */
    private static final int NO_PROTOCOL = -2;
    private static final String[] IM_SCHEMES = {"aim", "msnim", "ymsgr", "skype", "qq", "xmpp", "icq"};
    private static final int[] IM_PROTOCOLS = {Im.PROTOCOL_AIM, Im.PROTOCOL_MSN, Im.PROTOCOL_YAHOO,
            Im.PROTOCOL_SKYPE, Im.PROTOCOL_QQ, Im.PROTOCOL_JABBER, Im.PROTOCOL_ICQ};

    private Account mAccount;
    private final String mDisplayName;
    private final ezvcard.property.StructuredName mName;
    private String mBirthday;
    private final List<PhoneData> mPhoneList = new ArrayList<PhoneData>();
    private final List<EmailData> mEmailList = new ArrayList<EmailData>();
    private final List<PostalData> mPostalList = new ArrayList<PostalData>();
    private final List<OrganizationData> mOrganizationList = new ArrayList<OrganizationData>();
    private final List<NoteData> mNoteList = new ArrayList<NoteData>();
    private final List<WebsiteData> mWebsiteList = new ArrayList<WebsiteData>();
    private final List<NickNameData> mNickNameList = new ArrayList<NickNameData>();
    private final List<ImData> mImList = new ArrayList<ImData>();
    private final List<PhotoData> mPhotoList = new ArrayList<PhotoData>();
    private final List<AndroidCustomData> mAndroidCustomList = new ArrayList<AndroidCustomData>();
    private final List<CategoryData> mCategories = new ArrayList<CategoryData>();

    public VCardEntry(VCard vcard, Account account) {
        mAccount = account;
        mName = vcard.getStructuredName();
        String displayName = vcard.getFormattedName() == null ? null : vcard.getFormattedName().getValue();
        if (TextUtils.isEmpty(displayName) && mName != null) {
            displayName = join(" ", mName.getGiven(), mName.getFamily());
        }
        mDisplayName = displayName;
        for (Telephone phone : vcard.getTelephoneNumbers()) {
            String number = phone.getText() != null ? phone.getText()
                    : phone.getUri() == null ? null : phone.getUri().getNumber();
            if (!TextUtils.isEmpty(number)) {
                int type = phoneType(phone.getTypes());
                String label = type == Phone.TYPE_OTHER ? customLabel(phone.getTypes()) : null;
                mPhoneList.add(new PhoneData(number, label == null ? type : Phone.TYPE_CUSTOM, label,
                        phone.getTypes().contains(TelephoneType.PREF)));
            }
        }
        for (ezvcard.property.Email email : vcard.getEmails()) {
            List<EmailType> types = email.getTypes();
            String label = types.contains(EmailType.HOME) || types.contains(EmailType.WORK) ? null : customLabel(types);
            mEmailList.add(new EmailData(email.getValue(), types.contains(EmailType.HOME) ? Email.TYPE_HOME
                    : types.contains(EmailType.WORK) ? Email.TYPE_WORK : label != null ? Email.TYPE_CUSTOM
                    : Email.TYPE_OTHER, label, types.contains(EmailType.PREF)));
        }
        for (Address address : vcard.getAddresses()) {
            List<AddressType> types = address.getTypes();
            mPostalList.add(new PostalData(address, types.contains(AddressType.HOME) ? StructuredPostal.TYPE_HOME
                    : types.contains(AddressType.WORK) ? StructuredPostal.TYPE_WORK : StructuredPostal.TYPE_OTHER));
        }
        List<Title> titles = vcard.getTitles();
        if (vcard.getOrganization() != null || !titles.isEmpty()) {
            mOrganizationList.add(new OrganizationData(vcard.getOrganization() == null ? null
                    : TextUtils.join(" ", vcard.getOrganization().getValues()),
                    titles.isEmpty() ? null : titles.get(0).getValue()));
        }
        for (ezvcard.property.Note note : vcard.getNotes()) {
            mNoteList.add(new NoteData(note.getValue()));
        }
        for (ezvcard.property.Url url : vcard.getUrls()) {
            mWebsiteList.add(new WebsiteData(url.getValue()));
        }
        for (ezvcard.property.Nickname nickname : vcard.getNicknames()) {
            for (String value : nickname.getValues()) {
                mNickNameList.add(new NickNameData(value));
            }
        }
        for (Impp impp : vcard.getImpps()) {
            if (impp.getUri() != null) {
                mImList.add(new ImData(impp.getProtocol(), impp.getHandle()));
            }
        }
        for (ezvcard.property.Photo photo : vcard.getPhotos()) {
            mPhotoList.add(new PhotoData(photo.getData()));
        }
        Birthday birthday = vcard.getBirthday();
        if (birthday != null) {
            mBirthday = birthday.getText() != null ? birthday.getText()
                    : birthday.getDate() != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday.getDate())
                    : birthday.getPartialDate() == null ? null : birthday.getPartialDate().toISO8601(true);
        }
        if (vcard.getCategories() != null) {
            for (String category : vcard.getCategories().getValues()) {
                mCategories.add(new CategoryData(category));
            }
        }
        for (RawProperty custom : vcard.getExtendedProperties(CUSTOM)) {
            List<String> values = new ArrayList<String>(Arrays.asList(custom.getValue().split(";", -1)));
            if (!values.isEmpty() && !TextUtils.isEmpty(values.get(0))) {
                mAndroidCustomList.add(new AndroidCustomData(values.remove(0), values));
            }
        }
    }

    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                builder.append(builder.length() == 0 ? "" : separator).append(part);
            }
        }
        return builder.toString();
    }

    /** The label of an "X-" type of a property (a type the user named), or null. */
    private static String customLabel(List<? extends ezvcard.parameter.VCardParameter> types) {
        for (ezvcard.parameter.VCardParameter type : types) {
            if (type.getValue() != null && type.getValue().toUpperCase(Locale.US).startsWith("X-")) {
                return type.getValue().substring(2);
            }
        }
        return null;
    }

    private static int phoneType(List<TelephoneType> types) {
        boolean fax = types.contains(TelephoneType.FAX);
        if (types.contains(TelephoneType.CELL)) {
            return Phone.TYPE_MOBILE;
        } else if (types.contains(TelephoneType.PAGER)) {
            return Phone.TYPE_PAGER;
        } else if (types.contains(TelephoneType.CAR)) {
            return Phone.TYPE_CAR;
        } else if (types.contains(TelephoneType.WORK)) {
            return fax ? Phone.TYPE_FAX_WORK : Phone.TYPE_WORK;
        } else if (types.contains(TelephoneType.HOME)) {
            return fax ? Phone.TYPE_FAX_HOME : Phone.TYPE_HOME;
        }
        return Phone.TYPE_OTHER;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public List<PhoneData> getPhoneList() {
        return mPhoneList;
    }

    public List<EmailData> getEmailList() {
        return mEmailList;
    }

    public List<PostalData> getPostalList() {
        return mPostalList;
    }

    public List<OrganizationData> getOrganizationList() {
        return mOrganizationList;
    }

    public List<NoteData> getNotes() {
        return mNoteList;
    }

    public List<WebsiteData> getWebsiteList() {
        return mWebsiteList;
    }

    public List<NickNameData> getNickNameList() {
        return mNickNameList;
    }

    public List<ImData> getImList() {
        return mImList;
    }

    public List<PhotoData> getPhotoList() {
        return mPhotoList;
    }

    public List<AndroidCustomData> getAndroidCustomPropertyList() {
        return mAndroidCustomList;
    }

    public List<CategoryData> getCategories() {
        return mCategories;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    /**
     * The operations inserting this contact as a new raw contact of the account, appended to
     * operationList (a new list when it is null); the first one inserts the raw contact.
     */
    public ArrayList<ContentProviderOperation> constructInsertOperations(ContentResolver resolver,
            ArrayList<ContentProviderOperation> operationList) {
        if (operationList == null) {
            operationList = new ArrayList<ContentProviderOperation>();
        }
        final int backReference = operationList.size();
        operationList.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, mAccount == null ? null : mAccount.name)
                .withValue(RawContacts.ACCOUNT_TYPE, mAccount == null ? null : mAccount.type).build());
        if (mName != null || !TextUtils.isEmpty(mDisplayName)) {
            ContentProviderOperation.Builder row = newRow(backReference, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, mDisplayName);
            if (mName != null) {
                row.withValue(StructuredName.GIVEN_NAME, mName.getGiven())
                        .withValue(StructuredName.FAMILY_NAME, mName.getFamily())
                        .withValue(StructuredName.MIDDLE_NAME, first(mName.getAdditionalNames()))
                        .withValue(StructuredName.PREFIX, first(mName.getPrefixes()))
                        .withValue(StructuredName.SUFFIX, first(mName.getSuffixes()));
            }
            operationList.add(row.build());
        }
        for (PhoneData phone : mPhoneList) {
            operationList.add(newRow(backReference, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, phone.mNumber)
                    .withValue(Phone.TYPE, phone.mType).withValue(Phone.LABEL, phone.mLabel)
                    .withValue(Phone.IS_PRIMARY, phone.mIsPrimary ? 1 : 0).build());
        }
        for (EmailData email : mEmailList) {
            operationList.add(newRow(backReference, Email.CONTENT_ITEM_TYPE).withValue(Email.DATA, email.mAddress)
                    .withValue(Email.TYPE, email.mType).withValue(Email.LABEL, email.mLabel)
                    .withValue(Email.IS_PRIMARY, email.mIsPrimary ? 1 : 0).build());
        }
        for (PostalData postal : mPostalList) {
            Address address = postal.mAddress;
            operationList.add(newRow(backReference, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.TYPE, postal.mType)
                    .withValue(StructuredPostal.STREET, address.getStreetAddress())
                    .withValue(StructuredPostal.POBOX, address.getPoBox())
                    .withValue(StructuredPostal.NEIGHBORHOOD, address.getExtendedAddress())
                    .withValue(StructuredPostal.CITY, address.getLocality())
                    .withValue(StructuredPostal.REGION, address.getRegion())
                    .withValue(StructuredPostal.POSTCODE, address.getPostalCode())
                    .withValue(StructuredPostal.COUNTRY, address.getCountry())
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, postal.getFormattedAddress(VCardConfig.VCARD_TYPE_DEFAULT))
                    .build());
        }
        for (OrganizationData organization : mOrganizationList) {
            operationList.add(newRow(backReference, Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, organization.mCompany)
                    .withValue(Organization.TITLE, organization.mTitle)
                    .withValue(Organization.TYPE, Organization.TYPE_WORK).build());
        }
        for (NoteData note : mNoteList) {
            operationList.add(newRow(backReference, Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, note.mNote).build());
        }
        for (WebsiteData website : mWebsiteList) {
            operationList.add(newRow(backReference, Website.CONTENT_ITEM_TYPE)
                    .withValue(Website.URL, website.mWebsite).build());
        }
        for (NickNameData nickname : mNickNameList) {
            operationList.add(newRow(backReference, Nickname.CONTENT_ITEM_TYPE)
                    .withValue(Nickname.NAME, nickname.mNickname).build());
        }
        for (ImData im : mImList) {
            ContentProviderOperation.Builder row = newRow(backReference, Im.CONTENT_ITEM_TYPE)
                    .withValue(Im.DATA, im.mAddress).withValue(Im.TYPE, im.getType());
            if (im.mProtocol != NO_PROTOCOL) {
                row.withValue(Im.PROTOCOL, im.mProtocol).withValue(Im.CUSTOM_PROTOCOL, im.mCustomProtocol);
            }
            operationList.add(row.build());
        }
        for (PhotoData photo : mPhotoList) {
            if (photo.isEmpty()) {
                continue;
            }
            operationList.add(newRow(backReference, Photo.CONTENT_ITEM_TYPE)
                    .withValue(Photo.PHOTO, photo.mBytes).build());
        }
        if (!TextUtils.isEmpty(mBirthday)) {
            operationList.add(newRow(backReference, Event.CONTENT_ITEM_TYPE).withValue(Event.START_DATE, mBirthday)
                    .withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build());
        }
        for (AndroidCustomData custom : mAndroidCustomList) {
            ContentProviderOperation.Builder row = newRow(backReference, custom.mMimeType);
            for (int i = 0; i < custom.mDataList.size() && i < 15; i++) {
                row.withValue("data" + (i + 1), TextUtils.isEmpty(custom.mDataList.get(i)) ? null : custom.mDataList.get(i));
            }
            operationList.add(row.build());
        }
        return operationList;
    }

    private static String first(List<String> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    private static ContentProviderOperation.Builder newRow(int backReference, String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, backReference).withValue(Data.MIMETYPE, mimeType);
    }

    public static class PhoneData {
        private final String mNumber;
        private final int mType;
        private final String mLabel;
        private final boolean mIsPrimary;

        PhoneData(String number, int type, String label, boolean isPrimary) {
            mNumber = number;
            mType = type;
            mLabel = label;
            mIsPrimary = isPrimary;
        }

        public String getNumber() {
            return mNumber;
        }

        public int getType() {
            return mType;
        }

        public String getLabel() {
            return mLabel;
        }

        public boolean isPrimary() {
            return mIsPrimary;
        }
    }

    public static class EmailData {
        private final String mAddress;
        private final int mType;
        private final String mLabel;
        private final boolean mIsPrimary;

        EmailData(String address, int type, String label, boolean isPrimary) {
            mAddress = address;
            mType = type;
            mLabel = label;
            mIsPrimary = isPrimary;
        }

        public String getAddress() {
            return mAddress;
        }

        public int getType() {
            return mType;
        }

        public String getLabel() {
            return mLabel;
        }

        public boolean isPrimary() {
            return mIsPrimary;
        }
    }

    public static class PostalData {
        private final Address mAddress;
        private final int mType;

        PostalData(Address address, int type) {
            mAddress = address;
            mType = type;
        }

        public int getType() {
            return mType;
        }

        public String getPobox() {
            return mAddress.getPoBox();
        }

        public String getStreet() {
            return mAddress.getStreetAddress();
        }

        public String getLocalty() {
            return mAddress.getLocality();
        }

        public String getRegion() {
            return mAddress.getRegion();
        }

        public String getPostalCode() {
            return mAddress.getPostalCode();
        }

        public String getCountry() {
            return mAddress.getCountry();
        }

        /** The address on one line: for Japanese phones from the country down to the street, else the other way. */
        public String getFormattedAddress(int vcardType) {
            if (vcardType == VCardConfig.VCARD_TYPE_V21_JAPANESE_MOBILE) {
                return join(" ", getCountry(), getPostalCode(), getRegion(), getLocalty(), getStreet());
            }
            return join(" ", getStreet(), getLocalty(), getRegion(), getPostalCode(), getCountry());
        }
    }

    public static class OrganizationData {
        private final String mCompany;
        private final String mTitle;

        OrganizationData(String company, String title) {
            mCompany = company;
            mTitle = title;
        }

        public String getOrganizationName() {
            return mCompany;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    public static class NoteData {
        private final String mNote;

        NoteData(String note) {
            mNote = note;
        }

        public String getNote() {
            return mNote;
        }
    }

    public static class WebsiteData {
        private final String mWebsite;

        WebsiteData(String website) {
            mWebsite = website;
        }

        public String getWebsite() {
            return mWebsite;
        }
    }

    public static class NickNameData {
        private final String mNickname;

        NickNameData(String nickname) {
            mNickname = nickname;
        }

        public String getNickname() {
            return mNickname;
        }
    }

    /** An IM address; its protocol is Im's constant for the IMPP scheme, PROTOCOL_CUSTOM with the scheme, or NO_PROTOCOL for "im:". */
    public static class ImData {
        private final int mProtocol;
        private final String mCustomProtocol;
        private final String mAddress;

        ImData(String scheme, String address) {
            String name = scheme == null ? "im" : scheme.toLowerCase(Locale.US);
            int index = Arrays.asList(IM_SCHEMES).indexOf(name);
            mProtocol = "im".equals(name) ? NO_PROTOCOL : index < 0 ? Im.PROTOCOL_CUSTOM : IM_PROTOCOLS[index];
            mCustomProtocol = mProtocol == Im.PROTOCOL_CUSTOM ? scheme : null;
            mAddress = address;
        }

        public int getProtocol() {
            return mProtocol;
        }

        public String getCustomProtocol() {
            return mCustomProtocol;
        }

        public String getAddress() {
            return mAddress;
        }

        public int getType() {
            return Im.TYPE_OTHER;
        }
    }

    public static class PhotoData {
        private final byte[] mBytes;

        PhotoData(byte[] bytes) {
            mBytes = bytes;
        }

        public byte[] getBytes() {
            return mBytes;
        }

        public boolean isEmpty() {
            return mBytes == null || mBytes.length == 0;
        }
    }

    public static class CategoryData {
        private final String mName;

        CategoryData(String name) {
            mName = name;
        }
    }

    public static class AndroidCustomData {
        private final String mMimeType;
        private final List<String> mDataList;

        AndroidCustomData(String mimeType, List<String> dataList) {
            mMimeType = mimeType;
            mDataList = dataList;
        }

        public String getMimeType() {
            return mMimeType;
        }

        public List<String> getDataList() {
            return mDataList;
        }
    }
}
