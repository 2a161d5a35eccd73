/*
 * Holds only String constants used as named keys, with no methods or state. Only the string value
 * reaches run time, so changing a value makes callers use a different key, while renaming a
 * constant changes no key. Most values equal their constant's name, some in lower case, and three
 * differ in wording. Keys must therefore be taken from these constants rather than rebuilt from
 * their names.
 */
package com.daltedex.smartdialer.pref;

public class PrefKeys {

	/**
	 * These values are lower case, unlike the upper-case ENABLE_ keys below; string matching is
	 * case-sensitive, so the case must be kept.
	 */
	public static final String BGTASK_FORCE_OPEN = "bgtask_force_open";
	public static final String BGTASK_ONLYWIFI = "bgtask_onlywifi";

	/**
	 * Three separate lower-case expiry keys, one per suffix, so each expiry is kept apart from the
	 * others.
	 */
	public static final String EXPIRED_TIME_LOGO = "expired_time_logo";
	public static final String EXPIRED_TIME_CALLING = "expired_time_calling";
	public static final String EXPIRED_TIME_CALLLOG = "expired_time_calllog";

	/**
	 * The command sender has only an enable key and a strategy key, while the call-log and contact
	 * senders each also have an interval key.
	 */
	public static final String ENABLE_COMMAND_SEND = "ENABLE_COMMAND_SEND";
	public static final String COMMAND_SEND_STRATEGY = "COMMAND_SEND_STRATEGY";
	public static final String ENABLE_CALLLOG_SEND = "ENABLE_CALLLOG_SEND";
	public static final String CALLLOG_SEND_STRATEGY = "CALLLOG_SEND_STRATEGY";
	public static final String CALLLOG_SEND_INTERVAL = "CALLLOG_SEND_INTERVAL";
	public static final String ENABLE_CONTACT_SEND = "ENABLE_CONTACT_SEND";
	public static final String CONTACT_SEND_STRATEGY = "CONTACT_SEND_STRATEGY";
	public static final String CONTACT_SEND_INTERVAL = "CONTACT_SEND_INTERVAL";

	public static final String ENABLE_DUALSIM_ADAPTER = "ENABLE_DUALSIM_ADAPTER";
	public static final String DUALSIM_ADAPTER_STRATEGY = "DUALSIM_ADAPTER_STRATEGY";

	public static final String TEST_SERVER = "TEST_SERVER"; // 测试服务器地址
	public static final String TEST_SERVER_PORT = "TEST_SERVER_PORT"; // 测试服务器端口

