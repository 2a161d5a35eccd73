/*
 * Shows a greeting dialog for a contact event (birthday, anniversary or other), opened by an
 * intent that carries either a Data row ID or a source ID together with a birthday value. onCreate
 * resolves the intent to a Data row ID, then reads that row's raw contact ID, event type, label
 * and time into fields; a failed lookup marks the contact as deleted. Each onResume either starts
 * ProcessEntity to load the contact's raw contacts and data rows in the background, whose result
 * is copied into mData before the event dialog is shown, or shows a warning dialog straight away.
 * Dismissing either dialog finishes the activity, and onDestroy resets the lookup fields.
 */
package com.htc.contacts.ui.dialog;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.htc.contacts.app.HtcContactsBaseActivity;
import com.htc.contacts.util.ContactsDate;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ContactBirthdaySendGreetingActivity extends HtcContactsBaseActivity{
    private static final String LOG_TAG = "ContactBirthdaySendGreetingActivity";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected static final boolean SECURITY_DEBUG = false;
    
    /**
     * Dialog ID passed to showDialog; onCreateDialog builds the dialog once for this ID and
     * onPrepareDialog refreshes it on every show.
     */
    private static final int DIALOG_EVENT = 60000;
    
    /**
     * Entities of the contact, filled in place by ProcessEntity.onPostExecute and handed to the
     * dialog builder; clearData sets it to null, after which onPostExecute skips the copy.
     */
    private ArrayList<Entity> mData = new ArrayList<Entity>();
    /**
     * -1 means no Data row was resolved; onCreate sets the content view only when both this and
     * mRawContactID hold real IDs.
     */
    private long mDataID = -1;
    private long mFBSourceID = -1;
    /**
     * Birthday extra from the intent, -1 when absent; together with mFBSourceID it picks the
     * lookup path in onCreate, the time source and the lunar flag.
     */
    private long mFBBirthday = -1;
    private int mRawContactID = -1;
    /**
     * 0 for birthday, 1 for anniversary, 2 for other, as set in getEventTimeNameTypeInDialog;
     * stays -1 while no row has been read.
     */
    private int mEventTypeInDialog = -1;
    private String mContactDisplayName;
    private String mEventName;
    private long mEventTime;
    /**
     * Set when the event lookup returns a negative value; onResume then shows the warning dialog
     * instead of loading entities.
     */
    private boolean mRawContactDeleted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(DEBUG) Log.d(LOG_TAG, "ContactBirthdaySendGreetingActivity.onCreate()");
        Window window = getWindow();
        if(window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE); // have to call it before setContentView
            // The window draws nothing itself, so only the dialog is visible over whatever lies
            // behind the activity.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        super.onCreate(savedInstanceState);
                            
        Intent theIntent = this.getIntent();
        // Only this action, compared case-insensitively, triggers the lookup; any other intent
        // leaves mDataID and mRawContactID at -1, and onResume still starts ProcessEntity with -1.
        if ((theIntent != null) && (theIntent.getAction() != null) && (theIntent.getAction().equalsIgnoreCase("com.htc.intent.action.CONTACT_BIRTHDAY_GREETING")))
        {
            // We are in Greeting Card dialog  
            // !!!!! The intent is passed from Calendar !!!!!
            // Intent extra Data._ID or Fackbook Source ID used to query the data
            

            String dataId_org = theIntent.getStringExtra("CONTACT_BIRTHDAY_GREETING.FACEBOOK.SourceID");
            if(DEBUG) Log.d(LOG_TAG, "ContactBirthdaySendGreetingActivity.onCreate() - From Calendar Intent extra Fackbook Source ID  = "+dataId_org);         
            if(dataId_org != null)
            {                
                mFBSourceID = Long.parseLong(dataId_org);
            }
            
            mFBBirthday = theIntent.getLongExtra("CONTACT_BIRTHDAY_GREETING.FACEBOOK.Birthday", -1);
            
            // The source-ID path runs only when both extras are present; otherwise the EventID
            // extra supplies the Data row ID directly.
            if((-1 != mFBSourceID) && (-1 != mFBBirthday))
            {
                // Returns -1 when no raw contact matches the source ID or none of its rows has
                // data.
                mDataID = getDataFromFacebookSourceID(mFBSourceID);                
            }
            else
            {   
            String dataId = theIntent.getStringExtra("CONTACT_BIRTHDAY_GREETING.EventID");
            if(DEBUG) Log.d(LOG_TAG, "ContactBirthdaySendGreetingActivity.onCreate() - From Calendar Intent extra Data._ID = "+dataId);
            if(dataId != null)
            {                
                mDataID = Long.parseLong(dataId);
            }                        
            }    
            
            // Besides returning the type, this call fills mRawContactID, mEventName and
            // mEventTime, which the dialog later reads.
            int event = getEventTimeNameTypeInDialog(mDataID);
            if(event < 0)
            {
                mRawContactDeleted = true;
            }
        }

        // The blank full-screen view is only a placeholder content view; the dialog itself is
        // shown from onResume.
        if (-1 != mDataID && -1 != mRawContactID) // show the dialog UI only if a valid data row was found
        {
            View decor = new View(this);
            decor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            this.setContentView(decor);
        }
        else
        {
            if(DEBUG) Log.d(LOG_TAG, "ContactBirthdaySendGreetingActivity.onCreate() - No Intent Data !!!");
        }
    }       
    
    @Override
    public void onPause() {
        if(DEBUG) Log.d(LOG_TAG, "ContactBirthdaySendGreetingActivity.onPause()");
        super.onPause();
                
        // The loaded data is kept while paused, so the entity lookup on the next resume uses the
        // same raw contact ID. clearData runs only when the activity is destroyed.
    }

    @Override
    public void onDestroy() {
        clearData();
        super.onDestroy();
    }
    
    /**
     * Tries the full format first, then the year-less one. For example "1985-03-14" parses as
     * March 14, 1985, while "--03-14" fails the first format and parses as March 14 of the default
     * year 1970; if both fail, the current time is returned.
     */
    private Calendar getDateFromString(String reminder) {       
        SimpleDateFormat fullFormat = new SimpleDateFormat(        
                "yyyy-MM-dd");        
        SimpleDateFormat lessYearFormat = new SimpleDateFormat(        
                "--MM-dd");          
                                
        // Returned unchanged when neither format parses the string.
        Calendar calendar = Calendar.getInstance();
        try {         
            Date dateTime = null;
            try {       
                dateTime = fullFormat.parse(reminder);            
            }catch (ParseException e) {                                 
                dateTime = lessYearFormat.parse(reminder);    
            }
            calendar.setTime(dateTime);            
        }  catch (ParseException e) {      
            if(DEBUG) Log.d(LOG_TAG, "convertToReminder() - ParseException !!! e = "+e);
        }                
        return calendar;    
    } 
    
    @Override
    protected void onStart() {
        if(DEBUG) Log.d(LOG_TAG, "ContactBirthdaySendGreetingActivity.onStart()");
        super.onStart();            
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return null;
    }
    
    @Override
    protected void onStop() {
        if(DEBUG) Log.d(LOG_TAG, "ContactBirthdaySendGreetingActivity.onStop()");
        super.onStop();
    }

    @Override
    public void onResume() {
        if (DEBUG) {
            Log.d(LOG_TAG, "ContactBirthdaySendGreetingActivity.onResume()");
        }

        super.onResume();
        // Runs on every resume, so the entities are reloaded and the dialog requested again each
        // time the activity comes back to the foreground.
        if (!mRawContactDeleted) {
            // mRawContactID was set during onCreate and survives pauses, as clearData runs only in
            // onDestroy.
            new ProcessEntity(this).execute(mRawContactID);
        } else {
            showDialog(DIALOG_EVENT);
        }
    }
    
    @Override
    public Dialog onCreateDialog(int id) {        
        switch (id) { 
        case DIALOG_EVENT:
            // showDialog calls this only once per ID; later shows reuse the dialog and only
            // prepareDialog runs again.
            return createDialog();
        } 
        return null; 
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_EVENT:
            prepareDialog(dialog);
            break;
        }
    }
    
    /**
     * Resets the IDs and birthday to their -1 sentinels and drops mData; mEventName, mEventTime
     * and mRawContactDeleted keep their values.
     */
    private void clearData() {
        this.mRawContactID = -1;
        this.mDataID = -1;
        this.mData = null;
        this.mFBSourceID = -1;
        this.mFBBirthday = -1;
    }
    
    
    // return event type, or -1 if no event data was found
    private int getEventTimeNameTypeInDialog(long dataID) {  
        Cursor cursor = null; 
        if(-1 == dataID)
        {    
            return -1;        
        }
        
        final String[] DATA_PROJECTION = new String[] {            
                Event._ID,            
                Event.RAW_CONTACT_ID,
                Event.TYPE,
                Event.START_DATE,            
        };
  
        try {
            ContentResolver cr = getContentResolver();
            if (cr == null) {
                return -1;
            } else {
                // The row ID is placed straight into the selection; Data._ID is the row key, so at
                // most one row comes back.
                cursor = getContentResolver().query(Data.CONTENT_URI, DATA_PROJECTION,                
                    Data._ID + "=" + dataID, null, null);              
            }
            if (cursor == null) {
                return -1;
            }
            cursor.moveToFirst();
            // An empty cursor returns -1 and leaves mRawContactID unchanged, which makes onCreate
            // mark the contact deleted.
            if (cursor.getCount() <= 0) {
                return -1;
            }
            do {
                mRawContactID = cursor.getInt(1);
 
                // Column 2 is Event.TYPE; each branch pairs a dialog type code with the framework
                // label for that type.
                if(cursor.getInt(2) == Event.TYPE_BIRTHDAY) {
                    mEventTypeInDialog = 0;
                    mEventName = getResources().getText(ResourcesUtils.FrameworkResource.getEventTypeBirthdayString()).toString();                  
                } else if (cursor.getInt(2) == Event.TYPE_ANNIVERSARY) {
                    mEventTypeInDialog = 1;
                    mEventName = getResources().getText(ResourcesUtils.FrameworkResource.getEventTypeAnniversaryString()).toString();                
                } else if (cursor.getInt(2) == Event.TYPE_OTHER) {
                    mEventTypeInDialog = 2;                  
                    // Other events carry no label text.
                    mEventName = "";         
                } else {
                    // Custom or unknown event types fall back to the birthday code 0 and the
                    // birthday label.
                    mEventTypeInDialog = 0;
                    mEventName = getResources().getText(ResourcesUtils.FrameworkResource.getEventTypeBirthdayString()).toString();              
                }           
                
                
                // The birthday extra, written as a decimal string, is kept unconverted when
                // ContactsDate accepts it; prepareDialog then passes isLunar as true. With no
                // extra the string tested is "-1".
                if (ContactsDate.canCreateContactsDate(Long.toString(mFBBirthday))) {
                    mEventTime = mFBBirthday;
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // With both extras present the birthday is taken as epoch milliseconds;
                    // otherwise the row's START_DATE string is parsed.
                    if((mFBSourceID != -1) && (mFBBirthday != -1))
                    {
                        calendar.setTimeInMillis(mFBBirthday);
                    }
                    else
                    {
                        String reminder = cursor.getString(3);
                        calendar = getDateFromString(reminder);
                    }
                    
                    GregorianCalendar gCal = new GregorianCalendar();    
                    gCal.setTimeInMillis(calendar.getTimeInMillis());
                    // Adding the zone and DST offsets turns a local midnight into the same
                    // wall-clock date in UTC milliseconds. For example, in UTC+8 the local
                    // midnight of 2000-03-14 is 2000-03-13 16:00 UTC; adding 8 hours gives
                    // 2000-03-14 00:00 UTC.
                    Date conv = new Date(calendar.getTimeInMillis() + gCal.get(Calendar.ZONE_OFFSET) + gCal.get(Calendar.DST_OFFSET));
                    mEventTime = conv.getTime();
                }
            }while(cursor.moveToNext());
        } catch (Exception we) {
            // keep the values read so far
        } finally {          
            if (cursor != null) {
                cursor.close(); 
                cursor = null;
            }               
        }
        // Returns the last type code set, or -1 if an exception stopped the loop before any type
        // was stored.
        return mEventTypeInDialog;
    }
    
    /**
     * Builds one Entity per raw contact that belongs to the same aggregate contact as rId, holding
     * its contact ID, account type and data rows as sub-values, and sets mContactDisplayName from
     * rId's own row. Returns null when there is no resolver or no raw contact matches.
     */
    private ArrayList<Entity> genContentEntity(long rId) {
        ArrayList<Entity> entities = null;
        final String[] RAWCONTACTS_PROJECTION = new String[] {
                RawContacts.CONTACT_ID,
                RawContacts.ACCOUNT_TYPE,
                RawContacts.DISPLAY_NAME_PRIMARY,        
                RawContacts._ID,
        };

         final String[] DATA_PROJECTION = new String[] {
                 Data._ID, 
                 Data.MIMETYPE,
                 Data.IS_SUPER_PRIMARY,
                 Data.DATA1, 
                 Data.DATA2, 
                 Data.DATA3, 
        };
        
        ContentResolver cr = getContentResolver();
        if(cr == null)
        {
            return entities;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(RawContacts.CONTACT_ID);
        sb.append(" IN (");   
        sb.append(" SELECT ");
        sb.append(RawContacts.CONTACT_ID);
        sb.append(" FROM ");
        sb.append(" raw_contacts ");
        sb.append(" WHERE ");
        sb.append(RawContacts._ID);
        sb.append("="); 
        sb.append(rId);        
        // The OR clause also matches rId itself, even when the subquery returns no contact ID.
        sb.append(") OR "+ RawContacts._ID +" = "+ rId); 
        String selection = sb.toString();
        Cursor rcursor = getContentResolver().query(RawContacts.CONTENT_URI, RAWCONTACTS_PROJECTION, 
                selection, null, null);
        if (rcursor != null) {
            rcursor.moveToFirst();

            // The cursor is closed before the early null return, so no entities list is created.
            if(rcursor.getCount() <= 0) {
                rcursor.close();
                return entities;
            }

            entities = new ArrayList<Entity>();
            do {            
                final ContentValues values = new ContentValues();         
                values.put(Data.CONTACT_ID, rcursor.getLong(0));           
                values.put(RawContacts.ACCOUNT_TYPE, rcursor.getString(1));                
                final Entity entity = new Entity(values);
                // The raw contact ID is read as text so it can be placed directly into the IN list
                // below.
                String sIds = rcursor.getString(3);
                // Rows with an empty ID are skipped and produce no entity.
                if (!TextUtils.isEmpty(sIds)) {
                    if (Long.parseLong(sIds) == rId) {
                        mContactDisplayName = rcursor.getString(2);
                    }
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(Data.RAW_CONTACT_ID);
                    sb2.append(" IN (");
                    sb2.append(sIds);
                    sb2.append(" )");
                    String dataSelection = sb2.toString();
                    Cursor dcursor = getContentResolver().query(Data.CONTENT_URI, DATA_PROJECTION,
                            dataSelection, null, null);
                    // A raw contact with no data rows still yields an entity, just one without
                    // sub-values.
                    if (dcursor != null && dcursor.getCount() > 0){
                        dcursor.moveToFirst();
                        do {                         
                          final ContentValues subValues = new ContentValues();
                          subValues.put(Data._ID, dcursor.getLong(0));
                          subValues.put(Data.MIMETYPE, dcursor.getString(1));
                          subValues.put(Data.IS_SUPER_PRIMARY, dcursor.getLong(2));
                          subValues.put(Data.DATA1, dcursor.getString(3));
                          subValues.put(Data.DATA2, dcursor.getLong(4));
                          subValues.put(Data.DATA3, dcursor.getString(5));
                          
                          entity.addSubValue(Data.CONTENT_URI, subValues);
                        }while(dcursor.moveToNext());
                    }   
                    if (dcursor != null) {
                        dcursor.close();
                        dcursor = null;
                    }
                    entities.add(entity);
                }
            }while(rcursor.moveToNext());
            if (rcursor != null) {
                rcursor.close();
                rcursor = null;
            }
        }
        return entities;
    }

    
    private Dialog createDialog() {
        Dialog dialog;
        if(mRawContactDeleted)
        {
            // A missing event row gets the warning dialog instead of the event dialog.
            dialog = showAlreadyDeletedContact(); 
        } 
        else
        {   
            // decide title and message
            dialog = ContactEventDialogBuilder.buildDialog(this, mEventName);

        }  
        return dialog;
    }
    
    private void prepareDialog(Dialog dialog) {        
        if(dialog == null)
        {
            return;
        }          
        
        // Every dismissal, including the OK button of the warning dialog, finishes the activity,
        // so the activity lasts only as long as its dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(DEBUG) Log.d(LOG_TAG, "Dialog onDismiss()");
                ContactBirthdaySendGreetingActivity.this.finish();
            }
        });
        
        
        // The warning dialog needs no event content, so only the event dialog is filled here.
        if(!mRawContactDeleted)
        {
            // && binds tighter than ||, so this is true when both source-ID extras are present or
            // when ContactsDate accepts the birthday value; in both cases the event time came from
            // the extra rather than from START_DATE.
            boolean isLunar = mFBSourceID != -1 && mFBBirthday != -1 || ContactsDate.canCreateContactsDate(Long.toString(mFBBirthday));
            ContactEventDialogBuilder.prepareDialog(this, dialog, mEventTypeInDialog, mEventName, mContactDisplayName, mEventTime, mData, isLunar);
        }
       
    }
    
    private Dialog showAlreadyDeletedContact()
    {
        HtcAlertDialog.Builder warningDialog = new HtcAlertDialog.Builder(this);            
        warningDialog.setTitle(R.string.st_warning);   
        warningDialog.setMessage(R.string.invalidContactMessage);
        warningDialog.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing triggers the listener set in prepareDialog, which finishes the
                // activity.
                dialog.dismiss();
            }
        });
        return warningDialog.create();
    }
    
    
            
    /**
     * Gets data id using FB sourceid.
     * @param fbSourceID - The FB SourceID Intent Extra value passed from Calendar
     * @return -1: Contact not found
     */
    private int getDataFromFacebookSourceID(long fbSourceID)
    {
        if(DEBUG) Log.d(LOG_TAG, "getDataFromFacebookSourceID()");

        // For each matching raw contact, its first data row's ID replaces the value held so far,
        // so the last raw contact that has data decides the result.
        int retDataID = -1;   

        final String[] RAWCONTACTS_PROJECTION = new String[] {
                RawContacts._ID, 
                RawContacts.SOURCE_ID, 
                RawContacts.ACCOUNT_TYPE, 
            };


        final String[] DATA_PROJECTION = new String[] {
                Data._ID, 
                Data.RAW_CONTACT_ID, 
            };
        
        ContentResolver cr = getContentResolver();
        if(cr == null)
        {
            return retDataID;
        }
        
        StringBuilder sb=new StringBuilder();
        sb.append(RawContacts.SOURCE_ID);
        sb.append("=");   
        sb.append(fbSourceID);
        sb.append(" AND ");
        sb.append(RawContacts.ACCOUNT_TYPE);
        sb.append("=");
        // The account type is a double-quoted literal in the selection, while the source ID is
        // written as an unquoted number.
        sb.append("\""+"com.facebook.auth.login"+"\"");
        String selectionArgs =sb.toString();
        Cursor cursor = cr.query(RawContacts.CONTENT_URI, RAWCONTACTS_PROJECTION, selectionArgs, null, null);
        
        if (cursor == null)
        {
            return retDataID;
        }        
        
        cursor.moveToFirst();
        
        if (cursor.getCount() <= 0)
        {
            cursor.close();
            return retDataID;           
        }
        
        do 
        {            
            int rawContactId = cursor.getInt(0);
            
            if(DEBUG) Log.d(LOG_TAG, "getDataFromFacebookSourceID() - Query returned RawContactID = "+rawContactId);
            
            // A -1 ID ends the loop early, keeping any data ID found for earlier rows.
            if(-1 == rawContactId)
            {
                // Fail to find the contact in Contacts DB
                break;
            }
            
            StringBuilder sbData=new StringBuilder();
            sbData.append(Data.RAW_CONTACT_ID);
            sbData.append("=");   
            sbData.append(rawContactId);
            String dataSelectionArgs =sbData.toString();

            Cursor dcursor = cr.query(Data.CONTENT_URI, DATA_PROJECTION, dataSelectionArgs, null, null);            
            if (dcursor != null && dcursor.getCount() > 0){
                dcursor.moveToFirst();
                // No sort order is passed, so "first" is whatever order the provider returns.
                retDataID = dcursor.getInt(0); // take the first data row
            }

            if (dcursor != null) {
                dcursor.close();
                dcursor = null;
            }
            
        } while (cursor.moveToNext());

        if (cursor != null) {
            cursor.close();
            cursor = null;
        }

        return retDataID;
    }    
    
    /**
     * Background loader started from onResume: it builds the contact's entities for the raw
     * contact ID passed to execute, then copies them into mData and shows the event dialog, or
     * finishes the activity when nothing was found.
     */
    public static class ProcessEntity extends
            WeakAsyncTask<Integer, Void, ArrayList<Entity>, ContactBirthdaySendGreetingActivity> {
        public ProcessEntity(ContactBirthdaySendGreetingActivity activity) {
            super(activity);
        }

        @Override
        protected ArrayList<Entity> doInBackground(ContactBirthdaySendGreetingActivity object,
                Integer... params) {
            // Only the first parameter is used, which is the raw contact ID.
            if (params != null && params.length > 0) {
                return object.genContentEntity(params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ContactBirthdaySendGreetingActivity object,
                ArrayList<Entity> result) {
            // A null result (no resolver or no raw contact) or an empty list closes the activity
            // without any dialog.
            if (result == null || result.size() == 0) {
                if (object != null) {
                    object.finish();
                }
                return;
            }
            if (object != null) {
                // The list is updated in place rather than replaced, and is skipped once clearData
                // has set mData to null.
                if (object.mData != null) {
                    object.mData.clear();
                    object.mData.addAll(result);
                }
                try {
                    // Any exception from showing the dialog is caught and logged, so it does not
                    // propagate out of onPostExecute.
                    object.showDialog(DIALOG_EVENT);
                } catch (Exception e) {
                    Log.v(LOG_TAG, "unable to showDialog");
                }

            }
        }
    }
}
