package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.htc.contacts.widget.AddressEntryDataItem;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Of the picked numbers and addresses, the ones left ticked go back as the ones to keep. */
@RunWith(RobolectricTestRunner.class)
public class ContactPhoneMailSelectionListActivityTest {

    @Test
    public void untickedEntryIsDropped() throws Exception {
        ArrayList<AddressEntryDataItem> picked = new ArrayList<>();
        for (String[] entry : new String[][] { { "Anna Berg", "5550100" }, { "Cole Anders", "cole@example.com" } }) {
            AddressEntryDataItem item = new AddressEntryDataItem(entry[0], entry[1], 0, 0, 0, false, false);
            item.isChecked = true;
            picked.add(item);
        }
        ContactPhoneMailSelectionListActivity activity = Robolectric.buildActivity(
                ContactPhoneMailSelectionListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactPhoneMailSelectionListActivity.class)
                        .putParcelableArrayListExtra("addresslist", picked)).setup().get();
        HostData.waitFor(() -> activity.getListView().getChildCount() == 2);

        activity.getListView().performItemClick(activity.getListView().getChildAt(1), 1, 1);
        ((HtcButtonFrameLayout) activity.findViewById(R.id.buttonLayout)).getButton1View().performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<AddressEntryDataItem> kept = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra("addresslist");
        assertTrue(kept.get(0).isChecked);
        assertFalse(kept.get(1).isChecked);
    }
}
