package com.daltedex.phoneassist.service.toast;

import org.xmlpull.v1.XmlPullParser;

/** A toast shown as guide points over the host's screens. */
public class GuidePointsToast extends PresentToast {

    public GuidePointsToast(XmlPullParser parser) {
        super(parser);
    }
}
