/*
 * Maps contacts to SIM phonebook records. It queries the contacts provider's sim source_id paths
 * to turn a contact id into a SIM record number, then builds the content URI used to delete that
 * record, per SIM slot on multi-SIM phones. A single TelephonyManager is cached in a static field,
 * filled from the given context or, without one, from the PeopleApp instance, and the slot-aware
 * lookups read it. Lookups return -1 or null when the id is not positive, the resolver is null, or
 * the query yields no usable row.
 */
package com.htc.contacts.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.model.SIMAccount;

public class SimAccessUtils {
	/**
	 * Provider paths and column names for mapping a contact id to its SIM record: the id is
	 * appended to a source_id URI and the first row is read.
	 */
	public interface SimTypeContactQueryUri {
        final String CONTENT_URI_SOURCE_ID_COLUMN_RECORDNUMBER = "recordNumber";
        final String CONTENT_URI_SOURCE_ID_ACCOUNT_TYPE_COLUMN_RECORDNUMBER = "recordNumber";
        final String CONTENT_URI_SOURCE_ID_ACCOUNT_TYPE_COLUMN_PHONETYPE = "phoneType";
        
        final Uri CONTENT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "sim");
        final Uri CONTENT_URI_SOURCE_ID = Uri.withAppendedPath(CONTENT_URI, "source_id");
        final Uri CONTENT_URI_SOURCE_ID_ACCOUNT_TYPE = Uri.withAppendedPath(CONTENT_URI, "source_id_account_type");

    }
	private static TelephonyManager sTelephonyManager;

	/**
	 * Only the first call with a non-null context fills the cache. Later contexts are ignored, and
	 * a null context returns whatever is cached, possibly null.
	 */
	public static synchronized TelephonyManager ensureTelephonyManager(Context context) {
		if (sTelephonyManager == null && context != null) {
			// An activity is swapped for its application, so the activity is not the context the
			// cached manager is obtained from.
			if (context instanceof Activity) {
				context = ((Activity) context).getApplication();
			}
			sTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return sTelephonyManager;
	}

    
    /**
     * Fallback for callers without a context; it returns null if PeopleApp has no instance yet.
     */
    public static TelephonyManager ensureTelephonyManager() {
	    if (sTelephonyManager == null){
		PeopleApp context = PeopleApp.getInstance();
	        if (context != null){
			ensureTelephonyManager(context);
	        }
	    }
        return sTelephonyManager;
    }

	public static Uri getDeleteSIMUri(long recordNumber) {
		return ContentUris.withAppendedId(HtcTelephonyUtils.IccContentAccess.SIM_CONTENT_URI, recordNumber);
	}
	
	private static final Uri getIccAccessUriBySlot(int slotId) {
                TelephonyManager tm = ensureTelephonyManager();
		Uri UriIcc = HtcTelephonyUtils.IccContentAccess.SIM_CONTENT_URI;
                // A single-SIM phone, a null manager, or any slot other than 0 and 1 keeps the
                // generic SIM URI.
                if (tm != null && HtcTelephonyUtils.isMultipleSIMPhoneEnabled()) {
                	if (slotId == 0) {
                		UriIcc = HtcTelephonyUtils.IccContentAccess.getHTCSlot1SIMContentUri(tm);
                	} else if (slotId == 1) {
                		UriIcc = HtcTelephonyUtils.IccContentAccess.getHTCSlot2SIMContentUri(tm);
                	}
                }
		return UriIcc;
	}
	
	public static long queryRecordNumberByContactId(ContentResolver resolver, long contactId) {
        long recordNumber = -1;

        // A non-positive id or a null resolver skips the query and returns -1, as do an empty
        // result and a missing recordNumber column.
        if (contactId > 0 && resolver != null) {
            Uri queryRecordNumUri = ContentUris.withAppendedId(SimTypeContactQueryUri.CONTENT_URI_SOURCE_ID, contactId);
            Cursor cursor = resolver.query(queryRecordNumUri, null, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(SimTypeContactQueryUri.CONTENT_URI_SOURCE_ID_COLUMN_RECORDNUMBER);
                        if (columnIndex >= 0) {
                            recordNumber = cursor.getLong(columnIndex);
                        }
                    }
                } finally {
                   // Closed in finally, so the cursor is released even if reading it throws.
                   cursor.close();
                }
            }
        }

        return recordNumber;
    }

	public static Uri getDeleteIccPhonebookUriExt(long contactId, ContentResolver resolver) {
        Uri deleteUri = null;

        if (resolver != null && contactId > 0) {
            // This path also returns a phoneType column, which selects the SIM slot for the delete
            // URI.
            Uri queryRecordNumUri = ContentUris.withAppendedId(SimTypeContactQueryUri.CONTENT_URI_SOURCE_ID_ACCOUNT_TYPE, contactId);
            Cursor cursor = resolver.query(queryRecordNumUri, null, null, null, null);
           
            if (cursor != null) {
            	if (cursor.moveToFirst()) {
                    int recordNumberIdx = cursor.getColumnIndex(SimTypeContactQueryUri.CONTENT_URI_SOURCE_ID_ACCOUNT_TYPE_COLUMN_RECORDNUMBER);
                    int phoneTypeIdx = cursor.getColumnIndex(SimTypeContactQueryUri.CONTENT_URI_SOURCE_ID_ACCOUNT_TYPE_COLUMN_PHONETYPE);
                    
            		if (recordNumberIdx >= 0) {
            			long recordNumber = cursor.getLong(recordNumberIdx);
            			// A missing phoneType column falls back to 0 before it is mapped to a
            			// slot.
            			int phoneType = (phoneTypeIdx >= 0)?cursor.getInt(phoneTypeIdx):0;
            			TelephonyManager tm = ensureTelephonyManager();
            			int slotId = SIMAccount.getSlotByHtcExtPhoneType(phoneType);
            			// tm may be null here; it is passed to the helper as it is.
            			deleteUri = HtcTelephonyUtils.IccContentAccess.getHTCSlotContentUri(tm, slotId, recordNumber);
            		}
            	}

            	cursor.close();
            }
        }

        return deleteUri;
    }
	
	/**
     * @param contactId
     * @param resolver
     * @return the uri of sim contact.
     */
    private static Uri getDeleteIccPhonebookUri(long contactId, ContentResolver resolver) {
        // Single-slot variant: it reads only the record number and appends it to the generic SIM
        // URI, without choosing a slot.
        Uri deleteUri = null;

        if (resolver != null && contactId > 0) {
            Uri queryRecordNumUri = ContentUris.withAppendedId(SimTypeContactQueryUri.CONTENT_URI_SOURCE_ID, contactId);
            Cursor cursor = resolver.query(queryRecordNumUri, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(SimTypeContactQueryUri.CONTENT_URI_SOURCE_ID_COLUMN_RECORDNUMBER);
                    if (columnIndex >= 0) {
                        long recordNumber = cursor.getLong(columnIndex);
                        deleteUri = SimAccessUtils.getDeleteSIMUri(recordNumber);
                    }
                }

                cursor.close();
            }
        }

        return deleteUri;
    }
}
