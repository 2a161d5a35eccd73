/*
 * Holds the numeric codes used to build and read CDMA SMS messages. It covers parameter and
 * sub-parameter ids, teleservice and service-category values, and the field codes for time,
 * priority, privacy, encoding and addressing. It also has error and cause codes and
 * broadcast-service settings. The class has no state and no methods: every member is a static
 * final constant or a nested enum, so callers use it only as a lookup table. Several groups reuse
 * the same numbers, so a value means something only together with the field it was read from.
 */
package com.htc.wrap.messaging.com.android.internal.telephony.cdma;

/**
 * No constructor is declared, so Java supplies a public no-argument one, but an instance carries
 * nothing that the static members do not already give.
 */
public class HtcWrapCdmaSmsIdValue {
	// for parameter ID
	public static final byte PARAMETER_ID_TELESERVICE_IDENTIFIER = 0x00;
	/**
	 * Parameter ids run from 0x00 to 0x08 with no gaps, which is nine values; that is the count
	 * kept in PARAMETER_IDs further down.
	 */
	public static final byte PARAMETER_ID_SERVICE_CATEGORY = 0x01;
	public static final byte PARAMETER_ID_ORIGINATING_ADDRESS = 0x02;
	public static final byte PARAMETER_ID_ORIGINATING_SUBADDRESS = 0x03;
	public static final byte PARAMETER_ID_DESTINATION_ADDRESS = 0x04;
	public static final byte PARAMETER_ID_DESTINATION_SUBADDRESS = 0x05;
	public static final byte PARAMETER_ID_BEARER_REPLY_OPTION = 0x06;
	public static final byte PARAMETER_ID_CAUSE_CODES = 0x07;
	/**
	 * BEARER_DATA at 0x08 is the highest parameter id, and PARAMETER_IDs (0x09) is one past it, so
	 * the ids 0 to PARAMETER_IDs - 1 cover every constant in this group.
	 */
	public static final byte PARAMETER_ID_BEARER_DATA = 0x08;

	// for teleservice ID
	public static final byte TELESERVICE_TYPE_RESERVED = 0x00;
	/**
	 * Teleservice message types run from 0x01 to 0x08 after the reserved 0x00, so any value above
	 * 0x08 matches none of these constants.
	 */
	public static final byte TELESERVICE_TYPE_DELIVER = 0x01;
	public static final byte TELESERVICE_TYPE_SUBMIT = 0x02;
	public static final byte TELESERVICE_TYPE_CANCELLATION = 0x03;
	public static final byte TELESERVICE_TYPE_DELIVERY_ACK = 0x04;
	public static final byte TELESERVICE_TYPE_USER_ACK = 0x05;
	public static final byte TELESERVICE_TYPE_READ_ACK = 0x06;
	public static final byte TELESERVICE_TYPE_DELIVERY_REPORT = 0x07;
	public static final byte TELESERVICE_TYPE_SUBMIT_REPORT = 0x08;

