package com.daltedex.smartdialer_oem_module.sdk.element;

/**
 * A city pack as the SDK lists it: id, name and size in bytes.
 */
public class CityInfo {

    public final String cityId;
    public final String cityName;
    public final long size;

    public CityInfo(String cityId, String cityName, long size) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.size = size;
    }
}
