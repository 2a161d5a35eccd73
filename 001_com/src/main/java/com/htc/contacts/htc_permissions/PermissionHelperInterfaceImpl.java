/*
 * Tracks one runtime-permission request round across two calls that must run in order on the same
 * instance. Before the request, checkCandidates records which not-granted permissions currently
 * show no rationale. After the response, checkRequestPermissionsResult compares each denial
 * against that record and fills the not-granted set. That set is what getNotGrantedString and
 * getNotGrantedStrings read. It also folds its findings into three flags and passes them to check,
 * which subclasses override to change the final answer.
 */
package com.htc.contacts.htc_permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.htc.contacts.util.FeatureUtil;

import java.util.HashSet;
import java.util.Set;

public class PermissionHelperInterfaceImpl implements PermissionHelperInterface {
    private static final String TAG = "PermissionHelperInterfaceImpl";
    /**
     * Gates every log call here, and it is protected so subclasses such as PermissionHelperAppSub
     * use the same switch.
     */
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Permissions denied in the latest result round; it is cleared only when that round's input
     * passes the null and empty checks.
     */
    private Set<String> m_NotGranted_Set = new HashSet<>();
    /**
     * Filled by checkCandidates with permissions that were not granted and showed no rationale
     * before the request.
     */
    private Set<String> m_DaN_candidate_Set = new HashSet<>();
    /**
     * Denied permissions that were candidates and still show no rationale after the request.
     */
    private Set<String> m_DaN_Set = new HashSet<>();

    @Override
    public boolean checkCandidates(final Activity activity, final String[] candidates) {
        boolean shouldShowRequestPermissionRationale = false;
        // On null or empty input the candidate set keeps its old contents and false is returned.
        if (activity != null && candidates != null && candidates.length > 0) {
            m_DaN_candidate_Set.clear();
            for (String candidate : candidates) {
                if (TextUtils.isEmpty(candidate)) {
                    continue;
                }
                // Example: CAMERA granted, READ_SMS denied with no rationale, and READ_CONTACTS
                // denied with a rationale. The candidate set becomes {READ_SMS}, and the method
                // returns true because of READ_CONTACTS.
                int selfPermissionStatus = activity.checkSelfPermission(candidate);
                if (selfPermissionStatus != PackageManager.PERMISSION_GRANTED) {
                    if (!activity.shouldShowRequestPermissionRationale(candidate)) {
                        if (DEBUG) {
                            android.util.Log.v(TAG, "ooo4 checkCandidates DENY and Never ask again of permission candidate: " + candidate);
                        }
                        m_DaN_candidate_Set.add(candidate);
                    } else {
                        shouldShowRequestPermissionRationale = true;
                        if (DEBUG) {
                            android.util.Log.v(TAG, "ooo4 checkCandidates shouldShowRequestPermissionRationale for permission: " + candidate);
                        }
                    }
                }
            }
        }
        return shouldShowRequestPermissionRationale;
    }

    @Override
    public boolean checkRequestPermissionsResult(final Activity activity,
            final String[] permissions, final int[] grantResults) {
        boolean isSuccess = false;
        // On any null or empty argument, neither set is cleared and check is never called, so the
        // result is false.
        if (activity != null && permissions != null && permissions.length > 0
                && grantResults != null && grantResults.length > 0) {
            final int size = permissions.length;
            boolean firstTime = false;
            boolean secondTimeAndLater = false;
            boolean anyDaN = false;

            // clear all for new round checking.
            m_DaN_Set.clear();
            m_NotGranted_Set.clear();
            // The loop runs to permissions.length and reads grantResults at the same index, so the
            // two arrays are expected to line up.
            for (int i = 0; i < size; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                final String permission = permissions[i];
                if (TextUtils.isEmpty(permission)) {
                    continue;
                }
                m_NotGranted_Set.add(permission);
                if (DEBUG) {
                    android.util.Log.v(TAG, "ooo4 checkRequestPermissionsResult permission: " + permission);
                }
                // A denied permission that was not a candidate sets secondTimeAndLater. A
                // candidate that now shows a rationale sets firstTime. A candidate that still
                // shows none sets anyDaN and joins m_DaN_Set.
                if (!m_DaN_candidate_Set.contains(permission)) {
                    secondTimeAndLater = true;
                    if (DEBUG) {
                        android.util.Log.v(TAG, "ooo4 checkRequestPermissionsResult secondTimeAndLater: " + secondTimeAndLater);
                    }
                } else {
                    if (m_DaN_candidate_Set.contains(permission) && activity.shouldShowRequestPermissionRationale(permission)) {
                        firstTime = true;
                        if (DEBUG) {
                            android.util.Log.v(TAG, "ooo4 checkRequestPermissionsResult firstTime: " + firstTime);
                        }
                    } else {
                        if (m_DaN_candidate_Set.contains(permission) && !activity.shouldShowRequestPermissionRationale(permission)) {
                            anyDaN = true;
                            if (DEBUG) {
                                android.util.Log.v(TAG, "ooo4 checkRequestPermissionsResult anyDaN: " + anyDaN);
                            }
                            m_DaN_Set.add(permission);
                        }
                    }
                }
            }

            // transform to application specific result.
            isSuccess = check(firstTime, secondTimeAndLater, anyDaN);
        }
        return isSuccess;
    }

    @Override
    public boolean check(final boolean firstTime, final boolean secondTimeAndLater, final boolean anyDaN) {
        if (DEBUG) {
            android.util.Log.v(TAG, "ooo4 check firstTime: " + firstTime);
        }
        if (DEBUG) {
            android.util.Log.v(TAG, "ooo4 check secondTimeAndLater: " + secondTimeAndLater);
        }
        if (DEBUG) {
            android.util.Log.v(TAG, "ooo4 check anyDaN: " + anyDaN);
        }
        return (firstTime || secondTimeAndLater || anyDaN);
    }

    @Override
    public int getRequestUiStyle() {
        // Activity style is the default; PermissionHelperAppSub overrides it with the dialog
        // style.
        return PermissionsUtils.HTC_PERMISSION_REQUEST_STYLE_ACTIVITY;
    }

    @Override
    public String getNotGrantedString() {
        // Returns an empty string when nothing was denied. Otherwise the names are joined with ",
        // " in HashSet iteration order, not request order.
        String permStr = "";
        if (m_NotGranted_Set != null && !m_NotGranted_Set.isEmpty()) {
            StringBuilder sb = new StringBuilder(8);
            for (String perm : m_NotGranted_Set) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(perm);
            }
            permStr = sb.toString();
        }
        return permStr;
    }

    @Override
    public String[] getNotGrantedStrings() {
        // Returns null, not an empty array, when the not-granted set is empty.
        String[] permStrs = null;
        if (m_NotGranted_Set != null && !m_NotGranted_Set.isEmpty()) {
            permStrs = m_NotGranted_Set.toArray(new String[m_NotGranted_Set.size()]);
        }
        return permStrs;
    }
}
