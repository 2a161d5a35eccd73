/*
 * Shows a contact's detail card in a carousel fragment or, when the alternate address book feature
 * is on, hands the contact URI to an external detail activity in another package and finishes.
 * onCreate picks the path and normalises the URI with checkContactsURL and reorganizeURI. Any
 * failure falls back to the built-in carousel. Each new instance becomes the static current
 * reference, and the one it replaces is queued in a static list that a one-shot idle handler
 * drains, so only the newest instance stays open. finishAllContactDetailActivity closes the
 * current instance and every queued one at once, either directly or from a delayed runnable.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.ContactDetailLayerCarouselFragment;
import com.htc.contacts.permissions.RequestPermissionsActivity;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Set;

/*
 * Activity hosting the layered contact detail carousel.
 * 
 * */
public class ContactDetailLayerCarouselActivity extends BaseMainActivity {

    private static final String TAG = "ContactDetailLayerCarouselActivity";
    
    private ContactDetailLayerCarouselFragment mContactDetailLayerCarouselFragment = null;
    private final boolean ENABLE_FINSISHALL_ACTIVITY_IN_BACKGROUND = false;
    /**
     * Set in onDestroy so the static finishing code can skip instances already being torn down,
     * including ones destroyed without finish having been called.
     */
    protected boolean mIsDestroyed;
    private MemoryControlReceiver mMemoryControlReceiver;

    /**
     * Instances displaced by a newer one, held weakly so this static list never keeps a destroyed
     * activity alive; entries whose referent has been collected are skipped when the list is
     * drained.
     */
    private static ArrayList<WeakReference<ContactDetailLayerCarouselActivity>> mPreviousActivityRefList = new ArrayList<WeakReference<ContactDetailLayerCarouselActivity>>();
    /**
     * The most recently created instance; it is moved into the previous list when the next
     * instance's onCreate runs.
     */
    private static WeakReference<ContactDetailLayerCarouselActivity> currentActivityRef = null;
    /**
     * Cleared by the memory release broadcast; the delayed runnable finishes activities only if
     * this is still false when it fires.
     */
    private static boolean bEnterContactDetail = false;
    private static Runnable finishAllContactDetailRunnable = new Runnable() {
        public void run() {
            if (DEBUG) Log.v(TAG, "finishAllContactDetailRunnable bEnterContactDetail=" + bEnterContactDetail);
            if (!bEnterContactDetail) {
                finishAllContactDetailActivity();
            }
        }
    };

    /**
     * Created with the looper of the thread that first loads this class, so the delayed runnable
     * runs on that thread.
     */
    private static Handler mHandler = new Handler();

    private class MemoryControlReceiver extends BroadcastReceiver {
        
