package com.daltedex.smartdialer.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The share service of the OEM module app (action com.daltedex.smartdialer.AIDL): pages hand it a
 * message to share. Binder interface written without .aidl.
 */
public interface IOemModuleShare extends IInterface {

    public void shareMessage(String msg) throws RemoteException;

    public abstract static class Stub extends Binder implements IOemModuleShare {

        private static final String DESCRIPTOR = "com.daltedex.smartdialer.aidl.IOemModuleShare";
        static final int TRANSACTION_shareMessage = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOemModuleShare asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOemModuleShare) {
                return (IOemModuleShare) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_shareMessage) {
                data.enforceInterface(DESCRIPTOR);
                shareMessage(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IOemModuleShare {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void shareMessage(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    mRemote.transact(TRANSACTION_shareMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
