package com.htc.contacts.blacklist;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** S1-43, S1-44: the VIP list shows the VIP contacts, the private list the private ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class VipAndPrivateListsTest {

    private static List<String> open(Application app, String action, Class<? extends Activity> screen) {
        Intent view = new Intent(action).setPackage(app.getPackageName());
        view.setComponent(app.getPackageManager().resolveActivity(view, 0).getComponentInfo().getComponentName());
        Activity activity = Robolectric.buildActivity(screen, view).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return HostData.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void vipListShowsTheVipContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long raw = HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        HostData.addContact(app.getContentResolver(), "Cole", "Anders", "5550101");
        ContentValues vip = new ContentValues();
        vip.put("vip", 1);
        app.getContentResolver().update(ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw), vip, null, null);

        List<String> shown = open(app, HtcVipMainActivity.VIEW_VIP_ACTION, HtcVipMainActivity.class);
        assertTrue(shown.toString(), shown.contains("Anna Berg") && !shown.contains("Cole Anders"));
    }

    @Test
    public void privateListShowsThePrivateContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long raw = HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        HostData.addContact(app.getContentResolver(), "Cole", "Anders", "5550101");
        ContentValues secret = new ContentValues();
        secret.put(Data.RAW_CONTACT_ID, raw);
        secret.put(Data.MIMETYPE, HTCDataMimetypeUtil.CONTENT_ITEM_TYPE);
        secret.put(HTCDataMimetypeUtil.DATA_TYPE_COLUMN, HTCDataMimetypeUtil.DATA_TYPE_ID_SECRET_GROUP);
        app.getContentResolver().insert(Data.CONTENT_URI, secret);

        List<String> shown = open(app, "com.htc.contacts.VIEW_PRIVATE", HtcPrivateMainActivity.class);
        assertTrue(shown.toString(), shown.contains("Anna Berg") && !shown.contains("Cole Anders"));
    }
}
