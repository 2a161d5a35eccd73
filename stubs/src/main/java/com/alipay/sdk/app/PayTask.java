/*
 * Stand-in for Alipay's payment task (a payment service, not rebuilt). No payment can be made
 * here, so every order is answered as not paid: resultStatus 6001, the code the app treats as
 * cancelled by the user.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String RESULT_NOT_PAID = "resultStatus={6001};memo={not paid};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return RESULT_NOT_PAID;
    }
}
