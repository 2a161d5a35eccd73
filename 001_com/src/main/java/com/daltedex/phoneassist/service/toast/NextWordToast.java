package com.daltedex.phoneassist.service.toast;

import org.xmlpull.v1.XmlPullParser;

/** A toast shown after the next word typed. */
public class NextWordToast extends PresentToast {

    public NextWordToast(XmlPullParser parser) {
        super(parser);
    }
}
