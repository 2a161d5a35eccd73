/*
 * The binder interface of the dialer's search cache, written as .aidl-free Java. Both dialer services
 * implement it through Stub: com.htc.htcdialer.DialerService (the in-process cache) and
 * com.htc.dialerservice.DialerService (the separate service app). Callers get it with
 * Stub.asInterface(binder): the local Stub itself in the same process, else a Proxy that sends each call
 * as a transaction.
 */
package com.htc.service.dialer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDialerService extends IInterface {

    void updateCache(int type, Bundle param) throws RemoteException;

    Bundle accessCache(int type, String param) throws RemoteException;

    void notifyUpdateCallLog() throws RemoteException;

    void notifyUpdateCallLogNumberLabel(long id, String label) throws RemoteException;

    void notifyUpdateCallLogNumberLabelCName(long id, String label, String cname) throws RemoteException;

    void notifyInsertCallLog(long callLogId, String number, long date, int type, long contactId) throws RemoteException;

    void notifyInsertContact(long id) throws RemoteException;

    void notifyDeleteContact(long id) throws RemoteException;

    void notifyModifyContact(long id) throws RemoteException;

    String getRingtonePath(String number) throws RemoteException;

    boolean needToHangupCall(String number) throws RemoteException;

    int getCallManagerInfo(String number) throws RemoteException;

    ContactData getContactData(String number) throws RemoteException;

    abstract class Stub extends Binder implements IDialerService {
        private static final String DESCRIPTOR = "com.htc.service.dialer.IDialerService";

        static final int TRANSACTION_updateCache = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_accessCache = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_notifyUpdateCallLog = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_notifyUpdateCallLogNumberLabel = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_notifyUpdateCallLogNumberLabelCName = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_notifyInsertCallLog = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_notifyInsertContact = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_notifyDeleteContact = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_notifyModifyContact = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getRingtonePath = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_needToHangupCall = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getCallManagerInfo = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_getContactData = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDialerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDialerService) {
                return (IDialerService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_updateCache || code > TRANSACTION_getContactData) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_updateCache: {
                    int type = data.readInt();
                    Bundle param = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    updateCache(type, param);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_accessCache: {
                    Bundle result = accessCache(data.readInt(), data.readString());
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
                case TRANSACTION_notifyUpdateCallLog:
                    notifyUpdateCallLog();
                    break;
                case TRANSACTION_notifyUpdateCallLogNumberLabel:
                    notifyUpdateCallLogNumberLabel(data.readLong(), data.readString());
                    break;
                case TRANSACTION_notifyUpdateCallLogNumberLabelCName:
                    notifyUpdateCallLogNumberLabelCName(data.readLong(), data.readString(), data.readString());
                    break;
                case TRANSACTION_notifyInsertCallLog:
                    notifyInsertCallLog(data.readLong(), data.readString(), data.readLong(), data.readInt(), data.readLong());
                    break;
                case TRANSACTION_notifyInsertContact:
                    notifyInsertContact(data.readLong());
                    break;
                case TRANSACTION_notifyDeleteContact:
                    notifyDeleteContact(data.readLong());
                    break;
                case TRANSACTION_notifyModifyContact:
                    notifyModifyContact(data.readLong());
                    break;
                case TRANSACTION_getRingtonePath: {
                    String result = getRingtonePath(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_needToHangupCall: {
                    boolean result = needToHangupCall(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCallManagerInfo: {
                    int result = getCallManagerInfo(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getContactData: {
                    ContactData result = getContactData(data.readString());
                    reply.writeNoException();
                    writeParcelable(reply, result);
                    return true;
                }
            }
            reply.writeNoException();
            return true;
        }

        static void writeParcelable(Parcel parcel, android.os.Parcelable value) {
            if (value == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                value.writeToParcel(parcel, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
        }

        private static class Proxy implements IDialerService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call; the reply is read back (null for a void call). */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void updateCache(int type, Bundle param) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(type);
                writeParcelable(data, param);
                call(TRANSACTION_updateCache, data).recycle();
            }

            @Override
            public Bundle accessCache(int type, String param) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(type);
                data.writeString(param);
                Parcel reply = call(TRANSACTION_accessCache, data);
                try {
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void notifyUpdateCallLog() throws RemoteException {
                call(TRANSACTION_notifyUpdateCallLog, obtain()).recycle();
            }

            @Override
            public void notifyUpdateCallLogNumberLabel(long id, String label) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(id);
                data.writeString(label);
                call(TRANSACTION_notifyUpdateCallLogNumberLabel, data).recycle();
            }

            @Override
            public void notifyUpdateCallLogNumberLabelCName(long id, String label, String cname) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(id);
                data.writeString(label);
                data.writeString(cname);
                call(TRANSACTION_notifyUpdateCallLogNumberLabelCName, data).recycle();
            }

            @Override
            public void notifyInsertCallLog(long callLogId, String number, long date, int type, long contactId) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(callLogId);
                data.writeString(number);
                data.writeLong(date);
                data.writeInt(type);
                data.writeLong(contactId);
                call(TRANSACTION_notifyInsertCallLog, data).recycle();
            }

            @Override
            public void notifyInsertContact(long id) throws RemoteException {
                notifyContact(TRANSACTION_notifyInsertContact, id);
            }

            @Override
            public void notifyDeleteContact(long id) throws RemoteException {
                notifyContact(TRANSACTION_notifyDeleteContact, id);
            }

            @Override
            public void notifyModifyContact(long id) throws RemoteException {
                notifyContact(TRANSACTION_notifyModifyContact, id);
            }

            private void notifyContact(int code, long id) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(id);
                call(code, data).recycle();
            }

            @Override
            public String getRingtonePath(String number) throws RemoteException {
                Parcel reply = call(TRANSACTION_getRingtonePath, withNumber(number));
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean needToHangupCall(String number) throws RemoteException {
                Parcel reply = call(TRANSACTION_needToHangupCall, withNumber(number));
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getCallManagerInfo(String number) throws RemoteException {
                Parcel reply = call(TRANSACTION_getCallManagerInfo, withNumber(number));
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public ContactData getContactData(String number) throws RemoteException {
                Parcel reply = call(TRANSACTION_getContactData, withNumber(number));
                try {
                    return reply.readInt() != 0 ? ContactData.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            private Parcel withNumber(String number) {
                Parcel data = obtain();
                data.writeString(number);
                return data;
            }
        }
    }
}
