/*
 * Describes one plugin service (its component, network name, account type, icon and optional
 * dialog string ids) and wraps calls to its remote interface. bindServiceSynchronous makes the
 * asynchronous bind blocking. It starts the bind, then waits on bindWaitObj until the connection
 * callback stores the interface proxy and notifies, or until 7 seconds pass. The request, profile
 * and suggestion calls all use that proxy and return a failure value when it is null. They also
 * clear the proxy on a RemoteException, so the plugin must be bound again after any remote
 * failure.
 */
package com.htc.contacts.peopleyouknow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;
import com.htc.peopleyouknow.ContactData;
import com.htc.peopleyouknow.FriendSuggestion;
import com.htc.peopleyouknow.IPeopleYouKnowService;

public class PeopleYouKnowPlugin implements Cloneable{
    private static final String TAG = "PeopleYouKnow";
    
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    
    public ComponentName mComponent; //package and class name of people you plugin
    public String mSocialNetworkName;
    public String mAccountType;
    public int mIconResourceID;
    private boolean mShouldUploadContacts = true;
    
    public int mRequestDlgTitleStringID = 0;
    public int mRequestDlgContentStringID = 0;
    public int mRequestButtonLabelStringID = 0;
    
    /**
     * -1 until setID assigns the plugin's id.
     */
    private long ID = -1;
    
    /**
     * Set by the connection callback, cleared when a bind starts, on disconnect and on a remote
     * failure; non-null means calls can be made.
     */
    private IPeopleYouKnowService mPeopleYouKnowService;
    
    /**
     * Monitor that the binding thread waits on and the connection callback notifies.
     */
    private Object bindWaitObj = new Object();
    private PluginServiceConnection mServiceConnection = null;
    private boolean mIsBinded=false;
    
    public PeopleYouKnowPlugin(ComponentName component, String network_name, String account_type, int iconResId, boolean shouldUploadContacts) {
        mComponent = component;
        mSocialNetworkName = network_name;
        mAccountType = account_type;
        mIconResourceID = iconResId;
        mShouldUploadContacts = shouldUploadContacts;
        
        mServiceConnection = new PluginServiceConnection();
    }
    
    /**
     * Builds a fresh instance with a new service connection from the constructor fields only; ID
     * returns to -1 and the three dialog string ids return to 0.
     */
    @Override
    public PeopleYouKnowPlugin clone(){
        PeopleYouKnowPlugin plugin = null;
        plugin = new PeopleYouKnowPlugin(mComponent, mSocialNetworkName, mAccountType, mIconResourceID, mShouldUploadContacts);
        return plugin;
    }
    
    public long getID() { return ID; }
    public void setID(long id) { ID = id; }
    
    public boolean isBinded() {
        return mIsBinded;
    }
    
    /**
     * Blocks for up to 7 seconds. Service connection callbacks are delivered on the main thread,
     * so this must be called from another thread or the wait always times out.
     */
    public boolean bindServiceSynchronous(Context context) {
        // Cleared first so that a proxy from an earlier binding is not taken for the new one.
        mPeopleYouKnowService = null;
        
        Intent intent = new Intent("com.htc.peopleyouknow.plugin").setComponent(mComponent);
     
        if(!context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE|Context.BIND_DEBUG_UNBIND)) {
            Log.d(TAG, "bind service fail ! component="+mComponent);
            return false;
        }
        
        //wait binding finished
        synchronized (bindWaitObj) {
            // The null check before waiting covers a callback that has already run; its notify
            // would have been lost, and the wait would run the full timeout.
            if(mPeopleYouKnowService==null) {
                try {
                    bindWaitObj.wait(7000);
                } 
                catch (InterruptedException e) {
                    Log.e(TAG, "bindWaitObj interrupted");
                }
            }
        }
        
        // A timeout and an interrupt both end here with a null proxy and are reported as failure.
        if(mPeopleYouKnowService==null) {
            Log.d(TAG, "get interface failed");
            return false;
        }
        
        Log.d(TAG, "bindService success:"+mSocialNetworkName);
        
        mIsBinded = true;
        
