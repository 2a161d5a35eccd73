/*
 * Carries a profile id plus optional display fields and serialises them as five strings in a fixed
 * order. writeToParcel and readFromParcel use the same sequence; Person writes a Profile inline
 * inside its own parcel and rebuilds it with the Parcel constructor, so adding or moving a field
 * here shifts everything Person reads after it.
 */
package com.htc.sphere.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Profile implements Parcelable {

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };


    @Entry.PrimaryKey
    public String profile_id;
    /**
     * Null until set or read from a parcel; the String constructor fills only profile_id.
     */
    public String display_name = null;
    public String user_name = null;
    public String user_avatar = null;
    public String profile_type = null;

    public Profile(Parcel source) {
        readFromParcel(source);
    }

    public Profile(String profileId) {
        profile_id = profileId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(profile_id);
        dest.writeString(display_name);
        dest.writeString(user_name);
        dest.writeString(user_avatar);
        dest.writeString(profile_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites all five fields from the parcel's current position in writeToParcel order,
     * leaving the position just after them for the caller's next read.
     */
    public void readFromParcel(Parcel source) {
        profile_id = source.readString();
        display_name = source.readString();
        user_name = source.readString();
        user_avatar = source.readString();
        profile_type = source.readString();
    }

    public String getProfileId()
    {
        return profile_id;
    }

    public void setProfileId(String profileId)
    {
        this.profile_id = profileId;
    }

    public String getDisplayName()
    {
        return this.display_name;
    }

    public void setDisplayName(String displayName)
    {
        this.display_name = displayName;
    }

    public String getUserName()
    {
        return this.user_name;
    }

    public void setUserName(String userName)
    {
        this.user_name = userName;
    }

    public String getUserAvatar()
    {
        return this.user_avatar;
    }

    public void setUserAvatar(String userAvatar)
    {
        this.user_avatar = userAvatar;
    }

    public String getProfileType()
    {
        return this.profile_type;
    }

    public void setProfileType(String profileType)
    {
        this.profile_type = profileType;
    }

}
