package com.daltedex.smartdialer.yellowpage;

/**
 * A shop id with its distance, as the engine sorts them (TEngine.nativeSortShops).
 */
public class ShopSortResultItem {
    public long shopId;
    public double distance;
}
