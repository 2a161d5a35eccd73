package com.htc.contacts.util;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.htc.contacts.PeopleApp;

public class TouchPalService extends IntentService{
    public static final String TAG = "TouchPalService";
    /**
     * Key of intent extra data. 
     * Method string, e.g: canceltag.
     */
    public static final String KEY_METHOD = "touchaplmethod";
    /**
     * Key of intent extra data.
     * Phone number string.
     */
    public static final String KEY_NUMBER = "touchaplnumber";
    
    /**
     * <pre>
     * Contact application use method string "canceltag" to exec CooTeck SDK Method "unMarkCaller".
     * 
     * (Method)unMarkCaller use for cancel marked phone number.
     * @param Key: "touchaplmethod", its value is "canceltag"
     * @param Key: "touchaplnumber", its value is the phone number that need to cancel marked.
     */
    public static final String METHOD_CANCEL_TAG = "canceltag";

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    public TouchPalService() {
        super(TAG);
        if (DEBUG) {
            Log.d(TAG, "TouchPalService");
        }
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null){
            return;
        }
        try {
            String methodString = intent.getStringExtra(KEY_METHOD);
            if (METHOD_CANCEL_TAG.equals(methodString)) {
                DalteDexPhoneService ccs = PeopleApp.getDalteDexPhoneService();
                String phoneNumber = intent.getStringExtra(KEY_NUMBER);
                if (ccs != null && phoneNumber != null) {
                	ccs.unMarkCaller(phoneNumber);
            	}
            }

        } catch (Exception e) {
            Log.v(TAG, TAG, e);
        }

    }
}
