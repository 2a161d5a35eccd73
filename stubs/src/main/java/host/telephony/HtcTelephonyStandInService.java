/*
 * Stand-in for the vendor telephony service ("htctelephony"), the device's part: the device is not
 * rebuilt here, so a call it is asked to place goes to Android's own TelecomManager, with the intent's
 * address and extras. Tests register it under its service name.
 */
package host.telephony;

import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

import com.android.internal.telephony.IHtcTelephony;

public class HtcTelephonyStandInService extends IHtcTelephony.Stub {

    public static final String SERVICE_NAME = "htctelephony";

    private final Context mContext;

    public HtcTelephonyStandInService(Context context) {
        mContext = context;
    }

    @Override
    public boolean dialWithoutDelay(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return false;
        }
        TelecomManager telecom = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        telecom.placeCall(intent.getData(), intent.getExtras());
        return true;
    }
}
