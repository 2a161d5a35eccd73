/*
 * Fills an action bar's custom container with a detail header for a contact or a group. The header
 * type decides which views init creates (a quick-contact photo, an item view, a text view) and
 * where buildActionBar places them. Constructors switch the background by orientation, store the
 * type, and run init before building, because building adds the views that init made. One
 * constructor accepts caller-owned text and item views and detaches them first. The setters pass
 * values to those child views and need a type that created them.
 */
package com.htc.contacts.widget.title;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.util.ResourcesUtils;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarQuickContact;
import com.htc.lib1.cc.widget.ActionBarText;

public class DetailActionBar extends ActionBarExt{

    public static final int TYPE_DETAIL_GENERIC = 1;
    public static final int TYPE_DETAIL_GENERIC_NO_PHOTO = 2;
    public static final int TYPE_DETAIL_GROUP = 3;

    /**
     * -1 matches no type, so init creates nothing and buildActionBar adds nothing for it.
     */
    private int mHeaderType = -1;
    private int mLinkType = -1;


    private ActionBarQuickContact actionBarQuickContact;
    private ActionBarItemView actionBarItemView;

    private ActionBarText actionBarText;

    public DetailActionBar(Context context, ActionBar actionBar) {
        // The context must be an Activity, since it is cast to one to get the window.
        super(((Activity)context).getWindow(),actionBar);
        if(context.getResources()!=null && context.getResources().getConfiguration()!=null){
            ResourcesUtils.switchActionBarBackground(this, context.getResources().getConfiguration().orientation, context);
        }
        // mHeaderType is still -1 here, so init creates no views and no layout is built.
        init(context);

    }

    public DetailActionBar(Context context, ActionBar actionBar, int headerType){
        super(((Activity)context).getWindow(),actionBar);
        if(context.getResources()!=null && context.getResources().getConfiguration()!=null){
            ResourcesUtils.switchActionBarBackground(this, context.getResources().getConfiguration().orientation, context);
        }
        mHeaderType = headerType;
        init(context);
        buildActionBar(headerType);
    }

    public class LinkType{
        public static final int LINK = 0;
        public static final int UNLINK = 1;
    }

    public DetailActionBar(Context context, ActionBar actionBar, int headerType, int linkType){
        super(((Activity)context).getWindow(),actionBar);
        if(context.getResources()!=null && context.getResources().getConfiguration()!=null){
            ResourcesUtils.switchActionBarBackground(this, context.getResources().getConfiguration().orientation, context);
        }
        mHeaderType = headerType;
        mLinkType = linkType;
        init(context);

        buildActionBar(headerType);
    }

    public DetailActionBar(Context context, ActionBar actionBar, int headerType, ActionBarText _actionbarText, ActionBarItemView _actionBarItemView){
        super(((Activity)context).getWindow(),actionBar);
        if(context.getResources()!=null && context.getResources().getConfiguration()!=null){
            ResourcesUtils.switchActionBarBackground(this, context.getResources().getConfiguration().orientation, context);
        }
        mHeaderType = headerType;

        // A View can have only one parent, and adding one that already has a parent throws
        // IllegalStateException, so the supplied views are detached first.
        removeParent(_actionBarItemView);
        removeParent(_actionbarText);
        actionBarItemView = _actionBarItemView;
        actionBarText = _actionbarText;
        // init runs after the supplied views are assigned: the NO_PHOTO case keeps them, while
        // GENERIC replaces them with new ones.
        init(context);
        buildActionBar(headerType);
    }

    private void removeParent(View view){
        if(view != null){
            View parent = ((View) view.getParent());
            if(parent!=null && parent instanceof ViewGroup){
                ViewGroup vg = (ViewGroup) parent;
                vg.removeView(view);
            }
        }
    }

    private void init(Context context) {
        switch (mHeaderType) {
            case TYPE_DETAIL_GENERIC_NO_PHOTO:
                // The null checks keep views passed in through the constructor.
                if(actionBarItemView == null){
                    actionBarItemView = new ActionBarItemView(context);
                }
                if(actionBarText == null){
                    actionBarText = new ActionBarText(context);
                }
                break;

            // Always creates fresh views, whatever was there before.
            case TYPE_DETAIL_GENERIC:
                actionBarQuickContact = new ActionBarQuickContact(context);
                actionBarItemView = new ActionBarItemView(context);

                actionBarText = new ActionBarText(context);
                break;

            case TYPE_DETAIL_GROUP:
                actionBarText = new ActionBarText(context);
                break;

            default:
                break;
        }
    }

