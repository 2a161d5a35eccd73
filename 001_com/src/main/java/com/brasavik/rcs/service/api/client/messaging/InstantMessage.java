package com.brasavik.rcs.service.api.client.messaging;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message: its id, sender, content and type, the sender's display name, and whether a
 * delivery notification is asked for.
 */
public class InstantMessage implements Parcelable {
    private final String msgId;
    private final String remote;
    private final String content;
    private final boolean imdnDisplayedRequested;
    private final String mimeType;
    private final String displayName;

    public InstantMessage(String msgId, String remote, String content, boolean imdnDisplayedRequested,
            String mimeType, String displayName) {
        this.msgId = msgId;
        this.remote = remote;
        this.content = content;
        this.imdnDisplayedRequested = imdnDisplayedRequested;
        this.mimeType = mimeType;
        this.displayName = displayName;
    }

    public InstantMessage(Parcel source) {
        this(source.readString(), source.readString(), source.readString(), source.readInt() != 0,
                source.readString(), source.readString());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(remote);
        dest.writeString(content);
        dest.writeInt(imdnDisplayedRequested ? 1 : 0);
        dest.writeString(mimeType);
        dest.writeString(displayName);
    }

    public static final Parcelable.Creator<InstantMessage> CREATOR = new Parcelable.Creator<InstantMessage>() {
        public InstantMessage createFromParcel(Parcel source) {
            return new InstantMessage(source);
        }

        public InstantMessage[] newArray(int size) {
            return new InstantMessage[size];
        }
    };
}
