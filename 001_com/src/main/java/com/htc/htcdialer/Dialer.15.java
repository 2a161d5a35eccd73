package com.htc.htcdialer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.smartinput.smartdialer.sdk.CTSmartDialerSDK;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import java.util.ArrayList;
import java.util.List;

public class Dialer extends BaseSmartSearchList implements
        View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener,
        View.OnKeyListener,
        TextWatcher,
        EventDispatcher.Listener,
        IMethodInvokeListener,
        DialerService.wfcStateListener,
        PopupMenuUtils.PopUpMenuMethod {
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private Cursor mIpDialCursor = null;
    private ArrayAdapter<String> mIpdialAdapter;

    private QueryHandler mQueryHandler;

    private boolean mIpDialRecognizeFlag = false;

    private String mTmpIpPostfix;

    // when enable C336(WFC), stop to sync social network.
    public void pauseSocialNetworkSync() {
        Intent sintent = new Intent("com.htc.content.Intent.ACTION_SOCIAL_PAUSE");
        sendBroadcast(sintent);
    }

    // when disable C336(WFC), resume to sync social network.
    public void resumeSocialNetworkSync() {
        Intent sintent = new Intent("com.htc.content.Intent.ACTION_SOCIAL_GO");
        sendBroadcast(sintent);
    }

    private final SearchablePhone[] getDialerPhone(int position) {
        IDialerListAdapter adapter = (IDialerListAdapter) getListAdapter();
        // The position is assumed to point at an item that is a SearchableObjectData; any other
        // item type fails the cast.
        final SearchableObjectData item = (SearchableObjectData) adapter.getItem(position);
        return adapter.getContactPhones(item);
    }

    private boolean mIpDialDirty; // Ip dial table has change if true

    private void queryIpDialCursor() {
        // An open cursor is kept and only queried again when the table is marked dirty; a null or
        // closed cursor always triggers a fresh query with token 2.
        if ((mIpDialCursor != null) && (!mIpDialCursor.isClosed())) {
            if (mIpDialDirty) {
                requeryIpDial();
                mIpDialDirty = false;
            }
        } else {
            mQueryHandler.startQuery(2, null,
                    Uri.parse("content://com.android.contacts/ip_dial"),
                    null, null, null, null);
        }
    }

    private void requeryIpDial() {
        mQueryHandler.startQuery(2, null,
                Uri.parse("content://com.android.contacts/ip_dial"),
                null, null, null, null);
    }

    private void editNumberWithIpDialPrefix() {
        TextView text = mDigits;
        String number = text.getText().toString();
        // The empty branch only keeps charAt(0) from running on an empty string.
        if (TextUtils.isEmpty(number)) ;
        else if (number.charAt(0) == ' ' && mDigitsMode == 1) {
            number = number.substring(1);
        }
        editNumberWithIpDialPrefix(number);
    }

    private boolean mIsSupportIpDialBySim1;
    private boolean mIsSupportIpDialBySim2;
    private boolean mIpDialInContextMenu; //disable mIsSupportIpDialBySim1 && mIsSupportIpDialBySim2 for sim1/sim2 has only one ipdial number

    private ArrayList<String> mIpDialListBySim1;
    private ArrayList<String> mIpDialListBySim2;

    private boolean mHideNumber;

    private void editNumberWithIpDialPrefix(String number) {
        // Nothing happens until the query has delivered a cursor, so an early tap is ignored.
        if (mIpDialCursor != null) {
            mTmpIpPostfix = number;
            // A leading "+" is rewritten as "00" because the IP prefix goes before the number,
            // where "+" would no longer be leading; "+8613" becomes "008613".
            if (number != null && number.startsWith("+")) {
                mTmpIpPostfix = number.replaceFirst("\\+", "00");
            }
            if (HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM) {
                if (DualModeUtil.isDDProject()) {
                    if (mIpDialRecognizeFlag) {
                        showIpDialPrefixDialog(mTmpIpPostfix, mIpDialListBySim1);
                    } else {
                        // The first entry is a hide-number toggle; clearing it before add(0, ...)
                        // keeps the list from collecting more than one toggle over repeated calls.
                        clearWhenHideNumbeIsFirstItem();
                        if (!mIsSupportIpDialBySim2) {
                            mIpDialListBySim2.clear();
                        }
                        // The toggle text is the opposite of the current state, so picking it
                        // flips hide-number for this call.
                        mIpDialListBySim2.add(0, mHideNumber ?
                                getDialerString(R.string.not_hide_number_for_this_time) : getDialerString(R.string.hide_number_for_this_time));
                        showIpDialPrefixDialog(mTmpIpPostfix, mIpDialListBySim2);
                    }
                } else if (DualModeUtil.isDSProject()) {
                    if (!mIpDialRecognizeFlag) {
                        clearWhenHideNumbeIsFirstItem();
                        if (!mIsSupportIpDialBySim1 && !mIsSupportIpDialBySim2) {
                            mIpDialListBySim2.clear();
                        }
                        mIpDialListBySim2.add(0, mHideNumber ?
                                getDialerString(R.string.not_hide_number_for_this_time) : getDialerString(R.string.hide_number_for_this_time));
                        showIpDialPrefixDialog(mTmpIpPostfix, mIpDialListBySim2);
                    }
                }
            } else {
                // Without separate per-SIM lists, a single stored prefix is dialled directly with
                // no dialog; column 1 of the cursor holds the prefix.
                if (mIpDialCursor.getCount() == 1) {
                    mIpDialCursor.moveToFirst();
                    String prefix = mIpDialCursor.getString(1);
                    appendIPAndDialout(prefix, mTmpIpPostfix);
                } else {
                    System.out.println("Jorun: editNumberWithIpDialPrefix showIpDialPrefixDialog!!! mIpDialListBySim2 size="
                            + mIpDialListBySim2.size());
                    showIpDialPrefixDialog(mTmpIpPostfix, mIpDialListBySim2);
                }
            }
        }
    }

    private void directPreAppendIpDialNumber(String number, ArrayList<String> array) {
        String prefix = array.get(0);
        appendIPAndDialout(prefix, number);

    }

    private void appendIPAndDialout(String prefix, String number) {
        // An empty number leaves just the prefix.
        String ipDialNumber = prefix + (TextUtils.isEmpty(number) ? "" : number);
        editNumberBeforeCall(ipDialNumber);
    }

    private void showIpDialPrefixDialog(final String number, final ArrayList<String> mList) {
        try {
            // A one-entry list is dialled straight away only when recognition or the context-menu
            // path is active; otherwise the dialog is shown even for a single choice.
            if ((mIpDialRecognizeFlag || mIpDialInContextMenu) && mList.size() == 1) {
                directPreAppendIpDialNumber(number, mList);
            } else {
                // The dialog works on a copy, so later edits to the shared SIM lists cannot change
                // the items under an open dialog.
                final ArrayList<String> ipDialList = (ArrayList<String>) mList.clone();
                mIpdialAdapter = new ArrayAdapter<String>(getBaseContext(),
                        R.layout.specific_htc_list_item_1text, R.id.txt_1x1, ipDialList);

                DialogInterface.OnClickListener ipDialClickListener =
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (ipDialList.get(which) != null) {
                                    String prefix = ipDialList.get(which);
                                    // Toggle entries are told apart from prefixes by text compared
                                    // against the current resource strings, so a prefix equal to
                                    // either string would act as the toggle.
                                    if (prefix.equals(getDialerString(R.string.hide_number_for_this_time))) {
                                        setHideNumberEnabled(true);
                                    } else if (prefix.equals(getDialerString(R.string.not_hide_number_for_this_time))) {
                                        setHideNumberEnabled(false);
                                    } else {
                                        // An empty or null number leaves just the prefix to be
                                        // dialled.
                                        String ipDialNumber = prefix + (TextUtils.isEmpty(number) ? "" : number);
                                        editNumberBeforeCall(ipDialNumber);
                                    }
                                }
                            }
                        };
                String title = getDialerResources().getString(R.string.htc_select_ip_dial_dialog_title);
                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this.getActivity());
                builder.setTitle(title)
                        .setAdapter(mIpdialAdapter, ipDialClickListener)
                        .setCancelable(true);
                builder.setInverseBackgroundForced(true);
                HtcAlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        HtcAlertDialog dialog = null;
        Resources res = getBaseContext().getResources();
        if (2 == id) {
            // DETERMINE HINT FONT COLOR
            int fontColor = getBackgroundSpanColor(getBaseContext());
            // toHexString of an ARGB int gives eight hex digits when alpha is nonzero; characters
            // 2 to 8 drop the alpha byte, so 0xFF336699 becomes "336699". With a zero alpha the
            // string is shorter and substring throws.
            String hexFontColor = Integer.toHexString(fontColor).substring(2, 8);
            // Initiate the layout inflater
            LayoutInflater factory = LayoutInflater.from(getBaseContext());
            final View content = factory.inflate(R.layout.specific_smart_search_hint, null);

            // Create the hint message to present via HTML
            // 1) Apply the found HEX font color
            // 2) Use the word "Number" within the hint
            StringBuilder hint = new StringBuilder();
            Spanned spannedString = null;
            hint.append(res.getString(R.string.smart_search_hint2_1));
            hint.append(" \"");
            if (AddressSmartSearchActivity.CUSTOMIZED_HINT_FONT_COLOR) {
                hint.append("<font color = \"" + "#FF6600" + "\">");
            } else {
                hint.append("<font color = \"" + "#" + hexFontColor + "\">");
            }
            hint.append(res.getString(R.string.smart_search_hint_number));
            hint.append("</font>");
            hint.append("\" ");
            hint.append(res.getString(R.string.smart_search_hint2_2));
            spannedString = Html.fromHtml(hint.toString());
            TextView hint2 = (TextView) content.findViewById(R.id.hint2);
            hint2.setText(spannedString);

            // Create the hint message to present via HTML
            // 1) Apply the found HEX font color
            // 2) Use the word "Name" within the hint
            hint = new StringBuilder();
            hint.append(res.getString(R.string.smart_search_hint3_1));
            hint.append(" \"");
            if (AddressSmartSearchActivity.CUSTOMIZED_HINT_FONT_COLOR) {
                hint.append("<font color = \"" + "#FF6600" + "\">");
            } else {
                hint.append("<font color = \"" + "#" + hexFontColor + "\">");
            }
            hint.append(res.getString(R.string.smart_search_hint_name));
            hint.append("</font>");
            hint.append("\" ");
            hint.append(res.getString(R.string.smart_search_hint3_2));
            spannedString = Html.fromHtml(hint.toString());
            TextView hint3 = (TextView) content.findViewById(R.id.hint3);
            hint3.setText(spannedString);

            HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(getActivity());
            b.setIsAutoMotive(isActuallyInCarMode());
            b.setTitle(res.getString(R.string.smart_search_hint_title));
            b.setView(content)
                    .setCancelable(true);
            setSmartSearchHintTextColor(content);
            dialog = b.create();
        } else if (3 == id) {
            dialog = new HtcAlertDialog.Builder(getActivity())
                    .setIsAutoMotive(isActuallyInCarMode())
                    .setTitle(res.getString(R.string.address_search_dialog_title))
                    .setMessage(res.getString(R.string.address_search_dialog_message))
                    .setIcon(0)
                    .setPositiveButton(res.getString(R.string.yesButton),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    DialerUtils.safeStartActivity(Dialer.this, new Intent(mContext,
                                            AddressSmartSearchActivity.class));
                                }
                            })
                    .setNegativeButton(res.getString(R.string.noButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .create();
        } else if (4 == id) {
            CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences pref = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = null;
                    if (pref != null) {
                        editor = pref.edit();
                    }
                    if (editor != null) {
                        // The preference keeps the inverse of the box: checking "do not ask me
                        // again" stores false, which stops the note from showing.
                        editor.putBoolean("check_to_show_muticall_note", !isChecked);
                        editor.apply();
                    }
                }
            };

            HtcAlertDialog.Builder mutiCallNoteDialogBuilder = new HtcAlertDialog.Builder(getActivity());
            mutiCallNoteDialogBuilder.setTitle(mContext.getResources().getString(R.string.muticall_note_dialog_title));
            mutiCallNoteDialogBuilder.setMessage(mContext.getResources().getString(R.string.muticall_note_dialog_message));
            mutiCallNoteDialogBuilder.setCheckBox(getDialerString(R.string.do_not_ask_me_again), false, checkBoxChangeListener, true);
            // The note cannot be cancelled; it closes through OK, which then starts the contact
            // picker.
            mutiCallNoteDialogBuilder.setCancelable(false);
            mutiCallNoteDialogBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("HtcDialer", "mMutiCallNoteDialogOkClickListener");
                    TriggrContactPicker();
                }
            });
            // The Subscribe button is added only when some activity can open the link, so tapping
            // it cannot fail on a missing handler.
            final Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse("http://cs.kddi.com/smt/option"));
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(viewIntent, PackageManager.GET_ACTIVITIES);
            if (list != null && list.size() > 0) {
                mutiCallNoteDialogBuilder.setNegativeButton(R.string.muticall_note_dialog_Subscribe_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("HtcDialer", "mMutiCallNoteDialogSubscribeClickListener");
                        startActivity(viewIntent);
                    }
                });
            }
            dialog = mutiCallNoteDialogBuilder.create();
        } else if (5 == id) {
            CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences pref = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = null;
                    if (pref != null) {
                        editor = pref.edit();
                    }
                    if (editor != null) {
                        // Same inverse storage as the multi-call note: a checked box stores false.
                        editor.putBoolean("check_to_show_tmous_note", !isChecked);
                        editor.apply();
                    }
                }
            };


            final Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse("https://support.t-mobile.com/docs/DOC-23574"));
            TextView textView = new TextView(mContext);
            textView.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                    + "<a href=\"http:\\support.t-mobile.com\">" + "https://support.t-mobile.com/docs/DOC-23574" + "</a>"));
            // The click opens the full link from viewIntent; the href in the displayed HTML is not
            // what gets opened.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(viewIntent);
                }
            });
            HtcAlertDialog.Builder tmoUSNoteDialogBuilder = new HtcAlertDialog.Builder(getActivity());
            tmoUSNoteDialogBuilder.setTitle(mContext.getResources().getString(R.string.tmous_note_dialog_title));
            tmoUSNoteDialogBuilder.setMessage(mContext.getResources().getString(R.string.tmous_note_dialog_message));
            tmoUSNoteDialogBuilder.setView(textView);
            tmoUSNoteDialogBuilder.setCheckBox(getDialerString(R.string.do_not_ask_me_again), false, checkBoxChangeListener, true);
            tmoUSNoteDialogBuilder.setCancelable(false);
            tmoUSNoteDialogBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("HtcDialer", "mTMOUSNoteDialogOkClickListener");
                }
            });
            dialog = tmoUSNoteDialogBuilder.create();
        } else if (6 == id) {
            CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences pref = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = null;
                    if (pref != null) {
                        editor = pref.edit();
                    }
                    if (editor != null) {
                        // A checked box stores false, so this note is not shown again.
                        editor.putBoolean("check_to_show_att_note", !isChecked);
                        editor.apply();
                    }
                }
            };
            LinearLayout dialogContact = new LinearLayout(mContext);
            dialogContact.setOrientation(LinearLayout.VERTICAL);

            TextView textViewTop = new TextView(mContext);
            textViewTop.setText(mContext.getResources().getString(R.string.att_note_dialog_message_top));
            dialogContact.addView(textViewTop);

            ImageView imgView = new ImageView(mContext);
            imgView.setImageResource(R.drawable.icon_btn_video_light_xl);
            imgView.setPadding(0, 20, 0, 20);
            dialogContact.addView(imgView);

            TextView textViewBottom = new TextView(mContext);
            textViewBottom.setText(mContext.getResources().getString(R.string.att_note_dialog_message_bottom));
            dialogContact.addView(textViewBottom);

            TextView textViewDetail = new TextView(mContext);
            textViewDetail.setPadding(20, 0, 0, 0);
            textViewDetail.setText(Html.fromHtml("<a href=\"http:\\support.t-mobile.com\">" +
                    mContext.getResources().getString(R.string.Check_more_detail) + "</a>"));
            // The link opens the in-app detail activity rather than the href in the text.
            textViewDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, AttDialogActivity.class);
                    startActivity(intent);
                }
            });
            dialogContact.addView(textViewDetail);

            dialogContact.setPadding(20, 20, 0, 20);

            HtcAlertDialog.Builder attNoteDialogBuilder = new HtcAlertDialog.Builder(getActivity());
            attNoteDialogBuilder.setTitle(mContext.getResources().getString(R.string.att_note_dialog_title));
            attNoteDialogBuilder.setView(dialogContact);
            attNoteDialogBuilder.setCheckBox(getDialerString(R.string.do_not_ask_me_again), false, checkBoxChangeListener, true);
            attNoteDialogBuilder.setCancelable(false);
            attNoteDialogBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("HtcDialer", "mATTNoteDialogOkClickListener");
                }
            });
            dialog = attNoteDialogBuilder.create();
        }
        // Unknown ids return null, so no dialog is created for them.
        return dialog;
    }

    private DialerKeypad mDialerKeypad;
    private ViewGroup mDialpad;
    private AccumulatorText mDigits;

    private boolean isHandWritePadShow;

    private Bundle buildHandWritingPanelData() {
        Bundle ret = new Bundle();
        int handWritingWidth;
        int handWritingHeight;
        int offset_x = 0;
        int offset_y;

        // These two values are read but not used below; the height and offset come from the branch
        // chosen by pad size and soft key presence.
        int keypadHeight = (int) getDialerResources().getDimension(R.dimen.keypad_height);
        int taskBarHeight = (int) getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height);

        handWritingWidth = mDialpad.getWidth();
        if (DialerKeypad.isBigDialPad()) {
            if (DialerApp.hasSoftKey) {
                handWritingHeight = (int) getDialerResources().getDimension(R.dimen.big_dial_pad_high);
                offset_y = (int) getDialerResources().getDimension(R.dimen.big_footer_height);
            } else {
                handWritingHeight = (int) getDialerResources().getDimension(R.dimen.big_dial_pad_high_notouch);
                offset_y = (int) getDialerResources().getDimension(R.dimen.big_footer_height_notouch);
            }
        } else {
            if (DialerApp.hasSoftKey) {
                handWritingHeight = (int) getDialerResources().getDimension(R.dimen.keypad_height);
                offset_y = (int) getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height);
            } else {
                handWritingHeight = (int) getDialerResources().getDimension(R.dimen.keypad_height_notouch);
                offset_y = (int) getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height_notouch);
            }
        }

        Configuration config = getContext().getResources().getConfiguration();
        // The density adjustments only apply on small screen layouts; other sizes keep the offset
        // chosen from the keypad dimensions above.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            // Device's stable density relative to mdpi
            int defbDensity = DisplayMetrics.DENSITY_DEVICE_STABLE;
            int defaultDensity = DisplayMetrics.DENSITY_DEFAULT;

            // density factors of xxhdpi (3.0) and xxxhdpi (4.0)
            int xxdpi = 3;
            int xxxdpi = 4;
            // Integer division truncates before widening to float, so a stable density of 480 over
            // a default of 160 gives 3.0 exactly, but a non-integral ratio such as 420/160 gives
            // 2.0; the xxhdpi and xxxhdpi checks below only match whole-number ratios.
            float scalingFactor = defbDensity / defaultDensity;
            float densityScaling = getResources().getDisplayMetrics().density;
            // A current density above the stable one means display size was enlarged; the footer
            // offset is then replaced with the large-size value for xxhdpi or xxxhdpi, and kept as
            // is for any other factor.
            if (densityScaling > scalingFactor) {
                if (scalingFactor == xxdpi) {
                    offset_y = (int) getResources().getDimension(R.dimen.keypad_footer_height_xxhdpi_large);
                } else if (scalingFactor == xxxdpi) {
                    offset_y = (int) getResources().getDimension(R.dimen.keypad_footer_height_xxxhdpi_large);
                }
            } else if (densityScaling < scalingFactor) {
                if (DialerApp.hasSoftKey && DialerUtils.hasNavigationBar(getContext()) &&
                        ViewUtils.isNavigationBarVisible(getActivity()) && ConfigUtils.isScreenPortraint(getContext())) {
                    offset_y = offset_y - ViewUtils.getNaviBarHeight(getContext());
                    if (DEBUG) Log.d("HtcDialer", "handwrting footer offset change.");
                }
            }
        }
        // The height is adjusted last so multi-window sizing applies after the pad-size and
        // density choices.
        handWritingHeight = (int) ViewUtils.updateKeypadHeightForMultipleWindows(getContext(), handWritingHeight);

        ret.putInt("handwriting_panel_width", handWritingWidth);
        ret.putInt("handwriting_panel_height", handWritingHeight);
        ret.putInt("offset_x", offset_x);
        ret.putInt("offset_y", offset_y);
        // The panel is anchored to the bottom-left, so offset_y lifts it above the footer and
        // offset_x stays zero.
        ret.putInt("gravity", Gravity.LEFT | Gravity.BOTTOM);
        return ret;
    }

    private void toggleHandWritePanel() {
        if (DEBUG) Log.d("HtcDialer", "--------------expandHandWritePanel:");

        // Only opens the panel; when it is already shown this call does nothing.
        if (!isHandWritePadShow) {
            if (null != mDigits) {
                mDigits.requestFocus();
            }
            // Show the panel shortly after the digits field has taken focus
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The mode is checked again when the runnable runs, since it can change during
                    // the delay; if it is no longer 2, nothing is shown and the shown flag stays
                    // false.
                    if (getSearchMode() == 2) {
                        if (DEBUG) Log.d("HtcDialer", "--------------expandHandWritePanel:toggle");
                        CTSmartDialerSDK.connectEditor(mDigits);
                        CTSmartDialerSDK.showHandwritingPanel(buildHandWritingPanelData());
                        isHandWritePadShow = true;
                        enableCallButton();
                        mDialerKeypad.toggleHandwriting(DialerKeypad.Type.HANDWRITING);
                    }
                }
            }, 30L);
        }
    }
}
