package com.htc.dialerservicelib;

import android.os.Parcel;
import android.os.Parcelable;

import com.htc.dialerservicelib.search.DialerIndexer;

/**
 * SearchableObjectData is an containner class to describe common searching data field, 
 * which should contain the info for search & show & call API.
 * 
 * @see SearchableContactData
 * @see SearchableCallLog
 */

public class SearchableObjectData implements Parcelable {
	
    public int sectionIndex;
    public int phoneIndex;
    public boolean isFiltered;

        
    //member(own) to access its parent object (for contact or calllog)
    public long contact_id;
    
    public long photoId;
    
    public long photoFileId;
    
    public String contact_name;    
    
    public int contact_phoneCount;
    
    public int contact_extType;
    
    //member(common) to access object SearchableContactData or to access SearchableCallLog object
    public Object object;
    
    //member for object SearchableContactData
    public SearchablePhone[] contact_phones;  
    
    //mark for search results on the specified places(field)
    public Integer[] mMarkInteger;
    
    /** member for objects */
    public SearchableContactData contactDataObject;
    public SearchableCallLog callLogObject; 
    
    /** null constructor */
    public SearchableObjectData() {
        this.sectionIndex = DialerIndexer.INDEX_ANONYMOUS;
        this.phoneIndex = 0; 
        this.isFiltered = false;      
        this.contact_name = null;
        this.contact_phoneCount = 0;
        this.contact_extType = 0;
        this.object = null;        
        this.contactDataObject = null;
        this.callLogObject = null;        
        this.mMarkInteger = null;
    }
    
    /** constuctor for categories */
    public SearchableObjectData(int routingIndex) {
		// Only sectionIndex is set; every other field keeps the Java default, unlike the
		// no-argument constructor.
		this.sectionIndex = routingIndex;
	}
    
    /** constructor that directly call readFromParcel */
    public SearchableObjectData(Parcel p) {
        readFromParcel(p);
    }
    
    public int describeContents() {
        return 0;
    }
    
    public void readFromParcel(Parcel p) {
        sectionIndex = p.readInt();
        phoneIndex = p.readInt();
        isFiltered = (p.readInt() == 1) ? true : false;
        contact_id = p.readLong();
        photoFileId = p.readLong();
        photoId = p.readLong();
        contact_name = p.readString();
        contact_phoneCount = p.readInt();
        contact_extType = p.readInt();
        // The cast holds because writeToParcel writes an Integer[] (or null) at the same position.
        mMarkInteger = (Integer[]) p.readSerializable();
                
        contact_phones = p.createTypedArray(SearchablePhone.CREATOR);
        callLogObject = p.readParcelable(SearchableCallLog.class.getClassLoader());
        contactDataObject = p.readParcelable(SearchableContactData.class.getClassLoader());
        // When both objects were parcelled, the call log wins; this mirrors the choice made from
        // sectionIndex on the writing side.
        if(callLogObject != null)
        {
        	object = callLogObject;
        } 
        else if(contactDataObject != null) 
        {	
        	object = contactDataObject;
        }
        else
        {
        	object = null;
        }
    }


    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(sectionIndex);
        p.writeInt(phoneIndex);
        p.writeInt(isFiltered ? 1 : 0);
        p.writeLong(contact_id);
        p.writeLong(photoFileId);
        p.writeLong(photoId);
        p.writeString(contact_name);
        p.writeInt(contact_phoneCount);
        p.writeInt(contact_extType);        
        p.writeSerializable(mMarkInteger);

        p.writeTypedArray(contact_phones, flags);
        
        // sectionIndex 0 means the object is a call log; any other value means contact data. A
        // mismatched object type makes this cast throw ClassCastException.
        if (sectionIndex == 0) {
        	callLogObject = (SearchableCallLog) object;
        } else {
        	contactDataObject = (SearchableContactData) object;
        }     
        // Both slots are always written, one possibly null, so the reader can take them in the
        // same fixed order.
        p.writeParcelable(callLogObject, flags);
        p.writeParcelable(contactDataObject, flags);
    }
    
    /** to let my object readable for parcel */
    public static final Creator<SearchableObjectData> CREATOR = new Creator<SearchableObjectData>() {
        public SearchableObjectData createFromParcel(Parcel in) {
            return new SearchableObjectData(in);
        }

        public SearchableObjectData[] newArray(int size) {
            return new SearchableObjectData[size];
        }
    };
}
