/*
 * Adds a call-log source to the conference picker. It swaps in an adapter with a call-log row and
 * sends clicks on item view type 4 to a call-log picker, limited to the slots still free. That
 * picker's returned bundles go through the same setArrayDataToAdapter and checkEnableSave path as
 * contact picks. Every other click type and request code falls through to the parent.
 */
package com.htc.contacts.cmcc_volte_rcs.picker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;

import com.htc.contacts.cmcc_volte_rcs.picker.widget.RcsConferenceAdapter;
import com.htc.contacts.cmcc_volte_rcs.picker.widget.RcsConferenceWithCallLogAdapter;
import com.htc.lib1.cc.widget.HtcListView;

/**
 * Conference call picker that can also pick numbers from the call log.
 */
public class RcsConferencePickerWithCallLog extends RcsConferencePicker {

    private String mShowMaxSelectedContactsCountMessage = null;
    private static final String SHOW_MAX_SELECTED_CONTACTS_COUNT = "show_max_selected_contacts_count_message";

    /**
     * Request code kept distinct from the parent's 5000, so onActivityResult can tell the two
     * pickers apart.
     */
    private static final int RESULT_CALLLOG_PICKER = 5001;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        if (intent != null ) {
            mShowMaxSelectedContactsCountMessage = intent.getStringExtra(SHOW_MAX_SELECTED_CONTACTS_COUNT);
        }
    }

    @Override
    protected RcsConferenceAdapter getAdapter() {
        return new RcsConferenceWithCallLogAdapter(this);
    }

    @Override
    protected void onListItemClick(HtcListView listView, View view, int position, long id) {
        Adapter locAdatper = getListAdapter();
        if(locAdatper != null){
            int adapterType = locAdatper.getItemViewType(position);
            // For example, with a limit of 5 and 4 checked, the call-log picker is launched with
            // 1; at 5 checked, the limit alert is shown instead.
            if(4 == adapterType){
                if(mSelectedCount < mMaxSelectedSize){
                    startCallLogPicker(mMaxSelectedSize - mSelectedCount);
                }else{
                    showAlertDialog();
                }
            }
            else{
                super.onListItemClick(listView, view, position, id);
            }
        }
    }

  /*
    * Starts the call log picker page to choose call log numbers.
    */
    protected void startCallLogPicker(int maxCount) {
        Intent pickerIntent = new Intent();
        pickerIntent.setClassName("com.htc.contacts", CallLogDataPicker.class.getName());
        // This literal matches the parent's private MAX_SELECTED_CONTACTS_COUNT key, so the
        // call-log picker gets the remaining count under the same name.
        pickerIntent.putExtra("max_selected_contacts_count", maxCount);
        pickerIntent.setPackage("com.htc.contacts");
        startActivityForResult(pickerIntent, RESULT_CALLLOG_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_CALLLOG_PICKER: {
                // Like the contact picker result, only RESULT_OK adds the returned entries, all
                // checked and counted.
                if (RESULT_OK == resultCode) {
                    setArrayDataToAdapter(data.getParcelableArrayListExtra(SELECTED_PHONE_NUMBER_ARRAY));
                    checkEnableSave();
                }
            }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }
}
