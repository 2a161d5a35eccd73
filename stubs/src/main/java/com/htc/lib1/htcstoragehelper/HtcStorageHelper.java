/*
 * Stand-in for the vendor storage helper: the root folders of the mounted removable storage
 * volumes (SD cards), read from Android's storage manager.
 */
package com.htc.lib1.htcstoragehelper;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HtcStorageHelper {

    public static File[] getRemovableStorageDirs(Context context) {
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<File> dirs = new ArrayList<File>();
        for (StorageVolume volume : storage.getStorageVolumes()) {
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())
                    && volume.getDirectory() != null) {
                dirs.add(volume.getDirectory());
            }
        }
        return dirs.toArray(new File[dirs.size()]);
    }
}
