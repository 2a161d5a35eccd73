package com.htc.peopleyouknow;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** One raw contact's numbers and e-mail addresses, sent to the friend-suggestion service. */
public class ContactData implements Parcelable {
    private final long mRawContactId;
    private final ArrayList<String> mMobiles = new ArrayList<String>();
    private final ArrayList<String> mEmails = new ArrayList<String>();

    public ContactData(long rawContactId) {
        mRawContactId = rawContactId;
    }

    public ArrayList<String> getMobilesList() {
        return mMobiles;
    }

    public ArrayList<String> getEmailsList() {
        return mEmails;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mRawContactId);
        dest.writeStringList(mMobiles);
        dest.writeStringList(mEmails);
    }

    public static final Creator<ContactData> CREATOR = new Creator<ContactData>() {
        public ContactData createFromParcel(Parcel in) {
            ContactData data = new ContactData(in.readLong());
            in.readStringList(data.mMobiles);
            in.readStringList(data.mEmails);
            return data;
        }

        public ContactData[] newArray(int size) {
            return new ContactData[size];
        }
    };
}
