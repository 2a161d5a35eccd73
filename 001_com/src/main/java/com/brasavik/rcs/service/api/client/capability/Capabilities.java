package com.brasavik.rcs.service.api.client.capability;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a contact's RCS client supports: chat sessions and the ways of file transfer.
 */
public class Capabilities implements Parcelable {
    private boolean imSession;
    private boolean fileTransfer;
    private boolean fileTransferHttp;
    private boolean fileTransferStoreForward;

    public Capabilities(boolean imSession, boolean fileTransfer, boolean fileTransferHttp,
            boolean fileTransferStoreForward) {
        this.imSession = imSession;
        this.fileTransfer = fileTransfer;
        this.fileTransferHttp = fileTransferHttp;
        this.fileTransferStoreForward = fileTransferStoreForward;
    }

    public Capabilities(Parcel source) {
        this(source.readInt() != 0, source.readInt() != 0, source.readInt() != 0, source.readInt() != 0);
    }

    public boolean isImSessionSupported() {
        return imSession;
    }

    public boolean isFileTransferSupported() {
        return fileTransfer;
    }

    public boolean isFileTransferHttpSupported() {
        return fileTransferHttp;
    }

    public boolean isFileTransferStoreForwardSupported() {
        return fileTransferStoreForward;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imSession ? 1 : 0);
        dest.writeInt(fileTransfer ? 1 : 0);
        dest.writeInt(fileTransferHttp ? 1 : 0);
        dest.writeInt(fileTransferStoreForward ? 1 : 0);
    }

    public static final Parcelable.Creator<Capabilities> CREATOR = new Parcelable.Creator<Capabilities>() {
        public Capabilities createFromParcel(Parcel source) {
            return new Capabilities(source);
        }

        public Capabilities[] newArray(int size) {
            return new Capabilities[size];
        }
    };
}
