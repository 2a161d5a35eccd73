/*
 * Builds and renders the rows of a contact detail list: static factories create ViewEntry objects
 * for phones, emails, postal addresses, IM, SIP, RCS, groups, notes, events and labels, and the
 * DeDuplicate helpers prune matching entries. ViewAdapter turns each entry into a row.
 * getItemViewType and newView choose a layout from the entry's entry_type and integer kind,
 * getView reuses a recycled row only when its tag is the same ENTRY_TYPE_ object as the entry's,
 * and bindView fills the row. Subclasses implement buildEntries, dataChanged and getEditIntent,
 * and fill mSections, the list the adapter reads. The header parallax needs
 * setupListViewOnScrollListener to run before setListViewOnScrollListener installs the listener it
 * creates.
 */
package com.htc.contacts.fragment.base;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.contacts.HtcContactDetailAdapter;
import com.htc.contacts.MyContactLayerCarouselActivity;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.fragment.HtcViewMyContactCardFragment;
import com.htc.contacts.util.ContactsDate;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.MailUtils;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.StructuredPostalUtils;
import com.htc.contacts.volte.SipPresenceServiceSettings;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.HtcProportionalLayout;
import com.htc.contacts.widget.SimpleHtcListItemSeparable;
import com.htc.contacts.widget.VisualHeaderInterpolator;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Base fragment for the contact detail list: holds the entry model, the
 * adapter and factory helpers for building entries.
 */
public abstract class HtcViewContactBaseFragment extends BaseContactDetailLayerTabFragment {

    /**
     * One log tag shared by the fragment and the nested adapter, so adapter traces and fragment
     * traces can be filtered together.
     */
    private static final String TAG = "HtcViewContactDetail";
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Menu ids chain upward from this base: MENU_EDIT is 1758, MENU_ADD 1759 and MENU_ALL_PEOPLE
     * 1760, so any new id must continue past the last one to avoid clashes.
     */
    protected static final int COMMON_MENU_BASE = 1757;
    protected static final int MENU_EDIT = COMMON_MENU_BASE + 1;
    static final int MENU_ADD = MENU_EDIT + 1;
    protected static final int MENU_ALL_PEOPLE = MENU_ADD + 1;
    /**
     * Entry list the subclass fills and the adapter displays; onDestroyView clears it and sets it
     * to null without reallocating, so nothing may append to it after the view is destroyed.
     */
    protected ArrayList<ViewEntry> mSections = new ArrayList<ViewEntry>();

    /**
     * Set by subclasses and dropped in onDestroyView; code reading it after that sees null.
     */
    protected ViewAdapter mAdapter;
    /**
     * Looked up in onCreateView from the content layout; setPhotoEnable and setPhotoImage
     * dereference it, so they need a layout that contains R.id.photo and must run after
     * onCreateView.
     */
    protected ImageView mPhoto;
    /**
     * Assigned by addSeparatorHeader even when adding it to the list fails; hasSeparatorHeader
     * only tests this field.
     */
    protected View mSeparatorHeader;

    //+++ Parallax effect of the visual header.
    //--- interpolates the header translation while scrolling
    private VisualHeaderInterpolator mVisualHeaderInterpolator;
    //--- the listener for listview to trigger the translation when scrolling
    private AbsListView.OnScrollListener mOsl;
    //--- Parallax effect of the visual header.

    // ViewContact has these types of entries:
    // o) label
    // o) Communication: Call, SMS, Email, Address, ...
    // o) Information: f.ex: Company, Department, ...
    // o) My contact options
    /**
     * Adapter for the contact detail entries.
     */
    public static final class ViewAdapter extends HtcContactDetailAdapter<ViewEntry> {

        /**
         * The sections list is handed to the base adapter, and every lookup below goes through
         * getItem on that list.
         */
        public ViewAdapter(Context context, ArrayList<ViewEntry> sections) {
            super(context, sections);
        }

        /**
         * ListView requires every getItemViewType result to be below this count; the VIEW_TYPE_
         * constants run from 0 to 9, so adding a type means raising this value.
         */
        @Override
        public int getViewTypeCount() {
            return 10;
        }

