/*
 * Applies recipient-limit settings when the customization-change broadcast arrives. The receiver
 * hands the intent to a background task, which reads the first row of a customization content
 * provider and rebuilds a Bundle from the marshalled bytes in its value column. For the matching
 * action only, the task then copies positive MMS and SMS maximum recipient numbers into private
 * shared preferences and into MessageUtil.
 */
package com.htc.contacts.widget;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.htc.contacts.util.MessageUtil;

public class MessagesCustomizeReceiver extends BroadcastReceiver{
	private final static String ACTION_CUSTOMIZATION = "com.htc.intent.action.CUSTOMIZATION_CHANGE";
	public static final String CUSTOMIZATION_SHARE_PREFERENCE_NAME = "com.htc.contacts.customizationBySIM";
	public static final String CUSTOMER_ITEM_MMS_MRN = "MMS_Max_Recipient_Number";
	public static final String CUSTOMER_ITEM_SMS_MRN = "SMS_Max_Recipient_Number";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The provider query and the preference writes run on the task's background thread rather
		// than inside onReceive.
		new MessagesCustomizeTask(context).execute(intent);	
	}
	
	private static class MessagesCustomizeTask extends AsyncTask<Intent, Void, Void>{

		private final Context mContext;
		ContentResolver mResolver = null;
		
		MessagesCustomizeTask(Context context){
			mContext = context;
			mResolver = context.getContentResolver();
		}
		private Bundle readDatafromCustomizeDB(){
			Uri CUSTOMIZATION_URI = Uri.parse("content://customization_settings/SettingTable/application_MessageConfig");
			Cursor c = null;
			Bundle mBundle = null;
			try {
				c = mResolver.query(CUSTOMIZATION_URI, null, null, null, null);
				// Only the first row is read. With no cursor or no rows, the method returns null.
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					int columnIndex = c.getColumnIndexOrThrow("value");
					byte[] payload = c.getBlob(columnIndex);

					// the value column holds a marshalled Bundle
					Parcel parcel = Parcel.obtain();
					try {
						parcel.unmarshall(payload, 0, payload.length);
						// Unmarshalling leaves the read position at the end of the data, so it is
						// reset to zero before the Bundle reads from the parcel.
						parcel.setDataPosition(0);

						mBundle = new Bundle();
						mBundle.readFromParcel(parcel);
					} finally {
						parcel.recycle();
					}
				}
			}catch (Exception e) {
				// errors are ignored; whatever was read so far is returned
			}finally{
				// The cursor is closed on every path, including after an exception.
				if(c!=null){
					c.close();
					c = null;
				}
			}
			return mBundle;
		}
		
		@Override
		protected Void doInBackground(Intent... params) {
			Intent intent = params[0];
			String action = intent.getAction();
			Log.d("Contact MessagesCustomReciver","onReceive " + action);

			Bundle thisBundle = null;
			// The table is read for every broadcast, but its values are applied only when the
			// action is the customization change and a Bundle was decoded.
			thisBundle = readDatafromCustomizeDB();
			if (action.equals(ACTION_CUSTOMIZATION) && thisBundle !=null){
				setMaxMRData(thisBundle);
			}
			return null;
		}

		public void setMaxMRData(Bundle bundle){
			Bundle secondBundle = bundle.getBundle("setting");
			if (secondBundle == null) {
				return;
			}
			SharedPreferences sharedPreferences = mContext.getSharedPreferences(CUSTOMIZATION_SHARE_PREFERENCE_NAME,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// -1 marks a missing value, and only values above zero are stored, so a missing, zero
			// or negative setting leaves the earlier preference and MessageUtil limit untouched.
			// For example, "25" stores 25, while "0" is ignored.
			int intMMS_MRN = -1;
			if (secondBundle.getString("MMS_Max_Recipient_Number")!=null){
				intMMS_MRN = Integer.parseInt(secondBundle.getString("MMS_Max_Recipient_Number"));
			}
			if (intMMS_MRN > 0){
				editor.putInt(CUSTOMER_ITEM_MMS_MRN, intMMS_MRN);
				MessageUtil.setMaxMMSRecipientNumber(intMMS_MRN);
			}
			int numMRN = -1;
			if (secondBundle.getString("SMS_Max_Recipient_Number")!=null){
				numMRN = Integer.parseInt(secondBundle.getString("SMS_Max_Recipient_Number"));
			}
			if (numMRN > 0){
				editor.putInt(CUSTOMER_ITEM_SMS_MRN, numMRN);
				MessageUtil.setMaxSMSRecipientNumber(numMRN);
			}
			// apply writes both limits as one batch, asynchronously.
			editor.apply();
		}
	}

}
