/*
 * Stand-in for the interface of the mail app's Exchange service, which the app binds to for a
 * global address list (GAL) search. Plain Java in place of AIDL: asInterface reaches only a service
 * in the same process, as the mail app's binder protocol is not known here. Without that mail app
 * the bind fails and no search runs.
 */
package com.htc.lib1.HtcEasPim.eas;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEASSvc extends IInterface {

    EASGalSearchResult searchGAL(String accountName, String query) throws RemoteException;

    abstract class Stub extends Binder implements IEASSvc {
        private static final String DESCRIPTOR = "com.htc.lib1.HtcEasPim.eas.IEASSvc";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEASSvc asInterface(IBinder binder) {
            return binder == null ? null : (IEASSvc) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
