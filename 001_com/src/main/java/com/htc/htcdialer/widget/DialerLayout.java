/*
 * Root dialer layout that hands window-focus changes, key events and configuration changes to one
 * optional listener each. It also lazily supplies a CSRDialerController for the ISREntry
 * interface. Each setter replaces the previous listener, and null turns that forwarding off.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.widget.autotest.CSRDialerController;
import com.htc.lib1.autotest.middleware.CSRController;
import com.htc.lib1.autotest.middleware.ISREntry;

public class DialerLayout extends RelativeLayout implements ISREntry {

    private static String TAG = "DialerLayout";
    private ConfigurationChangeListener mConfigurationChangeListener;
    private onKeyEventListener mKeyEventListener;
    private onWindowFocusChangedListener mOnWindowFocusChangedListener;
    private CSRDialerController mCSRDialerController;

    public DialerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public interface onWindowFocusChangedListener {
        public void onWindowFocusChanged(boolean hasFocus);
    }
    
    public void setOnWindowFocusChangedListener(final onWindowFocusChangedListener listener) {
        this.mOnWindowFocusChangedListener = listener;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (DialerApp.LOGGABLE)
            Log.d(TAG, "onWindowFocusChanged");
        if (mOnWindowFocusChangedListener != null) {
            mOnWindowFocusChangedListener.onWindowFocusChanged(hasFocus);
        }
    }

    public interface onKeyEventListener {
        public boolean onKeyEvent(KeyEvent event);
    }

    public void setOnKeyEventListener(final onKeyEventListener listener) {
        mKeyEventListener = listener;
    }

    /**
     * The listener sees every key event first, and returning true consumes it so child views never
     * receive it. For example, if the listener returns false for a digit key, super dispatches it
     * to the focused child.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (mKeyEventListener != null) {
            result = mKeyEventListener.onKeyEvent(event);
        }

        if (!result) {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    public interface ConfigurationChangeListener {
        public void onConfigurationChange(Configuration newConfig);
    }
    public void setOnConfigurationChangeListener(ConfigurationChangeListener l) {
        this.mConfigurationChangeListener = l;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The framework handles the change first; the listener then receives the new
        // configuration.
        super.onConfigurationChanged(newConfig);

        if (mConfigurationChangeListener != null) {
            mConfigurationChangeListener.onConfigurationChange(newConfig);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (DialerApp.LOGGABLE) {
            Log.d(TAG, "onLayout");
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Created on first use and reused, so getSRController and setSlotState share one controller,
     * and slot state set before the first getSRController call is kept.
     */
    @Override
    public CSRController getSRController() {
        if (mCSRDialerController == null) {
            mCSRDialerController = new CSRDialerController();
        }
        return mCSRDialerController;
    }    

    public void setSlotState(boolean slot1State, boolean slot2State) {
        if (mCSRDialerController == null) {
            mCSRDialerController = new CSRDialerController();
        }
        // Passes both slot flags straight to the shared controller.
        mCSRDialerController.setSlotState(slot1State, slot2State);
    }
}
