package com.daltedex.phoneassist.service.toast;

import org.xmlpull.v1.XmlPullParser;

/** A toast offered as a launcher shortcut. */
public class DesktopShortcutToast extends PresentToast {

    public DesktopShortcutToast(XmlPullParser parser) {
        super(parser);
    }
}
