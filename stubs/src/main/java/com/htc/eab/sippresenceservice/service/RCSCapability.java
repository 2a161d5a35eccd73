/*
 * Stand-in for the presence service's capability record of one contact, as its callbacks hand
 * it to the app: the contact's RCS status and whether it can take a video call.
 */
package com.htc.eab.sippresenceservice.service;

public class RCSCapability {

    private final int mRCSStatus;
    private final boolean mVideoCallCapable;

    public RCSCapability(int rcsStatus, boolean videoCallCapable) {
        mRCSStatus = rcsStatus;
        mVideoCallCapable = videoCallCapable;
    }

    public int getRCSStatus() {
        return mRCSStatus;
    }

    public boolean isVideoCallCapable() {
        return mVideoCallCapable;
    }
}
