package com.htc.contacts.fragment;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import android.widget.TextView;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.StatusPhotoManager;
import com.htc.contacts.ecid.EcidContact;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.quickcontact.JsonCreatorAndParser;
import com.htc.contacts.util.CallLogUtils;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.volte.VTCapabilityQueryer;
import com.htc.contacts.widget.HtcGroupingListAdapter;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib3.phonecontacts.telephony.HtcCdmaModifier;
import java.util.ArrayList;
import java.util.HashMap;

public class BrowseCallHistoryFragment extends BaseListFragment implements View.OnCreateContextMenuListener{
	protected RecentCallsAdapter mCallsAdapter;
	private String mEmergencyDispalyName;
	private boolean mIsRTL = false;
	private final int mAddContactTag = R.id.add_contact_tag;
	private final int mAddToGroupTag = R.id.add_to_group;
	private final int mShowGroupDetailTag = R.id.show_voice_party_detail_group;
	private static boolean mIsFromBlockCallDelete = false;
	private static boolean mIsFromCallLogDelete = false;
	private static HashMap<Long, String> mCMCCGroupNameMap = new HashMap<Long, String>();
	private boolean mIsFromCMCCGroupCallLog = false;
	private String mUnknownNumber;
	private HashMap<Integer, String> mLabelCacheMap;
	protected StatusPhotoManager mStatusPhotoManager;
	protected HashMap<Long, ArrayList<ConCallInfo>> mConCallInfoMap;
	private static class AddContactTag {
		public String number;
		public String name;

		public AddContactTag(String nam, String num) {
			name = nam;
			number = num;
		}
	}
	
	public static final class ConCallInfo {
		public String number;
		public long personId;
		public String name;
		public long rawcontactId;
		public String photoUri;
		public long photoId;
		public String accountType;
	}
	
	private static final class ContactInfo {
        public int type;
        public String number;
        public String name;
        public long recordNumber;
        public long personId;
        public String lookup;
        public String thumbNailUri;
        public String cName;
        public String label;

        public static ContactInfo EMPTY = new ContactInfo();
    }
	