	// for service category
	public static final int SERVICE_TYPE_UNKNOWN = 0x00000000;
	/**
	 * Service categories are declared as int, unlike the byte groups around them, and run from
	 * 0x00 to 0x1F (0 to 31), which is 32 values with no gaps.
	 */
	public static final int SERVICE_TYPE_EMERGENCY_BROADCASTS = 0x00000001;
	public static final int SERVICE_TYPE_ADMINISTRATIVE = 0x00000002;
	public static final int SERVICE_TYPE_MAINTENANCE = 0x00000003;
	public static final int SERVICE_TYPE_GENERAL_NEWS_LOCAL = 0x00000004;
	public static final int SERVICE_TYPE_GENERAL_NEWS_REGIONAL = 0x00000005;
	public static final int SERVICE_TYPE_GENERAL_NEWS_NATIONAL = 0x00000006;
	public static final int SERVICE_TYPE_GENERAL_NEWS_INTERNATIONAL = 0x00000007;
	public static final int SERVICE_TYPE_BUSINESS_NEWS_LOCAL = 0x00000008;
	public static final int SERVICE_TYPE_BUSINESS_NEWS_REGIONAL = 0x00000009;
	public static final int SERVICE_TYPE_BUSINESS_NEWS_NATIONAL = 0x0000000A;
	public static final int SERVICE_TYPE_BUSINESS_NEWS_INTERNATIONAL = 0x0000000B;
	public static final int SERVICE_TYPE_SPORTS_NEWS_LOCAL = 0x0000000C;
	public static final int SERVICE_TYPE_SPORTS_NEWS_REGIONAL = 0x0000000D;
	public static final int SERVICE_TYPE_SPORTS_NEWS_NATIONAL = 0x0000000E;
	public static final int SERVICE_TYPE_SPORTS_NEWS_INTERNATIONAL = 0x0000000F;
	public static final int SERVICE_TYPE_ENTERTAINMENT_NEWS_LOCAL = 0x00000010;
	public static final int SERVICE_TYPE_ENTERTAINMENT_NEWS_REGIONAL = 0x00000011;
	public static final int SERVICE_TYPE_ENTERTAINMENT_NEWS_NATIONAL = 0x00000012;
	public static final int SERVICE_TYPE_ENTERTAINMENT_NEWS_INTERNATIONAL = 0x00000013;
	public static final int SERVICE_TYPE_LOCAL_WEATHER = 0x00000014;
	public static final int SERVICE_TYPE_AREA_TRAFFIC_REPORTS = 0x00000015;
	public static final int SERVICE_TYPE_LOCAL_AIRPORT_FLIGHT_SCHEDULES = 0x00000016;
	public static final int SERVICE_TYPE_RESTAURANTS = 0x00000017;
	public static final int SERVICE_TYPE_LODGINGS = 0x00000018;
	public static final int SERVICE_TYPE_RETAIL_DIRECTORY = 0x00000019;
	public static final int SERVICE_TYPE_ADVERTISEMENTS = 0x0000001A;
	public static final int SERVICE_TYPE_STOCK_QUOTES = 0x0000001B;
	public static final int SERVICE_TYPE_EMPLOYMENT_OPPORTUNITIES = 0x0000001C;
	public static final int SERVICE_TYPE_MEDICAL_HEALTH_HOSPITALS = 0x0000001D;
	public static final int SERVICE_TYPE_TECHNOLOGY_NEWS = 0x0000001E;
	public static final int SERVICE_TYPE_MULTI_CATEGORY = 0x0000001F;

	// for priority level
	public static final byte PRIORITY_LEVEL_NORMAL = 0x00;
	/**
	 * Priority uses 0x00 to 0x03, the same range as privacy and alert-on-delivery below, so a bare
	 * value of 2 could mean URGENT, CONFIDENTIAL or MEDIUM_PRIORITY depending on the field it came
	 * from.
	 */
	public static final byte PRIORITY_LEVEL_INTERACTIVE = 0x01;
	public static final byte PRIORITY_LEVEL_URGENT = 0x02;
	public static final byte PRIORITY_LEVEL_EMERGENCY = 0x03;

	// for privacy level
	public static final byte PRIVACY_LEVEL_NOT_RESTRICTED = 0x00;
	/**
	 * Privacy levels 0x00 to 0x03 grow stricter as the number rises, from not restricted to
	 * secret.
	 */
	public static final byte PRIVACY_LEVEL_RESTRICTED = 0x01;
	public static final byte PRIVACY_LEVEL_CONFIDENTIAL = 0x02;
	public static final byte PRIVACY_LEVEL_SECRET = 0x03;

	// for relative time
	public static final byte RELATIVE_TIME_FIELD_WEEK = 0x00;
	/**
	 * Relative-time fields are numbered from the largest unit down, week 0 to minute 3; the
	 * absolute-time group below follows the same order from year 0 to second 5.
	 */
	public static final byte RELATIVE_TIME_FIELD_DAY = 0x01;
	public static final byte RELATIVE_TIME_FIELD_HOUR = 0x02;
	public static final byte RELATIVE_TIME_FIELD_MINUTE = 0x03;

