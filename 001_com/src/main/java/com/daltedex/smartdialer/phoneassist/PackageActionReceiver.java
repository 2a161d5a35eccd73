/*
 * Listens for package install and removal broadcasts. A newly added package is reported to
 * PhoneassistClient by name, while a removal is only logged.
 */
package com.daltedex.smartdialer.phoneassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class PackageActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Log.e("PackageActionReceiver", "ACTION_PACKAGE_ADDED");
            final Uri data = intent.getData();
            // The package broadcast carries a URI such as "package:com.example.app", so the
            // scheme-specific part yields "com.example.app".
            final String pkgName = data.getSchemeSpecificPart();
            if (PhoneassistClient.isInitialized()) {
                PhoneassistClient.getInstance().onPackageAdded(pkgName);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            Log.e("PackageActionReceiver", "ACTION_PACKAGE_REMOVED");
        }

    }
}
