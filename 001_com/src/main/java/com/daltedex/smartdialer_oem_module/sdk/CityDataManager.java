/*
 * Gives SDK callers access to city yellow-page data: every city offered for download, the
 * downloaded cities, per-city update checks, deletion of a city's files, and the city used for
 * searches. Each call first records an analytics event when the ENABLE_UMENG or ENABLE_DATA_SEND
 * preference is on. It then reads or changes state held by the YellowPageManager singleton. Most
 * calls log an error and return null or false when that singleton is not initialized.
 * removeCityData rescans cities through initAllCities after deleting, so a later
 * getDownloadedCitiesInfo reflects the removal.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.content.Context;
import android.util.Log;

import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.UmengDataCollect;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer.yellowpage.YellowPageInfo;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer.yellowpage.YellowPagePackage;
import com.daltedex.smartdialer_oem_module.sdk.element.CityInfo;
import com.daltedex.usage.UsageRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CityDataManager
{
    private static final String TAG = "CityDataManager";

    private Context mContext;

    public CityDataManager(Context context)
    {
        mContext = context;
    }

    /**
     * Builds one CityInfo per available package from its id, name and main size, skipping null
     * entries. It returns null when the manager is uninitialized, has no update object, or yields
     * no packages. It uses the same getYellowPagePackages(false, true) query as
     * CityDataDownloader.startDownload, so the ids listed here are the ones that method can find.
     */
    public ArrayList<CityInfo> getAllCitiesInfo()
    {
        if (TLog.DBG) {
            TLog.e(TAG, "getAllCitiesInfo");
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            UmengDataCollect.onEvent(mContext, "ACTION_GET_ALLCITIES");
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_GET_ALLCITIES", new HashMap<String, Object>());
        }
        ArrayList<CityInfo> result = null;
        if (!YellowPageManager.isInitialized()) {
            Log.e(TAG, "YellowPageManager not initialized");
        } else if (YellowPageManager.getInstance().getYellowPageUpdate() == null) {
            Log.e(TAG, "YellowPageUpdate is null");
        } else {
            YellowPagePackage[] list = YellowPageManager.getInstance().getYellowPageUpdate().getYellowPagePackages(false, true);
            // An empty array also gives null, while an array whose items are all null gives an
            // empty list.
            if (list == null || list.length == 0) {
                Log.e(TAG, "all package array is null");
            } else {
                result = new ArrayList<CityInfo>(list.length);
                if (TLog.DBG) {
                    TLog.e(TAG, "getAllCitiesInfo count: " + list.length);
                }
                for (YellowPagePackage ypp : list) {
                    if (ypp == null) {
                        Log.e(TAG, "all package item is null");
                    } else {
                        result.add(new CityInfo(ypp.cityId, ypp.cityName, ypp.mainSize));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same shape as getAllCitiesInfo but over the manager's downloaded cities, taking each size
     * from getSize() instead of a package's main size. It returns null when the manager is
     * uninitialized or the downloaded list is null or empty.
     */
    public ArrayList<CityInfo> getDownloadedCitiesInfo()
    {
        if (TLog.DBG) {
            TLog.e(TAG, "getDownloadedCitiesInfo");
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            UmengDataCollect.onEvent(mContext, "ACTION_GET_DOWNLOADEDCITIES");
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_GET_DOWNLOADEDCITIES", new HashMap<String, Object>());
        }
        ArrayList<CityInfo> result = null;
        if (!YellowPageManager.isInitialized()) {
            Log.e(TAG, "YellowPageManager not initialized");
        } else {
            ArrayList<YellowPageInfo> list = YellowPageManager.getInstance().getDownloadedCities();
            if (list == null || list.size() == 0) {
                Log.e(TAG, "download package array is null");
            } else {
                result = new ArrayList<CityInfo>(list.size());
                if (TLog.DBG) {
                    TLog.e(TAG, "getDownloadedCitiesInfo count: " + list.size());
                }
                for (YellowPageInfo ypp : list) {
                    if (ypp == null) {
                        Log.e(TAG, "download package item is null");
                    } else {
                        result.add(new CityInfo(ypp.id, ypp.name, ypp.getSize()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Delegates to hasYPDataUpdate for the given city id. A false result covers both no update and
     * an unavailable manager or update object, so callers cannot tell those apart.
     */
    public boolean hasDataUpdate(String cityId)
    {
        if (TLog.DBG) {
            TLog.e(TAG, "hasDataUpdate: " + cityId);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cityid", cityId);
            UmengDataCollect.onEvent(mContext, "ACTION_CHECK_UPDATE", params);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cityid", cityId);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_CHECK_UPDATE", params);
        }
        if (!YellowPageManager.isInitialized()) {
            Log.e(TAG, "YellowPageManager not initialized");
            return false;
        } else if (YellowPageManager.getInstance().getYellowPageUpdate() == null) {
            Log.e(TAG, "YellowPageUpdate is null");
            return false;
        } else {
            boolean isUpdate = YellowPageManager.getInstance().getYellowPageUpdate().hasYPDataUpdate(cityId);
            if (TLog.DBG) {
                TLog.e(TAG, "HasUpdate " + isUpdate);
            }
            return isUpdate;
        }
    }

    /**
     * Unlike the other methods here, this does not check isInitialized before using the manager
     * instance.
     */
    public void refreshAllCities()
    {
        YellowPageManager.getInstance().initAllCities();
    }

    /**
     * Deletes cityId plus .tcy and one file per suffix in YellowPageManager.DATA_POSTFIX,
     * searching only the external yellowpage directory. It returns false when that directory is
     * unavailable or any existing file fails to delete. Missing files count as success, so
     * removing a city that was never downloaded returns true.
     */
    public boolean removeCityData(String cityId)
    {
        if (TLog.DBG) {
            TLog.e(TAG, "removeCityData: " + cityId);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cityid", cityId);
            UmengDataCollect.onEvent(mContext, "ACTION_REMOVE_CITY", params);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cityid", cityId);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_REMOVE_CITY", params);
        }
        boolean result = true;
        File path = ExternalStorage.getDirectory("yellowpage");
        if (path == null) {
            return false;
        } else {
            File file = new File(path, cityId + ".tcy");
            if (file.exists()) {
                // &= keeps the result false once any delete fails, while the remaining files are
                // still tried.
                result &= file.delete();
            }
            for (String postfix : YellowPageManager.DATA_POSTFIX) {
                file = new File(path, cityId + postfix);
                if (file.exists()) {
                    result &= file.delete();
                }
            }
            // On any failed delete the rescan is skipped, leaving the manager's city list as it
            // was before the call.
            if (result) {// need rescan all cities for downloaded cities
                if (YellowPageManager.isInitialized()) {
                    YellowPageManager.getInstance().initAllCities();
                }
            }
            if (TLog.DBG) {
                TLog.e(TAG, "removeCityData result: " + result);
                TLog.e(TAG, "after remove freeSize: " + ExternalStorage.getSDFreeSize());
            }
        }
        return result;
    }

    /**
     * Protected, so it is reachable from subclasses and this package. It passes the id to setScope
     * and returns true without checking that the city exists or is downloaded; it returns false
     * only when the manager is not initialized.
     */
    protected boolean setupCurrentCity(String cityId)
    {
        if (TLog.DBG) {
            TLog.e(TAG, "setupYellowPageSearchCity: " + cityId);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cityid", cityId);
            UmengDataCollect.onEvent(mContext, "ACTION_SETUP_CITY", params);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("cityid", cityId);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_SETUP_CITY", params);
        }
        if (!YellowPageManager.isInitialized()) {
            Log.e(TAG, "YellowPageManager not initialized");
            return false;
        } else {
            YellowPageManager.getInstance().setScope(cityId);
            return true;
        }
    }

}
