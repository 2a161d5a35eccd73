package com.htc.sphere.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The album that a feed's photos belong to; it travels inside a Feed parcel.
 */
public class Album implements Parcelable {

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Entry.PrimaryKey
    public String album_id;
    public String name = null;

    /**
     * Feed relies on this consuming exactly the two strings writeToParcel writes.
     */
    public Album(Parcel source) {
        album_id = source.readString();
        name = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(album_id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
