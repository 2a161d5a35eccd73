package com.htc.wrap.messaging.android.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.htc.wrap.messaging.HtcFrameworkUtils;
import com.htc.wrap.messaging.com.google.android.mms.util.SqliteWrapper;
import com.htc.wrap.messaging.com.android.internal.telephony.HtcWrapCallerInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The Telephony provider contains data related to phone operation.
 */
public class HtcWrapTelephony {
	
    /**
     * One tag is shared by the log calls in every nested class.
     */
    private static String TAG = "HtcWrapTelephony";
    /**
     * Private, so the class is never instantiated; everything is reached through its static nested
     * types.
     */
    private HtcWrapTelephony(){
        
    }
    
    /**
    *
    *  class : NamePhoto
    *  Description : Include bitmap,name,personalID and is SIM contact or not
    *
    */
    public static class NamePhoto{
            /**
             * The defaults are null, -1 and false. getNamePhoto overwrites the person id only with
             * values above 0.
             */
            private String formattedAddress = null;
            private Bitmap mBitmap = null;
            private String mName = null;
            private long mPersonId = -1;
            private boolean isFromSIM = false;
            public void setPhoto(Bitmap mB){
                    mBitmap = mB;
            }

            public Bitmap getPhoto(){
                    return mBitmap;
            }

            public void setName(String mN){
                    mName = mN;
            }
            public String getName(){
           		 return mName;
            }

            public void setPersonalID(long mID){
                    mPersonId = mID;
            }

            public long getPersonalID(){
                     return mPersonId;
            }

            public void setIsFromSIM(boolean bool){
                    isFromSIM = bool;
            }

            public boolean isFromSIM(){
                    return isFromSIM;
            }

            public void setFormattedAddress(String addr){
                    formattedAddress = addr;
            }

            public String getFormattedAddress(){
                    return formattedAddress;
            }
    }
    
    public static class Intents {}
    
    public static class MmsSms implements BaseColumns {
        
        public static final Uri CONTENT_V2_URI = Uri.parse("content://mms-sms-v2/");
        /**
         * Undelivered messages.
         */
        public static final Uri CONTENT_UNDELIVERED_V2_URI = Uri.parse( "content://mms-sms-v2/undelivered");

        /**
         * This URI uses the mms-sms authority, not mms-sms-v2 like the two above.
         */
        public static final Uri CONTENT_DRAFT_LIST_URI = Uri.parse("content://mms-sms/draftlist");
    }
    
    /**
     * Implements the local TextBasedSmsColumns. That is why the method bodies spell out
     * Telephony.TextBasedSmsColumns to reach the framework column names.
     */
    public static class Sms implements BaseColumns, TextBasedSmsColumns {
        /**
         * Optional extras of Sms/Mms intent
         */
        public static class Intents {
            /**
             * Broadcast action: the device storage is full.
             */
            public static final String DEVICE_FULL_ACTION    = "com.htc.provider.Telephony.DEVICE_FULL";
        }
        
        /**
         * Besides digits and a leading '+', these are the only characters isPhoneNumber accepts.
         */
        private static final String PHONE_NUMBER_SEPARATORS = " ()-./";
        /**
         * Lazily filled caches for the reflective framework calls below; each starts null until
         * its first successful lookup.
         */
        private static Method sMethod_addMessageToUri_1 = null;
        private static Method sMethod_addMessageToUri_2 = null;
        private static Method sMethod_moveMessageToFolder = null;
        private static Method sMethod_isOutgoingFolder = null;
        
        /**
         * Adds a message to a Uri in the database.
         *
         * @param resolver the content resolver to use
         * @param uri the URI to add the message to
         * @param address the address of the sender
         * @param body the body of the message
         * @param subject the psuedo-subject of the message
         * @param date the timestamp for the message
         * @param read true if the message has been read, false if not
         * @param deliveryReport true if a delivery report was requested, false if not
         * @return the URI for the new message, or null on failure
         */
        public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, 
                String body, String subject, Long date, boolean read, boolean deliveryReport) {
            
            try {
                // The Method is looked up once and kept in a static field. Until a lookup
                // succeeds, every call repeats it.
                if (null == sMethod_addMessageToUri_1) {
                    // getMethod needs the exact declared parameter types. The date must stay
                    // Long.class (boxed) and the flags boolean.class; a mismatch throws
                    // NoSuchMethodException, which is caught and ends in null.
                    sMethod_addMessageToUri_1 = Telephony.Sms.class.getMethod("addMessageToUri", 
                            ContentResolver.class, Uri.class, String.class, 
                            String.class, String.class, Long.class, 
                            boolean.class, boolean.class);
                }
                
                // The target is static, so the receiver is null. Exceptions thrown inside the
                // framework arrive as InvocationTargetException and are caught below, the same as
                // lookup failures.
                return (Uri) sMethod_addMessageToUri_1.invoke(null, 
                        resolver, uri, address, 
                        body, subject, date, 
                        read, deliveryReport);
            } catch(Exception e){
                e.printStackTrace();
            }
            
            return null;
        }
        