	// for absolute time
	public static final byte ABSOLUTE_TIME_FIELD_YEAR = 0x00;
	/**
	 * Absolute-time fields take six codes, 0x00 to 0x05, two more than the relative group because
	 * they add year and second.
	 */
	public static final byte ABSOLUTE_TIME_FIELD_MONTH = 0x01;
	public static final byte ABSOLUTE_TIME_FIELD_DAY = 0x02;
	public static final byte ABSOLUTE_TIME_FIELD_HOUR = 0x03;
	public static final byte ABSOLUTE_TIME_FIELD_MINUTE = 0x04;
	public static final byte ABSOLUTE_TIME_FIELD_SECOND = 0x05;

	// for sub-parameter id
	public static final byte SUBPARAMETER_ID_MESSAGE_IDENTIFIER = 0x00;
	/**
	 * Sub-parameter ids from 0x00 to 0x17 have no gaps, which makes 24 values; this matches
	 * SUBPARAMETER_IDs (0x18) and the 24 entries of fixedLengthSubparameter. Reading that table at
	 * the id gives its listed fixed length: MESSAGE_CENTER_TIME_STAMP, id 0x03, reads entry 3,
	 * which is 0x06.
	 */
	public static final byte SUBPARAMETER_ID_USER_DATA = 0x01;
	public static final byte SUBPARAMETER_ID_USER_RESPONSE_CODE = 0x02;
	public static final byte SUBPARAMETER_ID_MESSAGE_CENTER_TIME_STAMP = 0x03;
	public static final byte SUBPARAMETER_ID_VALIDITY_PERIOD_ABSOLUTE = 0x04;
	public static final byte SUBPARAMETER_ID_VALIDITY_PERIOD_RELATIVE = 0x05;
	public static final byte SUBPARAMETER_ID_DEFERRED_DELIVERY_TIME_ABSOLUTE = 0x06;
	public static final byte SUBPARAMETER_ID_DEFERRED_DELIVERY_TIME_RELATIVE = 0x07;
	public static final byte SUBPARAMETER_ID_PRIORITY_INDICATOR = 0x08;
	public static final byte SUBPARAMETER_ID_PRIVACY_INDICATOR = 0x09;
	public static final byte SUBPARAMETER_ID_REPLY_OPTION = 0x0A;
	public static final byte SUBPARAMETER_ID_NUMBER_OF_MESSAGES = 0x0B;
	public static final byte SUBPARAMETER_ID_ALERT_ON_MESSAGE_DELIVERY = 0x0C;
	public static final byte SUBPARAMETER_ID_LANGUAGE_INDICATOR = 0x0D;
	public static final byte SUBPARAMETER_ID_CALL_BACK_NUMBER = 0x0E;
	public static final byte SUBPARAMETER_ID_MESSAGE_DISPLAY_MODE = 0x0F;
	public static final byte SUBPARAMETER_ID_MULTIPLE_ENCODING_USER_DATA = 0x10;
	public static final byte SUBPARAMETER_ID_MESSAGE_DEPOSIT_INDEX = 0x11;
	public static final byte SUBPARAMETER_ID_SERVICE_CATEGORY_PROGRAM_DATA = 0x12;
	public static final byte SUBPARAMETER_ID_SERVICE_CATEGORY_PROGRAM_RESULTS = 0x13;
	public static final byte SUBPARAMETER_ID_MESSAGE_STATUS = 0x14;
	public static final byte SUBPARAMETER_ID_TP_FAILURE_CAUSE = 0x15;
	public static final byte SUBPARAMETER_ID_ENHANCED_VMN = 0x16;
	public static final byte SUBPARAMETER_ID_ENHANCED_VMN_ACK = 0x17;
	/**
	 * IP_ADDRESS (0x55) and REASON_FOR_NOT_NOTIFIED (0x56) lie far above 0x17, so they fall
	 * outside the SUBPARAMETER_IDs count and past the last index, 23, of the fixed-length table.
	 */
	public static final byte SUBPARAMETER_ID_IP_ADDRESS = 0x55;
	public static final byte SUBPARAMETER_ID_REASON_FOR_NOT_NOTIFIED = 0x56;

