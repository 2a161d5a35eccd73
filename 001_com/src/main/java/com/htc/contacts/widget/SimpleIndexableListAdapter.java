/*
 * Combines several child adapters into one list in the manner of GroupListAdapter, and exposes an
 * index over that list. The index holds a run of header entries, each with its own view, followed
 * by one separator per child adapter that shows a label resource and an optional status. mLabelRes
 * stays parallel to the child adapter list, so every add, insert, remove and clear also updates
 * it, and mShowStatus stays parallel to mHeaderView. getIndexCount refreshes the cached
 * shown-header count that getIndexItemCountAt relies on, so it has to run first. Header positions
 * always come before adapter positions.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SimpleIndexableListAdapter extends GroupListAdapter implements IIndexableListAdapter {

	private static final String TAG = "SimpleIndexableListAdapter";
	/**
	 * Label string resource per child adapter, in the same order and of the same length as the
	 * adapter list; adapters added without a label get htc_undefined.
	 */
	protected ArrayList<Integer> mLabelRes = new ArrayList<Integer>();
	/**
	 * Number of headers with isShow set, cached by getIndexCount and read by getIndexItemCountAt.
	 */
	protected int mShowingHeaderCount = 0;
	protected HashMap<Integer, Integer> mHeaderViewTypeMap = new HashMap<Integer, Integer>();
	protected ArrayList<HeaderView> mHeaderView = new ArrayList<HeaderView>();
	/**
	 * Copy of each header's isShow flag in mHeaderView order; getIndexCount refreshes it and
	 * isIndexEnabled reads it.
	 */
	protected ArrayList<Boolean> mShowStatus = new ArrayList<Boolean>();
	protected HashMap<Integer, View> mIndexViewMap = new HashMap<Integer, View>();
    protected HashMap<Integer, Integer> mIndexStatusMap = new HashMap<Integer, Integer>();
    /**
     * Status texts keyed by adapter position; getIndexViewAt consults them only while
     * mIndexStatusMap is empty.
     */
    protected HashMap<Integer, String> mIndexStatusMap_Sring = new HashMap<Integer, String>();
     
    protected LayoutInflater mInflater;
	Context mContext;
	
	/**
	 * Reused by getIndexItemInfo and reallocated only when the number of headers plus adapters
	 * changes.
	 */
	IIndexable.IndexItemInfo [] mItems = null;//buffer, record items to avoid new each loop
	
	public SimpleIndexableListAdapter(Context ctx) {
		mInflater = (LayoutInflater) ctx.getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
		mContext = ctx;
	}
	 
	/**
	 * when override getCount, you must also consider about the show group
	 */
    @Override
	public int getCount() {
        /**
         * judge valid count in case specially BaseAdapter is used
         */
        boolean isValid = false;
        // An empty adapter list, or one made only of wrappers that hold nothing, gives 0; any
        // plain adapter or non-empty wrapper lets the parent count stand.
        for (BaseAdapter a : mAdapterList) {
            if (false == (a instanceof IWrapperAdapter)) {
                isValid = true;
                break;
            }
            if (0 != ((IWrapperAdapter)a).getWrappedAdapterCount()) {
                isValid = true;
                break;
            }
        }
        return isValid ? super.getCount() : 0;
    }
    
    /**
     * The index must name an existing header or get throws IndexOutOfBoundsException; the header
     * and mShowStatus are both set, so they agree before the list refreshes.
     */
    public void setListHeaderVisibility(int index, boolean bShow)
    {
        mHeaderView.get(index).isShow = bShow;
        mShowStatus.set(index, bShow);
        notifyDataSetChanged();
        
    }

    public int getShowingHeaderViewCount() {
        int count = 0;
        for (HeaderView header : mHeaderView) {
            if (header.isShow) {
                count++;
            }
        }
        return count;
    }

    public void addListHeaderView(HeaderView headview) {
        mHeaderView.add(headview);
        mShowStatus.add(headview.isShow);
    }
    
    @Override
    public int getIndexCount() {
        mShowingHeaderCount = getShowingHeaderViewCount();
        
        // Copies each header's live isShow into mShowStatus, since callers may flip
        // HeaderView.isShow directly without going through setListHeaderVisibility.
        for (int i = 0; i < mHeaderView.size(); i++) {
            HeaderView header = mHeaderView.get(i);
            mShowStatus.set(i, header.isShow);
        }
        
        // With no header shown, the same emptiness test as getCount applies, so an index over only
        // empty wrappers reports 0 entries.
        if(mShowingHeaderCount > 0){
        	return mLabelRes.size() + mShowingHeaderCount;
        }else{
        	boolean isValid = false;
            for (BaseAdapter a : mAdapterList) {
                if (false == (a instanceof IWrapperAdapter)) {
                    isValid = true;
                    break;
                }
                if (0 != ((IWrapperAdapter)a).getWrappedAdapterCount()) {
                    isValid = true;
                    break;
                }
            }
            if (isValid){
            	return mLabelRes.size() + mShowingHeaderCount;
            }else{
            	return 0;
            }
        } 
    }
    
    @Override
    public IIndexable.IndexItemInfo[] getIndexItemInfo() {

        int headerCount = mHeaderView.size();
        // Slots cover every header, shown or not, then every adapter; for example, 2 headers and 3
        // adapters give 5 slots, with slots 2 to 4 reading adapters 0 to 2.
        if(mItems == null) {
            mItems = new IIndexable.IndexItemInfo[size() + headerCount];
        } else {
            if(mItems.length != size() + headerCount) {
                mItems = null;
                mItems = new IIndexable.IndexItemInfo[size() + headerCount];
            }
        }

        for(int i = 0; i < mItems.length; i ++) {
            // Entries are reused and overwritten on each call, so the returned array reflects only
            // the latest call.
            if(mItems[i] == null){
                mItems[i] = new IIndexable.IndexItemInfo();
            }
            if(i < headerCount) {
            	mItems[i].count = 0;
                mItems[i].isShow = mHeaderView.get(i).isShow;
            } else {
                // An adapter slot is shown only when that adapter has rows.
                BaseAdapter adapter = get(i - headerCount);
                int count = adapter.getCount();
                mItems[i].count = count;
                mItems[i].isShow = count > 0;
            }
        } 

        return mItems;
    }

    @Override
    public int getIndexItemCountAt(int index) {
        // Uses the cached shown-header count, not the total; with 1 shown header, index 2 maps to
        // adapter 1.
        int headerCount = mShowingHeaderCount;
        if (index < headerCount) {
            return 0;
        }
        return get(index - headerCount).getCount();
    }

    @Override
    public int getIndexViewTypeCount() {
        // Each header gets its own view type and all adapter separators share one more; 2 headers
        // give types 0 and 1 for headers and 2 for separators.
        return mHeaderView.size() + 1;
    }
    
    /**
     * The parameter shadows the field, hence this.mLabelRes; the label is stored only if the
     * parent accepted the adapter.
     */
    public boolean add(BaseAdapter adapter, int mLabelRes){
    	boolean success = super.add(adapter);
		if (success) { 
			this.mLabelRes.add(mLabelRes);
		}
		return success;
    }
    
    public int getLabelRes(int index){
    	return mLabelRes.get(index);
    }
    
    public int removeLabelRes(int index){
    	return mLabelRes.get(index);
    }

    @Override
    public int getIndexViewTypeAt(int index) {
        int headerCount = mHeaderView.size();
        if(index < headerCount) {
            return index;
        } else {
            return mHeaderView.size();
        }
    }

    @Override
    public Object getIndexAt(int index) {
        int headerCount = mHeaderView.size();
        if(index < headerCount) {
            return mHeaderView.get(index);
        }
        return null;
    }
    
    /**
     * Keys are adapter positions, not index positions; a resource id of 0 clears the status text.
     */
    public void setStatus(int item_id, int statusRes){
    	mIndexStatusMap.put(item_id, statusRes);
    	notifyDataSetChanged();
    }
    public void setStatus(int item_id, String test){
    	mIndexStatusMap_Sring.put(item_id, test);
    	notifyDataSetChanged();
    }
    @Override
    public View getIndexViewAt(int index, View convertView, ViewGroup parent) {
        View view = null;
        int headerCount = mHeaderView.size();
        // Header entries return the view stored on the HeaderView and ignore convertView.
        if(index < headerCount) {
            view = mHeaderView.get(index).view;
        } else {
            // Only a freshly built separator is recorded in mIndexViewMap; a recycled convertView
            // is reused as it is.
            if(convertView == null){
            	convertView = new HtcListItemSeparator(mContext);
            	convertView.setTag(new SimpleHtcListItemSeparable("index", false));
            	mIndexViewMap.put(index, convertView); 
            }
            // label on the left, status on the right
            if((index - headerCount) < mLabelRes.size()){
            	((HtcListItemSeparator)convertView).setText(0, mLabelRes.get(index - headerCount));
            }
             
        	// The integer map wins, so string statuses apply only while no integer status exists
        	// for any position; a position with no entry keeps whatever text the recycled view
        	// held.
        	if(mIndexStatusMap.size() != 0 ){
        		Integer status_res = mIndexStatusMap.get(index - headerCount);
        		if(status_res != null ){
        			if(status_res.intValue()!= 0 ){
        				((HtcListItemSeparator)convertView).setText(2, status_res.intValue());
        			}else{
        				((HtcListItemSeparator)convertView).setText(2, "");
        			} 
        		} 
	        }else if(mIndexStatusMap_Sring.size() != 0 ){
	        	String status_res = mIndexStatusMap_Sring.get(index - headerCount);
        		if(status_res != null ){
        			if(!status_res.isEmpty()){
        				((HtcListItemSeparator)convertView).setText(2, status_res);
        			}else{
        				((HtcListItemSeparator)convertView).setText(2, "");
        			} 
        		}  
	        }
			
            view = convertView;
        }
        return view;
    }
    
    
    @Override
    public boolean isIndexEnabled(int index) {
       
        boolean flag = false;
    	// index is the slot of getIndexItemInfo, as for getIndexAt: a shown header gives its own
    	// enabled flag, while a hidden header or an adapter separator gives false.
    	if(index >= 0 && index < mShowStatus.size() && mShowStatus.get(index)){
    		flag = mHeaderView.get(index).isEnabled;
    	}
        
        return flag;
    }

	@Override
	public boolean add(BaseAdapter adapter) {
		boolean success = super.add(adapter);
		if (success) {
			// The placeholder label keeps mLabelRes aligned with the adapter list.
			this.mLabelRes.add(R.string.htc_undefined);
		}
		return success;
	}

	@Override
	public void add(int position, BaseAdapter adapter) {
		super.add(position, adapter);
		this.mLabelRes.add(position, R.string.htc_undefined);
	}

	@Override
	public boolean addAll(Collection<? extends BaseAdapter> collection) {
		int size = collection.size();
		// Labels are built before the call so their count matches the collection as passed.
		List<Integer> list = new ArrayList<Integer>(Collections.nCopies(size, R.string.htc_undefined));
		boolean success = super.addAll(collection);
		if (success) {
			this.mLabelRes.addAll(list);
		}
		return success;
	}

	@Override
	public boolean addAll(int position,
			Collection<? extends BaseAdapter> collection) {
		int size = collection.size();
		List<Integer> list = new ArrayList<Integer>(Collections.nCopies(size, R.string.htc_undefined));
		boolean success = super.addAll(position, collection);
		if (success) {
			this.mLabelRes.addAll(position, list);
		}
		return success;
	}

	@Override
	public void clear() {
		super.clear();
		this.mLabelRes.clear();
		// Also drops all headers and their show flags, not just the adapters and labels.
		this.mHeaderView.clear();
		this.mShowStatus.clear();
	}

	@Override
	public BaseAdapter remove(int index) {
		this.mLabelRes.remove(index);
		return super.remove(index);
	}

	@Override
	public boolean remove(Object object) {
		// The position is read before removal, because indexOf cannot report it once the object is
		// gone.
		int index = super.indexOf(object);
		boolean success = super.remove(object);
		if (success) {
			this.mLabelRes.remove(index);
		}
		return success;
	}
	
	@Override
	public boolean removeAll(Collection<?> collection) {
		// Always reports false and removes nothing from the adapters or the labels.
		return false; 
	}
	  
	/**
	 * One header entry whose identity is its id alone, so two HeaderViews with equal ids are equal
	 * and hash alike whatever their other fields hold.
	 */
	public static final class HeaderView {
		public long id;
        public boolean isEnabled; 
        public boolean isShow; 
        public String name;
        public View view;
        
        /**
         * An overload, not an override: calls with a HeaderView-typed argument reach this one,
         * which throws NullPointerException on null.
         */
        public boolean equals(HeaderView another) {
            return another.id == this.id;
        }
        
        @Override
        public boolean equals(Object o) {
            if(o instanceof HeaderView) {
                HeaderView another = (HeaderView) o;
                if(another.id == this.id) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return new Long(id).hashCode();
        }

        @Override
        public String toString() {
            return "HeaderView - id: " + id + 
                ", name: " + name + 
                " isShow: " + isShow + 
                ", isEnabled: " + isEnabled + 
                ", address: " + view;
        }
	}
}
