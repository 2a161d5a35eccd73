/*
 * Reaches hidden Android platform classes through reflection and copies some hidden telephony
 * constants. SystemPropertyUtil looks up android.os.SystemProperties and its getInt, get and
 * getBoolean methods once, in a static initializer. Each of its invoke methods falls back to a
 * default when the lookup failed, when the call throws, or when the call returns the wrong type.
 * MccTableUtils looks up MccTable on every call and gives an empty string on any failure. The two
 * nested interfaces only copy string values used with SIM-state and telephony broadcasts.
 */
package com.htc.dialerservice.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds only nested static helpers and constants and keeps no state of its own.
 */
public class AndroidUndocumentedAPIs {
    /** Android SystemProperties Utility */
    public static class SystemPropertyUtil {
        private static final String TAG = "SystemPropertyUtil";

        private static final String SYS_PRO_CLASS_NAME = "android.os.SystemProperties";
        private static final String SYS_PRO_GET_INT_METHOD_NAME = "getInt";
        private static final String SYS_PRO_GET_METHOD_NAME = "get";
        private static final String SYS_PRO_GET_BOOL_METHOD_NAME = "getBoolean";

        /**
         * Cached class and Method handles. Each stays null when its lookup fails, and every invoke
         * method checks its handle before using it.
         */
        private static Class<?> mSystemProperty = null;
        private static Method mSystemProperyGetIntMethod = null;
        private static Method mSystemProperyGetMethod = null;
        private static Method mSystemProperyGetBoolMethod = null;
        static {
            // Runs once, when the nested class is first used, so the reflective lookups are done
            // only a single time.
            try {
                mSystemProperty = Class.forName(SYS_PRO_CLASS_NAME);
            } catch (ClassNotFoundException e) {
                Log.v(TAG, "class not found:" + SYS_PRO_CLASS_NAME);
            }

            // Each method is looked up in its own try block, so one missing method still leaves
            // the other two usable.
            if (mSystemProperty != null) {
                try {
                    // getMethod finds only public methods, and the parameter types must match the
                    // target exactly, here (String, int).
                    mSystemProperyGetIntMethod = mSystemProperty.getMethod(SYS_PRO_GET_INT_METHOD_NAME, new Class[] {
                            String.class, int.class });
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method getInt:" + e);
                }
                try {
                    mSystemProperyGetMethod = mSystemProperty.getMethod(SYS_PRO_GET_METHOD_NAME,
                            new Class[] { String.class });
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method get:" + e);
                }
                try {
                    mSystemProperyGetBoolMethod = mSystemProperty.getMethod(SYS_PRO_GET_BOOL_METHOD_NAME, new Class[] {
                            String.class, boolean.class });
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method getBoolean:" + e);
                }
            }
        }

        /**
         * Returns def unchanged when getInt was not found, when invoking it throws, or when the
         * result is not an Integer; for example, invokeGetInt(key, 0) gives 0 on a device where
         * the class is missing.
         */
        public static int invokeGetInt(String key, int def) {
            int ret = def;

            if (mSystemProperyGetIntMethod != null) {
                try {
                    // The receiver is null because the target method is static, and def is passed
                    // through so the platform applies the same default when the key is unset.
                    Object returnObject = mSystemProperyGetIntMethod.invoke(null, key, def);
                    if (returnObject != null && Integer.class.isInstance(returnObject)) {
                        ret = (Integer) returnObject;
                    }
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke getInt:" + e);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke getInt:" + e);
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke getInt:" + e);
                } catch (Exception e) {
                    Log.v(TAG, "invoke getInt:" + e);
                }
            }
            return ret;
        }

        /**
         * Returns null, not an empty string, when the lookup cannot be done.
         */
        public static String invokeGet(String key) {
            return invokeGet(key, null);
        }

