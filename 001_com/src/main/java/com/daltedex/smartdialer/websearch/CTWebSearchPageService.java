/*
 * Lets a caller start and bind a service that loads the core package, preferences and network
 * helper in its own process when they are not loaded yet. isWebpageProcess tells whether the
 * current process name ends in "ctwebpage". startWebviewService both starts the service and binds
 * it through one static connection that only logs. stopWebviewService unbinds and then stops it.
 * Destroying the service ends its whole process.
 */
package com.daltedex.smartdialer.websearch;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.daltedex.smartdialer.communication.ICoreLoader;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.sdk.CorePackageManager;

public class CTWebSearchPageService extends Service {
    private MyBinder myBinder = new MyBinder();
    private String mDataFilePath;
    private ICoreLoader mDexLoader;

    /**
     * Looks up the running-process entry whose pid matches this process. Returns false when no
     * entry matches.
     */
    public static boolean isWebpageProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName.endsWith("ctwebpage");
            }
        }

        return false;
    }

    public static void startWebviewService(Context context, String dataFilePath){
        Intent intent = new Intent(context, CTWebSearchPageService.class);
        intent.putExtra("data_file_path", dataFilePath);
        context.startService(intent);
        // Binding through the shared static connection, in addition to starting, ties the service
        // to this caller until stopWebviewService unbinds it.
        context.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    public static void stopWebviewService(Context context){
        Intent intent = new Intent(context, CTWebSearchPageService.class);
        try {
            // unbindService throws when the connection is not bound, for example when stop is
            // called without a prior start. That exception is swallowed so that stopService still
            // runs.
            context.unbindService(serviceConnection);
        } catch (Exception ignored){
        }
        context.stopService(intent);
    }

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TLog.e("nick", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            TLog.e("nick", "onServiceDisconnected");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("CTWebSearchPageService", "onBind");
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("CTWebSearchPageService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("CTWebSearchPageService", "onDestroy");
        // Ends the process, so everything loaded in onStartCommand is discarded, and a later start
        // loads it again from scratch.
        System.exit(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("CTWebSearchPageService", "onStart");

        // A sticky restart delivers a null intent. In that case the data path is not read and
        // nothing is loaded.
        if (intent != null) {
            mDataFilePath = intent.getStringExtra("data_file_path");
            //init corepackage manager in sub process
            if(!CorePackageManager.isInitialized()){
                Log.e("nick","CorePackageManager load from Service !!!!!!!!!!");
                CorePackageManager.init(this, mDataFilePath);
                // If load throws, the PrefUtil and NetworkUtil setup after it is skipped and the
                // exception is only printed. The service keeps running.
                try {
                    CorePackageManager.getInstance().load();
                    PrefUtil.initialize(CorePackageManager.getDexLoader());
                    NetworkUtil.initialize(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Asks the system to recreate the service after it is killed, with a null intent.
        return START_STICKY;
    }

    /**
     * Gives clients in the same process direct access to the running service instance.
     */
    public class MyBinder extends Binder {
        public CTWebSearchPageService getService(){
            return CTWebSearchPageService.this;
        }

    }
}
