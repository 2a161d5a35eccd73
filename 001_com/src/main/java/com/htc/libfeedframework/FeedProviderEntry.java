/*
 * Parcelable view of one FeedProviderMeta, used to pass a provider's description through a Parcel.
 * Flags live in the meta and are read or written through it. Order, the show-in-service flag, the
 * config Intent and the app icon travel in an extra Bundle that is filled at construction.
 * writeToParcel and CREATOR must keep the same field order: component name, label, description, a
 * four-element boolean array, then the extra Bundle. On reading, the meta's order and
 * show-in-service values are restored from that Bundle.
 */
package com.htc.libfeedframework;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.htc.libfeedframework.FeedProviderScanner.FeedProviderMeta;
import com.htc.libfeedframework.image.FeedImageData;
import com.htc.libfeedframework.util.Logger;

public class FeedProviderEntry implements Parcelable {
	private static final String LOG_TAG = FeedProviderEntry.class.getSimpleName();

    /**
     * Held by reference, not copied, so setEnabled and setShown change the caller's meta object
     * directly.
     */
    private FeedProviderMeta m_FeedProviderMeta;
    /**
     * Filled by updateExtra from the meta; replaced entirely by the unparcelled Bundle in CREATOR.
     */
    private Bundle m_bundleExtra = new Bundle();

    /**
     * Positions in the boolean array written to the parcel; the array length of 4 used by both the
     * reader and the writer must cover all four indices.
     */
    private static int BOOLEAN_INDEX_ENABLED = 0;
    private static int BOOLEAN_INDEX_SYSTEMAPP = BOOLEAN_INDEX_ENABLED + 1;
    private static int BOOLEAN_INDEX_FEEDSERVICE = BOOLEAN_INDEX_SYSTEMAPP + 1;
    private static int BOOLEAN_INDEX_SHOWN = BOOLEAN_INDEX_FEEDSERVICE + 1;


    public static final String KEY_EXTRA_INT_ORDER = "key_extra_int_order";
    public static final String KEY_EXTRA_BOOLEAN_SHOW_IN_SERVICE = "key_extra_boolean_show_in_service";
    public static final String KEY_EXTRA_FEEDIMAGEDATA_APPICON = "key_extra_feedimagedata_appicon";
    public static final String KEY_EXTRA_PARCELABLE_CONFIG_INTENT = "key_extra_parcelable_config_intent";

    public static final Parcelable.Creator<FeedProviderEntry> CREATOR = new Parcelable.Creator<FeedProviderEntry>() {
        @Override
        public FeedProviderEntry createFromParcel(Parcel in) {
            // Returns null only if reading fails before the entry is constructed; a later failure
            // yields an entry with partial data.
            FeedProviderEntry feedProviderEntry = null;
            FeedProviderMeta meta = new FeedProviderMeta();
            try {
                meta.m_ComponentName = ComponentName.readFromParcel(in);
                meta.m_strLabel = in.readString();
                meta.m_strDescription = in.readString();

                // Must have the same length as the written array; a length mismatch makes
                // readBooleanArray throw, and the catch block then logs it.
                boolean[] boolVals = new boolean[4];
                in.readBooleanArray(boolVals);
                meta.m_bEnabled = boolVals[BOOLEAN_INDEX_ENABLED];
                meta.m_bSystemApp = boolVals[BOOLEAN_INDEX_SYSTEMAPP];
                meta.m_bFeedService = boolVals[BOOLEAN_INDEX_FEEDSERVICE];
                meta.m_bShown = boolVals[BOOLEAN_INDEX_SHOWN];
                // The constructor fills a default extra Bundle from this meta, whose order and
                // show flag still hold their defaults here; that Bundle is replaced below when one
                // was written.
                feedProviderEntry = new FeedProviderEntry(meta);

                Bundle bundleExtra = in.readBundle();
                if (bundleExtra != null) {
                    // Lets Parcelables inside the Bundle, such as FeedImageData and the config
                    // Intent, be unparcelled with this library's classes.
                    bundleExtra.setClassLoader(FeedProviderEntry.class.getClassLoader());
                    feedProviderEntry.setExtra(bundleExtra);

                    // Missing keys give order 0 and show-in-service false.
                    meta.m_nOrder = bundleExtra.getInt(KEY_EXTRA_INT_ORDER, 0);
                    meta.m_bShowInService = bundleExtra.getBoolean(KEY_EXTRA_BOOLEAN_SHOW_IN_SERVICE, false);
                }
            } catch (Exception e) {
                Logger.w(LOG_TAG, e, "createFromParcel with exception!");
            }

            return feedProviderEntry;
        }

        @Override
        public FeedProviderEntry[] newArray(int size) {
            return new FeedProviderEntry[size];
        }
    };

    public static enum IconType {
        AccountIcon, ApplicationIcon, ActivityIcon, ResourceUri, ResourceId, None
    }

