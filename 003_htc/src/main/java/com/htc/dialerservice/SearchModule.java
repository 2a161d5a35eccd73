/*
 * Runs the dialer's incremental search over call-log and contact entries, matching a typed key
 * pattern or a handwritten, voice or pasted string against phone numbers and name patterns.
 * Callers record the latest input with setClicked or appendClicked, then call doSearch, which
 * queues a message to a low-priority background thread; the handler runs a search only if that
 * input is still the latest. Each result list is cached under its pattern, so a longer pattern
 * only rescans what its cached prefix matched. Match scores, the best-match index and the title
 * count travel between the stage methods and their callers through shared static fields.
 */
package com.htc.dialerservice;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import com.htc.htcdialer.assist.RoamingAssistMapping;
import com.htc.htcdialer.search.SmartKeyIndex;
import com.htc.htcdialer.search.SmartKeyMapping;
import com.htc.dialerservice.util.DialerUtils;
import com.htc.dialerservice.util.FeatureUtil;
import com.htc.dialerservice.util.SearchableObjectUtils;
import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most state is static, so every instance shares the input string, the caches, the shared title
 * objects and the last stage's outputs; only the thread, the context and the two mode fields
 * belong to an instance.
 */
public class SearchModule {

	private static final String TAG = "SearchModule_APK";
	private static final boolean DBG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	protected boolean mHasScrollListener;

	/**
	 * Searches run on this thread's looper through mSearchHandler, so result building never runs
	 * on the caller's thread.
	 */
	private HandlerThread mSearchThread = null;
	private SearchHandler mSearchHandler = null;
	private long t_doSearch;

	private Context mContext = null;

	public static final String EMPTY_INPUT = "";
	private static final boolean NO_DELAY = true;

	// modes of searching algorithm
	public static final int KEYPAD_SEARCH = 1;
	public static final int HANDWRITE_SEARCH = 2;
	public static final int VOICE_SEARCH = 3;
	public static final int PASTE_SEARCH = 4;
	public static final int ONEDIT_SEARCH = 5;

	/**
	 * The handler routes HANDWRITE_SEARCH, VOICE_SEARCH and PASTE_SEARCH to the raw-text search;
	 * every other value, including the default, uses the key-pattern search.
	 */
	public int mSearchMode = KEYPAD_SEARCH;// default
	
	private static final int WEIGHT_FRAGMENTARY = 1;
	private static final int WEIGHT_CONTINUOUS = 2;
	/**
	 * A number match always scores pattern length times this weight. With the weight of 2 it ties
	 * the best name score (a match inside one word), and because score updates use a strict
	 * greater-than, the earlier of two tied rows stays the best match.
	 */
	private static final int WEIGHT_NUMBER = 2;
	private static final int MSG_SEARCH = 1;
	private static final int MSG_DESTROY = 2;

	// Private variables
	private static String mKeyClicked = "";
	/**
	 * Together with patternListCache, this memoises getPatternList(): the parsed list is rebuilt
	 * only when mKeyClicked differs from the last string parsed.
	 */
	private static String mNewClicked = "";
	private boolean mYellowContactsExpansion = false;
	/**
	 * Parsed form of mNewClicked; it is null when that string has one character or fewer, or
	 * contains no numeric tokens.
	 */
	private static int[] patternListCache = null;
	/**
	 * countryCode and trunkCodeChar are refreshed from the SIM by setCountryCode before each key
	 * search and read by parseNumberMatch; trunkCodeChar 0 means no trunk digit is known.
	 */
	private static String countryCode = null;
	private static char trunkCodeChar = 0;
	/**
	 * Cache of key-search and handwrite-search results keyed by the full pattern string; a longer
	 * pattern narrows the list stored for its longest cached prefix instead of rescanning
	 * everything.
	 */
	private static final HashMap<String, ArrayList<SearchableObjectData>> stack = new HashMap<String, ArrayList<SearchableObjectData>>();

	/**
	 * Shared title rows placed at the head of each group; the same instances are inserted into
	 * every result list, and addGroupTitle overwrites CONTACTS_TITLE.sectionIndex.
	 */
	private static final SearchableObjectData CALLLOGS_TITLE = new SearchableObjectData(0);
	private static final SearchableObjectData FAVORITE_TITLE = new SearchableObjectData(1);
	private static final SearchableObjectData CONTACTS_TITLE = new SearchableObjectData();

	/**
	 * Per-stage flags that keep addGroupTitle to at most one title per group; each stage resets
	 * them at its start and sums them into titleCount at its end.
	 */
	private static boolean callLogsTitleAdded = false;
	private static boolean favoriteTitleAdded = false;
	private static boolean contactsTitleAdded = false;

	/**
	 * Outputs of the most recent stage method, read by the caller right after the stage returns; a
	 * later stage call overwrites them, which is why getSearchResult copies bestMatchIndex before
	 * its second search.
	 */
	private static long bestMatchScore = 0;
	private static int bestMatchIndex = 0;
	private static int titleCount = 0;
	/**
	 * Scratch stack for the name-matching walk, one row per name segment: column 0 is the word
	 * index, column 1 the alternative index within that word, column 2 the cumulative count of
	 * pattern keys used. Access is serialised by synchronising on this array.
	 */
	private static int[][] matchStack = new int[1000][3];
	/**
	 * Scratch for getPatternList, grown when a pattern has more tokens than it can hold; access is
	 * synchronised on the array.
	 */
	private static int[] patternBuffer = new int[50];

	/**
	 * constructor
	 */
	public SearchModule(Context context) {
		// create searching handler
		mSearchThread = new HandlerThread("SearchingModuleThread", android.os.Process.THREAD_PRIORITY_LOWEST);
		// The thread must be started before getLooper() is called, otherwise there is no looper to
		// bind the handler to.
		mSearchThread.start();
		mSearchHandler = new SearchHandler(mSearchThread.getLooper());
		// mKeyClicked is static, so creating an instance also resets the input seen by every other
		// instance.
		clearClicked();
		mContext = context;
	}

	/******************** Member function ********************/
	public static String getClicked() {
		return mKeyClicked;
	}

	/**
	 * mKeyClicked holds the latest input string; doSearch and the handler run a search only for a
	 * pattern equal to it, so it must be updated before doSearch is called.
	 */
	public void appendClicked(String chars) {
		mKeyClicked = mKeyClicked + chars;
	}


	public static void clearClicked() {
		mKeyClicked = "";
	}

	public static void setClicked(String chars) {
		mKeyClicked = chars;
	}

	/**
	 * Writes the outcome into the caller's map under fixed keys: searchPattern, result, pivot
	 * (entry id to matched phone index), bestMatchIndex, titleCount, contactDetailResult and
	 * totalCount. Any exception, for example from a null map, is logged and the map is left partly
	 * filled.
	 */
	private void notifySearchComplete(String searchPattern, ArrayList<SearchableObjectData> result, HashMap<Long, Integer> pivot, int bestMatchIndex, int titleCount, HashMap<String, Object> searchResult, boolean loadOneData) {
		try {
			// set "searchPattern" value
			searchResult.put("searchPattern", searchPattern);
			
			// set "result" value
			searchResult.put("result", result);
			
			// set "pivot" value
			searchResult.put("pivot", pivot);
			
			// set "bestMatchIndex" value
			searchResult.put("bestMatchIndex", bestMatchIndex);
			
			// set "titleCount" value
			searchResult.put("titleCount", titleCount);
			
			SearchableObjectData contactDeatailResult = null;
			// set "contactDetailResult" value
			if (result != null && result.size() > 0 && bestMatchIndex < result.size()) {
				if (bestMatchIndex == 0) {
					if(result.size() == 1) {
						contactDeatailResult = result.get(0);
					} else {
						contactDeatailResult = result.get(1);
					}
				} else {
					contactDeatailResult = result.get(bestMatchIndex);
				}
				// With no pattern, the detail row is kept only when it is a call-log entry
				// (sectionIndex 0).
				if (TextUtils.isEmpty(searchPattern) && contactDeatailResult != null && contactDeatailResult.sectionIndex != 0) {
					searchResult.put("contactDetailResult", null);
				} else if (contactDeatailResult != null) {
					searchResult.put("contactDetailResult", contactDeatailResult);
				} else {
					searchResult.put("contactDetailResult", null);
				}
			} else {
				searchResult.put("contactDetailResult", null);
			}

			// set "totalCount" value
			if (result != null) {
				searchResult.put("totalCount", result.size());
			}
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.notifySearchComplete", e);
		}
	}

