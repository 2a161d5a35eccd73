package com.htc.contacts.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked phone number or e-mail address (datatype 0 or 1) of a contact, handed between the
 * picker and its "view selected" list. The name, address and its type (addressType, -1 until
 * read) are filled from the data row data_rowId when the entry is shown.
 */
public class AddressEntryDataItem implements Parcelable {
    public String peopleName;
    public String data_address;
    public int datatype;
    public int data_rowId;
    public int keyId;
    public boolean isSIM;
    public boolean isCompany;
    public int addressType = -1;
    public boolean isChecked = true;
    /** Picked from the frequent contacts rather than from a contact's data rows. */
    public boolean isImportFrequency;

    public AddressEntryDataItem(String peopleName, String address, int datatype, int dataRowId,
            int keyId, boolean isSIM, boolean isCompany) {
        this.peopleName = peopleName;
        this.data_address = address;
        this.datatype = datatype;
        this.data_rowId = dataRowId;
        this.keyId = keyId;
        this.isSIM = isSIM;
        this.isCompany = isCompany;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(peopleName);
        dest.writeString(data_address);
        dest.writeInt(datatype);
        dest.writeInt(data_rowId);
        dest.writeInt(keyId);
        dest.writeInt(isSIM ? 1 : 0);
        dest.writeInt(isCompany ? 1 : 0);
        dest.writeInt(addressType);
        dest.writeInt(isChecked ? 1 : 0);
        dest.writeInt(isImportFrequency ? 1 : 0);
    }

    public static final Creator<AddressEntryDataItem> CREATOR = new Creator<AddressEntryDataItem>() {
        public AddressEntryDataItem createFromParcel(Parcel in) {
            AddressEntryDataItem item = new AddressEntryDataItem(in.readString(), in.readString(), in.readInt(),
                    in.readInt(), in.readInt(), in.readInt() != 0, in.readInt() != 0);
            item.addressType = in.readInt();
            item.isChecked = in.readInt() != 0;
            item.isImportFrequency = in.readInt() != 0;
            return item;
        }

        public AddressEntryDataItem[] newArray(int size) {
            return new AddressEntryDataItem[size];
        }
    };
}
