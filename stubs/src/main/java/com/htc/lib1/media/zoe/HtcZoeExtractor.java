/*
 * Stand-in for the vendor's extractor of the extra data that its camera stores in a video file
 * (a "Zoe": a video with still pictures). It reads the file's MP4 boxes: an int metadata item is
 * a box of that name holding a 4-byte big-endian value, and data items are the boxes of that
 * name, in file order; boxes are looked for at the top level and inside moov and udta.
 */
package com.htc.lib1.media.zoe;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class HtcZoeExtractor {
    private RandomAccessFile mFile;

    public void setDataSource(String path) throws IOException {
        release();
        mFile = new RandomAccessFile(path, "r");
    }

    /** Returns the value of the named int item, or -1 when the file has none. */
    public int extractHtcMetadataAsInt(String name) throws IOException {
        List<byte[]> boxes = findBoxes(name);
        if (boxes.isEmpty() || boxes.get(0).length < 4) {
            return -1;
        }
        byte[] b = boxes.get(0);
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    /** Returns a stream of the index-th named data item (it supports reset), or null. */
    public InputStream extractHtcDataByIndex(String name, int index) throws IOException {
        List<byte[]> boxes = findBoxes(name);
        return index >= 0 && index < boxes.size() ? new ByteArrayInputStream(boxes.get(index)) : null;
    }

    public void release() {
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException e) {
                // nothing left to release
            }
            mFile = null;
        }
    }

    private List<byte[]> findBoxes(String name) throws IOException {
        if (mFile == null) {
            throw new IllegalStateException("setDataSource first");
        }
        List<byte[]> found = new ArrayList<byte[]>();
        walk(0, mFile.length(), name, found);
        return found;
    }

    private void walk(long start, long end, String name, List<byte[]> found) throws IOException {
        long pos = start;
        byte[] type = new byte[4];
        while (pos + 8 <= end) {
            mFile.seek(pos);
            long size = mFile.readInt() & 0xffffffffL;
            mFile.readFully(type);
            int header = 8;
            if (size == 1) {
                size = mFile.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header || pos + size > end) {
                return;
            }
            String boxType = new String(type, StandardCharsets.ISO_8859_1);
            if (boxType.equals(name)) {
                byte[] payload = new byte[(int) (size - header)];
                mFile.readFully(payload);
                found.add(payload);
            } else if (boxType.equals("moov") || boxType.equals("udta")) {
                walk(pos + header, pos + size, name, found);
            }
            pos += size;
        }
    }
}
