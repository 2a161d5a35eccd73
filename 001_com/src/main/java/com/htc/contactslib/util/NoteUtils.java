/*
 * Reads and rewrites a structured block that is stored inside a contact note after the user's own
 * text. The new format sits between HTC_DATA_STARTING_TOKEN and HTC_DATA_ENDING_TOKEN, and the old
 * format sits between <sn> and </sn>. Every reader finds its span with getTokenCenterText, which
 * runs from the first start token to the last end token, and then searches inside that span with
 * plain substring checks. setLinkData is the only writer: it strips the old block, reads the
 * block-call, VIP, private, avatar and default-action states back from the original note, and
 * appends a freshly built block. transferToNewFormat turns old-format entries into SNLinkData
 * objects and passes them to setLinkData, while isSNTypeEqual and appendTypeTag decide how entries
 * are grouped under per-type tags.
 */
package com.htc.contactslib.util;

import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class NoteUtils {
    /**
     * Gates every Log.d call in this class, including the ones that print the whole note text.
     */
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static final String TAG = "NoteUtils";

    /**
     * Returns true only on an exact match with one of the six fixed account-type strings. Null or
     * empty input returns false instead of throwing, and a string that merely starts with one of
     * them does not match.
     */
    public static boolean isSyncContacts(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            if (packageName.equals("com.google")
                    || packageName.equals("com.htc.android.mail.eas")
                    || packageName.equals("com.android.exchange")
                    || packageName.equals("com.google.android.exchange")
                    || packageName.equals("com.google.android.gm.exchange")
                    || packageName.equals("com.htc.android.pcsc")) {
                return true;
            }
        }
        return false;
    }

    /**
     * One link entry. setLinkData writes it as ID_TAG, userId, '/', FRIENDOF_TAG, friendOf, so
     * userId 42 with friendOf 7 becomes id:42/friendof:7.
     */
    public static class SNLinkData {
        public static final String ID_TAG = "id:";
        public static final String FRIENDOF_TAG = "friendof:";
        /**
         * An account-type string that appendTypeTag maps to a wrapping tag pair. An unrecognised
         * value gets no tags at all, but setLinkData still writes its id text.
         */
        public String SNType;
        public String userId;
        public String friendOf;
    }

    /**
     * In the old format all entries share one <sn>...</sn> span, separated by '|', with no
     * per-type tag, so the entry type is not recorded in the note.
     */
    private static class OldLinkMethod {
        public static final String LINK_DATA_STARTING_TOKEN = "<sn>";
        public static final String LINK_DATA_ENDING_TOKEN = "</sn>";

        public static String extractNoteText(String strNote) {
            if (!TextUtils.isEmpty(strNote)) {
                int idxStart = strNote.indexOf(LINK_DATA_STARTING_TOKEN);
                int idxEnd = strNote.lastIndexOf(LINK_DATA_ENDING_TOKEN);
                // Cuts everything from the first <sn> through the last </sn> and keeps the text on
                // both sides, so "hi<sn>x</sn>yo" gives "hiyo". If either token is missing, or the
                // last end token comes before the first start token, the note is returned
                // unchanged; null and empty input are also returned as they are.
                if (idxEnd >= idxStart && idxStart != -1 && idxEnd != -1) {
                    String stringPart1 = strNote.substring(0, idxStart);
                    String stringPart2 = strNote.substring(idxEnd + LINK_DATA_ENDING_TOKEN.length());
                    strNote = stringPart1 + stringPart2;
                }
            }
            return strNote;
        }
    }
    
    /**
     * New link format:
     * <HTCData>
     *      <Facebook>id:userId/friendof:ownerId</Facebook>
     *      <Flickr>id:userId/friendof:ownerId</Flickr>
     * </HTCData>
     * or
     * <HTCData>
     *      <Facebook>
     *      id:userId1/friendof:ownerId|
     *      id:userId2/friendof:ownerId|
     *      id:userId3/friendof:ownerId|
     *      </Facebook>
     *      <Flickr>id:userId/friendof:ownerId</Flickr>
     * </HTCData>
     */
    public static class NewLinkMethod
    {
        public static final String HTC_DATA_STARTING_TOKEN = "<HTCData>";
        public static final String HTC_DATA_ENDING_TOKEN = "</HTCData>";

        public static final String FACEBOOK_STARTING_TOKEN = "<Facebook>";
        public static final String FACEBOOK_ENDING_TOKEN = "</Facebook>";

        public static final String FLICKR_STARTING_TOKEN = "<Flickr>";
        public static final String FLICKR_ENDING_TOKEN = "</Flickr>";
        
        public static final String PLURK_STARTING_TOKEN = "<Plurk>";
        public static final String PLURK_ENDING_TOKEN = "</Plurk>";
        
        public static final String TWITTER_STARTING_TOKEN = "<Twitter>";
        public static final String TWITTER_ENDING_TOKEN = "</Twitter>";
        
        public static final String SINA_STARTING_TOKEN = "<Sina>";
        public static final String SINA_ENDING_TOKEN = "</Sina>";
        
        public static final String QQIM_STARTING_TOKEN = "<QQIM>";
        public static final String QQIM_ENDING_TOKEN = "</QQIM>";
        
        public static final String QQWEIBO_STARTING_TOKEN = "<QQWeibo>";
        public static final String QQWEIBO_ENDING_TOKEN = "</QQWeibo>";
        
        public static final String QZONE_STARTING_TOKEN = "<QZOne>";
        public static final String QZONE_ENDING_TOKEN = "</QZOne>";
        
        public static final String KAIXIN_STARTING_TOKEN = "<Kaixin>";
        public static final String KAIXIN_ENDING_TOKEN = "</Kaixin>";
        
        public static final String RENREN_STARTING_TOKEN = "<Renren>";
        public static final String RENREN_ENDING_TOKEN = "</Renren>";

        public static String extractNoteText(String strNote) {
            if (!TextUtils.isEmpty(strNote)) {
                int idxStart = strNote.indexOf(HTC_DATA_STARTING_TOKEN);
                int idxEnd = strNote.lastIndexOf(HTC_DATA_ENDING_TOKEN);
                // The cut drops every state stored in the data block, not just the links. That
                // includes the block-call, private, avatar and default-action states, which is why
                // setLinkData reads those from the original note before it uses this result.
                if (idxEnd >= idxStart && idxStart != -1 && idxEnd != -1) {
                    // ignore the strNote center part between START_TOKEN and END_TOKEN
                    String stringPart1 = strNote.substring(0, idxStart);
                    String stringPart2 = strNote.substring(idxEnd + HTC_DATA_ENDING_TOKEN.length());
                    strNote = stringPart1 + stringPart2;
                }
            }
            return strNote;
        }

        /**
         * Returns the opening tag when appendStarting is true and the closing tag otherwise. The
         * two account types listed first share one tag pair, which matches the pairing in
         * isSNTypeEqual. Null, empty or unknown types give "", and setLinkData relies on this when
         * lastType is still null at the first entry.
         */
        public static String appendTypeTag(String SNType, boolean appendStarting) {
            if (TextUtils.isEmpty(SNType)) {
                return "";
            }
            
            if (appendStarting) {
                if (SNType.equals("com.htc.socialnetwork.facebook") ||
                    SNType.equals("com.facebook.auth.login")) {
                    return FACEBOOK_STARTING_TOKEN;
                } else if (SNType.equals("com.htc.socialnetwork.flickr")) {
                    return FLICKR_STARTING_TOKEN;
                } else if (SNType.equals("com.htc.socialnetwork.plurk")) {
                    return PLURK_STARTING_TOKEN;
                } else if (SNType.equals("com.twitter.android.auth.login")) {
                    return TWITTER_STARTING_TOKEN;
                } else if (SNType.equals("com.htc.friendstream.sinaweiboplugin")) {
                    return SINA_STARTING_TOKEN;
                } else if (SNType.equals("com.htc.socialnetwork.qqim")) {
                    return QQIM_STARTING_TOKEN;
                } else if (SNType.equals("com.htc.socialnetwork.qqweibo")) {
                    return QQWEIBO_STARTING_TOKEN;
                } else if (SNType.equals("com.htc.socialnetwork.chinasns")) {
                    return QZONE_STARTING_TOKEN;
                } else if (SNType.equals("com.htc.KaixinFriendStream")) {
                    return KAIXIN_STARTING_TOKEN;
                } else if (SNType.equals("com.htc.friendstream.renrenwebplugin")) {
                    return RENREN_STARTING_TOKEN;
                }
            } else {
                if (SNType.equals("com.htc.socialnetwork.facebook") ||
                    SNType.equals("com.facebook.auth.login")) {
                    return FACEBOOK_ENDING_TOKEN;
                } else if (SNType.equals("com.htc.socialnetwork.flickr")) {
                    return FLICKR_ENDING_TOKEN;
                } else if (SNType.equals("com.htc.socialnetwork.plurk")) {
                    return PLURK_ENDING_TOKEN;
                } else if (SNType.equals("com.twitter.android.auth.login")) {
                    return TWITTER_ENDING_TOKEN;
                } else if (SNType.equals("com.htc.friendstream.sinaweiboplugin")) {
                    return SINA_ENDING_TOKEN;
                } else if (SNType.equals("com.htc.socialnetwork.qqim")) {
                    return QQIM_ENDING_TOKEN;
                } else if (SNType.equals("com.htc.socialnetwork.qqweibo")) {
                    return QQWEIBO_ENDING_TOKEN;
                } else if (SNType.equals("com.htc.socialnetwork.chinasns")) {
                    return QZONE_ENDING_TOKEN;
                } else if (SNType.equals("com.htc.KaixinFriendStream")) {
                    return KAIXIN_ENDING_TOKEN;
                } else if (SNType.equals("com.htc.friendstream.renrenwebplugin")) {
                    return RENREN_ENDING_TOKEN;
                }
            }
            return "";
        }
        
        /**
         * Rebuilds the note with the given link data, keeping the existing block/VIP call,
         * private, avatar and default action states.
         * @param isNewFormat : if the strNote is new format data
         * @param dataList : the link data to write, may be null or empty
         * @return a new generated note string
         */
        public static String setLinkData(String strNote ,
                                         List<SNLinkData> dataList,
                                         boolean isNewFormat) {
            // A null or empty note is returned as it is, so link data is never written into an
            // empty note.
            if (!TextUtils.isEmpty(strNote)) {
                StringBuffer textLeft = null;
                String strPart = null;
                // The note must already hold a complete block of the chosen format. Otherwise it
                // is returned unchanged and dataList is ignored, so this method replaces a block
                // but never adds the first one.
                if (isNewFormat) {
                    int idxStart = strNote.indexOf(HTC_DATA_STARTING_TOKEN);
                    int idxEnd = strNote.lastIndexOf(HTC_DATA_ENDING_TOKEN);
                    if (idxEnd >= idxStart && idxStart != -1 && idxEnd != -1) {
                        strPart = NewLinkMethod.extractNoteText(strNote);
                        textLeft = new StringBuffer(strPart != null ? strPart : "");
                    } else {
                        return strNote;
                    }
                } else {
                    int idxStart = strNote.indexOf(OldLinkMethod.LINK_DATA_STARTING_TOKEN);
                    int idxEnd = strNote.lastIndexOf(OldLinkMethod.LINK_DATA_ENDING_TOKEN);
                    if (idxEnd >= idxStart && idxStart != -1 && idxEnd != -1) {
                        strPart = NewLinkMethod.extractNoteText(OldLinkMethod.extractNoteText(strNote));
                        textLeft = new StringBuffer(strPart != null ? strPart : "");
                    } else {
                        return strNote;
                    }
                }
                
              //retrieve the existing sync states
                boolean hasBlockedCall = BlockCallNote.containBlockSyncState(strNote);
                // These states come from the new-format block of the original strNote and not from
                // textLeft, because the extraction has already removed that block from textLeft.
                // In an old-format note they are found only if a new-format block is also present.
                boolean hasVIPCall = BlockCallNote.containVIPSyncState(strNote);
                String defaultActionId = DefaultActionUtils.extractDefaultActionString(strNote);
                boolean hasPrivate = PrivateNoteUtils.containPrivateSyncState(strNote);
                String avatarId = AvatarNoteUtils.containAvatarSyncState(strNote);
                // A whitespace-only avatar id comes back trimmed to "", so it counts as no avatar
                // and is not written again.
                boolean hasDefaultAction = !TextUtils.isEmpty(defaultActionId);
                boolean hasAvatarId = !TextUtils.isEmpty(avatarId);
                // With no entries and no block-call, VIP, private, default-action or avatar state,
                // the result is just the user text with the old block removed.
                if ((dataList == null || (null != dataList && dataList.size() <= 0))
                        && !hasBlockedCall && !hasVIPCall && !hasPrivate && !hasDefaultAction && !hasAvatarId) {
                    return textLeft.toString(); // no sn data input and no block, vip call, private, default action or avatar data, return directly
                }
                
                int size = dataList == null ? 0 : dataList.size();
                StringBuilder dataBuilder = new StringBuilder();
                
                //append blocked call tag
                if (hasBlockedCall) {
                    // Block and VIP are exclusive in the output: when both are present, only
                    // BLOCK_CALL_TOKEN is written.
                    dataBuilder.append(BlockCallNote.BLOCK_CALL_TOKEN);
                } else if (hasVIPCall){
                    dataBuilder.append(BlockCallNote.VIP_CALL_TOKEN);
                } 
                
                //append private tag
                if (hasPrivate) {
                    dataBuilder.append(PrivateNoteUtils.PRIVATE_CONTACT_TOKEN);
                }
                
                //append avatar sync state
                if (hasAvatarId) {
                    AvatarNoteUtils.appendAvatarToken(dataBuilder, avatarId);
                }
                
                // Entries are grouped by consecutive runs of equal type, as judged by
                // isSNTypeEqual. On each change of type the trailing '|' of the previous run is
                // removed, the previous run's closing tag is written, and the new opening tag is
                // added. For tags <A> and <B>, the entries A:u1, A:u2, B:u3 with owner o give
                // <A>id:u1/friendof:o|id:u2/friendof:o</A><B>id:u3/friendof:o</B>. Entries of one
                // type that are not adjacent produce separate tag pairs.
                String lastType = null;
                for (int i = 0; i < size; i++) {
                    SNLinkData data = dataList.get(i);
                    String currentType = data.SNType;
                    if (!isSNTypeEqual(currentType, lastType)) {
                        // Only a link entry can leave a '|' here, because every token written
                        // earlier in the block ends in '>'.
                        if (dataBuilder.length() > 0 && dataBuilder.charAt(dataBuilder.length() - 1) == '|') {
                            dataBuilder.deleteCharAt(dataBuilder.length() - 1);
                        }
                        // At the first entry lastType is null, so this closing step appends
                        // nothing and only the opening tag is added.
                        dataBuilder.append(appendTypeTag(lastType, false));
                        
                        dataBuilder.append(appendTypeTag(currentType, true));
                    }
                    dataBuilder.append(SNLinkData.ID_TAG).append(data.userId)
                                .append('/').append(SNLinkData.FRIENDOF_TAG).append(data.friendOf).append('|');
                    lastType = currentType;
                }
                // Closes the last run. With an empty or null list, lastType stays null and both
                // steps add nothing.
                if (dataBuilder.length() > 0 && dataBuilder.charAt(dataBuilder.length() - 1) == '|') {
                    dataBuilder.deleteCharAt(dataBuilder.length() - 1);
                }
                dataBuilder.append(appendTypeTag(lastType, false));
                
                //append default action
                if (hasDefaultAction) {
                    // Passes false because the whole builder is wrapped in the data-block tokens
                    // just below. The favorite part is therefore always the last item inside the
                    // block.
                    DefaultActionUtils.appendDefaultAction(false, dataBuilder, defaultActionId);
                }
                
                // Checks the length rather than the list size, because an entry of unknown type
                // still writes its id text without any tags.
                if ((dataBuilder.length() > 0)) {
                    dataBuilder.insert(0, HTC_DATA_STARTING_TOKEN);
                    dataBuilder.append(HTC_DATA_ENDING_TOKEN);
                }
                
                // The new block always goes at the very end of the note, wherever the old block
                // used to sit.
                textLeft.append(dataBuilder.toString());
                
                strNote = textLeft.toString();
            }
            return strNote;
        }
    }
    
    /**
     * transfer the note string from old format to new format.
     * new format: <HTCData><Facebook>id:.../friendof:...</Facebook></HTCData>
     * old format: <sn>id:.../friendof:...|id:.../friendof:...</sn>
     * 1. detect the old format data between <sn> and </sn>
     * 2. transfer the data got from old format to new generated data
     * 3. append transfered data back as the new note string
     * A note with broken tags is cut before the last starting tag.
     */
    public static String transferToNewFormat(String strNote) {
        if (DEBUG) {
            Log.d(TAG, "transferToNewFormat oriText: " + strNote);
        }
        String srcNote = strNote;
        if (!TextUtils.isEmpty(strNote)) {
            int idxStartOld = strNote.indexOf(OldLinkMethod.LINK_DATA_STARTING_TOKEN);
            int idxEndOld = strNote.lastIndexOf(OldLinkMethod.LINK_DATA_ENDING_TOKEN);
            int idxStartNew = strNote.indexOf(NewLinkMethod.HTC_DATA_STARTING_TOKEN);
            int idxEndNew = strNote.lastIndexOf(NewLinkMethod.HTC_DATA_ENDING_TOKEN);
            // A start token with no end token after it counts as broken, because lastIndexOf then
            // gives -1 or a position before the start. The note is cut at the later of the two
            // start positions: "hi<sn>abc" has old start 2 and new start -1, so it becomes "hi".
            // When that position is 0 the note is left unchanged, and no conversion is attempted
            // in either case.
            if ((idxEndOld < idxStartOld) || (idxEndNew < idxStartNew)) {
                int idxMax = idxStartOld > idxStartNew ? idxStartOld : idxStartNew;
                if (idxMax > 0) {
                    strNote = strNote.substring(0, idxMax);
                }
                if (DEBUG) {
                    Log.d(TAG, "fix the note: " + strNote);
                }
            } else {
                int idxStart = strNote.indexOf(OldLinkMethod.LINK_DATA_STARTING_TOKEN);
                int idxEnd = strNote.lastIndexOf(OldLinkMethod.LINK_DATA_ENDING_TOKEN);
                if (idxEnd >= idxStart && idxStart != -1 && idxEnd != -1) {
                    // Takes the text between the first <sn> and the last </sn> and splits it on
                    // '|'. StringTokenizer skips empty pieces, so "a||b" yields two tokens.
                    String strOldDataId = strNote.substring(idxStart + OldLinkMethod.LINK_DATA_STARTING_TOKEN.length(), idxEnd);
                    StringTokenizer st = new StringTokenizer (strOldDataId, "|"); 
                    ArrayList<SNLinkData> snDataList = new ArrayList<SNLinkData>();
                    while (st.hasMoreTokens()) {
                        String[] items = st.nextToken().split("/");
                        // A piece must start with id: and its second '/'-separated part must start
                        // with friendof:. Any further segments are ignored, and malformed pieces
                        // are dropped without logging.
                        if (items.length >= 2) {
                            if (items[0].startsWith(SNLinkData.ID_TAG) && items[1].startsWith(SNLinkData.FRIENDOF_TAG)) {
                                SNLinkData data = new SNLinkData();
                                data.userId = items[0].substring(SNLinkData.ID_TAG.length());
                                data.friendOf = items[1].substring(SNLinkData.FRIENDOF_TAG.length());
                                // The type is inferred from the values alone. When both ids
                                // contain '@' the entry gets the first type string, otherwise the
                                // second, so "a@x" with "b@y" gets the first and "123" with "456"
                                // gets the second.
                                if (data.userId.contains("@") && data.friendOf.contains("@")) {
                                    data.SNType = "com.htc.socialnetwork.flickr";
                                } else {
                                    data.SNType = "com.facebook.auth.login";
                                }
                                snDataList.add(data);
                            }
                        }
                    }
                    // Passes the original note, so setLinkData with false finds and removes the
                    // <sn> block itself and reads the states from any new-format block in that
                    // same note. An old block with no valid entries still goes through this call,
                    // which then just removes it.
                    strNote = NewLinkMethod.setLinkData(srcNote, snDataList, false);
                    if (DEBUG) {
                        Log.d(TAG, "transferToNewFormat newText: " + strNote);
                    }
                }
            }
        }
        return strNote;
    }

    /**
     * if two sn types are equal
     * 
     * "com.facebook.auth.login" and "com.htc.socialnetwork.facebook" are treated as the same type.
     */
    public static boolean isSNTypeEqual(String type1, String type2) {
        // Both types must be non-empty, so a null lastType never matches and setLinkData always
        // opens a tag at the first entry. Apart from exact equality, the two account types named
        // in the condition match each other in either order.
        if (!TextUtils.isEmpty(type1) && !TextUtils.isEmpty(type2) 
                && (type1.equals(type2)
                || (type1.equals("com.htc.socialnetwork.facebook") && type2.equals("com.facebook.auth.login"))
                || (type1.equals("com.facebook.auth.login") && type2.equals("com.htc.socialnetwork.facebook")))) {
            return true;
        }
        return false;
    }
    
    /**
     * These flags are bare self-closing tokens inside the data block. setLinkData writes at most
     * one of them.
     */
    public static class BlockCallNote {
        public static final String BLOCK_CALL_TOKEN = "<BlockCall/>";
        public static final String VIP_CALL_TOKEN = "<VIPCall/>";
        
        //retrieve the VIP call sync state of generated note(sn_link_data1)
        public static boolean containVIPSyncState(String strNote) {
            boolean isVIP = false;
            // get sn center part between <HTCData></HTCData>
            if (!TextUtils.isEmpty(strNote)) {
                //get stringSN
                String stringSN = getTokenCenterText(strNote, NewLinkMethod.HTC_DATA_STARTING_TOKEN, NewLinkMethod.HTC_DATA_ENDING_TOKEN);
                
                if (!TextUtils.isEmpty(stringSN)) {
                    // True only when VIP_CALL_TOKEN appears between the first block start and the
                    // last block end; the same token outside that span is ignored.
                    if (stringSN.contains(VIP_CALL_TOKEN)) {
                        isVIP = true;
                    }
                }
            }
            return isVIP;
        }
        
        public static boolean containBlockSyncState(String strNote) {
            boolean containBlockCall = false;
            // get sn center part between <HTCData></HTCData>
            if (!TextUtils.isEmpty(strNote)) {
                //get stringSN
                String stringSN = getTokenCenterText(strNote, NewLinkMethod.HTC_DATA_STARTING_TOKEN, NewLinkMethod.HTC_DATA_ENDING_TOKEN);
                
                if (!TextUtils.isEmpty(stringSN)) {
                    // Same span rule as the VIP check: BLOCK_CALL_TOKEN outside the data block
                    // does not count.
                    if (stringSN.contains(BLOCK_CALL_TOKEN)) {
                        containBlockCall = true;
                    }
                }
            }
            return containBlockCall;
        }
    }
    
    /**
     * The default action is stored inside the data block as FAVORITE_STARTING_TOKEN,
     * DEFAULT_ACTION_TOKEN, the id, then FAVORITE_ENDING_TOKEN.
     */
    public static class DefaultActionUtils {
        public static final String FAVORITE_STARTING_TOKEN = "<Favorite>";
        public static final String FAVORITE_ENDING_TOKEN = "</Favorite>";
        
        public static final String DEFAULT_ACTION_TOKEN = "actionid:";

        public final class defaultActionTypes {
            public static final String ACTION_TYPE_PHONE_HOME = "PhoneHome";
            public static final String ACTION_TYPE_PHONE_MOBILE = "PhoneMobile";
            public static final String ACTION_TYPE_PHONE_WORK = "PhoneWork";
            public static final String ACTION_TYPE_PHONE_ASSISTANT = "PhoneAssistant";
            public static final String ACTION_TYPE_PHONE_PAGER = "PhonePager";
            public static final String ACTION_TYPE_EXCHANGE_PHONE_RADIO = "ExchangePhoneRadio";
            public static final String ACTION_TYPE_EXCHANGE_CAR = "ExchangePhoneCar";
            public static final String ACTION_TYPE_SMS = "SMS";
            public static final String ACTION_TYPE_MAIL = "Mail";
            public static final int KIND_EMAIL = 1;
            public static final int KIND_DIAL = 3841;
            public static final int KIND_SEND_MSG = 3842;
            public static final int KIND_VIEW_CONTACT_CARD = 3843;
        }
        
        public final class defaultNoteTypes {
            public static final String DEF_METHOD_EMAIL1 = "SendMail1";
            public static final String DEF_METHOD_EMAIL2 = "SendMail2";
            public static final String DEF_METHOD_EMAIL3 = "SendMail3";
            public static final String DEF_METHOD_PHONE_HOME = "CallHome";
            public static final String DEF_METHOD_PHONE_HOME2 = "CallHome2";
            public static final String DEF_METHOD_PHONE_MOBILE = "CallMobile";
            public static final String DEF_METHOD_PHONE_WORK = "CallWork";
            public static final String DEF_METHOD_PHONE_WORK2 = "CallWork2";
            public static final String DEF_METHOD_PHONE_ASSISTANT = "CallAssistant";
            public static final String DEF_METHOD_PHONE_COMPANY = "CallCompany";
            public static final String DEF_METHOD_PHONE_PAGER = "CallPager";
            public static final String DEF_METHOD_PHONE_RADIO = "CallRadio";
            public static final String DEF_METHOD_PHONE_CAR = "CallCar";
            public static final String DEF_METHOD_MESSAGE = "SendMessage";
            public static final String DEF_METHOD_CONTACT_CARD = "ViewContactCard";
        }
        
        /**
         * True only for two of the account types that isSyncContacts also accepts; null or empty
         * input gives false.
         */
        public static boolean isWorkableAccountType(String accountType) {
            return !TextUtils.isEmpty(accountType) &&
                      (accountType.equals("com.htc.android.pcsc") || 
                       accountType.equals("com.htc.android.mail.eas"));
        }
        
        //extract default action( do not care if it is in the block call area.)
        public static String extractDefaultActionString(final String strNote) {
            String defaultActionId = null;
            if (TextUtils.isEmpty(strNote))
                return null;
            
            String stringSN = NoteUtils.getTokenCenterText(strNote,
                    NewLinkMethod.HTC_DATA_STARTING_TOKEN, NewLinkMethod.HTC_DATA_ENDING_TOKEN);
            
            if (TextUtils.isEmpty(stringSN))
                return null;
            
            // get favorite center part between <Favorite></Favorite>
            String stringFavorite = getTokenCenterText(stringSN, FAVORITE_STARTING_TOKEN,
                    FAVORITE_ENDING_TOKEN);
            // The id is taken from the first favorite start to the last favorite end inside the
            // block and trimmed before the prefix check, so " actionid:7 " gives "7". Text without
            // the actionid: prefix gives null, and "actionid:" alone gives "".
            if (!TextUtils.isEmpty(stringFavorite)) {
                // get default action id
                stringFavorite = stringFavorite.trim();
                if (stringFavorite.startsWith(DEFAULT_ACTION_TOKEN)) {
                    defaultActionId = stringFavorite.substring(DEFAULT_ACTION_TOKEN.length(),
                            stringFavorite.length());
                }
            }
            return defaultActionId;
        }
        
        /**
         * @param isOriNote whether to wrap the action in <HTCData></HTCData>
         * @param defaultActionId default action id
         */
        public static void appendDefaultAction(boolean isOriNote,
                                               StringBuilder buffer, 
                                               String defaultActionId) {
            // With isOriNote true the result is a complete standalone data block. setLinkData
            // passes false because it adds the wrapper itself, and it calls this only when the id
            // is non-empty.
            if (isOriNote) {
                buffer.append(NewLinkMethod.HTC_DATA_STARTING_TOKEN);
            }
            buffer.append(FAVORITE_STARTING_TOKEN);
            buffer.append(DEFAULT_ACTION_TOKEN).append(defaultActionId);
            buffer.append(FAVORITE_ENDING_TOKEN);
            if (isOriNote) {
                buffer.append(NewLinkMethod.HTC_DATA_ENDING_TOKEN);
            }
        }
    }
    
    /**
     * avatar sync state
     * <HTCData>
     *     <AVATAR>avatar_id</AVATAR>
     * </HTCData>
     */
    public static class AvatarNoteUtils {
        public static final String AVATAR_CONTACT_STARTING_TOKEN = "<AVATAR>";
        public static final String AVATAR_CONTACT_ENDING_TOKEN = "</AVATAR>";
        
        //retrieve  the avatar sync state of generated note(sn_link_data1)
        public static String containAvatarSyncState(String strNote) {
            String avatar_id = null;
            // get sn center part between <HTCData></HTCData>
            if (!TextUtils.isEmpty(strNote)) {
                //get stringSN
                String stringSN = getTokenCenterText(strNote, NewLinkMethod.HTC_DATA_STARTING_TOKEN, NewLinkMethod.HTC_DATA_ENDING_TOKEN);
                
                // Returns the trimmed text between the first <AVATAR> and the last </AVATAR>
                // inside the data block. It returns null when either token or the block is
                // missing.
                if (!TextUtils.isEmpty(stringSN)) {
                    String tmp_avatar_id = getTokenCenterText(stringSN, AVATAR_CONTACT_STARTING_TOKEN, AVATAR_CONTACT_ENDING_TOKEN);
                    if (!TextUtils.isEmpty(tmp_avatar_id)) {
                        tmp_avatar_id = tmp_avatar_id.trim();
                        if (DEBUG) Log.d(TAG, "containAvatarSyncState and get avatar_id:" + tmp_avatar_id);
                        avatar_id = tmp_avatar_id;
                    }
                }
            }
            return avatar_id;
        }
        
        public static void appendAvatarToken(StringBuilder buffer, String avatar_id) {
            // Writes nothing for a null builder or an empty id, so an empty AVATAR pair is never
            // produced.
            if (buffer != null && !TextUtils.isEmpty(avatar_id)) {
                buffer.append(AVATAR_CONTACT_STARTING_TOKEN);
                buffer.append(avatar_id);
                buffer.append(AVATAR_CONTACT_ENDING_TOKEN);
            }
        }
    }
    
    /**
     * Private data sync state
     * <HTCData>
     *     ...</Private>...
     * </HTCData>
     */
    public static class PrivateNoteUtils {
        /**
         * Only the presence of this exact string inside the data block matters; the check never
         * reads any value from it.
         */
        public static final String PRIVATE_CONTACT_TOKEN = "</Private>";
        
        //retrieve  the Private sync state of generated note(sn_link_data1)
        public static boolean containPrivateSyncState(String strNote) {
            boolean hasPrivate = false;
            // get sn center part between <HTCData></HTCData>
            if (!TextUtils.isEmpty(strNote)) {
                //get stringSN
                String stringSN = getTokenCenterText(strNote, NewLinkMethod.HTC_DATA_STARTING_TOKEN, NewLinkMethod.HTC_DATA_ENDING_TOKEN);
                
                if (!TextUtils.isEmpty(stringSN)) {
                    // Like the other state checks, this is a plain substring test limited to the
                    // span between the first block start and the last block end.
                    if (stringSN.contains(PRIVATE_CONTACT_TOKEN)) {
                        hasPrivate = true;
                    }
                }
            }
            return hasPrivate;
        }
    }
    
    /**
     * @param text whole note
     * @return the string between the first startToken and the last endToken
     */
    private static String getTokenCenterText(String text, String startToken, String endToken) {
        String returnText = null;
        // Returns null when any argument is empty.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(startToken) || TextUtils.isEmpty(endToken)) {
            return returnText;
        }
        
        //text = "hi<BlockCall/><HTCData>abc</Favorite></HTCData>"
        //startToken = "<HTCData>"
        //endToken = "</HTCData>"
        //it should return "abc</Favorite>"
        int idxStart = text.indexOf(startToken);
        int idxEnd = text.lastIndexOf(endToken);
        // Also returns null when either token is missing or when the last end token comes before
        // the first start token. Adjacent tokens give "", and every caller treats that the same as
        // null through TextUtils.isEmpty.
        if (idxEnd >= idxStart && idxStart != -1 && idxEnd != -1) {
            returnText = text.substring(idxStart + startToken.length(), idxEnd);
        }

        return returnText;
    }
}
