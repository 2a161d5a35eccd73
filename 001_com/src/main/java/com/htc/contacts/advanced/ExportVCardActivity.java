package com.htc.contacts.advanced;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.htc.contacts.vcard.ExportRequest;
import com.htc.contacts.vcard.NotificationImportExportListener;
import com.htc.contacts.vcard.VCardService;
import com.htc.vcard.VCardUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Exports contacts (those of the SELECTED_ID extra, else all) to a new .vcf file on the storage card,
 * or in phone storage with use_phone_storage, through VCardService.
 */
public class ExportVCardActivity extends Activity implements ServiceConnection {
    private static final String TAG = "ExportVCardActivity";

    private boolean mConnected;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent service = new Intent(this, VCardService.class);
        if (startService(service) == null || !bindService(service, this, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "Failed to connect to the vCard service");
            finish();
        }
    }

    /** The storage card's folder of this app, or phone storage when asked or when there is no card. */
    private File getDestinationDir() {
        File[] dirs = getExternalFilesDirs(null);
        if (!getIntent().getBooleanExtra("use_phone_storage", false) && dirs.length > 1 && dirs[1] != null) {
            return dirs[1];
        }
        return Environment.getExternalStorageDirectory();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        mConnected = true;
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(getDestinationDir(), "contacts_" + time + ".vcf");
        ExportRequest request = new ExportRequest(Uri.fromFile(file), VCardUtils.isKDDI() ? "v21_japanese_mobile" : null);
        request.contactIds = getIntent().getIntegerArrayListExtra("SELECTED_ID");
        ((VCardService.MyBinder) binder).getService().handleExportRequest(request,
                new NotificationImportExportListener(this));
        unbindService(this);
        mConnected = false;
        finish();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mConnected = false;
    }

    @Override
    protected void onDestroy() {
        if (mConnected) {
            unbindService(this);
        }
        super.onDestroy();
    }
}
