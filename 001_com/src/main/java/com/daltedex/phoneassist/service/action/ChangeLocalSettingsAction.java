package com.daltedex.phoneassist.service.action;

import com.daltedex.phoneassist.sdk.IActionDriver;

import org.xmlpull.v1.XmlPullParser;

/** Sets the host's setting name (of type bool, integer, long or string) to data. */
public class ChangeLocalSettingsAction extends PresentAction {

    private final String mName;
    private final String mType;
    private final boolean mOnlyForDefault;

    public ChangeLocalSettingsAction(XmlPullParser parser) {
        super(parser);
        mName = required(parser, "name");
        mType = required(parser, "type");
        required(parser, "data");
        mOnlyForDefault = Boolean.parseBoolean(parser.getAttributeValue(null, "onlyForDefault"));
    }

    @Override
    public boolean execute(IActionDriver driver, String toastId) {
        switch (mType) {
            case "bool":
                return driver.changeBoolSetting(mName, Boolean.parseBoolean(mData), mOnlyForDefault);
            case "integer":
                return driver.changeIntSetting(mName, Integer.parseInt(mData), mOnlyForDefault);
            case "long":
                return driver.changeLongSetting(mName, Long.parseLong(mData), mOnlyForDefault);
            case "string":
                return driver.changeStringSetting(mName, mData, mOnlyForDefault);
            default:
                return false;
        }
    }
}
