/*
 * Holds one contact's id, display name, phone numbers with matching type codes, emails and
 * ringtone path. It also holds two int settings that isBlocked and isVip read as flags, and it
 * moves all of this between processes as an Android Parcelable. writeToParcel and readFromParcel
 * must handle the fields in the same order, because a Parcel is read back strictly in the sequence
 * it was written. The CREATOR builds new instances through the private Parcel constructor, which
 * only runs readFromParcel.
 */
package com.htc.service.dialer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContactData implements Parcelable {
    
    /**
     * Android looks up this static CREATOR field by name to rebuild a ContactData from a Parcel;
     * removing or renaming it breaks unparceling.
     */
    public static final Parcelable.Creator<ContactData> CREATOR = new Creator<ContactData>() {
        
        @Override
        public ContactData createFromParcel(Parcel in) {
            return new ContactData(in);
        }
        
        @Override
        public ContactData[] newArray(int size) {
            return new ContactData[size];
        }
    };
    
   
    public long mContactId = 0;
    public String mDisplayName;
    public String[] mPhoneNumber;
    public int[] mPhoneType;
    public String[] mEmail;
    public int mSendToVoiceMail = 0;
    public String mRingtonePath = null;
    public int mVip = 0;

   
    /**
     * Retrieve the contact id of this contact data
     * 
     * @return The contact id of this contact data
     */
    public long getContactId() {
        return mContactId;
    }

    /**
     * Set the contact id of this contact data
     * 
     * @param val
     */
    public void setContactId(long val) {
        this.mContactId = val;
    }
    
    /**
     * Get the contact setting of whether the call to this number should be send to the voice mail
     * @return whether the call to this number should be send to the voice mail
     */
    public int getSendToVoiceMail() {
        return this.mSendToVoiceMail;
    }
    
    /**
     * Set the contact setting of whether the call to this number should be send to the voice mail
     * @param val whether the call to this number should be send to the voice mail
     */
    public void setSendToVoiceMail(int val) {
        this.mSendToVoiceMail = val;
    }
    
    /**
     * Set the contact ringtone path
     *
     * @param val the contact ringtone path to set
     */
    public void setRingtonePath(String val) {
        this.mRingtonePath = val;
    }
    
    /**
     * Retrieve the display name of this contact data
     * 
     * @return The display name of this contact data
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Set the display name of this contact data
     * 
     * @param val
     */
    public void setDisplayName(String val) {
        this.mDisplayName = val;
    }

    /**
     * Retrieves the phone numbers of this contact data
     * 
     * @return The phone numbers of this contact data
     */
    public String[] getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * Sets the phone numbers for this contact data
     * 
     * @param val
     */
    public void setPhoneNumber(String[] val) {
        this.mPhoneNumber = val;
    }
    
    /**
     * Retrieves the phone type of this contact data
     * 
     * @return The phone type of this contact data
     */
    public int[] getPhoneType() {
        return mPhoneType;
    }

    /**
     * Sets the phone type for this contact data
     * 
     * @param val
     */
    public void setPhoneType(int[] val) {
        this.mPhoneType = val;
    }
    
    /**
     * Retrieves the email addresses for this contact data
     * 
     * @return The email addresses of this contact data
     */
    public String[] getEmail() {
        return mEmail;
    }

    /**
     * Sets the email addresses for this contact data
     * 
     * @param val
     */
    public void setEmail(String[] val) {
        this.mEmail = val;
    }
    
    public void setVip(int val){
    	this.mVip = val;
    }
    
    /**
     * Any positive send-to-voicemail value counts as blocked; 0, the default, and negative values
     * do not.
     */
    public boolean isBlocked() {
        return this.mSendToVoiceMail > 0;
    }

    /**
     * As with isBlocked, any mVip above 0 counts, so 1 or 2 give true and 0 gives false.
     */
    public boolean isVip() {
        return this.mVip > 0;
    }

    public String getRingtonePath() {
        return this.mRingtonePath;
    }
    
    /**
     * Returns 0 because nothing in this object is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mContactId);
        out.writeInt(this.mSendToVoiceMail);
        out.writeString(this.mRingtonePath);
        out.writeInt(this.mVip);
        out.writeString(mDisplayName);
        out.writeStringArray(mPhoneNumber);
        // The type array gets its own length prefix, with -1 for a null or empty array, so the
        // reader knows whether an int array follows at all; writeIntArray then writes its own
        // length and data.
        if(mPhoneType != null && mPhoneType.length > 0){
        	out.writeInt(mPhoneType.length);
        	out.writeIntArray(mPhoneType);
        }
        else
        	out.writeInt(-1);
        out.writeStringArray(mEmail);
    }

    /**
     * Read the object from Parcel
     * 
     * @param in
     */
    public void readFromParcel(Parcel in) {
        mContactId = in.readLong();
        this.mSendToVoiceMail = in.readInt();
        this.mRingtonePath = in.readString();
        this.mVip = in.readInt();
        mDisplayName = in.readString();
        ArrayList<String> phoneNumbers = new ArrayList<String>();
        // The numbers are read into a list and then turned into an array, so after reading
        // mPhoneNumber is always a non-null array, possibly empty.
        in.readStringList(phoneNumbers);
        mPhoneNumber = phoneNumbers.toArray(new String[0]);
        int typeLen = in.readInt();
        // Only a positive prefix means an array follows. For -1 nothing is read and mPhoneType
        // keeps its old value, which is null for an object built by CREATOR, so an empty type
        // array that was sent comes back as null.
        if(typeLen > 0){
        	mPhoneType = new int[typeLen];
        	in.readIntArray(mPhoneType);
        }
        ArrayList<String> emailList = new ArrayList<String>();
        in.readStringList(emailList);
        // As with the numbers, mEmail always ends up a non-null array.
        mEmail = emailList.toArray(new String[0]);
    }

    /**
     * Constructor.
     */
    public ContactData() {
        // These repeat the field initializers, so a fresh object has id 0, no ringtone and both
        // flags off; the name and all arrays stay null.
        this.mContactId = 0;
        this.mSendToVoiceMail = 0;
        this.mRingtonePath = null;
        this.mVip = 0;
    }

    
    /**
     * Constructor for internal uses..
     */
    public ContactData(long contactId, String displayName, String ringtonePath, int sendToVoiceMail, int vip) {
        // The phone number, type and email arrays are left null and must be set separately.
        this.mContactId = contactId;
        this.mDisplayName = displayName;
        this.mSendToVoiceMail = sendToVoiceMail;
        this.mRingtonePath = ringtonePath;
        this.mVip = vip;
    }

    private ContactData(Parcel in) {
        readFromParcel(in);
    }
}
