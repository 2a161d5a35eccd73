/*
 * Lets the user pick up to ten contacts, turn them into vCards and send them through one of
 * several sharing routes. onCreate starts the multi-contact picker, and its result arrives in
 * onActivityResult, which stores the chosen ids and calls displaySendContactDialog. That dialog
 * lists only the routes isAppExists can resolve. A tap calls handleSendMultipleContacts, which
 * first fills the shared mLocalIntent through createVCardIntent and onVcardEntryCreated, then
 * adjusts it for the chosen route. It then launches the target and finishes, except for NFC, which
 * stays open behind a progress dialog.
 */
package com.htc.contacts.advanced;

import android.accounts.Account;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.htc.contacts.app.BaseActivity;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.vcard.VCardComposer;
import com.htc.vcard.VCardConfig;
import com.htc.vcard.VCardUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class HtcSendMultipleContactActivity extends BaseActivity {
	private static final String TAG = "HtcSendMultipleContactActivity";
	
	protected static final int REQUEST_SELECT_MULTIPLE_CONTACTS = 61440;
	
	protected Account mAccount = null;
	/**
	 * Contact ids returned by the picker; every later step reads them, so it must be set before
	 * the dialog is shown.
	 */
	private java.util.ArrayList<Integer> mSelectedId = null;
	/**
	 * Outgoing intent shared by all steps: vCard bytes, names and counts are added here before the
	 * route sets its action and target.
	 */
	private Intent mLocalIntent = new Intent();
	/**
	 * Count of vCard entries composed so far; it also supplies the key suffix, so entry 0 uses
	 * "result"/"name" and entry 2 uses "result2"/"name2".
	 */
	private int mIdx = 0;
	private String mEXTRA_EMAIL = null;
	private String mEXTRA_PHONE_NUMBER = null;
	/**
	 * First composed vCard, used as the message text for the MMS route.
	 */
	private String mVCard0 = null;
	/**
	 * Every composed vCard joined end to end; the NFC route sends it as one byte array.
	 */
	private String mAllVCardData = "";
	private HtcProgressDialog mProgressDialog = null;
	 
	
    @Override
    protected void onDestroy() 
    { 
    	super.onDestroy();
    }
    
    @Override
    protected void onResume(){
    	super.onResume();		
    }
    
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle); 
        final Window window = getWindow();
        if(window != null)
        {
		    // requestFeature has to run before any content view is set, which is why it directly
		    // follows super.onCreate.
		    window.requestFeature(Window.FEATURE_NO_TITLE);
		    window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        mEXTRA_EMAIL = getIntent().getStringExtra(Intent.EXTRA_EMAIL);
        mEXTRA_PHONE_NUMBER = getIntent().getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        
        // The picker answers through onActivityResult under REQUEST_SELECT_MULTIPLE_CONTACTS, with
        // the chosen ids in the "SELECTED_ID" extra.
        Intent intent = new Intent("com.htc.contacts.ACTION_PICK_MULTIPLE"); 
        intent.putExtra("filter_account_mode", 3);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra("max_selected_contacts_count", 10);
        intent.putExtra("REQUEST_SET_BUTTON_STYLE", "send_cancel");
        startActivityForResult(intent, REQUEST_SELECT_MULTIPLE_CONTACTS); 
    } 
 
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case REQUEST_SELECT_MULTIPLE_CONTACTS: {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					ArrayList<Integer> idList = data.getIntegerArrayListExtra("SELECTED_ID");
					mSelectedId = idList;
					displaySendContactDialog();
				}

			} else {
				// A cancelled picker closes this activity at once, since nothing is left to send.
				finish();
			}
			break;
		}
		default: {
			super.onActivityResult(requestCode, resultCode, data);
		}
		}
	}

	
	/**
	 * Builds the intent the chosen route would use and asks PackageManager whether any activity
	 * resolves it; true means at least one match. SMS and MMS report false when FeatureUtil turns
	 * the feature off, and NFC always reports false without a query.
	 */
	private boolean isAppExists(int resId)
	{
		boolean exists = false;
		Intent intent = new Intent();
		if(resId == R.string.send_contact_by_bluetooth)
		{
	        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
	        intent.setClassName("com.android.bluetooth",
	        				"com.android.bluetooth.opp.BluetoothOppLauncherActivity");
	        intent.setType("text/x-vcard");			
		}
		else if(resId == R.string.send_contact_by_mail)
		{
	        intent.setAction(Intent.ACTION_SEND);
	        intent.setClassName("com.htc.android.mail",
	        		"com.htc.android.mail.ComposeActivity");
			intent.setType("text/x-vcard");	
		}
		else if(resId == R.string.send_contact_by_sms)
		{
			if(!FeatureUtil.supportSendVcardBySMS())
	        {
	            return exists;
	        }
			
			intent.setAction("com.htc.intent.action.LAUNCH_MSG_COMPOSE");	
			intent.setType("text/plain");	
		}
		else if(resId == R.string.send_contact_by_mms)
		{
	        if(!FeatureUtil.supportMms())
	        {
	            return exists;
	        }            			
	        
	        intent.setAction("com.htc.intent.action.LAUNCH_MSG_COMPOSE");  
	        intent.putExtra(Intent.EXTRA_TEXT, mVCard0);
	        // Turns the first selected id into a lookup URI, so the MMS check resolves against the
	        // contact's data URI with the vCard type.
	        Uri uri = Uri.parse("content://com.android.contacts/contacts/"+String.valueOf(mSelectedId.get(0)));
	        uri = ContactsContract.Contacts.getLookupUri(getContentResolver() , uri);
	        intent.setDataAndType(uri, "text/x-vcard");
			
		}
		else if(resId == R.string.send_contact_by_close_connect)
		{
	        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
	        intent.setClassName("com.htc.closeconnect.sharevia",
	        				"com.htc.closeconnect.sharevia.ShareViaActivity");
	        intent.setType("text/x-vcard");			
		}
		else if(resId == R.string.send_contact_by_nfc)
		{
			return exists;
		}
		
		else if(resId == R.string.send_contact_by_irda)
		{
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.setClassName("com.htc.irda","com.htc.irda.app.controller.IrdaOppLauncherActivity");
			intent.setType("text/x-vcard");
		}    	
		else
        {
             Log.e(TAG,"Unexpected resource: " + getResources().getResourceEntryName(resId));
        }  
        
		

        PackageManager pm = getPackageManager();	        
        List<ResolveInfo> list = pm.queryIntentActivities(intent,PackageManager.GET_ACTIVITIES);
		
        if( list.size() > 0){
        	exists = true;
        }
		return exists;
	}
	
	/**
	 * Handles messages posted by NfcHandler. Code 1 shows the sent toast and dismisses the
	 * progress dialog, whose dismiss listener then finishes the activity.
	 */
	private Handler mLocalHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(HtcSendMultipleContactActivity.this, R.string.theContactIsSentViaNFC, Toast.LENGTH_SHORT).show();
				mProgressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	final String[] sLookupProjection = new String[] {
            Contacts.LOOKUP_KEY
    };
	private Intent getIntentForCloseConnect() {
        // Builds a selection such as _id in ('5','9') for ids 5 and 9, the same way
        // createVCardIntent does.
        final StringBuffer selection = new StringBuffer();
        selection.append(Contacts._ID + " in (");
        final int selectedSize = mSelectedId.size();
        for(int idx=0; idx<selectedSize; idx++){
            selection.append("'" + String.valueOf(mSelectedId.get(idx)) + "'");
            if(idx < selectedSize-1) selection.append(",");
        }
        selection.append(")");

        final ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(Contacts.CONTENT_URI, sLookupProjection,
                selection.toString(), null, null);
        try {
            // An empty or failed query shows an error toast and returns null instead of an intent.
            if (cursor == null || !cursor.moveToFirst()) {
                Toast.makeText(mAppContext, R.string.share_error, Toast.LENGTH_SHORT).show();
                return null;
            }

            // Build the list of lookup keys
            final StringBuilder uriListBuilder = new StringBuilder();
            int index = 0;
            // Joins every row's lookup key with ':', so keys k1 and k2 become "k1:k2". The joined
            // string is encoded into one multi-vCard URI.
            while (!cursor.isAfterLast()) {
                if (index != 0) uriListBuilder.append(':');
                uriListBuilder.append(cursor.getString(0));
                index++;
                cursor.moveToNext();
            }
            Uri uri = Uri.withAppendedPath(Contacts.CONTENT_MULTI_VCARD_URI,
                       Uri.encode(uriListBuilder.toString()));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("com.htc.closeconnect.sharevia",
    		        				"com.htc.closeconnect.sharevia.ShareViaActivity");
            intent.setType("text/x-vcard");			
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        
            return intent;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
	}
	
	private void displaySendContactDialog()
    {	
    	Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
    	// Items are string resource ids. Each row shows the resource text as a single line, using
    	// a light-themed context.
    	final ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(HtcSendMultipleContactActivity.this, -1 ) {
    		@Override
    		public View getView(int position, View convertView,ViewGroup parent)
    		{
	                HtcListItem listItem = new HtcListItem(dialogContext);
	                HtcListItem2LineText item = new HtcListItem2LineText(dialogContext);
	                item.setSecondaryTextVisibility(View.GONE);
	                int resId = getItem(position);
	                item.setPrimaryText(resId);
	                listItem.addView(item);
    			return listItem;
    		}
    	};
		
		// A route is listed only when its target resolves; Bluetooth also needs a default adapter
		// on the device.
		if(isAppExists(R.string.send_contact_by_bluetooth))
		{
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Log.v(TAG, "bluetoothAdapter: " + bluetoothAdapter);
			if (bluetoothAdapter == null)
			{
				Log.d(TAG, "BT is disable");
			}
			else 
			{
				adapter.add(R.string.send_contact_by_bluetooth);			
			}
		}
		else
		{
			Log.d(TAG, "BT does not exist");
		}
		
		if(isAppExists(R.string.send_contact_by_mail))
		{
			adapter.add(R.string.send_contact_by_mail);
		}
		else
		{
			Log.d(TAG, "Mail does not exist");
		}
		
		if(isAppExists(R.string.send_contact_by_close_connect))
		{
			adapter.add(R.string.send_contact_by_close_connect);
		}
		else
		{
			Log.d(TAG, "CloseConnect does not exist");
		}
		
		if(isAppExists(R.string.send_contact_by_nfc))
		{
			adapter.add(R.string.send_contact_by_nfc);
		}
		else
		{
			Log.d(TAG, "NFC does not exist");
		}
	
		// IrDA is offered only when at most one contact is selected.
		if(mSelectedId.size() > 1 || !isAppExists(R.string.send_contact_by_irda))
		{
			Log.d(TAG, "Irda does not exist");
		}
		else
		{
			adapter.add(R.string.send_contact_by_irda);
		}
		
		// SMS and MMS are offered only for exactly one contact, because both read just the first
		// id and the first vCard.
		if(mSelectedId.size() == 1)
		{
			if(VCardUtils.isSBM() || VCardUtils.isKDDI() || !isAppExists(R.string.send_contact_by_sms))
			{
				Log.d(TAG, "SMS vCard is not enabled");
			}
			else
			{
				adapter.add(R.string.send_contact_by_sms);
			}
			
			if(VCardUtils.isSBM() || !isAppExists(R.string.send_contact_by_mms))
			{
				Log.d(TAG, "MMS vCard is not enabled");
			}
			else
			{
				adapter.add(R.string.send_contact_by_mms);
			}
		}
		
		
    	// Dismisses the list, then sends through the picked route; a resource outside the known
    	// routes is only logged.
    	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() { 
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			int res_id = adapter.getItem(which);
    			if(res_id == R.string.send_contact_by_bluetooth
    			|| res_id == R.string.send_contact_by_mail
    			|| res_id == R.string.send_contact_by_sms
    			|| res_id == R.string.send_contact_by_mms
    			|| res_id == R.string.send_contact_by_close_connect
    			|| res_id == R.string.send_contact_by_nfc
    			|| res_id == R.string.send_contact_by_irda)
                {
                    handleSendMultipleContacts(res_id);   		
                }
    			else
    			{
                	Log.e(TAG,"Unexpected resource: " + getResources().getResourceEntryName(res_id));
    			}
            }
    	};
    	
    	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		
		// Back finishes the activity and search is swallowed; any other key returns false so the
		// dialog handles it as usual.
		DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        	
			public boolean onKey(DialogInterface alertDialog, int keyCode,
					KeyEvent event) {
				boolean consumed = true;
		    	if(keyCode==KeyEvent.KEYCODE_BACK)
		    	{
		    		finish();					
        		}
		    	else if(keyCode==KeyEvent.KEYCODE_SEARCH)
		    	{
		    		// swallow the search key
				}
		    	else
		    	{
                	consumed = false;
		    	}
		    	
		    	return consumed;
			}
		};
		
		Dialog dialog = new HtcAlertDialog.Builder(this)
		.setTitle(R.string.htc_menu_send_contacts)
		.setNegativeButton(R.string.va_cancel, onClickListener)
		.setSingleChoiceItems(adapter, -1, clickListener)
		.setOnKeyListener(onKeyListener).show();
		
		// Only Cancel or Back can close the dialog, and both finish the activity.
		dialog.setCanceledOnTouchOutside(false);
		manageDialog(dialog);
    }
	
	private void handleSendMultipleContacts(int resId)
    {
	          // Composing runs here, after the route is chosen, so mVCard0 and mAllVCardData are
	          // empty until this call.
	          createVCardIntent();
	          createVCardIntent_for_id();

        	   // For three contacts this yields result, result1 and result2, name, name1 and
        	   // name2, and result_num 3.
        	   mLocalIntent.putExtra("result_num", mIdx);
             Log.d(TAG, "Number of created vCard entries:" + mIdx);

             if(mEXTRA_EMAIL != null)
            	 mLocalIntent.putExtra(Intent.EXTRA_EMAIL, mEXTRA_EMAIL);
             
             if(mEXTRA_PHONE_NUMBER != null)
                 mLocalIntent.putExtra(Intent.EXTRA_PHONE_NUMBER, mEXTRA_PHONE_NUMBER);

	         	if(resId == R.string.send_contact_by_bluetooth)
		        	{
		        		Log.d(TAG, "Send VCard via BlueTooth");
		        		mLocalIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		        		mLocalIntent.setClassName("com.android.bluetooth", 
		        				"com.android.bluetooth.opp.BluetoothOppLauncherActivity");
		        		mLocalIntent.setType("text/x-vcard");			
		        	}
		        	else if(resId == R.string.send_contact_by_mail)
		        	{
		        		Log.d(TAG, "Send VCard via Email");
		        		mLocalIntent.setAction(Intent.ACTION_SEND);
		        		mLocalIntent.setClassName("com.htc.android.mail",
		        						"com.htc.android.mail.ComposeActivity");
		        		mLocalIntent.setType("text/x-vcard");	
		        	}
		        	else if(resId == R.string.send_contact_by_sms)
		        	{
		        		Log.d(TAG, "Send VCard via SMS");
		        		
	
		        		mLocalIntent.setAction("com.htc.intent.action.LAUNCH_MSG_COMPOSE");	
		        		mLocalIntent.setType("text/plain");	 
		        		
		        		// Only the first entry is stripped, which matches the one-contact rule for
		        		// SMS. When no photo was removed, removePhotoData returns null and the
		        		// original bytes stay.
		        		byte[] tempVCard = mLocalIntent.getByteArrayExtra("result");
		        		tempVCard = removePhotoData(tempVCard);
		        		if(tempVCard != null){
		        		mLocalIntent.putExtra("result",tempVCard);
		        		}
		        	}
		        	else if(resId == R.string.send_contact_by_mms)
		        	{
		        		Log.d(TAG, "Send VCard via MMS");
	
		    	        mLocalIntent.setAction("com.htc.intent.action.LAUNCH_MSG_COMPOSE");  
		    	        mLocalIntent.putExtra(Intent.EXTRA_TEXT, mVCard0);
		    	        Uri uri = Uri.parse("content://com.android.contacts/contacts/"+String.valueOf(mSelectedId.get(0)));
		    	        uri = ContactsContract.Contacts.getLookupUri(getContentResolver() , uri);
		    	        mLocalIntent.setDataAndType(uri, "text/x-vcard");
		        	}
		        	else if(resId == R.string.send_contact_by_close_connect)
		        	{
		        		Log.d(TAG, "Send VCard via CloseConnect");
		        		// Replaces the shared intent with a new one, so the vCard and name extras
		        		// added above are not sent on this route.
		        		mLocalIntent = this.getIntentForCloseConnect();
		        		if (mLocalIntent == null) {
		        			finish();
		        			return;
		        		}
		        	}
		        	else if(resId == R.string.send_contact_by_nfc)
		        	{
		        		Log.d(TAG, "Send VCard via NFC");
		        		
		        		    // NFC sends the combined vCard text through NfcHandler instead of
		        		    // starting an activity.
		        		    byte[] vcardData = mAllVCardData.getBytes();
			        		NfcHandler.register(this, vcardData, mLocalHandler);
			        		// The progress dialog is built once; dismissing it finishes the
			        		// activity unless it is already finishing.
			        		if ( mProgressDialog == null) {
								mProgressDialog = new HtcProgressDialog(HtcSendMultipleContactActivity.this);
								mProgressDialog.setTitle(R.string.htc_menu_send_contact_via_nfc);
								mProgressDialog.setProgressStyle( 0 ); // spinner
								mProgressDialog.setCancelable(true);
								mProgressDialog.setCanceledOnTouchOutside(false);
								mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									public void onDismiss(DialogInterface dialog) {
										if(!HtcSendMultipleContactActivity.this.isFinishing())
										{
											finish();
										}
									}
								});
							}
							String message = getString(R.string.sendingMultipleContactsMessage)	;	
							mProgressDialog.setMessage(message); 
							mProgressDialog.show(); 
						
							    // Returns before startActivity and finish, so the activity waits
							    // for the handler's message or a user cancel.
							    return;
		        	}
		        	else if(resId == R.string.send_contact_by_irda)
		        	{
		        		Log.d(TAG, "Send VCard via Irda");
		        		mLocalIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		        		mLocalIntent.setClassName("com.htc.irda", 
		        								"com.htc.irda.app.controller.IrdaOppLauncherActivity");
		        		mLocalIntent.setType("text/x-vcard");			
		        	} 
		        	else
		        	{
	                    Log.e(TAG,"Unexpected resource: " + getResources().getResourceEntryName(resId));
		        	}
        	
			        startActivity(mLocalIntent);
			        finish();
    }
	
	/**
	 * Decodes the vCard bytes, as SHIFT_JIS when VCardUtils.isSBM() is true and with the default
	 * charset otherwise, and re-encodes the result the same way.
	 */
	private byte[] removePhotoData(byte[] vCard)
    {
	    String src=null;
	    byte[] dest=null;
		if(VCardUtils.isSBM())
		{
			try {
				src = new String(vCard,"SHIFT_JIS");
				
			} catch (UnsupportedEncodingException e) {
				
				Log.d(TAG, "UnsupportedEncodingException", e);
				src = new String(vCard);
			}
		}else
		{
			src = new String(vCard);
		}
        
        // Only a vCard that actually had its photo stripped is returned
        final int startPHOTO=src.indexOf("\nPHOTO");
        // A match at index 0 is impossible, since "\nPHOTO" needs a newline before the property.
        if(startPHOTO>0)
        {
            // The CRLF CRLF blank line after the photo marks where its folded value ends; without
            // one the method returns null.
            int endPHOTO=src.indexOf("\r\n\r\n",startPHOTO);
            
            if( startPHOTO<(endPHOTO) )
            {
            	String s1=src.substring(0, startPHOTO);
            	// Keeps everything before the newline in front of PHOTO and resumes at the second
            	// CRLF of the blank line.
            	String s2=src.substring(endPHOTO+2);
            	
            	src=s1+s2;
            }
            else
            {
            	src=null;
            }
        }
        else
        {
        	src=null;
        }
        if(src==null)
        {
        	dest=null;
        }
        else
        {
	        if(VCardUtils.isSBM())
			{
	        	 try {
	        		 dest= src.getBytes("SHIFT_JIS");
	        		 
				} catch (UnsupportedEncodingException e) {
					
					Log.d(TAG, "UnsupportedEncodingException", e);
					dest = src.getBytes();
				}
	           
			}else
			{
				dest = src.getBytes();
			}
        }
        
        return dest;
    }
	
	 private void createVCardIntent() 
	 {
		 final StringBuffer selection = new StringBuffer();
		 selection.append(Contacts._ID + " in (");
		 final int selectedSize = mSelectedId.size();
		 for(int idx=0; idx<selectedSize; idx++){
		     selection.append("'" + String.valueOf(mSelectedId.get(idx)) + "'");
		     if(idx < selectedSize-1) selection.append(",");
		 }
		 selection.append(")");

		 // SBM and KDDI use a dedicated vCard type
		 VCardComposer composer=null;
		 if(VCardUtils.isSBM() || VCardUtils.isKDDI())
			 composer = new VCardComposer(this, 402653192);
		 else
			 composer = new VCardComposer(this, VCardConfig.VCARD_TYPE_DEFAULT);

   		 // The composer selects only the chosen contacts, using the same id list syntax as
   		 // getIntentForCloseConnect.
   		 if (composer.init(selection.toString(),null)) {

		     composer.setRemoveHTCDataValue(true);
		     
		     final int size = composer.getCount();
		     Log.d(TAG, "Available entities:" + size);
		     // Composing stops at the first empty entry, so the later contacts are left out and
		     // mIdx counts only the entries written.
		     while (!composer.isAfterLast()) {
		         final String vcard = composer.createOneEntry();
		         if(TextUtils.isEmpty(vcard)) {
		             Log.d(TAG, "VCardComposer createOneEntry failed!");
		             break;
		         }
		         // Runs while mIdx still holds this entry's index, so the "result" key matches the
		         // "name" key stored below.
		         this.onVcardEntryCreated(vcard);
		         String contactName = composer.getContactName();
		         if (contactName == null) {
		        	 contactName = getString(R.string.people_unnamed);
		         }
		         // Names are cleaned because targets may use them as file names.
		         contactName = replaceInvalidFileChars(contactName);
	             String strName = "name";
	             if(mIdx>0) strName = strName + mIdx;
		         mLocalIntent.putExtra(strName, contactName);
		         Log.d(TAG, "contactName_" + mIdx + ":" + contactName);
		         mIdx++;
     		 }
	     } else {
	         Log.d(TAG, "VCardComposer init failed!");
	     }
    	 // Terminate runs whether or not init succeeded.
    	 composer.terminate();
  	 }

  	 private void createVCardIntent_for_id() 
  	 {
	     mLocalIntent.putIntegerArrayListExtra("ContactIDs", mSelectedId);
  	 }
	
	/**
	 * Stores each vCard under "result" plus the index (no suffix for 0) and also appends it to
	 * mAllVCardData. It always returns true.
	 */
	public boolean onVcardEntryCreated(String vcard) 
	{
		mAllVCardData += vcard ;
	    String strResult = "result";
        if(mIdx == 0) 
   	    {
        	mVCard0 = vcard;
   	    }
		if(mIdx>0) 
		{
			strResult += mIdx;
		}
		mLocalIntent.putExtra(strResult, vcard.getBytes());
		return true;
	}
	
	/**
	 * Replaces each character that file names cannot contain with '_', so "A/B:C" becomes "A_B_C".
	 */
	private String replaceInvalidFileChars(String str) {
        StringBuffer out = new StringBuffer();
        for(int i=0; i<str.length(); i++){
            final char ch = str.charAt(i);
            final char reCh;
            switch (ch){
            case '\\':
            case '*':
            case '/':
            case '?':
            case ':':
            case '"':
            case '<':
            case '>':
            case '|':
                reCh = '_';
                break;
            default:
                reCh = ch;
            }
            out.append(reCh);
        }
        return out.toString();
	}
}
