package com.htc.contacts.quickcontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S2-37: quick contact's actions on an unknown number and on a conference entry. */
@RunWith(RobolectricTestRunner.class)
public class DataActionTest {

    @Test
    public void unknownNumberIsCalledTextedOrSavedAndConferenceIsCalledAsOne() {
        Action call = new DataActionUnKnow("5550100", Phone.CONTENT_ITEM_TYPE);
        assertEquals("android.intent.action.CALL_PRIVILEGED", call.getIntent().getAction());
        assertEquals("tel:5550100", call.getIntent().getDataString());
        assertEquals("smsto:5550100", call.getAlternateIntent().getDataString());

        Intent save = new DataActionUnKnow("5550100", "ada@example.com", Contacts.CONTENT_TYPE, "Save").getIntent();
        assertEquals("com.htc.intent.action.SAVE_TO_PEOPLE_DIALOG", save.getAction());
        assertEquals("5550100", save.getStringExtra("phone"));
        assertEquals("ada@example.com", save.getStringExtra("email"));

        Intent conference = new DataActionGroup("5550100,5550101", Phone.CONTENT_ITEM_TYPE).getIntent();
        assertEquals("5550100,5550101", conference.getData().getSchemeSpecificPart());
        assertTrue(conference.getBooleanExtra("is_multi_conference", false));
    }
}
