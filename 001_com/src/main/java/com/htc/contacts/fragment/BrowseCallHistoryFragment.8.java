package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CallLog;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.TimeUtils;
import com.htc.contacts.widget.HtcListItem2LineStampIcon;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.IRCSCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib3.phonecontacts.telephony.HtcCdmaModifier;
import java.util.ArrayList;
import java.util.HashMap;

public class BrowseCallHistoryFragment extends BaseListFragment implements View.OnCreateContextMenuListener {
	private static boolean mIsVideoCallProvisioned = true;
	private static ArrayList<String> mCMCCMultiPrefixNumberMap = new ArrayList<String>();
	private CallHistoryFragmentOnBackKeyPressListener mCallHistoryFragmentOnBackKeyPressListener = null;

	private HashMap<Long, TimeUtils.DateTimeCache> mDateTimeCacheHashMap = new HashMap<Long, TimeUtils.DateTimeCache>();
	private String mCountryIso;
	protected HashMap<Long, ArrayList<ConCallInfo>> mConCallInfoMap;
	private ActionBarExt mActionBar;
	private ActionBarSearch mActionBarSearch;
	private boolean isIMEShown;
	protected int mCallLogType;
	protected RecentCallsAdapter mCallsAdapter;
	private ISipPresenceQueryService mService;
	ISipPresenceQueryCallback mVoLTECallBack;
	IRCSCallback mRCSCallback;
	HtcProgressDialog mVideoCallWaitingDialog;
	private boolean mIsGoingPressDial;
	private boolean mIsGoingDialOut;
	private Intent mGoingDialIntent;
	private Handler mVolteHandler;

	public volatile boolean mIsDestroy;

	private void unregisterOnBackKeyPressListener() {
		final Activity activity = getActivity();
		if (BaseMainActivity.class.isInstance(activity) && mCallHistoryFragmentOnBackKeyPressListener != null) {
			((BaseMainActivity) activity).unregisterOnBackKeyPressListener(mCallHistoryFragmentOnBackKeyPressListener);
		}
	}

	/**
	 * The label comes first, then a space, then the number. With an empty label the number is
	 * returned unchanged, which may be null.
	 */
	private static String createDisplayNumber(String number, String detailInfo, Resources res, boolean isRTL) {

		String displayInfo = number;
		if (!TextUtils.isEmpty(detailInfo)) {
			StringBuilder details = new StringBuilder();
			details.append(detailInfo).append(" ");

			// Ensure that display phone number is always LTR direction
			if (!TextUtils.isEmpty(number) && (number.charAt(0) == '+'))
				details.append('\u200e');
			if (isRTL) {
				BidiFormatter bidiFormatter = BidiFormatter.getInstance();
				if ((bidiFormatter != null) && (!TextUtils.isEmpty(number))) {
					boolean isLabelRtl = bidiFormatter.isRtl(detailInfo);
					// The number is wrapped as LTR only when the label itself is RTL. Otherwise
					// the bidi algorithm could reorder the digits next to the label.
					if (isLabelRtl) {
						number = bidiFormatter.unicodeWrap(number, TextDirectionHeuristics.LTR);
					}
				}
			}
			details.append(number);
			displayInfo = details.toString();
		}

		return displayInfo;
	}

	/**
	 * Only the first matching prefix is replaced. It becomes "SubSim" plus the 1-based position of
	 * that prefix in the list; the third prefix gives "SubSim3 ". A null number is returned as
	 * null.
	 */
	private static String parseCMCCPhoneNumber(String number) {
		String result = number;
		int index = 1;
		if (mCMCCMultiPrefixNumberMap == null) {
			queryCMCCMultiPrefixNumber();
		}
		for (String prefix : mCMCCMultiPrefixNumberMap) {
			if (number != null && number.startsWith(prefix)) {
				result = number.replaceFirst(prefix, "SubSim" + index + " ");
				break;
			}
			index++;
		}
		if (result == null)
			result = number;
		return result;
	}

