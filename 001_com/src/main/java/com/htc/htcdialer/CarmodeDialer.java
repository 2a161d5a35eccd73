/*
 * Hosts the Dialer fragment as a car-mode activity that stays alive in the background. finish only
 * really finishes when shouldBeDestroyed or mShouldDestory is set; otherwise it moves the task to
 * the back. onCreate handles MirrorLink launch and terminate intents, binding to the MirrorLink
 * Common API service when DialerApp reports a session, and posts MSG_INIT so the handler registers
 * the automotive-mode receiver. The session-lost callback, the mode receiver and terminate intents
 * each set shouldBeDestroyed and post MSG_FINISH, so the real finish runs on the main thread. Car
 * mode is switched on in onResume and off in onPause unless DialerApp reports car mode.
 */
package com.htc.htcdialer;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.mirrorlink.android.commonapi.ICommonAPIService;
import com.mirrorlink.android.commonapi.IConnectionListener;
import com.mirrorlink.android.commonapi.IConnectionManager;
import com.mirrorlink.android.commonapi.IDeviceStatusListener;
import com.mirrorlink.android.commonapi.IDeviceStatusManager;

public class CarmodeDialer extends FragmentKeyEventHandler{
    private static final String TAG = "CarmodeDialer";
    
    /**
     * Set when the MirrorLink service connects and cleared on disconnect or teardown; the two
     * managers below are obtained from it.
     */
    private ICommonAPIService mBinder = null;
    private IConnectionManager mConnectionManager = null;
    private IDeviceStatusManager mDeviceStatusManager = null;
    private static final int MSG_FINISH = 0;
    private static final int MSG_INIT= 1;
    /**
     * Updated only by the session callback; a false value triggers destruction.
     */
    private boolean mIsMirrorLinkEstablished = false;
    private AutomotiveModeReceiver mAutomotiveReceiver;
    private MyHandler mHandler;
    /**
     * Gate for finish: while false, finish moves the task to the back instead of finishing.
     */
    private boolean shouldBeDestroyed;
    /**
     * Static, so it is shared by every instance of this activity; deInitMirrorLinkService nulls it
     * so the next init builds a fresh connection.
     */
    private static ServiceConnection mMirrorLinkServiceConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.drawable.common_app_bkg);
        
        // Window features and flags are set before super.onCreate and setContentView; the flags
        // let the dialer show over the keyguard and turn the screen on.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        Intent onCreateIntent = getIntent();
       
        if (onCreateIntent != null) {
            String action = onCreateIntent.getAction();
            Log.d(TAG, "[MirrorLink] onCreate() intent=" + action);
            // A terminate intent that starts a new instance tears down any binding and finishes at
            // once, returning before content or the handler is created, so no receiver is
            // registered.
            if ("com.mirrorlink.android.app.TERMINATE".equals(action)) {
                deInitMirrorLinkService();
                shouldBeDestroyed = true;
                finish();
                return;
            } else if ("com.mirrorlink.android.app.LAUNCH".equals(action)) {
                // Binds only if DialerApp already reports an established session.
                if (DialerApp.getIsMirrorLinkEstablished()) {
                    initMirrorLinkService();
                }
            }
        }
        setContentView(R.layout.main_common_activity_fragment);
        // The fragment is created only on first creation; after recreation the fragment manager
        // restores it.
        if (savedInstanceState == null) {
            fragment = new Dialer();
            ((Dialer)fragment).setPackageContext(this);
            getFragmentManager().beginTransaction().add(R.id.content_fragment, fragment).commit();
        }
        // The handler is built here on the main thread, and receiver registration waits for its
        // first message instead of running inline.
        mHandler = new MyHandler();
        mHandler.sendEmptyMessage(MSG_INIT);
    }

    @Override
    protected void onResume() {
        super.onResume();

        UiModeManager uiModeManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
        // Turns car mode on when the current UI mode type is not car, passing no flags.
        if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_CAR) {
            ((UiModeManager)getSystemService(Context.UI_MODE_SERVICE)).enableCarMode(0);
        }
        if (fragment != null && fragment instanceof Dialer) {
            ((Dialer)fragment).onTabChangedResume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (fragment != null && fragment instanceof Dialer) {
            ((Dialer)fragment).onTabChangedPause();
        }
        // Car mode stays on if DialerApp reports it; otherwise it is turned off when this screen
        // goes to the background.
        if (!DialerApp.getIsCarMode()) {
            ((UiModeManager)getSystemService(Context.UI_MODE_SERVICE)).disableCarMode(0);
        }
    }
    @Override
    protected void onDestroy() {
        // Removing a pending MSG_INIT stops the receiver from being registered after
        // unRegisterReceivers runs below.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_INIT);
        }
        unRegisterReceivers();
        deInitMirrorLinkService();
        super.onDestroy();
    }
    @Override
    public void finish() {
        Log.d(TAG, "finish");
        // Only a flagged finish really ends the activity; an unflagged finish call takes the else
        // branch.
        if (shouldBeDestroyed || mShouldDestory){
           // Skips the base finish when the activity is already finishing, for example when a
           // posted MSG_FINISH reaches finish a second time.
           if(!isFinishing()){
               super.finish();
           }
           // Ending while a session is marked established clears the global flag, notifies
           // DialerApp and refreshes its themed context before unbinding.
           if (DialerApp.getIsMirrorLinkEstablished()){
              DialerApp.setIsMirrorLinkEstablished(false);
              DialerApp.updateOnMirrorLinkDisconnected();
              DialerApp.getInstance().updateContextThemeWrapper();
              deInitMirrorLinkService();
           }
           unRegisterReceivers();
           if (mHandler != null) {
               mHandler.removeMessages(MSG_INIT);
               mHandler.removeMessages(MSG_FINISH);
               // After this the handler is gone, and every later sendEmptyMessage call site skips
               // because each one checks for null.
               mHandler = null;
           }
        } else {
            Log.d(TAG, "moveTaskToBack");
            // Keep the activity alive in the background instead of finishing it
            moveTaskToBack(true);
        }
    }
    
    private void registerReceivers() {
        try {
            // The null check keeps a repeated MSG_INIT from registering a second receiver; only
            // senders holding the given permission can deliver the mode-change broadcast.
            if (mAutomotiveReceiver == null) {
                 mAutomotiveReceiver = new AutomotiveModeReceiver();
                 IntentFilter iFilter = new IntentFilter("com.htc.AutoMotive.Service.ModeChange");
                 registerReceiver(mAutomotiveReceiver, iFilter,
                 "com.htc.permission.APP_DEFAULT", null);
            }
        } catch (Exception e) {
            Log.d(TAG, "registerReceivers with exception:" + e);
        }
    }
    
    /**
     * A second call does nothing because the field is nulled after unregistering; both finish and
     * onDestroy call it.
     */
    private void unRegisterReceivers() {
        try {
            if (mAutomotiveReceiver != null) {
                unregisterReceiver(mAutomotiveReceiver);
                mAutomotiveReceiver = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "unRegisterReceivers with exception:" + e);
        }
    }
    
    /**
     * Runs on the main thread that created it in onCreate, so posted finish and registration
     * requests from binder callbacks are carried out there.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            
            Log.d(TAG, "handleMessage: "+msg.what);
            switch(msg.what) {
            case MSG_FINISH:
                finish();
                break;
                
            case MSG_INIT:
                registerReceivers();
                break;
                
            default:
                break;
            }
        }
        
    }
    class AutomotiveModeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction();
            Log.d(TAG, "onReceive: " + action);
            
            if ("com.htc.AutoMotive.Service.ModeChange".equals(action)) {
                // A missing extra defaults to 1, the normal mode, which ends this activity.
                int currentMode = intent.getIntExtra("AutoMotive_Current_Mode", 1);//Default is normal Mode
                handleCarModeChange(currentMode);
            }
        }
        /**
         * Only mode 1 acts; any other mode value is ignored and the activity stays.
         */
        private void handleCarModeChange(int mode) {
            // Leaving the automotive mode finishes this activity
            if (1 == mode) {
                shouldBeDestroyed = true;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_FINISH);
                }
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent newIntent) {

        // Storing the new intent keeps getIntent in step with the latest launch; here only a
        // terminate action is acted on.
        setIntent(newIntent);
        if (newIntent != null) {
            String action = newIntent.getAction();
            Log.d(TAG, "[MirrorLink] onNewIntent newIntent=" + action);
            if ("com.mirrorlink.android.app.TERMINATE".equals(action)) {
                shouldBeDestroyed = true;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_FINISH);
                }
            }
        }
        super.onNewIntent(newIntent);
    }

    private void initMirrorLinkService() {
        Log.d(TAG, "[MirrorLink] initMirrorLinkService() ...");
        // The connection object is created once and reused until deInitMirrorLinkService clears
        // it.
        if (mMirrorLinkServiceConnection == null) {
            mMirrorLinkServiceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Log.d(TAG, "[MirrorLink] Service Connected");
                    try {
                        mBinder = ICommonAPIService.Stub.asInterface(service);
                        if (mBinder != null) {
                            // The service's own API level is read and passed back in
                            // applicationStarted before the managers are requested.
                            int appVersion = mBinder.getCommonAPIServiceApiLevel();
                            Log.d(TAG, "[MirrorLink] getCommonAPIServiceApiLevel: "+appVersion);
                            mBinder.applicationStarted(getPackageName(), appVersion);
                            mConnectionManager = mBinder.getConnectionManager(getPackageName(), mConnectionCallback);
                            // The connection manager reports to mConnectionCallback and the device
                            // status manager to IDeviceStatusListener; the latter is also stored
                            // in DialerApp.
                            mDeviceStatusManager = mBinder.getDeviceStatusManager(getPackageName(), IDeviceStatusListener);
                            DialerApp.setDeviceStatusManager(mDeviceStatusManager);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "[MirrorLink] onServiceConnected Exception e=" + e.toString());
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    Log.d(TAG, "[MirrorLink] Service Disconnected");
                    mBinder = null;
                    
                }
            };
        }
        try {        
            // The intent is tied to one package, and BIND_AUTO_CREATE starts the service if it is
            // not running; a false result is only logged.
            Intent i = new Intent("com.mirrorlink.android.service.BIND");
            i.setPackage("com.htc.mirrorlinkserver");
            boolean result = bindService(i,mMirrorLinkServiceConnection,Context.BIND_AUTO_CREATE);
            Log.d(TAG, "[MirrorLink] Service result request : " + result);
        } catch (Exception e) {
            Log.d(TAG, "[MirrorLink] bindService fail");
        }
    }

    private void deInitMirrorLinkService() {
    	Log.d(TAG, "[MirrorLink] deInitMirrorLinkService() ...");
    	// Does nothing if no connection exists, so repeated teardown from onCreate, finish and
    	// onDestroy is harmless.
    	if (mMirrorLinkServiceConnection != null) {
    	    try {
    			// Listeners are unregistered and the service is told the app is stopping before
    			// unbinding; remote failures are logged and teardown continues.
    			if (mConnectionManager != null) {
                    mConnectionManager.unregister();
                }
                if (mDeviceStatusManager != null) {
                    mDeviceStatusManager.unregister();
                }
                
                if (mBinder != null) {
                    mBinder.applicationStopping(getPackageName());
                }
            } catch (RemoteException e) {
                Log.d(TAG, "[MirrorLink] unbindService RemoteException e=" + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shared state in DialerApp is reset whether or not the remote calls succeeded.
            if (mDeviceStatusManager != null) {
                DialerApp.setDeviceStatusManager(null);
            }
            DialerApp.setIsDrivingMode(false);
            mBinder = null;
            // Unbinding has its own try, so an unbind error still lets the connection be cleared
            // below.
            try {
                unbindService(mMirrorLinkServiceConnection);
    			Log.d(TAG, "[MirrorLink] unbindService MirrorLinkService");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMirrorLinkServiceConnection = null;
    	}
    }

	private final IConnectionListener mConnectionCallback = new IConnectionListener.Stub() {
        // callback when connection status change
        @Override
        public void onAudioConnectionsChanged(Bundle availableAudioConnections)
                throws RemoteException {
            Log.d(TAG, "[MirrorLink] onAudioConnectionsChanged");
        }

        @Override
        public void onMirrorLinkSessionChanged(boolean mirrolinkSessionIsEstablished)
                throws RemoteException {
            Log.d(TAG, "[MirrorLink] onMirrorLinkSessionChanged: "+mirrolinkSessionIsEstablished);
            // A session drop marks the activity for destruction, and the finish is posted to the
            // handler because this callback runs on a binder thread.
            mIsMirrorLinkEstablished = mirrolinkSessionIsEstablished;
            if (!mIsMirrorLinkEstablished) {
                shouldBeDestroyed = true;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_FINISH);
                }
            }
        }

        @Override
        public void onRemoteDisplayConnectionChanged(int remoteDisplayConnection)
                throws RemoteException {
            Log.d(TAG, "[MirrorLink] onRemoteDisplayConnectionChanged: "+remoteDisplayConnection);
        }
    };

    private IDeviceStatusListener IDeviceStatusListener = new IDeviceStatusListener.Stub() {
        
        @Override
		public void onNightModeChanged(boolean nightMode) throws RemoteException {
		}

        @Override
        public void onMicrophoneStatusChanged(boolean isMicOpen) throws RemoteException {
        }

        @Override
        public void onDriveModeChange(boolean isDrivingMode) throws RemoteException {
            // Driving mode is stored in DialerApp and then message code 20 is sent to the Dialer
            // fragment's handler; nothing is sent if the fragment or its handler is missing.
            DialerApp.setIsDrivingMode(isDrivingMode);
            Log.d(TAG, "setIsDrivingMode = "+ isDrivingMode);
            if (fragment != null && fragment instanceof Dialer) {
                Handler handler = ((Dialer)fragment).mHandler;
                if (handler != null) {
                    handler.sendMessage(handler
                            .obtainMessage(20));
                }
            }
        }
    };    
}
