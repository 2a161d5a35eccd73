/*
 * Defines a Binder callback that carries one Bundle between processes. Stub is the receiving side:
 * it unpacks incoming transactions and hands the Bundle to callback. Proxy is the sending side: it
 * writes an interface token, a presence flag and the Bundle into a Parcel and sends it.
 * asInterface returns the local object when the binder lives in this process, otherwise it wraps
 * the binder in a Proxy.
 */
package com.htc.lib1.HtcEasPim.eas;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EASEventCallback extends IInterface
{
  void callback(Bundle msg)
    throws RemoteException;

  static abstract class Stub extends Binder
    implements EASEventCallback
  {
    private static final String DESCRIPTOR = "com.htc.lib1.HtcEasPim.eas.EASEventCallback";
    static final int TRANSACTION_callback = 1;

    public Stub()
    {
      // Registers this object under the descriptor so queryLocalInterface on the same binder
      // returns it, which lets asInterface skip the Proxy in-process.
      attachInterface(this, "com.htc.lib1.HtcEasPim.eas.EASEventCallback");
    }

    public static EASEventCallback asInterface(IBinder obj)
    {
      EASEventCallback result;
      if (obj == null)
      {
        result = null;
      }
      else
      {
        IInterface localInterface = obj.queryLocalInterface("com.htc.lib1.HtcEasPim.eas.EASEventCallback");
        // A same-process binder yields its own Stub here; a remote binder yields null and is
        // wrapped in a Proxy.
        if ((localInterface != null) && ((localInterface instanceof EASEventCallback)))
          result = (EASEventCallback)localInterface;
        else
          result = new Proxy(obj);
      }
      return result;
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      case INTERFACE_TRANSACTION:
        reply.writeString("com.htc.lib1.HtcEasPim.eas.EASEventCallback");
        break;
      case TRANSACTION_callback:
        // Rejects a parcel whose interface token differs from the descriptor the Proxy writes.
        data.enforceInterface("com.htc.lib1.HtcEasPim.eas.EASEventCallback");
        Bundle arg;
        // Mirrors the Proxy's flag: callback(null) writes 0 and arrives here as null, while any
        // other Bundle writes 1 followed by its contents.
        if (data.readInt() != 0)
          arg = Bundle.CREATOR.createFromParcel(data);
        else
          arg = null;
        // Being the last case, it ends the switch without a break, handled stays true and nothing
        // is written to reply.
        callback(arg);
      }
      return handled;
    }

    private static class Proxy
      implements EASEventCallback
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public void callback(Bundle msg)
        throws RemoteException
      {
        // Parcels are pooled, so the finally block recycles this one even when transact throws.
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.lib1.HtcEasPim.eas.EASEventCallback");
          if (msg != null)
          {
            data.writeInt(1);
            msg.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // one-way call, no reply parcel
          this.mRemote.transact(Stub.TRANSACTION_callback, data, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
          data.recycle();
        }
      }

      public String getInterfaceDescriptor()
      {
        return "com.htc.lib1.HtcEasPim.eas.EASEventCallback";
      }
    }
  }
}
