/*
 * Holds a telephony-manager permission name as a constant.
 */
package com.htc.htcdialer;

public final class Manifest {
    public static final class permission {
        public static final String TELEPHONYMANAGER="com.sprint.services.telephony.permission.TELEPHONYMANAGER";
    }
}
