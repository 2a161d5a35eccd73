package com.htc.contacts.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.htc.contacts.ContactListSearchPicker2;
import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;
import com.htc.people.test.Pickers;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A contact handed back as a vCard; several contacts picked from people sent as vCards. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class SendContactTest {

    @Test
    public void contactIsReturnedAsAVCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_PHONE_STATE);
        ContentResolver resolver = app.getContentResolver();
        long contact = HostData.contactId(resolver, HostData.addContact(resolver, "Ada", "Lovelace", "0123456789"));

        Intent get = new Intent("com.htc.contacts.ACTION_GET_VCARD").setDataAndType(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact), "text/x-vcard");
        assertEquals(HtcSendContactActivity.class.getName(), get.resolveActivity(app.getPackageManager()).getClassName());
        Activity send = Robolectric.buildActivity(HtcSendContactActivity.class, get).setup().get();
        final ListView fields = (ListView) send.findViewById(R.id.listview);
        HostData.waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getCount() > 0);
        ((HtcButtonFrameLayout) send.findViewById(R.id.buttonLayout)).getButton1View().performClick();
        HostData.waitFor(send::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        String vcard = shadowOf(send).getResultIntent().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(vcard, vcard.contains("FN:Ada Lovelace") && vcard.contains("0123456789"));
    }

    @Test
    public void severalContactsAreSentAsVCardsByMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        long ada = HostData.contactId(resolver, HostData.addContact(resolver, "Ada", "Lovelace", "0111"));
        long alan = HostData.contactId(resolver, HostData.addContact(resolver, "Alan", "Turing", "0222"));
        // the mail app of the device
        ComponentName compose = new ComponentName("com.htc.android.mail", "com.htc.android.mail.ComposeActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(compose);
        IntentFilter sendVCard = new IntentFilter(Intent.ACTION_SEND);
        sendVCard.addDataType("text/x-vcard");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(compose, sendVCard);

        Activity send = Robolectric.buildActivity(HtcSendMultipleContactActivity.class,
                new Intent("com.htc.contacts.ACTION_SEND_MULTIPLE_CONTACT")).setup().get();
        Pickers.pickFor(send, ContactListSearchPicker2.class, ada, alan);
        AlertDialog routes = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(routes).clickOnItem(0);

        Intent mail = shadowOf(send).getNextStartedActivity();
        assertEquals("com.htc.android.mail.ComposeActivity", mail.getComponent().getClassName());
        assertEquals(2, mail.getIntExtra("result_num", 0));
        assertTrue(new String(mail.getByteArrayExtra("result1")).contains("FN:Alan Turing"));
    }
}
