/*
 * Stand-in for the presence service's configuration callback (AIDL in the original, plain Java
 * here): the app implements its Stub to hear about VoLTE enabling and opt-in results.
 */
package com.htc.eab.sippresenceservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IConfigurationCallback extends IInterface {

    void resultVolteEnableConfigCallback(int result, boolean volteEnableResult) throws RemoteException;

    void resultCallback(int resultCode) throws RemoteException;

    void resultVolteUserOptedIn(int resultCode, boolean volteProvisionResult) throws RemoteException;

    void resultVTConfigCallback(int resultCode, boolean VTResult) throws RemoteException;

    abstract class Stub extends Binder implements IConfigurationCallback {
        private static final String DESCRIPTOR = "com.htc.eab.sippresenceservice.service.IConfigurationCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
