/*
 * Stand-in for the backup app's SD backup-restore library (not served by any registry): the base of
 * an agent service that the backup app binds to and asks to back up or restore its data. Here the
 * binder hands out the service itself; cancel is kept for the agent to poll and progress is logged.
 */
package com.htc.backuprestore.sd.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public abstract class BackupRestoreBaseService extends Service {
    private volatile boolean mCanceled;

    /** Writes the agent's data under filePath; 0 on success, else an error code. */
    public abstract int onBackup(String filePath);

    /** Reads the agent's data back from filePath; 0 on success, else an error code. */
    public abstract int onRestore(String filePath, int restoreCount);

    public abstract String getAgentSpecificErrorString(int error);

    public abstract int getBackupCount();

    public abstract int onRestoreLegacy(String filePath);

    public abstract int onBackupToZip(String password, String filePath);

    public abstract int onRestoreFromZip(String password, String filePath, int encoding);

    /** The backup app stops the running backup or restore. */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** Tells the backup app how far the work is: done of total (negative pairs mark the zip steps). */
    public void updateProgress(int done, int total) {
        Log.d("BackupRestoreBaseService", "progress " + done + "/" + total);
    }

    @Override
    public IBinder onBind(Intent intent) {
        mCanceled = false;
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public BackupRestoreBaseService getService() {
            return BackupRestoreBaseService.this;
        }
    }
}
