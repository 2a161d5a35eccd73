package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.widget.QwertyLayout;
import com.htc.htcdialer.widget.autotest.CSRDialerController;
import com.htc.htcdialer.widget.autotest.ISRDialerSPy;
import com.htc.htcdialer.widget.keypadbtn.HtcKeypadBgBtn;
import com.htc.lib1.autotest.middleware.CSRController;
import com.htc.lib1.autotest.middleware.CSREvent;
import com.htc.lib1.autotest.middleware.ISREntry;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.people.test.HostProviders;
import com.htc.people.test.Views;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The dial pad as a DIAL intent opens it: the intent's number stands in the digits, and the keys add to it. */
@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {

    @Test
    public void dialIntentShowsTheNumberAndTheKeysTypeDigits() {
        // PeopleHostApp makes the dialer's application part in the process com.htc.htcdialer
        new DialerApp(RuntimeEnvironment.getApplication()).onCreate();
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100"))).create().start().postCreate(null).resume().visible().get();
        // the window is attached: the activity adds its dial pad
        activity.onAttachedToWindow();
        shadowOf(Looper.getMainLooper()).idle();
        EditText digits = (EditText) activity.findViewById(android.R.id.input);
        assertEquals("5550100", digits.getText().toString().replaceAll("[^0-9]", ""));
        // the keys, first to last, stand in the window with a size, and so does the number
        assertTrue(Views.inWindow(activity.findViewById(R.id.one)));
        assertTrue(Views.inWindow(activity.findViewById(R.id.img_1x2)));
        assertTrue(Views.inWindow(digits));

        activity.findViewById(R.id.two).performClick();
        activity.findViewById(R.id.nine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("555010029", digits.getText().toString().replaceAll("[^0-9]", ""));

        // the backspace shows its icon with its word, and takes back the last digit
        HtcIconButton backspace = (HtcIconButton) activity.findViewById(R.id.backspace);
        assertNotNull(backspace.getCompoundDrawables()[1]);
        assertEquals("Delete", backspace.getContentDescription());
        backspace.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("55501002", digits.getText().toString().replaceAll("[^0-9]", ""));
    }

    /** A change of screen size alone, which Android hands to the running screen, leaves the typed number as it is. */
    @Test
    public void aScreenSizeChangeLeavesTheTypedNumberAlone() {
        new DialerApp(RuntimeEnvironment.getApplication()).onCreate();
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).setup().get();
        activity.onAttachedToWindow();
        EditText digits = (EditText) activity.findViewById(android.R.id.input);
        activity.findViewById(R.id.two).performClick();
        activity.findViewById(R.id.nine).performClick();
        activity.findViewById(R.id.five).performClick();
        // the user puts the cursor after the first digit
        digits.setSelection(1);

        Configuration resized = new Configuration(activity.getResources().getConfiguration());
        resized.screenWidthDp += 40;
        activity.onConfigurationChanged(resized);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("295", digits.getText().toString());
        assertEquals(1, digits.getSelectionStart());
    }

    @Test
    public void focusOnTheDialPadMarksMissedCallsSeen() throws Exception {
        HostProviders.register();
        ContentValues missed = new ContentValues();
        missed.put(Calls.NUMBER, "5550100");
        missed.put(Calls.TYPE, Calls.MISSED_TYPE);
        missed.put(Calls.NEW, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, missed);
        new DialerApp(RuntimeEnvironment.getApplication()).onCreate();
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).setup().get();

        activity.onWindowFocusChanged(true);
        // the reset waits for the main thread to go idle, then runs on its own thread; Robolectric's
        // looper calls idle handlers only once a message has run, as Android's does after any work
        new Handler(Looper.getMainLooper()).post(() -> { });
        int seen = 1;
        for (int i = 0; i < 50 && seen != 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Calls.CONTENT_URI,
                    new String[] {Calls.NEW}, null, null, null)) {
                c.moveToFirst();
                seen = c.getInt(0);
            }
        }
        assertEquals(0, seen);
    }

    @Test
    public void theTestToolReachesTheDialPadsSpy() {
        new DialerApp(RuntimeEnvironment.getApplication()).onCreate();
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).setup().get();
        CSRController controller = ((ISREntry) activity.findViewById(R.id.dialer)).getSRController();
        ISRDialerSPy spy = (ISRDialerSPy) controller.getSpy();
        assertEquals(false, spy.isDualModeDevice());
        assertTrue(Arrays.toString(spy.getMethodList()).contains("getSIMSlot1State()"));
        assertEquals(3, ((CSRDialerController) controller).genActionString(new CSREvent("tap key 5")).length);
    }

    /** On a CDMA phone the dial pad itself listens for the emergency callback mode and shows its hint. */
    @Test
    public void emergencyCallbackModeReachesTheDialPadsOwnReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SubscriptionInfo card1 = SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(DualModeUtil.SLOT_TYPE_CARD_1).buildSubscriptionInfo();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(card1);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCurrentPhoneType(7, TelephonyManager.PHONE_TYPE_CDMA);
        new DialerApp(app).onCreate();
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).setup().get();
        activity.onAttachedToWindow();
        // the dial pad starts listening in its work after resuming; no receiver of the manifest takes the broadcast
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent mode = new Intent("android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED");
        assertTrue(app.getPackageManager().queryBroadcastReceivers(mode, 0).isEmpty());

        app.sendBroadcast(mode.putExtra("phoneinECMState", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.htCdmaE911Layout).getVisibility());
    }

    /** A language with one key table after the second table of a two-table language was shown. */
    @Test
    public void theLettersPadRebuildsForALanguageWithOneTable() {
        new DialerApp(RuntimeEnvironment.getApplication()).onCreate();
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).setup().get();
        QwertyLayout letters = (QwertyLayout) activity.findViewById(R.id.keypad_qwerty);
        try {
            // Russian, whose switch key turns to the English table
            QwertyLayout.setModeIndex(2);
            letters.reAddButton();
            for (int i = 0; i < letters.getChildCount(); i++) {
                if (letters.getChildAt(i).getTag() == null) {
                    letters.getChildAt(i).performClick();
                    break;
                }
            }
            // the language turns to English, which has the one table
            QwertyLayout.setModeIndex(0);
            letters.reAddButton();
            assertEquals("Q", ((HtcKeypadBgBtn) letters.getChildAt(10)).getPrimaryText());
        } finally {
            QwertyLayout.setModeIndex(0);
        }
    }

    /** With Wi-Fi calling of the new kind, the dial pad's worker thread for it ends when the screen is destroyed. */
    @Test
    public void closingTheDialPadEndsItsWifiCallingThread() throws Exception {
        ReflectionHelpers.setStaticField(FeatureUtil.class, "sCheckedWFCIMSFlag", true);
        ReflectionHelpers.setStaticField(FeatureUtil.class, "sSupportQCTWifiIMS", true);
        try {
            new DialerApp(RuntimeEnvironment.getApplication()).onCreate();
            ActivityController<DialerActivity> controller = Robolectric.buildActivity(DialerActivity.class).setup();
            controller.get().onAttachedToWindow();
            shadowOf(Looper.getMainLooper()).idle();
            Dialer dialer = (Dialer) controller.get().getFragmentManager().findFragmentById(R.id.content_fragment);
            Thread worker = dialer.mNonUILooper.getThread();
            assertTrue(worker.isAlive());

            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(2000);
            assertFalse(worker.isAlive());
        } finally {
            ReflectionHelpers.setStaticField(FeatureUtil.class, "sCheckedWFCIMSFlag", false);
            ReflectionHelpers.setStaticField(FeatureUtil.class, "sSupportQCTWifiIMS", false);
        }
    }
}
