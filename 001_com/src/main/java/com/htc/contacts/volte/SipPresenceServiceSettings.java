/*
 * Caches VoLTE and video-call settings read from a bound remote presence-query service, so callers
 * can read them synchronously through static getters. bindAndSyncSettings binds the service when
 * no reference is held and defers its runnable until onServiceConnected refreshes the cache;
 * otherwise it refreshes at once and runs the runnable immediately. All state is static and shared
 * by every caller, and the getters return false until a sync succeeds. unbind releases the binding
 * and drops the reference, so the next bindAndSyncSettings binds again.
 */
package com.htc.contacts.volte;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.FeatureUtil;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;

public class SipPresenceServiceSettings {

    private static final String TAG = "SipPresenceSettings";

    private static boolean cachedVideocallProvisioned = false;
    private static boolean cachedVTEnabled = false;
    private static boolean cachedVolteEnabled = false;
    private static boolean cachedVolteDisabledInNetwork = false;
    private static ISipPresenceQueryService sipPresenceService = null;
    /**
     * Holds at most one pending callback: a second bindAndSyncSettings before the connection
     * arrives replaces the first runnable.
     */
    private static Runnable runnableWhenServiceConnected = null;
    /**
     * Set from the bindService result so that unbind calls unbindService only when a bind
     * succeeded.
     */
    private static boolean isServiceBound = false;
    private static boolean cachedIsVoLTEVideoCallingFunctionEnabled = false;

    private static ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "service connected");
            sipPresenceService = ISipPresenceQueryService.Stub.asInterface(service);
            // The cache is refreshed before the pending callback runs, so the callback sees fresh
            // values; clearing it afterwards makes it run once.
            syncVoLTE_and_VT_settings();
            if (runnableWhenServiceConnected != null) {
                runnableWhenServiceConnected.run();
                runnableWhenServiceConnected = null;
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "VoLTE, onServiceDisconnected");
            // Only the reference is cleared; cached values and isServiceBound keep their state,
            // and a null reference makes the next bindAndSyncSettings bind again.
            sipPresenceService = null;
        }
    };

    public static boolean isVTEnabled() {
        return cachedVTEnabled;
    }

    public static boolean isVoLTEEnabled() {
        return cachedVolteEnabled;
    }

    public static boolean isVoLTEDisabledInNetwork() {
        return cachedVolteDisabledInNetwork;
    }

    public static boolean isVideoCallProvisioned() {
        return cachedVideocallProvisioned;
    }

    public static void bindAndSyncSettings(Runnable runAfterSyncCompleted) {
        if (sipPresenceService == null) {
            // The runnable runs only from onServiceConnected, so it stays pending if binding is
            // skipped or fails.
            runnableWhenServiceConnected = runAfterSyncCompleted;
            bindSipPresenceService();
            return;
        }

        syncVoLTE_and_VT_settings();
        if (runAfterSyncCompleted != null) {
            runAfterSyncCompleted.run();
        }
    }
    public static void unbind() {
        if(isServiceBound) {
            Log.d(TAG, "unbind SipPresenceService");
            PeopleApp.getInstance().unbindService(connection);
            isServiceBound = false;
        }
        sipPresenceService = null;
    }

    /**
     * A RemoteException ends the refresh silently, so fields after the failing call keep their
     * earlier values.
     */
    private static void syncVoLTE_and_VT_settings() {
        try {
            Log.d(TAG, "sync volte vt on/off");
            if (sipPresenceService != null) {
                cachedVideocallProvisioned = sipPresenceService.isVideoCallProvisioned();
                cachedVolteEnabled = sipPresenceService.isVolteEnabled();
                cachedVTEnabled = sipPresenceService.isVTCallingEnabled();
                cachedVolteDisabledInNetwork = sipPresenceService.isVolteDisableByNetwork();
                cachedIsVoLTEVideoCallingFunctionEnabled = VoLTEUtils.isVoLTEVideoCallingFunctionEnabled(null);
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Performs the same refresh as the private sync, but with a service reference supplied by the
     * caller and without binding; a null argument leaves the cache unchanged.
     */
    public static void syncVoLTE_and_VT_settingsByExistingService(ISipPresenceQueryService sipservice) {
        try {
            Log.d(TAG, "sync volte vt on/off by existing service");
            if (sipservice != null) {
                cachedVideocallProvisioned = sipservice.isVideoCallProvisioned();
                cachedVolteEnabled = sipservice.isVolteEnabled();
                cachedVTEnabled = sipservice.isVTCallingEnabled();
                cachedVolteDisabledInNetwork = sipservice.isVolteDisableByNetwork();
                cachedIsVoLTEVideoCallingFunctionEnabled = VoLTEUtils.isVoLTEVideoCallingFunctionEnabled(null);
            }
        } catch (RemoteException ex) {
        }
    }

    public static boolean isVoLTEVideoCallingFunctionEnabledFromCache(){
        return cachedIsVoLTEVideoCallingFunctionEnabled;
    }

    private static void bindSipPresenceService() {
        // With the feature flag off, nothing is bound and isServiceBound stays as it was.
        if (FeatureUtil.isVoLTE_VT_enable()) {
            Log.d(TAG, "bind sippresenceservice");
            final Intent serviceIntent = new Intent("com.htc.volte.intent.action.discover_fetch_contact");
            serviceIntent.setPackage("com.htc.eab.sippresenceservice");
            final boolean bindResult = PeopleApp.getInstance().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "VoLTE, Bind SipPresenceQueryService result: " + bindResult);
            isServiceBound = bindResult;
            // After a failed bind, unbindService is still called to release the connection, and
            // isServiceBound stays false so that unbind skips it.
            if (!bindResult) {
                PeopleApp.getInstance().unbindService(connection);
                Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
            }
        }
    }
}
