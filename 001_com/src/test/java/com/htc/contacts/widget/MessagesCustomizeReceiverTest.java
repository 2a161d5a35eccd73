package com.htc.contacts.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.htc.contacts.util.MessageUtil;
import com.htc.people.test.HostData;
import com.htc.people.test.OtherAppProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A customization change sets the messaging recipient limits from the customization settings. */
@RunWith(RobolectricTestRunner.class)
public class MessagesCustomizeReceiverTest {

    /** The device's customization settings: one row whose value is a marshalled Bundle. */
    public static class CustomizationSettings extends OtherAppProvider {
        public static Bundle sSettings;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Parcel parcel = Parcel.obtain();
            sSettings.writeToParcel(parcel, 0);
            MatrixCursor c = new MatrixCursor(new String[] {"value"});
            c.addRow(new Object[] {parcel.marshall()});
            parcel.recycle();
            return c;
        }
    }

    @Test
    public void customizationChangeStoresRecipientLimits() throws Exception {
        Bundle messages = new Bundle();
        messages.putString("MMS_Max_Recipient_Number", "25");
        messages.putString("SMS_Max_Recipient_Number", "10");
        CustomizationSettings.sSettings = new Bundle();
        CustomizationSettings.sSettings.putBundle("setting", messages);
        Robolectric.setupContentProvider(CustomizationSettings.class, "customization_settings");
        Application app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent("com.htc.intent.action.CUSTOMIZATION_CHANGE"));

        SharedPreferences limits = app.getSharedPreferences("com.htc.contacts.customizationBySIM", Context.MODE_PRIVATE);
        HostData.waitFor(() -> limits.contains("SMS_Max_Recipient_Number"));

        assertEquals(10, limits.getInt("SMS_Max_Recipient_Number", -1));
        assertEquals(10, MessageUtil.getMaxSMSRecipientNumber(app));
    }

    @Test
    public void customizationWithoutMessageSettingsStoresNoLimits() {
        CustomizationSettings.sSettings = new Bundle();
        Robolectric.setupContentProvider(CustomizationSettings.class, "customization_settings");
        Application app = RuntimeEnvironment.getApplication();
        // the receiver's task runs at once, so what it throws reaches the broadcast
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        app.sendBroadcast(new Intent("com.htc.intent.action.CUSTOMIZATION_CHANGE"));
        ShadowLooper.idleMainLooper();

        assertFalse(app.getSharedPreferences("com.htc.contacts.customizationBySIM", Context.MODE_PRIVATE)
                .contains("SMS_Max_Recipient_Number"));
    }
}
