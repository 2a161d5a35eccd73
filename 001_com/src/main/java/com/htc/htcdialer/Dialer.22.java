package com.htc.htcdialer;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HtcCdmaModifierWrapper;
import com.htc.htcdialer.util.PhotoUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.DialerListItem2LineText;
import com.htc.htcdialer.widget.DialerQuickTips;
import com.htc.htcdialer.widget.HtcListItemSeparatorWrapper;
import com.htc.htcdialer.widget.TwoButtonHtcListItem;
import com.htc.htcdialer.widget.keypadbtn.HtcKeypadBgBtn;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.IHtcListItemAutoMotiveControl;
import com.htc.lib1.cc.widget.quicktips.QuickTipPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class Dialer extends BaseSmartSearchList implements View.OnClickListener,
																	View.OnLongClickListener, View.OnTouchListener, View.OnKeyListener, TextWatcher,
																	EventDispatcher.Listener, IMethodInvokeListener, DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod {
	private ViewGroup mDialpad;
	private AccumulatorText mDigits;
	private View mVideoCallBtn;

	/**
	 * Runs the presence capability lookup off the UI thread, since it is a remote call. It holds
	 * the fragment weakly so a pending lookup doesn't keep a closed screen alive.
	 */
	private static class VzWVoLTENumberCapabilityCheckThread extends Thread {
		private WeakReference<Dialer> ref;
		private String phoneNumber;

		public VzWVoLTENumberCapabilityCheckThread(Dialer dialerInstance, String phoneNumber) {
			this.ref = new WeakReference<Dialer>(dialerInstance);
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void run() {
			Dialer dialerInstance = ref.get();
			if (dialerInstance != null) {
				Activity activity = dialerInstance.getActivity();
				if (activity != null && !activity.isFinishing()) {
					boolean isCapabilityCaple = false;

					// With no presence service, an empty number, a RemoteException or a null
					// result, the capability is false. The button is still updated, in its
					// disabled state.
					if (DialerApp.mPreseneceService != null
					        && !TextUtils.isEmpty(phoneNumber)) {
						Bundle result = null;
						try {
							result = DialerApp.mPreseneceService
							             .getCapability(phoneNumber);
						} catch (RemoteException e) {
							result = null;
						}

						if (result != null) {
							isCapabilityCaple = result
							                    .getBoolean(
							                        "video_capability",
							                        false);
						}
					}


					// View changes must go back to the UI thread. The runnable checks the activity
					// again, because it may have finished during the lookup.
					activity.runOnUiThread(new VerizonVTBunntonControlRunnable(
					                           dialerInstance, isCapabilityCaple));


				}
			}

		}

	}

	private static class VerizonVTBunntonControlRunnable implements Runnable {
		private WeakReference<Dialer> ref;
		private boolean isCapabilityCaple;

		public VerizonVTBunntonControlRunnable(Dialer dialerInstance,
		                                       boolean isCapabilityCaple) {
			this.ref = new WeakReference<Dialer>(dialerInstance);
			this.isCapabilityCaple = isCapabilityCaple;
		}

		@Override
		public void run() {
			Dialer dialerInstance = ref.get();
			if (dialerInstance != null) {
				final Activity activity = dialerInstance.getActivity();

				if (activity != null && !activity.isFinishing()) {
					dialerInstance
					.setVideoCallButtonEnabled(isCapabilityCaple);
					dialerInstance.showVideoCallButton(isCapabilityCaple);

					// The button may be both enabled and shown yet still draw as disabled when the
					// calling item setting is off. Only HtcKeypadBgBtn supports that look.
					boolean isEnable = isVerizonVoLTEVideoCallingItemEnabled(activity
					                                                         .getApplication());
					if (dialerInstance.mVideoCallBtn != null
					        && dialerInstance.mVideoCallBtn instanceof HtcKeypadBgBtn) {

						((HtcKeypadBgBtn) dialerInstance.mVideoCallBtn)
						.showFakeDisableDrawable(!isEnable);
					}
				}
			}
		}

	}

	private QueryHandler mQueryHandler;
	private Cursor mIpDialCursor = null;
	private ContentObserver mIpDialObserver = null;
	private Object mIpDialObserverLock = new Object();
	private boolean mIpDialDirty = false;

	private Configuration mCurConfig = null;

	private boolean mLowSignal = false;
	private boolean mImsOn = false;
	private boolean mWFCLowSignal = false;
	private boolean mWFCOn = false;

	private ArrayList<String> mIpDialListBySim2 = new ArrayList<String>();
	private ArrayList<String> mIpDialListBySim1 = new ArrayList<String>();

	private static class DialerQuickTipsListener implements DialerQuickTips.onUserQuickTipsListener {
		WeakReference<Dialer> mTarget;
		private int mBaseRecordCount;

		public DialerQuickTipsListener(Dialer fragment) {
			if (fragment != null) {
				mTarget = new WeakReference<Dialer>(fragment);
			}
		}

		@Override
		public void onDismiss() {
			if (mTarget != null) {
				Dialer fragment = mTarget.get();
			}
		}

		@Override
		public void onShowTips(QuickTipPopup tip, String quickTipKey) {
			if (mTarget != null) {
				Dialer fragment = mTarget.get();
				if (fragment != null) {
					Context context = fragment.getBaseContext();
					if (context != null) {
						Resources resources = context.getResources();
						if (resources != null) {
							if ("com.htc.htcdialer.accumulator".equals(quickTipKey)) {
								// The input hint only shows while the dialpad is visible. In
								// landscape it expands in direction 3, otherwise in direction 1.
								if (fragment.mDialpad != null && fragment.mDialpad.getVisibility() == View.VISIBLE) {
									String strText = resources.getString(R.string.quick_tips_input_hint);
									if (fragment.mDialpad != null && strText != null) {
										if (fragment.mCurConfig != null && Configuration.ORIENTATION_LANDSCAPE == fragment.mCurConfig.orientation) {
											tip.setExpandDirection(3);
										} else {
											tip.setExpandDirection(1);
										}
										tip.setText(strText);
										tip.showAsDropDown(fragment.mDialpad);
									}
								}
							} else if ("com.htc.htcdialer.vt_call".equals(quickTipKey)) {
								if (VoLteUtils.supportVoLteVideo()) {
									if (null != fragment.mVideoCallBtn) {
										String strText = resources.getString(R.string.quick_tips_volte_vt_call);
										tip.setExpandDirection(1);
										tip.setText(strText);
										tip.showAsDropDown(fragment.mVideoCallBtn);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private final Handler mMainHandler;

	private class MemoryControlReceiver extends BroadcastReceiver {

		public static final String ACTION_MEMORY_RELEASE_BY_MEMORY_LOW = "com.htc.intent.htccontacts.NOTIFY_MEMORY_LOW";

		@Override
		public void onReceive(Context context, Intent intent) {

			if (DialerApp.LOGGABLE) {
				Log.d("HtcDialer", "MemoryControlReceiver()...");
			}
			if (mContactDetailAdapter != null) {
				// Photos are only released when the screen is in the background, meaning no window
				// focus and not resumed, so visible rows keep their pictures.
				if (getActivity() != null && !getActivity().hasWindowFocus()
				        && !isResumed()) {
					mContactDetailAdapter.releasePhoto();
				}
			}
		}
	}

	private class WFCBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			/* Low signal notification */
			if ("com.htc.intent.action.WFC_LOWSIGNAL".equals(action)) {
				mWFCLowSignal = intent.getBooleanExtra(
				                    "WFC_LOWSIGNAL_STATUS", false);
				Log.w("HtcDialer", "WFCBroadcastReceiver mWFCLowSignal = "
				      + mWFCLowSignal);
			} else if ("com.htc.intent.action.WFC_REGISTRATION".equals(action)) {
				/* WFC registration status */
				mWFCOn = intent.getBooleanExtra("WFC_REG_STATUS", false);
				Log.w("HtcDialer", "WFCBroadcastReceiver mWFCOn = " + mWFCOn);
				// WFC registration changes go through the main handler as message 1. A low-signal
				// change only updates the field.
				mMainHandler.sendEmptyMessage(1);
			}
		}
	}

	private class IMSBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			/* Low signal notification */
			if ("com.movial.IMS_LOWSIGNAL".equals(action)) {

				mLowSignal = intent.getBooleanExtra("IMS_LOWSIGNAL_STATUS",
				                                    false);
				Log.w("HtcDialer", "IMSBroadcastReceiver mLowSignal = " + mLowSignal);

			} else if ("com.movial.IMS_REGISTRATION".equals(action)) {
				/* IMS registration status */
				mImsOn = intent.getBooleanExtra("IMS_REG_STATUS", false);
				Log.w("HtcDialer", "IMSBroadcastReceiver mImsOn = " + mImsOn);
				// IMS registration updates the call icon directly. The low-signal flag is only
				// stored.
				updateCallIcon(mImsOn);
			}
		}
	}

	private static class CloseIpCursorRun implements Runnable {
		private Cursor cursor;
		private ContentObserver observer;

		CloseIpCursorRun(Cursor cursor, ContentObserver observer) {
			this.cursor = cursor;
			this.observer = observer;
		}

		@Override
		public void run() {
			// The cursor is closed before its observer is unregistered. A null cursor skips both
			// steps, even when an observer is given.
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
				if (observer != null) {
					cursor.unregisterContentObserver(observer);
				}
			}
		}
	}

	class ExtraInfoForSelectedPhoneIntent {
		boolean bHasPhoto;
		String sId;
		String sName;
		String sNumber;
		int sNumberType;

		/**
		 * Resets every field so the holder can be reused for the next selection.
		 */
		public void clean() {
			sNumber = null;
			sName = null;
			sId = null;
			bHasPhoto = false;
			sNumberType = 0;
		}
	}

	private final class QueryHandler extends AsyncQueryHandler {

		public QueryHandler(Context context) {
			super(context.getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Runs on the thread the handler was built on. Only token 2 is the IP-dial query, and
			// a null cursor leaves the old list untouched. The old cursor is always closed first,
			// so mIpDialCursor is null below unless the close left it set.
			if (!isFinishing() && token == 2 && cursor != null) {
				// Kill leaked cursor if it happens.
				closeIpDialCursor();

				if (mIpDialCursor == null) {
					mIpDialDirty = false;
					mIpDialCursor = cursor;
					// A result without a "state" column turns sSupportSetting off for the whole
					// process. Later queries then skip this check.
					if (HtcIpDialActivity.sSupportSetting) {
						int columnId = cursor
						               .getColumnIndex("state");
						if (columnId < 0) {
							HtcIpDialActivity.sSupportSetting = false;
						}
					}
					// Observer creation and registration share one lock so two completions can't
					// build two observers. The same observer is then registered on each new
					// cursor.
					synchronized (mIpDialObserverLock) {
						if (mIpDialObserver == null) {
							mIpDialObserver = new ContentObserver(mQueryHandler) {

								@Override
								public void onChange(boolean selfChange) {
									// Changes that arrive while the fragment isn't resumed only
									// set mIpDialDirty. Clearing that flag on the next successful
									// query keeps a stale list from being requeried twice.
									if (isResumed()) {
										requeryIpDial();
									} else {
										mIpDialDirty = true;
									}
									super.onChange(selfChange);
								}

							};
						}
						mIpDialCursor
						.registerContentObserver(mIpDialObserver);
					}
				}
			}
			// This rebuild also runs when the callback was ignored, for example on another token
			// or a null cursor. In that case it re-reads the current cursor from wherever its
			// position was left.
			Cursor c = mIpDialCursor;
			if (c != null) {
				int numberColumn = -1;
				int typeColumn = -1;
				// Both lists are cleared before the walk, so an empty cursor leaves them empty and
				// never stale.
				mIpDialListBySim2.clear();
				mIpDialListBySim1.clear();
				while (c.moveToNext()) {
					// Column indexes are looked up once, on the first row. A missing "phone_type"
					// column keeps every row at type 0.
					if (-1 == typeColumn) {
						typeColumn = c
						             .getColumnIndex("phone_type");
					}
					if (-1 == numberColumn) {
						numberColumn = c
						               .getColumnIndex("number");
					}
					int phoneType = 0;
					if (-1 != typeColumn) {
						phoneType = c.getInt(typeColumn);
					}

					if (HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM) {

						// On a DD project, type 1 rows go to mIpDialListBySim2 and type 2 rows go
						// to mIpDialListBySim1. Other types are dropped. A DS project puts every
						// row in mIpDialListBySim2.
						if (DualModeUtil.isDDProject()) {
							if (1 == phoneType) {
								mIpDialListBySim2.add(c.getString(numberColumn));
							} else if (2 == phoneType) {
								mIpDialListBySim1.add(c.getString(numberColumn));
							}
						} else if (DualModeUtil.isDSProject()) {
							mIpDialListBySim2.add(c.getString(numberColumn));
						}
					} else {

						// Without separated lists, only type 0 rows are kept.
						if (phoneType == 0) {
							mIpDialListBySim2.add(c.getString(numberColumn));
						}
					}

				}
			}

		}
	}

	public final class DialerSearchListAdapter extends SearchListAdapter{
		private final int ITEM_TYPE_YELLOW_CONTACT_EXPANSION = 3;
		private final int ITEM_TYPE_DIVIDER = 2;
		private final int ITEM_TYPE_SAVE_CONTACT = 1;
		private final int ITEM_TYPE_DEFAULT = 0;
		WeakReference<Dialer> mTarget;

		public DialerSearchListAdapter(Context context, int layout, ArrayList<SearchableObjectData> dlist, HashMap<Long, Integer> listPivot, int nWindowSize, Dialer fragment) {
			super(context, layout, dlist, listPivot, nWindowSize);
			if (fragment != null) {
				mTarget = new WeakReference<Dialer>(fragment);
			}
			if (mContext != null) {
				String recentString = mContext.getString(R.string.CallHistory);
				String favString = mContext.getString(R.string.favorites_label);
			}
			// Fast scroll is turned off for every search list built from this adapter.
			Dialer.this.getListView().setFastScrollEnabled(false);
		}

		@Override
		public void updateList(ArrayList<SearchableObjectData> newlist, HashMap<Long, Integer> pivot, int nWindowSize,  int nIndexOfI, int disSize) {
			super.updateList(newlist, pivot, nWindowSize, nIndexOfI, disSize);
			if (mContext != null) {
				String recentString = mContext.getString(R.string.CallHistory);
				String favString = mContext.getString(R.string.favorites_label);
			}
			HtcListView list = Dialer.this.getListView();
			// An empty result for at least 6 digits, once separators are stripped, gets one blank
			// SearchableObjectData row. That row shows the save-contact item. Car mode never adds
			// it. For example, "555-12" strips to 6 digits and qualifies.
			if (getCount() == 0){
				if (PhoneNumberUtils.stripSeparators(mDigits.getText().toString()).length() >= 6 && !isActuallyInCarMode()) {
					// Where the remote service exists, the placeholder row must go through
					// mMoveWindowList. Otherwise it is added to mList directly.
					if(!FeatureUtil.isRemoteServiceExist()) {
						mList.add(new SearchableObjectData());
					} else {
						ArrayList<SearchableObjectData> listForTool = new ArrayList<SearchableObjectData>();
						listForTool.add(new SearchableObjectData());
						mMoveWindowList.setInitialData(listForTool, 1, -1, -1);
					}

					if (list != null) {
						list.enableAnimation(1, false);
					}
				}
			} else {
				if (list != null) {
					list.enableAnimation(1, true);
				}
			}
		}

		View.OnClickListener mViewContactListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				Dialer.ListItemCache info = (Dialer.ListItemCache)v.getTag();
				boolean isSpecialNumber = DialerUtils.isSpecialType(info.numberType);
				boolean isN11Number = false;

				// Special-type and N11 numbers open the unknown contact card and are never offered
				// for insert. Only an unknown ordinary number, with contact id 0 or less, goes to
				// add-contact.
				if(HtcFeatureList.FEATURE_N11 && HtcCdmaModifierWrapper.isN11Number(info.phoneNumber)) {
					isN11Number = true;
				}else
				{
					isN11Number = false;
				}

				//This number not in db, do insert
				if(info.mContactId <= 0 && !isSpecialNumber && !isN11Number) {
					addToContact(info.phoneNumber);
				}else if(isSpecialNumber || isN11Number){
					viewUnknownContactCard(info.phoneNumber);
				}else {
					if(info.isSimContact) {
						viewContactCard(info.mContactId,true);
					}else {
						viewContactCard(info.mContactId, false);
					}
				}
			}
		};

		private View.OnClickListener mContactBadgeAddContactListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A badge with no number tag falls back to the digits typed so far.
				String number = (String) v.getTag();
				if (number == null) {
					number = mDigits.getText().toString();
				}
				addToContact(number);
			}
		};

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v;


			// A recycled view is assumed to match the item type at this position, so only new
			// views are built per type. Every view, new or recycled, is bound below.
			if (convertView == null) {
				if (getItemViewType(position) == ITEM_TYPE_SAVE_CONTACT) {
					v = mInflater.inflate(R.layout.specific_htc_list_item_compose, parent, false);
					if (v != null) {
						v.setOnClickListener(Dialer.this);
					}


					HtcListItemQuickContactBadge photo =  (HtcListItemQuickContactBadge) v.findViewById(R.id.photo_compose);

					if (photo != null) {
						photo.getBadge().setOnClickListener(mContactBadgeAddContactListener);
						ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
						mDrawable.getPaint().setColor(ResourceUtils.getThemeColor());
						photo.getBadge().setBackground(mDrawable);
						photo.getBadge().setOverlay(null);
						photo.getBadge().setScaleType(ImageView.ScaleType.CENTER_CROP);
						photo.getBadge().setImageDrawable(PhotoUtils.getUtility().getDrawable(14));

					}
				}else if (getItemViewType(position) == ITEM_TYPE_DIVIDER) {
					HtcListItemSeparatorWrapper separator = new HtcListItemSeparatorWrapper(Dialer.this.getBaseContext());
					v = separator;
					if (Dialer.this.isActuallyInCarMode()) {
						separator.setBackgroundStyle(1);
					}
				} else if (getItemViewType(position) == ITEM_TYPE_YELLOW_CONTACT_EXPANSION) {
					v = mInflater.inflate(R.layout.common_1line_list_item, parent, false);
					if (v != null) {
						HtcListItem1LineCenteredText itemText = (HtcListItem1LineCenteredText) v.findViewById(R.id.one_line);
						if (itemText != null) {
							itemText.setGravityCenterHorizontal(true);
						}
					}
				} else {
					if (FeatureUtil.support2016VZWVOLTE_UI()) {
						v = new TwoButtonHtcListItem(mContext);
						((TwoButtonHtcListItem) v).getRightIconButton().setIconResource(R.drawable.icon_btn_phone_light);
						((TwoButtonHtcListItem) v).getRightIconButton2().setIconResource(R.drawable.icon_btn_video_light);
					} else {
						v = mInflater.inflate(mLayoutId, parent, false);
					}

					HtcListItem finalItem = (HtcListItem) v.findViewById(R.id.dialer_item);
					// Car mode applies to the item and to each direct child that supports it.
					// Grandchildren are not touched.
					if (Dialer.this.isActuallyInCarMode() && finalItem != null) {
						finalItem.setAutoMotiveMode(true);
						int ncount = finalItem.getChildCount();
						for (int j =0; j < ncount; j ++) {
							View child = finalItem.getChildAt(j);
							if (child instanceof IHtcListItemAutoMotiveControl) {
								((IHtcListItemAutoMotiveControl) child).setAutoMotiveMode(true);
							}
						}
					}

					ListItemCache cache = new Dialer.ListItemCache(Dialer.this);
					cache.photo = (HtcListItemQuickContactBadge) v.findViewById(R.id.photo);
					cache.nameAndNumber = (DialerListItem2LineText) v.findViewById(R.id.name_number);
					cache.dateAndTime = (HtcListItem2LineStamp) v.findViewById(R.id.date_time);
					if (cache.dateAndTime != null) {
						cache.dateAndTime.getPrimaryTextView().setAllCaps(DialerUtils.getIsInAllCapsLocale());
						cache.dateAndTime.getSecondaryTextView().setAllCaps(DialerUtils.getIsInAllCapsLocale());
					}
					// nameAndNumber is used without a null check, so every default layout must
					// contain R.id.name_number.
					cache.nameAndNumber.getSecondaryTextView().setCompoundDrawablePadding((int) Dialer.this.getResources().getDimension(R.dimen.spacing));

					if (!isActuallyInCarMode()) {
						cache.nameAndNumber.setUseFontSizeInStyle(true);
						if (FeatureUtil.isChinaSense()) {
							cache.contactCardButton = (HtcIconButton) v.findViewById(R.id.contact_card_button);
							cache.contactCardButton.setVisibility(View.VISIBLE);
							cache.contactCardButton.setFocusable(false);
							cache.contactCardButton.setClickable(true);
							cache.contactCardButton.setIconResource(R.drawable.icon_btn_contact_card_light);
							cache.contactCardButton.setContentDescription(mContext.getResources().getString(R.string.va_view_contact));

							if (finalItem != null) {
								finalItem.setVerticalDividerEnabled(true);
							}

							// The contact-card button grows its touch area by 50. Its click reads
							// the row index from the button's tag, which binding must set as an
							// Integer.
							DialerUtils.enlargeTouchArea(cache.contactCardButton, 50);
							cache.contactCardButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int idx = (Integer) v.getTag();
									viewContactCard(idx);
								}
							});
						}
					} else {
						if (cache.photo != null) {
							cache.photo.enableRoundSize(false);
						}
					}

					if (cache.dateAndTime != null) {
						cache.dateAndTime.setUseFontSizeInStyle(true);
					}
					cache.dialerItem = finalItem;
					v.setTag(cache);
				}
			} else {
				v = convertView;
			}
			bindView(v, position);
			return v;

		}

	}

}
