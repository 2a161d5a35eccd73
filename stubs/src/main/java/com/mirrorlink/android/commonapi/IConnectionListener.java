/*
 * Stand-in for the MirrorLink Common API's connection listener,
 * which the app implements. Plain Java in place of AIDL.
 */
package com.mirrorlink.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IConnectionListener extends IInterface {

    void onMirrorLinkSessionChanged(boolean established) throws RemoteException;

    void onRemoteDisplayConnectionChanged(int remoteDisplayConnection) throws RemoteException;

    void onAudioConnectionsChanged(Bundle audioConnections) throws RemoteException;

    abstract class Stub extends Binder implements IConnectionListener {
        private static final String DESCRIPTOR = "com.mirrorlink.android.commonapi.IConnectionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
