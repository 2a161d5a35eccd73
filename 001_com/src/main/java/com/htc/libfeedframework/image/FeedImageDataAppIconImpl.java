/*
 * Image data for an app or activity icon, identified by a package name and an optional activity
 * name held as strings in the wrapped FeedImageData. load asks the PackageManager for the
 * activity's icon when an activity name is present, and for the application's icon otherwise. It
 * returns the Drawable, or null. The cache key joins both names, so icons of different activities
 * in one package are cached separately.
 */
package com.htc.libfeedframework.image;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.htc.libfeedframework.util.Logger;

/**
 * Image data for application and activity icons.
 */
/*package*/ class FeedImageDataAppIconImpl extends FeedImageDataImpl {

    private static final String LOG_TAG = FeedImageDataAppIconImpl.class.getSimpleName();
    
    private final FeedImageData m_FeedImageDataAppIcon;

    protected FeedImageDataAppIconImpl(final FeedImageData feedImageDataAppIcon) {
        super(feedImageDataAppIcon);
        m_FeedImageDataAppIcon = feedImageDataAppIcon;
    }

    
    @Override
    public String getCacheKey() {
        // Example: package "com.a" with activity "com.a.Main" gives "com.a/com.a.Main". With no
        // activity, string concatenation puts "null" after the slash.
        return getPackageName() + '/' + getActivityName();
    }
    
    @Override
    public boolean isValid() {
        String pkg = getPackageName();
        // Only the package is required; the activity name may be missing.
        return (pkg != null && pkg.length() > 0);
    }
    
    @Override
    public Drawable load(Context context, final Bundle bundleLoadOptions) {
        
        long lStartTime = System.currentTimeMillis();
        
        String pkg = getPackageName();
        String activity = getActivityName();
        
        Drawable appIcon = null;

        if (context == null) {
            Logger.w(LOG_TAG, "%s : Context is null, cannot load icon : activity=%s/%s", this, pkg, activity);
        } else {
            Logger.df(LOG_TAG, ">>load %s : activity=%s/%s", this, pkg, activity);
            
            PackageManager packageManager = context.getPackageManager();

            try {
                // A null or empty activity name selects the application icon; otherwise the
                // activity's own icon is looked up by ComponentName.
                if (activity == null || activity.length() == 0) {
                    appIcon = packageManager.getApplicationIcon(pkg);
                } else {
                    appIcon = packageManager.getActivityIcon(new ComponentName(pkg, activity));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package or activity is logged, and the result stays null instead of
                // the exception reaching the caller.
                Logger.w(LOG_TAG, e, "       %s : Package and/or activity not found", this);
            }

            Logger.df(LOG_TAG, "<<load %s, %dms", this, System.currentTimeMillis() - lStartTime);
        }
        
        return appIcon;
    }
    
    @Override
    public String toString() {
        return "AppIcon@" + Integer.toHexString(hashCode());
    }

    private String getActivityName() {
        return m_FeedImageDataAppIcon.getString("key-string-activity-name");
    }
    private String getPackageName() {
        return m_FeedImageDataAppIcon.getString("key-string-package-name");
    }
}
