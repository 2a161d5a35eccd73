package com.htc.contacts.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.vcard.VCardService;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Scanner;

/** From manage contacts, the visible contacts are written to one .vcf file, which is handed to the apps that send it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class ShareVCardTest {

    @Test
    public void contactsAreSharedAsOneVCardFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentResolver resolver = app.getContentResolver();
        HostData.addContact(resolver, "Ada", "Lovelace", "0111");
        HostData.addContact(resolver, "Alan", "Turing", "0222");
        VCardService service = Robolectric.buildService(VCardService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VCardService.class),
                service.onBind(new Intent(app, VCardService.class)));

        // manage contacts' import/export offers to share the visible contacts
        Intent share = AdvancedManagementTest.chooseImportExport(AdvancedManagementTest.openHub(app),
                R.string.share_visible_contacts);
        assertEquals(ShareVCardActivity.class.getName(), share.getComponent().getClassName());
        Robolectric.buildActivity(ShareVCardActivity.class, share).setup();
        HostData.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = resolver.openInputStream(file)) {
            String vcards = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(vcards, vcards.contains("FN:Ada Lovelace") && vcards.contains("FN:Alan Turing"));
        }
    }
}
