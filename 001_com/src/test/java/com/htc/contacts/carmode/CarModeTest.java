package com.htc.contacts.carmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.AdapterView;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;
import com.mirrorlink.android.commonapi.IConnectionListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;


/** Car mode: browse, call from a contact, search, the permission explanation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class CarModeTest {

    private Application app;
    private long contactId;

    @Before
    public void addContact() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        contactId = HostData.contactId(app.getContentResolver(),
                HostData.addContact(app.getContentResolver(), "Ada", "Lovelace", "0123456789"));
    }

    private static boolean lists(android.widget.Adapter list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItem(i);
            if (item instanceof Cursor) {
                Cursor c = (Cursor) item;
                int col = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                if (col >= 0 && name.equals(c.getString(col))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void click(AdapterView<?> view, int position) {
        view.performItemClick(null, position, view.getAdapter().getItemId(position));
    }

    @Test
    public void homeOpensFavouritesAndAllPeopleListingTheContacts() {
        ContentValues star = new ContentValues();
        star.put(ContactsContract.Contacts.STARRED, 1);
        app.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), star, null, null);
        Activity home = Robolectric.buildActivity(AutomotiveHomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_CAR_MODE)).setup().get();
        // every tile stands in the window with a size
        AdapterView<?> tiles = (AdapterView<?>) home.findViewById(R.id.gridview);
        assertEquals(tiles.getAdapter().getCount(), tiles.getChildCount());
        for (int i = 0; i < tiles.getChildCount(); i++) {
            assertTrue(Views.inWindow(tiles.getChildAt(i)));
        }
        assertTrue(tileListsAda(home, 0, AutomotiveGroupMemberActivity.class));
        assertTrue(tileListsAda(home, 2, AutomotiveAllPeopleActivity.class));
    }

    /**
     * Taps the home screen's tile and opens what it starts, asserted to be the screen given; tells if its list
     * shows Ada.
     */
    private static boolean tileListsAda(Activity home, int tile, Class<? extends Activity> screen) {
        click((AdapterView<?>) home.findViewById(R.id.gridview), tile);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        ShadowLooper.idleMainLooper();
        return lists(((AdapterView<?>) opened.findViewById(R.id.listview)).getAdapter(), "Ada Lovelace");
    }

    @Test
    public void contactDetailCallsTheNumber() {
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
        Activity detail = Robolectric.buildActivity(PeopleDetailLayer.class, new Intent().setData(contact)).setup().get();
        ShadowLooper.idleMainLooper();
        click((AdapterView<?>) detail.findViewById(R.id.htc_list), 0);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals("android.intent.action.CALL_PRIVILEGED", call.getAction());
        assertEquals("tel:0123456789", call.getData().toString());
    }

    @Test
    public void searchListsTheMatchingContactsAndOpensOne() {
        Activity search = Robolectric.buildActivity(PeopleListSearch.class).setup().get();
        ShadowLooper.idleMainLooper();
        AdapterView<?> list = (AdapterView<?>) search.findViewById(R.id.search_list);
        assertTrue(lists(list.getAdapter(), "Ada Lovelace"));
        click(list, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(PeopleDetailLayer.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void searchFiltersAgainOnceAMirrorLinkSessionEnds() throws Exception {
        HostData.addContact(app.getContentResolver(), "Bob", "Stone", "0987654321");
        Activity search = Robolectric.buildActivity(PeopleListSearch.class).setup().get();
        IConnectionListener mirrorLink = ReflectionHelpers.getField(search, "mIConnectionListener");
        mirrorLink.onMirrorLinkSessionChanged(true);
        mirrorLink.onMirrorLinkSessionChanged(false);
        ShadowLooper.idleMainLooper();

        ((ActionBarSearch) search.findViewById(R.id.automotive_search_container)).getAutoCompleteTextView().setText("Ada");
        AdapterView<?> list = (AdapterView<?>) search.findViewById(R.id.search_list);
        HostData.waitFor(() -> !lists(list.getAdapter(), "Bob Stone"));
        assertTrue(lists(list.getAdapter(), "Ada Lovelace"));
        assertFalse(lists(list.getAdapter(), "Bob Stone"));
    }

    @Test
    public void permissionExplanationSendsTheUserToSettings() {
        Intent ask = PermissionsUtils.getHtcPermissionRequestIntent("People",
                new String[] {Manifest.permission.READ_CALL_LOG}, 0, true);
        ComponentName target = ask.resolveActivity(app.getPackageManager());
        assertEquals(PermissionRequestDialogForCar.class.getName(), target.getClassName());

        Activity explain = Robolectric.buildActivity(PermissionRequestDialogForCar.class, ask.setComponent(target)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(explain).getResultCode());
        assertTrue(explain.isFinishing());
    }
}
