/*
 * Feature that never matches, as matchSpecial returns false, and whose constructor replaces the
 * timing, priority, dependency and version fields with fixed values after the superclass
 * constructor runs.
 */
package com.daltedex.phoneassist.service.feature;

import org.xmlpull.v1.XmlPullParser;

public class ToastDrivenFeature extends PresentFeature {

	public ToastDrivenFeature(XmlPullParser parser) throws IllegalArgumentException {
		super(parser);
		this.initialPromptDays = 0;
		this.promptInterval = 0;
		this.promptTimes = -1;
		this.priority = 2;
		this.mDependencySettingKey = null;
		this.mStartTime = -1;
		this.mExpiredTime = -1;
		this.mStartSelfVersion = -1;
		this.mEndSelfVersion = -1;
	}
	
	@Override
	protected boolean matchSpecial(String intent) {		
		return false;
	}
	
	@Override
	protected void dumpSpecial() {
	}

}