	/**
	 * Key search entry point: an empty pattern returns the unfiltered reference list (or only
	 * call-log rows when TouchPal is supported); otherwise the pattern is parsed into key indices,
	 * narrowed from the longest cached prefix result, cached, optionally merged with TouchPal
	 * contact results and reported through notifySearchComplete.
	 */
	public void getSearchResult(String searchPattern, HashMap<String, Object> searchResult, boolean loadOneData) {
		try{
			// With no input there is nothing to match, so the base list goes out unchanged with no
			// pivot, index 0 and no titles.
			if (TextUtils.isEmpty(searchPattern)) {
				if (FeatureUtil.isSupportTouchPal (mContext)) {
					notifySearchComplete(searchPattern, getCallLogSearchableObject(), null, 0, 0, searchResult, loadOneData);
				} else {
					notifySearchComplete(searchPattern, DialerService.mReference, null, 0, 0, searchResult, loadOneData);
				}
			} else {
				// parseNumberMatch reads the static country and trunk values, so they are
				// refreshed from the current SIM before any number is compared.
				setCountryCode(mContext);
				long t1 = 0;
				if (DBG) t1 = System.currentTimeMillis();
				int[] patternList = getPatternList(searchPattern);
				ArrayList<SearchableObjectData> newResult = new ArrayList<SearchableObjectData>();
				HashMap<Long, Integer> pivot = new HashMap<Long, Integer>();

				String patternPrefix = null;
				// Strips one colon-separated key at a time until a cached prefix is found or
				// shortenPattern returns null. For "2:5:8:" the candidates are "2:5:" and then
				// "2:".
				if (patternList.length != 1) {
					patternPrefix = searchPattern;
					do {
						patternPrefix = shortenPattern(patternPrefix);
					} while (patternPrefix != null && stack.containsKey(patternPrefix) == false);
					if (DBG) Log.d("my", "searchPattern = " + searchPattern + ", lastPattern = " + patternPrefix);
				} else {
					// A single key starts a new chain of searches, so all cached prefixes are
					// dropped.
					stack.clear();
				}
				int tempBestMatchIndex = 0;
				ArrayList<SearchableObjectData> touchPalResult = new ArrayList<SearchableObjectData>();
				HashMap<Long, Integer> touchPalPivot = new HashMap<Long, Integer>();
				// TouchPal contacts are searched first and without titles; their bestMatchIndex is
				// saved because the main search below overwrites the static value.
				if (FeatureUtil.isSupportTouchPal(mContext)) {
					searchStageForChinaSense(touchPalResult, touchPalPivot, patternList, DialerService.mRefTouchPalContacts, DialerService.mRefTouchPalContactsCount, false);
					tempBestMatchIndex = bestMatchIndex;
				}				
				// Falls back to the full filter list when there is no prefix or its cached result
				// is missing or empty; otherwise only entries that matched the prefix are
				// rescanned, since anything that failed the shorter pattern cannot match the
				// longer one.
				if (TextUtils.isEmpty(patternPrefix) || stack.containsKey(patternPrefix) == false || stack.get(patternPrefix).size() <= 0) {
					searchStageForChinaSense(newResult, pivot, patternList, DialerService.mRefFilter, DialerService.mRefFilterCount, true);									
				} else {
					ArrayList<SearchableObjectData> lastResult = stack.get(patternPrefix);
					SearchableObjectData[] array = null;
					if (lastResult != null) {
						array = lastResult.toArray(new SearchableObjectData[lastResult.size()]);
					}										
					searchStageForChinaSense(newResult, pivot, patternList, array, array.length, true);												
				}
				if (DBG) Log.i(TAG, "searchPattern = " + searchPattern + ", time = " + (System.currentTimeMillis() - t1) + ", count = " + newResult.size());
				// The new list is cached under the full pattern so the next keystroke can narrow
				// from it.
				stack.put(searchPattern, newResult);				
				if (FeatureUtil.isSupportTouchPal(mContext)) {
					// Merged mode appends the TouchPal rows after the main rows; the main search's
					// best index wins when it is positive, otherwise the TouchPal index is kept.
					if(mYellowContactsExpansion){
						if (bestMatchIndex > 0){
							tempBestMatchIndex = bestMatchIndex;
						}
						ArrayList<SearchableObjectData> mergedSearchResult = new ArrayList<SearchableObjectData>();
						HashMap<Long, Integer> mergedPivot = new HashMap<Long, Integer>();						
						int tempTitleCount = titleCount;
						mergedSearchResult.addAll(newResult);						
						// When the main search found nothing, a default-constructed row is put
						// ahead of the TouchPal rows, and the index and title count are each
						// raised by one to cover it.
						if(mergedSearchResult.size() == 0 && touchPalResult.size()>0){
							SearchableObjectData addedTitle = new SearchableObjectData();
							mergedSearchResult.add(addedTitle);							
							++tempBestMatchIndex;
							++tempTitleCount;
						}
						mergedSearchResult.addAll(touchPalResult);						
						mergedPivot.putAll(pivot);
						mergedPivot.putAll(touchPalPivot);						
						notifySearchComplete(searchPattern, mergedSearchResult, mergedPivot, tempBestMatchIndex, tempTitleCount, searchResult, loadOneData);
					} else {						
						// Outside merged mode the TouchPal rows are not included; only one row
						// built with -1000 is appended whenever TouchPal found anything.
						if(touchPalResult != null && touchPalResult.size() > 0){
							newResult.add(new SearchableObjectData(-1000));
						}
						notifySearchComplete(searchPattern, newResult, pivot, bestMatchIndex, titleCount,searchResult, loadOneData);
					}
				} else {							
					notifySearchComplete(searchPattern, newResult, pivot, bestMatchIndex, titleCount, searchResult, loadOneData);	
				}										
			}
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.getSearchResult", e);
		}		
	}

	/**
	 * Set the country code according to SIM information
	 */
	private static void setCountryCode(Context context) {
		try {			
			String mcc = null; // SIM operator (MCC + MNC), later cut down to the MCC
			if (context != null) {
				mcc = DialerUtils.getTelephonyManager(context).getSimOperator();
			}
			String trunkCode = null;		
			// The first three characters of the SIM operator string are the MCC used for both
			// lookups. When the operator is shorter than that, trunkCodeChar becomes 0 while
			// countryCode keeps its previous value; parseNumberMatch needs both, so country-code
			// matching is then off.
			if (mcc != null && mcc.length() >= 3) {
				mcc = mcc.substring(0, 3);			
				countryCode = RoamingAssistMapping.getCountryCode(mcc);
				trunkCode = RoamingAssistMapping.getTrunkCode(mcc);
			}		
			// An empty lookup result is normalised to null or 0, the values parseNumberMatch tests
			// for.
			countryCode = TextUtils.isEmpty(countryCode) ? null : countryCode;
			trunkCodeChar = TextUtils.isEmpty(trunkCode) ? 0 : trunkCode.charAt(0);
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.setCountryCode", e);
		}
	}

	/**
	 * Adds the group's title the first time a row of that group is added in the current stage:
	 * section 0 gets the call-log title, section 1 the favourite title, and any other section the
	 * contacts title. Later rows of the same group add nothing.
	 */
	private static void addGroupTitle(ArrayList<SearchableObjectData> newResult,
			SearchableObjectData searchableObject) {
		try {
			if (searchableObject != null && !callLogsTitleAdded && searchableObject.sectionIndex == 0) {
				callLogsTitleAdded = true;
				newResult.add(CALLLOGS_TITLE);
			} else if (searchableObject != null && !favoriteTitleAdded && searchableObject.sectionIndex == 1) {
				favoriteTitleAdded = true;
				newResult.add(FAVORITE_TITLE);
			} else if (searchableObject != null && !contactsTitleAdded && searchableObject.sectionIndex != 0 && searchableObject.sectionIndex != 1) {
				contactsTitleAdded = true;
				// The shared contacts title takes the section of the first contact row that
				// triggered it.
				CONTACTS_TITLE.sectionIndex = searchableObject.sectionIndex;
				newResult.add(CONTACTS_TITLE);
			}
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.addGroupTitle", e);
		}
	}

	/**
	 * Single-pass key search: each unfiltered entry is kept if its call-log number, one of its
	 * phone numbers or its name pattern matches, and rows are appended in scan order with titles
	 * inserted as groups first appear. It also updates the static best score and index, fills
	 * pivot with matched phone indexes and sets titleCount.
	 */
	private static void searchStage(ArrayList<SearchableObjectData> newResult,
			HashMap<Long, Integer> pivot, int[] patternList,
			SearchableObjectData[] oldResult, int oldCount, boolean includeTitle) {
		try{
			if (newResult != null
					&& oldResult != null && oldResult.length != 0 && oldCount != 0) {
				int pLen = patternList == null ? 0 : patternList.length;
				bestMatchScore = 0;
				bestMatchIndex = 0;
				// With includeTitle false, every flag starts true, so addGroupTitle never inserts
				// a title; titleCount then sums to 3.
				callLogsTitleAdded = includeTitle ? false : true;
				favoriteTitleAdded = includeTitle ? false : true;
				contactsTitleAdded = includeTitle ? false : true;
				int min = Math.min(oldResult.length, oldCount);
				SearchableCallLog callLog = null;
				// Score given to any number match; for 4 keys it is 8.
				int maxWeight = (pLen * WEIGHT_NUMBER);
				for (int i = 0; i < min; i++) {
					SearchableContactData contact = null;
					if (oldResult[i] != null && oldResult[i].object != null && !oldResult[i].isFiltered) {
						oldResult[i].mMarkInteger = null;
						// A call-log row is kept on its own number; failing that, its linked
						// contact (looked up by contactId) is tried by phone numbers and name
						// below.
						if (oldResult[i].sectionIndex == 0) {
							callLog = (SearchableCallLog) oldResult[i].object;
							if (callLog != null && null != parseNumberMatch(callLog.number, patternList)) {
								addGroupTitle(newResult, oldResult[i]);
								// newResult.size() before the add is the index the row will take.
								if (maxWeight > bestMatchScore) {
									bestMatchScore = maxWeight;
									bestMatchIndex = newResult.size();
								}
								newResult.add(oldResult[i]);
								continue;
							} else if (callLog.contactId > 0) {
								contact = DialerService.mContactsMap.get(callLog.contactId);
							}
						} else {
							contact = (SearchableContactData) oldResult[i].object;
						}

						if (contact != null && contact.phones != null && contact.phoneCount > 0) {
							int numberMatchIndex = -1;
							// In merge mode all of the contact's phones are tried and the first
							// match wins; otherwise a contact row is checked only against the
							// phone at its own phoneIndex, and a linked contact reached from a
							// call-log row is not checked by number at all.
							if (FeatureUtil.isEnableMergeContact()) {
								for (int j = 0; j < contact.phoneCount; j++) {
									if (contact.phones[j] != null && null != parseNumberMatch(contact.phones[j].number, patternList)) {
										numberMatchIndex = j;
										break;
									}
								}
							} else if (oldResult[i].sectionIndex != 0){
								int phoneIndex = oldResult[i].phoneIndex;
								if (phoneIndex < contact.phoneCount && contact.phones[oldResult[i].phoneIndex] != null && null != parseNumberMatch(contact.phones[oldResult[i].phoneIndex].number, patternList)) {
									addGroupTitle(newResult, oldResult[i]);
									if (maxWeight > bestMatchScore) {
										bestMatchScore = maxWeight;
										bestMatchIndex = newResult.size();
									}
									newResult.add(oldResult[i]);
									continue;
								}
							}

							if (numberMatchIndex >= 0) {
								addGroupTitle(newResult, oldResult[i]);

								if (maxWeight > bestMatchScore) {
									bestMatchScore = maxWeight;
									bestMatchIndex = newResult.size();
								}
								newResult.add(oldResult[i]);
								// Call-log rows are keyed by their negated call-log id and
								// contacts by contact.id. A contact's match on phone 0 is not
								// recorded, so a missing key means phone 0.
								if (oldResult[i].sectionIndex == 0) {
									pivot.put(-callLog.id, numberMatchIndex);
								} else if (numberMatchIndex > 0) {
									pivot.put(contact.id, numberMatchIndex);
								}
							} else if (contact.name != null) {
								// Name matching runs only when no number matched; the score comes
								// from isNameMatch and highlight spans from getNameMarked.
								int nameMatchScore = isNameMatch(patternList, contact.pattern);
								if (nameMatchScore > 0) {
									addGroupTitle(newResult, oldResult[i]);

									if (nameMatchScore > bestMatchScore) {
										bestMatchScore = nameMatchScore;
										bestMatchIndex = newResult.size();
									}
									oldResult[i].mMarkInteger = getNameMarked(oldResult[i], contact, null, patternList, false);
									newResult.add(oldResult[i]);
								}
							}
						}
					}
				}
				// titleCount sums the flags, so it counts titles that were added plus any preset
				// by includeTitle false.
				titleCount = 0;
				titleCount += callLogsTitleAdded ? 1 : 0;
				titleCount += favoriteTitleAdded ? 1 : 0;
				titleCount += contactsTitleAdded ? 1 : 0;
			}
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.searchStage", e);
		}
	}

