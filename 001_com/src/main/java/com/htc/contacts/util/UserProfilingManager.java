package com.htc.contacts.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UserProfilingManager {
	private static String TAG = "Profiling";
	private static boolean DEBUG = false;
	
	/**
	 * One hour; an alarm due within this much of now is treated as due now.
	 */
	private static long ALARM_TIME_WINDOW = 3600L * 1000L; 
	/**
	 * One minute delay before waiting for the main queue to go idle.
	 */
	private static long DELAY_TRIGGER_PROFILING = 1000L * 60L;
	
	public static void ensureProfiling(Context context)
	{		
		ensureUserProfiling(context);		
	}
	
	private static void executeProfiling(Context context)
	{	
		if(DEBUG){
	    	Log.v(TAG, "executeProfiling Go");
		}
		MessageQueue.IdleHandler idleHandler = new StartProfilingThreadIdleHandler(context);
		
		// A Handler with no Looper argument binds to the calling thread's looper, so this must be
		// called on a thread that has one; the idle handler is then added to that same queue.
		Handler mHandler = new Handler();
		Runnable runnable = new Runnable()
		{
			public void run ()
			{
				Looper.myQueue().addIdleHandler(idleHandler);
			}
		};
		mHandler.postDelayed(runnable, DELAY_TRIGGER_PROFILING);
		
	}
	
	private static class StartProfilingThreadIdleHandler implements MessageQueue.IdleHandler
    {
        /**
         * Held weakly so a pending idle callback does not keep the context alive; if it has been
         * collected, profiling is skipped.
         */
        private WeakReference<Context> mRefContext;

        public StartProfilingThreadIdleHandler(Context context)
        {
            mRefContext = new WeakReference<Context>(context);
        }
		
        @Override
        public boolean queueIdle()
        {                    	
        	Context context = mRefContext.get();
        	if(context != null){
        		if(DEBUG) Log.v(TAG, "idle and then go profiling");        		
    			Thread initialProfThread = new ProfileThread(context);  		
    			// Returning false removes this handler after one run, so each executeProfiling
    			// starts at most one thread.
    			initialProfThread.setPriority(Thread.MIN_PRIORITY);
    			initialProfThread.start();
        	}else{
        		if(DEBUG) Log.d(TAG, "ResetNewCallFlagIdleHandler - queueIdle did not run because of reference activity cannot be found !");
        	}
        return false;
        }
    }
	
	/**
	 * get the time interval between Next launch Alarm Time and current time;
	 * returns 0 when the alarm time falls within the active time window
	 * @param currentTime
	 * @param alarmTime
	 * @return
	 */
	private static long calculteDiffAlarmTime (long currentTime, long alarmTime)
	{
		long diffTime = alarmTime - currentTime;
		// Only a future time less than an hour away collapses to 0; past times stay negative and
		// times further out stay positive.
		if(diffTime >= 0L && diffTime < ALARM_TIME_WINDOW){
			diffTime = 0L; // within current active time window   
		}
		return diffTime;
	}
	final private static class ProfileThread extends Thread {
		Context profileContext ;
		
		public ProfileThread (Context context)
		{
			profileContext = context;
		}
		@Override
		public void run() {
			try
			{
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				SharedPreferences pref = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(profileContext);
				ContactsUtils.initialProfilingSchedule(profileContext);
				SharedPreferences.Editor editor = pref.edit();
				// The initialized flag is written only when initialProfilingSchedule returns
				// without throwing.
				if(editor != null)
				{
					editor.putInt("PROFILING_INITIALIZED_DONE", 1);
					editor.apply();				
				}		
			}catch(SecurityException se)	{
				Log.e(TAG, "can't run profile thread! ", se);
			
			}			
			catch(IllegalArgumentException iae){
				Log.e(TAG, "can't run profile thread! ", iae);
			}
			catch(Exception e)			{
				Log.e(TAG, "can't run profile thread! ", e);
			}
		}	
	//end of class ProfileThread
	}//end of final private static class ProfileThread extends Thread {
	
	public static void writeAlarmTimeToPrefs(Context context,long nextTime)
	{
		if(DEBUG) Log.v(TAG, "writeAlarmTimeToPrefs: "+getTimeText(nextTime));
		SharedPreferences pref = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);
		if(pref != null){
			SharedPreferences.Editor editor = pref.edit();
			if(editor != null){
				editor.putLong("PREF_NEXT_LAUNCH_TIME", nextTime);
				// commit writes synchronously, so the new time is stored before the caller goes on
				// to post the profiling job.
				editor.commit();				
			}	
		}
	}
	
	/**
	 * Reads the Next launch Alarm Time stored in SharedPreference and cancels any existing alarm.
	 * 1. If it does not exist, kick off the profiling job.
	 * 2. If it is due within the active time window or has already passed, kick off the profiling job.
	 * 3. Otherwise queue a one-time alarm at that time and a weekly backup alarm one week later.
	 */
	public static void ensureUserProfiling(Context context)
	{		
		if(DEBUG) Log.v(TAG, "ensureUserProfiling E");
		//get alarm recorded time, -1 if not found.
		
		SharedPreferences pref = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);
		// -1 marks a missing value; any stored negative time is treated the same.
		long alarmTime = pref.getLong("PREF_NEXT_LAUNCH_TIME", -1L);
		long currentTime = System.currentTimeMillis();
		
		if(DEBUG) Log.v(TAG, "ensureUserProfiling alarmTime? "+alarmTime);	
		// Any existing alarm is cancelled first so the branches below never leave two scheduled
		// alarms.
		ContactsUtils.cancelULOGProfileAlarm(context); // cancel existed alarm first
		
		if(alarmTime < 0){ // alarmTime not exist, go profiling
			executeProfiling(context);	
		}else{
			//Next launch alarm time exists,check if it is in the time window or not 
			long diffTime = calculteDiffAlarmTime(currentTime, alarmTime);
			if(DEBUG) Log.v(TAG, "ensureUserProfiling diff? "+diffTime);		
			// Example: an alarm due in 2 hours gives a positive diff and is scheduled; one due in
			// 30 minutes or an hour ago gives 0 or less and runs profiling now.
			if( diffTime>0 ) { 
				// expired time is in the future, later processing, so queue alarm....
				// enable one-time launch alarm
				ContactsUtils.enableULOGProfileAlarmOnce(context	, alarmTime); // one time alarm...
				if(DEBUG) Log.v(TAG, "ensureUserProfiling enableULOGProfileAlarmOnce? "+getTimeText(alarmTime));
				// persistent backup periodical alarm, one week 
				long newTime = alarmTime + 604800000L;
				ContactsUtils.enableULOGProfileAlarm(context, newTime, 604800000L) ;
				if(DEBUG) Log.v(TAG, "ensureUserProfiling enableULOGProfileAlarm? "+getTimeText(newTime));
			}else{
				// due within the active time window or already passed, we don't queue new alarm, just go to profile.	
				executeProfiling(context);				
			}	
		}
		
		if(DEBUG) Log.v(TAG, "ensureUserProfiling X");
	} 
	public static String getTimeText(long now)
	{
		String strRet = now + "";
		Calendar c = Calendar.getInstance();
		if(c != null){
			c.setTimeInMillis(now);
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
		    Date today = c.getTime();
			if(sdFormat != null && today != null){
				strRet = sdFormat.format(today);		
			}
		}
		return strRet;
	}

}
