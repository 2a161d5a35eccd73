/*
 * Lists candidate names, each row showing the map's "name" and "type" values, followed by one
 * extra last row that leads to the edit page.
 */
package com.htc.contacts.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectContactNameAdapter extends BaseAdapter {

	private final Context mContext;
    private static final int mFooterViewCount = 1;	//footer view for move to edit page

	private ArrayList<HashMap<String, String>> mEditNameData;
    
    public SelectContactNameAdapter(Context context, ArrayList<HashMap<String, String>> EditNameData) {

    	mContext = context;
    	mEditNameData = EditNameData;
    }

	/**
	 * Data size plus the edit row, so 3 names give 4 rows; a null list gives 0, and then the edit
	 * row is not shown either.
	 */
	@Override
	public int getCount() {
		//mFooterViewCount: move to edit page, that has different background
		return mEditNameData != null?mEditNameData.size()+mFooterViewCount:0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the edit row and for any position outside the data.
		return (mEditNameData != null && position >= 0 && position < mEditNameData.size())?mEditNameData.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

    	if (convertView == null) {
            convertView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
        }

        HtcListItemBuilder view = (HtcListItemBuilder)convertView;

        // Only the last position, the one equal to the data size, falls through to the edit label
        // with the second line hidden.
        if (mEditNameData != null && position >= 0 && position < mEditNameData.size()){
        	view.setListItem2Text(mEditNameData.get(position).get("name"), mEditNameData.get(position).get("type"));
        }else{
        	//move to edit page
			view.get2LineText().setPrimaryText(R.string.va_edit);
			view.get2LineText().setSecondaryTextVisibility(View.GONE);
        }
        return convertView;
    }
}
