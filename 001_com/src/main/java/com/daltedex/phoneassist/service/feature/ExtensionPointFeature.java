package com.daltedex.phoneassist.service.feature;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/** Shown when the host reaches the named extension point (its event is the point's name). */
public class ExtensionPointFeature extends PresentFeature {

    private final String mExtensionPoint;

    public ExtensionPointFeature(XmlPullParser parser) {
        super(parser);
        mExtensionPoint = parser.getAttributeValue(null, "extensionPoint");
        if (mExtensionPoint == null) {
            throw new IllegalArgumentException("extensionPoint");
        }
    }

    @Override
    protected boolean matchSpecial(String action) {
        return mExtensionPoint.equals(action);
    }

    @Override
    protected void dumpSpecial() {
        Log.d("PresentDebug", "extensionPoint=" + mExtensionPoint);
    }
}
