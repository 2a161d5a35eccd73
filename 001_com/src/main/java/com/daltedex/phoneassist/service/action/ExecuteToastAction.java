package com.daltedex.phoneassist.service.action;

import com.daltedex.phoneassist.sdk.IActionDriver;
import com.daltedex.phoneassist.service.PhoneassistSystem;

import org.xmlpull.v1.XmlPullParser;

/** Runs (type execute) or shows (type show) the toasts of the feature fid. */
public class ExecuteToastAction extends PresentAction {

    private final String mFid;
    private final boolean mShow;

    public ExecuteToastAction(XmlPullParser parser) {
        super(parser);
        mFid = required(parser, "fid");
        mShow = "show".equals(parser.getAttributeValue(null, "type"));
    }

    @Override
    public boolean execute(IActionDriver driver, String toastId) {
        return PhoneassistSystem.getInstance().executeFeature(mFid, mShow);
    }
}
