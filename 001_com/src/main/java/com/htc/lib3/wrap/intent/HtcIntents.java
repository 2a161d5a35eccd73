/*
 * Reads static constants out of the class named by HTC_INTENTS_CLASS through reflection, so
 * callers get their values without compiling against that class. getHtcIntents loads the class
 * once and caches it in sHtcIntents. If loading fails the cache stays null, and the load is tried
 * again on the next call. getFieldValue looks up the field named by a FieldName constant, reads it
 * as a static field, and turns every failure into an HDKException. getString casts that value to
 * String.
 */
package com.htc.lib3.wrap.intent;

import com.htc.lib0.HDKLib0Util;

import java.lang.reflect.Field;

public class HtcIntents {
    private static final String HTC_INTENTS_CLASS = "com.htc.content.HtcIntents";
    private static Class sHtcIntents = null;

    /**
     * Returns null when the class cannot be loaded, which getFieldValue then reports as an
     * HDKException.
     */
    private static Class getHtcIntents() {
        if (sHtcIntents == null) {
            try {
                sHtcIntents = Class.forName(HTC_INTENTS_CLASS);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            }
        }
        return sHtcIntents;
    }
    protected Object getFieldValue(FieldName fieldName) throws HDKLib0Util.HDKException {
        Object retval = null;
        Field field = null;
        Class opClass = HtcIntents.getHtcIntents();
        if (opClass == null) {
            throw new HDKLib0Util.HDKException("get Class HtcIntents==null");
        }
        try {
            // A missing field is only logged here; field stays null and the else branch below
            // throws with the field name.
            field = opClass.getDeclaredField(fieldName.getFieldName());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (field != null) {
            try {
                // The null target reads the field as a static field of the reflected class.
                retval = field.get(null);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("get field object failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("get field object failed with IllegalArgumentException");
            }
        } else {
            throw new HDKLib0Util.HDKException("getDeclaredField " + fieldName.getFieldName() + "==null");
        }
        return retval;
    }

    public String getString(FieldName fieldName) throws HDKLib0Util.HDKException {
        // A field holding a value of another type makes this cast throw ClassCastException.
        return (String) getFieldValue(fieldName);
    }

    /**
     * Each constant carries the exact declared field name looked up in the reflected class, so
     * changing a constant's string changes which field is read.
     */
    public enum FieldName {
        ACTION_QUICKBOOT_POWEROFF("ACTION_QUICKBOOT_POWEROFF"),
        ACTION_QUICKBOOT_POWERON("ACTION_QUICKBOOT_POWERON"),
        ACTION_COVER_CLOSED("ACTION_COVER_CLOSED"),
        EXTRA_COVER_NORTH("EXTRA_COVER_NORTH"),
        EXTRA_COVER_STATE("EXTRA_COVER_STATE");
        private String fieldName = "";
        FieldName(String fieldName) {
            this.fieldName = fieldName;
        }
        public String getFieldName() {
            return this.fieldName;
        }
    }
    private static final String sACTION_QUICKBOOT_POWEROFF = "ACTION_QUICKBOOT_POWEROFF";
    private static final String sACTION_QUICKBOOT_POWERON = "ACTION_QUICKBOOT_POWERON";
    private static final String sACTION_COVER_CLOSED = "ACTION_COVER_CLOSED";
    private static final String sEXTRA_COVER_NORTH = "EXTRA_COVER_NORTH";
    private static final String sEXTRA_COVER_STATE = "EXTRA_COVER_STATE";
}
