package com.daltedex.phoneassist.service.toast;

import org.xmlpull.v1.XmlPullParser;

/** A toast shown in the host's toolbar. */
public class ToolbarToast extends PresentToast {

    public ToolbarToast(XmlPullParser parser) {
        super(parser);
    }
}
