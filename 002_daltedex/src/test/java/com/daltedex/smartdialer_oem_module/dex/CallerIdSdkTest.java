package com.daltedex.smartdialer_oem_module.dex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.net.Uri;

import com.daltedex.phoneservice.CTWebView;
import com.daltedex.phoneservice.webview.CTJavascriptInterface;
import com.daltedex.smartdialer.aidl.IOemModuleShare;
import com.daltedex.smartdialer.login.LoginActivity;
import com.daltedex.phoneassist.sdk.PhoneassistManager;
import com.daltedex.phoneassist.service.PhoneassistSystem;
import com.daltedex.phoneassist.service.history.PresentStatisticUploader;
import com.daltedex.smartdialer.phoneassist.PhoneassistActionDriver;
import com.daltedex.smartdialer.phoneassist.PhoneassistBindService;
import com.daltedex.smartdialer.phoneassist.PhoneassistClient;
import com.daltedex.smartdialer.utils.FileUtils;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.websearch.CTWebSearchPageActivity;
import com.daltedex.smartdialer.websearch.CTWebSearchPageService;
import com.daltedex.smartdialer.model.provider.LocalFileContentProviderOnline;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.utils.ResUtil;
import com.daltedex.smartdialer_oem_module.sdk.CityDataDownloader;
import com.daltedex.smartdialer_oem_module.sdk.CorePackageManager;
import com.daltedex.smartdialer_oem_module.sdk.IDownloadCallback;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.smartdialer_oem_module.sdk.SettingsManager;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetail;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.TouchPalService;
import com.htc.htcdialer.DialerService;
import com.htc.htcdialer.DialerService2;
import com.htc.service.dialer.IDialerService;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.people.PeopleHostApp;

