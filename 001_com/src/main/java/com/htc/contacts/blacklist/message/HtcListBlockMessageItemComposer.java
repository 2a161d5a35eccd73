/*
 * Builds the row view for a blocked-message conversation list. createConversationListItem inflates
 * a layout, pulls its child views into an HtcListItemGroup holder, themes the row's color bar and
 * tags the holder as a thread row. The holder has fields for several row kinds, but this method
 * fills only ListItem, Text, Badge, Stamp and Type, so the rest stay null.
 */
package com.htc.contacts.blacklist.message;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItem7Badges1LineBottomStamp;
import com.htc.lib1.cc.widget.HtcListItemMessageBody;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.QuickContactBadge;

public class HtcListBlockMessageItemComposer
{

    /**
     * Holds a row's sub-views as fields so callers read them directly instead of repeating
     * findViewById; fields the building method does not set stay null.
     */
    public static class HtcListItemGroup
    {

        public HtcListItemQuickContactBadge Badge;
        public QuickContactBadge Badge2;
        public CompoundButton Checkbox;
        public ImageView ColorBar;
        public HtcImageButton ImgButton;
        public View ListItem;
        public HtcImageButton Photo;
        public HtcListItem7Badges1LineBottomStamp Stamp;
        public HtcListItem2LineText Text;
        public LinearLayout ThreadBody;
        public HtcListItemMessageBody ThreadListItem;
        public ListItemType Type;

        public HtcListItemGroup()
        {
        }
    }

    public static enum ListItemType
    {
        LISTITEM_THREAD, LISTITEM_STAMP, LISTITEM_CHECKBOX, LISTITEM_SIMPLE, LISTITEM_IMAGEBUTTON;
    }


    public HtcListBlockMessageItemComposer()
    {
    }

    /**
     * Inflates R.layout.common_block_conversation with a null parent, so the returned ListItem has
     * no layout parent yet. The casts throw ClassCastException if the layout ids hold other view
     * types.
     */
    public static HtcListItemGroup createConversationListItem(Context ctx)
    {
        HtcListItemGroup itemGroup = new HtcListItemGroup();
        HtcListItem item = null;
        HtcListItem2LineText text = null;
        
        LayoutInflater mInflater = null;

        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        item = (HtcListItem) mInflater.inflate(R.layout.common_block_conversation,null);
        text = (HtcListItem2LineText) item.findViewById(R.id.thread_list_item);
        itemGroup.Badge = (HtcListItemQuickContactBadge) item.findViewById(R.id.thread_list_Badge);
        // Clears the badge's overlay drawable so the contact image shows without one.
        itemGroup.Badge.getBadge().setOverlay(null);
        itemGroup.Stamp = (HtcListItem7Badges1LineBottomStamp) item.findViewById(R.id.thread_list_stamp);
        int color;
        // getThemeColor takes a ContextThemeWrapper; any other Context, such as an application
        // context, falls back to passing null.
        if (ctx instanceof ContextThemeWrapper) {
            color = ResourcesUtils.getThemeColor((ContextThemeWrapper)ctx, ResourcesUtils.peopleThemeInfo.getCategoryThemeColor() );
        }
        else{
            color = ResourcesUtils.getThemeColor(null, ResourcesUtils.peopleThemeInfo.getCategoryThemeColor() );
        }
        item.setColorBarStyle(color, false, true);
        itemGroup.Text = text;
        itemGroup.ListItem = item;
        // Marks the holder as a thread row so code reading Type can tell which fields were filled.
        itemGroup.Type = ListItemType.LISTITEM_THREAD;

        return itemGroup;
    }
    
}
