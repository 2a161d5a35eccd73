/*
 * Answers device-wipe queries sent as intents by writing results into two content providers.
 * onHandleIntent accepts only the data and preference-settings actions, and only when the
 * device-wipe feature is on. It packs a query string and query id into a GetWipeDataTask. The task
 * either dumps shared preferences, both this app's and selected contacts-provider keys, into the
 * settings provider with a final DONE row, or computes one contact or call-log figure and inserts
 * it with its query id into the data provider. Call durations are formatted as HH:MM:SS through
 * parserToTimeFormat and fillZero.
 */
package com.htc.contacts.test;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contactslib.provider.ExtCallLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class DeviceWipeIntentService extends IntentService {
    private final static String TAG = "DeviceWipeIntentService";
    private static final String mName = "DeviceWipeIntentService";
   
    private static final String KEY_QUERY= "QUERY";// Query field
    private static final String KEY_RESULT = "RESULT";// Result field
    
    private static final String AUTHORITY_DATA = "com.htc.devicewipe.provider.data";
    private static final String AUTHORITY = "com.htc.devicewipe.provider.settings";
    /**
     * Each inserted row carries this id, so the values written for one request can be matched to
     * it.
     */
    private static final String KEY_QID = "QUERY_ID";// Query id field
    
    private static final String KEY_PACKAGE_NAME = "PACKAGE_NAME";// package name field
    private static final String KEY_PREFERENCE_NAME = "PREFERENCE_NAME"; // Preference name
    private static final String KEY_PREFERENCE_VALUE = "PREFERENCE_VALUE"; // Preference value
    /**
     * Sentinel put in place of a query to route the task to the preference dump rather than to a
     * data query.
     */
    private static final String PRIVATE_PREFERENCE = "PREIVATE_PREFERENCE";
    
    private static final String BROADCAST_INTENT_QUERY_PREFERENCE_SETTINGS = "com.htc.devicewipe.action.QUERY_PREFERENCE_SETTINGS";
    private static final String BROADCAST_INTENT_QUERY_PRIVATE_DATA_PHONE = "com.htc.devicewipe.action.QUERY_DATA_PHONE";
    private static final String BROADCAST_INTENT_QUERY_PRIVATE_DATA_PEOPLE = "com.htc.devicewipe.action.QUERY_DATA_PEOPLE";
    
    /**
     * Query codes expected in the QUERY extra; each one selects one branch of
     * processPrivateDataResult, and any other code gives no result.
     */
    private static final String NUMBER_CONTACT_ENTRIES = "CONTACT=NR";
    private static final String TOTAL_SIZE_CONTACTS = "CONTACT=SZ";
    private static final String NUMBER_DIALE_CALLS = "CALL_LOG=DC";
    private static final String NUMBER_RECEIVED_CALLS = "CALL_LOG=RC";
    private static final String NUMBER_MISSED_CALLS = "CALL_LOG=MC";
    private static final String CALL_DURAION_LAST_CALL =  "CALL_DUR=LC";
    private static final String CALL_DURATION_CUMULATIVE_DIALED_CALL = "CALL_DUR=DC";
    private static final String CALL_DURATION_CUMULATIVE_RECEIVED_CALL = "CALL_DUR=RC";
    private static final String CALL_DURATION_CUMULATIVE_ALL_CALL = "CALL_DUR=AC";
    
    /**
     * Only the id and duration columns are fetched; counting uses the row count and the duration
     * sums read DURATION.
     */
    private static final String[] CALL_LOG_PROJECTION = new String[] {
        CallLog.Calls._ID,
        CallLog.Calls.DURATION};
    /**
     * Selectors for getCallLogCursor. CALL_LOG_ALL matches no switch case and so queries the
     * unfiltered call-log URI.
     */
    private static final int CALL_LOG_ALL = 0;
    private static final int CALL_LOG_INCOMING = 1;
    private static final int CALL_LOG_OUTGOING = 2;
    private static final int CALL_LOG_MISSED = 3;
    
    /**
     * Method name passed to ContentResolver.call on the contacts authority; the answer is read
     * from the "size" key of the returned bundle.
     */
    private static final String METHOD_GET_DATA_SIZE = "method_get_data_size";
        
    
    public DeviceWipeIntentService() {
        super(mName);
    }
      
    @Override
    protected void onHandleIntent(Intent intent) {        
        String action = intent.getAction();
        Log.d(TAG, "onReceive = " + action);
        // When the feature is off, the intent is ignored and nothing is written to either
        // provider.
        if(!FeatureUtil.isSupportDeviceWipe()) return;
       
        if(action.equals(BROADCAST_INTENT_QUERY_PRIVATE_DATA_PEOPLE) || action.equals(BROADCAST_INTENT_QUERY_PRIVATE_DATA_PHONE)){
            setAndGetPrivateData(this, intent);
        }else if (action.equals(BROADCAST_INTENT_QUERY_PREFERENCE_SETTINGS)){
            setAndGetSettingData(this, intent);
        }
    }

    private void setAndGetSettingData(Context context, Intent intent){
        Log.d(TAG , "Start to handle the query of user preference settings");
        if(context == null || intent == null) return ;
        String queryID = intent.getStringExtra(KEY_QID);
        GetWipeDataTask getWipeDataTask = new GetWipeDataTask(context);
        // Passes the PRIVATE_PREFERENCE sentinel as the query, so doInBackground takes the
        // preference branch whatever QUERY holds.
        getWipeDataTask.doInBackground(context, new String[]{PRIVATE_PREFERENCE,queryID});
    }
    
    private void setAndGetPrivateData(Context context, Intent intent){
        if(context == null || intent == null) return ;
        String query = intent.getStringExtra(KEY_QUERY);
        String queryID = intent.getStringExtra(KEY_QID);
        GetWipeDataTask getWipeDataTask = new GetWipeDataTask(context);
        // The QUERY extra is passed through unchanged; a null or unknown code makes the task write
        // nothing.
        getWipeDataTask.doInBackground(context, new String[]{query,queryID});
        Log.d(TAG ,"Start to handle the query of private user data");
    }
    
    /**
     * Turns seconds into HH:MM:SS. formatElapsedTime gives M:SS-style or H:MM:SS text, and its
     * fields are right-aligned into three slots that start as "00". For 75 seconds, "01:15"
     * becomes "00:01:15"; for 3725 seconds, "1:02:05" becomes "01:02:05". Returns null if anything
     * throws.
     */
    private static String parserToTimeFormat(long orig_transTime){
        String[] newTime = new String[3];
        String[] transTime = null;
        String trans_forma = null;
        
        try {
            trans_forma = DateUtils.formatElapsedTime(orig_transTime);
            Log.v(TAG,"Format time:" + trans_forma );
            transTime = TextUtils.split(trans_forma, ":");
            Arrays.fill(newTime, "00");
            // Walks from the last field backwards, so seconds always land in slot 2 and a missing
            // hour field leaves slot 0 at "00".
            for(int i = transTime.length - 1, j = newTime.length - 1; i >= 0 && j >= 0; i--, j--){
                // If the hour field does not parse as a number, it is replaced by whole hours
                // computed directly, orig_transTime / 3600.
                if(j == 0){
                    try{
                        Long.parseLong(transTime[i]);
                    }catch(Exception e){
                        long tmpTime = orig_transTime / 3600;
                        transTime[i] = Long.toString(tmpTime);
                    }                        
                }
                // Hours with two or more digits are kept whole, for example 100 hours stays "100".
                // Other fields are padded or cut to two characters.
                newTime[j] = (j == 0 && transTime[i].length() >= 2)? transTime[i] : fillZero(transTime[i], 2);
            }                
            
            trans_forma = TextUtils.join(":", newTime);
        } catch (Exception e) {
            //NumberFormatException or NullPointException    
            Log.v(TAG,"Error transTime:" + orig_transTime + ":" + e);        
            trans_forma = null;
        } 
        
        return trans_forma;
    }    
    
    /**
     * Prefixes "00" and keeps the last length characters, so "5" becomes "05" and "123" becomes
     * "23"; null or empty becomes "00".
     */
    private static String fillZero(String original, int length){         
        String getString = null;
        if(TextUtils.isEmpty(original)){
            getString = "00";
        }else{
            String temp = "00" + original; 
            getString = TextUtils.substring(temp, temp.length() - length, temp.length());
        }
        return getString;
    }
    
   private static class GetWipeDataTask extends WeakAsyncTask<String, Void, Void, Context> {
        /**
         * Preference keys left out of the dump written to the settings provider.
         */
        private static final HashSet<String> NOT_INCLUDE_SET = new HashSet<String>(Arrays.asList(new String[]{"PROFILING_INITIALIZED_DONE"}));
        
        public GetWipeDataTask(Context context) {
            super(context);
        }

        @Override
        protected Void doInBackground(Context context, String... params) {
            // params[0] must be a non-null String, because isInstance is false for null;
            // params[1], the query id, is optional and stays null when absent.
            if(context == null || params == null || params.length <= 0 || String.class.isInstance(params[0]) == false) return null;
            
            String query = params[0];
            String query_id = null;   
            if (params.length>1){
                query_id = params[1];
            }
            if (PRIVATE_PREFERENCE.equals(query)){
                getAndSetPreference(context, query_id);
            } else {
                processPrivateDataResult(context, query, query_id);
            }         
            
            return null;
        }
        

        @Override
        protected void onPostExecute(Context context, Void result) {                  
        }
        
        /**
         * Contacts-provider preference keys copied into the dump; each is read as a boolean and
         * only when the key exists.
         */
        private static final String[] SEARCH_KEY_SETTINGS_ARRAY = {"number","email","company","domain","group"};
        /**
         * Builds every row in memory first. The app's own preferences come first, stringified,
         * then the contacts-provider keys, then a DONE=TRUE marker that is always the last row.
         * All rows go out in one bulkInsert, and an insert failure is only logged.
         */
        private void getAndSetPreference(Context context, String queryID){
            String packageName = context.getPackageName();
            Uri uri = Uri.parse("content://" + AUTHORITY);
            ContentResolver contentResolver = context.getContentResolver();
            ArrayList<ContentValues> operations = new ArrayList<ContentValues>();
            
            SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);
            final Map<String, ?> mapValues = prefs.getAll();
            for (final String key : mapValues.keySet()) {
                if(!GetWipeDataTask.NOT_INCLUDE_SET.contains(key)){
                    ContentValues cv = new ContentValues();
                    cv.put(KEY_QID, queryID);
                    cv.put(KEY_PACKAGE_NAME, packageName);
                    cv.put(KEY_PREFERENCE_NAME, key);
                    cv.put(KEY_PREFERENCE_VALUE, mapValues.get(key).toString());
                    operations.add(cv);
                }
            }
            
            getProviderPreference(context,packageName,operations,queryID);
            
            ContentValues done = new ContentValues();
            done.put(KEY_QID, queryID);
            done.put(KEY_PACKAGE_NAME, packageName);
            done.put(KEY_PREFERENCE_NAME, "DONE");
            done.put(KEY_PREFERENCE_VALUE, "TRUE");
            operations.add(done);
            try{
                contentResolver.bulkInsert(uri, operations.toArray(new ContentValues[0]));
            }catch(Exception e){
                Log.v(TAG,"appliy batch error :" + e);
            }
        }
        
        /**
         * Reads the contacts provider package's default preferences through a package context and
         * appends rows to operations. It returns false only when that preference object is null
         * and true otherwise, even after a caught exception. The caller ignores the result, so
         * rows added before a failure still get sent.
         */
        private boolean getProviderPreference(Context context,String packageName,ArrayList<ContentValues> operations,String queryID){
            try {
                Context providerCtx = context.createPackageContext(
                        "com.android.providers.contacts",
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_RESTRICTED
                        );
                
                if (providerCtx != null) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(providerCtx);
                    
                    if (pref == null) return false;
                    
                    Map<String, ?> mapValues = pref.getAll();  
                    for (String key : SEARCH_KEY_SETTINGS_ARRAY) {
                        if (mapValues.containsKey(key)) {
                            boolean getVaule = pref.getBoolean(key, false);
                            ContentValues cv = new ContentValues();
                            cv.put(KEY_QID, queryID);
                            cv.put(KEY_PACKAGE_NAME, packageName);
                            cv.put(KEY_PREFERENCE_NAME, key);
                            cv.put(KEY_PREFERENCE_VALUE, getVaule);
                            operations.add(cv);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "NameNotFoundException:" + e);
            } catch (Exception ex){
                Log.w(TAG, "exception :" + ex);
            }
            return true;
        }
        
        /**
         * Inserts one row of QUERY_ID, QUERY and RESULT into the data provider. Nothing is written
         * when the query id is null, when the code is unknown, or when the computed result is
         * null, for example after a failed size call.
         */
        private void processPrivateDataResult(Context context, String data, String queryID){
            if(queryID == null){
                return;
            }
            String getdataString = null;
           
            if(NUMBER_CONTACT_ENTRIES.equals(data)){
                getdataString = getNumberContacts(context);    
            }else if(TOTAL_SIZE_CONTACTS.equals(data)){
                ContentResolver resolver = context.getContentResolver();
                if(resolver != null){
                    try{
                        // Any exception from the provider call is logged and leaves the result
                        // null, so no row is inserted for the size query.
                        Bundle bundle = resolver.call(ContactsContract.AUTHORITY_URI, METHOD_GET_DATA_SIZE, null, null);
                        if(bundle != null && bundle.containsKey("size")){
                            getdataString = bundle.getString("size");
                        }
                    }catch(Exception e){
                        Log.v(TAG, "getDataSize:" + e);
                    }                                                           
                }
            }else if(NUMBER_DIALE_CALLS.equals(data)){
                getdataString = getCallNumbers(context, CALL_LOG_OUTGOING);
            }else if(NUMBER_RECEIVED_CALLS.equals(data)){
                getdataString = getCallNumbers(context, CALL_LOG_INCOMING);
            }else if(NUMBER_MISSED_CALLS.equals(data)){
                getdataString = getCallNumbers(context, CALL_LOG_MISSED);
            }else if(CALL_DURAION_LAST_CALL.equals(data)){
                getdataString = getLastCallDuration(context);
            }else if(CALL_DURATION_CUMULATIVE_DIALED_CALL.equals(data)){
                getdataString = getCallsDuration(context, CALL_LOG_OUTGOING);
            }else if(CALL_DURATION_CUMULATIVE_RECEIVED_CALL.equals(data)){
                getdataString = getCallsDuration(context, CALL_LOG_INCOMING);
            }else if(CALL_DURATION_CUMULATIVE_ALL_CALL.equals(data)){
                getdataString = getCallsDuration(context, CALL_LOG_ALL);
            } else {
                return;
            }
            
            if(getdataString != null){
                Uri uri = Uri.parse("content://" + AUTHORITY_DATA);
                ContentResolver contentResolver = context.getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put(KEY_QID, queryID);
                cv.put(KEY_QUERY, data);
                cv.put(KEY_RESULT, getdataString);
                contentResolver.insert(uri,cv);              
            }
            
        }
        
        /**
         * Counts every raw contact row with no filter; a null cursor gives "0", while a null
         * context or resolver gives null.
         */
        public static String getNumberContacts(Context context){
            int returnContacts = 0;
            String returnString = null;
            if(context != null && context.getContentResolver() != null){
                ContentResolver reqolver = context.getContentResolver();
                Uri uri = ContactsContract.RawContacts.CONTENT_URI;
                Cursor cursor = reqolver.query(uri, null, null, null, null);
                                
                if(cursor != null){
                    try{
                        returnContacts = cursor.getCount(); 
                    }catch(Exception e){
                        Log.v(TAG, "getCallNumbers:" + e);
                    }finally{
                        if(!cursor.isClosed()) cursor.close();
                    }
                }
                
                returnString = Integer.toString(returnContacts);
            } else {
                Log.v(TAG, "getCallNumbers:Get Null Point");
            }
                      
            return returnString;
        }
        
        /**
         * Adds up DURATION over every matching call and formats the total. An empty result or a
         * null cursor gives "00:00:00", a missing column gives null, and an exception keeps
         * whatever value was last set.
         */
        private String getCallsDuration(Context context, int callType){
            final String initialDuration = "00:00:00";
            String getString = initialDuration;
            Cursor cursor = getCallLogCursor(context, callType);
            
            if(cursor != null){
                try{                                     
                    if(cursor.moveToFirst()){   
                        int durIdx = cursor.getColumnIndex(CallLog.Calls.DURATION);          
                        if(durIdx >= 0){
                            long cumulativeTime = 0;
                            do{
                                cumulativeTime += cursor.getLong(durIdx);
                            }while(cursor.moveToNext());
                            getString = parserToTimeFormat(cumulativeTime);
                        }else{
                            getString = null;
                            Log.v(TAG, "Can't get Duration column");
                        }
                    }                                                 
                }catch(Exception e){
                    Log.v(TAG, "getLastCallDuration:" + e);
                }finally{
                    if(!cursor.isClosed()) cursor.close();
                }                
            }
            
            return getString;
        }
        
        /**
         * The cursor is newest first, so the first row with a positive duration is the latest call
         * that lasted any time; zero-length calls are skipped. Returns "00:00:00" when no such
         * call exists.
         */
        private String getLastCallDuration(Context context){
            final String initialDuration = "00:00:00";
            String getString = initialDuration;
            
            Cursor cursor = getCallLogCursor(context, CALL_LOG_ALL);
            if(cursor != null){
                try{                                     
                    if(cursor.moveToFirst()){   
                        int durIdx = cursor.getColumnIndex(CallLog.Calls.DURATION);          
                        if(durIdx >= 0){
                            do{
                                long time = cursor.getLong(durIdx);
                                if(time > 0){
                                    getString = parserToTimeFormat(time);
                                    break;
                                }
                            }while(cursor.moveToNext());
                        }else{
                            Log.v(TAG, "Can't get Duration column");
                        }
                    }                                                 
                }catch(Exception e){
                    Log.v(TAG, "getLastCallDuration:" + e);
                }finally{
                    if(!cursor.isClosed()) cursor.close();
                }                
            }
            return getString;
        }
        
        /**
         * The result is the row count of the filtered call log as text; a null cursor gives "0",
         * while a null context or resolver gives null.
         */
        private String getCallNumbers(Context context, int callType){
            int returnCalls = 0;
            String returnString = null;
            if(context != null && context.getContentResolver() != null){
                                
                Cursor cursor = getCallLogCursor(context, callType);
                
                if(cursor != null){
                    try{
                        returnCalls = cursor.getCount(); 
                    }catch(Exception e){
                        Log.v(TAG, "getCallNumbers:" + e);
                    }finally{
                        if(!cursor.isClosed()) cursor.close();
                    }
                }
                
                returnString = Integer.toString(returnCalls);
            } else {
                Log.v(TAG, "getCallNumbers:Get Null Poin");
            }
                      
            return returnString;
        }
        
        /**
         * Incoming, outgoing and missed add a path segment to the call-log URI with photos. The
         * "date DESC" order is what getLastCallDuration relies on to find the newest call.
         */
        private Cursor getCallLogCursor(Context context, int callType){
            ContentResolver resolver = context.getContentResolver();                 
            Uri uri  = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
            switch (callType) {
                case CALL_LOG_INCOMING:
                    uri = uri.buildUpon()
                            .appendPath("incoming").build();
                break;
                case CALL_LOG_OUTGOING:
                    uri = uri.buildUpon()
                            .appendPath("outgoing").build();
                break;
                case CALL_LOG_MISSED:
                    uri = uri.buildUpon()
                            .appendPath("missed").build();
                break;
            }    
            return resolver.query(uri, CALL_LOG_PROJECTION, null, null,
                    "date DESC");
 
        }
        
    }
}
