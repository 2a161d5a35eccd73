package com.daltedex.phoneassist.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.phoneassist.PhoneassistClient;

/**
 * The assistant's side of the token hand-over: keeps the auth token the client sends, for the
 * assistant's requests.
 */
public class PhoneassistServiceReceiver extends BroadcastReceiver {

    public static final String PREF_NAME = "phoneassist";
    public static final String KEY_TOKEN = "auth_token";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PhoneassistClient.ACTION_TOKEN_UPDATED.equals(intent.getAction())) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_TOKEN, intent.getStringExtra(PhoneassistClient.EXTRA_TOKEN)).apply();
        }
    }
}
