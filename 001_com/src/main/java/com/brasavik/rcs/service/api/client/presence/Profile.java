/*
 * Holds a user's presence profile: several phone and fax numbers, email, names, birth date, home
 * and office addresses, employer, duty, an etag, a list of other numbers and a timestamp.
 * Instances cross process boundaries as Android Parcelables. writeToParcel writes the timestamp,
 * twelve strings, the etag and the list in a fixed order. readFromParcel, reached through CREATOR
 * and the parcel constructor, reads them back in that same order. The remaining methods are plain
 * accessors, plus a format check on the other-numbers list.
 */
package com.brasavik.rcs.service.api.client.presence;

import android.os.Parcel;
import android.os.Parcelable;

import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.PhoneUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class Profile implements Parcelable {
	
	/**
	 * Set to the current wall-clock time in milliseconds when the object is built. readFromParcel,
	 * setTimestamp and resetTimestamp overwrite it.
	 */
	private long timestamp = Calendar.getInstance().getTimeInMillis();
	

	private String mobileNumber = null;
	private String faxNumber = null;
	private String emailAddress = null;
	private String officePhoneNumber = null;
	private String officeFaxNumber = null;
	private String firstName = null;
	private String familyName = null;
	private String birth = null;
	private String address = null;
	private String officeAddress = null;
	private String employer = null;
	private String duty = null;
	
  	/**
  	 * Stored and parcelled like the other strings; no method here interprets its value.
  	 */
  	private String etag = null;
  	
  	/**
  	 * Stays null on a fresh object until setOtherNumbersList, readFromParcel or writeToParcel
  	 * fills it, so getOtherNumbersList can return null.
  	 */
  	private List<String> otherPhoneNumbersList = null;
  	
   	/**
   	 * Creates the Parcelable object
   	 */
    public static final Parcelable.Creator<Profile> CREATOR =
    	new Parcelable.Creator<Profile>() {
    		public Profile createFromParcel(Parcel source) {
    			return new Profile(source);
    		}

    		public Profile[] newArray(int size) {
    			return new Profile[size];
    		}
    	};

	/**
	 * Constructor
	 */
	public Profile() {
		// The default mobile number is derived from the user's preferred IMS URI held by the
		// RcsSettings singleton, so this constructor depends on that shared settings state.
		String userPreferredUri = RcsSettings.getInstance().getUserProfileImsPreferredUri();
		this.mobileNumber = PhoneUtils.extractNumberFromUri(userPreferredUri);
	}

	
    /**
     * Constructor from a parcel
     * 
     * @param source Source parcel
     */
    public Profile(Parcel source) {
    	// All field values come from readFromParcel. The list field is still null at this point,
    	// so readFromParcel allocates it.
    	readFromParcel(source);
    }

    public Profile(String contactMobile) {
    	this.mobileNumber = contactMobile;
	}


	/**
     * Read from a parcel
     * 
     * @param source Source parcel
     */
    public void readFromParcel(Parcel source) {
    	
    	// Reads must follow writeToParcel's order exactly: a long, twelve strings, the etag, then
    	// the list. Reordering either side shifts every later field.
    	timestamp = source.readLong();
    	
    	mobileNumber = source.readString();
    	faxNumber = source.readString();
    	emailAddress = source.readString();
    	officePhoneNumber = source.readString();
    	officeFaxNumber = source.readString();
    	firstName = source.readString();
    	familyName = source.readString();
    	birth = source.readString();
    	address = source.readString();
    	officeAddress = source.readString();
    	employer = source.readString();
    	duty = source.readString();
    	
    	etag = source.readString();
    	
    	// Parcel.readStringList fills a list the caller supplies, so one is allocated first when
    	// none exists yet.
    	if (otherPhoneNumbersList == null) {
    		otherPhoneNumbersList = new LinkedList<String>();
		}

    	source.readStringList(otherPhoneNumbersList);
    }
	
    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation
     * 
     * @return Integer
     */
    public int describeContents() {
        // No file descriptors or other special objects are written, so the content flags are zero.
        return 0;
    }

    /**
     * Write to a parcel
     *  
     * @param dest The Parcel in which the object should be written
     * @param flags Additional flags about how the object should be written
     */
    public void writeToParcel(Parcel dest, int flags) {
    	
    	// The flags argument is ignored; every field is written unconditionally.
    	dest.writeLong(timestamp);

    	// Nulls are written as "" and readFromParcel does not turn them back, so a null field
    	// reads back as an empty string after a round trip.
    	dest.writeString(mobileNumber != null ? mobileNumber : "");
    	dest.writeString(faxNumber != null ? faxNumber : "");
    	dest.writeString(emailAddress != null ? emailAddress : "");
    	dest.writeString(officePhoneNumber != null ? officePhoneNumber : "");
    	dest.writeString(officeFaxNumber != null ? officeFaxNumber : "");
    	dest.writeString(firstName != null ? firstName : "");
    	dest.writeString(familyName != null ? familyName : "");
    	dest.writeString(birth != null ? birth : "");
    	dest.writeString(address != null ? address : "");
    	dest.writeString(officeAddress != null ? officeAddress : "");
    	dest.writeString(employer != null ? employer : "");
    	dest.writeString(duty != null ? duty : "");
    	
    	dest.writeString(etag != null ? etag : "");
    	
    	// Replaces a null list on this object with an empty one as a side effect. After writing,
    	// getOtherNumbersList returns an empty list rather than null.
    	if (otherPhoneNumbersList == null) {
    		otherPhoneNumbersList = new LinkedList<String>();

		}
    	
    	dest.writeStringList(otherPhoneNumbersList);
    }

    
	public String getEtag() {
		return etag;
	}


	public void setEtag(String etag) {
		this.etag = etag;
	}


	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Moves the timestamp to the current time, using the same clock source as the field
	 * initialiser.
	 */
	public void resetTimestamp() {
		this.timestamp = getNewTimestamp();
	}
	
	/**
	 * Milliseconds since the epoch, taken from a fresh Calendar instance.
	 */
	public static long getNewTimestamp() {
		return Calendar.getInstance().getTimeInMillis();
	}
	
	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String _faxNumber) {
		this.faxNumber = _faxNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String email) {
		this.emailAddress = email;
	}

	public String getOfficePhoneNumber() {
		return officePhoneNumber;
	}

	public void setOfficePhoneNumber(String phoneNumber) {
		this.officePhoneNumber = phoneNumber;
	}

	public String getOfficeFaxNumber() {
		return officeFaxNumber;
	}

	public void setOfficeFaxNumber(String _faxNumber) {
		this.officeFaxNumber = _faxNumber;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String name) {
		this.firstName = name;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String fname) {
		this.familyName = fname;
	}

	public String getBirthday() {
		return birth;
	}

	public void setBirthday(String _birthday) {
		this.birth = _birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String _address) {
		this.address = _address;
	}

	public String getOfficeAddress() {
		return officeAddress;
	}

	public void setOfficeAddress(String _address) {
		this.officeAddress = _address;
	}

	public String getEmployer() {
		return employer;
	}

	public void setEmployer(String _employer) {
		this.employer = _employer;
	}
	public String getDuty() {
		return duty;
	}
	
	public void setDuty(String _duty) {
		this.duty = _duty;
	}

	public List<String> getOtherNumbersList() {
		return otherPhoneNumbersList;
	}
	
	/**
	 * Every entry must contain a colon: "a:1" passes, while "12345" throws Exception("format
	 * incorrect"). A null list or a null entry throws NullPointerException during the loop. The
	 * check runs before the assignment, so a rejected list leaves the old one in place. An
	 * accepted list is stored by reference, so later changes made by the caller show through.
	 */
	public void setOtherNumbersList(List<String> otherPhoneNumbersList) throws Exception {
		
		for (String item : otherPhoneNumbersList) {
			if (!item.contains(":")) {
				throw new Exception("format incorrect");
			}
		}
		this.otherPhoneNumbersList = otherPhoneNumbersList;
	}


	/**
	 * Joins every field into one "- Name: value" string with comma separators. Null fields print
	 * as "null", and the list prints through its own toString.
	 */
	@Override
	public String toString() {
		String result =""; 
			result +=
				"- Timestamp: " + timestamp+
				", - MobileNumber: " + mobileNumber +
				", - FaxNumber: " + faxNumber +
				", - EmailAddress: " + emailAddress +
				", - OfficePhoneNumber: " + officePhoneNumber +
				", - OfficeFaxNumber: " + officeFaxNumber +
				", - OtherPhoneNumbers: " + otherPhoneNumbersList +
				", - FirstName: " + firstName +
				", - FamilyName: " + familyName +
				", - Birth: " + birth +
				", - Address: " + address +
				", - OfficeAddress: " + officeAddress +
				", - Employer: " + employer +
				", - Duty: " + duty + 
				", - Etag: " + etag + 
				", "
				;  

		
		return result;
	}

	
	
}
