/*
 * Reaches telephony features that exist only as hidden classes, methods and binder services,
 * calling all of them by reflection so that callers get NoSuchMethodException wherever one is
 * missing. There are three routes: the singleton from
 * com.htc.service.HtcTelephonyManager.getDefault(), and the IHtcTelephony and
 * IHtcTelephonyInternal interfaces built by passing the ServiceManager binders "htctelephony" and
 * "htctelephonyinternal" through their Stub.asInterface methods. Each reflected Class and Method
 * is cached in a static field after its first successful lookup, while the service proxies are
 * fetched anew on every call. Most public methods follow one shape: obtain the target, obtain the
 * Method, invoke, then either turn the failure into NoSuchMethodException or log it and return a
 * default such as false, 0, -1 or null. getSimOperator and hasIccCardExt first ask dualPhoneEnable
 * and dualGSMPhoneEnable, and fall back to the platform TelephonyManager when neither reports a
 * dual device.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.htc.reflect.PhoneReflector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper class to access HTC multi-sim phone APIs.
 */
public class HtcTelephonyManager {
    public static final int PHONE_TYPE_NONE = 0x0000;
    public static final int PHONE_TYPE_GSM = 0x0001;
    public static final int PHONE_TYPE_CDMA = 0x0002;
    public static final int PHONE_TYPE_SUB_GSM = 0x0005;
    /**
     * Slot identifiers accepted by the slot-taking methods. On single-slot devices getSimOperator
     * and hasIccCardExt accept only PHONE_SLOT1. getSimOperatorByProp maps PHONE_SLOT1 to index 0
     * and PHONE_SLOT2 to index 1, while every remote method receives the value unchanged.
     */
    public static final int PHONE_SLOT1 = 0x000A;
    public static final int PHONE_SLOT2 = 0x000B;
    /**
     * Action codes that performHtcPhoneActionActionExt forwards unchanged as the first argument of
     * the remote performHtcPhoneActionExt.
     */
    public static final int ACTION_ANSWER_RINGING_CALL = 0x0001;
    public static final int ACTION_REJECT_RINGING_CALL = 0x0002;
    public static final int ACTION_SILENCE_RINGING_CALL = 0x0003;
    public static final int ACTION_SEND_MSG = 0x0004;

    /**
     * Default that getHtcServiceStateExt returns when the remote call fails with a RemoteException
     * or a null-pointer failure, so callers read such a failure as this state and not as an
     * exception.
     */
    private static final int STATE_POWER_OFF = 3;

    /**
     * System property read by getSimOperatorByProp; its entries are indexed from 0, with
     * PHONE_SLOT1 at index 0 and PHONE_SLOT2 at index 1.
     */
    private static final String PROPERTY_ICC_OPERATOR_NUMERIC =
            "gsm.sim.operator.numeric";

    /**
     * ServiceManager names whose binders are wrapped by getIHtcTelephony and
     * getIHtcTelephonyInternal. The first backs the IHtcTelephony calls; the second backs the
     * Internal getters and setters, isAutoNetworkSelectionMode and sendAT_PushMail.
     */
    private static final String HTCTELEPHONY_SERVICE = "htctelephony";
    private static final String HTCTELEPHONY_INTERNAL_SERVICE = "htctelephonyinternal";
    /**
     * Eagerly created singleton that getDefault returns. The instance holds no state of its own,
     * because every cache below is static and shared by all callers.
     */
    private static HtcTelephonyManager sInstance = new HtcTelephonyManager();
    private static final String TAG = "HtcTelephonyManager";

    /**
     * Lazy Class caches, filled by getComHtcServiceHtcTelephonyManagerClass and
     * getIHtcTelephonyClass on the first successful Class.forName. A failed lookup leaves the
     * field null, so the next call tries again. Several getters below call Class.forName directly
     * and do not use these caches.
     */
    private static Class classComHtcServiceHtcTelephonyManager = null;
    private static Class classIHtcTelephony = null;

    /**
     * Each Method field is filled by its matching private getter the first time getMethod
     * succeeds, and is reused after that. If a lookup throws, the field stays null and the next
     * call repeats the lookup.
     */
    private static Method methodDualGSMPhoneEnable;
    private static Method methodDualPhoneEnable;
    private static Method methodServiceManagerGetService;
    private static Method methodIHtcTelephonyInternalStubAsInterface;
    private static Method methodIHtcTelephonyStubAsInterface;
    private static Method methodIHtcTelephonyInternalSendAT_PushMail;
    private static Method methodComHtcServiceHtcTelephonyManagerGetDefault;
    private static Method methodComHtcServiceHtcTelephonyManagerGetIccOperator;
    private static Method methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt;
    /**
     * The generalGetter and generalSetter methods of IHtcTelephony and of IHtcTelephonyInternal
     * are cached separately, because each is looked up on its own interface. methodGeneralGetter
     * also holds IHtcTelephonyInternal.generalGetter and is read only by
     * isAutoNetworkSelectionMode.
     */
    private static Method methodGeneralGetter;
    private static Method methodIHtcTelephonyGeneralGetter;
    private static Method methodIHtcTelephonyGeneralGetterInternal;
    private static Method methodIHtcTelephonyGeneralSetter;
    private static Method methodIHtcTelephonyGeneralSetterInternal;
    private static Method methodGetNetworkTypeExt;
    private static Method methodHasIccCardExt;
    private static Method methodGetCFUNumber;
    private static Method methodGetIccState;
    private static Method methodShowIncallScreen;
    private static Method methodCDMAEndCall;
    private static Method methodGetDetailIccStatus;
    private static Method methodGetDetailIccStatusExt;
    private static Method methodGetSubsidyLockTypes;
    private static Method methodUnBlockPin;
    private static Method methodSupplySubsidyLockPin;
    private static Method methodSupplyPinExt;
    private static Method methodSupplyPukExt;
    private static Method methodDialWithoutDelay;
    private static Method methodGetCallStateExt;
    private static Method methodMissedCallNotification;
    private static Method methodGetServiceState;
    private static Method methodGetHtcServiceStateExt;
    private static Method methodGetCurrentSlotPhoneType;
    private static Method methodPerformHtcPhoneActionActionExt;
    private static Method methodGetCompleteVoiceMailNumberExt;

    private static Method methodhtcCdmaExitRadioPowerSaveMode;
    private static Method methodHandlePinMmi;
    private static Method methodGetDeviceIdExt;
    private static Method methodGetIccOperator;
    private static Method methodSendAT_BRIC;
    private static Method methodGetNetworkOperatorExt;
    private static Method methodGetVTSimulatedMode;
    private static Method methodSetVTSimulatedMode;
    private static Method methodGetVTLoopBackMode;
    private static Method methodSetVTLoopBackMode;

    /**
     * Hidden TelephonyManager members, used only by the isMultiSimEnabled fallback of
     * dualGSMPhoneEnable.
     */
    private static Method methodGetDefaultTelephonyManager;
    private static Method methodIsMultiSimEnabled;


    /**
     * Use getDefault() instead.
     */
    private HtcTelephonyManager() {
    }

    /**
     * Returns the singleton instance of HtcTelephonyManager.
     */
    public static HtcTelephonyManager getDefault() {
        return sInstance;
    }

    /**
     * Loads com.htc.service.HtcTelephonyManager once and caches it. A ClassNotFoundException
     * propagates and leaves the cache empty; dualGSMPhoneEnable and dualPhoneEnable turn that into
     * their fallbacks.
     */
    private static Class getComHtcServiceHtcTelephonyManagerClass() throws ClassNotFoundException {
        if (classComHtcServiceHtcTelephonyManager == null) {
            classComHtcServiceHtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
        }
        return classComHtcServiceHtcTelephonyManager;
    }

    /**
     * Loads the IHtcTelephony interface class once and caches it. The lookups for hasIccCardExt,
     * the PIN and PUK calls, the call state and the service state all share this cache.
     */
    private static Class getIHtcTelephonyClass() throws ClassNotFoundException {
        if (classIHtcTelephony == null) {
            classIHtcTelephony = Class.forName("com.android.internal.telephony.IHtcTelephony");
        }
        return classIHtcTelephony;
    }

    /**
     * Returns the no-argument static dualGSMPhoneEnable of the com.htc.service manager class,
     * cached after the first successful getMethod.
     */
    private static Method getDualGSMPhoneEnableMethod() throws ClassNotFoundException, NoSuchMethodException {
        if(methodDualGSMPhoneEnable == null) {
            methodDualGSMPhoneEnable = getComHtcServiceHtcTelephonyManagerClass().getMethod("dualGSMPhoneEnable", (Class[])null);
        }
        return methodDualGSMPhoneEnable;
    }

    /**
     * Same pattern as getDualGSMPhoneEnableMethod, for the static dualPhoneEnable.
     */
    private static Method getDualPhoneEnableMethod() throws ClassNotFoundException, NoSuchMethodException {
        if(methodDualPhoneEnable == null) {
            methodDualPhoneEnable = getComHtcServiceHtcTelephonyManagerClass().getMethod("dualPhoneEnable", (Class[])null);
        }
        return methodDualPhoneEnable;
    }

