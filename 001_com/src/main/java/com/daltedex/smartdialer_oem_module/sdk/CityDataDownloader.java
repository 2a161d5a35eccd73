/*
 * Downloads a city's yellow-page data package through the shared DownloadManager, unzips it beside
 * itself in a background task, and reports progress and the outcome through IDownloadCallback.
 * startDownload looks up the city's package and checks free space against 2.1 times its main size.
 * It then picks a target folder: mChinaDataPath for file names containing china, taiwan or
 * hongkong, otherwise the external yellowpage directory. It returns the download id that
 * cancelDownload, continueDownload and stopDownload later take. After a successful unzip the city
 * list is rescanned before the caller is told.
 */
package com.daltedex.smartdialer_oem_module.sdk;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.daltedex.smartdialer.net.android.DownloadManager;
import com.daltedex.smartdialer.net.android.SingleFileDownloader;
import com.daltedex.smartdialer.utils.CheckVersionUtils;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.UmengDataCollect;
import com.daltedex.smartdialer.utils.ZipCompressor;
import com.daltedex.smartdialer.utils.debug.TAsyncTask;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer.yellowpage.YellowPagePackage;
import com.daltedex.usage.UsageRecorder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CityDataDownloader
{

    private static final String TAG = "CityDataDownloader";

    /**
     * Outcome passed to IDownloadCallback.onDownloadFinished; startDownload itself produces only
     * LimitedSpaceError, DownloadSuccess and IOError, and passes on any other value the download
     * manager reports.
     */
    public enum DownloadResult
    {
        DownloadSuccess, DownlaodCancel, ConnectTimeout, SocketTimeout, UnknownHost, IOError, LimitedSpaceError, UnknownError
    }

    private Context mContext;

    /**
     * Folder that receives packages whose file name contains china, taiwan or hongkong; every
     * other package goes to the external yellowpage directory.
     */
    private String mChinaDataPath;

    public CityDataDownloader(Context context, String chinaDataPath)
    {
        mContext = context;
        mChinaDataPath = chinaDataPath;
    }

    /**
     * Extracts the package into its own parent folder and runs CheckVersionUtils.checkVer with 0,
     * 1 and 2 only when extraction succeeds. The package file is deleted whether or not extraction
     * worked. With no parent folder it returns false and leaves the file in place.
     */
    private Boolean unZipPkg(File pkgFile)
    {
        boolean result = false;
        File dstFolder = pkgFile.getParentFile();
        if (dstFolder == null) {
            return false;
        }
        result = ZipCompressor.extract(pkgFile, dstFolder);
        if (result) {
            CheckVersionUtils.checkVer(pkgFile, 0);
            CheckVersionUtils.checkVer(pkgFile, 1);
            CheckVersionUtils.checkVer(pkgFile, 2);
        }
        pkgFile.delete();
        return result;
    }

    /**
     * Records the cancel as an analytics event when the matching preference flags are on, even for
     * a negative id, then cancels only ids of zero or above, since startDownload returns -1 for
     * downloads it never began.
     */
    public void cancelDownload(int id)
    {
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> params = new HashMap<String, String>(1);
            params.put("id", String.valueOf(id));
            UmengDataCollect.onEvent(mContext, "ACTION_CANCEL_DOWNLOAD_CITY", params);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", String.valueOf(id));
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_CANCEL_DOWNLOAD_CITY", params);
        }
        if (id >= 0)
            DownloadManager.getInstance().cancelDownload(id);
    }

    /**
     * Resumes a download by the id from startDownload; negative ids such as the -1 failure value
     * are ignored.
     */
    public void continueDownload(int id)
    {
        if (id >= 0)
            DownloadManager.getInstance().continueDownload(id);
    }

    /**
     * Returns the download manager's id, or -1 when the yellow-page manager is uninitialized,
     * there is no package list, the city has no non-empty URL, space is short, or the download
     * manager gives no result. isDownloadUpdate selects the package's update URL instead of its
     * main URL.
     */
    public int startDownload(final String cityId, final IDownloadCallback callback, boolean isDownloadUpdate)
    {
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG")) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("city_id", cityId);
            UmengDataCollect.onEvent(mContext, "ACTION_DOWNLOAD_CITY", params);
        }
        if (PrefUtil.getKeyBoolean("ENABLE_DATA_SEND")) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("city_id", cityId);
            UsageRecorder.record("TYPE_API_USAGE", "ACTION_DOWNLOAD_CITY", params);
        }
        // Checked after the analytics calls, so a request is recorded even when it then fails.
        if (!YellowPageManager.isInitialized()) {
            Log.e(TAG, "YellowPageManager not initialized");
            return -1;
        }
        YellowPagePackage[] packageList = YellowPageManager.getInstance().getYellowPageUpdate().getYellowPagePackages(false, true);
        if (packageList == null) {
            Log.e("nick", "no packglist");
            return -1;
        }
        String oldPath = DalteDexPhoneService.getInstance().getDataPath();

        String pkgURL = null;
        // Only the first package whose cityId matches is used, because the loop breaks after it; a
        // city with no match leaves pkgURL null and ends in the invalid-URL return.
        for (YellowPagePackage pkg : packageList) {
            if (pkg.cityId.equals(cityId)) {
                pkgURL = isDownloadUpdate ? pkg.updateUrl : pkg.mainUrl;

                long freeSpace = ExternalStorage.getSDFreeSize();
                if (TLog.DBG) {
                    TLog.e("nick", "url: " + pkgURL);
                    TLog.e("nick", "mainsize: " + pkg.mainSize + " freesize: " + freeSpace);
                    freeSpace = 2000000;
                }

                // Needs free space above 2.1 times the main size, e.g. a 10,000,000 byte package
                // needs more than 21,000,000 bytes free; the main size is used even for an update
                // download. Only this failure also calls back. Its reported path follows the same
                // china/taiwan/hongkong rule, but tested on the city id and giving the service's
                // data path.
                if (pkg.mainSize * 2.1 >= freeSpace) {
                    Log.e("nick", "not enough space");
                    if (callback != null)
                        callback.onDownloadFinished(cityId, (cityId.contains("china") || cityId.contains("taiwan") || cityId.contains("hongkong")) ? oldPath : ExternalStorage.getDirectory(
                                "yellowpage").getAbsolutePath(), DownloadResult.LimitedSpaceError);
                    return -1;
                }
                break;
            }
        }

        if (pkgURL == null || pkgURL.isEmpty()) {
            Log.e("nick", "url invalid");
            return -1;
        }

        if (TLog.DBG) {
            TLog.e("nick", "url: " + pkgURL);
        }
        // Takes everything after the last slash, e.g. a/b/city.pkg gives city.pkg; with no slash,
        // lastIndexOf returns -1 and the whole URL is kept.
        String fileName = pkgURL.substring(pkgURL.lastIndexOf('/') + 1, pkgURL.length());
        // The folder is chosen from the file name, not the city id as in the space check above.
        File path = (fileName.contains("china") || fileName.contains("taiwan") || fileName.contains("hongkong")) ? new File(mChinaDataPath) : ExternalStorage
                .getDirectory("yellowpage");
        if (path == null)
            return -1;
        final File target = new File(path, fileName);

        if (TLog.DBG) {
            TLog.e("nick", "target: " + target.getAbsolutePath());
        }
        // Set up on first use, before downloadYP needs the instance.
        if (!DownloadManager.isInitialized()) {
            DownloadManager.init(mContext);
        }
        // Title is the file name up to its last dot, e.g. city.pkg gives city; a name with no dot
        // makes substring throw StringIndexOutOfBoundsException.
        String notificationTitle = fileName.substring(0, fileName.lastIndexOf('.'));

        // The wrapper turns a finished download into an unzip step; progress percentages go
        // straight through to the caller's callback.
        Pair<Integer, SingleFileDownloader> result = DownloadManager.getInstance().downloadYP(pkgURL, target.getAbsolutePath(), notificationTitle, new IDownloadCallback() {
            @Override
            public void onDownloadFinished(final String pkgName, final String savePath, final DownloadResult result) {
                // new thread
                new TAsyncTask<Void, Void, Boolean>() {
                    // Extracts only after a successful download; any other result skips extraction
                    // and yields false.
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        if (result != DownloadResult.DownloadSuccess)
                            return false;
                        return unZipPkg(target);
                    }

                    // A download success with a failed unzip is reported as IOError. A full
                    // success is reported only after initAllCities rescans, so the caller sees the
                    // new city.
                    @Override
                    protected void onPostExecute(Boolean unzipResult) {
                        if (result == DownloadResult.DownloadSuccess) {
                            if (unzipResult) {
                                YellowPageManager.getInstance().initAllCities();
                                if (callback != null)
                                    callback.onDownloadFinished(pkgName, savePath, DownloadResult.DownloadSuccess);
                            } else {
                                if (callback != null)
                                    callback.onDownloadFinished(pkgName, savePath, DownloadResult.IOError);
                            }
                        } else {
                            if (callback != null)
                                callback.onDownloadFinished(pkgName, savePath, result);
                        }
                    }
                }.execute();
            }

            @Override
            public void onDownloading(int percent) {
                if (callback != null)
                    callback.onDownloading(percent);
            }
        });
        // A null pair means no download was started; otherwise its first element is the id used by
        // cancel, continue and stop.
        if (result == null) {
            Log.e(TAG, "download id = -1");
            return -1;
        }
        return result.first;
    }

    /**
     * Stops a download by its startDownload id; negative ids are ignored.
     */
    public void stopDownload(int id)
    {
        if (id >= 0) {
            DownloadManager.getInstance().stopDownload(id);
        }
    }

}
