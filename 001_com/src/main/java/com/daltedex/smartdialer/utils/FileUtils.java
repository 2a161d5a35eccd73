package com.daltedex.smartdialer.utils;

import android.content.res.AssetManager;

import com.daltedex.phoneassist.sdk.utils.ZipCompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the SDK: stream copy, folder copy and delete, and the copy of an asset folder
 * into the app's files.
 */
public class FileUtils {

    public static void copyFile(InputStream input, OutputStream output) throws IOException {
        ZipCompressor.copyFile(input, output);
    }

    /** Copies every file under sourceDir into destDir; false when the source is missing or a copy fails. */
    public static boolean copyFileDir(String sourceDir, String destDir) {
        File source = new File(sourceDir);
        File[] files = source.listFiles();
        if (files == null) {
            return false;
        }
        File dest = new File(destDir);
        dest.mkdirs();
        for (File file : files) {
            File target = new File(dest, file.getName());
            if (file.isDirectory()) {
                if (!copyFileDir(file.getPath(), target.getPath())) {
                    return false;
                }
                continue;
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                copyFile(in, out);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /** Deletes a file or a folder with all it holds. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    /**
     * Copies the asset folder assetDir, with its sub-folders, to destPath/assetDir. An asset path
     * that lists nothing is a file.
     */
    public static boolean copyAssetsDir(AssetManager assets, String assetDir, String destPath) {
        try {
            String[] names = assets.list(assetDir);
            File target = new File(destPath, assetDir);
            if (names == null || names.length == 0) {
                target.getParentFile().mkdirs();
                try (InputStream in = assets.open(assetDir); OutputStream out = new FileOutputStream(target)) {
                    copyFile(in, out);
                }
                return true;
            }
            target.mkdirs();
            for (String name : names) {
                if (!copyAssetsDir(assets, assetDir + "/" + name, destPath)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
