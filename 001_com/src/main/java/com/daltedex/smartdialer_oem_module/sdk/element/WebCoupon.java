/*
 * Holds a coupon's title, source and URL exactly as given.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

public class WebCoupon
{
	private String mCouponUrl;
	private String mSource;
	private String mTitle;

	public WebCoupon(String title, String source, String couponUrl)
	{
		mTitle = title;
		mSource = source;
		mCouponUrl = couponUrl;
	}

	public String getCouponUrl()
	{
		return mCouponUrl;
	}

	public String getSource()
	{
		return mSource;
	}

	public String getTitle()
	{
		return mTitle;
	}
}
