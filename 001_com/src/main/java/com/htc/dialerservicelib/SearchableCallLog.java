/*
 * Holds one call-log row found by a keyword search and passes it between processes as a
 * Parcelable. The long constructor fills the fields from a query row and splits the packed type
 * value into call type and bearer type. writeToParcel and readFromParcel then copy the fields in
 * one fixed order, and CREATOR rebuilds an instance through the private Parcel constructor.
 */
package com.htc.dialerservicelib;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * SearchableCallLog describe calllog object for KeywordSearch result
 */
public class SearchableCallLog implements Parcelable {
	
	/**
	 * High definition
	 */
	public static final int BEARER_HD		= 3;
	
    // call type and bearer type are packed together in the incoming type value
    private static final int BEARER_TYPE_OFFSET = 256;    
    
    public long id;
    public long contactId;
    public long date;
    public int count;
    public int type;
    
    // The phone number as the user entered it.
    public String number;
    
    public int bearerType;
    public String cityId;
    public String cname;
    public int slotType;
    /**
     * Defaults to 1 and is not among the fields written to or read from a Parcel, so a copy
     * rebuilt from a Parcel keeps the value 1.
     */
    public int numberPresentation = 1;
    public String sDate;
    public String sTime;
    public String numberLabel;
    /** null constructor*/
    public SearchableCallLog() {
        this.id = 0;
        this.contactId = 0;
        this.date = 0;
        this.count = 0;
        this.type = 0;
        this.number = "";
        this.bearerType = 1;
        this.cityId = null;
        this.cname = null;
        // Starts at -1000 rather than 0; sDate and sTime are not set here and stay null.
        this.slotType = -1000;
        this.numberPresentation = 1;
        this.numberLabel = null;
    }
    
    /** constructor for populate calllog data */
    public SearchableCallLog(long rowId, long contactId, long date, int count, int type, String number, String cityId, String cname, int slotType, int numberPresentation, String sDate, String sTime, String number_label) {
        this.id = rowId;
        this.contactId = contactId;
        this.date = date;
        this.count = count;
        // The incoming type packs two values as bearer * 256 + call type: for 770, 770 % 256 gives
        // call type 2 and 770 / 256 gives bearer 3, which is BEARER_HD.
        this.type = type % BEARER_TYPE_OFFSET;
        // A null or empty number becomes an empty string, so number is never null after this
        // constructor.
        this.number = TextUtils.isEmpty(number) ? "" : number;
        this.bearerType = type / BEARER_TYPE_OFFSET;
        this.cityId = cityId;
        this.cname = cname;
        this.slotType = slotType;    
        this.sDate = sDate;
        this.sTime = sTime;
        this.numberPresentation = numberPresentation;        
        this.numberLabel = number_label;
    }
    
    /** constructor that directly call readFromParcel */
    private SearchableCallLog(Parcel p) {
        readFromParcel(p);
    }
    
    public int describeContents() {
        return 0;
    }
    
    public void readFromParcel(Parcel p) {
        // Must read the fields in exactly the order writeToParcel writes them; type and bearerType
        // arrive already split, so no unpacking happens here.
        id = p.readLong();
        contactId = p.readLong();
        date = p.readLong();
        sDate = p.readString();
        sTime = p.readString();        
        count = p.readInt();
        type = p.readInt();
        number = p.readString();
        bearerType = p.readInt();
        cityId = p.readString();
        cname = p.readString();
        slotType = p.readInt();
        numberLabel = p.readString();        
    }
    
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(id);
        p.writeLong(contactId);
        p.writeLong(date);
        p.writeString(sDate);
        p.writeString(sTime);
        p.writeInt(count);
        p.writeInt(type);
        p.writeString(number);
        p.writeInt(bearerType);
        p.writeString(cityId);
        p.writeString(cname);
        p.writeInt(slotType);
        p.writeString(numberLabel);
        
        
    }
    
    /** to let my object readable for parcel */
    public static final Creator<SearchableCallLog> CREATOR = new Creator<SearchableCallLog>() {
        public SearchableCallLog createFromParcel(Parcel in) {
            return new SearchableCallLog(in);
        }

        public SearchableCallLog[] newArray(int size) {
            return new SearchableCallLog[size];
        }
    };
    
}
