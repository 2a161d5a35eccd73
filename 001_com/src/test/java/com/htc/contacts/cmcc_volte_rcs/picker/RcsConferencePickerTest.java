package com.htc.contacts.cmcc_volte_rcs.picker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.people.PeopleStart;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** S1-51: the participants picked from contacts are kept ticked and go back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class RcsConferencePickerTest {

    @Test
    public void pickedParticipantsGoBack() {
        Application app = RuntimeEnvironment.getApplication();
        RcsConferencePicker picker = Robolectric.buildActivity(RcsConferencePicker.class,
                new Intent().setClassName(app, RcsConferencePicker.class.getName()).setType("vnd.android.cursor.dir/phone_v2"))
                .setup().get();
        ShadowLooper.idleMainLooper();
        ListAdapter rows = picker.getListView().getAdapter();
        int fromContacts = 0;
        while (rows.getItemViewType(fromContacts) != 1) {
            fromContacts++;
        }
        picker.getListView().performItemClick(picker.getListView().getChildAt(fromContacts), fromContacts, fromContacts);
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(ConferencePhoneEmailDataPicker.class.getName(),
                app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);

        Bundle anna = new Bundle();
        anna.putString("phone", "5550100");
        anna.putString("name", "Anna Berg");
        ArrayList<Bundle> picked = new ArrayList<>();
        picked.add(anna);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(RcsConferencePicker.SELECTED_PHONE_NUMBER_ARRAY, picked));
        ShadowLooper.idleMainLooper();
        ((HtcButtonFrameLayout) picker.findViewById(com.htc.contactssub.R.id.buttonLayout)).getButton1View().performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<Bundle> back = shadowOf(picker).getResultIntent()
                .getParcelableArrayListExtra(RcsConferencePicker.SELECTED_PHONE_NUMBER_ARRAY);
        assertEquals("5550100", back.get(0).getString("phone"));
    }
}