    /**
     * Return true if current device is dual gsm project.
     * @throws NoSuchMethodException
     *              API not available on non-HTC platform.
     */
    public static boolean dualGSMPhoneEnable() throws NoSuchMethodException {
        boolean result;
        try {
            // Any Throwable from class loading, method lookup or invocation moves control to the
            // catch. That includes Errors such as NoClassDefFoundError as well as a null reply
            // being unboxed.
            Method m = getDualGSMPhoneEnableMethod();
            // The static method is invoked with a null receiver. Its Boolean reply is unboxed, so
            // a null return throws NullPointerException and is handled by the catch below.
            result = m != null ? (Boolean) m.invoke(null, (Object[]) null) : false;
        } catch (Throwable t) {
            //com.htc.service.HtcTelephonyManager not usable, fall back to the platform multi-sim check
            try {
                // Calls the hidden TelephonyManager.getDefault().isMultiSimEnabled(). For example,
                // with the com.htc.service class absent and the platform reporting multi-sim, the
                // result is true.
                result = isMultiSimEnabled();
            } catch (Throwable ex){
                // The cause is dropped: callers learn only that neither source gave an answer.
                throw new NoSuchMethodException();
            }
        }
        return result;
    }

    /**
     * @return true if it is dual phone project, otherwise false
     * @throws NoSuchMethodException
     *              API not available on non-HTC platform.
     */
    public static boolean dualPhoneEnable() throws NoSuchMethodException {
        // Starts at false and keeps that value on every failure. The catch swallows all
        // Throwables, so despite its throws clause this method returns false instead of throwing
        // when the class or method is missing.
        boolean result = false;
        try {
            Method m = getDualPhoneEnableMethod();
            if (m != null) {
                // A null return would throw NullPointerException on unboxing; the catch below also
                // turns that into false.
                result = (Boolean) m.invoke(null, (Object[]) null);
            }
        } catch (Throwable t) {
            //com.htc.service.HtcTelephonyManager not usable, treat as non-dual
        }

        return result;
    }


    /**
     * Caches the hidden static ServiceManager.getService(String). Every binder this class talks to
     * is found through it.
     */
    private static Method getServiceManagerGetServiceMethod() throws Exception {
        if (methodServiceManagerGetService == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("android.os.ServiceManager");
            if (c == null)
                throw new NoSuchMethodException();
            //this method is hidden in SDK
            methodServiceManagerGetService = c.getMethod("getService", String.class);
        }
        return methodServiceManagerGetService;
    }

    /**
     * Invokes ServiceManager.getService with the given name. The binder may be null, and the
     * interface getters below then return null, which their callers treat as the API being
     * unavailable.
     */
    private IBinder getServiceFromServiceManager(String serviceName) throws Exception {
        IBinder binder = null;
        Method m = getServiceManagerGetServiceMethod();
        if (m != null) {
            binder = (IBinder) m.invoke(null, serviceName);
        }
        return binder;
    }
    /**
     * Caches IHtcTelephonyInternal.Stub.asInterface(IBinder). Class.forName needs the $ separator
     * to name the nested Stub class.
     */
    private static Method getIHtcTelephonyInternalStubAsInterfaceMethod() throws Exception {
        if (methodIHtcTelephonyInternalStubAsInterface == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal$Stub");
            if (c == null)
                throw new NoSuchMethodException();
            //this method is hidden in SDK
            methodIHtcTelephonyInternalStubAsInterface = c.getMethod("asInterface", IBinder.class);
        }
        return methodIHtcTelephonyInternalStubAsInterface;
    }
    /**
     * Builds a new IHtcTelephonyInternal proxy on each call from the "htctelephonyinternal"
     * binder, keeping no proxy between calls. Returns null when either the binder or the
     * asInterface method is missing.
     */
    private Object getIHtcTelephonyInternal() throws Exception {
       Object result = null;
       Method m = getIHtcTelephonyInternalStubAsInterfaceMethod();
       IBinder telephonyService = getServiceFromServiceManager(HTCTELEPHONY_INTERNAL_SERVICE);
       if (m != null && telephonyService != null) {
           result = m.invoke(null, telephonyService);
       }
       return result;
    }
    /**
     * Caches IHtcTelephony.Stub.asInterface(IBinder), the counterpart of the internal-interface
     * lookup above.
     */
    private static Method getIHtcTelephonyStubAsInterfaceMethod() throws Exception {
        if (methodIHtcTelephonyStubAsInterface == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.android.internal.telephony.IHtcTelephony$Stub");
            if (c == null)
                throw new NoSuchMethodException();
            //this method is hidden in SDK
            methodIHtcTelephonyStubAsInterface = c.getMethod("asInterface", IBinder.class);
        }
        return methodIHtcTelephonyStubAsInterface;
    }
    /**
     * Same as getIHtcTelephonyInternal, but for the "htctelephony" binder. The proxy is rebuilt on
     * each call and returned null when the binder is absent.
     */
    private Object getIHtcTelephony() throws Exception {
        Object  result = null;
        Method m = getIHtcTelephonyStubAsInterfaceMethod();
        IBinder telephonyService = getServiceFromServiceManager(HTCTELEPHONY_SERVICE);
        if (m != null && telephonyService != null) {
            result = m.invoke(null, telephonyService);
        }
        return result;
    }
    /**
     * Wraps the platform telephony binder in the hidden ITelephony interface. Unlike the other
     * interface getters, it looks up its asInterface Method on every call and does not cache it.
     */
    private Object getITelephony() throws Exception {
        Object object = null;
        Class c = Class.forName("com.android.internal.telephony.ITelephony$Stub");
        if (c == null)
            throw new NoSuchMethodException();

        Method m = c.getMethod("asInterface", IBinder.class);
        IBinder telephonyService = getServiceFromServiceManager(Context.TELEPHONY_SERVICE);
        if (m != null && telephonyService != null) {
            object = m.invoke(null, telephonyService);
        }

        return object;
    }

    /**
     * Caches IHtcTelephonyInternal.sendAT_PushMail(int, int), which takes mode and period in that
     * order.
     */
    private static Method getIHtcTelephonyInternalSendAT_PushMailMethod() throws Exception {
        if (methodIHtcTelephonyInternalSendAT_PushMail == null) {
            Class c = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (c == null)
                throw new NoSuchMethodException();
            methodIHtcTelephonyInternalSendAT_PushMail = c.getMethod("sendAT_PushMail", new Class[] { int.class, int.class });
        }
        return methodIHtcTelephonyInternalSendAT_PushMail;
    }

