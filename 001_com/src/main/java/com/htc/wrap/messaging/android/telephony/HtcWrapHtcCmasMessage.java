/*
 * Exposes a platform CMAS message class that is reached only through reflection, so callers can
 * use it without compiling against it. A static initializer looks the class up by name once and
 * caches it in a static field. Every method then checks that cached class and either logs and
 * returns a fixed fallback, or forwards the call through HtcWrapUtils.invokeMethod. An instance
 * holds one target object, which is either handed in directly or made by the target class's static
 * factory, and every instance getter calls into that object. The static helpers pass a null
 * receiver and map int ids to strings.
 */
package com.htc.wrap.messaging.android.telephony;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

/**
 * A wrapper class for HtcCmasMessage.
 */

public class HtcWrapHtcCmasMessage {

    private static final String TAG = "HtcWrapHtcCmasMessage";

    /**
     * Fully qualified name handed to HtcWrapUtils.classForName; it must match the target class
     * exactly, or every wrapper method falls back.
     */
    private static final String CLS_HTC_CMAS_MESSAGE = "android.telephony.HtcCmasMessage";

    /**
     * FORMAT_UNKNOWN equals the 0 that getCmasFormat returns when the class is missing or the call
     * yields null, so callers can compare results against these three values.
     */
    public static final int FORMAT_UNKNOWN = 0;
    public static final int FORMAT_GSM = 1;
    public static final int FORMAT_CDMA = 2;

    /**
     * Written only by init; every method tests it for null before making a reflective call.
     */
    private static Class<?> sClass_HtcCmasMessage;

    /**
     * Passed as the receiver by every instance getter; it is final, and nothing here checks its
     * type or whether it is null.
     */
    private final Object mHtcCmasMessage;

