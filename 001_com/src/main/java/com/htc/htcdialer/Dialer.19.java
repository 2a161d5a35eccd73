package com.htc.htcdialer;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.AnimationHelper;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.DialerQuickTips;
import com.htc.htcdialer.widget.DividerDrawable;
import com.htc.htcdialer.widget.keypadbtn.HtcKeypadBgBtn;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcIconButton;

public class Dialer extends BaseSmartSearchList implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener,
        View.OnKeyListener, TextWatcher, EventDispatcher.Listener,
        IMethodInvokeListener, DialerService.wfcStateListener,
        PopupMenuUtils.PopUpMenuMethod {
	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    public static boolean mIsQwertyPad = false;
    public static int mPhoneType;
    public static final boolean SUPPORT_HIDE_CONTACTS;

    static {
        SUPPORT_HIDE_CONTACTS = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportHideContactsPhoto", false);
    }
    private boolean mIsPausing;
    private int mSpeedDialPos = 0;
    private View mShowKeypad;
    private ImageView mKeypadBackground;
    private RelativeLayout mCdmaPowerSaveModeHintArea;
    private boolean mIsSupportIpDialBySim1, mIsSupportIpDialBySim2;
    private View mHintArea;
    private DialerKeypad mDialerKeypad;
    private ViewGroup mDialpad;
    private AccumulatorText mDigits;
    private DialerQuickTips mQuickTips;
    private CdmaE911Receiver mCdmaE911Receiver;
    public Handler mHandler;

	/**
	 * A date takes priority over a time. When a date is shown, visibility is not changed, so it
	 * keeps whatever it was before.
	 */
	private void setupTimeViewsIfCityId(ListItemCache viewCache, String CountryDate, String CountryTime) {
		boolean bSameDay = false;
		if (!TextUtils.isEmpty(CountryDate)) bSameDay = true;

		boolean bHasTime = false;
		if (!TextUtils.isEmpty(CountryTime)) bHasTime = true;

		if (bSameDay) {
			viewCache.dateAndTime.setPrimaryText(CountryDate);
		}
		else if (bHasTime) {
			viewCache.dateAndTime.setPrimaryText(CountryTime);
			viewCache.dateAndTime.setPrimaryTextVisibility(View.VISIBLE);
		}
		else { // NEITHER
			viewCache.dateAndTime.setPrimaryTextVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Always returns false; the only effect is to refresh mPhoneType from card 1.
	 */
	private boolean callIntercepted() {
        boolean ret = false;
        mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
        if (mDigitsMode == 1 && mDigits != null && mPhoneType == 2) {
            String dialedNumber = mDigits.getText().toString();
        return ret;
	   }
	   return ret;
    }

    /**
     * On DD projects each IP-dial button follows its own SIM's support flag. On DS projects button
     * 1 is always hidden, and button 2 is shown if either SIM supports IP dial.
     */
    private void updateIpDialButton() {
    	if(mDialerKeypad != null){
    		HtcKeypadBgBtn  ipDialButton1 =(HtcKeypadBgBtn)(mDialerKeypad.getDialKeypad().findViewById(R.id.img_1x1));
            HtcKeypadBgBtn  ipDialButton2 =(HtcKeypadBgBtn)( mDialerKeypad.getDialKeypad().findViewById(R.id.img_1x2));
            if(DualModeUtil.isDDProject()){
                if(ipDialButton1 != null){
                	if(mIsSupportIpDialBySim1){
                	    ipDialButton1.setSecDrawableVisible(true);
                	}else{
                		ipDialButton1.setSecDrawableVisible(false);
                	}
                }
                if(ipDialButton2 != null){
                	if(mIsSupportIpDialBySim2){
                		ipDialButton2.setSecDrawableVisible(true);
                	}else{
                		ipDialButton2.setSecDrawableVisible(false);
                	}
                }
            }else if(DualModeUtil.isDSProject()){
                if(ipDialButton1 != null){
                    ipDialButton1.setSecDrawableVisible(false);
                }
                if(ipDialButton2 != null){
                    if(!mIsSupportIpDialBySim1 && !mIsSupportIpDialBySim2){
                        ipDialButton2.setSecDrawableVisible(false);
                    }else{
                        ipDialButton2.setSecDrawableVisible(true);
                    }
                }
            }
    	}
    }
    
    /**
     * Quick tips are dismissed only when switching to the big keypad. The big-pad flag has to be
     * set before the background style and accumulator are rebuilt, because both read it.
     */
    private void doBigKeypadEvent(boolean bol) {
        if (bol && mQuickTips != null) {
            mQuickTips.dismiss(false);
        }
        mDialerKeypad.setBigDialPad(bol);
        updateKeyPadBackgroundStyle();
        doBigKeypadEvent();
    }

    private void doBigKeypadEvent() {
        if(mListSearchModule!=null) {
            mListSearchModule.clearClicked();
        }
        if (mDigits != null) {
            // Typed digits are cleared whenever the keypad is toggled.
            mDigits.setText("");
        }
        hideHandWritePanel();
        mDialerKeypad.toggleKeypad();
        if (mIsQwertyPad) {
            handleShowQwertyPad(false);
        }else{
        	setSearchMode(1);
        }
        initTaskBar();
        initAccumulator();
        // Message 50 is sent 200 ms later so it runs after the toggle's layout work.
        mHandler.sendEmptyMessageDelayed(50, 200L);
    }
	
    private void initAccumulator() {
        final View accumulator = findViewById(R.id.accumulator);
        final Resources res = getDialerResources();
        final DividerDrawable accumulatorBg = new DividerDrawable(getBaseContext(), accumulator.getBackground());
        final int divider_gray_color = ResourceUtils.getKeypadDividerColor();
        final HtcIconButton backspace = (HtcIconButton) findViewById(R.id.backspace);
        View mRightDivider = findViewById(R.id.accumulator_right_divider);
        View mLeftDivider = findViewById(R.id.accumulator_left_divider);
        View mLeftBtn = findViewById(R.id.accumulator_left_btn);
        View mBacspaceParent = findViewById(R.id.backspace_parent);
        ViewUtils.setAppliedStyle(mRightDivider, R.style.style_accumulator_divider);
        ViewUtils.setAppliedStyle(mLeftDivider, R.style.style_accumulator_divider);
        ViewUtils.setAppliedStyle(mLeftBtn, R.style.style_accumulator_more_btn_number);
        if (DialerKeypad.isBigDialPad()) {
            ViewUtils.setAppliedStyle(mBacspaceParent, R.style.style_back_space_parent_big);
        }else {
            ViewUtils.setAppliedStyle(mBacspaceParent, R.style.style_back_space_parent);
        }
        mRightDivider.setBackgroundColor(ResourceUtils.getKeypadDividerColor());
        mLeftDivider.setBackgroundColor(ResourceUtils.getKeypadDividerColor());

        ViewGroup accumulatorBtnParent = (ViewGroup) findViewById(R.id.accumulator_left_btn_parent);
        if (accumulatorBtnParent != null) {
            View tempView ;
            int count = accumulatorBtnParent.getChildCount();
            for (int i = 0 ; i < count ; i++) {
                tempView = accumulatorBtnParent.getChildAt(i);
                if (tempView == null)
                    continue;
                if (tempView instanceof TextView) {
                    ((TextView)tempView).setTextColor(ResourceUtils.getMatchesColor());
                }
            }
        }

        if (ConfigUtils.isLandscape()) {
            // In landscape, dividers 2 and 0 of the background get the gray keypad color; in
            // portrait only divider 4 does.
            accumulatorBg.setDividerColor(2,divider_gray_color);
            accumulatorBg.setDividerColor(0,divider_gray_color);
        } else {
            accumulatorBg.setDividerColor(4,divider_gray_color);
        }
        accumulator.setBackground(accumulatorBg);

        if (FeatureUtil.isSupportOneKeyMultiCall()) {
            if(backspace != null)
            backspace.setTextSize(TypedValue.COMPLEX_UNIT_PX,res.getDimension(R.dimen.fixed_button_primary_xs));
        }

        // Update visibility.
        accumulator.setVisibility(ViewUtils.obtainVisibility(getBaseContext(), R.style.style_accumulator, View.VISIBLE));
        // The car mode branch uses backspace without a null check, unlike the multi-call branch
        // above it.
        if (isActuallyInCarMode()) {
            backspace.setIconResource(R.drawable.automotive_phone_backspace_dark);
            mRightDivider.setVisibility(View.GONE);
        }else{
            backspace.setIconResource(doNotShowMultiCallIcon() ? R.drawable.icon_btn_backspace_light :
                    FeatureUtil.isSupportOneKeyMultiCall() ? (ResourceUtils.isDarkMode() ? R.drawable.icon_btn_multiple_call_dark : R.drawable.icon_btn_multiple_call_light) : R.drawable.icon_btn_backspace_light);
            mRightDivider.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mDigits.getLayoutParams();
            param.topMargin = 0;
            switchDigitsMode(0);
            LinearLayout.LayoutParams digit_param = (LinearLayout.LayoutParams) accumulator.getLayoutParams();
            backspace.getLayoutParams();
            if (DialerKeypad.isBigDialPad()) {
                digit_param.height = (int)getDialerResources().getDimension(R.dimen.big_accumulator_height);
                mDigits.setTextSizes(R.array.big_keypad_input_text_sizes);

                if (mHintArea != null) {
                    mHintArea.setVisibility(View.GONE);
                }
                if (backspace != null) {
                    // The big keypad always shows the extra-large backspace icon, so the
                    // multi-call choices here are never reached.
                    backspace.setIconResource((DialerKeypad.isBigDialPad() || doNotShowMultiCallIcon()) ? R.drawable.icon_btn_backspace_light_xl :  FeatureUtil.isSupportOneKeyMultiCall() ? (ResourceUtils.isDarkMode() ? R.drawable.icon_btn_multiple_call_dark : R.drawable.icon_btn_multiple_call_light) : R.drawable.icon_btn_backspace_light);
                }
            }
            else {
                digit_param.height = (int)getDialerResources().getDimension(R.dimen.accumulator_height);
                Configuration config = getContext().getResources().getConfiguration();
                if (ConfigUtils.isLandscape() && FeatureUtil.isChinaSense() &&
                    (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL ) {
                    // in landscape China Sense on non-small screens, grow the accumulator by the tab bar height
                    int tabBarHeight = ViewUtils.getTabBarHeight(getBaseContext());
                    // A tab bar height of zero or less leaves the height and margin unchanged.
                    if ( tabBarHeight > 0) {
                        digit_param.height += tabBarHeight;
                        if (mLeftBtn != null) {
                            ViewGroup.MarginLayoutParams paramBtn = (ViewGroup.MarginLayoutParams) mLeftBtn.getLayoutParams();
                            if (paramBtn != null) {
                                // Half of the extra tab bar height goes to the left button's top
                                // margin, which keeps it vertically centred in the taller
                                // accumulator. For a 48 px tab bar, the accumulator grows by 48
                                // and the button moves down by 24.
                                paramBtn.topMargin += tabBarHeight / 2;
                            }
                        }
                    }
                }

                mDigits.setTextSizes(R.array.keypad_input_text_sizes);
                if (mHintArea != null) {
                    // The hint area is hidden unless a CDMA power save hint exists and the device
                    // is CDMA-capable, CDMA-type, or a world phone. Even then it is hidden while
                    // that power save hint is showing.
                    if (mCdmaPowerSaveModeHintArea == null || !
                        (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE ||
                        2 == mPhoneType ||
                        HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)) {
                        mHintArea.setVisibility(View.GONE);
                    }
                    else if(mCdmaPowerSaveModeHintArea.getVisibility() == View.VISIBLE) {
                        mHintArea.setVisibility(View.GONE);
                    }
                }
            }
            Configuration config = getContext().getResources().getConfiguration();
            // Only small screens in landscape take this path, and it overrides whatever height the
            // big or normal keypad branch set above.
            if((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)  == Configuration.SCREENLAYOUT_SIZE_SMALL && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int heightPixels = config.screenHeightDp;
                int widthPixels = getResources().getDisplayMetrics().widthPixels;
                int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
                getResources().getDisplayMetrics();
                float density = (float) DisplayMetrics.DENSITY_DEVICE_STABLE / densityDpi;
                int widthDp = (int) (widthPixels / density);
                // Scales the base accumulator height by the ratio of screen height in dp to screen
                // width in dp, using a density taken from the stable device density over the 160
                // dpi default. For a 240 dpi stable density, density is 1.5, so 1200 px wide gives
                // 800 dp; with screenHeightDp 400 and a 60 px base height, the result is 60 * 400
                // / 800 = 30. The multiplication runs before the integer division, so the fraction
                // is not lost to truncation.
                digit_param.height = (int)getDialerResources().getDimension(R.dimen.accumulator_height) * heightPixels / widthDp;
            }

            if (FeatureUtil.isSupportOneKeyMultiCall()) {
                updateBackSpaceIcon();
            }
            // Input type 2465 is applied on every non-car rebuild of the accumulator.
            mDigits.setInputType(2465);
        }
    }

    /**
     * Opens a contact picker to choose a speed dial number.
     */
    private void bringupSpeedDialActivity() {
        if(DEBUG) Log.d("HtcDialer", "bringupSpeedDialActivity");
        Intent i = new Intent(Intent.ACTION_PICK);

        Uri data = ContactsContract.Contacts.CONTENT_URI;
        i.setData(data);
        i.putExtra("onlyPhone", true);
        DialerUtils.safeStartActivityForResult(Dialer.this, i, REQUEST_CODE_SPEED_DIAL_SETTINGS);
    }

    private final static int REQUEST_CODE_SPEED_DIAL_SETTINGS = 113;

    /**
     * Shows the add-speed-dial dialog unless the user has turned the warning off. It returns true
     * when the dialog was shown; the warning setting defaults to shown when it has never been
     * stored.
     */
    private boolean confirmAddSpeedDial()
    {
        if(DEBUG) Log.d("HtcDialer", "confirmAddSpeedDial");
        boolean bAddSpeedDial = true;
        // get user preference
        SharedPreferences sp = getSharedPreferences("com.htc.htcdialer_preferences",
                android.content.Context.MODE_PRIVATE);
        if (sp != null) {
            bAddSpeedDial = sp.getBoolean("show_add_speeddial_warning", true);
        }
        if (bAddSpeedDial) {
            composeAddSpeedDialDialog();
        }
        return bAddSpeedDial;
    }

    private void composeAddSpeedDialDialog()
    {
        if(DEBUG) Log.d("HtcDialer", "composeAddSpeedDialDialog");
        CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sp = Dialer.this.getSharedPreferences("com.htc.htcdialer_preferences",
                        android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor spe = null;
                if (sp != null) {
                    spe = sp.edit();
                }
                if (spe != null) {
                    // A ticked "do not ask again" box stores false, so the next
                    // confirmAddSpeedDial call returns false and skips the dialog.
                    spe.putBoolean("show_add_speeddial_warning", !isChecked);
                    spe.apply();
                }
            }
        };

        HtcAlertDialog.Builder dialog = new HtcAlertDialog.Builder(getActivity());
        dialog.setIsAutoMotive(isActuallyInCarMode());
        dialog.setTitle(mContext.getResources().getString(R.string.SpeedDialTitle));
        dialog.setMessage(mContext.getResources().getString(R.string.AlertAddSpeedDial, mSpeedDialPos));

        dialog.setCheckBox(
                getDialerString(R.string.do_not_ask_me_again),
                false, checkBoxChangeListener,true);
        dialog.setPositiveButton(R.string.va_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               bringupSpeedDialActivity();
            }
        });//End DialogInterface.OnClickListener Positive
        dialog.setNegativeButton(R.string.va_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    // Nothing to do when the user declines
            }
        });//End DialogInterface.OnClickListener Negative
        dialog.create().show();
    }

    private void addKeyCodeToAccumulator(int keyCode, String ModifiedDigits) {
        mListSearchModule.appendClicked(ModifiedDigits);
        keyPressed(keyCode);
    }

    /**
     * In car mode, or when the dialog is not shown, the key is added as a normal digit. When the
     * dialog is shown, the digit is not added.
     */
    private void triggerSpeedDialOrNot(int key_toAdd, int keyCode, String ModifiedDigits) {
        Log.d("HtcDialer","[triggerSpeedDialOrNot]");
        if(isActuallyInCarMode()){
            addKeyCodeToAccumulator(keyCode, ModifiedDigits);
        }else{
            // Saved before the dialog is built because the dialog message reads this position.
            mSpeedDialPos = key_toAdd;
            boolean bSEDOpened = confirmAddSpeedDial();
            if (!bSEDOpened) {
                addKeyCodeToAccumulator(keyCode, ModifiedDigits);
            }
        }
    }

    /**
     * Returns false for an emergency number when the feature flag is on and card 1 is GSM-type
     * (1), or CDMA-type (2) with a receiver present that is not in emergency mode. A CDMA phone
     * with no receiver is allowed to dial.
     */
    protected boolean handlingDialNumber(String phoneNumber) {
        if(HtcFeatureList.FEATURE_NOT_ALLOW_DIAL_ECC_FROM_RECENT_CALLS ) {
            if (PhoneNumberUtils.isEmergencyNumber(phoneNumber)) {
                int emgcyPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
                if ((2 == emgcyPhoneType &&
                        (null != mCdmaE911Receiver && !mCdmaE911Receiver.isEmergencyMode())) ||
                        1 == emgcyPhoneType) {
                    if(DEBUG) {
                        Log.w("HtcDialer", "Not allow to dial ECC by recent call/ call button in non-ECC mode");
                    }
                    return false;
                }
            }
        }
        return true;
    }
    
    private void startOpenDialpadAnimation() {
        if(DialerApp.LOGGABLE) Log.d("HtcDialer","startOpenDialpadAnimation()...");
        final boolean isLandscape = ConfigUtils.isLandscape();
        // In landscape the pad slides in from the right by its own width; in portrait it slides up
        // from below by its own height.
        PropertyValuesHolder openKeypadAnimatorX = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_X,
                isLandscape ? mDialpad.getWidth() : 0,
                0);
        PropertyValuesHolder openKeypadAnimatorY = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                isLandscape ? 0 : mDialpad.getHeight(),
                0);

        ObjectAnimator openKeypadAnimator = ObjectAnimator.ofPropertyValuesHolder(mDialpad,
                openKeypadAnimatorX, openKeypadAnimatorY);
        // The tag records the visibility this view will have once the animation ends. The closing
        // animation sets the opposite tags, so both paths must keep them in step.
        mDialpad.setTag(View.VISIBLE);
        openKeypadAnimator.setDuration(150);
        AnimationHelper.getInstance().addAnimator(openKeypadAnimator);

        PropertyValuesHolder closeShowKeypadAnimatorX = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_X,
                0, isLandscape ? mShowKeypad.getWidth() : 0
        );
        PropertyValuesHolder closeShowKeypadAnimatorY = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                0, isLandscape ? 0 : mShowKeypad.getHeight()
        );

        ObjectAnimator closeShowKeypadAnimator = ObjectAnimator.ofPropertyValuesHolder(mShowKeypad,
                closeShowKeypadAnimatorX, closeShowKeypadAnimatorY);
        closeShowKeypadAnimator.setDuration(150);
        mShowKeypad.setTag(View.GONE);
        AnimationHelper.getInstance().addAnimator(closeShowKeypadAnimator);

        // Contact detail opens with the keypad only outside car mode, without hidden contacts
        // support, and outside multi-window or screen zoom.
        if (mContactDetailList != null && !isActuallyInCarMode() && !SUPPORT_HIDE_CONTACTS && !inMultiWindowOrScreenZoom(getActivity())) {
            if (mContactDetailList.getVisibility() != View.VISIBLE) {
                startOpenContactDetailAnimation();
                DialerUtils.setVisibilityOnce(getListView(), View.VISIBLE);
            }
        }
        if (mKeypadBackground != null && !DialerApp.shouldShowCarModeUI()) {
            mKeypadBackground.setVisibility(View.VISIBLE);
        }

        AnimationHelper.OnAnimationEndListener endListener = null;
		endListener = new AnimationHelper.OnAnimationEndListener() {
			public void onAnimationEnd() {
                // The animation can end after the fragment has been detached. View work is done
                // only while it is still added.
                if(Dialer.this.isAdded()) {
                    if(DialerApp.LOGGABLE) Log.d("HtcDialer","onstartOpenDialpadAnimationEnd()..");
                    shrinkListView();
                    expandContactDetailListView(false);
                }
            }
        };
        
        // In search mode 2, while not pausing, the animation runs with no end listener, so the
        // list is neither shrunk nor expanded when it finishes.
        if(getSearchMode() == 2 && !mIsPausing){
        	endListener=null;
        }
        AnimationHelper.getInstance().startAnimationSet(endListener);
    }

    /**
     * A method used to perform all animation set.
     * @param isClieckedMoreBtn the boolean indicate list will do open/close Animation,
     *                          false for no, true for yes.
     */
    private void startCloseDialpadAnimation(boolean isClieckedMoreBtn) {
        // Mirror of the opening animation: the dialpad slides out and the show-keypad view slides
        // back in, on the same axis as it did before.
        final boolean isLandscape = ConfigUtils.isLandscape();
        PropertyValuesHolder closeKeypadAnimatorX = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_X,
                0,
                isLandscape ? mDialpad.getWidth() : 0);
        PropertyValuesHolder closeKeypadAnimatorY = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                0, isLandscape ? 0 : mDialpad.getHeight());

        ObjectAnimator closeKeypadAnimator = ObjectAnimator.ofPropertyValuesHolder(mDialpad,
                closeKeypadAnimatorX, closeKeypadAnimatorY);
        mDialpad.setTag(View.GONE);
        closeKeypadAnimator.setDuration(150);
        AnimationHelper.getInstance().addAnimator(closeKeypadAnimator);

        PropertyValuesHolder openShowKeypadAnimatorX = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_X,
                isLandscape ? mShowKeypad.getWidth() : 0, 0
        );
        PropertyValuesHolder openShowKeypadAnimatorY = PropertyValuesHolder.ofFloat(
                View.TRANSLATION_Y,
                isLandscape ? 0 : mShowKeypad.getHeight(), 0
        );
        ObjectAnimator openShowKeypadAnimator = ObjectAnimator.ofPropertyValuesHolder(mShowKeypad,
                openShowKeypadAnimatorX, openShowKeypadAnimatorY);
        openShowKeypadAnimator.setDuration(150);
        mShowKeypad.setTag(View.VISIBLE);
        AnimationHelper.getInstance().addAnimator(openShowKeypadAnimator);

        if (isClieckedMoreBtn) {
            startCloseContactDetailAnimation();
        }

        // The background is hidden right after the animations start, not when they end.
        AnimationHelper.getInstance().startAnimationSet(null);
        if (mKeypadBackground != null) {
            mKeypadBackground.setVisibility(View.GONE);
        }
    }

	private void startOpenContactDetailAnimation() {
		// With no adapter or no data, only positions are reset and no animation is queued.
		if (mContactDetailAdapter == null || !mContactDetailAdapter.hasData()) {
			resetContactDetailAnimationPosition();
		}
		else {
			if (DEBUG) Log.d("HtcDialer","startOpenContactDetailAnimation()...");
			Configuration config = getBaseContext().getResources().getConfiguration();
			if (ConfigUtils.isLandscape(config)) {
				View photoView = findViewById(R.id.contact_detail_photo_view);
				if (photoView != null && mContactDetailAdapter.hasData()) {
					ObjectAnimator openAnimator = ObjectAnimator.ofFloat(photoView, View.TRANSLATION_X, 
							photoView.getWidth() * -1, 0);
					photoView.setTag(View.VISIBLE);
					openAnimator.setDuration(150);
					AnimationHelper.getInstance().addAnimator(openAnimator);
					mContactDetailList.setVisibility(View.VISIBLE);
					resetContactDetailAnimationPosition();
				}
			}
			else if(mContactDetailList != null) {
			    // In portrait the list slides down from above, unless the keypad is big or China
			    // Sense is on; then the list is hidden instead.
			    if(!DialerKeypad.isBigDialPad() && !FeatureUtil.isChinaSense()) {
    				ObjectAnimator openAnimator = ObjectAnimator.ofFloat(mContactDetailList, View.TRANSLATION_Y, 
    						mContactDetailList.getHeight()*-1, 0);
    				mContactDetailList.setTag(View.VISIBLE);
    				openAnimator.setDuration(150);
    				AnimationHelper.getInstance().addAnimator(openAnimator);
			    }else{
			        mContactDetailList.setVisibility(View.GONE);
			        resetContactDetailAnimationPosition();
			    }
			}
		}
	}
}
