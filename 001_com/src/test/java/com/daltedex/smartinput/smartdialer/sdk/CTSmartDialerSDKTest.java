package com.daltedex.smartinput.smartdialer.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.SmartDialerEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The dialer's handwriting on the dial pad, as Dialer drives it. */
@RunWith(RobolectricTestRunner.class)
public class CTSmartDialerSDKTest {

    @Test
    public void panelShowsOverTheDigitsAndTextGoesIntoThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText digits = new EditText(activity);
        activity.setContentView(digits);

        CTSmartDialerSDK.initSDK(activity);
        CTSmartDialerSDK.connectEditor(digits);
        Bundle panel = new Bundle();
        panel.putInt("handwriting_panel_width", 480);
        panel.putInt("handwriting_panel_height", 300);
        panel.putInt("gravity", Gravity.BOTTOM);
        CTSmartDialerSDK.showHandwritingPanel(panel);

        PopupWindow shown = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertNotNull(shown);
        assertTrue(shown.isShowing());
        assertEquals(300, shown.getHeight());

        SmartDialerEngine.getInstance().commitText("8");
        SmartDialerEngine.getInstance().commitText("6");
        assertEquals("86", digits.getText().toString());

        CTSmartDialerSDK.closeHandwritingPanel();
        assertFalse(shown.isShowing());
        CTSmartDialerSDK.releaseSDK();
        assertFalse(SmartDialerEngine.isInitialized());
    }
}
