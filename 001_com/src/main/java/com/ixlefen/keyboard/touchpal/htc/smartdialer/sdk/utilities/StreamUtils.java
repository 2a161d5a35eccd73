package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.utilities;

import com.daltedex.phoneassist.sdk.utils.ZipCompressor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copy of the handwriting engine: ZipCompressor.copyFile.
 */
public class StreamUtils {

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        ZipCompressor.copyFile(in, out);
    }
}
