/*
 * Holds the string constants for the present config XML: its file name, element names, attribute
 * names and listed attribute values. Code that reads the document can share one spelling through
 * them. Every member is a compile-time constant, which Java inlines into the classes that use it,
 * so after changing a value those classes must be recompiled too. Several fields share a value or
 * carry a value unlike their name, so trace the XML by value rather than by field name.
 */
package com.daltedex.phoneassist.service.config;

public class PresentConfigXmlTag {
    //:: config file
    public static final String PRESENT_FILE_NAME = "tp_promo.xml";
    /**
     * XML names are case-sensitive, so "Rules" only matches an element spelled exactly this way.
     */
    public static final String DOCUMENT_ROOT = "Rules";

    public static final String STRATEGY_ROOT = "strategy";
    
    /**
     * Each toast root has a distinct value, so plain string equality tells them apart; a new toast
     * kind needs a value not used here.
     */
    public static final String TOAST_ROOT_STARTUP = "startupToast";
    public static final String TOAST_ROOT_NEXTWORD = "nextWordToast";
    public static final String TOAST_ROOT_TOOLBAR = "toolbarToast";
    public static final String TOAST_ROOT_POPUP = "popupToast";
    public static final String TOAST_ROOT_FULLSCREEN = "fullscreenToast";
    public static final String TOAST_ROOT_DESKTOP_SHORTCUT = "desktopShortcutToast";
    public static final String TOAST_ROOT_STATUS_BAR = "statusbarToast";
    public static final String TOAST_ROOT_DUMMY = "dummyToast";
    public static final String TOAST_ROOT_CLOUD_INPUT = "cloudInputToast";
    public static final String TOAST_ROOT_EXTENSION_STATIC = "extensionStaticToast";
    public static final String TOAST_ROOT_GUIDE_POINTS = "guidePointsToast";

    public static final String TOAST_ATTR_TOAST_TAG = "tag"; 
    public static final String TOAST_ATTR_TOAST_DURATION = "duration"; 
    public static final String TOAST_ATTR_DOWNLOAD_STRATEGY = "downloadStrategy"; 
    public static final String TOAST_ATTR_AUTO_DOWNLOAD_URL = "autoDownloadUrl"; 
    public static final String TOAST_ATTR_FULLSCREEN_SHOW_PATH = "showPath"; 
    public static final String TOAST_ATTR_FULLSCREEN_FILE_PATH = "filePath"; 
    public static final String TOAST_ATTR_IMAGE_URL = "imageUrl"; 
    public static final String TOAST_ATTR_NOT_SHOW_AGAIN = "notShowAgain"; 
    
    /**
     * Field names and values differ here: TOAST_ATTR_DISPLAY_TITLE holds "display" and
     * TOAST_ATTR_DISPLAY_SUMMARY holds "description".
     */
    public static final String TOAST_ATTR_DISPLAY_TITLE = "display"; 
    public static final String TOAST_ATTR_DISPLAY_SUMMARY = "description"; 
    public static final String TOAST_ATTR_SHOW_LOGO = "showLogo"; 
    public static final String TOAST_ATTR_ALLOW_CLEAN = "allowClean"; 
    public static final String TOAST_ATTR_CLICK_CLEAN = "clickClean";
    public static final String TOAST_ATTR_CLEAR_RULE = "clearRule";
    public static final String TOAST_ATTR_ENSURE_NETWORK = "ensureNetwork";
    public static final String TOAST_ATTR_GUIDE_POINT_ID = "guidePointId";
    
    public static final String ACTION_ROOT = "action";
    
    /**
     * Shares the value "action" with ACTION_ROOT; one names an element and the other an attribute,
     * so a lookup must know which it matches.
     */
    public static final String ACTION_ATTR_TYPE = "action"; 
    public static final String ACTION_ATTR_PACKAGE_NAME = "packageName";
    public static final String ACTION_ATTR_DATA = "data";  
    public static final String ACTION_ATTR_INTENT = "intent"; 
    public static final String ACTION_ATTR_URL = "url"; 
    public static final String ACTION_ATTR_APP_NAME = "appName"; 
    public static final String ACTION_ATTR_DOWNLOAD_CONFIRM = "downloadConfirm"; 
    public static final String ACTION_ATTR_NON_WIFI_REMINDER = "nonWiFiReminder"; 
    public static final String ACTION_ATTR_NEED_INSTALL = "needInstall"; 
    public static final String ACTION_ATTR_CLEAN_ACKNOWLEDGE = "cleanAcknowledge"; 
    public static final String ACTION_ATTR_AUTO_START = "autoStart"; 
    public static final String ACTION_ATTR_AUTO_INSTALL = "autoInstall";
    public static final String ACTION_ATTR_REQUEST_TOKEN = "requestToken"; 
    public static final String ACTION_ATTR_CANCELABLE = "cancelable"; 
    public static final String ACTION_ATTR_PAUSABLE = "pausable";
    public static final String ACTION_ATTR_TITLE = "title";  
    public static final String ACTION_ATTR_PROCESS_MODLUE = "processMoudle";  
    public static final String ACTION_ATTR_TOAST_TYPE = "toastType";  
    
