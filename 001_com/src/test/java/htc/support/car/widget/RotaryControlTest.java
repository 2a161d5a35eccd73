package htc.support.car.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.htc.htcdialer.widget.ShortenHtcListViewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S6-30: the car-mode dialer's list moves its selection with the rotary controller (TAB keys). */
@RunWith(RobolectricTestRunner.class)
public class RotaryControlTest {

    @Test
    public void tabMovesTheSelectionDownTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShortenHtcListViewListener list = new ShortenHtcListViewListener(activity, null);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"Ann", "Bob", "Cid"}));
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        KeyEvent tab = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TAB);
        assertTrue(RotaryControl.handle(KeyEvent.KEYCODE_TAB, tab, list));
        int first = list.getSelectedItemPosition();
        assertTrue(RotaryControl.handle(KeyEvent.KEYCODE_TAB, tab, list));
        assertEquals(first + 1, list.getSelectedItemPosition());
        assertFalse(RotaryControl.handle(KeyEvent.KEYCODE_TAB, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_TAB), list));
    }
}
