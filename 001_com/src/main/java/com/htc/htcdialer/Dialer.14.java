package com.htc.htcdialer;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daltedex.smartinput.smartdialer.sdk.CTSmartDialerSDK;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SimpleContactInfo;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.util.AutoTestUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.util.SpeedDialUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.htcdialer.widget.ContactDetailAdapter;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.SpecialCharSequenceMgr;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.lib1.cc.widget.IDividerController;
import java.util.ArrayList;
import java.util.HashMap;

public class Dialer extends BaseSmartSearchList
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        View.OnKeyListener, TextWatcher, EventDispatcher.Listener,
        IMethodInvokeListener, DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod {
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static boolean ENABLE_VOICE_SEARCH = true;

    private DialerKeypad mDialerKeypad;
    private AccumulatorText mDigits;
    private HtcAlertDialog mMissingVoicemailDialog;
    private ButtonGroup mTaskBar;
    private int mPosOfUserSelect;
    boolean mIsEditMode;
    private boolean mNeedClearText;
    private boolean isHandWritePadShow;
    private boolean mIsHandleMmiCmdFromIntent;
    private boolean mFromCallButton;
    public Handler mHandler;
    private boolean mFormatting;
    private HtcCdmaPhoneNumberFormatting mPhoneNumberFormatting;

    private void initVoLteTaskBar() {
        initVideoCallButton();

        final Resources res = this.getBaseContext().getResources();
        if (this.mTaskBar != null) {
            if (VoLteUtils.isSupportIconCallButtonForVT()) {
                this.mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call,
                        R.drawable.icon_btn_video_off_light_xl, 0);
            } else {
                this.mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call,
                        0, res.getString(R.string.video_call), true);
            }
            this.mTaskBar.setPreferred(R.id.sub_call_button, true);
        }

        // Without the always-shown option the video button starts hidden and is shown later by
        // other code.
        if (VoLteUtils.isAlwaysShowVideoCallButton(this.getBaseContext())) {
            showVideoCallButton(true);

        } else {
            showVideoCallButton(false);
        }
    }

    private void handleMissingVoiceMailNumber() {
        if (DEBUG) Log.i("HtcDialer", "handleMissingVoiceMailNumber");
        // Message 3 is sent on OK or cancel and message 2 on "add number"; the handler decides
        // what each does.
        Message msg = Message.obtain(mHandler);
        msg.what = 3;
        Message msg2 = Message.obtain(mHandler);
        msg2.what = 2;
        mMissingVoicemailDialog = createMissingVoicemailDialog(msg, msg2);
        mMissingVoicemailDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        mMissingVoicemailDialog.show();
    }

    private HtcAlertDialog createMissingVoicemailDialog(final Message msg, final Message msg2) {
        int resId;
        if (FeatureUtil.enableRUIMCard()) {
            resId = R.string.no_uimsim_vm_number_msg;
        } else {
            resId = R.string.no_vm_number_msg;
        }

        final Resources res = this.getBaseContext().getResources();

       HtcAlertDialog dialog = new HtcAlertDialog.Builder(getActivity())
                .setTitle(res.getString(R.string.no_vm_number))
                .setMessage(res.getString(resId))
                .setPositiveButton(
                        res.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DEBUG) Log.i("HtcDialer", "Missing voicemail AlertDialog: POSITIVE click...");
                                msg.sendToTarget();
                            }
                        })
                .setNegativeButton(
                        res.getString(R.string.add_vm_number_str), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DEBUG) Log.i("HtcDialer", "Missing voicemail AlertDialog: NEGATIVE click...");
                                msg2.sendToTarget();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (DEBUG) Log.i("HtcDialer", "Missing voicemail AlertDialog: CANCEL handler...");
                        msg.sendToTarget();
                    }
                })
                .setIsAutoMotive(isActuallyInCarMode())
                .create();
      // Only the buttons or back may close the dialog, so one of the two messages is always sent.
      dialog.setCanceledOnTouchOutside(false);


       return dialog;
    }

    private void addVoiceMailNumberPanel() {
        // Dismissed and dropped before leaving for the settings screen so the dialog cannot
        // reappear or leak.
        if(mMissingVoicemailDialog != null) {
            mMissingVoicemailDialog.dismiss();
            mMissingVoicemailDialog = null ;
        }
        if (DEBUG) Log.i("HtcDialer", "show vm setting");
        // Uses an explicit component in the phone app; safeStartActivity takes care of launch
        // failures.
        final Intent intent = new Intent("com.android.phone.CallFeaturesSetting.ADD_VOICEMAIL");
        intent.setClassName("com.android.phone", "com.android.phone.CallFeaturesSetting");

        DialerUtils.safeStartActivity(this, intent);
    }

    private void dontAddVoiceMailNumber() {
        if(mMissingVoicemailDialog != null) {
          mMissingVoicemailDialog.dismiss();
          mMissingVoicemailDialog = null ;
        }
    }

    private boolean doSpeedDial(int location) {
        boolean isSpeedDial = false ;
        // Only keys 2 through 9 are looked up; 0, 1 and any other value skip the query and return
        // false without touching the content resolver.
        if( (2 <= location) && (location <= 9)) {
          // The slot number is appended as the row id of the location URI.
          Uri numberLoactionUri = ContentUris.withAppendedId(SpeedDialUtils.CONTENT_URI_LOCATION, location);
            Cursor numberCursor = getContentResolver().query(numberLoactionUri, SpeedDialUtils.PROJECTION_MAP, null, null, null);
            // An empty or null cursor means the slot has no entry and is not treated as a speed
            // dial.
            if (numberCursor != null && numberCursor.moveToFirst()) {
                SimpleContactInfo info = SpeedDialUtils.createContactInfo(numberCursor);
                if (info != null) {
                  info.bHasPhoto = hasPhoto(info.personId);
                  // Speed dial may also start a video call
                  if (VoLteUtils.supportVoLteVideo()) {
                      placeCall(info, null, false);
                  } else {
                      placeCallOrEditNumberBeforeCall(info, null, false);
                  }
                  isSpeedDial = true ;
                } else if(SpeedDialUtils.isCustomized(numberCursor)) {
                    isSpeedDial = true;
                }
            }

            // The cursor is closed on every path, including when moveToFirst() fails.
            if(numberCursor != null) {
                numberCursor.close();
            }
        }

        return isSpeedDial ;
    }

    public void cancelEditMode() {
        if(mIsEditMode) {
          mIsEditMode = false;
          mDigits.setCursorVisible(mIsEditMode);
        }
        // Cleared even when edit mode was already off so a pending clear request is always
        // dropped.
        mNeedClearText = false;
    }

    protected BaseAdapter newContactDetailAdapter(Context context, HashMap<Long, Integer> pivot, int totalCount) {
        mContactDetailAdapter = new ContactDetailAdapter(this, mContext, pivot, totalCount);
        mContactDetailAdapter.setOnNumberClickListener(new ContactDetailAdapter.OnContactDetailItemClickListener() {
            @Override
            public void onClick(String number, SearchableObjectData contactData) {
                placeCallFromListItem(number, contactData);
            }
        });
        mContactDetailAdapter.setOnSmsBtnClickListener(new ContactDetailAdapter.OnContactDetailItemClickListener() {
            @Override
            public void onClick(String number, SearchableObjectData contactData) {
              startSMSActivity(number);
            }
        });
        mContactDetailAdapter.setOnContactCardClickListener(new ContactDetailAdapter.OnActionButtonClickListener() {
            @Override
            public void onClick(String number, SearchableObjectData contactData, boolean isEmergency) {
                SearchableContactData contact = SearchableObjectUtils.getContact(contactData);
                if (contact != null) {
                    viewContactCard(contactData, null);
                } else if (isEmergency) {
                    viewUnknownContactCard(number);
                } else {
                  addToContact(number);
                }
                // Hide the video call button after leaving for the contact card
                if (VoLteUtils.supportVoLteVideo() && !VoLteUtils.isAlwaysShowVideoCallButton(getBaseContext())) {
                    showVideoCallButton(false);
                }
            }
        });
        mContactDetailList.setAdapter(mContactDetailAdapter);
        mContactDetailList.setOnItemClickListener(mContactDetailAdapter);
        mContactDetailList.setDividerController(new IDividerController() {
            @Override
            public int getDividerType(int position) {
                // Row 0 gets divider type 0 and every other row type 1.
                if(position == 0)
                    return 0;
                else
                    return 1;
            }
        });

        expandContactDetailListView(false);
        registerForContextMenu(mContactDetailList);

        return mContactDetailAdapter;
    }

    private void placeCallFromListItem(String number, SearchableObjectData contactData) {
        if (DialerApp.LOGGABLE) Log.d("HtcDialer", "placeCallFromListItem()");

        // Calls from list items are marked as not coming from the call button.
        mFromCallButton = false;
        // Empty numbers and null data are only logged, and no call is placed.
        if (TextUtils.isEmpty(number)) {
            if (DEBUG) Log.d("HtcDialer", "placeCallFromListItem() number is empty");
        } else if (contactData == null) {
            if (DEBUG) Log.d("HtcDialer", "placeCallFromListItem() contactData is null");
        } else {
            if (AutoTestUtils.isPerformanceProfilerEnable()) {
                AutoTestUtils.writePerformanceLog("DIAL OUT", true, "from list item");
            }

            ListAdapter adapter = getListAdapter();
            String cname = SearchableObjectUtils.getCname(contactData);
            // Bearer type 2 marks a video call log entry
            boolean isVideoCall = SearchableObjectUtils.getCallLogBearerType(contactData) == 2;
            placeCallOrEditNumberBeforeCall(SearchableObjectUtils.convertToSimpleContactInfo(contactData, adapter),
                    cname, SearchableObjectUtils.isCallLog(contactData), isVideoCall);
        }
    }

    private boolean showSaveToPeopleItem() {
        boolean show = false;
        if (getListAdapter() == null) {
            if (DEBUG) Log.d("HtcDialer", "getListAdapter() object is null");
        } else {
            int count = getListAdapter().getCount();
            if (FeatureUtil.isSupportTouchPal()) {
                // With TouchPal, the save item is shown only for a single result that is not a
                // yellow contact expansion; otherwise a single result is enough.
                if (count == 1) {
                    SearchableObjectData object = (SearchableObjectData) getListAdapter().getItem(0);
                    if (!isYellowContactExpasion(object)) {
                        show = true;
                    }
                }
            } else {
                show = count == 1;
            }
        }
        return show;
    }

    @Override
    protected BaseAdapter newSearchListAdapter(ArrayList<SearchableObjectData> list, HashMap<Long, Integer> pivot, int totalCount) {
        return new DialerSearchListAdapter(
                mContext, R.layout.specific_htc_dialer_list_item, list, pivot,
                totalCount, this);
    }

    /**
     * Maps letters to phone keypad digits, upper and lower case alike, e.g. "1-800-FLOWERS"
     * becomes "1-800-3569377". Non-letters pass through unchanged, and letters outside A to Z keep
     * their own value because the switch has no default.
     */
    private String mappedTo12KeyNumber(String sNumber) {
        StringBuilder sb = new StringBuilder(sNumber);
        for (int i = 0; i < sb.length(); ++i) {
            char c = sb.charAt(i);
            if (Character.isLetter(c)) {
                switch (c) {
                    case 'A':
                    case 'B':
                    case 'C':
                    case 'a':
                    case 'b':
                    case 'c':
                        c = '2';
                        break;
                    case 'D':
                    case 'E':
                    case 'F':
                    case 'd':
                    case 'e':
                    case 'f':
                        c = '3';
                        break;
                    case 'G':
                    case 'H':
                    case 'I':
                    case 'g':
                    case 'h':
                    case 'i':
                        c = '4';
                        break;
                    case 'J':
                    case 'K':
                    case 'L':
                    case 'j':
                    case 'k':
                    case 'l':
                        c = '5';
                        break;
                    case 'M':
                    case 'N':
                    case 'O':
                    case 'm':
                    case 'n':
                    case 'o':
                        c = '6';
                        break;
                    // P Q R S and W X Y Z have four letters each, so 7 and 9 cover four letters
                    // and the other keys cover three.
                    case 'P':
                    case 'Q':
                    case 'R':
                    case 'S':
                    case 'p':
                    case 'q':
                    case 'r':
                    case 's':
                        c = '7';
                        break;
                    case 'T':
                    case 'U':
                    case 'V':
                    case 't':
                    case 'u':
                    case 'v':
                        c = '8';
                        break;
                    case 'W':
                    case 'X':
                    case 'Y':
                    case 'Z':
                    case 'w':
                    case 'x':
                    case 'y':
                    case 'z':
                        c = '9';
                        break;
                }
                sb.setCharAt(i, c);
            }
        }
        return sb.toString();
    }

    private void handleHythenAfterTextChanged(Editable editor) {
        // Reentrancy guard: the formatter and the clear() calls below edit the same Editable,
        // which fires this watcher again; without the flag those nested calls would re-run
        // formatting and search.
        if (mFormatting) return;

        mFormatting = true;
        if(mPhoneNumberFormatting != null)
            mPhoneNumberFormatting.afterTextChanged(editor, mDigits);

        // An empty field switches to mode 0 unless a clear was requested; mode 0 also disables the
        // call button in enableCallButton().
        if (editor.length() == 0 && !mNeedClearText) {
            switchDigitsMode(0);

            if(mDisableSmartSearch == true) {
                mDisableSmartSearch = false;
                mIsEditMode = false;
                mDigits.setCursorVisible(mIsEditMode);
            }
        } else {
            switchDigitsMode(1);
        }

        // The flag is consumed here so only the first text change after an MMI intent is blocked;
        // the digits are cleared and message 5 is posted a second later.
        if (mIsHandleMmiCmdFromIntent) { // Forbid auto-execution of MMI code
            mIsHandleMmiCmdFromIntent = false;
            Log.d("HtcDialer", "Warning! Someone try to execute MMI Code automatically!");
            Toast.makeText(packageContext, R.string.forbid_auto_mmicode, Toast.LENGTH_LONG).show();
            mDigits.getText().clear();
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(5, 1000);
            }
        } else if (SpecialCharSequenceMgr.handleChars(getActivity(), editor.toString(), mDigits, getDialerResources())) {
            mDigits.getText().clear();
            if (mHandler != null) {
                mHandler.sendEmptyMessage(5);
            }
        } else if (!mDisableSmartSearch) {
            int cnt = editor.length();

            if(cnt > 0 && mListSearchModule != null) {
                if(getSearchMode() == 2
                    || getSearchMode() == 3
                    || getSearchMode() == 4) {
                    mListSearchModule.setClicked(editor.toString());
                } else if(getSearchMode() == 5) {
                    // Mode 5 searches on a string derived from the typed text, while modes 2 to 4
                    // use the raw text.
                    String Dialing = generateSearchString(editor);
                    mListSearchModule.setClicked(Dialing);
                }
                //--------------------- search -----------------------
                String newString = mListSearchModule.getClicked();
                // length() is never negative, so any non-null clicked string, including an empty
                // one, is searched.
                if(newString != null && newString.length() >= 0) {
                    search(newString);
                }
            } else {
                // An empty field or a missing search module runs a null search.
                search(null);
            }

            // Any earlier list selection is dropped because the result list was just rebuilt.
            mPosOfUserSelect = -1;
        }
        // Reset only at the end so every nested text change above returns early; an exception
        // before this line would leave formatting disabled.
        mFormatting = false;
    }

    private void setHtcRimButtonResource(HtcRimButton rimButton, ButtonGroup.ButtonTag buttonTag) {
        Resources resources = this.getDialerResources();
        int idx = buttonTag.drawable;
        // A non-drawable resource holds the name of the drawable to use
        if (idx != 0 && !resources.getResourceTypeName(buttonTag.drawable).equals("drawable")) {
          String rName = resources.getString(buttonTag.drawable);
          // getIdentifier returns 0 if no drawable has that name.
          idx = resources.getIdentifier(rName, "drawable", "com.htc.htcdialer");
          rimButton.setIconResource(idx);
          rimButton.setTag(buttonTag);
        }
    }

    private void updateTaskBarLeftIcon() {
        // Filled by the getter; indexes 0, 1 and 3 are passed to the task bar and index 2 is not
        // used here.
        int[] outvalue = new int[4];
        getTaskBarLeftState(outvalue);

        mTaskBar.setChildTag(R.id.left_img_button, outvalue[0],
                outvalue[1], outvalue[3]);
    }

    private void updateTaskBarRightIcon() {
        int[] outvalue = new int[4];
        getTaskBarRightState(outvalue, ENABLE_VOICE_SEARCH, this.getSearchMode());

        mTaskBar.setChildTag(R.id.right_img_button, outvalue[0],
                outvalue[1], outvalue[3]);
    }

    private void changeSearchMode() {
      updateTaskBarRightIcon();
      // Clearing the text fires the watcher, which resets the digits mode and the search.
      mDigits.setText(null);
    }

    private void hideHandWritePanel() {
        if(DEBUG) Log.d("HtcDialer", "--------------hideHandWritePanel:");
        if(isHandWritePadShow) {
            if(DEBUG) Log.d("HtcDialer", "--------------hideHandWritePanel:hide");
            if (mDigits != null) {
              // The pad is closed only when the digits view exists, but the shown flag is cleared
              // either way.
              CTSmartDialerSDK.closeHandwritingPanel();
            }
            isHandWritePadShow = false;
            if (mDigits != null) {
              mDigits.clearFocus();
            }
            enableCallButton();
        }
    }

    private void enableCallButton() {
      boolean isCallButtonEnabled = true;

      // The branch order sets precedence: an open handwriting pad or mode 0 (empty digits)
      // disables the buttons, otherwise they are enabled. The last branch only repeats the
      // default.
      if (isHandWritePadShow) {
        isCallButtonEnabled = false;
      } else if (mDigitsMode == 0) {
        isCallButtonEnabled = false;
      } else if(!isHandWritePadShow) {
        isCallButtonEnabled = true;
      }

      if(mTaskBar != null) {
        View callbtn = mTaskBar.findViewById(R.id.center_button);
        if (callbtn != null) {
          callbtn.setEnabled(isCallButtonEnabled);
          mTaskBar.setPreferred(R.id.center_button, true);
        }

        // The sub call button only follows this state on dual mode or VoLTE video builds.
        if (DualModeUtil.isDualModeProject() || VoLteUtils.supportVoLteVideo()) {
          View vtbtn = mTaskBar.findViewById(R.id.sub_call_button);
          if(vtbtn != null) {
            vtbtn.setEnabled(isCallButtonEnabled);
            mTaskBar.setPreferred(R.id.sub_call_button, true);
          }
        }
      }

      if (VoLteUtils.supportVoLteVideo()) {
          // With the always-shown option the video button stays visible and is only enabled or
          // disabled; otherwise it is hidden whenever calling is disabled.
          if (VoLteUtils.isAlwaysShowVideoCallButton(this.getBaseContext())) {
              setVideoCallButtonEnabled(isCallButtonEnabled);

          } else if (!isCallButtonEnabled) {
              showVideoCallButton(false);
          }

          // Hide the video call button when VT calling is not provisioned
          if(DialerWrapCustomizationManager.isVerizonOrLRASku()){
              // Runs after the lines above, so a missing provisioning hides the button even when
              // it would otherwise be shown.
              boolean isvtprovisioned = isVerizonVTCallingProvisioned();
              if(!isvtprovisioned) {
                  showVideoCallButton(false);
              }
          }
      }

      if (FeatureUtil.isSupportOneKeyMultiCall()) {
          updateBackSpaceIcon();

      }
    }

    private void updateBackSpaceIcon() {
        final View accumulator = (View) findViewById(R.id.accumulator);

        if (accumulator != null && !isActuallyInCarMode()) {
            HtcIconButton backspace = (HtcIconButton) findViewById(R.id.backspace);
            RelativeLayout.LayoutParams lp = null;
            int iconId = 0;
            int backspaceIconWidth = 0;
            View accumulatorBackspace = accumulator.findViewById(R.id.backspace_parent);

            if (backspace != null && accumulatorBackspace != null) {
                lp = (RelativeLayout.LayoutParams) accumulatorBackspace.getLayoutParams();
                // Non-empty digits show the backspace icon; empty digits turn the button into the
                // multi-call icon with a text label.
                if (doNotShowMultiCallIcon()) {
                    if (DialerKeypad.isBigDialPad()) {
                        iconId = R.drawable.icon_btn_backspace_light_xl;
                    } else {
                        iconId = R.drawable.icon_btn_backspace_light;
                    }
                    backspace.setText(null);
                    backspaceIconWidth = (int) getDialerResources().getDimension(R.dimen.accumulator_btn_width);
                } else {
                    iconId = ResourceUtils.isDarkMode() ? R.drawable.icon_btn_multiple_call_dark
                          : R.drawable.icon_btn_multiple_call_light;
                    backspace.setText(R.string.voice_party);

                    // A keypad width of 0 means it has not been laid out yet, so the dimen is
                    // used; otherwise the icon takes a third of the keypad, e.g. 1080 px gives 360
                    // px.
                    if (mDialerKeypad != null && mDialerKeypad.getWidth() != 0) {
                       backspaceIconWidth = (int) (mDialerKeypad.getWidth() / 3);
                    } else {
                       backspaceIconWidth = (int) getDialerResources().getDimension(R.dimen.accumulator_btn_width);
                    }
                }

                backspace.setIconResource(iconId);
                backspace.setTextColor(ResourceUtils.getBackSpaceStringColor());
                lp.width = backspaceIconWidth;
                accumulatorBackspace.setLayoutParams(lp);
            }
        }
    }

    /**
     * True when there is typed text; a null mDigits counts as empty.
     */
    private boolean doNotShowMultiCallIcon() {
        return mDigits != null && !TextUtils.isEmpty(mDigits.getText());
    }


}
