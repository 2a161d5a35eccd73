/*
 * Filters the dialer's searchable list of call logs, favorites and contacts against what the user
 * has typed, and hands the grouped matches to a UI handler. A caller first sets the shared input
 * with setClicked or appendClicked, then calls doSearch. SearchHandler then picks key-index
 * matching (keys parsed from a colon-separated pattern) or literal text matching, according to
 * mSearchMode. Each result is cached in a static map under its pattern, so a longer pattern
 * searches only the result of its longest cached prefix. Number matching uses a country code and
 * trunk digit taken from the SIM operator, and name matching runs a backtracking search over
 * per-word spellings.
 */
package com.htc.htcdialer.search;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.DialerService;
import com.htc.htcdialer.assist.RoamingAssistMapping;
import com.htc.htcdialer.util.ContactsUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Runs contact and call-log searches on a private background thread and posts each result to the
 * UI handler as Constants.UI.MSG_SEARCH_COMPLETE. Most search state is static and shared by every
 * instance, so searches from different instances must not run at the same time. Only the handler
 * thread of this class and the static helpers touch that state.
 */
public class SearchModule {

    /**
     * Message codes for SearchHandler: MSG_SEARCH carries the pattern string in obj, and
     * MSG_DESTROY stops the thread.
     */
    private static final int MSG_SEARCH = 1;
    private static final int MSG_DESTROY = 2;

    private static final boolean DBG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    public static final String EMPTY_INPUT = "";
    /**
     * Latest user input. Because it is static, every instance shares it. doSearch, SearchHandler
     * and notifySearchComplete each compare their pattern with it, so a search whose pattern no
     * longer equals it is skipped, or its result is dropped.
     */
    private static String mKeyClicked = "";

    private static final String TAG = "SearchModule";
    private static final boolean NO_DELAY = true;

    /**
     * Bonus that isNameMatch adds for a perfect name match when
     * DialerApp.ENABLE_PERFERCT_NAME_MATCH_FIRST is set. searchStageForChinaSense treats any name
     * score at or above it as perfect.
     */
    public static final int PERFECT_MATCH_WEIGHT = 1000;
    /**
     * Scoring rules. A number match scores WEIGHT_NUMBER per key. A multi-key name match scores
     * WEIGHT_NUMBER per key, minus WEIGHT_FRAGMENTARY for each extra word it spans. A single-key
     * name match scores WEIGHT_CONTINUOUS. With 3 keys, a number match scores 6 and a name match
     * spread over two words scores 5.
     */
    private static final int WEIGHT_FRAGMENTARY = 1;
    private static final int WEIGHT_CONTINUOUS = 2;
    private static final int WEIGHT_NUMBER = 2;

    /**
     * Created only by the Handler constructor. With the no-argument constructor they stay null and
     * doSearch queues nothing.
     */
    private HandlerThread mSearchThread = null;
    private SearchHandler mSearchHandler = null;
    private Handler mUIHandler = null;

    /**
     * Values for mSearchMode. HANDWRITE_SEARCH, VOICE_SEARCH and PASTE_SEARCH send the input
     * through literal text matching; every other value uses key-index matching.
     */
    public static final int KEYPAD_SEARCH = 1;
    public static final int HANDWRITE_SEARCH = 2;
    public static final int VOICE_SEARCH = 3;
    public static final int PASTE_SEARCH = 4;
    public static final int ONEDIT_SEARCH = 5;
    public int mSearchMode = KEYPAD_SEARCH;

    /**
     * Read only when isSupportTouchPal is on. When true, getSearchResult appends the list searched
     * from DialerService.mRefTouchPalContacts after the local results. When false, only a single
     * trailing entry is appended.
     */
    private boolean mYellowContactsExpansion = false;


    /**
     * Cache for the instance getPatternList(): the parsed key list of the text held in
     * mNewClicked. It is recomputed only when mKeyClicked changes.
     */
    static private int[] patternListCache = null;
    static private String mNewClicked = "";
    /**
     * Set by setCountryCode from the SIM operator and read by parseNumberMatch. A null countryCode
     * or a trunkCodeChar of 0 turns off both country-code rules there.
     */
    static private String countryCode = null;
    static private char trunkCodeChar = 0;

    /**
     * Prefix cache for doSearch, mapping each pattern string to the result list of that search. A
     * longer pattern searches only the list of its longest cached prefix instead of the full list.
     * A single-key pattern clears the cache.
     */
    private static final HashMap<String, ArrayList<SearchableObjectData>> stack = new HashMap<String, ArrayList<SearchableObjectData>> ();
    /**
     * Shared group header entries. addGroupTitle inserts each at most once per stage, and the same
     * objects appear in every result list. The sectionIndex of CONTACTS_TITLE is overwritten with
     * that of the entry that triggered it.
     */
    private static final SearchableObjectData CALLLOGS_TITLE = new SearchableObjectData(0);
    private static final SearchableObjectData FAVORITE_TITLE = new SearchableObjectData(1);
    private static final SearchableObjectData CONTACTS_TITLE = new SearchableObjectData();
    /**
     * Per-stage flags that record whether each header was already inserted. Each stage resets them
     * and then sums them into titleCount.
     */
    private static boolean callLogsTitleAdded = false;
    private static boolean favoriteTitleAdded = false;
    private static boolean contactsTitleAdded = false;
    /**
     * Outputs of the last search stage, read by getSearchResult right after the stage returns.
     * bestMatchScore is the highest score seen, bestMatchIndex is its position in the result list,
     * and titleCount is the number of header flags set. Being static, they are valid only until
     * the next stage runs.
     */
    private static long bestMatchScore = 0;
    private static int bestMatchIndex = 0;
    private static int titleCount = 0;
    /**
     * Time at which doSearch queued the request. It is sent to the UI as startTime only when DBG
     * is set.
     */
    private long t_doSearch; // time for doSearch
    /**
     * Work stack of isNameMatch, guarded by synchronizing on it. Row p holds a word index (taken
     * modulo the word count), a spelling index within that word, and a key count for the row. Only
     * the first pLen rows are used, so a pattern may have at most 1000 keys.
     */
    private static int[][] matchStack = new int[1000][3];
    /**
     * Scratch buffer for getPatternList. It grows when a pattern has more tokens than it holds,
     * and access is guarded by synchronizing on it.
     */
    private static int[] patternBuffer = new int[50];


    /**
     * Separate prefix cache for searchCache, keyed by the raw dialed number rather than by the
     * colon pattern.
     */
    private static final HashMap<String, ArrayList<SearchableObjectData>> searchStack = new HashMap<String, ArrayList<SearchableObjectData>> ();

    protected boolean mHasScrollListener;

    /**
     * Leaves the search thread and handlers null. The static matching helpers still work, but
     * doSearch does nothing.
     */
    public SearchModule() {
    }

    /**
     * Starts a dedicated HandlerThread for searches and resets the shared input to empty, which
     * also clears the input seen by any other instance.
     */
    public SearchModule(Handler uiHandler) {
        mSearchThread = new HandlerThread("SearchingModuleThread", 19);
        mSearchThread.start();
        mSearchHandler = new SearchHandler(mSearchThread.getLooper());
        mUIHandler = uiHandler;
        clearClicked();
    }

    public String getClicked() {
        return mKeyClicked;
    }

    /**
     * Appends to the shared input. Callers do this before doSearch, because doSearch ignores any
     * pattern that differs from it.
     */
    public void appendClicked(String string) {
        mKeyClicked += string;
    }

    public void clearClicked() {
        mKeyClicked = EMPTY_INPUT;
    }

    public void setClicked(String string) {
        mKeyClicked = string;
    }