    //action
    public static final String ACTION_TYPE_DOWNLOAD_IN_STATUS = "downloadInStatus";
    /**
     * Holds "downloadInBackground", a value unlike its field name; a search by the XML value will
     * not find it by name.
     */
    public static final String ACTION_TYPE_HANDLE_DOWNLOADED_FILE =  "downloadInBackground"; 
    public static final String ACTION_TYPE_LAUNCH_WEB_VIEW = "launchWebView";
    public static final String ACTION_TYPE_LAUNCH_APP_INSTALLER = "launchAppInstaller";
    public static final String ACTION_TYPE_LAUNCH_LOCAL_APP = "launchLocalApp";
    public static final String ACTION_TYPE_DUMMY = "dummy";
    public static final String ACTION_TYPE_EXECUTE_SOME_TOAST = "executeOther";  
    public static final String ACTION_TYPE_CHANGE_LOCAL_SETTINGS = "changeLocalSettings"; 
    
    //setting type
    public static final String ACTION_ATTR_SETTING_NAME = "name";
    
    /**
     * These type strings are short forms that differ from the Java keywords: "bool" and "integer",
     * not "boolean" and "int".
     */
    public static final String SETTING_TYPE_BOOLEAN = "bool";
    public static final String SETTING_TYPE_INT = "integer";
    public static final String SETTING_TYPE_STRING = "string";
    public static final String SETTING_TYPE_LONG = "long";
    

    //execute node
    public static final String ACTION_ATTR_EXECUTE_TYPE = "type";
    /**
     * EXECTUE_TYPE_EXECUTE and EXECTUE_TYPE_SHOW are the two values listed for the "type"
     * attribute; the key "type" is also used by GUIDE_POINT_ATTR_TYPE.
     */
    public static final String EXECTUE_TYPE_EXECUTE = "execute";
    public static final String EXECTUE_TYPE_SHOW = "show";
    /**
     * Holds the same "fid" as FEATURE_ATTR_FID.
     */
    public static final String ACTION_ATTR_EXECUTE_FID = "fid";
    public static final String ACTION_ATTR_ONLY_FOR_DEFAULT = "onlyForDefault";
    
    //features
    public static final String FEATURE_GROUP_ROOT = "messages";
    public static final String FEATURE_ATTR_LATEST_VERSTION = "latestVersion";
    /**
     * Repeats the "packageName" value of ACTION_ATTR_PACKAGE_NAME.
     */
    public static final String FEATURE_ATTR_PACKAGE_NAME = "packageName";
    public static final String FEATURE_ATTR_PACKAGE_OLD_VRESION = "packageOldVersion";
    public static final String FEATURE_ATTR_EXPIRED_DATE = "expiredDate";
    public static final String FEATURE_ATTR_KEYWORDS = "keywords";
    
    /**
     * Several feature roots hold values unlike their names: FEATURE_ROOT_APP_ROMOTE is "promoApp",
     * FEATURE_ROOT_TOAST_DRIVEN_FEATURE is "toastDriven".
     */
    public static final String FEATURE_ROOT_SENSITIVE_APP_PROMOTE = "appSensitivePromo";
    public static final String FEATURE_ROOT_UPDATE_PROGRAM = "updateProgram";
    public static final String FEATURE_ROOT_NEW_WORDS_UPDATE = "newWordsUpdate";
    public static final String FEATURE_ROOT_KEYWORDS_APP_PROMOTE = "keywordAppPromo";
    public static final String FEATURE_ROOT_PERIODIC_TASKS = "periodicTask";
    public static final String FEATURE_ROOT_SENSITIVE_APP_USAGE = "appSensitiveUsage";
    public static final String FEATURE_ROOT_APP_ROMOTE = "promoApp";
    public static final String FEATURE_ROOT_PERSONAL_EVENT = "personalEvent";
    public static final String FEATURE_ROOT_PUSH_EVENT = "pushEvent";
    public static final String FEATURE_ROOT_TOAST_DRIVEN_FEATURE = "toastDriven";
    public static final String FEATURE_ROOT_EXTENSION_PIONT_FEATURE = "extensionPointFeature";
    

