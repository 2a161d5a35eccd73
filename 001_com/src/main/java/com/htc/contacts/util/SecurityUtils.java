/*
 * Encrypts and decrypts byte arrays or streams with AES/CBC/PKCS5Padding, using a key derived from
 * the given password bytes by InsecureSHA1PRNGKeyDerivator. The IV is not random: generateIV
 * builds it from the same password bytes, so encrypt and decrypt with oldVersion false use
 * matching parameters. Passing oldVersion true to a decrypt method uses an IV of sixteen zero
 * bytes instead. Every public method prints the stack trace of any failure and then rethrows it.
 */
package com.htc.contacts.util;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SecurityUtils {
	private static final String TAG = "SecurityUtils";
	/**
	 * IV length in bytes, which matches the 16-byte AES block size.
	 */
	private final static int LENGTH = 16; 
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Key size in bits; divided by 8, it asks the derivator for 24 bytes.
     */
    private static final int ANDROID_L_KEY_GENERATOR_KEYSIZE = 192;
    public static byte[] encrypt(byte[] password, byte[] clear) throws Exception {
    	long currentTime = System.currentTimeMillis();
    	try {
    		byte[] raw = password;
	        Key key = deriveKeyInsecurely(raw, ANDROID_L_KEY_GENERATOR_KEYSIZE);
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	        // Encryption always uses the password-derived IV, so its output decrypts correctly
	        // only with oldVersion false.
	        byte[] ivBytes = generateIV(raw, false);
	        IvParameterSpec ivps = new IvParameterSpec(ivBytes);
	        cipher.init(Cipher.ENCRYPT_MODE, key, ivps);
	        byte[] encrypted = cipher.doFinal(clear);
	        if (DEBUG) {
	        	Log.d(TAG, "Encrypt takes time:"+ (System.currentTimeMillis() - currentTime));
	        }
	        return encrypted;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	// Rethrown unchanged, so callers still see the original exception type.
	    	throw e;
	    } 
    }
    public static byte[] decrypt(byte[] password, byte[] encrypted, boolean oldVersion) throws Exception {
    	long currentTime = System.currentTimeMillis();
    	try {
    		byte[] raw = password;
        	SecretKey skeySpec = deriveKeyInsecurely(raw, ANDROID_L_KEY_GENERATOR_KEYSIZE);
 
    	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    	    byte[] ivBytes = generateIV(raw, oldVersion);
    	    IvParameterSpec ivps = new IvParameterSpec(ivBytes);
    	    cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivps);
    	    byte[] decrypted = cipher.doFinal(encrypted);
    	    if (DEBUG) {
    	    	Log.d(TAG, "Decrypt takes time:"+ (System.currentTimeMillis() - currentTime));
    	    }
    	    return decrypted;
        } catch (Exception e) {
	    	e.printStackTrace();
	    	throw e;
	    } 
    }
    
    /**
     * Returns a wrapping stream: bytes written to it are encrypted into clear, and the final
     * padded block is written only when the returned stream is closed.
     */
    public static CipherOutputStream encrypt(byte[] password, OutputStream clear) throws Exception {
    	long currentTime = System.currentTimeMillis();
    	try {
    		byte[] raw = password;
	        Key key = deriveKeyInsecurely(raw, ANDROID_L_KEY_GENERATOR_KEYSIZE);
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	        byte[] ivBytes = generateIV(raw, false);
	        IvParameterSpec ivps = new IvParameterSpec(ivBytes);
	        cipher.init(Cipher.ENCRYPT_MODE, key, ivps);
	        CipherOutputStream encrypted = new CipherOutputStream(clear, cipher);
	        // The logged time covers only cipher setup, because the data is processed later as the
	        // stream is used.
	        if (DEBUG) {
	        	Log.d(TAG, "Encrypt takes time:"+ (System.currentTimeMillis() - currentTime));
	        }
	        return encrypted;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw e;
	    } 
    }
    /**
     * Returns a stream that decrypts while it reads from encrypted. The oldVersion choice must
     * match how the data was written, as in the array version.
     */
    public static CipherInputStream decrypt(byte[] password, InputStream encrypted, boolean oldVersion) throws Exception {
    	long currentTime = System.currentTimeMillis();
    	try {
    		byte[] raw = password;
        	SecretKey skeySpec = deriveKeyInsecurely(raw, ANDROID_L_KEY_GENERATOR_KEYSIZE);
 
    	    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    	    byte[] ivBytes = generateIV(raw, oldVersion);
    	    IvParameterSpec ivps = new IvParameterSpec(ivBytes);
    	    cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivps);
    	    CipherInputStream decrypted = new CipherInputStream(encrypted, cipher);
    	    if (DEBUG) {
    	    	Log.d(TAG, "Decrypt takes time:"+ (System.currentTimeMillis() - currentTime));
    	    }
    	    return decrypted;
        } catch (Exception e) {
	    	e.printStackTrace();
	    	throw e;
	    } 
    }
	private static byte[] generateIV(byte[] raw, boolean oldVersion) {
		// With oldVersion true or a null password, the array is returned as allocated, with all
		// sixteen bytes zero.
		byte[] ivBytes = new byte[LENGTH];
		if(oldVersion || null == raw)
			return ivBytes;
		int length = 0;
		// Only the first 16 password bytes are used; a shorter password leaves the remaining IV
		// bytes zero.
		if(LENGTH >= raw.length) {
	        length = raw.length;
	    } else {
	    	length = LENGTH;
	    }
	    for(int i=0; i<length; i++){
	        // Java's % keeps the sign of its operand, so byte 37 gives 7 and byte -13 gives -3;
	        // each IV byte lies in -9..9.
	        ivBytes[i] = (byte)(raw[i] % 10); 
	    }
		return ivBytes;
	}
	
    public static SecretKey deriveKeyInsecurely(byte[] rawKey, int keySizeInBits){
        byte[] vector = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(rawKey, keySizeInBits / 8); 
        return new SecretKeySpec(vector, "AES");
    }
}
