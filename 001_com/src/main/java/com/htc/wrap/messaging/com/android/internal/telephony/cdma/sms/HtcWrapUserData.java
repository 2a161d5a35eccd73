package com.htc.wrap.messaging.com.android.internal.telephony.cdma.sms;

import android.util.Log;
import android.util.SparseIntArray;

import java.lang.reflect.Field;

/**
 * The user data of a CDMA SMS bearer message: its encoding, field count, padding and payload.
 * The values are held here; getUserData copies them into the platform's UserData object, reached
 * through reflection, for the platform's PDU builders.
 */
public class HtcWrapUserData {
    private static final String TAG = "HtcWrapUserData";
    public static final String USERDATA = "com.android.internal.telephony.cdma.sms.UserData";

    /** Maps each printable 7-bit ASCII character, newline and carriage return to its code. */
    public static final SparseIntArray charToAscii = new SparseIntArray();
    static {
        for (char c = 0x20; c < 0x7F; c++) {
            charToAscii.put(c, c);
        }
        charToAscii.put('\n', 0x0A);
        charToAscii.put('\r', 0x0D);
    }

    private static Class<?> sClass = null;
    static {
        try {
            sClass = Class.forName(USERDATA);
        } catch (Exception e) {
            Log.w(TAG, "no class: " + USERDATA);
        }
    }

    private int mMsgEncoding;
    private boolean mMsgEncodingSet;
    private int mMsgType;
    private int mPaddingBits;
    private int mNumFields;
    private byte[] mPayload;
    private String mPayloadStr;

    public static Class<?> getUserDataClass() {
        return sClass;
    }

    /** Returns a platform UserData holding these values, or null when the platform has none. */
    public Object getUserData() {
        if (sClass == null) {
            return null;
        }
        try {
            Object userData = sClass.newInstance();
            set(userData, "msgEncoding", mMsgEncoding);
            set(userData, "msgEncodingSet", mMsgEncodingSet);
            set(userData, "msgType", mMsgType);
            set(userData, "paddingBits", mPaddingBits);
            set(userData, "numFields", mNumFields);
            set(userData, "payload", mPayload);
            set(userData, "payloadStr", mPayloadStr);
            return userData;
        } catch (Exception e) {
            Log.w(TAG, "cannot build " + USERDATA, e);
            return null;
        }
    }

    private static void set(Object userData, String name, Object value) throws Exception {
        Field field = sClass.getField(name);
        field.set(userData, value);
    }

    public int getMsgEncoding() { return mMsgEncoding; }
    public void setMsgEncoding(int msgEncoding) { mMsgEncoding = msgEncoding; }
    public boolean getMsgEncodingSet() { return mMsgEncodingSet; }
    public void setMsgEncodingSet(boolean msgEncodingSet) { mMsgEncodingSet = msgEncodingSet; }
    public int getMsgType() { return mMsgType; }
    public int getPadingBits() { return mPaddingBits; }
    public int getNumFields() { return mNumFields; }
    public void setNumFields(int numFields) { mNumFields = numFields; }
    public byte[] getPayload() { return mPayload; }
    public void setPayload(byte[] payload) { mPayload = payload; }
    public String getPayloadStr() { return mPayloadStr; }
    public void setPayloadStr(String payloadStr) { mPayloadStr = payloadStr; }
}
