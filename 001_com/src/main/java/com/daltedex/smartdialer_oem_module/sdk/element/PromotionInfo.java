/*
 * Holds short and long promotion tips, a display color and a tracking id; the string constructor
 * parses the color, the int constructor takes it as is.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.graphics.Color;

public class PromotionInfo
{
    private String mShortTip;
    private String mLongTip;

    private int mColor;
    private String mTrackingId;

    public PromotionInfo(String shortTip, String longTip, String color, String trackingId) {
        mShortTip = shortTip;
        mLongTip = longTip;

        try {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB"; on bad input the
            // exception is printed and mColor keeps its default 0.
            mColor = Color.parseColor(color);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        mTrackingId = trackingId;
    }

    public PromotionInfo(String shortTip, String longTip, int color, String trackingId) {
        mShortTip = shortTip;
        mLongTip = longTip;
        mColor = color;
        mTrackingId = trackingId;
    }

    public String getLongTip() {
        return mLongTip;
    }

    public String getShortTip() {
        return mShortTip;
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public int preferredColor() {
        return mColor;
    }
}
