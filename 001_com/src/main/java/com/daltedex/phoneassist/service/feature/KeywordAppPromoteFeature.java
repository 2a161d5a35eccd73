package com.daltedex.phoneassist.service.feature;

import org.xmlpull.v1.XmlPullParser;

/** Promotes an app when the host's event names one of the keywords (separated by ";"). */
public class KeywordAppPromoteFeature extends AppPromoteFeature {

    private final String[] mKeywords;

    public KeywordAppPromoteFeature(XmlPullParser parser) {
        super(parser);
        String keywords = parser.getAttributeValue(null, "keywords");
        if (keywords == null) {
            throw new IllegalArgumentException("keywords");
        }
        mKeywords = keywords.split(";");
    }

    @Override
    protected boolean matchSpecial(String action) {
        if (action == null) {
            return false;
        }
        for (String keyword : mKeywords) {
            if (action.contains(keyword)) {
                return super.matchSpecial(action);
            }
        }
        return false;
    }
}
