package com.daltedex.phoneassist.service.action;

import android.content.Intent;

import com.daltedex.phoneassist.sdk.IActionDriver;

import org.xmlpull.v1.XmlPullParser;

/** Opens the app store's page of packageName. */
public class LaunchAppInstallerAction extends PresentAction {

    public LaunchAppInstallerAction(XmlPullParser parser) {
        super(parser);
        required(parser, "packageName");
    }

    @Override
    public boolean execute(IActionDriver driver, String toastId) {
        return driver.launchApp(null, Intent.ACTION_VIEW, "market://details?id=" + mPackageName);
    }
}
