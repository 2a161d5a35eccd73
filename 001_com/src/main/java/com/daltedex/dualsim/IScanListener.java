package com.daltedex.dualsim;

/**
 * Told how a dual-SIM scan ended.
 */
public interface IScanListener {

    public void onSuccess(ScanResult result);

    public void onFail();
}
