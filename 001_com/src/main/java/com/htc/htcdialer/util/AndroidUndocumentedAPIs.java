/*
 * Wraps Android platform classes, methods and fields that are reached by name through reflection,
 * and adds intent action, SIM state and mode constants held as literals. Each nested utility class
 * resolves its Class and Method objects once, in a static initializer that runs on first use; a
 * failed lookup is logged and leaves its field null. The public static methods check those fields,
 * invoke through reflection, test the result's type, and fall back to a default, null, false or
 * the locale's country when a lookup is missing or a call throws. CountryDetectorUtils reads the
 * listener class that CountryListenerUtils loads, and Java class initialization ensures that class
 * is loaded before the read.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.ServiceState;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Holder only, with no instance state: every nested type is static and each keeps its own resolved
 * reflection handles in static fields.
 */
public class AndroidUndocumentedAPIs {

    /**
     * Nested classes declare their own TAG, which shadows this one, so their log lines carry the
     * nested tag.
     */
    private static final String TAG = "AndroidUndocumentedAPIs.Dialer";

    /**
     * Mode values are numbered by chaining: DEFAULT is 0, INVOCATION is 0 + 1 = 1 and SUPPRESSION
     * is 1 + 1 = 2, so inserting a constant into the chain shifts every value after it.
     */
    public interface CommandsInterfaceUtils{
        public static final int CLIR_DEFAULT = 0;
        public static final int CLIR_INVOCATION = CLIR_DEFAULT + 1;
        public static final int CLIR_SUPPRESSION = CLIR_INVOCATION + 1;
    }

    /**
     * Action strings held as literals; intent filters and receivers match actions by exact string
     * equality, so each must keep the platform's spelling and case.
     */
    public interface TelephonyIntentsUtils{
        //PhoneApp Action
        public static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
        
        public static final String ACTION_EMERGENCY_CALLBACK_MODE_CHANGED = "android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED";

        public static final String ACTION_RADIO_TECHNOLOGY_CHANGED = "android.intent.action.RADIO_TECHNOLOGY";
        
        /*
         * The Action used to indicate service state changed.
         */
        public static final String ACTION_SERVICE_STATE_CHANGED_EXT = "android.intent.action.SERVICE_STATE_EXT";

        public static final String ACTION_SERVICE_STATE_CHANGED = "android.intent.action.SERVICE_STATE";
        
        public static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
        
    }

    /**
     * Declared as a class, not an interface, but used the same way: only static constant strings,
     * with no behaviour.
     */
    public static class IntentUtils {
        public static final String ACTION_CALL_EMERGENCY = "android.intent.action.CALL_EMERGENCY";

        public static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
    }

    /**
     * INTENT_KEY_ICC_STATE is a key and the remaining constants are state values; all are compared
     * as exact, case-sensitive strings.
     */
    public interface IccCardConstantsUtils {
        public static final String INTENT_KEY_ICC_STATE = "ss";

        public static final String INTENT_VALUE_ICC_READY = "READY";

        public static final String INTENT_VALUE_ICC_LOCKED = "LOCKED";

        public static final String INTENT_VALUE_ICC_ABSENT = "ABSENT";

        public static final String INTENT_VALUE_ICC_LOADED = "LOADED";

        public static final String INTENT_VALUE_ICC_NOT_READY = "NOT_READY";

        public static final String INTENT_VALUE_ICC_UNKNOWN = "UNKNOWN";
        
        public static final String INTENT_VALUE_ICC_IMSI = "IMSI";

    }

    public static class ConnectivityManagerUtils {

        /**
         * Looks up the method afresh on every call with getDeclaredMethod, so it is found only if
         * ConnectivityManager itself declares it, not a superclass. Returns false for a null
         * manager, a missing method or any throw. A null result from invoke fails while being
         * unboxed to boolean, and that NullPointerException lands in the final catch, which also
         * yields false.
         */
        public static boolean getMobileDataEnabled(ConnectivityManager connMgr) {
            try {
                if (connMgr == null) {
                    return false;
                }

                return (Boolean) ConnectivityManager.class.getDeclaredMethod(
                        "getMobileDataEnabled").invoke(connMgr);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }

            return false;
        }
    }

    /**
     * Reads system properties through the class named in SYS_PRO_CLASS_NAME, resolved once at
     * class load together with its getInt, get and getBoolean methods.
     */
    public static class SystemPropertyUtil {

