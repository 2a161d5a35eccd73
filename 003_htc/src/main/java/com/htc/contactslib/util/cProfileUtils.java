/*
 * Reads the raw contacts and data rows that belong to a profile contact and returns them as Entity
 * objects, and reads cached raw-contact and contact ids from a provider path. queryProfileEntities
 * resolves a lookup URI for the profile id, then queries its entities sub-path sorted by raw
 * contact id. It groups consecutive rows into one Entity per raw contact, with ContactsUtility
 * building the values. getCacheProfileIds queries a single-row cache path and copies both ids into
 * a Bundle only when both are positive.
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
 * Utility for profile contacts
 */
public final class cProfileUtils 
{
    private static final String TAG = "cProfileUtils";
   
    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private cProfileUtils() { }

    /**
     * Returns an empty list, never null, when the context is null, the id is not a profile id, the
     * lookup URI or cursor is null, or no rows come back.
     */
    public static ArrayList<Entity> queryProfileEntities(Context context, long p_id)
    {	        
        ArrayList<Entity> profileEntities = new ArrayList<Entity>();
        
        if(null == context || !ContactsContract.isProfileId(p_id))
        {
            Log.w(TAG, "queryProfileEntities invalid parameter context: " + context + ", profileId: " + p_id);
            return profileEntities;
        }
        
        //Query profile entities
        Uri lookupUri = ContactsContract.Contacts.getLookupUri(context.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, p_id));
        if(null == lookupUri)
        {
        	return profileEntities;
        }
        
        final Uri entityUri = Uri.withAppendedPath(lookupUri, "entities");
        // Sorting by raw_contact_id makes the grouping below work, because all rows of one raw
        // contact arrive together. Without it, one raw contact could be split into several
        // entities.
        final Cursor entityCursor = context.getContentResolver().query(entityUri, ContactsUtility.ContactQuery.COLUMNS,
                null, null, "raw_contact_id");

        if (entityCursor == null) 
        {
            return profileEntities;
        }
        
        try
        {
            // -1 means no raw contact has been seen yet, so the first row with a real id opens the
            // first Entity.
            long lastRawContactId = -1;
            Entity entity = null;
            if(entityCursor.moveToFirst())
            {
            	profileEntities = new ArrayList<Entity>();
            	while(!entityCursor.isAfterLast())
            	{
	                // raw contact id column
	                long rawContactId = entityCursor.getLong(14);
	                // Example: rows with raw ids 5, 5, 7 give two entities, and the first holds
	                // two data rows. A raw contact whose only row has a null data id still gets an
	                // Entity, with no sub-values.
	                if (rawContactId != lastRawContactId) 
	                {
	                    lastRawContactId = rawContactId;
	                    // The raw contact's own columns are read once, from the first row of its
	                    // group; later rows only add data values.
	                    entity = new Entity(ContactsUtility.loadRawContact(entityCursor));
	                    profileEntities.add(entity);
	                }

	                // Data values, present when the data id column is set
	                if (!entityCursor.isNull(28) && entity != null) 
	                {
	                    final ContentValues data = ContactsUtility.loadData(entityCursor);
	                    entity.addSubValue(ContactsContract.Data.CONTENT_URI, data);
	                }
	                entityCursor.moveToNext();
            	}
            }
        }
        finally
        {
            // Closing in finally releases the cursor even if loading a row throws.
            entityCursor.close();
        }
        
        return profileEntities;
    }

	/**
	 * Returns null only for a null resolver. Otherwise it returns a Bundle, which stays empty
	 * unless the cache query gives exactly one row with positive _id and contact_id.
	 */
	public static Bundle getCacheProfileIds(ContentResolver resolver) 
	{
		Bundle profileIds = null;
		if(null == resolver)
		{
			return profileIds;
		}
		
		profileIds = new Bundle();
		final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "mycontact_ids_cache");                
	    final Cursor cursor = resolver.query(uri, null, null, null, null);        
	    if(null != cursor)
	    {
	    	try
	    	{	    	     
	    		 // Zero rows or more than one row both count as no cached profile, and the Bundle
	    		 // comes back empty.
	    		 if(1 == cursor.getCount() && cursor.moveToNext())
	    		 {
	    			 final long lMyRawContactId = cursor.getLong(cursor.getColumnIndex("_id"));
	    			 final long lMyContactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
	    			 // Both ids must be positive. A contact_id of 0, for example, leaves both keys
	    			 // unset instead of storing half a pair.
	    			 if(0 < lMyRawContactId && 0 < lMyContactId)
		    		 {
		    			 profileIds.putLong("_id", lMyRawContactId);
		    			 profileIds.putLong("contact_id", lMyContactId);
		    		 }
	    		 }	    		 
	    	}finally
	    	{
	    		cursor.close();
	    	}
	    }
	    
	    return profileIds;
	}
}
