package com.htc.contacts.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Data;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.people.test.HostData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A contact whose 3D avatar the avatar app reports invalid leaves the avatar group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class AvatarNotifyReceiverTest {

    @Test
    public void invalidAvatarLeavesTheAvatarGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        long raw = HostData.addContact(resolver, "Anna", "Berg");
        ContentValues avatar = new ContentValues();
        avatar.put(Data.RAW_CONTACT_ID, raw);
        avatar.put(Data.MIMETYPE, HTCDataMimetypeUtil.CONTENT_ITEM_TYPE);
        avatar.put(HTCDataMimetypeUtil.DATA_TYPE_COLUMN, HTCDataMimetypeUtil.DATA_TYPE_ID_VIP_AVATAR);
        avatar.put(HTCDataMimetypeUtil.EXTRA_ID_COLUMN, 77);
        resolver.insert(Data.CONTENT_URI, avatar);

        app.sendBroadcast(new Intent(AvatarUtils.ACTION_AVATAR_INVALID_NOTIFY)
                .putExtra("invalid_id_list", new ArrayList<>(Arrays.asList(77L))));
        HostData.waitFor(() -> AvatarUtils.getSharePrefForAvatarIsClear(app));

        assertTrue(AvatarUtils.getSharePrefForAvatarIsClear(app));
        try (Cursor left = resolver.query(Data.CONTENT_URI, null, Data.MIMETYPE + "=?",
                new String[] { HTCDataMimetypeUtil.CONTENT_ITEM_TYPE }, null)) {
            assertEquals(0, left.getCount());
        }
    }
}