    /**
     * To open pushmail.
     */
    public void sendAT_PushMail(int mode, int period) throws NoSuchMethodException {
        // A missing service or method reaches the caller as NoSuchMethodException. A null-pointer
        // failure only prints its stack trace, and the method then returns normally.
        try {
            Object object = getIHtcTelephonyInternal();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getIHtcTelephonyInternalSendAT_PushMailMethod();
            if (m != null) {
                // The ints are autoboxed into the varargs array, and Method.invoke unboxes them
                // again to match the two int parameters.
                m.invoke(object, mode, period);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (RemoteException rex) {
            Log.w(TAG, "sendAT_PushMail() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            // Any other failure, such as IllegalAccessException or an InvocationTargetException
            // from the invoked method, is reported as a fresh NoSuchMethodException.
            throw new NoSuchMethodException();
        }
    }

    /**
     * Caches the static getDefault() of com.htc.service.HtcTelephonyManager. Its result is the
     * receiver for every method looked up on that class.
     */
    private static Method getComHtcServiceHtcTelephonyManagerGetDefaultMethod() throws Exception {
        if (methodComHtcServiceHtcTelephonyManagerGetDefault == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null)
                throw new NoSuchMethodException();
            //this method is hidden in SDK
            methodComHtcServiceHtcTelephonyManagerGetDefault = c.getMethod("getDefault", (Class[])null);
        }
        return methodComHtcServiceHtcTelephonyManagerGetDefault;
    }

    /**
     * Caches getIccOperator(int) on the com.htc.service manager for getSimOperator. getIccOperator
     * further down keeps its own cache of the same method.
     */
    private static Method getComHtcServiceHtcTelephonyManagerGetIccOperatorMethod() throws Exception {
        if (methodComHtcServiceHtcTelephonyManagerGetIccOperator == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null)
                throw new NoSuchMethodException();
            //this method is hidden in SDK
            methodComHtcServiceHtcTelephonyManagerGetIccOperator = c.getMethod("getIccOperator", new Class[] { Integer.TYPE });
        }
        return methodComHtcServiceHtcTelephonyManagerGetIccOperator;
    }

    /**
     * Returns the SIM operator of the given slot.
     *
     * @param slot phone type or slot
     * @return the SIM operator
     */
    public String getSimOperator(Context context, int slot)    throws NoSuchMethodException {
        // The result stays null when a single-slot device is asked for any slot other than
        // PHONE_SLOT1, or when the remote getIccOperator returns null.
        String result = null;
        // dualPhoneEnable is asked first and never throws; dualGSMPhoneEnable runs only when it
        // returns false. Because this call sits outside any try, a NoSuchMethodException from
        // dualGSMPhoneEnable goes straight to the caller.
        if (!dualPhoneEnable() && !dualGSMPhoneEnable()) {
            try {
                // A null context makes this line throw NullPointerException, which the Throwable
                // catch reports as NoSuchMethodException.
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null)
                    throw new NoSuchMethodException();
                // On a single-slot device only PHONE_SLOT1 has an answer. For example, PHONE_SLOT2
                // just writes a debug log and returns null.
                if (slot == PHONE_SLOT1) {
                    result = telephonyManager.getSimOperator();
                } else {
                    Log.d(TAG, "wrong phone slot in non-dual projects");
                }
            } catch (Throwable t) {
                // This also catches the NoSuchMethodException thrown above for a missing
                // TelephonyManager, and replaces it with a new one.
                throw new NoSuchMethodException();
            }
        } else {
            try {
                Object object = null;
                Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
                if (m != null) {
                    // Obtains the com.htc.service manager singleton. A null result is treated as a
                    // missing API, and the throw below sends it to the property fallback.
                    object = m.invoke(null, (Object[])null);
                }
                if (object != null) {
                    m = getComHtcServiceHtcTelephonyManagerGetIccOperatorMethod();
                    if (m != null) {
                        // The slot is boxed and passed unchanged, so the remote method receives
                        // PHONE_SLOT1 or PHONE_SLOT2 (or whatever the caller gave), not the
                        // 0-based index that the property fallback uses.
                        Object[] args = new Object[] { Integer.valueOf(slot) };
                        result = (String) m.invoke(object, args);
                    } else {
                        //HtcTelephonyManager don't have getIccOperator method
                        result = getSimOperatorByProp(slot);
                    }
                } else {
                    throw new NoSuchMethodException();
                }
            } catch (Throwable t) {
                //HTC service call failed, read the system property instead
                result = getSimOperatorByProp(slot);
            }
        }

        return result;
    }

    /**
     * Returns the operator for one slot from the comma-separated system property. It returns the
     * empty string, never null, when the property is empty or has no entry at that index; only a
     * failed property read throws.
     */
    private static String getSimOperatorByProp(int slot) throws NoSuchMethodException {
        String result = "";
        // Translates the public slot constants to 0-based indexes. Any other value, such as a
        // caller passing 0 or 1 directly, is used unchanged as the index.
        if (PHONE_SLOT1 == slot) {
            slot = 0;
        } else if (PHONE_SLOT2 == slot) {
            slot = 1;
        }

        Object args[] = new Object[] {PROPERTY_ICC_OPERATOR_NUMERIC};

        try {
            // Asks PhoneReflector to call get(String) on android.os.SystemProperties with the
            // property key. The class is named by string because it is hidden from the public SDK.
            String value = (String) PhoneReflector.invokeMethod(
                    "android.os.SystemProperties",
                    args,
                    "get",
                    new Class[] { String.class });

            // the property holds one comma-separated entry per slot
            if (value != null && value.length() > 0) {
                // Worked example: the value "111,222" with slot PHONE_SLOT2 maps to index 1 and
                // yields "222"; with PHONE_SLOT1 it yields "111". String.split drops trailing
                // empty entries, so "111," splits into one element and PHONE_SLOT2 then gets the
                // empty string.
                String[] operators = value.split(",");
                // Out-of-range indexes keep the empty-string default. That covers negative values
                // and unmapped slots such as 5.
                if (slot >= 0 && slot < operators.length && operators[slot] != null) {
                    result = operators[slot];
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "no isNetworkRoamingExt method", e);
            // Any exception from the reflective read, such as a missing class or method, reaches
            // the caller as NoSuchMethodException.
            throw new NoSuchMethodException();
        }

        return result;
    }

    /**
     * Caches isNetworkRoamingExt(int) on the com.htc.service manager.
     */
    private static Method getComHtcServiceHtcTelephonyManagerIsNetworkRoamingExtMethod() throws Exception {
        if (methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null)
                throw new NoSuchMethodException();
            //this method is hidden in SDK
            methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt = c.getMethod("isNetworkRoamingExt", new Class[] { Integer.TYPE });
        }
        return methodComHtcServiceHtcTelephonyManagerIsNetworkRoamingExt;
    }
    /**
     * Returns true if the SIM card is roaming; false otherwise.
     *
     * @param slot phone type or slot
     * @return true if the SIM card is roaming; false otherwise
     * @throws NoSuchMethodException
     *              API not available on non-HTC platform.
     */
    public boolean isNetworkRoamingExt(int slot) throws NoSuchMethodException {
        // Unlike getSimOperator, there is no single-slot fallback. Every failure reaches the
        // caller as NoSuchMethodException: a missing class, a null singleton, or a null Boolean
        // that cannot be unboxed. The false default survives only when the remote call itself
        // returns false.
        boolean result = false;
        try {
            Object object = null;
            Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            if (m != null) {
                object = m.invoke(null, (Object[])null);
            }

            if (object == null)
                throw new NoSuchMethodException();

            m = getComHtcServiceHtcTelephonyManagerIsNetworkRoamingExtMethod();
            if (m == null) {
                Log.w(TAG, "no isNetworkRoamingExt method");
                throw new NoSuchMethodException();
            }
            Object[] args = new Object[] {Integer.valueOf(slot)};
            // The slot is passed unchanged, boxed into a one-element argument array.
            result = (Boolean)m.invoke(object, args);
        } catch (Throwable t) {
            throw new NoSuchMethodException();
        }

        return result;
    }

