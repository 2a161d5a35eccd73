/*
 * Parcelable record of a friend request. It has public UID, name and matched raw contact ID
 * fields, plus optional profile details kept as String entries in a private Bundle under fixed
 * keys. Detail setters and getters only touch that Bundle, so a detail never set reads back as
 * null. writeToParcel and the private Parcel constructor use the same field order: UID, name, ID,
 * then Bundle. CREATOR rebuilds instances by reading in exactly that order.
 */
package com.htc.peopleyouknow;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class FriendRequest implements Parcelable {
	public	String friendUID;
	public	String friendName;
	public	long matchedRawContactID = 0;
	
	/**
	 * Holds every optional detail; the Parcel constructor replaces it with the Bundle read from
	 * the parcel rather than filling this one.
	 */
	private Bundle friendDetailsBundle = new Bundle();
	
	public String getFriendUID() { return friendUID; }
	public void setFriendUID(String uid) { this.friendUID = uid; }
	public String getFriendName() { return friendName; }
	public void setFriendName(String name) { this.friendName = name; }
	public long getMatchedRawContactID() { return matchedRawContactID; }
	public void setMatchedRawContactID( long rawcontactid ) { this.matchedRawContactID = rawcontactid; }

	
	/**
	 * The keys under which details are stored in the Bundle; the writing and reading sides of a
	 * parcel must use the same strings or getters return null.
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
	 * Storing null keeps a null entry for the key, and the matching getter returns null, just as
	 * for a key never set.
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
		// This write order is the wire format; it must match the reads in the private constructor
		// one for one, or fields land in the wrong place.
		dest.writeString(this.friendUID);
		dest.writeString(this.friendName);
		dest.writeLong(this.matchedRawContactID);
		dest.writeBundle(this.friendDetailsBundle);
	}
	
	/**
	 * Used by Parcel.createTypedArray and similar readers; it delegates to the private constructor
	 * so only that method knows the field order.
	 */
	public static final Parcelable.Creator<FriendRequest> CREATOR = new Parcelable.Creator<FriendRequest>() {  
         public FriendRequest createFromParcel(Parcel in) {  
             return new FriendRequest(in);  
         }

		@Override
		public FriendRequest[] newArray(int size) {
			return new FriendRequest[size];  	
		}   
     };  
	
	/**
	 * Starts with null UID and name, ID 0 and an empty details Bundle, to be filled through the
	 * setters.
	 */
	public FriendRequest() {
	}
	
	private FriendRequest(Parcel in){
		this.friendUID = in.readString();
		this.friendName = in.readString();
		this.matchedRawContactID = in.readLong();
		// readBundle is called without a ClassLoader, which is enough here because the setters
		// store only Strings.
		this.friendDetailsBundle = in.readBundle();
	}
}
