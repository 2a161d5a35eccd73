/*
 * Holds feature switches that other dialer code reads as static fields. Most are computed once,
 * when the class loads, from SKU checks and customization readers, so they cannot change while the
 * process runs. A few are fixed constants. FEATURE_SEND_MESSAGE is the only switch that is not
 * final.
 */
package com.htc.htcdialer;

import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;

public class HtcFeatureList {
    public static final boolean FEATURE_THIS_IS_WORLD_PHONE = DialerWrapCustomizationManager.isWorldPhone();
    public static final boolean FEATURE_N11 = DialerWrapCustomizationManager.isSprintGroupSku();
    public static final boolean FEATURE_CT_CUSTOMIZATION = DialerWrapCustomizationManager.isCTSku();
    public static final boolean FEATURE_SUPPORT_MIRRORLINK = true;

    static final boolean FEATURE_CALL_INTERCEPETED_VM_BOOST = false;
    static final boolean FEATURE_CALL_INTERCEPETED_SPRINT = false;

    public static boolean FEATURE_SEND_MESSAGE = false;
    public static boolean FEATURE_NOT_ALLOW_DIAL_ECC_FROM_RECENT_CALLS = DialerWrapCustomizationManager.isSprintGroupSku();

    public static final boolean WHITE_LIST_ENHANCE = true;

    private final static String PROP_KEY_WORLD_PHONE_UI_ENABLED = "persist.radio.worldphone";
    
    public static final boolean FEATURE_SPRINT_SPEED_SERVICE = false;

    /**
     * Read from the telephony customization with a default of false when the key is absent.
     */
    public static final boolean FEATURE_SPRINT_CHAMELEON = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getTelephonyReader(), "cdma_telephony_chameleon", false);
    
  /**
   * Computed again on each call, unlike the fields, and true only for a KDDI SKU.
   */
  public static final boolean isAddNumberToCallEnable() {
      if (DialerWrapCustomizationManager.isKDDISku()){
        return true;
      } else {
        return false;
      }
  }

  /**
   * Null when the dialer customization has no such key. When non-empty, HtcCountryCodePicker uses
   * it in place of the configuration MCC.
   */
  public static final String CUSTOMIZED_DEFAULT_COUNTRY = DialerWrapCustomizationReader.readString(DialerWrapCustomizationManager.getDialerReader(), "customizedDefaultCountry", null);

}
