package com.daltedex.phoneassist.service.toast;

import org.xmlpull.v1.XmlPullParser;

/** A toast shown as a full-screen page. */
public class FullscreenToast extends PresentToast {

    public FullscreenToast(XmlPullParser parser) {
        super(parser);
    }
}
