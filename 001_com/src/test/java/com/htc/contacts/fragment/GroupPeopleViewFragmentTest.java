package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CursorAdapter;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.GroupLayerCarouselActivity;
import com.htc.contacts.GroupPeopleSearchActivity;
import com.htc.contacts.group.SendGroupMessageHint;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

/** The members of a group, and of the favourites, as their screens show them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class GroupPeopleViewFragmentTest {

    private ContentResolver grantedResolver() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        return app.getContentResolver();
    }

    private static int membersShown(Activity activity, String carouselTag, String tabTag) {
        ShadowLooper.idleMainLooper();
        Fragment tab = activity.getFragmentManager().findFragmentByTag(carouselTag).getChildFragmentManager().findFragmentByTag(tabTag);
        CursorAdapter members = ReflectionHelpers.getField(tab, "mAdapter");
        return members.getCursor().getCount();
    }

    /** The main screen's favourites tab shows the starred contacts only. */
    @Test
    public void favouritesTabShowsTheStarredContacts() throws Exception {
        ContentResolver resolver = grantedResolver();
        Uri ada = ContactRows.insertContact(resolver, "Ada", "Lovelace", "0212345678");
        ContactRows.insertContact(resolver, "Alan", "Turing", "0287654321");
        ContentValues starred = new ContentValues();
        starred.put(ContactsContract.Contacts.STARRED, 1);
        resolver.update(ada, starred, null, null);

        Activity activity = Robolectric.buildActivity(BrowseLayerCarouselActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_FAVORITES_GROUP)).setup().get();
        assertEquals(1, membersShown(activity, "BrowseLayerCarouselActivity", BrowseLayerCarouselFragment.TAG_FAVORITES_GROUP));
    }

    /** A group opened from the groups list shows its members. */
    @Test
    public void groupCardShowsTheMembers() throws Exception {
        ContentResolver resolver = grantedResolver();
        Uri ada = ContactRows.insertContact(resolver, "Ada", "Lovelace", "0212345678");
        ContactRows.insertContact(resolver, "Alan", "Turing", "0287654321");
        long chess = ContactRows.insertGroup(resolver, "Chess club", ada);

        // as the groups tab opens a group
        Intent open = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.item/group_name_summary")
                .putExtra("GROUP_ID", chess).putExtra("GROUP_NAME", "Chess club").putExtra("group_is_read_only", 0);
        Activity activity = Robolectric.buildActivity(GroupLayerCarouselActivity.class, open).setup().get();
        assertEquals(1, membersShown(activity, "GroupLayerCarouselActivity", GroupLayerCarouselFragment.TAG_GROUP_MEMBER));
    }

    /** Starts the group's info tab, taps its first action (send message) and returns what it starts. */
    private static Intent messageGroup(long group) throws InterruptedException {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        Intent open = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.item/group_name_summary")
                .putExtra("GROUP_ID", group).putExtra("GROUP_NAME", "Chess club").putExtra("group_is_read_only", 0);
        Activity activity = Robolectric.buildActivity(GroupLayerCarouselActivity.class, open).setup().get();
        GroupLayerCarouselFragment card = (GroupLayerCarouselFragment) activity.getFragmentManager().findFragmentByTag("GroupLayerCarouselActivity");
        card.getPager().setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        GroupDetailViewFragment info = (GroupDetailViewFragment) card.getTabFragmentByTag(GroupLayerCarouselFragment.TAG_GROUP_INFO_AND_ACTION);
        info.getListView().performItemClick(null, 0, 0);
        HostData.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The group's info tab sends a text message to the members' numbers. */
    @Test
    public void groupInfoTabMessagesTheMembers() throws Exception {
        ContentResolver resolver = grantedResolver();
        Uri ada = ContactRows.insertContact(resolver, "Ada", "Lovelace", "0212345678");

        Intent sent = messageGroup(ContactRows.insertGroup(resolver, "Chess club", ada));
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:0212345678", sent.getData().toString());
    }

    /** Members without a number are named to the user before the message goes to the others. */
    @Test
    public void membersWithoutNumberAreShownFirst() throws Exception {
        ContentResolver resolver = grantedResolver();
        Uri ada = ContactRows.insertContact(resolver, "Ada", "Lovelace", "0212345678");
        ContentValues account = new ContentValues();
        account.put(ContactsContract.RawContacts.ACCOUNT_TYPE, HtcContactsContract.ACCOUNT_TYPE_PC);
        account.put(ContactsContract.RawContacts.ACCOUNT_NAME, HtcContactsContract.ACCOUNT_NAME_PC);
        Uri alan = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, account)));

        Intent hint = messageGroup(ContactRows.insertGroup(resolver, "Chess club", ada, alan));
        assertEquals(SendGroupMessageHint.class.getName(), hint.getComponent().getClassName());
        assertEquals(java.util.Arrays.asList((int) ContentUris.parseId(alan)), hint.getIntegerArrayListExtra("namelist"));
    }

    /** Searching a group's members lists those whose name matches what is typed. */
    @Test
    public void groupSearchFindsTheTypedMember() throws Exception {
        ContentResolver resolver = grantedResolver();
        Uri ada = ContactRows.insertContact(resolver, "Ada", "Lovelace", "0212345678");
        Uri alan = ContactRows.insertContact(resolver, "Alan", "Turing", "0287654321");
        ContactRows.insertGroup(resolver, "Chess club", ada, alan);

        // as the group's member tab starts its search
        Intent search = new Intent("com.htc.contacts.SEARCH_GROUP_MEMBER").putExtra("GROUP_ID", 0)
                .putExtra("GROUP_NAME", "Chess club").putExtra("group_is_read_only", 0);
        Activity activity = Robolectric.buildActivity(GroupPeopleSearchActivity.class, search).setup().get();
        ShadowLooper.idleMainLooper();
        GroupPeopleSearchViewFragment found = (GroupPeopleSearchViewFragment) activity.getFragmentManager()
                .findFragmentByTag("GroupPeopleSearchActivity");
        found.mInputEditor.setText("Alan");
        ShadowLooper.idleMainLooper();
        CursorAdapter members = ReflectionHelpers.getField(found, "mAdapter");
        assertEquals(1, members.getCursor().getCount());
    }
}
