package com.htc.people.test;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.ContactEditorActivity;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The contact editor as Android starts it for an intent that the app sends, and what it saved. */
public final class ContactEditors {

    private ContactEditors() {
    }

    /** Opens the editor screen that Android starts for the intent (asserted through the manifest). */
    public static ContactEditorActivity open(Intent sent) {
        ContactEditorActivity editor = HostData.start(RuntimeEnvironment.getApplication(), sent, ContactEditorActivity.class)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** Clicks the form's "Add phone". */
    public static void addPhone(View form) {
        ArrayList<View> add = new ArrayList<>();
        form.findViewsWithText(add, "Add phone", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        add.get(0).performClick();
    }

    /** The rows of a raw contact's numbers in the form's phone section, the raw contacts in the form's order. */
    public static ViewGroup phoneRows(View form, int rawContact) {
        ViewGroup sections = (ViewGroup) form.findViewById(R.id.sect_general_phone);
        return (ViewGroup) sections.getChildAt(rawContact).findViewById(R.id.kind_editors);
    }

    public static void save(ContactEditorActivity editor) {
        ((HtcButtonFrameLayout) editor.findViewById(R.id.ButtonLayout)).getButton1View().performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The digits of the numbers whose column (contact or raw contact id) holds the id, in order. */
    public static List<String> numbers(ContentResolver resolver, String column, long id) {
        List<String> out = new ArrayList<>();
        try (Cursor c = resolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, column + " = ?",
                new String[] { String.valueOf(id) }, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0).replaceAll("\\D", ""));
            }
        }
        Collections.sort(out);
        return out;
    }
}
