/*
 * Stand-in for the interface through which the device's migration app asks an app to take over
 * its data after an update. Plain Java in place of AIDL: the app implements the Stub, which
 * answers the migration app's one call, onMigrate, in the standard binder layout (interface token,
 * the sub-path string; reply: no exception, the int result).
 */
package com.htc.htcmigration;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMigrationService extends IInterface {

    int onMigrate(String subpath) throws RemoteException;

    abstract class Stub extends Binder implements IMigrationService {
        private static final String DESCRIPTOR = "com.htc.htcmigration.IMigrationService";
        static final int TRANSACTION_onMigrate = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onMigrate) {
                data.enforceInterface(DESCRIPTOR);
                int result = onMigrate(data.readString());
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
