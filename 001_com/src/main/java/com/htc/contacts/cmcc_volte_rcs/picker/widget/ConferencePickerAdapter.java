/*
 * Extends the contacts picker list adapter with a table that maps an integer phone ID to the
 * PhoneNameData picked for it. Callers add, remove and read entries by ID while the inherited
 * adapter shows the cursor. They clear the table when the whole selection is reset.
 */
package com.htc.contacts.cmcc_volte_rcs.picker.widget;

import android.content.Context;
import android.database.Cursor;

import com.htc.contacts.picker.AbsPickerBase;
import com.htc.contacts.picker.widget.PickerContactsListAdapter;

import java.util.HashMap;

/**
 * Save phone number and name through phone ID.
 */
public class ConferencePickerAdapter extends PickerContactsListAdapter{
    /**
     * Starts with room for five entries and grows as needed. Keys are unique, so adding an ID that
     * is already present replaces its earlier data.
     */
    private HashMap<Integer,PhoneNameData> mPhoneIdToNumberMap = new HashMap<Integer, PhoneNameData>(5);

    /**
     * Constructor.
     * @param presenter picker base
     * @param context context
     * @param c cursor
     */
    public ConferencePickerAdapter(AbsPickerBase presenter, Context context, Cursor c){
        super(presenter, context, c);
    }

    /**
     * Remove all phone data
     */
    public void clearAllPhoneNumberStored(){
        mPhoneIdToNumberMap.clear();
    }

    /**
     * Add phone number based on phone ID.
     * @param id phone ID
     * @param numberName numberName data
     */
    public void addPhoneNumberMap(int id, PhoneNameData numberName){
        mPhoneIdToNumberMap.put(id, numberName);
    }

    /**
     * Remove phone number by id from HashMap.
     * @param id phone ID that used to indicate the data.
     */
    public void removePhoneNumberByID(int id){
        mPhoneIdToNumberMap.remove(id);
    }

    /**
     * Get phone number by id from HashMap.
     * @param id phone ID that used to recall data.
     * @return PhoneNameData which contain phone number and name
     */
    public PhoneNameData getPhoneNumberById(int id){
        // Returns null when the ID was never added or has since been removed.
        return mPhoneIdToNumberMap.get(id);
    }
}
