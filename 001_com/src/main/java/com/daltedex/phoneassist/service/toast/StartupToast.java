package com.daltedex.phoneassist.service.toast;

import org.xmlpull.v1.XmlPullParser;

/** A toast shown when the host app starts. */
public class StartupToast extends PresentToast {

    public StartupToast(XmlPullParser parser) {
        super(parser);
    }
}
