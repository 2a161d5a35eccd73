package com.htc.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The program starts as the start command starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class PeopleStartTest {

    private static Activity open(Intent intent) throws Exception {
        File data = File.createTempFile("people", ".txt");
        Files.write(data.toPath(), Arrays.asList("contact|Anna|Berg|555-010-0002", "contact|Cole|Anders|555-010-0003"),
                StandardCharsets.UTF_8);
        PeopleStart.fill(RuntimeEnvironment.getApplication().getContentResolver(), data.getPath());
        Activity activity = Robolectric.buildActivity(BrowseLayerCarouselActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void mainScreenShowsItsTabsAndThePeopleOfTheDevice() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PeopleHostApp);
        Activity activity = open(new Intent(Intent.ACTION_MAIN));
        List<String> shown = HostData.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Anna Berg"));
        assertTrue(shown.toString(), shown.contains("Cole Anders"));
        for (String tab : new String[] {"Call history", "Favorites", "People", "Groups"}) {
            assertTrue(shown.toString(), shown.contains(tab));
        }
    }

    @Test
    public void dialIntentOpensTheDialPadTab() throws Exception {
        Activity activity = open(new Intent(Intent.ACTION_DIAL)
                .setClassName("com.htc.contacts", BrowseLayerCarouselFragment.DIALER_ENTRY_COMPONENT));
        Fragment carousel = activity.getFragmentManager().getFragments().get(0);
        assertTrue(carousel instanceof BrowseLayerCarouselFragment);
        Fragment dialer = carousel.getChildFragmentManager().findFragmentByTag(BrowseLayerCarouselFragment.TAG_DIALER);
        assertNotNull(dialer);
        assertEquals("com.htc.htcdialer.Dialer", dialer.getClass().getName());
        assertTrue(dialer.isVisible());
        // its keys, first to last, stand in the window with a size
        assertTrue(Views.inWindow(activity.findViewById(com.htc.htcdialer.R.id.one)));
        assertTrue(Views.inWindow(activity.findViewById(com.htc.htcdialer.R.id.img_1x2)));
    }
}
