package com.htc.htcdialer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.util.ContactsUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.widget.DialerListItem2LineText;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;

import java.lang.ref.WeakReference;

public class Dialer extends BaseSmartSearchList implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, View.OnKeyListener,
        TextWatcher, EventDispatcher.Listener, IMethodInvokeListener, DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod {

    /** Enum of VoWifi status */
    public static enum SupportVoWifiState {
        None,
        Yes,
        No
    }

    private final static boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;


    /**
     * Cached views and data of one list item
     */
    public final static class ListItemCache {

        public HtcListItem dialerItem;

        private HtcListItemQuickContactBadge photo;

        public DialerListItem2LineText nameAndNumber;

        private HtcIconButton contactCardButton;

        private HtcListItem2LineStamp dateAndTime;

        private boolean isNumberBinded;

        //the decription for number(e.g., mobile)
        public int numberType = 1;

        public boolean isSimContact;

        private int photoType = -1;

        public Drawable mContactCard;

        public Drawable mPlus;

        private View bearerTypeView;

        private WeakReference<Dialer> mTarget = null;

        /**
         * Sentinel meaning no photo id has been bound yet; callers compare against it to decide
         * whether to rebind.
         */
        private long photoIdBinded = -999; //init value is not assigned.

		public long mContactId;

        public SearchableContactData mSearchableObject;
        
        public SearchablePhone[] mPhones;

        public int slotType = DualModeUtil.PHONE_TYPE_DEFAULT;

        private int iconType = -1;

        public String phoneNumber;

        public SearchableObjectData data;

    	public void setPersonId(long personId)
		{
			mContactId = personId;
		}

		public void setContact(SearchableContactData data){
    		mSearchableObject = data;
    	}
    	
    	public SearchableContactData getContact() {    		
    		return getContact(mContactId);
    	}

    	/**
    	 * The contactId argument is used only by the local lookup; the remote-service path
    	 * resolves from the cached data field instead.
    	 */
    	public SearchableContactData getContact(long contactId) {
    		// Resolves and caches the contact only once: nothing is looked up when one is already
    		// cached, when the id is 0, or when the cache was built without a Dialer. A lookup
    		// that returns null is retried on the next call.
    		if (mSearchableObject == null && mContactId != 0 && mTarget != null) {
    			if (!FeatureUtil.isRemoteServiceExist()) {
    				mSearchableObject = DialerService.getContactById(contactId);
    			} else {
    				// The Dialer is held weakly, so it may already be collected; then the cache
    				// stays null and no lookup happens.
    				final Dialer activity = mTarget.get();
    				if (activity != null) {
    					mSearchableObject = SearchableObjectUtils.getContact(data);
    				}					
    			}
    		}
    		return mSearchableObject;
    	}

        /**
         * May trigger a contact lookup through getContact() the first time it is called.
         */
        public boolean hasPhoto() {
            SearchableContactData cd = getContact();
            if( cd != null)
            {
                // A photo counts only for a positive photoId; zero and the negative ids are
                // treated as no photo.
                return  cd.photoId > 0;
            }
            else
            {
                return false;
            }
        }

        public long setPhotoIdBinded(long id) {
            photoIdBinded = id;
            return photoIdBinded;
        }

        public long getPhotoIdBinded() {
            return photoIdBinded;
        }

        /**
         * A null activity leaves mTarget null, which turns off contact lookup in getContact(long).
         */
        public ListItemCache(Dialer activity) {
            if (activity != null) {
                mTarget = new WeakReference<Dialer>(activity);
            }
        }

        public boolean getIsNumberBinded() {
            return this.isNumberBinded;
        }

        public boolean setIsNumberBinded(boolean binded) {
            this.isNumberBinded = binded;
            return binded;
        }
    }

    private class BarTapReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action, and a null intent, are ignored.
            if (intent != null && TextUtils.equals("com.htc.intent.action.STATUS_BAR_TAP_EVENT", intent.getAction())) {
                   if (DEBUG)Log.d("HtcDialer", "Recevie tap BAR_TAP_ACTION intent");
                   moveListViewToTop();
            }
        }

    }

    public final class DialerSearchListAdapter extends BaseSmartSearchList.SearchListAdapter {

        /**
         * Maps a TouchPal data4 tag to a photo type; any other value, an empty tag, or TouchPal
         * being off keeps currentType. A leading "*" is checked first, so it wins over the named
         * tags.
         */
        protected int getContactPhotoTypeForTouchPal(int currentType, String data4) {
            int rlt = currentType;
            if (FeatureUtil.isSupportTouchPal() && !TextUtils.isEmpty(data4)) {
                if (data4.startsWith("*")) {
                    rlt = 36;
                } else if ("TouchPal_Sales".equals(data4)) {
                    rlt = 31;
                } else if ("TouchPal_Harassment".equals(data4)) {
                    rlt = 32;
                } else if ("TouchPal_Fraud".equals(data4)) {
                    rlt = 33;
                } else if ("TouchPal_Estate".equals(data4)) {
                    rlt = 34;
                } else if ("TouchPal_Delivery".equals(data4)) {
                    rlt = 35;
                }
            }
            return rlt;
        }

        /**
         * Same tag order as getContactPhotoTypeForTouchPal, giving the matching negative photo id.
         * Those ids stay below zero, so hasPhoto() reports false for such items.
         */
        protected long getContactPhotoIdForTouchPal(long currentId, String data4) {
            long rlt = currentId;
            if (FeatureUtil.isSupportTouchPal() && !TextUtils.isEmpty(data4)) {
                if (data4.startsWith("*")) {
                    rlt = -25L;
                } else if ("TouchPal_Sales".equals(data4)) {
                    rlt = -20L;
                } else if ("TouchPal_Harassment".equals(data4)) {
                    rlt = -21L;
                } else if ("TouchPal_Fraud".equals(data4)) {
                    rlt = -22L;
                } else if ("TouchPal_Estate".equals(data4)) {
                    rlt = -23L;
                } else if ("TouchPal_Delivery".equals(data4)) {
                    rlt = -24L;
                }
            }
            return rlt;
        }

        //reutrn the number of the top item on the ListView
        @Override
        public String getLastDialNumber() {
            // Returns null unless the item at the first contact position is in section 0.
            String strNumber = null;
            SearchableObjectData soData = (SearchableObjectData) Dialer.this.getListView()
                    .getItemAtPosition(getFirstContactObjectPosition());
            if (soData != null && soData.sectionIndex == 0) {
                strNumber = getNumber(soData, true);
            }
            return strNumber;
        }

        @Override
        public Intent getLastDialIntent() {
            Intent pIntent = null;
            SearchableObjectData soData = (SearchableObjectData) Dialer.this.getListView()
                    .getItemAtPosition(getFirstContactObjectPosition());
            if (soData != null && soData.sectionIndex == 0) {
                pIntent = getLastDialPhoneIntent(soData);
                long contactid = SearchableObjectUtils.getContactId(soData);
                // Contact extras are added only for a known contact (id above 0) and a non-null
                // intent; otherwise the intent goes back as built.
                if (0 < contactid && null != pIntent) {
                    String sName = SearchableObjectUtils.getName(soData);
                    boolean bHasPhoto = Dialer.this.hasPhoto(contactid);
                    pIntent.putExtra("personId", String.valueOf(contactid));
                    if (!TextUtils.isEmpty(sName)) {
                        pIntent.putExtra("name", sName);
                    }
                    if (bHasPhoto) {
                        // Added only when true, so receivers reading the extra with a false
                        // default see the same result either way.
                        pIntent.putExtra("hasPhoto", bHasPhoto); // default is false.
                    }
                    String number = getNumber(soData, true);
                    if (!TextUtils.isEmpty(number)) {
                        // numberType goes with number and is only added when the number is
                        // non-empty.
                        pIntent.putExtra("number", number);
                        pIntent.putExtra("numberType", getCallLogPhoneType(soData));
                    }
                }
            }
            return pIntent;
        }

        @Override
        public boolean isEnabled(int position) {
            return !Dialer.this.isDividerItem(position);
        }


        /**
         * Must cover every value getItemViewType returns, 0 to 3, or the list will fail on view
         * recycling.
         */
        @Override
        public int getViewTypeCount() {
            return 4; //normal 0, divider 2, single item 1, yellow contact 3
        }


        @Override
        public int getItemViewType(int position) {
            int itemViewType = 0;

            // Driving mode uses only normal and divider views, ignoring the single-item and
            // TouchPal layouts.
            if (DrivingModeBroadCastReceiver.getIsDrivingMode()) {
                if(Dialer.this.isDividerItem(position) == true) {
                    return 2;
                } else {
                    return 0;
                }
            }

            // A lone item gets the single-item layout (1), or the yellow-contact layout (3) when
            // TouchPal applies, whatever position is asked for.
            if (getCount() == 1) {
                if( FeatureUtil.isSupportTouchPal() && Dialer.this.isYellowContactExpasion(((SearchableObjectData)getItem(0))) ) {
                	itemViewType = 3;
                } else {
                	itemViewType = 1;
                }
            } else {
                // The yellow-contact check runs before the divider check, so a yellow contact item
                // gets type 3 even if it is also a divider.
                if( FeatureUtil.isSupportTouchPal() && Dialer.this.isYellowContactExpasion((SearchableObjectData)getItem(position)) ) {
                	itemViewType = 3;
                } else if (!Dialer.this.isDividerItem(position)) {
                    itemViewType = 0;
                } else {
                    itemViewType = 2;
                }
            }
            return itemViewType;
        }
    }

    private Dialog mSaveToCotnactDialog;
    class DialogClickListener implements View.OnClickListener {
        String number;
        public DialogClickListener(String str) { number = str; }
        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
            // button1 inserts a new contact and button2 updates an existing one; both are limited
            // to the contacts package. Any other id only dismisses the dialog.
            case android.R.id.button1:
                Intent insertIntent = ContactsUtils.createInsertNumberIntent(number);
                insertIntent.setPackage("com.htc.contacts");
                DialerUtils.safeStartActivity(Dialer.this, insertIntent);
                break;
            case android.R.id.button2:
                Intent updateIntent = ContactsUtils.createUpdateNumberIntent(number);
                updateIntent.setPackage("com.htc.contacts");
                DialerUtils.safeStartActivity(Dialer.this, updateIntent);
                break;
            }
            // Dismisses and clears the dialog on every click, so one dialog handles a single
            // choice.
            if(mSaveToCotnactDialog != null) {
                mSaveToCotnactDialog.dismiss();
            }
            mSaveToCotnactDialog = null;
        }      
    }
}
