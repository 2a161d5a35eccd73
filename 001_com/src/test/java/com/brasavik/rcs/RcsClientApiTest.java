package com.brasavik.rcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.brasavik.rcs.service.api.client.ClientApiException;
import com.brasavik.rcs.service.api.client.ClientApiListener;
import com.brasavik.rcs.service.api.client.ImsApi;
import com.brasavik.rcs.service.api.client.capability.CapabilityApi;
import com.brasavik.rcs.service.api.client.contacts.ContactsApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no RCS stack installed the client APIs say so and contacts have no RCS capabilities. */
@RunWith(RobolectricTestRunner.class)
public class RcsClientApiTest {

    @Test
    public void withoutTheStackApisAreDisabledAndContactsUnknown() {
        Context context = RuntimeEnvironment.getApplication();
        final StringBuilder events = new StringBuilder();
        ImsApi imsApi = new ImsApi(context);
        imsApi.addApiEventListener(new ClientApiListener() {
            public void handleApiConnected() {
                events.append("connected ");
            }

            public void handleApiDisabled() {
                events.append("disabled ");
            }

            public void handleApiDisconnected() {
                events.append("disconnected ");
            }
        });
        imsApi.connectApi();
        assertEquals("disabled ", events.toString());
        assertFalse(imsApi.isImsConnected());

        try {
            new CapabilityApi(context).requestCapabilities("+15551234");
            fail("no stack to ask");
        } catch (ClientApiException expected) {
        }
        ContactsApi contactsApi = new ContactsApi(context);
        assertNull(contactsApi.getContactInfo("+15551234"));
        assertFalse(contactsApi.isContactImBlocked("+15551234"));
    }

    @Test
    public void installedStackIsBoundAndReportsImsConnected() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.ComponentName stack = new android.content.ComponentName("com.example.rcsstack", "com.example.rcsstack.ImsService");
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(stack);
        pm.addIntentFilterForService(stack, new android.content.IntentFilter(ImsApi.ACTION));
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(stack, new android.os.Binder());

        final StringBuilder events = new StringBuilder();
        ImsApi imsApi = new ImsApi(app);
        imsApi.addApiEventListener(new ClientApiListener() {
            public void handleApiConnected() {
                events.append("connected ");
            }

            public void handleApiDisabled() {
                events.append("disabled ");
            }

            public void handleApiDisconnected() {
                events.append("disconnected ");
            }
        });
        imsApi.connectApi();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("connected ", events.toString());
        assertTrue(imsApi.isImsConnected());
        imsApi.disconnectApi();
        assertFalse(imsApi.isImsConnected());
    }
}