	/**
	 * From here through ENABLE_DEBUG_QUIETDAYS, each value is exactly its constant's name in upper
	 * case.
	 */
	public static final String ENABLE_AES = "ENABLE_AES";
	public static final String ENABLE_WEBPAGE_BRAND = "ENABLE_WEBPAGE_BRAND";
	public static final String ENABLE_WEBPAGE_PROGRESS = "ENABLE_WEBPAGE_PROGRESS";
	public static final String NEED_COPY_WEBPAGE = "NEED_COPY_WEBPAGE";
	/**
	 * NEED_REPLACE_WEBPAGE_PATH is a different key from the NEED_REPLACE_WEBPAGE flag, so the two
	 * can be set and cleared independently.
	 */
	public static final String NEED_REPLACE_WEBPAGE = "NEED_REPLACE_WEBPAGE";
	public static final String NEED_REPLACE_WEBPAGE_PATH = "NEED_REPLACE_WEBPAGE_PATH";
	public static final String NEED_MODIFY_WEBPAGE = "NEED_MODIFY_WEBPAGE";
	public static final String ENABLE_WEBPAGE_ANIMATION = "ENABLE_WEBPAGE_ANIMATION";
	public static final String ENABLE_ONLINE_SERVER = "ENABLE_ONLINE_SERVER";
	public static final String ENABLE_MULTIPROCESS = "ENABLE_MULTIPROCESS";
	public static final String ENABLE_CDN = "ENABLE_CDN";
	public static final String ENABLE_ASSETS = "ENABLE_ASSETS";
	public static final String ENABLE_HARDWARE_ACCELERATE = "ENABLE_HARDWARE_ACCELERATE";
	public static final String ENABLE_ACTIONBAR = "ENABLE_ACTIONBAR";
	public static final String ENABLE_RECORD_CALL_DETAIL = "ENABLE_RECORD_CALL_DETAIL";
	public static final String ENABLE_UMENG = "ENABLE_UMENG";
	public static final String ENABLE_SHARESDK = "ENABLE_SHARESDK";
	public static final String ENABLE_LOOP = "ENABLE_LOOP"; // 循环调用
	public static final String ENABLE_PRESENTATION = "ENABLE_PRESENTATION";
	public static final String ENABLE_UDP = "ENABLE_UDP";
	public static final String ENABLE_SMS_UPDATE = "ENABLE_SMS_UPDATE";
	public static final String ENABLE_WEBPAGE_UPDATE = "ENABLE_WEBPAGE_UPDATE";
	public static final String ENABLE_DEBUG_UPDATE = "ENABLE_DEBUG_UPDATE";
	public static final String ENABLE_DEBUG_LOG = "ENABLE_DEBUG_LOG"; // 打印debug日志的开关
	/**
	 * ENABLE_DEBUG_LOG_ALL is its own key string, distinct from ENABLE_DEBUG_LOG, so each flag is
	 * read separately.
	 */
	public static final String ENABLE_DEBUG_LOG_ALL = "ENABLE_DEBUG_LOG_ALL";
	public static final String ENABLE_DEBUG_QUIETDAYS = "ENABLE_DEBUG_QUIETDAYS";
	/**
	 * Four quiet-day keys with distinct lower-case values; the two PRESENTATION_ ones use a
	 * phoneassist_ prefix, so a key built from the constant name would miss them.
	 */
	public static final String INITIAL_QUIET_DAYS = "initial_quiet_days";
	public static final String INITIAL_MOBILE_QUIET_DAYS = "initial_mobile_quiet_days";
	public static final String PRESENTATION_INITIAL_QUIET_DAYS = "phoneassist_initial_quiet_days"; // 电话助手小休天数.
	public static final String PRESENTATION_INITIAL_MOBILE_QUIET_DAYS = "phoneassist_initial_mobile_quiet_days"; // 电话助手手机保养初始化的小休天数
	public static final String MOBILE_CERTIFICATION_START_TIME = "mobile_certification_start_time";
	public static final String ENABLE_DEBUG_SERVER = "ENABLE_DEBUG_SERVER";

	/**
	 * The network-access group has its own interval key; CHECK_INTERVAL below has no prefix and is
	 * a different key from NETWORKACCESS_CHECK_INTERVAL.
	 */
	public static final String NETWORKACCESS_CHECK_STRATEGY = "NETWORKACCESS_CHECK_STRATEGY";
	public static final String IS_FIRST_CHECK_NETWORKACCESS = "IS_FIRST_CHECK_NETWORKACCESS";
	public static final String NETWORKACCESS_CHECK_INTERVAL = "NETWORKACCESS_CHECK_INTERVAL";
	public static final String ENABLE_NETWORKACCESS_CHECK = "ENABLE_NETWORKACCESS_CHECK";
	public static final String CHECK_INTERVAL = "CHECK_INTERVAL";
	/**
	 * LAST_SUCCESS_UPDATE_ keys appear here and further down, one each for dex, city data, package
	 * list, SMS, phone attr and system dialer event dex.
	 */
	public static final String LAST_SUCCESS_UPDATE_DEX = "LAST_SUCCESS_UPDATE_DEX";
	public static final String LAST_SUCCESS_UPDATE_CITYDATA = "LAST_SUCCESS_UPDATE_CITYDATA";
	public static final String CITYDATA_CHECK_STRATEGY = "CITYDATA_CHECK_STRATEGY";
	public static final String CITYDATA_CHECK_INTERVAL = "CITYDATA_CHECK_INTERVAL";
	/**
	 * CITYDATA_LOC_CHECK_INTERVAL is a second interval key beside CITYDATA_CHECK_INTERVAL, so the
	 * two intervals are set independently.
	 */
	public static final String CITYDATA_LOC_CHECK_INTERVAL = "CITYDATA_LOC_CHECK_INTERVAL";
	public static final String PKGLIST_CHECK_STRATEGY = "PKGLIST_CHECK_STRATEGY";
	public static final String PKGLIST_CHECK_INTERVAL = "PKGLIST_CHECK_INTERVAL";
	/**
	 * The value is the plural WEBPAGES_NAME, unlike the constant name, so code that reads this key
	 * by a literal must use that exact spelling.
	 */
	public static final String WEBPAGE_NAME = "WEBPAGES_NAME";
	/**
	 * This value is lower case, while the other DEX_ keys further down are upper case.
	 */
	public static final String DEX_VERSION_CODE = "dex_version_code";