        /**
         * Only the one-argument get is looked up, so defaultValue is applied here and not by the
         * platform. It is returned only when the method is missing, when the call fails, or when
         * the result is null, not a String, or empty while defaultValue is not null.
         */
        public static String invokeGet(String key, String defaultValue) {
            String ret = defaultValue;

            if (mSystemProperyGetMethod != null) {
                try {
                    Object returnObject = mSystemProperyGetMethod.invoke(null, key);
                    if (returnObject != null && String.class.isInstance(returnObject)
                            && (defaultValue == null || !((String) returnObject).isEmpty())) {
                        ret = (String) returnObject;
                    }
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke get:" + e);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke get:" + e);
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke get:" + e);
                } catch (Exception e) {
                    Log.v(TAG, "invoke get:" + e);
                }
            }
            return ret;
        }

        /**
         * Follows the same fallback rules as invokeGetInt: def is returned when getBoolean is
         * missing, throws, or gives a result that is not a Boolean.
         */
        public static boolean invokeGetBoolean(String key, boolean def) {
            boolean ret = def;

            if (mSystemProperyGetBoolMethod != null) {
                try {
                    Object returnObject = mSystemProperyGetBoolMethod.invoke(null, key, def);
                    if (returnObject != null && Boolean.class.isInstance(returnObject)) {
                        ret = (Boolean) returnObject;
                    }
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke getBoolean:" + e);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke getBoolean:" + e);
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke getBoolean:" + e);
                } catch (Exception e) {
                    Log.v(TAG, "invoke getBoolean:" + e);
                }
            }
            return ret;
        }
    }

    // ==============================================
    // com.android.internal.telephony.MccTable
    // ==============================================
    public static class MccTableUtils {
        private static final String TAG = "MccTableUtils";

        /**
         * Looks up MccTable and its static countryCodeForMcc on every call, without caching, and
         * casts the result to String. Every failure is logged and becomes an empty string, while a
         * null result from the platform is returned as null.
         */
        public static String countryCodeForMcc(int mcc) {
            try {
                Class<?> c = Class.forName("com.android.internal.telephony.MccTable");
                // getDeclaredMethod also finds non-public methods, but invoking one of those
                // without setAccessible throws IllegalAccessException, which is caught below.
                Method m = c.getDeclaredMethod("countryCodeForMcc", Integer.TYPE);
                // The receiver is null because the method is static, and the boxed Integer matches
                // the int parameter.
                return (String) m.invoke(null, new Integer(mcc));
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "MacTableUtils.countryCodeForMcc class not found!", e);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "MacTableUtils.countryCodeForMcc no such method!", e);
            } catch (IllegalAccessException e) {
                Log.w(TAG, "MacTableUtils.countryCodeForMcc illegal access!", e);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "MacTableUtils.countryCodeForMcc illegal argument used!", e);
            } catch (InvocationTargetException e) {
                Log.w(TAG, "MacTableUtils.countryCodeForMcc invoke failed!", e);
            } catch (Exception e) {
                Log.w(TAG, "MacTableUtils.countryCodeForMcc exception found!", e);
            }
            return "";
        }
    }

    // ==============================================
    // com.android.internal.telephony.IccCardConstants
    // ==============================================
    public interface IccCardConstantsUtils {
        /**
         * Extra key under which one of the state strings below is carried in a SIM-state
         * broadcast.
         */
        public static final String INTENT_KEY_ICC_STATE = "ss";

        /* NOT_READY means the ICC interface is not ready (eg, radio is off or
         * powering on) */
        public static final String INTENT_VALUE_ICC_NOT_READY = "NOT_READY";
        /*
         * ABSENT means ICC is missing
         */
        public static final String INTENT_VALUE_ICC_ABSENT = "ABSENT";
        /*
         * LOCKED means ICC is locked by pin or by network
         */
        public static final String INTENT_VALUE_ICC_LOCKED = "LOCKED";
        /**
         * READY means the ICC is ready for access
         */
        public static final String INTENT_VALUE_ICC_READY = "READY";
        /**
         * IMSI means the ICC IMSI is ready in android property
         */
        public static final String INTENT_VALUE_ICC_IMSI = "IMSI";
        /** LOADED means all ICC records, including IMSI, are loaded */
        public static final String INTENT_VALUE_ICC_LOADED = "LOADED";
        /** UNKNOWN means ICC is not in any state above, for example, PERSO_LOCKED */
        public static final String INTENT_VALUE_ICC_UNKNOWN = "UNKNOWN";

    }

    // ==============================================
    // com.android.internal.telephony.TelephonyIntents
    // ==============================================
    public interface TelephonyIntentsUtils {
        /**
         * Broadcast Action: The Service state of the device has changed (specifically, the
         * current ServiceState has updated)
         */
        public static final String ACTION_SERVICE_STATE_CHANGED = "android.intent.action.SERVICE_STATE";
        /**
         * Broadcast Action: The state of the SIM has changed.
         * 
         * @see IccCardConstantsUtils#INTENT_VALUE_ICC_ABSENT
         * @see IccCardConstantsUtils#INTENT_VALUE_ICC_LOCKED
         * @see IccCardConstantsUtils#INTENT_VALUE_ICC_LOADED
         * @see IccCardConstantsUtils#INTENT_VALUE_ICC_NOT_READY
         */
        public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";

        /**
         * Broadcast action: send from system when user input secret sequence code
         * from keypad
         */
        public static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";

        /**
         * Broadcast Action: The radio technology has changed.
         */
        public static final String ACTION_RADIO_TECHNOLOGY_CHANGED = "android.intent.action.RADIO_TECHNOLOGY";

        /**
         * Broadcast Action: The emergency callback mode has changed.
         */
        public static final String ACTION_EMERGENCY_CALLBACK_MODE_CHANGED = "android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED";

    }
}
