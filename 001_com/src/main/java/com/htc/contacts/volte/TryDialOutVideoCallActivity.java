/*
 * Decides, from an invisible activity, whether a dial request goes out as a video call, a voice
 * call or an edit-before-call screen. onCreate reads the wrapped dial intent and number, then
 * either dials at once, hands off to an edit screen, or binds the presence query service with a
 * 1200 ms fallback to a voice call. Once the service connects, runVerizonCallVTFlow checks
 * provisioning and the VT setting; it may ask the user to enable the setting, and the answer comes
 * back through onActivityResult. goVolteDial, the two query callbacks and mVolteHandler share
 * mIsGoingPressDial, mIsGoingDialOut and mGoingDialIntent, so that whichever of the 500 ms timeout
 * or the query result comes first acts, and the later one is ignored.
 */
package com.htc.contacts.volte;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.IRCSCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.eab.sippresenceservice.service.RCSCapability;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class TryDialOutVideoCallActivity extends Activity {

    public final String TAG = "TryDialOutVideoCallActivity";

    /**
     * Message codes dispatched by mVolteHandler; they only need to be distinct from each other
     * within this handler.
     */
    private static final int MSG_VOLTE_AVAILABILITY_TIMEOUT = 4352;
    private static final int MSG_CABILITY_ENSURE_PROGRESS = 4353;
    private static final int MSG_VOLTE_SHOW_UNAVAILABLE_DLG = 4354;
    private static final int MSG_BINDSERVICE_TIMEOUT = 4355;

    /* For enable VT Setting */
    private static final int ACTIVITY_REQUEST_ENABLING_VT = 0x200001;

    /**
     * Taken from the "dialIntent" extra and required: onCreate calls putExtra on it without a null
     * check, and every dial path copies or sends it.
     */
    private Intent mDialIntent;
    private String mNumber;

    /**
     * Milliseconds goVolteDial waits for a query result before the handler gives up waiting and
     * dials a video call anyway.
     */
    private static final int AVAILABILITY_TIMEOUT = 500;

    /**
     * True from goVolteDial until a result or the timeout handles the request, so repeated taps do
     * not send a second query.
     */
    private boolean mIsGoingPressDial;
    /**
     * Set once a result or the timeout has acted on the request; any later callback or timeout
     * checks it and returns without dialing again.
     */
    private boolean mIsGoingDialOut;	
    /**
     * Intent captured for the pending query, copied by whichever path handles it, then cleared to
     * null.
     */
    private Intent mGoingDialIntent;

    // Support for VoLTE feature
    final String EXTRA_CAHCE_IMS_CALL_ADDRESS = "cache_ims_calladdress";
    /**
     * Set in onServiceConnected and cleared on disconnect and in onDestroy; every query helper
     * below returns false while it is null.
     */
    private ISipPresenceQueryService mService = null;
    /**
     * True while a successful bind has not yet been released by unbindService.
     */
    private boolean mIsBound = false;
    /**
     * Created on the first goVolteDial and reused afterwards; dismissed by whichever path handles
     * the query.
     */
    HtcProgressDialog mVideoCallWaitingDialog = null;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Log.d(TAG, "onCreate");

        // Window features must be requested before setContentView, which is why the window is set
        // up first.
        Window window = getWindow();
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);

            // Transparent background, the activity only hosts dialogs
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // Empty full-screen content view; anything the user sees comes from dialogs or other
        // activities.
        View rootView = new View(this);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootView);

        Intent intent = getIntent();
        mDialIntent = (Intent) intent.getParcelableExtra("dialIntent");
        mNumber = intent.getStringExtra("number");
        // The "fromDialer" flag and the number are added to the wrapped intent so every later dial
        // path carries them.
        mDialIntent.putExtra("fromDialer", true);

        if (!TextUtils.isEmpty(mNumber)) {
            mDialIntent.putExtra("number", mNumber);
        }
        /* CMCC VoLTE skips the video call availability check and dials directly */
        if (FeatureUtil.isCMCCVoLTE()) {
            ContactsUtils.appendExtraForVideoCallIntent(mDialIntent);
            DialUtils.callDirectly(mDialIntent);
            finish();
        } else if (FeatureUtil.isATTEABBehavior()) {
            String telnum =  mNumber;

            // With no "number" extra, the number comes from the dial URI, e.g. data "tel:5551234"
            // gives telnum "5551234".
            if (TextUtils.isEmpty(mNumber))
                telnum = mDialIntent.getData().getSchemeSpecificPart();
        	
            Intent editB4CallIntent = DialUtils.createEditBeforeCallIntent(telnum);
            // If no edit intent can be built, nothing is started, but the activity still finishes.
            if (editB4CallIntent != null)
            	startActivity(editB4CallIntent);
            finish();
        } else {
            /* bind service to query VoLTE */
            bindEABService();

            // This fallback is removed in onServiceConnected and onDestroy; if it fires first
            // while mService is still null, the handler places a plain voice call.
            Message msgBindServiceTimeout = mVolteHandler.obtainMessage(MSG_BINDSERVICE_TIMEOUT, null);
            /* if binding the service takes too long, fall back to a voice call */
            mVolteHandler.sendMessageDelayed(msgBindServiceTimeout, 1200);
        }
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
       Log.d(TAG, "onDestroy");
       // Removing the pending timeout keeps it from dialing after the activity is gone; the unbind
       // happens whenever a bind succeeded and has not been released yet.
       mVolteHandler.removeMessages(MSG_BINDSERVICE_TIMEOUT);
       if (mIsBound) {
           unbindService(mConnection);
           mIsBound = false;
           Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
           mService = null;
       }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable-VT inquiry is handled here; the activity finishes whether or not the
        // user agreed, and on RESULT_OK it only turns the setting on, without placing a call.
        if (ACTIVITY_REQUEST_ENABLING_VT == requestCode) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "onActivityResult :ACTIVITY_REQUEST_ENABLING_VT");
                try {
                    if (mService != null)
                        mService.setVTCallingEnabled(true); // Enabling VT setting
                } catch (RemoteException e) {
                    Log.e(TAG, "remote exceition");
                }
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* Bind EAB Engine's SipPresenceQueryService */
    public void bindEABService() {
        // setPackage makes the intent explicit, so only the service in that package can be bound.
        Intent eabServiceIntent = new Intent("com.htc.volte.intent.action.discover_fetch_contact");
        eabServiceIntent.setPackage("com.htc.eab.sippresenceservice");
        boolean ret = bindService(eabServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
        mIsBound = ret;
        Log.d(TAG, "VoLTE, Bind SipPresenceQueryService result: " + ret);

        // When binding fails, onServiceConnected never runs, so the pending
        // MSG_BINDSERVICE_TIMEOUT is what eventually places the voice call.
        if (!ret) {
           unbindService(mConnection);
           Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
        }
    }

    /* Service connection result */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "VoLTE, onServiceConnected, ComponentName: " + className.getClassName());

            // Cancel the voice-call fallback so it cannot dial while the VT flow below is
            // deciding.
            mVolteHandler.removeMessages(MSG_BINDSERVICE_TIMEOUT);

            /* if the activity was finished while binding, release the connection */
            if (isFinishing()) {
                unbindService(mConnection);
                mIsBound = false;
            } else {
                // Wrap the binder in the AIDL proxy before runVerizonCallVTFlow makes its
                // synchronous queries on it.
                mService = ISipPresenceQueryService.Stub.asInterface(service);
                runVerizonCallVTFlow();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "VoLTE, onServiceDisconnected");
            // Clearing the proxy makes the helper queries return false; no call is placed or
            // retried from here.
            mService = null;
        }
    };
	
    /**
     * Makes a three-way decision from synchronous service queries: not provisioned gives a voice
     * call, provisioned but disabled opens the inquiry screen, otherwise a video call. A
     * RemoteException in a query counts as false, so a failing service leads to the voice-call
     * branch.
     */
    public void runVerizonCallVTFlow() {
        //1. query if isVideoCallProvisioned
        if (!isVideoCallProvisioned()) {
            Log.d(TAG, "dial voice call due to not VT provisioned");
            ContactsUtils.makePhoneCall(TryDialOutVideoCallActivity.this, mDialIntent);	
            finish();
            //2.if isVideoCallProvisioned , check if Enable VT setting?
        } else if (!isVideoCallEnabled()) {
            //2.if VT is disabled, ask the user to enable it
            Intent enableVT = new Intent("com.htc.contacts.action.enabling_vt_inquiry");
            enableVT.putExtra("video_setting_on",false);
            // The activity is not finished here, so it stays alive to receive the result in
            // onActivityResult.
            startActivityForResult(enableVT, ACTIVITY_REQUEST_ENABLING_VT);
            //3.else start video call  
        } else {	
            Log.d(TAG, "dial VT call");
            ContactsUtils.appendExtraForVideoCallIntent(mDialIntent);
            DialUtils.callDirectly(mDialIntent);
            finish();
        }
    }

    // for VoLTE, send query request first, and send MSG_VOLTE_AVAILABILITY_TIMEOUT with a delay time 500ms
    // if no response arrives within 500ms, the handler dismisses the progress dialog and dials the video call
    public void goVolteDial(String number, Intent intent) {
        // for avoid double click issue, we need checking if we are already send query request.
        Log.v(TAG, "volte goVolteDial: " + intent + " mIsGoingPressDial ? " + mIsGoingPressDial);

        // Guard against double taps: further calls are ignored until a result or the timeout sets
        // this back to false.
        if (!mIsGoingPressDial) {
            mIsGoingPressDial = true;
            // Clear the handled flag so the callbacks and the timeout for this new request will
            // act.
            mIsGoingDialOut = false;
            mGoingDialIntent = intent;

            // HtcProgressDialog.show already displays a new dialog; the extra show() below is what
            // redisplays a reused one after an earlier dismiss.
            if (mVideoCallWaitingDialog == null) {
               mVideoCallWaitingDialog = HtcProgressDialog.show(this, "",
                       getText(R.string.va_wait));
            }
            mVideoCallWaitingDialog.show();

            // The timeout is posted before the query is sent, so a query that never answers still
            // ends in a video call after 500 ms.
            Message msgVolteReadyForDialout = mVolteHandler.obtainMessage(MSG_VOLTE_AVAILABILITY_TIMEOUT, intent);
            mVolteHandler.sendMessageDelayed(msgVolteReadyForDialout, AVAILABILITY_TIMEOUT);
            // query video call availability of the number
            queryAndUpdateVideoCallHistory(number);
        }
    }

    /**
     * Sends nothing if the request was already handled. Otherwise it chooses between
     * fetchVideoCallAvailability (answered in mVoLTECallBack) and queryVideoAndIPMECapability
     * (answered in mRCSCallback) by FeatureUtil.isATTEABBehavior(). With no service bound, nothing
     * is sent and the timeout decides.
     */
    public void queryAndUpdateVideoCallHistory(String number) {
        Log.d(TAG, "VoLTE, fetchVideoCallAvailability");
        if (mIsGoingDialOut == true) {
            Log.d(TAG, "VoLTE, fetchVideoCallAvailability timeOut X");
        } else {
            try {
               if (mService != null) {
                   if (!(FeatureUtil.isATTEABBehavior()))
                       mService.fetchVideoCallAvailability(number, mVoLTECallBack);
                   else
                       mService.queryVideoAndIPMECapability(number, mRCSCallback, false);
               }
             } catch (RemoteException e) {
                 e.printStackTrace();
             }
         }
    }

    /* callback for AT&T capability query */
    IRCSCallback mRCSCallback = new IRCSCallback.Stub() {
        // Runs on a binder thread, which is why finish is posted with runOnUiThread and the dialog
        // is shown through mVolteHandler. A null capability returns without touching any state, so
        // the 500 ms timeout still handles the request.
        public void onQueryResult(boolean success, String target, RCSCapability capa)
            throws RemoteException {	 	 
            if (capa == null) {
                Log.e(TAG, "volte RCS Query Result: Failure with Capability is NULL");
                return;
            }

            boolean video_call_availability = capa.isVideoCallCapable();
            Log.v(TAG, "volte RCS Query Result: " + success +" video_call_availability=" + video_call_availability);
            Log.v(TAG, "volte mIsGoingDialOut: " + mIsGoingDialOut + " => " + mGoingDialIntent);

            // The timeout or an earlier result has already dialed, so this late answer is dropped.
            if (mIsGoingDialOut == true)
                return;

	     	 // Need to consider timeout issue
            mVolteHandler.removeMessages(MSG_VOLTE_AVAILABILITY_TIMEOUT);

	     	 // Dismiss the ProgressDialog
            if (mVideoCallWaitingDialog != null && mVideoCallWaitingDialog.isShowing()) {
                mVideoCallWaitingDialog.dismiss();
            }
	     	 
            // Work on a copy so the video extras are not added to mGoingDialIntent, which the
            // unavailable branch passes on unchanged.
            final Intent intent = new Intent(mGoingDialIntent);
            intent.getStringExtra(EXTRA_CAHCE_IMS_CALL_ADDRESS);
	     	
            if (video_call_availability) {
	     	 // Start video call UI
	     	ContactsUtils.appendExtraForVideoCallIntent(intent);
	     	
                Log.v(TAG, "volte, start  video call");
            	DialUtils.callDirectly(intent);

                /* finish the activity on the UI thread */
                runOnUiThread(new Runnable() {
                    public void run() {
                        finish();
                    }
                });
            } else {
                /* show the un-vt-available dialog on the handler */
                Log.v(TAG, "volte, show unavailable dialog");
	     	// Dialogs must be built on the UI thread, so the original intent travels as msg.obj to
	     	// the handler.
	     	Message msgVolteReadyForDialout = mVolteHandler.obtainMessage(MSG_VOLTE_SHOW_UNAVAILABLE_DLG,mGoingDialIntent);
	     	mVolteHandler.sendMessage(msgVolteReadyForDialout);
            }
	     	 
            // Allow a new press, and mark the request handled so the timeout, if still pending,
            // returns early.
            mIsGoingPressDial = false;
            mIsGoingDialOut = true;
            mGoingDialIntent = null;	
        }
    };

    // Callback for Verizon VoLTE part
    // Check Availability callback
    ISipPresenceQueryCallback mVoLTECallBack = new ISipPresenceQueryCallback.Stub() {
        // Mirrors mRCSCallback, running on a binder thread; resultCode is only logged, and the
        // decision rests solely on video_call_availability.
        public void onAvailabilityResult(int resultCode,
                        boolean video_call_availability, String number)
                                        throws RemoteException {

            Log.v(TAG, "volte onAvailabilityResult: " + resultCode + " video_call_availability=" + video_call_availability);
            Log.v(TAG, "volte mIsGoingDialOut: " + mIsGoingDialOut + " => " + mGoingDialIntent);
            if (mIsGoingDialOut == true)
                return;
	        //Need to consider timeout issue
            mVolteHandler.removeMessages(MSG_VOLTE_AVAILABILITY_TIMEOUT);
            //Dismiss the ProgressDialog
            if (mVideoCallWaitingDialog != null && mVideoCallWaitingDialog.isShowing())
                mVideoCallWaitingDialog.dismiss();
	     
            final Intent intent = new Intent(mGoingDialIntent);
            intent.getStringExtra(EXTRA_CAHCE_IMS_CALL_ADDRESS);

            if (video_call_availability) {
                // Start video call UI
            ContactsUtils.appendExtraForVideoCallIntent(intent);

            Log.v(TAG, "volte, start  video call");
            DialUtils.callDirectly(intent);

            /* finish the activity on the UI thread */
            runOnUiThread(new Runnable() {
                public void run() {
                    finish();
                }
            });
            } else {	
                Log.v(TAG, "volte, show unavailable dialog");
                Message msgVolteReadyForDialout = mVolteHandler.obtainMessage(MSG_VOLTE_SHOW_UNAVAILABLE_DLG,mGoingDialIntent);
                mVolteHandler.sendMessage(msgVolteReadyForDialout);
            }

            mIsGoingPressDial = false;
            mIsGoingDialOut = true;
            mGoingDialIntent = null;
        }

        // The extended and capability results are received but ignored.
        public void onAvailabilityResultExt(int resultCode,
                        boolean video_call_availability,
                        boolean audio_call_availability, String number) {
        }

        public void onCapabilityResult(int resultCode, String[] URI,
                        String[] VideoCall, String[] Chat) {
        }
    };

    /**
     * The name comes from the intent's "name" extra, and the number from its "number" extra,
     * falling back to mNumber; a null intent gives "<unknown>" and an empty number. Every button
     * and a cancel finish the activity.
     */
    private void showVideoUnavailabileDialog(final Intent dialIntent) {

        final String name;
        String number_temp;

        if (dialIntent != null) {
            name = dialIntent.getStringExtra("name");
            if (dialIntent.getStringExtra("number") != null)
                     number_temp = dialIntent.getStringExtra("number");
            else
                     number_temp = mNumber;
        } else {
            name = "<unknown>";
            number_temp = "";
        }
        final String number = number_temp;
        HtcAlertDialog.Builder mBuilder = new HtcAlertDialog.Builder(this);
        String temp = name;
        mBuilder.setMessage(this.getString(R.string.volte_availability_timeout_in_call_history, temp, temp));
        mBuilder.setCancelable(true);
        mBuilder.setTitle(R.string.st_warning);
        mBuilder.setNegativeButton(R.string.va_send_message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Builds an SMS compose URI, e.g. number "5551234" gives "smsto:5551234"; if no
                // app handles it, the failure is logged and the activity still finishes.
                final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                                                                "smsto", number, null));
                if (intent != null) {
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Log.i(TAG, "Trying to launch the action intent but activity handler cannot be found", ex );
                    }
                } finish();
            }
			
        });
        mBuilder.setPositiveButton(R.string.va_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        mBuilder.setNeutralButton(R.string.volte_voice_call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The voice-call choice copies the intent and strips the video extras before
                // dialing.
                final Intent intent = new Intent(dialIntent);
                DialUtils.callDirectly(ContactsUtils.removeExtraForVideoCallIntent(intent));
                finish();
            }
        });

        mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
		
        mBuilder.show();
    }

    // handles the bind and availability query timeouts and the unavailable dialog
    private Handler mVolteHandler = new Handler() {
        // Runs on the main thread, since the handler is created while the activity is constructed
        // there; this is why the callbacks route dialog work through it.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BINDSERVICE_TIMEOUT:
                    Log.d(TAG, "MSG_BINDSERVICE_TIMEOUT, dial out directly");
                    // Dial voice only if no connection arrived and the activity is still alive;
                    // otherwise the VT flow or teardown owns the outcome.
                    if (!isFinishing() && mService == null) {
                        ContactsUtils.makePhoneCall(TryDialOutVideoCallActivity.this, mDialIntent);	
                        finish();
                    }
                    break;
                case MSG_VOLTE_AVAILABILITY_TIMEOUT:
                    Log.v(TAG, "MSG_VOLTE_AVAILABILITY_TIMEOUT mIsGoingDialOut? " + mIsGoingDialOut);
                    // A callback already acted on this request, so the timeout does nothing.
                    if (mIsGoingDialOut == true)
                        return;
                    // Dismiss the ProgressDialog
                    if (mVideoCallWaitingDialog != null && mVideoCallWaitingDialog.isShowing())
                        mVideoCallWaitingDialog.dismiss();
                    Log.v(TAG, "timeout , dial video call");	
                    // No answer within 500 ms: the code dials a video call with a copy of the
                    // pending intent, then resets the same state the callbacks reset.
                    final Intent intent = new Intent(mGoingDialIntent);
                    intent.getStringExtra(EXTRA_CAHCE_IMS_CALL_ADDRESS);
                    ContactsUtils.appendExtraForVideoCallIntent(intent);
                    DialUtils.callDirectly(intent);
                    finish();
                    mIsGoingPressDial = false;
                    mIsGoingDialOut = true;
                    mGoingDialIntent = null;
                    break;
                case MSG_VOLTE_SHOW_UNAVAILABLE_DLG:
                    showVideoUnavailabileDialog((Intent)msg.obj);
                    break;
            }
        }
    };

    /**
     * CMCC VoLTE returns true at once; otherwise all four checks must hold, and the three that use
     * the service are false while it is unbound.
     */
    private boolean isVoLTEVideoCallingFunctionEnabled() {
        if(FeatureUtil.isCMCCVoLTE())// CMCC VoLTE skip all verification, just like traditional voice call
            return true;

        boolean volteEnable = isVolteEnableInSettings(); // VoLTE capability
                                                         // setting
        boolean isMobileDataOrVoWifiNetwork = ContactsUtils.isMobileDataEnabaledOrVoWifiNetwork(this);
        boolean isIMSRegister = ContactsUtils.isIMSNetwrokRegistered(this);
        boolean isVideoCallProvisioned = isVideoCallProvisioned();
        
        Log.d(TAG, "volteEnable=" + volteEnable + ",isMobileDataOrVoWifiNetwork=" + isMobileDataOrVoWifiNetwork + ",isIMSRegister=" + isIMSRegister + ",isVideoCallProvisioned=" + isVideoCallProvisioned);

        return (volteEnable && isMobileDataOrVoWifiNetwork && isIMSRegister && isVideoCallProvisioned);
    }

    /**
     * No service or a RemoteException both give false.
     */
    private boolean isVideoCallEnabled() {
        boolean isEnabled = false;
        if (mService != null) {
            try {
                isEnabled = mService.isVTCallingEnabled();
            } catch (RemoteException e) {
                isEnabled = false;
            }
        }
        return isEnabled;
    }

    private boolean isVolteEnableInSettings() {
        boolean isEnabled = false;
        if (mService != null) {
            try {
                // The setting counts as enabled only if VoLTE is on and the network has not
                // disabled it.
                isEnabled = mService.isVolteEnabled() 
                    && !mService.isVolteDisableByNetwork();
            } catch (RemoteException e) {
                isEnabled = false;
            }
        }
        return isEnabled;
    }

    /** is Video Call Provisioned, as reported by the EAB service **/
    private boolean isVideoCallProvisioned() {
        boolean isProvisioned = false;
        if (mService != null) {
            try {
                isProvisioned = mService.isVideoCallProvisioned();
            } catch (RemoteException e) {
                isProvisioned = false;
            }
        }
        return isProvisioned;
    }
}