import host.servers.CallerIdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * The host app starts the caller-ID SDK the way PeopleApp does: the data folder holds the core
 * jar (this module's build) and the app's system_config; a config file points the core at a
 * local stand-in of its server.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerIdSdkTest {

    private CallerIdServer mServer;
    private Context mContext;
    private File mData;

    @Before
    public void setUp() throws Exception {
        mServer = new CallerIdServer();
        mContext = RuntimeEnvironment.getApplication();
        mData = new File(mContext.getFilesDir(), "data");
        // the app's assets/data: its system_config and visual_keyboard, and the core jar the build adds
        assertTrue(FileUtils.copyAssetsDir(mContext.getAssets(), "data", mContext.getFilesDir().getPath()));
        try (FileWriter config = new FileWriter(new File(mData, "config"))) {
            config.write(new JSONObject().put("debug_server", true).put("test_server", mServer.getHost())
                    .put("test_server_port", mServer.getPort()).put("data_send", true).put("logo_download", true)
                    .toString());
        }
    }

    @After
    public void tearDown() {
        // each test loads the core from its own data folder
        CorePackageManager.resetDexLoader();
        if (DalteDexPhoneService.isInitialized()) {
            DalteDexPhoneService.getInstance().deinitialize();
        }
        if (CorePackageManager.getInstance() != null) {
            CorePackageManager.getInstance().deinit();
        }
        ReflectionHelpers.setStaticField(PeopleApp.class, "mDalteDexPhoneService", null);
        ReflectionHelpers.setStaticField(DialerService.class, "mDalteDexPhoneService", null);
        // the promotion assistant, too, starts again with each test's app
        if (PhoneassistClient.isInitialized()) {
            PhoneassistClient.getInstance().stopWork();
        }
        ReflectionHelpers.setStaticField(PhoneassistClient.class, "sInstance", null);
        chinaBuild(null);
        // the consent dialog is one at a time in the process: close the one a test left open
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        mServer.stop();
    }

    /** Turns the build's China (caller-ID) flag on with a reader that says so, or back to the plain build with null. */
    private static void chinaBuild(HtcWrapCustomizationReader reader) {
        ReflectionHelpers.setStaticField(com.htc.people.util.FeatureUtil.class, "sSysCustomizationReader", reader);
        ReflectionHelpers.setStaticField(com.htc.contacts.util.FeatureUtil.class, "sSysCustomizationReader", reader);
    }

    /** The app of a China build, started as README's start command starts the app: in the process of its launcher screen. */
    public static class ChinaBuildApp extends PeopleHostApp {
        @Override
        public void onCreate() {
            chinaBuild(new HtcWrapCustomizationReader() {
                @Override
                public boolean readBoolean(String name, boolean defaultValue) {
                    return "support_china_sense_feature".equals(name) || defaultValue;
                }
            });
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.pid = android.os.Process.myPid();
            process.processName = "com.htc.htcdialer";
            Shadows.shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
            super.onCreate();
        }
    }

    /**
     * The user, having granted what the app asks for, opens the launcher screen; waits for the
     * caller-ID SDK that the app starts from its own data and hands to the dialer, and points the
     * core at the server stand-in (its debug-server setting).
     */
    private Activity openLauncherScreen() throws Exception {
        Shadows.shadowOf((android.app.Application) mContext).grantPermissions(mContext.getPackageManager()
                .getPackageInfo(mContext.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mContext.getPackageName());
        ResolveInfo launcher = mContext.getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class),
                launch.setClassName(mContext, launcher.activityInfo.name)).setup().get();
        idleUntil(() -> ReflectionHelpers.getStaticField(DialerService.class, "mDalteDexPhoneService") != null);
        CorePackageManager.getDexLoader().setKey("ENABLE_DEBUG_SERVER", true);
        CorePackageManager.getDexLoader().setKey("TEST_SERVER", mServer.getHost());
        CorePackageManager.getDexLoader().setKey("TEST_SERVER_PORT", mServer.getPort());
        return screen;
    }

    /** The user answers the app's network-consent dialog (agree or decline). */
    private void answerConsent(boolean agree) {
        String title = mContext.getString(com.htc.contactssub.R.string.htccontacts_access_network_location_title);
        boolean answered = false;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && title.equals(String.valueOf(Shadows.shadowOf((AlertDialog) dialog).getTitle()))) {
                answered = ((AlertDialog) dialog).getButton(agree ? DialogInterface.BUTTON_POSITIVE
                        : DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }
        assertTrue(answered);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app starts caller ID itself from the data it ships, and looks numbers up once the user agrees. */
    @Test
    @Config(application = ChinaBuildApp.class)
    public void appStartsCallerIdFromItsOwnData() throws Exception {
        markByOtherUser("13800001111", "express");
        markByOtherUser("13900002222", "fraud");

        openLauncherScreen();
        answerConsent(true);

        CallerIdDetail[] found = PeopleApp.getDalteDexPhoneService().queryCallerIdDetail(
                new String[]{"13800001111", "13900002222", "13700003333"}, 0, 0);
        assertEquals("express", found[0].getClassify());
        assertEquals("fraud", found[1].getClassify());
        assertEquals(CallerIdDetail.Source.EMPTY.ordinal(), found[2].getSource());
    }

    /** The answer to the network-consent dialog holds at the app's next start. */
    @Test
    @Config(application = ChinaBuildApp.class)
    public void consentAnswerHoldsAtTheNextStart() throws Exception {
        openLauncherScreen();
        SettingsManager settings = PeopleApp.getDalteDexPhoneService().getSettingsManager();

        answerConsent(true);
        assertTrue(settings.isNetworkAccessible());
        startAgain();
        assertTrue(settings.isNetworkAccessible());

        answerConsent(false);
        assertFalse(settings.isNetworkAccessible());
        startAgain();
        assertFalse(settings.isNetworkAccessible());
    }

    /** The launcher screen opens again; the app applies its start to the SDK it has. */
    private void startAgain() throws Exception {
        ShadowLog.reset();
        openLauncherScreen();
        idleUntil(() -> ShadowLog.getLogsForTag("PeopleApp").stream().anyMatch(log -> log.msg.startsWith("show_user_agree_dialog")));
    }

    /** Another user of the service marks a number. */
    private void markByOtherUser(String number, String classify) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + mServer.getHost() + ":" + mServer.getPort()
                + "/callerid/mark").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Cookie", "auth_token=other; Path=/");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(new JSONObject().put("number", number).put("classify", classify).toString().getBytes("UTF-8"));
        }
        assertEquals(200, conn.getResponseCode());
    }

    private CallerIdDetail query(String number) {
        return DalteDexPhoneService.getInstance().queryCallerIdDetail(new String[]{number}, 0, 0)[0];
    }

    /**
     * The core jar in the data folder lets the SDK start; DexClassLoader asks the app's class loader
     * first, so the core that runs is the DexSDK of this module's class path.
     */
    @Test
    public void initializeStartsTheClassPathCoreAndDeinitializeStopsIt() {
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());

        assertNotNull(service);
        assertSame(DexSDK.class, CorePackageManager.getDexLoader().getClass());
        assertEquals(DalteDexPhoneService.getBuildNumber(), DalteDexPhoneService.getDexBuildNumber());
        assertNotNull(service.getSettingsManager());

        service.deinitialize();
        assertFalse(DalteDexPhoneService.isInitialized());
        assertFalse(CorePackageManager.isInitialized());
    }

    @Test
    public void withoutTheCoreJarTheSdkDoesNotStart() {
        new File(mData, CorePackageManager.DEX_JAR_NAME).delete();

        assertNull(DalteDexPhoneService.initialize(mContext, mData.getPath()));
    }

    @Test
    public void networkAccessGatesOnlineCallerId() throws Exception {
        markByOtherUser("13800138000", "express");
        markByOtherUser("13811112222", "express");
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        assertFalse(service.getSettingsManager().isNetworkAccessible());

        assertEquals(CallerIdDetail.Source.EMPTY.ordinal(), query("13800138000").getSource());

        service.getSettingsManager().setNetworkAccessible(true);
        assertTrue(service.getSettingsManager().isNetworkAccessible());
        assertEquals("express", query("13811112222").getClassify());
    }

    @Test
    public void callerIdComesFromTheServerAndIsCached() throws Exception {
        markByOtherUser("13900139000", "fraud");
        markByOtherUser("13900139000", "fraud");
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        service.getSettingsManager().setNetworkAccessible(true);

        CallerIdDetail detail = query("13900139000");
        assertEquals(CallerIdDetail.Source.ONLINE.ordinal(), detail.getSource());
        assertEquals("fraud", detail.getClassify());
        assertEquals(1, detail.getMarkedCount());

        mServer.stop();
        assertEquals("fraud", query("13900139000").getClassify());
    }

    @Test
    public void markingANumberTagsItHereAndOnTheServer() throws Exception {
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        service.getSettingsManager().setNetworkAccessible(true);

        service.markCallerClassify("13700137000", "house agent");
        CallerIdDetail detail = query("13700137000");
        assertEquals(CallerIdDetail.Source.CUSTOMIZED.ordinal(), detail.getSource());
        assertEquals("house agent", detail.getClassify());
        assertTrue(service.getDexLoader().queryCallerId(new String[]{"13700137000"}, true)[0]
                .getClassify().equals("house agent"));

        service.unMarkCaller("13700137000");
        assertNull(service.getDexLoader().queryCallerId(new String[]{"13700137000"}, true)[0]);
        assertEquals(CallerIdDetail.Source.EMPTY.ordinal(), query("13700137000").getSource());
    }

    @Test
    public void pageProviderServesTheDataFolderPagesOnly() throws Exception {
        DalteDexPhoneService.initialize(mContext, mData.getPath());
        File pages = new File(mData, "webpages_online");
        pages.mkdirs();
        try (FileWriter page = new FileWriter(new File(pages, "index.html"))) {
            page.write("<html>home</html>");
        }

        try (InputStream in = mContext.getContentResolver().openInputStream(
                Uri.parse("content://local.file.provider_online/index.html"))) {
            assertEquals("<html>home</html>", new String(in.readAllBytes(), "UTF-8"));
        }
        assertNull(new LocalFileContentProviderOnline().openFile(
                Uri.parse("content://local.file.provider_online/../config"), "r"));
    }

    @Test
    public void smsCodeLogsTheNumberIn() throws Exception {
        DalteDexPhoneService.initialize(mContext, mData.getPath());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText number = login.findViewById(ResUtil.getTypeId(login, "daltedex_phone_number"));
        EditText code = login.findViewById(ResUtil.getTypeId(login, "daltedex_validation_code"));

        number.setText("13600136000");
        login.findViewById(ResUtil.getTypeId(login, "daltedex_query")).performClick();
        idleUntil(() -> mServer.getSentSms("13600136000") != null);
        String sms = mServer.getSentSms("13600136000");
        code.setText(sms.substring(sms.length() - 4));
        login.findViewById(ResUtil.getTypeId(login, "daltedex_login_btn")).performClick();
        idleUntil(login::isFinishing);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        assertTrue(LoginUtil.isLogged());
        assertEquals("13600136000", LoginUtil.getPhoneNumber());
    }

    /** While the login request runs, its prompt shows in the app's loading-text colour. */
    @Test
    public void loginPromptShowsInTheLoadingTextColour() throws Exception {
        DalteDexPhoneService.initialize(mContext, mData.getPath());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ResUtil.getTypeId(login, "daltedex_phone_number"))).setText("13600136000");
        ((EditText) login.findViewById(ResUtil.getTypeId(login, "daltedex_validation_code"))).setText("1234");

        login.findViewById(ResUtil.getTypeId(login, "daltedex_login_btn")).performClick();

        ViewGroup loading = ReflectionHelpers.getField(login, "mLoadingView");
        assertEquals(login.getColor(ResUtil.getResouceId(login, "daltedex_loading_text_color", "color")),
                ((TextView) loading.getChildAt(1)).getCurrentTextColor());
        idleUntil(() -> loading.getParent() == null);
    }

    /** Fires the SDK's periodic alarm, which it sets 5 s after starting. */
    private void fireUpdateAlarm() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        mContext.sendBroadcast(Shadows.shadowOf(alarm.operation).getSavedIntent());
    }

    @Test
    public void periodicUpdateActivatesTheInstall() throws Exception {
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        service.getSettingsManager().setNetworkAccessible(true);
        assertFalse(PrefUtil.getKeyCookie().contains("auth_token="));

        fireUpdateAlarm();

        idleUntil(() -> PrefUtil.getKeyCookie().contains("auth_token="));
    }

    @Test
    public void usageIsRecordedAndUploadedOnThePeriodicUpdate() throws Exception {
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        service.getSettingsManager().setNetworkAccessible(true);
        service.markCallerName("13500135000", "Lee");

        fireUpdateAlarm();

        idleUntil(() -> mServer.getReceived().toString().contains("ACTION_MARK_CALLER_NAME"));
    }

    @Test
    public void pagesReachTheSdkThroughTheirScriptHandler() {
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        CTWebView web = service.createCTWebViewForTab(tab, null, 0, new CTWebSearchPageActivity());

        CTJavascriptInterface handler =
                (CTJavascriptInterface) Shadows.shadowOf(web).getJavascriptInterface("CTKJavaScriptHandler");
        handler.storageSetItem("city", "Hangzhou");

        assertEquals("Hangzhou", service.getYellowPageCity());
        service.setYellowPageCity("Suzhou");
        assertEquals("Suzhou", handler.storageGetItem("city"));
        // both stored values are broadcast to this app alone
        java.util.List<String> packages = new java.util.ArrayList<>();
        for (Intent sent : Shadows.shadowOf((android.app.Application) mContext).getBroadcastIntents()) {
            if ("ACTION_PREFERENCE".equals(sent.getAction())) {
                packages.add(sent.getPackage());
            }
        }
        assertEquals(Arrays.asList(mContext.getPackageName(), mContext.getPackageName()), packages);
    }

    /** A link that the user follows to another site opens without the script handler; the plug-in's own pages keep it. */
    @Test
    public void onlyThePluginsOwnPagesKeepTheScriptHandler() {
        DalteDexPhoneService.initialize(mContext, mData.getPath()).getSettingsManager().setNetworkAccessible(true);
        CTWebSearchPageActivity page = Robolectric.buildActivity(CTWebSearchPageActivity.class,
                new Intent(mContext, CTWebSearchPageActivity.class)).setup().get();
        CTWebView web = ReflectionHelpers.getField(page, "mWebView");
        android.webkit.WebViewClient client = Shadows.shadowOf(web).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(web, "http://shop.example/menu.html"));
        assertNull(Shadows.shadowOf(web).getJavascriptInterface("CTKJavaScriptHandler"));
        assertFalse(client.shouldOverrideUrlLoading(web, com.daltedex.smartdialer.websearch.WebSearchUrlString.getServer() + "/page/express.html"));
        assertNotNull(Shadows.shadowOf(web).getJavascriptInterface("CTKJavaScriptHandler"));
        client.shouldOverrideUrlLoading(web, "http://shop.example/menu.html");
        assertFalse(client.shouldOverrideUrlLoading(web, "content://local.file.provider_online/navigate.html"));
        assertNotNull(Shadows.shadowOf(web).getJavascriptInterface("CTKJavaScriptHandler"));
    }

    /** With sharing on and the OEM module app installed, what a page shares goes to that app's share service. */
    @Test
    public void pageSharesThroughTheOemModuleApp() {
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        CorePackageManager.getDexLoader().setKey("ENABLE_SHARESDK", true);
        android.content.pm.PackageInfo module = new android.content.pm.PackageInfo();
        module.packageName = "com.daltedex.smartdialer_oem_module";
        Shadows.shadowOf(mContext.getPackageManager()).installPackage(module);
        String[] shared = new String[1];
        Shadows.shadowOf((android.app.Application) mContext).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.daltedex.smartdialer.AIDL").setPackage(module.packageName),
                new android.content.ComponentName(module.packageName, "ShareService"), new IOemModuleShare.Stub() {
                    public void shareMessage(String msg) {
                        shared[0] = msg;
                    }
                });
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        CTWebView web = service.createCTWebViewForTab(tab, null, 0, new CTWebSearchPageActivity());
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ((CTJavascriptInterface) Shadows.shadowOf(web).getJavascriptInterface("CTKJavaScriptHandler")).shareMessage("Lunch deal");

        assertEquals("Lunch deal", shared[0]);
    }

    /** A tab's web view that, as a device's does, takes calls on the UI thread only. */
    private static class UiThreadWebView extends CTWebView {
        UiThreadWebView(Context context) {
            super(context);
        }

        private void checkThread() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
            }
        }

        @Override
        public android.webkit.WebBackForwardList copyBackForwardList() {
            checkThread();
            return super.copyBackForwardList();
        }

        @Override
        public void goBackOrForward(int steps) {
            checkThread();
            super.goBackOrForward(steps);
        }
    }

    /** A tab whose page has gone from the home page to a shop's page. */
    private CTWebView tabOnAShopPage() {
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        android.widget.FrameLayout root = new android.widget.FrameLayout(tab);
        CTWebView view = new UiThreadWebView(tab);
        view.setId(android.view.View.generateViewId());
        root.addView(view);
        CTWebView web = service.createCTWebViewForTab(tab, root, view.getId(), new CTWebSearchPageActivity());
        Shadows.shadowOf(web).pushEntryToHistory("content://local.file.provider_online/index.html");
        Shadows.shadowOf(web).pushEntryToHistory("content://local.file.provider_online/shop.html");
        return web;
    }

    /** Runs a page's call on a thread of its own, as the script bridge does, while the UI thread goes on. */
    private static void onTheBridgeThread(Runnable call) throws InterruptedException {
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        idleUntil(() -> !bridge.isAlive());
    }

    @Test
    public void pageGoesBackToItsHomePage() throws Exception {
        CTWebView web = tabOnAShopPage();
        CTJavascriptInterface handler =
                (CTJavascriptInterface) Shadows.shadowOf(web).getJavascriptInterface("CTKJavaScriptHandler");

        onTheBridgeThread(handler::backHome);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, web.copyBackForwardList().getCurrentIndex());
    }

    @Test
    public void pageReadsItsHistory() throws Exception {
        CTWebView web = tabOnAShopPage();
        CTJavascriptInterface handler =
                (CTJavascriptInterface) Shadows.shadowOf(web).getJavascriptInterface("CTKJavaScriptHandler");
        String[] list = new String[1];

        onTheBridgeThread(() -> list[0] = handler.getBackForwardList());

        org.json.JSONArray history = new org.json.JSONArray(list[0]);
        assertEquals(2, history.length());
        assertEquals("content://local.file.provider_online/index.html", history.getJSONObject(0).getString("url"));
        assertTrue(history.getJSONObject(1).getBoolean("current"));
    }

    /** A page saves a shop's picture as a photo in an album of the pictures folder. */
    @Test
    public void pageSavesAPictureInAnAlbum() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        mServer.setLogo("4008123123", png.toByteArray());
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        CTWebView web = service.createCTWebViewForTab(tab, null, 0, new CTWebSearchPageActivity());
        CTJavascriptInterface handler =
                (CTJavascriptInterface) Shadows.shadowOf(web).getJavascriptInterface("CTKJavaScriptHandler");

        assertTrue(handler.saveImage("http://" + mServer.getHost() + ":" + mServer.getPort() + "/logos/4008123123.png",
                "shop.jpg", "web_search_images", null));
        assertTrue(new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "web_search_images/shop.jpg").isFile());
    }

    /** A page that asks for the device's location gets it only once the user allows it. */
    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllows() {
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        CTWebView web = service.createCTWebViewForTab(tab, null, 0, new CTWebSearchPageActivity());
        Boolean[] allowed = new Boolean[1];

        Shadows.shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://shop.example",
                (origin, allow, retain) -> allowed[0] = allow);

        assertNull(allowed[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allowed[0]);
    }

    /** An app that a page offers is downloaded from the server and handed to the installer. */
    @Test
    public void pageDownloadsAnAppAndHandsItToTheInstaller() throws Exception {
        byte[] apk = {'P', 'K', 3, 4, 1, 2, 3};
        String url = mServer.addApp("shop.apk", apk);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        service.getSettingsManager().setNetworkAccessible(true);
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        CTWebView web = service.createCTWebViewForTab(tab, null, 0, new CTWebSearchPageActivity());
        CTJavascriptInterface handler =
                (CTJavascriptInterface) Shadows.shadowOf(web).getJavascriptInterface("CTKJavaScriptHandler");

        handler.downloadApk(new JSONObject().put("url", url).put("packageName", "com.example.shop")
                .put("autoInstall", true).toString());

        idleUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void pageServiceLoadsTheCoreInItsOwnProcess() {
        Intent start = new Intent(mContext, CTWebSearchPageService.class).putExtra("data_file_path", mData.getPath());

        Robolectric.buildService(CTWebSearchPageService.class, start).create().startCommand(0, 1);

        assertTrue(CorePackageManager.isInitialized());
        assertFalse(DalteDexPhoneService.isInitialized());
        assertEquals("CN", PrefUtil.getKeyString("COUNTRY_ISO"));
    }

    @Test
    public void promotionActionsChangeSettingsAndSkipAnAbsentApp() {
        DalteDexPhoneService.initialize(mContext, mData.getPath());
        PhoneassistActionDriver driver = new PhoneassistActionDriver(mContext, mData.getPath());

        driver.changeBoolSetting("ENABLE_WEBPAGE_BRAND", true, false);
        driver.changeIntSetting("CALLER_QUERY_STRATEGY", 0, true);
        assertTrue(PrefUtil.getKeyBoolean("ENABLE_WEBPAGE_BRAND"));
        assertEquals(0, PrefUtil.getKeyInt("CALLER_QUERY_STRATEGY"));
        assertFalse(driver.launchApp("com.example.absent", null, null));
    }

    private static final String PROMO_CONFIG = "<Rules>"
            + "<strategy checkInterval=\"0\" checkConnection=\"3\" statusbarQuietDays=\"0\" />"
            + "<messages><promoApp fid=\"f1\" packageName=\"com.example.promoted\">"
            + "<statusbarToast id=\"t1\" display=\"Try Promoted\" description=\"A new app\">"
            + "<action action=\"launchWebView\" url=\"http://promo.example/app\" />"
            + "</statusbarToast></promoApp></messages></Rules>";

    @Test
    public void promotionIsFetchedShownAsNotificationAndActedOn() throws Exception {
        NotificationManager notifications = showPromotion();

        Notification shown = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Try Promoted", Shadows.shadowOf(shown).getContentTitle());
        shown.contentIntent.send();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CTWebSearchPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://promo.example/app", page.getStringExtra("url"));
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());

        PhoneassistManager.tokenUpdated();
        idleUntil(() -> mServer.getReceived().toString().contains("t1"));
        PhoneassistClient.getInstance().stopWork();
    }

    /** The promotion client starts its work and shows the one toast of PROMO_CONFIG as a notification. */
    private NotificationManager showPromotion() throws Exception {
        mServer.setPromoConfig(PROMO_CONFIG);
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        service.getSettingsManager().setNetworkAccessible(true);
        CorePackageManager.getDexLoader().activate();
        PhoneassistClient.init(mContext, mData.getPath());
        PhoneassistClient.getInstance().startWork();
        Intent work = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PhoneassistBindService.class, work).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> Shadows.shadowOf(notifications).getAllNotifications().size() == 1);
        return notifications;
    }

    /** The user closes a toast while its statistics are on their way: the close goes with the next upload. */
    @Test
    public void promotionEventDuringAnUploadGoesWithTheNext() throws Exception {
        NotificationManager notifications = showPromotion();
        PresentStatisticUploader statistics = PhoneassistSystem.getInstance().getPresentStatisticUploader();

        // the upload's answer waits on the main looper while the user closes the toast
        statistics.upload();
        for (int i = 0; i < 200 && !mServer.getReceived().toString().contains("show"); i++) {
            Thread.sleep(20);
        }
        PhoneassistClient.getInstance().closeToast("t1");
        idleUntil(() -> !statistics.restore().toString().contains("show"));
        statistics.upload();

        idleUntil(() -> mServer.getReceived().toString().contains("close"));
    }

    @Test
    public void callerLogoIsDownloadedWithTheCallerId() throws Exception {
        markByOtherUser("4008123123", "restaurant");
        byte[] logo = {(byte) 0x89, 'P', 'N', 'G'};
        mServer.setLogo("4008123123", logo);
        new File(mData, "shop_logo").mkdirs();
        DalteDexPhoneService service = DalteDexPhoneService.initialize(mContext, mData.getPath());
        service.getSettingsManager().setNetworkAccessible(true);
        final String[] saved = new String[1];

        service.queryCallerIdDetail(new String[]{"4008123123"}, 0, 0, new IDownloadCallback() {
            public void onDownloadFinished(String number, String path, CityDataDownloader.DownloadResult result) {
                saved[0] = result == CityDataDownloader.DownloadResult.DownloadSuccess ? path : "failed";
            }

            public void onDownloading(int percent) {
            }
        });
        idleUntil(() -> saved[0] != null);

        assertEquals(new File(mData, "shop_logo/4008123123.png").getPath(), saved[0]);
        assertEquals(4, new File(saved[0]).length());
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The contacts app's caller-tag service removes a tag through the SDK that PeopleApp started. */
    @Test
    @Config(application = ChinaBuildApp.class)
    public void contactsAppRemovesACallerTag() throws Exception {
        openLauncherScreen();
        PeopleApp.getDalteDexPhoneService().markCallerClassify("13700137000", "house agent");

        Robolectric.buildIntentService(TouchPalService.class, new Intent(mContext, TouchPalService.class)
                .putExtra(TouchPalService.KEY_METHOD, TouchPalService.METHOD_CANCEL_TAG)
                .putExtra(TouchPalService.KEY_NUMBER, "13700137000")).create().handleIntent();

        assertEquals(CallerIdDetail.Source.EMPTY.ordinal(), query("13700137000").getSource());
    }

    /** The dialer service hands a number's caller-ID tag from the server (accessCache 301, TouchPalUtils). */
    @Test
    @Config(application = ChinaBuildApp.class)
    public void dialerServiceGivesANumbersCallerIdTag() throws Exception {
        markByOtherUser("13900004444", "fraud");
        openLauncherScreen();
        answerConsent(true);
        IDialerService dialer = IDialerService.Stub.asInterface(
                Robolectric.buildService(DialerService2.class).get().onBind(null));

        android.os.Bundle tag = dialer.accessCache(301, "13900004444");

        assertEquals("fraud", tag.getString("classify"));
        assertEquals("13900004444", tag.getString("number"));
    }
}
