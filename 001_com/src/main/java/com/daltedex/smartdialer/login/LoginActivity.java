/*
 * Signs a user in with a phone number and a verification code sent by SMS, then returns a result
 * to the activity that launched it. A valid number lets the user run SendCodeTask, which requests
 * a code and starts a 60-second countdown on the send button. A receiver for incoming SMS pulls
 * the code out of the message into the code field. LoginTask then submits the number and code,
 * stores the returned secret and number through LoginUtil, and finishes with RESULT_OK. Two text
 * watchers and mTimer decide together when each button is enabled.
 */
package com.daltedex.smartdialer.login;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.smartdialer.net.cmd.HttpCmdLogin;
import com.daltedex.smartdialer.net.cmd.HttpCmdVerification;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.ResUtil;
import com.daltedex.smartdialer.utils.debug.TLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity
{
    private TextView mSendCodeButton;

    private TextView mLoginButton;

    private EditText mPhoneInputView;

    private EditText mCodeInputView;

    /**
     * Compiled in onCreate and used by judgeNumberAndAlert with matches(), so the whole input must
     * fit the pattern, not just part of it.
     */
    private Pattern mPattern;

    /**
     * Taken from the phone field when login is clicked; LoginTask sends it and saves it on
     * success, so later edits to the field do not change what was submitted.
     */
    private String mPhoneNumber;

    /**
     * Null means no countdown has started, or the last send failed and the countdown was
     * cancelled; both cases let the phone watcher re-enable the send button.
     */
    private DaltedexCountDownTimer mTimer;

    /**
     * Built in onCreate from a string resource; its first capture group must hold the code inside
     * an SMS body.
     */
    private Pattern mCaptchaPattern;

    private LinearLayout mRootView;

    /**
     * Created on the first login attempt and reused on later ones; it is attached to mRootView
     * only while a LoginTask runs.
     */
    private View mLoadingView;

    /**
     * These four fields and mCallback are filled from the launching intent's extras in
     * processIntent.
     */
    private int mLoginType;

    private boolean mLoginShowGuide;

    private String mLoginNumber;

    private String mCallback;

    private String mTitle;

    /**
     * Values for the LOGIN_TYPE extra; an intent without that extra yields TYPE_LOGIN_DEFAULT.
     */
    public static final int TYPE_LOGIN_DEFAULT = 0;

    public static final int TYPE_LOGIN_BING = 1;

    public static final int TYPE_LOGIN_VOIP = 2;

    /**
     * Keys under which callers pass extras; CALLBACK is also the key used in the result intent.
     */
    public static final String EXTRA_PHONE = "phone";

    public static final String EXTRA_TITLE = "title";

    public static final String LOGIN_TYPE = "type";

    public static final String SHOW_GUIDE = "show_guide";

    public static final String CALLBACK = "callback";

    /**
     * Codes compared against the "result_code" integer in the server's JSON reply.
     */
    public static final int RESULT_CODE_OK = 2000;

    public static final int RESULT_CODE_SERVICE_OVER_LIMIT = 4100;

    public static final int RESULT_CODE_PHONE_FORMAT_ERROR = 4101;

    /**
     * Uses the same value as RESULT_CODE_PHONE_FORMAT_ERROR, so the meaning depends on the task:
     * LoginTask treats 4101 as an expired code and SendCodeTask treats it as a bad phone format.
     */
    public static final int RESULT_CODE_AUTH_VERIFICATION_EXPIRED = 4101;

    public static final int RESULT_CODE_INPUT_INSUFFIENT = 4102;

    public static final int RESULT_CODE_DATA_NOT_FOUND = 4103;

    public static final int RESULT_CODE_AUTH_AUTHORIZE_FAIL = 4104;

    /**
     * Sends the number and code to the server off the UI thread and shows a spinning loading view
     * while the request runs.
     */
    private class LoginTask extends AsyncTask<Void, Void, JSONObject> {

        private String mCode;

        @Override
        protected void onPreExecute() {
            // Read on the UI thread before doInBackground starts, because views must not be
            // touched from the worker thread.
            mCode = mCodeInputView.getText().toString();
            // Detaches any loading view left from an earlier attempt so that addView below does
            // not add a view that already has a parent.
            removeLoadingView();
            if (mLoadingView == null) {
                mLoadingView = createLoadingView(true);
            }
            // Spins the image a full turn about its own center each second, with no end and no
            // easing.
            RotateAnimation rotate =
                    new RotateAnimation(0.0f, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatMode(Animation.RESTART);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(1000);
            ((ViewGroup)mLoadingView).getChildAt(0).startAnimation(rotate);
            LayoutParams layoutParams =
                    new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            mRootView.addView(mLoadingView, layoutParams);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject result = null;
            HttpCmdLogin cmd = new HttpCmdLogin(LoginActivity.this,
                    mPhoneNumber, mCode);
            // A failed request leaves result null, and onPostExecute then shows the generic
            // network message.
            if (cmd.execute()) {
                result = (JSONObject)cmd.getResult();
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute when the task is cancelled, so the spinner must also
            // be removed here.
            removeLoadingView();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            removeLoadingView();
            // Stays -1 when there is no reply or no "result_code", and -1 matches no case, so the
            // generic alert set on the next line is shown.
            int errorCode = -1;
            String alert = ResUtil.getString(LoginActivity.this, "daltedex_network_other");
            if (result != null) {
                try {
                    errorCode = result.getInt("result_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (errorCode) {
                    case RESULT_CODE_OK:
                        String key = "";
                        try {
                            key = result.getString("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Saves the "result" string as the secret together with the submitted
                        // number, then ends the activity with RESULT_OK; no toast is shown on
                        // success.
                        LoginUtil.setSecret(key);
                        LoginUtil.setPhoneNumber(mPhoneNumber);
                        finish(true);
                        return;
                    case RESULT_CODE_AUTH_AUTHORIZE_FAIL:
                        alert = ResUtil.getString(LoginActivity.this, "daltedex_login_authorize_fail");
                        break;
                    // Reached for 4101; any code not listed here, such as 4100, keeps the generic
                    // alert.
                    case RESULT_CODE_AUTH_VERIFICATION_EXPIRED:
                        alert =
                                ResUtil.getString(LoginActivity.this,
                                        "daltedex_login_verification_expired");
                        break;
                    case RESULT_CODE_DATA_NOT_FOUND:
                        alert = ResUtil.getString(LoginActivity.this, "daltedex_login_data_not_found");
                        break;
                    case RESULT_CODE_INPUT_INSUFFIENT:
                        alert =
                                ResUtil.getString(LoginActivity.this,
                                        "daltedex_login_code_input_insuffient");
                        break;
                }
            }
            // Every outcome except success ends in a short toast, and the user stays on the screen
            // to try again.
            Toast.makeText(LoginActivity.this, alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server to send a code to the typed number. The countdown starts before the request,
     * so the send button stays disabled while the request is in flight.
     */
    private class SendCodeTask extends AsyncTask<Void, Void, JSONObject> {

        private void countDown() {
            mSendCodeButton.setEnabled(false);
            // Runs 60 000 ms with a tick every 1 000 ms; the send button stays disabled until
            // onFinish or a failed reply turns it back on.
            mTimer = new DaltedexCountDownTimer(60 * 1000, 1000);
            mTimer.start();
        }

        @Override
        protected void onPreExecute() {
            countDown();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject result = null;
            // Reads the phone field at request time instead of mPhoneNumber, which is only set
            // when login is clicked.
            HttpCmdVerification cmd = new HttpCmdVerification(LoginActivity.this,
                    mPhoneInputView.getText().toString());
            if (cmd.execute()) {
                result = (JSONObject)cmd.getResult();
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            String alert = ResUtil.getString(LoginActivity.this, "daltedex_network_other");
            int errorCode = -1;
            if (result != null) {
                try {
                    errorCode = result.getInt("result_code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (errorCode) {
                    case RESULT_CODE_OK:
                        alert =
                                ResUtil.getString(LoginActivity.this,
                                        "daltedex_verification_send_ok");
                        break;
                    case RESULT_CODE_PHONE_FORMAT_ERROR:
                        alert =
                                ResUtil.getString(LoginActivity.this,
                                        "daltedex_verification_phone_format_error");
                        break;
                    case RESULT_CODE_SERVICE_OVER_LIMIT:
                        alert =
                                ResUtil.getString(LoginActivity.this,
                                        "daltedex_verification_over_limit");
                        break;
                }
            }

            // Any reply other than OK, including no reply at all, stops the countdown and lets the
            // user ask again at once; setting mTimer to null is what lets the phone watcher
            // re-enable the button later.
            if (errorCode != RESULT_CODE_OK) {
                mSendCodeButton.setText(ResUtil.getString(LoginActivity.this,
                        "daltedex_validation_code_requery"));
                mSendCodeButton.setEnabled(true);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
            Toast.makeText(LoginActivity.this, alert, Toast.LENGTH_SHORT).show();
            super.onPostExecute(result);
        }

    }

    /**
     * Shows the seconds left on the send button and records when the countdown ends, so the phone
     * watcher knows it may enable the button again.
     */
    private class DaltedexCountDownTimer extends CountDownTimer
    {
        /**
         * Only becomes true when onFinish runs; cancel() leaves it false, which is why a cancelled
         * timer is also dropped to null.
         */
        private boolean mIsFinished = false;

        public DaltedexCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public boolean isFinished() {
            return mIsFinished;
        }

        @Override
        public void onFinish() {
            mSendCodeButton.setText(ResUtil.getString(LoginActivity.this,
                    "daltedex_validation_code_requery"));
            mSendCodeButton.setEnabled(true);
            mIsFinished = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder: with 42 300 ms left, the format string gets
            // 42.
            mSendCodeButton.setText(String.format(ResUtil.getString(LoginActivity.this,
                    "daltedex_validation_code_countdown"), millisUntilFinished / 1000));
        }
    }

    /**
     * Ends the activity with RESULT_OK or RESULT_CANCELED. In both cases the caller's callback
     * string comes back under CALLBACK so it can match the reply to its request.
     */
    private void finish(boolean success) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(CALLBACK, mCallback);
        intent.putExtras(bundle);
        if (success) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * Reads incoming SMS while the activity exists and fills in the verification code when a
     * message matches mCaptchaPattern.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                // "pdus" holds one raw byte array per part of the message.
                Object[] objs = (Object[])bundle.get("pdus");
                if (objs == null)
                    return;

                StringBuffer sb = new StringBuffer();
                // A long SMS arrives in several parts, so the bodies are joined in order before
                // matching; a code split across two parts is still found.
                for (Object obj : objs) {

                    byte[] pdu = (byte[])obj;
                    if (pdu != null) {
                        // A part that cannot be parsed is skipped and the rest are still joined.
                        try {
                            SmsMessage msg = SmsMessage.createFromPdu(pdu);
                            sb.append(msg.getMessageBody());
                        } catch (Exception e) {
                            // mute
                        } catch (OutOfMemoryError e) {
                            // mute
                        }

                    }
                }
                String message = sb.toString();
                Matcher captchaMather = mCaptchaPattern.matcher(message);
                if (captchaMather.find()) {
                    String captchaCode = captchaMather.group(1);
                    if (mCodeInputView != null) {
                        // Setting the text fires mCodeInputWatcher, which enables login if the
                        // phone field is not empty.
                        mCodeInputView.setText(captchaCode);
                    }
                }
                if (!TextUtils.isEmpty(message)) {

                }
            }
        }
    };

    /**
     * Returns true only for a non-empty number that fully matches mPattern. An empty number
     * returns false with no message. A mismatch marks the field with an alert icon and shows a
     * toast.
     */
    private boolean judgeNumberAndAlert(String numberString) {
        boolean result = false;
        if (!TextUtils.isEmpty(numberString)) {
            Matcher matcher = mPattern.matcher(numberString);
            if (matcher.matches()) {
                result = true;
            } else {
                // Keeps the phone icon on the left and puts the alert icon on the right;
                // mPhoneNumberWatcher removes that right icon as soon as the text changes.
                mPhoneInputView.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(
                                ResUtil.getDrawableId(LoginActivity.this, "daltedex_phone_icon")),
                        null,
                        getResources().getDrawable(
                                ResUtil.getDrawableId(LoginActivity.this, "daltedex_alert")), null);
                Toast.makeText(
                        LoginActivity.this,
                        ResUtil.getString(LoginActivity.this, "daltedex_number_invalid_hint"),
                        Toast.LENGTH_SHORT).show();
            }
        }

        return result;
    }

    /**
     * Serves both buttons and tells them apart by comparing the view id with ids looked up by
     * resource name.
     */
    private android.view.View.OnClickListener mClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == ResUtil.getTypeId(LoginActivity.this, "daltedex_query")) {
                String number = mPhoneInputView.getText().toString();
                if (judgeNumberAndAlert(number)) {
                    // The number is checked first, so an invalid number gets its own alert even
                    // when the network is down.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        Toast.makeText(
                                LoginActivity.this,
                                ResUtil.getString(LoginActivity.this,
                                        "daltedex_network_unavailable"), Toast.LENGTH_SHORT).show();
                    } else {
                        SendCodeTask sendCodeTask = new SendCodeTask();
                        sendCodeTask.execute();
                    }
                }
            } else if (v.getId() == ResUtil.getTypeId(LoginActivity.this, "daltedex_login_btn")) {
                String number = mPhoneInputView.getText().toString();
                if (judgeNumberAndAlert(number)) {
                    // Login starts only when the code has exactly 4 characters; any other length
                    // does nothing and shows no message.
                    if (!TextUtils.isEmpty(mCodeInputView.getText())
                            && mCodeInputView.getText().length() == 4) {
                        // Captured here so LoginTask and the later save use the number that was
                        // valid at click time.
                        mPhoneNumber = mPhoneInputView.getText().toString();
                        LoginTask loginTask = new LoginTask();
                        loginTask.execute();
                    }
                }
            }
        }
    };

    /**
     * Must run after the views are found, because setting the phone text fires
     * mPhoneNumberWatcher, which uses both buttons and the code field.
     */
    private void processIntent() {
        mLoginType = getIntent().getIntExtra(LOGIN_TYPE, TYPE_LOGIN_DEFAULT);
        mLoginShowGuide = getIntent().getBooleanExtra(SHOW_GUIDE, false);
        mLoginNumber = getIntent().getStringExtra(EXTRA_PHONE);
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mCallback = getIntent().getStringExtra(CALLBACK);
        // A prefilled number therefore enables the send button at once through the watcher.
        mPhoneInputView.setText(mLoginNumber);
    }

    /**
     * Dims a disabled button by setting its background alpha to 100 out of 255; enabling it
     * restores full opacity.
     */
    private void setButtonEnabled(TextView v, boolean enabled) {
        v.setEnabled(enabled);
        if (enabled) {
            v.getBackground().setAlpha(255);
        } else {
            v.getBackground().setAlpha(100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TLog.i("LoginActivity", "onCreate");
        super.onCreate(savedInstanceState);
        
        boolean intentActionbar = PrefUtil.getKeyBoolean("ENABLE_ACTIONBAR");
        // Android requires window features to be requested before setContentView, so this check
        // comes first.
        if (!intentActionbar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(ResUtil.getLayoutId(this, "specific_daltedex_activity_login"));
        ActionBar actionbar = null;
        // The ENABLE_ACTIONBAR preference chooses between the system action bar and the layout's
        // own title bar; both paths end in finish(false) when the user navigates back.
        if (intentActionbar) {
            actionbar = getActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(false);
        } else {
            findViewById(
                    getResources().getIdentifier("titlebar", "id", this.getPackageName()))
                    .setVisibility(View.VISIBLE);
        }
        if (intentActionbar) {
            actionbar.setTitle("登陆");
        } else {
            ((TextView)findViewById(getResources().getIdentifier("titlebar_text", "id",
                    this.getPackageName()))).setText("登陆");
            // Tapping the custom title bar cancels the login, like the back key.
            findViewById(
                    getResources().getIdentifier("titlebar_layout", "id", this.getPackageName()))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish(false);
                        }
                    });
        }
        // Accepts "1" plus ten digits, with or without a "+86" prefix: "10000000000" and
        // "+8610000000000" match, while "20000000000" or a 10-digit number do not.
        mPattern = Pattern.compile("(\\+86|)1\\d{10}");
        mCaptchaPattern =
                Pattern.compile(ResUtil.getString(this, "daltedex_captcha_message_template"));
        mRootView =
                (LinearLayout)findViewById(ResUtil.getTypeId(LoginActivity.this,
                        "daltedex_login_root"));
        mPhoneInputView =
                ((EditText)findViewById(ResUtil.getTypeId(LoginActivity.this,
                        "daltedex_phone_number")));
        mPhoneInputView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mPhoneInputView.setCompoundDrawablesWithIntrinsicBounds(getResources()
                            .getDrawable(
                                    ResUtil.getDrawableId(LoginActivity.this, "daltedex_phone_icon")),
                            null, null, null);
                } else {
                    if (!TextUtils.isEmpty(mPhoneInputView.getText())) {
                        String number = mPhoneInputView.getText().toString();
                        judgeNumberAndAlert(number);
                    }
                }
            }
        });
        // The watchers are added before the initial text is set in processIntent so that a
        // prefilled number updates the buttons.
        mPhoneInputView.addTextChangedListener(mPhoneNumberWatcher);
        mCodeInputView =
                (EditText)findViewById(ResUtil.getTypeId(LoginActivity.this, "daltedex_validation_code"));
        mCodeInputView.addTextChangedListener(mCodeInputWatcher);
        mSendCodeButton =
                (TextView)findViewById(ResUtil.getTypeId(LoginActivity.this, "daltedex_query"));
        // Both buttons start disabled; only the text watchers turn them on.
        setButtonEnabled(mSendCodeButton, false);
        mSendCodeButton.setOnClickListener(mClickListener);
        mLoginButton =
                (TextView)findViewById(ResUtil.getTypeId(LoginActivity.this, "daltedex_login_btn"));
        mLoginButton.setOnClickListener(mClickListener);
        setButtonEnabled(mLoginButton, false);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Asks for the highest priority among receivers of this broadcast, so this one runs as
        // early as possible.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mReceiver, intentFilter);
        processIntent();
    }

    @Override
    protected void onDestroy() {
        TLog.i("LoginActivity", "onDestroy");
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the receiver is never left registered
        // after the activity is gone.
        unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled as a cancel so the caller still gets the callback extra rather than a
        // bare cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button cancels the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            finish(false);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Turns login on only when both fields have text; emptying the code turns it off. When the
     * phone field is empty it changes nothing, because the phone watcher has already turned login
     * off.
     */
    private TextWatcher mCodeInputWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                setButtonEnabled(mLoginButton, false);
            } else if (!TextUtils.isEmpty(mPhoneInputView.getText())) {
                setButtonEnabled(mLoginButton, true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    private TextWatcher mPhoneNumberWatcher = new TextWatcher() {

        // Clears the error icon, then enables buttons from the current state: login needs both
        // fields filled, and sending needs a number and no countdown running.
        @Override
        public void afterTextChanged(Editable s) {
            // The array holds the left, top, right and bottom drawables; index 2 is the right
            // side, where judgeNumberAndAlert puts the alert icon.
            Drawable[] drawables = mPhoneInputView.getCompoundDrawables();
            if (drawables != null && drawables[2] != null) {
                mPhoneInputView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], null, null,
                        null);
            }
            if (TextUtils.isEmpty(s)) {
                setButtonEnabled(mSendCodeButton, false);
                setButtonEnabled(mLoginButton, false);
            } else {
                if (!TextUtils.isEmpty(mCodeInputView.getText())) {
                    setButtonEnabled(mLoginButton, true);
                }
                // A running countdown keeps the send button disabled even while the number is
                // being edited.
                if ((mTimer != null && mTimer.isFinished()) || mTimer == null) {
                    setButtonEnabled(mSendCodeButton, true);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Removes the spinner from the root layout if it is attached there.
     */
    private void removeLoadingView() {
        mRootView.removeView(mLoadingView);
    }

    /**
     * Builds a vertical layout with the spinner image first and an optional text label below it.
     * LoginTask relies on the image being child 0.
     */
    private View createLoadingView(boolean hasPrompt) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(
                ResUtil.getDrawableId(this, "daltedex_loading_circle")));
        LayoutParams imageLayoutParams =
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layout.addView(imageView, imageLayoutParams);
        if (hasPrompt) {
            TextView prompt = new TextView(this);
            prompt.setTextColor(getResources().getColor(
                    ResUtil.getResouceId(this, "daltedex_loading_text_color", "color")));
            // getDimension already returns pixels, so the size is set in PX units to keep it from
            // being scaled a second time.
            prompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(ResUtil.getDimenId(this, "daltedex_basic_text_size_6")));
            prompt.setText(getString(ResUtil.getStringId(this, "daltedex_loading_text")));
            LayoutParams textLayoutParams =
                    new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            textLayoutParams.topMargin =
                    getResources().getDimensionPixelOffset(
                            ResUtil.getDimenId(this, "daltedex_loading_view_margin"));
            layout.addView(prompt, textLayoutParams);
        }

        return layout;
    }
}