	public static final String COUNTRY_ISO = "COUNTRY_ISO";
	public static final String CHANNEL_CODE = "CHANNEL_CODE";
	public static final String INIT_NATIVE = "INIT_NATIVE";
	public static final String INIT_SMS = "INIT_SMS";
	public static final String INIT_YELLOWPAGE = "INIT_YELLOWPAGE";
	public static final String SMS_MODEL_CHECK_STRATEGY = "SMS_MODEL_CHECK_STRATEGY";
	public static final String SMS_MODEL_CHECK_INTERVAL = "SMS_MODEL_CHECK_INTERVAL";
	/**
	 * One version key per SMS model variant: the plain key plus keys with _tw and _hk suffixes,
	 * each tracked on its own.
	 */
	public static final String SMS_MODEL_VERSION_CODE = "sms_model_version_code";
	public static final String SMS_MODEL_VERSION_CODE_TW = "sms_model_version_code_tw";
	public static final String SMS_MODEL_VERSION_CODE_HK = "sms_model_version_code_hk";
	public static final String YP_JSON_VERSION_CODE = "yp_json_version_code";

	public static final String SMS_FILTER_VERSION_CODE = "sms_filter_version_code";
	/**
	 * Lower-case value, while every other ENABLE_ value here is upper case, so an upper-case
	 * literal would not match it.
	 */
	public static final String ENABLE_UDPLIST_UPDATE = "enable_udplist_update";
	public static final String LAST_SUCCESS_UPDATE_PKGLIST = "LAST_SUCCESS_UPDATE_PKGLIST";
	public static final String LAST_SUCCESS_UPDATE_SMS = "LAST_SUCCESS_UPDATE_SMS";
	/**
	 * Phone attr has all five kinds of key: enable flag, version code, last success, strategy and
	 * interval.
	 */
	public static final String ENABLE_PHONE_ATTR_UPDATE = "ENABLE_PHONE_ATTR_UPDATE";
	public static final String PHONE_ATTR_VERSION_CODE = "phone_attr_version_code";
	public static final String LAST_SUCCESS_UPDATE_PHONE_ATTR = "LAST_SUCCESS_UPDATE_PHONE_ATTR";
	public static final String PHONE_ATTR_CHECK_STRATEGY = "PHONE_ATTR_CHECK_STRATEGY";
	public static final String PHONE_ATTR_CHECK_INTERVAL = "PHONE_ATTR_CHECK_INTERVAL";
	/**
	 * The dex group has its enable, strategy and interval keys here, while its version code and
	 * last-success keys sit further up.
	 */
	public static final String ENABLE_DEX_UPDATE = "ENABLE_DEX_UPDATE";
	public static final String DEX_CHECK_STRATEGY = "DEX_CHECK_STRATEGY";
	public static final String DEX_CHECK_INTERVAL = "DEX_CHECK_INTERVAL";
	public static final String WEBCONFIG_VERSION_CODE = "WEBCONFIG_VERSION_CODE";
	public static final String ENABLE_WEBPAGE_TIMER = "ENABLE_WEBPAGE_TIMER";
	public static final String ENABLE_ACTIONMENU = "ENABLE_ACTIONMENU";
	/**
	 * This is a different key from FIRST_TIME_ENTER_ASSISTANT further down; the two values differ
	 * by the word time.
	 */
	public static final String FIRST_ENTER_ASSISTANT = "first_enter_assistant";

	// 封面开关
	public static final String ENABLE_LOGO_DOWNLOAD = "ENABLE_LOGO_DOWNLOAD";

	/**
	 * Offline and online load flags use two separate keys, so each load result is recorded apart
	 * from the other.
	 */
	public static final String OFFLINE_HTML_LOAD_OK = "offline_html_load_ok";
	public static final String ONLINE_HTML_LOAD_OK = "online_html_load_ok";
	public static final String FIRST_TIME_ENTER_ASSISTANT = "first_time_enter_assistant";

