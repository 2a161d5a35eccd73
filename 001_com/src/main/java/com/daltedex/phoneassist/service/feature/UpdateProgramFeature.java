package com.daltedex.phoneassist.service.feature;

import android.util.Log;

import com.daltedex.phoneassist.service.PhoneassistSystem;

import org.xmlpull.v1.XmlPullParser;

/** Offers the host's own update while its version is below latestVersion. */
public class UpdateProgramFeature extends PresentFeature {

    private final int mLatestVersion;

    public UpdateProgramFeature(XmlPullParser parser) {
        super(parser);
        mLatestVersion = intAttr(parser, "latestVersion", -1);
        if (mLatestVersion == -1) {
            throw new IllegalArgumentException("latestVersion");
        }
    }

    @Override
    protected boolean matchSpecial(String action) {
        return PhoneassistSystem.getInstance().getHostVersionCode() < mLatestVersion;
    }

    @Override
    protected void dumpSpecial() {
        Log.d("PresentDebug", "latestVersion=" + mLatestVersion);
    }
}
