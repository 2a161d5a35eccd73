package com.daltedex.phoneassist.sdk;

import android.os.RemoteException;

/**
 * What the promotion assistant learns from the app that hosts it.
 */
public interface INativeAppInfoRemote {

    /** A config file the host ships, read while none has been downloaded. */
    public String getLocalConfigPath() throws RemoteException;

    public String getAuthToken() throws RemoteException;

    public void refreshAuthToken() throws RemoteException;

    /** Days after the first use before the assistant checks for promotions, on Wi-Fi and on mobile data. */
    public int getInitialQuietDays() throws RemoteException;

    public int getInitialMobileQuietDays() throws RemoteException;

    public String getHostPackageName() throws RemoteException;
}
