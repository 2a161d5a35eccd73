package com.daltedex.smartdialer_oem_module.dex.element;

import com.daltedex.smartdialer.communication.ILocationInfo;

/** The last location the core found, as it hands it to the host. */
public class LocationInfo2 implements ILocationInfo {

    private final String mCity;
    private final Double mLatitude;
    private final Double mLongitude;
    private final String mAddress;

    public LocationInfo2(String city, Double latitude, Double longitude, String address) {
        mCity = city;
        mLatitude = latitude;
        mLongitude = longitude;
        mAddress = address;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCity() {
        return mCity;
    }
}
