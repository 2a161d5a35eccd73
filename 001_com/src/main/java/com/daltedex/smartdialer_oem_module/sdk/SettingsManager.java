package com.daltedex.smartdialer_oem_module.sdk;

import android.content.Context;

import com.daltedex.smartdialer.communication.ICoreLoader;
import com.daltedex.smartdialer.pref.PrefKeys;

/**
 * The host app's switches for the SDK. Network access is the core's ENABLE_NETWORK_ACCESS key,
 * which every online call checks.
 */
public class SettingsManager {

    private final Context mContext;
    private final ICoreLoader mDexLoader;
    private final String mDataPath;

    public SettingsManager(Context context, ICoreLoader dexLoader, String dataPath) {
        mContext = context;
        mDexLoader = dexLoader;
        mDataPath = dataPath;
    }

    public boolean isNetworkAccessible() {
        return mDexLoader != null && mDexLoader.getKeyBoolean(PrefKeys.ENABLE_NETWORK_ACCESS);
    }

    public void setNetworkAccessible(boolean accessible) {
        if (mDexLoader != null) {
            mDexLoader.setKey(PrefKeys.ENABLE_NETWORK_ACCESS, accessible);
        }
    }
}
