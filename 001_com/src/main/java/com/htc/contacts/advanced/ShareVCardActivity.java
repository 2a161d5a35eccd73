/*
 * Exports contacts to a file for sharing. It starts and binds VCardService, then, once connected,
 * deletes export files in the cache directory that are more than a day old. It creates a new
 * timestamped file there and passes its FileProvider URI to the service in an ExportRequest. It
 * unbinds and finishes right after handing off the request, leaving the export to the started
 * service. mProcessOngoing decides whether a lost connection is reported. Unbinding, cancelling
 * and showing the error dialog all clear it. Closing the dialog with OK or cancel unbinds and
 * finishes.
 */
package com.htc.contacts.advanced;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.text.BidiFormatter;
import android.util.Log;

import com.htc.contacts.vcard.ExportRequest;
import com.htc.contacts.vcard.NotificationImportExportListener;
import com.htc.contacts.vcard.VCardService;
import com.htc.contactssub.R;
import com.htc.vcard.VCardUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <P>
 * Connects to VCardService and exports contacts to a .vcf file in the cache
 * directory; shows an error dialog when the export cannot be started.
 */
public class ShareVCardActivity extends Activity implements ServiceConnection, DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    private static final String LOG_TAG = "VCardShare";
    /**
     * Shared by getLocalFile, which names new files, and clearExportFiles, which deletes only
     * files with this prefix.
     */
    private final String EXPORT_FILE_PREFIX = "vcards_";
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, the age beyond which old export files are deleted.
     */
    private final long A_DAY_IN_MILLIS = 24L * 3600L * 1000L;

    private final static BidiFormatter mBidiFormatter = BidiFormatter.getInstance();
    protected VCardService mService;
    protected boolean mConnected;

    private String mErrorReason;
    private static final int REQUEST_CREATE_DOCUMENT = 100;
    /**
     * Volatile because it is written from service and dialog callbacks and read in
     * onServiceDisconnected.
     */
    private volatile boolean mProcessOngoing = true;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        connectVCardService();

    }

    private void connectVCardService() {
        final Intent intent = new Intent(this, VCardService.class);
        // startService returns null when the service can't be found. The service is started before
        // binding so it keeps running after this activity unbinds.
        if (startService(intent) == null) {
            Log.e(LOG_TAG, "Failed to start vCard service");
            showErrorDialog();
        } else {
            if (!bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                Log.e(LOG_TAG, "Failed to connect to vCard service.");
                showErrorDialog();
            }
        }
    }

    private void showErrorDialog() {
        mErrorReason = getString(R.string.nn_unknown_error);
        showDialog(R.id.dialog_fail_to_export_with_reason);
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d(LOG_TAG, "connected to service, requesting a destination file name");
        mConnected = true;
        mService = ((VCardService.MyBinder) binder).getService();

        // Old files are pruned before the new file is created, so the new file is never at risk.
        clearExportFiles();

        File file = getLocalFile();
        try {
            // The boolean result is not checked, so a file with the same name from the same second
            // is reused. Only an IOException aborts.
            file.createNewFile();
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to create .vcf file, because: " + e);
            unbindAndFinish();
            return;
        }

        // The file is handed over as a content URI through the FileProvider authority, not as a
        // raw path.
        Uri uri = FileProvider.getUriForFile(this,
                getString(R.string.photo_file_provider_authority), file);
        Log.d(LOG_TAG, "exporting to " + uri);
        ExportRequest req = new ExportRequest(uri);
        // When VCardUtils.isKDDI() is true, the request is rebuilt with "v21_japanese_mobile" as
        // its second argument.
        if (VCardUtils.isKDDI()) {
            req = new ExportRequest(uri, "v21_japanese_mobile");
        }
        mService.handleExportRequest(req, new NotificationImportExportListener(this));

        // Unbinding clears mProcessOngoing through the unbindService override, so the disconnect
        // that follows shows no error.
        unbindAndFinish();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        Log.d(LOG_TAG, "onServiceDisconnected()");
        mService = null;
        mConnected = false;

        // An error is shown only if the connection is lost before the request was handed off.
        if (mProcessOngoing) {
            Log.w(LOG_TAG, "Disconnected from service during the process ongoing.");
            showErrorDialog();
        }
    }

    /**
     * The mConnected check avoids a second unbind after one has already happened.
     */
    protected synchronized void unbindAndFinish() {
        if (mConnected) {
            unbindService(this);
            mConnected = false;
        }
        finish();
    }

    private void clearExportFiles() {
        File dir = getCacheDir();
        for (File file : dir.listFiles()) {
            long deltaTime = System.currentTimeMillis() - file.lastModified();
            // Example: a "vcards_" file modified 25 hours ago has a delta of 90,000,000 ms, which
            // is over the limit, so it is deleted. One modified 23 hours ago is kept.
            if (file.getName().startsWith(EXPORT_FILE_PREFIX) && deltaTime > A_DAY_IN_MILLIS) {
                file.delete();
            }
        }
    }

    private File getLocalFile() {
        // Second-precision names, e.g. "vcards_" + "yyyyMMdd_HHmmss" + ".vcf".
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String time = mDateFormat.format(new Date()).toString();
        String fileName = EXPORT_FILE_PREFIX + time + ".vcf";
        return new File(getCacheDir(), fileName);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        final Dialog dialog;
        if (id == R.id.dialog_fail_to_export_with_reason) {
            // Cleared here so that a later disconnect doesn't ask for this dialog again.
            mProcessOngoing = false;
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.exporting_contact_failed_title)
                    .setMessage(
                            getString(R.string.exporting_contact_failed_message,
                                    mErrorReason != null ? mErrorReason
                                            : getString(R.string.nn_unknown_error)))
                    .setPositiveButton(android.R.string.ok, this)
                    .setOnCancelListener(this)
                    .create();
        } else {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Reapplies mErrorReason each time the dialog is shown, because onCreateDialog runs only
        // once per dialog id.
        if (id == R.id.dialog_fail_to_export_with_reason) {
            ((AlertDialog) dialog).setMessage(mErrorReason);
        } else {
            super.onPrepareDialog(id, dialog, args);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(LOG_TAG, "ExportVCardActivity#onClick() is called");
        unbindAndFinish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(LOG_TAG, "ExportVCardActivity#onCancel() is called");
        // Cleared before unbinding so the disconnect callback stays silent.
        mProcessOngoing = false;
        unbindAndFinish();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Every unbind, including the one in onDestroy, marks the process as finished first.
        mProcessOngoing = false;
        super.unbindService(conn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the activity is destroyed while still bound.
        if (mConnected) {
            unbindService(this);
            mConnected = false;
        }
    }

}
