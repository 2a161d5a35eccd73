/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget.preference;

import android.preference.PreferenceActivity;

/** A settings screen (the framework's PreferenceActivity). */
public class HtcPreferenceActivity extends PreferenceActivity {
}
