/*
 * Conference picker adapter that keeps a map from phone row id to number, beside the contact list
 * behaviour it inherits.
 */
package com.htc.contacts.picker.widget;

import android.content.Context;
import android.database.Cursor;

import com.htc.contacts.picker.AbsPickerBase;

import java.util.HashMap;

public class ConferencePickerAdapter extends PickerContactsListAdapter {
	
    /**
     * Keyed by phone id, so adding the same id again replaces its number; lookups for unknown ids
     * return null.
     */
    private HashMap<Integer, String> mPhoneIdToNumberMap = new HashMap<Integer, String>(5); 
    
	public ConferencePickerAdapter(AbsPickerBase f, Context context,
			Cursor cursor) {
		super(f, context, cursor);
	}
	
	public void clearAllPhoneNumberStored(){
		mPhoneIdToNumberMap.clear();
	}
	
	public void addPhoneNumberMap(int id, String number){
		mPhoneIdToNumberMap.put(id, number);
	}
	
	public void removePhoneNumberByID(int id){
		mPhoneIdToNumberMap.remove(id);
	}
	
	public String getPhoneNumberById(int id){
		return mPhoneIdToNumberMap.get(id);
	}

}
