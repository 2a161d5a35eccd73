package com.htc.contacts.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.people.PeopleStart;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The test-automation copy of the main screen really closes where the main screen only goes to the back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class TestBrowseLayerCarouselActivityTest {

    @Test
    public void finishClosesTheTestScreenOnly() {
        Activity main = Robolectric.buildActivity(BrowseLayerCarouselActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        main.finish();
        assertFalse(main.isFinishing());

        Activity test = Robolectric.buildActivity(TestBrowseLayerCarouselActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        test.finish();
        assertTrue(test.isFinishing());
    }
}
