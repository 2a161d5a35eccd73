package com.daltedex.phoneassist.service.toast;

import org.xmlpull.v1.XmlPullParser;

/** A toast shown with cloud input results. */
public class CloudInputToast extends PresentToast {

    public CloudInputToast(XmlPullParser parser) {
        super(parser);
    }
}
