package com.daltedex.phoneservice.webview;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.daltedex.phoneservice.net.HttpChannel;

import org.json.JSONObject;

/**
 * Finds where the device is: the last fix the system has, resolved to city and address by the
 * server (/location/resolve). The pages read it from LocalStorage (native_param_*).
 */
public class LocateManager {

    public static class LocationInfo {
        public String city;
        public Double latitude;
        public Double longitude;
        public String addr;
    }

    private final Context mContext;
    private final LocationInfo mLatest = new LocationInfo();

    public LocateManager(Context context) {
        mContext = context;
    }

    public boolean isLocationServiceAvailable() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public LocationInfo getLatestLocationInfo() {
        return mLatest;
    }

    public void locate() {
        Location location = null;
        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (location == null) {
            return;
        }
        mLatest.latitude = location.getLatitude();
        mLatest.longitude = location.getLongitude();
        try {
            JSONObject body = new JSONObject();
            body.put("latitude", mLatest.latitude);
            body.put("longitude", mLatest.longitude);
            JSONObject answer = HttpChannel.send("/location/resolve", body);
            if (answer != null) {
                mLatest.city = answer.optString("city", null);
                mLatest.addr = answer.optString("addr", null);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        if (LocalStorage.isInitialized()) {
            LocalStorage.getInst().put("native_param_location", "(" + mLatest.latitude + "," + mLatest.longitude + ")");
            if (mLatest.city != null) {
                LocalStorage.getInst().put("native_param_city", mLatest.city);
            }
            if (mLatest.addr != null) {
                LocalStorage.getInst().put("native_param_addr", mLatest.addr);
            }
        }
    }
}
