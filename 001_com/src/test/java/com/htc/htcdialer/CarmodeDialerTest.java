package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.htc.people.test.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Car mode: the car's mode change turns on the car dial pad, which MirrorLink then launches. */
@RunWith(RobolectricTestRunner.class)
public class CarmodeDialerTest {

    @Test
    public void carModeTurnsOnTheCarDialPad() {
        Application app = RuntimeEnvironment.getApplication();
        // PeopleHostApp makes the dialer's application part in the process com.htc.htcdialer
        new DialerApp(app).onCreate();
        app.sendBroadcast(new Intent("com.htc.AutoMotive.Service.ModeChange").putExtra("AutoMotive_Current_Mode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, CarmodeDialer.class)));

        CarmodeDialer dialer = Robolectric.buildActivity(CarmodeDialer.class,
                new Intent("com.mirrorlink.android.app.LAUNCH")).setup().get();
        dialer.onAttachedToWindow();
        shadowOf(Looper.getMainLooper()).idle();
        // the keys, first to last, stand in the window with a size
        assertTrue(Views.inWindow(dialer.findViewById(R.id.one)));
        assertTrue(Views.inWindow(dialer.findViewById(R.id.img_1x2)));
        // in the car, keys type on the touch's release
        tap(dialer.findViewById(R.id.four));
        tap(dialer.findViewById(R.id.two));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42", ((EditText) dialer.findViewById(android.R.id.input)).getText().toString());
        // leaving the car ends car mode (the dialer process keeps it otherwise)
        app.sendBroadcast(new Intent("com.htc.AutoMotive.Service.ModeChange").putExtra("AutoMotive_Current_Mode", 1));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View key) {
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
