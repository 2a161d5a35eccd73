/*
 * Holds the string key for the default-tab setting and the tags of the three contact detail tabs.
 */
package com.htc.contacts.util;

public class Tabs {
    public static final String KEY_DEFAULT = "DefaultTab";

    public class Detail {
        public static final String TAG_CALL_HISTORY = "PEOPLE_DETAIL_CALL_HISTORY";
        public static final String TAG_COMMUNICATION = "PEOPLE_DETAIL_TAG_COMMUNICATION";
        public static final String TAG_VIEW_DETAIL = "PEOPLE_DETAIL_VIEW_DETAIL";
    }
}
