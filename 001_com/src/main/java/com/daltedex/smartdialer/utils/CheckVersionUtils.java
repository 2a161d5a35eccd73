package com.daltedex.smartdialer.utils;

import com.daltedex.smartdialer.pref.PrefKeys;
import com.daltedex.smartdialer_oem_module.sdk.IYPJSonDownloadCallback;

import java.io.File;

/**
 * After a pack is unzipped, records which of its data files came with it: the shop list
 * (data.json), the SMS filter and the SMS model. Each found file raises its version key; a new
 * shop list is reported to the host's callback.
 */
public class CheckVersionUtils {

    public static final int TYPE_YP_JSON = 0;
    public static final int TYPE_SMS_FILTER = 1;
    public static final int TYPE_SMS_MODEL = 2;

    private static final String[] FILE_NAMES = {"data.json", "sms_filter", "sms_model"};
    private static final String[] VERSION_KEYS = {
            PrefKeys.YP_JSON_VERSION_CODE, PrefKeys.SMS_FILTER_VERSION_CODE, PrefKeys.SMS_MODEL_VERSION_CODE};

    private static IYPJSonDownloadCallback sCallback;

    public static void setIYPJSonDownloadCallback(IYPJSonDownloadCallback callback) {
        sCallback = callback;
    }

    /** pkgFile is the downloaded pack; its data files lie beside it once unzipped. */
    public static void checkVer(File pkgFile, int type) {
        long start = System.currentTimeMillis();
        File data = new File(pkgFile.getParentFile(), FILE_NAMES[type]);
        if (!data.exists() || !PrefUtil.isInitialized()) {
            return;
        }
        PrefUtil.setKey(VERSION_KEYS[type], PrefUtil.getKeyInt(VERSION_KEYS[type]) + 1);
        if (type == TYPE_YP_JSON && sCallback != null) {
            sCallback.onDownloadCompleted(0, (int) (System.currentTimeMillis() - start));
        }
    }
}
