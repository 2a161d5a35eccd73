package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.provider.CallLog;
import android.provider.VoicemailContract;
import android.telephony.CarrierConfigManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.CursorAdapter;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.util.FeatureUtil;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.people.test.ContactRows;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** With the carrier's visual voicemail set up, the main screen gains a voicemail tab listing the voicemails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class BrowseVoiceMailFragmentTest {

    @Test
    public void voicemailTabListsTheVoicemails() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        // the carrier's visual voicemail app, configured
        PersistableBundle carrier = new PersistableBundle();
        carrier.putString(CarrierConfigManager.KEY_VVM_TYPE_STRING, TelephonyManager.VVM_TYPE_OMTP);
        carrier.putString(CarrierConfigManager.KEY_CARRIER_VVM_PACKAGE_NAME_STRING, "com.orange.vvm");
        CarrierConfigManager config = (CarrierConfigManager) app.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        shadowOf(config).setConfigForSubId(SubscriptionManager.getDefaultSubscriptionId(), carrier);
        ReflectionHelpers.setStaticField(FeatureUtil.class, "mConfigManager", null); // kept from an earlier test's process
        ContentValues status = new ContentValues();
        status.put(VoicemailContract.Status.SOURCE_PACKAGE, "com.orange.vvm");
        status.put(VoicemailContract.Status.CONFIGURATION_STATE, VoicemailContract.Status.CONFIGURATION_STATE_OK);
        app.getContentResolver().insert(VoicemailContract.Status.CONTENT_URI, status);
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.VOICEMAIL_TYPE, "0212345678");
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.INCOMING_TYPE, "0287654321");

        Activity activity = Robolectric.buildActivity(BrowseLayerCarouselActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowLooper.idleMainLooper();
        BrowseLayerCarouselFragment home = (BrowseLayerCarouselFragment) activity.getFragmentManager()
                .findFragmentByTag("BrowseLayerCarouselActivity");
        HtcTabFragmentPagerAdapter tabs = (HtcTabFragmentPagerAdapter) home.getPager().getAdapter();
        home.getPager().setCurrentItem(tabs.getPagePosition(BrowseLayerCarouselFragment.TAG_VOICE_MAIL), false);
        ShadowLooper.idleMainLooper();

        BrowseVoiceMailFragment voicemail = (BrowseVoiceMailFragment) home.getTabFragmentByTag(BrowseLayerCarouselFragment.TAG_VOICE_MAIL);
        CursorAdapter voicemails = voicemail.mVoiceMailAdapter;
        assertEquals(1, voicemails.getCursor().getCount());
    }
}
