/*
 * Constant strings only: a key named KEY_DEFAULT, and in the inner class Detail a set of tag
 * strings sharing the PEOPLE_DETAIL prefix. Detail is a non-static inner class, but its static
 * constants are read without any instance.
 */
package com.htc.htcdialer.util;

public class Tabs {
	public static final String KEY_DEFAULT = "DefaultTab";
	
	public class Detail {
		public static final String TAG_VIEW_DETAIL = "PEOPLE_DETAIL_VIEW_DETAIL";
		public static final String TAG_UPDATES_N_EVENTS = "PEOPLE_DETAIL_UPDATES_N_EVENTS";
		public static final String TAG_MESSAGE = "PEOPLE_DETAIL_MESSAGE";
		public static final String TAG_ALBUM = "PEOPLE_DETAIL_DETAIL_ALBUM";
		public static final String TAG_CALL_HISTORY = "PEOPLE_DETAIL_CALL_HISTORY";
		public static final String TAG_MAIL = "PEOPLE_DETAIL_MAIL";
		public static final String TAG_COMMUNICATION = "PEOPLE_DETAIL_TAG_COMMUNICATION";
	}

}
