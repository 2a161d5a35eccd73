package com.daltedex.phoneassist.service.action;

import com.daltedex.phoneassist.sdk.IActionDriver;

import org.xmlpull.v1.XmlPullParser;

/**
 * What a toast does when the user acts on it (the config's action element), carried out through
 * the host's IActionDriver.
 */
public abstract class PresentAction {

    protected final String mPackageName;
    protected final String mData;
    protected final String mIntent;
    protected final String mUrl;
    protected final String mAppName;
    protected final String mTitle;
    protected final boolean mRequestToken;
    protected final boolean mNeedInstall;

    public PresentAction(XmlPullParser parser) {
        mPackageName = parser.getAttributeValue(null, "packageName");
        mData = parser.getAttributeValue(null, "data");
        mIntent = parser.getAttributeValue(null, "intent");
        mUrl = parser.getAttributeValue(null, "url");
        mAppName = parser.getAttributeValue(null, "appName");
        mTitle = parser.getAttributeValue(null, "title");
        mRequestToken = Boolean.parseBoolean(parser.getAttributeValue(null, "requestToken"));
        mNeedInstall = Boolean.parseBoolean(parser.getAttributeValue(null, "needInstall"));
    }

    protected static String required(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            throw new IllegalArgumentException(name);
        }
        return value;
    }

    /** Carries the action out for the toast; false when it could not. */
    public abstract boolean execute(IActionDriver driver, String toastId);
}
