/*
 * Location with boxed Double coordinates, so they can be null, plus address and city.
 */
package com.daltedex.smartdialer.communication;

public interface ILocationInfo {

    public Double getLatitude();

    public Double getLongitude();

    public String getAddress();

    public String getCity();

}
