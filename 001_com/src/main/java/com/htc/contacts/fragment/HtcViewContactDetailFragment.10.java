package com.htc.contacts.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.cmcc_volte_rcs.ProfileSyncService;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.indicator.IndicatorResult;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DelayActivityResultAction;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListviewUtil;
import com.htc.contacts.widget.HtcProportionalLayout;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.lib2.opensense.social.SocialManager;
import com.htc.lib2.opensense.social.SocialManagerCallback;
import com.htc.lib2.opensense.social.SocialManagerFuture;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment implements ContactsUtils.DeleteListener, SocialManager.SocialManagerConnection
{
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	private boolean mbDestroy = false;
	private Drawable mDrawableGooglePlusIcon;
	private boolean mHasEntities;
	private boolean mHasStatuses;
	private ArrayList<IndicatorResult.SNStatus> mExtStatuses;
	private boolean mSocialManagerConnecting;
	private SocialManager mSocialManager;
	private boolean mHasGooglePlusContactType;

	private View mContactPhotoHeaderView = null;
	private ISipPresenceQueryService mService;
	private ArrayList<String> mVoLTE_phoneNumbers ;
	private ArrayList<String> mVoLTE_VideoEnableNumbers ;
	private ArrayList<String> mVoLTE_InvalidNumbers ;
	private Object mSyncObj = new Object();
	private boolean mVoLTE_send_query_after_service_connected = false ;
	private boolean mVoLTE_CapabilityDiscoverValueOff=false;

	DelayActivityResultAction mDelayActivityResultAction;
	private Runnable mDelayActivityResultActionRunnable;

	ArrayList<String> VoLTE_phoneNumbersAlreadyQueried;

	AvailabilityFetchCallback mVoLTEFetchCallback;

	RCSQueryCallback mRCSCallback;

	public static class ForceReBuildEntryExecution implements Runnable
	{
		WeakReference<HtcViewContactDetailFragment> mFragmentRef;

		public ForceReBuildEntryExecution( HtcViewContactDetailFragment f )
		{
			mFragmentRef = new WeakReference<HtcViewContactDetailFragment>( f );
		}

		@Override
		public void run()
		{
			final HtcViewContactDetailFragment fragment = mFragmentRef.get();
			// Holds the fragment weakly so a queued rebuild does not keep it alive; it is skipped
			// once the fragment is detached or destroyed.
			if(null != fragment && !fragment.isDetached() && !fragment.mbDestroy)
			{
				// Set before dataChanged() so that the change forces the entries to be rebuilt.
				fragment.bForceReBuildEntry = true;
				fragment.dataChanged();
			}
			else
			{
				Log.d("HtcViewContactDetailFragment",  "VoLTE, fragment has been released, ignore ForceReBuildEntry " );
			}

		}
	}

	public View getContactCardPhotoView()
	{
		View contactPhotoView = null;
		if(mContactPhotoHeaderView!= null && mContactPhotoHeaderView instanceof HtcProportionalLayout)
		{
			final HtcProportionalLayout hpl = (HtcProportionalLayout)mContactPhotoHeaderView;
			contactPhotoView = hpl.getContactPhotoView();
		}
		return contactPhotoView;
	}

	private boolean getCameraIconVisibility()
	{
		boolean contactPhotoEditIconVisibility=false;
		if(mContactPhotoHeaderView!= null && mContactPhotoHeaderView instanceof HtcProportionalLayout)
		{
			final HtcProportionalLayout hpl = (HtcProportionalLayout)mContactPhotoHeaderView;
			contactPhotoEditIconVisibility = hpl.getContactPhotoEditIconVisibility();
		}
		return contactPhotoEditIconVisibility;
	}

	@Override
	protected View getContentViewLayout(LayoutInflater inflater) {
	    View view = PeopleApp.getInstance().obtianPreloadHtcViewContactDetailFragmentContentView(inflater);
	    if(view == null){
	        view = inflater.inflate(R.layout.specific_htc_contact_detail_layout, null);
	    }

	    return view;
	}

	private void setSmallPhotoWithStatus(HtcProportionalLayout mHtcProportionalLayout)
	{
		final HtcContactInfo contactInfo = getContactInfo();
		if(mHtcProportionalLayout != null && contactInfo != null)
		{
			// A photo below the low-resolution bound in either dimension, e.g. 100x400 against a
			// bound of 200, is passed with the second flag false; a null photo takes the other
			// branch with true.
			if(contactInfo.bmRawPhoto != null && (contactInfo.bmRawPhoto.getHeight() < ResourcesUtils.dimenValue.getLowResolutionPhotoBound()
					|| contactInfo.bmRawPhoto.getWidth() < ResourcesUtils.dimenValue.getLowResolutionPhotoBound()))
				mHtcProportionalLayout.setSmallPhoto(contactInfo.bmRawPhoto, false, true);
			else
				mHtcProportionalLayout.setSmallPhoto(contactInfo.bmRawPhoto, true, true);
		}
	}

    private void updateGooglePlusStatus(Drawable drawable){
        if(mbDestroy)
            return;

        final Activity thisActivity = getActivity();
        if(null == thisActivity){
            return;
        }
        try{
            ArrayList<IndicatorResult.SNStatus> extStatuses;
            if(null != mExtStatuses){
                // Works on a copy so that iterating the statuses is not disturbed if mExtStatuses
                // is replaced or changed meanwhile; a concurrent change during the copy itself is
                // caught below as ConcurrentModificationException.
                extStatuses = new ArrayList<IndicatorResult.SNStatus>(mExtStatuses);
            }else{
                extStatuses = new ArrayList<IndicatorResult.SNStatus>();
            }

            final int count_extStatuses = ( null != extStatuses ) ? ( extStatuses.size() ) : ( 0 );

            // A status is shown only when the contact has both entities and statuses and at least
            // one external status exists; otherwise the header is left untouched.
            if(mHasEntities && mHasStatuses && mSections != null && count_extStatuses > 0 )
            {
                IndicatorResult.SNStatus extStatus = null;
                if(1 == count_extStatuses)
                {
                    extStatus = extStatuses.get(0);
                }
                else
                {
                    // Pick the most recent status
                    for( IndicatorResult.SNStatus status : extStatuses )
                    {
                        if(null == extStatus)
                        {
                            extStatus = status;
                        }
                        else
                        {
                            // Strictly greater keeps the first status on equal timestamps, e.g.
                            // timestamps 5, 9, 9 pick the first 9.
                            if( status.status.getTimestamp() > extStatus.status.getTimestamp() )
                            {
                                extStatus = status;
                            }
                        }
                    }
                }

                if(null != extStatus )
                {
                    final String resPackage = extStatus.status.getResPackage();
                    // An empty resource package is accepted as well as the Google package, or any
                    // package once the contact has a Google Plus contact type.
                    if(  TextUtils.isEmpty(resPackage) || mHasGooglePlusContactType || "com.google".equals(resPackage) )
                    {
                        final CharSequence status = extStatus.status.getStatus();
                        final String sStatus = ( null != status ) ? ( status.toString() ) : ( null );
                        if(!TextUtils.isEmpty(sStatus))
                        {
                            // In landscape the status goes into the photo view found in the
                            // fragment's layout; in portrait it goes into the separate header
                            // view, and only when that header is an HtcProportionalLayout.
                            final boolean landscape = ( Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation );
                            if(landscape)
                            {
                                final HtcProportionalLayout hpl = (HtcProportionalLayout)getView().findViewById(R.id.htc_detail_photo_view);
                                if(hpl != null)
                                {
                                    hpl.setContent(sStatus, drawable);
                                    hpl.setContactPhotoHeaderViewStatusBackgroundBackgroundResource(R.color.transparent_60_black);
                                    hpl.setContactPhotoHeaderViewStatusVisibility(View.VISIBLE);
                                    setSmallPhotoWithStatus(hpl);
                                }
                            }
                            else if(mContactPhotoHeaderView!= null && mContactPhotoHeaderView instanceof HtcProportionalLayout)
                            {
                                final HtcProportionalLayout contactPhotoHeaderView = (HtcProportionalLayout)mContactPhotoHeaderView;
                                if(contactPhotoHeaderView != null)
                                {
                                    contactPhotoHeaderView.setContent(sStatus, drawable);
                                    contactPhotoHeaderView.setContactPhotoHeaderViewStatusBackgroundBackgroundResource(R.color.transparent_60_black);
                                    contactPhotoHeaderView.setContactPhotoHeaderViewStatusVisibility(View.VISIBLE);
                                    setSmallPhotoWithStatus(contactPhotoHeaderView);
                                }
                            }
                        }
                    }else{
                        if(DEBUG)Log.w("HtcViewContactDetailFragment", "updateGooglePlusStatus invalid! return");
                    }
                }
            }
        }catch(ConcurrentModificationException e){
            Log.w("HtcViewContactDetailFragment", "updateGooglePlusStatus Multiple access to the ArrayList and handled (This is not crash!)", e);
        }catch(Exception e){
            Log.w("HtcViewContactDetailFragment", "updateGooglePlusStatus", e);
        }
    }

	@Override
	public void onBinderDied()
	{
		if(mSocialManager != null)
		{
			mSocialManager.disconnect();
			mSocialManager = null;
		}
	}

	@Override
	public void onConnected(SocialManager arg0)
	{
		mSocialManagerConnecting = false;
		// A manager from an earlier connection is disconnected first so only one connection is
		// held at a time.
		if(mSocialManager != null)
		{
			if(DEBUG)Log.w("HtcViewContactDetailFragment", "onConnected disconnect()");
			mSocialManager.disconnect();
			mSocialManager = null;
		}
		mSocialManager = arg0;
		if(mSocialManager != null)
		{
			final SocialManagerCallback<Bundle> smcb = new SocialManagerCallback<Bundle>()
			{
				@Override
				public void run(SocialManagerFuture<Bundle> result)
				{
					if(result != null)
					{
						try
						{
							// The callback may run after the fragment is gone;
							// updateGooglePlusStatus returns early when mbDestroy is set or there
							// is no Activity.
							final Bundle bundle = SocialManager.parseProperties(result.getResult(), "com.google");
							if(bundle != null)
							{
								final String pkgName = bundle.getString("key_prop_package_name");
								if(pkgName != null)
								{
									final Context pkgContext = mAppContext.createPackageContext(pkgName, 0);
									final int id = bundle.getInt("key_prop_account_icon_id");
									// A non-positive id means no icon resource, so the status is
									// not redrawn.
									if(pkgContext != null && id > 0)
									{
										mDrawableGooglePlusIcon = pkgContext.getResources().getDrawable(id);
										updateGooglePlusStatus(mDrawableGooglePlusIcon);
									}
								}
							}
						} catch (PackageManager.NameNotFoundException e) {
							Log.w("HtcViewContactDetailFragment", "SocialManagerCallback", e);
						} catch (Exception e) {
							Log.w("HtcViewContactDetailFragment", "SocialManagerCallback", e);
						}
					}
				}
			};
			mSocialManager.getDataSources("com.google", null, smcb, null);
		}
	}

	@Override
	public void onDisconnected()
	{
		if(mSocialManager != null)
		{
			mSocialManager.disconnect();
			mSocialManager = null;
		}
	}

	@Override
	protected void setListViewDividerType()
	{
		final HtcListView listview = getListView();
		if(listview != null)
		{
			listview.setDividerController(new IDividerController()
			{
				@Override
				public int getDividerType(int position)
				{
					int dividerType = HtcListviewUtil.getListViewCommunicationDividerType(position, listview, mAdapter);
					// -1 means the communication rule does not cover this position, so the generic
					// divider type is used.
					if(-1 == dividerType)
					{
						dividerType = HtcListviewUtil.getListViewDividerType(position, listview);

					}
					return dividerType;
				}
			});
		}
	}


	private void executeupdateVoLTECapabilityInMainThread(){
        Runnable runnable = new Runnable(){
		    @Override
		    public void run(){
		        updateVoLTECapability();
		    }
		};
		Handler uiHandler = getHandler();
		// Assumes getHandler() returns a handler; the capability update is posted to it rather
		// than run on the caller's thread.
		uiHandler.post(runnable);
	}

	public boolean isNumberVideoCallEnabled(String phoneNumber)
	{
		boolean VideoCallEnabled;
		synchronized (mSyncObj) {
			// Throws NullPointerException if called before the number lists exist.
			VideoCallEnabled = mVoLTE_VideoEnableNumbers.contains(phoneNumber);
		}
		return VideoCallEnabled;
	}

	public boolean isNumberValidForVoLTE(String phoneNumber)
	{
		boolean isInvalidNumber;
		synchronized (mSyncObj) {
			isInvalidNumber = mVoLTE_InvalidNumbers.contains(phoneNumber);
		}
		return !isInvalidNumber;
	}

	public  void updateVoLTECapability() {

		// Nothing is queried until the service is bound and all three number lists exist.
		if (null == mService || null == mVoLTE_phoneNumbers ||
		    null== mVoLTE_VideoEnableNumbers || null == mVoLTE_InvalidNumbers
		   ) {
		    return;
	    }

		ArrayList<String> VoLTE_phoneNumbers;
		boolean isVoLTEQueryResultChanged = false;
		synchronized (mSyncObj)
		{
			// Only the list reference is taken under the lock; the loop then iterates that list
			// without holding it.
			VoLTE_phoneNumbers = mVoLTE_phoneNumbers;
		}

		try
		{
			for (int i = 0; i < VoLTE_phoneNumbers.size(); i++)
			{
				String phoneNumber = VoLTE_phoneNumbers.get(i);
				if (DEBUG)
					Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo to check VT button ");

				Bundle result = null;
				if (mService != null)
				{
					if (DEBUG)
						Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo getCapability");

					// With capability discovery off the service is asked directly; otherwise the
					// answer comes from the contact's cached capabilities.
					if (mVoLTE_CapabilityDiscoverValueOff)
					{
						if (DEBUG)
							Log.v("HtcViewContactDetailFragment",
									"CapabilityDiscovery is off then get Capability from SipPresenceService");

						result = mService.getCapability(phoneNumber);

					} else
					{
						result = getCapabilityByLocal(phoneNumber);
					}

				}
				else
				{
					if (DEBUG)
						Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo mService connection is disconnected");
				}

				if (DEBUG)
					Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo result: " + result);

				// An empty bundle, as getCapabilityByLocal returns for an unmatched number, reads
				// as not video capable and therefore marks the number invalid.
				if (result != null)
				{

					boolean isInvalid = result.getBoolean("invalid", false);
					boolean isVideoCallCapable = result.getBoolean("video_capability", false);

					if (DEBUG)
						Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo isVideoCallCapable= "
								+ isVideoCallCapable + ", invalid= " + isInvalid);

					synchronized (mSyncObj)
					{
						// Keeps each number in at most one of the two lists and records whether
						// either list actually changed, so the entries are rebuilt only on a real
						// change.
						if (isVideoCallCapable == true)
						{
							// avoid adding the number again and again
							if (!mVoLTE_VideoEnableNumbers.contains(phoneNumber)) {
								mVoLTE_VideoEnableNumbers.add(phoneNumber);
								isVoLTEQueryResultChanged = true;
							}

							if (mVoLTE_InvalidNumbers.contains(phoneNumber)) {
								mVoLTE_InvalidNumbers.remove(phoneNumber);
								isVoLTEQueryResultChanged = true;
							}

						} else
						{
							if (!mVoLTE_InvalidNumbers.contains(phoneNumber)) {
								mVoLTE_InvalidNumbers.add(phoneNumber);
								isVoLTEQueryResultChanged = true;
							}

							if (mVoLTE_VideoEnableNumbers.contains(phoneNumber)) {
								mVoLTE_VideoEnableNumbers.remove(phoneNumber);
								isVoLTEQueryResultChanged = true;
							}

						}
					}

				}
			}// for

		} catch (Exception e) {
			// Any failure stops the remaining numbers but changes already made still trigger the
			// rebuild below.
			Log.e("HtcViewContactDetailFragment", "", e);
		}

		// The rebuild is posted to the UI thread because this method may run elsewhere.
		if (isVoLTEQueryResultChanged) {
			final Activity thisActivity = getActivity();
			if (null == thisActivity || mbDestroy) { return; }

			thisActivity.runOnUiThread( new ForceReBuildEntryExecution(this) );
		}
	}

	// Builds a capability bundle for the number from the contact's cached VoLTE capabilities
	private Bundle getCapabilityByLocal(String phoneNumber)
	{
		long currentTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		long expireTime = ContactsUtils.getVoLTECapabilityExpireTime();

		HtcContactInfo info = getContactInfo();
		if (info != null)
		{
			ArrayList<HtcContactInfo.VoLTECapleCache> cacheList = info.mVoLTENumberCapableMap;
			if (cacheList != null)
			{
				for (HtcContactInfo.VoLTECapleCache capabiliytCache : cacheList)
				{
					// Every cache entry matching the number is applied in turn, so the last match
					// wins.
					if (capabiliytCache != null && !TextUtils.isEmpty(capabiliytCache.number) && !TextUtils.isEmpty(phoneNumber))
					{
						boolean isSame = HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(capabiliytCache.number, phoneNumber);

						if (isSame)
						{
							boolean capable = false;

							// A cached capability is used only within the expire time; otherwise
							// video is reported as unavailable while the invalid and non-VoLTE
							// flags are still copied.
							if (capabiliytCache.updateTIme - currentTime < expireTime)
							{
								capable = capabiliytCache.isCapable;
							} else
							{
								capable = false;
							}
							bundle.putBoolean("video_capability", capable);
							bundle.putBoolean("invalid", capabiliytCache.isInValid);
							// Audio capability is always reported true for a matched number.
							bundle.putBoolean("audio_capability", true);

							bundle.putBoolean("non_volte", capabiliytCache.isNonVolte);

						}
					}
				}
			}
		}

		return bundle;
	}

	public void updateVoLTEContacts(boolean isRefresh)
	{

		ArrayList<String> VoLTE_phoneNumbers;
		synchronized (mSyncObj)
		{
			VoLTE_phoneNumbers = mVoLTE_phoneNumbers;
		}

		// Without a bound service the request is remembered in a flag so the query can be sent
		// once the service connects.
		if (mService != null) {
			try {
				for (int i = 0; i < VoLTE_phoneNumbers.size(); i++) {
					String phoneNumber = VoLTE_phoneNumbers.get(i);

					// Outside the AT&T EAB behaviour a refresh bypasses both the service cache and
					// the already-queried list; otherwise each number is queried at most once per
					// list.
					if (!FeatureUtil.isATTEABBehavior()) {
						if (isRefresh){
							mService.fetchVideoCallAvailabilityIgnoreCache(phoneNumber, mVoLTEFetchCallback);
						} else{
							// The queried list prevents a second fetch for the same number on
							// non-refresh updates.
							boolean isNumberQueried = VoLTE_phoneNumbersAlreadyQueried.contains(phoneNumber);
							if(!isNumberQueried){
								mService.fetchVideoCallAvailability(phoneNumber, mVoLTEFetchCallback);
								VoLTE_phoneNumbersAlreadyQueried.add(phoneNumber);
							}
						}
					} else{
						boolean isNumberQueried = VoLTE_phoneNumbersAlreadyQueried.contains(phoneNumber);
						if(!isNumberQueried){
							// In the AT&T EAB behaviour only the video and IPME query is used, and
							// refresh has no effect.
							mService.queryVideoAndIPMECapability(phoneNumber, mRCSCallback, true);
							VoLTE_phoneNumbersAlreadyQueried.add(phoneNumber);
						}
					}

				}
			} catch (RemoteException e) {
				Log.d("HtcViewContactDetailFragment",  "VoLTE, RemoteException while calling VoLTE service API",
						e);
			} catch (NullPointerException e) {
				// A null number list or queried list ends up here and stops the remaining queries.
				Log.e("HtcViewContactDetailFragment",  "VoLTE startQuery nullpointer exception",e );
			}
		} else {
			Log.d("HtcViewContactDetailFragment",  "VoLTE, mService is null, set mVolTE_send_query_after_service_connecte"
				+"d to true");
			mVoLTE_send_query_after_service_connected = true;
		}
	}



	private void launchEnhanceScreen(){
		try{
		    HtcContactInfo contactinfo=getContactInfo();
		    if(contactinfo!=null){
		        ArrayList<String>phoneList = new ArrayList<String>( 8 );
                int l;
                // Only non-empty numbers are collected; with none, no Intent is sent.
                if(null != contactinfo.mNumberList && (l = contactinfo.mNumberList.size()) > 0  ){
                    for(int i=0; i!=l; ++i){
                        final HtcContactInfo.ContactInfoEntry cie = contactinfo.mNumberList.get( i );
                        if((null != cie) && (!TextUtils.isEmpty(cie.mData))){
                            phoneList.add( cie.mData );
                        }
                    }
                }
                if(phoneList.size() > 0) {
                    // The name list parallels the number list one to one, repeating the display
                    // name for every number.
                    final ArrayList<String> nameList = new ArrayList<String>( phoneList.size() );
                    {
                        for( int i = 0, s=phoneList.size(); i < s; ++i	)
                        {
                            nameList.add(contactinfo.sDisplayName);
                        }
                    }
                    // Mode is "2" for more than one number and "1" for exactly one.
                    final String sMode = ((1<phoneList.size() )? "2":"1");
                    Intent intent=null;
                    intent = new Intent("com.cmdm.rcs.RCSEntryAction");
                    intent.putStringArrayListExtra("MsisdnList", phoneList);
                    intent.putStringArrayListExtra("NameList", nameList);
                    intent.putExtra("Mode",sMode);
                    startActivity(intent);
                }
		    }
		} catch(ActivityNotFoundException e) {
			Log.w("HtcViewContactDetailFragment", "launchEnhanceScreen, Trying to launch the action intent but activity handler cannot be found", e);
		}
	}//private void launchEnhanceScreen()

	private void launchProfileSyncService(){
		if(FeatureUtil.isCMCCRCS()){
            final HtcContactInfo contactInfo = getContactInfo();
            // Profile sync is launched only for writable contacts that are not stored on the SIM.
            if(contactInfo != null && !contactInfo.isSimType() && contactInfo.isWritable()){
                // The last argument tells the sync service whether the contact already has a raw
                // photo.
                if(contactInfo.bmRawPhoto==null){
                    final long contactId = contactInfo.mContactId;
                    ProfileSyncService.launchProfileSyncService(mAppContext, contactId, false);
                }else{
                    final long contactId = contactInfo.mContactId;
                    ProfileSyncService.launchProfileSyncService(mAppContext, contactId, true);
                }
            }
		}
	}

	private void executeDelayActivityResultAction()
	{
		if( null != mDelayActivityResultAction)
		{
			// The runnable reads mDelayActivityResultAction when it runs, so the fields are
			// cleared only after execute() has been handed the runnable; whether the action is
			// still set at that moment depends on when execute() invokes it.
			mDelayActivityResultAction.execute(getDelayActivityResultActionRunnable());
			mDelayActivityResultAction = null;
			mDelayActivityResultActionRunnable = null;
		}
	}//private void executeDelayActivityResultAction()

	private Runnable getDelayActivityResultActionRunnable()
	{
		if(null == mDelayActivityResultActionRunnable)
		{
			mDelayActivityResultActionRunnable = new Runnable(){

				@Override
				public void run()
				{
					// Guards against the action having been cleared before this runnable ran;
					// nothing is handled in that case.
					if(null != mDelayActivityResultAction)
					{
						final int localRequestCode = mDelayActivityResultAction.getRequestCode();
						final Intent localData = mDelayActivityResultAction.getData();
						if(null != localData)
						{
							if(DEBUG)Log.d("HtcViewContactDetailFragment", "Execute delay DelayActivityResultAction localRequestCode: " + localRequestCode);
							// Request codes with no case here are ignored, as is a pending action
							// whose result Intent is null.
							switch(localRequestCode)
							{
							case 1001:
								handleResultFromCamera(localData);
								break;
							case 1004:
								savePhotoFromGetContent(localData);
								break;
							case 983043:
								handleResultFromAlbum(localData);
								break;
							default:
								break;
							}//switch(localRequestCode)
						}//if(null != localData)
					}//if(null != mDelayActivityResultAction)
				}//public void run()

			};
		}//if(null == mDelayActivityResultActionRunnable)
		return mDelayActivityResultActionRunnable;
	}//private Runnable getDelayActivityResultActionRunnable()

}
