package com.htc.contacts.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.htc.contacts.ContactListSearchPicker2;
import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.vcard.VCardService;
import com.htc.contactssub.R;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.people.test.HostData;
import com.htc.people.test.Pickers;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The "manage contacts" hub's import/export exports the contacts (or those picked) to a vCard file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class AdvancedManagementTest {

    private Application app;

    @After
    public void plainBuild() {
        ReflectionHelpers.setStaticField(FeatureUtil.class, "sHtcContactsCustomizationReader", null);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    static AdvancedManagementActivity openHub(Application app) {
        Intent manage = new Intent("com.htc.contacts.ADVANCED_MANAGEMENT");
        ComponentName hub = manage.resolveActivity(app.getPackageManager());
        return Robolectric.buildActivity(AdvancedManagementActivity.class, manage.setComponent(hub)).setup().get();
    }

    /** Taps the hub's row with the name. */
    static void clickRow(AdvancedManagementActivity hub, int name) {
        ListView list = (ListView) hub.findViewById(R.id.listview);
        for (int i = 0; i < hub.mInformationItems.size(); i++) {
            if (hub.mInformationItems.get(i).mItemNameRes == name) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Picks a choice of the hub's import/export dialog; gives the screen it starts. */
    static Intent chooseImportExport(AdvancedManagementActivity hub, int choice) {
        clickRow(hub, R.string.dialog_import_export);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        int row = -1;
        for (int i = 0; i < choices.getListView().getAdapter().getCount(); i++) {
            if ((Integer) choices.getListView().getAdapter().getItem(i) == choice) {
                row = i;
            }
        }
        shadowOf(choices).clickOnItem(row);
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void importExportWritesTheContactsToAVCardFile() throws Exception {
        HostData.addContact(app.getContentResolver(), "Ada", "Lovelace", "0111");
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        AdvancedManagementActivity hub = openHub(app);
        assertTrue(exported(chooseImportExport(hub, R.string.export_to_sdcard_ps)).contains("FN:Ada Lovelace"));
    }

    /** In a build that has the contacts picked first, only those picked are exported. */
    @Test
    public void exportWritesOnlyTheContactsPicked() throws Exception {
        ReflectionHelpers.setStaticField(FeatureUtil.class, "sHtcContactsCustomizationReader", new HtcWrapCustomizationReader() {
            @Override
            public boolean readBoolean(String name, boolean defaultValue) {
                return "support_contact_picker_for_export_contact".equals(name) || defaultValue;
            }
        });
        long ada = HostData.contactId(app.getContentResolver(), HostData.addContact(app.getContentResolver(), "Ada", "Lovelace", "0111"));
        HostData.addContact(app.getContentResolver(), "Alan", "Turing", "0222");
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        AdvancedManagementActivity hub = openHub(app);
        chooseImportExport(hub, R.string.export_to_sdcard_ps);
        Pickers.pickFor(hub, ContactListSearchPicker2.class, ada);

        String vcard = exported(shadowOf(hub).getNextStartedActivity());
        assertTrue(vcard, vcard.contains("FN:Ada Lovelace") && !vcard.contains("Alan Turing"));
    }

    /** Runs the export screen that the hub started, with the vCard service bound; gives the file it wrote. */
    private String exported(Intent export) throws Exception {
        assertEquals(ExportVCardActivity.class.getName(), export.getComponent().getClassName());
        VCardService service = Robolectric.buildService(VCardService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VCardService.class),
                service.onBind(new Intent(app, VCardService.class)));
        Robolectric.buildActivity(ExportVCardActivity.class, export).setup();
        File dir = Environment.getExternalStorageDirectory();
        HostData.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("export"));
        File[] written = dir.listFiles((d, n) -> n.endsWith(".vcf"));
        assertEquals(1, written.length);
        return new String(Files.readAllBytes(written[0].toPath()), StandardCharsets.UTF_8);
    }
}
