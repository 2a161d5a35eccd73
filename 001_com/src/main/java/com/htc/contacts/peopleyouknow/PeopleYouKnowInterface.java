/*
 * Loads the login-enabled social-network plugins into a map keyed by plugin id. It then serves
 * their names, account types, icons and request-dialog strings, and drives friend requests,
 * ignores and profile opens through them. readPlugin must run before the other instance methods:
 * the request and profile methods use the map without a null check, while the getters return empty
 * values when it is null. Each request binds the plugin's service, calls it and unbinds. A
 * successful request, and every ignore, is recorded by updating the suggestion request table
 * through the contacts provider. readPluginBmp builds a second map of icons from the loaded
 * plugins.
 */
package com.htc.contacts.peopleyouknow;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PeopleYouKnowInterface {
    private static final String TAG = "PeopleYouKnow";
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    
    public static final String SCHEDULE_PEOPLE_YOU_KNOW_DUE_ACTION = "com.htc.peopleyouknow.PEOPLE_YOU_KNOW_SCHEDULE_DUE";
    public static final String PEOPLE_YOU_KNOWN_START_SEARCH = "com.htc.peopleyouknow.startsearch";
    public static final String PEOPLE_YOU_KNOWN_END_SEARCH = "com.htc.peopleyouknow.endsearch";
    
    public static final int DETAILS_MIMETYPE_EMAIL         = 1;
    public static final int DETAILS_MIMETYPE_BIRTHDAY      = 2;
    public static final int DETAILS_MIMETYPE_LOCATION      = 3;
    public static final int DETAILS_MIMETYPE_TITLE         = 4;
    public static final int DETAILS_MIMETYPE_COMPANY       = 5;
    public static final int DETAILS_MIMETYPE_BIO           = 6;
    public static final int DETAILS_MIMETYPE_TWEETS        = 7;
    public static final int DETAILS_MIMETYPE_FOLLOWING     = 8;
    public static final int DETAILS_MIMETYPE_FOLLOWERS     = 9;

    /**
     * Values stored in the type column of the suggestion request table; the methods below move
     * rows from one of these values to another.
     */
    public static final int TYPE_SUGGESTION = 1;
    public static final int TYPE_SUGGESTION_IGNORED = 2;
    public static final int TYPE_SUGGESTION_REQUESTED = 3;
    public static final int TYPE_SUGGESTION_REMOVED = 4;

    public static Uri SUGGESTION_REQUEST_TABLE_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "peopleyouknow/suggestion_requests");
    public static Uri SUGGESTION_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "peopleyouknow/suggestionlist");
    /**
     * The suggestion list filtered by a type query parameter of 2, the ignored value.
     */
    public static Uri IGNORES_URI = SUGGESTION_URI.buildUpon().appendQueryParameter("type", Integer.toString(TYPE_SUGGESTION_IGNORED)).build();
    public static Uri DATAMARK_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "peopleyouknow/datamark");
    public static Uri DETAILS_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "peopleyouknow/friend_details");
    
    /**
     * Replaced as a whole by readPlugin; the request methods also replace single entries with
     * fresh clones when binding fails, so callers should look plugins up here rather than keep
     * references.
     */
    private Map<Long, PeopleYouKnowPlugin> mPluginMap = null;
    /**
     * Stays null until readPluginBmp runs with a loaded plugin map; a plugin whose package cannot
     * be found gets no entry.
     */
    private Map<Long, Bitmap> mPluginBitmapMap = null;
    
    public void readPlugin(Context context) {
        mPluginMap = PeopleYouKnowHost.getLoginEnabledPluginsAndUpdateDB(context);
    }
    
    /**
     * Rebuilds the icon map from scratch on each call, and does nothing when readPlugin has not
     * run or context is null.
     */
    public void readPluginBmp(Context context) {
        if(mPluginMap!=null && context!=null) {
            mPluginBitmapMap = new HashMap<Long, Bitmap>();
                
            PackageManager pm = context.getPackageManager();
                  
            for (PeopleYouKnowPlugin plugin : mPluginMap.values()) {
                try {
                    Resources res = pm.getResourcesForApplication(plugin.mComponent.getPackageName());
                      
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // inScaled false decodes the icon at its stored pixel size instead of scaling
                    // it to the device density.
                    opts.inScaled = false;
                    
                    Bitmap buffer = BitmapFactory.decodeResource(res, plugin.mIconResourceID, opts);
                    mPluginBitmapMap.put(plugin.getID(), buffer);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "NameNotFoundException:  "+ plugin.mComponent.getPackageName());
                }
            }
        }
    }
    
    /**
     * Returns the plugin's own title string when it declares one, else this app's default; yields
     * an empty string when plugins are not loaded, the id is unknown or the plugin package cannot
     * be found.
     */
    public String getPluginRequestDlgTitleString(Context context, long plugin_id) {
        if(mPluginMap==null) return "";
        
        String strRet = "";
                
        PeopleYouKnowPlugin plugin = mPluginMap.get(plugin_id);
        if(plugin==null) return strRet;
 
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(plugin.mComponent.getPackageName());
            
            // A resource id of 0 means the plugin supplied no string, so the local default is
            // used.
            if(plugin.mRequestDlgTitleStringID==0) strRet = context.getString(R.string.dialog_title_people_you_know_request);
            else strRet = res.getString(plugin.mRequestDlgTitleStringID);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPluginRequestDlgTitleString failed");
        }

        return strRet;
    }
    
    /**
     * Same lookup as the title, with friend_item_name passed as the format argument to whichever
     * string is chosen.
     */
    public String getPluginRequestDlgContentString(Context context, long plugin_id, String friend_item_name) {
        if(mPluginMap==null) return "";
        
        String strRet = "";
                
        PeopleYouKnowPlugin plugin = mPluginMap.get(plugin_id);
        if(plugin==null) return strRet;
 
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(plugin.mComponent.getPackageName());
            
            if(plugin.mRequestDlgContentStringID==0) strRet = context.getString(R.string.dialog_msg_people_you_know_request, friend_item_name);
            else strRet = res.getString(plugin.mRequestDlgContentStringID, friend_item_name);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPluginRequestDlgContentString failed");
        }

        return strRet;
    }
    
    /**
     * Falls back to this app's send label when the plugin declares no button label.
     */
    public String getPluginRequestButtonLabelString(Context context, long plugin_id) {
        if(mPluginMap==null) return "";
        
        String strRet = "";
                
        PeopleYouKnowPlugin plugin = mPluginMap.get(plugin_id);
        if(plugin==null) return strRet;
 
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(plugin.mComponent.getPackageName());
            
            if(plugin.mRequestButtonLabelStringID==0) strRet = context.getString(R.string.va_send);
            else strRet = res.getString(plugin.mRequestButtonLabelStringID);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPluginRequestButtonLabelString failed");
        }

        return strRet;
    }
    
    /**
     * Two failures give different results: an empty string when plugins are not loaded, and
     * "<N/A>" for an id absent from a loaded map.
     */
    public String getPluginName(long plugin_id) {
        if(mPluginMap==null) return "";
            
        PeopleYouKnowPlugin plugin = mPluginMap.get(plugin_id);

        if(plugin==null) return "<N/A>";
        else return plugin.mSocialNetworkName;
    }
    
    public String getPluginAccountType(long plugin_id) {
        if(mPluginMap==null) return "";
        
        PeopleYouKnowPlugin plugin = mPluginMap.get(plugin_id);
        
        if(plugin==null) return "";
        else return plugin.mAccountType;
    }
    
    /**
     * Returns null both before readPluginBmp has run and for plugins whose icon could not be
     * loaded.
     */
    public Bitmap getPluginBitmap(long plugin_id) {
        if(mPluginBitmapMap==null) return null;
        else return mPluginBitmapMap.get(plugin_id);
    }
    
    /**
     * Pairs a friend uid with the plugin id that suggested it, as the items of the batch request
     * and ignore methods.
     */
    static public class FriendPlugin {
        public long plugin_id;
        public String friend_uid;
    }
    
    /**
     * updateProgress receives the zero-based index of the item just handled; isCancelled is polled
     * after each item to stop the batch.
     */
    public interface CheckPointCallback {
        public void updateProgress(int nRequestedItemCount, boolean success);
        public boolean isCancelled();
    }
    
    /**
     * Sends friend requests for every item in order, binding each distinct plugin at most once per
     * call and unbinding all of them at the end. Returns false as soon as an item names a plugin
     * id not in the map. A cancellation stops the loop but still returns true, and so do failed
     * individual requests, which reach the caller only through the callback.
     */
    public boolean requestAllFriend(Context context, List<FriendPlugin> friends, CheckPointCallback callback) {
        if(DEBUG) {
            Log.d(TAG, "requestAllFriend ");
        }
        
        int nIndex = 0;
        // Holds the plugins bound during this call, so later items for the same plugin reuse the
        // live binding.
        Map<Long, PeopleYouKnowPlugin> mPlugins = new HashMap<Long, PeopleYouKnowPlugin>(); //for collect bind service instance
        boolean allPluginsKnown = true;
        
        for (FriendPlugin plugin : friends) {
            if(DEBUG) {
                Log.d(TAG, "request friend plugindID="+plugin.plugin_id + " friendUID=" + plugin.friend_uid);
            }
            
            PeopleYouKnowPlugin pp = mPlugins.get(plugin.plugin_id);
            
            if(pp==null) {
                pp = mPluginMap.get(plugin.plugin_id);
                
                if(pp!=null) {
                    // A failed bind is retried once on a fresh clone, which replaces the entry in
                    // the plugin map; the retry's result is not checked here, and if it also fails
                    // requestFriend finds no service and returns false.
                    if(!pp.bindServiceSynchronous(context)) {
                        Log.e(TAG, "renew plugin and bind again");
                        pp = pp.clone();
                        mPluginMap.put(plugin.plugin_id, pp);
                        pp.bindServiceSynchronous(context);
                    }
                    
                    mPlugins.put(plugin.plugin_id, pp);
                }
            }
            
            if(pp==null) {
                allPluginsKnown = false;
                break;
            }
            
            // Only a request the plugin accepted marks the row as requested.
            boolean success = pp.requestFriend(plugin.friend_uid);
            if(success)
                updateRequestedStatus(context, plugin.plugin_id, plugin.friend_uid);
            
            if(callback!=null) {
                callback.updateProgress(nIndex, success);
                
                // Cancellation is checked after the current item has been reported, so the item in
                // progress always finishes.
                if(callback.isCancelled()) {                    
                    if(DEBUG) {
                        Log.e(TAG, "requestAllFriend cancelled");
                    }
                    
                    break;
                }
            }
            
            nIndex++;
        }
        
        // Runs once per bound plugin after the loop, including after a cancellation or an unknown
        // plugin id.
        for (PeopleYouKnowPlugin plugin : mPlugins.values()) {
            plugin.unbindService(context);
        }
        
        return allPluginsKnown;
    }
    
    /**
     * Single-item form of requestAllFriend: binds, retries once on a clone if binding fails,
     * requests, records a success and unbinds.
     */
    public boolean requestFriend(Context context, long plugin_ID, String friend_uid) {
        PeopleYouKnowPlugin plugin = mPluginMap.get(plugin_ID);
        
        if(plugin==null) return false;
        
        if(!plugin.bindServiceSynchronous(context)) {
            Log.e(TAG, "renew plugin and bind again");
            plugin = plugin.clone();
            mPluginMap.put(plugin_ID, plugin);
            plugin.bindServiceSynchronous(context);
        }
        
        boolean success = plugin.requestFriend(friend_uid);
        if(success)
            updateRequestedStatus(context, plugin_ID, friend_uid);
        
        plugin.unbindService(context);
        
        return success;
    }
    
    /**
     * Sets the row matching both friend uid and plugin id to the requested type, 3.
     */
    private void updateRequestedStatus(Context context, long plugin_ID, String friend_uid) {    
        ContentValues cv = new ContentValues();        
        cv.put("type", TYPE_SUGGESTION_REQUESTED);
        
        context.getContentResolver().update(SUGGESTION_REQUEST_TABLE_URI, cv, "friend_uid=? AND plugin_id=?", 
                new String[] {friend_uid, Long.toString(plugin_ID) });
    }
   
    /**
     * Sets the matching row to the ignored type, 2, without contacting the plugin; returns true
     * however many rows changed.
     */
    public boolean ignoreFriend(Context context, long plugin_ID, String friend_uid) {
        Log.d(TAG, "ignoreFriend "+friend_uid + " plugindID:"+plugin_ID);
        
        ContentValues cv = new ContentValues();
        cv.put("type", TYPE_SUGGESTION_IGNORED);
             
        context.getContentResolver().update(SUGGESTION_REQUEST_TABLE_URI, cv, "friend_uid=? AND plugin_id=?", 
                new String[] {friend_uid, Long.toString(plugin_ID) });
        
        return true;
    }
    
    /**
     * Ignores each friend in order and reports every item to the callback as successful; no plugin
     * is ever bound.
     */
    public boolean ignoreAllFriend(Context context, List<FriendPlugin> friends, CheckPointCallback callback) {
        int nIndex = 0;
        for (FriendPlugin plugin : friends) {
            Log.d(TAG, "ignore friend plugindID="+plugin.plugin_id + " friendUID=" + plugin.friend_uid);
            ignoreFriend(context, plugin.plugin_id, plugin.friend_uid);
            
            if(callback!=null) {
                callback.updateProgress(nIndex, true);
                
                if(callback.isCancelled()) {                    
                    if(DEBUG) {
                        Log.e(TAG, "ignoreAllFriend cancelled");
                    }
                    
                    break;
                }
            }
            
            try {
                // The check uses nIndex+1, so with items counted from 0 the pause follows items 9,
                // 19, 29 and so on, that is, every tenth item; a cancelled batch breaks out before
                // it would sleep.
                if((nIndex+1) % 10 == 0) Thread.sleep(200);// pause briefly every 10 items
            }
            catch (InterruptedException ex) {
                Log.e(TAG, "java.lang.InterruptedException");
            }
            
            nIndex++;
        }
        
        return true;
    }
    
    /**
     * Turns every ignored row (type 2) into removed (type 4); rows of other types are left as they
     * are.
     */
    public void removeAllSuggestion(Context context) {
        ContentValues cv = new ContentValues();
        cv.put("type", TYPE_SUGGESTION_REMOVED);
        context.getContentResolver().update(SUGGESTION_REQUEST_TABLE_URI, cv, "type=" + TYPE_SUGGESTION_IGNORED, null);
    }
    
    /**
     * The bind result is not checked, so a failed bind shows up as false from the plugin's
     * openProfile, which finds no service.
     */
    public boolean openProfile(Context context, long plugin_ID, String friend_uid) {
        PeopleYouKnowPlugin plugin = mPluginMap.get(plugin_ID);
        
        if(plugin==null) return false;
        
        plugin.bindServiceSynchronous(context);
        boolean success = plugin.openProfile(friend_uid);
        plugin.unbindService(context);
        
        return success;
    }
    
    /**
     * Returns only the time of day of the stored last sync time, in the device locale's short
     * style. Returns an empty string when no time is stored or the stored text cannot be parsed.
     */
    public static String getLastUpdateString(Context context){
        String  strSyncTime = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context.getApplicationContext()).getString("PeopleYouKnow_LastSyncTime", "");

        if(TextUtils.isEmpty(strSyncTime)) return "";
        
        // The stored text is parsed with a fixed US medium date-time format, so parsing does not
        // depend on the device locale; text in any other format yields an empty result.
        DateFormat format = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);

        Date date = null;
        try {
            date = format.parse(strSyncTime);
        } catch (ParseException e) {
            return "";
        } 
        
        DateFormat df; 
        // Only the time is kept; the date part of the sync time is dropped from the result.
        df = DateFormat.getTimeInstance(DateFormat.SHORT);

        return  df.format(date);
    }
    
}
