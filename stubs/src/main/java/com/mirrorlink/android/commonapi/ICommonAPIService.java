/*
 * Stand-in for the MirrorLink server's Common API service, which the app binds to
 * in car mode. Plain Java in place of AIDL: asInterface reaches only an implementation in the same
 * process, so without a MirrorLink server on the device nothing connects.
 */
package com.mirrorlink.android.commonapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICommonAPIService extends IInterface {

    int getCommonAPIServiceApiLevel() throws RemoteException;

    void applicationStarted(String packageName, int commonApiLevel) throws RemoteException;

    void applicationStopping(String packageName) throws RemoteException;

    IConnectionManager getConnectionManager(String packageName, IConnectionListener listener) throws RemoteException;

    IDeviceStatusManager getDeviceStatusManager(String packageName, IDeviceStatusListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ICommonAPIService {
        private static final String DESCRIPTOR = "com.mirrorlink.android.commonapi.ICommonAPIService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICommonAPIService asInterface(IBinder binder) {
            return binder == null ? null : (ICommonAPIService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
