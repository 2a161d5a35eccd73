package com.htc.contactsplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Finds the plug-ins of a feature: installed applications whose manifest meta-data names the
 * feature, with the plug-in's adapter class as the value.
 */
public class PluginRegistryHelper {
    public static Plugin[] getPlugins(Context context, String feature) {
        PackageManager pm = context.getPackageManager();
        ArrayList<Plugin> plugins = new ArrayList<Plugin>();
        for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (app.metaData != null && app.metaData.getString(feature) != null) {
                plugins.add(new Plugin(plugins.size(), String.valueOf(pm.getApplicationLabel(app)),
                        new ComponentName(app.packageName, app.metaData.getString(feature))));
            }
        }
        return plugins.toArray(new Plugin[plugins.size()]);
    }
}
