/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * An AlertDialog that may also carry a check box ("don't ask again") and a car-mode look; its Builder
 * builds it with a title, message, list of items (plain, single or multiple choice, or an adapter's
 * rows), custom view and up to three buttons.
 */
public class HtcAlertDialog extends AlertDialog {
    private ListView mListView;
    private CheckBox mCheckBox;
    private boolean mIsAutoMotive;
    private boolean mNegativeButtonDisabled;

    protected HtcAlertDialog(Context context) {
        super(context);
    }

    /** The list of items that the Builder put in the dialog. */
    @Override
    public ListView getListView() {
        return mListView != null ? mListView : super.getListView();
    }

    public boolean isCheckBoxChecked() {
        return mCheckBox != null && mCheckBox.isChecked();
    }

    /** In car mode the message and items are shown in larger text. */
    public void setIsAutoMotive(boolean isAutoMotive) {
        mIsAutoMotive = isAutoMotive;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mNegativeButtonDisabled && getButton(BUTTON_NEGATIVE) != null) {
            getButton(BUTTON_NEGATIVE).setEnabled(false);
        }
        if (mIsAutoMotive) {
            View message = findViewById(android.R.id.message);
            if (message instanceof TextView) {
                ((TextView) message).setTextSize(24);
            }
        }
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private View mCustomTitle;
        private int mIconId;
        private CharSequence mMessage;
        private CharSequence mPositiveText, mNegativeText, mNeutralText;
        private DialogInterface.OnClickListener mPositiveListener, mNegativeListener, mNeutralListener;
        private CharSequence[] mItems;
        private ListAdapter mAdapter;
        private DialogInterface.OnClickListener mItemListener;
        private boolean mIsSingleChoice;
        private int mCheckedItem = -1;
        private boolean mIsMultiChoice;
        private boolean[] mCheckedItems;
        private DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener;
        private View mView;
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnKeyListener mOnKeyListener;
        private boolean mInverseBackgroundForced;
        private CharSequence mCheckBoxText;
        private boolean mCheckBoxChecked;
        private CompoundButton.OnCheckedChangeListener mCheckBoxListener;
        private boolean mCheckBoxEnabled;
        private boolean mIsAutoMotive;
        private boolean mNegativeButtonDisabled;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setCustomTitle(View customTitleView) {
            mCustomTitle = customTitleView;
            return this;
        }

        public Builder setIcon(int iconId) {
            mIconId = iconId;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNeutralText = text;
            mNeutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mContext.getText(textId), listener);
        }

        /** The negative button is shown but cannot be pressed. */
        public Builder setNegativeButtonDisabled(boolean disabled) {
            mNegativeButtonDisabled = disabled;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemListener = listener;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            mItemListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = items;
            return singleChoice(checkedItem, listener);
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, listener);
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            return singleChoice(checkedItem, listener);
        }

        private Builder singleChoice(int checkedItem, DialogInterface.OnClickListener listener) {
            mIsSingleChoice = true;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            mItems = items;
            mIsMultiChoice = true;
            mCheckedItems = checkedItems;
            mMultiChoiceListener = listener;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /** Adds a check box with a text under the content; HtcAlertDialog.isCheckBoxChecked reads it. */
        public Builder setCheckBox(CharSequence text, boolean checked, CompoundButton.OnCheckedChangeListener listener,
                boolean enabled) {
            mCheckBoxText = text;
            mCheckBoxChecked = checked;
            mCheckBoxListener = listener;
            mCheckBoxEnabled = enabled;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mOnKeyListener = listener;
            return this;
        }

        public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            mInverseBackgroundForced = useInverseBackground;
            return this;
        }

        public Builder setIsAutoMotive(boolean isAutoMotive) {
            mIsAutoMotive = isAutoMotive;
            return this;
        }

        public HtcAlertDialog create() {
            final HtcAlertDialog dialog = new HtcAlertDialog(mContext);
            if (mCustomTitle != null) {
                dialog.setCustomTitle(mCustomTitle);
            } else {
                dialog.setTitle(mTitle);
            }
            if (mIconId != 0) {
                dialog.setIcon(mIconId);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            if (mNeutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, mNeutralText, mNeutralListener);
            }
            LinearLayout content = new LinearLayout(mContext);
            content.setOrientation(LinearLayout.VERTICAL);
            if (mItems != null || mAdapter != null) {
                dialog.mListView = createList(dialog);
                content.addView(dialog.mListView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            }
            if (mView != null) {
                content.addView(mView);
            }
            if (mCheckBoxText != null) {
                dialog.mCheckBox = new CheckBox(mContext);
                dialog.mCheckBox.setText(mCheckBoxText);
                dialog.mCheckBox.setChecked(mCheckBoxChecked);
                dialog.mCheckBox.setEnabled(mCheckBoxEnabled);
                dialog.mCheckBox.setOnCheckedChangeListener(mCheckBoxListener);
                content.addView(dialog.mCheckBox);
            }
            if (content.getChildCount() > 0) {
                dialog.setView(content);
            }
            dialog.setInverseBackgroundForced(mInverseBackgroundForced);
            dialog.setCancelable(mCancelable);
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            dialog.mIsAutoMotive = mIsAutoMotive;
            dialog.mNegativeButtonDisabled = mNegativeButtonDisabled;
            return dialog;
        }

        private ListView createList(final HtcAlertDialog dialog) {
            final ListView list = new ListView(mContext);
            ListAdapter adapter = mAdapter;
            if (adapter == null) {
                int layout = mIsMultiChoice ? android.R.layout.simple_list_item_multiple_choice
                        : mIsSingleChoice ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_1;
                adapter = new ArrayAdapter<CharSequence>(mContext, layout, android.R.id.text1, mItems);
            }
            list.setAdapter(adapter);
            if (mIsMultiChoice) {
                list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                for (int i = 0; mCheckedItems != null && i < mCheckedItems.length; i++) {
                    list.setItemChecked(i, mCheckedItems[i]);
                }
            } else if (mIsSingleChoice) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (mCheckedItem >= 0) {
                    list.setItemChecked(mCheckedItem, true);
                }
            }
            final DialogInterface.OnClickListener itemListener = mItemListener;
            final DialogInterface.OnMultiChoiceClickListener multiListener = mMultiChoiceListener;
            final boolean multi = mIsMultiChoice;
            final boolean single = mIsSingleChoice;
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (multi) {
                    if (multiListener != null) {
                        multiListener.onClick(dialog, position, list.isItemChecked(position));
                    }
                    return;
                }
                if (itemListener != null) {
                    itemListener.onClick(dialog, position);
                }
                if (!single) {
                    dialog.dismiss();
                }
            });
            return list;
        }

        public HtcAlertDialog show() {
            HtcAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
