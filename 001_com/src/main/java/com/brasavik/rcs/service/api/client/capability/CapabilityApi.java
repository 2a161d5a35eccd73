package com.brasavik.rcs.service.api.client.capability;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;

import com.brasavik.rcs.service.api.client.ClientApi;
import com.brasavik.rcs.service.api.client.ClientApiException;

/**
 * Asks the RCS stack for a contact's capabilities; the stack answers with those it holds and
 * refreshes them from the network.
 */
public class CapabilityApi extends ClientApi {
    public static final String ACTION = "com.brasavik.rcs.service.api.client.capability.ICapabilityApi";

    public CapabilityApi(Context ctx) {
        super(ctx, ACTION);
    }

    public Capabilities requestCapabilities(String contact) throws ClientApiException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(ACTION);
            data.writeString(contact);
            getCoreApi().transact(android.os.IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0 ? Capabilities.CREATOR.createFromParcel(reply) : null;
        } catch (RemoteException | RuntimeException e) {
            throw new ClientApiException("requestCapabilities failed: " + e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
