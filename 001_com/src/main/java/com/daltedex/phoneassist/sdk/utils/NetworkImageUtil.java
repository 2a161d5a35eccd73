/*
 * Downloads a toast's image over HTTP on a background thread, re-encodes it as a PNG file in the
 * directory from DownloadUtil.prepareDir(), and then points the toast at that file. The toast's
 * previous image file is deleted only after the new one has been saved. A volatile flag is set
 * before the worker starts and cleared when it ends, so calls made while a download runs just log
 * and return. Nothing starts unless Wi-Fi or mobile data is reported connected.
 */
package com.daltedex.phoneassist.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.phoneassist.sdk.SystemFacade;
import com.daltedex.phoneassist.service.PhoneassistSystem;
import com.daltedex.phoneassist.service.toast.PresentToast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkImageUtil {
    private final static String FILE_PREFIX = "_img_";
    private final static String IMAGE_FILE_SUFFIX = ".png";

    /**
     * Written by the calling thread before start and by the worker when it ends; volatile so later
     * callers see the worker's reset.
     */
    private static volatile boolean sIsDownloading = false;

    /**
     * Missing files are ignored, and the result of delete is not checked.
     */
    public static void clearResource(String path) {
        if (PhoneassistSystem.DUMPINFO) {
            Log.d("NetworkImageUtil", "clearResource: " + path);
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * For example, id "42" at time 1700 gives "42_img_1700", with no extension added.
     */
    private static String generateFileName(String id) {
        return id + FILE_PREFIX + SystemFacade.currentTimeMillis();
    }

    public static byte[] getImageFromNetwork(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        // On releases before Froyo, HTTP keep-alive is switched off through a system property
        // before the connection opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            SystemFacade.setProperty("http.keepAlive", "false");
        }
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Timeouts are in milliseconds: 10 s for each read and 15 s to connect.
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");
        try {
            InputStream inputStream = conn.getInputStream();
            // Only status 200 returns the body; any other status that gets this far closes the
            // stream and returns null.
            if (conn.getResponseCode() == 200) {
                return readStream(inputStream);
            }
            inputStream.close();
            return null;
        } finally {
            // Runs on every path, including when getInputStream or readStream throws.
            conn.disconnect();
        }
    }

    public static void prepareMessageContent(final PresentToast presentToast) {
        PhoneassistSystem.NetworkStatus networkStatus = PhoneassistSystem.getInstance().getNetworkStatus();
        boolean conditionMeeted = networkStatus.wifiConnected || networkStatus.mobileConnected;
        if (!conditionMeeted) {
            if (PhoneassistSystem.DUMPINFO) {
                Log.d("NetworkImageUtil", "prepareMessageContent: " + "do not meet network condition!");
            }
            return;
        }
        if (!sIsDownloading) {
            if (PhoneassistSystem.DUMPINFO) {
                Log.d("NetworkImageUtil", "prepareMessageContent: " + "new thread");
            }
            Thread downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PhoneassistSystem.DUMPINFO) {
                            Log.d("NetworkImageUtil", "prepareMessageContent: downloadUrl - " + presentToast.getImageUrl());
                        }
                        // Any failure in download, decode, naming or save lands in the catch below
                        // and is only logged, leaving the toast's image path unchanged.
                        byte[] bytes = getImageFromNetwork(presentToast.getImageUrl());
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        String fileName = generateFileName(presentToast.getId());
                        File file = new File(DownloadUtil.prepareDir(), fileName);
                        // saveFile has already deleted the file when compression failed, so only a
                        // complete file is attached.
                        boolean fileSaved = saveFile(bitmap, file);
                        if (fileSaved) {
                            // The old file is removed only after the new one is saved, so a failed
                            // save keeps the previous image.
                            if (!TextUtils.isEmpty(presentToast.getImagePathInner())) {
                                clearResource(presentToast.getImagePathInner());
                            }
                            presentToast.setImagePath(file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        if (PhoneassistSystem.DUMPINFO) {
                            Log.e("NetworkImageUtil", "prepareMessageContent: downloadUrl exception!");
                            e.printStackTrace();
                        }
                    }
                    // Placed after the try/catch so the flag resets whether the download succeeded
                    // or failed.
                    sIsDownloading = false;
                }
            });
            if (PhoneassistSystem.DUMPINFO) {
                Log.d("NetworkImageUtil", "prepareMessageContent: " + "ready to start thread");
            }
            try {
                // Set before start so the worker's final reset cannot be overwritten afterwards;
                // reset again if start throws.
                sIsDownloading = true;
                downloadThread.start();
            } catch (IllegalThreadStateException e) {
                sIsDownloading = false;
            }
        } else {
            if (PhoneassistSystem.DUMPINFO) {
                Log.d("NetworkImageUtil", "prepareMessageContent: " + "still downloading ...");
            }
        }
    }

    /**
     * Reads in 1 KB chunks until read returns -1, and returns what was read so far if an
     * EOFException occurs. Both streams are closed on every path, including the caller's input
     * stream.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return outputStream.toByteArray();
        } catch (EOFException eofException) {
            return outputStream.toByteArray();
        } finally {
            outputStream.close();
            inputStream.close();
        }
    }

    private static boolean saveFile(Bitmap bmp, File file) throws IOException {
        if (PhoneassistSystem.DUMPINFO) {
            Log.d("NetworkImageUtil", "saveFile: " + file.getName());
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        boolean success = false;
        try {
            // PNG is lossless, so the quality argument 100 has no effect.
            success = bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
            // Removes a partly written file whenever compress returned false or threw.
            if (!success) {
                file.delete();
            }
        }
        return success;
    }
}
