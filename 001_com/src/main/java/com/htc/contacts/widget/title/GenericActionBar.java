/*
 * Wraps an Activity's action bar and fills its custom container with exactly one center widget,
 * chosen by a header type: plain text, a drop-down with its arrow on, or a search box with its
 * clear icon hidden. Applying a type runs init if its widget is missing, then clears the
 * container and adds that widget as the center view with back-up enabled. The setters and getters
 * reach the created widget directly, so they assume the matching type was built.
 */
package com.htc.contacts.widget.title;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.htc.contacts.util.ResourcesUtils;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.ActionBarText;

/**
 * ActionBarExt whose custom container holds one center view.
 * User can set ActionBar value by derived ActionBarText/ActionBarDropDown/ActionBarSearch.
 */
public class GenericActionBar extends ActionBarExt {

    public static final int TYPE_GENERIC = 1;
    public static final int TYPE_GENERIC_DROP_DOWN = 2;
    public static final int TYPE_SEARCH = 3;

    private Context mContext;
    private int mHeaderType;
    private ActionBarText actionBarText;
    private ActionBarDropDown actionBarDropDown;
    private ActionBarSearch actionBarSearch;

    /**
     * Guards init so each widget is created once per instance; later buildActionBar calls reuse
     * whatever init made and run init again only when the widget for the new type is missing.
     */
    boolean isInit = false;

    /**
     * The context must be an Activity, since its window is passed to the superclass. The
     * background is switched for the current orientation before any widget exists.
     */
    public GenericActionBar(Context context, ActionBar actionbar) {
        super(((Activity)context).getWindow(),actionbar);
        if(context.getResources() != null && context.getResources().getConfiguration() != null){
            ResourcesUtils.switchActionBarBackground(this,context.getResources().getConfiguration().orientation,context);
        }
        mContext = context;
        init(context);
    }

    /**
     * Same setup as the other constructor, but the header type is applied at once through
     * buildActionBar, which also runs init.
     */
    public GenericActionBar(Context context, ActionBar actionbar, int headerType) {
        super(((Activity)context).getWindow(),actionbar);
        if(context.getResources() != null && context.getResources().getConfiguration() != null){
            ResourcesUtils.switchActionBarBackground(this,context.getResources().getConfiguration().orientation,context);
        }
        mContext = context;
        buildActionBar(headerType);
    }

    /**
     * Creates only the widget for the current mHeaderType; any other value matches no case and
     * creates no widget.
     */
    private void init(Context context) {
        switch (mHeaderType) {
            case TYPE_GENERIC:
                actionBarText = new ActionBarText(context);
                break;
            case TYPE_GENERIC_DROP_DOWN:
                actionBarDropDown = new ActionBarDropDown(context);
                actionBarDropDown.setArrowEnabled(true);
                break;
            case TYPE_SEARCH:
                actionBarSearch = new ActionBarSearch(context);
                actionBarSearch.setClearIconVisibility(View.GONE);
                break;
        }
        isInit = true;
    }

    public void buildActionBar(int headerType) {
        mHeaderType = headerType;
        // Clearing first keeps the container at a single center view when the type is rebuilt.
        getCustomContainer().removeAllViews();

        if(!isInit || !hasWidget()){
            init(mContext);
        }
        buildActionBar();
    }

    private boolean hasWidget() {
        switch (mHeaderType) {
            case TYPE_GENERIC:
                return actionBarText != null;
            case TYPE_GENERIC_DROP_DOWN:
                return actionBarDropDown != null;
            case TYPE_SEARCH:
                return actionBarSearch != null;
        }
        return true;
    }

    private void buildActionBar() {
        getCustomContainer().setBackUpEnabled(true);
        switch (mHeaderType) {
            case TYPE_GENERIC:
                getCustomContainer().addCenterView(actionBarText);
                break;
            case TYPE_GENERIC_DROP_DOWN:
                getCustomContainer().addCenterView(actionBarDropDown);
                break;
            case TYPE_SEARCH:
                getCustomContainer().addCenterView(actionBarSearch);
                break;
        }

    }

    /**
     * Set ActionBar(TYPE_GENERIC) primary text.
     */
    public void setActionBarText (int resId){
        // Precondition: the bar was built with TYPE_GENERIC, the only case that creates
        // actionBarText.
        actionBarText.setPrimaryText(resId);
    }

    /**
     * Set ActionBar(TYPE_GENERIC) primary text.
     */
    public void setActionBarText (String text){
        actionBarText.setPrimaryText(text);
    }

    /**
     * Set ActionBar(TYPE_GENERIC_DROP_DOWN) primary text.
     */
    public void setActionBarDropDownText (int resId){
        // Precondition: the bar was built with TYPE_GENERIC_DROP_DOWN, the only case that
        // creates actionBarDropDown.
        actionBarDropDown.setPrimaryText(resId);
    }

    /**
     * Set ActionBar(TYPE_GENERIC_DROP_DOWN) primary text.
     */
    public void setActionBarDropDownText (String text){
        actionBarDropDown.setPrimaryText(text);
    }

    /**
     * Each getter returns the stored widget as is, which is null unless init ran with its type.
     */
    public ActionBarText getActionBarText(){
        return actionBarText;
    }
    public ActionBarDropDown getActionBarDropDown(){
        return actionBarDropDown;
    }
    public ActionBarSearch getActionBarSearch(){
        return actionBarSearch;
    }

    public int getType(){
        return mHeaderType;
    }

}