        /**
         * Adds a message to a Uri in the database.
         *
         * @param resolver the content resolver to use
         * @param uri the URI to add the message to
         * @param address the address of the sender
         * @param body the body of the message
         * @param subject the psuedo-subject of the message
         * @param date the timestamp for the message
         * @param read true if the message has been read, false if not
         * @param deliveryReport true if a delivery report was requested, false if not
         * @param threadId the id of the thread
         * @return the URI for the new message, or null on failure
         */
        public static Uri addMessageToUri(ContentResolver resolver, Uri uri, String address, 
                String body, String subject, Long date, boolean read, boolean deliveryReport, long threadId) {
            try {
                if (null == sMethod_addMessageToUri_2) {
                    // The trailing long.class is primitive to match the long threadId. Long.class
                    // would name a different signature and the lookup would fail.
                    sMethod_addMessageToUri_2 = Telephony.Sms.class.getMethod("addMessageToUri", 
                            ContentResolver.class, Uri.class, String.class, 
                            String.class, String.class, Long.class, 
                            boolean.class, boolean.class, long.class);
                }
                
                return (Uri) sMethod_addMessageToUri_2.invoke(null, 
                        resolver, uri, address, 
                        body, subject, date, 
                        read, deliveryReport, threadId);
            } catch(Exception e){
                e.printStackTrace();
            }
            
            return null;
        }
        
        public static Uri addMessageToUri(ContentResolver resolver,
                Uri uri, String address, String body, String subject,
                Long date, boolean read, boolean deliveryReport, long threadId, ContentValues values) {
            
            // 11 is only the initial capacity; the map grows if values brings more keys.
            ContentValues v = new ContentValues(11);
            v.put(Telephony.TextBasedSmsColumns.ADDRESS, address);
            // With a null date, the column is left out of the insert entirely.
            if (date != null) {
                v.put(Telephony.TextBasedSmsColumns.DATE, date);
            }
            // READ is stored as the integer 1 or 0, not as a boolean.
            v.put(Telephony.TextBasedSmsColumns.READ, read ? Integer.valueOf(1) : Integer.valueOf(0));
            v.put(Telephony.TextBasedSmsColumns.SUBJECT, subject);
            v.put(Telephony.TextBasedSmsColumns.BODY, body);
            // Status is set to pending only when a report was requested; otherwise the column is
            // left out.
            if (deliveryReport) {
                v.put("status", Telephony.TextBasedSmsColumns.STATUS_PENDING);
            }
            // -1 means no thread. Any other value, including 0, is written as thread_id.
            if (threadId != -1L) {
                v.put("thread_id", threadId);
            }
            
            // putAll runs last, so any key in values replaces the one built above. For example, a
            // thread_id in values wins over the threadId argument.
            if (values != null) {
                v.putAll(values);
            }
            
            // Unlike the reflective overloads, exceptions from the provider are not caught and
            // reach the caller.
            return resolver.insert(uri, v);
            
        }
        
        /**
         * Move a message to a different message box.
         *
         * @param context Context
         * @param uri Uri of the message
         * @param folder Target folder
         * @param error_code Error code
         * @return True if success, False otherwise
         */
        public static boolean moveMessageToFolder(Context context,
                 Uri uri, int folder, int error_code) {
             
             try {
                 if (null == sMethod_moveMessageToFolder) {
                     sMethod_moveMessageToFolder = Telephony.Sms.class.getMethod("moveMessageToFolder", 
                             Context.class, Uri.class, int.class, int.class);
                 }
                 
                 // The cast unboxes the framework's Boolean. Any failure, including a null result,
                 // lands in the catch and yields false.
                 return (Boolean) sMethod_moveMessageToFolder.invoke(null, 
                         context, uri, folder, error_code);
             } catch(Exception e){
                 e.printStackTrace();
             }
             
             return false;
        }
        
        /**
         * Return True if the folder is out going, False for the other folders message
         *
         * @param folderType Folder type
         * @return True if the folder type is out going or False for the other
         * folder type
         */
        public static boolean isOutgoingFolder(int folderType) {
             try {
                 if (null == sMethod_isOutgoingFolder) {
                     sMethod_isOutgoingFolder = Telephony.Sms.class.getMethod("isOutgoingFolder", int.class);
                 }
                 
                 // Returns false on any failure, so a missing framework method makes every folder
                 // look incoming.
                 return (Boolean) sMethod_isOutgoingFolder.invoke(null,folderType);
             } catch(Exception e){
                 e.printStackTrace();
             }
             
             return false;
        }
        
        /**
         * Get sender name, photo and personal ID for the given address.
         * @param context Context
         * @param address Given message address number as key.
         * @param mNoPhotoResource Drawable resource used when the contact has no photo
         * @param view Unused
         * @return NamePhoto with the sender name, photo, personal ID and SIM flag
         */
        public static NamePhoto getNamePhoto(Context context,
                        String address,int mNoPhotoResource,ImageView view) {

                // These starting values are what the result carries when the address is neither
                // email nor phone, or when no contact matches.
                long personID = 0;
                String name = "";
                boolean isFromSIM = false;
                Bitmap photo = null;
                NamePhoto ndata = new NamePhoto();

                // Both tests run, but email is checked first, so "a@b" is never treated as a phone
                // number. isPhoneNumber calls address.length(), so address must not be null.
                boolean bIsMail = Sms.isEmailAddress(address);
                boolean bIsPhone = Sms.isPhoneNumber(address);
                //Check if this address is email or phone number
                if (bIsMail)
                {

                        // The email is appended as one encoded path segment of the lookup Uri.
                        Uri contactEmailLookupUri = Uri.withAppendedPath(
                        	ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                                address);
                        String[] sProjection = {
                                ContactsContract.PhoneLookup.DISPLAY_NAME,
                                "contact_id" };

                        Cursor cCursor = SqliteWrapper.query(context, context.getContentResolver(),
                                        contactEmailLookupUri, sProjection, null,null,null);

                        if (cCursor != null){
                                if (cCursor.getCount() > 0) {
                                        Log.d(TAG, "Query result cursor count: "
                                                        + cCursor.getCount());

                                        // Only the first row is used when several contacts share
                                        // the email.
                                        cCursor.moveToNext();
                                        personID = cCursor.getLong(cCursor
                                                        .getColumnIndexOrThrow("contact_id"));

                                        name = cCursor
                                                        .getString(cCursor.
                                                        getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));

                                }
                                cCursor.close();
                        }else{
                                Log.d(TAG, "Query result cursor is null");
                        }

                } else if (bIsPhone){
                        // Phone numbers are resolved through caller info instead of a contacts
                        // query.
                        HtcWrapCallerInfo info = HtcWrapCallerInfo.getCallerInfo(
                                context, address);
                        if (info != null){
                                name = info.getName();
                                personID = info.getPersonId();
                                // A record number above zero marks the contact as stored on the
                                // SIM.
                                if(info.getRecordNumber() > 0){
                                	isFromSIM = true;
                                }else{
                                	isFromSIM = false;
                                }
                        }
                }

