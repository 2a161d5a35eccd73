package com.daltedex.phoneservice.netservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.phoneservice.PhoneService;
import com.daltedex.phoneservice.net.HttpChannel;
import com.daltedex.phoneservice.utils.PrefUtil;
import com.daltedex.smartdialer.dex.utils.NetworkUtil;

import org.json.JSONObject;

/**
 * On com.daltedex.phoneservice.update_udplist, fetches the list of the server's UDP endpoints
 * (/udp/list) and keeps it, when the config lets the list update.
 */
public class UDPListUpdateReceiver extends BroadcastReceiver {

    public static final String ACTION_UPDATE_UDPLIST = "com.daltedex.phoneservice.update_udplist";
    public static final String KEY_UDP_LIST = "udp_list";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_UPDATE_UDPLIST.equals(intent.getAction()) || !PhoneService.initialized()
                || !com.daltedex.smartdialer.dex.utils.PrefUtil.getKeyBoolean("enable_udplist_update", false)
                || !NetworkUtil.enableNetworkAccess()) {
            return;
        }
        final PendingResult result = goAsync();
        new Thread() {
            @Override
            public void run() {
                JSONObject answer = HttpChannel.send("/udp/list", new JSONObject());
                if (answer != null && answer.optJSONArray("servers") != null) {
                    PrefUtil.setKey(KEY_UDP_LIST, answer.optJSONArray("servers").toString());
                }
                result.finish();
            }
        }.start();
    }
}
