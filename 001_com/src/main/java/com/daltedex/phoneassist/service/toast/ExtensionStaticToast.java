package com.daltedex.phoneassist.service.toast;

import org.xmlpull.v1.XmlPullParser;

/** A toast shown at a fixed place of the host's screens. */
public class ExtensionStaticToast extends PresentToast {

    public ExtensionStaticToast(XmlPullParser parser) {
        super(parser);
    }
}
