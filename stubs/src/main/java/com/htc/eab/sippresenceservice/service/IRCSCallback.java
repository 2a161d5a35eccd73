/*
 * Stand-in for the presence service's RCS capability callback (AIDL in the original, plain Java
 * here): the app implements its Stub to receive a contact's capability.
 */
package com.htc.eab.sippresenceservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRCSCallback extends IInterface {

    void onQueryResult(boolean success, String target, RCSCapability capability) throws RemoteException;

    abstract class Stub extends Binder implements IRCSCallback {
        private static final String DESCRIPTOR = "com.htc.eab.sippresenceservice.service.IRCSCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
