package com.daltedex.smartinput.smartdialer.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine.SmartDialerEngine;

/**
 * The dial pad's handwriting: the dialer's entry to SmartDialerEngine.
 */
public class CTSmartDialerSDK {

    public static void initSDK(Context context) {
        SmartDialerEngine.initialize(context);
    }

    public static void releaseSDK() {
        if (SmartDialerEngine.isInitialized()) {
            SmartDialerEngine.release();
        }
    }

    /** Recognised text goes into editText. */
    public static void connectEditor(EditText editText) {
        SmartDialerEngine.getInstance().setEditText(editText);
    }

    /** Shows the panel; data gives handwriting_panel_width/height, gravity, offset_x/y. */
    public static void showHandwritingPanel(Bundle data) {
        SmartDialerEngine.getInstance().onRestoreState(data);
    }

    public static void closeHandwritingPanel() {
        if (SmartDialerEngine.isInitialized()) {
            SmartDialerEngine.getInstance().hide();
        }
    }
}
