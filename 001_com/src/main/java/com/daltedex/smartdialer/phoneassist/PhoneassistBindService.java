package com.daltedex.smartdialer.phoneassist;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.daltedex.phoneassist.sdk.PhoneassistManager;

/**
 * Where the promotion assistant works (ActionCallbackReceiver's START_WORK, PhoneassistClient):
 * starting it starts the assistant's work, stopping it ends it.
 */
public class PhoneassistBindService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PhoneassistManager.startWork();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        PhoneassistManager.stopWork();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
