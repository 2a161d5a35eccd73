package com.htc.contacts.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.htc.contacts.util.FeatureUtil;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.people.test.Contacts;
import com.htc.people.test.HostData;
import com.htc.people.test.HostProviders;
import com.htc.people.test.OtherAppProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** A device-wipe query about the people data is answered with the count of contacts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWipeTestReceiverTest {

    /** The device-wipe app's data provider: keeps what is written to it. */
    public static class WipeData extends OtherAppProvider {
        static final List<ContentValues> ROWS = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ROWS.add(values);
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }
    }

    @After
    public void noOperatorBuild() {
        ReflectionHelpers.setStaticField(FeatureUtil.class, "sDeviceWipeCustomizationReader", null);
    }

    @Test
    public void peopleQueryIsAnsweredWithTheContactCount() throws Exception {
        // an operator build that turns device wipe on
        ReflectionHelpers.setStaticField(FeatureUtil.class, "sDeviceWipeCustomizationReader",
                new HtcWrapCustomizationReader() {
                    @Override
                    public boolean readBoolean(String name, boolean defaultValue) {
                        return "Enabled_ADW".equals(name) || defaultValue;
                    }
                });
        HostProviders.register();
        Robolectric.setupContentProvider(WipeData.class, "com.htc.devicewipe.provider.data");
        Application app = RuntimeEnvironment.getApplication();
        Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        Contacts.add(app.getContentResolver(), "Cole", "Anders");

        app.sendBroadcast(new Intent("com.htc.devicewipe.action.QUERY_DATA_PEOPLE")
                .putExtra("QUERY", "CONTACT=NR").putExtra("QUERY_ID", "q7"));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(DeviceWipeIntentService.class, service).create().handleIntent();
        HostData.waitFor(() -> !WipeData.ROWS.isEmpty());
        assertEquals(1, WipeData.ROWS.size());
        assertEquals("q7", WipeData.ROWS.get(0).getAsString("QUERY_ID"));
        assertEquals("2", WipeData.ROWS.get(0).getAsString("RESULT"));
    }
}
