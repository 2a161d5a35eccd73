package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.provider.ContactsContract;

import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.htcdialer.search.Constants;
import com.htc.htcdialer.search.SearchModule;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.people.test.HostData;
import com.htc.people.test.HostProviders;
import com.htc.people.test.Views;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** Smart search in the dialer process: the local service caches the contacts, typed keys find them by name and number, and the card of a found contact opens it. */
@RunWith(RobolectricTestRunner.class)
public class DialerSearchTest {

    private ServiceController<DialerService2> service;

    @Before
    public void startDialerServiceWithAContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        HostProviders.register();
        HostData.addContact(app.getContentResolver(), "Anna", "Berg", "555-010-0002");

        service = startDialerService(app);
    }

    /** Starts the dialer's application part and its search service, and waits until the service has read the contacts. */
    public static ServiceController<DialerService2> startDialerService(Application app) throws InterruptedException {
        // PeopleHostApp makes the dialer's application part in the process com.htc.htcdialer
        new DialerApp(app).onCreate();
        DialerService.isPreloadDone = false;
        ServiceController<DialerService2> service = Robolectric.buildService(DialerService2.class).create();
        for (int i = 0; i < 300 && !DialerService.isPreloadDone; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(DialerService.isPreloadDone);
        return service;
    }

    @After
    public void stopDialerService() {
        service.destroy();
    }

    @Test
    public void digitsOfANumberFindItsContact() throws Exception {
        assertEquals("Anna Berg", find("5:5:5:0:"));
    }

    /** With Thai as the language, the dial pad's Thai letters find a Thai name. */
    @Test
    @Config(qualifiers = "th")
    public void thaiLettersOfANameFindItsContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostData.addContact(app.getContentResolver(), "\u0E2A\u0E21\u0E0A\u0E32\u0E22", "", "555-010-0003");
        service.destroy();
        service = startDialerService(app);
        assertEquals("\u0E2A\u0E21\u0E0A\u0E32\u0E22", find("8:7:"));
    }

    @Test
    public void theFoundContactsCardOpensTheContact() throws Exception {
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).setup().get();
        activity.onAttachedToWindow();
        for (int key : new int[] {R.id.two, R.id.six, R.id.six, R.id.two}) {
            activity.findViewById(key).performClick();
        }
        // one contact matches: the dial pad shows its card
        ListView card = (ListView) activity.findViewById(R.id.contact_detail_list);
        for (int i = 0; i < 300 && card.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        card.layout(0, 0, 480, 800);
        cardButton(card).performClick();
        // the card opens from a worker thread once the contact's lookup key is read
        Intent view = null;
        for (int i = 0; i < 300 && view == null; i++) {
            Thread.sleep(10);
            view = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_LOOKUP_URI.getAuthority(), view.getData().getAuthority());
    }

    /** In landscape the found contact's photo card stands beside the dial pad, with the contact's name. */
    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheFoundContactsPhotoCardShows() throws Exception {
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).setup().get();
        activity.onAttachedToWindow();
        for (int key : new int[] {R.id.two, R.id.six, R.id.six, R.id.two}) {
            activity.findViewById(key).performClick();
        }
        View photo = null;
        for (int i = 0; i < 300 && (photo == null || Views.withText(photo, "Anna Berg") == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            photo = activity.findViewById(R.id.contact_detail_photo_view);
        }
        assertTrue(Views.inWindow(photo));
    }

    @SuppressWarnings("unchecked")
    private static String find(String keys) throws Exception {
        final ArrayList<Object> results = new ArrayList<>();
        Handler ui = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == Constants.UI.MSG_SEARCH_COMPLETE) {
                    results.add(msg.obj);
                }
            }
        };
        SearchModule search = new SearchModule(ui);
        search.setClicked(keys);
        search.doSearch(keys);
        for (int i = 0; i < 300 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<SearchableObjectData> list = (ArrayList<SearchableObjectData>) ((HashMap<String, Object>) results.get(0)).get("result");
        for (SearchableObjectData item : list) {
            if (item.object instanceof SearchableContactData) {
                return ((SearchableContactData) item.object).name;
            }
        }
        return null;
    }

    private static View cardButton(View view) {
        if (view instanceof HtcIconButton && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cardButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
