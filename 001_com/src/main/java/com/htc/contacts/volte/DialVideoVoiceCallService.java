/*
 * Handles the voice-call and video-call actions for a contact on the IntentService worker thread.
 * It finds the contact's raw contacts, collects their phone numbers, and for video calls keeps
 * only numbers that have a matching capability row. One number is dialed directly. Several numbers
 * start DialFromMultipleNumbersActivity with the list and call details as extras. When no numbers
 * are found, nothing happens.
 */
package com.htc.contacts.volte;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.ContactsUtils;

import java.util.ArrayList;

public class DialVideoVoiceCallService extends IntentService {
	public DialVideoVoiceCallService() {
        super("DialVideoVoiceCallService");
    }

    @Override
    protected void onHandleIntent(Intent intent) { 
    	boolean isVTCall = false; 
    	// An unrecognized action is only logged; processing continues as a voice call because
    	// isVTCall stays false.
    	if ("com.htc.contacts.action.DIAL_VOICE_CALL_FROM_CONTACT".equals(intent.getAction())) 
    	{  
    		isVTCall = false;
        } 
    	else if ("com.htc.contacts.action.DIAL_VIDEO_CALL_FROM_CONTACT".equals(intent.getAction())) 
    	{ 
    		isVTCall = true;
        } 
    	else 
    	{    
	        Log.e("err","not support intent:"+intent.getAction());
    	}
    	
    	// -1 marks a missing extra, in which case the intent is ignored.
    	long contactID = intent.getLongExtra("ContactID", -1);
    	
    	final String contactName = intent.getStringExtra("ContactName");
    	final boolean hasPhoto = intent.getBooleanExtra("HasPhoto", false);
        if(contactID != -1)
        {
        	ArrayList<String> rawContactIDList = getRawContactIDsfromContactID(Long.toString(contactID));
        	final ArrayList<NumberWithType> numbers = getPhoneNumbersFromRawContactIDs(rawContactIDList, isVTCall);
        	
        	// Finding no numbers, including when the video filter removes them all, ends the
        	// request without any feedback.
        	if(numbers.size()!=0)
        	{
        		if(numbers.size() == 1)
        		{
        			if(isVTCall)
        			{
            			ContactsUtils.makeVideoCall(numbers.get(0).getNumber(), 1, contactID, contactName, hasPhoto, null, numbers.get(0).getType(), true, PeopleApp.getInstance());        				
        			}
        			else
        			{
  		        		Intent dialintent = VoLTEUtils.getDialIntent(contactID, numbers.get(0).getNumber(), contactName, hasPhoto, numbers.get(0).getType(), null);
  		        		ContactsUtils.makePhoneCall(this, dialintent);
        			}
        		}
        		else
        		{        
        			Intent dialFromNumberListIntent = new Intent(this, DialFromMultipleNumbersActivity.class);
			        Bundle extras = new Bundle();
			        dialFromNumberListIntent.putParcelableArrayListExtra("numberList", numbers);			       
			        dialFromNumberListIntent.putExtra("isVideoCall", isVTCall);
			        dialFromNumberListIntent.putExtra("contactID", contactID);
			        dialFromNumberListIntent.putExtra("contactName", contactName);			        
			        dialFromNumberListIntent.putExtra("hasPhoto", hasPhoto);
			        // NEW_TASK is required because the activity is started from a Service context.
			        dialFromNumberListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        startActivity(dialFromNumberListIntent);
        		}
        	}
        }        
    }
    
	/**
	 * Returns the raw contact ids of one aggregate contact as strings, ready to join into an IN
	 * clause; a null cursor gives an empty list.
	 */
	private ArrayList<String> getRawContactIDsfromContactID(String contactID)
    {        
        Cursor cursor = this.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] {ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + "=?",
                new String[] {contactID},
                null);
        ArrayList<String> results = new ArrayList<String>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long rawcontactId = cursor.getLong(0);
                    results.add(Long.toString(rawcontactId));
                }
            } finally {
                cursor.close();
            }
        }

        return results;
    }
	
	/**
	 * The raw contact ids are joined straight into the selection, so ids 12 and 15 become "IN
	 * (12,15)". Each phone Data row becomes one NumberWithType holding its number, type code and
	 * row id.
	 */
	private ArrayList<NumberWithType> getPhoneNumbersFromRawContactIDs(ArrayList<String> rawcontactIDList, boolean onlyVideoCallCapable)
	{
		Cursor cursor = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE},
                ContactsContract.Data.MIMETYPE + "=? and " + ContactsContract.Data.RAW_CONTACT_ID + " IN (" + TextUtils.join(",", rawcontactIDList) + ")",
                new String[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                null);
		ArrayList<NumberWithType> numbers = new ArrayList<NumberWithType>();
		if (cursor != null)
		{
			try {
	            while (cursor.moveToNext()) {
	            	long data_id = cursor.getLong(0);
	                String number = cursor.getString(1);
	                int type = cursor.getInt(2);
	                NumberWithType nt = new NumberWithType(number, type, data_id);
	                numbers.add(nt);
	            }
	        } finally {
	            cursor.close();
	        }
			
			// Second query for capability rows with data1 "basic" and data6 = 1. The data2 column
			// of those rows holds phone Data row ids, which are matched against each number's data
			// id, and the original order of the numbers is kept.
			if(onlyVideoCallCapable)
			{
				ArrayList<NumberWithType> vtnumbers = new ArrayList<NumberWithType>();
				Cursor cursor_volte = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
		                new String[] {"data2"},
		                ContactsContract.Data.MIMETYPE + "=? AND " + "data1" + "=? " + " AND " + ContactsContract.Data.RAW_CONTACT_ID + " IN (" + TextUtils.join(",", rawcontactIDList) + ") AND "+"data6"+"=1",
		                new String[] {"vnd.android.cursor.item/eab_capability", "basic"},
		                null);			
				
				// A null capability cursor returns an empty list, so no video call is placed.
				if(cursor_volte == null)
				{
					return vtnumbers;
				}
				
				ArrayList<Long> videocallable_phonedataids = new ArrayList<Long>();
				try {
		            while (cursor_volte.moveToNext()) {
		            	long phone_dataid = cursor_volte.getLong(0);
		            	videocallable_phonedataids.add(phone_dataid);
		            }
		        } finally {
		            cursor_volte.close();
		        }
				
				for(NumberWithType number : numbers)
				{
					// The long data id is autoboxed to Long, and contains compares by value.
					if(videocallable_phonedataids.contains(number.getDataID()))
					{
						vtnumbers.add(number);
					}
				}
				
				numbers = vtnumbers;
			}
		}
		return  numbers;
	}
}
