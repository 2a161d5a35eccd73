/*
 * Stand-in for the PenPower handwriting recognition engine, a native library that is not on this
 * device. Connecting fails (a non-zero code), and recognition leaves the result buffer as it is,
 * so no candidates are found.
 */
package com.penpower.apparch.keyboard.handwrite;

public class JniPenPowerEngine {

    /** The engine is absent: always the failure code -1. */
    public static int PPHWRConnect(byte[] dataPath, boolean userDictionary, byte[] userPath,
            boolean learnDictionary, byte[] learnPath, boolean extraDictionary, byte[] extraPath,
            byte[] packageName) {
        return -1;
    }

    public static int PPHWRDisconnect() {
        return 0;
    }

    public static int PPHWRSetType(int type) {
        return 0;
    }

    public static int PPHWRSetLocaleFavor(int locale) {
        return 0;
    }

    /** Writes no candidates into result. */
    public static int PPHWROverlapWrite(short[] strokes, char[] result, short mode, byte[] config) {
        return 0;
    }
}
