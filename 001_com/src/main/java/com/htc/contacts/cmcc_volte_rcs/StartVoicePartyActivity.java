/*
 * Opens a picker for several phone numbers and places one multi-party call from the result.
 * onCreate first checks permissions, then posts START_VOICEPARTY_PICKER_MESSAGE to mHandler, which
 * calls startVoicePartyPicker to start the picker for a result. The picker returns a list of
 * Bundles under CallLogDataPickerFragment.SELECTED_PHONE_NUMBER_ARRAY. onActivityResult hands that
 * list to placeMultiCalls, which joins the numbers into one dial string and adds index-aligned
 * name, photo id and raw contact id arrays to a single call intent.
 */
package com.htc.contacts.cmcc_volte_rcs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.htc.contacts.cmcc_volte_rcs.picker.CallLogDataPickerFragment;
import com.htc.contacts.permissions.RequestPermissionsActivity;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.VoicePartyFeatureUtil;
import com.htc.contactssub.R;

import java.util.ArrayList;

public class StartVoicePartyActivity extends Activity{

   /**
    * Request code for the picker; results with any other code place no call, but onActivityResult
    * still finishes the activity.
    */
   private static final int RESULT_MULTICALL_PICK = 1000;
   private static final int START_VOICEPARTY_PICKER_MESSAGE = 0;
   

   @Override
   protected void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      // When a permission request activity is started, this activity finishes at once, so the
      // picker is never opened and no result is waited for.
      if(RequestPermissionsActivity.startPermissionActivity(this)){
         finish();
      }else{
         // The picker is not started directly; the start is posted to mHandler and runs on a later
         // pass of the main looper, after onCreate has returned.
         mHandler.sendEmptyMessage(START_VOICEPARTY_PICKER_MESSAGE);
      }
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data){
      // The inner if is the only body of this one, so finish() below runs for every result,
      // including cancelled ones and other request codes.
      if(RESULT_MULTICALL_PICK == requestCode)
      if(Activity.RESULT_OK == resultCode && data != null){
         // The picker returns the selection under the same key the call-log picker fragment
         // writes; the elements are expected to be Bundles, and placeMultiCalls checks this.
         ArrayList<Parcelable> mBundleArrayList = data.getParcelableArrayListExtra(CallLogDataPickerFragment.SELECTED_PHONE_NUMBER_ARRAY);
         placeMultiCalls(mBundleArrayList);
      }
      finish();
   }
   
   public void startVoicePartyPicker(){
      Intent mIntent = new Intent();
      Intent mIntent2 = getIntent();
      ArrayList<Bundle> mBundleArrayList  = null;
      if(null != mIntent2){
         // Any preselected list passed to this activity is forwarded to the picker under the same
         // key.
         mBundleArrayList = mIntent2.getParcelableArrayListExtra(CallLogDataPickerFragment.SELECTED_PHONE_NUMBER_ARRAY);
      }
      mIntent.setClassName("com.htc.contacts", "com.htc.contacts.cmcc_volte_rcs.picker.RcsConferencePickerWithCallLog");
      mIntent.setType("vnd.android.cursor.dir/phone_v2");
      // The selection limit comes from FeatureUtil.getVoicePartyMaxSize(), and the call-log picker
      // fragment reads this key into maxConCallNumber.
      mIntent.putExtra("max_selected_contacts_count", FeatureUtil.getVoicePartyMaxSize());
      mIntent.putExtra("ok_resource_id", R.string.va_call);
      mIntent.putExtra("ok_resource_package", "com.htc.contacts");
      if(mBundleArrayList != null)
         mIntent.putExtra(CallLogDataPickerFragment.SELECTED_PHONE_NUMBER_ARRAY, mBundleArrayList);
      mIntent.setPackage("com.htc.contacts");
      startActivityForResult(mIntent, RESULT_MULTICALL_PICK);
   }

   public Handler mHandler = new Handler() {
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch (msg.what) {
         case START_VOICEPARTY_PICKER_MESSAGE:
            startVoicePartyPicker();
            break;
         default:
            break;
         }
      }
   };
   
   /**
    * Does nothing for a null or empty list. Elements that are not Bundles add no number and keep
    * null, 0, 0 at their index, so the three arrays always stay aligned with the input positions.
    */
   public void placeMultiCalls(ArrayList<android.os.Parcelable> mBundleList){
      if(mBundleList != null){
         int size = mBundleList.size();
         String strCallNumbers = "";
         String strCalleeName[] = new String[size];
         long photoIdList[] = new long[size];
         long rawContactIDList[] = new long[size];
         if(size > 0){
            for(int i = 0 ; i < size ; i++){
               String strCallee = "";
               final Class<Bundle> mClassBundle = Bundle.class;
               Bundle bundle = null;
               if(mClassBundle.isInstance(mBundleList.get(i))){
                  bundle = (Bundle) mBundleList.get(i);
               }
               if(bundle != null){
                  strCallee = bundle.getString("phone");
                  String strName = bundle.getString("name");
                  long photoid = bundle.getLong("photoid");
                  long personId = bundle.getLong("personid");
                  long rawcontactId = bundle.getLong("rawcontactid");
                  // Each number gets a trailing separator: bundles with phones 123 and 456 give
                  // the dial string "123;456;".
                  strCallNumbers += strCallee + ";";
                  // Only entries with a positive person id (filled from the call log's contact_id)
                  // carry a name, photo id and raw contact id; numbers with no contact get null
                  // and zeros.
                  if(personId > 0){
                     strCalleeName[i] = strName;
                     photoIdList[i] = photoid;
                     rawContactIDList[i] = rawcontactId;
                  }else{
                     strCalleeName[i] = null;
                     photoIdList[i] = 0;
                     rawContactIDList[i] = 0;
                  }
               }
            }
            // The whole joined string becomes the scheme-specific part of one tel URI, so a single
            // ACTION_CALL intent carries every callee.
            final Intent mIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", strCallNumbers, null));
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                  | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            mIntent.putExtra("fromDialer", true);
            mIntent.putExtra("home_dialing", false);
            mIntent.putExtra("iscalllog", true);
            mIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_NAME_LIST, strCalleeName);
            mIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_PHOTO_ID_LIST, photoIdList);
            mIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_RAW_CONTACT_ID_LIST, rawContactIDList);
            // Marks the intent as a multi-party conference, so the name, photo and raw contact
            // arrays are read together with the joined numbers.
            mIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_IS_CMCC_CONFERENCE, true);
            ContactsUtils.makePhoneCall(StartVoicePartyActivity.this, mIntent);
            
         }
      }

   }
}
