package com.daltedex.phoneassist.service.feature;

import org.xmlpull.v1.XmlPullParser;

/** Announces new words for the host's input; shown whenever its window and counts allow. Like a push event, it has no condition of its own. */
public class NewWordsUpdateFeature extends PushEventFeature {

    public NewWordsUpdateFeature(XmlPullParser parser) {
        super(parser);
    }
}
