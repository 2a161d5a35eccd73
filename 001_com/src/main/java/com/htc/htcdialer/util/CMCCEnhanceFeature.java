/*
 * Feature switches and intent-extra keys for the CMCC calling features. Each of the three checks
 * needs both the CMCC SKU and VoLTE video support, so they are always true or false together.
 */
package com.htc.htcdialer.util;

import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class CMCCEnhanceFeature {
    private static final String TAG = "CMCCEnhanceFeature";
    /**
     * Read once at class load from the debug flag.
     */
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    public static boolean isSupportVirtualNumber(){
        return DialerWrapCustomizationManager.isCMCCSku() && VoLteUtils.supportVoLteVideo();
    }

    public static boolean isSupportCMCCMultiCall(){
        return DialerWrapCustomizationManager.isCMCCSku() && VoLteUtils.supportVoLteVideo();
    }

    public static boolean isSupportCMCCRemovePrefix(){
        return DialerWrapCustomizationManager.isCMCCSku() && VoLteUtils.supportVoLteVideo();
    }

    //implementation of conference call
    public static String MULTI_CONFERENCE_NAME_LIST  = "name_list";
    public static String MULTI_CONFERENCE_PHOTO_ID_LIST  = "photo_id_list";
    public static String MULTI_CONFERENCE_RAW_CONTACT_ID_LIST  = "raw_contact_id_list";
    public static String MULTI_CONFERENCE_IS_CMCC_CONFERENCE = "is_multi_conference";
    /**
     * Upper limit on contacts selected for a multi conference.
     */
    public static int MULTI_CONFERENCE_MAX_SELECTED_COUNT = 5;

    //extra data for virtual call
    public static String ENABLE_VIRTUAL_NUMBER = "enable_virtual_number";
    public static String ENABLE_VIRTUAL_NUMBER_DIALER = "enable_virtual_number_dialer";

    // from call button
    public static String FROM_CALL_BUTTON = "from_call_button";
}
