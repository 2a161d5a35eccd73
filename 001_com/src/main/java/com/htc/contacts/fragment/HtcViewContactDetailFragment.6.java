package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DefaultActionUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils.CustomizationString;
import com.htc.contacts.util.TelephonyFeatureUtils;
import com.htc.contactssub.R;
import com.htc.lib0.HDKLib0Util.HDKException;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.phonecontacts.HEPOnly.BlacklistUtils;
import com.htc.lib2.opensense.social.SocialManager;
import java.util.ArrayList;
import java.util.HashMap;

public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment implements ContactsUtils.DeleteListener,SocialManager.SocialManagerConnection {

	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	
	private UpdateHandler mUpdateHandler;

	private static class SaveToSIMDataPackage
	{
	    ArrayList<String> phones;

	    ArrayList<String> labels;

	    ArrayList<String> emails;
	}

	private boolean mIsSendToVoiceMail; 

    protected class onDataChangeDoneCallBack implements BlacklistUtil.IManageAction{
        @Override
        public void actionFinish() {
            if (isAdded()) {
                dataChanged();    
            }
        }
    }
	private ArrayList<HashMap<String, String>> mAllPhoneData ;
	
    /**
     * Gathers every phone number, with its localized type label, and every email across all raw
     * contacts of the shown contact, then hands them to SaveToSIMContactsTask for the SIM in
     * phoneType's slot. It does nothing if contact info or its entities are missing.
     */
    private void saveAllContactPhonesEmailsToSIM(int phoneType) {
        ArrayList<String> numbers = new ArrayList<String>();
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Integer> phonesIds = new ArrayList<Integer>();
        ArrayList<String> emails = new ArrayList<String>();
        int phoneCount = 0; 
        int mailCount = 0;
        HtcContactInfo contactInfo = getContactInfo();
        if (contactInfo == null) {
            if (DEBUG) {
                Log.w("HtcViewContactDetailFragment", "save all contact phones emails to sim, contactInfo == null");
            }
            return;
        }
        ArrayList<Entity> entities = contactInfo.getEntities();
        if (entities != null) {
            for (Entity entity : entities) {
                ContentValues entValues = entity.getEntityValues();
                String accountType = entValues.getAsString("account_type");
                String dataSet = entValues.getAsString("data_set");
                long rawContactId = entValues.getAsLong("_id");
                for (Entity.NamedContentValues subValue : entity.getSubValues()) {
                    ContentValues entryValues = subValue.values;
                    // The raw contact id is written into each data row's ContentValues in place,
                    // so the entity rows held by contactInfo are changed as a side effect.
                    entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                    String mimetype = entryValues.getAsString(Data.MIMETYPE);

                    if (mimetype == null)
                        continue;

                    AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                    DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                    if (datakind == null)
                        continue;
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) { 
                        // Build phone entries
                        String data = entryValues.getAsString(Data.DATA1);
                        // These defaults apply when a column is absent: id 0, not primary, and
                        // type -1, which Phone.getTypeLabel turns into a label from data3 or its
                        // generic text.
                        int id = 0;
                        int primary_value = 0;
                        int type = -1;
                          
                        if (entryValues.containsKey(Data._ID)) {
                            id = entryValues.getAsInteger(Data._ID);
                        } 
                        if (entryValues.containsKey("is_super_primary")) {
                            primary_value = entryValues.getAsInteger("is_super_primary");
                        }
                        if (entryValues.containsKey("data2")) {
                            type = entryValues.getAsInteger("data2");
                        }

                        String label = entryValues.getAsString("data3");

                        numbers.add(data);

                        label = Phone.getTypeLabel(getResources(), type, label).toString();
                        labels.add(label);
                        phonesIds.add(id);
                        phoneCount++;
                    }
                    if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) { 
                        String data = entryValues.getAsString(Data.DATA1);                        
                        emails.add(data);
                        mailCount++;
                    }
                }
            }

			// When saving without a phone number is supported, an empty number
			// (and an empty email) is used, so a contact with only an email,
			// or with neither, can still be saved.
            if (FeatureUtil.supportSIMSaveWithoutPhoneNumber()) {
                // The placeholder number is added without a matching label, so labels can be one
                // shorter than numbers in this case.
                if (phoneCount == 0) {
                    numbers.add("");
                }
                if (mailCount == 0) {
                    emails.add("");
                }
            } else if (phoneCount == 0) {
                return;
            }

            int supportEmailNum = ContactsUtils.simSupportEmailNum(mAppContext, SIMAccount.getSlotByHtcExtPhoneType(phoneType));
            // A slot that reports no email capacity gets no emails, including the empty
            // placeholder.
            if (supportEmailNum <= 0) {
                emails.clear();
            }

            SaveToSIMDataPackage pack = new SaveToSIMDataPackage();
            pack.phones = numbers;
            pack.labels = labels;
            pack.emails = emails;

            SaveToSIMContactsTask task = new SaveToSIMContactsTask(this, phoneType);
            task.execute(pack);
        }
    }

    /**
     * Maps a SIM save result code to a customized message for that SIM. Codes other than 2 to 5,
     * including success, give null, so the dialog then shows only the count text.
     */
    private String getSaveToSimResultString(int saveToSimResultCode, int phoneType) {
        int resId = -1;
        switch (saveToSimResultCode) {
        case 2:
            resId = R.string.htc_save_to_sim_number_existed;
            break;
        case 3:
            resId = R.string.htc_save_to_sim_sim_full;
            break;
        case 4:
            resId = R.string.htc_save_to_sim_sim_error;
            break;
        case 5:
            resId = R.string.sim_email_full;
            break;
        default:
            break;
        }
        return resId != -1 ? CustomizationString.getString(resId, phoneType) : null;
    }
	
	private void showSaveToSIMInformationDialog(int saveToSimResultCode, int count, int phoneType) {
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());

		// Single-SIM devices pick a title by card type (RUIM-enabled, CT single ICC RUIM, or plain
		// SIM). Dual-SIM devices take the SIM title customized for phoneType.
		if (!Constants.isDualSimDevice()) {
           if (TelephonyFeatureUtils.enableRUIMCard()) {
                builder.setTitle(R.string.htc_menu_save_to_uim_sim);
            } else if (FeatureUtil.isCTSingleICCRuimCard()) {
                builder.setTitle(R.string.htc_menu_save_to_uim);
            } else {
                builder.setTitle(R.string.htc_menu_save_to_sim); 
            }
		} else {
			builder.setTitle(CustomizationString.getString(R.string.htc_menu_save_to_sim, phoneType));
		}

        StringBuilder message = new StringBuilder();
        String result = getSaveToSimResultString(saveToSimResultCode, phoneType);
        if (!TextUtils.isEmpty(result)) {
            message.append(result);
            message.append(" ");
        }
		// count chooses the plural, singular or "no number" wording. A count of 0 or less shows
		// the "no number" text.
		if (count > 1)		{
            String temp = getString(R.string.htc_picker_dailog_save_new_numbers);
            message.append(String.format(temp, count));
        } else if (count == 1) {
            message.append(getString(R.string.htc_picker_dailog_save_one_number));
		} else {
            message.append(getString(R.string.htc_picker_dailog_save_no_number));
		}

		builder.setMessage(message.toString());
		builder.setPositiveButton(R.string.va_ok, null);
		Dialog d = builder.create();
		d.show();
		manageDialog(d);
	}
	
	/**
	 * Cuts str so that its weighted width (1 per ASCII char, 2 per other char) stays within
	 * length, never splitting a char. Null, empty or a length of 0 or less gives "", not null. For
	 * example, trim("ab中c", 3) gives "ab", because adding 中 would make the width 4.
	 */
	public static String trim(String str, int length) {
		String result = "";// store the truncated string
		if (str != null && !str.equals("") && length > 0) { // check the
															// parameter
			char[] chars = str.toCharArray();
			int k;
			
			k = getCharsLength(chars, length);
			result = new String(chars, 0, k);
		}
		return result;
	}
	
	// The method will return the valid index of the char array. The whole array
	// is not necessary.
	private static int getCharsLength(char[] chars, int length) {
		// k is the number of leading chars kept and temp is their weighted width so far. The loop
		// stops at the first char that would push temp past length, so no later, narrower char is
		// taken after a wider one is dropped.
		int k = 0;
		int temp = 0;
		for (int i = 0; i < chars.length; i++) {
			int charLength = getSpecialCharLength(chars[i]);
			// Written as temp > length - charLength so a 2-wide char is refused when only 1 unit
			// remains. For example, with length 3 and temp 2, a non-ASCII char is refused because
			// 2 > 1.
			if (temp > length - charLength)
				break; // making sure the truncated part with the limited length
			temp += charLength;
			k++;
		}
		return k;
	}

	// some character will make the string longer than the limit length
	private static int getSpecialCharLength(char c) {
		// Any char outside ASCII counts as width 2, matching the weighting in length(String).
		return isLetter(c) ? 1 : 2;
	}

	// Returns true if the character is an ASCII character.
	private static boolean isLetter(char c) {
       // Integer division by 0x80 is 0 only for c < 128, so this is true exactly for 7-bit ASCII
       // chars.
       int k = 0x80; 
		return c / k == 0 ? true : false;
	}

	/**
	 * Weighted width of str, using the same rule as trim: ASCII counts 1 and every other char
	 * counts 2. Null gives 0. For example, "ab中" gives 4.
	 */
	public static int length(String str) {
		int lenth = 0;
		if (str != null) {
			char[] c = str.toCharArray();
			for (int i = 0; i < c.length; i++) {
				lenth++;
				if (!isLetter(c[i])) {
					lenth++;
				}
			}
		}
		return lenth;
	}
	
	private void addInfoIntoPhoneIntent(Intent intent, String number, int numType) {
		if (intent != null) {
			HtcContactInfo contactInfo = getContactInfo();
			if (contactInfo == null) {
				if (DEBUG) {
					Log.w("HtcViewContactDetailFragment", "add info into phone intent, contactInfo == null");
				}
				return;
			}
			intent.putExtra("personId", String.valueOf(contactInfo.id));
			intent.putExtra("number", number);
			intent.putExtra("name", contactInfo.sDisplayName);
			if (contactInfo.hasPhoto()) {
				intent.putExtra("hasPhoto", true);
			}
			intent.putExtra("numberType", numType);
			intent.putExtra("fromDialer", true);
		}
	}
	
	private void addSkypeInfoIntoPhoneIntent(Intent intent, String number) {
		if (intent != null) {
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setData(DialUtils.makeDialUri(number));
		}
	}
	
	/**
	 * Builds at most one information entry listing the contact's group titles, joined by ", " and
	 * without duplicates. The favorite group comes first when the contact is starred. The list is
	 * empty when there is no contact info, no entities, or no titles.
	 */
	private ArrayList<ViewEntry> buildGroupsEntries() {
		HtcContactInfo contactInfo = getContactInfo();
		ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
		if (contactInfo == null) {
			return result;
		}
		ArrayList<Entity> entities = contactInfo.getEntities();
		if (entities == null) {
			return result;
		}
		String sGroupLabel = null;
		ArrayList<String> groupNames = new ArrayList<String>();
		if (contactInfo.mIsFavorite)
			groupNames.add((String) getFavoriteGroupDisplayName(mAppContext));
		int myGoogleContactCount = 0;
		for (Entity entity : entities) {
			ContentValues entValues = entity.getEntityValues();
			String accountType = entValues.getAsString("account_type");
			long rawContactId = entValues.getAsLong("_id");
            String dataSet = entValues.getAsString("data_set");
            for (Entity.NamedContentValues subValue : entity.getSubValues()) {
                ContentValues entryValues = subValue.values;
                entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
				String mimetype = entryValues.getAsString(Data.MIMETYPE);
				if (mimetype == null)
					continue;
				
				AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
				DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
				if (kind == null)
					continue;
				if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
					String sLabel=	ContactsUtils.buildActionString(mAppContext, kind, entryValues, false );
					String sData = ContactsUtils.buildDataString(mAppContext,kind, entryValues);
					sGroupLabel = sLabel;
					
					// Group rows are shown only when their data string is a key of mGroupIdTitle.
					// Rows with an empty title are skipped.
					if (contactInfo.mGroupIdTitle != null  && contactInfo.mGroupIdTitle.size() > 0) {
						if (contactInfo.mGroupIdTitle.containsKey(sData)){
							String sTitle = contactInfo.mGroupIdTitle.get(sData);
							if (TextUtils.isEmpty(sTitle)) continue;
							// The system starred group is renamed to the favorite display name, so
							// the duplicate check below merges it with the favorite name added up
							// front.
							if (sTitle.equals("Starred in Android")){
								sTitle = (String) getFavoriteGroupDisplayName(mAppContext);
							}
							
							boolean bDuplicate = false;
							int nCurrentCount = groupNames.size();
							for (int i = 0; i < nCurrentCount; i++){
								if (sTitle.equals(groupNames.get(i))) {
									bDuplicate = true;
									break;
								}
							}
							
							// The first "My Contacts" row from a com.google raw contact is always
							// left out. A second or later one is listed, unless the same title is
							// already present.
							if (sTitle.equals("My Contacts") && accountType.equals("com.google")) {
								myGoogleContactCount++;
								if (myGoogleContactCount <= 1) continue;
							}
							
							if (bDuplicate == false) {
								groupNames.add(sTitle);
							}
						}
					}
				}
			}
		}

		StringBuilder sbGroups = new StringBuilder();
		int nGroupNameSize = groupNames.size();
		if (nGroupNameSize > 0){
			for (int i = 0; i < nGroupNameSize; i++) {
				sbGroups.append(groupNames.get(i));
				sbGroups.append(", ");
			}
		}

		if (sbGroups.length() > 0) {
			// Strips the trailing ", " added after the last name.
			sbGroups.delete(sbGroups.lastIndexOf(", "), sbGroups.length());
			// When no group row produced a label, but the list holds the favorite name, a generic
			// group label is used.
			if (TextUtils.isEmpty(sGroupLabel) && contactInfo.mIsFavorite)
				sGroupLabel = getString(R.string.nn_group);
			
			ViewEntry viewEntry = new ViewEntry();
			viewEntry.text1 = (String) sGroupLabel;
			viewEntry.text2 = sbGroups.toString();
			viewEntry.kind = 18;
			viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
			viewEntry.enabled = false;
			if (viewEntry != null)
				result.add(viewEntry);
		}
		
		return result;
	}

	public static CharSequence getFavoriteGroupDisplayName(Context context) {
	        return context.getText(R.string.favorite_group);
	}
	
	private ViewEntry buildSetWidgetEntry() {
		ViewEntry viewEntry = new ViewEntry();
		viewEntry.text1 = getString(R.string.menu_setWidgetAction);
		viewEntry.text2 = getString(R.string.hint_set_default_action);
		HtcContactInfo contactInfo = getContactInfo();
		// A null contact still goes to the parser, passing a null default action. The hint text
		// stays when the parser returns nothing, or a tag other than the four known ones.
		Bundle bundles = DefaultActionUtils.parseContactDefaultAction(getActivity().getContentResolver(), contactInfo==null?null:contactInfo.mDefaultAction,
			    false);
		if (bundles != null) {
			String defaultActionTag = bundles.getString("action_key");
			if (!TextUtils.isEmpty(defaultActionTag)){
				String defaultAction = getString(R.string.hint_set_default_action);
				if(defaultActionTag.equals("SendMSG")){
					defaultAction = getString(R.string.va_new_message);
				} else if (defaultActionTag.equals("ViewContact")) {
					defaultAction = getString(R.string.va_view_contact);
				} else if (defaultActionTag.equals("Dialing")) {
					defaultAction = getString(R.string.va_call);
				} else if (defaultActionTag.equals("SendMail")) {
					defaultAction = getString(R.string.va_send_mail);
				}
				viewEntry.text2 = defaultAction;
		}
		}
		viewEntry.kind = 40;
		viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
		viewEntry.enabled = true;
		viewEntry.intent = getSetWidgetIntent();
		return viewEntry;
	}

	protected Intent getSetWidgetIntent() {
		HtcContactInfo contactInfo = getContactInfo();
		if (contactInfo==null) {
			if(DEBUG)
				Log.w("HtcViewContactDetailFragment", "getSetWidgetIntent, contactinfo == null");
			return null;
		}
		Intent intent = getIntentToAddFavorite(contactInfo.id, contactInfo.mContactType);
		return intent;
	}
	
	/**
	 * A null URI falls back to the system default ringtone, so the picker always gets a current
	 * selection to mark.
	 */
	private Intent getPickRingtoneIntent(Uri ringtoneUri) {
	    if (ringtoneUri == null) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("SDMPickerType", 2);
		bundle.putString("SDMDefStrUri", ringtoneUri.toString());
		bundle.putBoolean("SDMShowDefault", true);
		bundle.putBoolean("SDMShowSilent", false);
		data.putExtras(bundle);
		data.setAction("com.htc.soundpicker.SoundPicker");
		return data;
	}


	
	/**
	 * Preselects the table index whose code equals ledlightStr. It falls back to index 0 when the
	 * value is null or not found. The choice index from R.array.notification_flash_color indexes
	 * ledColorCode directly, so the two must have the same order and length.
	 */
	private void showPickLEDLightDialog(String ledlightStr){
		int chosenColor = 0; 
		final String[] ledColorCode = FeatureUtil.getCustomizedLEDColorTable();

		if (ledlightStr != null) {		
			for (int i = 0 ; i < ledColorCode.length; i++){
				if (ledColorCode[i].equals(ledlightStr)){
					chosenColor = i;
					break;
				}
			}
		} else {
			chosenColor = 0;  
		}
			
		
		HtcAlertDialog.Builder d = new HtcAlertDialog.Builder(getActivity());
		d.setTitle(R.string.notification_flash);
		
		d.setSingleChoiceItems(R.array.notification_flash_color, chosenColor, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (ledColorCode[which] != null) {
					updateLEDLight(ledColorCode[which]);			
				}
				dialog.dismiss();
				
			}
				
		});
		d.setNegativeButton(R.string.va_cancel, null);
		Dialog dialog = d.show();
		manageDialog(dialog);
	}


	private void showRCSChatWithBlockedDialog(final Intent intent) {
		if (intent == null || getActivity() == null ){
			return;
		}

		HtcAlertDialog.Builder d = new HtcAlertDialog.Builder(getActivity());
		if (d != null) {
			d.setTitle(R.string.unblock_contact_to_chat_title);
			d.setMessage(R.string.unblock_contact_to_chat_message);

			d.setPositiveButton(R.string.va_yes,new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Choosing yes unblocks the contact first and then starts the chat
							// intent. Any failure in either step is swallowed, so nothing opens.
							if (getContactUri() != null
									&& getActivity() != null) {
								try {
									BlacklistUtils.modifyBlockContact(
											getActivity(), getContactUri(),
											false, false, true);
									startActivity(intent);
								} catch (Exception e) {
									if (DEBUG)
										Log.v("HtcViewContactDetailFragment", "fail to start RCS intent.");
								}
							}
						}
					});

			d.setNegativeButton(R.string.va_no, null);
			Dialog dialog = d.show();
			manageDialog(dialog);
		}
	}
	
	// ringtone
	private void handleRingtonePicked(Uri pickedUri) {
		String ringtoneUri = null;
		if (getContactUri() == null)
			return;
		// A default ringtone URI is stored as null, so the contact keeps following the system
		// default instead of pinning today's default.
		if (pickedUri != null && !RingtoneManager.isDefault(pickedUri)) {
			ringtoneUri = pickedUri.toString();
		} else {
			ringtoneUri = null;
		}
		ContentValues values = new ContentValues(1);
		values.put(Contacts.CUSTOM_RINGTONE, ringtoneUri);
		mUpdateHandler.startUpdate(1, null, getContactUri(), values,
			null, null);		
	}

	// led light
	private void updateLEDLight(String ledlightPath) {
		if (getContactUri() == null || ledlightPath == null) 
			return;
		
		// An empty path clears the personal LED color
		ContentValues values = new ContentValues();
		if (DEBUG) Log.v("HtcViewContactDetailFragment", "update personal LED: " + ledlightPath);
		
		// An empty path writes SQL NULL, which clears the personal LED color. A null path was
		// already rejected above.
		if (TextUtils.isEmpty(ledlightPath)) {
			values.putNull("custom_ledlight");
		} else {
			values.put("custom_ledlight", ledlightPath);
		}
		mUpdateHandler.startUpdate(1, null, getContactUri(), values, null, null);

	}
	
	//Blacklist
	private Dialog createSetBlockDialog() {
		Dialog dialog;
		dialog = null;
		final Activity activity = getActivity();
		if (activity != null) {
			HtcContactInfo contactInfo = getContactInfo();
			if (contactInfo==null) {
				if(DEBUG)
					Log.w("HtcViewContactDetailFragment", "createSetBlockDialog, contactinfo == null");
				return null;
			}
			final boolean isEnable = contactInfo.mIsSendToVoiceMail;
			final boolean isSIM =contactInfo.isSimType();
			HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
			int stringRes = R.string.htc_menu_add_to_blacklist;
			builder.setTitle(getString(stringRes));
			if (isEnable) {
				
				builder.setMessage(getString(R.string.message_turn_off_function));
				builder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// handles removal of the contact from the
						// blacklist
                        if (getContactUri() != null) {
							try {
								// isEnable is true on this path, so !isEnable passes false and
								// removes the block.
								BlacklistUtils.modifyBlockContact(activity, getContactUri(), !isEnable, isSIM, true);
								Toast.makeText(activity, R.string.htc_toast_remove_from_blacklist_success, Toast.LENGTH_LONG).show();
								// The refresh runs only while the fragment is still attached,
								// because the dialog can outlive it.
								if (isAdded()) {
                                    dataChanged();
								}
							} catch (HDKException e) {
								e.printStackTrace();
							}
						}
					}
				});
				builder.setNegativeButton(R.string.va_cancel, null);
				dialog = builder.create();
			} else {
			    HtcAlertDialog.Builder b = BlacklistUtil.createAddSingleBlacklistDialog(activity, getContactUri(), isSIM,null, new onDataChangeDoneCallBack());
			    if (b!=null)
			        dialog = b.create();
			}
		}
		return dialog;
	}
	

	
	/**
	 * Replaces mAllPhoneData with one string map per phone entry, in entry order. mAllPhoneData
	 * must already be allocated. Numeric and boolean fields are stored as their String.valueOf
	 * text.
	 */
	private void buildAllPhoneData(ArrayList<ViewEntry> phoneEntries) {
		mAllPhoneData.clear();
		for (ViewEntry ve: phoneEntries) {
			HashMap<String,String> m = new HashMap<String, String>();
			m.put("data_id", String.valueOf(ve.id));
			m.put("phone_type", String.valueOf(ve.typeOfPhoneType));
			m.put("phone_number", ve.text2);
			m.put("is_editable", String.valueOf(ve.editable));
			mAllPhoneData.add(m);
		}
	}

	
}
