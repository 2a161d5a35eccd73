package com.htc.htcdialer.util;

import android.content.ContentResolver;
import android.content.Context;

public class CustomizeUtils {
    private static final String TAG = "CustomizeUtils";
	
	public static class Tmo {
		public static boolean isFavesAccount(long mContactId, ContentResolver cr){ return false; }
		public static boolean isFaveLimitReached(ContentResolver cr){ return false; }
		public static void markContactAsFave(Context cxt, long mHostContactId){}
	}
}
