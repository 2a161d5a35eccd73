package com.htc.contacts.common.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** A contact as {@link ContactLoader} loaded it: its name, raw contacts, and the directory it came from. */
public class Contact {
    private enum Status {
        LOADED, ERROR, NOT_FOUND
    }

    private final Uri mLookupUri;
    private final Status mStatus;
    private final Exception mException;
    private String mDisplayName;
    private String mDirectoryAccountType;
    private String mDirectoryAccountName;
    private final ArrayList<RawContact> mRawContacts = new ArrayList<RawContact>();

    private Contact(Uri lookupUri, Status status, Exception exception) {
        mLookupUri = lookupUri;
        mStatus = status;
        mException = exception;
    }

    public Contact(Uri lookupUri, String displayName) {
        this(lookupUri, Status.LOADED, null);
        mDisplayName = displayName;
    }

    public static Contact forError(Uri lookupUri, Exception exception) {
        return new Contact(lookupUri, Status.ERROR, exception);
    }

    public static Contact forNotFound(Uri lookupUri) {
        return new Contact(lookupUri, Status.NOT_FOUND, null);
    }

    public boolean isError() {
        return mStatus == Status.ERROR;
    }

    public boolean isNotFound() {
        return mStatus == Status.NOT_FOUND;
    }

    public Exception getException() {
        return mException;
    }

    public Uri getLookupUri() {
        return mLookupUri;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    void setDirectoryAccount(String type, String name) {
        mDirectoryAccountType = type;
        mDirectoryAccountName = name;
    }

    public String getDirectoryAccountType() {
        return mDirectoryAccountType;
    }

    public String getDirectoryAccountName() {
        return mDirectoryAccountName;
    }

    public List<RawContact> getRawContacts() {
        return mRawContacts;
    }
}
