/*
 * Copies one yellow-page result into a read-only record and works out a logo file name from the
 * static caller-id caches.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import com.daltedex.smartdialer.model.PhoneNumber;
import com.daltedex.smartdialer.model.provider.YellowPageResult;

import java.util.ArrayList;

public class SearchResult
{
	private long mId;
	private long mParentId;
	private String mMainName;
	private String mTelNumber;
	private String[] mAliasName;
	private String mExtraName;
	private int mChildrenCount;
	private boolean mIsParent;
	private int[] mHitInfo;
	private ArrayList<Long> mChildrenIds;
	private String mLogoName;

	/**
	 * The logo name comes from the normalized telephone number. callerIdMap is checked before
	 * smsCallerIdMap, and a number found in neither leaves mLogoName null. A map value of 123
	 * gives "YELLOWPAGE_123.jpg".
	 */
	public SearchResult(YellowPageResult yellowPageResult)
	{
		mId = yellowPageResult.getId();
		mParentId = yellowPageResult.getParentId();
		mMainName = yellowPageResult.getMain();
		mTelNumber = yellowPageResult.getAlt();
		mExtraName = yellowPageResult.getExtraName();
		mAliasName = yellowPageResult.getAlias();
		mIsParent = yellowPageResult.isParent();
		mChildrenCount = yellowPageResult.getChildCount();
		mHitInfo = yellowPageResult.getYPHitInfo();
		mChildrenIds = yellowPageResult.getChildIds();

		PhoneNumber phoneNumber = new PhoneNumber(mTelNumber);
		String normalizedPhoneNumber = phoneNumber.getNormalized();
		if(CallerCacheUtil.callerIdMap != null && CallerCacheUtil.callerIdMap.containsKey(normalizedPhoneNumber)) {
			mLogoName = "YELLOWPAGE_" + CallerCacheUtil.callerIdMap.get(normalizedPhoneNumber) + ".jpg";
		}
		else if(CallerCacheUtil.smsCallerIdMap != null && CallerCacheUtil.smsCallerIdMap.containsKey(normalizedPhoneNumber)) {
			mLogoName = "YELLOWPAGE_" + CallerCacheUtil.smsCallerIdMap.get(normalizedPhoneNumber) + ".jpg";
		}
	}

	public String[] getAliasName()
	{
		return mAliasName;
	}

	/**
	 * Caps the reported count at MAX_CHILDREN_COUNT: 500 children report 230, while 12 report 12.
	 */
	public int getChildrenCount()
	{
		return mChildrenCount < MAX_CHILDREN_COUNT ? mChildrenCount : MAX_CHILDREN_COUNT;
	}

	public ArrayList<Long> getChildrenIds()
	{
		return mChildrenIds;
	}

	public String getExtraName()
	{
		return mExtraName;
	}

	public int[] getHitInfo()
	{
		return mHitInfo;
	}

	public String getLogoName()
	{
		return mLogoName;
	}

	public String getMainName()
	{
		return mMainName;
	}

	/**
	 * Returns the result's id, the same value read from YellowPageResult.getId.
	 */
	public long getShopId()
	{
		return mId;
	}

	public String getTelNumber()
	{
		return mTelNumber;
	}

	public boolean isParent()
	{
		return mIsParent;
	}

	private final int MAX_CHILDREN_COUNT = 230;

}
