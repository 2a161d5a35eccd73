/*
 * Key listener that doubles as an input filter dropping every edit: filter returns an empty string
 * and getInputType reports 0. One lazily created instance is shared through getInstance.
 */
package com.htc.contacts.ui.widget;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.TextKeyListener;

public class HtcDisableTextKeyListener extends TextKeyListener implements InputFilter {
    
    private static TextKeyListener sInstance;
    
    protected HtcDisableTextKeyListener(Capitalize cap, boolean autotext) {
        super(cap, autotext);
    }

    public static TextKeyListener getInstance()
    {
        return sInstance != null ? sInstance : (sInstance = new HtcDisableTextKeyListener(Capitalize.NONE, true));
    }

    @Override
    public int getInputType()
    {
        // Zero is InputType.TYPE_NULL, so the field asks an input method for no text type.
        return 0;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // Returning an empty string replaces source[start, end) with nothing, so typed or pasted
        // text is dropped and dest is left as it was.
        return "";
    }
}
