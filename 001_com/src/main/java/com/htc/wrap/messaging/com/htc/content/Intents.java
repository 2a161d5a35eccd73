/*
 * Holds action strings for intents used in messaging; each constant is a fixed literal matched
 * exactly when intents are sent or received.
 */
package com.htc.wrap.messaging.com.htc.content;

public class Intents {
	public static final String ACTION_LAUNCH_MSG_COMPOSE = "com.htc.intent.action.LAUNCH_MSG_COMPOSE";
	public static final String ACTION_SMS_STORAGE_LOW = "com.htc.intent.action.SMS_STORAGE_LOW";
	public static final String ACTION_SMS_STORAGE_OK  = "com.htc.intent.action.SMS_STORAGE_OK";
	public static final String ACTION_EAS_ALLOW_SMS = "com.htc.intent.action.EAS_ALLOW_SMS";
}
