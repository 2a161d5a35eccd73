package com.daltedex.phoneassist.service.feature;

import android.os.RemoteException;
import android.text.TextUtils;

import com.daltedex.phoneassist.service.PhoneassistSystem;

import org.xmlpull.v1.XmlPullParser;

import java.util.regex.Pattern;

/** Promotes an app only inside hosts whose package matches one of app's patterns (";"-separated). */
public class SensitiveAppPromoteFeature extends AppPromoteFeature {

    private final String[] mHostPatterns;

    public SensitiveAppPromoteFeature(XmlPullParser parser) {
        super(parser);
        String apps = parser.getAttributeValue(null, "app");
        if (apps == null) {
            throw new IllegalArgumentException("app");
        }
        mHostPatterns = apps.split(";");
    }

    @Override
    protected boolean matchSpecial(String action) {
        String host = null;
        try {
            host = PhoneassistSystem.getInstance().getNativeAppInfo().getHostPackageName();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String pattern : mHostPatterns) {
            if (Pattern.matches(pattern, host)) {
                return super.matchSpecial(action);
            }
        }
        return false;
    }
}
