package com.daltedex.phoneassist.service.action;

import com.daltedex.phoneassist.sdk.IActionDriver;

import org.xmlpull.v1.XmlPullParser;

/** Starts an app (packageName, with an intent action and data when given). */
public class LaunchLocalAppAction extends PresentAction {

    public LaunchLocalAppAction(XmlPullParser parser) {
        super(parser);
    }

    @Override
    public boolean execute(IActionDriver driver, String toastId) {
        return driver.launchApp(mPackageName, mIntent, mData);
    }
}
