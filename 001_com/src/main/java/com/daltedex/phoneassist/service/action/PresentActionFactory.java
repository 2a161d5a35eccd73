package com.daltedex.phoneassist.service.action;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Maps the "action" attribute of the parser's current element to a PresentAction subclass; callers
 * must treat null as "no usable action".
 */
public class PresentActionFactory {

	public static PresentAction generate(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		String action = parser.getAttributeValue(null, "action");
		if (action != null) {
			try {
				PresentAction p = null;
				// Names are matched case-sensitively; an unrecognised name leaves p null, so an
				// unknown action and a malformed one both return null.
				if (action.equals("launchLocalApp"))
					p = new LaunchLocalAppAction(parser);
				else if (action.equals("downloadInStatus"))
					p = new DownloadInStatusAction(parser);
				else if (action.equals("downloadInBackground"))
					p = new DownloadInBackgroundAction(parser);
				else if (action.equals("launchWebView"))
					p = new LaunchWebViewAction(parser);
				else if (action.equals("launchAppInstaller"))
					p = new LaunchAppInstallerAction(parser);
				else if (action.equals("changeLocalSettings"))
					p = new ChangeLocalSettingsAction(parser);
				else if (action.equals("dummy"))
					p = new DummyAction(parser);
				else if(action.equals("executeOther"))
					p = new ExecuteToastAction(parser);
				return p;
			} catch (IllegalArgumentException e) {
				// a malformed action element yields no action
				return null;
			}
		} else {
			// An element without an "action" attribute also produces no action.
			return null;
		}
	}

}
