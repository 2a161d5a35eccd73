package com.daltedex.phoneassist.service.action;

import com.daltedex.phoneassist.sdk.IActionDriver;

import org.xmlpull.v1.XmlPullParser;

/** Downloads the app at url with a progress notification, installing it when needInstall. */
public class DownloadInStatusAction extends PresentAction {

    public DownloadInStatusAction(XmlPullParser parser) {
        super(parser);
        required(parser, "url");
    }

    @Override
    public boolean execute(IActionDriver driver, String toastId) {
        driver.download(0, mUrl, (mAppName != null ? mAppName : toastId) + ".apk", toastId, mNeedInstall);
        return true;
    }
}
