package com.htc.contacts.avatar;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract.Data;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The avatar group's editor lists the group's members. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class AvatarEditActivityTest {

    @Test
    public void turningTheScreenBeforeAndAfterTheFirstLoadKeepsTheMembers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues avatar = new ContentValues();
        avatar.put(Data.RAW_CONTACT_ID, HostData.addContact(resolver, "Anna", "Berg"));
        avatar.put(Data.MIMETYPE, HTCDataMimetypeUtil.CONTENT_ITEM_TYPE);
        avatar.put(HTCDataMimetypeUtil.DATA_TYPE_COLUMN, HTCDataMimetypeUtil.DATA_TYPE_ID_VIP_AVATAR);
        resolver.insert(Data.CONTENT_URI, avatar);
        Intent edit = new Intent().setClassName(app, AvatarEditActivity.class.getName());

        // turned while the first load has not come back: no list to save yet
        Bundle turned = new Bundle();
        Robolectric.buildActivity(AvatarEditActivity.class, edit).create().saveInstanceState(turned);
        ActivityController<AvatarEditActivity> screen = Robolectric.buildActivity(AvatarEditActivity.class, edit).setup(turned);
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.get().getListAdapter().getCount());

        // turned again once the list is there
        screen.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.get().getListAdapter().getCount());
    }
}
