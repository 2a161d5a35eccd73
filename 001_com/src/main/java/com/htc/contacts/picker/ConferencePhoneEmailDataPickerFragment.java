/*
 * Extends the phone and email data picker so that the selected phone numbers themselves, not only
 * row ids, are returned for a conference call. A ConferencePickerAdapter is used, which stores a
 * map from data id to number as items are checked one at a time or all at once, and which is
 * cleared on destroy. collectData takes the ids the adapter marks as selected, looks up each
 * stored number and adds the non-empty ones under SELECTED_PHONE_NUMBER_ARRAY. Frequent-contact
 * import is turned off, and the menu item fetched in onPrepareOptionsMenu is hidden.
 */
package com.htc.contacts.picker;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.htc.contacts.picker.widget.AbsPickerAdapter;
import com.htc.contacts.picker.widget.CollectDataStructure;
import com.htc.contacts.picker.widget.ConferencePickerAdapter;
import com.htc.contacts.picker.widget.PickerContactsListAdapter;
import com.htc.contacts.widget.BaseContactListItemCache;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

public class ConferencePhoneEmailDataPickerFragment extends ContactPhoneEmailDataPickerFragment {
    
	private static final String TAG = "ConferencePhoneEmailDataPickerFragment";
	public static final String SELECTED_PHONE_NUMBER_ARRAY = "selected_phone_number_array";
	@Override
    public void onActivityCreated(Bundle icicle) {
		super.onActivityCreated(icicle);
		mIsSupportFrequencyContactImport = false;
    }
	

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
    	
    	AbsPickerAdapter.ListItemTagData data = null;
		Object obj = v.getTag();
		HtcCheckBox check = null;
		// The checkbox state is saved before the superclass toggles it, so the map changes only
		// when the click really changed the state.
		boolean previousIsCheck = false;
		if (obj instanceof AbsPickerAdapter.ListItemTagData) {
			data = (AbsPickerAdapter.ListItemTagData) obj;
		}
		if (obj instanceof BaseContactListItemCache) {
			check = ((BaseContactListItemCache) obj).mListItemCheckBox;
		}
		if( check != null){
		    previousIsCheck   =check.isChecked();
		}
    	
    	
    	super.onListItemClick(l, v, position, id);
    	
