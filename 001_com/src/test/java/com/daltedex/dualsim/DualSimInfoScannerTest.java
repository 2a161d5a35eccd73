package com.daltedex.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Learning the SIM slot extra from outgoing calls, on a phone with one SIM. */
@RunWith(RobolectricTestRunner.class)
public class DualSimInfoScannerTest {

    private boolean mFailed;

    private void call(Context context, String subscription) {
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        call.putExtra("subscription", subscription);
        call.putExtra(Intent.EXTRA_PHONE_NUMBER, "10086");
        context.sendBroadcast(call);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoCallsFromDifferentSlotsGiveTheSlotPairThenTheScanChecksTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DualSimInfoScanner.checkToScan(context, new IScanListener() {
            @Override
            public void onSuccess(ScanResult result) {
            }

            @Override
            public void onFail() {
                mFailed = true;
            }
        });

        call(context, "0");
        call(context, "1");
        assertEquals("0,1", PrefUtil.getKeyString("slot_scan_result_dualsimplugin", null));

        call(context, "0");
        for (int i = 0; i < 100 && !mFailed; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mFailed);
        assertEquals(DualSimInfoScanner.DUALSIM_DETECTION_NORMAL,
                PrefUtil.getKeyString(DualSimInfoScanner.DUALSIM_DETECTION_RESULT, null));
        assertNull(PrefUtil.getKeyString("slot_scan_result_dualsimplugin", null));
    }
}
