/*
 * Integer strategy codes; wifi-only and default share the value 0, so a stored 0 means both.
 */
package com.daltedex.smartdialer.pref;

public class PrefValues {

	/*
	 * 策略模式,请统一使用这些定义参数
	 */

	// 全网
	public static final int STRATEGY_ALL_NET = 1;
	// 仅用wifi
	public static final int STRATEGY_WIFI_ONLY = 0;
	// 默认策略
	public static final int STRATEGY_DEFAULT = 0;
	// 本地策略
	public static final int STRATEGY_LOCAL = 2;
}
