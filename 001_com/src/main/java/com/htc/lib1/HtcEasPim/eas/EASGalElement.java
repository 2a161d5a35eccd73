/*
 * Stand-in for one entry of the mail app's Exchange global address list (GAL) search answer, as
 * the app reads it: names, e-mail address, phones, company and title.
 */
package com.htc.lib1.HtcEasPim.eas;

public class EASGalElement {

    private String mDisplayName;
    private String mFirstName;
    private String mLastName;
    private String mAlias;
    private String mEmailAddress;
    private String mPhone;
    private String mHomePhone;
    private String mMobilePhone;
    private String mCompany;
    private String mTitle;

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getHomePhone() {
        return mHomePhone;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getTitle() {
        return mTitle;
    }
}
