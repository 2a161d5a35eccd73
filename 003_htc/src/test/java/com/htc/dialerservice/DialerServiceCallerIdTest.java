package com.htc.dialerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import com.daltedex.smartdialer_oem_module.sdk.CorePackageManager;
import com.htc.dialerservice.util.FeatureUtil;
import com.htc.dialerservice.util.TouchPalUtils;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.service.dialer.IDialerService;

import host.servers.CallerIdServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Caller ID in the search service app: where the build turns caller ID on, DialerService starts the SDK
 * itself from the assets/data it ships (the core jar with the app's data files), and the dialer
 * reads numbers' caller-ID tags through it.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerServiceCallerIdTest {

    private ServiceController<DialerService> mController;
    private CallerIdServer mServer;

    @After
    public void tearDown() {
        mController.destroy();
        mServer.stop();
        CorePackageManager.resetDexLoader();
        if (CorePackageManager.getInstance() != null) {
            CorePackageManager.getInstance().deinit();
        }
        ReflectionHelpers.setStaticField(FeatureUtil.class, "mSysCustomizationReader", null);
        ReflectionHelpers.setStaticField(FeatureUtil.class, "mIsPhoneTouchPalDialogExist", null);
    }

    @Test
    public void serviceStartsCallerIdItselfAndTagsNumbers() throws Exception {
        mServer = new CallerIdServer();
        for (String[] mark : new String[][] {{"13800005555", "express"}, {"13900006666", "fraud"}}) {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + mServer.getHost() + ":"
                    + mServer.getPort() + "/callerid/mark").openConnection();
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(new JSONObject().put("number", mark[0]).put("classify", mark[1]).toString().getBytes("UTF-8"));
            }
            assertEquals(200, conn.getResponseCode());
        }
        // a China build, with the phone's number-tagging screen that its caller-ID flag looks for
        ReflectionHelpers.setStaticField(FeatureUtil.class, "mSysCustomizationReader", new HtcWrapCustomizationReader() {
            @Override
            public boolean readBoolean(String name, boolean defaultValue) {
                return "support_china_sense_feature".equals(name) || defaultValue;
            }
        });
        ComponentName tagger = new ComponentName("com.htc.contacts", "com.htc.contacts.TagNumberActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(tagger);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(tagger, new IntentFilter("com.htc.intent.touch_pal_tag"));

        Intent bind = new Intent("com.htc.dialerservice.DIALER_SERVICE").setPackage("com.htc.dialerservice");
        mController = Robolectric.buildService(DialerService.class, bind).create();
        IDialerService dialer = IDialerService.Stub.asInterface(mController.get().onBind(bind));
        for (int i = 0; i < 200 && !TouchPalUtils.isDalteDexPhoneServiceisInitialized(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(TouchPalUtils.isDalteDexPhoneServiceisInitialized());
        shadowOf(Looper.getMainLooper()).idle();
        // the core reaches the server stand-in through its debug-server setting
        CorePackageManager.getDexLoader().setKey("ENABLE_DEBUG_SERVER", true);
        CorePackageManager.getDexLoader().setKey("TEST_SERVER", mServer.getHost());
        CorePackageManager.getDexLoader().setKey("TEST_SERVER_PORT", mServer.getPort());
        // the dialer passes on that the user allowed the network
        dialer.accessCache(306, "true");
        shadowOf(((HandlerThread) ReflectionHelpers.getStaticField(DialerService.class, "mThread")).getLooper()).idle();

        Bundle express = dialer.accessCache(301, "13800005555");
        Bundle fraud = dialer.accessCache(301, "13900006666");

        assertEquals("express", express.getString("classify"));
        assertEquals("fraud", fraud.getString("classify"));
        assertTrue(dialer.accessCache(301, "13700007777").isEmpty());
    }
}
