package com.daltedex.phoneservice.webview;

import com.daltedex.phoneservice.tracking.Tracking;

/**
 * Times each page load of a web view and tracks it (page, slot, back, external, when, duration),
 * or its error.
 */
public class PageLoadingStat {

    private long mStartTime;

    public void onPageStarted(String url) {
        mStartTime = System.currentTimeMillis();
    }

    public void onPageFinished(String url, String fromSlot, boolean isBacking, boolean fromCache, boolean external,
            int when) {
        Tracking tracking = new Tracking("track_id_page_loading");
        tracking.addParam("url", url);
        tracking.addParam("slot", fromSlot);
        tracking.addParam("back", isBacking);
        tracking.addParam("cache", fromCache);
        tracking.addParam("external", external);
        tracking.addParam("when", when);
        tracking.addParam("duration", mStartTime == 0 ? 0 : System.currentTimeMillis() - mStartTime);
        Tracking.trackUserBehavior(tracking.getTrackingInfo(), 0, false);
        mStartTime = 0;
    }

    public void onReceiveError(int errorCode, String failingUrl) {
        Tracking tracking = new Tracking("track_id_page_error");
        tracking.addParam("url", failingUrl);
        tracking.addParam("error", errorCode);
        Tracking.trackUserBehavior(tracking.getTrackingInfo(), 0, false);
    }
}