	private void setupDateViews(final RecentCallsListItemCache views, long date) {
		if (views.mListItem2LineStamp != null) {
			String dateString = getDateString(date);

			if (!TextUtils.isEmpty(dateString)) {
				views.mListItem2LineStamp.setPrimaryTextVisibility(View.VISIBLE);
				views.mListItem2LineStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, dateString));
			} else {
				views.mListItem2LineStamp.setPrimaryTextVisibility(View.INVISIBLE);
			}

		}
	}

	private void setupTimeViews(final RecentCallsListItemCache views, long date) {
		String timeString = getTimeString(date);

		// The VzW VoLTE layout shows the time and city, separated by two spaces, in the third line
		// of the text view. The stamp view is left untouched in that layout.
		if (FeatureUtil.supportVzW2016VoLTEUI()) {
			String thirdStr = ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString)
					+ "  "
					+ (views.mCityId == null ? "" : ResourcesUtils.getIfInAllCapsLocale(mAppContext, views.mCityId));
			views.mListItem2LineText.setThirdText(thirdStr);
		} else if (!TextUtils.isEmpty(timeString)) {
			views.mListItem2LineStamp.setSecondaryTextVisibility(View.VISIBLE);
			views.mListItem2LineStamp.setSecondaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString));
			rcsForCallHistory(views);
		} else {
			views.mListItem2LineStamp.setSecondaryTextVisibility(View.INVISIBLE);
		}
	}

	private void setupDateViewsIfCityId(final RecentCallsListItemCache views, long date) {
		if (views.mListItem2LineStamp != null) {
			String dateString = getDateString(date);
			String timeString = getTimeString(date);
			boolean hasDate = !TextUtils.isEmpty(dateString) ? true : false;
			boolean hasTime = !TextUtils.isEmpty(timeString) ? true : false;

			// The date is preferred. The time is shown only when there is no date, and the stamp
			// is hidden when both are empty.
			if (hasDate) {
				views.mListItem2LineStamp.setPrimaryText( ResourcesUtils.getIfInAllCapsLocale(mAppContext, dateString) );
			} else if (hasTime) {
				views.mListItem2LineStamp.setPrimaryTextVisibility(View.VISIBLE);
				views.mListItem2LineStamp.setPrimaryText( ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString) );
			} else {
				views.mListItem2LineStamp.setPrimaryTextVisibility(View.INVISIBLE);
			}
			rcsForCallHistory(views);
		}
	}

	private void setupCityView(final RecentCallsListItemCache views, String cityId, String number) {
		// The VzW VoLTE layout shows the city together with the time, so this stamp is left alone
		// there.
		if (FeatureUtil.supportVzW2016VoLTEUI() || views == null) {
			return;
		}
		switch (mCallLogType) {
		default:
			// An empty city clears the text instead of leaving it unset, so a recycled row does
			// not keep the city from an earlier entry.
			if( TextUtils.isEmpty(cityId) )
 			{
				views.mListItem2LineStamp.setPrimaryText("");
 			}
 			else
 			{
 				views.mListItem2LineStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext,cityId));
 			}
			break;
		}
		
	}

	/**
	 * Formatted strings are cached per timestamp. On a cache miss the value is formatted each time
	 * and is not stored.
	 */
	public String getDateString(long date) {
		TimeUtils.DateTimeCache dateTimeCache = mDateTimeCacheHashMap.get(date);
		String stringDate = "";
		if (dateTimeCache != null) {
			stringDate = dateTimeCache.date;
		} else {
			// With city info enabled outside China, the string can be a time for recent calls. In
			// every other case a relative date is used.
			stringDate = (isCityIdInfoEnabled()) ? !isChina() ? TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(getActivity(), date, false)
					: TimeUtils.getRelativeDateStringUsingSystemFormat(getActivity(), date, false)
					: TimeUtils.getRelativeDateStringUsingSystemFormat(getActivity(), date, false);
		}
		return stringDate;
	}
	
	public String getTimeString(long date) {
		TimeUtils.DateTimeCache dateTimeCache = mDateTimeCacheHashMap.get(date);
		String stringTime = "";
		if (dateTimeCache != null) {
			stringTime = dateTimeCache.time;
		} else {
			stringTime = TimeUtils.getTimeStringUsingSystemFormat(getActivity(), date, false);
		}
		return stringTime;
	}

	private String getFormatNumberString(String number) {
		if (mCountryIso == null) {
			Log.v("BrowseCallHistoryFragment", "get no format number");
		}
		return number;
	}

	public void rcsForCallHistory(final RecentCallsListItemCache views) {
		if (RCSeUtils.getRCSServiceCapability()) {
			String resPackage = views.mResPackage;
			String resIcon = views.mResIcon;
			if ((resPackage != null) && (resIcon != null)) {
				// The loading icon is shown only when the icon is "1" and the package is "rcse".
				// Every other case clears the drawable, so an icon from an earlier binding does
				// not linger.
				if (resIcon.equals("1") && resPackage.equals("rcse")) {
					((HtcListItem2LineStampIcon) views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null,
							getResources().getDrawable(ResourcesUtils.IndicatorIcon.getRcsLoadingIcon()), null);
				} else {
					((HtcListItem2LineStampIcon) views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
				}
			} else {
				((HtcListItem2LineStampIcon) views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
			}
		}
	}

	protected void setCallLogGrouping(boolean enable) {
		if (mCallsAdapter != null) {
			mCallsAdapter.setEnableGrouping(enable);
		}
	}

	protected void setEnableDateSeparator(boolean enable) {
		if (mCallsAdapter != null) {
			mCallsAdapter.setEnableHeader(enable);
		}
	}

	/**
	 * The method is reported as not N11 when the platform lacks the check.
	 */
	private static boolean isCdmaModifierN11Number(String number) {
		boolean isN11 = false;
		try {
			isN11 = HtcCdmaModifier.isN11Number(number);
		} catch (NoSuchMethodException e) {
			Log.w("BrowseCallHistoryFragment", " NoSuchMethodException ", e);
		}
		return isN11;
	}

	/**
	 * With a null intent the message shows "<unknown>" and the SMS target is empty. A missing
	 * "name" extra gives a null name.
	 */
	private void showVideoUnavailabileDialog(Intent _intent) {
		String name = "<unknown>";
		final String phoneNumber;
		final String number;
		final Intent i = _intent;
		if (_intent != null) {
			name = _intent.getStringExtra("name");
			phoneNumber = _intent.getStringExtra("number");
			number = phoneNumber;
		} else {
			number = "";
		}
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.volte_availability_timeout_in_call_history, name, name));
		builder.setCancelable(true);
		builder.setTitle(R.string.st_warning);
		builder.setNegativeButton(R.string.va_send_message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				final Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));

				if (sms != null) {
					try {
						startActivity(sms);
					} catch (ActivityNotFoundException e) {
						Log.i("BrowseCallHistoryFragment", "Trying to launch the action intent but activity handler cannot be found",
								e);
					}
				}
			}
		});
		builder.setPositiveButton(R.string.va_close, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.setNeutralButton(R.string.volte_voice_call, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The intent is copied and its video extras are removed, so this button places a
				// voice call to the same target.
				Intent newIntent = new Intent(i);
				newIntent = ContactsUtils.removeExtraForVideoCallIntent(newIntent);
				DialUtils.callDirectly(newIntent);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
		builder.show();
	}

	@SuppressWarnings("unused")
	public void queryAndUpdateVideoCallHistory(final long contactId, String number) {

		Log.d("BrowseCallHistoryFragment", "VoLTE, fetchVideoCallAvailability");
		// Once the timeout path has dialed out, a late capability query would be pointless, so it
		// is skipped.
		if (mIsGoingDialOut) {
			Log.d("BrowseCallHistoryFragment", "VoLTE, fetchVideoCallAvailability timeOut X");
			return;
		}

		try {
			if (null != mService) {
				// AT&T style behaviour queries video and IP messaging capability through the RCS
				// callback. Every other carrier uses the VoLTE availability callback.
				if (!FeatureUtil.isATTEABBehavior()) {
					mService.fetchVideoCallAvailability(number, mVoLTECallBack);
				} else {
					mService.queryVideoAndIPMECapability(number, mRCSCallback, false);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void goVolteDial(long contactId, String number, Intent intent) {
		Log.v("BrowseCallHistoryFragment", "volte goVolteDial: " + intent + " mIsGoingPressDial ? " + mIsGoingPressDial);
		// This guard stops repeated taps from starting a second query and a second waiting dialog
		// while one dial attempt is pending. The flag is cleared elsewhere.
		if (mIsGoingPressDial) {
			return;
		}
		mIsGoingPressDial = true;
		// This is reset so the capability query below is not skipped by a previous attempt that
		// already dialed out.
		mIsGoingDialOut = false;
		mGoingDialIntent = intent;

		// The progress dialog is created once and reused on later attempts. show() is still called
		// because the dialog may have been dismissed.
		if (mVideoCallWaitingDialog == null) {
			mVideoCallWaitingDialog = HtcProgressDialog.show(getActivity(), "", getText(R.string.va_wait));

		}
		mVideoCallWaitingDialog.show();

		// Stop waiting for the capability answer after a short delay
		final Message msg = mVolteHandler.obtainMessage(4352, intent);
		mVolteHandler.sendMessageDelayed(msg, 500);

		queryAndUpdateVideoCallHistory(contactId, number);
	}

	@SuppressWarnings("unused")
	private boolean isVoLTEVideoCallingFunctionEnabled() {
		// On CMCC VoLTE, video calling is reported as enabled without checking any of the
		// conditions below.
		if (FeatureUtil.isCMCCVoLTE())
			return true;
		boolean volteEnable = isVolteEnableInSettings();
		boolean isMobileDataOrVoWifiNetwork = ContactsUtils.isMobileDataEnabaledOrVoWifiNetwork(mAppContext);
		boolean isIMSRegister = ContactsUtils.isIMSNetwrokRegistered(mAppContext);
		boolean isInLTEOrIWLANNetwork = ContactsUtils.isInLTEOrIWLANNetwork(mAppContext);
		boolean isVT_supported = isVideoCallProvisioned();
		boolean isVideoCallEnabled = ContactsUtils.obtainVideoCallEnabledDefaultValue();
		// These checks are read before the remote call so the log line shows every input, even
		// when the service is missing.
		boolean getDataPlan = ContactsUtils.isVideoAvailable(mAppContext);
		try {
			if (mService != null) {
				isVideoCallEnabled = mService.isVTCallingEnabled();
			}
		} catch (RemoteException e) {
			Log.e("BrowseCallHistoryFragment", "isVTCallingEnabled fail to know: ", e);
		}
		Log.d(
				"BrowseCallHistoryFragment",
				"volteEnable=" + volteEnable + ",isMobileDataOrVoWifiNetwork=" + isMobileDataOrVoWifiNetwork + ",isIMSRegister="
						+ isIMSRegister + ",isInLTEOrIWLANNetwork=" + isInLTEOrIWLANNetwork + ",isVideoCallProvisioned="
						+ isVT_supported + ",isVideoCallEnabled=" + isVideoCallEnabled + ",isVideoTelephonyAvailable="
						+ getDataPlan);
		// A video data plan can stand in for both the mobile data or VoWiFi check and the LTE or
		// IWLAN check. IMS registration, provisioning and the enabled flags are always required.
		return ((volteEnable) && (isMobileDataOrVoWifiNetwork || getDataPlan) && (isIMSRegister)
				&& (isInLTEOrIWLANNetwork || getDataPlan) && (isVT_supported) && (isVideoCallEnabled));
	}

	private boolean isVolteEnableInSettings() {
		boolean isVolte = false;
		if (mService != null) {
			try {
				// The result is false when the service is unbound or the remote call fails. VoLTE
				// also counts as off when the network has disabled it.
				isVolte = mService.isVolteEnabled() && !mService.isVolteDisableByNetwork();
			} catch (RemoteException e) {
			}
			;
		}
		return isVolte;
	}

	private boolean isVideoCallProvisioned() {
		// The static default is used when the service is unbound, and also when the remote call
		// throws.
		boolean isVoLTE_VT_Provision = mIsVideoCallProvisioned;
		if (mService == null) {
			isVoLTE_VT_Provision = mIsVideoCallProvisioned;
		} else {
			try {
				isVoLTE_VT_Provision = mService.isVideoCallProvisioned();
			} catch (RemoteException e) {
			}
		}
		return isVoLTE_VT_Provision;

	}

	public static final class ConCallInfo {
		public String name;
		public String number;
		public long personId;
		public long photoId;
		public String photoUri;
		public String accountType;
		public long rawcontactId;
	}

	/**
	 * The back key is consumed only inside a carousel parent, with the keyboard hidden and the
	 * activity in the foreground, and only while the search bar is visible and the parent is in
	 * search mode. It then clears the query and leaves search mode.
	 */
	public boolean onKeyPressBack() {

		final Fragment f = getParentFragment();
		final boolean inSearchMode;

		if (!BaseCarouselFragment.class.isInstance(f)) {
			return false;
		}

		if (!this.isIMEShown && this.mIsForegroundActivity) {

			ActionBarContainer conatiner = null;
			if (mActionBar != null) {
				conatiner = mActionBar.getSearchContainer();
			}

			inSearchMode = ((conatiner != null) && (conatiner.getVisibility() == View.VISIBLE))
					&& ((BaseCarouselFragment) f).getInSearchMode();

			if (inSearchMode) {
				if (mActionBarSearch != null) {
					mActionBarSearch.getAutoCompleteTextView().setText("");
				}
				((BaseCarouselFragment) f).setInSearchMode(false);

				// In the smallest multi-window size the action bar is switched through the helper
				// instead of switchContainer().
				if (ResourcesUtils.isInSmallestMultiWindowMode(f.getActivity())) {
					ResourcesUtils.swichActionbarInMultiWindow(mActionBar, f);
				} else {
					mActionBar.switchContainer();
				}
				return true;
			}

		}
		return false;
	}

	/**
	 * Focus is allowed only while the fragment is attached, visible, not being removed and not
	 * destroyed, in a foreground activity.
	 */
	protected boolean canRequestFocus() {
		boolean readyforFocus = this.mIsForegroundActivity && !this.isHidden()
				&& (this.isAdded() && !this.mIsDestroy && !this.isRemoving() && !this.isDetached());
		return readyforFocus;
	}

	/**
	 * Conference participants are stored in a list keyed by the call timestamp, one list per
	 * conference.
	 */
	protected void addToConCallArray(long date, final String accountType, ConCallInfo ci) {
		ArrayList<ConCallInfo> conCallInfo = mConCallInfoMap.get(date);
		if (conCallInfo == null) {
			conCallInfo = new ArrayList<ConCallInfo>(5);
			conCallInfo.add(ci);
			mConCallInfoMap.put(date, conCallInfo);
		} else {
			conCallInfo.add(ci);
		}
	}

	protected boolean shouldGroup(String sFirstNumber, final int firstCall, final String firstAccountType, long firstDate,
			final ConCallInfo firstCI, String sCurrentNumber, final int currentCall, final String currentAccountType,
			long currentDate, final ConCallInfo currentCI) {

		// Call type 1000 marks a conference (voice party) call
		if (1000 == firstCall && isSupportVoiceParty() && !this.mConCallInfoMap.containsKey(firstDate))
		{
			addToConCallArray(firstDate, firstAccountType, firstCI);
		}
		if (1000 == currentCall && isSupportVoiceParty())
		{
			addToConCallArray(currentDate, currentAccountType, currentCI);
		}

		// Two conference entries with the same timestamp belong to the same conference call and
		// are always grouped.
		if (firstDate == currentDate
				&& 1000 == firstCall
				&& 1000 == currentCall
				&& isSupportVoiceParty()) 
		{
			return true;
		}

		// A conference entry is never grouped with an ordinary call. For ordinary calls, log types
		// 0, 5 and 2 never group; the other types fall through to the number and type comparison
		// below.
		if ((1000 != firstCall && 1000 != currentCall)) {
			if (mCallLogType == 0 || 5 == mCallLogType || 2 == mCallLogType) {
				return false;
			}
			return shouldGroup(sFirstNumber, firstCall, sCurrentNumber, currentCall);
		} else {
			return false;
		}

	}

	/**
	 * Determines whether two call entries should be grouped: they have the same number,
	 * the first call is not of type 4 and the current call is incoming, outgoing or missed.
	 */
	protected boolean shouldGroup(String sFirstNumber, final int firstCall, String sCurrentNumber, final int currentCall) {
		// Numbers are compared with the phone-number aware comparison rather than plain string
		// equality, so differently formatted forms of one number can still group.
		if(HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(sFirstNumber, sCurrentNumber) == false) {
			return false;
		}
		// A first call of type 4 never starts a group, whatever the current call is.
		if(firstCall == 4) {
			return false;
		}

		if (!(currentCall == CallLog.Calls.INCOMING_TYPE || currentCall == CallLog.Calls.OUTGOING_TYPE || currentCall == CallLog.Calls.MISSED_TYPE)) {
			return false;
		}
		
		return true;
	}

	protected String updateUnknownContactNameForTouchPal(String name, long personId, String touchPalTag) {
		// Only entries without a contact (personId <= 0) are renamed. A tag starting with '*' is a
		// name set by the user and is shown without the '*'. An unrecognised tag keeps the
		// original name.
		if(isSupportTouchPalForTagCallLog() && personId <= 0 && !TextUtils.isEmpty(touchPalTag)){
			if (touchPalTag.startsWith("*")) {
				Log.v("BrowseCallHistoryFragment","[TouchPal] user define the tag name");
				name = touchPalTag.substring(1);
			} else {
				if (touchPalTag.equals("TouchPal_Sales")){
					name = getString(R.string.china_sense_touchpal_sales_call);
				} else if (touchPalTag.equals("TouchPal_Harassment")){
					name = getString(R.string.china_sense_touchpal_harassment);
				} else if (touchPalTag.equals("TouchPal_Fraud")){
					name = getString(R.string.china_sense_touchpal_fraud_call);
				} else if (touchPalTag.equals("TouchPal_Estate")){
					name = getString(R.string.china_sense_touchpal_real_estate);
				} else if (touchPalTag.equals("TouchPal_Delivery")){
					name = getString(R.string.china_sense_touchpal_delivery);
				} else if (touchPalTag.equals("TouchPal_Description")){
					name = getString(R.string.china_sense_touchpal_owner_description);
				}
			}
		}
		return name;
	}
}
