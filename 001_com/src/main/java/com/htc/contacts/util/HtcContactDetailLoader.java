/*
 * Loads, off the main thread, a summary for one contact's detail screen: its latest message or a
 * newer latest mail, plus its earliest event within a set number of days. The input Bundle
 * supplies the contact id under "_id" and an optional mail selection under EMAIL_SELECTION.
 * loadInBackground queries messages, then mail, then events, keeping the best values so far in
 * local variables. The result holds TIME, CONTENT, INTENT and TYPE for a found message or mail and
 * EVENT_TIME and EVENT_TYPE for a found event, or is null when neither was found.
 */
package com.htc.contacts.util;

import android.app.Activity;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;

import java.lang.ref.WeakReference;

public class HtcContactDetailLoader extends AsyncTaskLoader<Bundle> {

    private static final String TAG = "HtcContactDetailLoader";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    public static String TIME = "time";
    public static String CONTENT = "content";
    public static String INTENT = "intent";
    public static String TYPE = "type";
    public static String EVENT_TIME = "event_time";
    public static String EVENT_TYPE = "event_type";
    public static String TYPE_MESSAGE = "type_message";
    public static String TYPE_EMAIL = "type_email";
	public static  String EMAIL_SELECTION="email_selection";
    /**
     * Passed as the limit query parameter, so the message and mail queries return at most one row.
     */
    private static String limitQueyCount = "1";
    
    /**
     * Held weakly so a pending load does not keep a destroyed activity alive; loadInBackground
     * gives up once the reference has been cleared.
     */
    private WeakReference<Activity> activityRef = null;
    private Bundle input = null;

    /**
     * Loads the latest message or mail and the nearest important date of a contact.
     *
     * @param context
     *            the activity
     * @param in
     *            the input holding the contact id and the mail selection
     */
    public HtcContactDetailLoader(Activity context,Bundle in) {
        super(context);
        if (DEBUG) { Log.d(TAG, "HtcContactDetailLoader"); }
        activityRef  = new WeakReference<Activity>(context);
        input = in;
    }   

