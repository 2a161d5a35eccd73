/*
 * Checks numbers picked for a multi-party voice call and explains rejections. getIsNotSelectItem
 * classifies a number as valid, emergency or 184/186-prefixed, and showAlertNotSelectedDialog
 * shows the matching toast. The static strings are extra keys shared with callers.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.htc.contactssub.R;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class VoicePartyFeatureUtil {
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static final String TAG = "CMCCEnhanceFeature";
    public static final int CALL_TYPE_CMCC_CON_CALL_GROUP = 1000; 
    
    public static String MULTI_CONFERENCE_NAME_LIST = "name_list";
    public static String MULTI_CONFERENCE_PHOTO_ID_LIST = "photo_id_list";
    public static String MULTI_CONFERENCE_RAW_CONTACT_ID_LIST = "raw_contact_id_list";
    public static String MULTI_CONFERENCE_IS_CMCC_CONFERENCE = "is_multi_conference";
    public static int MULTI_CONFERENCE_MAX_SELECTED_COUNT = 5;
    public static String ENABLE_VIRTUAL_NUMBER = "enable_virtual_number";
    public static String ENABLE_VIRTUAL_NUMBER_DIALER = "enable_virtual_number_dialer";
    public static String FROM_CALL_BUTTON = "from_call_button";
    public static int NUMBER_VALID = 0;
    public static int NUMBER_PREFIX_184_186 = 1;
    public static int NUMBER_EMERGENCY_CALL = 2;
    
    /**
     * The emergency check runs before the prefix check, so an emergency-listed number starting
     * with 184 returns NUMBER_EMERGENCY_CALL. A null or empty number, or a null list, returns
     * NUMBER_VALID. For example, "18612345678" not in the list returns NUMBER_PREFIX_184_186.
     */
    public static int getIsNotSelectItem(String number, String[] arrays){
        if(arrays == null || number == null){
            return NUMBER_VALID;
        }
        
        if(arrays != null && !TextUtils.isEmpty(number)){
            if(PhoneUtils.isEmergency(number, arrays)){
                return NUMBER_EMERGENCY_CALL;
            }
        }
        else{
            return NUMBER_VALID ;
        }
        
        if(number.startsWith("184")||number.startsWith("186")){
            return NUMBER_PREFIX_184_186;
        }
        
        return NUMBER_VALID;
    }
    
    /**
     * Any value other than NUMBER_PREFIX_184_186 shows the emergency message, including
     * NUMBER_VALID.
     */
    public static void showAlertNotSelectedDialog(Context context, int prefix) {
        int message = R.string.htccontacts_kddI_voice_party_error_select_emergency;
        if (NUMBER_PREFIX_184_186 == prefix) {
            message = R.string.htccontacts_kddI_voice_party_error_select_184_186;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
