package com.htc.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;

import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.test.HostProviders;
import com.htc.people.test.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** S3-09: the name editor shows the name's parts and hands back the edited parts on save. */
@RunWith(RobolectricTestRunner.class)
public class EditStructuredNameActivityTest {

    @Test
    public void savesTheEditedNameParts() {
        HostProviders.register();
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]); // a phone with no sync accounts
        Activity activity = Robolectric.buildActivity(EditStructuredNameActivity.class, new Intent()
                .putExtra(StructuredName.GIVEN_NAME, "Anna").putExtra(StructuredName.FAMILY_NAME, "Berg")).setup().get();
        View names = activity.findViewById(R.id.names_list);
        assertNotNull(Views.withText(names, "Anna"));
        Views.withText(names, "Berg").setText("Lind");

        ((HtcButtonFrameLayout) activity.findViewById(R.id.ButtonLayout)).getButton1View().performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ContentValues name = shadowOf(activity).getResultIntent().getParcelableExtra(StructuredName.CONTENT_ITEM_TYPE);
        assertEquals("Anna", name.getAsString(StructuredName.GIVEN_NAME));
        assertEquals("Lind", name.getAsString(StructuredName.FAMILY_NAME));
    }
}
