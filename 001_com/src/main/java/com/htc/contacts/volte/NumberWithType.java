/*
 * Parcelable value holding a phone number, its type code and its Data row id, passed from
 * DialVideoVoiceCallService to DialFromMultipleNumbersActivity in intent extras.
 */
package com.htc.contacts.volte;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import com.htc.contacts.PeopleApp;

public class NumberWithType implements Parcelable{
	private String number="";
	private int type=0;
	private long dataId=0;
	
	public NumberWithType(String number, int type, long dataId){
		this.number = number;
		this.type = type;
		this.dataId = dataId;
    }
	
	/**
	 * Used only by CREATOR, which fills the fields straight from the parcel.
	 */
	public NumberWithType(){}
	
	public String getNumber()
	{
		return this.number;
	}
	
	public String getTypeStr()
	{
		// Turns the stored type code into a label through the application's resources, so the text
		// follows the device language.
		return ContactsContract.CommonDataKinds.Phone.getTypeLabel(PeopleApp.getInstance().getResources(), this.type, "").toString();
	}
	
	public int getType()
	{
		return this.type;
	}
	
	public long getDataID()
	{
		return this.dataId;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
	    // Written as number, type, then data id; createFromParcel must read them in this same
	    // order or the fields get mixed up.
	    out.writeString(number);
	    out.writeInt(type);
	    out.writeLong(dataId);
	}
	
	public static final Parcelable.Creator<NumberWithType> CREATOR
	        = new Parcelable.Creator<NumberWithType>() {
	    public NumberWithType createFromParcel(Parcel in) {
	        NumberWithType n = new NumberWithType();
	        n.number = in.readString();
	        n.type = in.readInt();
	        n.dataId = in.readLong();
	        
	        return n;
	    }
	
	    public NumberWithType[] newArray(int size) {
	        return new NumberWithType[size];
	    }
	};
}
