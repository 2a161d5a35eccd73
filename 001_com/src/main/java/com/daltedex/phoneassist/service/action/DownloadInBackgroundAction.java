package com.daltedex.phoneassist.service.action;

import org.xmlpull.v1.XmlPullParser;

/** Downloads the app at url like DownloadInStatusAction; the host shows the same progress. */
public class DownloadInBackgroundAction extends DownloadInStatusAction {

    public DownloadInBackgroundAction(XmlPullParser parser) {
        super(parser);
    }
}