        @Override
        protected View newView(int position, ViewGroup parent) {
        	// A missing entry is replaced with a blank ViewEntry, which carries the default
        	// ENTRY_TYPE_INFORMATION type, so the checks below never see a null entry.
        	ViewEntry entry = getItem(position);
            if (null == entry) {
                entry = new ViewEntry();
            }
            View v = null;
            if (DEBUG) Log.i(TAG, "newView position: " + position);
            if (DEBUG) Log.i(TAG, "newView entry.entry_type.getSeparateID(): " + entry.entry_type.getSeparateID());
            if (DEBUG) Log.i(TAG, "newView entry.kind: " + entry.kind);

			// Labels are matched by their separate ID string rather than by identity, so any
			// SimpleHtcListItemSeparable whose ID is "label" gets a separator row.
			if (null != entry.entry_type
					&& entry.entry_type.getSeparateID().equals(ViewEntry.ENTRY_TYPE_LABEL.getSeparateID())) {
                // The separator comes from the application's preloaded rows and is tagged as a
                // label so bindLabelView can recognise it and getView can reuse it for other
                // labels.
                v = (HtcListItemSeparator) PeopleApp.getInstance().obtainPreloadHtcviewContactSeparatorItem();
				v.setTag(ViewEntry.ENTRY_TYPE_LABEL);
			} else if (entry.kind == 29) { // custom entry with its own left image
				v = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.IMAGE_2TEXT);
                v.setTag(ViewEntry.ENTRY_TYPE_COMMUNICATION);
			} else if (entry.kind == 19) { // notes
				v = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
				v.setTag(ViewEntry.ENTRY_TYPE_INFORMATION);
            } else {
                // Every other kind is routed by getViewTypeByKind, which answers only
                // VIEW_TYPE_INFORMATION for its listed kinds and VIEW_TYPE_COMMUNICATION for all
                // the rest.
                int nViewType = getViewTypeByKind(entry.kind);
                if (DEBUG) Log.i(TAG, "newView nViewType: " + nViewType);
				if (ViewEntry.VIEW_TYPE_INFORMATION == nViewType || ViewEntry.VIEW_TYPE_MY_CONTACT_OPTION == nViewType) {
					// Kind 90 inflates a layout whose R.id.text_multiple_line view
					// bindMyProfileHintView later fills.
					if (90 == entry.kind) {
						v = mInflater.inflate(
								R.layout.specific_generic_text_multiple_line_layout, null);
					} else if (91 == entry.kind || 92 == entry.kind) {
						// Kinds 91 and 92 get a compose-style item whose text and click action are
						// taken from the entry when the row is created; bindMyProfileEditView only
						// relabels its rim button.
						v = ContactsUtils.getComposeNewItemView(mInflater,
								parent, entry.text1, -1, false, entry.action);
					} else if (93 == entry.kind || 94 == entry.kind) {
						v = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.IMAGE_2TEXT);
					} else if (100 == entry.kind) {
						// The checkbox is stored on the entry here so that
						// bindMyProfileVoLTESettingView can set its checked state from
						// toCheckVolteCheckBox.
						v = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
						entry.volteCheckbox = ((HtcListItemBuilder) v).getCheckBox();
					} else if (101 == entry.kind) {
						// Badge slot 0 gets the video-call icon; bindSIMNumberWithCapability later
						// switches the state of that same slot.
						v = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_7BADGES_1STAMP);
						((HtcListItemBuilder) v).get7BadgesAndStamp()
								.setBadgeImageResource(0,
										ResourcesUtils.IndicatorIcon.getVoLTEVideoCallIcon());
					} else if (17 == entry.kind) {
						// Kind 17 needs an icon button; bindRightIconView makes it clickable and
						// attaches the listener carried in entry.data.
						v = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_ICONBUTTON);
					} else if (FeatureUtil.supportVzW2016VoLTEUI() && mContext instanceof MyContactLayerCarouselActivity) {
						HtcListItemBuilder builder = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2ICONBUTTON);
						builder.getRightIconButton().setIconResource(ResourcesUtils.ButtonIcon.getVoiceCallIcon());
						builder.getRightIconButton2().setIconResource(ResourcesUtils.ActionIcon.getActionVideoCallIcon());
						v = builder;
					} else {
                        v = (HtcListItemBuilder) PeopleApp.getInstance().obtainPreloadHtcviewContactInformationItem();
                    }

					// The tag records the type the row was built for, which getView compares
					// against the next entry's entry_type before reusing it.
					if (ViewEntry.VIEW_TYPE_INFORMATION == nViewType) {
                        v.setTag(ViewEntry.ENTRY_TYPE_INFORMATION);
					} else if (ViewEntry.VIEW_TYPE_MY_CONTACT_OPTION == nViewType) {
                        v.setTag(ViewEntry.ENTRY_TYPE_MY_CONTACT_OPTION);
                    }
                } else if (ViewEntry.VIEW_TYPE_COMMUNICATION == nViewType) {
                    // Communication kinds, for example 45 from newPhoneEntry or 5 from
                    // newEmailEntry, use the preloaded row with left icon, two text lines, stamp
                    // and right buttons.
                    v = (HtcListItemBuilder) PeopleApp.getInstance().obtainPreloadHtcviewContactCommunicationItem();
                    v.setTag(ViewEntry.ENTRY_TYPE_COMMUNICATION);
                }
            }
            // This block only logs the chosen tag in debug builds and does not change the result.
            if (null != v) {
                Object tag = v.getTag();
                if (null != tag && tag instanceof SimpleHtcListItemSeparable) {
                    if (DEBUG) Log.i(TAG, "newView v.getTag() getSeparateID(): " + ((SimpleHtcListItemSeparable) tag).getSeparateID());
                }
            }
            return v;
        }

        /**
         * Returns the view type of the entry at the given position.
         */
        @Override
        public int getItemViewType(int position) {
            // A position with no entry is reported as a label row, which matches the blank entry
            // getView substitutes.
            ViewEntry entry = getItem(position);
            if (entry == null) {
                return ViewEntry.VIEW_TYPE_LABEL;
            }

            // Checks run in order, so a label entry wins over any kind. Example: a phone entry
            // with kind 45 and communication type skips every explicit case, reaches
            // getViewTypeByKind, is not in its list and returns VIEW_TYPE_COMMUNICATION (1), while
            // kind 19 returns VIEW_TYPE_INFORMATION_NOTES (5).
            int nItemViewType = -1;
            if (entry.entry_type != null
					&& entry.entry_type.getSeparateID().equals(ViewEntry.ENTRY_TYPE_LABEL.getSeparateID())) {
                nItemViewType = ViewEntry.VIEW_TYPE_LABEL;
			} else if ((entry.kind == 93) || (entry.kind == 94)) {
                nItemViewType = ViewEntry.VIEW_TYPE_MY_CONTACT_OPTION;
			} else if (entry.kind == 29) {
                nItemViewType = ViewEntry.VIEW_TYPE_CUSTOM;
			} else if ((entry.kind == 91) || (entry.kind == 92)) {
                nItemViewType = ViewEntry.VIEW_TYPE_MY_CONTACT_EMPTY_ACTION;
            } else if (entry.kind == 100) {
                nItemViewType = ViewEntry.VIEW_TYPE_MY_CONTACT_VOLTE_SETTING_ACTION;
            } else if (entry.kind == 101) {
                nItemViewType = ViewEntry.VIEW_TYPE_SIM_NUMBER_WITH_CAPABILITY;
            } else if (entry.kind == 19) {
                nItemViewType = ViewEntry.VIEW_TYPE_INFORMATION_NOTES;
            } else if (entry.kind == 90) {
                nItemViewType = ViewEntry.VIEW_TYPE_MY_CONTACT_EMPTY_HINT;
            } else {
                nItemViewType = getViewTypeByKind(entry.kind);
			}
            return nItemViewType;
        }

        /**
         * detail getView process
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewEntry entry = getItem(position);
            if (DEBUG) Log.i(TAG, "getView position: " + position);
            if (entry == null) {
                entry = new ViewEntry();
            }
            if (DEBUG) Log.i(TAG, "getView entry.entry_type.getSeparateID(): " + entry.entry_type.getSeparateID());
            // Without a recycled view, newView builds one that matches the entry's kind.
            if (convertView == null) {
                // No view to re-use, create new
				v = newView(position, parent);

                if (null != v) {
                    Object tag = v.getTag();
                    if (null != tag && tag instanceof SimpleHtcListItemSeparable) {
                        if (DEBUG) Log.i(TAG, "getView p1 v.getTag() getSeparateID(): "
                                + ((SimpleHtcListItemSeparable) tag).getSeparateID());
                    }
                }
            } else {
                // Re-use existing view only if it has the same entry type
				if (entry.entry_type == convertView.getTag()) {
                    if (DEBUG) Log.i(TAG, "getView p2 convertView.getTag() getSeparateID(): "
                            + ((SimpleHtcListItemSeparable) convertView.getTag()).getSeparateID());
                    // Reuse works by identity because newView tags rows with the shared
                    // ENTRY_TYPE_ constants and factories assign those same constants to
                    // entry_type; a recycled row with another tag is discarded and rebuilt.
                    v = convertView;
                } else {
                    if (DEBUG) Log.i(TAG, "getView p3 convertView.getTag() getSeparateID(): "
                            + ((SimpleHtcListItemSeparable) convertView.getTag()).getSeparateID());
                    // Different entry type, create new
					v = newView(position, parent);
                }
            }
            // Delegate to bindview to wire up ui components
            bindView(v, entry);
            // bindView ran on both new and reused rows just above, so each bind method must reset
            // any visibility, listener or alpha a previous entry may have left on a recycled row.
            return v;
        }

		@Override
		public boolean isEnabled(int position) {
			// A null entry makes the field read throw, which the catch turns into a disabled row.
			boolean result = false;
			try {
				result = getItem(position).enabled;
				// With VzW EAB behaviour, kind 100 rows stay tappable even when their entry is
				// marked disabled; for example an entry with enabled false and kind 100 returns
				// true.
				if (!result && FeatureUtil.isVzWEABBehavior()) {
					ViewEntry item = getItem(position);
					if (item != null && item.kind == 100) {
						result = true;
					}
				}
			} catch (Exception e) {
				result = false;
			}

			return result;
		}

        /**
         * set ready for detail view
         */
		@Override
        protected void bindView(View view, ViewEntry entry) {
			// The entry keeps a reference to the row it was last bound to, so other code can reach
			// the row through the entry.
			entry.view = view;

			// Each bind helper returns true once it has handled the row, which is why these
			// branches have empty bodies: label rows first, then kind 29, then information kinds,
			// and otherwise the communication binding.
			if (bindLabelView(view, entry)) {
            } else if (bindCustomView(view, entry)) {
			} else if (getViewTypeByKind(entry.kind) == ViewEntry.VIEW_TYPE_INFORMATION) {
				// Information rows are dispatched a second time by kind, because each of these
				// kinds was built with a different layout in newView.
				if (90 == entry.kind) {
                    bindMyProfileHintView(view, entry);
				} else if (91 == entry.kind || 92 == entry.kind) {
                    bindMyProfileEditView(view, entry);
				} else if (93 == entry.kind || 94 == entry.kind) {
                    bindMyProfileActionView(view, entry);
                } else if (100 == entry.kind) {
                    bindMyProfileVoLTESettingView(view, entry);
                } else if (101 == entry.kind) {
                    bindSIMNumberWithCapability(view, entry);
                } else if (19 == entry.kind) {
				    bindMultipleLineNoteView(view, entry);
				} else {
					bindInformationView(view, entry);
                }
			} else {
				bindCommunicationView(view, entry);
				// Kind 45 rows take their right-button listener from entry.data, so for phone
				// entries that field must hold a View.OnClickListener or be null; a null listener
				// leaves the button unwired.
				if (45 == entry.kind) {
					setRightIconViewOnClickListener(view, entry,
							(View.OnClickListener) entry.data);
					// The second button appears when video telephony is enabled and either the
					// build is not ATT EAB or, with ATT EAB, the number was marked valid for
					// VoLTE.
					if ((FeatureUtil.isVoLTE_VT_enable() && !FeatureUtil.isATTEABBehavior()) || (FeatureUtil.isVoLTE_VT_enable() && true == FeatureUtil.isATTEABBehavior() && entry.isNumberValidForVoLTE)) {
						// Add Video Call.
						HtcListItemBuilder builder = (HtcListItemBuilder) view;
						HtcIconButton rightIconButton2 = builder.getRightIconButton2();

						// Provisioning is checked first; an unprovisioned entry has the whole
						// second button disabled before any icon work.
						if (!entry.isVideoCallProvisioned) {
							builder.setRightIconButton2Enabled(false);
						} else if (rightIconButton2 != null) {
							builder.setRightIconButton2Enabled(true);

							// The button's touch area is widened by the iconbuttion_click_gap
							// dimension so the small icon is easier to hit.
							enlargeTouchArea(rightIconButton2);

							int resourceID;
							// ATT EAB uses capability-specific icons.
							if (true == FeatureUtil.isATTEABBehavior()) {
								if (entry.isVolteVideoCallAvailable) {
									resourceID = ResourcesUtils.ActionIcon.getActionATT_VideoCallCapableIcon();
								} else {
									resourceID = ResourcesUtils.ActionIcon.getActionATT_VideoCallNonCapableIcon();
								}
							} else {
								resourceID = ResourcesUtils.ActionIcon.getActionVideoCallIcon();
							}
							// A resource id of 0 means no icon was found, and in that case the
							// button keeps whatever state it already had.
							if (resourceID != 0) {
								// For ATT EAB and CMCC, clickable and enabled follow one flag:
								// CMCC always sets it, while ATT EAB needs
								// isVoLTEVideoCallingItemEnabled and the entry's
								// isVideoCallEnabled.
								if (FeatureUtil.isATTEABBehavior() || FeatureUtil.isCMCCVoLTE()) {
									boolean videoCallUIStatus = false;
									if (FeatureUtil.isCMCCVoLTE()
											|| (isVoLTEVideoCallingItemEnabled(mContext)
													&& entry.isVideoCallEnabled)) {
										videoCallUIStatus = true;
									}

									rightIconButton2.setClickable(videoCallUIStatus);
									rightIconButton2.setOnClickListener(entry.action);
									rightIconButton2.setEnabled(videoCallUIStatus);
								} else {
									// On other builds the button is always clickable; the network
									// flag controls enabled, availability controls whether the
									// button is shown at all, and alpha 1.0 or 0.5 shows whether a
									// video call can be made right now.
									rightIconButton2.setClickable(true);
									rightIconButton2.setOnClickListener(entry.action);
									if (entry.isVolteDisableByNetwork) {
										rightIconButton2.setEnabled(false);
									} else {
										rightIconButton2.setEnabled(true);
									}
									if (!entry.isVolteVideoCallAvailable) {
										builder.setRightIconButton2Enabled(false);
									} else {
										builder.setRightIconButton2Enabled(true);
										// Dim the button when video calling is currently not usable.
										if (isVoLTEVideoCallingItemEnabled(mContext) && entry.isVoLTEEnabled
												&& entry.isVideoCallEnabled) {
											rightIconButton2.setAlpha(1.0f);
										} else {
											rightIconButton2.setAlpha(0.5f);
										}
									}
								}
								// Change content description once icon is set.
								rightIconButton2.setIconResource(resourceID);
								rightIconButton2.setContentDescription(ResourcesUtils
										.getTalkBackString(R.string.volte_video_call_title));
							}
						}
					}
				}
            }
        }

        /**
         * Add enlarge to the Views
         * @param v View to which touch area has to be delegated
         */
        private void enlargeTouchArea(View v) {
            // A null view is ignored; the gap is read from resources each time and applied through
            // HtcListItemBuilder.setDelegate.
            if (v != null) {
                int gapForRL = (int) mContext.getResources().getDimension(R.dimen.iconbuttion_click_gap);
                HtcListItemBuilder.setDelegate(v, gapForRL);
            }
        }

        /**
         * Kinds listed here render with information layouts and all others with communication
         * layouts; for example 5, 7, 37, 38, 45 and 46 fall through to communication, so a new
         * information kind must be added to this list.
         */
        int getViewTypeByKind(int kind) {
			if ((kind == 10) || (kind == 17) || (kind == 44) || (kind == 18)
					|| (kind == 19) || (kind == 20) || (kind == 6)
					|| (kind == 22) || (kind == 23) || (kind == 21)
					|| (kind == 47) || (kind == 30) || (kind == 40)
					|| (kind == 25) || (kind == 99) || (kind == 26)
					|| (kind == 90) || (kind == 91) || (kind == 92)
					|| (kind == 93) || (kind == 94) || (kind == 101)
					|| (kind == 100) || (kind == 95)
                    ) {
                return ViewEntry.VIEW_TYPE_INFORMATION;
            }
            
            return ViewEntry.VIEW_TYPE_COMMUNICATION;
        }

        /**
         * Returns true for kind 29 even when the view is null, so bindView never falls through to
         * another binder for these entries.
         */
        boolean bindCustomView(View view, ViewEntry entry) {
            boolean bIsCustomView = false;
            if (entry.kind == 29) { // customDrawable is the left icon
                if (null != view) {
                    HtcListItemBuilder builder = (HtcListItemBuilder) view;
                    if (null != builder) {
                        int size = (int) mContext.getResources().getDimension(R.dimen.contact_detail_im_icon_size);
                        // A missing drawable or one that is not a BitmapDrawable hides the left
                        // image, because only a bitmap can be rescaled below.
                        if (null == entry.customDrawable || !(entry.customDrawable instanceof BitmapDrawable)) {
                            builder.setLeftImage(null);
                            if (null != builder.getLeftImage()) {
                                builder.getLeftImage().setVisibility(View.GONE);
                            }
                        } else {
                            BitmapDrawable bd = (BitmapDrawable) entry.customDrawable;
                            // The bitmap is scaled to a square of contact_detail_im_icon_size
                            // pixels without filtering, so every custom icon has the same size
                            // whatever its source dimensions.
                            Bitmap adjustSizeBitmap = Bitmap.createScaledBitmap(bd.getBitmap(), size, size, false);
                            if (null != builder.getLeftImage() && null != adjustSizeBitmap) {
                                builder.getLeftImage().setIconDrawable(new BitmapDrawable(mContext.getResources(), adjustSizeBitmap));
                                builder.getLeftImage().setVisibility(View.VISIBLE);
                            }
                        }
                        builder.get2LineText().setPrimaryText(entry.text1);

                        // The secondary line is text2, plus a platform line separator and text4
                        // when text4 is not empty; for example text2 "Work" and text4 "Default"
                        // show as two lines, and single-line mode is switched off so both stay
                        // visible.
                        String sInfo = entry.text2;
                        String lineSeperator = System.getProperty("line.separator");
                        if (!TextUtils.isEmpty(entry.text4)){
                            sInfo = sInfo + lineSeperator + entry.text4;
                        }
                        
                        builder.get2LineText().setSecondaryText(sInfo);
                        builder.get2LineText().setSecondaryTextSingleLine(false);
                    }
                }
                bIsCustomView = true;
            } else {
                bIsCustomView = false;
            }
            return bIsCustomView;
        }

        /**
         * Binds only kind 90 and returns false for anything else; the row is made non-clickable
         * because it only shows a hint.
         */
        boolean bindMyProfileHintView(View view, ViewEntry entry) {
            boolean result = false;
            if (entry != null && null != view
					&& 90 == entry.kind) {
                TextView multipleLineTV = (TextView) view.findViewById(R.id.text_multiple_line);
                multipleLineTV.setText(entry.text1);
                view.setClickable(false);
                result = true;
            }
            return result;
        }

        /**
         * Returns true for any non-null view and entry, but only kinds 91 and 92 are relabelled:
         * focus is taken off the item and the rim button's label is set to text1.
         */
        boolean bindMyProfileEditView(View view, ViewEntry entry) {
            boolean result = false;
            if (null != view && null != entry) {
				if ((91 == entry.kind) || (92 == entry.kind)) {
                    HtcListItem item = (HtcListItem) view;
                    item.setFocusable(false);
                    HtcRimButton rimButton = (HtcRimButton) item.findViewById(R.id.rimButton);
                    rimButton.setText(entry.text1);
                }
                result = true;
            }
            return result;
        }

        /**
         * Starts at true so that any non-null pair counts as handled; the left icon is set only
         * for a positive leftIconId, and the secondary line is hidden so only text1 shows.
         */
        boolean bindMyProfileActionView(View view, ViewEntry entry) {
            boolean result = true;
            if (null != view && null != entry) {
				if ((93 == entry.kind) || (94 == entry.kind)) {
                    HtcListItemBuilder builder = (HtcListItemBuilder) view;
                    if (entry.leftIconId > 0) {
                        if (null != builder.getLeftImage()) {
                            builder.getLeftImage().setIconResource(entry.leftIconId);
                            builder.getLeftImage().setColorOn(true);
                        }
                    }
					builder.get2LineText().setPrimaryText(entry.text1);
					builder.get2LineText().setSecondaryTextVisibility(View.GONE);
				}
            } else {
                result = false;
            }
            return result;
        }

        /**
         * The row's enabled state follows entry.enabled; the checkbox captured in newView is set
         * from toCheckVolteCheckBox when it exists.
         */
        boolean bindMyProfileVoLTESettingView(View view, ViewEntry entry) {
            boolean result = false;
            if (null != view && null != entry) {
                if (100 == entry.kind) {
                    view.setEnabled(entry.enabled);
                    HtcListItemBuilder builder = (HtcListItemBuilder) view;
                    if (null != builder) {
                        builder.setListItem2Text(entry.text1, entry.text2);
                        if (null != entry.volteCheckbox) {
                            entry.volteCheckbox.setChecked(entry.toCheckVolteCheckBox);
                        }
                    }
                }
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        /**
         * The badge state comes from a static field of HtcViewMyContactCardFragment rather than
         * from the entry, so every kind 101 row shows the same capability.
         */
        boolean bindSIMNumberWithCapability(View view, ViewEntry entry) {
            boolean result = false;
            if (null != view && null != entry) {
                if (101 == entry.kind) {
                    bindCenterTextView(view, entry);
                    HtcListItemBuilder builder = (HtcListItemBuilder) view;
                    builder.get7BadgesAndStamp().setBadgeState(0, HtcViewMyContactCardFragment.mIsSIMNumberVideoCallCapable);
                }
                result = true;
            }
            return result;
        }

        /**
         * Recognises a label row by its tag rather than by the entry; a row tagged as a label must
         * be an HtcListItemSeparator, because it is cast to one without a check.
         */
        boolean bindLabelView(View view, ViewEntry entry){
            boolean result = false;
            Object tagObj = view.getTag();
            if (null != tagObj && tagObj instanceof SimpleHtcListItemSeparable) {
                SimpleHtcListItemSeparable tag = (SimpleHtcListItemSeparable) tagObj;
                if (tag.getSeparateID().equals(ViewEntry.ENTRY_TYPE_LABEL.getSeparateID())) {
                    if (DEBUG) Log.d(TAG, "bind label");
                    ((HtcListItemSeparator) view).setText(0, entry.text1);
                    result = true;
                } else {
                    result = false;
                }
            }
            return result;
        }

        /**
         * setting CenterTextView text
         * @param view current View will be bind
         * @param entry current ViewEntry to bind
         */
        private void bindCenterTextView(View view, ViewEntry entry) {
            HtcListItemBuilder builder = (HtcListItemBuilder) view;

			// Phone entries (kind 45) with a number are shown formatted when auto formatting is
			// enabled, using the application context; an empty number is passed through unchanged.
			if (entry.kind == 45) {
                if (!TextUtils.isEmpty(entry.text2)) {
					String formattedNumber = entry.text2;
					if (FeatureUtil.isPhoneNumberAutoFormatting()) {
						formattedNumber = ContactsUtils.formatPhoneNumber(
								mContext.getApplicationContext(),
								entry.text2,
								null);
					}
					builder.setListItem2Text(entry.text1, formattedNumber);
                } else {
                    builder.setListItem2Text(entry.text1, entry.text2);
                }
			} else if (entry.kind == 95) {
                // primary text only
                builder.get2LineText().setPrimaryText(entry.text1);
				builder.get2LineText().setSecondaryTextVisibility(View.GONE);
            } else {
                builder.setListItem2Text(entry.text1, entry.text2);
            }
            if (null != builder.get2LineText()) {
				// Kind 7 entries, created by newFindPostalEntry, let the address wrap over several
				// lines; all other kinds are forced back to a single line because the row may be
				// recycled.
				if (entry.kind == 7) {

					builder.get2LineText().setSecondaryTextSingleLine(false);

                } else {
                    builder.get2LineText().setSecondaryTextSingleLine(true);
                }
            }

            // The stamp's primary text is text4 (for example the default-number indicator) and its
            // secondary text is text3.
            builder.setListItem2Stamp(entry.text4, entry.text3);
            if (null != builder.get2LineStamp()) {
                // Both empty hides the whole stamp. Otherwise an empty text4 removes the primary
                // line, while an empty text3 only makes the secondary line invisible so it keeps
                // its space; for example text4 "Default" with a null text3 shows the stamp with
                // its primary line only.
                if (TextUtils.isEmpty(entry.text3) && TextUtils.isEmpty(entry.text4)) {
                    builder.get2LineStamp().setVisibility(View.GONE);
                } else {
                    builder.get2LineStamp().setPrimaryTextVisibility(
                            TextUtils.isEmpty(entry.text4) ? View.GONE : View.VISIBLE);
                    builder.get2LineStamp().setSecondaryTextVisibility(
                            TextUtils.isEmpty(entry.text3) ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }

        /**
         * setting LeftIcon
         * @param view current View will be bind
         * @param entry current ViewEntry to bind
         */
        private void bindLeftIconView(View view, ViewEntry entry) {
            if (null == mContext || null == entry) {
                return;
            }

            HtcListItemBuilder builder = (HtcListItemBuilder) view;
            // A leftIconId of -1 means the entry has no fixed icon resource; for kinds 34 to 37
            // the icon is taken from the app that handles entry.intent, and that drawable is
            // assumed to be a BitmapDrawable when it is scaled.
            if (-1 == entry.leftIconId) {
				if (36 == entry.kind || 35 == entry.kind || 34 == entry.kind || 37 == entry.kind) {
                    Drawable db = ContactsUtils.getIntentIcon(mContext, entry.intent);
                    int fIconSize = (int) mContext.getResources().getDimension(R.dimen.contact_detail_im_icon_size);
					if (db != null) {
                        BitmapDrawable bd = (BitmapDrawable) db;
                        Bitmap b = Bitmap.createScaledBitmap(bd.getBitmap(), fIconSize, fIconSize, false);
                        builder.getLeftImage().setIconDrawable(new BitmapDrawable(mContext.getResources(), b));
                    }
                }

            } else {
                // RCS entries (kind 46, from newRcsChatEntry or newRcsFileTransferEntry) have
                // their icon resource rescaled to the IM icon size while the RCS service is on; a
                // non-bitmap drawable falls back to the plain resource.
                if (RCSeUtils.getRCSServiceStatus() && entry.kind == 46 && entry.leftIconId > 0) {
                    // create a scale icon for RCSe 
                    Drawable db = mContext.getResources().getDrawable(entry.leftIconId);
                    int fIconSize = (int) mContext.getResources().getDimension(R.dimen.contact_detail_im_icon_size);
                    if (db != null && db instanceof BitmapDrawable) {
                        BitmapDrawable bd = (BitmapDrawable) db;
                        Bitmap b = Bitmap.createScaledBitmap(bd.getBitmap(), fIconSize, fIconSize, false);
                        builder.getLeftImage().setIconDrawable(new BitmapDrawable(mContext.getResources(), b));
                        
                    } else {
                        if (DEBUG) Log.v(TAG,"fail to create a scale RCSe icon");
                        builder.getLeftImage().setIconResource(entry.leftIconId);
                    }

                } else {
                    builder.getLeftImage().setIconResource(entry.leftIconId);
				// A hidden icon becomes INVISIBLE rather than GONE, so the text stays aligned with
				// rows that do show an icon; setupEntryLeftIconVisibility clears the flag on every
				// entry after the first.
				if (!entry.leftIconVisibility) {
                        builder.getLeftImage().setVisibility(View.INVISIBLE);
				} else if (true == entry.leftIconVisibility && entry.leftIconId > 0) {
                        builder.getLeftImage().setVisibility(View.VISIBLE);
                        builder.getLeftImage().setColorOn(true);
                    }
                }
            }
        }

        /**
         * setting RightIcon
         * @param view current View will be bind
         * @param entry current ViewEntry to bind
         */
        private void bindRightIconView(View view, ViewEntry entry) {
            // With no right icon, the button, the divider and the second button are all turned
            // off, because a recycled row may still show them.
            if (-1 == entry.rightIconId) {
                HtcListItemBuilder builder = (HtcListItemBuilder) view;
                if (null != builder) {
                    HtcIconButton rightIV = builder.getRightIconButton();
                    if (null != rightIV) {
                        rightIV.setVisibility(View.GONE);
                    }
					builder.setVerticalDividerEnabled(false);
					builder.setRightIconButton2Enabled(false);
                }
            } else {
                HtcListItemBuilder builder = (HtcListItemBuilder) view;
                if (null != builder) {
                    HtcIconButton rightIV = builder.getRightIconButton();
					if (null != rightIV) {
						if (entry.rightIconId == -1) {
							rightIV.setVisibility(View.GONE);
							builder.setVerticalDividerEnabled(false);
						} else {
							rightIV.setVisibility(View.VISIBLE);
							rightIV.setIconResource(entry.rightIconId);
							// On phone rows the right icon is a tappable message action, so it
							// gets a TalkBack description and a touch area widened by the
							// click-gap dimension.
							if (45 == entry.kind) {
								rightIV.setClickable(true);
								rightIV.setContentDescription(ResourcesUtils
										.getTalkBackString(R.string.talkback_send_message));
								int gapForRL = (int) mContext.getResources().getDimension(R.dimen.iconbuttion_click_gap);
                                HtcListItemBuilder.setDelegate(rightIV, gapForRL);

								// Tint the icon green when the number is RCS capable.
								if (FeatureUtil.isTMOUSEABBehavior() && RCSeUtils.getRCSServiceStatus() && mContext != null
										&& mContext.getResources() != null) {
									Drawable db = mContext.getResources().getDrawable(entry.rightIconId);
									if (db != null) {
										// RCS-capable numbers get the parsed color with SRC_IN,
										// which recolours the icon's opaque pixels; other numbers
										// have the filter cleared so a recycled drawable loses any
										// earlier tint.
										if (entry.isRCSCapable) {
											db.mutate().setColorFilter(Color.parseColor("#37ad70"),
													PorterDuff.Mode.SRC_IN);
											rightIV.setIconDrawable(db);
										} else {
											db.mutate().setColorFilter(null);
											rightIV.setIconDrawable(db);
										}
									}
								}
                            } else if (17 == entry.kind) {
                                rightIV.setClickable(true);
                                int gapForRL = (int) mContext.getResources().getDimension(R.dimen.iconbuttion_click_gap);
                                HtcListItemBuilder.setDelegate(rightIV, gapForRL);
                                if (entry.data != null && entry.data instanceof View.OnClickListener) {
                                    setRightIconViewOnClickListener(builder, entry, (View.OnClickListener) entry.data);
                                }
                            } else {
                                // For every other kind the icon is only decorative, so taps go to
                                // the row itself.
                                rightIV.setClickable(false);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Sets right icon view click listener
         * @param view
         * @param entry
         * @param ocl
         */
        private void setRightIconViewOnClickListener(View view, ViewEntry entry, View.OnClickListener ocl) {
            // Only HtcListItemBuilder rows are wired; the vertical divider is switched on only
            // when a listener was actually attached, so a null listener leaves the row as it was.
            if ( view instanceof HtcListItemBuilder) {
                HtcListItemBuilder builder = (HtcListItemBuilder) view;
                if (null != builder) {
                    HtcIconButton rightIV = builder.getRightIconButton();
					if (rightIV != null && ocl != null) {
                        rightIV.setOnClickListener(ocl);
                        builder.setVerticalDividerEnabled(true);
                    }
                }
            }        	
        }

        /**
         * Binds information entries, f.ex: Company, Department, ...
         * @param view current View will be bind
         * @param entry current ViewEntry to bind
         */
        boolean bindInformationView(View view, ViewEntry entry) {
            // Text first, then the right icon; in the VzW 2016 my-contact screen the video and
            // voice buttons are bound afterwards and override what bindRightIconView set. Always
            // reports the row as handled.
            bindCenterTextView(view, entry);
            bindRightIconView(view, entry);

            if (FeatureUtil.supportVzW2016VoLTEUI() && mContext instanceof MyContactLayerCarouselActivity) {
                bindVideoCallButtonInMyProfile(view, entry);
            }

            return true;
        }

        void bindVideoCallButtonInMyProfile(View view, final ViewEntry entry) {
            final HtcListItemBuilder builder = (HtcListItemBuilder) view;

            // Only phone data rows, matched by the phone_v2 mime type, keep call buttons; any
            // other row hides both buttons and the divider, since the layout from newView includes
            // them.
            if (!"vnd.android.cursor.item/phone_v2".equals(entry.mimetype)) {
                builder.getRightIconButton().setVisibility(View.GONE);
                builder.setVerticalDividerEnabled(false);
                builder.setRightIconButton2Enabled(false);
            } else {
                builder.getRightIconButton().setVisibility(View.VISIBLE);
                builder.setVerticalDividerEnabled(true);
                // The voice button dials text2 as a tel: URI with CALL_PRIVILEGED, in a new task
                // excluded from recents; the entry is captured, so the number is read when the
                // button is tapped.
                builder.getRightIconButton().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String number = entry.text2;
                        Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", number, null));
                        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                        intent.setFlags(flags);
                        ContactsUtils.makePhoneCall(mContext, intent);
                    }
                });

                // The VideoCall button will be shown if SIM is VoLTE capable and provisioned
                if (entry.isVolteVideoCallAvailable && SipPresenceServiceSettings.isVideoCallProvisioned()) {
                    builder.setRightIconButton2Enabled(true);

                    if (SipPresenceServiceSettings.isVoLTEVideoCallingFunctionEnabledFromCache()) {
                        builder.getRightIconButton2().setAlpha(1.0f);
                    } else {
                        builder.getRightIconButton2().setAlpha(0.5f);
                    }

                    builder.getRightIconButton2().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String number = entry.text2;
                            Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", number, null));
                            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
                            intent.setFlags(flags);

                            // The video intent gets the video-call extras and is sent through
                            // DialUtils.callDirectly instead of ContactsUtils.makePhoneCall.
                            ContactsUtils.appendExtraForVideoCallIntent(intent);
                            DialUtils.callDirectly(intent);
                        }
                    });
                } else {
                    builder.setRightIconButton2Enabled(false);
                }
            }
        }

        /**
         * Binds a multi line text entry for notes.
         */
        boolean bindMultipleLineNoteView(View view, ViewEntry entry) {
            // A null builder or missing text view leaves the row untouched but still reports it as
            // handled.
            HtcListItemBuilder builder = (HtcListItemBuilder) view;
            HtcListItem2LineTextIcon text = builder != null ? builder.get2LineText() : null;
            if (text != null) {
                text.setPrimaryText(entry.text1);
                text.setSecondaryText(entry.text2);
                text.setSecondaryTextSingleLine(false);

                // Pick out URLs and phone numbers from this entry.
                Linkify.addLinks(text.getSecondaryTextView(), Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            }
            return true;
        }

        /**
         * Binds communication entries: left icon, center text and right icon.
         * @param view current View will be bind
         * @param entry current ViewEntry to bind
         */
        boolean bindCommunicationView(View view, ViewEntry entry) {
            // Left icon, centre text and right icon are bound in that order; bindRightIconView may
            // attach a listener, and bindView then adds the phone-specific buttons afterwards.
            bindLeftIconView(view, entry);
            bindCenterTextView(view, entry);
            bindRightIconView(view, entry);
            return true;
        }

    };

    /**
     * A single entry in the contact detail list.
     */
    public static class ViewEntry extends HtcContactDetailAdapter.Entry {
    	/**
    	 * These values are what getItemViewType returns and must stay between 0 and
    	 * getViewTypeCount() - 1.
    	 */
    	public static final int VIEW_TYPE_LABEL = 0;
        public static final int VIEW_TYPE_COMMUNICATION = 1;
        public static final int VIEW_TYPE_INFORMATION = 2;
        public static final int VIEW_TYPE_CUSTOM = 3;
		public static final int VIEW_TYPE_MY_CONTACT_OPTION = 4;		
        static final int VIEW_TYPE_INFORMATION_NOTES = 5;
        static final int VIEW_TYPE_MY_CONTACT_EMPTY_HINT = 6;
		static final int VIEW_TYPE_MY_CONTACT_EMPTY_ACTION = 7;
		static final int VIEW_TYPE_MY_CONTACT_VOLTE_SETTING_ACTION = 8;
		/**The view type for MyStory SIM number view (with SIM number linking to video call capability)*/
		static final int VIEW_TYPE_SIM_NUMBER_WITH_CAPABILITY = 9;
       
		/**
		 * Shared singletons: getView compares them by identity and the label checks compare their
		 * separate ID strings, so entries must use these instances rather than new ones.
		 */
		public static final SimpleHtcListItemSeparable ENTRY_TYPE_LABEL = new SimpleHtcListItemSeparable("label", false);
		public static final SimpleHtcListItemSeparable ENTRY_TYPE_COMMUNICATION = new SimpleHtcListItemSeparable("communication", true);
        public static final SimpleHtcListItemSeparable ENTRY_TYPE_INFORMATION = new SimpleHtcListItemSeparable("information", true);
		public static final SimpleHtcListItemSeparable ENTRY_TYPE_MY_CONTACT_OPTION = new SimpleHtcListItemSeparable("my_contact_option", true);

        Intent auxIntent = null;
		Intent iconIntent = null;
        /**
         * The action for the entry, set by the factories, for example CALL_PRIVILEGED for phones,
         * ACTION_VIEW for RCS and postal entries, or a send-email intent.
         */
        public Intent intent;
        public boolean isVolteVideoCallAvailable = false;
        /**
         * Defaults are chosen so that a phone entry's video button is shown and not disabled
         * unless the code creating the entry clears isNumberValidForVoLTE or
         * isVideoCallProvisioned.
         */
        public boolean isNumberValidForVoLTE = true;
        public boolean isVideoCallEnabled = false;
        public boolean isVideoCallProvisioned = true;
        public boolean toCheckVolteCheckBox;
        public boolean isVolteDisableByNetwork = false;

        /**
         * Assigned by newView for kind 100 rows and written by bindMyProfileVoLTESettingView.
         */
        public HtcCheckBox volteCheckbox;
        public boolean isVoLTEEnabled = false;
		/**
		 * Entries default to information; factories that build actionable rows switch this to
		 * ENTRY_TYPE_COMMUNICATION.
		 */
		public SimpleHtcListItemSeparable entry_type = ENTRY_TYPE_INFORMATION;
        /**
         * Set by bindView to the row the entry was last drawn in.
         */
        public View view;
        /**
         * Used as the second tie-breaker in compareEntryPriority and DeDuplicatePhoneEntries,
         * after isPrimary.
         */
        public boolean editable = false;
                     
        /**
         * Obtains a label entry when the given string is not empty.
         */
        static ViewEntry getLabelEntry(String string) {
            // Returns null for a null or empty string, so callers must check the result before
            // adding it to the list; the entry is disabled so the label row cannot be tapped.
            ViewEntry entity = null;
            if (!TextUtils.isEmpty(string)) {
                entity = new ViewEntry();

                entity.entry_type = ENTRY_TYPE_LABEL;
                entity.text1 = string;
                entity.enabled = false;
            }
            return entity;
        }

    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only adds a debug trace; setup of the list happens in onCreateView and in subclasses.
		if (DEBUG) Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
    }

	/**
	 * Build UI Contents entries(not include metadata entry)
	 */
    protected abstract void buildEntries();
    /**
     * Back end data has been changed, notify the UI
     */
    protected abstract void dataChanged();
    
    /**
     * Subclass should implements this and returns the edit intent
     */
    protected abstract Intent getEditIntent();

    /**
	 * Inflates the content view of this fragment.
	 */
	protected View getContentViewLayout(LayoutInflater inflater) {
		// Subclasses can supply another layout; onCreateView looks up R.id.photo in whatever this
		// returns.
		return inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mPhoto is taken from the inflated layout here, which is why the photo setters only work
		// after this method has run.
		View view = getContentViewLayout(inflater);
        mPhoto = (ImageView) view.findViewById(R.id.photo);
        return view;
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }   
    
    protected void addSeparatorHeader(int nSeparatorHeaderText) {
        // The separator is built with the application context and tagged as a label, matching the
        // rows newView creates for label entries.
        HtcListItemSeparator separatorView = new HtcListItemSeparator(mAppContext);
        separatorView.setText(0,
                getResources().getString(nSeparatorHeaderText));
        mSeparatorHeader = separatorView;
        mSeparatorHeader.setTag(ViewEntry.ENTRY_TYPE_LABEL);
        // The header is added only when the list has none yet and is not selectable; addHeaderView
        // can throw IllegalStateException (older ListView versions reject headers once an adapter
        // is set), which is only logged while mSeparatorHeader stays assigned.
        try {
            if (mList.getHeaderViewsCount() == 0)
                mList.addHeaderView(mSeparatorHeader, null, false);
        } catch (IllegalStateException ise) {
            Log.w(TAG, "addSeparatorHeader addHeaderView failed", ise);
        }
    }

	/**
	 * True once addSeparatorHeader has run, even if adding the header to the list failed.
	 */
	protected boolean hasSeparatorHeader() {
		return mSeparatorHeader != null;
	}

    protected void addHeaderView(View v) {
        // Skips the call when the list or view is missing; the header is added with the ListView
        // defaults.
        if (null != mList && null != v) {
            mList.addHeaderView(v);
        }
    }


    protected int getHeaderViewsCount() {
        // Reports 0 before the list exists, so callers can offset positions without a null check.
        if (null != mList) {
            return mList.getHeaderViewsCount();
        }
        return 0;
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        try {
            ViewEntry item = mAdapter.getItem(position);
            Intent actionIntent = null;
            if (actionIntent != null) {
                startActivity(actionIntent);
            }
        } catch (Exception e) {
        }
    }    
            
    @Override
    public void onDestroyView() {
        if (DEBUG) Log.d(TAG, "onDestroyView");
        // The parent is torn down first, then the adapter and entry list are released; mSections
        // becomes null and is not reallocated in the shown code.
        super.onDestroyView();
        if (mAdapter != null) {
            mAdapter = null;
        }

        if (mSections != null) {
            mSections.clear();
            mSections = null;
        }
    }

	/**
	 * Debug messages passed here are discarded.
	 */
	protected static void dLog(String message) {
		// No-op.
	}

	protected static void eLog(String message) {
		Log.e(TAG, message);
    }

    /**
     * Logs the message and closes the screen through finishSelf.
     */
    protected void error(String msg) {
        Log.e(TAG, msg);
        finishSelf();

    }

    /**
     * Default for subclasses: no default number is called and false is returned.
     */
    protected boolean callDefaultNumber() {
        return false;
    }

    /**
     * Default for subclasses that do not build a separate entry list: null.
     */
    protected ArrayList<ViewEntry> buildNewEntries() {
        return null;
    }

    protected Intent getAddSpeedDialIntent(String id) {
        // Forwards with aggregation id 0 and number type -1.
        return getAddSpeedDialIntent(0, -1, id);
    }

    /**
     * The returned intent only carries the DEFAULT category and getContactUri() as its data.
     */
    protected Intent getAddSpeedDialIntent(long aggregationCursorId, int defaultNumberType, String defaultNumber) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(getContactUri());
        return intent;
    }

    /**
     * Positive means entry1 ranks higher. Null ranks lowest, then isPrimary decides, then
     * editable, then the social network weight. Example: two non-primary, non-editable entries
     * with socialnetworkType 0 and 2 get weights 5 and 1, so the result is 1 and entry1 wins.
     */
    protected static int compareEntryPriority(ViewEntry entry1, ViewEntry entry2){
        int result = 0;
        if(entry1 == null && entry2 == null){ 
            result = 0;
        }else if(entry1 == null){
            result = -1;
        }else if(entry2 == null){
            result = 1;
        }else if(entry1.isPrimary && !entry2.isPrimary){
            result = 1;
        }else if(!entry1.isPrimary && entry2.isPrimary){
            result = -1;
        }else if(entry1.editable && !entry2.editable){
            result = 1;
        }else if(!entry1.editable && entry2.editable){
            result = -1;
        }else{
            int nWeight1 = getTypeWeight(entry1.socialnetworkType);
            int nWeight2 = getTypeWeight(entry2.socialnetworkType);
            if(nWeight1 > nWeight2) {
                result = 1;
            }else if(nWeight1 < nWeight2){
                result = -1;
            }else{
                result = 0;
            }
        }
        return result;
    }
    
    /**
     * Maps types 0, 1, 4, 3 and 2 to weights 5 down to 1; any other value gets -1 and loses to all
     * of them.
     */
    protected static int getTypeWeight(long lType){
        int nWeight = -1;
        if(0 == lType){
            nWeight = 5;
        }else if(1 == lType) {
            nWeight = 4;
        }else if(4 == lType) {
            nWeight = 3;
        }else if(3 == lType) {
            nWeight = 2;
        }else if(2 == lType) {
            nWeight = 1;
        }
        
        return nWeight;
    }
        
    /**
     * Only creates the listener; it takes effect once setListViewOnScrollListener installs it.
     */
    protected void setupListViewOnScrollListener(){
        // Collapse the parallax effect of the visual header while the list is scrolling.
        mOsl = new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Works only while list position 0 (which includes header views) is on screen and
                // is an HtcProportionalLayout with an only_one_child view.
                if(firstVisibleItem == 0 && view.getChildCount() >0){
                    View visualHerderView = view.getChildAt(firstVisibleItem);

                    if(visualHerderView != null && visualHerderView instanceof HtcProportionalLayout){
                        View v = visualHerderView.findViewById(R.id.only_one_child);
                        if(v != null){
                            int visualHerderHeight = visualHerderView.getMeasuredHeight();
                            // The interpolator is created once with the header height measured at
                            // the first scroll and then kept, so a later change in height does not
                            // rebuild it.
                            if(mVisualHeaderInterpolator == null){
                                mVisualHeaderInterpolator = new VisualHeaderInterpolator(visualHerderHeight);
                            }
                            // The header's top is 0 or negative while it scrolls away; for example
                            // a top of -120 gives a scroll amount of 120, the interpolated
                            // fraction times the header height becomes the Y offset, and moving
                            // the inner child by it gives the parallax.
                            int scrollAmount = -visualHerderView.getTop();
                            float movement = mVisualHeaderInterpolator.getInterpolation(scrollAmount) * visualHerderHeight;
                            v.setTranslationY(movement);
                        }
                    }
                }
            }};
    }
    
    protected void setListViewOnScrollListener(){
        // Installs whatever mOsl holds; before setupListViewOnScrollListener runs that is null,
        // which clears any scroll listener.
        if(mList != null){
            mList.setOnScrollListener(mOsl);
        }
    }
    
    /**
     * Enlarges the touchable area of the delegate view by a gap on each side.
     * 
     * @param delegate the target View
     * @param gap (unit in pixel), amount of extension to the outside of
     *            delegate.
     */
    private static void enlargeTouchArea(final View delegate, final int gap) {
        final View parent = (View)delegate.getParent();
        // Posted to the parent so the hit rectangle is read after layout. Example: a rect of
        // (100,20,140,60) with a gap of 10 becomes (90,10,150,70). The parent holds a single
        // TouchDelegate, so this replaces any earlier one.
        parent.post(new Runnable() {

            @Override
            public void run() {
                Rect delegateArea = new Rect();
                delegate.getHitRect(delegateArea);
                delegateArea.top -= gap;
                delegateArea.bottom += gap;
                delegateArea.left -= gap;
                delegateArea.right += gap;
                parent.setTouchDelegate(new TouchDelegate(delegateArea, delegate));
            }
        });
    }

    /**
     * Creates a phone number entry.
     */
    public static ViewEntry newPhoneEntry(Context context, String phone_name, String phoneNumber,
            long id, Uri personUri, int phone_type, boolean isDefaultNumber) {
        // Same as the full overload with RCS capability set to false.
        return newPhoneEntry(context, phone_name, phoneNumber, id, personUri,
                phone_type, isDefaultNumber, false);
    } 

    /**
     * Creates a phone number entry.
     * @param isRCSCapable whether the number is RCS capable
     */
    public static ViewEntry newPhoneEntry(Context context, String phone_name, String phoneNumber, 
            long id, Uri personUri, int phone_type, boolean isDefaultNumber, boolean isRCSCapable) {
        ViewEntry entry = null;

		// A null context yields null, so callers must check before adding the result.
		if (context != null) {
		entry = new ViewEntry();

        String label = phone_name;
        entry.text1 = label;
        entry.text2 = phoneNumber;
        entry.id = id;
        entry.uri = personUri;
        entry.leftIconId = ResourcesUtils.ActionIcon.getActionMobileIcon();
        entry.kind = 45;
        entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
        // text4 is the default-number indicator, which bindCenterTextView shows in the stamp;
        // non-default numbers leave it null so the stamp line hides.
        entry.text4 = isDefaultNumber ? context.getResources().getString(
              R.string.phone_default_indicator) : null;
        entry.typeOfPhoneType = phone_type;
        Uri uri = personUri;
        // For a managed user the call targets a dial URI built from the number instead of the
        // contact URI.
        if (ContactsUtils.isManagedUser(context)) {
            uri = DialUtils.makeDialUri(phoneNumber);
        }
        entry.intent = new Intent("android.intent.action.CALL_PRIVILEGED", uri);
        entry.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        entry.intent.putExtra("type_phone_type", entry.typeOfPhoneType);

        // isPrimary feeds the de-duplication helpers, which keep the default number over an equal
        // non-default one.
        entry.isPrimary = isDefaultNumber;
        entry.isRCSCapable = isRCSCapable;
		}

        return entry;
    }

    /**
     * Create the ViewEntry for the RCSe chat icon
     * 
     * @return the ViewEntry representing the RCSe chat icon
     */
    public static ViewEntry newRcsChatEntry(Context context, String label, String id, boolean isPrimary, long priorityOfRcs, Uri personUri) {
        // context is only used for the default indicator, but it must be non-null whatever the
        // flag because the argument is evaluated only when isPrimary is true; id holds the RCS
        // priority rather than a row id.
        ViewEntry entry = new ViewEntry();
        entry.leftIconId = ResourcesUtils.IndicatorIcon.getRcsChatIcon();
        entry.text1 = label;
        entry.text2 = id;
        entry.text4 = isPrimary ? context.getResources().getString(R.string.phone_default_indicator) : null;
        entry.isPrimary = isPrimary;
        entry.id = priorityOfRcs;
        // Kind 46 makes bindLeftIconView rescale the chat icon while the RCS service is on.
        entry.kind = 46;
        entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;

        Intent intent_launch_rcs_imsession = new Intent();
        intent_launch_rcs_imsession.setAction(Intent.ACTION_VIEW);
        intent_launch_rcs_imsession.setDataAndType(personUri, "vnd.android.cursor.item/com.htc.rcs.capability.im-session");
        entry.intent = intent_launch_rcs_imsession;
        return entry;
    }

    /**
     * Create the ViewEntry for the RCSe file transfer icon
     * 
     * @return the ViewEntry representing the RCSe file transfer icon
     */
    public static ViewEntry newRcsFileTransferEntry(Context context, String label, String id, boolean isPrimary, long priorityOfRcs, Uri personUri) {
        // Same shape as the chat entry; only the icon and the mime type of the VIEW intent differ.
        ViewEntry entry = new ViewEntry();
        entry.leftIconId = ResourcesUtils.IndicatorIcon.getRcsFileTranserferIcon();
        entry.text1 = label;
        entry.text2 = id;
        entry.text4 = isPrimary ? context.getResources().getString(R.string.phone_default_indicator) : null;
        entry.isPrimary = isPrimary;
        entry.id = priorityOfRcs;
        entry.kind = 46;
        entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
       
        Intent intent_launch_rcs_filecast = new Intent();
        intent_launch_rcs_filecast.setAction(Intent.ACTION_VIEW);
        intent_launch_rcs_filecast.setDataAndType(personUri, "vnd.android.cursor.item/com.htc.rcs.capability.file-transfer");
        entry.intent = intent_launch_rcs_filecast;

        return entry;
    }

    /**
     * Create the ViewEntry for an email address.
     * 
     * @return the ViewEntry representing the email address. 
     */
    public static ViewEntry newEmailEntry(Context context,
            Uri personUri, long contactMethodsColumnId, int actionIcon, String label, String data, int kind){
        // Same as the full overload with the default flag set to false.
        return newEmailEntry(context, personUri, contactMethodsColumnId, actionIcon, label, data, kind, false);
     }
    /**
     * Create the ViewEntry for an email address.
     * 
     * @return the ViewEntry representing the email address. 
     */
    protected static ViewEntry newEmailEntry(Context context,
            Uri personUri, long contactMethodsColumnId, int actionIcon, String label, String data, int kind, boolean isDefaultNumber) {
        ViewEntry entry = new ViewEntry();
        
        // The URI is personUri plus "contact_methods" plus the row id, and stays null when there
        // is no person URI.
        entry.uri = null;
        if (personUri != null) {
            Uri contentMethodsUri = Uri.withAppendedPath(personUri, "contact_methods");
           
            entry.uri = ContentUris.withAppendedId(contentMethodsUri, contactMethodsColumnId);
        }
        entry.leftIconId = ResourcesUtils.ActionIcon.getActionEmailIcon();
        // The type-based display label is only used when no custom label is given; a non-empty
        // label always replaces it.
        StringBuffer display = new StringBuffer(Contacts.ContactMethods.getDisplayLabel(context, 
                Contacts.KIND_EMAIL, kind, label));
        String labelText = display.toString();
        if (!TextUtils.isEmpty(label)) {
            labelText = label;
        }
        entry.text1 = labelText;
        entry.text2 = data;
        entry.text4 = isDefaultNumber ? context.getResources().getString(R.string.phone_default_indicator) : null;

        entry.id = contactMethodsColumnId;
        // This overload leaves entry_type at its information default, so its rows are tagged
        // differently from the communication-type overload below.
        entry.kind = 5;
        entry.isPrimary = isDefaultNumber;
        Intent actionIntent = ContactsUtils.getIntentSendEmail(data);
		entry.intent = actionIntent;
        return entry;
    }

	protected static ViewEntry newEmailEntry(Context context, String label, String email_info,
											 boolean isPrimary, long contactMethodsColumnId, String name) {
        ViewEntry entry = new ViewEntry();
        entry.leftIconId = ResourcesUtils.ActionIcon.getActionEmailIcon();
        entry.text1 = label;
        entry.text2 = email_info;
        entry.text4 = isPrimary ? context.getResources().getString(R.string.phone_default_indicator) : null;
        entry.kind = 5;
        entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
        entry.isPrimary = isPrimary;
        entry.id = contactMethodsColumnId;
		Intent actionIntent;
		// With a display name the email intent gets a well-formed address that combines name and
		// address; otherwise the bare address is used.
		if (!TextUtils.isEmpty(name)) {
			actionIntent = ContactsUtils
					.getIntentSendEmail(MailUtils
							.getWellFormedEmailAddress(
									name,
									email_info));
		} else {
        actionIntent = ContactsUtils.getIntentSendEmail(email_info);
		}
		entry.intent = actionIntent;
        return entry;
    }

	/**
	 * Create the ViewEntry for a postal address.
	 * 
	 * @param uriOfPerson
	 *            -- the Uri of this person
	 * @param idOfPostal
	 *            -- the row Id of the postal data
	 * @param leftIconId
	 *            -- the icon of the entry
	 * @param labelOfTypeAddress
	 *            - the label of the address type
	 * @param addressString
	 *            - fully formated address
	 * @param addressType
	 *            - what type is this address?
	 * @return the ViewEntry representing the postal address
	 */
    protected static ViewEntry newFindPostalEntry(
    		Uri uriOfPerson,
    		long idOfPostal,
			int leftIconId, String labelOfTypeAddress,
			String addressString, int addressType) {
        ViewEntry entry = new ViewEntry();
        // The entry's intent views the formatted address string, and kind 7 makes
        // bindCenterTextView let that address wrap.
        entry.intent = StructuredPostalUtils.getViewPostalAddressIntent(addressString);
		entry.uri = uriOfPerson;
        entry.leftIconId = leftIconId;
        entry.text1 = labelOfTypeAddress;
        entry.text2 = addressString;
        entry.kind = 7;
        entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;

        return entry;
    }
    

    /**
     * get Intent for viewing the postal data row
     * @param entryUri
     * @param id row Id of the postal data
     * @return the view intent, or null
     */
    protected static Intent getFindGoogleMap(Uri entryUri, long id) {
        Intent intentPostal = null;
        // Returns null unless a URI is given and the row id is positive; the view intent points at
        // the StructuredPostal row with that id, and entryUri is only used in this check.
        if ((entryUri != null) && (id > 0)) {
            Uri postalUri = ContentUris.withAppendedId(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, id);
            intentPostal = new Intent(Intent.ACTION_VIEW, postalUri);
        }
        return intentPostal;
    }

    protected static int getPostalDrawableById(int type) {
        // The type is not consulted; every address type gets the same location icon.
        return ResourcesUtils.ActionIcon.getActionLocationIcon();
    }
    
    /**
     * Create the ViewEntry for an Instant Messaging account.
     * 
     * @return the ViewEntry representing the Instant Messaging account. 
     */
    protected static ViewEntry newImEntry(Context context,
            Uri personUri, long contactMethodsColumnId, String label, String account, int protocol) {
        // A disabled, intent-less entry of kind 10, shown with an information layout; protocol is
        // not used.
        ViewEntry entry = new ViewEntry();
        entry.text1 = label;
        entry.text2 = account;
        entry.uri = null;
        if (personUri != null) {
            Uri contentMethodsUri = Uri.withAppendedPath(personUri, "contact_methods");            
            entry.uri = ContentUris.withAppendedId(contentMethodsUri, contactMethodsColumnId);
        }
        entry.kind = 10;
        entry.enabled = false;

        return entry;
    }

    /**
     * get Drawable for IM type Service
     * @param protocol
     * @return
     */
    protected static int getImDrawableByProtocol(int protocol) {
        // Every protocol gets the same IM icon.
        return ResourcesUtils.ActionIcon.getActionImIcon();
    }

    protected static ViewEntry newGroupEntry(Context context, String groupInfo) {
        ViewEntry viewEntry;
		// An empty group string yields null so no empty group row appears.
		if (TextUtils.isEmpty(groupInfo)) {
            viewEntry = null;
        } else {
            viewEntry = new ViewEntry();
            viewEntry.text1 = context.getResources().getString(R.string.group);
            viewEntry.text2 = groupInfo;
            viewEntry.enabled = false;
            viewEntry.kind = 18;
        }
        return viewEntry;
    }

    protected static ViewEntry newOrganizationEntry(Context context, String company, String department, int kind) {
        ViewEntry viewEntry;

        // Both parts are joined with a space: company "Lab" with department "QA" gives "Lab QA", a
        // company alone gives "Lab " with a trailing space, and neither gives an empty string. The
        // caller's kind decides the layout through getViewTypeByKind.
        final String textCompany = context.getString(R.string.ContactEntryOrgLabel);
        final int kindCompany = kind;

        viewEntry = new ViewEntry();
        viewEntry.text1 = textCompany;
        StringBuilder orgBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(company)) {
            orgBuilder.append(company);
            orgBuilder.append(" ");
        }
        if (!TextUtils.isEmpty(department)) {
            orgBuilder.append(department);
        }
        viewEntry.text2 = orgBuilder.toString();
        viewEntry.kind = kindCompany;
        viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
        viewEntry.enabled = false;
        return viewEntry;
    }

    protected static ViewEntry newNotesEntry(Context context, String notes_info, Uri personUri) {
        ViewEntry viewEntry;
		// Empty notes yield null; kind 19 routes the entry to the wrapping, linkified notes row.
		if (TextUtils.isEmpty(notes_info)) {
            viewEntry = null;
        } else {
            viewEntry = new ViewEntry();
            viewEntry.text1 = context.getResources().getString(R.string.label_notes);
            viewEntry.text2 = notes_info;
            viewEntry.uri = personUri;
            viewEntry.leftIconId = -1;
            viewEntry.enabled = false;
            viewEntry.kind = 19;
            viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
        }
        return viewEntry;
    }

    protected static ViewEntry newLabelEntry(String string) {
        ViewEntry viewEntry;
        // Same result as ViewEntry.getLabelEntry, with a debug trace; null for empty input.
        if (TextUtils.isEmpty(string)) {
            viewEntry = null;
        } else {
            if (DEBUG) Log.d(TAG, "new label entry");
            viewEntry = new ViewEntry();

            viewEntry.entry_type = ViewEntry.ENTRY_TYPE_LABEL;
            viewEntry.text1 = string;
            viewEntry.enabled = false;
        }
        return viewEntry;
    }

    /**
     * Create the ViewEntry for a Birthday/Anniversary.
     * 
     * @param bFacebook true to read the date from milliseconds in data4,
     *            otherwise month and day are read from data13/data14
     * @return the ViewEntry representing the Birthday/Anniversary, or null
     */
    protected static ViewEntry newHtcEventEntry(
            Context context, String htcEventLabel, ContentValues values, boolean bFacebook) {
        ViewEntry viewEntry;
        try {
			// Null values yield null, and any exception during parsing is logged and also yields
			// null.
			if (values != null) {
				String htcEventInfo = null;
				Calendar cal = Calendar.getInstance();

				// The bFacebook path reads milliseconds from data4, builds a UTC Time at that
				// Julian day as a fallback, and prefers the year, month and day ContactsDate
				// extracts from the same value; ContactsDate months are 1-based, hence the minus
				// one.
				if (bFacebook) {
					Long eventInMillis = values
							.getAsLong("data4");
					if (eventInMillis != null) {
						Time timeEvent = new Time(Time.TIMEZONE_UTC);
						timeEvent.setJulianDay(Time.getJulianDay(
								eventInMillis, timeEvent.gmtoff));
						if (DEBUG) Log.d(TAG, "newHtcEventEntry timeAdjustForBDay.toString(): "
								+ timeEvent.toString());
						cal.setTimeZone(TimeZone.getTimeZone("UTC"));

						ContactsDate cBirthday = null;
						boolean canCreate;
						String dateStr = Long.toString(eventInMillis);
						canCreate = ContactsDate
								.canCreateContactsDate(dateStr);

						if (canCreate) {
							cBirthday = new ContactsDate(dateStr);
						}

						if (cBirthday != null && cBirthday.mCreateOK) {
							cal.set(cBirthday.getYear(),
									cBirthday.getMonth() - 1,
									cBirthday.getDays());
						} else {
							cal
									.setTimeInMillis(timeEvent
											.toMillis(false));
						}
						// date without weekday
						htcEventInfo = DateFormat
								.format(
										ContactsUtils.getDateFormatShortWithoutWeekday(context), cal)
								.toString();
					} else {
						htcEventInfo = null;
					}
				} else {
				// Otherwise month (data13, compared with Calendar.FEBRUARY so 0-based) and day
				// (data14) are set on the current calendar; a date is produced only when both are
				// present.
				Integer month = values
						.getAsInteger("data13");
				Integer day = values
						.getAsInteger("data14");
				if (null != day) {
					if (null != month) {
						int nMonth = month;
						int nDay = day;
						// February 29 needs a leap year to be displayed, so use 1972.
						if (Calendar.FEBRUARY == nMonth && 29 == nDay) {
							cal.set(Calendar.YEAR, 1972);
						}
						// The year is set before month and day; with a non-leap current year,
						// February 29 would roll over to March 1. For example month 1 and day 29
						// match Calendar.FEBRUARY and use 1972.
						cal.set(Calendar.MONTH, nMonth);
						cal.set(Calendar.DAY_OF_MONTH, nDay);
						htcEventInfo = ContactsUtils.getDateStringWithoutWeekday(context, cal.getTimeInMillis());
					}
				}
			}

				// An empty formatted date yields null, so a contact without a usable date gets no
				// row.
				if (TextUtils.isEmpty(htcEventInfo)) {
					viewEntry = null;
                } else {
                viewEntry = new ViewEntry();
                viewEntry.text1 = htcEventLabel;
                viewEntry.text2 = htcEventInfo;
                viewEntry.enabled = false;
                viewEntry.kind = 6;
                viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
				}
			} else {
            viewEntry = null;
			}
        } catch (Exception e) {
			Log.w(TAG, "newHtcEventEntry", e);
			viewEntry = null;
		}
		return viewEntry;
	}
    /**
     * Create the ViewEntry for a Birthday/Anniversary from a date in milliseconds.
     * @param context
     * @param htcEventLabel
     * @param htcEventInfo date in milliseconds as string
     * @param bFacebook
     * @return the ViewEntry, or null
     */
	protected static ViewEntry newHtcEventEntry(Context context,
			String htcEventLabel, String htcEventInfo, boolean bFacebook) {
        ViewEntry viewEntry;
		// The string must be a decimal millisecond count; a parse failure is logged and null
		// returned, for example "abc" yields null while "0" formats the epoch date. bFacebook is
		// not used here.
		if (!TextUtils.isEmpty(htcEventInfo)) {			
            long millisecondForBirthday;			
            try {				
                millisecondForBirthday = Long.parseLong(htcEventInfo);			
            } catch (NumberFormatException e) {			    
				Log.w(TAG, "newHtcEventEntry", e);
				return null;
            }			
			htcEventInfo = ContactsUtils.getDateStringWithoutWeekday(context, millisecondForBirthday);

            viewEntry = new ViewEntry();
            viewEntry.text1 = htcEventLabel;
            viewEntry.text2 = htcEventInfo;			
            viewEntry.enabled = false;			
            viewEntry.kind = 6;		
        } else {			
            viewEntry = null;	
        }	
        return viewEntry; 
    }

	/**
	 * Compares every pair by address, ignoring case; empty addresses never match.
	 */
	protected static void DeDuplicateMailEntries(ArrayList<ViewEntry> entities) {
        for (int j = 0; j < entities.size(); j++) {
            ViewEntry viewEntryCandidate1 = entities.get(j);

            for (int i = j + 1; i < entities.size(); i++) {
                ViewEntry viewEntryCandidate2 = entities.get(i);
				if (!TextUtils.isEmpty(viewEntryCandidate1.text2)
						&& !TextUtils.isEmpty(viewEntryCandidate2.text2)
						&& viewEntryCandidate1.text2
						.equalsIgnoreCase(viewEntryCandidate2.text2)) {

                    int nDebug = compareEntryPriority(viewEntryCandidate1, viewEntryCandidate2);
					// When the later entry does not outrank the earlier one it is removed and i
					// steps back, so the element that shifts into slot i is still compared.
					if (nDebug >= 0) { // remove the viewEntryCandidate which has lower priority
                        entities.remove(i);
                        i--;

					} else if (nDebug < 0) { // remove the viewEntryCandidate which has lower priority
                        
                        entities.remove(j);
                        j--;
                        break;
                    }

                }
            } // end of for (int i = j+1; i < list.size(); i++)
        } // end of for (int j = 0; j < list.size(); j++)
        
    }
    
	/**
	 * Entries match only when label and value are both equal, with two nulls counting as equal.
	 */
	public static void DeDuplicateEntries(ArrayList<ViewEntry> entities) {
		for (int j = 0; j < entities.size(); j++) {
			ViewEntry viewEntryCandidate1 = entities.get(j);

			for (int i = j + 1; i < entities.size(); i++) {
				ViewEntry viewEntryCandidate2 = entities.get(i);
				if (TextUtils.equals(viewEntryCandidate1.text1, viewEntryCandidate2.text1) &&
						TextUtils.equals(viewEntryCandidate1.text2, viewEntryCandidate2.text2)) {
					// A non-primary earlier entry is always the one removed, so of two equal
					// non-primary entries the later survives, while a primary earlier entry
					// removes its later copies.
					if (!viewEntryCandidate1.isPrimary) {
						entities.remove(j);
						j--;
						break;
					}
					entities.remove(i);
					i--;
				}
			} // end of for (int i = j+1; i < list.size(); i++)
		} // end of for (int j = 0; j < list.size(); j++)
	}

    public static void DeDuplicatePhoneEntries(ArrayList<ViewEntry> entities) {

		for (int j = 0; j < entities.size(); j++) {
            ViewEntry viewEntryCandidate1 = entities.get(j);
			// Entries without a number are dropped first; a null element is kept and never matched
			// against the others.
			if (viewEntryCandidate1 != null && viewEntryCandidate1.text2 == null) {//null entry
                entities.remove(j);
                j--;
                continue;
            }

            for (int i = j + 1; i < entities.size(); i++) {
                ViewEntry viewEntryCandidate2 = entities.get(i);
				if (viewEntryCandidate1 != null
						&& viewEntryCandidate2 != null) {
					// Numbers are compared with the phone-number comparison from HtcNonPublicAPIs,
					// so differently written forms of one number can match when the labels are
					// equal.
					if (TextUtils.equals(viewEntryCandidate1.text1,
							viewEntryCandidate2.text1)
							&& HtcNonPublicAPIs.HtcWrapPhoneNumberUtils
									.htc_compare(viewEntryCandidate1.text2,
											viewEntryCandidate2.text2)) {
						if ((viewEntryCandidate1.isPrimary && viewEntryCandidate2.isPrimary)
								|| (!viewEntryCandidate1.isPrimary && !viewEntryCandidate2.isPrimary)) {
							// With equal primary status an editable entry beats a read-only one.
							if (!viewEntryCandidate1.editable && viewEntryCandidate2.editable) {
                                entities.remove(j);
                                j--;
                                break;
							} else if (viewEntryCandidate1.editable && !viewEntryCandidate2.editable) {
                                entities.remove(i);
                                i--;
                            } else {
								// With editability also equal, the international form is kept.
								// Example: "5551234" (7 characters) before "+15551234" (9) removes
								// the shorter one because the longer starts with "+"; without a
								// plus the shorter one is kept, and for equal lengths the earlier
								// one survives only if it starts with "+".
								if (viewEntryCandidate1.text2.length() < viewEntryCandidate2.text2.length()) {
									if (viewEntryCandidate2.text2.startsWith("+")) {
										entities.remove(j);
										j--;
										break;
									}
									entities.remove(i);
									i--;
								} else {
									if (viewEntryCandidate1.text2.startsWith("+")) {
										entities.remove(i);
										i--;
									} else {
										entities.remove(j);
										j--;
										break;
									}
								}
							}
						} else if (viewEntryCandidate1.isPrimary) {
							entities.remove(i);
                            i--;
						} else { // remove the viewEntryCandidate which has lower priority                        
							entities.remove(j);
							j--;
							break;
						}
                    }

                }
            } // end of for (int i = j+1; i < list.size(); i++)
        } // end of for (int j = 0; j < list.size(); j++)
    }
    
	protected static void DeDuplicateHtcEventEntries(
			ArrayList<ViewEntry> entities) {

		for (int j = 0; j < entities.size(); j++) {
            ViewEntry viewEntryCandidate1 = entities.get(j);

            for (int i = j + 1; i < entities.size(); i++) {
                ViewEntry viewEntryCandidate2 = entities.get(i);
                
				// Events match when both label and date text are equal.
				if (TextUtils.equals(viewEntryCandidate1.text1,
						viewEntryCandidate2.text1)
						&& TextUtils.equals(viewEntryCandidate1.text2,
								viewEntryCandidate2.text2)) {

					// The earlier entry is removed whenever it has a right icon, so an entry with
					// rightIconId -1 is kept; if both are -1 the later copy is removed, and if
					// neither is, the later one survives.
					if (-1 != viewEntryCandidate1.rightIconId) { // remove the viewEntryCandidate which has lower priority
                        entities.remove(j);
                        j--;
                        break;
                    }

                    entities.remove(i);
                    i--;
                }
            } // end of for (int i = j+1; i < list.size(); i++)
        } // end of for (int j = 0; j < list.size(); j++)
    }

    /**
     * Hides the left icon of every entry except the first one.
     * @param entities the entries to update
     */
    public static void setupEntryLeftIconVisibility(ArrayList<ViewEntry> entities) {
		// Lists with one entry or none are left alone; index 0 keeps its flag, and every later
		// entry loses its left icon, which bindLeftIconView then makes INVISIBLE. Example: three
		// phone entries show the icon only on the first row.
		if (entities != null && 1 < entities.size()) {
            int nNumbers = entities.size();
			for (int i = 1; i < nNumbers; i++) {
                ViewEntry ve = entities.get(i);
				if (null != ve) {
                    ve.leftIconVisibility = false;
                }
            }
        }
    }

    /**
     * Creates an IM entry; it becomes a clickable communication entry when
     * its intent is supported.
     */
    protected static ViewEntry newImEntry(Context context,
            String label, String data, ContentValues value, long id) {
		// Starts as a disabled kind 10 entry, and becomes an enabled communication entry of kind
		// 37 only when an IM intent can be built and something handles it; the row id is set in
		// both cases.
		ViewEntry entity = new ViewEntry();
		entity.text1 = label;
		entity.text2 = data;
		entity.kind = 10;
		entity.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
		entity.enabled = false;
		entity.intent = ContactsUtils.buildImIntent(value);
		if (entity.intent != null && ContactsUtils.isSupport(context, entity.intent)) {
			entity.kind = 37;
			entity.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
			entity.enabled = true;
        }
		entity.id = id;
		return entity;
    }
    
    /**
     * Creates a SIP address entry.
     */
	protected static ViewEntry newSipAddressEntry(Context context,
			String phone_name,
			String phoneNumber,
			long id,
			Uri personUri,
			int phone_type,
			boolean isDefaultNumber) {
        ViewEntry entry = null;

		// A null context yields null; otherwise kind 38 places an ACTION_CALL on a sip: URI built
		// from the address in a new task.
		if (context != null) {
		entry = new ViewEntry();

        String label = phone_name;
        entry.text1 = label;
        entry.text2 = phoneNumber;
        entry.id = id;
        entry.uri = null;
        entry.leftIconId = ResourcesUtils.ActionIcon.getActionMobileIcon();
        entry.kind = 38;
        entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
        entry.text4 = isDefaultNumber ? context.getResources().getString(
              R.string.phone_default_indicator) : null;
        // The phone type is stored in type here, while newPhoneEntry stores it in typeOfPhoneType.
        entry.type = phone_type;
        entry.intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("sip",
              phoneNumber, null));
        entry.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        entry.isPrimary = isDefaultNumber;
		}

        return entry;
    }

    /**
     * Creates an entry that views the given data uri with the given mime type.
     */
    protected static ViewEntry newSkypEntry(String label, String data, Uri personUri, String mimeType, int kind, long id) {
        ViewEntry skypeEntry = new ViewEntry();
        // With leftIconId -1 and a kind from 34 to 37, bindLeftIconView takes the icon from the
        // app that handles this VIEW intent.
        skypeEntry.leftIconId = -1;

        skypeEntry.text1 = label;
        skypeEntry.text2 = data;
        skypeEntry.intent = new Intent(Intent.ACTION_VIEW);
        skypeEntry.intent.setDataAndType(personUri, mimeType);
        skypeEntry.kind = kind;
        skypeEntry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
        skypeEntry.id = id;
        skypeEntry.enabled = true;

        return skypeEntry;
    }

    /**
     * Some conditions should be checked to support the video call for VoLTE.
     * 1. Mobile data should be enabled or VoWiFi network present, or video telephony available.
     * 2. IMS should be registered.
     * 3. LTE or IWLAN network should be present, or video telephony available.
     * @param context
     * @return true: Video Call is allowed, otherwise returns false
     */
    public static boolean isVoLTEVideoCallingItemEnabled(Context context) {
        // All four conditions are read on every call, so the result follows the current network
        // state.
        boolean isMobileDataAllwd = ContactsUtils.isMobileDataEnabaledOrVoWifiNetwork(context);
        boolean isIMSRegistered = ContactsUtils.isIMSNetwrokRegistered(context);
        boolean isInLteAllwd = ContactsUtils.isInLTEOrIWLANNetwork(context);
        boolean isVideoAllwd = ContactsUtils.isVideoAvailable(context);

        Log.v(TAG, "VoLTE, isMobileDataOrVoWifiNetwork: " + isMobileDataAllwd + " isIMSRegistered: " + isIMSRegistered + " isInLTEOrIWLANNetwork: " + isInLteAllwd + ",isVideoTelephonyAvailable="+isVideoAllwd );

        // CMCC SKU: the mobile data condition is treated as satisfied.
        if(FeatureUtil.isCmccSku()) {
           // On CMCC SKUs the mobile data condition is forced to true.
           isMobileDataAllwd = true;
        }

        // IMS registration is always required; available video telephony can stand in for both the
        // data and the LTE checks. Example: data off, not on LTE, IMS registered and video
        // available gives (false or true) and true and (false or true), which is true.
        return ((isMobileDataAllwd || isVideoAllwd) && isIMSRegistered && (isInLteAllwd || isVideoAllwd));
    }

    protected void setPhotoEnable(boolean enable) {
    	// GONE also removes the photo's space from the layout; mPhoto must have been found in
    	// onCreateView.
    	if (enable) {
    		mPhoto.setVisibility(View.VISIBLE);
    	} else {
    		mPhoto.setVisibility(View.GONE);
    	}
    }
    /**
     * Sets the photo bitmap of this Fragment
     * @param bm
     */
    protected void setPhotoImage(Bitmap bm) {
    	// Requires the view from onCreateView; the bitmap is given to the ImageView directly.
    	mPhoto.setImageBitmap(bm);
    }

    /**
     * Same as the bitmap version, but loads a drawable resource id.
     */
    protected void setPhotoImage(int resourcedId) {
    	mPhoto.setImageResource(resourcedId);
    }

}
