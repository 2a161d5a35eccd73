/*
 * Holds the shared constant values of the car-home dialer screens: intent extra keys and display
 * mode values, picture ID sentinels, contact sort types, contact action type strings, and two
 * nested groups of integer codes for UI messages and data adapter types.
 */
package com.htc.htcdialer.carhome;

public class Constants {

	/** Intent extra info type - display mode */
	public static final String INTENT_TYPE_DISPLAY_MODE = "display_mode";
	
	/** Display modes */
	public static final long DISPLAY_MODE_FAVORITE = 0;
	public static final long DISPLAY_MODE_RECENT_CALLS = 1;
	
	/** Intent extra key */
	public static final String KEY_SELECT_CONTACT = "select_contact";
	public static final String KEY_SELECT_CONTACT_ACTION = "contact_action";
	public static final String KEY_SELECT_CONTACT_ID = "contact_id";
	public static final String KEY_SELECT_CONTACT_NAME = "contact_name";
	public static final String KEY_SELECT_GROUP_NAME = "group_name";
	
	/** Default picture ID */
	public static final int DEFAULT_PID = -2;
	
	/**
	 * Negative like DEFAULT_PID but one lower, so the two sentinels always compare unequal.
	 */
	public static final int DEFAULT_VOICEMAIL_PID = -3;
	
	/** Contact sort types */
    public static final int CONTACT_SORT_TYPE_NAME = 0;
    public static final int CONTACT_SORT_TYPE_NUMBER = 1;
    
	/** Action types */
	public static String actionType_phone_mobile = "PhoneMobile";
	public static String actionType_phone_work = "PhoneWork";
	public static String actionType_phone_home = "PhoneHome";	
	public static String actionType_phone_pager = "PhonePager";
	public static String actionType_phone_assistant = "PhoneAssistant";	
	public static String actionType_phone_car = "ExchangePhoneCar";
	public static String actionType_phone_radio = "ExchangePhoneRadio";	
	public static String actionType_sms = "SMS";
	public static String actionType_mail = "Mail";
	
	public interface UI {
		/**
		 * The codes in this group run from 201 upward; a new code added here must not collide with
		 * any value already in the group, including 208 below.
		 */
		public static final int MSG_DELAY_ONRESUME = 201;
		public static final int MSG_DESTROY = 202;
		public static final int MSG_SEARCH_COMPLETE = 203;
		public static final int MSG_FIRST_SEARCH_COMPLETE = 204;
		public static final int MSG_CACHE_READY = 205;
		public static final int MAX_VISIBLE_ITEMS = 208;
	}
	
	public interface DATA {
		/**
		 * Adapter type codes 100 to 104 sit below the UI codes, so the two groups never share a
		 * value.
		 */
		public static final int ADAPTER_TYPE_CALLLOG = 100;
		public static final int ADAPTER_TYPE_CONTACT_ANONYMOUS = 101; 
		public static final int ADAPTER_TYPE_CONTACT = 102; 
		public static final int ADAPTER_TYPE_FAVORITE = 103;
		public static final int ADAPTER_TYPE_FAVORITE_ANONYMOUS = 104;
		
	}
	
}
