/*
 * Stand-in for the MirrorLink Common API's connection manager: whether a MirrorLink session is up. Plain Java in
 * place of AIDL; the Common API service hands it out.
 */
package com.mirrorlink.android.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

public interface IConnectionManager extends IInterface {

    boolean isMirrorLinkSessionEstablished() throws RemoteException;

    void unregister() throws RemoteException;
}
