/*
 * Collects details about one VoIP call into a shared map and reports them as a single usage
 * record. recordUdpReceiveInfo and recordUpdDuration add the remote IP and connect time, but only
 * after enableRecordUpdInfo has been called. recordVoipDetail then turns that flag off. If the
 * ENABLE_RECORD_CALL_DETAIL preference is set, it adds cell, location and Wi-Fi data, records a
 * copy of the map and clears it. The map and flag are plain fields shared by every caller of the
 * single instance.
 */
package com.daltedex.smartdialer.voip;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.daltedex.smartdialer.communication.ILocationInfo;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.sdk.CorePackageManager;
import com.daltedex.usage.UsageRecorder;

import java.util.HashMap;

public class VoipDetailStaticManager{

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static VoipDetailStaticManager sInstance = null;

    /**
     * Bound to the main looper and used only to run log statements on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled by the record methods and emptied only after a successful report. If recordVoipDetail
     * returns early, the values stay and go into the next report.
     */
    private HashMap<String, Object> mDetailInfo = new HashMap<>();

    /**
     * Set by enableRecordUpdInfo and cleared at the start of recordVoipDetail. Between those two
     * calls, IP and duration are accepted.
     */
    private boolean mCanRecordUpdInfo;

    private VoipDetailStaticManager(){

    }

    public static VoipDetailStaticManager getInstance(){
        if(sInstance == null){
            sInstance = new VoipDetailStaticManager();
        }
        return sInstance;
    }

    /**
     * GSM locations supply cid and lac, and CDMA locations supply baseid. Any other type, or no
     * location, leaves all three at 0, and the zeros are still stored, so 0 means the value was
     * not available.
     */
    private void recordCallCellLocationData(Context context){
        TLog.i(VoipDetailStaticManager.class, "recordCallCellLocationData");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation cellLocation = tm.getCellLocation();
        int cid = 0;
        int lac = 0;
        int baseid = 0;
        if(cellLocation instanceof GsmCellLocation){
            cid = ((GsmCellLocation) cellLocation).getCid();
            lac = ((GsmCellLocation) cellLocation).getLac();
        }
        if(cellLocation instanceof  CdmaCellLocation){
            baseid = ((CdmaCellLocation) cellLocation).getBaseStationId();
        }

        if(TLog.DBG){
            TLog.i(VoipDetailStaticManager.class, "recordVoipDetail CALL_CID: " + cid);
            TLog.i(VoipDetailStaticManager.class, "recordVoipDetail CALL_LAC: " + lac);
            TLog.i(VoipDetailStaticManager.class, "recordVoipDetail CALL_BASEID: " + baseid);
        }

        mDetailInfo.put(StatConst.CALL_CID, cid);
        mDetailInfo.put(StatConst.CALL_LAC, lac);
        mDetailInfo.put(StatConst.CALL_BASEID, baseid);
    }

    /**
     * Location keys are added only when the core package is initialized and returns a location.
     * Otherwise the report has no location entries at all.
     */
    private void recordCallLocationData(){
        ILocationInfo location = null;
        if(CorePackageManager.isInitialized()){
            location = CorePackageManager.getDexLoader().getLatestLocationInfo();
        }
        if(location != null){
            if(TLog.DBG){
                TLog.i(VoipDetailStaticManager.class, "recordVoipDetail CALL_LOCATION_CITY: " + location.getCity());
                TLog.i(VoipDetailStaticManager.class, "recordVoipDetail CALL_LOCATION_ADDR: " + location.getAddress());
                TLog.i(VoipDetailStaticManager.class, "recordVoipDetail CALL_LOCATION_LONGITUDE: " + location.getLongitude());
                TLog.i(VoipDetailStaticManager.class, "recordVoipDetail CALL_LOCATION_LATITUDE: " + location.getLatitude());
            }
            mDetailInfo.put(StatConst.CALL_LOCATION_CITY, location.getCity());
            mDetailInfo.put(StatConst.CALL_LOCATION_ADDR, location.getAddress());
            mDetailInfo.put(StatConst.CALL_LOCATION_LONGITUDE, location.getLongitude());
            mDetailInfo.put(StatConst.CALL_LOCATION_LATITUDE, location.getLatitude());
        }
    }

    /**
     * On Wi-Fi with no WifiInfo available, nothing is stored, not even is_wifi. Off Wi-Fi, only
     * is_wifi=false is stored.
     */
    private void recordCallWifiData(){
        if(NetworkUtil.isWifi()){
            WifiInfo wifiInfo = NetworkUtil.getWifiInfo();
            if(wifiInfo != null){
                if(TLog.DBG){
                    TLog.i(VoipDetailStaticManager.class, "recordVoipDetail CALL_IS_WIFI: true");
                    TLog.i(VoipDetailStaticManager.class, "recordVoipDetail CALL_WIFI_ID: " + wifiInfo.getSSID());
                    TLog.i(VoipDetailStaticManager.class, "recordVoipDetail CALL_WIFI_SIGNAL: " + wifiInfo.getRssi());
                }
                mDetailInfo.put(StatConst.CALL_IS_WIFI, true);
                mDetailInfo.put(StatConst.CALL_WIFI_ID, wifiInfo.getSSID());
                mDetailInfo.put(StatConst.CALL_WIFI_SIGNAL, wifiInfo.getRssi());
            }
        }else{
            if(TLog.DBG){
                TLog.i(VoipDetailStaticManager.class, "recordVoipDetail CALL_IS_WIFI: false");
            }
            mDetailInfo.put(StatConst.CALL_IS_WIFI, false);
        }
    }

    public void enableRecordUpdInfo(){
        TLog.i(VoipDetailStaticManager.class, "enableRecordUpdInfo");
        mCanRecordUpdInfo = true;
    }

    /**
     * Only the log line is posted to the main thread. The map write happens at once on the
     * caller's thread.
     */
    public void recordUdpReceiveInfo(final String ip){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TLog.i(VoipDetailStaticManager.class, "recordUdpReceiveInfo: %s", ip);
            }
        });
        // Ignored unless enableRecordUpdInfo ran since the last recordVoipDetail. A later call
        // overwrites the earlier IP.
        if(mCanRecordUpdInfo){
            mDetailInfo.put(StatConst.CALL_VOIP_IP, ip);
        }
    }

    public void recordUpdDuration(final long duration){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TLog.i(VoipDetailStaticManager.class, "recordUpdDuration: %d", duration);
            }
        });
        if(mCanRecordUpdInfo){
            mDetailInfo.put(StatConst.CALL_VOIP_CONNECT_TIME, duration);
        }
    }

    public void recordVoipDetail(Context context){
        TLog.i(VoipDetailStaticManager.class, "recordVoipDetail");
        // Clearing the flag first means IP and duration reports that arrive after this point are
        // dropped until enableRecordUpdInfo is called again, even when the report below is
        // skipped.
        mCanRecordUpdInfo = false;
        if(!PrefUtil.isInitialized()){
            return;
        }
        if(!PrefUtil.getKeyBoolean("ENABLE_RECORD_CALL_DETAIL")){
            return;
        }
        recordCallCellLocationData(context);
        recordCallLocationData();
        recordCallWifiData();

        // A copy is passed so that the clear on the next line cannot empty the data handed to the
        // recorder.
        UsageRecorder.record("TYPE_API_USAGE", StatConst.PATH_CALL_DETAIL, new HashMap<>(mDetailInfo));
        mDetailInfo.clear();
    }
}
