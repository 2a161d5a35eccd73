package htc.support.car.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.htc.htcdialer.CarmodeDialer;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.DialerService2;
import com.htc.htcdialer.DialerSearchTest;
import com.htc.htcdialer.R;
import com.htc.htcdialer.widget.ShortenHtcListViewListener;
import com.htc.people.test.HostData;
import com.htc.people.test.HostProviders;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The car-mode dial pad's list moves its selection with the rotary controller (TAB keys). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostedAsyncQueryHandler.class)
public class RotaryControlTest {

    @Test
    public void tabMovesTheSelectionDownTheCarModeDialPadsList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        HostProviders.register();
        HostData.addContact(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        HostData.addContact(app.getContentResolver(), "Bo", "Berg", "555-010-0003");
        HostData.addContact(app.getContentResolver(), "Cid", "Berg", "555-010-0004");
        DialerApp.setIsCarMode(true);
        ServiceController<DialerService2> service = DialerSearchTest.startDialerService(app);
        try {
            // as the car home's dialer button starts it
            CarmodeDialer activity = Robolectric.buildActivity(CarmodeDialer.class,
                    new Intent().setClassName(app, "com.htc.htcdialer.CarmodeDialer")).setup().get();
            activity.onAttachedToWindow();
            for (int key : new int[] {R.id.two, R.id.three, R.id.seven}) {
                activity.findViewById(key).performClick();
            }
            ListView list = (ListView) activity.findViewById(android.R.id.list);
            // the car-mode list, which hands the keys that the platform's list leaves to RotaryControl
            assertTrue(list instanceof ShortenHtcListViewListener);
            HostData.waitFor(() -> list.getAdapter().getCount() > 2);
            // the keypad leaves the list no room on Robolectric's small screen: give it a car display's
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            // the controller's keys go to the focused list
            assertTrue(list.requestFocus());

            KeyEvent tab = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB);
            assertTrue(list.dispatchKeyEvent(tab));
            int first = list.getSelectedItemPosition();
            assertTrue(list.dispatchKeyEvent(tab));
            assertEquals(first + 1, list.getSelectedItemPosition());
            assertFalse(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_TAB)));
        } finally {
            DialerApp.setIsCarMode(false);
            service.destroy();
        }
    }
}
