/*
 * Reads the device owner's profile contact from the contacts provider through two independent
 * static helpers. queryProfileEntities resolves the profile contact id to a lookup URI, queries
 * its entity rows and groups them into one Entity per raw contact, with that raw contact's data
 * rows attached. getCacheProfileIds queries a cache path under the contacts URI and packs a raw
 * contact id and a contact id into a Bundle, but only when the cache returns exactly one row with
 * two positive ids. Neither helper keeps any state between calls.
 */
package com.htc.contactslib.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * Helpers for reading the profile (my contact) data.
 */
public final class cProfileUtils {
	/**
	 * Log tag for the warning written when queryProfileEntities gets bad input.
	 */
	private final static String TAG = "cProfileUtils";

	/**
	 * Only static helpers live here, so the private constructor prevents instances.
	 */
	private cProfileUtils(){}

    /**
     * Query given profile entities with given profile id.
     * 
     * @param context, Interface to global information about an application environment.
     * @param profileId, The id of the profile needed.
     * @return The list of profile entities.
     */
	public static ArrayList<Entity> queryProfileEntities(Context context, long profileId) {
		// Created first so that every early exit returns an empty list rather than null.
		ArrayList<Entity> entities = new ArrayList<Entity>();
		
	 	// ContactsContract.isProfileId rejects ids outside the profile id range, so an ordinary
	 	// contact id also yields an empty list and a warning.
	 	if (null==context || !ContactsContract.isProfileId(profileId)){
	 		Log.w(TAG, "queryProfileEntities invalid parameter context: "+ context + ", profileId: " + profileId );
	 		return entities;
	 	}
	 	
        // getLookupUri returns null when no contact matches the id, and that case also ends with
        // an empty list.
        Uri contactUri = ContactsContract.Contacts.getLookupUri(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, profileId));
        if (null == contactUri) {
        	return entities;
        }
        
        // Appending the entity directory makes the query return one row per data row, each joined
        // with the columns of its raw contact.
        Uri entityUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Entity.CONTENT_DIRECTORY);
        // Sorting by RAW_CONTACT_ID keeps the rows of each raw contact together, which the
        // grouping loop below depends on; unsorted rows would split one raw contact into several
        // entities.
        Cursor c = context.getContentResolver().query(entityUri, ContactsUtility.ContactQuery.COLUMNS, null, null,
				ContactsContract.Contacts.Entity.RAW_CONTACT_ID);
        if (c != null) {
        	
        	if (c.moveToFirst()) {
				// Starts as -1 so that the first row's raw contact id differs from it and opens
				// the first Entity.
				long rawContactId = -1;
				Entity entity = null;
				while (!c.isAfterLast()) {
					// column 14: raw contact id
					long oneRawContactId = c.getLong(14);
					
					// A new raw contact id starts a new Entity. For example, rows with raw contact
					// ids 5, 5, 7 give two entities, and the first one gets two data rows.
					if (oneRawContactId != rawContactId) {
						rawContactId = oneRawContactId;
						// The Entity's main values come from the raw-contact columns of the row
						// that opens the group, read by ContactsUtility.loadRawContact.
						entity = new Entity(ContactsUtility.loadRawContact(c));
						entities.add(entity);
					}
					
					// column 28: data id, null when the raw contact has no data rows
					if (!c.isNull(28) && null != entity) {
						// Each data row is attached under Data.CONTENT_URI, so callers can pick
						// the data rows out of the Entity's sub-values by that URI.
						ContentValues data = ContactsUtility.loadData(c);
						entity.addSubValue(ContactsContract.Data.CONTENT_URI, data);
					}
					
					// Advancing at the end of the body lets the isAfterLast check end the loop
					// after the last row.
					c.moveToNext();
				}
			}
        	// The cursor is closed on this path even when moveToFirst finds no rows.
        	c.close();
        }
        
		return entities;
	}
	
	/**
	 * The internal use api to get profile ids from cache during system boot.
	 * <br>The result will be null if the content resolver is null.
	 * <br>Otherwise the result is a bundle which holds
	 * android.provider.ContactsContract.Contacts._ID (raw contact id) and
	 * android.provider.ContactsContract.RawContacts.CONTACT_ID only when the cache
	 * has exactly one row and both ids are positive; else the bundle is empty.
	 * @param cr, content resolver
	 * @return possible profile ids
	 */
	public static Bundle getCacheProfileIds( ContentResolver cr )
	{
		// Stays null when the resolver is null, because the empty branch below leaves it
		// untouched.
		Bundle profile_ids_cache = null;
		if( null==cr ){
			
		}
		else{
			// Once a resolver is given, the result is never null, only possibly empty.
			profile_ids_cache = new Bundle();
			// No projection is passed, so all columns come back and the ids are then found by
			// column name.
			Cursor c = cr.query(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,"mycontact_ids_cache" ), null, null, null, null);
			if( null!=c ){
				// Zero rows or several rows leave the bundle empty, because only a single row can
				// name the profile.
				if( 1==c.getCount() ){
					// count condition match.
					if( c.moveToNext()){
						long lMyRawContactId = c.getLong(c.getColumnIndex("_id"));
						long lMyContactId = c.getLong(c.getColumnIndex("contact_id"));
						// Both ids must be above zero; if either is zero or negative, nothing is
						// stored.
						if( 0<lMyRawContactId && 0<lMyContactId ){
							// one row match
							// MyRawContactId and MyContactId
							profile_ids_cache.putLong(ContactsContract.Contacts._ID, lMyRawContactId);
							profile_ids_cache.putLong(ContactsContract.RawContacts.CONTACT_ID, lMyContactId);
						}
					}
				}
				// Closed whatever the row count, once the cursor exists.
				c.close();
			}
		}
		return profile_ids_cache;
	}
	
}
