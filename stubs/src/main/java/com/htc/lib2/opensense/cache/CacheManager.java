/*
 * Stand-in for the vendor's shared image cache. It keeps downloaded images as files in the app's
 * cache folder, one per URL: downloadPhotoByUrl fetches a URL on a worker thread (or finds it
 * already cached) and reports the file's URI to the callback, stopDownloadPhotoByTaskId cancels a
 * running download, and getInputStream opens a cached file, a local path or a content URI.
 */
package com.htc.lib2.opensense.cache;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class CacheManager {

    private static CacheManager sInstance;

    private final Context mContext;
    private final File mDir;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "CacheManager");
            t.setDaemon(true);
            return t;
        }
    });
    private final Map<Integer, Future<?>> mTasks = new HashMap<Integer, Future<?>>();
    private int mNextTaskId = 1;

    private CacheManager(Context context) {
        mContext = context;
        mDir = new File(context.getCacheDir(), "opensense_cache");
    }

    public static synchronized CacheManager init(Context context) {
        if (sInstance == null) {
            sInstance = new CacheManager(context);
        }
        return sInstance;
    }

    /** Starts fetching url into the cache and returns the task's id. */
    public int downloadPhotoByUrl(final String url, final DownloadCallback callback, final Bundle options) {
        final int taskId;
        synchronized (mTasks) {
            taskId = mNextTaskId++;
            mTasks.put(taskId, mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        File file = download(url);
                        callback.onDownloadSuccess(Uri.fromFile(file), options);
                    } catch (Exception e) {
                        callback.onDownloadError(e, options);
                    } finally {
                        synchronized (mTasks) {
                            mTasks.remove(taskId);
                        }
                    }
                }
            }));
        }
        return taskId;
    }

    public void stopDownloadPhotoByTaskId(int taskId) {
        Future<?> task;
        synchronized (mTasks) {
            task = mTasks.remove(taskId);
        }
        if (task != null) {
            task.cancel(true);
        }
    }

    public InputStream getInputStream(Uri uri) throws FileNotFoundException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return mContext.getContentResolver().openInputStream(uri);
    }

    private File download(String url) throws Exception {
        File file = new File(mDir, key(url));
        if (file.exists()) {
            return file;
        }
        mDir.mkdirs();
        File part = new File(mDir, file.getName() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (Thread.interrupted()) {
                        throw new InterruptedException("download cancelled: " + url);
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot store " + file);
        }
        return file;
    }

    private static String key(String url) throws Exception {
        StringBuilder key = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"))) {
            key.append(String.format("%02x", b));
        }
        return key.toString();
    }
}
