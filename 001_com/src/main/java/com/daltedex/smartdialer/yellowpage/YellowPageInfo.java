package com.daltedex.smartdialer.yellowpage;

import com.daltedex.smartdialer.utils.ExternalStorage;

import java.io.File;

/**
 * A city pack on this device, as its descriptor (<id>.tcy) tells it.
 */
public class YellowPageInfo {

    public final String id;
    public final String name;
    public final int type;
    public final int baseVersion;
    public final int curVersion;
    public final boolean compatible;
    private long mSize;

    public YellowPageInfo(String id, String name, int type, int baseVersion, int curVersion, boolean compatible) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.baseVersion = baseVersion;
        this.curVersion = curVersion;
        this.compatible = compatible;
    }

    /** Adds up the pack's files, in the data path and on external storage. */
    public void countSize(String dataPath) {
        long size = 0;
        File[] dirs = {dataPath == null ? null : new File(dataPath), ExternalStorage.getDirectory("yellowpage")};
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            size += new File(dir, id + ".tcy").length();
            for (String postfix : YellowPageManager.DATA_POSTFIX) {
                size += new File(dir, id + postfix).length();
            }
        }
        mSize = size;
    }

    public long getSize() {
        return mSize;
    }
}
