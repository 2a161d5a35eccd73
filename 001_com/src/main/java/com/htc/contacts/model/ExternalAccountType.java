package com.htc.contacts.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

/**
 * The account type of another app's sync adapter (or of an app that only extends contacts), shown
 * with that app's label and icon. The kinds are the common ones; a package's own contacts
 * metadata (injectedMetadata) is not read.
 */
public class ExternalAccountType extends BaseAccountType {
    private final boolean mIsExtension;
    /** Whether the sync adapter takes no changes back. */
    boolean readOnly;

    public ExternalAccountType(Context context, String resPackageName, boolean isExtension,
            XmlResourceParser injectedMetadata) {
        mIsExtension = isExtension;
        resourcePackageName = resPackageName;
        syncAdapterPackageName = resPackageName;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(resPackageName, 0);
            titleRes = info.labelRes;
            iconRes = info.icon;
        } catch (PackageManager.NameNotFoundException e) {
            // Keeps -1: no label or icon to show.
        }
        addCommonKinds();
    }

    @Override
    public boolean isExtension() {
        return mIsExtension;
    }

    @Override
    public boolean areContactsWritable() {
        return !mIsExtension && !readOnly;
    }
}
