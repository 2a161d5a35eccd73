/*
 * Stand-in for the MirrorLink Common API's device status manager: whether the car is in drive mode. Plain Java in
 * place of AIDL; the Common API service hands it out.
 */
package com.mirrorlink.android.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceStatusManager extends IInterface {

    boolean isInDriveMode() throws RemoteException;

    void unregister() throws RemoteException;
}
