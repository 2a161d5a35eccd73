/*
 * Collects string keys and integer codes shared across the service. KEY holds the string keys for
 * search and contact results, UI holds message codes and a list limit, and the two top-level keys
 * name subscription and phone values.
 */
package com.htc.dialerservice.util;

public class Constants {

    public interface KEY {
        String CALL_LOG_TO_CONTACT_MAP = "callLogMap";
        String CONTACT_DETAIL_RESULT = "contactDetailResult";
        String LIST_TOTAL_COUNT = "listtotalcount";
        String MAP_RESULT = "searchResult";
        String PIVOT = "pivot";
        String SEARCH_PATTERN = "searchPattern";
        String SEARCH_WINDOW_END_POSITION = "search_window_end_position";
        String SEARCH_WINDOW_STASRT_POSITION = "search_window_start_position";
        String SEARCH_RESULT_TOTAL_COUNT = "totalCount";
        String RESULT = "result";
        String TITLE_COUNT = "titleCount";
        String START_TIME = "startTime";
        String BEST_MATCH_INDEX = "bestMatchIndex";
        String ONE_CONTACT = "oneContact";
    }

    public interface UI {
        /**
         * The message codes 201 to 205 are distinct, so one handler can switch on them.
         * MAX_VISIBLE_ITEMS is a count, not a message code, even though it follows the same
         * numbering.
         */
        public static final int MSG_DELAY_ONRESUME = 201;
        public static final int MSG_DESTROY = 202;
        public static final int MSG_SEARCH_COMPLETE = 203;
        public static final int MSG_FIRST_SEARCH_COMPLETE = 204;
        public static final int MSG_CACHE_READY = 205;
        public static final int MAX_VISIBLE_ITEMS = 208;
    }

    public static final String SUBSCRIPTION_KEY = "subscription";
    public static final String PHONE_KEY = "phone";

}
