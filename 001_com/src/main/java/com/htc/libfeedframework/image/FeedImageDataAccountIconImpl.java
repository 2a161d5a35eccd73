/*
 * Image data for an account icon, identified by the "key-string-account-name" string in the
 * wrapped FeedImageData. That string is both the validity test and the cache key. load turns it
 * into a Bitmap of 16 by 16 dp for the device through BitmapUtilities.getAccountIcon, and returns
 * null when no Context is given.
 */
package com.htc.libfeedframework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.htc.libfeedframework.util.BitmapUtilities;
import com.htc.libfeedframework.util.Logger;

/**
 * Image data for account icons.
 */
/*package*/ class FeedImageDataAccountIconImpl extends FeedImageDataImpl {

    private static final String LOG_TAG = FeedImageDataAccountIconImpl.class.getSimpleName();

    /**
     * Size in density-independent pixels; load converts it to pixels with the display density.
     */
    private static final float DEFAULT_IMAGE_WIDTH_DP = 16.0f;
    private static final float DEFAULT_IMAGE_HEIGHT_DP = 16.0f;

    private final FeedImageData m_FeedImageDataAccountIcon;

    protected FeedImageDataAccountIconImpl(FeedImageData feedImageDataAccountIcon) {
        super(feedImageDataAccountIcon);
        m_FeedImageDataAccountIcon = feedImageDataAccountIcon;
    }

    @Override
    public String getCacheKey() {
        // Entries with the same account string share one cache entry.
        return getAccountType();
    }
    
    @Override
    public boolean isValid() {
        String account = getAccountType();
        // Both null and an empty string count as invalid.
        return (account != null && account.length() > 0);
    }
    
    @Override
    public Bitmap load(Context context, Bundle bundleLoadOptions) {
        
        long lStartTime = System.currentTimeMillis();
        
        String account = getAccountType();
        
        Bitmap accountIcon = null;

        // Without a Context there is no display density or resources, so the method logs and
        // returns null.
        if (context == null) {
            Logger.w(LOG_TAG, "%s : Context is null, cannot load icon : account=%s", this, account);
        } else {
            Logger.df(LOG_TAG, ">>load %s : account=%s", this, account);

            float density = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 16 × 1.5
            // = 24.0 gives 24; at density 1.3, 20.8 + 0.5 = 21.3 gives 21.
            int nDefaultWidth = (int)(DEFAULT_IMAGE_WIDTH_DP * density + 0.5f);
            int nDefaultHeight = (int)(DEFAULT_IMAGE_HEIGHT_DP * density + 0.5f);

            accountIcon = BitmapUtilities.getAccountIcon(context, account, nDefaultWidth, nDefaultHeight);

            Logger.df(LOG_TAG, "<<load %s, %dms", this, System.currentTimeMillis() - lStartTime);
        }
        
        return accountIcon;
    }
    
    @Override
    public String toString() {
        return "AccountIcon@" + Integer.toHexString(hashCode());
    }

    private String getAccountType() {
        return m_FeedImageDataAccountIcon.getString("key-string-account-name");
    }
}
