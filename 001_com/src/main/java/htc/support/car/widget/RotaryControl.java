/*
 * Routes TAB key presses on a list or grid to private AbsListView, ListView and GridView methods,
 * which a static initializer looks up once by reflection and caches in static fields. handle
 * checks that the view has an adapter and a window token, and ignores key-up. It then tries to
 * restore a lost selection, and only if that returns false does it move the selection: down or up
 * for a ListView, forward or backward for a GridView, with Shift choosing the reverse direction.
 * Each reflective wrapper returns false when its method was not found or the call throws, so
 * handle then reports the key as unhandled.
 */
package htc.support.car.widget;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Rotary Controller
 * Use private API from AbsListView
 */
public class RotaryControl {

    /**
     * Each of these stays null if its lookup fails, and the matching wrapper checks for null
     * before invoking.
     */
    private static Method sResurrectSelectionIfNeededMethod = null;
    private static Method sSequenceScrollMethod = null;
    private static Method sArrowScrollMethod = null;

    private static final String TAG = RotaryControl.class.getSimpleName();

    static {
        try {
            sResurrectSelectionIfNeededMethod = AbsListView.class.getDeclaredMethod(
                    "resurrectSelectionIfNeeded");
            // The methods are not public, so invoke would throw IllegalAccessException without
            // setAccessible(true).
            sResurrectSelectionIfNeededMethod.setAccessible(true);
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            sSequenceScrollMethod = GridView.class.getDeclaredMethod("sequenceScroll",
                    int.class);
            sSequenceScrollMethod.setAccessible(true);
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            sArrowScrollMethod = ListView.class.getDeclaredMethod("arrowScroll", int.class);
            sArrowScrollMethod.setAccessible(true);
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotary control
     * 
     * @param keyCode key code of the event
     * @param event the key event
     * @param absListView ListView or GridView
     * @return true if handle rotary event; false if not
     */
    public static boolean handle(final int keyCode, final KeyEvent event,
            final AbsListView absListView) {
        boolean result = false;
        // A null window token means the view is not attached to a window, and a view with no
        // adapter has nothing to select; both cases return false.
        if (absListView.getAdapter() != null && absListView.getWindowToken() != null) {
            final int action = event.getAction();
            // Any action other than key-up passes, so ACTION_DOWN, including auto-repeats while
            // the key is held, moves the selection each time.
            if (action != KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_TAB) {
                    // Only ListView and GridView are handled; any other AbsListView subclass
                    // returns false.
                    if (absListView instanceof ListView) {
                        if (event.hasNoModifiers()) {
                            // With ||, a successful resurrect skips the scroll, so a TAB that
                            // restores a lost selection does not also move it.
                            result = resurrectSelectionIfNeeded(absListView)
                                    || arrowScroll(View.FOCUS_DOWN, absListView);
                        } else if (event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                            // Only a Shift-only TAB matches; TAB with any other modifier
                            // combination leaves result false.
                            result = resurrectSelectionIfNeeded(absListView)
                                    || arrowScroll(View.FOCUS_UP, absListView);
                        }
                    } else if (absListView instanceof GridView) {
                        if (event.hasNoModifiers()) {
                            // Grids step with FOCUS_FORWARD and FOCUS_BACKWARD through
                            // sequenceScroll, not with up and down arrows.
                            result = resurrectSelectionIfNeeded(absListView)
                                    || sequenceScroll(View.FOCUS_FORWARD, absListView);
                        } else if (event.hasModifiers(KeyEvent.META_SHIFT_ON)) {
                            result = resurrectSelectionIfNeeded(absListView)
                                    || sequenceScroll(View.FOCUS_BACKWARD, absListView);
                        }
                    }
                }
            }
        }
        return result;
    }

    private static boolean sequenceScroll(final int direction,
            final AbsListView absListView) {
        boolean result = false;
        if (sSequenceScrollMethod != null) {
            try {
                // The boxed Boolean returned by invoke is unboxed by the cast; on any caught
                // exception result stays false.
                result = (boolean) sSequenceScrollMethod.invoke(absListView, direction);
            } catch (IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static boolean resurrectSelectionIfNeeded(final AbsListView absListView) {
        boolean result = false;
        if (sResurrectSelectionIfNeededMethod != null) {
            try {
                // Called on every handled TAB before any scroll, so its result decides whether a
                // scroll happens.
                result = (boolean) sResurrectSelectionIfNeededMethod.invoke(absListView);
            } catch (IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static boolean arrowScroll(final int direction, final AbsListView absListView) {
        boolean result = false;
        if (sArrowScrollMethod != null) {
            try {
                result = (boolean) sArrowScrollMethod.invoke(absListView, direction);
            } catch (IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