    public FeedProviderEntry(final FeedProviderMeta meta) {
        m_FeedProviderMeta = meta;

        // The config Intent and icon are captured once here and not refreshed later, while order
        // and the show flag are rewritten in writeToParcel.
        updateExtra();
    }

    private void updateExtra() {
        m_bundleExtra.putInt(KEY_EXTRA_INT_ORDER, m_FeedProviderMeta.m_nOrder);
        m_bundleExtra.putBoolean(KEY_EXTRA_BOOLEAN_SHOW_IN_SERVICE, m_FeedProviderMeta.m_bShowInService);
        m_bundleExtra.putParcelable(KEY_EXTRA_PARCELABLE_CONFIG_INTENT, m_FeedProviderMeta.mConfigIntent);
        FeedImageData appIcon = FeedProviderMeta.parseProviderIcon(m_FeedProviderMeta);
        // The icon key is left out when parseProviderIcon returns null.
        if (appIcon != null) {
            m_bundleExtra.putParcelable(KEY_EXTRA_FEEDIMAGEDATA_APPICON, appIcon);
        }
    }

    /**
     * @return the m_bSystemApp
     */
    public boolean isSystemApp() {
        return m_FeedProviderMeta.m_bSystemApp;
    }

    /**
     * @return the m_bFeedService
     */
    public boolean isFeedService() {
        return m_FeedProviderMeta.m_bFeedService;
    }

    /**
     * @return the m_bEnabled
     */
    public boolean isEnabled() {
        return m_FeedProviderMeta.m_bEnabled;
    }

    /**
     * @param bIsEnabled the bIsEnabled to set
     */
    public void setEnabled(final boolean bIsEnabled) {
        m_FeedProviderMeta.m_bEnabled = bIsEnabled;
    }

    /**
     * @return the m_bShown
     */
    public boolean isShown() {
        return m_FeedProviderMeta.m_bShown;
    }

    /**
     * @param bShown the m_bShown to set
     */
    public void setShown(boolean bShown) {
        m_FeedProviderMeta.m_bShown = bShown;
    }

    /**
     * @return the m_bundleExtra
     */
    public Bundle getExtra() {
        // Returns the live Bundle, so changes the caller makes to it are parcelled too.
        return m_bundleExtra;
    }

    /**
     * @param bundleExtra the m_bundleExtra to set
     */
    private void setExtra(Bundle bundleExtra) {
        m_bundleExtra = bundleExtra;
    }

    /**
     * @return the m_strLabel
     */
    public String getProviderName() {
        return m_FeedProviderMeta.m_strLabel;
    }

    /**
     * @return the m_strDescription
     */
    public String getDescription() {
        return m_FeedProviderMeta.m_strDescription;
    }

    /**
     * @return the m_ComponentName
     */
    public ComponentName getComponentName() {
        return m_FeedProviderMeta.m_ComponentName;
    }

    @Override
    public String toString() {
        // For an enabled, unshown entry of order 3 that shows in service and is labelled Weather,
        // this gives [true:false:3:true]Weather: followed by the component name.
        return String.format("[%b:%b:%d:%b]%s:%s", isEnabled(), isShown(),
                getExtra().getInt(KEY_EXTRA_INT_ORDER, 0),
                getExtra().getBoolean(FeedProviderEntry.KEY_EXTRA_BOOLEAN_SHOW_IN_SERVICE, false),
                getProviderName(),
                getComponentName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Errors are logged and rethrown, so the caller learns that the parcel is incomplete.
        try {
            ComponentName.writeToParcel(m_FeedProviderMeta.m_ComponentName, dest);
            dest.writeString(getProviderName());
            dest.writeString(m_FeedProviderMeta.m_strDescription);

            boolean[] boolVals = new boolean[4];
            boolVals[BOOLEAN_INDEX_ENABLED] = m_FeedProviderMeta.m_bEnabled;
            boolVals[BOOLEAN_INDEX_SYSTEMAPP] = m_FeedProviderMeta.m_bSystemApp;
            boolVals[BOOLEAN_INDEX_FEEDSERVICE] = m_FeedProviderMeta.m_bFeedService;
            boolVals[BOOLEAN_INDEX_SHOWN] = m_FeedProviderMeta.m_bShown;
            dest.writeBooleanArray(boolVals);

            Bundle bundleExtra = getExtra();
            // Refreshes order and the show flag from the meta before writing, so the meta values
            // that CREATOR restores match the current ones.
            bundleExtra.putInt(KEY_EXTRA_INT_ORDER, m_FeedProviderMeta.m_nOrder);
            bundleExtra.putBoolean(FeedProviderEntry.KEY_EXTRA_BOOLEAN_SHOW_IN_SERVICE, m_FeedProviderMeta.m_bShowInService);
            // Always written with flags 0, whatever flags were passed in.
            bundleExtra.writeToParcel(dest, 0);

            Logger.v(LOG_TAG, "%s", m_FeedProviderMeta);
        } catch (Exception e) {
            Logger.w(LOG_TAG, e, "writeToParcel with exception!");
            throw new RuntimeException(e);
        }
    }

}
