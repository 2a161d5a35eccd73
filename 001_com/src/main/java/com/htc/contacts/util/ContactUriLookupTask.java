/*
 * Resolves a contacts-provider row URI to the owning contact's URI on a background task and hands
 * the result to a listener. The base task passes the listener to doInBackground, where it supplies
 * the ContentResolver. onPostExecute then delivers the contact URI, or null, to onLookupCompleted.
 */
package com.htc.contacts.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

public class ContactUriLookupTask extends
        WeakAsyncTask<Uri, Void, Uri, ContactUriLookupListener> {

    public ContactUriLookupTask(ContactUriLookupListener target) {
        super(target);
    }

    @Override
    protected final Uri doInBackground(ContactUriLookupListener target, Uri... param) {
        // Only the first URI is looked up; with no arguments the result is null.
        return (param.length > 0) ? lookupContactUri(target.getResolver(), param[0]) : null;
    }

    @Override
    protected final void onPostExecute(ContactUriLookupListener target, Uri result) {
        target.onLookupCompleted(result);
    }

    public Uri lookupContactUri(ContentResolver contactRes, Uri referenceUri) {
        if (referenceUri == null) {
            return null;
        }

        // All columns, so the contact id column can be picked for the kind of row returned.
        final String[] projection = null;

        Cursor cur = null;
        try {
            cur = contactRes.query(referenceUri, projection, null, null, null);
            // An empty result, an unknown URI or a failed query all end in null. Exceptions are
            // logged and swallowed, and any cursor that was opened is closed in the finally block.
            if (!cur.moveToFirst()) {
                return null;
            }
            // Raw contact and data rows carry the contact id in CONTACT_ID; contact rows in _ID.
            int idColumn = cur.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
            if (idColumn < 0) {
                idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);
            }
            long contactId = cur.getLong(idColumn);

            // For example, a data row whose CONTACT_ID is 42 yields Contacts.CONTENT_URI with 42
            // appended.
            return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        }
        catch (Exception e) {
            Log.e("ContactUriLookupTask", "Not found contact");
        }
        finally {
            Log.e("ContactUriLookupTask", "close");
            if (cur != null)
                cur.close();
        }

        return null;
    }
}
