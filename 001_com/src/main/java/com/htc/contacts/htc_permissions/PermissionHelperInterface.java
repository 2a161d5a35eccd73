package com.htc.contacts.htc_permissions;

import android.app.Activity;

/**
 * Callers are expected to call checkCandidates before requesting permissions and
 * checkRequestPermissionsResult afterwards, since the second uses the candidate set saved by the
 * first.
 */
public interface PermissionHelperInterface {
    /**
     * Check permission candidates belong to DaN or not. If yes, save as candidate.
     * @param activity
     *          The instance of activity.
     * @param candidates
     *          The candidate permission which must be checked.
     * @return boolean  check shouldShowRequestPermissionRationale result.
     */
    boolean checkCandidates(final Activity activity, final String[] candidates);

    /**
     * Check RequestPermissionsResult for the status of Ask, DaN.
     * @param activity
     *          The instance of activity.
     * @param permissions
     *          The requested permissions.
     * @param grantResults
     *          The grant results for the corresponding permissions
     *          which is either PERMISSION_GRANTED or PERMISSION_DENIED.
     * @return boolean  return check() function result.
     */
    boolean checkRequestPermissionsResult(final Activity activity,
            final String[]  permissions, final int[] grantResults);

    /**
     * For transform application specific result.
     * @param firstTime
     * @param secondTimeAndLater
     * @param anyDaN
     * @return boolean  return checking result.
     */
    boolean check(final boolean firstTime, final boolean secondTimeAndLater, final boolean anyDaN);

    /**
     * Get request ui style: HTC_PERMISSION_REQUEST_STYLE_DIALOG / HTC_PERMISSION_REQUEST_STYLE_ACTIVITY.
     * @return int  return HTC_PERMISSION_REQUEST_STYLE_DIALOG / HTC_PERMISSION_REQUEST_STYLE_ACTIVITY.
     */
    int getRequestUiStyle();

    /**
     * Get all not granted permission string.
     * The not granted permission set is the set of permission of checkRequestPermissionsResult() not granted result.
     * @return String concatenate not granted permission set.
     */
    String getNotGrantedString();

    /**
     * Get all not granted permission string array.
     * The not granted permission set is the set of permission of checkRequestPermissionsResult() not granted result.
     * @return String[] convert not granted permission set to array.
     */
    String[] getNotGrantedStrings();
}
