/*
 * Picks the PresentFeature subclass named by the parser's current element and builds it from that
 * parser, so each constructor reads its own attributes at the same position. An unknown name
 * returns null. getName is null unless the parser sits on a tag, and tag.equals would then throw a
 * NullPointerException.
 */
package com.daltedex.phoneassist.service.feature;

import android.util.Log;

import com.daltedex.phoneassist.service.PhoneassistSystem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PresentFeatureFactory {
	public static PresentFeature generate(XmlPullParser parser) throws XmlPullParserException, IOException {
		String tag = parser.getName();
		if (PhoneassistSystem.DUMPINFO) {
			Log.e("PresentFeatureFactory", tag);
		}
		
		PresentFeature result = null;
		try {
			if (tag.equals("promoApp")) {
				result = new AppPromoteFeature(parser);
			} else if (tag.equals("keywordAppPromo")) {
				result = new KeywordAppPromoteFeature(parser);
			} else if (tag.equals("newWordsUpdate")) {
				result = new NewWordsUpdateFeature(parser);
			} else if (tag.equals("periodicTask")) {
				result = new PeriodicTaskFeature(parser);
			} else if (tag.equals("personalEvent")) {
				result = new PersonalEventFeature(parser);
			} else if (tag.equals("pushEvent")) {
				result = new PushEventFeature(parser);
			} else if (tag.equals("appSensitivePromo")) {
				result = new SensitiveAppPromoteFeature(parser);
			} else if (tag.equals("appSensitiveUsage")) {
				result = new SensitiveAppUsageFeature(parser);
			} else if (tag.equals("updateProgram")) {
				result = new UpdateProgramFeature(parser);
			} else if (tag.equals("extensionPointFeature")) {
				result = new ExtensionPointFeature(parser);
			} else if (tag.equals("toastDriven")) {
				result = new ToastDrivenFeature(parser);
			}
		} catch (IllegalArgumentException e) {
			result = null;
		}
		
		return result;
	}
}