    /**
     * Caches IHtcTelephonyInternal.generalGetter(String, Bundle), the keyed request-and-reply
     * entry point used by isAutoNetworkSelectionMode.
     */
    private static Method getGeneralGetterMethod() throws Exception {
        if (methodGeneralGetter == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (c == null)
                throw new NoSuchMethodException();
            methodGeneralGetter = c.getMethod("generalGetter", new Class[] { String.class, Bundle.class });
        }
        return methodGeneralGetter;
    }
    /**
     * Returns true if the automatic network selection is active; false otherwise.
     */
    public boolean isAutoNetworkSelectionMode(int slot) throws NoSuchMethodException {
        // A normal reply returns from inside the try. This false default is reached only after a
        // null-pointer or remote failure has been printed or logged.
        boolean result = false;
        try {
            Object object = getIHtcTelephonyInternal();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getGeneralGetterMethod();
            if (m != null) {
                // The request bundle carries the slot under the key "arg1", and the method-name
                // string selects the remote operation.
                Bundle b = new Bundle();
                b.putInt("arg1", slot);
                Object o = m.invoke(object, "isAutoNetworkSelectionMode", b);
                // The reply must be a Bundle; the answer is its boolean stored under the same key
                // as the method name, and Bundle.getBoolean gives false when that key is absent. A
                // null or non-Bundle reply falls through to the NoSuchMethodException below.
                if (o instanceof Bundle) {
                    b = (Bundle) o;
                    return b.getBoolean("isAutoNetworkSelectionMode");
                }
            }
            // Reached when the reply is not a Bundle. The catch below rethrows this exception
            // unchanged instead of wrapping it.
            throw new NoSuchMethodException();
        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "isAutoNetworkSelectionMode() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        return result;
    }

    /**
     * Caches IHtcTelephony.generalGetter(String, Bundle), the entry point behind generalGetter.
     */
    private static Method getIHtcTelephonyGeneralGetterMethod() throws Exception {
        if (methodIHtcTelephonyGeneralGetter == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.android.internal.telephony.IHtcTelephony");
            if (c == null)
                throw new NoSuchMethodException();
            methodIHtcTelephonyGeneralGetter = c.getMethod("generalGetter", new Class[] { String.class, Bundle.class });
        }
        return methodIHtcTelephonyGeneralGetter;
    }
    /**
     * General getter to get customized HTC service.
     *
     * @param methodName method name of service
     * @param request request bundle
     * @return response bundle
     */
    public Bundle generalGetter(String methodName, Bundle request) throws NoSuchMethodException {
        // Forwards methodName and request unchanged to the "htctelephony" service and returns its
        // reply, which may be null. The keys in the reply are set by the remote side.
        Bundle bundleResult = null;
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getIHtcTelephonyGeneralGetterMethod();
            if (m != null) {
                bundleResult = (Bundle) m.invoke(object, methodName, request);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (Exception e) {
            // Every failure, a missing service included, is logged with its type and message and
            // reported as NoSuchMethodException. Callers therefore cannot tell a missing API from
            // a failed remote call.
            Log.e(TAG, "generalGetter exception" + e.toString());
            throw new NoSuchMethodException();
        }

        return bundleResult;
    }

    /**
     * Caches IHtcTelephonyInternal.generalGetter apart from methodGeneralGetter, though both hold
     * the same interface method.
     */
    private static Method getIHtcTelephonyGeneralGetterInternalMethod() throws Exception {
        if (methodIHtcTelephonyGeneralGetterInternal == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (c == null)
                throw new NoSuchMethodException();
            methodIHtcTelephonyGeneralGetterInternal = c.getMethod("generalGetter", new Class[] { String.class, Bundle.class });
        }
        return methodIHtcTelephonyGeneralGetterInternal;
    }
    /**
     * General getter to get customized HTC service.
     *
     * @param methodName method name of service
     * @param request request bundle
     * @return response bundle
     */
    public Bundle generalGetterInternal(String methodName, Bundle request) throws NoSuchMethodException {
        // Same as generalGetter, but sent to the "htctelephonyinternal" service.
        // getCallForwardNumber relies on it on API 21 and later, passing a null request.
        Bundle bundleResult = null;
        try {
            Object object = getIHtcTelephonyInternal();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getIHtcTelephonyGeneralGetterInternalMethod();
            if (m != null) {
                bundleResult = (Bundle) m.invoke(object, methodName, request);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (Exception e) {
            Log.e(TAG, "generalGetter exception" + e.toString());
            throw new NoSuchMethodException();
        }

        return bundleResult;
    }


    /**
     * Caches IHtcTelephony.generalSetter(String, Bundle).
     */
    private static Method getIHtcTelephonyGeneralSetterMethod() throws Exception {
        if (methodIHtcTelephonyGeneralSetter == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.android.internal.telephony.IHtcTelephony");
            if (c == null)
                throw new NoSuchMethodException();
            methodIHtcTelephonyGeneralSetter = c.getMethod("generalSetter", new Class[] { String.class, Bundle.class });
        }
        return methodIHtcTelephonyGeneralSetter;
    }

    /**
     * General setter to alter the customized HTC service.
     *
     * @param methodName method name of service
     * @param request request bundle
     * @return response bundle
     */
    public Bundle generalSetter(String methodName, Bundle request) throws NoSuchMethodException {
        // Setter counterpart of generalGetter on the "htctelephony" service. The returned Bundle
        // is whatever the remote side sends back and may be null.
        Bundle bundleResult = null;
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getIHtcTelephonyGeneralSetterMethod();
            if (m != null) {
                bundleResult = (Bundle) m.invoke(object, methodName, request);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (Exception e) {
            Log.e(TAG, "generalSetter exception" + e.toString());
            throw new NoSuchMethodException();
        }

        return bundleResult;
    }

    /**
     * Caches IHtcTelephonyInternal.generalSetter(String, Bundle).
     */
    private static Method getIHtcTelephonyGeneralSetterInternalMethod() throws Exception {
        if (methodIHtcTelephonyGeneralSetterInternal == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.android.internal.telephony.IHtcTelephonyInternal");
            if (c == null)
                throw new NoSuchMethodException();
            methodIHtcTelephonyGeneralSetterInternal = c.getMethod("generalSetter", new Class[] { String.class, Bundle.class });
        }
        return methodIHtcTelephonyGeneralSetterInternal;
    }

    /**
     * General setter to alter the customized HTC service.
     *
     * @param methodName method name of service
     * @param request request bundle
     * @return response bundle
     */
    public Bundle generalSetterInternal(String methodName, Bundle request) throws NoSuchMethodException {
        // Setter counterpart of generalGetterInternal on the "htctelephonyinternal" service. Every
        // failure is logged and becomes NoSuchMethodException, as in the getter.
        Bundle bundleResult = null;
        try {
            Object object = getIHtcTelephonyInternal();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getIHtcTelephonyGeneralSetterInternalMethod();
            if (m != null) {
                bundleResult = (Bundle) m.invoke(object, methodName, request);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (Exception e) {
            Log.e(TAG, "generalSetterInternal exception " + e.toString());
            throw new NoSuchMethodException();
        }

        return bundleResult;
    }


    /**
     * Caches IHtcTelephony.getNetworkTypeExt(int).
     */
    private static Method getGetNetworkTypeExtMethod() throws Exception {
        if (methodGetNetworkTypeExt == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.android.internal.telephony.IHtcTelephony");
            if (c == null)
                throw new NoSuchMethodException();
            methodGetNetworkTypeExt = c.getMethod("getNetworkTypeExt", new Class[] { Integer.TYPE });
        }
        return methodGetNetworkTypeExt;
    }

    /**
     * @return network type of the given slot, 0 if unavailable
     */
    public int getNetworkTypeExt(int slot) throws NoSuchMethodException {
        // 0 is returned in two cases besides a real remote 0. One is an absent service binder: a
        // null proxy skips the call here instead of throwing. The other is a swallowed
        // null-pointer failure, such as a null Integer being unboxed.
        int result = 0;
        try {
            Object object = getIHtcTelephony();
            if (object != null) {
                Method m = getGetNetworkTypeExtMethod();
                if (m != null) {
                    // The slot is passed unchanged, and the Integer reply is unboxed into the int
                    // result.
                    result = (Integer) m.invoke(object, slot);
                } else {
                    throw new NoSuchMethodException();
                }
            }
        } catch (RemoteException rex) {
            //ignore
        } catch (NullPointerException np) {
            //ignore
        } catch (Exception e) {
            // Other failures, such as a missing method or a failed invoke, are logged and reported
            // as NoSuchMethodException.
            Log.e(TAG, "getNetworkTypeExt exception" + e.toString());
            throw new NoSuchMethodException();
        }
        return result;
    }

    /**
     * Caches IHtcTelephony.hasIccCardExt(int) through the shared interface-class cache.
     */
    private static Method getHasIccCardExtMethod() throws Exception {
        if (methodHasIccCardExt == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodHasIccCardExt = c.getMethod("hasIccCardExt", new Class[] { Integer.TYPE });
        }
        return methodHasIccCardExt;
    }

    public boolean hasIccCardExt(Context context, int slot) throws NoSuchMethodException {
        boolean result = false;
        // Dual devices ask the service per slot. dualGSMPhoneEnable is checked first and may throw
        // NoSuchMethodException to the caller; dualPhoneEnable is consulted only when it returns
        // false.
        if (dualGSMPhoneEnable() || dualPhoneEnable()) {
            try {
                Object object = getIHtcTelephony();
                if (object == null)
                    throw new NoSuchMethodException();

                Method m = getHasIccCardExtMethod();
                if (m != null) {
                    // A null Boolean reply throws on unboxing; the catch below handles it and
                    // leaves false.
                    result = (Boolean) m.invoke(object, slot);
                } else {
                    throw new NoSuchMethodException();
                }
            } catch (NullPointerException np) {
                np.printStackTrace();
            } catch (NoSuchMethodException nm) {
                throw nm;
            } catch (RemoteException rex) {
                Log.w(TAG, "hasIccCardExt() remote exception:" + rex.getMessage());
            } catch (Exception e) {
                throw new NoSuchMethodException();
            }
        } else {
            // Devices reported as neither dual kind answer from the platform, and only for
            // PHONE_SLOT1 with a non-null context. Any other slot, or a null context, returns
            // false without any lookup.
            if (slot == PHONE_SLOT1 && context != null) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                result = telephonyManager.hasIccCard();
            }
        }
        return result;
    }


    /**
     * Caches the no-argument IHtcTelephony.getCFUNumber(), which getCallForwardNumber uses below
     * API 21.
     */
    private static Method getGetCFUNumberMethod() throws Exception {
        if (methodGetCFUNumber == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodGetCFUNumber = c.getMethod("getCFUNumber");
        }
        return methodGetCFUNumber;
    }


    /**
     * True on API 21 and later: KITKAT_WATCH is API 20, so SDK_INT must be at least 21.
     * getCallForwardNumber uses it to choose between the generic getter and the dedicated method.
     */
    private boolean isAndroidL() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * get phone call forward number
     *
     * @return call forward number
     */
    public String getCallForwardNumber() throws NoSuchMethodException {
        if (isAndroidL()) {
            try {
                String key = "getCFUNumber";
                // The key serves both as the remote method name and as the key of the answer in
                // the reply bundle. The request is null because the call takes no arguments.
                Bundle out = generalGetterInternal(key, null);
                // A null or empty reply means no number is known, and yields null instead of an
                // exception.
                if (out == null || out.size() == 0) {
                    return null;
                }
                // Because getString is given a null default, a reply that lacks this key also
                // yields null.
                return out.getString(key, null);
            } catch (NoSuchMethodException nm) {
                Log.w(TAG, "getCallForwardNumber() remote exception:" + nm.getMessage());
                // generalGetterInternal has already mapped every failure to NoSuchMethodException,
                // so the exception is only logged and rethrown here.
                throw nm;
            }
        } else {
            try {
                Object object = getIHtcTelephony();
                if (object == null)
                    throw new NoSuchMethodException();

                Method m = getGetCFUNumberMethod();
                if (m != null) {
                    // Before API 21 the dedicated method is called directly, and its String reply,
                    // possibly null, is returned.
                    return (String) m.invoke(object);
                } else {
                    throw new NoSuchMethodException();
                }
            } catch (NullPointerException np) {
                np.printStackTrace();
            } catch (NoSuchMethodException nm) {
                throw nm;
            } catch (RemoteException rex) {
                Log.w(TAG, "getCallForwardNumber() remote exception:" + rex.getMessage());
            } catch (Exception e) {
                throw new NoSuchMethodException();
            }
            // Reached only after a null-pointer or remote failure has been printed or logged.
            return null;
        }
    }

    /**
     * Caches getIccState(int) on the com.htc.service manager.
     */
    private static Method getGetIccStateMethod() throws Exception {
        if (methodGetIccState == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null)
                throw new NoSuchMethodException();
            methodGetIccState = c.getMethod("getIccState", new Class[] { Integer.TYPE });
        }
        return methodGetIccState;
    }


    /**
     * Returns the state of the device SIM card in the given slot.
     */
    public int getSimState(int slot) throws NoSuchMethodException {
        // There is no fallback value. Every path either returns the remote state or throws
        // NoSuchMethodException, including a null Integer reply that fails to unbox.
        try {
            Object object = null;
            Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            if (m != null) {
                object = m.invoke(null, (Object[])null);
            }

            if (object == null)
                throw new NoSuchMethodException();

            m = getGetIccStateMethod();
            if (m == null) {
                Log.w(TAG, "no getIccState method");
                throw new NoSuchMethodException();
            }
            Object[] args = new Object[] {Integer.valueOf(slot)};
            // The slot is passed unchanged, and the Integer reply is unboxed for the int return.
            return (Integer)m.invoke(object, args);
        } catch (NullPointerException np) {
            np.printStackTrace();
            throw new NoSuchMethodException();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }

    /**
     * Caches the no-argument IHtcTelephony.showIncallScreen().
     */
    private static Method getShowIncallScreenMethod() throws Exception {
        if (methodShowIncallScreen == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodShowIncallScreen = c.getMethod("showIncallScreen");
        }
        return methodShowIncallScreen;
    }
    /**
     * Show the in-call screen.
     **/
    public void showIncallScreen() throws NoSuchMethodException {
        // Nothing is returned. A missing service or method, or an invoke failure, reaches the
        // caller as NoSuchMethodException, and the generic failure is also logged.
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getShowIncallScreenMethod();
            if (m != null) {
                m.invoke(object);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "showIncallScreen() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NoSuchMethodException();
        }
    }

    /**
     * Caches the no-argument IHtcTelephony.htcCdmaEndCall().
     */
    private static Method getCDMAEndCallMethod() throws Exception {
        if (methodCDMAEndCall == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodCDMAEndCall = c.getMethod("htcCdmaEndCall");
        }
        return methodCDMAEndCall;
    }

    /**
     * End a call.
     */
    public boolean htcCdmaEndCall() throws NoSuchMethodException{
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getCDMAEndCallMethod();
            if (m != null) {
                // booleanValue() unboxes the reply. A null reply throws NullPointerException,
                // which is printed and becomes the false return below.
                Boolean result = (Boolean) m.invoke(object);
                return result.booleanValue();
            } else {
                throw new NoSuchMethodException();
            }
        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "showIncallScreen() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        // false covers both an end-call request the service refused and a swallowed null-pointer
        // or remote failure.
        return false;
    }

    /**
     * Caches the no-argument IHtcTelephony.getDetailIccStatus().
     */
    private static Method getGetDetailIccStatusMethod() throws Exception {
        if (methodGetDetailIccStatus == null) {
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodGetDetailIccStatus = c.getMethod("getDetailIccStatus");
        }
        return methodGetDetailIccStatus;
    }

    /**
     * Caches IHtcTelephony.getDetailIccStatusExt(int), the per-slot form.
     */
    private static Method getGetDetailIccStatusExtMethod() throws Exception {
        if (methodGetDetailIccStatusExt == null) {
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodGetDetailIccStatusExt = c.getMethod("getDetailIccStatusExt", new Class[] { Integer.TYPE });
        }
        return methodGetDetailIccStatusExt;
    }
    /**
     * Returns the combined states of the device ICC status.
     */
    public int[] getDetailIccStatus() throws NoSuchMethodException {
        // Returns the int array exactly as the service sends it, with no length check. The result
        // is null when the service returns null, or after a swallowed null-pointer or remote
        // failure.
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getGetDetailIccStatusMethod();
            if (m != null) {
                return (int[])m.invoke(object);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "getDetailIccStatus() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        return null;
    }

    /**
     * Per-slot version of getDetailIccStatus with the same return and failure rules; the slot is
     * passed unchanged.
     */
    public int[] getDetailIccStatusExt(int slot) throws NoSuchMethodException {
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getGetDetailIccStatusExtMethod();
            if (m != null) {
                return (int[])m.invoke(object, slot);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "getDetailIccStatusExt() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        return null;
    }

    /**
     * Caches the no-argument IHtcTelephony.getSubsidyLockTypes().
     */
    private static Method getGetSubsidyLockTypesMethod() throws Exception {
        if (methodGetSubsidyLockTypes == null) {
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodGetSubsidyLockTypes = c.getMethod("getSubsidyLockTypes");
        }
        return methodGetSubsidyLockTypes;
    }

    /**
     * Returns the subsidy lock types kept on the SIM card
     */
    public int getSubsidyLockTypes() throws NoSuchMethodException {
        // 0 is the result after a swallowed null-pointer or remote failure, including a null
        // Integer that cannot be unboxed. Otherwise the returned value is set by the service.
        int nType = 0;
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getGetSubsidyLockTypesMethod();
            if (m != null) {
                nType = (Integer)m.invoke(object);
            } else {
                throw new NoSuchMethodException();
            }

        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "getSubsidyLockTypes() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return nType;
    }

    /**
     * Caches IHtcTelephony.unBlockPin(String, String), with the master PIN first and the new PIN
     * second.
     */
    private static Method getUnBlockPinMethod() throws Exception {
        if (methodUnBlockPin == null) {
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodUnBlockPin = c.getMethod("unBlockPin", new Class[] { String.class, String.class });
        }
        return methodUnBlockPin;
    }

    /**
     * Unblocks the pin with the given master pin and sets the new pin.
     */
    public boolean unBlockPin(String sMasterPin, String sPanelPin) throws NoSuchMethodException {
        // false means either the service rejected the request or a null-pointer or remote failure
        // was swallowed. Both strings are passed through unchecked.
        boolean bUnBlockSuccess = false;

        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getUnBlockPinMethod();
            if (m != null) {
                bUnBlockSuccess = (Boolean)m.invoke(object, sMasterPin, sPanelPin);
            } else {
                throw new NoSuchMethodException();
            }

        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "unBlockPin() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return bUnBlockSuccess;
    }

    /**
     * Caches IHtcTelephony.supplySubsidyLockPin(String, String), with the lock type first and the
     * PIN second.
     */
    private static Method getSupplySubsidyLockPinMethod() throws Exception {
        if (methodSupplySubsidyLockPin == null) {
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodSupplySubsidyLockPin = c.getMethod("supplySubsidyLockPin", new Class[] { String.class, String.class });
        }
        return methodSupplySubsidyLockPin;
    }

    /**
     * Supplies the pin for the given subsidy lock type.
     */
    public boolean supplySubsidyLockPin(String sPinType, String sPanelPin) throws NoSuchMethodException {
        // Same result rules as unBlockPin: false covers both a refused PIN and a swallowed
        // null-pointer or remote failure.
        boolean bUnlock = false;

        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getSupplySubsidyLockPinMethod();
            if (m != null) {
                bUnlock = (Boolean) m.invoke(object, sPinType, sPanelPin);
            } else {
                throw new NoSuchMethodException();
            }

        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "supplySubsidyLockPin() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return bUnlock;
    }

    /**
     * Caches IHtcTelephony.supplyPinExt(String, int). getMethod succeeds only when these parameter
     * types match the remote signature exactly, with a primitive int slot.
     */
    private static Method getSupplyPinExtMethod() throws Exception {
        if (methodSupplyPinExt == null) {
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodSupplyPinExt = c.getMethod("supplyPinExt", new Class[] { String.class,
                    Integer.TYPE });
        }
        return methodSupplyPinExt;
    }

    public boolean supplyPinExt(String pin, int slot) throws NoSuchMethodException {
        // Only the method name is logged, never the PIN. The PIN and slot are passed unchanged,
        // and false covers both a rejected PIN and a swallowed failure.
        boolean result = false;
        Log.d(TAG, "supplyPinExt");
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getSupplyPinExtMethod();
            if (m != null) {
                result = (Boolean) m.invoke(object, pin, slot);
            } else {
                throw new NoSuchMethodException();
            }

        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "supplyPinExt() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        return result;
    }

    /**
     * Caches IHtcTelephony.supplyPukExt(String, String, int), taking the PUK, the new PIN and then
     * the slot.
     */
    private static Method getSupplyPukExtMethod() throws Exception {
        if (methodSupplyPukExt == null) {
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodSupplyPukExt = c.getMethod("supplyPukExt", new Class[] { String.class,
                    String.class, Integer.TYPE });
        }
        return methodSupplyPukExt;
    }

    /**
     * To unlock sim card through the PUK code
     */
    public boolean supplyPukExt(String puk, String pin, int slot) throws NoSuchMethodException {
        // The arguments must stay in the order PUK, PIN, slot to match the cached signature. As
        // with supplyPinExt, only the method name is logged.
        boolean result = false;
        Log.d(TAG, "supplyPukExt");
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getSupplyPukExtMethod();
            if (m != null) {
                result = (Boolean) m.invoke(object, puk, pin, slot);
            } else {
                throw new NoSuchMethodException();
            }

        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "supplyPukExt() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        return result;
    }

    /**
     * Caches IHtcTelephony.dialWithoutDelay(Intent).
     */
    private static Method getDialWithoutDelayMethod() throws Exception {
        if (methodDialWithoutDelay == null) {
             //this method is hidden in SDK, so Reflector is used.
             Class c = getIHtcTelephonyClass();
             if (c == null)
                 throw new NoSuchMethodException();
             methodDialWithoutDelay = c.getMethod("dialWithoutDelay", new Class [] { Intent.class });
        }
        return methodDialWithoutDelay;
    }

    /**
     * Place a call based on the given intent.
     */
    public boolean dialWithoutDelay(Intent intent) throws NoSuchMethodException {
        // The intent goes to the service unchanged. false is returned when the service reports
        // false, or when a null-pointer or remote failure is swallowed.
        boolean result = false;
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getDialWithoutDelayMethod();
            if (m != null) {
                result = (Boolean) m.invoke(object, intent);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "dialWithoutDelay() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return result;
    }


    /**
     * Caches IHtcTelephony.getCallStateExt(int).
     */
    private static Method getGetCallStateExtMethod() throws Exception {
        if (methodGetCallStateExt == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodGetCallStateExt = c.getMethod("getCallStateExt", new Class[] { Integer.TYPE });
        }
        return methodGetCallStateExt;
    }

    /**
     * Returns the call state of the given slot.
     */
    public int getCallStateExt(int slot) throws NoSuchMethodException {
        // 0 is returned both after a swallowed null-pointer or remote failure and when the service
        // reports 0, so callers cannot tell the two apart.
        int result = 0;
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getGetCallStateExtMethod();
            if (m != null) {
                result = (Integer) m.invoke(object, slot);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "getCallStateExt() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }

        return result;
    }


    /**
     * Caches the no-argument IHtcTelephony.cancelMissedCallsNotification() in the
     * methodMissedCallNotification field.
     */
    private static Method getCancelMissedCallNotificationMethod() throws Exception {
        if (methodMissedCallNotification == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodMissedCallNotification = c.getMethod("cancelMissedCallsNotification", (Class[])null);
        }
        return methodMissedCallNotification;
    }

    /**
     * Cancels the missed calls notification.
     */
    public void cancelMissedCallsNotification()  throws NoSuchMethodException{
        // Logged before the service lookup, so even an attempt that then throws
        // NoSuchMethodException leaves a trace.
        Log.d(TAG, "cancelMissedCallsNotification");
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getCancelMissedCallNotificationMethod();

            if (m != null) {
                m.invoke(object, (Object[])null);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (RemoteException rex) {
            Log.w(TAG, "cancelMissedCallsNotification() remote exception:" + rex.getMessage());
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }


    /**
     * Caches the no-argument IHtcTelephony.getServiceState().
     */
    private static Method getGetServiceStateMethod() throws Exception {
        if (methodGetServiceState == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodGetServiceState = c.getMethod("getServiceState", (Class[])null);
        }
        return methodGetServiceState;
    }

    /**
     * Return the service state code, -1 if unavailable
     */
    public int getServiceState() throws NoSuchMethodException {
        // -1 is the default returned after a remote or null-pointer failure; otherwise the remote
        // value is returned as-is.
        int result = -1;
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getGetServiceStateMethod();
            if (m != null) {
                result = (Integer) m.invoke(object, (Object[])null);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (RemoteException rex) {
            Log.e(TAG, "getServiceState(): RemoteException", rex);
        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (InvocationTargetException ite) {
            // Method.invoke wraps anything the invoked method throws in InvocationTargetException.
            // A wrapped RemoteException is logged and keeps the -1 default, while any other
            // wrapped cause becomes NoSuchMethodException. For example, a binder that dies
            // mid-call yields -1 instead of an exception.
            if (!(ite.getCause() instanceof RemoteException)) {
                Log.e(TAG, "getServiceState exception:" + ite.toString());
                throw new NoSuchMethodException();
            }
            Log.e(TAG, "getServiceState(): RemoteException", ite.getCause());
        } catch (Exception e) {
            Log.e(TAG, "getServiceState exception:" + e.toString());
            throw new NoSuchMethodException();
        }
        return result;
    }


    /**
     * Caches IHtcTelephony.getHtcServiceStateExt(int).
     */
    private static Method getGetHtcServiceStateExtMethod() throws Exception {
        if (methodGetHtcServiceStateExt == null) {
            Class c = getIHtcTelephonyClass();
            if (c == null)
                throw new NoSuchMethodException();
            methodGetHtcServiceStateExt = c.getMethod("getHtcServiceStateExt", new Class[] { Integer.TYPE });
        }
        return methodGetHtcServiceStateExt;
    }

    /**
     * @return the HTC service state of the given slot, STATE_POWER_OFF if unavailable
     */
    public int getHtcServiceStateExt(int slot) throws NoSuchMethodException {
        // Starts at STATE_POWER_OFF (3), which stays the result after a swallowed remote or
        // null-pointer failure. Any other failure is logged and reported as NoSuchMethodException.
        int result = STATE_POWER_OFF;
        try {
            Object object = getIHtcTelephony();
            if (object == null)
                throw new NoSuchMethodException();

            Method m = getGetHtcServiceStateExtMethod();
            if (m != null) {
                result = (Integer) m.invoke(object, slot);
            } else {
                throw new NoSuchMethodException();
            }
        } catch (RemoteException rex) {
            Log.e(TAG, "getHtcServiceStateExt(): RemoteException", rex);
        } catch (NullPointerException np) {
            np.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getHtcServiceStateExt exception:" + e.toString());
            throw new NoSuchMethodException();
        }
        return result;
    }

    /**
     * Caches getCurrentSlotPhoneType(int) on the com.htc.service manager.
     */
    private static Method getGetCurrentSlotPhoneTypeMethod() throws Exception {
        if (methodGetCurrentSlotPhoneType == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null)
                throw new NoSuchMethodException();
            methodGetCurrentSlotPhoneType = c.getMethod("getCurrentSlotPhoneType", new Class[] { Integer.TYPE });
        }
        return methodGetCurrentSlotPhoneType;
    }


    /**
     * Returns the phone type of the given slot.
     */
    public int getCurrentSlotPhoneType(int slot) throws NoSuchMethodException {
        // There is no default: the phone type is returned or NoSuchMethodException is thrown, so a
        // null Integer reply that cannot unbox also ends in that exception.
        try {
            Object object = null;
            Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            if (m != null) {
                object = m.invoke(null, (Object[])null);
            }

            if (object == null)
                throw new NoSuchMethodException();

            m = getGetCurrentSlotPhoneTypeMethod();
            if (m == null) {
                Log.w(TAG, "no getCurrentSlot1PhoneType method");
                throw new NoSuchMethodException();
            }
            Object[] args = new Object[] {Integer.valueOf(slot)};
            return (Integer)m.invoke(object, args);
        } catch (NullPointerException np) {
            np.printStackTrace();
            throw new NoSuchMethodException();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }


    /**
     * Caches performHtcPhoneActionExt(int, int) on the com.htc.service manager.
     */
    private static Method getPerformHtcPhoneActionActionExtMethod() throws Exception {
        if (methodPerformHtcPhoneActionActionExt == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null)
                throw new NoSuchMethodException();
            methodPerformHtcPhoneActionActionExt = c.getMethod("performHtcPhoneActionExt", new Class[] { Integer.TYPE, Integer.TYPE });
        }
        return methodPerformHtcPhoneActionActionExt;
    }


    /**
     * Performs the given phone action (ACTION_*) for the given phone type or slot.
     */
    public void performHtcPhoneActionActionExt(int action, int slot) throws NoSuchMethodException {
        // Both the action and the slot are passed unchanged, in that order. Nothing is returned,
        // and every failure, a null singleton included, reaches the caller as
        // NoSuchMethodException.
        try {
            Object object = null;
            Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            if (m != null) {
                object = m.invoke(null, (Object[])null);
            }

            if (object == null)
                throw new NoSuchMethodException();

            m = getPerformHtcPhoneActionActionExtMethod();
            if (m == null) {
                Log.w(TAG, "no getCurrentSlot1PhoneType method");
                throw new NoSuchMethodException();
            }
            Object[] args = new Object[] {Integer.valueOf(action), Integer.valueOf(slot)};
            m.invoke(object, args);
        } catch (NullPointerException np) {
            np.printStackTrace();
            throw new NoSuchMethodException();
        } catch (NoSuchMethodException nm) {
            throw nm;
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }

    /**
     * Caches getCompleteVoiceMailNumberExt(int) on the com.htc.service manager.
     */
    private static Method getGetCompleteVoiceMailNumberExtMethod() throws Exception {
        if (methodGetCompleteVoiceMailNumberExt == null) {
            //this method is hidden in SDK, so Reflector is used.
            Class c = Class.forName("com.htc.service.HtcTelephonyManager");
            if (c == null)
                throw new NoSuchMethodException();
            methodGetCompleteVoiceMailNumberExt = c.getMethod("getCompleteVoiceMailNumberExt", new Class[] { Integer.TYPE });
        }
        return methodGetCompleteVoiceMailNumberExt;
    }

    /**
     * Static, so it needs no instance from getDefault(). The int argument is passed unchanged, and
     * the returned String may be null. Every failure, including the explicit throws inside the
     * try, is replaced by a fresh NoSuchMethodException.
     */
    public static String getCompleteVoiceMailNumberExt(int ct) throws NoSuchMethodException {
        try {
              Object object = null;
              Method m = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
              if (m != null) {
                  object = m.invoke(null, (Object[])null);
              }
             if (object != null) {
                  m = getGetCompleteVoiceMailNumberExtMethod();
                  if (m != null) {
                      return (String)m.invoke(object, ct);
                 } else {
                     throw new NoSuchMethodException();
                 }
             } else {
                 throw new NoSuchMethodException();
             }

        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
    }


    /**
     * Caches the no-argument htcCdmaExitRadioPowerSaveMode() on the com.htc.service manager. A
     * missing class is turned into NoSuchMethodException, which keeps this the only checked
     * exception the getter declares.
     */
    private static Method gethtcCdmaExitRadioPowerSaveMode() throws NoSuchMethodException {
        if (methodhtcCdmaExitRadioPowerSaveMode == null) {
            Class c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodhtcCdmaExitRadioPowerSaveMode = c.getMethod("htcCdmaExitRadioPowerSaveMode", (Class [])null);
        }
        return methodhtcCdmaExitRadioPowerSaveMode;
    }

    /**
     * Exit CDMA Radio power save.
     *
     * @throws [no such method] HTC does not support this method.
     * @throws [internal error] Fail to run this method.
     */
    public void htcCdmaExitRadioPowerSaveMode() throws NoSuchMethodException {

        // The remaining wrappers share this shape. The outer catches log each reflective failure
        // with its stack trace and rethrow a NoSuchMethodException whose message names the type
        // caught. Unchecked exceptions other than IllegalArgumentException are not caught and
        // reach the caller unchanged.
        Method methodGetDefault;
        Method m;
        Object htcTelephonyManagerObj = null;
        try {
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                // The outer NoSuchMethodException handler also catches this exception and rethrows
                // it, so callers see the message "NoSuchMethodException" and not "getDefault
                // Fail".
                throw new NoSuchMethodException("getDefault Fail");
            }
            if (methodGetDefault != null) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[])null);
            }

            if (htcTelephonyManagerObj == null)
            {
                throw new NoSuchMethodException();
            }

            m = gethtcCdmaExitRadioPowerSaveMode();
            if (m != null)  {
                // Invoked on the singleton with no arguments; any return value is ignored.
                m.invoke(htcTelephonyManagerObj, (Object[])null);
            }

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    /**
     * Caches handlePinMmi(String, int) on the com.htc.service manager.
     */
    private static Method getMethodHandlePinMmi() throws NoSuchMethodException {
        if (methodHandlePinMmi == null) {
            Class c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodHandlePinMmi = c.getMethod("handlePinMmi", new Class[] { String.class, Integer.TYPE });
        }
        return methodHandlePinMmi;
    }

    /**
     * Handle in-call MMI commands
     *
     * @throws No such method, HTC does not support this method.
     * @throws internal error, Fail to run this method.
     */
    public boolean handlePinMmi(String dialString, int phoneType) throws NoSuchMethodException {
        Method methodGetDefault;
        Method m;
        // Stays null unless invoke runs. The type check after the call turns a null or non-Boolean
        // result into NoSuchMethodException.
        Object result = null;
        Object htcTelephonyManagerObj = null;
        try {
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            if (methodGetDefault != null) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[])null);
            }

            if (htcTelephonyManagerObj == null)
            {
                throw new NoSuchMethodException();
            }

            m = getMethodHandlePinMmi();
            if (m != null)  {
                result = m.invoke(htcTelephonyManagerObj, dialString, phoneType);
            }

            // Requires a Boolean reply; null or any other type is treated as the API being
            // unavailable. As a result, the unboxing at the return never meets null.
            if (result == null || !(result instanceof Boolean)) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }

        return (Boolean)result;
    }

    /**
     * Caches getDeviceIdExt(int) on the com.htc.service manager.
     */
    private static Method getMethodGetDeviceIdExt() throws NoSuchMethodException {
        if (methodGetDeviceIdExt == null) {
            Class c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodGetDeviceIdExt = c.getMethod("getDeviceIdExt", new Class[] { Integer.TYPE });
        }
        return methodGetDeviceIdExt;
    }

    /**
     *
     * @return the device id, may be null.
     * @throws No such method, HTC does not support this method.
     * @throws internal error, Fail to run this method.
     *
     **/
    public String getDeviceIdExt(int phoneType) throws NoSuchMethodException {
        Method methodGetDefault;
        Method m;
        Object result = null;
        Object htcTelephonyManagerObj = null;
        try {
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            if (methodGetDefault != null) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[])null);
            }

            if (htcTelephonyManagerObj == null)
            {
                throw new NoSuchMethodException();
            }

            m = getMethodGetDeviceIdExt();
            if (m != null)  {
                result = m.invoke(htcTelephonyManagerObj, phoneType);
            }

            // A null id is a valid answer and is returned; only a non-String reply is treated as
            // an error.
            if (result != null && !(result instanceof String)) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
        return (String) result;
    }


    /**
     * Caches getIccOperator(int) on the com.htc.service manager. This cache is kept apart from
     * methodComHtcServiceHtcTelephonyManagerGetIccOperator, which holds the same method.
     */
    private static Method getMethodGetIccOperator() throws NoSuchMethodException {
        if (methodGetIccOperator == null) {
            Class c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodGetIccOperator = c.getMethod("getIccOperator", new Class[] { Integer.TYPE });
        }
        return methodGetIccOperator;
    }
    /*
    * @return
    * String, the iccOperator, may be null
    */
    public String getIccOperator(int iccType) throws NoSuchMethodException {

        // Direct wrapper with no property fallback, unlike getSimOperator. iccType is passed
        // unchanged, and the operator may come back null.
        Method methodGetDefault;
        Method m;
        Object result = null;
        Object htcTelephonyManagerObj = null;
        try {
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            if (methodGetDefault != null) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[])null);
            }

            if (htcTelephonyManagerObj == null)
            {
                throw new NoSuchMethodException();
            }

            m = getMethodGetIccOperator();
            if (m != null)  {
                result = m.invoke(htcTelephonyManagerObj, iccType);
            }

            if (result != null && !(result instanceof String)) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
        return (String)result;
    }

    /**
     * Caches the no-argument sendAT_BRIC() on the com.htc.service manager.
     */
    private static Method getMethodSendAT_BRIC() throws NoSuchMethodException {
        if (methodSendAT_BRIC == null) {
            Class c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodSendAT_BRIC = c.getMethod("sendAT_BRIC", (Class [])null);
        }
        return methodSendAT_BRIC;
    }

    /**
     * Send the BRIC AT command to device.
     *
     * @throws [no such method] HTC does not support this method.
     * @throws [internal error] Fail to run this method.
     */
    public void sendAT_BRIC() throws NoSuchMethodException {

        Method methodGetDefault;
        Method m;
        Object htcTelephonyManagerObj = null;
        try {
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            if (methodGetDefault != null) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[])null);
            }

            if (htcTelephonyManagerObj == null)
            {
                throw new NoSuchMethodException();
            }
            m = getMethodSendAT_BRIC();
            if (m != null)  {
                // Takes no arguments and ignores the result; success shows only as the absence of
                // an exception.
                m.invoke(htcTelephonyManagerObj, (Object[])null);
            }

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    /**
     * Caches getNetworkOperatorExt(int) on the com.htc.service manager.
     */
    private static Method getMethodGetNetworkOperatorExt() throws NoSuchMethodException {
        if (methodGetNetworkOperatorExt == null) {
            Class c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodGetNetworkOperatorExt = c.getMethod("getNetworkOperatorExt", new Class[] { Integer.TYPE  });
        }
        return methodGetNetworkOperatorExt;
    }
    /*
    * @return
    * String, the current registered network operator, may be null
    */
    public String getNetworkOperatorExt(int phoneId) throws NoSuchMethodException {
        Method methodGetDefault;
        Method m;
        Object result = null;
        Object htcTelephonyManagerObj = null;
        try {
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            if (methodGetDefault != null) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[])null);
            }

            if (htcTelephonyManagerObj == null)
            {
                throw new NoSuchMethodException();
            }

            m = getMethodGetNetworkOperatorExt();
            if (m != null)  {
                result = m.invoke(htcTelephonyManagerObj, phoneId);
            }

            // A null reply is passed through to mean no registered operator; a non-String reply
            // becomes NoSuchMethodException.
            if (result != null && !(result instanceof String)) {
                throw new NoSuchMethodException("NoSuchMethodException");
            }

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
        return (String) result;
    }

    /**
     * Caches the no-argument getVTSimulatedMode() on the com.htc.service manager.
     */
    private static Method getMethodGetVTSimulatedMode() throws NoSuchMethodException {
        if (methodGetVTSimulatedMode == null) {
            Class c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodGetVTSimulatedMode = c.getMethod("getVTSimulatedMode", (Class [])null);
        }
        return methodGetVTSimulatedMode;
    }

    /**
     * Check if 3G-VT is enabled for simulator
     *
     * @throws [no such method] HTC does not support this method.
     * @throws [internal error] Fail to run this method.
     *
     * @return boolean, True if enable otherwise False.
     */
    public boolean getVTSimulatedMode() throws NoSuchMethodException {

        Method methodGetDefault;
        Method m;
        Object result = null;
        Object htcTelephonyManagerObj = null;
        try {
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            if (methodGetDefault != null) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[])null);
            }

            if (htcTelephonyManagerObj == null)
            {
                throw new NoSuchMethodException();
            }
            m = getMethodGetVTSimulatedMode();
            if (m != null)  {
                result = m.invoke(htcTelephonyManagerObj, (Object[])null);
            }

            // A null reply is rejected here, so the Boolean unboxing at the return never meets
            // null.
            if (result == null)
                throw new NoSuchMethodException("NoSuchMethodException");

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
        return (Boolean)result;
    }

    /**
     * Caches setVTSimulatedMode(boolean). Boolean.TYPE selects the primitive parameter, so invoke
     * unboxes the boxed flag again.
     */
    private static Method getMethodSetVTSimulatedMode() throws NoSuchMethodException {
        if (methodSetVTSimulatedMode == null) {
            Class c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodSetVTSimulatedMode = c.getMethod("setVTSimulatedMode", new Class[] { Boolean.TYPE  });
        }
        return methodSetVTSimulatedMode;
    }
    /**
     * Enables or disables 3G-VT for simulator.
     */
    public void setVTSimulatedMode(boolean enable) throws NoSuchMethodException {

        Method methodGetDefault;
        Method m;
        Object htcTelephonyManagerObj = null;
        try {
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            if (methodGetDefault != null) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[])null);
            }

