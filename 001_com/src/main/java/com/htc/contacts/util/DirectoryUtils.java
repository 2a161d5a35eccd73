/*
 * Queries the contacts provider's directories and the contacts, phones and emails they hold, and
 * returns raw cursors that callers read with the INDEX_ constants and must close. Callers first
 * list directories with DirectoryQuery.loadDirectory and wrap each row's id in an
 * AccountDirectory. They then search one directory with loadDirectoryContacts or
 * getPhoneEmailDirectoryDatas. getContactUri turns a result row into a contact URI. The
 * SEARCH_MODE_ constants choose which directories the first step returns.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Directory;
import android.util.Log;

public class DirectoryUtils {
    
    private static final String TAG = "DirectoryUtils";
    
         public static final class DirectoryQuery {
              /**
               * The INDEX_ constants below are positions in this array, so adding or reordering a
               * column means renumbering them.
               */
              private static final String[] PROJECTION = { "_id", "packageName", "displayName",
                    "photoSupport", "accountType", "accountName" };
              public static final int INDEX_ID = 0;
              public static final int INDEX_PACKAGE_NAME = 1;
              public static final int INDEX_DISPLAY_NAME = 2;
              public static final int INDEX_PHOTO_SUPPORT = 3;
              public static final int INDEX_ACCOUNT_TYPE = 4;
              public static final int INDEX_ACCOUNT_NAME = 5;
              private static final String ORDER_BY = "_id";
              
              private static Uri getEnterpriseDirectoryUri(){
                  return Directory.ENTERPRISE_CONTENT_URI;
              }
             
              /**
               * Returns a cursor over the directory rows ordered by _id. It returns null when
               * context is null or when the provider throws a RuntimeException, which is logged
               * and swallowed. The caller owns a non-null cursor and must close it.
               */
              public static Cursor loadDirectory(Context context,int mode){
                  if(null == context){
                      return null;
                  }
                  Log.d(TAG, "loadDirectory MODE:"+mode);
                  String selection = null;
                  // A mode other than the three SEARCH_MODE_ values leaves selection null, so it
                  // behaves like SEARCH_MODE_ALL.
                  switch(mode){
                   case SEARCH_MODE_ALL:
                       selection = null;
                       break;
                   case SEARCH_MODE_DEFAULT:
                        // Id 0 is the default local directory, so this mode yields at most one
                        // row.
                        selection = Directory._ID+"=0";
                       break;
                   case SEARCH_MODE_REMOTE:
                        // Keeps every directory except the default and the hidden local one; with
                        // ids 0, 1, 5 and 7, only rows 5 and 7 come back.
                        selection = Directory._ID + " NOT IN ("
                                + Directory.DEFAULT + ","
                                + Directory.LOCAL_INVISIBLE + ")";
                       break;
                  }
                  Cursor datas = null;
                  try{
                       datas = context.getContentResolver().query(getEnterpriseDirectoryUri(),
                              PROJECTION, selection, null, ORDER_BY);
                  } catch(RuntimeException ex) {
                       Log.w(TAG, "Runtime Exception when querying directory");
                  }
                  return datas;
              }
              
         }
         
         public static class ContactDirectoryQuery {
              public static final int INDEX_ID = 0;
              public static final int INDEX_DISPLAY_NAME = 1;
              public static final int INDEX_CONTACT_PRESENCE= 2;
              public static final int INDEX_CONTACT_STATUS = 3;
              public static final int INDEX_PHOTO_ID = 4;
              public static final int INDEX_PHOTO_THUMBNAIL_URI = 5;
              public static final int INDEX_LOOKUP_KEY = 6;
              public static final int INDEX_IS_USER_PROFILE = 7;
              public static final int INDEX_PHONETIC_NAME = 8;
              public static final int INDEX_LAST_TIME_CONTACTED = 9;
              public static final int INDEX_STARRED = 10;
              public static final int INDEX_SNIPPET = 11;
              
              /**
               * Each INDEX_ constant above is a position in this array; snippet at position 11 is
               * requested together with the deferred-snippeting parameter set in the filter URI.
               */
              private static final String[] CONTACTS_DIRECTORY_PROJECTION_FILTER = new String[] {
                            Contacts._ID,
                            Contacts.DISPLAY_NAME,
                            Contacts.CONTACT_PRESENCE,
                            Contacts.CONTACT_STATUS,
                            Contacts.PHOTO_ID,
                            Contacts.PHOTO_THUMBNAIL_URI,
                            Contacts.LOOKUP_KEY,
                            Contacts.IS_USER_PROFILE,
                            Contacts.PHONETIC_NAME,
                            Contacts.LAST_TIME_CONTACTED,
                            Contacts.STARRED,
                            "snippet",
                              };
              private static Uri getContactDirectoryFilterUri(long directoryId,String filter){
                  Uri ret = Contacts.CONTENT_FILTER_URI;
                  final Uri.Builder builder = ret.buildUpon();
                  builder.appendPath(filter);
                  builder.appendQueryParameter(
                          ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(directoryId));
                  builder.appendQueryParameter(ContactsContract.DEFERRED_SNIPPETING, "1");
                  ret = builder.build();
                  return ret;
              }
              
              /**
               * Uses the alternate sort key when the user's list order is last name first, so
               * results sort the same way as the main contact list.
               */
              private static String getSortOrder(Context context) {
                  final boolean sortByLastName = ContactsUtils.getContactListOrderByLastFirst(context
                          .getContentResolver());
                  return sortByLastName ? "sort_key_alt ASC" : "sort_key ASC";
              }
             
              /**
               * Reads the id and lookup key from the cursor's current row, which must come from
               * CONTACTS_DIRECTORY_PROJECTION_FILTER, and builds a lookup URI. accountDirectory
               * must be non-null, because its id is read whenever the lookup URI is non-null.
               */
              public  static Uri getContactUri( Cursor cursor,AccountDirectory accountDirectory) {
        			final long contactId = cursor.getLong(INDEX_ID);
        			final String lookupKey = cursor.getString(INDEX_LOOKUP_KEY);
        			Uri contactUri = Contacts.getLookupUri(contactId, lookupKey);
        			// Only non-default directories get the directory parameter, so a contact found
        			// in directory 5 yields a URI ending in ?directory=5, while one from directory
        			// 0 keeps the plain lookup URI.
        			if(contactUri != null && accountDirectory.getDirectoryId() != Directory.DEFAULT) {
        			        contactUri = contactUri.buildUpon().appendQueryParameter(
        			        		ContactsContract.DIRECTORY_PARAM_KEY, 
        			        		String.valueOf(accountDirectory.getDirectoryId())).build();
        			}

        			Log.d(TAG, "getContactUri:"+contactUri);
        		   return contactUri;
             }
              /**
               * Searches one directory for filter and returns the rows sorted by getSortOrder. It
               * returns null when context is null or the query throws, and the caller must close
               * the cursor.
               */
              public static Cursor loadDirectoryContacts(Context context,long directoryId,String filter){
                  if(null == context){
                      return null;
                  }
                  Log.d(TAG, "loadDirectoryContacts directoryId:"+directoryId + ",filter:"+filter);
                  Cursor datas = null;
                  try{
                       datas = context.getContentResolver().query(getContactDirectoryFilterUri(directoryId,filter),
                              CONTACTS_DIRECTORY_PROJECTION_FILTER, null, null,
                              getSortOrder(context));
                  } catch(RuntimeException ex) {
                       Log.w(TAG, "Runtime Exception when querying directory");
                  }
                  
                  return datas;
             }
              
         }
         /**
          * Modes passed to DirectoryQuery.loadDirectory; its switch matches on these values.
          */
         public static final int SEARCH_MODE_ALL = 0;
         public static final int SEARCH_MODE_DEFAULT = 1;
         public static final int SEARCH_MODE_REMOTE = 2;
         
         public static class PhoneEmailDirectoryQuery {
              public static final int INDEX_ID = 0;
              public static final int INDEX_DISPLAY_NAME = 1;
              public static final int INDEX_LOOKUP_KEY = 2;
              public static final int INDEX_CONTACT_ID = 3;
              public static final int INDEX_DATA = 4;
              public static final int INDEX_DATA_TYPE = 5;
              public static final int INDEX_ACCOUNT_TYPE = 6;
       
              /**
               * Positions in this array are the INDEX_ constants above; for both phone and email
               * rows DATA1 holds the number or address and DATA2 its type.
               */
              public static final String[] PHONE_EMAIL_DIRECTORY_PROJECTION_FILTER = { Contacts._ID,
                            Contacts.DISPLAY_NAME,
                            Contacts.LOOKUP_KEY,
                            Data.CONTACT_ID,
                            Data.DATA1,
                            Data.DATA2,
                            "account_type"};
              private static Uri getDataPhoneFilterUri(){
                  return Phone.CONTENT_FILTER_URI;
              }
              private static Uri getDataEmailFilterUri(){
                  return Email.CONTENT_FILTER_URI;
              }
              /**
               * Returns phone or email rows matching filter in directoryId, sorted by display
               * name. Any other type, or a null context, returns null without running a query.
               * Unlike the other loaders, an exception from the query reaches the caller.
               */
              public static Cursor getPhoneEmailDirectoryDatas(Context context, int type, long directoryId, String filter) {
                  Uri uri = null;
                  if(null == context){
                      return null;
                  }
                  // Phone data types use the phone filter, the email data type the email filter
                  if(251658242 == type || 251658243 == type){
                       uri = getDataPhoneFilterUri();
                  }
                  else if(251658241 == type){
                       uri = getDataEmailFilterUri();
                  }
                  Cursor cursor = null;
                  if(null != uri){
                       final Uri.Builder builder = uri.buildUpon();
                       // The filter text becomes a path segment and the directory id a query
                       // parameter, as in getContactDirectoryFilterUri but without deferred
                       // snippeting.
                       builder.appendPath(filter);
                       builder.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                                String.valueOf(directoryId));
                       uri = builder.build();
                       cursor = context.getContentResolver().query(uri,
                                PHONE_EMAIL_DIRECTORY_PROJECTION_FILTER, null, null, Contacts.DISPLAY_NAME);
                  }
                  return cursor;
              }
         }
         
         /**
          * Holds one directory row's id, account and label; getContactUri reads getDirectoryId to
          * decide whether a contact URI needs the directory parameter.
          */
         public static class AccountDirectory {
          private long mId;
          private String mAccountType;
          private String mAccountName;
          private String mLabel;
          
          public AccountDirectory(long id,String accountType,String accountName,String label){
              this.mId = id;
              mAccountType = accountType;
              mAccountName = accountName;
              mLabel = label;
          }
          public String getAccountType(){
              return mAccountType;
          }
          public String getAccountName(){
              return mAccountName;
          }
          public long getDirectoryId(){
              return mId;
          }
          public String getLabel() {
              return mLabel;
          }
      }
}
