package com.daltedex.phoneservice.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.daltedex.smartdialer.dex.utils.NetworkUtil;
import com.daltedex.smartdialer.phoneassist.PhoneassistActionDriver;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer_oem_module.sdk.CityDataDownloader;
import com.daltedex.smartdialer_oem_module.sdk.IDownloadCallback;

import java.io.File;

/**
 * Downloads an app a page offers, through the host's download manager (with its notification),
 * asking first when the page wants a confirmation or warns off mobile data, and hands the
 * downloaded APK to the installer when the page asks for an automatic install.
 */
public class DownloadManager {

    private static DownloadManager sInstance;

    private final Context mContext;

    private DownloadManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        sInstance = new DownloadManager(context);
        com.daltedex.smartdialer.net.android.DownloadManager.init(context);
    }

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public void downloadWebViewApk(final String url, boolean confirm, String appName, boolean nonWifiReminder,
            final boolean autoInstall) {
        final String fileName = Uri.parse(url).getLastPathSegment();
        if (!confirm && !(nonWifiReminder && !NetworkUtil.isWifi())) {
            download(url, fileName, autoInstall);
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(appName)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url, fileName, autoInstall);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void download(String url, String fileName, final boolean autoInstall) {
        File dir = ExternalStorage.getDirectory("download");
        if (dir != null) {
            fileName = new File(fileName).getName();
            com.daltedex.smartdialer.net.android.DownloadManager.getInstance().downloadUrlApk(url,
                    new File(dir, fileName).getAbsolutePath(), fileName, new IDownloadCallback() {
                        @Override
                        public void onDownloadFinished(String key, String path, CityDataDownloader.DownloadResult result) {
                            if (autoInstall && result == CityDataDownloader.DownloadResult.DownloadSuccess) {
                                new PhoneassistActionDriver(mContext, null).autoInstall(path);
                            }
                        }

                        @Override
                        public void onDownloading(int percent) {
                        }
                    });
        }
    }
}
