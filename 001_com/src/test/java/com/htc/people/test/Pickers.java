package com.htc.people.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.htc.contacts.widget.HtcButtonFrameLayout;

import org.robolectric.shadows.ShadowLooper;

/** The contacts pickers as the user answers them: a contact ticked, the choice confirmed. */
public final class Pickers {

    private Pickers() {
    }

    /**
     * Starts the picker that the screen has just asked for a result, as Android resolves the request, ticks the
     * contacts there, confirms, and hands the picker's answer back to the screen.
     */
    public static void pickFor(Activity screen, Class<? extends Activity> picker, long... contactIds)
            throws InterruptedException {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity pickerScreen = HostData.start(screen, request, picker).setup().get();
        tickAndConfirm(pickerScreen, contactIds);
        HostData.waitFor(pickerScreen::isFinishing);
        shadowOf(screen).receiveResult(request, shadowOf(pickerScreen).getResultCode(), shadowOf(pickerScreen).getResultIntent());
    }

    /** Ticks the contacts' rows by their check boxes (a tap on a row opens the contact) and presses the footer's first button. */
    public static void tickAndConfirm(Activity picker, long... contactIds) throws InterruptedException {
        // the list shows once its first query is answered
        HostData.waitFor(() -> HostData.list(picker.getWindow().getDecorView()) != null);
        ListView list = HostData.list(picker.getWindow().getDecorView());
        for (long contactId : contactIds) {
            HostData.waitFor(() -> row(list, contactId) >= 0);
            int row = row(list, contactId);
            assertTrue("the contact is listed", row >= 0);
            Views.ofClass(list.getChildAt(row - list.getFirstVisiblePosition()), CompoundButton.class).performClick();
        }
        Views.ofClass(picker.getWindow().getDecorView(), HtcButtonFrameLayout.class).getButton1View().performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The position of the list's row whose item id (a contact's, or a number's) is the given one; -1 if none. */
    public static int row(ListView list, long itemId) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == itemId) {
                return i;
            }
        }
        return -1;
    }
}