	// for display mode
	public static final byte DISPLAY_MODE_IMMEDIATE = 0x00;
	/**
	 * Display modes use 0x00 to 0x03, and 0x03 is named as reserved rather than as a mode.
	 */
	public static final byte DISPLAY_MODE_FACTORY_DEFAULT = 0x01;
	public static final byte DISPLAY_MODE_USER_DEFINED = 0x02;
	public static final byte DISPLAY_MODE_RESERVED = 0x03;

	// for alert on delivery option
	public static final byte ALERT_ON_DELIVERY_USE_MOBILE_DEFAULT = 0x00;
	/**
	 * Alert-on-delivery options run from the mobile default at 0x00 to high priority at 0x03.
	 */
	public static final byte ALERT_ON_DELIVERY_USE_LOW_PRIORITY = 0x01;
	public static final byte ALERT_ON_DELIVERY_USE_MEDIUM_PRIORITY = 0x02;
	public static final byte ALERT_ON_DELIVERY_USE_HIGH_PRIORITY = 0x03;

	// for language
	public static final byte LANGUAGE_ENGLISH = 0x01;
	/**
	 * Language codes start at 0x01; no constant here is defined for 0x00.
	 */
	public static final byte LANGUAGE_FRENCH = 0x02;
	public static final byte LANGUAGE_SPANISH = 0x03;
	public static final byte LANGUAGE_JAPANESE = 0x04;
	public static final byte LANGUAGE_KOREAN = 0x05;
	public static final byte LANGUAGE_CHINESE = 0x06;
	public static final byte LANGUAGE_HEBREW = 0x07;

	// for chari encoding type
	public static final byte CHARi_ENCODING_OCTET = 0x00;
	/**
	 * Encodings run from 0x00 to 0x0A with no gaps, eleven values in all; the trailing notes mark
	 * which ones belong to IS-91 and which to UMTS.
	 */
	public static final byte CHARi_ENCODING_EXTENDED_PROTOCOL_MESSAGE = 0x01;// IS-91
	public static final byte CHARi_ENCODING_7BIT_ASCII = 0x02;
	public static final byte CHARi_ENCODING_IA5 = 0x03;
	public static final byte CHARi_ENCODING_UNICODE = 0x04;
	public static final byte CHARi_ENCODING_SHIFT_JIS = 0x05;
	public static final byte CHARi_ENCODING_KOREAN = 0x06;
	public static final byte CHARi_ENCODING_LATIN_HEBREW = 0x07;
	public static final byte CHARi_ENCODING_LATIN = 0x08;
	public static final byte CHARi_ENCODING_GSM_7BIT = 0x09;// UMTS
	public static final byte CHARi_ENCODING_GSM_DATA_CODING_SCHEME = 0x0A;// UMTS

	// for number plan
	public static final byte NUMBERING_PLAN_UNKNOWN = 0x00;
	/**
	 * Numbering plans have gaps: 0x02 and 0x05 to 0x08 have no constant, so a value cannot be
	 * checked by a range test alone.
	 */
	public static final byte NUMBERING_PLAN_TELEPHONY = 0x01;
	public static final byte NUMBERING_PLAN_DATA = 0x03;
	public static final byte NUMBERING_PLAN_TELEX = 0x04;
	public static final byte NUMBERING_PLAN_PRIVATE = 0x09;

