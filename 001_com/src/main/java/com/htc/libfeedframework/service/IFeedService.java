package com.htc.libfeedframework.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.htc.libfeedframework.FeedData;

import java.util.List;

/**
 * The binder interface of a feed provider's service in another app: the host registers its
 * callback, asks for the feed items, hands on host commands and drops items it no longer keeps.
 */
public interface IFeedService extends IInterface {
    String DESCRIPTOR = "com.htc.libfeedframework.service.IFeedService";

    void register(IFeedServiceCallback callback) throws RemoteException;

    void unregister() throws RemoteException;

    List<FeedData> sync(boolean syncToLatest) throws RemoteException;

    Bundle onHostCommand(int commandId, Bundle argument) throws RemoteException;

    void truncateData(long feedId) throws RemoteException;

    abstract class Stub extends Binder implements IFeedService {
        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sync = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onHostCommand = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_truncateData = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFeedService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IFeedService) {
                return (IFeedService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code >= TRANSACTION_register && code <= TRANSACTION_truncateData) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_register:
                    register(IFeedServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregister:
                    unregister();
                    break;
                case TRANSACTION_sync: {
                    List<FeedData> result = sync(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_onHostCommand: {
                    int commandId = data.readInt();
                    Bundle result = onHostCommand(commandId, data.readBundle(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeBundle(result);
                    return true;
                }
                case TRANSACTION_truncateData:
                    truncateData(data.readLong());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IFeedService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void register(IFeedServiceCallback callback) throws RemoteException {
                Parcel data = request();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_register, data).recycle();
            }

            @Override
            public void unregister() throws RemoteException {
                call(TRANSACTION_unregister, request()).recycle();
            }

            @Override
            public List<FeedData> sync(boolean syncToLatest) throws RemoteException {
                Parcel data = request();
                data.writeInt(syncToLatest ? 1 : 0);
                Parcel reply = call(TRANSACTION_sync, data);
                try {
                    return reply.createTypedArrayList(FeedData.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle onHostCommand(int commandId, Bundle argument) throws RemoteException {
                Parcel data = request();
                data.writeInt(commandId);
                data.writeBundle(argument);
                Parcel reply = call(TRANSACTION_onHostCommand, data);
                try {
                    return reply.readBundle(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void truncateData(long feedId) throws RemoteException {
                Parcel data = request();
                data.writeLong(feedId);
                call(TRANSACTION_truncateData, data).recycle();
            }
        }
    }
}
