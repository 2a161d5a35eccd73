/*
 * Stand-in for the interface of the operator's presence service for VoLTE settings, an app of its
 * own that the app binds to. Plain Java in place of AIDL: asInterface reaches only a service in the
 * same process. Off an operator device the service is absent and the bind never connects.
 */
package com.htc.eab.sippresenceservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipPresenceConfigureService extends IInterface {

    boolean isVolteEnabled() throws RemoteException;

    void setVolteEnable(boolean enabled) throws RemoteException;

    boolean isVolteDisableByNetwork() throws RemoteException;

    boolean isVolteProvisioned() throws RemoteException;

    boolean isVideoCallProvisioned() throws RemoteException;

    boolean isVTCallingEnabled() throws RemoteException;

    void setVTCallingEnabled(boolean enabled) throws RemoteException;

    boolean isCapabilityDiscoverValueOff() throws RemoteException;

    void registerConfigurationCallback(IConfigurationCallback callback) throws RemoteException;

    void unregisterConfigurationCallback(IConfigurationCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISipPresenceConfigureService {
        private static final String DESCRIPTOR = "com.htc.eab.sippresenceservice.service.ISipPresenceConfigureService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISipPresenceConfigureService asInterface(IBinder binder) {
            return binder == null ? null : (ISipPresenceConfigureService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