    /**
     * Returns the cached class, or null after logging, so callers can test whether the target
     * class exists before making wrappers.
     */
    public static Class<?> getClassHtcCmasMessage() {
        Class<?> cls = sClass_HtcCmasMessage;

        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            cls = null;
        }
        return cls;
    }

    static {
        // Runs once when the class loads, so the cached class is set before any static or instance
        // method reads it.
        init();
    }

    private static void init() {
        sClass_HtcCmasMessage = HtcWrapUtils.classForName(CLS_HTC_CMAS_MESSAGE);
    }

    /**
     * Wraps an existing target object as is; the type is only checked when a getter later forwards
     * a call to it.
     */
    public HtcWrapHtcCmasMessage(Object obj) {
        mHtcCmasMessage = obj;
    }

    public HtcWrapHtcCmasMessage(int format, byte[] data) {
        // Calls the static factory getCmasMessage with a null receiver. The Class array names
        // int.class and byte[].class, so the overload taking a primitive int is the one named,
        // while format goes in autoboxed. Unlike the getters, this does not check the cached class
        // first.
        mHtcCmasMessage = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, null, "getCmasMessage",
                new Class[] {
                        int.class, byte[].class
                }, new Object[] {
                        format, data
                });
    }

    /**
     * Gives back the raw target so it can be handed to other reflective code.
     */
    public Object getHtcCmasMessage() {
        return mHtcCmasMessage;
    }

    // public methods
    public long getExpiredMillis() {
        // Returns 0 both when the class is missing and when the call yields null. A non-null
        // result is unboxed through a Long cast, so the target method must return a long, or the
        // cast throws ClassCastException.
        Object result = null;
        long mExpiredTimeMillis = 0;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            mExpiredTimeMillis = 0;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage,
                    "getExpiredMillis", (Class[]) null, (Object[]) null);
            mExpiredTimeMillis = (null != result) ? (Long) result : 0;
        }
        return mExpiredTimeMillis;
    }

    /**
     * Any value the target returns is discarded; when the class is missing, the only effect is the
     * log line.
     */
    public void setAlertTextStr(String AlertTextStr) {
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
        } else {
            HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage, "setAlertTextStr",
                    new Class[] {
                            String.class
                    }, new Object[] {
                            AlertTextStr
                    });
        }
    }

    public String getAlertTextStr() {
        // Null comes back for a missing class, a null result or a real null text, and callers
        // cannot tell these apart.
        Object result = null;
        String mAlertTextStr = null;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage,
                    "getAlertTextStr", (Class[]) null, (Object[]) null);
            mAlertTextStr = (null != result) ? (String) result : null;
        }
        return mAlertTextStr;
    }

    public int getCmasType() {
        Object result = null;
        // The fallback is 0 here, unlike the -1 used by getMsgId and the later getters.
        int mCmasType = 0;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            mCmasType = 0;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage,
                    "getCmasType", (Class[]) null, (Object[]) null);
            mCmasType = (null != result) ? (Integer) result : 0;
        }
        return mCmasType;
    }

    public int getCmasFormat() {
        Object result = null;
        // A fallback of 0 reads as FORMAT_UNKNOWN; for example, a missing class gives 0, not
        // FORMAT_GSM or FORMAT_CDMA.
        int mostFormat = 0;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            mostFormat = 0;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage,
                    "getCmasFormat", (Class[]) null, (Object[]) null);
            mostFormat = (null != result) ? (Integer) result : 0;
        }
        return mostFormat;
    }

    public int getMsgId() {
        Object result = null;
        // The fallback is -1, so a real id of 0 stays distinct from failure.
        int iMsgID = -1;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            iMsgID = -1;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage, "getMsgId",
                    (Class[]) null, (Object[]) null);
            iMsgID = (null != result) ? (Integer) result : -1;
        }
        return iMsgID;
    }

    public int getCategory() {
        Object result = null;
        // Like getResponseType, getSeverity, getUrgency and getCertainty below, this returns -1 on
        // a missing class or a null result, and otherwise unboxes an Integer.
        int iCategory = -1;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            iCategory = -1;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage,
                    "getCategory", (Class[]) null, (Object[]) null);
            iCategory = (null != result) ? (Integer) result : -1;
        }
        return iCategory;
    }

    public int getResponseType() {
        Object result = null;
        // The fallback is -1, matching getCategory.
        int iResponseType = -1;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            iResponseType = -1;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage,
                    "getResponseType",
                    (Class[]) null, (Object[]) null);
            iResponseType = (null != result) ? (Integer) result : -1;
        }
        return iResponseType;
    }

    public int getSeverity() {
        Object result = null;
        // The fallback is -1; the id can be passed to getCmaeSeverity to get its string.
        int iSeverity = -1;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            iSeverity = -1;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage, "getSeverity",
                    (Class[]) null, (Object[]) null);
            iSeverity = (null != result) ? (Integer) result : -1;
        }
        return iSeverity;
    }

    public int getUrgency() {
        Object result = null;
        // The fallback is -1; the id can be passed to getCmaeUrgency.
        int iUrgency = -1;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            iUrgency = -1;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage, "getUrgency",
                    (Class[]) null, (Object[]) null);
            iUrgency = (null != result) ? (Integer) result : -1;
        }
        return iUrgency;
    }

    public int getCertainty() {
        Object result = null;
        // The fallback is -1; the id can be passed to getCmaeCertainty.
        int iCertainty = -1;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            iCertainty = -1;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage,
                    "getCertainty", (Class[]) null, (Object[]) null);
            iCertainty = (null != result) ? (Integer) result : -1;
        }
        return iCertainty;
    }

    public byte[] getPdu() {
        Object result = null;
        // Returns the array reference the target gives back, without copying it here, or null on
        // either fallback path.
        byte[] mPdu = null;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            mPdu = null;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, mHtcCmasMessage, "getPdu",
                    (Class[]) null, (Object[]) null);
            mPdu = (null != result) ? (byte[]) result : null;
        }
        return mPdu;
    }

    // public static methods

    public static String getGsmCmasChannelListStr(int c_type) {
        // Static lookup with a null receiver, so it works without any wrapped instance; it returns
        // null when the class is missing.
        Object result = null;
        String mGsmCmasChannelListStr = null;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            mGsmCmasChannelListStr = null;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, null,
                    "getGsmCmasChannelListStr", new Class[] {
                        int.class
                    }, new Object[] {
                        c_type
                    });
            mGsmCmasChannelListStr = (null != result) ? (String) result : null;
        }
        return mGsmCmasChannelListStr;
    }

    public static String getCmaeCategory(int format, int cateId) {
        // Takes both a format and an id, unlike getCmaeSeverity, getCmaeUrgency and
        // getCmaeCertainty, which take only the id. The parameter types must stay int.class,
        // int.class to match the target signature.
        Object result = null;
        String mCategory = null;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            mCategory = null;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, null, "getCmaeCategory",
                    new Class[] {
                            int.class, int.class
                    }, new Object[] {
                            format, cateId
                    });
            mCategory = (null != result) ? (String) result : null;
        }
        return mCategory;
    }

    public static String getCmaeResponseType(int format, int respId) {
        // Same two-int signature and null fallback as getCmaeCategory.
        Object result = null;
        String mResponseType = null;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            mResponseType = null;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, null, "getCmaeResponseType",
                    new Class[] {
                            int.class, int.class
                    }, new Object[] {
                            format, respId
                    });
            mResponseType = (null != result) ? (String) result : null;
        }
        return mResponseType;
    }

    public static String getCmaeSeverity(int sevId) {
        // Single-int signature; it returns null when the class is missing or the call yields null.
        Object result = null;
        String mSeverity = null;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            mSeverity = null;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, null, "getCmaeSeverity",
                    new Class[] {
                            int.class
                    }, new Object[] {
                            sevId
                    });
            mSeverity = (null != result) ? (String) result : null;
        }
        return mSeverity;
    }

    public static String getCmaeUrgency(int urgId) {
        // Same single-int shape and null fallback as getCmaeSeverity.
        Object result = null;
        String mUrgency = null;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            mUrgency = null;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, null, "getCmaeUrgency",
                    new Class[] {
                            int.class
                    }, new Object[] {
                            urgId
                    });
            mUrgency = (null != result) ? (String) result : null;
        }
        return mUrgency;
    }

    public static String getCmaeCertainty(int cerId) {
        // Same single-int shape and null fallback as getCmaeSeverity.
        Object result = null;
        String mCertainty = null;
        if (null == sClass_HtcCmasMessage) {
            Log.d(TAG, "no class: " + CLS_HTC_CMAS_MESSAGE);
            mCertainty = null;
        } else {
            result = HtcWrapUtils.invokeMethod(sClass_HtcCmasMessage, null, "getCmaeCertainty",
                    new Class[] {
                            int.class
                    }, new Object[] {
                            cerId
                    });
            mCertainty = (null != result) ? (String) result : null;
        }
        return mCertainty;
    }

}