    public void buildActionBar(int headerType) {
        mHeaderType = headerType;

        // Removes existing children of each kind before rebuilding, so calling this again does not
        // add the same kind of view twice.
        for( int i=0;i<getCustomContainer().getChildCount();i++ ){
            if( getCustomContainer().getChildAt(i) instanceof ActionBarQuickContact){
                getCustomContainer().removeViewAt(i);
            }
        }

        for( int i=0;i<getCustomContainer().getChildCount();i++ ){
            if( getCustomContainer().getChildAt(i) instanceof ActionBarItemView){
                getCustomContainer().removeViewAt(i);
            }
        }

        for( int i=0;i<getCustomContainer().getChildCount();i++ ){
            if( getCustomContainer().getChildAt(i) instanceof ActionBarText){
                getCustomContainer().removeViewAt(i);
            }
        }

        // Adds the views from the last init; init is not run again, so the views that headerType
        // needs must already exist.
        buildActionBar();
    }


    private void buildActionBar(){
        // The back/up control is enabled for every type.
        getCustomContainer().setBackUpEnabled(true);
        switch (mHeaderType) {
            case TYPE_DETAIL_GENERIC:
                getCustomContainer().addRightView(actionBarQuickContact);

                getCustomContainer().addRightView(actionBarItemView);
                // The item view is added hidden; a caller has to make it visible.
                actionBarItemView.setVisibility(View.GONE);
                getCustomContainer().addCenterView(actionBarText);
                break;

            case TYPE_DETAIL_GENERIC_NO_PHOTO:
                getCustomContainer().addRightView(actionBarItemView);
                actionBarItemView.setVisibility(View.GONE);
                getCustomContainer().addCenterView(actionBarText);
                break;

            case TYPE_DETAIL_GROUP:
                getCustomContainer().addCenterView(actionBarText);
                break;
            default:
                break;
        }
    }

    public ActionBarQuickContact getActionBarQuickContact() {
        return actionBarQuickContact;
    }

    public ActionBarItemView getActionBarItemView() {
        return actionBarItemView;
    }

    public ActionBarText getActionBarText() {
        return actionBarText;
    }

    /**
     * The quick-contact view exists only for TYPE_DETAIL_GENERIC; the other types leave it null.
     */
    public void setActionBarQuickContactBitmap(Bitmap mBitmap) {
        actionBarQuickContact.setImageBitmap(mBitmap);
    }

    public void setActionBarQuickContactDrawable(Drawable mDrawable) {
        actionBarQuickContact.setImageDrawable(mDrawable);
    }

    public void setActionBarQuickContactPhoto(int id) {
        actionBarQuickContact.setImageResource(id);
    }

    /**
     * The text view exists for all three header types.
     */
    public void setActionBarText(int text1ResId) {
        actionBarText.setPrimaryText(text1ResId);
    }

    public void setActionBarText(String text) {
        actionBarText.setPrimaryText(text);
    }

    public void setActionBarText(int text1ResId, int text2ResId) {
        actionBarText.setPrimaryText(text1ResId);
        // Ids of 0 or less are skipped, and the current secondary text is kept.
        if(text2ResId>0){
            actionBarText.setSecondaryText(text2ResId);
        }
    }

    public void setActionBarText(String text1, String text2) {
        actionBarText.setPrimaryText(text1);
        // A null second string leaves the current secondary text in place.
        if(text2!=null){
            actionBarText.setSecondaryText(text2);
        }
    }

    /**
     * The item view exists for TYPE_DETAIL_GENERIC and TYPE_DETAIL_GENERIC_NO_PHOTO.
     */
    public void setActionBarItemViewIcon(Bitmap mBitmap) {
        actionBarItemView.setIcon(mBitmap);
    }

    public void setActionBarItemViewIcon(Drawable mDrawable) {
        actionBarItemView.setIcon(mDrawable);
    }

    public void setActionBarItemViewIcon(int iconResId) {
        actionBarItemView.setIcon(iconResId);
    }

}
