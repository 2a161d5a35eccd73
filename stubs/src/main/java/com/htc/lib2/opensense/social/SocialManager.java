/*
 * Stand-in for the client of the vendor's social-network service, which gathers the social
 * plug-ins installed on the device (their data sources) and syncs their activity streams. No such
 * plug-in is installed here: connect reports a connected manager, getDataSources answers an empty
 * set of sources, and syncActivityStreams has nothing to sync. Each answer reaches its callback on
 * the given handler's thread, or the main thread.
 */
package com.htc.lib2.opensense.social;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class SocialManager {

    public interface SocialManagerConnection {
        void onConnected(SocialManager manager);

        void onDisconnected();

        void onBinderDied();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private SocialManager() {
    }

    public static void connect(Context context, final SocialManagerConnection connection) {
        final SocialManager manager = new SocialManager();
        manager.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connection.onConnected(manager);
            }
        });
    }

    public void disconnect() {
    }

    /** The data sources of an account type: a Bundle of their properties, keyed by account type. */
    public SocialManagerFuture<Bundle> getDataSources(String accountType, Bundle options,
            SocialManagerCallback<Bundle> callback, Handler handler) {
        return answer(new Bundle(), callback, handler);
    }

    public SocialManagerFuture<Bundle> syncActivityStreams(Account[] accounts, Bundle options,
            SocialManagerCallback<Bundle> callback, Handler handler) {
        return answer(new Bundle(), callback, handler);
    }

    /** The properties of the data source of accountType in a getDataSources result, or null. */
    public static Bundle parseProperties(Bundle dataSources, String accountType) {
        return dataSources == null ? null : dataSources.getBundle(accountType);
    }

    private SocialManagerFuture<Bundle> answer(final Bundle result,
            final SocialManagerCallback<Bundle> callback, Handler handler) {
        final SocialManagerFuture<Bundle> future = new SocialManagerFuture<Bundle>() {
            @Override
            public Bundle getResult() {
                return result;
            }
        };
        if (callback != null) {
            (handler != null ? handler : mMainHandler).post(new Runnable() {
                @Override
                public void run() {
                    callback.run(future);
                }
            });
        }
        return future;
    }
}
