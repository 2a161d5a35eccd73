package com.htc.vcard;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/** Writes each contact it is handed into the contacts provider and keeps the new raw contacts' URIs. */
public class VCardEntryCommitter implements VCardEntryHandler {
    private static final String LOG_TAG = "VCardEntryCommitter";

    private final ContentResolver mContentResolver;
    private final ArrayList<Uri> mCreatedUris = new ArrayList<Uri>();

    public VCardEntryCommitter(ContentResolver resolver) {
        mContentResolver = resolver;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEntryCreated(VCardEntry entry) {
        final ArrayList<ContentProviderOperation> operations = entry.constructInsertOperations(mContentResolver, null);
        try {
            final ContentProviderResult[] results = mContentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            if (results.length > 0 && results[0].uri != null) {
                mCreatedUris.add(results[0].uri);
            }
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(LOG_TAG, "The contact could not be written", e);
        }
    }

    @Override
    public void onEnd() {
    }

    public ArrayList<Uri> getCreatedUris() {
        return mCreatedUris;
    }
}
