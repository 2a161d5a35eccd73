/*
 * String keys under which per-call details are stored in the map that VoipDetailStaticManager
 * reports, plus the path that report is recorded under. The string values, not the constant names,
 * are what appear in the recorded data.
 */
package com.daltedex.smartdialer.voip;

public class StatConst {


    public static final String CALL_TYPE = "type";
    public static final String CALL_CID = "cid";
    public static final String CALL_LAC = "lac";
    public static final String CALL_BASEID = "baseid";
    public static final String CALL_LOCATION_CITY = "location_city";
    public static final String CALL_LOCATION_ADDR = "location_addr";
    public static final String CALL_LOCATION_LONGITUDE = "location_longtitude";
    public static final String CALL_LOCATION_LATITUDE = "location_latitude";
    public static final String CALL_IS_WIFI = "is_wifi";
    public static final String CALL_WIFI_ID = "wifi_id";
    public static final String CALL_WIFI_SIGNAL = "signal";
    public static final String CALL_VOIP_IP = "voip_ip";
    public static final String CALL_VOIP_CONNECT_TIME = "voip_connect_time";

    /**
     * Path passed to UsageRecorder.record when the whole detail map is reported.
     */
    public static final String PATH_CALL_DETAIL = "path_calldetail";
}
