/*
 * A LinearLayout row that only stores per-entry call data handed in through its setters, plus a
 * SIM flag. It adds no drawing or layout behavior of its own; the stored values are kept for
 * whatever code holds the view.
 */
package com.htc.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HtcRecentCallItem extends LinearLayout  {
	Bitmap mBitmap;
	long mPersonId;
	long mRecordNumber;
	String mNumber;
	String mLookUpKey;
	private boolean mbSim;
	public boolean isSim() {
		return mbSim;
	}

	public void setSim(boolean mbSim) {
		this.mbSim = mbSim;
	}
	public HtcRecentCallItem (Context context)
 	{
 		super(context);


 	}

	public HtcRecentCallItem (Context context, AttributeSet attrs)
 	{
 		super(context, attrs);
 	}

	@Override
 	protected void onFinishInflate()
 	{
 		super.onFinishInflate();
 		
 	}
	protected void setPersonId(long request_id ){
		mPersonId = request_id;
	}
	protected void setNumber(String request_number) {
		mNumber= request_number;
	}
	protected void setRecordNumber(long recordNumber){
		mRecordNumber = recordNumber;
	}
	protected void setLookUpKey(String lookupkey){
		mLookUpKey = lookupkey;
	}

	

}
