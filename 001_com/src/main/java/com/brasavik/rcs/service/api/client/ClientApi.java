package com.brasavik.rcs.service.api.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

/**
 * An RCS client API: binds to the service of the RCS stack, an app apart from this program, with
 * the API's action, and tells its listeners how the connection goes. Where no stack is installed,
 * connectApi reports the API disabled and the calls that need the stack throw
 * ClientApiException.
 */
public abstract class ClientApi {
    private static final String TAG = "ClientApi";

    protected final Context ctx;
    private final String action;
    private final ArrayList<ClientApiListener> listeners = new ArrayList<ClientApiListener>();
    private IBinder coreApi;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            coreApi = service;
            for (ClientApiListener listener : new ArrayList<ClientApiListener>(listeners)) {
                listener.handleApiConnected();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            coreApi = null;
            for (ClientApiListener listener : new ArrayList<ClientApiListener>(listeners)) {
                listener.handleApiDisconnected();
            }
        }
    };

    protected ClientApi(Context ctx, String action) {
        this.ctx = ctx;
        this.action = action;
    }

    public void addApiEventListener(ClientApiListener listener) {
        listeners.add(listener);
    }

    public void removeAllApiEventListeners() {
        listeners.clear();
    }

    public void connectApi() {
        Intent intent = new Intent(action);
        ResolveInfo stack = ctx.getPackageManager().resolveService(intent, 0);
        if (stack != null) {
            intent.setClassName(stack.serviceInfo.packageName, stack.serviceInfo.name);
            bound = ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        if (!bound) {
            Log.i(TAG, "no RCS stack serves " + action);
            for (ClientApiListener listener : new ArrayList<ClientApiListener>(listeners)) {
                listener.handleApiDisabled();
            }
        }
    }

    public void disconnectApi() {
        if (bound) {
            ctx.unbindService(connection);
            bound = false;
        }
        coreApi = null;
    }

    /** Returns the stack's binder of this API; throws when the API is not connected. */
    protected IBinder getCoreApi() throws ClientApiException {
        if (coreApi == null || !coreApi.isBinderAlive()) {
            throw new ClientApiException("API not connected: " + action);
        }
        return coreApi;
    }
}
