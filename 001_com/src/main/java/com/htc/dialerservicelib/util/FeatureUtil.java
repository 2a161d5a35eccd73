/*
 * Reads device customization settings through two lazily created readers cached in static fields
 * and obtained from one shared manager. Each getter builds its reader on first call and then
 * returns the cached one, and each feature query reads one integer key, falling back to a default
 * when no reader is available.
 */
package com.htc.dialerservicelib.util;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

public class FeatureUtil {
    public static final String DIALERSERVICE_ERROR_TAG = "DialerService_Error";
    private static HtcWrapCustomizationManager mCustomizationManager = new HtcWrapCustomizationManager();
    private static HtcWrapCustomizationReader mPhoneContactsCustomizationReader = null;
    private static HtcWrapCustomizationReader mDialerCustomizationReader = null;
    /**
     * A null reader from the manager is not cached, so the next call asks the manager again.
     */
    public static HtcWrapCustomizationReader getPhoneContactsCustomizationReader() {
        if(mPhoneContactsCustomizationReader == null) {
            mPhoneContactsCustomizationReader = mCustomizationManager.getCustomizationReader("Phone_Contacts", 1, false);
        }
        return mPhoneContactsCustomizationReader;
    }
    public static HtcWrapCustomizationReader getDialerCustomizationReader() {
        if (mDialerCustomizationReader == null) {
            mDialerCustomizationReader = mCustomizationManager.getCustomizationReader("htcdialer", 1, false);
        }
        return mDialerCustomizationReader;
    }

    /**
     * Returns defaultType when no reader exists; otherwise returns the stored value, or
     * defaultType if the key is absent.
     */
    public static int getIndexType(int defaultType) {
        int indexType = defaultType;
        HtcWrapCustomizationReader CustomReader  = getDialerCustomizationReader();
        if (CustomReader != null) {
            indexType = CustomReader.readInteger("dialerServiceIndexType", defaultType);
        }
        return indexType;
    }
    public static boolean isCityIdInfoEnabled() {
        int isSupportCityIdinfo = 0;
        HtcWrapCustomizationReader CustomReader  = getPhoneContactsCustomizationReader();
        if (CustomReader != null) {
            isSupportCityIdinfo = CustomReader.readInteger("cityidinfo_support_type", isSupportCityIdinfo);
        }
       // Only the value 1 enables the feature, so 0, 2 or a missing reader all give false.
       return (isSupportCityIdinfo == 1) ? true : false;
    }

}
