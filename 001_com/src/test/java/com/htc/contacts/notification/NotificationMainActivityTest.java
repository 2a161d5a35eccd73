package com.htc.contacts.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.htc.contacts.link.LinkedContactsFragment;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;

import host.providers.ContactsStandInProvider;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The contact-suggestions screen: opening it, suggested links, ignored ones, links made. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class NotificationMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private <T extends Fragment> T open(String tab, Class<T> kind) {
        Activity screen = Robolectric.buildActivity(NotificationMainActivity.class,
                new Intent(NotificationMainActivity.VIEW_NOTIFICATION_ACTION).putExtra("HTC_TAB", tab)).setup().get();
        ShadowLooper.idleMainLooper();
        return HostData.fragment(screen, kind);
    }

    private int contacts() {
        try (Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void opensOnTheLinksTabAndOnlyForItsAction() {
        assertNotNull(open(null, LinkedContactsFragment.class));
        Activity other = Robolectric.buildActivity(NotificationMainActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertTrue(other.isFinishing());
    }

    @Test
    public void linkingASuggestedPairJoinsTheContacts() throws Exception {
        HostData.addContact(resolver, "Ada", "Lovelace", "5550100");
        HostData.addContact(resolver, "Augusta", "King", "5550100");
        NotificationNotificationFragment suggested = open(NotificationCarouselFragment.TAG_NOTIFICATION,
                NotificationNotificationFragment.class);
        HostData.waitFor(() -> suggested.mLinkAdapter.getCount() == 2);

        suggested.onLinkButtonPressed(1);
        HostData.waitFor(() -> contacts() == 1);
        assertEquals(1, contacts());
    }

    @Test
    public void ignoredPairsAreListedUntilCleared() throws Exception {
        HostData.addContact(resolver, "Ada", "Lovelace", "5550100");
        HostData.addContact(resolver, "Augusta", "King", "5550100");
        resolver.query(HtcContactsContract.Suggestion.CONTENT_URI, null, null, null, null).close();
        ContentValues dismissed = new ContentValues();
        dismissed.put("removed", 1);
        resolver.update(HtcContactsContract.Suggestion.CONTENT_URI, dismissed, null, null);

        NotificationIgnoresFragment ignored = open(NotificationCarouselFragment.TAG_IGNORES, NotificationIgnoresFragment.class);
        HostData.waitFor(() -> ignored.mLinkAdapter.getCount() == 2);
        assertEquals(2, ignored.mLinkAdapter.getCount());

        ignored.onOptionsItemSelected(new RoboMenuItem(2857 + 2));
        HostData.waitFor(() -> ignored.mLinkAdapter.getCount() == 0);
        assertEquals(0, ignored.mLinkAdapter.getCount());
    }

    @Test
    public void unlinkingOneOfALinkedContactSplitsOnlyItOff() throws Exception {
        long ada = HostData.addContact(resolver, "Ada", "Lovelace", "5550100");
        long augusta = HostData.addContact(resolver, "Augusta", "King");
        long byron = HostData.addContact(resolver, "Ada", "Byron");
        HostData.link(resolver, ada, augusta);
        HostData.link(resolver, ada, byron);
        assertEquals(1, contacts());

        LinkedContactsFragment links = open(null, LinkedContactsFragment.class);
        assertEquals(4, links.getListAdapter().getCount());
        links.onLinkButtonPressed((int) augusta, 1);
        links.doSaveAction();
        HostData.waitFor(() -> contacts() == 2);
        assertEquals(2, contacts());
        assertEquals(augusta, HostData.contactId(resolver, augusta));
        assertEquals(HostData.contactId(resolver, ada), HostData.contactId(resolver, byron));
    }

    @Test
    public void linkingAllWithFullStorageSaysSo() throws Exception {
        HostData.addContact(resolver, "Ada", "Lovelace", "5550100");
        HostData.addContact(resolver, "Augusta", "King", "5550100");
        NotificationNotificationFragment suggested = open(NotificationCarouselFragment.TAG_NOTIFICATION,
                NotificationNotificationFragment.class);
        HostData.waitFor(() -> suggested.mLinkAdapter.getCount() == 2);
        Robolectric.buildContentProvider(FullStorageContacts.class).create(ContactsContract.AUTHORITY);
        ShadowToast.reset();

        Views.withText(suggested.getListView(), app.getString(R.string.link_all)).performClick();
        HostData.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.low_internal_storage_view_text), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals(2, contacts());
    }

    /** The contacts of a phone whose storage is full: a batch of changes fails. */
    public static class FullStorageContacts extends ContactsStandInProvider {
        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) {
            throw new SQLiteFullException("database or disk is full");
        }
    }

    @Test
    public void suggestionLookupsEndingWhileTheScreenIsPutAwayLeaveItRunning() throws Exception {
        NotificationNotificationFragment suggested = open(NotificationCarouselFragment.TAG_NOTIFICATION,
                NotificationNotificationFragment.class);
        Fragment carousel = suggested.getParentFragment();
        carousel.getFragmentManager().beginTransaction().detach(carousel).commitNow();

        // the tab looks its suggestions up again, first finding none, then a pair
        lookUpAgain(suggested);
        HostData.addContact(resolver, "Ada", "Lovelace", "5550100");
        HostData.addContact(resolver, "Augusta", "King", "5550100");
        lookUpAgain(suggested);

        assertTrue(suggested.isAdded());
        assertFalse(suggested.getActivity().isFinishing());
    }

    /** Looks the suggestions up as the tab does when shown, and hands the result to the screen. */
    private static void lookUpAgain(NotificationNotificationFragment suggested) throws InterruptedException {
        suggested.onTabChangedResume();
        CountDownLatch lookedUp = new CountDownLatch(1);
        suggested.mWorkerHandler.postInBackground(lookedUp::countDown);
        assertTrue(lookedUp.await(10, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }
}
