package com.daltedex.phoneassist.service.feature;

import org.xmlpull.v1.XmlPullParser;

/** A promotion for a personal event (its dates given by the window). Like a push event, it has no condition of its own. */
public class PersonalEventFeature extends PushEventFeature {

    public PersonalEventFeature(XmlPullParser parser) {
        super(parser);
    }
}