            if (htcTelephonyManagerObj == null)
            {
                throw new NoSuchMethodException();
            }

            m = getMethodSetVTSimulatedMode();
            if (m != null)  {
                // The flag is autoboxed for invoke, and the setter's return value is ignored.
                m.invoke(htcTelephonyManagerObj, enable);
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    /**
     * Caches the no-argument getVTLoopBackMode() on the com.htc.service manager.
     */
    private static Method getMethodGetVTLoopBackMode() throws NoSuchMethodException {
        if (methodGetVTLoopBackMode == null) {
            Class c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodGetVTLoopBackMode = c.getMethod("getVTLoopBackMode", (Class [])null);
        }
        return methodGetVTLoopBackMode;
    }

    /**
     * Check if 3G-VT loopback is enabled for simulator.
     *
     * @throws [no such method] HTC does not support this method.
     * @throws [internal error] Fail to run this method.
     *
     * @return boolean, True if enable otherwise False.
     */
    public boolean getVTLoopBackMode() throws NoSuchMethodException {

        Method methodGetDefault;
        Method m;
        Object result = null;
        Object htcTelephonyManagerObj = null;
        try {
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            if (methodGetDefault != null) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[])null);
            }

            if (htcTelephonyManagerObj == null)
            {
                throw new NoSuchMethodException();
            }
            m = getMethodGetVTLoopBackMode();
            if (m != null)  {
                result = m.invoke(htcTelephonyManagerObj, (Object[])null);
            }
            // Same null guard as in getVTSimulatedMode, keeping null away from the Boolean
            // unboxing at the return.
            if (result == null)
                throw new NoSuchMethodException("NoSuchMethodException");

        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
        return (Boolean)result;
    }

    /**
     * Caches setVTLoopBackMode(boolean), looked up with the primitive boolean type.
     */
    private static Method getMethodSetVTLoopBackMode() throws NoSuchMethodException {
        if (methodSetVTLoopBackMode == null) {
            Class c = null;
            try {
                c = Class.forName("com.htc.service.HtcTelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodSetVTLoopBackMode = c.getMethod("setVTLoopBackMode", new Class[] { Boolean.TYPE  });
        }
        return methodSetVTLoopBackMode;
    }
    /**
     * Enables or disables 3G-VT loopback for simulator.
     */
    public void setVTLoopBackMode(boolean enable) throws NoSuchMethodException {

        Method methodGetDefault;
        Method m;

        Object htcTelephonyManagerObj = null;
        try {
            try {
                methodGetDefault = getComHtcServiceHtcTelephonyManagerGetDefaultMethod();
            } catch (Exception e) {
                throw new NoSuchMethodException("getDefault Fail");
            }
            if (methodGetDefault != null) {
                htcTelephonyManagerObj = methodGetDefault.invoke(null, (Object[])null);
            }

            if (htcTelephonyManagerObj == null)
            {
                throw new NoSuchMethodException();
            }
            m = getMethodSetVTLoopBackMode();
            if (m != null)  {
                // The flag is passed by autoboxing; on success nothing is returned to the caller.
                m.invoke(htcTelephonyManagerObj, enable);
            }
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalAccessException");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("IllegalArgumentException");
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
            throw new NoSuchMethodException("InvocationTargetException");
        }
    }

    /**
     * Caches the static TelephonyManager.getDefault(), which is hidden from the public SDK and so
     * can only be reached by reflection.
     */
    private static Method getDefaultTelephonyManager() throws NoSuchMethodException {
        if (methodGetDefaultTelephonyManager == null) {
            Class c = null;
            try {
                c = Class.forName("android.telephony.TelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodGetDefaultTelephonyManager = c.getMethod("getDefault", (Class [])null);
        }
        return methodGetDefaultTelephonyManager;
    }
    /**
     * Caches TelephonyManager.isMultiSimEnabled() for the fallback in dualGSMPhoneEnable.
     */
    private static Method getIsMultiSimEnabled() throws NoSuchMethodException {
        if (methodIsMultiSimEnabled == null) {
            Class c = null;
            try {
                c = Class.forName("android.telephony.TelephonyManager");
            } catch (ClassNotFoundException e) {
                throw new NoSuchMethodException();
            }
            if (c == null)
            {
                throw new NoSuchMethodException();
            }
            methodIsMultiSimEnabled = c.getMethod("isMultiSimEnabled", (Class [])null);
        }
        return methodIsMultiSimEnabled;
    }
    /**
     * Returns the platform manager from getDefault(). Any reflective failure, a missing method
     * included, becomes NoSuchMethodException.
     */
    private static TelephonyManager getTelephonyManager() throws NoSuchMethodException {
        TelephonyManager tm = null;
        try {
            Method methodGetTelephonyManager = getDefaultTelephonyManager();
            tm = (TelephonyManager)methodGetTelephonyManager.invoke(null, (Object[])null);
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        return tm;
    }
    /**
     * Calls isMultiSimEnabled by reflection on the manager from getTelephonyManager. Every
     * failure, including a null manager or a null reply that cannot unbox, becomes
     * NoSuchMethodException, which dualGSMPhoneEnable also replaces with its own.
     */
    private static boolean isMultiSimEnabled() throws NoSuchMethodException{
        boolean result = false;
        try {
            TelephonyManager tm = getTelephonyManager();
            Method methodIsMultiSimEnabled = getIsMultiSimEnabled();
            result = (Boolean)methodIsMultiSimEnabled.invoke(tm, (Object[])null);
        } catch (Exception e) {
            throw new NoSuchMethodException();
        }
        return result;
    }

}
