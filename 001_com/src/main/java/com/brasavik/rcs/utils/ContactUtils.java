/*
 * Looks up and creates address-book contacts through the platform contacts provider, and checks
 * whether a phone number is in the address book. getContactId matches a number against every
 * stored phone row. createRcsContactIfNeeded reuses that id, or calls createContact to insert a
 * raw contact with a name row and a phone row in one batch. isNumberInAddressBook uses the
 * application context from AndroidFactory rather than a passed-in context.
 */
package com.brasavik.rcs.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import com.brasavik.rcs.platform.AndroidFactory;

import java.util.ArrayList;

/**
 * Contact utils
 */
public class ContactUtils {
	/**
	 * Get the contact id of a phone number
	 * 
	 * @param context The context
	 * @param contact The phone number
	 * @return Contact id or -1 if not found
	 */
	public static int getContactId( Context context , String contact) {
		// Stays -1 when the query returns no cursor or no row matches.
		int contactid = -1;

		// Remove useless fields
		String number = PhoneUtils.extractNumberFromUri(contact);

		// Query phones
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.NUMBER }, null, null, null);
		if (c != null) {
			// Go through the list
			while (c.moveToNext()) {
				String phoneNumber = PhoneUtils.extractNumberFromUri(c.getString(1));
				// Rows whose extracted number is null are skipped.
				if ((phoneNumber != null) && phoneNumber.equals(number)) {
					contactid = c.getInt(0);
					break;
				}
			}
			c.close();
		}
		return contactid;
	}

	/**
	 * Returns the contact Uri for the number, inserting a new contact with a null display name and
	 * a mobile number type when getContactId finds none.
	 */
	public static Uri createRcsContactIfNeeded(Context context,String phoneToCall)
			throws RemoteException, OperationApplicationException {


		Uri result ;
		int contactId =getContactId(context,phoneToCall);
		if (contactId == -1) {
			ContentValues values = new ContentValues();
			// createContact reads this key for its name row, so the new contact's name row gets a
			// null display name.
			values.putNull(Contacts.DISPLAY_NAME);
			values.put(Phone.NUMBER, phoneToCall);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			result  = createContact(context, values);
		}else{
			result = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
		}
		return result;
	}


	/**
	 * Expects values to hold the Contacts.DISPLAY_NAME, Phone.NUMBER and Phone.TYPE keys; the
	 * three inserts are applied as one batch.
	 */
	public static Uri createContact(Context context,ContentValues values)
			throws RemoteException, OperationApplicationException {

		ContentResolver mResolver = context.getContentResolver();
		// Create a list of operations
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// Index 0 is the raw-contact insert, so both data rows receive the new raw contact's id;
		// that insert must stay first in the list.
		int backRefIndex = 0;
		operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		operations
				.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex)
						.withValue(ContactsContract.Data.MIMETYPE,
								StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.DISPLAY_NAME,
								values.get(Contacts.DISPLAY_NAME)).build());
		operations.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex)
				.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, values.get(Phone.NUMBER))
				.withValue(Phone.TYPE, values.get(Phone.TYPE)).build());
		// Apply operations
		ContentProviderResult result[] = mResolver.applyBatch(ContactsContract.AUTHORITY,
				operations);
		// Build the content Uri of the created contact
		long id = ContentUris.parseId(result[1].uri);
		Cursor c = mResolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID },
				ContactsContract.Data._ID + "=?", new String[] { String.valueOf(id) }, null);
        // If no data row is found, cid stays 0 and the returned Uri ends in /0.
        long cid = 0;
		if (c.moveToFirst()) {
			cid = c.getLong(0);
		}
		c.close();
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, cid);
	}

    /**
     * Matches when either PhoneUtils.compare call, with the flag false or true, accepts a stored
     * number.
     */
    public static boolean isNumberInAddressBook(String number) {

        String[] projection = new String[] {
          ContactsContract.Data.RAW_CONTACT_ID, Phone.NUMBER};

        String selection =
                Contacts.Data.MIMETYPE + "=?";
        String[] selectionArgs = { Phone.CONTENT_ITEM_TYPE };
        // The result is only a boolean, so the sort order only decides which row matches first.
        String sortOrder = ContactsContract.Data.RAW_CONTACT_ID;
        ContentResolver cr = AndroidFactory.getApplicationContext().getContentResolver();
        Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs , sortOrder);
         if(cur != null)
         {
             while(cur.moveToNext()){
                         String currentNumber =  cur.getString(cur.getColumnIndex(Phone.NUMBER));
                         if(PhoneUtils.compare(currentNumber,number,false)||PhoneUtils.compare(currentNumber,number,true))
                         {
                            // The cursor is closed before the early return as well as after the
                            // loop.
                            cur.close();
                            return true;
                         }
             }
             cur.close();
         }
        return false;
    }
}
