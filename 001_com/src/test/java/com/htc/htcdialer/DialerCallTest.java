package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.htc.people.test.HostData;
import com.htc.people.test.HostProviders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Placing calls: the dialer hands each call to the phone's telephony service, with the number it dials. */
@RunWith(RobolectricTestRunner.class)
public class DialerCallTest {

    private Application app;

    @Before
    public void startDialerProcess() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        HostProviders.register();
        HostProviders.registerTelephony();
        // PeopleHostApp makes the dialer's application part in the process com.htc.htcdialer
        new DialerApp(app).onCreate();
    }

    @After
    public void stopTelephony() {
        HostProviders.unregisterTelephony();
    }

    private DialerActivity openDialPad() {
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).create().start().postCreate(null).resume().get();
        activity.onAttachedToWindow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Uri lastCall() {
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        return shadowOf(telecom).getLastOutgoingCall().address;
    }

    @Test
    public void theCallButtonCallsTheTypedNumber() {
        DialerActivity activity = openDialPad();
        for (int key : new int[] {R.id.five, R.id.five, R.id.five, R.id.zero, R.id.one}) {
            activity.findViewById(key).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.center_button).performClick();
        assertEquals("55501", lastCall().getSchemeSpecificPart().replace("-", ""));
    }

    @Test
    public void theCallButtonWithNothingTypedRedialsTheLastCall() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        HostData.addCall(app.getContentResolver(), "5550102", Calls.OUTGOING_TYPE, System.currentTimeMillis());
        // the dialer's service reads the call history that the dial pad lists
        ServiceController<DialerService2> service = DialerSearchTest.startDialerService(app);
        try {
            DialerActivity activity = openDialPad();
            Dialer dialer = HostData.fragment(activity, Dialer.class);
            HostData.waitFor(() -> dialer.getListAdapter() != null && dialer.getListAdapter().getCount() > 0);
            activity.findViewById(R.id.center_button).performClick();
            assertEquals("5550102", lastCall().getSchemeSpecificPart());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void longPressOnOneCallsVoicemail() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setVoiceMailNumber("+15550123");
        // the dialer's service reads the voicemail number when it starts
        ServiceController<DialerService2> service = Robolectric.buildService(DialerService2.class).create();
        try {
            DialerActivity activity = openDialPad();
            activity.findViewById(R.id.one).performLongClick();
            for (int i = 0; i < 50 && shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE)).getAllOutgoingCalls().isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("voicemail", lastCall().getScheme());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void longPressOnAKeyWithNoSpeedDialOffersToAddOne() {
        DialerActivity activity = openDialPad();
        activity.findViewById(R.id.five).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeDialingAddsTheHomeCountryCode() {
        Settings.System.putString(app.getContentResolver(), "home_dialing_country_code", "44");
        Settings.System.putString(app.getContentResolver(), "home_dialing_country_name", "GB");
        Intent start = new Intent().putExtra("number", "02079460000")
                .putExtra("intent", new Intent(Intent.ACTION_CALL, Uri.parse("tel:02079460000")));
        HomeDialingActivity screen = Robolectric.buildActivity(HomeDialingActivity.class, start).setup().get();
        // Android's showDialog(id, args) asks onCreateDialog(id, args); Robolectric's asks onCreateDialog(id) only
        AlertDialog dialog = (AlertDialog) screen.onCreateDialog(HomeDialingActivity.DIALOG_HOME_DIALING, start.getExtras());
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+442079460000", lastCall().getSchemeSpecificPart());
    }
}