        return true;
    }
    
    /**
     * Unbinds only when a bind succeeded; the bound flag is cleared either way.
     */
    public void unbindService(Context context) {
        if(mIsBinded && mServiceConnection!=null) {
            context.unbindService(mServiceConnection);
            Log.d(TAG, "UnbindService:"+mSocialNetworkName);
        }
        
        mIsBinded = false;
    }
    
    /**
     * resultCode is whatever the service wrote into its output array; 0 with null suggestions also
     * stands for no service or a remote failure.
     */
    public static class FriendSuggestionResult {
        
        public FriendSuggestionResult(FriendSuggestion[] suggestions, int _resultcode){
            resultCode = _resultcode;
            friendSuggestions = suggestions;
        }
        
        public int  resultCode;
        public FriendSuggestion[] friendSuggestions;
    }
    
    public FriendSuggestionResult getFriendSuggestion(ContactData[] contacts) {
        if(mPeopleYouKnowService==null) {
            Log.e(TAG, "mPeopleYouKnowService = null , abort ");
            return new FriendSuggestionResult(null, 0);
        }
        
        try {
            // The service writes its result code into this one-element array.
            int[] arrayResultCode = new int[1];
            FriendSuggestion[] suggestions = mPeopleYouKnowService.getFriendSuggestion(contacts, arrayResultCode);
            
            int count=suggestions==null ? 0 : suggestions.length;
            
            Log.d(TAG, "getFriendSuggestion resultCode:"+ arrayResultCode[0] + " suggestion count="+count);
            
            return new FriendSuggestionResult(suggestions, arrayResultCode[0]);
        } 
        catch (RemoteException e) {
            Log.d(TAG, "RemoteException " + e.toString());
            // Clearing the proxy makes every later call abort until the plugin is bound again.
            mPeopleYouKnowService = null;
        }
        
        return new FriendSuggestionResult(null, 0);
    }
    
    
    private class PluginServiceConnection implements ServiceConnection{

        // Android calls this when the service has been connected. 
        @Override
        public void onServiceConnected(ComponentName component, IBinder service) {
            Log.d(TAG, "service binded, component:"+component);
            // The binder is wrapped in the interface proxy before the waiting thread is woken, so
            // that thread sees a usable proxy.
            mPeopleYouKnowService = IPeopleYouKnowService.Stub.asInterface(service);
            
            synchronized (bindWaitObj) {
                // Wakes the one thread blocked in bindServiceSynchronous.
                bindWaitObj.notify();
            }
        }
  
        @Override
        public void onServiceDisconnected(ComponentName component) {
            Log.d(TAG, "service unbinded, component:"+component);
            // Called when the service's process goes away; later calls fail until a new bind.
            mPeopleYouKnowService = null;
        }
    }
    
    static final int MAX_CONTACT_COUNT = 100;
    
    /**
     * Only a result code of 1 counts as success; any other code, a missing proxy or a remote
     * failure returns false.
     */
    public boolean requestFriend(String friendUID) {
        Log.d(TAG, "requestFriend "+friendUID);
        if(mPeopleYouKnowService==null) {
            Log.e(TAG, "mPeopleYouKnowService = null , abort ");
            return false;
        }
            
        try {
            int resultCode = mPeopleYouKnowService.requestFriend(friendUID);
            if(resultCode==1) {
                Log.d(TAG, "requestFriend result:"+resultCode);
                return true;
            }
            else {
                Log.e(TAG, "requestFriend FAILED result:"+resultCode);
                return false;
            }
        } 
        catch (RemoteException e) {
            Log.d(TAG, "RemoteException " + e.toString());
            mPeopleYouKnowService = null;
        }
        return false;
    }

    /**
     * As with requestFriend, success means the service returned 1.
     */
    public boolean openProfile(String friendUID) {
        Log.d(TAG, "openProfile "+friendUID);
        if(mPeopleYouKnowService==null) {
            Log.e(TAG, "mPeopleYouKnowService = null , abort ");
            return false;
        }
            
        try {
            int resultCode = mPeopleYouKnowService.openProfile(friendUID);
            
            Log.d(TAG, "openProfile result:"+resultCode);
            return resultCode==1;
        } 
        catch (RemoteException e) {
            Log.d(TAG, "RemoteException " + e.toString());
            mPeopleYouKnowService = null;
        }
        return false;
    }

}
