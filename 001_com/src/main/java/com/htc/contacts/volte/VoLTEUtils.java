package com.htc.contacts.volte;

import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;

/** Voice calls to a contact's number, and whether VoLTE video calling can be used. */
public class VoLTEUtils {
    /** A voice call to the number, carrying the contact's id, name, photo flag and number type. */
    public static Intent getDialIntent(long contactId, String number, String name, boolean hasPhoto,
            int numberType, String searchKey) {
        Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", number, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (contactId > 0) {
            intent.putExtra("personId", String.valueOf(contactId));
            if (!TextUtils.isEmpty(name)) {
                intent.putExtra("name", name);
            }
            intent.putExtra("hasPhoto", hasPhoto);
            intent.putExtra("numberType", numberType);
        }
        intent.putExtra("number", number);
        if (!TextUtils.isEmpty(searchKey)) {
            intent.putExtra("cname", searchKey);
        }
        return intent;
    }

    /**
     * Whether video calls can be placed: VoLTE and video calling on, video provisioned, VoLTE not
     * turned off by the network. With no service given, the settings last read from the presence
     * service are used.
     */
    public static boolean isVoLTEVideoCallingFunctionEnabled(ISipPresenceQueryService service) {
        if (service == null) {
            return SipPresenceServiceSettings.isVoLTEEnabled() && SipPresenceServiceSettings.isVTEnabled()
                    && SipPresenceServiceSettings.isVideoCallProvisioned()
                    && !SipPresenceServiceSettings.isVoLTEDisabledInNetwork();
        }
        try {
            return service.isVolteEnabled() && service.isVTCallingEnabled() && service.isVideoCallProvisioned()
                    && !service.isVolteDisableByNetwork();
        } catch (RemoteException e) {
            return false;
        }
    }
}