	/**
	 * Variant of searchStage that groups rows: call-log matches go straight into newResult in scan
	 * order, while favourites (section 1) and other contacts go into separate name-match and
	 * number-match lists. These are appended afterwards in the order favourite names, favourite
	 * numbers, contact names, contact numbers, each group after its title. A name match takes
	 * precedence over a number match for the same entry.
	 */
	private static void searchStageForChinaSense(ArrayList<SearchableObjectData> newResult,
			HashMap<Long, Integer> pivot, int[] patternList,
			SearchableObjectData[] oldResult, int oldCount, boolean includeTitle) {
		if (newResult != null
				&& oldResult != null && oldResult.length != 0 && oldCount != 0) {
			int pLen = patternList == null ? 0 : patternList.length;
			bestMatchScore = 0;
			bestMatchIndex = 0;
			callLogsTitleAdded = includeTitle ? false : true;
			favoriteTitleAdded = includeTitle ? false : true;
			contactsTitleAdded = includeTitle ? false : true;
			int min = Math.min(oldResult.length, oldCount);
			SearchableCallLog callLog = null;
			int maxWeight = (pLen * WEIGHT_NUMBER);
			// The four buckets keep call-log rows ahead of all contact rows regardless of where
			// contacts sit in the source array.
			ArrayList<SearchableObjectData> nameMatchListFavorite = new ArrayList<SearchableObjectData>();
			ArrayList<SearchableObjectData> numberMatchListFavorite = new ArrayList<SearchableObjectData>();
			ArrayList<SearchableObjectData> nameMatchListContacts = new ArrayList<SearchableObjectData>();
			ArrayList<SearchableObjectData> numberMatchListContacts = new ArrayList<SearchableObjectData>();
			// Best scores and indexes are tracked per bucket, relative to the bucket, and turned
			// into list positions only when the bucket is appended.
			int bestMatchIndexForContactNumber = 0;
			long bestMatchScoreForContactNumber = 0;
			int bestMatchIndexForContactName = 0;
			long bestMatchScoreForContactName = 0;
			int bestMatchIndexForFavoriteNumber = 0;
			long bestMatchScoreForFavoriteNumber = 0;
			int bestMatchIndexForFavoriteName = 0;
			long bestMatchScoreForFavoriteName = 0;
			for (int i = 0; i < min; i++) {
				SearchableContactData contact = null;
				if (oldResult[i] != null && oldResult[i].object != null && !oldResult[i].isFiltered) {
					oldResult[i].mMarkInteger = null;
					// Call-log rows matched on their own number go directly into newResult, as in
					// searchStage.
					if (oldResult[i].sectionIndex == 0) {
						callLog = (SearchableCallLog) oldResult[i].object;
						if (callLog != null && null != parseNumberMatch(callLog.number, patternList)) {
							addGroupTitle(newResult, oldResult[i]);
							if (maxWeight > bestMatchScore) {
								bestMatchScore = maxWeight;
								bestMatchIndex = newResult.size();
							}
							newResult.add(oldResult[i]);
							continue;
						} else if (callLog.contactId > 0) {
							contact = DialerService.mContactsMap.get(callLog.contactId);
						}
					} else {
						contact = (SearchableContactData) oldResult[i].object;
					}

					if (contact != null && contact.phones != null && contact.phoneCount > 0) {
						int numberMatchIndex = -1;
						if (FeatureUtil.isEnableMergeContact()) {
							for (int j = 0; j < contact.phoneCount; j++) {
								if (contact.phones[j] != null && null != parseNumberMatch(contact.phones[j].number, patternList)) {
									numberMatchIndex = j;
									break;
								}
							}
						}

						// A name match ends processing of the entry with continue, so the number
						// checks below run only for entries whose name did not match; a matching
						// phone found in merge mode is still recorded in pivot.
						if (contact.name != null) {
							int nameMatchScore = isNameMatch(patternList, contact.pattern);
							if (nameMatchScore > 0) {
								// Call-log rows matched through their contact's name are placed
								// directly into newResult rather than into a bucket.
								if (oldResult[i].sectionIndex == 0) {
									addGroupTitle(newResult, oldResult[i]);
									if (nameMatchScore > bestMatchScore) {
										bestMatchScore = nameMatchScore;
										bestMatchIndex = newResult.size();
									}
									newResult.add(oldResult[i]);
									if (numberMatchIndex >= 0) {
										pivot.put(-callLog.id, numberMatchIndex);
									}
								} else {
									// Section 1 entries go to the favourite name bucket,
									// everything else to the contact name bucket.
									if (oldResult[i].sectionIndex == 1) {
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
								}
								oldResult[i].mMarkInteger = getNameMarked(oldResult[i], contact, null, patternList, false);
								// The name highlight spans are computed for every name-matched
								// entry, including call-log rows added directly.
								continue;
							}
						}

						// Outside merge mode a contact row is tested only on its own phoneIndex
						// phone; call-log rows skip this branch.
						if (!FeatureUtil.isEnableMergeContact() && oldResult[i].sectionIndex != 0){
							int phoneIndex = oldResult[i].phoneIndex;
							if (phoneIndex < contact.phoneCount && contact.phones[oldResult[i].phoneIndex] != null && null != parseNumberMatch(contact.phones[oldResult[i].phoneIndex].number, patternList)) {
								if (oldResult[i].sectionIndex == 1) {
									if (maxWeight > bestMatchScoreForFavoriteNumber) {
										bestMatchIndexForFavoriteNumber = numberMatchListFavorite.size();
										bestMatchScoreForFavoriteNumber = maxWeight;
									}
									numberMatchListFavorite.add(oldResult[i]);
								} else {
									if (maxWeight > bestMatchScoreForContactNumber) {
										bestMatchIndexForContactNumber = numberMatchListContacts.size();
										bestMatchScoreForContactNumber = maxWeight;
									}
									numberMatchListContacts.add(oldResult[i]);
								}										
							}
						} else if (numberMatchIndex >= 0) {
							// Reached when merge mode found a matching phone; call-log rows are
							// added directly and contacts go to their group's number bucket.
							if (oldResult[i].sectionIndex == 0) {
								addGroupTitle(newResult, oldResult[i]);
								if (maxWeight > bestMatchScore) {
									bestMatchScore = maxWeight;
									bestMatchIndex = newResult.size();
								}
								newResult.add(oldResult[i]);
							} else if (oldResult[i].sectionIndex == 1) {
								if (maxWeight > bestMatchScoreForFavoriteNumber) {
									bestMatchIndexForFavoriteNumber = numberMatchListFavorite.size();
									bestMatchScoreForFavoriteNumber = maxWeight;
								}
								numberMatchListFavorite.add(oldResult[i]);
							} else {
								if (maxWeight > bestMatchScoreForContactNumber) {
									bestMatchIndexForContactNumber = numberMatchListContacts.size();
									bestMatchScoreForContactNumber = maxWeight;
								}
								numberMatchListContacts.add(oldResult[i]);
							}

							if (oldResult[i].sectionIndex == 0) {
								pivot.put(-callLog.id, numberMatchIndex);
							} else if (numberMatchIndex > 0) {
								pivot.put(contact.id, numberMatchIndex);
							}
						}
					}
				}
			}
			
			// Bucket offsets are applied after the title is added. For example, if newResult holds
			// a call-log title and 3 rows, the favourite title makes its size 5, so the best
			// favourite name at bucket index 1 becomes bestMatchIndex 6.
			if (nameMatchListFavorite.size() > 0) {
				addGroupTitle(newResult, FAVORITE_TITLE);																										
				if (bestMatchScoreForFavoriteName > bestMatchScore) {
					bestMatchScore = bestMatchScoreForFavoriteName;
					bestMatchIndex = newResult.size() + bestMatchIndexForFavoriteName;
				}
				newResult.addAll(nameMatchListFavorite);
			}

			// The favourite title is added once even when both favourite buckets are non-empty,
			// because the flag is already set by the name bucket.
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
			// Same title count rule as searchStage: the sum of the three flags after all buckets
			// are appended.
			titleCount = 0;
			titleCount += callLogsTitleAdded ? 1 : 0;
			titleCount += favoriteTitleAdded ? 1 : 0;
			titleCount += contactsTitleAdded ? 1 : 0;
		}
	}

	/******************** End Member function ********************/
	// /////////////////////////////
	// _/ _/ Searching module _/ _/
	// /////////////////////////////

	private class SearchHandler extends Handler {
		public SearchHandler(Looper looper) {
			super(looper);
		}

		/**
		 * MSG_SEARCH runs one search for the pattern carried in msg.obj; MSG_DESTROY stops the
		 * thread's looper and drops queued searches.
		 */
		@Override
		public void handleMessage(Message msg) {
			try{
				switch (msg.what) {
				case MSG_SEARCH: {
					final String searchPattern;
					if (msg.obj == null) {
						searchPattern = "";
					} else {
						searchPattern = (String)msg.obj;
					}
					try {
						// Re-checks against the latest input, so searches queued for older
						// keystrokes are skipped and only the newest pattern is searched.
						if (searchPattern.equals(mKeyClicked)) {
							// Handwriting, voice and paste input carry raw text rather than key
							// indexes, so they use the text matcher.
							if (mSearchMode !=  HANDWRITE_SEARCH && mSearchMode !=  VOICE_SEARCH && mSearchMode !=  PASTE_SEARCH) {
								getSearchResult(searchPattern, null, false);
							} else {
								getSearchResultHandwrite(searchPattern, null, false);
							}
						}
					} catch(Exception e) {
						Log.e("HtcBaseSmartSearchList: MSG_SEARCH Exception", e.toString(), e);
					}
					break;
				}
				case MSG_DESTROY:
					// Quitting the looper ends the thread; removeMessages then discards any
					// searches still queued.
					Looper.myLooper().quit();
					this.removeMessages(MSG_SEARCH);
					break;
				default:
					break;
				}
			}catch(Exception e){
				Log.w("DialerService_Error" , "SearchModule.SearchHandler", e);				
			}
		}
	}

	/**
	 * Destruction is queued behind pending messages, so any search already queued and still
	 * current runs before the looper quits.
	 */
	public void destroy() {
		Message msg = mSearchHandler.obtainMessage(MSG_DESTROY);
		msg.sendToTarget();
	}
	
	/**
	 * Posts a background search for the pattern; null is treated as empty. Nothing is posted
	 * unless the pattern equals mKeyClicked, so callers must update it first.
	 */
	public void doSearch(String searchPattern) {
		try {
			if (searchPattern == null) {
				searchPattern = "";
			}

			if (searchPattern.equals(mKeyClicked)) {
				Message msg = mSearchHandler.obtainMessage(MSG_SEARCH, searchPattern);
				if (DBG) {
					t_doSearch = System.currentTimeMillis();
					android.util.Log.d("my", t_doSearch + " doSearch(" + searchPattern + ")");
				}
				mSearchHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			Log.w("DialerService_Error" , "SearchModule.doSearch", e);			
		}
	}

	/**
	 * Tests whether a phone number matches the key-index pattern and returns the matched span as
	 * {start, end} with end exclusive, or null. Separators in the number are skipped, a leading
	 * '+' or trunk digit can stand in for the SIM's country code, and with the suffix feature on a
	 * match may start anywhere in the number.
	 */
	public static int[] parseNumberMatch(String number, int[] patternList) {
		try{
			if (patternList == null || number == null) {
				return null;
			}
			final int nLen = number.length();
			final int pLen = patternList.length;
			int matchCount = 0;
			int indexStart = 0, indexEnd = 0;
			if (nLen == 0 || pLen == 0) {
				return null;
			}
			// A leading '+' in the number is skipped unless the first key is the plus key or one
			// of the listed END keys, which are then compared against the '+' itself.
			if (number.charAt(0) == '+'
					&& patternList[0] != SmartKeyIndex.SW_KEY_PLUS.ordinal()
					&& patternList[0] != SmartKeyIndex.SW_KEY_QWERTY_EN_END.ordinal()
					&& patternList[0] != SmartKeyIndex.SW_KEY_QWERTY_EN_DE_END.ordinal()
					&& patternList[0] != SmartKeyIndex.SW_KEY_QWERTY_EN_FR_END.ordinal()
					&& patternList[0] != SmartKeyIndex.SW_KEY_QWERTY_EL_END.ordinal()
					&& patternList[0] != SmartKeyIndex.SW_KEY_QWERTY_IW_END.ordinal()) {
				// Matching starts after the '+', so a plain pattern like 7,7 can match "+77..."
				// from the digit on.
				indexStart = indexEnd = 1;
				// the pattern starts with the trunk code key: try matching the country code after '+'
				if (countryCode != null && trunkCodeChar > 0
						&& (patternList[0] == SmartKeyIndex.SW_KEY_0.ordinal() + trunkCodeChar - '0'
								|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_MM_00.ordinal() + (trunkCodeChar - '0' - 1 >= 0 ? trunkCodeChar - '0' - 1 : 9)
								|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EN_00.ordinal() + (trunkCodeChar - '0' - 1 >= 0 ? trunkCodeChar - '0' - 1 : 9)
								|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EN_DE_00.ordinal() + (trunkCodeChar - '0' - 1 >= 0 ? trunkCodeChar - '0' - 1 : 9)
								|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EN_FR_00.ordinal() + (trunkCodeChar - '0' - 1 >= 0 ? trunkCodeChar - '0' - 1 : 9)
								|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EL_00.ordinal() + (trunkCodeChar - '0' - 1 >= 0 ? trunkCodeChar - '0' - 1 : 9)
								|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_IW_00.ordinal() + (trunkCodeChar - '0' - 1 >= 0 ? trunkCodeChar - '0' - 1 : 9)
								|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_RU_00.ordinal() + (trunkCodeChar - '0' - 1 >= 0 ? trunkCodeChar - '0' - 1 : 9)
								|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_UK_00.ordinal() + (trunkCodeChar - '0' - 1 >= 0 ? trunkCodeChar - '0' - 1 : 9))) {
					// When the first key is the trunk digit and the country code follows the '+',
					// that key covers the whole "+CC" prefix. For country code "44" and trunk '0',
					// keys 0,7 against "+447700" consume "+44" with key 0 and then match '7'.
					if (number.indexOf(countryCode) == 1) {
						indexStart = 0;
						indexEnd = countryCode.length() + 1;
						++matchCount;
					}
				}
			}
			// The reverse case: a number written with the trunk digit can be found by typing the
			// country code. For "44", trunk '0' and "07700", keys +,4,4,7 match "44" against the
			// country code, the '0' counts as consumed, and '7' matches at index 1.
			if (countryCode != null && trunkCodeChar > 0 && number.charAt(0) == trunkCodeChar) {
				int shift = 0;
				if (patternList[0] == SmartKeyIndex.SW_KEY_PLUS.ordinal()
						|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EN_END.ordinal()
						|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EN_DE_END.ordinal()
						|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EN_FR_END.ordinal()
						|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_EL_END.ordinal()
						|| patternList[0] == SmartKeyIndex.SW_KEY_QWERTY_IW_END.ordinal()) {
					shift = 1;
				}

				// Compares only as many keys as both the remaining pattern and the country code
				// allow; a pattern that covers part of the country code, such as +,4 against "44",
				// still counts.
				for (int i = 0, min = Math.min(pLen - shift, countryCode.length()); i < min; i++) {
					if (SmartKeyMapping.isNumberMatch(patternList[i + shift], countryCode.charAt(i))) {
						++matchCount;
					} else {
						break;
					}
				}
				// A lone plus key also counts, and the trunk digit is consumed by setting indexEnd
				// to 1; any mismatch resets matchCount to 0 so ordinary matching starts from key
				// 0.
				if ((shift == 1 && pLen == 1) || matchCount == Math.min(pLen - shift, countryCode.length())) {
					matchCount += shift;
					indexEnd = 1;
				} else {
					matchCount = 0;
				}
			}

			// Continues from the first unmatched key, comparing each key with the next
			// non-separator character; the loop stops at the first mismatch or at the end of the
			// number.
			for (int i = matchCount; i < pLen && indexEnd < nLen; i++) {
				// PhoneNumberUtils.isNonSeparator is false for characters such as spaces and
				// dashes, so "555-12" matches keys 5,5,5,1,2.
				while(indexEnd < nLen && !PhoneNumberUtils.isNonSeparator(number.charAt(indexEnd))) {
					++indexEnd;
				}
				if (indexEnd >= nLen || !SmartKeyMapping.isNumberMatch(patternList[i], number.charAt(indexEnd))) {
					break;
				}
				++indexEnd;
				++matchCount;
			}

			// Suffix search tries each start position in turn and returns the first full match.
			// For "555-1234" and keys 1,2 the span is {4,6}.
			if (matchCount != pLen && FeatureUtil.isEnableSearchSuffix()
					&& nLen > pLen) {
				for (int i = 0; i <= nLen - pLen; i++) {
					indexStart = indexEnd = i;
					matchCount = 0;
					// Start positions on a separator are skipped so a span never begins with one.
					if (!PhoneNumberUtils.isNonSeparator(number.charAt(indexStart))) {
						continue;
					}
					for (int j = 0; j < pLen && indexEnd < nLen; j++) {
						while(indexEnd < nLen && !PhoneNumberUtils.isNonSeparator(number.charAt(indexEnd))) {
							++indexEnd;
						}
						if (indexEnd >= nLen || !SmartKeyMapping.isNumberMatch(patternList[j], number.charAt(indexEnd))) {
							break;
						}
						++indexEnd;
						++matchCount;
					}
					if (matchCount == pLen) {
						return new int[] {indexStart, indexEnd};
					}
				}


			}

			// Reached when the prefix match, with any country-code handling, used every key.
			if (matchCount == pLen) {
				return new int[] {indexStart, indexEnd};
			}
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.parseNumberMatch", e);			
		}

		return null;
	}

	/**
	 * Scores how a key pattern matches a contact's name pattern, returning 0 for no match.
	 * namePattern holds one group per name word, each a set of alternative spellings; element 0 of
	 * a spelling is a header value and elements 1 onward are the characters matched against keys.
	 * A multi-key match may span several words, each segment starting in a later word, and the
	 * score is pLen*2 minus the number of word changes, so 3 keys matched inside one word score 6
	 * and across two words score 5.
	 */
	public static int isNameMatch(int[] patternList, char[][][] namePattern) {
		try{
			if (patternList == null || patternList.length <= 0 || namePattern == null
					|| namePattern.length <= 0) {
				return 0;
			}

			int pLen = patternList.length;
			int nLen = namePattern.length;
			// One key only needs to match the first character of any spelling of any word, which
			// always scores WEIGHT_CONTINUOUS.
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

			// The walk uses the shared matchStack, so concurrent callers of this method and
			// getMarkedName take turns.
			synchronized (matchStack) {
				matchStack[0][2] = 0; // preIndex
				matchStack[0][1] = 0; // curIndex1
				matchStack[0][0] = 0; // curIndex0
				int pivot = 0;
				// The walk continues while the first segment is being tried, or while the segment
				// count stays below the key count and the previous segments have not yet used all
				// keys.
				while (pivot == 0 || (pivot > 0 && pivot < pLen && matchStack[pivot - 1][2] < pLen)) {
					int curIndex0 = matchStack[pivot][0];
					// Without cycling, running past the last word ends the search unless the
					// previous segment has another spelling to try, in which case the walk backs
					// up to it.
					if ((1 == nLen && curIndex0 == 1) || (FeatureUtil.isEnableSearchCycle() == false && curIndex0 >= (nLen))) {
						if (pivot > 0 && curIndex0 == (nLen) && matchStack[pivot - 1][1] < namePattern[matchStack[pivot - 1][0]].length - 1) {
							--pivot;
							++matchStack[pivot][1];
							matchStack[pivot][2] = 0;
							curIndex0 = matchStack[pivot][0];
						} else {
							break;
						}
					}
					int curIndex1 = matchStack[pivot][1];
					int curIndex2 = matchStack[pivot][2];
					int pIndex   = (pivot > 0) ? matchStack[pivot - 1][2] : 0;
					// The modulo lets a segment wrap back to the first word when cycling is
					// enabled.
					char[][] curPattern = namePattern[curIndex0 % (nLen)];

					// Extends the current segment character by character; pIndex is where this
					// segment starts in the key list.
					while (curIndex2 < curPattern[curIndex1].length - 1
							&& SmartKeyMapping.isNameMatch(patternList[pIndex + curIndex2], curPattern[curIndex1][curIndex2 + 1])) {
						if (pIndex + curIndex2 >= pLen - 1) {
							// Matching the last key ends the walk, and each additional segment
							// lowers the score by one.
							return (pLen * WEIGHT_CONTINUOUS) - (pivot * 1);
						}
						++curIndex2;
					}

					// maxPivot is the last word a segment may start at; with cycling on, later
					// segments may go as far as the first segment's start word past the end, and
					// the index is wrapped by the modulo.
					final int maxPivot = (nLen - 1) + (FeatureUtil.isEnableSearchCycle() && pivot > 0 ? matchStack[0][0] : 0);
					// No character of this spelling matched, so the next spelling of the same word
					// is tried.
					if (curIndex2 == 0 && curIndex1 < curPattern.length - 1) {
						++matchStack[pivot][1];
						matchStack[pivot][2] = 0;
					} else if (curIndex2 == 0 && curIndex0 < maxPivot) {
						// Without the jump feature the walk restarts from the first segment at the
						// next word, so earlier segments are abandoned; with it, only the current
						// segment moves on a word.
						if (!FeatureUtil.isEnableSearchJump()) {
							pivot = 0;
						}
						++matchStack[pivot][0];
						matchStack[pivot][2] = matchStack[pivot][1] = 0;
					} else if (curIndex2 > 0 && curIndex2 < curPattern[curIndex1].length - 1 && pivot < pLen - 1
							&& (pivot == 0 || curIndex0 < maxPivot)) {
						// A partial spelling match passes the rest of the keys to the next word.
						// The keys it counts as used are 1 when fewer characters matched than the
						// header value (the header's high byte when the header is 0x100 or more),
						// otherwise every matched character.
						int preCount = (pivot > 0) ? matchStack[pivot - 1][2] : 0;
						matchStack[pivot][2] = preCount + ((curIndex2 < (curPattern[curIndex1][0] < 0x100 ? curPattern[curIndex1][0] : curPattern[curIndex1][0] >> 8)) ? 1 : curIndex2);
						matchStack[++pivot][0] = curIndex0 + 1;
						matchStack[pivot][2] = matchStack[pivot][1] = 0;
					} else if (curIndex2 == curPattern[curIndex1].length - 1 && pivot < pLen - 1
							&& (pivot == 0 || curIndex0 < maxPivot)) {
						// The whole spelling matched, so all of its characters count as used and
						// the next segment starts at the following word.
						matchStack[pivot][2] = pIndex + curIndex2;
						matchStack[++pivot][0] = curIndex0 + 1;
						matchStack[pivot][2] = matchStack[pivot][1] = 0;
					} else if (pivot > 0) {
						// Dead end: the previous segment is revisited. If it used more than one
						// key it gives one back (or drops to 1 below the header threshold) and the
						// current segment retries from the next word; otherwise the walk pops to
						// that segment and advances its spelling or word.
						curIndex0 = matchStack[pivot - 1][0];
						curIndex1 = matchStack[pivot - 1][1];
						curIndex2 = matchStack[pivot - 1][2] - ((pivot > 1) ? matchStack[pivot - 2][2] : 0);
						curPattern = namePattern[curIndex0 % (nLen)];
						if (curIndex2 > 1) {
							matchStack[pivot - 1][2] = (curIndex2 < (curPattern[curIndex1][0] < 0x100 ? curPattern[curIndex1][0] : curPattern[curIndex1][0] >> 8)) ? 1 : matchStack[pivot - 1][2] - 1;
							matchStack[pivot][0] = matchStack[pivot - 1][0] + 1;
							matchStack[pivot][1] = 0;
						} else {
							// Only the last spelling of the last word remains for the first
							// segment, so no match is possible.
							if (pivot == 1 && curIndex0 == (nLen - 1) && curIndex1 == curPattern.length - 1) {
								break;
							}
							--pivot;
							if (curIndex1 < curPattern.length - 1) {
								++matchStack[pivot][1];
								matchStack[pivot][2] = 0;
							} else {
								if (!FeatureUtil.isEnableSearchJump()) {
									pivot = 0;
								}
								++matchStack[pivot][0];
								matchStack[pivot][2] = matchStack[pivot][1] = 0;
							}
						}
					} else {
						return 0;
					}
				}
			}
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.isNameMatch", e);			
		}

		return 0;
	}

	/**
	 * Parses a colon-separated key string into key indexes. The last character is dropped before
	 * splitting, so "2:5:" yields {2, 5}; tokens that are not all digits are skipped, and strings
	 * of one character or fewer, or with no numeric tokens, give null.
	 */
	public static int[] getPatternList(String searchPattern) {
		try{
			if (searchPattern == null || searchPattern.length() <= 1) {
				return null;
			}
			int[] patternList = null;

			String[] patterns =
					searchPattern.substring(0, searchPattern.length() - 1).split(":");
			// The buffer is shared between threads, so parsing and copying happen under its lock,
			// and the result is copied out to a new array of exactly count elements.
			synchronized (patternBuffer) {
				if (patternBuffer.length < patterns.length) {
					patternBuffer = new int[patterns.length];
				}
				int count = 0;
				for (int i = 0; i < patterns.length; i++) {
					if (TextUtils.isDigitsOnly(patterns[i])
							&& count < patternBuffer.length) {
						patternBuffer[count++] = Integer.parseInt(patterns[i]);
					}
				}
				if (count > 0) {
					patternList = new int[count];
					System.arraycopy(patternBuffer, 0, patternList, 0, count);
				}
			}
			return patternList;
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.getPatternList(String searchPattern)", e);			
		}

		return null;
	}

	/**
	 * Returns the parsed form of the current mKeyClicked, reparsing only when it has changed since
	 * the last call.
	 */
	public static int[] getPatternList() {
		try{
			if (!mNewClicked.equals(mKeyClicked)) {
				mNewClicked = mKeyClicked;
				patternListCache = getPatternList(mNewClicked);
			}
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.getPatternList", e);			
		}

		return patternListCache;
	}


	/**
	 * Drops the last key from a colon-separated pattern while keeping the trailing colon. For
	 * "2:5:8:" the scan stops at index 3 and returns "2:5:"; for "2:" no earlier colon exists and
	 * null is returned.
	 */
	public static String shortenPattern(String searchPattern) {
		try {
			if (searchPattern != null) {
				int end = searchPattern.length() - 1;
				// The scan starts before the final character, so the trailing colon itself is
				// never the cut point.
				while (--end > 0 && searchPattern.charAt(end) != ':') {}
				if (end > 0) {
					return searchPattern.substring(0, end + 1);
				}
			}
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.shortenPattern", e);			
		}
		return null; 
	}
	
	
	
	/**
	 * Only affects how the handler routes later MSG_SEARCH messages.
	 */
	public void setSearchMode(int mode) {
		mSearchMode = mode;	
	}
	
	public int getSearchMode() {
		return mSearchMode;	
	}
	
	/**
	 * Text search used for handwriting, voice and paste input: the pattern is matched directly
	 * against number prefixes and name word starts. It uses the same prefix cache as the key
	 * search, but prefixes are shortened one character at a time and bestMatchIndex is always
	 * reported as 0.
	 */
	public void getSearchResultHandwrite(String searchPattern, HashMap<String, Object> searchResult, boolean loadOneData) throws IndexOutOfBoundsException {
		try{
			if (TextUtils.isEmpty(searchPattern)) {
				if (FeatureUtil.isSupportTouchPal (mContext)) {
					notifySearchComplete(searchPattern, getCallLogSearchableObject(), null, 0, 0, searchResult, loadOneData);
				} else {
					notifySearchComplete(searchPattern, DialerService.mReference, null, 0, 0, searchResult, loadOneData);
				}
			} else {
				long t1 = 0;
				if (DBG) t1 = System.currentTimeMillis();
				ArrayList<SearchableObjectData> newResult = new ArrayList<SearchableObjectData>();
				HashMap<Long, Integer> pivot = new HashMap<Long, Integer>();
				
				String patternPrefix = null;
				// Drops one character at a time until a cached prefix is found or nothing is left,
				// so "abc" tries "ab" and then "a".
				if (searchPattern.length() > 1) {
					patternPrefix = searchPattern;
					do {
						patternPrefix = patternPrefix.substring(0, patternPrefix.length()-1);
					} while (TextUtils.isEmpty(patternPrefix) == false
							&& stack.containsKey(patternPrefix) == false);
					if (DBG) Log.d("my", "searchPattern = "
							+ searchPattern + "lastPattern = " + patternPrefix);
				} else {
					stack.clear();
				}

				ArrayList<SearchableObjectData> touchPalResult = new ArrayList<SearchableObjectData>();
				HashMap<Long, Integer> touchPalPivot = new HashMap<Long, Integer>();
				if (FeatureUtil.isSupportTouchPal(mContext)) {
					searchStageForChinaSenseHandWrite(touchPalResult, touchPalPivot, searchPattern, DialerService.mRefTouchPalContacts, DialerService.mRefTouchPalContactsCount);
					// The TouchPal stage adds no titles, but a leading row with a null object is
					// removed so only entry rows remain.
					if (touchPalResult.size() > 0) {
						SearchableObjectData testObject = touchPalResult.get(0);
						if (testObject.object == null) {
							touchPalResult.remove(0);
						}
					}
				}
				// A non-empty prefix here is always one found in the cache, so only its stored
				// rows are rescanned.
				if (TextUtils.isEmpty(patternPrefix)) {
					searchStageForChinaSenseHandWrite(newResult, pivot, searchPattern, DialerService.mRefFilter, DialerService.mRefFilterCount);
				} else {
					ArrayList<SearchableObjectData> lastResult = stack.get(patternPrefix);
					SearchableObjectData[] array = null;
					if (lastResult != null) {
						array = lastResult.toArray(new SearchableObjectData[lastResult.size()]);
					}
					searchStageForChinaSenseHandWrite(newResult, pivot, searchPattern, array, array.length);
				}				
				if (DBG) Log.d("my", "searchPattern = "
						+ searchPattern + ", time = " + (System.currentTimeMillis()-t1)+ ", count = " + newResult.size());
				stack.put(searchPattern, newResult);				
				if (FeatureUtil.isSupportTouchPal(mContext)) {
					if (mYellowContactsExpansion) {
						ArrayList<SearchableObjectData> mergedSearchResult = new ArrayList<SearchableObjectData>();
						HashMap<Long, Integer> mergedPivot = new HashMap<Long, Integer>();
						int tempTitleCount = titleCount;
						mergedSearchResult.addAll(newResult);
						if(mergedSearchResult.size() == 0 && touchPalResult.size()>0){
							SearchableObjectData addedTitle = new SearchableObjectData();
							mergedSearchResult.add(addedTitle);							
							// Only the added default-constructed row counts as a title when the
							// main search found nothing.
							tempTitleCount = 1;
						}
						mergedSearchResult.addAll(touchPalResult);
						mergedPivot.putAll(pivot);
						mergedPivot.putAll(touchPalPivot);					
						// The best-match index is always 0 in text mode, so notifySearchComplete
						// chooses the detail row by its default rule.
						notifySearchComplete(searchPattern, mergedSearchResult, mergedPivot, 0, tempTitleCount, searchResult, loadOneData);
					} else {
						if(touchPalResult != null && touchPalResult.size() > 0){
							newResult.add(new SearchableObjectData(-1000));
						}
						notifySearchComplete(searchPattern, newResult, pivot, 0, titleCount, searchResult, loadOneData);
					}
				} else {					
					notifySearchComplete(searchPattern, newResult, pivot, 0, titleCount, searchResult, loadOneData);	
				}					
			}
		} catch (Exception e) {
			Log.w("DialerService_Error" , "SearchModule.getSearchResultHandwrite", e);			
		}
	}
	
	/**
	 * Text-mode counterpart of searchStage: numbers must start with the pattern
	 * (numberMatchForHandWrite) and names must contain it at a word start or as a CJK substring
	 * (nameMatchForHandWrite). No scores are kept, and titles are always allowed.
	 */
	private static void searchStageForHandWrite(ArrayList<SearchableObjectData> newResult,
			HashMap<Long, Integer> pivot, String searchPattern,
			SearchableObjectData[] oldResult, int oldCount) {
		try{
			if (newResult != null
					&& oldResult != null && oldResult.length != 0 && oldCount != 0) {
				callLogsTitleAdded = false;
				favoriteTitleAdded = false;
				contactsTitleAdded = false;
				int min = Math.min(oldResult.length, oldCount);
				SearchableCallLog callLog = null;
				for (int i = 0; i < min; i++) {
					SearchableContactData contact = null;
					if (oldResult[i] != null && oldResult[i].object != null && !oldResult[i].isFiltered) {
						oldResult[i].mMarkInteger = null;
						if (oldResult[i].sectionIndex == 0) {
							callLog = (SearchableCallLog) oldResult[i].object;
							if (callLog != null && null != numberMatchForHandWrite(callLog.number, searchPattern)) {
								addGroupTitle(newResult, oldResult[i]);
								newResult.add(oldResult[i]);
								continue;
							} else if (callLog.contactId > 0) {
								contact = DialerService.mContactsMap.get(callLog.contactId);
							}
						} else {
							contact = (SearchableContactData) oldResult[i].object;
						}

						if (contact != null && contact.phones != null && contact.phoneCount > 0) {
							int numberMatchIndex = -1;
							if (FeatureUtil.isEnableMergeContact()) {
								for (int j = 0; j < contact.phoneCount; j++) {
									if (contact.phones[j] != null && null != numberMatchForHandWrite(contact.phones[j].number, searchPattern)) {
										numberMatchIndex = j;
										break;
									}
								}
							} else if (oldResult[i].sectionIndex != 0){
								int phoneIndex = oldResult[i].phoneIndex;
								if (phoneIndex < contact.phoneCount && contact.phones[oldResult[i].phoneIndex] != null && null != numberMatchForHandWrite(contact.phones[oldResult[i].phoneIndex].number, searchPattern)) {
									addGroupTitle(newResult, oldResult[i]);
									newResult.add(oldResult[i]);
									continue;
								}
							}

							if (numberMatchIndex >= 0) {
								addGroupTitle(newResult, oldResult[i]);
								newResult.add(oldResult[i]);
								if (oldResult[i].sectionIndex == 0) {
									pivot.put(-callLog.id, numberMatchIndex);
								} else if (numberMatchIndex > 0) {
									pivot.put(contact.id, numberMatchIndex);
								}
							} else if (contact.name != null) {
								// Highlight spans are taken from the same text matcher, using the
								// contact's word start positions.
								if (nameMatchForHandWrite(contact.name, contact.namePosition, searchPattern) != null) {
									addGroupTitle(newResult, oldResult[i]);
									oldResult[i].mMarkInteger = getNameMarked(oldResult[i], contact, searchPattern, null, true);
									newResult.add(oldResult[i]);
								}
							}
						}
					}
				}
				titleCount = 0;
				titleCount += callLogsTitleAdded ? 1 : 0;
				titleCount += favoriteTitleAdded ? 1 : 0;
				titleCount += contactsTitleAdded ? 1 : 0;
			}
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.searchStageForHandWrite", e);			
		}
	}

	/**
	 * Text-mode counterpart of searchStageForChinaSense, with the same bucket order (call-log
	 * rows, favourite names, favourite numbers, contact names, contact numbers) but without any
	 * scoring.
	 */
	private static void searchStageForChinaSenseHandWrite(ArrayList<SearchableObjectData> newResult,
			HashMap<Long, Integer> pivot, String searchPattern,
			SearchableObjectData[] oldResult, int oldCount) {
		if (newResult != null
				&& oldResult != null && oldResult.length != 0 && oldCount != 0) {
			callLogsTitleAdded = false;
			favoriteTitleAdded = false;
			contactsTitleAdded = false;
			int min = Math.min(oldResult.length, oldCount);
			SearchableCallLog callLog = null;
			ArrayList<SearchableObjectData> nameMatchListFavorite = new ArrayList<SearchableObjectData>();
			ArrayList<SearchableObjectData> numberMatchListFavorite = new ArrayList<SearchableObjectData>();
			ArrayList<SearchableObjectData> nameMatchListContacts = new ArrayList<SearchableObjectData>();
			ArrayList<SearchableObjectData> numberMatchListContacts = new ArrayList<SearchableObjectData>();
			for (int i = 0; i < min; i++) {
				SearchableContactData contact = null;
				if (oldResult[i] != null && oldResult[i].object != null && !oldResult[i].isFiltered) {
					oldResult[i].mMarkInteger = null;
					if (oldResult[i].sectionIndex == 0) {
						callLog = (SearchableCallLog) oldResult[i].object;
						if (callLog != null && null != numberMatchForHandWrite(callLog.number, searchPattern)) {
							addGroupTitle(newResult, oldResult[i]);
							newResult.add(oldResult[i]);
							continue;
						} else if (callLog.contactId > 0) {
							contact = DialerService.mContactsMap.get(callLog.contactId);
						}
					} else {
						contact = (SearchableContactData) oldResult[i].object;
					}

					if (contact != null && contact.phones != null && contact.phoneCount > 0) {
						int numberMatchIndex = -1;
						if (FeatureUtil.isEnableMergeContact()) {
							for (int j = 0; j < contact.phoneCount; j++) {
								if (contact.phones[j] != null && null != numberMatchForHandWrite(contact.phones[j].number, searchPattern)) {
									numberMatchIndex = j;
									break;
								}
							}
						}

						// A name match takes precedence and ends processing of the entry; a
						// merge-mode phone match is still recorded in pivot.
						if (contact.name != null) {
							if (nameMatchForHandWrite(contact.name, contact.namePosition, searchPattern) != null) {
								if (oldResult[i].sectionIndex == 1) {
									nameMatchListFavorite.add(oldResult[i]);
								} else {
									nameMatchListContacts.add(oldResult[i]);
								}
								if (numberMatchIndex >= 0) {
									pivot.put(contact.id, numberMatchIndex);
								}							
								oldResult[i].mMarkInteger = getNameMarked(oldResult[i], contact, searchPattern, null, true);
								continue;
							}
						}

						if (!FeatureUtil.isEnableMergeContact() && oldResult[i].sectionIndex != 0){
							int phoneIndex = oldResult[i].phoneIndex;
							if (phoneIndex < contact.phoneCount && contact.phones[oldResult[i].phoneIndex] != null && null != numberMatchForHandWrite(contact.phones[oldResult[i].phoneIndex].number, searchPattern)) {
								if (oldResult[i].sectionIndex == 1) {
									numberMatchListFavorite.add(oldResult[i]);
								} else {
									numberMatchListContacts.add(oldResult[i]);
								}										
							}
						} else if (numberMatchIndex >= 0) {
							if (oldResult[i].sectionIndex == 0) {
								addGroupTitle(newResult, oldResult[i]);
								newResult.add(oldResult[i]);
								pivot.put(-callLog.id, numberMatchIndex);
							} else {
								if (oldResult[i].sectionIndex == 1) {								
									numberMatchListFavorite.add(oldResult[i]);
								} else {								
									numberMatchListContacts.add(oldResult[i]);
								}

								if (numberMatchIndex > 0) {
									pivot.put(contact.id, numberMatchIndex);
								}
							}							
						}						
					}
				}
			}
			
			// Titles are added just before their first bucket; the flag checks keep a second
			// favourite or contacts title out.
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
			titleCount += callLogsTitleAdded ? 1 : 0;
			titleCount += favoriteTitleAdded ? 1 : 0;
			titleCount += contactsTitleAdded ? 1 : 0;
		}
	}
	

	/**
	 * Prefix match of raw text against a number, returning {0, end} or null. For a number starting
	 * with '+', the pattern may follow the '+' ("+12345" with "123" gives {0,4}) or include it
	 * ("+12" gives {0,3}).
	 */
	public static int[] numberMatchForHandWrite(String number, String pattern) {
		try {
			int[] pos = new int [2];
			if (number != null && !TextUtils.isEmpty(pattern)) {
				// Checking the text right after the '+' lets a pattern typed without the plus
				// still match an international number.
				if (number != null && number.startsWith("+")) {   //in case strip "+" out from number
					if (number.indexOf(pattern) == 1) {
						pos[0] = 0;
						pos[1] = pattern.length()+1;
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
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.numberMatchForHandWrite", e);			
		}

		return null;
	}

	/**
	 * Returns every span where the pattern occurs in the name, or null. A pattern starting with a
	 * CJK character is found as a substring anywhere in the name; any other pattern must start,
	 * case-insensitively, at one of the word start positions given.
	 */
	public static ArrayList<int[]> nameMatchForHandWrite(String name, int[] position, String pattern) {
		try{
			ArrayList<int[]> list = new ArrayList<int[]>();
			// isChineseCharacter also accepts CJK punctuation and half-width or full-width forms,
			// so those starting characters take the substring path too.
			if (!TextUtils.isEmpty(pattern) && isChineseCharacter(pattern.charAt(0))) {
				if (name.contains(pattern)) {
					int[] pos = new int[2];
					pos[0] = name.indexOf(pattern);
					pos[1] = pos[0] + pattern.length();
					list.add(pos);
				}
			} else {
				// Without word positions a non-CJK pattern cannot match, giving null.
				if (position != null) {
					String temp;
					for (int i = 0; i < position.length; i++) {
						temp = name.substring(position[i]).toLowerCase();
						if (temp.startsWith(pattern.toLowerCase())) {
							int[] pos = new int[2];
							pos[0] = position[i];
							pos[1] = position[i] + pattern.length();
							list.add(pos);
						}
					}
				}
			}

			if (list.size() > 0) {
				return list;
			}
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.nameMatchForHandWrite", e);			
		}
		return null;
	}

	/**
	 * Maps a dialed character to a key index: digits map to their own value, and '+', '*', '#',
	 * p/P and w/W map to named key ordinals. Anything else gives -1, which callers drop.
	 */
	private static int twelveKeyToIndex(char c) {
		try {
			switch (c) {
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case '0':
				return c - '0'; 				
			case '+':
				return SmartKeyIndex.SW_KEY_PLUS.ordinal();
			case '*':
				return SmartKeyIndex.SW_KEY_STAR.ordinal();
			case '#':
				return SmartKeyIndex.SW_KEY_POUND.ordinal();
			case 'P':
			case 'p':
				return SmartKeyIndex.SW_KEY_STAR_P.ordinal();				
			case 'W':
			case 'w':
				return SmartKeyIndex.SW_KEY_STAR_W.ordinal();				
			default:    	
				return -1;
			}
		}catch(Exception e) {
			Log.w("DialerService_Error" , "SearchModule.twelveKeyToIndex", e);			
		}
		return -1;		
	}	

	/**
	 * Turns a dialed string into key indexes, skipping unmapped characters, so "12-3" gives
	 * {1,2,3}; the array is trimmed to the kept count, and a string with none gives null.
	 */
	private static int[] getPatternArray(String numberPattern) {
		try {
			if (TextUtils.isEmpty(numberPattern)) {
				return null;
			}
			int length = numberPattern.length();
			int[] numberPatternArray = new int[length];

			char[] charArray = numberPattern.toCharArray();
			int pivot = 0;
			for (char c : charArray) {			
				int index = twelveKeyToIndex(c);			
				if (index >= 0) {
					numberPatternArray[pivot++] = index;								
				}
			}
			// A partly mapped string is copied into a shorter array; when every character mapped,
			// the original array is returned as is.
			if (length != pivot && pivot > 0) {
				int[] numberPatternArrayCopy = new int[pivot];
				System.arraycopy(numberPatternArray, 0, numberPatternArrayCopy, 0, pivot);
				numberPatternArray = numberPatternArrayCopy;
			} else if (pivot <= 0) {
				numberPatternArray = null;
			}
			return numberPatternArray;
		} catch (Exception e) {
			Log.w("DialerService_Error" , "SearchModule.getPatternArray", e);			
		}		
		return null;
	}

	/**
	 * Cache for searchCache kept apart from stack and keyed by the raw number string rather than a
	 * colon-separated pattern.
	 */
	private static final HashMap<String, ArrayList<SearchableObjectData>> searchStack = new HashMap<String, ArrayList<SearchableObjectData>>();

	/**
	 * Key search driven by a dialed number string instead of the colon pattern; it fills the
	 * caller's result and pivot directly, with titles, using the grouped stage. It returns
	 * silently when any input is missing or the number has no mappable characters.
	 */
	public static void searchCache(Context context, String number, ArrayList<SearchableObjectData> result, HashMap<Long, Integer> pivot) {				
		try {
			int[] patternArray = getPatternArray(number);

			if (context == null 
					|| patternArray == null || patternArray.length == 0 
					|| result == null
					|| pivot == null) {
				return;
			}

			long t1 = 0L;
			if (DBG) t1 = System.currentTimeMillis();

			String numberPrefix = null;
			if (1 != patternArray.length) {
				numberPrefix = number;
				do {
					numberPrefix = numberPrefix.substring(0, numberPrefix.length()-1);
				} while (TextUtils.isEmpty(numberPrefix)
						&& searchStack.containsKey(numberPrefix) == false);
				if (DBG) Log.d("my", "searchPattern = "
						+ number + ", lastPattern = " + numberPrefix);
			} else {
				searchStack.clear();
			}		

			// Reuses the cached result for the prefix when it exists and is non-empty; otherwise
			// the full filter list is scanned.
			if (TextUtils.isEmpty(numberPrefix) || searchStack.containsKey(numberPrefix) == false || searchStack.get(numberPrefix).size() <= 0) {						
				searchStageForChinaSense(result, pivot, patternArray, DialerService.mRefFilter, DialerService.mRefFilterCount, true);						
			} else {			
				ArrayList<SearchableObjectData> lastResult = searchStack.get(numberPrefix);
				SearchableObjectData[] array = lastResult.toArray(new SearchableObjectData[lastResult.size()]);						
				searchStageForChinaSense(result, pivot, patternArray, array, array.length, true);						
			}

			if (DBG) Log.i("my", "searchPattern = " + number + ", time = " + (System.currentTimeMillis() - t1) + ", count = " + result.size());						

			// The caller's own list is stored in the cache, so later changes to it by the caller
			// are seen by subsequent searches.
			searchStack.put(number, result);			
		}catch (Exception e) {
			Log.w("DialerService_Error" , "SearchModule.searchCache", e);			
		}
	}

	/**
	 * Both caches feed later narrowing searches, so clearing them forces the next search to scan
	 * DialerService's full lists again.
	 */
	public static void clearSearchStack() {
		try {
			stack.clear();
			searchStack.clear();
		} catch (Exception e) {
			Log.w("DialerService_Error" , "SearchModule.clearSearchStack", e);
		}
	}
	
	/**
	 * Tests the character's Unicode block; besides CJK ideographs this is true for general
	 * punctuation, CJK symbols and punctuation, and half-width or full-width forms.
	 */
	public static final boolean isChineseCharacter(char c){
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		return (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
				|| (ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
				|| (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
				|| (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION)
				|| (ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
				|| (ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
		}		

	/**
	 * Builds highlight spans for an entry's displayed name as a flat array of start and end pairs.
	 * Text mode uses the handwrite matcher and keeps only non-empty spans within the name; key
	 * mode uses getMarkedName. It returns null when data is null or the name is empty.
	 */
	protected static Integer[] getNameMarked(SearchableObjectData data, SearchableContactData contactObject, String patten, int[] patternList, boolean isHandWriteMode) {
		try {
			if (null != data) {
				String name = SearchableObjectUtils.getContactName(data);
				if (!TextUtils.isEmpty(name)) {
					ArrayList<Integer> matchPosition = new ArrayList<Integer>();
					// The spans come from the name returned by SearchableObjectUtils, while word
					// positions come from the contact object passed in.
					if (isHandWriteMode) {
						int[] namePosition =  getNamePosition(contactObject);
						ArrayList<int[]> matchResult = nameMatchForHandWrite(name,  namePosition, patten);
						if (null != matchResult) {
							for (int[] match : matchResult) {
								int pos0 = match[0];
								int pos1 = match[1];
								if (pos0 < pos1 && pos1 <= name.length()) {
									matchPosition.add(pos0);
									matchPosition.add(pos1);
								}
							}
							return matchPosition.toArray(new Integer[0]);
						}
					} else if (DialerServiceApp.enableHighlightName || !SmartKeyMapping.containCJKCharacter(name)) {
						// Key mode highlights only when highlighting is enabled or the name has no
						// CJK characters; otherwise, or with no key list, an empty array is
						// returned.
						if (null != patternList) {
							return getMarkedName(patternList, getPattern(contactObject), name);
						}
					}
					return matchPosition.toArray(new Integer[0]);
				}
			}
		}catch(Exception e){
			Log.w("DialerService_Error", "SearchModule.getNameMarked", e);			
		}
		return null;
	}

	/**
	 * Repeats the isNameMatch walk but, on success, converts each segment into a character span of
	 * the displayed name, returned as [start0, end0, start1, end1, ...]. It returns null when no
	 * match is found or inputs are missing.
	 */
	protected static Integer[] getMarkedName(int[] patternList, char[][][] namePattern, String name) {
		try {
			if (patternList == null || patternList.length <= 0 || namePattern == null
					|| namePattern.length <= 0) {
				return null;
			}

			int pLen = patternList.length;
			int nLen = namePattern.length;
			int nameLength = name.length();
			ArrayList<Integer> resultPosition = new ArrayList<Integer>();
			// For one key every word whose spelling starts with a matching character gets the span
			// [offset, offset+1], where offset is that word's position in the name.
			if (pLen == 1) {
				int prefixCount = 0;
				for (int i = 0; i < namePattern.length; i++) {
					if (i > 0) {
						// A word's character offset is the sum, over earlier words, of the first
						// spelling's length minus its header slots (1 for a header below 0x100,
						// else the header's high byte).
						prefixCount += namePattern[i - 1][0].length;
						prefixCount -= namePattern[i - 1][0][0] < 0x100 ? 1 : namePattern[i - 1][0][0] >> 8;
					}
					for (int j = 0; j < namePattern[i].length; j++) {
						if (SmartKeyMapping.isNameMatch(patternList[0], namePattern[i][j][1]) && prefixCount < nameLength) {
							resultPosition.add(prefixCount);
							resultPosition.add(prefixCount+1);
							break;
						}
					}
				}
				return resultPosition.toArray(new Integer[0]);
			}

			// Same walk and transitions as isNameMatch on the shared matchStack; only the success
			// handling differs.
			synchronized (matchStack) {
				matchStack[0][2] = 0; // preIndex
				matchStack[0][1] = 0; // curIndex1
				matchStack[0][0] = 0; // curIndex0

				int pivot = 0;
				ArrayList<Integer> integerPosition = new ArrayList<Integer>();

				while (pivot == 0 || (pivot > 0 && pivot < pLen && matchStack[pivot - 1][2] < pLen)) {
					int curIndex0 = matchStack[pivot][0];
					if ((1 == nLen && curIndex0 == 1) || (FeatureUtil.isEnableSearchCycle() == false && curIndex0 >= (nLen))) {
						if (pivot > 0 && curIndex0 == (nLen) && matchStack[pivot - 1][1] < namePattern[matchStack[pivot - 1][0]].length - 1) {
							--pivot;
							++matchStack[pivot][1];
							matchStack[pivot][2] = 0;
							curIndex0 = matchStack[pivot][0];
						} else {
							return null;
						}
					}
					int curIndex1 = matchStack[pivot][1];
					int curIndex2 = matchStack[pivot][2];
					int pIndex   = (pivot > 0) ? matchStack[pivot - 1][2] : 0;
					char[][] curPattern = namePattern[curIndex0 % (nLen)];

					while (curIndex2 < curPattern[curIndex1].length - 1 && SmartKeyMapping.isNameMatch(patternList[pIndex + curIndex2], curPattern[curIndex1][curIndex2 + 1])) {
						if (pIndex + curIndex2 < pLen - 1) {
							++curIndex2;
							continue;
						}
						new SpannableString(name);
						// Found it! All characters are matched!
						++pivot;
						// Records the final segment's cumulative key count so each segment's own
						// count is its row minus the previous row.
						matchStack[pivot - 1][2] = pIndex + curIndex2 + 1;
						for (int i = 0; i < pivot; i++) {
							curIndex0 = matchStack[i][0] % (nLen);
							curIndex1 = matchStack[i][1];
							curIndex2 = matchStack[i][2] - ((i > 0) ? matchStack[i - 1][2] : 0);

							// Recomputes the starting character offset of the segment's word, as
							// in the single-key case.
							int prefixCount = 0;
							for (int j = 0; j < curIndex0; j++) {
								prefixCount += namePattern[j][0].length;
								prefixCount -= namePattern[j][0][0] < 0x100 ? 1 : namePattern[j][0][0] >> 8;
							}

							char[] matchPattern = namePattern[curIndex0][curIndex1];
							int matchCount = 0;
							// With a simple header, each matched key marks one character;
							// otherwise up to the header count of keys marks one character, and
							// each key beyond that adds one more. For a header count of 2, 4 keys
							// mark 3 characters.
							if (matchPattern[0] < 0x100) {
								matchCount += curIndex2;
							} else {
								int count = matchPattern[0] >> 8;
								matchCount += curIndex2 <= count ? 1 : (curIndex2 - count + 1);
							}
							// Spans that are empty or run past the name's end are skipped, so the
							// output may hold fewer pairs than segments.
							if (matchCount <= 0 || prefixCount + matchCount > nameLength) {
								continue;
							}							
							
							integerPosition.add(prefixCount);
							integerPosition.add(prefixCount + matchCount);							
						}
						return integerPosition.toArray(new Integer[0]);
					}

					final int maxPivot = (nLen - 1) + (FeatureUtil.isEnableSearchCycle() && pivot > 0 ? matchStack[0][0] : 0);

					if (curIndex2 == 0 && curIndex1 < curPattern.length - 1) {
						++matchStack[pivot][1];
						matchStack[pivot][2] = 0;
					} else if (curIndex2 == 0 && curIndex0 < maxPivot) {
						if (!FeatureUtil.isEnableSearchJump()) {
							pivot = 0;
						}
						++matchStack[pivot][0];
						matchStack[pivot][2] = matchStack[pivot][1] = 0;
					} else if (curIndex2 > 0 && curIndex2 < curPattern[curIndex1].length - 1 && pivot < pLen - 1
							&& (pivot == 0 || curIndex0 < maxPivot)) {
						int preCount = (pivot > 0) ? matchStack[pivot - 1][2] : 0;
						matchStack[pivot][2] = preCount + ((curIndex2 < (curPattern[curIndex1][0] < 0x100 ? curPattern[curIndex1][0] : curPattern[curIndex1][0] >> 8)) ? 1 : curIndex2);
						matchStack[++pivot][0] = curIndex0 + 1;
						matchStack[pivot][2] = matchStack[pivot][1] = 0;
					} else if (curIndex2 == curPattern[curIndex1].length - 1 && pivot < pLen - 1
							&& (pivot == 0 || curIndex0 < maxPivot)) {
						matchStack[pivot][2] = pIndex + curIndex2;
						matchStack[++pivot][0] = curIndex0 + 1;
						matchStack[pivot][2] = matchStack[pivot][1] = 0;
					} else if (pivot > 0) {
						curIndex0 = matchStack[pivot - 1][0];
						curIndex1 = matchStack[pivot - 1][1];
						curIndex2 = matchStack[pivot - 1][2] - ((pivot > 1) ? matchStack[pivot - 2][2] : 0);
						curPattern = namePattern[curIndex0 % (nLen)];
						if (curIndex2 > 1) {
							matchStack[pivot - 1][2] = (curIndex2 < (curPattern[curIndex1][0] < 0x100 ? curPattern[curIndex1][0] : curPattern[curIndex1][0] >> 8)) ? 1 : matchStack[pivot - 1][2] - 1;
							matchStack[pivot][0] = matchStack[pivot - 1][0] + 1;
							matchStack[pivot][1] = 0;
						} else {
							if (pivot == 1 && curIndex0 == (nLen - 1) && curIndex1 == curPattern.length - 1) {
								return null;
							}
							--pivot;
							if (curIndex1 < curPattern.length - 1) {
								++matchStack[pivot][1];
								matchStack[pivot][2] = 0;
							} else {
								if (!FeatureUtil.isEnableSearchJump()) {
									pivot = 0;
								}
								++matchStack[pivot][0];
								matchStack[pivot][2] = matchStack[pivot][1] = 0;
							}
						}
					} else {
						return null;
					}
				}
			}
		} catch (Exception e) {
			Log.w("DialerService_Error", "SearchModule.getMarkedName", e);			
		}
		return null;
	}
	
	
	/**
	 * Name pattern for getMarkedName, or null when the contact is null or has no name.
	 */
	protected static char[][][] getPattern(SearchableContactData contact) {
		try {
			if (null != contact && !TextUtils.isEmpty(contact.name)) {
				return contact.pattern;		
			}
		} catch (Exception e) {
			Log.w("DialerService_Error", "SearchModule.getPattern", e);			
		}	
		return null;
	}
	
	/**
	 * Word start positions for the handwrite matcher, or null when the contact is null or has no
	 * name.
	 */
	protected static int[] getNamePosition(SearchableContactData contact) {
		try {
			if (null != contact && !TextUtils.isEmpty(contact.name)) {
				return contact.namePosition;		
			}
		} catch (Exception e) {
			Log.w("DialerService_Error", "SearchModule.getNamePosition", e);			
		}	
		return null;
	}

	/**
	 * Returns the call-log rows (section 0) found among the first 501 entries of
	 * DialerService.mReference, in their original order.
	 */
	public  ArrayList<SearchableObjectData> getCallLogSearchableObject() {
		ArrayList<SearchableObjectData> callLogObjects = new ArrayList<SearchableObjectData>(501);
		int scanCount = 0;
		for (SearchableObjectData searchObject : DialerService.mReference) {		
			if (searchObject.sectionIndex == 0) {
				callLogObjects.add(searchObject);
			}
			// The count covers every scanned entry, not only call-log rows, so later call-log rows
			// are never included.
			if (++scanCount >= 501) {
				break;
			}
		}
		return callLogObjects;
	}
	
	/**
	 * Chooses how getSearchResult and getSearchResultHandwrite combine TouchPal rows: merged into
	 * the list when true, or reduced to a single extra row when false.
	 */
	public void setYellowContactsExpansion(boolean yellowContactsExpand) {
		mYellowContactsExpansion = yellowContactsExpand;
	}
}
