/*
 * Adapts an Android Menu into a list by copying each visible menu item's position, id, enabled
 * flag and title into a MenuItemStructure snapshot. The BaseAdapter methods answer count, enabled
 * state, item and id from that snapshot. getView creates a row through newView only when no
 * recycled view is passed, then bindView writes the stored title into the row's single-line text.
 * Because values are copied once in the constructor, later changes to the Menu do not reach the
 * adapter. A null Menu gives an empty list, and a null Context makes getView return null.
 */
package com.htc.contacts.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.contacts.widget.HtcListItem1Text;
import com.htc.contacts.widget.HtcListItemBuilder;

import java.util.ArrayList;

public class MoreMenuAdapter extends BaseAdapter {

	/**
	 * Snapshot of one menu item. mIndex is its position in the original Menu, which can differ
	 * from its adapter position because hidden items are skipped. With items A, hidden B and C,
	 * adapter positions 0 and 1 carry mIndex 0 and 2.
	 */
	public static class MenuItemStructure{
		public int mIndex = -1;
		public int mItemId = -1;
		public boolean mIsEnable = true;
		public boolean mIsVisible = true;
		public String mTitle = null;
		
		public MenuItemStructure(int index,int itemId, boolean bEnable,boolean bVisible, CharSequence title){
			this.mIndex = index;
			this.mItemId = itemId;
			this.mIsEnable = bEnable;
			this.mIsVisible = bVisible;
			// An empty or null title leaves mTitle null, so bindView passes null to the row text.
			if (!TextUtils.isEmpty(title))
			{
				this.mTitle = title.toString();
			}
		}
	}
	
    private Context mContext = null;
    
    private ArrayList<MenuItemStructure> mMenuItemStructureList = new ArrayList<MenuItemStructure>(10);
    
    public MoreMenuAdapter(Context context, Menu menu) {
    	if (menu != null){
    		int leng = menu.size();
    		if (leng > 0){
    			for (int i = 0; i < leng; i ++){
    				MenuItem item = menu.getItem(i);
    				// Hidden items get no entry, which keeps getCount equal to the number of
    				// visible items.
    				if (item.isVisible())
    				{
    					if (item != null){
    						mMenuItemStructureList.add(
    								new MenuItemStructure(i,item.getItemId(), item.isEnabled(), item.isVisible(),item.getTitle()));    						
    					}
    				}
    			}
    		}
    	}
    	
    	if (context != null){
    		this.mContext = context;
    	}
    }    
    
    @Override
    public int getCount() {
        if (mMenuItemStructureList != null){
			return mMenuItemStructureList.size();
        }
        return 0;
    }
    
    @Override
    public boolean isEnabled(int position) {
    	boolean ret = true;
    	
        if (mMenuItemStructureList != null){
        	// Positions index the snapshot list directly, so a position past its end throws from
        	// ArrayList.get rather than falling back to true.
        	MenuItemStructure item = this.mMenuItemStructureList.get(position);
        	if (item != null){
        		ret = item.mIsEnable;
        	}
        }
    	
    	return ret;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (mMenuItemStructureList != null){
        	obj = this.mMenuItemStructureList.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        long ret = 0;
    	if (mMenuItemStructureList != null)
        {
        	MenuItemStructure item = this.mMenuItemStructureList.get(position);
        	if (item != null){
        		ret = item.mItemId;
        	}
        }
    	return ret;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View ret = null;
    	if ((mMenuItemStructureList != null) && (mContext != null)){
    
    		// Recycled rows are reused as given and only rebound; bindView leaves a row unchanged
    		// unless it is an HtcListItemBuilder built by newView.
    		if (convertView == null) {
    			convertView = this.newView(position, mContext, parent);
    		}
    		
    		bindView(position, convertView);
    		ret = convertView;
    	}
    	return ret;
    }

    /**
     * Builds a row from HtcListItemBuilder with horizontal centering of its single-line text
     * turned off. Returns null when the adapter has no context.
     */
    protected View newView(int position, Context context, ViewGroup parent)
    {
    	HtcListItemBuilder listItem = null;
    	if (mContext != null){
   		 listItem = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.ONE_TEXT, 
                 true, 4);
    		HtcListItem1Text text = listItem.get1LineCenteredText();
    		if (text != null){
    			text.setGravityCenterHorizontal(false);
    		}
    	}

        return listItem;
    }
    
    protected void bindView(int position , View view)
    {
    	if (HtcListItemBuilder.class.isInstance(view))
    	{
    		// Rejects positions at or past the list end, leaving the row unchanged instead of
    		// throwing.
    		if ( (mMenuItemStructureList != null) && 
    				(mMenuItemStructureList.size() != 0) && 
    				(mMenuItemStructureList.size() > position)){
    			
    			HtcListItemBuilder itemBuilder = (HtcListItemBuilder) view;
    			HtcListItem1Text text = itemBuilder.get1LineCenteredText();
    			MenuItemStructure item = mMenuItemStructureList.get(position);
    			if ((text != null) && (item != null)){
    				text.setText(item.mTitle);
    			}
    		}
    	}
    	
    }
    
}//class
