package com.daltedex.smartdialer.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * The SDK's folders on external storage (city packs, downloads).
 */
public class ExternalStorage {

    private static final String ROOT_NAME = "daltedex";

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getSdcardRoot() {
        return Environment.getExternalStorageDirectory();
    }

    /** The named folder under the SDK's root, made when missing; null when storage is not writable. */
    public static File getDirectory(String name) {
        if (!isExternalStorageWritable()) {
            return null;
        }
        File dir = new File(new File(getSdcardRoot(), ROOT_NAME), name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /** Free bytes on external storage, 0 when it is not writable. */
    public static long getSDFreeSize() {
        if (!isExternalStorageWritable()) {
            return 0;
        }
        StatFs stat = new StatFs(getSdcardRoot().getPath());
        return stat.getAvailableBytes();
    }
}
