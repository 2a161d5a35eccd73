/*
 * Holds an SMS classification code and a flag for whether that classification is pseudo.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

public class SmsType {
    /**
     * Codes stored in mType; the constructor does not check that a value lies in 1 to 8.
     */
    public static final int NORMAL = 1;
    public static final int FRAUD = 2;
    public static final int CRANK = 3;
    public static final int BALANCE = 4;
    public static final int EXPRESS = 5;
    public static final int GROUP = 6;
    public static final int TRAIN = 7;
    public static final int AIRPLANE = 8;

    private int mType;
    private boolean mIsPseudo;

    public SmsType(int type, boolean isPseudo) {
        mType = type;
        mIsPseudo = isPseudo;
    }

    public int getType() {
        return mType;
    }

    public boolean isPseudo() {
        return mIsPseudo;
    }

}
