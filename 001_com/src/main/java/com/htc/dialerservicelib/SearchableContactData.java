package com.htc.dialerservicelib;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.htc.dialerservicelib.search.DialerIndexer;

/**
 * SearchableContactData is an containner class to describe contact, which should
 * contain the info for making keyword search and show a list with short info.
 */
public class SearchableContactData implements Parcelable {
	
	/**
	 * Normal contact 
	 */
	public static final int TYPE_NORMAL = 0;
	/**
	 * SIM contact
	 */
	public static final int TYPE_SIM = 1;
	/**
	 * mypbk contact
	 */
	public static final int TYPE_MYPBK = 2;
    /**
     * SIM sub contact
     */
    public static final int TYPE_SUB_SIM = 3;

    //contact data
    /**
     * Data table id (_ID) for multiple numbers.
     */
    public long id;
    /**
     * Photo id
     */
    public long photoId;    
    /**
     * Photo file id
     */
    public long photoFileId;
    /**
     * The section index, which should be SectionIndexer.getSectionForPosition(int)
     */
    public int sectionIndex;
    /**
     * Contact Account Type
     */
    public int extType;
    
    /**
    * The position
    */
    public  PointF mFaceDetectionPoint;
    
    /**
     * Contact primary name
     */
    public String name;     	    
    
    /**
     * Sort key of the name
     */
    public String sortKey;
    
    /**
     * Sort character of the name
     */
    public String sortChar;
    
    /**
     * Phone count
     */
    public int phoneCount;
    
    /**
     * Email count
     */
    public int emailCount;
    
    /**
     * whether is favorite contact
     */
    public boolean mFavorite;
    
    /**
     * VIP HTC_VIP: 1; 0: Others
     */
    public int mVip;
    
    /**
     * ringtone 
     */
    public String ringTonePath;

    /**
     * Should calls from this number be sent to voicemail
     */
    public int mSendToVoicemail;

        
    // for make keyword search    
    public int[] 			namePosition;
    /**
     * Replaced by the constructor; phones is not parcelled, so a copy read from a parcel keeps
     * only this empty two-slot array.
     */
    public SearchablePhone[] phones = new SearchablePhone[2];
    public String[] 		emails;
    
    //description: pattern[x][0][]: Pinyin[x] for char x        
    //             pattern[x][y][]: Pinyin[x] for char y    
    public char[][][] 		pattern;          

    /** null constructor */
    public  SearchableContactData() {
        this.id = 0;
        this.photoId = 0;
        this.sectionIndex = DialerIndexer.INDEX_ANONYMOUS;
        this.extType = 0;
        this.name = null;
        this.sortChar = null;
        this.sortKey = null;
        this.phoneCount = 0;
        this.emailCount = 0;
        this.mFavorite = false;
        this.mVip = 0;
        this.ringTonePath = null;
        this.mSendToVoicemail = 0;
        this.namePosition = null;        
        this.phones = new SearchablePhone[2];
        // Preallocates two null slots; writeStringArray sends them as nulls, not as an absent
        // array.
        this.emails = new String[2];        
        this.pattern = null;
    }
    
    /** constructor that directly call readFromParcel */
    public SearchableContactData(Parcel p) {
        readFromParcel(p);
    }
    
    public int describeContents() {
        return 0;
    }
    
    /**
     * Order must mirror writeToParcel field for field; phones, pattern and sortChar-derived data
     * beyond the listed fields are not transferred.
     */
    public void readFromParcel(Parcel p) {        
        id = p.readLong();
        photoId = p.readLong();
        photoFileId = p.readLong();
        sectionIndex = p.readInt();
        extType = p.readInt();
        // The PointF is read back with the class loader of Point; both are framework classes, so
        // the boot loader resolves either.
        mFaceDetectionPoint = p.readParcelable(Point.class.getClassLoader());
        name = p.readString();
        sortKey = p.readString();
        sortChar = p.readString();
        phoneCount = p.readInt();
        emailCount = p.readInt();
        // Any value other than 1 reads as false, matching the 1/0 written below.
        mFavorite = (p.readInt() == 1) ? true : false;
        mVip = p.readInt();
        ringTonePath = p.readString();
        mSendToVoicemail = p.readInt();
        // createIntArray returns null when null was written, so namePosition and emails may be
        // null after reading.
        namePosition = p.createIntArray();
        emails = p.createStringArray();
    }


    public void writeToParcel(Parcel p, int flags) {                
        p.writeLong(id);
        p.writeLong(photoId);
        p.writeLong(photoFileId);
        p.writeInt(sectionIndex);
        p.writeInt(extType);
        p.writeParcelable(mFaceDetectionPoint, flags);
        p.writeString(name);
        p.writeString(sortKey);
        p.writeString(sortChar);
        p.writeInt(phoneCount);
        p.writeInt(emailCount);
        p.writeInt(mFavorite ? 1 : 0);
        p.writeInt(mVip);
        p.writeString(ringTonePath);
        p.writeInt(mSendToVoicemail);
        p.writeIntArray(namePosition);
        p.writeStringArray(emails);        
    }
    
    /** to let my object readable for parcel */
    public static final Creator<SearchableContactData> CREATOR = new Creator<SearchableContactData>() {
        public SearchableContactData createFromParcel(Parcel in) {
            return new SearchableContactData(in);
        }

        public SearchableContactData[] newArray(int size) {
            return new SearchableContactData[size];
        }
    };
    
    /**
     * return extType.
     * @return current extType
     */
    public int getAccountType() {
        return extType;
    }		
}
