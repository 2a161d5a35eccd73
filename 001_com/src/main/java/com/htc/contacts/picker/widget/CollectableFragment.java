/*
 * Contract for picker fragments whose selections can be gathered, counted, restored and used to
 * enable the OK button.
 */
package com.htc.contacts.picker.widget;

import android.view.View;

import com.htc.contacts.widget.AddressEntryDataItem;

import java.util.ArrayList;

public interface CollectableFragment {
	
	public ArrayList<AddressEntryDataItem> collectDataToEntryList();
	
	public void updateCollectedData(ArrayList<AddressEntryDataItem> pickedData);
	
	public int selectedCount();
	
	public boolean collectData(CollectDataStructure cds);
	
	public void onCancelButtonClick(View view);
	
	public int getCountTitle();
	
	public boolean canSaveOKButton();
}
