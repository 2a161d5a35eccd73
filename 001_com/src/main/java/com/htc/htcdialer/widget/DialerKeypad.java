/*
 * Hosts the dialer's input panels as indexed children and shows one at a time. Type.index doubles
 * as the child position: handwriting sits at 0, the dial pad at 1 and QWERTY at 2, and every
 * lookup, hide and show goes through that mapping. During inflation the dial-pad stub is filled
 * with the normal or big layout chosen by isBigDialPad(), which combines orientation, car mode and
 * a flag kept in shared preferences. Each keypad button gets tone and input-key tags plus wrapper
 * listeners that forward to control listeners registered later, so taps do nothing until
 * setKeypadListeners is called. Configuration changes rebuild the dial pad and rebind its buttons.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.htcdialer.Dialer;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.HtcIpDialActivity;
import com.htc.htcdialer.R;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.HWRUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.widget.keypadbtn.HtcKeypadBgBtn;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib2.configuration.HtcWrapConfiguration;

public class DialerKeypad extends LinearLayout {

    private static final String TAG = "DialerKeypad";
    private static final boolean SECURITY_DEBUG = false;

    /**
     * Panel selector whose index is the child position passed to getChildAt. UNDEFINEDE's -1 is
     * out of range, so getChildAt returns null for it, and setType relies on that to skip hiding
     * when nothing has been shown yet.
     */
    public static enum Type {
        UNDEFINEDE(-1), HANDWRITING(0), DIAL_KEYPAD(1), QWERTY_KEYPAD(2);
        public int index;

        private Type(final int index) {
            this.index = index;
        }
    }

    //just toggle if the keypad is visible or not, not related to the text input method
    private Type mType = Type.UNDEFINEDE;
    
    /**
     * Preferences handle shared by all instances, created once from the first context passed to
     * getBigDialPadPref.
     */
    public static SharedPreferences mBigDilPadPref;
    /**
     * Raw big-pad flag; isBigDialPad() also requires portrait and no car mode before it takes
     * effect.
     */
    public static boolean mIsBigDialPad= false;
    public static final String DIALR_FOOTER_HEIGHT = "dialer_footer_height";
    public static final String DIALER_HANDWRITING_HEIGHT = "dialer_handwriting_height";
    
    private Configuration mConfig = new Configuration();
    private View.OnKeyListener mControlOnKeyListener;
    private View.OnClickListener mControlOnClickListener;
    private View.OnLongClickListener mControlOnLongClickListener;
    private View.OnTouchListener mControlOnTouchListener;

    public static final int TONE_DURATION = 150;

    public DialerKeypad(Context context) {
        super(context);
        init();
    }

    public DialerKeypad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors before any children exist, so the keypad switch inside
     * setBigDialPad finds no dial-pad child and changes nothing here; the layout choice is
     * actually made in onFinishInflate.
     */
    private void init() {
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (DEBUG)
            Log.d(TAG, "init(): this view is initialized");

        // Get BigDialPadPod preference setting
        initBigDialPadPreference();
        
        // Initial visibility comes from an integer resource, so it can differ per configuration;
        // the value must be one of the View visibility constants.
        int visibility = getResources().getInteger(R.integer.keypad_visible);
        setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (DEBUG)
            Log.d(TAG, "onFinishInflate():");

        int layoutId = R.layout.specific_htc_keypad;

        if (isBigDialPad()) {
            layoutId = R.layout.specific_htc_keypad_big;
        }

        if (DEBUG)
            Log.d(TAG, "layoutId is "+layoutId);

        if (DEBUG)
            Log.d(TAG, "child count is "+getChildCount());

        // The child at DIAL_KEYPAD.index must be a ViewStub or this cast throws; inflating
        // replaces the stub at the same position, so the dial pad stays at index 1.
        ViewStub vs = ((ViewStub)getChildAt(Type.DIAL_KEYPAD.index));
        vs.setLayoutResource(layoutId);
        vs.inflate();

        if (DEBUG)
            Log.d(TAG, "keypadView.getHeight() " + vs.getHeight());

        // Tags and listeners can only be attached after inflation, because the buttons exist only
        // from this point.
        initKeypadButton(this);
        vs.setVisibility(View.VISIBLE);

        // The handwriting stub is inflated only when the handwriting library is present; otherwise
        // child 0 stays an uninflated ViewStub.
        if (HWRUtils.isHWRLibExist()) {
            ViewStub hwpVS = (ViewStub) getChildAt(Type.HANDWRITING.index);
            if (hwpVS != null) {
                hwpVS.inflate();
            }
        }
    }

    /**
     * QWERTY is chosen only when the Dialer flag is set, car mode UI is off and the screen is
     * portrait. For example, landscape with the flag set falls back to the dial pad.
     */
    public void toggleKeypad() {
        if (Dialer.mIsQwertyPad && !DialerApp.shouldShowCarModeUI() && ConfigUtils.isPortrait()) {
            setType(Type.QWERTY_KEYPAD, false);
        } else {
            setType(Type.DIAL_KEYPAD, false);
        }
    }

    /**
     * The height is recomputed first, and force makes the panel re-show even when this type is
     * already current.
     */
    public void toggleHandwriting(Type type) {
        setHandWritingHeight();
        setType(type, true);
    }

    public void toggleQwerty() {
        setType(Type.QWERTY_KEYPAD, false);
    }
    
    /**
     * Hides the panel currently shown before showing the requested one, so these calls leave one
     * panel visible. Without force, asking for the current type does nothing; the requested type
     * must have a child at its index.
     */
    private void setType(Type type, boolean force) {
        if (mType == null || mType != type || force) {
            if (getKeypad() != null) {
                getKeypad().setVisibility(View.GONE);
            }
            getChildAt(type.index).setVisibility(View.VISIBLE);
            mType = type;
        }
    }

    public Type getCurrentType() {
        return mType != null ? mType : null;
    }
    
    /**
     * Returns the panel last shown by setType, or null while mType is UNDEFINEDE.
     */
    private View getKeypad() {
        return mType != null ? getChildAt(mType.index) : null;
    }
    
    /**
     * Handwriting is made INVISIBLE rather than GONE, so it keeps its layout space; other types
     * are left unchanged.
     */
    public void onRecieveFromIME(){
        if(mType == Type.HANDWRITING)
            getKeypad().setVisibility(View.INVISIBLE);
        
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public View getDialKeypad(){
        return getChildAt(Type.DIAL_KEYPAD.index);
    }
    
    /**
     * The file is opened once and cached in the static field, so the context passed on later calls
     * is ignored.
     */
    private SharedPreferences getBigDialPadPref(Context cont) {
        if (mBigDilPadPref == null) {
            mBigDilPadPref = cont.getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
        }
        return mBigDilPadPref;
    }

    /**
     * Reads the stored flag, which defaults to false, and reapplies it through setBigDialPad; that
     * call also writes the value back and switches the keypad.
     */
    public void initBigDialPadPreference() {
        boolean bol = getBigDialPadPref(getContext()).getBoolean("IsBigDialPad", false);
        if (DEBUG)
            Log.d(TAG, "preferences_bigdialpad IsBigDialPad="+bol);
        setBigDialPad(bol);
    }

    /**
     * In simple mode the stored value is forced to false while the in-memory flag is forced to
     * true. For example, bol=true in simple mode stores false but sets mIsBigDialPad to true;
     * outside simple mode both follow bol.
     */
    public void setBigDialPad(boolean bol){
        SharedPreferences.Editor editor = getBigDialPadPref(getContext()).edit();
        if (editor != null) {
            if( !isSimpleMode() ){
                editor.putBoolean("IsBigDialPad",bol);
                editor.apply();
                if (DEBUG)
                    Log.d(TAG, "IsBigDialPad="+bol);
            }else{
                editor.putBoolean("IsBigDialPad",false);
                editor.apply();                
            }
        }
        mIsBigDialPad = bol || isSimpleMode();
        if( !bol && DEBUG )
            Log.d(TAG, "isSimpleMode = "+mIsBigDialPad);
        
        // switch keypad widget
        switchKeypadByBigDialPadFlag(false);
    }

    /**
     * Keeps the dial-pad child in line with isBigDialPad(). The current child's id is compared
     * with the big or normal container id, and on a mismatch, or when forced, the child is
     * replaced by the matching layout at the same index. For example, rotating to landscape with
     * the flag set makes isBigDialPad() false, so the big pad's id no longer matches
     * keypad_btn_layout and the normal pad is inflated.
     */
    private void switchKeypadByBigDialPadFlag(boolean forceSwitch) {
        boolean reInflate = forceSwitch;
        boolean isBigDialPad = isBigDialPad();
        int bigDialPadViewId = isBigDialPad ? R.id.keypad_btn_layout_big : R.id.keypad_btn_layout;
        int layoutId = isBigDialPad ? R.layout.specific_htc_keypad_big : R.layout.specific_htc_keypad; 

        // remove normal keypad or big keypad
        View keypad = getDialKeypad();
        // The root views of the two layouts must carry keypad_btn_layout and
        // keypad_btn_layout_big, otherwise every call sees a mismatch and rebuilds.
        if ( keypad != null && keypad.getId() != bigDialPadViewId ) {
            ViewGroup parent = (ViewGroup)keypad.getParent();
            parent.removeView(keypad);
            reInflate = true;
            keypad = null;
        }

        if (reInflate) {
            // Only reached in the forced case with a matching id, where the old child still has to
            // be removed before its replacement is added.
            if(keypad != null){
                ViewGroup parent = (ViewGroup)keypad.getParent();
                parent.removeView(keypad);
            }

            // inflate normal keypad or big keypad
            View keypadLayout = LayoutInflater.from(getContext()).inflate(layoutId,this, false);
            keypadLayout.setVisibility((mType == Type.HANDWRITING || mType == Type.QWERTY_KEYPAD) ? View.GONE : View.VISIBLE);
            addView(keypadLayout,Type.DIAL_KEYPAD.index);
            // The new buttons need tags and wrapper listeners again; registered control listeners
            // carry over because the wrappers read the fields at event time.
            initKeypadButton(this);
        }
        
    }
    
    /**
     * Sizes the handwriting panel like the dial pad it replaces. The base height is the big or
     * normal keypad dimension, each with a variant for devices without soft keys, and it is then
     * adjusted by ViewUtils.updateKeypadHeightForMultipleWindows.
     */
    private void setHandWritingHeight() {
            if (HWRUtils.isHWRLibExist()) {
                View HwpView = getChildAt(Type.HANDWRITING.index);

                if( HwpView != null){
                    int KeypadHeight = (int) this.getResources().getDimension(R.dimen.keypad_height);
                    int insertHeight = 0;
                    if (isBigDialPad()) {
                        if (DialerApp.getInstance().hasSoftKey) {
                            insertHeight = (int) this.getResources().getDimension(R.dimen.big_dial_pad_high);
                        } else {
                            insertHeight = (int) this.getResources().getDimension(R.dimen.big_dial_pad_high_notouch);
                        }
                    } else {
                        if (DialerApp.getInstance().hasSoftKey) {
                            insertHeight = (int) this.getResources().getDimension(R.dimen.keypad_height);
                        } else {
                            insertHeight = (int) this.getResources().getDimension(R.dimen.keypad_height_notouch);
                        }
                    }
                    Configuration config = this.getContext().getResources().getConfiguration();
                    insertHeight = (int) ViewUtils.updateKeypadHeightForMultipleWindows(getContext(), insertHeight);

                    LinearLayout.LayoutParams layoutParam = null;
                    // Replaces any existing params; the width always matches the parent.
                    layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, insertHeight);
                    HwpView.setLayoutParams(layoutParam);
                }
            }
    }

    /**
     * Static, so it reads only the static flag and global state, and callers need no instance.
     */
    public static boolean isBigDialPad() {
        //bigPad only in porticalMode, no bigPad in landscape      
    	return ConfigUtils.isPortrait() && !DialerApp.shouldShowCarModeUI() && mIsBigDialPad;
    }
    
    /**
     * A null parent returns without touching any button. Digits 1 to 9 and 0 use the digit as both
     * tone and input key.
     */
    public void initKeypadButton(View parent){
        if(parent == null){
            if (DEBUG)
                Log.d(TAG," initKeypadButton ()... parent = "+parent);
            return;          
        }
        
        initKeypadButton( parent.findViewById(R.id.one), 1,1);	
		
		// goneIpIcon searches this view's own tree rather than parent.
		goneVoiceMailImg(parent);
		goneIpIcon();
		initKeypadButton(parent.findViewById(R.id.two), 2,2);
        initKeypadButton( parent.findViewById(R.id.three), 3,3);
        initKeypadButton(parent.findViewById(R.id.four), 4,4);
        initKeypadButton(parent.findViewById(R.id.five), 5,5);
        initKeypadButton(parent.findViewById(R.id.six), 6,6);
        initKeypadButton( parent.findViewById(R.id.seven),7,7);
        initKeypadButton( parent.findViewById(R.id.eight), 8,8);
        initKeypadButton(parent.findViewById(R.id.nine), 9,9);
        
        // star key: tone 10, input key 13
        initKeypadButton( parent.findViewById(R.id.img_1x1), 10,13);
        initKeypadButton( parent.findViewById(R.id.zero), 0, 0);
        // The pound key uses 11 for both values, unlike the star key.
        initKeypadButton(parent.findViewById(R.id.img_1x2), 11,11);  
    }
    
    /**
     * A button id missing from the layout yields null from the helper, which then sets no
     * listeners.
     */
    public void initKeypadButton(View ctrl, final int tone,final int inputkey){
        View ctrl1 = findViewAndSetupListener3(ctrl);
        setTone(ctrl1, new Integer(tone));
        setInputKey(ctrl1, new Integer(inputkey));
    }

    /**
     * Installs the four shared wrapper listeners. The same instances serve every button, so the
     * view passed to each callback is how callers tell keys apart.
     */
    private View findViewAndSetupListener3 (View aInParent){
        View v = null;
        if (aInParent != null){
            v = aInParent;
            v.setOnClickListener(mKeypadOnClickListener);
            v.setOnLongClickListener(mkeypadOnLongClickListener);
            v.setOnTouchListener(mKeypadOnTouchListener);
            v.setOnKeyListener (mKeypadOnKeyListener);
        }
        return v;
    }
    
    /**
     * Forwards only when a car-mode listener is set. It always returns false, so the key event
     * goes on to normal handling even after that listener has seen it.
     */
    private View.OnKeyListener mKeypadOnKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (mControlOnKeyListener != null){
               mControlOnKeyListener.onKey(v, keyCode, event);
            }
            return false;
        }
    };

    /**
     * With no control listener registered a tap is ignored.
     */
    private View.OnClickListener mKeypadOnClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            if (mControlOnClickListener != null)
                mControlOnClickListener.onClick(v);
        }
    };

    /**
     * Returns the control listener's result, or false when none is registered, so an unhandled
     * long press leaves normal handling in place.
     */
    private View.OnLongClickListener mkeypadOnLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {

            if (mControlOnLongClickListener != null)
                return mControlOnLongClickListener.onLongClick(v);
            else
                return false;
        }
    };

    private View.OnTouchListener mKeypadOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (mControlOnTouchListener != null)
                return mControlOnTouchListener.onTouch(v, event);
            else
                return false;
        }
    };

    /**
     * Tone and input key are stored as view tags under R.id.tone_key and R.id.input_key and read
     * back by the static getTone and getInputKey.
     */
    private void setTone(View viewToSet, Integer tone) {
        ViewUtils.setTag(viewToSet, R.id.tone_key, tone);
    }
    
    private void setInputKey(View viewToSet, Integer keyval) {
        ViewUtils.setTag(viewToSet, R.id.input_key, keyval);
    }

    /**
     * Hides key one's secondary drawable only when the dual-mode check or the voicemail check
     * passes; otherwise it stays as inflated.
     */
    private void goneVoiceMailImg( View parent){
        if ( parent!=null && (DualModeUtil.isDualModeProject() || DialerUtils.enableVVMForATT( getContext() ) )){
            HtcKeypadBgBtn keypadbutton = ((HtcKeypadBgBtn)parent.findViewById(R.id.one));
            if( keypadbutton!=null )
                keypadbutton.setSecDrawableVisible(false);
        }
    }
    
    /**
     * The pound key's secondary drawable follows HtcIpDialActivity.isEnabled(), while the star
     * key's is always hidden.
     */
    private void goneIpIcon(){
        HtcKeypadBgBtn keypadbutton = null;
        
        keypadbutton = ((HtcKeypadBgBtn)(findViewById(R.id.img_1x2)));
        if(keypadbutton!=null)         
            keypadbutton.setSecDrawableVisible(HtcIpDialActivity.isEnabled());
       
        keypadbutton = ((HtcKeypadBgBtn)(findViewById(R.id.img_1x1)));
        if(keypadbutton!=null)
            keypadbutton.setSecDrawableVisible(false);
    }

    public static int getTone(View parent) { return ViewUtils.getIntTag(parent, R.id.tone_key); }
    public static int getInputKey(View parent) { return ViewUtils.getIntTag(parent, R.id.input_key); }
    
    private final static boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Forced, so every configuration change discards the dial pad and inflates a fresh one;
        // orientation-dependent resources and the portrait-only big-pad rule then take effect.
        switchKeypadByBigDialPadFlag(true);
    }
    
    /**
     * The listener is kept only in landscape with car mode UI; in any other state it is cleared,
     * so the call must be repeated after the mode changes.
     */
    public void setCarModeDPadListener(View.OnKeyListener listener){
        if(ConfigUtils.isLandscape() && DialerApp.shouldShowCarModeUI()){
            mControlOnKeyListener = listener;
        }else{
            mControlOnKeyListener = null;
        }
    }
    
    /**
     * Replaces all three at once; a null argument turns off forwarding for that event kind.
     */
    public void setKeypadListeners(View.OnClickListener onClickListener,
            View.OnLongClickListener onLongClickListener, View.OnTouchListener onTouchListener){
        mControlOnClickListener = onClickListener;
        mControlOnLongClickListener = onLongClickListener;
        mControlOnTouchListener = onTouchListener;
    }
    
    /**
     * The enabled state of each direct child follows the argument: true enables, false disables.
     * Nested views are not touched, and the dial pad must be a ViewGroup.
     */
    public void disableDialerKeypad(boolean enable){
        ViewGroup dialerKeypad = (ViewGroup) getChildAt(Type.DIAL_KEYPAD.index);
        if(dialerKeypad != null){
            int childCount = dialerKeypad.getChildCount();
            for(int i=0;i<childCount;i++){
                View child = dialerKeypad.getChildAt(i);
                child.setEnabled(enable);
            }
        }
    }
    
    /**
     * enable=true hides the overlay and both dividers. enable=false shows the overlay plus the
     * divider for orient, e.g. landscape shows the vertical divider and hides the horizontal one.
     */
    public void enableOverlay(TextView totalOverlay, View verticalDivider, View horizontalDivider, boolean enable, int orient) {
        if (totalOverlay != null) {
            totalOverlay.setVisibility(enable ? View.GONE : View.VISIBLE);
        }

        if (verticalDivider != null) {
            verticalDivider.setVisibility(enable ? View.GONE : orient == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
        }

        if (horizontalDivider != null) {
            horizontalDivider.setVisibility(enable ? View.GONE : orient == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Queries mode 1 through HtcWrapConfiguration with the app's theme wrapper. On HDKException it
     * logs a warning and reports false, so a failed query behaves as normal mode.
     */
    public static boolean isSimpleMode(){
        boolean isSimpleMode = false;
        try {
            isSimpleMode = HtcWrapConfiguration.getMode(DialerApp.getInstance().getContextThemeWrapper(), 1);
            if(DEBUG)
                Log.v(TAG, "isSimpleMode: " + isSimpleMode);
        } catch (HDKLib0Util.HDKException hdke) {
            Log.w(TAG, "isSimpleMode fail to get, return false.");
        }
        return isSimpleMode;
    }
}
