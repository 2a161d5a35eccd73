package com.htc.contacts.peoplelaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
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

/** The people tab's first-launch prompt comes once; answered, later launches go straight to the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class PeopleLaunchUITaskManagerTest {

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
}
