package com.daltedex.smartdialer.net.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.sdk.IDownloadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import junit.framework.Assert;

public class DownloadManager {

    public static final int TYPE_NORMAL = 2;

    /**
     * Singleton slot. init fills it and destroy clears it, so a later init builds a fresh manager
     * and a fresh notification manager.
     */
    private static DownloadManager sInstance = null;
    private static String ETAG_EXT = ".etag";

    private Context mContext = null;

    NonApkDownloader mNonApkDownloader;
    ApkDownloader mApkDownloader;

    private DownloadManager(Context context){
        mContext = context;
    }

    /**
     * Calling init again while an instance exists is a no-op; the first context passed is kept.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
            DownloadNotificationManager.init(context);
        }
    }

    /**
     * Requires a prior init, since sInstance is dereferenced unchecked. Only the non-APK
     * downloader's downloads are cancelled here before every tracked notification is removed.
     */
    public static void destroy() {
        if (sInstance.mNonApkDownloader != null){
            sInstance.mNonApkDownloader.cancelDownload();
        }
        DownloadNotificationManager.destory();
        sInstance = null;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static DownloadManager getInstance() {
        // Throws junit's AssertionFailedError when init has not run, rather than returning null.
        Assert.assertNotNull(sInstance);
        return sInstance;
    }

    Context getContext() {
        return mContext;
    }

    public void downloadUrlApk(String url, String storageDir, String filename, IDownloadCallback callback) {
        if (mApkDownloader == null){
            mApkDownloader = new ApkDownloader(mContext);
        }

        // storageDir names the target directory; filename is passed separately to the downloader.
        File newFile = new File(storageDir);
        mApkDownloader.downloadFile(url, newFile, filename, callback);
    }

    public void downloadApk(String url, String storageDir, String filename) {
        if (mApkDownloader == null){
            mApkDownloader = new ApkDownloader(mContext);
        }
        // The APK downloader's download takes filename before storageDir, so the argument order
        // differs from this method's own signature.
        mApkDownloader.download(url, filename, storageDir, null);
    }

    public void downloadNonApk(String url, String targetDir, String filename, IDownloadCallback callback) {


        if (mNonApkDownloader == null){
            mNonApkDownloader = new NonApkDownloader(mContext);
        }
        File newFile = new File(targetDir);
        mNonApkDownloader.downloadFile(url, newFile, filename, callback);
    }


    /**
     * Returns whatever the non-APK downloader's downloadFile returns, giving the caller the
     * integer and the SingleFileDownloader handle.
     */
    public Pair<Integer,SingleFileDownloader> downloadYP(String url, String storageDir, String filename,
                                                IDownloadCallback callback) {
        if (mNonApkDownloader == null){
            mNonApkDownloader = new NonApkDownloader(mContext);
        }
        File newFile = new File(storageDir);
        return mNonApkDownloader.downloadFile(url, newFile, filename, callback);
    }

    public void releaseDownloader(int type) {
    }



    public NonApkDownloader getNonApkDownloader() {
        return mNonApkDownloader;
    }

    /**
     * Stop, cancel and continue reach only the non-APK downloader and do nothing if no non-APK
     * download was ever started.
     */
    public void stopDownload(int downloadId) {
        if (mNonApkDownloader != null){
            mNonApkDownloader.stopDownload(downloadId);
        }
    }

    public void cancelDownload(int downloadId) {
        if (mNonApkDownloader != null){
            mNonApkDownloader.cancelDownload(downloadId);
        }
    }

    public void continueDownload(int downloadId){
        if (mNonApkDownloader != null){
            mNonApkDownloader.continueDownload(downloadId);
        }
    }

    /**
     * downloaderType is not forwarded, so every notification action goes to the non-APK
     * downloader.
     */
    public void processPendingIntent(int downloaderType, int requestCode, int status, String downloaderId) {
        if (mNonApkDownloader != null){
            mNonApkDownloader.processPendingIntent(requestCode, status,downloaderId);
        }
    }

    /**
     * Reads "<name>.etag" from the same directory as downloadFile; for "a.zip" that is
     * "a.zip.etag". The whole file is read in 1024-char chunks and the text before the first colon
     * is returned. Content "abc:2048" gives "abc", and an empty file gives null.
     */
    public String getETag(File downloadFile){
        String etag = null;
        if (TLog.DBG) TLog.d("DownloadManager", "downloadFileName: " + downloadFile.getName());
        String etag_file_name = downloadFile.getName() + ETAG_EXT;

        File downloadEtagFile = new File(downloadFile.getParentFile(), etag_file_name);

        if (downloadEtagFile.exists()){
            FileReader in = null;
            try {
                in = new FileReader(downloadEtagFile);
                char[] cs = new char[1024];
                StringBuilder sb = new StringBuilder();

                do {
                    int len = in.read(cs, 0, cs.length);
                    if(-1 == len){
                        break;
                    }
                    sb.append(cs, 0, len);
                }while(true);

                etag = sb.toString();

                in.close();
                return getETagPart(etag);
            }catch (FileNotFoundException e) {
                if (TLog.DBG) e.printStackTrace();
            }catch(IOException e){
                if (TLog.DBG) e.printStackTrace();
            }
        }
        // Reached when the sidecar file is missing or reading it failed.
        return etag;
    }

    /**
     * Overwrites any existing sidecar with "etag:length". Writing "abc" with 2048 stores
     * "abc:2048". Returns false when any IOException occurs.
     */
    public boolean createETagFile(File downloadFile, String etagValue, int fileLen){
        String etag_file_name = downloadFile.getName() + ETAG_EXT;

        File downloadEtagFile = new File(downloadFile.getParentFile(), etag_file_name);

        boolean result = false;

        try {
            downloadEtagFile.createNewFile();
            FileWriter out = new FileWriter(downloadEtagFile);
            out.write(etagValue + ":"+fileLen);
            out.close();
            result = true;
        } catch (IOException e) {}

        return result;
    }

    /**
     * Returns true whether or not a sidecar existed or its deletion succeeded.
     */
    public boolean removeETagFile(File downloadFile){
        String etag_file_name = downloadFile.getName() + ETAG_EXT;

        File downloadEtagFile = new File(downloadFile.getParentFile(), etag_file_name);
        if(downloadEtagFile.exists()){
            downloadEtagFile.delete();
        }
        return true;
    }

    /**
     * Reads the same sidecar as getETag but keeps the text after the first colon. "abc:2048" gives
     * 2048. The result stays -1 when the file is missing or unreadable, or when that part is not
     * all digits.
     */
    public int getWholeFileSize(File downloadFile){
        int wholeFileSize = -1;
        String etag_file_name = downloadFile.getName() + ETAG_EXT;

        File downloadEtagFile = new File(downloadFile.getParentFile(), etag_file_name);

        if (downloadEtagFile.exists()){
            FileReader in = null;
            try {
                in = new FileReader(downloadEtagFile);
                char[] cs = new char[1024];
                StringBuilder sb = new StringBuilder();

                do {
                    int len = in.read(cs, 0, cs.length);
                    if(-1 == len){
                        break;
                    }
                    sb.append(cs, 0, len);
                }while(true);


                String str = sb.toString();

                in.close();
                str = getFileLenPart(str);
                if(str != null){
                    if(TextUtils.isDigitsOnly(str)){
                        wholeFileSize = Integer.parseInt(str);
                    }
                }
            }catch (FileNotFoundException e) {
                if (TLog.DBG) e.printStackTrace();
            }catch(IOException e){
                if (TLog.DBG) e.printStackTrace();
            }
        }
        return wholeFileSize;
    }

    private String getETagPart(String str){
        if(TextUtils.isEmpty(str)){
            return null;
        }
        // Cuts at the first colon, and getFileLenPart starts just after that same colon, so the
        // two parts split the stored text at one point.
        return str.substring(0, str.indexOf(":"));
    }

    private String getFileLenPart(String str){
        if(TextUtils.isEmpty(str)){
            return null;
        }
        return str.substring(str.indexOf(":")+1, str.length());
    }

    /**
     * Current size of the partial file, taken from available() on a freshly opened stream. Returns
     * 0 when the file is missing or cannot be read.
     */
    public int getPartFileSize(File downloadFile){
        int result = 0;

        try {
            FileInputStream in = new FileInputStream(downloadFile);
            result = in.available();
            in.close();
        } catch (FileNotFoundException e) {
            if (TLog.DBG) e.printStackTrace();
        } catch (IOException e) {
            if (TLog.DBG) e.printStackTrace();
        }
        return result;
    }

    /**
     * Only the non-APK downloader is told about the ejected card.
     */
    public void onSdcardEject() {
        if (mNonApkDownloader != null){
            mNonApkDownloader.onSdcardEject();
        }
    }
}
