/*
 * Shared constants for the dialer search package. They hold string keys, integer message codes,
 * list adapter type codes and lock objects, all as static members. None of them carry behavior;
 * code elsewhere refers to them by name. Each lock field is its own Object instance, so each can
 * serve as a separate monitor for its own preload.
 */
package com.htc.htcdialer.search;

public class Constants {

    /**
     * String keys. Callers see the string value, not the constant name, so changing a value
     * changes the key that code relying on it must use.
     */
    public static interface KEY {
        String MAP_RESULT = "searchResult";
        String ONE_CONTACT = "oneContact";
        String SEARCH_PATTERN = "searchPattern";
        String START_TIME = "startTime";
        String CONTACT_DETAIL_RESULT = "contactDetailResult";
        String SEARCH_RESULT_TOTAL_COUNT = "totalCount";
        String LIST_TOTAL_COUNT = "listtotalcount";
        String CALL_LOG_TO_CONTACT_MAP = "callLogMap";

        String PIVOT = "pivot";
        String SEARCH_WINDOW_STASRT_POSITION = "search_window_start_position";
        String SEARCH_WINDOW_END_POSITION = "search_window_end_position";
        String RESULT = "result";

        String BEST_MATCH_INDEX = "bestMatchIndex";
        String TITLE_COUNT = "titleCount";
    }

    /**
     * Integer codes in this group are all distinct, from 201 to 209.
     */
    public static interface UI {
        public static final int MSG_DELAY_ONRESUME = 201;
        public static final int MSG_DESTROY = 202;
        public static final int MSG_SEARCH_COMPLETE = 203;
        public static final int MSG_FIRST_SEARCH_COMPLETE = 204;
        public static final int MSG_CACHE_READY = 205;

        public static final int MSG_SEARCH_COMPLETE_FOR_LISTVIEW = 209;

        public static final int MAX_VISIBLE_ITEMS = 208;
    }

    /**
     * Adapter type codes, distinct values from 100 to 104.
     */
    public static interface DATA {
        public static final int ADAPTER_TYPE_CALLLOG = 100;
        public static final int ADAPTER_TYPE_CONTACT_ANONYMOUS = 101;
        public static final int ADAPTER_TYPE_CONTACT = 102;
        public static final int ADAPTER_TYPE_FAVORITE = 103;
        public static final int ADAPTER_TYPE_FAVORITE_ANONYMOUS = 104;
    }

    /**
     * Separate lock objects, so holding one never blocks code that synchronizes on another.
     */
    public static final Object LOCK_PRELOAD_CALL_LOG = new Object();
    public static final Object LOCK_PRELOAD_CALL_LOG_ORDER_BY_COUNT = new Object();

    public static final Object LOCK_PRELOAD_PERSON = new Object();
    public static final Object LOCK_PRELOAD_PERSON_WITHOUT_NAME = new Object();

    public static final Object LOCK_PRELOAD_FAVORITE_WITHOUT_NAME = new Object();
    public static final Object LOCK_PRELOAD_FAVORITE = new Object();

    public static final Object LOCK_PRELOAD_FIRST_SEARCH_RESULT = new Object();
}
