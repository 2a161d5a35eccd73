/*
 * Holds one shop row of a web search: ids, name, number, logo URL, distance, coupon and last-page
 * flags, and hit positions.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import java.util.List;

public class WebSearchResult
{
	private double mDistance;
	private boolean mHasCoupon;
	private String mLogoUrl;
	/**
	 * Stores the isLast value passed to the constructor; nothing here computes it.
	 */
	private boolean mIsLast;
	private String mShopId;
	private String mShopName;
	private String mTelNumber;
	/**
	 * The caller's list is stored as given, so changes to it show through getHitInfo.
	 */
	private List<WebHitInfo> mHitinfo;

	public WebSearchResult(String shopId, String shopName, String telNumber, String logoUrl, double distance, boolean hasCoupon, boolean isLast, List<WebHitInfo> hitInfo)
	{
		mShopId = shopId;
		mShopName = shopName;
		mTelNumber = telNumber;
		mLogoUrl = logoUrl;
		mDistance = distance;
		mHasCoupon = hasCoupon;
		mIsLast = isLast;
		mHitinfo = hitInfo;
	}

	public double getDistance()
	{
		return mDistance;
	}

	public List<WebHitInfo> getHitInfo()
	{
		return mHitinfo;
	}

	public String getLogoUrl()
	{
		return mLogoUrl;
	}

	public String getShopId()
	{
		return mShopId;
	}

	public String getShopName()
	{
		return mShopName;
	}

	public String getTelNumber()
	{
		return mTelNumber;
	}

	public boolean hasCoupon()
	{
		return mHasCoupon;
	}

	public boolean isLast()
	{
		return mIsLast;
	}
}
