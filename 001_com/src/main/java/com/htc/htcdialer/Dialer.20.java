package com.htc.htcdialer;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.util.AndroidUndocumentedAPIs;
import com.htc.htcdialer.util.AnimationHelper;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HtcSpeakerUtils;
import com.htc.htcdialer.util.KeypadUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.htcdialer.widget.ContactDetailAdapter;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.PhoneNumberFormatter;
import com.htc.htcdialer.widget.QwertyLayout;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * Dialer screen: digit entry, smart-search results with a contact detail panel, and a call button
 * whose label follows the Wi-Fi calling and IMS registration state. It gets that state from
 * broadcast receivers that are registered when needed and seeded from the last sticky broadcast.
 */
public class Dialer extends BaseSmartSearchList
        implements View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener,
        View.OnKeyListener,
        TextWatcher,
        EventDispatcher.Listener,
        IMethodInvokeListener,
        DialerService.wfcStateListener,
        PopupMenuUtils.PopUpMenuMethod {

    /**********************************************************************************************
     CONSTANTS
     **********************************************************************************************/
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**********************************************************************************************
     MEMBER VARIABLES
     **********************************************************************************************/
    private HtcAlertDialog mAlertDialog;
    private IMSBroadcastReceiver mIMSBroadcastReceiver;
    private AccumulatorText mDigits;
    private boolean mImsOn;
    private boolean mLowSignal;
    private ContentObserver mVibrationObserver;
    private BroadcastReceiver mPowerSavingChangeReceiver;
    private ButtonGroup mTaskBar;
    private KeypadUtils mKeypadUtils;
    
    private boolean mIsStrtHome;
    
    private QwertyLayout mQwertyKeypad;
    public static boolean mIsQwertyPad = false;
    protected Looper mNonUILooper;
    private Handler mNonUIHandler;
    private boolean mWFCOn;
    private boolean mWFCLowSignal;
    /**
     * Static, so it holds the most recent register or unregister request across instances. The
     * background handler reads it when message 801 runs, not when the request was made.
     */
    private static boolean mRegistereReceiver = false;
    private WFCBroadcastReceiver mWFCBroadcastReceiver;
    private HtcAlertDialog mWFCAlertDialog;
    private static String QUICKTIPSACTION = "com.htc.dialer.quciktips";
    
    public Handler mHandler;
    private final Handler mMainHandler;
    View.OnLayoutChangeListener mDialerLayoutChangeListener;

    /**********************************************************************************************
     INNER CLASSES
     **********************************************************************************************/
    private class WFCBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.htc.intent.action.WFC_LOWSIGNAL".equals(action)) {
                mWFCLowSignal = intent.getBooleanExtra(
                        "WFC_LOWSIGNAL_STATUS", false);
                Log.w("HtcDialer", "WFCBroadcastReceiver mWFCLowSignal = " + mWFCLowSignal);

            } else if ("com.htc.intent.action.WFC_REGISTRATION".equals(action)) {
                // A missing extra counts as not registered, so the call button falls back to its
                // normal label.
                mWFCOn = intent.getBooleanExtra("WFC_REG_STATUS", false);
                Log.w("HtcDialer", "WFCBroadcastReceiver mWFCOn = " + mWFCOn);
                // ask the main handler to refresh the Wi-Fi calling state
                mMainHandler.sendEmptyMessage(1);
            }
        }
    }
    
    /**
     * Receives IMS registration and low-signal broadcasts. A registration change updates the call
     * button label directly, so this must run on the UI thread.
     */
    private class IMSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.movial.IMS_LOWSIGNAL".equals(action)) {
                mLowSignal = intent.getBooleanExtra(
                        "IMS_LOWSIGNAL_STATUS", false);
                Log.w("HtcDialer", "IMSBroadcastReceiver mLowSignal = " + mLowSignal);

            } else if ("com.movial.IMS_REGISTRATION".equals(action)) {
                mImsOn = intent.getBooleanExtra("IMS_REG_STATUS", false);
                Log.w("HtcDialer", "IMSBroadcastReceiver mImsOn = " + mImsOn);
                updateCallIcon(mImsOn);
            }

        }

    }
    
    /**
     * Hides the contact detail panel and shows the result list again. It does nothing when there
     * is no adapter or the adapter has no data.
     */
    private void startCloseContactDetailAnimation() {
        if (DEBUG) {
            Log.d("HtcDialer", "startCloseContactDetailAnimation()...");
        }
        if (mContactDetailAdapter != null) {
            if (mContactDetailAdapter.hasData()) {
                Configuration config = getBaseContext().getResources().getConfiguration();
                // In landscape the photo view slides left by its own width, for example 0 to -320
                // px for a 320 px wide view, while the list is hidden at once. In portrait the
                // list itself slides up by its height, except on the big dial pad or China Sense,
                // where it is hidden without animation.
                if (ConfigUtils.isLandscape(config)) {
                    View photoView = this.findViewById(R.id.contact_detail_photo_view);
                    if (photoView != null) {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(
                                photoView,
                                View.TRANSLATION_X,
                                new float[] {
                                        0, photoView.getWidth() * -1
                                });
                        // The GONE tag marks which view the animation is closing. It is set before
                        // the animator is handed to AnimationHelper.
                        photoView.setTag(View.GONE);
                        anim.setDuration(150);
                        AnimationHelper.getInstance().addAnimator(anim);
                        mContactDetailList.setVisibility(View.GONE);
                    }
                } else {
                    if (mContactDetailList != null) {
                        if (DialerKeypad.isBigDialPad() || FeatureUtil.isChinaSense()) {
                            mContactDetailList.setVisibility(View.GONE);
                        } else {
                            ObjectAnimator anim = ObjectAnimator.ofFloat(mContactDetailList,
                                    View.TRANSLATION_Y, new float[] {
                                            0, mContactDetailList.getHeight() * -1
                                    });
                            mContactDetailList.setTag(View.GONE);
                            anim.setDuration(150);
                            AnimationHelper.getInstance().addAnimator(anim);
                        }
                    }
                }
                getListView().setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    protected void updateContactListView(HashMap<Long, Integer> contactsPositionList,
            SearchableObjectData searchableObjectData, int n) {
        // The adapter is created only once. Later calls reuse it and only refresh its data. The
        // second argument is true only when mDigitsMode is 0.
        if (mContactDetailAdapter == null) {
            mContactDetailAdapter = (ContactDetailAdapter) newContactDetailAdapter(
                    getBaseContext(), contactsPositionList, n);
        }

        mContactDetailAdapter.updateList(contactsPositionList, mDigitsMode == 0,
                searchableObjectData, getBaseContext());
    }
    
    /**
     * Runs at most once per instance, because mIsStrtHome is never reset here. Repeated calls
     * cannot launch home again or queue another lock-screen message.
     */
    private void startHome() {
        if (!mIsStrtHome) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DialerUtils.safeStartActivity(this, i);
            // The activity finishes right after launching home. The lock-screen notification
            // (message 16) is therefore sent 5000 ms later through mHandler, not immediately.
            this.getActivity().finish();
            Log.d("Dialer", "prelaunch send MSG_NOTIFY_LOCKSCREEN");
            // MSG_NOTIFY_LOCKSCREEN
            mHandler.sendEmptyMessageDelayed(16, 5000);
            mIsStrtHome = true;
        }
    }

    /**
     * Checks whether the Tips & Help application exists.
     * 
     * @param context
     * @return whether the Tips & Help application exists in the system
     */
    public static boolean isHelpAvailable(Context context) {
        // Returns true only if at least one activity resolves the explicit Tips & Help component.
        boolean isExist = true;
        PackageManager pm = context.getPackageManager();
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setComponent(new ComponentName("com.htc.guide", "com.htc.showme.ui.Search"));
        mIntent.putExtra(Intent.EXTRA_SUBJECT, "SUBJECTS");
        List<ResolveInfo> activities = pm.queryIntentActivities(mIntent,
                PackageManager.GET_ACTIVITIES);
        if (activities.size() > 0) {
            Log.d("HtcDialer", "Tips & Help application exists.");
            isExist = true;
        } else {
            Log.d("HtcDialer", "Tips & Help application does not exist.");
            isExist = false;
        }
        return isExist;
    }

    /**
     * Launches Show Me.
     * 
     * @param activity
     * @param data_key title of the quick tips entry
     */
    public static void launchShowMe(Activity activity, String data_key) {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setComponent(new ComponentName("com.htc.guide", "com.htc.showme.ui.Search"));
        mIntent.putExtra(Intent.EXTRA_SUBJECT, "phone");

        // The quick tips extras are sent as one-element string arrays, pairing this action with
        // the given title.
        String str1[] = {QUICKTIPSACTION};
        String str2[] = {data_key};

        mIntent.putExtra("action_of_quicktips", str1);
        mIntent.putExtra("title_of_quicktips", str2);

        DialerUtils.safeStartActivity(activity, mIntent);
    }

    /**
     * Switches between the QWERTY and numeric pad. The search mode is set before toggleDialpad so
     * the toggle sees the new mode.
     */
    private void handleShowQwertyPad(boolean show) {
        mIsQwertyPad = show;
        setSearchMode(1, true);

        int height = (int) getResources().getDimension(R.dimen.keypad_height);
        // The keypad height depends on two things: big or normal dial pad, and whether the device
        // has on-screen soft keys. The result is then adjusted for multi-window before it is
        // applied.
        if (DialerKeypad.isBigDialPad()) {
            if (DialerApp.getInstance().hasSoftKey) {
                height = (int) getDialerResources().getDimension(R.dimen.big_dial_pad_high);
            } else {
                height = (int) getDialerResources()
                        .getDimension(R.dimen.big_dial_pad_high_notouch);
            }
        } else {
            if (DialerApp.getInstance().hasSoftKey) {
                height = (int) getDialerResources().getDimension(R.dimen.keypad_height);
            } else {
                height = (int) getDialerResources()
                        .getDimension(R.dimen.keypad_height_notouch);
            }           
        }
        
        getContext().getResources().getConfiguration();
        height = (int)ViewUtils.updateKeypadHeightForMultipleWindows(getContext(), height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        if (mQwertyKeypad != null) {
            mQwertyKeypad.setLayoutParams(params);
            // The buttons are re-added after the new layout params so they fit the changed height.
            mQwertyKeypad.reAddButton();
        }
        toggleDialpad();

        updateTaskBarLeftIcon();
    }

    /**
     * Keeps the keypad feedback settings current. The haptic setting and the power-saving state
     * both lead to KeypadUtils.update.
     */
    private void registerMonitorVibrationChange() {
        if (this.mVibrationObserver == null) {
            // new Handler() binds to the looper of the calling thread, so onChange is delivered
            // there.
            this.mVibrationObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (mKeypadUtils != null) {
                        mKeypadUtils.update(getContentResolver());
                    }
                }
            };
        }
        getBaseContext().getContentResolver().registerContentObserver(
                Settings.System.getUriFor("haptic_feedback_enabled"), false, mVibrationObserver);

        // From Lollipop MR1 on, power-save changes come from the platform broadcast. Before that,
        // the same vibration observer also watches the user_powersaver_enable global setting. A
        // single unregister then removes it from both URIs.
        if (FeatureUtil.isOverOrEqual_LOLLIPOP_MR_1()) {
            if (this.mPowerSavingChangeReceiver == null) {
                this.mPowerSavingChangeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (mKeypadUtils != null) {
                            mKeypadUtils.update(getContentResolver());
                        }
                    }
                };
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
            mContext.registerReceiver(mPowerSavingChangeReceiver, filter);
        } else {
            getBaseContext().getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("user_powersaver_enable"), false,
                    mVibrationObserver);
        }
    }

    /**
     * Both fields are nulled after unregistering. Calling this twice is harmless, and a later
     * register creates fresh instances.
     */
    private void unregisterMonitorVibrationChange() {
        if (mVibrationObserver != null) {
            getBaseContext().getContentResolver().unregisterContentObserver(mVibrationObserver);
            mVibrationObserver = null;
        }
        if (mPowerSavingChangeReceiver != null) {
            mContext.unregisterReceiver(mPowerSavingChangeReceiver);
            mPowerSavingChangeReceiver = null;
        }
    }

    private void moveListViewToTop() {
        if (getListView() != null && getListView().getVisibility() == View.VISIBLE)
            getListView().setSelection(0);
    }

    private void showErrorDialog(int msgId) {
        // Any dialog already showing is dismissed first, so only one mAlertDialog exists at a
        // time.
        dismissDialog();
        mAlertDialog = new HtcAlertDialog.Builder(getActivity())
                .setTitle("Wi-Fi Calling")
                .setMessage(getDialerString(msgId))
                .setPositiveButton(R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener() {
                        // Pressing OK and cancelling do the same thing: dismiss the dialog and
                        // broadcast a notification update naming this activity's component.
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                            Intent i = new Intent("com.movial.ACTION_UPDATE_NOTIFICATION");
                            i.putExtra("extra_update_info", getActivity().getComponentName()
                                    .toString());
                            getActivity().sendBroadcast(i);
                            }           

                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dismissDialog();
                                Intent i = new Intent("com.movial.ACTION_UPDATE_NOTIFICATION");
                                i.putExtra("extra_update_info", getActivity().getComponentName()
                                        .toString());
                                getActivity().sendBroadcast(i);
                            }
                        }).create();

        mAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mAlertDialog.show();
    }

    private void dismissDialog() {
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
        mAlertDialog = null;
    }
    
    /**
     * Registers or unregisters the IMS receivers unless the device is in cell-only mode. The
     * IPPhoneSettings class is reached by reflection, and CELL_ONLY is read with a default of
     * true.
     */
    private void registerImsReceiver(boolean needRegister) {
        Class<?> mSettings;
        boolean mCellOnly = false;
        Object val = null;
        try {
            mSettings = Class.forName("com.movial.ipphone.IPPhoneSettings");
            Field field;
            field = mSettings.getDeclaredField("CELL_ONLY");
            final Object CELL_ONLY = field.get(null);
            Method getBoolean = mSettings.getMethod(
                    "getBoolean",
                    new Class[] { ContentResolver.class, String.class,
                            boolean.class });
            Object[] args = new Object[3];
            args[0] = getContentResolver();
            args[1] = CELL_ONLY;
            args[2] = true;
            val = getBoolean.invoke(null, args);
        } catch (Exception e) {
            Log.w("HtcDialer", "getBoolean fail.", e);
        }
        // If the reflection fails, val stays null and mCellOnly stays false, so the receivers are
        // still managed as usual.
        if (val != null) {
            mCellOnly = (Boolean) val;
        }
        Log.d("HtcDialer", "mCellOnly: "+ mCellOnly);
        if (!mCellOnly) {
            if (needRegister) {
                // The null check prevents registering a second receiver when this is called again
                // while already registered.
                if (mIMSBroadcastReceiver == null) {
                    mIMSBroadcastReceiver = new IMSBroadcastReceiver();
                    //register for IMS reg
                    Intent stickyIntent_IMS_REGISTRATION = getActivity().registerReceiver(mIMSBroadcastReceiver,
                        new IntentFilter("com.movial.IMS_REGISTRATION"),
                        "com.htc.permission.APP_DEFAULT", null);
                    Log.d("HtcDialer", "registerImsReceiver stickyIntent_IMS_REGISTRATION = " + stickyIntent_IMS_REGISTRATION);
                    // registerReceiver returns the last sticky broadcast, if there is one. Passing
                    // it to onReceive sets the initial state without waiting for the next
                    // broadcast.
                    if (stickyIntent_IMS_REGISTRATION != null) {
                        //trigger onReceive to get IMS reg status which broadcast already and store in intent
                       mIMSBroadcastReceiver.onReceive(mContext, stickyIntent_IMS_REGISTRATION);
                    }
                    // for IMS lowsigal.
                    Intent stickyIntent_IMS_LOWSIGNAL = getActivity().registerReceiver(mIMSBroadcastReceiver, new IntentFilter("com.movial.IMS_LOWSIGNAL"),
                        "com.htc.permission.APP_DEFAULT", null);
                    Log.d("HtcDialer", "registerImsReceiver stickyIntent_IMS_LOWSIGNAL = " + stickyIntent_IMS_LOWSIGNAL);
                    if (stickyIntent_IMS_LOWSIGNAL != null) {
                        mIMSBroadcastReceiver.onReceive(mContext, stickyIntent_IMS_LOWSIGNAL);
                    }
                }
            } else if (mIMSBroadcastReceiver != null) {
                getActivity().unregisterReceiver(mIMSBroadcastReceiver);
                mIMSBroadcastReceiver = null;
            }
        } else {
            mLowSignal = false;
            mImsOn = false;
            updateCallIcon(mImsOn);
        }
    }
    
    /**
     * The call button tag becomes the Wi-Fi call string when IMS is on, and the regular call text
     * otherwise. It is skipped before the task bar exists.
     */
    private void updateCallIcon(boolean imson) {
        if (mTaskBar != null)
            mTaskBar.setChildTag(R.id.center_button, R.id.call, 0, (imson) ? R.string.wifi_call
                    : getCallButtonText());
    }
    
    private void showWFCErrorDialog(int msgId) {
        dismissDialog();
        mWFCAlertDialog = new HtcAlertDialog.Builder(getActivity())
                .setTitle("Wi-Fi Calling")
                .setMessage(getDialerString(msgId))
                .setPositiveButton(R.string.dialog_button_ok,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dismissWFCDialog();
                            }           

                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                dismissWFCDialog();
                            }
                        }).create();
        
        mWFCAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mWFCAlertDialog.show();
    }
    
    private void dismissWFCDialog() {
        if (mWFCAlertDialog != null)
            mWFCAlertDialog.dismiss();
        mWFCAlertDialog = null;
    }
    
    
    private void updateWFCCallIcon(boolean isWfcOn) {     
        updateBarText(true);
    }
    
    /**
     * Records the request and hands the provisioning check to the background thread. The telephony
     * query and receiver registration then never run on the UI thread.
     */
    private void registerWFCReceiver(boolean needRegister) {
        mRegistereReceiver = needRegister;
        if (mNonUIHandler == null) {
            initNonUIHandler();
        }
        
        // query the Wi-Fi calling provisioning status on the background thread
        mNonUIHandler.sendEmptyMessage(801);
    }
    
    /**
     * Creates the worker thread on first use. The handler is stored, so later calls reuse the same
     * thread.
     */
    private void initNonUIHandler() {
        HandlerThread theHandlerThread = new HandlerThread("HtcDialer", 0);
        theHandlerThread.start();
        mNonUILooper = theHandlerThread.getLooper();
        mNonUIHandler = new Handler(mNonUILooper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 801:
                        final Activity activity = getActivity();
                        // The fragment can be detached by the time this message runs. In that case
                        // it stops without touching receivers.
                        if (activity == null) {
                            Log.d("HtcDialer",
                                    "EVENT_GET_WFC_STATUS_PREFERENCE but activity is null, return.");
                            break;
                        }

                        Bundle ret = null;
                        // The provisioning query can throw NoSuchMethodException. ret then stays
                        // null, which is treated as not provisioned.
                        try {
                            ret= HtcTelephonyManager.getDefault().generalGetter("get_client_provisioning_cfg", null);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                        String status = null;
                        if (ret != null) {
                            status = ret.getString("status");
                        }
                        Log.d("HtcDialer", "EVENT_GET_WFC_STATUS_PREFERENCE ret = " + ret
                                + ", status = " + status);

                        // Only status "1" counts as provisioned. A missing bundle, a missing key
                        // or any other value takes the reset branch.
                        if (status != null && status.equals("1")) { //true
                            if (mRegistereReceiver) {
                                if (mWFCBroadcastReceiver == null) {
                                    mWFCBroadcastReceiver = new WFCBroadcastReceiver();
                                    // register for WFC REG
                                    Intent stickyIntent_WFC_REGISTRATION = getActivity().registerReceiver(
                                            mWFCBroadcastReceiver,
                                            new IntentFilter("com.htc.intent.action.WFC_REGISTRATION"),
                                            "com.htc.permission.APP_DEFAULT", null);
                                    Log.d("HtcDialer", "registerImsReceiver stickyIntent_WFC_REGISTRATION = " + stickyIntent_WFC_REGISTRATION);
                                    // As with IMS, the sticky registration and low-signal intents
                                    // are replayed to seed mWFCOn and mWFCLowSignal.
                                    if (stickyIntent_WFC_REGISTRATION != null) {
                                        //trigger onReceive to get WFC reg status which broadcast already and store in intent
                                        mWFCBroadcastReceiver.onReceive(mContext, stickyIntent_WFC_REGISTRATION);
                                    }
                                    // for WFC lowsigal.
                                    Intent stickyIntent_WFC_LOWSIGNAL = getActivity().registerReceiver(
                                            mWFCBroadcastReceiver,
                                            new IntentFilter("com.htc.intent.action.WFC_LOWSIGNAL"),
                                            "com.htc.permission.APP_DEFAULT", null);
                                    Log.d("HtcDialer", "registerImsReceiver stickyIntent_WFC_LOWSIGNAL = " + stickyIntent_WFC_LOWSIGNAL);
                                    if (stickyIntent_WFC_LOWSIGNAL != null) {
                                        mWFCBroadcastReceiver.onReceive(mContext, stickyIntent_WFC_LOWSIGNAL);
                                    }
                                }
                            } else if (mWFCBroadcastReceiver != null) {
                                activity.unregisterReceiver(mWFCBroadcastReceiver);
                                mWFCBroadcastReceiver = null;
                            }
                        } else {
                            // update ui
                            mWFCOn = false;
                            mWFCLowSignal = false;
                            mMainHandler.sendEmptyMessage(1);
                        }
                        break;
                    default:
                        Log.e("HtcDialer",
                                "Error! This handler was not registered for this message type. Message: "
                                        + msg.what);
                        break;
                }
            }
        };
    }
    

    private void startCallSettingActivity() {
        Log.i("ANALYTIC_htcDialer", "[Dailer]Settings");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.phone", "com.android.phone.CallFeaturesSetting");
        DialerUtils.safeStartActivity(this, intent);
    }
    

    /**
     * Opens the HTC speaker activity if possible, otherwise falls back to voice recognition.
     */
    private void startVoiceDialing() {
        if (!HtcSpeakerUtils.startHtcSpeakerActivity(getBaseContext()))
            startVoiceRecognitionActivity();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        View dialerView = getView();
        // The layout listener is added only when the view exists. Otherwise it is skipped and only
        // logged.
        if (dialerView != null) {
            getView().addOnLayoutChangeListener(mDialerLayoutChangeListener);
        } else {
            Log.d("HtcDialer", "Cannot add removeOnLayoutChangeListener");
        }

        // Registers the app-wide country listener, then applies the current country ISO right
        // away, without waiting for a change.
        AndroidUndocumentedAPIs.CountryDetectorUtils.addCountryListener(getBaseContext(),
                DialerApp.getInstance().getCountryListener(), null);
        updatetDefaultCountryISO(PhoneNumberFormatter.getCurrentCountryIso(getBaseContext()));
    }
    
    /**
     * Returns 0 in driving mode and 1 otherwise: the position of the first contact entry in the
     * result list.
     */
    public static int getFirstContactObjectPosition() {
        return DrivingModeBroadCastReceiver.getIsDrivingMode() ? 0 : 1;
    }
    
    private void updatetDefaultCountryISO(String Iso) {
        // Acts only when the ISO actually changes, for example from "us" to "gb". That avoids
        // reformatting digits and redrawing the list for the same value. TextUtils.equals also
        // accepts null values.
        if (!TextUtils.equals(Iso, mDefaultCountryISO)) {
            mDefaultCountryISO = Iso;
            if (mDigits != null) {
                mDigits.updatePhoneNumberTextWatcher();
            }
            if (mContactDetailAdapter != null) {
                mContactDetailAdapter.notifyDataSetChanged();
            }
        }
    }
    
}
