package com.daltedex.common.utils;

import android.graphics.Bitmap;

import com.daltedex.smartdialer.dex.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image a page shows and saves it on the device.
 */
public class NetworkLocalImageUtil {

    public static byte[] getImageFromNetwork(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            FileUtils.copyFile(in, bytes);
            return bytes.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /** Saves the bitmap as a JPEG at file, making its folder; false when it cannot be written. */
    public static boolean saveFile(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