    //extension feature node
    public static final String FEATURE_ATTR_PRIORITY = "priority";
    /**
     * Differs from GUIDE_PIONT_ATTR_EXTENSION_ID ("extensionPointId") only by the missing "Id"
     * suffix.
     */
    public static final String FEATURE_ATTR_EXTENSION_POINT = "extensionPoint";
    public static final String FEATURE_ATTR_EXTENSION_CONDITIONS = "extensionConditions";
    public static final String FEATURE_ATTR_PROMPT_TIMES = "promptTimes";
    public static final String FEATURE_ATTR_PROMPT_INTERVAL = "promptInterval";
    public static final String FEATURE_ATTR_INITIAL_PROMPT_DAYS = "initialPromptDays";
    /**
     * The values carry "Self" although the field names do not: "startSelfVersion" and
     * "endSelfVersion".
     */
    public static final String FEATURE_ATTR_START_VERSION = "startSelfVersion";
    public static final String FEATURE_ATTR_END_VERSION = "endSelfVersion";
    public static final String FEATURE_ATTR_START_DATE = "startDate";
    public static final String FEATURE_ATTR_START_HOUR = "startHour";
    public static final String FEATURE_ATTR_END_HOUR = "endHour";
    public static final String FEATURE_ATTR_TIMESTAMP_SETTING_KEY = "timestampSettingKey";
    
    public static final String FEATURE_ATTR_DEPENDENCY_SETTING_KEY = "dependencySettingKey";
    public static final String FEATURE_ATTR_DEPENDENCY_SETTING_TYPE = "dependencySettingType";
    public static final String FEATURE_ATTR_DEPENDENCY_SETTING_VALUE = "dependencySettingValue";

    public static final String FEATURE_ATTR_FID = "fid";
    
    //sensitive app
    public static final String FEATURE_ATTR_SENSITIVE_APPS = "app";
    
    /**
     * The dot is part of each value, so a path such as "page.htm" matches POSTFIX_FILE_PATH_HTML
     * in its last four characters.
     */
    public static final String POSTFIX_FILE_PATH_HTML = ".htm";
    public static final String POSTFIX_FILE_PATH_ZIP = ".zip";

    //toast driven action
    public static final String TOAST_ATTR_ACTION_CONFIRM_INFO = "actionConfirm";

    //full screen
    public static final String FULLSCREEN_URL_NAME = "index.htm";
    
    //guide point
    public static final String GUIDE_POINTS_GROUP = "guidePoints";
    /**
     * "guidePoint" differs from GUIDE_POINTS_GROUP ("guidePoints") only by the trailing "s", so a
     * prefix match on this value would also hit the group.
     */
    public static final String GUIDE_POINT_NODE = "guidePoint";
    public static final String GUIDE_POINT_ATTR_ID = "id";
    public static final String GUIDE_POINT_ATTR_TYPE = "type";
    public static final String GUIDE_POINT_ATTR_SELF_SHOW_CONDITION = "selfShowConditions";
    public static final String GUIDE_POINT_ATTR_HOLDER_SHOW_CONDITION = "holderShowConditions";
    /**
     * The five GUIDE_POINT_DISSMISS_RULE_* constants below are the listed values for this
     * "dismissRule" attribute.
     */
    public static final String GUIDE_PIONT_ATTR_DISMISS_RULE = "dismissRule";
    public static final String GUIDE_POINT_DISSMISS_RULE_SELF_CLICKED = "selfClicked";
    public static final String GUIDE_POINT_DISSMISS_RULE_SELF_SHOWN = "selfShown";
    public static final String GUIDE_POINT_DISSMISS_RULE_ANY_CHILD = "anyChildClicked";
    public static final String GUIDE_POINT_DISSMISS_RULE_ALL_CHILDREN = "allChildrenClicked";
    public static final String GUIDE_POINT_DISSMISS_RULE_NEVER = "never";
    public static final String GUIDE_PIONT_ATTR_EXTENSION_ID = "extensionPointId";
    
}
