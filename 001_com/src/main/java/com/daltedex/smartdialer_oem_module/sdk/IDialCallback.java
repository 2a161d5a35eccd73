/*
 * Receives the phone number whenever a dial is requested through the SDK.
 */
package com.daltedex.smartdialer_oem_module.sdk;

public interface IDialCallback
{
    void onDial(String number);
}
