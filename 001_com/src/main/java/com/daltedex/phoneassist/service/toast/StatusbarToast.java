package com.daltedex.phoneassist.service.toast;

import org.xmlpull.v1.XmlPullParser;

/** A toast shown as a notification in the status bar. */
public class StatusbarToast extends PresentToast {

    public StatusbarToast(XmlPullParser parser) {
        super(parser);
    }
}
