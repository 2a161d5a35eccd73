/*
 * Bound service that, when a migration client calls onMigrate, copies the shared-preferences files
 * of an older dialer from a staging folder into this app's own shared_prefs folder. It then
 * deletes the staged files and kills its own process. Any exception ends the work early and is
 * logged, and the call still returns 0.
 */
package com.htc.people;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.htcmigration.IMigrationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DialerMigrationService extends Service {
    private static final String TAG = "DialerMigrationService";

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Binder handed to every client by onBind; onMigrate ignores its subpath argument and works
     * only on fixed absolute paths.
     */
    private IMigrationService.Stub mBinder = new IMigrationService.Stub() {

        @Override
        public int onMigrate(String subpath) throws RemoteException {
            Log.w(TAG, "onMigrate() copy old dialer data to new one");

            File srcfolder = new File(
                    "/data/data/com.htc.contacts/_htc_migrate/com.htc.htcdialer/shared_prefs/");
            File destfolder = new File("/data/data/com.htc.contacts/shared_prefs/");
            try {
                if (srcfolder.exists()) {
                    Log.w(TAG, "_htc_migration dialer data shareprefs folder exit");

                    if (!destfolder.exists()) {
                        Log.w(TAG, "create sharedpref folder");
                        // mkdir creates only the last directory and its result is not checked; if
                        // it fails, opening an output file below throws and the catch block logs
                        // it.
                        destfolder.mkdir();
                    }

                    // 1. copy files
                    String fileNames[] = srcfolder.list(); // getting list of files/dirs in src folder
                    for (String fileName : fileNames) {
                        Log.w(TAG, "copy " + fileName);
                        File srcFile = new File(srcfolder, fileName);
                        File destFile = new File(destfolder, fileName);

                        // Copy file contents
                        InputStream in = new FileInputStream(srcFile);
                        try {
                            OutputStream out = new FileOutputStream(destFile);
                            try {
                                byte[] buf = new byte[1024];
                                int len;
                                // Copies in chunks of up to 1024 bytes until read returns -1 at
                                // end of stream; a destination file with the same name is
                                // overwritten.
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                            } finally {
                                // Streams are closed whether or not the copy succeeds.
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                    }

                    // 2. delete old files
                    for (File file : srcfolder.listFiles()) {
                        // Deletion starts only after every file was copied, so a failed copy
                        // leaves the staged files in place; the result of delete is ignored.
                        file.delete();
                    }

                    // 3. Kill own process
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            } catch (Exception e) {
                // The process is not killed on this path, because the kill step is skipped when an
                // exception is thrown.
                Log.e(TAG, "exception when copying migrate files: " + e.toString());
            }

            return 0;
        }
    };
}
