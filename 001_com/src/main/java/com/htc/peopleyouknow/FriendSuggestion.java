/*
 * Parcelable record of a suggested friend. It has public UID, name, matched raw contact ID,
 * matched email and matched mobile fields, plus optional profile details kept as String entries in
 * a private Bundle. Detail accessors read and write that Bundle under fixed keys, so unset details
 * come back as null. writeToParcel and the private Parcel constructor share one order: UID, name,
 * ID, email, mobile, Bundle. CREATOR rebuilds objects from a parcel by reading in that order.
 */
package com.htc.peopleyouknow;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class FriendSuggestion implements Parcelable {
	public	String friendUID;
	public	String friendName;
	public	long matchedRawContactID = 0;
	/**
	 * matchedEmail and matchedMobile stay null unless set; Parcel.writeString carries null across,
	 * so readers of a received object must allow null.
	 */
	public	String matchedEmail = null;
	public	String matchedMobile = null;
	
	/**
	 * Holds every optional detail; the Parcel constructor swaps it for the Bundle read from the
	 * parcel.
	 */
	private Bundle friendDetailsBundle = new Bundle();
	
	/**
	 * Starts with null strings, ID 0 and an empty details Bundle; callers fill it through the
	 * setters.
	 */
	public FriendSuggestion() {}
	
	public String getFriendUID() { return friendUID; }
	public void setFriendUID(String UID) { this.friendUID = UID; }
	public String getFriendName() { return friendName; }
	public void setFriendName(String name) { this.friendName = name; }
	public long getMatchedRawContactID() { return matchedRawContactID; }
	public void setMatchedRawContactID(long rawContactID) { this.matchedRawContactID = rawContactID; }
	public String getMatchedEmail() { return matchedEmail; }
	public void setMatchedEmail(String email) { this.matchedEmail = email; }
	public String getMatchedMobile() { return matchedMobile; }
	public void setMatchedMobile(String mobile) { this.matchedMobile = mobile; }

	
	/**
	 * The keys used inside friendDetailsBundle; both ends of a parcel must use the same strings
	 * for getters to find the values.
	 */
	private static final String DETAILS_EMAIL = "Email";
	private static final String DETAILS_BIRTHDAY = "Birthday";
	private static final String DETAILS_LOCATION = "Location";
	private static final String DETAILS_TITLE = "Title";
	private static final String DETAILS_COMPANY = "Company";
	private static final String DETAILS_BIO = "Bio";
	private static final String DETAILS_TWEETS = "Tweets";
	private static final String DETAILS_FOLLOWING = "Following";
	private static final String DETAILS_FOLLOWERS = "Followers";
	private static final String DETAILS_PHOTOURL = "PhotoURL";
	
	/**
	 * Passing null stores a null entry; the matching getter then returns null, the same as for a
	 * key never set.
	 */
	public void setEmail(String email) { friendDetailsBundle.putString(DETAILS_EMAIL, email); }
	public void setBirthday(String birthday) { friendDetailsBundle.putString(DETAILS_BIRTHDAY, birthday); }
	public void setLocation(String location) { friendDetailsBundle.putString(DETAILS_LOCATION, location); }
	public void setTitle(String title) { friendDetailsBundle.putString(DETAILS_TITLE, title); }
	public void setCompany(String company) { friendDetailsBundle.putString(DETAILS_COMPANY, company); }
	public void setBio(String bio) { friendDetailsBundle.putString(DETAILS_BIO, bio); }
	public void setTweets(String tweets) { friendDetailsBundle.putString(DETAILS_TWEETS, tweets); }
	public void setFollowing(String following) { friendDetailsBundle.putString(DETAILS_FOLLOWING, following); }
	public void setFollowers(String followers) { friendDetailsBundle.putString(DETAILS_FOLLOWERS, followers); }
	public void setPhotoURL(String photoURL) { friendDetailsBundle.putString(DETAILS_PHOTOURL, photoURL); }

	public String getEmail() { return friendDetailsBundle.getString(DETAILS_EMAIL); }
	public String getBirthday() { return friendDetailsBundle.getString(DETAILS_BIRTHDAY); }
	public String getLocation() { return friendDetailsBundle.getString(DETAILS_LOCATION); }
	public String getTitle() { return friendDetailsBundle.getString(DETAILS_TITLE); }
	public String getCompany() { return friendDetailsBundle.getString(DETAILS_COMPANY); }
	public String getBio() { return friendDetailsBundle.getString(DETAILS_BIO); }
	public String getTweets() { return friendDetailsBundle.getString(DETAILS_TWEETS); }
	public String getFollowing() { return friendDetailsBundle.getString(DETAILS_FOLLOWING); }
	public String getFollowers() { return friendDetailsBundle.getString(DETAILS_FOLLOWERS); }
	public String getPhotoURL() { return friendDetailsBundle.getString(DETAILS_PHOTOURL); }
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The six writes define the wire layout; the constructor must read them back in the same
		// order and with the same types.
		dest.writeString(this.friendUID);
		dest.writeString(this.friendName);
		dest.writeLong(this.matchedRawContactID);
		dest.writeString(this.matchedEmail);
		dest.writeString(this.matchedMobile);
		dest.writeBundle(this.friendDetailsBundle);
	}

	
	/**
	 * Used by createTypedArray in the service binder code; it delegates to the private constructor
	 * that mirrors writeToParcel.
	 */
	public static final Parcelable.Creator<FriendSuggestion> CREATOR = new Parcelable.Creator<FriendSuggestion>() {  
         public FriendSuggestion createFromParcel(Parcel in) {  
             return new FriendSuggestion(in);  
         }

		@Override
		public FriendSuggestion[] newArray(int size) {
			return new FriendSuggestion[size];  	
		}   
     };  
	
	private FriendSuggestion(Parcel in){
		this.friendUID = in.readString();
		this.friendName = in.readString();
		this.matchedRawContactID = in.readLong();
		this.matchedEmail = in.readString();
		this.matchedMobile = in.readString();
		// A ClassLoader is not supplied; the Bundle holds only Strings put by the setters.
		this.friendDetailsBundle = in.readBundle();
	}
}
