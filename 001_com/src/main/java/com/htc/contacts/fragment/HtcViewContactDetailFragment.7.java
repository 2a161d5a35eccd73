package com.htc.contacts.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.UpdateSIMStatus;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib2.opensense.social.SocialManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Displays the details of a specific contact.
 */
public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment implements ContactsUtils.DeleteListener,
    SocialManager.SocialManagerConnection {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	private ContactDetailLayerCarouselFragment mParent;

	/**
	 * Rebuilds the cached mail rows that quickEditMail matches against. Every value is stored as a
	 * string, so the id and the editable flag are parsed back later.
	 */
	private void buildAllMailData(ArrayList<ViewEntry> allMailInEntities) {
        mAllMailData.clear();

        for (ViewEntry viewMailEntry : allMailInEntities) {

            HashMap<String, String> singleMailData = new HashMap<String, String>();
            singleMailData.put("data_id", String.valueOf(viewMailEntry.id));
            singleMailData.put("mail_mail", viewMailEntry.text2);
            singleMailData.put("is_editable", String.valueOf(viewMailEntry.editable));
            mAllMailData.add(singleMailData);
        }
	}

	private View.OnClickListener ContactPhotoOverlayOnClickListener;
	private View.OnClickListener htcContactDetailContactPhotoOnClickListener;
	private ArrayList<HashMap<String, String>> mAllPhoneData;
	private ArrayList<HashMap<String, String>> mAllMailData;
	private WeakReference<HtcProgressDialog> saveToSimContactProgress;

	/**
	 * Sets IS_SUPER_PRIMARY on the given data row, then mirrors the new number into the cached
	 * contact info if it is loaded.
	 */
	private void setPrimaryNumber(long dataId, String number) {
		final ContentValues values = new ContentValues(1);
		values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
		this.getActivity().getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId), values, null, null);
		HtcContactInfo infoLocal = getContactInfo();
		if (infoLocal != null) {
			infoLocal.setPrimaryPhoneNumber(number);
		}
	}

	/**
	 * Replaces a null or missing value for the key with "" and never overwrites an existing value.
	 */
	private static void ensureContetnValuesNotNullString(ContentValues cv, String key) {
		String textData = cv.getAsString(key);
		if (textData == null) {
			cv.put(key, "");
			if (DEBUG) {
				Log.w("HtcViewContactDetailFragment", "ContentValue key:" + key + " its value is null");
			}
		}

	}

	/**
	 * Maps a Phone.TYPE_* value to its label string. A null type maps to "other", and any unlisted
	 * type, including custom, maps to the custom label.
	 */
	protected static int getTypeLabelResource(Integer type) {
		final int result;
		if (type == null) {
			result = R.string.call_other;
		} else {
			switch (type) {
			case CommonDataKinds.Phone.TYPE_ASSISTANT:
				result = R.string.call_assistant;
				break;
			case CommonDataKinds.Phone.TYPE_CALLBACK:
				result = R.string.call_callback;
				break;
			case CommonDataKinds.Phone.TYPE_CAR:
				result = R.string.call_car;
				break;
			case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
				result = R.string.call_company_main;
				break;
			case CommonDataKinds.Phone.TYPE_FAX_HOME:
				result = R.string.call_fax_home;
				break;
			case CommonDataKinds.Phone.TYPE_FAX_WORK:
				result = R.string.call_fax_work;
				break;
			case CommonDataKinds.Phone.TYPE_HOME:
				result = R.string.call_home;
				break;
			case CommonDataKinds.Phone.TYPE_ISDN:
				result = R.string.call_isdn;
				break;
			case CommonDataKinds.Phone.TYPE_MAIN:
				result = R.string.call_main;
				break;
			case CommonDataKinds.Phone.TYPE_MMS:
				result = R.string.call_mms;
				break;
			case CommonDataKinds.Phone.TYPE_MOBILE:
				result = R.string.call_mobile;
				break;
			case CommonDataKinds.Phone.TYPE_OTHER:
				result = R.string.call_other;
				break;
			case CommonDataKinds.Phone.TYPE_OTHER_FAX:
				result = R.string.call_other_fax;
				break;
			case CommonDataKinds.Phone.TYPE_PAGER:
				result = R.string.call_pager;
				break;
			case CommonDataKinds.Phone.TYPE_RADIO:
				result = R.string.call_radio;
				break;
			case CommonDataKinds.Phone.TYPE_TELEX:
				result = R.string.call_telex;
				break;
			case CommonDataKinds.Phone.TYPE_TTY_TDD:
				result = R.string.call_tty_tdd;
				break;
			case CommonDataKinds.Phone.TYPE_WORK:
				result = R.string.call_work;
				break;
			case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
				result = R.string.call_work_mobile;
				break;
			case CommonDataKinds.Phone.TYPE_WORK_PAGER:
				result = R.string.call_work_pager;
				break;
			default:
				result = R.string.call_custom;
				break;
			}
		}
		return result;

	}

	@Override
	public void afterDelete(int delete_way) {
		// Only a positive delete_way marks the parent carousel's contact as deleted. Zero or a
		// negative value is ignored.
		if (delete_way > 0) {
			if (mParent != null) {
				mParent.isContactDeleted = true;
			}
		}
	}

	@Override
	public void beforeDelete() {

	}

	void showSaveToSimContactProgress(WeakReference<HtcProgressDialog> progress) {
		// Any previous dialog is dismissed first, so at most one save-to-SIM progress dialog is
		// tracked at a time.
		dismissSaveToSimContactProgress();
		saveToSimContactProgress = progress;
		// The dialog is held weakly, so it may already have been collected; in that case nothing
		// is shown.
		if (saveToSimContactProgress != null) {
			HtcProgressDialog pd = saveToSimContactProgress.get();
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
		}
	}

	void dismissSaveToSimContactProgress() {
		if (saveToSimContactProgress != null) {
			HtcProgressDialog pd = saveToSimContactProgress.get();
			if (pd != null) {
				pd.dismiss();
			}
		}
		// The reference is cleared even if the dialog was already collected.
		saveToSimContactProgress = null;
	}

	private String trimSIMName(String displayName, int phoneType) {
		int slot = SIMAccount.getSlotByHtcExtPhoneType(phoneType);
		// The name is cut to the alpha-tag length of the SIM slot derived from the phone type.
		int maxNameLen = ContactsUtils.getSIMMaxAlphaTagLength(slot);

		String realName = ContactsUtils.trimSIMText(displayName, maxNameLen);
		return realName;
	}

	private void printContact() {
		Uri uri = getContactUri();
        Intent printIntent = new Intent();

        ComponentName smartDeviceComponentName = new ComponentName("com.westtek.jcp","com.westtek.jcp.JCPRINT");
        printIntent.setComponent(smartDeviceComponentName);
        printIntent.setDataAndType(uri, "text/android.provider.contacts");
        // Populate the print intent extras with the query projection, selection and sort order
        final String sortOrder = ContactsContract.Data.DISPLAY_NAME + " ASC";
        final Bundle extras = new Bundle();
        // Null projection, selection and selection arguments are passed explicitly, so the
        // receiver gets only a sort order by display name.
        extras.putStringArray("projection", null);
        extras.putString("selection", null);
        extras.putStringArray("selectionArgs", null);
        extras.putString("sortOrder", sortOrder);
        printIntent.putExtras(extras);

        try {
           // If no print handler is installed, the failure is swallowed and only logged in debug
           // builds.
           startActivityForResult(printIntent, 0);
        } catch (android.content.ActivityNotFoundException e) {
           if(DEBUG)
        	   Log.w("HtcViewContactDetailFragment", "printContact, ActivityNotFoundException"+e);
        }

	}

	private void postalAction(ViewEntry ventry) {
		if(DEBUG)Log.d("HtcViewContactDetailFragment", "postalAction");
		// When this feature is on, a successful launch returns early. A failure falls through and
		// retries the same intent below.
		if (FeatureUtil.standardIntentforPostalClickAction()) {

			if (ventry.intent != null) {
				try {
					startActivity(ventry.intent);
					return;
				} catch (ActivityNotFoundException ex) {
					Log.i("HtcViewContactDetailFragment",
							"Trying to launch the action intent but activity handler cannot be found",
							ex);
				}
			}
		}

		if (ventry.intent != null) {
			try {
				startActivity(ventry.intent);
			} catch (ActivityNotFoundException ex) {
				Log.i("HtcViewContactDetailFragment", "Trying to launch the action intent but activity handler cannot be found",
						ex);
			}
		}

	}

    private boolean okToSaveSim(boolean bMatch2) {
        boolean okToSave = true;

        if (Constants.isDualSimDevice()) {
            // On dual-SIM devices, only SIM access for the chosen slot (bMatch2) decides the
            // result.
            okToSave = ContactsUtils.isCanReadWriteSIM(getActivity(), bMatch2);

        } else {
            // When saving to SIM is not supported, sim becomes 0, which forces the result to
            // false. It is also false for a missing contact, a contact already on the SIM, or an
            // unreadable SIM.
            int sim = FeatureUtil.supportSavetoSIMContact() ? 0 : 1;
            HtcContactInfo info = getContactInfo();
            okToSave = !(0 == sim || null == info || info.isSimType() || !( ContactsUtils.isCanReadWriteSIM(getActivity(),
                        false)));
        }
        return okToSave;
    }

    private void addMoreNetworks() {
        HtcContactInfo info = getContactInfo();
        if (info != null) {
            final Uri contactUri = info.getContactUri();
            final ArrayList<AccountType> accountTypes = info.getInvitableAccountTypes();
            final InvitableAccountTypesAdapter popupAdapter = new InvitableAccountTypesAdapter(getActivity(), accountTypes);
            final HtcAlertDialog d = new HtcAlertDialog.Builder(getActivity())
                      .setTitle(R.string.add_connection).setAdapter(popupAdapter, null)
                      .setCancelable(true).show();

            AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null account type list still dismisses the dialog, but launches nothing.
                    if (accountTypes != null ) {
                        final Intent intent = ContactsUtils.getInvitableIntent(
                        popupAdapter.getItem(position), contactUri);
                        startActivity(intent);
                    }
                    d.dismiss();
                }
            };
            // Bind the onClick listener.
            d.getListView().setOnItemClickListener(popupItemListener);
        }
    }

    private void setupHtcContactDetailContactPhotoOnClickListener() {
        if (htcContactDetailContactPhotoOnClickListener == null) {
        	htcContactDetailContactPhotoOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectContactPhotoBehavior(true);
                }
            };
        }
    }

    private void selectContactPhotoBehavior(boolean showContextMenu) {
        HtcContactInfo info = getContactInfo();
        if (info != null) {
            if (showContextMenu) {
				if(info.isSimType() || info.isUnknownType() ||
						!info.isWritable()){
					// This uses the non-short-circuit &, so both sides are always evaluated. A
					// non-writable contact of type 7 still loads its photo, while all other
					// read-only, SIM or unknown contacts stop here.
					if(!info.isWritable()  & 7 == info.mContactType) {
                		new QueryContactPhotoTask(this).execute(new Long[] {Long.valueOf(info.mContactId)});
                		QueryContactPhotoTaskLoadingDialog();
                	}
					return;
				}
				new QueryContactPhotoTask(this).execute(new Long[] {Long.valueOf(info.mContactId)});
				QueryContactPhotoTaskLoadingDialog();

            } else {
                new QueryContactPhotoTask(this).execute(new Long[] {Long.valueOf(info.mContactId)});
            }
        }
    }
    private void setupContactPhotoOverlayOnClickListener() {
        if (ContactPhotoOverlayOnClickListener == null) {
        	ContactPhotoOverlayOnClickListener = new View.OnClickListener() {
				public void onClick(View view) {
					HtcContactInfo info = getContactInfo();
					if (view != null && info != null) {
						setContactPhotoOverlayOnClickBehavior(info, view);
					}
				}
			};
        }
    }
    private void quickEditPhone(Bundle bd) {
        if (bd == null) return;
        HtcContactInfo info = getContactInfo();
        if (info != null && info.isSimType()) {
            // SIM contacts cannot be edited through data rows, so the edit is redirected to
            // rewrite the whole SIM record.
            quickEditSim(bd, 55, info.getSimTypePhoneType());
            return;
        }

        String sTargetOriginalType = bd.getString("Type");
        String sTargetOriginalNumber = bd.getString("Number");
        String sTargetNewNumber = bd.getString("NewNumber");

        // Nothing is written when any field is empty or the number did not change.
        if (TextUtils.isEmpty(sTargetOriginalType) || TextUtils.isEmpty(sTargetOriginalNumber) || TextUtils.isEmpty(sTargetNewNumber)) return;

        if (TextUtils.equals(sTargetOriginalNumber, sTargetNewNumber)) return;

        if (mAllPhoneData == null || mAllPhoneData.isEmpty()) return;

        StringBuilder sb = new StringBuilder();

        for (HashMap<String, String> m : mAllPhoneData) {
            // Only rows whose type and number both equal the original values, and that are
            // editable, are updated; several duplicate rows are all changed together.
            if (TextUtils.equals(sTargetOriginalType, m.get("phone_type"))
                && TextUtils.equals(sTargetOriginalNumber, m.get("phone_number"))
                && Boolean.parseBoolean(m.get("is_editable"))) {
                if (DEBUG) {
                    Log.d("HtcViewContactDetailFragment", "quickEditPhone updateDataId: " + m.get("data_id"));
                }
                sb.append(m.get("data_id"));
                sb.append(',');
            }
        }

        if (sb.length() > 0 && ',' == sb.charAt(sb.length() - 1)) {
            sb.deleteCharAt(sb.length() - 1);
        }

        ContentValues values = new ContentValues();
        values.put(CommonDataKinds.Phone.NUMBER, sTargetNewNumber);
        String s = sb.toString();

        // Matching data ids are joined into a comma list, e.g. ids 12 and 15 give "_ID IN ( 12,15
        // )". The update runs even when nothing matched, in which case the selection becomes "IN (
        // )".
        int nUpdates = getActivity().getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " IN ( " + s + " )", null);
        if (nUpdates > 0 && info != null) {
            ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, info.id);
        }
    }
    private void quickEditMail(Bundle bd) {
        if (bd == null) return;
        HtcContactInfo info = getContactInfo();
        if (info != null && info.isSimType()) {
            // SIM contacts are redirected to the SIM record rewrite, the same way quickEditPhone
            // does.
            quickEditSim(bd, 56, info.getSimTypePhoneType());
            return;
        }

        String sTargetOriginalMail = bd.getString("Mail");
        String sTargetNewMail = bd.getString("NewMail");

        if (TextUtils.isEmpty(sTargetOriginalMail) || TextUtils.isEmpty(sTargetNewMail)) return;

        if (TextUtils.equals(sTargetOriginalMail, sTargetNewMail)) return;

        if (mAllMailData == null || mAllMailData.isEmpty()) return;

        StringBuilder sb = new StringBuilder();

        for (HashMap<String, String> m : mAllMailData) {
            // Rows are skipped when "is_facebook" parses to true. Boolean.parseBoolean returns
            // false for a missing key, so rows built by buildAllMailData, which never set it, are
            // always eligible.
            if (!Boolean.parseBoolean(m.get("is_facebook"))
                && TextUtils.equals(sTargetOriginalMail, m.get("mail_mail"))
                && Boolean.parseBoolean(m.get("is_editable"))) {
                if (DEBUG) {
                    Log.d("HtcViewContactDetailFragment", "quickEditMail updateDataId: " + m.get("data_id"));
                }
                sb.append(m.get("data_id"));
                sb.append(',');
            }
        }

        if (sb.length() > 0 && ',' == sb.charAt(sb.length() - 1)) {
            sb.deleteCharAt(sb.length() - 1);
        }

        ContentValues values = new ContentValues();
        // The new address is stored under the Phone.NUMBER column key, so the rows are only
        // changed through that column name.
        values.put(CommonDataKinds.Phone.NUMBER, sTargetNewMail);
        String s = sb.toString();

        // The selection is built the same way as in quickEditPhone, as a comma list of the data
        // ids that matched and are editable.
        int nUpdates = getActivity().getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " IN ( " + s + " )", null);
        if (nUpdates > 0 && info != null) {
            ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, info.id);
        }
    }
    private void quickEditSim(Bundle bd, int quickEditPhoneMail, int phonetype) {
        HtcContactInfo info = getContactInfo();
        if (info == null || !info.isSimType()) return;

        if (DEBUG) {
            Log.d("HtcViewContactDetailFragment", "quickEditSim");
        }

        String sTargetOriginalType = null;
        String sTargetOriginalNumber = null;
        String sTargetNewNumber = null;
        boolean phone = false;

        // 55 selects a phone edit and 56 a mail edit, matching the values passed by quickEditPhone
        // and quickEditMail.
        if (55 == quickEditPhoneMail) {
            phone = true;
            sTargetOriginalType = bd.getString("Type");
            sTargetOriginalNumber = bd.getString("Number");
            sTargetNewNumber = bd.getString("NewNumber");

            if (TextUtils.isEmpty(sTargetOriginalType) || TextUtils.isEmpty(sTargetOriginalNumber) || TextUtils.isEmpty(sTargetNewNumber)) return;

            if (TextUtils.equals(sTargetOriginalNumber, sTargetNewNumber)) return;
        }

        String sTargetOriginalMail = null;
        String sTargetNewMail = null;

        if (56 == quickEditPhoneMail) {
            sTargetOriginalMail = bd.getString("Mail");
            sTargetNewMail = bd.getString("NewMail");

            if (TextUtils.isEmpty(sTargetOriginalMail) || TextUtils.isEmpty(sTargetNewMail)) return;

            if (TextUtils.equals(sTargetOriginalMail, sTargetNewMail)) return;
        }

        ArrayList<Entity> entities = info.getEntities();
        // The SIM record is rewritten only when the contact has exactly one raw contact entity;
        // with zero or several entities nothing is updated and no toast appears.
        if (entities != null && 1 == entities.size()) {
            for (Entity entity : entities) {

                ContentValues entValues = entity.getEntityValues();

                String accountType = entValues.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE);
                String sSourceId = entValues.getAsString("sourceid");
                String dataSet = entValues.getAsString(ContactsContract.RawContacts.DATA_SET);

                if (DEBUG) {
                    Log.d("HtcViewContactDetailFragment", "quickEditSim sSourceId: " + sSourceId);
                }

                // The SIM record is addressed by the raw contact's source id, which goes into
                // "recordNumber". Without a source id there is no record to update, so this entity
                // is skipped.
                if (!TextUtils.isEmpty(sSourceId)) {
                    ContentValues simvalues = new ContentValues();
                    simvalues.put("recordNumber", sSourceId);
                    int numberIndex = 0;
                    String displayName = null;

                    for (Entity.NamedContentValues subValue : entity.getSubValues()) {

                        ContentValues entryValues = subValue.values;
                        String mimetype = entryValues.getAsString(ContactsContract.Data.MIMETYPE);

                        if (mimetype != null) {
                            AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);

                            if (datakind != null) {
                                if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String data = entryValues.getAsString(CommonDataKinds.Phone.NUMBER);

                                    if (DEBUG) {
                                        Log.w("HtcViewContactDetailFragment", "quickEditSim phone original data is null? "  + (data == null));
                                    }

                                    if (phone && TextUtils.equals(data, sTargetOriginalNumber)) {
                                        data = sTargetNewNumber;
                                    }

                                    // The first number goes to "number", later ones to "number1", "number2", ...
                                    String keyName = "number";
                                    if (numberIndex >= 1) {
                                        keyName = keyName + numberIndex;
                                    }
                                    simvalues.put(keyName, data);
                                    numberIndex++;
                                } else if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    displayName = entryValues.getAsString(CommonDataKinds.StructuredName.DISPLAY_NAME);
                                } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String data = entryValues.getAsString(CommonDataKinds.Email.DATA);

                                    if (DEBUG) {
                                        Log.d("HtcViewContactDetailFragment", "quickEditSim phone original email is null? "  + (data == null));
                                    }

                                    if (56 == quickEditPhoneMail
                                            && TextUtils.equals(data, sTargetOriginalMail)) {
                                        data = sTargetNewMail;
                                    }

                                    // When the SIM slot reports no email capacity, an empty string
                                    // is written instead of the address. With several email rows,
                                    // the last one wins.
                                    if (ContactsUtils.simSupportEmailNum(getActivity(),
                                            SIMAccount.getSlotByHtcExtPhoneType(phonetype)) <= 0) {
                                        simvalues.put("emails", "");
                                    } else {
                                        simvalues.put("emails", data);
                                    }
                                }
                            }
                        }
                    }

                    // A SIM record needs a name, so a missing display name falls back to the first
                    // number and then the second, e.g. no name with number "123" gives name "123".
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = simvalues.getAsString("number");

                        if (TextUtils.isEmpty(displayName)) {
                            displayName = simvalues.getAsString("number1");
                        }
                    }

                    if (displayName == null) {
                        displayName = "";
                    }

                    simvalues.put("name", displayName);

                    // These keys are forced to hold empty strings rather than null or being
                    // absent, so the SIM update always carries all four fields.
                    ensureContetnValuesNotNullString(simvalues, "number");
                    ensureContetnValuesNotNullString(simvalues, "number1");
                    ensureContetnValuesNotNullString(simvalues, "number2");
                    ensureContetnValuesNotNullString(simvalues, "emails");

                    Uri simUri = ContactsUtils.getUpdateSimUriByHtcExtPhoneType(sSourceId, phonetype);

                    Uri res = null;

                    if (simUri != null) {
                        try {
                            int counts = getActivity().getContentResolver().update(simUri, simvalues, null, null);

                            if (FeatureUtil.isMTK()) {
                                UpdateSIMStatus.parseMTKSIMErrorCode(counts);
                            }

                            // A positive row count is turned into the record URI so that
                            // processSIMUpdateErrorUri can read it as success; zero rows leaves
                            // res null.
                            res = (counts > 0) ? simUri : null;
                        } catch (UnsupportedOperationException uoe) {
                            String msg = uoe.getMessage();
                            if (msg != null) {
                                // Capacity and generic errors arrive as the exception message.
                                // That message is parsed as a URI so the same error-code mapping
                                // handles it; other messages leave res null.
                                if (msg.startsWith("MemoryFull")
                                        || msg.startsWith("AdnFull")
                                        || msg.startsWith("Error")) {
                                    res = Uri.parse(msg);
                                }
                            }
                        }
                    }

                    int errorCode = UpdateSIMStatus.processSIMUpdateErrorUri(res);

                    // An error code of 1 means success. Any other code shows its description, if
                    // one exists, as a toast.
                    if (1 != errorCode) {
                        String resultText = UpdateSIMStatus.getSIMErrorDescirptionResource(
                                mAppContext, errorCode, phonetype);

                        if (!TextUtils.isEmpty(resultText)) {
                            Toast.makeText(mAppContext, resultText, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The favorite-change broadcast goes out only on success with a non-null
                    // result.
                    if (1 == errorCode && res != null) {
                        ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, info.id);
                    }
                }
            }
        }
    }
}
