/*
 * Defines the integer codes that identify contact account types and shares them as constants.
 */
package com.htc.dialerservice.util;

/**
 * This class identifies Account type value.
 */
public interface AccountTypeConstant {
    /**
     * One more than the largest code, 28, so it can size an array indexed by code; codes 4 to 9
     * have no name.
     */
    public static final int COUNT = 29;
    public static final int SIM = 1;
    public static final int SUB_SIM = 2;
    public static final int RUIM = 3;
    public static final int SIM_SLOT2 = 28;
    public static final int CS = 27;
    public static final int LININ = 26;
    public static final int WINDOWSLIVE = 25;
    public static final int SINAWEIBO = 24;
    public static final int RENREN = 23;
    public static final int QZONE = 22;
    public static final int QQWEIBO = 21;
    public static final int QQIM = 20;
    public static final int PLURK = 19;
    public static final int PC = 18;
    /**
     * Has the same value, 18, as PC, so a lookup from code to name cannot tell the two apart.
     */
    public static final int DEFAULT = 18;
    public static final int TWITTER = 17;
    public static final int MYPHONEBOOK = 16;
    public static final int KAIXIN = 15;
    public static final int EXCHANGE = 14;
    public static final int GOOGLE = 13;
    public static final int FLICKR = 12;
    public static final int FACEBOOK = 11;
    public static final int LINKED = 10;

}
