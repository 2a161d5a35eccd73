package com.daltedex.phoneassist.sdk.utils;

import com.daltedex.phoneassist.service.PhoneassistSystem;

import java.io.File;

/**
 * Where the promotion assistant keeps what it downloads (toast images).
 */
public class DownloadUtil {

    public static File prepareDir() {
        File dir = new File(PhoneassistSystem.getInstance().getContext().getFilesDir(), "phoneassist");
        dir.mkdirs();
        return dir;
    }
}
