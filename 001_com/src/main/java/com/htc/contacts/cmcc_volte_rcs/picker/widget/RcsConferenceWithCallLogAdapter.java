/*
 * Builds the same conference list, with a call-log row among the top rows and no unknown-number
 * header. The positions are: 0 picker header, 1 picker item, 2 unknown-number item, 3 call-log
 * item, 4 data header, and entries from 5 on. The base count stays 4, so the parent's getCount,
 * getItem and bindDataView still map position p to index p - 5. Only the type mapping, header
 * titles and click-row texts are overridden.
 */
package com.htc.contacts.cmcc_volte_rcs.picker.widget;

import android.content.Context;
import android.view.View;

import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItemSeparator;

public class RcsConferenceWithCallLogAdapter extends RcsConferenceAdapter {
    /**
     * Fifth row type, with value 4, which is why getViewTypeCount reports 5.
     */
    public static final int ITEM_CALLLOG_TYPE = 4;
    /**
     * The parent's position constants are private, so the layout is declared again here. Every
     * parent method that read those constants is overridden below.
     */
    private static final int CALLLOG_ITEM_POSITION = 3;
    private static final int DATA_SPARATOR_POSITION = 4;
    private static final int PICKER_SPARATOR_POSITION = 0;
    private static final int PICKER_ITEM_POSITION = 1;
    private static final int UNKNOW_DIALOG_POSITION = 2;

    public RcsConferenceWithCallLogAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getBaseCount() {
        return 4;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        if (PICKER_SPARATOR_POSITION == position || DATA_SPARATOR_POSITION == position) {
            return SPARATOR_TYPE;
        } else if (PICKER_ITEM_POSITION == position) {
            return ITEM_PICKER_TYPE;
        } else if (UNKNOW_DIALOG_POSITION == position) {
            return ITEM_UNKNOW_TYPE;
        } else if (CALLLOG_ITEM_POSITION == position) {
            return ITEM_CALLLOG_TYPE;
        } else {
            return SELECT_DATA_TYPE;
        }
    }

    @Override
    protected boolean isClickView(int type) {
        // The call-log row uses the same simple view as the other clickable rows.
        return ITEM_PICKER_TYPE == type
                || ITEM_UNKNOW_TYPE == type
                || ITEM_CALLLOG_TYPE == type;
    }

    @Override
    protected void bindHdeaderView(View convertView, Context context, int position) {
        if (convertView == null || context == null || !HtcListItemSeparator.class.isInstance(convertView)) {
            return;
        }
        int title = 0;
        // Position 2 is now a clickable row, so only positions 0 and 4 get a title.
        if (position == PICKER_SPARATOR_POSITION) {
            title = getPickerTitle();
        } else if (DATA_SPARATOR_POSITION == position) {
            title = getDataTitle();
        }
        if (title > 0) {
            ((HtcListItemSeparator) convertView).setText(0, ResourcesUtils.getIfInAllCapsLocale(context, title));
        }
    }

    protected static int getCallLogTitle() {
        return R.string.htccontacts_header_select_from_calllog_picker;
    }

    @Override
    protected void bindClickView(View convertView, Context context, int position) {
        if (convertView == null || context == null || !HtcListItemBuilder.class.isInstance(convertView)) {
            return;
        }
        HtcListItemBuilder itemView = (HtcListItemBuilder) convertView;
        HtcListItem2LineTextIcon textView = itemView.get2LineText();
        if (textView != null) {
            if (PICKER_ITEM_POSITION == position) {
                textView.setPrimaryText(getPickerItemString());
            } else if (UNKNOW_DIALOG_POSITION == position) {
                textView.setPrimaryText(getUnKnowDialogItemString());
            } else if (CALLLOG_ITEM_POSITION == position) {
                textView.setPrimaryText(getCallLogPickerItemString());
            }
        }
    }

    protected int getCallLogPickerItemString() {
        return R.string.htccontacts_data_select_from_calllog_picker;
    }
}
