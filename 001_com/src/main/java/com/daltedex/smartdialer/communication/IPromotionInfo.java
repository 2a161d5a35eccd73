/*
 * Short and long promotion tips with a preferred color as an int, plus tracking.
 */
package com.daltedex.smartdialer.communication;

import com.daltedex.phoneservice.ITracking;

public interface IPromotionInfo extends ITracking {

    public String getShortTip();

    public String getLongTip();

    public int preferredColor();

}
