package com.htc.htcdialer;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.IntentUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.ContactDetailPhotoView;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.DialerLayout;
import com.htc.htcdialer.widget.SpecialCharSequenceMgr;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.HtcCalendarFramework.util.calendar.EventInstance;
import com.htc.lib1.HtcCalendarFramework.util.calendar.HtcCalendarManager;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcIconButton;

/**
 * Dialer screen fragment: keypad entry, smart search, intent handling and car-mode action bar,
 * wired to many listener interfaces.
 */
public class Dialer extends BaseSmartSearchList implements
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        View.OnKeyListener, TextWatcher, EventDispatcher.Listener, IMethodInvokeListener,
        DialerService.wfcStateListener , PopupMenuUtils.PopUpMenuMethod {

    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private static String QUICKTIPSACTION = "com.htc.dialer.quciktips";
    private static boolean mShowQuickTipsFromMenu = false;

    // flag feature
    private static final boolean FEATURE_ENHANCED_PLUS_CODE_DIALING;
    //sub view
    private View mDialText;
    private View mDialText2;
    private View mBackspace;
    

    private AccumulatorText mDigits;
    private Cursor mIpDialCursor;
    private boolean mIsStrtHome;
    boolean mIsEditMode;

    private Bundle mIntentExtra;

    private View mSearchDetailPhotoView;
    private boolean mShouldToggleDialPad;
    private boolean mIsHandleMmiCmdFromIntent;
    private ViewGroup actionBarContainer;
    public Handler mHandler;
    private String mCalendarEventUri;

    private HtcAlertDialog otaDialog;
    
    /**
     * Builds the car-mode action bar and adds it to the root view; a bar from an earlier call is
     * removed first so repeated calls never stack two bars.
     */
    private void setCCActionBar(){
        if(actionBarContainer!=null)
        {
            ViewGroup dialerview=(ViewGroup)getView();
            dialerview.removeView(actionBarContainer);
        }
        // Inflated with a null parent, so layout params are only assigned by the addView below.
        actionBarContainer = (ViewGroup)getLayoutInflater().inflate(R.layout.automotive_actionbar, null);
        LinearLayout backContainer = (LinearLayout) actionBarContainer.findViewById(R.id.automotive_ab_img1_container);
        ImageButton back = (ImageButton) actionBarContainer.findViewById(R.id.automotive_ab_back);        
        actionBarContainer.setBackgroundColor(ResourceUtils.getThemeMultipleColor());       
        
        // Lets the back arrow flip in right-to-left layouts.
        back.getDrawable().setAutoMirrored(true);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // In landscape the dial text and backspace move into the action bar; in portrait they stay
        // in the keypad layout.
        if (ConfigUtils.isLandscape()) { // Landscape
            mDialText=getLayoutInflater().inflate(R.layout.common_dial_text, actionBarContainer, false);
            mDialText2=getLayoutInflater().inflate(R.layout.specific_dial_text2, actionBarContainer, false);
            // The id must be set before params2 refers to it through LEFT_OF, or that rule has no
            // anchor.
            mDialText.setId(R.id.dialtext);
            // mDigits is only assigned here in landscape; the portrait path relies on setRootView.
            mDigits = (AccumulatorText)mDialText2.findViewById(android.R.id.input);
            super.setCarmodeRootView(mDigits);

            mBackspace = (View)mDialText.findViewById(R.id.backspaceCar);
            // Zero is a fully transparent color, so the bar's theme color shows behind the key.
            mBackspace.setBackgroundColor(0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            actionBarContainer.addView(mDialText,params);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The entry field spans the gap between the back button and the dial text.
            params2.addRule(RelativeLayout.RIGHT_OF, backContainer.getId());
            params2.addRule(RelativeLayout.LEFT_OF, mDialText.getId());
            actionBarContainer.addView(mDialText2,params2);
        } else { // Portrait
            HtcIconButton backspace = (HtcIconButton) findViewById(R.id.backspace);
            backspace.setIconResource(R.drawable.icon_btn_backspace_light);

            View accumulator = findViewById(R.id.accumulator);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)accumulator.getLayoutParams();
            lp.height = (int) getDialerResources().getDimension(R.dimen.accumulator_height);

            super.setRootView();
        }
        ((RelativeLayout)getView()).addView(actionBarContainer);
        // The params exist only after addView, which is why the top rule is added afterwards.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBarContainer.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ((RelativeLayout)getView()).requestLayout();
    }
    
    /**
     * Routes the host intent by action; a null intent returns early and leaves
     * mShouldToggleDialPad untouched.
     */
    @Override
    public void resolveIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            if (DEBUG) {
                Log.d("HtcDialer", "resolveIntent() intent is null");
            }
            return;
        }
        mShouldToggleDialPad = true;

        final String action = intent.getAction();
        // ACTION_VIEW is already caught here, so the ACTION_VIEW branch below is reached only when
        // this check fails.
        final boolean editIntent = Intent.ACTION_DIAL.equals(action)
                || Intent.ACTION_VIEW.equals(action);

        if (editIntent) {
            onEditNumberIntent(intent, false);

        } else if (Intent.ACTION_VIEW.equals(action)){
            if(true == HtcIpDialActivity.updateState(mContext, intent.getExtras())) {
                if(mIpDialCursor == null){
                    queryIpDialCursor();
                }
            }
       }else if("com.htc.util.phone.DialUtils.QWERTY.action_key_event".equals(action)){
        // QWERTY keyboard entry.
            launchHomeDigit(intent);

        }else if (Intent.ACTION_MAIN.equals(action)) {
            if (FEATURE_ENHANCED_PLUS_CODE_DIALING) {
                Intent broacastIntent = new Intent();
                broacastIntent.setAction("com.htc.intent.action.LAUNCHDIALER");
                // Only receivers holding READ_PHONE_STATE get this broadcast.
                mContext.sendBroadcast(broacastIntent, Manifest.permission.READ_PHONE_STATE);
            }
        }else if (QUICKTIPSACTION.equals(action)) {
            mShowQuickTipsFromMenu = true;
        }

        // OTA failure dialog: not cancelable, and a delayed message 6 follows after 5 seconds.
        if (IntentUtils.getBooleanExtra(intent, "ota", false) == true) {
            final Resources r = getResources();
            final String otaDialogMsg = r.getString(R.string.htc_ota_msg_program_unsuccessful) + " "
                        + r.getString(R.string.htc_ota_msg_program_unsuccessful_ext);

            otaDialog = new HtcAlertDialog.Builder(getActivity())
                            .setIsAutoMotive(isActuallyInCarMode())
                            .setTitle(r.getString(R.string.htc_ota_dialog_title))
                            .setIcon(0)
                            .setMessage(otaDialogMsg)
                            .setCancelable(false)
                            .setPositiveButton(r.getString(R.string.alert_panel_button_text), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (otaDialog != null && otaDialog.isShowing()) {
                                        otaDialog.dismiss();
                                        otaDialog = null;
                                    }
                                    // Both buttons and any key drop the pending message 6 so it
                                    // cannot fire after the dialog is gone.
                                    mHandler.removeMessages(6);
                                    onDestroyView();
                                }
                            })
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
                                    if (otaDialog != null && otaDialog.isShowing()) {
                                        otaDialog.dismiss();
                                        otaDialog = null;
                                    }
                                    mHandler.removeMessages(6);
                                    onDestroyView();
                                    // Returning false leaves the key event unconsumed by the
                                    // dialog.
                                    return false;
                                }
                            }).show();
            // 5 * 1000 ms = 5 seconds.
            mHandler.sendEmptyMessageDelayed(6, 5 * 1000);
        }

        // Extras are refreshed only when the bundle already exists; if the new intent has no
        // extras the old bundle stays, cleared.
        if(mIntentExtra != null){
            mIntentExtra.clear();
            if(intent.getExtras() != null){
                mIntentExtra = intent.getExtras();
            }
        }
    }

    /**
     * Copies a flag only when it is present and true, so a false or missing key leaves dst
     * untouched; empty key or null arguments do nothing.
     */
    private void copyIntentBooleanExtras(String key, Intent dst, Bundle src) {
        if(TextUtils.isEmpty(key) || dst == null || src == null){
            return;
        }
        if(src.containsKey(key) && src.getBoolean(key)){
            dst.putExtra(key, true);
        }
    }

    /**
     * Handle intents to edit the number in the dialer field.
     *
     * @param intent Intent to resolve
     * @param needQueryCap The tag identified phonenumber should be queried or not.
     */
    protected void onEditNumberIntent(Intent intent, boolean needQueryCap) {
        // Only tel: URIs are handled; any other scheme, or a missing data URI, changes nothing.
        if (intent == null || intent.getData() == null) {
            return;
        }

        final Uri uri = intent.getData();
        final boolean isSchemeTel = "tel".equals(uri.getScheme());
        if (isSchemeTel) {
            String dialString = uri.getSchemeSpecificPart();

            // remember whether the dial string is an MMI code that executes on its own
            mIsHandleMmiCmdFromIntent = SpecialCharSequenceMgr.isAutoExecutingMmiCode(
                    getActivity(), dialString);

            if (!TextUtils.isEmpty(dialString)) {
                final int searchMode = getSearchMode();
                // Separators are kept in search mode 2 and removed in all other modes.
                if (searchMode != 2) {
                    dialString = PhoneNumberUtils.stripSeparators(dialString);
                }
                mIsEditMode = true;
                mDisableSmartSearch = false;
                setSearchMode(5);

                // -1 means no selection was requested, and setCursorPosition then leaves the
                // cursor alone.
                int selectionStart = intent.getIntExtra("SelectionStart", -1);
                setCursorPosition(selectionStart, true, dialString);
                toggleDialpad();

                mCalendarEventUri = intent.getStringExtra("com.htc.calendar.event_uri");
                EventInstance ei = null;
                if (!TextUtils.isEmpty(mCalendarEventUri)) {
                    // The calendar URI is kept in mCalendarEventUri even when no event is found
                    // for it.
                    final HtcCalendarManager mgr = HtcCalendarManager.getInstance(packageContext);
                    ei = mgr.getEvent(Uri.parse(mCalendarEventUri));
                }
                if (ei != null) {
                    ei.getTitle();
                    ei.getLocation();
                    ei.getDescription();
                    ei.getBegin();
                    ei.getEnd();
                }

                // Both host changes apply only when hosted as a child, so a re-delivered intent
                // does not replay the edit.
                if(isChild()){
                    // consume the calendar event uri only when hosted as a child
                    intent.removeExtra("com.htc.calendar.event_uri");
                }
                if (isChild()) {
                    // clear the original host action as well
                    intent.setAction(Intent.ACTION_MAIN);
                }

                Log.d("HtcDialer", "onEditNumberIntent(): needQueryCap:" + needQueryCap);

                // With Video-call-log intents on the 2016 UI the button is shown and the
                // availability query is skipped.
                if (VoLteUtils.supportVoLteVideo() && needQueryCap) {
                    if (FeatureUtil.support2016VZWVOLTE_UI()) {
                        boolean isVideoCallLog = intent.getBooleanExtra("is_video_call_log",false);
                        if(isVideoCallLog){
                            showVideoCallButton(true);
                            return;
                        }
                    }
                    if (DialerWrapCustomizationManager.isVerizonOrLRASku()) {
                        showVideoCallButton(false);
                    } else {
                        showVideoCallButton(true);
                    }
                    queryVideoAvailability(dialString);
                }
            }
        }
    }

    /**
     * Replaces the whole entry text with dialString, or keeps the current text when dialString is
     * empty, then clamps the cursor.
     */
    private void setCursorPosition(int selectionStart, boolean cursorVisible, String dialString) {
        switchDigitsMode(1);

        if(mListSearchModule != null){
            mListSearchModule.clearClicked();
        }

        if (!TextUtils.isEmpty(dialString)) {
            final Editable digits = mDigits.getText();
            digits.replace(0, digits.length(), dialString);
        }

        if (selectionStart != -1) {
            final int editorTextLength = mDigits.getText().length();
            // An index past the end is pulled back to the end, e.g. 12 on a 10-char entry becomes
            // 10.
            if (selectionStart > editorTextLength) {
                if (DEBUG) {
                    Log.d("HtcDialer", "Reset SelectionStart from " + selectionStart + " to "
                            + editorTextLength);
                }
                mDigits.setSelection(editorTextLength, editorTextLength);
            } else {
                mDigits.setSelection(selectionStart, selectionStart);
            }
        }
        mDigits.setCursorVisible(cursorVisible);
    }

    /**
     * Inflates the dialer layout and hooks window focus, touch and system UI listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialerResources().getConfiguration();
        View dialerView = LayoutInflater.from(getActivity()).inflate(R.layout.specific_dialer, null);

        // Set window background by parent view "dialer"
        View fulldialer = dialerView.findViewById(R.id.dialer);
        // Black background in car mode, the light app background otherwise.
        int fullDialerBackground;
        if (isActuallyInCarMode()) {
            fullDialerBackground = android.R.color.black;
        } else {
            fullDialerBackground = R.color.ap_background_color_light;
        }
        if (fulldialer != null) fulldialer.setBackgroundResource(fullDialerBackground);

        if (dialerView instanceof DialerLayout) {
            ((DialerLayout) dialerView).setOnWindowFocusChangedListener(new DialerLayout.onWindowFocusChangedListener(){
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    // Quick tips show only when this fragment is in front and its window gains
                    // focus.
                    if(mIsForegroundFragment && hasFocus){
                        showQuickTips();
                    }
                }
            });
            ((DialerLayout) dialerView).setOnConfigurationChangeListener( new DialerLayout.ConfigurationChangeListener(){
                @Override
                public void onConfigurationChange(Configuration configuration) {
                }
            });
        }
        dialerView.setOnLongClickListener(this);
        dialerView.setOnTouchListener(this);

        dialerView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener(){
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if(DialerApp.LOGGABLE){
                    Log.d("HtcDialer", "onSystemUiVisibilityChange with visibility:" + visibility);
                }
                if (mIsForegroundFragment) {
                    // Message 50 is posted 200 ms after a system UI visibility change, and only
                    // while in the foreground.
                    mHandler.sendEmptyMessageDelayed(50, 200);
                }
            }
        });

        return dialerView;
    }

    /**
     * Reapplies the current configuration and photo style to both the contact detail and search
     * detail photo views.
     */
    private void updateContactDetailPhotoView(boolean needUpdateView) {
        if (mContactDetailAdapter != null) {
            ContactDetailPhotoView photoView = mContactDetailAdapter.getContactDetailPhotoView();
            if ( photoView == null ) {
                // Falls back to the app-wide shared photo view when the adapter has none.
                photoView = DialerApp.getInstance().getContactDetailPhotoView();
                photoView.setActivityInstance(getActivity());
            }

            photoView.onConfigurationChanged(mContext.getResources().getConfiguration());
            mContactDetailAdapter.notifyDataSetChanged();
        }

        if (mSearchDetailPhotoView != null) {

            // The photo style follows the keypad size.
            int contact_detail_photo_view_style = DialerKeypad.isBigDialPad()
                    ? R.style.contact_detail_photo_view_big
                    : R.style.contact_detail_photo_view;

            ViewUtils.setAppliedStyleForNaviBar(mSearchDetailPhotoView,
                    contact_detail_photo_view_style, needUpdateView);

            if (mAdapter instanceof SearchListAdapter) {
                ((SearchListAdapter)mAdapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * The child views and ConfigUtils take the new configuration before the superclass handles it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if ( getView() != null ) {
            getView().dispatchConfigurationChanged(newConfig);
        }
        ConfigUtils.registConfig(newConfig);
        onConfigurationChangedByView(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // ConfigUtils is registered before any setup that may read it.
        Configuration configuration = getContext().getResources().getConfiguration();
        ConfigUtils.registConfig(configuration);
        // A boot-time prelaunch (PRELAUNCH_DIALER with bootup=true) suppresses quick tips and the
        // home-started flag.
        if ((getIntent() != null) && "com.htc.intent.action.PRELAUNCH_DIALER".equals(getIntent().getAction()) && getIntent().getBooleanExtra("bootup", false)){
            mPreLaunch = true;
            mIsStrtHome = false;
            mDontShowQuickTips = true;
            if (DEBUG) {
                Log.d("Dialer", "prelaunch onActivityCreated() mPreLaunch = " + mPreLaunch
                        + " misHomeStarted = " + mIsStrtHome);
            }
        }
        // Runs before super.onActivityCreated and the content setup that follows it.
        initSoftInputWindow();
        super.onActivityCreated(savedInstanceState);

        initTaskBar();
        setupContentView();

        try {
            if (mDigits != null
                    && (DialerWrapCustomizationManager.isSprintSku() || DialerWrapCustomizationManager.isVerizonSku())) {
                mDigits.requestFocus();
                // On Sprint and Verizon SKUs, key events in the entry field are passed on to
                // onKeyDown/onKeyUp; returning false lets the field still handle them.
                mDigits.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        try {
                            switch (event.getAction()) {
                                case KeyEvent.ACTION_DOWN:
                                    onKeyDown(keyCode, event); break;

                                case KeyEvent.ACTION_UP:
                                    onKeyUp(keyCode, event); break;

                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e("HtcDialer", "onKey", e);
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            Log.e("HtcDialer", "setOnKeyListener", e);
        }

        initAccumulator();
    }

}
