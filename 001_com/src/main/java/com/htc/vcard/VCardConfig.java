package com.htc.vcard;

/** The kinds of vCard the app writes: its bits choose the version (2.1 unless FLAG_V30 is set). */
public class VCardConfig {
    /** The vCard is written as version 3.0. */
    public static final int FLAG_V30 = 1;

    /** A vCard 2.1 for any receiver. */
    public static final int VCARD_TYPE_DEFAULT = 0x08000000;

    public static boolean isVersion30(int vcardType) {
        return (vcardType & FLAG_V30) != 0;
    }
}
