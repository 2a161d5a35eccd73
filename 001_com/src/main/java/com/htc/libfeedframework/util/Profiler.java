/*
 * Offers KPI begin and end entry points, plus a helper that turns a nesting depth into a string of
 * tab characters for indented output.
 */
package com.htc.libfeedframework.util;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class Profiler {
	private static final boolean DEBUG_KPI = false;
	private static final String LOG_TAG = "Feed.KPI";
	private static Map<Thread, Pair<Stack<CharSequence>, Stack<Long>>> dataMap = new HashMap<Thread, Pair<Stack<CharSequence>, Stack<Long>>>();

	public static final void kpiBegin(String format, Object... args) {
    }

	public static final void kpiEnd() {
	}

	/**
	 * Returns one tab per level. Zero or a negative level gives an empty string, and levels 1 to 4
	 * use fixed literals. Above that it starts from five tabs and adds one more for each level
	 * past 5, so level 7 gives 5 + 2 = 7 tabs.
	 */
	private static CharSequence getIndent(int nLevel) {
	    String indent = "";
	    if (nLevel > 0) {
            switch (nLevel) {
            case 1:
                indent = "\t";
                break;
            case 2:
                indent = "\t\t";
                break;
            case 3:
                indent = "\t\t\t";
                break;
            case 4:
                indent = "\t\t\t\t";
                break;
            default:
                indent = "\t\t\t\t\t";
                for (int i = 5; i < nLevel; ++i) {
                    indent += "\t";
                }
                break;
            }
	    }
	    return indent;
	}
}
