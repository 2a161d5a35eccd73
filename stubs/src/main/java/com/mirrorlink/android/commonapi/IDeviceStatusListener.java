/*
 * Stand-in for the MirrorLink Common API's device status listener,
 * which the app implements. Plain Java in place of AIDL.
 */
package com.mirrorlink.android.commonapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceStatusListener extends IInterface {

    void onDriveModeChange(boolean driveMode) throws RemoteException;

    void onNightModeChanged(boolean nightMode) throws RemoteException;

    void onMicrophoneStatusChanged(boolean micInput) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceStatusListener {
        private static final String DESCRIPTOR = "com.mirrorlink.android.commonapi.IDeviceStatusListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
