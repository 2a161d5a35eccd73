package com.htc.sphere.data;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The {@code Extra} is a class that we can put extra data.
 */
public class Extra {
    
    /**
     * The same Bundle instance lives for the whole life of the object; setExtra and addExtra
     * change its contents but never replace it.
     */
    protected final Bundle extra = new Bundle();

    /**
     * Returns the live bundle, not a copy, so changes made by the caller show up directly in this
     * object.
     */
    protected Bundle getExtra() {
        return extra;
    }

    /**
     * Set the extra data, it will clear the old data
     *
     * @param bundle the bundle
     */
    public void setExtra(Bundle bundle) {
        // Clearing first means keys missing from the new bundle do not survive. Passing this
        // object's own bundle empties it, because addExtra then has nothing left to copy.
        extra.clear();
        addExtra(bundle);
    }

    /**
     * Add a {@code boolean} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code boolean} value
     */
    public void putBoolean(String key, boolean value) {
        extra.putBoolean(key, value);
    }

    /**
     * Add a {@code boolean[]} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code boolean[]} value
     */
    public void putBooleanArray(String key, boolean[] value) {
        extra.putBooleanArray(key, value);
    }

    /**
     * Add a {@link Bundle} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@link Bundle} value
     */
    public void putBundle(String key, Bundle value) {
        extra.putBundle(key, value);
    }

    /**
     * Add a {@code byte} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code byte} value
     */
    public void putByte(String key, byte value) {
        extra.putByte(key, value);
    }

    /**
     * Add a {@code byte[]} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code byte[]} value
     */
    public void putByteArray(String key, byte[] value) {
        extra.putByteArray(key, value);
    }

    /**
     * Add a {@code char} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code char} value
     */
    public void putChar(String key, char value) {
        extra.putChar(key, value);
    }

    /**
     * Add a {@code char[]} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code char[]} value
     */
    public void putCharArray(String key, char[] value) {
        extra.putCharArray(key, value);
    }

    /**
     * Add a {@link CharSequence} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@link CharSequence} value
     */
    public void putCharSequence(String key, CharSequence value) {
        extra.putCharSequence(key, value);
    }

    /**
     * Add a {@code double} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code double} value
     */
    public void putDouble(String key, double value) {
        extra.putDouble(key, value);
    }

    /**
     * Add a {@code double[]} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code double[]} value
     */
    public void putDoubleArray(String key, double[] value) {
        extra.putDoubleArray(key, value);
    }

    /**
     * Add a {@code float} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code float} value
     */
    public void putFloat(String key, float value) {
        extra.putFloat(key, value);
    }

    /**
     * Add a {@code float[]} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code float[]} value
     */
    public void putFloatArray(String key, float[] value) {
        extra.putFloatArray(key, value);
    }

    /**
     * Add an {@code int} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code int} value
     */
    public void putInt(String key, int value) {
        extra.putInt(key, value);
    }

    /**
     * Add an {@code int[]} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code int[]} value
     */
    public void putIntArray(String key, int[] value) {
        extra.putIntArray(key, value);
    }

    /**
     * Add an {@link ArrayList} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@link ArrayList} value
     */
    public void putIntegerArrayList(String key, ArrayList<Integer> value) {
        extra.putIntegerArrayList(key, value);
    }

    /**
     * Add a {@code long} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code long} value
     */
    public void putLong(String key, long value) {
        extra.putLong(key, value);
    }

    /**
     * Add a {@code long[]} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code long[]} value
     */
    public void putLongArray(String key, long[] value) {
        extra.putLongArray(key, value);
    }

    /**
     * Add a {@link Parcelable} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@link Parcelable} value
     */
    public void putParcelable(String key, Parcelable value) {
        extra.putParcelable(key, value);
    }

    /**
     * Add a {@link Parcelable} array into the extra.
     * 
     * @param key {@code String} key
     * @param value {@link Parcelable} array
     */
    public void putParcelableArray(String key, Parcelable[] value) {
        extra.putParcelableArray(key, value);
    }

    /**
     * Add a {@link ArrayList} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@link ArrayList} value
     */
    public void putParcelableArrayList(String key, ArrayList<? extends Parcelable> value) {
        extra.putParcelableArrayList(key, value);
    }

    /**
     * Add a {@link Serializable} value into the extra.
     *
     * @param key the key
     * @param value the Serializable object
     */
    public void putSerializable(String key, Serializable value) {
        extra.putSerializable(key, value);
    }

    /**
     * Add a {@code short} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code short} value
     */
    public void putShort(String key, short value) {
        extra.putShort(key, value);
    }

    /**
     * Add a {@code short[]} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code short[]} value
     */
    public void putShortArray(String key, short[] value) {
        extra.putShortArray(key, value);
    }

    /**
     * Add a {@code SparseArray} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code SparseArray} value
     */
    public void putSparseParcelableArray(String key, SparseArray<? extends Parcelable> value) {
        extra.putSparseParcelableArray(key, value);
    }

    /**
     * Add a {@link String} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@link String} value
     */
    public void putString(String key, String value) {
        extra.putString(key, value);
    }

    /**
     * Add a {@code String[]} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@code String[]} value
     */
    public void putStringArray(String key, String[] value) {
        extra.putStringArray(key, value);
    }

    /**
     * Add a {@link ArrayList} value into the extra.
     * 
     * @param key {@code String} key
     * @param value {@link ArrayList} value
     */
    public void putStringArrayList(String key, ArrayList<String> value) {
        extra.putStringArrayList(key, value);
    }
    
    /**
     * Returns null both when the key is missing and when it is mapped to null.
     */
    public Object getExtraValue(String key) {
    	return extra.get(key);
    }
    
    /**
     * Merges into the current extras; when a key already exists, the value from the bundle passed
     * in wins.
     */
    public void addExtra(Bundle bundle) {
        extra.putAll(bundle);
    }
    
    public ArrayList<Parcelable> getParcelableArrayList(String key) {
        return extra.getParcelableArrayList(key);
    }
    
    public ArrayList<String> getStringArrayList(String key) {
        return extra.getStringArrayList(key);
    }

    /**
     * Same live bundle as getExtra, exposed publicly.
     */
    public Bundle getExtras() {
        return extra;
    }
}