        private static final String TAG = "SystemPropertyUtil";

        private static final String SYS_PRO_CLASS_NAME = "android.os.SystemProperties";

        private static final String SYS_PRO_GET_INT_METHOD_NAME = "getInt";

        private static final String SYS_PRO_GET_METHOD_NAME = "get";

        private static final String SYS_PRO_GET_BOOL_METHOD_NAME = "getBoolean";

        /**
         * Null when the class could not be loaded; the static block then skips all three method
         * lookups, and every invoke method returns its default.
         */
        private static Class<?> mSystemProperty = null;

        private static Method mSystemProperyGetIntMethod = null;

        private static Method mSystemProperyGetMethod = null;

        private static Method mSystemProperyGetBoolMethod = null;

        static {
            // Each lookup has its own try, so a missing getInt does not stop get or getBoolean
            // from resolving.
            try {
                mSystemProperty = Class.forName(SYS_PRO_CLASS_NAME);
            } catch (ClassNotFoundException e) {
                Log.v(TAG, "class not found:" + SYS_PRO_CLASS_NAME);
            }

            if (mSystemProperty != null) {

                try {
                    // getMethod finds public methods only and needs the exact parameter types:
                    // String with primitive int here, not Integer.
                    mSystemProperyGetIntMethod = mSystemProperty.getMethod(
                            SYS_PRO_GET_INT_METHOD_NAME, String.class, int.class);
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method " + SYS_PRO_GET_INT_METHOD_NAME + ":" + e);
                }

                try {
                    mSystemProperyGetMethod = mSystemProperty.getMethod(SYS_PRO_GET_METHOD_NAME,
                            String.class);
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method " + SYS_PRO_GET_METHOD_NAME + ":" + e);
                }

                try {
                    mSystemProperyGetBoolMethod = mSystemProperty.getMethod(
                            SYS_PRO_GET_BOOL_METHOD_NAME, String.class, boolean.class);
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method " + SYS_PRO_GET_BOOL_METHOD_NAME + ":" + e);
                }
            }
        }

