/*
 * Receives lists of IndicatorResult.SNStatus results, along with the detail init callback restated
 * from BaseDetailLayerObserver.
 */
package com.htc.contacts.util;

import com.htc.contacts.indicator.IndicatorResult;

import java.util.ArrayList;

public interface ContactDetailLayerObserver extends BaseDetailLayerObserver {
    public void updateStatusResult(ArrayList<IndicatorResult.SNStatus> result);
    @Override
    public void onDetailInfoInit();
}
