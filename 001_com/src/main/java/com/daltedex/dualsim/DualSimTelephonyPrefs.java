package com.daltedex.dualsim;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a scan found on this phone: mValue is (telephony adapter, its fields as JSON).
 */
public class DualSimTelephonyPrefs {

    public final Pair<String, String> mValue;

    public DualSimTelephonyPrefs(String manufacturer, String model, String className, String phoneOne,
            String phoneTwo, int slotOne, int slotTwo, int simIdOne, int simIdTwo, String uriOne, String uriTwo,
            String calllogColumn) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("manufacturer", manufacturer).put("model", model)
                    .put("phone_one", phoneOne).put("phone_two", phoneTwo)
                    .put("slot_one", slotOne).put("slot_two", slotTwo)
                    .put("simid_one", simIdOne).put("simid_two", simIdTwo)
                    .put("uri_one", uriOne).put("uri_two", uriTwo)
                    .put("calllog_column", calllogColumn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mValue = new Pair<String, String>(className, fields.toString());
    }
}
