package com.htc.people.test;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Activity.showDialog as Android runs it: onCreateDialog(id, args) makes the dialog and lays out its
 * content before onPrepareDialog fills it. Robolectric's own shadow calls only onCreateDialog(id)
 * and prepares the dialog before its content exists.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {
    @RealObject private Activity realActivity;

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Framework.class, realActivity).showDialog(id, args);
    }

    @ForType(Activity.class)
    interface Framework {
        @Direct
        boolean showDialog(int id, Bundle args);
    }
}
