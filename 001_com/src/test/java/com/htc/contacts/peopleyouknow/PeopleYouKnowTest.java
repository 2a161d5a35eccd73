package com.htc.contacts.peopleyouknow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.peopleyouknow.ContactData;
import com.htc.peopleyouknow.FriendRequest;
import com.htc.peopleyouknow.FriendSuggestion;
import com.htc.peopleyouknow.IPeopleYouKnowService;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Friend suggestions from a social network's plugin: opting in, the scheduled search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class PeopleYouKnowTest {

    private static final String WEIBO = "com.htc.friendstream.sinaweiboplugin";

    private Application app;

    /** The network's app is installed with its plugin service, and its account is signed in. */
    @Before
    public void installThePlugin() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.weibo";
        pkg.requestedPermissions = new String[] {Manifest.permission.READ_CONTACTS};
        pkg.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ResolveInfo plugin = new ResolveInfo();
        plugin.serviceInfo = new ServiceInfo();
        plugin.serviceInfo.packageName = pkg.packageName;
        plugin.serviceInfo.name = "com.example.weibo.FriendsService";
        plugin.serviceInfo.metaData = new Bundle();
        plugin.serviceInfo.metaData.putString("com.htc.peopleyouknow.socialNetworkName", "Weibo");
        plugin.serviceInfo.metaData.putString("com.htc.peopleyouknow.socialNetworkAccountType", WEIBO);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.htc.peopleyouknow.plugin"), plugin);
        HostData.addAccount(app, WEIBO, "ada@weibo");
    }

    @Test
    public void peopleTabAsksToOptInAndOptingInSchedulesTheSearch() throws Exception {
        HostData.start(app, new Intent(Intent.ACTION_MAIN).putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_ALL_PEOPLE),
                BrowseLayerCarouselActivity.class).setup();
        // the first launch's prompt (which accounts to show) answered first
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostData.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(PeopleYouKnowSettings.isSocialNetworkEnabled(app, WEIBO));
        Intent due = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.htc.peopleyouknow.PEOPLE_YOU_KNOW_SCHEDULE_DUE", due.getAction());
    }

    @Test
    public void dueSearchStoresThePluginsSuggestionsAndTells() throws Exception {
        weiboSuggestsAda();

        app.sendBroadcast(new Intent("com.htc.peopleyouknow.PEOPLE_YOU_KNOW_SCHEDULE_DUE"));
        HostData.waitFor(() -> !PeopleYouKnowHost.isSearching()
                && shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);

        try (Cursor c = app.getContentResolver().query(PeopleYouKnowInterface.SUGGESTION_URI,
                new String[] {"friend_name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Ada on Weibo", c.getString(0));
        }
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aFriendTheUserRemovedStaysHiddenAfterTheNextSearch() throws Exception {
        weiboSuggestsAda();
        // the user removed Ada's suggestion from the first (and only) plugin earlier
        ContentValues removed = new ContentValues();
        removed.put("friend_uid", "w-1");
        removed.put("friend_name", "Ada on Weibo");
        removed.put("plugin_id", 1);
        removed.put("type", PeopleYouKnowInterface.TYPE_SUGGESTION_REMOVED);
        app.getContentResolver().insert(PeopleYouKnowInterface.SUGGESTION_REQUEST_TABLE_URI, removed);
        boolean[] ended = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ended[0] = true;
            }
        }, new IntentFilter("com.htc.peopleyouknow.endsearch"));

        app.sendBroadcast(new Intent("com.htc.peopleyouknow.PEOPLE_YOU_KNOW_SCHEDULE_DUE"));
        HostData.waitFor(() -> ended[0]);

        try (Cursor c = app.getContentResolver().query(PeopleYouKnowInterface.SUGGESTION_URI,
                new String[] {"friend_name"}, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** Ada is a contact, Weibo is on, the phone charges on Wi-Fi, and the Weibo plugin suggests "Ada on Weibo". */
    private void weiboSuggestsAda() throws Exception {
        HostData.addContact(app.getContentResolver(), "Ada", "Lovelace", "5550100");
        PeopleYouKnowSettings.enableSocialNetwork(app, WEIBO, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        IPeopleYouKnowService.Stub service = new IPeopleYouKnowService.Stub() {
            public FriendSuggestion[] getFriendSuggestion(ContactData[] contacts, int[] resultCode) {
                FriendSuggestion friend = new FriendSuggestion();
                friend.setFriendUID("w-1");
                friend.setFriendName("Ada on Weibo");
                friend.setMatchedMobile(contacts[0].getMobilesList().get(0));
                resultCode[0] = 1;
                return new FriendSuggestion[] {friend};
            }
            public int requestFriend(String friendUID) { return 0; }
            public FriendRequest[] getFriendRequest(int[] resultCode) { return new FriendRequest[0]; }
            public int confirmFriendRequest(String friendUID) { return 0; }
            public int IgnoreFriendRequest(String friendUID) { return 0; }
            public int openProfile(String friendUID) { return 0; }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.example.weibo", "com.example.weibo.FriendsService"), service);
    }
}
