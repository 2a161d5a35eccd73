/*
 * Dial helpers: they build tel URIs and dial intents, copy a SimpleContactInfo into intent extras
 * under the key constants below, and place calls through HtcTelephonyManager. The prefix list that
 * makes a number dial with the dialpad shown is computed once, when the class loads. A fixed
 * project list is preferred, and a string from ProjectUtils is used as the fallback.
 */
package com.htc.htcdialer.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.htc.dialerservicelib.SimpleContactInfo;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;

public class DialUtils {
    public static final String SCHEME_TEL = "tel";
    public static final String SHOW_DIALPAD_EXTRA = "com.android.phone.ShowDialpad";
	public static final String EXTRA_IS_VTCALL = "isVTCall";
    public static final String EXTRA_LAUNCH_IS_VIDEO_CALL_LOG = "is_video_call_log";
    public static final String EXTRA_LAUNCH_EDIT_MODE = "edit_mode";
    public static final String EXTRA_IMS_CALL_TYPE_VALUE_VIDEO = "video";
    public static final String EXTRA_IMS_CALL_ADDRESS = "com.htc.phone.ims_call_address";
    public static final String EXTRA_IMS_CALL_TYPE_VALUE_HD_VOICE = "hd_voice";

    public static final String EXTRA_IMS_CALL_TYPE = "com.htc.phone.ims_call_type";
    
    /**
     * Returns null for a null or empty number instead of a URI with no number.
     */
    public static Uri makeDialUri(String number){
    	Uri uri = null;
    	if (!TextUtils.isEmpty(number))
    		uri = Uri.fromParts("tel", number, null);
    	return uri;
    }
    
    // copies the selected contact's dial info into the intent's extras
    public static void copyDialExtra2(Intent intent, SimpleContactInfo info){
    	// Does nothing if either argument is null. personId is stored as a String and FROM_DIALER
    	// is always false, so readers must fetch those extras with matching types.
    	if(intent != null && info != null){
		    intent.putExtra(PERSON_ID, String.valueOf(info.personId));
			intent.putExtra(NUMBER, info.number);
			intent.putExtra(NUMBER_TYPE, info.numberType);
			intent.putExtra(NAME, info.name);
			intent.putExtra(RECORD_NUMBER, info.recordNumber);
			intent.putExtra(HAS_PHOTO, info.bHasPhoto);
	        intent.putExtra(RAW_CONTACT_ID, info.raw_contact_id);
	        intent.putExtra(LOOKUP, info.lookup);
	        intent.putExtra(FROM_DIALER, false);
    	}
    }
    
    /**
     * Returns the result of dialWithoutDelay, or false after logging if getting the manager or
     * dialing throws anything.
     */
    public static boolean callDirectly(Intent intent ) {
		boolean ok = true;
		try {
			HtcTelephonyManager phone = HtcTelephonyManager.getDefault();
			ok = phone.dialWithoutDelay(intent);
		} catch (Exception ex) {
			Log.e("DialUtils", "callDirectly", ex);
			ok = false;
		}
		return ok;
	}
    
	public final static String NUMBER = "number";
	public final static String NUMBER_TYPE = "numberType";
	public final static String NAME = "name";
	public final static String PERSON_ID = "personId";
	public final static String RECORD_NUMBER = "recordNumber";
	public final static String HAS_PHOTO = "hasPhoto";
    public static final String RAW_CONTACT_ID = "raw_contact_id";
    public final static String LOOKUP = "lookup";
    public final static String FROM_DIALER = "fromDialer";
    public final static String PERSON_LOOKUP_KEY = "personLookupKey";
    
    
    private static final String  PROP_KEY_SHOW_DIALPAD_PREFIX = "ro.phone.dialpad_pf";    
    /**
     * Filled during static initialization; later changes to the feature flag or ProjectUtils
     * values are not seen until the class is reloaded.
     */
    private static final String[]  mDialWithDialpadPrefix = getDialpadPrefix();

    /**
     * Action and extra key names for key-event intents; the class holds only constants.
     */
    public class QWERTY {
        public static final String ACTION_KEY_EVENT =
                "com.htc.util.phone.DialUtils.QWERTY.action_key_event" ;
        
        public static final String EXTRA_KEY_CODE = "key_code";
        public static final String EXTRA_KEY      = "key";
        public static final String EXTRA_LONG_PRESS = "long_press";
    }
    
    /**
     * Opens the dialer with the number shown and the edit-mode extra set; it does not place a
     * call.
     */
    public static Intent createEditBeforeCallIntent(final String phoneNumber) {
        final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        intent.putExtra(DialUtils.EXTRA_LAUNCH_EDIT_MODE, true);
        return intent;
    }
    
    
    /**
     * Whether the number starts with one of the prefixes that should be dialed with the dial pad shown
     */
	public final static boolean dialWithDialpad(String inNumber) {
		boolean mResult = false;

		if (!TextUtils.isEmpty(inNumber) && null != mDialWithDialpadPrefix) {
			for (int i = 0, count = mDialWithDialpadPrefix.length; i < count; i++) {
				if (inNumber.startsWith(mDialWithDialpadPrefix[i])) {
					mResult = true;
					break;
				}
			}
		}

		return mResult;
	}
	
	/**
	 * The project list wins whenever the feature flag is on; the ProjectUtils fallback is used
	 * only when that list is null.
	 */
	private final static String[] getDialpadPrefix() {
		String[] mResult = getDialpadPrefixByProject();
		
		if(null == mResult)
			mResult = getDialpadPrefixByProp() ;
		
		return mResult;
	}
	
	/**
	 * Splits the string returned by calculatePropKey for the prefix key and the current CID at
	 * commas. An empty string leaves the result null.
	 */
	private final static String[] getDialpadPrefixByProp(){
		String[] mResult    = null ;
		final String cid           = ProjectUtils.CID ;
		final String resultPropKey = ProjectUtils.calculatePropKey( DialUtils.PROP_KEY_SHOW_DIALPAD_PREFIX, cid ) ;
		final String  prop          = resultPropKey;
	
		if (!TextUtils.isEmpty(prop))
			mResult = prop.split(",");
		return mResult;
	}

	private final static String[] getDialpadPrefixByProject(){
		String[] mResult    = null ;
		if(FeatureUtil.GetCustomizeDialPadPrefix())
			mResult    = new String[]{ "800", "888", "877", "866" };
		
		return mResult;
	}

}
