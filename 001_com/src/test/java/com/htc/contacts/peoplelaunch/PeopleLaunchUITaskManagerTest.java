package com.htc.contacts.peoplelaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.OtherAppProvider;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The people tab's launch prompts: the first-launch prompt comes once (answered, later launches go straight to
 * the list); in provision mode the tab opens the provisioning start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class PeopleLaunchUITaskManagerTest {

    /** The provisioning app's settings: the device is in AAB provision mode. */
    public static class ProvisionSettings extends OtherAppProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor mode = new MatrixCursor(new String[] {"aab_mode"});
            mode.addRow(new Object[] {1});
            return mode;
        }
    }

    private static void launchPeople() {
        Robolectric.buildActivity(BrowseLayerCarouselActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_ALL_PEOPLE)).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void firstLaunchPromptComesOnlyUntilAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostData.addAccount(app, "com.google", "ada@example.com");
        SharedPreferences tips = app.getSharedPreferences("TipOfAccounts", Context.MODE_MULTI_PROCESS);

        launchPeople();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostData.waitFor(() -> !tips.getBoolean("PeopleFirstTimeLaunch", true));
        assertFalse(tips.getBoolean("PeopleFirstTimeLaunch", true));

        int shown = ShadowDialog.getShownDialogs().size();
        launchPeople();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void provisionModeOpensTheProvisioningStartUp() throws Exception {
        Robolectric.setupContentProvider(ProvisionSettings.class, "com.htc.syncml.service.settings");
        launchPeople();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.htc.settings.MYRIAD_SYNCML_SETTINGS", started.getAction());
        assertTrue(started.getBooleanExtra("from_people", false));
    }
}