        /**
         * Returns def unless the resolved getInt runs and yields an Integer; def is also handed to
         * getInt, which decides the result when the call succeeds. For example, invokeGetInt("k",
         * 3) returns 3 when the method was not resolved or the call throws.
         */
        public static int invokeGetInt(String key, int def) {
            int ret = def;
            if (mSystemProperyGetIntMethod != null) {
                try {
                    // The receiver is null because the target is static; the boxed def is unboxed
                    // by reflection to fit the int parameter.
                    Object returnObject = mSystemProperyGetIntMethod.invoke(null, key, def);
                    if (returnObject != null) {
                        if (Integer.class.isInstance(returnObject)) {
                            ret = (Integer) returnObject;
                        }
                    }
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_INT_METHOD_NAME + ":" + e);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_INT_METHOD_NAME + ":" + e);
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_INT_METHOD_NAME + ":" + e);
                } catch (Exception e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_INT_METHOD_NAME + ":" + e);
                }
            }

            return ret;
        }

        /**
         * Shorthand with a null default: a successful String result, empty or not, is returned as
         * is, and null comes back when the method is missing, the call throws or the result is not
         * a String.
         */
        public static String invokeGet(String key) {
            return invokeGet(key, null);
        }

        /**
         * With defaultValue "x": a property reading "abc" returns "abc", and a reading of ""
         * returns "x"; with defaultValue null, the same empty reading returns "".
         */
        public static String invokeGet(String key, String defaultValue) {
            String ret = defaultValue;
            if (mSystemProperyGetMethod != null) {
                try {
                    // Only the one-argument get is resolved, so defaultValue is applied here: when
                    // the reflective call fails, gives a non-String result, or gives the empty
                    // string of an unset property.
                    Object returnObject = mSystemProperyGetMethod.invoke(null, key);
                    if (returnObject != null) {
                        if (String.class.isInstance(returnObject)
                                && (defaultValue == null || !((String) returnObject).isEmpty())) {
                            ret = (String) returnObject;
                        }
                    }
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_METHOD_NAME + ":" + e);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_METHOD_NAME + ":" + e);
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_METHOD_NAME + ":" + e);
                } catch (Exception e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_METHOD_NAME + ":" + e);
                }
            }
            return ret;
        }

        /**
         * Same pattern as invokeGetInt: def is the result when the method is unresolved, the call
         * throws or the result is not a Boolean, and it is also passed to the platform getBoolean.
         */
        public static boolean invokeGetBoolean(String key, boolean def) {
            boolean ret = def;
            if (mSystemProperyGetBoolMethod != null) {
                try {
                    Object returnObject = mSystemProperyGetBoolMethod.invoke(null, key, def);
                    if (returnObject != null) {
                        if (Boolean.class.isInstance(returnObject)) {
                            ret = (Boolean) returnObject;
                        }
                    }
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_BOOL_METHOD_NAME + ":" + e);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_BOOL_METHOD_NAME + ":" + e);
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_BOOL_METHOD_NAME + ":" + e);
                } catch (Exception e) {
                    Log.v(TAG, "invoke " + SYS_PRO_GET_BOOL_METHOD_NAME + ":" + e);
                }
            }
            return ret;
        }
    }

    /**
     * Loads the listener interface class by name; CountryDetectorUtils reads the public field
     * below to build the parameter types for its add and remove lookups.
     */
    public static class CountryListenerUtils {

        private static final String TAG = "CountryListenerUtils";

        private static final String COUNTRY_LISTENER_CLASS_NAME = "android.location.CountryListener";

        /**
         * Null when the class is absent; CountryDetectorUtils then leaves both listener methods
         * unresolved, so adding and removing listeners do nothing.
         */
        public static Class mCountryListenerCLass = null;

        static {
            try {
                mCountryListenerCLass = Class.forName(COUNTRY_LISTENER_CLASS_NAME);
            } catch (ClassNotFoundException e) {
                Log.v(TAG, "load class:" + COUNTRY_LISTENER_CLASS_NAME + " from name:" + e);
            }
        }
    }

    public static class PhoneNumberUtilsUtils {

        private static final String TAG = "PhoneNumberUtilsUtils";

        private static final String FORMATNUMBER_METHOD_NAME = "formatNumber";

        private static final String GET_EMERGENCY_NUMBER_METHOD_NAME = "getEmergencyNumber";

        /**
         * Resolved with three String parameters; stays null if the platform class has no public
         * method with that exact signature.
         */
        private static Method mFormatNumberMethod = null;

        private static Method mGetEmergencyNumber = null;

        static {
            try {
                mFormatNumberMethod = android.telephony.PhoneNumberUtils.class.getMethod(
                        FORMATNUMBER_METHOD_NAME, String.class, String.class, String.class);
            } catch (NoSuchMethodException e) {
                Log.v(TAG, "load Method " + FORMATNUMBER_METHOD_NAME + ":" + e);
            }

            try {
                // A null Class[] means no parameters, the same as an empty array.
                mGetEmergencyNumber = android.telephony.PhoneNumberUtils.class.getMethod(
                        GET_EMERGENCY_NUMBER_METHOD_NAME, (Class[])null);
            } catch (NoSuchMethodException e) {
                Log.v(TAG, "load Method " + GET_EMERGENCY_NUMBER_METHOD_NAME + ":" + e);
            }
        }

        /**
         * Returns null, not the input number, when the method is missing, throws or gives a
         * non-String, so callers must supply their own fallback text.
         */
        public static String formatNumber(String number, String normalizedNumber,
                String defaultCountryIso) {
            String returnNumber = null;
            if (mFormatNumberMethod != null) {
                try {
                    // The String[] is accepted as invoke's Object... array because Java arrays are
                    // covariant, so invoke spreads it into three separate String arguments rather
                    // than passing one array argument.
                    Object returnObject = mFormatNumberMethod.invoke(null, new String[] { number,
                            normalizedNumber, defaultCountryIso });
                    if (returnObject != null) {
                        if (String.class.isInstance(returnObject)) {
                            returnNumber = (String) returnObject;
                        }
                    }
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke " + FORMATNUMBER_METHOD_NAME + ":" + e);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke " + FORMATNUMBER_METHOD_NAME + ":" + e);
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke " + FORMATNUMBER_METHOD_NAME + ":" + e);
                } catch (Exception e) {
                    Log.v(TAG, "invoke " + FORMATNUMBER_METHOD_NAME + ":" + e);
                }
            }
            return returnNumber;
        }
        
        /**
         * @param number the number to look up.
         * @return true if the number is in the list of emergency numbers
         *         listed in the ril.
         */
        public static boolean isEmergencyNumber(String number) {
            // Null and empty input return false here, so the platform check only ever sees a
            // non-empty number.
            if (TextUtils.isEmpty(number)) {
                return false;
            }
            
            return android.telephony.PhoneNumberUtils.isEmergencyNumber(number);
        }

        /**
         * Returns null when the method was not resolved, the call throws or the result is not a
         * String; there is no fallback value.
         */
        public static String getEmergencyNumber() {
            String returnString = null;
            if(mGetEmergencyNumber != null) {
                try {
                    // The cast makes null the argument array itself, meaning no arguments, rather
                    // than one null element.
                    Object returnObject =  mGetEmergencyNumber.invoke(null, (Object[]) null);
                    if(returnObject != null) {
                        if(String.class.isInstance(returnObject)) {
                            returnString = (String)returnObject;
                        }
                    }
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke " + GET_EMERGENCY_NUMBER_METHOD_NAME+ ":" + e);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke " + GET_EMERGENCY_NUMBER_METHOD_NAME+ ":" + e);
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke " + GET_EMERGENCY_NUMBER_METHOD_NAME+ ":" + e);
                } catch (Exception e) {
                    Log.v(TAG, "invoke " + GET_EMERGENCY_NUMBER_METHOD_NAME+ ":" + e);
                }
            }
            return returnString;
        }
    }
    
    public static class CountryUtils {

        private static String TAG = "CountryUtils";

        private static final String COUNTRY_CLASS_NAME = "android.location.Country";

        private static final String GETCOUNTRYISO_METHOD_NAME = "getCountryIso";

        /**
         * Null when the class is absent, in which case mGetCountryIso is never resolved and
         * getCountryIso always takes the locale path.
         */
        public static Class mCountry = null;

        private static Method mGetCountryIso = null;

        static {
            try {
                mCountry = Class.forName(COUNTRY_CLASS_NAME);
            } catch (ClassNotFoundException e) {
                Log.v(TAG, "load class " + COUNTRY_CLASS_NAME + ":" + e);
            }

            if (mCountry != null) {
                try {
                    mGetCountryIso = mCountry.getMethod(GETCOUNTRYISO_METHOD_NAME, (Class[]) null);
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method " + GETCOUNTRYISO_METHOD_NAME + ":" + e);
                }
            }
        }

        /**
         * Takes an untyped object, such as the result of detectCountry, and tries the reflected
         * getCountryIso on it first. A null country, a missing method, a throw or a non-String
         * result falls through to the default locale's country.
         */
        public static String getCountryIso(Object country) {
            if (country != null && mGetCountryIso != null) {
                try {
                    // invoke checks that country is an instance of the loaded class; another type
                    // raises IllegalArgumentException, which is logged before falling back to the
                    // locale.
                    Object counrtyrIso = mGetCountryIso.invoke(country, (Object[]) null);
                    if (counrtyrIso != null) {
                        if (String.class.isInstance(counrtyrIso)) {
                            return (String) counrtyrIso;
                        }
                    }
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke " + GETCOUNTRYISO_METHOD_NAME + ":" + e);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke " + GETCOUNTRYISO_METHOD_NAME + ":" + e);
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke " + GETCOUNTRYISO_METHOD_NAME + ":" + e);
                } catch (Exception e) {
                    Log.v(TAG, "invoke " + GETCOUNTRYISO_METHOD_NAME + ":" + e);
                }
            }

            // The null check substitutes Locale.US, so this path returns the country code of a
            // real locale object.
            Locale locale = Locale.getDefault();
            if (locale == null) {
                locale = Locale.US;
            }
            return locale.getCountry();
        }
    }
    
    /**
     * Fetches the detector with Context.getSystemService under COUNTRY_DETECTOR_SERVICE on every
     * call, then drives detectCountry, addCountryListener and removeCountryListener on it by
     * reflection.
     */
    public static class CountryDetectorUtils {

        private static String TAG = "CountryDetectorUtils";

        public static final String COUNTRY_DETECTOR_SERVICE = "country_detector";

        private static final String COUNTRYDETECTOR_CLASS_NAME = "android.location.CountryDetector";

        private static final String DETECTCOUNTRY_METHOD_NAME = "detectCountry";

        private static final String ADDCOUNTRYLISTENER_METHOD_NAME = "addCountryListener";

        private static final String REMOVECOUNTRYLISTENER_METHOD_NAME = "removeCountryListener";

        private static Class mCountryDetector = null;

        private static Method mDetectCounrty = null;

        private static Method addCounrtyListener = null;

        private static Method removeCountryListener = null;

        static {
            try {
                mCountryDetector = Class.forName(COUNTRYDETECTOR_CLASS_NAME);
            } catch (ClassNotFoundException e) {
                Log.v(TAG, "load class " + COUNTRYDETECTOR_CLASS_NAME + ":" + e);
            }

            // All three lookups depend on the detector class; if it failed to load, every method
            // here returns null or does nothing.
            if (mCountryDetector != null) {
                try {
                    mDetectCounrty = mCountryDetector.getMethod(DETECTCOUNTRY_METHOD_NAME,
                            (Class[]) null);
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method " + DETECTCOUNTRY_METHOD_NAME + ":" + e);
                }

                try {
                    // Reading this field runs the static block of CountryListenerUtils first; when
                    // it is null, both listener lookups are skipped.
                    if (CountryListenerUtils.mCountryListenerCLass != null) {
                        addCounrtyListener = mCountryDetector.getMethod(
                                ADDCOUNTRYLISTENER_METHOD_NAME,
                                CountryListenerUtils.mCountryListenerCLass, Looper.class);
                    }
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method " + ADDCOUNTRYLISTENER_METHOD_NAME + ":" + e);
                }

                try {
                    if (CountryListenerUtils.mCountryListenerCLass != null) {
                        removeCountryListener = mCountryDetector.getMethod(
                                REMOVECOUNTRYLISTENER_METHOD_NAME,
                                CountryListenerUtils.mCountryListenerCLass);
                    }
                } catch (NoSuchMethodException e) {
                    Log.v(TAG, "load Method " + REMOVECOUNTRYLISTENER_METHOD_NAME + ":" + e);
                }
            }
        }

        /**
         * Returns the platform's country object as an untyped Object for
         * CountryUtils.getCountryIso, or null when context is null, the method is missing, the
         * service is unavailable or the call throws.
         */
        public static final Object detectCountry(Context context) {
            Object country = null;
            if (context != null && mDetectCounrty != null) {
                Object detector =  context
                        .getSystemService(COUNTRY_DETECTOR_SERVICE);
                if (detector != null) {
                    try {
                        country = mDetectCounrty.invoke(detector, (Object[]) null);
                    } catch (IllegalAccessException e) {
                        Log.v(TAG, "invoke " + DETECTCOUNTRY_METHOD_NAME + ":" + e);
                    } catch (IllegalArgumentException e) {
                        Log.v(TAG, "invoke " + DETECTCOUNTRY_METHOD_NAME + ":" + e);
                    } catch (InvocationTargetException e) {
                        Log.v(TAG, "invoke " + DETECTCOUNTRY_METHOD_NAME + ":" + e);
                    } catch (Exception e) {
                        Log.v(TAG, "invoke " + DETECTCOUNTRY_METHOD_NAME + ":" + e);
                    }
                }
            }
            return country;
        }

        /**
         * countryListener must be an instance of the class resolved by CountryListenerUtils,
         * otherwise invoke raises IllegalArgumentException, which is logged. Unlike detectCountry
         * there is no catch-all Exception clause here, so only the three listed types are
         * absorbed.
         */
        public static void addCountryListener(Context context, Object countryListener, Looper looper) {
            if (addCounrtyListener != null && context != null) {
                Object detector =  context
                        .getSystemService(COUNTRY_DETECTOR_SERVICE);
                if (detector != null) {
                    try {
                        addCounrtyListener.invoke(detector, countryListener, looper);
                    } catch (IllegalAccessException e) {
                        Log.v(TAG, "invoke " + ADDCOUNTRYLISTENER_METHOD_NAME + ":" + e);
                    } catch (IllegalArgumentException e) {
                        Log.v(TAG, "invoke " + ADDCOUNTRYLISTENER_METHOD_NAME + ":" + e);
                    } catch (InvocationTargetException e) {
                        Log.v(TAG, "invoke " + ADDCOUNTRYLISTENER_METHOD_NAME + ":" + e);
                    }
                }
            }
        }

        /**
         * Mirrors addCountryListener: the same per-call detector lookup, and a silent no-op when
         * the method, context or service is missing.
         */
        public static void removeCountryListener(Context context, Object countryListener) {
            if (removeCountryListener != null && context != null) {
                Object detector =  context
                        .getSystemService(COUNTRY_DETECTOR_SERVICE);
                if (detector != null) {
                    try {
                        removeCountryListener.invoke(detector, countryListener);
                    } catch (IllegalAccessException e) {
                        Log.v(TAG, "invoke " + REMOVECOUNTRYLISTENER_METHOD_NAME + ":" + e);
                    } catch (IllegalArgumentException e) {
                        Log.v(TAG, "invoke " + REMOVECOUNTRYLISTENER_METHOD_NAME + ":" + e);
                    } catch (InvocationTargetException e) {
                        Log.v(TAG, "invoke " + REMOVECOUNTRYLISTENER_METHOD_NAME + ":" + e);
                    }
                }
            }
        }
    }

    public static class ServiceStateUtils{
        /**
         * Looks up ServiceState.newFromBundle on every call and invokes it statically with m. A
         * null result passes through. A result of another type throws NoSuchMethodException inside
         * the try, which its own catch absorbs, so null is returned in that case too, as for a
         * missing method or a throw from the call. Exceptions other than the four listed are not
         * caught here.
         */
        public static ServiceState newFromBundle(Bundle m) {
            ServiceState ret = null;
            try {
                Method method = ServiceState.class.getDeclaredMethod("newFromBundle",
                        new Class[] {
                        Bundle.class
                });
                Object result = method.invoke(null, m);

                if (result == null || result instanceof ServiceState) {
                    ret = (ServiceState)result;
                } else {
                    throw new NoSuchMethodException();
                }
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
            
            return ret;
        }
    }
    
    /**
     * Registers and unregisters permission-change listeners by calling methods looked up on the
     * class named in APPLICATION_PACKAGE_MANAGER_CLASS_NAME, invoked on the object returned by
     * Context.getPackageManager.
     */
    public static class PackageManagerUtils {
        private static final String TAG = "PackageManagerUtils";

        public static Class mPermissionChangeListenerClass = null;

        private static Class mApplicationPackageManagerClass = null;

        /**
         * The $ separator is the binary-name form Class.forName requires for a nested type.
         */
        private static final String PERMISSION_CHANGED_LISTENER_CLASS_NAME = "android.content.pm.PackageManager$OnPermissionsChangedListener";

        private static final String APPLICATION_PACKAGE_MANAGER_CLASS_NAME = "android.app.ApplicationPackageManager";

        private static final String ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME = "addOnPermissionsChangeListener";

        private static final String REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME = "removeOnPermissionsChangeListener";

        private static Method mAddOnPermissionsChangeListenerMethod = null;

        private static Method mRemoveOnPermissionsChangeListenerMethod = null;
        
        static {

            try {
                mPermissionChangeListenerClass = Class.forName(PERMISSION_CHANGED_LISTENER_CLASS_NAME);
            } catch (ClassNotFoundException e) {
                Log.v(TAG, "load class:" + PERMISSION_CHANGED_LISTENER_CLASS_NAME + " from name:", e);
            }

            try {
                mApplicationPackageManagerClass = Class
                        .forName(APPLICATION_PACKAGE_MANAGER_CLASS_NAME);
            } catch (ClassNotFoundException e) {
                Log.v(TAG, "load class:" + APPLICATION_PACKAGE_MANAGER_CLASS_NAME + " from name:", e);
            }

            try {
                // Both lookups share one try: if the add method is not found, the remove lookup is
                // never attempted and both stay null; if add is found and remove is not, only add
                // resolves.
                if (mPermissionChangeListenerClass != null && mApplicationPackageManagerClass != null) {
                    mAddOnPermissionsChangeListenerMethod = mApplicationPackageManagerClass
                            .getMethod(ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME,
                                    mPermissionChangeListenerClass);

                    mRemoveOnPermissionsChangeListenerMethod = mApplicationPackageManagerClass
                            .getMethod(REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME,
                                    mPermissionChangeListenerClass);
                }
            } catch (NoSuchMethodException nsme) {
                Log.v(TAG,"NoSuchMethodException", nsme);
            } catch (Exception e) {
                Log.v(TAG, "initial Method:" + ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME, e);
            }
        }

        /**
         * Runs only for a non-null listener and context. The PackageManager must be an instance of
         * the class the method was looked up on, otherwise invoke throws IllegalArgumentException,
         * which is logged and ignored.
         */
        public static void addOnPermissionsChangeListener (Context context, Object permissionChangeListener) {
            if (permissionChangeListener != null && context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    try {
                        if (mAddOnPermissionsChangeListenerMethod != null) {
                            mAddOnPermissionsChangeListenerMethod.invoke(packageManager, permissionChangeListener);
                        }
                    } catch (IllegalAccessException e) {
                        Log.v(TAG, "invoke " + ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e);
                    } catch (IllegalArgumentException e) {
                        Log.v(TAG, "invoke " + ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e);
                    } catch (InvocationTargetException e) {
                        Log.v(TAG, "invoke " + ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e);
                    } catch (Exception e) {
                        Log.v(TAG, "invoke " + ADD_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e);
                    }
                }
            }
        }

        /**
         * Unlike the add path, the log line is written before the null checks on the manager and
         * the method, so it appears even when nothing is removed.
         */
        public static void removeOnPermissionsChangeListener(Context context, Object permissionChangeListener) {
            if (permissionChangeListener != null && context != null) {
                PackageManager packageManager = context.getPackageManager();
                try {
                    Log.v(TAG, "Remove onPermissionChangeListener");
                    if (packageManager != null && mRemoveOnPermissionsChangeListenerMethod != null) {
                        mRemoveOnPermissionsChangeListenerMethod.invoke(packageManager, permissionChangeListener);
                    }
                } catch (IllegalAccessException e) {
                    Log.v(TAG, "invoke " + REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e);
                } catch (IllegalArgumentException e) {
                    Log.v(TAG, "invoke " + REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e);
                } catch (InvocationTargetException e) {
                    Log.v(TAG, "invoke " + REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e);
                } catch (Exception e) {
                    Log.v(TAG, "invoke " + REMOVE_PERMISSION_CHANGED_LISTENER_METHOD_NAME + ":" + e);
                }
            }
        }
    }

    public static class InternalResouceUtils {
        private static final String TAG = "InternalResouceUtils";

        /**
         * Cached pixel height shared by all callers. 0 means not yet computed; any positive value
         * is returned without recomputing, even if a later context has different display metrics.
         */
        private static int mStatusBarHeight = 0;

        private static final String INTERNAL_RESOURCE_CLASS_NAME = "com.android.internal.R$dimen";

        private static final String INTERNAL_RESOURCE_FIELD_NAME = "status_bar_height";

        /**
         * Reads an integer resource id from the named internal R class field by reflection, then
         * converts it to pixels with the caller's resources; any failure on that path switches to
         * the density-based estimate.
         */
        public static int getDimenStatusBarHeight(Context context) {
            if (mStatusBarHeight <= 0 && context != null) {
                try {
                    Class<?> c = Class.forName(INTERNAL_RESOURCE_CLASS_NAME);

                    // newInstance needs an accessible no-argument constructor; if it throws, the
                    // whole lookup goes to the fallback below.
                    Object obj = c.newInstance();

                    Field field = c.getField(INTERNAL_RESOURCE_FIELD_NAME);

                    // The field value is converted to int through its string form; a value that
                    // does not parse throws NumberFormatException and goes to the fallback.
                    int x = Integer.parseInt(field.get(obj).toString());

                    mStatusBarHeight = context.getResources().getDimensionPixelSize(x);
                } catch (Exception e) {
                    Log.v(TAG, "getDimenStatusBarHeight fail...");
                    // Fallback worked example: density 2.0 gives (int) (25 × 2.0 + 0.5) = (int)
                    // 50.5 = 50 px, and density 1.5 gives (int) 38.0 = 38; adding 0.5 rounds to
                    // nearest before truncation. If the resources or metrics are null, the cache
                    // stays 0 and the next call tries again.
                    if (context.getResources() != null) {
                        if (context.getResources().getDisplayMetrics() != null) {
                            /* Fall back to a 25dp status bar height. */
                            final float scale = (context.getResources().getDisplayMetrics().density);
                            mStatusBarHeight = (int) (25 * scale + 0.5f);
                        }
                    }
                }
            }
            // Logged on every call, cached or not; returns 0 when context is null and nothing has
            // been cached yet.
            Log.v(TAG, "mStatusBarHeight: " + mStatusBarHeight);
            return mStatusBarHeight;
        }
    }

}
