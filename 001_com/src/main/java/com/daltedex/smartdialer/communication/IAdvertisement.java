/*
 * One advertisement: title texts, large and small image URIs, a navigation CTUrl and scenarios,
 * with ITracking plus per-scenario trackUserBehavior.
 */
package com.daltedex.smartdialer.communication;

import android.net.Uri;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.ITracking;

public interface IAdvertisement extends ITracking {

    public String getTitle();

    public String getSubTitle();

    public Uri getLargeImageUrl();

    public Uri getSmallImageUrl();

    public CTUrl getNavigationUrl();

    public int getScenarios();

    public void trackUserBehavior(int scenario);

}
