package com.daltedex.phoneassist.service.config;

import android.util.Xml;

import com.daltedex.phoneassist.service.GlobalStrategy;
import com.daltedex.phoneassist.service.Phoneassists;
import com.daltedex.phoneassist.service.action.PresentAction;
import com.daltedex.phoneassist.service.action.PresentActionFactory;
import com.daltedex.phoneassist.service.feature.PresentFeature;
import com.daltedex.phoneassist.service.feature.PresentFeatureFactory;
import com.daltedex.phoneassist.service.toast.PresentToast;
import com.daltedex.phoneassist.service.toast.PresentToastFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the promotion config (PresentConfigXmlTag): Rules holds a strategy and messages; each
 * feature in messages holds its toasts, each toast its action. An element the factories do not
 * know is skipped with what it holds.
 */
public class PresentConfigParser {

    public Phoneassists parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        Phoneassists result = new Phoneassists();
        PresentFeature feature = null;
        PresentToast toast = null;
        int featureDepth = -1;
        int toastDepth = -1;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG) {
                if (parser.getDepth() == toastDepth) {
                    toast = null;
                    toastDepth = -1;
                } else if (parser.getDepth() == featureDepth) {
                    feature = null;
                    featureDepth = -1;
                }
                continue;
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (PresentConfigXmlTag.STRATEGY_ROOT.equals(tag)) {
                result.setGlobalStrategy(new GlobalStrategy(parser));
            } else if (toast != null) {
                if (PresentConfigXmlTag.ACTION_ROOT.equals(tag)) {
                    PresentAction action = PresentActionFactory.generate(parser);
                    toast.setAction(action);
                }
            } else if (feature != null) {
                PresentToast created = PresentToastFactory.generate(parser);
                if (created != null) {
                    feature.addToast(created);
                    toast = created;
                    toastDepth = parser.getDepth();
                } else {
                    skipElement(parser);
                }
            } else if (parser.getDepth() == 3) {
                feature = PresentFeatureFactory.generate(parser);
                if (feature != null) {
                    result.addFeature(feature);
                    featureDepth = parser.getDepth();
                }
            }
        }
        return result;
    }

    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int event;
        do {
            event = parser.next();
        } while (event != XmlPullParser.END_DOCUMENT
                && (event != XmlPullParser.END_TAG || parser.getDepth() > depth));
    }
}
