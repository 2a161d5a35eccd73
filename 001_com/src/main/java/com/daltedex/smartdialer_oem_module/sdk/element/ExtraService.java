/*
 * Wraps one action slot and carries it out on request. Both constructors fill the same fields, one
 * from an IExtraService and one from raw strings. doAction first reports the tracking id, then
 * picks a route by the slot type string: a web page, a stored launch intent, a phone call, an SMS
 * draft or a map search. Each launch adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity or the ENABLE_NEW_TASK preference is on, because Android rejects starting an activity
 * from a non-Activity context without a new task.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.smartdialer.communication.IExtraService;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.websearch.CTWebSearchPageActivity;
import com.daltedex.smartdialer.websearch.PermissionQueryDialog;
import com.daltedex.smartdialer_oem_module.sdk.CorePackageManager;

public class ExtraService
{
	/**
	 * Message kinds for sendMessage; only the SMS kind builds an intent, so the two weixin kinds
	 * make sendMessage do nothing.
	 */
	public static final String MESSAGE_TYPE_SMS = "sms";

	public static final String MESSAGE_TYPE_WEIXIN_TO_GROUP = "weixin_group";

	public static final String MESSAGE_TYPE_WEIXIN_TO_FRIEND = "weixin_friend";

	/**
	 * Slot type values matched by exact string in doAction and getIconName. The hours and
	 * introduction types have no branch in doAction, so they trigger nothing beyond the tracking
	 * call.
	 */
	public static final String SLOT_TYPE_INTENT = "intent";
	public static final String SLOT_TYPE_WEBSITE = "website";
	public static final String SLOT_TYPE_PHONE = "phone";
	public static final String SLOT_TYPE_SMS = "sms";
	public static final String SLOT_TYPE_ADDRESS = "address";
	public static final String SLOT_TYPE_COUPON= "coupon";
	public static final String SLOT_TYPE_OFFICIALSITE = "officialsite";
	public static final String SLOT_TYPE_HOURS = "hours";
	public static final String SLOT_TYPE_INTRODUCTION = "introduction";
        public static final String SLOT_TYPE_DEAL = "deal";

	private Context mContext;

	private String mTitle;
	private String mType;

	private Uri mIconUrl;

	private CTUrl mNavigationUrl;
	/**
	 * Only the IExtraService constructor sets this; slots built by the string constructor keep it
	 * null and skip the intent branch.
	 */
	private Intent mLauchAppIntent;

	private String mSmsContent;
	/**
	 * When both numbers are present for an SMS slot, the phone number wins over this query number.
	 */
	private String mQueryNumber;
	private String mPhoneNumber;

	private String mTrackingId;

	public ExtraService(Context context, IExtraService iExtraService)
	{
		mContext = context;
		mType = iExtraService.getType();
		mTitle = iExtraService.getTitle();
		mIconUrl = iExtraService.getIconUrl();
		mNavigationUrl = iExtraService.getNavigationUrl();
		mLauchAppIntent = iExtraService.getLaunchAppIntent();
		mTrackingId = iExtraService.getTrackingId();
		mPhoneNumber = iExtraService.getPhoneNumber();
		mQueryNumber = iExtraService.getQueryNumber();
		mSmsContent = iExtraService.getSmsContent();
	}

	/**
	 * Unlike the other constructor, this one wraps the icon string with Uri.parse and the link
	 * with CTUrl, and leaves the launch intent null.
	 */
	protected ExtraService(Context context, String type, String title, String iconUrl, String url, String smsContent, String query, String number, String trackingId)
	{
		mContext = context;
		mType = type;
		mTitle = title;
		mIconUrl = Uri.parse(iconUrl);
		mNavigationUrl = new CTUrl(url);
		mPhoneNumber = number;
		mQueryNumber = query;
		mSmsContent = smsContent;
		mTrackingId = trackingId;
	}

	private void callPhone(String number)
	{
		callPhone(number, null);
	}

	/**
	 * If the package named by PACKAGE_NAME_SMART_DIALER is installed, the number and name go to it
	 * as extras of the custom call action. Otherwise a plain ACTION_CALL with a tel: URI is sent,
	 * which carries the number but not the name.
	 */
	private void callPhone(String number, String name)
	{
		Intent intent = new Intent(DIALER_INTENT_CALL_PHONE);
		if(isInstalled(PACKAGE_NAME_SMART_DIALER, null))
		{
			intent.putExtra(DIALER_INTENT_PARAM_NUMBER, number);
			intent.putExtra(DIALER_INTENT_PARAM_NAME, name);

			if(!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK"))
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mContext.startActivity(intent);
		}
		else
		{
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.fromParts("tel", number, null));
			if(!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK"))
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			mContext.startActivity(callIntent);
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which
	 * leaves the result false. A non-empty ver must equal the decimal versionCode string: ver "42"
	 * matches only versionCode 42.
	 */
	private boolean isInstalled(String pkgName, String ver)
	{
		boolean result = false;
		PackageManager pm = mContext.getApplicationContext().getPackageManager();
		try
		{
			PackageInfo pi = pm.getPackageInfo(pkgName,0);
			if(pi != null)
			{
				if(!TextUtils.isEmpty(ver) && !String.valueOf(pi.versionCode).equals(ver))
				{
					return result;
				}

				result = true;
			}
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return result;
	}

	private void openMap(String location)
	{
		// The location is URI-encoded into a geo query with a 0,0 anchor, so "Main St 5" becomes
		// geo:0,0?q=Main%20St%205 and the map app searches for it.
		openMapStartup(Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(location))));
	}

	private void openMapStartup(Uri uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		if(!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK"))
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try
		{
			// A missing map app raises ActivityNotFoundException, which is caught here so the
			// action fails quietly.
			mContext.startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void sendMessage(String type, String number, String content)
	{
		Intent intent = null;
		if(MESSAGE_TYPE_SMS.equals(type))
		{
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
			intent.putExtra("sms_body", content);
		}

		if(intent != null)
		{
			try
			{
				if(!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK"))
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				mContext.startActivity(intent);
			}
			catch(android.content.ActivityNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tracking runs before the action and only when CorePackageManager is initialized; when is
	 * passed both to tracking and, for web slots, as an extra to the page.
	 */
	public void doAction(int when)
	{
		if(CorePackageManager.isInitialized())
			CorePackageManager.getDexLoader().trackUserBehavior(mTrackingId, when);

		if(mType.equals(SLOT_TYPE_WEBSITE) || mType.equals(SLOT_TYPE_OFFICIALSITE) || mType.equals(SLOT_TYPE_COUPON) || mType.equals(SLOT_TYPE_DEAL))
		{
			// The page opens directly when network access is already enabled or permission asking
			// is turned off; otherwise the permission dialog gets the URL.
			if(PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS") || !PrefUtil.getKeyBoolean("ENABLE_PERMISSION_QUERY"))
			{
				Intent intent = new Intent(mContext, CTWebSearchPageActivity.class);
				intent.putExtra("url", mNavigationUrl.toString());
				intent.putExtra("title", mTitle);
				intent.putExtra("when", when);
				intent.putExtra("slottype", mType);
				if(!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK"))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If nothing resolves the in-app page intent, the same URL is handed to any
				// ACTION_VIEW handler instead.
				if(IntentUtil.hasActivityResolver(intent))
				{
					mContext.startActivity(intent);
				}
				else
				{
					// No in-app web page available, fall back to an external viewer
					intent = new Intent();
					if(!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK"))
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mNavigationUrl.toString()));
					mContext.startActivity(intent);
				}
			}
			else
			{
				PermissionQueryDialog.startNetQuery(mContext, mNavigationUrl.toString());
			}
		}
		else if(mType.equals(SLOT_TYPE_INTENT) && mLauchAppIntent != null)
		{
			try
			{
				// setFlags replaces whatever flags the stored intent already carried; the intent
				// object itself is changed and reused on later calls.
				if(!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK"))
					mLauchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				mContext.startActivity(mLauchAppIntent);
			}
			catch(android.content.ActivityNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(SecurityException e)
			{
				e.printStackTrace();
			}
		}
		else if(mType.equals(SLOT_TYPE_PHONE))
			callPhone(mTitle);
		else if(mType.equals(SLOT_TYPE_SMS))
		{
			// The number falls back to the query number only when the phone number is null, not
			// when it is empty.
			sendMessage("sms", mPhoneNumber != null ? mPhoneNumber : mQueryNumber, mSmsContent);
		}
		else if(mType.equals(SLOT_TYPE_ADDRESS))
			openMap(mTitle);
	}

	/**
	 * Maps a slot type to a bundled icon file name; intent, sms, introduction and unknown types
	 * return null.
	 */
	public String getIconName()
	{
		if(mType.equals(SLOT_TYPE_DEAL))
			return "detail_deal.png";
		else if(mType.equals(SLOT_TYPE_COUPON))
			return "detail_coupon.png";
		else if(mType.equals(SLOT_TYPE_PHONE))
			return "detail_phone.png";
		else if(mType.equals(SLOT_TYPE_ADDRESS))
			return "detail_address.png";
		else if(mType.equals(SLOT_TYPE_HOURS))
			return "detail_hours.png";
		else if(mType.equals(SLOT_TYPE_OFFICIALSITE) || mType.equals(SLOT_TYPE_WEBSITE))
			return "detail_website.png";

		return null;
	}

	public Uri getIconUrl()
	{
		return mIconUrl;
	}

	protected CTUrl getNavigationUrl()
	{
		return mNavigationUrl;
	}

	protected String getPhoneNumber()
	{
		return mPhoneNumber;
	}

	protected String getQueryNumber()
	{
		return mQueryNumber;
	}

	protected String getSmsContent()
	{
		return mSmsContent;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getTrackingId(){
		return mTrackingId;
	}

	public String getType()
	{
		return mType;
	}

	public CTUrl getUrl()
	{
		return mNavigationUrl;
	}

	/**
	 * Target package and custom action used by callPhone to hand a call to the dialer, plus the
	 * extra keys for number and name.
	 */
	public static String PACKAGE_NAME_SMART_DIALER = "com.daltedex.smartdialer";
	public static String DIALER_SERVICE = "com.daltedex.smartdialer.PresentationJsHandlerService";
	public static String DIALER_INTENT_CALL_PHONE = "com.daltedex.presentation.action.CALL_PHONE";
	public static String DIALER_INTENT_PARAM_NUMBER = "number";
	public static String DIALER_INTENT_PARAM_NAME = "name";

}
