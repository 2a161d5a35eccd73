/*
 * Subclasses assign fragment; a key-down event reaches a Dialer fragment's onKeyDown, whose return
 * value is ignored, so super.dispatchKeyEvent always runs and decides the result.
 */
package com.htc.htcdialer;

import android.app.Fragment;
import android.view.KeyEvent;

import com.htc.htcdialer.widget.ThemeActivity;

/**
 * Forwards key-down events to the Dialer fragment before normal dispatch.
 */
public abstract class FragmentKeyEventHandler extends ThemeActivity{

    protected Fragment fragment;

    @Override
    public boolean dispatchKeyEvent(KeyEvent kv) {
        if (kv.getAction() == KeyEvent.ACTION_DOWN) {
            if (fragment != null) {
                if (fragment instanceof Dialer) {
                    ((Dialer) fragment).onKeyDown(kv.getKeyCode(), kv);
                }
            }
        }
        return super.dispatchKeyEvent(kv);
    }

}
