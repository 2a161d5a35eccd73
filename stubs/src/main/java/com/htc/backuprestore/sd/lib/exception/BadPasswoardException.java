/* Stand-in for the backup-restore library's exception: a backup zip opened with the wrong password. */
package com.htc.backuprestore.sd.lib.exception;

public class BadPasswoardException extends Exception {
    public BadPasswoardException(String message) {
        super(message);
    }
}
