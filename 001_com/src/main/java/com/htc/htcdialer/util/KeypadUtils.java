/*
 * Gives dialpad key presses their feedback and their text: it plays tones through a lazily created
 * ToneGenerator, fires short vibrations gated by system settings and power saving, and inserts
 * typed characters at the cursor of a TextView. A caller runs update with a ContentResolver to
 * create the generator and vibrator and read the vibration settings, calls setToneEnabled(true)
 * before any tone can sound, and calls releaseToneGenerator when done; a later update creates the
 * generator again. Every read or write of the generator goes through mToneGeneratorLock so
 * playTone, stopTone and releaseToneGenerator can be called from different threads. The index
 * constants ZERO to WAIT line up position by position with KEY_MAP and SEARCH_PATTERN.
 */
package com.htc.htcdialer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.DialerService;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class KeypadUtils {

    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static final boolean SECURITY_DEBUG = false; // DO NOT SET TRUE!!!

    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    public static final int SIX = 6;
    public static final int SEVEN = 7;
    public static final int EIGHT = 8;
    public static final int NINE = 9;
    public static final int START_1 = 10;
    public static final int POUND = 11;
    public static final int PLUS = 12;
    public static final int STAR = 13;    // "*"
    public static final int PAUSE = 14;
    public static final int WAIT = 15;

    /**
     * Sixteen entries indexed by the constants above, so SEARCH_PATTERN[POUND] is "11:"; WAIT at
     * index 15 has an empty pattern.
     */
    public static final String[] SEARCH_PATTERN = {
            "0:",
            "1:",
            "2:",
            "3:",
            "4:",
            "5:",
            "6:",
            "7:",
            "8:",
            "9:",
            "10:",
            "11:",
            "12:",
            "13:",
            "14:",
            "",
    };

    private static final int TONE_RELATIVE_VOLUME = 60; // Volume of the keys when played

    private static final String TAG = "KeypadUtility";

    /**
     * Read once when the class loads: the "vibration_duration" value from the "system"
     * customization reader, or 20 when absent; passed to Vibrator.vibrate as milliseconds.
     */
    private static final int VIBRATE_DURATION = DialerWrapCustomizationReader.readInteger(DialerWrapCustomizationManager.getCustomizationReader("system", 1, false), "vibration_duration", 20);
    /**
     * START_1 and STAR both map to KEYCODE_STAR, so either index produces "*" in keyPress.
     */
    public static final int[] KEY_MAP = { KeyEvent.KEYCODE_0, // ZERO
            KeyEvent.KEYCODE_1, // ONE
            KeyEvent.KEYCODE_2, // TWO
            KeyEvent.KEYCODE_3, // THREE
            KeyEvent.KEYCODE_4, // FOUR
            KeyEvent.KEYCODE_5, // FIVE
            KeyEvent.KEYCODE_6, // SIX
            KeyEvent.KEYCODE_7, // SEVEN
            KeyEvent.KEYCODE_8, // EIGHT
            KeyEvent.KEYCODE_9, // NINE
            KeyEvent.KEYCODE_STAR, // START_1
            KeyEvent.KEYCODE_POUND, // POUND
            KeyEvent.KEYCODE_PLUS, // PLUS
            KeyEvent.KEYCODE_STAR, // STAR
            KeyEvent.KEYCODE_P, // PAUSE
            KeyEvent.KEYCODE_W // WAIT
    };
    public static final String DBKEY_POWER_SAVING_PROFILE_MANUAL        = "user_powersaver_enable";
    public static final String DBKEY_POWER_SAVING_PROFILE_HAPTIC        = "powersaver_haptic_feedback";

    private ToneGenerator mToneGenerator;
    /**
     * Guards mToneGenerator; the generator is only started, stopped, created or released while
     * holding this lock.
     */
    private Object mToneGeneratorLock = new Object();
    private Vibrator mVibrator;

    /**
     * Starts false, so no tone plays until setToneEnabled(true); mVibrateEnabled becomes true when
     * initVibrator first fetches the vibrator.
     */
    private boolean mToneEnabled;
    private boolean mVibrateEnabled;
    /**
     * When the project version is below 2.0, updateVibrateEnabled leaves mVibrateEnabled
     * untouched, so vibration stays on after initVibrator.
     */
    private static final boolean SUPPORT_VIBRATE_BY_SETTING =  ProjectUtils.getVersion()>=(float)2.0;
    public void setToneEnabled(boolean enabled) {
        mToneEnabled = enabled;
    }
    public void updateVibrateEnabled(ContentResolver resolver){
        if(SUPPORT_VIBRATE_BY_SETTING){
            boolean isPowerSaveModeEnable = false;
            // From Android 5.1 the platform power save flag is used; older releases instead need
            // both global settings below to be nonzero.
            if(FeatureUtil.isOverOrEqual_LOLLIPOP_MR_1()){
                PowerManager pm = (PowerManager) DialerApp.getInstance().getSystemService(Context.POWER_SERVICE);
                isPowerSaveModeEnable = pm.isPowerSaveMode();
            }else{
                // Manual power saving defaults to off (0) and its haptic option to on (1), so with
                // neither setting stored, power saving counts as off.
                boolean manual_enable = Settings.Global.getInt(resolver, DBKEY_POWER_SAVING_PROFILE_MANUAL , 0) != 0;
                boolean ps_vibration_enable = Settings.Global.getInt(resolver, DBKEY_POWER_SAVING_PROFILE_HAPTIC , 1) != 0;
                isPowerSaveModeEnable = (manual_enable && ps_vibration_enable);
            }
            // Haptic feedback defaults to off when unset; example: feedback on and power saving
            // on, not in car mode, ends with mVibrateEnabled false.
            mVibrateEnabled = Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
            // power saving mode turns vibration off unless the car mode UI is shown
            if((!DialerApp.shouldShowCarModeUI())&&(isPowerSaveModeEnable)){
                mVibrateEnabled = false;
            }
            if (DEBUG) {
                Log.d(TAG, "mVibrateEnabled = " + mVibrateEnabled);
            }
        }
    }

    /**
     * The order matters: initVibrator sets mVibrateEnabled to true on first creation, so
     * updateVibrateEnabled must run after it to apply the real settings.
     */
    public void update(ContentResolver resolver) {
        initToneGenerator();
        initVibrator();
        updateVibrateEnabled(resolver);
    }

    private void initVibrator() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) DialerApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            mVibrateEnabled = true;
        }
    }

    private void initToneGenerator() {
        // Checked once without the lock for speed and again inside it, so two threads calling
        // update together create only one generator.
        if (mToneGenerator == null) {
            synchronized (mToneGeneratorLock) {
                if (mToneGenerator == null) {
                    try {
                        if (DEBUG) {
                            Log.d(TAG, "create tone generator");
                        }
                        mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM,
                                TONE_RELATIVE_VOLUME);
                    } catch (RuntimeException e) {
                        Log.w(TAG,
                                "Exception caught while creating local tone generator: " + e);
                        mToneGenerator = null;
                    }
                }
            }
        }
    }

    /**
     * Sets the field to null after release, so later play and stop calls only log until update
     * recreates it.
     */
    public void releaseToneGenerator() {
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                if (DEBUG) {
                    Log.d(TAG, "release tone generator");
                }
                mToneGenerator.release();
                mToneGenerator = null;
            }
        }
    }

    public void playTone(int tone) {
        // A duration of -1 lets ToneGenerator play the tone for its own defined length, which for
        // continuous tones lasts until stopTone.
        playTone(tone, -1);
    }

    public void playTone(int tone, int duration) {
        // Tones are skipped entirely when disabled or when a Bluetooth dock is connected, without
        // touching the generator.
        if (!mToneEnabled || DialerService.isBTDockConnected()) {
            return;
        }
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                Log.w(TAG, "playTone: mToneGenerator == null, tone = " + tone + ", duration = "
                        + duration);
                return;
            }

            // Start the new tone (will stop any playing tone)
            if (DEBUG) {
                Log.d(TAG, "startTone");
            }
            // ToneGenerator stops any tone already playing before starting this one, so rapid key
            // presses don't overlap.
            mToneGenerator.startTone(tone, duration);
        }
    }

    public void stopTone() {
            synchronized (mToneGeneratorLock) {
                if (mToneGenerator == null) {
                    Log.w(TAG, "mToneStopper: mToneGenerator == null");
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "stopTone");
                    }
                    mToneGenerator.stopTone();
                }
            }
    }

    /**
     * Maps a key code to its character and inserts it at the selection start; key codes outside
     * the switch leave str null and change nothing.
     */
    public void keyPress(TextView tv, int holdKey) {
        if (tv == null) {
            return;
        }
        String str = null;
        Editable editable = tv.getEditableText();
        int curIndex = Selection.getSelectionStart(editable);
        // With no selection getSelectionStart gives a negative value, so text goes at the start;
        // with "12" and the cursor after "1", pressing 5 gives "152".
        curIndex = (curIndex < 0) ? 0 : curIndex;
        KeyEvent event;
        switch (holdKey) {
            case KeyEvent.KEYCODE_0:
                str = "0";
                break;
            case KeyEvent.KEYCODE_1:
                str = "1";
                break;
            case KeyEvent.KEYCODE_2:
                str = "2";
                break;
            case KeyEvent.KEYCODE_3:
                str = "3";
                break;
            case KeyEvent.KEYCODE_4:
                str = "4";
                break;
            case KeyEvent.KEYCODE_5:
                str = "5";
                break;
            case KeyEvent.KEYCODE_6:
                str = "6";
                break;
            case KeyEvent.KEYCODE_7:
                str = "7";
                break;
            case KeyEvent.KEYCODE_8:
                str = "8";
                break;
            case KeyEvent.KEYCODE_9:
                str = "9";
                break;
            case KeyEvent.KEYCODE_PLUS:
                str = "+";
                break;
            case KeyEvent.KEYCODE_STAR:
                str = "*";
                break;
            case KeyEvent.KEYCODE_POUND:
                str = "#";
                break;
            // The delete key is handed to the view's own key handling; str stays null, so nothing
            // is inserted afterward.
            case KeyEvent.KEYCODE_DEL:
                event = new KeyEvent(KeyEvent.ACTION_UP, holdKey);
                tv.onKeyDown(holdKey, event);
                break;
        }
        if (!TextUtils.isEmpty(str)) {
            // An out-of-range index is caught and only logged, so a stale cursor never crashes the
            // keypad.
            try {
                editable.insert(curIndex, str);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                if (DEBUG) {
                    Log.e(TAG, editable.toString());
                }
            }
        }
    }

    /**
     * Inserts the whole string at the cursor, or at the start when there is no selection; null or
     * empty input does nothing.
     */
    public void keyPressQwerty(TextView tv, String number) {
        if (tv == null) {
            return;
        }
        if (!TextUtils.isEmpty(number))
        {
            Editable editable = tv.getEditableText();
            int curIndex = Selection.getSelectionStart(editable);
            curIndex = Math.max(curIndex, 0);
            editable.insert(curIndex, number);
        }
    }

    /**
     * Synchronized so the lazy vibrator fetch and the vibration happen as one step; nothing
     * happens while mVibrateEnabled is false.
     */
    public synchronized void vibrate() {
        if (mVibrateEnabled) {
            if (mVibrator == null) {
                mVibrator = (Vibrator) DialerApp.getInstance().getSystemService(
                        Context.VIBRATOR_SERVICE);
            }
            mVibrator.vibrate(VIBRATE_DURATION);
        }
    }

}
