/*
 * Unpacks a zip archive into a staging directory and then moves each extracted file to the same
 * relative path under a second directory. Entries whose canonical path would fall outside either
 * directory are skipped. A single entry whose copy fails is also skipped and does not change the
 * result. An error opening or reading the archive skips the move step and returns false, and a
 * failed rename also makes the result false. Moves run only after every entry has been handled.
 */
package com.daltedex.phoneassist.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipCompressor {
	public static boolean extract(File src, File distDir, File oldDistDir) {
	    boolean result = true;
	    ZipFile zipFile = null;
	    if (distDir == null) {
	        return false;
	    }
    	if (distDir.exists() && distDir.isFile()) {
    	    return false;
    	}
    	
    	if (!distDir.exists()) {
    	    distDir.mkdir();
    	}

    	int fileCounter = 0;
    	File[] outAbsFiles = null;
    	File[] inAbsFiles = null;
    	try {
			zipFile = new ZipFile(src);
			Enumeration e = zipFile.entries();
			// Both arrays have one slot per entry, but only the first fileCounter slots are
			// filled, because directories and skipped or failed entries add nothing.
			outAbsFiles = new File[zipFile.size()];
			inAbsFiles = new File[zipFile.size()];
			while (e.hasMoreElements()) {
			    FileOutputStream fileOut = null;
                InputStream in = null;
			    ZipEntry entry = (ZipEntry) e.nextElement();
			    String entryName = entry.getName();
			    File outAbsFile = new File(distDir, entryName);
			    // If oldDistDir is null, the name is resolved against the working directory and
			    // checked to stay inside it.
			    if (!isInside(distDir, outAbsFile)
			            || !isInside(oldDistDir != null ? oldDistDir : new File(""), new File(oldDistDir, entryName))) {
			        continue;
			    }
			    if (outAbsFile.exists()) {
			        outAbsFile.delete();
			    }
			    outAbsFile = new File(distDir, entryName);
			    File inAbsFile = new File(oldDistDir, entryName);
			    if (entry.isDirectory()) {
			        outAbsFile.mkdir();
			        continue;
			    }
			    
    			createFolder(outAbsFile.getParentFile());
    			outAbsFile.createNewFile();
    			try {
                    fileOut = new FileOutputStream(outAbsFile);
                    in = zipFile.getInputStream(entry);
                    ZipCompressor.copyFile(in, fileOut);
                    outAbsFiles[fileCounter] = outAbsFile;
                    inAbsFiles[fileCounter] = inAbsFile;
                    // The counter advances only after a full copy, so the rename pass covers only
                    // complete files.
                    fileCounter++;
                } catch (IOException ioException) {
                    // a failed entry is skipped, extraction goes on
                    ioException.printStackTrace();
                } finally {
                    try {
                        if (fileOut != null) {
                            fileOut.close();
                        }
                    } catch (IOException ioException) {
                    }
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ioException) {
                    }
                }
			}
		} catch (ZipException zipException) {
			zipException.printStackTrace();
			result = false;
		} catch (IOException ioException) {
			ioException.printStackTrace();
			result = false;
		} finally {
		    try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException ioException) {
            }
		}
    	// Each rename is ANDed into result, so one failure returns false but the later renames
    	// still run.
    	if (result && outAbsFiles != null) {
    	    for (int i = 0; i < fileCounter; ++i) {
                createFolder(inAbsFiles[i].getParentFile());
                result &= outAbsFiles[i].renameTo(inAbsFiles[i]);
            }
    	}
		return result;
	}

	/**
	 * Canonical paths resolve "..". With base /a, the file /a/../b becomes /b and fails the test.
	 * The appended separator keeps /ab from matching /a.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Recurses up to the first existing ancestor, then calls mkdir on each level on the way back
	 * down. mkdir on an existing folder does nothing.
	 */
	private static void createFolder(File folder) {
		if (!folder.exists()) {
			createFolder(folder.getParentFile());
		}
		folder.mkdir();
	}

	/**
	 * Copies the input stream to the output stream until read returns no bytes, then flushes the output.
	 */
	public static void copyFile(InputStream input, OutputStream output)
			throws IOException {
		// Copies in 4 KB chunks.
		final int buffLen = 1024 * 4;
		byte[] buff = new byte[buffLen];
		for (int len; (len = input.read(buff)) > 0; output.write(buff, 0, len)) {
		}
		output.flush();
	}
}
