package com.daltedex.smartdialer.dex.utils;

import com.daltedex.phoneassist.sdk.utils.ZipCompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The core's stream copy: the host's ZipCompressor.copyFile.
 */
public class FileUtils {

    public static void copyFile(InputStream input, OutputStream output) throws IOException {
        ZipCompressor.copyFile(input, output);
    }
}
