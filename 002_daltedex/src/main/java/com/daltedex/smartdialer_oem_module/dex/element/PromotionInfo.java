package com.daltedex.smartdialer_oem_module.dex.element;

import com.daltedex.smartdialer.communication.IPromotionInfo;

/** A caller's promotion text, as the core hands it to the host. */
public class PromotionInfo implements IPromotionInfo {

    private final String mShortTip;
    private final String mLongTip;
    private final int mColor;
    private final String mTrackingId;

    public PromotionInfo(String shortTip, String longTip, int color, String trackingId) {
        mShortTip = shortTip;
        mLongTip = longTip;
        mColor = color;
        mTrackingId = trackingId;
    }

    public String getShortTip() {
        return mShortTip;
    }

    public String getLongTip() {
        return mLongTip;
    }

    public int preferredColor() {
        return mColor;
    }

    public String getTrackingId() {
        return mTrackingId;
    }
}
