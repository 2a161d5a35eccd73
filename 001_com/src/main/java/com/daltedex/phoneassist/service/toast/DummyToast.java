package com.daltedex.phoneassist.service.toast;

import org.xmlpull.v1.XmlPullParser;

/** A toast never shown: its action runs at once. */
public class DummyToast extends PresentToast {

    public DummyToast(XmlPullParser parser) {
        super(parser);
    }
}
