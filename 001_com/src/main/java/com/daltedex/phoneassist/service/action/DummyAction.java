package com.daltedex.phoneassist.service.action;

import com.daltedex.phoneassist.sdk.IActionDriver;

import org.xmlpull.v1.XmlPullParser;

/** A toast that only informs: acting on it closes it. */
public class DummyAction extends PresentAction {

    public DummyAction(XmlPullParser parser) {
        super(parser);
    }

    @Override
    public boolean execute(IActionDriver driver, String toastId) {
        driver.close(toastId);
        return true;
    }
}
