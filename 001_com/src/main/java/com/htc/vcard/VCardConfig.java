package com.htc.vcard;

/** The kinds of vCard the app writes: its bits choose the version (2.1 unless FLAG_V30 is set). */
public class VCardConfig {
    /** The vCard is written as version 3.0. */
    public static final int FLAG_V30 = 1;

    /** A vCard 2.1 for any receiver. */
    public static final int VCARD_TYPE_DEFAULT = 0x08000000;

    /** A vCard 2.1 for Japanese mobile phones. */
    public static final int VCARD_TYPE_V21_JAPANESE_MOBILE = 402653192;

    /** The type a name stands for: "v30..." a vCard 3.0, "v21_japanese_mobile", else the default. */
    public static int getVCardTypeFromString(String name) {
        if (name == null) {
            return VCARD_TYPE_DEFAULT;
        }
        if (name.startsWith("v30")) {
            return VCARD_TYPE_DEFAULT | FLAG_V30;
        }
        return "v21_japanese_mobile".equals(name) ? VCARD_TYPE_V21_JAPANESE_MOBILE : VCARD_TYPE_DEFAULT;
    }

    public static boolean isVersion30(int vcardType) {
        return (vcardType & FLAG_V30) != 0;
    }
}
