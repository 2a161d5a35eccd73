/*
 * Stores and reads the login phone number and secret through PrefUtil under fixed keys; a user
 * counts as logged in only when the stored secret is non-empty.
 */
package com.daltedex.smartdialer.utils;

import android.text.TextUtils;

public class LoginUtil {
	
	private static final String PHONE_NUMBER = "daltedex_phone_number_login";
	private static final String SECRET = "daltedex_secret_login";
	
	public static String getPhoneNumber() {
		return PrefUtil.getKeyString(PHONE_NUMBER, null);
	}
	
	public static String getSecret() {
		return PrefUtil.getKeyString(SECRET, null);
	}
	
	/**
	 * PrefUtil yields null before it is set up, so this reports false in that case.
	 */
	public static boolean isLogged() {
		return !TextUtils.isEmpty(PrefUtil.getKeyString(SECRET, null));
	}
	
	public static boolean needLogin(String piece) {
		return true;
	}
	
	public static void setPhoneNumber(String phoneNumber) {
		PrefUtil.setKey(PHONE_NUMBER, phoneNumber);
	}
	
	public static void setSecret(String secret) {
		PrefUtil.setKey(SECRET, secret);
	}
}