    /**
     * Returns null early for missing input, a contact id of 0 or less, or a cleared or finishing
     * activity. theDate and theEventTime stay -1 until a row is found, and that -1 later decides
     * whether each group of keys goes into the output.
     */
    @Override
    public Bundle loadInBackground() {
        if (DEBUG) { Log.d(TAG, "loadInBackground"); }
        Bundle output = null;
        if(null==input){
            return output;
        }
        long contactId = input.getLong("_id");
        if (DEBUG) { Log.d(TAG, "loadInBackground contactId: "+contactId); }
        if(0>=contactId){
            return output;
        }
        Activity localActivity = null;
        if (activityRef!=null) {
            localActivity = activityRef.get();
        }
        if (localActivity == null || localActivity.isFinishing()) {
            return output;
        }
        
        long theDate = -1;
        String theContent = null;
        Intent theIntent = null;
        String theType = null;
        
        
        long theEventTime = -1;
        int theEventType = -1;
        
        Uri uri = null;
        
        // Asks the message provider for one row for this contact, with the SortbyDate2 parameter
        // also set.
        uri = Constants.contactDetailMessageQueryUri.buildUpon()
                .appendQueryParameter("limit", limitQueyCount).build();
        uri = uri.buildUpon().appendQueryParameter("SortbyDate2", "1").build();
        Cursor messageCursor = localActivity.getContentResolver().query(
                uri,
                Constants.CONTACT_DETAIL_MSG_PROJECTION,
                "_id = "+contactId, null, null);

        if (null!=messageCursor) {
            if(DEBUG){
                Log.d(TAG, "loadInBackground messageCursor.getCount(): "+messageCursor.getCount());
            }
            if (messageCursor.moveToNext()) {
            	long date = messageCursor.getLong(messageCursor.getColumnIndex("date"));
                String snippet = messageCursor.getString(messageCursor.getColumnIndex("snippet"));
                long unreadCount = messageCursor.getLong(messageCursor.getColumnIndex("unread_count"));
                String type = messageCursor.getString(messageCursor.getColumnIndex("transport_type"));
                // An sms row shows its snippet text and an mms row shows a fixed read or unread
                // string depending on unread_count. Any other transport leaves content null, while
                // the date and intent are still recorded.
                String content = null;
	               if (type.equals("sms")) {
	               	content = snippet;
	               } else if (type.equals("mms")) {
	               	if (unreadCount>0) {
	               		content = localActivity.getResources().getString(R.string.mms_message_unread);
                       } else {
                           content = localActivity.getResources().getString(R.string.mms_message_read);
                       }
                   }
	               theDate = date;
	               theContent = content;
	               theIntent = ContactsUtils.getOpenComposeMessageIntent(contactId);
	               theType = TYPE_MESSAGE;
            }
            messageCursor.close();
        }
		// Mail is checked only when the caller supplied a selection; an empty or missing selection
		// skips the mail query entirely.
		final String emailSelection = input.getString(EMAIL_SELECTION,null);
		if(!TextUtils.isEmpty(emailSelection)){
	        uri = Constants.MAIL_CONTENT_URI.buildUpon()
	                .appendQueryParameter("limit", limitQueyCount).build();
	        Cursor emailCursor =
	                localActivity.getContentResolver().query(uri,
	                		Constants.MAIL_PROJECTIONS, emailSelection, null, "_date DESC");
	        if (null!=emailCursor) {
	            if(DEBUG){
	                Log.d(TAG, "loadInBackground emailCursor.getCount(): "+emailCursor.getCount());
	            }
	            if (emailCursor.moveToNext()) {
	            	// Columns are read by position, so they rely on the order of
	            	// Constants.MAIL_PROJECTIONS: 0 id, 3 subject, 4 timestamp, 7 account, 8
	            	// mailbox, 9 prefix.
	            	final String columnSubject = emailCursor.getString(3);
	                final long columnTimeStamp = emailCursor.getLong(4);
	                final String columnPrefix = emailCursor.getString(9);                
	                // Mail replaces the message only when it is strictly newer: with a message
	                // dated 1000, a mail at 1000 is ignored and one at 1001 wins. With no message
	                // theDate is -1, so any mail timestamp above -1 wins.
	                if (theDate < columnTimeStamp) {
	                	String consTheContent = null;
	                    // Show prefix prepended to subject
	                    if (!TextUtils.isEmpty(columnPrefix)) {
	                    	consTheContent = columnPrefix + columnSubject;
	                    } else if (TextUtils.isEmpty(columnSubject)) {
	                        try {
	                            Context mailContext = localActivity.getApplication().createPackageContext("com.htc.android.mail",
	                                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
	                            int resid = mailContext.getResources().
	                            getIdentifier("no_subject", "string", "com.htc.android.mail");
	                            if (resid == 0) {
                                    if(DEBUG){
	                                    Log.w(TAG, "Unable to load no_subject from package com.htc.android.mail");
	                                }
	                            } else {
	                            	consTheContent = mailContext.getResources().getString(resid);
	                            }
	                        } catch (PackageManager.NameNotFoundException e) {
                                if(DEBUG){
	                                Log.e(TAG, "Unable to load package com.htc.android.mail");
	                            }
	                        }
	                    } else {
	                    	consTheContent = columnSubject;
	                    }
	                    theDate = columnTimeStamp;
	                    theContent = consTheContent;
	                    final long messageId = emailCursor.getLong(0);
	                    // The account id is read as an int and widened to long.
	                    final long accountId = emailCursor.getInt(7);
	                    final long mailboxId = emailCursor.getLong(8);
	                    final boolean isDraft = (emailCursor.getInt(emailCursor.getColumnIndexOrThrow("isDraft")) == 1);
	                    theIntent = ContactsUtils.getOpenMailIntent(messageId,accountId,mailboxId,isDraft,emailSelection);
	                    theType = TYPE_EMAIL;
	                }
	            }
	            emailCursor.close();
	        }
		}

        // The window length comes from a system setting that defaults to 3 days; the window runs
        // from today to today plus that many days.
        int days = Settings.System.getInt(localActivity.getContentResolver(), 
                "show_events_within_days", 3);
        Cursor eventCursor = null;

        ContactsDate nowTime  = ContactsDate.getNowDate();
        // If the current date could not be created, no event query runs and the output carries no
        // event keys.
        if(nowTime.mCreateOK){
            String eStart = nowTime.toString();
            nowTime.dateAdd(days);
            String eEnd = nowTime.toString();
            Uri.Builder wrangBuilder = HtcContactsContract.EventInstance.WITH_RANGE_CONTENT_URI.buildUpon() ;
            wrangBuilder.appendQueryParameter("e_start", "" + eStart);
            wrangBuilder.appendQueryParameter("e_end", "" + eEnd);
            uri = wrangBuilder.build();
            eventCursor = localActivity.getContentResolver().query(uri,
                            null, 
                            "notify_location=1 AND contact_id=" + contactId + " AND data2 = 1", null, 
                            "time asc");
        }
        if(null!=eventCursor){
            if(DEBUG){
                Log.d(TAG, "loadInBackground eventCursor.getCount(): "+eventCursor.getCount());
            }
            long aTime = -1;
            int aType = -1;
            // Keeps the smallest time among rows whose data2 is 1, which the selection already
            // requires. Rows with time -1 never replace a time already found: times 500, -1, 300
            // leave aTime at 300.
            while(eventCursor.moveToNext()){
                final int type = eventCursor.getInt(eventCursor.getColumnIndex("data2"));  
                if (1 ==type) {
                    aType = type;
                    final long time = eventCursor.getLong(eventCursor.getColumnIndex("time"));
                    if(-1==aTime || (-1!=time && aTime>time)){
                        aTime = time;
                    }
                }
            }
            // An empty cursor leaves both values at -1, so no event keys are added below.
            theEventTime = aTime;
            theEventType = aType;
            eventCursor.close();
        }
        // The output stays null when neither a dated message or mail nor an event was found.
        if(-1!=theDate){
            output = new Bundle();
            output.putLong(TIME, theDate);
            output.putString(CONTENT, theContent);
            output.putParcelable(INTENT, theIntent);
            output.putString(TYPE, theType);
        }
        if(-1!=theEventTime){
            if(null==output){
                output = new Bundle();
            }
            output.putLong(EVENT_TIME, theEventTime);
            output.putInt(EVENT_TYPE, theEventType);
        }
        return output;
    }

    /**
     * Starts a load each time the loader starts, unless input is null, in which case nothing is
     * delivered.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (DEBUG) { Log.d(TAG, "onStartLoading"); }
        if(null==input){
            if (DEBUG) { Log.d(TAG, "onStartLoading input NULL!"); }
            return;
        }
        forceLoad();
    }

    /**
     * Cancels any running load when the loader stops; onReset calls this, so a reset also cancels.
     */
    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        if (DEBUG) { Log.d(TAG, "onStopLoading"); }
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (DEBUG) { Log.d(TAG, "onReset"); }
        onStopLoading();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        if (DEBUG) { Log.d(TAG, "onForceLoad"); }
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        if (DEBUG) { Log.d(TAG, "onAbandon"); }
    }
    
}
