package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract.Groups;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.people.test.Views;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The groups tab's "Edit groups" opens the arrange screen; a dragged group moves up, a ticked one is deleted on save. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ArrageGroupActivityTest {

    @Test
    public void draggedGroupMovesUpAndTickedGroupIsDeletedOnSave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContactRows.insertGroup(app.getContentResolver(), "Chess club");
        ContactRows.insertGroup(app.getContentResolver(), "Choir");
        ContactRows.insertGroup(app.getContentResolver(), "Drama");
        Activity tabs = Robolectric.buildActivity(BrowseLayerCarouselActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_GROUP)).setup().get();
        ShadowLooper.idleMainLooper();
        Views.chooseMenuItem(tabs, app.getString(R.string.GroupMenuEditGroups));
        Intent arrange = shadowOf(tabs).getNextStartedActivityForResult().intent;

        ArrageGroupActivity activity = HostData.start(app, arrange, ArrageGroupActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.getListView();
        assertEquals(3, list.getCount());
        // Drama dragged by its handle onto the first row, then Choir (now third) ticked
        drag(list, 2, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        ((HtcButtonFrameLayout) activity.findViewById(R.id.buttonLayout)).getButton1View().performClick();
        HostData.waitFor(() -> titles(app).size() == 2);

        assertEquals(List.of("Drama", "Chess club"), titles(app));
    }

    /** Presses the row's drag handle and lets it go over another row. */
    private static void drag(ListView list, int from, int to) {
        View handle = list.getChildAt(from).findViewById(R.id.drag_item);
        int[] at = new int[2];
        int[] origin = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        float toY = list.getChildAt(to).getTop() + 1;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** The groups left, in the order that the arrange screen saved. */
    private static List<String> titles(Application app) {
        List<String> out = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Groups.CONTENT_URI, new String[] { Groups.TITLE },
                Groups.DELETED + "=0", null, "display_order ASC")) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }
}
