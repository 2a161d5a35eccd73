package com.daltedex.dualsim;

import android.util.Log;

public class TLog {
	
	//if release,please use enableLog=false
	public static boolean enableLog = true;
	
	/**
	 * Writes at info level, and only while enableLog is true.
	 */
	public static void i(String tag, String msg) {
		if(enableLog) {
			Log.i(tag, msg);
		}
	}
}
