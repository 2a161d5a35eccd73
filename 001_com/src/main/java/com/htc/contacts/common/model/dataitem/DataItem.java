package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.htc.contacts.Collapser;
import com.htc.contacts.model.DataKind;

/** One data row of a contact (a number, an address, a name ...), of the subclass of its mimetype. */
public class DataItem implements Collapser.Collapsible<DataItem> {
    private final ContentValues mContentValues;
    private DataKind mKind;

    protected DataItem(ContentValues values) {
        mContentValues = values;
    }

    /** The data item of the row, of the class its mimetype has. */
    public static DataItem createFrom(ContentValues values) {
        final String mimeType = values.getAsString(Data.MIMETYPE);
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) return new PhoneDataItem(values);
        if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) return new EmailDataItem(values);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) return new StructuredNameDataItem(values);
        if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) return new OrganizationDataItem(values);
        if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) return new StructuredPostalDataItem(values);
        if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) return new ImDataItem(values);
        if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) return new NicknameDataItem(values);
        if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) return new NoteDataItem(values);
        if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) return new WebsiteDataItem(values);
        if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) return new EventDataItem(values);
        if (Relation.CONTENT_ITEM_TYPE.equals(mimeType)) return new RelationDataItem(values);
        if (SipAddress.CONTENT_ITEM_TYPE.equals(mimeType)) return new SipAddressDataItem(values);
        return new DataItem(values);
    }

    public ContentValues getContentValues() {
        return mContentValues;
    }

    public void setRawContactId(long rawContactId) {
        mContentValues.put(Data.RAW_CONTACT_ID, rawContactId);
    }

    public String getMimeType() {
        return mContentValues.getAsString(Data.MIMETYPE);
    }

    public void setDataKind(DataKind kind) {
        mKind = kind;
    }

    /** The row as its kind shows it, e.g. the number of a phone row. */
    public String buildDataString(Context context, DataKind kind) {
        if (kind.actionBody == null) {
            return null;
        }
        CharSequence text = kind.actionBody.inflateUsing(context, mContentValues);
        return text == null ? null : text.toString();
    }

    public boolean shouldCollapseWith(DataItem t) {
        return mKind != null && TextUtils.equals(getMimeType(), t.getMimeType())
                && TextUtils.equals(mContentValues.getAsString(Data.DATA1), t.mContentValues.getAsString(Data.DATA1));
    }

    public boolean collapseWith(DataItem t) {
        return true;
    }
}
