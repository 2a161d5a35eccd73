package com.daltedex.smartdialer.yellowpage;

/**
 * A shop's details as the engine returns them (TEngine.nativeGetShopDetail).
 */
public class ShopDetail {
    public long id;
    public String name;
    public String phone;
    public String address;
    public double latitude;
    public double longitude;
}