	// for number type
	public static final byte NUMBERING_TYPE_UNKNOWN = 0x0;
	/**
	 * Number types skip 0x5, and ABBREVIATED is 0x6.
	 */
	public static final byte NUMBERING_TYPE_INTERNATIONAL = 0x1;
	public static final byte NUMBERING_TYPE_NATIONAL = 0x2;
	public static final byte NUMBERING_TYPE_NETWORK_SPECIFIC = 0x3;
	public static final byte NUMBERING_TYPE_SUBSCRIBER = 0x4;
	public static final byte NUMBERING_TYPE_ABBREVIATED = 0x6;

	// for Internet Protocol
	public static final byte NUMBERING_TYPE_INTERNET_PROTOCOL = 0x1;
	public static final byte NUMBERING_TYPE_INTERNET_EMAIL_ADDRESS = 0x2;

	// for alert on broadcast service option
	public static final byte ALERT_ON_BROADCAST_SERVICE_NO_ALERT = 0;

	/**
	 * Broadcast alert options run from 0 to 11 with no gaps; each priority level has a once
	 * variant and a repeat variant on adjacent numbers.
	 */
	public static final byte ALERT_ON_BROADCAST_SERVICE_DEFAULT = 1;
	public static final byte ALERT_ON_BROADCAST_SERVICE_VIBRATE_ONCE = 2;
	public static final byte ALERT_ON_BROADCAST_SERVICE_VIBRATE_REPEAT = 3;
	public static final byte ALERT_ON_BROADCAST_SERVICE_VISUAL_ONCE = 4;
	public static final byte ALERT_ON_BROADCAST_SERVICE_VISUAL_REPEAT = 5;
	public static final byte ALERT_ON_BROADCAST_SERVICE_LOW_PRIORITY_ALERT_ONCE = 6;
	public static final byte ALERT_ON_BROADCAST_SERVICE_LOW_PRIORITY_ALERT_REPEAT = 7;
	public static final byte ALERT_ON_BROADCAST_SERVICE_MIDDLE_PRIORITY_ALERT_ONCE = 8;
	public static final byte ALERT_ON_BROADCAST_SERVICE_MIDDLE_PRIORITY_ALERT_REPEAT = 9;
	public static final byte ALERT_ON_BROADCAST_SERVICE_HIGH_PRIORITY_ALERT_ONCE = 10;
	public static final byte ALERT_ON_BROADCAST_SERVICE_HIGH_PRIORITY_ALERT_REPEAT = 11;

	// for broadcast service state
	public static final byte BROADCAST_SERVICE_SETTING_DELETE = 0;
	/**
	 * Setting operations use 0 to delete one entry, 1 to add and 2 to delete all.
	 */
	public static final byte BROADCAST_SERVICE_SETTING_ADD = 1;
	public static final byte BROADCAST_SERVICE_SETTING_DELETE_ALL = 2;

	/**
	 * The ordinals of the ten values are 0 to 9 and do not match the byte codes above.
	 * TYPE_ABBREVIATED has ordinal 5 while NUMBERING_TYPE_ABBREVIATED is 0x6, so ordinal() cannot
	 * stand in for the byte code without an explicit mapping.
	 */
	public enum AddrNumberType {
		TYPE_UNKNOWN,
		TYPE_INTERNATIONAL,
		TYPE_NATIONAL,
		TYPE_NETWORK_SPECIFIC,
		TYPE_SUBSCRIBER,
		TYPE_ABBREVIATED,
		TYPE_UNKNOWN_DATA_NETWORK,
		TYPE_INTERNET_PROTOCOL,
		TYPE_INTERNET_EMAIL_ADDRESS,
		TYPE_RESERVED,
	}

	/**
	 * A nested enum is implicitly static in Java, so the static modifier changes nothing. Fixed is
	 * ordinal 0 and WhenMobileNextActive is ordinal 5.
	 */
	public static enum RelativeTime {
		Fixed,
		Indefinite,
		UntilMessageDisplayed,
		UntilMobileInactive,
		UntilLeavingThisRegistrationArea,
		WhenMobileNextActive
	}

