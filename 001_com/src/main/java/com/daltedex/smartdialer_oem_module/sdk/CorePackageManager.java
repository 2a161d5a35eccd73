/*
 * Loads the phone service core from a jar in the data folder through a DexClassLoader, creates its
 * entry class as an ICoreLoader, and keeps it in a static field. The expected order is init to
 * create the singleton, then load to obtain and initialize the loader, attach callbacks and
 * register its receiver, then deinit to undo the registration. The loader survives deinit and is
 * reused by the next load unless resetDexLoader was called first.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.content.Context;
import android.util.Log;

import com.daltedex.smartdialer.communication.ICoreLoader;
import com.daltedex.smartdialer.websearch.JavascriptCallback;
import com.daltedex.smartdialer.websearch.NavigateCallback;

import dalvik.system.DexClassLoader;

import java.io.File;

public class CorePackageManager
{
    private static CorePackageManager sInstance;

    private Context mContext;

    private String mDataPath;

    private String TAG = "DexPackageManager";

    /**
     * Static so it outlives the instance: deinit clears sInstance but keeps this unless a reload
     * was requested.
     */
    private static ICoreLoader sDexLoader;

    // 控制是否强制加载Dex
    private static boolean ENABLE_DEX_LOAD = true;

    /**
     * Set by resetDexLoader and cleared by the next deinit that finds a loader, which also drops
     * that loader.
     */
    private static boolean needReloadDex = false;

    /**
     * Jar looked up directly inside the data path given to init.
     */
    public static final String DEX_JAR_NAME = "DalteDexPhoneServiceCore.jar";

    /**
     * The entry class must implement ICoreLoader and have an accessible no-argument constructor
     * for newInstance to succeed.
     */
    private static final String DEX_CLASS_NAME = "com.daltedex.smartdialer_oem_module.dex.DexSDK";

    private CorePackageManager(final Context context, final String dataPath)
    {
        mContext = context;
        mDataPath = dataPath;
    }

    public static ICoreLoader getDexLoader()
    {
        return sDexLoader;
    }

    public static CorePackageManager getInstance()
    {
        return sInstance;
    }

    /***
     * @param context
     * @param dataPath
     *            the directory includes the dex package and metadata info
     */
    public static void init(final Context context, final String dataPath)
    {
        // Double-checked creation under a class-level lock; later calls with another context or
        // data path are ignored while an instance exists.
        if (sInstance == null) {
            synchronized (DalteDexPhoneService.class) {
                if (sInstance == null) {
                    try {
                        sInstance = new CorePackageManager(context, dataPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sInstance = null;
                    }
                }
            }
        }
    }

    /**
     * Needs both the instance from init and a loader, which load sets; a loader kept from before a
     * deinit also counts.
     */
    public static boolean isInitialized()
    {
        return sInstance != null && sDexLoader != null;
    }

    public static void resetDexLoader()
    {
        needReloadDex = true;
    }

    /**
     * Unregisters and deinitializes the loader, then drops the singleton, so init must run again
     * before getInstance returns a manager.
     */
    public void deinit()
    {
        if (sDexLoader != null) {
            sDexLoader.unregisterPhoneServiceReceiver();
            sDexLoader.deinitialize();
            if (needReloadDex) {
                sDexLoader = null;
                needReloadDex = false;
            }
        }
        sInstance = null;
    }

    /**
     * Returns null when the jar is missing or its entry class cannot be loaded or created, which
     * load turns into an exception.
     */
    public ICoreLoader dynamicLoad()
    {
        Log.e(TAG, "dynamicLoad");
        Class<?> myDexSDKClass = null;
        ICoreLoader DexLoader = null;
        // 获取文件路径
        String jarPath = mDataPath.endsWith("/") ? mDataPath + DEX_JAR_NAME : mDataPath + "/" + DEX_JAR_NAME;
        File file = new File(jarPath);
        if (!file.exists()) {
            Log.e(TAG, jarPath + "  dex file does not exist!!");
            return null;
        }
        Log.e(TAG, jarPath + "  dex file exist!!");
        // Optimized dex output goes to the app-private dex directory (mode 0 is private). The
        // parent loader is the app's own, so ICoreLoader resolves to the same class and the cast
        // succeeds.
        String tmpDir = mContext.getDir("dex", 0).getAbsolutePath();
        DexClassLoader cl = new DexClassLoader(jarPath, tmpDir, null, mContext.getClassLoader());
        try {
            myDexSDKClass = cl.loadClass(DEX_CLASS_NAME);
            DexLoader = (ICoreLoader) myDexSDKClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            DexLoader = null;
        }
        return DexLoader;
    }

    /**
     * Throws when no loader can be obtained or its initialize returns false; the second case drops
     * the loader so the next call loads the jar again. Initialization, callback setup and receiver
     * registration run on every call, including when a cached loader is reused.
     */
    public ICoreLoader load() throws Exception
    {
        long startTime = 0;
        if (sDexLoader == null) {
            startTime = System.currentTimeMillis();
            if (ENABLE_DEX_LOAD) {
                sDexLoader = this.dynamicLoad();
            } else {
                sDexLoader = this.staticLoad();
            }

            long time = System.currentTimeMillis() - startTime;
            Log.e("time", "load time: " + time);
        }

        if (sDexLoader == null) {
            throw new Exception();
        }

        startTime = System.currentTimeMillis();
        boolean result = sDexLoader.initialize(mContext, mDataPath);
        long endTime = System.currentTimeMillis() - startTime;
        Log.e("time", "dex init time: " + endTime);
        if (!result) {
            sDexLoader = null;
            throw new Exception();
        }

        NavigateCallback navigateCallback = new NavigateCallback();
        sDexLoader.setNavigateCallback(navigateCallback);
        
        JavascriptCallback javascriptCallback = new JavascriptCallback();
        sDexLoader.setJavascriptCallback(javascriptCallback);

        sDexLoader.registerPhoneServiceReceiver();
        return sDexLoader;
    }

    public ICoreLoader staticLoad()
    {
        Log.e(TAG, "staticLoad");
        return null;
    }
}
