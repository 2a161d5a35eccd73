/*
 * Exposes battery-related constants and battery-statistics methods that a plain SDK build may
 * lack, by resolving them through reflection at run time. A static initializer runs once at class
 * load and, when the base-version check passes, fills class and field handles that the static
 * accessors later read; any handle left null makes its accessor throw HDKException rather than
 * return a default. Instance methods call statistics methods on a caller-supplied object, looking
 * each Method up on first use and caching it in a static field shared by every instance. Every
 * reflection failure the accessors catch is rethrown as HDKException.
 */
package com.htc.lib3.android.os;

import com.htc.lib0.HDKLib0Util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtcWrapBatteryManager {

    /**
     * Handles for constants read from the BATTERY_MANAGER class, set only by init(); each stays
     * null if the version check fails or an earlier lookup in init() throws.
     */
    private static Field sEXTRA_OVERLOAD = null;
    private static Field sEXTRA_USB_OVERHEAT = null;
    private static Field sEXTRA_SUPPORT_EXTENSION = null;
    private static Field sEXTRA_POWER_JACKET_EXIST = null;
    private static Field sEXTRA_POWER_JACKET_STATUS = null;
    private static Field sEXTRA_POWER_JACKET_LEVEL = null;
    private static Field sEXTRA_PLUGIN_STATUS = null;
    private static Field sEXTRA_UNSUPPORT_CHARGER = null;
    private static Field sBATTERY_POWER_JACKET_EXIST = null;
    private static Field sBATTERY_POWER_JACKET_NOT_EXIST = null;
    private static Field sBATTERY_POWER_JACKET_STATUS_NOT_CHARGING = null;
    private static Field sBATTERY_POWER_JACKET_STATUS_CHARGING = null;
    private static Field sBATTERY_POWER_JACKET_STATUS_CHARGING_FULL = null;
    /**
     * Handles from here through sEXTRA_KEY_CPU_OVERHEAT_EVENT point at constants on the
     * BATTERY_INTENTS class, so their accessors check sHtcBatteryIntents instead of
     * sHtcBatteryManager.
     */
    private static Field sACTION_BATTERY_WARNING_INFO = null;
    private static Field sACTION_BATTERY_CHANGE_NOTIFICATION = null;
    private static Field sACTION_BATTERY_CHANGE_PARTIAL = null;
    private static Field sACTION_POWER_JACKET_CHANGED = null;
    private static Field sEXTRA_KEY_BATTERY_CHARGING_OVER_VOLTAGE = null;
    private static Field sACTION_BATTERY_OVERHEATING = null;
    private static Field sEXTRA_KEY_BATTERY_OVERHEAT_EVENT = null;
    private static Field sACTION_CPU_OVERHEAT = null;
    private static Field sEXTRA_KEY_CPU_OVERHEAT_EVENT = null;
    /**
     * Method caches filled lazily on the first instance call, not by init(); being static, the
     * first resolved Method is reused for all instances, so later target objects must be of a
     * class it can be invoked on.
     */
    private static Method sMethod_getStartHistoryTime = null;
    private static Method sMethod_getLastHistoryRecordTime = null;
    private static Method sMethod_getDisplayTurnedOnTime = null;

    /**
     * Class handles used to look up fields, as a readiness check in every accessor, and as the
     * receiver passed to Field.get.
     */
    private static Class<?> sHtcBatteryManager = null;
    private static Class<?> sHtcBatteryIntents = null;

    /**
     * Target for getStartHistoryTime and getLastHistoryRecordTime; left null by the no-argument
     * constructor, in which case both throw HDKException. getDisplayTurnedOnTime does not read it.
     */
    private Object mBatteryStatsImpl = null;

    /**
     * Fully qualified class names passed to Class.forName in init().
     */
    private static final String BATTERY_MANAGER = "android.os.BatteryManager";
    private static final String BATTERY_INTENTS = "com.htc.content.Intents";

    static {
        // Runs init() once when the class is initialised, so every static accessor sees the final
        // handle state; a failure is only printed and is not retried.
        init();
    }

    /**
     * Creates a wrapper without a statistics object; only the static accessors and
     * getDisplayTurnedOnTime are usable through it.
     */
    public HtcWrapBatteryManager() throws HDKLib0Util.HDKException, IllegalArgumentException {
    }
    
    /**
     * Stores statsImpl as given with no type check, so a wrong object shows up only later, as an
     * HDKException from the history-time methods when the method lookup fails.
     */
    public HtcWrapBatteryManager(Object statsImpl) throws HDKLib0Util.HDKException, IllegalArgumentException {
        mBatteryStatsImpl = statsImpl;
    }

    /**
     * Resolves every handle in a fixed order inside one try block, so the first missing class or
     * field aborts the rest: if EXTRA_PLUGIN_STATUS is absent, both class handles and the six
     * EXTRA_ handles before it are set while it and everything after it stay null. Only the three
     * listed exception types are caught and printed; any other runtime exception escapes the
     * static initializer and the class fails to load with ExceptionInInitializerError.
     */
    private static void init() {
        try {
            // When the base version is zero or negative nothing is resolved, leaving every handle
            // null so all static accessors throw HDKException.
            if (HDKLib0Util.getHDKBaseVersion() > 0) {
                // Both classes load before any field; if the intents class is missing,
                // sHtcBatteryManager is set but no field handle is.
                sHtcBatteryManager = Class.forName(BATTERY_MANAGER);
                sHtcBatteryIntents = Class.forName(BATTERY_INTENTS);
                // getDeclaredField finds only fields declared on that class itself, not inherited
                // ones, and does not make them accessible, so a non-public constant later fails in
                // Field.get with IllegalAccessException.
                sEXTRA_OVERLOAD= sHtcBatteryManager.getDeclaredField("EXTRA_OVERLOAD");
                sEXTRA_USB_OVERHEAT= sHtcBatteryManager.getDeclaredField("EXTRA_USB_OVERHEAT");
                sEXTRA_SUPPORT_EXTENSION= sHtcBatteryManager.getDeclaredField("EXTRA_SUPPORT_EXTENSION");
                sEXTRA_POWER_JACKET_EXIST= sHtcBatteryManager.getDeclaredField("EXTRA_POWER_JACKET_EXIST");
                sEXTRA_POWER_JACKET_STATUS= sHtcBatteryManager.getDeclaredField("EXTRA_POWER_JACKET_STATUS");
                sEXTRA_POWER_JACKET_LEVEL= sHtcBatteryManager.getDeclaredField("EXTRA_POWER_JACKET_LEVEL");
                sEXTRA_PLUGIN_STATUS= sHtcBatteryManager.getDeclaredField("EXTRA_PLUGIN_STATUS");
                sEXTRA_UNSUPPORT_CHARGER= sHtcBatteryManager.getDeclaredField("EXTRA_UNSUPPORT_CHARGER");
                sBATTERY_POWER_JACKET_EXIST= sHtcBatteryManager.getDeclaredField("BATTERY_POWER_JACKET_EXIST");
                sBATTERY_POWER_JACKET_NOT_EXIST= sHtcBatteryManager.getDeclaredField("BATTERY_POWER_JACKET_NOT_EXIST");
                sBATTERY_POWER_JACKET_STATUS_NOT_CHARGING= sHtcBatteryManager.getDeclaredField("BATTERY_POWER_JACKET_STATUS_NOT_CHARGING");
                sBATTERY_POWER_JACKET_STATUS_CHARGING= sHtcBatteryManager.getDeclaredField("BATTERY_POWER_JACKET_STATUS_CHARGING");
                sBATTERY_POWER_JACKET_STATUS_CHARGING_FULL= sHtcBatteryManager.getDeclaredField("BATTERY_POWER_JACKET_STATUS_CHARGING_FULL");
                // From here the fields come from the intents class; a missing manager-side field
                // above stops execution before any of these run.
                sACTION_BATTERY_WARNING_INFO= sHtcBatteryIntents.getDeclaredField("ACTION_BATTERY_WARNING_INFO");
                sACTION_BATTERY_CHANGE_NOTIFICATION= sHtcBatteryIntents.getDeclaredField("ACTION_BATTERY_CHANGE_NOTIFICATION");
                sACTION_BATTERY_CHANGE_PARTIAL= sHtcBatteryIntents.getDeclaredField("ACTION_BATTERY_CHANGE_PARTIAL");
                sACTION_POWER_JACKET_CHANGED= sHtcBatteryIntents.getDeclaredField("ACTION_POWER_JACKET_CHANGED");
                sEXTRA_KEY_BATTERY_CHARGING_OVER_VOLTAGE= sHtcBatteryIntents.getDeclaredField("EXTRA_KEY_BATTERY_CHARGING_OVER_VOLTAGE");
                sACTION_BATTERY_OVERHEATING= sHtcBatteryIntents.getDeclaredField("ACTION_BATTERY_OVERHEATING");
                sEXTRA_KEY_BATTERY_OVERHEAT_EVENT= sHtcBatteryIntents.getDeclaredField("EXTRA_KEY_BATTERY_OVERHEAT_EVENT");
                sACTION_CPU_OVERHEAT= sHtcBatteryIntents.getDeclaredField("ACTION_CPU_OVERHEAT");
                sEXTRA_KEY_CPU_OVERHEAT_EVENT = sHtcBatteryIntents.getDeclaredField("EXTRA_KEY_CPU_OVERHEAT_EVENT");
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the static String constant EXTRA_OVERLOAD as read, null included. Both
     * the field handle and its class handle must be non-null, otherwise an HDKException with no
     * message is thrown.
     */
    public static String KEY_EXTRA_OVERLOAD() throws HDKLib0Util.HDKException {
        if (sEXTRA_OVERLOAD == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            // Field.get on a static field ignores the receiver argument, so passing the Class
            // object reads the constant.
            return (String) sEXTRA_OVERLOAD.get(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            // Raised when the field is not public, since init() never calls setAccessible.
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            // Reachable only if the field is an instance field, because the Class receiver is not
            // an instance of the declaring class.
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads EXTRA_USB_OVERHEAT from the manager class with the same guard and exception mapping as
     * KEY_EXTRA_OVERLOAD.
     */
    public static String KEY_EXTRA_USB_OVERHEAT() throws HDKLib0Util.HDKException {
        if (sEXTRA_USB_OVERHEAT == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sEXTRA_USB_OVERHEAT.get(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads EXTRA_SUPPORT_EXTENSION; non-null only if both earlier manager-side lookups in init()
     * succeeded.
     */
    public static String KEY_EXTRA_SUPPORT_EXTENSION() throws HDKLib0Util.HDKException {
        if (sEXTRA_SUPPORT_EXTENSION == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sEXTRA_SUPPORT_EXTENSION.get(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads EXTRA_POWER_JACKET_EXIST as a String key, unlike VALUE_BATTERY_POWER_JACKET_EXIST,
     * which reads a boolean.
     */
    public static String KEY_EXTRA_POWER_JACKET_EXIST() throws HDKLib0Util.HDKException {
        if (sEXTRA_POWER_JACKET_EXIST == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sEXTRA_POWER_JACKET_EXIST.get(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads the String key EXTRA_POWER_JACKET_STATUS; the int status values are read by the
     * VALUE_BATTERY_POWER_JACKET_STATUS_ accessors.
     */
    public static String KEY_EXTRA_POWER_JACKET_STATUS() throws HDKLib0Util.HDKException {
        if (sEXTRA_POWER_JACKET_STATUS == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sEXTRA_POWER_JACKET_STATUS.get(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads EXTRA_POWER_JACKET_LEVEL with the shared guard and mapping.
     */
    public static String KEY_EXTRA_POWER_JACKET_LEVEL() throws HDKLib0Util.HDKException {
        if (sEXTRA_POWER_JACKET_LEVEL == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sEXTRA_POWER_JACKET_LEVEL.get(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads EXTRA_PLUGIN_STATUS with the shared guard and mapping.
     */
    public static String KEY_EXTRA_PLUGIN_STATUS() throws HDKLib0Util.HDKException {
        if (sEXTRA_PLUGIN_STATUS == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sEXTRA_PLUGIN_STATUS.get(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads EXTRA_UNSUPPORT_CHARGER, the last String key resolved from the manager class.
     */
    public static String KEY_EXTRA_UNSUPPORT_CHARGER() throws HDKLib0Util.HDKException {
        if (sEXTRA_UNSUPPORT_CHARGER == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sEXTRA_UNSUPPORT_CHARGER.get(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads a boolean constant with getBoolean, which accepts only a field declared boolean; a
     * field of any other type, int included, raises IllegalArgumentException, reported as
     * HDKException with that message.
     */
    public static boolean VALUE_BATTERY_POWER_JACKET_EXIST() throws HDKLib0Util.HDKException {
        if (sBATTERY_POWER_JACKET_EXIST == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return sBATTERY_POWER_JACKET_EXIST.getBoolean(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads the companion boolean BATTERY_POWER_JACKET_NOT_EXIST under the same getBoolean type
     * rule.
     */
    public static boolean VALUE_BATTERY_POWER_JACKET_NOT_EXIST() throws HDKLib0Util.HDKException {
        if (sBATTERY_POWER_JACKET_NOT_EXIST == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return sBATTERY_POWER_JACKET_NOT_EXIST.getBoolean(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * getInt widens byte, short and char fields to int, so such constants are accepted as well; a
     * long or boolean field raises IllegalArgumentException.
     */
    public static int VALUE_BATTERY_POWER_JACKET_STATUS_NOT_CHARGING() throws HDKLib0Util.HDKException {
        if (sBATTERY_POWER_JACKET_STATUS_NOT_CHARGING == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return sBATTERY_POWER_JACKET_STATUS_NOT_CHARGING.getInt(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads BATTERY_POWER_JACKET_STATUS_CHARGING with getInt, under the same widening rule.
     */
    public static int VALUE_BATTERY_POWER_JACKET_STATUS_CHARGING() throws HDKLib0Util.HDKException {
        if (sBATTERY_POWER_JACKET_STATUS_CHARGING == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return sBATTERY_POWER_JACKET_STATUS_CHARGING.getInt(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads BATTERY_POWER_JACKET_STATUS_CHARGING_FULL, the last manager-side handle that init()
     * resolves.
     */
    public static int VALUE_BATTERY_POWER_JACKET_STATUS_CHARGING_FULL() throws HDKLib0Util.HDKException {
        if (sBATTERY_POWER_JACKET_STATUS_CHARGING_FULL == null || sHtcBatteryManager == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return sBATTERY_POWER_JACKET_STATUS_CHARGING_FULL.getInt(sHtcBatteryManager);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads from the intents class, not the manager class, and the Java field is named
     * EXTRA_KEY_BATTERY_CHARGING_OVER_VOLTAGE; its handle is set only if every manager-side lookup
     * in init() succeeded.
     */
    public static String KEY_EXTRA_BATTERY_CHARGING_OVER_VOLTAGE() throws HDKLib0Util.HDKException {
        if (sEXTRA_KEY_BATTERY_CHARGING_OVER_VOLTAGE == null || sHtcBatteryIntents == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sEXTRA_KEY_BATTERY_CHARGING_OVER_VOLTAGE.get(sHtcBatteryIntents);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * First intents-class field resolved in init(), so this handle is non-null whenever any later
     * intents-class handle is.
     */
    public static String INTENT_ACTION_BATTERY_WARNING_INFO() throws HDKLib0Util.HDKException {
        if (sACTION_BATTERY_WARNING_INFO == null || sHtcBatteryIntents == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sACTION_BATTERY_WARNING_INFO.get(sHtcBatteryIntents);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads ACTION_BATTERY_CHANGE_NOTIFICATION from the intents class with the shared guard and
     * mapping.
     */
    public static String INTENT_ACTION_BATTERY_CHANGE_NOTIFICATION() throws HDKLib0Util.HDKException {
        if (sACTION_BATTERY_CHANGE_NOTIFICATION == null || sHtcBatteryIntents == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sACTION_BATTERY_CHANGE_NOTIFICATION.get(sHtcBatteryIntents);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads ACTION_BATTERY_CHANGE_PARTIAL from the intents class.
     */
    public static String INTENT_ACTION_BATTERY_CHANGE_PARTIAL() throws HDKLib0Util.HDKException {
        if (sACTION_BATTERY_CHANGE_PARTIAL == null || sHtcBatteryIntents == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sACTION_BATTERY_CHANGE_PARTIAL.get(sHtcBatteryIntents);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads ACTION_POWER_JACKET_CHANGED from the intents class.
     */
    public static String INTENT_ACTION_POWER_JACKET_CHANGED() throws HDKLib0Util.HDKException {
        if (sACTION_POWER_JACKET_CHANGED == null || sHtcBatteryIntents == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sACTION_POWER_JACKET_CHANGED.get(sHtcBatteryIntents);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads ACTION_BATTERY_OVERHEATING from the intents class.
     */
    public static String INTENT_ACTION_BATTERY_OVERHEATING() throws HDKLib0Util.HDKException {
        if (sACTION_BATTERY_OVERHEATING == null || sHtcBatteryIntents == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sACTION_BATTERY_OVERHEATING.get(sHtcBatteryIntents);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads the field EXTRA_KEY_BATTERY_OVERHEAT_EVENT; the accessor name swaps the KEY_ and
     * EXTRA_ parts of the field name.
     */
    public static String KEY_EXTRA_BATTERY_OVERHEAT_EVENT() throws HDKLib0Util.HDKException {
        if (sEXTRA_KEY_BATTERY_OVERHEAT_EVENT == null || sHtcBatteryIntents == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sEXTRA_KEY_BATTERY_OVERHEAT_EVENT.get(sHtcBatteryIntents);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Reads ACTION_CPU_OVERHEAT from the intents class.
     */
    public static String INTENT_ACTION_CPU_OVERHEAT() throws HDKLib0Util.HDKException {
        if (sACTION_CPU_OVERHEAT == null || sHtcBatteryIntents == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sACTION_CPU_OVERHEAT.get(sHtcBatteryIntents);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Last handle resolved by init(), so a non-null value here means every lookup in init()
     * succeeded.
     */
    public static String KEY_EXTRA_CPU_OVERHEAT_EVENT() throws HDKLib0Util.HDKException {
        if (sEXTRA_KEY_CPU_OVERHEAT_EVENT == null || sHtcBatteryIntents == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            return (String) sEXTRA_KEY_CPU_OVERHEAT_EVENT.get(sHtcBatteryIntents);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        }
    }

    /**
     * Calls the public getStartHistoryTime(int) on the stored statistics object. For example,
     * which = 2 is boxed to Integer, Method.invoke unboxes it to the int parameter, and a returned
     * 1500L comes back boxed as Long before unboxing to the long result.
     */
    public long getStartHistoryTime(int which) throws HDKLib0Util.HDKException, IllegalArgumentException {
        if (mBatteryStatsImpl == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            // Resolved once from the runtime class of whichever instance calls first; getMethod
            // sees public methods only, inherited ones included. The check and write are
            // unsynchronized, so two first calls may both resolve and store it.
            if (sMethod_getStartHistoryTime == null) {
                sMethod_getStartHistoryTime = mBatteryStatsImpl.getClass().getMethod("getStartHistoryTime", new Class[] { Integer.TYPE });
            }
            // A cached Method taken from an unrelated class raises IllegalArgumentException when
            // invoked on this object, mapped to HDKException below.
            return (Long) sMethod_getStartHistoryTime.invoke(mBatteryStatsImpl, new Object[] { which });
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        } catch (InvocationTargetException e) {
            // InvocationTargetException means the called method itself threw.
            throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
        } catch (NoSuchMethodException e) {
            // Thrown without a message when the object's class has no public
            // getStartHistoryTime(int).
            throw new HDKLib0Util.HDKException();
        }
    }

    /**
     * Same lookup, cache and invoke sequence as getStartHistoryTime, but for a no-argument method;
     * the empty Class and Object arrays match a zero-parameter signature.
     */
    public long getLastHistoryRecordTime() throws HDKLib0Util.HDKException, IllegalArgumentException {
        if (mBatteryStatsImpl == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            if (sMethod_getLastHistoryRecordTime == null) {
                sMethod_getLastHistoryRecordTime = mBatteryStatsImpl.getClass().getMethod("getLastHistoryRecordTime", new Class[] {});
            }
            return (Long) sMethod_getLastHistoryRecordTime.invoke(mBatteryStatsImpl, new Object[] {});
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        } catch (InvocationTargetException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
        } catch (NoSuchMethodException e) {
            throw new HDKLib0Util.HDKException();
        }
    }

    /**
     * Targets the caller-supplied object u rather than mBatteryStatsImpl, so it works on a wrapper
     * built without a statistics object. For example, u with batteryUptime 60000 and which 0
     * invokes u.getDisplayTurnedOnTime(60000L, 0) and returns its long.
     */
    public long getDisplayTurnedOnTime(Object u, long batteryUptime, int which) throws HDKLib0Util.HDKException, IllegalArgumentException {
        if (u == null) {
            throw new HDKLib0Util.HDKException();
        }
        try {
            if (sMethod_getDisplayTurnedOnTime == null) {
                // long.class and int.class are primitive types, so an overload taking Long or
                // Integer would not match.
                sMethod_getDisplayTurnedOnTime = u.getClass().getMethod("getDisplayTurnedOnTime", new Class[] {long.class, int.class });
            }
            // The cache is tied to the first u's class; passing a u of an unrelated class later
            // raises IllegalArgumentException here, reported as HDKException.
            return (Long) sMethod_getDisplayTurnedOnTime.invoke(u, new Object[] {batteryUptime, which});
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
        } catch (InvocationTargetException e) {
            throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
        } catch (NoSuchMethodException e) {
            throw new HDKLib0Util.HDKException();
        }
    }
}