	/**
	 * Return codes from BS to MS (Type=5)
	 */
	public static final short ERROR_CLASS_NO_ERROR = 0x0;

	/**
	 * Error classes are 0x0, 0x2 and 0x3, and no class constant is defined for 0x1. Detail values
	 * repeat across classes: 0x04 is network congestion in both the temporary and the permanent
	 * group, so a detail must always be read together with its class.
	 */
	public static final short ERROR_CLASS_TEMPORARY = 0x2;
	public static final short ERROR_DETAIL_TEMPORARY_NETWORK_CONGESTION = 0x04;
	public static final short ERROR_DETAIL_TEMPORARY_NETWORK_ERROR = 0x05;
	public static final short ERROR_DETAIL_TEMPORARY_UNKNOWN_ERROR = 0x1f;

	/**
	 * Permanent details start at 0x04, skip 0x0B and 0x0C, and end at 0x1F, the same top value as
	 * the temporary unknown error.
	 */
	public static final short ERROR_CLASS_PERMANENT = 0x3;
	public static final short ERROR_DETAIL_PERMANENT_NETWORK_CONGESTION = 0x04;
	public static final short ERROR_DETAIL_PERMANENT_NETWORK_ERROR = 0x05;
	public static final short ERROR_DETAIL_PERMANENT_CANCEL_FAILED = 0x06;
	public static final short ERROR_DETAIL_PERMANENT_BLOCKED_DESTINATION = 0x07;
	public static final short ERROR_DETAIL_PERMANENT_TEXT_TOO_LONG = 0x08;
	public static final short ERROR_DETAIL_PERMANENT_DUPLICATE_MESSAGE = 0x09;
	public static final short ERROR_DETAIL_PERMANENT_INVALID_DESTINATION = 0x0A;
	public static final short ERROR_DETAIL_PERMANENT_MESSAGE_EXPIRED = 0x0D;
	public static final short ERROR_DETAIL_PERMANENT_UNKNOWN_ERROR = 0x1F;

	/**
	 * No-error details take 0x00 to 0x03, below every detail number used by the other two classes.
	 */
	public static final short ERROR_DETAIL_NO_ERROR_MESSAGE_ACCEPTED = 0x00;
	public static final short ERROR_DETAIL_NO_ERROR_MESSAGE_DEPOSITED_TO_INTERNET = 0x01;
	public static final short ERROR_DETAIL_NO_ERROR_MESSAGE_DELIVERED = 0x02;
	public static final short ERROR_DETAIL_NO_ERROR_MESSAGE_CANCELLED = 0x03;

