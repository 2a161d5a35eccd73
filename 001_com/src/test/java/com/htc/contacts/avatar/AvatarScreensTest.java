package com.htc.contacts.avatar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Data;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Editing the avatar group, and what the avatar emotions mean. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class AvatarScreensTest {

    private Application app;
    private ContentResolver resolver;
    private long contactId;

    @Before
    public void addAvatarMember() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        resolver = app.getContentResolver();
        long raw = HostData.addContact(resolver, "Anna", "Berg");
        contactId = HostData.contactId(resolver, raw);
        ContentValues avatar = new ContentValues();
        avatar.put(Data.RAW_CONTACT_ID, raw);
        avatar.put(Data.MIMETYPE, HTCDataMimetypeUtil.CONTENT_ITEM_TYPE);
        avatar.put(HTCDataMimetypeUtil.DATA_TYPE_COLUMN, HTCDataMimetypeUtil.DATA_TYPE_ID_VIP_AVATAR);
        avatar.put(HTCDataMimetypeUtil.EXTRA_ID_COLUMN, 77);
        resolver.insert(Data.CONTENT_URI, avatar);
    }

    private int avatars() {
        try (Cursor c = resolver.query(Data.CONTENT_URI, null, Data.MIMETYPE + "=?",
                new String[] {HTCDataMimetypeUtil.CONTENT_ITEM_TYPE}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void editingTheGroupRemovesAMember() throws Exception {
        AvatarEditActivity edit = Robolectric.buildActivity(AvatarEditActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView members = (ListView) edit.findViewById(R.id.listview);
        assertEquals(1, members.getAdapter().getCount());

        members.performItemClick(members.getChildAt(0), 0, members.getAdapter().getItemId(0));
        ((HtcButtonFrameLayout) edit.findViewById(R.id.buttonLayout)).getButton1View().performClick();
        HostData.waitFor(() -> avatars() == 0);
        assertEquals(0, avatars());
    }

    @Test
    public void emotionsScreenExplainsTheAvatars() {
        Activity display = Robolectric.buildActivity(AvatarDisplayActivity.class).setup().get();
        TextView description = (TextView) display.findViewById(R.id.text_multiple_line);
        assertEquals("A VIP avatar can show these faces:", description.getText().toString());
    }
}
