/*
 * Stand-in for the binder interface of the vendor telephony service ("htctelephony"), which stock
 * Android lacks; HtcTelephonyManager finds it by name. Only the member the app calls is here.
 * host.telephony.HtcTelephonyStandInService serves it.
 */
package com.android.internal.telephony;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHtcTelephony extends IInterface {

    /** Places the call that the intent names (its data: tel: or voicemail:, its extras). */
    boolean dialWithoutDelay(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IHtcTelephony {
        private static final String DESCRIPTOR = "com.android.internal.telephony.IHtcTelephony";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service in this process behind the binder, or null. */
        public static IHtcTelephony asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IHtcTelephony ? (IHtcTelephony) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
