package com.htc.contacts.fragment;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.htc.contacts.ContactPresenceIconUtil;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.indicator.IndicatorResult.SNStatus;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DataStatus;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.NameUtuls;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcProportionalLayout;
import com.htc.contacts.widget.ImPresence;
import com.htc.contactssub.R;
import com.htc.lib2.opensense.social.SocialManager;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment implements ContactsUtils.DeleteListener, SocialManager.SocialManagerConnection {

	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	private boolean mbDestroy;
	volatile boolean bForceReBuildEntry;
	private boolean downLoadSocialNetworkLargePhoto;

	private boolean mSocialManagerConnecting;
	private SocialManager mSocialManager;
	private Drawable mDrawableGooglePlusIcon;

	private boolean mHasGooglePlusContactType;

	private boolean mHasEntities;
	private boolean mHasStatuses;
	private ArrayList<SNStatus> mExtStatuses;

	private View mContactPhotoHeaderView;

	final View.OnClickListener onClickListenerRequestStoragePermission;

	private void considerBindData() {
		if (DEBUG)
			Log.i("HtcViewContactDetailFragment", "considerBindData");
		if (!mbDestroy) {// not be destroyed
			Activity thisActivity =  getActivity();
			if (null==thisActivity) {
			    return;
			}
			HtcContactInfo contactInfo=getContactInfo();
			boolean reBuild = false;
			boolean update = false;
			try {
				ArrayList<SNStatus> extStatuses;
				if (mExtStatuses != null) {
					// Iterate over a copy so this loop does not walk mExtStatuses directly while
					// another thread replaces or changes it. The copy itself can still throw
					// ConcurrentModificationException, which the catch below logs and swallows.
					extStatuses = new ArrayList<SNStatus>(mExtStatuses);
				} else {
					extStatuses = new ArrayList<SNStatus>();
				}
				for (SNStatus extStatus : extStatuses) {
					if (extStatus == null)
						continue;
					long imEntryId = -1;
					long emailEntryId = -1;
					DataStatus status = extStatus.status;
					if (status == null) {
						continue;
					}
					long extStatusDataId = extStatus.dataId;
					// These three checks are inside the loop, so with no entities, no statuses or
					// no sections the loop ends at its first non-null status and nothing is
					// updated.
					if (!mHasEntities)
						break;
					if (!mHasStatuses)
						break;
					if (mSections == null)
						break;
				    for(ViewEntry viewEntry:mSections){
                        if (viewEntry == null) {
                            continue;
                        }
                        // Kind 37 entries are IM entries. A match by data id records imEntryId and
                        // refreshes the presence icon. The icon only changes when the lookup gives
                        // a positive resource different from the current one, and only then is
                        // update set.
                        if (viewEntry.kind == 37) {
                            if (viewEntry.id == extStatusDataId) {
                                imEntryId = viewEntry.id;
                                int presenceIconRes;
                                if (contactInfo != null) {
                                    // With contact info present, the raw presence is first passed
                                    // through ImPresence together with the contact's chat
                                    // capability before the icon is looked up. Without it, the raw
                                    // presence is used directly.
                                    presenceIconRes = ContactPresenceIconUtil.HtcGetPresenceIconRes(new ImPresence(status.getPresence(), 
                                            contactInfo.mChatCapability, true).getPresence());
                                } else {
                                    presenceIconRes = ContactPresenceIconUtil.HtcGetPresenceIconRes(status.getPresence());
                                }
                                if (viewEntry.rightIconId != presenceIconRes && presenceIconRes > 0) {
                                    viewEntry.rightIconId = presenceIconRes;
                                    update = true;
                                }
                            }
                            continue;
                        } else if (viewEntry.kind == 5) {
                            if (viewEntry.id == extStatusDataId) {
                                emailEntryId = viewEntry.id;
                            }
                            continue;
                        } else if (viewEntry.kind == 34
								|| viewEntry.kind == 35
								|| viewEntry.kind == 36) {
                            if (viewEntry.id == extStatusDataId) {
                                int presenceIconRes;
                                if (contactInfo != null) {
                                    presenceIconRes = ContactPresenceIconUtil.HtcGetPresenceIconRes(new ImPresence(status.getPresence(), 
                                            contactInfo.mChatCapability, true).getPresence());
                                } else {
                                    presenceIconRes = ContactPresenceIconUtil.HtcGetPresenceIconRes(status.getPresence());
                                }
                                if (viewEntry.rightIconId != presenceIconRes && presenceIconRes > 0) {
                                    viewEntry.rightIconId = presenceIconRes;
                                    update = true;
                                }
                            }
                            continue;
                        }
                    }
					// If a status matched an email entry but no IM entry, an IM entry has to be
					// built from the email entry. That needs a full rebuild, so the scan stops at
					// the first such status.
					if (0 < emailEntryId && -1 == imEntryId) {
						if (DEBUG) {
							if (DEBUG)
								Log.i("HtcViewContactDetailFragment",
										"considerBindData need to build IM entry from Email entry");
						}
						reBuild = true;
						break;
					} else if (-1 != emailEntryId && -1 == imEntryId
							&& emailEntryId == imEntryId) {
						if (DEBUG)
							Log.i("HtcViewContactDetailFragment",
									"considerBindData imEntryId == emailEntryId, emailEntryId: "
											+ emailEntryId);
					}
				}
			} catch (ConcurrentModificationException e) {
				Log.w("HtcViewContactDetailFragment",
						"Multiple access to the ArrayList and handled (This is not crash!)",
						e);
			} catch (Exception e) {
				if (DEBUG)
					Log.v("HtcViewContactDetailFragment", "status icon not found");
			}

			// A rebuild takes precedence over a plain icon update, because dataChanged() rebuilds
			// the entries anyway. bForceReBuildEntry must be set before dataChanged() so the
			// rebuild is forced.
			if (reBuild) {
				if (DEBUG)
					Log.i("HtcViewContactDetailFragment", "considerBindData reBuild: " + reBuild);
				// force the entries to be rebuilt on the data change
				bForceReBuildEntry = true;
				dataChanged();
			} else if (update) {
				if (DEBUG)
					Log.i("HtcViewContactDetailFragment", "considerBindData update: " + update);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			if (DEBUG)
				Log.i("HtcViewContactDetailFragment", "considerBindData downLoadSocialNetworkLargePhoto: "
						+ downLoadSocialNetworkLargePhoto);
			// The flag is cleared before the download starts, so the large photo is requested at
			// most once per time the flag is set. SIM and unknown contacts never trigger it.
			if (downLoadSocialNetworkLargePhoto) {
			    downLoadSocialNetworkLargePhoto = false;
   			    if (contactInfo!=null && !contactInfo.isSimType() && !contactInfo.isUnknownType()) {
   			        if (DEBUG)
                        Log.i("HtcViewContactDetailFragment", "considerBindData contactInfo.mContactId: "
                                + contactInfo.mContactId);
   			        ContactsUtils.downLoadSocialNetworkLargePhoto(mAppContext,
   			                contactInfo.mContactId, true);
   			    }
			}
			// Runs after every pass that was not skipped by destroy or a missing activity, whether
			// or not anything was rebuilt or updated.
			updateStatus();
		}
	}

	private void updateStatus() {
		if (DEBUG)
			Log.i("HtcViewContactDetailFragment", "updateStatus");
		if (!mbDestroy) {
			Activity thisActivity = getActivity();
			if (null==thisActivity) {
                return;
            }
			try {
				ArrayList<SNStatus> extStatuses;
				if (mExtStatuses != null) {
					extStatuses = new ArrayList<SNStatus>(mExtStatuses);
				} else {
					extStatuses = new ArrayList<SNStatus>();
				}
				int countExtStatuses;
				// extStatuses is never null at this point, so the count is simply the size of the
				// copy.
				if (extStatuses == null)
					countExtStatuses = 0;
				else
					countExtStatuses = extStatuses.size();

				// These early returns happen before any status is bound, so the adapter is not
				// notified.
				if (!mHasEntities)
					return;
				if (!mHasStatuses)
					return;
				if (mSections == null)
					return;
				if (countExtStatuses > 0) {
					SNStatus extStatus = null;
					// With several statuses, the header shows the one with the greatest timestamp.
					// On equal timestamps the earlier one in the list is kept. A null SNStatus, or
					// one whose status is null, throws once another candidate exists; the
					// exception is caught below.
					if (1 == countExtStatuses) {
						extStatus = extStatuses.get(0);
					} else {
						// multiple status, need to search the latest status
						for (SNStatus status : extStatuses) {
							if (extStatus == null) {
								extStatus = status;
							} else {
								if (status.status.getTimestamp() > extStatus.status
										.getTimestamp()) {
									extStatus = status;
								}
							}
						}
					}

					if (extStatus != null) {
						DataStatus extDataStatus = extStatus.status;
						if (extDataStatus != null) {
							String resPackage = extDataStatus.getResPackage();
							Drawable customDrawable = null;
							if (!TextUtils.isEmpty(resPackage)) {

								// Google status icons come from the social manager. A connect is
								// started once and this method returns. Once connected, the cached
								// Google Plus icon is applied. While connecting, nothing is shown.
								// Every branch returns, so neither the header text nor the
								// per-entry binding below runs for a Google status.
								if (mHasGooglePlusContactType
										&& "com.google".equals(resPackage)) {
									if (!mSocialManagerConnecting
											&& mSocialManager == null) {
										SocialManager.connect(mAppContext,
												this);
										mSocialManagerConnecting = true;
										return;
									} else if (!mSocialManagerConnecting
											&& mSocialManager != null) {
										if (mDrawableGooglePlusIcon != null) {
											updateGooglePlusStatus(mDrawableGooglePlusIcon);
										}
										return;
									} else if (mSocialManagerConnecting
											&& mSocialManager == null) {
										return;
									} else if (mSocialManagerConnecting
											&& mSocialManager != null) {
										return;
									}
								}

								int iconRes = extDataStatus.getIconRes();
								// An icon id of 0 means the status carries no icon. The account
								// authenticators are then searched for a type equal to resPackage,
								// and that authenticator's package and small icon are used,
								// falling back to its regular icon.
								if (iconRes == 0) {
									AuthenticatorDescription[] descArray = AccountManager
											.get(thisActivity)
											.getAuthenticatorTypes();
									for (AuthenticatorDescription desc : descArray) {
										if (!TextUtils.isEmpty(desc.type)
												&& desc.type
														.equals(resPackage)) {
											resPackage = desc.packageName;
											if (desc.smallIconId != 0) {
												iconRes = desc.smallIconId;
											} else {
												iconRes = desc.iconId;
											}
											break;
										}
									}
								}
								HtcContactInfo contactInfo = getContactInfo();
								if (contactInfo != null) {
									customDrawable = contactInfo
											.getPackageIconDrawableAndCacheIt(
													resPackage, iconRes);
								} else {
									if (DEBUG) {
										Log.w("HtcViewContactDetailFragment",
												"updateStatus, "
														+ "getcontactInfo == null");
									}
								}
							}

							String statusString = null;
							{
								final CharSequence status = extDataStatus
										.getStatus();
								if (status != null) {
									statusString = status.toString();
								}
							}
							
							if (!TextUtils.isEmpty(statusString)) {
							    // Orientation 2 is landscape. There the status goes into the photo
							    // view looked up from the fragment layout. Otherwise it goes into
							    // the stored header view, but only if that view is an
							    // HtcProportionalLayout.
							    boolean landscape = (2 == getResources().getConfiguration().orientation);
                                if (landscape) {
                                    View view = getView();
                                    HtcProportionalLayout hpl = (HtcProportionalLayout) view.findViewById(R.id.htc_detail_photo_view);
                                    if (hpl != null) {
                                        hpl.setContent(statusString, customDrawable);
                                        hpl.setContactPhotoHeaderViewStatusBackgroundBackgroundResource(R.color.transparent_60_black);
                                        hpl.setContactPhotoHeaderViewStatusVisibility(View.VISIBLE);
                                        setSmallPhotoWithStatus(hpl);
                                    }
                                }else if(mContactPhotoHeaderView != null && mContactPhotoHeaderView instanceof HtcProportionalLayout){
                                    HtcProportionalLayout contactPhotoHeaderView = (HtcProportionalLayout) mContactPhotoHeaderView;
                                    if (contactPhotoHeaderView != null) {
                                        contactPhotoHeaderView.setContent(statusString, customDrawable);
                                        contactPhotoHeaderView.setContactPhotoHeaderViewStatusBackgroundBackgroundResource(R.color.transparent_60_black);
                                        contactPhotoHeaderView.setContactPhotoHeaderViewStatusVisibility(View.VISIBLE);
                                        setSmallPhotoWithStatus(contactPhotoHeaderView);
                                    }
                                }
							}
						}
					}

					// bind the matching statuses to each entry
					{
						// Each entry with a mimetype and a uid, other than email entries, gets
						// every status whose uid or data id matches. When several statuses match,
						// the last one in list order wins for text2, the icon and the timestamp.
						for (ViewEntry viewEntry : mSections) {
							if (viewEntry == null)
								continue;
							if (true == TextUtils.isEmpty(viewEntry.mimetype))
								continue;
							if (viewEntry.mimetype
									.equals("vnd.android.cursor.item/email_v2"))
								continue;
							if (true == TextUtils.isEmpty(viewEntry.uid))
								continue;

							for (SNStatus iterateStatus : extStatuses) {
								boolean toBindStatus = false;
								// A uid match is tried first. The data id is compared only when
								// the status has no uid or its uid differs.
								if (!TextUtils.isEmpty(iterateStatus.uid)
										&& iterateStatus.uid
												.equals(viewEntry.uid)) {
									// matching UID
									toBindStatus = true;
								} else if (viewEntry.id == iterateStatus.dataId) {
									// matching dataID
									toBindStatus = true;
								}

								// This dereferences iterateStatus.status without a null check. A
								// null status throws, and the exception is logged by the catch
								// below.
								CharSequence status = iterateStatus.status
										.getStatus();
								if (true == toBindStatus
										&& true != TextUtils.isEmpty(status)) {
									viewEntry.text2 = status.toString();
									if (!TextUtils
											.isEmpty(iterateStatus.status
													.getResPackage())) {
										String resPackage = iterateStatus.status
												.getResPackage();
										int iconRes = iterateStatus.status
												.getIconRes();
										// The resolved authenticator package, icon and label are
										// written back into the shared DataStatus. Later passes
										// then find a non-zero icon and skip the lookup.
										if (iconRes == 0) {
											AuthenticatorDescription[] descArray = AccountManager
													.get(thisActivity)
													.getAuthenticatorTypes();
											for (AuthenticatorDescription desc : descArray) {
												if (!TextUtils.isEmpty(desc.type)
														&& desc.type
																.equals(iterateStatus.status
																		.getResPackage())) {
													iterateStatus.status
															.setResPackage(desc.packageName);
													iterateStatus.status
															.setIconRes((desc.smallIconId != 0) ? desc.smallIconId
																	: desc.iconId);
													iterateStatus.status
															.setLabelRes(desc.labelId);
													resPackage = desc.packageName;
													if (desc.smallIconId != 0) {
														iconRes = desc.smallIconId;
													} else {
														iconRes = desc.iconId;
													}
													break;
												}
											}
										}
										HtcContactInfo contactInfo = getContactInfo();
										if (contactInfo != null) {
											viewEntry.customDrawable = contactInfo
													.getPackageIconDrawableAndCacheIt(
															resPackage, iconRes);
										} else {
											if (DEBUG) {
												Log.w("HtcViewContactDetailFragment",
														"updateStatus, "
																+ "getcontactInfo == null");
											}
										}

										CharSequence text = iterateStatus.status
												.getTimestampLabel(thisActivity);
										if (text != null) {
											viewEntry.text4 = text.toString();
										} else {
											if (DEBUG) {
												Log.w("HtcViewContactDetailFragment",
														"updateStatus, "
																+ "extStatus, "
																+ "status.getTimestampLabel() == null");
											}
										}
									}
								}
							}
						}
					}
					// Reached only when at least one status exists. An empty status list leaves
					// the adapter untouched.
					mAdapter.notifyDataSetChanged();
				}
			} catch (ConcurrentModificationException e) {
				Log.w("HtcViewContactDetailFragment",
						"Multiple access to the ArrayList and handled (This is not crash!)",
						e);
            } catch (Exception e) {
                Log.w("HtcViewContactDetailFragment", "updateStatus", e);
            }
        }
	}

    @Override
    protected void buildEntries() {
    }

	/**
	 * Decides the yomigana order by checking whether displayName starts with the given name, then
	 * with the family name. The default is family name first. If a name is longer than
	 * displayName, substring throws StringIndexOutOfBoundsException. An empty given name compares
	 * "" with givenName, which is true only when givenName is also "".
	 */
	private boolean decideYomiganaDisplayOrder(String givenName,
			String familyName, String displayName) {
		boolean isGivenNameFirst = false;// also could refer to
											// NameUtuls.conjectFirstLastName

		if (!TextUtils.isEmpty(displayName)) {
			int nGivenNameLength = 0;
			if (!TextUtils.isEmpty(givenName)) {
				nGivenNameLength = givenName.length();
			}
			int nFamilyNameLength = 0;
			if (!TextUtils.isEmpty(familyName)) {
				nFamilyNameLength = familyName.length();
			}

			if (TextUtils.equals(
					displayName.substring(0, nGivenNameLength), givenName)) {
				isGivenNameFirst = true;
			} else if (TextUtils.equals(
					displayName.substring(0, nFamilyNameLength), familyName)) {
				isGivenNameFirst = false;
			}
		}
		return isGivenNameFirst;
	}

	/**
	 * Joins the two readings with a single space in the chosen order. If only one reading is
	 * present it is returned alone; if neither is, the result is null.
	 */
	private String buildYomiganaName(String yomiFirstName, String yomiLastName,
			boolean isGivenNameFirst) {
		String diliem = " ";
		String name = null;
		if (!TextUtils.isEmpty(yomiFirstName)
				&& !TextUtils.isEmpty(yomiLastName)) {
			if (isGivenNameFirst)
				name = yomiFirstName + diliem + yomiLastName;
			else
				name = yomiLastName + diliem + yomiFirstName;
		} else if (TextUtils.isEmpty(yomiFirstName)
				&& !TextUtils.isEmpty(yomiLastName)) {
			name = yomiLastName;
		} else if (!TextUtils.isEmpty(yomiFirstName)
				&& TextUtils.isEmpty(yomiLastName)) {
			name = yomiFirstName;
		} else {
			name = null;
		}
		return name;
	}

	/**
	 * An entry counts as a duplicate when text2 equals the yomigana in either order and text1
	 * equals the name in either order. Both orders are built with NameUtuls.conjectFirstLastName.
	 */
	private boolean IsDuplicateYomiganaEntries(
			ArrayList<ViewEntry> entities, String yomiFirstName,
			String yomiLastName, String firstName, String lastName) {
		boolean isDuplicated = false;

		String strYomiGivenNameFirst = NameUtuls.conjectFirstLastName(
				yomiFirstName, yomiLastName, true);
		String strYomiFamilyNameFirst = NameUtuls.conjectFirstLastName(
				yomiFirstName, yomiLastName, false);
		String strGivenNameFirst = NameUtuls.conjectFirstLastName(
				firstName, lastName, true);
		String strFamilyNameFirst = NameUtuls.conjectFirstLastName(
				firstName, lastName, false);

		for (int index1 = 0; index1 < entities.size(); ++index1) {
			ViewEntry viewEntry = entities.get(index1);

			if ((TextUtils.equals(viewEntry.text2, strYomiGivenNameFirst) || TextUtils
					.equals(viewEntry.text2, strYomiFamilyNameFirst))
					&& (TextUtils.equals(viewEntry.text1, strGivenNameFirst) || TextUtils
							.equals(viewEntry.text1, strFamilyNameFirst))) {
				isDuplicated = true;
				break;
			}
		}
		return isDuplicated;
	}

	private ViewEntry buildRingToneEntry() {
		HtcContactInfo contactInfo=getContactInfo();
		if (contactInfo!=null) {
			return newRingToneEntry(contactInfo.mRingtonePath, getContactUri());
		}else{
			return null;
		}
	}

	/**
	 * An empty path, or the system default ringtone URI, is shown as the default label. Ringtones
	 * under external media need READ_EXTERNAL_STORAGE. Without that permission the entry shows the
	 * unknown-ringtone title and an info icon, and it carries the permission request listener in
	 * data.
	 */
	private ViewEntry newRingToneEntry(String ringtoneStr, Uri uri) {

		ViewEntry viewEntry = new ViewEntry();

		if (TextUtils.isEmpty(ringtoneStr)) {
			viewEntry.text2 = getString(R.string.st_default);
		} else {
			Uri ringtoneUri = Uri.parse(ringtoneStr);
			if (ringtoneUri != null) {
				if (TextUtils.equals(Settings.System.DEFAULT_RINGTONE_URI
						.toString(), ringtoneUri.toString())) {
					viewEntry.text2 = getString(R.string.st_default);
				} else {
					boolean needCheckPermission = false;
					if (ringtoneStr
							.startsWith("content://media/external/")) {
						needCheckPermission = true;
					}
					// getRingtone may return null. If a title was read it is shown. Without a
					// title, text2 is left unset. The ringtone object is only used for its title
					// and is stopped at once.
					Ringtone ringtone = RingtoneManager.getRingtone(mAppContext,
							ringtoneUri);
					if (ringtone != null) {
						String ringtoneTitle = ringtone
								.getTitle(mAppContext);
						if(ringtoneTitle!=null){
							if (needCheckPermission) {
								if (mAppContext.checkSelfPermission(
										"android.permission.READ_EXTERNAL_STORAGE") != 0) {
									Log.v("HtcViewContactDetailFragment",
											"READ_EXTERNAL_STORAGE Not exist, rename ringtone title");
				
									ringtoneTitle = getString(R.string.unknown_ringtone);
				
									viewEntry.text2 = ringtoneTitle;
									viewEntry.rightIconId = ResourcesUtils.ButtonIcon
											.getInfoIcon();
									viewEntry.data = onClickListenerRequestStoragePermission;
								} else { // READ_EXTERNAL_STORAGE granted
									viewEntry.rightIconId = -1;
									viewEntry.text2 = ringtoneTitle;
								}
							} else {
								viewEntry.rightIconId = -1;
								viewEntry.text2 = ringtoneTitle;
							}
						}
						ringtone.stop();
					} else {
						// No ringtone object could be made. For external media without permission,
						// the permission prompt is offered. In every other case the default label
						// is shown.
						if (needCheckPermission) {
							if (mAppContext.checkSelfPermission(
									"android.permission.READ_EXTERNAL_STORAGE") != 0) {
								Log.v("HtcViewContactDetailFragment",
										"READ_EXTERNAL_STORAGE Not exist, rename ringtone title");
								viewEntry.text2 = getString(R.string.unknown_ringtone);
								viewEntry.rightIconId = ResourcesUtils.ButtonIcon
										.getInfoIcon();
								viewEntry.data = onClickListenerRequestStoragePermission;
							} else {
								viewEntry.text2 = getString(R.string.st_default);
							}
						} else {
							viewEntry.text2 = getString(R.string.st_default);
						}
					}
				}
			}
		}

		viewEntry.text1 = getString(R.string.nn_ringtone);
		viewEntry.uri = uri;
		viewEntry.leftIconId = -1;
		viewEntry.enabled = true;
		// Kind 17 marks the ringtone entry. Its intent opens the ringtone picker for this
		// contact's URI.
		viewEntry.kind = 17;
		viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
		viewEntry.intent = getPickRingtoneIntent(viewEntry.uri);
		return viewEntry;
	}
	
	private ViewEntry buildSendToVoiceMailEntry() {
		HtcContactInfo contactInfo=getContactInfo();
		// Contacts on SDN or FDN SIM storage get no send-to-voicemail entry, and none is built
		// when contact info is missing.
		if (contactInfo!=null && !contactInfo.isSDNSIM() && !contactInfo.isFDNSIM()) {
		    return newSendToVoiceMailEntry(contactInfo.mIsSendToVoiceMail, getContactUri());
		}else{
			return null;
		}
	}

	private ViewEntry buildAddPrivateEntry() {
		HtcContactInfo contactInfo=getContactInfo();
		// The same SDN and FDN exclusion applies to the private entry.
		if (contactInfo!=null && !contactInfo.isSDNSIM() && !contactInfo.isFDNSIM()) {
		    return newAddPrivateEntry(contactInfo.mIsPrivate, getContactUri());
		}else{
			return null;
		}
	}
	private ViewEntry buildLEDLightEntry() {
		HtcContactInfo contactInfo=getContactInfo();
		if (contactInfo!=null) {
			return newLEDLightEntry(contactInfo.mLEDLightPath, getContactUri());
		}else{
			return null;
		}
	}

}
