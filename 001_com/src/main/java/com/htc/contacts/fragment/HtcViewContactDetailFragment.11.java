package com.htc.contacts.fragment;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.htc_permissions.PermissionHelperInterface;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.IRCSCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryCallback;
import com.htc.eab.sippresenceservice.service.RCSCapability;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib2.opensense.social.SocialManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment  implements
		ContactsUtils.DeleteListener, SocialManager.SocialManagerConnection {
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	
	private PermissionHelperInterface mPermissionHelper = null;
	private boolean mbDestroy = false;
	
	/**
	 * Set from callbacks on other threads and read on the UI thread, so it is volatile.
	 */
	volatile boolean bForceReBuildEntry = false;

    private Object mSyncObj = new Object();
    private int mVolTE_query_result = 0;
    private ArrayList<String> mVoLTE_VideoEnableNumbers;
	private ArrayList<String> mVoLTE_InvalidNumbers;

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	switch(requestCode) {

			// When every permission is granted, the camera pick goes on; otherwise the helper
			// decides whether to open the permission request screen, using request code 103.
			case 1005:
				
				if(PermissionsUtils.checkAllPermissionGrant(grantResults)){
					
					doPickPhotoCamera();
					
				}else{
					
					if(null != mPermissionHelper){
						
						if (mPermissionHelper.checkRequestPermissionsResult(getActivity(), permissions, grantResults)) {
							if (DEBUG) Log.v("HtcViewContactDetailFragment", "ooo3 onRequestPermissionsResult not granted permission: " + mPermissionHelper.getNotGrantedString());
							
							startActivityForResult(PermissionsUtils.getHtcPermissionRequestIntent(getString(R.string.app_contacts_label),
									mPermissionHelper.getNotGrantedStrings(), mPermissionHelper.getRequestUiStyle()) , 103);
						}
						
					}
					
				}
				
				break;
				
			case 1006:
				if(PermissionsUtils.checkAllPermissionGrant(grantResults)){
					
					// Once permission is granted, entries are rebuilt so data that could not be
					// read before is shown.
					bForceReBuildEntry = true;
					dataChanged();
					
				}else{
					
					if(null != mPermissionHelper){
						
						if(mPermissionHelper.checkRequestPermissionsResult(getActivity(), permissions, grantResults)) {
							
	                        if (DEBUG) Log.v("HtcViewContactDetailFragment", "onRequestPermissionsResult not granted permission: " + mPermissionHelper.getNotGrantedString());

	                        startActivityForResult(PermissionsUtils.getHtcPermissionRequestIntent(getString(R.string.app_contacts_label),
	                                mPermissionHelper.getNotGrantedStrings(), mPermissionHelper.getRequestUiStyle()) , 103);
	                    }
						
					}
					
				}
				
				break;
		
    	}
    }

    private static class UpdateVoLTECapabilityThread extends Thread {
        WeakReference<HtcViewContactDetailFragment> fragmentRef;
        
        public UpdateVoLTECapabilityThread(HtcViewContactDetailFragment ref){
            fragmentRef = new WeakReference<HtcViewContactDetailFragment>(ref);
        }

        public void run() {
            HtcViewContactDetailFragment fragment = fragmentRef.get();

            // The thread keeps only a weak reference, so a finished fragment can be collected; the
            // update runs only while the fragment is still added.
            if(fragment != null && fragment.isAdded()) {
                fragment.updateVoLTECapability();
            } else {
                if(DEBUG) {
                    Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo fragment is removed");
                }
            }
        }
    }

    private static class UpdateVoLTEThread extends Thread {
        WeakReference<HtcViewContactDetailFragment> fragmentRef;
        boolean mIsRefresh = false;

        public UpdateVoLTEThread(HtcViewContactDetailFragment ref, boolean isRefresh){
            fragmentRef = new WeakReference<HtcViewContactDetailFragment>(ref);
            mIsRefresh = isRefresh;
        }

        public void run() {
            HtcViewContactDetailFragment fragment = fragmentRef.get();
            if(fragment != null && fragment.isAdded()) {
                fragment.updateVoLTEContacts(mIsRefresh);
            } else {
                if(DEBUG) {
                    Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo fragment is removed");
                }
            }
        }
    }

    private static class DeleteDialogCreateCompelete implements ContactsUtils.CreateDeleteDialogCompelete {
        WeakReference<HtcViewContactDetailFragment> mTarget;

        public DeleteDialogCreateCompelete(HtcViewContactDetailFragment target) {
            mTarget = new WeakReference<HtcViewContactDetailFragment>(target);
        }

        @Override
        public void dialogCreateComplete(HtcAlertDialog.Builder dialogBuilder) {
            // A null builder means no dialog is shown. The dialog is shown even if the fragment is
            // gone, but it is handed over to be managed only while the fragment is still alive.
            if (dialogBuilder != null) {
                Dialog d = dialogBuilder.show();
                if (mTarget != null) {
                    HtcViewContactDetailFragment target = mTarget.get();
                    if (target != null) {
                        target.manageDialog(d);
                    }
                }
            }
        }
    }

    public static class ForceReBuildEntryExecution implements Runnable {
        WeakReference<HtcViewContactDetailFragment> mFragmentRef;

        public ForceReBuildEntryExecution(HtcViewContactDetailFragment base) {
            mFragmentRef = new WeakReference<HtcViewContactDetailFragment>(base);
        }

        public void run() {
            final HtcViewContactDetailFragment base = mFragmentRef.get();
            // This runs later on the UI thread, so the fragment is checked again here; a destroyed
            // fragment must not rebuild its entries.
            if(base != null && !base.isDetached() && !base.mbDestroy) {
                // Setting the flag before dataChanged() makes the rebuild redo every entry instead
                // of reusing cached ones.
                base.bForceReBuildEntry = true;
                base.dataChanged();
            } else {
                Log.d("HtcViewContactDetailFragment", "VoLTE, fragment has been released, ignore ForceReBuildEntry ");
            }
        }
    }

    public static class AvailabilityFetchCallback extends ISipPresenceQueryCallback.Stub {
        WeakReference<HtcViewContactDetailFragment> mFragmentRef;

        public AvailabilityFetchCallback(HtcViewContactDetailFragment base) {
            mFragmentRef = new WeakReference<HtcViewContactDetailFragment>(base);
        }


        public void onAvailabilityResult(int resultCode, boolean  isVideoCallAvailable, String phoneNumber) throws RemoteException
        {
            Log.d("HtcViewContactDetailFragment", "VoLTE, onAvailabilityResult,isVideoCallAvailable=" + isVideoCallAvailable);

            final HtcViewContactDetailFragment base = mFragmentRef.get();
            // Callbacks arrive on a binder thread, possibly after the fragment is gone; the weak
            // reference and the isDetached and mbDestroy checks keep a late reply from touching a
            // released fragment.
            if(base != null && !base.isDetached() && !base.mbDestroy) {
                Log.d("HtcViewContactDetailFragment", "VoLTE, onAvailabilityResult,mVoLTE_VideoEnableNumbers.size=" + base.mVoLTE_VideoEnableNumbers.size());

                base.mVolTE_query_result = resultCode;
                // When this returns true the result code is still stored, but neither list is
                // changed and no rebuild is posted.
                if (!FeatureUtil.isVzWEABBehavior()) {
                    // Both number lists are shared with other threads, so they are changed only
                    // while holding mSyncObj.
                    synchronized (base.mSyncObj) {
                        if (isVideoCallAvailable) {
                            // The contains check keeps each number in the video-enabled list at
                            // most once, even when the same number is queried again.
                            if (!base.mVoLTE_VideoEnableNumbers.contains(phoneNumber)) {
                                base.mVoLTE_VideoEnableNumbers.add(phoneNumber);
                            }
                        } else {
                            // result code 2: invalid number
                            if (resultCode == 2) {
                                // The invalid list has no duplicate check, so repeated replies for
                                // one number add it again.
                                base.mVoLTE_InvalidNumbers.add(phoneNumber);
                            }
                            base.mVoLTE_VideoEnableNumbers.remove(phoneNumber);
                        }
                    }
                    // Rebuilding entries touches views, so it is posted to the UI thread;
                    // mbDestroy is checked again because the fragment may have been destroyed
                    // while the lists were updated.
                    Activity activityCP = base.getActivity();
                    if (activityCP != null && !base.mbDestroy) {
                        activityCP.runOnUiThread(new HtcViewContactDetailFragment.ForceReBuildEntryExecution(base));
                    }
                }
            } else {
                Log.d("HtcViewContactDetailFragment", "VoLTE, fragment has been released, ignore availablity response");
            }
        }

        /**
         * Clearing the reference makes any reply that arrives afterwards fall into the released
         * branch and be ignored.
         */
        public void clearFragmentReference() {
            mFragmentRef.clear();
        }

        @Override
        public void onCapabilityResult(int resultCode, String[] uris, String[] videoCapabilities, String[] audioCapabilities) {
        }

        @Override
        public void onAvailabilityResultExt(int resultCode, boolean video_call_availability, boolean audio_call_availability,
                String phoneNumberOrSipUri) {
        }
    }

    public static class RCSQueryCallback extends IRCSCallback.Stub {
        WeakReference<HtcViewContactDetailFragment> mFragmentRef;

        public RCSQueryCallback(HtcViewContactDetailFragment base) {
            mFragmentRef = new WeakReference<HtcViewContactDetailFragment>(base);
        }

        @Override
        public void onQueryResult(boolean success, String contact, RCSCapability capability) throws RemoteException {
            // A null capability is dropped before the fragment is even looked up, so no field
            // changes and no rebuild happens.
            if(capability == null) {
                Log.e("HtcViewContactDetailFragment", "VoLTE RCS Query Result: Failure with Capability is NULL");
                return;
            }

            boolean isVideoCallAvailable = capability.isVideoCallCapable();
            Log.d("HtcViewContactDetailFragment", "VoLTE RCS Query Result: isVideoCallAvailable=" + isVideoCallAvailable);

            final HtcViewContactDetailFragment base = mFragmentRef.get();

            if(base != null && !base.isDetached() && !base.mbDestroy) {
                Log.d("HtcViewContactDetailFragment", "VoLTE, RCS Query Result: mVoLTE_VideoEnableNumbers.size=" + base.mVoLTE_VideoEnableNumbers.size());

                // The RCS reply has no result code, so success is mapped to 1 and failure to 0 in
                // the same field the SIP callback uses.
                base.mVolTE_query_result = (success)? 1: 0;

                if (!FeatureUtil.isVzWEABBehavior()) {
                    synchronized (base.mSyncObj) {
                        if (isVideoCallAvailable) {
                            if (!base.mVoLTE_VideoEnableNumbers.contains(contact)) {
                                base.mVoLTE_VideoEnableNumbers.add(contact);
                            }
                        } else {
                            // RCS status 2: invalid contact
                            if (capability.getRCSStatus() == 2) {
                                base.mVoLTE_InvalidNumbers.add(contact);
                            }
                            base.mVoLTE_VideoEnableNumbers.remove(contact);
                        }
                    }
                    Activity activityCP = base.getActivity();
                    if(activityCP != null && !base.mbDestroy) {
                        activityCP.runOnUiThread(new HtcViewContactDetailFragment.ForceReBuildEntryExecution(base));
                    }
                }
            } else {
                Log.d("HtcViewContactDetailFragment", "VoLTE, fragment has been released, ignore RCS response");
            }
        }

        public void clearFragmentReference() {
            mFragmentRef.clear();
        }
    }
	
	static class QueryContactPhotoTask extends WeakAsyncTask<Long, Void, QueryContactPhotoResult, HtcViewContactDetailFragment> {

        public QueryContactPhotoTask(HtcViewContactDetailFragment target) {
            super(target);
        }

        @Override
        protected void onPreExecute(HtcViewContactDetailFragment target) {
            super.onPreExecute(target);

            if (null != target) {
                target.setQueryContactPhotoTaskDone(false);
            }

        }

        @Override
        protected QueryContactPhotoResult doInBackground(HtcViewContactDetailFragment target, Long... params) {
            QueryContactPhotoResult oQueryContactPhotoResult = null;

            // Each early return yields null when the fragment, its activity or the resolver is
            // gone; onPostExecute still marks the task done in that case.
            if (null == target) {
                return oQueryContactPhotoResult;
            }
            try {
                Activity localActivity = target.getActivity();
                if (null == localActivity) {
                    return oQueryContactPhotoResult;
                }
                if (localActivity.isDestroyed()) {
                    return oQueryContactPhotoResult;
                }
                ContentResolver localContentResolver = localActivity.getContentResolver();
                if (null == localContentResolver) {
                    return oQueryContactPhotoResult;
                }

                long contactId = params[0];
                // Load all of the raw contacts of the aggregate contact
                ArrayList<Entity> entities = ContactsUtils.queryContactEntities(localActivity, contactId, false);

				// No raw contacts means there is nothing to choose from, so the result is null,
				// not an empty object.
				if(null == entities || entities.isEmpty()){
					Log.w("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask null == mentities|| entities.isEmpty()");
					return oQueryContactPhotoResult;
				}

                oQueryContactPhotoResult = new QueryContactPhotoResult();

                oQueryContactPhotoResult.contactId = contactId;

                if (DEBUG){
					Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask　result.contactId: " + oQueryContactPhotoResult.contactId);
				}

				int size = entities.size();

				if (DEBUG)
					Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask　size: " + size);
				
                for (int i = 0; i < size; i++) {
                    // Pre-fill every per-raw-contact list with one slot per entity so index i
                    // lines up across all lists; the loop below then uses set(i, ...), which would
                    // throw without this step. Entries stay null (or false) for any null entity or
                    // missing row.
                    oQueryContactPhotoResult.rawContact_Id.add(null);
                    oQueryContactPhotoResult.accountType.add(null);
                    oQueryContactPhotoResult.displayType.add(null);
                    oQueryContactPhotoResult.displayName.add(null);
                    oQueryContactPhotoResult.rawContactPhoto.add(null);
                    oQueryContactPhotoResult.rawContactPhoto_Id.add(null);
                    oQueryContactPhotoResult.rawContactReadOnlyAccountType.add(false);

                }

                AccountTypeManager sources = AccountTypeManager.getInstance(localActivity);

				String accountType ;
				String dataSet;

                // Slot i always describes entities.get(i); a null entity leaves its slot at the
                // defaults from the loop above.
                for (int i = 0; i < size; i++) {

                    Entity e = entities.get(i);
                    if(e != null){

						ContentValues values = e.getEntityValues();

                        long rawContactId = (Long) values.getAsLong(ContactsContract.RawContacts._ID);

                        if (DEBUG)Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask rawContactId: " + rawContactId);
                                
                        oQueryContactPhotoResult.rawContact_Id.set(i, rawContactId);

						 accountType = values.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE);
                         oQueryContactPhotoResult.accountType.set(i, accountType);
                         
						 dataSet = values.getAsString(ContactsContract.RawContacts.DATA_SET);
                         AccountType source = sources.getAccountType(accountType, dataSet);
                         
                         CharSequence csDisplayLabel = source.getDisplayLabel(localActivity);
                         oQueryContactPhotoResult.displayType.set(i, csDisplayLabel.toString());

                          // A raw contact with several photo rows keeps the last one seen, since
                          // each match overwrites slot i. The continue only skips the name check
                          // for that row.
                          for (Entity.NamedContentValues ncv : e.getSubValues()) {
                              if(ncv != null) {
                                  ContentValues cv = ncv.values;
                                  if(cv != null && cv.containsKey(ContactsContract.Data.MIMETYPE) &&
                                  ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(cv.get(ContactsContract.Data.MIMETYPE))) {

                                      long lPhotoId = cv.getAsLong(ContactsContract.Data._ID);

                                      Bitmap bmPhoto = com.htc.contacts.util.PhotoUtils.loadThumbnail(localContentResolver,lPhotoId);
                                      if (DEBUG)Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask lPhotoId: " + lPhotoId);
                                               
                                      oQueryContactPhotoResult.rawContactPhoto.set(i, bmPhoto);

                                      oQueryContactPhotoResult.rawContactPhoto_Id.set(i, lPhotoId);
                                      continue;
                                  } else if (cv != null
                                          && cv.containsKey(ContactsContract.Data.MIMETYPE)
                                          && ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                                                  .equals(cv.get(ContactsContract.Data.MIMETYPE))) {
                                      // DATA1 of a structured-name row is the display name; if
                                      // several name rows exist, the last one wins.
                                      String display_name = (String) cv.getAsString(ContactsContract.Data.DATA1);
                                      oQueryContactPhotoResult.displayName.set(i, display_name);
                                  }
                              }

                        }

                        // Read-only is the inverse of whether the account type allows writes, and
                        // is stored per raw contact so the caller can tell which photos may be
                        // changed.
                        boolean readonly = !source.areContactsWritable();
                        if (DEBUG)Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask readonly: " + readonly);

						oQueryContactPhotoResult.rawContactReadOnlyAccountType.set(i, readonly);

                    }

                }

                // The aggregate's chosen photo id is read from the first row of its data
                // directory, since PHOTO_ID is the same on every row. If there are no rows,
                // contactPhoto_id stays 0.
                Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, oQueryContactPhotoResult.contactId),ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                Cursor cursor = localContentResolver.query(uri, new String[] {ContactsContract.Contacts.PHOTO_ID},null, null, null);
                
                if (cursor != null) {
					if(cursor.moveToNext()){
						
						oQueryContactPhotoResult.contactPhoto_id = cursor.getLong(0);

					}
					
                    cursor.close();
                }

                if (DEBUG)Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask　result.contactPhoto_id: " + oQueryContactPhotoResult.contactPhoto_id);
    
            } catch (Exception e) {
				Log.w("HtcViewContactDetailFragment", "doInBackground e", e);
				oQueryContactPhotoResult  = null;
            }

            return oQueryContactPhotoResult;
        }

        @Override
        protected void onPostExecute(HtcViewContactDetailFragment target, QueryContactPhotoResult result) {
            super.onPostExecute(target, result);

            if (null != target) {
                // set task done
                target.setQueryContactPhotoTaskDone(true);
                // dismiss progress
                target.dismissqueryContactPhotoProgress();
                // The task is always marked done and the progress is always dismissed, but the
                // photo chooser opens only while the fragment is attached and its activity is in
                // the foreground.
                if(target.isAdded() && target.mIsForegroundActivity){
                    target.selectContactPhoto(result);
                }
            }
        }

    }

    private static class QueryContactPhotoResult {
        long contactId = 0L;
        ArrayList<Long> rawContact_Id = new ArrayList<Long>();
        ArrayList<String> accountType = new ArrayList<String>();
        ArrayList<String> displayType = new ArrayList<String>();
        ArrayList<String> displayName = new ArrayList<String>();
        ArrayList<Bitmap> rawContactPhoto = new ArrayList<Bitmap>();
        ArrayList<Long> rawContactPhoto_Id = new ArrayList<Long>();
        ArrayList<Boolean> rawContactReadOnlyAccountType = new ArrayList<Boolean>();
        long contactPhoto_id = 0L;
    }
	
	private static final class InvitableAccountTypesAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		
		private final ArrayList<AccountType> mAccountTypes;
		
		public InvitableAccountTypesAdapter(Context context, ArrayList<AccountType> invitableAccountTypes) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			// The list is copied and sorted by display label, so the caller's list is never
			// reordered.
			List<AccountType> types = invitableAccountTypes;
			mAccountTypes = new ArrayList<AccountType>(types.size());
			
			for (int i = 0; i < types.size(); i++) {
				mAccountTypes.add(types.get(i));
			}
			Collections.sort(mAccountTypes, new AccountType.DisplayLabelComparator(mContext));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HtcListItemBuilder viewBuilder;
			// A recycled row is reused as-is; both texts and the icon are set again on every call
			// so no old value is left behind.
			if (convertView == null) {			
				viewBuilder = new HtcListItemBuilder(mContext, 903);
			} else {
				viewBuilder = (HtcListItemBuilder) convertView;
			}
			AccountType accountType = mAccountTypes.get(position);
			final CharSequence action = accountType.getInviteContactActionLabel(mContext);
			final CharSequence label = accountType.getDisplayLabel(mContext);
			// An empty invite label gives an empty second line instead of a null one.
			if (TextUtils.isEmpty(action)) {
				viewBuilder.setListItem2Text(label.toString(), "");
			} else {
				viewBuilder.setListItem2Text(label.toString(), action.toString());
			}
			if(viewBuilder.getColorIcon() != null){
				viewBuilder.getColorIcon().setColorIconImageDrawable(accountType.getDisplayIcon(mContext));
			}
			
			return viewBuilder;
		}

		@Override
		public int getCount() {
			return mAccountTypes.size();
		}

		@Override
		public AccountType getItem(int position) {
			return mAccountTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}
	}
}
