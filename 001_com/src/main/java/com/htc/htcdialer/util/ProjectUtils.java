/*
 * Exposes project constants computed once at class load: a Sense version parsed from FeatureUtil,
 * the carrier id from the "ro.cid" system property, and a lookup that prefers a carrier-specific
 * system property.
 */
package com.htc.htcdialer.util;

import android.text.TextUtils;

public class ProjectUtils {

    @Deprecated
    public static final boolean EDIT_NUMBERR_B4_CALL = true;
    public static final boolean SUPPORT_DIAL_WITH_DIALPAD = true;

    private static final float mSenseVersion = computeSenseVersion();

    public static float getSenseVersion() {
        return mSenseVersion;
    }

    private static float computeSenseVersion() {

        String strVersion = FeatureUtil.getSenseVersion();

        // Kept when the string does not parse as a float.
        float version = 5.5f;
        try {
            version = Float.parseFloat(strVersion);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    /**
     * CID -- Carrier ID, read from the "ro.cid" system property.
     */
    public static final String CID = calculateCID();

    private static String calculateCID() {
        return AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ro.cid");
    }

    /**
     * Reads a system property, preferring the key suffixed with the CID and falling back to
     * the plain key when that value is empty.
     *
     * @param key
     *            Property key
     * @param cid
     *            Carrier ID
     * @return The property value
     */
    public static final String calculatePropKey(final String key, String cid) {
        String resultKey = key;
        if (!TextUtils.isEmpty(cid)) {
            // Example: key "a.b" with cid "X1" first reads "a.b.X1" and falls back to "a.b" if
            // that is empty; an empty cid reads "a.b" directly.
            resultKey = (new StringBuilder(key.length() + cid.length() + 1)).append(key).append(".").append(cid)
                    .toString();
        }

        String value = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet(resultKey);
        if (TextUtils.isEmpty(value)) {
            value = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet(key);
        }
        return value;
    }

    /**
     * Declared after mSenseVersion, so static initialization has already run computeSenseVersion
     * and this copy gets the parsed value; placed above it, it would read 0.0.
     */
    private static final float mCurrentVersion = getSenseVersion();

    public static float getVersion(){
        return mCurrentVersion;
    }
}
