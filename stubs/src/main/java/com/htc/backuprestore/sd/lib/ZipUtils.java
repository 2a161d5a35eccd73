/*
 * Stand-in for the backup-restore library's zip helper: a folder's files put in a password-protected
 * (AES) zip and taken out again, handed on to zip4j.
 */
package com.htc.backuprestore.sd.lib;

import com.htc.backuprestore.sd.lib.exception.BadPasswoardException;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class ZipUtils {
    private ZipUtils() {
    }

    /** Puts the files of folder (not the folder itself) in zipFile, encrypted with password. */
    public static void zip(String password, String folder, String zipFile) throws BadPasswoardException, IOException {
        ZipParameters parameters = new ZipParameters();
        parameters.setIncludeRootFolder(false);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        new File(zipFile).delete();
        try (ZipFile zip = new ZipFile(zipFile, password.toCharArray())) {
            zip.addFolder(new File(folder), parameters);
        }
    }

    /** Takes the files of zipFile out into folder; a wrong password throws BadPasswoardException. */
    public static void unzip(String password, String zipFile, String folder) throws BadPasswoardException, IOException {
        try (ZipFile zip = new ZipFile(zipFile, password.toCharArray())) {
            zip.extractAll(folder);
        } catch (ZipException e) {
            if (e.getType() == ZipException.Type.WRONG_PASSWORD) {
                throw new BadPasswoardException(e.getMessage());
            }
            throw e;
        }
    }
}
