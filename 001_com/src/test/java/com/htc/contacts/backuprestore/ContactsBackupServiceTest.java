package com.htc.contacts.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.people.test.HostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The backup app backs the contacts up to a folder and restores them from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class ContactsBackupServiceTest {

    private static int rowsWithNumber(Application app, String number) {
        try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, null,
                Data.MIMETYPE + " = ? AND " + Phone.NUMBER + " = ?", new String[] {Phone.CONTENT_ITEM_TYPE, number}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theContactsBackedUpToAFolderComeBackFromIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        HostData.addContact(app.getContentResolver(), "Ada", "Lovelace", "0111");
        File folder = Files.createTempDirectory("backup").toFile();

        // as the backup app binds to the agent and asks it
        ContactsBackupService agent = Robolectric.buildService(ContactsBackupService.class).create().get();
        agent.onBind(new Intent(app, ContactsBackupService.class));
        assertEquals(0, agent.onBackup(folder.getPath()));
        String vcf = new String(Files.readAllBytes(new File(folder, "Contact/contact.vcf").toPath()), StandardCharsets.UTF_8);
        assertTrue(vcf, vcf.contains("Ada Lovelace") && vcf.contains("0111"));

        assertEquals(0, agent.onRestore(folder.getPath(), 1));
        assertEquals(2, rowsWithNumber(app, "0111"));
    }
}
