/*
 * Copies one contact's data rows into the user's profile, the "My Contact Card". importToMyContact
 * reads the contact's raw contacts from editable accounts. For each one it builds a batch of
 * profile inserts and name updates and applies it. queryEditableAccount and getOrString turn
 * syncable account types into a SQL filter. getMimeTypeContentValues reduces each data row to a
 * fixed set of columns for its mimetype, and isDuplicate and isContainMimeType use those columns
 * to skip data the profile already has.
 */
package com.htc.contacts.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.content.EntityIterator;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contactslib.util.cProfileUtils;

import java.util.ArrayList;

/**
 * Helpers for copying contact data into the user's profile (My Contact Card).
 */
public final class ProfileUtils {
	private static final String TAG = "HtcViewMyContactCardFragment";
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	
	private ProfileUtils() {
	}

	/**
	 * Raw contacts are processed one by one, and each gets its own batch. A failed batch is only
	 * logged, so rows from raw contacts that have already been applied stay in the profile.
	 */
	public static void importToMyContact(Context context, long contactId) {
		// A null context or a non-positive id means there is nothing to import, so the method
		// returns without touching the provider.
		if(context == null || contactId <= 0) return;

		// The Bundle supplies the profile's contact id and raw contact id. Missing keys default to
		// 0, so the positivity check below rejects an absent profile as well as a missing Bundle
		// entry.
		Bundle args = cProfileUtils.getCacheProfileIds(context.getContentResolver());

		if (args != null) {
			long myContactId = args.getLong(RawContacts.CONTACT_ID, 0L);
			long myRawContactId = args.getLong(RawContacts._ID, 0L);
			
			if (myContactId > 0 && myRawContactId > 0) {
				// Only raw contacts whose account type appears in this list are imported.
				final ArrayList<String> accountEditables = queryEditableAccount();
				
				EntityIterator iterator = null;

				ArrayList<Entity> list = new ArrayList<Entity>();
				
				try {
					// The selection is built as "( ( contact_id = N ) AND <account OR clause> )",
					// so only the given contact's raw contacts in matching accounts are returned.
					StringBuilder selection = new StringBuilder();
					selection.append(" ( ");
					selection.append(" ( ");
				    selection.append(RawContacts.CONTACT_ID);
				    selection.append(" = ");
				    selection.append(contactId);
				    selection.append(" ) ");
				    selection.append(" AND ");
				    selection.append(getOrString(RawContacts.ACCOUNT_TYPE, accountEditables));
				    selection.append(" ) ");
				    
					final Uri entityUri = RawContactsEntity.CONTENT_URI;
			        // RawContactsEntity returns one row per data item, joined with its raw
			        // contact. The entity iterator below groups these rows into one Entity per raw
			        // contact.
			        final Cursor entityCursor = context.getContentResolver().query(entityUri, null, selection.toString(), null, null);
			        
					iterator = RawContacts.newEntityIterator(entityCursor);

					// All entities are copied into a list before the iterator is closed in
					// finally. The insert loop that follows therefore never reads from an open
					// cursor.
					while (iterator.hasNext()) {
						list.add(iterator.next());
					}
				} finally {
					if (iterator != null) {
						iterator.close();
					}
				}
				
				// Inserts and updates go through the profile's data URI instead of the ordinary
				// Data URI, so the provider writes them into the profile store.
				final Uri profileDataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data");

				ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
				
				for (Entity entity : list) {
					// The same list is reused for every raw contact. Clearing it keeps operations
					// that were already applied from being submitted again.
					operationList.clear();
					
					// The profile is queried again for each source raw contact. Rows inserted by
					// an earlier batch are then visible, so a phone number shared by two source
					// raw contacts is added only once.
					ArrayList<Entity> myEntityList = cProfileUtils.queryProfileEntities(context, myContactId);
					
					ContentValues entityCntValues = entity.getEntityValues();
					long rawContactId = entityCntValues.getAsLong(RawContacts._ID);
					
					if (DEBUG) Log.d(TAG, "importToMyContact rawContactId: " + rawContactId);
				
					ArrayList<NamedContentValues> subList = entity.getSubValues();
					
					for( NamedContentValues namedContentValues : subList){
						ContentValues subValues = namedContentValues.values;
						String mimetype = subValues.getAsString(Data.MIMETYPE);
						if (mimetype != null) {
							if (DEBUG) Log.d(TAG, "importToMyContact mimetype: " + mimetype);
							
					        // Multi-valued kinds are added one row at a time unless an identical
					        // row exists. SIP addresses also take this path, but isDuplicate never
					        // compares them, so they are always inserted.
					        if (Phone.CONTENT_ITEM_TYPE.equals(mimetype) 
					        		|| Email.CONTENT_ITEM_TYPE.equals(mimetype) 
					        		|| Event.CONTENT_ITEM_TYPE.equals(mimetype)
					        		|| Im.CONTENT_ITEM_TYPE.equals(mimetype)
					        		|| StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)
					        		|| Organization.CONTENT_ITEM_TYPE.equals(mimetype)
					        		|| Note.CONTENT_ITEM_TYPE.equals(mimetype)
					        		|| Nickname.CONTENT_ITEM_TYPE.equals(mimetype)
					        		|| Website.CONTENT_ITEM_TYPE.equals(mimetype)
					        		|| SipAddress.CONTENT_ITEM_TYPE.equals(mimetype)
					        		) {
					        	if (!isDuplicate(context, myEntityList, subValues)) {
					        		ContentValues values = getMimeTypeContentValues(context, subValues);
					        		if (values != null) {
					        			// The source row is rewritten to point at the profile raw
					        			// contact. getMimeTypeContentValues copies only content
					        			// columns, so no source ids are carried over.
					        			values.put(Data.RAW_CONTACT_ID, myRawContactId);
										
										final Builder builder = ContentProviderOperation.newInsert(profileDataUri);
										builder.withValues(values);
										final ContentProviderOperation operation = builder.build();
										operationList.add(operation);
					        		}
					        	}
					        } else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
					        	// Only one photo is allowed. If the profile already has any photo
					        	// row, the source photo is ignored and the existing photo is not
					        	// replaced.
					        	if (!isContainMimeType(myEntityList, mimetype)) {
					        		ContentValues values = getMimeTypeContentValues(context, subValues);
					        		if (values != null) {
					        			values.put(Data.RAW_CONTACT_ID, myRawContactId);
										
										final Builder builder = ContentProviderOperation.newInsert(profileDataUri);
										builder.withValues(values);
										final ContentProviderOperation operation = builder.build();
										operationList.add(operation);
					        		}
					        	}
					        } else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
					        	// A name is inserted only when the profile has no name row.
					        	// Otherwise the update branch below can fill an empty name on the
					        	// profile.
					        	ContentValues values = getMimeTypeContentValues(context, subValues);
					        	if (!isContainMimeType(myEntityList, mimetype) && values != null) {
					        		values.put(Data.RAW_CONTACT_ID, myRawContactId);
									
									final Builder builder = ContentProviderOperation.newInsert(profileDataUri);
									builder.withValues(values);
									final ContentProviderOperation operation = builder.build();
									operationList.add(operation);
					        	} else {
					        		// Find the local (account-less) profile raw contact
					        		Entity myEntity = null;
					        		for (Entity myEntity1 : myEntityList) {
										if (myEntity1 == null) {
											continue;
										}
										
										ContentValues myEntityCntVaues = myEntity1.getEntityValues();
										String accountType = myEntityCntVaues.getAsString(RawContacts.ACCOUNT_TYPE);
										String accountName = myEntityCntVaues.getAsString(RawContacts.ACCOUNT_NAME);
										String dataSet = myEntityCntVaues.getAsString(RawContacts.DATA_SET);
										
										// An empty account type, account name and data set
										// identify the profile raw contact that is stored locally.
										// Only that raw contact's name is a candidate for the
										// update.
										if (TextUtils.isEmpty(accountType) && TextUtils.isEmpty(accountName)
												&& TextUtils.isEmpty(dataSet)) {
											myEntity = myEntity1;
											break;
										}
									}
					        		
					        		if (myEntity != null) {
					        			ArrayList<NamedContentValues> subList1 = myEntity.getSubValues();
					        			for (NamedContentValues namedContentValues1 : subList1){
					        				ContentValues subValues1 = namedContentValues1.values;
											String mimetype1 = subValues1.getAsString(Data.MIMETYPE);
											if(mimetype1 != null){
												if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype1)) {
													String displayName = subValues1.getAsString(StructuredName.DISPLAY_NAME);
													// Only fill in a name that is still empty
													if(TextUtils.isEmpty(displayName)){
														// The row id decides which row to update. When the
														// id is missing it becomes -1 and the update is
														// skipped, because an update without a selection
														// would change every profile data row.
														long id = subValues1.getAsLong(Data._ID) != null ? 
																subValues1.getAsLong(Data._ID) : -1L;
														if(id > 0){
					        								// The update writes the source name columns into
					        								// that single name row. Its selection is just "_id =
					        								// <id>".
					        								final Builder builder = ContentProviderOperation.newUpdate(profileDataUri);
					        								builder.withValues(values);
					        								builder.withSelection(Data._ID + " = " + id, null);
					        								final ContentProviderOperation operation = builder.build();
					        								operationList.add(operation);
														}
													}
												}
											}
										}
									}
					        	}
					        }
						}
					}
					
					// The batch is applied even when it is empty. Provider errors are printed and
					// swallowed, so callers are never told that the import failed.
					try {
						final ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
						
						if (DEBUG) Log.d(TAG, "importToMyContact results: " + results);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Returns the account types to import from. A type qualifies when its sync adapter serves one
	 * of the listed authorities and supports uploading, meaning changes made on the device can be
	 * synced back.
	 */
	private static ArrayList<String> queryEditableAccount() {
		ArrayList<String> list = new ArrayList<String>();
		
		ArrayList<String> SUPPORTED_AUTHORITIES = new ArrayList<String>();
		SUPPORTED_AUTHORITIES.add(ContactsContract.AUTHORITY);
		SUPPORTED_AUTHORITIES.add("com.htc.socialnetwork.snprovider");
		SUPPORTED_AUTHORITIES.add("htceas");
		SUPPORTED_AUTHORITIES.add("com.htc.sense.plurk.Users");
		SUPPORTED_AUTHORITIES.add("com.htc.launcher.com.htc.sense.htctwitter.users");
		
    	try {
    		final android.content.SyncAdapterType[] syncs = android.content.ContentResolver.getSyncAdapterTypes();
    		
    		for (android.content.SyncAdapterType sync : syncs) {
                // A type can be added more than once if several matching adapters share it. The OR
                // clause then repeats the same term, which does not change what the query matches.
                if (sync != null && sync.authority != null && SUPPORTED_AUTHORITIES.contains(sync.authority)) {
                    if (sync.accountType != null && sync.supportsUploading()) {
                        list.add(sync.accountType);
                    }
                }
            }
    		
			// This type is added even when no adapter matches. It is skipped only if
			// getSyncAdapterTypes throws, and then the method returns an empty list.
			list.add("com.htc.android.pcsc");
       } catch (final Exception e) { /* ignore */ }
		
		return list;
	}
	
	/**
	 * Builds "( key = 'a' OR key = 'b' )" from the list. Each value is quoted by sqlEscapeString,
	 * so embedded quotes cannot break the clause. It returns null when the key is empty or the
	 * list is null or empty.
	 */
	private static final String getOrString(final String key, final ArrayList<String> objs){
        String s = null;
        if(!TextUtils.isEmpty(key) && objs != null && !objs.isEmpty()){
            final StringBuffer sBuff = new StringBuffer();
            final int nSize = objs.size();
            for(int i=0; i<nSize; i++){
                final String obj = objs.get(i);
                sBuff.append(key);
                sBuff.append(" = ");
                // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so
                // a value like O'x becomes 'O''x'.
                sBuff.append(DatabaseUtils.sqlEscapeString(obj));
                if(i<(nSize-1)){
                    sBuff.append(" OR ");
                }
            }
            
            // The OR terms are wrapped in parentheses so that they bind as one group inside the
            // surrounding AND.
            sBuff.insert(0, " ( ");
            sBuff.append(" ) ");
            if(nSize > 0){
                s = sBuff.toString();
            }
        }
        return s;
    }
	
	/**
	 * Returns true as soon as any profile raw contact holds an equal row, and false for a null or
	 * empty list.
	 */
	private static boolean isDuplicate(Context context, ArrayList<Entity> myEntityList, ContentValues targetValues) {
		boolean result = false;
		
		if (myEntityList != null) {
			for (Entity myEntity : myEntityList) {
				result = isDuplicate(context, myEntity, targetValues);

				if (result) {
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Compares targetValues only with rows of the same mimetype in this one profile raw contact.
	 * Each row is first reduced to its projected columns, so ids and unrelated columns do not
	 * affect the result.
	 */
	private static boolean isDuplicate(Context context, Entity myEntity, ContentValues targetValues) {
		String targetMimetype = targetValues.getAsString(Data.MIMETYPE);
		ContentValues myEntityCntValues = myEntity.getEntityValues();
		long my_rawContactId = myEntityCntValues.getAsLong(RawContacts._ID);
        
        ArrayList<NamedContentValues> myEntitySubList = myEntity.getSubValues();
        for (NamedContentValues subNamedValues : myEntitySubList) {
			ContentValues subValues = subNamedValues.values;
			subValues.put(Data.RAW_CONTACT_ID, my_rawContactId);
			String mimetype = subValues.getAsString(Data.MIMETYPE);
			
			if (mimetype != null && TextUtils.equals(mimetype, targetMimetype)) {
				if (DEBUG) Log.d(TAG, "isDuplicate mimetype: " + mimetype);
				
				// Photo, name and SIP rows fall outside this list, so this method never reports
				// them as duplicates.
				if (Phone.CONTENT_ITEM_TYPE.equals(mimetype) 
		        		|| Email.CONTENT_ITEM_TYPE.equals(mimetype) 
		        		|| Event.CONTENT_ITEM_TYPE.equals(mimetype)
		        		|| Im.CONTENT_ITEM_TYPE.equals(mimetype)
		        		|| StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)
		        		|| Organization.CONTENT_ITEM_TYPE.equals(mimetype)
		        		|| Note.CONTENT_ITEM_TYPE.equals(mimetype)
		        		|| Nickname.CONTENT_ITEM_TYPE.equals(mimetype)
		        		|| Website.CONTENT_ITEM_TYPE.equals(mimetype)
		        		) {
					// Both sides are projected the same way, with every value read as a String. A
					// phone stored as number "123" with type 2 then matches a source row with the
					// same number and type, whatever their other columns hold.
					ContentValues valuesMyEntity = getMimeTypeContentValues(context, subValues);
					ContentValues valuesTargetEntity = getMimeTypeContentValues(context, targetValues);
					
	        		// ContentValues equality compares every key and value. A row that differs only
	        		// in label or type is therefore treated as new and is inserted.
	        		if (valuesMyEntity != null && valuesMyEntity.equals(valuesTargetEntity)) {
	        			return true;
	        		}
		        }
			}
		}
        
		return false;
	}
	
	/**
	 * Copies the mimetype plus the content columns defined for that kind into a new ContentValues.
	 * The result is used both as insert values and as the key for duplicate checks. It returns
	 * null when the mimetype is missing or empty, and callers skip the row in that case.
	 */
	private static ContentValues getMimeTypeContentValues(Context context, ContentValues cnt) {
		ContentValues values = new ContentValues();
		
		String mimetype = cnt.getAsString(Data.MIMETYPE);
		
		// The mimetype is always copied first, so the returned values can be inserted as-is and
		// can be checked below.
		values.put(Data.MIMETYPE, mimetype);
		
        if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	values.put(Phone.NUMBER, cnt.getAsString(Phone.NUMBER));
        	values.put(Phone.TYPE, cnt.getAsString(Phone.TYPE));
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	values.put(Email.ADDRESS, cnt.getAsString(Email.ADDRESS));
        	values.put(Email.TYPE, cnt.getAsString(Email.TYPE));
        } else if (Event.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	values.put(Event.START_DATE, cnt.getAsString(Event.START_DATE));
        	values.put(Event.TYPE, cnt.getAsString(Event.TYPE));
        	// DATA12 is copied along with the start date and type.
        	values.put(Data.DATA12, cnt.getAsString(Data.DATA12));
        } else if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	values.put(Im.DATA, cnt.getAsString(Im.DATA));
        	values.put(Im.TYPE, cnt.getAsString(Im.TYPE));
        	values.put(Im.PROTOCOL, cnt.getAsString(Im.PROTOCOL));
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	values.put(StructuredPostal.TYPE, cnt.getAsString(StructuredPostal.TYPE));
        	values.put(StructuredPostal.STREET, cnt.getAsString(StructuredPostal.STREET));
        	values.put(StructuredPostal.CITY, cnt.getAsString(StructuredPostal.CITY));
        	values.put(StructuredPostal.REGION, cnt.getAsString(StructuredPostal.REGION));
        	values.put(StructuredPostal.POSTCODE, cnt.getAsString(StructuredPostal.POSTCODE));
        	values.put(StructuredPostal.COUNTRY, cnt.getAsString(StructuredPostal.COUNTRY));
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	values.put(Organization.COMPANY, cnt.getAsString(Organization.COMPANY));
        	values.put(Organization.TYPE, cnt.getAsString(Organization.TYPE));
        	values.put(Organization.TITLE, cnt.getAsString(Organization.TITLE));
        } else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	values.put(Note.NOTE, cnt.getAsString(Note.NOTE));
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	values.put(Nickname.NAME, cnt.getAsString(Nickname.NAME));
        	values.put(Nickname.TYPE, cnt.getAsString(Nickname.TYPE));
        } else if (Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	values.put(Website.URL, cnt.getAsString(Website.URL));
        	values.put(Website.TYPE, cnt.getAsString(Website.TYPE));
        } else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	values.put(StructuredName.DISPLAY_NAME, cnt.getAsString(StructuredName.DISPLAY_NAME));
        	values.put(StructuredName.GIVEN_NAME, cnt.getAsString(StructuredName.GIVEN_NAME));
        	values.put(StructuredName.FAMILY_NAME, cnt.getAsString(StructuredName.FAMILY_NAME));
        	values.put(StructuredName.PREFIX, cnt.getAsString(StructuredName.PREFIX));
        	values.put(StructuredName.MIDDLE_NAME, cnt.getAsString(StructuredName.MIDDLE_NAME));
        	values.put(StructuredName.SUFFIX, cnt.getAsString(StructuredName.SUFFIX));
        	values.put(StructuredName.PHONETIC_GIVEN_NAME, cnt.getAsString(StructuredName.PHONETIC_GIVEN_NAME));
        	values.put(StructuredName.PHONETIC_FAMILY_NAME, cnt.getAsString(StructuredName.PHONETIC_FAMILY_NAME));
        	values.put(StructuredName.PHONETIC_MIDDLE_NAME, cnt.getAsString(StructuredName.PHONETIC_MIDDLE_NAME));
        } else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	// A positive photo file id means the photo is stored as a separate file and not only
        	// in the row.
        	long data14 = 0L;
        	if (cnt.containsKey(Photo.PHOTO_FILE_ID)) {
	    		Long temp = cnt.getAsLong(Photo.PHOTO_FILE_ID);
	    		if (temp != null) data14 = temp;
        	}

    		// Prefer the full-size display photo when a photo file exists
    		final byte[] data15;
    		// With a file id, the bytes come from PhotoUtils for that id. Without one, the row's
    		// own PHOTO blob is used.
    		if (0 < data14) {
    			data15 = PhotoUtils.getDisplayPhotoByteArray(context, data14);
    		} else {
    			data15 = cnt.getAsByteArray(Photo.PHOTO);
    		}

    		// When no bytes are found, the result holds only the mimetype. An insert would then
    		// add a photo row with no image.
    		if (data15 != null) {
    			values.put(Photo.PHOTO, data15);
    		}
        } else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimetype)) {
        	values.put(SipAddress.SIP_ADDRESS, cnt.getAsString(SipAddress.SIP_ADDRESS));
        	values.put(SipAddress.TYPE, cnt.getAsString(SipAddress.TYPE));
        }
        
        // Kinds this method does not handle still keep their mimetype and return non-null values.
        // Only a null or empty mimetype gives null.
        String result = values.getAsString(Data.MIMETYPE);
        if (TextUtils.isEmpty(result)) {
        	values = null;
        }
        
		return values;
	}
	
	/**
	 * Returns true if any profile raw contact has at least one row of the mimetype, and false for
	 * a null or empty list.
	 */
	private static boolean isContainMimeType(ArrayList<Entity> myEntityList, String targetMimetype) {
		boolean result = false;
		
		if (myEntityList != null) {
			for (Entity myEntity : myEntityList) {
				result = isContainMimeType(myEntity, targetMimetype);

				if (result) {
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true on the first row with the same mimetype; the row's contents are not checked. A
	 * null targetMimetype never matches, because the row's mimetype must be non-null.
	 */
	private static boolean isContainMimeType(Entity myEntity, String targetMimetype) {
        ArrayList<NamedContentValues> myEntitySubList = myEntity.getSubValues();
        
        for (NamedContentValues subNamedValues : myEntitySubList) {
			ContentValues subValues = subNamedValues.values;
			String mimetype = subValues.getAsString(Data.MIMETYPE);
			
			if (mimetype != null && TextUtils.equals(mimetype, targetMimetype)) {
				return true;
			}
		}
        
        return false;
	}
}