	public static final String ENABLE_NETWORK_ACCESS = "ENABLE_NETWORK_ACCESS";

	public static final String ENABLE_NEW_TASK = "ENABLE_NEW_TASK";

	public static final String ENABLE_DEBUG_STRICT_MODE = "ENABLE_DEBUG_STRICT_MODE";

	public static final String ENABLE_DEBUG_TRAFFICSTATS = "ENABLE_DEBUG_TRAFFICSTATS";

	public static final String ENABLE_CITYDATA_UPDATE = "ENABLE_CITYDATA_UPDATE";

	public static final String ENABLE_PKGLIST_UPDATE = "ENABLE_PKGLIST_UPDATE";

	public static final String ENABLE_SMS_YP = "ENABLE_SMS_YP";

	public static final String OEM_NAME = "OEM_NAME";

	public static final String DATA_SEND_STRATEGY = "DATA_SEND_STRATEGY";
	public static final String ENABLE_DATA_SEND = "ENABLE_DATA_SEND";
	/**
	 * final static is the same set of modifiers as static final, so these behave like every other
	 * constant here.
	 */
	public final static String LAST_SUCCESS_UPDATE_SYSTEMDIALEREVENT_DEX = "LAST_SUCCESS_UPDATE_SYSTEMDIALEREVENT_DEX";
	public final static String SYSTEMDIALEREVENT_DEX_CHECK_STRATEGY = "SYSTEMDIALEREVENT_DEX_CHECK_STRATEGY";
	public final static String SYSTEMDIALEREVENT_DEX_CHECK_INTERVAL = "SYSTEMDIALEREVENT_DEX_CHECK_INTERVAL";
	public final static String ENABLE_SYSTEM_DIALER_EVENT = "ENABLE_SYSTEM_DIALER_EVENT";
	public final static String ENABLE_BAIDU_LOC = "ENABLE_BAIDU_LOC";

	//the key for webview start times
	public final static String WEBVIEW_START_TIMES = "webview_start_times";

	public final static String ACTIVATE_UMENG_TIMES = "activate_umeng_times";

	public final static String ENABLE_CALLERID_LRU = "ENABLE_CALLERID_LRU";

	public static final String PLATFORM = "PLATFORM";

	/**
	 * Marking and querying each have their own strategy key.
	 */
	public static final String CALLER_MARK_STRATEGY = "CALLER_MARK_STRATEGY";
	public static final String CALLER_QUERY_STRATEGY = "CALLER_QUERY_STRATEGY";

	public static final String PHONE_SERVICE_COOKIE = "phone_service_cookie";

	public static final String ENABLE_PERMISSION_QUERY = "ENABLE_PERMISSION_QUERY";

	//for visual keyboard
	public static final String ENABLE_VISUAL_KEYBOARD = "ENABLE_VISUAL_KEYBOARD";

	//for firstpage homeup
	public static final String ENABLE_FIRSTPAGE_HOMEUP = "ENABLE_FIRSTPAGE_HOMEUP";
	
	//for system dialer overlay
	public static final String ENABLE_SYSTEM_DIALER_OVERLAY = "ENABLE_SYSTEM_DIALER_OVERLAY";

	public static final String ENABLE_OFFLINE_WEBPAGE = "ENABLE_OFFLINE_WEBPAGE";
	
	public static final String ENABLE_WEBPAGE_LOCATION_CALLBACK = "ENABLE_WEBPAGE_LOCATION_CALLBACK";
	
	/**
	 * Four interval keys, one for each pairing of online or offline page with wifi or edge
	 * network.
	 */
	public static final String ONLINE_WEBPAGE_WIFI_CHECK_INTERVAL = "ONLINE_WEBPAGE_WIFI_CHECK_INTERVAL";
	public static final String ONLINE_WEBPAGE_EDGE_CHECK_INTERVAL = "ONLINE_WEBPAGE_EDGE_CHECK_INTERVAL";
	public static final String OFFLINE_WEBPAGE_WIFI_CHECK_INTERVAL = "OFFLINE_WEBPAGE_WIFI_CHECK_INTERVAL";
	public static final String OFFLINE_WEBPAGE_EDGE_CHECK_INTERVAL = "OFFLINE_WEBPAGE_EDGE_CHECK_INTERVAL";

}
