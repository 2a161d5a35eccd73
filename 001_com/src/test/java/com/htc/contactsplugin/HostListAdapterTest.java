package com.htc.contactsplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S3-34: an installed plug-in app that registers for a feature gives the host list its rows. */
@RunWith(RobolectricTestRunner.class)
public class HostListAdapterTest {

    /** The plug-in app's adapter: two rows. */
    public static class TwoRows extends ExteriorListAdapter {
        public TwoRows(Context hostContext, Context pluginContext) {
            super(hostContext, pluginContext);
        }

        public ItemViewProxy getItemViewProxy(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItemSeparationKey(int position) {
            return null;
        }

        public boolean isSorted() {
            return false;
        }

        public Comparable getItemOrderKey(int position) {
            return position;
        }

        public int getCount() {
            return 2;
        }

        public Object getItem(int position) {
            return "row " + position;
        }
    }

    @Test
    public void pluginsOfAFeatureAreLoadedWithTheirDescription() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.example.peopleplugin";
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        plugin.applicationInfo.nonLocalizedLabel = "Example plug-in";
        plugin.applicationInfo.metaData = new Bundle();
        plugin.applicationInfo.metaData.putString("people.list", TwoRows.class.getName());
        shadowOf(app.getPackageManager()).installPackage(plugin);

        List<ExteriorListAdapter> adapters = HostListAdapter.loadExteriorAdaptersFromFeatures(app, new String[] {"people.list"});

        assertEquals(1, adapters.size());
        assertEquals(2, adapters.get(0).getCount());
        assertEquals("Example plug-in", adapters.get(0).getDescription());
    }
}
