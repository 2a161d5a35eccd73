package com.htc.libfeedframework.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The host's side of a feed provider's service: the service asks it for the host's type and
 * properties and sends it commands.
 */
public interface IFeedServiceCallback extends IInterface {
    String DESCRIPTOR = "com.htc.libfeedframework.service.IFeedServiceCallback";

    String getHostType() throws RemoteException;

    Bundle callHostCommand(int commandId, Bundle argument) throws RemoteException;

    boolean getHostPropertyBoolean(String key) throws RemoteException;

    String getHostPropertyString(String key) throws RemoteException;

    int getHostPropertyInt(String key) throws RemoteException;

    abstract class Stub extends Binder implements IFeedServiceCallback {
        static final int TRANSACTION_getHostType = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_callHostCommand = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getHostPropertyBoolean = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getHostPropertyString = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getHostPropertyInt = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Returns the local callback, or null: the service side keeps its own proxy. */
        public static IFeedServiceCallback asInterface(IBinder obj) {
            IInterface local = obj != null ? obj.queryLocalInterface(DESCRIPTOR) : null;
            return local instanceof IFeedServiceCallback ? (IFeedServiceCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_getHostType:
                    data.enforceInterface(DESCRIPTOR);
                    String type = getHostType();
                    reply.writeNoException();
                    reply.writeString(type);
                    return true;
                case TRANSACTION_callHostCommand:
                    data.enforceInterface(DESCRIPTOR);
                    int commandId = data.readInt();
                    Bundle result = callHostCommand(commandId, data.readBundle(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeBundle(result);
                    return true;
                case TRANSACTION_getHostPropertyBoolean:
                    data.enforceInterface(DESCRIPTOR);
                    boolean b = getHostPropertyBoolean(data.readString());
                    reply.writeNoException();
                    reply.writeInt(b ? 1 : 0);
                    return true;
                case TRANSACTION_getHostPropertyString:
                    data.enforceInterface(DESCRIPTOR);
                    String s = getHostPropertyString(data.readString());
                    reply.writeNoException();
                    reply.writeString(s);
                    return true;
                case TRANSACTION_getHostPropertyInt:
                    data.enforceInterface(DESCRIPTOR);
                    int i = getHostPropertyInt(data.readString());
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
