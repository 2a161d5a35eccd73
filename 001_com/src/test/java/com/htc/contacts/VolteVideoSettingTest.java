package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.htc.people.test.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Dialling video with video calling off asks to turn it on; that opens the video-setting warning, which,
 * once told not to remind again, lets later changes through without asking.
 */
@RunWith(RobolectricTestRunner.class)
public class VolteVideoSettingTest {

    @Test
    public void videoCallPromptLeadsToTheSettingWhichStopsAskingWhenTold() {
        Application app = RuntimeEnvironment.getApplication();
        Intent inquiry = new Intent("com.htc.contacts.action.enabling_vt_inquiry").setPackage(app.getPackageName());
        Activity prompt = Robolectric.buildActivity(VolteEnableVideoSettingWhenDialogOutDialog.class,
                inquiry.setComponent(app.getPackageManager().resolveActivity(inquiry, 0).getComponentInfo().getComponentName()))
                .setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent modify = shadowOf(prompt).getNextStartedActivity();
        assertEquals("com.htc.contacts.action.modify_vt_setting_info", modify.getAction());
        modify.setComponent(app.getPackageManager().resolveActivity(modify.setPackage(app.getPackageName()), 0)
                .getComponentInfo().getComponentName());

        Activity setting = Robolectric.buildActivity(VolteVideoSettingDialog.class, modify).setup().get();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        Views.ofClass(warning.getWindow().getDecorView(), CheckBox.class).setChecked(true);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

        Activity again = Robolectric.buildActivity(VolteVideoSettingDialog.class, modify).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