                // Addresses containing ';' never get a thumbnail, even when a person ID was found.
                if (!address.contains(";")) {
                        // personID stays 0 when nothing matched, and 0 is never looked up.
                        if (personID > 0) {

                                photo = HtcFrameworkUtils.loadContactThumbnail(personID, null,
                                                context.getContentResolver());
                        }
                }

                // Falls back to the raw address, so the returned name is empty only when the
                // address is empty.
                if (!TextUtils.isEmpty(name)){
                        ndata.setName(name);
                }else{
                        ndata.setName(address);
                }

                // When no contact matched, NamePhoto keeps its default of -1, so callers see -1,
                // not 0.
                if (personID > 0){
                        ndata.setPersonalID(personID);
                }

                ndata.setIsFromSIM(isFromSIM);

                if (photo != null){
                        ndata.setPhoto(photo);
                }else{
                        // The placeholder bitmap is decoded again on every call that finds no
                        // contact photo.
                        ndata.setPhoto(BitmapFactory.decodeResource(
                        		context.getResources(), mNoPhotoResource, null));
                }

                return ndata;
        }
        
        /**
        *Return True if the address contains an '@'.
        *
        *@param address Address to test
        *@return True if the address looks like an email address
        */     
        public static boolean isEmailAddress(String address) {
        	// A null address returns false instead of throwing.
        	if (address == null) {
        		return false;
        	}

        	// Only looks for an '@' anywhere, so "a@b" and "@" both count. Mms.isEmailAddress
        	// below asks the framework instead.
        	int s = address.indexOf('@');
        	return (s != -1);
        }
        
        /**
         * Return True if the given recipient is a phone number, False otherwise
         *
         * @param recipient Recipient
         * @return True if the given recipient is phone number
         */
        public static boolean isPhoneNumber(String recipient) {
            // Accepts digits, the characters in PHONE_NUMBER_SEPARATORS, and '+' only as the first
            // character. "+1 (555) 123-4567" passes with 17 characters and 11 digits; "12+3" and
            // "12a" fail. A null recipient throws NullPointerException at length().
            final boolean isPhoneNumber;
            final int len = recipient.length();
            int digitsSeen = 0;
            for(int i=0; i<len; i++){
                final char c = recipient.charAt(i);
                if(Character.isDigit(c)){
                   ++digitsSeen;
                }else if((PHONE_NUMBER_SEPARATORS.indexOf(c)<0) &&
                         //check '+' is the first char of phone number
                         !((c=='+') && (i==0))){
                	return false;
                }
            }
            // The 20 limit counts every character, separators included, so 21 digits fail, and so
            // do 15 digits with 6 spaces. "" and "()" fail for having no digits.
            isPhoneNumber = (digitsSeen!=0 && len<=20);
            return isPhoneNumber;
        }
        
        /**
         * Contains all inbox messages.
         */
        public static class Inbox implements BaseColumns, TextBasedSmsColumns {
            /**
             * Adds a message to the sms inbox.
             *
             * @param resolver the content resolver to use
             * @param address the address of the sender
             * @param body the body of the message
             * @param subject the psuedo-subject of the message
             * @param date the timestamp for the message
             * @param read true if the message has been read, false if not
             * @return the URI for the new message
             */
            public static Uri addMessage(ContentResolver resolver,
                    String address, String body, String subject, Long date,
                    boolean read) {
                // Inbox rows keep the caller's read flag and never request a delivery report.
                return Sms.addMessageToUri(resolver, Telephony.Sms.Inbox.CONTENT_URI,
                        address, body, subject, date, read, false);
            }
        }
        
        /**
         * Contains all sent messages.
         */
        public static class Sent implements BaseColumns, TextBasedSmsColumns {
            /**
             * Adds a message to the sent box.
             *
             * @param resolver the content resolver to use
             * @param address the address of the sender
             * @param body the body of the message
             * @param subject the psuedo-subject of the message
             * @param date the timestamp for the message
             * @return the URI for the new message
             */
            public static Uri addMessage(ContentResolver resolver,
                    String address, String body, String subject, Long date) {
                // Sent rows are always stored as read, without a delivery report.
                return Sms.addMessageToUri(resolver, Telephony.Sms.Sent.CONTENT_URI,
                        address, body, subject, date, true, false);
            }
        }
        
        /**
         * Contains all outbox messages.
         */
        public static class Outbox implements BaseColumns, TextBasedSmsColumns {
            /**
             * Adds a message to the outbox.
             *
             * @param resolver the content resolver to use
             * @param address the address of the sender
             * @param body the body of the message
             * @param subject the psuedo-subject of the message
             * @param date the timestamp for the message
             * @param deliveryReport whether a delivery report was requested for the message
             * @param threadId the id of the thread
             * @return the URI for the new message
             */
            public static Uri addMessage(ContentResolver resolver,
                    String address, String body, String subject, Long date,
                    boolean deliveryReport, long threadId) {
                // Outbox rows are stored as read and pass deliveryReport and threadId through to
                // the framework overload.
                return Sms.addMessageToUri(resolver, Telephony.Sms.Outbox.CONTENT_URI,
                        address, body, subject, date, true, deliveryReport, threadId);
            }
        }
    }
    
    /**
     * Implements the local BaseMmsColumns, not the framework interface; only the phone_type and
     * sim_slot names come from there.
     */
    public static class Mms implements BaseMmsColumns {
    	/**
         * Optional extras of MMS intent
         */
        public static class Intents {
            /**
             * An action for invalidated MMS contents, the argument is URI of the message.
             */
            public static final String INVALIDATED_CONTENTS = "invalidated";
            
            /**
             * Broadcast action: EVDO connection error.
             */
            public static final String RTT_EVDO_ERROR_ACTION    = "com.htc.provider.Telephony.RTT_EVDO_ERROR";
        }
        
        /**
         * Declared before NAME_ADDR_EMAIL_PATTERN on purpose. Static fields initialise in text
         * order, so if this "= null" ran after the pattern was built, it would wipe the value
         * cached by reflection.
         */
        private static Pattern sPattern_NAME_ADDR_EMAIL_PATTERN = null;
        /**
         * Lazily filled caches for the reflective Telephony.Mms calls; each stays null until its
         * lookup succeeds.
         */
        private static Method sMethod_extractAddrSpec = null, sMethod_isEmailAddress = null;
        private static Method sMethod_isPhoneNumber = null, sMethod_getDisplayAddress = null;
        
        /**
         * Regex pattern for name and email address, like "Name <address>".
         * The original field can be found in android.provider.Telephony.Mms.
         */
        public static final Pattern NAME_ADDR_EMAIL_PATTERN = getNameAddrEmailPattern();
        
        /**
         * The Pattern for display a name and email address.
         * Returns the cached pattern if set; otherwise the framework field is cached
         * by reflection and a locally compiled pattern is returned.
         */
        private static Pattern getNameAddrEmailPattern(){
            Pattern pattern = null;
            
            if(sPattern_NAME_ADDR_EMAIL_PATTERN != null){
                pattern = sPattern_NAME_ADDR_EMAIL_PATTERN;
            }else{
                try {
                    // Any failure here, such as a missing or inaccessible field, is only printed.
                    // The locally compiled pattern below is returned either way.
                    Field field = Telephony.Mms.class.getDeclaredField("NAME_ADDR_EMAIL_PATTERN");
                    sPattern_NAME_ADDR_EMAIL_PATTERN = (Pattern) field.get(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Group 1 is the name, quoted or bare, and group 2 is the address inside the angle
                // brackets. For "\"Ann\" <a@b>", group 1 is "\"Ann\"" and group 2 is "a@b".
                // Surrounding whitespace is allowed.
                pattern = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
            }
            
            return pattern;
        }
        
        /**
         * Get the raw email address.
         * 
         * @param address Raw address, like: "Name <address>".
         * @return Raw email address, or the given address on failure
         */
        public static String extractAddrSpec(String address){
        	
        	try {
                if (null == sMethod_extractAddrSpec) {
                    sMethod_extractAddrSpec = Telephony.Mms.class.getMethod("extractAddrSpec", String.class);
                }
                
                // Returns the input unchanged when the framework call fails, so callers still get
                // a string.
                return (String) sMethod_extractAddrSpec.invoke(null, address);
            } catch(Exception e){
                e.printStackTrace();
            }
            
            return address;
        }

        /**
         * Is the specified address an email address?
         * 
         * @param address The input address to test
         * @return True if address is an email address; false otherwise.
         */
        public static boolean isEmailAddress(String address) {
        	
            try {
                if (null == sMethod_isEmailAddress) {
                    sMethod_isEmailAddress = Telephony.Mms.class.getMethod("isEmailAddress", String.class);
                }
                
                // Returns false on any failure, so a missing framework method makes every address
                // look non-email.
                return (Boolean) sMethod_isEmailAddress.invoke(null, address);
            } catch(Exception e){
                e.printStackTrace();
            }
            
            return false;
        }

        /**
         * Is the specified number a phone number?
         * 
         * @param number Phone number to test
         * @return True if number is a phone number; false otherwise.
         */
        public static boolean isPhoneNumber(String number) {
            
        	try {
                if (null == sMethod_isPhoneNumber) {
                    sMethod_isPhoneNumber = Telephony.Mms.class.getMethod("isPhoneNumber", String.class);
                }
                
                // Returns false on any failure, including a missing framework method.
                return (Boolean) sMethod_isPhoneNumber.invoke(null, number);
            } catch(Exception e){
                e.printStackTrace();
            }
            
           return false;
        }

        /**
         * Returns a display format for the given address, which is probably a raw number or an email.
         * 
         * @param context Context
         * @param rawAddress Raw address to be displayed
         * @return Address in display format, or the raw address on failure.
         */
        public static String getDisplayAddress(Context context, String rawAddress) {
            
        	try {
                if (null == sMethod_getDisplayAddress) {
                    sMethod_getDisplayAddress = Telephony.Mms.class.getMethod("getDisplayAddress", Context.class, String.class);
                }
                
                // Returns the raw address unchanged when the framework call fails.
                return (String) sMethod_getDisplayAddress.invoke(null, context, rawAddress);
            } catch(Exception e){
                e.printStackTrace();
            }
            
            return rawAddress;
        }
    }
    
    public static class Threads implements ThreadsColumns {
    	/**
    	 * Lazily filled caches for the two reflective getOrCreateThreadId overloads.
    	 */
    	private static Method sMethod_getOrCreateThreadId_1 = null;
    	private static Method sMethod_getOrCreateThreadId_2 = null;
        private static final String[] ID_PROJECTION = { BaseColumns._ID };
        /**
         * Only getOrCreateThreadIdV2 queries this URI.
         */
        private static final Uri THREAD_ID_CONTENT_V2_URI = Uri.parse("content://mms-sms-v2/threadID");
        
        public static final Uri CONTENT_V2_URI = Uri.withAppendedPath(
                HtcWrapTelephony.MmsSms.CONTENT_V2_URI, "conversations");
        
        /**
         * The same as google Threads.getOrCreateThreadId(...).
         * 
         * @param context the context object to use
         * @param recipient the recipient
         * @return The thread ID which is accessible in SMS/MMS, or -1 on failure.
         */
        public static long getOrCreateThreadId(Context context, String recipient) {
        	
        	try {
                if (null == sMethod_getOrCreateThreadId_1) {
                    sMethod_getOrCreateThreadId_1 = Telephony.Threads.class.getMethod("getOrCreateThreadId", 
                            Context.class, String.class);
                }
                
                // The returned Long is unboxed here; any failure returns -1.
                return (Long) sMethod_getOrCreateThreadId_1.invoke(null, 
                        context, recipient);
            } catch(Exception e){
                e.printStackTrace();
            }
            
            return -1;
        }

        /**
         * The same as google Threads.getOrCreateThreadId(...).
         * 
         * @param context the context object to use
         * @param recipients the recipients
         * @return The thread ID which is accessible in SMS/MMS, or -1 on failure.
         */
        public static long getOrCreateThreadId(Context context, Set<String> recipients) {
        	
        	try {
                if (null == sMethod_getOrCreateThreadId_2) {
                    sMethod_getOrCreateThreadId_2 = Telephony.Threads.class.getMethod("getOrCreateThreadId", 
                            Context.class, Set.class);
                }
                
                // Same lookup as above with a Set parameter; returns -1 on failure.
                return (Long) sMethod_getOrCreateThreadId_2.invoke(null, 
                        context, recipients);
            } catch(Exception e){
                e.printStackTrace();
            }
            
            return -1;
        }

        /**
         * Return the thread ID for this recipient. It's an internal API, referred to getOrCreateThreadId.
         *
         * @param context the context object to use.
         * @param recipient the recipient to send to.
         */
        public static long getOrCreateThreadIdV2(Context context, String recipient) {
            // A single recipient is wrapped in a one-element set and resolved by the Set overload.
            Set<String> recipients = new HashSet<String>();

            recipients.add(recipient);
            return getOrCreateThreadIdV2(context, recipients);
        }

        /**
         * Return the thread ID for these recipients. It's an internal API, referred to getOrCreateThreadId.
         *
         * @param context the context object to use.
         * @param recipients the recipients to send to.
         */
        public static long getOrCreateThreadIdV2(Context context, Set<String> recipients) {
            Uri.Builder uriBuilder = THREAD_ID_CONTENT_V2_URI.buildUpon();
            String rawAddress = null;
            
            for (String recipient : recipients) {
                // Email recipients go through extractAddrSpec, so a "Name <address>" form is
                // reduced to its address before it is sent.
                if (HtcWrapTelephony.Mms.isEmailAddress(recipient)) {
                	rawAddress = HtcWrapTelephony.Mms.extractAddrSpec(recipient);
                } else {
                	rawAddress = recipient;
                }
                
                // Adds one repeated "recipient" parameter per entry. The Set has already dropped
                // duplicates, and an empty set builds a URI with no recipient at all.
                uriBuilder.appendQueryParameter("recipient", rawAddress);
            }

            Uri uri = uriBuilder.build();
            Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(),
                    uri, ID_PROJECTION, null, null, null);
            
            if (cursor != null) {
                try {
                    // Column 0 is the _id from ID_PROJECTION; only the first row is read.
                    if (cursor.moveToFirst()) {
                        return cursor.getLong(0);
                    } else {
                        Log.w(TAG, "getOrCreateThreadId returned no rows!");
                    }
                } finally {
                    // The finally block closes the cursor, even after the early return.
                    cursor.close();
                }
            }

            Log.w(TAG, "getOrCreateThreadId failed with uri " + uri.toString());
            // Unlike getOrCreateThreadId, which returns -1, this method throws when there is no
            // cursor or no row.
            throw new IllegalArgumentException("Unable to find or allocate a thread ID.");
        }
    }
    
    /**
     * Adds local column names on top of the framework ThreadsColumns, so both sets are reachable
     * through Threads.
     */
    public interface ThreadsColumns extends android.provider.Telephony.ThreadsColumns {
        public static final String RECIPIENT_ADDRESS = "recipient_address";
        public static final String UNREAD_COUNT = "unread_count";
	public static final String NAME = "name";
	public static final String PRIORITY = "priority";
    }
    
    /**
     * Each carrier class declares its own CONTENT_URI, which hides nothing in Carriers.
     * MMSPROTOCOL is inherited by all three.
     */
    public static class CdmaCarriers extends Carriers {
        public static final Uri CONTENT_URI = Uri.parse("content://cdmaapn/carriers");
    }
    
    public static class GsmCarriers extends Carriers {
        public static final Uri CONTENT_URI = Uri.parse("content://gsmapn/carriers");
    }
    
    
    public static class SubGsmCarriers extends Carriers {
        public static final Uri CONTENT_URI = Uri.parse("content://subgsmapn/carriers");
    }
    
    public static class Carriers implements BaseColumns {
        /**
         * The MMS protocol column.
         */
        public static final String MMSPROTOCOL = "mmsprotocol";
    }
    
    
    
    /**
     * Base columns for CMAS Messages.
     */
    public interface BaseHtcCmasColumns extends BaseColumns {
        /**
         * The address of the other party
         */
        public static final String ADDRESS = "address";

        /**
         * The date this message received.
         */
        /**
         * FIELDNAME: DATE
         * CLASSNAME:date
         */
        public static final String DATE = "date";

        /**
         * The wrapped pdu.
         */
        /**
         * FIELDNAME: PDU
         * CLASSNAME: pdu
         *
         */
        public static final String PDU = "pdu";
        
        /**
         * The type of the supplementary cmas message.
         */
        /**
         * FIELDNAME: C_TYPE
         * CLASSNAME: c_type
         *
         */
        public static final String C_TYPE = "c_type";
        
        /**
         * The category of the supplementary cmas message.
         */
        /**
         * FIELDNAME: CMAE_CATEGORY <br>
         * CLASSNAME: category 
         */
        public static final String  CMAE_CATEGORY = "category";
        
        /**
         * The response type of the supplementary cmas message.
         */
        /**
         * FIELDNAME: CMAE_RESPONSE_TYPE <br>
         * CLASSNAME: response
         */
        public static final String  CMAE_RESPONSE_TYPE = "response";
        
        /**
         * The severity type of the supplementary cmas message.
         */
        /**
         * FIELDNAME: CMAE_SEVERITY <br>
         * CLASSNAME: severity
         */
        public static final String  CMAE_SEVERITY = "severity";
        
        /**
         * The urgency type of the supplementary cmas message.
         */
        /**
         * FIELDNAME: CMAE_URGENCY <br>CLASSNAME: urgency
         */
        public static final String  CMAE_URGENCY = "urgency";
        
        /**
         * The certainty type of the supplementary cmas message.
         */
        /**
         * FIELDNAME: CMAE_CERTAINTY <br>CLASSNAME: certainty
         */
        public static final String  CMAE_CERTAINTY = "certainty";
        
        
    	
    	public static final int CMAS_TYPE_UNKNOWN	= 0;
		public static final int CMAS_TYPE_PRESIDENTIAL 	= 1;
		public static final int CMAS_TYPE_EXTREME 		= 2;
		public static final int CMAS_TYPE_SEVERE		= 3;
		public static final int CMAS_TYPE_AMBER		= 4;
		public static final int CMAS_TYPE_TEST			= 5;
		public static final int CMAS_TYPE_EXERCISE		= 6;
        
        public static final String SUBJECT = "subject";
        
        public static final String SC_TOA = "sc_toa";
        
        public static final String SERVICE_CENTER = "service_center";
        
        public static final String BODY = "body";
        
        public static final String PROTOCOL = "protocol";
        
        public static final String READ = "read";
        
        /**
         * The priority of this message
         */
        public static final String PRIORITY = "priority";
        
        /**
         * The recevied time of this message
         */
        public static final String RECEIVED_TIME = "received_time";
        
        public static final String EXPIRY = "exp";

        public static final String TOA = "toa";

        public static final String LOCKED = "locked";

        public static final String IS_CDMA_FORMAT = "is_cdma_format";
        
        public static final String PRESIDENTIAL = "presidential";

        public static final String CALLBACK_NUMBER = "callback_number";
        
        
    }
    
    
    /**
     * The default sort order puts rows with a higher presidential value first, newest first within
     * each value.
     */
    public static class HtcCmas implements BaseHtcCmasColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://htc-cmas/");
        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = PRESIDENTIAL + " DESC, " + DATE + " DESC";
    }
    
    /**
     * Base columns for HTC Messages.
     */
    public interface BaseHtcMsgColumns extends BaseColumns {
        /**
         * HTC Thread ID.<br>
         */
        /**
         * FIELDNAME: HTC_THREAD_ID
         * CLASSNAME: htcthread_id
         */
        public static final String HTC_THREAD_ID = "htcthread_id";

        /**
         * The address of the other party
         */
        /**
         * FIELDNAME: ADDRESS
         * CLASSNAME: address
         */
        public static final String ADDRESS = "address";

        /**
         * The date this message received.
         */
        /**
         * FIELDNAME: DATE
         * CLASSNAME:date
         */
        public static final String DATE = "date";

        /**
         * Whether the message has been read by user
         */
        /**
         * FIELDNAME:  READ
         * CLASSNAME: read
         */
        public static final String READ = "read";

        /**
         * Type of Message
         */
        public static final String MSG_TYPE = "msg_type";
    }
    
    
    /**
     * Base columns for HTC VVM messages.
     */
    public interface BaseHtcVvmColumns extends BaseHtcMsgColumns {
        /**
         * The type of the audio
         */
        /**
         * FIELDNAME: TYPE
         * CLASSNAME: type
         */
        public static final String TYPE = "type";

        /**
         * Message ID for VVM
         */
        /**
         * FIELDNAME: VVM_ID
         * CLASSNAME: vvm_id
         */
        public static final String VVM_ID = "vvm_id";

        /**
         * Play time
         */
        /**
         * FIELDNAME: PLAY_TIME
         * CLASSNAME: ptime
         */
        public static final String PLAY_TIME = "ptime";

        /**
         * FIELDNAME: IS_PRIVATE
         * CLASSNAME: is_private
         */
        public static final String IS_PRIVATE = "is_private";

        /**
         * FIELDNAME: IS_URGENT
         * CLASSNAME: is_urgent
         */
        public static final String IS_URGENT = "is_urgent";

        public static final int TYPE_VM             = 0;
        public static final int TYPE_FAX            = 1;
        public static final int TYPE_SYSTEM         = 2;
        public static final int TYPE_DELIVERY_STATUS = 3;
        public static final int TYPE_OTHER          = 4;
    }
    
    
    /**
     * HTC VVM messages.
     *
     * <p>To query VVM messages:
     * <pre>
     * query(HtcVvm.CONTENT_URI, projection, selection, selectionArgs, sortOrder)
     * </pre>
     * selection = _id=id  id is the value for a VVM message which ID was assigned by service
     * selectionArgs = field's value to query
     * sortOrder = null for default order to be returned
     * Please refer to {@link BaseHtcVvmColumns} for the projection values.
     * 
     * </p>
     */
    public static class HtcVvm implements BaseHtcVvmColumns {
        /**
         * Name of the HTC VVM Message.
         */
        public static final String MSG_TYPE_NAME = "vvm";
        
        /**
         * This is the scheme portion of a URI that references an HTC VVM message.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(HtcMessages.CONTENT_URI, MSG_TYPE_NAME);

        /**
         * This is a URI for HTC VVM message via value of HTC VVM ID assigned by service providr.
         */
        public static final Uri VVM_ID_CONTENT_URI = Uri.withAppendedPath(HtcMessages.CONTENT_URI,
                "vvmId");

        /**
         * This is a URI for sync HTC VVM messages.
         */
        public static final Uri SYNC_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "sync");

        // protocol prefix
        /**
         * SMS delivery prefix.
         */
        public static final String DELIVERY    = "*@DELIVERY";

        /**
         * Privace SMS/VVM prefix.
         */
        public static final String PRIVATE     = "*@PRIVATE";

        /**
         * Unknown SMS/VVM prefix.
         */
        public static final String UNKNOWN     = "*@UNKNOWN";
    }
    
    
    /**
     * HTC primary messages.
     *
     * <p>To query and sync HTC messages:
     * <pre>
     * query(HtcMessages.CONTENT_URI, projection, selection, selectionArgs, sortOrder)
     * </pre>
     * selection = NULL
     * selectionArgs = NULL
     * sortOrder = null for default order to be returned
     * </p>
     */
    public static final class HtcMessages implements BaseHtcVvmColumns {
        /**
         * This is the content URI that referents htc message providers. When content URI is
         * assigned to the query, the results returned will include all HTC messages.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://htcmsgs/");

        /**
         * This is the scheme portion of a URI that referents an HTC message providers.
         */
        public static final String MSG_TYPE_NAME = "htcmsgs";

        /**
         * The default sort order for this table.
         */
        public static String DEFAULT_SORT_ORDER = DATE + " DESC";
    }

    
    /**
     * Columns for HTC Threads.
     */
    public interface HtcThreadsColumns extends BaseColumns {
        /**
         * The thread type
         */
        public static final String MSG_TYPE = "msg_type";

        /**
         * The latest HTC message time
         */
        public static final String LATEST_DATE = "latest_date";

        /**
         * The thread ID of this message
         */
        public static final String THREAD_ID = "thread_id";

        /**
         * The recipient IDs of this thread
         */
        public static final String RECIPIENT_IDS = "recipient_ids";

        /**
         * The raw addresses of the VVM
         */
        public static final String RECIPIENT_ADDRESS = "recipient_address";

        public static final String P_MESSAGE_COUNT = "p_message_count";
        
        public static final String P_UNREAD_COUNT = "p_unread_count";
        
        public static final String P_READ = "p_read";

        /**
         * Private message thread flag.
         */
        public static final String IS_PRIVATE = HtcMessages.IS_PRIVATE;

        /**
         * Urgent message thread flag.
         */
        public static final String IS_URGENT = HtcMessages.IS_URGENT;

        /**
         * The play time for VVM message threads.
         */
        public static final String VVM_PLAY_TIME = "vvm_ptime";
    }

    
    /**
     * HTC messages' threads.
     *
     * <p>To query and sync HTC threads:
     * <pre>
     * query(HtcThreads.THREAD_CONTENT_URI, projection, selection, selectionArgs, sortOrder)
     * </pre>
     * Please refer to {@link HtcThreadsColumns} for projection, if there is no such value it would include all columns
     * <pre>
     * selection    = _id=threadID
     * selectionArgs= the thread ID for the query
     * sortOrder    = null for default order
     * </pre>
     * Please refer to {@link HtcThreadsColumns} for the projection values.
     * </p>
     * <br>
     *
     * <p>To query and sync HTC contact base threads:
     * <pre>
     * query(HtcThreads.CONTACTBASE_THREAD_URI, projection, selection, selectionArgs, sortOrder)
     * </pre>
     * Please refer to {@link HtcThreadsColumns} for projection, if there is no such value it would include all columns
     * <pre>
     * selection    = _id=contactID
     * selectionArgs= the contact ID for the query
     * sortOrder    = null for default order
     * </pre>
     * Please refer to {@link HtcThreadsColumns} for the projection values.
     * </p>
     */
    public static class HtcThreads implements HtcThreadsColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://allmessages/");

        public static final Uri CONTACTBASE_URI = Uri.withAppendedPath(CONTENT_URI, "contactbase");

        public static final Uri THREAD_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI,
                            "conversations");
        /**
         * Get contact base threads from CONTACTBASE_URI
         */
        public static final Uri CONTACTBASE_THREAD_URI = Uri.withAppendedPath(
               CONTACTBASE_URI, "conversations");

        private static final String[] ID_PROJECTION = { BaseColumns._ID };

        /**
         * getHtcThreadId(Context, long) appends the thread id to this path; the Set overload adds
         * query parameters instead.
         */
        private static final Uri THREAD_ID_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI,
                                                         "htcthreadId");

        /**
         * Get Existing HTC Threadl ID.
         * @param context the context 
         * @param thread_id the thread ID
         */
        public static long getHtcThreadId(Context context, long thread_id) {

            long retval = 0;

            // A thread_id of 0 or below skips the query and returns 0.
            if (thread_id > 0) {
                Uri uri = ContentUris.withAppendedId(THREAD_ID_CONTENT_URI, thread_id);

                // The projection is null, so column 0 is whatever column the provider returns
                // first.
                Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(),
                        uri, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        retval = cursor.getLong(0);
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
            }
            return retval;

        }

        /**
         * Get HTC Threadl ID by recipient.
         * When no HTC message with the specified recipient
         * exists in HTC message DB, it will create a new one
         * if requested.
         * @param context the context
         * @param recipient the recipient address
         * @param createIfNotExist a flag for creating new thread
         */
        public static long getHtcThreadId(Context context, String recipient, boolean createIfNotExist) {
            Set<String> recipients = new HashSet<String>();

            // A single recipient is wrapped in a one-element set and resolved by the Set overload.
            recipients.add(recipient);
            return getHtcThreadId(context, recipients, createIfNotExist);
        }

        /**
         * Get HTC Threadl ID by recipient set.
         * When no HTC message exists with the same set of
         * recipients in HTC message DB, it will create a new
         * one if requested.
         * @param context the context
         * @param recipients the set of recipients
         * @param createIfNotExist a flag for creating new thread
         */
        public static long getHtcThreadId(Context context, Set<String> recipients,
                boolean createIfNotExist) {
            Uri.Builder uriBuilder = THREAD_ID_CONTENT_URI.buildUpon();
            String rawAddress = null;

            for (String recipient : recipients) {
                if (HtcWrapTelephony.Mms.isEmailAddress(recipient)) {
                    rawAddress = HtcWrapTelephony.Mms.extractAddrSpec(recipient);
                } else {
                    rawAddress = recipient;
                }

                uriBuilder.appendQueryParameter("recipient", rawAddress);
                // The create flag is appended inside the loop, once per recipient. With an empty
                // set, neither recipient nor create is sent.
                if (createIfNotExist) {
                    uriBuilder.appendQueryParameter("create", "true");
                }
            }

            Uri uri = uriBuilder.build();
            Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(),
                    uri, ID_PROJECTION, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // The finally block below closes the cursor, even after this return.
                        return cursor.getLong(0);
                    } else {
                        Log.w(TAG, "getHtcThreadId returned no rows!");
                    }
                } finally {
                    cursor.close();
                }
            }

            // Returns 0 rather than -1 or an exception when nothing comes back, matching
            // getHtcThreadId(Context, long).
            return 0;
        }
    }
    
    public interface BaseMmsColumns extends BaseColumns {
        public static final String PHONE_TYPE = "phone_type";
        public static final String SIM_SLOT = "sim_slot";
    }
    
    public interface TextBasedSmsColumns {
        public static final String CALLBACK_NUMBER = "callback_number";
        /**
         * Equals 0xC0000000, which covers bits 30 and 31. Read the value with (flags &
         * FLAG_PRIVACY_MASK) >>> FLAG_PRIVACY_SHIFT to get 0 to 3; for example, 0x80000005 yields
         * 2. A signed >> would yield -2 there, because the mask's top bit is the sign bit.
         */
        public static final int FLAG_PRIVACY_MASK = -1073741824;
        public static final int FLAG_PRIVACY_SHIFT = 30;
        public static final String FLGAS = "extra";
        public static final String GROUP_ID = "gid";
        public static final String INDEX_ON_SIM = "index_on_sim";
        public static final String IS_CDMA_FORMAT = "is_cdma_format";
        public static final int MESSAGE_TYPE_AUTO_SEND = 200;
        public static final String PRIORITY = "priority";
        public static final String SC_TOA = "sc_toa";
        public static final String SIM_SLOT = "sim_slot";
        public static final String TOA = "toa";
    }


}
