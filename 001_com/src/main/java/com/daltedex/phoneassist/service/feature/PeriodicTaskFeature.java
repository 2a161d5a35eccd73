package com.daltedex.phoneassist.service.feature;

import org.xmlpull.v1.XmlPullParser;

/** A promotion repeated every promptInterval days. Like a push event, it has no condition of its own. */
public class PeriodicTaskFeature extends PushEventFeature {

    public PeriodicTaskFeature(XmlPullParser parser) {
        super(parser);
    }
}
