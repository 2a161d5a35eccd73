package com.brasavik.rcs.service.api.client.presence;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of the presence service (a photo icon or a QR code card): its encoded bytes, size and
 * the etag under which the server knows it.
 */
public class PhotoIcon implements Parcelable {
    private final byte[] content;
    private final int width;
    private final int height;
    private final String etag;

    public PhotoIcon(byte[] content, int width, int height, String etag) {
        this.content = content;
        this.width = width;
        this.height = height;
        this.etag = etag;
    }

    public PhotoIcon(byte[] content, int width, int height) {
        this(content, width, height, null);
    }

    public PhotoIcon(Parcel source) {
        this(source.createByteArray(), source.readInt(), source.readInt(), source.readString());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(content);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(etag);
    }

    public static final Parcelable.Creator<PhotoIcon> CREATOR = new Parcelable.Creator<PhotoIcon>() {
        public PhotoIcon createFromParcel(Parcel source) {
            return new PhotoIcon(source);
        }

        public PhotoIcon[] newArray(int size) {
            return new PhotoIcon[size];
        }
    };
}