    	if(ConferencePickerAdapter.class.isInstance(mFirstAdapter) && previousIsCheck != check.isChecked() ){
    	ConferencePickerAdapter conferenceAdapter =(ConferencePickerAdapter)mFirstAdapter;
    		// The list position is converted to the group adapter's position; with company
    		// directory support on, positions past that adapter's count are ignored.
    		int pos =refineToGruopAdapterPosition(position);
    		if(!mIsEnableCompanyDirectorySupport || (pos<mFirstAdapter.getCount())){
    			final Cursor c = (Cursor)(getListAdapter().getItem(pos));
    			Log.v(TAG, " onListItemClick position:====>");
    			Log.v(TAG, " onListItemClick position: " +position+" , "+pos);
    			Log.v(TAG, "onListItemClick position: "+c.getPosition());
    			Log.v(TAG, " onListItemClick position: <====");
    			// Rows with a null account type or one equal to "eas_accounttype" are not stored,
    			// and only items whose tag data has dataType 0 are stored.
    			final String accountType = c.getString(3);
    			 if(accountType !=null ){
    				 if(!accountType.equals("eas_accounttype")) {
	    			    if (data.dataType == 0){
		    			    final String phoneNumber = c.getString(6);
		    				final int id2 = c.getInt(4);
			    			// Checking adds the number under its id and unchecking removes that
			    			// id, so the map follows the current selection.
			    			if(check.isChecked()){
				    			 conferenceAdapter.addPhoneNumberMap(id2, phoneNumber);
				    		}else{
				    		 conferenceAdapter.removePhoneNumberByID(id2);
				    		}
	    			    }
    				 }
    			 }
    	
    		  }
    		
    		
    	}
		
      
    
   }
    
    @Override
    protected boolean setAllItemChecked(boolean check) {
    	boolean canSelected = super.setAllItemChecked(check);
    	// The map changes only when the superclass reports that the select-all was applied.
    	if(canSelected){
    		if(ConferencePickerAdapter.class.isInstance(mFirstAdapter)){
				ConferencePickerAdapter conferenceAdapter =(ConferencePickerAdapter)mFirstAdapter;
    		    Cursor localCursor = conferenceAdapter.getCursor();
				if(check){
					// Every row is visited, and only rows with the phone mimetype store their
					// number; rows of other mimetypes are skipped.
					if(localCursor !=null && !localCursor.isClosed()){
		    			int mimeTypeIndex =localCursor.getColumnIndex("mimetype");
				        int idIndex =localCursor.getColumnIndex("_id");
				        int phoneIndex =localCursor.getColumnIndex("data1");
				        
						// The cursor position is saved and restored afterwards, so the adapter
						// finds the cursor where it left it.
						int localPosition = localCursor.getPosition();
						if (localCursor.moveToFirst()) {
							final int size = localCursor.getCount();
							for (int i = 0; i < size; ++i) {
								if (localCursor.moveToPosition(i)) {
									 String mimeType =localCursor.getString(mimeTypeIndex);
									 String phoneNumber =localCursor.getString(phoneIndex);
									 int dataId =localCursor.getInt(idIndex);
									 
									 if(mimeType.equals("vnd.android.cursor.item/phone_v2")){
										 conferenceAdapter.addPhoneNumberMap(dataId, phoneNumber);
									 }
								}
							}
						}
						localCursor.moveToPosition(localPosition);
		    		  }
	    		 }else{
	    			 // Unchecking everything empties the whole map.
	    			 conferenceAdapter.clearAllPhoneNumberStored();
	    		 }
    		}
    	}
    	return canSelected;
    }
    
    @Override
    public boolean collectData(CollectDataStructure collectedData) {
    	boolean isCollectedData =super.collectData(collectedData);
    	// The list is added even when it is empty or collection failed, so the key is always
    	// present in the collected data.
    	ArrayList<String> addedPhoneArray = new ArrayList<String>(5);
    	if(isCollectedData &&  ConferencePickerAdapter.class.isInstance(mFirstAdapter)){
    		ConferencePickerAdapter conferenceAdapter =(ConferencePickerAdapter)mFirstAdapter;
    		for (int i = 0; i < conferenceAdapter.getPhoneContactSize(); i++ ) {
               // Only entries marked true are used; an id whose stored number is missing or empty
               // is dropped.
               if( mFirstAdapter.getPhoneContactValueAt(i) ){
            	   int id = mFirstAdapter.getPhoneContactKeyAt(i);
            	   String phonNumber = conferenceAdapter.getPhoneNumberById(id);
            	   if(!TextUtils.isEmpty(phonNumber)){
            		   addedPhoneArray.add(phonNumber);
            	   }
               }
          }
    	}
    	collectedData.addStringData(SELECTED_PHONE_NUMBER_ARRAY,addedPhoneArray);
    	
    	return isCollectedData;
    }
    
    @Override
	protected PickerContactsListAdapter obtainAdapter(Cursor cursor){
    	return new ConferencePickerAdapter(this,getActivity() ,cursor);
    }
    
    @Override
    public void onDestroy() {
    	// The stored numbers are cleared before the superclass tears the fragment down.
    	if(ConferencePickerAdapter.class.isInstance(mFirstAdapter)){
			ConferencePickerAdapter conferenceAdapter =(ConferencePickerAdapter)mFirstAdapter;
    		conferenceAdapter.clearAllPhoneNumberStored();
    	}
    	super.onDestroy();
    }
  
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem importContact=  menu.findItem(6);
        importContact.setVisible(false);
    }
    
    protected String getCurrentFragmentTag(){
    	// Matches the tag the carousel uses for this page, and is the tag registered with the
    	// parent when the activity is created.
    	return "CONFERENCE_PICKER";
    }
}