	View.OnClickListener mAddContactListener;
	View.OnClickListener mAddToGroupListener;
	public class RecentCallsAdapter extends HtcGroupingListAdapter implements Runnable,
	ViewTreeObserver.OnPreDrawListener, SectionIndexer, AbsListView.OnScrollListener {
		boolean mIsScrollFling = false;
		
		HashMap<String, ContactInfo> mContactInfo = new HashMap<String, ContactInfo>();

		public void bindView(View view, Context context, Cursor c, int grouSize) {
			final RecentCallsListItemCache cache = (RecentCallsListItemCache) view.getTag();
			if(null == cache) {
				return;
			}
			
			String number = c.getString(1);
			String callerName = c.getString(12);
			final int callerNumberType = c.getInt(7);
			final String callerNumberLabel = c.getString(8);
			final String accountType = c.getString(13);
			final String cName = c.getString(20);
			final String dataID = c.getString(24);
			final String voicemailUri = c.getString(25);
			String photoUri = c.getString(29);
			int isRead = c.getInt(26);
			final int presentation = c.getInt(2);
			cache.mIsRead = isRead;
			int origianlNetworkType = c.getInt(10);
            int networkType = origianlNetworkType;
            // A network type of -1 is mapped to 0 before it selects the emergency number list and
            // is stored on the cache.
            if(origianlNetworkType == -1) {
                networkType = 0;
            }
            cache.mFeatures = c.getInt(28);
            cache.mPresentation = presentation;
			
			final String resPackage = c.getString(21);
			final String resLabel = c.getString(22);
			final String resIcon = c.getString(23);
			cache.mResPackage = resPackage;
			cache.mResLabel = resLabel;
			cache.mResIcon = resIcon;
			
			cache.mDataID = dataID;
			int id = c.getInt(0);
			
            if (mIsFromBlockCallDelete || mIsFromCallLogDelete) {
		            if (cache.mDeleteButton != null) {
		                    boolean bIsChecked = getCheckArray().get(id );
		                    cache.mDeleteButton.setChecked(bIsChecked);
		            }
	            }
	            
			ContactInfo info = null;
			String tempId = id + "";
			info = mContactInfo.get(tempId);
			long personId = c.getInt(15);
			String lookup = c.getString(16);
			long rawContactId = c.getLong(9);
			
            // The cache is keyed by the call log row id as a string, not by number, so two rows
            // with the same number are looked up and cached separately.
            if(info == null && personId > 0) {
                info = new ContactInfo();
            }

            if(personId > 0) {
                info.name = callerName;
                info.number = number;
                info.type = callerNumberType;
                info.personId = personId;
                info.cName = cName;
                mContactInfo.put(tempId, info);
            }else if(info != null && info != ContactInfo.EMPTY){
                if(info.personId > 0){
                    personId = info.personId;
                }
                info.type = callerNumberType;
            }else{
            	// ContactInfo.EMPTY is one shared static instance: every row without a contact
            	// maps to it, so any field written here is seen by all such rows. Only name is
            	// reset to "", while type, recordNumber, lookup and thumbNailUri keep whatever was
            	// last written to EMPTY.
            	info = ContactInfo.EMPTY;
            	info.name = "";
            	mContactInfo.put(tempId, info);
            	if (!TextUtils.isEmpty(number)) {
            		// The lookup is queued only once per row id because EMPTY is stored first;
            		// later binds of the same row find EMPTY and take the else-branch again
            		// without re-enqueueing only if the entry was replaced, otherwise they
            		// re-enqueue. Rows with an empty number are never looked up.
            		this.enqueueRequest(tempId, number, c.getPosition(), callerName, callerNumberType, callerNumberLabel, rawContactId);
                }
            }
            cache.mPersonId = personId;
            cache.mRawContactId = rawContactId;
            cache.mDisplayName = callerName;
            cache.mNumber = number;
            cache.mRecordNumber = info.recordNumber;
            cache.mLookup = lookup;
            cache.mCallerNumberType = callerNumberType;
            cache.mCallerNumberLabel = callerNumberLabel;
            cache.mOriginalNumber = number;
            cache.mGroupSize = grouSize;
            cache.mVoicemailUri = voicemailUri;
            try {
                // This reads column 22 from the adapter's own cursor at its current position, not
                // from c. The same column index is read as the resource label string above, so the
                // value depends on which cursor and position are current; any failure is logged
                // and leaves mCallLogExtraInfo unchanged.
                cache.mCallLogExtraInfo = getCursor().getInt(22);
            } catch (Exception e) {
                Log.v("BrowseCallHistoryFragment", "get MaskExtraInformation.CALL_PULLED_AWAY", e);
            }
			String name = info.name;
			int ntype = info.type;
			
			//check the name is correct
			if(TextUtils.isEmpty(name) && !TextUtils.isEmpty(callerName)) {
				name = callerName;
				ntype = callerNumberType;
			}
			
			boolean rejectFormat = false;
            if(!TextUtils.isEmpty(name)){
				String newName = getUnknownNumberName(number, presentation, name, networkType);
				if (isSupportTouchPalForTagCallLog()) {
					newName = updateUnknownContactNameForTouchPal(newName, personId, callerNumberLabel);
				}
				cache.mListItem2LineText.setPrimaryText(newName);
				CharSequence displayNumber = CallLogUtils.getPhoneNumberTypeShortStringWithColon(mAppContext, ntype, mLabelCacheMap);
				// hide the number for restricted, unknown and payphone presentations
				if (3 == presentation || 2 == presentation || 4 == presentation) {
					number = "";
					rejectFormat = true;
				}
				if (!TextUtils.isEmpty(displayNumber)) {
					if(!TextUtils.isEmpty(number)){
						displayNumber = createDisplayNumber(number, displayNumber
								.toString(), mAppContext.getResources(),
								mIsRTL/*
								 * isPhoneNumberReverse
								 */);
					}
					cache.mNumber = displayNumber.toString();
				}else{
					cache.mNumber = number;
				}
			}else{
				String newName = null;
				// With no name at all, the title is chosen in priority order: emergency name, N11
				// caller name, carrier service name, cached name, then the unknown-number text.
				String[] EmergencyNumbers =(String[]) PhoneUtils.getEmergencyNumbersExtByNetworkSlotType(networkType);
				if(PhoneUtils.isEmergency(number,EmergencyNumbers)) {
					newName = mEmergencyDispalyName;
					if(replaceN11NumberName()
						&& number.contains("911")) {
						try {
							String sprintEmergyName = HtcCdmaModifier.getEmergencyDisplaySprint();
							if(sprintEmergyName != null) {
								newName = sprintEmergyName;
							}
						} catch (NoSuchMethodException e) {
        }
					}
					rejectFormat = true;
				} else if(replaceN11NumberName()
						&& isCdmaModifierN11Number(number)){
					try {
						newName = HtcCdmaModifier.overwriteCallerName(number);
					} catch (NoSuchMethodException e2) {
					}
				} else {
					try{
						if(FeatureUtil.customizeNumberNameforMovilnet()){
							newName = HtcCdmaModifier.getServiceName(number);
						} else if(customizeNumberNameforCellSouth()){
							newName = HtcCdmaModifier.getCellSouthCallerName(number);
						} else if(customizeNumberNameforACG()){
							newName = HtcCdmaModifier.getACGServiceName(number);
						}
					} catch(NoSuchMethodException e1){
						e1.printStackTrace();
					}

					// Any carrier lookup that returned null, or threw because the method is
					// missing, falls through to the cached name and then to the unknown-number
					// text.
					if (newName == null) {
						if (!TextUtils.isEmpty(cName)) {
							newName = cName;
						}else{
							newName = getUnknownNumberName(number, presentation, mUnknownNumber, networkType);
						}
					}
					if (isSupportTouchPalForTagCallLog()) {
						if (TextUtils.isEmpty(cName)) {
							newName = updateUnknownContactNameForTouchPal(newName, personId, callerNumberLabel);
						} else {
							newName = cName;
						}
					}
					if (3 == presentation || 2 == presentation || 4 == presentation) {
						number = "";
						rejectFormat = true;
					}
				}
				if (newName != null) {
					cache.mDisplayName = newName;
				}
				cache.mListItem2LineText.setPrimaryText(newName);
				cache.mNumber = number;
				
			}

			int type = c.getInt(5);
			long date = c.getLong(3);

			if (isCityIdInfoEnabled()) {
			    String cityId = c.getString(27);
				cache.mCityId = cityId;
			}
			cache.mCallType = type;
			cache.date = date;
			int bearerType = c.getInt(19);
			cache.mBearType = bearerType;
			// conference (voice party) call entry
			if ( cache.mCallType == 1000 && !mIsFromCMCCGroupCallLog && isSupportVoiceParty() ) {
				String groupName = getConCallGroupName(cache);
				cache.mDisplayName = groupName;
				cache.mListItem2LineText.setPrimaryText(groupName);
			}
			bind2StampPrimaryText(cache);
			// Formatting is disabled when the number was hidden, the row is an emergency number,
			// or nothing is left to show.
			if( rejectFormat || TextUtils.isEmpty(cache.mNumber)){
                cache.mCanFormatNumber = false;
			}else{
                cache.mCanFormatNumber = true;
			}
			
			cache.mFormattedNumber = number;		
			if(cache.mCanFormatNumber){
				if(FeatureUtil.isPhoneNumberAutoFormatting()){
					if(isCMCCRCS()){
						number = parseCMCCPhoneNumber(number);
					}
					cache.mFormattedNumber = getFormatNumberString(number);
					// The type label is added to the formatted number only for rows tied to a
					// contact, either from the cursor or from the cache.
					if(cache.mPersonId > 0 || info.personId > 0){
						CharSequence label = CallLogUtils.getPhoneNumberTypeShortStringWithColon(mAppContext, ntype, mLabelCacheMap);
						if (!(TextUtils.isEmpty(label)) && !TextUtils.isEmpty(cache.mFormattedNumber)) {
							cache.mFormattedNumber = createDisplayNumber(cache.mFormattedNumber, label
									.toString(), mAppContext.getResources(),
									mIsRTL/*
									 * isPhoneNumberReverse
									 */);
						}
					}
				}
			}else if(isCMCCRCS()){
			    String formatNumber = parseCMCCPhoneNumber(number);
			    cache.mFormattedNumber = formatNumber;
			}

            cache.networkType = networkType;
            
            boolean isVedioIconSet = bind2LineSecondaryText(cache, cache.mNumber, cache.mFormattedNumber , mIsRTL,mIsScrollFling);
            bind2StampSecondaryText(cache, mIsScrollFling);
			updateNameString(cache);
			cache.mbMyPhoneBook = "com.htc.android.myphonebook".equals(accountType);
			cache.mbYP = "com.htc.yellowpages".equals(accountType);
			boolean bSim = SIMAccount.isSIMContactAccountType(accountType);
			final long photoId = c.getLong(11);
			cache.mbSim = bSim;
			cache.mSimPhoneType = bSim ? SIMAccount.getHtcExtPhoneTypeByAccountType(accountType) : -1;
			QuickContactBadge badge = cache.mListItemQuickContactBadge.getBadge();

            if(badge != null){
                boolean hasQuickContact = false;
    			Uri contactUri = null;
                // A normal contact needs both a positive id and a lookup key from the row;
                // enterprise contacts use the cached lookup key and the enterprise directory id so
                // the badge opens the work profile contact.
                if(personId > 0
                        && !TextUtils.isEmpty(lookup)){
                    hasQuickContact = true;
                    contactUri = ContactsContract.Contacts.getLookupUri(personId, lookup);
                }else if(ContactsContract.Contacts.isEnterpriseContactId(personId)
                        && !TextUtils.isEmpty(info.lookup)){
                    hasQuickContact = true;
                    contactUri = ContactsContract.Contacts.getLookupUri(personId, info.lookup).buildUpon().appendQueryParameter(
                            ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(1000000000L)).build();
                }
                boolean whitePageFakeContact = false;
                if (hasWhitePackageNameID(mAppContext)) {
                    	// Entries from this account type are treated as placeholder contacts: no
                    	// quick contact, and the photo is bound with no photo id, thumbnail or
                    	// person id.
                    	if (accountType != null && "com.whitepages.nameid.account".equals(accountType)){
                    		hasQuickContact = false;
                    		whitePageFakeContact = true;
                    	}
                }

    			if ( cache.mCallType == 1000 && !mIsFromCMCCGroupCallLog && isSupportVoiceParty()){
    				// For a voice party row the voicemail URI column carries a ';'-separated list
    				// of group ids. The last id in that list found in the group name map supplies
    				// the name; each id must parse as a long or parseLong throws. The map entry
    				// for cache.date must exist, or the loop throws.
    				if (cache.mVoicemailUri != null) {
	    					StringBuilder builder = new StringBuilder();
	    					Long date1 = cache.date;
	    					ArrayList<String> infoNumberList = new ArrayList<String>();
	    					ArrayList<ConCallInfo> conCallInfos = mConCallInfoMap.get(cache.date);
	    					for(ConCallInfo ccInfo : conCallInfos){
	    						infoNumberList.add(ccInfo.number);
	    					}
	    					builder.append(TextUtils.join("; ", infoNumberList));
	    					String numberList = builder.toString();
	    					String gName =null;
	    					String idListString = cache.mVoicemailUri;
	    					String[] idList = idListString.split(";");
	    					for(String s: idList){
	    						long groupId = Long.parseLong(s);
	    						if(mCMCCGroupNameMap.containsKey(groupId)){
	    							gName = mCMCCGroupNameMap.get(groupId);
	    						}
	    					}
	    					Bundle bundle = new Bundle();
	    					bundle.putString("GroupName", gName);
	    					bundle.putString("GroupID", cache.mVoicemailUri);
				    		badge.setTag(mAddToGroupTag, null);
			    			badge.setOnClickListener(badge);
			    			badge.assignContactFromPhone(numberList, true);
			    			// The group name is passed through the email slot with a fixed prefix;
			    			// with no matching group id gName is null and the string ends in
			    			// "null".
			    			badge.assignContactFromEmail("CON_CALL_GROUP_" + gName , true);
			    			badge.setBackground(null);
    				} else{
                        if(FeatureUtil.isSupportAddVoicePartyToGroup())
    				        badge.setTag(mAddToGroupTag, cache.date);
                        else
                            badge.setTag(mShowGroupDetailTag, cache.date);
		    			badge.setOnClickListener(mAddToGroupListener);
		    		}
    		    } else if(hasQuickContact) {
	    		
	    			badge.setTag(mAddContactTag, null);
	    			badge.setOnClickListener(badge);
	    			badge.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_check_contact_card));
	    			badge.assignContactUri(contactUri);
	    			badge.setBackground(null);
    		    }
    		    else
    		    {
                    //unknown number
                    String name_tmp = name;
    		    	String tmp_number = number;
    		    	// Emergency numbers get a temporary contact card instead of the add-contact
    		    	// action, so they can be viewed but not saved.
    		    	if (PhoneUtils.isEmergency(tmp_number,(String[]) PhoneUtils.getEmergencyNumbersExtByNetworkSlotType(networkType))) { 
    					badge.setTag(mAddContactTag, null);
    					badge.setOnClickListener(badge);
    					badge.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_check_contact_card));
    					Uri emergencyContactUri = JsonCreatorAndParser.createTemporaryContactUri(number);
    					badge.assignContactUri(emergencyContactUri);
    					badge.setBackground(null);
    				}else{
						// The tag records the name and number shown at bind time, so the
						// add-contact action uses the values from this bind even if the view is
						// later rebound.
						badge.setTag(mAddContactTag, new AddContactTag(name_tmp, tmp_number));
						badge.setOnClickListener(mAddContactListener);
						badge.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_this_number_to_contact));                
    				}	
    		    }
    		    
    			if (hasWhitePackageNameID(mAppContext) && whitePageFakeContact) {
    				setPhoto(cache, bSim, cache.mSimPhoneType , badge, 0, null, 0, number,networkType);
    			} else {
    				setPhoto(cache, bSim,cache.mSimPhoneType , badge, photoId, info.thumbNailUri, personId, number,networkType);
    				if(FeatureUtil.hasCequintNameID(context)){
    				    if (isATTNameIDEnable()) {
    					// The name-ID avatar icon is used only for rows with no contact but with a
    					// caller name, city id and photo URI.
    					if ((!hasQuickContact) && (!TextUtils.isEmpty(cName)) && (!TextUtils.isEmpty(cache.mCityId))  && 
    					        (!TextUtils.isEmpty(photoUri))  ) {
    					    int tmpICON = 	ResourcesUtils.CustomizationIcon.getATTNameIDAvatorIcon();
    					    if( (tmpICON > 0) && (badge!=null) ) {
    					        badge.setImageResource(tmpICON);
    					    }
    					}
    					
    				    } else if (isSprintNameIDEnable()){
                              if ((!hasQuickContact) && (!TextUtils.isEmpty(cName)) && (!TextUtils.isEmpty(photoUri))  ) {
                                  String ecid_number = cache.mNumber;
                                  if(FeatureUtil.isPhoneNumberAutoFormatting()){
                                      ecid_number = ContactsUtils.formatPhoneNumber(mAppContext, cache.mNumber, cache.mNumber);
                                  }
                                  EcidContact mPeopleEcidContact = PeopleApp.mPeopleEcidContact;
                                  // A cached logo is used when present; otherwise a download task
                                  // is started for this badge each time the row is bound.
                                  EcidContact ec = EcidContact.getEcidContact(ecid_number); 
                                  if(ec != null && !TextUtils.isEmpty(ec.m_urlLogo)) {
                                      EcidContact.setEcidLogo(badge, ec.m_urlLogo);
                                  } else {
                                      new logoDownloaderTask(badge, mAppContext, ecid_number, cache.mCallerNumberType).execute();
                                  }
                              }
    				    }
    			    }
    			}
			}

			if (cache.mListItemRightImage != null) {
                if(isSupportVoiceParty()){
					cache.mListItemRightImage.setOnClickListener(mVoicePartyIconListener);
					cache.mListItemRightImage.setTag(Integer.valueOf(c.getPosition()));
				}
			}
            if (null != cache.mListItemRightImage && FeatureUtil.isNewVoLTECallLogUI()) {
                if (FeatureUtil.supportVzW2016VoLTEUI()) {
                    HtcListItemBuilder builder = (HtcListItemBuilder)view;
                    boolean contactsnumberHasCapability = false;
                    long rawcontactID = c.getInt(9);
                    // Video capability by contact is queried only for rows tied to a contact;
                    // bearer type 2 enables the video button without that query. The button is
                    // dimmed to half alpha when video calling is turned off.
                    if (cache.mPersonId > 0 && VTCapabilityQueryer.getInst().isVideoCallCapableByRawContactID(rawcontactID, number)) {
                        contactsnumberHasCapability = true;
                    }
                    if ((contactsnumberHasCapability || 2 == bearerType) && isVideoCallProvisioned()) {
                        builder.setRightIconButton2Enabled(true);
                        if (isVoLTEVideoCallingFunctionEnabled()) {
                            builder.getRightIconButton2().setAlpha(1.0f);
                        } else {
                            builder.getRightIconButton2().setAlpha(0.5f);
                        }
                        
                    } else {
                        builder.setRightIconButton2Enabled(false);
                        
                    }
                    // The position is captured at bind time; the click handlers check it against
                    // the current cursor count before moving, so a shrunken cursor makes the click
                    // do nothing. The original position is passed on so the caller can restore it.
                    final int position = c.getPosition();
                    cache.mListItemRightImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Cursor cursor = mCallsAdapter.getCursor();
                            if (null == cursor) {
                                return;
                            }
                            int oriCursorPosition = cursor.getPosition();
                            if (position >= cursor.getCount() || !cursor.moveToPosition(position)) {
                                return;
                            }
                            startVoiceCall(cursor, oriCursorPosition);
                        }
                    });
                    builder.getRightIconButton2().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Cursor cursor = mCallsAdapter.getCursor();
                            if (null == cursor) {
                                return;
                            }
                            int oriCursorPosition = cursor.getPosition();
                            if (position >= cursor.getCount() || !cursor.moveToPosition(position)) {
                                return;
                            }
                            startVideoCall(cursor, oriCursorPosition);
                        }
                    });
                } else {
                    if(2 == bearerType && isVideoCallProvisioned()) {
                        cache.mListItemRightImage.setIconResource(ResourcesUtils.ActionIcon.getActionVideoCallIcon());
                        if (isVoLTEVideoCallingFunctionEnabled()) {
                            cache.mListItemRightImage.setAlpha(1.0f);
                        } else {
                            cache.mListItemRightImage.setAlpha(0.5f);
                        }
                        isVedioIconSet = true;
                    } else {
                        cache.mListItemRightImage.setIconResource(ResourcesUtils.ButtonIcon.getVoiceCallIcon());
                        cache.mListItemRightImage.setAlpha(1.0f);
                    }
                    cache.mListItemRightImage.setOnClickListener(mVoLTECallIconListener);
                    cache.mListItemRightImage.setTag(Integer.valueOf(c.getPosition()));
                }
            }

			if(mStatusPhotoManager != null && mAppContext != null && isKDDI()) {
				// Voice party rows clear any drawables on the title; other rows bind the KDDI
				// status using the number as stored before it could be hidden or formatted.
				if( cache.mCallType == 1000 ) {
                    TextView primaryTextView = cache.mListItem2LineText.getPrimaryTextView();
                    if (primaryTextView != null) {
					    primaryTextView.setCompoundDrawables(null,null,null,null);
                    }
				} else {
                    bindKDDIMainTextView(cache.mListItem2LineText.getPrimaryTextView(),cache.mOriginalNumber);
				}
			}
			// This runs last because isVedioIconSet can be set by the secondary text binding and
			// again by the VoLTE branch above.
			bind2StampPrimaryIcon(cache,isVedioIconSet);
		}
	}
}
