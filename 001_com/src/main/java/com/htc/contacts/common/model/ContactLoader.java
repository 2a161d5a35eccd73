package com.htc.contacts.common.model;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Directory;

import com.htc.contactslib.util.ContactsUtility;

/**
 * Loads a contact by its lookup URI with all its raw contacts and data rows, also one of another
 * directory (e.g. the company's), and loads it again when the contacts change.
 */
public class ContactLoader extends AsyncTaskLoader<Contact> {
    private final Uri mLookupUri;
    private Contact mContact;
    private ContentObserver mObserver;

    /** The flags ask for group data, invitable accounts, a view notification and formatted numbers; this loader reads the rows only. */
    public ContactLoader(Context context, Uri lookupUri, boolean loadGroupMetaData,
            boolean loadInvitableAccountTypes, boolean postViewNotification, boolean computeFormattedPhoneNumber) {
        super(context);
        mLookupUri = lookupUri;
    }

    public Uri getLookupUri() {
        return mLookupUri;
    }

    @Override
    public Contact loadInBackground() {
        try {
            ContentResolver resolver = getContext().getContentResolver();
            Uri entities = Uri.withAppendedPath(mLookupUri, Contacts.Entity.CONTENT_DIRECTORY);
            Cursor c = resolver.query(entities, ContactsUtility.ContactQuery.COLUMNS, null, null,
                    Contacts.Entity.RAW_CONTACT_ID);
            if (c == null) {
                return Contact.forNotFound(mLookupUri);
            }
            Contact contact;
            try {
                if (!c.moveToFirst()) {
                    return Contact.forNotFound(mLookupUri);
                }
                contact = new Contact(mLookupUri, c.getString(3));
                RawContact raw = null;
                long rawId = -1;
                do {
                    if (raw == null || c.getLong(14) != rawId) {
                        rawId = c.getLong(14);
                        raw = new RawContact(ContactsUtility.loadRawContact(c));
                        contact.getRawContacts().add(raw);
                    }
                    if (!c.isNull(28)) {
                        ContentValues data = ContactsUtility.loadData(c);
                        raw.addDataItemValues(data);
                    }
                } while (c.moveToNext());
            } finally {
                c.close();
            }
            loadDirectory(resolver, contact);
            return contact;
        } catch (RuntimeException e) {
            return Contact.forError(mLookupUri, e);
        }
    }

    /** The account of the directory named in the lookup URI, if any. */
    private void loadDirectory(ContentResolver resolver, Contact contact) {
        String directory = mLookupUri.getQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY);
        if (directory == null) {
            return;
        }
        Cursor c = resolver.query(Uri.withAppendedPath(Directory.CONTENT_URI, directory),
                new String[] {Directory.ACCOUNT_TYPE, Directory.ACCOUNT_NAME}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    contact.setDirectoryAccount(c.getString(0), c.getString(1));
                }
            } finally {
                c.close();
            }
        }
    }

    @Override
    public void deliverResult(Contact contact) {
        mContact = contact;
        if (isStarted()) {
            super.deliverResult(contact);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mContact != null) {
            deliverResult(mContact);
        }
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true, mObserver);
        }
        if (takeContentChanged() || mContact == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        mContact = null;
    }
}
