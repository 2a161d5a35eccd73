package com.daltedex.phoneassist.service.feature;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.daltedex.phoneassist.service.PhoneassistSystem;

import org.xmlpull.v1.XmlPullParser;

/** Promotes the app packageName while it is missing or no newer than packageOldVersion. */
public class AppPromoteFeature extends PresentFeature {

    public final String packageName;
    public final int packageOldVersion;

    public AppPromoteFeature(XmlPullParser parser) {
        super(parser);
        packageName = parser.getAttributeValue(null, "packageName");
        if (packageName == null) {
            throw new IllegalArgumentException("packageName");
        }
        packageOldVersion = intAttr(parser, "packageOldVersion", -1);
    }

    @Override
    protected boolean matchSpecial(String action) {
        PackageInfo info = PhoneassistSystem.getInstance().getPackageInfo(packageName);
        return info == null || info.versionCode <= packageOldVersion;
    }

    @Override
    protected void dumpSpecial() {
        Log.d("PresentDebug", "packageName=" + packageName + " packageOldVersion=" + packageOldVersion);
    }
}
