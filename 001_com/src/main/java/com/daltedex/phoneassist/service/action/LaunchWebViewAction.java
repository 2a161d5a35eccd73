package com.daltedex.phoneassist.service.action;

import com.daltedex.phoneassist.sdk.IActionDriver;

import org.xmlpull.v1.XmlPullParser;

/** Opens the page url (with the auth token when requestToken). */
public class LaunchWebViewAction extends PresentAction {

    public LaunchWebViewAction(XmlPullParser parser) {
        super(parser);
        required(parser, "url");
    }

    @Override
    public boolean execute(IActionDriver driver, String toastId) {
        return driver.openUrl(mUrl, mTitle != null ? mTitle : toastId, mRequestToken);
    }
}
