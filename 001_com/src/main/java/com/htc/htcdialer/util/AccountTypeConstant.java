/*
 * Integer codes for account types, kept as interface constants; DEFAULT holds 18, the same value
 * as PC, and every assigned code falls between 1 and 28, below COUNT.
 */
package com.htc.htcdialer.util;

public interface AccountTypeConstant {
    int COUNT = 29;
    int DEFAULT = 18;
    
    int SIM = 1;
    int SUB_SIM = 2;
    int RUIM = 3;

    int QQIM = 20;
    int PC = 18;
    int WINDOWSLIVE = 25;
    int SINAWEIBO = 24;
    int LINKED = 10;
    int FACEBOOK = 11;
    int FLICKR = 12;
    int PLURK = 19;
    int TWITTER = 17;
    int CS = 27;
    int KAIXIN = 15;
    int RENREN = 23;
    int QQWEIBO = 21;
    int QZONE = 22;
    int LININ = 26;
    int GOOGLE = 13;
    int EXCHANGE = 14;
    
    int MYPHONEBOOK = 16;
    int SIM_SLOT2 = 28;

}
