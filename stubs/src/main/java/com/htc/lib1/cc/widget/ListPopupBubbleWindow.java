/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** A popup bubble showing the rows of an adapter as a list, anchored to a view (a menu, say). */
public class ListPopupBubbleWindow extends PopupBubbleWindow {
    private final ListView mList;
    private View mAnchor;

    public ListPopupBubbleWindow(Context context) {
        super(context);
        mList = new ListView(context);
        setContentView(mList);
        setWidth((int) (240 * context.getResources().getDisplayMetrics().density));
    }

    public void setAdapter(ListAdapter adapter) {
        mList.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mList.setOnItemClickListener(listener);
    }

    public void setAnchorView(View anchor) {
        mAnchor = anchor;
    }

    public void show() {
        if (mAnchor != null && !isShowing()) {
            showAsDropDown(mAnchor);
        }
    }

    public void dismissWithoutAnimation() {
        setAnimationStyle(0);
        dismiss();
    }
}
