package com.daltedex.smartdialer.net.cmd;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a phone number in with the verification code the server sent it by SMS.
 */
public class HttpCmdLogin extends HttpCmdBase {

    private final String accountName;
    private final String verification;

    public HttpCmdLogin(Context context, String accountName, String verification) {
        this.mCtx = context;
        this.accountName = accountName;
        this.verification = verification;
    }

    @Override
    public String getApi() {
        return HttpConst.API_LOGIN;
    }

    @Override
    public String getMessage() {
        JSONObject postMessage = new JSONObject();
        try {
            postMessage.put("account_name", accountName);
            postMessage.put("account_type", HttpCmdVerification.DEFAUT_ACCOUNT_TYPE);
            postMessage.put("verification", verification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postMessage.toString();
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public boolean isHttps() {
        return true;
    }

    @Override
    public void processSpecificError(int errorCode) {
    }

    @Override
    public Object processResp(JSONObject result) {
        mResult = result;
        return null;
    }
}
