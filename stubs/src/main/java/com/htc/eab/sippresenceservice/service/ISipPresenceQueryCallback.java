/*
 * Stand-in for the presence service's callback interface (AIDL in the original, plain Java here):
 * the app implements its Stub to receive video-call availability and capability answers.
 */
package com.htc.eab.sippresenceservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipPresenceQueryCallback extends IInterface {

    void onAvailabilityResult(int resultCode, boolean videoCallAvailable, String number) throws RemoteException;

    void onAvailabilityResultExt(int resultCode, boolean videoCallAvailable, boolean audioCallAvailable,
            String number) throws RemoteException;

    void onCapabilityResult(int resultCode, String[] uris, String[] videoCall, String[] chat)
            throws RemoteException;

    abstract class Stub extends Binder implements ISipPresenceQueryCallback {
        private static final String DESCRIPTOR = "com.htc.eab.sippresenceservice.service.ISipPresenceQueryCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
