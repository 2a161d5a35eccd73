package com.daltedex.smartdialer.yellowpage;

import android.content.Context;

import com.daltedex.smartdialer.model.FileInfo;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.utils.debug.TLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of city packs on this device and hands their data files to the search engine.
 * A pack is its descriptor <id>.tcy plus one data file per DATA_POSTFIX.
 */
public class YellowPageManager {

    private static final String TAG = "YellowPageManager";

    public static final String[] DATA_POSTFIX = {".main", ".update"};

    private static YellowPageManager sInstance;

    private final Context mContext;
    private final String mDataPath;
    private final YellowPageUpdate mYellowPageUpdate;
    private TEngine mEngine;
    private ArrayList<YellowPageInfo> mDownloadedCities = new ArrayList<YellowPageInfo>();
    private final List<FileInputStream> mOpenFiles = new ArrayList<FileInputStream>();
    private int mEngineHandle = -1;

    private YellowPageManager(Context context, String dataPath) {
        mContext = context;
        mDataPath = dataPath;
        mYellowPageUpdate = new YellowPageUpdate(context, dataPath);
    }

    public static synchronized void init(Context context, String dataPath) {
        if (sInstance == null) {
            sInstance = new YellowPageManager(context, dataPath);
        }
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static YellowPageManager getInstance() {
        return sInstance;
    }

    public synchronized void deinit() {
        closeEngineFiles();
        sInstance = null;
    }

    public void setYPEngine(TEngine engine) {
        mEngine = engine;
    }

    public YellowPageUpdate getYellowPageUpdate() {
        return mYellowPageUpdate;
    }

    public synchronized ArrayList<YellowPageInfo> getDownloadedCities() {
        return new ArrayList<YellowPageInfo>(mDownloadedCities);
    }

    /** Rescans the packs on this device and reopens their data in the engine. */
    public synchronized void initAllCities() {
        mDownloadedCities = mYellowPageUpdate.readLocalCities();
        closeEngineFiles();
        if (mEngine == null || !TEngine.isInitialized()) {
            return;
        }
        List<FileInfo> infos = new ArrayList<FileInfo>();
        for (YellowPageInfo city : mDownloadedCities) {
            for (String postfix : DATA_POSTFIX) {
                File file = findCityFile(city.id + postfix);
                if (file == null) {
                    continue;
                }
                try {
                    FileInputStream in = new FileInputStream(file);
                    mOpenFiles.add(in);
                    infos.add(new FileInfo(in.getFD(), file.length()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!infos.isEmpty()) {
            mEngineHandle = mEngine.createYellowPage(infos.toArray(new FileInfo[infos.size()]), infos.size());
        }
        if (TLog.DBG) {
            TLog.e(TAG, "cities: " + mDownloadedCities.size() + " files: " + infos.size());
        }
    }

    /** A pack named contentName was updated from the given package list: reload everything. */
    public void initUpdateCity(YellowPagePackage[] packages, String contentName) {
        initAllCities();
    }

    /** Limits engine searches to the given city (and the country pack). */
    public synchronized void setScope(String cityId) {
        if (mEngine == null || !TEngine.isInitialized()) {
            return;
        }
        List<Integer> scope = new ArrayList<Integer>();
        for (int i = 0; i < mDownloadedCities.size(); i++) {
            String id = mDownloadedCities.get(i).id;
            if (id.equals(cityId) || id.equals("china") || id.equals("hongkong") || id.equals("taiwan")) {
                scope.add(i);
            }
        }
        int[] ids = new int[scope.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = scope.get(i);
        }
        mEngine.setYellowPageScope(ids);
    }

    private File findCityFile(String name) {
        File file = new File(mDataPath, name);
        if (file.exists()) {
            return file;
        }
        File dir = ExternalStorage.getDirectory("yellowpage");
        file = dir == null ? null : new File(dir, name);
        return file != null && file.exists() ? file : null;
    }

    private void closeEngineFiles() {
        if (mEngineHandle != -1 && mEngine != null && TEngine.isInitialized()) {
            mEngine.closeYellowPage(mEngineHandle);
        }
        mEngineHandle = -1;
        for (FileInputStream in : mOpenFiles) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mOpenFiles.clear();
    }
}