        public static final String ACTION_MEMORY_RELEASE_IN_BACKGROUND = "com.htc.intent.action.NOTIFY_ENTER_HOME";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast posts another copy of the runnable without removing earlier
            // ones, so several may be pending; each re-checks the flag when it runs.
            if (ACTION_MEMORY_RELEASE_IN_BACKGROUND.equals(intent.getAction())) {
                if (DEBUG) Log.v(TAG, "Received broadcast to release contact detail in background");
                bEnterContactDetail = false;
                // finish all contact detail activities after a delay unless one is entered again
                mHandler.postDelayed(finishAllContactDetailRunnable, 15000L);
            }
        }
        
    }
    
    /**
     * Runs when the looper's queue next goes idle, after the new instance's pending startup
     * messages have been handled.
     */
    private static class BaseClosePreviousActivityHandler implements MessageQueue.IdleHandler {

        @Override
        public boolean queueIdle() {
            for (WeakReference<ContactDetailLayerCarouselActivity> activityRef : mPreviousActivityRefList) {
                if (activityRef != null) {
                    ContactDetailLayerCarouselActivity previousActivity = activityRef.get();
                    // Skips instances already finishing or destroyed so finish is not called
                    // twice; for example, after A and then B are created the list holds A, this
                    // finishes A, and B remains current.
                    if (previousActivity != null && !previousActivity.isFinishing() && !previousActivity.mIsDestroyed) {
                        if (DEBUG) Log.v(TAG, "finish previous layout activity: " + previousActivity);
                        previousActivity.finish();
                    }
                }
            }
            // Clearing drops the drained references so the next idle pass starts from an empty
            // list.
            mPreviousActivityRefList.clear();
            return false; // false for not repeat IdleHandler
        }

    }
    private BaseClosePreviousActivityHandler mClosePreviousActivityHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the permission helper returns true, all setup below is skipped.
        if (!RequestPermissionsActivity.startPermissionActivity(this)) {
            if (DEBUG) Log.d(TAG, "onCreate:"+getIntent());
    
            if (DEBUG)
                Log.d(TAG, "onCreate:" + this);
            {
                // this statement is to show action bar always no matter in landscape or portrait mode
                getActionBar().show();
            }
            if(getIntent() != null) {
                String intentTab = getIntent().getStringExtra("DefaultTab");
                // Requests for the call history tab, or with forceHTCContactCard set, always use
                // the built-in carousel even when the alternate address book feature is on.
                boolean gotoCallHistory = "PEOPLE_DETAIL_CALL_HISTORY".equals(intentTab);
                boolean forceHTCContactCard = getIntent().getBooleanExtra("forceHTCContactCard", false);
                if (FeatureUtil.supportKDDIAddressBookPlus() && !gotoCallHistory && !forceHTCContactCard) {
                    String isKDDIstyle = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(this).getString("kddi_view_contact_card_type", "0");
                    Intent kddiitent= new Intent();
                    kddiitent.setPackage("com.kddi.android.AddressbookPlus");
                    kddiitent.setClassName("com.kddi.android.AddressbookPlus", "com.kddi.android.AddressbookPlus.ContactDetailActivity");
                    Uri contactsuri = getIntent().getData();
                    // The hand-off happens only when the stored card type preference equals "0";
                    // any other stored value shows the built-in carousel.
                    if (contactsuri != null && isKDDIstyle.equals("0")) {
                        Boolean isUnknownContact =false;
                        // Contacts whose content type resolves to the unknown-item MIME type are
                        // never handed off.
                        if(getContentResolver()!= null && getContentResolver().getType(contactsuri)!=null){
                           isUnknownContact = getContentResolver().getType(contactsuri).equals("vnd.android.cursor.item/unknown");
                        }
                        // May return null when the rebuilt header is empty, and null also leads to
                        // the built-in carousel.
                        contactsuri = checkContactsURL(contactsuri);
                        if (contactsuri != null && !isUnknownContact) {
                            kddiitent.putExtra("contactsuri",contactsuri.toString());
                            try {
                                // finish runs only if startActivity did not throw; if the target
                                // activity cannot be started, the exception is caught and the
                                // built-in carousel is shown instead.
                                startActivity(kddiitent);
                                finish();
                            } catch (Exception e) {
                                Log.v(TAG, "show with HTC style with kddi class not found");
                                jumpToDefaultContactCardPanel();
                            }
                        } else {
                            Log.v(TAG, "show with HTC style");
                            jumpToDefaultContactCardPanel();
                       }
                    } else {
                            Log.v(TAG, "show with HTC style because of user define");
                            jumpToDefaultContactCardPanel();
                    }
                } else{
                    jumpToDefaultContactCardPanel();
                }
    
                // This and the registration below run on every path with an intent, including the
                // hand-off path that has already called finish.
                setNeedIpDialItems(true);
    
                // The old current instance goes into the list before being replaced, so the idle
                // handler added next finishes it.
                if (currentActivityRef != null) {
                    mPreviousActivityRefList.add(currentActivityRef);
                }
                currentActivityRef = new WeakReference<ContactDetailLayerCarouselActivity>(this);
                mClosePreviousActivityHandler = new BaseClosePreviousActivityHandler();
                // Because queueIdle returns false, the handler runs once and is then removed from
                // this thread's queue.
                Looper.myQueue().addIdleHandler(mClosePreviousActivityHandler);
            } else {
                finish();
            }
        }
    }

    /**
     * When exactly one of account_type and account_name is non-empty, that one is stripped; when
     * both or neither are present the URI comes back unchanged. Example: a URI ending
     * "?account_type=x&foo=1" comes back with the same path and only "foo=1".
     */
    private Uri checkContactsURL(Uri contactsuri) {
        String account_type = contactsuri.getQueryParameter("account_type");
        String account_name = contactsuri.getQueryParameter("account_name");
        if (DEBUG) Log.v(TAG, "checkContactsURL: " + contactsuri);
        String contactsuriString = contactsuri.toString();
        if (null != contactsuriString && (!TextUtils.isEmpty(account_type) || !TextUtils.isEmpty(account_name))) {
            // not complete account infomation in URL
            if ((TextUtils.isEmpty(account_type) || TextUtils.isEmpty(account_name))) {
                if (!TextUtils.isEmpty(account_type) ) {
                    contactsuri = reorganizeURI(contactsuri, contactsuriString, "account_type");
                } else if (!TextUtils.isEmpty(account_name)) {
                    contactsuri = reorganizeURI(contactsuri, contactsuriString, "account_name");
                }
            }
        }
        return contactsuri;
    }

    /**
     * Rebuilds the URI from the text before its last '?' and re-appends every query parameter
     * except key_type; returns null if that text is empty.
     */
    private Uri reorganizeURI(Uri contactsuri, String contactsuriString, String key_type) {
        Uri uri = null;
        int uri_header_end = contactsuriString.lastIndexOf("?");
        // Names form a set and getQueryParameter returns the first value for a name, so repeated
        // parameters collapse to one value each in the rebuilt URI.
        Set<String> keys = contactsuri.getQueryParameterNames();
        String header = contactsuriString.substring(0, uri_header_end);
        if (TextUtils.isEmpty(header)) {
            return uri;
        }
        Uri.Builder builder = Uri.parse(header).buildUpon();
        if (null != builder) {
            if (!keys.isEmpty()) {
                for (String key : keys) {
                    if (!key.equals(key_type)) {
                        String value = contactsuri.getQueryParameter(key);
                        // getQueryParameter decodes the value and appendQueryParameter encodes it
                        // again, so escaped characters survive the rebuild.
                        builder = builder.appendQueryParameter(key, value);
                    }
                }
                if (DEBUG && null != builder) {
                    Log.v(TAG, "reorganizeURI: " + builder.toString());
                }
            }
            uri = builder.build();
        }
        return uri;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fragmentManager = getFragmentManager();
        // Cached here for the getter, which therefore returns null until the first onResume.
        mContactDetailLayerCarouselFragment = (ContactDetailLayerCarouselFragment) fragmentManager.findFragmentById(id);
    }
    
    @Override
    public void onDestroy() {
        // Set before super.onDestroy so the static finishing code sees it as soon as teardown
        // starts.
        mIsDestroyed = true;
        super.onDestroy();
    }

    protected void jumpToDefaultContactCardPanel()
    {
        if (DEBUG)  Log.d(TAG, "jumpToDefaultContactCardPanel:" + getIntent());
        FragmentManager fragmentManager = getFragmentManager();

        ContactDetailLayerCarouselFragment pagerFragment = (ContactDetailLayerCarouselFragment) fragmentManager
                .findFragmentById(id);

        // Adds the fragment only if none is attached; after recreation the fragment manager
        // restores the old one, and adding again would stack a duplicate.
        if (pagerFragment == null) {
            FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.add(id, new ContactDetailLayerCarouselFragment(), TAG);
            tx.commit();
        }
        
        // commit is asynchronous, so the fragment is attached on a later pass of the main loop
        // rather than before this call returns.
        setContentView(mContentView);
    }

    public ContactDetailLayerCarouselFragment getContactDetailLayerCarouselFragment() {
        return mContactDetailLayerCarouselFragment;
    }

    /**
     * Finishes the current instance and every displaced one immediately, skipping any already
     * finishing or destroyed, then empties the list; the delayed runnable calls this.
     */
    public static void finishAllContactDetailActivity() {
        // immediately finish current activity
        if (DEBUG) Log.v(TAG, "finishAllContactDetailActivity");
        if (currentActivityRef != null) {
            ContactDetailLayerCarouselActivity currentActivity = currentActivityRef.get();
            if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.mIsDestroyed) {
                if (DEBUG) Log.v(TAG, "finish current activity");
                currentActivity.finish();
            }
        }

        // immediately finish prevoius activities
        for (WeakReference<ContactDetailLayerCarouselActivity> activityRef : mPreviousActivityRefList) {
            if (activityRef != null) {
                ContactDetailLayerCarouselActivity previousActivity = activityRef.get();
                if (previousActivity != null && !previousActivity.isFinishing() && !previousActivity.mIsDestroyed) {
                    if (DEBUG) Log.v(TAG, "finish previous layout activity: " + previousActivity);
                    previousActivity.finish();
                }
            }
        }
        mPreviousActivityRefList.clear();
    }

}
