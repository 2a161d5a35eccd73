package com.daltedex.phoneassist.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daltedex.phoneassist.sdk.PhoneassistManager;
import com.daltedex.smartdialer.phoneassist.PhoneassistClient;

/**
 * The assistant's side of the token hand-over: once the host sends a token, the waiting config
 * update runs.
 */
public class PhoneassistServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PhoneassistClient.ACTION_TOKEN_UPDATED.equals(intent.getAction())
                && !TextUtils.isEmpty(intent.getStringExtra(PhoneassistClient.EXTRA_TOKEN))) {
            PhoneassistManager.tokenUpdated();
        }
    }
}
