/*
 * Hands out permission helpers through a small factory keyed by a feature-type constant. The main
 * variant keeps every behavior of PermissionHelperInterfaceImpl. The sub variant switches to the
 * dialog request style and decides the outcome of a permission round from the anyDaN flag alone.
 */
package com.htc.contacts.htc_permissions;

/**
 * Helper class for Settings runtime permission, only used by contacts apps.
 * Provide below functions that listed:
 * 1. transform OEM checked result to API result.
 * 2. get not granted permission string and string array.
 */

public class PermissionHelper {
    /**
     * The outer class only groups the nested types, so it has no instances.
     */
    private PermissionHelper() {
    }

    public static class PermissionHelperFactory {
        public static final int FEATURE_TYPE_MAIN = 1;
        public static final int FEATURE_TYPE_SUB = 2;

        private PermissionHelperFactory() {
        }

        /**
         * Builds a new helper on each call. Any featureType other than 1 or 2 misses both cases,
         * and null comes back, so callers must check the result.
         */
        public static PermissionHelperInterface getPermissionHelper(int featureType) {
            PermissionHelperInterface permissionHelper = null;
            switch (featureType) {
                case FEATURE_TYPE_MAIN:
                    permissionHelper = new PermissionHelperAppMain();
                    break;
                case FEATURE_TYPE_SUB:
                    permissionHelper = new PermissionHelperAppSub();
                    break;
            }
            return permissionHelper;
        }
    }

    public static class PermissionHelperAppMain extends PermissionHelperInterfaceImpl {
        private PermissionHelperAppMain() {
        }
    }

    public static class PermissionHelperAppSub extends PermissionHelperInterfaceImpl {
        private static final String TAG = "PermissionHelperAppSub";

        private PermissionHelperAppSub() {
        }

        @Override
        public int getRequestUiStyle() {
            return PermissionsUtils.HTC_PERMISSION_REQUEST_STYLE_DIALOG;
        }

        /**
         * Ignores the other two flags. For example, firstTime true, secondTimeAndLater true and
         * anyDaN false returns false here, where the base check would return true.
         */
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
            return anyDaN;
        }
    }
}
