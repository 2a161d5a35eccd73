/*
 * Holds one shop's detail from a web source: contact data, coordinates, area, logo and website
 * links, opening time text and coupons.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import java.util.List;

public class WebShopDetail
{

	private String mAddress;
	private List<WebCoupon> mCouponList;
	private double mLatitude;
	private double mLongitude;
	/**
	 * Filled from the constructor's time argument and returned by getRuntime.
	 */
	private String mRuntime;
	private String mShopName;
	private String mTelNumber;
	private String mShopLogoUrl;
	private String mShopId;
	/**
	 * Filled from the constructor's circle argument.
	 */
	private String mTradeCircle;
	private String mWebsiteUrl;

	/**
	 * Arguments are stored as given; latitude and longitude are kept as separate doubles, and the
	 * coupon list is kept by reference.
	 */
	public WebShopDetail(String shopId, String shopName, String telNumber, String address, double latitude, double longitude, String circle, String logo, String website, String time, List<WebCoupon> coupon)
	{
		mShopId = shopId;
		mShopName = shopName;
		mTelNumber = telNumber;
		mAddress = address;
		mLatitude = latitude;
		mLongitude = longitude;
		mTradeCircle = circle;
		mShopLogoUrl = logo;
		mWebsiteUrl = website;
		mRuntime = time;
		mCouponList = coupon;
	}

	public String getAddress()
	{
		return mAddress;
	}

	public List<WebCoupon> getCouponList()
	{
		return mCouponList;
	}

	public double getLatitude()
	{
		return mLatitude;
	}

	public double getLongitude()
	{
		return mLongitude;
	}

	public String getRuntime()
	{
		return mRuntime;
	}

	public String getShopId()
	{
		return mShopId;
	}

	public String getShopLogoUrl()
	{
		return mShopLogoUrl;
	}

	public String getShopName()
	{
		return mShopName;
	}

	public String getTelNumber()
	{
		return mTelNumber;
	}

	public String getTradeCircle()
	{
		return mTradeCircle;
	}

	public String getWebsiteUrl()
	{
		return mWebsiteUrl;
	}
}
