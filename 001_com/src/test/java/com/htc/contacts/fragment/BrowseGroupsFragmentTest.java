package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.util.GroupsUtils;
import com.htc.contactssub.R;
import com.htc.people.PeopleHostApp;
import com.htc.people.test.ContactRows;
import com.htc.people.test.Contacts;
import com.htc.people.test.HostData;
import com.htc.people.test.HostProviders;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's groups tab lists the contacts groups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class BrowseGroupsFragmentTest {

    /** The program's Application, started with the host's providers in place. */
    public static class HostedApp extends PeopleHostApp {
        @Override
        public void onCreate() {
            HostProviders.register();
            // FileProvider keeps each authority's folders for the process; each test's app has new ones
            ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
            // the accounts cache too: drop the one an earlier test's application made
            ReflectionHelpers.setStaticField(AccountTypeManager.class, "sInstance", null);
            super.onCreate();
        }
    }

    @Test
    public void groupsTabListsTheGroups() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContactRows.insertGroup(app.getContentResolver(), "Chess club");

        Activity activity = Robolectric.buildActivity(BrowseLayerCarouselActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_GROUP)).setup().get();
        ShadowLooper.idleMainLooper();

        BrowseGroupsFragment groups = HostData.fragment(activity, BrowseGroupsFragment.class);
        android.widget.ListAdapter list = groups.getListView().getAdapter();
        boolean shown = false;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItem(i);
            if (item instanceof android.database.Cursor) {
                android.database.Cursor c = (android.database.Cursor) item;
                int title = c.getColumnIndex(ContactsContract.Groups.TITLE);
                shown |= title >= 0 && "Chess club".equals(c.getString(title));
            }
        }
        assertTrue(shown);
    }

    @Test
    public void longPressingAGroupWithoutATitleOpensItsMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactRows.insertGroup(app.getContentResolver(), null);
        BrowseGroupsFragment groups = openGroups(app);

        assertTrue(longPress(groups, 0).size() > 0);
    }

    @Test
    public void clearingAGroupKeepsOneCountForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactRows.insertGroup(app.getContentResolver(), GroupsUtils.DEFAULT_GROUP_FRIEND,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                        Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002")));
        BrowseGroupsFragment groups = openGroups(app);

        ContextMenu menu = longPress(groups, 0);
        ((MenuBuilder) menu).performItemAction(clearItem(menu, app), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostData.waitFor(() -> groups.getListView().getChildCount() == 1
                && HostData.texts(groups.getListView().getChildAt(0)).contains("Friends (0)"));

        assertEquals(1, groups.mMemberCountMap.size());
    }

    /** The groups tab as the main screen opens it, with every group shown, as when video calling is provisioned. */
    private static BrowseGroupsFragment openGroups(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(BrowseLayerCarouselActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_GROUP)).setup().get();
        ShadowLooper.idleMainLooper();
        BrowseGroupsFragment groups = HostData.fragment(activity, BrowseGroupsFragment.class);
        ReflectionHelpers.setField(groups, "mVtProvisioning", true);
        groups.startQueryTaskToQueue(0);
        ShadowLooper.idleMainLooper();
        HostData.waitFor(() -> groups.getListView().getChildCount() > 0
                && !ReflectionHelpers.<Boolean>getField(groups, "mIsDuringUpdateGroupNameList"));
        return groups;
    }

    /** Long-presses the list's row and returns the context menu that its window opens. */
    private static ContextMenu longPress(BrowseGroupsFragment groups, int row) {
        ListView list = groups.getListView();
        assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
        return ReflectionHelpers.getField(groups.getActivity().getWindow(), "mContextMenu");
    }

    private static MenuItem clearItem(ContextMenu menu, Application app) {
        for (int i = 0; i < menu.size(); i++) {
            if (app.getString(R.string.GroupMenuClearGroup).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no Clear in the menu");
    }
}
