package com.htc.contacts.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.people.test.OtherAppProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Unticking the 3D-avatar widget row turns the widget off in the avatar app's settings. */
@RunWith(RobolectricTestRunner.class)
public class Config3DAVATARSetupWidgetActivityTest {

    /** The avatar app's settings, as its provider gives them to other apps. */
    public static class AvatarPrefs extends OtherAppProvider {
        static int enabled = 1;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { "key_avatar_widget_enable" });
            c.addRow(new Object[] { enabled });
            return c;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            enabled = values.getAsInteger("key_avatar_widget_enable");
            return 1;
        }
    }

    @Test
    public void untickingTheWidgetRowTurnsItOff() {
        AvatarPrefs.enabled = 1;
        Robolectric.buildContentProvider(AvatarPrefs.class).create("com.htc.avatar_3d.provider");
        Config3DAVATARSetupWidgetActivity activity = Robolectric.buildActivity(Config3DAVATARSetupWidgetActivity.class)
                .setup().get();
        ShadowLooper.idleMainLooper();
        HtcListItemBuilder widgetRow = (HtcListItemBuilder) activity.getListView().getItemAtPosition(0);
        assertTrue(widgetRow.isChecked());

        activity.getListView().performItemClick(widgetRow, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, AvatarPrefs.enabled);
    }
}
