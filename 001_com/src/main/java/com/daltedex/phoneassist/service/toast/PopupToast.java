package com.daltedex.phoneassist.service.toast;

import org.xmlpull.v1.XmlPullParser;

/** A toast shown as a popup over the host's screen. */
public class PopupToast extends PresentToast {

    public PopupToast(XmlPullParser parser) {
        super(parser);
    }
}