	/**
	 * Cause codes from BS to MS (Type=7)
	 */
	public static final short CAUSE_DETAIL_ADDRESS_VACANT = 0x0;
	/**
	 * Cause details fall into bands: 0x00 to 0x05 plus 0x27, then 0x20 to 0x26, 0x40 to 0x42 and
	 * 0x60 to 0x6B. OTHER_TERMINAL_PROBLEM (0x27) sits before the 0x20 band in the listing,
	 * although it is the number right after DESTINATION_NO_LONGER_AT_THIS_ADDRESS (0x26).
	 */
	public static final short CAUSE_DETAIL_ADDRESS_TRANSLATION_FAILURE = 0x1;
	public static final short CAUSE_DETAIL_NETWORK_RESOURCE_SHORTAGE = 0x2;
	public static final short CAUSE_DETAIL_NETWORK_FAILURE = 0x3;
	public static final short CAUSE_DETAIL_INVALID_TELESERVICE_ID = 0x4;
	public static final short CAUSE_DETAIL_OTHER_NETWORK_PROBLEM = 0x5;
	public static final short CAUSE_DETAIL_OTHER_TERMINAL_PROBLEM = 0x27;
	public static final short CAUSE_DETAIL_NO_PAGE_RESPONSE = 0x20;
	public static final short CAUSE_DETAIL_DESTINATION_BUSY = 0x21;
	public static final short CAUSE_DETAIL_NO_ACKNOWLEDGMENT = 0x22;
	public static final short CAUSE_DETAIL_DESTINATION_RESOURCE_SHORTAGE = 0x23;
	public static final short CAUSE_DETAIL_SMS_DELIVERY_POSTPONED = 0x24;
	public static final short CAUSE_DETAIL_DESTINATION_OUT_OF_SERVICE = 0x25;
	public static final short CAUSE_DETAIL_DESTINATION_NO_LONGER_AT_THIS_ADDRESS = 0x26;
	/**
	 * This band has three values, 0x40 to 0x42.
	 */
	public static final short CAUSE_DETAIL_RADIO_INTERFACE_RESOURCE_SHORTAGE = 0x40;
	public static final short CAUSE_DETAIL_RADIO_INTERFACE_INCOMPATIBILITY = 0x41;
	public static final short CAUSE_DETAIL_OTHER_RADIO_INTERFACE_PROBLEM = 0x42;
	/**
	 * This band runs from 0x60 to 0x6B, twelve values, and RESERVED (0x65) sits in the middle.
	 */
	public static final short CAUSE_DETAIL_ENCODING_PROBLEM = 0x60;
	public static final short CAUSE_DETAIL_SMS_ORIGINATION_DENIED = 0x61;
	public static final short CAUSE_DETAIL_SMS_TERMINATION_DENIED = 0x62;
	public static final short CAUSE_DETAIL_SUPPLEMENTARY_SERVICE_NOT_SUPPORTED = 0x63;
	public static final short CAUSE_DETAIL_SMS_NOT_SUPPORTED = 0x64;
	public static final short CAUSE_DETAIL_RESERVED = 0x65;
	public static final short CAUSE_DETAIL_MISSING_EXPECTED_PARAMETER = 0x66;
	public static final short CAUSE_DETAIL_MISSING_MANDATORY_PARAMETER = 0x67;
	public static final short CAUSE_DETAIL_UNRECOGNIZED_PARAMETER_VALUE = 0x68;
	public static final short CAUSE_DETAIL_UNEXPECTED_PARAMETER_VALUE = 0x69;
	public static final short CAUSE_DETAIL_USER_DATA_SIZE_ERROR = 0x6A;
	public static final short CAUSE_DETAIL_OTHER_GENERAL_PROBLEMS = 0x6B;

	// Teleservice categories
	public static final int TELESERVICE_CATEGORY_WIRELESS_MESSAGING = 0x00001002; // 4098
	/**
	 * These categories fill 0x1000 to 0x1009, ten values, but they are listed out of numeric
	 * order; the trailing decimals give each value's base-10 form.
	 */
	public static final int TELESERVICE_CATEGORY_WIRELESS_PAGING = 0x00001001; // 4097
	public static final int TELESERVICE_CATEGORY_IS91_EXTENDED = 0x00001000; // 4096
	public static final int TELESERVICE_CATEGORY_CARD_APPLICATION_TOOLKIT = 0x1007; // 4103
	public static final int TELESERVICE_CATEGORY_GSM1X_SIGNALLING = 0x1008; // 4104
	public static final int TELESERVICE_CATEGORY_GSM1X_MESSAGING = 0x1009; // 4105
	public static final int TELESERVICE_CATEGORY_VOICE_MAIL_NOTIFICATION = 0x1003; // 4099
	public static final int TELESERVICE_CATEGORY_WIRELESS_APPLICATION = 0x1004; // 4100
	public static final int TELESERVICE_CATEGORY_WIRELESS_ENHANCED_MESSAGING = 0x1005; // 4101
	public static final int TELESERVICE_CATEGORY_SERVICE_CATEGORY_PROGRAMMING = 0x1006; // 4102
	// CDMA
	public static final int TELESERVICE_CATEGORY_ANALOG_IS91_PAGING = 0x00010000;
	/**
	 * The analog and broadcast categories are multiples of 0x10000 (65536), for example 0x00050000
	 * = 5 * 65536 = 327680. This is above the 16-bit range, which is why this group is typed int.
	 */
	public static final int TELESERVICE_CATEGORY_ANALOG_IS91_VOICE_MAIL = 0x00020000;
	public static final int TELESERVICE_CATEGORY_ANALOG_MESSAGING_WAIT = 0x00040000;
	public static final int TELESERVICE_CATEGORY_ANALOG_IS91_MESSAGING = 0x00030000;
	public static final int TELESERVICE_CATEGORY_BROADCAST_MESSAGING = 0x00050000; // 327680

