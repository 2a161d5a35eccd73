package com.htc.dialerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;

import com.htc.htcdialer.DialerActivity;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;

import host.providers.CallLogStandInProvider;
import host.providers.ContactsStandInProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The dialer's remote search: on a phone where the search service app is installed, the dialer's
 * DialerApp binds it, and the keys typed on the dial pad come back from it as the matching contacts.
 */
@RunWith(DialerRemoteSearchTest.DialerRunner.class)
public class DialerRemoteSearchTest {

    /** Runs the test in the dialer's app (001_com's manifest and resources); the service lives beside it. */
    public static class DialerRunner extends RobolectricTestRunner {
        public DialerRunner(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties dialer = new Properties();
            dialer.setProperty("android_merged_manifest", "../001_com/src/main/AndroidManifest.xml");
            dialer.setProperty("android_resource_apk", "../001_com/target/resources.ap_");
            dialer.setProperty("android_custom_package", "com.htc.contactssub");
            return dialer;
        }
    }

    @Test
    public void dialPadKeysFindContactsThroughTheServiceApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsStandInProvider.class, ContactsStandInProvider.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStandInProvider.class, CallLogStandInProvider.AUTHORITY);
        DialerServiceStart.addHostContact(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        DialerServiceStart.addHostContact(app.getContentResolver(), "Cole", "Anders", "555-010-0003");

        // a 1 GB phone with the service app installed: the dialer searches through it
        PackageInfo serviceApp = new PackageInfo();
        serviceApp.packageName = "com.htc.dialerservice";
        shadowOf(app.getPackageManager()).installPackage(serviceApp);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        DialerService.isPreloadDone = false;
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
        final IBinder local = service.get().onBind(new Intent("com.htc.dialerservice.DIALER_SERVICE"));
        // the service app is another process: the dialer's calls arrive as transactions
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.htc.dialerservice", DialerService.class.getName()), remote);
        for (int i = 0; i < 300 && !DialerService.isPreloadDone; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        // PeopleHostApp makes the dialer's application part in the process com.htc.htcdialer
        new DialerApp(app).onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals("com.htc.dialerservice.DIALER_SERVICE", bound.getAction());
        assertEquals("com.htc.dialerservice", bound.getPackage());

        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class, new Intent(Intent.ACTION_DIAL))
                .create().start().postCreate(null).resume().visible().get();
        activity.onAttachedToWindow();
        activity.findViewById(R.id.two).performClick();
        activity.findViewById(R.id.six).performClick();
        activity.findViewById(R.id.six).performClick();
        // the best match stands above the keys
        ListView bestMatch = (ListView) activity.findViewById(R.id.contact_detail_list);
        for (int i = 0; i < 300 && bestMatch.getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<View> shown = new ArrayList<>();
        bestMatch.getAdapter().getView(0, null, bestMatch).findViewsWithText(shown, "Anna Berg", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        service.destroy();
    }
}
