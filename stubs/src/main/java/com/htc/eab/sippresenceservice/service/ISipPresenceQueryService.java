/*
 * Stand-in for the interface of the operator's presence (VoLTE / video-call capability) service,
 * an app of its own that the app binds to. Plain Java in place of AIDL: asInterface reaches only a
 * service in the same process, as no other app's binder can be read without the original
 * protocol. Off an operator device the service is absent and the bind never connects.
 */
package com.htc.eab.sippresenceservice.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipPresenceQueryService extends IInterface {

    void fetchVideoCallAvailability(String number, ISipPresenceQueryCallback callback) throws RemoteException;

    void fetchVideoCallAvailabilityIgnoreCache(String number, ISipPresenceQueryCallback callback)
            throws RemoteException;

    void queryVideoAndIPMECapability(String number, IRCSCallback callback, boolean ignoreCache)
            throws RemoteException;

    Bundle getCapability(String number) throws RemoteException;

    void stopQuery() throws RemoteException;

    long getAvailabilityFetchExpireTime() throws RemoteException;

    long getCapabilityCacheExpireTime() throws RemoteException;

    boolean isCapabilityDiscoverValueOff() throws RemoteException;

    boolean isVolteEnabled() throws RemoteException;

    boolean isVolteDisableByNetwork() throws RemoteException;

    boolean isVolteProvisioned() throws RemoteException;

    boolean isVideoCallProvisioned() throws RemoteException;

    boolean isVTCallingEnabled() throws RemoteException;

    void setVTCallingEnabled(boolean enabled) throws RemoteException;

    abstract class Stub extends Binder implements ISipPresenceQueryService {
        private static final String DESCRIPTOR = "com.htc.eab.sippresenceservice.service.ISipPresenceQueryService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISipPresenceQueryService asInterface(IBinder binder) {
            return binder == null ? null : (ISipPresenceQueryService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
