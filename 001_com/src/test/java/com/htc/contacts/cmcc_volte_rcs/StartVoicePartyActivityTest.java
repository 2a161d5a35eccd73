package com.htc.contacts.cmcc_volte_rcs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telecom.TelecomManager;

import com.htc.contacts.cmcc_volte_rcs.picker.CallLogDataPickerFragment;
import com.htc.contacts.cmcc_volte_rcs.picker.RcsConferencePickerWithCallLog;
import com.htc.people.PeopleStart;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.HostProviders;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** S1-52: the participants picked for a voice party are called together. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class StartVoicePartyActivityTest {

    @After
    public void stopTelephony() {
        HostProviders.unregisterTelephony();
    }

    @Test
    public void pickedParticipantsAreCalledTogether() {
        Application app = RuntimeEnvironment.getApplication();
        HostProviders.registerTelephony();
        Activity party = Robolectric.buildActivity(StartVoicePartyActivity.class,
                new Intent().setClassName(app, StartVoicePartyActivity.class.getName())).setup().get();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(party).getNextStartedActivityForResult().intent;
        assertEquals(RcsConferencePickerWithCallLog.class.getName(),
                app.getPackageManager().resolveActivity(pick.setPackage(app.getPackageName()), 0).activityInfo.name);

        ArrayList<Bundle> picked = new ArrayList<>();
        for (String number : new String[] { "5550100", "5550101" }) {
            Bundle participant = new Bundle();
            participant.putString("phone", number);
            picked.add(participant);
        }
        shadowOf(party).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(CallLogDataPickerFragment.SELECTED_PHONE_NUMBER_ARRAY, picked));

        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        assertEquals("5550100;5550101;",
                shadowOf(telecom).getAllOutgoingCalls().get(0).address.getSchemeSpecificPart());
    }
}
