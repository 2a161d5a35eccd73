package com.htc.contacts.vcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.widget.Toast;

import com.htc.contactssub.R;

/**
 * Tells the user how a vCard export ended: a file written for sharing is handed to the apps that
 * send it, any other file is announced; a failure shows its reason.
 */
public class NotificationImportExportListener {
    private final Context mContext;

    public NotificationImportExportListener(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    /** Called on the main thread when count contacts are written to the request's file. */
    public void onExportFinished(ExportRequest request, int count) {
        if (mContext.getString(R.string.photo_file_provider_authority).equals(request.destUri.getAuthority())) {
            Intent send = new Intent(Intent.ACTION_SEND).setType(Contacts.CONTENT_VCARD_TYPE)
                    .putExtra(Intent.EXTRA_STREAM, request.destUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.exporting_vcard_finished, count,
                    request.destUri.getLastPathSegment()), Toast.LENGTH_LONG).show();
        }
    }

    /** Called on the main thread when the export can't be done. */
    public void onExportFailed(ExportRequest request, String reason) {
        Toast.makeText(mContext, mContext.getString(R.string.exporting_contact_failed_message, reason),
                Toast.LENGTH_LONG).show();
    }
}
