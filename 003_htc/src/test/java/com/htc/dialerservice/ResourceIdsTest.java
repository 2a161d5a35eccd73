package com.htc.dialerservice;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R keeps its ids: the resources that aapt packs must answer to them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void handWrittenIdsReachThePackedStrings() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Today", context.getString(R.string.tm_today));
        assertEquals("Yesterday", context.getString(R.string.tm_yesterday));
        assertEquals("MM/dd", context.getString(R.string.default_date_format_short));
        assertEquals("com.htc.dialerservice", context.getPackageName());
    }
}