	// CU
	public static final int TELESERVICE_CATEGORY_CU_WAP = 65001 + 1; // 0xFDEA

	// DownloadMode
	public static final byte DOWNLOAD_MODE_NONE = 0x0;
	/**
	 * Download modes set only the upper four bits: 0x10, 0x20 and 0x30, with 0x0 for none.
	 * UPDATE_PRL (0x10) is listed last although it is the smallest.
	 */
	public static final byte DOWNLOAD_MODE_PP_VAS = 0x20;
	public static final byte DOWNLOAD_MODE_PP_PRL = 0x30;
	public static final byte DOWNLOAD_MODE_UPDATE_PRL = 0x10;

	/**
	 * Setting results run from 0x00 for success to 0x08 for unspecified failure, nine values with
	 * no gaps.
	 */
	public static final byte BROADCAST_SERVICE_SETTING_RESULT_SUCCESSFUL = 0x00;
	public static final byte BROADCAST_SERVICE_SETTING_RESULT_MEMORY_LIMIT_EXCEEDED = 0x01;
	public static final byte BROADCAST_SERVICE_SETTING_RESULT_LIMIT_EXCEEDED = 0x02;
	public static final byte BROADCAST_SERVICE_SETTING_RESULT_ALREADY_SET = 0x03;
	public static final byte BROADCAST_SERVICE_SETTING_RESULT_HAVENT_BEEN_SET = 0x04;
	public static final byte BROADCAST_SERVICE_SETTING_RESULT_INVALID_MAX_MESSAGES = 0x05;
	public static final byte BROADCAST_SERVICE_SETTING_RESULT_INVALID_ALERT_OPTION = 0x06;
	public static final byte BROADCAST_SERVICE_SETTING_RESULT_INVALID_SERVICE_CATEGORY_NAME = 0x07;
	public static final byte BROADCAST_SERVICE_SETTING_RESULT_UNSPECIFIED_FAILURE = 0x08;

	/**
	 * Transport types are 0x00 to 0x02.
	 */
	public static final byte TRANSPORT_TYPE_POINT_TO_POINT = 0x00;
	public static final byte TRANSPORT_TYPE_BROADCAST = 0x01;
	public static final byte TRANSPORT_TYPE_ACKNOWLEDGE = 0x02;
	/**
	 * This holds the count of transport types (three) rather than a type of its own, following the
	 * same naming pattern as PARAMETER_IDs and SUBPARAMETER_IDs.
	 */
	public static final byte TRANSPORT_TYPEs = 0x03;

	/**
	 * Subaddress types are 0x00 for NSAP and 0x01 for user-specified.
	 */
	public static final byte SUBADDRESS_TYPE_NSAP = 0x00;
	public static final byte SUBADDRESS_TYPE_USER_SPECIFIED = 0x01;

	// the number of parameter ids.
	public static final byte PARAMETER_IDs = 0x09;
	// the number of sub-parameter ids.
	public static final byte SUBPARAMETER_IDs = 0x18;

	// the list of fixed length field for sub-parameter
	public static final byte fixedLengthSubparameter[] = { 0x03, 0x00, 0x01, 0x06, 0x06, 0x01, 0x06, 0x01, 0x01, 0x01,
			0x01, 0x01, 0x00, 0x01, 0x00, 0x01, 0x00, 0x02, 0x00, 0x00,
			0x01, 0x01, 0x00, 0x00 };
}
