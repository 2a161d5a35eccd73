/*
 * Push-event feature with no extra checks: matchSpecial accepts every action and dumpSpecial does
 * nothing.
 */
package com.daltedex.phoneassist.service.feature;

import org.xmlpull.v1.XmlPullParser;

public class PushEventFeature extends PresentFeature {

	public PushEventFeature(XmlPullParser parser) {
		super(parser);
	}

	@Override
	public boolean matchSpecial(String action) {
		return true;
	}
	
	@Override
	protected void dumpSpecial() {
	}

}
