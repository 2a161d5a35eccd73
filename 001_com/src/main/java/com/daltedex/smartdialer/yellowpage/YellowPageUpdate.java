/*
 * Checks installed yellow-page city data against a package list, then downloads and unpacks newer
 * packages. getYellowPagePackages supplies the list from the network or from a serialized cache.
 * readLocalCities parses .tcy JSON descriptors from external storage and the private data path.
 * getCorrectUpdateUrl compares one package with the downloaded cities and picks a full main
 * package, an incremental update package, or nothing. The hasYPDataUpdate overloads build on that
 * choice, and updateDownloadedCities starts downloads whose callbacks unzip the archive and hand
 * the list to YellowPageManager. The China URL and size that getCorrectUpdateUrl records are
 * shared state read later by the map overload.
 */
package com.daltedex.smartdialer.yellowpage;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.daltedex.smartdialer.net.android.DownloadManager;
import com.daltedex.smartdialer.update.PackageListGetter;
import com.daltedex.smartdialer.utils.CheckVersionUtils;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.utils.FileUtils;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.UmengDataCollect;
import com.daltedex.smartdialer.utils.ZipCompressor;
import com.daltedex.smartdialer.utils.debug.TAsyncTask;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.sdk.CityDataDownloader;
import com.daltedex.smartdialer_oem_module.sdk.IDownloadCallback;
import com.daltedex.usage.UsageRecorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YellowPageUpdate {
    private boolean mHasListUpdate = false;
    /**
     * parseFile marks a city compatible only when its "compatible" field equals this string
     * exactly.
     */
    public static final String YP_TARGET_VERSION = "4.5.0";
    /**
     * JSON keys read from each .tcy descriptor by parseFile; a missing required key makes
     * parseFile return null.
     */
    private static final String YP_ID = "id";
    private static final String YP_NAME = "name";
    private static final String YP_TYPE = "type";
    private static final String YP_BASE_VERSION = "base_version";
    private static final String YP_CUREENT_VERSION = "cur_version";
    private static final String YP_COMPATIBLE = "compatible";
    private static final String YP_NAME_LOCALE = "name_locale";

    public static final String CATEGORY_LIST = "category_list.cache";
    /**
     * Cache file names for the serialized package list: getYellowPagePackages picks the HK or TW
     * file from the COUNTRY_ISO preference and falls back to PACKAGE_LIST for any other or missing
     * value.
     */
    public static final String PACKAGE_LIST = "package_list.cache";
    public static final String PACKAGE_LIST_HK = "package_list_hk.cache";
    public static final String PACKAGE_LIST_TW = "package_list_tw.cache";
    private static final String YP_LAST_LIST_COUNT = "yp_last_list_count";

    private String mCNUrl = null;   // only one China data package is tracked
    /**
     * Both fields are written by getCorrectUpdateUrl whenever the checked package's cityId is
     * "china". They keep the values from the last such check, or null and 0 if none was made, and
     * hasYPDataUpdate(Map) reads them.
     */
    private int mCNSize = 0;

    private Context mContext = null;
    private String mDataPath;

    /**
     * Result of one package check: meUrl is the chosen download URL, or null when the city is
     * current; cnUrl and cnRate are filled, and size is enlarged, only by hasYPDataUpdate(Map).
     */
    public static class UpdateStatus {
        public String meUrl = null;
        public String cnUrl = null;
        public int size = 0;
        public float cnRate = 0.0f;
        public int mainVersion = 0;
        public int updateVersion = 0;
    }

    /**
     * The directory at datapath is not created here; getYellowPagePackages creates it on first
     * use.
     */
    public YellowPageUpdate(Context context, String datapath) {
        mContext = context;
        mDataPath = datapath;
    }

    // return null when the city of the package has not been downloaded
    private UpdateStatus getCorrectUpdateUrl(YellowPagePackage pkg,
                                             ArrayList<YellowPageInfo> downloadCities) {
        // A null package also yields null, which happens when updateDownloadedCities finds no
        // listed package for a downloaded city.
        if (pkg == null)
            return null;

        // Only the first downloaded city with a matching id is examined, because every branch
        // below returns from inside the loop.
        for (YellowPageInfo ci : downloadCities) {
            if (ci.id.equals(pkg.cityId)) {
                // current version is old, choose main package
                if (pkg.mainVersion > ci.baseVersion && pkg.mainUrl.length() > 0) {
                    // Only the China package is mirrored into mCNUrl and mCNSize, so it can later
                    // be added to every pending status.
                    if (pkg.cityId.equals("china")) {
                        mCNUrl = pkg.mainUrl;
                        mCNSize = pkg.mainSize;
                    }
                    // Example: installed base version 3 and listed main version 4 with a non-empty
                    // mainUrl choose the full package, whatever the update versions are.
                    UpdateStatus failedTask = new UpdateStatus();
                    failedTask.meUrl = pkg.mainUrl;
                    failedTask.size = pkg.mainSize;
                    failedTask.mainVersion = pkg.mainVersion;
                    failedTask.updateVersion = pkg.updateVersion;
                    return failedTask;
                }// download update package
                else if (pkg.mainVersion == ci.baseVersion && pkg.updateVersion > ci.curVersion
                        && pkg.updateUrl.length() > 0) {
                    if (pkg.cityId.equals("china")) {
                        mCNUrl = pkg.updateUrl;
                        mCNSize = pkg.updateSize;
                    }

                    // Example: installed base 4 and current 2 against listed main 4 and update 5
                    // choose the update package, because the base still matches.
                    UpdateStatus failedTask = new UpdateStatus();
                    failedTask.meUrl = pkg.updateUrl;
                    failedTask.size = pkg.updateSize;
                    failedTask.mainVersion = pkg.mainVersion;
                    failedTask.updateVersion = pkg.updateVersion;
                    return failedTask;
                }// already the last version
                else {
                    if (pkg.cityId.equals("china")) {
                        mCNUrl = null;
                        mCNSize = 0;
                    }
                    // This branch also covers an empty URL for the needed package and an installed
                    // base newer than the listed main. Callers tell it apart by the null meUrl,
                    // not by a null result.
                    UpdateStatus failedTask = new UpdateStatus();
                    failedTask.meUrl = null;
                    failedTask.size = 0;
                    failedTask.mainVersion = pkg.mainVersion;
                    failedTask.updateVersion = pkg.updateVersion;
                    return failedTask;
                }

            }
        }
        return null;
    }

    /**
     * Reads the whole file into memory and parses it as one JSON object. When the file is missing
     * on disk, an asset with the same name is opened instead. Any read or JSON error is only
     * printed, so the method returns null.
     */
    private YellowPageInfo parseFile(File file) {
        YellowPageInfo cityInfo = null;

        String fileName = file.getName();
        if (TLog.DBG) {
            TLog.e("nick", "parseFile filename:%s", fileName);
        }

        AssetFileDescriptor descriptor = null;
        InputStream stream = null;
        ByteArrayOutputStream bytes = null;
        try {
            if (file.exists()) {
                stream = new FileInputStream(file);
            } else {
                stream = mContext.getAssets().open(file.getName());
            }

            bytes = new ByteArrayOutputStream();
            FileUtils.copyFile(stream, bytes);

            // Bytes are decoded with the platform default charset.
            String jsonString = new String(bytes.toByteArray());
            JSONObject json = new JSONObject(jsonString);

            String cityId = json.getString(YP_ID);
            String name = json.getString(YP_NAME);

            // A "zh" device language prefers the "zh-CN" entry; any other language looks for its
            // bare language code. Example: with language "fr" and no "fr" key, the plain "name"
            // value is kept.
            if (json.has(YP_NAME_LOCALE)) {
                JSONObject nameLocales = json.getJSONObject(YP_NAME_LOCALE);
                Locale locale = Locale.getDefault();
                String cityName = null;
                if (locale.getLanguage().equals("zh") && nameLocales.has("zh-CN")) {
                    cityName = nameLocales.getString("zh-CN");
                } else {
                    String language = locale.getLanguage();
                    if (nameLocales.has(language)) {
                        cityName = nameLocales.getString(language);
                    }
                }
                if (cityName == null) {
                    cityName = name;
                }
                name = cityName;
            }

            int cityType = json.getInt(YP_TYPE);
            int baseVersion = json.getInt(YP_BASE_VERSION);
            int version = json.getInt(YP_CUREENT_VERSION);
            boolean compatible = json.getString(YP_COMPATIBLE).equals(YP_TARGET_VERSION);
            cityInfo = new YellowPageInfo(cityId, name, cityType, baseVersion, version,
                    compatible);
            cityInfo.countSize(mDataPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bytes != null) {
                try {
                    bytes.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cityInfo;
    }

    /**
     * Extracts the zip into its own parent directory and runs the three version checks only after
     * a successful extraction. The archive is then deleted whether extraction succeeded or not,
     * and the extraction result is returned.
     */
    private Boolean unZipPkg(final File file) {
        File unzipDir = file.getParentFile();
        Boolean backValue = false;
        // A path with no parent returns false before extraction and leaves the archive in place.
        if (unzipDir == null) {
            return false;
        }

        backValue = ZipCompressor.extract(file, unzipDir);
        if (backValue) {
            CheckVersionUtils.checkVer(file, 0);
            CheckVersionUtils.checkVer(file, 1);
            CheckVersionUtils.checkVer(file, 2);
        }

        file.delete();
        return backValue;
    }

    /**
     * With forceNet the network is tried first. Otherwise the cache is read first, and the network
     * is used only when the cache is missing, unreadable or empty. needStoreNet marks a network
     * result that must be written back to the cache file.
     */
    public YellowPagePackage[] getYellowPagePackages(boolean forceNet, boolean keepFirst) {

        YellowPagePackage[] pkgs = null;
        boolean needStoreNet = false;

        // If this fetch returns null, the cache file is still read below as a fallback.
        if (forceNet) {
            if (TLog.DBG) {
                TLog.e("nick", "pkglist force net");
            }
            pkgs = PackageListGetter.getYellowPagePackageList();
            needStoreNet = true;
        }
        // mkdir creates only the last path element, so the parent of mDataPath must already exist.
        File privateDir = new File(mDataPath);
        if (!privateDir.exists()) {
            privateDir.mkdir();
        }
        String country = PrefUtil.getKeyString("COUNTRY_ISO");
        String packageName;
        if (country != null && country.equals("HK"))
            packageName = PACKAGE_LIST_HK;
        else if (country != null && country.equals("TW"))
            packageName = PACKAGE_LIST_TW;
        else
            packageName = PACKAGE_LIST;

        File pkgList = new File(privateDir, packageName);
        // The cache holds one Java-serialized YellowPagePackage array; a corrupt file or class
        // mismatch leaves pkgs null, which triggers the network fallback below.
        if (pkgs == null && pkgList.exists()) {
            if (TLog.DBG) {
                TLog.e("nick", "pkglist data/data");
            }
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(pkgList);
                ois = new ObjectInputStream(fis);
                pkgs = (YellowPagePackage[]) ois.readObject();
                // A list read from the cache is not written back.
                needStoreNet = false;
            } catch (FileNotFoundException e) {
                if (TLog.DBG) {
                    e.printStackTrace();
                }
            } catch (StreamCorruptedException e) {
                if (TLog.DBG) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if (TLog.DBG) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                if (TLog.DBG) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    if (TLog.DBG) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // When forceNet is set, this second network attempt is skipped, so a failed forced fetch
        // with no usable cache returns null.
        if (pkgs == null || pkgs.length == 0) {
            if (!forceNet) {
                needStoreNet = true;
                if (TLog.DBG) {
                    TLog.e("nick", "pkglist still net");
                }
                pkgs = PackageListGetter.getYellowPagePackageList();
            }
        }

        //store pkgs
        if (pkgs != null && needStoreNet) {
            // Overwrites the whole cache file with the fresh array; a write error is only logged,
            // and the list is still returned.
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                if (!pkgList.exists()) {
                    pkgList.createNewFile();
                }
                fos = new FileOutputStream(pkgList);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(pkgs);
                oos.flush();
            } catch (IOException e) {
                if (TLog.DBG) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (oos != null) {
                        oos.close();
                    }
                } catch (IOException e) {
                    if (TLog.DBG) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // drop the first package unless asked to keep it
        if (!keepFirst && pkgs != null && pkgs.length > 0) {
            // Example: 5 packages with keepFirst false give 4 packages, the original elements 1 to
            // 4; an empty array is returned unchanged.
            YellowPagePackage[] ypps = new YellowPagePackage[pkgs.length - 1];
            for (int i = 0; i < ypps.length; i++) {
                ypps[i] = pkgs[i + 1];
            }
            return ypps;
        }

        return pkgs;
    }

    /**
     * Uses the full list, first element included, and is true only when the package matching
     * cityId gives a non-null URL against the downloaded cities. It can also update mCNUrl and
     * mCNSize as a side effect.
     */
    public boolean hasYPDataUpdate(String cityId) {
        boolean hasListUpdate = false;

        YellowPagePackage[] pkgs = getYellowPagePackages(false, true);

        if (pkgs == null || pkgs.length == 0) {
            return false;
        }

        ArrayList<YellowPageInfo> downloadCities = YellowPageManager.getInstance().getDownloadedCities();
        if (downloadCities == null || downloadCities.size() <= 0) {
            return false;
        }

        for (YellowPagePackage pkg : pkgs) {
            if (pkg.cityId.equals(cityId)) {
                UpdateStatus failedTask = getCorrectUpdateUrl(pkg, downloadCities);
                if (failedTask != null && failedTask.meUrl != null) {
                    hasListUpdate = true;
                    break;
                }
            }
        }

        return hasListUpdate;
    }

    /**
     * Puts each status that has a URL into failedTasks under its cityId. When the map is null, the
     * loop stops at the first pending update, since true is already known.
     */
    public boolean hasYPDataUpdate(Map<String, UpdateStatus> failedTasks) {
        boolean hasListUpdate = false;

        YellowPagePackage[] pkgs = getYellowPagePackages(false, true);

        if (pkgs == null || pkgs.length == 0)
            return false;

        ArrayList<YellowPageInfo> downloadCities = YellowPageManager.getInstance()
                .getDownloadedCities();
        if (downloadCities == null || downloadCities.size() <= 0)
            return false;

        for (YellowPagePackage pkg : pkgs) {
            UpdateStatus failedTask = getCorrectUpdateUrl(pkg, downloadCities);

            if (failedTask != null && failedTask.meUrl != null) {
                hasListUpdate = true;
                if (failedTasks == null)
                    break;
                failedTasks.put(pkg.cityId, failedTask);
            }
        }

        // Every value in the map is adjusted, including entries the caller put in before the call.
        // Example: size 1000 with mCNSize 500 gives cnRate 0.5 and size 1500; a size of 0 gives
        // cnRate 1.0 and size 500.
        if (failedTasks != null && failedTasks.size() > 0) {
            for (UpdateStatus value : failedTasks.values()) {
                value.cnUrl = mCNUrl;
                if (value.size == 0) {
                    value.cnRate = 1.0f;
                    value.size = mCNSize;
                } else {
                    value.cnRate = ((float) mCNSize) / value.size;
                    value.size += mCNSize;
                }
            }
        }

        return hasListUpdate;
    }

    /**
     * "china" is looked up only in mDataPath as china.tcy; any other id is looked up only in the
     * external "yellowpage" directory as id.tcy. The result is null when the file is absent or
     * parseFile fails.
     */
    public YellowPageInfo readLocalCities(final String cityId) {
        YellowPageInfo cityInfo = null;

        File targetFile = null;
        if (cityId.equals("china")) {
            if (mDataPath != null && !mDataPath.isEmpty()) {
                File path = new File(mDataPath);
                File[] files = null;
                if (path.exists())
                    files = path.listFiles(new FileFilter() {

                            public boolean accept(File f) {
                                if (f.getName().equals(cityId + ".tcy"))
                                    return true;
                                else
                                    return false;
                            }

                        });

                if (files != null) {
                    for (File f : files) {
                        String name = f.getName();
                        if (name.startsWith("china")) {
                            targetFile = f;
                            break;
                        }
                    }
                }
            }

        } else {
            // getDirectory may return null, for example without external storage, and then no file
            // is found.
            File tmpDir = ExternalStorage.getDirectory("yellowpage");
            String dirPath = tmpDir == null ? null : tmpDir.getAbsolutePath();

            /** 1. SDCARD */
            if (dirPath != null && !dirPath.isEmpty()) {
                File path = new File(dirPath);

                if (path.exists()) {
                    File[] files = path.listFiles(new FileFilter() {
                            public boolean accept(File f) {
                                if (f.getName().equals(cityId + ".tcy"))
                                    return true;
                                else
                                    return false;
                            }
                        });

                    if (files != null && files.length > 0) {
                        if (TLog.DBG) {
                            TLog.e("nick", "city pkg from sd card");
                        }
                        // The filter matches one exact name, so at most one file can be returned
                        // here.
                        targetFile = files[0];
                    }
                }
            }
        }

        if (targetFile != null) {
            cityInfo = parseFile(targetFile);
        }

        return cityInfo;
    }

    /**
     * Gathers every .tcy descriptor from both directories, private data path first and external
     * storage second, and parses each one. Nothing is deduplicated, so one id present in both
     * places yields two entries.
     */
    public ArrayList<YellowPageInfo> readLocalCities() {
        ArrayList<YellowPageInfo> cities = new ArrayList<YellowPageInfo>(5);

        File tmpDir = ExternalStorage.getDirectory("yellowpage");
        String dirPath = tmpDir == null ? null : tmpDir.getAbsolutePath();
        File[] files = null;
        File[] filesSD = null;

        /** 1. SDCARD */
        if (dirPath != null && !dirPath.isEmpty()) {
            File path = new File(dirPath);

            if (path != null && path.exists()) {
                filesSD = path.listFiles(new FileFilter() {
                        public boolean accept(File file) {
                            return file.getName().endsWith(".tcy");
                        }
                    });
            }
        }

        /**
         * 2. LOCAL data path
         */
        if (mDataPath != null && !mDataPath.isEmpty()) {
            File path = new File(mDataPath);

            if (path.exists()) {
                files = path.listFiles(new FileFilter() {

                        public boolean accept(File file) {
                            return file.getName().endsWith(".tcy");
                        }
                    });
            }
        }

        int countSD = filesSD == null ? 0 : filesSD.length;
        int countLocal = files == null ? 0 : files.length;

        // Example: 2 local and 3 external files fill indices 0 to 1 with local files and 2 to 4
        // with external ones.
        File[] finalFiles = new File[countLocal + countSD];
        for (int countIndex = 0; countIndex < finalFiles.length; countIndex++) {
            if (countIndex < countLocal) {
                finalFiles[countIndex] = files[countIndex];
            } else if (countIndex - countLocal < countSD) {
                finalFiles[countIndex] = filesSD[countIndex - countLocal];
            }
        }

        cities = new ArrayList<YellowPageInfo>(finalFiles.length);

        for (final File file : finalFiles) {
            YellowPageInfo city = parseFile(file);
            // Files that fail to parse are dropped silently.
            if (city != null) {
                cities.add(city);
            }
        }

        return cities;
    }

    /**
     * For each downloaded city, finds its listed package, checks free space, chooses a URL and
     * starts an asynchronous download that ends in unzipping and YellowPageManager.initUpdateCity.
     * The usage events below are recorded before any precondition is checked.
     */
    public void updateDownloadedCities(final YellowPagePackage[] packages) {

        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> map = new HashMap<String, String>();
            UmengDataCollect.onEvent(mContext, "ACTION_UPDATE_CITIES", map);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            UsageRecorder.record(
                            "TYPE_API_USAGE",
                            "ACTION_UPDATE_CITIES",
                            new HashMap<String, String>());
        }

        if (!YellowPageManager.isInitialized()) {
            Log.e("nick", "YellowPageManager not initialized");
            return;
        }

        // URL selection goes through the manager's own YellowPageUpdate, so the China fields it
        // sets belong to that instance.
        final YellowPageUpdate update = YellowPageManager.getInstance().getYellowPageUpdate();
        if (packages == null) {
            Log.e("nick", "no packglist");
            return;
        }

        ArrayList<YellowPageInfo> downloadCities = YellowPageManager
                .getInstance().getDownloadedCities();
        if (downloadCities != null) {
            // pgk stays null when no listed package matches the city, and getCorrectUpdateUrl then
            // returns null, so the city is skipped.
            for (YellowPageInfo yellowPageInfo : downloadCities) {
                YellowPagePackage pgk = null;
                for (YellowPagePackage yellowPagePackage : packages) {
                    if (!yellowPagePackage.cityId.equals(yellowPageInfo.id))
                        continue;
                    pgk = yellowPagePackage;
                    long freeSize = ExternalStorage.getSDFreeSize();
                    if (TLog.DBG) {
                        TLog.e("nick", "mainsize: " + pgk.mainSize + " freesize: " + freeSize);
                        // fixed free size in debug builds
                        freeSize = 2000000;
                    }

                    // The space check always uses mainSize, even when an update package will be
                    // fetched. Example: mainSize 1,000,000 and installed size 200,000 need less
                    // than 1,900,000 free bytes. Failing it returns from the whole method, so
                    // later cities are not processed.
                    if (pgk.mainSize * 2.1 - yellowPageInfo.getSize() >= freeSize)
                        return;
                    break;
                }

                UpdateStatus failedTask = update
                        .getCorrectUpdateUrl(pgk, downloadCities);
                if (failedTask != null && failedTask.meUrl != null) {
                    if (pgk != null) {
                        final String url = failedTask.meUrl;
                        TLog.e("nick", "url: " + url);
                        // keyWord is the last path segment of the URL and becomes the local file
                        // name.
                        String keyWord = url.substring(url.lastIndexOf('/') + 1, url.length());
                        File tmpDir;
                        // China, Hong Kong and Taiwan archives go to the private data path; all
                        // others go to external storage.
                        if (keyWord.contains("china") ||
                                keyWord.contains("hongkong") ||
                                keyWord.contains("taiwan")) {
                            tmpDir = new File(mDataPath);
                        } else {
                            tmpDir = ExternalStorage.getDirectory("yellowpage");
                        }

                        // Without an external directory the method returns, so later cities are
                        // not processed either.
                        if (tmpDir != null) {
                            final File target = new File(tmpDir, keyWord);
                            if (TLog.DBG) {
                                TLog.e("nick", "target: " + target.getAbsolutePath());
                            }
                            if (!DownloadManager.isInitialized()) {
                                DownloadManager.init(mContext);
                            }
                            // keyWord must contain a '.': lastIndexOf would return -1 and
                            // substring would then throw.
                            int index = keyWord.lastIndexOf('.');
                            String contentName = keyWord.substring(0, index);

                            // target is captured by the callback so the finished archive can be
                            // unzipped in place.
                            DownloadManager.getInstance().downloadYP(
                                    url, target.getAbsolutePath(), contentName,
                                    new IDownloadCallback() {

                                        @Override
                                        public void onDownloadFinished(final String contentName,
                                                                       String filePath,
                                                                       final CityDataDownloader.DownloadResult result) {
                                            new TAsyncTask<Void, Void, Boolean>() {

                                                @Override
                                                protected Boolean doInBackground(Void... params) {
                                                    // Only a successful download is unzipped; any other
                                                    // result reports false without touching the file.
                                                    if (result == CityDataDownloader.DownloadResult.DownloadSuccess) {
                                                        return unZipPkg(target);
                                                    } else {
                                                        return false;
                                                    }
                                                }

                                                // initUpdateCity runs only when the download
                                                // succeeded and extraction returned true, and gets
                                                // the full package list with the archive name minus
                                                // its extension.
                                                protected void onPostExecute(Boolean backValue) {
                                                    if (result == CityDataDownloader.DownloadResult.DownloadSuccess
                                                            && backValue) {
                                                        YellowPageManager.getInstance()
                                                                .initUpdateCity(packages, contentName);
                                                    }
                                                }
                                            }.execute();
                                        }

                                        // Progress reports are ignored.
                                        @Override
                                        public void onDownloading(int result) {
                                        }

                                    });

                        } else
                            return;
                    }

                }
            }
        }
    }
}
