/*
 * Shows one list of events merged from two sources: EventItems handed in by the caller and rows
 * copied out of a cursor. Each source keeps its own list, and whenever either is set the combined
 * list is rebuilt from both and sorted by EventTime ascending; every ListAdapter method reads that
 * combined list. Rows are drawn as two-line text plus a date stamp, with separate builders for a
 * see-more row, a Facebook login row and an empty or loading view. Whether each source has been
 * set yet decides if the empty view shows a spinner or an empty message.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.contacts.util.ContactsDate;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

import java.util.ArrayList;
import java.util.Collections;

public class SocialNetWorkEventAdapter extends EventAdapter{
	
	/**
	 * Outer holds the caller's events, inner the cursor's rows, and mEventList their sorted union;
	 * each stays null until first set, and the null checks elsewhere rely on that.
	 */
	private ArrayList<EventItem> mOuterEventList,mInnerEventList,mEventList;
    
	public SocialNetWorkEventAdapter(Context context,int layout){
	    // The parent gets no cursor here; rows arrive later through changeCursor.
	    super(context,layout,null);     
	    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setSocialAdataperData(ArrayList<EventItem> event)
  {
        // A null argument is ignored, leaving all lists as they were.
        if (event != null ){            
           
            if (mOuterEventList == null){
                mOuterEventList = new ArrayList<EventItem>();
            }
            
            if (mEventList == null ){
                mEventList= new ArrayList<EventItem>();
            }
            
            mOuterEventList.clear();
            mEventList.clear();
            
            // The caller's items are copied into this adapter's own lists, so later adds or
            // removes on the passed list have no effect here.
            mOuterEventList.addAll(event);
            mEventList.addAll(event);
            
            if (mInnerEventList != null ){
                mEventList.addAll(mInnerEventList);
            }
            
            // The sort is by EventTime ascending and stable, so events with equal times keep
            // outer-before-inner order here.
            Collections.sort(mEventList);
        } 
    }
	
	/**
	 * True once setSocialAdataperData has run with a non-null list, even an empty one.
	 */
	public boolean getSocialNetworkDataSetted(){
	    if (mOuterEventList != null ){
	        return true;
	    }
	    return false;
	}
	
	public boolean getDBEventDataSetted(){
	    if (mInnerEventList != null ){
	        return true;
	    }
	    return false;
	}
	
	public void setCursorData(Cursor cur)
	{
	    
	    if (cur != null ){

            if (mEventList == null ){
                mEventList= new ArrayList<EventItem>();
            }
            
            // Each lookup throws IllegalArgumentException if the cursor lacks the column, and this
            // happens before any list is cleared, so the old data survives.
            mIdxEventId = cur.getColumnIndexOrThrow("_id");
            mIdxEventTime = cur.getColumnIndexOrThrow("time");
            mIdxEventIsRead = cur.getColumnIndexOrThrow("is_read");
            mIdxEventRawContactId = cur.getColumnIndexOrThrow("raw_contact_id");
            mIdxEventType = cur.getColumnIndexOrThrow("data2");
            mIdxEventContactId = cur.getColumnIndexOrThrow("contact_id");
            mIdxEventContactName = cur.getColumnIndexOrThrow("display_name");
            mIdxEventContactPhoto = cur.getColumnIndexOrThrow("photo_id");
            mIdxEventContactLookup = cur.getColumnIndexOrThrow("lookup");
            mIdxEventHasPhoneNumber = cur.getColumnIndexOrThrow("has_phone_number");
            
            if (mInnerEventList == null){
                mInnerEventList = new ArrayList<EventItem>();
            }

            // The merged list is rebuilt from scratch, so the outer events are added back below.
            mInnerEventList.clear();
            mEventList.clear();
            
            // An empty cursor still leaves mInnerEventList non-null, which counts as data having
            // been set.
            if (cur.moveToFirst()) {
                do {
                    EventItem addItem = new EventItem();
                    addItem.EventId = cur.getString(mIdxEventId);
                    addItem.EventType = cur.getInt(mIdxEventType);
                    addItem.EventTime = cur.getLong(mIdxEventTime);
                    addItem.EventClickContactId = cur.getLong(mIdxEventContactId);
                    addItem.EventClickLookupKey = cur.getString(mIdxEventContactLookup);
                    // Any nonzero photo_id counts as having a photo, and the time column feeds
                    // both EventTime and EventClickTime.
                    addItem.EventClickHasPhoto = cur.getLong(mIdxEventContactPhoto)!=0;
                    addItem.EventClickHasNumber = cur.getInt(mIdxEventHasPhoneNumber)!=0;
                    addItem.EventClickDisplayName = cur.getString(mIdxEventContactName);
                    addItem.EventClickTime = cur.getLong(mIdxEventTime);
                    // Marks the item as read from the cursor; bindView shows the greeting hint
                    // only for this value.
                    addItem.RawDataType = 1;
                    
                    mInnerEventList.add(addItem);    
                    
                } while (cur.moveToNext());
            }

            mEventList.addAll(mInnerEventList);     
            
            if (mOuterEventList != null ){
                mEventList.addAll(mOuterEventList);
            }
            
            // Here inner events come before outer ones among equal times.
            Collections.sort(mEventList);
        }
	}

	@Override 
    public void changeCursor(Cursor cur) {
	    // Rows are copied out first, so the list no longer depends on the cursor's position, and a
	    // null cursor keeps the previous lists.
	    setCursorData(cur);
		super.changeCursor(cur);		
	}

    //------------------------------------------------------------------------
    //Implements ListAdapter methods
	@Override
	public int getCount() {
        // Counts the merged list, not the cursor, so outer events are included.
        return (mEventList == null) ? 0 : mEventList.size();
    }

	@Override
    public Object getItem(int position) { 
	    return (mEventList!=null && mEventList.size() > 0 && position < mEventList.size())? mEventList.get(position):null;
    }

	@Override
    public long getItemId(int position) {
		// EventId is parsed as a decimal long, so "42" gives 42; out-of-range positions give 0.
		return (mEventList!=null && mEventList.size() > 0 && position < mEventList.size())? Long.parseLong(mEventList.get(position).EventId):0;
    }
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {	
		// A recycled view must come from newView, because bindView casts it and reads its
		// CacheItem tag.
		View view = convertView != null ? convertView : newView(position, parent);
        return bindView(position, view, parent);
    }
    
	protected View newView(int position, ViewGroup parent)
	{
		// The two sub-views are cached in the tag so bindView does not look them up for every row.
		HtcListItemBuilder item = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2STAMP);
		HtcListItem2LineText text2 = item.get2LineText();
		HtcListItem2LineStamp text3 = item.get2LineStamp();
        
     
		CacheItem cacheView = new CacheItem();
        cacheView.text = text2;
        cacheView.stamp = text3;
        item.setTag(cacheView);
        
		return item;
	}

    protected View bindView(int position, View view, ViewGroup parent) 
    {  
    	if (mEventList != null&&mEventList.size() != 0 && position < mEventList.size()){
            
	    	CacheItem cacheItem = (CacheItem)((HtcListItemBuilder) view).getTag();
	    	EventItem ei = mEventList.get(position);
	    	long time = ei.EventTime;
			int type = ei.EventType;
			String textDate = "";//default stamp is empty
			
			ContactsDate nowDate=null,eventDate=null;
			
			// When the time string forms a valid ContactsDate, it is compared with today at day
			// level; if today's date cannot be built, the stamp stays empty.
			if (ContactsDate.canCreateContactsDate(Long.toString(time))) {
			    eventDate = new ContactsDate(Long.toString(time));
			}			
			
			if (eventDate!=null && eventDate.mCreateOK){
	            nowDate = ContactsDate.getNowDate();
	            if (nowDate.mCreateOK){
		            textDate = ContactsDate.getRelativeDayString(mContext, eventDate, nowDate);   
	            }
			}else{
			    // Otherwise the raw long is compared with System.currentTimeMillis().
			    textDate = ContactsDate.getRelativeDayString(mContext, time, System.currentTimeMillis());
			}
			
			//set stamp , no primary text
	        cacheItem.stamp.setPrimaryText("");
			
	        if (!TextUtils.isEmpty(textDate)) {
	            cacheItem.stamp.setSecondaryText(textDate);
	        } else {
	            cacheItem.stamp.setSecondaryText("");	            
	        }
	        //set primary text & secondary text
			if (type == 1) {
				// Types 1, 2 and 3 get fixed labels; any other type shows the contact's display
				// name instead.
				cacheItem.text.setPrimaryText(R.string.nn_birthday);
			} else if (type == 2) {
				cacheItem.text.setPrimaryText(R.string.anniversary);
			} else if (type == 3) {
				cacheItem.text.setPrimaryText(R.string.other_event);
			}else{
				cacheItem.text.setPrimaryText(ei.EventClickDisplayName);
				
			}
			
			//events read from the cursor show the send greeting hint
			if (1 == ei.RawDataType){
			    cacheItem.text.setSecondaryText(R.string.htc_SNTapSendGreeting);
			    cacheItem.text.setSecondaryTextVisibility(View.VISIBLE);
			}else{
			    // Items not read from the cursor hide the secondary line.
			    cacheItem.text.setSecondaryTextVisibility(View.GONE);	
			}
			
    	}
    	
        return view;
    }
    
    @Override
    public View getToggleView(View view, ViewGroup parent) {
    	// A new row is built only when none is given, and the text is set again on every call.
    	if (view == null)
    	{//set layout
    		HtcListItemBuilder item = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.ONE_TEXT);
    		view = item;
    		view.setTag(new SimpleHtcListItemSeparable("update"));
    	}

    	HtcListItem1Text text1 = ((HtcListItemBuilder)view).get1LineCenteredText();
    	
    	if (text1 != null){
    		text1.setText(R.string.htc_SNSeeMoreUpdate);
    		
    		// The centered text follows its parent's pressed and selected state.
    		text1.setDuplicateParentStateEnabled(true);
    	}

        return view;
    }
    
    @Override
    public View getLoginView(View view, ViewGroup parent) {
    	if (view == null)
    	{
    		// Same pattern as the see-more row, but with a two-line layout and the Facebook
    		// launcher icon.
    		HtcListItemBuilder item = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.IMAGE_2TEXT);
    		view = item;
    		view.setTag(new SimpleHtcListItemSeparable("update"));
    	}
    	
    	HtcListItem2LineText text2 = ((HtcListItemBuilder)view).get2LineText();
    	
    	((HtcListItemBuilder)view).getLeftImage().setIconResource(ResourcesUtils.LauncherIcon.getFacebookIcon());

    	text2.setPrimaryText(R.string.htc_SNLoginFacebook);
    	text2.setSecondaryText(R.string.htc_SNLoginFacebookDesc);	

        return view;
    }

    @Override
    public View getEmptyView(View view, ViewGroup parent) {
    	if (view == null)
    	{
    		view = mInflater.inflate(R.layout.specific_generic_empty_loading_layout, parent, false);
    		
    		view.setBackgroundResource(ResourcesUtils.Background.getAppBackground());
    		view.setTag(new SimpleHtcListItemSeparable("event"));    		
    	}

    	View rootLayout = view.findViewById(R.id.loadingLayout);
    	View progress = view.findViewById(android.R.id.progress);
    	TextView text = ((TextView)view.findViewById(R.id.loadingText));
    	
    	// Nothing is changed unless the inflated layout has all three views.
    	if(rootLayout != null && progress != null && text != null ){
            rootLayout.setVisibility(View.VISIBLE);
            
            // The list counts as truly empty only when both sources have been set; if the outer
            // list is set but no cursor has arrived yet, the spinner still shows.
            if (mOuterEventList != null && mInnerEventList != null){
                progress.setVisibility(View.GONE);
                text.setText(R.string.htc_SNEmptyEventMsg);
            }else{
                progress.setVisibility(View.VISIBLE);
                text.setText(R.string.st_loading);
            }

            // Unlike the see-more row, this view does not mirror its parent's pressed state.
            rootLayout.setDuplicateParentStateEnabled(false);
            text.setDuplicateParentStateEnabled(false);
    	}

        return view;
    }
    
    /**
     * Holds a row's two sub-views and is set as the row's tag in newView.
     */
    protected class CacheItem{
    	public HtcListItem2LineText text;
    	public HtcListItem2LineStamp stamp;
    }
    
    /**
     *    basic data structure of event instance in the SocialNetworkAdapter
     *     
     */
    
    public static class EventItem implements Comparable  {

        public String EventId;
        public int EventType;
        public long EventTime;
        public int EventColor;
        public long EventStarTime;
        public long EventEndTime ;
        public String EventTypeName ;
        public int RawDataType ;
        public long  EventClickContactId ;
        public String EventClickLookupKey;
        public boolean EventClickHasPhoto ;
        public boolean EventClickHasNumber  ;
        public String EventClickDisplayName;
        public long EventClickTime;
        public String EventClickTitle;
        
        public EventItem()
        {
            
        }
        
        @Override
        public int compareTo(Object another) {
            
            // Compares by EventTime only; an argument of any other type throws ClassCastException.
            long anotherDate = ((EventItem)another).EventTime;
            
            if (this.EventTime < anotherDate) {
                return -1;
            } else if (this.EventTime > anotherDate) {
                return 1;
            }
            
            return 0;

        }
        
    }
    

	/**
	 * Plain int codes 0 to 2 for the kinds of event adapter.
	 */
	public static class EventAdapterType {
		public static final int SOCIALNETWORKEVENT = 0;
		public static final int CURSOREVENT = 1;
		public static final int ATTENDEESEVENT = 2;
	}
	
}