    /**
     * Runs on the search thread, so every search and every write to the static caches happens off
     * the UI thread, one message at a time.
     */
    private class SearchHandler extends Handler {
        public SearchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH:
                    // A null payload is read as empty input, which sends back the unfiltered base
                    // list.
                    String searchPattern = msg.obj == null ? EMPTY_INPUT : (String) msg.obj;
                    try {
                        // Checked again here because the user may have typed more while this
                        // message was queued. An outdated pattern is dropped without searching.
                        if (searchPattern.equals(mKeyClicked)) {
                            if ((mSearchMode == HANDWRITE_SEARCH)||(mSearchMode == VOICE_SEARCH)||(mSearchMode == PASTE_SEARCH)) {
                                getSearchResultHandwrite(searchPattern);
                            } else {
                                getSearchResult(searchPattern);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception is logged and swallowed, so the thread's loop keeps
                        // serving later searches.
                        Log.e("HtcBaseSmartSearchList: MSG_SEARCH Exception", e.toString(), e);
                    }
                    break;
                case MSG_DESTROY:
                    // Quits the looper so the thread ends. Searches queued before destroy() ran
                    // first; any still pending are removed.
                    Looper.myLooper().quit();
                    removeMessages(MSG_SEARCH);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the map the UI handler reads, with keys searchPattern, result, pivot, bestMatchIndex
     * and titleCount, plus startTime when DBG is set. Nothing is sent if the input changed during
     * the search, so the UI only receives results for the current text.
     */
    private void notifySearchComplete(String searchPattern, ArrayList<SearchableObjectData> result, HashMap<Long,Integer> pivot, int bestMatchIndex, int titleCount) {
        if (searchPattern.equals(mKeyClicked)) {
            HashMap<String, Object> mapResult = new HashMap<String, Object>();
            mapResult.put("searchPattern", searchPattern);
            mapResult.put("result", result);
            mapResult.put("pivot", pivot);
            mapResult.put("bestMatchIndex",bestMatchIndex);
            mapResult.put("titleCount", titleCount);
            if (DBG) {
                mapResult.put("startTime", t_doSearch);
            }
            Message msg = mUIHandler.obtainMessage(Constants.UI.MSG_SEARCH_COMPLETE, mapResult);
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * Key-index search. Empty input returns a base list. Otherwise the pattern is parsed into key
     * indexes, and searchStageForChinaSense filters either the longest cached prefix result or the
     * full DialerService.mRefFilter list. The result is cached under the pattern, and the extra
     * list is merged or marked before the UI is notified.
     */
    private void getSearchResult(String searchPattern) {
        // Empty input yields only the call-log entries when isSupportTouchPal is on, and otherwise
        // the whole DialerService.mReference list. Pivot is null, and best index and title count
        // are both 0.
        if (TextUtils.isEmpty(searchPattern)) {
            if (FeatureUtil.isSupportTouchPal()) {
                notifySearchComplete(searchPattern, getCallLogSearchableObject(), null, 0, 0);
            } else {
                notifySearchComplete(searchPattern, DialerService.mReference, null, 0, 0);
            }
        } else {
            // Refreshed on every search, so a SIM change takes effect before parseNumberMatch
            // runs.
            setCountryCode();

            long t1 = 0;
            if (DBG) {
                t1 = System.currentTimeMillis();
            }
            int[] patternList = getPatternList(searchPattern);
            final ArrayList<SearchableObjectData> newResult = new ArrayList<SearchableObjectData>();
            final HashMap<Long, Integer> pivot = new HashMap<Long, Integer>();
            String lastPattern = null;
            // A single-key pattern starts a new input, so older cache entries are discarded.
            // Otherwise shortenPattern drops one key at a time until a cached prefix is found. For
            // "4:2:7:" it tries "4:2:" and then "4:", and ends with null if neither is cached.
            if (patternList.length == 1) {
                stack.clear();
            } else {
                lastPattern = searchPattern;
                do {
                    lastPattern = shortenPattern(lastPattern);
                } while (lastPattern != null && !stack.containsKey(lastPattern));
                if (DBG)
                    Log.d("my", "searchPattern = " + searchPattern + ", lastPattern = " + lastPattern);
            }
            int tempBestMatchIndex = 0;
            final ArrayList<SearchableObjectData> touchPalResult = new ArrayList<SearchableObjectData>();
            final HashMap<Long, Integer> touchPalPivot = new HashMap<Long, Integer>();
            if (FeatureUtil.isSupportTouchPal()) {
                // The extra list is searched first with includeTitle false, so it gets no headers.
                searchStageForChinaSense(touchPalResult, touchPalPivot, patternList,
                        DialerService.mRefTouchPalContacts, DialerService.mRefTouchPalContactsCount, false);
                // Saved now because the next stage overwrites the static bestMatchIndex.
                tempBestMatchIndex = bestMatchIndex;
            }

            // Falls back to the full list when no prefix is cached or when the cached result is
            // empty.
            if (TextUtils.isEmpty(lastPattern) || !stack.containsKey(lastPattern) || stack.get(lastPattern).size() <= 0) {
                searchStageForChinaSense(newResult, pivot, patternList, DialerService.mRefFilter, DialerService.mRefFilterCount, true);
            } else {
                final ArrayList<SearchableObjectData> lastResult = stack.get(lastPattern);
                final SearchableObjectData[] array = lastResult.toArray(new SearchableObjectData[lastResult.size()]);
                searchStageForChinaSense(newResult, pivot, patternList, array, array.length, true);
            }
            if (DBG) {
                Log.i("my", "searchPattern = " + searchPattern
                        + ", time = " + (System.currentTimeMillis() - t1)
                        + ", count = " + newResult.size());
            }
            // In the unmerged paths below, the list stored here is the same object that is sent to
            // the UI.
            stack.put(searchPattern, newResult);

            if (FeatureUtil.isSupportTouchPal()) {
                // Merged mode places the local results first and the extra results after them. The
                // local best index is used when it is above 0; otherwise the index saved from the
                // extra search is kept.
                if (mYellowContactsExpansion) {
                    if(bestMatchIndex>0) {    // 0 means nothing in the local list matched
                        tempBestMatchIndex = bestMatchIndex;
                    }
                    final ArrayList<SearchableObjectData> mergedSearchResult = new ArrayList<SearchableObjectData>();
                    final HashMap<Long, Integer> mergedPivot = new HashMap<Long, Integer>();
                    int tempTitleCount = titleCount;
                    mergedSearchResult.addAll(newResult);
                    // With no local results, an empty header entry is put in front of the extra
                    // results, so the best index and the title count each move up by one.
                    if (mergedSearchResult.size() == 0 && touchPalResult.size() > 0) {
                        SearchableObjectData addedTitle = new SearchableObjectData();
                        mergedSearchResult.add(addedTitle);
                        tempBestMatchIndex++;
                        tempTitleCount++;
                    }
                    mergedSearchResult.addAll(touchPalResult);
                    // Pivot keys from the extra list overwrite equal keys from the local list.
                    mergedPivot.putAll(pivot);
                    mergedPivot.putAll(touchPalPivot);
                    notifySearchComplete(searchPattern, mergedSearchResult, mergedPivot, tempBestMatchIndex, tempTitleCount);
                } else {
                    // Unmerged mode appends one trailing entry built with -1000 when the extra
                    // search found anything. Since newResult was cached above, that entry also
                    // sits in the cached list.
                    if (touchPalResult != null && touchPalResult.size() > 0) {
                        newResult.add(new SearchableObjectData(-1000));
                    }
                    notifySearchComplete(searchPattern, newResult, pivot, bestMatchIndex, titleCount);
                }
            } else {
                    notifySearchComplete(searchPattern, newResult, pivot, bestMatchIndex, titleCount);
            }
        }
    }

    /**
     * Looks up the country code and trunk digit for the MCC (the first three characters of the SIM
     * operator string) in RoamingAssistMapping. An empty mapping becomes null or 0. If the
     * operator string is shorter than three characters, countryCode keeps its last value while
     * trunkCodeChar becomes 0, which turns off both country-code rules in parseNumberMatch.
     */
    private static void setCountryCode() {
        TelephonyManager telMgr = DialerUtils.getTelephonyManager();
        String simOperator = telMgr.getSimOperator();
        String trunkCode = null;
        if (simOperator != null && simOperator.length() >= 3) {
            String mcc = simOperator.substring(0, 3);
            countryCode = RoamingAssistMapping.getCountryCode(mcc);
            trunkCode = RoamingAssistMapping.getTrunkCode(mcc);
        }
        countryCode = TextUtils.isEmpty(countryCode) ? null : countryCode;
        trunkCodeChar = TextUtils.isEmpty(trunkCode) ? 0 : trunkCode.charAt(0);
    }

    /**
     * Public variant of setCountryCode; the Context argument is not read. Without a
     * TelephonyManager it uses a fixed operator string instead of the SIM's.
     */
    public static void setCountryCode(Context context) {
        String simOperator;
        if (null != DialerUtils.getTelephonyManager()) {
            TelephonyManager telMgr = DialerUtils.getTelephonyManager();
            simOperator = telMgr.getSimOperator();
        } else {
            simOperator = "466";
        }
        
        String trunkCode = null;
        if (simOperator != null && simOperator.length() >= 3) {
            String mcc = simOperator.substring(0, 3);
            countryCode = RoamingAssistMapping.getCountryCode(mcc);
            trunkCode = RoamingAssistMapping.getTrunkCode(mcc);
        }
        countryCode = TextUtils.isEmpty(countryCode) ? null : countryCode;
        trunkCodeChar = TextUtils.isEmpty(trunkCode) ? 0 : trunkCode.charAt(0);
    }

    /**
     * Inserts the header for the entry's group the first time that group appears in the current
     * stage. sectionIndex 0 is the call-log group, 1 is the favorite group, and any other value is
     * the contacts group. Null entries and groups already added insert nothing.
     */
    private static void addGroupTitle(ArrayList<SearchableObjectData> newResult, SearchableObjectData searchableObject) {
        if (searchableObject != null) {
            if (!callLogsTitleAdded
                    && searchableObject.sectionIndex == 0) {
                callLogsTitleAdded = true;
                newResult.add(CALLLOGS_TITLE);
            } else if (!favoriteTitleAdded
                    && searchableObject.sectionIndex == 1) {
                favoriteTitleAdded = true;
                newResult.add(FAVORITE_TITLE);
            } else if (!contactsTitleAdded
                    && searchableObject.sectionIndex != 0
                    && searchableObject.sectionIndex != 1) {
                contactsTitleAdded = true;
                CONTACTS_TITLE.sectionIndex = searchableObject.sectionIndex;
                newResult.add(CONTACTS_TITLE);
            }
        }
    }

    private static void searchStage(final ArrayList<SearchableObjectData> newResult,
            final HashMap<Long, Integer> pivot, final int[] patternList,
            final SearchableObjectData[] oldResult, final int oldCount, final boolean includeTitle) {
        if (newResult == null || oldResult == null || oldResult.length == 0 || oldCount == 0) {
            return;
        }
        final int pLen = (patternList == null ? 0 : patternList.length);
        bestMatchScore = 0;
        bestMatchIndex = 0;

        callLogsTitleAdded = !includeTitle;
        favoriteTitleAdded = !includeTitle;
        contactsTitleAdded = !includeTitle;
        final int min = Math.min(oldResult.length, oldCount);
        final int numberMatchScore = WEIGHT_NUMBER * pLen;
        int nameMatchScore, numberMatchIndex;
        SearchableContactData contact;
        SearchableCallLog callLog;

        for (int i = 0; i < min; i++) {
            contact = null;
            callLog = null;
            if (null != oldResult[i] && null != oldResult[i].object && !oldResult[i].isFiltered) {

                if (oldResult[i].sectionIndex == 0) {
                    callLog = (SearchableCallLog) oldResult[i].object;
                    if (callLog != null && parseNumberMatch(callLog.number, patternList) != null) {
                        addGroupTitle(newResult, oldResult[i]);
                        if (numberMatchScore > bestMatchScore) {
                            bestMatchScore = numberMatchScore;
                            bestMatchIndex = newResult.size();
                        }
                        newResult.add(oldResult[i]);
                        continue;
                    } else {
                        if (callLog.contactId > 0) {
                            contact = DialerService.mContactsMap.get(callLog.contactId);
                        }
                    }
                } else {
                    contact = (SearchableContactData) oldResult[i].object;
                }

                if (contact == null || contact.phones == null || contact.phoneCount <= 0) {
                    continue;
                }

                numberMatchIndex = -1;
                if(DialerApp.ENABLE_MERGE_CONTACT){
                    for (int j = 0; j < contact.phoneCount; j++) {
                        if (null != contact.phones[j]
                                && parseNumberMatch(contact.phones[j].number, patternList) != null) {
                            numberMatchIndex = j;
                            break;
                        }
                    }
                }else {
                    // Search only the selected phone number in contacts
                    if (oldResult[i].sectionIndex != 0) {
                        int phoneIndex = oldResult[i].phoneIndex;
                        if (phoneIndex < contact.phoneCount && contact.phones[phoneIndex] != null
                                && parseNumberMatch(contact.phones[phoneIndex].number, patternList) != null) {
                            addGroupTitle(newResult, oldResult[i]);
                            if (numberMatchScore > bestMatchScore) {
                                bestMatchScore = numberMatchScore;
                                bestMatchIndex = newResult.size();
                            }
                            newResult.add(oldResult[i]);
                            continue;
                        }
                    }
                }
                if (numberMatchIndex >= 0) {
                    addGroupTitle(newResult, oldResult[i]);
                    if (numberMatchScore > bestMatchScore) {
                        bestMatchScore = numberMatchScore;
                        bestMatchIndex = newResult.size();
                    }
                    newResult.add(oldResult[i]);
                    if (oldResult[i].sectionIndex == 0) {
                        pivot.put(-callLog.id, numberMatchIndex);
                    } else {
                        if (numberMatchIndex > 0) {
                            pivot.put(contact.id, numberMatchIndex);
                        }
                    }
                } else if (contact.name != null) {
                	nameMatchScore = isNameMatch(patternList, contact.pattern);
                	if (nameMatchScore > 0) {
                        addGroupTitle(newResult, oldResult[i]);
                        if (nameMatchScore > bestMatchScore) {
                            bestMatchScore = nameMatchScore;
                            bestMatchIndex = newResult.size();
                        }
                        newResult.add(oldResult[i]);
                        continue;
                    }

                }
            }
        }
        titleCount = 0;
        titleCount += (callLogsTitleAdded) ? 1 : 0;
        titleCount += (favoriteTitleAdded) ? 1 : 0;
        titleCount += (contactsTitleAdded) ? 1 : 0;
    }

    /**
     * Filters oldResult against the key list and appends the matches to newResult, grouped under
     * headers. Each entry is tested first by its own call-log number, then by the phones of its
     * own or linked contact, then by name. Matches are collected into lists per group and kind
     * during the scan and appended afterwards in an order set by ENABLE_PERFERCT_NAME_MATCH_FIRST.
     * The best position, the pivot entries and the title count are left in the static fields and
     * in pivot.
     */
    private static void searchStageForChinaSense(final ArrayList<SearchableObjectData> newResult,
            final HashMap<Long, Integer> pivot, final int[] patternList,
            final SearchableObjectData[] oldResult, final int oldCount, final boolean includeTitle) {
        // With no input entries, nothing is appended, and the static title count keeps the value
        // from the previous stage.
        if (newResult == null || oldResult == null || oldResult.length == 0 || oldCount == 0) {
            return;
        }
        final int pLen = (patternList == null ? 0 : patternList.length);
        bestMatchScore = 0;
        bestMatchIndex = 0;

        // With includeTitle false, the flags start as already added, so addGroupTitle inserts
        // nothing during this stage.
        callLogsTitleAdded = !includeTitle;
        favoriteTitleAdded = !includeTitle;
        contactsTitleAdded = !includeTitle;
        // oldCount may be smaller than the array, as with the DialerService.mRefFilter count, so
        // only the first oldCount slots are scanned.
        final int min = Math.min(oldResult.length, oldCount);
        // Every number match gets the same score, 2 per key, and the strict comparisons below keep
        // the first one found.
        final int numberMatchScore = WEIGHT_NUMBER * pLen;
        int nameMatchScore, numberMatchIndex;
        SearchableContactData contact;
        SearchableCallLog callLog;

        // Per-group lists, appended in a fixed order after the scan. Their best indexes are
        // relative to each list and get the list's final offset added when it is appended.
        final ArrayList<SearchableObjectData> numberMatchListCalllog = new ArrayList<SearchableObjectData>();
        final ArrayList<SearchableObjectData> nameMatchListCalllog = new ArrayList<SearchableObjectData>();
        final ArrayList<SearchableObjectData> nameMatchListFavorite = new ArrayList<SearchableObjectData>();
        final ArrayList<SearchableObjectData> numberMatchListFavorite = new ArrayList<SearchableObjectData>();
        final ArrayList<SearchableObjectData> nameMatchListContacts = new ArrayList<SearchableObjectData>();
        final ArrayList<SearchableObjectData> numberMatchListContacts = new ArrayList<SearchableObjectData>();
        final ArrayList<SearchableObjectData> nameMatchListPerfect = new ArrayList<SearchableObjectData>();
        int bestMatchIndexForContactNumber = 0;
        int bestMatchIndexForContactName = 0;
        int bestMatchIndexForFavoriteNumber = 0;
        int bestMatchIndexForFavoriteName = 0;
        long bestMatchScoreForContactNumber = 0;
        long bestMatchScoreForContactName = 0;
        long bestMatchScoreForFavoriteNumber = 0;
        long bestMatchScoreForFavoriteName = 0;

        for (int i = 0; i < min; i++) {
            contact = null;
            callLog = null;
            // Null entries, entries with no object and entries marked isFiltered are skipped.
            if (null != oldResult[i] && null != oldResult[i].object && !oldResult[i].isFiltered) {

                // For a call-log entry, a match on the call's own number is taken first. The
                // linked contact is looked up in DialerService.mContactsMap by contactId so that
                // its name and other numbers can be tried.
                if (oldResult[i].sectionIndex == 0) {
                    callLog = (SearchableCallLog) oldResult[i].object;
                    if (callLog.contactId > 0) {
                        contact = DialerService.mContactsMap.get(callLog.contactId);
                    }
                    if (callLog != null && parseNumberMatch(callLog.number, patternList) != null) {
                        // With perfect-name-first on, a call log whose linked contact also matches
                        // by name is not filed as a number match. It falls through so that the
                        // name logic below places it.
                        if (DialerApp.ENABLE_PERFERCT_NAME_MATCH_FIRST) {
                            boolean inNameMatch = false;
                            if (contact != null && contact.name != null) {
                                if ((isNameMatch(patternList, contact.pattern) > 0)) {
                                    inNameMatch = true;
                                }
                            }
                            if (!inNameMatch) {
                                if (numberMatchScore > bestMatchScore) {
                                    bestMatchScore = numberMatchScore;
                                    bestMatchIndex = newResult.size();
                                }
                                numberMatchListCalllog.add(oldResult[i]);
                                continue;
                            }
                        } else {
                            if (numberMatchScore > bestMatchScore) {
                                bestMatchScore = numberMatchScore;
                                bestMatchIndex = newResult.size();
                            }
                            numberMatchListCalllog.add(oldResult[i]);
                            continue;
                        }
                    }
                } else {
                    contact = (SearchableContactData) oldResult[i].object;
                }

                // Entries with no contact or no phones stop here, so such a contact cannot be
                // found by name either.
                if (contact == null || contact.phones == null || contact.phoneCount <= 0) {
                    continue;
                }

                numberMatchIndex = -1;
                // Merged mode tries every phone of the contact and keeps the first matching index
                // for pivot.
                if(DialerApp.ENABLE_MERGE_CONTACT){
                    for (int j = 0; j < contact.phoneCount; j++) {
                        if (null != contact.phones[j]
                                && parseNumberMatch(contact.phones[j].number, patternList) != null) {
                            numberMatchIndex = j;
                            break;
                        }
                    }
                }

                // Name matching. An ordinary match goes to the call-log, favorite or contacts name
                // list, and any matching phone is recorded in pivot. With perfect-name-first on, a
                // score of 1000 or more goes to nameMatchListPerfect instead; that list is emitted
                // first, with no header.
                if (null != contact.name) {
                    nameMatchScore = isNameMatch(patternList, contact.pattern);
                    if (nameMatchScore > 0
                            && (!DialerApp.ENABLE_PERFERCT_NAME_MATCH_FIRST || nameMatchScore < (PERFECT_MATCH_WEIGHT))) {
                        if (oldResult[i].sectionIndex == 0) {
                            if (nameMatchScore > bestMatchScore) {
                                bestMatchScore = nameMatchScore;
                                bestMatchIndex = newResult.size();
                            }
                            nameMatchListCalllog.add(oldResult[i]);
                            if (numberMatchIndex >= 0) {
                                // Call-log entries are keyed in pivot by the negated call id, and
                                // contacts by contact id.
                                pivot.put(-callLog.id, numberMatchIndex);
                            }
                            continue;
                        } else if (oldResult[i].sectionIndex == 1) {
                            if (nameMatchScore > bestMatchScoreForFavoriteName) {
                                bestMatchIndexForFavoriteName = nameMatchListFavorite.size();
                                bestMatchScoreForFavoriteName = nameMatchScore;
                            }
                            nameMatchListFavorite.add(oldResult[i]);
                        } else {
                            if (nameMatchScore > bestMatchScoreForContactName) {
                                bestMatchIndexForContactName = nameMatchListContacts.size();
                                bestMatchScoreForContactName = nameMatchScore;
                            }
                            nameMatchListContacts.add(oldResult[i]);
                        }

                        if (numberMatchIndex >= 0) {
                            pivot.put(contact.id, numberMatchIndex);
                        }
                        continue;
                    } else if (DialerApp.ENABLE_PERFERCT_NAME_MATCH_FIRST
                            && nameMatchScore >= PERFECT_MATCH_WEIGHT) {
                        nameMatchListPerfect.add(oldResult[i]);
                        continue;
                    }
                }
  // Unmerged mode checks only the phone the entry was built for (its phoneIndex), and only for
  // favorites and contacts. A call log reaching this point gets no number match.
  if (!DialerApp.ENABLE_MERGE_CONTACT) {
                    // Search only the selected phone number in contacts
                    if (oldResult[i].sectionIndex != 0) {
                        int phoneIndex = oldResult[i].phoneIndex;
                        // A phoneIndex at or beyond phoneCount is skipped rather than read.
                        if (phoneIndex < contact.phoneCount && contact.phones[phoneIndex] != null
                                && parseNumberMatch(contact.phones[phoneIndex].number, patternList) != null) {
                            if (oldResult[i].sectionIndex == 1) {
                                if (numberMatchScore > bestMatchScoreForFavoriteNumber) {
                                    bestMatchIndexForFavoriteNumber = numberMatchListFavorite.size();
                                    bestMatchScoreForFavoriteNumber = numberMatchScore;
                                }
                                numberMatchListFavorite.add(oldResult[i]);
                            } else {
                                if (numberMatchScore > bestMatchScoreForContactNumber) {
                                    bestMatchIndexForContactNumber = numberMatchListContacts.size();
                                    bestMatchScoreForContactNumber = numberMatchScore;
                                }
                                numberMatchListContacts.add(oldResult[i]);
                            }
                            continue;
                        }
                    }
} else if (numberMatchIndex >= 0) {
                    // Merged mode with a phone match but no name match: the entry is filed by its
                    // group, and pivot records the phone index. For contacts, an index of 0 is not
                    // stored.
                    if (oldResult[i].sectionIndex == 0) {
                        if (numberMatchScore > bestMatchScore) {
                            bestMatchScore = numberMatchScore;
                            bestMatchIndex = newResult.size();
                        }
                        numberMatchListCalllog.add(oldResult[i]);
                    } else if (oldResult[i].sectionIndex == 1) {
                        if (numberMatchScore > bestMatchScoreForFavoriteNumber) {
                            bestMatchIndexForFavoriteNumber = numberMatchListFavorite.size();
                            bestMatchScoreForFavoriteNumber = numberMatchScore;
                        }
                        numberMatchListFavorite.add(oldResult[i]);
                    } else {
                        if (numberMatchScore > bestMatchScoreForContactNumber) {
                            bestMatchIndexForContactNumber = numberMatchListContacts.size();
                            bestMatchScoreForContactNumber = numberMatchScore;
                        }
                        numberMatchListContacts.add(oldResult[i]);
                    }

                    if (oldResult[i].sectionIndex == 0) {
                        pivot.put(-callLog.id, numberMatchIndex);
                    } else {
                        if (numberMatchIndex > 0) {
                            pivot.put(contact.id, numberMatchIndex);
                        }
                    }
                }

            }
        }


        // Perfect-name-first order is: perfect matches, then name matches for call logs, favorites
        // and contacts, then number matches in the same group order. Each header is added only
        // once, so a group with name matches gets no second header before its number matches.
        // Example: one perfect match plus a call-log header and two entries gives size 4; the
        // favorite header makes it 5, so a best favorite at index 1 of its list gives
        // bestMatchIndex 6.
        if (DialerApp.ENABLE_PERFERCT_NAME_MATCH_FIRST) {
            newResult.addAll(nameMatchListPerfect);
            if (nameMatchListCalllog.size() > 0) {
                addGroupTitle(newResult, CALLLOGS_TITLE);
                newResult.addAll(nameMatchListCalllog);
            }
            if (nameMatchListFavorite.size() > 0) {
                addGroupTitle(newResult, FAVORITE_TITLE);
                // Strictly greater, so on a tie the group appended earlier keeps the best index.
                if (bestMatchScoreForFavoriteName > bestMatchScore) {
                    bestMatchScore = bestMatchScoreForFavoriteName;
                    bestMatchIndex = newResult.size() + bestMatchIndexForFavoriteName;
                }
                newResult.addAll(nameMatchListFavorite);
            }
            if (nameMatchListContacts.size() > 0) {
                addGroupTitle(newResult, CONTACTS_TITLE);
                if (bestMatchScoreForContactName > bestMatchScore) {
                    bestMatchScore = bestMatchScoreForContactName;
                    bestMatchIndex = newResult.size() + bestMatchIndexForContactName;
                }
                newResult.addAll(nameMatchListContacts);
            }
            if (numberMatchListCalllog.size() > 0) {
                addGroupTitle(newResult, CALLLOGS_TITLE);
                newResult.addAll(numberMatchListCalllog);
            }
            if (numberMatchListFavorite.size() > 0) {
                if (!favoriteTitleAdded) {
                    addGroupTitle(newResult, FAVORITE_TITLE);
                }
                if (bestMatchScoreForFavoriteNumber > bestMatchScore) {
                    bestMatchScore = bestMatchScoreForFavoriteNumber;
                    bestMatchIndex = newResult.size() + bestMatchIndexForFavoriteNumber;
                }
                newResult.addAll(numberMatchListFavorite);
            }
            if (numberMatchListContacts.size() > 0) {
                if (!contactsTitleAdded) {
                    addGroupTitle(newResult, CONTACTS_TITLE);
                }
                if (bestMatchScoreForContactNumber > bestMatchScore) {
                    bestMatchScore = bestMatchScoreForContactNumber;
                    bestMatchIndex = newResult.size() + bestMatchIndexForContactNumber;
                }
                newResult.addAll(numberMatchListContacts);
            }
        } else {
            // Default order: call-log number matches, then call-log name matches, then favorites
            // and then contacts, each with its name matches before its number matches.
            if (numberMatchListCalllog.size() > 0) {
                addGroupTitle(newResult, CALLLOGS_TITLE);
                newResult.addAll(numberMatchListCalllog);
            }
            if (nameMatchListCalllog.size() > 0) {
                addGroupTitle(newResult, CALLLOGS_TITLE);
                newResult.addAll(nameMatchListCalllog);
            }
            if (nameMatchListFavorite.size() > 0) {
                addGroupTitle(newResult, FAVORITE_TITLE);
                if (bestMatchScoreForFavoriteName > bestMatchScore) {
                    bestMatchScore = bestMatchScoreForFavoriteName;
                    bestMatchIndex = newResult.size() + bestMatchIndexForFavoriteName;
                }
                newResult.addAll(nameMatchListFavorite);
            }
            if (numberMatchListFavorite.size() > 0) {
                if (!favoriteTitleAdded) {
                    addGroupTitle(newResult, FAVORITE_TITLE);
                }
                if (bestMatchScoreForFavoriteNumber > bestMatchScore) {
                    bestMatchScore = bestMatchScoreForFavoriteNumber;
                    bestMatchIndex = newResult.size() + bestMatchIndexForFavoriteNumber;
                }
                newResult.addAll(numberMatchListFavorite);
            }
            if (nameMatchListContacts.size() > 0) {
                addGroupTitle(newResult, CONTACTS_TITLE);
                if (bestMatchScoreForContactName > bestMatchScore) {
                    bestMatchScore = bestMatchScoreForContactName;
                    bestMatchIndex = newResult.size() + bestMatchIndexForContactName;
                }
                newResult.addAll(nameMatchListContacts);
            }
            if (numberMatchListContacts.size() > 0) {
                if (!contactsTitleAdded) {
                    addGroupTitle(newResult, CONTACTS_TITLE);
                }
                if (bestMatchScoreForContactNumber > bestMatchScore) {
                    bestMatchScore = bestMatchScoreForContactNumber;
                    bestMatchIndex = newResult.size() + bestMatchIndexForContactNumber;
                }
                newResult.addAll(numberMatchListContacts);
            }
        }

        // Counts the headers this stage added, or gives 3 when includeTitle was false, because the
        // flags started true.
        titleCount = 0;
        titleCount += (callLogsTitleAdded) ? 1 : 0;
        titleCount += (favoriteTitleAdded) ? 1 : 0;
        titleCount += (contactsTitleAdded) ? 1 : 0;


    }

    /**
     * Queues MSG_DESTROY behind any searches already queued, so those run before the thread stops.
     */
    public void destroy() {
        Message msg = mSearchHandler.obtainMessage(MSG_DESTROY);
        msg.sendToTarget();
    }

    /**
     * Queues a search only if the pattern equals the shared input, so callers must update the
     * input first; a null pattern is treated as empty. Several quick calls each queue a message,
     * but the handler runs only those still equal to the input when dequeued.
     */
    public void doSearch(String pattern) {
        String searchPattern = pattern == null ? EMPTY_INPUT : pattern;
        if (searchPattern.equals(mKeyClicked) && null != mSearchHandler) {
            Message msg = mSearchHandler.obtainMessage(MSG_SEARCH, searchPattern);
            if (DBG) {
                t_doSearch = System.currentTimeMillis();
                Log.d("my", t_doSearch + " doSearch(" + searchPattern + ")");
            }

            mSearchHandler.sendMessage(msg);
        }
    }

    /**
     * Matches the key list against a phone number. Returns {start, end} of the matched span, with
     * end exclusive and skipped separators counted, or null if there is no match. The rules are
     * tried in this order: a country-code rule for numbers starting with '+', a rule for numbers
     * starting with the trunk digit, a prefix match of the remaining keys, and, if that fails, a
     * match starting at any later digit.
     */
    public static int[] parseNumberMatch(String number, int[] patternList) {
        if (patternList == null || number == null) {
            return null;
        }
        int nLen = number.length();
        int pLen = patternList.length;
        if (nLen == 0 || pLen == 0) {
            return null;
        }

        int indexStart = 0;
        int indexEnd = 0;
        int matchCount = 0;

        // match country code
        if (number.charAt(0) == '+'
                && patternList[0] != SmartKeyIndex.SW_KEY_PLUS.ordinal()
                && patternList[0] != SmartKeyIndex.SW_KEY_QWERTY_EN_END.ordinal()
                && patternList[0] != SmartKeyIndex.SW_KEY_QWERTY_EN_DE_END.ordinal()
                && patternList[0] != SmartKeyIndex.SW_KEY_QWERTY_EN_FR_END.ordinal()
                && patternList[0] != SmartKeyIndex.SW_KEY_QWERTY_EL_END.ordinal()
                && patternList[0] != SmartKeyIndex.SW_KEY_QWERTY_IW_END.ordinal()) {

            // For a '+' number, matching starts after the '+' unless the first key is the plus key
            // or one of the END keys.
            indexStart = 1;
            indexEnd = 1;

            // If the first key is the trunk digit and the country code follows the '+', that one
            // key consumes both. The trunk key is either the digit key, or a QWERTY _00 key plus
            // the digit minus one, with digit 0 using offset 9. Example with countryCode "44" and
            // trunk '0': number "+447700" with keys 0,7,7 gives matchCount 1 and indexEnd 3; if
            // both 7s then match characters 3 and 4, the result is {0, 5}.
            if (countryCode != null && trunkCodeChar > 0) {
                if (patternList[0] == (SmartKeyIndex.SW_KEY_0.ordinal() + (trunkCodeChar - '0'))
                        || patternList[0] == (SmartKeyIndex.SW_KEY_QWERTY_MM_00.ordinal() + (trunkCodeChar - '0'-1>=0? trunkCodeChar - '0'-1:'9'-'0'))
                        || patternList[0] == (SmartKeyIndex.SW_KEY_QWERTY_EN_00.ordinal() + (trunkCodeChar - '0'-1>=0? trunkCodeChar - '0'-1:'9'-'0'))
                        || patternList[0] == (SmartKeyIndex.SW_KEY_QWERTY_EN_DE_00.ordinal() + (trunkCodeChar - '0'-1>=0? trunkCodeChar - '0'-1:'9'-'0'))
                        || patternList[0] == (SmartKeyIndex.SW_KEY_QWERTY_EN_FR_00.ordinal() + (trunkCodeChar - '0'-1>=0? trunkCodeChar - '0'-1:'9'-'0'))
                        || patternList[0] == (SmartKeyIndex.SW_KEY_QWERTY_EL_00.ordinal() + (trunkCodeChar - '0'-1>=0? trunkCodeChar - '0'-1:'9'-'0'))
                        || patternList[0] == (SmartKeyIndex.SW_KEY_QWERTY_IW_00.ordinal() + (trunkCodeChar - '0'-1>=0? trunkCodeChar - '0'-1:'9'-'0'))
                        || patternList[0] == (SmartKeyIndex.SW_KEY_QWERTY_RU_00.ordinal() + (trunkCodeChar - '0'-1>=0? trunkCodeChar - '0'-1:'9'-'0'))
                        || patternList[0] == (SmartKeyIndex.SW_KEY_QWERTY_UK_00.ordinal() + (trunkCodeChar - '0'-1>=0? trunkCodeChar - '0'-1:'9'-'0'))) {

                    if (number.indexOf(countryCode) == 1) {
                        indexStart = 0;
                        indexEnd = 1 + countryCode.length();
                        matchCount++;
                    }
                }
            }
        }

        // match the country code typed in front of a number that starts with the trunk code
        if (countryCode != null && trunkCodeChar > 0 && number.charAt(0) == trunkCodeChar) {
            // For a number starting with the trunk digit, the typed keys may spell the country
            // code instead, optionally after a plus or END key (shift 1). checkCount limits the
            // comparison to the keys typed so far.
            int shift;
            if (patternList[0] == SmartKeyIndex.SW_KEY_PLUS.ordinal()
                    || patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EN_END.ordinal()
                    || patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EN_DE_END.ordinal()
                    || patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EN_FR_END.ordinal()
                    || patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EL_END.ordinal()
                    || patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_IW_END.ordinal()) {
                shift = 1;
            } else {
                shift = 0;
            }

            int checkCount = Math.min(pLen - shift, countryCode.length());
            for (int i = 0; i < checkCount; i++) {
                if (SmartKeyMapping.isNumberMatch(patternList[i + shift], countryCode.charAt(i))) {
                    matchCount++;
                } else {
                    break;
                }
            }
            // A full or partial country code, or a lone plus key, counts as a match, and the scan
            // continues after the trunk digit; otherwise the rule is dropped and matching restarts
            // at key 0. Example with countryCode "44": number "07700" with keys +,4,4,7 gives
            // shift 1 and checkCount 2. Both 4s match, so matchCount becomes 3 and indexEnd 1. If
            // key 7 then matches character 1, the result is {0, 2}.
            if ((shift == 1 && pLen == 1) || matchCount == checkCount) {
                matchCount += shift;
                indexEnd = 1;
            } else {
                matchCount = 0;
            }
        }

        // Prefix pass: each remaining key must match the next non-separator character. Separators
        // are skipped without using up a key.
        for (int i = matchCount; i < pLen && indexEnd < nLen; i++) {
            while (indexEnd < nLen && !PhoneNumberUtils.isNonSeparator(number.charAt(indexEnd))) {
                indexEnd++;
            }
            if (indexEnd < nLen && SmartKeyMapping.isNumberMatch(patternList[i], number.charAt(indexEnd))) {
                indexEnd++;
                matchCount++;
            } else {
                break;
            }
        }
        // Fallback when the prefix pass fails and the number is longer than the key list. It tries
        // each non-separator start position up to nLen - pLen, ignores the country-code rules, and
        // returns the first full match. A number no longer than the key list gets no fallback.
        if (matchCount != pLen && nLen > pLen) {
            for (int i = 0; i <= nLen - pLen; i++) {
                indexStart = i;
                indexEnd = i;
                matchCount = 0;
                if (PhoneNumberUtils.isNonSeparator(number.charAt(indexStart))) {
                    for (int j = 0; j < pLen && indexEnd < nLen; j++) {
                        while (indexEnd < nLen && !PhoneNumberUtils.isNonSeparator(number.charAt(indexEnd))) {
                            indexEnd++;
                        }
                        if (indexEnd < nLen && SmartKeyMapping.isNumberMatch(patternList[j], number.charAt(indexEnd))) {
                            indexEnd++;
                            matchCount++;
                        } else {
                            break;
                        }
                    }
                    if (matchCount == pLen) {
                        return new int[]{indexStart, indexEnd};
                    }
                }
            }

        } 
        // Reached after a complete prefix match or after a failed fallback; after a failed
        // fallback matchCount is below pLen, so null is returned.
        return matchCount == pLen ? new int[]{indexStart, indexEnd} : null;
    }

    /**
     * Scores how the key list matches a name given as per-word spellings: namePattern[w][s] is
     * spelling s of word w, with its characters from index 1 on and a threshold value in element
     * 0. It returns 0 for no match. A single key scores WEIGHT_CONTINUOUS if it matches the first
     * character of any spelling. Otherwise the score is 2 per key, minus 1 for each extra word the
     * keys span, plus PERFECT_MATCH_WEIGHT for a perfect match.
     */
    public static int isNameMatch(final int[] patternList, final char[][][] namePattern) {
        if (patternList == null || patternList.length <= 0
                || namePattern == null || namePattern.length <= 0) {
            return 0;
        }

        final int pLen = patternList.length;
        final int nLen = namePattern.length;

        if (pLen == 1) {
            for (int i = 0; i < namePattern.length; i++) {
                for (int j = 0; j < namePattern[i].length; j++) {
                    if (SmartKeyMapping.isNameMatch(patternList[0], namePattern[i][j][1])) {
                        return WEIGHT_CONTINUOUS;
                    }
                }
            }
            return 0;
        }

        // Depth-first search with explicit backtracking. Each row matches a run of keys against
        // the start of one spelling, and pushing a row moves on to the next word. A row that
        // cannot proceed tries the next spelling or the next word, or gives keys back to the row
        // before it.
        synchronized(matchStack) {
            initializeMatchStack(pLen, 0);

            int pivot = 0;
            // Continues while at the first row, or while the previous row has not yet consumed all
            // keys.
            while (pivot == 0 || pivot > 0 && pivot < pLen && matchStack[pivot - 1][2] < pLen) {

                int curIndex0 = matchStack[pivot][0];
                // A one-word name whose row has moved past its only word either tries the previous
                // row's next spelling or fails.
                if (1 == nLen && curIndex0 == 1) {
                    if (pivot > 0 && curIndex0 == nLen && matchStack[pivot - 1][1] < namePattern[matchStack[pivot - 1][0]].length - 1) {
                        matchStack[--pivot][1]++;
                        matchStack[pivot][2] = 0;
                        curIndex0 = matchStack[pivot][0];
                    } else {
                        return 0;
                    }
                }
                int curIndex1 = matchStack[pivot][1];
                int curIndex2 = matchStack[pivot][2];
                int pIndex = pivot > 0 ? matchStack[pivot - 1][2] : 0;
                // Word indexes past the last word wrap around by modulo, so matching can continue
                // from the name's first word.
                final char[][] curNamePattern = namePattern[curIndex0 % nLen];

                // Extends the run while the next key matches the next character of this spelling;
                // reaching the last key means a full match.
                while (curIndex2 < curNamePattern[curIndex1].length - 1
                        && SmartKeyMapping.isNameMatch(patternList[pIndex + curIndex2], curNamePattern[curIndex1][curIndex2 + 1])) {

                    if (pIndex + curIndex2 < pLen - 1) {
                        curIndex2++;

                    } else {
                        // Example: two keys matching the first letters of a two-word name end on
                        // row 1, so the score is 2 * 2 - 1 = 3. With perfect-name-first on, the
                        // key count equals the word count, row 1 is on word 1 and no wrap
                        // happened, so 1000 is added, giving 1003.
                        int score = WEIGHT_NUMBER * pLen - WEIGHT_FRAGMENTARY * pivot;
                        boolean lengthMatch = pLen == nLen;
                        boolean lastCharacterMatch = ((pLen - 1) == matchStack[pLen - 1][0]);
                        boolean lastNameFlag = (curIndex0 < nLen ? true : false);
                        if (DialerApp.ENABLE_PERFERCT_NAME_MATCH_FIRST) {
                            if (lengthMatch && lastCharacterMatch && lastNameFlag) {
                                score += PERFECT_MATCH_WEIGHT;
                            }
                        }
                        return score;
                    }
                }

                // maxPivot limits how far a row's word index may advance: one full lap of nLen
                // words, counted from the first row's word.
                int firstIndex0 = pivot > 0 ? matchStack[0][0] : 0;
                int maxPivot = nLen - 1 + firstIndex0;
                // No key matched this spelling: try the next spelling, then the next word.
                if (curIndex2 == 0
                        && curIndex1 < curNamePattern.length - 1) {
                    matchStack[pivot][1]++;
                    matchStack[pivot][2] = 0;
                } else if (curIndex2 == 0 && curIndex0 < maxPivot) {
                    matchStack[pivot][0]++;
                    matchStack[pivot][1] = 0;
                    matchStack[pivot][2] = 0;
                } else if (curIndex2 > 0
                    && curIndex2 < curNamePattern[curIndex1].length - 1
                    && pivot < pLen - 1
                    && (pivot == 0 || curIndex0 < maxPivot)) {

                    // After a partial run into this spelling, the row records either one key or
                    // all curIndex2 keys as consumed, and a new row starts at the next word. The
                    // choice depends on how curIndex2 compares with element 0 of the spelling, or
                    // with its high byte when element 0 is 256 or more.
                    pIndex = pivot > 0 ? matchStack[pivot - 1][2] : 0;
                    if (curIndex2 < (curNamePattern[curIndex1][0] < 256
                        ? curNamePattern[curIndex1][0] : curNamePattern[curIndex1][0] >> 8)) {
                        matchStack[pivot][2] = pIndex + 1;
                    } else {
                        matchStack[pivot][2] = pIndex + curIndex2;
                    }
                    matchStack[++pivot][0] = curIndex0 + 1;
                    matchStack[pivot][1] = 0;
                    matchStack[pivot][2] = 0;
                } else if (curIndex2 == curNamePattern[curIndex1].length - 1
                    && pivot < pLen - 1
                    && (pivot == 0 || curIndex0 < maxPivot)) {

                    // The whole spelling matched, so all its keys are consumed and a new row
                    // starts at the next word.
                    matchStack[pivot][2] = pIndex + curIndex2;

                    matchStack[++pivot][0] = curIndex0 + 1;
                    matchStack[pivot][1] = 0;
                    matchStack[pivot][2] = 0;
                } else if (pivot > 0) {

                    // Backtrack. If the previous row consumed more than one key, it gives one back
                    // (or drops to 1 when below the element-0 threshold), and this row restarts at
                    // the word after it. If it consumed only one key, the search pops back to that
                    // row and advances its spelling or word. Running out of options on the last
                    // spelling of the last word returns 0.
                    int preIndex0 = matchStack[pivot - 1][0];
                    int preIndex1 = matchStack[pivot - 1][1];
                    int preIndex2 = matchStack[pivot - 1][2] - (pivot > 1 ? matchStack[pivot - 2][2] : 0);
                    final char[][] preNamePattern = namePattern[preIndex0 % nLen];

                    if (preIndex2 > 1
                        && (preIndex2 < (preNamePattern[preIndex1][0] < 256
                        ? preNamePattern[preIndex1][0] : preNamePattern[preIndex1][0] >> 8))) {
                        matchStack[pivot - 1][2] = 1;
                    } else if (preIndex2 > 1) {
                        matchStack[pivot - 1][2]--;
                    } else if (pivot == 1 && preIndex0 == nLen - 1
                        && preIndex1 == preNamePattern.length - 1) {
                        return 0;

                    } else {
                        pivot--;
                        if (preIndex1 < preNamePattern.length - 1) {
                            matchStack[pivot][1]++;
                            matchStack[pivot][2] = 0;
                        } else {
                            matchStack[pivot][0]++;
                            matchStack[pivot][1] = 0;
                            matchStack[pivot][2] = 0;
                        }
                        continue;
                    }

                    matchStack[pivot][0] = matchStack[pivot - 1][0] + 1;
                    matchStack[pivot][1] = 0;
                } else {
                    // Nothing matched at the first row and no move is left.
                    return 0;

                }
            }
        return 0;
        }

    }

    /**
     * Zeroes the first length rows; isNameMatch never reads a row beyond them.
     */
    private static void initializeMatchStack(int length, int value) {
        for (int i = 0; i < length; i++) {
            Arrays.fill(matchStack[i], value);
        }
    }

    /**
     * Parses a keypad pattern such as "12:5:" into key indexes. The last character is dropped, the
     * rest is split on ':', and each all-digit token is parsed, giving {12, 5}. Tokens that are
     * not all digits are skipped. Null is returned for input of one character or less, or when no
     * token is usable.
     */
    public static int[] getPatternList(String searchPattern) {
        if (searchPattern == null || searchPattern.length() <= 1) {
            return null;
        }

        final String[] strPattern = searchPattern.substring(0, searchPattern.length() - 1).split(":");

        // The shared buffer grows to the token count so every parsed index fits. The result is
        // copied out, so callers never hold the buffer itself.
        synchronized (patternBuffer) {
            if (patternBuffer.length < strPattern.length) {
                patternBuffer = new int[strPattern.length];
            }
            int bufIndex = 0;
            for (int i = 0; i < strPattern.length; i++) {
                if (TextUtils.isDigitsOnly(strPattern[i])) {
                    if (bufIndex < patternBuffer.length) {
                        patternBuffer[bufIndex++] = Integer.parseInt(strPattern[i]);
                    }
                }
            }
            if (bufIndex > 0) {
                int[] result = new int[bufIndex];
                System.arraycopy(patternBuffer, 0, result, 0, result.length);
                return result;
            }
        }
        return null;
    }

    /**
     * Recomputes only when mKeyClicked differs from the text last parsed. Both values are static,
     * so this cache is shared across instances.
     */
    public int[] getPatternList() {
        if (!mNewClicked.equals(mKeyClicked)) {
            mNewClicked = mKeyClicked;
            patternListCache = getPatternList(mNewClicked);
        }
        return patternListCache;
    }

    /**
     * Drops the last key token of a colon pattern and keeps the trailing ':', so "4:2:7:" becomes
     * "4:2:". A pattern with one token, or null, gives null.
     */
    public static String shortenPattern(String searchPattern) {
        int end;
        String lastPattern = null;
        if (searchPattern != null) {
            end = searchPattern.length() - 1;
            while (--end > 0 && searchPattern.charAt(end) != ':') {
            }
            if (end > 0) {
                lastPattern = searchPattern.substring(0, end + 1);
            }
        }
        return lastPattern;
    }

    /**
     * Chooses which matcher SearchHandler uses for the next search; see the *_SEARCH constants.
     */
    public void setSearchMode(int mode) {
        mSearchMode = mode;
    }

    public int getSearchMode() {
        return mSearchMode;
    }

    /**
     * Literal-text version of getSearchResult, used for handwriting, voice and paste input. The
     * pattern is compared as characters instead of key indexes, the results come from
     * searchStageForChinaSenseHandWrite, and bestMatchIndex is always sent as 0.
     */
    public void getSearchResultHandwrite(String searchPattern) throws IndexOutOfBoundsException {
        if (TextUtils.isEmpty(searchPattern)) {
            if (FeatureUtil.isSupportTouchPal()) {
                notifySearchComplete(searchPattern, getCallLogSearchableObject(), null, 0, 0);
            } else {
                notifySearchComplete(searchPattern, DialerService.mReference, null, 0, 0);
            }
        } else {
            long t1 = 0;
            if (DBG) {
                t1 = System.currentTimeMillis();
            }
            final ArrayList<SearchableObjectData> newResult = new ArrayList<SearchableObjectData>();
            final HashMap<Long, Integer> pivot = new HashMap<Long, Integer>();
            String lastPattern = null;
            // Cached prefixes are found by dropping one character at a time, so "abc" tries "ab"
            // and then "a". A one-character pattern clears the cache.
            if (searchPattern.length() > 1) {
                lastPattern = searchPattern;
                do {
                    lastPattern = lastPattern.substring(0, lastPattern.length() - 1);
                } while (!TextUtils.isEmpty(lastPattern) && !stack.containsKey(lastPattern));
                if (DBG)
                    Log.d("my", "searchPattern = " + searchPattern + "lastPattern = " + lastPattern);
            } else {
                stack.clear();
            }
            final ArrayList<SearchableObjectData> touchPalResult = new ArrayList<SearchableObjectData>();
            final HashMap<Long, Integer> touchPalPivot = new HashMap<Long, Integer>();
            if (FeatureUtil.isSupportTouchPal()) {
                searchStageForChinaSenseHandWrite(touchPalResult, touchPalPivot, searchPattern,
                        DialerService.mRefTouchPalContacts, DialerService.mRefTouchPalContactsCount);
                // A leading entry with no object is removed from the extra list before that list
                // is merged or counted.
                if (touchPalResult.size() > 0) {
                    SearchableObjectData testObject = touchPalResult.get(0);
                    if (testObject.object == null) {
                        touchPalResult.remove(0);
                    }
                }
            }
            // An empty lastPattern means no prefix was cached, so the full
            // DialerService.mRefFilter list is searched.
            if (TextUtils.isEmpty(lastPattern)) {
                searchStageForChinaSenseHandWrite(newResult, pivot, searchPattern, DialerService.mRefFilter, DialerService.mRefFilterCount);
            } else {
                final ArrayList<SearchableObjectData> lastResult = stack.get(lastPattern);
                final SearchableObjectData[] array = lastResult.toArray(new SearchableObjectData[lastResult.size()]);
                searchStageForChinaSenseHandWrite(newResult, pivot, searchPattern, array, array.length);
            }
            if (DBG) {
                Log.d("my", "searchPattern = " + searchPattern
                        + ", time = " + (System.currentTimeMillis() - t1)
                        + ", count = " + newResult.size());
            }
            stack.put(searchPattern, newResult);

            if (FeatureUtil.isSupportTouchPal()) {
                if (mYellowContactsExpansion) {
                    final ArrayList<SearchableObjectData> mergedSearchResult = new ArrayList<SearchableObjectData>();
                    final HashMap<Long, Integer> mergedPivot = new HashMap<Long, Integer>();
                    mergedSearchResult.addAll(newResult);
                    int tempTitleCount = titleCount;
                    if (mergedSearchResult.size() == 0 && touchPalResult.size() > 0) {
                        SearchableObjectData addedTitle = new SearchableObjectData();
                        mergedSearchResult.add(addedTitle);
                        // Unlike getSearchResult, the title count is set to 1 here rather than
                        // incremented.
                        tempTitleCount = 1;
                    }
                    mergedSearchResult.addAll(touchPalResult);
                    mergedPivot.putAll(pivot);
                    mergedPivot.putAll(touchPalPivot);
                    notifySearchComplete(searchPattern, mergedSearchResult, mergedPivot, 0, tempTitleCount);
                } else {
                    if (touchPalResult != null && touchPalResult.size() > 0) {
                        newResult.add(new SearchableObjectData(-1000));
                    }
                    notifySearchComplete(searchPattern, newResult, pivot, 0, titleCount);
                }
            } else {
                    notifySearchComplete(searchPattern, newResult, pivot, 0, titleCount);
            }
        }
    }

    private static void searchStageForHandWrite(final ArrayList<SearchableObjectData> newResult,
            final HashMap<Long, Integer> pivot, final String searchPattern,
            final SearchableObjectData[] oldResult, final int oldCount) {
        if (newResult == null || oldResult == null || oldResult.length == 0 || oldCount == 0) {
            return;
        }

        callLogsTitleAdded = false;
        favoriteTitleAdded = false;
        contactsTitleAdded = false;
        int matchNumberIndex;
        final int min = Math.min(oldResult.length, oldCount);
        SearchableContactData contact;
        SearchableCallLog callLog;

        for (int i = 0; i < min; i++) {
            contact = null;
            callLog = null;
            if (null != oldResult[i] && null != oldResult[i].object && !oldResult[i].isFiltered) {
                if (oldResult[i].sectionIndex == 0) {
                    callLog = (SearchableCallLog) oldResult[i].object;
                    if (callLog != null && numberMatchForHandWrite(callLog.number, searchPattern) != null) {
                        addGroupTitle(newResult, oldResult[i]);
                        newResult.add(oldResult[i]);
                        continue;
                    } else {
                        if (callLog.contactId > 0) {
                            contact = DialerService.mContactsMap.get(callLog.contactId);
                        }
                    }
                } else {
                    contact = (SearchableContactData) oldResult[i].object;
                }

                if (contact == null || contact.phones == null || contact.phoneCount <= 0) {
                    continue;
                }

                matchNumberIndex = -1;
                if(DialerApp.ENABLE_MERGE_CONTACT){
                    for (int j = 0; j < contact.phoneCount; j++) {
                        if (null != contact.phones[j]
                                && numberMatchForHandWrite(contact.phones[j].number, searchPattern) != null) {
                            matchNumberIndex = j;
                            break;
                        }
                    }
}else {
                    // Search only the selected phone number in contacts
                    if (oldResult[i].sectionIndex != 0) {
                        int phoneIndex = oldResult[i].phoneIndex;
                        if (phoneIndex < contact.phoneCount && contact.phones[phoneIndex] != null
                                && numberMatchForHandWrite(contact.phones[phoneIndex].number, searchPattern) != null) {
                            addGroupTitle(newResult, oldResult[i]);
                            newResult.add(oldResult[i]);
                            continue;
                        }
                    }
                }  

                if (matchNumberIndex >= 0) {
                    addGroupTitle(newResult, oldResult[i]);
                    newResult.add(oldResult[i]);
                    if (oldResult[i].sectionIndex == 0) {
                        pivot.put(-callLog.id, matchNumberIndex);
                    } else {
                        if (matchNumberIndex > 0) {
                            pivot.put(contact.id, matchNumberIndex);
                        }
                    }
                } else if (null != contact.name) {
                    ArrayList<int[]> nameMatchIndex = nameMatchForHandWrite(contact.name,
                            contact.namePosition, searchPattern);
                    if (nameMatchIndex != null) {
                        addGroupTitle(newResult, oldResult[i]);
                        newResult.add(oldResult[i]);
                    }
                }
            }
        }
        titleCount = 0;
        titleCount += (callLogsTitleAdded) ? 1 : 0;
        titleCount += (favoriteTitleAdded) ? 1 : 0;
        titleCount += (contactsTitleAdded) ? 1 : 0;
    }

    /**
     * Literal-text filter. Call logs whose own number matches are appended at once under their
     * header. Favorites and contacts follow, each with name matches before number matches. No
     * scores are kept, so bestMatchIndex is not updated.
     */
    private static void searchStageForChinaSenseHandWrite(final ArrayList<SearchableObjectData> newResult,
            final HashMap<Long, Integer> pivot, final String searchPattern,
            final SearchableObjectData[] oldResult, final int oldCount) {
        if (newResult == null || oldResult == null || oldResult.length == 0 || oldCount == 0) {
            return;
        }

        callLogsTitleAdded = false;
        favoriteTitleAdded = false;
        contactsTitleAdded = false;
        final int min = Math.min(oldResult.length, oldCount);
        int matchNumberIndex;
        SearchableContactData contact;
        SearchableCallLog callLog;

        final ArrayList<SearchableObjectData> nameMatchListFavorite = new ArrayList<SearchableObjectData>();
        final ArrayList<SearchableObjectData> numberMatchListFavorite = new ArrayList<SearchableObjectData>();
        final ArrayList<SearchableObjectData> nameMatchListContacts = new ArrayList<SearchableObjectData>();
        final ArrayList<SearchableObjectData> numberMatchListContacts = new ArrayList<SearchableObjectData>();

        for (int i = 0; i < min; i++) {
            contact = null;
            callLog = null;
            if (null != oldResult[i] && null != oldResult[i].object && !oldResult[i].isFiltered) {
                if (oldResult[i].sectionIndex == 0) {
                    callLog = (SearchableCallLog) oldResult[i].object;
                    // These call-log matches go straight into newResult, ahead of every list
                    // collected below.
                    if (callLog != null && numberMatchForHandWrite(callLog.number, searchPattern) != null) {
                        addGroupTitle(newResult, oldResult[i]);
                        newResult.add(oldResult[i]);
                        continue;
                    } else {
                        if (callLog.contactId > 0) {
                            contact = DialerService.mContactsMap.get(callLog.contactId);
                        }
                    }
                } else {
                    contact = (SearchableContactData) oldResult[i].object;
                }

                if (contact == null || contact.phones == null || contact.phoneCount <= 0) {
                    continue;
                }

                matchNumberIndex = -1;
// Merged mode keeps the first phone of the contact that begins with the pattern.
if (DialerApp.ENABLE_MERGE_CONTACT) {
                for (int j = 0; j < contact.phoneCount; j++) {
                        if (null != contact.phones[j]
                                && numberMatchForHandWrite(contact.phones[j].number, searchPattern) != null) {
                            matchNumberIndex = j;
                            break;
                        }
                    }
                }

                // A name match sends the entry to the favorite list when sectionIndex is 1, and to
                // the contacts list otherwise.
                if (null != contact.name
                        && nameMatchForHandWrite(contact.name,
                        contact.namePosition, searchPattern) != null) {
                    if (oldResult[i].sectionIndex == 1) {
                        nameMatchListFavorite.add(oldResult[i]);
                    } else {
                        nameMatchListContacts.add(oldResult[i]);
                    }
                    if (matchNumberIndex >= 0) {
                        pivot.put(contact.id, matchNumberIndex);
                    }
} else {
                    // No name match. In merged mode, a phone match puts call logs straight into
                    // newResult and other entries into the number lists. Unmerged mode checks only
                    // the entry's own phoneIndex.
                    if(DialerApp.ENABLE_MERGE_CONTACT) {
                    if (matchNumberIndex >= 0) {
                        if (oldResult[i].sectionIndex == 0) {
                            addGroupTitle(newResult, oldResult[i]);
                            newResult.add(oldResult[i]);
                            pivot.put(-callLog.id, matchNumberIndex);
                        } else {
                            if (oldResult[i].sectionIndex == 1) {
                                numberMatchListFavorite.add(oldResult[i]);
                            } else {
                                numberMatchListContacts.add(oldResult[i]);
                            }
                            if (matchNumberIndex > 0) {
                                pivot.put(contact.id, matchNumberIndex);
                            }
                        }
                    }
                    } else {
                        // Search only the selected phone number in contacts
                        if (oldResult[i].sectionIndex != 0) {
                            int phoneIndex = oldResult[i].phoneIndex;
                            if (phoneIndex < contact.phoneCount && contact.phones[phoneIndex] != null
                                    && numberMatchForHandWrite(contact.phones[phoneIndex].number, searchPattern) != null) {
                                if (oldResult[i].sectionIndex == 0) {
                                    addGroupTitle(newResult, oldResult[i]);
                                    newResult.add(oldResult[i]);
                                } else {
                                    if (oldResult[i].sectionIndex == 1) {
                                        numberMatchListFavorite.add(oldResult[i]);
                                    } else {
                                        numberMatchListContacts.add(oldResult[i]);
                                    }
                                }
                            }
                        }
                    }
                }  
            }
        }

        // The collected lists are appended after the scan, so every call-log number match comes
        // before any favorite or contact.
        if (nameMatchListFavorite.size() > 0) {
            addGroupTitle(newResult, FAVORITE_TITLE);
            newResult.addAll(nameMatchListFavorite);
        }
        if (numberMatchListFavorite.size() > 0) {
            if (!favoriteTitleAdded) {
                addGroupTitle(newResult, FAVORITE_TITLE);
            }
            newResult.addAll(numberMatchListFavorite);
        }
        if (nameMatchListContacts.size() > 0) {
            addGroupTitle(newResult, CONTACTS_TITLE);
            newResult.addAll(nameMatchListContacts);
        }
        if (numberMatchListContacts.size() > 0) {
            if (!contactsTitleAdded) {
                addGroupTitle(newResult, CONTACTS_TITLE);
            }
            newResult.addAll(numberMatchListContacts);
        }

        titleCount = 0;
        titleCount += (callLogsTitleAdded) ? 1 : 0;
        titleCount += (favoriteTitleAdded) ? 1 : 0;
        titleCount += (contactsTitleAdded) ? 1 : 0;
    }

    /**
     * Literal prefix match on the number. For a '+' number the pattern may leave out the plus:
     * "+8612" with "86" gives {0, 3}, and with "+86" also gives {0, 3}. Separators are not
     * skipped, and a null number or an empty pattern gives null.
     */
    public static int[] numberMatchForHandWrite(String number, String pattern) {
        int[] pos = new int[2];
        if (number != null && !TextUtils.isEmpty(pattern)) {
            if (number.startsWith("+")) {
                if (number.indexOf(pattern) == 1) {
                    pos[0] = 0;
                    pos[1] = pattern.length() + 1;
                    return pos;
                } else if (number.indexOf(pattern) == 0) {
                    pos[0] = 0;
                    pos[1] = pattern.length();
                    return pos;
                }
            } else {
                if (number.startsWith(pattern)) {
                    pos[0] = 0;
                    pos[1] = pattern.length();
                    return pos;
                }
            }
        }
        return null;
    }

    /**
     * Returns the spans where the pattern occurs in the name, or null if there are none. A pattern
     * starting with a character that ContactsUtils.isChineseCharacter accepts matches its first
     * occurrence anywhere in the name. Otherwise the pattern must start, ignoring case, at one of
     * the offsets in position, and each such offset gives a span. Example: name "Ann Lee",
     * position {0, 4} and pattern "le" give {{4, 6}}.
     */
    public static ArrayList<int[]> nameMatchForHandWrite(String name, int[] position, String pattern) {
        ArrayList<int[]> result = new ArrayList<int[]>();
        String temp;
        if (!TextUtils.isEmpty(pattern)
                && ContactsUtils.isChineseCharacter(pattern.charAt(0))) {
            if (name.contains(pattern)) {
                int[] pos = new int[2];
                pos[0] = name.indexOf(pattern);
                pos[1] = pos[0] + pattern.length();
                result.add(pos);
            }
        } else {
            if (position != null) {
                for (int i = 0; i < position.length; i++) {
                    temp = name.substring(position[i]).toLowerCase();
                    if (temp.startsWith(pattern.toLowerCase())) {
                        int[] pos = {position[i], position[i] + pattern.length()};
                        result.add(pos);
                    }
                }
            }
        }
        if (result.size() <= 0) {
            result = null;
        }
        return result;
    }

    /**
     * Maps a dial-string character to its key index. Digits map to their own value; '+', '*', '#',
     * w/W and p/P map to SmartKeyIndex ordinals; anything else gives -1.
     */
    private static int twelveKeyToIndex(char c) {
        switch (c) {
            case '+':
                return SmartKeyIndex.SW_KEY_PLUS.ordinal();
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                return c - '0';
            case '*':
                return SmartKeyIndex.SW_KEY_STAR.ordinal();
            case '#':
                return SmartKeyIndex.SW_KEY_POUND.ordinal();
            case 'W':
            case 'w':
                return SmartKeyIndex.SW_KEY_STAR_W.ordinal();
            case 'P':
            case 'p':
                return SmartKeyIndex.SW_KEY_STAR_P.ordinal();
            default:
                return -1;
        }
    }

    /**
     * Converts a dialed number to key indexes, dropping characters that twelveKeyToIndex does not
     * know, so "0-12" gives {0, 1, 2}. The array is trimmed only when something was dropped. Null
     * is returned for empty input or when no character maps.
     */
    private static int[] getPatternArray(String numberPattern) {
        if (!TextUtils.isEmpty(numberPattern)) {
            int patternLength = numberPattern.length();
            int index = 0;
            int pivot = 0;
            int[] numberPatternArray = new int[patternLength];
            char[] charArray = numberPattern.toCharArray();

            for (char c:charArray) {
                index = twelveKeyToIndex(c);
                if (index >= 0) {
                    numberPatternArray[pivot++] = index;
                }
            }
            if ((patternLength != pivot) && (pivot > 0)) {
                int[] temp = new int[pivot];
                System.arraycopy(numberPatternArray, 0, temp, 0, pivot);
                return temp;
            } else if (pivot > 0) {
                return numberPatternArray;
            }
        }
        return null;
    }

    /**
     * Key-index search for a raw dialed number, run on the caller's thread. It fills result and
     * pivot through searchStageForChinaSense and caches result in searchStack under the number. A
     * single-key number clears that cache. Null or unmappable input, or a null result or pivot,
     * does nothing.
     */
    public static void searchCache(String number, ArrayList<SearchableObjectData> result, HashMap<Long,Integer> pivot) {
        final int[] patternArray = getPatternArray(number);
        if (patternArray == null || patternArray.length == 0 || result == null || pivot == null) {
        } else {
            long t1 = 0;
            if (DBG) {
                t1 = System.currentTimeMillis();
            }
            String lastPattern = null;
            if (1 != patternArray.length) {
                lastPattern = number;
                do {
                    lastPattern = lastPattern.substring(0, lastPattern.length() - 1);
                } while (TextUtils.isEmpty(lastPattern) && !searchStack.containsKey(lastPattern));
                if (DBG)
                    Log.d("my", "searchPattern = " + number + ", lastPattern = " + lastPattern);
            } else {
                searchStack.clear();
            }

            if (TextUtils.isEmpty(lastPattern) || !searchStack.containsKey(lastPattern) || searchStack.get(lastPattern).size() <= 0) {
                searchStageForChinaSense(result, pivot, patternArray, DialerService.mRefFilter, DialerService.mRefFilterCount, true);
            } else {
                final ArrayList<SearchableObjectData> lastResult = searchStack.get(lastPattern);
                final SearchableObjectData[] array = lastResult.toArray(new SearchableObjectData[lastResult.size()]);
                searchStageForChinaSense(result, pivot, patternArray, array, array.length, true);
            }
            if (DBG) {
                Log.i("my", "searchPattern = " + number
                        + ", time = " + (System.currentTimeMillis() - t1)
                        + ", count = " + result.size());
            }
            // The caller's list itself is stored, not a copy, so later changes to it show up in
            // the cache.
            searchStack.put(number, result);
        }
    }
    /**
     * Empties both prefix caches, so the next search of any pattern starts from the full list.
     */
    public static void clearSearchStack() {
        stack.clear();
        searchStack.clear();
    }

    /**
     * Collects the call-log entries (sectionIndex 0) from DialerService.mReference. The counter
     * covers every entry examined, so the scan stops after 501 entries of any section and the
     * result holds at most 501.
     */
    public ArrayList<SearchableObjectData> getCallLogSearchableObject() {
        ArrayList<SearchableObjectData> callLogObjects = new ArrayList<SearchableObjectData>(501);
        int i = 0;
        for(SearchableObjectData searchObject:DialerService.mReference) {
            if(searchObject.sectionIndex == 0) {
                callLogObjects.add(searchObject);
            }
            if(++i >= 501) {
                break;
            }
        }
        return callLogObjects;
    }
    public void setYellowContactsExpansion(boolean value){
        mYellowContactsExpansion = value;
    }

    public boolean getYellowContactsExpansion(){
        return mYellowContactsExpansion;
    }

}
