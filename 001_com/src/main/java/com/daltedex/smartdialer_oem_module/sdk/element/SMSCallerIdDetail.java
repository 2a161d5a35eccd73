/*
 * Holds the number, display name, logo name and logo path for one SMS sender entry.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

public class SMSCallerIdDetail {
    private String mName;
    private String mLogoName;
    private String mNumber;
    private String mLogoPath;

    public SMSCallerIdDetail(String number, String name, String logoname, String logopath) {
        mNumber = number;
        mName = name;
        mLogoName = logoname;
        mLogoPath = logopath;
    }

    public String getLogoName() {
        return mLogoName;
    }

    public String getLogoPath() {
        return mLogoPath;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

}
