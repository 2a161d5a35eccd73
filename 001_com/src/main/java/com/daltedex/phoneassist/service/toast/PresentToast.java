package com.daltedex.phoneassist.service.toast;

import com.daltedex.phoneassist.service.action.PresentAction;
import com.daltedex.phoneassist.service.feature.PresentFeature;

import org.xmlpull.v1.XmlPullParser;

/**
 * One promotion message of the config (a toast element inside its feature): its id, text, image
 * and the action the user can take. The kind of toast (its class) says where it is shown.
 */
public abstract class PresentToast {

    private final String mId;
    private final String mDisplay;
    private final String mDescription;
    private final String mImageUrl;
    private final String mActionConfirm;
    private String mImagePath;
    private PresentAction mAction;
    private PresentFeature mFeature;

    public PresentToast(XmlPullParser parser) {
        mId = parser.getAttributeValue(null, "id");
        if (mId == null) {
            throw new IllegalArgumentException("id");
        }
        mDisplay = parser.getAttributeValue(null, "display");
        mDescription = parser.getAttributeValue(null, "description");
        mImageUrl = parser.getAttributeValue(null, "imageUrl");
        mActionConfirm = parser.getAttributeValue(null, "actionConfirm");
    }

    public String getId() {
        return mId;
    }

    public String getDisplay() {
        return mDisplay;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    /** The text the user confirms before the action runs, or null to run it at once. */
    public String getActionConfirm() {
        return mActionConfirm;
    }

    public String getImagePathInner() {
        return mImagePath;
    }

    public void setImagePath(String path) {
        mImagePath = path;
    }

    public PresentAction getAction() {
        return mAction;
    }

    public void setAction(PresentAction action) {
        mAction = action;
    }

    public PresentFeature getFeature() {
        return mFeature;
    }

    public void setFeature(PresentFeature feature) {
        mFeature = feature;
    }
}
