/*
 * Holds only String constants: two identifier strings, one TYPE_ string and a set of ACTION_
 * strings. Each TYPE_ and ACTION_ value equals its constant's name exactly, so the text that code
 * receives at run time reads as the constant that produced it. The existing comments split the
 * actions into groups, and the block after the yellow-page comment covers launch and web-view
 * tasks.
 */
package com.daltedex.smartdialer.pref;

public class UMengConst {

	/**
	 * APP_ID and APP_ID_APK are two separate values, so code that chooses between them gets a
	 * different identifier for each.
	 */
	public static final String APP_ID = "YOUR_UMENG_APP_ID";
	public static final String APP_ID_APK = "YOUR_UMENG_APP_ID_APK";
	/**
	 * The only TYPE_ constant; all the others below are ACTION_ names.
	 */
	public static final String TYPE_API_USAGE = "TYPE_API_USAGE";
	public static final String ACTION_CHECK_UPDATE = "ACTION_CHECK_UPDATE";
	public static final String ACTION_INITIALIZE = "ACTION_INITIALIZE";
	public static final String ACTION_DEINITIALIZE = "ACTION_DEINITIALIZE";
	public static final String ACTION_GET_WEBCITIES = "ACTION_GET_WEBCITIES";
	/**
	 * The three city lists are told apart by the words WEB, ALL and DOWNLOADED in the action name.
	 */
	public static final String ACTION_GET_ALLCITIES = "ACTION_GET_ALLCITIES";
	public static final String ACTION_GET_DOWNLOADEDCITIES = "ACTION_GET_DOWNLOADEDCITIES"; // 已下载的
	public static final String ACTION_REMOVE_CITY = "ACTION_REMOVE_CITY";
	/**
	 * Download and cancel-download are separate actions, as are remove and setup, so each step has
	 * its own name.
	 */
	public static final String ACTION_DOWNLOAD_CITY = "ACTION_DOWNLOAD_CITY";
	public static final String ACTION_CANCEL_DOWNLOAD_CITY = "ACTION_CANCEL_DOWNLOAD_CITY";
	public static final String ACTION_SETUP_CITY = "ACTION_SETUP_CITY";
	public static final String ACTION_UPDATE_CITIES = "ACTION_UPDATE_CITIES"; // 更新城市列表.
	public static final String ACTION_SEARCH_GRADE = "ACTION_SEARCH_GRADE"; // 评分
	public static final String ACTION_SEARCH_CALLER_ID_SMS = "ACTION_SEARCH_CALLER_ID_SMS";
	/**
	 * DETAIL and DETAIL_EX are distinct values, and MARKED_CALLER_ID_DETAIL further down is a
	 * third.
	 */
	public static final String ACTION_SEARCH_CALLER_ID_DETAIL = "ACTION_SEARCH_CALLER_ID_DETAIL";
	public static final String ACTION_SEARCH_CALLER_ID_DETAIL_EX = "ACTION_SEARCH_CALLER_ID_DETAIL_EX";
	public static final String ACTION_FILTER_SMS = "ACTION_FILTER_SMS";
	public static final String ACTION_REPORT_SMS = "ACTION_REPORT_SMS";
	public static final String ACTION_WEBSEARCH = "ACTION_WEBSEARCH"; // 匹配网页黄页
	public static final String ACTION_SEARCH_YELLOWPAGE = "ACTION_SEARCH_YELLOWPAGE"; // 本地黄页数据库查询
	public static final String ACTION_TRACK_USER_BEHAVIOR = "ACTION_TRACK_USER_BEHAVIOR"; // 黄页统计
	public static final String ACTION_GET_WEBSHOPDETAIL = "ACTION_GET_WEBSHOPDETAIL"; // 查询黄页详情
	public static final String ACTION_UGC_SURVEY_RESULT = "ACTION_UGC_SURVEY_RESULT"; // 黄页使用反馈
	public static final String ACTION_SEARCH_MARKED_CALLER_ID_DETAIL = "ACTION_SEARCH_MARKED_CALLER_ID_DETAIL";
	/**
	 * Name marking, classify marking and unmarking are three separate actions, not one action with
	 * a mode.
	 */
	public static final String ACTION_MARK_CALLER_NAME = "ACTION_MARK_CALLER_NAME";
	public static final String ACTION_MARK_CALLER_CLASSIFY = "ACTION_MARK_CALLER_CLASSIFY";
	public static final String ACTION_UNMARK_CALLER = "ACTION_UNMARK_CALLER";
	public static final String ACTION_GET_KEYWORDTIPS = "ACTION_GET_KEYWORDTIPS";
	public static final String ACTION_GET_PHONE_ATTR = "ACTION_GET_PHONE_ATTR";

	/*黄页*/
	public static final String ACTION_IS_NETWORK_ACCESSIBLE = "ACTION_IS_NETWORK_ACCESSIBLE"; // 检测网络是否可访问。
	public static final String ACTION_CREATE_URL = "ACTION_CREATE_URL"; // 创建url，用作黄页跳转
	public static final String ACTION_LAUNCH_URL = "ACTION_LAUNCH_URL";
	public static final String ACTION_CREATE_WEBVIEW_FOR_TAB = "ACTION_CREATE_WEBVIEW_FOR_TAB"; // 动态创建正常黄页webview
	public static final String ACTION_DESTROY_WEBVIEW_FOR_TAB = "ACTION_DESTROY_WEBVIEW_FOR_TAB"; // 动态销毁正常黄页WebView
	public static final String ACTION_LAUNCH_YELLOWPAGE = "ACTION_LAUNCH_YELLOWPAGE"; // 启动进入黄页
	public static final String ACTION_SET_YELLOWPAGE_CITY = "ACTION_SET_YELLOWPAGE_CITY"; // 设置城市
	public static final String ACTION_GET_YELLOWPAGE_CITY = "ACTION_GET_YELLOWPAGE_CITY"; // 获取城市
	public static final String ACTION_LAUNCH_YELLOWPAGE_QUERY = "ACTION_LAUNCH_YELLOWPAGE_QUERY"; // 为联系人查询号码数据库，并更新
	/**
	 * This is the setter counterpart to ACTION_IS_NETWORK_ACCESSIBLE above, and a distinct string.
	 */
	public static final String ACTION_SET_NETWORK_ACCESSIBLE = "ACTION_SET_NETWORK_ACCESSIBLE";
	/**
	 * Category and detail launches are separate from ACTION_LAUNCH_YELLOWPAGE, each with its own
	 * value.
	 */
	public static final String ACTION_LAUNCH_YELLOWPAGE_CATEGORY = "ACTION_LAUNCH_YELLOWPAGE_CATEGORY";
	public static final String ACTION_LAUNCH_YELLOWPAGE_DETAIL = "ACTION_LAUNCH_YELLOWPAGE_DETAIL";

}
