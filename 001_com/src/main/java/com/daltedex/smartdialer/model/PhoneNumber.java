package com.daltedex.smartdialer.model;

import com.daltedex.smartdialer.utils.HardwareUtils;

/**
 * A phone number as the caller-ID code keys it: normalised by the engine when it runs, else by
 * dropping separators and the Chinese country prefix. getAttr gives the engine's province, city
 * and operator.
 */
public class PhoneNumber {

    private static final int FORMAT_NORMALIZED = 0;
    private static final int ATTR_FULL = 0;

    private final String mNumber;
    private final boolean mInteractive;

    public PhoneNumber(String number) {
        this(number, false);
    }

    public PhoneNumber(String number, boolean interactive) {
        mNumber = number == null ? "" : number;
        mInteractive = interactive;
    }

    public String getNormalized() {
        if (TEngine.isInitialized()) {
            String formatted = isX64()
                    ? TEngine.getInst().getFormattedX64(TEngine.getInst().createX64(mNumber, mInteractive), FORMAT_NORMALIZED)
                    : TEngine.getInst().getFormatted(TEngine.getInst().create(mNumber, mInteractive), FORMAT_NORMALIZED);
            if (formatted != null) {
                return formatted;
            }
        }
        String number = mNumber.replaceAll("[\\s\\-()]", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        } else if (number.startsWith("0086")) {
            number = number.substring(4);
        }
        return number;
    }

    /** The number's province, city and operator; null without the engine. */
    public String getAttr() {
        if (!TEngine.isInitialized()) {
            return null;
        }
        return isX64()
                ? TEngine.getInst().getAttrX64(TEngine.getInst().createX64(mNumber, mInteractive), ATTR_FULL)
                : TEngine.getInst().getAttr(TEngine.getInst().create(mNumber, mInteractive), ATTR_FULL);
    }

    private static boolean isX64() {
        return HardwareUtils.getCpuArchitecture().equals("x64");
    }

}
