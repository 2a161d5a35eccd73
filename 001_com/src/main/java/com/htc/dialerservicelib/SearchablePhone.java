package com.htc.dialerservicelib;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * SearchablePhone is an containner class to describe the phone numbers for a contact, 
 * which should contain the info for search & show & call API.
 */
public class SearchablePhone implements Parcelable {

    public long id;
    public int type;
    public String number;
    public String number_group_id;
        
    public SearchablePhone() {
    	this.id = 0;
    	this.type = 0;
    	this.number = null;
    	this.number_group_id = null;
    }
    
    public SearchablePhone(long _id, int _type, String _number, String _groupId) {
    	this.id = _id;
    	this.type = _type;
    	// An empty number is stored as null, the opposite of SearchableCallLog, which stores "".
    	this.number = TextUtils.isEmpty(_number) ? null : _number;
    	this.number_group_id = _groupId;
    }	
    
    /** constructor that directly call readFromParcel */
    private SearchablePhone(Parcel p) {
        readFromParcel(p);
    }
    
    public int describeContents() {
        return 0;
    }
    
    /**
     * Reads in the same order writeToParcel writes: id, type, number, group id.
     */
    public void readFromParcel(Parcel p) {
        id = p.readLong();
        type = p.readInt();
        number = p.readString();
        number_group_id = p.readString();        
    }
    
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeLong(id);
    	dest.writeInt(type);
    	dest.writeString(number);
    	dest.writeString(number_group_id);    	    	
    }

    /** to let my object readable for parcel */
    public static final Creator<SearchablePhone> CREATOR =
        new Creator<SearchablePhone>() {
            public SearchablePhone createFromParcel(Parcel source) {
                return new SearchablePhone(source);
            }

            public SearchablePhone[] newArray(int size) {
                return new SearchablePhone[size];
            }
        };

}
