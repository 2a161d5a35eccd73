package com.htc.htcdialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.SettingsUtils;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.htcdialer.widget.DialerLayout;
import com.htc.htcdialer.widget.keypadbtn.HtcKeypadBgBtn;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.telephony.WrapSubscriptionManager;
import com.htc.telephony.WrapTelephonyManager;

public class Dialer extends BaseSmartSearchList implements
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, View.OnKeyListener,
        TextWatcher, EventDispatcher.Listener, IMethodInvokeListener, DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod {
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private boolean mWFCOn;
    private boolean mImsOn;

	private boolean mHideNumber;

    private boolean mSlot1Absent;
    private boolean mSlot2Absent;
    private ButtonGroup mTaskBar;

    private boolean mIsSupportIpDialBySim1;
    private boolean mIsSupportIpDialBySim2;

    private boolean mIsExtraLowMemoryProject;
    private boolean mOnResumed;
    private int mPhoneState;
    private boolean mOnResumeBroadcasted;

    public static int mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;

    private CdmaPhoneStateReceiver mCdmaStateReceiver;
    private CdmaE911Receiver mCdmaE911Receiver;
    private boolean[] oneModemCallButtonResult;

    private PhoneStateListener mPhoneStateListener;

    private void getDMDSCallButtonStruct() {
       DialerApp dialerApp = DialerApp.getInstance();

       boolean isAirplaneModeOn = android.provider.Settings.Global.getInt(mContext.getContentResolver(),
           android.provider.Settings.Global.AIRPLANE_MODE_ON, 0) == 1 ? true : false;

       boolean slotCheck1 = SettingsUtils.System.getBoolean(getContentResolver(), "slot1_is_checked", true);
       boolean slotCheck2 = SettingsUtils.System.getBoolean(getContentResolver(), "slot2_is_checked", true);

       int slot1ServiceState = dialerApp!=null?dialerApp.getServiceState(false):ServiceState.STATE_OUT_OF_SERVICE;
       int slot2ServiceState = dialerApp!=null?dialerApp.getServiceState(true):ServiceState.STATE_OUT_OF_SERVICE;
       int sim1state = WrapTelephonyManager.getSimState(DualModeUtil.SLOT_TYPE_CARD_1);
       int sim2state = WrapTelephonyManager.getSimState(DualModeUtil.SLOT_TYPE_CARD_2);
       Log.d("HtcDialer", "getDMDSCallButtonStruct() sim1state="+sim1state+" sim2state="+sim2state);
       // A slot shows only the emergency-call button when airplane mode is on, when its slot is
       // unchecked in settings, or when its SIM is absent or in unknown state; a checked slot with
       // a present SIM starts as usable.
       boolean showOnlyEccCallButton1 = isAirplaneModeOn?true:(slotCheck1?(sim1state==TelephonyManager.SIM_STATE_ABSENT||sim1state==TelephonyManager.SIM_STATE_UNKNOWN):true);
       boolean showOnlyEccCallButton2 = isAirplaneModeOn?true:(slotCheck2?(sim2state==TelephonyManager.SIM_STATE_ABSENT||sim2state==TelephonyManager.SIM_STATE_UNKNOWN):true);
       // In-service overrides the SIM checks above: a slot in service gets a normal call button
       // unless the CDMA receiver reports emergency mode or power-save mode; a null receiver
       // counts as neither.
       if (slot1ServiceState == ServiceState.STATE_IN_SERVICE
          && (mCdmaE911Receiver==null||!mCdmaE911Receiver.isEmergencyMode())
          && (mCdmaStateReceiver==null||mCdmaStateReceiver.isPowerSaveMode==false)) {
           showOnlyEccCallButton1 = false;
       }
       if (slot2ServiceState == ServiceState.STATE_IN_SERVICE
          && (mCdmaE911Receiver==null||!mCdmaE911Receiver.isEmergencyMode())
          && (mCdmaStateReceiver==null||mCdmaStateReceiver.isPowerSaveMode==false)) {
          showOnlyEccCallButton2 = false;
      }

      StringBuilder sb = new StringBuilder(128);
      sb.append("getDMDSCallButtonStruct()");
      sb.append(" slot1Checked=");
      sb.append(slotCheck1);
      sb.append(" slot2Checked=");
      sb.append(slotCheck2);
      sb.append(" slot1ServiceState=");
      sb.append(slot1ServiceState);
      sb.append(" slot2ServiceState");
      sb.append(slot2ServiceState);
      sb.append(" isAirplaneMode=");
      sb.append(isAirplaneModeOn);
      Log.d("HtcDialer", sb.toString());

      getDMDSCallButtonStruct(showOnlyEccCallButton1,showOnlyEccCallButton2);
    }

    /**
     * The two flags mean "show only the emergency button for this slot"; they are carried on as
     * card-absent flags, which then drive button visibility, IP-dial support and the layout's slot
     * state.
     */
    private void getDMDSCallButtonStruct(boolean isAbsent1, boolean isAbsent2) {
        boolean isCardAbsent1 = isAbsent1;
        boolean isCardAbsent2 = isAbsent2;
        // On a single-active modem only one slot can call at a time, so an active call on one slot
        // hides the other slot's button.
        if(DualModeUtil.isSingleActive()){
           boolean[] callbtn_result = checkOneModemCallButton(isAbsent1,isAbsent2);
           isCardAbsent1 = callbtn_result[0];
           isCardAbsent2 = callbtn_result[1];
        }

        // On DD projects a hidden number forces slot 1 to be treated as absent, and a C2G slot 1
        // always keeps slot 2 present.
        if(DualModeUtil.isDDProject()){
            if(mHideNumber){
                isCardAbsent1 = true;
            }
            if(DialerUtils.isSlot1C2G()){
                Log.d("HtcDialer", "getDMDSCallButtonStruct() is slot1 C2G. set card 2 absent false");
                isCardAbsent2 = false;
            }
        }

        mSlot1Absent=isCardAbsent1;
        mSlot2Absent=isCardAbsent2;
        updateDMDSCallButton(isCardAbsent1,isCardAbsent2);
        updateIpDialSupportBySlot(isCardAbsent1,isCardAbsent2);

        View dialer = getView();
        if (dialer != null&& (DialerLayout.class.isInstance(dialer))) {
            ((DialerLayout) dialer).setSlotState(!isCardAbsent1, !isCardAbsent2);
        }
    }

    /**
     * Writes into and returns the shared mOneModemCallButtonResult array, so callers get the same
     * array each time and it must be allocated before this runs. The parameter names say present,
     * but the values passed are absent flags, and true still means "hide this button".
     */
    private boolean[] checkOneModemCallButton(boolean presentSlot1, boolean presentSlot2) {
          oneModemCallButtonResult[0] = presentSlot1;
          oneModemCallButtonResult[1] = presentSlot2;

          long slot1SubIds[] = WrapSubscriptionManager.getSubId(DualModeUtil.SLOT_TYPE_CARD_1);
          long slot2SubIds[] = WrapSubscriptionManager.getSubId(DualModeUtil.SLOT_TYPE_CARD_2);
          // Both states default to 0 (idle), so a slot whose call state cannot be read never hides
          // the other slot's button.
          int state1 = 0;
          int state2 = 0;

          try {
               Object[] args1 = new Object[1];
               args1[0] = slot1SubIds[0];

               // Only the first subscription id of each slot is read; an empty id array throws and
               // is caught here, leaving the state idle.
               state1 = WrapTelephonyManager.getCallStateBySubId(slot1SubIds[0], state1);
          } catch (Exception e) {
               Log.w("HtcDialer", "getCallState: slot1SubId" + e);
          }

          try {
               Object[] args2 = new Object[1];
               args2[0] = slot2SubIds[0];
               state2 = WrapTelephonyManager.getCallStateBySubId(slot2SubIds[0], state2);
          } catch (Exception e) {
               Log.w("HtcDialer", "getCallState: slot2SubId" + e);
          }

          Log.d("HtcDialer", "getDMDSCallButtonStruct() slot1CallState="+state1+" slot2CallState="+state2);
          // Slot 1 is checked first: if both slots report a non-idle state, only button 2 is
          // hidden.
          if (state1 != TelephonyManager.CALL_STATE_IDLE) {
        	  // slot1 is in call, hide call button2
        	  oneModemCallButtonResult[1] = true;
          } else if (state2 != TelephonyManager.CALL_STATE_IDLE) {
        	  // slot2 is in call, hide call button1
        	  oneModemCallButtonResult[0] = true;
          }

          return oneModemCallButtonResult;
    }

    /**
     * IP dial is enabled per slot when the SIM operator of a present card matches one entry in a
     * colon-separated operator list from preferences, for example "46000:46002".
     */
    void updateIpDialSupportBySlot(boolean isCardAbsent1, boolean isCardAbsent2) {
        boolean isSim1SupportIpDial=false;
        boolean isSim2SupportIpDial=false;

        String operatorCode = "0";
        String gsmBandsOperatorCode = "0";
        String cdmaBandsOperatorCode = "0";

        HtcTelephonyManager.getDefault();
        SharedPreferences sharedPref = getSharedPreferences("com.htc.htcdialer_preferences",0);
        if(sharedPref != null) {
            boolean isGenericIpdial = sharedPref.getBoolean("GenericIpDial",false);
            Log.d("HtcDialer", "updateIpDialSupportBySlot() isGenericIpdial="+isGenericIpdial);
            // The generic flag only sets SIM 2 support and leaves both SIM 1 support and the
            // per-slot recalculation below untouched.
            if(isGenericIpdial){
                mIsSupportIpDialBySim2 = true;
            } else {
                if(DualModeUtil.isDSProject()) {
                    if(sharedPref != null) {
                        operatorCode = sharedPref.getString("NormalOperatorCode", "0");
                    }
                    if (DEBUG) Log.d("HtcDialer", "updateIpDialSupportBySlot() operatorCode="+operatorCode);

                    String simImsi1 = WrapTelephonyManager.getSimOperator(DualModeUtil.SLOT_TYPE_CARD_1);
                    String simImsi2 = WrapTelephonyManager.getSimOperator(DualModeUtil.SLOT_TYPE_CARD_2);
                    // The loop stops at the first match, so at most one SIM is marked per pass; if
                    // SIM 1 matches, SIM 2 is not tested.
                    for (String str : operatorCode.split(":")) {
                        if (!isCardAbsent1 && TextUtils.equals(simImsi1, str)) {
                            isSim1SupportIpDial = true;
                            break;
                        } else if (!isCardAbsent2 && TextUtils.equals(simImsi2, str)) {
                            isSim2SupportIpDial = true;
                            break;
                        }
                    }
                } else if (DualModeUtil.isDDProject()) {
                    if(sharedPref != null) {
                        gsmBandsOperatorCode = sharedPref.getString("GsmBandsOperatorCode", "0");
                        cdmaBandsOperatorCode = sharedPref.getString("CdmaBandsOperatorCode", "0");
                    }
                    if (DEBUG) {
                        Log.d("HtcDialer", "updateIpDialSupportBySlot()"
                            + " operatorCodeWithGsmBands="+gsmBandsOperatorCode
                            + " operatorCodeWithCdmaBands="+cdmaBandsOperatorCode);
                    }

                    String simImsi1 = WrapTelephonyManager.getSimOperator(DualModeUtil.SLOT_TYPE_CARD_1);
                    String simImsi2 = WrapTelephonyManager.getSimOperator(DualModeUtil.SLOT_TYPE_CARD_2);

                    // On DD projects slot 1 is matched only against the CDMA band list and slot 2
                    // only against the GSM band list.
                    for (String str : cdmaBandsOperatorCode.split(":")) {
                        if (!isCardAbsent1 && TextUtils.equals(simImsi1, str)) {
                            isSim1SupportIpDial = true;
                            break;
                        }
                    }

                    for (String str : gsmBandsOperatorCode.split(":")) {
                        if (!isCardAbsent2 && TextUtils.equals(simImsi2, str)) {
                            isSim2SupportIpDial = true;
                            break;
                        }
                    }
                }
                // An absent card never supports IP dial, whatever the lists contain.
                mIsSupportIpDialBySim1 = !isCardAbsent1 && isSim1SupportIpDial;
                mIsSupportIpDialBySim2 = !isCardAbsent2 && isSim2SupportIpDial;
            }
            Log.d("HtcDialer", "[DMDS]updateIpDialSupportBySlot() mIsSupportIpDialBySim1="+mIsSupportIpDialBySim1+" mIsSupportIpDialBySim2="+mIsSupportIpDialBySim2);
            updateIpDialButton();
        }
    }

     void updateDMDSCallButton(boolean isCardAbsent1, boolean isCardAbsent2) {
        Log.d("HtcDialer", "getDMDSCallButtonStruct() isCard1Absent="+isCardAbsent1+" isCard2Absent="+isCardAbsent2);

        //Customized call button name
        View CallButton1 = mTaskBar.findViewById(R.id.center_button);
        View CallButton2 = mTaskBar.findViewById(R.id.sub_call_button);
        String sCallBtn1 = Settings.System.getString(mContext.getContentResolver(), "slot_1_user_text");
        String sCallBtn2 = Settings.System.getString(mContext.getContentResolver(), "slot_2_user_text");
        Resources r = getDialerResources();

        //Customized call button preferred
        boolean preferred_call_button_1 = DualModeUtil.SLOT_TYPE_CARD_1 == mPreferredSlot;
        boolean preferred_call_button_2 = DualModeUtil.SLOT_TYPE_CARD_2 == mPreferredSlot;

        if (TextUtils.isEmpty(sCallBtn1)) {
            sCallBtn1=r.getString(R.string.slot1);
        }
        if (TextUtils.isEmpty(sCallBtn2)) {
            sCallBtn2=r.getString(R.string.slot2);
        }

        // The label fallbacks above call r before this null check, so r must be non-null by then.
        if (CallButton1 == null || CallButton2 == null || r == null)
            return;

        // Button 1 is hidden only when card 1 is absent and card 2 is present; with both absent it
        // stays visible as the emergency button. For example (true, false) gives GONE, and (true,
        // true) gives VISIBLE.
        int visible1 = isCardAbsent1 && !(isCardAbsent1 && isCardAbsent2) ? View.GONE : View.VISIBLE;
        int visible2 = !isCardAbsent2 ? View.VISIBLE : View.GONE;

        // Focus order is rewired only when the visibility actually changes, which avoids redoing
        // the D-pad links on every refresh.
        if (CallButton1.getVisibility() != visible1 || CallButton2.getVisibility() != visible2) {
            CallButton1.setVisibility(visible1);
            CallButton2.setVisibility(visible2);

            View left = findViewById(R.id.left_img_button);
            View right = findViewById(R.id.right_img_button);
            int backspaceId = R.id.backspace;
            // Landscape car mode uses a separate backspace view, so its id has to match the layout
            // in use.
            if(isActuallyInCarMode() && ConfigUtils.isLandscape()){
                backspaceId = R.id.backspaceCar;
            }
            View backspace = findViewById(backspaceId);
            if (left!=null && right!=null && backspace!=null) {
                // Both side image buttons being gone is taken as the car-mode layout, which has
                // its own D-pad chain.
                if (left.getVisibility() == View.GONE && right.getVisibility() == View.GONE) {
                    //carmode
                    carmodeDPadSettingUpdate(CallButton1, CallButton2, visible1, visible2, backspace, backspaceId);
                } else {
                    //Non carmode
                    backspace.setNextFocusDownId(R.id.left_img_button);
                    // Down and up links run left, then the visible call buttons, then right, so
                    // D-pad movement skips any hidden button.
                    if (visible1 == View.VISIBLE && visible2 == View.VISIBLE) {
                        //2 call buttons
                        CallButton1.setNextFocusDownId(R.id.sub_call_button);
                        CallButton1.setNextFocusUpId(R.id.left_img_button);
                        CallButton2.setNextFocusDownId(R.id.right_img_button);
                        CallButton2.setNextFocusUpId(R.id.center_button);
                        left.setNextFocusDownId(R.id.center_button);
                        right.setNextFocusUpId(R.id.sub_call_button);
                    } else if (visible1 == View.VISIBLE && visible2 == View.GONE) {
                        //call button1 only
                        CallButton1.setNextFocusDownId(R.id.right_img_button);
                        CallButton1.setNextFocusUpId(R.id.left_img_button);
                        left.setNextFocusDownId(R.id.center_button);
                        right.setNextFocusUpId(R.id.center_button);
                    } else if (visible1 == View.GONE && visible2 == View.VISIBLE) {
                        //call button2 only
                        CallButton2.setNextFocusDownId(R.id.right_img_button);
                        CallButton2.setNextFocusUpId(R.id.left_img_button);
                        left.setNextFocusDownId(R.id.sub_call_button);
                        right.setNextFocusUpId(R.id.sub_call_button);
                    }
                }
            }
        }
        Log.d("HtcDialer", "updateDMDSCallButton() callBtn1Str="+sCallBtn1+" callBtn2Str="+sCallBtn2);

        // Tags are set here with the preferred-slot highlight and may be overwritten below in the
        // single-button case, where no button is marked preferred.
        mTaskBar.setChildTag(R.id.center_button, R.id.dmds_call, 0, sCallBtn1, preferred_call_button_1);
        mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, 0, sCallBtn2, preferred_call_button_2);

        boolean wfcEnable = DialerService.isWifiCallingEnabled() || (FeatureUtil.enableQCTWifiIms() && mWFCOn)
                || (FeatureUtil.enableTmoWifiIms() && mImsOn);
        // getDefaultDataPhoneId is compared as 0 for slot 1 and 1 for slot 2, so the Wi-Fi calling
        // label goes only on the slot that carries default data.
        int slotId= getDefaultDataPhoneId();
        if (DEBUG) Log.d("HtcDialer","updateDMDSCallButton() wfcEnable:"+wfcEnable + ", slotId:"+slotId);
        // Unequal visibility means exactly one call button is shown; it gets the full "call (slot
        // name)" label and a larger text size.
        if (CallButton1.getVisibility() != CallButton2.getVisibility()) {
            Log.d("HtcDialer", "updateDMDSCallButton() single call button");
            //Indicate the slot name when dual SIM mode is on
            if (CallButton1.getVisibility() == View.VISIBLE) {
              if (wfcEnable && slotId == 0) {
                  sCallBtn1 = r.getString(R.string.call_by_wifi_dual_sim) + " (" + sCallBtn1 + ")";
              } else {
                  sCallBtn1 = r.getString(R.string.va_call) + " (" + sCallBtn1 + ")";
              }
               mTaskBar.setChildTag(R.id.center_button, R.id.dmds_call, 0, sCallBtn1, false);
               // An absent card 1 with button 1 visible means both cards are absent, so the label
               // becomes Wi-Fi call or emergency call only.
               if(isCardAbsent1) {
                   Log.d("HtcDialer", "updateDMDSCallButton() ecc call only");
                   if (wfcEnable) {
                       mTaskBar.setChildTag(R.id.center_button, R.id.dmds_call, 0, R.string.wifi_call, false);
                   } else {
                       mTaskBar.setChildTag(R.id.center_button, R.id.dmds_call, 0, R.string.emergency_call, false);
                   }
               }
            } else {
            	// only card2 valid, show slot2 call button
            	if (!HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE && DialerUtils.isSlot1C2G()) {
                    if (wfcEnable && slotId == 0) {
                        sCallBtn1 = r.getString(R.string.call_by_wifi_dual_sim) + " (" + sCallBtn1 + ")";
                    } else {
                        sCallBtn1 = r.getString(R.string.va_call) + " (" + sCallBtn1 + ")";
                    }
                    mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, 0, sCallBtn1, false);
                } else {
                    if (wfcEnable && slotId == 1) {
                        sCallBtn2 = r.getString(R.string.call_by_wifi_dual_sim) + " (" + sCallBtn2 + ")";
                    } else {
                        sCallBtn2 = r.getString(R.string.va_call) + " (" + sCallBtn2 + ")";
                    }
                    mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, 0, sCallBtn2, false);
                }
            }
            float sTextSize= r.getDimension(R.dimen.fixed_dialer_text_size_03);
            ((HtcKeypadBgBtn) CallButton1).setPrimaryTextSize(sTextSize);
            ((HtcKeypadBgBtn) CallButton2).setPrimaryTextSize(sTextSize);
        } else {
            Log.d("HtcDialer", "updateDMDSCallButton() 2 call buttons");
            mTaskBar.setChildTag(R.id.center_button, R.id.dmds_call, 0, sCallBtn1, preferred_call_button_1);
            mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, 0, sCallBtn2, preferred_call_button_2);
            float sTextSize= r.getDimension(R.dimen.call_btn_text_size_small);
            ((HtcKeypadBgBtn) CallButton1).setPrimaryTextSize(sTextSize);
            ((HtcKeypadBgBtn) CallButton2).setPrimaryTextSize(sTextSize);
        }
    }
    private void registerPhoneStateListener(){
    	 TelephonyManager mTelMgr1 = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	 if(mTelMgr1 != null)
    		 ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    private void unRegisterPhoneStateListener(){
    	 TelephonyManager mTelMgr1 = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	 if(mTelMgr1 != null)
    		 ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    /**
     * Only on extra-low-memory projects. Sends one resume broadcast per idle-phone resume while
     * the screen is on, and a matching pause broadcast only if a resume broadcast was sent;
     * mOnResumeBroadcasted keeps the two paired.
     */
    private void broadcastDialerStatus(){
    	if(mIsExtraLowMemoryProject){
    			Intent intent = new Intent("com.htc.android.DialerStatus");
    			if(mOnResumed){
    				intent.putExtra("Focus", true);
    			}else{
    				intent.putExtra("Focus", false);
    			}
    			if(mOnResumed && mPhoneState == TelephonyManager.CALL_STATE_IDLE && mOnResumeBroadcasted == false){
    				boolean isScreenOn = true;
    				PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
    				if (powerManager != null){
    					isScreenOn = powerManager.isScreenOn();
    					Log.d("HtcDialer", "isScreenOn = " + isScreenOn);
    				}
    				
                    // If the screen is off, nothing is sent and the flag stays false, so the next
                    // resume tries again.
                    if(isScreenOn){
                        sendBroadcast(intent);
                        Log.d("HtcDialer", "intent onResume Broadcast");
                        mOnResumeBroadcasted = true;
                    }
    			}else if(!mOnResumed && mPhoneState == TelephonyManager.CALL_STATE_IDLE && mOnResumeBroadcasted == true){
	                  sendBroadcast(intent);
	                  Log.d("HtcDialer", "intent onPause Broadcast");
	                  mOnResumeBroadcasted = false;
    			}
    	}
    }

    /**
     * Returns true and shows an unlock toast when the slot's SIM needs a PIN or PUK.
     */
    private boolean checkSlotPinLock(int slotType) {
        int slotState = WrapTelephonyManager.getSimState(slotType);
        boolean isSlotPinLock = (slotState == TelephonyManager.SIM_STATE_PIN_REQUIRED
                || slotState == TelephonyManager.SIM_STATE_PUK_REQUIRED);
        if (isSlotPinLock) {
            if (DEBUG) {
                Log.d("HtcDialer", "checkSlotPinLock() call unlock UI. slotType=" + slotType);
            }
            Toast.makeText(packageContext,
                    R.string.toast_unlock_sim_pin, Toast.LENGTH_SHORT).show();
        }
        return isSlotPinLock;
    }

    /**
     * An empty date or time is made INVISIBLE rather than GONE, which keeps its space in the row.
     */
    private void setupTimeViews(ListItemCache views, String date, String time) {
        if (!TextUtils.isEmpty(date)) {
            views.dateAndTime.setPrimaryText(date);
            views.dateAndTime.setPrimaryTextVisibility(View.VISIBLE);
        } else {
            views.dateAndTime.setPrimaryTextVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(time)) {
            views.dateAndTime.setSecondaryText(time);
            views.dateAndTime.setSecondaryTextVisibility(View.VISIBLE);
        } else {
            views.dateAndTime.setSecondaryTextVisibility(View.INVISIBLE);
        }
    }

}
