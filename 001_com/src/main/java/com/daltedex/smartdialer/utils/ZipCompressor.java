/*
 * Unpacks every entry of a zip archive into an existing destination folder, creating parent
 * folders as needed and replacing files that already exist. Entries are walked in archive order
 * through one ZipFile, with a single input and output stream pair reused for each file and closed
 * in the finally block. Returns false if the destination is null or missing, or if opening or
 * copying throws. Failures while closing are only printed and still yield true.
 */
package com.daltedex.smartdialer.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipCompressor {

    public static boolean extract(final File archive, final File destination) {
        if (destination != null && destination.exists()) {
            ZipFile zipFile = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                zipFile = new ZipFile(archive);
                // The trailing separator makes the prefix check below reject sibling folders whose
                // names merely start with the destination's name, e.g. /data/out2 against
                // /data/out.
                String destinationPath = destination.getCanonicalPath() + File.separator;

                File fileToWrite = null;

                ZipEntry zipEntry = null;
                for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
                    zipEntry = entries.nextElement();
                    String id = zipEntry.getName();
                    fileToWrite = new File(destination, id);
                    // skip entries that would be written outside the destination folder
                    if (!fileToWrite.getCanonicalPath().startsWith(destinationPath))
                        continue;
                    // An existing file at the target is removed first, so createNewFile below
                    // makes a fresh empty one rather than keeping old contents.
                    if (fileToWrite.exists())
                        fileToWrite.delete();
                    fileToWrite = new File(destination, id);
                    if (zipEntry.isDirectory()) {
                        fileToWrite.mkdir();
                    } else {
                        // Zip entries may arrive before, or without, entries for their folders, so
                        // the whole parent chain is built here.
                        createFolder(fileToWrite.getParentFile());
                        fileToWrite.createNewFile();
                        // The previous entry's streams are closed just before being replaced, so
                        // at most one pair is open at a time and the last pair is left for the
                        // finally block.
                        if (outputStream != null)
                            outputStream.close();
                        if (inputStream != null)
                            inputStream.close();
                        outputStream = new FileOutputStream(fileToWrite);
                        inputStream = zipFile.getInputStream(zipEntry);
                        FileUtils.copyFile(inputStream, outputStream);
                    }
                }

            } catch (ZipException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (outputStream != null)
                        outputStream.close();
                    if (inputStream != null)
                        inputStream.close();
                    if (zipFile != null)
                        zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Recurses up to the first existing ancestor, then calls mkdir on the way back down, so each
     * level is created after its parent; mkdir on a folder that already exists simply returns
     * false.
     */
    private static void createFolder(File destination) {
        if (!destination.exists()) {
            createFolder(destination.getParentFile());
        }
        destination.mkdir();
    }
}
