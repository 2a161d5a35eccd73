package com.htc.people;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;

import com.htc.people.test.HostData;
import com.htc.people.test.HostProviders;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start of the contacts-and-dialer app under Robolectric (the host), run by README's start
 * command: the host's providers are registered and filled from the file named by -Dpeople.data
 * before the Application starts, then the launcher screen opens as Android would open it. Prints
 * what the screen shows and saves a screenshot as target/people-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleStart {

    /**
     * The program's own Application, with the device's data in place before it starts, in the
     * process that Android starts for the launcher screen (the one its manifest entry names).
     */
    public static class HostedApp extends PeopleHostApp {
        @Override
        public void onCreate() {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.pid = android.os.Process.myPid();
            process.processName = launcher(this).activityInfo.processName;
            shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
            // the user has granted what the app asks for
            try {
                shadowOf(this).grantPermissions(getPackageManager()
                        .getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            HostProviders.register();
            try {
                fill(getContentResolver(), System.getProperty("people.data"));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read the start data", e);
            }
            super.onCreate();
        }
    }

    /** The first launcher entry of the package: what the home screen's People icon opens. */
    static ResolveInfo launcher(Context context) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        return context.getPackageManager().queryIntentActivities(launch, 0).get(0);
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String screen = launcher(org.robolectric.RuntimeEnvironment.getApplication()).activityInfo.name;
        System.out.println("Application: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getSuperclass().getName());
        System.out.println("Launcher screen: " + screen);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(screen);
        Activity activity = Robolectric.buildActivity(cls, launch.setClassName("com.htc.contacts", screen))
                .setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen shows:");
        for (String text : HostData.texts(root)) {
            if (!text.isEmpty()) {
                System.out.println("  " + text);
            }
        }
        File png = new File("target/people-start.png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Lines of the data file: "contact|Given|Family|number[|number...]" and
     * "call|number|incoming/outgoing/missed|yyyy-MM-dd HH:mm|seconds"; '#' starts a comment.
     */
    static void fill(ContentResolver resolver, String path) throws Exception {
        if (path == null) {
            return;
        }
        SimpleDateFormat when = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\|");
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            if ("contact".equals(f[0])) {
                // the phone's own contacts belong to its PC-sync account, as the app saves them
                HostData.addContact(resolver, f[1], f[2], Arrays.copyOfRange(f, 3, f.length));
            } else if ("call".equals(f[0])) {
                ContentValues call = new ContentValues();
                call.put(CallLog.Calls.NUMBER, f[1]);
                call.put(CallLog.Calls.TYPE, "outgoing".equals(f[2]) ? CallLog.Calls.OUTGOING_TYPE
                        : "missed".equals(f[2]) ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.INCOMING_TYPE);
                call.put(CallLog.Calls.DATE, when.parse(f[3]).getTime());
                call.put(CallLog.Calls.DURATION, Long.parseLong(f[4]));
                call.put(CallLog.Calls.NEW, "missed".equals(f[2]) ? 1 : 0);
                // the phone logs a call with the name and number type of the contact that it comes from
                try (Cursor caller = resolver.query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(f[1])),
                        new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL }, null, null, null)) {
                    if (caller != null && caller.moveToFirst()) {
                        call.put(CallLog.Calls.CACHED_NAME, caller.getString(0));
                        call.put(CallLog.Calls.CACHED_NUMBER_TYPE, caller.getInt(1));
                        call.put(CallLog.Calls.CACHED_NUMBER_LABEL, caller.getString(2));
                    }
                }
                resolver.insert(CallLog.Calls.CONTENT_URI, call);
            } else {
                throw new IllegalArgumentException("unknown line: " + line);
            }
        }
    }
}
