package com.htc.dialerservicelib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// This class supposes the main source of data is not updated and is generated with a constant sort. 
public abstract class MoveWindowDataList<T>{
	private static final String TAG = "MoveWindowDataList";
	
	private int mTotalCount = 0;
	private int mWindowSize = 50;
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	private static final boolean SECURITY_DEBUG = true; //for log track
	private int mNowIndexPosition = -1;
	private int mNowThresholdPosition = -1;
	
	private int mNowStartPosition = -1;
	private int mNowEdgePosition = -1;
	
	private int mNextStartPosition = -1;
	private int mNextEdgePosition = -1;
	
	private WeakReference<Context> mContextRef = null;
	private Handler mQueryNextResultHandler = null;
	
    private static final int HANDLER_THREAD_DO_SEARCH_NEXT_RESULT = 1001;
    private static final int UI_SET_NEXT_RESULT = 2001;
    
	private ArrayList<T> mMainListData = new ArrayList<T>(); // data of the current window
	private ArrayList<T> mSecondaryListData = new ArrayList<T>(); //save secondary data for next switch.
	
	/**
	 * Created without a looper, so it binds to the thread constructing this list; secondary window
	 * state is only written here, on that thread.
	 */
	private Handler mUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			
			case UI_SET_NEXT_RESULT:
				// A null result leaves no secondary window, so its range claims no indexes.
				ArrayList<T> getNextResult = (ArrayList<T>) msg.obj;
				mNextStartPosition = -1;
				mNextEdgePosition = -1;
				mSecondaryListData.clear();
				if(getNextResult != null) {
					mNextStartPosition = msg.arg1;
					mNextEdgePosition = msg.arg2;
					if(DEBUG) {Log.v(TAG, "set second window ["+mNextStartPosition +","+mNextEdgePosition+"]");}
					mSecondaryListData.addAll(getNextResult);
				}
				break;
			}
			
		}
		
	};
	
	/**
	 * Must return items for the inclusive range [startIndex, endIndex]; called from the query
	 * looper thread as well as the caller's thread.
	 */
	public abstract ArrayList<T> getNextDataResult(int startIndex,int endIndex);
	/**
	 * Fallback used when an index lies in neither cached window.
	 */
	public abstract T getSingleItem(int index);
	
	/**
	 * Without a looper no background prefetch handler exists, and every move call returns early
	 * without touching the windows.
	 */
	public MoveWindowDataList(Context mContext,Looper mLooper,ArrayList<T> mFirstData,int mRealSize,int mFirstDataStartPosition, int mFirstDataEndPosition ) {
		
		if(mContext != null) {
			mContextRef = new WeakReference<Context>(mContext);
		}
		
		if(mLooper != null) {
			mQueryNextResultHandler = new QueryNextResultHandler(mLooper);
			mQueryNextResultHandler.removeMessages(HANDLER_THREAD_DO_SEARCH_NEXT_RESULT);
		}
		
		setInitialData(mFirstData,mRealSize,mFirstDataStartPosition,mFirstDataEndPosition);
	}
	public void setInitialData(ArrayList<T> mFirstData,int mRealSize,int mFirstDataStartPosition, int mFirstDataEndPosition ) {
		
		mTotalCount = mRealSize;
		
		// Threshold starts at the middle of the first window, e.g. 25 for the default size of 50.
		mNowThresholdPosition = mWindowSize / 2;
		
		mMainListData.clear();
		mMainListData.addAll(mFirstData);
		mSecondaryListData.clear();
		mNextStartPosition = -1;
		mNextEdgePosition = -1;
		if(mQueryNextResultHandler != null) {
			mQueryNextResultHandler.removeMessages(HANDLER_THREAD_DO_SEARCH_NEXT_RESULT);
		}
		mUIHandler.removeMessages(UI_SET_NEXT_RESULT);
		// initial postition setting to -1
		mNowIndexPosition = -1;
		
		//use the first same size of data as the main data
		mNowStartPosition = 0;
		mNowEdgePosition = mWindowSize - 1;
		
		// A start of 0 keeps the default window [0, windowSize - 1] even if an explicit end was
		// passed.
		if(mFirstDataStartPosition > 0) {
			mNowIndexPosition = mFirstDataStartPosition;
			mNowStartPosition = mFirstDataStartPosition;
			mNowEdgePosition = mFirstDataEndPosition;
			// With a first window at [100,149] and size 50, the threshold becomes 25 + 100 = 125.
			mNowThresholdPosition += mFirstDataStartPosition;
		}
		
		if(DEBUG) {Log.v(TAG, "setInitialData;now Position:"+mNowIndexPosition +  ";now start window Position:"+mNowStartPosition+";now end window Position:"+mNowEdgePosition+";now ThresholdPosition:"+mNowThresholdPosition);}
	}

	public int getCount() {
		return mTotalCount;
	}
	
	public int getNowWindowStartPosition() {
		return mNowStartPosition;
	}
	public int getNowWindowEndPosition() {
		return mNowEdgePosition;
	}

	// get Item is the get the current Item;
	public T getItem() {
		
		
		// Position -1 means no item has been selected yet after initial data was set.
		if(mNowIndexPosition < 0 ) {
			return null;
		}
		
		// now postioin is in the main window
		int mItemposition = (mNowIndexPosition - mNowStartPosition);
		if(mItemposition >= 0 && mItemposition < mMainListData.size() && mMainListData.size() > 0) {
			if(DEBUG) {Log.v(TAG, "now start:"+mNowIndexPosition +";main list:"+mItemposition);}
			return mMainListData.get(mItemposition);
		} else {
			// check the now position in second window ;
			mItemposition = (mNowIndexPosition - mNextStartPosition);
			if(mItemposition >= 0 && mItemposition < mSecondaryListData.size() && mSecondaryListData.size() > 0) {
				if(DEBUG) {Log.v(TAG, "now start:"+mNowIndexPosition +";second list:"+mItemposition);}
				return mSecondaryListData.get(mItemposition);
			} else {
				if(DEBUG) {Log.v(TAG, "now position["+mNowIndexPosition+"];main:["+mNowStartPosition+","+mNowEdgePosition+"] Second ["+mNextStartPosition+","+mNextEdgePosition+"]");}
			}
		}
		
		// Falls through to a single-item query when neither window holds the current position.
		return getSingleItem(mNowIndexPosition);
	}

	public int getPosition() {
		return mNowIndexPosition;
	}

	// move to position calls when users scroll up and scroll the position to
	// the previous.
	public boolean moveToPrevious() {
		if(mNowIndexPosition > 0) {
			
			--mNowIndexPosition;
			moveToBackwardWindow(mNowIndexPosition);
			return true;
		}
		return false;
	}
	
	// move to position calls when users scroll down and scroll the position to
		// the next.
	public boolean moveToNext() {
		// Allows the index to advance up to the last item, mTotalCount - 1.
		if(mNowIndexPosition < mTotalCount - 1 ) {
			++mNowIndexPosition;
			moveToForwardWindow(mNowIndexPosition);
			return true;
		}
		return false;
	}

	
	public boolean moveToPositionForBind(int inputPosition) {

		if (inputPosition < mTotalCount && inputPosition >= 0) {
			if (DEBUG) {
				Log.v(TAG, "move to position" + inputPosition);
			}

			// Windows are shifted before the position is stored, so the move helpers compare
			// against the old position.
			if (inputPosition < mNowIndexPosition) {
				// move to backward window
				moveToBackwardWindow(inputPosition);

			} else if (inputPosition > mNowIndexPosition) {
				// mnove to forward window
				moveToForwardWindow(inputPosition);

			} 
			
			mNowIndexPosition = inputPosition;
			return true;
		}

		return false;
	}

	public T getItem(int index) {
			
		if(index < 0) {
			return null;
		}
		// query th item is first check the main list is enable or disable
		
		int mItemposition = (index - mNowStartPosition);
		// Checks the main window first, then the prefetched one, and only then queries a single
		// item.
		if(mItemposition >= 0 && mItemposition < mMainListData.size() && mMainListData.size() > 0) {
			if(DEBUG) {Log.v(TAG, "get single item now start:"+mNowIndexPosition +";main list:"+mItemposition);}
			return mMainListData.get(mItemposition);
		} else {
			// check the now position in second window ;
			mItemposition = (index - mNextStartPosition);
			if(mItemposition >= 0 && mItemposition < mSecondaryListData.size() && mSecondaryListData.size() > 0) {
				if(DEBUG) {Log.v(TAG, "get single item now start:"+mNowIndexPosition +";second list:"+mItemposition);}
				return mSecondaryListData.get(mItemposition);
			} else {
				// fetch item got the ipc
				if(DEBUG) {Log.v(TAG, "get single item throw ipc:"+index);}
				return getSingleItem(index);
			}
		}
		
				
	}

	/**
	 * Takes effect on the next window calculation; existing windows and thresholds are not
	 * resized.
	 */
	public void setWindowSize(int mSize) {
		mWindowSize = mSize;
	}

	/**
	 * Aligns to a window boundary: position 137 with size 50 loads [100,149] synchronously on the
	 * caller's thread.
	 */
	private void resetStartWindow(int mNowPostiion) {
		
		int re_start_index = (mNowPostiion/mWindowSize) * mWindowSize;
		int re_end_index = re_start_index + mWindowSize -1;
		
		ArrayList<T> getNextResult = getNextDataResult(re_start_index, re_end_index);
		
		// A null result leaves both windows and the threshold unchanged.
		if(getNextResult != null) {
			
			mSecondaryListData.clear();
			mNextStartPosition = -1;
			mNextEdgePosition = -1;
			mMainListData.clear();
			mNowStartPosition = re_start_index;
			mNowEdgePosition = re_end_index;
			mNowThresholdPosition = mNowStartPosition + mWindowSize / 2;
			if(DEBUG) {Log.v(TAG, "resetStartWindow ["+re_start_index+","+re_end_index+"]");}
			mMainListData.addAll(getNextResult);
		}
		
	}
	
	private void moveToForwardWindow (int input_position) {

		if(mQueryNextResultHandler == null ) {
			Log.v(TAG, "get null mQueryNextResultHandler");
			return;
		}
		
		// check the date is in the range of secondary window or not , if yes swithc window.
		if (input_position >= mNextStartPosition
				&& input_position <= mNextEdgePosition && mNextStartPosition >= 0 && mNextEdgePosition >= 0) {
			switchWindows(input_position);
		} else if(input_position < mNowStartPosition || input_position > mNowEdgePosition) {
			resetStartWindow(input_position);
		}
		
		
		// if the count is less then mThreshold , and not reach the boundary;
		if ( input_position >= mNowThresholdPosition 
				&& mNowEdgePosition < mTotalCount - 1) {
			
			// first position counts for start
			int requestQueryStart = mNowEdgePosition+1;
			// second position count for endposition ;
			int requestQueryEnd = mWindowSize + requestQueryStart - 1; 
			if(requestQueryStart < mTotalCount) {
				// reset the endposition;
				if(requestQueryEnd >= mTotalCount) {
					// Clamps the final window, e.g. total 120 and edge 99 requests [100,119].
					requestQueryEnd = mTotalCount - 1 ;
				}
				// send messege to thread to search;
				Message searchMsg = new Message();
					
				searchMsg.what = HANDLER_THREAD_DO_SEARCH_NEXT_RESULT;
				int[] start_end = new int[] {requestQueryStart,requestQueryEnd};
				searchMsg.obj = start_end;
				
				// Only the latest prefetch request is kept; a pending older one is dropped.
				mQueryNextResultHandler.removeMessages(HANDLER_THREAD_DO_SEARCH_NEXT_RESULT);
				mQueryNextResultHandler.sendMessage(searchMsg);
				
				if(DEBUG) {Log.v(TAG, "-----------request now Posistion:["+input_position+"] Forward windows:["+requestQueryStart+","+requestQueryEnd+"]------------");}
				
				// after request next startwindow and endwindow new threshold is the middle;
				mNowThresholdPosition = mNowEdgePosition + mWindowSize / 2;
				if(DEBUG) {Log.v(TAG, "Now threshold:"+mNowThresholdPosition);}
			}
		}
	}
	
    /**
     * Runs getNextDataResult on the supplied looper and hands the result back to mUIHandler so
     * window state changes on one thread.
     */
    private class QueryNextResultHandler extends Handler {
    	
    	public QueryNextResultHandler(Looper mLooper) {
			super(mLooper);
		}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		
    		switch( msg.what ) {
    		
    		case HANDLER_THREAD_DO_SEARCH_NEXT_RESULT:
    			
    			int[] nextStartEnd = (int[])msg.obj;
    			
    			// Ignores malformed requests instead of failing on the worker thread.
    			if(nextStartEnd == null || nextStartEnd.length < 2) {
    				break;
    			}
    			
    			Message uiMsg = new Message();
    			uiMsg.what = UI_SET_NEXT_RESULT;
    			ArrayList<T> nextDataList = getNextDataResult(nextStartEnd[0], nextStartEnd[1]);
    			if(DEBUG) {Log.v(TAG, "-------------request windows end["+nextStartEnd[0]+","+nextStartEnd[1]+"]------"); }
    			uiMsg.obj = nextDataList;
    			uiMsg.arg1 = nextStartEnd[0];
    			uiMsg.arg2 = nextStartEnd[1];
    			mUIHandler.sendMessage(uiMsg);
    			
    			break;
    		}
    	}
    }
	
	private void moveToBackwardWindow (int input_position) {
		
		
		if(mQueryNextResultHandler == null ) {
			Log.v(TAG, "get null mQueryNextResultHandler");
			return;
		}
		
		//check the current index is in the range of secondary window , if yes switch windows 
		if (input_position >= mNextStartPosition
				&& input_position <= mNextEdgePosition && mNextStartPosition >= 0 && mNextEdgePosition >= 0) {
			switchWindows(input_position);
		} else if(input_position < mNowStartPosition || input_position > mNowEdgePosition) {
			resetStartWindow(input_position);
		}
		
		// if the position has passed the threshold, request the previous window
		if (input_position <= mNowThresholdPosition) {
		
			int requestQueryEnd = mNowStartPosition -1 ;
			int requestQueryStart = mNowStartPosition - mWindowSize;
			// Nothing is requested when the current window already starts at 0; the start is
			// clamped to 0 for a short first window.
			if (requestQueryEnd >= 0) {
				if(requestQueryStart < 0 ) {
					requestQueryStart = 0 ;
				}
				// send messege to thread to search;
				Message searchMsg = new Message();
				searchMsg.what = HANDLER_THREAD_DO_SEARCH_NEXT_RESULT;
				int[] start_end = new int[] {requestQueryStart,requestQueryEnd};
				searchMsg.obj = start_end;
				
				
				mQueryNextResultHandler.removeMessages(HANDLER_THREAD_DO_SEARCH_NEXT_RESULT);
				mQueryNextResultHandler.sendMessage(searchMsg);
				
				if(DEBUG) {Log.v(TAG, "------------request now Posistion:["+input_position+"] backward windows:["+requestQueryStart+","+requestQueryEnd+"]----------------");}
				// after request next startwindow and endwindow new threshold is the middle;
				mNowThresholdPosition = mNowStartPosition - mWindowSize / 2;
				if(DEBUG) {Log.v(TAG, "Now threshold:"+mNowThresholdPosition);}
			}
		}
		
	}

	/**
	 * Swaps the two windows so the previous main window stays cached as the secondary one, letting
	 * a reverse scroll switch back without a query.
	 */
	private void switchWindows (int input_position) {
		
		if ( input_position >= mNextStartPosition && input_position <= mNextEdgePosition) {
		// mSecondaryListData is has data for next window
			
			ArrayList<T> pre_main_window = new ArrayList<T>(mMainListData);
			
			int tmp_start= mNowStartPosition , tmp_end = mNowEdgePosition;
		
			if(DEBUG) {Log.v(TAG, "move to position" + input_position+  " and switch window from ["+mNowStartPosition+","+mNowEdgePosition+"] To ["+mNextStartPosition+","+mNextEdgePosition+"]");}
			mMainListData.clear();
			mMainListData.addAll(mSecondaryListData);
			
			mSecondaryListData.clear();
			mSecondaryListData.addAll(pre_main_window);
			
			mNowStartPosition = mNextStartPosition;
			mNowEdgePosition = mNextEdgePosition;
			
			mNextStartPosition = tmp_start;
			mNextEdgePosition = tmp_end;
		}
		
	}
    
}
