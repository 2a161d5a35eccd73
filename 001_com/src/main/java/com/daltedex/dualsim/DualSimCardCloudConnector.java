package com.daltedex.dualsim;

import android.content.Context;

import com.daltedex.smartdialer.websearch.WebSearchUrlString;
import com.daltedex.utils.AsyncTextUploader;

/**
 * Sends what a scan found about this phone model to the SDK's server (PUT /dualsim/upload), once:
 * the text is kept until an upload succeeds.
 */
public class DualSimCardCloudConnector {

    public static void put(Context context, String info) {
        PrefUtil.setKey(DualSimInfoScanner.DUALSIM_DETECTINFO_UPLOAD, info);
        PrefUtil.setKey(DualSimInfoScanner.UPLOAD_DONE, false);
        checkAndUploadAsync(context);
    }

    public static void checkAndUploadAsync(Context context) {
        String info = PrefUtil.getKeyString(DualSimInfoScanner.DUALSIM_DETECTINFO_UPLOAD, null);
        if (info == null || PrefUtil.getKeyBoolean(DualSimInfoScanner.UPLOAD_DONE, false)) {
            return;
        }
        AsyncTextUploader.uploadAsync(WebSearchUrlString.getServer() + "/dualsim/upload", info,
                new AsyncTextUploader.IUploadListener() {
                    @Override
                    public void uploadDone(boolean success) {
                        if (success) {
                            PrefUtil.setKey(DualSimInfoScanner.UPLOAD_DONE, true);
                        }
                    }
                });
    }
}
