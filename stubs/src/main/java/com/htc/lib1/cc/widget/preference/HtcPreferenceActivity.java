/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget.preference;

public class HtcPreferenceActivity extends android.preference.PreferenceActivity {
}
